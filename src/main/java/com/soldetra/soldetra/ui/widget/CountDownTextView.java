/*
 * Text view that counts down once per second and rewrites its own text on each tick.
 * startCountDown schedules a Timer whose task posts each tick to a main-thread Handler, so count
 * and the view are only touched on the UI thread. setType picks which string resource the text
 * uses and can stop the timer. Detaching from the window cancels both the timer and any pending
 * posts.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 从15开始每秒倒数一次的文本控件
 */
public class CountDownTextView extends AppCompatTextView {

    public static void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * 设置类型；类型不是0、1、4时停止正在进行的倒数
     */
    public void setType(int type) {
        this.type = type;
        if (type != 0 && type != 1 && type != 4) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    private Timer timer;
    /**
     * Value shown in the text. It is reset to 15 at every start and is package-visible.
     */
    int count = 15;
    private int type;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CountDownTextView(Context context) {
        super(context);
        init();
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public interface CountDownListener {
        void onTick(int count);

        void onEnd();
    }

    /**
     * 倒数15个数
     */
    public void startCountDown(final CountDownListener listener) {
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        timer = new Timer();
        // Cancelling any earlier timer and pending posts first means a restart never leaves two
        // countdowns driving the same count.
        count = 15;
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                //每1秒在主线程更新一次
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick comes after one second and the rest follow each second.
                        // The first tick shows 14 and the 14th shows 1. The 15th tick, about 15
                        // seconds after start, disables the view, calls onEnd and stops the timer.
                        if (count == 1) {
                            setClickable(false);
                            setEnabled(false);
                            if (listener != null) {
                                listener.onEnd();
                            }
                            timer.cancel();
                            return;
                        }
                        count--;
                        // Types 1 and 4 pick their own strings; every other type, including the
                        // default 0, uses the ask string, formatted with the count.
                        int action = R.string.migrate_text_ask_btn_text;
                        switch (type) {
                            case 1:
                                action = R.string.migrate_text_continue_btn_sure_text;
                                break;
                            case 4:
                                action = R.string.migrate_text_replace_btn_sure_text;
                                break;
                        }

                        if (listener != null) {
                            listener.onTick(count);
                        }
                        setText(DisplayUtils.getString(action, count));
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
