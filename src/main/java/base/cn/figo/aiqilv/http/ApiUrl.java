/*
 * Builds full request URLs for the app's API by joining one shared base address to a relative
 * endpoint path. BASE_URL is chosen from two fixed addresses by Config.IS_SERVER_RELEASE. Each
 * endpoint constant is a path with no leading slash. Callers such as AccountRequest pass a
 * constant to getAbsoluteUrl or getAbsoluteUrlWithToken and give the resulting string to the
 * request builder. Nothing here changes after the class is initialised, so every URL built in a
 * run shares the same prefix.
 */
package base.cn.figo.aiqilv.http;

import base.cn.figo.aiqilv.Config;

/**
 * 定义Api 的地址常量类
 */
public class ApiUrl {
	/**
	 * Plain concatenation with no separator and no validation. The base ends in a slash and the
	 * endpoint constants start without one, so getAbsoluteUrl(LOGIN) gives the base followed by
	 * user/login. A path that began with a slash would produce a double slash. A null argument is
	 * appended as the text null.
	 */
	public static final String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	/** The token goes in the authorization header (BaseRequest.getBuilder), never in the URL. */
	public static final String getAbsoluteUrlWithToken(String relativeUrl) {
		// The body is the same concatenation as getAbsoluteUrl, so
		// getAbsoluteUrlWithToken(USER_INFO) and getAbsoluteUrl(USER_INFO) return equal strings;
		// which of the two a request uses makes no difference to the URL.
		return BASE_URL + relativeUrl;
	}

	/**
	 * Evaluated once, when ApiUrl is initialised: the release address when the flag is true, the
	 * other one otherwise. Both choices end in a slash, which the concatenation above relies on.
	 * The field is declared below the methods but is set before either can run, because a class's
	 * static initialisation finishes before its static methods are first called.
	 */
	public static final String BASE_URL = Config.IS_SERVER_RELEASE?"http://api.travel-app.example/":"http://203.0.113.26/";
	
	/** 发送手机验证码 */
	public static final String	SEND_SMS_CODE						= "user/phone_auth_code";
	
	/** 发送邮箱验证码 */
	public static final String  SEND_EMAIL_CODE						=	"user/email_auth_code";
	
	
	/** 校验验证码 */
	public static final String	VERIFY_AUTH_CODE					= "user/verify_auth_code";
	
	/** 注册 */
	public static final String REGISTER								=	"user/register";
	
	/** 登录*/
	public static final String LOGIN								=	"user/login";
	
	/** 登出*/
	public static final String LOGOUT								=	"logout";
	
	/** 获取个人信息*/
	public static final String USER_INFO							=	"user/user_info";
	
	/** 保存个人信息*/
	public static final String SAVE_USER_INFO						=	"user/save_info";
	
	/** 检测用户名*/
	public static final String CHECK_USER_NAME						=	"user/check_username";
	
	/** 修改密码*/
	public static final String CHANGE_PASSWORD						=	"user/change_password";

	/** 获取用户关系*/
	public static final String USER_RELATION						=	"user/my_relation";

	/** 更换绑定手机*/
	public static final String CHANGE_BIND_PHONE					=	"user/change_bind_phone";

	/** 上传我更新的位置*/
	public static final String LOCATION_UPLOAD						= "location/save";

	/** 获取我附近的人*/
	public static final String NEAR_BY								=	"location/nearby";

	/** 是否隐藏位置*/
	public static final String NERA_HIDE							="location/hide";

	/** 最近的七旅列表*/
	public static final String TRIP_RECENT							= "trip/recent_list";

	/** 搜索用户（昵称）*/
	public static final String SEARCH_BY_NAME						= "user/search_by_nick";

	/** 七旅点赞*/
	public static final String QILV_FAVOR							= "trip/favor";

	/** 获取七旅详情*/
	public static final String TRIP_DETAIL							= "trip/view";

	/** 设置七旅封面*/
	public static final String QILV_SET_COVER						= "trip/set_cover";

	/** 关闭七旅*/
	public static final String QILV_CLOSE							= "trip/close";

	/** 开启七旅*/
	public static final String QILV_OPEN							= "trip/open";

	/** 添加七旅*/
	public static final String TRIP_ADD								= "trip/append";

	/** 关注的七驴*/
	public static final String TRIP_FOLLOW							= "trip/follow_list";

	/** 七旅图片详情*/
	public static final String TRIP_PHOTO_DETAIL					= "trip/pic/view";

	/** 七旅图片评论*/
	public static final String TRIP_PHOTO_COMMENT					= "trip/pic/comment";

	/** 热门七旅列表*/
	public static final String TRIP_HOT								= "trip/hot_list";

	/** 用户的七旅列表*/
	public static final String TRIP_USER_LIST						= "trip/user_list";

	/** 获取黑名单*/
	public static final String GET_BLACK_LIST						= "user/blacklist";

	/** 加入黑名单*/
	public static final String ADD_BLACK_LIST						= "user/add_black";

	/** 移出黑名单*/
	public static final String DELETE_BLACK_LIST						= "user/del_black";

	/** 取消关注*/
	public static final String FOLLOWER_DELETE						= "user/un_follow";

	/** 关注用户*/
	public static final String FOLLOWER						= "user/follow";
	
	/** 图形验证码*/
	public static final String USER_GRAPH						= "user/graph_code";

	/** 七旅图片的删除*/
	public static final String TRIP_PHOTO_DELETE					= "trip/pic/delete";

	/** 七旅图片的评论删除*/
	public static final String TRIP_PHOTO_COMMENT_DELETE			= "trip/pic/comment/delete";

	/** 七旅图片的点赞*/
	public static final String TRIP_PHOTO_FAVOR						= "trip/pic/favor";

	/** 意见反馈*/
	public static final String FEED_BACK						= "report/feedback";

	/** 举报*/
	public static final String REPORT					= "report/report";

	/** 获取用户昵称和头像*/
	public static final String GET_NICK_AVATAR						= "user/get_nick_and_avatar";

	/** 绑定手机号码*/
	public static final String USER_BIND_PHONE						= "user/bind_phone";

	/** 七欲创建*/
	public static final String QIYU_CREATE							= "meet/create";


	/** 七欲评论删除*/
	public static final String QIYU_COMMENT_DELETE					= "meet/comment/delete";

	/** 七欲删除*/
	public static final String QIYU_DELETE							= "meet/delete";

	/** 七欲赞*/
	public static final String QIYU_FAVOR							= "meet/favor";

	/** 七欲评论*/
	public static final String QIYU_PUBLISH_COMMENT					= "meet/comment";

	/** 七欲内容*/
	public static final String QIYU_DETAIL							= "meet/content";

	/** 七欲标签列表*/
	public static final String QIYU_TAG_LIST						= "meet/tag/list";

	/** 七欲列表*/
	public static final String QIYU_LIST							= "meet/list";

	/** 用户的七欲列表*/
	public static final String QIYU_USER_LIST						= "meet/user_list";

	/** 按标签获取七欲列表*/
	public static final String QIYU_USER_LIST_BY_TAG				= "meet/list_by_tag";

	/** 七欲详情评论*/
	public static final String QIYU_DETIAL_COMMENT					= "meet/view";


	/** 话题滚动图片列表*/
	public static final String TOPIC_BANNER							= "topic/banner";

	/** 话题删除评论*/
	public static final String TOPIC_COMMENT_DELETE					= "topic/comment/delete";

	/** 话题评论赞*/
	public static final String TOPIC_COMMENT_FAVOR					= "topic/comment/favor";

	/** 话题详情*/
	public static final String TOPIC_DETAIL							= "topic/view";

	/** 话题赞*/
	public static final String TOPIC_FAVOR							= "topic/favor";

	/** 话题列表*/
	public static final String TOPIC_LIST							= "topic/list";

	/** 话题评论*/
	public static final String TOPIC_PUBLISH_COMMENT				= "topic/comment";

	/** 七旅滚动图片*/
	public static final String TRIP_BANNER							= "trip/banner";

	/** 七旅创建*/
	public static final String TRIP_CREATE							= "trip/create";

	/** 用户的话题列表*/
	public static final String TOPIC_USER_LIST						= "topic/user_list";

	/** 搜索用户*/
	public static final String SEARCH								= "user/search";

	/** 结伴列表*/
	public static final String PARTNER_LIST							= "partner/list";

	/** 结伴删除*/
	public static final String PARTNER_DELETE						= "partner/delete";

	/** 结伴图片详情*/
	public static final String PARTNER_PIC_DETAIL					= "partner/view_detail";

	/** 结伴详情*/
	public static final String PARTNER_DETAIL						= "partner/view";

	/** 结伴评论*/
	public static final String PARTNER_PUBLISH_COMMENT				= "partner/comment";

	/** 结伴创建*/
	public static final String PARTNER_CREATE								= "partner/create";

	/** 结伴滚动图片*/
	public static final String PARTNER_BANNER								= "partner/banner";

	/** 结伴评论删除*/
	public static final String PARTNER_COMMENT_DELETE								= "partner/comment/delete";

	/** 用户的结伴列表*/
	public static final String PARTNER_USER_LIST								= "partner/user_list";

	/** 清除消息*/
	public static final String MESSAGE_CLEAR										= "message/clear";

	/** 消息列表*/
	public static final String MESSAGE_LIST											= "message/list";

	/** 消息未读数目*/
	public static final String MESSAGE_UN_READ_COUNT								= "message/list_num";
}
