/*
 * Taps the invite link and reads the intent Robolectric records as started. It must be a system
 * chooser wrapping a VIEW intent for the invite URL from resources. No server is involved.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Intent;
import android.net.Uri;

import com.soldetra.soldetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Invite: the link is offered through the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class ChooseShareTypeActivityTest {

    @Test
    public void inviteLinkGoesThroughTheSystemChooser() {
        ChooseShareTypeActivity activity = Robolectric.buildActivity(ChooseShareTypeActivity.class).setup().get();
        activity.findViewById(R.id.tv_url).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real VIEW intent travels inside the chooser as EXTRA_INTENT, and its data must equal
        // the parsed label_me_invite_url string.
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, invite.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.label_me_invite_url)), invite.getData());
    }
}
