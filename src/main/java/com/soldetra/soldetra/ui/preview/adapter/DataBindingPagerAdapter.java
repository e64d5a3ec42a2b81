/*
 * Uses the same pooling scheme as a plain pager adapter, but pools ViewDataBinding objects instead
 * of views. instantiateItem reuses a pooled binding or asks createBinding for one, fills it via
 * bindBinding, adds its root view and returns that root as the page key. bindingsByView maps each
 * root back to its binding, so destroyItem, which receives only the view, can return the right
 * binding to the pool.
 */
package com.soldetra.soldetra.ui.preview.adapter;

import android.databinding.ViewDataBinding;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * A pager data adapter with automatic data binding support.
 *
 * <p>It provides
 * <ul>
 *     <li>view object pool supports to reuse inflated view</li>
 *     <li>binding view object cache to find binding by reusing view</li>
 *     <li>binding data to UI
 * </ul>
 */
public abstract class DataBindingPagerAdapter<T> extends PagerAdapter {
    private Pools.SimplePool<ViewDataBinding> bindingPool;
    private LayoutInflater mInflater;
    /**
     * Maps root view to binding; an entry is added for each instantiated page and looked up when
     * the page is destroyed.
     */
    private HashMap<View, ViewDataBinding> bindingsByView;

    protected List<T> mList;

    public DataBindingPagerAdapter(List<T> list) {
        mList = list;
        bindingPool = new Pools.SimplePool<>(4);
        bindingsByView = new HashMap<>();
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
        ViewDataBinding binding = bindingPool.acquire();
        if (binding == null) {
            binding = createBinding(mInflater, container, position);
        }
        bindBinding(position, binding);
        container.addView(binding.getRoot());
        View view = binding.getRoot();
        // Stored after bindBinding so destroyItem can find the binding from the root view alone.
        bindingsByView.put(view, binding);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        ViewDataBinding binding = bindingsByView.get(view);
        // At most four bindings stay pooled. A reused binding may come from any earlier position,
        // so bindBinding must rebind everything.
        bindingPool.release(binding);
    }

    protected abstract ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, int position);

    protected abstract void bindBinding(int position, ViewDataBinding binding);

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
