/*
 * Sends the user that AccountHelper holds to the server. When the save succeeds, it starts
 * UserInfoIntentService to load the user again. Nothing is sent unless someone is logged in, and a
 * failed save is dropped without any message, leaving the local user as it is.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;

import org.json.JSONObject;

/**
 * 保存用户信息的服务: sends the locally saved user to the server, then reloads it so the fields
 * the server works out come back.
 */
public class SaveUserInfoIntentService extends IntentService {

    public static void start(Context context) {
        context.startService(new Intent(context, SaveUserInfoIntentService.class));
    }

    public SaveUserInfoIntentService() {
        super("SaveUserInfoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (AccountHelper.isLogin()) {
            AccountRequest.saveUserInfoSync(AccountHelper.getUser(), new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // The reload is chained only to success, so fields the server works out are
                    // fetched only after the server has accepted the save.
                    UserInfoIntentService.start(SaveUserInfoIntentService.this);
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                }
            });
        }
        stopSelf();
    }
}
