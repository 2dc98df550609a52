/*
 * Lists the stored messages whose type is TYPE_SYSTEM, newest first, from the same "message-db"
 * database, and queries again on each MessgeLoadSuccessEvent. The layout, adapter and database
 * session are built in onCreateView only when the base class's isFirstVisible flag is set. The
 * EventBus subscription is made on every first creation of the root, whatever the flag. delete
 * removes a row by its primary key from both the database and the shown list, and onDestroy
 * releases what initView opened.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.NotificationAdapter;
import base.cn.figo.aiqilv.bean.MessageBean;
import base.cn.figo.aiqilv.event.MessgeLoadSuccessEvent;
import base.cn.figo.aiqilv.greendao.DaoMaster;
import base.cn.figo.aiqilv.greendao.DaoSession;
import base.cn.figo.aiqilv.greendao.MessageDao;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

public class NotificationListFragment extends BaseLazyFragment implements NotificationAdapter.Listener {
    private ListView mListView;
    private View rootView;
    private NotificationAdapter mAdapter;
    private LayoutInflater inflater;
    private ViewGroup container;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached root, first detaching it from its previous parent, since a view can
        // have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            this.inflater = inflater;
            this.container = container;
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            // When the flag is false, the root stays the one returned by the base class, and no
            // list, adapter or session is created.
            if (isFirstVisible) {
                rootView = inflater.inflate(R.layout.fragment_notification_list, container, false);
                rootView= setContentView(rootView);
                findViews();
                initView();
                refresh();
            }

            hideHeadArea();
            EventBus.getDefault().register(this);
        }
        return rootView;
    }
    public void onEventMainThread(MessgeLoadSuccessEvent event){
        refresh();
    }
    @Override
    public void onFirstUserInvisible() {
        super.onFirstUserInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // These null checks matter here: if the layout was never built, initView never ran and
        // these fields are still null.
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
        mAdapter = new NotificationAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);

        // Opens a separate helper on the same "message-db" file that MessageListFragment uses.
        // Each fragment closes only its own.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "message-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        mListView.addFooterView(inflater.inflate(R.layout.foot_main_view, null));

    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    private void refresh() {
        // eq(TYPE_SYSTEM) here and notEq(TYPE_SYSTEM) in MessageListFragment split the table, so each row appears in
        // exactly one list.
        mAdapter.entities = daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.Message_type.eq(MessageBean.TYPE_SYSTEM)).orderDesc(MessageDao.Properties.Create_time).list();
        mAdapter.notifyDataSetChanged();
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void delete(int position) {
        // position indexes the adapter's current list. The row is removed from the database by key
        // and from memory by index, so no new query is needed.
        long id= mAdapter.entities.get(position).getId();
        daoSession.getMessageDao().deleteByKey(id);
        mAdapter.entities.remove(position);
        mAdapter.notifyDataSetChanged();
    }
}
