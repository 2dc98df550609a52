/*
 * Binds a list of photo entries to recycled row views for a BaseAdapter-backed list, one
 * QiLvDetailBean.PicBean per row. Each bind loads a watermarked image through a Fresco controller
 * whose listener resizes the photo view to the loaded image's aspect ratio. It also sets a like
 * badge that either shows a toast or forwards the click, and fills up to two comment previews plus
 * a date. Callers fill the public entities list, and the Listener receives item and like clicks by
 * row position.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.QiLvDetailBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class QiLvDetailAdapter extends BaseAdapter {

    /**
     * Filled by the caller. getCount treats null as zero rows, but getItem and getView index it
     * directly, so it must hold every position the list asks for.
     */
    public List<QiLvDetailBean.PicBean> entities;
    private Listener mlListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Loaded once in the constructor and shared by every row, so binding a row only swaps
     * references and never reloads resources.
     */
    Drawable drawableLiked;
    Drawable drawableUnLike;

    public QiLvDetailAdapter(Context context, Listener listener) {
        this.mlListener = listener;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Produces a date-only string such as 2016-03-08, using the default locale.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        drawableUnLike = ContextCompat.getDrawable(mContext, R.drawable.ic_home_like);
        drawableLiked = ContextCompat.getDrawable(mContext, R.drawable.ic_home_liked);
        // setCompoundDrawables draws with the drawable's existing bounds, unlike the
        // WithIntrinsicBounds variant, so the bounds must be set here or the icons would have zero
        // size.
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
        // The row position doubles as the id, so ids are not stable when entities changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_qilv_detail, null);
        }
        // Every branch below sets both states, visible and gone, because a recycled view still
        // carries whatever the previous row left on it.
        Holder holder = getHolder(convertView);
        final QiLvDetailBean.PicBean bean = entities.get(position);
        // A new controller is built on each bind, and its listener holds this row's photo view, so
        // the aspect ratio lands on the view that asked for the image. The watermark URL is
        // requested at the screen width.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new ControllerListener(holder.photo))
                .setUri(FrescoHelper.getWaterMark(bean.getPic_url(), MyApplication.getInstance().getScreenWidth()))
                .build();
        holder.photo.setController(draweeController);
        if (TextUtils.isEmpty(bean.getDesc())) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(bean.getDesc());
        }
        holder.viewsCount.setText(String.valueOf(bean.getFavor()));
        holder.viewsCount.setVisibility(View.VISIBLE);
        // A value of 1 marks the entry as already liked. Any other value shows the unliked icon
        // and routes the tap to onLikeClick. The click listener is replaced on every bind, so a
        // recycled view never keeps the previous row's behaviour.
        if (bean.getIsFavor() == 1) {
            holder.viewsCount.setCompoundDrawables(drawableLiked, null, null, null);
            holder.viewsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastHelper.ShowToast("赞过啦，私聊？", mContext);
                }
            });
        } else {
            holder.viewsCount.setCompoundDrawables(drawableUnLike, null, null, null);
            holder.viewsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the captured position is passed out. The receiver must look the entry
                    // up again in entities.
                    mlListener.onLikeClick(position);
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlListener.onItemClick(position);
            }
        });
        holder.commentCount.setText(String.valueOf(bean.getComment_num()));
        // There are three cases. With 5 comments, the status line is shown with the count inserted
        // by %d. With 0, it is shown with the fixed no-comments text. With 1 or 2, or any negative
        // value, it falls to the else branch and is hidden.
        if (bean.getComment_num() > 2) {
            holder.commentStatus.setVisibility(View.VISIBLE);
            holder.commentStatus.setText(String.format("查看所有 %d 条评论", bean.getComment_num()));
        } else if (bean.getComment_num() == 0) {
            holder.commentStatus.setVisibility(View.VISIBLE);
            holder.commentStatus.setText("暂无评论");
        } else {
            holder.commentStatus.setVisibility(View.GONE);
            holder.commentStatus.setText("暂无评论");
        }
        // Each preview's visibility depends only on whether that comment object is null, not on
        // the comment count above.
        if (bean.getComment1() == null) {
            holder.commentArea.setVisibility(View.GONE);
        } else {
            holder.commentArea.setVisibility(View.VISIBLE);
            holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getComment1().getAvatar()));
            holder.name.setText(bean.getComment1().getUsername());
            // Age and constellation are passed as strings via String.valueOf, together with the
            // raw gender value.
            AccountHelper.setAgeAndConstellationView(mContext, holder.age, holder.constellation,
                    String.valueOf(bean.getComment1().getAge()), bean.getComment1().getGender(),
                    String.valueOf(bean.getComment1().getConstellation()));
            holder.content.setText(bean.getComment1().getContent());
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getComment1 is read again when the avatar is tapped, not at bind time,
                    // through the captured bean.
                    CommonHelper.ViewUserCenter(mContext, bean.getComment1().getUid());
                }
            });
        }
        if (bean.getComment2() == null) {
            holder.commentTow.setVisibility(View.GONE);
        } else {
            holder.commentTow.setVisibility(View.VISIBLE);
            holder.avatar2.setImageURI(FrescoHelper.getUriAvatar(bean.getComment2().getAvatar()));
            holder.name2.setText(bean.getComment2().getUsername());
            AccountHelper.setAgeAndConstellationView(mContext, holder.age2, holder.constellation2,
                    String.valueOf(bean.getComment2().getAge()), bean.getComment2().getGender(),
                    String.valueOf(bean.getComment2().getConstellation()));
            holder.content2.setText(bean.getComment2().getContent());
            holder.avatar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonHelper.ViewUserCenter(mContext, bean.getComment2().getUid());
                }
            });
        }
        // create_time is parsed into a Date by CommonHelper and then reformatted to the
        // year-month-day pattern.
        holder.time.setText(mSimpleDateFormat.format(CommonHelper.getDateFromString(bean.create_time)));
        return convertView;
    }

    private Holder getHolder(View view) {
        // The holder is created once per inflated view and cached in its tag. Later binds of the
        // same view skip the findViewById lookups.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public interface Listener {
        /**
         * 详情
         */
        void onItemClick(int position);

        /**
         * 喜欢
         */
        void onLikeClick(int position);
    }

    /**
     * Extends RecyclerView.ViewHolder so it can reuse its itemView field, which getView uses for
     * the row click, even though the rows here come from a BaseAdapter.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        public SimpleDraweeView photo;
        public TextView desc;
        public TextView time;
        public TextView viewsCount;
        public TextView commentCount;
        public TextView commentStatus;
        public LinearLayout commentArea;
        public LinearLayout parentArea;
        public RelativeLayout commentOne;
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView content;
        public RelativeLayout commentTow;
        public SimpleDraweeView avatar2;
        public TextView name2;
        public TextView content2;
        /**
         * These fields are private but still readable from getView, because Java grants the outer
         * class access to a nested class's private members.
         */
        private TextView age, constellation;
        private TextView age2, constellation2;

        public Holder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            desc = (TextView) itemView.findViewById(R.id.desc);
            time = (TextView) itemView.findViewById(R.id.time);
            viewsCount = (TextView) itemView.findViewById(R.id.viewsCount);
            commentCount = (TextView) itemView.findViewById(R.id.commentCount);
            commentStatus = (TextView) itemView.findViewById(R.id.commentStatus);
            commentArea = (LinearLayout) itemView.findViewById(R.id.commentArea);
            parentArea = (LinearLayout) itemView.findViewById(R.id.parentArea);
            commentOne = (RelativeLayout) itemView.findViewById(R.id.commentOne);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            commentTow = (RelativeLayout) itemView.findViewById(R.id.commentTow);
            avatar2 = (SimpleDraweeView) itemView.findViewById(R.id.avatar2);
            name2 = (TextView) itemView.findViewById(R.id.name2);
            content2 = (TextView) itemView.findViewById(R.id.content2);
            age = (TextView) itemView.findViewById(R.id.age);
            constellation = (TextView) itemView.findViewById(R.id.constellation);
            age2 = (TextView) itemView.findViewById(R.id.age2);
            constellation2 = (TextView) itemView.findViewById(R.id.constellation2);
        }
    }

    // Sizes the view to the aspect ratio of the loaded image.
    class ControllerListener extends BaseControllerListener<ImageInfo> {

        /**
         * The view this listener resizes, fixed when the controller is built for a row.
         */
        SimpleDraweeView simpleDraweeView;

        public ControllerListener(SimpleDraweeView simpleDraweeView) {
            this.simpleDraweeView = simpleDraweeView;
        }

        @Override
        public void onFinalImageSet(
                String id,
                @Nullable ImageInfo imageInfo,
                @Nullable Animatable anim) {
            // With no image info the ratio is left unchanged, so the view keeps whatever ratio it
            // had before.
            if (imageInfo == null) {
                return;
            }
            QualityInfo qualityInfo = imageInfo.getQualityInfo();
            FLog.d(QiLvDetailAdapter.class, "Final image received! " +
                            "Size %d x %d, " +
                    "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    qualityInfo.getQuality(),
                    qualityInfo.isOfGoodEnoughQuality(),
                    qualityInfo.isOfFullQuality());
            // The float cast forces floating-point division. A 1080 x 720 image gives a ratio of
            // 1.5, so the view's height becomes its width divided by 1.5. Integer division would
            // truncate that ratio to 1.
            simpleDraweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            // Only delegates to the base implementation and adds no behaviour.
            super.onSubmit(id, callerContext);
        }
    }

}
