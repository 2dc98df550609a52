/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 结伴删除评论成功
 */
public class PartnerCommentDeleteSuccessEvent {
    public String id;
    public PartnerCommentDeleteSuccessEvent(String id){
        this.id = id;
    }
}
