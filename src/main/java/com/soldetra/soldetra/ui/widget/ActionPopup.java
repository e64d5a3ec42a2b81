/*
 * Shows a popup whose content is inflated from a layout resource and positioned against the anchor
 * view given to the constructor. Callers set the content layout first and then attach click
 * listeners, since listeners go onto views inside content that already exists. Each show method
 * measures the content from the popup's own width and height, then uses the measured size to work
 * out the offsets passed to showAsDropDown.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 扩展信息
 *
 */
public class ActionPopup extends PopupWindow {

    private final Context context;
    private final View anchorView;

    public ActionPopup(View anchorView) {
        super(anchorView);
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
    }

    /**
     * 设置内容布局
     *
     * @param layoutId 布局Id
     */
    public ActionPopup setContentLayout(@LayoutRes int layoutId) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popContentView = layoutInflater.inflate(layoutId, null, false);
        setContentView(popContentView);

        return this;
    }

    /**
     * 给内容中的view设置监听
     *
     * @param id       目标view
     * @param listener 监听
     */
    public ActionPopup setViewClickListener(@IdRes int id, final View.OnClickListener listener) {
        final View view = findContentView(id);
        // An id that is not in the content, or a popup with no content yet, is ignored without
        // error.
        if (view != null) view.setOnClickListener(listener);
        return this;
    }


    /**
     * 查找内容布局中的view
     *
     * @param id 查找目标
     * @return 如果找到, 返回View; 否则返回null
     */
    private View findContentView(@IdRes int id) {
        final View contentView = getContentView();
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    /**
     * 把宽或高转换为 MeasureSpec，WRAP_CONTENT 时不限制大小
     */
    public int toMeasureSpec(int i) {
        int mode = View.MeasureSpec.EXACTLY;
        if (i == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }

        // getSize strips the mode bits, so a width of 300 becomes an EXACTLY spec of 300, while
        // WRAP_CONTENT becomes UNSPECIFIED and the content picks its own size.
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(i), mode);
    }

    /**
     * 测量内容
     */
    private void measureContent() {
        final View view = getContentView();
        view.measure(toMeasureSpec(getWidth()), toMeasureSpec(getHeight()));
    }

    /**
     * 在目标View的底部上方显示
     */
    public void showAboveAnchor(int yOffset) {
        measureContent();

        // The result is negative when the popup is wider. For example, a popup 300 wide and an anchor 100 wide give
        // an offset of -100.
        final int xOffset = (anchorView.getWidth() - getContentView().getMeasuredWidth()) / 2;

        // showAsDropDown starts below the anchor, so lifting by the popup height plus the anchor
        // height puts the popup's bottom at the anchor's top; with popup 80, anchor 40 and yOffset
        // 10 this gives -110, overlapping the anchor by 10.
        final int yPos = -(getContentView().getMeasuredHeight() + anchorView.getHeight()) + yOffset;

        PopupWindowCompat.showAsDropDown(this, anchorView, xOffset, yPos, Gravity.START);
    }

    /**
     * 在目标View的下方显示并向左移动半个View宽度
     */
    public void showCenteredBelow() {
        measureContent();

        final int w = anchorView.getWidth();
        // Shifts the popup left by half the anchor width, so an anchor 200 wide gives an x offset
        // of -100.
        PopupWindowCompat.showAsDropDown(this, anchorView, -w / 2, 0, Gravity.START);
    }
}
