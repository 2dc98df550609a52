/*
 * Handles one partner post per intent. For a logged-in user, it reuses the parent service's
 * topic-comment photo upload, then sends the partner bean to the server. The outcome is reported
 * as PartnerCreateSuccessEvent or PartnerCreateFailEvent.
 */
package base.cn.figo.aiqilv.service;

import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.bean.PartnerCreateBean;
import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.bean.TopicCommentPublishBean;
import base.cn.figo.aiqilv.event.PartnerCreateFailEvent;
import base.cn.figo.aiqilv.event.PartnerCreateSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.PartnerRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 发布结伴的服务. Uploads the photos the same way as a topic comment, then creates the partner
 * post.
 */
public class PartnerCreateIntentServer extends TopicCommentPublishIntentServer {

    /**
     * The bean travels as a Parcelable extra under "bean", the key that onHandleIntent checks for.
     */
    public static void start(Context context, PartnerCreateBean bean) {
        Intent intent = new Intent(context, PartnerCreateIntentServer.class);
        intent.putExtra("bean", bean);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // userBean is the inherited field, and it is set on every intent, before the login check.
        userBean = AccountHelper.getUser();
        // When logged out, or when the extra is missing, nothing is uploaded and no event is
        // posted.
        if (AccountHelper.isLogin() && intent.hasExtra("bean")) {
            PartnerCreateBean partner = intent.getExtras().getParcelable("bean");
            // The upload replaces local paths with URLs in this list, which the partner bean
            // shares.
            bean = new TopicCommentPublishBean();
            bean.pic_list = partner.pic_list;
            // A failed upload posts the fail event and returns before any create request is sent.
            if (!uploadPhotoToOss()) {
                EventBus.getDefault().post(new PartnerCreateFailEvent());
                return;
            }
            PartnerRequest.createPartner(partner, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // A reply that cannot be parsed still counts as success; the lists then
                    // reload.
                    PartnerListBean created = null;
                    try {
                        // data.toString() turns the reply object back into JSON text so that Gson
                        // can map it.
                        created = GsonConverUtil.jsonToBean(data.toString(), PartnerListBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // created is null here if parsing threw.
                    EventBus.getDefault().post(new PartnerCreateSuccessEvent(created));
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    EventBus.getDefault().post(new PartnerCreateFailEvent());
                }
            });
        }
    }
}
