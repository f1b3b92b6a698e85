/*
 * Deletes and moves files with shell commands that remount /system read-write around the change,
 * reads storage size of the data partition, and counts or sizes file trees by recursion. Each
 * shell helper builds one command string, with every path passed through shellQuote. It then
 * judges success only by checking afterwards which paths exist. The two rmAdvise methods delete
 * root paths by combining shell removal or the deleteAll tree walks with a final delete of each
 * root.
 */
package com.mo8.andashi.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 系统FileUtils
 */
public class FileUtils {

	/**
	 * A null or empty path returns false, and a missing path returns true without running
	 * anything. The steps are chained with &&, so a failed remount skips both the rm and the
	 * remount back to read-only. The result comes from the existence check, not from the command's
	 * exit status.
	 */
	public static boolean rm(String filePath) {
		boolean flag = false;
		if (!TextUtils.isEmpty(filePath)) {
			// 文件不存在时视为删除成功
			flag = true;
			if (new File(filePath).exists()) {
				String device = ShellUtils.getSystemDev();
				String shellcmd = "mount -o remount,rw "+device+" /system && rm -r "
						+ shellQuote(filePath) + " && mount -o remount,ro "+device+" /system";
				// 直接删除，不在回收站里回收.
				ShellUtils.runCmdWithoutResult(shellcmd);
				if (new File(filePath).exists()) {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * All removals share one chained command, so the first failing rm stops every later rm and the
	 * final remount. The count is the number of listed files absent afterwards, including ones
	 * that were already missing. A null list returns 0 and runs nothing.
	 */
	public static int rmAll(List<File> list) {
		int count = 0;
		if (list != null) {
			String device = ShellUtils.getSystemDev();
			String shellcmd = "mount -o remount,rw "+device+" /system && ";
			for (File file : list) {
				shellcmd += "rm -r " + shellQuote(String.valueOf(file)) + " && ";
			}
			shellcmd += "mount -o remount,ro "+device+" /system";
			// 直接删除，不在回收站里回收.
			ShellUtils.runCmdWithoutResult(shellcmd);

			for (File root : list) {
				if (!root.exists()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Copies the bytes with cat and redirection, then removes the source inside the same remount
	 * chain. Success means the source is gone and the destination exists.
	 */
	public static boolean mv(String scrPath, String dstPath) {
		String device = ShellUtils.getSystemDev();
		String shellcmd = "mount -o remount,rw "+device+" /system && cat " + shellQuote(scrPath)
				+ " > " + shellQuote(dstPath) + " && rm -r " + shellQuote(scrPath)
				+ " && mount -o remount,ro "+device+" /system";
		// 直接删除，不在回收站里回收.
		ShellUtils.runCmdWithoutResult(shellcmd);
		return !new File(scrPath).exists() && new File(dstPath).exists();
	}

	/** 用单引号包裹路径，避免被shell解释 */
	private static String shellQuote(String path) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so a'b becomes
		// 'a'\''b'. A null path becomes the text null in quotes.
		return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
	}

	/**
	 * 获取ROM总容量
	 * @return
	 */
	public static long getRomTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取每个block的size
		long blockSize = stat.getBlockSize();
		// 获取BLOCK总数
		long blockCount = stat.getBlockCount();
		// 计算ROM储存的总字节
		long romTotalSize = blockSize * blockCount;
		// Both factors are long, so the product cannot overflow int: 4096-byte blocks × 1,000,000
		// blocks = 4,096,000,000 bytes.
		return romTotalSize;
	}

	/**
	 * 获取ROM可用容量
	 * @return
	 */
	public static long getRomAvailableSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取每个block的size
		long blockSize = stat.getBlockSize();
		// 获取可供程序使用的Block的数量
		long blockCount = stat.getAvailableBlocks();
		// 计算ROM储存的可用字节
		long romAvailableSize = blockSize * blockCount;
		return romAvailableSize;
	}

	/**
	 * Holds the number of non-directory entries and their summed length in bytes, as computed by
	 * getPathInfo.
	 */
	public static class PathInfo {

		/** 计算到的文件数量 */
		public final int count;
		/** 计算到的文件总大小 */
		public final long size;

		public PathInfo(int count, long size) {
			this.count = count;
			this.size = size;
		}
	}

	/**
	 * A regular file gives (1, length). A count of 0 or less returns (0, 0) without walking the
	 * tree again for sizes. A path that does not exist is not a directory, so it yields count 1
	 * and length 0.
	 */
	public static PathInfo getPathInfo(String path) {
		File java_file = new File(path);
		if (java_file.exists() && !java_file.isDirectory()) {
			return new PathInfo(1, java_file.length());
		}
		int count = getFileCount(path);
		if(count <= 0) {
			return new PathInfo(0, 0);
		}
		return new PathInfo(count, getFileLength(path));
	}

	private static int getFileCount(String path) {
		File java_file = new File(path);
		if (java_file.exists() && !java_file.isDirectory()) {
			return 1;
		}
		return getFileCountSub(new File(path));
	}

	// 取得文件或文件夹大小
	public static long getFileLength(String filePath) {
		File java_file = new File(filePath);
		if (java_file.exists() && !java_file.isDirectory()) {
			return java_file.length();
		}
		return getFileLengthSub(new File(filePath));
	}

	/**
	 * A directory whose listing is null adds 0. Directory entries add only their contents, never a
	 * length of their own.
	 */
	private static long getFileLengthSub(File f) {
		long size = 0;
		if (!f.isDirectory()) {
			size = f.length();
		} else {
			File[] fList = f.listFiles();
			if (fList == null) {
				return 0;
			}
			for (int i = 0; i < fList.length; i++) {
				if (fList[i].isDirectory()) {
					size = size + getFileLengthSub(fList[i]);
				} else {
					size = size + fList[i].length();
				}
			}
		}
		return size;
	}

	public static int getFileCountSub(File f) {
		int count;

		if (!f.isDirectory()) {
			return 1;
		}

		File[] fList = f.listFiles();
		if (fList == null) {
			return 0;
		}
		// Each subdirectory's own 1 is replaced by its recursive count. A folder holding a.txt and
		// sub/ with two files gives 2 + (2 - 1) = 3. An empty or unlistable subdirectory nets 0,
		// so only non-directory entries are counted.
		count = fList.length;
		for (int i = 0; i < fList.length; i++) {
			if (fList[i].isDirectory()) {
				count += getFileCountSub(fList[i]) - 1;
			}
		}

		return count;
	}

	/**
	 * Each root's contents are cleared with the folders listed in mpkgs kept, and then the root
	 * itself is deleted. A Throwable is swallowed per path so later roots still run. The flag is
	 * overwritten each time, so it reflects only the last root, and it is false for a null or
	 * empty list.
	 */
	public static boolean rmAdvise(ArrayList<String> rootPaths, ArrayList<String> mpkgs) {
		boolean flag = false;
		HashSet<String> setMedias = new HashSet<String>();
		if(mpkgs != null) {
			for (String mpkg : mpkgs) {
				setMedias.add(mpkg);
			}
		}

		if (rootPaths != null) {
			for (String path : rootPaths) {
				try {
					deleteAll(new File(path), setMedias);
					flag = new File(path).delete();
				} catch (Throwable e) {

				}
			}
		}
		return flag;
	}

	/**
	 * Folders are matched by their exact absolute path string. A listed folder that still has
	 * entries is skipped along with its contents. Files and empty folders are deleted. A non-empty
	 * folder has its children processed and deleted, while the folder itself is left for its
	 * parent or caller.
	 */
	public static void deleteAll(File folder, HashSet<String> setMedias) {
		if(!setMedias.contains(folder.getAbsolutePath()) || folder.list().length == 0) {
			if (folder.isFile() || folder.list().length == 0) {
				folder.delete();
			} else {
				File delFile[] = folder.listFiles();
				for (File file : delFile) {
					deleteAll(file, setMedias);
					file.delete();
				}
			}
		}

	}

	/**
	 * The Java walk runs only when the shell call reports false. The method returns true only if
	 * every path succeeded, and false for a null or empty list.
	 */
	public static boolean rmAdvise(ArrayList<String> rootPaths) {
		boolean flag = false;
		boolean allDeleted = true;
		if (rootPaths != null) {
			for (String path : rootPaths) {
				flag = ShellUtils.runCmdWithoutResult("rm -rf "+shellQuote(path));
				if(!flag) {
					try {
						deleteAll(new File(path));
						flag = new File(path).delete();
					} catch (Throwable e) { }
				}
				allDeleted &= flag;
			}
		}
		return flag && allDeleted;
	}

	public static void deleteAll(File folder){
		// A non-empty folder itself is left for the caller to delete. A missing or unlistable one is
		// just tried.
		if (folder.isFile() || folder.list() == null || folder.list().length==0){
			folder.delete();
		}else{
			// Each child is emptied by the recursive call before its own delete, because
			// File.delete removes only empty directories.
			File delFile[] = folder.listFiles();
			for (File file : delFile) {
				deleteAll(file);
				file.delete();
			}
		}
	}


	/**
	 * Read-only or removed storage gives null; only the exact MEDIA_MOUNTED state yields a path.
	 */
	public static String getSdRootPath(Context context) {
		String rootPath = null;
		String sdCardStatus = Environment.getExternalStorageState();
		// 判断SD卡是否存在
		if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			// 获取SD卡根目录
			rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		return rootPath;
	}
}
