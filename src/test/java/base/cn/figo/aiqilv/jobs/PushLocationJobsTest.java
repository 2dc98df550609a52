/*
 * Robolectric tests drive the app's push registration, push handling and location features end to
 * end against an in-process backend server, using helpers such as signIn, open, waitFor and call
 * from ChatAreaJobTest. Each test sets up a user, then drives an activity or helper class. It then
 * polls with waitFor until the expected effect appears in a preferences record, a view, a started
 * intent or the server's user record. Push registration is read back from a private
 * SharedPreferences file, and location fixes are injected through the shadowed LocationManager.
 */
package base.cn.figo.aiqilv.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import base.cn.figo.aiqilv.Config;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.JpushHelper;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.NearRequest;
import base.cn.figo.aiqilv.ui.activity.MainActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.SettingActivity;
import base.cn.figo.aiqilv.ui.activity.StartActivity;
import base.cn.figo.aiqilv.utils.CommonUtil;
import cn.figo.aiqilv.R;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs #102–#108: push registration, push on logout, incoming pushes, and the location. */
public class PushLocationJobsTest extends ChatAreaJobTest {

    /** This device's push registration (the push stand-in's record of it). */
    private SharedPreferences push() {
        // Tests read the alias string and tag set from this file, and treat an empty alias and an
        // empty tag set as unregistered.
        return app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Grants fine-location permission before setting the GPS last-known location, so the app's
     * lookup is not refused; it has to run before the screen that reads location opens, as in
     * job106 and job107.
     */
    private void fix(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void job102_registerForPushAsMe() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        open(MainActivity.class);
        // Registration happens asynchronously after MainActivity opens, so this polls until the
        // recorded alias equals the user id as text, e.g. id 5 gives "5".
        waitFor(() -> String.valueOf(me.id).equals(new JpushHelper().getRecordAlias(app)));
        assertEquals(String.valueOf(me.id), push().getString("alias", null));
        Set<String> tags = push().getStringSet("tags", null);
        // Both tags are required: the configured tag and a version tag, e.g. version code 12 gives
        // "ver_12".
        assertTrue(tags.contains(Config.JPUSH_TAG) && tags.contains("ver_" + CommonUtil.getVersionCode(app)));
    }

    @Test
    public void job103_stopPushOnLogout() throws Exception {
        signIn(phone(), "我");
        // Registers directly instead of opening MainActivity, then waits for a non-empty alias so
        // the logout below has something to clear.
        new JpushHelper().requestSetAliasAndTag(app, AccountHelper.getUser());
        waitFor(() -> !push().getString("alias", "").isEmpty());
        Activity settings = open(SettingActivity.class);
        click(settings, R.id.logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout must leave the alias as an empty string rather than remove it; a missing key
        // would return null here and isEmpty would throw.
        waitFor(() -> push().getString("alias", null).isEmpty());
        assertTrue(push().getStringSet("tags", null).isEmpty());
        assertFalse(AccountHelper.isLogin());
        // The next activity started from the settings screen must be StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job104_incomingPushRefreshesTheBadge() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小孙");
        MainActivity main = open(MainActivity.class);
        waitFor(() -> true);
        View dot = main.findViewById(R.id.unReadMessageTips);
        // The dot starts hidden, so seeing it VISIBLE later shows the delivered push caused the
        // refresh.
        assertEquals(View.GONE, dot.getVisibility());
        // The server-side message is created before the push is delivered, so a refresh triggered
        // by the push has an unread item to find.
        tell(me, other, 3, other.id, "关注了你");
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "爱骑旅", "小孙关注了你", "{}");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void job105_openContentFromAPush() throws Exception {
        signIn(phone(), "我");
        // The payload carries message_type 5 with assoc_id 77, and the detail screen must receive
        // tid "77", the number turned into a string.
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "爱骑旅", "小孙赞了你的旅程",
                "{\"message_type\":5,\"assoc_id\":77,\"uid\":\"1\"}");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(QiLvDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("77", detail.getStringExtra(QiLvDetailActivity.EXTRAS_TID));
        // Started intents are taken in order: the detail screen first, then MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job106_getMyLocation() throws Exception {
        signIn(phone(), "我");
        fix(23.129, 113.264);
        open(MainActivity.class);
        // The location arrives asynchronously; the 1e-9 tolerance checks that the injected fix
        // comes back unchanged.
        waitFor(() -> LocationHelper.getLastLocation() != null);
        BDLocation location = LocationHelper.getLastLocation();
        assertEquals(23.129, location.getLatitude(), 1e-9);
        assertEquals(113.264, location.getLongitude(), 1e-9);
    }

    @Test
    public void job107_uploadMyLocationAfterLogin() throws Exception {
        String phone = phone();
        BackendServer.User me = server.addUser(phone, "abc123", "我");
        // The fix is set before logging in, so coordinates exist when the upload after login runs.
        fix(31.23, 121.47);
        Activity start = open(StartActivity.class);
        click(start, R.id.login);
        Activity login = next(start);
        type(login, R.id.account, phone);
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        // Polls the server's own user record, which only the app's upload can fill in.
        waitFor(() -> me.lat != null && me.lng != null);
        assertEquals(31.23, me.lat, 1e-9);
        assertEquals(121.47, me.lng, 1e-9);
    }

    @Test
    public void job108_hideMyLocation() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        // Puts me at exactly the point nearby() queries, holding the server's monitor while the
        // shared user record is written.
        synchronized (server) {
            me.lat = 22.54;
            me.lng = 114.06;
        }
        BackendServer.User other = server.addUser(phone(), "abc123", "邻居");
        String sid = server.login(other.phone, "abc123");
        // Checked from the other user's session: visible, hidden, then visible again, which shows
        // that hide(false) reverses hiding.
        assertTrue(nearby(sid, me));
        hide(true);
        assertFalse(nearby(sid, me));
        hide(false);
        assertTrue(nearby(sid, me));
    }

    /**
     * Sends the hide flag with the signed-in session and waits for a success reply; onFail never
     * sets done, so a failure cannot end the wait as a success.
     */
    private void hide(boolean hide) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        NearRequest.getNearPeopleList(app, hide, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) {
                done.set(true);
            }

            @Override
            public void onFail(int status, String message, JSONObject data) {
            }
        });
        waitFor(done::get);
    }

    /** Whether the user is in the nearby list that this session gets. */
    private static boolean nearby(String sid, BackendServer.User user) throws Exception {
        // Queries at the same coordinates that job108 assigns to me, sent as strings.
        JsonObject here = new JsonObject();
        here.addProperty("latitude", "22.54");
        here.addProperty("longitude", "114.06");
        // Scans the returned list for a matching id; a list without the user yields false.
        for (JsonElement row : call(sid, "location/nearby", here).getAsJsonArray("list")) {
            if (row.getAsJsonObject().get("id").getAsInt() == user.id) {
                return true;
            }
        }
        return false;
    }
}
