/*
 * Has no fields or logic; only the class itself distinguishes an instance.
 */
package base.cn.figo.aiqilv.event;

/**
 * 消息加载好了
 */
public class MessgeLoadSuccessEvent {
    public MessgeLoadSuccessEvent(){
    }
}
