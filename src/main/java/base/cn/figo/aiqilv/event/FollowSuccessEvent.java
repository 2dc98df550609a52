/*
 * Wraps a single uid string, given to the constructor, in a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 关注成功
 */
public class FollowSuccessEvent {
    public String uid;
    public FollowSuccessEvent(String uid){
        this.uid = uid;
    }
}
