/*
 * Keeps the last Baidu location as JSON in shared preferences under one key, and starts
 * LocationService to fetch a new one.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;
import android.text.TextUtils;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.service.LocationService;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import com.baidu.location.BDLocation;

public class LocationHelper {

    public static BDLocation getLastLocation() {
        String locationString = MyApplication.getSharedPreferences().getString("baidu_location", "");
        // When nothing has been saved yet, this returns null rather than an empty location.
        if (TextUtils.isEmpty(locationString)) {
            return null;
        } else {
            return GsonConverUtil.jsonToBean(locationString, BDLocation.class);
        }
    }

    public static void saveLastLocation(BDLocation bdLocation) {
        // commit writes synchronously, so a following getLastLocation sees the new value.
        MyApplication.getSharedPreferences().edit().putString("baidu_location", GsonConverUtil.objectToJson(bdLocation)).commit();
    }


    public static void refreshLocation(Context context) {
        LocationService.start(context);
    }

}
