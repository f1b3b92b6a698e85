/*
 * Scans running processes, sorts them into a selected "kill" group and an unselected "keep" group,
 * and lets the user stop the selected ones to free memory. onCreate builds the list header and
 * reads the memory figures, and onResume starts a LoadListTask worker thread. That thread posts
 * progress and the finished group list through MyHandler, so every view change runs on the main
 * thread. AppListAdapter copies the group list, but the Group objects are shared with the
 * activity's mList. startSpeed changes both through those groups and ends by posting
 * MSG_SPEED_FINISH, which switches the screen to its finished state.
 */
package com.main.apps.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.main.apps.App;
import com.main.apps.clear.Constant;
import com.main.apps.clear.ScaleAnimationHelper;
import com.main.apps.database.DbContent;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.Group;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.util.PackageUtil;
import com.main.apps.util.Util;
import com.main.apps.view.Scanning;
import com.dalrarel.apps.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class PhoneSpeedUpActivity extends BaseActivity  implements View.OnClickListener,ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener{
	private ActionBar mActionBar;
	private ExpandableListView mListView;
	private MyHandler mHandler;
	private TextView availableSize;
	private RelativeLayout progressLayout;
	public Scanning speedUpProgressView;
	private AppListAdapter mAppListAdapter;
	private long availableMemoSize;
 	private TextView titleRight;
	private View clearFinishLayout;
	private TextView clearFinishText;
	/**
	 * Groups built by LoadListTask on the worker thread; stays null until the first scan runs, and
	 * startSpeed walks and shrinks its children in place.
	 */
	private ArrayList<Group> mList;
	private TextView scanSize,scanPrecent,speedUp;
	/**
	 * Titles contained in this string are put in the keep group unselected, before the user/system
	 * check is made.
	 */
	private String keepItem = "";
	private View finishIcon,layoutBottom;
	private LoadListTask mLoadListTask;
	private boolean shouldAutoScan = true;
	/**
	 * Progress handed to the Scanning view when MSG_SCAN_MEMORY starts it; saved from the view in
	 * onStop and reset to 0 when the scan or the speed-up finishes.
	 */
	private int scanProcess;
	private int totalPrecent;
	private Button btn;
	private long totalMem;
	private long totalUsedMem;
	/**
	 * Set in onStop when the scan view is still running, so onResume finishes that scan instead of
	 * starting a new one.
	 */
	private boolean hasInteruput = false;
	private boolean fromShortcut;
	private long speedSize;
	private int screenHeight;
	private boolean fromOutSide;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void setSystemUIColor(int color) {
		// Ignores the requested color and always passes the fixed scan-loading background color to
		// the base class.
		super.setSystemUIColor(R.color.bg_mine_scan_loading);
	}
	
	public static void actionPhoneSpeedUpFromOutSide(Context context){
		Intent mIntent = new Intent(context,PhoneSpeedUpActivity.class);
		mIntent.putExtra("fromOutSide",true);
		// NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK removes whatever
		// activities the target task already holds.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(mIntent);
	}
	
	public static void actionPhoneSpeedUp(Context context){
		Intent mIntent = new Intent(context,PhoneSpeedUpActivity.class);
		context.startActivity(mIntent);
	}
		
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which super.onCreate and the next lines lead to, or the
		// window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_speed_up_manager);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		fromShortcut  = getIntent().getBooleanExtra("fromShortcut",false);
		fromOutSide = getIntent().getBooleanExtra("fromOutSide",false);
	 	mHandler = new MyHandler();
		// The header holds the scan animation and the memory figures, and it scrolls with the list
		// because addHeaderView attaches it to the ExpandableListView.
		View headerView = LayoutInflater.from(this).inflate(R.layout.layout_phone_speed_up_list_header, null);
		availableSize = (TextView) headerView.findViewById(R.id.availableSize);
		progressLayout = (RelativeLayout) headerView.findViewById(R.id.progressLayout);
		speedUpProgressView = (Scanning) headerView.findViewById(R.id.progress_view);
		
		RelativeLayout titleLayout = (RelativeLayout)headerView.findViewById(R.id.titleLayout);
		titleRight = (TextView) titleLayout.findViewById(R.id.appupdate_count);
		scanSize = (TextView) headerView.findViewById(R.id.iv_scanSize);
		scanPrecent = (TextView) headerView.findViewById(R.id.iv_precent);
		speedUp = (TextView) headerView.findViewById(R.id.iv_speedup);
		finishIcon = headerView.findViewById(R.id.finish_icon);
		titleRight.setText(String.valueOf(DbContent.UpdateAppInfo.getUpdateCount()));
		layoutBottom = findViewById(R.id.layout_bottom);
	
		btn = (Button) findViewById(R.id.btn);
		clearFinishLayout = findViewById(R.id.clear_finish_layout);
		clearFinishText = (TextView) findViewById(R.id.clear_finish_info);
		mListView = (ExpandableListView) findViewById(R.id.list_app);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.addHeaderView(headerView);
		// The header starts at two thirds of the screen height, for example 1280 px on a 1920 px
		// screen. showAnimation later shrinks it from that value.
		progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight*2/3));
		mAppListAdapter = new AppListAdapter(this);
		mListView.setAdapter(mAppListAdapter);
		mListView.setOnGroupClickListener(this);
		mListView.setOnChildClickListener(this);
		titleLayout.setOnClickListener(this);
		btn.setOnClickListener(this);
		// Stays unclickable until MSG_SCAN_FINISH, so startSpeed cannot walk mList before the
		// worker has filled it.
		btn.setClickable(false);
		clearFinishLayout.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		// Fills availableMemoSize and totalPrecent now, because MSG_REFRESH_SCAN_PROGRESS divides
		// by one and caps at the other while the scan runs.
		getSystemAvaialbeMemorySize();		
	}
	/**
	 * The first resume starts the scan once. A scan still running at onStop (hasInteruput) is not
	 * restarted: the next resume shows it finished if it has ended, else MSG_ADD_LIST will.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A scan is started only while the Scanning view is idle and no earlier resume has started
		// one.
		if(!speedUpProgressView.isRunning() && shouldAutoScan){
			shouldAutoScan = false;
			mLoadListTask = new LoadListTask();
			mLoadListTask.start();
		}else if(hasInteruput){
			hasInteruput = false;
			if(!speedUpProgressView.isRunning()){
				mHandler.scanFinish();
			}
		}
	}
	
	@Override
	public void onStop() {
		// Saves how far the scan animation got before the activity stops.
		scanProcess = speedUpProgressView.getProcess();
		if(speedUpProgressView.isRunning()){
			hasInteruput = true;
		}
	 	super.onStop();
	}
	

	private void getSystemAvaialbeMemorySize() {
		availableMemoSize = Util.getAvailMem(this)/1024;
		totalMem = Util.getTotalMemory()/1024;
		totalUsedMem =  totalMem - availableMemoSize;
		// Used-memory percentage shown at scan end, and the ceiling for the live percentage during
		// the scan.
		totalPrecent = Util.computeProgress(totalUsedMem, totalMem);
		scanPrecent.setText("%");
		speedUp.setText("已用内存");
	}
	
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if(mListView.isGroupExpanded(groupPosition)){
			((ImageView)v.findViewById(R.id.arrow)).setImageResource(R.drawable.icon_group_down);
			v.findViewById(R.id.layout_main).setBackgroundResource(R.drawable.list_item_bg_shadow);
		}else{
			((ImageView)v.findViewById(R.id.arrow)).setImageResource(R.drawable.icon_group_up);
			v.findViewById(R.id.layout_main).setBackgroundResource(R.drawable.bg_expandedlistview_top);
		}
		return false;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		return false;
	} 
	/**
	 * Created in onCreate on the main thread, so every message the worker posts is handled there.
	 * Each send helper first removes any pending message of the same kind, so only the latest one
	 * is kept.
	 */
	@SuppressLint("HandlerLeak") class MyHandler extends Handler{
		public static final int MSG_SPEED_START = 1;
		public static final int MSG_SPEED_FINISH = 2;
		public static final int MSG_ADD_LIST = 3;
		public static final int MSG_KILL_ITEM = 4;
		public static final int MSG_REFRENSH =5;
		public static final int MSG_SPEED_FINISH_ITEM =6;
		private static final int MSG_SCAN_MEMORY = 7;
		private static final int MSG_SCAN_FINISH = 8;
		private static final int MSG_REFRESH_GRIDVIEW = 9;
		private static final int MSG_REFRESH_SCAN_PROGRESS = 10;
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refreshes the memory readings, turns the button into its finish state and shows how
			// much was freed.
			case MSG_SPEED_FINISH:
		        getSystemAvaialbeMemorySize();
				btn.setText(getResources().getString(R.string.speed_finish_btn));
				btn.setBackgroundResource(R.drawable.btn_clear_gray_ed);
				btn.setTextColor(getResources().getColor(R.color.black));
				// speedSize is the sum of the stopped processes' dalvikPrivateDirty values, which
				// are in kB, so dividing by 1024 gives MB. The value is cut to two decimals: 5000
				// gives 4.8828, then 488, then 4.88.
				double memSize = speedSize/1024.0;
				int temp = (int)(memSize*100);
				memSize = temp/100.0;
				availableSize.setText("释放了"+memSize+"MB");
				// Clears only the adapter's copy of the list. The activity's mList keeps its
				// groups and any unselected children.
				mAppListAdapter.removeAllItems();
				// Grows the header to three fifths of the screen, for example 1152 px on a 1920 px
				// screen.
				showAnimation(progressLayout, screenHeight*3/5);
				((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(getResources().getColor(R.color.bg_mine_scan_loading));
				finishIcon.setVisibility(View.VISIBLE);
				App.getInstance().showToast(R.string.speed_up_complete);
				break;
			// The worker sends the group list it built. A null list skips the adapter update but
			// still ends the scan.
			case MyHandler.MSG_ADD_LIST:
				ArrayList<Group> list =(ArrayList<Group>) msg.obj;
				if(list != null){
					mAppListAdapter.addAll(list);
				}
				mHandler.scanFinish();
				break;
			case MyHandler.MSG_KILL_ITEM:
				mAppListAdapter.notifyDataSetChanged();
				break;
			case MSG_SCAN_MEMORY:
				speedUpProgressView.run(scanProcess);
				break;	
			// Ends the scan: it stops the animation, shows available memory and the used
			// percentage, reveals the list and the bottom bar, and finally makes the button
			// clickable.
			case MSG_SCAN_FINISH:
				scanProcess = 0;
				speedUpProgressView.stop();
				// Integer division comes first: for a 1920 px screen, 1920/7 is 274 and 274*3 is
				// 822 px.
				showAnimation(progressLayout,  screenHeight/7*3);
				long size = availableMemoSize/1024;
				availableSize.setText(size + "MB可用");
				scanSize.setText(String.valueOf(totalPrecent));
				speedUp.setVisibility(View.VISIBLE);
				mListView.setBackgroundDrawable(null);
				mListView.setVisibility(View.VISIBLE);
				layoutBottom.setVisibility(View.VISIBLE);
				btn.setText(getResources().getString(R.string.speed_up_all_btn));
				btn.setClickable(true);
				break;
			// Live figure while processes are measured: the running total of process memory is
			// turned into a percentage of available memory.
			case MSG_REFRESH_SCAN_PROGRESS:
			 	long currentSize = msg.getData().getLong("size");
				int currentPrecent = Util.computeProgress(currentSize,availableMemoSize);
				// The cap keeps the counting figure from passing the used-memory percentage that
				// MSG_SCAN_FINISH will show.
				if(currentPrecent > totalPrecent){
					currentPrecent = totalPrecent;
				}
				scanSize.setText(String.valueOf(currentPrecent));				
				break;					
			default:
				break;
			}
		}
	
		
		/**
		 * Replaces any undelivered list with this one, so the adapter receives only the newest
		 * list.
		 */
		public void addList(ArrayList<Group> list) {
			removeMessages(MSG_ADD_LIST);
			Message sMessage = obtainMessage(MSG_ADD_LIST);
			sMessage.obj = list;
			sendMessage(sMessage);
		}
		public void removeProItem(AppInfo list) {
			removeMessages(MSG_KILL_ITEM);
			Message sMessage = obtainMessage(MSG_KILL_ITEM);
			sMessage.obj = list;
			sendMessage(sMessage);
		}
		
		public void scanMemory(){
			removeMessages(MSG_SCAN_MEMORY);
			sendEmptyMessage(MSG_SCAN_MEMORY);
		}
		
		public void scanFinish(){
			removeMessages(MSG_SCAN_FINISH);
			sendEmptyMessage(MSG_SCAN_FINISH);
		}
		public void refreshGridView(){
			removeMessages(MSG_REFRESH_GRIDVIEW);
			sendEmptyMessage(MSG_REFRESH_GRIDVIEW);
		}
		public void refreshProgress(long size){
			removeMessages(MSG_REFRESH_SCAN_PROGRESS);
			Message msg = obtainMessage(MSG_REFRESH_SCAN_PROGRESS);
			msg.getData().putLong("size", size);
			sendMessage(msg);
		}
	}
	
	/**
	 * Worker thread that measures running processes and builds the two groups. It touches no views
	 * itself and reports only through mHandler.
	 */
	class LoadListTask extends Thread{
		private boolean mCancel ;
		public LoadListTask(){
		}
		@Override
		public void run() {		
		 	super.run();
		 	int currentUsed = 0 ;
		 	mHandler.scanMemory();
			// The list is built only once. If mList already has groups, the run posts neither a
			// list nor a scan finish.
			if(mList == null || mList.size() == 0){
				PackageManager pm = getPackageManager();
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> apps = new ArrayList<ActivityManager.RunningAppProcessInfo>();
				// On Lollipop and later, getRunningAppProcesses is not used here; the process list
				// is built from running services by getRunningService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                apps = getRunningService();
	            } else {
	            	apps = am.getRunningAppProcesses();
	            }
	 			mList = new ArrayList<Group>();
				ArrayList<BaseEntity> keepAppList = new ArrayList<BaseEntity>();
				ArrayList<BaseEntity> killAppList = new ArrayList<BaseEntity>();
				for(int i=0;i < apps.size(); i++){
					String appPackStr = apps.get(i).processName.toString();
					try {
						// Process names that are not package names, such as extra processes with a
						// suffix, raise NameNotFoundException and are skipped in the catch below.
						ApplicationInfo info = pm.getApplicationInfo(appPackStr, 0);
						if(info.loadLabel(pm) != null){
							AppInfo appinfo = new AppInfo();
							appinfo.title = info.loadLabel(pm).toString();
							appinfo.icon = info.loadIcon(pm);
		 					appinfo.isselect = true;
		 					int pid = apps.get(i).pid;
		 					int[] myMempid = new int[] {
		 							pid
		 					};
		 					// dalvikPrivateDirty is in kB. It also becomes appinfo.size, which the
		 					// sort, the MB labels and speedSize all use.
		 					int memSize = am.getProcessMemoryInfo(myMempid)[0].dalvikPrivateDirty;
		 					System.out.println("进程大小"+memSize);
		 					
		 					currentUsed += memSize;
		 					mHandler.refreshProgress(currentUsed);

		 					// Processes reporting zero memory still count toward the progress
		 					// total but are never listed.
		 					if(memSize!=0){
		 						appinfo.size =memSize;
		 						appinfo.packageName = apps.get(i).processName.toString();					
		 						// Leaves out this app's own processes and a fixed set of package
		 						// names, so they can never be stopped from this screen.
		 						if(!apps.get(i).processName.toString().contains(getPackageName()) && !(appinfo.packageName.equals("com.dalrarel.launcher")) && !(appinfo.packageName.equals("com.dalrarel.browser")) && !(appinfo.packageName.equals("com.best.browser")) && !(appinfo.packageName.equals("com.dalrarel.wallpaper")) && !(appinfo.packageName.equals("com.dalrarel.game")) && !(appinfo.packageName.equals("com.fun.launcher")) && !(appinfo.packageName.equals("com.fun.games"))){
									if(keepItem.contains(appinfo.title)){
										appinfo.isselect = false;
										keepAppList.add(appinfo);
									}else{
										// User-installed apps go to the pre-selected kill group.
										// Apps that are not user apps are listed unselected in the
										// keep group.
										if(PackageUtil.isUserApp(PhoneSpeedUpActivity.this, appinfo.packageName)){
											killAppList.add(appinfo);
										}else{
											appinfo.isselect = false;
											keepAppList.add(appinfo);
										}
									}
								}
		 						
		 					}
		 
		 				}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}		
 
				}
				// Both groups are ordered from largest to smallest memory use.
				Comparator comp=new SortComparator();
				Collections.sort(killAppList,comp);
				Collections.sort(keepAppList,comp);
				// mType 1 marks the kill group and 2 the keep group. An empty group is not added
				// at all.
				if(killAppList.size() > 0){
					Group installedGroup = new Group();
					installedGroup.title = getString(R.string.speed_up_kill_title);
					installedGroup.mList = killAppList;
					installedGroup.mType = 1;
					mList.add(installedGroup);	
				}
				if(keepAppList.size() > 0){
					Group installedGroup = new Group();
					installedGroup.title = getString(R.string.speed_up_keep_title);
					installedGroup.mList = keepAppList;
					installedGroup.mType = 2;
					mList.add(installedGroup);	
				}
				// mCancel is checked only here, so a cancelled task still does the whole scan but
				// posts nothing.
				if(mList != null && !mCancel){
					mHandler.addList(mList);
				}
			}
	    }
		
		
		public void cancel(){
			mCancel = true;
		}

		/**
		 * Groups running services by package and returns one synthetic process entry per package.
		 * The entry's pid and uid come from that package's first service, and its process name is
		 * the package name. Entry order follows the Hashtable keys, and the caller sorts
		 * afterwards anyway.
		 */
		public List<ActivityManager.RunningAppProcessInfo> getRunningService() {
            Hashtable<String, List<ActivityManager.RunningServiceInfo>> hashtable = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
            for (ActivityManager.RunningServiceInfo rsi : ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                String pkgName = rsi.service.getPackageName();
                if (hashtable.get(pkgName) == null) {
                    List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
                    list.add(rsi);
                    hashtable.put(pkgName, list);
                } else {
                    hashtable.get(pkgName).add(rsi);
                }
             }
            List<ActivityManager.RunningAppProcessInfo> datas = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            int i = 0;
            Iterator<String> ir = hashtable.keySet().iterator();
            while(ir.hasNext()) {
                String key = ir.next();
                List<ActivityManager.RunningServiceInfo> list = hashtable.get(key);
                if(list != null && list.size() > 0) {
                	ActivityManager.RunningServiceInfo runningServiceInfo = list.get(0);
                    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                    info.pid = runningServiceInfo.pid;
                    info.uid = runningServiceInfo.uid;
                    info.processName = key;
                    datas.add(info);
                }
                i++;
            }
            hashtable.clear();
            return datas;
        }
		
	}	
	/**
	 * Two-level adapter: groups are Group objects and children are the AppInfo entries inside each
	 * group's own list.
	 */
	class AppListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;
		/**
		 * Holds the same Group objects as the activity's mList. Removing a child in startSpeed
		 * therefore changes what this adapter shows once notifyDataSetChanged runs.
		 */
		private ArrayList<Group> mList = new ArrayList<Group>();
			
		public AppListAdapter(Context ctx) {
			mContext = ctx;
			mLayoutInflater = LayoutInflater.from(mContext);
		}
		
		/**
		 * Clears first, so calling it again replaces the groups instead of appending duplicates.
		 */
		public void addAll(ArrayList<Group> list){
			removeAllItems();
			mList.addAll(list);
			notifyDataSetChanged();
		}
		
		private void removeAllItems(){
			if (mList != null) {
				mList.clear();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Returns a new outer list that holds the same Group objects.
		 */
		public ArrayList<Group> getAllItems(){
			ArrayList<Group> tempList = new ArrayList<Group>();
			tempList.addAll(mList);
			return tempList;
		}
	 	@Override
		public int getGroupCount() {
			return mList == null ? 0 : mList.size();
		}
	
		/**
		 * Counts children across all groups.
		 */
		public int getChildCount() {
			int count = 0;
			for(int i = 0;i < getGroupCount(); i++){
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
			return sGroup.mList == null ? null :  sGroup.mList.get(childPosition);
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
			return true;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mLayoutInflater.inflate(R.layout.list_item_phone_speed_up_group, null);
			}
	 		
			final Group sGroup = this.getGroup(groupPosition);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
			TextView tv_descript = (TextView) convertView.findViewById(R.id.tv_descript);
			tv_descript.setVisibility(View.VISIBLE);
			tv_descript.setText("（"+sGroup.mList.size()+"）");
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(sGroup.title);
			final CheckBox check_1 = (CheckBox)convertView.findViewById(R.id.check_1);
			
			
			// The group checkbox sets every child's isselect to its new state, then redraws the
			// list so the child checkboxes follow.
			check_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					boolean isChecked = check.isChecked();
					for(int i=0;i<sGroup.mList.size();i++){
						((AppInfo)sGroup.mList.get(i)).isselect = isChecked;
					}
					notifyDataSetChanged();
				}
			});
			// The group box is checked only when every child is selected and is cleared at the
			// first unselected child. With no children the loop never runs, and a recycled view
			// keeps its previous state.
			for(int i=0;i<sGroup.mList.size();i++){
				boolean checked = ((AppInfo)sGroup.mList.get(i)).isselect;
				if(!checked){
					check_1.setChecked(false);
					break;
				}else{
					check_1.setChecked(true);
				}
			}
			return convertView;
		}
		
		/**
		 * getChildType returns 1 or 2, so three types cover indices 0 to 2. Both types inflate the
		 * same layout.
		 */
		@Override
		public int getChildTypeCount() {
	    	return 3;
		}
		
		@Override
		public int getChildType(int groupPosition,int childPosition) {
			BaseEntity sBaseEntity = getGroup(groupPosition);
		 	if(sBaseEntity!=null && PhoneSpeedUpActivity.this.getString(R.string.clear_apk_title).equals(sBaseEntity.title)){
	    		return 2;
	    	}else{
	    		return 1;
	    	}							
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			int viewType = getChildType(groupPosition, childPosition);
	    	ViewHolder sViewHolder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_phone_speed_up_manager, null);							
				sViewHolder = new ViewHolder();
				sViewHolder.itemMain = convertView.findViewById(R.id.item_main);
				sViewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				sViewHolder.name = (TextView) convertView.findViewById(R.id.title);
				sViewHolder.check = (CheckBox) convertView.findViewById(R.id.btn_check);
				sViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				sViewHolder.divide = convertView.findViewById(R.id.divide);
				convertView.setTag(sViewHolder);						
	    	}else{
	    		sViewHolder = (ViewHolder) convertView.getTag();
	    	}
			// Picks the background and divider by position. With 3 children, child 0 gets the
			// middle background and a divider, child 1 the middle background and no divider, and
			// child 2 the bottom background and no divider.
			if(childPosition < getChildrenCount(groupPosition)-1){
				sViewHolder.itemMain.setBackgroundResource(R.drawable.bg_expandedlistview_middle);
				if(childPosition == getChildrenCount(groupPosition)-2){
					sViewHolder.divide.setVisibility(View.INVISIBLE);
				}else{
					sViewHolder.divide.setVisibility(View.VISIBLE);
				}
			}else{
				sViewHolder.divide.setVisibility(View.INVISIBLE);
				sViewHolder.itemMain.setBackgroundResource(R.drawable.bg_expandedlistview_bottom);
			}
			bindAppView(groupPosition, childPosition, viewType, sViewHolder);
	       	return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			
		}
		
		private void bindAppView(final int groupPosition, final int childPosition, int viewType,ViewHolder viewHolder){
			BaseEntity sBaseEntity;
			// getChild can throw when the positions no longer fit the list. In that case the
			// recycled view keeps its old content.
			try {
				sBaseEntity = getChild(groupPosition,childPosition);
			} catch (Exception e) {
				return ;
			}
			final AppInfo item;
			if(sBaseEntity!=null && sBaseEntity instanceof AppInfo){
				item = (AppInfo)sBaseEntity;
			}else{
				item = null;
			}
			if(item != null){
				if (item.icon != null) {
					viewHolder.icon.setImageDrawable(item.icon);
				} else {
					viewHolder.icon.setImageResource(R.drawable.icon_clear_default);
				}
				viewHolder.name.setText(item.title);
				viewHolder.check.setTag(item);
				// The listener is attached before setChecked, so it replaces the one from the
				// view's previous row. When the new state differs, it writes that same isselect
				// value back, looking the item up by the captured positions.
				viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						AppInfo tempItem = (AppInfo) mList.get(groupPosition).mList.get(childPosition);
						tempItem.isselect = isChecked;
						notifyDataSetChanged();
					}
				});
				viewHolder.check.setChecked(item.isselect);
				// item.size is in kB; it is shown in MB with two decimals cut, as in
				// MSG_SPEED_FINISH.
				double memSize = item.size/1024.0;
				int temp = (int)(memSize*100);
				memSize = temp/100.0;
				viewHolder.content.setText(memSize+"MB");
				viewHolder.check.setChecked(item.isselect);
			}
			
		} 
	}
	/**
	 * Caches a child row's views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		View itemMain;
		ImageView icon;
		TextView name;
		TextView content;
		CheckBox check;
		View divide;
	}
	
	/**
	 * Orders AppInfo entries by size, largest first.
	 */
	public class SortComparator implements Comparator{
		public int compare(Object lhs, Object rhs){
			AppInfo a = (AppInfo)lhs;
			AppInfo b = (AppInfo)rhs;
			// b.size - a.size is positive when b is larger, so b sorts first. For a = 300 and b =
			// 500 the result is 200, which puts a after b.
			return Integer.parseInt(String.valueOf(b.size - a.size));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLayout:
			finish();
			break;
		case R.id.btn:
			// The button's text serves as its state. MSG_SPEED_FINISH is posted and handled only
			// after this click returns, so a single click cannot both start and finish.
			if(btn.getText().equals(getResources().getString(R.string.speed_up_all_btn))){
				startSpeed();
				StatisticsUtil.getInstance().addPhoneSpeedUpLog();
			}
			if(btn.getText().equals(getResources().getString(R.string.speed_finish_btn))){
				finish();
			}
			break;
		case R.id.clear_finish_layout:
			// Opens the list screen with fixed arguments and closes this one unless it was opened
			// from a shortcut. The update-count case below works the same way.
			CommonListActivity.actionCommonListActivityForResult(this,"卸载管理",0L, -33L,null);
    		if(!fromShortcut){
    			finish();
    		}			break;
		case R.id.appupdate_count:
			CommonListActivity.actionCommonListActivity(this, "更新管理", 0L, -18L,null);
    		if(!fromShortcut){
    			finish();
    		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Animates the view's layout height linearly from its current value to targtetHeight, asking
	 * for a new layout on each frame.
	 */
	public void showAnimation(final View v,final int targtetHeight){
	 	@SuppressLint("NewApi") 
	 	final int height = v.getLayoutParams().height;
	 	// Positive when shrinking and negative when growing. For example 1280 to 822 gives 458, so
	 	// at half time the height is 1280 - 229 = 1051.
	 	final int intervalHeight = height-targtetHeight;
	 	Animation animation = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            v.getLayoutParams().height = height - (int)(intervalHeight*interpolatedTime);
	            v.requestLayout();
	        }
	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    // The duration in ms equals the target height in dp, for example 822 px at density 3 gives
	    // 274 ms.
	    animation.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(animation);  
	}
	/**
	 * Gives the scan view id 3 and runs the scale-out animation on it through
	 * ScaleAnimationHelper.
	 */
	private void startAnimation(){
	 	speedUpProgressView.setId(3);
	 	ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, Constant.KEY_SECONDPAGE);
	 	scaleHelper.ScaleOutAnimation(speedUpProgressView);
	}
	
	/**
	 * Stops the scan animation and resets the saved progress so that the next run starts from 0.
	 */
	public void finishSpeed(){
		scanProcess = 0;
		speedUpProgressView.stop();
	}
	
	/**
	 * Stops the first selected app it finds, removes it from its group and calls itself to search
	 * again from the start. When no selected child is left, it posts MSG_SPEED_FINISH. For
	 * example, 3 selected apps lead to three removals, and the fourth call posts the finish
	 * message. The recursion is as deep as the number of selected apps.
	 */
	private void startSpeed(){
		for(int i = 0; i < mList.size();i++){
			for(int j = 0; j < mList.get(i).mList.size();j++){
 				final AppInfo info = (AppInfo) mList.get(i).mList.get(j);
				// Unselected entries stay in their groups and are never stopped.
				if(info.isselect){
					speedSize+=info.size;
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses(info.packageName);
					try {
						@SuppressWarnings("rawtypes")
						Class forName = Class.forName("android.app.ActivityManager");   //粗暴杀进程
						// forceStopPackage is called by reflection because it is not part of the
						// public API. Any exception it throws is only printed, and the entry is
						// still removed and counted in speedSize.
						Method method = forName.getMethod("forceStopPackage",String.class);
						method.invoke(am, info.packageName);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// Removing before the recursive call is what lets each pass make progress.
					// Otherwise the same entry would be found again on every call.
					mList.get(i).mList.remove(j);
					mAppListAdapter.notifyDataSetChanged();
					startSpeed();
					return;
				}
			}
		}
		mHandler.sendEmptyMessage(MyHandler.MSG_SPEED_FINISH);
	}
}
