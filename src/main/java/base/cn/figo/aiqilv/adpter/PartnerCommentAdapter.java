/*
 * Feeds each partner comment's public fields to the shared comment row in showComment's order:
 * uid, avatar, name, age, gender, constellation, content and creation time. Gestures and recycling
 * come from BaseCommentAdapter.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;

import base.cn.figo.aiqilv.bean.PartnerCommentBean;

/**
 * The comments under a partner post.
 */
public class PartnerCommentAdapter extends BaseCommentAdapter<PartnerCommentBean> {

    public PartnerCommentAdapter(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected void bindComment(Holder holder, PartnerCommentBean bean) {
        showComment(holder, bean.uid, bean.avatar, bean.username, bean.age, bean.gender, bean.constellation,
                bean.content, bean.create_time);
    }
}
