/*
 * Input row with an optional leading icon, an EditText and a clear button, inflated from
 * view_input_text. The constructor reads the styled attributes and hides the clear button. init
 * then ties the button's visibility to the text and focus, and forwards each text change to an
 * optional TextChangeListener. setInputConfig, setInputContent and getInputContent let callers
 * configure and read the inner EditText without reaching into it.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;

/**
 * 账号相关的输入框
 */
public class AccountEditText extends RelativeLayout {

    private ImageView typeIcon;
    private EditText mEditText;
    private ImageView deleteButton;
    /**
     * Last non-empty text seen by the watcher; the focus listener checks it to decide whether to
     * show the clear button.
     */
    private String inputText;

    public AccountEditText(Context context) {
        this(context, null);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by raw index: 2 gives the type icon, 0 the clear-button icon, 1 the
        // hint and 3 whether to show the divider, which defaults to true.
        TypedArray step = context.obtainStyledAttributes(attrs, R.styleable.AccountEditText);
        Drawable icon = step.getDrawable(2);
        Drawable deleteIcon = step.getDrawable(0);
        String hint = step.getString(1);
        boolean needDivide = step.getBoolean(3, true);
        step.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.view_input_text, this, true);
        mEditText = (EditText) view.findViewById(R.id.et_input);
        typeIcon = (ImageView) view.findViewById(R.id.icon_type);
        deleteButton = (ImageView) view.findViewById(R.id.ib_delete);
        View divide = view.findViewById(R.id.divide_view);
        if (!needDivide) {
            divide.setVisibility(GONE);
        }
        mEditText.setHint(hint);
        if (icon != null) {
            typeIcon.setImageDrawable(icon);
        } else {
            // Without a leading icon, the EditText gets a 30dp right margin, converted with
            // DisplayUtils.dpToPx. If the EditText has no layout params, nothing changes.
            LayoutParams layoutParams = (LayoutParams) mEditText.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(30), 0);
                mEditText.setLayoutParams(layoutParams);
            }
        }
        if (deleteIcon != null) {
            deleteButton.setImageDrawable(deleteIcon);
        }
        // The clear button starts hidden whatever icon was set; the listeners in init decide later
        // when it shows.
        deleteButton.setVisibility(GONE);

        init();
    }

    private void init() {
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the button shows only if inputText holds text. Losing focus
                // always hides it.
                boolean show = hasFocus && !TextUtils.isEmpty(inputText);
                deleteButton.setVisibility(show ? VISIBLE : GONE);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing stores the text and shows the button; emptying the field hides it. The
                // visibility checks only avoid redundant setVisibility calls.
                if (s.length() > 0) {
                    inputText = s.toString();
                    if (deleteButton.getVisibility() == GONE || deleteButton.getVisibility() == INVISIBLE) {
                        deleteButton.setVisibility(VISIBLE);
                    }
                } else {
                    if (deleteButton.getVisibility() == VISIBLE) {
                        deleteButton.setVisibility(GONE);
                    }
                }

                // The outer listener runs after the button state is updated and receives the same
                // arguments the EditText reported.
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which hides the
                // button and notifies the listener.
                mEditText.setText(null);
            }
        });
    }

    private TextChangeListener textChangeListener;

    public void setTextWatchListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * Replaces any existing input filters with a single length filter, so maxLen caps how many
     * characters can be entered.
     */
    public void setInputConfig(int maxLen, int inputType, int imeOptions) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLen);
        mEditText.setFilters(new InputFilter[]{lengthFilter});
        mEditText.setInputType(inputType);
        mEditText.setImeOptions(imeOptions);
    }

    public void setInputContent(String content) {
        mEditText.setText(content);
    }

    public String getInputContent() {
        return mEditText.getText().toString();
    }
}
