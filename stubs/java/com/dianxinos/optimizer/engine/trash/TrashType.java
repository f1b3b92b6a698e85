// Stand-in for the dianxinos optimizer engine SDK (not available here): the kinds of junk it reports.
package com.dianxinos.optimizer.engine.trash;

public enum TrashType {
	/** Junk an app left on external storage: its cache, or all its files once it is uninstalled. */
	APP_TRASH_FILE,
	/** An .apk file on external storage. */
	APK_FILE,
	/** Apps' internal caches: not readable by an ordinary app, so the stand-in finds none. */
	APP_CACHE,
	/** .log files. */
	LOG_FILE
}
