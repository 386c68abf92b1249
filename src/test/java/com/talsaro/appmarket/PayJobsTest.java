/*
 * Tests the pay screen's routes: Alipay (with and without a coupon), crystals covering the price,
 * the WeChat H5 page, the bound-phone step, the anti-addiction check and the charge menu.
 * payScreen builds the usual start: login, a role from beginGame, then pay of "600" for cp1. Its
 * amount reaches the anti-addiction check and payInit as "6" and createOrder as "6.0". The result
 * codes in payResult are 33 for failed pay and 32 for paid. Alipay gives 32 only under the
 * PaidPayTask shadow. Activities started for a result are driven by hand: built with Robolectric
 * and their result passed back through receiveResult.
 */
package com.talsaro.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.WebViewActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Alipay, crystals, WeChat H5, bound phone, anti-addiction on pay, charge menu. */
public class PayJobsTest extends GameTestBase {

    /**
     * View id of the Alipay row on the pay screen, passed to recharge.
     */
    private static final String ALIPAY = "yixin_sdk_pay_method_alipay_rl";

    /** The billing service answering "paid"; only the test that says so uses it. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            return "resultStatus={9000};memo={};result={paid}";
        }
    }

    @Test
    public void alipayUnpaidShowsFailureAndGives33() {
        PayActivity pay = payScreen();
        // The anti-addiction check gets the login token, the amount "6" and the cp order number as
        // remark.
        Map<String, String> check = server.last("finance/antiAddition/pay").params;
        assertEquals("tok_10001", check.get("token"));
        assertEquals("6", check.get("money"));
        assertEquals("cp1", check.get("remark"));
        assertEquals("6", server.last("member/payInit").params.get("money"));
        assertEquals("1张代金券可用", text(view(pay, "yixin_coupon_cnt_info")));
        recharge(pay, ALIPAY);
        assertEquals(33, payEnds());
        Map<String, String> order = server.last("finance/createOrder").params;
        // Alipay orders use payway "3"; the order id YX1 that createOrder returned is sent on to
        // the payOrder call with the full 6.0.
        assertEquals("3", order.get("payway"));
        assertEquals("6.0", order.get("money"));
        assertEquals("r1", order.get("gameRole"));
        assertEquals("s1", order.get("gameArea"));
        assertEquals("cp1", order.get("cpOrderNo"));
        assertEquals("钻石", order.get("productName"));
        assertEquals("YX1", server.last("finance/zfb/payOrder/nst").params.get("orderId"));
        assertEquals("6.0", server.last("finance/zfb/payOrder/nst").params.get("realPay"));
        Dialog failed = latestDialog();
        assertTrue(failed.isShowing());
        assertEquals("支付失败", text(view(failed, "yixin_sdk_pay_faild")));
    }

    @Test
    public void couponPickedFromTheListLowersTheAlipayPay() {
        PayActivity pay = payScreen();
        view(pay, "yixin_coupon_cnt_info").performClick();
        ListView coupons = (ListView) view(pay, "yixin_sdk_djq_list");
        // Rows are populated first so the coupon's "满6元减5元" label can be read and the row clicked.
        shadowOf(coupons).populateItems();
        assertEquals("满6元减5元", text(coupons.getChildAt(0).findViewById(id("yixin_coupon_normal_limit"))));
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        recharge(pay, ALIPAY);
        assertEquals(33, payEnds());
        String otherInfo = server.last("finance/createOrder").params.get("otherInfo");
        assertTrue(otherInfo, otherInfo.contains("\"couponId\":\"c1\""));
        // The coupon id goes into otherInfo, and the amount paid drops from 6.0 to 1.0 (6 minus
        // the 5 off).
        assertEquals("1.0", server.last("finance/zfb/payOrder/nst").params.get("realPay"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void alipayPaidShowsSuccessAndGives32() {
        PayActivity pay = payScreen();
        recharge(pay, ALIPAY);
        assertEquals(32, payEnds());
        Dialog paid = latestDialog();
        // The success dialog shows the amount and order id, and its back button finishes
        // PayActivity.
        assertEquals("成功支付6元", text(view(paid, "yixin_sdk_pay_success_money")));
        assertEquals("YX1", text(view(paid, "yixin_sdk_tv_order_id")));
        view(paid, "yixin_sdk_tv_button_goback_game").performClick();
        assertTrue(pay.isFinishing());
    }

    /** YxSdk.showPay: no session, then no role (OrderCheckUtils) → a toast and no pay check. */
    @Test
    public void payWithoutLoginOrRoleOnlyToasts() {
        initDone();
        // Before login the pay call only toasts. After login, without beginGame, it toasts about
        // the missing role instead.
        pay();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        loginAs("player01", "secret88");
        waitFor("login", () -> !loginResult.codes.isEmpty());
        pay();
        assertEquals("角色ID不能为空", ShadowToast.getTextOfLatestToast());
        // settle gives any stray request time to arrive, so the zero count below means something.
        settle();
        assertEquals(0, server.count("finance/antiAddition/pay"));
        assertTrue(payResult.codes.isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** PayActivity.doPay and the createOrder error route: no method → toast; order refused → its message. */
    @Test
    public void rechargeRefusals() {
        // createOrder answers HTTP 500 with a message, used after the no-method case.
        server.answer("finance/createOrder", 500, "{'code':'500','msg':'下单失败'}");
        PayActivity pay = payScreen();
        // With no pay method chosen, recharge is refused locally and no order is created.
        recharge(pay, null);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, server.count("finance/createOrder"));
        recharge(pay, ALIPAY);
        // The server's refusal message is toasted, and the Alipay pay call is never made.
        waitFor("refusal", () -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.count("finance/zfb/payOrder/nst"));
    }

    @Test
    public void crystalsCoveringThePriceCompleteTheOrderAndGive32() {
        // payInit reports remain 6, i.e. crystals worth ￥6, exactly the price, and no coupons.
        server.answer("member/payInit", "{'code':'1','data':{'couponNums':'0','remain':6,'couponList':[]}}");
        PayActivity pay = payScreen();
        assertEquals("本单可使用6水晶抵扣￥6元", text(view(pay, "yixin_sdk_pay_offset")));
        recharge(pay, "yixin_sdk_pay_offset_layout");
        assertEquals(32, payEnds());
        Map<String, String> order = server.last("finance/createOrder").params;
        // Crystal pay uses payway "11" with ptbNum 6.0 in otherInfo. The order is closed by
        // completeOrderDjq with realPay 0.0 (6 minus 6), so no Alipay call follows.
        assertEquals("11", order.get("payway"));
        assertTrue(order.get("otherInfo"), order.get("otherInfo").contains("\"ptbNum\":\"6.0\""));
        assertEquals("YX1", server.last("finance/completeOrderDjq").params.get("orderId"));
        assertEquals("0.0", server.last("finance/completeOrderDjq").params.get("realPay"));
        assertEquals(0, server.count("finance/zfb/payOrder/nst"));
        assertEquals("成功支付6元", text(view(latestDialog(), "yixin_sdk_pay_success_money")));
    }

    @Test
    public void wechatNeedsTheAppThenTheServerDecides() {
        PayActivity pay = payScreen();
        recharge(pay, "yixin_sdk_pay_method_wechat_rl");
        // Without the app installed, a reason dialog appears and nothing is launched.
        assertEquals("您的手机尚未安装微信", text(view(latestDialog(), "yixin_sdk_tv_reason")));
        assertNull(shadowOf(pay).getNextStartedActivity());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(pay.getPackageManager()).installPackage(wx);
        // After the package is installed, recharge with null presses recharge again on the already
        // chosen method.
        recharge(pay, null);
        IntentForResult h5 = shadowOf(pay).getNextStartedActivityForResult();
        // The H5 page is started for a result with request code 200; its wxUrl holds payway,
        // cpOrderNo and sign fields.
        assertEquals(200, h5.requestCode);
        String url = h5.intent.getStringExtra("wxUrl");
        assertTrue(url, url.startsWith("https://api.gamepay.example/api/finance/wx/createOrder?"));
        assertTrue(url, url.contains("payway=OQ==&") && url.contains("cpOrderNo=Y3Ax&") && url.contains("sign="));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, h5.intent).setup().get();
        // The H5 page hands on to WeChat's scheme; with no app for it the page stays.
        shadowOf(web.getApplication()).checkActivities(true);
        WebView page = (WebView) view(web, "yixin_sdk_web_view");
        // The WebViewClient takes over a weixin: URL (returns true) instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // The web activity's result is handed back to PayActivity, which then asks isPaySucess for
        // cp1 and reports 33. This route never calls createOrder.
        shadowOf(pay).receiveResult(h5.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(33, payEnds());
        assertEquals("cp1", server.last("member/order/isPaySucess").params.get("cpOrderNo"));
        assertEquals("支付失败", text(view(latestDialog(), "yixin_sdk_pay_faild")));
        assertEquals(0, server.count("finance/createOrder"));
    }

    @Test
    public void payWaitsForABoundPhoneThenGoesOn() {
        // bindTip stops at a dialog asking for a phone before any order is made.
        PayActivity pay = bindTip();
        view(latestDialog(), "sdk_tvbutton_immediately_bind").performClick();
        IntentForResult toBind = shadowOf(pay).getNextStartedActivityForResult();
        // The bind screen is started with CONTINUE_PAY so its result can resume the pay.
        assertEquals(PayActivity.CONTINUE_PAY, toBind.requestCode);
        YXBindPhoneActivity bind = Robolectric.buildActivity(YXBindPhoneActivity.class, toBind.intent).setup().get();
        ((TextView) view(bind, "yixin_phone_et")).setText("13900000000");
        view(bind, "yixin_verification_code_view").performClick();
        ((TextView) view(bind, "yixin_code_et")).setText("246810");
        view(bind, "yixin_bind_phone_submit").performClick();
        // Bound only after sending a code to the phone and submitting phone, code and token; still
        // no order.
        waitFor("bound", () -> view(bind, "yixin_bind_phone_success").getVisibility() == View.VISIBLE);
        assertEquals("13900000000", server.last("member/sentSmsCaptcha/ntoken").params.get("phone"));
        Map<String, String> sent = server.last("member/bindOrUpdateUserPhone").params;
        assertEquals("13900000000", sent.get("phone"));
        assertEquals("246810", sent.get("smsCode"));
        assertEquals("tok_10001", sent.get("token"));
        assertEquals(0, server.count("finance/createOrder"));
        view(bind, "yixin_back_to_pay").performClick();
        assertTrue(bind.isFinishing());
        // Back to pay finishes the bind screen with BIND_SUCCESS. Passing that back resumes the
        // Alipay pay: an order with payway "3", ended unpaid (33).
        assertEquals(PayActivity.BIND_SUCCESS, shadowOf(bind).getResultCode());
        shadowOf(pay).receiveResult(toBind.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(33, payEnds());
        assertEquals("3", server.last("finance/createOrder").params.get("payway"));
    }

    @Test
    public void leavingTheBindTipFailsThePay() {
        bindTip();
        // Leaving the tip by its exit button fails the pay with one 33 and no order.
        view(latestDialog(), "sdk_tvbutton_exit_game").performClick();
        assertEquals(Arrays.asList(33), payResult.codes);
        assertEquals(0, server.count("finance/createOrder"));
    }

    @Test
    public void antiAddictionStopsThePayWithATip() {
        loggedIn();
        sdk().beginGame("u", role("10"));
        // A 403 with code 901 blocks the pay: the tip shows the server message, a log line holds
        // code and message, and only the exit button is visible.
        server.answer("finance/antiAddition/pay", 403, "{'code':'901','msg':'未成年人不能充值'}");
        Dialog tip = tipAfterPay(1);
        assertEquals("未成年人不能充值", text(view(tip, "healthy_tip_info")));
        assertTrue(ShadowLog.getLogsForTag("youxifanISDKFunction").stream()
                .anyMatch(l -> l.msg.equals("支付失败 901 未成年人不能充值")));
        assertEquals(View.GONE, view(tip, "tip_confirm").getVisibility());
        assertEquals(View.VISIBLE, view(tip, "sdk_exit_game").getVisibility());
        // Code 904 gives the same tip with only the confirm button, and confirming closes it with
        // nothing launched.
        server.answer("finance/antiAddition/pay", "{'code':'904','msg':'本月充值已达上限'}");
        tip = tipAfterPay(2);
        assertEquals("本月充值已达上限", text(view(tip, "healthy_tip_info")));
        assertEquals(View.VISIBLE, view(tip, "tip_confirm").getVisibility());
        assertEquals(View.GONE, view(tip, "sdk_exit_game").getVisibility());
        view(tip, "tip_confirm").performClick();
        assertFalse(tip.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Each blocked pay adds one 33, so two pays leave [33, 33].
        assertEquals(Arrays.asList(33, 33), payResult.codes);
    }

    @Test
    public void chargeMenuOpensRecordsAndHelp() {
        PayActivity pay = payScreen();
        view(pay, "yixin_sdk_charge_rl_explain").performClick();
        // The explain button opens a popup menu whose two entries each launch WebViewActivity with
        // a cost-record or help-centre URL.
        PopupWindow menu = shadowOf(pay.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(id("yixin_sdk_charge_record")).performClick();
        assertEquals("https://api.gamepay.example/view/html/costRecord.html?",
                launched(pay, WebViewActivity.class).getIntent().getStringExtra("URL"));
        menu.getContentView().findViewById(id("yixin_sdk_pay_help_explain")).performClick();
        assertEquals("https://api.gamepay.example/view/html/helpCenter.html?",
                launched(pay, WebViewActivity.class).getIntent().getStringExtra("URL"));
    }

    private void pay() {
        // "600" for cp1 is the amount the other tests see as "6" and "6.0", with results collected
        // in payResult.
        sdk().pay(game, payData("600", "cp1"), payResult);
    }

    /** Logged in, a role entered, 6 yuan paid for: the PayActivity the 900 check opened, payInit shown. */
    private PayActivity payScreen() {
        loggedIn();
        sdk().beginGame("u", role("10"));
        pay();
        // The started activity is peeked first so launched can then take it as PayActivity.
        waitFor("PayActivity", () -> shadowOf(game).peekNextStartedActivity() != null);
        PayActivity pay = launched(game, PayActivity.class);
        // The offset text ends with 元 only once the payInit answer has been shown.
        waitFor("payInit", () -> text(view(pay, "yixin_sdk_pay_offset")).endsWith("元"));
        return pay;
    }

    /** A login without a phone, Alipay chosen, recharge: the bind tip is up. */
    private PayActivity bindTip() {
        // Login is answered with custom loginData for 10001/player01, which leads to the bind tip
        // on recharge.
        server.answer("member/login/nst", "{'code':'1','data':" + FakeServers.loginData("10001", "player01", "", "1") + "}");
        PayActivity pay = payScreen();
        recharge(pay, ALIPAY);
        view(latestDialog(), "sdk_tvbutton_immediately_bind");
        return pay;
    }

    private void recharge(PayActivity pay, String choice) {
        // A null choice presses recharge with whatever method is already selected (none, or the
        // earlier one).
        if (choice != null) {
            view(pay, choice).performClick();
        }
        view(pay, "yixin_sdk_tvbutton_immediately_recharge").performClick();
    }

    private Dialog tipAfterPay(int results) {
        pay();
        // results counts all codes in this test so far, so the second call waits for a size of 2.
        waitFor("tip", () -> payResult.codes.size() >= results);
        return latestDialog();
    }

    private int payEnds() {
        waitFor("pay result", () -> !payResult.codes.isEmpty());
        // Only the first code is returned; later codes are not checked.
        return payResult.codes.get(0);
    }

    /** Lets anything wrongly sent reach the server. */
    private static void settle() {
        // Polls for 300 ms of wall-clock time rather than waiting for a condition.
        long until = System.currentTimeMillis() + 300;
        waitFor("quiet", () -> System.currentTimeMillis() > until);
    }
}
