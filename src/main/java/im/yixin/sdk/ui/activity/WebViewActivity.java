package im.yixin.sdk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.widget.XWebView;

/**
 * Shows a web page (service centre, charge record, help, WeChat pay) in an XWebView with a
 * progress bar above it. The page comes from the "URL" extra, or else from "wxUrl".
 * Back closes it without a result, so a caller waiting for one (PayActivity, request 200) gets
 * no data and asks the server whether the order was paid.
 */
public class WebViewActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private XWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_activity_webview"));
    }

    @Override
    protected void findWidgets() {
        mProgressBar = findViewById(ResourceUtils.getId(this, "yixin_sdk_web_progress"));
        mWebView = findViewById(ResourceUtils.getId(this, "yixin_sdk_web_view"));
    }

    @Override
    protected void initComponent() {
        String url = getIntent().getStringExtra("URL");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("wxUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.showWebPage(url);
        }
    }

    /**
     * Called by XWebView while a page loads.
     */
    public void setNewProgress(int newProgress) {
        mProgressBar.setProgress(newProgress);
    }

    /**
     * Called by XWebView once a page has fully loaded.
     */
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }
}
