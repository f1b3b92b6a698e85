/*
 * Shows ScreenAdFragment full screen, passing the "adInfo" extra as its "info" argument. A global
 * layout listener on the decor view finishes the activity once the fragment's view is GONE, so the
 * fragment ends the screen just by hiding its view.
 */
package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.main.apps.entity.ScreenAdInfo;
import com.main.apps.fragment.ScreenAdFragment;

/**
 * The full-screen ad shown at launch (ScreenAdFragment); the screen closes when the ad hides itself.
 */
public class ScreenAdActivity extends BaseActivity {

	public static void actionScreenAd(Context context, ScreenAdInfo adInfo, boolean fromWidget) {
		Intent intent = new Intent(context, ScreenAdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("adInfo", adInfo);
		intent.putExtra("fromWidget", fromWidget);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		args.putParcelable("info", getIntent().getParcelableExtra("adInfo"));
		final Fragment fragment = Fragment.instantiate(this, ScreenAdFragment.class.getName(), args);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// The decor view's layout listener fires on any layout pass, including the one that
		// follows hiding the fragment's view.
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// getView is null until the fragment's view exists, so early layout passes
						// do nothing.
						if (fragment.getView() != null && fragment.getView().getVisibility() == View.GONE) {
							finish();
						}
					}
				});
	}
}
