package com.soldetra.soldetra.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment hosted by MainActivity that returns a prebuilt rootView instead of inflating.
 */
public abstract class ActivityFragment extends BaseFragment {

    public MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mainActivity = (MainActivity) getActivity();
        } catch (Exception e) {
            // Rethrown with a clearer message when the host is not a MainActivity.
            throw new ClassCastException("Must attach to MainActivity.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must already be set, or this throws. A View can have only one parent, so a view
        // still held by a previous container has to be detached first. removeView
        // detaches only rootView, leaving the parent's other children in place.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void onLoadData() {

    }
}
