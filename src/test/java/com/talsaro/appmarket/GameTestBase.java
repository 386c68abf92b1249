/*
 * Base for Robolectric tests that drive the SDK as a game would. Before each test it resets the
 * shared server, uses reflection to clear the non-final static fields of the SDK singletons,
 * builds a plain Activity as the game, and sets channel, app key and logout callback on the union
 * classes; after each test it calls YxSdk.getInstance().outTimeout(). waitFor polls a condition
 * while running the main looper, so answers handled on background threads can post their results.
 * startInit, initDone and loggedIn build on one another to reach an initialised and then a
 * logged-in state, and the view helpers look views up by resource name.
 */
package com.talsaro.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralato.release.YYReleaseSDK;
import com.talsaro.sdkpubliclib.cps.RoleParameter;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.ydong.sdk.union.SDKManager;
import com.ydong.sdk.union.UnionSDK;
import com.ydong.sdk.union.common.SdkInfo;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.manager.DownloadManager;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.widget.FloatViewImpl;
import im.yixin.sdk.ui.widget.RealNameDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game as the union host runs it: one game activity, the union stand-in set up, and
 * ThirdPartySDKImpl reached through getInstance(). Helpers drive the screens the SDK opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Static, so every test class loaded in the same sandbox shares one server; each test relies
     * on reset() rather than a new server.
     */
    protected static final FakeServers server = FakeServers.get();

    /** What the union host's callbacks receive: the code and data of each onFinished. */
    public static class Recorder implements ICallback {
        /**
         * Thread-safe lists, so the test can read them while onFinished adds from another thread.
         */
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public final List<JSONObject> data = new CopyOnWriteArrayList<>();

        @Override
        public void onFinished(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
        }
    }

    protected Activity game;
    /**
     * JUnit creates a new test object per test method, so these recorders start empty each time.
     */
    protected final Recorder loginResult = new Recorder();
    protected final Recorder payResult = new Recorder();
    protected final Recorder logoutResult = new Recorder();

    @Before
    public void setUpGame() throws Exception {
        // The server is reset first so the URL properties and default answers are in place before
        // anything below runs.
        server.reset();
        for (Class<?> c : new Class<?>[]{ThirdPartySDKImpl.class, YYReleaseSDK.class, YxSdk.class,
                RealNameDialog.class, DownloadManager.class, FloatViewImpl.class}) {
            clearStatics(c);
        }
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().setLogoutAccountCallback(logoutResult);
        SDKManager.getInstance().setChannelId("union_ch");
        SdkInfo.getInstance().setAppKey("union_key");
    }

    @After
    public void stopHeartbeat() {
        YxSdk.getInstance().outTimeout();
    }

    private static void clearStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            // Final fields are left alone, as is any field named "ourInstance". Booleans are set
            // to false and every other field to null, so a listed class with a non-final static
            // int or other primitive would make set() throw.
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getName().equals("ourInstance")) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    protected static ThirdPartySDKImpl sdk() {
        return ThirdPartySDKImpl.getInstance();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 10-second deadline is real time. Each pass runs due main-looper tasks and sleeps 5
        // ms so HTTP threads can progress; once the condition holds, one more idle runs anything
        // it posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server got the request, then lets its answer reach the main thread. */
    protected static void waitForRequest(String path, int count) {
        // count is cumulative, so callers pass the total expected, for example 3 for the third
        // request to a path. The 300 ms that follow keep idling the main looper so the client's
        // callback for the answer can run.
        waitFor(path, () -> server.count(path) >= count);
        long end = System.currentTimeMillis() + 300;
        waitFor("the answer to " + path, () -> System.currentTimeMillis() > end);
    }

    protected static void idle(long millis) {
        // idleFor advances Robolectric's looper clock and runs tasks posted with delays up to that
        // point, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected int id(String name) {
        // getIdentifier returns 0 for an unknown name, after which the view helpers fail their
        // assertNotNull with that name.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    protected View view(Dialog dialog, String name) {
        View v = dialog.findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    protected View view(Activity activity, String name) {
        View v = activity.findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    protected static Dialog latestDialog() {
        // The most recently shown dialog, which may already be dismissed, so call this right after
        // the action that shows the wanted dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    protected static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /** The activity the given one started last, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launched(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start and cannot see the same one twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the captured intent passes its extras to the new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Game init up to the SDK's init request; the InitdataActivity is returned. */
    protected InitdataActivity startInit() {
        // init is expected to start InitdataActivity from the game activity, which launched
        // asserts.
        sdk().init(game);
        InitdataActivity init = launched(game, InitdataActivity.class);
        waitForRequest("member/init/ntoken", 1);
        return init;
    }

    /** Init finished: the SDK reports success two seconds after the server's answer. */
    protected void initDone() {
        InitdataActivity init = startInit();
        // Each poll advances the looper clock 100 ms, so about 20 polls cover the two-second
        // delay.
        waitFor("init success", () -> {
            idle(100);
            return init.isFinishing();
        });
    }

    /** Opens the login dialog as the game's login call does. */
    protected Dialog openLogin() {
        // Calls login with autoLogin set to true and the shared recorder.
        sdk().login(game, true, loginResult);
        return latestDialog();
    }

    protected void loginAs(String account, String password) {
        Dialog login = openLogin();
        ((TextView) view(login, "yixin_sdk_et_user_account")).setText(account);
        ((TextView) view(login, "yixin_sdk_et_login_password")).setText(password);
        // The credentials are whatever the test passes; the default login answer accepts any of
        // them.
        view(login, "yixin_sdk_tv_login_commit").performClick();
    }

    /** Init and a login that the three servers accept; the game got code 0. */
    protected void loggedIn() {
        initDone();
        loginAs("player01", "secret88");
        // Only the first code is asserted, so a later second login appends at index 1.
        waitFor("login result", () -> !loginResult.codes.isEmpty());
        assertEquals(Integer.valueOf(0), loginResult.codes.get(0));
    }

    protected static RoleParameter role(String level) {
        RoleParameter role = new RoleParameter();
        role.setRoleid("r1");
        role.setRolename("Hero");
        role.setServerid("s1");
        role.setServername("Server One");
        role.setVip_level("2");
        role.setLevel(level);
        role.setGuild("g1");
        return role;
    }

    /** The union pay data a game sends for an amount in cents. */
    protected static String payData(String cents, String cpOrderId) {
        // The amount and order id are inserted without escaping; money is a string of cents and
        // productCount is a number.
        return "{\"channelExtra\":{\"money\":\"" + cents + "\",\"cpOrderId\":\"" + cpOrderId
                + "\",\"productCount\":60,\"productName\":\"钻石\",\"productId\":\"p60\",\"extra\":\"ext\"}}";
    }
}
