/*
 * Runs a two-step password-reset flow in one container. ForgetPwdFragment (type 2) comes first,
 * then SetPasswordFragment once that fragment calls onNextStep. Only the second step goes on the
 * back stack, so the back key or the on-screen back view returns to step one. Whether the back
 * stack is empty decides which title is shown.
 */
package com.soldetra.soldetra.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;

/**
 * 忘记密码Activity.
 */
public class ActivityForgetPwd extends MyBaseFragmentActivity implements   ForgetPwdFragment.ForgetPwdCallback {

    private TextView titleView;
    private FrameLayout fragmentContainer;

    /**
     * Created lazily and then reused, so a later transition shows the same instance with its type
     * already set.
     */
    private ForgetPwdFragment forgetPwdFragment;
    private SetPasswordFragment setPasswordFragment;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.btn_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // After recreation the container already holds the restored fragments. Adding another
        // would stack a duplicate, so only the title is matched to the back stack.
        if (getSupportFragmentManager().findFragmentById(fragmentContainer.getId()) == null) {
            showForgetPwdStep();
        } else {
            updateTitle(hasBackStack() ? SET_PASSWORD : FORGET_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The title is reset before the pop, because afterwards the count would be 0. With
                // an empty stack, super.onBackPressed closes the activity instead.
                if(hasBackStack()){
                    updateTitle(FORGET_PASSWORD);
                }
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onNextStep() {
        showSetPasswordStep();
    }

    private void showForgetPwdStep(){
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (forgetPwdFragment == null) {
            forgetPwdFragment = new ForgetPwdFragment();
            forgetPwdFragment.setType(2);
        }
        fragmentTransaction.add(fragmentContainer.getId(), forgetPwdFragment);
        fragmentTransaction.commit();
        updateTitle(FORGET_PASSWORD);
    }

    private void showSetPasswordStep(){
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        if (setPasswordFragment == null) {
            setPasswordFragment = new SetPasswordFragment();
            setPasswordFragment.setType(2);
        }
        // replace takes step one out of the container; the back stack entry brings it back on
        // back, using the reverse slide animations.
        fragmentTransaction.replace(fragmentContainer.getId(), setPasswordFragment);
        fragmentTransaction.addToBackStack("SetPasswordFragment");
        fragmentTransaction.commit();
        updateTitle(SET_PASSWORD);
    }

    private static final int FORGET_PASSWORD = 0;
    private static final int SET_PASSWORD = 1;

    /**
     * Any value other than the two step constants leaves the title unchanged.
     */
    private void updateTitle(int step){
        switch (step){
            case FORGET_PASSWORD:
                titleView.setText(R.string.forget_pwd_title);
                break;
            case SET_PASSWORD:
                titleView.setText(R.string.set_password_title);
                break;
        }
    }

    private boolean hasBackStack(){
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return  (fragmentManager.getBackStackEntryCount() > 0);
    }

    @Override
    public void onBackPressed() {
        if(hasBackStack()){
            updateTitle(FORGET_PASSWORD);
        }
        super.onBackPressed();
    }

}
