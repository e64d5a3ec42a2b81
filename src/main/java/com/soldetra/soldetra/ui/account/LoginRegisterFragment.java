/*
 * Drives login and registration as two pages in a pager that cannot be swiped, one for login and
 * one for registration with an SMS code. Tab and page listeners keep each other in step, and each
 * tab switch clears the phone, code and password fields that the form callbacks fill before
 * validation. Registration is a chain of callbacks: phone check, registered check, SMS send with a
 * countdown, code verification, then account creation. Results come back on callbacks, some posted
 * to the UI thread, and success sets RESULT_OK and finishes the host activity.
 */
package com.soldetra.soldetra.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.user.AccountInfo;
import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.SmsApi;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.widget.AccountEditText;
import com.soldetra.soldetra.ui.widget.FixedViewPager;
import com.soldetra.soldetra.ui.widget.LoginView;
import com.soldetra.soldetra.ui.widget.RegisterFormView;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;
import com.soldetra.soldetra.utils.UarLogger;

import java.util.ArrayList;
import java.util.List;

/**
 *  登录 注册Fragment
 */

public class LoginRegisterFragment extends BaseFragment {


    /**
     * Shared input state: written by the form callbacks and by typing in the login phone field,
     * read by the check methods and the server calls, and cleared on every tab change.
     */
    private String phone;
    private String verifyCode;
    private String password;

    private TabLayout tabLayout;
    private FixedViewPager viewPager;
    private ImageView avatarView;
    private ArrayList<View> mViews;
    private LoginView loginView;
    private RegisterFormView registerView;

    /**
     * A new timer is created on each successful SMS send; onDestroyView cancels the latest one.
     */
    private SendCodeTimer countDownTimer;

    private Context mContext;

    /**
     * Locally stored accounts, appended on the executor thread by loadUsers and read by
     * updateAvatar; both sides lock on this list object.
     */
    private List<AccountInfo> userList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login_and_register, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set only here, so the login path uses the context captured once the activity exists.
        mContext = getContext();
    }

    private void setupViews() {
        userList = new ArrayList<>();

        avatarView = (ImageView) findClickableView(R.id.iv_avatar);
        viewPager = (FixedViewPager) findClickableView(R.id.view_pager_account);
        tabLayout = (TabLayout) findClickableView(R.id.tab_indicator);
        // With swiping off, pages change only through tab selection.
        viewPager.setSwipeEnable(false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing stops values typed in one form from reaching the other form's checks.
                phone = null;
                verifyCode = null;
                password = null;
                // false jumps straight to the page without the scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors a page change back onto the tabs; selecting a tab that is already
                // selected fires only onTabReselected, so the two listeners do not loop.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tab index 0 is login and 1 is register, matching the order in which setupPages adds
        // views to mViews.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_login_tips));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_register_tips));

        setupPages();
        // Until the background load finishes, updateAvatar finds no match and shows the default
        // avatar.
        loadUsers();
    }

    private void setupPages() {
        mViews = new ArrayList<>();
        loginView = new LoginView(getContext());
        registerView = new RegisterFormView(getContext());
        mViews.add(loginView);
        mViews.add(registerView);
        viewPager.setAdapter(new ViewsAdapter());
        bindLoginView();
        register();
    }

    private void loadUsers(){
        // Runs on the app executor, not the UI thread; accounts are appended under the list lock.
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserManager userManager = UserManager.getInstance();
                List<AccountInfo> accounts = userManager.listLocalAccounts();
                synchronized (userList) {
                    userList.addAll(accounts);
                }
            }
        });
    }


    private void bindLoginView() {
        loginView.setLoginClick(new LoginView.OnLoginClickListener() {
            @Override
            public void onLogin(String inputPhone, String pwd) {
                phone = inputPhone;
                password = pwd;
                doLogin();
            }
        });

        loginView.setForgetPwdClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgetPwdClick();
            }
        });

        loginView.setInputWatcher(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAvatar(s.toString());
            }
        });
    }

    /**
     * Also sets phone, so forget-password receives whatever was last typed. Only input longer than
     * five characters is matched: "12345" shows the default avatar, while a six-character entry
     * equal to a stored account's phone shows that account's cached avatar by id.
     */
    private void updateAvatar(String number){
        phone = number;
        boolean hasAvatar = false;
        if (number.length() > 5){
            synchronized (userList) {
                for (AccountInfo accountInfo :userList){
                    if (TextUtils.equals(accountInfo.getPhone(),number)){
                        hasAvatar = true;
                        AvatarLoader.getInstance().showCachedAvatar(avatarView,accountInfo.getId());
                        break;
                    }
                }
            }
        }
        // Covers both short input and input with no matching account.
        if (number.length()<=5 || !hasAvatar){
            avatarView.setImageResource(R.drawable.icon_me_action_default_avatar);
        }
    }

    private void onForgetPwdClick() {
        // Skipped when activity is null; the cast requires the host to be AccountActivity.
        if (activity != null) {
            ((AccountActivity) activity).showForgetPwd(phone);
        }

    }

    /**
     * Validation stops at the first failing check, each of which shows its own toast. Phone and
     * password are stored on UserManager before login is called.
     */
    private void doLogin() {
        KeyboardUtils.hideKeyboard(activity);
        if (!checkPhone()) {
            return;
        }

        if (!checkPassword()) {
            return;
        }
        UserManager.getInstance().setPhone(phone);
        UserManager.getInstance().setPassword(password);
        // The callback closes the dialog and hands the result code to onLoginResult.
        final long requestId = UserManager.getInstanceWithContext(mContext).login(new ResultCallback() {
            @Override
            public void callBack(int i) {
                hideLoading();
                onLoginResult(i);
            }
        });

        // Shown after login returns so that requestId exists; cancelling the dialog cancels that
        // request.
        showDialogRes(R.string.msg_user_login_doing_login, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UserManager.cancelRequest(requestId);
            }
        });

    }

    /**
     * Wires the registration form: the verify click requests an SMS code, the register click runs
     * the full registration, and both first copy all three inputs. A progress maximum of 60
     * matches the seconds SendCodeTimer reports.
     */
    private void register() {
        KeyboardUtils.hideKeyboard(activity);
        registerView.setProgressMax(60);
        registerView.setOnVerifyClick(new RegisterFormView.OnSubmitListener() {
            @Override
            public void onSubmit(String inputPhone, String smsCode, String pwd) {
                phone = inputPhone;
                verifyCode = smsCode;
                password = pwd;
                onRequestCode();
            }
        });

        registerView.setOnRegisterClick(new RegisterFormView.OnSubmitListener() {
            @Override
            public void onSubmit(String inputPhone, String smsCode, String pwd) {
                phone = inputPhone;
                verifyCode = smsCode;
                password = pwd;
                doRegister();
            }
        });
    }


    /**
     * Only the phone is checked before asking for a code; code and password are checked at
     * registration.
     */
    private void onRequestCode() {
        if (checkPhone()) {
            checkPhoneRegistered();
        }
    }

    /**
     * The dialog opened here is closed by the failure branch below or by sendVerifyCode.
     */
    private void checkPhoneRegistered() {
        showDialogMessageRes(R.string.msg_user_verify_code_requesting);
        UserManager.getInstanceWithContext(getActivity()).setPhone(phone);
        UserManager.getInstanceWithContext(getActivity()).checkRegistered(new ResultCallback() {
            @Override
            public void callBack(final int result) {
                // For a test account the result is ignored and a code is sent regardless;
                // checkPhone likewise skips format checks in that case.
                if (AppConfig.getInstance().isTestAccount()) {
                    sendVerifyCode();
                    return;
                }

                // 0 leads to sending a code; 1010 shows the already-registered message, and any
                // other code shows a network error.
                if (result == 0) {
                    UserManager.getInstanceWithContext(getActivity()).setPhone(phone);
                    sendVerifyCode();
                } else {
                    // getActivity returns null once the fragment is detached; the result is then
                    // dropped.
                    FragmentActivity host = getActivity();
                    if (host == null) return;
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 1010) {
                                ToastHelper.getInstance().showMessage(R.string.msg_user_register_error_phone_registered);
                            } else {
                                ToastHelper.getInstance().showMessage(R.string.msg_common_network_exception);
                            }
                            hideLoading();
                        }
                    });
                }

            }
        });
    }

    private void sendVerifyCode() {
        // The result arrives on a callback, so the UI changes are posted to the UI thread.
        SmsApi.sendSmsCode(phone, new SmsApi.SmsCallback() {
            @Override
            public void callBack(final int result) {
                FragmentActivity host = getActivity();
                if (host == null) return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the verify button is disabled until SendCodeTimer finishes;
                        // either way the dialog closes.
                        if (result == 0) {
                            registerView.setVerifyState(false);
                            countDownTimer = new SendCodeTimer(61000L, 1000L);
                            countDownTimer.start();
                        } else {
                            ToastHelper.getInstance().showMessage(R.string.msg_common_network_exception);
                        }
                        hideLoading();
                    }
                });
            }
        });

    }


    private void doRegister() {
        // The && chain checks in order (phone, code, password), so only the first failure is
        // toasted.
        boolean isOk = checkPhone() && checkVerifyCode() && checkPassword();
        if (!isOk) {
            return;
        }
        showDialogMessageRes(R.string.msg_user_register_doing_register);

        // The code is verified first; only a result of 0 sets the phone as the nickname and goes
        // on to create the account, with the dialog left open until onRegisterResult.
        SmsApi.verifySmsCode(phone, verifyCode, new SmsApi.SmsCallback() {
            @Override
            public void callBack(int result) {
                if (result == 0) {
                    UserManager.getInstanceWithContext(getActivity()).setNick(phone);
                    submitRegister();
                } else {
                    FragmentActivity host = getActivity();
                    if (host == null) return;
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.getInstance().showMessage(R.string.msg_user_verify_code_failed);
                            hideLoading();
                        }
                    });
                }

            }
        });
    }

    private void submitRegister() {
        // Stores the password on UserManager, then starts registration; the result goes to
        // onRegisterResult.
        UserManager.getInstanceWithContext(getActivity()).setPassword(password);
        UserManager.getInstanceWithContext(getActivity()).register(new ResultCallback() {
            @Override
            public void callBack(int i) {
                onRegisterResult(i);
            }
        });

    }

    /**
     * A non-zero code only shows a toast and keeps the screen open: 1020 and 1021 have their own
     * messages, and any other code is a network error. On 0, when the secure-server flag is set,
     * the server cookie is copied to the file server URL so both share the session; a login event
     * is then logged with the user id and the activity closes.
     */
    private void onLoginResult(int result){
        if(result != 0){
            switch (result){
                case 1020:
                    ToastHelper.getInstance().showMessage(R.string.msg_user_error_account_not_exist);
                    break;
                case 1021:
                    ToastHelper.getInstance().showMessage(R.string.msg_user_login_error_password_wrong);
                    break;
                default:
                    ToastHelper.getInstance().showMessage(R.string.msg_common_network_exception);
                    break;
            }
            return;
        }

        String cookieStr = ApiClient.getInstance().getServerCookie();
        if (ServerUrls.useSecureServer) {
            ApiClient.getInstance().setCookie(ServerUrls.fileServerUrl, cookieStr);
        }
        UserManager userManager = UserManager.getInstanceWithContext(mContext);
        UarLogger.UarEvent login = new UarLogger.UarEvent("UserLogin");
        login.put("UserId", userManager.getId());
        UarLogger.appendEvent(mContext, login);
        finishWithResult();
    }

    private void finishWithResult() {
        // RESULT_OK lets the caller of AccountActivity.start tell a completed sign-in apart from a
        // close.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * The dialog is closed first, whatever the outcome. Success repeats the cookie copy from the
     * login path, logs a register event, shows a success toast and finishes with RESULT_OK; 1000
     * and 1010 have their own messages.
     */
    private void onRegisterResult(int result) {
        hideLoading();
        switch (result) {
            case 0:
                String cookieStr = ApiClient.getInstance().getServerCookie();
                if (ServerUrls.useSecureServer) {
                    ApiClient.getInstance().setCookie(ServerUrls.fileServerUrl, cookieStr);
                }
                UserManager userManager = UserManager.getInstanceWithContext(getContext());
                UarLogger.UarEvent event = new UarLogger.UarEvent("UserRegister");
                event.put("UserId",userManager.getId());
                UarLogger.appendEvent(getContext(), event);

                ToastHelper.getInstance().showMessage(R.string.msg_user_register_success);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;

            case 1000:
                ToastHelper.getInstance().showMessage(R.string.msg_user_error_wrong_phone);
                break;
            case 1010:
                ToastHelper.getInstance().showMessage(R.string.msg_user_register_error_phone_registered);
                break;

            default:
                ToastHelper.getInstance().showMessage(R.string.msg_common_network_exception);
                break;
        }
    }



    /**
     * Only emptiness is checked here; the value itself is checked by SmsApi.verifySmsCode.
     */
    private boolean checkVerifyCode() {
        if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_verify_code_error_empty);
            return false;
        }
        return true;
    }

    /**
     * Empty or null input fails first, and a test account passes without format checks. Otherwise
     * a 10-character entry fails the length check, and an entry of 11 or more characters still has
     * to pass DeviceUtils.isPhoneNumber.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_error_empty_phone);
            return false;
        }

        if (AppConfig.getInstance().isTestAccount()) {
            return true;
        }

        if (phone.length() < 11) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_error_wrong_phone);
            return false;
        }

        if (!DeviceUtils.isPhoneNumber(phone)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_error_wrong_phone);
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_error_no_password);
            return false;
        }
        int len = password.length();
        // Allows 6 to 20 characters inclusive: lengths 5 and 21 fail, while 6 and 20 pass.
        if (len <  6 || len > 20) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_set_password_error_length_illegal);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so later ticks do not update registerView after the views are torn
        // down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Serves the two prebuilt views by position. Each view is its own key, so isViewFromObject is
     * an identity test, and destroyItem only detaches the view so that the same instance can be
     * added again.
     */
    private class ViewsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = mViews.get(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    private class SendCodeTimer extends CountDownTimer {

        SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Integer division truncates, so 59999 ms shows 59; starting from 61000 ms brings the
            // first displayed value near 60, the progress maximum.
            int s = (int) (l / 1000);
            registerView.updateVerifyProgress(s);
        }

        @Override
        public void onFinish() {
            // Re-enables the verify button so a new code can be requested.
            registerView.setVerifyState(true);
        }
    }
}
