/*
 * Lists every stored message whose type is not TYPE_SYSTEM, newest first, read from the local
 * "message-db" database through greenDAO. The view, adapter and database session are built once in
 * onCreateView, and each MessgeLoadSuccessEvent runs the query again so newly loaded rows appear.
 * Adapter callbacks pass a row position: the view methods open a screen for that row's associated
 * id or user id, and delete removes the row from both the database and the list. onDestroy
 * releases the session, database and helper that initView opened.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.MessageAdapter;
import base.cn.figo.aiqilv.bean.MessageBean;
import base.cn.figo.aiqilv.event.MessgeLoadSuccessEvent;
import base.cn.figo.aiqilv.greendao.DaoMaster;
import base.cn.figo.aiqilv.greendao.DaoSession;
import base.cn.figo.aiqilv.greendao.MessageDao;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.ui.activity.QiLvPhotoDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuDetailActivity;

import cn.figo.aiqilv.R;

import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

public class MessageListFragment extends BaseLazyFragment implements MessageAdapter.Listener {
    private ListView mListView;
    private View rootView;
    private MessageAdapter mAdapter;
    private LayoutInflater inflater;
    private ViewGroup container;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {

            this.container = container;
            this.inflater = inflater;

            rootView = super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
            rootView= setContentView(rootView);
            // findViews must come before initView, which attaches the adapter to the list.
            // initView must come before refresh, which uses both the adapter and the session.
            findViews();
            initView();
            refresh();
            // Registered once per fragment, since later onCreateView calls reuse the cached root.
            // It is unregistered in onDestroy.
            EventBus.getDefault().register(this);
            hideHeadArea();
        }
        return rootView;

    }
    public void onEventMainThread(MessgeLoadSuccessEvent event){
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the session's cached entities before the database and helper are closed. The null
        // checks cover a fragment destroyed before its view was built.
        if(daoSession!=null){
            daoSession.clear();
        }
        if(db!=null){
            db.close();
        }
        if(helper!=null){
            helper.close();
        }
    }

    private void initView() {
        hideHeadArea();
        mAdapter = new MessageAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        // Opens its own helper on "message-db". NotificationListFragment opens a separate one on
        // the same file, and each fragment closes only its own.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "message-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        mListView.addFooterView(inflater.inflate(R.layout.foot_main_view,null));
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

    }

    private void refresh() {
        // Replaces the adapter's list as a whole, so positions passed back by the adapter index
        // into this latest result.
        mAdapter.entities = daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.Message_type.notEq(MessageBean.TYPE_SYSTEM)).orderDesc(MessageDao.Properties.Create_time).list();
        mAdapter.notifyDataSetChanged();
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    //浏览骑旅
    @Override
    public void viewQiLv(int position) {
        // Each view method reads the row at the given position in the adapter's list and passes
        // its associated id as a string. viewUser passes the uid instead.
        Logger.i(String.valueOf(mAdapter.entities.get(position).getAssoc_id()));
        CommonHelper.ViewQilv(getActivity(), String.valueOf(mAdapter.entities.get(position).getAssoc_id()));
    }
    //浏览骑遇
    @Override
    public void viewQiYu(int position) {
        QiYuDetailActivity.open(getActivity(),String.valueOf(mAdapter.entities.get(position).getAssoc_id()));
    }
    //浏览骑旅照片
    @Override
    public void viewQiLvPic(int position) {
        QiLvPhotoDetailActivity.open(getActivity(),String.valueOf(mAdapter.entities.get(position).getAssoc_id()));
    }
    //浏览约伴详情
    @Override
    public void viewPartner(int position) {
        CommonHelper.ViewPartnerDetail(getActivity(),String.valueOf(mAdapter.entities.get(position).getAssoc_id()));
    }
    //浏览用户信息
    @Override
    public void viewUser(int position) {
        CommonHelper.ViewUserCenter(getActivity(),String.valueOf(mAdapter.entities.get(position).getUid()));
    }

    @Override
    public void select(int position) {
    }

    @Override
    public void delete(int position) {
        // Deletes the row by primary key, then removes the same index from the in-memory list, so
        // the screen updates without a new query.
        long id= mAdapter.entities.get(position).getId();
        daoSession.getMessageDao().deleteByKey(id);
        mAdapter.entities.remove(position);
        mAdapter.notifyDataSetChanged();
    }
}
