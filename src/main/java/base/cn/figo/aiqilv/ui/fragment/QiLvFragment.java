/*
 * Shows one paged feed of trips in a pull-to-refresh PageListView, choosing the feed from the type
 * argument (hot, newest or followed); the hot feed also gets an auto-turning banner as the list
 * header. onCreateView builds the views once and registers with EventBus. When the fragment
 * becomes visible, refresh requests the first page through ApiCallBack. Scrolling to the end calls
 * loadMoreData, which requests the next page through LoadMoreApiCallBack. Both callbacks mark the
 * end of the feed when a page holds fewer than limit items. EventBus handlers either patch the
 * item with a matching id in the adapter's entities or reload the feed.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.QiLvListViewAdapter;
import base.cn.figo.aiqilv.bean.BannerBean;
import base.cn.figo.aiqilv.bean.QiLvListBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.QiLvBannerRefreshEvent;
import base.cn.figo.aiqilv.event.QiLvCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoDeleteEvent;
import base.cn.figo.aiqilv.event.QiLvSetCoverSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvViewCountRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.helper.WebHelper;
import base.cn.figo.aiqilv.http.request.QiLvRequest;
import base.cn.figo.aiqilv.ui.activity.CreateQiLvActivity;
import base.cn.figo.aiqilv.ui.activity.PartnerActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuActivity;
import base.cn.figo.aiqilv.ui.activity.TopicListActivity;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.imengduo.loadmore.LoadingFooter;
import com.imengduo.loadmore.OnLoadNextListener;
import com.imengduo.loadmore.PageListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 奇旅页面
 */
public class QiLvFragment extends BaseLazyFragment {
    /**
     * Feed kinds passed to create. refresh and loadMoreData pick their request by these values,
     * and only TYPE_HOT gets the banner header. A value outside these three makes refresh and
     * loadMoreData send no request at all.
     */
    public static final int TYPE_HOT = 1;//type  1热门 2最新 3关注
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_WATCH = 3;
    /**
     * Read from the arguments in onCreateView, before findViews and initView, which both branch on
     * it.
     */
    private int type;

    /**
     * Kept across view recreation, so a later onCreateView detaches and returns the same view
     * instead of inflating again.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View headView;
    private PageListView mListView;
    private QiLvListViewAdapter mAdapter;

    private RelativeLayout mBannerArea;
    private ConvenientBanner convenientBanner;

    /**
     * Page size for every request. It is also the end test: a page shorter than this sets the
     * footer to TheEnd.
     */
    private int limit = 10;

    /**
     * Saved from the first onCreateView, so findViews and the banner holders can inflate later
     * with the same inflater and parent.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private DisplayMetrics displayMetrics;

    /**
     * Stores type under the key "type". onCreateView calls getArguments().getInt on that key, so
     * the fragment must be built through this method.
     */
    public static QiLvFragment create(int type) {
        QiLvFragment mFragment = new QiLvFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView");
        // A reused rootView is removed from its old parent first, because an Android View can have
        // only one parent and adding an attached view to the new container throws.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // This result is overwritten two lines later by the inflated layout. The value
            // returned by setContentView then becomes the root.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            this.container = container;
            this.inflater = inflater;
            hideHeadArea();
            type = getArguments().getInt("type");
            rootView = inflater.inflate(R.layout.fragment_qi_lv, container, false);
            rootView = setContentView(rootView);

            Logger.i("onCreateView isFirstVisible");
            findViews();
            initView();
            Logger.i("onFirstUserVisible type" + getArguments().getInt("type"));
            // Registration happens only on the first build and is undone in onDestroy, so the
            // handlers stay active while the view is reused.
            EventBus.getDefault().register(this);
        }
        return rootView;
    }


    private void initView() {
        Logger.i("initView");
        if (type == TYPE_HOT) {//如果是热门需要加载轮播图等
            displayMetrics = CommonUtil.getDispalyMetrics(getActivity());
            //根据屏幕实际宽度，计算view的高度
            int vphight = (int) (displayMetrics.widthPixels * 0.45);
            // The banner height computed above is 45% of the screen width; for example, a 1080 px
            // wide screen gives (int)(1080 * 0.45) = 486 px.
            ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
            layoutParams.height = vphight;
            convenientBanner.setLayoutParams(layoutParams);
            // Initial pages come from CommonHelper.getQiLvBaner, and a QiLvBannerRefreshEvent sets
            // them again later. Pages turn every 5000 ms.
            setHomeBanner(CommonHelper.getQiLvBaner());
            convenientBanner.startTurning(5000);
        }
        mAdapter = new QiLvListViewAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The footer shows Loading until the first response sets it to Idle or TheEnd.
        mListView.setState(LoadingFooter.State.Loading);
        // Opening a detail needs a logged-in user, otherwise the click does nothing. The user's
        // own items open directly. Other users' items open only if the user's avatar check passed;
        // otherwise a toast asks for a new avatar.
        mAdapter.listener = new QiLvListViewAdapter.Listener() {
            @Override
            public void onItemClick(final int position) {
                UserBean userBean = AccountHelper.getUser();
                if (userBean!=null) {
                    if(mAdapter.entities.get(position).getUid().equals( userBean.getId())){//自己的奇旅
                        Intent intent = new Intent(getActivity(), QiLvDetailActivity.class);
                        intent.putExtra("extras_tid", mAdapter.entities.get(position).getId());
                        startActivity(intent);
                    }else{
                        if(userBean.isAvatarCheckSuccess()){//头像是否审核通过
                            Intent intent = new Intent(getActivity(), QiLvDetailActivity.class);
                            intent.putExtra("extras_tid", mAdapter.entities.get(position).getId());
                            startActivity(intent);
                        }else{
                            ToastHelper.ShowToast("请重新上传合格的头像！",getActivity());
                        }
                    }
                }

            }

            };

        swipeRefreshLayout.setColorSchemeResources(R.color.maincolorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from offset 0. Both outcomes of ApiCallBack turn the spinner off again.
                refresh();
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        mListView.setLoadNextListener(new OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                // Called when the list reaches its end. The footer shows Loading until
                // LoadMoreApiCallBack sets Idle or TheEnd.
                loadMoreData();
                mListView.setState(LoadingFooter.State.Loading);
            }
        });
    }

    /**
     * 轮播图刷新
     *
     * @param event
     */
    public void onEventMainThread(QiLvBannerRefreshEvent event) {
        // convenientBanner is assigned in findViews only for TYPE_HOT, so this check also keeps
        // the other feeds from touching a null banner.
        if (type == TYPE_HOT) {
            setHomeBanner(CommonHelper.getQiLvBaner());
        }
    }
    /**
     * 收到奇旅创建成功的消息
     * @param event
     */
    public void onEventMainThread(QiLvCreateSuccessEvent event) {
        // Only the newest feed reloads on a new trip, and only after initView has created the
        // adapter.
        if (type == TYPE_NEWS&&mAdapter != null) {//当该页面是最新时
          refresh();
        }
    }
    /**
     * 点赞更新
     *
     * @param event
     */
    public void onEventMainThread(QiLvFavorSuccessEvent event) {
        // Adds one to the favor count of the first item whose id equals event.tid. Items with a
        // null id are skipped, and the loop returns after the first match, so later duplicates are
        // left unchanged.
        if (mAdapter != null && mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if ((mAdapter.entities.get(i) != null && mAdapter.entities.get(i).getId()!=null)&&mAdapter.entities.get(i).getId().equals(event.tid)) {
                    mAdapter.entities.get(i).setFavor(mAdapter.entities.get(i).getFavor()+1);//点赞数加一
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
    /**
     * 奇旅图片删除更新
     * @param event
     */
    public void onEventMainThread(QiLvPhotoDeleteEvent event) {
        // Reloads the whole feed from the first page if any listed item has the event's id;
        // otherwise nothing changes.
        if (mAdapter != null && mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if ( (mAdapter.entities.get(i) != null && mAdapter.entities.get(i).getId()!=null )&& mAdapter.entities.get(i).getId().equals(event.tid)) {
                    refresh();//刷新数据
                    return;
                }
            }
        }
    }
    /***
     * 奇旅观看次数更新
     * @param event
     */
    public void onEventMainThread(QiLvViewCountRefreshEvent event) {
        // Unlike the favor handler, this sets the count to event.viewCount instead of adding to
        // it.
        if (mAdapter != null && mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if ((mAdapter.entities.get(i) != null && mAdapter.entities.get(i).getId()!=null)&&mAdapter.entities.get(i).getId().equals(event.tid)) {
                    mAdapter.entities.get(i).setView(event.viewCount);//更新浏览次数
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
    /***
     * 更新QiLvSetCoverSuccessEvent
     * @param event
     */
    public void onEventMainThread(QiLvSetCoverSuccessEvent event) {
        Logger.i("recive QiLvSetCoverSuccessEvent"+GsonConverUtil.objectToJson(event));

        Logger.i( " mAdapter"+GsonConverUtil.objectToJson(mAdapter.entities));

        // Replaces the cover url of the first item whose id matches event.tid and redraws the
        // list.
        if (mAdapter != null && mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                Logger.i("mAdapter.entities.get(i).getId()"+mAdapter.entities.get(i).getId());
                if ((mAdapter.entities.get(i) != null && mAdapter.entities.get(i).getId()!=null)&&mAdapter.entities.get(i).getId().equals(event.tid)) {
                    mAdapter.entities.get(i).setCover_url(event.coverUrl);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Sets the normal and pressed indicator drawables and centers them. It then supplies a creator
     * that makes one HomeBannerHolderVew per page for the given beans.
     */
    private void setHomeBanner(List<BannerBean> beans) {
        convenientBanner.setPageIndicator(new int[]{R.drawable.icon_indicator_normal, R.drawable.icon_indicator_press})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPages(new CBViewHolderCreator<HomeBannerHolderVew>() {
                    @Override
                    public HomeBannerHolderVew createHolder() {
                        return new HomeBannerHolderVew();
                    }

                }, beans);
    }

    /**
     * On later visibility the feed reloads only when the list is empty, for example after a failed
     * refresh cleared it. Otherwise the loaded items stay.
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        if (mAdapter.getCount() == 0) {
            refresh();
        }
    }

    /**
     * Loads the first page the first time the base class reports the fragment visible.
     * onCreateView itself starts no request.
     */
    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // showLoading is matched by hideLoading in both outcomes of ApiCallBack. Each request
        // starts at offset 0 with limit items, and its callback replaces the adapter's list.
        showLoading();
        if (type == TYPE_HOT) {//热门
            addApiCall(QiLvRequest.qilvHot(getActivity(), 0, limit, new ApiCallBack()));
        } else if (type == TYPE_NEWS) {//最新
            addApiCall(QiLvRequest.qilvNews(getActivity(), 0, limit, new ApiCallBack()));
        } else if (type == TYPE_WATCH) {//关注
            addApiCall(QiLvRequest.qilvFollow(getActivity(), 0, limit, new ApiCallBack()));
        }
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        if (type == TYPE_HOT) {
            // The offset is the current item count; for example, with 10 items loaded the next
            // request starts at 10 and asks for 10 more, which the callback appends.
            addApiCall(QiLvRequest.qilvHot(getActivity(), mAdapter.getCount(), limit, new LoadMoreApiCallBack()));
        } else if (type == TYPE_NEWS) {
            addApiCall(QiLvRequest.qilvNews(getActivity(), mAdapter.getCount(), limit, new LoadMoreApiCallBack()));
        } else if (type == TYPE_WATCH) {
            addApiCall(QiLvRequest.qilvFollow(getActivity(), mAdapter.getCount(), limit, new LoadMoreApiCallBack()));
        }
    }

    private View findViewById(int id) {
        // Searches inside rootView, so it works only after onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    private void findViews() {
        mListView = (PageListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // findViews runs before initView, so the header and footer are added before setAdapter.
        if (type == TYPE_HOT) {
            headView = inflater.inflate(R.layout.viewstub_home_banner, null);//顶部轮播图
            mBannerArea = (RelativeLayout) headView.findViewById(R.id.bannerArea);
            convenientBanner = (ConvenientBanner) headView.findViewById(R.id.convenientBanner);
            mListView.addHeaderView(headView);
        }
        View footView = inflater.inflate(R.layout.foot_main_view, null);//底部列表页脚
        mListView.addFooterView(footView);
    }

    /**
     * Handles first-page responses by replacing entities with the parsed "list" array. For
     * example, with limit 10, a page of 7 items sets TheEnd, while a page of 10 sets Idle so
     * scrolling can load more.
     */
    class ApiCallBack implements base.cn.figo.aiqilv.http.ApiCallBack {
        @Override
        public void onSuccess(JSONObject data, String message) throws Exception {
            mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), QiLvListBean.class);
            Logger.i("mAdapter.entities.size():"+mAdapter.entities.size());
            if (mAdapter.entities.size() < limit) {
                mListView.setState(LoadingFooter.State.TheEnd);
            } else {
                mListView.setState(LoadingFooter.State.Idle);
            }
            mAdapter.notifyDataSetChanged();
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(int status, String message, JSONObject data) throws Exception {
            // On failure the list is emptied and paging stops. The empty list makes onUserVisible
            // try a refresh again the next time the fragment is shown.
            hideLoading();
            if (mAdapter.entities.size() > 0) {
                mAdapter.entities.clear();
                mAdapter.notifyDataSetChanged();
            }
            mListView.setState(LoadingFooter.State.TheEnd);
            swipeRefreshLayout.setRefreshing(false);
        }

    }
    /**
     * Handles next-page responses by appending the parsed items; a null list leaves the entities
     * and footer unchanged. Unlike ApiCallBack, it does not touch the loading indicator or the
     * swipe spinner.
     */
    class LoadMoreApiCallBack implements base.cn.figo.aiqilv.http.ApiCallBack {
        @Override
        public void onSuccess(JSONObject data, String message) throws Exception {

            ArrayList<QiLvListBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"),QiLvListBean.class);
            if(list!=null){
                mAdapter.entities.addAll(list  );
                mAdapter.notifyDataSetChanged();
                if (list.size() < limit) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    mListView.setState(LoadingFooter.State.Idle);
                }
            }
        }
        @Override
        public void onFail(int status, String message, JSONObject data) throws Exception {
            // Both branches end paging with TheEnd, and the server message is shown as a toast.
            if (status == 0) {
                mListView.setState(LoadingFooter.State.TheEnd);
            } else {
                mListView.setState(LoadingFooter.State.TheEnd);
            }
            ToastHelper.ShowToast(message,getActivity());
        }
    }

    /**
     * One banner page. createView inflates the same layout as ViewPageImageFragment, using the
     * fragment's saved inflater and container, and UpdateUI binds the image and the click target
     * for each position.
     */
    public class HomeBannerHolderVew implements CBPageAdapter.Holder<BannerBean> {
        SimpleDraweeView mPhoto;
        View rootView;

        @Override
        public View createView(Context context) {
            rootView = inflater.inflate(R.layout.fragment_view_page_image, container, false);//使用与图片广告相同的布局
            mPhoto = (SimpleDraweeView) rootView.findViewById(R.id.photo);
            return rootView;
        }
        @Override
        public void UpdateUI(Context context, int position, final BannerBean data) {//因为匿名内部类只能调用final的属性，所以这里用final修饰参数
            // Requests the cover through a Fresco uri sized to the screen width.
            mPhoto.setImageURI(FrescoHelper.getUriDiyWidth(data.cover_url, MyApplication.getInstance().getScreenWidth()));
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Urls starting with "iqilv:" open an activity inside the app; the four known
                    // values open the partner, create, qiyu and topic screens, and any other
                    // "iqilv:" value does nothing. All other urls open through WebHelper with the
                    // banner title.
                    if(data.url.startsWith("iqilv:")){ //用于处理内部跳转
                        if(data.url.equals("iqilv:partner")){//商家合作
                            Intent intent  =new Intent(getActivity(),PartnerActivity.class);
                            startActivity(intent);
                        }else if(data.url.equals("iqilv:create_qilv")){//创建奇旅
                            Intent intent  =new Intent(getActivity(),CreateQiLvActivity.class);
                            startActivity(intent);
                        }else if(data.url.equals("iqilv:qiyu")){//奇遇
                            Intent intent  =new Intent(getActivity(),QiYuActivity.class);
                            startActivity(intent);
                        }else if(data.url.equals("iqilv:topic")){//话题
                            Intent intent  =new Intent(getActivity(),TopicListActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        WebHelper.openWeb(getActivity(), data.url, data.title);
                    }
                }
            });
        }
    }
}
