/*
 * Collapsible question-and-answer row. The constructor inflates the layout, fills the question,
 * answer and optional setting text from styled attributes, and calls setupClick. setupClick
 * toggles once, then makes the header row toggle the answer and setting visibility and flip the
 * arrow on each tap.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * 一般问题界面的折叠页面
 */

public class FAQExpandingView extends LinearLayout {
    private View expandLayout;
    private TextView questionTv;
    private TextView answerTv;
    private ImageView arrowIcon;
    private TextView settingTv;

    public FAQExpandingView(Context context) {
        this(context, null);
    }

    public FAQExpandingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FAQExpandingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.item_faq_layout_expanding_view, this);
        expandLayout = view.findViewById(R.id.id_action_fq_lina);
        questionTv = (TextView) view.findViewById(R.id.question_text);
        answerTv = (TextView) view.findViewById(R.id.answer_text);
        settingTv = (TextView) view.findViewById(R.id.setting_text);
        arrowIcon = (ImageView) view.findViewById(R.id.id_action_fq_iv);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FAQExpandingView);
        // Raw styleable indices: 2 is the question, 1 the answer and 0 the setting text.
        String question = a.getString(2);
        String answer = a.getString(1);
        String setting = a.getString(0);
        a.recycle();
        bindContent(question, answer, setting);
        setupClick();
    }

    private void setupClick() {
        // This first toggle sets the starting state from whatever the layout declares: a visible
        // answer is collapsed and a hidden one is expanded.
        toggle();
        expandLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void bindContent(String question, String answer, String setting) {
        questionTv.setText(question);
        answerTv.setText(answer);
        // An empty setting is hidden, and toggle leaves it hidden afterwards because it only flips
        // the setting view when that view has text.
        if (!TextUtils.isEmpty(setting)) {
            settingTv.setText(setting);
        } else {
            settingTv.setVisibility(GONE);
        }
    }

    public void toggle() {
        updateExpandState();
    }

    private void updateExpandState() {
        // The answer's visibility acts as the expanded flag; the arrow points down when collapsed
        // and up when expanded.
        if (answerTv.getVisibility() == VISIBLE) {
            arrowIcon.setImageResource(R.drawable.icon_fq_arrow_down);
            answerTv.setVisibility(GONE);
        } else {
            arrowIcon.setImageResource(R.drawable.icon_fq_arrow_up);
            answerTv.setVisibility(VISIBLE);
        }

        // The setting view flips independently instead of copying the answer's state, so the two
        // stay in step only if they started in step.
        if (!TextUtils.isEmpty(settingTv.getText())) {
            if (settingTv.getVisibility() == VISIBLE) {
                settingTv.setVisibility(GONE);
            } else {
                settingTv.setVisibility(VISIBLE);
            }
        }
    }

    public View getFaqLina() {
        return expandLayout;
    }

    public TextView getAnswerTv() {
        return answerTv;
    }

    public TextView getQuestTv() {
        return questionTv;
    }

    public TextView getSettingTv() {
        return settingTv;
    }

}
