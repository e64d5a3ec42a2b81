/*
 * Lets the user pick files to copy or move to a disk, either by media category (mode 0) or by
 * browsing storage directories (mode 1), as chosen from the launching intent. In category mode,
 * background threads query FileQuery, drop records whose files no longer exist, group the results,
 * sort them and hand the lists to ImageListFragment or FileListFragment on the UI thread.
 * pathStack holds the breadcrumb shown by PathAdapter, and refreshPathList then refreshContent
 * turn its depth into what is loaded. Selection is shared through selectedPaths, and currentItems
 * is the list that select-all counts against. initData must run before initViews, which reads the
 * storage roots, flags and fragments it sets up.
 */
package com.soldetra.soldetra.ui.filemanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.filemanager.adapter.PathAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ActivityFileChooser extends MyBaseFragmentActivity implements
View.OnClickListener, PathAdapter.OnPathClickListener {

	/**
	 * Read from the intent extra "AllToWirelessDisk"; when true, paths for which
	 * FileStore.shouldSkip returns true are left out of select-all, and the move button stays
	 * visible.
	 */
	public boolean allToWirelessDisk = false;// 能否拷贝到无线磁盘
	/**
	 * True only when pathStack holds a single entry and fileType is Picture or Doc; refreshContent
	 * then runs a full grouping scan instead of listing a single group.
	 */
	public boolean isCategoryRoot = false;
	/**
	 * Maps folder names to display labels; it is filled once in the static block below.
	 */
	public static final Map<String, String> DIR_NAMES = new HashMap<String, String>();

	static {
		DIR_NAMES.put("Screenshots", "截图");
		DIR_NAMES.put("Camera", "照片");
		DIR_NAMES.put("soldetra_alpha_recv", "Acme alpha接收文件");
		DIR_NAMES.put("soldetra_recv", "Acme接收文件");

		DIR_NAMES.put("WeiXin", "微信");
		DIR_NAMES.put("Download", "浏览器下载");
		DIR_NAMES.put("UCDownloads", "UC浏览器下载");

		DIR_NAMES.put("soldetra", "Acme wifi");
		DIR_NAMES.put("soldetra_alpha", "Acme wifi alpha");

		DIR_NAMES.put("Pictures", "手机图片");
		DIR_NAMES.put("DCIM", "相机");
		DIR_NAMES.put("Pictures", "手机图片");

		DIR_NAMES.put("tencent", "腾讯");
		DIR_NAMES.put("qqmusic", "qq音乐");
		DIR_NAMES.put("BaiduNetdisk", "百度网盘");
		DIR_NAMES.put("Netease", "网易");
		DIR_NAMES.put("MyU9disk", "Acme优盘");
	}

	public final String TAG = getClass().getName();

	// 模式
	public int mode = 0; // 0 分类浏览器 1 系统文件管理器

	/**
	 * Set to true at the end of initData.
	 */
	public boolean initialized = false;
	public boolean oneFile = false;
	/**
	 * From the "ChooseFileType" extra: 0 selects directory mode; 1 to 6 select Picture, Video,
	 * Music, Doc, Apk and Zip; any other value leaves fileType unset.
	 */
	public int chooseFileType = 0;

	// 屏幕高度
	public int screenHeight = 0;
	/**
	 * One third of screenHeight, computed in initViews; for example, 1920 gives 640.
	 */
	public int listHeight = 0;

	// 存储设备
	public boolean hasMultipleStorage = false;
	/**
	 * The first mounted volume from getStoragePaths; it is never empty, because that method falls
	 * back to the primary external storage.
	 */
	public String rootPath = "";
	/**
	 * The second mounted volume, set only when more than one volume is mounted.
	 */
	public String secondaryPath = null;
	public List<String> storagePaths = new ArrayList<String>();

	// 标题栏相关
	private TextView titleView;
	private TextView selectAllView;

	// 路径列表
	private List<String> pathStack = new ArrayList<String>(); // 路径
	/**
	 * Its adapter is built on pathStack, so pathStack changes show after refreshPathList calls
	 * notifyDataSetChanged.
	 */
	private RecyclerView vPathList; // 路径列表
	private PathAdapter adapter; // 路径列表适配器

	// file list
	public FileListFragment fileListFragment;

	// 图片选择
	public ImageListFragment imageListFragment;
	public FileQuery fileQuery;
	public FileQuery.FileType fileType;
	/**
	 * Defaults to -1.
	 */
	int selectedIndex = -1;

	// 按照文件名排序
	public FileQuery.SortOrder sortOrder = FileQuery.SortOrder.nameUp;

	// 文件浏览器的内容

	public ArrayList<Map<String, String>> currentItems = new ArrayList<Map<String,String>>();

	// 选中的路径
	public ArrayList<String> selectedPaths = new ArrayList<String>();//保存选择的唯一标示--即路径(path)

	// 已选择和图片分组list
	public Map<String, Parcelable> layoutStates;
	/**
	 * Picture groups keyed by parent directory path, plus one key equal to the "other" label.
	 * Reads and writes in the scan and load threads and in onDestroy synchronize on this map.
	 */
	public Map<String, ArrayList<Map<String, String>>> picturesByDir = new HashMap<String, ArrayList<Map<String, String>>>();
	/**
	 * Document groups keyed by the localized label of each document type.
	 */
	public Map<String, ArrayList<Map<String, String>>> docsByCategory = new HashMap<String, ArrayList<Map<String, String>>>();

	/**
	 * Key of the document group that FileListLoadThread lists; DocumentScanThread resets it to
	 * null.
	 */
	public String docDirKey ;
	/**
	 * Key of the picture group that FileListLoadThread lists; ImageScanThread resets it to null.
	 */
	public String pictureDirKey;
	//扫描手机中的图片
	class ImageScanThread extends Thread {

		private ImageScanThread() {
		}

		/**
		 * Rebuilds the picture groups from a fresh query. Directories with more than five images
		 * become their own folder entries, and the rest merge into a single "other" entry.
		 */
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(getString(R.string.label_scanning_image));
				}
			});
			// scan image from device
			final ArrayList<Map<String, String>> images = new ArrayList<Map<String, String>>();
			// The lock is held for the whole rebuild, so FileListLoadThread cannot copy a group
			// while it is half filled.
			synchronized (picturesByDir) {
			for (Entry<String, ArrayList<Map<String, String>>> e : picturesByDir
					.entrySet()) {
				// Only the lists are cleared and the keys stay. A directory with no pictures left
				// keeps an empty list, which then adds nothing to "other".
				e.getValue().clear();
			}

			Cursor cur = fileQuery.query(FileQuery.FileType.Picture, sortOrder);
			// 图片较少的目录归入“其他”
			final ArrayList<Map<String, String>> others = new ArrayList<Map<String, String>>();

			if (cur != null) {

				if (cur.moveToFirst()) {
					do {
						Map<String, String> item = new HashMap<String, String>();

						int columnIndex = cur
								.getColumnIndex(MediaStore.Files.FileColumns.DATA);
						String path = cur.getString(columnIndex);

						File imageFile = new File(path);
						// A record whose file is gone is deleted through handleMissingFile instead
						// of being shown.
						if(imageFile.exists()){
							item.put("title",
									FileInfoUtil.getTitle(imageFile));
							item.put("path", imageFile.getPath());
							item.put("type", "file");
							item.put("info",
									FileInfoUtil.getInfo(imageFile));
							item.put("image", "icon_category_file");
							item.put("date",
									Long.valueOf(imageFile.lastModified())
									.toString());

							final String dirPath = imageFile.getParent();
							// The first image in a directory creates its list, and later images
							// append to it. For example, two files in the same directory end up in
							// one list of size 2.
							if (!picturesByDir.containsKey(dirPath)) {
								ArrayList<Map<String, String>> dirItems = new ArrayList<Map<String, String>>();
								dirItems.add(item);
								picturesByDir.put(dirPath, dirItems);
							} else {
								final ArrayList<Map<String, String>> items = picturesByDir
										.get(dirPath);
								items.add(item);
							}
						}else{
							handleMissingFile(FileQuery.FileType.Picture, cur.getString(columnIndex));
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}

			for (Entry<String, ArrayList<Map<String, String>>> entry : picturesByDir
					.entrySet()) {
				final Map<String, String> folder = new HashMap<String, String>();
				List<Map<String, String>> child = entry.getValue();
				String key = entry.getKey();
				final File f = new File(key);

				// A directory with 5 images goes into "other", while one with 6 gets its own
				// folder entry.
				if (child.size() <= 5) {
					others.addAll(child);
					continue;
				}

				folder.put("title", f.getName());
				folder.put("path", f.getPath());
				folder.put("type", "image_dir");
				folder.put("info", "数量："
						+ child.size());
				folder.put("image",
						"icon_category_dir");

				if (child.size() > 0) {
					// A folder's date is the date of its first item in cursor order, and sortItems
					// orders the folders by that.
					String date = child.get(0).get("date");
					folder.put("date", date);
					images.add(folder);
				}

			}
			pictureDirKey = null;//清空
			
			// Sorting happens before "other" is appended, so "other" stays last whatever the sort
			// order.
			sortItems(images, sortOrder);
			// 其他
			Map<String, String> folder = new HashMap<String, String>();
			folder.put("title", getString(R.string.image_other));
			// The path and the map key are both the label, so the "other" group is looked up by
			// its title.
			folder.put("path", getString(R.string.image_other));
			folder.put("type", "image_dir");
			folder.put("info", "数量：" + others.size());
			folder.put("image", "icon_category_dir");

			// "other" is listed only when it has items, but its list is stored under its key
			// either way.
			if (others.size() > 0) {
				String date = others.get(0).get("date");
				folder.put("date", date);
				images.add(folder);
			}
			picturesByDir.put(folder.get("title"), others);
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(Boolean.FALSE);
					currentItems.clear();
					imageListFragment.show(getSupportFragmentManager(),
							R.id.frame_image_list, images);
				}
			});

		}
	}

	//扫描手机里面的文档
	class DocumentScanThread extends Thread {

		private DocumentScanThread() {
		}

		/**
		 * Same flow as the picture scan, but files are grouped by document type, and every
		 * non-empty type becomes a folder entry with no size threshold.
		 */
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(getString(R.string.label_scanning_document));
				}
			});

			// scan document from device
			final ArrayList<Map<String, String>> docs = new ArrayList<Map<String, String>>();

			for (Entry<String, ArrayList<Map<String, String>>> e : docsByCategory
					.entrySet()) {
				e.getValue().clear();
			}

			Cursor cur = fileQuery.query(FileQuery.FileType.Doc, sortOrder);

			if (cur != null) {

				if (cur.moveToFirst()) {
					do {
						final Map<String, String> item = new HashMap<String, String>();

						int columnIndex = cur
								.getColumnIndex(MediaStore.Files.FileColumns.DATA);
						final String path = cur.getString(columnIndex);
						File newFile = new File(path);
						if(newFile.exists()){
							item.put("title",
									FileInfoUtil.getTitle(newFile));
							item.put("path", newFile.getPath());
							item.put("type", "file");
							item.put("info",
									FileInfoUtil.getInfo(newFile));
							item.put("image",
									"icon_category_file");
							item.put("date",
									Long.valueOf(newFile.lastModified())
									.toString());

							// The group key is the localized type label, so it matches what the
							// folder entry shows as its title.
							FileQuery.DocType type  =fileQuery.getDocType(newFile.getName());

							String key = getString(fileQuery.getDocTypeLabel(type));
							if(!docsByCategory.containsKey(key)) {
								ArrayList<Map<String, String>> values = new ArrayList<Map<String, String>>();
								values.add(item);
								docsByCategory.put(key, values);
							}else {
								final ArrayList<Map<String, String>> values = docsByCategory.get(key);
								values.add(item);
							}
						}else{
							handleMissingFile(FileQuery.FileType.Doc, cur.getString(columnIndex));
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}

			for (Entry<String, ArrayList<Map<String, String>>> entry : docsByCategory
					.entrySet()) {
				final Map<String, String> folder = new HashMap<String, String>();
				List<Map<String, String>> child = entry.getValue();

				folder.put("title", entry.getKey());
				// A category is not a directory, so its path is empty.
				folder.put("path", "");
				folder.put("type", "document_dir");
				folder.put("info", "数量：" + child.size());
				folder.put("image",
						"icon_category_dir");

				if (child.size() > 0) {
					String date = child.get(0).get("date");
					folder.put("date", date);
					docs.add(folder);
				}
			}
			docDirKey = null;//清除
			
			sortItems(docs, sortOrder);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(Boolean.FALSE);
					currentItems.clear();
					fileListFragment.showItems(getSupportFragmentManager(),
							R.id.frame_file_list, docs);
				}
			});

		}
	}

	/**
	 * Lists a single group or file type: Picture and Doc reuse the groups built by the scans,
	 * while other types are queried directly.
	 */
	class FileListLoadThread extends Thread {

		private FileQuery.FileType type;

		FileListLoadThread(FileQuery.FileType type) {
			this.type = type;
		}

		@Override
		public void run() {
			// load files of this type from device
			final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

			// pictureDirKey must name a key already in picturesByDir; the copy is made under the
			// lock so that sorting does not touch the shared list.
			if (type == FileQuery.FileType.Picture) {
				synchronized (picturesByDir) {
					items.addAll(picturesByDir.get(pictureDirKey));
				}
				sortItems(items, sortOrder);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentItems.clear();
						// In the picture branch, currentItems is set to the shown list, so
						// select-all counts these images.
						currentItems.addAll(items);
						imageListFragment.show(getSupportFragmentManager(),
								R.id.frame_image_list, items);
					}
				});
			} else {
				if (type == FileQuery.FileType.Doc) {
					// docDirKey must name an existing category key.
					items.addAll(docsByCategory.get(docDirKey));
					sortItems(items, sortOrder);
				} else {
					// Video, Music, Apk and Zip are queried each time; missing files are removed
					// from the records as they are met.
					Cursor cur = fileQuery.query(type, sortOrder);

					if (cur != null) {
						if (cur.moveToFirst()) {
							do {
								Map<String, String> item = new HashMap<String, String>();

								int columnIndex = cur
										.getColumnIndex(MediaStore.Files.FileColumns.DATA);
								final String path = cur.getString(columnIndex);

								File newFile = new File(path);
								if(newFile.exists()){
									item.put("title",
											FileInfoUtil.getTitle(newFile));
									item.put("path", newFile.getPath());
									item.put("type", "file");
									item.put(
											"info",
											FileInfoUtil.getInfo(newFile));
									item.put("image",
											"icon_category_file");
									item.put(
											"date",
											Long.valueOf(newFile
													.lastModified()).toString());

									items.add(item);
								}else{
									handleMissingFile(type,cur.getString(columnIndex));
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressBarIndeterminateVisibility(Boolean.FALSE);
						currentItems.clear();
						fileListFragment.showItems(getSupportFragmentManager(),
								R.id.frame_file_list, items);
						// An empty result still replaces the list, then a toast says there are no
						// files.
						if (items.isEmpty()) {
							showToast(getString(R.string.label_file_chooser_none_file));
						}
					}
				});
			}
		}
	}

	/**
	 * handleMessage does nothing; onDestroy removes any pending callbacks and messages.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemg_activity_chooser);

		// initData sets the storage roots, flags and fragments that initViews uses, so it must
		// come first.
		initData();
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// clear
		this.currentItems.clear();
		this.selectedPaths.clear();
		// layoutStates is created in initData, so the clear relies on onCreate having run.
		this.layoutStates.clear();
		// A scan thread may still be running, so this clear takes the same lock.
		synchronized (picturesByDir) {
			this.picturesByDir.clear();
		}
		this.docsByCategory.clear();

		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 按钮点击
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Handles the back group and the select-all toggle; any other id is ignored.
		switch (view.getId()) {
		case R.id.group_back: {
			goBack();
			break;
		}
		case R.id.tv_select_all: {
			// Only items of type "file" can be selected. When copying to the wireless disk, paths
			// skipped by FileStore.shouldSkip are not counted.
			int fileCount = 0;
			for (int i = 0; i < currentItems.size(); i++) {
				if ("file".equals(currentItems.get(i).get(
						"type"))) {
					String s = currentItems.get(i).get("path");
					if (allToWirelessDisk) {
						if (!FileStore.shouldSkip(s))
							fileCount++;
					} else {
						fileCount++;
					}
				}
			}

			if (fileCount != 0) {
				// This toggles the selection. If fewer paths are selected than there are eligible
				// files, every eligible file is selected; otherwise the selection is cleared. For
				// example, with 3 eligible files, 1 selected becomes 3, and 3 selected becomes 0.
				if (selectedPaths.size() < fileCount) {
					selectedPaths.clear();
					for (int i = 0; i < currentItems.size(); i++) {
						if ("file".equals(currentItems
								.get(i).get("type"))) {
							String s = currentItems.get(i)
									.get("path");
							if (allToWirelessDisk) {
								if (!FileStore.shouldSkip(s))
									selectedPaths.add(s);
							} else {
								selectedPaths.add(s);
							}
						}
					}
					// The image fragment is refreshed when it is attached; otherwise the file list
					// fragment is refreshed.
					if (imageListFragment != null && imageListFragment.isAdded())
						imageListFragment.refreshSelection();
					else
						fileListFragment.refreshSelection();
				} else {
					selectedPaths.clear();
					if (imageListFragment != null && imageListFragment.isAdded())
						imageListFragment.refreshSelection();
					else
						fileListFragment.refreshSelection();
				}

				updateSelectionUi();
			}
			break;
		}
		default:
			break;
		}
	}

	// 回退
	@Override
	public void onBackPressed() {
		// Pops one breadcrumb, and at the root finishes the activity.
		popPath();
	}

	/**
	 * Rebuilds the path bar and the content from the current pathStack.
	 */
	@Override
	public void onPathClick(int oidx) {
		// 根据选中信息进行改变
		refreshPathList();
	}

	/**
	 * 加载文件列表
	 */
	public void loadCurrentList() {

		// Picture and Doc run a full grouping scan; every other type lists directly.
		final FileQuery.FileType type = fileType;

		if (type == FileQuery.FileType.Doc) {// 文档
			DocumentScanThread thread = new DocumentScanThread();
			thread.start();
		} else if (type == FileQuery.FileType.Picture) {// 图片
			ImageScanThread thread = new ImageScanThread();
			thread.start();
		} else {
			FileListLoadThread thread = new FileListLoadThread(type);
			thread.start();
		}
	}

	/**
	 * 刷新路径，更新PathView
	 */
	public void refreshPathList() {
		// init
		if (pathStack.isEmpty()) {
			// Seeds the root crumb: "%" plus the category label in mode 0, "%" plus the local
			// storage label when several volumes exist, or else the bare rootPath.
			String label = "";
			if (mode == 0) {
				label = "%" + getString(FileQuery.getTypeLabel(this.fileType));
			} else {
				if (hasMultipleStorage) {
					// 多个存储介质
					label = "%"
							+ getString(R.string.label_file_chooser_local_storage);
				} else {
					label = rootPath;
				}
			}

			pathStack.add(label);
		}

		// Picture and Doc at depth one are category roots.
		if (pathStack.size() == 1) {
			if (this.fileType == FileQuery.FileType.Picture
					|| this.fileType == FileQuery.FileType.Doc) {
				this.isCategoryRoot = true;

				if (this.imageListFragment != null
						&& this.imageListFragment.isAdded()) {
					this.currentItems.clear();
					// Uses the base back handling instead of popPath, so the attached image
					// fragment is handled while the root crumb stays.
					super.onBackPressed();
				}
			} else {
				this.isCategoryRoot = false;
			}
		} else {
			this.isCategoryRoot = false;
		}

		adapter.notifyDataSetChanged();
		// Keeps the deepest crumb in view.
		vPathList.scrollToPosition(pathStack.size() - 1);

		refreshContent();
	}

	public void refreshContent() {
		// Directory mode at the root with several volumes lists the volumes; otherwise the
		// fragment loads the current directory.
		if (this.mode == 1) {
			if (hasMultipleStorage) {
				if (pathStack.size() == 1) {
					fileListFragment.showStorageRoots();
				} else {
					fileListFragment.loadDirectory();
				}
			}else{
				fileListFragment.loadDirectory();
			}
		} else if (this.mode == 0) {
			// 分类列表
			if (isCategoryRoot) {
				loadCurrentList();
			} else {
				FileListLoadThread thread = new FileListLoadThread(this.fileType);
				thread.start();
			}
		}

	}

	// 压入路径
	public void pushPath(String pname) {
		pathStack.add(pname);
	}

	// 压入目录
	public void pushDirPath(String dname) {
		// Directory crumbs carry a leading "%", like the root labels; pushPath stores its argument
		// unchanged.
		dname = "%" + dname;
		pathStack.add(dname);
	}

	// 后退路径
	public void popPath() {
		if (!pathStack.isEmpty()) {
			// Popping the last entry calls finish() and returns, leaving the stack as it is.
			if (pathStack.size() == 1) {
				finish();
				return;
			}

			// This drops the saved layout state of the path being popped, before it is removed.
			if (layoutStates.containsKey(currentPath())) {
				layoutStates.remove(currentPath());
			}
			pathStack.remove(pathStack.size() - 1);

			refreshPathList();
		}
	}

	/**
	 * 更新已选数量和全选按钮
	 */
	void updateSelectionUi() {
		// The title shows how many paths are selected.
		titleView.setText(getString(R.string.label_my_disk_choose_file_number,
				selectedPaths.size()));

		int fileCount = 0;
		for (int i = 0; i < currentItems.size(); i++) {
			if ("file".equals(currentItems.get(i).get(
					"type"))) {
				String path = currentItems.get(i).get("path");
				if (allToWirelessDisk) {
					if (!FileStore.shouldSkip(path)) {
						fileCount++;
					}
				} else {
					fileCount++;
				}
			}
		}

		// Shows "select all" while fewer paths are selected than there are eligible files; with 0
		// eligible and 0 selected it shows "select none".
		if (selectedPaths.size() < fileCount) {
			selectAllView.setText(getString(R.string.common_select_all));
		} else {
			selectAllView.setText(getString(R.string.common_select_none));
		}
	}

	// 当前目录
	String currentPath() {
		if (pathStack == null)
			return "";
		// Returns an empty string when there is no crumb.
		if (pathStack.isEmpty())
			return "";
		return pathStack.get(pathStack.size() - 1);
	}

	static void sortItems(final ArrayList<Map<String, String>> items,
			FileQuery.SortOrder sort) {
		// Sorts in place with ItemComparator for the given order.
		Collections.sort(items, new ItemComparator(sort));
	}
	
	// ///////////////////////////////////////////////////////////////////////
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			allToWirelessDisk = intent.getBooleanExtra("AllToWirelessDisk",
					false);
			oneFile = intent.getBooleanExtra("oneFile", false);
			chooseFileType = intent.getIntExtra("ChooseFileType",
					0);
		}

		this.initialized = true;

		// 显示方式
		if (chooseFileType == 0) {
			mode = 1;
			sortOrder = FileQuery.SortOrder.nameUp;
		} else {
			sortOrder = FileQuery.SortOrder.dateNew; // 修改时间最近的
			mode = 0;
		}

		// 检测SD卡
		this.fileQuery = new FileQuery(this);

		// Only mounted volumes are returned, primary first. When reflection fails or none is
		// mounted, the list holds the primary external storage alone.
		this.storagePaths = getStoragePaths();

		// Only mounted volumes are returned, primary first; when reflection fails or none is
		// mounted, the list holds the primary external storage alone.
		if (storagePaths.size() > 1) {
			this.hasMultipleStorage = true;
			secondaryPath = storagePaths.get(1);
		}
		this.rootPath = storagePaths.get(0);

		layoutStates = new HashMap<String, Parcelable>();

		// initialize fragment
		fileListFragment = FileListFragment.newInstance();
		imageListFragment = ImageListFragment.newInstance();

		// Values outside 1 to 6 match no case.
		switch (chooseFileType) {
		case 1:
			this.fileType = FileQuery.FileType.Picture;
			break;
		case 2:
			this.fileType = FileQuery.FileType.Video;
			break;
		case 3:
			this.fileType = FileQuery.FileType.Music;
			break;
		case 4:
			this.fileType = FileQuery.FileType.Doc;
			break;
		case 5:
			this.fileType = FileQuery.FileType.Apk;
			break;
		case 6:
			this.fileType = FileQuery.FileType.Zip;
			break;
		}

	}

	private void initViews() {

		// 获取当前的高度
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		listHeight = screenHeight / 3;

		titleView = (TextView) findView(R.id.tv_title);
		titleView.setText(getString(R.string.label_my_disk_choose_file_number,
				currentItems.size()));

		selectAllView = (TextView) findView(R.id.tv_select_all);
		selectAllView.setText(getString(R.string.common_select_all));
		bindClick(R.id.tv_select_all);

		vPathList = (RecyclerView) findView(R.id.rv_path_list);
		adapter = new PathAdapter(this, pathStack);
		adapter.setOnPathClickListener(this);
		vPathList.setAdapter(adapter);
		// Needs rootPath and secondaryPath, which initData has already set.
		adapter.setStorageRoots(rootPath, secondaryPath); // 设置存储根路径

		// 路径横向显示
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		vPathList.setLayoutManager(layoutManager);

		initButtons();

		bindClick(R.id.group_back);

		// The file list fragment is shown first in both modes.
		fileListFragment.show(getSupportFragmentManager(),
				R.id.frame_file_list);
	}

	/**
	 * 获取存储路径
	 */
	private List<String> getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		try {
			StorageManager manager = (StorageManager) getSystemService(
					Context.STORAGE_SERVICE);
			// getVolumePaths and getVolumeState are looked up by reflection; any exception is
			// caught, and volumes found before it are kept.
			Method getVolumePaths = manager.getClass().getMethod(
					"getVolumePaths");
			Method getVolumeState = manager.getClass().getMethod(
					"getVolumeState", String.class);
			String[] volumePaths = (String[]) getVolumePaths.invoke(manager);
			for (String path : volumePaths) {
				String state = (String) getVolumeState.invoke(manager, path);
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (paths.isEmpty()) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		}

		return paths;
	}

	// //////////////////////////////////////////////////////////////////
	private void goBack() {
		onBackPressed();
	}

	@Override
	public void showToast(String message) {
		ToastHelper.getInstance().showMessage(message);
	}

	/**
	 * 处理缺失文件
	 */
	private void handleMissingFile(FileQuery.FileType type, String path) {
		// Deletes the stale record so later queries no longer return a file that is gone.
		fileQuery.removeRecord(type, path);
	}

	private TextView moveButton;
	private TextView copyButton;

	/**
	 * 初始化按钮
	 */
	private void initButtons() {
		moveButton = (TextView) findView(R.id.tv_move_to_disk);
		copyButton = (TextView) findView(R.id.tv_copy_to_disk);

		moveButton.setOnClickListener(new MoveToDiskListener(this));
		copyButton.setOnClickListener(new CopyToDiskListener(this));

		// Moving is offered only when copying to the wireless disk; the divider between the
		// buttons is hidden along with the move button.
		if (allToWirelessDisk == false) {
			moveButton.setVisibility(View.GONE);
			findView(R.id.divider_btns).setVisibility(View.GONE);
		}
	}
}
