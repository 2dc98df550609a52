/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 接收到推送
 */
public class ReciveNewPushEvent {
    public ReciveNewPushEvent() {
    }
}
