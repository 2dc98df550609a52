/*
 * Binds QiLvListBean entries to row views of a BaseAdapter-backed list. Each row shows a cover
 * photo in a fixed full-width 4:3 box, the author's avatar, the title, the address and three
 * counters. A tap on the avatar opens that user's page, and a tap on the row goes to the optional
 * Listener with the row position. Because the photo is absolutely sized, each bind pushes the
 * title area's top margin down to sit just below the photo's height.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.QiLvListBean;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.utils.CommonUtil;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class QiLvListViewAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 until the caller replaces or fills it.
     */
    public List<QiLvListBean> entities;
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * A single params object is shared by every row's photo, so all photos get the same size. As
     * an example, a 1080-pixel-wide screen gives 1080 / 4 * 3 = 810 pixels of height.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Public and optional. It is checked at bind time, so a listener assigned later only affects
     * rows bound after that.
     */
    public Listener listener;

    Drawable drawableLiked;
    Drawable drawableUnLike;

    public QiLvListViewAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        entities = new ArrayList<>();

        // Photo area is full screen width with a 4:3 ratio
        layoutParams = new RelativeLayout.LayoutParams(MyApplication.getInstance().getScreenWidth(),
                (int) ((float) MyApplication.getInstance().getScreenWidth() / 4 * 3));
        drawableUnLike = ContextCompat.getDrawable(mContext, R.drawable.ic_home_like);
        drawableLiked = ContextCompat.getDrawable(mContext, R.drawable.ic_home_liked);
        drawableUnLike.setBounds(0, 0, drawableUnLike.getIntrinsicWidth(), drawableUnLike.getIntrinsicHeight());
        drawableLiked.setBounds(0, 0, drawableLiked.getIntrinsicWidth(), drawableLiked.getIntrinsicHeight());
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_qilv, null);
        }
        Holder holder = getHolder(convertView);
        final QiLvListBean bean = entities.get(position);
        // The cover is requested at the screen width, which matches the width of the photo box.
        holder.photo.setImageURI(FrescoHelper.getUriDiyWidth(bean.getCover_url(), MyApplication.getInstance().getScreenWidth()));
        holder.photo.setLayoutParams(layoutParams);
        // getUser must return a non-null user, because its avatar is read without a check.
        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getUser().getAvatar()));
        holder.title.setText(bean.getTitle());
        holder.location.setText(bean.getAddress());
        holder.likeCount.setText(String.valueOf(bean.getFavor()));
        holder.viewCount.setText(String.valueOf(bean.getView()));
        // The view named commentCount is filled from getPic_count.
        holder.commentCount.setText(String.valueOf(bean.getPic_count()));
        holder.commentCount.setText(String.valueOf(bean.getPic_count()));
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.ViewUserCenter(mContext, bean.getUid());
            }
        });
        // With no listener, no click handler is attached to the row area.
        if (listener != null) {
            holder.itemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
        // Place the title area just below the photo
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleArea.getLayoutParams();
        int px12 = (int) CommonUtil.convertDpToPixel(12, mContext);
        int px4 = (int) CommonUtil.convertDpToPixel(4, mContext);
        // The top margin is the photo height plus 4dp. For example, at 3x density with an
        // 810-pixel photo, px12 is 36 and px4 is 12, so the margins are 36 left, 822 top, 36 right
        // and 0 bottom.
        layoutParams.setMargins(px12, this.layoutParams.height + px4, px12, 0);
        holder.titleArea.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * The holder is created once per inflated view and cached in its tag, so later binds skip the
     * findViewById lookups.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public interface Listener {
        void onItemClick(int position);
    }

    /**
     * Extends RecyclerView.ViewHolder only as a container for the row's child views. It is used
     * here with a BaseAdapter, and getView reads its private fields directly.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private TextView location;
        private TextView likeCount, viewCount, commentCount;
        private RelativeLayout photoArea;
        private RelativeLayout itemArea;
        private LinearLayout titleArea;
        private SimpleDraweeView photo;
        private SimpleDraweeView avatar;
        private TextView title;

        public Holder(View itemView) {
            super(itemView);
            location = (TextView) itemView.findViewById(R.id.location);
            likeCount = (TextView) itemView.findViewById(R.id.likeCount);
            viewCount = (TextView) itemView.findViewById(R.id.viewCount);
            commentCount = (TextView) itemView.findViewById(R.id.commentCount);
            photoArea = (RelativeLayout) itemView.findViewById(R.id.photoArea);
            itemArea = (RelativeLayout) itemView.findViewById(R.id.itemArea);
            titleArea = (LinearLayout) itemView.findViewById(R.id.titleArea);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

}
