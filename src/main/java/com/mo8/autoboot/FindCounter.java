package com.mo8.autoboot;

/**
 * Receives the sizes of the autostart manager's two lists: allowed apps and forbidden apps.
 */
public interface FindCounter {

	void onFindAutoboot(int count);

	void onFindFoidAutoboot(int count);

	void setTvAppTotal(int total);

	int getAutobootCount();

	int getFoidAutoCount();
}
