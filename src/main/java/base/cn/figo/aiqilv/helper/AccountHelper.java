/*
 * Keeps the signed-in user's profile (as Gson JSON) and session token as strings in the app's
 * shared preferences, and turns the profile's coded fields into display text. Single-choice fields
 * hold a 1-based index into a string-array resource and go through getOneInfoString. Multi-choice
 * fields hold '|'-separated indexes and go through getInfoStringWithArray, joined with a
 * full-width comma. Region fields are looked up by id through a RegionHelper that each call opens
 * itself. Login state rests only on a non-empty token, so saveToken and clearUserData decide it;
 * clearUserData also signs out of chat and empties the local message store.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.bean.UserBeanSimple;
import base.cn.figo.aiqilv.greendao.DaoMaster;
import base.cn.figo.aiqilv.ui.activity.CreateQiLvActivity;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.List;

public class AccountHelper {

    /**
     * Returns null when nothing is stored, including the empty string clearUserData writes;
     * otherwise deserializes the JSON from saveUser, so each call gives a new object and edits to
     * it are not kept until saveUser is called.
     */
    public static UserBean getUser() {
        String user = MyApplication.getSharedPreferences().getString("user", "");
        if (TextUtils.isEmpty(user)) {
            return null;
        } else {
            return new Gson().fromJson(user, UserBean.class);
        }
    }

    public static String getToken() {
        // Both a missing key and the empty string left by clearUserData become null, so callers
        // only test for null.
        String sid = MyApplication.getSharedPreferences().getString("token", "");
        return TextUtils.isEmpty(sid) ? null : sid;
    }

    public static boolean isLogin() {
        // Login depends on the token alone, not on whether a profile is stored.
        return !TextUtils.isEmpty(getToken());
    }

    public static void saveUser(UserBean user) {
        // commit() writes synchronously, so a getUser right after this sees the new profile.
        MyApplication.getSharedPreferences().edit().putString("user", new Gson().toJson(user)).commit();
    }

    public static void saveToken(String sid) {
        MyApplication.getSharedPreferences().edit().putString("token", sid).commit();
    }

    public static void clearUserData(Context context) {
        // Clears the push alias and tags, blanks both preference keys, logs out of the chat
        // service, removes the saved chat background file, then deletes every row of the local
        // message table.
        new JpushHelper().clearAliasAndTag(context);
        // Empty strings rather than removal; getUser and getToken both treat empty as absent.
        MyApplication.getSharedPreferences().edit().putString("user", "").commit();
        MyApplication.getSharedPreferences().edit().putString("token", "").commit();
        EMChatManager.getInstance().logout();
        EMchatHelper.deleteChatBackgroup();
        // Opens the message database by its name "message-db"; the helper is closed after
        // deleteAll to release the connection.
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context, "message-db", null);
        DaoMaster daoMaster = new DaoMaster(openHelper.getWritableDatabase());
        daoMaster.newSession().getMessageDao().deleteAll();
        openHelper.close();
    }

    //情绪
    public static String getEmotion(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.emotion, userBean.getEmotion());
    }

    //性别
    public static String getGender(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.gender, userBean.getGender());
    }

    //血型
    public static String getBoolType(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.blood_type, userBean.getBlood_type());
    }

    //籍贯
    public static String getNativeArea(Context context, UserBean userBean) {
        // Province name followed by city name with no separator, e.g. province "P" and city "C"
        // give "PC"; a part is left out when its id is not found or its name is empty, and both
        // missing gives "".
        String area = "";
        RegionHelper regionHelper = new RegionHelper(context);
        RegionBean regionBeanCity = regionHelper.getRegionFromId(userBean.getNative_city());
        RegionBean regionBeanProvince = regionHelper.getRegionFromId(userBean.getNative_province());
        if (regionBeanProvince != null && !TextUtils.isEmpty(regionBeanProvince.getN())) {
            area = regionBeanProvince.getN();
        }
        if (regionBeanCity != null && !TextUtils.isEmpty(regionBeanCity.getN())) {
            area = area + regionBeanCity.getN();
        }
        // Each call opens its own RegionHelper and closes it after both lookups.
        regionHelper.closeDatabase();
        return area;
    }

    //所在地
    public static String getCurrentArea(Context context, UserBean userBean) {
        // Same province-then-city joining as getNativeArea, but from the current province and city
        // fields.
        String area = "";
        RegionHelper regionHelper = new RegionHelper(context);
        RegionBean regionBeanCity = regionHelper.getRegionFromId(userBean.getCity());
        RegionBean regionBeanProvince = regionHelper.getRegionFromId(userBean.getProvince());
        if (regionBeanProvince != null && !TextUtils.isEmpty(regionBeanProvince.getN())) {
            area = regionBeanProvince.getN();
        }
        if (regionBeanCity != null && !TextUtils.isEmpty(regionBeanCity.getN())) {
            area = area + regionBeanCity.getN();
        }
        regionHelper.closeDatabase();
        return area;
    }

    //伴侣所在地
    public static String getAskArea(Context context, UserBean userBean) {
        String area = "";
        RegionHelper regionHelper = new RegionHelper(context);
        // A province of "0" means no preference and gives "不限" without any region lookup;
        // ask_province must not be null here.
        if (userBean.getAsk_province().equals("0")) {
            area = "不限";
        } else {
            RegionBean regionBeanCity = regionHelper.getRegionFromId(userBean.getAsk_city());
            RegionBean regionBeanProvince = regionHelper.getRegionFromId(userBean.getAsk_province());
            if (regionBeanProvince != null && !TextUtils.isEmpty(regionBeanProvince.getN())) {
                area = regionBeanProvince.getN();
            }
            if (regionBeanCity != null && !TextUtils.isEmpty(regionBeanCity.getN())) {
                area = area + regionBeanCity.getN();
            }
            regionHelper.closeDatabase();
        }
        return area;
    }

    //年收入
    public static String getInCome(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.income, userBean.getIncome());
    }

    //职位
    public static String getPost(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.post, userBean.getPost());
    }

    //行业
    public static String getIndustry(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.industry, userBean.getIndustry());
    }

    //教育
    public static String getEducation(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.education, userBean.getEducation());
    }

    //伴侣教育要求
    public static String getAskEducation(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.education, userBean.getAsk_education());
    }

    //异地恋
    public static String getLongDistanceLove(Context context, UserBean userBean) {
        // The long-distance answer is read from the ask_places field.
        return getOneInfoString(context, R.array.LongDistanceLove, userBean.getAsk_places());
    }

    //是否抽烟
    public static String getSmoke(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.smoke, userBean.getSmoke());
    }

    //是否喝酒
    public static String getDrink(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.drink, userBean.getDrink());
    }

    //房子情况
    public static String getHosing(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.housing, userBean.getHousing());
    }

    //车子情况
    public static String getCar(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.car, userBean.getCar());
    }

    //国籍
    public static String getNational(Context context, UserBean userBean) {
        return getOneInfoString(context, R.array.national, userBean.getNationality());
    }

    //个人兴趣爱好
    public static String getInterest(Context context, UserBean userBean) {
        // Multi-choice: a stored value like "2|5" yields the 2nd and 5th array entries joined by
        // "，".
        return getInfoStringWithArray(context, R.array.interest, userBean.getInterest());
    }

    //个性突显
    public static String getInterestShow(Context context, UserBean userBean) {
        return getInfoStringWithArray(context, R.array.interest_show, userBean.getInterest_show());
    }

    //运动
    public static String getInterestSport(Context context, UserBean userBean) {
        return getInfoStringWithArray(context, R.array.interest_sport, userBean.getInterest_sport());
    }

    //美食
    public static String getInterestFood(Context context, UserBean userBean) {
        return getInfoStringWithArray(context, R.array.interest_food, userBean.getInterest_food());
    }

    //电影
    public static String getInterestMovie(Context context, UserBean userBean) {
        return getInfoStringWithArray(context, R.array.interest_movie, userBean.getInterest_movie());
    }

    //书籍
    public static String getInterestBook(Context context, UserBean userBean) {
        return getInfoStringWithArray(context, R.array.interest_book, userBean.getInterest_book());
    }

    //旅游
    public static String getInterestTrip(Context context, UserBean userBean) {
        return getInfoStringWithArray(context, R.array.interest_trip, userBean.getInterest_trip());
    }

    //伴侣身高
    public static String getAskHeight(String height) {
        // Expects "from|to" in centimetres, e.g. "160|175" gives "160cm — 175cm"; a missing second
        // part or a non-number is caught, logged, and gives "".
        String[] taller = height.split("\\|");
        String showHeight = "";
        try {
            int fromHeight = Integer.parseInt(taller[0]);
            int toHeight = Integer.parseInt(taller[1]);
            showHeight = String.format("%dcm — %dcm", fromHeight, toHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return showHeight;
    }

    //伴侣年龄
    public static String getAskAge(String age) {
        // Same "from|to" format as getAskHeight, e.g. "20|30" gives "20 岁 — 30 岁"; bad input gives
        // "".
        String[] ages = age.split("\\|");
        String showAge = "";
        try {
            int fromAge = Integer.parseInt(ages[0]);
            int toAge = Integer.parseInt(ages[1]);
            showAge = String.format("%d 岁 — %d 岁", fromAge, toAge);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return showAge;
    }

    //星座
    public static String getConstellation(Context context, UserBean userBean) {
        // Read from constellation_new, and like other multi-choice fields a stored value may hold
        // several '|'-separated indexes.
        return getInfoStringWithArray(context, R.array.constellation_new, userBean.getConstellation());
    }

    /**
     * Overload for callers that hold only the raw stored value instead of a UserBean.
     */
    public static String getConstellation(Context context, String constellationStr) {
        return getInfoStringWithArray(context, R.array.constellation_new, constellationStr);
    }

    //想去地点
    public static String getWantPlace(UserBean userBean) {
        String str = "";
        // Wanted places are stored as '|'-separated names, not indexes; empty parts are skipped,
        // so "A||B" gives "A，B".
        String[] items = userBean.getWant_place().split("\\|");
        for (int i = 0; i < items.length; i++) {
            if (!TextUtils.isEmpty(items[i])) {
                str += items[i];
                if (i < items.length - 1) {
                    str += "，";
                }
            }
        }
        return str;
    }

    /**
     * 获取单个位置字段数组的字符串
     */
    public static String getOneInfoString(Context context, int arraysId, String index) {
        String str = "";
        String[] arrays = context.getResources().getStringArray(arraysId);
        Logger.i("index:" + index);
        // Stays -1 when index is null or not a number, so the range check below yields "".
        int position = -1;
        try {
            // Stored indexes are 1-based: "1" selects arrays[0], while "0" gives -1 and thus "".
            position = Integer.parseInt(index) - 1;
        } catch (NumberFormatException e) {
        }

        // Out-of-range positions, e.g. "9" against a 5-item array, fall back to "".
        if (position >= 0 && position < arrays.length) {
            str = arrays[position];
        }


        return str;
    }

    /**
     * 获取数组类型indexs位置的字符串
     */
    public static String getInfoStringWithArray(Context context, int arraysId, String indexs) {
        String info = "";
        String[] infostrings = context.getResources().getStringArray(arraysId);
        // indexs must not be null, since it is split directly.
        String[] items = indexs.split("\\|");
        for (int i = 0; i < items.length; i++) {
            try {
                // Each part is a 1-based index; a part that is not a number or falls outside the
                // array throws and the empty catch skips it, so "1|x|3" gives entries 1 and 3.
                int position = Integer.parseInt(items[i]);
                // The separator is added only once info already has text, so the result never
                // starts with a comma.
                info += (info.length() > 0 ? "，" : "") + infostrings[position - 1];
            } catch (Exception e) {
            }
        }
        return info;
    }

    /**
     * 设置年龄和星座view
     */

    public static void setAgeAndConstellationView(Context context, TextView mAge, TextView mConstellation, UserBean userBean) {
        // Gender is parsed here, outside the try in the overload below, so a non-numeric gender
        // throws to the caller instead of hiding the views.
        setAgeAndConstellationView(context, mAge, mConstellation, userBean.getAge(), Integer.parseInt(userBean.getGender()), userBean.getConstellation());
    }

    public static void setAgeAndConstellationView(Context context, TextView mAge, TextView mConstellation, String age, int gender, String consetellation) {
        try {
            // Any gender other than UserBean.MALE gets the female background and colour.
            if (gender == UserBean.MALE) {
                mAge.setBackgroundResource(R.drawable.bg_age_male);
                mConstellation.setTextColor(ContextCompat.getColor(context, R.color.blue1));
            } else {
                mAge.setBackgroundResource(R.drawable.bg_age_female);
                mConstellation.setTextColor(ContextCompat.getColor(context, R.color.red1));
            }
            mAge.setText(age);
            mConstellation.setText(AccountHelper.getConstellation(context, consetellation));
            mAge.setVisibility(View.VISIBLE);
            mConstellation.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            mAge.setVisibility(View.INVISIBLE);
            mConstellation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same gender styling as setAgeAndConstellationView, but with no constellation view and no
     * exception handling; the age is shown as its decimal string.
     */
    public static void setAgeAndView(TextView mAge, int age, int gender) {

        if (gender == UserBean.MALE) {
            mAge.setBackgroundResource(R.drawable.bg_age_male);
        } else {
            mAge.setBackgroundResource(R.drawable.bg_age_female);
        }
        mAge.setText(String.valueOf(age));
    }

    //查看是否是我关注的人
    public static boolean isFollowUser(String uid) {
        // Re-reads and deserializes the stored profile on each call, then scans its subscription
        // list linearly for a matching uid.
        UserBean myUserBean = getUser();
        List<UserBeanSimple> beans = myUserBean.getSubscribe();
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHasPublicQilv(Context context) {
        UserBean userBean = AccountHelper.getUser();
        // True only when a profile is stored and its has_public_trip equals
        // UserBean.STYPE_HAS_PUBLIC_QILV.
        return userBean != null && userBean.has_public_trip == UserBean.STYPE_HAS_PUBLIC_QILV;
    }

    public static void showPublicQilv(final Context context, String msg) {
        // Only the positive button has a handler, which opens CreateQiLvActivity; the negative
        // button has none here.
        new MaterialDialog.Builder(context)
                .title(msg)
                .content("现在去发布？")
                .positiveText("确定")
                .negativeText("暂不")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        Intent intent = new Intent(context, CreateQiLvActivity.class);
                        context.startActivity(intent);
                    }
                }).show();
    }
}
