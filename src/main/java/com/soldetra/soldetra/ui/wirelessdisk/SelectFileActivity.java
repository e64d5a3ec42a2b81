/*
 * Provides a file-browser screen that lists the files of one directory at a time. It can search,
 * sort, create folders, rename, delete, copy and move the selected files. The directory history is
 * a stack of PathEntry objects, `pathStack`. Its top element is always the directory or search
 * result on screen, and most actions read or replace that top. Slow work runs on plain threads:
 * the recursive search, APK icon loading, thumbnail decoding, and copying or moving. Those threads
 * report back either through `runOnUiThread` or through the static `UiHandler`, which refreshes
 * adapter rows or reloads the list. A volatile `listing` flag lets UI actions stop a running
 * search.
 */
package com.soldetra.soldetra.ui.wirelessdisk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.ProgressHelper;
import com.soldetra.soldetra.ui.filemanager.MediaStoreHelper;
import com.soldetra.soldetra.ui.model.FileItem;
import com.soldetra.soldetra.ui.model.PathEntry;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.ui.util.FileUtils;
import com.soldetra.soldetra.ui.util.ImageCompressor;
import com.soldetra.soldetra.ui.widget.InputDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.FileAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.PathAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for its own buttons, for the search box's editor actions, for file-item
 * events and for path-bar clicks, so all user input arrives in this one class.
 */
public class SelectFileActivity extends AppCompatActivity implements View.OnClickListener,
		TextView.OnEditorActionListener,
		FileAdapter.OnFileClickListener,
		PathAdapter.OnPathClickListener {
	private static final String TAG = SelectFileActivity.class.getName();

	/**
	 * Static, so worker threads reach it without holding the activity. Each `initViews` call
	 * replaces it, and `onDestroy` clears its context only if it still points at this instance.
	 */
	private static UiHandler uiHandler;
	/**
	 * Id of the progress indicator that is currently shown; 0 means none. It is set by `startCopy`
	 * and `startMove`, then dismissed and reset by the handler when the worker's finish message
	 * arrives.
	 */
	private static int progressId;
	/**
	 * Decoded APK icons and image thumbnails, keyed by file path. The adapter's load calls read
	 * this cache and the loader threads fill it.
	 */
	private LruCache<String, Bitmap> bitmapCache;

	private View goBackView;
	private EditText searchEdit;
	private View clearWordView;
	private View selectFileView;
	private View makeDirLayout;
	private View sortFileLayout;
	// Sort
	PopupWindow sortPopup;
	private View sortMenuView;
	private List<ImageView> sortIcons;
	private SortClickListener sortClickListener;

	private RecyclerView fileRecyclerView;
	FileAdapter fileAdapter;

	private RecyclerView pathRecyclerView;
	private PathAdapter pathAdapter;

	/**
	 * Starts as the intent's "selectPath" or the root directory, and is later reset by
	 * `performSearch` to the directory being searched.
	 */
	String currentPath = FileStore.ROOT_DIR;
	List<PathEntry> pathStack = new ArrayList<>();// 目录层级栈
	/**
	 * Read by the background search thread before every directory and every file. Pause,
	 * navigation and showing the footer set it to false, which stops the search at its next check;
	 * `performSearch` and `hideFooter` set it back to true.
	 */
	volatile boolean listing = true;
	/**
	 * Index of the chosen sort menu row, 0 to 4. It also serves as the index into `sortIcons` for
	 * the check mark, and `applySort` turns it into a comparator type.
	 */
	public int sortMode = 0;// 默认排序方式

	private View copyLayout;
	private View cutLayout;
	private View deleteLayout;
	private View renameLayout;

	private ViewGroup footerLayout;
	TextView selectAllView;
	TextView noMatchSelectAllView;
	TextView pauseView;

	// copy
	private List<String> selectedPaths = new ArrayList<>();
	/**
	 * While true, thumbnail cache misses return null without starting a decode thread.
	 */
	boolean loadingBlocked = false;

	private String searchKeyword;
	private String lastSearchText;
	/**
	 * Runs on a new thread for each search, started only after `performSearch` has set
	 * `searchKeyword` and pushed the search entry.
	 */
	private Runnable searchRunnable = new SearchRunnable(this);
	/**
	 * One list instance shared by the search PathEntry, the adapter and the search thread's
	 * UI-thread callbacks. It is cleared and refilled in place rather than replaced.
	 */
	private List<FileItem> searchResults = new ArrayList<>();

	/**
	 * Created lazily and reused, so each copy or cut request reconfigures the same fragment before
	 * showing it.
	 */
	private ScanFragment scanFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_select_file);
		// Both `initState` and `initViews` read `currentPath`, so the extra must be resolved
		// first.
		currentPath = getIntent().getStringExtra("selectPath") != null ? getIntent().getStringExtra("selectPath") : FileStore.ROOT_DIR;
		// Must run before `initViews`, which indexes `pathStack.size() - 1` and would fail on an
		// empty stack.
		initState();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only detach the handler from this activity if a newer instance has not already replaced
		// the shared static handler.
		if (uiHandler != null && uiHandler.context == this) {
			uiHandler.context = null;
		}
	}

	private void initState() {
		// The heap limit is converted to KiB and one eighth of it is given to the cache. For
		// example, a 256 MiB limit gives 262144 / 8 = 32768.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		bitmapCache = new BitmapCache(this, cacheSize);
		// 初始化目录列表
		PathEntry currentPathEntry = new PathEntry(currentPath);
		// Seeds the stack with the entries returned for the starting path. From here on, the last
		// element is treated as the directory on screen.
		for (PathEntry pathEntry : currentPathEntry.getParentEntries()) {
			pathStack.add(pathEntry);
		}
	}

	private void initViews() {
		goBackView = findViewById(R.id.iv_go_back);
		searchEdit = (EditText) findViewById(R.id.et_select_word);
		clearWordView = findViewById(R.id.iv_clear_word);
		selectFileView = findViewById(R.id.iv_select_file);
		makeDirLayout = findViewById(R.id.layout_make_dir);
		sortFileLayout = findViewById(R.id.layout_sort_file);
		copyLayout = findViewById(R.id.layout_copy);
		cutLayout = findViewById(R.id.layout_cut);
		deleteLayout = findViewById(R.id.layout_delete);
		renameLayout = findViewById(R.id.layout_rename);
		fileRecyclerView = (RecyclerView) findViewById(R.id.rv_select_file);
		pathRecyclerView = (RecyclerView) findViewById(R.id.rv_select_path);
		footerLayout = (ViewGroup) findViewById(R.id.layout_footer);
		selectAllView = (TextView) findViewById(R.id.tv_all_select);
		noMatchSelectAllView = (TextView) findViewById(R.id.tv_no_find_all_select);
		pauseView = (TextView) findViewById(R.id.tv_select_pause);

		searchEdit.setOnEditorActionListener(this);

		goBackView.setOnClickListener(this);
		selectAllView.setOnClickListener(this);
		pauseView.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		clearWordView.setOnClickListener(this);
		selectFileView.setOnClickListener(this);
		makeDirLayout.setOnClickListener(this);
		sortFileLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		cutLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		renameLayout.setOnClickListener(this);

		// The path bar shows one name per stack entry, and its click positions are the same
		// indices `navigateTo` uses to cut the stack.
		pathAdapter = new PathAdapter(this, toNameList(pathStack));
		fileAdapter = new FileAdapter(this, pathStack.get(pathStack.size() - 1).getFiles());
		// the handler keeps a reference to the adapter, so it is built once the adapter exists
		uiHandler = new UiHandler(this, fileAdapter);
		pathAdapter.setOnPathClickListener(this);
		fileAdapter.setOnFileClickListener(this);

		LinearLayoutManager pathLinearLayoutManager = new LinearLayoutManager(this);
		pathLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		pathRecyclerView.setLayoutManager(pathLinearLayoutManager);
		pathRecyclerView.setAdapter(pathAdapter);

		fileRecyclerView.setAdapter(fileAdapter);
		fileRecyclerView.addItemDecoration(new FileAdapter.SpaceDecoration(this));

		// set search placeholder
		searchEdit.setHint(String.format(Locale.getDefault(), getString(R.string.label_my_disk_select_current_file), pathStack.get(pathStack.size() - 1).getName()));

		// The scroll listener is given the activity itself.
		fileRecyclerView.addOnScrollListener(new ScrollListener(this));
	}

	private List<String> toNameList(List<PathEntry> pathEntries) {
		List<String> names = new ArrayList<>();
		for (PathEntry pathEntry : pathEntries) {
			names.add(pathEntry.getName());
		}
		return names;
	}

	// action
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_go_back:
				finish();
				break;
			case R.id.iv_clear_word:
				searchEdit.setText("");
				break;
			case R.id.iv_select_file:
				InputMethodManager manager1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before searching, the same way the keyboard's search action
				// does in `onEditorAction`.
				manager1.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				performSearch();
				break;
			case R.id.layout_make_dir:
				showCreateFolderDialog();
				break;
			case R.id.layout_sort_file:
				showSortMenu(v);
				break;
			case R.id.tv_select_pause:
				// Only clears the flag. The search thread sees it at its next file or directory
				// and unwinds.
				listing = false;
				break;
			case R.id.tv_all_select:
				// Jumps back to the bottom stack entry. `navigateTo` clears the search box, so the
				// last query is put back before the search is rerun from there.
				navigateTo(0);
				searchEdit.setText(lastSearchText);
				performSearch();
				break;
			case R.id.layout_copy:
				copySelected();
				break;
			case R.id.layout_cut:
				cutSelected();
				break;
			case R.id.layout_delete:
				// Selection is read from the adapter at click time, so an empty selection is
				// rejected before any dialog opens.
				if (getSelectedPaths().size() > 0) {
					showDeleteDialog();
				} else {
					ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_delete_have_not_choose);
				}
				break;
			case R.id.layout_rename:
				showRenameDialog();
				break;
		}
	}

	private void showRenameDialog() {
		// Renaming needs exactly one selected item: more than one and none each get their own
		// message.
		if (getSelectedPaths().size() > 1) {
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_rename_error_multi);
		} else if (getSelectedPaths().size() == 0) {
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_rename_error_select_none);
		} else {
			InputDialog.InputDialogBuilder builder;
			final String path = getSelectedPaths().get(0);
			FileItem fileItem = new FileItem(path);
			String defaultName = fileItem.name;
			// The extension is removed from the suggested name only for regular files. For
			// example, "photo.jpg" is offered as "photo", while a folder named "a.b" keeps its
			// full name.
			if (defaultName.contains(".") && fileItem.isFile()) {
				defaultName = defaultName.substring(0, defaultName.lastIndexOf("."));
			}

			builder = new InputDialog.InputDialogBuilder(this);
			builder.setTitle(R.string.title_wireless_disk_rename);
			builder.setInputText(defaultName);
			builder.setPositiveButton(R.string.common_ok, new RenameConfirmListener(this, builder, fileItem, path));
			builder.setNegativeButton(R.string.cancel, new RenameCancelListener(this, builder));
			builder.showDialog();
		}
	}

	final boolean renameFile(String filePath, String newName) {
		File file = new File(filePath);
		String suffix = "";
		// Keeps the original extension so the user only edits the base name. With "a.txt" renamed
		// to "b", the suffix is ".txt" and the target is "b.txt".
		if (file.getName().contains(".") && file.isFile()) {
			suffix = file.getName().substring(file.getName().lastIndexOf("."));
		}
		File newFile = new File(file.getParent() + File.separator + newName + suffix);
		// While the target exists, the copy-name label is appended to the base name again and
		// again. If "b.txt" exists, the target becomes "b" + label + ".txt", and so on until the
		// name is free.
		while (newFile.exists()) {
			newName = newName + getString(R.string.label_wireless_disk_copy_name_suffix);
			newFile = new File(file.getParent() + File.separator + newName + suffix);
		}
		// The media store entry is updated only after a successful rename, so that it follows the
		// file's new path.
		boolean success = file.renameTo(newFile);
		if (success) {
			MediaStoreHelper helper = new MediaStoreHelper(this);
			helper.updateMedia(filePath, newFile.getPath());
		}
		// The list is reloaded whether or not the rename worked.
		updateFileList();
		return success;
	}

	/**
	 * 删除对话框
	 */
	private void showDeleteDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setMessage(R.string.delete_confirm);
		builder.setOkButton(R.string.common_delete, new DeleteConfirmListener(this, builder));
		builder.setCancelButton(R.string.cancel, new DeleteCancelListener(this, builder));
		builder.create();
	}

	final void onMoveFinished() {
		// Deletes the currently selected paths and compares the count removed with the number
		// selected. Any shortfall shows a partial-move message.
		int removed = FileShareTasks.deleteFiles(getSelectedPaths());
		if (removed < getSelectedPaths().size())
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_move_partial);
		updateFileList();
	}

	private void copySelected() {
		// The snapshot of the selection is kept in `selectedPaths`, because `startCopy` and
		// `startMove` later copy from this list, not from the adapter.
		selectedPaths.clear();
		selectedPaths.addAll(getSelectedPaths());
		if (selectedPaths.size() < 1) {
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_copy_error_select_none);
		} else {
			beforeTransfer();
			// Mode 1 marks a copy; `cutSelected` passes 2 for a move.
			startTransfer(1, selectedPaths);
		}
	}

	private List<String> getSelectedPaths() {
		List<String> paths = new ArrayList<>();
		for (FileItem fileItem : fileAdapter.getItems()) {
			if (fileItem.isSelected()) {
				paths.add(fileItem.path);
				Log.e(TAG, "getSelectedFilePaths: " + fileItem.path);
			}
		}
		return paths;
	}

	private void cutSelected() {
		selectedPaths.clear();
		selectedPaths.addAll(getSelectedPaths());
		if (selectedPaths.size() < 1) {
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_move_error_select_none);
		} else {
			beforeTransfer();
			startTransfer(2, selectedPaths);
		}
	}

	final void beforeTransfer() {
	}

	public void startTransfer(int mode, List<String> selectedPaths) {
		// The fragment survives between transfers. Its mode and paths are overwritten every time
		// it is shown.
		if (scanFragment == null) {
			scanFragment = new ScanFragment();
		}
		scanFragment.setMode(mode);
		scanFragment.setPaths(selectedPaths);
		scanFragment.show(getSupportFragmentManager(), R.id.frame_scan_mgt);
	}

	private void showSortMenu(View anchor) {
		initSortMenu();
		// Drops the menu below the sort button, shifted 32 dp to the right.
		sortPopup.showAsDropDown(anchor, DisplayUtils.dpToPx(32), 0);
	}

	private void initSortMenu() {
		// The menu view is inflated once and reused. A new PopupWindow wraps it on every open.
		if (sortMenuView == null) {
			sortMenuView = getLayoutInflater().inflate(R.layout.menu_sort_file, null, false);
		}
		// The final `true` makes the popup focusable, so it takes touch and key focus while open.
		sortPopup = new PopupWindow(sortMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sortMenuView.setOnTouchListener(new SortMenuTouchListener(this));

		// Icon order must match the `sortMode` values: index 0 is default, 1 is A-Z, 2 is Z-A, 3
		// is the NO icon and 4 is the ON icon.
		if (sortIcons == null) {
			sortIcons = new ArrayList<>();
			sortIcons.add((ImageView) sortMenuView.findViewById(R.id.icon_sort_default));
			sortIcons.add((ImageView) sortMenuView.findViewById(R.id.icon_sort_AZ));
			sortIcons.add((ImageView) sortMenuView.findViewById(R.id.icon_sort_ZA));
			sortIcons.add((ImageView) sortMenuView.findViewById(R.id.icon_sort_NO));
			sortIcons.add((ImageView) sortMenuView.findViewById(R.id.icon_sort_ON));
		}
		for (int i = 0; i < sortIcons.size(); i++) {
			sortIcons.get(i).setVisibility(View.GONE);
		}
		// Only the icon of the current mode is shown. A `sortMode` outside 0 to 4 would throw
		// here.
		sortIcons.get(sortMode).setVisibility(View.VISIBLE);

		sortClickListener = new SortClickListener();
		View v = sortMenuView.findViewById(R.id.layout_sort_default);
		v.setOnClickListener(sortClickListener);
		sortMenuView.findViewById(R.id.layout_sort_AZ).setOnClickListener(sortClickListener);
		sortMenuView.findViewById(R.id.layout_sort_ZA).setOnClickListener(sortClickListener);
		sortMenuView.findViewById(R.id.layout_sort_old_to_new).setOnClickListener(sortClickListener);
		sortMenuView.findViewById(R.id.layout_sort_new_to_old).setOnClickListener(sortClickListener);
	}

	private void applySort() {
		// Sorts the top entry's own list in place, so the order persists when the user navigates
		// back to this entry.
		List<FileItem> currentFiles = pathStack.get(pathStack.size() - 1).getFiles();
		// sort mode (menu position) -> comparator type
		switch (sortMode) {
			case 0:
				Collections.sort(currentFiles, new FileUtils.SortComparator(0));
				break;
			case 1:
				Collections.sort(currentFiles, new FileUtils.SortComparator(3));
				break;
			case 2:
				Collections.sort(currentFiles, new FileUtils.SortComparator(4));
				break;
			case 3:
				Collections.sort(currentFiles, new FileUtils.SortComparator(1));
				break;
			case 4:
				Collections.sort(currentFiles, new FileUtils.SortComparator(2));
				break;
		}
		// `applySort` may run without the popup ever being built, so the dismiss is guarded.
		if (sortPopup != null)
			sortPopup.dismiss();
		fileAdapter.setItems(currentFiles);
	}

	private void performSearch() {
		// Re-arms the flag that pause or navigation may have cleared; otherwise the new search
		// would stop at once.
		listing = true;
		if (searchEdit.getText() != null && !searchEdit.getText().toString().equals("")) {
			// 重置目录入口到实际 (type 1 marks a search result entry)
			if (pathStack.get(pathStack.size() - 1).getType() != 1) {
				// A search entry lower in the stack means the user has entered a folder from
				// search results. The stack is then rebuilt from that folder's own parent chain,
				// so the new search nests under real directories.
				boolean isSearchResult = false;
				for (PathEntry pathEntry : pathStack) {
					if (pathEntry.getType() == 1) {
						isSearchResult = true;
						break;
					}
				}
				if (isSearchResult) {
					// The rebuilt stack comes from the top entry's parent entries, which drops the
					// old search entry between them.
					List<PathEntry> entries = pathStack.get(pathStack.size() - 1).getParentEntries();
					pathStack.clear();
					for (PathEntry entry : entries) {
						pathStack.add(entry);
					}
				}
			} else {
				// A search result on top is popped, so a new query replaces it instead of nesting
				// a search inside a search.
				pathStack.remove(pathStack.size() - 1);
			}
			// searching
			fileAdapter.setSearchMode(true);
			searchKeyword = searchEdit.getText().toString();
			lastSearchText = searchEdit.getText().toString();
			// The search root is whatever real directory is now on top after the stack fix-up
			// above.
			currentPath = pathStack.get(pathStack.size() - 1).getPath();
			File dir = new File(currentPath);
			if (dir.exists()) {
				searchResults.clear();
				searchEdit.setHint("");
				// The label joins the quoted keyword with a fixed "search results" suffix; the
				// entry's file list is the shared `searchResults` list.
				PathEntry searchEntry = new PathEntry("\"" + searchKeyword + "\"的搜索结果", searchResults);
				pathStack.add(searchEntry);
				makeDirLayout.setAlpha(0.5f);
				makeDirLayout.setEnabled(false);
				// 导航
				pathAdapter.setNames(toNameList(pathStack));
				// Binding the adapter to the same list instance lets matches appended on the UI
				// thread show up without rebinding.
				pathStack.get(pathStack.size() - 1).setFiles(searchResults);
				fileAdapter.setItems(searchResults);
				pauseView.setVisibility(View.VISIBLE);
				// A fresh thread is started for each search, and only when the search root exists.
				// A stale search is stopped only through the `listing` flag.
				new Thread(searchRunnable).start();
			}
		}
	}

	final void searchDirectory(String path) {
		File dir = new File(path);
		// Returns at once when `listing` is false, which is how a pause unwinds the whole
		// recursion.
		if (dir.exists() && dir.isDirectory() && listing) {
			File[] files = dir.listFiles();
			// unreadable directories list as null
			if (files == null) {
				return;
			}
			// Depth-first traversal: each entry is tested against the keyword, then searched
			// inside if it is a directory. Matching directories are also listed as results.
			for (File file : files) {
				if (!listing) {
					break;
				} else {
					// A plain, case-sensitive substring test on the file name. For example, "Doc"
					// matches "MyDoc.txt" but not "mydoc.txt".
					if (file.getName().contains(searchKeyword)) {
						// The list is shared with the adapter, so matches are added on the UI thread.
						final FileItem found = new FileItem(file.getAbsolutePath());
						// Appending to `searchResults` from this worker thread would race with the
						// adapter, so each match is posted to the UI thread, followed by a
						// refresh.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								searchResults.add(found);
							}
						});
						runOnUiThread(new SearchResultRefresher(this));
					}
				}
				// Recursion continues even after `listing` turns false mid-loop. The nested call
				// returns at once because it checks the flag first.
				if (file.isDirectory()) {
					searchDirectory(file.getAbsolutePath());
				}
			}
		}
	}

	final void refreshFileList() {
		fileAdapter.setItems(pathStack.get(pathStack.size() - 1).getFiles());
	}
	// click button end

	// path adapter click listener
	@Override
	public void navigateTo(int position) {
		// Ignores clicks beyond the stack and clicks while the adapter is in mode 1.
		if (position > pathStack.size() - 1 || fileAdapter.getMode() == 1)
			return;
		// Any navigation stops a running search, so it cannot keep adding to a list that is no
		// longer shown.
		listing = false;
		PathEntry target = pathStack.get(position);
		// Keeps entries 0 to `position`. For example, a stack of five with `position` 1 keeps two.
		// The field becomes a subList view of the previous list.
		pathStack = pathStack.subList(0, position + 1);
		// 更新path view
		pathAdapter.setNames(toNameList(pathStack));
		// 更新文件列表
		fileAdapter.setItems(pathStack.get(pathStack.size() - 1).getFiles());
		// 更新placeholder
		searchEdit.setText("");
		// 更新搜索隐藏
		if (pathStack.get(pathStack.size() - 1).getType() == 1) {
			// Landing on a search result hides the placeholder and offers a way to rerun the
			// search from the root.
			searchEdit.setHint("");
			// 至顶层目录
			if (pathStack.get(pathStack.size() - 2).getType() == 0 && (pathStack.get(pathStack.size() - 2).getPath() + File.separator).equals(FileStore.ROOT_DIR)) {
				// The entry below the search result is the root directory (checked by comparing
				// its path plus separator with ROOT_DIR), so searching from the root again would
				// find nothing new; the "no match" variant is shown instead.
				noMatchSelectAllView.setVisibility(View.VISIBLE);
			} else {
				// The search began in a subfolder, so the select-all view is offered to repeat it
				// from the root.
				selectAllView.setVisibility(View.VISIBLE);
			}
			makeDirLayout.setAlpha(0.5f);
			makeDirLayout.setEnabled(false);
		} else {
			searchEdit.setHint(String.format(Locale.getDefault(), getString(R.string.label_my_disk_select_current_file), pathStack.get(pathStack.size() - 1).getName()));
			selectAllView.setVisibility(View.GONE);
			noMatchSelectAllView.setVisibility(View.GONE);
			makeDirLayout.setAlpha(1f);
			makeDirLayout.setEnabled(true);
		}
	}
	// path adapter click listener end

	// Item click listener
	@Override
	public void enterDirectory(String dirPath) {
		// Entering a folder stops a running search before the stack grows.
		listing = false;
		PathEntry pathEntry = new PathEntry(dirPath);
		pathStack.add(pathEntry);
		pathAdapter.setNames(toNameList(pathStack));
		// Keeps the newest crumb in view once the path bar grows wider than the screen.
		pathRecyclerView.scrollToPosition(pathStack.size() - 1);
		// 更新文件列表
		fileAdapter.setItems(pathStack.get(pathStack.size() - 1).getFiles());
		// 更新placeholder
		searchEdit.setText("");
		searchEdit.setHint(String.format(Locale.getDefault(), getString(R.string.label_my_disk_select_current_file), pathStack.get(pathStack.size() - 1).getName()));
		selectAllView.setVisibility(View.GONE);
		noMatchSelectAllView.setVisibility(View.GONE);
		makeDirLayout.setAlpha(1f);
		makeDirLayout.setEnabled(true);
	}

	@Override
	public void showFooter() {
		// Showing the footer also halts any running search.
		listing = false;
		footerLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFooter() {
		// Hiding the footer sets `listing` back to true.
		listing = true;
		footerLayout.setVisibility(View.GONE);
	}
	// Item click listener end

	// cache related
	@Override
	public Bitmap loadPackageIcon(int position, FileItem fileItem) {
		// Returns the cached icon or null. On a miss, a loader thread is started; it later posts
		// message 1 so the adapter rebinds this row and finds the icon in the cache.
		Bitmap bitmap = getCachedBitmap(fileItem.path);
		if (bitmap == null) {
			// A new thread is started for every miss, so repeated binds before the first load
			// finishes can start several loaders for one path.
			new PackageIconThread(position, fileItem).start();
		}
		return bitmap;
	}

	@Nullable
	@Override
	public Bitmap loadThumbnail(int position, String imagePath) {
		Bitmap bitmap = getCachedBitmap(imagePath);
		// Same pattern as `loadPackageIcon`, except that message 2 is posted and no thread starts
		// while `loadingBlocked` is true.
		if (bitmap == null && !loadingBlocked) {
			new BitmapLoadThread(position, imagePath).start();
		}
		return bitmap;
	}

	private Bitmap getCachedBitmap(String path) {
		return bitmapCache.get(path);
	}

	private void cacheBitmap(String path, Bitmap bitmap) {
		// Keeps the first bitmap stored for a path when several loaders finish for it.
		if (getCachedBitmap(path) == null)
			bitmapCache.put(path, bitmap);
	}
	// cache related end

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// `IME_NULL` covers the Enter key from a hardware keyboard, which reports no IME action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			performSearch();
			return true;
		}
		return false;
	}

	private void showCreateFolderDialog() {
		InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(this);
		builder.setTitle(R.string.title_wireless_disk_new_folder);
		builder.setNegativeButton(R.string.cancel, new CreateFolderCancelListener(this, builder));
		builder.setPositiveButton(R.string.btn_wireless_disk_create_new_folder, new CreateFolderConfirmListener(this, builder));
		builder.showDialog();
	}

	// 创建文件夹
	final boolean createFolder(@NonNull String folderName) {
		// An empty name is rejected before any file system call.
		if (folderName.isEmpty()) {
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_create_folder_error_empty_name);
			return false;
		}
		// Uses the top stack entry's path, so the folder goes into the directory on screen.
		// `mkdir` creates only this one level.
		String path = getCurrentPath() + "/" + folderName;
		File file = new File(path);
		if (file.exists()) {
			ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_create_folder_error_exist);
			return false;
		}
		// The toast reports the outcome of `mkdir` whether it succeeded or failed.
		boolean success = file.mkdir();
		ToastHelper.getInstance().showMessage(success ? R.string.toast_wireless_disk_create_folder_success : R.string.toast_wireless_disk_create_folder_failed);
		// The list reload and keyboard dismissal happen only when the folder was really created.
		if (success) {
			updateFileList();
			if (this.getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			}
		}
		return true;
	}

	private void updateFileList() {
		fileAdapter.setItems(pathStack.get(pathStack.size() - 1).getFiles());
	}

	private String getCurrentPath() {
		return pathStack.get(pathStack.size() - 1).getPath();
	}

	// copy & cut
	public void onCopyConfirmed(String path) {
		// Called with the destination chosen elsewhere; the selection captured earlier in
		// `selectedPaths` is the source list.
		startCopy(path);
	}

	public void onMoveConfirmed(String path) {
		startMove(path);
	}

	public void startCopy(String absolutePath) {
		// The returned id is stored in the static field so that the handler's finish case can
		// dismiss this indicator.
		progressId = ProgressHelper.show(this, getString(R.string.toast_wireless_disk_copy_start), 3000L, new CopyProgressCallback(this));
		// The worker gets its own copy of the list, so a new selection made during the copy does
		// not change what is copied.
		new FileCopyThread(new ArrayList<>(selectedPaths), absolutePath).start();
	}

	public void startMove(String absolutePath) {
		progressId = ProgressHelper.show(this, getString(R.string.toast_wireless_disk_move_start), 3000L, new MoveProgressCallback(this));
		new FileMoveThread(new ArrayList<>(selectedPaths), absolutePath).start();
	}

	public void backPressed() {
		super.onBackPressed();
	}
	// copy & cut end

	// nested classes

	private class SortClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Row-to-mode mapping: default is 0, A-Z is 1, Z-A is 2, new-to-old is 3 and
			// old-to-new is 4, matching the icon order in `sortIcons`.
			switch (v.getId()) {
				case R.id.layout_sort_default:
					sortMode = 0;
					break;
				case R.id.layout_sort_AZ:
					sortMode = 1;
					break;
				case R.id.layout_sort_ZA:
					sortMode = 2;
					break;
				case R.id.layout_sort_old_to_new:
					sortMode = 4;
					break;
				case R.id.layout_sort_new_to_old:
					sortMode = 3;
					break;
			}
			// set icon
			for (int i = 0; i < sortIcons.size(); i++) {
				sortIcons.get(i).setVisibility(View.GONE);
			}
			sortIcons.get(sortMode).setVisibility(View.VISIBLE);
			// Sorting also dismisses the popup and rebinds the adapter.
			applySort();
		}
	}

	private class PackageIconThread extends Thread {
		private FileItem fileItem;
		private int position;

		public PackageIconThread(int position, FileItem fileItem) {
			this.fileItem = fileItem;
			this.position = position;
		}

		@Override
		public void run() {
			// Reads the APK archive at the file's path to get its icon without installing it.
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(fileItem.path, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				// Pointing both source dirs at the archive lets `loadIcon` load the icon from the
				// file itself.
				applicationInfo.sourceDir = fileItem.path;
				applicationInfo.publicSourceDir = fileItem.path;
				Drawable d = applicationInfo.loadIcon(packageManager);
				if (d != null) {
					if (d instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						// The default activity icon is neither cached nor posted, so no row
						// refresh is sent for it.
						if (bitmap == ((BitmapDrawable) packageManager.getDefaultActivityIcon()).getBitmap()) {
							return;
						}
						cacheBitmap(fileItem.path, bitmap);
						fileItem.setIcon(d);
					}
					// A refresh is still sent for non-bitmap drawables, even though they are not
					// cached or set on the item.
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	private class BitmapLoadThread extends Thread {
		private int position;
		private String path;

		public BitmapLoadThread(int position, String path) {
			this.position = position;
			this.path = path;
		}

		@Override
		public void run() {
			// Decodes a scaled-down image at the adapter's thumbnail size off the UI thread. A
			// null result posts nothing.
			Bitmap bitmap = ImageCompressor.compress(path, FileAdapter.THUMBNAIL_SIZE);
			synchronized (this) {
				if (bitmap != null) {
					cacheBitmap(path, bitmap);
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = position;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	// handlers
	private static class UiHandler extends Handler {
		/**
		 * Holds the adapter weakly, so a pending message does not keep the adapter alive.
		 */
		private WeakReference<FileAdapter> adapterRef;
		/**
		 * Strong reference to the activity. It is cleared in `onDestroy`, after which copy and
		 * move results no longer reload any list.
		 */
		private Context context;

		UiHandler(Context context, FileAdapter adapter) {
			this.context = context;
			this.adapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 is an APK icon loaded and 2 a thumbnail loaded, both with the row
			// in `arg1`; 3 is copy finished and 4 is move finished.
			int what = msg.what;
			FileAdapter adapter = adapterRef.get();
			switch (what) {
				// icon of a package loaded
				case 1:
					if (adapter != null)
						adapter.notifyItemChanged(msg.arg1);
					break;
				// image thumbnail loaded
				case 2:
					if (adapter != null)
						adapter.notifyItemChanged(msg.arg1);
					break;
				// copy finished
				case 3:
					refreshActivity();
					// Dismisses the indicator only once; the id is reset so a repeated message
					// does nothing.
					if (progressId > 0) {
						ProgressHelper.dismiss(progressId);
						progressId = 0;
					}
					ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_copy_files_finish);
					break;
				// move finished
				case 4:
					refreshActivity();
					if (progressId > 0) {
						ProgressHelper.dismiss(progressId);
						progressId = 0;
					}
					ToastHelper.getInstance().showMessage(R.string.toast_wireless_disk_move_files_finish);
					break;

			}
		}

		private void refreshActivity() {
			// Skips the reload when the context has been cleared.
			if (context instanceof SelectFileActivity) {
				((SelectFileActivity) context).updateFileList();
			}
		}
	}
	// end of handlers

	// thread
	private class FileCopyThread extends Thread {

		private List<String> paths;
		private String destination;

		public FileCopyThread(List<String> paths, String destination) {
			this.paths = paths;
			this.destination = destination;
		}

		@Override
		public void run() {
			// Copies each path into the same destination directory, then always sends message 3,
			// whatever failed on the way.
			for (String path : paths) {
				copyFile(path, destination);
			}
			uiHandler.sendEmptyMessage(3);
		}

		private boolean copyFile(String sourceFilePath, String destinationDirPath) {
			File file = new File(sourceFilePath);
			if (!file.exists())
				return false;
			// Directories go to `copyDirectory`, which calls back into this method for each child.
			// The two recursions together walk the whole tree.
			if (file.isDirectory()) {
				copyDirectory(sourceFilePath, destinationDirPath);
			} else {
				// The destination must be an existing directory or creatable with `mkdirs`. If it
				// is an existing file or cannot be created, this file is skipped.
				File destinationDir = new File(destinationDirPath);
				// 目标路径为文件或无法创建
				if ((destinationDir.exists() && destinationDir.isFile())
						|| (!destinationDir.exists() && !destinationDir.mkdirs())) {
					return false;
				}
				// The target path is passed through `FileUtils.uniqueName` before writing, so the
				// copy lands beside any same-named file already there.
				String conflictSafePath = FileUtils.uniqueName(destinationDir.getAbsolutePath() + File.separator + file.getName());
				File newFile = new File(conflictSafePath);
				// 可能无写入权限，保存失败；
				if (copyFileChannel(file, newFile)) {
					// Only a successful byte copy is announced to the media scanner.
					MediaStoreHelper helper = new MediaStoreHelper(SelectFileActivity.this);
					helper.scanNewFile(newFile.getPath());
				}
			}
			return true;
		}

		private boolean copyDirectory(String sourceDirPath, String destinationDirPath) {
			File sourceDir = new File(sourceDirPath);
			if (!sourceDir.exists() || !sourceDir.isDirectory())
				return false;
			File destinationDir = new File(destinationDirPath);
			// 目标路径为文件或无法创建
			if ((destinationDir.exists() && destinationDir.isFile())
					|| (!destinationDir.exists() && !destinationDir.mkdirs())) {
				return false;
			}
			// The copied folder gets its name through the same `uniqueName` step, then its
			// children are copied into it.
			String conflictSafePath = FileUtils.uniqueName(destinationDir.getAbsolutePath() + File.separator + sourceDir.getName());
			File newDir = new File(conflictSafePath);
			newDir.mkdirs();
			// `listFiles` returns null for unreadable directories, which ends this branch after
			// the empty target folder has been made.
			File[] children = sourceDir.listFiles();
			if (children == null)
				return false;
			for (File file : children) {
				copyFile(file.getAbsolutePath(), newDir.getAbsolutePath());
			}
			return true;
		}

		public boolean copyFileChannel(File sourceFile, File destFile) {
			FileChannel sourceChannel = null;
			FileChannel destChannel = null;
			FileInputStream sourceStream = null;
			FileOutputStream destStream = null;
			try {
				sourceStream = new FileInputStream(sourceFile);
				destStream = new FileOutputStream(destFile);
				sourceChannel = sourceStream.getChannel();
				destChannel = destStream.getChannel();
				// Copies the whole source in a single `transferTo` call, starting at offset 0 for
				// `sourceChannel.size()` bytes.
				sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during opening or transfer reports failure. The finally block
				// still runs to close whatever was opened.
				return false;
			} finally {

				// Each close has its own try, so one failing close does not skip the others.
				try {
					sourceStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					sourceChannel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					destStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					destChannel.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return true;
		}
	}

	private class FileMoveThread extends Thread {
		private List<String> paths;
		private String destination;

		public FileMoveThread(List<String> paths, String destination) {
			this.paths = paths;
			this.destination = destination;
		}

		@Override
		public void run() {
			for (String path : paths) {
				moveFile(path, destination);
			}
			// Message 4 is sent after every path has been tried, whether or not the moves
			// succeeded.
			uiHandler.sendEmptyMessage(4);
		}

		/**
		 * 移动文件(原位置删除)
		 */
		public boolean moveFile(String sourceFilePath, String destinationDirPath) {
			boolean result = false;
			File file = new File(sourceFilePath);
			if (file.exists()) {
				// A directory move always reports true here, whatever `moveDirectory` returned.
				if (file.isDirectory()) {
					moveDirectory(sourceFilePath, destinationDirPath);
					result = true;
				} else {
					File destinationDir = new File(destinationDirPath);
					// 目标路径为文件或无法创建
					if ((destinationDir.exists() && destinationDir.isFile())
							|| (!destinationDir.exists() && !destinationDir.mkdirs())) {
						return false;
					}
					String conflictSafePath = FileUtils.uniqueName(destinationDir.getAbsolutePath() + File.separator + file.getName());
					File newFile = new File(conflictSafePath);
					// 可能无写入权限，保存失败；
					result = file.renameTo(newFile);
					// Renaming updates the media store entry from the old path to the new one,
					// only when it succeeds.
					if (result) {
						MediaStoreHelper helper = new MediaStoreHelper(SelectFileActivity.this);
						helper.updateMedia(sourceFilePath, newFile.getPath());
					}
				}
			}
			return result;
		}

		/**
		 * 移动文件夹(原位置删除)
		 */
		private boolean moveDirectory(String sourceDirPath, String destinationDirPath) {
			boolean result = false;
			File sourceDir = new File(sourceDirPath);
			if (sourceDir.exists() && sourceDir.isDirectory()) {
				File destinationDir = new File(destinationDirPath);
				// 目标路径为文件或无法创建
				if ((destinationDir.exists() && destinationDir.isFile())
						|| (!destinationDir.exists() && !destinationDir.mkdirs())) {
					return false;
				}
				// Builds a new folder under the destination, moves each child into it, then
				// removes the source.
				String conflictSafePath = FileUtils.uniqueName(destinationDir.getAbsolutePath() + File.separator + sourceDir.getName());
				File newDir = new File(conflictSafePath);
				newDir.mkdirs();
				File[] children = sourceDir.listFiles();
				if (children == null)
					return false;
				for (File file : children) {
					moveFile(file.getAbsolutePath(), newDir.getAbsolutePath());
				}
				// `File.delete` removes only empty directories. If any child failed to move, the
				// source folder stays and the result is false.
				result = sourceDir.delete();
			}
			return result;
		}
	}
	// copy end
}
