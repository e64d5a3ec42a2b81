/*
 * Shows a vertical run of guide images, one drawable resource id per row. getItemViewType returns
 * a layout id, which onCreateViewHolder passes straight to the inflater, so every row uses that
 * one layout. On bind, each row's ImageView is first sized to its drawable's intrinsic size, and
 * then Glide loads the same resource into it.
 */
package com.soldetra.soldetra.ui.more.guide;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldetra.soldetra.R;

import java.util.List;

public class DetailedUserGuideAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * Drawable resource ids in display order, kept as the list passed to the constructor.
     */
    private List<Integer> imageIds;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((DetailedUserGuideViewHolder) holder, position);
    }

    public DetailedUserGuideAdapter(List<Integer> list) {
        imageIds = list;
    }

    public DetailedUserGuideViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Created lazily from the first parent's context and reused for every later row.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mInflater.inflate(viewType, parent, false);
        return new DetailedUserGuideViewHolder(view);
    }

    public void bindItemViewHolder(DetailedUserGuideViewHolder holder, int position) {
        ImageView iv = (ImageView) holder.itemView.findViewById(R.id.holder_img);
        // Loaded here only to read its intrinsic size: a drawable reporting 720 by 1280, for
        // example, leaves the ImageView 720 wide and 1280 tall before Glide fills it.
        Drawable d = ContextCompat.getDrawable(holder.itemView.getContext(), imageIds.get(position));
        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.height = h;
        params.width = w;
        iv.setLayoutParams(params);
        Glide.with(holder.itemView.getContext())
                .load(imageIds.get(position))
                .into(iv);
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_layout_new_user_guide_detailed;
    }

    static class DetailedUserGuideViewHolder extends RecyclerView.ViewHolder {

        public DetailedUserGuideViewHolder(View itemView) {
            super(itemView);
        }
    }
}
