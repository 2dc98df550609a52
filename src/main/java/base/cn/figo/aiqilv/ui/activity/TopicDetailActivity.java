/*
 * Shows one topic with its cover image, title, counters and a paged list of comments, and lets the
 * user like the topic, like or delete comments and open the comment composer. The activity starts
 * with only a topic id, or also with a parcelled topic, and refresh() then fetches the topic and
 * the first page of comments together, replacing both. Scrolling to the footer row calls
 * loadMoreData(), which appends the next page using the loaded count as the offset. The isLoading
 * and isEnd flags, shared by both loaders and the scroll listener, keep requests from overlapping
 * or continuing past the last page. EventBus events keep the comment list and like state in step
 * with other screens.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.TopicCommentAdapter;
import base.cn.figo.aiqilv.bean.TopicBean;
import base.cn.figo.aiqilv.bean.TopicCommentBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.PublishTopicCommentSuccessEvent;
import base.cn.figo.aiqilv.event.TopicFavorSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.TopicRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicDetailActivity extends BaseHeadActivity implements View.OnClickListener, AbsListView.OnScrollListener
{
    public static final String EXTRAS_DATA = "extras_data";
    public static final String EXTRAS_ID = "extras_id";
    private AppBarLayout mHeadArae;
    private ImageButton mMyBackButton;
    private ListView mListView;
    private Button mAdd;
    private ImageButton mLike;

    /**
     * Null until the parcelled extra is read or the first refresh succeeds, so every handler that
     * reads it must tolerate that window or run only after loading.
     */
    private TopicBean bean;
    private String topId;
    private CountDownTimer mCountDownTimer;
    private TopicCommentAdapter mAdapter;
    private View headerView;
    /**
     * Recomputed from the loaded count before each load-more, e.g. 40 loaded comments give 40 / 20
     * + 1 = 3.
     */
    private int pageIndex = 1;
    private int pageCount = 20;
    /**
     * Set once a page comes back shorter than pageCount or the server reports no more, and it
     * stops the scroll listener from asking again.
     */
    private boolean isEnd;
    /**
     * True while either refresh() or loadMoreData() is in flight; each callback clears it on
     * success and on failure.
     */
    private boolean isLoading;
    private RelativeLayout footLoadMoreArea;
    private ProgressBar footLoadProgress;
    private TextView footLoadText;
    private SimpleDraweeView mCoverPhoto;
    private TextView mTitle;
    private TextView mCommentCount;
    private TextView mDesc;
    private LinearLayout mTimeArea;
    private TextView mViewsCount;
    private TextView mFavorCount;

    /**
     * Starts the screen with only the id, so the header stays empty until refresh() returns the
     * full topic.
     */
    public static void openDetailActivity(Context context, String topId)
    {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(EXTRAS_ID, topId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // A parcelled topic gives both the bean and its id at once; otherwise only the id is known
        // and bean stays null until loaded.
        if (getIntent().hasExtra(EXTRAS_DATA))
        {
            bean = getIntent().getExtras().getParcelable(EXTRAS_DATA);
            topId = bean.getId();
        }
        else
        {
            topId = getIntent().getExtras().getString(EXTRAS_ID);
        }
        // hides the add button after a few seconds without scrolling
        mCountDownTimer = new CountDownTimer(5000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                mAdd.setVisibility(View.GONE);
            }
        };

        drawableUnLike = ContextCompat.getDrawable(mContext, R.drawable.ic_home_like);
        drawableLiked = ContextCompat.getDrawable(mContext, R.drawable.ic_home_liked);
        // setCompoundDrawables uses the drawable's own bounds, so without these calls the like
        // icon beside the count would draw with zero size.
        drawableUnLike.setBounds(0, 0, drawableUnLike.getIntrinsicWidth(), drawableUnLike.getIntrinsicHeight());
        drawableLiked.setBounds(0, 0, drawableLiked.getIntrinsicWidth(), drawableLiked.getIntrinsicHeight());

        // The views must exist before EventBus registration, because an event handler writes
        // straight to mCommentCount and the list.
        setContentView(R.layout.activity_topic_detail);
        findViews();
        initView();
        EventBus.getDefault().register(this);
        mCountDownTimer.start();
    }

    /**
     * Runs on the main thread after a comment on some topic is published; the id check ignores
     * events for other topics.
     */
    public void onEventMainThread(PublishTopicCommentSuccessEvent event)
    {
        // Ignored while the topic has not loaded; its comments come with it.
        if (bean != null && event.id.equals(bean.getId()))
        {
            bean.setComment_num(bean.getComment_num() + 1);
            mCommentCount.setText(String.valueOf(bean.getComment_num()));
            // When the event carries the new comment, it is completed with the current user's age,
            // constellation and gender and put first in the list, so no network round trip is
            // needed; the user's age and gender strings must parse as integers or parseInt throws.
            if (event.bean != null)
            {
                UserBean userBean = AccountHelper.getUser();
                event.bean.setAge(Integer.parseInt(userBean.getAge()));
                event.bean.setConstellation(userBean.getConstellation());
                event.bean.setGender(Integer.parseInt(userBean.getGender()));
                mAdapter.entities.add(0, event.bean);
                mAdapter.notifyDataSetChanged();

                if (mAdapter.getCount() > 0)
                {
                    // Position 0 of the ListView is the header row, so this scrolls back to the
                    // top of the screen where the new comment now sits.
                    mListView.setSelection(0);
                }
            }
            else
            {
                // Without the comment itself, the whole topic and first page are fetched again
                // instead.
                refresh();
            }
        }
    }

    Drawable drawableLiked;
    Drawable drawableUnLike;

    /**
     * Reads bean, so it must only run after the topic is loaded; once liked, both the count and
     * the button stop taking clicks so the like cannot be sent twice.
     */
    private void refreshLikeButton()
    {
        if (bean.isFavor > 0)
        {
            mFavorCount.setCompoundDrawables(drawableLiked, null, null, null);
            mLike.setImageResource(R.drawable.ic_liked);
            mFavorCount.setClickable(false);
            mLike.setClickable(false);
        }
        else
        {
            mFavorCount.setCompoundDrawables(drawableUnLike, null, null, null);
        }
        mFavorCount.setText(String.valueOf(bean.getFavor()));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
    }

    private void initView()
    {
        // Built in a fixed order: header view, then footer view, then the adapter, then the first
        // load, because the header and footer views are added before setAdapter.
        hideHeadArea();


        headerView = getLayoutInflater().inflate(R.layout.header_topic_detail, null);
        findHeaderViews();
        mListView.addHeaderView(headerView);

        // A placeholder cover height before the image arrives, e.g. a 1080-pixel-wide screen gives
        // (int)(1080 * 0.45) = 486; controllerListener later replaces it with the real aspect
        // ratio.
        int vpHight = (int) (MyApplication.getInstance().getScreenWidth() * 0.45);
        ViewGroup.LayoutParams layoutParams = mCoverPhoto.getLayoutParams();
        layoutParams.height = vpHight;
        mCoverPhoto.setLayoutParams(layoutParams);


        initLoadMoreBeforeSetAdapter();
        mAdapter = new TopicCommentAdapter(mContext, new TopicCommentAdapter.Listener()
        {
            @Override
            public void onItemClick(int position)
            {

            }

            @Override
            public void onAvatarClick(int position)
            {
                // All positions here are indexes into the adapter's entities, which do not count
                // the list's header row.
                CommonHelper.ViewUserCenter(mContext, mAdapter.entities.get(position).getUid());
            }

            @Override
            public void onPhotoClick(int position, int pos)
            {
                CommonPhotoViewActivity.OpenPhotoView(mContext, (ArrayList) mAdapter.entities.get(position).getPic_list(), pos);
            }

            @Override
            public void onFavorClick(final int position)
            {
                showProgressDialog();
                addApiCall(TopicRequest.favorTopicComment(mContext, mAdapter.entities.get(position).getId(), new ApiCallBack()
                {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception
                    {
                        dismissProgressDialog();
                        mAdapter.entities.get(position).setIsfavor(1);
                        mAdapter.entities.get(position).setFavor(mAdapter.entities.get(position).getFavor() + 1);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception
                    {
                        dismissProgressDialog();
                        ToastHelper.ShowToast(message, mContext);
                    }
                }));
            }

            @Override
            public void onDeleteClick(final int position)
            {
                // Asks for confirmation first; only the positive button sends the delete request.
                new MaterialDialog.Builder(mContext).title("确定删除这条评论").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction)
                    {
                        showProgressDialog();
                        addApiCall(TopicRequest.deleteTopicComment(mContext, mAdapter.entities.get(position).getId(), new ApiCallBack()
                        {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception
                            {
                                dismissProgressDialog();
                                // The comment is removed at the position captured when the delete
                                // was tapped, and the topic's comment count in the header drops by
                                // one to match.
                                mAdapter.entities.remove(position);
                                mAdapter.notifyDataSetChanged();
                                bean.setComment_num(bean.getComment_num() - 1);
                                mCommentCount.setText(String.valueOf(bean.getComment_num()));
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception
                            {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message, mContext);
                            }
                        }));
                    }
                }).show();
            }
        });
        mListView.setAdapter(mAdapter);
        // The first refresh runs under the full-screen loading view, which both callbacks hide.
        showLoading();
        refresh();
    }

    private void refreshHeadViewDisplay()
    {
        mTitle.setText(bean.getTitle());
        mDesc.setText(bean.getDesc());
        mViewsCount.setText(String.valueOf(bean.getView()));
        mCommentCount.setText(String.valueOf(bean.getComment_num()));
        mFavorCount.setText(String.valueOf(bean.getFavor()));
        mViewsCount.setText(String.valueOf(bean.getView()));
        // The cover request appends the screen width in a size suffix on the URL, and the listener
        // resizes the view when the final image is set.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(bean.getCover_url() + "@" + MyApplication.getInstance().getScreenWidth() + "w_1l"))
                .build();
        mCoverPhoto.setController(controller);
        refreshLikeButton();
    }

    /**
     * Ignores a null imageInfo, which leaves the placeholder height in place.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>()
    {
        @Override
        public void onFinalImageSet(
                String id,
                ImageInfo imageInfo,
                Animatable anim)
        {
            super.onFinalImageSet(id, imageInfo, anim);
            if (imageInfo == null)
            {
                return;
            }
            Logger.i(String.format(
                    "Final image received! " +
                            "Size %d x %d" +
                            "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    imageInfo.getQualityInfo().getQuality(),
                    imageInfo.getQualityInfo().isOfGoodEnoughQuality(),
                    imageInfo.getQualityInfo().isOfFullQuality()));
            // scale the cover height to the screen width keeping the image's aspect ratio
            int vphight = (int) (((float) imageInfo.getHeight() / (float) imageInfo.getWidth()) * MyApplication.
                    getInstance().getScreenWidth());
            ViewGroup.LayoutParams layoutParams = mCoverPhoto.getLayoutParams();
            layoutParams.height = vphight;
            Logger.i("height:" + vphight);
            Logger.i("width:" + layoutParams.width);
            mCoverPhoto.setLayoutParams(layoutParams);
        }
    };

    @Override
    public void onClick(View v)
    {
        if (v == mMyBackButton)
        {
            finish();
        }
        else if (v == mAdd)
        {
            // Writing a comment needs a public album; without one a prompt is shown and the
            // composer is not opened.
            if (!AccountHelper.isHasPublicQilv(mContext))
            {
                AccountHelper.showPublicQilv(mContext, "您需要有公开的骑驴相册才能继续操作");
                return;
            }
            Intent intent = new Intent(mContext, TopicCommentPublishActivity.class);
            // Passes the topic id under the same key this activity reads, so the composer knows
            // which topic the comment belongs to.
            intent.putExtra(EXTRAS_ID, topId);
            startActivity(intent);
        }
        else if (v == mLike)
        {
            attemptLike();
        }
        else if (v == mFavorCount)
        {
            attemptLike();
        }
    }

    private void attemptLike()
    {
        // Skips the request before the topic has loaded and after it has been liked.
        if (bean == null || bean.isFavor > 0)
        {
            return;
        }
        showProgressDialog();
        addApiCall(TopicRequest.favorTopic(mContext, bean.getId(), new ApiCallBack()
        {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception
            {
                dismissProgressDialog();
                ToastHelper.ShowToast("已赞", mContext);
                bean.isFavor = 1;
                bean.setFavor(bean.getFavor() + 1);
                refreshLikeButton();
                // After the local update the success is broadcast with the topic id, so any
                // registered subscriber can update its own copy of the topic.
                EventBus.getDefault().post(new TopicFavorSuccessEvent(bean.getId()));
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception
            {
                dismissProgressDialog();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }

    private void refresh()
    {
        Logger.i("topid" + topId);
        // A refresh always fetches the first page from offset 0 and replaces the topic and the
        // whole comment list. isLoading keeps a load-more from running at the same time.
        isLoading = true;
        addApiCall(TopicRequest.getTopicDetail(mContext, topId, 0, pageCount, new ApiCallBack()
        {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception
            {
                bean = GsonConverUtil.jsonToBean(data.getString("topic"), TopicBean.class);
                refreshHeadViewDisplay();
                // The adapter's list is replaced wholesale; a first page shorter than pageCount
                // means all comments fit, so the footer is closed and isEnd set.
                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), TopicCommentBean.class);
                if (mAdapter.entities.size() < pageCount)
                {
                    closeLoadMore();
                }
                else
                {
                    hideLoadMore();
                }
                mAdapter.notifyDataSetChanged();
                hideLoading();
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception
            {
                hideLoading();
                // On failure the old comments are cleared so the list no longer shows a stale
                // page.
                if (mAdapter.entities.size() > 0)
                {
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }
        }));
    }


    private void loadMoreData()
    {
        isLoading = true;
        showLoadMore();
        pageIndex = (mAdapter.getCount() / pageCount) + 1;
        // The offset is the number of comments already held, so each request picks up right after
        // the last loaded one.
        addApiCall(TopicRequest.getTopicDetail(mContext, topId, mAdapter.getCount(), pageCount, new ApiCallBack()
        {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception
            {
                ArrayList<TopicCommentBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"), TopicCommentBean.class);
                if (list != null)
                {
                    mAdapter.entities.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // A short page, e.g. 7 items when pageCount is 20, is the last one and leaves
                    // the end text in the footer.
                    if (list.size() < pageCount)
                    {
                        showLoadMoreEnd();
                    }
                    else
                    {
                        hideLoadMore();
                    }
                }
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception
            {
                // A failure with status 0 is treated as no more data and marks the end; any other
                // failure just hides the footer, leaving isEnd false so a later scroll can try
                // again.
                if (status == 0)
                {
                    showLoadMoreEnd();
                }
                else
                {
                    footLoadMoreArea.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        }));
    }

    /**
     * Looks up the views in the activity layout; the header's views come from the inflated header
     * instead, in findHeaderViews.
     */
    private void findViews()
    {
        mListView = (ListView) findViewById(R.id.listView);
        mHeadArae = (AppBarLayout) findViewById(R.id.headArae);
        mMyBackButton = (ImageButton) findViewById(R.id.myBackButton);
        mAdd = (Button) findViewById(R.id.add);
        mLike = (ImageButton) findViewById(R.id.like);
        mMyBackButton.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mLike.setOnClickListener(this);
    }

    /**
     * Must run after headerView is inflated, since every lookup is made inside it rather than in
     * the activity layout.
     */
    private void findHeaderViews()
    {
        mCoverPhoto = (SimpleDraweeView) headerView.findViewById(R.id.coverPhoto);
        mTitle = (TextView) headerView.findViewById(R.id.title);
        mCommentCount = (TextView) headerView.findViewById(R.id.commentCount);
        mDesc = (TextView) headerView.findViewById(R.id.desc);
        mTimeArea = (LinearLayout) headerView.findViewById(R.id.timeArea);
        mViewsCount = (TextView) headerView.findViewById(R.id.viewsCount);
        mFavorCount = (TextView) headerView.findViewById(R.id.likeCount);

        mFavorCount.setOnClickListener(this);
    }


    /**
     * Keeps the footer on screen with its end text and no spinner, and sets isEnd so no more pages
     * are asked for.
     */
    private void showLoadMoreEnd()
    {
        isEnd = true;
        footLoadText.setText("没有更多了");
        footLoadProgress.setVisibility(View.GONE);
    }

    /**
     * Hides the footer completely and sets isEnd, used when the first page already holds every
     * comment.
     */
    private void closeLoadMore()
    {
        isEnd = true;
        footLoadMoreArea.setVisibility(View.GONE);
    }

    private void showLoadMore()
    {
        footLoadMoreArea.setVisibility(View.VISIBLE);
        footLoadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoadMore()
    {
        footLoadMoreArea.setVisibility(View.GONE);
    }

    /**
     * The footer is added before the adapter and stays hidden until a load starts; its spinner is
     * tinted with the primary color.
     */
    private void initLoadMoreBeforeSetAdapter()
    {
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
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // While the list moves the add button is shown and its hide timer stopped; once idle the
        // timer runs again and hides the button five seconds later.
        if (scrollState == SCROLL_STATE_IDLE)
        {
            mCountDownTimer.start();
        }
        else
        {
            if (mCountDownTimer != null)
            {
                mCountDownTimer.cancel();
            }
            mAdd.setVisibility(View.VISIBLE);
        }
        // getCount includes the header and footer rows, so the last visible position reaches
        // getCount() - 1 only when the footer row is on screen, e.g. 20 comments give 22 rows and
        // last index 21.
        if (scrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1 && !isLoading && !isEnd)
        {
            loadMoreData();
        }
    }

    /**
     * Required by the scroll listener interface; the paging check is done only when scrolling
     * stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }
}
