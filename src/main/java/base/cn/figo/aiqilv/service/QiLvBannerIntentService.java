/*
 * Fetches the trip banner list, saves the "list" string from the reply through CommonHelper and
 * then posts QiLvBannerRefreshEvent so a screen listening on EventBus can redraw the banners. A
 * failed request changes nothing and posts no event. Callers only need start(context).
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.event.QiLvBannerRefreshEvent;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiLvRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 出行处banner的服务: stores the trip banner list and tells the trip page to redraw it.
 */
public class QiLvBannerIntentService extends IntentService {

    public static void start(Context context) {
        context.startService(new Intent(context, QiLvBannerIntentService.class));
    }

    public QiLvBannerIntentService() {
        super("QiLvBannerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        QiLvRequest.getBanner(new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // org.json's getString throws JSONException when "list" is absent, and then the
                // refresh event below is not posted.
                CommonHelper.saveQiLvBaner(data.getString("list"));
                EventBus.getDefault().post(new QiLvBannerRefreshEvent());
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
            }
        });
        stopSelf();
    }
}
