/*
 * Binds TopicBean rows into the topic row layout. getView recycles the row with its Holder and
 * fills the cover, title, description and three counts from the bean at that position. entities
 * starts empty and is filled by the screen, which also handles taps; a null list counts as zero
 * rows.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.TopicBean;
import base.cn.figo.aiqilv.helper.FrescoHelper;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic list: cover, title, description and the view, comment and favour counts. The screen
 * handles the row taps.
 */
public class TopicAdapter extends BaseAdapter {
    public Context mContext;
    public LayoutInflater mInflater;
    public List<TopicBean> entities;

    public TopicAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        entities = new ArrayList<>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_topic, null);
        }
        // The Holder is made once per inflated row and kept as its tag.
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        TopicBean bean = entities.get(position);
        // The cover uri is built for the screen width in pixels, read from the application object.
        holder.coverPhoto.setImageURI(FrescoHelper.getUriDiyWidth(bean.getCover_url(), MyApplication.getInstance().getScreenWidth()));
        holder.title.setText(bean.getTitle());
        holder.desc.setText(bean.getDesc());
        // Counts go through String.valueOf because setText(int) treats the number as a string
        // resource id; a view count of 12 would be looked up as resource 12 and fail.
        holder.viewsCount.setText(String.valueOf(bean.getView()));
        holder.commentCount.setText(String.valueOf(bean.getComment_num()));
        holder.likeCount.setText(String.valueOf(bean.getFavor()));
        return convertView;
    }

    /**
     * Non-static and private: it only caches the six views of one row.
     */
    private class Holder {
        private SimpleDraweeView coverPhoto;
        private TextView title;
        private TextView desc;
        private TextView viewsCount;
        private TextView commentCount;
        private TextView likeCount;

        public Holder(View view) {
            coverPhoto = (SimpleDraweeView) view.findViewById(R.id.coverPhoto);
            title = (TextView) view.findViewById(R.id.title);
            desc = (TextView) view.findViewById(R.id.desc);
            viewsCount = (TextView) view.findViewById(R.id.viewsCount);
            commentCount = (TextView) view.findViewById(R.id.commentCount);
            likeCount = (TextView) view.findViewById(R.id.likeCount);
        }
    }
}
