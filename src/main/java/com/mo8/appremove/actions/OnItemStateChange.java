package com.mo8.appremove.actions;

/**
 * Told the number of checked rows whenever a row is checked or unchecked.
 */
public interface OnItemStateChange {

    void onCheckedCollectionChanged(int checkedTotal);
}
