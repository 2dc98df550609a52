/*
 * Builds the topic calls as form-encoded or JSON POSTs to token-bearing ApiUrl paths, plus one
 * plain GET. Most go out through ApiClient.request with the callback wrapped in a BaseCallBack
 * bound to a Context, and return the OkHttp Call. The comment publish is the exception: it goes
 * through ApiClient.requestSync with the bare callback and returns the Response, so it needs no
 * Context.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.bean.TopicCommentPublishBean;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.ApiClient;
import base.cn.figo.aiqilv.http.ApiUrl;
import base.cn.figo.aiqilv.http.BaseCallBack;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class TopicRequest extends BaseRequest {

	/**
	 * start and len travel as decimal strings in the form body; their meaning is left to the
	 * server.
	 */
	public static Call getTopicList(Context context,int start,int len, final ApiCallBack apiCallBack) {

		RequestBody body = new FormEncodingBuilder()
				.add("start",String.valueOf(start))
				.add("len",String.valueOf(len))
				.build();
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("topic/list")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}


	/**
	 * topicId travels under the key tpid, next to the same start and len fields as the list call.
	 */
	public static Call getTopicDetail(Context context,String topicId,int start,int len, final ApiCallBack apiCallBack) {

		RequestBody body = new FormEncodingBuilder()
				.add("start",String.valueOf(start))
				.add("tpid",topicId)
				.add("len",String.valueOf(len))
				.build();
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("topic/view")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}

	/**
	 * Sends a GET with no body to the URL without the token, unlike every other call here.
	 */
	public static Call getTopicBanner(Context context, final ApiCallBack apiCallBack) {
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrl("topic/banner")).get().build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}

	/**
	 * Returns the Response from ApiClient.requestSync instead of a Call, so the caller waits for
	 * the answer. The callback is handed over as is, without a BaseCallBack or Context.
	 */
	public static Response publishTopicComment(TopicCommentPublishBean bean, final ApiCallBack apiCallBack) {
		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(bean));
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("topic/comment")).post(body).build();
		return ApiClient.requestSync(request, apiCallBack);
	}

	/**
	 * The topic id is sent under the key tpid, while the comment calls below send theirs under id.
	 */
	public static Call favorTopic(Context context,String tpId, final ApiCallBack apiCallBack) {

		RequestBody body = new FormEncodingBuilder()
				.add("tpid",tpId)
				.build();
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("topic/favor")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}

	public static Call favorTopicComment(Context context,String id, final ApiCallBack apiCallBack) {

		RequestBody body = new FormEncodingBuilder()
				.add("id",id)
				.build();
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("topic/comment/favor")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}


	/**
	 * Posts only the comment id to the delete path; the result reaches apiCallBack through
	 * BaseCallBack.
	 */
	public static Call deleteTopicComment(Context context,String id, final ApiCallBack apiCallBack) {

		RequestBody body = new FormEncodingBuilder()
				.add("id",id)
				.build();
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("topic/comment/delete")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}

}
