/*
 * Shows one file of the hosting PreviewActivity as a large image, chosen by the position passed to
 * newInstance. The position is read in onCreate, the views are found in onViewCreated, and
 * loadImage then asks the activity for the file's path and type. A tap on the image toggles the
 * activity's bars, and a tap on the video badge, shown only for videos, opens the file.
 */
package com.soldetra.soldetra.ui.preview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shizhefei.view.largeimage.LargeImageView;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.AppLogger;
import com.soldetra.soldetra.ui.BaseFragment;

public class PreviewImageFragment extends BaseFragment {

    private String gifSuffix = ".gif";

    public static PreviewImageFragment newInstance(int position) {
        Bundle args = new Bundle();
        // Stored in the arguments so the system can restore the position when it recreates the
        // fragment.
        args.putInt("Position", position);

        PreviewImageFragment fragment = new PreviewImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int mPosition;

    private LargeImageView largeImageView;
    private ImageView videoTagView;

    private PreviewActivity previewActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast on any other host, since every click and load calls into PreviewActivity.
        if (context instanceof PreviewActivity) {
            previewActivity = (PreviewActivity) context;
        } else {
            throw new ClassCastException("The activity must extend PreviewActivity.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing arguments bundle and a missing key both fall back to -1, which is rejected
        // below, so the fragment cannot run without a position.
        mPosition = (getArguments() != null) ? getArguments().getInt("Position", -1) : -1;
        if (mPosition == -1) {
            throw new IllegalArgumentException("Preview file position is illegal.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first: loadImage sets the video badge at once, and the Glide target
        // writes into largeImageView.
        bindViews();
        loadImage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_preview:
                previewActivity.toggleBars();
                break;
            case R.id.iv_video_tag:
                previewActivity.openFileAt(mPosition);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings({"SuspiciousNameCombination", "ResultOfMethodCallIgnored"})
    public void loadImage() {
        String path = previewActivity.getPathAt(mPosition);
        AppLogger.AppLog.error(path);
        // Caches both the source and the resized result on disk.
        Glide
                .with(this)
                    .load(path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.icon_image_loading_big)
                    .error(R.drawable.icon_preview_error)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                            largeImageView.setImageDrawable(resource);
                        }
                    });

        // The badge is set right away, whether or not the image load has finished.
        if (previewActivity.getFileAt(mPosition).isVideo()) {
            videoTagView.setVisibility(View.VISIBLE);
        } else {
            videoTagView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        largeImageView = (LargeImageView) findClickableViewById(R.id.iv_preview);
        largeImageView.setEnabled(true);
        videoTagView = (ImageView) findClickableViewById(R.id.iv_video_tag);
    }
}
