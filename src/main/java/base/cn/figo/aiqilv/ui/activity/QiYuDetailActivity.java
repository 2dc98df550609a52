/*
 * Shows one post in full: a header with the author, time, clickable tags, pictures, body text and
 * favor and comment counts, above a list of its comments that loads further pages as the user
 * scrolls. Opened with an id, it fetches the post first, then draws the header and requests the
 * first comment page; opened with a post object, it does both at once. The post object and the
 * adapter's comment list are the shared state; sending, favoring and deleting change them locally
 * after the server agrees, then redraw the counts. Each successful change is also posted on the
 * default EventBus so other screens can react. isLoading and isEnd stop the scroll listener from
 * starting overlapping or useless page requests.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.QiYuCommentAdapter;
import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.bean.QiYuCommentBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.QiYuCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.QiYuFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuCommentSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuDeleteSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.helper.ShareHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiYuRequest;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 说明：奇遇详情页
 */
public class QiYuDetailActivity extends BaseHeadActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * onCreate uses EXTRAS_ID when the intent has it; otherwise it expects EXTRAS_BEAN to be
     * present.
     */
    public static final String EXTRAS_ID = "extras_id";
    public static final String EXTRAS_BEAN = "extras_bean";

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * The post on screen. It stays null when opened by id until the detail request succeeds, and
     * the header, counts, favor branch and menu all read it.
     */
    private QiYuBean bean;
    private ListView mListView;
    private QiYuCommentAdapter mAdapter;
    private LinearLayout mInputArea;
    private EditText mInputComment;
    private Button mSend;
    private CommonMenuDialog commonMenuDialog;

    /**
     * Icons for the favor label. onCreate gives them bounds because setCompoundDrawables draws
     * nothing for a drawable without bounds.
     */
    Drawable drawableUnLike;
    Drawable drawableLiked;

    private View headerView;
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
    public LinearLayout linearLayout;
    public ImageView photo0;
    public TextView content;
    public TextView favorCount;
    public TextView commentCount;

    /**
     * pageCount is both the page size sent to the server and the threshold for deciding whether
     * more pages may exist.
     */
    private int pageIndex = 1;
    private int pageCount = 20;
    private String id;
    private TextView footLoadText;
    private ProgressBar footLoadProgress;
    private RelativeLayout footLoadMoreArea;
    /**
     * Guards for loading more. isLoading blocks a second request while one is running. isEnd is
     * set once the comments are known to be exhausted, and nothing in this class sets it back to
     * false.
     */
    private boolean isLoading;
    private boolean isEnd;

    /**
     * Opens by id, so the screen fetches the post itself.
     */
    public static void open(Context context, String id) {
        Intent intent = new Intent(context, QiYuDetailActivity.class);
        intent.putExtra(EXTRAS_ID, id);
        context.startActivity(intent);
    }

    /**
     * Opens with a post object already in hand, which skips the detail request.
     */
    public static void open(Context context, QiYuBean bean) {
        Intent intent = new Intent(context, QiYuDetailActivity.class);
        intent.putExtra(EXTRAS_BEAN, bean);
        context.startActivity(intent);
    }

    /**
     * startActivities stacks nextIntent below this screen, so leaving the detail returns to
     * nextIntent's screen.
     */
    public static void open(Context context, String id, Intent nextIntent) {
        Intent intent = new Intent(context, QiYuDetailActivity.class);
        intent.putExtra(EXTRAS_ID, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivities(new Intent[]{nextIntent, intent});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before initView, which uses mListView and mSend. The drawables must
        // be ready before the branch below, because the bean path draws the header, and so the
        // favor icon, at once.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_partner_detail);
        findViews();
        initView();
        drawableUnLike = ContextCompat.getDrawable(mContext, R.drawable.ic_home_like);
        drawableLiked = ContextCompat.getDrawable(mContext, R.drawable.ic_home_liked);
        drawableUnLike.setBounds(0, 0, drawableUnLike.getIntrinsicWidth(), drawableUnLike.getIntrinsicHeight());
        drawableLiked.setBounds(0, 0, drawableLiked.getIntrinsicWidth(), drawableLiked.getIntrinsicHeight());

        // An id extra takes precedence. Without it, the extras are assumed to hold a post object.
        if (getIntent() != null && getIntent().hasExtra(EXTRAS_ID)) {
            id = getIntent().getExtras().getString(EXTRAS_ID);
            loadDetail();
        } else {
            bean = getIntent().getExtras().getParcelable(EXTRAS_BEAN);
            id = bean.getId();
            // With the post already present, comments are requested and the header drawn right
            // away, with no detail request.
            refresh();
            refreshHeadViewDisplay();
        }
    }

    /**
     * The header is drawn before comments are requested, because refresh's callbacks read nothing
     * from the header but the header needs bean. On failure only a toast shows and the loading
     * view is hidden, so bean stays null and the header stays blank.
     */
    private void loadDetail() {
        addApiCall(QiYuRequest.getQiYuDetail(mContext, id, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                bean = GsonConverUtil.jsonToBean(data.toString(), QiYuBean.class);
                refreshHeadViewDisplay();
                refresh();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                ToastHelper.ShowToast(message, mContext);
                hideLoading();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so input made only of spaces counts as empty and is refused
        // with a toast.
        if (v == mSend) { // 发送评论
            String content = mInputComment.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastHelper.ShowToast("不能发布空的评论", mContext);
            } else {
                // The progress dialog and the hidden keyboard come before the request; every
                // callback path dismisses the dialog.
                showProgressDialog();
                CommonUtil.hideSoftInput(mContext, mInputComment);
                addApiCall(QiYuRequest.publishQiYuComment(mContext, id, content, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        // The event is posted even if the reply cannot be parsed into a comment. A
                        // parsed comment is inserted at index 0, so it appears at the top, and the
                        // list is created if no page has loaded yet.
                        QiYuCommentBean commentBean = GsonConverUtil.jsonToBean(data.toString(), QiYuCommentBean.class);
                        EventBus.getDefault().post(new QiyuCommentSuccessEvent(id, commentBean));
                        if (commentBean != null) {
                            if (mAdapter.entities == null) {
                                mAdapter.entities = new ArrayList<>();
                            }
                            mAdapter.entities.add(0, commentBean);
                            mAdapter.notifyDataSetChanged();
                        }
                        mInputComment.setText("");
                        ToastHelper.ShowToast("发布成功", mContext);
                        dismissProgressDialog();
                        // The count rises by one whether or not the reply was parsed, and the
                        // header label is redrawn from bean.
                        bean.setComment_num(bean.getComment_num() + 1);
                        refreshCommentCount();
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        ToastHelper.ShowToast(message, mContext);
                        dismissProgressDialog();
                    }
                }));
            }
        } else if (v == favorCount) { // 收藏
            // Favoriting only runs while isFavor is 0. A click on an already favored post, or
            // before the post has loaded, does nothing, and there is no unfavor request.
            if (bean != null && bean.getIsFavor() == 0) {
                showProgressDialog();
                addApiCall(QiYuRequest.favorQiYu(mContext, id, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        dismissProgressDialog();
                        // Local state follows the server: isFavor becomes 1 and favor grows by
                        // one, for example 12 becomes 13 with the liked icon. Later clicks then
                        // fail the isFavor guard above.
                        bean.setIsFavor(1);
                        bean.setFavor(bean.getFavor() + 1);
                        refreshFavorButton();
                        EventBus.getDefault().post(new QiYuFavorSuccessEvent(id));
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        dismissProgressDialog();
                        ToastHelper.ShowToast(message, mContext);
                    }
                }));
            }
        }
    }

    /**
     * The header and the footer are both added before setAdapter, as ListView on older Android
     * versions only accepts them in that order.
     */
    private void initView() {
        showTitle("");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only long presses do anything here, by routing to the delete flow.
        mAdapter = new QiYuCommentAdapter(mContext, new QiYuCommentAdapter.Listener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {
                attemptDeleteComment(position);
            }
        });
        headerView = getLayoutInflater().inflate(R.layout.header_qiyu_detail, null);
        findHeaderViewViews();
        mListView.addHeaderView(headerView);
        // Focus goes to the send button so the comment box does not start focused.
        mSend.requestFocus();

        initLoadMoreBeforeSetAdapter();
        mListView.setAdapter(mAdapter);
        // The loading view stays until refresh finishes or the detail request fails.
        showLoading();
    }

    /**
     * Deletion is offered only to a logged-in user who wrote the post or the comment. For anyone
     * else a long press does nothing. After confirmation the same index is removed and the count
     * lowered by one, and the event carries the post id.
     */
    private void attemptDeleteComment(final int position) {
        UserBean userBean = AccountHelper.getUser();
        if (userBean != null) {
            String uid = userBean.getId();
            // position is used directly as an index into the adapter's comment list.
            String commentUid = mAdapter.entities.get(position).uid;
            if (uid.equals(bean.getUid()) || uid.equals(commentUid)) {
                new MaterialDialog.Builder(mContext)
                        .title("确定删除这条评论")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                showProgressDialog();
                                // The comment id is read again by the captured position at the
                                // moment the dialog is confirmed.
                                addApiCall(QiYuRequest.deleteQiYuComment(mContext, mAdapter.entities.get(position).id, new ApiCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject data, String message) throws Exception {
                                        dismissProgressDialog();
                                        mAdapter.entities.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        bean.setComment_num(bean.getComment_num() - 1);
                                        refreshCommentCount();
                                        EventBus.getDefault().post(new QiYuCommentDeleteSuccessEvent(bean.getId()));
                                    }

                                    @Override
                                    public void onFail(int status, String message, JSONObject data) throws Exception {
                                        dismissProgressDialog();
                                        ToastHelper.ShowToast(message, mContext);
                                    }
                                }));
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Needs bean and its content to be non-null. Author data comes from the nested user object
     * when the post has no top-level avatar, and from the post's own fields otherwise.
     */
    private void refreshHeadViewDisplay() {
        if (TextUtils.isEmpty(bean.getAvatar())) {
            avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getUser().avatar));
            name.setText(bean.getUser().username);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonHelper.ViewUserCenter(mContext, bean.getUser().uid);
                }
            });
            AccountHelper.setAgeAndConstellationView(mContext, age, constellation, String.valueOf(bean.getUser().age), bean.getUser().gender, String.valueOf(bean.getUser().constellation));
        } else {
            avatar.setImageURI(FrescoHelper.getUriAvatar(bean.getAvatar()));
            name.setText(bean.getUsername());
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonHelper.ViewUserCenter(mContext, bean.getUid());
                }
            });
            // gender is parsed from a string here, so a non-numeric or null value throws. The
            // catch lets the rest of the header still be drawn, leaving age and constellation as
            // they were.
            try {
                AccountHelper.setAgeAndConstellationView(mContext, age, constellation, String.valueOf(bean.age), Integer.parseInt(bean.gender), bean.constellation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        time.setText(CommonHelper.getCommonTimeFormat(bean.getCreate_time()));

        // Tags are taken from the first picture only. Each one gets two trailing spaces as a
        // separator and a clickable span in blue1 with no underline, which opens QiYuTagActivity
        // for that tag.
        SpannableStringBuilder s = new SpannableStringBuilder();
        if (bean.getContent().getPic() != null && bean.getContent().getPic().get(0).getTag() != null) {
            for (int i = 0; i < bean.getContent().getPic().get(0).getTag().size(); i++) {
                final String tag = bean.getContent().getPic().get(0).getTag().get(i);
                SpannableString sp = new SpannableString(tag + "  ");
                sp.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(mContext, R.color.blue1));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        QiYuTagActivity.open(mContext, tag);
                    }
                }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.append(sp);
            }
        }
        // No picture list or no tags leaves the builder empty, which hides the view.
        // LinkMovementMethod is what makes the spans receive clicks, and a transparent highlight
        // avoids a colored block on tap.
        if (TextUtils.isEmpty(s)) {
            tag.setVisibility(View.GONE);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(s);
            tag.setHighlightColor(Color.TRANSPARENT);
            tag.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Grid cell width: the screen width minus 200 dp, split in three. For example, a 1080 px
        // screen at density 3 gives (1080 - 600) / 3 = 160 px per cell.
        int photoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(200, mContext)) / 3;
        // A single picture uses the large photo0 view at three cell widths (480 px in the example
        // above). Two or more pictures use the 3x3 grid, and a post without a picture list shows
        // none.
        if (bean.getContent().getPic() != null && bean.getContent().getPic().size() == 1) {
            photoLineOne.setVisibility(View.GONE);
            photoLineTwo.setVisibility(View.GONE);
            photoLineThree.setVisibility(View.GONE);
            photo0.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(FrescoHelper.getUriDiyWidth(bean.getContent().getPic().get(0).getPic_url(), photoWidth * 3)).into(photo0);
            photo0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, QiYuPhotoViewActivity.class);
                    intent.putParcelableArrayListExtra("extras_beans", bean.getContent().getPic());
                    intent.putExtra("extras_position", 0);
                    startActivity(intent);
                }
            });
        } else {
            photo0.setVisibility(View.GONE);
            photoLineOne.setVisibility(View.VISIBLE);
            photoLineTwo.setVisibility(View.VISIBLE);
            photoLineThree.setVisibility(View.VISIBLE);

            // A missing list counts as empty, which hides rows two and three and makes every cell
            // invisible. Up to three pictures use one row, four to six use two, and seven or more
            // use three. For five pictures, row two shows, row three hides, photo1 to photo5 load
            // and photo6 is invisible.
            List<QiLvCreateBean.PicBean> beans = bean.getContent().getPic() != null ? bean.getContent().getPic() : new ArrayList<QiLvCreateBean.PicBean>();
            if (beans.size() <= 6) {
                photoLineThree.setVisibility(View.GONE);
            } else {
                photoLineThree.setVisibility(View.VISIBLE);
            }
            if (beans.size() <= 3) {
                photoLineTwo.setVisibility(View.GONE);
            } else {
                photoLineTwo.setVisibility(View.VISIBLE);
            }

            // The order of this list maps picture index i to the grid cell it fills. Pictures past
            // the ninth get no cell but are still passed to the viewer.
            List<SquareSimpleDraweeView> photos = new ArrayList<>();
            photos.add(photo1);
            photos.add(photo2);
            photos.add(photo3);
            photos.add(photo4);
            photos.add(photo5);
            photos.add(photo6);
            photos.add(photo7);
            photos.add(photo8);
            photos.add(photo9);

            // Empty cells are made INVISIBLE rather than GONE, so they keep their space and the
            // filled cells keep their place in the row. Their listeners are cleared so a cell used
            // on an earlier draw cannot open a stale index.
            for (int i = 0; i < photos.size(); i++) {
                if (i < beans.size()) {
                    photos.get(i).setVisibility(View.VISIBLE);
                    photos.get(i).setImageURI(FrescoHelper.getUriDiyWidth(beans.get(i).getPic_url(), photoWidth));
                    // A final copy of i is needed for the anonymous listener, so each cell opens
                    // the viewer at its own picture.
                    final int index = i;
                    photos.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, QiYuPhotoViewActivity.class);
                            intent.putParcelableArrayListExtra("extras_beans", bean.getContent().getPic());
                            intent.putExtra("extras_position", index);
                            startActivity(intent);
                        }
                    });
                } else {
                    photos.get(i).setVisibility(View.INVISIBLE);
                    photos.get(i).setOnClickListener(null);
                }
            }
        }

        // The body text is the first picture's desc, so a picture list needs at least one entry;
        // without a list the text is empty.
        content.setText(bean.getContent().getPic() != null ? bean.getContent().getPic().get(0).getDesc() : "");
        // refreshFavorButton below sets the same text again along with the icon.
        favorCount.setText(String.valueOf(bean.getFavor()));
        refreshFavorButton();

        // This replaces the listener set in either branch above, so a tap on the avatar opens the
        // profile for bean.getUid().
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonHelper.ViewUserCenter(mContext, bean.getUid());
            }
        });

        // The post's author gets a single delete item, which runs whatever position is tapped.
        // Others get report at position 0 and share at any other position. The dialog is built
        // right after the button listener, but is only shown on a later tap, so it exists by then.
        final UserBean userBean = AccountHelper.getUser();
        if (userBean != null && bean.getUid().equals(userBean.getId())) {
            showRightImageButton(R.drawable.ic_menu_white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonMenuDialog.show();
                }
            });
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, Dialog dialog) {
                    dialog.dismiss();
                    attemptDelete();
                }
            }, new String[]{"删除"});
        } else {
            showRightImageButton(R.drawable.ic_menu_white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonMenuDialog.show();
                }
            });
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, Dialog dialog) {
                    dialog.dismiss();
                    if (position == 0) {
                        ReportReasonActivity.open(mContext, id, "meet");
                    } else {
                        ShareHelper.openQiyuShare(mContext, bean);
                    }
                }
            }, new String[]{"举报", "分享"});
        }
        refreshCommentCount();
    }

    /**
     * Reads bean, so it runs only after the post has been set.
     */
    private void refreshCommentCount() {
        commentCount.setText(String.valueOf(bean.getComment_num()));
    }

    /**
     * Any isFavor above zero counts as favored. The label text is refreshed too, so icon and count
     * change together.
     */
    private void refreshFavorButton() {
        if (bean.getIsFavor() > 0) {
            favorCount.setCompoundDrawables(drawableLiked, null, null, null);
        } else {
            favorCount.setCompoundDrawables(drawableUnLike, null, null, null);
        }
        favorCount.setText(String.valueOf(bean.getFavor()));
    }

    /**
     * On success the deletion event is posted and the screen closes. On failure it stays open with
     * a toast.
     */
    private void attemptDelete() {
        showProgressDialog();
        addApiCall(QiYuRequest.deleteUserQiYu(mContext, id, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                ToastHelper.ShowToast("已删除", mContext);
                EventBus.getDefault().post(new QiyuDeleteSuccessEvent(id));
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                ToastHelper.ShowToast(message, mContext);
                dismissProgressDialog();
            }
        }));
    }

    /**
     * Always fetches from offset 0 and replaces the whole list. For example, 20 results equal
     * pageCount, so the footer is hidden and more may load. With 7 results, closeLoadMore sets
     * isEnd and hides the footer.
     */
    private void refresh() {
        addApiCall(QiYuRequest.qiyuDetailComment(mContext, id, 0, pageCount, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuCommentBean.class);
                if (mAdapter.entities.size() < pageCount) {
                    closeLoadMore();
                } else {
                    hideLoadMore();
                }
                mAdapter.notifyDataSetChanged();
                hideLoading();
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                hideLoading();
                // On failure the loading view is hidden and any comments already shown are
                // cleared.
                if (mAdapter != null &&
                        mAdapter.entities != null &&
                        mAdapter.entities.size() > 0) {
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }
        }));
    }

    /**
     * isLoading is set before the request so further idle scroll events cannot start a second one.
     * The offset is the number of comments held: with 40 loaded, the request starts at 40 and
     * pageIndex becomes 40 / 20 + 1 = 3.
     */
    private void loadMoreData() {
        isLoading = true;
        showLoadMore();
        //todo 重置pageIndex
        pageIndex = mAdapter.getCount() / pageCount + 1;
        addApiCall(QiYuRequest.qiyuDetailComment(mContext, id, mAdapter.getCount(), pageCount, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // New comments are appended. A short page shows the end text and sets isEnd, a
                // full page hides the footer, and a null list leaves the footer as it is.
                ArrayList<QiYuCommentBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuCommentBean.class);
                if (list != null) {
                    mAdapter.entities.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if (list.size() < pageCount) {
                        showLoadMoreEnd();
                    } else {
                        hideLoadMore();
                    }
                }
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                // Status 0 is treated as no more data and ends paging. Any other status only hides
                // the footer without setting isEnd, so the next scroll to the bottom asks again.
                if (status == 0) {
                    showLoadMoreEnd();
                } else {
                    footLoadMoreArea.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        }));
    }

    /**
     * Binds the list and the input row from the activity layout. The send button's clicks go to
     * onClick.
     */
    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
        mInputArea = (LinearLayout) findViewById(R.id.inputArea);
        mInputComment = (EditText) findViewById(R.id.inputComment);
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(this);
    }

    private void findHeaderViewViews() {
        avatar = (SimpleDraweeView) headerView.findViewById(R.id.avatar);
        name = (TextView) headerView.findViewById(R.id.name);
        time = (TextView) headerView.findViewById(R.id.time);
        age = (TextView) headerView.findViewById(R.id.age);
        constellation = (TextView) headerView.findViewById(R.id.constellation);
        photoLineOne = (LinearLayout) headerView.findViewById(R.id.photoLineOne);
        photo1 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo1);
        photo2 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo2);
        photo3 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo3);
        photoLineTwo = (LinearLayout) headerView.findViewById(R.id.photoLineTwo);
        photo4 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo4);
        photo5 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo5);
        photo6 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo6);
        photoLineThree = (LinearLayout) headerView.findViewById(R.id.photoLineThree);
        photo7 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo7);
        photo8 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo8);
        photo9 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo9);
        tag = (TextView) headerView.findViewById(R.id.tag);
        linearLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout);
        photo0 = (ImageView) headerView.findViewById(R.id.photo0);
        content = (TextView) headerView.findViewById(R.id.content);
        favorCount = (TextView) headerView.findViewById(R.id.favorCount);
        commentCount = (TextView) headerView.findViewById(R.id.commentCount);
        // Clicks on the favor count go to the favor branch of onClick.
        favorCount.setOnClickListener(this);
    }

    /**
     * Leaves the footer visible with the end text, while closeLoadMore hides it. Both set isEnd.
     */
    private void showLoadMoreEnd() {
        isEnd = true;
        footLoadText.setText("没有更多了");
        footLoadProgress.setVisibility(View.GONE);
    }

    private void closeLoadMore() {
        isEnd = true;
        footLoadMoreArea.setVisibility(View.GONE);
    }

    private void showLoadMore() {
        footLoadMoreArea.setVisibility(View.VISIBLE);
        footLoadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the footer without touching isEnd, so later scrolls can still load.
     */
    private void hideLoadMore() {
        footLoadMoreArea.setVisibility(View.GONE);
    }

    /**
     * The footer is added before the adapter and tinted with the main color. It stays hidden until
     * a page load starts, and this also registers the scroll listener.
     */
    private void initLoadMoreBeforeSetAdapter() {
        View loadMoreView = getLayoutInflater().inflate(R.layout.foot_load_more, null);
        footLoadText = (TextView) loadMoreView.findViewById(R.id.footLoadText);
        footLoadProgress = (ProgressBar) loadMoreView.findViewById(R.id.footLoadProgress);
        footLoadMoreArea = (RelativeLayout) loadMoreView.findViewById(R.id.footLoadMoreArea);
        mListView.addFooterView(loadMoreView);
        footLoadProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(mContext, R.color.maincolorPrimary), PorterDuff.Mode.SRC_IN);
        footLoadMoreArea.setVisibility(View.GONE);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last ListView row in view. That count includes the
        // header and footer: with 20 comments there are 22 rows, so the last position is 21.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
            if (!isLoading && !isEnd) {
                loadMoreData();
            }
        }
    }

    /**
     * Left empty. Only the idle state in onScrollStateChanged starts a load.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
