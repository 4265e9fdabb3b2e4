/*
 * Starts the launcher activity under Robolectric against a local HTTP login server and a shadow of
 * the native bridge, then checks the lines the game receives. Each test sets the next result of
 * the stubbed sign-in SDK, starts the activity and polls until a login callback arrives. The
 * server, the login.addr property and the received list are shared static state, so setUp resets
 * the address and the list before every test.
 */
package com.jalnedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LoginServer;
import stubs.ShadowJNIHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Expected sequence for every failure path: a zeroed user record, then a false callback.
     */
    private static final List<String> FAILED =
            List.of("setUserInfo(0, , 0, 0, 0, 0, 0)", "onLoginCallBack(false)");
    private static HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Started only while null, so tests that find it already set reuse the same server and
        // port.
        if (server == null) {
            server = LoginServer.start();
        }
        // Needed before every test because failedServerCheckReportsFailure leaves login.addr
        // pointing at other paths.
        System.setProperty("login.addr", LoginServer.address(server, "/login"));
        ShadowJNIHelper.received.clear();
    }

    /** Starts the launcher activity and waits, with a bound, for the game's login callback. */
    private SplashActivity start() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits at most 500 rounds of 20 ms, about 10 seconds, idling the main looper each round
        // so posted work runs; it stops once any received line contains "onLogin".
        for (int i = 0; i < 500 && !ShadowJNIHelper.received.toString().contains("onLogin"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void startShowsSplashAndSignsInThroughServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        MiCommplatform.setNextLogin(0, new MiAccountInfo(42, "session-1"));

        ImageView splash = start().findViewById(R.id.splashBg);

        assertEquals(R.mipmap.jalnedex, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(Map.of("tn", "session-1", "sd", "42", "did", "device-1", "ver", "1", "ch", "mi",
                "aid", "1"), LoginServer.lastForm);
        // The port is the server's own because the stub login server returns its local port as the
        // record's "p".
        assertEquals(List.of("setEntries(" + server.getAddress().getPort() + ", 127.0.0.1)",
                "setUserInfo(42, player42, 1, 1, 10, 1, 1)", "onLoginCallBack(true)"),
                ShadowJNIHelper.received);
    }

    @Test
    public void failedSdkLoginReportsFailureAndPendingLoginNothing() throws Exception {
        // Codes -12, -102 and 5 must each end in the failure sequence.
        for (int code : new int[] {-12, -102, 5}) {
            ShadowJNIHelper.received.clear();
            MiCommplatform.setNextLogin(code, null);
            start();
            assertEquals("code " + code, FAILED, ShadowJNIHelper.received);
        }
        ShadowJNIHelper.received.clear();
        // Code -18006 must produce no call at all, so one idle replaces polling, which would
        // otherwise wait the full bound.
        MiCommplatform.setNextLogin(-18006, null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), ShadowJNIHelper.received);
    }

    @Test
    public void failedServerCheckReportsFailure() throws Exception {
        // Answers a 2-byte "ok" body, so the login check gets a successful response that is not
        // JSON.
        server.createContext("/text", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        String[][] cases = {
            {LoginServer.address(server, "/none"), "session-1"}, // 404
            {LoginServer.address(server, "/text"), "session-1"}, // a body that is not JSON
            {LoginServer.address(server, "/login"), ""}, // resultCode 1002
            {"http://127.0.0.1:1/login", "session-1"}, // nothing listens
        };
        for (String[] c : cases) {
            ShadowJNIHelper.received.clear();
            System.setProperty("login.addr", c[0]);
            // The empty session id makes the stub server answer resultCode 1002.
            MiCommplatform.setNextLogin(0, new MiAccountInfo(42, c[1]));
            start();
            assertEquals(c[0], FAILED, ShadowJNIHelper.received);
        }
    }

    @Test
    public void initGameDataMapsSexAndZeroesUserInfoOnMissingKey() throws Exception {
        // Left unclosed so each case appends a sex letter and the brace; "m", "f" and "x" map to
        // genders 1, 2 and 3.
        String record = "{id:7,n:ann,b:3,p:9000,i:'127.0.0.1',ac:4,wp:5,dp:6,s:";
        for (String[] c : new String[][] {{"m", "1"}, {"f", "2"}, {"x", "3"}}) {
            ShadowJNIHelper.received.clear();
            PlatformLoginUtil.getInstance().initGameData(new JSONObject(record + c[0] + "}"));
            assertEquals(List.of("setEntries(9000, 127.0.0.1)",
                    "setUserInfo(7, ann, " + c[1] + ", 3, 4, 5, 6)"), ShadowJNIHelper.received);
        }
        ShadowJNIHelper.received.clear();
        // Lacks s, ac, wp and dp: entries still come from p and i, but the user info is zeroed.
        PlatformLoginUtil.getInstance().initGameData(new JSONObject("{id:7,n:ann,b:3,p:9000,i:x}"));
        assertEquals(List.of("setEntries(9000, x)", "setUserInfo(0, , 0, 0, 0, 0, 0)"),
                ShadowJNIHelper.received);
    }
}
