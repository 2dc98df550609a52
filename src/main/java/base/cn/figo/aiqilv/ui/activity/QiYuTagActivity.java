/*
 * Shows a paged, pull-to-refresh list of QiYuBean entries for one tag, which open passes in the
 * Intent, loaded with QiYuRequest.qiyuListByTag. refresh loads the page at offset 0 into the
 * adapter, and loadMoreData appends further pages using the adapter's current count as the offset.
 * Each request sets the footer to TheEnd when fewer than limit items come back. EventBus handlers
 * for create, favor and comment events change the adapter's entities, and the adapter's click
 * callbacks open pictures, user centers or details, or send a favor request.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;

import base.cn.figo.aiqilv.adpter.QiYuAdapter;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.event.QiYuCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiYuFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuCommentSuccessEvent;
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

public class QiYuTagActivity extends BaseHeadActivity implements View.OnClickListener, QiYuAdapter.Listener {
    private QiYuAdapter mAdapter;
    private PageListView mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page size for every request; a page shorter than this, for example 3 of 10, marks the end of
     * the list.
     */
    private int limit = 10;
    /**
     * Read from the "tag" extra in onCreate, then used in the title and in every list request.
     */
    private String tag;

    /**
     * Stores the tag under the "tag" key that onCreate reads back.
     */
    public static void open(Context context, String tag) {
        Intent intent = new Intent(context, QiYuTagActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * 界面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before initView, because the title and the first refresh both use tag.
        tag = getIntent().getExtras().getString("tag");
        setContentView(R.layout.activity_qi_yu);
        findViews();
        initView();
        // Registered after initView, so mAdapter exists when a handler runs; onDestroy unregisters
        // to match.
        EventBus.getDefault().register(this);
    }

    /**
     * A newly created entry reloads this tag's first page and resets paging to offset 0.
     */
    public void onEventMainThread(QiYuCreateSuccessEvent event) {
        refresh();
    }

    /**
     * Marks the first entry with the event's id as favored, raises its count by one and stops; a
     * null list or no match changes nothing.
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
     * Raises the comment count of the matching entry by one and redraws.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 视图初始化
     */
    private void initView() {

        // The title joins the fixed label and the tag passed in the intent.
        showTitle("奇遇：" + tag);
        showBackButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new QiYuAdapter(mContext, this);
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                // Loading stays on the footer until a loadMoreData callback sets Idle or TheEnd.
                mListView.setState(LoadingFooter.State.Loading);
                loadMoreData();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.maincolorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both refresh callbacks stop this spinner.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
        // Hidden by either refresh callback.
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
        // Fetches this tag's first page and replaces entities with it, so paging starts over from
        // whatever the server returns now.
        addApiCall(QiYuRequest.qiyuListByTag(mContext, tag, 0, limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuBean.class);
                Logger.i("mAdapter.entities.size():" + mAdapter.entities.size());
                // For example, 10 items set Idle so that scrolling loads more; 6 items set TheEnd.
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
                // A failed refresh empties the shown list and ends paging, so old entries are not
                // kept on screen.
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
        // Uses the current count as the offset: with 10 entries shown, it asks for items 10 to 19
        // of the tag.
        addApiCall(QiYuRequest.qiyuListByTag(mContext, tag, mAdapter.getCount(), limit, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                ArrayList<QiYuBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuBean.class);
                // A null parse result leaves the list and the footer as they were.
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
                // The server's failure message is shown as a toast.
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
        // Sends the tapped entry's pictures and the index of the chosen picture, so the viewer
        // opens on that picture.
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
        QiYuDetailActivity.open(mContext, mAdapter.entities.get(position));
    }

    @Override
    public void onFavorClick(final int position) {
        // Favor state changes locally only after the server confirms, and the count goes up by
        // one, on the tapped entry wherever the list has moved it meanwhile.
        showProgressDialog();
        final QiYuBean qiYuBean = mAdapter.entities.get(position);
        addApiCall(QiYuRequest.favorQiYu(mContext, qiYuBean.getId(), new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // The progress dialog is dismissed on both outcomes, before any other step.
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
