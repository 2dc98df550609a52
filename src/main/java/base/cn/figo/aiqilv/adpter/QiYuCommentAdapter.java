/*
 * Feeds each QiYu comment's public fields to the shared comment row in showComment's order;
 * gestures and recycling come from BaseCommentAdapter.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;

import base.cn.figo.aiqilv.bean.QiYuCommentBean;

/**
 * The comments under a QiYu post.
 */
public class QiYuCommentAdapter extends BaseCommentAdapter<QiYuCommentBean> {

    public QiYuCommentAdapter(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected void bindComment(Holder holder, QiYuCommentBean bean) {
        showComment(holder, bean.uid, bean.avatar, bean.username, bean.age, bean.gender, bean.constellation,
                bean.content, bean.create_time);
    }
}
