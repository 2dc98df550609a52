package base.cn.figo.aiqilv.http;

import org.json.JSONObject;

/**
 * 抽象请求需要实现的callback接口函数
 */
public interface ApiCallBack {
	/**
	 * 成功时需解析data和message
	 *throws Exception 可向上层抛出异常，由调用方捕获
	 * @param data
	 * @param message
	 */
	public void onSuccess(JSONObject data, String message) throws Exception;

	/**
	 * 失败时回调
	 * 		@throws Exception 可向上层抛出异常，由调用方捕获
	 * @param status
	 * @param message
	 */
	public void onFail(int status, String message, JSONObject data) throws Exception;
}
