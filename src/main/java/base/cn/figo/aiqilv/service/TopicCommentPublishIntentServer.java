/*
 * Takes the comment bean from the intent on the IntentService worker thread and uploads each local
 * photo path in its pic_list to an OSS bucket, replacing each uploaded entry with its remote
 * address. It then sends the comment through TopicRequest. Results go out only as EventBus events:
 * a fail event keyed by the topic id if an upload or the request fails, or a success event with
 * the topic id and the parsed comment. Nothing is posted when the user is logged out or the intent
 * has no bean. The bean and userBean fields are set per intent in onHandleIntent before
 * uploadPhotoToOss reads them.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import base.cn.figo.aiqilv.bean.TopicCommentBean;
import base.cn.figo.aiqilv.bean.TopicCommentPublishBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.PublishTopciCommentFailEvent;
import base.cn.figo.aiqilv.event.PublishTopicCommentSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.TopicRequest;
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
 * 发布评论的服务
 */
public class TopicCommentPublishIntentServer extends IntentService {
    /**
     * Comment being published for the current intent; its pic_list is rewritten in place during
     * upload, so the later request sends the updated list.
     */
    TopicCommentPublishBean bean;
    /**
     * Account read at the start of each intent; its phone, or its email when the phone is empty,
     * prefixes every uploaded object key.
     */
    UserBean userBean;
    private OSSService ossService;
    private OSSBucket bucket;

    /**
     * Packs the bean under the "bean" key, which onHandleIntent checks with hasExtra and reads
     * back with getParcelable, so both keys must match.
     */
    public static void start(Context context, TopicCommentPublishBean bean) {
        Intent intent = new Intent(context, TopicCommentPublishIntentServer.class);
        intent.putExtra("bean", bean);
        context.startService(intent);
    }

    public TopicCommentPublishIntentServer() {
        // The string only names the worker thread.
        super("PublishTopicIntentServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("PublishTopicIntentServer start");

        // Read again for every intent so that upload keys use the account that is current at that
        // moment.
        userBean = AccountHelper.getUser();

        // When the user is logged out or the extra is missing, the intent is dropped without any
        // event.
        if (AccountHelper.isLogin() && intent.hasExtra("bean")) {
            bean = intent.getExtras().getParcelable("bean");

            //上传图片到oss
            if (!uploadPhotoToOss()) {
                // One failed upload stops the request from being sent, even though earlier photos
                // may already have been replaced by remote addresses in the bean.
                EventBus.getDefault().post(new PublishTopciCommentFailEvent(bean.tpid));
                return;
            }

            // Photos are uploaded first, so pic_list already holds remote URLs when the comment is
            // sent. If an upload failed, the comment is not sent and the failure event is posted.
            TopicRequest.publishTopicComment(bean, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // Stays null when the response does not parse, and the success event still
                    // fires with it, so listeners must accept a null comment.
                    TopicCommentBean commentBean=null;
                    try {
                        commentBean = GsonConverUtil.jsonToBean(data.toString(), TopicCommentBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(new PublishTopicCommentSuccessEvent(bean.tpid,commentBean));
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    EventBus.getDefault().post(new PublishTopciCommentFailEvent(bean.tpid));
                }
            });
        }
    }

    /**
     * Returns false if a photo failed to upload; that entry keeps its local path.
     */
    boolean uploadPhotoToOss() {
        // Starts true and is only ever cleared, so a single failed photo makes the result false
        // while the loop still goes on to upload later photos.
        boolean uploaded = true;
        //如果有图片
        if (bean.pic_list != null) {

            List<String> picBeans = bean.pic_list;
            for (int i = 0; i < picBeans.size(); i++) {
                //如果不是网络图片
                if (!picBeans.get(i).startsWith("http")) {
                    File file = new File(picBeans.get(i));
                    ossService = OSSServiceProvider.getService();
                    bucket = ossService.getOssBucket("iql");

                    // File.length() is 0 for an empty or missing file, so such entries are
                    // skipped, keep their local path and do not clear uploaded.
                    if (file != null && file.length() > 0) {
                        // Key is the phone or email, then "_topic_", then the current time in
                        // milliseconds, e.g. <phone>_topic_<millis>.
                        String imgUrl="";
                        if (TextUtils.isEmpty(userBean.getPhone())){
                            imgUrl = userBean.getEmail() + "_topic_" + System.currentTimeMillis();
                        }else{
                            imgUrl = userBean.getPhone() + "_topic_" + System.currentTimeMillis();
                        }
                        //如果大于250KB，裁剪
                        int finalI = i;
                        try {
                            Logger.i(file.getPath());
                            Logger.i("file.length():"+file.length());
                            // The cut-off is 256000 bytes (250 KB). Larger files are decoded
                            // through ImageUtil.getSmallBitmap with 1000 by 1000, JPEG-encoded by
                            // Bitmap2Byte and uploaded as bytes. Smaller files are uploaded
                            // straight from their path.
                            if (file.length() > 256000) {
                                Bitmap bitmap = ImageUtil.getSmallBitmap(file.getPath(), 1000, 1000);
                                OSSData oss = ossService.getOssData(bucket, imgUrl);
                                oss.setData(Bitmap2Byte(bitmap), "image/jpg");
                                // Recycled as soon as its bytes are taken, because only the byte
                                // array is uploaded.
                                bitmap.recycle();
                                oss.enableUploadCheckMd5sum();
                                Logger.i("oss data upload");
                                try {
                                    oss.upload();
                                    // Entry i is replaced only when upload returns without an
                                    // OSSException; on failure it keeps its local path.
                                    bean.pic_list.set(finalI, "http://iql.img-cn-shenzhen.aliyuncs.com/" + imgUrl);
                                } catch (OSSException e) {
                                    e.printStackTrace();
                                    uploaded = false;
                                }

                            } else {
                                OSSFile ossFile = ossService.getOssFile(bucket, imgUrl);
                                ossFile.setUploadFilePath(file.getPath(), "image/jpg");
                                ossFile.enableUploadCheckMd5sum();
                                try {
                                    Logger.i("ossFile upload");
                                    ossFile.upload();
                                    bean.pic_list.set(finalI, "http://iql.img-cn-shenzhen.aliyuncs.com/" + imgUrl);
                                } catch (OSSException e) {
                                    e.printStackTrace();
                                    uploaded = false;
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploaded = false;
                        }
                    }
                }
            }
        }
        return uploaded;
    }

    //Bitmap到byte数组的转换
    public byte[] Bitmap2Byte(Bitmap bm) {
        // Encodes the bitmap as JPEG at quality 60 into memory, so the whole compressed image is
        // held in the returned array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] data = baos.toByteArray();
        return data;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("CreateQiLvBeanIntentServer onDestroy");
    }
}
