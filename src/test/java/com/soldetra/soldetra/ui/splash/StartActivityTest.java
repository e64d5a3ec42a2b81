/*
 * Tests StartActivity's first-run guide. @Before builds the activity with no stored last version
 * and advances the main looper past the guide's delay. It then turns the splash pager to its third
 * page and keeps the child view whose layout_splash_3 is visible. Each test works on that page's
 * agree checkbox and start button. They check that start stays disabled until agreement, that a
 * click requests storage and phone-state permissions with code 100, and that a denied result
 * closes the activity without opening the main screen, while the location dialog's OK asks again.
 */
package com.soldetra.soldetra.ui.splash;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity activity;
    /**
     * The pager's children are searched because a child's index need not equal its page position.
     * The child with layout_splash_3 visible is the last guide page.
     */
    private View lastPage;

    @Before
    public void openOnFirstRun() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        // A stored version of 0 means none was stored yet, which is what makes this start the
        // first run.
        assertEquals(0, PreferenceStore.getInstance().getLastVersion(activity));
        // The guide comes 800 ms after the first run is detected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        ViewPager pager = activity.findViewById(R.id.splashPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // There are three guide pages, so position 2 is the last.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling lets the page change settle before the children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.layout_splash_3).getVisibility() == View.VISIBLE) {
                lastPage = page;
            }
        }
        // Setup fails here if no child shows the third page's layout.
        assertNotNull(lastPage);
    }

    @Test
    public void guideLeadsToThePermissionRequest() {
        ((CheckBox) lastPage.findViewById(R.id.cb_agree)).setChecked(true);
        // checkedPerformClick throws when the view is disabled or not shown, so this click also
        // proves that agreeing enabled the button.
        shadowOf((Button) lastPage.findViewById(R.id.group_start)).checkedPerformClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Code 100 is the same code the denial test later passes back to
        // onRequestPermissionsResult.
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void startWaitsForTheAgreement() {
        Button start = lastPage.findViewById(R.id.group_start);
        CheckBox agree = lastPage.findViewById(R.id.cb_agree);
        assertFalse(start.isEnabled());
        agree.setChecked(true);
        assertTrue(start.isEnabled());
        agree.setChecked(false);
        assertFalse(start.isEnabled());
        // Toggling the agreement alone never requests permissions.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionStopsAtTheSignatureCheckAndTheRationaleAsksAgain() {
        ((CheckBox) lastPage.findViewById(R.id.cb_agree)).setChecked(true);
        shadowOf((Button) lastPage.findViewById(R.id.group_start)).checkedPerformClick();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The system's permission screen.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        String[] asked = first.requestedPermissions;
        // Every permission asked for is reported denied, and a rationale is set for both, so the
        // rationale path is open.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

        // An unsigned build fails the legitimacy check, which comes first: the launcher closes
        // without opening the main screen.
        activity.onRequestPermissionsResult(100, asked, denied);
        // The activity is finishing, and no further activity has been started.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Behind the check, a denied permission with a rationale shows this dialog; Allow asks again.
        activity.showLocationPermissionDialog();
        // The dialog is read back as the latest one shown, and its message must be the
        // location-permission text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_permission_location_need_location),
                ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // After idling, OK closes the dialog and a new permission request replaces the first one.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }
}
