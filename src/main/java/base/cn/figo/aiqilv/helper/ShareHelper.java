/*
 * Builds a ShareBean with a title, text, an optional icon and a fixed app download link, then
 * shows it in ShareDialog. The three entry points differ only in where the title, icon and text
 * come from.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;

import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.bean.ShareBean;
import base.cn.figo.aiqilv.ui.dialog.ShareDialog;

public class ShareHelper {
    public static void openShare(Context context) {
        ShareBean shareBean = new ShareBean();
        shareBean.title = "爱奇旅";
        shareBean.content = "我在使用爱奇旅，你也一起来吧";
        shareBean.shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.figo.aiqilv";
        shareBean.summary = "我在使用爱奇旅，你也一起来吧";

        new ShareDialog(context, shareBean).show();
    }

    public static void openPartnerShare(Context context, PartnerListBean bean) {
        ShareBean shareBean = new ShareBean();
        shareBean.title = "帮朋友结伴";
        // The avatar URL is passed through FrescoHelper with a width of 200 before it is turned
        // into a string.
        shareBean.icon = FrescoHelper.getUriDiyWidth(bean.user.avatar, 200).toString(); //用户头像
        shareBean.content = "我有个朋友要去旅行，不跟团，自由行，还缺人，有人一起吗？朋友颜值高，戳进来看看吧";
        shareBean.shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.figo.aiqilv";
        shareBean.summary = "我有个朋友要去旅行，不跟团，自由行，还缺人，有人一起吗？朋友颜值高，戳进来看看吧";

        new ShareDialog(context, shareBean).show();
    }

    public static void openQiyuShare(Context context, QiYuBean bean) {
        ShareBean shareBean = new ShareBean();
        shareBean.title = bean.getUsername();
        // Requires the post to have at least one picture; an empty picture list throws
        // IndexOutOfBoundsException at get(0).
        shareBean.icon = FrescoHelper.getUriDiyWidth(bean.getContent().getPic().get(0).getPic_url(), 200).toString(); //取用第一张的图片
        shareBean.content = bean.getContent().getPic().get(0).getDesc(); //用户发布的第一个描述
        shareBean.shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.figo.aiqilv";
        // The summary repeats the first picture's description.
        shareBean.summary = shareBean.content;

        new ShareDialog(context, shareBean).show();
    }
}
