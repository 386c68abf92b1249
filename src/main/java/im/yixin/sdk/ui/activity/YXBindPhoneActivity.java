package im.yixin.sdk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.listener.IBindPhone;
import im.yixin.sdk.ui.widget.YXBindPhoneSuccessView;
import im.yixin.sdk.ui.widget.YXBindPhoneView;

/**
 * Phone binding screen, started for result by DialogUtils.showBindPhoneTip (request
 * PayActivity.CONTINUE_PAY). It shows the binding form, then the success view, whose button answers
 * PayActivity.BIND_SUCCESS so that the payment goes on.
 */
public class YXBindPhoneActivity extends BaseActivity implements IBindPhone {

    private YXBindPhoneView mBindPhoneView;
    private YXBindPhoneSuccessView mBindPhoneSuccessView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_activity_bind_phone"));
    }

    @Override
    protected void findWidgets() {
        mBindPhoneView = findViewById(ResourceUtils.getId(this, "yixin_bind_phone_form"));
        mBindPhoneSuccessView = findViewById(ResourceUtils.getId(this, "yixin_bind_phone_success"));
    }

    @Override
    protected void initListener() {
        mBindPhoneView.setBindListener(this);
        mBindPhoneSuccessView.setBindListener(this);
    }

    @Override
    public void onBindSuccess() {
        mBindPhoneView.setVisibility(View.GONE);
        mBindPhoneSuccessView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeActivity() {
        setResult(PayActivity.BIND_SUCCESS);
        finish();
    }
}
