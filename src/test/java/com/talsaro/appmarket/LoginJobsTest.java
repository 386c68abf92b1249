/*
 * Tests login, registration with the real-name step, saved accounts and the forgot-password page
 * against three fake servers. A login first calls member/login/nst, then the release server's
 * platform/yixin/session and platform/token, then the union server's beforeLogin/channel. Each hop
 * must carry values returned by the one before. Tests fill the login dialog by view id and check
 * the params the fake server recorded and the codes in loginResult: 0 for success and 1 for
 * failure, as asserted. Refusals are checked both before any request (local rules) and after a
 * server reply, by counting which later endpoints were never reached.
 */
package com.talsaro.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.db.UserDao;
import im.yixin.sdk.ui.activity.WebViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login, register, real-name check, saved accounts, forgot password. */
public class LoginJobsTest extends GameTestBase {

    @Test
    public void loginReachesTheGameThroughTheThreeServers() throws Exception {
        // The chain is traced by value: login returns token tok_10001 and member id 10001, which
        // go to the session call; platform/token gets uid 10001; and the channel body holds
        // session gs_1 from the release server plus pid, app id and channel id.
        loggedIn();
        assertEquals("player01", server.last("member/login/nst").params.get("userName"));
        assertEquals("secret88", server.last("member/login/nst").params.get("password"));
        assertEquals("tok_10001", server.last("platform/yixin/session").params.get("userToken"));
        assertEquals("10001", server.last("platform/yixin/session").params.get("memId"));
        assertEquals("10001", server.last("platform/token").params.get("uid"));
        String unionBody = server.last("beforeLogin/channel").body;
        assertTrue(unionBody, unionBody.contains("\"sessionId\":\"gs_1\"") && unionBody.contains("\"pid\":\"150\"")
                && unionBody.contains("\"YG_APPID\":\"yg_app_demo\"") && unionBody.contains("\"channelId\":\"union_ch\""));
        assertEquals("u_10001", loginResult.data.get(0).getString("userId"));
    }

    @Test
    public void refusedLoginsReachTheGameAsFailureOrStayInTheDialog() {
        initDone();
        // An empty password is stopped in the dialog, with a toast and no login request.
        loginAs("player01", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("member/login/nst"));

        // A server code '1003' reaches the game as code 1 with the server's message as a toast,
        // and the chain stops before the session call.
        server.answer("member/login/nst", "{'code':'1003','msg':'密码错误'}");
        loginAs("player01", "wrong999");
        waitFor("login failure", () -> !loginResult.codes.isEmpty());
        assertEquals(Integer.valueOf(1), loginResult.codes.get(0));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("platform/yixin/session"));
    }

    @Test
    public void releaseServerRefusingTheSessionFailsTheLogin() {
        // Code 0 from the release server's session call fails the login (code 1) before
        // platform/token is asked.
        server.releaseAnswer("platform/yixin/session", "{'code':0,'msg':'session invalid'}");
        initDone();
        loginAs("player01", "secret88");
        waitFor("login failure", () -> !loginResult.codes.isEmpty());
        assertEquals(Integer.valueOf(1), loginResult.codes.get(0));
        assertEquals(0, server.count("platform/token"));
    }

    @Test
    public void unionServerRefusingTheGameSessionFailsTheLogin() {
        // ret 0 from the union server gives exactly one failure code. payChannelArgs has no uid
        // afterwards.
        server.releaseAnswer("beforeLogin/channel", "{'ret':0,'msg':'bad session'}");
        initDone();
        loginAs("player01", "secret88");
        waitForRequest("beforeLogin/channel", 1);
        assertEquals(Arrays.asList(1), loginResult.codes);
        assertNull(sdk().payChannelArgs(game, null).opt("uid"));
    }

    private Dialog registerForm(String name, String password, String confirm) {
        // Switches the login dialog to the register layout (asserted visible), fills name,
        // password and confirmation, then presses register. The login dialog is returned so
        // callers can tell it apart from the dialog that follows.
        Dialog login = openLogin();
        view(login, "yixin_sdk_tvbutton_fast_register").performClick();
        assertEquals(View.VISIBLE, view(login, "yixin_sdk_register_username_layout").getVisibility());
        ((TextView) view(login, "yixin_sdk_et_register_user_name")).setText(name);
        ((TextView) view(login, "yixin_sdk_et_register_username_password")).setText(password);
        ((TextView) view(login, "yixin_sdk_et_register_username_password_confirm")).setText(confirm);
        view(login, "yixin_sdv_tvbutton_register_login_username").performClick();
        return login;
    }

    private Dialog realNameDialogAfterRegister() {
        initDone();
        Dialog login = registerForm("newbie01", "pass1234", "pass1234");
        // Once the register request is seen, the newest dialog must be a different, showing one:
        // the real-name form.
        waitForRequest("member/registByUserName/nst", 1);
        Dialog realName = latestDialog();
        assertTrue(realName != login && realName.isShowing());
        return realName;
    }

    private void submitRealName(Dialog dialog, String idNumber) {
        ((TextView) view(dialog, "yixin_sdk_et_user_realname")).setText("张三");
        ((TextView) view(dialog, "yixin_sdk_et_user_cardnumber")).setText(idNumber);
        view(dialog, "yixin_sdk_tvbutton_realname_commit").performClick();
    }

    @Test
    public void registerThenRealNameLogsTheNewUserIn() throws Exception {
        // The release answers are set to uid 10002 so the new account's login can be traced end to
        // end.
        server.releaseAnswer("platform/token", "{'code':1,'data':{'sessionId':'gs_2','uid':'10002'}}");
        server.releaseAnswer("beforeLogin/channel", "{'ret':1,'content':{'userInfo':{'userId':'u_10002'}}}");
        Dialog realName = realNameDialogAfterRegister();
        assertEquals("newbie01", server.last("member/accountOrPhoneExist/ntoken").params.get("userName"));
        assertEquals("pass1234", server.last("member/registByUserName/nst").params.get("password"));
        // The ID's digits seven to fourteen, e.g. "11010119900307123X" → "19900307", are what the
        // test later finds stored as birthday in the "yixin_sdk" preferences.
        submitRealName(realName, "11010119900307123X");
        waitFor("login result", () -> !loginResult.codes.isEmpty());
        // The real-name request carries the token tok_10002 that registration returned.
        assertEquals("tok_10002", server.last("member/realName").params.get("token"));
        assertEquals("11010119900307123X", server.last("member/realName").params.get("idCardNo"));
        assertEquals("10002", server.last("platform/token").params.get("uid"));
        assertEquals(Integer.valueOf(0), loginResult.codes.get(0));
        assertEquals("u_10002", loginResult.data.get(0).getString("userId"));
        assertEquals("19900307", game.getSharedPreferences("yixin_sdk", 0).getString("birthday", null));
    }

    @Test
    public void registerRulesAndATakenNameStopBeforeAnAccountIsMade() {
        initDone();
        // An all-digit name is refused locally, so not even the existence check is sent.
        registerForm("12345678", "pass1234", "pass1234");
        assertEquals("用户名不能是纯数字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("member/accountOrPhoneExist/ntoken"));

        // Here code '1' from the existence check means the name is taken, so a toast shows and no
        // register request follows.
        server.answer("member/accountOrPhoneExist/ntoken", "{'code':'1','msg':'已存在'}");
        registerForm("player01", "pass1234", "pass1234");
        waitForRequest("member/accountOrPhoneExist/ntoken", 1);
        assertEquals("该账号已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("member/registByUserName/nst"));
    }

    @Test
    public void badIdNumbersAreRefusedAndNoLoginFollows() {
        Dialog realName = realNameDialogAfterRegister();
        // This number is refused locally with a toast and no request.
        submitRealName(realName, "110101199013071234");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("member/realName"));

        // A locally accepted number refused by the server with '1004' shows the server's message,
        // closes the form and starts no login.
        server.answer("member/realName", "{'code':'1004','msg':'身份证号无效'}");
        submitRealName(realName, "11010119900307123X");
        waitForRequest("member/realName", 1);
        assertEquals("身份证号无效", ShadowToast.getTextOfLatestToast());
        assertFalse(realName.isShowing());
        assertEquals(0, server.count("platform/yixin/session"));
        assertTrue(loginResult.codes.isEmpty());
    }

    @Test
    public void savedAccountFillsTheFormAndCanBeDeleted() {
        // Login is answered with custom loginData for 10001/player01 before loggedIn, so the saved
        // account comes from that reply.
        server.answer("member/login/nst", "{'code':'1','data':" + FakeServers.loginData("10001", "player01", "", "1") + "}");
        loggedIn();
        // The next app start builds a new login dialog, which reads the saved accounts.
        YxSdk.getInstance().setLoginRegisterDialog(null);
        Dialog login = openLogin();
        ((TextView) view(login, "yixin_sdk_et_user_account")).setText("");
        ((TextView) view(login, "yixin_sdk_et_login_password")).setText("");
        view(login, "yixin_sdk_show_all_login_history").performClick();
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(id("sdk_list_login_history"));
        // populateItems creates the list's child views so rows can be read and clicked.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("player01", text(list.getChildAt(0).findViewById(id("sdk_user_accout_history"))));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("player01", text(view(login, "yixin_sdk_et_user_account")));
        // Picking the saved row fills the account and the password used at login.
        assertEquals("secret88", text(view(login, "yixin_sdk_et_login_password")));

        view(login, "yixin_sdk_show_all_login_history").performClick();
        popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        list = (ListView) popup.getContentView().findViewById(id("sdk_list_login_history"));
        shadowOf(list).populateItems();
        // Deleting the only row empties the UserDao store and closes the popup.
        list.getChildAt(0).findViewById(id("sdk_delete_this_history")).performClick();
        assertTrue(new UserDao(game).findAll().isEmpty());
        assertFalse(popup.isShowing());
    }

    @Test
    public void forgotPasswordOpensTheServiceCentre() {
        initDone();
        Dialog login = openLogin();
        view(login, "yixin_sdk_tv_button_forget_pwd").performClick();
        // The click starts WebViewActivity; both the URL extra and the URL the web view loaded
        // must equal the service-centre page.
        WebViewActivity web = launched(game, WebViewActivity.class);
        String page = "https://api.service-center.example/view/html/serviceCenter.html?";
        assertEquals(page, web.getIntent().getStringExtra("URL"));
        assertEquals(page, shadowOf((android.webkit.WebView) view(web, "yixin_sdk_web_view")).getLastLoadedUrl());
    }
}
