/*
 * Shows a user's profile header above one list that switches among four feeds: QiLv albums, QiYu
 * posts, topic comments and partner posts. It serves either the signed-in account, when no "uid"
 * argument is given, or another user named by that argument. onCreateView keeps one rootView
 * across calls. onFirstUserVisible inflates the layout, looks up views and, through initView,
 * builds the four adapters and the radio switch, fills the header, starts the four loads and
 * registers with EventBus. onDestroy unregisters it. Event handlers patch adapter entities in
 * place when other screens report creates, deletes, favors, comments or follows. Every request
 * uses the shared uid, and mUserRelationBean decides the chat gate and the blacklist menu label.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.cn.figo.aiqilv.adpter.PartnerListAdapter;
import base.cn.figo.aiqilv.adpter.QiLvListViewAdapter;
import base.cn.figo.aiqilv.adpter.QiYuAdapter;
import base.cn.figo.aiqilv.adpter.TopicCommentAdapter;
import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.bean.QiLvListBean;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.bean.TopicCommentBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.bean.UserRelationBean;
import base.cn.figo.aiqilv.event.FollowSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerCommentSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerCreateSuccessEvent;
import base.cn.figo.aiqilv.event.PartnerDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.PublishTopicCommentSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoDeleteEvent;
import base.cn.figo.aiqilv.event.QiLvSetCoverSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvViewCountRefreshEvent;
import base.cn.figo.aiqilv.event.QiYuCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.QiYuCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiYuFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuCommentSuccessEvent;
import base.cn.figo.aiqilv.event.QiyuDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.UnFollowSuccessEvent;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.helper.JpushHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.http.request.BlackListRequest;
import base.cn.figo.aiqilv.http.request.QiYuRequest;
import base.cn.figo.aiqilv.http.request.TopicRequest;
import base.cn.figo.aiqilv.service.FollowIntentService;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.activity.ChatActivity;
import base.cn.figo.aiqilv.ui.activity.CommonPhotoViewActivity;
import base.cn.figo.aiqilv.ui.activity.CreateQiLvActivity;
import base.cn.figo.aiqilv.ui.activity.PartnerDetailActivity;
import base.cn.figo.aiqilv.ui.activity.PeopleFollowListActivity;
import base.cn.figo.aiqilv.ui.activity.PeopleListActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuPhotoViewActivity;
import base.cn.figo.aiqilv.ui.activity.ReportReasonActivity;
import base.cn.figo.aiqilv.ui.activity.SettingActivity;
import base.cn.figo.aiqilv.ui.activity.TopicDetailActivity;
import base.cn.figo.aiqilv.ui.activity.UserInfoActivity;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lazy fragment that is also the click listener for the header and its buttons; onClick tells the
 * sources apart by view identity.
 */
public class MainUserCenterFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Inflated in initView and added as the list header, so it scrolls with the list; tapping it
     * is handled in onClick.
     */
    private View headerView;
    private ListView listView;
    private LayoutInflater inflater;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Each adapter's entities list is replaced wholesale by its load method and edited in place by
     * the event handlers.
     */
    private QiLvListViewAdapter mQiLvAdataper;
    private QiYuAdapter mQiYuAdapter;
    private TopicCommentAdapter mTopicAdapter;
    private PartnerListAdapter mPartner;
    private UserBean userBean;
    /**
     * Stays null until getUserRelation succeeds; in_my_black > 0 and in_black > 0 are the
     * blacklist flags read by the chat gate and the menu.
     */
    private UserRelationBean mUserRelationBean;
    /**
     * Saved from onCreateView so onFirstUserVisible can inflate the layout later, outside
     * onCreateView.
     */
    private ViewGroup container;
    /**
     * Kept across onCreateView calls so the same view tree and adapters are reused instead of
     * rebuilt.
     */
    private View rootView;
    private RadioButton mQilv, mQiyu, mTopic, mPartener;
    private RadioGroup mMainRadio;
    //user
    private SimpleDraweeView mAvatar;
    private TextView mName, mAge, mConstellation, mId, mAddress, mEdit;
    private LinearLayout mAddArea;
    private TextView mAddWatch;
    private TextView mAddChat;
    private TextView mWatchCount;
    private TextView mFansCount;
    /**
     * Rebuilt on each showMenuDialog call so its item titles match the current blacklist flag.
     */
    private CommonMenuDialog commonMenuDialog;

    private int TYPE_QILV = 1;
    private int TYPE_QIYU = 2;
    private int TYPE_TOPIC = 3;
    private int TYPE_PARTNER=4;
    /**
     * Set by the radio listener to the TYPE_ value of the selected feed; it starts at TYPE_QILV,
     * matching the initially checked button.
     */
    private int currentType = TYPE_QILV;
    /**
     * True when the fragment shows the signed-in account. It decides whether onResume refreshes
     * the relation, whether onUserVisible starts the user info service and what a header tap does.
     */
    private boolean isUser=true;
    /**
     * Id of the shown user; every request, event match and follow check uses it.
     */
    String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView");
        if (rootView != null) {
            Logger.i("rootView not null");
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            this.container = container;
            this.inflater = inflater;
            if (getArguments() != null&&getArguments().containsKey("uid")) {
                uid = getArguments().getString("uid");
                // With a uid argument, the content is built at once instead of waiting for the
                // first visible callback. This runs while isUser still holds true, but initView
                // tests the arguments directly and does not rely on it.
                onFirstUserVisible();
                isUser=false;
            } else {
                // With no argument, the header data comes from the cached account user, and
                // showUser in initView draws it.
                userBean = AccountHelper.getUser();
                uid =userBean.getId();
                 isUser=true;

            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isUser){
            refreshUserRelation(uid);
        }

    }

    /**
     * On success, replaces mUserRelationBean with the parsed response. On failure it keeps the
     * previous value, which is null at first; the chat and menu checks treat null as no blacklist.
     */
    private void refreshUserRelation(String uid){
        addApiCall(AccountRequest.getUserRelation(getActivity(), uid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mUserRelationBean=GsonConverUtil.jsonToBean(data.toString(),UserRelationBean.class);
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {

            }
        }));
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        rootView = inflater.inflate(R.layout.fragment_main_user_center, container, false);
        // The view returned by the base class's setContentView becomes rootView, and the private
        // findViewById searches inside it.
        rootView = setContentView(rootView);
        findViews();
        initView();
        refresh();
        EventBus.getDefault().register(this);
    }

    /**
     * Acts only when this page shows the signed-in account. It rereads the account, redraws the
     * header and sends the new user data to JpushHelper for alias and tag setup.
     */
    public void onEventMainThread(UserInfoRefreshEvent event) {
        if (uid.equals(AccountHelper.getUser().getId())) {
            userBean = AccountHelper.getUser();
            showUser(userBean);
            //重新推送
            new JpushHelper().requestSetAliasAndTag(getActivity(),userBean);
        }
    }

    /**
     * Sets the new cover on the first QiLv entity whose id equals event.tid, skipping null entries
     * and ids, then stops.
     */
    public void onEventMainThread(QiLvSetCoverSuccessEvent event) {
        if (mQiLvAdataper != null && mQiLvAdataper.entities != null) {
            for (int i = 0; i < mQiLvAdataper.entities.size(); i++) {
                Logger.i("mAdapter.entities.get(i).getId()" + mQiLvAdataper.entities.get(i).getId());
                if (mQiLvAdataper.entities.get(i) != null && mQiLvAdataper.entities.get(i).getId() != null && mQiLvAdataper.entities.get(i).getId().equals(event.tid)) {
                    mQiLvAdataper.entities.get(i).setCover_url(event.coverUrl);
                    mQiLvAdataper.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Removes the first QiYu entity with a matching id. Returning right after the removal keeps
     * the index loop from running over the shifted list.
     */
    public void onEventMainThread(QiyuDeleteSuccessEvent event) {
        if (mQiYuAdapter.entities != null) {
            for (int i = 0; i < mQiYuAdapter.entities.size(); i++) {
                if (mQiYuAdapter.entities.get(i).getId().equals(event.id)) {
                    mQiYuAdapter.entities.remove(i);
                    mQiYuAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Reloads the whole QiLv list from the server instead of editing it, but only when the
     * affected album is in this page's list; with no match, no request is made.
     */
    public void onEventMainThread(QiLvPhotoDeleteEvent event) {
        if (mQiLvAdataper != null && mQiLvAdataper.entities != null) {
            for (int i = 0; i < mQiLvAdataper.entities.size(); i++) {
                if (mQiLvAdataper.entities.get(i) != null && mQiLvAdataper.entities.get(i).getId() != null && mQiLvAdataper.entities.get(i).getId().equals(event.tid)) {
                    loadQiLv();
                    return;
                }
            }
        }
    }

    /**
     * Copies the reported view count onto the matching album, so the list matches the detail
     * screen without a reload.
     */
    public void onEventMainThread(QiLvViewCountRefreshEvent event) {
        if (mQiLvAdataper != null && mQiLvAdataper.entities != null) {
            for (int i = 0; i < mQiLvAdataper.entities.size(); i++) {
                if (mQiLvAdataper.entities.get(i) != null && mQiLvAdataper.entities.get(i).getId() != null && mQiLvAdataper.entities.get(i).getId().equals(event.tid)) {
                    mQiLvAdataper.entities.get(i).setView(event.viewCount);
                    mQiLvAdataper.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Partner deletions trigger a full reload of the partner list rather than a local removal.
     */
    public void onEventMainThread(PartnerDeleteSuccessEvent event) {
        loadPartner();
    }

    /**
     * A new album reloads the QiLv list and also starts UserInfoIntentService for the account.
     */
    public void onEventMainThread(QiLvCreateSuccessEvent event) {
        loadQiLv();
        UserInfoIntentService.start(getActivity());

    }

    public void onEventMainThread(PublishTopicCommentSuccessEvent event) {
        loadTopic();
    }

    public void onEventMainThread(PartnerCreateSuccessEvent event) {
        loadPartner();
    }

    public void onEventMainThread(QiYuCreateSuccessEvent event) {
        loadQiQu();
    }

    /**
     * Adds one to the matching album's favor count locally, with no refetch; for example, 4
     * becomes 5.
     */
    public void onEventMainThread(QiLvFavorSuccessEvent event) {
        if (mQiLvAdataper != null && mQiLvAdataper.entities != null) {
            for (int i = 0; i < mQiLvAdataper.entities.size(); i++) {
                if (mQiLvAdataper.entities.get(i) != null && mQiLvAdataper.entities.get(i).getId() != null && mQiLvAdataper.entities.get(i).getId().equals(event.tid)) {
                    mQiLvAdataper.entities.get(i).setFavor(mQiLvAdataper.entities.get(i).getFavor() + 1);
                    mQiLvAdataper.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Marks the matching QiYu post as favored (isFavor 1) and raises its count by one, as the
     * in-list favor callback does.
     */
    public void onEventMainThread(QiYuFavorSuccessEvent event) {
        if (mQiYuAdapter.entities != null) {
            for (int i = 0; i < mQiYuAdapter.entities.size(); i++) {
                if (mQiYuAdapter.entities.get(i).getId().equals(event.id)) {
                    mQiYuAdapter.entities.get(i).setIsFavor(1);
                    mQiYuAdapter.entities.get(i).setFavor(mQiYuAdapter.entities.get(i).getFavor() + 1);
                    mQiYuAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Raises the matching post's comment count by one; the delete event below lowers it by one.
     */
    public void onEventMainThread(QiyuCommentSuccessEvent event) {
        if (mQiYuAdapter.entities != null) {
            for (int i = 0; i < mQiYuAdapter.entities.size(); i++) {
                if (mQiYuAdapter.entities.get(i).getId().equals(event.id)) {
                    mQiYuAdapter.entities.get(i).setComment_num(mQiYuAdapter.entities.get(i).getComment_num() + 1);
                    mQiYuAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void onEventMainThread(QiYuCommentDeleteSuccessEvent event) {
        if (mQiYuAdapter.entities != null) {
            for (int i = 0; i < mQiYuAdapter.entities.size(); i++) {
                if (mQiYuAdapter.entities.get(i).getId().equals(event.id)) {
                    mQiYuAdapter.entities.get(i).setComment_num(mQiYuAdapter.entities.get(i).getComment_num() - 1);
                    mQiYuAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Partner beans expose id and comment_num as fields, so the count is changed directly; a
     * matching id is assumed non-null.
     */
    public void onEventMainThread(PartnerCommentSuccessEvent event) {
        if (mPartner != null && mPartner.entities != null) {
            for (int i = 0; i < mPartner.entities.size(); i++) {
                PartnerListBean bean = mPartner.entities.get(i);
                if (bean.id.equals(event.id)) {
                    mPartner.entities.get(i).comment_num++;
                    mPartner.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void onEventMainThread(PartnerCommentDeleteSuccessEvent event) {
        if (mPartner != null && mPartner.entities != null) {
            for (int i = 0; i < mPartner.entities.size(); i++) {
                PartnerListBean bean = mPartner.entities.get(i);
                if (bean.id.equals(event.id)) {
                    mPartner.entities.get(i).comment_num--;
                    mPartner.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Reacts only when the followed user is the one shown. It closes the progress dialog opened by
     * the follow tap and switches the label to the followed text.
     */
    public void onEventMainThread(FollowSuccessEvent event) {
        if (uid.equals(event.uid)) {
            dismissProgressDialog();
            mAddWatch.setText("已关注");
        }
    }

    /**
     * Resets the label to the follow text after an unfollow of the shown user, including the one
     * posted by showDeleteFollowDialog.
     */
    public void onEventMainThread(UnFollowSuccessEvent event) {
        if (uid.equals(event.uid)) {
            mAddWatch.setText("关注");
        }
    }

    /**
     * The label text comes from AccountHelper.isFollowUser. The button stays clickable in both
     * states, so a tap either follows or opens the unfollow dialog.
     */
    private void refreshIsFollowDisplay() {
        if (AccountHelper.isFollowUser(uid)) {
            mAddWatch.setText("已关注");
            mAddWatch.setClickable(true);
        } else {
            mAddWatch.setText("关注");
            mAddWatch.setClickable(true);
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        if (isUser) UserInfoIntentService.start(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v == mEdit) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("user_bean", userBean);
            startActivity(intent);
        } else if (v == mAddWatch) {
            // An already followed user gets a confirmation dialog. Otherwise a progress dialog
            // opens and FollowIntentService starts, and the FollowSuccessEvent handler later
            // closes it. Taps before userBean is loaded are ignored.
            if (AccountHelper.isFollowUser(uid)) {
                showDeleteFollowDialog(uid);
            } else {
                if (userBean != null) {
                    showProgressDialog("正在提交…");
                    FollowIntentService.start(getActivity(), uid);
                }
            }
        } else if (v == mAddChat) {
            if (userBean != null) {
                UserBean own = AccountHelper.getUser();
                if (own != null) {
                    // The chat gate checks in order: the own account's trip_num parsed as an int
                    // (for example "0" blocks and offers to create an album), then the own
                    // blacklist flag, then the other side's flag, and finally it opens
                    // ChatActivity with the shown user's id. A null relation skips both blacklist
                    // checks.
                    if (Integer.parseInt(own.getTrip_num()) <= 0) {
                        new MaterialDialog.Builder(getActivity())
                                .title("需要有骑驴相册才能私聊")
                                .content("现在去发布？")
                                .positiveText("确定")
                                .negativeText("暂不")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        Intent intent = new Intent(getActivity(), CreateQiLvActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else if(mUserRelationBean!=null&&mUserRelationBean.in_my_black>0){
                        //我的黑名单中
                        ToastHelper.ShowToast("你需要先把TA移出黑名单，才可私聊哦！",getActivity());
                    }else if(mUserRelationBean!=null&&mUserRelationBean.in_black>0){
                        //在对方的黑名单中
                        ToastHelper.ShowToast("TA拒绝接收你的信息哦！",getActivity());
                    }else  {
                        startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", userBean.getId()));
                    }

                }
            }
        } else if (v == mFansCount) {
            // These counters are visible only on the own account's page, as set by showUser, so
            // userBean is the account here; they open the follower and followed lists.
            PeopleListActivity.Open(getActivity(), userBean.getFollower(), "我的粉丝");
        } else if (v == mWatchCount) {
            PeopleFollowListActivity.Open(getActivity(), userBean.getSubscribe(), "我的关注");
        } else if (v == headerView) {
            // A header tap opens the profile only for another user; on the own page it does
            // nothing, and the edit button is used instead.
            if (isUser) {
            } else {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("user_bean", userBean);
                startActivity(intent);
            }
        } else if (v == mAvatar) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("user_bean", userBean);
            startActivity(intent);
        }
    }

    private void initView() {
        // Inflated without a parent so ListView can add it as a header. Header and footer are
        // added before any setAdapter call, which older ListView versions require.
        headerView = inflater.inflate(R.layout.header_user_center, null);
        headerView.setOnClickListener(this);
        findHeadViews();
        listView.addHeaderView(headerView);

        listView.addFooterView(inflater.inflate(R.layout.foot_main_view, null));
        // QiYu callbacks resolve the tapped row through mQiYuAdapter.entities by position; a photo
        // tap opens the viewer at the tapped photo's index.
        mQiYuAdapter = new QiYuAdapter(getActivity(), new QiYuAdapter.Listener() {
            @Override
            public void onPhotoClick(int position, int photoPosition) {
                Intent intent = new Intent(getActivity(), QiYuPhotoViewActivity.class);
                intent.putParcelableArrayListExtra("extras_beans", mQiYuAdapter.entities.get(position).getContent().getPic());
                intent.putExtra("extras_position", photoPosition);
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(int position) {
            }

            @Override
            public void onItemClick(int position) {
                QiYuDetailActivity.open(getActivity(), mQiYuAdapter.entities.get(position));
            }

            @Override
            public void onFavorClick(int position) {
                showProgressDialog();
                // On success the entity at the same position is marked favored and its count
                // raised by one. Failure shows the server message.
                addApiCall(QiYuRequest.favorQiYu(getActivity(), mQiYuAdapter.entities.get(position).getId(), new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        dismissProgressDialog();
                        mQiYuAdapter.entities.get(position).setIsFavor(1);
                        mQiYuAdapter.entities.get(position).setFavor(mQiYuAdapter.entities.get(position).getFavor() + 1);
                        mQiYuAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        dismissProgressDialog();
                        ToastHelper.ShowToast(message, getActivity());
                    }
                }));
            }


        });
        mQiLvAdataper = new QiLvListViewAdapter(getActivity());
        // Opening an album requires a signed-in account. Another user's album opens only if the
        // account's avatar check succeeded; the account's own albums always open.
        mQiLvAdataper.listener = new QiLvListViewAdapter.Listener() {
            @Override
            public void onItemClick(int position) {
                UserBean userBean = AccountHelper.getUser();
                if (userBean != null) {
                    // 不是用户本人
                    if (!mQiLvAdataper.entities.get(position).getUid().equals(userBean.getId())) {
                        // 头像审核通过
                        if (userBean.isAvatarCheckSuccess()) {
                            Intent intent = new Intent(getActivity(), QiLvDetailActivity.class);
                            intent.putExtra("extras_tid", mQiLvAdataper.entities.get(position).getId());
                            startActivity(intent);
                        } else {
                            // 头像审核不通过，不能查看
                            ToastHelper.ShowToast("请重新上传合格的头像！", getActivity());
                        }
                    }
                    // 是用户本人
                    else {
                        Intent intent = new Intent(getActivity(), QiLvDetailActivity.class);
                        intent.putExtra("extras_tid", mQiLvAdataper.entities.get(position).getId());
                        startActivity(intent);
                    }
                }
            }
        };
        // The topic comment callbacks mirror the QiYu ones, plus a delete action.
        mTopicAdapter = new TopicCommentAdapter(getContext(), new TopicCommentAdapter.Listener() {
            @Override
            public void onAvatarClick(int position) {

            }

            @Override
            public void onItemClick(int position) {
                TopicDetailActivity.openDetailActivity(getActivity(),
                        mTopicAdapter.entities.get(position).getTpid());
            }

            @Override
            public void onPhotoClick(int position, int photosPosition) {
                // The photo list is passed as a raw ArrayList cast of the entity's pic list, with
                // the tapped index.
                CommonPhotoViewActivity.OpenPhotoView(getActivity(), (ArrayList) mTopicAdapter.entities.get(position).getPic_list(), photosPosition);
            }

            @Override
            public void onFavorClick(int position) {
                showProgressDialog();
                addApiCall(TopicRequest.favorTopicComment(getActivity(), mTopicAdapter.entities.get(position).getId(), new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        dismissProgressDialog();
                        mTopicAdapter.entities.get(position).setIsfavor(1);
                        mTopicAdapter.entities.get(position).setFavor(mTopicAdapter.entities.get(position).getFavor() + 1);
                        mTopicAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        dismissProgressDialog();
                        ToastHelper.ShowToast(message, getActivity());
                    }
                }));
            }

            @Override
            public void onDeleteClick(int position) {
                // Deletion asks for confirmation first. The row at position is removed only after
                // the server confirms, and a failure leaves the list untouched.
                new MaterialDialog.Builder(getActivity())
                        .title("确定删除这条评论")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                showProgressDialog();
                                addApiCall(TopicRequest.deleteTopicComment(getActivity(), mTopicAdapter.entities.get(position).getId(), new ApiCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject data, String message) throws Exception {
                                        dismissProgressDialog();
                                        mTopicAdapter.entities.remove(position);
                                        mTopicAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(int status, String message, JSONObject data) throws Exception {
                                        dismissProgressDialog();
                                        ToastHelper.ShowToast(message, getActivity());
                                    }
                                }));
                            }
                        })
                        .show();
            }
        });
        // Partner rows open the detail screen with the whole bean passed as an extra.
        mPartner = new PartnerListAdapter(getContext());
        mPartner.listener = new PartnerListAdapter.Listener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), PartnerDetailActivity.class);
                intent.putExtra("extras_bean", mPartner.entities.get(position));
                startActivity(intent);
            }
        };

        // The QiLv feed is shown and its button checked before the change listener is attached, so
        // this initial check does not run the listener.
        listView.setAdapter(mQiLvAdataper);
        mQilv.setChecked(true);
        // Hidden again by loadQiLv on success or failure, and by getUserInfo success on another
        // user's page.
        showLoading();
        mMainRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button's id picks the adapter. QiLv gets a 0dp divider and the other
                // three 8dp, converted to pixels.
                if (i == mQilv.getId()) {
                    currentType = TYPE_QILV;
                    listView.setAdapter(mQiLvAdataper);
                    listView.setDividerHeight((int) CommonUtil.convertDpToPixel(0, getActivity()));
                } else if (i == mQiyu.getId()) {
                    currentType = TYPE_QIYU;
                    listView.setAdapter(mQiYuAdapter);
                    listView.setDividerHeight((int) CommonUtil.convertDpToPixel(8, getActivity()));
                } else if (i == mTopic.getId()) {
                    currentType = TYPE_TOPIC;
                    listView.setAdapter(mTopicAdapter);
                    listView.setDividerHeight((int) CommonUtil.convertDpToPixel(8, getActivity()));
                }else if (i == mPartener.getId()) {
                    currentType=TYPE_PARTNER;
                    listView.setAdapter(mPartner);
                    listView.setDividerHeight((int) CommonUtil.convertDpToPixel(8, getActivity()));
                }
            }
        });
        // With a uid argument the page is opened as its own screen, so a back button closes the
        // activity. A uid equal to the account's id is shown like the own page, but without the
        // settings button.
        if (getArguments() != null && getArguments().containsKey("uid")) {
            // 显示返回按钮
            showBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            // The shown uid is the account's own, so the header is drawn from the cached account
            // with no network call.
            if (getArguments().getString("uid").equals(AccountHelper.getUser().getId())) {
                showTitle("我的");
                userBean = AccountHelper.getUser();
                showUser(userBean);
            } else {
                // Another user's page gets the report and blacklist menu, an empty title until
                // data arrives, and a getUserInfo request that fills userBean and the header.
                showRightImageButton(R.drawable.ic_menu_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenuDialog();
                    }
                });
                showTitle("");
                showLoading();
                addApiCall(AccountRequest.getUserInfo(getActivity(), uid, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        // userBean stays null until this succeeds, which is why the follow and
                        // chat taps check it. A failure only shows a toast.
                        userBean = GsonConverUtil.jsonToBean(data.toString(), UserBean.class);
                        showUser(userBean);
                        hideLoading();
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        ToastHelper.ShowToast(message, getActivity());
                    }
                }));
            }
        } else {
            // Own page: the settings button plus a header drawn from the userBean read in
            // onCreateView.
            showTitle("我的");
            showRightImageButton(R.drawable.ic_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            });
            showUser(userBean);
        }
        // All four feeds load at once, so each tab's count label fills in as soon as its own
        // request returns.
        loadQiLv();
        loadQiQu();
        loadTopic();
        loadPartner();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.maincolorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull to refresh restarts the user info service and all four loads. Only
                // loadPartner's callbacks stop the spinner, so it ends when the partner request
                // finishes.
                mSwipeRefreshLayout.setRefreshing(true);
                UserInfoIntentService.start(getActivity());
                loadQiLv();
                loadQiQu();
                loadTopic();
                loadPartner();
            }
        });
    }

    /**
     * Item 0 is always report. Item 1 removes the user from the blacklist if in_my_black > 0 and
     * adds them otherwise; the same flag is tested again at click time to pick the request.
     */
    private void showMenuDialog() {
        String[] titles;
        if(mUserRelationBean!=null&&mUserRelationBean.in_my_black>0){
            titles=new String[]{"举报","移出黑名单"};
        }else {
            titles=new String[]{"举报","加入黑名单"};
        }
        commonMenuDialog = new CommonMenuDialog(getActivity(), new CommonMenuDialog.Listener() {
            @Override
            public void click(int position, Dialog dialog) {
                dialog.dismiss();
                if (position == 0) {
                    //举报
                    ReportReasonActivity.open(getActivity(), uid, "user");
                } else if (position == 1) {
                    showProgressDialog();
                    // Removing is offered only when the relation is known, so mUserRelationBean is
                    // non-null inside this success callback.
                    if(mUserRelationBean!=null&&mUserRelationBean.in_my_black>0){
                        addApiCall(BlackListRequest.deleteBlackList(getActivity(), uid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();
                                // The local flag is updated so the next menu shows the opposite
                                // title and the chat gate follows without refetching.
                                mUserRelationBean.in_my_black=0;
                                ToastHelper.ShowToast("已移出黑名单",getActivity());
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message,getActivity());
                            }
                        }));
                    }else {
                        addApiCall(BlackListRequest.addBlackList(getActivity(), uid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();
                                // If the relation was never loaded, the added state is not
                                // recorded locally until refreshUserRelation runs again on resume.
                                if(mUserRelationBean!=null){
                                    mUserRelationBean.in_my_black=1;
                                }

                                ToastHelper.ShowToast("已加入黑名单",getActivity());
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message,getActivity());
                            }
                        }));
                    }

                }
            }
        }, titles);
        commonMenuDialog.show();
    }

    /**
     * The parameter uid holds the same value as the field. The title uses userBean's name, so the
     * dialog is only reached after userBean is loaded.
     */
    private void showDeleteFollowDialog(final String uid) {
        new MaterialDialog.Builder(getActivity())
                .title(String.format("确定不再关注 %s?", userBean.getUsername()))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog,
                                        DialogAction dialogAction) {
                        showProgressDialog();
                        addApiCall(AccountRequest.removeFollow(getActivity(), uid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                // After a successful unfollow, the account info is refreshed and
                                // UnFollowSuccessEvent is posted. This fragment's own handler
                                // receives it and resets the label.
                                dismissProgressDialog();
                                UserInfoIntentService.start(getActivity());
                                EventBus.getDefault().post(new UnFollowSuccessEvent(uid));
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message, getActivity());
                            }
                        }));
                    }
                })
                .show();

    }

    /**
     * Avatar, name and id are always shown. The rest depends on whether the shown id equals the
     * signed-in account's id. The own page shows edit and counts taken from list sizes, for
     * example 3 followers gives "粉丝 3". Another user's page shows age, constellation, area and the
     * follow and chat buttons.
     */
    private void showUser(UserBean userBean) {
        mAvatar.setImageURI(FrescoHelper.getUriAvatar(userBean.getAvatar()));
        mName.setText(userBean.getUsername());
        mId.setText("ID:" + userBean.getId());

        if (userBean.getId().equals(AccountHelper.getUser().getId())) {
            mAge.setVisibility(View.GONE);
            mConstellation.setVisibility(View.GONE);
            mAddArea.setVisibility(View.GONE);
            mAddress.setVisibility(View.GONE);
            mEdit.setVisibility(View.VISIBLE);
            mFansCount.setVisibility(View.VISIBLE);
            mWatchCount.setVisibility(View.VISIBLE);
            mFansCount.setText("粉丝 " + String.valueOf(userBean.getFollower().size()));
            mWatchCount.setText("关注 " + String.valueOf(userBean.getSubscribe().size()));
        } else {
            mAge.setVisibility(View.VISIBLE);
            mConstellation.setVisibility(View.VISIBLE);
            mAddArea.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.GONE);
            mFansCount.setVisibility(View.GONE);
            mWatchCount.setVisibility(View.GONE);
            // Sets the follow label from the account's current follow list each time another
            // user's header is drawn.
            refreshIsFollowDisplay();
            AccountHelper.setAgeAndConstellationView(getActivity(), mAge, mConstellation, userBean);
            mAddress.setText(AccountHelper.getCurrentArea(getActivity(), userBean));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onFirstUserVisible.
        EventBus.getDefault().unregister(this);
    }

    private void refresh() {

    }

    /**
     * Replaces the QiLv entities with the parsed "list" array and writes the adapter count onto
     * the radio button; for example, 5 albums shows "5". Loading is hidden on both outcomes.
     */
    private void loadQiLv() {
        addApiCall(AccountRequest.getUserQilv(getActivity(), uid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mQiLvAdataper.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), QiLvListBean.class);
                mQilv.setText(String.valueOf(mQiLvAdataper.getCount()));
                mQiLvAdataper.notifyDataSetChanged();
                hideLoading();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                hideLoading();
            }
        }));
    }

    /**
     * On failure the previous QiYu list and count label stay as they were.
     */
    private void loadQiQu() {
        addApiCall(AccountRequest.getUserQiYu(getActivity(), uid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mQiYuAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), QiYuBean.class);
                mQiyu.setText(String.valueOf(mQiYuAdapter.getCount()));
                mQiYuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {

            }
        }));
    }

    /**
     * Same pattern for topic comments: the list is replaced on success and left unchanged on
     * failure.
     */
    private void loadTopic() {
        addApiCall(AccountRequest.getUserTopic(getActivity(), uid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mTopicAdapter.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), TopicCommentBean.class);
                mTopic.setText(String.valueOf(mTopicAdapter.getCount()));
                mTopicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {

            }
        }));
    }

    /**
     * Besides replacing the partner list, this is the only load that ends the swipe refresh
     * spinner, on success and on failure.
     */
    private void loadPartner() {
        addApiCall(AccountRequest.getUserPartner(getActivity(), uid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                mPartner.entities = GsonConverUtil.jsonToBeanList(data.getString("list"), PartnerListBean.class);
                mPartener.setText(String.valueOf(mPartner.getCount()));
                mPartner.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
            }


        }));
    }

    /**
     * Searches rootView, so it must run after setContentView has replaced it.
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * The feed radio buttons and the follow and chat controls all live in the header view, so they
     * are looked up there and not in rootView. The click targets are then wired to onClick.
     */
    private void findHeadViews() {
        mAvatar = (SimpleDraweeView) headerView.findViewById(R.id.avatar);
        mName = (TextView) headerView.findViewById(R.id.name);
        mAge = (TextView) headerView.findViewById(R.id.age);
        mConstellation = (TextView) headerView.findViewById(R.id.constellation);
        mId = (TextView) headerView.findViewById(R.id.id);
        mAddress = (TextView) headerView.findViewById(R.id.address);
        mEdit = (TextView) headerView.findViewById(R.id.edit);

        mAddArea = (LinearLayout) headerView.findViewById(R.id.addArea);
        mAddWatch = (TextView) headerView.findViewById(R.id.addWatch);
        mAddChat = (TextView) headerView.findViewById(R.id.addChat);
        mWatchCount = (TextView) headerView.findViewById(R.id.watchCount);
        mFansCount = (TextView) headerView.findViewById(R.id.fansCount);

        mQilv = (RadioButton) headerView.findViewById(R.id.qilv);
        mQiyu = (RadioButton) headerView.findViewById(R.id.qiyu);
        mTopic = (RadioButton) headerView.findViewById(R.id.topic);
        mPartener = (RadioButton) headerView.findViewById(R.id.partener);
        mMainRadio = (RadioGroup) headerView.findViewById(R.id.main_radio);

        mEdit.setOnClickListener(this);
        mAddWatch.setOnClickListener(this);
        mAddChat.setOnClickListener(this);
        mFansCount.setOnClickListener(this);
        mWatchCount.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
    }

    /**
     * Lookup scoped to this fragment's rootView instead of the activity window.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
