/*
 * A phone-binding form with a phone field, a code field, a countdown button that requests an SMS
 * code and a submit button. Both requests go through the HTTP proxy with this view passed as the
 * first argument. On an SMS error the countdown is reset; on a successful bind the number is
 * stored in the session and the IBindPhone listener is told.
 */
package im.yixin.sdk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.sdk.base.constant.Constant;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.ui.listener.IBindPhone;

public class YXBindPhoneView extends LinearLayout implements View.OnClickListener{

    private VerificationCodeView mVerificationCodeView;
    private TextView mBindPhoneSubmit;
    private EditText mPhoneEt;
    private EditText mCodeEt;

    private IBindPhone iBindPhone;

    public YXBindPhoneView(Context context) {
        super(context);
        initView(context);
    }
    public YXBindPhoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public YXBindPhoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public YXBindPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(getContext(),"yixin_bind_phone_view"),this);
        mPhoneEt = findViewById(ResourceUtils.getId(getContext(),"yixin_phone_et"));
        mCodeEt = findViewById(ResourceUtils.getId(getContext(),"yixin_code_et"));
        // The layout must hold a VerificationCodeView under this id, because the result is
        // assigned to that type.
        mVerificationCodeView = findViewById(ResourceUtils.getId(getContext(),"yixin_verification_code_view"));
        mVerificationCodeView.setOnClickListener(this);
        mBindPhoneSubmit = findViewById(ResourceUtils.getId(getContext(),"yixin_bind_phone_submit"));
        mBindPhoneSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the branch, so both buttons share this one listener.
        if(mBindPhoneSubmit.getId() == v.getId()){
            String phone = mPhoneEt.getText().toString();
            String code = mCodeEt.getText().toString();
            // Phone is checked first, so with both fields empty only the phone message appears;
            // neither check looks at format or length.
            if(TextUtils.isEmpty(phone)){
                ToastUtils.show("手机号不能为空");
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入正确的验证码");
            } else {
                // The arguments after the view are the endpoint path, session, phone, code, the
                // operation "bind", the stored login password, Constant.from, device info and the
                // current time in milliseconds as a string.
                ProxyUtils.getHttpProxy().bindOrUpdateUserPhone(YXBindPhoneView.this,
                        "member/bindOrUpdateUserPhone",
                        SessionUtils.getSession(),
                        phone,
                        code,
                        "bind",
                        SessionUtils.getLoginPassword(),
                        Constant.from,
                        SystemUtils.getDeviceInfo(),
                        String.valueOf(System.currentTimeMillis()));
            }
        } else if (mVerificationCodeView.getId() == v.getId()){
            // Taps during the countdown are ignored, so no second SMS request goes out in that
            // 60-second window.
            if(mVerificationCodeView.isTaskRun()){
                return;
            }
            // The countdown starts before the request is sent, so a failure has to stop it, which
            // sentSmsCaptchaError does.
            mVerificationCodeView.start();
            ProxyUtils.getHttpProxy().sentSmsCaptcha(YXBindPhoneView.this,
                    "member/sentSmsCaptcha/ntoken",
                    SessionUtils.getSession(),
                    mPhoneEt.getText().toString(),
                    "110");
        }
    }

    /**
     * 手机发送验证码
     */
    private void refreshSentSmsCaptcha(SmsCaptchaBean bean) {
        // The bean's contents are not read; only a success toast is shown.
        ToastUtils.show("发送成功");
    }

    private void sentSmsCaptchaError(Integer code, String msg) {
        // Stopping restores the idle label and clears isTaskRun, so the user can request a new
        // code at once.
        mVerificationCodeView.stop();
    }

    /**
     * 修改用户手机号码
     */
    private void refreshBindOrUpdateUserPhone(SmsCaptchaBean bean) {
        // Stores the number currently in the phone field, then tells the listener, which must
        // already be set with setBindListener.
        SessionUtils.putMobile(mPhoneEt.getText().toString());
        iBindPhone.onBindSuccess();
    }

    public void setBindListener(IBindPhone iBindPhone){
        this.iBindPhone = iBindPhone;
    }
}
