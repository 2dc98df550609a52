/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 未读消息数刷新
 */
public class UnReadMessageCountRefreshEvent {
    public UnReadMessageCountRefreshEvent() {
    }
}
