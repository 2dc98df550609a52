/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 账号更新
 */
public class UserInfoRefreshEvent {
    public UserInfoRefreshEvent() {
    }
}
