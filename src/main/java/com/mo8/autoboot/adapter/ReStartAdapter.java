/*
 * Backs a list of apps whose automatic start has been disabled, and lets the user re-enable them
 * one at a time. Each row shows the app's icon and label, its disable date and a struck-through
 * red label for each kind of start it had, plus a detail panel that opens and closes when the row
 * is tapped. Tapping the enable button checks for root, then plays a slide animation. When the
 * animation ends, the row is removed, the entry moves from the shared disabled list to the enabled
 * list, and a FoidAction is queued. FoidAction's background step handles every queued action as
 * one batch: it updates the database, posts a summary message to the handler and runs shell
 * commands to enable the components.
 */
package com.mo8.autoboot.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.view.ListItemButton;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.rest.entites.WhiteAutoBoot;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.autoboot.FindCounter;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;
import com.mo8.autoboot.utils.DelayAction;
import com.mo8.autoboot.utils.DelayActionHandler;
import com.mo8.autoboot.utils.FormatUtils;
import com.mo8.autoboot.utils.IconHelper;
import com.mo8.autoboot.utils.action.AutobootGetAction;
import com.mo8.autoboot.view.ToastUtils;
import com.dalrarel.apps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReStartAdapter extends BaseAdapter{


	private Context context;
	/**
	 * Owned by the adapter and changed in place; setmDataList copies the given list into it rather
	 * than keeping the caller's list.
	 */
	private List<AutobootPackageInfo> mDataList = new ArrayList<AutobootPackageInfo>();
	private LayoutInflater mLayoutInflater;
	private BitmapUtils iconHelper;
	private DelayActionHandler autoactionHandler;
	private Handler mhandle;
	private DbUtils du;
	private List<PkgInfo> pkgInfoList;
	private RelativeLayout rl_null_msg;
	private FindCounter findCounter;
	/**
	 * Maps a package name to its stored disable description, built once in the constructor; rows
	 * without an entry show a default warning.
	 */
	private Map<String,String>disableDescriptionMap;

	public ReStartAdapter(Context context, Handler mhandle,FindCounter findCounter,RelativeLayout rl_null_msg) {
		this.context = context;
		this.mhandle=mhandle;
		this.findCounter=findCounter;
		this.rl_null_msg=rl_null_msg;
		mLayoutInflater = LayoutInflater.from(context);
		iconHelper = IconHelper.getInstance(context);
		autoactionHandler = new DelayActionHandler();
		du = DbHelper.getDbUtils(context);
		// If the query fails, pkgInfoList stays null and the map below stays empty, so every row
		// falls back to the default message.
		try {
			pkgInfoList = du.findAll(PkgInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		disableDescriptionMap=new HashMap<String, String>();
		if(pkgInfoList!=null){
			for(PkgInfo info:pkgInfoList){
				String disableDescription=info.getDisableDescription();
				if(disableDescription!=null){
					disableDescriptionMap.put(info.getPkgName(),disableDescription);
				}
			}
		}
	}


	public void setmDataList(List<AutobootPackageInfo> mDataList) {
		this.mDataList.clear();
		this.mDataList.addAll(mDataList);
		// The argument's size is reported, which matches mDataList after the copy.
		findCounter.onFindFoidAutoboot( mDataList.size() );
		notifyDataSetChanged();
	}

	public List<AutobootPackageInfo> getmDataList() {
		return mDataList;
	}

	public void add(AutobootPackageInfo appInfo){
		mDataList.add(appInfo);
		findCounter.onFindFoidAutoboot( mDataList.size() );
		notifyDataSetChanged();
	}

	public void remove(int position){
		// The shared lists are only updated when AutobootGetAction holds data. This overload
		// appends to the end of enabledList, while the object overload inserts at index 0.
		if(AutobootGetAction.getData()!=null){
			AutobootGetAction.getData().disabledList.remove( mDataList.get( position ) );
			if(!AutobootGetAction.getData().enabledList.contains( mDataList.get( position ) )){
				AutobootGetAction.getData().enabledList.add(  mDataList.get( position ) );
			}
		}
		mDataList.remove(position);
		findCounter.onFindFoidAutoboot( mDataList.size() );
		// The empty-state layout is shown when the last row goes, but it is never hidden again
		// here.
		if(mDataList.size()==0){
			rl_null_msg.setVisibility( View.VISIBLE );
		}
		notifyDataSetChanged();
	}

	public void remove(AutobootPackageInfo appInfo){
		if(AutobootGetAction.getData()!=null){
			AutobootGetAction.getData().disabledList.remove( appInfo);
			if(!AutobootGetAction.getData().enabledList.contains( appInfo )){
				// Inserting at index 0 puts a just-enabled app at the top of the enabled list.
				AutobootGetAction.getData().enabledList.add( 0, appInfo );
			}
		}
		mDataList.remove(appInfo);
		findCounter.onFindFoidAutoboot( mDataList.size() );
		if(mDataList.size()==0){
			rl_null_msg.setVisibility( View.VISIBLE );
		}
		notifyDataSetChanged();
	}
	
	public void removeList(List<AutobootPackageInfo> list){
		if(AutobootGetAction.getData()!=null){
			AutobootGetAction.getData().disabledList.removeAll( list );
			// Removing before adding moves every entry in the list to the end of enabledList with
			// no duplicates, whether or not it was there already.
			AutobootGetAction.getData().enabledList.removeAll( list );
			AutobootGetAction.getData().enabledList.addAll( list );
		}
		mDataList.removeAll( list );
		findCounter.onFindFoidAutoboot( mDataList.size() );
		notifyDataSetChanged();
	}
	
	public void clean(){
		mDataList.clear();
		findCounter.onFindFoidAutoboot( mDataList.size() );
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}
	
	
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change as rows are removed.
		return position;
	}	


	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		final AutobootPackageInfo appInfo = (AutobootPackageInfo) getItem(position);
		ViewHolder holder;
		if (contentView == null) {
			holder=new ViewHolder();
			contentView = mLayoutInflater.inflate(R.layout.am_list_item, null);
			contentView.setTag( holder );
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Runs on every bind, not only on inflation, so the holder's fields and click handlers are
		// bound again to this view.
		ViewUtils.inject(holder, contentView);

		holder.initView( appInfo );

		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) holder.layout_main.getLayoutParams();
		// Only the first row gets the top padding; the others are set back to 0 because a recycled
		// view may still carry the margin from position 0.
		if(position==0){
			mParams.topMargin=context.getResources().getDimensionPixelSize(R.dimen.subject_padding);
		}else{
			mParams.topMargin=0;
		}

		// These run after initView, so the button text finally shown is "启用", replacing the "允许"
		// that initView set.
		holder.btn_allow.setNormalStyle( 0 );
		holder.btn_allow.setText( "启用" );

		return contentView;
	}

	private class ViewHolder{

		@ViewInject(R.id.ll_call_tips_text)TextView ll_call_tips_text;
		@ViewInject(R.id.layout_main)View layout_main;
		@ViewInject(R.id.tv_ht_start)TextView htstart; // 后台自启
		@ViewInject(R.id.app_icon)ImageView icon;
		@ViewInject(R.id.app_name)TextView appname; // 应用名
		@ViewInject(R.id.tv_kj_start)TextView starton; // 开机自启
		@ViewInject(R.id.tv_internal)TextView interval;
		@ViewInject(R.id.tv_date)TextView tv_date;
		@ViewInject(R.id.ll_spared)LinearLayout ll_spared;
		@ViewInject(R.id.tv_msg)TextView tv_msg;
		@ViewInject(R.id.btn_allow)ListItemButton btn_allow;
		@ViewInject(R.id.ll_list_item)LinearLayout ll_list_item;
		AutobootPackageInfo info;
		/**
		 * Per-row time of the last accepted enable click. It starts at 0, so the first click
		 * always passes the one-second check.
		 */
		long lastClickTime;


		public void initView(AutobootPackageInfo appInfo){
			info=appInfo;
			iconHelper.display(icon, appInfo.getPackageName());
			// A time of 0 means no date is known, and the date text is cleared.
			if(appInfo.getTime()!=0){
				tv_date.setText( "禁止时间："+ FormatUtils.formatDate(appInfo.getTime(), "yyyy-MM-dd") );
			}else{
				tv_date.setText( "" );
			}
			btn_allow.setText( "允许" );
			appname.setText(appInfo.getLabel());

			starton.setTextColor(context.getResources().getColor(R.color.trans_red));
			htstart.setTextColor(context.getResources().getColor(R.color.trans_red));
			interval.setTextColor(context.getResources().getColor(R.color.trans_red));
			// 删除线搞起来
			starton.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			htstart.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			interval.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			if(appInfo.isHasHTup()){
				htstart.setVisibility(View.VISIBLE);
			}else{
				htstart.setVisibility(View.GONE);
			}

			if(appInfo.isHasKJup()){
				starton.setVisibility(View.VISIBLE);
			}else{
				starton.setVisibility(View.GONE);
			}

			// interval is shown only when both start labels are visible.
			if(htstart.getVisibility()==View.VISIBLE&&starton.getVisibility()==View.VISIBLE){
				interval.setVisibility(View.VISIBLE);
			}else{
				interval.setVisibility(View.GONE);
			}


			String msg=disableDescriptionMap.get(appInfo.getPackageName());
			tv_msg.setText(msg==null?"禁止可能会对应用的正常使用有一定的影响":msg);

			// Every case but AOTO_OBSTINATE clears the tip, so a recycled row does not keep the
			// text from an earlier app.
			switch (appInfo.getSuggestDisableAutoBoot()){
				case AutobootPackageInfo.AOTO_PRUDENT:
					ll_call_tips_text.setText( "" );
					break;
				case AutobootPackageInfo.AOTO_FORBID:
					ll_call_tips_text.setText( "" );
					break;
				case AutobootPackageInfo.AOTO_NONE:
					ll_call_tips_text.setText( "" );
					break;
				case AutobootPackageInfo.AOTO_SUGGEST:
					ll_call_tips_text.setText( "" );
					break;
				case AutobootPackageInfo.AOTO_OBSTINATE:
					ll_call_tips_text.setText( context.getString(R.string.obstinate_autoboot) );
					break;
			}
			// The detail panel is collapsed on every bind, so an expanded row does not stay open
			// after it is scrolled away and back.
			ll_spared.setVisibility( View.GONE );
		}

		@OnClick(R.id.ll_list_item)
		public void click(View view){
			if(ll_spared.getVisibility()==View.GONE){
				ll_spared.setVisibility( View.VISIBLE );
			}else{
				ll_spared.setVisibility( View.GONE );
			}
		}

		@OnClick(R.id.btn_allow)
		public void clickAllow(View view){
			long time = System.currentTimeMillis();
			// Clicks less than 1000 ms after the last accepted one are dropped; for example,
			// clicks at t and t+400 ms run once, while a third at t+1000 ms is accepted.
			if ((time - lastClickTime) >= 1000) {
				lastClickTime = System.currentTimeMillis();
			}else{
				return;
			}

			if(!ShellUtils.hasRooted()){
				ToastUtils.showShortToast( context,"无权限恢复应用自启" );
				return;
			}


			// Removal and queuing wait for the animation to end, in onScaleAnimation, so the row
			// is still in the list while it slides out.
			onScaleAnimation( ll_list_item,info );
			StatisticsUtil.getInstance().addAllowApp(  info.getPackageName());
		}

	}

	public void onScaleAnimation(View v, final AutobootPackageInfo appInfo) {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.tips_left);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The row is removed from the list before the background work is queued.
				remove(appInfo);
				autoactionHandler.addDelayAction( new FoidAction( appInfo ) );
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		v.startAnimation(anim);
	}


	/**
	 * 开机自启队列
	 */
	private class FoidAction extends DelayAction {
	    private AutobootPackageInfo appInfo; // 用来保存应用程序
	    
	    public FoidAction(AutobootPackageInfo appInfo)
	    {
	        this.appInfo = appInfo;
        }
	    public AutobootPackageInfo getAppInfo() {
			return appInfo;
		}
		@Override
		public int getDelayTime() {
			return 0;
		}
		@Override
		public boolean autoPoll() {
			return false;
		}
		@Override
		public void doAction() {
		}
		
		@Override
		public void doBackground() {
			// Collects the component names of every app in the batch, which are later passed to
			// the shell.
			List<String> names=new ArrayList<String>();
			
			// 修改数据库里的信息
			StringBuffer sb=new StringBuffer();
			List<WhiteAutoBoot> entityList = new ArrayList<WhiteAutoBoot>();
			List<DelayAction> actionList=new ArrayList<DelayAction>();
			// backgroundQueue comes from DelayAction and is walked in full, so one call handles
			// every queued action. Each entry must be a FoidAction, or the cast throws.
			for (DelayAction action:backgroundQueue) { // 从后台动作队列中取出应用程序
				actionList.add(action);
				AutobootPackageInfo app = ((FoidAction)action).getAppInfo();
				for(AutobootComponentInfo autobootComponentInfo:app.getComponentInfos()){
					names.add(autobootComponentInfo.getComponentName());
				}
				WhiteAutoBoot entity = new WhiteAutoBoot();
				try {
					// An existing package row has its DisabledAutoBoot records deleted; an unknown
					// package gets a new, unsaved PkgInfo holding its label and name.
					PkgInfo pkgInfo = du.findFirst( Selector.from(PkgInfo.class).where("pkgName", "=", app.getPackageName()) );
					if(pkgInfo!=null){
						du.delete( DisabledAutoBoot.class, WhereBuilder.b("pkgInfoId", "=", pkgInfo.getId()) );
					} else {
						pkgInfo = new PkgInfo();
						pkgInfo.setLabel( app.getLabel() );
						pkgInfo.setPkgName( app.getPackageName() );
					}
					entity.setPkgInfo( pkgInfo );
					entity.setUpdateTimeStamp( 0L );
					// Setting the time back to 0 makes initView show an empty date if this entry
					// is bound again.
					app.setTime( 0L );
					entityList.add( entity );
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			try {
				if(entityList!=null&&entityList.size()>0){
					du.saveAll( entityList );
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// With fewer than three apps, the labels are joined by commas. If the result is longer
			// than 9 characters, the first 8 are kept and "..." is added; for example "ABCDEFGHIJ"
			// becomes "ABCDEFGH...".
			if(actionList.size()<3){
				for(DelayAction action:actionList){
					sb.append(((FoidAction)action).getAppInfo().getLabel()+",");
				}
				// 去除最后一个符号
				sb.deleteCharAt(sb.length()-1);
				if(sb.length()>9){ // 处理字体超过一行的情况
					sb.replace(8, sb.length(), "...");
				}
			}else{
				// With three or more apps, only the first two labels are joined and shortened,
				// then a count is added; for five apps "A" and "B" give "A,B...等5个软件".
				for(int i=0;i<2;i++){
					sb.append(((FoidAction)actionList.get(i)).getAppInfo().getLabel()+",");
				}
				// 去除最后一个符号
				sb.deleteCharAt(sb.length()-1);
				if(sb.length()>9){ // 处理字体超过一行的情况
					sb.replace(8, sb.length(), "...");
				}
				sb.append("...等" + actionList.size() +"个软件");
			}
			// 移除后台动作队列
			backgroundQueue.removeAll(actionList);
			
			// 通知屏幕显示数据
			AutobootGetAction.changeBySelf = true;
			// The handler receives what=1 with the StringBuffer itself as obj, not a String.
			Message msg=Message.obtain();
			msg.what=1;
			msg.obj=sb;
			mhandle.sendMessage( msg );
			// 通过shell，启动组件
			StringBuffer stringb=new StringBuffer();
			for(int i=0;i<names.size();i++){
				// Each "$" is escaped so the shell does not treat it as a variable; "a/.B$C"
				// becomes "a/.B\$C". The names are separated by single spaces.
				stringb.append(names.get(i).replace("$", "\\$")+" ");
			}
			// One command enables every component. If it reports failure, each name is split back
			// out of the space-separated string and enabled with its own "pm enable" call.
			boolean result = ShellUtils.runCmdWithoutResult("andashi_service enable " + stringb.toString());
			if(!result){
				for(String name:stringb.toString().split(" ")){
					ShellUtils.runCmdWithoutResult("pm enable "+name);
				}
			}
		}
	}
}
