/*
 * Runs ApiClient.requestSync against a local JDK HttpServer. Its single handler replies with
 * whatever status and body the test set last, and records the request URI and authorization header
 * it saw. send sets that reply, clears the record and drives one call whose callbacks append what
 * they receive, so each check reads entry 0. The cases map the reply envelope to callbacks, check
 * that a token travels in a header, and check that code 9 logs the user out and opens the login
 * screen.
 */
package base.cn.figo.aiqilv.http;

import android.content.Intent;

import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.request.CommonRequest;
import base.cn.figo.aiqilv.ui.activity.LoginActivity;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * requestSync reads the reply envelope on the calling thread, as the services rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The handler reads status and body at request time, so each send can change the reply. uri
     * and authorization hold what the most recent request carried.
     */
    private HttpServer server;
    private int status;
    private String body;
    private final List<Object[]> calls = new ArrayList<>();
    private String uri, authorization;

    @Before
    public void setUp() throws Exception {
        new File("/data/data/cn.figo.aiqilv").mkdirs();
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uri = exchange.getRequestURI().toString();
            authorization = exchange.getRequestHeaders().getFirst("authorization");
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count; the two differ for
            // Chinese text.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(int status, String body) {
        this.status = status;
        this.body = body;
        calls.clear();
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/api").build();
        // Each entry is {"success" or the code, data, message}, so index 0 tells which callback
        // ran.
        ApiClient.requestSync(request, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                calls.add(new Object[]{"success", data, message});
                throw new Exception("a failing callback must not escape");
            }

            @Override
            public void onFail(int code, String message, JSONObject data) throws Exception {
                calls.add(new Object[]{code, data, message});
            }
        });
        // the callback has run by the time requestSync returns
        assertEquals(1, calls.size());
    }

    @Test
    public void envelopeRules() throws Exception {
        send(200, "{\"code\":0,\"err_msg\":\"ok\",\"result\":{\"id\":\"7\"}}");
        assertEquals("success", calls.get(0)[0]);
        assertEquals("7", ((JSONObject) calls.get(0)[1]).getString("id"));
        assertEquals("ok", calls.get(0)[2]);

        // code 0 without a result object: onFail(0) with the whole body (end of list, registration)
        send(200, "{\"code\":0,\"err_msg\":\"done\"}");
        assertEquals(0, calls.get(0)[0]);
        assertEquals("done", ((JSONObject) calls.get(0)[1]).getString("err_msg"));

        // An empty err_msg is replaced by the default text, and the result object still reaches
        // onFail as its data.
        send(200, "{\"code\":3,\"err_msg\":\"\",\"result\":{\"f\":1}}");
        assertEquals(3, calls.get(0)[0]);
        assertEquals("未知错误", calls.get(0)[2]);
        assertEquals(1, ((JSONObject) calls.get(0)[1]).getInt("f"));

        // A non-2xx status with a body that is not JSON gives code -1 and no data.
        send(500, "oops");
        assertEquals(-1, calls.get(0)[0]);
        assertNull(calls.get(0)[1]);
    }

    @Test
    public void tokenTravelsInTheHeaderNotTheUrl() {
        AccountHelper.saveToken("token-1");
        body = "{\"code\":0,\"err_msg\":\"\",\"result\":{\"num\":\"0\"}}";
        status = 200;
        // The proxy properties send the request, which is aimed at the app's own host, to the
        // local server. The server then sees an absolute URI, hence endsWith rather than equals.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // no pooled connection through another test's proxy
        ConnectionPool.getDefault().evictAll();
        try {
            CommonRequest.getUnReaderMessageCount(null);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(uri, uri.endsWith("/message/list_num"));
        assertEquals("token-1", authorization);
    }

    @Test
    public void expiredSessionLogsOut() {
        AccountHelper.saveToken("token-1");
        send(200, "{\"code\":9,\"err_msg\":\"login expired\"}");
        assertEquals(9, calls.get(0)[0]);
        assertFalse(AccountHelper.isLogin());
        // The login screen is started from the application context, with the relogin extra set to
        // true.
        Intent intent = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("relogin", false));
    }
}
