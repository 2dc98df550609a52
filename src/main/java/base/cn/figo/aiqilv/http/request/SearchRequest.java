/*
 * Builds the two user-search calls and passes them to ApiClient, which returns an OkHttp Call.
 * Each callback is wrapped in a BaseCallBack together with the Context, and both endpoints use the
 * token-bearing URL from ApiUrl.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.bean.SearchPostBean;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.ApiClient;
import base.cn.figo.aiqilv.http.ApiUrl;
import base.cn.figo.aiqilv.http.BaseCallBack;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class SearchRequest extends BaseRequest {
	
	/**
	 * The three values go out as form fields, with start and len turned into decimal strings:
	 * start 20 and len 10 are sent as "20" and "10".
	 */
	public static Call searchByName(Context context, String username, int start, int len,  final ApiCallBack apiCallBack) {
		RequestBody body = new FormEncodingBuilder()
				.add("username", username)
				.add("start", String.valueOf(start))
				.add("len", String.valueOf(len))
				.build();

		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("user/search_by_nick")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}

	/**
	 * The whole bean becomes a JSON body typed with MEDIA_TYPE_JSON from BaseRequest. It is
	 * serialized twice, once for the log line and once for the body.
	 */
	public static Call search(Context context,SearchPostBean postBean, final ApiCallBack apiCallBack) {
		Logger.i("bean:"+ GsonConverUtil.objectToJson(postBean));
		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(postBean));
		Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken("user/search")).post(body).build();
		return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
	}
}
