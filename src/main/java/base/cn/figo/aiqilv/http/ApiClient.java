package base.cn.figo.aiqilv.http;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import base.cn.figo.aiqilv.MyApplication;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends the app's requests through one shared client (default timeouts).
 */
public class ApiClient {

	private static final OkHttpClient	client	= new OkHttpClient();

	/**
	 * Enqueues the request; the callback answers on the main thread. The Call is returned so the
	 * screen can cancel it.
	 */
	public static Call request(Request request, BaseCallBack callBack) {
		Call call = client.newCall(request);
		call.enqueue(callBack);
		return call;
	}

	/**
	 * Runs the request on the calling thread and reads the reply with BaseCallBack's rules; the
	 * callback has been called when this returns. Returns null when the request failed.
	 */
	public static Response requestSync(Request request, ApiCallBack apiCallBack) {
		// No Activity here: the relogin screen needs a new task.
		BaseCallBack callBack = new BaseCallBack(new ContextWrapper(MyApplication.getInstance()) {
			@Override
			public void startActivity(Intent intent) {
				super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}, apiCallBack);
		// Runs what BaseCallBack posts at once, on this thread.
		callBack.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				dispatchMessage(msg);
				return true;
			}
		};
		Response response = null;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			callBack.onFailure(request, e);
			return null;
		}
		callBack.onResponse(response);
		return response;
	}
}
