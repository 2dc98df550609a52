/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 刷新位置
 */
public class LocationRefreshEvent {
    public LocationRefreshEvent() {
    }
}
