/*
 * Feeds a RecyclerView from an observable list whose elements may be of several classes, and binds
 * each row through data binding. A map from element class to a pair of layout resource and binding
 * variable id decides both the view type and which variable receives the element. While the list
 * is empty, the adapter reports one row and binds an EmptyState to it instead. Once attached, a
 * list callback turns each list change into the matching adapter notification on the main thread,
 * and a GridLayoutManager, if present, gets a span lookup that subclasses can shape.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;

import java.util.HashMap;
import java.util.Map;

public class MultiTypeAdapter<D> extends RecyclerView.Adapter {

    private static final String TAG = "b";
    /**
     * Serves only as the map key under which the empty row's layout and variable id are looked up
     * in bindHolder and getItemViewType.
     */
    public static final Class emptyStateClass = MultiTypeAdapter.class;
    private final int spanCount = 1;
    private final int emptyLayoutRes = R.layout.recycler_item_default_empty;
    @DrawableRes
    public int emptyIconRes = R.drawable.icon_layout_empty_label;
    @StringRes
    public int emptyTextRes = R.string.default_empty_layout_text;
    private LayoutInflater inflater;

    /**
     * In each value, first is a layout resource id that doubles as the view type and is inflated
     * in createHolder, and second is the binding variable id that receives the element. Every
     * element class must be present under its exact runtime class, or the lookup returns null and
     * binding fails.
     */
    private Map<Class<?>, Pair<Integer, Integer>> viewTypeMap;
    protected ObservableArrayList<D> items;
    private final Handler mHandler;
    private final ObservableList.OnListChangedCallback<ObservableList<D>> listCallback;
    private GridLayoutManager gridLayoutManager;
    private EmptyState emptyState;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BindingViewHolder) holder, position);
    }

    public MultiTypeAdapter(Map<Class<?>, Pair<Integer, Integer>> classMapType, ObservableArrayList<D> lists) {
        this.viewTypeMap = classMapType;
        this.items = lists;
        // Bound to the main looper so that callbacks fired on worker threads can be replayed on
        // the thread where the RecyclerView is notified.
        mHandler = new Handler(Looper.getMainLooper());
        emptyState = EmptyState.ofNoFile();
        listCallback = new ObservableList.OnListChangedCallback<ObservableList<D>>() {
            @Override
            public void onChanged(ObservableList<D> dList) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(() -> MultiTypeAdapter.this.notifyDataSetChanged());
                } else {
                    MultiTypeAdapter.this.notifyDataSetChanged();
                }

            }

            @Override
            public void onItemRangeChanged(ObservableList<D> dList, final int positionStart, final int itemCount) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(() -> MultiTypeAdapter.this.notifyItemRangeChanged(positionStart, itemCount));
                } else {
                    MultiTypeAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeInserted(ObservableList<D> dList, final int positionStart, final int itemCount) {
                // Computed when the callback fires, before any posting. A size equal to the
                // inserted count means the list was empty and the single empty row was on screen,
                // so a range insert would not match the old count and a full refresh is used
                // instead. For example, 0 items plus 5 inserted gives size 5 == 5.
                final boolean fromEmpty = items.size() == itemCount;
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(() -> {
                        if (fromEmpty) MultiTypeAdapter.this.notifyDataSetChanged();
                        else MultiTypeAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
                    });
                } else if (fromEmpty) {
                    MultiTypeAdapter.this.notifyDataSetChanged();
                } else {
                    MultiTypeAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(ObservableList<D> dList, final int fromPosition, final int toPosition, final int itemCount) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(() -> MultiTypeAdapter.this.notifyItemMoved(fromPosition, toPosition));
                } else {
                    MultiTypeAdapter.this.notifyItemMoved(fromPosition, toPosition);
                }

            }

            @Override
            public void onItemRangeRemoved(ObservableList<D> dList, final int positionStart, final int itemCount) {
                // When the removal leaves the list empty, the empty row takes the place of the
                // removed rows, so a range removal would not match the counts and the whole set is
                // refreshed.
                final boolean toEmpty = items.size() == 0;
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(() -> {
                        if (toEmpty) MultiTypeAdapter.this.notifyDataSetChanged();
                        else MultiTypeAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
                    });
                } else if (toEmpty) {
                    MultiTypeAdapter.this.notifyDataSetChanged();
                } else {
                    MultiTypeAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
                }

            }
        };
    }

    public void setEmptyState(EmptyState emptyState) {
        this.emptyState = emptyState;
    }

    public BindingViewHolder createHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for every later
        // holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the layout resource returned by getItemViewType, so it is inflated directly.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewType, parent, false);
        return new BindingViewHolder(binding);
    }

    public void bindHolder(BindingViewHolder holder, final int position) {
        if (isShowingEmpty()) {
            //使用空类作为被观察数据单位
            Pair<Integer, Integer> emptyPair = viewTypeMap.get(emptyStateClass);
            if (emptyPair != null) {
                holder.binding.setVariable(emptyPair.second, emptyState);
                holder.binding.executePendingBindings();
            } else {
                // Without a mapping for the empty marker class, the EmptyState goes to the fixed
                // variable id 39, which is the fallback paired with the default empty layout in
                // getItemViewType.
                holder.binding.setVariable(39, emptyState);
                holder.binding.executePendingBindings();
            }
        } else {
            D entity = items.get(position);
            Class<?> cls = entity.getClass();
            Pair<Integer, Integer> pair = viewTypeMap.get(cls);
            // The lookup uses the element's runtime class, so an unmapped class gives a null pair
            // and a NullPointerException here.
            holder.binding.setVariable(pair.second, entity);
            holder.binding.executePendingBindings();
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmpty()) {
            Pair<Integer, Integer> emptyPair = viewTypeMap.get(emptyStateClass);
            if (emptyPair != null) {
                return emptyPair.first;
            } else {
                return emptyLayoutRes;
            }

        } else {
            return viewTypeMap.get(items.get(position).getClass()).first;
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The callback is registered only while the adapter is attached, so list changes made
        // while detached trigger no notifications.
        items.removeOnListChangedCallback(listCallback);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        items.addOnListChangedCallback(listCallback);

        // The grid manager is cached from the first attach that has one; a non-grid manager leaves
        // it null and skips the span setup.
        if (gridLayoutManager == null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (!(manager instanceof GridLayoutManager)) {
                return;
            }
            gridLayoutManager = (GridLayoutManager) manager;
        }

        if (gridLayoutManager != null) {
            final GridLayoutManager gridManager = gridLayoutManager;
            // re-apply the current span count before installing the lookup
            gridManager.setSpanCount(gridManager.getSpanCount());
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanSizeFor(position, gridManager);
                }
            });
        }
    }

    /**
     * By default every position takes the full span count, so each row fills the grid's width;
     * with span count 3, each row takes all 3 spans. Subclasses override this to place several
     * items in a row.
     */
    protected int spanSizeFor(int pos, GridLayoutManager manager) {
        return manager.getSpanCount();
    }

    public static class BindingViewHolder extends RecyclerView.ViewHolder {

        private final ViewDataBinding binding;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            throw new IllegalArgumentException("mList must be not empty!");
        }
        if (isShowingEmpty()) {
            // One row stands for the empty state, so onBindViewHolder gets position 0 and binds
            // the EmptyState.
            return 1;
        }

        return items.size();
    }

    private boolean isShowingEmpty() {
        return items.size() == 0;
    }
}
