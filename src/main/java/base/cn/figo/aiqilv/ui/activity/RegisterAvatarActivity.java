/*
 * Lets a user who is registering pick one photo, crop it square, upload it to object storage, and
 * then submit the registration with the uploaded image's URL as the avatar. The click handler
 * opens the photo picker, and onActivityResult starts the crop and then shows the cropped preview.
 * attempDone hands the stored path to uploadPhoto, which uploads either a compressed in-memory
 * copy or the file itself. The upload callbacks post Messages to mHandler, which moves the
 * progress dialog, reports failure, or on success registers, logs into chat, saves the token,
 * loads the profile and moves on. avatarPath, userBean, mProgressDialog and mHandler are shared
 * across these steps.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.LoginEvent;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.EMchatHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.utils.FileUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ImageUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.bumptech.glide.Glide;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONObject;

/**
 * Registration step that collects the avatar, drives the upload and registration calls, and then
 * hands off to InputInfoOneActivity.
 */
public class RegisterAvatarActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Intent extra key under which onCreate expects a Parcelable UserBean; the extras are
     * dereferenced directly, so the caller must supply them.
     */
    public static final String EXTRAS_BEAN = "extras_bean";
    /**
     * Result of the permission check started in initView: a grant does nothing, and a denial only
     * shows a toast while the screen stays usable.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            ToastHelper.ShowToast("拒绝授权权限将会影响应用的正常运行", mContext);
        }
    };
    private ImageButton mTakeAvatar;
    private OSSService ossService;
    private OSSBucket bucket;
    /**
     * What codes for the Messages that the upload callbacks send to mHandler: progress, success
     * with URL, and failure.
     */
    public static final int MESSAGE_UPLOAD_PHOTO = 0x001;
    public static final int MESSAGE_SIGN = 0x002;
    public static final int MESSAGE_FAIL = 0x003;
    /**
     * Created in onCreate on the main thread, so callbacks fired by background uploads have their
     * dialog and API work run on that thread.
     */
    private Handler mHandler;
    /**
     * Holds the picked photo's path first and is replaced by the cropped output path only when the
     * crop returns OK, so a cancelled crop leaves the uncropped original in place.
     */
    private String avatarPath;
    /**
     * Stays null until the first upload starts, which is why the failure and registration branches
     * check it before dismissing.
     */
    private ProgressDialog mProgressDialog;
    public static final int REQUEST_CODE = 1;
    /**
     * Registration data from the intent: its id names the temp crop file, its phone builds the
     * upload key, and its avatar is set before registering.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register_avatar);
        userBean = getIntent().getExtras().getParcelable(EXTRAS_BEAN);
        findViews();
        initView();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_UPLOAD_PHOTO) {
                    // The float cast avoids integer division, which would give 0 until the upload
                    // finishes; e.g. arg1=30000 and arg2=120000 give 0.25*100 = 25.
                    int progress = (int) ((float) msg.arg1 / msg.arg2 * 100);
                    Logger.i(String.format("what:%d, progres:%d, total:%d,progress:%d", msg.what, msg.arg1, msg.arg2, progress));
                    mProgressDialog.setProgress(progress);
                } else if (msg.what == MESSAGE_FAIL) {
                    ToastHelper.ShowToast("上传失败，请重试", mContext);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } else if (msg.what == MESSAGE_SIGN) {
                    // The registration call reports no byte progress, so the same dialog switches
                    // to an indeterminate spinner.
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // obj carries the public URL built from the object key in the upload success
                    // callback.
                    userBean.setAvatar((String) msg.obj);
                    addApiCall(AccountRequest.register(mContext, userBean, new ApiCallBack() {
                        @Override
                        public void onSuccess(JSONObject data, String message) throws Exception {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            String token = data.getString("sid");
                            String uid = data.getString("uid");
                            String hxPassword = data.getString("hx_password");
                            // Any existing chat session is closed first so that the login below
                            // runs under the newly registered uid.
                            if (EMChat.getInstance().isLoggedIn()) {
                                EMChatManager.getInstance().logout();
                            }
                            EMchatHelper.Login(uid, hxPassword);
                            AccountHelper.saveToken(token);
                            // The profile is fetched with the saved token; goToInof runs whether
                            // the fetch succeeds or fails, and on failure UserInfoIntentService is
                            // started instead.
                            addApiCall(AccountRequest.getUserInfo(mContext, new ApiCallBack() {
                                @Override
                                public void onSuccess(JSONObject data, String message) throws Exception {
                                    if (data != null) {
                                        // This local userBean shadows the field, so the profile
                                        // from the server never replaces the registration data
                                        // held by the activity.
                                        UserBean userBean = GsonConverUtil.jsonToBean(data.toString(), UserBean.class);
                                        if (userBean != null) {
                                            AccountHelper.saveUser(userBean);
                                            EventBus.getDefault().post(new UserInfoRefreshEvent());
                                        }
                                    }
                                    goToInof();
                                }

                                @Override
                                public void onFail(int status, String message, JSONObject data) throws Exception {
                                    UserInfoIntentService.start(mContext);
                                    goToInof();
                                }
                            }));

                        }

                        @Override
                        public void onFail(int status, String message, JSONObject data) throws Exception {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            ToastHelper.ShowToast(message, mContext);
                        }
                    }));
                }
            }
        };

    }


    /**
     * Ends registration: shows a toast, opens the next step, posts LoginEvent for subscribers and
     * finishes so Back can't return here.
     */
    private void goToInof() {
        ToastHelper.ShowToast("成功注册", mContext);
        Intent intent = new Intent(mContext, InputInfoOneActivity.class);
        startActivity(intent);
        EventBus.getDefault().post(new LoginEvent());
        finish();
    }

    @Override
    public void onClick(View v) {
        // The picker is limited to one photo because only the first selection is ever used.
        if (v == mTakeAvatar) {
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            intent.setPhotoCount(1);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                // The picker returns its selection under this key; an empty list leaves avatarPath
                // unchanged.
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos.size() > 0) {
                    avatarPath = photos.get(0);
                    Uri source = Uri.fromFile(new File(avatarPath));
                    File file;
                    try {
                        // createTempFile adds a unique part to the name, so repeated picks in the
                        // app cache dir never overwrite each other's crop output.
                        file = File.createTempFile("avatar" + userBean.getId(), ".jpg", FileUtil.getAppCacheDir(mContext));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastHelper.ShowToast("无法编辑图片", mContext);
                        return;
                    }
                    Uri destination = Uri.fromFile(file);
                    // The cropped result comes back through onActivityResult with
                    // Crop.REQUEST_CROP and is handled by the check below.
                    Crop.of(source, destination).asSquare().start(this);
                    Logger.i("avatarPath:" + avatarPath);
                }
            }

        }
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            Uri uri = Crop.getOutput(data);
            avatarPath = uri.getPath();
            // Shows the cropped image in the button as a preview; the 0.1 thumbnail loads a
            // tenth-size version first.
            Glide.with(mContext)
                    .load(avatarPath)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_photo_black_48dp)
                    .error(R.drawable.ic_broken_image_black_48dp)
                    .into(mTakeAvatar);
        }
    }

    public void attempDone(View view) {
        // Uploading can't start without a chosen image; if the file at the path no longer exists,
        // nothing happens and no message is shown.
        if (TextUtils.isEmpty(avatarPath)) {
            ToastHelper.ShowToast("请先设置头像", mContext);
        } else {
            File file = new File(avatarPath);
            if (file != null && file.exists() && file.getTotalSpace() > 0) {
                uploadPhoto(file);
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
        showTitle("请上传真实头像");
        // Asks for storage, location and camera at screen start; a denial offers a shortcut to the
        // system settings.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setGotoSettingButton(true)
                .setGotoSettingButtonText("去设置")
                .setDeniedCloseButtonText("取消")
                .setDeniedMessage("使用应用需要授权以下权限")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
                .check();

    }

    private void findViews() {
        mTakeAvatar = (ImageButton) findViewById(R.id.takeAvatar);
        mTakeAvatar.setOnClickListener(this);
    }

    private void uploadPhoto(File file) {
        // The length check is repeated inside for the key and upload branch; an empty or null file
        // only produces a toast.
        if (file != null && file.length() > 0) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMax(100);
            mProgressDialog.show();
            ossService = OSSServiceProvider.getService();
            bucket = ossService.getOssBucket("iql");
            if (file != null && file.length() > 0) {
                String key;
                // The timestamp keeps keys distinct between attempts, and users without a phone
                // number get a fixed email prefix instead.
                if (TextUtils.isEmpty(userBean.getPhone())) {
                    key = "email_register_" + System.currentTimeMillis();
                } else {
                    key = userBean.getPhone() + "_register_" + System.currentTimeMillis();
                }
                // Files over 128 KiB (131072 bytes) are decoded to a bitmap bounded by 512x512,
                // re-encoded as JPEG and uploaded from memory; smaller files are sent unchanged
                // through ossUpload.
                if (file.length() > 128 * 1024) {//大于128k压缩
                    Bitmap bitmap = ImageUtil.getSmallBitmap(file.getPath(), 512, 512);
                    OSSData ossData = ossService.getOssData(bucket, key);
                    ossData.setData(Bitmap2Byte(bitmap), "image/jpg");
                    // The bitmap can be recycled here because its JPEG bytes were already copied
                    // into ossData by Bitmap2Byte.
                    bitmap.recycle();
                    // Has the storage client verify the upload's MD5 checksum.
                    ossData.enableUploadCheckMd5sum();
                    Logger.i("oss data upload");
                    try {
                        ossData.uploadInBackground(new SaveCallback() {

                            @Override
                            public void onSuccess(String objectKey) {
                                Logger.i("http://img.bucket.example/" + objectKey);
                                Message message = new Message();
                                message.what = MESSAGE_SIGN;
                                message.obj = "http://img.bucket.example/" + objectKey;
                                mHandler.sendMessage(message);
                            }

                            @Override
                            public void onProgress(String objectKey, int byteCount, int totalSize) {
                                Message message = new Message();
                                message.what = MESSAGE_UPLOAD_PHOTO;
                                message.arg1 = byteCount;
                                message.arg2 = totalSize;
                                mHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(String objectKey, OSSException ossException) {
                                ossException.printStackTrace();
                                Message message = new Message();
                                message.what = MESSAGE_FAIL;
                                mHandler.sendMessage(message);
                                Logger.i(objectKey);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.printStackTrace();
                        ToastHelper.ShowToast("图片上传失败", mContext);
                    }
                } else {
                    OSSFile ossFile = ossService.getOssFile(bucket, key);
                    ossUpload(ossFile, file.getPath());

                }
            }
        } else {
            ToastHelper.ShowToast("请拍摄图片", mContext);
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 60 into a memory buffer and returns its bytes for the
     * in-memory upload.
     */
    public byte[] Bitmap2Byte(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] datas = baos.toByteArray();
        return datas;
    }

    /**
     * File-based upload for small images, with the same three callbacks as the in-memory path, so
     * both paths end in the same handler branches.
     */
    private void ossUpload(OSSFile ossFile, String path) {
        try {
            Logger.i(path);
            // Setting the upload path can throw FileNotFoundException, which is caught below and
            // shown as an upload failure toast.
            ossFile.setUploadFilePath(path, "image/jpg");
            ossFile.uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String s) {
                    Logger.i("http://img.bucket.example/" + s);
                    Message message = new Message();
                    message.what = MESSAGE_SIGN;
                    message.obj = "http://img.bucket.example/" + s;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    Message message = new Message();
                    message.what = MESSAGE_UPLOAD_PHOTO;
                    message.arg1 = byteCount;
                    message.arg2 = totalSize;
                    mHandler.sendMessage(message);
                }


                @Override
                public void onFailure(String s, OSSException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = MESSAGE_FAIL;
                    mHandler.sendMessage(message);
                    Logger.i(s);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastHelper.ShowToast("图片上传失败", mContext);
        }
    }
}
