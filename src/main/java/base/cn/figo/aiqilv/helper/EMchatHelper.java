/*
 * Wraps the chat SDK login and keeps the path of a chat background image in shared preferences
 * under "emchat_background". Login is asynchronous: the call returns at once, on success the SDK
 * loads all conversations, and failures are only logged.
 */
package base.cn.figo.aiqilv.helper;

import android.text.TextUtils;

import base.cn.figo.aiqilv.MyApplication;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.orhanobut.logger.Logger;

import java.io.File;

public class EMchatHelper {

	public static void Login(String uid, String passwroid) {

		Logger.i(String.format("uid:%s", uid));
		// Login is skipped entirely when either uid or password is empty.
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(passwroid)) {
			EMChatManager.getInstance().login(uid, passwroid, new EMCallBack() {//回调
				@Override
				public void onSuccess() {
					Logger.i("huanxin login success");
					// Conversations are loaded only after a successful login.
					EMChatManager.getInstance().loadAllConversations();
				}

				@Override
				public void onProgress(int i, String s) {

				}

				@Override
				public void onError(final int i, final String s) {
					Logger.i(String.format("i:%d\ns:%s", i, s));
					Logger.i("聊天服务器登录失败,请确保网络正常，退出应用重新进入");
				}
			});

		}
	}


	public static File getChatBackgroup() {

		// With nothing saved, the returned File has an empty path and does not name a saved image.
		String backgroudpath = MyApplication.getSharedPreferences().getString("emchat_background", "");
		File file = new File(backgroudpath);
		return file;
	}

	public static void deleteChatBackgroup() {

		String backgroudpath = MyApplication.getSharedPreferences().getString("emchat_background", "");
		File file = new File(backgroudpath);
		// Deletes only when the stored path names an existing file.
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void saveChatBackgroup(File file) {
		// Only the path is stored, so the file must stay at that location for getChatBackgroup to
		// find it.
		MyApplication.getSharedPreferences().edit().putString("emchat_background", file.getPath()).commit();
	}

}
