/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 */
package com.lidroid.xutils.task;

/** Work that can be held back for a while (BitmapUtils while a list flings). */
public interface TaskHandler {

	void pause();

	void resume();
}
