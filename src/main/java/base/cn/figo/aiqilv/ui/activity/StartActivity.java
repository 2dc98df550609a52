/*
 * Serves as the launch screen: a user who is already logged in is sent straight to MainActivity,
 * and others see register and login buttons over a loading image. When the stored version code is
 * below the installed one, a four-page image guide is shown first. A start button on the guide's
 * last page swaps back to the buttons and asks for storage, location, camera and audio
 * permissions. The screen stays registered with EventBus from creation to destruction and closes
 * itself when a LoginEvent arrives.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.event.LoginEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StartActivity extends BaseActivity {

    private ViewPager mVpContent;
    private Button mRegister;
    private Button mLogin;
    private ImageView mLoading;

    /**
     * Guide page images in display order. The pager's page count and the last-page check in the
     * page listener both depend on there being four.
     */
    private int[] images = new int[]{R.drawable.ic_loading1, R.drawable.ic_loading2, R.drawable.ic_loading3, R.drawable.ic_loading4};
    private Button startButton;
    private LinearLayout buttonArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // finish() only marks the activity to close, so the rest of onCreate still runs after
        // MainActivity is started. CLEAR_TOP removes any activities above an existing MainActivity
        // in the task.
        if (AccountHelper.isLogin()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_start);

        assignViews();

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.openWithNomralMode(mContext);
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 新用户更新后显示引导页
         */
        int versionCode = CommonUtil.getVersionCode(mContext);
        // The default of 0 means a fresh install always shows the guide. For example, installed
        // code 5 against stored 0 shows it and stores 5; the next launch compares 5 > 5 and skips
        // it until an update raises the code. commit() writes synchronously, so the new value is
        // saved before the pager appears.
        if (versionCode > MyApplication.getSharedPreferences().getInt("versionCode", 0)) {
            MyApplication.getSharedPreferences().edit().putInt("versionCode", versionCode).commit();
            mVpContent.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
            mVpContent.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            buttonArea.setVisibility(View.GONE);
        }

        // Leaving the guide restores the loading image and buttons and hides the pager. The
        // permission request is skipped for a logged-in user.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoading.setVisibility(View.VISIBLE);
                buttonArea.setVisibility(View.VISIBLE);
                mVpContent.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                if (!AccountHelper.isLogin()) {
                    // permissionlistener is a field initialised with the instance, so it is
                    // already set when this click runs. Granting does nothing further, and denying
                    // only shows a toast.
                    new TedPermission(mContext)
                            .setPermissionListener(permissionlistener).setGotoSettingButton(true)
                            .setGotoSettingButtonText("去设置")
                            .setDeniedCloseButtonText("取消")
                            .setDeniedMessage("使用应用需要授权以下权限")
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .check();
                }
            }
        });

        // This also runs after the login redirect above, so onDestroy's unregister always has a
        // matching registration.
        EventBus.getDefault().register(this);

        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last of the four guide images. The start button appears only on
                // that page and hides again when the user swipes back.
                if (position == 3) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEvent on the thread that posted the LoginEvent. The location refresh is
     * started before the screen closes, and finishing here keeps this screen out of the back stack
     * after login.
     */
    public void onEvent(LoginEvent event) {
        LocationHelper.refreshLocation(mContext);
        finish();
    }

    private void assignViews() {
        mVpContent = (ViewPager) findViewById(R.id.vpContent);
        mLoading = (ImageView) findViewById(R.id.loading);
        mRegister = (Button) findViewById(R.id.register);
        mLogin = (Button) findViewById(R.id.login);
        startButton = (Button) findViewById(R.id.startButton);
        buttonArea = (LinearLayout) findViewById(R.id.buttonArea);
    }

    /**
     * Static so the fragment manager can recreate it with its no-argument constructor. The image
     * id travels in the arguments bundle, which is restored along with the fragment.
     */
    public static class LoadingFragment extends Fragment {

        public static LoadingFragment create(int imageRecId, int position) {
            LoadingFragment fragment = new LoadingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("imageRecId", imageRecId);
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int id = getArguments().getInt("imageRecId");
            getArguments().getInt("position");
            View view = View.inflate(getActivity(), R.layout.first_load_fragment, null);
            ImageView imgvPhoto = (ImageView) view.findViewById(R.id.imgvPhoto);
            imgvPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            imgvPhoto.setImageResource(id);
            return view;
        }
    }

    /**
     * FragmentStatePagerAdapter builds pages on demand through getItem and may discard off-screen
     * fragments, so each page must be rebuildable from its position alone.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return LoadingFragment.create(images[position], position);
        }

        @Override
        public int getCount() {
            return images.length;
        }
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
}
