/*
 * Hosts a one-to-one chat with the user whose id comes in the userId extra, embedding the chat
 * fragment. A menu lets the user view the peer's page, follow them or blacklist them. Entry
 * requires a logged-in user with a public album, and a relation lookup closes the screen when
 * either side has blacklisted the other. The title is the peer's nickname, read from a local
 * member-info database that stays open for the activity's lifetime. When no row exists, a
 * background service fetches the data and a MemberInfoRefreshEvent triggers a reread. Static
 * fields expose whether a chat is in the foreground and with whom.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.bean.UserRelationBean;
import base.cn.figo.aiqilv.event.FollowSuccessEvent;
import base.cn.figo.aiqilv.event.MemberInfoRefreshEvent;
import base.cn.figo.aiqilv.greendao.DaoMaster;
import base.cn.figo.aiqilv.greendao.DaoSession;
import base.cn.figo.aiqilv.greendao.bean.memberInfo;
import base.cn.figo.aiqilv.greendao.memberInfoDao;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.http.request.BlackListRequest;
import base.cn.figo.aiqilv.service.FollowIntentService;
import base.cn.figo.aiqilv.service.GetMemberInfoIntentService;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.easemob.chat.EMChatManager;

import de.greenrobot.event.EventBus;

import easeui.ui.EaseChatFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * 聊天页面
 */

public class ChatActivity extends BaseHeadActivity {
    /**
     * Id of the peer. It is also used as the notification id and as the member-info lookup key.
     */
    String toChatUsername;

    /**
     * Written only in onResume and onPause. While this screen is resumed, chatId holds the peer id
     * and isOnForce is true; otherwise chatId is an empty string and isOnForce is false.
     */
    public static String chatId;//当前聊天窗口的用户id
    public static boolean isOnForce = false;//是否在当前聊天窗口

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mContext = this;
        UserBean userBean = AccountHelper.getUser();
        if (userBean == null) {
            finish();
            return;
        } else if (!AccountHelper.isHasPublicQilv(mContext)) {
            ToastHelper.ShowToast("需要发布骑驴相册才能聊天", mContext);
            finish();
        }
        // Opens the local member-info database; the session, database and helper are released in
        // onDestroy.
        helper = new DaoMaster.DevOpenHelper(this, "message-db", null);
        db = helper.getReadableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        // 获取传过来的usernmae
        toChatUsername = getIntent().getExtras().getString("userId");
        //取消这个人的通知
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The peer id is parsed as an int to cancel that peer's notification, so it has to be a
        // decimal integer string.
        mNotifyMgr.cancel(Integer.parseInt(toChatUsername));
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the title-bar back button and the system back key are delegated to the chat
                // fragment.
                chatFragment.onBackPressed();
            }
        });
        chatFragment = new EaseChatFragment();
        //隐藏title bar
        chatFragment.hideTitleBar();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        // The whole extras bundle, including userId, was passed to the fragment before it is added
        // to the container.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        //获取用户信息
        GetMemberInfoIntentService.start(ChatActivity.this, toChatUsername);
        refreshTitle();
        EventBus.getDefault().register(this);
        //环信更新用户名
        EMChatManager.getInstance().updateCurrentUserNick(userBean.getUsername());
        commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
            @Override
            public void click(int index, Dialog dialog) {
                // Indexes follow the labels array below: 0 opens the profile, 1 follows, 2
                // blacklists.
                if (index == 0) {
                    CommonHelper.ViewUserCenter(mContext, toChatUsername);
                } else if (index == 1) {
                    if (!AccountHelper.isHasPublicQilv(mContext)) {
                        ToastHelper.ShowToast("您需要有公开的骑驴相册才能关注", mContext);
                        // Returning here skips dialog.dismiss, so the menu stays open after this
                        // toast.
                        return;
                    }
                    FollowIntentService.start(mContext, toChatUsername);
                    // This progress dialog is dismissed in onEventMainThread(FollowSuccessEvent).
                    showProgressDialog();
                } else if (index == 2) {
                    showProgressDialog();
                    addApiCall(BlackListRequest.addBlackList(mContext, toChatUsername,
                            new ApiCallBack() {
                                @Override
                                public void onSuccess(JSONObject data, String message) throws Exception {
                                    dismissProgressDialog();
                                    ToastHelper.ShowToast("已加入黑名单", mContext);
                                }

                                @Override
                                public void onFail(int status, String message, JSONObject data) throws Exception {
                                    dismissProgressDialog();
                                    ToastHelper.ShowToast(message, mContext);
                                }
                            }));
                }
                dialog.dismiss();
            }
        }, new String[]{"Ta的主页", "关注", "加入黑名单"});
        showRightImageButton(R.drawable.ic_menu_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonMenuDialog.show();
            }
        });
        refreshUserRelation(toChatUsername);
    }

    private CommonMenuDialog commonMenuDialog;

    public String getToChatUsername() {
        return toChatUsername;
    }

    private UserRelationBean mUserRelationBean;

    @Override
    protected void onResume() {
        super.onResume();
        ChatActivity.isOnForce = true;
        ChatActivity.chatId = toChatUsername;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatActivity.isOnForce = false;
        ChatActivity.chatId = "";
    }

    /**
     * Asks the server how the current user and the peer relate. Failures are ignored, leaving the
     * chat usable.
     */
    private void refreshUserRelation(String uid) {
        addApiCall(AccountRequest.getUserRelation(ChatActivity.this, uid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mUserRelationBean = GsonConverUtil.jsonToBean(data.toString(), UserRelationBean.class);
                // in_my_black above zero means the peer is on this user's blacklist, so the user
                // is sent to the blacklist screen. in_black above zero means the reverse, and the
                // screen just closes.
                if (mUserRelationBean != null && mUserRelationBean.in_my_black > 0) {
                    ToastHelper.ShowToast("你需要先把TA移出黑名单，才可私聊哦！", ChatActivity.this);
                    Intent intent = new Intent(mContext, BlackListActivity.class);
                    startActivity(intent);
                    finish();
                } else if (mUserRelationBean != null && mUserRelationBean.in_black > 0) {
                    ToastHelper.ShowToast("TA拒绝接收你的信息哦！", ChatActivity.this);
                    finish();
                }
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {

            }
        }));
    }

    /**
     * Points at the live chat screen from onCreate until onDestroy, and is null otherwise.
     */
    public static ChatActivity activityInstance = null;
    private EaseChatFragment chatFragment;

    /**
     * Several rows may exist for one uid; the last one in the result list supplies the nickname.
     */
    private void refreshTitle() {
        //获取详细信息，显示标题
        List<memberInfo> gzBeans = daoSession.getMemberInfoDao().queryBuilder()
                .where(memberInfoDao.Properties.Uid.eq(toChatUsername))
                .build()
                .list();
        if (gzBeans == null || gzBeans.size() <= 0) {
            GetMemberInfoIntentService.start(ChatActivity.this, toChatUsername);
        } else {
            //设置标题
            showTitle(gzBeans.get(gzBeans.size() - 1).getNike());
        }
    }

    /**
     * Delivered on the main thread when member info has been refreshed, so the title can be reread
     * from the database.
     */
    public void onEventMainThread(MemberInfoRefreshEvent event) {
        refreshTitle();
    }

    public void onEventMainThread(FollowSuccessEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("已关注", mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
        // The session is cleared before the database and helper are closed, reversing the order in
        // which they were created.
        if (daoSession != null) {
            daoSession.clear();
        }
        if (db != null) {
            db.close();
        }
        if (helper != null) {
            helper.close();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A new intent for the same peer is passed through. One for a different peer, or one with no
     * userId (equals(null) is false), finishes this screen and starts a fresh one, so only one
     * chat screen exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // 点击notification bar进入聊天页面，保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }
}
