/*
 * Lets the user edit their nickname, starting from the value passed in the nick_tag extra, and
 * returns the saved name to the caller under the same key with RESULT_OK. A text watcher keeps the
 * save view dimmed and unclickable while the input is blank or equal to the starting value.
 * saveNickName checks the trimmed text for no change, login state, empty text, allowed characters
 * and a length limit from resources. Only then does uploadNickName send it through UserManager.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.StatusBarUtils;
import com.soldetra.soldetra.utils.StringUtils;

public class MyNickNameActivity extends MyBaseFragmentActivity{

    private EditText nickInput;
    private TextView saveNameView;
    /**
     * Starting nickname from the caller: empty when there is no intent, and null when the intent
     * lacks the extra; TextUtils treats both as empty.
     */
    private String originalNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_nick_name);
        StatusBarUtils.setStatusBarColor(MyNickNameActivity.this, true, R.color.color_white);

        nickInput = (EditText) findViewById(R.id.me_my_nick_name);
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    setViewDisabled(saveNameView);
                } else {
                    setViewEnabled(saveNameView);
                }

                // This second check decides the final state. The button ends disabled when the
                // trimmed text is blank or the untrimmed text equals originalNick; with
                // originalNick "abc", typing "abc " enables it, but saveNickName trims it and
                // reports no change.
                if (s.toString().trim().length() == 0 || TextUtils.equals(originalNick, s)) {
                    setViewDisabled(saveNameView);
                } else {
                    setViewEnabled(saveNameView);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saveNameView = (TextView) findView(R.id.my_info_tv_save_name);
        // Starts disabled; the setText below fires the watcher, which disables the button again
        // because the text equals originalNick.
        setViewDisabled(saveNameView);

        Intent intent = getIntent();
        originalNick = "";
        if(null != intent) {
            originalNick = intent.getStringExtra("nick_tag");
        }

        if (!TextUtils.isEmpty(originalNick)) {
            nickInput.setText(originalNick);
            nickInput.setSelection(originalNick.length());
        }
    }

    private void setViewDisabled(View view) {
        view.setClickable(false);
        view.setAlpha(0.4f);
    }

    private void setViewEnabled(View view) {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    /**
     * Checks run in this order: unchanged, not logged in (state 0), empty, not alphanumeric,
     * longer than max_nick_length. The first check that fails shows its toast and stops the save.
     */
    public void saveNickName(View view) {
        final String nickName = nickInput.getText().toString().trim();

        if (TextUtils.equals(originalNick, nickName)) {
            ToastHelper.getInstance().showMessage(R.string.title_user_nick_name_no_change);
            return;
        }

        //检查是否登录
        if (UserManager.getInstanceWithContext(this.getApplicationContext()).getState() == 0) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_guest_login_first);
            return;
        }

        //检查输入参数
        if (TextUtils.isEmpty(nickName)) {
            ToastHelper.getInstance().showMessage(R.string.msg_user_modify_username_need_input_name);
            return;
        } else if (!StringUtils.isAlphanumeric(nickName)) {
            ToastHelper.getInstance().showMessage(R.string.tips_nick_name_error);
            return;
        } else {
            int max_length = getResources().getInteger(R.integer.max_nick_length);
            if (nickName.length() > max_length) {
                ToastHelper.getInstance().showMessage(R.string.msg_user_modify_username_error_too_long);
                return;
            }
        }

        uploadNickName(nickName);
    }

    private void uploadNickName(final String newNick) {
        showProgressResId(R.string.msg_user_modify_modifying_username);
        UserManager.getInstanceWithContext(this.getApplicationContext()).changeNick(newNick, new ResultCallback() {
            @Override
            public void callBack(int i) {
                // The result is ignored once the activity is finishing, so no progress dismissal,
                // toast or result touches a closing screen.
                if(!isFinishing()){
                    dismissProgress();
                    if (i == 0) {
                        ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_success);
                        Intent intent = new Intent();
                        intent.putExtra("nick_tag", newNick);
                        // The new name goes back under nick_tag, which MyInfoActivity reads in
                        // onActivityResult.
                        setResult(RESULT_OK, intent);
                        MyNickNameActivity.this.finish();
                    } else {
                        ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_failure);
                    }
                }
            }
        });
    }

    public void onClickBack(View v) {
        MyNickNameActivity.this.onBackPressed();
    }

    public void onClickClearEt(View v) {
        nickInput.setText("");
    }
}
