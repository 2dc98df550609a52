/*
 * Shows the detail screen for one album, identified by the tid extra, as a list whose header holds
 * the cover, view count, title, location, summary and author row, and whose rows are the album's
 * photos. onCreate binds the views and inflates the header, and load() fetches the album with
 * QiLvRequest.qilvDetail and parses it into bean. refreshDisplay then fills the header, hands the
 * photo list to the adapter, sets the like and follow state and rebuilds the menu. EventBus
 * events, posted by this screen or by others, either patch bean and the adapter rows in place
 * (photo likes, new comments, follow changes) or start a full reload (photo or comment deleted,
 * photos added). The album owner's menu offers reopening, adding photos or closing, and anyone
 * else's menu offers a report.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.QiLvDetailAdapter;
import base.cn.figo.aiqilv.bean.QiLvDetailBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.FollowSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvAddSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvFavorSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoDeleteEvent;
import base.cn.figo.aiqilv.event.QiLvSetCoverSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvViewCountRefreshEvent;
import base.cn.figo.aiqilv.event.QilvCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.QilvCommentSuccessEvent;
import base.cn.figo.aiqilv.event.QilvPhotoLikeSuccessEvent;
import base.cn.figo.aiqilv.event.UnFollowSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.http.request.QiLvRequest;
import base.cn.figo.aiqilv.service.FollowIntentService;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class QiLvDetailActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * onCreate reads this key through getExtras().getString, so every launch must carry it. All
     * three open helpers below put it.
     */
    public static final String EXTRAS_TID = "extras_tid";

    private ImageButton mBackButton;
    private ImageButton mLike;
    private ImageButton mMenu;

    private AppBarLayout mHeadArae;
    private ListView mListView;
    private QiLvDetailAdapter mAdapter;

    private View headerView;

    private SimpleDraweeView mCoverPhoto;
    private TextView mViewsCount;
    private TextView mCommentCount;
    private TextView mQilvTitle;
    private TextView mLocation;
    private TextView mDesc;

    private LinearLayout mAuthor;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mAge;
    private TextView mConstellation;
    private TextView mFollow;

    /**
     * Stays null until the first qilvDetail call succeeds, and each load() replaces it wholesale.
     * Edits that event handlers make to it last only until the next reload.
     */
    private QiLvDetailBean bean;
    private String tid;

    /**
     * Built by initDialog after each successful refreshDisplay and rebuilt after the album is
     * opened or closed. It is null before the first load, which is why onClick checks it.
     */
    private CommonMenuDialog commonMenuDialog;

    public static void open(Context context, String tid) {
        Intent intent = new Intent(context, QiLvDetailActivity.class);
        intent.putExtra(EXTRAS_TID, tid);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as a service or the
     * application, start this screen.
     */
    public static void openFromServer(Context context, String tid) {
        Intent intent = new Intent(context, QiLvDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRAS_TID, tid);
        context.startActivity(intent);
    }

    /**
     * startActivities puts parentIntent under the detail screen, so pressing back from the detail
     * screen lands on the parent.
     */
    public static void open(Context context, String tid, Intent parentIntent) {
        Intent intent = new Intent(context, QiLvDetailActivity.class);
        intent.putExtra(EXTRAS_TID, tid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivities(new Intent[]{parentIntent, intent});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext must be set before initView, because the adapter and the first request use it.
        // tid must be read before initView, because load() sends it.
        super.onCreate(savedInstanceState);
        mContext = this;
        tid = getIntent().getExtras().getString(EXTRAS_TID);
        setContentView(R.layout.activity_qi_lv_detail);
        findViews();
        // Hides the base header; this layout has its own back, like and menu buttons, which
        // findViews() binds.
        hideHeadArea();
        initView();
        // Registration delivers the onEventMainThread handlers below on the main thread. onDestroy
        // unregisters so the finished activity stops receiving them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only when the followed user is this album's author. Follows of other users, and
     * any before the first load has set bean, are ignored.
     */
    public void onEventMainThread(FollowSuccessEvent event) {
        if (bean != null && bean.getUid().equals(event.uid)) {
            dismissProgressDialog();
            // Flips the flag on the cached author so refreshIsFollowDisplay shows the followed
            // label without a reload.
            bean.getUser().isSubscribe = true;
            refreshIsFollowDisplay();
        }
    }

    /**
     * Finds the photo whose id equals event.pid, adds one to its like count and marks it liked.
     * Only the first match is changed. Example: favor 4 becomes 5. The adapter shares bean's photo
     * list, so notifyDataSetChanged shows the change.
     */
    public void onEventMainThread(QilvPhotoLikeSuccessEvent event) {
        if (bean == null || bean.getPic() == null)
            return;
        for (int i = 0; i < bean.getPic().size(); i++) {
            QiLvDetailBean.PicBean picBean = bean.getPic().get(i);
            if (picBean.getId().equals(event.pid)) {
                picBean.setFavor(picBean.getFavor() + 1);
                picBean.setIsFavor(1);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Photo deletion, comment deletion and photo addition each reload the whole album instead of
     * patching the list.
     */
    public void onEventMainThread(QiLvPhotoDeleteEvent event) {
        load();
    }

    public void onEventMainThread(UnFollowSuccessEvent event) {
        if (bean != null && bean.getUid().equals(event.uid)) {
            bean.getUser().isSubscribe = false;
            refreshIsFollowDisplay();
        }
    }

    public void onEventMainThread(QiLvSetCoverSuccessEvent event) {
        // Swaps only the displayed cover, sized to the screen width. bean's cover_url is left as
        // is, so the next reload shows whatever the server returns.
        mCoverPhoto.setImageURI(FrescoHelper.getUriDiyWidth(event.coverUrl, MyApplication.getInstance().getScreenWidth()));
    }

    /**
     * Adds one to the photo's comment_num and keeps its two latest comments, newest in comment1.
     * Example: with comment1 = A and comment2 = B, the result is comment1 = new and comment2 = A,
     * and B drops out. With only A, the result is new and A. With none, comment1 is the new
     * comment and comment2 stays null.
     */
    public void onEventMainThread(QilvCommentSuccessEvent event) {
        for(int i = 0; i < mAdapter.entities.size(); i++){
            if(!mAdapter.entities.get(i).getId().equals(event.pid)){
                continue;
            }else{
                mAdapter.entities.get(i).setComment_num(mAdapter.entities.get(i).getComment_num() + 1);
                if(mAdapter.entities.get(i).getComment2() == null){
                    if(mAdapter.entities.get(i).getComment1() != null){
                        mAdapter.entities.get(i).setComment2(mAdapter.entities.get(i).getComment1());
                    }
                }else{
                    mAdapter.entities.get(i).setComment2(mAdapter.entities.get(i).getComment1());
                }
                mAdapter.entities.get(i).setComment1(event.commentBean);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void onEventMainThread(QilvCommentDeleteSuccessEvent event) {
        load();
    }

    public void onEventMainThread(QiLvAddSuccessEvent event) {
        load();
    }

    @Override
    public void onClick(View v) {
        // Handlers are matched by view identity. The three top buttons are bound in findViews()
        // and the follow label in findViews(View).
        if (v == mBackButton) {
            finish();
        } else if (v == mLike) {
            attemptLike();
        } else if (v == mMenu) {
            // the menu is only built once the album detail has loaded
            if (commonMenuDialog != null) {
                commonMenuDialog.show();
            }
        } else if (v == mFollow && bean != null) {
            if (AccountHelper.isFollowUser(bean.getUid())) {
                showDeleteFollowDialog(bean.getUid());
            } else {
                FollowIntentService.start(mContext, bean.getUid());
            }
        }
    }

    private void initView() {
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showTitle("");
        mAdapter = new QiLvDetailAdapter(mContext, new QiLvDetailAdapter.Listener() {
            @Override
            public void onItemClick(int position) {
                // The photo screen receives the photo id, the album tid and num, which is
                // mAdapter.getCount(). position indexes entities directly.
                Intent intent = new Intent(mContext, QiLvPhotoDetailActivity.class);
                intent.putExtra("id", mAdapter.entities.get(position).getId());
                intent.putExtra("tid", tid);

                intent.putExtra("num", mAdapter.getCount());

                startActivity(intent);
            }

            @Override
            public void onLikeClick(final int position) {
                // Sends the like request only for a photo not yet liked, so a tap on a liked photo
                // does nothing.
                if (mAdapter.entities.get(position).getIsFavor() <= 0) {
                    showProgressDialog();
                    final QiLvDetailBean.PicBean picBean = mAdapter.entities.get(position);
                    addApiCall(QiLvRequest.qilvPhotoFavor(mContext, picBean.getId(), new ApiCallBack() {
                        @Override
                        public void onSuccess(JSONObject data, String message) throws Exception {
                            dismissProgressDialog();
                            ToastHelper.ShowToast("赞一个，么么哒", mContext);
                            // The event posted next also reaches this activity's photo-like
                            // handler, which adds one to the count and sets the same flag again.
                            mAdapter.entities.get(position).setIsFavor(1);
                            mAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new QilvPhotoLikeSuccessEvent(picBean.getId()));
                        }

                        @Override
                        public void onFail(int status, String message, JSONObject data) throws Exception {
                            dismissProgressDialog();
                            ToastHelper.ShowToast(message, mContext);
                        }
                    }));
                }
            }
        });
        new LinearLayoutManager(mContext).setOrientation(LinearLayoutManager.VERTICAL);
        // Inflated with no parent. It is added as a header before setAdapter, an order older
        // ListView versions require, and findViews(headerView) then binds its widgets.
        headerView = getLayoutInflater().inflate(R.layout.header_qilv_detail, null);
        mListView.addHeaderView(headerView);
        findViews(headerView);
        mListView.setAdapter(mAdapter);
        // The loading state shown here is cleared by hideLoading on both the success and the
        // failure path of load().
        showLoading();
        load();
    }

    /**
     * Used for the first fill and for every reload event. On success it parses the response into a
     * fresh bean and redraws everything from it. On failure it shows the server message and keeps
     * the previous bean.
     */
    private void load() {
        addApiCall(QiLvRequest.qilvDetail(mContext, tid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                bean = GsonConverUtil.jsonToBean(data.toString(), QiLvDetailBean.class);
                for (int i = 0; i < bean.getPic().size(); i++) {
                }
                refreshDisplay();
                hideLoading();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                hideLoading();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }

    /**
     * Likes the whole album rather than one photo. On success it makes mLike unclickable so the
     * request is not repeated. It also sets bean.isFavor so a later refreshDisplay of the same
     * bean keeps the liked state, and posts QiLvFavorSuccessEvent with tid.
     */
    private void attemptLike() {
        showProgressDialog();
        addApiCall(QiLvRequest.qilvFavor(mContext, tid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                dismissProgressDialog();
                ToastHelper.ShowToast("已点赞", mContext);
                mLike.setClickable(false);
                mLike.setImageResource(R.drawable.ic_liked);
                bean.isFavor = 1;
                EventBus.getDefault().post(new QiLvFavorSuccessEvent(tid));
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                dismissProgressDialog();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }

    private void refreshDisplay() {
        // Does nothing while bean is null.
        if (bean != null) {
            mCoverPhoto.setImageURI(FrescoHelper.getUriDiyWidth(bean.getCover_url(), MyApplication.getInstance().getScreenWidth()));
            mViewsCount.setText(String.valueOf(bean.getView()));
            // The comment count widget is always hidden; only the view count is shown.
            mCommentCount.setVisibility(View.GONE);
            //被查看总数改变刷新
            EventBus.getDefault().post(new QiLvViewCountRefreshEvent(bean.getId(), bean.getView()));
            mQilvTitle.setText(bean.getTitle());
            mLocation.setText(bean.getAddress());
            mDesc.setText(bean.getSummary());
            mAvatar.setImageURI(FrescoHelper.getUriAvatar(bean.getUser().getAvatar()));
            // Gender must be a numeric string, because Integer.parseInt throws on anything else.
            AccountHelper.setAgeAndConstellationView(mContext, mAge, mConstellation, bean.getUser().getAge(), Integer.parseInt(bean.getUser().getGender()), String.valueOf(bean.getUser().getConstellation()));
            mName.setText(bean.getUser().getUsername());
            // The adapter shares bean's photo list, so in-place edits to bean's photos appear in
            // the rows after notifyDataSetChanged.
            mAdapter.entities = bean.getPic();
            mAdapter.notifyDataSetChanged();
            // The listener reads bean at click time, so after a reload it opens the current
            // author.
            mAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserCenterActivity.Open(mContext, bean.getUid());
                }
            });
            // An isFavor above 0 shows the liked icon and disables the button. Otherwise the
            // button is clickable with the white icon.
            if (bean.isFavor > 0) {
                mLike.setImageResource(R.drawable.ic_liked);
                mLike.setClickable(false);
            } else {
                mLike.setClickable(true);
                mLike.setImageResource(R.drawable.ic_like_white);
            }
            refreshIsFollowDisplay();
            // Rebuilt on every refresh so the menu matches the current owner and the open or
            // closed state.
            initDialog();
        }
    }

    /**
     * Needs a loaded bean and a logged-in user from AccountHelper.getUser(). On one's own album
     * the label is hidden with INVISIBLE, which keeps its layout space. Otherwise the label text
     * follows isSubscribe.
     */
    private void refreshIsFollowDisplay() {
        if (bean.getUid().equals(AccountHelper.getUser().getId())) {
            mFollow.setVisibility(View.INVISIBLE);
            mFollow.setClickable(false);
        } else {
            mFollow.setClickable(true);
            if (bean.getUser().isSubscribe) {
                mFollow.setText("已关注");
            } else {
                mFollow.setText("关注");
            }
        }
    }

    /**
     * Binds the activity-level views. It must run before initView, which uses mListView.
     */
    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
        mHeadArae = (AppBarLayout) findViewById(R.id.headArae);
        mBackButton = (ImageButton) findViewById(R.id.myBackButton);
        mLike = (ImageButton) findViewById(R.id.like);
        mMenu = (ImageButton) findViewById(R.id.menu);
        mBackButton.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mMenu.setOnClickListener(this);
    }

    /**
     * Binds the header widgets. It must run on the inflated header view, because these ids are
     * looked up in it and not in the activity.
     */
    private void findViews(View view) {
        mCoverPhoto = (SimpleDraweeView) view.findViewById(R.id.coverPhoto);
        mDesc = (TextView) view.findViewById(R.id.desc);
        mViewsCount = (TextView) view.findViewById(R.id.viewsCount);
        mCommentCount = (TextView) view.findViewById(R.id.commentCount);
        mLocation = (TextView) view.findViewById(R.id.location);
        mQilvTitle = (TextView) view.findViewById(R.id.qilvTitle);
        mAuthor = (LinearLayout) view.findViewById(R.id.author);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        mName = (TextView) view.findViewById(R.id.name);
        mAge = (TextView) view.findViewById(R.id.age);
        mConstellation = (TextView) view.findViewById(R.id.constellation);
        mFollow = (TextView) view.findViewById(R.id.follow);
        mFollow.setOnClickListener(this);
    }

    /**
     * The confirmation title names the author. On success it refreshes the cached user info and
     * posts UnFollowSuccessEvent, which this activity handles to switch the label back.
     */
    private void showDeleteFollowDialog(final String uid) {
        new MaterialDialog.Builder(mContext)
                .title(String.format("确定不再关注 %s?", bean.getUser().getUsername()))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        showProgressDialog();
                        addApiCall(AccountRequest.removeFollow(mContext, uid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();
                                UserInfoIntentService.start(mContext);
                                EventBus.getDefault().post(new UnFollowSuccessEvent(uid));
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message, mContext);
                            }
                        }));
                    }
                }).show();
    }

    /**
     * Builds one of three menus. For the owner of a closed album it offers reopen. For the owner
     * of an open album it offers adding photos and closing it. For anyone else it offers a
     * report. bean must already be loaded.
     */
    private void initDialog() {
        UserBean userBean = AccountHelper.getUser();
        // A missing user counts as not the owner and gets the report menu.
        if (userBean != null && userBean.getId().equals(bean.getUid())) {
            // An is_close above 0 means the album is closed, so the only item is to reopen it.
            if (bean.getIs_close() > 0) {
                commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                    @Override
                    public void click(int position, Dialog dialog) {
                        dialog.dismiss();
                        showProgressDialog();
                        addApiCall(QiLvRequest.qilvOpen(mContext, tid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast("骑驴相册已开启，其他人可以访问", mContext);
                                UserInfoIntentService.start(mContext);
                                // Marks the album open locally and rebuilds the menu, so the next
                                // tap shows the add and close items without a reload.
                                bean.setIs_close(0);
                                initDialog();
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message, mContext);
                            }
                        }));
                    }
                }, new String[]{"开启相册"});
            } else {
                commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                    @Override
                    public void click(int position, Dialog dialog) {
                        // Positions follow the item array: 0 adds photos and 1 closes the album.
                        if (position == 1) {
                            dialog.dismiss();
                            showCloseQiLvDialog();
                        } else if (position == 0) {
                            dialog.dismiss();
                            // The limit is 50 photos. Example: with 50 photos the toast shows.
                            // With 49 photos the add screen opens with the album id parsed as an
                            // int and the current count of 49.
                            if (bean.getPic().size() >= 50) {
                                ToastHelper.ShowToast("最多只能 50 张", mContext);
                            } else {
                                Logger.i(" bean.getPic().size():" + bean.getPic().size());
                                QiLvAddPhotoActivity.open(mContext, Integer.parseInt(bean.getId()), bean.getPic().size());
                            }
                        }
                    }
                }, new String[]{"追加照片", "关闭相册"});
            }
        } else {
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, Dialog dialog) {
                    dialog.dismiss();
                    // Reports this album by tid with the type string "trip".
                    ReportReasonActivity.open(mContext, tid, "trip");
                }
            }, new String[]{"举报不良"});
        }
    }

    /**
     * Asks for confirmation first. On success it refreshes user info, marks bean closed and
     * rebuilds the menu so it offers reopening.
     */
    private void showCloseQiLvDialog() {
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("关闭后可能无法与TA私聊了哦！确认关闭？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        showProgressDialog();
                        addApiCall(QiLvRequest.qilvClose(mContext, tid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast("骑驴相册已关闭，其他人无法访问", mContext);
                                UserInfoIntentService.start(mContext);
                                bean.setIs_close(1);
                                initDialog();
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message, mContext);
                            }
                        }));
                    }
                }).show();
    }

    /**
     * Fresco listener that, once the final image arrives, logs its size and quality and sets the
     * bound drawee's aspect ratio to the image's width over height.
     */
    class ControllerListener extends BaseControllerListener<ImageInfo> {

        SimpleDraweeView simpleDraweeView;

        public ControllerListener(SimpleDraweeView simpleDraweeView) {
            this.simpleDraweeView = simpleDraweeView;
        }

        @Override
        public void onFinalImageSet(
                String id,
                @Nullable ImageInfo imageInfo,
                @Nullable Animatable anim) {
            // Returns early when there is no image info, so a failed or empty result leaves the
            // aspect ratio unchanged.
            if (imageInfo == null) {
                return;
            }
            QualityInfo qualityInfo = imageInfo.getQualityInfo();
            FLog.d(QiLvDetailActivity.class, "Final image received! " +
                            "Size %d x %d, " +
                    "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    qualityInfo.getQuality(),
                    qualityInfo.isOfGoodEnoughQuality(),
                    qualityInfo.isOfFullQuality()
            );

            // The float cast keeps the division from truncating. Example: 1080 by 720 gives 1.5,
            // where integer division would give 1.
            simpleDraweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            // Only delegates to the base listener; no extra behaviour on submit.
            super.onSubmit(id, callerContext);
        }
    }


}
