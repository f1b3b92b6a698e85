/*
 * Runs a malware scan of installed apps and shows its progress. onCreate builds an AVLScanner,
 * gives it a ScanListener made from this activity, and then either starts a fast scan or shows the
 * engine's install-scan view. The AVLScanListener methods implemented here (ScanStart,
 * ScanSingleIng, ScanSingleEnd, ScanStop, ScanFinished) update the status text, the rotating scan
 * animation and the ScanAdapter list. The cancel button's Boolean tag is the shared flag for
 * whether a scan is running. onClick, exitActivity, the install-scan callback and ScanFinished all
 * read or flip it, so it is set in onCreate before any click can read it.
 */
package com.main.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avl.engine.AVLEngine;
import com.avl.engine.AVLScanListener;
import com.avl.engine.AVLScanResultCallback;
import com.avl.engine.ui.widget.NewInstallShow;
import com.main.apps.dialog.CustomAlertDialogBuilder;
import com.main.apps.entity.ScanInfo;
import com.main.apps.log.Log;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.service.AVLScanner;
import com.main.apps.service.ScanListener;
import com.main.apps.util.PackageUtil;
import com.dalrarel.apps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvlActivity extends BaseActivity implements View.OnClickListener,AVLScanListener{
	private boolean fromOutSide;
	private boolean topActivity;
	private AVLScanner mAVLScanner;
	/**
	 * Builds the launch intent without starting it. Unlike actionActivity, it always sets
	 * NEW_TASK, plus CLEAR_TOP when the market is in front or CLEAR_TASK otherwise. It also stores
	 * that state as topActivity so finish() can decide whether to reopen MainActivity.
	 */
	public static Intent actionActivityIntent(Context context, int result ,boolean fromOutSide,Bundle data,int from) {
		Intent sIntent = new Intent(context, AvlActivity.class);
		boolean marketFront = PackageUtil.isMarketFront();
		sIntent.putExtra("topActivity", marketFront);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|(marketFront?Intent.FLAG_ACTIVITY_CLEAR_TOP:Intent.FLAG_ACTIVITY_CLEAR_TASK));
		sIntent.putExtra("fromOutSide", fromOutSide);
		sIntent.putExtra("data", data);
		sIntent.putExtra("from", from);
		sIntent.putExtra("result", result);
		return sIntent;
	}
	
	/**
	 * fromOutSide为true。topActivity = PackageUtil.isMarketFront()
	 */
	public static void actionActivity(Context context, int result ,boolean fromOutSide,Bundle data,int from) {
		Intent sIntent = new Intent(context, AvlActivity.class);
		// Task flags and topActivity are set only for outside launches. An in-app launch stays in
		// the caller's task, and onCreate then reads topActivity as false.
		if(fromOutSide){
			boolean marketFront = PackageUtil.isMarketFront();
			sIntent.putExtra("topActivity", marketFront);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|(marketFront?Intent.FLAG_ACTIVITY_CLEAR_TOP:Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		sIntent.putExtra("fromOutSide", fromOutSide);
		sIntent.putExtra("data", data);
		sIntent.putExtra("from", from);
		sIntent.putExtra("result", result);
		context.startActivity(sIntent);
	}
	static final int TASK_FASTSCAN = 1;
	static final int TASK_DEEPSCAN = 2;
	static final int TASK_SDSCAN = 3;
	static final int TASK_STOPSCAN = 4;
	
	private ListView listView;
	private ScanAdapter adapter;
	/**
	 * Rows for the adapter, newest scan result first; ScanStart clears it at the start of each
	 * run.
	 */
	private List<ScanInfo> scanAppList = new ArrayList<ScanInfo>();
	private Animation scanAnimation;
	private ImageView scan_point;
	private TextView cancle_btn;
	private TextView scaning_app;
	private View menu;
	private NewInstallShow installShow;
	
	PackageManager pm;
	private ScanListener mIScanListener;
	private Bundle data;
	/**
	 * Package names from a resource array; their progress text and results are kept out of the
	 * list.
	 */
	private List<String> whiteList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so it comes first here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avl_layout);
		
		fromOutSide = getIntent().getBooleanExtra("fromOutSide", false);
		topActivity = getIntent().getBooleanExtra("topActivity", false);
		int from = getIntent().getIntExtra("from", 0);
		StatisticsUtil.getInstance().addOpenMarketViewLog(-59L, from);
		data = getIntent().getBundleExtra("data");
		// result defaults to 2, so only an explicit 1 on an outside launch opens the install-scan
		// view below.
		int result = getIntent().getIntExtra("result", 2);
		findViewById(R.id.id_title_back_image).setOnClickListener(this);
		findViewById(R.id.id_setting).setOnClickListener(this);
		scan_point = (ImageView) findViewById(R.id.scan_point);
		scaning_app = (TextView) findViewById(R.id.scaning_app);
		listView = (ListView) findViewById(R.id.list);
		cancle_btn = (TextView) findViewById(R.id.cancle);
		cancle_btn.setOnClickListener(this);
		// Tag true means a scan is running and false means idle. It starts true because the else
		// branch below begins a fast scan, and onClick casts it straight to Boolean.
		cancle_btn.setTag(true);
		whiteList = Arrays.asList(getResources().getStringArray(R.array.avl_default_white_list));
		adapter = new ScanAdapter();
		listView.setAdapter(adapter);
		pm = getPackageManager();
		mAVLScanner = new AVLScanner(this);
		mIScanListener = new ScanListener(this);
		mAVLScanner.setIScanListener(mIScanListener);
		
		scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_anim);
		scanAnimation.setInterpolator(new LinearInterpolator());
		
		// Outside launch with result 1 shows the stopped state and the engine's install-scan view
		// instead of scanning. If the engine returns no view, the screen stays idle until the user
		// taps rescan.
		if(fromOutSide&&result==1){
			setScanText(getString(R.string.scan_cancle));
			scan_point.clearAnimation();
			cancle_btn.setText(R.string.scan_re);
			cancle_btn.setSelected(true);
			cancle_btn.setTag(false);
			View view = AVLEngine.getInstallScanView(this, data, mAvlScanResultCallback);
			if(view!=null){
				installShow = new NewInstallShow(this);
				installShow.addview(view);
				installShow.show();
			}
		}else{
			if(mAVLScanner!=null){
				mAVLScanner.fastScan(); 
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back_image:
			exitActivity();
			break;
		case R.id.id_setting:
			showPop(v);
			break;
		case R.id.cancle:
			// Tag true: stop the scan and mark idle. Tag false: mark running and start a new fast
			// scan. The button text and animation are changed by the ScanStart and ScanStop
			// callbacks, not here.
			boolean enable = (Boolean) cancle_btn.getTag();
			if(enable){
				if(mAVLScanner!=null){
					mAVLScanner.stopScan(false);
				}
				cancle_btn.setTag(false);
			}else{
				cancle_btn.setTag(true);
				if(mAVLScanner!=null){
					mAVLScanner.fastScan();
				}
			}
			break;
		case R.id.layout_setting:
			dismissPop();
			showAboutAvlDialog();
			break;
		}
	}
	
	/**
	 * Stops a running scan before finishing. finish() calls stopScan again whenever the scanner is
	 * still set.
	 */
	public void exitActivity(){
		boolean enable = (Boolean) cancle_btn.getTag();
		if(enable){
			mAVLScanner.stopScan(false);
			cancle_btn.setTag(false);
		}
		AvlActivity.this.finish();
	}
	
	@Override
	public void onBackPressed() {
		exitActivity();
	};
	
	@Override
	public void finish() {
		// For outside launches, logs the back event. It reopens MainActivity only when the market
		// was not in front at launch and PackageUtil.isAppRunFront reports false for this class.
		if (fromOutSide) {
			StatisticsUtil.getInstance().addPushClickBackLog(
					-59L, -3L);
			if (!topActivity && !PackageUtil.isAppRunFront(AvlActivity.class.getName())) {
				MainActivity
						.actionMainActivity(AvlActivity.this, false, false, false);
			}
		}
		
		if(mAVLScanner!=null){
			mAVLScanner.stopScan(false);
			// Nulling the scanner makes later calls in onClick and doIgnore skip their scanner
			// work.
			mAVLScanner = null;
		}
		super.finish();
		// The slide-out exit animation is applied right after super.finish(), as the platform
		// expects.
		this.overridePendingTransition(0, R.anim.slide_out_right);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private View contentView;
	private PopupWindow pop;
	/**
	 * Builds the menu popup on the first showPop. The transparent background together with
	 * outside-touchable lets a tap outside dismiss it, and the key listener closes it on the menu
	 * key.
	 */
	private void initPop(){
		contentView = View.inflate(this, R.layout.pop_window, null);
		LinearLayout layout_setting = (LinearLayout)contentView
				.findViewById(R.id.layout_setting);
		TextView tv_setting =(TextView)contentView
				.findViewById(R.id.tv_setting);
		layout_setting.setOnClickListener(this);
		tv_setting.setText(R.string.about_avl);
		pop = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		pop.update();
		pop.setTouchable(true);
		pop.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (pop.isShowing()) {
						pop.dismiss();
						// Clearing pop makes the next showPop inflate a fresh popup.
						pop = null;
						flag = true;
					}
				}
				return flag;
			}
		});
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
	}
	
	public void showPop(View v) {
		if(pop!=null){
			// A y offset of -20 pixels pulls the popup up so it overlaps the bottom of the anchor.
			pop.showAsDropDown(v, 0, -20);
		}else{
			initPop();
			pop.showAsDropDown(v, 0, -20);
		}
	}
	
	public void dismissPop(){
		if (pop!=null&&pop.isShowing()) {
			pop.dismiss();  
		}
	}
	
	private void showAboutAvlDialog() {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setTitle(R.string.dialog_title)
				.setMessage(
						getString(R.string.eng_version) + "：" + AVLEngine.GetEngineVersion() +"\n"
								+ getString(R.string.lib_version) + "："
								+ AVLEngine.GetVirusDatabaseVersion())
				.setIcon(R.drawable.ic_dialog_prompt)
				.setPositiveSingleButton(R.string.btn_ok, null).create()
				.show();
	}
	
	/**
	 * Callbacks from the install-scan view. Both uninstall and ignore close it, but only ignore
	 * then marks the tag as running and starts a fast scan.
	 */
	AVLScanResultCallback mAvlScanResultCallback = new AVLScanResultCallback()
	{

		@Override
		public boolean doUninstall(String pkgName, String filePath,
				String virusName) {
			if(installShow != null){
				installShow.dismiss();
			}
			return false;
		}

		@Override                                                                 
		public void doIgnore() {
			if(installShow != null){
				installShow.dismiss();
			}
			if(mAVLScanner!=null){
				cancle_btn.setTag(true);
				mAVLScanner.fastScan();
			}
		}

		@Override
		public void ScanResult(int isVirus, int isRisk) {
		}
	};
	
	@Override
	public void ScanStart() {
		cancle_btn.setText(R.string.btn_cancel);
		cancle_btn.setSelected(false);
		// Clearing here makes a rescan start from an empty list rather than append to the previous
		// run.
		scanAppList.clear();
		adapter.notifyDataSetChanged();
		scan_point.startAnimation(scanAnimation);
	}
	
	@Override
	public void onCrash() {
	}

	@Override
	public void ScanCount(int count) {
		Log.error(getClass(), "i:"+count);
	}
	@Override
	public void ScanSingleIng(String appname, String pkgname, String path) {
		// For white-listed packages the previous status text stays. Otherwise the app name is
		// shown after the scanning prefix, or the file path when the name is empty.
		if(!isWhite(pkgname)){
			StringBuffer sb = new StringBuffer(getString(R.string.scan_ing));
			if(!TextUtils.isEmpty(appname)){
				setScanText(sb.append(appname).toString());
			}else{
				setScanText(sb.append(path).toString());
			}
		}
	}
	
	private void setScanText(final String msg){
		scaning_app.setText(msg);
	}

	@Override
	public void ScanSingleEnd(int result, String virusname, String pkgname,
			String samplename) {
		// White-listed results are dropped. The rest are inserted at index 0, so the latest result
		// shows at the top.
		if(isWhite(pkgname)){
			return;
		}
		ScanInfo info = new ScanInfo();   
		info.result = result;   
		info.virusname = virusname;         
		info.packageName = pkgname;    
		info.title = samplename;
		scanAppList.add(0,info);                    
		adapter.notifyDataSetChanged();
	}
	
	private boolean isWhite(String pkgname){
		return whiteList!=null&&whiteList.contains(pkgname);
	}
	@Override
	public void ScanStop() {
		// ScanStop leaves the tag alone, because onClick and exitActivity set it to false
		// themselves around stopScan.
		setScanText(getString(R.string.scan_cancle));
		scan_point.clearAnimation();
		cancle_btn.setText(R.string.scan_re);
		cancle_btn.setSelected(true);
	}

	@Override
	public void ScanFinished() {
		setScanText(getString(R.string.scan_complete));
		cancle_btn.setText(R.string.scan_re);
		scan_point.clearAnimation();
		// A scan that ends on its own resets the tag here, so the next tap starts a rescan instead
		// of trying to stop.
		cancle_btn.setTag(false);
		cancle_btn.setSelected(true);
	}
	
	/**
	 * Renders scanAppList by position only. getItem and getItemId return fixed placeholders, and
	 * getView reads the list directly.
	 */
	public class ScanAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return scanAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder;
	        // Rows are recycled through the ViewHolder kept in the view's tag. Every field must
	        // therefore be set on each call, including the visibility of the virus name.
	        if(convertView==null){
	        	holder = new ViewHolder();
	        	convertView = View.inflate(AvlActivity.this, R.layout.scaning_item, null);  
	    		holder.icon = (ImageView) convertView.findViewById(R.id.icon);   
	    		holder.select = (ImageView) convertView.findViewById(R.id.select);    
	    		holder.title = (TextView) convertView.findViewById(R.id.title);   
	    		holder.virusname = (TextView) convertView.findViewById(R.id.virusname); 
	    		convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        
	        ScanInfo info = scanAppList.get(position);   
	        
	        // Falls back to the package name when the sample title is empty.
	        if(TextUtils.isEmpty(info.title)){
	        	holder.title.setText(info.packageName);
	        }else{
	        	holder.title.setText(info.title);
	        }
	        if(TextUtils.isEmpty(info.virusname)){
	        	holder.virusname.setVisibility(View.GONE);
	        }else{
	        	// recycled rows may have hidden this view
	        	holder.virusname.setVisibility(View.VISIBLE);
	        	holder.virusname.setText(getString(R.string.virusname)+info.virusname);
	        }
	        
	        // A result of 0 draws scan_select; any other result code draws scan_unselect.
	        if(info.result==0){    
	        	holder.select.setBackgroundResource(R.drawable.scan_select);
	        }else{                        
	        	holder.select.setBackgroundResource(R.drawable.scan_unselect);
	        }    
	        
	        try {   
	        	ApplicationInfo appInfo;
		       	// A package that is not installed shows no icon, but the row is still returned.
		       	appInfo = pm.getApplicationInfo(info.packageName, 0);  
				holder.icon.setBackgroundDrawable(appInfo.loadIcon(pm));       
			} catch (PackageManager.NameNotFoundException e) {    
				// Clearing the icon keeps a recycled row from showing the previous app's icon.
				holder.icon.setBackgroundDrawable(null);
				e.printStackTrace(); 
			}    
			return convertView;  
		}
	}
	
	/**
	 * Holds a row's child views so getView looks them up only when it inflates a new row.
	 */
	public class ViewHolder{  
		public ImageView icon;     
		public ImageView select;     
		public TextView title;  
		public TextView virusname;
	}
}
