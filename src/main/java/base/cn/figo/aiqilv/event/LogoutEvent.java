/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 注销
 */
public class LogoutEvent {
    public LogoutEvent() {
    }
}
