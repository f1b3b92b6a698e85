/*
 * Shows one market app. It first paints the AppInfo from the "appInfo" extra, then asks
 * HttpController for full details and repaints from the reply on the UI thread. The button's label
 * and its click action both come from two checks made fresh each time: whether the package is
 * installed, and the state of its type-3 DownloadTask. A content observer on
 * DownloadTask.CONTENT_URI re-runs showButton whenever the download table changes, and onDestroy
 * unregisters it.
 */
package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrarel.apps.R;
import com.main.apps.download.DownloadService;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.DownloadTask;
import com.main.apps.net.HttpController;
import com.main.apps.util.PackageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One app of the market: its details and its download / open button.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
	private AppInfo mAppInfo;
	private TextView mTitle;
	private TextView mDes;
	private ImageView mIcon;
	private Button mButton;
	/**
	 * Built during field initialisation, which runs after BaseActivity's fields, so mHandler is
	 * already set; change notifications arrive on that handler.
	 */
	private final ContentObserver mDownloadObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			if (mAppInfo.packageName != null) {
				showButton();
			}
		}
	};

	public static void actionAppDetailActivity(Context context, int from, AppInfo appInfo) {
		Intent intent = new Intent(context, AppDetailActivity.class);
		// NEW_TASK lets a context that is not an activity start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", from);
		intent.putExtra("appInfo", appInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = (TextView) findViewById(R.id.app_detail_title);
		mDes = (TextView) findViewById(R.id.app_detail_des);
		mIcon = (ImageView) findViewById(R.id.app_detail_icon);
		mButton = (Button) findViewById(R.id.app_detail_btn);
		mButton.setOnClickListener(this);
		// notifyDescendants true means changes announced on any uri under the download address
		// also reach this observer.
		getContentResolver().registerContentObserver(DownloadTask.CONTENT_URI, true, mDownloadObserver);
		mAppInfo = getIntent().getParcelableExtra("appInfo");
		showAppInfo();
		mDes.setText(R.string.app_detail_loading);
		HttpController.getInstance().getAppDetail(mAppInfo.sId, mAppInfo.packageName,
				new HttpController.HttpListener() {
					@Override
					public void getAppDetailCallBack(final AppInfo appInfo, int status) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (appInfo == null) {
									mDes.setText(R.string.app_detail_fail);
								} else {
									mAppInfo = appInfo;
									showAppInfo();
								}
							}
						});
					}
				});
	}

	private void showAppInfo() {
		getSupportActionBar().setTitle(mAppInfo.title);
		mTitle.setText(mAppInfo.title);
		mDes.setText(mAppInfo.des);
		ImageLoader.getInstance().displayImage(mAppInfo.imageUrl, mIcon);
		showButton();
		// Without a package name there is nothing to open, install or look up, so the button is
		// disabled.
		mButton.setEnabled(!TextUtils.isEmpty(mAppInfo.packageName));
	}

	/** The button follows the app's download: running, paused or failed, done, else not yet downloaded. */
	private void showButton() {
		DownloadTask task = DownloadTask.getDownloadTask(this, 3, mAppInfo.packageName);
		// The installed check comes first, so an installed app reads "open" even with a finished
		// download; any state below STATE_PAUSED counts as still downloading.
		if (PackageUtil.isInstalledApk(mAppInfo.packageName)) {
			mButton.setText(R.string.app_detail_open);
		} else if (task != null && task.state < DownloadTask.STATE_PAUSED) {
			mButton.setText(R.string.app_detail_downloading);
		} else if (task != null && task.state == DownloadTask.STATE_PAUSED) {
			mButton.setText(R.string.btn_goon);
		} else if (task != null && task.state == DownloadTask.STATE_DONE) {
			mButton.setText(R.string.btn_install);
		} else {
			mButton.setText(R.string.app_detail_download);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the same checks as showButton in a different order. A finished download installs
		// before a running one is paused. A paused task, a task in any other state, or no task
		// starts a new download when there is an apk URL; otherwise the click does nothing.
		DownloadTask task = DownloadTask.getDownloadTask(this, 3, mAppInfo.packageName);
		if (PackageUtil.isInstalledApk(mAppInfo.packageName)) {
			PackageUtil.startApp(3, 0, mAppInfo.packageName, mAppInfo.from);
		} else if (task != null && task.state == DownloadTask.STATE_DONE) {
			PackageUtil.installApk(task);
		} else if (task != null && task.state < DownloadTask.STATE_PAUSED) {
			DownloadService.pauseDownloadTask(this, 3, task);
		} else if (!TextUtils.isEmpty(mAppInfo.apkUrl)) {
			DownloadService.addDownloadTask(this, 3, 0, DownloadTask.convert(mAppInfo), true);
			// The label changes at once instead of waiting for the observer's notification.
			mButton.setText(R.string.app_detail_downloading);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the resolver from calling back into this activity after it is
		// gone.
		getContentResolver().unregisterContentObserver(mDownloadObserver);
		super.onDestroy();
	}
}
