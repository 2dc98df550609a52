/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行增加成功
 */
public class QiLvAddSuccessEvent {
    public QiLvAddSuccessEvent(){
    }
}
