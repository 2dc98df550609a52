/*
 * Has no fields or logic; only the class itself distinguishes an instance.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行创建成功
 */
public class QiLvCreateSuccessEvent {
    public QiLvCreateSuccessEvent(){
    }
}
