package com.main.apps.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.main.apps.activity.BaseActivity;

/**
 * The app's fragments: their host activity, a progress dialog and a chance to handle keys.
 */
public class BaseFragment extends Fragment {
	protected BaseActivity mActivity;
	private ProgressDialog mProgressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}

	/** A key the host passes on; true when the fragment used it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void showProgressDialog(int messageRes) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(mActivity, null, getString(messageRes), true, false);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** Applies the current skin to the fragment's views; the base has none. */
	protected void initSkin() {
	}
}
