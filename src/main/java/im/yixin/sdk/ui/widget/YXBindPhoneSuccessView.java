/*
 * A confirmation panel that inflates its layout into itself; its single button hands control back
 * through IBindPhone.closeActivity. The listener must be set with setBindListener before the
 * button is pressed.
 */
package im.yixin.sdk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.ui.listener.IBindPhone;

public class YXBindPhoneSuccessView extends LinearLayout implements View.OnClickListener {

    private IBindPhone iBindPhone;

    private TextView mBackToPay;

    public YXBindPhoneSuccessView(Context context) {
        super(context);
        initView(context);
    }
    public YXBindPhoneSuccessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public YXBindPhoneSuccessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public YXBindPhoneSuccessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the findViewById below searches them.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(getContext(),"yixin_bind_phone_success_view"),this);
        mBackToPay = findViewById(ResourceUtils.getId(getContext(),"yixin_back_to_pay"));

        mBackToPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // iBindPhone is null until setBindListener runs, so a click before that throws
        // NullPointerException.
        iBindPhone.closeActivity();
    }

    public void setBindListener(IBindPhone iBindPhone){
        this.iBindPhone = iBindPhone;
    }
}
