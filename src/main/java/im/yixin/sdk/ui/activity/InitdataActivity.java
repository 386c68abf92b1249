/*
 * Runs the SDK's startup screen. initComponent restores a saved account from a shared content
 * provider, and asyncRetrive asks the HTTP proxy to call member/init/ntoken. refreshInit, given an
 * InitBean whose code is "1", stores the returned payment, URL and ad settings in the session.
 * When that response flags an update, an UpdateTipDialog drives the flow through mHandler
 * messages, and the activity, as a DownloadManager observer, redraws progress, speed and buttons
 * from each DownloadInfo on the UI thread. Otherwise, or after an optional update is skipped, it
 * reports success to the SDK event listener after two seconds and finishes; a forced update that
 * is refused, or the back key, exits the process.
 */
package im.yixin.sdk.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.base.utils.YileUtil;
import im.yixin.sdk.services.bean.DownloadInfo;
import im.yixin.sdk.services.bean.InitBean;
import im.yixin.sdk.services.manager.DownloadManager;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.widget.UpdateTipDialog;

/**
 * 初始化界面
 */
public class InitdataActivity extends BaseActivity implements View.OnClickListener,DownloadManager.DownloadObserver {


  private static final String TAG = "InitdataActivity";
  /**
   * 下次提醒
   */
  public static final int SDK_NEXT_UPDATE = 101;
  /**
   * 游戏升级
   */
  public static final int SDK_GAME_UPDATE = 102;
  /**
   * 放弃下载
   */
  public static final int GIBE_UP_DOWNLOAD = 103;
  /**
   * 继续下载
   */
  public static final int CONTINUE_DOWNLOAD = 104;

  /**
   * 跳转到打开权限的界面
   */
  public static final int GOTO_OPEN_PERMISSION = 105;

  /**
   * Message code that skips the update and goes straight to the delayed success report; like the
   * codes above, it is a msg.what value handled by mHandler.
   */
  public static final int PLEY_GAME = 106;
  /**
   * Last successful init response, set only by refreshInit and read by the handler, the download
   * callbacks and startDownload, so those paths assume refreshInit has already run.
   */
  private InitBean mInitBean;

  /**
   * The first three fields and the three tip layouts come from the UpdateTipDialog's view and are
   * filled only when the handler gets SDK_GAME_UPDATE or CONTINUE_DOWNLOAD; the progress bar,
   * progress, speed and progress-layout fields come from the activity layout in findWidgets.
   */
  private TextView mMSdkNextUpdate;
  private TextView mMSdkUpdate;
  private TextView mMDownloadFaildTip;
  private UpdateTipDialog dialog;
  private ProgressBar mBarGameUpdate;
  private LinearLayout mSdkGameUpdateTip;
  private LinearLayout mSdkNetStateTip;
  private LinearLayout mStorangePermissionTip;
  private TextView mSdkCurrentProgress;
  private TextView mSdkDownloadSpeed;
  private LinearLayout mJfsdkDownloadProgress;
  /**
   * Last seen byte position; upDateUi subtracts it from each new position, so positions 4096 then
   * 12288 give an internetSpeed of 8192.
   */
  private int mProgress;
  private int internetSpeed;

  /**
   * Read in initComponent for a saved login; column 1 is taken as the user name and column 2 as
   * the password.
   */
  private static final Uri CONTENT_URI = Uri.parse("content://xy.game.logininfoprovide/logininfo");


  /**
   * Created on the main thread, so handleMessage and the Runnables posted here from download
   * callbacks run on the UI thread.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case SDK_NEXT_UPDATE:
        case GIBE_UP_DOWNLOAD:
          // Skipping or giving up is allowed only for optional updates; when the update is marked
          // as forced, the app exits instead.
          if (mInitBean.getData().isUpdateForceFlag() == true) {
            exitGame();
          } else {
            alertPermissionJudge(mInitBean);
          }
          break;
        case SDK_GAME_UPDATE:
        case CONTINUE_DOWNLOAD:
          // The dialog arrives in msg.obj; startDownload and upDateUi use the views looked up
          // below, so the lookup has to happen before the download starts.
          dialog = ((UpdateTipDialog) msg.obj);
          mMSdkNextUpdate = dialog.findViewById(ResourceUtils.getId(
              InitdataActivity.this,
              "sdk_next_update"));
          mMSdkUpdate = dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,
              "sdk_update"));
          mMDownloadFaildTip = dialog.findViewById(ResourceUtils.getId(
              InitdataActivity.this,
              "sdk_download_faild_tip"));
          mSdkGameUpdateTip = dialog.findViewById(ResourceUtils.getId(
              InitdataActivity.this,
              "sdk_game_update_tip"));
          mSdkNetStateTip = dialog.findViewById(ResourceUtils.getId(
              InitdataActivity.this,
              "sdk_net_state_tip"));
          mStorangePermissionTip = dialog.findViewById(ResourceUtils.getId(
              InitdataActivity.this,
              "sdk_storange_permission_tip"));
          mBarGameUpdate.setVisibility(View.VISIBLE);
          mJfsdkDownloadProgress.setVisibility(View.VISIBLE);
          startDownload();
          break;
        case PLEY_GAME:
          alertPermissionJudge(mInitBean);
          break;
        case GOTO_OPEN_PERMISSION:
          // Opens this app's system settings page; request code 107 makes onActivityResult recheck
          // permissions and switch the dialog's tip views.
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.fromParts("package",
              getPackageName(), null);
          intent.setData(uri);
          startActivityForResult(intent, 107);
          break;
      }
    }
  };


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature must be requested before content is set, so this comes before onCreateView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_dialog_sdk_init"));
    hideNavigationBar();
  }


  @Override
  protected void findWidgets() {
    mBarGameUpdate = findViewById(
        ResourceUtils.getId(this, "yixin_sdk_progress_bar_game_update"));
    mSdkCurrentProgress = findViewById(ResourceUtils.getId(this,
        "yixin_sdk_current_progress"));
    mSdkDownloadSpeed = findViewById(ResourceUtils.getId(this,
        "yixin_sdk_download_speed"));

    mJfsdkDownloadProgress = findViewById(ResourceUtils.getId(this,
        "yixin_sdk_download_progress"));
    // Registered here and removed in onDestroy, so DownloadManager stops calling back into a
    // destroyed activity.
    DownloadManager.getInstance().registerObserver(this);

  }

  @Override
  protected void onDestroy() {
    DownloadManager.getInstance().unregisterObserver(this);
    super.onDestroy();
  }

  @Override
  protected void initComponent() {
    super.initComponent();
    try {
      Cursor cursor = this.getContentResolver().query(CONTENT_URI, null, null, null, null);
      // Fills the session only when the provider has rows and no account is stored yet, so an
      // existing local account is kept; moveToLast takes the last row.
      if (cursor != null && cursor.getCount() > 0 && SessionUtils.getUserAccount().length() == 0) {
        cursor.moveToLast();
        String username = cursor.getString(1);
        String password = cursor.getString(2);
        SessionUtils.putUserAccount(username);
        SessionUtils.putLoginPassword(password);
      }
      // Closed whether or not a row was used; an exception thrown earlier skips the close and is
      // only printed.
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  protected void asyncRetrive() {
    try {
      // Sends the channel id, the YIXIN_APPKEY meta-data and the app version name and code; any
      // exception is only printed, leaving the screen waiting.
      ProxyUtils.getHttpProxy().init(InitdataActivity.this, "member/init/ntoken",
          SessionUtils.getChannelId(InitdataActivity.this), SystemUtils.getMetaData("YIXIN_APPKEY",this),
          SystemUtils.getAppVersionName(this), SystemUtils.getAppVersionCode(this));

    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  @Override
  public void onClick(View view) {

  }


  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Acts only on the first key-down of Back, ignoring repeats and key-up, and consumes it, so
    // Back leaves the app instead of just closing this screen.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()
        == KeyEvent.ACTION_DOWN
        && event.getRepeatCount() == 0) {
      exitGame();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Goes to the home screen, then System.exit(0) ends the whole process rather than only finishing
   * this activity.
   */
  private void exitGame() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    startActivity(intent);
    System.exit(0);
  }


  /**
   * 下载前的一些状态处理
   */

  private void initDownload() {
    try {
      // Prefers DownloadManager's saved record for this app id, so a partly downloaded update
      // shows its real progress; otherwise a fresh record is built from the init response.
      // Exceptions are printed and the UI is left as it was.
      if (mInitBean.getData().getAppId() != null) {
        DownloadInfo downloadInfo =
            DownloadManager.getInstance().mSavedDownloadInfo.get(
                mInitBean.getData().getAppId());
        if (downloadInfo == null) {
          downloadInfo = DownloadInfo.createFromAppInfo(mInitBean);
        }
        upDateUi(downloadInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  protected void showErrorMessage(Integer resultCode, String msg) {
    YxSdk.getInstance().getSdkEventListener().onInitFaild(msg);
    Log.e("YXSDK",  resultCode+ msg);
    // Every failure first reaches onInitFaild; code 444 also shows the network state dialog.
    if (resultCode == 444) {
      DialogUtils.showNetState(this);
    }
  }

  private void refreshInit(InitBean initBean) {
    // Code "1" means success; only then is the response kept and its fields copied into
    // SessionUtils for later screens.
    if (TextUtils.equals("1", initBean.getCode())) {
      mInitBean = initBean;
      SessionUtils.putAliPartner(initBean.getData().getCaName());
      SessionUtils.putAliSeller(initBean.getData().getAppUsername());
      SessionUtils.putAliRsaPrivate(initBean.getData().getAppKey());
      SessionUtils.putOfficialUrl(initBean.getData().getOfficialUrl());
      SessionUtils.putAppDownloadUrl(initBean.getData().getAppDownloadUrl());
      SessionUtils.putUsernameRegistFlag(initBean.getData().isUsernameRegistFlag());
      SessionUtils.putAdImg(initBean.getData().getAdImg());
      SessionUtils.putAdFlag(initBean.getData().getAdFlag());
      SessionUtils.putAdInfo(initBean.getData().getAdInfo());
      // With an update flagged, the dialog takes over and initDownload paints any saved download
      // state; without one, startup ends through alertPermissionJudge.
      if (initBean.getData().isUpdateFlag() == true) {
        UpdateTipDialog tipDialog = new UpdateTipDialog(InitdataActivity.this, mHandler, mInitBean);
        tipDialog.show();
        initDownload();

      } else {
        alertPermissionJudge(mInitBean);
      }
    } else {
      Log.e("YXSDK", "=====");
      YxSdk.getInstance().getSdkEventListener().onInitFaild(initBean.getMsg());
      ToastUtils.show("初始化失败");
    }
  }

  private void alertPermissionJudge(InitBean initBean) {
    // Both branches do the same: after 2000 ms on a Handler bound to the calling thread's looper,
    // report success with the server message and close this screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          YxSdk.getInstance().getSdkEventListener().onInitSuccess(initBean.getMsg());
          finish();
        }
      }, 2000);
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          YxSdk.getInstance().getSdkEventListener().onInitSuccess(initBean.getMsg());
          finish();
        }
      }, 2000);
    }
  }

  /**
   * 打开权限设置界面
   */
  public void openSetting() {
    // Request code 100 makes onActivityResult check app ops on return, reporting success if they
    // pass and showing the permission dialog if not.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package",
        getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(intent, 100);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 100) {
      if (SystemUtils.getAppOps(InitdataActivity.this)) {
        YxSdk.getInstance().getSdkEventListener().onInitSuccess("初始化成功");
        finish();
      } else {
        DialogUtils.showJurisdiction(this);
      }
    } else if (requestCode == 107) {
      // After returning from settings, passing checks bring back the update tip, while failing
      // ones show only the permission tip; these views exist only after the handler's dialog
      // lookup.
      if (YileUtil.checkPemissions(this)) {
        mSdkGameUpdateTip.setVisibility(View.VISIBLE);
        mSdkNetStateTip.setVisibility(View.GONE);
        mStorangePermissionTip.setVisibility(View.GONE);
      } else {
        mSdkGameUpdateTip.setVisibility(View.GONE);
        mSdkNetStateTip.setVisibility(View.GONE);
        mStorangePermissionTip.setVisibility(View.VISIBLE);
      }
    }
  }



  @Override
  public void onDownloadStateChanged(final DownloadInfo downloadInfo) {
    // Only callbacks for this app's id are drawn, and the drawing is posted to mHandler so views
    // are touched on the UI thread.
    if (downloadInfo.id.equals(mInitBean.getData().getAppId())) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          upDateUi(downloadInfo);

        }
      });
    }
  }

  @Override
  public void onDownloadProgressChanged(final DownloadInfo downloadInfo) {
    // Same id filter and UI-thread hop as onDownloadStateChanged, for each progress step.
    if (downloadInfo.id.equals(mInitBean.getData().getAppId())) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          upDateUi(downloadInfo);
        }
      });

    }
  }

  /**
   * 隐藏底部菜单栏
   */
  private void hideNavigationBar() {
    //隐藏虚拟按键，并且全屏
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
    );
  }

  /**
   * 根据下载信息更新ui
   *
   * @param downloadInfo 下载信息
   */

  private void upDateUi(DownloadInfo downloadInfo) {
    int currentState = downloadInfo.currentState;
    // size is a string; parseInt throws if it is not a whole number within int range, and the
    // result becomes the bar's maximum.
    int size = Integer.parseInt(downloadInfo.size);
    mBarGameUpdate.setMax(size);

    // Computed before mProgress is overwritten: positions of 1000000 then 1250000 give 250000, and
    // the first callback counts from 0.
    internetSpeed = downloadInfo.currentPosition - mProgress;
    mProgress = downloadInfo.currentPosition;

    // Waiting and paused only update the tracking fields above; the button keeps its current text.
    switch (currentState) {

      case DownloadManager.STATE_NONE:        //未下载

        mBarGameUpdate.setProgress(0);
        break;
      case DownloadManager.STATE_WAITING:        //等待
        break;
      case DownloadManager.STATE_DOWNLOADING:        //下载中
        mMSdkNextUpdate.setVisibility(View.GONE);
        mMSdkUpdate.setText("更新中...");
        mMSdkUpdate.setBackgroundResource(ResourceUtils.getDrawableId(this, "yixin_sdk_tvbutton_bg_gray"));
        mMDownloadFaildTip.setVisibility(View.GONE);
        mMSdkUpdate.setOnClickListener(null);
        mSdkDownloadSpeed.setText(
            "下载速度" + DownloadManager.getInstance().getNetSpeed(internetSpeed));
        mSdkCurrentProgress.setText(
            "当前更新" + DownloadManager.getInstance().getTextPress(mProgress, downloadInfo.size));
        mBarGameUpdate.setProgress(mProgress);
        break;

      case DownloadManager.STATE_PAUSE:          //暂停
        break;
      case DownloadManager.STATE_SUCCESS:        //下载完成   等待安装
        mMSdkUpdate.setText("安装");
        // The dialog is the button's click listener, so its own handling decides what a tap does;
        // installApk below is also started right away without waiting for a tap.
        mMSdkUpdate.setOnClickListener(dialog);
        mMSdkUpdate.setBackgroundResource(ResourceUtils.getDrawableId(this, "yixin_sdk_tvbutton_bg"));
        DownloadManager.getInstance().installApk(downloadInfo.filePath, InitdataActivity.this);


        break;
      case DownloadManager.STATE_ERROR:        //下载出错
        mMDownloadFaildTip.setVisibility(View.VISIBLE);
        mMSdkUpdate.setOnClickListener(dialog);
        mMSdkUpdate.setBackgroundResource(ResourceUtils.getDrawableId(this, "yixin_sdk_tvbutton_bg"));
        mMSdkUpdate.setText("更新");
        break;
    }


  }

  /**
   * 开始下载并设置按钮状态
   */

  private void startDownload() {

    DownloadInfo downloadInfo = DownloadManager.getInstance().mSavedDownloadInfo.get(
        mInitBean.getData().getAppId());
    if (downloadInfo == null) {
      downloadInfo = DownloadInfo.createFromAppInfo(mInitBean);
    }
    // Acts as a toggle: none or paused starts, waiting or downloading pauses, success installs,
    // and error hides the failure tip and restarts.
    switch (downloadInfo.currentState) {

      case DownloadManager.STATE_NONE:        //未下载
      case DownloadManager.STATE_PAUSE:          //暂停
        DownloadManager.getInstance().startDownload(mInitBean, InitdataActivity.this);
        break;

      case DownloadManager.STATE_WAITING:        //等待
      case DownloadManager.STATE_DOWNLOADING:        //下载中
        DownloadManager.getInstance().pauseDownload(mInitBean);
        break;

      case DownloadManager.STATE_SUCCESS:        //下载完成   等待安装
        DownloadManager.getInstance().installApk(downloadInfo.filePath, InitdataActivity.this);
        break;

      case DownloadManager.STATE_ERROR:        //下载出错
        mMDownloadFaildTip.setVisibility(View.GONE);
        DownloadManager.getInstance().startDownload(mInitBean, InitdataActivity.this);
        break;
    }

  }

}
