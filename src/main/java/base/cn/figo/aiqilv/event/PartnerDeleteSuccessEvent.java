/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 结伴删除成功
 */
public class PartnerDeleteSuccessEvent {
    public String id;
    public PartnerDeleteSuccessEvent(String id){
        this.id = id;
    }
}
