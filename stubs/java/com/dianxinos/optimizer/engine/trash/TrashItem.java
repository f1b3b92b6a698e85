// Stand-in for the dianxinos optimizer engine SDK (not available here): one piece of junk found by a scan.
package com.dianxinos.optimizer.engine.trash;

public class TrashItem {
	public TrashType trashType;
	/** Bytes. */
	public long size;
	/** The app the junk belongs to; for an .apk file the package inside it ("" if it can't be read). */
	public String pkgName;
	public String appName;
	/** The file or directory that clean deletes. */
	public String filePath;
}
