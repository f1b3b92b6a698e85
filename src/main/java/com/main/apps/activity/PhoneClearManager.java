/*
 * Scans the device for app trash files, cached data and APK files through TrashManager, lists what
 * it finds in two groups, and cleans the items the user leaves checked. onResume starts the scan
 * once. Scan callbacks add up sizes and post messages to MyHandler, which makes every UI change.
 * When the scan ends, a LoadListTask thread turns the TrashItems into AppInfo rows, sorts them by
 * size, builds up to two Groups and posts them back for AppListAdapter to show. The one button's
 * text doubles as the screen's state: a tap compares that text with string resources to decide
 * whether to stop the scan, clean, or go home. startClear needs the scan handler from a finished
 * scan and the lists LoadListTask filled, and its clean callbacks remove rows and count bytes
 * until MSG_CLEAR_FINISH shows the total.
 */
package com.main.apps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianxinos.optimizer.engine.EngineManager;
import com.dianxinos.optimizer.engine.trash.ITrashCleanListener;
import com.dianxinos.optimizer.engine.trash.ITrashScanListener;
import com.dianxinos.optimizer.engine.trash.TrashItem;
import com.dianxinos.optimizer.engine.trash.TrashManager;
import com.dianxinos.optimizer.engine.trash.TrashScanHandler;
import com.dianxinos.optimizer.engine.trash.TrashType;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.Group;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.util.LoadLocalApps;
import com.main.apps.util.PackageUtil;
import com.main.apps.util.PackageUtil.AppSnippet;
import com.main.apps.view.Scanning;
import com.dalrarel.apps.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机清理
 * 
 */

/*
 * 开始扫描卡选择 手机清理 UI前端 和 UI显示
 * */
public class PhoneClearManager extends BaseActivity implements
		OnClickListener, OnGroupClickListener, OnChildClickListener {

	/**
	 * Read from the "fromOutSide" extra in onCreate; when true, finish() brings MarketActivity
	 * forward before this activity closes.
	 */
	private boolean fromOutSide;

	private RelativeLayout progressLayout;
	private Scanning mTasksView;

	private Button btn;

	private ExpandableListView mListView;
	private AppListAdapter mAppListAdapter;
	private CheckBox topCheck;
	private TextView topinfo;
	private RelativeLayout topInfoLayout;

	private ArrayList<Group> mList;
	private ArrayList<BaseEntity> mAppCacheList;
	private ArrayList<BaseEntity> mApkFileList;
	private List<PackageInfo> packageInfos;
	/**
	 * Types handed to the scan. TypeListAdapter shows only positions 0 and 1, which line up with
	 * the two flags in scanFinish.
	 */
	private TrashType[] mTypes = new TrashType[] { TrashType.APP_TRASH_FILE,
			TrashType.APK_FILE, TrashType.APP_CACHE };

	private View mNoContentView; // 没有任何数据的View
	private View mLoadingView;
	private TextView mNoContentTextView;
	private ListView type_list;

	private TextView availableSize;
	private TextView scanSize;
	private TextView scanPrecent;
	private TextView speedUp;// 正在扫描 扫描完成
	/**
	 * Sum of the size of every item onTrashFound reports, of any type. If it is zero when the scan
	 * ends, the handler goes straight to the finish screen.
	 */
	private long totoalCacheSize;// 扫描缓存大小
	/**
	 * Bytes removed so far; onCleaned adds an item's size only when it finds that item's row in
	 * mList.
	 */
	private long clearSize; // 以及情空选择数据
	/**
	 * Filled by getNeedClear as a side effect when cleaning starts; MSG_CLEAR_FINISH shows this
	 * value as the cleaned total.
	 */
	private long needClearSize; // 需要清理的数据
	private long appCacheSize;
	private long apkCacheSize;
	private long pushid;

	private TrashManager mTM;
	private TrashScanHandler mScanHandler;// 扫描功能的调用
	private LoadListTask mLoadListTask; // 添加列表数据
	private MyHandler mHandler;

	private TypeListAdapter mtypeListAdapter;
	/**
	 * Done flags for the two rows of TypeListAdapter: a true flag swaps that row's progress bar
	 * for the OK icon.
	 */
	private boolean[] scanFinish = new boolean[] { false, false };

	private LinearLayout clear_finish_layout;
	private View finishIcon;
	/**
	 * Cleared on the first onResume, so later resumes never start another scan.
	 */
	private boolean shouldAutoScan = true;
	/**
	 * 判断活动是否被中断
	 */
	private boolean hasInteruput = false;
	/**
	 * 进度条
	 */
	private int scanProcess;

	/**
	 * 手机高度
	 */
	private int screenHeight;

	public static void actionPhoneClearManager(Context mContext) {
		Intent mIntent = new Intent(mContext, PhoneClearManager.class);
		mContext.startActivity(mIntent);
	}

	/**
	 * NEW_TASK lets a context that is not an activity start this screen, and CLEAR_TASK empties
	 * the task. The extra makes finish() reopen MarketActivity, since nothing is left below this
	 * screen.
	 */
	public static void actionPhoneClearManagerFromOutSide(Context mContext,
			long pushid) {
		Intent mIntent = new Intent(mContext, PhoneClearManager.class);
		mIntent.putExtra("fromOutSide", true);
		mIntent.putExtra("pushid", pushid);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(mIntent);
	}

	public static Intent actionPhoneClearManagerForIntent(Context context) {
		return new Intent(context, PhoneClearManager.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan. LoadListTask.cancel only sets a flag that stops the group list from
		// being posted; the thread still runs to its end.
		if (mScanHandler != null) {
			mScanHandler.cancel();
		}
		if (mLoadListTask != null) {
			mLoadListTask.cancel();
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume with the scanner idle, start scanning. Later, if onStop saw a scan
		// running, clear the mark and, when the scanner is now idle, post the scan-finish message
		// so the header shows its result state.
		if (!mTasksView.isRunning() && shouldAutoScan) {
			shouldAutoScan = false;
			startScan();
		} else if (hasInteruput) {
			hasInteruput = false;
			// A scan still running shows its own end once its list task is done.
			if (!mTasksView.isRunning()) {
				mHandler.sendEmptyMessage(MyHandler.MSG_SCAN_FINISH);
			}
		}
	}

	@Override
	public void onStop() {
		// Saves the scanner's progress so the next startScan can pass it to mTasksView.run and
		// resume the animation from there.
		scanProcess = mTasksView.getProcess();
		if (mTasksView.isRunning()) {
			hasInteruput = true;
		}
		super.onStop();
	}

	/**
	 * 用于发送信息到主线程刷新UI
	 * 
	 * 
	 */
	class MyHandler extends Handler {

		public static final int MSG_CLEAR_START = 1;
		public static final int MSG_CLEAR_FINISH = 2;
		public static final int MSG_REFRESH_NO_CONTENT = 3;
		public static final int MSG_ADD_LIST = 4;
		public static final int MSG_SHOW_PROGRESS = 5;
		public static final int MSG_DISMISS_PROGRESS = 6;
		public static final int MSG_REMOVE_CACHE = 7;
		public static final int MSG_SCAN_FINISH = 8;
		public static final int MSG_SCAN_FINISH_GROUP = 9;

		/**
		 * The handler is created in onCreate, so this runs on the main thread. Scan and clean
		 * callbacks and LoadListTask reach the views only through these messages.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLEAR_START:
				// 开始清理
				btn.setText(getResources().getString(
						R.string.clear_pause_clear_btn));// 暂停清理
				btn.setBackgroundResource(R.drawable.btn_clear_gray_ed);
				btn.setTextColor(Color.BLACK);
				break;
			case MSG_CLEAR_FINISH:// 清理完成
				btn.setText(getResources().getString(R.string.clear_return_home));// 返回主页
				btn.setBackgroundResource(R.drawable.btn_clear_gray_ed);
				btn.setTextColor(getResources().getColor(R.color.black));

				// Shows needClearSize, the total selected when cleaning began, not the running
				// clearSize.
				long cacheSize = needClearSize;
				mAppListAdapter.removeAllItems();
				// Grows the header from 3/7 to 2/3 of the screen height; on a 1920-pixel screen
				// that is from 822 to 1280 pixels.
				showAnimation(progressLayout, (screenHeight * 2 / 3));
				speedUp.setText("清理完成");
				availableSize.setText("本次共清理:"
						+ Formatter.formatFileSize(PhoneClearManager.this,
								cacheSize));
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)
						.setBackgroundColor(
								getResources().getColor(
										R.color.bg_clean_scan_loading));
				finishIcon.setVisibility(View.VISIBLE);
				clear_finish_layout.setVisibility(View.VISIBLE);

				break;
			case MSG_ADD_LIST:// 添加到有分组的列表数据 -- ListView
				// obj is the list addList attached.
				ArrayList<Group> list = (ArrayList<Group>) msg.obj;
				if (list != null) {
					// addAll clears the adapter first, so a second post replaces the groups
					// instead of adding them twice.
					mAppListAdapter.addAll(list);
				}

				// Swaps the per-type progress list for the expandable result list; both lists
				// carry the same header view.
				refreshNoContentView();
				mListView.setVisibility(View.VISIBLE);
				type_list.setVisibility(View.GONE);
				break;
			case MSG_SHOW_PROGRESS:// 设置扫描进度
				Bundle data = msg.getData();
				long size = data.getLong("cachesize", 0);
				// Bytes to whole megabytes, rounded down: 5,500,000 bytes shows as 5, next to the
				// "MB" label set in onCreate.
				size = size / 1048576;
				scanSize.setText(String.valueOf(size));

				break;
			case MSG_REMOVE_CACHE:
				// The row was already removed from its group in onCleaned; this only redraws the
				// list.
				mAppListAdapter.notifyDataSetChanged();
				long totalSize = needClearSize;
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				String result = numberFormat
						.format(((float) clearSize / (float) totalSize) * 100);
				break;
			case MSG_SCAN_FINISH:
				// 左侧进度条归零
				scanProcess = 0;
				mTasksView.stop();
				// 扫描样式修改
				showAnimation(progressLayout, (screenHeight / 7 * 3));
				// 当扫描结束时，缓存数据为0，则跳转到回到主页
				if (totoalCacheSize == 0) {
					sendEmptyMessage(MSG_CLEAR_FINISH);
				} else {
					speedUp.setText("可清理垃圾");
					btn.setBackgroundResource(R.drawable.btn_clear_blue_ed);
					btn.setTextColor(Color.WHITE);
					btn.setText(getResources().getString(R.string.clear_all_btn));// 全部清理
				}
				break;
			case MSG_SCAN_FINISH_GROUP:
				mtypeListAdapter.notifyDataSetChanged();
				break;
			}
		}

		// 刷新缺省视图,来判断ListView是否有数据
		public void refreshNoContentView() {
			// Each sender first drops any queued message of its kind, so a burst of calls leaves
			// one pending message; for progress and list posts only the latest value is shown.
			removeMessages(MSG_REFRESH_NO_CONTENT);
			sendEmptyMessage(MSG_REFRESH_NO_CONTENT);
		}

		public void addList(ArrayList<Group> list) {
			removeMessages(MSG_ADD_LIST);
			Message sMessage = obtainMessage(MSG_ADD_LIST);
			sMessage.obj = list;
			sendMessage(sMessage);
		}

		public void removeTrashItem(TrashItem trashItem) {
			removeMessages(MSG_REMOVE_CACHE);
			Message sMessage = obtainMessage(MSG_REMOVE_CACHE);
			sMessage.obj = trashItem;
			sendMessage(sMessage);
		}

		public void refreshProgress(long size) {
			// 更新进度条
			removeMessages(MSG_SHOW_PROGRESS);
			Message sMessage = obtainMessage(MSG_SHOW_PROGRESS);
			sMessage.getData().putLong("cachesize", size);
			sendMessage(sMessage);
		}
	}

	/**
	 * Background thread that turns scan results into list rows. It writes the activity's lists and
	 * size totals off the main thread and hands the finished groups to MyHandler.
	 */
	class LoadListTask extends Thread {

		private List<TrashItem> trashes;
		private boolean mLoadNew;
		private boolean mCancel;

		public LoadListTask(List<TrashItem> trashes, boolean loadNew) {
			this.trashes = trashes;
			mLoadNew = loadNew;
		}

		@Override
		public void run() {
			super.run();
			// The installed-package list is fetched once and kept in the activity field for later
			// tasks.
			if (packageInfos == null) {
				PackageManager sPackageManager = getPackageManager();
				packageInfos = sPackageManager.getInstalledPackages(0);// 获取已安装的应用程序
			}
			for (int i = 0; i < trashes.size(); i++) {
				TrashItem trashItem = trashes.get(i);
				// App trash items become rows for installed apps, selected by default. Items of
				// size zero still add to appCacheSize but get no row.
				if (trashItem.trashType == TrashType.APP_TRASH_FILE) {
					appCacheSize += trashItem.size;
					AppInfo cacheinfo = new AppInfo();
					cacheinfo.cachesize = trashItem.size;
					cacheinfo.packageName = trashItem.pkgName;
					cacheinfo.title = trashItem.appName;
					cacheinfo.isInstalled = true;
					cacheinfo.isselect = true;
					cacheinfo.filePath = trashItem.filePath;
					cacheinfo.trashType = trashItem.trashType;
					cacheinfo.trashItem = trashItem;
					// Gets the icon from the installed package whose name matches; a failed lookup
					// leaves the icon null, and bindAppView then shows a default icon.
					for (PackageInfo packageInfo : packageInfos) {
						if (trashItem.pkgName.equals(packageInfo.packageName)) {
							PackageManager sPackageManager = getPackageManager();
							try {
								cacheinfo.icon = sPackageManager
										.getApplicationIcon(packageInfo.packageName);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					if (trashItem.size != 0) {
						mAppCacheList.add(cacheinfo);
					}
				}
				// APK files start unselected and become selected only when an installed package
				// has the same name. The icon and version are read from the file at filePath, with
				// a default icon when no snippet comes back.
				if (trashItem.trashType == TrashType.APK_FILE) {
					apkCacheSize += trashItem.size;
					AppInfo cacheinfo = new AppInfo();
					cacheinfo.cachesize = trashItem.size;
					cacheinfo.packageName = trashItem.pkgName;
					cacheinfo.title = trashItem.appName;
					cacheinfo.isInstalled = false;
					cacheinfo.isselect = false;
					cacheinfo.filePath = trashItem.filePath;
					cacheinfo.trashType = trashItem.trashType;
					cacheinfo.trashItem = trashItem;
					for (PackageInfo packageInfo : packageInfos) {
						try {
							if (trashItem.pkgName
									.equals(packageInfo.packageName)) {
								cacheinfo.isInstalled = true;
								cacheinfo.isselect = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					AppSnippet sAppSnippet = PackageUtil.getAppSnippet(
							PhoneClearManager.this,
							Uri.parse(trashItem.filePath));
					if (sAppSnippet != null) {
						cacheinfo.icon = sAppSnippet.icon;
						cacheinfo.versionName = sAppSnippet.versionName;
					} else {
						cacheinfo.icon = getResources().getDrawable(
								R.drawable.icon_apk_default);
					}

					// The path is matched as a whole string against LoadLocalApps.APP_DIRS and
					// GAME_DIRS; APKs found in either are counted in apkCacheSize but not listed.
					if (!LoadLocalApps.APP_DIRS.contains(trashItem.filePath)
							&& !LoadLocalApps.GAME_DIRS
									.contains(trashItem.filePath)) {
						mApkFileList.add(cacheinfo);
					}
				}
			}
			// 对分组的集合(针对APK或者缓存)进行排序
			Comparator comp = new SortComparator();
			Collections.sort(mAppCacheList, comp);
			Collections.sort(mApkFileList, comp);

			// 安装应用缓存
			if (mAppCacheList.size() > 0) {
				Group installedGroup = new Group();
				installedGroup.title = getString(R.string.clear_cache_title);// 缓存
				installedGroup.mList = mAppCacheList;
				installedGroup.cacheSize = appCacheSize;
				installedGroup.mType = 1;
				installedGroup.trashType = TrashType.APP_TRASH_FILE;

				mList.add(installedGroup);
			}
			// 卸载应用安装包
			if (mApkFileList.size() > 0) {
				Group installedGroup = new Group();
				installedGroup.title = getString(R.string.clear_apk_title);// 安装包
				installedGroup.cacheSize = apkCacheSize;
				installedGroup.mList = mApkFileList;
				installedGroup.mType = 2;
				installedGroup.trashType = TrashType.APK_FILE;
				mList.add(installedGroup);
			}
			// A cancelled task skips only this post; the scan-finish message below is still sent.
			if ((mList != null) && (!mCancel)) {
				// 扫描结束反馈
				mHandler.addList(mList);
			}
			// 扫描完成
			mHandler.sendEmptyMessage(MyHandler.MSG_SCAN_FINISH);
		}

		public void cancel() {
			mCancel = true;
		}
	}

	private void startScan() {
		// Scans only while no groups are loaded, so calls after results exist do nothing.
		if (mList == null || mList.size() == 0) {
			mScanHandler = mTM.scanTrashes(mTypes, new ITrashScanListener() {

				@Override
				public void onTrashFound(TrashItem trashItem) {
					System.out.println("trashItem.trashType"
							+ trashItem.trashType);
					// 总共扫描到的缓存文件大小
					totoalCacheSize += trashItem.size;

					// These types mark only type row 0 as done; row 1 waits for onFinish.
					if (trashItem.trashType == TrashType.APK_FILE
							|| trashItem.trashType == TrashType.APP_CACHE
							|| trashItem.trashType == TrashType.LOG_FILE) {
						scanFinish[0] = true;
					}
					// 扫描结束反馈到主线程
					mHandler.sendEmptyMessage(MyHandler.MSG_SCAN_FINISH_GROUP);

				}

				@Override
				public void onStart() {
					// Restarts the animation from the progress saved in onStop.
					mTasksView.run(scanProcess);
					speedUp.setText("扫描中...");
					btn.setText(getResources().getString(
							R.string.clear_stop_scan_btn));// 停止扫描
				}

				@Override
				public void onProgressUpdate(int progress, String progressDesc) {
					// 进度条反馈到主线程
					mHandler.refreshProgress(totoalCacheSize);

				}

				@Override
				public void onFinish(List<TrashItem> trashes) {
					// Marks both type rows done, then hands the full result list to a new
					// LoadListTask; the result list appears only after that thread posts
					// MSG_ADD_LIST.
					scanFinish[0] = true;
					scanFinish[1] = true;
					mHandler.sendEmptyMessage(MyHandler.MSG_SCAN_FINISH_GROUP);
					mLoadListTask = new LoadListTask(trashes, true);
					mLoadListTask.start();
				}
			}, null);

		}
	}

	/**
	 * 开始清理垃圾
	 */
	public void startClear() {
		// getNeedClear builds the map of selected items and adds their sizes to needClearSize. The
		// listener is passed to the same handler the scan returned, so this needs a scan to have
		// run.
		mScanHandler.clean(getNeedClear(), new ITrashCleanListener() {
			@Override
			public void onStart() {
				// 清理缓存通知到主线程
				mHandler.sendEmptyMessage(MyHandler.MSG_CLEAR_START);
			}

			@Override
			public void onGroupStart(TrashType trashType) {
			}

			@Override
			public void onCleaned(int result, TrashItem item) {
				// Searches every group for the row whose trashItem is this exact object. It
				// removes the row, takes its size off the group total, adds it to clearSize and
				// posts a refresh. If no row matches, or an exception is swallowed, it posts the
				// refresh anyway.
				try {
					for (int i = 0; i < mList.size(); i++) {
						for (int j = 0; j < mList.get(i).mList.size(); j++) {
							AppInfo app = (AppInfo) mList.get(i).mList.get(j);
							if (app.trashItem == item) {
								// The group holds the same list object as mAppCacheList or
								// mApkFileList, so this removal also removes the row from the list
								// getNeedClear reads.
								mList.get(i).mList.remove(j);
								mList.get(i).cacheSize -= item.size;
								clearSize += item.size;
								mHandler.removeTrashItem(item);
								return;
							}
						}
					}
				} catch (Exception e) {
				}
				// 通知主线程刷新列表
				mHandler.removeTrashItem(item);
			}

			@Override
			public void onGroupFinish(TrashType trashType) {
			}

			@Override
			public void onFinish() {
				// 清理完成
				mHandler.sendEmptyMessage(MyHandler.MSG_CLEAR_FINISH);
			}
		}, true);
	}

	// 对分组里面的数据进行排序(按缓存大小排序)
	public class SortComparator implements Comparator {
		/**
		 * Largest cachesize first: sizes 10, 300 and 50 sort as 300, 50, 10. Long.compare avoids
		 * the overflow that subtracting two longs could cause.
		 */
		public int compare(Object lhs, Object rhs) {
			AppInfo first = (AppInfo) lhs;
			AppInfo second = (AppInfo) rhs;
			return Long.compare(second.cachesize, first.cachesize);
		}
	};

	/**
	 * Caches a child row's views in the row's tag so recycled rows skip the findViewById calls.
	 */
	class ViewHolder {
		public View itemMain;
		public ImageView icon;
		public TextView name;
		public CheckBox check;
		public TextView content;
		public View divide;
	}

	class TypeViewHolder {
		public ProgressBar bar;
		public ImageView icon;
		public ImageView ok;
		public TextView type;
	}

	/* 可清理项的分组列表 */
	class AppListAdapter extends BaseExpandableListAdapter {

		/**
		 * The adapter's own list of Group references. The Group and AppInfo objects are shared
		 * with the activity, so selection flags set here are what getNeedClear reads.
		 */
		private ArrayList<Group> mList = new ArrayList<Group>();
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public AppListAdapter(Context ctx) {
			mContext = ctx;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public void addAll(ArrayList<Group> list) {
			removeAllItems();
			mList.addAll(list);
			notifyDataSetChanged();
		}

		private void removeAllItems() {
			if (mList != null) {
				mList.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Shallow copy: the list is new, but the Groups inside are the same objects.
		 */
		public ArrayList<Group> getAllItems() {
			ArrayList<Group> tempList = new ArrayList<Group>();
			tempList.addAll(mList);
			return tempList;
		}

		@Override
		public int getGroupCount() {
			return mList == null ? 0 : mList.size();
		}

		/**
		 * Total number of child rows across all groups.
		 */
		public int getChildCount() {
			int count = 0;
			for (int i = 0; i < getGroupCount(); i++) {
				count += getGroup(i).mList.size();
			}
			return count;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Group sGroup = getGroup(groupPosition);
			return sGroup.mList == null ? 0 : sGroup.mList.size();
		}

		@Override
		public Group getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public BaseEntity getChild(int groupPosition, int childPosition) {
			Group sGroup = getGroup(groupPosition);
			return sGroup.mList == null ? null : sGroup.mList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, so they stay stable only while the groups do not change order.
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_phone_clear_group, null);
			}
			final Group sGroup = getGroup(groupPosition);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_group);
			TextView tv_descript = (TextView) convertView
					.findViewById(R.id.tv_descript);
			tv_descript.setVisibility(View.VISIBLE);

			CheckBox check_1 = (CheckBox) convertView
					.findViewById(R.id.check_1);
			// 判断每组 全选的状态 默认false
			if (sGroup.mList == null || sGroup.mList.size() == 0) {
				check_1.setChecked(false);
			} else {
				for (BaseEntity baseEntity : sGroup.mList) {
					AppInfo appInfo = (AppInfo) baseEntity;
					boolean isselect = appInfo.isselect;
					if (!isselect) {
						check_1.setChecked(false);
						break;
					}
				}
			}

			if (sGroup.mType == 1) {
				tv_descript.setText(Formatter.formatFileSize(mContext, sGroup.cacheSize));
			}
			if (sGroup.mType == 2) {
				tv_descript.setText(Formatter.formatFileSize(mContext, sGroup.cacheSize));
			}
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(sGroup.title);
			// Sets every child to the box's new state and redraws, which keeps the group box and
			// the child boxes in step.
			check_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					boolean isChecked = check.isChecked();
					for (int j = 0; j < sGroup.mList.size(); j++) {
						AppInfo info = (AppInfo) sGroup.mList.get(j);
						info.isselect = isChecked;
					}
					notifyDataSetChanged();
				}
			});
			for (int j = 0; j < sGroup.mList.size(); j++) {
				AppInfo info = (AppInfo) sGroup.mList.get(j);
				boolean isselect = info.isselect;
				if (!isselect) {
					check_1.setChecked(false);
					break;
				} else {
					check_1.setChecked(true);
				}
			}

			return convertView;
		}

		@Override
		public int getChildTypeCount() {
			return 3;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// Picks the type by comparing the group title with the APK title string: the APK group
			// gives 2 and any other group gives 1.
			BaseEntity sBaseEntity = getGroup(groupPosition);
			return sBaseEntity != null
					&& getString(R.string.clear_apk_title).equals(
							sBaseEntity.title) ? 2 : 1;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final int viewType = getChildType(groupPosition, childPosition);
			ViewHolder sViewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_phone_clear_manager, null);
				sViewHolder = new ViewHolder();
				sViewHolder.itemMain = convertView.findViewById(R.id.item_main);
				sViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				sViewHolder.name = (TextView) convertView
						.findViewById(R.id.title);
				sViewHolder.check = (CheckBox) convertView
						.findViewById(R.id.btn_check);
				sViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				sViewHolder.divide = convertView.findViewById(R.id.divide);
				convertView.setTag(sViewHolder);
			} else {
				sViewHolder = (ViewHolder) convertView.getTag();
			}

			// With three children, row 0 uses the middle background with a divider, row 1 the
			// middle background without one, and row 2 the bottom background without one.
			if (childPosition < getChildrenCount(groupPosition) - 1) {
				sViewHolder.itemMain
						.setBackgroundResource(R.drawable.bg_expandedlistview_middle);
				if (childPosition == getChildrenCount(groupPosition) - 2) {
					sViewHolder.divide.setVisibility(View.INVISIBLE);
				} else {
					sViewHolder.divide.setVisibility(View.VISIBLE);
				}
			} else {
				sViewHolder.divide.setVisibility(View.INVISIBLE);
				sViewHolder.itemMain
						.setBackgroundResource(R.drawable.bg_expandedlistview_bottom);
			}
			bindAppView(groupPosition, childPosition, viewType, sViewHolder);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private void bindAppView(final int groupPosition,
				final int childPosition, int viewType, ViewHolder viewHolder) {
			BaseEntity sBaseEntity;
			try {
				// getChild throws when a position is past the end of the list; the row is then
				// left unbound.
				sBaseEntity = getChild(groupPosition, childPosition);
			} catch (Exception e) {
				return;
			}

			AppInfo item = null;
			if (sBaseEntity != null && (sBaseEntity instanceof AppInfo)) {
				item = (AppInfo) sBaseEntity;
			}
			if (item != null) {
				if (item.icon != null) {
					viewHolder.icon.setImageDrawable(item.icon);
				} else {
					viewHolder.icon.setImageResource(R.drawable.icon_clear_default);
				}
				viewHolder.name.setText(item.title);
				viewHolder.check.setTag(item);
				// The listener is replaced before setChecked below. Any callback that setChecked
				// fires then belongs to this row and writes back the value it already has.
				viewHolder.check
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Reads the row through the captured positions on each change, not
								// through the item stored in the tag.
								AppInfo info = (AppInfo) mList.get(
										groupPosition).mList.get(childPosition);
								info.isselect = isChecked;
								notifyDataSetChanged();
							}
						});
				// Cache rows show their size with a cleaning hint; APK rows show whether the
				// package is installed, followed by the version name.
				if (viewType == 1) {
					// 缓存垃圾
					viewHolder.content.setText("缓存垃圾"
							+ Formatter.formatFileSize(mContext,item.cachesize) + "(建议清理)");
				}
				if (viewType == 2) {
					// APK
					if (item.isInstalled) {
						viewHolder.content.setText("[已安装]" + item.versionName);
					} else {
						viewHolder.content.setText("[未安装]" + item.versionName);
					}
				}
				viewHolder.check.setChecked(item.isselect);
			}
		}
	}

	/**
	 * Lists two scan types, each with a progress bar that turns into an OK icon once the matching
	 * scanFinish flag is set.
	 */
	class TypeListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public TypeListAdapter(Context ctx) {
			mContext = ctx;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return mTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TypeViewHolder tViewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_phone_clear_type, null);
				tViewHolder = new TypeViewHolder();
				tViewHolder.bar = (ProgressBar) convertView
						.findViewById(R.id.bar);
				tViewHolder.ok = (ImageView) convertView.findViewById(R.id.ok);
				tViewHolder.type = (TextView) convertView
						.findViewById(R.id.type);
				tViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				convertView.setTag(tViewHolder);
			} else {
				tViewHolder = (TypeViewHolder) convertView.getTag();
			}
			if (mTypes[position] == TrashType.APP_TRASH_FILE) {
				tViewHolder.type.setText("应用缓存");
				tViewHolder.icon.setImageResource(R.drawable.icon_clear_cache_type);
			}
			if (mTypes[position] == TrashType.APK_FILE) {
				tViewHolder.type.setText("无用安装包");
				tViewHolder.icon.setImageResource(R.drawable.icon_clear_apk_type);
			}

			if (scanFinish[position]) {
				tViewHolder.bar.setVisibility(View.GONE);
				tViewHolder.ok.setVisibility(View.VISIBLE);
			} else {
				tViewHolder.ok.setVisibility(View.GONE);
				tViewHolder.bar.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves child clicks to the list's default handling.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Expands and collapses groups by hand and swaps the arrow and background. Returning true
		// stops ExpandableListView from toggling the group a second time.
		if (mListView.isGroupExpanded(groupPosition)) {
			ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
			mListView.collapseGroup(groupPosition);
			arrow.setImageResource(R.drawable.icon_group_down);
			v.findViewById(R.id.layout_main).setBackgroundResource(
					R.drawable.list_item_bg_shadow);
		} else {
			mListView.expandGroup(groupPosition);
			ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
			arrow.setImageResource(R.drawable.icon_group_up);
			v.findViewById(R.id.layout_main).setBackgroundResource(
					R.drawable.bg_expandedlistview_top);
		}
		return true;
	}

	/**
	 * Collects the selected items into a list for each type and adds each selected size to
	 * needClearSize. For example, a 2 MB APK and a 3 MB cache item raise it by 5 MB. Only APK_FILE
	 * and APP_TRASH_FILE keys are filled.
	 */
	private Map<TrashType, List<TrashItem>> getNeedClear() {
		Map<TrashType, List<TrashItem>> trashmap = new HashMap<TrashType, List<TrashItem>>();
		ArrayList<TrashItem> apkItems = new ArrayList<TrashItem>(); // APK文件
		ArrayList<TrashItem> cacheItems = new ArrayList<TrashItem>();
		if (mApkFileList != null) {
			for (int i = 0; i < mApkFileList.size(); i++) {
				if (((AppInfo) mApkFileList.get(i)).isselect) {
					apkItems.add(((AppInfo) mApkFileList.get(i)).trashItem);
					needClearSize += ((AppInfo) mApkFileList.get(i)).cachesize;
				}
			}
		}
		if (mApkFileList != null) {
			for (int i = 0; i < mAppCacheList.size(); i++) {
				if (((AppInfo) mAppCacheList.get(i)).isselect) {
					cacheItems.add(((AppInfo) mAppCacheList.get(i)).trashItem);
					needClearSize += ((AppInfo) mAppCacheList.get(i)).cachesize;
				}
			}
		}
		trashmap.put(TrashType.APK_FILE, apkItems);
		trashmap.put(TrashType.APP_TRASH_FILE, cacheItems);
		return trashmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLayout:
			finish();
			break;
		case R.id.btn:
			// The button's label is its state, set by MyHandler and the scan's onStart; the tap is
			// matched against each label in turn.
			String btnText = btn.getText().toString();
			if (btnText.equals(getResources().getString(
					R.string.clear_stop_scan_btn))) {
				// 停止扫描
				mScanHandler.cancel();
			}
			if (btnText.equals(getResources().getString(
					R.string.clear_all_btn))) {
				// 全部清理
				startClear();

				// 垃圾清理
				StatisticsUtil.getInstance().addPhoneClearLog();

			}
			if (btnText.equals(getResources().getString(
					R.string.clear_start_scan_btn))) {
				// 开始扫描

			}
			if (btnText.equals(getResources().getString(
					R.string.clear_return_home))) {
				// 返回主页
				finish();
			}
			if (btnText.equals(getResources().getString(
					R.string.clear_pause_clear_btn))) {
				// 暂停清理
			}
			break;

		case R.id.clear_finish_layout:
			// The finish panel leads on to PhoneSpeedUpActivity and closes this screen.
			Intent phoneMemory = new Intent(this, PhoneSpeedUpActivity.class);
			startActivity(phoneMemory);
			finish();
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void setSystemUIColor(int id) {
		// Ignores the id it is given and always uses the scan-loading colour.
		super.setSystemUIColor(R.color.bg_clean_scan_loading);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_clear_manager);
		// The screen height in pixels sets the header height here and in every later showAnimation
		// call.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		fromOutSide = intent.getBooleanExtra("fromOutSide", false);

		mList = new ArrayList<Group>();
		mAppCacheList = new ArrayList<BaseEntity>();
		mApkFileList = new ArrayList<BaseEntity>();
		mHandler = new MyHandler();

		LayoutInflater inflater = LayoutInflater.from(this);
		// One header view is added to both type_list and mListView; MSG_ADD_LIST hides one list
		// when it shows the other.
		View headerView = inflater.inflate(R.layout.layout_phone_clear_list_header, null);
		progressLayout = (RelativeLayout) headerView.findViewById(R.id.progressLayout);
		mTasksView = (Scanning) headerView.findViewById(R.id.tasks_view);
		LinearLayout titleLayout = (LinearLayout) headerView.findViewById(R.id.titleLayout);

		availableSize = (TextView) headerView
				.findViewById(R.id.availableSize);
		scanSize = (TextView) headerView.findViewById(R.id.iv_scanSize);
		scanPrecent = (TextView) headerView.findViewById(R.id.iv_precent);
		speedUp = (TextView) headerView.findViewById(R.id.iv_speedup);
		finishIcon = headerView.findViewById(R.id.finish_icon);
		

		scanPrecent.setText("MB");
		btn = (Button) findViewById(R.id.btn);

		mNoContentView = findViewById(R.id.layout_no_content);
		mNoContentView.findViewById(R.id.btn_reload).setOnClickListener(this);
		mNoContentTextView = (TextView) mNoContentView
				.findViewById(R.id.text_no_content);
		mLoadingView = findViewById(R.id.layout_loading);
		clear_finish_layout = (LinearLayout) findViewById(R.id.clear_finish_layout);
		type_list = (ListView) findViewById(R.id.type_list);
		type_list.addHeaderView(headerView);
		mtypeListAdapter = new TypeListAdapter(this);
		type_list.setAdapter(mtypeListAdapter);

		topInfoLayout = (RelativeLayout) findViewById(R.id.topInfoLayout);
		topCheck = (CheckBox) findViewById(R.id.topCheck);
		topinfo = (TextView) findViewById(R.id.topinfo);

		mListView = (ExpandableListView) findViewById(R.id.list_app);
		mListView.addHeaderView(headerView);
		// The first header height is 3/7 of the screen, done in integer steps: 1920 / 7 = 274, and
		// 274 * 3 = 822 pixels.
		progressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight/7*3));
		mAppListAdapter = new AppListAdapter(this);
		mListView.setAdapter(mAppListAdapter);

		mListView.setOnChildClickListener(this);
		mListView.setOnGroupClickListener(this);
		titleLayout.setOnClickListener(this);
		clear_finish_layout.setOnClickListener(this);
		// Shows the sticky summary only when the row after the first visible one is a child row.
		// When that next row is a header or group row, the summary is hidden.
		mListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ExpandableListView listView = (ExpandableListView) view;
				int gid = ExpandableListView.getPackedPositionGroup(listView
						.getExpandableListPosition(firstVisibleItem));
				int cid = ExpandableListView.getPackedPositionChild(listView
						.getExpandableListPosition(firstVisibleItem));
				int nid = ExpandableListView.getPackedPositionChild(listView
						.getExpandableListPosition(firstVisibleItem + 1));
				AppListAdapter adapter = (AppListAdapter) listView.getExpandableListAdapter();
				String content;
				if (gid > -1) {
					content = adapter.getGroup(gid).toString();
				}
				if (cid == -1 && nid == -1) {
					topInfoLayout.setVisibility(View.GONE);
				} else if (nid == -1 && cid >= 0) {
					topInfoLayout.setVisibility(View.GONE);
				} else {
					topInfoLayout.setVisibility(View.VISIBLE);
					topinfo.setText("可清理垃圾" +Formatter.formatFileSize(PhoneClearManager.this, 
							totoalCacheSize));
					topinfo.postInvalidate();
				}
			}
		});
		btn.setOnClickListener(this);
		// The engine is set up before TrashManager is fetched and before onResume can start a
		// scan.
		EngineManager.getInstance(getApplicationContext()).init();
		mTM = TrashManager.getInstance(this);
		
		// Sets the selection of every child in every group, then redraws; group boxes follow in
		// getGroupView.
		topCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int j = 0; j < mAppListAdapter.getGroupCount(); j++) {
					for (int i = 0; i < mAppListAdapter.getGroup(j).mList.size(); i++) {
						AppInfo info = (AppInfo) mAppListAdapter.getGroup(j).mList.get(i);
						info.isselect =isChecked;
					}
				}
				mAppListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Changes the view's layout height in a straight line from its current value to targtetHeight.
	 * This needs a fixed pixel height in the layout params, which onCreate sets. Going from 822 to
	 * 1280 on a density of 2 moves 458 pixels over 640 ms, since the duration is the target height
	 * in dp.
	 */
	public void showAnimation(final View v, final int targtetHeight) {
		final int height = v.getLayoutParams().height;
		final int intervalHeight = height - targtetHeight;
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				v.getLayoutParams().height = height
						- (int) (intervalHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration((int) (targtetHeight / v.getContext()
				.getResources().getDisplayMetrics().density));
		v.startAnimation(animation);
	}

	@Override
	public void finish() {
		// When launched from outside, opens MarketActivity on tab 0 without its welcome screen,
		// because CLEAR_TASK left no activity below this one.
		if (fromOutSide) {
			Intent intent = new Intent(PhoneClearManager.this,
					MarketActivity.class);
			intent.putExtra("tab", 0);
			intent.putExtra("showWelcome", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PhoneClearManager.this.startActivity(intent);
		}
		super.finish();
	}

}
