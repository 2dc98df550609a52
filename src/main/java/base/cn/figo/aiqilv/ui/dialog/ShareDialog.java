/*
 * Shows a bottom-anchored dialog with WeChat, WeChat Moments, QQ and Weibo buttons that share a
 * title, text, image and link through the Umeng social SDK. The constructor only stores the
 * context and the ShareBean. onCreate lays the bean's non-empty values over the field defaults,
 * builds and sizes the window, then registers the platform handlers and share media on the
 * controller. A button tap in onClick then posts straight to one platform and closes the dialog
 * when the SDK reports completion.
 */
package base.cn.figo.aiqilv.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import base.cn.figo.aiqilv.bean.ShareBean;
import base.cn.figo.aiqilv.utils.CommonUtil;

import cn.figo.aiqilv.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * onCreate loads all share content into this controller and onClick posts through it, so both
     * work on the same configured state.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    Context context;
    /**
     * These are defaults that apply whenever the bean leaves the matching value empty.
     * shareImageUrl has no default, so an empty icon later falls back to the launcher image.
     */
    String content = "我在用淘技宝";
    String url = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.figo.aiqilv";
    String title = "淘技宝";
    String shareImageUrl;
    private Button mWechat;
    private Button mWechatFriends;
    private Button mQq;
    private Button mWeibo;
    private Button mCancel;
    private View rootView;
    private ShareBean bean;

    /**
     * bean must not be null, because onCreate reads it unconditionally. context must be an
     * Activity, because onCreate casts it for the QQ handler.
     */
    public ShareDialog(Context context, ShareBean bean) {
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.bean = bean;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each of the four values is replaced only when the bean's string is non-empty; a null or
        // empty string keeps the default.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            title = bean.getTitle();
        }

        if (!TextUtils.isEmpty(bean.getContent())) {
            content = bean.getContent();
        }

        if (!TextUtils.isEmpty(bean.getIcon())) {
            shareImageUrl = bean.getIcon();
        }

        if (!TextUtils.isEmpty(bean.getShareUrl())) {
            url = bean.getShareUrl();
        }

        // assignViews can run before setContentView because findViewById is overridden to search
        // rootView rather than the window.
        rootView = View.inflate(context, R.layout.dialog_share, null);
        assignViews();
        // initView runs after assignViews, so its dismiss listener replaces the one assignViews
        // gave the cancel button.
        initView();
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is the display width minus what convertDpToPixel returns for 16. If that is 48
        // on a 1080-pixel-wide display, the dialog is 1032 pixels wide and sits at the bottom.
        lp.width = (int) (dm.widthPixels - CommonUtil.convertDpToPixel(16, context));
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // 设置分享的内容
        mController.setShareContent(content + " " + url);

        // 配置需要分享的相关平台
        UMImage shareImage;
        // An empty icon URL falls back to the launcher resource, so a share image is always built.
        if (TextUtils.isEmpty(shareImageUrl)) {
            shareImage = new UMImage(context, R.mipmap.ic_launcher);
        } else {
            shareImage = new UMImage(context, shareImageUrl);
        }

        // 添加微信
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // Both WeChat handlers use the same id and secret. The second is flagged setToCircle for
        // Moments and takes its title from content rather than title.
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        wxHandler.addToSocialSDK();

        // 微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
        wxCircleHandler.setTargetUrl(url);
        wxCircleHandler.setTitle(content);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 设置微信分享
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent(shareImage);
        weiXinShareContent.setShareContent(content);
        weiXinShareContent.setTargetUrl(url);
        weiXinShareContent.setTitle(title);

        mController.setShareMedia(weiXinShareContent);

        mController.setShareContent(content);

        // 设置图片
        mController.setShareImage(shareImage);

        mController.setAppWebSite(url);

        // 添加QQ
        String qqId = "YOUR_QQ_APP_ID";
        String qqKey = "YOUR_QQ_APP_KEY";
        // This cast throws ClassCastException if the dialog was built with a non-Activity context.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, qqId, qqKey);
        qqSsoHandler.addToSocialSDK();
        qqSsoHandler.setTitle(title);
        qqSsoHandler.setTargetUrl(url);

        mController.getConfig().closeToast();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. Each platform branch posts immediately via directShare
        // and dismisses in onComplete whatever status code arrives, so an unsuccessful post also
        // closes the dialog.
        if (v == mWeibo) {
            mController.directShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                    dismiss();
                }
            });
        } else if (v == mWechat) {
            mController.directShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                    dismiss();
                }
            });
        } else if (v == mWechatFriends) {
            mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                    dismiss();
                }
            });
        } else if (v == mQq) {
            mController.directShare(context, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                    dismiss();
                }
            });
        } else if (v == mCancel) {

        }
    }

    private void initView() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void assignViews() {
        mWechat = (Button) findViewById(R.id.wechat);
        mWechatFriends = (Button) findViewById(R.id.wechat_friends);
        mQq = (Button) findViewById(R.id.qq);
        mWeibo = (Button) findViewById(R.id.weibo);
        mCancel = (Button) findViewById(R.id.cancel);

        mWechat.setOnClickListener(this);
        mWechatFriends.setOnClickListener(this);
        mQq.setOnClickListener(this);
        mWeibo.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * Searches the layout held in rootView; calling it before onCreate inflates rootView throws
     * NullPointerException.
     */
    @Override
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
