/*
 * Client for partner posts: creating one, paging the list, viewing a post page by page, viewing
 * its pictures, fetching banners, commenting, and deleting posts or comments. Creation serializes
 * a bean to JSON and runs through ApiClient.requestSync, returning the Response. Every other
 * method builds a form or GET request on the token-bearing builder and returns the Call from
 * ApiClient.request with a BaseCallBack. Posts are addressed by ptid and comments by id.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.bean.PartnerCreateBean;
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

public class PartnerRequest extends BaseRequest {
    /**
     * The body is the JSON string from GsonConverUtil, sent with MEDIA_TYPE_JSON rather than form
     * encoding. The result comes back as a Response, and no Context is needed because the callback
     * is not wrapped in BaseCallBack.
     */
    public static Response createPartner(PartnerCreateBean partnerCreateBean, ApiCallBack callBack) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(partnerCreateBean));
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("partner/create"))
                .post(body)
                .build();
        return ApiClient.requestSync(request, callBack);
    }

    /**
     * start and len page the list; for example, start 20 and len 10 send "start=20&len=10".
     */
    public static Call getPartnerList(Context context,int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("partner/list"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Combines the post's ptid with start and len, so the caller loads further pages of the same
     * post by advancing start.
     */
    public static Call getPartnerDetail(Context context, String ptid, int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("ptid", ptid)
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("partner/view"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * Posts only ptid, to partner/view_detail rather than partner/view.
     */
    public static Call getPartnerPicDetail(Context context,String ptid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("ptid", ptid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("partner/view_detail"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * A GET with no parameters.
     */
    public static Call getPartnerBanner(Context context, ApiCallBack callBack) {
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrlWithToken("partner/banner"))
                .get()
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }


    /**
     * Posts the comment content together with the ptid of the post being commented on.
     */
    public static Call publishPartnerComment(Context context, String ptid, String content, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("content", content)
                .add("ptid", ptid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("partner/comment"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * ptid identifies the post to delete.
     */
    public static Call deletePartner(Context context, String ptid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("ptid", ptid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("partner/delete"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Takes a comment id rather than a ptid, and puts it into the form unchanged.
     */
    public static Call deletePartnerComment(Context context, String id, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("id", id)
                .build();
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrlWithToken("partner/comment/delete"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

}
