/*
 * Adds a fragment to a FragmentManager under a tag with no container view, and does nothing when
 * either the manager or the fragment is null.
 */
package com.soldetra.soldetra.utils;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class FragmentHelper {

    public static void addFragment(@Nullable FragmentManager fragmentManager, @Nullable Fragment fragment, String tag) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(fragment, tag);
            // commit only schedules the transaction, so the fragment is not yet added when this
            // method returns.
            trans.commit();
        }
    }
}
