/*
 * Login form built from an inflated layout with an account field, a password field, a login button
 * and a forgot-password link. Each field's text listener caches the current text and rechecks the
 * button. The button therefore starts disabled and is enabled only while both fields are
 * non-empty. A click reads both fields and passes them to the registered OnLoginClickListener.
 * Other code can also observe account edits through setInputWatcher.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;

public class LoginView extends LinearLayout {

    private AccountEditText accountInput;
    private AccountEditText passwordInput;
    private TextView forgetPwdView;
    private Button loginButton;

    private String accountText;
    private String passwordText;

    private AccountEditText.TextChangeListener inputWatcher;
    private OnLoginClickListener loginListener;
    private OnClickListener forgetPwdClickListener;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can locate them.
        LayoutInflater.from(context).inflate(R.layout.common_login, this, true);

        accountInput = findViewById(R.id.input_account);
        passwordInput = findViewById(R.id.input_password);
        // The numeric arguments go straight to AccountEditText.setInputConfig. The account field
        // uses phone input and the password field uses masked text.
        accountInput.setInputConfig(20, EditorInfo.TYPE_CLASS_PHONE, 5);
        passwordInput.setInputConfig(20, EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD, 6);

        forgetPwdView = findViewById(R.id.tv_forget_pwd);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setEnabled(false);

        init();
    }

    private void init() {
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read from the fields at click time, not from the cached accountText
                // and passwordText.
                String account = accountInput.getInputContent();
                String password = passwordInput.getInputContent();

                if (loginListener != null) {
                    loginListener.onLogin(account, password);
                }
            }
        });

        accountInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountText = s.toString();
                updateLoginButton();

                // Only account edits reach inputWatcher; password edits just update the button.
                if (inputWatcher != null) {
                    inputWatcher.onTextChanged(s, start, before, count);
                }
            }
        });

        passwordInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordText = s.toString();
                updateLoginButton();
            }
        });
    }

    private void updateLoginButton() {
        // TextUtils.isEmpty treats null as empty, so a field's cached text counts as empty until
        // that field's first change.
        if (!TextUtils.isEmpty(accountText) && !TextUtils.isEmpty(passwordText)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    public interface OnLoginClickListener {
        void onLogin(String account, String password);
    }

    public void setInputWatcher(AccountEditText.TextChangeListener textChangeListener){
        inputWatcher = textChangeListener;
    }
    public void setLoginClick(OnLoginClickListener clickListener) {
        loginListener = clickListener;
    }

    /**
     * The listener is attached to the link right away and replaces any earlier one. Until this is
     * called, the link has no click handler from this class.
     */
    public void setForgetPwdClick(OnClickListener clickListener){
        forgetPwdClickListener = clickListener;
        forgetPwdView.setOnClickListener(forgetPwdClickListener);
    }
}
