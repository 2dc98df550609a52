/*
 * Discover tab whose tiles open the QiYu, topic list, partner, near-people and search-people
 * activities. onCreateView only runs the base setup and keeps the inflater and container. The tile
 * layout is inflated in onFirstUserVisible, wrapped by setContentView, and its tiles are bound to
 * onClick. The view is cached, so a re-created view reuses it after detaching it from its old
 * parent.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.cn.figo.aiqilv.ui.activity.NearPeopleActivity;
import base.cn.figo.aiqilv.ui.activity.PartnerActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuActivity;
import base.cn.figo.aiqilv.ui.activity.SearchPeopleActivity;
import base.cn.figo.aiqilv.ui.activity.TopicListActivity;

import cn.figo.aiqilv.R;

public class MainDiscoverFragment extends BaseLazyFragment implements View.OnClickListener {
    private LayoutInflater inflater;
    private View rootView;
    private ViewGroup container;
    private TextView mQiyu;
    private TextView mTopic;
    private TextView mFriend;
    private TextView mNear;
    private TextView mNearLabel;
    private TextView mSearch;
    private TextView mSearchLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is detached so it can be attached again. The stored inflater and
        // container remain those from the first call.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            this.container = container;
            this.inflater = inflater;
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    /**
     * Each of the five tiles opens its own activity. The two label views get no listener, so they
     * never reach this method.
     */
    @Override
    public void onClick(View v) {
        if (v == mQiyu) {
            Intent intent = new Intent(getActivity(), QiYuActivity.class);
            startActivity(intent);
        } else if (v == mTopic) {
            Intent intent = new Intent(getActivity(), TopicListActivity.class);
            startActivity(intent);
        } else if (v == mFriend) {
            Intent intent = new Intent(getActivity(), PartnerActivity.class);
            startActivity(intent);
        } else if (v == mNear) {
            Intent intent = new Intent(getActivity(), NearPeopleActivity.class);
            startActivity(intent);
        } else if (v == mSearch) {
            Intent intent = new Intent(getActivity(), SearchPeopleActivity.class);
            startActivity(intent);
        }
    }

    private void initView() {
        showTitle("发现");
    }

    /**
     * This relies on onCreateView having stored inflater and container; otherwise inflate throws
     * NullPointerException. rootView becomes the wrapper returned by setContentView, so findViews
     * searches the whole wrapped layout.
     */
    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        rootView = inflater.inflate(R.layout.fragment_main_discover, container, false);
        rootView = setContentView(rootView);
        findViews();
        initView();
        refresh();
    }

    private void refresh() {

    }

    private void findViews() {
        mQiyu = (TextView) findViewById(R.id.qiyu);
        mTopic = (TextView) findViewById(R.id.topic);
        mFriend = (TextView) findViewById(R.id.friend);
        mNear = (TextView) findViewById(R.id.near);
        mNearLabel = (TextView) findViewById(R.id.nearLabel);
        mSearch = (TextView) findViewById(R.id.search);
        mSearchLabel = (TextView) findViewById(R.id.searchLabel);

        mQiyu.setOnClickListener(this);
        mTopic.setOnClickListener(this);
        mFriend.setOnClickListener(this);
        mNear.setOnClickListener(this);
        mSearch.setOnClickListener(this);
    }

    /**
     * Searches whatever rootView holds at the time: the base view before onFirstUserVisible and
     * the wrapper after it.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
