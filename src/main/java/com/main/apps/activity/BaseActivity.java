package com.main.apps.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalrarel.apps.R;
import com.main.apps.entity.SettingInfo;
import com.main.apps.log.StatisticsUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengRegistrar;

/**
 * The app's activities: a main-thread handler and the push registration they share.
 */
public class BaseActivity extends SherlockFragmentActivity {
	protected Handler mHandler = new Handler();
	/** The scroll view that holds the page, where a fragment needs to scroll it. */
	public ScrollView mParentScrollView;

	protected IUmengRegisterCallback callback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			getUMengPushTokenId(registrationId);
		}
	};

	/** Stores and logs the push token; null reads the one the push service registered. */
	public void getUMengPushTokenId(String token) {
		if (token == null) {
			token = UmengRegistrar.getRegistrationId(this);
		}
		if (!TextUtils.isEmpty(token) && !token.equals(SettingInfo.getInstance().umengPushToken)) {
			SettingInfo.getInstance().umengPushToken = token;
			SettingInfo.getInstance().save();
			StatisticsUtil.getInstance().addPushTokenLog(token);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemUIColor(R.color.bg_status_bar);
	}

	/** Colours the status bar (Android 5.0 and up) with the given colour resource. */
	protected void setSystemUIColor(int colorId) {
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(colorId));
		}
	}
}
