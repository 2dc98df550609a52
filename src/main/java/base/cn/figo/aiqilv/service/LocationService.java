package base.cn.figo.aiqilv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import base.cn.figo.aiqilv.event.LocationRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 定位服务: takes one location fix, saves it as the last location, uploads it for a logged-in user
 * and posts LocationRefreshEvent. The fix arrives through a listener, so this is a plain Service
 * that stops itself once the fix is handled.
 */
public class LocationService extends Service implements BDLocationListener {

    private LocationClient mLocationClient;

    public static void start(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // 0 asks for a single fix.
        option.setScanSpan(0);
        // City and district are shown when creating a partner post.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocationClient.start();
        mLocationClient.requestLocation();
        return START_NOT_STICKY;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        mLocationClient.stop();
        LocationHelper.saveLastLocation(bdLocation);
        if (AccountHelper.isLogin()) {
            AccountRequest.uploadLocation(getApplicationContext(), bdLocation.getLatitude(), bdLocation.getLongitude(), new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                }
            });
        }
        EventBus.getDefault().post(new LocationRefreshEvent());
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
