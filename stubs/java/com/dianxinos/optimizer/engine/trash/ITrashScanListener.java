// Stand-in for the dianxinos optimizer engine SDK (not available here): scan callbacks.
package com.dianxinos.optimizer.engine.trash;

import java.util.List;

public interface ITrashScanListener {
	/** Called on the thread that started the scan, before scanTrashes returns. */
	void onStart();

	/** Called on the scan thread, once per item. */
	void onTrashFound(TrashItem item);

	/** Called on the scan thread after each item and once more at the end. */
	void onProgressUpdate(int progress, String progressDesc);

	/** Called on the scan thread once, with every item found (also after cancel). */
	void onFinish(List<TrashItem> trashes);
}
