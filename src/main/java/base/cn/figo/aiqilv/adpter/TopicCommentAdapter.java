/*
 * Binds a list of topic comments to list rows. getView inflates a row or reuses one, caches the
 * row's child views in a Holder stored as the view's tag, and fills it from the TopicCommentBean
 * at that position: avatar, name, time, text, like count, topic title and up to three pictures.
 * Most taps and long presses go to the Listener given at construction, with the row position. The
 * report menu is opened by the adapter itself. Callers fill the public entities list directly. The
 * logged-in account is read once in the constructor and decides whether a row's long press offers
 * delete or report.
 */
package base.cn.figo.aiqilv.adpter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.TopicCommentBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.ui.activity.ReportReasonActivity;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TopicCommentAdapter extends BaseAdapter {
    /**
     * Receives the row actions. It is called without a null check, so a null listener fails on the
     * first tap that reaches it.
     */
    private Listener mListener;
    /**
     * Pixel size requested for each cell of the three-picture grid. The constructor shows how it
     * is derived.
     */
    private int photoWidth;
    public Context mContext;
    public List<TopicCommentBean> entities;
    public LayoutInflater mInflater;
    /**
     * Pixel width requested for the single large picture: screen width minus 200 dp.
     */
    private int onePhotoWidth;

    /**
     * Like-button icons, created once in the constructor and shared by every row.
     */
    Drawable drawableUnLike;
    Drawable drawableLiked;
    /**
     * Account captured at construction. getView compares its id with each comment's uid to choose
     * delete or report on long press. A null value turns long press off.
     */
    private UserBean userBean;

    public TopicCommentAdapter(Context mContext, Listener listener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mListener = listener;
        entities = new ArrayList<>();
        // Screen width minus 144 dp, then integer division by 3. For example, if 144 dp is 432 px
        // on a 1080 px screen, each cell asks for (1080 - 432) / 3 = 216 px.
        photoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(144, mContext)) / 3;
        onePhotoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(200, mContext));
        userBean = AccountHelper.getUser();

        drawableUnLike = ContextCompat.getDrawable(mContext, R.drawable.ic_home_like);
        drawableLiked = ContextCompat.getDrawable(mContext, R.drawable.ic_home_liked);

        // setCompoundDrawables draws a drawable with its existing bounds, which start empty.
        // Without these bounds the like icons would draw at zero size.
        drawableUnLike.setBounds(0, 0, drawableUnLike.getIntrinsicWidth(), drawableUnLike.getIntrinsicHeight());
        drawableLiked.setBounds(0, 0, drawableLiked.getIntrinsicWidth(), drawableLiked.getIntrinsicHeight());
    }

    /**
     * Reports zero rows when entities has been set to null, so the list shows nothing rather than
     * failing here.
     */
    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * Returns the bean at that index. The position must lie within 0 to getCount() - 1.
     */
    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    /**
     * Row ids are plain positions, so an id follows the index and not the comment.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every visual and every listener is set on each call. A recycled convertView may still carry
     * the previous comment's pictures, click handlers and like state.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated only when none is offered for reuse. A reused row already holds
        // its Holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_topic_comment, null);
        }

        Holder holder = getHolder(convertView);
        final TopicCommentBean bean = entities.get(position);
        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getAvatar()));
        holder.name.setText(bean.getUsername());
        holder.time.setText(CommonHelper.getCommonTimeFormat(bean.getCreate_time()));
        holder.content.setText(bean.getContent());
        // The three grid cells are reset first so a reused row does not keep stale pictures.
        // INVISIBLE keeps their space, so with two pictures the third slot stays empty.
        holder.photo1.setVisibility(View.INVISIBLE);
        holder.photo2.setVisibility(View.INVISIBLE);
        holder.photo3.setVisibility(View.INVISIBLE);
        // No pictures: both the single-picture view and the grid row are hidden.
        if (bean.getPic_list() == null || bean.getPic_list().size() <= 0) {
            holder.photo0.setVisibility(View.GONE);
            holder.photoLineOne.setVisibility(View.GONE);
        } else {
            // Exactly one picture goes to the larger photo0 view, loaded through Glide at
            // onePhotoWidth.
            if (bean.getPic_list().size() == 1) {
                holder.photoLineOne.setVisibility(View.GONE);
                holder.photo0.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(FrescoHelper.getUriDiyWidth(bean.getPic_list().get(0), onePhotoWidth)).into(holder.photo0);
                holder.photo0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPhotoClick(position, 0);
                    }
                });
            } else {
                // Two or more pictures use the grid. Clickability is cleared first and set again
                // only on cells that get a picture in this binding.
                holder.photo0.setVisibility(View.GONE);
                holder.photoLineOne.setVisibility(View.VISIBLE);
                List<String> photos = bean.getPic_list();
                holder.photo1.setClickable(false);
                holder.photo2.setClickable(false);
                holder.photo3.setClickable(false);
                // Only indexes 0 to 2 map to a cell, so pictures after the third are not shown.
                // For example, five pictures fill photo1 to photo3 and leave out the last two.
                for (int i = 0; i < photos.size(); i++) {
                    if (i == 0) {
                        holder.photo1.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(0), photoWidth));
                        holder.photo1.setVisibility(View.VISIBLE);
                        holder.photo1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onPhotoClick(position, 0);
                            }
                        });
                        holder.photo1.setClickable(true);
                    } else if (i == 1) {
                        holder.photo2.setVisibility(View.VISIBLE);
                        holder.photo2.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(1), photoWidth));
                        holder.photo2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onPhotoClick(position, 1);
                            }
                        });
                        holder.photo2.setClickable(true);
                    } else if (i == 2) {
                        holder.photo3.setVisibility(View.VISIBLE);
                        holder.photo3.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(2), photoWidth));
                        holder.photo3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onPhotoClick(position, 2);
                            }
                        });
                        holder.photo3.setClickable(true);
                    }
                }
            }
        }

        // Set on every bind so the handler reports this row's current position, not the position
        // of the comment the row showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAvatarClick(position);
            }
        });

        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
            }
        });

        // Only a comment whose isfavor is 0 gets a click handler on the count. For any other value
        // the handler is removed, so a liked comment cannot be liked again from this row. The icon
        // follows the same flag.
        if (bean.getIsfavor() == 0) {
            holder.favorCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFavorClick(position);
                }
            });
            holder.favorCount.setCompoundDrawables(drawableUnLike, null, null, null);
        } else {
            holder.favorCount.setOnClickListener(null);
            holder.favorCount.setCompoundDrawables(drawableLiked, null, null, null);
        }

        if (userBean != null) {
            // If the comment's uid equals the account id, long press asks the listener to delete
            // it.
            if (userBean.getId().equals(bean.getUid())) {
                holder.itemArea.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mListener.onDeleteClick(position);
                        return true;
                    }
                });
            } else {
                holder.itemArea.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // For other users' comments the adapter shows a one-item menu itself. The
                        // callback's position parameter is the menu index and shadows the row
                        // position. Index 0 is the only entry; it opens ReportReasonActivity with
                        // the comment id and the type string topic_comment.
                        new CommonMenuDialog(mContext,
                                new CommonMenuDialog.Listener() {
                                    @Override
                                    public void click(int position, Dialog dialog) {
                                        dialog.dismiss();
                                        if (position == 0)
                                            ReportReasonActivity.open(mContext, bean.getId(), "topic_comment");
                                    }
                                },
                                new String[]{"举报"}).show();
                        return true;
                    }
                });
            }
        } else {
            // Without a logged-in account, long press is cleared so a recycled row cannot keep a
            // handler bound to another comment.
            holder.itemArea.setOnLongClickListener(null);
        }

        holder.favorCount.setText(String.valueOf(bean.getFavor()));

        // The topic title is shown only when the bean carries a topic, wrapped in hash marks. For
        // example, a title Beach becomes #Beach#.
        if (bean.topic != null) {
            holder.topicTitle.setVisibility(View.VISIBLE);
            holder.topicTitle.setText("#" + bean.topic.getTitle() + "#");
        } else {
            holder.topicTitle.setVisibility(View.GONE);
        }

        // Age and constellation are passed as strings made by String.valueOf. How they are
        // displayed is up to AccountHelper.
        AccountHelper.setAgeAndConstellationView(mContext, holder.age, holder.constellation, String.valueOf(bean.getAge()), bean.getGender(), String.valueOf(bean.getConstellation()));

        return convertView;
    }

    /**
     * Reads the Holder stored in the view's tag, and on first use creates one and stores it. This
     * way findViewById runs once per inflated row. The cast requires that nothing else is stored
     * in that tag.
     */
    private Holder getHolder(View convertView) {
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Child view references for one row. The casts require item_list_topic_comment to hold these
     * ids with these view types.
     */
    private class Holder {
        private TextView age;
        private TextView constellation;
        private SimpleDraweeView avatar;
        private RelativeLayout itemArea;
        private TextView name;
        private TextView topicTitle;
        private TextView time;
        private TextView favorCount;
        private TextView content;
        private LinearLayout photoLineOne;
        private SquareSimpleDraweeView photo1;
        private SquareSimpleDraweeView photo2;
        private SquareSimpleDraweeView photo3;
        /**
         * A plain ImageView that Glide loads into, unlike the SimpleDraweeView grid cells, which
         * take a URI directly.
         */
        private ImageView photo0;

        public Holder(View view) {
            age = (TextView) view.findViewById(R.id.age);
            constellation = (TextView) view.findViewById(R.id.constellation);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            itemArea = (RelativeLayout) view.findViewById(R.id.itemArea);
            name = (TextView) view.findViewById(R.id.name);
            topicTitle = (TextView) view.findViewById(R.id.topicTitle);
            time = (TextView) view.findViewById(R.id.time);
            favorCount = (TextView) view.findViewById(R.id.favorCount);
            content = (TextView) view.findViewById(R.id.content);
            photoLineOne = (LinearLayout) view.findViewById(R.id.photoLineOne);
            photo1 = (SquareSimpleDraweeView) view.findViewById(R.id.photo1);
            photo2 = (SquareSimpleDraweeView) view.findViewById(R.id.photo2);
            photo3 = (SquareSimpleDraweeView) view.findViewById(R.id.photo3);
            photo0 = (ImageView) view.findViewById(R.id.photo0);
        }
    }

    /**
     * Each callback gets the row's index into entities as of the last bind.
     */
    public interface Listener {
        void onAvatarClick(int position);

        void onItemClick(int position);

        /**
         * picPosition is 0, 1 or 2 for grid cells, and 0 for the single large picture.
         */
        void onPhotoClick(int position, int picPosition);

        /**
         * Sent only while the comment's isfavor is 0.
         */
        void onFavorClick(int position);

        /**
         * Sent on long press only when the comment's uid matches the logged-in account's id.
         */
        void onDeleteClick(int position);
    }
}
