/*
 * Hosts the sign-in screens: a login/register fragment placed once in the container, and a
 * password-reset fragment that can be stacked over it. The reset fragment is tracked in
 * currentFragment and the back and close icons swap with it, so a back press first asks that
 * fragment whether it may leave.
 */
package com.soldetra.soldetra.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.utils.StatusBarUtils;

public class AccountActivity extends MyBaseFragmentActivity {

    private ResetPwdFragment currentFragment;

    private ImageView backButton;
    private ImageView closeButton;

    /**
     * The int is used as the request code; the fragment later sets RESULT_OK on a successful login
     * or registration.
     */
    public static void start(Activity activity, int resultCode) {
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivityForResult(intent, resultCode);
        activity.overridePendingTransition(R.anim.page_up_in, R.anim.page_no_change);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        StatusBarUtils.setStatusBarColor(this, true,R.color.color_transparent_50);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findClickableView(R.id.img_back_btn);
        closeButton = (ImageView) findClickableView(R.id.img_close_btn);
        backButton.setVisibility(View.GONE);


        // After recreation the fragment manager restores the existing fragment, so adding only
        // when the container is empty avoids a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            LoginRegisterFragment loginFragment = new LoginRegisterFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, loginFragment);
            transaction.commit();
        }

    }

    public void showForgetPwd(String phone) {
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        currentFragment = ResetPwdFragment.newInstance(phone);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added over the login fragment and put on the back stack, so super.onBackPressed pops it
        // and the login page reappears as it was.
        transaction.add(R.id.fragment_container, currentFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_btn:
                onBackClick();
                break;
            case R.id.img_close_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // True from the fragment restores the icons, clears the reference and lets the pop happen;
        // false consumes the press.
        if (currentFragment != null) {
            if (currentFragment.handleBackPressed()) {
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                currentFragment = null;
            } else {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.page_no_change, R.anim.page_down_out);
    }

    /**
     * The back icon shows only while the reset fragment is open; the press reaches onBackPressed
     * only when that fragment accepts it.
     */
    private void onBackClick() {
        if (currentFragment != null) {
            if (currentFragment.handleBackPressed()) {
                onBackPressed();
            }
        }
    }


}
