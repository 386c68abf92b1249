/*
 * Lists the sub-accounts of the logged-in user, parsed from the login data JSON kept in the
 * session, and turns a tap on a row into a finished login. Selecting a row builds a
 * YxLogincallBack from that sub-account's id and token plus the main account's name and birthday,
 * reports it to the SDK listener, stores the token as the session and closes any open login
 * dialog. The buttons open an explanation dialog or an add-account dialog, and refreshAddAccount
 * puts a newly created sub-account at the top of the list.
 */
package im.yixin.sdk.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.services.bean.AddSmallNumBean;
import im.yixin.sdk.services.bean.LoginData;
import im.yixin.sdk.services.bean.SmallAccounts;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.ui.base.BaseActivity;

import java.util.List;

/**
 * Description: 小号界面
 */
public class SmallNumberActivity extends BaseActivity implements View.OnClickListener {


  private static final String TAG = "SmallNumberActivity";
  private ListView mSdkSmallList;
  private TextView mSdkAddSmall;
  private TextView mUserAccount;
  private MyAdapter mAdapter;
  private TextView mSmallAccountExplain;
  private RelativeLayout mToBack;
  private Dialog mDialog;
  /**
   * Parsed once in initComponent; the adapter holds the same sub-account list, so adding to that
   * list and notifying the adapter updates the screen.
   */
  private LoginData mData;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_activity_small_plus"));
  }

  @Override
  protected void findWidgets() {
    mSdkSmallList = findView(ResourceUtils.getId(this, "yixin_sdk_small_list"));
    mSdkAddSmall = findView(ResourceUtils.getId(this, "yixin_sdk_add_small"));
    mUserAccount = findView(ResourceUtils.getId(this, "yixin_user_account"));
    mSmallAccountExplain = findView(
        ResourceUtils.getId(this, "yixin_small_account_explain"));
    mToBack = findView(
        ResourceUtils.getId(this, "yixin_to_back"));
    mSdkSmallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        YxLogincallBack callBack = new YxLogincallBack();
        // position indexes mData's list directly, which matches the rows because the adapter shows
        // that same List object.
        callBack.setUserId(mData.getSmallAccounts().get(position).getSmallAccountId());
        callBack.setToken(mData.getSmallAccounts().get(position).getToken());
        callBack.setUserName(mData.getUserName());
        callBack.setBirthday(mData.getBirthday());
        YxSdk.getInstance().getSdkEventListener().onLoginSuccess(callBack);
        // The chosen sub-account's token becomes the session token.
        SessionUtils.putSession(mData.getSmallAccounts().get(position).getToken());
        // The shared login dialog is both dismissed and cleared in the SDK, so no closed dialog
        // stays referenced there.
        if (YxSdk.getInstance().getLoginRegisterDialog() != null) {
          YxSdk.getInstance().getLoginRegisterDialog().dismiss();
          YxSdk.getInstance().setLoginRegisterDialog(null);
        }
        finish();
      }
    });


  }

  @Override
  protected void initListener() {
    super.initListener();

    mSmallAccountExplain.setOnClickListener(this);
    mSdkAddSmall.setOnClickListener(this);
    mToBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {//返回按钮
        finish();
      }
    });
  }


  @Override
  protected void initComponent() {
    super.initComponent();
    Gson gson = new Gson();
    // Needs stored login data: Gson returns null for a null or empty string, and the adapter on
    // the next line is built from this object.
    mData = gson.fromJson(SessionUtils.getLoginData(), LoginData.class);
    mAdapter = new MyAdapter(mData.getSmallAccounts());
    mSdkSmallList.setAdapter(mAdapter);

    mUserAccount.setText(SessionUtils.getUserAccount());
    Log.d(TAG, "initComponent() called");
  }

  @Override
  protected void asyncRetrive() {
    super.asyncRetrive();
  }


  @Override
  public void onClick(View v) {

    // Views are matched by id; the null checks keep a click from failing when a view was not found
    // in the layout.
    if (mSmallAccountExplain != null && v.getId() == mSmallAccountExplain.getId()) {
      DialogUtils.showSmallNumExplain(this);
    } else if (mSdkAddSmall != null && v.getId() == mSdkAddSmall.getId()) {//添加小号按钮事件
      // The returned dialog is kept so refreshAddAccount can dismiss it after a successful add.
      mDialog = DialogUtils.addSmallNum(this);
    }
  }


  private void refreshAddAccount(AddSmallNumBean addSmallNumBean) {
    // Only code "1" adds the account; any other response leaves the list and the dialog unchanged,
    // and index 0 puts the new sub-account first.
    if ("1".equals(addSmallNumBean.getCode())) {
      SmallAccounts smallAccounts = new SmallAccounts();
      smallAccounts.setSmallAccountId(addSmallNumBean.getData().getAmallAccountId());
      smallAccounts.setSmallAccountName(addSmallNumBean.getData().getSmallAccountName());
      smallAccounts.setToken(addSmallNumBean.getData().getToken());
      mData.getSmallAccounts().add(0, smallAccounts);
      mAdapter.notifyDataSetChanged();
      mDialog.dismiss();
    }
  }


  /**
   * Draws each sub-account name in its own row; getItem and getItemId return null and 0, so the
   * click handler reads the data list by position instead.
   */
  class MyAdapter extends BaseAdapter {
    List<SmallAccounts> smallAccounts;

    public MyAdapter(List<SmallAccounts> smallAccounts) {
      this.smallAccounts = smallAccounts;
    }

    @Override
    public int getCount() {
      return smallAccounts.size();

    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call, and convertView is never reused.
      View item = View.inflate(SmallNumberActivity.this,
          ResourceUtils.getLayoutId(SmallNumberActivity.this, "yixin_sdk_item_small_number"), null);
      TextView tv = item.findViewById(
          ResourceUtils.getId(SmallNumberActivity.this, "yixin_sdk_small_num_name"));
      tv.setText(smallAccounts.get(position).getSmallAccountName());
      return item;
    }
  }

}
