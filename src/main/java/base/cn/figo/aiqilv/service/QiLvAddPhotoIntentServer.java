package base.cn.figo.aiqilv.service;

import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.event.QiLvAddSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvCreateFailEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiLvRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 追加照片的服务. Uploads the photos the same way as creating an album (with its progress events),
 * then appends them to the album whose tid the bean carries.
 */
public class QiLvAddPhotoIntentServer extends CreateQiLvBeanIntentServer {

    public static void start(Context context, QiLvCreateBean bean) {
        Intent intent = new Intent(context, QiLvAddPhotoIntentServer.class);
        intent.putExtra("bean", bean);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        userBean = AccountHelper.getUser();
        if (AccountHelper.isLogin() && intent.hasExtra("bean")) {
            bean = intent.getExtras().getParcelable("bean");
            uploadPhotoToOss();
            // A picture that failed to upload still has its local path, so nothing is appended.
            if (!PhotoUploadFailList.isEmpty()) {
                EventBus.getDefault().post(new QiLvCreateFailEvent());
                return;
            }
            QiLvRequest.qiLvAddBeanSync(bean, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    EventBus.getDefault().post(new QiLvAddSuccessEvent());
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    // The add screen shows this as "追加失败"; there is no add-specific fail event.
                    EventBus.getDefault().post(new QiLvCreateFailEvent());
                }
            });
        }
    }
}
