/*
 * Runs registration, or phone binding when started with Action 1, as a two-step flow. A
 * ForgetPwdFragment of type 1 comes first, followed by a SetPasswordFragment of type 1 once that
 * fragment calls onNextStep. Action changes only the first step's title. The second step goes on
 * the back stack; both back paths pop it, and it decides the title after state restoration.
 */
package com.soldetra.soldetra.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;

/**
 * 注册Activity
 */
public class ActivityRegister extends MyBaseFragmentActivity implements   ForgetPwdFragment.ForgetPwdCallback {

    /**
     * Opens the screen in binding mode with the result delivered to the fragment; if the fragment
     * has no context, nothing happens.
     */
    public static void startFromFragment(Fragment fragment, int requestCode){
        if(fragment.getContext() != null) {
            Intent intent = new Intent(fragment.getContext(), ActivityRegister.class);
            intent.putExtra("Action", 1);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as startFromFragment, but the result goes to the activity, which is itself the context.
     */
    public static void startFromActivity(Activity activity, int requestCode){
        Intent intent = new Intent(activity, ActivityRegister.class);
        intent.putExtra("Action", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    private TextView titleView;
    private FrameLayout fragmentContainer;

    private ForgetPwdFragment registerFragment;
    private SetPasswordFragment setPasswordFragment;

    private FragmentManager fragmentManager;
    /**
     * Stays 0 for a plain launch (register title); the static starters set it to 1 (bind-phone
     * title).
     */
    private int action = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if(getIntent() != null){
            // getIntExtra falls back to 0 when the extra is absent.
            action = getIntent().getIntExtra("Action", 0);
        }
        initViews();
    }

    private void initViews(){
        findViewById(R.id.btn_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        showRegisterStep();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if(hasBackStack()){
                    updateTitle(REGISTER);
                }
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onNextStep() {
        showSetPasswordStep();
    }

    private void showRegisterStep(){
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // Without this check a recreated activity would add a second first-step fragment over the
        // restored one.
        if (fragmentManager.findFragmentById(fragmentContainer.getId()) != null) {
            // Fragments were restored with the activity state; keep them and match the title.
            updateTitle(hasBackStack() ? SET_PASSWORD : REGISTER);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Created lazily and reused, so its type is set only once.
        if (registerFragment == null) {
            registerFragment = new ForgetPwdFragment();
            registerFragment.setType(1);
        }
        fragmentTransaction.add(fragmentContainer.getId(), registerFragment);
        fragmentTransaction.commit();
        updateTitle(REGISTER);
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
            setPasswordFragment.setType(1);
        }
        // replace removes the first-step fragment from the container. The back stack entry
        // restores it on back, with the reverse slide animations.
        fragmentTransaction.replace(fragmentContainer.getId(), setPasswordFragment);
        fragmentTransaction.addToBackStack("SetPasswordFragment");
        fragmentTransaction.commit();
        updateTitle(SET_PASSWORD);
    }

    private static final int REGISTER = 0;
    private static final int SET_PASSWORD = 1;

    private void updateTitle(int step){
        switch (step){
            case REGISTER:
                // Action 0 gives the register title; any other value gives the bind-phone title.
                titleView.setText(action == 0 ? R.string.register_title : R.string.bind_phone_title);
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
        // Checked before the pop: a non-empty stack means the set-password step is showing, so the
        // first step's title is set before it returns.
        if(hasBackStack()){
            updateTitle(REGISTER);
        }
        super.onBackPressed();
    }

}
