/*
 * Shows the device's system apps in one always-expanded group of a pinned-header list, and lets
 * the user check some of them and uninstall them as a batch. Scans are queued on a delayed-action
 * queue and post their results to the inner handler as message 0, which appends them to the
 * adapter and swaps the spinner for the list or the empty message. An uninstall goes through a
 * confirm dialog and then a progress dialog that holds one uninstall action per checked app. A
 * package-change listener is registered in onActivityCreated and removed in onDestroyView; it
 * removes apps directly or queues single-app rescans. The adapter reports checked-count changes
 * back so the bottom uninstall bar can follow the selection.
 */
package com.main.apps.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.main.apps.App;
import com.main.apps.database.DbContent;
import com.main.apps.entity.SettingInfo;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.view.BaseListFragment;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.receiver.AppChangedListener;
import com.mo8.andashi.receiver.PackageChangedReceiver;
import com.mo8.andashi.utils.action.DelayActionHandler;
import com.mo8.andashi.view.DialogUtils;
import com.mo8.andashi.view.PinnedHeaderExpandableListView;
import com.mo8.appremove.actions.FindCounter;
import com.mo8.appremove.actions.FindSystemAppAction;
import com.mo8.appremove.actions.FindSystemAppActionAddOne;
import com.mo8.appremove.actions.OnItemStateChange;
import com.mo8.appremove.actions.UninstallActionBase;
import com.mo8.appremove.actions.UninstallSystemAppAction;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.adapter.AppRecycleListAdapter;
import com.dalrarel.uninstall.adapter.AppSystemListAdapter;
import com.dalrarel.uninstall.utils.ActionType;
import com.dalrarel.uninstall.utils.DialogViewHelper;
import com.dalrarel.uninstall.utils.IconHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemAppFragment extends BaseListFragment  implements View.OnClickListener {

    public static final int PAGE_SYS_APP_INDEX = 0;
    /**
     * Message code handled by H. It starts a full rescan only when nothing is queued; otherwise it
     * only redraws the list.
     */
    public static final int MSG_REFRESH_PAGE_SYS_APP = 101;

    private PinnedHeaderExpandableListView listView;
    private TextView tvUserCount;
    private TextView tv_null_msg1;
    private LinearLayout ll_null_msg;
    private RelativeLayout rl_progress;
    private PinnedHeaderExpandableListView ll_app_list;
    private LinearLayout ll_bottom;
    private  Button btn_uninstall;
    /**
     * Queue for the scan actions; H reads its actionCount to tell whether a scan is still pending.
     */
    private final DelayActionHandler sysHandler = new DelayActionHandler();
    /**
     * Created with the fragment, so it is bound to the looper of the thread that builds the
     * fragment. The adapter, the scan actions and the uninstall actions all report back through
     * it.
     */
    private final H mHandler = new H();
	private AppSystemListAdapter adapter;
    private SysAppChangedListener mAppChangedListener;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private DialogViewHelper dialogViewHelper;
    private ViewGroup mHeaderView = null;
    
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pager_item_system, container,false);
	}
	/**
	 * Needs getView() to be non-null, because initViews looks up every widget. Views must be bound
	 * before the adapter is built, since the adapter takes ll_null_msg.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        this.mContext = mActivity;
        initViews();
        layoutInflater = LayoutInflater.from(mContext);
        // The spinner stays up until the first batch of results reaches mHandler as message 0.
        rl_progress.setVisibility(View.VISIBLE);
        // Called before this fragment adds its own listener further down, so the clear cannot drop
        // that registration.
        PackageChangedReceiver.clearAppRemovedListener();
        dialogViewHelper = new DialogViewHelper(this.mContext);

        mAppChangedListener = new SysAppChangedListener();
        
        // Every FindCounter callback is a no-op and every count getter returns 0, so this screen
        // ignores the adapter's count reports.
        adapter = new AppSystemListAdapter(this.mContext, this.mHandler, new FindCounter() {

            @Override
            public void onFindSuggestUninstallSystemApp(int count) {

            }

            @Override
            public void onFindSuggestUninstallDataApp(int count) {

            }

            @Override
            public void onFindSystemApp(int count) {

            }

            @Override
            public void onFindCanUpdateApp(int count) {

            }

            @Override
            public void onFindApp(int count) {

            }

            @Override
            public int getSysCount() {
                return 0;
            }

            @Override
            public int getCanUpdateCount() {
                return 0;
            }

            @Override
            public int getAppCount() {
                return 0;
            }
        }, ll_null_msg);

        // The scan is queued before the adapter is attached. Its results only reach the list
        // through mHandler as message 0.
        sysHandler.addDelayAction(new FindSystemAppAction(this.mContext,this.mHandler , adapter));
       
        ll_app_list.setAdapter(adapter);
        // Group 0 holds the apps; H also checks group 0's child count to decide whether to show
        // the empty message.
        ll_app_list.expandGroup(0);
        // With xUtils' PauseOnScrollListener, these flags leave icon loading running during a
        // normal scroll and pause it only while the list flings.
        ll_app_list.setOnScrollListener(new PauseOnScrollListener(IconHelper.getInstance(mContext), false, true));
        ll_app_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

    			@Override
    			public boolean onGroupClick(ExpandableListView parent, View v,
    					int groupPosition, long id) {
    				// Consume the click so groups cannot be collapsed
    				 return true;
    			}
    			
        		
		}, false);
        ll_app_list.setVerticalScrollBarEnabled(false);
        // Paired with the removal in onDestroyView, so a destroyed view gets no more package
        // callbacks.
        PackageChangedReceiver.addAppRemovedListener(mAppChangedListener);
        adapter.setOnItemStateChange(new OnItemStateChange() {

            // The bottom bar is shown when the checked count grows, or while it is hidden (a batch's
            // confirm hides it), and hidden when it reaches 0. 0→1 shows the bar; 3→2 relabels it.
            private int lastCount = 0;

            @Override
            public void onCheckedCollectionChanged(int checked) {

                if (checked > 0) {
                    if (checked > lastCount || ll_bottom.getVisibility() != View.VISIBLE) {

                        ll_bottom.setVisibility(View.VISIBLE);
                    }
                    // The label is refreshed on every non-zero count, including decreases, so it
                    // always shows the current selection size.
                    btn_uninstall.setText(mContext.getResources().getString(R.string.uninstall_with_count, checked));
                } else if (checked == 0) {
                    ll_bottom.setVisibility(View.GONE);
                }
                // It is also stored when the count is 0, so the next check, 0→1, counts as growth
                // and shows the bar again.
                lastCount = checked;
            }
        });

        
        
	}
	/**
	 * listView and ll_app_list are both looked up from R.id.ll_app_list, which is what the
	 * CutPasteId suppression covers.
	 */
	@SuppressLint("CutPasteId")
	private void initViews() {
		listView = (PinnedHeaderExpandableListView)getView().findViewById(R.id.ll_app_list);
		tvUserCount = (TextView)getView().findViewById(R.id.tv_user_count);
		tv_null_msg1 = (TextView)getView().findViewById(R.id.tv_null_msg1);
		ll_null_msg = (LinearLayout)getView().findViewById(R.id.ll_null_msg);
		rl_progress = (RelativeLayout)getView().findViewById(R.id.rl_progress);
		ll_app_list = (PinnedHeaderExpandableListView)getView().findViewById(R.id.ll_app_list);
		ll_bottom = (LinearLayout)getView().findViewById(R.id.ll_bottom);
		btn_uninstall  = (Button) getView().findViewById(R.id.btn_uninstall);
		btn_uninstall.setOnClickListener(this);
	}
	 /**
	  * Takes a snapshot of the checked apps. The dialog callbacks work on this list, not on the
	  * adapter's live selection.
	  */
	 public void uninstall_onClick(View view) {
	        final List<AppInfo> appList = adapter.getAllCheckedItems();

	        // Summed as a long so a large batch cannot overflow. For example, apps of 3 MB and 5
	        // MB give 8 MB, shown with count 2.
	        long sysAppSize = 0;
	        for (AppInfo appInfo : appList) {
	            sysAppSize += appInfo.getApkSize();
	        }

	        // 显示卸载确认对话框
	        DialogUtils sysAppDialog = new DialogUtils(mContext);
	        sysAppDialog.init(
	                R.drawable.icon,
	                mContext.getString(R.string.uninstall_tips),
	                dialogViewHelper.getSysUninstallContentView(appList.size(), sysAppSize),
	                new DialogUtils.DialogCallBack() {

	                    @Override
	                    public void confirm(DialogUtils dialog) {

	                        // Unchecking does not shrink appList, so every confirmed app still
	                        // gets an action. The bar is hidden by hand here, which is why the
	                        // selection listener re-shows a hidden bar even when the count has not
	                        // grown.
	                        for (AppInfo info : appList) {
	                            info.setChecked(false);
	                        }
	                        ll_bottom.setVisibility(View.GONE);
	                        List<UninstallActionBase> actions = new ArrayList<UninstallActionBase>();
	                        for (AppInfo appInfo : appList) {
	                            actions.add(new UninstallSystemAppAction(mContext, mHandler, appInfo, getAppListAdapter()));
	                            // The database record and the statistics entry are written when
	                            // the batch is confirmed, before the progress dialog starts.
	                            DbContent.AppInfo.deleteUninstalledAppInfo(appInfo.getPkgName());
	                            StatisticsUtil.getInstance().addHideApp(appInfo.getPkgName(),appInfo);
	                        }
	                        showProgress(R.string.uninstall_progress,ActionType.SysUninstall, actions);
	                        dialog.close();
	        				// Redraws the list so the cleared checkboxes show as unchecked.
	        				adapter.notifyDataSetChanged();
	                    }

	                    @Override
	                    public void cancel(DialogUtils dialog) {
	                        dialog.close();
	                    }
	                }
	        );
	        sysAppDialog.show();
	    }

	    /**
	     * Confirm does nothing and is disabled, so the dialog can only be closed through cancel,
	     * which also stops DialogViewHelper.ProgressHandler.
	     */
	    private void showProgress(int tipsResourceId, ActionType type,List<UninstallActionBase> actions) {
	        DialogUtils dialog = new DialogUtils(mContext);
	        dialog.init(R.drawable.icon, mContext.getString(tipsResourceId), dialogViewHelper.getUninstallProgressContentView(dialog, type, actions), new DialogUtils.DialogCallBack() {

	            @Override
	            public void confirm(DialogUtils dialog) {

	            }

	            @Override
	            public void cancel(DialogUtils dialog) {
	            	DialogViewHelper.ProgressHandler.stop();
	                dialog.close();
	            }
	        });

	        dialog.setConfirmEnabled(false);
	        dialog.show();
	    }
	    /**
	     * A removal updates the adapter at once. An add or a change queues a single-app scan,
	     * whose result comes back as message 0 and is appended.
	     */
	    class SysAppChangedListener implements AppChangedListener {

	        @Override
	        public void onAppRemoved(AppInfo appInfo) {
	            adapter.removeItem(appInfo);
	            adapter.notifyDataSetChanged();
	        }

	        @Override
	        public void onAppAdded(AppInfo appInfo) {
	            sysHandler.addDelayAction(new FindSystemAppActionAddOne(mContext, mHandler, adapter));
	        }

	        @Override
	        public void onAppChanged(AppInfo appInfo) {
	            sysHandler.addDelayAction(new FindSystemAppActionAddOne(mContext, mHandler, adapter));
	        }
	    }

	    @SuppressLint("HandlerLeak")
	    class H extends Handler {

	        AppSystemListAdapter sysAppAdapter;
	        AppRecycleListAdapter recycleAppAdapter;

	        @Override
			public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case MSG_REFRESH_PAGE_SYS_APP:
                // Stops a second full scan from being queued on top of a pending one. A count of 0
                // queues a new scan; a count of 1 only redraws.
                if(sysHandler.actionCount()==0){
                    sysHandler.addDelayAction(new FindSystemAppAction(mContext,mHandler,getAppListAdapter()));
                }else{
                	getAppListAdapter().notifyDataSetChanged();
                }
	        	break;
	        case 0:
                // Message 0 carries a scan result as an ArrayList<AppInfo> in obj. Any result ends
                // the spinner; an empty list shows the empty message.
                ArrayList<AppInfo> items = (ArrayList<AppInfo>) msg.obj;

                if(items!=null && items.size()!=0) {

                    // Drop this app's own entry from the list unless the usage thresholds are met
                    if (items.get(0).getPkgName().equals(App.getInstance().getPackageName())) {
                        // The entry is kept only if all three values are at least 3. The day term
                        // adds userActiveTimeCount to the time since boot and divides by
                        // 86,400,000 ms. For example, 200,000,000 ms gives 2 days, so the entry is
                        // removed. Only index 0 is checked.
                        if (SettingInfo.getInstance().simAvailableActionCount < 3 || SettingInfo.getInstance().autoSoftCheckUpdateCount < 3 || (SettingInfo.getInstance().userActiveTimeCount + SystemClock.elapsedRealtime()) / (24 * 60 * 60 * 1000) < 3) {
                            items.remove(0);
                        }
                    }

                    // New items are appended to the adapter.
                    sysAppAdapter = getAppListAdapter();
                    // Results are appended, so a single-app rescan adds to the existing list
                    // instead of replacing it.
                    sysAppAdapter.addAllItems(items);
                    sysAppAdapter.notifyDataSetChanged();
                }
                rl_progress.setVisibility(View.GONE);
                // Based on the adapter's total in group 0, not on this batch, so an empty add-one
                // result does not bring back the empty message once apps are listed.
                ll_null_msg.setVisibility(getAppListAdapter().getChildrenCount(0) == 0 ? View.VISIBLE : View.GONE);
	            break;
	        }
	        }
	    }
	
    private AppSystemListAdapter getAppListAdapter() {
    	return adapter;
    }
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		// Unregisters before the view is torn down, so onAppRemoved cannot touch a detached
		// adapter.
		PackageChangedReceiver.removeAppRemovedListener(mAppChangedListener);
		super.onDestroyView();
	}
	@Override
	public void refreshView() {
		super.refreshView();
	}
	/**
	 * Only btn_uninstall is given this listener in initViews; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_uninstall:
			uninstall_onClick(v);
			break;
		default:
			break;
		}
		
	}	
}
