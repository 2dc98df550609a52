/*
 * Refreshes the stored profile of the logged-in user. It fetches the profile with
 * AccountRequest.getUserInfoSync on the worker thread and saves the parsed UserBean through
 * AccountHelper. It updates the chat nickname when the username is not empty, then posts
 * UserInfoRefreshEvent so screens can reload. A failed request, or a null or unparseable response,
 * changes nothing and posts nothing.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import com.easemob.chat.EMChatManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 用户信息请求的服务
 */
public class UserInfoIntentService extends IntentService {

    /**
     * Takes no extras; every call queues one more refresh.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoIntentService.class);
        context.startService(intent);
    }

    public UserInfoIntentService() {
        super("UserInfoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("UserInfoIntentService start");

        // Skipped entirely when logged out.
        if (AccountHelper.isLogin()) {
            AccountRequest.getUserInfoSync(new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    if (data != null) {
                        UserBean bean = GsonConverUtil.jsonToBean(data.toString(), UserBean.class);
                        // Saving, the nickname update and the event all depend on the response
                        // parsing into a bean.
                        if (bean != null) {
                            Logger.i(data.toString());
                            Logger.i(GsonConverUtil.objectToJson(bean));
                            AccountHelper.saveUser(bean);
                            //环信更新用户名
                            if (!TextUtils.isEmpty(bean.getUsername())){
                                EMChatManager.getInstance().updateCurrentUserNick(bean.getUsername());
                            }
                            EventBus.getDefault().post(new UserInfoRefreshEvent());
                        }
                    }

                }

                // Failures are ignored, and the stored user stays as it was.
                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {

                }
            });
        }

        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("UserInfoIntentService onDestroy");
    }
}
