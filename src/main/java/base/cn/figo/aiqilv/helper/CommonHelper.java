/*
 * Shared helpers for time text, for opening detail screens, and for a banner list and two unread
 * counters cached in shared preferences. Times arrive as "yyyy-MM-dd HH:mm:ss" strings, are parsed
 * into a Date, and are turned into relative text by the chat SDK's DateUtils. Opening a user's
 * page is gated: nothing happens with no stored profile or for the user's own id, and a profile
 * whose avatar check has not passed gets a toast instead. Saving either unread count posts
 * UnReadMessageCountRefreshEvent on the default EventBus so listeners re-read the counts.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.BannerBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.UnReadMessageCountRefreshEvent;
import base.cn.figo.aiqilv.ui.activity.PartnerDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvPhotoDetailActivity;
import base.cn.figo.aiqilv.ui.activity.UserCenterActivity;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.easemob.util.DateUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonHelper {


	/**
	 * 获取星座名字
	 */
	public static String getConstellation(Context context, int index) {

		// index is 1-based: 1 maps to the first entry of R.array.constellation; 0 or a value past
		// the end throws ArrayIndexOutOfBoundsException.
		return context.getResources().getTextArray(R.array.constellation)[index - 1].toString();
	}

	public static String getCommonTimeFormat(String time) {
		return getInterval(getDateFromString(time));
	}

	public static Date getDateFromString(String time) {
		// Created per call, so no formatter instance is shared between threads; it uses the
		// default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date createAt;
		try {
			createAt = dateFormat.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
			// Null or unparseable input falls back to the current moment instead of failing.
			createAt = new Date();
		}
		return createAt;
	}

	public static String getInterval(Date createAt) {
		return DateUtils.getTimestampString(createAt);
	}

	public static String getFormatTime(Date date, String formatString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		return dateFormat.format(date);
	}

	public static void ViewUserCenter(Context context, String uid) {
		UserBean userBean = AccountHelper.getUser();
		// Does nothing when no profile is stored or when uid is the current user's own id.
		if (userBean != null && !uid.equals(userBean.getId())) {
			if (userBean.isAvatarCheckSuccess()) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra("extras_uid", uid);
				context.startActivity(intent);
			} else {
				ToastHelper.ShowToast("请重新上传合格的头像！", context);
			}
		}
	}

	public static void ViewUserCenter(Context context, String uid, Intent lasIntent) {
		UserBean userBean = AccountHelper.getUser();
		if (userBean != null && !uid.equals(userBean.getId())) {
			if (userBean.isAvatarCheckSuccess()) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra("extras_uid", uid);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// startActivities stacks lasIntent first and the user page on top of it; NEW_TASK
				// is set on the user page intent.
				context.startActivities(new Intent[]{lasIntent, intent});
			} else {
				ToastHelper.ShowToast("请重新上传合格的头像！", context);
			}
		}
	}

	public static void ViewQilv(Context context, String id) {


		// Each detail screen reads its id under its own extra key: "extras_tid" here, "id" for
		// photos, "extras_id" for partners.
		Intent intent = new Intent(context, QiLvDetailActivity.class);
		intent.putExtra("extras_tid", id);
		context.startActivity(intent);
	}

	public static void ViewQilvPic(Context context, String id) {


		Intent intent = new Intent(context, QiLvPhotoDetailActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public static void ViewPartnerDetail(Context context, String id) {


		Intent intent = new Intent(context, PartnerDetailActivity.class);
		intent.putExtra("extras_id", id);
		context.startActivity(intent);
	}


	public static List<BannerBean> getQiLvBaner() {
		// The banner list is cached as JSON under "qilv_banner"; an empty cache gives a new empty
		// list rather than null.
		String jsonString = MyApplication.getSharedPreferences().getString("qilv_banner", "");
		if (TextUtils.isEmpty(jsonString)) {
			return new ArrayList<>();
		} else {
			return GsonConverUtil.jsonToBeanList(jsonString, BannerBean.class);
		}
	}

	public static void saveQiLvBaner(String jsonString) {
		// Stores the raw JSON unchanged; it is parsed only when read back.
		MyApplication.getSharedPreferences().edit().putString("qilv_banner", jsonString).commit();
	}

	public static int getUnReadMessageCount() {

		// Gives 0 when no count has been saved yet.
		return MyApplication.getSharedPreferences().getInt("getUnReadMessageCount", 0);
	}

	public static void saveUnReadMessageCount(int num) {

		MyApplication.getSharedPreferences().edit().putInt("getUnReadMessageCount", num).commit();
		// The event is posted after commit, so subscribers that read the count see the new value.
		EventBus.getDefault().post(new UnReadMessageCountRefreshEvent());
	}

	public static int getUnReadNotificationCount() {

		return MyApplication.getSharedPreferences().getInt("getUnReadNotificationCount", 0);
	}

	public static void saveUnReadNotificationCount(int num) {

		MyApplication.getSharedPreferences().edit().putInt("getUnReadNotificationCount", num).commit();
		// Notification count changes reuse the same message refresh event.
		EventBus.getDefault().post(new UnReadMessageCountRefreshEvent());
	}
}
