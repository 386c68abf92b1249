/*
 * Tests SDK start-up against a fake server: the init request carries the manifest key and channel,
 * the splash closes and the init activity finishes once the success flag is set, and refused or
 * missing answers leave that flag false. The update tests feed the init answer built by
 * announceUpdate, then drive the update dialog by view id through download, the mobile-network
 * warning, "next time" and forced updates. allowDownloadOn must run before the dialog's update
 * button is clicked for a download to start, and the flag is read by reflection from
 * ThirdPartySDKImpl.
 */
package com.talsaro.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;

import im.yixin.sdk.ui.activity.InitdataActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Init and update download. */
public class InitJobsTest extends GameTestBase {

    /** FileProvider caches its roots statically, but each test has its own external files dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reading the static field with a null receiver and clearing its map makes the next URI
        // lookup rebuild roots from the current test's directory; otherwise the install URI in the
        // download test could resolve against an earlier test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void initShowsSplashSendsTheManifestKeyAndSucceeds() {
        sdk().init(game);
        Dialog splash = latestDialog();
        InitdataActivity init = launched(game, InitdataActivity.class);
        // After 1900 ms of idle time the splash must still be up, before the init request has even
        // been awaited.
        idle(1900);
        assertTrue(splash.isShowing());
        waitForRequest("member/init/ntoken", 1);
        assertEquals("yx_app_key_demo", server.last("member/init/ntoken").params.get("appKey"));
        assertEquals("yx_channel_demo", server.last("member/init/ntoken").params.get("appInfo"));
        awaitInitSuccess();
        assertFalse(splash.isShowing());
        assertTrue(init.isFinishing());
    }

    @Test
    public void refusedAppKeyFailsInit() {
        // Code '0' in the init answer is the refusal case here, while announceUpdate answers with
        // code '1'.
        server.answer("member/init/ntoken", "{'code':'0','msg':'appKey无效'}");
        InitdataActivity init = startInit();
        waitFor("failure toast", () -> "初始化失败".equals(ShadowToast.getTextOfLatestToast()));
        // 2100 ms runs past the two-second success delay, so a wrongly scheduled success would
        // already have flipped the flag.
        idle(2100);
        assertFalse(initSuc());
        assertFalse(init.isFinishing());
    }

    @Test
    public void noServerAnswerShowsTheNetworkDialog() {
        // With no answer, the network dialog (found by its exit button) is up right after launch,
        // and init still has not succeeded after 2100 ms.
        server.noAnswer("member/init/ntoken");
        sdk().init(game);
        launched(game, InitdataActivity.class);
        assertTrue(dialogWith("sdk_tvbutton_exit_game").isShowing());
        idle(2100);
        assertFalse(initSuc());
    }

    @Test
    public void updateDownloadsThePackageAndStartsItsInstall() {
        // 5000 zero bytes are served, and the saved file's length must equal that count, so a
        // partial write fails the test.
        byte[] apk = new byte[5000];
        server.raw("/download/game-2.apk", new MockResponse().setBody(new Buffer().write(apk)));
        announceUpdate(false, apk.length);
        allowDownloadOn(ConnectivityManager.TYPE_WIFI);
        InitdataActivity init = startInit();
        view(dialogWith("sdk_update"), "sdk_update").performClick();
        waitForInstall(init);
        Intent install = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("im.yixin.sdk.fileProvider", install.getData().getAuthority());
        // The file name is the appId 'yx_game_2' from announceUpdate plus ".apk".
        assertEquals("yx_game_2.apk", install.getData().getLastPathSegment());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length, new File(game.getExternalFilesDir(null), "yx_game_2.apk").length());
        // Exactly one download request, so a click or retry does not fetch the package twice.
        assertEquals(1, server.count("download/game-2.apk"));
    }

    @Test
    public void packageTheServerRefusesShowsTheFailureTipAndNoInstall() {
        // A 404 must show the failure tip, leave the button reading "更新" and start no install
        // activity.
        server.raw("/download/game-2.apk", new MockResponse().setResponseCode(404));
        announceUpdate(false, 10);
        allowDownloadOn(ConnectivityManager.TYPE_WIFI);
        InitdataActivity init = startInit();
        Dialog tip = dialogWith("sdk_update");
        view(tip, "sdk_update").performClick();
        waitFor("failure tip", () -> view(tip, "sdk_download_faild_tip").getVisibility() == View.VISIBLE);
        assertEquals("更新", text(view(tip, "sdk_update")));
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void mobileNetworkAsksFirstThenContinueDownloads() {
        server.raw("/download/game-2.apk", new MockResponse().setBody("12345"));
        announceUpdate(false, 5);
        // On a mobile connection the first click only shows the network tip. No request is sent
        // until continue_download_game is clicked.
        allowDownloadOn(ConnectivityManager.TYPE_MOBILE);
        startInit();
        Dialog tip = dialogWith("sdk_update");
        view(tip, "sdk_update").performClick();
        assertEquals(View.VISIBLE, view(tip, "sdk_net_state_tip").getVisibility());
        assertEquals(0, server.count("download/game-2.apk"));
        view(tip, "continue_download_game").performClick();
        waitForRequest("download/game-2.apk", 1);
        assertEquals(1, server.count("download/game-2.apk"));
    }

    @Test
    public void nextTimeGoesOnWithInit() {
        announceUpdate(false, 10);
        InitdataActivity init = startInit();
        // No download setup is done, and "next time" skips the update, so init goes on to success
        // and nothing is fetched.
        view(dialogWith("sdk_next_update"), "sdk_next_update").performClick();
        awaitInitSuccess();
        assertTrue(init.isFinishing());
        assertEquals(0, server.count("download/game-2.apk"));
    }

    @Test
    public void forcedUpdateCannotBePutOff() {
        announceUpdate(true, 10);
        startInit();
        // A forced update hides the "next time" button (GONE), so the dialog cannot be dismissed
        // that way.
        assertEquals(View.GONE, view(dialogWith("sdk_update"), "sdk_next_update").getVisibility());
    }

    private void announceUpdate(boolean forced, int size) {
        // The JSON uses single quotes and inlines both arguments; e.g. announceUpdate(true, 10)
        // yields 'updateForceFlag':true and 'appSize':'10', with the download URL pointing at the
        // fake server's /download/game-2.apk.
        server.answer("member/init/ntoken", "{'code':'1','msg':'ok','data':{'appId':'yx_game_2','updateFlag':true,"
                + "'updateForceFlag':" + forced + ",'updateTipInfo':'v2','appDownloadUrl':'"
                + server.url("/download/game-2.apk") + "','appSize':'" + size + "','usernameRegistFlag':true}}");
    }

    private void allowDownloadOn(int networkType) {
        // Grants storage write permission and marks a connected network of the given type, e.g.
        // TYPE_WIFI or TYPE_MOBILE, for the download checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void waitForInstall(InitdataActivity init) {
        // Peeks rather than pops, so the caller can still take the same intent with
        // getNextStartedActivity.
        waitFor("install", () -> shadowOf(init).peekNextStartedActivity() != null);
    }

    private Dialog dialogWith(String idName) {
        // Waits until the latest dialog is showing and holds a view with this id name, which picks
        // out which dialog (splash, network, update) is current.
        waitFor(idName, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id(idName)) != null;
        });
        return latestDialog();
    }

    /** Waits with the clock running: success comes two seconds after the server's answer. */
    private static void awaitInitSuccess() {
        waitFor("init success", () -> {
            // Each poll advances the clock by 100 ms, so the two-second delay passes within the
            // wait.
            idle(100);
            return initSuc();
        });
    }

    private static boolean initSuc() {
        try {
            // The flag is a private static field, read with a null receiver. A reflection failure
            // becomes an AssertionError so tests fail without declaring checked exceptions.
            Field f = ThirdPartySDKImpl.class.getDeclaredField("initSuc");
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
