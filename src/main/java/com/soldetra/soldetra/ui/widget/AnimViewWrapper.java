package com.soldetra.soldetra.ui.widget;

import android.view.ViewGroup;

/**
 * Gives a ViewGroup the getHeight/setHeight pair that ObjectAnimator.ofInt(wrapper, "height", ...)
 * needs: setHeight writes the layout height and asks for a new layout.
 */
public class AnimViewWrapper {

    private final ViewGroup target;

    public AnimViewWrapper(ViewGroup target) {
        this.target = target;
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        target.getLayoutParams().height = height;
        target.requestLayout();
    }
}
