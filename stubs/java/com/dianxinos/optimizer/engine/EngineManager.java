// Stand-in for the dianxinos optimizer engine SDK (not available here): the engine's entry point.
package com.dianxinos.optimizer.engine;

import android.content.Context;

public class EngineManager {

	private static EngineManager sInstance;

	private final Context mContext;
	private boolean mInited;

	private EngineManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized EngineManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new EngineManager(context);
		}
		return sInstance;
	}

	/**
	 * The stand-in needs no data files; it only notes that it was initialised. Safe to call again.
	 */
	public synchronized boolean init() {
		mInited = mContext != null;
		return mInited;
	}
}
