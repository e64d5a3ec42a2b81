/*
 * Binds each FileOpener to a preview page for PreviewFragment's pager. The layout for the whole
 * adapter is fixed by state.loading, which is read once in the constructor. When it is true, pages
 * use the photo layout: a video shows a Glide-loaded image with a play icon that starts the intent
 * FileUtils2 builds, a GIF loads through Glide, and any other path goes straight to the
 * large-image view. When it is false, pages use the file layout with a type icon. Tapping the
 * image toggles the model's toolbar flag, and remove lets the host drop a page.
 */
package com.soldetra.soldetra.ui.preview.adapter;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.PreviewPagerFileItemBinding;
import com.soldetra.soldetra.binding.PreviewPagerPhotoItemBinding;
import com.soldetra.soldetra.ui.AppLogger;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.preview.PreviewFragment;
import com.soldetra.soldetra.ui.preview.viewmodel.DiskFilePreviewModel;
import com.soldetra.soldetra.ui.preview.viewmodel.FileOpener;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.FileUtils2;

import java.util.List;

public class DataBindingPreviewAdapter extends DataBindingPagerAdapter<FileOpener> {

    private final PreviewFragment previewHost;
    private final DiskFilePreviewModel state;
    /**
     * Copied from state.loading, which PreviewFragment sets in onAttach to whether the start file
     * is an image or video. It selects both the layout in createBinding and the branch in
     * bindBinding, so the two always agree.
     */
    private final boolean swipeable;

    public DataBindingPreviewAdapter(PreviewFragment host, List<FileOpener> list,
                                     DiskFilePreviewModel state) {
        super(list);
        previewHost = host;
        this.state = state;
        swipeable = state.loading.get();
    }

    /**
     * Removing shifts later indices down by one. notifyDataSetChanged, together with POSITION_NONE
     * from the base class, rebuilds the pages and lets PreviewFragment's observer reload the model
     * from the current page.
     */
    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public FileOpener getItem(int position) {
        return mList.get(position);
    }

    @Override
    protected void bindBinding(int position, ViewDataBinding binding) {
        final FileOpener opener = mList.get(position);
        final U9AbstractFile file = opener.getFile();
        String path = file.getPath();
        // The cast below depends on createBinding having used this same flag, because every pooled
        // binding comes from it.
        if (swipeable) {
            final PreviewPagerPhotoItemBinding photo = (PreviewPagerPhotoItemBinding) binding;
            photo.setPresenter(opener);
            photo.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    state.showToolbar.set(!state.showToolbar.get());
                }
            });
            if (file.isVideo()) {
                // The play icon stays hidden until the video's image has been set; onResourceReady
                // below shows it.
                photo.playIcon.setVisibility(View.INVISIBLE);
                Glide.with(previewHost).load(path).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        // Loads finish asynchronously and bindings are pooled, so by then this
                        // binding may present another opener. This check keeps a late result from
                        // landing on the wrong page.
                        if (photo.getPresenter() != opener) {
                            return false;
                        }
                        photo.previewImage.setImage(R.drawable.icon_preview_error);
                        // Returning false lets Glide go on with its normal handling of the failure
                        // or result.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        if (photo.getPresenter() != opener) {
                            return;
                        }
                        photo.previewImage.setImage(resource);
                        photo.playIcon.setVisibility(View.VISIBLE);
                    }
                });
                photo.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only U9File videos open; for any other file the tap does nothing. A
                        // failure to build or start the intent shows an error toast instead of
                        // crashing.
                        if (file.isVideo() && file instanceof U9File) {
                            try {
                                Intent intent = FileUtils2.createOpenFileIntent(photo.getRoot().getContext(), file);
                                photo.getRoot().getContext().startActivity(intent);
                            } catch (Exception e) {
                                ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
                            }
                        }
                    }
                });
                photo.previewImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch on a video's image, so the view's
                        // own touch handling does not run.
                        return true;
                    }
                });
            } else {
                photo.previewImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves touches to the view's own handling. The listener
                        // is set on each bind because a pooled binding may still carry a video
                        // page's consuming listener.
                        return false;
                    }
                });
                photo.playIcon.setVisibility(View.INVISIBLE);

                // The suffix test is case-sensitive: photo.gif goes through Glide, while photo.GIF
                // and a null or empty path take the branch below.
                if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
                    // DiskCacheStrategy.SOURCE keeps the original data in the disk cache rather
                    // than a transformed result.
                    Glide.with(previewHost).load(path)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                            .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                    if (photo.getPresenter() != opener) {
                                        return false;
                                    }
                                    photo.previewImage.setImage(R.drawable.icon_preview_error);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                @Override
                                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                    if (photo.getPresenter() != opener) {
                                        return;
                                    }
                                    photo.previewImage.setImage(resource);
                                }
                            });
                } else {
                    // Images other than GIFs are given to previewImage via b_2 with the path,
                    // without going through Glide.
                    photo.previewImage.setImage(new com.shizhefei.view.largeimage.a.b_2(path));
                }
            }
            AppLogger.AppLog.error(path);
            // enabled is true only for video pages, whichever branch ran above.
            opener.enabled.set(file.isVideo());
        } else {
            PreviewPagerFileItemBinding pageBinding = (PreviewPagerFileItemBinding) binding;
            pageBinding.setPresenter(opener);
            // The file layout shows only a large icon chosen by file type; no file content is
            // loaded.
            pageBinding.typeIcon.setImageResource(FileUtils2.getLargeIconRes(file.getType()));
        }
    }

    @Override
    protected ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, int position) {
        // Every binding this adapter creates has the same type, so any pooled binding fits any
        // position.
        if (swipeable) {
            return PreviewPagerPhotoItemBinding.inflate(inflater, container, false);
        } else {
            return PreviewPagerFileItemBinding.inflate(inflater, container, false);
        }
    }

}
