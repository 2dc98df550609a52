/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 登录
 */
public class LoginEvent {
    public LoginEvent() {
    }
}
