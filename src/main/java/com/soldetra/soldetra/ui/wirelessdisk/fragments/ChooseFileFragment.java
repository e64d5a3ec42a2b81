/*
 * Shows a file picker made of a horizontal path list and a vertical file list, both driven by a
 * FileChooser presenter that also serves as the layout's view model. In onAttach the presenter
 * gets its context, a PageList loader sorted by "date_modified" and a result listener; later
 * lifecycle callbacks are forwarded to it in step. Scrolling near the end of the file list asks
 * the presenter for the next page. The loading flag is shared by the scroll listener and the
 * presenter callbacks so that only one page request is outstanding at a time.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.WirelessDiskBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;

import java.util.List;

public class ChooseFileFragment extends BaseFragment {
    private FileChooser presenter;
    private WirelessDiskBinding binding;
    /**
     * Paging and sort settings handed to the presenter as its loader; it is created in the
     * constructor so it already exists when onAttach configures it.
     */
    private PageList<U9File> sortOption;
    /**
     * Set to true only by the scroll listener when it asks for a page, and cleared by the
     * attach-time listener on result or error, or by a non-empty page in the scroll callback.
     */
    private boolean loading;

    public ChooseFileFragment() {
        this.sortOption = new PageList<>();
    }

    /**
     * The presenter is stored on the instance itself, not in the arguments Bundle, which stays
     * empty.
     */
    public static ChooseFileFragment newInstance(FileChooser presenter) {
        Bundle args = new Bundle();
        ChooseFileFragment fragment = new ChooseFileFragment();
        fragment.setPresenter(presenter);
        fragment.setArguments(args);

        return fragment;
    }

    private void setPresenter(FileChooser presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before setLoader and setListener, so the presenter has its context before any
        // loading is configured.
        presenter.attach(context);
        // The sort field is set before setLoader, so the presenter receives a loader whose order
        // is already fixed.
        sortOption.setSortField("date_modified");
        presenter.setLoader(sortOption);
        // Any result or error clears loading so that a later scroll can request again; the total
        // count is ignored.
        presenter.setListener(new FileQueryManager.ScanCallback() {
            @Override
            public void onResult(List<U9File> files) {
                loading = false;
            }

            @Override
            public void onTotalCount(int total) {
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragmen_choose_file, container, false);
        setupList();
        setupRefresh();

        // Tapping the empty-state view goes back through the presenter, not through the activity.
        this.binding.addToDiskEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onClickBack();
            }
        });

        // The presenter is bound only after both lists have their adapters and layout managers.
        binding.setViewModel(presenter);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Mirrors presenter.attach in onAttach, so the presenter holds a context only while this
        // fragment is attached.
        presenter.detach();
        super.onDetach();
    }

    private void setupList() {
        CategoryAdapter categoryAdapter = new CategoryAdapter();
        binding.pathList.setAdapter(categoryAdapter);
        WrapLinearLayoutManager pathLayoutManager = new WrapLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        binding.pathList.setLayoutManager(pathLayoutManager);
        // A null animator turns off item animations for the path list.
        binding.pathList.setItemAnimator(null);

        // The file adapter gets the presenter, so item events reach the same object that loads
        // pages.
        FileListAdapter listAdapter = new FileListAdapter(presenter);
        binding.fileList.setAdapter(listAdapter);
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        binding.fileList.setLayoutManager(layoutManager);
        binding.fileList.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayout.VERTICAL));
        binding.fileList.setItemAnimator(null);
        binding.fileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int pastVisiblesItems = mLinearLayoutManager.findLastVisibleItemPosition();
                int visibleItemCount = mLinearLayoutManager.getChildCount();
                int totalItemCount = mLinearLayoutManager.getItemCount();

                // Skips empty lists and the case where the last visible position is 0. Example:
                // last visible 85, 10 children and 100 items gives 85 + 10 = 95 > 100 - 20 = 80,
                // so a page is requested; with 300 items, 95 > 280 fails and nothing happens.
                if (!loading && visibleItemCount != 0 && pastVisiblesItems != 0) {
                    if ((pastVisiblesItems + visibleItemCount) > (totalItemCount - 20)) {
                        // A page is requested only while the file list is shown.
                        if (binding.fileList.getVisibility() == View.VISIBLE) {
                            // Set before the call so that further scroll events during the request
                            // do not start another one.
                            loading = true;
                            presenter.loadCurrent(new FileQueryManager.ScanCallback() {
                                @Override
                                public void onResult(List<U9File> items) {
                                    // Only a non-empty page clears loading. An empty page leaves
                                    // it true, so scrolling stops asking for pages after the list
                                    // runs out.
                                    if(items.size() != 0) {
                                        loading = false;
                                    }
                                }

                                @Override
                                public void onTotalCount(int total) {

                                }

                                @Override
                                public void onError(int code, String message) {
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void setupRefresh() {
        // Gives the pull-to-refresh spinner the app's primary color.
        binding.refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.color_primary));
    }
}
