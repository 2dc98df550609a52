/*
 * Binds each PartnerListBean into a list row. The row shows the poster's avatar, name, post time,
 * age badge and constellation, a styled date range with the description, the destination and
 * location, view and comment counts, and up to three photo thumbnails. getView reuses the Holder
 * cached in a row's tag by getHolder, then overwrites each field. Image widths are computed once
 * in the constructor from the screen width. Callers fill the public entities list and may set
 * listener. Avatar taps open the poster's user center, and photo taps open the photo viewer at the
 * tapped index.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.ui.activity.CommonPhotoViewActivity;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PartnerListAdapter extends BaseAdapter {
    public Context mContext;
    public LayoutInflater mInflater;
    public List<PartnerListBean> entities;
    /**
     * Shared by all rows; turns the parsed begin and end times into the year-month-day text of the
     * date range.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Pixel width requested for the single large photo: screen width minus 200dp. For example, a
     * 1080px screen at density 3 gives 1080 - 600 = 480.
     */
    private int onePhotoWidth;
    /**
     * Pixel width for each of the three grid thumbnails: screen width minus 144dp, cast to int,
     * then divided by three with integer division. For 1080px at density 3 this is (1080 - 432) /
     * 3 = 216.
     */
    private int photoWidth;
    /**
     * Optional; when it is null, getView attaches no new row-tap handler to itemArea.
     */
    public Listener listener;

    public PartnerListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        entities = new ArrayList<>();
        onePhotoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(200, mContext));
        photoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(144, mContext)) / 3;
    }

    @Override
    public int getCount() {
        // entities is public and can be replaced from outside, so a null list counts as zero rows.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the order of entities rather than the item.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only new rows are inflated; a recycled view already carries its Holder in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_partner, null);
        }
        Holder holder = getHolder(view);

        final PartnerListBean bean = entities.get(position);

        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.user.avatar));

        holder.name.setText(bean.user.username);

        try {
            // CommonHelper turns create_time into display text; any exception while formatting
            // leaves the time blank rather than breaking the row.
            holder.time.setText(CommonHelper.getCommonTimeFormat(bean.create_time));
        } catch (Exception e) {
            holder.time.setText("");
        }

        // begin_time and end_time are parsed into dates and reformatted to build the "start - end"
        // range that heads the content text.
        String starTime = mSimpleDateFormat.format(CommonHelper.getDateFromString(bean.begin_time));
        String endTime = mSimpleDateFormat.format(CommonHelper.getDateFromString(bean.end_time));
        String contentTime = starTime + " - " + endTime;
        // The text is the range, a space, a line break, then the description. Both spans cover
        // only 0 to contentTime.length(), so only the range is shrunk to 90% and coloured blue2,
        // and the description keeps the TextView's own style.
        SpannableString sp = new SpannableString(contentTime + " " + "\n" + bean.desc);
        sp.setSpan(new RelativeSizeSpan(0.9f), 0, contentTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue2)), 0, contentTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.content.setText(sp);

        holder.destination.setText("目的地：" + bean.destination);

        holder.location.setText(bean.location);

        // gender is a String here, compared with UserBean.MALE turned into a String; any other
        // value gets the female badge.
        if (bean.user.gender.equals(String.valueOf(UserBean.MALE))) {
            holder.age.setBackgroundResource(R.drawable.bg_age_male);
        } else {
            holder.age.setBackgroundResource(R.drawable.bg_age_female);
        }
        holder.age.setText(String.valueOf(bean.user.age));

        holder.constellation.setText(CommonHelper.getConstellation(mContext, bean.user.constellation));
        // All three grid slots are hidden first because the row may be recycled. INVISIBLE keeps
        // their space, so shown thumbnails stay in fixed positions.
        holder.photo1.setVisibility(View.INVISIBLE);
        holder.photo2.setVisibility(View.INVISIBLE);
        holder.photo3.setVisibility(View.INVISIBLE);
        // With no pic_list, or an empty one, both the large photo and the grid row are hidden.
        if (null != bean.pic_list && bean.pic_list.size() > 0) {
            // Exactly one photo goes into the large photo0 slot, loaded by Glide at onePhotoWidth.
            // Two or more use the grid of square Fresco views at photoWidth.
            if (bean.pic_list.size() == 1) {
                holder.photoLineOne.setVisibility(View.GONE);
                holder.photo0.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(FrescoHelper.getUriDiyWidth(bean.pic_list.get(0), onePhotoWidth)).into(holder.photo0);
                holder.photo0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 0);
                    }
                });
            } else {
                holder.photoLineOne.setVisibility(View.VISIBLE);
                holder.photo0.setVisibility(View.GONE);
                final List<String> photos = bean.pic_list;
                // Clicks are turned off before the loop and turned back on only for slots that
                // receive a photo.
                holder.photo1.setClickable(false);
                holder.photo2.setClickable(false);
                holder.photo3.setClickable(false);
                // Only indices 0 to 2 fill a slot. With five photos, three thumbnails show, but
                // each click passes the whole pic_list, so the viewer can page through all five
                // starting at the tapped index.
                for (int i = 0; i < photos.size(); i++) {
                    if (i == 0) {
                        holder.photo1.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(0), photoWidth));
                        holder.photo1.setVisibility(View.VISIBLE);
                        holder.photo1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 0);
                            }
                        });
                        holder.photo1.setClickable(true);
                    } else if (i == 1) {
                        holder.photo2.setVisibility(View.VISIBLE);
                        holder.photo2.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(1), photoWidth));
                        holder.photo2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 1);
                            }
                        });
                        holder.photo2.setClickable(true);
                    } else if (i == 2) {
                        holder.photo3.setVisibility(View.VISIBLE);
                        holder.photo3.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(2), photoWidth));
                        holder.photo3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 2);
                            }
                        });
                        holder.photo3.setClickable(true);
                    }
                }
            }
        } else {
            holder.photoLineOne.setVisibility(View.GONE);
            holder.photo0.setVisibility(View.GONE);
        }

        // Avatar taps open the poster's user center by uid, whether or not listener is set.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.ViewUserCenter(mContext, bean.uid);
            }
        });

        if (null != listener) {
            holder.itemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    listener.onItemClick(position);
                }
            });
        }

        holder.viewCount.setText(String.valueOf(bean.view));
        holder.commentCount.setText(String.valueOf(bean.comment_num));
        return view;
    }

    private Holder getHolder(View view) {
        // The Holder is kept in the view's tag, so the findViewById lookups run once per inflated
        // row.
        Holder holder = (Holder) view.getTag();
        if (null == holder) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches a row's child views. photo0 is a plain ImageView filled by Glide, while photo1 to
     * photo3 are square Fresco views filled by URI.
     */
    private class Holder {
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView time;
        private TextView age;
        private TextView constellation;
        private TextView content;
        private TextView destination;
        public TextView viewCount;
        public TextView commentCount;
        private LinearLayout photoLineOne;
        private ImageView photo0;
        private SquareSimpleDraweeView photo1;
        private SquareSimpleDraweeView photo2;
        private SquareSimpleDraweeView photo3;
        private RelativeLayout itemArea;
        private TextView location;

        public Holder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            itemArea = (RelativeLayout) view.findViewById(R.id.itemArea);
            destination = (TextView) view.findViewById(R.id.destination);
            name = (TextView) view.findViewById(R.id.name);
            age = (TextView) view.findViewById(R.id.age);
            constellation = (TextView) view.findViewById(R.id.constellation);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            photoLineOne = (LinearLayout) view.findViewById(R.id.photoLineOne);
            photo1 = (SquareSimpleDraweeView)view.findViewById(R.id.photo1);
            photo2 = (SquareSimpleDraweeView)view.findViewById(R.id.photo2);
            photo3 = (SquareSimpleDraweeView)view.findViewById(R.id.photo3);
            location = (TextView)view.findViewById(R.id.location);
            photo0 = (ImageView) view.findViewById(R.id.photo0);
            viewCount = (TextView)view.findViewById(R.id.viewCount);
            commentCount = (TextView)view.findViewById(R.id.commentCount);
        }
    }

    /**
     * Implemented by the screen that uses this adapter to react to a tap anywhere on a row.
     */
    public interface Listener {
        void onItemClick(int position);
    }

}
