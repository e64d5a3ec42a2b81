/*
 * Tells DiffUtil how to compare two lists, counting a null list as empty. Both identity and
 * content use equals, so an item that changed shows up as a removal plus an insertion, never as a
 * change.
 */
package com.soldetra.soldetra.ui.adapter;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class ListDiffCallback<Item> extends DiffUtil.Callback {

    private List<Item> oldList;
    private List<Item> newList;

    public ListDiffCallback(List<Item> oldList, List<Item> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Item oldItem = oldList.get(oldItemPosition);
        Item newItem = newList.get(newItemPosition);
        // Two null elements count as different, so a null entry never matches anything.
        return oldItem != null && newItem != null && oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Item oldItem = oldList.get(oldItemPosition);
        Item newItem = newList.get(newItemPosition);
        return oldItem != null && newItem != null && oldItem.equals(newItem);
    }
}
