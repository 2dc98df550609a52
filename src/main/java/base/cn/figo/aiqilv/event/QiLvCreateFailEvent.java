/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行创建失败
 */
public class QiLvCreateFailEvent {
    public QiLvCreateFailEvent(){
    }
}
