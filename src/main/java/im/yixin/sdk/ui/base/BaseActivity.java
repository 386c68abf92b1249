/*
 * Gives activities a fixed setup order: once the layout is set, findWidgets runs before the other
 * hooks so that they can use the views it finds.
 */
package im.yixin.sdk.ui.base;

import android.app.Activity;
import android.view.View;

import im.yixin.sdk.base.utils.ReflectUtils;
import im.yixin.sdk.base.utils.ToastUtils;

public abstract class BaseActivity extends Activity {
	protected void onCreateView(int layoutResId) {
		super.setContentView(layoutResId);
		findWidgets();
		initComponent();
		initListener();
		initHandler();
		excuteOther();
		asyncRetrive();
		pushAtyToStack();
		countPushApp();
	}

	protected abstract void findWidgets();

	protected void initComponent() {
	}

	protected void initListener() {
	}

	protected void initHandler() {
	}

	protected void excuteOther() {
	}

	public void onBackClick(View view) {
		finish();
	}

	@SuppressWarnings("unchecked")
	protected <T> T findView(int viewId) {
		return (T) findViewById(viewId);
	}

	private void pushAtyToStack() {
	}

	protected void countPushApp() {
	}

	protected void retryRetrive() {
		// Calls asyncRetrive by its name through ReflectUtils, so renaming that method means
		// changing this string too.
		ReflectUtils.invokeMethod(this, "asyncRetrive");
	}

	/**
	 * The code argument is ignored and only the message is shown as a toast.
	 */
	protected void showErrorMessage(Integer code, String errorMsg) {
		ToastUtils.show(errorMsg);
	}

	protected void asyncRetrive() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
