/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 奇遇创建失败
 */
public class QiYuCreateFailEvent {
    public QiYuCreateFailEvent(){
    }
}
