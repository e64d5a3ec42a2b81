/*
 * Takes the old password, a new password and its confirmation, and submits the change through
 * UserManager. Each field's listener stores its latest text and re-evaluates the save button,
 * which is enabled only while all three are non-empty. On save the values are read again from the
 * inputs, not from the stored fields. They are checked for a matching confirmation and for
 * non-empty old and new values before being sent; a zero result closes the screen and other codes
 * map to toasts.
 */
package com.soldetra.soldetra.ui.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.AccountEditText;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.StatusBarUtils;

/**
 * 修改密码
 */
public class MyPasswordActivity extends MyBaseFragmentActivity  {

    private AccountEditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    /**
     * Latest text from each input's listener, used only to enable saveButton; null until that
     * field first changes.
     */
    private String oldPassword, newPassword, confirmPassword;
    private Button saveButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page_my_password_optm);
        StatusBarUtils.setStatusBarColor(this, true, R.color.color_white);
        initViews();
    }

    private void initViews() {
        findClickableView(R.id.btn_back);
        saveButton = (Button) findClickableView(R.id.saveButton);
        // Stays disabled until updateSaveButton sees text in all three fields.
        saveButton.setEnabled(false);
        oldPasswordInput = (AccountEditText) findViewById(R.id.et_old_password);
        newPasswordInput = (AccountEditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (AccountEditText) findViewById(R.id.et_comfirm_passwrod);
        // All three inputs get the same configuration values, passed to AccountEditText as they
        // are.
        oldPasswordInput.setInputConfig(20, 129, 6);
        newPasswordInput.setInputConfig(20, 129, 6);
        confirmPasswordInput.setInputConfig(20, 129, 6);

        oldPasswordInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPassword = s.toString();
                updateSaveButton();
            }
        });
        newPasswordInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
                updateSaveButton();
            }
        });

        confirmPasswordInput.setTextWatchListener(new AccountEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
                updateSaveButton();
            }
        });
    }

    private void updateSaveButton() {
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(confirmPassword)) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.saveButton:
                submitPasswordChange();
                break;
            default:
                break;
        }
    }

    private void submitPasswordChange() {
        final String oldPassword = oldPasswordInput.getInputContent();
        final String newPassword = newPasswordInput.getInputContent();

        if (validateInput(oldPassword, newPassword)) {
            changePassword(oldPassword, newPassword);
        }
    }

    private boolean validateInput(String oldPassword, String newPassword) {
        // The mismatch check runs first, so an empty new password with an empty confirmation
        // passes it and then gets the missing-password toast below.
        if (!TextUtils.equals(newPassword, confirmPasswordInput.getInputContent())) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_set_password_error_new_password_different);
            return false;
        }

        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_error_no_password);
            return false;
        }

        return true;
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        showProgressResId(R.string.msg_user_modify_modifying_password);
        UserManager.getInstance().changePassword(oldPassword, newPassword, new ResultCallback() {
            @Override
            public void callBack(int error) {
                dismissProgress();
                // Code 0 shows the success toast and closes the screen; 1021 gets its own
                // verification message, and any other code gets the generic failure toast.
                if (error == 0) {
                    ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_success);
                    finish();
                } else {
                    switch (error) {
                        case 1021:
                            ToastHelper.getInstance().showMessage(R.string.msg_user_change_password_error_verify);
                            break;
                        default:
                            ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_failure);
                            break;
                    }
                }
            }
        });
    }
}
