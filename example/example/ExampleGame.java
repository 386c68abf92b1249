/*
 * Plays one scripted game session inside a Robolectric activity. It configures the union
 * singletons, then calls init, login, beginGame, pay, logout and exit on the SDK object in that
 * order, answering each SDK screen by clicking and typing into views found by resource id name.
 * After every asynchronous step, waitFor pumps the main looper until the next state shows: a new
 * latest dialog, a finished activity, or a code recorded by a Printer. Each new screen is built
 * from the intent the previous activity started, so the steps only work in this order.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talsaro.appmarket.ThirdPartySDKImpl;
import com.talsaro.sdkpubliclib.cps.RoleParameter;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.ydong.sdk.union.SDKManager;
import com.ydong.sdk.union.UnionSDK;
import com.ydong.sdk.union.common.SdkInfo;

import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, not a test: a game as the union host runs it, with Android played by Robolectric. It
 * sets up the union host, then drives the SDK through ThirdPartySDKImpl against the server
 * stand-in (stubs/server): init, register with a real-name check, role report, a 6 yuan Alipay
 * pay (binding a phone first; the SMS code is read from the server's console log), logout and
 * exit, printing every code and data the union callbacks receive. See README.md for the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Host activity. find resolves id names through its resources and package, so it must be set
     * before the first click or type.
     */
    private Activity game;

    /** A union callback that prints what it receives. */
    private static class Printer implements ICallback {
        final String name;
        /**
         * A thread-safe list, because waitFor polls it on the test thread while a result may
         * arrive from another thread. Any recorded code, success or failure, ends a wait.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onFinished(int code, JSONObject data) {
            System.out.println("[union " + name + "] code " + code + " data " + data);
            codes.add(code);
        }
    }

    @Test
    public void play() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Printer login = new Printer("login");
        Printer pay = new Printer("pay");
        Printer logout = new Printer("logout");
        Printer exit = new Printer("exit");
        // sdk.logout() takes no callback, so the logout printer is registered here before anything
        // starts.
        UnionSDK.getInstance().setLogoutAccountCallback(logout);
        SDKManager.getInstance().setChannelId("union_channel");
        SdkInfo.getInstance().setAppKey("union_app_key");
        ThirdPartySDKImpl sdk = ThirdPartySDKImpl.getInstance();

        sdk.init(game.getApplication());
        sdk.init(game);
        // sdk.init starts the init screen. launch picks up its intent and builds it, and the wait
        // below ends once that screen finishes itself.
        InitdataActivity init = launch(game, InitdataActivity.class);
        waitFor("init", init::isFinishing);
        printSdkLog("初始化");

        sdk.login(game, true, login);
        Dialog form = ShadowDialog.getLatestDialog();
        // A fresh name per run: if the clock's millisecond count ends in 123456, this gives
        // player123456.
        String name = "player" + System.currentTimeMillis() % 1000000;
        click(form, "yixin_sdk_tvbutton_fast_register");
        type(form, "yixin_sdk_et_register_user_name", name);
        type(form, "yixin_sdk_et_register_username_password", "pass1234");
        type(form, "yixin_sdk_et_register_username_password_confirm", "pass1234");
        click(form, "yixin_sdv_tvbutton_register_login_username");
        // The real-name form counts as shown once the latest dialog is no longer the registration
        // form.
        waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() != form);
        Dialog realName = ShadowDialog.getLatestDialog();
        type(realName, "yixin_sdk_et_user_realname", "张三");
        type(realName, "yixin_sdk_et_user_cardnumber", "11010119900307123X");
        click(realName, "yixin_sdk_tvbutton_realname_commit");
        waitFor("login", () -> !login.codes.isEmpty());

        RoleParameter role = new RoleParameter();
        role.setRoleid("role1");
        role.setRolename("Hero");
        role.setServerid("s1");
        role.setServername("Server One");
        role.setVip_level("0");
        role.setLevel("1");
        sdk.beginGame(name, role);
        printSdkLog("setGameInfo");
        System.out.println("[game] payChannelArgs: " + sdk.payChannelArgs(game, new JSONObject()));

        // Money is the string 600 in the smallest unit. The order id is cp plus the current
        // milliseconds, so each run sends a new one.
        sdk.pay(game, "{\"channelExtra\":{\"money\":\"600\",\"cpOrderId\":\"cp" + System.currentTimeMillis()
                + "\",\"productCount\":60,\"productName\":\"钻石\",\"productId\":\"p60\"}}", pay);
        PayActivity payScreen = launch(game, PayActivity.class);
        click(payScreen, "yixin_sdk_pay_method_alipay_rl");
        click(payScreen, "yixin_sdk_tvbutton_immediately_recharge");
        // Recharging brings up a prompt dialog whose bind button starts the bind screen from the
        // pay screen.
        click(ShadowDialog.getLatestDialog(), "sdk_tvbutton_immediately_bind");
        YXBindPhoneActivity bind = launch(payScreen, YXBindPhoneActivity.class);
        // An 11-digit number: the milliseconds modulo 100000000, zero-padded to 8 digits, so 42
        // gives 13900000042.
        String phone = "139" + String.format("%08d", System.currentTimeMillis() % 100000000);
        type(bind, "yixin_phone_et", phone);
        click(bind, "yixin_verification_code_view");
        String code = smsCode(phone);
        type(bind, "yixin_code_et", code);
        click(bind, "yixin_bind_phone_submit");
        waitFor("phone bound", () -> find(bind, "yixin_back_to_pay").isShown());
        click(bind, "yixin_back_to_pay");
        // The two activities were built separately, so the bind screen's result code is handed to
        // the pay screen by hand, with its intent and no data.
        shadowOf(payScreen).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        waitFor("pay result", () -> !pay.codes.isEmpty());

        sdk.logout();
        sdk.exit(game, exit);
        click(ShadowDialog.getLatestDialog(), "yixin_sdk_tvbutton_exit_game");
    }

    /** Prints the last line ThirdPartySDKImpl logged that contains the given text. */
    private static void printSdkLog(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("youxifanISDKFunction")) {
            if (item.msg.contains(text)) {
                System.out.println("[game] ThirdPartySDKImpl: " + item.msg);
            }
        }
    }

    /** The code the server stand-in printed for this phone, from its console log. */
    private static String smsCode(String phone) throws Exception {
        // Matches six digits after the phone. The phone holds only digits, so it goes into the
        // pattern without quoting.
        Pattern sms = Pattern.compile("SMS to " + phone + ": (\\d{6})");
        String[] found = new String[1];
        waitFor("SMS code in " + System.getProperty("sms.log"), () -> {
            try {
                // The whole file is reread each round. A missing file, an unset property or any
                // read error counts as not found yet.
                Matcher m = sms.matcher(new String(Files.readAllBytes(Paths.get(System.getProperty("sms.log"))), "UTF-8"));
                // Keeps the last match, so a code sent later for the same phone wins.
                while (m.find()) {
                    found[0] = m.group(1);
                }
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private <T extends Activity> T launch(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each launch consumes one
        // activity started by from.
        waitFor("start of " + type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private View find(Object screen, String id) {
        // An unknown name yields 0, no view is found, and the caller then fails with a
        // NullPointerException.
        int resId = game.getResources().getIdentifier(id, "id", game.getPackageName());
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(resId) : ((Activity) screen).findViewById(resId);
    }

    private void click(Object screen, String id) {
        find(screen, id).performClick();
        // Runs what the click posted to the main looper, so its immediate effects exist before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Object screen, String id, String text) {
        ((TextView) find(screen, id)).setText(text);
    }

    /** Lets the main looper run, background answers and delayed steps included, until done. */
    private static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advances the paused main looper's clock by 100 ms, running tasks that are posted for
            // now or fall due within that span.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                // A short real sleep gives background threads time to finish and post their
                // answers to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
