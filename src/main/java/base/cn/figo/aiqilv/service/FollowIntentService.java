/*
 * Follows a user by uid in the background, but only when logged in. On success it posts a
 * FollowSuccessEvent carrying that uid and starts UserInfoIntentService; a failure is ignored.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.event.FollowSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;

import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FollowIntentService extends IntentService {

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, FollowIntentService.class);
        intent.putExtra("uid", uid);
        context.startService(intent);
    }

    public FollowIntentService() {
        super("FollowIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("FollowIntentService start");
        // Read before the login check. getExtras() returns null when no extras were put, so the
        // service should be launched through start.
        final String uid = intent.getExtras().getString("uid");
        if (AccountHelper.isLogin()) {
            AccountRequest.follow(uid, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // uid is final so the anonymous callback can carry it into the event.
                    EventBus.getDefault().post(new FollowSuccessEvent(uid));
                    UserInfoIntentService.start(FollowIntentService.this);
                }

                // Failures are dropped: no event is posted and nothing is logged.
                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("FollowIntentService onDestroy");
    }
}
