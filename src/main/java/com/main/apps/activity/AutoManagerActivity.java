/*
 * Hosts a two-page ViewPager of autostart apps, with tab buttons kept in step with the page shown.
 * The SamplePagerAdapter reports counts through a FindCounter callback, which updates the total
 * text and a progress bar giving the share of one count in the total. A one-shot timer posts to
 * rootHandler after two seconds to show whether root access is held. When the screen was opened
 * from outside or with from set to 1, leaving it also starts MarketActivity; onRestart asks the
 * adapter to query again.
 */
package com.main.apps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.main.apps.log.StatisticsUtil;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.autoboot.FindCounter;
import com.mo8.autoboot.adapter.SamplePagerAdapter;
import com.mo8.autoboot.utils.AlarmManagerUtils;
import com.mo8.autoboot.utils.FormatUtils;
import com.mo8.autoboot.utils.SharedPrefreUtils;
import com.mo8.autoboot.view.DialogUtils;
import com.mo8.autoboot.view.PushLinearLayout;
import com.mo8.autoboot.view.ToastUtils;
import com.dalrarel.apps.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_main)
public class AutoManagerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.tips)
	private TextView tips;

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;

	@ViewInject(R.id.pb_space)
	private ProgressBar pb_space;

	@ViewInject(R.id.tv_total_space)
	private TextView tv_total_space;

	@ViewInject(R.id.back_icon)
	private ImageView backIcon;
	
	@ViewInject(R.id.tv_used_space)
	private TextView tv_used_space;

	@ViewInject(R.id.tab_autoboot)
	private Button mAutoboot;

	@ViewInject(R.id.tab_foridboot)
	private Button mFroidboot;
	
	@ViewInject(R.id.tv_progress_msg)
	private TextView tv_progress_msg;

	private PackageManager pm;

	@ViewInject(R.id.tv_isroot)
	private TextView tv_isroot;

	private PopupWindow pop;

	private Timer timer;

	private DialogUtils dialog;

	@ViewInject(R.id.pll_view)
	private PushLinearLayout pll_view;

	private Context mContext;

	@ViewInject(R.id.ll_top)
	private LinearLayout ll_top;

	private SamplePagerAdapter mPagerAdapter;

	/**
	 * Read from the "from" extra, default 0; a value of 1 makes onDestroy open the market screen.
	 */
	private int from;

	private boolean fromOutSide;// 是否从外部启动


	/**
	 * Static, so other classes can read it without an instance; set to true in onCreate.
	 */
	public static boolean isRunning = false;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void setSystemUIColor(int colorId) {
		// Ignores colorId and always passes bg_autoboot_top, so this screen keeps its own bar
		// color.
		super.setSystemUIColor(R.color.bg_autoboot_top);
	}
	
	/**
	 * 以新任务的方式启动一个AutoManagerActivity
	 */
	public static void actionAutoBootManagerFromOutSide(Context context){
		Intent mIntent = new Intent(context,AutoManagerActivity.class);
		mIntent.putExtra("fromOutSide", true);
		// NEW_TASK lets a non-Activity context start it; combined with CLEAR_TASK, this screen
		// becomes the root of a fresh task.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and the injected layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		StatisticsUtil.getInstance().addOpenMarketViewLog(
				this.getClass().getSimpleName(), 0);
		ViewUtils.inject(this);
		mContext = this;
		pm = getPackageManager();
		from = getIntent().getIntExtra("from", 0);
		fromOutSide = getIntent().getBooleanExtra("fromOutSide", false);
		 mPagerAdapter = new SamplePagerAdapter( this,new FindCounter() {
			
			// The counts are kept between callbacks, because each callback reports only one of
			// them.
			int autobootCount = 0;
			int foidAutobootCount = 0;
			int totalCount = 0;
			@Override
			public void onFindFoidAutoboot(int foid) {
				foidAutobootCount = foid;
				tv_used_space.setText(foidAutobootCount+"个");
				setProgress(totalCount, foidAutobootCount);
				if(totalCount == 0){
					// With no total reported yet, the text shows the sum, for example 5 plus 3
					// gives "8个自启软件".
					tv_total_space.setText(autobootCount+foidAutobootCount+"个自启软件");
				}else{
					tv_total_space.setText(totalCount+"个自启软件");
				}
			}
			
			@Override
			public void onFindAutoboot(int boot) {
				autobootCount = boot;
				setProgress(totalCount, foidAutobootCount);
				if(totalCount == 0){
					tv_total_space.setText(autobootCount+foidAutobootCount+"个自启软件");
				}else{
					tv_total_space.setText(totalCount+"个自启软件");
				}
			}

			@Override
			public void setTvAppTotal(int count) {
				// Updates the total and the bar but not the text; the next count callback uses the
				// new total for the text.
				totalCount = count;
				setProgress(totalCount,foidAutobootCount);
			}
			
			@Override
			public int getAutobootCount() {
				return autobootCount;
			}
			
			@Override
			public int getFoidAutoCount() {
				return foidAutobootCount;
			}
		});
		mPagerAdapter.setTopView(ll_top);
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps the neighbouring page alive so switching tabs doesn't rebuild it.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(this);

		// Matches the initial page 0; onPageSelected keeps the buttons in step from here on.
		mAutoboot.setSelected(true);
		
		dialog = new DialogUtils(this);
		// TimerTask runs on a background thread, so after 2000 ms it posts to rootHandler, which
		// updates the view on the main thread where it was created, and ends the timer's thread.
		TimerTask task = new TimerTask() {
			public void run() {
				rootHandler.sendEmptyMessage(0);
				// Cancelling inside the task ends the timer thread after this single run.
				timer.cancel();
			}
		};
		timer = new Timer();
		timer.schedule(task, 2000);
		
		isRunning = true;
		
		// Runs on every creation of this screen.
		AlarmManagerUtils.startDisableService(mContext);
	}
	
	
	@Override
	public void finish() {
		//如果是以新任务从外部启动，则以大市场方式启动到首页
		if(fromOutSide){
			Intent intent = new Intent(this, MarketActivity.class);
			intent.putExtra("tab", 0);
			intent.putExtra("showWelcome", false);
			// REORDER_TO_FRONT brings an existing market instance forward instead of stacking a
			// new one; tab 0 with the welcome screen turned off.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.finish();
	}
	
	Handler rootHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any value above zero counts as rooted.
			if (ShellUtils.get_hasRooted() > 0) {
				tv_isroot.setText("已获得最高权限");
			} else {
				tv_isroot.setText("未获得最高权限");
			}
		}
	};

	@OnClick(R.id.tab_autoboot)
	private void onBtnAutoBootClick(View v) {
		mViewPager.setCurrentItem(0);
	}

	@OnClick(R.id.tab_foridboot)
	private void onBtnForidBootClick(View v) {
		mViewPager.setCurrentItem(1);
	}

	@OnClick(R.id.pb_space)
	public void onClickProgressBar(View v) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPagerAdapter != null) {
			// Queries again on return, so the counts reflect changes made while the screen was
			// away.
			mPagerAdapter.query();
		}
	}

	@OnClick(R.id.tv_total_space)
	public void clickProgress(View v) {

	}

	

	/**
	 * Percent of ues in total, truncated: 3 of 8 gives 300/8 = 37.5, so 37. A zero total leaves
	 * the bar at 0 instead of dividing by zero.
	 */
	private void setProgress(int total, int ues) {
		int progress = 0;
		if (total != 0) {
			progress = (int) ((float) ues * 100 / total);
		}
		pb_space.setMax(100);
		pb_space.setProgress(progress);
	}

	@OnClick(R.id.back_icon)
	public void btn_back(View v) {
		finish();
	}
	
	@OnClick(R.id.tv_tips)
	public void btn_finish(View v) {
		finish();
	}

	

	private void closePopWindow() {
		// Dismisses only a showing popup and clears the reference so the next check sees none.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Skipped while the dialog is showing. msg.obj must be a Map whose "apksize" entry
				// is a Long; a missing entry would fail on unboxing.
				if (!dialog.isShowing()) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
						SharedPrefreUtils.putString(mContext, "andashidl", (String)map.get("apkdl"));// 下载地址
					FormatUtils.formatFileSize(
							((Long) map.get("apksize")).longValue(), false);
				}
				break;
			case 1:
				ToastUtils.showShortToast(mContext,
						getString(R.string.now_new_version));
				break;
			case 3:
				ToastUtils.showShort(mContext,
						getString(R.string.now_new_version));
				break;

			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(2);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including after finish, when the screen was opened with from set
		// to 1.
		if(from == 1){
			MarketActivity.actionMarketFromOutSide(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab buttons in step when the user swipes; positions other than 0 and 1 change
		// nothing.
		switch (position) {
		case 0:
			mAutoboot.setSelected(true);
			mFroidboot.setSelected(false);
			break;

		case 1:
			mAutoboot.setSelected(false);
			mFroidboot.setSelected(true);
			break;

		default:
			break;
		}
	}
}
