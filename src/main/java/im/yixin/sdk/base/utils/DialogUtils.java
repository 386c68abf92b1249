/*
 * Builds and shows the SDK's modal dialogs for payment confirmation, payment results, permissions,
 * network loss, sub-account creation and anti-addiction tips. Each method creates a Dialog with
 * the "YxDialog.Common" style and inflates a layout that ResourceUtils finds by name through the
 * YxSdk context. It then finds views by resource-name ids against the calling activity, wires
 * button listeners, and shows the dialog if it is not already showing. Results reach callers
 * through Handler messages to PayActivity, through YxSdk's SdkEventListener callbacks, or by
 * starting and finishing activities. dismissLoading removes and dismisses a dialog kept under a
 * message key in a shared concurrent map.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;
import im.yixin.sdk.ui.widget.LoginRegisterDialog;

import java.util.concurrent.ConcurrentHashMap;

public class DialogUtils {

    /**
     * Maps message text to a dialog. dismissLoading removes the entry before dismissing it, so a
     * second call with the same key finds nothing and does nothing.
     */
    private static ConcurrentHashMap<String, Dialog> loadingCache = new ConcurrentHashMap<String, Dialog>();

    /**
     * Only static helpers are offered, so no instances are made.
     */
    private DialogUtils() {
    }


    /**
     * 创建对话框
     */
    public static Dialog createDialog(Context context, int styleId) {
        // Each call returns a new Dialog, and the caller must set its content and show it.
        return new Dialog(context, styleId);
    }

    /**
     * 显示充值对话框
     */
    public static void showConfirmPay(final PayActivity activity, String price, String gameName, final Handler mHandler) {
        // Style and layout ids are resolved through YxSdk's context, while the view ids below are
        // resolved through the activity. If an id does not match the inflated layout, findViewById
        // returns null and the setText calls throw.
        final Dialog  dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_pay_ptb_tip"), null);
        dialog.setContentView(view);
        // Touching outside closes the dialog without sending any message, the same as pressing
        // cancel.
        dialog.setCanceledOnTouchOutside(true);
        TextView payMoney = view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_how_much"));
        TextView accout_txt = view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_user_account"));
        // The price is concatenated as given, so "6" shows as 确认支付6元.
        payMoney.setText("确认支付" + price + "元");
        accout_txt.setText("您的账号:" + gameName);
        view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_tvbutton_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives SDK_TO_PAY_PTB_CONFIRM only from this button. With a null
                // handler, confirming just closes the dialog.
                dialog.dismiss();
                if (mHandler != null) {
                    Message mes = new Message();
                    mes.what = PayActivity.SDK_TO_PAY_PTB_CONFIRM;
                    mHandler.sendMessage(mes);
                }
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_tvbutton_cancle")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A freshly created dialog is not yet showing, so this check passes and the dialog
        // appears.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示代金券充值对话框
     */
    public static void showConfirmConponPay(final PayActivity activity, String cpOrderId, final Handler mHandler) {
        // Same flow as showConfirmPay, but no text is filled in and confirm posts
        // SDK_TO_PAY_DJQ_CONFIRM instead.
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_pay_djq_tip"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(ResourceUtils.getId(activity, "yinxin_sdk_tvbutton_pay")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mHandler != null) {
                    Message mes = new Message();
                    mes.what = PayActivity.SDK_TO_PAY_DJQ_CONFIRM;
                    mHandler.sendMessage(mes);
                }
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "yinxin_sdk_tvbutton_cancle")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示开启权限的窗口
     */
    public static void showJurisdiction(final InitdataActivity context) {
        final Dialog  dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_get_jurisdiction"), null);
        dialog.setContentView(view);
        // Together with setCancelable(false), neither an outside touch nor the back key closes
        // this dialog, so the user must choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_to_open_jurisdiction")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system details page for this app's package. Request code 100 routes
                // the result to InitdataActivity's onActivityResult, and the dialog stays open
                // behind it.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivityForResult(intent, 100);
            }
        });
        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_play_game")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is null-checked here, so the activity still finishes when no
                // listener is registered.
                if (YxSdk.getInstance().getSdkEventListener() != null)
                    YxSdk.getInstance().getSdkEventListener().onInitSuccess("初始化成功");
                context.finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 显示小号说明
     */
    public static void showSmallNumExplain(Activity activity) {
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_small_number_explain"), null);
        dialog.setContentView(view);
        // The back key can still close this dialog, because cancelable keeps the Dialog default of
        // true.
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_close_small_number_explain")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 添加小号
     */
    public static Dialog addSmallNum(final Activity context) {
        final Dialog  dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_add_small_number"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The field's text is read when confirm is clicked, not when the dialog is built.
        final EditText sdk_small_num_name = view.findViewById(ResourceUtils.getId(context, "sdk_small_num_name"));
        view.findViewById(ResourceUtils.getId(context, "xysdk_cancle_add_small_number")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_confirm_add")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Trimming makes whitespace-only input count as empty. Any exception thrown by
                    // the check or by the request call is shown as a toast of its message.
                    String userName = sdk_small_num_name.getText().toString().trim();
                    RuleUtils.checkEmpty(userName, "请输入账号");
                    // Confirm does not dismiss the dialog, so it stays open while the account
                    // request runs.
                    ProxyUtils.getHttpProxy().addAccount(context, "member/account/addAccount",
                            SessionUtils.getSession(), SessionUtils.getChannelId(context), userName);
                } catch (Exception e) {
                    ToastUtils.show(e.getMessage());
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The dialog is returned so the caller can dismiss it once adding the account has
        // finished.
        return dialog;
    }

    /**
     * 显示用户协议的提示窗口
     */
    public static void showUserRulesTip(Activity activity) {
        final Dialog  dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_user_rules_layout"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_button_rules_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示网络异常的窗口
     */
    public static void showNetState(final InitdataActivity context) {
        final Dialog  dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_internet_state"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The only way out is the exit button, because back and outside touches are both disabled.
        dialog.setCancelable(false);
        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the home screen, finishes the activity, then System.exit(0)
                // ends the whole process, so the dialog is never dismissed explicitly.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(intent);
                context.finish();
                System.exit(0);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 显示微信支付提示窗口
     */
    public static void showWxpayState(final PayActivity activity) {
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(), ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_wxpay_tip"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Only the confirm button closes this tip.
        dialog.setCancelable(false);
        view.findViewById(ResourceUtils.getId(activity, "yixin_sdk_tvbutton_confirm")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示支付成功的对话框
     */

    public static void showPaySucccess(final PayActivity context, String money, String orderId, String ptbAmount) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_pay_success_layout"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView payMoney_label = view.findViewById(ResourceUtils.getId(context, "yixin_sdk_pay_success_money"));
        TextView accout_txt = view.findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_user_account"));
        TextView orderId_txt = view.findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_order_id"));
        TextView back_ptb_txt = view.findViewById(ResourceUtils.getId(context, "yixin_sdk_back_ptb"));
        // String.format fills in ptbAmount as given, so "50" shows as 本单赠送50水晶.
        back_ptb_txt.setText(String.format("本单赠送%s水晶", ptbAmount));
        payMoney_label.setText("成功支付" + money + "元");
        orderId_txt.setText(orderId);
        // The account shown comes from SessionUtils, not from a parameter.
        accout_txt.setText(SessionUtils.getUserAccount());
        view.findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_button_goback_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back also finishes PayActivity, which ends the payment screen.
                dialog.dismiss();
                context.finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示支付失败的对话框
     */

    public static void showPayFaild(final PayActivity context, String payFaild_txt, String reason_txt) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_pay_faild_layout"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView payFaild = view.findViewById(ResourceUtils.getId(context, "yixin_sdk_pay_faild"));
        TextView reason = view.findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_reason"));
        // Both texts are shown exactly as the caller passes them.
        payFaild.setText(payFaild_txt);
        reason.setText(reason_txt);
        view.findViewById(ResourceUtils.getId(context, "yixin_sdk_goback_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示绑定手机的提示窗口
     */

    public static void showBindPhoneTip(final Activity context) {
        final Dialog dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_bind_phone_tip"), null);
        dialog.setContentView(view);
        // The back key can close this dialog without triggering either button's action.
        dialog.setCanceledOnTouchOutside(false);

        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exiting reports a payment failure with code "-1". This listener call has no null
                // check, so a listener must be registered.
                YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo("-1", "支付失败"));
            }
        });

        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_immediately_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starting the bind screen with PayActivity.CONTINUE_PAY delivers its result to
                // the calling activity's onActivityResult.
                IntentUtils.startAtyForResult(context, YXBindPhoneActivity.class, PayActivity.CONTINUE_PAY);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示开启权限的窗口
     */
    public static void showJurisdictionOne(final InitdataActivity context) {
        final Dialog  dialog = createDialog(context, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_get_jurisdiction_one"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_to_open_jurisdiction")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike showJurisdiction, this dismisses the dialog before opening settings, and
                // it calls the listener without a null check.
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivityForResult(intent, 100);
            }
        });
        view.findViewById(ResourceUtils.getId(context, "sdk_tvbutton_play_game")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                YxSdk.getInstance().getSdkEventListener().onInitSuccess("初始化成功");
                context.finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Looks up the dialog by its message, removes the entry, then dismisses it. A missing key does
     * nothing, and an exception from dismiss is printed and swallowed.
     */
    public static void dismissLoading(String msg) {
        Dialog dialog = loadingCache.get(msg);
        if (null != dialog) {
            loadingCache.remove(msg);
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows msg as the anti-addiction text and returns the dialog. The code decides which single
     * button is shown.
     */
    public static Dialog showFangChenMiTip(Activity activity, String code, String msg) {
        final Dialog dialog = createDialog(activity, ResourceUtils.getStyleId(YxSdk.getInstance().context, "YxDialog.Common"));
        View view = View.inflate(dialog.getContext(),
                ResourceUtils.getLayoutId(YxSdk.getInstance().context, "yixin_sdk_dialog_healthy_tip"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView healthy_tip_info = view.findViewById(ResourceUtils.getId(activity, "healthy_tip_info"));
        healthy_tip_info.setText(msg);
        TextView tip_confirm = view.findViewById(ResourceUtils.getId(activity, "tip_confirm"));

        // The confirm button starts hidden. For codes 904–907 it is shown and the exit button is
        // hidden, so the user can close the tip and carry on. Any other code, such as "901",
        // leaves only the exit button, and since the dialog cannot be cancelled, exiting is the
        // only way out.
        tip_confirm.setVisibility(View.GONE);
        TextView sdk_exit_game = view.findViewById(ResourceUtils.getId(activity, "sdk_exit_game"));
        // A null code throws NullPointerException from this string switch.
        switch (code) {
            case "904":
            case "905":
            case "906":
            case "907":
                tip_confirm.setVisibility(View.VISIBLE);
                sdk_exit_game.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        view.findViewById(ResourceUtils.getId(activity, "sdk_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exiting removes the floating view before notifying the listener through onExit.
                YxSdk.getInstance().removeFloatView();
                YxSdk.getInstance().getSdkEventListener().onExit("退出游戏");
            }
        });

        tip_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        if (!dialog.isShowing()) {
            // The pay-failure callback fires every time this tip is shown, before show(), with the
            // tip's code.
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(code, msg));
            dialog.show();
        }
        // The dialog is returned whether or not this call showed it.
        return dialog;
    }

    /**
     * Returns false for null, because instanceof is never true for null.
     */
    private static boolean isLoginRegisterDialog(Object o) {
        return o instanceof LoginRegisterDialog;
    }

    private static boolean isActivity(Object o) {
        return o instanceof Activity;
    }

}
