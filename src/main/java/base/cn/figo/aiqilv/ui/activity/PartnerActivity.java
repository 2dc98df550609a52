/*
 * Shows a pull-to-refresh, paged list of partner posts below a banner cover image, and keeps that
 * list in step with create, delete and comment events from the EventBus. onCreate runs findViews
 * and then initView, which adds the header and the load-more footer, attaches the adapter and
 * starts the first refresh. refresh replaces the adapter's entities with the first page and loads
 * the banner. Scrolling to the last row while idle calls loadMoreData, which appends the next
 * page. The isLoading and isEnd flags are shared by both loaders and the scroll check, so a page
 * request cannot start while a list request is running or after the end is reached.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.PartnerListAdapter;
import base.cn.figo.aiqilv.bean.BannerBean;
import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.event.PartnerCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerCommentSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerCreateSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerDeleteSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.PartnerRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import cn.figo.aiqilv.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartnerActivity extends BaseHeadActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Page size for the first page and for every appended page; any page shorter than this ends
     * paging.
     */
    private int limit = 10;

    private ListView mListView;
    private RelativeLayout footLoadMoreArea;
    private ProgressBar footLoadProgress;
    private TextView footLoadText;
    private SwipeRefreshLayout swipeRefreshLayout;

    private PartnerListAdapter mAdapter;
    /**
     * Latest scroll state passed to onScrollStateChanged, read by isScrollCompleted to load only
     * once the list is at rest.
     */
    private int currentScrollState;
    /**
     * True while a list request is in flight; both refresh and loadMoreData set it and clear it in
     * their callbacks.
     */
    private boolean isLoading;
    /**
     * Set by disableLoaMore and cleared only when refresh receives a full first page.
     */
    private boolean isEnd;
    private View headView;
    private SimpleDraweeView coverPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_partner);
        // Must run before initView, because initView, initHeaderView and initLoadMore all use
        // mListView and swipeRefreshLayout.
        findViews();
        initView();

        // Registered after the adapter exists, so the handlers below see mAdapter already set;
        // main-thread delivery lets them change the adapter's list directly.
        EventBus.getDefault().register(this);
    }

    /**
     * A new post is put at the top without a request; a full refresh is the fallback when there is
     * no list to insert into or the event carries no bean.
     */
    public void onEventMainThread(PartnerCreateSuccessEvent event) {
        if (mAdapter == null || mAdapter.entities == null || event.bean == null) {
            refresh();
        } else {
            mAdapter.entities.add(0, event.bean);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry whose id equals the event id, then stops; no matching id leaves
     * the list unchanged.
     */
    public void onEventMainThread(PartnerDeleteSuccessEvent event) {
        if (mAdapter == null || mAdapter.entities == null) {
            return;
        }
        for (int i = 0; i < mAdapter.entities.size(); i++) {
            PartnerListBean bean = mAdapter.entities.get(i);
            if (bean.id.equals(event.id)) {
                mAdapter.entities.remove(i);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Updates the shown comment count of the first matching post in place instead of refetching
     * it.
     */
    public void onEventMainThread(PartnerCommentSuccessEvent event) {
        if (mAdapter == null || mAdapter.entities == null) {
            return;
        }
        for (int i = 0; i < mAdapter.entities.size(); i++) {
            PartnerListBean bean = mAdapter.entities.get(i);
            if (bean.id.equals(event.id)) {
                mAdapter.entities.get(i).comment_num++;
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Mirror of the comment handler above: lowers the first matching post's count by one.
     */
    public void onEventMainThread(PartnerCommentDeleteSuccessEvent event) {
        if (mAdapter == null || mAdapter.entities == null) {
            return;
        }
        for (int i = 0; i < mAdapter.entities.size(); i++) {
            PartnerListBean bean = mAdapter.entities.get(i);
            if (bean.id.equals(event.id)) {
                mAdapter.entities.get(i).comment_num--;
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no further events reach this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        showTitle("结伴");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showRightImageButton(R.drawable.ic_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create screen opens only when the account check passes; otherwise a prompt
                // is shown instead.
                if (!AccountHelper.isHasPublicQilv(mContext)) {
                    AccountHelper.showPublicQilv(mContext, "您需要有公开的骑驴相册才能继续操作");
                } else {
                    Intent intent = new Intent(mContext, PartnerCreateActivity.class);
                    startActivity(intent);
                }
            }
        });

        initHeaderView();
        initLoadMore();

        mAdapter = new PartnerListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so tapping the first post gives position
                // 1, and 1 minus 1 header is 0. The footer row maps to the adapter count and fails
                // the bounds check, so it opens nothing.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    Intent intent = new Intent(mContext, PartnerDetailActivity.class);
                    intent.putExtra("extras_bean", mAdapter.entities.get(position));
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.maincolorPrimary));
        // The loading view shown here is hidden by either callback of the first list request.
        showLoading();
        refresh();
    }

    private void initHeaderView() {
        headView = getLayoutInflater().inflate(R.layout.header_partner_list, null);
        mListView.addHeaderView(headView);

        coverPhoto = (SimpleDraweeView) headView.findViewById(R.id.coverPhoto);
    }

    @Override
    public void onClick(View v) {
    }

    private void isScrollCompleted() {
        // mListView.getCount counts the header and footer too, so the check needs the footer row
        // visible. With 1 header, 10 posts and the footer, the count is 12 and position 11 must be
        // the last visible one.
        if (currentScrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1 && !isLoading && !isEnd) {
            loadMoreData();
        }
    }

    private void refresh() {
        // Blocks loadMoreData while this request runs; a page load already in flight does not stop
        // refresh.
        isLoading = true;
        // Offset 0 fetches the first page, and the result replaces entities, dropping any pages
        // appended before.
        addApiCall(PartnerRequest.getPartnerList(mContext, 0, limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String tag) throws Exception {

                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), PartnerListBean.class);
                // A first page shorter than limit means there is nothing more to fetch. For
                // example, 7 items with limit 10 marks the list as ended; a full page (say after a
                // pull to refresh) opens paging again.
                if (mAdapter.entities.size() < limit) {
                    disableLoaMore();
                } else {
                    isEnd = false;
                    footLoadText.setText("加载中…");
                    // A full page hides the footer again; loadMoreData shows it when the next page
                    // is requested.
                    footLoadMoreArea.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
                hideLoading();
                isLoading = false;
            }

            @Override
            public void onFail(int errorCode, String msg, JSONObject data) throws Exception {
                hideLoading();
                // On failure the list is emptied rather than left showing old data.
                if (mAdapter.entities.size() > 0) {
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        }));

        // Sent alongside the list request and independent of it; a failure is ignored and the
        // cover stays as it was.
        addApiCall(PartnerRequest.getPartnerBanner(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String tag) throws Exception {
                List<BannerBean> banners = GsonConverUtil.jsonToBeanList(data.getString("list"), BannerBean.class);
                if (banners != null && banners.size() > 0) {
                    // Only the first banner is used. Its URL is the cover_url with "@", the screen
                    // width and a fixed suffix appended, and controllerListener resizes the view
                    // once the image arrives.
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(Uri.parse(banners.get(0).cover_url + "@" + MyApplication.getInstance().getScreenWidth() + "w_1l")).build();
                    coverPhoto.setController(controller);
                }
            }

            @Override
            public void onFail(int errorCode, String msg, JSONObject data) throws Exception {

            }
        }));
    }

    /**
     * Sets the cover's height so that the image keeps its aspect ratio when shown at full screen
     * width.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            if (imageInfo == null) {
                return;
            }
            Logger.i(String.format("Final image received! Size %d x %dQuality level %d, good enough: %s, full quality: %s", imageInfo.getWidth(), imageInfo.getHeight(), imageInfo.getQualityInfo().getQuality(), imageInfo.getQualityInfo().isOfGoodEnoughQuality(), imageInfo.getQualityInfo().isOfFullQuality()));
            // With a 1080-pixel screen and an 800x400 image this gives 1080 * 0.5 = 540. The float
            // casts matter, since integer 400 / 800 would be 0.
            int vphight = (int) (MyApplication.getInstance().getScreenWidth() * ((float) imageInfo.getHeight() / (float) imageInfo.getWidth()));
            ViewGroup.LayoutParams para = coverPhoto.getLayoutParams();
            para.height = vphight;
            Logger.i("height:" + vphight);
            Logger.i("width:" + para.width);
            coverPhoto.setLayoutParams(para);

        }
    };

    private void loadMoreData() {
        isLoading = true;
        footLoadMoreArea.setVisibility(View.VISIBLE);
        footLoadProgress.setVisibility(View.VISIBLE);
        // The offset is the adapter's current count, so with 10 posts shown the next page starts
        // at 10.
        addApiCall(PartnerRequest.getPartnerList(mContext, mAdapter.getCount(), limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String tag) throws Exception {
                ArrayList<PartnerListBean> entities = GsonConverUtil.jsonToBeanList(data.getString("list"), PartnerListBean.class);
                // A null result leaves the list and footer as they are and only clears isLoading.
                if (entities != null) {

                    mAdapter.entities.addAll(entities);
                    mAdapter.notifyDataSetChanged();
                    if (entities.size() < limit) {
                        disableLoaMore();
                    } else {
                        footLoadMoreArea.setVisibility(View.GONE);
                    }
                }
                isLoading = false;
            }

            @Override
            public void onFail(int errorCode, String msg, JSONObject data) throws Exception {
                // status 0: no more data
                if (errorCode == 0) {
                    disableLoaMore();
                } else {
                    // Other failures hide the footer while leaving isEnd false, so the next idle
                    // scroll to the bottom tries again.
                    footLoadMoreArea.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        }));
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Does not change footLoadMoreArea's visibility, so the end message shows only if the footer
     * was already visible, as it is during loadMoreData.
     */
    private void disableLoaMore() {
        isEnd = true;
        footLoadText.setText("没有更多了");
        footLoadProgress.setVisibility(View.GONE);
    }

    private void initLoadMore() {
        View mView = getLayoutInflater().inflate(R.layout.foot_load_more, null);
        footLoadText = (TextView) mView.findViewById(R.id.footLoadText);
        footLoadProgress = (ProgressBar) mView.findViewById(R.id.footLoadProgress);
        footLoadMoreArea = (RelativeLayout) mView.findViewById(R.id.footLoadMoreArea);
        mListView.addFooterView(mView);
        // Tints the footer spinner with the same primary color used for the refresh indicator.
        footLoadProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.maincolorPrimary), PorterDuff.Mode.SRC_IN);
        footLoadMoreArea.setVisibility(View.GONE);
        // This activity receives the scroll callbacks that drive paging.
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is stored before the check, because isScrollCompleted reads it to require
        // SCROLL_STATE_IDLE.
        currentScrollState = scrollState;
        isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
