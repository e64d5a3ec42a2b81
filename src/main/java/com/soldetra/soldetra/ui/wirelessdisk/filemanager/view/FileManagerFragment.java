/*
 * Hosts the file manager's tabbed browser: a ViewPager with one FileListFragment per child
 * presenter of a FileManagerPanel, plus a TabLayout that mirrors those pages, a search box and a
 * banner shown while the user is offline. create binds the panel and registers this fragment as
 * its FileManagerCallback, so the panel can switch pages through selectTab. Page changes flow back
 * to the panel through onPageSelected, while selecting a tab only enlarges or restores its title
 * text. The banner's close icon and tips text are handled in onClick.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.view;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.FileManagerBinding;
import com.soldetra.soldetra.ui.more.MyInfoActivity;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends ActivityFragment implements FileManagerCallback {
    private FileManagerBinding binding;
    private FileManagerPanel presenter;
    private LinearLayout tipsLayout;
    private TextView tipsText;
    private ImageView headerIcon;

    /**
     * Use this to build the fragment so the panel is bound before onCreateView runs; the arguments
     * bundle stays empty.
     */
    public static FileManagerFragment create(FileManagerPanel presenter) {
        Bundle args = new Bundle();
        FileManagerFragment fragment = new FileManagerFragment();
        fragment.bindPresenter(presenter);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_manager, container, false);
        binding.setViewModel(presenter);

        // The panel is started and given the search field before the pager is built from its
        // children.
        presenter.onStart();
        presenter.setSearchInput(binding.searchEdit);

        binding.setFileItem(this);

        bindEditorAction();
        initViewPager();
        tipsText = binding.mineTipsText;
        tipsLayout = binding.mineYipsLayout;
        headerIcon = binding.closeImage;
        rootView = binding.getRoot();
        // The two views registered here are the ones that onClick handles.
        findClickableViewById(R.id.img_mine_close);
        findClickableViewById(R.id.text_mine_tips);
        return rootView;
    }

    /**
     * Resizes each tab to fit its title, reading the tab's private mTextView through reflection.
     */
    public void adjustTabWidths(final TabLayout tabLayout) {
        // Posted so it runs after the tabs are laid out; the strip holding the tab views is the
        // TabLayout's first child.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
                    int tabSidePadding = DisplayUtils.dpToPx(5);
                    int extraPadding = DisplayUtils.dpToPx(10);
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        View tab = layout.getChildAt(i);
                        Field titleField = tab.getClass().getDeclaredField("mTextView");
                        titleField.setAccessible(true);
                        TextView title = (TextView) titleField.get(tab);
                        tab.setPadding(0, 0, 0, 0);

                        int width = title.getWidth();
                        // A title that has not been laid out yet reports a width of 0, so it is
                        // measured without constraints instead.
                        if (width == 0) {
                            title.measure(0, 0);
                            width = title.getMeasuredWidth();
                        }

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                        // Each tab becomes its title's width plus dpToPx(10), with dpToPx(5)
                        // margins on both sides; if those give 20 and 10 px, a 60 px title yields
                        // an 80 px tab with 10 px on each side.
                        layoutParams.width = width + extraPadding;
                        layoutParams.leftMargin = tabSidePadding;
                        layoutParams.rightMargin = tabSidePadding;
                        tab.setLayoutParams(layoutParams);
                        tab.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so after a close the banner comes back whenever the user is
        // offline again.
        if (UserManager.getInstance().isOnline()) {
            if (tipsLayout != null && tipsLayout.getVisibility() != View.GONE) {
                tipsLayout.setVisibility(View.GONE);
            }
        } else {
            if (tipsLayout != null && tipsLayout.getVisibility() != View.VISIBLE) {
                tipsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mine_close:
                tipsLayout.setVisibility(View.GONE);
                break;
            case R.id.text_mine_tips:
                openMyInfoOrLogin();
                break;

        }
    }

    private void openMyInfoOrLogin() {
        // Local and logged-out users are sent to the account screen. Everyone else opens their
        // profile, started from the activity so the result for request code 105 goes to the
        // activity.
        if (UserManager.getInstanceWithContext(mainActivity).isLocalUser()) {
            mainActivity.openAccount();
        } else if (UserManager.getInstanceWithContext(mainActivity).isLoggedOut()) {
            mainActivity.openAccount();
        } else {
            Intent intent = new Intent();
            intent.setClass(mainActivity, MyInfoActivity.class);
            getActivity().startActivityForResult(intent, 105);
        }
    }

    private void bindPresenter(FileManagerPanel presenter) {
        this.presenter = presenter;
        // Registers this fragment as the callback the panel uses to change tabs.
        this.presenter.setFileListener(this);
    }

    @Override
    public void selectTab(int idx) {
        // The tabs follow the pager because of setupWithViewPager in initViewPager.
        binding.contentPager.setCurrentItem(idx);
    }

    private void bindEditorAction() {
        binding.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search itself runs in the panel; returning true consumes the IME action.
                    presenter.performSearch();
                    KeyboardUtils.hideKeyboard(v);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Builds one page per child of the panel and tabs with fixed titles. The tab order is disk,
     * gallery, phone, the optional SD card, then other apps, and it assumes the children arrive in
     * that same order and number.
     */
    private void initViewPager() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        for (AbstractFileManagerPresenter p : presenter.getChildren()) {
            fragmentList.add(FileListFragment.newInstance(p));
        }
        // Keeping every page within the off-screen limit means switching tabs does not tear down
        // the other pages.
        binding.contentPager.setOffscreenPageLimit(fragmentList.size());
        binding.contentPager.setAdapter(new FileTabAdapter(getChildFragmentManager(), fragmentList));

        final TabLayout categoryTabs = binding.categoryTabs;

        binding.contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // Reports the newly current page index to the panel.
                presenter.onPageSelected(binding.contentPager.getCurrentItem());
            }
        });

        // Tab selection only changes the title's scale: the selected title grows to 1.2 times its
        // size and the deselected one returns to normal.
        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                scaleTab(tab, 1.2f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                scaleTab(tab, 1.0f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //NOP
            }
        });

        categoryTabs.addTab(categoryTabs.newTab().setText(R.string.label_disk_category_disk_v3));
        categoryTabs.addTab(categoryTabs.newTab().setText(R.string.label_disk_category_gallery_v3));
        categoryTabs.addTab(categoryTabs.newTab().setText(R.string.label_disk_category_phone));
        if (presenter.hasSecondStorage()) {
            categoryTabs.addTab(categoryTabs.newTab().setText(R.string.label_disk_category_sdcard));
        }
        categoryTabs.addTab(categoryTabs.newTab().setText(R.string.label_disk_category_other_app));
        categoryTabs.setupWithViewPager(binding.contentPager);

        // setupWithViewPager recreates the tabs, so their titles are set again
        categoryTabs.getTabAt(0).setText(R.string.label_disk_category_disk_v3);
        categoryTabs.getTabAt(1).setText(R.string.label_disk_category_gallery_v3);
        categoryTabs.getTabAt(2).setText(R.string.label_disk_category_phone);

        if (presenter.hasSecondStorage()) {
            categoryTabs.getTabAt(3).setText(R.string.label_disk_category_sdcard);
        }
        // The other-apps tab sits at index 4 when the SD card tab exists, and at index 3
        // otherwise.
        if (presenter.hasSecondStorage()) {
            categoryTabs.getTabAt(4).setText(R.string.label_disk_category_other_app);
        } else {
            categoryTabs.getTabAt(3).setText(R.string.label_disk_category_other_app);
        }

        adjustTabWidths(categoryTabs);
    }

    /**
     * Reaches the tab's view and its title TextView through their private fields, then animates
     * the title's scale over 150 ms. If either field is missing or inaccessible, the failure is
     * logged and the title keeps its size.
     */
    private void scaleTab(TabLayout.Tab tab, float scale) {
        try {
            Field viewField = tab.getClass().getDeclaredField("mView");
            viewField.setAccessible(true);

            Object view = viewField.get(tab);
            Field textField = view.getClass().getDeclaredField("mTextView");
            textField.setAccessible(true);
            TextView textView = (TextView) textField.get(view);
            ViewCompat.animate(textView).scaleX(scale).scaleY(scale).setDuration(150).start();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt fragment list by position, and getCount treats a null list as empty.
     */
    private class FileTabAdapter extends FragmentStatePagerAdapter {

        private List<BaseFragment> fragments;

        FileTabAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

    }
}
