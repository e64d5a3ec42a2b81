/*
 * A registration form view built from account, verification-code and password inputs, plus a "get
 * code" label that swaps with a countdown progress view, and a register button. Text-change
 * callbacks cache each input's latest text, and the register button is enabled only when all three
 * are non-empty. Both clicks read the current inputs and pass them to their OnSubmitListener. The
 * host drives the countdown through setProgressMax, updateVerifyProgress and setVerifyState.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * 注册表单视图
 */
public class RegisterFormView extends LinearLayout {

    private AccountEditText accountEditText;
    private AccountEditText passwordEditText;
    private EditText verifyEditText;
    private TextView verifyText;
    private CircleTextProgressBar verifyProgress;
    private Button registerButton;

    /**
     * These start as null and are updated only by the text watchers, and TextUtils.isEmpty treats
     * null as empty, so the button stays off until each field has been typed in.
     */
    private String accountInput;
    private String passwordInput;
    private String verifyCodeInput;

    private OnSubmitListener verifyListener;
    private OnSubmitListener registerListener;

    private int max;


    public RegisterFormView(Context context) {
        this(context, null);
    }

    public RegisterFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views become children of this LinearLayout, so
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.common_register, this, true);

        accountEditText = (AccountEditText) findViewById(R.id.input_account);
        passwordEditText = (AccountEditText) findViewById(R.id.input_password);
        verifyEditText = (EditText) findViewById(R.id.et_verify);
        verifyText = (TextView) findViewById(R.id.tv_get_verify);
        verifyProgress = (CircleTextProgressBar) findViewById(R.id.verify_progress);
        // The account takes up to 20 characters from the phone keypad, and its IME action moves to
        // the next field.
        accountEditText.setInputConfig(20, InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_NEXT);
        // The verification code is limited to 10 digits.
        verifyEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        verifyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEditText.setInputConfig(20, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE);

        registerButton = (Button) findViewById(R.id.btn_register);
        // The button stays disabled until updateRegisterButton sees all three inputs filled.
        registerButton.setEnabled(false);

        init();
    }

    private void init() {
        // The countdown view starts hidden, so the "get code" label shows first.
        verifyProgress.setVisibility(GONE);
        verifyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEditText.getInputContent();
                String verifyCode = verifyEditText.getText().toString();
                String password = passwordEditText.getInputContent();
                // The verify listener must be set before the label can be clicked; a click with no
                // listener set throws a NullPointerException.
                verifyListener.onSubmit(account, verifyCode, password);
            }
        });
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEditText.getInputContent();
                String verifyCode = verifyEditText.getText().toString();
                String password = passwordEditText.getInputContent();
                // The register listener has the same rule: setOnRegisterClick must be called
                // before the button can be clicked.
                registerListener.onSubmit(account, verifyCode, password);
            }
        });

        accountEditText.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountInput = s.toString();
                updateRegisterButton();
            }
        });

        passwordEditText.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordInput = s.toString();
                updateRegisterButton();
            }
        });

        verifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCodeInput = s.toString();
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Enabled only when account, password and code are all non-empty, e.g. with a filled account
     * and password but no code it stays disabled.
     */
    private void updateRegisterButton() {
        if (TextUtils.isEmpty(accountInput) || TextUtils.isEmpty(passwordInput) || TextUtils.isEmpty(verifyCodeInput)) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
    }

    /**
     * 设置进度条最大值
     */
    public void setProgressMax(int max) {
        // The value is passed to the countdown view's maximum and also stored in the field.
        this.max = max;
        verifyProgress.setMax(max);
    }

    /**
     * 更新发送按钮的进度
     */
    public void updateVerifyProgress(int progress) {
        // The same number is used as the label and as the progress, e.g. 45 shows "45" with
        // progress 45 out of the max.
        String text = String.valueOf(progress);
        verifyProgress.setTextAndProgress(text, progress);
    }

    /**
     * 发送按钮点击监听器
     */
    public void setOnVerifyClick(OnSubmitListener listener) {
        this.verifyListener = listener;
    }

    /**
     * 注册按钮点击监听器
     */
    public void setOnRegisterClick(OnSubmitListener listener) {
        this.registerListener = listener;
    }


    /**
     * 表单提交监听
     */
    public interface OnSubmitListener {
        void onSubmit(String account, String verifyCode, String password);
    }

    /**
     * 设置验证码状态
     */
    public void setVerifyState(boolean ready) {
        // Exactly one of the two is visible: ready shows the clickable label, and not ready shows
        // the countdown.
        verifyText.setVisibility(ready ? VISIBLE : GONE);
        verifyProgress.setVisibility(ready ? GONE : VISIBLE);
    }
}
