/*
 * Finds a removable storage root and keeps Storage Access Framework tree access to it, then
 * deletes and copies files between that root and local storage. A lazily built singleton holds the
 * card path, taken from the mounted external-files directories. From API 21 it also holds a tree
 * URI read from preferences and whether that URI still has a persisted grant. The static path and
 * permission helpers read that one instance, so getInstance must run before them. Card paths
 * become DocumentFile objects by walking the tree URI one name at a time. The copy methods recurse
 * through folders, report progress through a callback and check a shared StringBuilder to stop
 * early.
 */
package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SdCardFileHelper {

    /**
     * Created once by getInstance; the static helpers read it directly, so getInstance has to have
     * run before any of them.
     */
    private static SdCardFileHelper instance;

	private boolean hasExternalSdCard;
	private String sdCardPath;
	private boolean uriGranted;
	private Uri sdCardUri;

	/**
	 * The second mounted root is taken as the card, since the first entry of getExternalFilesDirs
	 * is primary storage; with fewer than two roots sdCardPath stays null and no URI is loaded.
	 */
	private SdCardFileHelper() {
		ArrayList<String> mRootsList = getExternalStorageRoots();
		if (mRootsList.size() > 1) {
			hasExternalSdCard = true;
			sdCardPath = mRootsList.get(1);
		} else {
			hasExternalSdCard = false;
		}
		if (hasExternalSdCard && Build.VERSION.SDK_INT >= 21) {
			initUri();
		}
	}

	/**
	 * Public so the URI and grant can be re-read after the stored preference changes; below API 21
	 * both fields keep their earlier values.
	 */
	public void initUri() {
		if (Build.VERSION.SDK_INT >= 21) {
			sdCardUri = loadSdCardUri();
			uriGranted = hasPersistedPermission();
		}
	}

	@NonNull
	private ArrayList<String> getExternalStorageRoots() {
		Context context = MyApplication.getAppContext();
		ArrayList<String> mRootsList = new ArrayList<>();
		if(context != null) {
			File[] files = ContextCompat.getExternalFilesDirs(context, "");
			for (File file : files) {
				if (file != null) {
					String state = EnvironmentCompat.getStorageState(file);
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						mRootsList.add(file.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath());
					}
				}
			}
		}
		return mRootsList;
	}

	/**
	 * The inner null test keeps two threads that both saw null from building two instances.
	 */
	public static SdCardFileHelper getInstance() {
		if (instance == null) {
			synchronized (SdCardFileHelper.class) {
				if (instance == null) {
					instance = new SdCardFileHelper();
				}
			}
		}
		return instance;
	}

    public static boolean isExternalSdCardPresent() {
        return instance.hasExternalSdCard;
    }

	public static boolean checkUriPermission() {
		if (!instance.uriGranted) {
			// The URI is reloaded before the check, so a newly stored URI is compared on this
			// call.
			if (Build.VERSION.SDK_INT >= 21) {
				instance.sdCardUri = instance.loadSdCardUri();
			}
			instance.uriGranted = instance.hasPersistedPermission();
		}
		return instance.uriGranted;
	}

    public static Uri getSdCardUri() {
        return instance.sdCardUri;
    }

	/**
	 * Matches on URI path only; returns false below API 21, with no card path, no stored URI or no
	 * context.
	 */
	private boolean hasPersistedPermission() {

		Context context = MyApplication.getAppContext();
		if (context != null) {
			if (Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(sdCardPath)) {
				if (sdCardUri == null) {
					return false;
				}
				List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
				for (UriPermission permission : persistedUriPermissions) {
					if (TextUtils.equals(permission.getUri().getPath(), sdCardUri.getPath())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns -1 when no card path is known, otherwise the number of deletions that succeeded;
	 * below API 21 card files are neither deleted nor counted. Three paths where one card file and
	 * one local file delete and the third fails give 2.
	 */
	public static int deleteFiles(List<String> selectFiles) {
		int successNum = -1;
		String sdCardPath = instance.sdCardPath;
		if (!TextUtils.isEmpty(sdCardPath)) {
			File sdCardFile = new File(sdCardPath);
			successNum = 0;
			for (String filePath : selectFiles) {
				File file = new File(filePath);
				if (SdCardFileHelper.isOnSdCard(filePath)) {
					if (Build.VERSION.SDK_INT >= 21) {
						DocumentFile documentFile = SdCardFileHelper.resolveDocumentFile(sdCardFile, file);
						if ((documentFile != null) && (documentFile.delete())) {
							successNum++;
						}
					}
				} else {
					// Paths off the card are deleted with FileStore.deletePath and counted; documents
					// on the card are deleted above.
					if (FileStore.deletePath(filePath)) {
						successNum++;
					}
				}
			}
		}
		return successNum;
	}

	/**
	 * Plain string prefix test against the stored card path; false whenever no card was found.
	 */
	public static boolean isOnSdCard(String filePath) {
		return instance.hasExternalSdCard && filePath.startsWith(instance.sdCardPath);
	}

    /**
     * Strips the card prefix and walks the rest with findFile: /storage/CARD/DCIM/a.jpg leaves
     * /DCIM/a.jpg, which splits into "", "DCIM", "a.jpg", so the walk is
     * root.findFile("DCIM").findFile("a.jpg"). A missing step gives null. Only the first empty
     * piece is skipped, so a later one from a doubled separator is passed to findFile.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static DocumentFile resolveDocumentFile(File sdCardFile, File file) {

        DocumentFile documentFile = getSdCardRootDocument();

        String fullPath = file.getAbsolutePath();
        if (fullPath.startsWith(sdCardFile.getAbsolutePath())) {
            fullPath = fullPath.substring(sdCardFile.getAbsolutePath().length());
        }
        String[] paths = fullPath.split(File.separator);
        boolean isRoot = false;
        for (String path : paths) {
            if (TextUtils.isEmpty(path) && !isRoot) {
                isRoot = true;
                continue;
            }
            if (documentFile == null) {
                return documentFile;
            }
            documentFile = documentFile.findFile(path);
        }

        return documentFile;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static DocumentFile resolveSdCardFile(File file) {
        return resolveDocumentFile(new File(instance.sdCardPath), file);
    }

	/**
	 * Depends on the URI already loaded by initUri or checkUriPermission.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static DocumentFile getSdCardRootDocument() {
		return DocumentFile.fromTreeUri(MyApplication.getAppContext(), getSdCardUri());
	}

	public static boolean isSdCardRoot(String sourcePath) {
		return TextUtils.equals(sourcePath, instance.sdCardPath);
	}

	/**
	 * Reads the saved tree URI string under a key taken from string resources; returns null only
	 * when there is no application context.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private Uri loadSdCardUri() {

		Context context = MyApplication.getAppContext();
		Uri uri = null;

		if (context != null) {

			SharedPreferences mSdCardUri = PreferenceStore.getInstance().getSdCardUriPrefs();
			String prefsUri = mSdCardUri.getString(DisplayUtils.getString(R.string.msg_permission_sd_card_uri), "");
			uri = Uri.parse(prefsUri);

		}

		return uri;
	}

	/**
	 * sourceFileName renames only the top-level folder; children and single files keep their
	 * document names. The method does nothing below API 21 or for a null source, and a tags value
	 * of "01" stops the copy between children and between chunks, deleting a partly written file.
	 */
	public static void copyDocumentToLocal(StringBuilder tags, DocumentFile sourceFile, String targetDir, String sourceFileName, FileShareTasks.CopyCallback copyCallback) {

		if (Build.VERSION.SDK_INT >= 21) {
		} else {
			return;
		}

		if (sourceFile == null) {
			return;
		}
		if (sourceFile.isDirectory()) {
			File dirTo = new File(targetDir, TextUtils.isEmpty(sourceFileName) ? sourceFile.getName() : sourceFileName);
			if (!dirTo.exists()) {
				dirTo.mkdirs();
				// Progress is counted only for a folder this call created; an existing local
				// folder is merged into without a count.
				copyCallback.onProgress(1);
			}
			DocumentFile[] childFiles = sourceFile.listFiles();
			for (DocumentFile documentFile : childFiles) {
				if (TextUtils.equals(tags, "01")) {
					return;
				}
				copyDocumentToLocal(tags, documentFile, dirTo.getAbsolutePath(), null, copyCallback);
			}
		} else {
			FileOutputStream dirToOut = null;
			InputStream documentFileIn = null;
			try {
				// An existing file is reused, and the new FileOutputStream truncates it.
				File outFile = new File(targetDir, sourceFile.getName());
				if (!outFile.exists()) {
					outFile.createNewFile();
				}
				dirToOut = new FileOutputStream(outFile);
				Context context = MyApplication.getAppContext();
				if (context != null) {
					documentFileIn = context.getContentResolver().openInputStream(sourceFile.getUri());            //获取选中的文件的输入流
				} else {
					return;
				}

				byte[] bytes = new byte[1024 * 1024 * 4];         //缓存容器
				int len = 0;
				if (documentFileIn != null) {
					while ((len = documentFileIn.read(bytes)) != -1) {
						if (TextUtils.equals(tags, "01")) {
							outFile.delete();
							break;
						}
						dirToOut.write(bytes, 0, len);
					}
					// Counted once per file, even after a stop; read and write errors are only
					// printed, so the caller gets no signal.
					copyCallback.onProgress(1);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (dirToOut != null) {
						dirToOut.close();
					}
					if (documentFileIn != null) {
						documentFileIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getMimeType(String path) {

		String mimetype = "file/*";
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			if (path != null) {
				retriever.setDataSource(path);
				mimetype = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			}
		} catch (IllegalStateException e) {
			return "file/*";
		} catch (IllegalArgumentException e) {
			return "file/*";
		} catch (RuntimeException e) {
			return "file/*";
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mimetype;
	}

	/**
	 * Unlike copyDocumentToLocal, this has no API-level check and counts no progress for folders;
	 * the new file keeps the source MIME type and name.
	 */
	public static void copyDocumentToDocument(StringBuilder tags, DocumentFile sourceFile, DocumentFile targetDir, String sourceFileName, FileShareTasks.CopyCallback copyCallback) {
		if (sourceFile.isDirectory()) {
			DocumentFile childDir = targetDir.createDirectory(TextUtils.isEmpty(sourceFileName) ? sourceFile.getName() : sourceFileName);
			DocumentFile[] childFiles = sourceFile.listFiles();
			for (DocumentFile documentFile : childFiles) {
				if (TextUtils.equals(tags, "01")) {
					return;
				}
				copyDocumentToDocument(tags, documentFile, childDir, null, copyCallback);
			}
		} else {
			DocumentFile documentFile = targetDir.createFile(sourceFile.getType(), sourceFile.getName());
			FileOutputStream dirToOut = null;
			InputStream documentFileIn = null;
			try {
				Context context = MyApplication.getAppContext();
				if (context != null) {
					documentFileIn = context.getContentResolver().openInputStream(sourceFile.getUri());            //获取选中的文件的输入流
					dirToOut = (FileOutputStream) context.getContentResolver().openOutputStream(documentFile.getUri());
				} else {
					return;
				}

				byte[] bytes = new byte[1024 * 1024 * 4];         //缓存容器
				int len = 0;
				if (documentFileIn != null) {
					while ((len = documentFileIn.read(bytes)) != -1) {
						if (TextUtils.equals(tags, "01")) {
							documentFile.delete();
							break;
						}
						dirToOut.write(bytes, 0, len);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (dirToOut != null) {
						dirToOut.close();
					}
					if (documentFileIn != null) {
						documentFileIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Counted after the finally block, so a failed or stopped copy still adds one.
			copyCallback.onProgress(1);
		}
	}

	/**
	 * targetPath is a parallel filesystem path, used only to pick a unique name when targetDir
	 * already holds an entry with the same name. A non-empty renameId replaces that name for the
	 * top folder, and the recursion passes null so children keep their own names.
	 */
	public static void copyLocalToDocument(StringBuilder tags, String sourcePath, String targetPath, String renameId, DocumentFile targetDir, FileShareTasks.CopyCallback copyCallback) {
		DocumentFile newFile;
		if (Build.VERSION.SDK_INT >= 21) {
		} else {
			return;
		}
		File localXtFile = new File(sourcePath);
		if (localXtFile.isDirectory()) {
			if (targetDir.findFile(localXtFile.getName()) == null) {
				newFile = targetDir.createDirectory(localXtFile.getName());
				copyCallback.onProgress(1);
			} else {
				File file = new File(sourcePath);
				String filePath = FileUtils2.getUniquePath(targetPath + File.separator + file.getName());
				newFile = targetDir.createDirectory(TextUtils.isEmpty(renameId) ? new File(filePath).getName() : renameId);
				copyCallback.onProgress(1);
			}
			File[] files = localXtFile.listFiles();
			// A null listing is treated as empty.
			for (File file : files != null ? files : new File[0]) {
				if (TextUtils.equals(tags, "01")) {
					return;
				}
				copyLocalToDocument(tags, file.getPath(), new File(targetPath, file.getName()).getPath(), null, newFile, copyCallback);
			}
		} else {
			Context context;
			DocumentFile newFile2 = targetDir.createFile(getMimeType(sourcePath), localXtFile.getName());
			FileInputStream documentFileIn = null;
			OutputStream dirToOutStream = null;
			try {
				context = MyApplication.getAppContext();
				if (context == null) {
					return;
				}

				dirToOutStream = context.getContentResolver().openOutputStream(newFile2.getUri());
				documentFileIn = new FileInputStream(localXtFile);
				byte[] bytes = new byte[1024 * 1024 * 4];
				int len = 0;
				if (dirToOutStream != null) {
					while ((len = documentFileIn.read(bytes)) != -1) {
						dirToOutStream.write(bytes, 0, len);
						// The stop check runs after each write, so one more chunk lands before the
						// partial document is deleted.
						if (TextUtils.equals(tags, "01")) {
							newFile2.delete();
							break;
						}
					}
					// Counted only when the output stream opened, including after a stop.
					copyCallback.onProgress(1);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (dirToOutStream != null) {
						dirToOutStream.close();
					}
					if (documentFileIn != null) {
						documentFileIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
