/*
 * Backs a list view of recyclable apps held as AppInfo objects in a linked list. Mutators replace,
 * append, remove or clear entries and report the new size to the FindRecycleCounter given at
 * construction. Only removals and checkbox changes also report the checked count to the optional
 * OnItemStateChange listener. getView inflates list_item_recycle rows once, lets xUtils bind the
 * ViewHolder's annotated views and handlers, and rebinds the holder to the item at each position.
 * Each row shows either a checkbox for selection or a button opening the app's system settings
 * page, depending on root state and platform level.
 */
package com.dalrarel.uninstall.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.main.apps.view.ListItemButton;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.utils.FormatUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.utils.ViewTools;
import com.mo8.andashi.view.ToastUtils;
import com.mo8.appremove.actions.FindRecycleCounter;
import com.mo8.appremove.actions.OnItemStateChange;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.utils.DialogViewHelper;
import com.dalrarel.uninstall.utils.IconHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppRecycleListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<AppInfo> appInfoList = new LinkedList<AppInfo>();
    private BitmapUtils iconHelper;
    private DialogViewHelper dialogViewHelper;
    /**
     * Optional and null until setOnItemStateChange is called, so every use is guarded.
     */
    private OnItemStateChange onItemStateChange;
    private FindRecycleCounter findCounter;

    public AppRecycleListAdapter(Context context, FindRecycleCounter findCounter) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.iconHelper = IconHelper.getInstance(mContext);
        this.dialogViewHelper = new DialogViewHelper(mContext);
        this.findCounter = findCounter;
    }

    /**
     * Replaces the contents rather than appending. The entries are copied into this list, so later
     * changes to the caller's list are not seen here. The checked-count listener is not notified.
     */
    public void addAllItem(List<AppInfo> appInfoList) {
        this.appInfoList.clear();
        this.appInfoList.addAll(appInfoList);
        findCounter.onFindRecycleApp(this.appInfoList.size());
    }

    /**
     * Entries with a null package name are dropped without any report, since rows use the package
     * name for the icon and for the settings link.
     */
    public void addItem(AppInfo appInfo) {
        if ((appInfo != null) && (appInfo.getPkgName() != null)) {
            this.appInfoList.add(appInfo);
            findCounter.onFindRecycleApp(this.appInfoList.size());
        }
    }

    /**
     * Matching uses AppInfo.equals. The counter and the checked count are reported even when
     * nothing was removed.
     */
    public void removeItem(AppInfo appInfo) {
        this.appInfoList.remove(appInfo);
        findCounter.onFindRecycleApp(this.appInfoList.size());
        if (null != onItemStateChange)
            onItemStateChange.onCheckedCollectionChanged(getCheckedItemsCount());
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it skip the counter
     * report.
     */
    public List<AppInfo> getAllItems() {
        return appInfoList;
    }

    public void clearAllItem() {
        this.appInfoList.clear();
        findCounter.onFindRecycleApp(0);
    }

    /**
     * Scans every entry in order: for three entries with the second and third checked, it returns
     * those two in list order.
     */
    public List<AppInfo> getAllCheckedItems() {
        List<AppInfo> checkedItems = new ArrayList<AppInfo>();
        for (AppInfo appInfo : this.appInfoList) {
            if (appInfo.isChecked()) {
                checkedItems.add(appInfo);
            }
        }
        return checkedItems;
    }

    /**
     * Recounts from scratch on each call, so the cost grows with the list size.
     */
    public int getCheckedItemsCount() {
        int checkedCount = 0;
        for (AppInfo appInfo : this.appInfoList) {
            if (appInfo.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    @Override
    public int getCount() {
        return appInfoList == null ? 0 : appInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id shifts when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing null as the root means the row's root layout attributes are not applied
            // against the list.
            convertView = mLayoutInflater.inflate(R.layout.list_item_recycle, null);
            // xUtils fills the @ViewInject fields and wires the @OnClick and checked-change
            // handlers to this holder, once per inflated row.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo appInfo = appInfoList.get(position);
        // Any failure while binding, such as a non-numeric size string, is printed, and the row is
        // returned partly filled.
        try {
            holder.init(appInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.cb_check)
        private CheckBox cb_check;
        @ViewInject(R.id.iv_icon)
        private ImageView iv_icon;
        @ViewInject(R.id.tv_label)
        private TextView tv_label;
        @ViewInject(R.id.tv_size)
        private TextView tv_size;
        @ViewInject(R.id.tv_version)
        private TextView tv_version;
        @ViewInject(R.id.btn_turn_on)
        private ListItemButton turn_on;
        private AppInfo appInfo;

        public void init(AppInfo appInfo) {
            // Assigned first because setChecked below can fire onCheckedChanged, which must update
            // this item rather than the one a recycled row showed before.
            this.appInfo = appInfo;
            iconHelper.display(iv_icon, appInfo.getPkgName());
            tv_label.setText(appInfo.getLabel());
            // The string size wins when present: for "2048" the label is formatFileSize(2048).
            // Otherwise the numeric APK size is shown.
            if (!TextUtils.isEmpty(appInfo.getAppSize())) {
                tv_size.setText(FormatUtils
                        .formatFileSize(Long.parseLong(appInfo.getAppSize())));
            } else {
                tv_size.setText(FormatUtils.formatFileSize(appInfo.getApkSize()));
            }
            tv_version.setText(appInfo.getVersionName());
            // The checkbox is shown when ShellUtils.hasRooted() is true or the SDK level is below
            // 14. Otherwise only the button is shown.
            if (ShellUtils.hasRooted() || Build.VERSION.SDK_INT < 14) {
                turn_on.setVisibility(View.GONE);
                cb_check.setVisibility(View.VISIBLE);
            } else {
                turn_on.setVisibility(View.VISIBLE);
                cb_check.setVisibility(View.GONE);
            }

            // When this differs from the reused view's state, it fires onCheckedChanged, which
            // writes the same value back and reports the count.
            cb_check.setChecked(appInfo.isChecked());

            turn_on.setNormalStyle(0);
            turn_on.setText("启用");
            ViewTools.increaseClickRegion(cb_check, 40, 40, 40, 40);

        }

        @OnClick(R.id.btn_turn_on)
        public void turnOnApp(View view) {
            if (mContext != null) {
                Uri packageURI = Uri.parse("package:" + appInfo.getPkgName());
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                mContext.startActivity(intent);
                // new Handler() attaches to the calling thread's looper, the UI thread for a
                // click, so the toast appears about 400 ms after the settings screen is started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils
                                .showToastClean(
                                        mContext,
                                        mContext.getString(R.string.enable_tips),
                                        mContext.getResources()
                                                .getDisplayMetrics().density);
                    }
                }, 400);

            }
        }

        @OnCompoundButtonCheckedChange(R.id.cb_check)
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The check state lives on the AppInfo, so it survives row recycling and is what
            // getAllCheckedItems reads.
            appInfo.setChecked(isChecked);
            if (null != onItemStateChange)
                onItemStateChange
                        .onCheckedCollectionChanged(getCheckedItemsCount());
        }

    }

    /**
     * Passing null stops the checked-count reports.
     */
    public void setOnItemStateChange(OnItemStateChange onItemStateChange) {
        this.onItemStateChange = onItemStateChange;
    }

}
