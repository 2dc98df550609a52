/*
 * Binds a list of QiYuBean posts to rows of item_list_qiyu, drawing each row's author, time,
 * clickable tags, photos, text and counts. The owner fills the public entities list, and getView
 * reads it by position. Rows are recycled, so getHolder keeps the looked-up child views in the
 * row's tag, and getView reassigns listeners and visibilities on each bind so an earlier post does
 * not show through. The constructor works out two photo widths and loads the two like icons once.
 * Row, photo and favor taps go back to the Listener with the row position, while avatar and tag
 * taps open screens directly through CommonHelper and QiYuTagActivity.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.ui.activity.QiYuTagActivity;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class QiYuAdapter extends BaseAdapter {
    /**
     * Receives row, photo and favor taps, keyed by the position passed to getView.
     */
    private Listener mListener;
    /**
     * Backing list for getCount, getItem and getView; after the owner changes it,
     * notifyDataSetChanged is needed before the list redraws.
     */
    public List<QiYuBean> entities;
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * Width requested for each grid photo: the screen width less 200dp, split into three columns.
     * On a 1080-pixel screen where 200dp is 600 pixels, this gives (1080 - 600) / 3 = 160.
     */
    private int photoWidth;
    /**
     * Width requested for a lone photo, the whole 480 pixels in the same example.
     */
    private int onePhotoWidth;

    public QiYuAdapter(Context context, Listener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        entities = new ArrayList<>();
        // Integer division drops the remainder, so a 481-pixel span also gives 160.
        photoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(200, context)) / 3;
        onePhotoWidth = (int) ((MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(200, context)));
        drawableUnLike = ContextCompat.getDrawable(context, R.drawable.ic_home_like);
        drawableLiked = ContextCompat.getDrawable(context, R.drawable.ic_home_liked);
        // setCompoundDrawables draws each drawable at the bounds already set on it, so these calls
        // are what give the icons a size.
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
        // The position is used as the id, so ids shift whenever entities changes.
        return position;
    }

    /**
     * Like icons shared by every row, loaded once in the constructor.
     */
    Drawable drawableUnLike;
    Drawable drawableLiked;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered; otherwise the old row is rebound
        // below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_qiyu, null);
        }
        final Holder holder = getHolder(convertView);
        final QiYuBean bean = entities.get(position);
        // An empty flat avatar means the author is read from the nested user object. Otherwise the
        // flat avatar, username, uid, age, gender and constellation fields on the bean are used.
        if (TextUtils.isEmpty(bean.getAvatar())) {
            holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getUser().avatar));
            holder.name.setText(bean.getUser().username);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHelper.ViewUserCenter(mContext, bean.getUser().uid);

                }
            });
            AccountHelper.setAgeAndConstellationView(mContext, holder.age, holder.constellation, String.valueOf(bean.getUser().age), bean.getUser().gender, String.valueOf(bean.getUser().constellation));
        } else {
            holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getAvatar()));
            holder.name.setText(bean.getUsername());
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHelper.ViewUserCenter(mContext, bean.getUid());

                }
            });
            // gender is a string here, and parseInt throws on a non-numeric value. A failure hides
            // age and constellation, as the helper does; the rest of the row still binds.
            try {
                AccountHelper.setAgeAndConstellationView(mContext, holder.age, holder.constellation, String.valueOf(bean.age), Integer.parseInt(bean.gender), bean.constellation);
            } catch (Exception e) {
                e.printStackTrace();
                holder.age.setVisibility(View.INVISIBLE);
                holder.constellation.setVisibility(View.INVISIBLE);
            }
        }
        holder.time.setText(CommonHelper.getCommonTimeFormat(bean.getCreate_time()));
        SpannableStringBuilder s = new SpannableStringBuilder();
        // Tags come only from the first picture. Each tag becomes a clickable span followed by two
        // spaces, so tags "a" and "b" give "a  b  ".
        if (bean.getContent().getPic() != null && bean.getContent().getPic().get(0).getTag() != null) {
            for (int i = 0; i < bean.getContent().getPic().get(0).getTag().size(); i++) {
                final String tag = bean.getContent().getPic().get(0).getTag().get(i);
                SpannableString sp = new SpannableString(tag + "  ");
                // The span covers the trailing spaces too, so tapping just after a tag also opens
                // it.
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(mContext, R.color.blue1));  //设置文字颜色
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        QiYuTagActivity.open(mContext, tag);
                    }
                }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.append(sp);
            }
        }
        // When no tag was appended, the tag line collapses.
        if (TextUtils.isEmpty(s)) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(s);
            // A transparent highlight means a tapped tag shows no background. LinkMovementMethod
            // is what passes taps on to the ClickableSpan.
            holder.tag.setHighlightColor(0);
            holder.tag.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A post without a picture list shows no photos and no text.
        final List<QiLvCreateBean.PicBean> beans = bean.getContent().getPic() != null ? bean.getContent().getPic() : new ArrayList<QiLvCreateBean.PicBean>();
        // A single photo uses the wide photo0 at onePhotoWidth and hides all three grid rows. It
        // is loaded with Glide because photo0 is a plain ImageView, not a drawee view.
        if (beans.size() == 1) {
            holder.photoLineOne.setVisibility(View.GONE);
            holder.photoLineTwo.setVisibility(View.GONE);
            holder.photoLineThree.setVisibility(View.GONE);
            holder.photo0.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(FrescoHelper.getUriDiyWidth(beans.get(0).getPic_url(), onePhotoWidth)).into(holder.photo0);
            holder.photo0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPhotoClick(position, 0);
                }
            });
        } else {
            // Any other count, zero included, uses the nine-cell grid.
            holder.photo0.setVisibility(View.GONE);
            holder.photoLineOne.setVisibility(View.VISIBLE);
            holder.photoLineTwo.setVisibility(View.VISIBLE);
            holder.photoLineThree.setVisibility(View.VISIBLE);
            // Rows are shown by count: up to 3 photos shows only row one, 4 to 6 adds row two, and
            // 7 or more shows all three. With 5 photos, row three is hidden.
            if (beans.size() <= 6) {
                holder.photoLineThree.setVisibility(View.GONE);
            } else {
                holder.photoLineThree.setVisibility(View.VISIBLE);
            }
            if (beans.size() <= 3) {
                holder.photoLineTwo.setVisibility(View.GONE);
            } else {
                holder.photoLineTwo.setVisibility(View.VISIBLE);
            }
            holder.photo0.setVisibility(View.GONE);
            List<SquareSimpleDraweeView> photos = new ArrayList<>();
            photos.add(holder.photo1);
            photos.add(holder.photo2);
            photos.add(holder.photo3);
            photos.add(holder.photo4);
            photos.add(holder.photo5);
            photos.add(holder.photo6);
            photos.add(holder.photo7);
            photos.add(holder.photo8);
            photos.add(holder.photo9);
            // Cells past the photo count become INVISIBLE rather than GONE, so they keep their
            // space in their row. Their listener is cleared so a recycled cell cannot report a
            // stale index. With 5 photos, cells 6 to 9 are hidden; with none, every cell is
            // hidden.
            for (int i = 0; i < photos.size(); i++) {
                if (i < beans.size()) {
                    photos.get(i).setVisibility(View.VISIBLE);
                    photos.get(i).setImageURI(FrescoHelper.getUriDiyWidth(beans.get(i).getPic_url(), photoWidth));
                    // The loop index changes, so a final copy is taken for the listener. It
                    // reaches onPhotoClick as the photo's index within the post.
                    final int finalI = i;
                    photos.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onPhotoClick(position, finalI);
                        }
                    });
                } else {
                    photos.get(i).setVisibility(View.INVISIBLE);
                    photos.get(i).setOnClickListener(null);
                }
            }
        }
        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        holder.favorCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unliked post reports the tap. Nothing changes here: the owner must
                // update the bean and refresh the list for the icon and count to change.
                if (bean.getIsFavor() == 0) {
                    mListener.onFavorClick(position);
                }
            }
        });
        // The body text is the first picture's description, and blank when there are no pictures.
        holder.content.setText(beans.isEmpty() ? "" : beans.get(0).getDesc());
        holder.commentCount.setText(String.valueOf(bean.getComment_num()));
        holder.favorCount.setText(String.valueOf(bean.getFavor()));


        // Any positive isFavor shows the liked icon; zero or below shows the unliked one.
        if (bean.getIsFavor() > 0) {
            holder.favorCount.setCompoundDrawables(drawableLiked, null, null, null);
        } else {
            holder.favorCount.setCompoundDrawables(drawableUnLike, null, null, null);
        }
        return convertView;
    }

    /**
     * Reuses the holder stored in the row's tag. A new row gets one built and stored, so
     * findViewById runs only on a row's first bind.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Child views of one row, looked up once; itemArea is the view with id linearLayout.
     */
    private class Holder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView time;
        public TextView age;
        public TextView constellation;
        public LinearLayout photoLineOne;
        public SquareSimpleDraweeView photo1;
        public SquareSimpleDraweeView photo2;
        public SquareSimpleDraweeView photo3;
        public LinearLayout photoLineTwo;
        public SquareSimpleDraweeView photo4;
        public SquareSimpleDraweeView photo5;
        public SquareSimpleDraweeView photo6;
        public LinearLayout photoLineThree;
        public SquareSimpleDraweeView photo7;
        public SquareSimpleDraweeView photo8;
        public SquareSimpleDraweeView photo9;
        public TextView tag;
        public LinearLayout itemArea;
        public ImageView photo0;
        public TextView content;
        public TextView favorCount;
        public TextView commentCount;

        public Holder(View itemView) {
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            age = (TextView) itemView.findViewById(R.id.age);
            constellation = (TextView) itemView.findViewById(R.id.constellation);
            photoLineOne = (LinearLayout) itemView.findViewById(R.id.photoLineOne);
            photo1 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo1);
            photo2 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo2);
            photo3 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo3);
            photoLineTwo = (LinearLayout) itemView.findViewById(R.id.photoLineTwo);
            photo4 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo4);
            photo5 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo5);
            photo6 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo6);
            photoLineThree = (LinearLayout) itemView.findViewById(R.id.photoLineThree);
            photo7 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo7);
            photo8 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo8);
            photo9 = (SquareSimpleDraweeView) itemView.findViewById(R.id.photo9);
            tag = (TextView) itemView.findViewById(R.id.tag);
            itemArea = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            photo0 = (ImageView) itemView.findViewById(R.id.photo0);
            content = (TextView) itemView.findViewById(R.id.content);
            favorCount = (TextView) itemView.findViewById(R.id.favorCount);
            commentCount = (TextView) itemView.findViewById(R.id.commentCount);
        }
    }


    /**
     * sencondPos is the photo's index within the post: 0 for the single wide photo, 0 to 8 in the
     * grid.
     */
    public interface Listener {
        void onItemClick(int position);

        void onPhotoClick(int position, int sencondPos);

        void onAvatarClick(int position);

        void onFavorClick(int position);
    }
}
