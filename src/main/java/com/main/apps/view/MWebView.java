package com.main.apps.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.main.apps.App;
import com.main.apps.download.DownloadService;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.DownloadTask;
import com.main.apps.entity.SettingInfo;
import com.main.apps.log.Log;
import com.main.apps.push.PushUtil;
import com.main.apps.util.PackageUtil;
import com.main.apps.util.Util;

public class MWebView extends WebView {
	private MWebView mWebView;

	private OnPageChangeListener mOnPageChangeListener;
	private WebViewClient mCustomWebViewClient;

	private int mWindowWidth;
	private int mScrollWidth;

	/**
	 * Each constructor attaches the bridge unconditionally; the first loadUrl then removes it
	 * again if the target is off the market server.
	 */
	public MWebView(Context context) {
		super(context);
		init();
		initJSSupport(context);
	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initJSSupport(context);
	}

	public MWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initJSSupport(context);
	}
	
	public void loadUrl(String url){
		setJSSupport(url);
		super.loadUrl(url);
		boolean isHttp = url.startsWith("http://");
		getSettings().setUseWideViewPort(isHttp);
		getSettings().setLoadWithOverviewMode(isHttp);
	}

	@Override
	public void goBack() {
		// Reads the entry one step before the current index and applies the same bridge rule to
		// that URL before going back.
		WebBackForwardList list = copyBackForwardList();
		setJSSupport(list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl());
		super.goBack();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		mWindowWidth = getResources().getDisplayMetrics().widthPixels;
		mScrollWidth = mWindowWidth / 3;
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setPluginState(WebSettings.PluginState.ON);
		getSettings().setJavaScriptEnabled(true);
		
		mCustomWebViewClient = new CustomWebViewClient();
		setWebViewClient(mCustomWebViewClient);
		setWebChromeClient(new CustomWebChromeClient());
		mWebView = this;
	}
	
	/**
	 * Keeps mCustomWebViewClient pointing at whatever client is currently installed, including the
	 * one init installs itself.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
		mCustomWebViewClient = client;
	}


	private LoadUrlListener mListener;

	public void setLoadUrlListener(LoadUrlListener l) {
		mListener = l;
	}

	public void setOnPageChangeListener(OnPageChangeListener l) {
		this.mOnPageChangeListener = l;
	}

	private void initJSSupport(Context context) {
		addJavascriptInterface(new JavaScriptinterface(context), "android");
	}

	/** Only the market's own pages (under SettingInfo.serverUrl) get the bridge; any other page loads without it. */
	private void setJSSupport(String url) {
		String server = SettingInfo.getInstance().serverUrl;
		if (!TextUtils.isEmpty(server) && url.startsWith(server + "/")) {
			initJSSupport(getContext());
		} else {
			removeJavascriptInterface("android");
		}
	}

	public static interface OnPageChangeListener {
		static final int SCROLL_LEFT = 0x01;
		static final int SCROLL_RIGHT = 0x02;

		void onPageChange(int direction);
	}

	class CustomWebChromeClient extends WebChromeClient {
		public CustomWebChromeClient() {

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// This fires for every progress report above 80, so 85, 95 and 100 each call
			// onLoadFinish, and onPageFinished calls it again.
			if (newProgress > 80) {
				mListener.onLoadFinish();
			}
		}
	}

	public static interface LoadUrlListener {
		void onLoadStart();

		void onLoadFinish();

		void onLoadError();
	}

	public class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean hadHandled = false;
			if (!TextUtils.isEmpty(url)) {

				if (url.endsWith("apk")) {
					Util.downloadApk(getContext(), url);
				} else {
					if (Uri.parse(url).getScheme() != null) {
						if (url.startsWith("http://")
								|| url.startsWith("file:///android_asset")) {
						} else {
							return Util.openUrl(getContext(), url);
						}
					} else {
						url = "http://" + url;
					}
					if (view.getVisibility() != View.VISIBLE) {
						view.setVisibility(View.VISIBLE);
					}

					// view is this MWebView, so this goes through the overridden loadUrl and the
					// bridge rule runs for the new URL.
					view.loadUrl(url);
				}
				hadHandled = true;
			}

			return hadHandled;
		}

		private void onProgressFinished() {

		}

		public void onPageFinished(WebView wv, String url) {
			onProgressFinished();

			mListener.onLoadFinish();
		}

		public void onPageStarted(WebView wv, String url, Bitmap favicon) {

			mListener.onLoadStart();
		}

		public void onReceivedError(WebView wv, int errorCode,
				String description, String failingUrl) {
			onProgressFinished();
			mListener.onLoadError();

		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError err) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}

	class JavaScriptinterface {
		private Context mContext;

		public JavaScriptinterface(Context c) {
			mContext = c;
		}

		/**
		 * An installed package is launched. Otherwise a positive appid opens its detail page, and
		 * an appid of 0 or below with no installed package does nothing.
		 */
		public void openApp(long appid, String pkgname, String title , long statsTarget , int priority) {
			if(!TextUtils.isEmpty(pkgname) && PushUtil.isAppInstalled(pkgname)){
				PushUtil.openApp(statsTarget , pkgname , true);
			}else{
				if(appid > 0){
					PushUtil.openAppDetail(statsTarget , pkgname, String.valueOf(appid), title , priority);
				}
			}
		}
		
		/**
		 * Same as the five-argument form with priority 0.
		 */
		public void openApp(long appid, String pkgname, String title, long statsTarget){
			this.openApp(appid, pkgname, title, statsTarget, 0);
		}

		/**
		 * Packs the page's arguments into an AppInfo with a fixed source code and position 0, then
		 * queues it below.
		 */
		public void downloadApp(long appid, String pkgname, String url,
				String title, String iconUrl) {
			AppInfo mAppInfo = new AppInfo();
			mAppInfo.sId = appid;
			mAppInfo.packageName = pkgname;
			mAppInfo.apkUrl = url;
			mAppInfo.title = title;
			mAppInfo.imageUrl = iconUrl;
			mAppInfo.from = 5004L;
			mAppInfo.position = 0;
			this.downloadApp(mAppInfo);
		}

		/**
		 * When no SD card is available the request is dropped without any callback to the page.
		 */
		private void downloadApp(AppInfo appInfo) {
			if (Util.isSDCardAvailable()) {
				DownloadService.addDownloadTask(mContext,
						3, appInfo.position,
						DownloadTask.convert(appInfo),
						false );
				appInfo.updateState = 1;
			}

		}

		/**
		 * Returns 0 when no task exists. A finished task whose computed progress is 0 is reported
		 * as 100, so the page still sees completion.
		 */
		public int getDownloadprogress(String pkgname) {
			int result = 0;
			DownloadTask task = DownloadTask.getDownloadTask(App.getInstance(),
					3, pkgname);
			if (null != task) {
				result = Util.getDownloadProgress(task);
				Log.error(getClass(),
						"getDownloadProgress = " + result);
				if(result == 0){
					if(task.state == DownloadTask.STATE_DONE){
						result = 100;
					}
				}
			}

			return result;
		}

		/**
		 * Does nothing when there is no task or no downloaded file path.
		 */
		public void installApp(String pkgname) {
			DownloadTask task = DownloadTask.getDownloadTask(App.getInstance(),
					3, pkgname);
			if (null != task) {
				String mPath = Util.getDownloadedFilePath(task);
				if (!TextUtils.isEmpty(mPath)) {
					PackageUtil.installApkNormal(mPath);
				}
			}
		}

		public boolean isIntalledPkg(String pkgname) {
			return PackageUtil.isInstalledApk(pkgname);
		}

		public boolean isDownloadedPkg(String pkgname) {
			DownloadTask task = DownloadTask.getDownloadTask(App.getInstance(),
					3, pkgname);
			return null != task && task.state == DownloadTask.STATE_DONE;
		}
	}
}
