/*
 * Shows one tutorial image loaded by Glide from a URL. Tapping the image switches between full
 * screen and showing the activity's app bar.
 */
package com.soldetra.soldetra.ui.more;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.StatusBarUtils;

public class TutorialFragment extends Fragment
{
    private static final String ARG_IMAGE_URL = "image_url";

    private String imageUrl;
    private ImageView imageView;

    /**
     * The URL is kept in the arguments bundle so it survives recreation.
     */
    public static TutorialFragment newInstance(String tutorialUrl)
    {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, tutorialUrl);
        TutorialFragment fragment = new TutorialFragment();
        // The field is also set directly, but onCreateView reads the value back from the
        // arguments, which is the copy that remains after recreation.
        fragment.imageUrl = tutorialUrl;
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (getArguments() != null)
            imageUrl = getArguments().getString(ARG_IMAGE_URL);
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View appBar = getActivity().findViewById(R.id.group_app_bar);
                // The app bar's tag holds the visibility for the next tap, and a missing tag
                // counts as false. The first tap therefore hides the bar and enters full screen,
                // and the second restores both.
                if (appBar.getTag() == null)
                    appBar.setTag(false);

                boolean visible = (boolean)appBar.getTag();
                // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift.
                appBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                appBar.setTag(!visible);

                if (visible) {
                    StatusBarUtils.clearFullScreen(getActivity());
                }
                else {
                    StatusBarUtils.setFullScreen(getActivity());
                }
            }
        });
        // DiskCacheStrategy.RESULT caches the final transformed image rather than the source data.
        Glide.with(getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Cancels any pending load and releases the image before the view is torn down.
        Glide.clear(imageView);
        super.onDestroyView();
    }
}
