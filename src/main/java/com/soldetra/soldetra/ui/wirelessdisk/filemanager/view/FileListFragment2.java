/*
 * Shows a search page over the file manager. Pressing the keyboard's search key runs a first query
 * through the FileManagerViewModel, and scrolling near the end of the results asks it for more
 * pages using the same PageList. The editor listener and the scroll listener share the hasSearched
 * and loadingMore flags, so paging starts only after a search and at most one page request is in
 * flight. The fragment must get its view model through show or create before it attaches. When its
 * view is torn down, it returns the host page to normal browsing and reloads it.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.view;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.FragmentLayoutSearchBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.utils.KeyboardUtils;

import java.util.List;

public class FileListFragment2 extends BaseFragment {
    /**
     * Number of columns used by the grid layout in grid mode.
     */
    private static final int COLUMN_COUNT = 4;

    private FragmentLayoutSearchBinding binding;
    private FileManagerViewModel presenter;
    private FileListAdapter listAdapter;
    private ListDividerDecoration divider;
    /**
     * Paging state shared by every request: each search resets it, and scroll-driven loads pass
     * this same instance to the view model.
     */
    private PageList<U9File> query = new PageList<>();
    /**
     * Set once the first search has been issued; until then, scrolling never requests more pages.
     */
    private boolean hasSearched;
    /**
     * Stops page requests from overlapping. It is set before each request and cleared when a
     * non-empty page arrives or, for scroll loads, when an error arrives. An empty page leaves it
     * set, so no further scroll loads are attempted.
     */
    private boolean loadingMore;

    /**
     * Entry point for opening the search page: it builds the fragment around the given view model
     * and hands it to the shared chooser to display.
     */
    public static void show(FileManagerViewModel presenter) {
        FileListFragment2 host = FileListFragment2.create(presenter);
        host.presenter = presenter;
        ChooserSingleton.getInstance().showFragment(host);
    }

    private static FileListFragment2 create(FileManagerViewModel presenter) {
        FileListFragment2 fragment = new FileListFragment2();
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model must already be assigned here; a fragment constructed without show or
        // create would have none.
        this.presenter.onAttach(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLayoutSearchBinding.inflate(inflater, container, false);
        binding.setVariable(80, presenter);
        binding.setVariable(27, presenter.getModel());
        binding.setVariable(28, presenter.getHost());
        // The binding variables are set first because initListeners ends in setGridMode, which
        // builds adapters from presenter.getModel().
        initListeners();
        return binding.getRoot();
    }

    /**
     * Swaps the result list between a grid adapter and a list adapter. In list mode, the adapter
     * is marked as searching, given the model's current path as its keyword, and registered as the
     * view model's listener, and the divider is added. Grid mode removes the divider, which must
     * already exist.
     */
    public void setGridMode(boolean isGrid) {
        if (isGrid) {
            FileAdapter adapter = new FileAdapter(presenter.getModel());
            binding.fileRecyclerView.setAdapter(adapter);
            binding.fileRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
            binding.fileRecyclerView.removeItemDecoration(divider);
        } else {
            listAdapter = new FileListAdapter(presenter.getModel());
            listAdapter.setSearching(true);
            listAdapter.setKeyword(presenter.getModel().getCurrentPath());
            presenter.setListener(listAdapter);
            binding.fileRecyclerView.setAdapter(listAdapter);
            binding.fileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.fileRecyclerView.addItemDecoration(divider);
        }

        /**
         * listen to the scroll event and automatically load the next page
         */
        binding.fileRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This cast holds in both modes because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItems = layoutManager.getChildCount();
                int totalRecords = layoutManager.getItemCount();
                // Requiring firstVisibleItem != 0 means a list still showing its first row never
                // triggers a load.
                if (hasSearched && !loadingMore && firstVisibleItem != 0) {
                    // load more once the visible items come within 10 of the end
                    if (firstVisibleItem + visibleItems > totalRecords - 10) {
                        // For example, with row 35 first, 8 rows visible and 50 loaded, 35 + 8 =
                        // 43 is more than 40, so the flag is set and the next page is requested.
                        loadingMore = true;
                        presenter.loadWithCallback(query, new FileQueryManager.ScanCallback() {
                            @Override
                            public void onResult(List<U9File> files) {
                                // An empty page leaves loadingMore true, which halts further
                                // scroll loads.
                                if (files.size() != 0) {
                                    loadingMore = false;
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                loadingMore = false;
                            }

                            @Override
                            public void onTotalCount(int total) {

                            }
                        });
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Wires up the search box, back button, pull-to-refresh, category strip and image-loading
     * pause, then creates the divider and starts in list mode. It needs the binding, so it runs
     * from onCreateView after inflation.
     */
    private void initListeners() {
        binding.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Every search starts from fresh page state sorted by modification date.
                    query.reset();
                    query.setSortField("date_modified");
                    KeyboardUtils.hideKeyboard(binding.searchEditText);
                    // Set before the request so that scrolling while the first page is loading
                    // cannot start a second request.
                    loadingMore = true;
                    presenter.search(query, new FileQueryManager.ScanCallback() {
                        @Override
                        public void onResult(List<U9File> result) {
                            if (result.size() != 0) {
                                loadingMore = false;
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errMsg) {

                        }

                        @Override
                        public void onTotalCount(int total) {

                        }

                    });
                    // Turning this on enables scroll-driven paging from now on.
                    hasSearched = true;
                    return true;
                }
                return false;
            }
        });

        // Opens the keyboard on the search field 100 ms later, after onCreateView has returned the
        // view.
        binding.searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(binding.searchEditText);
            }
        }, 100);

        binding.searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(binding.searchEditText);
                // Cancels the search in the view model, then leaves through the activity's back
                // handling.
                presenter.cancelSearch();
                getActivity().onBackPressed();
            }
        });

        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_primary));
        binding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads nothing here; it only clears the spinner straight away.
                binding.swipeRefresh.setRefreshing(false);
            }
        });

        CategoryAdapter adapter = new CategoryAdapter<>();
        binding.listRecyclerView.setAdapter(adapter);
        binding.listRecyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Whenever items are inserted, scrolls to the last inserted one after 100 ms; for example,
        // three items inserted at position 2 scroll to position 4.
        binding.listRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                binding.listRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.listRecyclerView.smoothScrollToPosition(positionStart + itemCount - 1);
                    }
                }, 100);
                super.onItemRangeInserted(positionStart, itemCount);
            }
        });

        // With no item animator, inserted items appear at once instead of animating during the
        // smooth scroll.
        binding.listRecyclerView.setItemAnimator(null);
        binding.listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // pause image loading while the list is settling after a fling
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });

        // Created before setGridMode(false), because list mode adds this decoration.
        divider = new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL);
        setGridMode(false);
    }

    @Override
    public void onDestroyView() {
        // Returns the host page to normal browsing: detaches the view model, removes it as the
        // host's controller, clears the search keyword and leaves selection mode.
        presenter.onDetach();
        presenter.getHost().setController(null);
        presenter.getHost().getCurrentPage().clearSearchKeyword();
        ObservableBoolean isMultiSelect = presenter.getHost().multiSelect;
        presenter.getHost().getCurrentPage().exitSelectionMode();
        // The multi-select flag is read after exitSelectionMode. If it is still set, it is cleared
        // and the search is cancelled as well; both branches then stop the search UI and force a
        // reload of the current page.
        if (isMultiSelect.get()) {
            isMultiSelect.set(false);
            presenter.cancelSearch();
            presenter.getHost().getCurrentPage().stopSearchUi();
            presenter.getHost().getCurrentPage().reload(true);
        } else {
            presenter.getHost().getCurrentPage().stopSearchUi();
            presenter.getHost().getCurrentPage().reload(true);
        }

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // A back press first leaves selection mode and is consumed; only when not selecting does
        // the base class handle it.
        if (presenter.isSelectionMode()) {
            presenter.exitSelectionMode();
            return true;
        }
        return super.onBackPressed();
    }

}
