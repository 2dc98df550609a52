/*
 * Carries one uid string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 取消关注了
 */
public class UnFollowSuccessEvent {
    public String uid;
    public UnFollowSuccessEvent(String uid){
        this.uid = uid;
    }
}
