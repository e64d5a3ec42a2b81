/*
 * Feeds a ViewPager from a list of fragments given at construction, so each page position maps to
 * the fragment at that index and the page count follows the list size.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentsAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> fragments;

    public FragmentsAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
