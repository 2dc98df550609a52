package base.cn.figo.aiqilv.event;

/**
 * 账号信息注册结束
 */
public class UserInfoRegisterFinishEvent {
}
