/*
 * Shows one photo with its author, description, date, like count and comment list, fetched from
 * the server by the photo id passed in the intent. onCreate binds the screen views, then initView
 * inflates a list header, attaches the comment adapter and requests the detail; on success
 * refreshDisplay fills the header from the returned bean and builds the menu dialog. Liking,
 * commenting, deleting a comment, setting the cover and deleting the photo each make an API call
 * and, on success, post an EventBus event so other screens can follow. Most handlers read bean, so
 * they only act once the detail request has succeeded.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.adpter.QiLvCommentAdapter;
import base.cn.figo.aiqilv.bean.QiLvPhotoDetailBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.QiLvPhotoDeleteEvent;
import base.cn.figo.aiqilv.event.QiLvSetCoverSuccessEvent;
import base.cn.figo.aiqilv.event.QilvCommentDeleteSuccessEvent;
import base.cn.figo.aiqilv.event.QilvCommentSuccessEvent;
import base.cn.figo.aiqilv.event.QilvPhotoLikeSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiLvRequest;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 照片详情
 */
public class QiLvPhotoDetailActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Intent extra key for the photo id; onCreate reads it and every request on this screen is
     * keyed by it.
     */
    public static final String EXTRAS_PID = "id";
    /**
     * Optional int extra; onCreate compares it with 3 to decide whether the owner may delete this
     * photo.
     */
    public static final String EXTRAS_NUM = "num";
    public static final String EXTRAS_TID = "tid";
    private View headerView;
    private ListView mListView;
    private QiLvCommentAdapter mAdapter;

    private AppBarLayout mHeadArae;
    private ImageButton mBackButton;
    private ImageButton mLike;
    private ImageButton mMenu;
    private LinearLayout mInputArea;
    private EditText mInput;
    private Button mSend;

    private SimpleDraweeView mCoverPhoto;
    private LinearLayout mAuthor;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mAge;
    private TextView mConstellation;
    private TextView mDesc;
    private LinearLayout mTimeArea;
    private TextView mTime;
    private TextView mViewsCount;
    private TextView mCommentCount;

    private String pid;
    private QiLvPhotoDetailBean bean;
    private CommonMenuDialog commonMenuDialog;
    private UserBean userBean;
    /**
     * Stays true unless EXTRAS_NUM is present and at most 3, e.g. num 3 gives false and the delete
     * menu item only shows a toast; with no extra, deletion is allowed.
     */
    private boolean canDelete = true;

    public static void open(Context context, String pid) {
        Intent intent = new Intent(context, QiLvPhotoDetailActivity.class);
        intent.putExtra(EXTRAS_PID, pid);
        context.startActivity(intent);
    }

    /**
     * Starts both intents as one stack: the activity for in goes underneath and this detail screen
     * on top, so leaving the detail returns to in's screen.
     */
    public static void open(Context context, String pid, Intent in) {
        Intent intent = new Intent(context, QiLvPhotoDetailActivity.class);
        intent.putExtra(EXTRAS_PID, pid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivities(new Intent[]{in, intent});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_qi_lv_photo_detail);
        // Assumes the intent carries extras; pid is used for the detail, like, comment, cover and
        // delete requests.
        pid = getIntent().getExtras().getString(EXTRAS_PID);

        // The if/else has no braces; the else binds to the inner if, so canDelete is only
        // rewritten when the extra exists.
        if (getIntent().hasExtra(EXTRAS_NUM))
            if (getIntent().getExtras().getInt(EXTRAS_NUM) > 3)
                canDelete = true;
            else
                canDelete = false;

        findViews();
        hideHeadArea();
        // Cached once here and used by attemptDeleteComment, while attemptSend and initDialog read
        // the account afresh.
        userBean = AccountHelper.getUser();
        initView();
    }

    @Override
    public void onClick(View v) {
        Logger.i("v.getId():" + v.getId());
        Logger.i("mBackButton.getId():" + mBackButton.getId());
        // Clicks are matched by view identity, not by id.
        if (v == mBackButton) {
            finish();
        } else if (v == mViewsCount) {
            // isFavor 0 means the current user has not liked it; on success the count is bumped
            // locally, e.g. 5 becomes 6, with no refetch.
            if (bean.isFavor == 0) {
                showProgressDialog();
                addApiCall(QiLvRequest.qilvPhotoFavor(mContext, pid, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        dismissProgressDialog();
                        ToastHelper.ShowToast("赞一个，么么哒", mContext);
                        bean.isFavor = 1;
                        bean.setFavor(bean.getFavor() + 1);
                        mViewsCount.setText(String.valueOf(bean.getFavor()));
                        refreshLikeButton();
                        EventBus.getDefault().post(new QilvPhotoLikeSuccessEvent(pid));
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        dismissProgressDialog();
                        ToastHelper.ShowToast(message, mContext);
                    }
                }));
            } else {
                // Already liked: there is no unlike, only a toast.
                ToastHelper.ShowToast("赞过啦，私聊？", mContext);
            }

        } else if (v == mMenu) {
            // the menu is only built once the photo detail has loaded
            if (commonMenuDialog != null) {
                commonMenuDialog.show();
            }
        } else if (v == mSend) {
            // a comment is only sent once the photo detail has loaded
            if (bean != null) {
                attemptSend();
            }
        }
    }


    private void attemptSend() {
        // Trimmed so a comment of only spaces is rejected as empty.
        final String content = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.ShowToast("不能发布空的评论", mContext);
        } else {
            showProgressDialog();
            CommonUtil.hideSoftInput(mContext, mInput);
            Logger.i("content:" + content);
            addApiCall(QiLvRequest.sendQiLvComment(mContext, pid, content, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // The new comment is built locally from the signed-in account's profile
                    // instead of reloading the list; only its id comes from the response. Gender,
                    // constellation and age are stored as strings and must parse as integers here.
                    QiLvPhotoDetailBean.CommentBean commentBean = new QiLvPhotoDetailBean.CommentBean();
                    commentBean.id = data.getString("id");
                    UserBean userBean = AccountHelper.getUser();
                    commentBean.setAvatar(userBean.getAvatar());
                    commentBean.setGender(Integer.parseInt(userBean.getGender()));
                    commentBean.setUsername(userBean.getUsername());
                    commentBean.setUid(userBean.getId());
                    commentBean.setContent(content);
                    commentBean.setConstellation(Integer.parseInt(userBean.getConstellation()));
                    commentBean.setAge(Integer.parseInt(userBean.getAge()));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The time comes from the device clock, not from the server.
                    commentBean.setCreate_time(simpleDateFormat.format(new Date()));
                    // entities may be null when the loaded photo had no comments; inserting at
                    // index 0 puts the new comment at the top of the list.
                    if (mAdapter.entities == null) mAdapter.entities = new ArrayList<>();
                    mAdapter.entities.add(0, commentBean);

                    mAdapter.notifyDataSetChanged();
                    mInput.setText("");
                    // The header count is kept in step locally, one more per successful send.
                    bean.setComment_num(bean.getComment_num() + 1);

                    refreshCommentCount();
                    ToastHelper.ShowToast("评论成功", mContext);
                    dismissProgressDialog();

                    // Listeners get the album id, photo id and the new comment, so they can append
                    // it without a request.
                    EventBus.getDefault().post(new QilvCommentSuccessEvent(bean.getTid(), bean.getId(), commentBean));
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    ToastHelper.ShowToast(message, mContext);
                    dismissProgressDialog();
                }
            }));

        }
    }


    /**
     * Reads bean, so it must only run after the detail has loaded.
     */
    private void refreshCommentCount() {
        mCommentCount.setText(String.valueOf(bean.getComment_num()));
    }

    private void initView() {
        // Taps on a comment do nothing; a long press starts the delete flow for that position.
        mAdapter = new QiLvCommentAdapter(mContext, new QiLvCommentAdapter.Listener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {
                attemptDeleteComment(position);
            }
        });
        // Inflated with no parent; the list view becomes its parent when it is added as a header.
        headerView = getLayoutInflater().inflate(R.layout.header_qilv_photo_detail, null);
        findHeaderViewViews();
        mLike.setVisibility(View.GONE);


        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        // The loading state covers the detail request and is cleared on both success and failure.
        showLoading();
        addApiCall(QiLvRequest.qilvPhotoDetail(mContext, pid, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                // The bean is replaced wholesale, then refreshDisplay redraws the header, comments
                // and menu from it.
                bean = GsonConverUtil.jsonToBean(data.toString(), QiLvPhotoDetailBean.class);
                refreshDisplay();
                hideLoading();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                hideLoading();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
        mInput.requestFocus();
    }


    /**
     * Only the photo owner or the comment's author gets the confirm dialog; for anyone else, or
     * when logged out, the long press does nothing.
     */
    private void attemptDeleteComment(final int position) {
        if (userBean != null) {
            String uid = userBean.getId();
            String commentUid = mAdapter.entities.get(position).getUid();
            if (uid.equals(bean.getUid()) || uid.equals(commentUid)) {
                new MaterialDialog.Builder(mContext).title("确定删除这条评论")
                        .positiveText("确定").negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {

                                showProgressDialog();
                                // The same position is used to read the comment id when confirmed
                                // and to remove the row on success.
                                addApiCall(QiLvRequest.qilvPhotoCommentDelete(mContext, mAdapter.entities.get(position).getId(), new ApiCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject data, String message) throws Exception {
                                        dismissProgressDialog();

                                        mAdapter.entities.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        // The count drops by one locally, mirroring the increment
                                        // in attemptSend.
                                        bean.setComment_num(bean.getComment_num() - 1);
                                        refreshCommentCount();
                                        EventBus.getDefault().post(new QilvCommentDeleteSuccessEvent(bean.getTid(), bean.getId()));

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
        }
    }

    private void refreshDisplay() {

        // The cover is loaded from a watermarked URL sized to the screen width; controllerListener
        // then resizes the view to the image's aspect ratio.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(FrescoHelper.getWaterMark(bean.getPic_url(), MyApplication.getInstance().getScreenWidth()))
                .build();
        mCoverPhoto.setController(controller);
        mDesc.setText(bean.getDesc());
        mAvatar.setImageURI(FrescoHelper.getUriAvatar(bean.getUser().getAvatar()));
        // Gender arrives as a string and is parsed here, so it must be numeric.
        AccountHelper.setAgeAndConstellationView(mContext, mAge, mConstellation, bean.getUser().getAge(), Integer.parseInt(bean.getUser().getGender()), String.valueOf(bean.getUser().getConstellation()));
        mName.setText(bean.getUser().getUsername());
        // The adapter now shares the bean's comment list, which attemptSend and comment deletion
        // modify in place.
        mAdapter.entities = bean.getComment();
        mAdapter.notifyDataSetChanged();
        // Only the date part of create_time is shown.
        mTime.setText(CommonHelper.getFormatTime(CommonHelper.getDateFromString(bean.create_time), "yyyy-MM-dd"));

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile of the photo's owner, not of the viewer.
                UserCenterActivity.Open(mContext, bean.getUid());
            }
        });

        mCommentCount.setText(String.valueOf(bean.getComment_num()));
        mViewsCount.setText(String.valueOf(bean.getFavor()));
        // The like listener is attached only here, so likes are impossible before the detail
        // loads.
        mViewsCount.setOnClickListener(this);
        mCoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-screen viewer gets the plain pic_url rather than the watermarked URL
                // used above.
                CommonPhotoViewActivity.OpenPhotoView(mContext, bean.getPic_url());

            }
        });
        refreshLikeButton();
        // Built last; until this runs commonMenuDialog is null and menu clicks are ignored.
        initDialog();
    }

    /**
     * Picks the unliked or liked icon from isFavor; the view stays clickable either way so a
     * second tap still shows the already-liked toast.
     */
    private void refreshLikeButton() {
        if (bean.isFavor == 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_home_like);
            // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
            // applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mViewsCount.setCompoundDrawables(drawable, null, null, null);
            mViewsCount.setClickable(true);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_home_liked);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mViewsCount.setCompoundDrawables(drawable, null, null, null);
            mViewsCount.setClickable(true);
        }
    }

    /**
     * Binds the views outside the list header and routes their clicks to onClick; it must run
     * before initView, which uses mListView and mInput.
     */
    private void findViews() {
        mListView = (ListView) findViewById(R.id.listView);

        mHeadArae = (AppBarLayout) findViewById(R.id.headArae);

        mBackButton = (ImageButton) findViewById(R.id.myBackButton);
        mLike = (ImageButton) findViewById(R.id.like);
        mMenu = (ImageButton) findViewById(R.id.menu);

        mInputArea = (LinearLayout) findViewById(R.id.inputArea);
        mInput = (EditText) findViewById(R.id.inputComment);
        mSend = (Button) findViewById(R.id.send);
        mBackButton.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mMenu.setOnClickListener(this);
        mSend.setOnClickListener(this);

    }

    /**
     * Must run after headerView is inflated, since every lookup goes through it.
     */
    private void findHeaderViewViews() {
        mCoverPhoto = (SimpleDraweeView) headerView.findViewById(R.id.coverPhoto);
        mAuthor = (LinearLayout) headerView.findViewById(R.id.author);
        mAvatar = (SimpleDraweeView) headerView.findViewById(R.id.avatar);
        mName = (TextView) headerView.findViewById(R.id.name);
        mAge = (TextView) headerView.findViewById(R.id.age);
        mConstellation = (TextView) headerView.findViewById(R.id.constellation);
        mDesc = (TextView) headerView.findViewById(R.id.desc);
        mTimeArea = (LinearLayout) headerView.findViewById(R.id.timeArea);
        mTime = (TextView) headerView.findViewById(R.id.time);
        mViewsCount = (TextView) headerView.findViewById(R.id.viewsCount);
        mCommentCount = (TextView) headerView.findViewById(R.id.commentCount);
    }

    /**
     * Created with the activity, so it exists before refreshDisplay attaches it to the cover
     * controller.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(
                String id,
                final ImageInfo imageInfo,
                Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            // Nothing to measure if no image info arrived.
            if (imageInfo == null) {
                return;
            }
            Logger.i(String.format(
                    "Final image received! "
                            + "Size %d x %d"
                            + "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    imageInfo.getQualityInfo().getQuality(),
                    imageInfo.getQualityInfo().isOfGoodEnoughQuality(),
                    imageInfo.getQualityInfo().isOfFullQuality()
            ));


            // Height is screen width times height over width, e.g. width 1080 and an 800x600 image
            // give 1080 * 0.75 = 810; the float casts keep the ratio from truncating to 0.
            int vphight = (int) (MyApplication.getInstance().getScreenWidth() * ((float) imageInfo.getHeight() / (float) imageInfo.getWidth()));
            ViewGroup.LayoutParams layoutParams = mCoverPhoto.getLayoutParams();
            layoutParams.height = vphight;
            Logger.i("height:" + vphight);
            Logger.i("width:" + layoutParams.width);
            mCoverPhoto.setLayoutParams(layoutParams);

        }
    };

    /**
     * The owner of the photo gets cover and delete items; anyone else, including a logged-out
     * viewer, gets only a report item.
     */
    private void initDialog() {
        UserBean userBean = AccountHelper.getUser();
        if (userBean != null && userBean.getId().equals(bean.getUid())) {
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, final Dialog dialog) {
                    // Item 0 makes this photo the album cover; the event carries the picture URL
                    // and album id so the album screen can swap its cover.
                    if (position == 0) {
                        dialog.dismiss();
                        showProgressDialog();
                        addApiCall(QiLvRequest.qilvSetCover(mContext, bean.getTid(), pid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                dismissProgressDialog();

                                ToastHelper.ShowToast("已设为封面", mContext);
                                EventBus.getDefault().post(new QiLvSetCoverSuccessEvent(bean.getPic_url(), bean.getTid()));
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(message, mContext);
                            }
                        }));
                    } else if (position == 1) {
                        dialog.dismiss();
                        // Blocked when the opener passed a count of 3 or fewer.
                        if (canDelete) {
                            showProgressDialog();
                            addApiCall(QiLvRequest.qilvPhotoDelete(mContext, pid, new ApiCallBack() {
                                @Override
                                public void onSuccess(JSONObject data, String message) throws Exception {
                                    dismissProgressDialog();
                                    ToastHelper.ShowToast("已删除", mContext);
                                    EventBus.getDefault().post(new QiLvPhotoDeleteEvent(bean.getTid(), pid));
                                    // The screen closes after a successful delete, since the photo
                                    // no longer exists.
                                    finish();
                                }

                                @Override
                                public void onFail(int status, String message, JSONObject data) throws Exception {
                                    dismissProgressDialog();
                                    ToastHelper.ShowToast(message, mContext);
                                }
                            }));
                        } else {
                            ToastHelper.ShowToast("相册不能少于 3 张照片", mContext);
                        }
                    }
                }
            }, new String[]{"设为封面", "删除照片"});
        } else {
            // The single item opens the report screen for the album with the type "trip"; any
            // position does the same.
            commonMenuDialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
                @Override
                public void click(int position, Dialog dialog) {
                    dialog.dismiss();


                    ReportReasonActivity.open(mContext, bean.getTid(), "trip");
                }
            }, new String[]{"举报不良"});
        }

    }
}
