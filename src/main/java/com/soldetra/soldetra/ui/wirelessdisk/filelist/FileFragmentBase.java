/*
 * Lifecycle base for bindable file screens: onAttach keeps the Context and onDetach clears it,
 * while the resume, pause and back hooks do nothing by default.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.content.Context;
import android.databinding.BaseObservable;

public abstract class FileFragmentBase extends BaseObservable {

    protected Context mContext;

    public void onAttach(Context context) {
        mContext = context;
    }

    public void onDetach() {
        mContext = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onClickBack() {
    }
}
