/*
 * Shows the page from the "url" extra in a WebFragment, with the URL itself as the action bar
 * title. Key presses go to the fragment first and reach the activity only when the fragment does
 * not consume them.
 */
package com.main.apps.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.main.apps.activity.BaseActivity;
import com.main.apps.fragment.WebFragment;

/**
 * 推送打开的网页
 */
public class BrowserActivity extends BaseActivity {
	private WebFragment mWebFragment;

	public static void actionBrowserActivity(Context context, String url) {
		Intent sIntent = new Intent(context, BrowserActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sIntent.putExtra("url", url);
		context.startActivity(sIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		// No title is passed in, so the URL text serves as one.
		getSupportActionBar().setTitle(url);
		Bundle args = new Bundle();
		args.putString("url", url);
		mWebFragment = (WebFragment) Fragment.instantiate(this, WebFragment.class.getName(), args);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mWebFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mWebFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
