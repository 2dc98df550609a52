/*
 * Carries one id string, copied by reference from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 结伴评论成功
 */
public class PartnerCommentSuccessEvent {
    public String id;

    public PartnerCommentSuccessEvent(String id){
        this.id = id;
    }
}
