/*
 * Shows a modal exit prompt whose two buttons report the player's choice to the SDK event listener
 * held by YxSdk. Neither a touch outside nor the back key can close it, so one of the two buttons
 * has to be used.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.ResourceUtils;

public class ExitLoginDialog extends Dialog {

    private Activity context;
    private TextView sdk_tvbutton_exit_game;
    private TextView sdk_tvbutton_play_sometime;

    public ExitLoginDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YxDialog.Common"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context, "yixin_sdk_dialog_exit_game"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView must run first, because initListener attaches handlers to the views it finds.
        initView();
        initListener();
    }

    private void initListener() {
        sdk_tvbutton_exit_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it stays open after this callback.
                YxSdk.getInstance().getSdkEventListener().onExit("请关闭游戏");
            }
        });
        sdk_tvbutton_play_sometime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YxSdk.getInstance().getSdkEventListener().onCancleExit("取消退出");
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        });

    }

    private void initView() {
        sdk_tvbutton_exit_game = findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_exit_game"));
        sdk_tvbutton_play_sometime = findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_play_sometime"));

    }
}
