/*
 * Shows a titled web page in WebFragment. The launchers put title, url and from in the intent;
 * onCreate shows the title in the action bar and hands the url to the fragment as its "url"
 * argument.
 */
package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.main.apps.fragment.WebFragment;

/**
 * 带标题的网页（关于页的说明、广告网页）
 */
public class WebActivity extends BaseActivity {
	private WebFragment mWebFragment;

	public static void actionWebActivity(Context context, int titleRes, String url, long from) {
		// The title resource is resolved with the caller's context before launching, so the intent
		// carries text.
		actionWebActivity(context, context.getString(titleRes), url, from);
	}

	public static void actionWebActivity(Context context, int titleRes, String url, long from, boolean userExperience) {
		actionWebActivity(context, titleRes, url, from);
	}

	public static void actionWebActivity(Context context, String title, String url, long from) {
		Intent sIntent = new Intent(context, WebActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sIntent.putExtra("title", title);
		sIntent.putExtra("url", url);
		sIntent.putExtra("from", from);
		context.startActivity(sIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		Bundle args = new Bundle();
		args.putString("url", getIntent().getStringExtra("url"));
		mWebFragment = (WebFragment) Fragment.instantiate(this, WebFragment.class.getName(), args);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mWebFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees each key first; the activity handles the key, for example back closing
		// the screen, only when the fragment returns false.
		return mWebFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
