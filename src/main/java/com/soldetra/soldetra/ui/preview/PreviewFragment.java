/*
 * Shows a pager that previews a list of files, starting at a given index, and keeps a shared
 * DiskFilePreviewModel in step with the page on screen. newInstance takes the model from the
 * DeviceConnectionController, resets it and stores the files and start index. onAttach decides
 * from the start file whether pages use the photo or the file layout, and passes that on through
 * state.loading. onViewCreated then builds one FileOpener per file into a
 * DataBindingPreviewAdapter. Page selection and adapter changes rewrite the model's file, title
 * and currentIndex, and each file shown is saved as recent.
 */
package com.soldetra.soldetra.ui.preview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.binding.FragmentPreviewV3Binding;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.preview.adapter.DataBindingPreviewAdapter;
import com.soldetra.soldetra.ui.preview.viewmodel.DiskFilePreviewModel;
import com.soldetra.soldetra.ui.preview.viewmodel.FileOpener;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;

import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends BaseFragment {
    private List<? extends U9AbstractFile> files;
    private int position;
    private FragmentPreviewV3Binding binding;
    /**
     * True when the start file is an image or video. One flag covers every page, so with files
     * [photo.jpg, notes.pdf] opened at 0 the PDF page also gets the photo layout.
     */
    private boolean swipeable;
    /**
     * This model comes from the DeviceConnectionController rather than being created here;
     * onDestroy drops this reference.
     */
    private DiskFilePreviewModel state;

    public PreviewFragment() {
    }

    public static PreviewFragment newInstance(ArrayList<? extends U9AbstractFile> files,
                                              int pos, DeviceConnectionController devCtrl) {
        return newInstance(files, pos, devCtrl, false, null);
    }

    public static PreviewFragment newInstance(ArrayList<? extends U9AbstractFile> files,
                                              int pos, DeviceConnectionController devCtrl, boolean showEmpty, LabelsFragment.LabelChangeListener labelChangeListener) {
        PreviewFragment f = new PreviewFragment();
        f.setFiles(files);
        f.setPosition(pos);
        // The model is the one devCtrl hands out, so reset is called on it before this preview's
        // showEmpty flag and label listener are written.
        f.state = devCtrl.getPreviewPresenter();
        f.state.reset();
        f.state.showEmpty.set(showEmpty);
        f.state.selectedFolder = labelChangeListener;
        return f;
    }

    public void setFiles(List<? extends U9AbstractFile> files) {
        this.files = files;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPreviewV3Binding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        // Binds the layout to the shared model, so values set on it later, such as title, reach
        // the views through data binding.
        binding.setPresenter(state);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView and onViewCreated. That means state.loading is set
        // here before setupPager builds the adapter, which reads it as its swipeable flag. files
        // must be set again before a later attach, because onDestroy clears it.
        U9AbstractFile file = files.get(position);

        swipeable = canSwipe(file);
        state.loading.set(swipeable);
        state.onAttach(context);

        // Records the start file as recent; onPageSelected records each file swiped to afterwards.
        DbManager.getInstance().saveRecentFile(file, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager();
    }

    public boolean canSwipe(U9AbstractFile file) {
        return file.isImage() || file.isVideo();
    }

    private void setupPager() {
        List<FileOpener> fileOpeners = new ArrayList<>();
        // One FileOpener per file in list order, so adapter index i refers to files.get(i).
        for (U9AbstractFile file : files) {
            FileOpener opener = new FileOpener();
            opener.setFile(file);
            fileOpeners.add(opener);
        }
        final DataBindingPreviewAdapter adapter = new DataBindingPreviewAdapter(this, fileOpeners, state);

        binding.contentPager.setSwiped(swipeable);
        binding.contentPager.setAdapter(adapter);
        // Must follow setAdapter, since the pager has no pages to select before an adapter is set.
        binding.contentPager.setCurrentItem(position);
        // initialize previewModel
        state.title.set(files.get(position).getName());
        // The page listener is added only after setCurrentItem, so the start page never reaches
        // onPageSelected; the model is filled here directly instead.
        state.file = files.get(position);
        state.currentIndex = position;
        state.adapter = adapter;

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Refreshes the model after the adapter's list changes, for example after remove.
                // On an empty list getItem would have no element to return, so the model keeps its
                // last file.
                if (adapter.getCount() != 0) {
                    int currentItem = binding.contentPager.getCurrentItem();
                    state.file = adapter.getItem(currentItem).getFile();
                    state.title.set(state.file.getName());
                    state.currentIndex = currentItem;
                }
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        binding.contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This parameter shadows the field position, which keeps the start index; the
                // model's currentIndex is what follows the visible page.
                U9AbstractFile file = adapter.getItem(position).getFile();
                state.file = file;
                state.title.set(state.file.getName());
                state.currentIndex = position;

                DbManager.getInstance().saveRecentFile(file, 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // state is the object devCtrl hands out, so its selectedFolder is cleared to stop the
        // model holding this fragment's label listener.
        files = null;
        if (state != null) {
            state.selectedFolder = null;
        }
        state = null;
    }

}
