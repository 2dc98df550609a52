/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 奇遇创建成功
 */
public class QiYuCreateSuccessEvent {
    public QiYuCreateSuccessEvent(){
    }
}
