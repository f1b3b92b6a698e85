// Stand-in for the dianxinos optimizer engine SDK (not available here): clean callbacks, all on the clean thread.
package com.dianxinos.optimizer.engine.trash;

public interface ITrashCleanListener {
	void onStart();

	void onGroupStart(TrashType trashType);

	/** result is 0 when the item's files are gone, -1 otherwise; item is the scan's own instance. */
	void onCleaned(int result, TrashItem item);

	void onGroupFinish(TrashType trashType);

	void onFinish();
}
