/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 话题评论失败
 */
public class PublishTopciCommentFailEvent {
    public String id;
    public PublishTopciCommentFailEvent(String id) {
        this.id = id;
    }
}
