/*
 * Lets the user pick one photo, crop it to a square, preview it and upload it as the account's new
 * avatar to an OSS bucket. A tap on the avatar button opens the picker. onActivityResult sends the
 * chosen photo to Crop, writing into a temp file in the app cache, and then takes the cropped file
 * as avatarPath and shows it. attempDone starts the upload. The upload callbacks report progress,
 * failure and success as Messages to mHandler, which drives the progress dialog. On success it
 * stores the returned URL as the user's avatar, saves the user, starts SaveUserInfoIntentService,
 * sets RESULT_OK and finishes.
 */
package base.cn.figo.aiqilv.ui.activity;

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
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.service.SaveUserInfoIntentService;
import base.cn.figo.aiqilv.utils.FileUtil;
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
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class UserAvatarEditActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Request code for the photo picker; the crop step returns under Crop.REQUEST_CROP instead,
     * and onActivityResult tells the two apart.
     */
    public static final int REQUEST_CODE = 1;

    private ImageButton mTakeAvatar;

    /**
     * Loaded once in onCreate; on a successful upload its avatar is replaced and it is saved back
     * through AccountHelper.
     */
    private UserBean userBean;
    /**
     * First holds the picked photo's path, then the cropped file's path; attempDone uploads
     * whatever it holds last.
     */
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register_avatar);
        userBean = AccountHelper.getUser();
        findViews();
        initView();
        // The Handler is created in onCreate, so it is bound to this thread's looper and upload
        // callbacks reach the dialog through it. It exists before attempDone can ever run.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_UPLOAD_PHOTO) {
                    // Percent is arg1 out of arg2 with float division: 3000 of 12000 gives 0.25 ×
                    // 100 = 25.
                    int progress = (int) ((float) msg.arg1 / msg.arg2 * 100);
                    Logger.i(String.format("what:%d, progres:%d, total:%d,progress:%d", msg.what, msg.arg1, msg.arg2, progress));

                    mProgressDialog.setProgress(progress);
                } else if (msg.what == MESSAGE_FAIL) {

                    ToastHelper.ShowToast("上传失败，请重试", mContext);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } else if (msg.what == MESSAGE_SIGN) {
                    // msg.obj carries the uploaded image's URL built in the success callback; it
                    // becomes the new avatar before the user is saved and the screen closes.
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    userBean.setAvatar((String) msg.obj);
                    AccountHelper.saveUser(userBean);
                    setResult(MainActivity.RESULT_OK);
                    SaveUserInfoIntentService.start(mContext);
                    mProgressDialog.dismiss();
                    finish();
                }

            }
        };
    }


    @Override
    public void onClick(View v) {

        // The picker is limited to one photo, so only the first entry of its result is ever used.
        if (v == mTakeAvatar) {
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            intent.setPhotoCount(1);

            startActivityForResult(intent, REQUEST_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker and crop results are checked in two separate ifs because they come back under
        // different request codes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos.size() > 0) {
                    avatarPath = photos.get(0);
                    Uri source = Uri.fromFile(new File(avatarPath));
                    File file = null;
                    try {
                        // createTempFile adds its own unique part to the name, so repeated crops
                        // do not overwrite each other. If the file cannot be made, the crop is
                        // skipped and a toast is shown.
                        file = File.createTempFile("avatar" + userBean.getId(), ".jpg", FileUtil.getAppCacheDir(mContext));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastHelper.ShowToast("无法编辑图片", mContext);
                        return;
                    }
                    Uri destination = Uri.fromFile(file);
                    // Forces a square crop; the result comes back to onActivityResult under
                    // Crop.REQUEST_CROP.
                    Crop.of(source, destination).asSquare().start(this);
                    Logger.i("avatarPath:" + avatarPath);
                }

            }
        }
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = Crop.getOutput(data);
                // The cropped file's path replaces the picked photo's path, so the upload sends
                // the cropped image.
                avatarPath = uri.getPath();
                // thumbnail(0.1f) shows a tenth-size version first while the full preview loads.
                Glide.with(mContext)
                        .load(avatarPath)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.ic_photo_black_48dp)
                        .error(R.drawable.ic_broken_image_black_48dp)
                        .into(mTakeAvatar);
            }
        }

    }

    /**
     * With no path set it shows a toast. Otherwise it uploads only when the file exists and the
     * size check passes; if not, nothing visible happens.
     */
    public void attempDone(View view) {
        //页面验证
        if (TextUtils.isEmpty(avatarPath)) {
            ToastHelper.ShowToast("请先设置头像", mContext);
        } else {
            File file = new File(avatarPath);
            if (file.exists() && file.getTotalSpace() > 0) {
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
        showTitle("修改头像");

        // Shows the current avatar, requested at width 400 through FrescoHelper, until a new one
        // is cropped.
        Glide.with(mContext)
                .load(FrescoHelper.getUriDiyWidth(userBean.getAvatar(), 400))
                .centerCrop()
                .placeholder(R.drawable.ic_photo_black_48dp)
                .error(R.drawable.ic_broken_image_black_48dp)
                .into(mTakeAvatar);
    }

    private void findViews() {
        mTakeAvatar = (ImageButton) findViewById(R.id.takeAvatar);
        mTakeAvatar.setOnClickListener(this);
    }


    private Handler mHandler;
    /**
     * Message codes that uploadPhoto's callbacks send to mHandler: progress, success with the URL,
     * and failure.
     */
    public static final int MESSAGE_UPLOAD_PHOTO = 1;
    public static final int MESSAGE_SIGN = 2;
    public static final int MESSAGE_FAIL = 3;
    private ProgressDialog mProgressDialog;

    /**
     * Shows a horizontal dialog from 0 to 100, then names the object after the user's phone, or
     * the user id when the phone is empty. For example, id 42 with no phone gives "42_avatar_"
     * followed by the current time in milliseconds.
     */
    private void uploadPhoto(File file) {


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
                if (TextUtils.isEmpty(userBean.getPhone())) {
                    key = userBean.getId() + "_" + "avatar_" + System.currentTimeMillis();
                } else {
                    key = userBean.getPhone() + "_" + "avatar_" + System.currentTimeMillis();
                }
                // Files over 1024 × 128 = 131072 bytes are shrunk to fit 512×512 and re-encoded
                // before upload. Smaller files are sent unchanged through ossUpload.
                if (file.length() > 1024 * 128) {

                    Bitmap bitmap = ImageUtil.getSmallBitmap(file.getPath(), 512, 512);
                    OSSData oss = ossService.getOssData(bucket, key);
                    oss.setData(Bitmap2Byte(bitmap), "image/jpg");
                    // The bitmap can be recycled here because Bitmap2Byte already copied its
                    // pixels into the byte array passed to setData.
                    bitmap.recycle();
                    oss.enableUploadCheckMd5sum();  // enable md5 check
                    Logger.i("oss data upload");
                    try {
                        oss.uploadInBackground(new SaveCallback() {
                            @Override
                            public void onSuccess(String s) {
                                // The success key is joined to a fixed URL prefix, and that full
                                // URL is what MESSAGE_SIGN carries to the handler.
                                Logger.i("http://img.oss-bucket.example/" + s);
                                Message message = new Message();
                                message.what = MESSAGE_SIGN;
                                message.obj = "http://img.oss-bucket.example/" + s;
                                mHandler.sendMessage(message);
                            }

                            @Override
                            public void onProgress(String s, int i, int i1) {
                                Message message = new Message();
                                message.what = MESSAGE_UPLOAD_PHOTO;
                                message.arg1 = i;
                                message.arg2 = i1;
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
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.printStackTrace();
                        ToastHelper.ShowToast("图片上传失败", mContext);
                        return;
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
     * Encodes the bitmap as JPEG at quality 60 into memory and returns the bytes.
     */
    public byte[] Bitmap2Byte(Bitmap bm) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);

        return baos.toByteArray();

    }

    /**
     * Both are fetched again on every uploadPhoto call before either upload path uses them.
     */
    private OSSService ossService;
    private OSSBucket bucket;

    /**
     * Uploads the file straight from disk, with the same three callbacks as the byte-array path.
     * If setting the file path throws FileNotFoundException, a toast is shown and no upload
     * starts.
     */
    private void ossUpload(OSSFile ossFile, String path) {
        try {
            Logger.i(path);
            ossFile.setUploadFilePath(path, "image/jpg");
            ossFile.uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String s) {
                    Logger.i("http://img.oss-bucket.example/" + s);
                    Message message = new Message();
                    message.what = MESSAGE_SIGN;
                    message.obj = "http://img.oss-bucket.example/" + s;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onProgress(String s, int i, int i1) {
                    Message message = new Message();
                    message.what = MESSAGE_UPLOAD_PHOTO;
                    message.arg1 = i;
                    message.arg2 = i1;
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
            return;
        }
    }
}
