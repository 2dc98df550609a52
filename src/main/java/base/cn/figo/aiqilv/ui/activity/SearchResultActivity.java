/*
 * Shows paged search results for either a criteria bean or a nickname, chosen from the launching
 * intent. refresh asks for the first page from offset 0. The list footer's load-next hook calls
 * loadMore, which asks for the next page starting at the adapter's current count.
 * FristLoadCallBack replaces the adapter's list and LoadMoreCallBack appends to it, and both use
 * the page size to decide whether more pages may exist.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.view.View;

import base.cn.figo.aiqilv.adpter.SearchPeopleAdapter;
import base.cn.figo.aiqilv.bean.SearchPostBean;
import base.cn.figo.aiqilv.bean.UserBeanSimple;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.SearchRequest;
import base.cn.figo.aiqilv.service.FollowIntentService;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import cn.figo.aiqilv.R;

import com.imengduo.loadmore.LoadingFooter;
import com.imengduo.loadmore.OnLoadNextListener;
import com.imengduo.loadmore.PageListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchResultActivity extends BaseHeadActivity implements SearchPeopleAdapter.Listener {
    /**
     * EXTRAS_DATA carries a JSON SearchPostBean and EXTRAS_NAME carries a nickname.
     */
    public static final String EXTRAS_DATA = "extras_data";
    public static final String EXTRAS_NAME = "extras_name";
    private PageListView listView;
    private SearchPeopleAdapter mAdapter;
    // 每页一共20条数据
    private int limit = 20;

    private SearchPostBean postBean;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_search_result);
        initView();
    }

    private void initView() {
        showTitle("搜索结果");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // EXTRAS_DATA wins if both extras are present. When it is used, postBean is set and name
        // stays null, and refresh and loadMore check postBean to choose the request.
        if (getIntent().hasExtra(EXTRAS_DATA)) {
            postBean = GsonConverUtil.jsonToBean(getIntent().getExtras().getString(EXTRAS_DATA), SearchPostBean.class);
        } else if (getIntent().hasExtra(EXTRAS_NAME)) {
            name = getIntent().getExtras().getString(EXTRAS_NAME);
        }

        listView = (PageListView) findViewById(R.id.listView);
        mAdapter = new SearchPeopleAdapter(mContext, this);
        listView.setAdapter(mAdapter);
        showLoading();
        refresh();
        listView.setLoadNextListener(new OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                listView.setState(LoadingFooter.State.Loading);
                loadMore();
            }
        });
    }


    private void refresh() {
        if (postBean != null) {
            postBean.start = 0;
            postBean.len = limit;
            addApiCall(SearchRequest.search(mContext, postBean, new FristLoadCallBack()));
        } else {
            addApiCall(SearchRequest.searchByName(mContext, name, 0, limit, new FristLoadCallBack()));
        }
    }

    private void loadMore() {
        if (postBean != null) {
            // The offset is the number of rows already shown, so with 20 rows on screen the
            // request asks for rows 20 to 39.
            postBean.start = mAdapter.getCount();
            postBean.len = limit;
            addApiCall(SearchRequest.search(mContext, postBean, new LoadMoreCallBack()));
        } else {
            addApiCall(SearchRequest.searchByName(mContext, name, mAdapter.getCount(), limit, new LoadMoreCallBack()));
        }
    }

    class FristLoadCallBack implements ApiCallBack {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(JSONObject resultObj, String msg) throws Exception {
            dismissProgressDialog();
            List<UserBeanSimple> users = GsonConverUtil.jsonToBeanList(resultObj.getString("list"), UserBeanSimple.class);
            // The first page replaces the adapter's list, and the result is cast to ArrayList to
            // fit the adapter's entities field.
            mAdapter.entities = (ArrayList<UserBeanSimple>) users;
            mAdapter.notifyDataSetChanged();
            // A full page of 20 means more may follow, and anything shorter ends paging. With 45
            // matches the pages hold 20, 20 and 5, and only the third sets TheEnd.
            if (mAdapter.entities.size() == limit) {
                listView.setState(LoadingFooter.State.Idle);
            } else {
                listView.setState(LoadingFooter.State.TheEnd);
            }
            hideLoading();
        }

        @Override
        public void onFail(int errorNo, String errorMsg, JSONObject resultObj) throws Exception {
            dismissProgressDialog();
            hideLoading();
        }
    }

    class LoadMoreCallBack implements ApiCallBack {
        @Override
        public void onSuccess(JSONObject resultObj, String msg) throws Exception {
            dismissProgressDialog();
            List<UserBeanSimple> users = GsonConverUtil.jsonToBeanList(resultObj.getString("list"), UserBeanSimple.class);
            // Footer state is set before the new rows are appended, using the same full-page rule
            // as the first load.
            if (users.size() == limit) {
                listView.setState(LoadingFooter.State.Idle);
            } else {
                listView.setState(LoadingFooter.State.TheEnd);
            }
            mAdapter.entities.addAll(users);
            mAdapter.notifyDataSetChanged();

        }

        @Override
        public void onFail(int errorNo, String errorMsg, JSONObject resultObj) throws Exception {
            dismissProgressDialog();
            // A failed page ends paging, so the footer stops asking for more.
            listView.setState(LoadingFooter.State.TheEnd);
        }
    }


    @Override
    public void watch(int postiion) {
        // Adapter callbacks pass a row position, which is looked up in the current list to get
        // that row's uid.
        FollowIntentService.start(mContext, mAdapter.entities.get(postiion).uid);
    }

    @Override
    public void click(int position) {
        UserCenterActivity.Open(mContext, mAdapter.entities.get(position).uid);
    }
}
