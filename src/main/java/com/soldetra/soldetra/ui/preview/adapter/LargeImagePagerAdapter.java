/*
 * A pager adapter for viewing local image files at full size from a list of path strings.
 * instantiateItem inflates a LargeImageView for each page and strips everything from ">>>" onward
 * in the path. loadImage then puts a GIF through Glide, gives any other existing file to the view
 * directly, and shows a failure icon for a missing file. Tapping an image calls the optional
 * OnImageClickListener. Pages are not recycled: destroyItem only removes the view.
 */
package com.soldetra.soldetra.ui.preview.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.shizhefei.view.largeimage.LargeImageView;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 现在本地大图浏览的适配器
 */
public class LargeImagePagerAdapter<T> extends PagerAdapter {
    /**
     * A raw list from the constructor; only String elements produce pages.
     */
    private List<T> mList;
    private LayoutInflater inflater;
    private OnImageClickListener listener;

    /**
     * The listener is read when a tap happens, so setting it after pages exist still takes effect.
     */
    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public LargeImagePagerAdapter(List items) {

        this.mList = items;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        T t = mList.get(position);
        // Non-String items and empty strings are passed to the PagerAdapter base implementation
        // instead of getting a view.
        if (t instanceof String) {
            String key = (String) t;
            if (TextUtils.isEmpty(key)) {
                return super.instantiateItem(container, position);
            }
            if (key.contains(">>>")) {
                // Keeps the part before the first ">>>": "/sdcard/a.jpg>>>x" becomes
                // "/sdcard/a.jpg".
                key = key.split(">>>")[0];
            }
            if (inflater == null) {
                inflater = LayoutInflater.from(container.getContext());
            }
            // A new view is inflated for every page; nothing here reuses views from destroyed
            // pages.
            final LargeImageView imageView = (LargeImageView) inflater.inflate(R.layout.fragment_layout_preview_photo, container, false);
            loadImage(container, key, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onImageClick();
                }
            });
            container.addView(imageView);
            return imageView;
        }
        return super.instantiateItem(container, position);
    }

    private void loadImage(ViewGroup container, String key, final LargeImageView imageView) {
        // A GIF loads through Glide with placeholder and error drawables, which the target
        // callbacks forward to the view. The suffix test is case-sensitive, so a.GIF takes the
        // fileExists branch.
        if (!TextUtils.isEmpty(key) && key.endsWith(".gif"))
            Glide.with(container.getContext())
                    .load(new File(key))
                    .placeholder(R.drawable.icon_image_loading_big)
                    .error(R.drawable.icon_image_loading_fail_big)
                    .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            imageView.setImage(placeholder);
                        }

                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                      com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            imageView.setImage(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImage(errorDrawable);
                        }
                    });
        else if (FileUtils.fileExists(key))
            imageView.setImage(new com.shizhefei.view.largeimage.a.b_2(key));
        else
            imageView.setImage(R.drawable.icon_image_loading_fail_big);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 从view中移除当前页图片
        View pager = (View) object;
        container.removeView(pager);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnImageClickListener {
        void onImageClick();
    }
}
