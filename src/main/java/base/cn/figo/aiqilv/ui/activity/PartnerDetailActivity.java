/*
 * Shows one partner post with its comment thread in a ListView. A header inflated from its own
 * layout holds the author, travel dates, description, up to three photos, and the view and comment
 * counts; a footer row signals paging. The post arrives either as an id, which is fetched over the
 * network, or as a parcelled bean. In both cases the header is filled and the first page of
 * comments is requested once bean is set. Comments then page by offset when the list comes to rest
 * at its last row, gated by the shared isLoading and isEnd flags. Posting or deleting a comment,
 * and deleting the post, update the list and count locally and post an EventBus event carrying the
 * post id.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.PartnerCommentAdapter;
import base.cn.figo.aiqilv.bean.PartnerCommentBean;
import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.PartnerCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerCommentSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerDeleteSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.helper.ShareHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.PartnerRequest;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartnerDetailActivity extends BaseHeadActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Intent keys read in onCreate. When EXTRAS_ID is present the post is fetched by id. Otherwise
     * a PartnerListBean parcelled under EXTRAS_BEAN is used directly and must be there, since its
     * id is read without a null check.
     */
    public static final String EXTRAS_ID = "extras_id";
    public static final String EXTRAS_BEAN = "extras_bean";
    private ListView mListView;
    private LinearLayout mInputArea;
    private EditText mInputComment;
    private Button mSend;
    private PartnerCommentAdapter mAdapter;
    private View headerView;
    //加载更多
    private TextView footLoadText;
    private ProgressBar footLoadProgress;
    private RelativeLayout footLoadMoreArea;
    /**
     * isLoading blocks a new page request while any comment request is in flight. isEnd is set
     * once paging reaches the end, and nothing in this class clears it again.
     */
    private boolean isLoading;
    private boolean isEnd;
    //headerView
    private SimpleDraweeView mAvatar;
    private TextView mDestination;
    private TextView mName;
    private TextView mAge;
    private TextView mConstellation;
    private TextView mTime;
    private TextView mContent;
    private LinearLayout mPhotoLineOne;
    private SquareSimpleDraweeView mPhoto1;
    private SquareSimpleDraweeView mPhoto2;
    private SquareSimpleDraweeView mPhoto3;
    private TextView mLocation;
    public TextView viewCount;
    public TextView commentCount;
    /**
     * Null until the detail loads or the parcel is read. The send button and the menu check for
     * that, but refresh, paging and the header read it without a check.
     */
    private PartnerListBean bean;
    private String id;
    /**
     * Formats the trip's begin and end dates for the header as year, month and day.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private int pageIndex = 1;
    /**
     * Page size for comment requests and the threshold for the last page: a page holding fewer
     * than 20 comments ends paging.
     */
    private int pageCount = 20;
    /**
     * Rebuilt on every header refresh, with options that depend on whether the logged-in user
     * wrote the post.
     */
    private CommonMenuDialog commonMenuDialog;

    /**
     * Opening by id makes onCreate take the fetch path.
     */
    public static void open(Context context, String id) {
        Intent intent = new Intent(context, PartnerDetailActivity.class);
        intent.putExtra(EXTRAS_ID, id);
        context.startActivity(intent);
    }

    //打开两个Activity
    public static void open(Context context, String id, Intent intent) {
        // The passed intent is started beneath the detail, so pressing back on the detail lands on
        // that intent's screen.
        Intent intent2 = new Intent(context, PartnerDetailActivity.class);
        intent2.putExtra(EXTRAS_ID, id);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivities(new Intent[]{intent, intent2});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_partner_detail);
        findViews();
        initView();
        //通过id打开时先加载详情
        if (getIntent() != null && getIntent().hasExtra(EXTRAS_ID)) {
            //获取id
            id = getIntent().getExtras().getString(EXTRAS_ID);
            loadPartnerDetail();
        } else {
            //直接取出传入的bean
            bean = getIntent().getExtras().getParcelable(EXTRAS_BEAN);
            id = bean.id;
            // The parcelled bean already holds the header data, so comments are requested and the
            // header is filled at once, without a detail request.
            refresh();
            refreshHeadViewDisplay();
        }
    }

    private void loadPartnerDetail() {
        // No comments are paged before the detail (and so bean) has loaded.
        isLoading = true;
        addApiCall(PartnerRequest.getPartnerPicDetail(mContext, id, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // bean must be assigned before refresh, which reads bean.id. The loading view
                // stays up until refresh's callbacks hide it.
                bean = GsonConverUtil.jsonToBean(data.toString(), PartnerListBean.class);
                refreshHeadViewDisplay();
                refresh();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                // Without a detail no comments are requested, so isLoading stays true and
                // scrolling never triggers paging.
                hideLoading();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v == mSend) {
            // Nothing is sent until the detail has loaded.
            if (bean == null) {
                return;
            }
            // Whitespace-only input trims to empty and is rejected before any request.
            final String content = mInputComment.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastHelper.ShowToast("不能发布空的评论", mContext);
                return;
            }
            showProgressDialog();
            CommonUtil.hideSoftInput(mContext, mInputComment);
            addApiCall(PartnerRequest.publishPartnerComment(mContext, bean.id, content, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // The server returns the new comment. It is put at the top and the count is
                    // raised only when it parses, but the input is cleared and success is shown
                    // either way.
                    PartnerCommentBean commentBean = GsonConverUtil.jsonToBean(data.toString(), PartnerCommentBean.class);
                    if (commentBean != null) {
                        // entities may still be null if the first comment page has not arrived
                        // yet.
                        if (mAdapter.entities == null) {
                            mAdapter.entities = new ArrayList<>();
                        }
                        bean.comment_num = bean.comment_num + 1;
                        refreshCommentCount();
                        mAdapter.entities.add(0, commentBean);
                        // Position 0 is the header row, so this scrolls back to the top where the
                        // new comment sits under the header.
                        mListView.setSelection(0);
                        mAdapter.notifyDataSetChanged();
                    }
                    mInputComment.setText("");
                    ToastHelper.ShowToast("发布成功", mContext);
                    dismissProgressDialog();
                    // Subscribers on EventBus receive the id of the commented post.
                    EventBus.getDefault().post(new PartnerCommentSuccessEvent(bean.id));
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    ToastHelper.ShowToast(message, mContext);
                    dismissProgressDialog();
                }
            }));
        }
    }

    private void initView() {
        showTitle("");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showRightImageButton(R.drawable.ic_menu_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commonMenuDialog is created only in refreshHeadViewDisplay, so the menu exists
                // once the header has been filled; before that the tap does nothing.
                if (commonMenuDialog == null) {
                    return;
                }
                commonMenuDialog.show();
            }
        });
        // Long-pressing a comment offers deletion; a plain tap does nothing.
        mAdapter = new PartnerCommentAdapter(mContext, new PartnerCommentAdapter.Listener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {
                attemptDeleteComment(position);
            }

        });
        // Header and footer are both added before setAdapter, since older ListView versions reject
        // addHeaderView or addFooterView once an adapter is set.
        headerView = getLayoutInflater().inflate(R.layout.header_partner_detail, null);
        findHeaderViewViews();
        mListView.addHeaderView(headerView);
        mSend.requestFocus();
        initLoadMoreBeforeSetAdapter();
        mListView.setAdapter(mAdapter);
        // The loading view is hidden in both callbacks of refresh, or when the detail fails to load.
        showLoading();
    }

    /**
     * 长按删除评论
     */
    private void attemptDeleteComment(final int position) {
        // Deletion is offered only to a logged-in user who wrote either the post or this comment;
        // anyone else gets no dialog at all.
        UserBean userBean = AccountHelper.getUser();
        if (userBean == null) {//用户未登录
            return;
        }
        String uid = userBean.getId();
        // position is used directly as an index into the adapter's entities list.
        String commentUid = mAdapter.entities.get(position).uid;
        if (!uid.equals(bean.uid) && !uid.equals(commentUid))//不是发布者也不是评论的用户
            return;
        new MaterialDialog.Builder(mContext)
                .title("确定删除这条评论")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        showProgressDialog();
                        // The comment id is looked up again at the moment the user confirms, using
                        // the same position.
                        addApiCall(PartnerRequest.deletePartnerComment(mContext, mAdapter.entities.get(position).id, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();
                                // Only after the server confirms is the row at that position
                                // removed and the post's comment count lowered by one; then
                                // subscribers are told through EventBus.
                                mAdapter.entities.remove(position);
                                mAdapter.notifyDataSetChanged();
                                bean.comment_num = bean.comment_num - 1;
                                refreshCommentCount();
                                EventBus.getDefault().post(new PartnerCommentDeleteSuccessEvent(bean.id));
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

    private void refreshHeadViewDisplay() {
        // Fills every header view from bean and rebuilds the menu; called once bean is set on
        // either opening path.
        mAvatar.setImageURI(FrescoHelper.getUriAvatar(bean.user.avatar));
        mName.setText(bean.user.username);
        // The time helper may throw, and any failure leaves the time blank instead of stopping the
        // rest of the header.
        try {
            mTime.setText(CommonHelper.getCommonTimeFormat(bean.create_time));
        } catch (Exception e) {
            mTime.setText("");
        }
        // The date range and the description share one TextView: the range is followed by a space
        // and a line break, then the description.
        String starTime = mSimpleDateFormat.format(CommonHelper.getDateFromString(bean.begin_time));
        String endTime = mSimpleDateFormat.format(CommonHelper.getDateFromString(bean.end_time));
        String contentTime = starTime + " - " + endTime;
        //时间的Spannable
        SpannableString sp = new SpannableString(contentTime + " \n" + bean.desc);
        // Both spans cover only 0 to contentTime.length(). For a 25-character range, characters 0
        // to 24 are shrunk to 90% and tinted, while the space, line break and description keep the
        // default style.
        sp.setSpan(new RelativeSizeSpan(0.9f)
                , 0, contentTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue2))
                , 0, contentTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContent.setText(sp);
        mDestination.setText("去往" + bean.destination);
        mLocation.setText(bean.location);
        //显示性别和年龄
        if (bean.user.gender.equals(String.valueOf(UserBean.MALE))) {
            // Any gender value other than the string form of UserBean.MALE falls to the else
            // branch and gets the female badge.
            mAge.setBackgroundResource(R.drawable.bg_age_male);
        } else {
            mAge.setBackgroundResource(R.drawable.bg_age_female);
        }
        mAge.setText(String.valueOf(bean.user.age));
        //显示星座
        mConstellation.setText(CommonHelper.getConstellation(mContext, bean.user.constellation));
        //显示照片
        int photoWidth = (int) (MyApplication.getInstance().getScreenWidth() - CommonUtil.convertDpToPixel(48 * 3, mContext)) / 3;
        // Thumbnail width is the screen width minus 144dp, truncated to an int, then split three
        // ways. On a 1080px screen at 3px per dp that is (1080 - 432) / 3 = 216px. All three slots
        // are hidden first, so slots beyond the photo count stay blank. INVISIBLE rather than GONE
        // keeps each slot's space in the row.
        mPhoto1.setVisibility(View.INVISIBLE);
        mPhoto2.setVisibility(View.INVISIBLE);
        mPhoto3.setVisibility(View.INVISIBLE);
        if (bean.pic_list != null && bean.pic_list.size() > 0) {
            mPhotoLineOne.setVisibility(View.VISIBLE);
            List<String> photos = bean.pic_list;
            // Only the first three photos get slots; later ones are skipped here but still reach
            // the viewer, which receives the whole list and the tapped index.
            for (int i = 0; i < photos.size(); i++) {
                if (i == 0) {
                    mPhoto1.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(0), photoWidth));
                    mPhoto1.setVisibility(View.VISIBLE);
                    mPhoto1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 0);
                        }
                    });
                } else if (i == 1) {
                    mPhoto2.setVisibility(View.VISIBLE);
                    mPhoto2.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(1), photoWidth));
                    mPhoto2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 1);
                        }
                    });
                } else if (i == 2) {
                    mPhoto3.setVisibility(View.VISIBLE);
                    mPhoto3.setImageURI(FrescoHelper.getUriDiyWidth(photos.get(2), photoWidth));
                    mPhoto3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) bean.pic_list, 2);
                        }
                    });
                }
            }
        } else {
            // With no photos the whole row is removed.
            mPhotoLineOne.setVisibility(View.GONE);
        }
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.ViewUserCenter(mContext, bean.uid);
            }
        });
        //检测自己是否是发布的伙伴
        UserBean userBean = AccountHelper.getUser();
        // The menu depends on ownership. The author gets delete and share; anyone else, including
        // a user who is not logged in, gets report and share.
        if (userBean != null && bean.uid.equals(userBean.getId())) {
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, Dialog dialog) {
                    dialog.dismiss();
                    if (position == 0) {
                        attemptDelete();
                    } else if (position == 1) {
                        ShareHelper.openPartnerShare(mContext, bean);
                    }
                }
            }, new String[]{"删除", "帮TA结伴 "});
        } else {
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, Dialog dialog) {
                    dialog.dismiss();
                    if (position == 0) {
                        // The report is filed against this post id under the "partner" type; any
                        // position other than 0 shares instead.
                        ReportReasonActivity.open(mContext, id, "partner");
                    } else {
                        ShareHelper.openPartnerShare(mContext, bean);
                    }
                }
            }, new String[]{"举报", "帮TA结伴 "});
        }
        viewCount.setText(String.valueOf(bean.view));
        refreshCommentCount();
    }

    /**
     * 尝试删除伙伴
     */
    private void attemptDelete() {
        // Deletes the whole post by id. On success, subscribers get the id through EventBus and
        // the activity closes; on failure it stays open and shows the server message.
        showProgressDialog();
        addApiCall(PartnerRequest.deletePartner(mContext, id, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                ToastHelper.ShowToast("已删除", mContext);
                EventBus.getDefault().post(new PartnerDeleteSuccessEvent(id));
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

    private void refresh() {
        // Requests the first page from offset 0 and replaces the adapter's whole list with the
        // result.
        isLoading = true;
        addApiCall(PartnerRequest.getPartnerDetail(mContext, bean.id, 0, pageCount, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), PartnerCommentBean.class);
                // A short first page, for example 12 comments against pageCount 20, means there is
                // nothing more, so the footer is hidden and isEnd is set. A full page hides the
                // footer but leaves paging on.
                if (mAdapter.entities.size() < pageCount)
                    closeLoadMore();
                else
                    hideLoadMore();
                mAdapter.notifyDataSetChanged();
                hideLoading();
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                hideLoading();
                // On failure any comments already shown are cleared rather than kept.
                if (mAdapter.entities != null && mAdapter.entities.size() > 0) {
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }
        }));
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Paging is by offset: the adapter's current count is the start position, so after a first
        // page of 20 the next request asks for items from 20 onward.
        isLoading = true;
        showLoadMore();
        pageIndex = (mAdapter.getCount() / pageCount) + 1;
        addApiCall(PartnerRequest.getPartnerDetail(mContext, bean.id, mAdapter.getCount(), pageCount, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                ArrayList<PartnerCommentBean> list = GsonConverUtil
                        .jsonToBeanList(data.getString("list"),
                                PartnerCommentBean.class);
                // A null list changes nothing but isLoading.
                if (list != null) {
                    mAdapter.entities.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // A short page keeps the footer visible with the end text. A full page hides
                    // the footer until the next scroll to the bottom.
                    if (list.size() < pageCount)
                        showLoadMoreEnd();
                    else
                        hideLoadMore();
                }
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                // Status 0 is treated like a last page. Any other failure hides the footer without
                // setting isEnd, so the next idle stop at the bottom tries again.
                if (status == 0) {
                    showLoadMoreEnd();
                } else {
                    footLoadMoreArea.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        }));
    }

    private void refreshCommentCount() {
        commentCount.setText(String.valueOf(bean.comment_num));
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
        mInputArea = (LinearLayout) findViewById(R.id.inputArea);
        mInputComment = (EditText) findViewById(R.id.inputComment);
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(this);
    }

    private void findHeaderViewViews() {
        mAvatar = (SimpleDraweeView) headerView.findViewById(R.id.avatar);
        mDestination = (TextView) headerView.findViewById(R.id.destination);
        mName = (TextView) headerView.findViewById(R.id.name);
        mAge = (TextView) headerView.findViewById(R.id.age);
        mConstellation = (TextView) headerView.findViewById(R.id.constellation);
        mTime = (TextView) headerView.findViewById(R.id.time);
        mContent = (TextView) headerView.findViewById(R.id.content);
        mPhotoLineOne = (LinearLayout) headerView.findViewById(R.id.photoLineOne);
        mPhoto1 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo1);
        mPhoto2 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo2);
        mPhoto3 = (SquareSimpleDraweeView) headerView.findViewById(R.id.photo3);
        mLocation = (TextView) headerView.findViewById(R.id.location);
        viewCount = (TextView) headerView.findViewById(R.id.viewCount);
        commentCount = (TextView) headerView.findViewById(R.id.commentCount);
    }

    //显示到底了文字
    private void showLoadMoreEnd() {
        // Ends paging but keeps the footer visible with the end text and no spinner. closeLoadMore
        // ends paging and hides the footer instead.
        isEnd = true;
        footLoadText.setText("没有更多了");
        footLoadProgress.setVisibility(View.GONE);
    }

    /**
     * Used when the first page is already short, so no end text is shown.
     */
    private void closeLoadMore() {
        isEnd = true;
        footLoadMoreArea.setVisibility(View.GONE);
    }

    //显示正在加载
    private void showLoadMore() {
        footLoadMoreArea.setVisibility(View.VISIBLE);
        footLoadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoadMore() {
        footLoadMoreArea.setVisibility(View.GONE);
    }

    /**
     * The footer view stays in the list permanently; only its inner area is shown or hidden. The
     * spinner is tinted with the app's primary color.
     */
    private void initLoadMoreBeforeSetAdapter() {
        View loadMoreView = getLayoutInflater().inflate(R.layout.foot_load_more, null);
        footLoadText = (TextView) loadMoreView.findViewById(R.id.footLoadText);
        footLoadProgress = (ProgressBar) loadMoreView.findViewById(R.id.footLoadProgress);
        footLoadMoreArea = (RelativeLayout) loadMoreView.findViewById(R.id.footLoadMoreArea);
        mListView.addFooterView(loadMoreView);
        footLoadProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.maincolorPrimary)
                , PorterDuff.Mode.SRC_IN);
        footLoadMoreArea.setVisibility(View.GONE);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this holds when the list stops with the
        // footer row as the last visible one. isLoading and isEnd keep paging to one request at a
        // time and to none after the end.
        if (scrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1
                && !isLoading && !isEnd) {
            loadMoreData();
        }
    }

    /**
     * Paging reacts only to the list coming to rest, not to each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
