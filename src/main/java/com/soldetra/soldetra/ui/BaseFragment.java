/*
 * Base for fragments hosted by a MyBaseFragmentActivity. Attaching captures the host, and the
 * showDialog and hideLoading helpers forward to that host's progress dialog. The view helpers
 * search rootView, which subclasses must assign before calling them. The fragment is its own click
 * listener, so views registered through findClickableViewById deliver their clicks to an
 * overridden onClick.
 */
package com.soldetra.soldetra.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected MyBaseFragmentActivity activity;
    protected View rootView;
    protected String TAG;

    public BaseFragment() {
        // getClass() returns the runtime class, so each subclass gets its own simple name as TAG.
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host fails at attach time. After a successful attach, activity is set for the
        // dialog helpers.
        if (!(context instanceof MyBaseFragmentActivity)) {
            throw new ClassCastException("the activity must extend MyBaseActivity.");
        }
        activity = (MyBaseFragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches on its empty areas, so they do not pass through to
        // views stacked beneath the fragment.
        if (view != null) {
            view.setClickable(true);
        }
    }

    /**
     * Finds a view inside the fragment's root view.
     */
    protected View findViewById(@IdRes int id) {
        if (rootView == null) {
            throw new RuntimeException("The fragment root view has not initialized");
        }
        return rootView.findViewById(id);
    }

    /**
     * The cast is unchecked. A wrong T fails with ClassCastException at the caller's assignment,
     * not here.
     */
    protected <T extends View> T findClickableView(@IdRes int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {

    }

    protected <T extends View> T findClickableViewById(@IdRes int id) {
        T v = findClickableView(id);
        // If no view has this id, v is null and this line throws NullPointerException.
        v.setOnClickListener(this);
        return v;
    }

    public void showDialog(String msg, DialogInterface.OnShowListener onShowListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener, boolean isCancelable) {
        if (activity != null) {
            activity.showProgressDialog(msg, onShowListener, onCancelListener, onDismissListener, isCancelable);
        }
    }

    public void showDialog(String msg, DialogInterface.OnShowListener onShowListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        // All overloads funnel into the five-argument form. Leaving out isCancelable makes the
        // dialog cancelable.
        showDialog(msg, onShowListener, onCancelListener, onDismissListener, true);
    }

    public void showDialog(String msg, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        showDialog(msg, null, onCancelListener, onDismissListener);
    }

    public void showDialogRes(@StringRes int msgRes, DialogInterface.OnCancelListener onCancelListener) {
        showDialog(getString(msgRes), onCancelListener, null);
    }

    public void showDialogMessage(String message) {
        showDialog(message, null, null, null);
    }

    public void showDialogMessageRes(@StringRes int messageRes) {
        showDialogMessage(getString(messageRes));
    }

    public void hideLoading() {
        if (activity != null) {
            activity.dismissProgress();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

}
