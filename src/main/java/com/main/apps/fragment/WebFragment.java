/*
 * Shows a web page in an MWebView whose url comes from the "url" argument; a back key the host
 * passes on walks the page history before it leaves the page.
 */
package com.main.apps.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.main.apps.view.MWebView;

/**
 * 网页，参数 url；返回键先在网页历史中后退
 */
public class WebFragment extends BaseFragment {
	private MWebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new MWebView(getActivity());
		mWebView.setLoadUrlListener(new MWebView.LoadUrlListener() {
			@Override
			public void onLoadStart() {
			}

			@Override
			public void onLoadFinish() {
			}

			@Override
			public void onLoadError() {
			}
		});
		return mWebView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until onActivityCreated, after onCreateView has set mWebView; the
		// arguments must carry "url".
		mWebView.loadUrl(getArguments().getString("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when a back step was taken, so at the first page the host handles back
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
