/*
 * Shows a modal update prompt with three alternative panels: an update tip, a network-state tip
 * and a storage-permission tip. Each button press becomes a message code defined on
 * InitdataActivity and is posted to the Handler supplied by the host, which does the actual
 * skipping, downloading or game launch. The update button first checks storage permission and then
 * the network state before asking the host to download, and it passes the dialog itself along as
 * the message object.
 */
package im.yixin.sdk.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.base.utils.YileUtil;
import im.yixin.sdk.services.bean.InitBean;
import im.yixin.sdk.ui.activity.InitdataActivity;

public class UpdateTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than a plain Context because ActivityCompat.requestPermissions
     * needs an Activity.
     */
    private Activity mContext;

    private TextView mGameUpdateInfo;
    private TextView mDownloadFaildTip;
    private TextView mSdkNextUpdate;
    private TextView mSdkUpdate;
    private TextView mJfsdkGameSize;
    private TextView mContinueDownloadGame;
    private TextView mGiveUpDownload;
    private TextView mTvbuttonPlayGame;
    private TextView mOpenJurisdiction;
    /**
     * The three panels are swapped by toggling visibility, and each branch that shows one hides
     * the other two.
     */
    private LinearLayout mSdkGameUpdateTip;
    private LinearLayout mSdkNetStateTip;
    private LinearLayout mStorangePermissionTip;

    /**
     * Receives every user choice as a message; the dialog itself never downloads or launches
     * anything.
     */
    private Handler mHandler;

    /**
     * Must carry non-null data, since the force flag and the tip text are read from it during
     * onCreate.
     */
    private InitBean mInitBean;

    public UpdateTipDialog(Activity context, Handler handler,InitBean initBean) {
        // The dialog style is resolved by its resource name at runtime through ResourceUtils.
        super(context, ResourceUtils.getStyleId(context,"YxDialog.Common"));
        this.mContext = context;
        this.mHandler = handler;
        this.mInitBean = initBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(mContext,"yixin_sdk_dialog_update_tip"));
        // Neither touches outside the dialog nor the back key close it, so it ends only through a
        // button that calls dismiss or through the host.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView must run before initListener and initData, because both use the fields it
        // assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Views are found by resource name, so the layout must define each of these ids or later
        // calls on the field throw NullPointerException.
        mGameUpdateInfo = findViewById(ResourceUtils.getId(mContext,"game_update_info"));
        mDownloadFaildTip = findViewById(ResourceUtils.getId(mContext,"sdk_download_faild_tip"));
        mSdkNextUpdate = findViewById(ResourceUtils.getId(mContext,"sdk_next_update"));
        mSdkUpdate = findViewById(ResourceUtils.getId(mContext,"sdk_update"));
        mJfsdkGameSize = findViewById(ResourceUtils.getId(mContext,"jfsdk_game_size"));
        mContinueDownloadGame = findViewById(ResourceUtils.getId(mContext,"continue_download_game"));
        mGiveUpDownload = findViewById(ResourceUtils.getId(mContext,"give_up_download"));
        mTvbuttonPlayGame = findViewById(ResourceUtils.getId(mContext,"sdk_tvbutton_play_game"));
        mOpenJurisdiction = findViewById(ResourceUtils.getId(mContext,"sdk_tvbutton_to_open_jurisdiction"));

        mSdkGameUpdateTip = findViewById(ResourceUtils.getId(mContext,"sdk_game_update_tip"));
        mSdkNetStateTip = findViewById(ResourceUtils.getId(mContext,"sdk_net_state_tip"));
        mStorangePermissionTip = findViewById(ResourceUtils.getId(mContext,"sdk_storange_permission_tip"));

        // With a forced update the skip button is removed, so the user cannot pass the first panel
        // without updating.
        if(mInitBean.getData().isUpdateForceFlag()){
            mSdkNextUpdate.setVisibility(View.GONE);
        }
    }

    private void initData(){
        mGameUpdateInfo.setText(mInitBean.getData().getUpdateTipInfo());
    }

    private void initListener(){
        mSdkNextUpdate.setOnClickListener(this);
        mGiveUpDownload.setOnClickListener(this);
        mSdkUpdate.setOnClickListener(this);
        mContinueDownloadGame.setOnClickListener(this);
        mTvbuttonPlayGame.setOnClickListener(this);
        mOpenJurisdiction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click and compared with the clicked view; the first
        // three choices dismiss the dialog before posting, so the host handles the message after
        // it has closed.
        if (v.getId() == ResourceUtils.getId(mContext,"sdk_next_update")) {
            dismiss();
            mHandler.sendEmptyMessage(InitdataActivity.SDK_NEXT_UPDATE);
        } else if(v.getId() == ResourceUtils.getId(mContext,"give_up_download")){
            dismiss();
            mHandler.sendEmptyMessage(InitdataActivity.GIBE_UP_DOWNLOAD);
        } else if(v.getId() == ResourceUtils.getId(mContext,"sdk_tvbutton_play_game")){
            dismiss();
            mHandler.sendEmptyMessage(InitdataActivity.PLEY_GAME);
        } else if(v.getId() == ResourceUtils.getId(mContext,"sdk_tvbutton_to_open_jurisdiction")){
            // Unlike the choices above, this one leaves the dialog open, so the permission panel
            // is still showing while the host handles the request.
            mHandler.sendEmptyMessage(InitdataActivity.GOTO_OPEN_PERMISSION);
        } else if(v.getId() == ResourceUtils.getId(mContext,"sdk_update")) {
            try {
                // This branches on the app's declared target SDK, not on the device's OS version;
                // getPackageInfo can throw NameNotFoundException, which is caught below.
                int targetSdkVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
                /**
                 * 大于6.0动态申请权限
                 */
                if (targetSdkVersion >= Build.VERSION_CODES.M){
                    if (YileUtil.checkPemission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
                        // Request code 1 is used, and the result goes to the Activity's
                        // onRequestPermissionsResult, not to this dialog; nothing here calls
                        // download after the grant.
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        download();
                    }
                } else {
                    // Below target M the check goes through YileUtil.checkPemissions, and when it
                    // fails the storage-permission panel replaces the other two.
                    if (YileUtil.checkPemissions(mContext) == false) {
                        mSdkGameUpdateTip.setVisibility(View.GONE);
                        mSdkNetStateTip.setVisibility(View.GONE);
                        mStorangePermissionTip.setVisibility(View.VISIBLE);
                        if(mInitBean.getData().isUpdateForceFlag()){
                            // Under a forced update the play-game choice is hidden too, so the
                            // user cannot skip the update from here.
                            mTvbuttonPlayGame.setVisibility(View.GONE);
                        }
                    } else {
                        download();
                    }
                }
            } catch (Exception e) {
                // A failure here is only printed, and the dialog stays as it was.
                e.printStackTrace();
            }
        } else if(v.getId() == ResourceUtils.getId(mContext,"continue_download_game")){
            Message msg = new Message();
            msg.what = InitdataActivity.CONTINUE_DOWNLOAD;
            // The dialog is sent as msg.obj so the handler gets a reference to it, and the view
            // then switches back to the update panel.
            msg.obj = this;
            mHandler.sendMessage(msg);
            mSdkGameUpdateTip.setVisibility(View.VISIBLE);
            mSdkNetStateTip.setVisibility(View.GONE);
            mStorangePermissionTip.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the value from SystemUtils.getNetWorkStates into an action: 0 switches to the
     * network-state panel and waits, 1 asks the host to start the update, -1 only shows a toast
     * asking the user to check the connection, and any other value does nothing.
     */
    private void download(){
        int netWorkState = SystemUtils.getNetWorkStates(mContext);
        switch (netWorkState){
            case 0:
                mSdkGameUpdateTip.setVisibility(View.GONE);
                mStorangePermissionTip.setVisibility(View.GONE);
                mSdkNetStateTip.setVisibility(View.VISIBLE);
                break;
            case 1:
                Message msg = new Message();
                msg.what = InitdataActivity.SDK_GAME_UPDATE;
                // As with CONTINUE_DOWNLOAD, the dialog travels as msg.obj and is not dismissed
                // here.
                msg.obj = this;
                mHandler.sendMessage(msg);
                break;
            case -1:
                ToastUtils.show("请检查您的网络连接",mContext);
                break;
            default:
                break;
        }
    }
}
