package com.soldetra.soldetra.ui.more;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user guide lists its topics under section headers; a topic opens its pictures, a header
 * opens nothing (it has no list of pictures).
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserGuideActivityTest {

    @Test
    public void topicsOpenTheirPicturesAndHeadersOpenNothing() {
        NewUserGuideActivity activity = Robolectric.buildActivity(NewUserGuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.toolbar).getParent()).getChildAt(1);
        String[] titles = activity.getResources().getStringArray(R.array.use_guide_texts);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        // The rows as the screen lays them out: the list has room under its bar and shows rows.
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 1);

        // Row 0 is a header: tapping it must not crash and opens nothing.
        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 1 is a topic: it opens the detail screen with its pictures.
        ((ViewGroup) list.getChildAt(1)).getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewUserGuideDetailedActivity.class.getName(), detail.getComponent().getClassName());
        List<Integer> pictures = detail.getIntegerArrayListExtra("children");
        assertFalse(pictures.isEmpty());

        NewUserGuideDetailedActivity shown = Robolectric.buildActivity(NewUserGuideDetailedActivity.class, detail)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView images = shown.findViewById(R.id.detailed_recycler_view);
        assertEquals(pictures.size(), images.getAdapter().getItemCount());
        assertTrue(images.getAdapter().getItemCount() > 0);
        assertTrue(images.getHeight() > 0);
        assertTrue(images.getChildCount() > 0);
    }
}
