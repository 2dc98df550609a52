/*
 * Shows a paged list of topics under a header cover image, loading the first page and the header
 * banner when created and appending further pages when the list comes to rest on its last row.
 * refresh asks for offset 0 plus the banner, and loadMoreData asks for the next page using the
 * adapter's count as the offset. Both set isLoading while a list request is in flight, and
 * disableLoaMore sets isEnd once a page comes back shorter than limit, which stops further paging.
 * The footer row serves as both the load-more spinner and the end-of-list message. EventBus events
 * patch comment and favor counts of already loaded topics in place; the subscription lives from
 * onCreate to onDestroy.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.TopicAdapter;
import base.cn.figo.aiqilv.bean.BannerBean;
import base.cn.figo.aiqilv.bean.TopicBean;
import base.cn.figo.aiqilv.event.PublishTopicCommentSuccessEvent;
import base.cn.figo.aiqilv.event.TopicFavorSuccessEvent;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.TopicRequest;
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

public class TopicListActivity extends BaseHeadActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private ListView mListView;
    private TopicAdapter mAdapter;
    private TextView footLoadText;
    private ProgressBar footLoadProgress;
    private RelativeLayout footLoadMoreArea;
    /**
     * Page size for every list request; a page holding fewer items than this is treated as the
     * last one.
     */
    private int limit = 20;
    private SimpleDraweeView coverPhoto;
    /**
     * Shared by the placeholder and banner controllers, so whichever image finishes last decides
     * the header height.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(
                String id,
                ImageInfo imageInfo,
                Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            // Without image info there is no size to scale from, so the cover keeps its current
            // height.
            if (imageInfo == null) {
                return;
            }
            Logger.i(String.format("Final image received! "
                            + "Size %d x %d"
                            + "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    imageInfo.getQualityInfo().getQuality(),
                    imageInfo.getQualityInfo().isOfGoodEnoughQuality(),
                    imageInfo.getQualityInfo().isOfFullQuality()));
            // Height keeps the image's aspect ratio at full screen width: a 1080-wide screen and a
            // 750×500 image give 1080 × (500 / 750) = 720. The float casts matter, because integer
            // division would cut the ratio to 0 or 1.
            int vphight = (int) (MyApplication.getInstance().getScreenWidth() * ((float) imageInfo.getHeight() / (float) imageInfo.getWidth()));
            ViewGroup.LayoutParams layoutParams = coverPhoto.getLayoutParams();
            layoutParams.height = vphight;
            Logger.i("height:" + vphight);
            Logger.i("width:" + layoutParams.width);
            coverPhoto.setLayoutParams(layoutParams);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is later used by the adapter, the requests and the detail intent, so it is set
        // before initView runs.
        mContext = this;
        setContentView(R.layout.activity_topic_list);
        findViews();
        initView();
        // Registered only after the views and adapter exist, because the handlers below read
        // mAdapter; EventBus runs onEventMainThread methods on the UI thread, so touching the
        // adapter there is allowed.
        EventBus.getDefault().register(this);
    }

    /**
     * Adds one to the comment count of the first loaded topic whose id equals the event id and
     * redraws; events for topics not in the list are ignored.
     */
    public void onEventMainThread(PublishTopicCommentSuccessEvent event) {
        if (mAdapter != null && mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if (mAdapter.entities.get(i).getId().equals(event.id)) {
                    mAdapter.entities.get(i).setComment_num(mAdapter.entities.get(i).getComment_num() + 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Marks the matching topic as favored and raises its favor count by one, then redraws the list;
     * only the first match is changed.
     */
    public void onEventMainThread(TopicFavorSuccessEvent event) {
        if (mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if (mAdapter.entities.get(i).getId().equals(event.id)) {
                    mAdapter.entities.get(i).isFavor = 1;
                    mAdapter.entities.get(i).setFavor(mAdapter.entities.get(i).getFavor() + 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        showTitle("话题");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Header and footer are both added before setAdapter, which older ListView versions
        // require for header and footer views.
        initHeaderView();

        initLoadMore();
        mAdapter = new TopicAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.i("i:" + i);
                Logger.i("getHeaderViewsCount:" + mListView.getHeaderViewsCount());
                // ListView positions include the header row, so it is subtracted: with one header,
                // tapping the first topic gives i = 1 and postion 0. The header (negative) and the
                // footer (equal to the count) fall outside the range check and are ignored.
                int postion = i - mListView.getHeaderViewsCount();
                if (postion >= 0 && postion < mAdapter.getCount()) {
                    Intent intent = new Intent(mContext, TopicDetailActivity.class);
                    intent.putExtra("extras_data", mAdapter.entities.get(postion));
                    startActivity(intent);
                }

            }
        });
        // The loading indicator is hidden again by either callback of the list request in refresh.
        showLoading();
        refresh();
    }

    private View headView;

    private void initHeaderView() {
        headView = getLayoutInflater().inflate(R.layout.header_topic_list, null);
        mListView.addHeaderView(headView);
        coverPhoto = (SimpleDraweeView) headView.findViewById(R.id.coverPhoto);
        // The placeholder goes through the same listener, so the header gets a sensible height
        // before any banner arrives.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(FrescoHelper.getUriFromResource(R.drawable.ic_placehold_image))
                .build();
        coverPhoto.setController(controller);

    }

    @Override
    public void onClick(View view) {

    }

    private boolean isLoading;
    private boolean isEnd;

    /**
     * Runs on every scroll-state change and loads more only when scrolling has stopped and the
     * last visible position is the list's final row. That count includes header and footer, so the
     * footer must be in view. isLoading blocks overlapping requests and isEnd blocks requests
     * after the last page.
     */
    private void isScrollCompleted() {
        if (currentScrollState == SCROLL_STATE_IDLE) {
            if ((mListView.getLastVisiblePosition() == mListView.getCount() - 1
                    && (!isLoading)
                    && (!isEnd))) {
                loadMoreData();
            }
        }
    }


    /**
     * Sends two independent requests: the first page of topics and the banner list; neither
     * callback waits for the other.
     */
    private void refresh() {
        isLoading = true;
        addApiCall(TopicRequest.getTopicList(mContext, 0, limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // The first page replaces the adapter's list outright instead of appending to it.
                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), TopicBean.class);
                // For example, 12 items with a limit of 20 means there is nothing more to page in.
                if (mAdapter.entities.size() < limit) {
                    disableLoaMore();
                }
                mAdapter.notifyDataSetChanged();
                hideLoading();
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                hideLoading();
                // A failed first load empties any topics already shown, so the list never keeps
                // stale data after a failed refresh.
                if (mAdapter.entities.size() > 0) {
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }
        }));
        addApiCall(TopicRequest.getTopicBanner(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                List<BannerBean> beans = GsonConverUtil.jsonToBeanList(data.getString("list"), BannerBean.class);
                if (beans != null && beans.size() > 0) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setUri(Uri.parse(beans.get(0).cover_url + "@" + MyApplication.getInstance().getScreenWidth() + "w_1l"))
                            .build();
                    coverPhoto.setController(controller);
                }

            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {

            }
        }));
    }

    /**
     * Offset is the adapter's current count, so after two full pages of 20 the next request starts
     * at 40. The footer and its spinner are shown while the request runs.
     */
    private void loadMoreData() {
        isLoading = true;
        footLoadMoreArea.setVisibility(View.VISIBLE);
        footLoadProgress.setVisibility(View.VISIBLE);
        addApiCall(TopicRequest.getTopicList(mContext, mAdapter.getCount(), limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                ArrayList<TopicBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"), TopicBean.class);

                // A null list leaves the footer as it was and only clears isLoading.
                if (list != null) {
                    mAdapter.entities.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // A short page ends paging; a full page hides the footer until the next scroll
                    // reaches the bottom.
                    if (list.size() < limit) {
                        disableLoaMore();
                    } else {
                        footLoadMoreArea.setVisibility(View.GONE);
                    }
                }
                isLoading = false;
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                // Status 0 is taken as "no more data" and ends paging. Any other failure only
                // hides the footer and leaves isEnd false, so a later scroll to the bottom tries
                // again.
                if (status == 0) {
                    disableLoaMore();
                } else {
                    footLoadMoreArea.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        }));
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Once set, isEnd stays true for the rest of the activity, because refresh never resets it.
     * The footer area's visibility is left as it is; only its text and spinner change.
     */
    private void disableLoaMore() {
        isEnd = true;
        footLoadText.setText("没有更多了");
        footLoadProgress.setVisibility(View.GONE);
    }

    private void initLoadMore() {
        View loadMoreView = getLayoutInflater().inflate(R.layout.foot_load_more, null);
        footLoadText = (TextView) loadMoreView.findViewById(R.id.footLoadText);
        footLoadProgress = (ProgressBar) loadMoreView.findViewById(R.id.footLoadProgress);
        footLoadMoreArea = (RelativeLayout) loadMoreView.findViewById(R.id.footLoadMoreArea);
        mListView.addFooterView(loadMoreView);

        // Tints the indeterminate spinner with the app's primary color.
        footLoadProgress
                .getIndeterminateDrawable()
                .setColorFilter(

                        ContextCompat.getColor(mContext, R.color.maincolorPrimary),
                        PorterDuff.Mode.SRC_IN);
        // Hidden until loadMoreData first shows it.
        footLoadMoreArea.setVisibility(View.GONE);
        mListView.setOnScrollListener(this);
    }

    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, and is updated before each check in
     * isScrollCompleted.
     */
    private int currentScrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before the check because isScrollCompleted reads the field, not the parameter.
        currentScrollState = scrollState;
        isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
