/*
 * Backs the More page. Click handlers start other screens through the held MainActivity, show
 * fragments through ChooserSingleton, or act on the account through UserManager. The activity
 * reference comes from setActivity and is cleared in onDetach, so the handlers work only between
 * those two calls. onLogout is the one method here that writes an observable field.
 */
package com.soldetra.soldetra.ui.more.settings;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ObservableField;

import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.more.AboutActivity;
import com.soldetra.soldetra.ui.more.ChooseShareTypeActivity;
import com.soldetra.soldetra.ui.more.FAQActivity;
import com.soldetra.soldetra.ui.more.MyInfoActivity;
import com.soldetra.soldetra.ui.more.NewUserGuideActivity;
import com.soldetra.soldetra.ui.wirelessdisk.filelist3.WirelessDiskFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.more.SettingsFragment;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileFragmentBase;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.UarLogger;

public class MorePageViewModel extends FileFragmentBase {

    /**
     * Updated by onLogout from UserManager.isOnline, after the switch to guest mode.
     */
    public final ObservableBoolean loginStatus = new ObservableBoolean(false);
    public final ObservableInt unreadCount = new ObservableInt(0);
    public final ObservableInt versionCode = new ObservableInt(0);
    public final ObservableField<String> titleText = new ObservableField<>();
    public final ObservableField<String> subtitleText = new ObservableField<>();
    public final ObservableBoolean showBadge = new ObservableBoolean();
    public final ObservableBoolean showArrow = new ObservableBoolean();


    /**
     * Used as the context for UserManager, logging and intents; null before setActivity and after
     * onDetach.
     */
    private MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity so this object does not keep a detached activity alive.
        this.activity = null;
    }

    public void onProfileRequested() {
        onProfileClick();
    }

    /**
     * Local users and logged-out users both go to the account screen; only a signed-in user who is
     * not local opens MyInfoActivity.
     */
    public void onProfileClick() {
        if(UserManager.getInstanceWithContext(activity).isLocalUser()){
            activity.openAccount();
        }else {
            if (UserManager.getInstanceWithContext(activity).isLoggedOut()) {
                activity.openAccount();
            } else {
                Intent it = new Intent();

                it.setClass(activity,MyInfoActivity.class);

               // Started for result with request code 105, so the outcome comes back to the
               // activity's onActivityResult.
               activity.startActivityForResult(it,105);

            }
        }
    }

    public void onAccountClick() {
        activity.getController().showHelp();
    }

    public void onAboutClick() {
        UarLogger.logEvent(activity,"About");


        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    public void onNewUserGuideClick() {
        NewUserGuideActivity.launch(activity);
    }

    public void onFaqClick() {
        Intent intent = new Intent(activity, FAQActivity.class);
        activity.startActivity(intent);
    }

    public void onInviteFriendsClick() {
        UarLogger.logEvent(activity,"InviteFriends");


        ChooseShareTypeActivity.start(activity);
    }
    
    public void onWirelessDiskClick() {
        // A new fragment is created on each click.
        ChooserSingleton.getInstance().showFragment(WirelessDiskFragment.create());
    }

    public void onWirelessDiskSettingClick() {
        ChooserSingleton.getInstance().showFragment(SettingsFragment.newInstance());
    }

    /**
     * Checks for a newer version; MainActivity shows the badge when one is found.
     */
    public void onCheckCheck() {
        com.soldetra.soldetra.utils.AppConfig.getInstance().checkUpdate(activity);
    }

    /**
     * Signs the user out and goes on as a guest.
     */
    public void onLogout() {
        UserManager userManager = UserManager.getInstanceWithContext(activity);
        // Guest mode is entered only after logout, and loginStatus is read last so it reflects the
        // guest state.
        userManager.logout();
        userManager.enterGuestMode();
        loginStatus.set(userManager.isOnline());
    }
}
