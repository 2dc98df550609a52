/*
 * Client for trip calls: creating and appending trips, listing hot, recent and followed trips, and
 * viewing trips and their pictures. It also covers favoring, opening, closing, setting a cover,
 * and commenting on or deleting pictures and comments. The two create methods and the banner fetch
 * run through ApiClient.requestSync and return a Response; the others post form bodies through
 * ApiClient.request with a BaseCallBack and return the Call. Trips are keyed by tid, pictures by
 * pid and comments by id. The hot list, recent list and banner use ApiUrl.getAbsoluteUrl instead
 * of the token variant, yet getBuilder still adds the authorization header whenever a token
 * exists.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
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

public class QiLvRequest extends BaseRequest {
    /**
     * The JSON body comes from GsonConverUtil with MEDIA_TYPE_JSON, and the Response is returned
     * directly with the callback unwrapped.
     */
    public static Response createQiLvBeanSync(QiLvCreateBean qiLvCreateBean, ApiCallBack callBack) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(qiLvCreateBean));
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/create"))
                .post(body)
                .build();
        return ApiClient.requestSync(request, callBack);
    }

    /**
     * Same bean type, JSON encoding and synchronous path as createQiLvBeanSync; only the path
     * trip/append differs.
     */
    public static Response qiLvAddBeanSync(QiLvCreateBean qiLvCreateBean, ApiCallBack callBack) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(qiLvCreateBean));
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/append"))
                .post(body)
                .build();
        return ApiClient.requestSync(request, callBack);
    }


    /**
     * Paged by start and len; for example, start 0 and len 15 send "start=0&len=15". The URL comes
     * from getAbsoluteUrl, not the token variant.
     */
    public static Call qilvHot(Context context, int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrl("trip/hot_list"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * A GET that needs no Context; it returns the Response to the caller rather than a Call.
     */
    public static Response getBanner(ApiCallBack callBack) {
        Request request = getBuilder()
                .url(ApiUrl.getAbsoluteUrl("trip/banner"))
                .get()
                .build();
        return ApiClient.requestSync(request, callBack);
    }

    /**
     * Same paging fields and plain URL helper as qilvHot; only the path trip/recent_list differs.
     */
    public static Call qilvNews(Context context, int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrl("trip/recent_list"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Same paging fields as qilvHot, but the URL goes through the token variant.
     */
    public static Call qilvFollow(Context context, int start, int len, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("start", String.valueOf(start))
                .add("len", String.valueOf(len))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/follow_list"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Posts only the trip's tid.
     */
    public static Call qilvDetail(Context context,String tid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("tid", tid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/view"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Picture-level calls are keyed by pid and sent to paths under trip/pic.
     */
    public static Call qilvPhotoDetail(Context context,String pid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("pid", pid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/pic/view"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * The comment attaches to a picture through pid, not to the trip's tid.
     */
    public static Call sendQiLvComment(Context context,String pid, String content, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("pid", pid)
                .add("content", content)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/pic/comment"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * Favoring a trip is keyed by tid; the picture favor call below uses pid instead.
     */
    public static Call qilvFavor(Context context,String tid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("tid", tid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/favor"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * qilvOpen and qilvClose send the identical tid body and differ only in the path, trip/open
     * versus trip/close.
     */
    public static Call qilvOpen(Context context,String tid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("tid", tid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/open"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));

    }
    /**
     * Same tid-only body as qilvOpen, sent to trip/close.
     */
    public static Call qilvClose(Context context,String tid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("tid", tid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/close"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * Needs both the trip's tid and the pid of the picture chosen as its cover.
     */
    public static Call qilvSetCover(Context context,String tid,String pid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("tid", tid)
                .add("pid", pid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/set_cover"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * Keyed by pid rather than tid, posted to trip/pic/favor.
     */
    public static Call qilvPhotoFavor(Context context,String pid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("pid", pid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/pic/favor"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * Takes a comment id, which is distinct from the picture's pid.
     */
    public static Call qilvPhotoCommentDelete(Context context,String id, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("id", id)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/pic/comment/delete"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
    /**
     * String.valueOf on a String argument passes a non-null pid through unchanged, while a null
     * pid becomes the text "null".
     */
    public static Call qilvPhotoDelete(Context context,String pid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("pid", String.valueOf(pid))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("trip/pic/delete"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
}
