/*
 * Common base type for the view holders used with BaseListAdapter; it only passes the item view up
 * to RecyclerView.ViewHolder.
 */
package com.soldetra.soldetra.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base ViewHolder
 *
 * @see BaseListAdapter
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
