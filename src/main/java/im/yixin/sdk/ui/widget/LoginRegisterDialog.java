/*
 * Shows a dialog that the user can't dismiss and that switches between a login form and a username
 * registration form. It sends the entered data through the HTTP proxy and writes accepted results
 * into SessionUtils. Login input goes out in the login request, and refreshLogin applies a login
 * response: it stores token, account, password and profile, adds new accounts to UserDao, and then
 * either reports success to the SDK listener or opens RealNameDialog. Registration first sends an
 * existence check, then refreshAccountOrPhoneExist sends the register request, and
 * refreshRegistByUserName stores the result. The history list loaded in initData feeds both the
 * drop-down popup and the duplicate-account check.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.constant.Constant;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.JsonUtils;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.RuleUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.bean.LoginBean;
import im.yixin.sdk.services.bean.LoginData;
import im.yixin.sdk.services.bean.LoginHistoryBean;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.db.UserDao;
import im.yixin.sdk.ui.activity.WebViewActivity;
import im.yixin.sdk.ui.adapter.LoginHistoyAdapter;

import java.util.List;

/**
 * 登录注册页面
 */
public class LoginRegisterDialog extends Dialog implements View.OnClickListener {
    /**
     * Host Activity, used for resource lookups, toasts, the UserDao, starting activities and
     * getting the RealNameDialog instance.
     */
    private Activity context;

    // 登录框的布局
    private LinearLayout mSdkLoginLlLayout;
    // 用户账号
    private EditText mSdkEtUserAcount;
    // 登录密码
    private EditText mSdkEtLoginPassword;
    // 隐藏显示密码
    private ImageView mHidePwd;
    // 登录按钮
    private TextView mSdkTvLoginCommit;
    // 快速注册按钮
    private TextView mSdkTvbuttonFastRegister;
    // 显示所有登录历史记录
    private RelativeLayout mSdkShowAllLoginHistory;
    // 登录账号布局
    private RelativeLayout mSdkLlLoginAccountLayout;
    // 忘记密码按钮
    private TextView mSdkPwdForget;
    // 注册用户名界面的布局
    private LinearLayout mSdkRegisterUsernameLayout;
    // 注册用户名
    private EditText mSdkRtRegisterUserName;
    // 注册用密码
    private EditText mSdkEtRegisterUsernamePassword;
    // 注册再次输入密码
    private EditText mSdkEtRegisterUsernamePasswordConfirm;
    // 返回登录界面
    private TextView mSdkTvbuttonBackLoginUsername;
    // 注册按钮
    private TextView mSdkTvbuttonRegistUsername;
    private int time = 60;
    // 登录历史记录
    private List<LoginHistoryBean> mHistoryBeanList;
    private UserDao mUserDao;
    // 手机号码
    private String mPhone;
    // 短信验证码
    private String mCode;
    //账号
    private String mAccount;
    //密码
    private String mPwd;
    // 注册使用的用户名
    private String mUserName;
    // 注册使用的密码
    private String mPassWord;
    // 注册密码
    private String mRegisterPwd;
    // 默认同意规则
    private boolean agreeOrOpposeRules = true;
    //发验证码的请求码
    private static final int GET_CODE = 101;

    /**
     * The dialog theme is looked up by its style name at runtime through ResourceUtils rather than
     * by a generated constant.
     */
    public LoginRegisterDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YxDialog.Common"));
        this.context = context;
    }


    /**
     * The order matters: content must be set before initView can find views, initView must run
     * before initListener attaches listeners to them, and initData then fills the found fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context, "yixin_sdk_dialog_login_layout"));

        // Neither a touch outside nor the back key closes the dialog, so it stays open until one
        // of the dismiss() calls in the success paths runs.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initListener();
        initData();
    }

    /**
     * 监听方法
     */
    private void initListener() {
        mSdkPwdForget.setOnClickListener(this);
        mSdkTvLoginCommit.setOnClickListener(this);
        mSdkTvbuttonFastRegister.setOnClickListener(this);
        mSdkShowAllLoginHistory.setOnClickListener(this);
        mSdkTvbuttonBackLoginUsername.setOnClickListener(this);
        mSdkTvbuttonRegistUsername.setOnClickListener(this);
        mHidePwd.setOnClickListener(this);
    }

    /**
     * 判断当前改变的值是不是存在
     */
    private boolean juageUser(String account, List<LoginHistoryBean> beanList) {
        // Returns true only when no history entry has the same username. For example, with history
        // entries "a" and "b", account "c" returns true and "a" returns false.
        for (int i = 0; i < beanList.size(); i++) {
            if (account.equals(beanList.get(i).getUsername())) {
                return false;
            }
        }

        return true;
    }

    private void initView() {
        mSdkLoginLlLayout = findViewById(ResourceUtils.getId(context, "yixin_sdk_login_ll_layout"));

        mSdkEtUserAcount = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_user_account"));

        mSdkEtLoginPassword = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_login_password"));

        mHidePwd = findViewById(ResourceUtils.getId(context, "yixin_hide_pwd"));

        mSdkTvLoginCommit = findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_login_commit"));

        mSdkTvbuttonFastRegister = findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_fast_register"));

        mSdkShowAllLoginHistory = findViewById(ResourceUtils.getId(context, "yixin_sdk_show_all_login_history"));

        mSdkLlLoginAccountLayout = findViewById(ResourceUtils.getId(context, "yixin_sdk_ll_login_account_layout"));

        mSdkRegisterUsernameLayout = findViewById(ResourceUtils.getId(context, "yixin_sdk_register_username_layout"));

        mSdkRtRegisterUserName = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_register_user_name"));

        mSdkEtRegisterUsernamePassword = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_register_username_password"));

        mSdkEtRegisterUsernamePasswordConfirm = findViewById(ResourceUtils.getId(context, "yixin_sdk_et_register_username_password_confirm"));

        mSdkTvbuttonBackLoginUsername = findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_back_login_username"));

        mSdkTvbuttonRegistUsername = findViewById(ResourceUtils.getId(context, "yixin_sdv_tvbutton_register_login_username"));

        mSdkPwdForget = findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_button_forget_pwd"));
    }


    private void initData() {
        // Prefills the form with the account and password last saved to the session, so a
        // returning user can log in straight away.
        mSdkEtUserAcount.setText(SessionUtils.getUserAccount());
        mSdkEtLoginPassword.setText(SessionUtils.getLoginPassword());
        // The DAO is created once, and the history list is read once here. refreshLogin checks
        // duplicates against this snapshot.
        if (mUserDao == null) {
            mUserDao = new UserDao(context);
        }

        mHistoryBeanList = mUserDao.findAll();
    }


    /**
     * 报错信息提示
     */
    private void showErrorMessage(Integer code, String desc) {
        ToastUtils.show(desc, context);
    }

    /**
     * 查看所有的登录历史记录
     *
     * @param view 弹窗依附的布局
     */
    private void showAllUser(final View view) {
        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "yixin_sdk_login_history_layout"), null);
        ListView listView = contentView.findViewById(ResourceUtils.getId(context, "sdk_list_login_history"));

        final PopupWindow popupWindow = new PopupWindow(context, null, ResourceUtils.getStyleId(context, "YxDialog.Loading"));
        popupWindow.setContentView(contentView);

        // The popup is 80 pixels narrower than the anchor layout it drops from.
        popupWindow.setWidth(view.getWidth() - 80);

        // Caps the height at three anchor heights when there are more than three entries. For
        // example, 5 entries under a 120 px anchor give a 360 px popup that scrolls. A null list
        // falls through to WRAP_CONTENT.
        if (mHistoryBeanList != null && mHistoryBeanList.size() > 3) {
            popupWindow.setHeight(view.getHeight() * 3);
        } else if (mHistoryBeanList != null && mHistoryBeanList.size() == 0) {
            // An empty history returns before anything is shown, so no popup appears.
            return;
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Outside touches and focus let a tap elsewhere or the back key close the popup instead of
        // the dialog.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setFocusable(true);

        popupWindow.showAsDropDown(view, 30, 0);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() - 100, location[1]);

        // 创建适配器，加载数据
        LoginHistoyAdapter loginHistoyAdapter = new LoginHistoyAdapter(context, mHistoryBeanList, mUserDao, popupWindow);

        // The adapter receives the same list, DAO and popup, so the rows it shows line up with
        // mHistoryBeanList by position.
        listView.setAdapter(loginHistoyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes mHistoryBeanList directly, which relies on the adapter
                // keeping the list's order. The chosen entry fills both the account and password
                // fields, then the popup closes.
                if (mHistoryBeanList != null && mHistoryBeanList.size() > 0) {
                    mSdkEtUserAcount.setText(mHistoryBeanList.get(i).getUsername());
                    mSdkEtLoginPassword.setText(mHistoryBeanList.get(i).getUserpwd());
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any exception inside a branch ends that branch. For example, if a RuleUtils check
        // throws, its message is shown as a toast and no request is sent.
        try {
            if (null != mSdkTvLoginCommit && v.getId() ==
                    mSdkTvLoginCommit.getId()) {

                if (!agreeOrOpposeRules) {
                    ToastUtils.show("请勾选用户协议后进入游戏", context);
                    return;
                }
                //登录
                mAccount = mSdkEtUserAcount.getText().toString().trim();
                // Values are kept in fields rather than locals because refreshLogin later reads
                // mAccount and mPwd to save the session and history.
                mPwd = mSdkEtLoginPassword.getText().toString().trim();
                RuleUtils.checkUsername(mAccount);

                RuleUtils.checkEmpty(mPwd, "密码不能为空");
                // Sends the channel id, the account and password, the current time in milliseconds
                // as a string, device info, IMEI and Constant.from.
                ProxyUtils
                        .getHttpProxy()
                        .login(
                                this,
                                "member/login/nst",
                                SessionUtils.getChannelId(context),
                                mAccount,
                                mPwd,
                                String.valueOf(System.currentTimeMillis()),
                                SystemUtils.getDeviceInfo(),
                                SystemUtils.getImei(context),
                                Constant.from);
            } else if (null != mSdkTvbuttonFastRegister && v.getId() ==
                    mSdkTvbuttonFastRegister.getId()) {
                //弹出注册
                mSdkLoginLlLayout.setVisibility(View.GONE);
                // The two forms share the dialog and are swapped by visibility, so only one is
                // shown at a time.
                mSdkRegisterUsernameLayout.setVisibility(View.VISIBLE);

            } else if (null != mSdkShowAllLoginHistory && v.getId() ==
                    mSdkShowAllLoginHistory.getId()) {
                //显示当前所有的登录选择项
                showAllUser(mSdkLlLoginAccountLayout);
            } else if (null != mSdkTvbuttonBackLoginUsername && v.getId() ==
                    mSdkTvbuttonBackLoginUsername.getId()) {
                //注册用户界面返回按钮
                mSdkLoginLlLayout.setVisibility(View.VISIBLE);
                mSdkRegisterUsernameLayout.setVisibility(View.GONE);
            } else if (null != mSdkTvbuttonRegistUsername && v.getId() ==
                    mSdkTvbuttonRegistUsername.getId()) {
                // mUserName and mPassWord must be set here, before the existence check, because
                // refreshAccountOrPhoneExist uses them for the actual registration.
                mUserName = mSdkRtRegisterUserName.getText().toString().trim();
                mPassWord = mSdkEtRegisterUsernamePassword.getText().toString().trim();
                String mRyPassword = mSdkEtRegisterUsernamePasswordConfirm.getText().toString().trim();

                // The checks run in order and the first one that throws supplies the toast.
                // Username rules come first, then the password rules, and the match with the
                // confirmation comes last.
                RuleUtils.checkAllNumber(mUserName,"用户名不能是纯数字");
                RuleUtils.checkUsername(mUserName);
                //判断密码
                RuleUtils.checkAllSame(mPassWord);
                RuleUtils.checkAllNumber(mPassWord);
                RuleUtils.checkPwdLength(mPassWord);
                RuleUtils.checkPwdIsEqual(mPassWord, mRyPassword);


                // Only the existence check is sent here; the account itself is created in
                // refreshAccountOrPhoneExist.
                ProxyUtils
                        .getHttpProxy()
                        .accountOrPhoneExist(
                                this,
                                "member/accountOrPhoneExist/ntoken",
                                SessionUtils.getChannelId(context),
                                mUserName,
                                System.currentTimeMillis()
                        );

            } else if (null != mHidePwd && v.getId() == mHidePwd.getId()) {
                //切换密码明文/密文显示
                mHidePwd.setSelected(!mHidePwd.isSelected());
                // Selected state means visible: HideReturnsTransformationMethod shows the password
                // as plain text, PasswordTransformationMethod masks it.
                mSdkEtLoginPassword.setTransformationMethod(mHidePwd.isSelected() ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            } else if (null != mSdkPwdForget && v.getId() == mSdkPwdForget.getId()) {
                //忘记密码
                IntentUtils.startAty(context, WebViewActivity.class, "URL","https://api.service-center.example/view/html/serviceCenter.html?");

            }
        } catch (Exception e) {
            // The toast shows the exception's own message, so check failures appear in the text
            // passed to RuleUtils.
            ToastUtils.show(e.getMessage(), context);
        }
    }


    /**
     * 刷新发验证码界面
     */
    private void refreshSentSmsCaptcha(SmsCaptchaBean bean) {
        // Only code "1" gives feedback; other codes are ignored silently.
        if ("1".equals(bean.getCode())) {
            ToastUtils.show("发送成功", context);
        }
    }

    /**
     * 判断用户是否存在
     */
    private void refreshAccountOrPhoneExist(SmsCaptchaBean bean) {
        // Code "1" means the username is taken, so registration stops. Any other code goes on to
        // register with the stored mUserName and mPassWord.
        if ("1".equals(bean.getCode())) {
            ToastUtils.show("该账号已存在", context);
        } else {
            //账号未被使用,进行注册
            ProxyUtils
                    .getHttpProxy()
                    .registByUserName(
                            this,
                            "member/registByUserName/nst",
                            SessionUtils.getChannelId(context),
                            mUserName,
                            mPassWord,
                            String.valueOf(System.currentTimeMillis()),
                            SystemUtils.getDeviceInfo(),
                            SystemUtils.getImei(context), Constant.from);
        }
    }

    /**
     * 处理用户名注册结果
     */
    private void refreshRegistByUserName(LoginBean bean) {

        // Unlike login, a successful registration stores an empty mobile and the account name
        // returned by the server, and adds nothing to the UserDao history.
        if (TextUtils.equals("1", bean.getCode())) {

            SessionUtils.putSession(bean.getData().getToken());
            SessionUtils.putUserAccount(bean.getData().getUserName());
            SessionUtils.putLoginPassword(mPassWord);
            SessionUtils.putMobile("");
            SessionUtils.putForceRealName("1".equals(bean.getData().getForceRealName()));
            SessionUtils.putLoginData(JsonUtils.parserJson(bean.getData()));
            SessionUtils.putUserId(bean.getData().getUserId());
            // After registration the real-name dialog is always shown, whatever forceRealName
            // says. The login-success callback is left to RealNameDialog.
            YxSdk.getInstance().setLoginState(true);
            RealNameDialog.getInstance(context).show();
            dismiss();
        } else {
            // The response code is parsed as an integer for the error object, so it is expected to
            // be numeric.
            YxSdk.getInstance().getSdkEventListener().onLoginFailed(new YxLoginErrorMsg(Integer.parseInt(bean.getCode()), bean.getMsg()));

        }

    }

    /**
     * 处理登录结果
     */
    private void refreshLogin(LoginBean bean) {
        if (TextUtils.equals("1", bean.getCode())) {
            // Code "1" with no data is still treated as a failure, reported with code -1.
            if (null == bean.getData()) {
                YxSdk.getInstance().getSdkEventListener().onLoginFailed(new YxLoginErrorMsg(-1, "登录数据有误"));
                return;
            }
            LoginData data = bean.getData();
            SessionUtils.putSession(data.getToken());
            SessionUtils.putUserAccount(mAccount + "");
            SessionUtils.putLoginPassword(mPwd);

            SessionUtils.putMobile(data.getMobile());

            //数据库从未保存过账号密码，则保存
            if (juageUser(mAccount, mHistoryBeanList)) {
                mUserDao.addUser(mAccount, mPwd);
            }

            SessionUtils.putRealFlag(data.getIsProve());
            SessionUtils.putAutomaticLogin(true);
            SessionUtils.putUserId(data.getUserId());
            SessionUtils.putAge(data.getAge());
            SessionUtils.putForceRealName("1".equals(data.getForceRealName()));
            SessionUtils.putLoginData(JsonUtils.parserJson(bean.getData()));

            YxSdk.getInstance().setLoginState(true);

            // isProve "1" means the account is already verified, so success is reported at once.
            // Any other value opens the real-name dialog, which reports success itself.
            if ("1".equals(data.getIsProve())) {
                YxLogincallBack user = new YxLogincallBack(data.getUserId(), data.getUserName(), data.getToken(), "1".equals(data.getIsProve()), data.getBirthday(), data.getAge());
                YxSdk.getInstance().getSdkEventListener().onLoginSuccess(user);
                // The existing timeout is cleared before a new one is scheduled.
                YxSdk.getInstance().outTimeout();
                YxSdk.getInstance().scheduleTimeout();
            } else {
                //进行实名认证
                RealNameDialog.getInstance(context).show();
            }

            // Both the verified and the unverified paths close this dialog; only the failure
            // branch leaves it open for another try.
            dismiss();
        } else {

            // Failure is sent to the SDK listener and also shown to the user as a toast.
            YxSdk.getInstance().getSdkEventListener().onLoginFailed(new YxLoginErrorMsg(Integer.parseInt(bean.getCode()), bean.getMsg()));
            ToastUtils.show(bean.getMsg());
        }
    }
}
