/*
 * Checks what the SDK does after login: role reports sent to the server, the heartbeat's
 * anti-addiction tip, adding and picking a small account, the float button across stop and resume,
 * logout, the exit dialog and the channel pay arguments. Each test builds its state through the
 * base-class helpers, overriding a server answer first where it needs a different path, and then
 * asserts on recorded requests, callback codes and views.
 */
package com.talsaro.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.ui.activity.SmallNumberActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Role reports, heartbeat, small accounts, float, logout, exit, channel args. */
public class SessionJobsTest extends GameTestBase {

    /** The float button in the game's content view, or null. */
    private View floatButton() {
        // Looks only at direct children of the content frame and matches the label that
        // FloatViewImpl sets.
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && "小号".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void roleEventsReachTheServerWithTheSession() {
        loggedIn();
        // After login the first heartbeat gets the default code "1", which must not show the tip.
        waitForRequest("member/heartbeat", 1);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull("no anti-addiction tip after heartbeat 1", d.findViewById(id("healthy_tip_info")));
        }
        sdk().roleCreateEvent("u", role("1"));
        // Counts are cumulative, so the three events must give totals of 1, 2 and 3; last() then
        // returns the beginGame request, whose level is "3".
        waitForRequest("member/syncGameData", 1);
        sdk().roleUpgradeEvent(2, "u", role("2"));
        waitForRequest("member/syncGameData", 2);
        sdk().beginGame("u", role("3"));
        waitForRequest("member/syncGameData", 3);
        FakeServers.Request sync = server.last("member/syncGameData");
        // Matches the token that loginData builds for user 10001.
        assertEquals("tok_10001", sync.params.get("token"));
        assertEquals("3", sync.params.get("level"));
        assertEquals("Hero", sync.params.get("roleName"));
        assertEquals("r1", sync.params.get("roleId"));
        assertEquals("s1", sync.params.get("serverId"));
        assertEquals("Server One", sync.params.get("serverName"));
    }

    @Test
    public void heartbeatLimitShowsTheAntiAddictionTip() {
        // Overridden before login so the very first heartbeat already receives 903.
        server.answer("member/heartbeat", "{'code':'903','msg':'您今日游戏时间已达上限'}");
        loggedIn();
        // Waits until the latest dialog holds the tip view; another dialog shown later would keep
        // this waiting until the timeout.
        waitFor("anti-addiction tip", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id("healthy_tip_info")) != null);
        Dialog tip = latestDialog();
        assertEquals("您今日游戏时间已达上限", text(view(tip, "healthy_tip_info")));
        assertEquals(View.GONE, view(tip, "tip_confirm").getVisibility());
        assertEquals(View.VISIBLE, view(tip, "sdk_exit_game").getVisibility());
        // 退出游戏 with no exit asked for by the game: the tip and the float go, no code is sent.
        view(tip, "sdk_exit_game").performClick();
        assertFalse(tip.isShowing());
        assertNull(floatButton());
        // The login code list is still only the first login's 0.
        assertEquals(Arrays.asList(0), loginResult.codes);
        assertTrue(logoutResult.codes.isEmpty());
    }

    @Test
    public void smallAccountIsAddedAndPickedAsANewLogin() throws Exception {
        loggedIn();
        // Relies on the button being present after login, as floatFollowsTheGameLifecycle checks.
        floatButton().performClick();
        SmallNumberActivity small = launched(game, SmallNumberActivity.class);
        view(small, "yixin_sdk_add_small").performClick();
        Dialog add = latestDialog();
        ((TextView) view(add, "sdk_small_num_name")).setText("alt01");
        view(add, "sdk_tvbutton_confirm_add").performClick();
        ListView list = (ListView) view(small, "yixin_sdk_small_list");
        waitFor("small account in the list", () -> list.getAdapter().getCount() == 1);
        assertEquals("tok_10001", server.last("member/account/addAccount").params.get("token"));
        assertEquals("alt01", server.last("member/account/addAccount").params.get("userName"));
        assertFalse(add.isShowing());

        // Clicks position 0 with a null view and id 0.
        list.performItemClick(null, 0, 0);
        assertTrue(small.isFinishing());
        // The session now holds the token from the addAccount answer.
        assertEquals("tok_small", SessionUtils.getSession());
        waitFor("second login result", () -> loginResult.codes.size() == 2);
        assertEquals(Integer.valueOf(0), loginResult.codes.get(1));
        // Two session requests: the first login and the switch to the small account.
        assertEquals(2, server.count("platform/yixin/session"));
        // memId equals amallAccountId from the addAccount answer.
        assertEquals("s1", server.last("platform/yixin/session").params.get("memId"));
        assertEquals("tok_small", server.last("platform/yixin/session").params.get("userToken"));
    }

    @Test
    public void floatFollowsTheGameLifecycle() {
        loggedIn();
        assertTrue(floatButton() != null);
        sdk().onStop(game);
        assertNull(floatButton());
        sdk().onResume(game);
        assertTrue(floatButton() != null);
    }

    @Test
    public void logoutSyncsTheRoleAndTellsTheUnionHost() {
        loggedIn();
        sdk().beginGame("u", role("5"));
        waitForRequest("member/syncGameData", 1);
        sdk().logout();
        waitForRequest("member/syncGameData", 2);
        // Two onFinished calls with code 0 reached the logout recorder.
        assertEquals(Arrays.asList(0, 0), logoutResult.codes);
        // The second sync carries level "5" from the last beginGame.
        assertEquals("5", server.last("member/syncGameData").params.get("level"));
    }

    @Test
    public void exitConfirmedSends27AndCancelSendsNothing() {
        initDone();
        Recorder exit = new Recorder();
        assertTrue(sdk().exit(game, exit));
        Dialog dialog = latestDialog();
        // The same recorder is reused, so the emptiness check below proves cancel sent nothing.
        view(dialog, "yixin_sdk_tvbutton_play_sometime").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(exit.codes.isEmpty());

        sdk().exit(game, exit);
        view(latestDialog(), "yixin_sdk_tvbutton_exit_game").performClick();
        // 27 is the exit code the callback interface lists.
        assertEquals(Integer.valueOf(27), exit.codes.get(0));
    }

    @Test
    public void payChannelArgsCarryTheUnionUserAndTheRole() throws Exception {
        loggedIn();
        sdk().roleCreateEvent("u", role("1"));
        JSONObject args = sdk().payChannelArgs(game, new JSONObject());
        // uid comes from the default union channel answer's userInfo.userId; roleId and zoneId
        // come from the role's roleid and serverid.
        assertEquals("u_10001", args.getString("uid"));
        assertEquals("r1", args.getString("roleId"));
        assertEquals("s1", args.getString("zoneId"));
    }
}
