/*
 * Backs a file browser over labelled paths for one device: loadRoot builds items for the root
 * paths on a background executor and posts them to the bound items list on the main thread, and
 * opening a folder pushes its path onto pathStack and replaces items with its listing.
 * childrenCache keeps each visited level's item list, keyed by folder path or rootKey for the
 * root, so onBack can pop the stack and restore the parent without listing again. Selection lives
 * in selectedItems and is mirrored into selectionMode and the count observables. Label changes
 * reported through onLabelsChanged patch rootPaths, the cached root list and, at root, the visible
 * items. setRootPaths must precede loadRoot, and setDevice too whenever a root path may be missing
 * from disk.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.model;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.preview.PreviewActivity;
import com.soldetra.soldetra.ui.preview.PreviewFragment;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;
import com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFileItem;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WirelessDiskPreviewViewModel implements LabelsFragment.LabelChangeListener {

	/**
	 * All selected items
	 */
	private List<LabelFileItem>          selectedItems;

	/**
	 * Device whose labels are browsed; its row id keys label deletions, and onLabelsChanged checks
	 * whether it is still among the current labels.
	 */
	private       LabelMessage           device;
	private       LabelsFragment.LabelChangeListener    listener;
	/**
	 * Top-level paths; onLabelsChanged replaces it with a copy before each edit.
	 */
	private       List<String>           rootPaths;
	private       DeviceConnectionController   host;

	/**
	 * Cache key for the root list; onBack also uses it as the parent path once the stack is empty.
	 */
	private final String rootKey = "ROOT_PATH";

	public       ObservableField<String>    titleText         = new ObservableField<>();
	public       ObservableField<String>    selectedCountText = new ObservableField<>();
	public  ObservableInt             selectedCount = new ObservableInt();
	/**
	 * Folders entered, newest first: push adds at the head and getFirst reads the current folder,
	 * so an empty stack means the root is shown.
	 */
	public       LinkedList<String>         pathStack         = new LinkedList<>();
	/**
	 * Item lists per level, keyed by folder path or rootKey; written from the executor thread in
	 * loadRoot and from the main thread elsewhere.
	 */
	public ConcurrentHashMap<String, List>   childrenCache     = new ConcurrentHashMap<>();
	/**
	 * All labeled items
	 */
	public       ObservableArrayList        items             = new ObservableArrayList<>();
	public       ObservableBoolean selectionMode     =
					new ObservableBoolean(false);

	public WirelessDiskPreviewViewModel() {
		selectedItems = new ArrayList<>();
	}

	public void setDevice(LabelMessage device) {
		this.device = device;
	}

	public void setListener(LabelsFragment.LabelChangeListener listener) {
		this.listener = listener;
	}

	public void setHost(DeviceConnectionController host) {
		this.host = host;
	}

	/**
	 * Building the items, including any label cleanup in buildItems, runs off the main thread;
	 * only the addAll onto the bound list is posted to the main looper.
	 */
	public void loadRoot() {
		AppConfig.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final List<LabelFileItem> rootItems =
								buildItems(rootPaths);
				childrenCache.put(rootKey, rootItems);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						items.addAll(rootItems);
					}
				});
			}
		});
	}

	/**
	 * Builds the items for the given paths. At the root level, labels of
	 * files that no longer exist are deleted instead.
	 *
	 * @param paths The paths of the items
	 * @return The built items
	 */
	private List<LabelFileItem> buildItems(List<String> paths) {
		List<LabelFileItem> result   = new ArrayList<>();
		for (String filePath : paths) {
			// Check file existence
			if (pathStack.isEmpty() &&
							!new File(filePath).exists()) {
				// This branch is reached only while pathStack is empty, that is when building the
				// root list; inside a folder loadDirectory has already pushed a path, so missing
				// entries still become items there.
				DbManager.getInstance().deleteLabelJoin(
								filePath, device.getRowId());
			} else {
				result.add(new LabelFileItem(filePath, this));
			}
		}
		return result;
	}

	public void setTitle(String title) {
		titleText.set(title);
	}

	public void setRootPaths(List<String> rootPaths) {
		this.rootPaths = rootPaths;
	}

	/**
	 * Collects the files of the selected items in selection order; selection mode is left only
	 * once the dialog reports an action done.
	 */
	public void shareSelected() {
		ArrayList sharedFiles = new ArrayList<>();
		for (LabelFileItem item : selectedItems) {
			sharedFiles.add(item.getFile());
		}
		host.showFileDialog(sharedFiles, new FileActions.ActionCallback() {
			@Override
			public void onActionDone() {
				// Exit selection
				exitSelection();
			}
		});
	}

	/**
	 * Opens the label editor only when exactly one item is selected, passing this as listener so
	 * edits come back through onLabelsChanged; any exception there is swallowed, and zero or
	 * several selected items show a toast instead.
	 */
	public void showSelectedFragment() {
		if (selectedCount.get() == 1) {
			try {
				LabelFileItem labeledItem = selectedItems.get(0);
				U9File sharedFile = labeledItem.getFile();
				String path = sharedFile.getPath();
				ChooserSingleton.getInstance().showFragment(
								LabelsFragment.newInstance(path, this));
			} catch (Exception e) {
				// Ignored
			}
		} else {
			ToastHelper.getInstance().showMessage(R.string.title_label_error_text);
		}
	}

	/**
	 * Traced from selection mode: the list is cleared and the flag set false, then
	 * updateSelectionState turns the flag on again, sees zero items, turns it off, resets every
	 * item and writes count 0.
	 */
	public void exitSelection() {
		// Clear selection
		if (selectionMode.get()) {
			clearSelection();
			selectionMode.set(false);
		}
		updateSelectionState();
	}

	private void clearSelection() {
		selectedItems.clear();
	}

	public void addSelected(LabelFileItem selectedItem) {
		selectedItems.add(selectedItem);
		updateSelectionState();
	}

	/**
	 * The first addSelected finds the mode off, switches it on and makes all items selectable;
	 * when the list drops to zero the mode is switched off again and every selected flag cleared.
	 * The count text and count are refreshed on every call.
	 */
	private void updateSelectionState() {
		if (!selectionMode.get()) {
			selectionMode.set(true);
			setAllSelectable(true);
		}
		if (selectedItems.size() == 0 && selectionMode.get()) {
			selectionMode.set(false);
			setAllSelectable(false);
		}
		selectedCountText.set(DisplayUtils.getString(
						R.string.title_disk_selection_selected_count,
						selectedItems.size()));
		selectedCount.set(selectedItems.size());
	}

	private void setAllSelectable(boolean selectable) {
		applySelectable(selectable, false);
	}

	/**
	 * With selected true each item's selected flag follows selectable; with false, flags are
	 * cleared only when turning selectability off, so entering selection mode keeps existing
	 * checks. Entries that are not LabelFileItem are skipped.
	 */
	private void applySelectable(boolean selectable, boolean selected) {
		for (Object item : items) {
			if (item instanceof LabelFileItem) {
				LabelFileItem cloudItem = (LabelFileItem) item;
				cloudItem.selectMode.set(selectable);
				if (selected) {
					cloudItem.selected.set(selectable);
				} else {
					if (!selectable) {
						cloudItem.selected.set(false);
					}
				}
			}
		}
	}

	/**
	 * Removing the last selected item leaves selection mode through updateSelectionState.
	 */
	public void removeSelected(LabelFileItem selectedItem) {
		selectedItems.remove(selectedItem);
		updateSelectionState();
	}

	public void openFile(U9File file
	) {
		openEntry(file);
	}

	/**
	 * Entries of type 0 are browsed in place with loadDirectory; every other type goes to the
	 * preview.
	 */
	private void openEntry(U9File file) {
		if (file.getType() == 0) {
			loadDirectory(file);
		} else {
			openPreview(file);
		}
	}

	/**
	 * The list the preview pages through is the root paths when at root, otherwise the visible
	 * entries of the current folder at the head of pathStack.
	 */
	private void openPreview(U9File file) {
		ArrayList<U9File> previewableList = new ArrayList<>();
		boolean isPreviewable = PreviewActivity.isPreviewable(file);
		// Resolve preview items
		if (pathStack.isEmpty()) {
			for (String rootFile : rootPaths) {
				U9File u9File = new U9File(rootFile);
				addPreviewable(
								previewableList, isPreviewable, u9File);
			}
		} else {
			String parentPath= pathStack.getFirst();
			File[] files = new File(parentPath).listFiles(
							new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return isVisibleFile(pathname);
				}
			});
			// listFiles returns null when the folder cannot be listed, leaving the preview list
			// empty.
			if (files != null) {
				for (File sFile : files) {
					String path = sFile.getPath();
					U9File u9File = new U9File(path);
					addPreviewable(
									previewableList, isPreviewable, u9File);
				}
			}
		}
		// The list holds new U9File objects (compared by reference), so the file is found by path.
		int index = -1;
		// If no entry matches, index stays -1 and is passed to the fragment unchanged.
		for (int i = 0; i < previewableList.size(); i++) {
			if (previewableList.get(i).getPath().equals(file.getPath())) {
				index = i;
				break;
			}
		}
		// Show preview
		ChooserSingleton.getInstance().showFragment(
						PreviewFragment.newInstance(
										previewableList, index, host, true, this
						));
	}

	/**
	 * Names starting with a dot are hidden unless the app setting shows hidden files.
	 */
	private boolean isVisibleFile(File file) {
		// Filter hidden files
		return AppConfig.getInstance().isShowHiddenFiles() ||
						!file.getName().startsWith(".");
	}

	/**
	 * When the tapped file is previewable only previewable entries are kept; otherwise every entry
	 * that is a regular file is kept, so folders never enter the list.
	 */
	private void addPreviewable(
					ArrayList<U9File> previewableList,
					boolean isPreviewable,
					U9File currentFile) {
		boolean thisPreviewable = PreviewActivity.isPreviewable(currentFile);
		if (isPreviewable) {
			if (thisPreviewable) {
				previewableList.add(currentFile);
			}
		} else {
			if (currentFile.isFile()) {
				previewableList.add(currentFile);
			}
		}
	}

	/**
	 * The path is pushed before the listing starts, so a second tap on the same folder while it
	 * loads returns early, and the posted callback can tell whether the user has since navigated
	 * away.
	 */
	private void loadDirectory(final U9File dir) {
		final String parentPath = dir.getPath();
		if (pathStack.contains(parentPath)) {
			// Already loaded
			return;
		}
		pathStack.push(parentPath);
		AppConfig.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				File[] files = new File(parentPath).listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return isVisibleFile(pathname);
					}
				});
				final List<String> paths = new ArrayList<>();
				if (files != null) {
					for (File file : files) {
						paths.add(file.getPath());
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The folder was left before its listing finished
						if (pathStack.isEmpty() ||
										!TextUtils.equals(pathStack.getFirst(), parentPath)) {
							return;
						}
						// Runs after the push, so buildItems skips the root-only label cleanup
						// here.
						List<LabelFileItem> subItems = buildItems(paths);
						childrenCache.put(parentPath, subItems);
						// The folder's contents replace the whole list; the previous level stays
						// in childrenCache for onBack.
						items.clear();
						items.addAll(subItems);
					}
				});
			}
		});
	}

	/**
	 * Leaves selection mode, or pops the current folder and shows its parent.
	 * @return false if there was nothing to go back from
	 */
	public boolean onBack() {
		// A back press in selection mode only leaves selection; a further press navigates.
		if (selectionMode.get()) {
			exitSelection();
		} else {
			if (!pathStack.isEmpty()) {
				// Pop the current folder
				String currentFile = pathStack.pop();
				// Release the cache
				childrenCache.remove(currentFile);
				// Resolve the parent path
				String parentPath;
				if (!pathStack.isEmpty()) {
					parentPath = pathStack.getFirst();
				} else {
					// Back to the root
					parentPath = rootKey;
				}
				// useRoot is true exactly when the stack emptied; the U9File built from rootKey is
				// then not consulted by refreshItems.
				boolean useRoot = TextUtils.equals(parentPath, rootKey);
				U9File parentFile = new U9File(parentPath);
				// Update recycler view
				refreshItems(useRoot, parentFile);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Restores from the cache without touching the disk; e.g. backing out of /a/b with the stack
	 * [/a/b, /a] pops /a/b, drops its cache entry and shows the list cached under /a.
	 */
	private void refreshItems(boolean useRoot, U9File parentFile) {
		List parentItems;
		if (useRoot) {
			parentItems = childrenCache.get(rootKey);
		} else {
			String parentPath = parentFile.getPath();
			parentItems = childrenCache.get(parentPath);
		}
		items.clear();
		items.addAll(parentItems);
	}

	/**
	 * Forwards to the outer listener first; the rest runs only when a label list is given: if this
	 * device is absent from it the changed path leaves the root, otherwise it is added when new.
	 */
	@Override
	public void onLabelsChanged(List<LabelMessage> currentLabels,
	                            String changedPath) {
		if (listener != null) {
			listener.onLabelsChanged(currentLabels, changedPath);
		}
		if (currentLabels != null) {
			exitSelection();
			if (!currentLabels.contains(device)) {
				// The label was removed: drop the item from the root list
				rootPaths = new ArrayList<>(rootPaths);
				rootPaths.remove(changedPath);
				List baseRootItems =
								childrenCache.get(rootKey);
				if (baseRootItems != null) {
					for (Object baseRootItem : baseRootItems) {
						if (baseRootItem instanceof LabelFileItem) {
							LabelFileItem rootItem =
											(LabelFileItem) baseRootItem;
							if (TextUtils.equals(
											rootItem.getFile().getPath(),
											changedPath)) {
								// Removal inside the loop is followed straight by return, so
								// iteration never continues over the changed list.
								baseRootItems.remove(rootItem);
								// Remove from the current page
								if (pathStack.isEmpty()) {
									// Only the root page shows root items; inside a folder the
									// visible list is untouched and the shortened root list
									// appears after backing out.
									items.remove(rootItem);
								} else {
									childrenCache.put(rootKey, baseRootItems);
								}
								return;
							}
						}
					}
				}
			} else {
				// A newly labelled path is appended to the cached root list and to rootPaths.
				if (!rootPaths.contains(changedPath)) {
					rootPaths = new ArrayList<>(rootPaths);
					rootPaths.add(changedPath);
					// Add the changed path
					LabelFileItem rootItem =
									new LabelFileItem(changedPath, this);
					// If loadRoot has not cached a root list yet, the new path still reaches
					// rootPaths and, at root, the visible items.
					List rootItems =
									childrenCache.get(rootKey);
					if (rootItems != null) {
						rootItems.add(rootItem);
						childrenCache.put(rootKey, rootItems);
					}
					// Add to current page
					if (pathStack.isEmpty()) {
						items.add(rootItem);
					}
				}
			}
		}
	}
}
