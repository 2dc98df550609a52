/*
 * Binds album photo comments into the shared comment row through their accessors; gestures and
 * recycling come from BaseCommentAdapter.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;

import base.cn.figo.aiqilv.bean.QiLvPhotoDetailBean;

/**
 * The comments under an album photo.
 */
public class QiLvCommentAdapter extends BaseCommentAdapter<QiLvPhotoDetailBean.CommentBean> {

    public QiLvCommentAdapter(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected void bindComment(Holder holder, QiLvPhotoDetailBean.CommentBean bean) {
        // create_time is read straight from the field, because CommentBean offers only a setter
        // for it.
        showComment(holder, bean.getUid(), bean.getAvatar(), bean.getUsername(), bean.getAge(), bean.getGender(),
                bean.getConstellation(), bean.getContent(), bean.create_time);
    }
}
