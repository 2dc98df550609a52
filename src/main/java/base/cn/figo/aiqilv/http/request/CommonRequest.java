/*
 * Groups miscellaneous calls: reporting an object, sending feedback, fetching the user graph code
 * and counting unread messages. The first three build form or GET requests and run them through
 * ApiClient.request with a BaseCallBack. The unread count goes through ApiClient.requestSync
 * instead, so it takes no Context and passes the callback unwrapped.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.ApiClient;
import base.cn.figo.aiqilv.http.ApiUrl;
import base.cn.figo.aiqilv.http.BaseCallBack;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class CommonRequest extends BaseRequest {

    /**
     * Sends object_id, type, reason and detail as form fields in that order; type and reason are
     * passed as strings exactly as given.
     */
    public static Call report(Context context, String object_id, String type, String reason, String detail, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("object_id", object_id)
                .add("type", type)
                .add("reason", reason)
                .add("detail", detail)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("report/report"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Posts the contact phone and the feedback text as two form fields.
     */
    public static Call feedBack(Context context, String phone, String content, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("phone", phone)
                .add("content", content)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("report/feedback"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));

    }

    /**
     * A GET with no body; reading the response is left to the callback.
     */
    public static Call getUserGraph(Context context, ApiCallBack callBack) {
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("user/graph_code"))
                .get()
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Unlike the other methods here, returns the Response itself rather than a Call, so the caller
     * has the result when the method returns; the callback goes to ApiClient without a
     * BaseCallBack wrapper.
     */
    public static Response getUnReaderMessageCount(ApiCallBack callBack) {
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("message/list_num"))
                .get()
                .build();
        return ApiClient.requestSync(request, callBack);
    }

}
