/*
 * Acts as a launch dispatcher. onCreate starts push registration and handles web links; onStart
 * then reads the launch extras, starts update checks, downloads and counters, opens MarketActivity
 * (with the guide dialog or a screen ad), and finishes. The three actionMainActivity overloads
 * differ in flags and extras. Because onStart reads every extra with a default (showwelcom true,
 * tab 0), an overload that omits one still routes. When processWebAction calls finish() inside
 * onCreate, the platform skips onStart, so that routing does not run.
 */
package com.main.apps.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.api.PushManager;
import com.main.apps.database.DbContent;
import com.main.apps.dialog.TableDialog;
import com.main.apps.download.DownloadService;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.ScreenAdInfo;
import com.main.apps.entity.SettingInfo;
import com.main.apps.fragment.AppListFragment;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.net.HttpController;
import com.main.apps.receiver.MyDeviceAdminReceiver;
import com.main.apps.service.CommonService;
import com.main.apps.service.UMengPushIntentService;
import com.main.apps.util.Util;
import com.umeng.message.PushAgent;

public class MainActivity extends BaseActivity {
	public static void actionMainActivity(Context context, boolean fromWidget,
			boolean fromNotification,boolean showwelcom) {
		Intent sIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one.
		// AvlActivity.finish calls this overload with all flags false.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtra("fromNotification", fromNotification);
		sIntent.putExtra("fromWidget", fromWidget);
		sIntent.putExtra("showwelcom", showwelcom);
		context.startActivity(sIntent);
	}

	public static void actionMainActivity(Context context, boolean fromWidget,
			boolean fromNotification) {
		Intent sIntent = new Intent(context, MainActivity.class);
		// Sets only NEW_TASK and no showwelcom extra, so onStart treats the welcome screen as on.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sIntent.putExtra("fromNotification", fromNotification);
		sIntent.putExtra("fromWidget", fromWidget);
		context.startActivity(sIntent);
	}
	
	public static void actionMainActivity(Context context, int from, boolean showwelcom,
			int tab,
			int subtab) {
		Intent sIntent = new Intent(context, MainActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtra("showwelcom", showwelcom);
		sIntent.putExtra("from", from);
		sIntent.putExtra("tab", tab);
		sIntent.putExtra("subtab", subtab);
		context.startActivity(sIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUMengPush();
		processWebAction();
		CommonService.actionCommonService(getApplicationContext(), "g");
	}

	@Override
	protected void onStart() {
		super.onStart();
		final boolean fromWidget = getIntent().getBooleanExtra("fromWidget",
				false);
		final boolean fromNotifi = getIntent().getBooleanExtra("fromNotification",
				false);
		// Defaults to true, so launches without this extra can show the screen ad.
		boolean showwelcom = getIntent().getBooleanExtra("showwelcom",
				true);
		int tab = getIntent().getIntExtra("tab", 0);
		int subtab = getIntent().getIntExtra("subtab", 0);
		PushManager.requestToken(getApplicationContext());
		// Asks the push service to refresh its channel. FLAG_INCLUDE_STOPPED_PACKAGES exists from
		// API 12 and lets the broadcast reach packages that are in the stopped state.
		String action = "com.huawei.android.push.intent.REFRESH_PUSH_CHANNEL";
		Intent intent = new Intent(action);
		if (Build.VERSION.SDK_INT >= 12) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		sendBroadcast(intent);
		// The update check runs one second later on the handler. A notification launch forces
		// checkAppUpdateNow; other launches check only when the settings allow it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fromNotifi) {
					HttpController.getInstance().checkAppUpdateNow(null);
				} else if (SettingInfo.getInstance().isCanCheckAppUpdate()) {
					HttpController.getInstance().checkAppUpdate(true);
				}
			}
		}, 1000L);
		DownloadService.startDownload(MainActivity.this);
		setAppStartCount();
		DbContent.ScreenAdInfo dbaAdInfo = DbContent.ScreenAdInfo
				.getItems();
		String mAction = getIntent().getAction();
		String pkgname = null;
		// For VIEW intents, the package name comes from the URI's id query parameter and is passed
		// to MarketActivity; other actions pass null.
		if ("android.intent.action.VIEW".equals(mAction)) {
			Uri uri = getIntent().getData();
			if(uri!=null){
				pkgname = uri.getQueryParameter("id");
			}
		}
		
		// With tab 0: if the guide has not been shown, open the market plus the guide dialog. If
		// the guide was shown and a cached screen ad exists, open the market and show the ad when
		// showwelcom is true. Every other case, including any non-zero tab, opens the market at
		// tab and subtab (or in widget mode) and requests a screen ad fetch.
		if (SettingInfo.getInstance().shownGuide == 0&&tab==0) {
			MarketActivity.actionMarketActivity(MainActivity.this, false,pkgname);
			TableDialog.actionTableDialog(this, 0, -25L, null);
		} else if (SettingInfo.getInstance().shownGuide > 0 && dbaAdInfo != null&&tab==0) {
			MarketActivity.actionMarketActivity(MainActivity.this, false,pkgname);
			if(showwelcom){
				ScreenAdInfo adInfo = new ScreenAdInfo().convertScreenAd(dbaAdInfo);
				ScreenAdActivity.actionScreenAd(MainActivity.this, adInfo, fromWidget);
			}
		} else {
			if (fromWidget)
				MarketActivity.actionMarketActivityFromWidget(MainActivity.this, true,pkgname);
			else
				MarketActivity.actionMarketActivity(MainActivity.this, showwelcom,pkgname,tab,subtab);
			HttpController.getInstance().getScreenAdInfo();
		}
		if (Util.isCanDeviceActive()) {
		}
		createShortCut();
		
		// Finishes after every route, so this activity does not stay in the back stack.
		finish();
	}

	public void startUMengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		PushAgent.sendSoTimeout(this, 600);
		mPushAgent.setMessageChannel(Util.getChannel());
		mPushAgent.enable(callback);
		getUMengPushTokenId(null);
		mPushAgent.setPushIntentServiceClass(UMengPushIntentService.class);
	}

	/**
	 * Saves the admin flag to settings before asking. It then opens the system device-admin prompt
	 * only when MyDeviceAdminReceiver is not already active; the result returns to
	 * onActivityResult with request code 0, which only calls super.
	 */
	private void registerAdmin() {
		SettingInfo.getInstance().isDeviceRegisterAdmin = true;
		SettingInfo.getInstance().save();
		try {
			DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName mAdminName = new ComponentName(MainActivity.this, MyDeviceAdminReceiver.class);
			if (!mDPM.isAdminActive(mAdminName)) {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
				startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createShortCut() {
		// Treats the run time as milliseconds and divides by 3,600,000 to get whole hours, e.g.
		// 9,000,000 ms gives 2. The service request is sent only while isAddedTwoShortcut is
		// false.
		long runTime = Util.getDeviceRunTime() / (60 * 60 * 1000);
		if (runTime > SettingInfo.getInstance().getShortcutDelayTime()
				&& !SettingInfo.getInstance().isAddedTwoShortcut) {
			CommonService.actionCommonService(MainActivity.this,
					"u");
		}
	}

	public void setAppStartCount() {
		// Reads, increments and writes back the shared SettingInfo counter; save() then persists
		// it.
		SettingInfo.getInstance().strtAppCount = SettingInfo.getInstance().strtAppCount + 1;
		SettingInfo.getInstance().save();
	}
	
	private void processWebAction(){
		Uri uri = getIntent().getData();
		try {
			if(uri!=null){
				String scheme = uri.getScheme();
				String host= uri.getHost();
				if(TextUtils.isEmpty(scheme)||!scheme.equals("market")||TextUtils.isEmpty(host)||!host.equals("details")){
					String openstate = uri.getQueryParameter("w");
                    // w=m leaves the activity running so onStart does its normal routing. w=s
                    // opens a linked app list, w=a with an id opens an app detail page, and any
                    // other value just finishes.
                    if(!openstate.equals("m")){
                    	String idString = uri.getQueryParameter("id");
                    	// parseLong throws on a missing or non-numeric id, and the catch then
                    	// turns that into finish().
                    	long id = Long.parseLong(idString);
                    	String title = uri.getQueryParameter("t");
						if (openstate.equals("s")) {
							BaseEntity mBaseEntity = new BaseEntity();
							mBaseEntity.sId = id;
							mBaseEntity.title = title;
							CommonListActivity.actionCommonListActivity(this,
									mBaseEntity.title, 0,
									AppListFragment.TYPE_LINK_APPS, mBaseEntity);
							StatisticsUtil.getInstance().addOpenMarketViewLog(
									5004L,
									mBaseEntity.sId);
                    	} else
                    	if (openstate.equals("a")&&!TextUtils.isEmpty(idString)) {
							AppInfo sAppInfo = new AppInfo();
							sAppInfo.sId = id;
							sAppInfo.title = title;
							AppDetailActivity.actionAppDetailActivity(this, 0,
									sAppInfo);
							StatisticsUtil.getInstance().addOpenMarketViewLog(
									5004L,
									sAppInfo.sId);
						}
						finish();
                    }
				}
			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
