/*
 * An abstract PagerAdapter that recycles page views. instantiateItem takes a view from a pool of
 * up to four and calls createPageView only when the pool is empty, then calls bindPage to fill the
 * view for the position. destroyItem removes the view and puts it back in the pool.
 */
package com.soldetra.soldetra.ui.preview.adapter;

import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A base pager adapter implementation.
 *
 * <p>This class
 * <ul>
 *     <li>automatically reuses inflated view via View object pool</li>
 *     <li>binds data to UI with calling method provided by subclass</li>
 * </ul>
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    protected List<T> mList;
    private LayoutInflater mInflater;
    private Pools.SimplePool<View> viewPool;

    protected BasePagerAdapter() {
        this(new ArrayList<T>());
    }

    public BasePagerAdapter(List<T> list) {
        mList = list;
        // SimplePool keeps at most four views; a view released when the pool is full is not kept.
        viewPool = new Pools.SimplePool<>(4);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(container.getContext());
        }
        View view = viewPool.acquire();
        if (view == null) {
            view = createPageView(mInflater, container, position);
        }
        // Runs for reused and new views alike, so bindPage must overwrite every field a previous
        // page set.
        bindPage(position, view);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        viewPool.release(view);
    }

    protected abstract View createPageView(LayoutInflater inflater, ViewGroup container, int position);

    protected abstract void bindPage(int position, View view);

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, which sends each page back through the pool and bindPage.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
