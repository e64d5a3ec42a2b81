/*
 * Hosts the multi-select file picker: one list page per browser from ChooseViewModel, shown in a
 * ViewPager with category tabs, plus send, back and cancel buttons. Switching pages updates the
 * view model's current tab and clears every page's selection. Sending packs the current page's
 * selected files into an Intent and hands it to the ResultListener given to newInstance. Back
 * first walks up inside the current page, and only leaves the picker once the page cannot go back
 * further.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.FragmentChooseCategoryBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.FragmentsAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件多选界面，选择文件后确认发送
 */

public class ChooseFragment extends BaseFragment {

    /**
     * Receives the send result; setResult does nothing when it is null.
     */
    private FileChooser.ResultListener resultListener;

    private FragmentChooseCategoryBinding binding;
    private ChooseViewModel viewModel;

    /**
     * Dependencies go straight into fields rather than into arguments, so callers must use this
     * factory and pass a view model before the view is created.
     */
    public static ChooseFragment newInstance(ChooseViewModel viewModel, FileChooser.ResultListener resultListener) {
        ChooseFragment f = new ChooseFragment();
        f.viewModel = viewModel;
        f.resultListener = resultListener;
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept across view recreation and inflated only the first time, so the same
        // root view is returned afterwards.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_manager_choose, container, false);
        }
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TabLayout tabs = binding.categoryTabs;

        binding.setViewModel(viewModel);

        List<FileListFragment> fragments = new ArrayList<>();
        // Pages are created in the view model's children order, so pager position N shows the
        // browser at index N, which is the index getCurrentPage reads.
        for (BaseFileBrowser item : viewModel.getChildren()) {
            fragments.add(FileListFragment.newInstance(item));
        }
        FragmentsAdapter adapter = new FragmentsAdapter(getChildFragmentManager(), fragments);

        binding.categoryPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page fragment alive, so selections and
        // scroll state survive tab switches.
        binding.categoryPager.setOffscreenPageLimit(fragments.size());
        // Syncs the view model with the pager's starting page; selectTab does nothing when the
        // current tab is already 0.
        viewModel.onPageSelected(0);
        // Removes listeners left from an earlier view so a recreated view does not switch tabs and
        // clear selections twice.
        binding.categoryPager.clearOnPageChangeListeners();
        binding.categoryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewModel.onPageSelected(position);
                // Clears the selection on every page, not only the one left, so the send count
                // never includes files from another tab.
                viewModel.clearSelection();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout.Tab diskTab = tabs.newTab().setText(R.string.label_disk_category_disk_v3);
        TabLayout.Tab galleryTab = tabs.newTab().setText(R.string.label_disk_category_gallery_v3);
        TabLayout.Tab phoneTab = tabs.newTab().setText(R.string.label_disk_category_phone);
        tabs.addTab(diskTab);
        tabs.addTab(galleryTab);
        tabs.addTab(phoneTab);
        if (viewModel.hasSdCard()) {
            TabLayout.Tab sdcardTab = tabs.newTab().setText(R.string.label_disk_category_sdcard);
            tabs.addTab(sdcardTab);
        }
        // setupWithViewPager rebuilds the tabs from the pager adapter, replacing the ones just
        // added, so the labels are set again below.
        tabs.setupWithViewPager(binding.categoryPager);

        tabs.getTabAt(0).setText(R.string.label_disk_category_disk_v3);
        tabs.getTabAt(1).setText(R.string.label_disk_category_gallery_v3);
        tabs.getTabAt(2).setText(R.string.label_disk_category_phone);

        if (viewModel.hasSdCard()) {
            // The fourth tab exists only when the view model found a secondary storage and
            // therefore built a fourth page.
            tabs.getTabAt(3).setText(R.string.label_disk_category_sdcard);
        }

        binding.sendButton.setOnClickListener(this);
        binding.btnBack.setOnClickListener(this);
        binding.cancelChooseText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_cancel_choose:
                resetSelection();
                ChooserSingleton.getInstance().setChooseMode(true);
                break;
            case R.id.action_btn_send_sure:
                // Only the visible page's selection is sent; with nothing selected the click does
                // nothing.
                List<U9AbstractFile> files = viewModel.getCurrentPage().getSelectedFiles();

                if (!files.isEmpty()) {
                    Intent data = new Intent();
                    // The cast requires getSelectedFiles to return an ArrayList.
                    data.putParcelableArrayListExtra("Result", (ArrayList<? extends Parcelable>) files);
                    // The category is 1 only when the second tab is current; every other tab
                    // reports 0.
                    int cat = 0;
                    if (viewModel.getCurrentTab() == 1) {
                        cat = 1;
                    }
                    data.putExtra("category", cat);
                    ChooserSingleton.getInstance().setChooseMode(true);

                    // The selection is cleared before the listener runs, so the listener receives
                    // the Intent and the cleared state together.
                    resetSelection();
                    setResult(Activity.RESULT_OK, data);
                }
                break;
        }
    }

    private void resetSelection() {
        viewModel.clearSelection();
    }

    private void setResult(int resultCode, Intent data) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, data);
        }
    }


    @Override
    public boolean onBackPressed() {
        // Back is consumed while the current page can move up a folder; only at its root does the
        // selection get cleared and the base class decide.
        if (viewModel.canGoBack()) {
            viewModel.goBack();
            return true;
        } else {
            if (!viewModel.getCurrentPage().getSelectedFiles().isEmpty()) {
                viewModel.clearSelection();
            }
            return super.onBackPressed();
        }

    }
}
