/*
 * Bundles a tid, a pid and a QiLvPhotoDetailBean.CommentBean reference; the constructor takes them
 * in that order and stores each in a public field.
 */
package base.cn.figo.aiqilv.event;

import base.cn.figo.aiqilv.bean.QiLvPhotoDetailBean;

/**
 * 评论成功
 */
public class QilvCommentSuccessEvent {
    public String tid;
    public String pid;
    public QiLvPhotoDetailBean.CommentBean commentBean;

    public QilvCommentSuccessEvent(String tid, String pid, QiLvPhotoDetailBean.CommentBean commentBean) {
        this.tid = tid;
        this.pid = pid;
        this.commentBean = commentBean;
    }
}
