/*
 * Runs a two-step password recovery screen. In the first step the user enters a phone number; the
 * fragment checks through UserManager that the number is registered, sends an SMS code through
 * SmsApi and shows a 60-second countdown. Once the server accepts the code, the same views switch
 * to a second step that takes a new password twice and passes it to UserManager.resetPassword.
 * mType records the step, and both the next button and handleBackPressed branch on it. Network
 * callbacks return to the UI thread through the host activity and return early if the fragment is
 * no longer attached.
 */
package com.soldetra.soldetra.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.server.SmsApi;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.widget.AccountEditText;
import com.soldetra.soldetra.ui.widget.CircleTextProgressBar;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;

public class ResetPwdFragment extends BaseFragment {

    private RelativeLayout verifyContainer;
    private TextView getVerifyView;
    private CircleTextProgressBar verifyProgress;
    private TextView titleView;
    private Button nextButton;
    private AccountEditText phoneInput;
    private EditText verifyCodeInput;
    private AccountEditText passwordInput;
    private AccountEditText confirmPasswordInput;

    /**
     * Created anew after each successful send, and cancelled on entering step two, on giving up
     * and when the view is destroyed.
     */
    private CountDownVerifyTimer countDownTimer;

    private String phone;
    private String verifyCode;
    private String newPassword;
    private String confirmPassword;

    private FragmentActivity activity;

    /**
     * Set only by showFindPasswordStep and showResetPasswordStep.
     */
    private int mType = 0; // 0表示找回密码，1表示重置密码

    /**
     * Set on any tap of the get-code view, even if the phone check then fails, and never cleared;
     * submitVerifyCode will not go on while it is false.
     */
    private boolean verifyRequested = false;

    /**
     * The account is saved under "phone" and copied into phoneInput in onViewCreated, after
     * initViews has found the views.
     */
    public static ResetPwdFragment newInstance(String account) {
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle b = new Bundle();
        b.putString("phone", account);
        fragment.setArguments(b);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before initViews, which looks up its child views.
        rootView = inflater.inflate(R.layout.fragment_reset_pwd, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            phone = b.getString("phone");
            phoneInput.setInputContent(phone);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onNextClick can hide the soft keyboard; onDetach clears it.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        phoneInput = (AccountEditText) findViewById(R.id.input_account);
        verifyContainer = (RelativeLayout) findViewById(R.id.rl_verify_container);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify);

        passwordInput = (AccountEditText) findViewById(R.id.input_password);
        confirmPasswordInput = (AccountEditText) findViewById(R.id.input_password_again);


        verifyProgress = (CircleTextProgressBar) findViewById(R.id.verify_progress);
        // onClick below dispatches on the ids of these two views.
        getVerifyView = (TextView) findClickableViewById(R.id.tv_get_verify);
        nextButton = (Button) findClickableViewById(R.id.btn_click);
        // Stays disabled until updateNextButton sees a complete pair of inputs.
        nextButton.setEnabled(false);

        // Progress is in seconds, matching the seconds value that CountDownVerifyTimer passes on
        // each tick.
        verifyProgress.setMax(60);

        phoneInput.setInputConfig(20, 3, 5);

        // The code field takes at most 10 characters, uses a numeric keyboard and ends with a Done
        // action.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(10);
        verifyCodeInput.setFilters(new InputFilter[]{filter});
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        passwordInput.setInputConfig(20, 129, 5);
        confirmPasswordInput.setInputConfig(20, 129, EditorInfo.IME_ACTION_DONE);

        showFindPasswordStep();
        initListeners();
    }

    private void initListeners() {

        // Each watcher copies its text into the matching field and recomputes the button state, so
        // the fields follow the views as the user types.
        phoneInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phone = s.toString();
                updateNextButton();
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCode = s.toString();
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
                updateNextButton();
            }
        });

        confirmPasswordInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
                updateNextButton();
            }
        });
    }

    /**
     * Because && binds tighter than ||, the button is enabled when phone and code are both
     * non-empty, or when both passwords are non-empty. For example, a phone number with an empty
     * code and empty passwords leaves it disabled. Clearing the code input in step two resets
     * verifyCode through its watcher, so only the password pair can enable it there.
     */
    private void updateNextButton() {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode) ||
                !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Clears and hides the password inputs so that nothing typed before giving up is left in step
     * one.
     */
    private void showFindPasswordStep() {
        mType = 0;
        titleView.setText(R.string.text_title_find_pwd);
        nextButton.setText(R.string.btn_next_step);

        phoneInput.setVisibility(View.VISIBLE);
        verifyContainer.setVisibility(View.VISIBLE);

        passwordInput.setInputContent(null);
        confirmPasswordInput.setInputContent(null);

        passwordInput.setVisibility(View.GONE);
        confirmPasswordInput.setVisibility(View.GONE);
    }

    /**
     * Also stops the countdown, since the get-code controls are hidden in this step.
     */
    private void showResetPasswordStep() {
        mType = 1;
        titleView.setText(R.string.text_title_reset_pwd);
        nextButton.setText(R.string.btn_user_set_password);
        // Disabled here explicitly because the button could still be enabled by the phone and code
        // that were just accepted.
        nextButton.setEnabled(false);

        phoneInput.setVisibility(View.GONE);
        verifyContainer.setVisibility(View.GONE);

        verifyCodeInput.setText(null);
        phoneInput.setInputContent(null);

        passwordInput.setVisibility(View.VISIBLE);
        confirmPasswordInput.setVisibility(View.VISIBLE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify:
                onGetVerifyClick();
                break;
            case R.id.btn_click:
                onNextClick();
                break;
        }
    }

    private void onGetVerifyClick() {
        // The flag is set before validation, so a tap with an invalid phone still counts as a
        // request.
        verifyRequested = true;
        phone = phoneInput.getInputContent();
        if (checkPhoneInput()) {
            requestVerifyCode();
        }
    }

    private void onNextClick() {
        // Uses the activity cached in onAttach.
        KeyboardUtils.hideSoftInput(activity);
        if (mType == 0) {
            submitVerifyCode();
        } else {
            submitNewPassword();
        }
    }

    private void submitNewPassword() {
        // Re-reads both passwords from the views instead of relying on the watcher copies.
        newPassword = passwordInput.getInputContent();
        confirmPassword = confirmPasswordInput.getInputContent();
        changePassword();
    }

    private void submitVerifyCode() {
        // Blocks verification until the user has asked for a code at least once.
        if (verifyRequested) {
            phone = phoneInput.getInputContent();
            verifyCode = verifyCodeInput.getText().toString();
            checkVerifyCode();
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_user_not_get_verify);
        }
    }

    /**
     * In step two this shows the give-up dialog and returns false; in step one it returns true.
     */
    public boolean handleBackPressed() {
        if (mType == 1) {
            showGiveUpDialog();
            return false;
        }
        return true;
    }

    private void showGiveUpDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setMessage(R.string.msg_make_sure_give_up_change_pwd);
        // Giving up returns to step one, shows the get-code view again and stops any countdown.
        builder.setCancelButton(ContextCompat.getColor(getContext(), R.color.color_primary), R.string.btn_give_up, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindPasswordStep();
                giveUp();
                builder.dismiss();
            }
        });
        builder.setOkButton(R.string.btn_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.create();
    }

    private void giveUp() {
        showVerifyProgress(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * With true the get-code text is shown and the progress hidden; with false it is the other way
     * round.
     */
    private void showVerifyProgress(boolean hide) {
        verifyProgress.setVisibility(hide ? View.GONE : View.VISIBLE);
        getVerifyView.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    private void requestVerifyCode() {
        showDialogMessageRes(R.string.msg_user_verify_code_requesting);
        // The phone is stored on UserManager before checkRegistered is called.
        UserManager.getInstanceWithContext(getActivity()).setPhone(phone);
        UserManager.getInstanceWithContext(getActivity()).checkRegistered(new ResultCallback() {
            @Override
            public void callBack(int code) {
                // Only result 1010 leads on to sending the SMS; any other result shows the
                // account-not-exist message and hides the loading dialog.
                if (code == 1010) {
                    sendVerifyCode();
                } else {
                    ToastHelper.getInstance().showMessage(R.string.msg_user_error_account_not_exist);
                    FragmentActivity host = getActivity();
                    // If the fragment is detached, the loading dialog is left alone.
                    if (host == null) return;
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        });
    }

    private void sendVerifyCode() {
        SmsApi.sendSmsCode(phone, new SmsApi.SmsCallback() {
            @Override
            public void callBack(final int result) {
                FragmentActivity host = getActivity();
                if (host == null) return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // The timer runs for 61000 ms with 1000 ms ticks. A first tick a
                            // little under 61000 ms left divides down to 60, which fills the
                            // progress set up with setMax(60).
                            countDownTimer = new CountDownVerifyTimer(61000, 1000);
                            countDownTimer.start();
                            showVerifyProgress(false);
                        } else {
                            ToastHelper.getInstance().showMessage(R.string.msg_common_network_exception);
                        }
                        // Runs on both branches, so the requesting dialog always closes once the
                        // send result arrives.
                        hideLoading();
                    }
                });
            }
        });
    }

    private void checkVerifyCode() {
        // Each check shows its own message first; the generic next-step message follows whenever
        // either check fails.
        boolean ok = checkPhoneInput() && checkVerifyCodeInput();
        if (!ok) {
            ToastHelper.getInstance().showMessage(R.string.meg_next_step_error);
            return;
        }
        showDialogMessageRes(R.string.msg_please_waiting);
        SmsApi.verifySmsCode(phone, verifyCode, new SmsApi.SmsCallback() {
            @Override
            public void callBack(final int result) {
                FragmentActivity host = getActivity();
                if (host == null) return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only result 0 moves to the password step; the phone and code inputs are
                        // kept on failure so the user can retry.
                        if (result == 0) {
                            showResetPasswordStep();
                        } else {
                            ToastHelper.getInstance().showMessage(R.string.msg_user_verify_code_failed);
                        }
                        hideLoading();
                    }
                });
            }
        });
    }

    private void changePassword() {
        // Validation failures return before any loading dialog is shown.
        if (!checkPasswordInput()) return;

        showDialogMessageRes(R.string.msg_user_change_password_do_changing);
        UserManager.getInstanceWithContext(getActivity()).resetPassword(newPassword, new ResultCallback() {
            @Override
            public void callBack(int result) {
                onChangePasswordResult(result);
            }
        });
    }

    private void onChangePasswordResult(int result) {
        hideLoading();
        // Result 0 shows success and finishes the host activity; 1020 reports the
        // account-not-exist message; any other value is shown as a network error.
        switch (result) {
            case 0:
                ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_success);
                getActivity().finish();
                break;
            case 1020:
                ToastHelper.getInstance().showMessage(R.string.msg_user_error_account_not_exist);
                break;
            default:
                ToastHelper.getInstance().showMessage(R.string.msg_common_network_exception);
        }
    }

    private boolean checkVerifyCodeInput() {
        if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_verify_code_error_empty);
            return false;
        }
        return true;
    }

    private boolean checkPhoneInput() {
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_error_empty_phone);
            return false;
        }

        // The test-account setting skips both the length check and the phone-format check.
        if (AppConfig.getInstance().isTestAccount()) return true;

        // Numbers shorter than 11 characters are rejected before DeviceUtils.isPhoneNumber is
        // consulted.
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

    private boolean checkPasswordInput() {
        String p = newPassword;
        if (TextUtils.isEmpty(p)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_set_password_error_new_password_empty);
            return false;
        }
        int len = p.length();
        // The bounds are inclusive: 5 characters are rejected, while 6 and 20 are accepted.
        if (len < 6 || len > 20) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_set_password_error_length_illegal);
            return false;
        }

        String cp = confirmPassword;
        if (TextUtils.isEmpty(cp)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_set_password_error_empty_confirm);
            return false;
        }
        // The comparison is exact and case-sensitive.
        if (!p.equals(cp)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_set_password_error_new_password_different);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops later ticks from updating the progress view after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * An inner class, so its ticks can update the fragment's progress and get-code views directly.
     */
    private class CountDownVerifyTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {#link start()} until the countdown is done and {#onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {#onTick(long)} callbacks.
         */
        CountDownVerifyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45999 ms left shows "45".
            int second = (int) (millisUntilFinished / 1000);
            String text = String.valueOf(second);
            verifyProgress.setTextAndProgress(text, second);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the get-code view comes back so the user can request
            // another code.
            showVerifyProgress(true);
        }
    }
}
