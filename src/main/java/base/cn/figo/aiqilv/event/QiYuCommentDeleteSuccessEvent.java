/*
 * Carries one id string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 奇遇删除评论
 */
public class QiYuCommentDeleteSuccessEvent {
    public String id;
    public QiYuCommentDeleteSuccessEvent(String id){
        this.id = id;
    }
}
