package base.cn.figo.aiqilv.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import base.cn.figo.aiqilv.Config;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.LogoutEvent;
import base.cn.figo.aiqilv.event.NewChatMessageEvent;
import base.cn.figo.aiqilv.event.ReciveNewPushEvent;
import base.cn.figo.aiqilv.event.UnReadMessageCountRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.AnimationHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.EMchatHelper;
import base.cn.figo.aiqilv.helper.JpushHelper;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.service.GetUnReaderMessageCountIntentService;
import base.cn.figo.aiqilv.service.QiLvBannerIntentService;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.fragment.MainDiscoverFragment;
import base.cn.figo.aiqilv.ui.fragment.MainHomeFragment;
import base.cn.figo.aiqilv.ui.fragment.MainMessageFragment;
import base.cn.figo.aiqilv.ui.fragment.MainUserCenterFragment;
import base.cn.figo.aiqilv.utils.ToastHelper;
import base.cn.figo.aiqilv.view.CustomViewPager;

import cn.figo.aiqilv.R;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import easeui.controller.EaseUI;

import java.util.ArrayList;

/**
 * Hosts the bottom RadioGroup of five buttons over a four-page pager. The middle button opens
 * CreateQiLvActivity instead of showing a page, so buttons and pages do not match one to one.
 */
public class MainActivity extends BaseActivity {
    /**
     * Number of pager pages. It is also used as the offscreen page limit, so every page stays
     * loaded.
     */
    public static final int MAIN_TAB_COUNT = 4;

    private ViewStub mViewStub;

    // 控件
    private RadioGroup mMainRadio;
    private RadioButton mRadioButton1;

    private RadioButton mRadioButton2;

    private RadioButton mRadioButton3;

    private RadioButton mRadioButton4;

    private RadioButton mRadioButton5;

    private HomeMainPagerAdapter mAdatper;// 主页内容适配器

    private CustomViewPager mContentArea;// 主页滑动区域

    private Context mContext;

    // 启动页图片
    private ImageView mLoading;

    private RelativeLayout mMainArea;
    // 有消息时的消息提示图标
    private ImageView unReadMessageTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
        // Must run before initView, because initView inflates the ViewStub found here.
        assignViews();
        EventBus.getDefault().register(this);
        initView();
        LocationHelper.refreshLocation(mContext);
        UserInfoIntentService.start(mContext);
        // 设置环信调试日志
        EMChat.getInstance().setDebugMode(!Config.IS_DISABLE_LOG);

        //登录环信
        if (AccountHelper.isLogin()) {
            // Log in only when the chat client is not already logged in. Otherwise just reload the
            // stored conversations.
            if (!EMChat.getInstance().isLoggedIn()) {
                UserBean userBean = AccountHelper.getUser();
                Logger.i(userBean.getId());
                EMchatHelper.Login(userBean.getId(), userBean.getHx_password());
            } else {
                EMChatManager.getInstance().loadAllConversations();
            }

            //设置推送别名和tag
            new JpushHelper().requestSetAliasAndTag(mContext, AccountHelper.getUser());
            //用户信息更新一次
            UserInfoIntentService.start(mContext);
        }

        //下载轮播图片
        QiLvBannerIntentService.start(mContext);
    }

    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            ToastHelper.ShowToast("拒绝授权权限将会影响应用的正常运行", mContext);
        }

    };

    /**
     * onEvent is delivered on the thread that posted the event. finish() is the only work done
     * here.
     */
    public void onEvent(LogoutEvent event) {
        finish();
    }

    /**
     * 刷新未读消息数量
     */
    public void onEventMainThread(UnReadMessageCountRefreshEvent event) {
        refreshUnReadMessageTips();
    }

    public void onEventMainThread(NewChatMessageEvent event) {
        refreshUnReadMessageTips();
    }

    /**
     * 接收到新推送
     */
    public void onEventMainThread(ReciveNewPushEvent event) {
        GetUnReaderMessageCountIntentService.start(mContext);
    }

    /**
     * 消息图标刷新
     */
    private void refreshUnReadMessageTips() {
        // Null until the ViewStub has been inflated in initView. Events may arrive before that.
        if (unReadMessageTips != null) {
            int newMessageCount = CommonHelper.getUnReadMessageCount();
            int newNotificationCount = CommonHelper.getUnReadNotificationCount();
            // The indicator is shown when any of the three unread counts is positive.
            if ((newNotificationCount > 0) || (newMessageCount > 0) ||
                    EMChatManager.getInstance().getUnreadMsgsCount() > 0) {
                unReadMessageTips.setVisibility(View.VISIBLE);
            } else {
                unReadMessageTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnReadMessageTips();
        // 刷新未读数量
        GetUnReaderMessageCountIntentService.start(mContext);

        //判断环信是否登录，如果未登录则重新登录
        if (AccountHelper.isLogin()) {
            // Also log in again when the chat account differs from the app user. Logging out first
            // makes sure the old session ends before the new login.
            if (!EMChat.getInstance().isLoggedIn() ||
                    !(AccountHelper.getUser().getId().equals(EMChatManager.getInstance().getCurrentUser()))) {
                //环信未登录或登录的账号与当前用户不一致，重新登录
                EMChatManager.getInstance().logout();
                UserBean userBean = AccountHelper.getUser();
                Logger.i(userBean.getId());
                EMchatHelper.Login(userBean.getId(), userBean.getHx_password());
            } else {
                EMChatManager.getInstance().loadAllConversations();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // A ViewStub can be inflated only once, so initView must run only once per activity.
        assignViews(mViewStub.inflate());
        mAdatper = new HomeMainPagerAdapter(getSupportFragmentManager());
        mContentArea.setAdapter(mAdatper);
        // 禁止viewpager的滑动事件
        mContentArea.setPagingEnabled(false);
        mMainRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int radioChildId) {
                // Button to page mapping: 1 → 0, 2 → 1, 4 → 2, 5 → 3. Button 3 has no page.
                if (radioChildId == mRadioButton1.getId()) {
                    mContentArea.setCurrentItem(0, false);
                } else if (radioChildId == mRadioButton2.getId()) {
                    mContentArea.setCurrentItem(1, false);
                } else if (radioChildId == mRadioButton3.getId()) {
                    Intent intent1 = new Intent(mContext, CreateQiLvActivity.class);
                    MainActivity.this.startActivity(intent1);
                    Logger.i("mContentArea.getCurrentItem():" + mContentArea.getCurrentItem());
                    // 中间按钮不对应页面，恢复选中当前页面对应的按钮
                    if (mContentArea.getCurrentItem() < 2) {
                        ((RadioButton) mMainRadio.getChildAt(mContentArea.getCurrentItem())).setChecked(true);
                    } else {
                        ((RadioButton) mMainRadio.getChildAt(mContentArea.getCurrentItem() + 1)).setChecked(true);
                    }
                } else if (radioChildId == mRadioButton4.getId()) {
                    mContentArea.setCurrentItem(2, false);
                } else if (radioChildId == mRadioButton5.getId()) {
                    mContentArea.setCurrentItem(3, false);
                }
            }
        });
        // viewpage预加载
        mContentArea.setOffscreenPageLimit(MAIN_TAB_COUNT);
        // Must come after the listener is set. The checked change is what selects page 0.
        mRadioButton1.setChecked(true);

        //启动页消失
        AnimationHelper.crossfade(mLoading, mMainArea, 300);

        //环信消息
        EaseUI.getInstance().init(mContext);


        // Denying a permission only shows a toast. The activity keeps running.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setGotoSettingButton(true)
                .setGotoSettingButtonText("去设置")
                .setDeniedCloseButtonText("取消")
                .setDeniedMessage("使用应用需要授权以下权限")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .check();
    }


    // 初始化
    private void assignViews() {
        mLoading = (ImageView) findViewById(R.id.app_loading);

        mViewStub = (ViewStub) findViewById(R.id.viewstub);
    }

    // 赋值
    private void assignViews(View inflateView) {
        // 下方大tab按钮
        mMainRadio = (RadioGroup) inflateView.findViewById(R.id.main_radio);
        // 第一个按钮
        mRadioButton1 = (RadioButton) inflateView.findViewById(R.id.radio_button1);
        // 第二个按钮
        mRadioButton2 = (RadioButton) inflateView.findViewById(R.id.radio_button2);
        // 第三个按钮
        mRadioButton3 = (RadioButton) inflateView.findViewById(R.id.radio_button3);
        // 第四个按钮
        mRadioButton4 = (RadioButton) inflateView.findViewById(R.id.radio_button4);
        // 第五个按钮
        mRadioButton5 = (RadioButton) inflateView.findViewById(R.id.radio_button5);
        // 内容区域
        mContentArea = (CustomViewPager) inflateView.findViewById(R.id.contentArea);

        mMainArea = (RelativeLayout) inflateView.findViewById(R.id.mainArea);

        unReadMessageTips = (ImageView) inflateView.findViewById(R.id.unReadMessageTips);
    }

    /**
     * 主页内容适配
     */
    class HomeMainPagerAdapter extends FragmentPagerAdapter {
        public HomeMainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new MainHomeFragment();
                    break;
                case 1:
                    fragment = new MainDiscoverFragment();
                    break;
                case 2:
                    fragment = new MainMessageFragment();
                    break;
                case 3:
                    fragment = new MainUserCenterFragment();
                    break;
                case 4:
                    fragment = new MainUserCenterFragment();
                    break;
                default:
                    fragment = new MainUserCenterFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return MAIN_TAB_COUNT;
        }
    }

}
