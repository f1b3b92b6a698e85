package com.main.apps.view;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.main.apps.fragment.BaseFragment;

/**
 * A list page: it loads when it becomes the visible page and follows changes of a content URI.
 */
public class BaseListFragment extends BaseFragment {
	private ContentObserver mDbObserver;

	/** Called when the page becomes the visible one. */
	public void onPageChange() {
	}

	/** Every change of the URI sends an empty message to the handler; replaces an earlier observer. */
	public void registerDbObserver(Uri uri, final Handler handler) {
		unRegisterDbObserver();
		mDbObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				handler.sendEmptyMessage(0);
			}
		};
		mActivity.getContentResolver().registerContentObserver(uri, true, mDbObserver);
	}

	public void unRegisterDbObserver() {
		if (mDbObserver != null) {
			mActivity.getContentResolver().unregisterContentObserver(mDbObserver);
			mDbObserver = null;
		}
	}

	/** Shows the list's data again. */
	public void refreshView() {
	}

	@Override
	public void onDestroy() {
		unRegisterDbObserver();
		super.onDestroy();
	}
}
