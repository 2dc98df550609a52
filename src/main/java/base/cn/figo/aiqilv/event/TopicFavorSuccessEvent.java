/*
 * Stores the constructor's tid argument in a public field named id.
 */
package base.cn.figo.aiqilv.event;

public class TopicFavorSuccessEvent {
    public String id;
    public TopicFavorSuccessEvent(String tid) {
        this.id = tid;
    }
}
