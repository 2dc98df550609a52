/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 结伴发布失败
 */
public class PartnerCreateFailEvent {
    public PartnerCreateFailEvent() {
    }
}
