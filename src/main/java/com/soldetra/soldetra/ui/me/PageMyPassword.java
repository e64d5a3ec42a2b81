/*
 * Lets the user enter the old password and the new one twice. One PasswordWatcher on all three
 * fields keeps the save button disabled until none of them is empty. Saving and going back are
 * handled by PasswordSaveListener and PasswordReturnListener, each given this activity.
 */
package com.soldetra.soldetra.ui.me;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;

public class PageMyPassword extends MyBaseFragmentActivity {

    LinearLayout backButton;
    Button saveButton;

    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText confirmPwdEdit;

    PasswordWatcher watcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page_my_password_optm);
        app = (MyApplication) getApplication();

        initViews();

        backButton = (LinearLayout) findViewById(R.id.returnButton);
        backButton.setOnClickListener(new PasswordReturnListener(this));
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new PasswordSaveListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void initViews() {
        // The ids TextView1 to TextView3 map in order to the old, new and confirm password fields.
        oldPwdEdit = (EditText) findViewById(R.id.TextView1);
        newPwdEdit = (EditText) findViewById(R.id.TextView2);
        confirmPwdEdit = (EditText) findViewById(R.id.TextView3);

        // One watcher instance serves all three fields, because its check reads every field
        // whichever one changed.
        watcher = new PasswordWatcher();
        oldPwdEdit.addTextChangedListener(watcher);
        newPwdEdit.addTextChangedListener(watcher);
        confirmPwdEdit.addTextChangedListener(watcher);

        oldPwdEdit.setTypeface(Typeface.DEFAULT);
        newPwdEdit.setTypeface(Typeface.DEFAULT);
        confirmPwdEdit.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only empty text counts as missing, so a field holding just spaces still enables
            // saving. An empty old password with the other two filled keeps the button disabled;
            // with all three non-empty the text turns white and the button is enabled.
            if (oldPwdEdit.getText().toString().equals("")
                    || newPwdEdit.getText().toString().equals("")
                    || confirmPwdEdit.getText().toString().equals("")) {
                // The disabled state also greys the text with text_disable, so the colour and the
                // enabled flag always change together.
                saveButton.setTextColor(getResources().getColor(R.color.text_disable));
                saveButton.setEnabled(false);
            } else {
                saveButton.setTextColor(Color.WHITE);
                saveButton.setEnabled(true);
            }
        }
    }
}
