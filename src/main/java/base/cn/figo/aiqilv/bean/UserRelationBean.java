/*
 * Holds three public int relationship flags, all starting at 0.
 */
package base.cn.figo.aiqilv.bean;

/**
 * 用户关系
 */
public class UserRelationBean {

	public int in_black;
	public int is_subscribe; // 是否关注了他
	public int in_my_black;

}
