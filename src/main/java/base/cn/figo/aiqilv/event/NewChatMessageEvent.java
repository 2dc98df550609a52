/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

public class NewChatMessageEvent {
    public NewChatMessageEvent() {
    }
}
