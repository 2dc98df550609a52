/*
 * Pairs an id string with a TopicCommentBean reference; the constructor takes the id first, then
 * the bean.
 */
package base.cn.figo.aiqilv.event;

import base.cn.figo.aiqilv.bean.TopicCommentBean;

/**
 * 话题评论成功
 */
public class PublishTopicCommentSuccessEvent {
    public TopicCommentBean bean;
    public String id;
    public PublishTopicCommentSuccessEvent(String id,TopicCommentBean bean) {
        this.id = id;
        this.bean = bean;
    }
}
