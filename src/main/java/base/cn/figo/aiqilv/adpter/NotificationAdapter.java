/*
 * Binds stored Message rows into the message row layout. getView recycles the row with its Holder,
 * sets the content and formatted time every row shares, then calls bindMessage, which subclasses
 * override, for the rest. It also sets a long press that opens a one-item menu whose choice calls
 * Listener.delete with the row's position. The screen fills the public entities list and removes
 * the row itself.
 */
package base.cn.figo.aiqilv.adpter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.greendao.bean.Message;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * System notifications stored in "message-db": title, text and time. A long press offers to
 * delete the row, which the listener does.
 */
public class NotificationAdapter extends BaseAdapter {
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * getCount treats null as zero rows.
     */
    public List<Message> entities;
    /**
     * Protected so subclasses can reach their wider Listener through a cast; it must not be null,
     * as the delete choice calls it unchecked.
     */
    protected Listener mListener;

    public NotificationAdapter(Context context, Listener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        entities = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entities changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_message, null);
        }
        // The Holder is built once per inflated row, then read back from the tag.
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        Message bean = entities.get(position);
        holder.content.setText(bean.getContent());
        holder.time.setText(CommonHelper.getCommonTimeFormat(bean.getCreate_time()));
        bindMessage(holder, bean, position);
        holder.itemArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Built per long press with the row's captured position. Index 0 is the single 删除
                // (delete) item, and the dialog is dismissed before the listener is told.
                new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                    @Override
                    public void click(int index, Dialog dialog) {
                        dialog.dismiss();
                        if (index == 0) mListener.delete(position);
                    }
                }, new String[]{"删除"}).show();
                // true consumes the long press, so no tap follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * A notification has no sender and no target: its title stands in the name line.
     */
    protected void bindMessage(Holder holder, Message bean, int position) {
        holder.avatar.setVisibility(View.GONE);
        holder.name.setText(bean.getTitle());
        // A plain notification does nothing on tap, so any tap listener on the row is removed.
        holder.itemArea.setOnClickListener(null);
    }

    protected static class Holder {
        RelativeLayout itemArea;
        SimpleDraweeView avatar;
        TextView name;
        TextView content;
        TextView time;

        public Holder(View view) {
            itemArea = (RelativeLayout) view.findViewById(R.id.itemArea);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    public interface Listener {
        void delete(int position);
    }
}
