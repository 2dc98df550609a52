/*
 * Client for meet calls: creating a meet, paging tags and meets, filtering by tag, viewing a meet
 * and its comments, commenting, favoring and deleting. Creation posts a JSON-serialized
 * QiYuCreateBean through ApiClient.requestSync and returns the Response. The rest post form bodies
 * through ApiClient.request with a BaseCallBack and return the Call. Meets are keyed by mid and
 * comments by id.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.bean.QiYuCreateBean;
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

public class QiYuRequest extends BaseRequest {

    /**
     * The JSON body comes from GsonConverUtil with MEDIA_TYPE_JSON; it returns the Response
     * directly and needs no Context, because the callback is not wrapped.
     */
    public static Response createQiYuBeanSync(QiYuCreateBean qiYuBean, ApiCallBack callBack) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(qiYuBean));
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("meet/create"))
                .post(body)
                .build();
        return ApiClient.requestSync(request, callBack);
    }

    /**
     * Pages tags with start and len; for example, start 0 and len 10 give "start=0&len=10".
     */
    public static Call qiyuTag(Context context,int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrlWithToken("meet/tag/list"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Same paging fields as qiyuTag, sent to meet/list.
     */
    public static Call qiyuList(Context context,int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrlWithToken("meet/list"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Adds the tag to the same start and len paging; the tag string is sent as given.
     */
    public static Call qiyuListByTag(Context context, String tag, int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .add("tag", tag)
                .build();
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrlWithToken("meet/list_by_tag"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Pages with id and len instead of start, so the caller passes an id value as the position
     * rather than an offset. The URL uses getAbsoluteUrl, not the token variant.
     */
    public static Call qiyuDetailComment(Context context, String mid, int id, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("mid", mid)
                .add("len", String.valueOf(len))
                .add("id", String.valueOf(id))
                .build();
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrl("meet/view"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Posts the comment content together with the mid of the meet being commented on.
     */
    public static Call publishQiYuComment(Context context, String mid, String content, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("content", content)
                .add("mid", mid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("meet/comment"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Posts only mid, to meet/content rather than meet/view.
     */
    public static Call getQiYuDetail(Context context, String mid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("mid", mid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("meet/content"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Favoring is keyed by mid alone.
     */
    public static Call favorQiYu(Context context, String mid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("mid", mid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("meet/favor"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Deletes the meet identified by mid.
     */
    public static Call deleteUserQiYu(Context context, String mid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("mid", mid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("meet/delete"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Takes a comment id rather than a mid, sent to meet/comment/delete.
     */
    public static Call deleteQiYuComment(Context context, String id, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("id", id)
                .build();
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrlWithToken("meet/comment/delete"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
}
