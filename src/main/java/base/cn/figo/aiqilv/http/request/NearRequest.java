/*
 * Handles location calls: one overload posts coordinates to location/nearby, and the other posts a
 * visibility flag to location/hide. Both build form bodies on the token-bearing builder and
 * dispatch through ApiClient.request with a BaseCallBack, returning the Call.
 */
package base.cn.figo.aiqilv.http.request;

import android.content.Context;

import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.ApiClient;
import base.cn.figo.aiqilv.http.ApiUrl;
import base.cn.figo.aiqilv.http.BaseCallBack;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class NearRequest extends BaseRequest {

    /**
     * Coordinates are converted with String.valueOf(double); for example, 31.2304 is sent as
     * "31.2304".
     */
    public static Call getNearPeopleList(Context context, double latitude, double longitude, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("latitude", String.valueOf(latitude))
                .add("longitude", String.valueOf(longitude))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("location/nearby"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }

    /**
     * Shares its name with the coordinate overload, but posts only the hide flag to location/hide;
     * true is sent as "1" and false as "0".
     */
    public static Call getNearPeopleList(Context context, boolean hide, ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("hide", String.valueOf(hide ? 1 : 0))
                .build();
        Request request = getBuilder().
                url(ApiUrl.getAbsoluteUrlWithToken("location/hide"))
                .post(body)
                .build();
        return ApiClient.request(request, new BaseCallBack(context, callBack));
    }
}
