/*
 * Wraps the blacklist calls: fetching the list, and adding or removing a user by uid. Each method
 * takes the token-bearing builder from BaseRequest and resolves its path through ApiUrl's token
 * variant. It hands the request and a BaseCallBack that wraps the caller's callback to
 * ApiClient.request, and returns the resulting Call.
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

public class BlackListRequest extends BaseRequest {

    /**
     * A plain GET with no parameters, so the user is identified only through the headers and the
     * URL helper.
     */
    public static Call getBlackList(Context context, ApiCallBack callBack) {
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("user/blacklist"))
                .get()
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Posts uid as a form field; for example, uid "42" becomes the body "uid=42".
     */
    public static Call addBlackList(Context context, String uid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("uid", uid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("user/add_black"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Same form body as addBlackList; only the path user/del_black differs.
     */
    public static Call deleteBlackList(Context context, String uid, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("uid", uid)
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("user/del_black"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));

    }
}
