/*
 * Asks the server for the unread counts when a user is logged in and saves the message count and
 * the notification count from the reply. A failed request changes nothing.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.CommonRequest;

import org.json.JSONObject;

/**
 * 未读消息数的服务: stores the server's unread counts of messages and of system notifications.
 * Saving each count posts UnReadMessageCountRefreshEvent.
 */
public class GetUnReaderMessageCountIntentService extends IntentService {

    public static void start(Context context) {
        context.startService(new Intent(context, GetUnReaderMessageCountIntentService.class));
    }

    public GetUnReaderMessageCountIntentService() {
        super("GetUnReaderMessageCountIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When logged out, no request is made and the stored counts stay as they are.
        if (AccountHelper.isLogin()) {
            CommonRequest.getUnReaderMessageCount(new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // getInt throws on a missing or non-numeric key, so a failure on message_num
                    // stops the notification count from being saved as well.
                    CommonHelper.saveUnReadMessageCount(data.getInt("message_num"));
                    CommonHelper.saveUnReadNotificationCount(data.getInt("notification_num"));
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                }
            });
        }
        stopSelf();
    }
}
