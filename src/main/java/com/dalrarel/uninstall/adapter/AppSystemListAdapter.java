/*
 * Feeds an expandable list with one group header and one child row for each system app that is not
 * a core app, and drives check, disable and uninstall actions from each row. Items enter through
 * addItem or addAllItems and leave through removeItem or clearAllItem, which keep the LinkedList,
 * the header's count and the suggest-uninstall tally in step and reset the expanded row. The sort
 * methods reorder that same list in place and redraw. getChildView binds a recycled row through
 * ViewHolder, which shows an uninstall checkbox or a disable button depending on root access and
 * SDK level. Checkbox changes are written into AppInfo and reported to an optional listener, while
 * the uninstall button leads to a confirm dialog and then a progress dialog.
 */
package com.dalrarel.uninstall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.main.apps.App;
import com.main.apps.view.ListItemButton;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.model.SystemType;
import com.mo8.andashi.model.sort.DefaultSystemComparator;
import com.mo8.andashi.model.sort.NameComparator;
import com.mo8.andashi.model.sort.SizeComparator;
import com.mo8.andashi.model.sort.TimeComparator;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.utils.FormatUtils;
import com.mo8.andashi.utils.SharedPrefreUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.utils.ViewTools;
import com.mo8.andashi.view.DialogUtils;
import com.mo8.andashi.view.ToastUtils;
import com.mo8.appremove.actions.FindCounter;
import com.mo8.appremove.actions.OnItemStateChange;
import com.mo8.appremove.actions.UninstallActionBase;
import com.mo8.appremove.actions.UninstallSystemAppAction;
import com.mo8.appremove.adapter.Mo8AbsSlideExpandListAdapter;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.utils.ActionType;
import com.dalrarel.uninstall.utils.DialogViewHelper;
import com.dalrarel.uninstall.utils.IconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class AppSystemListAdapter extends Mo8AbsSlideExpandListAdapter {

	@Override
	public View getExpandToggleButton(View parentView) {
		// Hands the base class the row's ll_content view as the toggle that opens or closes the
		// detail area.
		return parentView.findViewById(R.id.ll_content);
	}

	@Override
	public View getExpandableView(View parentView) {
		// The detail area returned here is the same ll_detail that getChildView shows only for the
		// last opened position.
		return parentView.findViewById(R.id.ll_detail);
	}

	@Override
	public void expand_OnClick(View view) {

	}

	private final Handler mHandler;
	private BitmapUtils iconHelper;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Only clearAllItem reports to this counter; adding and removing items change
	 * mSuggestUninstallSize without notifying it.
	 */
	private FindCounter findCounter;
	/**
	 * Optional listener; it stays null until setOnItemStateChange is called, and onCheckedChanged
	 * checks for that.
	 */
	private OnItemStateChange onItemStateChange;
	private DialogViewHelper dialogViewHelper;

	public AppSystemListAdapter(Context context, Handler handler,
			FindCounter findCounter, LinearLayout nullMsgLayout) {
		super();
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mHandler = handler;
		this.findCounter = findCounter;
		this.nullMsgLayout = nullMsgLayout;
		this.iconHelper = IconHelper.getInstance(mContext);
		this.dialogViewHelper = new DialogViewHelper(mContext);
		// The group header starts as the fixed label with a count of 0, so an empty adapter shows
		// "(0个)".
		type.setCount(0);
		type.setSystemType("系统软件");
	}

	/**
	 * Shown by removeItem once the list becomes empty; it may be null, and nothing here hides it
	 * again.
	 */
	private LinearLayout nullMsgLayout;
	/**
	 * The single group object returned by getGroup; its count is rewritten after every add, remove
	 * or clear.
	 */
	private final SystemType type = new SystemType();
	private final List<AppInfo> appInfoList = new LinkedList<AppInfo>();// 集合

	/**
	 * add View
	 * 
	 * @param appInfo
	 */
	public void addItem(AppInfo appInfo) {
		// Items without a package name and core apps are silently dropped, so they never reach the
		// list or the counters.
		if (appInfo != null && appInfo.getPkgName() != null
				&& !appInfo.isCoreApp()) {
			// Positions shift after an insert, so the remembered expanded row is cleared rather
			// than left pointing at another app.
			setLastOpenPosition(-1);// 添加了新item之后，重制列表前一次的展开状态
			appInfoList.add(appInfo);
			type.setCount(appInfoList.size());
			// Only a suggestion value of 1 is tallied; a value of 2 (careful) is not counted.
			if (appInfo.getPkgInfo() != null
					&& appInfo.getPkgInfo().isSuggestUninstall() == 1) {
				mSuggestUninstallSize++;
			}
		}
	}

	/**
	 * add All View
	 * 
	 * @param listTemp
	 */
	public void addAllItems(ArrayList<AppInfo> listTemp) {
		// Each element goes through addItem's filters one by one, so some elements may be skipped;
		// null or empty input does nothing.
		if (listTemp != null && listTemp.size() > 0) {
			for (final AppInfo appInfo : listTemp) {
				addItem(appInfo);
			}
		}
	}

	/**
	 * remove 单个项
	 * 
	 * @param appInfo
	 */
	public void removeItem(AppInfo appInfo) {
		// The empty-list check below runs even when the item was not found, so the empty message
		// can appear on a failed removal.
		boolean success = appInfoList.remove(appInfo);// 保持数据同步
		if (appInfoList.size() < 1) {
			if (this.nullMsgLayout != null) {
				this.nullMsgLayout.setVisibility(View.VISIBLE);
			}
		}

		// The tally is only decremented when the item was really in the list, which keeps it from
		// dropping below the number of suggested items held.
		if (success) {
			setLastOpenPosition(-1);// 删除了新item之后，重制列表前一次的展开状态
			if (appInfo.getPkgInfo() != null) {
				if (appInfo.getPkgInfo().isSuggestUninstall() == 1) {
					mSuggestUninstallSize--;
				}
			}
		}
		type.setCount(appInfoList.size());
	}

	/**
	 * 获取的图标集合
	 */
	public List<AppInfo> getAllItems() {
		// Returns a new list, so callers can change it freely, but it holds the same AppInfo
		// objects as the adapter.
		List<AppInfo> clonedList = new ArrayList<AppInfo>();
		clonedList.addAll(appInfoList);
		return clonedList;
	}

	/**
	 * 获取的图标包名
	 */
	public HashSet<String> getAllItemsPackage() {
		// Duplicate package names collapse into one entry in the set.
		HashSet<String> packageNames = new HashSet<String>();
		for (AppInfo appInfo : appInfoList) {
			packageNames.add(appInfo.getPkgName());
		}
		return packageNames;
	}

	/**
	 * 删除所有图标并刷新列表
	 */
	public void clearAllItem() {

		// Both counters are reported as zero, and the group count in type goes to zero too.
		mSuggestUninstallSize = 0;// 重置 建议卸载软件个数
		appInfoList.clear();// 图标集合清空
		type.setCount(0);
		setLastOpenPosition(-1);// 重置展开状态
		findCounter.onFindSuggestUninstallSystemApp(mSuggestUninstallSize);// 推荐值重置到计数器
		findCounter.onFindSystemApp(0);// 无推荐值重置到计数器
	}

	/**
	 * Number of held items whose PkgInfo marks them as suggested (value 1); raised in addItem,
	 * lowered in removeItem, zeroed in clearAllItem.
	 */
	private int mSuggestUninstallSize = 0;

	/**
	 * 获取被选中的应用信息
	 * 
	 * @return
	 */
	public List<AppInfo> getAllCheckedItems() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (AppInfo appInfo : appInfoList) {
			if (appInfo.isChecked()) {
				list.add(appInfo);
			}
		}
		return list;
	}

	/**
	 * 获取 勾选的个数
	 * 
	 * @return
	 */
	public int getCheckedItemsCount() {
		int result = 0;
		for (final AppInfo appInfo : appInfoList) {
			if (appInfo.isChecked()) {
				result++;
			}
		}
		return result;
	}

	public int getSuggestUninstallCount() {
		return mSuggestUninstallSize;
	}

	/**
	 * 默认排序
	 */
	public void sortDefault() {
		// Each sort reorders the backing list itself and then redraws; the expanded position is
		// kept as an index, not as an app.
		Collections.sort(appInfoList, new DefaultSystemComparator());
		notifyDataSetChanged();
	}

	/**
	 * 按大小排序
	 */
	public void sortSize() {
		Collections.sort(appInfoList, new SizeComparator());
		notifyDataSetChanged();
	}

	/**
	 * 按时间排序
	 */
	public void sortTime() {
		Collections.sort(appInfoList, new TimeComparator());
		notifyDataSetChanged();
	}

	/**
	 * 按名称排序
	 */
	public void sortName() {
		Collections.sort(appInfoList, new NameComparator());
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Every app sits under one header, so the list has exactly one group.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: after adding three non-core apps this returns 3 and the header reads the label
		// followed by "(3个)".
		return this.appInfoList != null ? this.appInfoList.size() : 0;// break
																		// null
																		// point
																		// exception。
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.type;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Out-of-range positions yield null, which makes holder.init throw and that exception is
		// caught in getChildView.
		return (appInfoList != null && childPosition < appInfoList.size()) ? appInfoList
				.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false, because sorting and
		// removal move items between positions.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_group,
					null);
			holder.tv_Group = (TextView) convertView
					.findViewById(R.id.tv_group);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.tv_Group.setVisibility(View.VISIBLE);
		// Header text is the group label plus its count, both taken from the shared type object.
		holder.tv_Group.setText(((SystemType) getGroup(groupPosition))
				.getSystemType()
				+ "("
				+ ((SystemType) getGroup(groupPosition)).getCount()
				+ "个)");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppInfo appInfo = (AppInfo) getChild(groupPosition, childPosition);
		// A failure while binding (for example a non-numeric stored size) is printed and the row
		// stays partly bound instead of crashing the list.
		try {
			holder.init(appInfo);// 绑定appInfo 和 相应的状态
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		final int currentCount;
		// Rows are numbered across groups so they match one flat last-open position; with one
		// group this is just childPosition.
		if (groupPosition == 0) {// detect whether current group is system
									// group?
			currentCount = childPosition;
		} else {
			currentCount = getChildrenCount(0) + childPosition;
		}
		// Hands the base class the row view together with its flat index.
		enableFor(convertView, currentCount);

		// 点击扩展展开部分item
		if (getLastOpenPosition() == currentCount) {
			holder.ll_detail.setVisibility(View.VISIBLE);
		} else {
			holder.ll_detail.setVisibility(View.GONE);
		}
		// Applied on every bind because recycled rows can carry another row's button styling.
		holder.btn_turnOff.setAutoBootStyle();

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items; taps are handled by the views inside the
		// row.
		return false;
	}

	/** group holder */
	class GroupHolder {
		TextView tv_Group;
	}

	private class ViewHolder {

		@ViewInject(R.id.iv_icon)
		private ImageView iv_icon;

		@ViewInject(R.id.iv_ad)
		private ImageView ivAd;
		@ViewInject(R.id.iv_danger)
		private ImageView iv_danger;
		@ViewInject(R.id.tv_label)
		private TextView tv_label;
		@ViewInject(R.id.tv_tips)
		private TextView tv_tips;
		@ViewInject(R.id.tv_install_time)
		private TextView tv_install_time;

		@ViewInject(R.id.tv_description)
		private TextView tv_description;
		@ViewInject(R.id.tv_size)
		private TextView tv_size;
		@ViewInject(R.id.tv_version)
		private TextView tv_version;
		@ViewInject(R.id.cb_check)
		private CheckBox cb_check;

		@ViewInject(R.id.ll_detail)
		private LinearLayout ll_detail;

		@ViewInject(R.id.btn_turn_off)
		private ListItemButton btn_turnOff;

		private AppInfo appInfo;

		public void init(AppInfo appInfo) {
			// Stored before any setChecked call below, because setChecked fires onCheckedChanged,
			// which must already see the new item.
			this.appInfo = appInfo;
			iconHelper.display(this.iv_icon, appInfo.getPkgName());
			tv_label.setText(appInfo.getLabel());
			int suggestUninstall = 0;
			int riskLabel = 0;
			PkgInfo pkgInfo = appInfo.getPkgInfo();
			// Without PkgInfo the suggestion and risk values stay 0, so no tip text and no risk
			// icon are shown.
			if (pkgInfo != null) {
				suggestUninstall = pkgInfo.isSuggestUninstall();
				riskLabel = pkgInfo.getRiskLabel();
				String description = pkgInfo.getDeleteDescription();
				if (!TextUtils.isEmpty(description)) {
					tv_description.setText(description);
				} else {
					tv_description
							.setText(R.string.app_default_description);
				}
			} else {
				tv_description
						.setText(R.string.app_default_description);
			}

			// 安装时间
			if (tv_install_time != null) {
				tv_install_time.setText(FormatUtils.formatDate(
						appInfo.getFirstInstallTime(), "yyyy-MM-dd"));
			}
			// Value 1 shows a blue "suggest" tip and value 2 a red "careful" tip; the wording
			// names uninstalling when the device is rooted or runs below API 14, and disabling
			// otherwise.
			if (suggestUninstall == 1) {
				tv_tips.setTextColor(mContext.getResources().getColor(
						R.color.view_bg_blue));
				if (ShellUtils.hasRooted()
						|| Build.VERSION.SDK_INT < 14) {
					tv_tips.setText(mContext.getString(R.string.suggest_uninstall));// 添加  建议卸载
				} else {
					tv_tips.setText(mContext.getString(R.string.suggest_enable));// 添加  建议禁用	
				}
			} else if (suggestUninstall == 2) {
				tv_tips.setTextColor(mContext.getResources().getColor(
						R.color.view_light_red));
				if (ShellUtils.hasRooted()
						|| Build.VERSION.SDK_INT < 14) {
					tv_tips.setText(mContext.getString(R.string.carefull_uninstall));// 添加  慎重卸载  
				} else {
					tv_tips.setText(mContext.getString(R.string.carefull_enable));// 添加  慎重禁用
				}
			} else {
				// Cleared explicitly so a recycled row does not keep the previous app's tip.
				tv_tips.setText("");
			}

			if (!TextUtils.isEmpty(appInfo.getAppSize())) {// 设置 显示数据库中存储的软件大小
				// The stored size string takes precedence over getApkSize(). Long.parseLong throws
				// if the string is not numeric.
				tv_size.setText(FormatUtils.formatFileSize(Long
						.parseLong(appInfo.getAppSize())));
			} else {
				tv_size.setText(FormatUtils.formatFileSize(appInfo.getApkSize()));
			}
			tv_version.setText(appInfo.getVersionName());

			// Core-app rows show the checkbox with a stop background and hide the disable button.
			if (appInfo.isCoreApp()) {
				cb_check.setVisibility(View.VISIBLE);
				btn_turnOff.setVisibility(View.GONE);
				cb_check.setBackgroundResource(R.drawable.item_stop);
			} else {
				cb_check.setChecked(appInfo.isChecked());
				cb_check.setBackgroundResource(R.drawable.check_button);
				// 针对版本是4.0以上的系统软件  改用禁用方法
				if (ShellUtils.hasRooted()
						|| Build.VERSION.SDK_INT < 14) {
					// Rooted devices or those below API 14 keep the checkbox for uninstalling; the
					// others get only the disable button, which opens system settings.
					btn_turnOff.setVisibility(View.GONE);
					cb_check.setVisibility(View.VISIBLE);
				} else {
					btn_turnOff.setVisibility(View.VISIBLE);
					cb_check.setVisibility(View.GONE);
				}
				cb_check.setChecked(appInfo.isChecked());
			}
			/********************* 扩大checkBox点击范围 ************************/
			ViewTools.increaseClickRegion(cb_check, 40, 40, 40, 40);
			
			// Both icons are reset to null when not needed, so recycled rows do not show a stale
			// badge.
			if (appInfo.isHaveAd()) {
				ivAd.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_advertising));
			} else {
				ivAd.setImageDrawable(null);
			}

			// Risk label 1 shows the risk icon and 2 the danger icon; any other value shows none.
			if (riskLabel == 1) {
				iv_danger.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_risk));
			} else if (riskLabel == 2) {
				iv_danger.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_danger));
			} else {
				iv_danger.setImageDrawable(null);
			}
		}

		@OnClick(R.id.btn_turn_off)
		@SuppressLint("InlinedApi")
		public void turnOffApp(View v) {
			// Opens the system app-details screen for this package, where the user can disable it.
			Uri packageURI = Uri.parse("package:" + appInfo.getPkgName());
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			mContext.startActivity(intent);
			// The new Handler uses the looper of the clicking thread, so the hint toast appears
			// 400 ms after the settings screen is launched.
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					ToastUtils
							.showToastClean(mContext,
									mContext.getString(R.string.disable_tips),
									mContext.getResources()
											.getDisplayMetrics().density);
				}
			};
			handler.postDelayed(r, 400);
		}

		@OnCompoundButtonCheckedChange(R.id.cb_check)
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Core apps ignore checkbox changes, so their AppInfo check state is never written
			// here.
			if (!appInfo.isCoreApp()) {
				// A row bound again gets its item's own state: only a change asks.
				if(isChecked && !appInfo.isChecked()){//给提示
					// Without root the check is undone and a toast explains why; setChecked(false)
					// re-enters this method with false, and the local flag is also reset so the
					// write below stores false.
					if(!ShellUtils.hasRooted()){
						cb_check.setChecked(false);
						isChecked = false;
						ToastUtils.showAnToast(mContext, mContext.getString(R.string.no_root_uninstall_tips));
					}else{
						PkgInfo pkgInfo =appInfo.getPkgInfo();
						// Apps not marked as suggested (no PkgInfo or a value other than 1) get a
						// warning dialog, unless the user has already turned it off through the
						// saved preference.
						if(pkgInfo == null || pkgInfo.isSuggestUninstall() != 1){
							if(!SharedPrefreUtils.getBoolean(mContext, "uninstall_warning")){
								DialogUtils dialog = new DialogUtils(mContext);
								dialog.init(R.drawable.icon,
										mContext.getString(R.string.uninstall_warning),
										dialogViewHelper.getUninstallWarningContentView(),
										new DialogUtils.DialogCallBack() {
									
									@Override
									public void confirm(DialogUtils dialog) {
										// Ticking the dialog's checkbox before confirming stores
										// the preference, so later checks skip the warning.
										CheckBox warningCheckBox = (CheckBox)dialog.getContentView().findViewById(R.id.cb_warning_check);
										if(warningCheckBox.isChecked()){
											SharedPrefreUtils.putBoolean(mContext, "uninstall_warning", true);
										}
										dialog.close();
									}
									
									@Override
									public void cancel(DialogUtils dialog) {
										// Cancelling re-enters onCheckedChanged with false, which
										// clears the item and reports the new count.
										cb_check.setChecked(false);
										dialog.close();
									}
								});
								dialog.setCancelable(false);
								dialog.show();
							}
						}
					}
				}
				// Runs at once, before any dialog is answered, so the item counts as checked while
				// the warning is still open.
				appInfo.setChecked(isChecked);
				if (onItemStateChange != null) {
					// The count is recomputed over the whole list on every change.
					onItemStateChange.onCheckedCollectionChanged(getCheckedItemsCount());
				}
			}
		}

		/**
		 * Starts at 0, so the first click always passes the interval check.
		 */
		long lastClickTime;// 上次点击时间
		UninstallActionBase uninstallAction=null;
		@OnClick(R.id.btn_uninstall)
		public void uninstall_OnClick(View v) {
			long currentTime = System.currentTimeMillis();// 记录按钮点击时间
			long time_distance = currentTime - lastClickTime; // 相邻两次的点击时间间隔 
			// Clicks closer than 800 ms to the last accepted one are ignored; for example clicks
			// at 1000 ms and 1500 ms act only once.
			if(time_distance >= 800L){
				lastClickTime = System.currentTimeMillis();
				
				// The action is created on every accepted click and replaces the previous one held
				// by this row, even if the dialog is later cancelled.
				if(ShellUtils.hasRooted()){
					DialogUtils dialog = new DialogUtils(mContext);
					uninstallAction =
							new UninstallSystemAppAction(
									mContext, mHandler, appInfo, AppSystemListAdapter.this);
					String dialogTitle = mContext.getString(R.string.uninstall_tips);
					View dialogView;
					// When the row is this app itself, a delete prompt with its own layout and
					// dialog colour is used; other apps get a recycle-bin prompt.
					if(App.getInstance().getPackageName().equals(appInfo.getPkgName())){
						//操作为自身应用 卸载确认框
						dialogView = mLayoutInflater.inflate(R.layout.dialog_appremove_uninstall, null);
						TextView tv_sys_label = (TextView) dialogView.findViewById(R.id.dialog_uninstall_text_count);
						tv_sys_label.setText(Html.fromHtml("是否删除<font color=#61A0CE>"+appInfo.getLabel()+"</font> ？"));
						dialog.setColor(mContext);
					} else {
						dialogView = mLayoutInflater.inflate(R.layout.dialog_sys_uninstall, null);
						TextView tv_sys_label = (TextView) dialogView.findViewById(R.id.dialog_uninstall_text_count);
						tv_sys_label.setText(Html.fromHtml("是否将<font color=#61A0CE>"+appInfo.getLabel()+"</font> 放入回收站？"));
					}
					dialog.init(R.drawable.icon, dialogTitle, dialogView,new DialogUtils.DialogCallBack() {
						@Override
						public void confirm(final DialogUtils dialogUtils) {
							// Confirming opens a second dialog whose progress view is built with
							// the action and the system-uninstall type.
							DialogUtils dialog = new DialogUtils(mContext);
							dialog.init(R.drawable.icon,
							mContext.getString(R.string.uninstall_progress),
							dialogViewHelper.getUninstallProgressContentView(dialog,ActionType.SysUninstall,uninstallAction),
							new DialogUtils.DialogCallBack() {
								@Override
								public void confirm(DialogUtils dialog) {
								}
								@Override
								public void cancel(DialogUtils dialog) {
									// Cancelling the progress dialog calls stop on
									// DialogViewHelper.ProgressHandler before closing it.
									DialogViewHelper.ProgressHandler.stop();
									dialog.close();
								}
							});
							// The progress dialog's confirm button stays disabled, and its confirm
							// callback does nothing.
							dialog.setConfirmEnabled(false);
							dialog.show();
							// The first dialog is closed only after the progress dialog is on
							// screen.
							dialogUtils.close();
						}
						@Override
						public void cancel(DialogUtils dialog) {
							dialog.close();
						}
					});
					dialog.show();
				} else {
					//没有root权限不能卸载
					ToastUtils.showAnToast(mContext, mContext.getString(R.string.no_root_uninstall_tips));
					
				}
			} // time_distance >= 800L
		}
	}

	/**
	 * Until this is called, checkbox changes update AppInfo but notify no one.
	 */
	public void setOnItemStateChange(OnItemStateChange onItemStateChange) {
		this.onItemStateChange = onItemStateChange;
	}
}
