/*
 * Carries one tid string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行点赞成功
 */
public class QiLvFavorSuccessEvent {
    public String tid;
    public QiLvFavorSuccessEvent(String tid){
        this.tid = tid;
    }

}
