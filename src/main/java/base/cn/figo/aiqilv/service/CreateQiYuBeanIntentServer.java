/*
 * Creates a QiYu post on the IntentService worker thread. Local pictures of the parcelled bean are
 * uploaded to the OSS bucket and their paths swapped for remote URLs. The bean is then sent with a
 * synchronous request, and the outcome is posted as an EventBus event. Failures are counted in the
 * times field, which onHandleIntent reads after uploadPhotoToOss returns and resets before the
 * next intent. The pictures use the same PicBean type as the QiLv bean, with a higher size
 * threshold and a higher JPEG quality.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.QiYuCreateBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.QiYuCreateFailEvent;
import base.cn.figo.aiqilv.event.QiYuCreateSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiYuRequest;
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
import java.util.List;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CreateQiYuBeanIntentServer extends IntentService {

    /**
     * Rewritten in place by uploadPhotoToOss and then sent as is.
     */
    QiYuCreateBean bean;
    private OSSService ossService;
    private OSSBucket bucket;
    /**
     * Its phone or id prefixes each uploaded object name.
     */
    private UserBean userBean;
    /**
     * Incremented on each upload failure and reset to 0 once the upload pass ends.
     */
    private int times = 0;

    /**
     * Only the bean is passed; no cover index is involved here.
     */
    public static void start(Context context, QiYuCreateBean bean) {
        Intent intent = new Intent(context, CreateQiYuBeanIntentServer.class);
        intent.putExtra("bean", bean);
        context.startService(intent);
    }

    public CreateQiYuBeanIntentServer() {
        super("CreateQiYuBeanIntentServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("CreateQiYuBeanIntentServer start");
        // Fetched before the login check. uploadPhotoToOss reads it, so it must be set before that
        // call.
        userBean = AccountHelper.getUser();
        if (AccountHelper.isLogin()) {
            if (intent.hasExtra("bean")) {
                bean = intent.getExtras().getParcelable("bean");
                // Photos go first so the bean sent below carries remote URLs. If any upload failed,
                // the bean is not sent and the failure event is posted instead. Unlike the QiLv
                // service, there is no cover and no progress event.
                uploadPhotoToOss();
                // Any nonzero count aborts the post: 1 failure and 3 failures give the same single
                // failure event.
                if (times > 0) {
                    times = 0;
                    EventBus.getDefault().post(new QiYuCreateFailEvent());
                    return;
                }
                // Also reset on this path, so a reused service instance starts its next intent at
                // 0.
                times = 0;
                Logger.i("uplad bean :" + GsonConverUtil.objectToJson(bean));

                // Either outcome only posts an event; no follow-up service or screen is started.
                QiYuRequest.createQiYuBeanSync(bean, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        EventBus.getDefault().post(new QiYuCreateSuccessEvent());
                    }

                    @Override
                    public void onFail(int status, String message, JSONObject data) throws Exception {
                        EventBus.getDefault().post(new QiYuCreateFailEvent());
                    }
                });
            }
        }
    }

    private void uploadPhotoToOss() {
        // Nothing is cleared here; the failure counter is reset by the caller instead.
        List<QiLvCreateBean.PicBean> picBeans = bean.getPic();
        for (int i = 0; i < picBeans.size(); i++) {
            // Pictures whose URL starts with http count as already remote and are left alone.
            if (!picBeans.get(i).getPic_url().startsWith("http")) {
                File file = new File(picBeans.get(i).getPic_url());
                ossService = OSSServiceProvider.getService();
                bucket = ossService.getOssBucket("iql");


                // An empty or missing file has length 0 and is skipped without counting a failure.
                if (file != null && file.length() > 0) {
                    String fileName;
                    // The name is the phone if set, else the id, followed by _qiyu_ and the
                    // current millis. Id 7 with no phone gives 7_qiyu_ followed by the time.
                    if (TextUtils.isEmpty(userBean.getPhone())) {
                        fileName = userBean.getId() + "_qiyu_" + System.currentTimeMillis();
                    } else {
                        fileName = userBean.getPhone() + "_qiyu_" + System.currentTimeMillis();
                    }

                    final String finalFileName = fileName;
                    final int finalI = i;
                    try {
                        // The flag is set before any upload is tried, so it is true for every
                        // picture reaching this point, whatever the upload's outcome.
                        bean.getPic().get(finalI).setHasUpload(true);
                        Logger.i(file.getPath());
                        Logger.i("file.length():" + file.length());
                        // The threshold is 256000 + 100000 = 356000 bytes. A 400000-byte file is
                        // decoded through ImageUtil.getSmallBitmap at 1200 by 1000 and sent from
                        // memory; a 300000-byte file goes up straight from its path.
                        if (file.length() > 256000 + 100000) {
                            Bitmap bitmap = ImageUtil.getSmallBitmap(file.getPath(), 1200, 1000);
                            OSSData ossData = ossService.getOssData(bucket, finalFileName);
                            byte[] bytes = Bitmap2Byte(bitmap);
                            ossData.setData(bytes, "image/jpg");
                            // Recycled as soon as its bytes are copied out, before the upload.
                            bitmap.recycle();
                            ossData.enableUploadCheckMd5sum();

                            Logger.i("oss data upload");
                            try {
                                ossData.upload();
                                bean.getPic().get(finalI).setPic_url("http://iql.img-cn-shenzhen.aliyuncs.com/" + finalFileName);
                            } catch (OSSException e) {
                                e.printStackTrace();
                                // The in-memory upload is not retried. The failure bumps times,
                                // and the picture keeps its local path.
                                times++;
                            }

                        } else {
                            OSSFile ossFile = ossService.getOssFile(bucket, finalFileName);

                            ossFile.setUploadFilePath(file.getPath(), "image/jpg");
                            ossFile.enableUploadCheckMd5sum();
                            try {
                                Logger.i("ossFile upload");
                                ossFile.upload();
                                bean.getPic().get(finalI).setPic_url("http://iql.img-cn-shenzhen.aliyuncs.com/" + finalFileName);
                            } catch (OSSException e) {
                                e.printStackTrace();
                                // The file-path upload is not retried. The failure bumps times,
                                // and the picture keeps its local path.
                                times++;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Counted like an upload error; the loop moves on to the next picture.
                        e.printStackTrace();
                        times++;
                    }
                }
            }
        }
    }

    /**
     * Same encoding as the QiLv service, but at JPEG quality 90.
     */
    public byte[] Bitmap2Byte(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("CreateQiYuBeanIntentServer onDestroy");
    }
}
