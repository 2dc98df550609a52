/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 奇遇删除成功事件
 */
public class QiyuDeleteSuccessEvent {
    public String id;
    public QiyuDeleteSuccessEvent(String id){
        this.id = id;
    }
}
