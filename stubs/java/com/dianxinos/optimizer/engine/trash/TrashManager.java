// Stand-in for the dianxinos optimizer engine SDK (not available here): starts junk scans of external storage.
package com.dianxinos.optimizer.engine.trash;

import android.content.Context;

public class TrashManager {

	private static TrashManager sInstance;

	private final Context mContext;

	private TrashManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized TrashManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new TrashManager(context);
		}
		return sInstance;
	}

	/**
	 * Calls listener.onStart() at once on the calling thread, then scans on a thread of its own. The
	 * returned handle cancels the scan and later cleans what it found.
	 */
	public TrashScanHandler scanTrashes(TrashType[] types, ITrashScanListener listener, Object extra) {
		TrashScanHandler handler = new TrashScanHandler(mContext);
		listener.onStart();
		handler.startScan(types, listener);
		return handler;
	}
}
