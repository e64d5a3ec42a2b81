/*
 * Title bar that inflates common_app_bar into itself and exposes its title, right-hand text and
 * back button. The constructor reads the styled attributes, sets the shadow visibility and applies
 * one of two color schemes. It then pushes the initial titles through the same setters callers use
 * later. AppBarTitleHelper offers static setTitle overloads that forward to a given instance.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * @desc 顶层工具栏
 */

public class AppBarLayout extends LinearLayout {

    /**
     * Values of the appBarStyle attribute: 0 selects a white bar with the main text color, 1 a
     * primary-colored bar with white text.
     */
    private static final int styleWhite = 0;
    private static final int stylePrimary = 1;

    private RelativeLayout rootLayout;
    private TextView tvTitle;
    private ImageView backButton;
    private TextView rightTextView;
    private CharSequence mTitle;
    private CharSequence rightTitle;
    private View shadowView;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.common_app_bar, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        shadowView = findViewById(R.id.view_shadow);
        rightTextView = (TextView) findViewById(R.id.tv_right);

        // Attributes are read by name: the AppBarLayout styleable also holds the design library's
        // AppBarLayout attributes, so their indices don't start at 0. Shadow defaults to true,
        // style to white.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppBarLayout);
        mTitle = a.getString(R.styleable.AppBarLayout_appBarTitle);
        rightTitle = a.getString(R.styleable.AppBarLayout_appBarRightText);
        boolean showShadow = a.getBoolean(R.styleable.AppBarLayout_appBarShowShadow, true);
        int style = a.getInteger(R.styleable.AppBarLayout_appBarStyle, styleWhite);
        int backButtonDrawable = a.getResourceId(R.styleable.AppBarLayout_appBarBackIcon, R.drawable.icon_common_back_black);
        // A hidden shadow is INVISIBLE, not GONE, so it still keeps its space in the layout.
        shadowView.setVisibility(showShadow ? VISIBLE : INVISIBLE);
        // The back icon defaults to icon_common_back_black when appBarBackIcon is unset, and it is
        // applied under either style.
        applyStyle(style, backButtonDrawable);
        setTitle(mTitle);
        setRightTitle(rightTitle);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Any style value other than 0 or 1 changes nothing, leaving the colors and back icon from the
     * inflated layout.
     */
    private void applyStyle(int style, int backButtonDrawable) {
        if (style == styleWhite) {
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.text_main));
            rootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white));
            backButton.setImageResource(backButtonDrawable);
        } else if (style == stylePrimary) {
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_white));
            rootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_primary));
            backButton.setImageResource(backButtonDrawable);
        }

    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        // The null check covers calls made before the constructor has found the title view; the
        // text is still kept in mTitle.
        if (tvTitle != null) {
            tvTitle.setText(mTitle);
        }
        invalidate();
    }

    /**
     * Resolves the string resource once and stores the resolved text, so mTitle holds a
     * CharSequence either way.
     */
    public void setTitle(@StringRes int resId) {
        mTitle = getContext().getString(resId);
        if (tvTitle != null) {
            tvTitle.setText(mTitle);
        }
        invalidate();
    }

    public void setRightTitle(CharSequence title) {
        rightTitle = title;
        if (rightTextView != null) {
            rightTextView.setText(title);
        }
        invalidate();
    }

    /**
     * Only the right-hand text gets this listener; the back button has its own setter,
     * setOnClickBack.
     */
    public void setRightClickListener(OnClickListener listener) {
        if (rightTextView != null) {
            rightTextView.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the CharSequence overload, this passes the resource id straight to the view, while
     * rightTitle keeps the resolved string.
     */
    public void setRightTitle(@StringRes int resId) {
        rightTitle = getContext().getString(resId);
        if (rightTextView != null) {
            rightTextView.setText(resId);
        }
        invalidate();
    }

    /**
     * Replaces whatever click handling the back button had; no default handler is installed here.
     */
    public void setOnClickBack(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public static class AppBarTitleHelper {
        public static void setTitle(AppBarLayout appBarLayout, @StringRes int resId) {
            appBarLayout.setTitle(resId);
        }

        public static void setTitle(AppBarLayout appBarLayout, CharSequence title) {
            appBarLayout.setTitle(title);
        }
    }
}
