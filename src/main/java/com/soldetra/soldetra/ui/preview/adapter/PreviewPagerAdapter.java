/*
 * A fragment-based pager adapter over a file list. It creates a PreviewImageFragment for images
 * and videos and a PreviewUnsupportFragment for every other file, passing each only its position.
 */
package com.soldetra.soldetra.ui.preview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.preview.PreviewImageFragment;
import com.soldetra.soldetra.ui.preview.PreviewUnsupportFragment;

import java.util.List;

/**
 * 预览页面的Adapter
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    private List<U9AbstractFile> files;

    public PreviewPagerAdapter(FragmentManager fm, List<U9AbstractFile> files) {
        super(fm);
        this.files = files;
    }

    @Override
    public Fragment getItem(int position) {
        final U9AbstractFile fileItem = files.get(position);
        if (fileItem.isImage() || fileItem.isVideo()) {
            return PreviewImageFragment.newInstance(position);
        } else {
            return PreviewUnsupportFragment.newInstance(position);
        }
    }

    @Override
    public int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every fragment on notifyDataSetChanged, so pages
        // are rebuilt from the current list.
        return POSITION_NONE;
    }
}
