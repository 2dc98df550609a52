/*
 * Listens for JPush broadcasts and acts on three actions. A received message or notification only
 * posts ReciveNewPushEvent, and an opened notification parses its extras and starts a screen. Any
 * other action is ignored.
 */
package base.cn.figo.aiqilv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import base.cn.figo.aiqilv.bean.MessageBean;
import base.cn.figo.aiqilv.event.ReciveNewPushEvent;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.ui.activity.MainActivity;
import base.cn.figo.aiqilv.ui.activity.PartnerDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvPhotoDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuDetailActivity;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

/**
 * 推送接收: a received push or notification tells the main screen to refresh its unread counts. An
 * opened notification shows the content its extras name (a MessageBean content: message_type,
 * assoc_id, uid) above the main screen.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            EventBus.getDefault().post(new ReciveNewPushEvent());
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            openContent(context, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        }
    }

    private void openContent(Context context, String extras) {
        // A receiver's context is not an Activity, so starting a screen from it needs
        // FLAG_ACTIVITY_NEW_TASK. This intent serves both as the fallback screen and as the parent
        // handed to each detail screen.
        Intent parent = new Intent(context, MainActivity.class);
        parent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Empty or absent extras skip parsing, and content stays null.
        MessageBean.ContentBean content = TextUtils.isEmpty(extras) ? null
                : GsonConverUtil.jsonToBean(extras, MessageBean.ContentBean.class);
        if (content == null) {
            context.startActivity(parent);
            return;
        }
        // assoc_id is an int in the bean, but the detail screens take it as a String.
        String id = String.valueOf(content.assoc_id);
        // Types that share a case open the same screen. For example, a TYPE_FAVOR_TRIP_PIC push
        // with assoc_id 42 opens QiLvPhotoDetailActivity with id "42".
        switch (content.message_type) {
            case MessageBean.TYPE_QILV:
            case MessageBean.TYPE_FAVOR_TRIP:
                QiLvDetailActivity.open(context, id, parent);
                break;
            case MessageBean.TYPE_FAVOR_TRIP_PIC:
                QiLvPhotoDetailActivity.open(context, id, parent);
                break;
            case MessageBean.TYPE_PARTNER:
                PartnerDetailActivity.open(context, id, parent);
                break;
            case MessageBean.TYPE_FLLOWER:
            case MessageBean.TYPE_FLLOWER_WAHT:
                // Follower pushes open the profile of content.uid and ignore assoc_id.
                CommonHelper.ViewUserCenter(context, content.uid, parent);
                break;
            case MessageBean.TYPE_QIYU_COMMENT:
            case MessageBean.TYPE_QIYU:
                QiYuDetailActivity.open(context, id, parent);
                break;
            // Any other type opens only the main screen.
            default:
                context.startActivity(parent);
                break;
        }
    }
}
