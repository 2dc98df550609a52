/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 奇遇点赞成功事件
 */
public class QiYuFavorSuccessEvent {
    public String id;
    public QiYuFavorSuccessEvent(String id){
        this.id = id;
    }

}
