/*
 * Shows a paged, pull-to-refresh list of QiYuBean entries loaded with QiYuRequest.qiyuList, and
 * keeps it in step with create, favor, comment and delete events from the EventBus. onCreate binds
 * the views, builds the adapter and starts the first refresh, which replaces the adapter's
 * entities with the first page. Reaching the list footer calls loadMoreData, which appends the
 * next page and uses the adapter's current count as the offset. The adapter's entities list is the
 * shared state that the refresh callbacks, the event handlers and the click callbacks all read or
 * change.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;

import base.cn.figo.aiqilv.adpter.QiYuAdapter;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.event.QiYuCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.QiYuCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiYuFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuCommentSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuDeleteSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiYuRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.imengduo.loadmore.LoadingFooter;
import com.imengduo.loadmore.OnLoadNextListener;
import com.imengduo.loadmore.PageListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiYuActivity extends BaseHeadActivity implements View.OnClickListener, QiYuAdapter.Listener {
    private QiYuAdapter mAdapter;
    private PageListView mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page size sent with every list request, and also the end-of-list test: a page with fewer
     * items than this, for example 7 when limit is 10, sets the footer to TheEnd.
     */
    private int limit = 10;

    /**
     * 界面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_qi_yu);
        findViews();
        initView();
        // Registration comes after initView, so mAdapter is already set when any event handler
        // reads it; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
    }

    /**
     * A new entry reloads the first page instead of being inserted locally, which also resets
     * paging to offset 0.
     */
    public void onEventMainThread(QiYuCreateSuccessEvent event) {
        refresh();
    }

    /**
     * Finds the entry with the event's id, marks it favored and raises its count by one, then
     * stops at that first match; a null list or no match changes nothing.
     */
    public void onEventMainThread(QiYuFavorSuccessEvent event) {
        if (mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if (mAdapter.entities.get(i).getId().equals(event.id)) {
                    mAdapter.entities.get(i).setIsFavor(1);
                    mAdapter.entities.get(i).setFavor(mAdapter.entities.get(i).getFavor() + 1);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * The loop returns right after the remove, so it never goes on over indices that the removal
     * has shifted.
     */
    public void onEventMainThread(QiyuDeleteSuccessEvent event) {
        if (mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if (mAdapter.entities.get(i).getId().equals(event.id)) {
                    mAdapter.entities.remove(i);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Raises the comment count of the matching entry by one and redraws; a null list or no match
     * changes nothing.
     */
    public void onEventMainThread(QiyuCommentSuccessEvent event) {
        if (mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if (mAdapter.entities.get(i).getId().equals(event.id)) {
                    mAdapter.entities.get(i).setComment_num(mAdapter.entities.get(i).getComment_num() + 1);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Lowers the comment count of the matching entry by one and redraws.
     */
    public void onEventMainThread(QiYuCommentDeleteSuccessEvent event) {
        if (mAdapter.entities != null) {
            for (int i = 0; i < mAdapter.entities.size(); i++) {
                if (mAdapter.entities.get(i).getId().equals(event.id)) {
                    mAdapter.entities.get(i).setComment_num(mAdapter.entities.get(i).getComment_num() - 1);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 视图初始化
     */
    private void initView() {

        showTitle("奇遇");
        showBackButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showRightImageButton(R.drawable.ic_add, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AccountHelper.isHasPublicQilv(mContext)) {// 如果没有公开的骑旅相册
                            AccountHelper.showPublicQilv(mContext, "您需要有公开的骑驴相册才能继续操作");
                        } else {
                            Intent intent = new Intent(mContext, CreateQiYuActivity.class);
                            startActivity(intent);
                        }
                    }
                }
        );
        mAdapter = new QiYuAdapter(mContext, this);
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                // The footer shows Loading while the request runs; a successful page or a failure
                // in loadMoreData moves it to Idle or TheEnd.
                mListView.setState(LoadingFooter.State.Loading);
                loadMoreData();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.maincolorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started here is stopped in both refresh callbacks.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
        // The full-screen loading view covers the first load; both refresh callbacks hide it.
        showLoading();
        refresh();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 刷新奇遇列表
     */
    private void refresh() {
        // Asks for offset 0 and replaces entities with the parsed list instead of appending to it,
        // so after a refresh the adapter holds only the first page.
        addApiCall(QiYuRequest.qiyuList(mContext, 0, limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuBean.class);
                Logger.i("mAdapter.entities.size():" + mAdapter.entities.size());
                // A full page, 10 of limit 10, sets Idle so that the next scroll triggers
                // loadMoreData; a page of 4 sets TheEnd.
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
                hideLoading();
                // When the refresh fails, the list is emptied and the footer set to TheEnd, so the
                // old entries are not kept on screen.
                if (mAdapter.entities.size() > 0) {
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                }
                mListView.setState(LoadingFooter.State.TheEnd);
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }

    private void loadMoreData() {
        // The offset is the adapter's current count: with 20 entries shown, this asks for 10 items
        // starting at 20.
        addApiCall(QiYuRequest.qiyuList(mContext, mAdapter.getCount(), limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                ArrayList<QiYuBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuBean.class);
                // A null parse result adds nothing and leaves the footer state as it was.
                if (list != null) {
                    mAdapter.entities.addAll(list);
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
                if (status == 0) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
                // The failure message from the server is shown as a toast in both cases.
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }

    /**
     * 将视图绑定到字段
     */
    private void findViews() {
        mListView = (PageListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }


    @Override
    public void onPhotoClick(int position, int photoPosition) {
        Intent intent = new Intent(mContext, QiYuPhotoViewActivity.class);
        // Passes the tapped entry's picture list and the index of the tapped picture, under the
        // keys that QiYuPhotoViewActivity reads in onCreate.
        intent.putParcelableArrayListExtra(QiYuPhotoViewActivity.EXTRAS_BEANS, mAdapter.entities.get(position).getContent().getPic());
        intent.putExtra(QiYuPhotoViewActivity.EXTRAS_POSITION, photoPosition);
        startActivity(intent);
    }

    @Override
    public void onAvatarClick(int position) {
        // Opens the user center for the uid of the entry at the tapped position.
        CommonHelper.ViewUserCenter(mContext, mAdapter.entities.get(position).getUid());
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail screen with the whole bean, not just its id.
        QiYuDetailActivity.open(mContext, mAdapter.entities.get(position));
    }

    @Override
    public void onFavorClick(final int position) {
        // The entry is marked favored and its count raised by one only after the server confirms.
        // The update is applied to the tapped entry, wherever the list has moved it meanwhile.
        showProgressDialog();
        final QiYuBean qiYuBean = mAdapter.entities.get(position);
        addApiCall(QiYuRequest.favorQiYu(mContext, qiYuBean.getId(), new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // The progress dialog shown before the request is dismissed on both outcomes.
                dismissProgressDialog();
                qiYuBean.setIsFavor(1);
                qiYuBean.setFavor(qiYuBean.getFavor() + 1);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                dismissProgressDialog();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }
}
