package com.mo8.appremove.actions;

/**
 * Told how many apps the recycle bin holds.
 */
public interface FindRecycleCounter {

    void onFindRecycleApp(int recycleCount);

    int getRecycleCount();
}
