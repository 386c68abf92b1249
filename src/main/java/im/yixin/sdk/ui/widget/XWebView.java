/*
 * A WebView that, when inflated from XML, turns on JavaScript and DOM storage, turns off saved
 * passwords, bypasses the HTTP cache and exposes a script object named dlb. Links are routed by
 * scheme: web URLs load in place and others go to the system. Load progress goes to the host
 * activity when it is a WebViewActivity, which hides its progress bar at 100.
 */
package im.yixin.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.yixin.sdk.ui.activity.WebViewActivity;

public class XWebView extends WebView {

    private static final int LOADING_FINISH = 100;

    private Activity activity;

    /**
     * This leaves settings, clients and the script object unset, and activity stays null until
     * setActivity is called.
     */
    public XWebView(Context context) {
        super(context);
    }
    /**
     * This is the constructor used by XML inflation; the context must be an Activity, or the cast
     * throws ClassCastException.
     */
    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
        activity = (Activity) context;
    }
    /**
     * Like the single-argument constructor, this does no setup.
     */
    public XWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        WebSettings settings = this.getSettings();
        //js交互
        settings.setJavaScriptEnabled(true);
        //关闭软键盘
        settings.setNeedInitialFocus(false);
        //密码
        settings.setSavePassword(false);
        //浏览器缩放
        settings.setSupportZoom(true);
        //WebView本地缓存
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE fetches each load from the network instead of the HTTP cache, apart from
        // the app cache and DOM storage switches above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //js交互
        this.addJavascriptInterface(new WebOperation(),"dlb");
        this.setWebChromeClient(new XWebChromClient());
        this.setWebViewClient(new XWebViewClient());
    }

    public void showWebPage(String url){
        this.loadUrl(url);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private class XWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https URLs stay in this view, and any other scheme is handed to the system
            // through ACTION_VIEW; with no app for it, the page stays. Returning true stops
            // WebView's default handling.
            if(url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    private class XWebChromClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any other host activity gets no progress updates.
            if(activity instanceof WebViewActivity){
                ((WebViewActivity)activity).setNewProgress(newProgress);
                if(newProgress == LOADING_FINISH){
                    ((WebViewActivity)activity).hideProgressBar();
                }
            }
        }
    }

    /**
     * Page script can call these as dlb.login(), dlb.launchGame() and dlb.uploadQrCodeImg(param);
     * the calls arrive on a WebView background thread rather than the UI thread, and the bodies
     * shown are empty.
     */
    private class WebOperation {

        @JavascriptInterface
        public void login() {
        }
        @JavascriptInterface
        public void launchGame() {
        }
        @JavascriptInterface
        public void uploadQrCodeImg(String param) {
        }
    }
}
