package com.main.apps.activity;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/** The host's memory figures per process, which Robolectric's ActivityManager does not report. */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

	/** pid to its dalvik private dirty memory in KB. */
	static final Map<Integer, Integer> PRIVATE_DIRTY_KB = new HashMap<Integer, Integer>();

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer kb = PRIVATE_DIRTY_KB.get(pids[i]);
			infos[i].dalvikPrivateDirty = kb == null ? 0 : kb;
		}
		return infos;
	}
}
