/*
 * Settings screen that sends each button to a sub-screen or action, keeps the shown phone number
 * current, and handles logout and chat background changes. onCreate binds the views before
 * initView reads the account, then registers with EventBus, and onDestroy unregisters. The two
 * onEventMainThread handlers therefore receive events only while the activity exists. A background
 * change goes through the photo picker and comes back in onActivityResult, where the picked file
 * is copied into the app cache before EMchatHelper is given the new file.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.BindPhoneSuccessEvent;
import base.cn.figo.aiqilv.event.LogoutEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.EMchatHelper;
import base.cn.figo.aiqilv.helper.WebHelper;
import base.cn.figo.aiqilv.utils.FileUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 设置
 */
public class SettingActivity extends BaseHeadActivity implements View.OnClickListener {
    private Button mBindAccount, mChatBackground, mBlack, mFeedback, mHelp, mChangePassword, mCleanCache, mLogout;
    private TextView bindPhone;
    /**
     * Request code that marks the photo picker's result in onActivityResult.
     */
    public static final int REQUEST_CODE_CHANGE_BACKGROUNP = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_setting);
        findViews();
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. A logout from anywhere,
     * including this screen's own dialog, closes this screen.
     */
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    /**
     * Updates the shown number after a bind or rebind made in another screen.
     */
    public void onEventMainThread(BindPhoneSuccessEvent event) {
        bindPhone.setText(event.phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBindAccount) {
            UserBean userBean = AccountHelper.getUser();
            // With no phone yet, the bind flow opens; with a phone already set, the change-binding
            // flow opens.
            if (TextUtils.isEmpty(userBean.getPhone())) {
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ChangeBindPHoneActivity.class);
                startActivity(intent);
            }
        } else if (v == mChatBackground) {
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            // Allows one photo only and no camera entry, and the result comes back under
            // REQUEST_CODE_CHANGE_BACKGROUNP.
            intent.setPhotoCount(1);
            intent.setShowCamera(false);
            startActivityForResult(intent, REQUEST_CODE_CHANGE_BACKGROUNP);
        } else if (v == mBlack) {
            Intent intent = new Intent(mContext, BlackListActivity.class);
            startActivity(intent);
        } else if (v == mFeedback) {
            Intent intent = new Intent(mContext, FeedBackActivity.class);
            startActivity(intent);
        } else if (v == mHelp) {
            WebHelper.openWeb(mContext, "http://www.travelapp.example/", "帮助");
        } else if (v == mChangePassword) {
            UserBean userBean = AccountHelper.getUser();
            if (userBean != null) {
                // A valid mobile number is used over the email as the account to change. If
                // neither passes its check, nothing opens.
                if (RegexUtils.checkMobile(userBean.getPhone())) {
                    ChangePassWordActivity.open(mContext, userBean.getPhone());
                } else if (RegexUtils.checkEmail(userBean.getEmail())) {
                    ChangePassWordActivity.open(mContext, userBean.getEmail());
                }
            }
        } else if (v == mCleanCache) {
            // Clears Fresco's memory and disk image caches.
            Fresco.getImagePipeline().clearCaches();
            ToastHelper.ShowToast("缓存已清理", mContext);
        } else if (v == mLogout) {
            new MaterialDialog.Builder(mContext)
                    .negativeText("取消")
                    .positiveText("确定")
                    .title("退出当前账号？")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Local user data is cleared before LogoutEvent is posted, so
                            // subscribers that react to it see no logged-in user. The event also
                            // reaches this activity's own handler, and StartActivity then opens as
                            // the next screen.
                            AccountHelper.clearUserData(mContext);
                            EventBus.getDefault().post(new LogoutEvent());
                            setResult(RESULT_OK);
                            Intent intent = new Intent(mContext, StartActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).show();
        }
    }

    private void initView() {
        showTitle("设置");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AccountHelper accountHelper = new AccountHelper();
        UserBean userBean = accountHelper.getUser();
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.getPhone())) {
                bindPhone.setText(userBean.getPhone());
            }
        } else {
            // Without a stored user the screen closes at once.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled, so a cancelled picker changes nothing.
        if (requestCode == REQUEST_CODE_CHANGE_BACKGROUNP && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Logger.i(GsonConverUtil.objectToJson(photos));
                if (photos != null && photos.size() > 0) {
                    // Only the first path is used, and the file must exist and be non-empty.
                    File file = new File(photos.get(0));
                    if (file != null && file.exists() && file.length() > 0) {
                        Logger.i("file.length():" + file.length());
                        Logger.i("file.getPath():" + file.getPath());
                        // The copy goes into the app cache directory under a timestamped name, so
                        // each change writes a new file and earlier copies remain.
                        File newFile =
                                new File(FileUtil.getAppCacheDir(mContext).getPath() + "/chat_backgroup" + System.currentTimeMillis());
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        try {
                            newFile.createNewFile();
                            copy(file, newFile);
                            EMchatHelper.saveChatBackgroup(newFile);
                            ToastHelper.ShowToast("聊天背景设置成功", mContext);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies src to dst through a 1 KB buffer until read returns no more bytes, overwriting dst.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    /**
     * All eight buttons route to onClick, while bindPhone only displays the number.
     */
    private void findViews() {
        mBindAccount = (Button) findViewById(R.id.bindAccount);

        mChatBackground = (Button) findViewById(R.id.chatBackground);


        mBlack = (Button) findViewById(R.id.black);

        mFeedback = (Button) findViewById(R.id.feedback);

        mHelp = (Button) findViewById(R.id.help);

        mChangePassword = (Button) findViewById(R.id.changePassword);

        mCleanCache = (Button) findViewById(R.id.cleanCache);

        mLogout = (Button) findViewById(R.id.logout);

        bindPhone = (TextView) this.findViewById(R.id.bindPhone);

        mBindAccount.setOnClickListener(this);
        mChatBackground.setOnClickListener(this);
        mBlack.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mChangePassword.setOnClickListener(this);
        mCleanCache.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }
}
