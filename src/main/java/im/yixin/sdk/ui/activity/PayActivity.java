/*
 * Runs the checkout screen of the payment SDK. It shows the amount, account and product passed in
 * the launching Intent, loads the user's coupons and crystal balance from the server, and lets the
 * user pick one discount and one payment method before creating and settling an order. The
 * discount state lives in shared fields (offsetStatus, couponPrice, ptbPrice, mDjqId);
 * clearOtherOffset keeps these fields exclusive to one discount, and getRealPayCnt turns them into
 * the amount actually charged. mData must be filled by refreshCashCouponList before coupon or
 * crystal choices work. A pay tap passes doPay's checks into pay(), which either opens a WebView
 * for WeChat or asks the server to create an order; refreshRechargeOnlinePay then settles a
 * zero-charge order directly or requests Alipay order data, whose result reaches mHandler.
 */
package im.yixin.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.constant.Constant;
import im.yixin.sdk.base.utils.BigDecimalUtil;
import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.base.utils.DisplayUtils;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.RuleUtils;
import im.yixin.sdk.base.utils.SecurityUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SignUtil;
import im.yixin.sdk.base.utils.SpannableUtils;
import im.yixin.sdk.base.utils.StringUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.alipay.AlipayService;
import im.yixin.sdk.services.alipay.PayResult;
import im.yixin.sdk.services.bean.ConponInfo;
import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.CreatOrderJson;
import im.yixin.sdk.services.bean.OrderInfoBean;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.services.bean.SyncGameInfoBean;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;
import im.yixin.sdk.services.http.ZFBOrderResult;
import im.yixin.sdk.ui.adapter.MyAdapter;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.widget.RealNameDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so a single onClick tells the tapped views apart by
 * comparing ids, including the popup menu views that only exist after that menu is inflated.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PayActivity";
    /**
     * Public message codes for mHandler; either one skips the remaining checks and calls pay()
     * directly.
     */
    public static final int SDK_TO_PAY_DJQ_CONFIRM = 6;
    public static final int SDK_TO_PAY_PTB_CONFIRM = 5;

    /**
     * Pay-way codes sent to the server as payMethod; doPay, pay() and refreshRechargeOnlinePay
     * branch on these two values.
     */
    private static final String ALI_PAY = "3";
    private static final String WX_PAY = "9";

    /**
     * When onActivityResult gets CONTINUE_PAY as the request code and BIND_SUCCESS as the result,
     * it reruns doPay so the payment continues without another tap.
     */
    public static final int CONTINUE_PAY = 2721;
    public static final int BIND_SUCCESS = 2722;

    private RelativeLayout mSdkCloseDjq;
    private TextView mSdkNoUseDjqPay, mSdkPayHelpExplain, mSdkChargeRecord;
    private RelativeLayout mSdkChargeRlExplain, mSdkPayMethodWechat, mSdkPayMethodAlipay;
    private TextView mSdkTvbuttonImmediatelyRecharge, mSdkHowManyDjqCanuse;
    private RelativeLayout mSdkClosePayActivity;
    /**
     * Row that toggles paying with crystals; initOffsetShow hides it when the balance is not
     * positive.
     */
    private LinearLayout mSdkPayOffsetLayout;
    private TextView mSdkPayAccount, mSdkPayHowMuchMoney, mSdkPayOffset, mRealPayInfo, mSdkPayProduct, mSdkNoDjq;
    private ListView mSdkDjqList;
    /**
     * Selection markers whose selected state gives their checked look; onClick also reads
     * mSdkOffsetChoose's state back to flip the crystal choice.
     */
    private ImageView mSdkZfbChoose, mSdkWxChoose, mSdkOffsetChoose;
    /**
     * Coupon picker panel, shown by tapping the coupon label and hidden on a pick, on close, or on
     * the no-coupon option.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Help popup content, inflated anew on each tap of the explain row.
     */
    private View mChargeMenu;

    /**
     * Coupon and crystal data from the payInit response; null until refreshCashCouponList accepts
     * a response, and initPay refuses to run without it.
     */
    private ConponInfo.Data mData;

    /**
     * Server order id set by refreshRechargeOnlinePay and reported in the later success callbacks.
     */
    private String mOrderId;
    /**
     * Coupon count parsed from the response; 0 when parsing fails, which also leaves the coupon
     * label unselected.
     */
    private int couponCnt;
    /**
     * Amounts in yuan: the order total from the Intent, the chosen coupon's value and the crystals
     * applied; getRealPayCnt derives the charge from all three.
     */
    private double couponPrice, totalMoney, ptbPrice;
    /**
     * The single active discount; whenever it changes, clearOtherOffset zeroes the fields of the
     * other discount.
     */
    private int offsetStatus = USE_NOTHING;
    private static final int USE_COUPON = 161;
    private static final int USE_PTB = 162;
    private static final int USE_NOTHING = -1;
    private OrderInfoBean mOrderInfoBean;
    /**
     * Serialises the CreatOrderJson discount details that are sent as otherInfo.
     */
    private final Gson gson = new Gson();
    /**
     * Crystal bonus returned with the order or by the WebView; it is passed to the success dialog.
     */
    private String czBackPtb;
    /**
     * Chosen pay-way code. It starts at "10", which doPay treats as no method chosen while money
     * is still due.
     */
    private String payMethod = "10";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before the layout is handed to onCreateView, because Android
        // refuses window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_activity_pay_layout"));
    }

    /**
     * Binds views by resource name through ResourceUtils; if an exception is thrown part way, the
     * remaining fields stay null.
     */
    @Override
    protected void findWidgets() {
        try {
            mSdkTvbuttonImmediatelyRecharge = findViewById(ResourceUtils.getId(this, "yixin_sdk_tvbutton_immediately_recharge"));
            mSdkChargeRlExplain = findViewById(ResourceUtils.getId(this, "yixin_sdk_charge_rl_explain"));
            mSdkClosePayActivity = findViewById(ResourceUtils.getId(this, "yixin_sdk_close_pay_activity"));
            mSdkPayAccount = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_account"));
            mSdkPayHowMuchMoney = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_how_much_money"));
            mSdkPayMethodAlipay = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_method_alipay_rl"));
            mSdkPayMethodWechat = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_method_wechat_rl"));
            mSdkWxChoose = findViewById(ResourceUtils.getId(this, "yixin_sdk_wx_choose"));
            mSdkZfbChoose = findViewById(ResourceUtils.getId(this, "yixin_sdk_zfb_choose"));
            mRelativeLayout = findViewById(ResourceUtils.getId(this, "yixin_sdk_djq_relativelayout"));
            mSdkHowManyDjqCanuse = findViewById(ResourceUtils.getId(this, "yixin_coupon_cnt_info"));
            mSdkCloseDjq = findViewById(ResourceUtils.getId(this, "yixin_sdk_close_djq"));
            mSdkNoUseDjqPay = findViewById(ResourceUtils.getId(this, "yixin_sdk_no_use_djq_pay"));
            mSdkNoDjq = findViewById(ResourceUtils.getId(this, "yixin_sdk_no_djq"));
            mSdkDjqList = findViewById(ResourceUtils.getId(this, "yixin_sdk_djq_list"));
            mSdkPayOffsetLayout = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_offset_layout"));
            mSdkPayOffset = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_offset"));
            mSdkOffsetChoose = findViewById(ResourceUtils.getId(this, "yixin_sdk_offset_choose"));
            mSdkPayProduct = findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_product"));
            mRealPayInfo = findViewById(ResourceUtils.getId(this, "yixin_real_pay_info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        mSdkTvbuttonImmediatelyRecharge.setOnClickListener(this);
        mSdkChargeRlExplain.setOnClickListener(this);
        mSdkPayMethodAlipay.setOnClickListener(this);
        mSdkPayMethodWechat.setOnClickListener(this);
        mSdkClosePayActivity.setOnClickListener(this);
        mSdkNoUseDjqPay.setOnClickListener(this);
        mSdkCloseDjq.setOnClickListener(this);
        mSdkPayOffsetLayout.setOnClickListener(this);
        mSdkHowManyDjqCanuse.setOnClickListener(this);
        mSdkDjqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not usable ignore taps; a usable pick hides the panel and
                // reapplies discounts through initPay.
                if (mData.getCouponList().get(position).isUsable()) {
                    mDjqPosition = position;
                    mRelativeLayout.setVisibility(View.GONE);
                    initPay(mDjqPosition);
                }
            }
        });
    }

    @Override
    protected void initComponent() {
        try {
            // The Intent amount is parsed, then rounded through SystemUtils.getDouble; if either
            // step throws, totalMoney stays 0 and the later labels are left unset.
            totalMoney = Double.parseDouble(this.getIntent().getStringExtra("money"));
            totalMoney = Double.parseDouble(SystemUtils.getDouble(totalMoney));
            mSdkPayAccount.setText(SessionUtils.getUserAccount());
            // Shows the raw extra, not the normalised value.
            mSdkPayHowMuchMoney.setText(String.format("￥%s", this.getIntent().getStringExtra("money")));
            mSdkPayProduct.setText(this.getIntent().getStringExtra("productName"));
            // Before coupons load, couponPrice and ptbPrice are 0, so the charge shown equals
            // totalMoney.
            showRealPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void asyncRetrive() {
        // Loads coupons and crystal balance for the Intent amount from member/payInit.
        ProxyUtils.getHttpProxy().cashCouponList(PayActivity.this, "member/payInit", SessionUtils.getSession(), String.valueOf(System.currentTimeMillis()), SessionUtils.getChannelId(this), getIntent().getStringExtra("money"));
    }

    /**
     * Applies a ConponInfo response; only code "1" is accepted, and any other code leaves the
     * screen unchanged.
     */
    private void refreshCashCouponList(ConponInfo bean) {
        Log.d(TAG, "refreshCashCouponList() called with: " + "bean = [" + bean + "]");
        if (TextUtils.equals("1", bean.getCode())) {
            mData = bean.getData();
            try {
                couponCnt = Integer.parseInt(mData.getCouponNums());
            } catch (Exception e) {
                e.printStackTrace();
                couponCnt = 0;
            }
            // Starts with no discount, which resets couponPrice, ptbPrice and mDjqId before the
            // list is shown.
            initPay(USE_NOTHING);
            initOffsetShow();
            // A missing or empty list shows the no-coupon label instead of an adapter.
            if (mData.getCouponList() != null && mData.getCouponList().size() > 0) {
                mSdkDjqList.setAdapter(new MyAdapter(mData.getCouponList(), this));
                mSdkNoDjq.setVisibility(View.GONE);
            } else {
                mSdkNoDjq.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initOffsetShow() {
        // The crystal row is shown only for a positive balance; the same number fills both
        // placeholders, matching onClick, which sets ptbPrice to the balance itself.
        mSdkPayOffsetLayout.setVisibility(mData.getRemain() <= 0 ? View.GONE : View.VISIBLE);
        String cnt = StringUtils.subZeroAndDot(String.valueOf(mData.getRemain()));
        mSdkPayOffset.setText(String.format("本单可使用%s水晶抵扣￥%s元", cnt, cnt));
    }

    /**
     * Applies a coupon choice only when couponCnt is positive. USE_NOTHING clears the coupon,
     * while a list index stores that coupon's id and value and makes the coupon the active
     * discount. With couponCnt 0, offsetStatus is left as it was, so an active crystal offset
     * survives. clearOtherOffset then settles the other fields and redraws the labels.
     */
    private void djqTextShow(int position) {
        mSdkHowManyDjqCanuse.setSelected(couponCnt > 0);
        if (mSdkHowManyDjqCanuse.isSelected()) {
            if (position == USE_NOTHING) {
                offsetStatus = USE_NOTHING;
            } else {
                ConponInfo.CouponList bean = mData.getCouponList().get(position);
                double price = 0;
                try {
                    // An amount that cannot be parsed keeps price at 0, but the coupon id is still
                    // recorded.
                    price = Double.parseDouble(bean.getCouponMoney());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offsetStatus = USE_COUPON;
                mDjqId = bean.getCouponId();
                couponPrice = price;
            }
        }
        clearOtherOffset();
    }

    /**
     * The label shows one of three cases: no coupons, coupons available but none chosen
     * (couponPrice 0), or the chosen value; for example, couponPrice 5.0 gives 抵用代金券￥5.0.
     */
    private void initCouponTextShow() {
        if (couponCnt <= 0)
            mSdkHowManyDjqCanuse.setText("无法使用代金券");
        else if (couponPrice == 0)
            mSdkHowManyDjqCanuse.setText(String.format("%s张代金券可用", couponCnt));
        else
            mSdkHowManyDjqCanuse.setText(String.format("抵用代金券￥%s", couponPrice));
    }


    private void showRealPay() {
        // The span arguments 0 and 1 cover only the leading ￥ character, which gets the 20sp size.
        String realPay = String.format("￥%s", getRealPayCnt());
        mRealPayInfo.setText(SpannableUtils.spannableTextSize(realPay, 0, 1, DisplayUtils.sp2px(this, 20), false));
    }

    /**
     * Charge after discounts: BigDecimalUtil.sub applied to totalMoney, couponPrice and ptbPrice,
     * with any negative result clamped to 0. If sub returns -20, this method returns 0, which
     * pay(), doPay and refreshRechargeOnlinePay treat as a fully discounted order.
     */
    private double getRealPayCnt() {
        double result = BigDecimalUtil.sub(totalMoney, couponPrice, ptbPrice);
        return result <= 0 ? 0 : result;
    }

    /**
     * Guard shared by the coupon selection paths; without mData it only shows an init-failure
     * toast.
     */
    private void initPay(int position) {
        if (mData == null) {
            ToastUtils.show("支付初始化失败");
            return;
        }
        djqTextShow(position);
    }

    /**
     * Keeps one discount at a time: the active discount keeps its amount and the other is zeroed,
     * while USE_NOTHING or any unknown value clears both. It then redraws the crystal marker, the
     * coupon label and the charge, so each change to offsetStatus has to pass through here.
     */
    private void clearOtherOffset() {
        switch (offsetStatus) {
            case USE_COUPON:
                ptbPrice = 0;
                break;
            case USE_PTB:
                mDjqId = "";
                couponPrice = 0;
                break;
            case USE_NOTHING:
            default:
                ptbPrice = 0;
                mDjqId = "";
                couponPrice = 0;
                break;
        }
        initOffsetChoose();
        initCouponTextShow();
        showRealPay();
    }

    private void initOffsetChoose() {
        // The crystal marker follows offsetStatus alone, so it turns off as soon as a coupon
        // becomes active.
        mSdkOffsetChoose.setSelected(offsetStatus == USE_PTB);
    }

    /**
     * Index of the picked coupon in mData's list, or USE_NOTHING when none is picked.
     */
    private int mDjqPosition = USE_NOTHING;

    /**
     * Builds the order request. The discount details travel in otherInfo, while the amount sent to
     * createOrder is the undiscounted totalMoney.
     */
    private void pay() {
        final CreatOrderJson mOtherInfo = new CreatOrderJson();
        mOtherInfo.setCouponId(mDjqId);
        mOtherInfo.setPtbNum(String.valueOf(ptbPrice));
        mOtherInfo.setFactPayMoney(String.valueOf(getRealPayCnt()));
        // A positive charge uses the chosen method; a zero charge creates the order under pay way
        // "11" instead.
        if (getRealPayCnt() > 0) {
            if (WX_PAY.equals(payMethod)) {
                Log.e("YXSDK_ANDROID_VERSION", Build.VERSION.RELEASE);
                // On Android release 4.4.4 the WeChat flow is replaced by a state dialog from
                // DialogUtils.
                if ("4.4.4".equals(Build.VERSION.RELEASE)) {
                    DialogUtils.showWxpayState(this);
                } else {
                    // Without WeChat installed, a failure dialog is shown and no order is made.
                    if (RuleUtils.isWeixinAvilible(this)) {
                        //调起微信
                        Map<String, String> param = new HashMap<>();
                        param.put("token", SessionUtils.getSession());
                        param.put("money", this.getIntent().getStringExtra("money"));
                        param.put("payway", payMethod);
                        param.put("from", Constant.from);
                        param.put("remark", this.getIntent().getStringExtra("remark"));
                        param.put("appInfo", SessionUtils.getChannelId(this));
                        param.put("imei", SystemUtils.getImei(PayActivity.this));
                        param.put("device", SystemUtils.getDeviceInfo());
                        param.put("gameRole", this.getIntent().getStringExtra("gameRole"));
                        param.put("gameArea", this.getIntent().getStringExtra("gameArea"));
                        param.put("productName", this.getIntent().getStringExtra("productName"));
                        param.put("productDesc", this.getIntent().getStringExtra("productDesc"));
                        param.put("cpOrderNo", this.getIntent().getStringExtra("cpOrderNo"));
                        param.put("otherInfo", gson.toJson(mOtherInfo));
                        // getWxParameter Base64-encodes and signs these values before they go into
                        // the URL.
                        String wxParameter = getWxParameter(param);

                        // Opened with request code 200, which onActivityResult uses to recognise
                        // the WebView's outcome.
                        IntentUtils.startAtyForResult(PayActivity.this, WebViewActivity.class, "wxUrl", "https://api.gamepay.example/api/finance/wx/createOrder?" + wxParameter, 200);
                    } else {
                        DialogUtils.showPayFaild(PayActivity.this, "调起支付失败", "您的手机尚未安装微信");
                    }
                }

            } else
                ProxyUtils.getHttpProxy().
                        createOrder(PayActivity.this,
                                "finance/createOrder",
                                SessionUtils.getSession(),
                                String.valueOf(totalMoney),
                                payMethod,
                                Constant.from,
                                this.getIntent().getStringExtra("remark"),
                                SessionUtils.getChannelId(this),
                                SystemUtils.getImei(PayActivity.this),
                                SystemUtils.getDeviceInfo(),
                                this.getIntent().getStringExtra("gameRole"),
                                this.getIntent().getStringExtra("gameArea"),
                                this.getIntent().getStringExtra("productName"),
                                this.getIntent().getStringExtra("productDesc"),
                                this.getIntent().getStringExtra("cpOrderNo"),
                                gson.toJson(mOtherInfo));
        } else
            ProxyUtils.getHttpProxy().createOrder(PayActivity.this,
                    "finance/createOrder",
                    SessionUtils.getSession(),
                    String.valueOf(totalMoney),
                    "11",
                    Constant.from,
                    this.getIntent().getStringExtra("remark"),
                    SessionUtils.getChannelId(this),
                    SystemUtils.getImei(this),
                    SystemUtils.getDeviceInfo(),
                    this.getIntent().getStringExtra("gameRole"),
                    this.getIntent().getStringExtra("gameArea"),
                    this.getIntent().getStringExtra("productName"),
                    this.getIntent().getStringExtra("productDesc"),
                    this.getIntent().getStringExtra("cpOrderNo"),
                    gson.toJson(mOtherInfo));
    }

    /**
     * Handles the created order: it stores the order id and crystal bonus and tells the SDK
     * listener that the order exists. A charge of exactly 0 (getRealPayCnt clamps to 0) is
     * completed at once with the coupon value. A positive Alipay charge requests Alipay order
     * data, and other methods do nothing here.
     */
    private void refreshRechargeOnlinePay(OrderInfoBean bean) {
        mOrderId = bean.getData().getOrderId();
        this.mOrderInfoBean = bean;
        this.czBackPtb = bean.getData().getCzBackPtb();
        YxSdk.getInstance().getSdkEventListener().onCreatedOrder(new CreatOrderInfo(mOrderId, this.getIntent().getStringExtra("gameRole"), this.getIntent().getStringExtra("gameArea"), this.getIntent().getStringExtra("productName"), this.getIntent().getStringExtra("productDesc"), this.getIntent().getStringExtra("remark")));
        if (getRealPayCnt() == 0) {
            ProxyUtils.getHttpProxy().completeOrderDjq(PayActivity.this, "finance/completeOrderDjq", SessionUtils.getSession(), mOrderId, String.valueOf(getRealPayCnt()), String.valueOf(couponPrice), System.currentTimeMillis() + "");
        } else {
            switch (payMethod) {
                case ALI_PAY:
                    ProxyUtils.getHttpProxy().zfbPayOrder(PayActivity.this, "finance/zfb/payOrder/nst", SessionUtils.getSession(), mOrderId, String.valueOf(getRealPayCnt()), System.currentTimeMillis() + "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Coupon id sent as couponId; empty when no coupon is active.
     */
    private String mDjqId = "";

    /**
     * On code "1", the returned data goes to AlipayService together with mHandler, whose
     * SDK_PAY_FLAG branch parses a PayResult.
     */
    public void refreshZFBPayOrder(ZFBOrderResult bean) {
        if ("1".equalsIgnoreCase(bean.getCode())) {
            new AlipayService(this, bean.getData(), mHandler).pay();
        }
    }

    /**
     * Result of completing a zero-charge order. Code "1" fires the success callback and dialog;
     * any other code fires the failure callback with the server's code and message.
     */
    private void refreshCompleteOrderDjq(SyncGameInfoBean bean) {
        if (TextUtils.equals("1", bean.getCode())) {
            YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(mOrderId, getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
            DialogUtils.showPaySucccess(this, getIntent().getStringExtra("money"), mOrderId, czBackPtb);
        } else {
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
            DialogUtils.showPayFaild(this, "支付失败", "支付未成功，请返回游戏重新下单");
            ToastUtils.show(bean.getMsg());
        }
    }

    /**
     * Message codes handled by mHandler, which also receives 666 from doPay's delayed re-enable.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int SDK_TO_PAY_FLAG = 4;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports abandonment with code "300" to the SDK listener before the default
        // key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo("300", "放弃支付"));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks its field for null, because the charge record and help views are only
        // created after the explain row is tapped.
        if (mSdkTvbuttonImmediatelyRecharge != null && v.getId() == mSdkTvbuttonImmediatelyRecharge.getId()) {
            doPay();
        } else if (mSdkChargeRlExplain != null && v.getId() == mSdkChargeRlExplain.getId()) {
            // A new popup is built on each tap; showAsDropDown shifts it left by the anchor's
            // width.
            mChargeMenu = View.inflate(this, ResourceUtils.getLayoutId(this, "yixin_sdk_charge_menu"), null);
            mSdkChargeRecord = mChargeMenu.findViewById(ResourceUtils.getId(this, "yixin_sdk_charge_record"));
            mSdkPayHelpExplain = mChargeMenu.findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_help_explain"));
            mChargeMenu.findViewById(ResourceUtils.getId(this, "yixin_sdk_charge_record")).setOnClickListener(this);
            mSdkPayHelpExplain.setOnClickListener(this);
            PopupWindow window = new PopupWindow(this);
            window.setContentView(mChargeMenu);
            window.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setOutsideTouchable(true);
            window.setFocusable(true);
            window.showAsDropDown(v, -v.getWidth(), 0);
        } else if (mSdkChargeRecord != null && v.getId() == mSdkChargeRecord.getId())
            IntentUtils.startAty(this, WebViewActivity.class, "URL", "https://api.gamepay.example/view/html/costRecord.html?");
        else if (mSdkPayMethodAlipay != null && v.getId() == mSdkPayMethodAlipay.getId()) {
            payMethod = ALI_PAY;
            setPayStatus();
        } else if (mSdkPayMethodWechat != null && v.getId() == mSdkPayMethodWechat.getId()) {
            payMethod = WX_PAY;
            setPayStatus();
        } else if (mSdkClosePayActivity != null && v.getId() == mSdkClosePayActivity.getId()) {
            // Closing reports abandonment the same way as the back key, then finishes.
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo("300", "放弃支付"));
            finish();
        } else if (mSdkCloseDjq != null && v.getId() == mSdkCloseDjq.getId()) {
            mRelativeLayout.setVisibility(View.GONE);
        } else if (mSdkNoUseDjqPay != null && v.getId() == mSdkNoUseDjqPay.getId()) {
            mRelativeLayout.setVisibility(View.GONE);
            // Choosing no coupon resets mDjqPosition and clears the coupon discount through
            // initPay.
            mDjqPosition = USE_NOTHING;
            initPay(mDjqPosition);
        } else if (mSdkHowManyDjqCanuse != null && v.getId() == mSdkHowManyDjqCanuse.getId()) {
            mRelativeLayout.setVisibility(View.VISIBLE);
        } else if (mSdkPayHelpExplain != null && v.getId() == mSdkPayHelpExplain.getId())
            IntentUtils.startAty(this, WebViewActivity.class, "URL", "https://api.gamepay.example/view/html/helpCenter.html?");
        else if (mSdkPayOffsetLayout != null && v.getId() == mSdkPayOffsetLayout.getId()) {
            // Flips the crystal offset. If the marker was on, discounts are cleared; otherwise the
            // whole remaining balance becomes ptbPrice, so a remain of 3 sets ptbPrice to 3 and
            // clearOtherOffset drops any coupon. mData must already be loaded.
            offsetStatus = mSdkOffsetChoose.isSelected() ? USE_NOTHING : USE_PTB;
            ptbPrice = offsetStatus == USE_PTB ? mData.getRemain() : 0;
            clearOtherOffset();
        }
    }

    /**
     * Main-thread handler for the Alipay result, the payment confirmations and the pay button's
     * re-enable.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(mOrderId, PayActivity.this.getIntent().getStringExtra("gameRole"), PayActivity.this.getIntent().getStringExtra("gameArea"), PayActivity.this.getIntent().getStringExtra("productName"), PayActivity.this.getIntent().getStringExtra("productDesc"), PayActivity.this.getIntent().getStringExtra("remark")));
                        DialogUtils.showPaySucccess(PayActivity.this, PayActivity.this.getIntent().getStringExtra("money"), mOrderId, czBackPtb);
                    } else {
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show("支付结果确认中", PayActivity.this);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(resultStatus, payResult.getResult()));
                            DialogUtils.showPayFaild(PayActivity.this, "支付失败", "支付未成功，请返回游戏重新下单");
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case SDK_TO_PAY_FLAG:
                    // Same coupon-confirmation branch as in doPay: a zero totalMoney with a
                    // positive Intent amount asks for confirmation instead of paying.
                    if (totalMoney == 0 && Double.parseDouble(PayActivity.this.getIntent().getStringExtra("money")) > 0)
                        DialogUtils.showConfirmConponPay(PayActivity.this, "", mHandler);
                    else {
                        // Pay way "1" goes through an extra confirmation dialog; any other method
                        // pays at once.
                        if ("1".equals(payMethod))
                            DialogUtils.showConfirmPay(PayActivity.this, PayActivity.this.getIntent().getStringExtra("money"), SessionUtils.getUserAccount(), mHandler);
                        else
                            pay();
                    }
                    break;
                case SDK_TO_PAY_PTB_CONFIRM:
                case SDK_TO_PAY_DJQ_CONFIRM:
                    pay();
                    break;
                // Posted 4000 ms after an Alipay tap in doPay to restore the pay button's
                // listener.
                case 666:
                    mSdkTvbuttonImmediatelyRecharge.setOnClickListener(PayActivity.this);
                    break;
            }
        }
    };

    /**
     * Checks run in order, and the first one that fails stops the payment: a method must be chosen
     * while money is due, the user must be real-name verified, and a mobile number must be bound.
     * Only after these checks do the confirmation dialogs or pay() run.
     */
    private void doPay() {
        if (getRealPayCnt() > 0 && "10".equals(payMethod))
            ToastUtils.show("请选择支付方式");
        else if (!SessionUtils.isRealFlag())
            RealNameDialog.getInstance(this).show();
        else if (TextUtils.isEmpty(SessionUtils.getMobile()))
            DialogUtils.showBindPhoneTip(this);
        else if (totalMoney == 0 && Double.parseDouble(PayActivity.this.getIntent().getStringExtra("money")) > 0)
            DialogUtils.showConfirmConponPay(PayActivity.this, "", mHandler);
        else {
            if ("1".equals(payMethod))
                DialogUtils.showConfirmPay(PayActivity.this, PayActivity.this.getIntent().getStringExtra("money"), SessionUtils.getUserAccount(), mHandler);
            else {
                pay();
                // An Alipay tap detaches the pay button's listener, which blocks repeat taps for 4
                // s until message 666 reattaches it.
                if (ALI_PAY.equals(payMethod)) {
                    // will forbidden pay 4s
                    mSdkTvbuttonImmediatelyRecharge.setOnClickListener(null);
                    mHandler.sendEmptyMessageDelayed(666, 4000);
                }
            }
        }
    }

    /**
     * Only the marker matching payMethod is selected; the initial "10" leaves both markers off.
     */
    private void setPayStatus() {
        mSdkZfbChoose.setSelected(ALI_PAY.equalsIgnoreCase(payMethod));
        mSdkWxChoose.setSelected(WX_PAY.equalsIgnoreCase(payMethod));
    }

    /**
     * Same success and failure reporting as refreshCompleteOrderDjq, for a SmsCaptchaBean
     * response.
     */
    private void refreshCompleteOrderPtb(SmsCaptchaBean bean) {
        if (TextUtils.equals("1", bean.getCode())) {
            YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(mOrderId, getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
            DialogUtils.showPaySucccess(PayActivity.this, PayActivity.this.getIntent().getStringExtra("money"), mOrderId, czBackPtb);
        } else {
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
            DialogUtils.showPayFaild(PayActivity.this, "支付失败", "支付未成功，请返回游戏重新下单");
            ToastUtils.show(bean.getMsg());
        }
    }

    @Override
    public void showErrorMessage(Integer errorCode, String errorMsg) {
        // Server errors are only shown as a toast; no SDK callback fires here.
        ToastUtils.show(errorMsg);
    }

    /**
     * Builds the WebView query: each value is Base64-encoded as key=value&, then sign= is
     * appended, computed by SignUtil over the unencoded map. Keys follow HashMap iteration order,
     * which is not fixed, so a map of money and payway may come out as
     * payway=...&money=...&sign=....
     */
    private String getWxParameter(Map<String, String> param) {
        StringBuilder queryKey = new StringBuilder();
        for (String key : param.keySet()) {
            queryKey.append(key).append("=").append(SecurityUtils.encodeBase64String(param.get(key))).append("&");
        }
        queryKey.append("sign=").append(SignUtil.getSign(param, ""));
        return queryKey.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the WeChat WebView. Result 300 carries orderId and czBackPtb extras
        // for the success dialog, 400 means failure, and a result with no Intent makes the server
        // check the order by cpOrderNo. Because result codes are tested before the null check, 300
        // and 400 never reach the server check.
        if (requestCode == 200 && resultCode == 300) {
            this.czBackPtb = data.getStringExtra("czBackPtb");
            Log.d("YIXIN", String.format("czBackPtb = %s", czBackPtb));
            DialogUtils.showPaySucccess(PayActivity.this, PayActivity.this.getIntent().getStringExtra("money"), data.getStringExtra("orderId"), czBackPtb);
        } else if (requestCode == 200 && resultCode == 400) {
            DialogUtils.showPayFaild(PayActivity.this, "支付失败", "支付未成功，请返回游戏重新下单");
        } else if (requestCode == 200 && data == null)
            ProxyUtils.getHttpProxy().isPaySucess(PayActivity.this, "member/order/isPaySucess", SessionUtils.getSession(), this.getIntent().getStringExtra("cpOrderNo"), System.currentTimeMillis() + "");

        else if (requestCode == CONTINUE_PAY && resultCode == BIND_SUCCESS)
            doPay();
    }

    /**
     * Answer to the isPaySucess query. Code "1" with paySuccessFlag shows success with the
     * server's order id; code "1" without the flag, or any other code, reports failure.
     */
    private void refreshIsPaySucess(SyncGameInfoBean bean) {
        if ("1".equals(bean.getCode())) {
            if (bean.getData().isPaySuccessFlag()) {
                DialogUtils.showPaySucccess(PayActivity.this, PayActivity.this.getIntent().getStringExtra("money"), bean.getData().getOrderId(), czBackPtb);
            } else {
                YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
                DialogUtils.showPayFaild(PayActivity.this, "支付失败", "支付未成功，请返回游戏重新下单");
            }
        } else {
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
            DialogUtils.showPayFaild(PayActivity.this, "支付失败", "支付未成功，请返回游戏重新下单");
        }
    }

}
