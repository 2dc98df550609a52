/*
 * Publishes a new QiLv post on the IntentService worker thread. Each local picture of the
 * parcelled bean is uploaded to the OSS bucket and its path swapped for a remote URL; then a cover
 * is picked and the bean is sent with a synchronous request. Progress, success and failure reach
 * the UI only as EventBus events. The bean, OSS handles, user and failure list are instance fields
 * written in onHandleIntent and read by uploadPhotoToOss, so that call order must be kept. Queued
 * intents are handled one at a time by the same instance, which reuses these fields.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.QiLvCreateFailEvent;
import base.cn.figo.aiqilv.event.QiLvCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoUploadSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoUploadingEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiLvRequest;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ImageUtil;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CreateQiLvBeanIntentServer extends IntentService {

    /**
     * Set from the intent extra. uploadPhotoToOss rewrites its picture URLs in place, and this
     * same object is then sent.
     */
    QiLvCreateBean bean;
    private OSSService ossService;
    private OSSBucket bucket;
    /**
     * Read for each intent before the login check; uploadPhotoToOss takes the phone or id from it
     * to name uploaded objects.
     */
    UserBean userBean;


    /**
     * onHandleIntent only checks whether this is empty; the indexes themselves are not read.
     */
    List<Integer> PhotoUploadFailList = new ArrayList<>();

    /**
     * coverPageItem may be any index, since out-of-range values are clamped to 0 later. The bean
     * travels as a Parcelable extra and is read back with getParcelable.
     */
    public static void start(Context context, QiLvCreateBean bean,int coverPageItem) {
        Intent intent = new Intent(context, CreateQiLvBeanIntentServer.class);
        intent.putExtra("bean", bean);
        intent.putExtra("coverPosition", coverPageItem);
        context.startService(intent);
    }

    public CreateQiLvBeanIntentServer() {
        super("CreateQiLvBeanIntentServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("DriverInfoIntentServer start");
        userBean = AccountHelper.getUser();
        if (AccountHelper.isLogin()) {
            if (intent.hasExtra("bean")) {
                bean = intent.getExtras().getParcelable("bean");
                // getInt yields 0 when the extra is absent, which selects the first picture.
                final int coverPageItem = intent.getExtras().getInt("coverPosition");
                // Must run before the cover is chosen, because the cover URL is copied from a
                // picture this call may have rewritten to its remote URL.
                uploadPhotoToOss();
                // A picture that failed to upload still has its local path, so nothing is sent.
                if (!PhotoUploadFailList.isEmpty()) {
                    EventBus.getDefault().post(new QiLvCreateFailEvent());
                    return;
                }

                int coverPosition;

                // Out-of-range choices fall back to the first picture. With 3 pictures, 5 and -1
                // both give 0, while 2 stays 2.
                if (coverPageItem < 0 || coverPageItem > bean.getPic().size() - 1) {
                    coverPosition = 0;
                } else {
                    coverPosition = coverPageItem;
                }

                // Copies the already rewritten URL, so the cover names the uploaded object rather
                // than the local path.
                bean.setCover_url(bean.getPic().get(coverPosition).getPic_url());

                Logger.i("upload bean :" + GsonConverUtil.objectToJson(bean));

                // Reached only when every attempted upload succeeded.
                QiLvRequest.createQiLvBeanSync(bean, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        EventBus.getDefault().post(new QiLvCreateSuccessEvent());
                        UserInfoIntentService.start(CreateQiLvBeanIntentServer.this);
                        // The new post's id comes back as the int field tid and is passed on as a
                        // String, so 42 becomes "42". getInt throws JSONException if tid is
                        // missing or not a number, after the success event has already been
                        // posted.
                        QiLvDetailActivity.openFromServer(CreateQiLvBeanIntentServer.this, String.valueOf(data.getInt("tid")));
                        }

                    // Logs status and message, then posts the same failure event used for upload
                    // failures.
                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        Logger.i("status:" + status);
                        Logger.i("message:" + message);
                        EventBus.getDefault().post(new QiLvCreateFailEvent());
                    }
                });
            }
        }
    }

    /**
     * Only pictures whose pic_url does not start with "http" are treated as local paths and
     * uploaded. A failed upload leaves the local path in place, notes the picture's index in
     * PhotoUploadFailList and the loop moves on to the next picture.
     */
    void uploadPhotoToOss() {
        // The list is a field that outlives a single intent, so it must be cleared first.
        // Otherwise an earlier failure would also fail the next post.
        PhotoUploadFailList.clear();
        List<QiLvCreateBean.PicBean> picBeans = bean.getPic();
        for (int i = 0; i < picBeans.size(); i++) {
            if (!picBeans.get(i).getPic_url().startsWith("http")) {
                File file = new File(picBeans.get(i).getPic_url());
                // The service and bucket are fetched again for each local picture and stored in
                // the fields.
                ossService = OSSServiceProvider.getService();
                bucket = ossService.getOssBucket("iql");


                // An empty or missing file has length 0 and is skipped without being added to the
                // failure list, so its local path stays in the bean.
                if (file != null && file.length() > 0) {
                    String fileName;
                    // The object name is the phone if set, else the user id, followed by
                    // _register_ and the current millis. A user with id 7 and no phone gets
                    // 7_register_ followed by the time.
                    if (TextUtils.isEmpty(userBean.getPhone())) {
                        fileName = userBean.getId() + "_register_" + System.currentTimeMillis();
                    } else {
                        fileName = userBean.getPhone() + "_register_" + System.currentTimeMillis();
                    }

                    final String finalFileName = fileName;
                    final int finalI = i;
                    // Posted before each attempt with the picture index and the total picture
                    // count, remote pictures included.
                    EventBus.getDefault().post(new QiLvPhotoUploadingEvent(finalI, bean.getPic().size()));
                    try {
                        Logger.i(file.getPath());
                        Logger.i("file.length():" + file.length());
                        // Files over 256000 bytes are decoded through ImageUtil.getSmallBitmap at
                        // 1000 by 1000, recompressed by Bitmap2Byte and uploaded from memory. A
                        // 300000-byte file takes this branch; a 200000-byte one goes up straight
                        // from its path.
                        if (file.length() > 256000) {
                            Bitmap bitmap = ImageUtil.getSmallBitmap(file.getPath(), 1000, 1000);
                            OSSData ossData = ossService.getOssData(bucket, finalFileName);
                            byte[] bytes = Bitmap2Byte(bitmap);
                            ossData.setData(bytes, "image/jpg");
                            // Recycled once its bytes are copied out, before the upload runs.
                            bitmap.recycle();
                            ossData.enableUploadCheckMd5sum();

                            Logger.i("oss data upload");
                            try {
                                ossData.upload();
                                // The URL is replaced only after upload returns without an
                                // exception, so a failed picture keeps its local path.
                                bean.getPic().get(finalI).setPic_url("http://iql.img-cn-shenzhen.aliyuncs.com/" + finalFileName);
                                bean.getPic().get(finalI).setHasUpload(true);
                                EventBus.getDefault().post(new QiLvPhotoUploadSuccessEvent(finalI, bean.getPic().size()));
                            } catch (OSSException e) {
                                e.printStackTrace();
                                PhotoUploadFailList.add(finalI);
                            }
                        } else {
                            OSSFile ossFile = ossService.getOssFile(bucket, finalFileName);

                            ossFile.setUploadFilePath(file.getPath(), "image/jpg");
                            ossFile.enableUploadCheckMd5sum();
                            try {
                                Logger.i("ossFile upload");
                                ossFile.upload();
                                // In this branch the success event is posted before the URL is
                                // rewritten, the opposite order from the in-memory branch.
                                EventBus.getDefault().post(new QiLvPhotoUploadSuccessEvent(finalI, bean.getPic().size()));
                                bean.getPic().get(finalI).setPic_url("http://iql.img-cn-shenzhen.aliyuncs.com/" + finalFileName);
                                bean.getPic().get(finalI).setHasUpload(true);
                            } catch (OSSException e) {
                                e.printStackTrace();
                                PhotoUploadFailList.add(finalI);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Handled like an upload error: the index is recorded and the loop moves
                        // on.
                        e.printStackTrace();
                        PhotoUploadFailList.add(finalI);
                    }
                }
            }
        }
    }

    /**
     * Encodes as JPEG at quality 60 into an in-memory buffer and returns its bytes; compress
     * leaves the bitmap itself unchanged.
     */
    public byte[] Bitmap2Byte(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos.toByteArray();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("CreateQiLvBeanIntentServer onDestroy");
    }
}
