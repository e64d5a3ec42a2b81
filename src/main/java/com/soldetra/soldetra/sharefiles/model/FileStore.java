/*
 * Manages the app's storage tree under external storage: a root directory, a temp directory, and a
 * per-user working directory kept in the mutable static currentDir. The class initializer creates
 * the root and temp directories on first use. switchToUserDir, migrateUserDir and
 * resetToDefaultDir change currentDir. copyTutorialAssets and saveConfig read it, so the directory
 * must be switched before either runs. Moves can run at once or on a four-thread pool, and each
 * background move ends by sending message 1 to FileShareTasks.handler. It also keeps a list of
 * pending paths, saved to a per-user file under the root, and copies files through FileChannel.
 */
package com.soldetra.soldetra.sharefiles.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileStore {

	/**
	 * Ends with a separator, so the constants below can append names directly.
	 */
	public static final String ROOT_DIR =  Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "MyU9disk" + File.separator;

	/**
	 * The "0" subfolder is the working directory used while no user directory is chosen.
	 */
	private static final String DEFAULT_DIR = ROOT_DIR + "0" + File.separator;
	public static String currentDir = DEFAULT_DIR;

	public static final String TEMP_DIR = ROOT_DIR + "temp/";
	/**
	 * add, remove and isPending touch this list only inside synchronized blocks on it.
	 */
	private static final List<String> pendingPaths = new ArrayList<String>();
	/**
	 * Four workers, so several moves may run at once and finish in any order.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	static {
		FileUtils.createDirectory(ROOT_DIR);
		FileUtils.createDirectory(TEMP_DIR);
	}

	// Moves the file or directory into localDir in the background
	public static boolean moveAsync(String path, String localDir){
		File file = new File(path);
		if(file.exists()){
			if(!file.isDirectory()) {
				if(executor != null && !executor.isShutdown()) {
					// The "file" and "dir" strings are the exact values MoveTask.run tests for.
					executor.execute(new MoveTask(path, localDir, "file"));
				}
			} else {
				if(executor != null && !executor.isShutdown()) {
					executor.execute(new MoveTask(path, localDir, "dir"));
				}
			}
			return true;
		}
		return false;
	}

    /**
     * Runs the move on the calling thread. For a file, toPath is the destination folder. For a
     * directory, toPath is the new directory's own path.
     */
    public static boolean moveTo(boolean isFile, File file, String toPath){
        if(isFile) {
            return moveFileTo(file.getPath(), toPath);
        }else {
            return moveDirectory(file.getPath(), toPath);
        }
    }
	/**
	 * Builds the target from FileUtils2.getUniquePath(toPath), moves each file into it and
	 * recurses into subdirectories, then deletes the emptied source. Only the final delete decides
	 * the result. A child that failed to move keeps the source non-empty, so File.delete, which
	 * removes only empty directories, then returns false.
	 */
	private static boolean moveDirectory(String fromPath, String toPath) {
		File fromFile = new File(fromPath);
		if(fromFile.exists() && fromFile.isDirectory()){
			String newPath = FileUtils2.getUniquePath(toPath);
			File toFoldFile = new File(newPath);
			if(toFoldFile.exists() || toFoldFile.mkdirs()){
				File[] files = fromFile.listFiles();
				// listFiles returns null on an I/O error, so an empty array stands in and the loop
				// does nothing.
				for(File f : files != null ? files : new File[0]){
					if(f.isFile()){
						moveFileTo(f.getPath(), toFoldFile.getPath());
					}else if(f.isDirectory()){
						// Each subdirectory keeps its name under the new folder.
						moveDirectory(f.getPath(), toFoldFile.getPath() + File.separator + f.getName());
					}
				}
				return fromFile.delete();
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * toPath is a folder, created if missing. The file is renamed to a name from
	 * FileUtils2.getUniquePath inside it. File.renameTo can fail, for example across mount points,
	 * and false is returned then.
	 */
	private static boolean moveFileTo(String fromPath, String toPath) {
		File fromFile = new File(fromPath);
		if(fromFile.exists() && fromFile.isFile()){
			File toFolder = new File(toPath);
			if(toFolder.exists() || toFolder.mkdirs()){
				File toFile = new File(toPath + File.separator + fromFile.getName());
				// Moving /a/x.txt into /a would otherwise pass through the unique-name step and
				// rename the file within its own folder. This check counts it as done.
				if(fromFile.getAbsoluteFile().equals(toFile.getAbsoluteFile())) {
					return true;
				}
				String newName = FileUtils2.getUniquePath(toFile.getPath());
				toFile = new File(newName);
				return fromFile.renameTo(toFile);
			}
		}
		return false;
	}

	public static boolean deletePath(String path) {
		return FileUtils.deleteRecursively(path);
	}

	/**
	 * True for ROOT_DIR itself or any path beneath it.
	 */
	public static boolean isInRootDir(String path) {
		return FileUtils2.isSubPath(path, ROOT_DIR) || FileUtils2.isSamePath(path, ROOT_DIR);
	}
	
	/**
	 * With user id 42 the directory becomes ROOT_DIR + "42/". Unlike migrateUserDir, it moves
	 * nothing from the default folder.
	 */
	public static void switchToUserDir(){
		UserManager user = UserManager.getInstanceWithContext(MyApplication.getAppContext());
		String dir = ROOT_DIR + user.getId() + File.separator;
		currentDir = dir;
		FileUtils.createDirectory(currentDir);
	}
	
	public static void migrateUserDir() {
		renameUserDir();
	}
	
	/**
	 * While the user is online nothing changes. Otherwise it returns to the "0" folder and empties
	 * the pending list.
	 */
	public static void resetToDefaultDir(){
		if(UserManager.getInstanceWithContext(MyApplication.getAppContext()).isOnline()) {
			return;
		}
		currentDir = DEFAULT_DIR;
		FileUtils.createDirectory(currentDir);
		pendingPaths.clear();
	}
	
	@Deprecated
	public static void addPendingPath(String path) {
		if(!new File(path).exists())
			return;
		
		if(shouldSkip(path))
			return;
		
		synchronized (pendingPaths) {
			pendingPaths.add(path);
			saveConfig();
		}
	}
	
	@Deprecated
	public static void removePendingPath(String path){
		synchronized (pendingPaths) {
			for(String p : pendingPaths){
				if(FileUtils2.isSamePath(p, path)){
					pendingPaths.remove(p);
					saveConfig();
					break;
				}
			}
		}
	}

	@Deprecated
	public static boolean isPending(String path) {
		synchronized (pendingPaths) {
			for(String p : pendingPaths){
				if(FileUtils2.isSubPath(p, path))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Always false.
	 */
	public static boolean shouldSkip(String path){
		return false;
	}

	/**
	 * Always false.
	 */
	public static boolean isHidden(String path){
		return false;
	}
	/**
	 * Background unit queued by moveAsync. It carries the source, the destination folder and the
	 * kind string.
	 */
	private static class MoveTask implements Runnable{
		private String source;
		private String target;
		private String kind;
		public MoveTask(String source, String target, String kind){
			this.source = source;
			this.target = target;
			this.kind = kind;
		}

		@Override
		public void run() {
			if("dir".equals(kind)){
				File source = new File(this.source);
				// Matches moveTo's rule for directories: the source keeps its own name under the
				// target folder.
				moveDirectory(this.source, target + File.separator + source.getName());
			}else if("file".equals(kind)){
				moveFileTo(this.source, target);
			}
			// Runs after either kind and whatever the move returned, so the handler hears about
			// failed moves too.
			FileShareTasks.UiHandler handler = FileShareTasks.handler;
			if(handler != null) {
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Copies every asset under "tutorial" into currentDir, dropping "-v3.1" from each name, so
	 * "guide-v3.1.pdf" becomes "guide.pdf". Files that already exist are kept. A failed listing
	 * aborts the whole copy, while a failed file is logged and the loop goes on to the next.
	 */
	public static void copyTutorialAssets(Context context) {
		AssetManager manager = context.getAssets();
		String[] files = null;
		try {
			files = manager.list("tutorial");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
			return;
		}
		for(String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
			  in = manager.open("tutorial/" + filename);
			  File outFile = new File(currentDir, filename.replace("-v3.1", ""));
			  if(outFile.exists()) {
				  // The finally block still runs on continue, so the asset stream opened above is
				  // closed.
				  continue;
			  }
			  out = new FileOutputStream(outFile);
		      copyStream(in, out);
		    } catch(IOException e) {
		        Log.e("tag", "Failed to copy asset file: " + filename, e);
		    }
		    finally {
		        try {
		            if (in != null) {
		                in.close();
		            }
		            if (out != null) {
		                out.close();
		                out.flush();
		            }
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Closing either stream is left to the
	 * caller.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Copies the whole file with one FileChannel.transferTo call. Opening toFile with
	 * FileOutputStream truncates any existing content. It returns false if opening or the transfer
	 * throws, and true otherwise.
	 */
	public static boolean copyFile(final File fromFile, final File toFile)
	{
	    FileInputStream ins = null;
	    FileOutputStream out = null;
	        try
	        {
	            ins = new FileInputStream(fromFile);
	            out = new FileOutputStream(toFile);

	            FileChannel inChannel = null;
	            FileChannel outChannel = null;

	            try
	            {
	                inChannel = ins.getChannel();
	                outChannel = out.getChannel();

	                inChannel.transferTo(0, inChannel.size(), outChannel);
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	                return false;
	            }
	            finally
	            {
	                if (ins != null)
	                {
	                		try {
								ins.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
	                }
	                if(inChannel != null) {
	                	try {
	                		inChannel.close();
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	                }
	                if(out != null) {
	                	try {
	                		out.close();
	                	} catch(Exception e) {
	                		e.printStackTrace();
	                	}
	                }
	                if(outChannel != null) {
	                	try {
	                		outChannel.close();
	                	} catch(Exception e) {
	                		e.printStackTrace();
	                	}
	                }
	            }
	            
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            // Reached when opening either stream fails. If the input had opened and the output
	            // had not, the input is closed here.
	            if (ins != null) {
	                try {
	                    ins.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	            return false;
	        }
	    return true;
	}

	/**
	 * Points currentDir at the user's folder. If the "0" folder exists and the user folder does
	 * not, it renames one to the other so the existing files carry over. If that rename fails, an
	 * empty user folder is created instead.
	 */
	private static void renameUserDir() {
		UserManager user = UserManager.getInstanceWithContext(MyApplication.getAppContext());
		String dir = ROOT_DIR + user.getId() + File.separator;
		currentDir = dir;

		File create = new File(DEFAULT_DIR);
		File rename = new File(currentDir);
		if (create.exists() && !rename.exists()){
			if (!create.renameTo(rename)){
				FileUtils.createDirectory(currentDir);
			}
		}

	}
	
	@Deprecated
	private synchronized static void saveConfig() {
		String filename = ".diskConf" + UserManager.getInstanceWithContext(MyApplication.getAppContext()).getId() + ".u9conf";
		File file = new File(ROOT_DIR + filename);
		if(file.exists()){
			file.delete();
		}
		String content = "";
		for (String path : pendingPaths) {
			if(path.contains(currentDir))
				content += path.replace(currentDir, "") + "\n";
		}
		DataOutputStream fout = null;
		try {
			fout = new DataOutputStream(new FileOutputStream(file.getPath()));
			fout.write(content.getBytes(), 0, content.getBytes().length);
			fout.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
