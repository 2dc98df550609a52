/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

public class TopicCommentChangeEvent {
    public String id;
    public TopicCommentChangeEvent(String id) {
        this.id = id;
    }
}
