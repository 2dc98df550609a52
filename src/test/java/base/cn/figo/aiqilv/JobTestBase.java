package base.cn.figo.aiqilv;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntPredicate;

import backend.BackendServer;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every job test needs: the replacement backend reached through the proxy setting, the app's
 * data folder that a device already has, and the main looper and started services run as a phone
 * runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    private static final AtomicLong PHONES = new AtomicLong(13700000000L);
    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    /** A 1×1 PNG picture, for the photo and background files a user picks. */
    protected static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    protected static BackendServer server;
    protected Application app;

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        new File("/data/data/cn.figo.aiqilv").mkdirs();
        app = RuntimeEnvironment.getApplication();
    }

    /** A phone number that no other test has used (the server is shared by all of them). */
    protected static String phone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    /** Calls a backend route directly with this session, as setup that is not the job under test. */
    protected static JsonObject call(String sid, String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + server.port() + "/" + path + "?sid=" + sid).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject reply = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("result");
    }

    /** A new account on the server, logged in on the phone as the app does after login. */
    protected BackendServer.User signIn(String account, String username) throws Exception {
        BackendServer.User user = server.addUser(account, "abc123", username);
        AccountHelper.saveToken(server.login(account, "abc123"));
        UserInfoIntentService.start(app);
        waitFor(() -> AccountHelper.getUser() != null);
        return user;
    }

    /** A local port where nothing listens: a proxy there fails each request as a dropped network does. */
    protected static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Cuts the app off the backend until online(); pooled connections are closed so that none is reused. */
    protected static void offline() throws Exception {
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        ConnectionPool.getDefault().evictAll();
    }

    /** Photo uploads to the storage stand-in whose number (from 0) passes fail; the backend is still reached. */
    protected static void storageFails(IntPredicate upload) throws Exception {
        int closed = closedPort();
        AtomicInteger uploads = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost().endsWith(".oss-stand-in.local") && upload.test(uploads.getAndIncrement())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed))) : NETWORK.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** The network works again, as at each test's end. */
    @After
    public void online() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ProxySelector.setDefault(NETWORK);
    }

    /** Screens a test leaves behind stop hearing the app's events: the next test gets a new bus. */
    @After
    public void newEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Idles the main looper and runs the services the app started until the condition holds, for
     * at most 1000 real pauses of 20 ms (Robolectric's clock stands still while a test waits).
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Launches the activity the given one started last, as the system would. */
    protected Activity nextActivity(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // the system hands the new screen a parcelled copy of the intent, not the caller's objects
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(type.getClassLoader());
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            fail("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
