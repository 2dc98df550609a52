/*
 * Holds a phone number, given to the constructor, in a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 手机号绑定成功
 */
public class BindPhoneSuccessEvent {
    public BindPhoneSuccessEvent(String phone) {
        this.phone = phone;
    }

    public String phone;
}
