/*
 * Sends the account, profile, follow and message calls of the API. Each method builds a body,
 * usually a form of named fields but a JSON string for profile saves. It puts the body on a
 * request from the inherited getBuilder(), using an absolute URL from ApiUrl. The request then
 * goes either to ApiClient.request wrapped in a BaseCallBack, which returns a Call, or to
 * ApiClient.requestSync, which returns a Response. register differs: it sends through its own
 * OkHttpClient. Where one input may be an email or a phone number, RegexUtils.checkEmail decides
 * which form field carries it.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;
import android.text.TextUtils;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.ApiClient;
import base.cn.figo.aiqilv.http.ApiUrl;
import base.cn.figo.aiqilv.http.BaseCallBack;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.RegexUtils;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

public class AccountRequest extends BaseRequest {

    /**
     * 发送注册验证码
     *
     * @param context
     * @param mobilePhone
     * @param apiCallBack
     * @return
     */
    public static Call sendSmsCode(Context context, String mobilePhone, ApiCallBack apiCallBack) {
        // The number is sent unchecked in the form field phone. The Context is used only to build
        // the BaseCallBack, which posts the result to the main thread.
        RequestBody body = new FormEncodingBuilder().add("phone", mobilePhone).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.SEND_SMS_CODE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 发送注册验证码
     *
     * @param context
     * @param email
     * @param apiCallBack
     * @return
     */
    public static Call sendEmailCode(Context context, String email, ApiCallBack apiCallBack) {
        // Email counterpart of sendSmsCode, differing only in the email field and the
        // SEND_EMAIL_CODE endpoint.
        RequestBody body = new FormEncodingBuilder().add("email", email).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.SEND_EMAIL_CODE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 发送找回密码验证码
     *
     * @param context
     * @param mobilePhone
     * @param apiCallBack
     * @return
     */
    public static Call sendSmsCodeChangePassword(Context context, String mobilePhone, ApiCallBack apiCallBack) {
        // Same endpoint as sendSmsCode. The only difference in the request is the extra
        // change_password field set to "1".
        RequestBody body = new FormEncodingBuilder().add("phone", mobilePhone).add("change_password", "1").build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.SEND_SMS_CODE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }


    /**
     * 发送找回密码验证码
     *
     * @param context
     * @param email
     * @param apiCallBack
     * @return
     */
    public static Call sendEmailCodeChangePassword(Context context, String email, ApiCallBack apiCallBack) {
        // Mirrors sendEmailCode with the same extra change_password field of "1", as
        // sendSmsCodeChangePassword does for phones.
        RequestBody body = new FormEncodingBuilder().add("email", email).add("change_password", "1").build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.SEND_EMAIL_CODE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 用户名是否存在
     *
     * @param context
     * @param username
     * @param apiCallBack
     * @return
     */

    public static Call checkUserName(Context context, String username, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("username", username).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.CHECK_USER_NAME)).post(body).build();
        // Returning the Call lets the caller cancel a name check that is no longer needed.
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 登录
     *
     * @param context
     * @param username
     * @param password
     * @param apiCallBack
     * @return
     */
    public static Call login(Context context, String username, String password, ApiCallBack apiCallBack) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("password", password);
        // The input goes as email only when RegexUtils.checkEmail accepts it. Anything else,
        // including a malformed address, goes out as phone, so one input box serves both login
        // types.
        if (RegexUtils.checkEmail(username)) {
            builder.add("email", username);
        } else {
            builder.add("phone", username);
        }
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.LOGIN)).post(builder.build()).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 修改密码
     *
     * @param context
     * @param username
     * @param password
     * @param code
     * @param apiCallBack
     * @return
     */
    public static Call changePassWord(Context context, String username, String password, String code, ApiCallBack apiCallBack) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("password", password);
        builder.add("auth_code", code);
        // Same email-or-phone split as login; the verification code travels as auth_code alongside
        // the new password.
        if (RegexUtils.checkEmail(username)) {
            builder.add("email", username);
        } else {
            builder.add("phone", username);
        }

        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.CHANGE_PASSWORD)).post(builder.build()).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 验证验证码
     *
     * @param context
     * @param username
     * @param code
     * @param apiCallBack
     * @return
     */

    public static Call verifyAuthCode(Context context, String username, String code, ApiCallBack apiCallBack) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("auth_code", code);
        // Same rule as login for choosing the field; the code goes as auth_code whichever field is
        // chosen.
        if (RegexUtils.checkEmail(username)) {
            builder.add("email", username);
        } else {
            builder.add("phone", username);
        }

        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.VERIFY_AUTH_CODE)).post(builder.build()).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 注册
     *
     * @param context
     * @param userBean
     * @param apiCallBack
     * @return
     */

    public static Call register(Context context, UserBean userBean, ApiCallBack apiCallBack) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Profile fields are added unconditionally; only the contact field below depends on what
        // the bean holds.
        builder.add("password", userBean.getPassword())
                .add("auth_code", userBean.getCode())
                .add("avatar", userBean.getAvatar())
                .add("username", userBean.getUsername())
                .add("gender", userBean.getGender())
                .add("birthday", userBean.getBirthday())
                .add("height", userBean.getHeight())
                .add("province", userBean.getProvince())
                .add("city", userBean.getCity())
                .add("education", userBean.getEducation())
                .add("emotion", userBean.getEmotion());
        // Phone wins when present. TextUtils.isEmpty treats null and "" alike, so a bean with
        // phone "" and an email registers by email, and a bean with both registers by phone only.
        if (TextUtils.isEmpty(userBean.getPhone())) {
            builder.add("email", userBean.getEmail());
        } else {
            builder.add("phone", userBean.getPhone());
        }

        RequestBody body = builder.build();

        // Bypasses ApiClient with a fresh OkHttpClient that has 20-second connect and read
        // timeouts. The call is still enqueued with the usual BaseCallBack handling and is
        // returned so the caller can cancel it.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(20L, TimeUnit.SECONDS);
        client.setReadTimeout(20L, TimeUnit.SECONDS);
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrl(ApiUrl.REGISTER)).post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new BaseCallBack(context, apiCallBack));
        return call;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static Response getUserInfoSync(ApiCallBack apiCallBack) {
        // An empty form supplies the body that post() takes. No uid is sent, unlike the
        // getUserInfo overload that takes one.
        RequestBody body = new FormEncodingBuilder().build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.USER_INFO)).post(body).build();
        // Returns the Response from ApiClient.requestSync instead of a Call. No BaseCallBack is
        // built here, so no Context is needed, and neither main-thread posting nor code-9 handling
        // happens in this method.
        return ApiClient.requestSync(request, apiCallBack);
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static Call getUserInfo(Context context, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.USER_INFO)).post(body).build();
        // Asynchronous twin of getUserInfoSync: same empty body and URL, with the result delivered
        // through BaseCallBack.
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }


    /**
     * 更新用户信息
     *
     * @return
     */
    public static Response saveUserInfoSync(UserBean userBean, ApiCallBack apiCallBack) {
        Logger.i(GsonConverUtil.objectToJson(userBean));
        // The bean is serialised to JSON twice, once for the log and once for the body. It is sent
        // with the inherited MEDIA_TYPE_JSON type rather than as a form, so its keys follow the
        // bean's JSON mapping.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(userBean));
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.SAVE_USER_INFO)).post(body).build();
        return ApiClient.requestSync(request, apiCallBack);
    }

    /**
     * 更新用户信息
     *
     * @return
     */
    public static Call saveUserInfo(Context context, UserBean userBean, ApiCallBack apiCallBack) {

        Logger.i(GsonConverUtil.objectToJson(userBean));
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, GsonConverUtil.objectToJson(userBean));
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.SAVE_USER_INFO)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }


    /**
     * 更新定位信息
     *
     * @return
     */
    public static Call uploadLocation(Context context, double lat, double lng, ApiCallBack apiCallBack) {
        // Coordinates are sent as String.valueOf text: 31.2304 becomes "31.2304", but a value
        // under 0.001 in size, such as 0.0005, becomes "5.0E-4" in scientific notation.
        RequestBody body = new FormEncodingBuilder().add("latitude", String.valueOf(lat))
                .add("longitude", String.valueOf(lng)).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.LOCATION_UPLOAD)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }


    /**
     * 获取用户七旅
     *
     * @param context
     * @param uid
     * @param apiCallBack
     * @return
     */
    public static Call getUserQilv(Context context, String uid, ApiCallBack apiCallBack) {
        // This method and the next three send the same single uid field and differ only in the
        // endpoint constant.
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.TRIP_USER_LIST)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 获取用户七欲
     *
     * @param context
     * @param uid
     * @param apiCallBack
     * @return
     */
    public static Call getUserQiYu(Context context, String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.QIYU_USER_LIST)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 获取用户话题
     *
     * @param context
     * @param uid
     * @param apiCallBack
     * @return
     */
    public static Call getUserTopic(Context context, String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.TOPIC_USER_LIST)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }


    /**
     * 获取用户结伴
     *
     * @param context
     * @param uid
     * @param apiCallBack
     * @return
     */
    public static Call getUserPartner(Context context, String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.PARTNER_USER_LIST)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static Call getUserInfo(Context context, String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        // Same endpoint as getUserInfo(Context, ApiCallBack), but this overload adds a uid field.
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.USER_INFO)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }



    /**
     * 清除信息
     *
     * @return
     */
    public static Response clearMessage(String lastMessageId, ApiCallBack apiCallBack) {
        // Synchronous like getUserInfoSync; the last message id goes in the form field id.
        RequestBody body = new FormEncodingBuilder().add("id", lastMessageId).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.MESSAGE_CLEAR)).post(body).build();
        return ApiClient.requestSync(request, apiCallBack);
    }


    /**
     * 获取用户昵称和头像
     *
     * @return
     */
    public static Response getMemberNikcAndrAvatarSync(String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        // Synchronous lookup keyed by uid, returning the raw Response for the caller to parse.
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.GET_NICK_AVATAR)).post(body).build();
        return ApiClient.requestSync(request, apiCallBack);
    }

    /**
     * 关注用户
     *
     * @return
     */
    public static Response follow(String uid, ApiCallBack apiCallBack) {
        // Synchronous, while removeFollow is asynchronous; both send the target user as follow_id,
        // not uid.
        RequestBody body = new FormEncodingBuilder().add("follow_id", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.FOLLOWER)).post(body).build();
        return ApiClient.requestSync(request, apiCallBack);
    }


    /**
     * 获取消息列表
     *
     * @return
     */
    public static Response getUnReaderMessage(ApiCallBack apiCallBack) {
        // The only GET in this class. There is no body, so no parameters are sent apart from
        // anything getBuilder() adds.
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.MESSAGE_LIST)).get().build();
        return ApiClient.requestSync(request, apiCallBack);
    }

    /**
     * 取消关注
     *
     * @param context
     * @param uid
     * @param apiCallBack
     * @return
     */
    public static Call removeFollow(Context context, String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("follow_id", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.FOLLOWER_DELETE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));

    }

    /**
     * 绑定
     *
     * @param context
     * @param phone
     * @param code
     * @param apiCallBack
     * @return
     */
    public static Call bindPhone(Context context, String phone, String code, ApiCallBack apiCallBack) {
        // Sends the number and its code as phone and auth_code, the same field names used by the
        // login and registration forms.
        RequestBody body = new FormEncodingBuilder().add("phone", phone).add("auth_code", code).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.USER_BIND_PHONE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

    /**
     * 获取用户关系
     *
     * @param context
     * @param uid
     * @param apiCallBack
     * @return
     */
    public static Call getUserRelation(Context context, String uid, ApiCallBack apiCallBack) {
        RequestBody body = new FormEncodingBuilder().add("uid", uid).build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.USER_RELATION)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

/**
     * 更换绑定手机
     *
     * @param context
     * @param oldPhone
     * @param oldCode
     * @param newPhone
     * @param newCode
     * @param apiCallBack
     * @return
     */
    public static Call changeBindPhone(Context context, String oldPhone, String oldCode,String newPhone, String newCode, ApiCallBack apiCallBack) {
        // Form order differs from parameter order: oldCode goes as auth_code and newCode as
        // change_to_auth_code. Swapping the arguments would pair each phone with the other's code.
        RequestBody body = new FormEncodingBuilder()
                .add("phone", oldPhone)
                .add("change_to_phone", newPhone)
                .add("auth_code", oldCode)
                .add("change_to_auth_code", newCode)
                .build();
        Request request = getBuilder().url(ApiUrl.getAbsoluteUrlWithToken(ApiUrl.CHANGE_BIND_PHONE)).post(body).build();
        return ApiClient.request(request, new BaseCallBack(context, apiCallBack));
    }

}
