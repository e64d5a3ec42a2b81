/*
 * A FAQ screen with collapsible answers. It logs "EnterFAQ" on creation and "ExitFAQ" on back
 * navigation. Clicking the row for question 7 flips its answer and arrow icon and also flips the
 * hotspot guide link, which opens a web guide page. Part of the answer text is a clickable span
 * that opens the system settings screen, and the settings text inside the expanding view opens the
 * permission settings. The back and bug-report buttons are registered in initViews.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.webpage.WebpageActivity;
import com.soldetra.soldetra.ui.widget.FAQExpandingView;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.StatusBarUtils;
import com.soldetra.soldetra.utils.UarLogger;

public class FAQActivity extends MyBaseFragmentActivity implements View.OnClickListener {

    /**
     * Arrow icon for question 7; it is stored as a View but cast to ImageView in toggleAnswer.
     */
    private View arrowView;
    private View hotspotView;
    private TextView answerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UarLogger.logEvent(this, "EnterFAQ");
        setContentView(R.layout.main_page_faq);
        StatusBarUtils.setStatusBarColor(this,true,R.color.color_white);
        initViews();
        arrowView=findView(R.id.id_action_fq_tv_7);
        // The settings text inside this expanding view gets its own listener and opens the
        // permission settings directly.
        FAQExpandingView exView = (FAQExpandingView) findView(R.id.id_action_fq_view_5);
        exView.getSettingTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openPermissionSettings(FAQActivity.this);
            }
        });
        findView(R.id.id_action_fq_lina_7).setOnClickListener(this);

        // The hotspot guide link; its visibility is flipped each time answer 7 is toggled.
        hotspotView = findView(R.id.id_fq_tv_wifi_hotspot);
        hotspotView.setOnClickListener(this);

        answerView = (TextView) findView(R.id.id_fq_tv_7);
        // Must follow the lookup of answerView above, because setupLinkedAnswer writes into it.
        setupLinkedAnswer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_bug_report:
                openBugReport();
                break;
            case R.id.id_fq_tv_wifi_hotspot:
                openSelfApGuide(this);
                break;
            case R.id.id_action_fq_lina_7:
            case R.id.id_action_fq_view_5:
                toggleAnswer(arrowView, answerView);
                // The hotspot link flips on every click, independently of the answer, so the two
                // stay in step only if they start in matching states.
                if (hotspotView.getVisibility()== View.VISIBLE) {
                    hotspotView.setVisibility(View.GONE);
                }else{
                    hotspotView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void openSelfApGuide(Context context) {
        // Opens the guide in the in-app web page with a localised title.
        WebpageActivity.start(context, context.getString(R.string.title_connect_guide_how_open_self_ap), "http://www.appvendor.example/faq/selfap/");
    }

    private void setupLinkedAnswer() {
        String str=getString(R.string.tv_faq_answer_7);
        SpannableString linkString = new SpannableString(str);
        linkString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openSettings(FAQActivity.this);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(FAQActivity.this, R.color.color_primary));
                ds.setUnderlineText(false);  //去除超链接的下划线
            }
        }, 2, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        answerView.setText(linkString);
        // Without LinkMovementMethod, the ClickableSpan would be drawn but would not respond to
        // taps.
        answerView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void openSettings(Context context) {
        // Opens the general system settings screen, not a specific settings page.
        Intent intent=new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * The arrow icon follows the answer: down when the answer is collapsed, up when it is shown.
     */
    private void toggleAnswer(View arrow, View answer) {
        if (answer.getVisibility()==View.VISIBLE) {
            ((ImageView) arrow).setImageResource(R.drawable.icon_fq_arrow_down);
            answer.setVisibility(View.GONE);
        } else {
            ((ImageView) arrow).setImageResource(R.drawable.icon_fq_arrow_up);
            answer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back button also routes here through onBackPressed, so both ways of leaving log the
        // exit event.
        UarLogger.logEvent(this, "ExitFAQ");
        super.onBackPressed();
    }

    private void openBugReport() {
        Intent intent=new Intent(this, BugReportActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        findClickableView(R.id.btn_back);
        findClickableView(R.id.btn_bug_report);
    }
}
