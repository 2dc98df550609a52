/*
 * Adapts OkHttp's background-thread callback to ApiCallBack and delivers every outcome on the main
 * thread. onResponse reads a JSON envelope with code, err_msg and result. Code 0 goes to
 * onSuccess. Code 9 signs the user out and reopens the login screen. Any other code, transport
 * error, non-2xx status or parse failure goes to onFail, using -1 when there is no server code.
 * Each private helper posts one Runnable to mainHandler and swallows exceptions thrown by the
 * ApiCallBack.
 */
package base.cn.figo.aiqilv.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import base.cn.figo.aiqilv.event.LogoutEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.ui.activity.LoginActivity;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在主线程中加载，对okhttp的callback的基础类
 */
public class BaseCallBack implements Callback {

	private ApiCallBack	apiBack;

	Handler		mainHandler;

	private Context		context;

	/**
	 * Status given to onFail when no server code exists: connection failures, non-2xx responses
	 * and unreadable or malformed bodies.
	 */
	public static final int	STATUS_UNKNOWN_ERROR	= -1;

	public BaseCallBack(Context context, ApiCallBack apiBack) {

		this.context = context;
		// Bound to the context's main looper, so posted runnables run on the UI thread whichever
		// thread OkHttp calls back on.
		mainHandler = new Handler(this.context.getMainLooper());
		this.apiBack = apiBack;

	}

	@Override
	public void onFailure(Request request, IOException e) {

		onFail("无法连接服务器");
		e.printStackTrace();
		Logger.d("Request IOException %s", e.getMessage());
	}

	@Override
	public void onResponse(Response response){
		if (response.isSuccessful()) {
			try {
				String body = new String(response.body().bytes());
				Logger.i("response.body %s ",body);
				JSONObject resultObj = new JSONObject(body);
					// Both keys must be present. A body missing either key, even one with a valid
					// code, is reported as 数据异常 with status -1.
					if (resultObj.has("code")&&resultObj.has("err_msg")) {
						int retCode = resultObj.getInt("code");
						String resultMessage = resultObj.getString("err_msg");
						JSONObject resultData;
						if (retCode == 0) {
							try {
								resultData = resultObj.getJSONObject("result");
								// onSuccess only posts, so an exception thrown later by the
								// ApiCallBack cannot reach the catch below. That catch fires only
								// when result is absent or not an object, and it then reports code
								// 0 with the whole envelope as data.
								onSuccess(resultData, resultMessage);
							} catch (Exception e) {
								onFail(retCode, resultMessage, resultObj);
							}

						} else {
							// 登录失效：清除账号并跳转登录页
							if(retCode == 9){
								// Account data is cleared before the login screen opens. The
								// failure is still delivered, with null data, so the caller is not
								// left waiting.
								AccountHelper.clearUserData(context);
								Intent intent = new Intent(context,LoginActivity.class);
								intent.putExtra("relogin",true);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
								EventBus.getDefault().post(new LogoutEvent());
								onFail(retCode, resultMessage);
								return;
							}

							// Falls back to an empty object, so on this path data is never null,
							// unlike the -1 and code 9 paths.
							try {
								resultData = resultObj.getJSONObject("result");
							} catch (JSONException e) {
								resultData = new JSONObject();
							}

							if (TextUtils.isEmpty(resultMessage)) {
								onFail(retCode, "未知错误", resultData);
							} else {
								onFail(retCode, resultMessage, resultData);
							}
						}
					} else {

						onFail("数据异常");
					}
			} catch (Exception e) {
				e.printStackTrace();
				onFail("数据异常");
			}
		} else {
			onFail("无法连接服务器");
			try {
				response.body().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.d("respone code %d", response.code());
			Logger.json(new Gson().toJson(response.headers()));
		}
	}

	private void onFail(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					apiBack.onFail(STATUS_UNKNOWN_ERROR, message, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void onFail(final int status, final String message, final JSONObject data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					apiBack.onFail(status, message, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void onFail(final int status, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					apiBack.onFail(status, message,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void onSuccess(final JSONObject data, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					apiBack.onSuccess(data, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
