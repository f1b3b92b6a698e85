/*
 * Hosts one fragment in R.id.common_content, chosen by createFragment from the intent's "from"
 * code. The title, id, from and entity values travel as intent extras. The for-result launcher
 * starts from an activity with request code 0 and without NEW_TASK.
 */
package com.main.apps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalrarel.apps.R;
import com.main.apps.entity.BaseEntity;
import com.main.apps.fragment.AppListFragment;
import com.main.apps.fragment.FoundThemeDetailFragment;
import com.main.apps.fragment.FoundWallpaperDetailFragment;
import com.main.apps.fragment.SystemAppFragment;
import com.main.apps.fragment.UpdateListFragment;

/**
 * One list screen, its fragment chosen by where it was opened from ("from").
 */
public class CommonListActivity extends BaseActivity {

	public static void actionCommonListActivity(Context context, String title, long id, long from,
			BaseEntity entity) {
		Intent intent = new Intent(context, CommonListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		intent.putExtra("entity", entity);
		context.startActivity(intent);
	}

	public static void actionCommonListActivityForResult(Activity activity, String title, long id, long from,
			BaseEntity entity) {
		Intent intent = new Intent(activity, CommonListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		intent.putExtra("entity", entity);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		// Only on a fresh start: after recreation the fragment manager restores the earlier
		// fragment, and adding another would stack two.
		if (savedInstanceState == null) {
			// Missing extras fall back to 0 and a null entity; when createFragment returns null,
			// no fragment is added and the screen stays empty.
			Fragment fragment = createFragment(getIntent().getLongExtra("from", 0),
					getIntent().getLongExtra("id", 0), (BaseEntity) getIntent().getParcelableExtra("entity"));
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.common_content, fragment).commit();
			}
		}
	}

	private Fragment createFragment(long from, long id, BaseEntity entity) {
		if (from == -18L) {
			return new UpdateListFragment();
		}
		if (from == AppListFragment.TYPE_THEME) {
			Fragment fragment = new FoundThemeDetailFragment();
			fragment.setArguments(FoundThemeDetailFragment.newArgumengs(from, entity, 0));
			return fragment;
		}
		if (from == AppListFragment.TYPE_WALLPAPER) {
			Fragment fragment = new FoundWallpaperDetailFragment();
			fragment.setArguments(FoundWallpaperDetailFragment.newArgumengs(from, "onLine", entity));
			return fragment;
		}
		if (from == AppListFragment.TYPE_LINK_APPS || from == AppListFragment.TYPE_AD_APPS) {
			// A list a link or the screen ad names: the server's apps of list entity.sId.
			AppListFragment fragment = (AppListFragment) Fragment.instantiate(this, AppListFragment.class.getName(),
					AppListFragment.newArgumengs(from, from, true));
			// entity must not be null for these two codes; its sId, as text, names the server list
			// to load.
			fragment.setData(String.valueOf(entity.sId));
			return fragment;
		}
		// -33 is the from code that MarketActivity's uninstall entry sends, so that entry opens
		// the system app list.
		if (from == -33) {
			return new SystemAppFragment();
		}
		return null;
	}
}
