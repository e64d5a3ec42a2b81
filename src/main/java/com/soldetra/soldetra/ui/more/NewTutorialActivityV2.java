/*
 * Shows a four-image tutorial in one of two modes, chosen by the "FirstShow" intent extra that
 * launch sets. In first-show mode it runs full screen with swiping disabled. A next button walks
 * the pages one at a time and moves itself at each step, and both that button on the last page and
 * the skip button record the coach-mark version and finish. Otherwise the window draws under the
 * status bar and shows a swipeable fragment pager with an indicator. There, tapping the pager
 * hides or shows the indicator, and back steps to the previous page before leaving.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.preview.adapter.BasePagerAdapter;
import com.soldetra.soldetra.ui.widget.FixedViewPager;
import com.soldetra.soldetra.ui.widget.IndicatorView;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.StatusBarUtils;

import java.util.Arrays;

public class NewTutorialActivityV2 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Asset images shown in order; their count sets the page count of both pagers and the step at
     * which the first-show flow ends.
     */
    private static final String[] imageUrls = {
            "file:///android_asset/tutorial/使用说明1-v3.1.png",
            "file:///android_asset/tutorial/使用说明2-v3.1.png",
            "file:///android_asset/tutorial/使用说明3-v3.1.png",
            "file:///android_asset/tutorial/使用说明4-v3.1.png",
    };

    /**
     * Set from the intent in onCreate and read again in onBackPressed to pick the navigation rule.
     */
    private boolean firstShow;

    /**
     * Tracks whether the indicator group is visible; it is flipped on every tap on the pager.
     */
    private boolean controlsVisible = true;

    /**
     * Only assigned in the non-first-show branch, so it stays null when firstShow is true.
     */
    private ViewPager mViewPager;
    private View indicatorGroup;
    private ImageButton backButton;

    /**
     * Callers pass true for the guided first-run flow and false for the swipeable viewer.
     */
    public static void launch(Context context, boolean firstShow) {
        Intent intent = new Intent(context, NewTutorialActivityV2.class);
        intent.putExtra("FirstShow", firstShow);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstShow = getIntent() != null && getIntent().getBooleanExtra("FirstShow", false);
        // Window layout flags are added before setContentView so the content lays out under the
        // status bar from the first pass.
        if (!firstShow) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_new_tutorial_v2);

        firstShow = getIntent() != null && getIntent().getBooleanExtra("FirstShow", false);
        if (firstShow) {
            // Clearing the force-not-fullscreen flag lets the fullscreen flag hide the status bar
            // for the guided flow.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            findViewById(R.id.tutorial_content_first).setVisibility(View.VISIBLE);
            FixedViewPager tutorialPager = findViewById(R.id.tutorial_view_pager_new);
            // Swiping is turned off so pages change only through the next button, which keeps the
            // shown page and stepIndex in step.
            tutorialPager.setSwipeEnable(false);
            tutorialPager.setAdapter(new BasePagerAdapter<String>(Arrays.asList(imageUrls)) {
                @Override
                protected View createPageView(LayoutInflater inflater, ViewGroup container, int position) {
                    return inflater.inflate(R.layout.fragment_tutorial, container, false);
                }

                @Override
                protected void bindPage(int position, View view) {
                    String url = mList.get(position);

                    Glide.with(NewTutorialActivityV2.this).load(url)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                            .into((ImageView) view);
                }
            });
            ImageView nextButton = findViewById(R.id.iv_next);
            ImageView skipAllButton = findViewById(R.id.iv_skip_all);

            // A one-element array lets the anonymous listener change the counter; it starts at 1
            // because page 0 is already showing.
            final int[] stepIndex = {1};
            skipAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the same version suffix the asset names carry, so skipping counts as
                    // having seen this tutorial.
                    PreferenceStore.getInstance().setCoachMarkLast(NewTutorialActivityV2.this, "-v3.1");
                    finish();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With four images, clicks 1 to 3 see stepIndex 1, 2 and 3 and move to pages
                    // 1, 2 and 3; the fourth click sees 4 >= 4, saves and finishes.
                    if (stepIndex[0] >= imageUrls.length) {
                        PreferenceStore.getInstance().setCoachMarkLast(NewTutorialActivityV2.this, "-v3.1");
                        finish();
                    } else {
                        // Jumps without animation so the button's new offset matches the page at
                        // once.
                        tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1, false);

                        // Moves the next button to a vertical offset in dp keyed by the step just
                        // taken: 70dp on reaching page 1, 5dp on page 2 and -17dp on page 3.
                        switch (stepIndex[0]) {
                            case 1:
                                ViewCompat.setTranslationY(nextButton, DisplayUtils.dpToPx(70));
                                break;
                            case 2:
                                ViewCompat.setTranslationY(nextButton, DisplayUtils.dpToPx(5));
                                break;
                            case 3:
                                ViewCompat.setTranslationY(nextButton, DisplayUtils.dpToPx(-17));
                                break;
                            default:
                                break;
                        }
                    }
                    stepIndex[0]++;
                }
            });
        } else {
            findViewById(R.id.tutorial_content).setVisibility(View.VISIBLE);

            // The placeholder grows by the status bar height so the content below it clears the
            // status bar the window now draws under.
            View viewPlace = findViewById(R.id.view_place);
            ViewGroup.LayoutParams layoutParams = viewPlace.getLayoutParams();
            layoutParams.height += StatusBarUtils.getStatusBarHeight(this);
            viewPlace.setLayoutParams(layoutParams);

            backButton = findViewById(R.id.ib_back);
            backButton.setOnClickListener(this);
            backButton.setImageResource(R.drawable.icon_action_back_white);
            mViewPager = findViewById(R.id.vp_tutorial);
            mViewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));

            // indicatorGroup is assigned a few lines below; the listener reads it only on a tap,
            // after onCreate has set it.
            mViewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (controlsVisible) {
                        indicatorGroup.setVisibility(View.GONE);
                    } else {
                        indicatorGroup.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = !controlsVisible;
                }
            });

            indicatorGroup = findViewById(R.id.group_indicator);
            IndicatorView indicatorView = findViewById(R.id.indicator);
            indicatorView.setViewPager(mViewPager);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In first-show mode mViewPager is null, so back goes straight to the default behaviour;
        // otherwise back moves one page left until page 0, then leaves.
        if (!firstShow) {
            int index = mViewPager.getCurrentItem();
            if (index > 0) {
                mViewPager.setCurrentItem(index - 1);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Static so it holds no reference to the activity; it reads only the static imageUrls and
     * creates one TutorialFragment per asset.
     */
    private static class TutorialPagerAdapter extends FragmentPagerAdapter {

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(imageUrls[position]);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }
    }
}
