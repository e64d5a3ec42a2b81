package com.soldetra.soldetra.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.account.AccountManager;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.account.ActivityForgetPwd;
import com.soldetra.soldetra.ui.account.ActivityRegister;

public class PageLogin extends MyBaseFragmentActivity {
    private final String TAG = getClass().getName();
    LinearLayout returnButton;
    EditText loginIdEdit = null;
    EditText passwordEdit = null;
    Button loginButton = null;
    TextView registerButton;
    TextView forgetPwdText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_welcome_optm);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the id field from the stored phone on every resume. This replaces whatever was
        // typed before.
        loginIdEdit.setText(AccountManager.getInstance(getApplicationContext()).getPhone());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        returnButton = (LinearLayout) findViewById(R.id.returnButton);
        loginIdEdit = (EditText) findViewById(R.id.loginEditWhat);
        passwordEdit = (EditText) findViewById(R.id.userPassword);
        loginButton = (Button) findViewById(R.id.loginButton);
        registerButton = (TextView) findViewById(R.id.registerButton);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);

        returnButton.setOnClickListener(new LoginReturnListener(this));
        loginButton.setOnClickListener(new LoginButtonListener(this));
        registerButton.setOnClickListener(new LoginRegisterListener(this));

        forgetPwdText.setOnClickListener(new LoginForgetPwdListener(this));
    }

    final void doLogin() {
        String loginId = loginIdEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The id is checked before the password, so an empty id is reported even when both fields
        // are empty.
        if ("".equals(loginId)) {
            ToastHelper.getInstance().showMessage(R.string.toast_login_error_no_login_id);
        } else if ("".equals(password)) {
            ToastHelper.getInstance().showMessage(R.string.toast_login_error_no_password);
        } else {
            // An 11-character id that passes the phone check is stored as a phone. Any other id
            // must pass the login-name check, or login stops here with a format toast.
            if (loginId.length() == 11 && DeviceUtils.isPhoneNumber(loginId)) {
                AccountManager.getInstance(getApplicationContext()).setPhone(loginId);
            } else if (DeviceUtils.isLoginName(loginId)) {
                AccountManager.getInstance(getApplicationContext()).setLoginName(loginId);
            } else {
                ToastHelper.getInstance().showMessage(R.string.toast_login_error_login_id_format_error);
                return;
            }
            // The id and password are both stored before login() is called, which starts the task.
            AccountManager.getInstance(getApplicationContext()).setPassword(password);
            long taskId = AccountManager.getInstance(getApplicationContext()).login(new LoginResultCallback(this));
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            // Cancelling the dialog hands taskId to the listener so it can refer to this login
            // task.
            progressDialog.setOnCancelListener(new LoginCancelListener(this, taskId));
            progressDialog.setMessage(getString(R.string.label_login_doing_login));
            progressDialog.show();
        }
    }

    public void openRegister() {
        // Request code 10 is matched in onActivityResult. A RESULT_OK from registration also
        // closes this screen with RESULT_OK.
        startActivityForResult(new Intent(this, ActivityRegister.class), 10);
    }

    final void openForgetPassword() {
        startActivity(new Intent(this, ActivityForgetPwd.class));
    }

    /**
     * 0 means success and closes the screen with RESULT_OK. 1020 and 1021 get their own toasts.
     * Every other code shows the generic error.
     */
    final void handleLoginResult(int statusCode) {
        switch (statusCode) {
            case 0:
                setResult(RESULT_OK);
                finish();
                break;
            case 1020:
                ToastHelper.getInstance().showMessage(R.string.toast_login_error_user_not_exist);
                break;
            case 1021:
                ToastHelper.getInstance().showMessage(R.string.toast_login_error_password_wrong);
                break;
            default:
                ToastHelper.getInstance().showMessage(R.string.toast_login_error_unknown_exception);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Saves the account data before the activity is torn down.
        AccountManager.getInstance(getApplicationContext()).save();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only a granted first result continues to registration. An empty result array, as
                // when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openRegister();
                } else {
                    ToastHelper.getInstance().showMessage(getString(R.string.request_read_phone_state_failed));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
