/*
 * Shows a set of photos full screen in a ViewPager, starting at a given path, and can save the
 * visible photo to the gallery. A path may end in a >>> marker; when the text after it is exactly
 * from, the page shows a downloaded-file note, and the marker is cut off before the file is saved.
 * The window switches to full screen when the view is made and back when it is destroyed. The path
 * list and start path arrive through setters and survive recreation only through the saved
 * instance state.
 */
package com.soldetra.soldetra.ui.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.preview.adapter.LargeImagePagerAdapter;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPhotoFragment extends BaseFragment {

    private ViewPager viewPager;
    private TextView pathText;
    private Button saveButton;
    private String filePath;
    private String currentPath;
    private List<String> photoPaths;
    /**
     * Index of currentPath in photoPaths, used as the first page.
     */
    private int currentIndex;

    public static PreviewPhotoFragment newInstance(List<String> paths, String currentPath) {

        PreviewPhotoFragment fragment = new PreviewPhotoFragment();
        fragment.setPhotoPaths(paths);
        fragment.setCurrentPath(currentPath);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preview_photo, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Force-not-fullscreen is cleared first so the fullscreen flag can take effect;
        // onDestroyView reverses both.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        saveButton = (Button) findClickableViewById(R.id.btn_save_image);
        viewPager = (ViewPager) findClickableView(R.id.preview_viewpager_album);
        pathText = (TextView) findClickableView(R.id.tv_download_path);
        // The folder named in the note is the fixed /Downloads, whatever the file.
        pathText.setText(getString(R.string.msg_send_file_downloaded, "/Downloads"));

        // readArguments only fills filePath. The paths and the starting path come from the setters
        // used by newInstance, or from the saved state when the fragment is restored.
        readArguments();
        // Saved values are used only when no list was set, so a list from the setters wins over
        // restored state.
        if (savedInstanceState != null && photoPaths == null) {
            photoPaths = savedInstanceState.getStringArrayList("photoPaths");
            currentPath = savedInstanceState.getString("currentPath");
        }
        setupPager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoPaths != null) {
            // Copied into an ArrayList because the Bundle accepts only that type for string lists.
            outState.putStringArrayList("photoPaths", new ArrayList<>(photoPaths));
        }
        outState.putString("currentPath", currentPath);
    }

    private void setupPager() {
        // A start path missing from the list gives -1, which ViewPager clamps to the first page.
        currentIndex = photoPaths.indexOf(currentPath);

        //设置初始显示
        int  visibility = (isFromSource(currentPath)) ? View.VISIBLE : View.INVISIBLE;
        pathText.setVisibility(visibility);

        LargeImagePagerAdapter<String> adapter = new LargeImagePagerAdapter<>(photoPaths);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String path = photoPaths.get(position);
                //设置显示
                int visibility = (isFromSource(path)) ? View.VISIBLE : View.INVISIBLE;
                pathText.setVisibility(visibility);

                // Same rule as isFromSource: a.jpg>>>from shows the note, while a.jpg>>>to or
                // a.jpg>>>from>>>x hide it.
                if(path.contains(">>>")) {

                    String[] split = path.split(">>>");

                    if(split.length == 2 && "from".equals(split[1])) {
                        pathText.setVisibility(View.VISIBLE);
                    } else {
                        pathText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    pathText.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter.setListener(new LargeImagePagerAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {

                // A tap on any page leaves the preview.
                getActivity().onBackPressed();
            }
        });
        viewPager.setCurrentItem(currentIndex);
    }

    private boolean isFromSource(String path) {

        if(path.contains(">>>")) {
            String[] split= path.split(">>>");

            // Split drops trailing empty strings, so a.jpg>>> gives one part and false, and
            // a>>>b>>>from gives three parts and false.
            return split.length == 2 && "from".equals(split[1]);
        } else {
            return false;
        }
    }

    private void readArguments() {
        if (getArguments() != null) {
            filePath = getArguments().getString("filePath");
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_save_image) {
            int currentItem = viewPager.getCurrentItem();
            // Saves the page being shown, not the page first opened.
            String path = photoPaths.get(currentItem);

            // Removes the marker before building a File, so the saved file uses the real path.
            path = stripFromSuffix(path);

            if(path != null) {
                File file = new File(path);
                if(BitmapUtils.saveToGallery(getContext(), file)) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_success);
                }else {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
                }
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
            }



        }
        // Tapping the photo view also leaves the preview.
        if(v.getId() == R.id.iv_preview_photo) {
            getActivity().onBackPressed();
        }
    }


    /**
     * 将file>>>from 后缀去掉
     */
    private String stripFromSuffix(String path) {

        // Null or empty paths return null, which onClick reports as a failed save.
        if(TextUtils.isEmpty(path)) {
            return null;
        }

        if(path.contains(">>>")) {
            // Cuts at the last marker: a.jpg>>>from becomes a.jpg.
            return path.substring(0, path.lastIndexOf(">>>"));
        }

        return path;
    }


    /**
     * Must be called before the view is created, since setupPager reads the list in onViewCreated.
     */
    public void setPhotoPaths(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }
}
