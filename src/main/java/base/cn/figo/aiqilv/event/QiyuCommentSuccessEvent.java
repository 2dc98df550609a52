/*
 * Pairs an id string with a QiYuCommentBean reference, both passed to the constructor and kept in
 * public, mutable fields.
 */
package base.cn.figo.aiqilv.event;

import base.cn.figo.aiqilv.bean.QiYuCommentBean;

/**
 * 奇遇的评论成功事件
 */
public class QiyuCommentSuccessEvent {
    public String id;
    public QiYuCommentBean commentBean;
    public QiyuCommentSuccessEvent(String id,QiYuCommentBean commentBean){
        this.id = id;
        this.commentBean = commentBean;
    }
}
