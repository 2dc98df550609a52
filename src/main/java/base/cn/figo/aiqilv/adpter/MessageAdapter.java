/*
 * Extends the notification row for interaction messages. The base getView binds content, time and
 * the delete long press. This bindMessage override adds the avatar and name and routes a row tap
 * by message type to one of the Listener's view methods, with select as the fallback. The listener
 * handed to the constructor must be a MessageAdapter.Listener.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.view.View;

import base.cn.figo.aiqilv.bean.MessageBean;
import base.cn.figo.aiqilv.greendao.bean.Message;
import base.cn.figo.aiqilv.helper.FrescoHelper;

/**
 * Interaction messages: NotificationAdapter's row with the sender's avatar and name. A tap opens
 * what the message is about, chosen by its type (MessageBean.TYPE_*); the avatar opens the
 * sender's page.
 */
public class MessageAdapter extends NotificationAdapter {

    public MessageAdapter(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected void bindMessage(Holder holder, final Message bean, final int position) {
        // The base stores the listener under its own type, so this cast throws ClassCastException
        // at bind time if the screen passed only a NotificationAdapter.Listener.
        final Listener listener = (Listener) mListener;
        // Set visible on every bind, whatever the layout's default.
        holder.avatar.setVisibility(View.VISIBLE);
        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getAvatar()));
        holder.name.setText(bean.getUsername());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.viewUser(position);
            }
        });
        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types with one target fall through together: TYPE_FAVOR_TRIP opens the album
                // like TYPE_QILV, and TYPE_FLLOWER_WAHT opens the user page like TYPE_FLLOWER. Any
                // other type goes to select.
                switch (bean.getMessage_type()) {
                    case MessageBean.TYPE_QILV:
                    case MessageBean.TYPE_FAVOR_TRIP:
                        listener.viewQiLv(position);
                        break;
                    case MessageBean.TYPE_FAVOR_TRIP_PIC:
                        listener.viewQiLvPic(position);
                        break;
                    case MessageBean.TYPE_PARTNER:
                        listener.viewPartner(position);
                        break;
                    case MessageBean.TYPE_FLLOWER:
                    case MessageBean.TYPE_FLLOWER_WAHT:
                        listener.viewUser(position);
                        break;
                    case MessageBean.TYPE_QIYU_COMMENT:
                    case MessageBean.TYPE_QIYU:
                        listener.viewQiYu(position);
                        break;
                    default:
                        listener.select(position);
                }
            }
        });
    }

    public interface Listener extends NotificationAdapter.Listener {
        void viewQiLv(int position);

        void viewQiYu(int position);

        void viewQiLvPic(int position);

        void viewPartner(int position);

        void viewUser(int position);

        void select(int position);
    }
}
