/*
 * Collects a real name and ID card number and sends them through the HTTP proxy together with the
 * current session token. refreshRealName applies the response: on code "1" it saves the verified
 * state, age and birthday, and reports login success to the SDK listener. One instance is kept in
 * a static field and handed out by getInstance. The Activity is static as well, so lookups use the
 * activity of the most recently built dialog.
 */
package im.yixin.sdk.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.RuleUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.services.bean.YxLogincallBack;

/**
 * 实名认证页面
 */
public class RealNameDialog extends Dialog {

    private static Activity context;
    private EditText mSdk_et_user_realname;
    private EditText mSdk_et_user_cardnumber;
    private TextView mSdk_tvbutton_realname_commit;
    /**
     * Shared instance returned by getInstance; it is replaced whenever the stored activity no
     * longer fits.
     */
    private static RealNameDialog mRealNameDialog;

    public RealNameDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YxDialog.Common"));
        RealNameDialog.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static RealNameDialog getInstance(Activity activity) {
        // Builds a new dialog when none exists, when no activity is stored, when the caller's
        // activity class name differs, or when the stored activity is destroyed; otherwise the old
        // one is reused. isDestroyed needs API 17, hence the TargetApi annotation.
        if (mRealNameDialog == null || context==null || !activity.getLocalClassName().equals(context.getLocalClassName()) || context.isDestroyed()) {
            mRealNameDialog = new RealNameDialog(activity);
        }
        Log.d("RealNameDialog", "getInstance() called with: mContext = [" + activity + "]");
        return mRealNameDialog;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the static context, which is the activity passed to the newest constructor call.
        setContentView(ResourceUtils.getLayoutId(context, "yixin_sdk_dialog_anti_addiction"));

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initListener();
    }


    /**
     * 报错信息提示
     */
    private void showErrorMessage(Integer code, String desc) {
        ToastUtils.show(desc, context);
    }

    private void initListener() {
        mSdk_tvbutton_realname_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String mRealName = mSdk_et_user_realname.getText().toString().trim();
                    String mCardNumber = mSdk_et_user_cardnumber.getText().toString().trim();
                    // If either check throws, the catch shows its message and the request is not
                    // sent.
                    RuleUtils.checkEmpty(mRealName, "姓名不能为空");
                    RuleUtils.checkUserCardRegex(mCardNumber);

                    // The session token saved at login or registration identifies the account
                    // being verified.
                    ProxyUtils.getHttpProxy().realName(
                            RealNameDialog.this,
                            "member/realName",
                            SessionUtils.getSession(),
                            mRealName,
                            mCardNumber,
                            System.currentTimeMillis() + "");
                } catch (Exception e) {
                    ToastUtils.show(e.getMessage(), context);
                }


            }
        });
    }


    /**
     * 刷新实名认证界面
     */
    private void refreshRealName(SmsCaptchaBean bean) {
        if (TextUtils.equals("1", bean.getCode())) {
            // 身份证号第7到14位为出生日期
            String mBirthday = mSdk_et_user_cardnumber.getText().toString().trim().substring(6, 14);
            ToastUtils.show("实名认证成功", context);
            //进行登录回调

            SessionUtils.putRealFlag("1");
            SessionUtils.putUserId(bean.getData().uid);
            SessionUtils.putAge(bean.getData().age);
            SessionUtils.putBirthday(mBirthday);
            SessionUtils.putRealName(mSdk_et_user_realname.getText().toString().trim());

            dismiss();
            // The callback is built from SessionUtils after the puts above, so isRealFlag sees the
            // "1" just stored.
            YxLogincallBack user = new YxLogincallBack(SessionUtils.getUserId(), SessionUtils.getUserAccount(), SessionUtils.getSession(), SessionUtils.isRealFlag(), mBirthday, bean.getData().age);
            YxSdk.getInstance().getSdkEventListener().onLoginSuccess(user);
            // As in login, the old timeout is cleared before a new one is scheduled.
            YxSdk.getInstance().outTimeout();
            YxSdk.getInstance().scheduleTimeout();
        } else {
            // The dialog closes on failure too, showing the server's message; a new attempt needs
            // another show.
            dismiss();
            ToastUtils.show(bean.getMsg(), context);
        }
    }

    private void initView() {
        mSdk_et_user_realname = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_user_realname"));

        mSdk_et_user_cardnumber = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_user_cardnumber"));

        mSdk_tvbutton_realname_commit = findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_realname_commit"));

    }

}
