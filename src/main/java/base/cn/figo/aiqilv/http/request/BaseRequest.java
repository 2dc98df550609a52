/*
 * Builds OkHttp request builders with the headers the request classes share: the app version code
 * as "v", "os" set to "android", and, in one variant, the account token. The version code is
 * looked up once and cached in a static field.
 */
package base.cn.figo.aiqilv.http.request;

import android.text.TextUtils;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.utils.CommonUtil;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;

public class BaseRequest {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Cached version code; zero means it has not been looked up yet, and a non-positive lookup
     * result is retried on the next call.
     */
    public static int version = 0;

    public static Request.Builder getBuilder() {
        if (version <= 0)
            version = CommonUtil.getVersionCode(MyApplication.getInstance());
        Request.Builder builder = new Request.Builder();
        builder.addHeader("v", String.valueOf(version));
        builder.addHeader("os", "android");
        // The authorization header is skipped when no token is stored, so logged-out calls go out
        // without it.
        if (!TextUtils.isEmpty(AccountHelper.getToken()))
            builder = builder.addHeader("authorization", "" + AccountHelper.getToken());
        return builder;
    }

    /**
     * Same headers as getBuilder, minus the authorization header.
     */
    public static Request.Builder getBuilderNoToken() {
        if (version <= 0)
            version = CommonUtil.getVersionCode(MyApplication.getInstance());
        Request.Builder builder = new Request.Builder();
        builder.addHeader("v", String.valueOf(version));
        builder.addHeader("os", "android");
        return builder;
    }
}
