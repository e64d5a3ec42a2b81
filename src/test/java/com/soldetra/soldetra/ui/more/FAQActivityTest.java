/*
 * Opens the FAQ and toggles answers with clicks, each click switching an answer between GONE and
 * VISIBLE. Question 5 is a FAQExpandingView reached through its getters. Question 7 is built from
 * separate views found by id.
 */
package com.soldetra.soldetra.ui.more;

import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.FAQExpandingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The FAQ opens with its answers folded; a tap on a question unfolds its answer, a second folds it. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Test
    public void questionsExpandAndFold() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();

        FAQExpandingView question = activity.findViewById(R.id.id_action_fq_view_5);
        // The answer starts GONE; one click shows a non-empty answer, and a second click hides it
        // again.
        assertEquals(View.GONE, question.getAnswerTv().getVisibility());
        question.getFaqLina().performClick();
        assertEquals(View.VISIBLE, question.getAnswerTv().getVisibility());
        assertFalse(question.getAnswerTv().getText().toString().isEmpty());
        question.getFaqLina().performClick();
        assertEquals(View.GONE, question.getAnswerTv().getVisibility());

        // The hand-built question 7 and its hotspot link unfold together.
        View answer = activity.findViewById(R.id.id_fq_tv_7);
        assertEquals(View.GONE, answer.getVisibility());
        // Question 7's row and answer have separate ids, and a click on the row must also reveal
        // the Wi-Fi hotspot text.
        activity.findViewById(R.id.id_action_fq_lina_7).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_fq_tv_wifi_hotspot).getVisibility());
    }
}
