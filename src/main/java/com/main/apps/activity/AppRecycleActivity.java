/*
 * Lists system apps that can be recycled or removed, lets the user check some of them, and runs
 * the chosen action after a confirm dialog. onCreate builds the list adapter with a counter
 * callback that updates the count text, then queues a FindRecycleAppAction: once at creation on a
 * rooted device, otherwise on every onResume. That action reports back through mHandler message 0,
 * which fills the adapter and switches between the list and the empty message. Checking items
 * drives the bottom bar, whose buttons open a confirm dialog that builds one action per checked
 * app and hands the list to a progress dialog.
 */
package com.main.apps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.main.apps.log.StatisticsUtil;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.utils.action.DelayActionHandler;
import com.mo8.andashi.view.DialogUtils;
import com.mo8.appremove.actions.FindRecycleAppAction;
import com.mo8.appremove.actions.FindRecycleCounter;
import com.mo8.appremove.actions.OnItemStateChange;
import com.mo8.appremove.actions.RecycleSystemAppAction;
import com.mo8.appremove.actions.RemoveSystemAppAction;
import com.mo8.appremove.actions.UninstallActionBase;
import com.dalrarel.apps.R;
import com.dalrarel.uninstall.adapter.AppRecycleListAdapter;
import com.dalrarel.uninstall.utils.ActionType;
import com.dalrarel.uninstall.utils.DialogViewHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
@ContentView(R.layout.pager_item_recycle)
@SuppressLint("HandlerLeak")
public class AppRecycleActivity extends BaseActivity {

	public static final int PAGE_RECYCLE_INDEX = 0;

	@ViewInject(R.id.tv_recycle_count_text)
	private TextView tv_recycle_count_text;
	@ViewInject(R.id.ll_app_list)
	private ListView ll_app_list;
	@ViewInject(R.id.btn_recycle)
	private Button btn_recycle;
	@ViewInject(R.id.btn_uninstall)
	private Button btn_uninstall;
	@ViewInject(R.id.rl_progress)
	private RelativeLayout rl_progress;

	@ViewInject(R.id.ll_bottom)
	private LinearLayout ll_bottom;

	@ViewInject(R.id.ll_null_msg)
	private LinearLayout ll_null_msg;

	@ViewInject(R.id.tv_group)
	private View tv_group;

	private Context mContext;
	private AppRecycleListAdapter appRecycleListAdapter;

	private final DelayActionHandler recycleActionHandler = new DelayActionHandler();

	private DialogViewHelper dialogViewHelper;
	/**
	 * Read once in onCreate; it decides when the scan is queued and how message 0 fills the
	 * adapter.
	 */
	private boolean hasRoot;

	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StatisticsUtil.getInstance().addOpenMarketViewLog(
				this.getClass().getSimpleName(), 0);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.tab_recycle);
		// Must run before any view field is touched, as the count text is just below; otherwise
		// those fields are still null.
		ViewUtils.inject(this);
		mContext = this;
		hasRoot = ShellUtils.hasRooted();
		dialogViewHelper = new DialogViewHelper(mContext);

		// The count starts at 0 until the counter callback reports a real value.
		String text = getString(R.string.recycle_count_text, 0);
		tv_recycle_count_text.setText(text);

		if (appRecycleListAdapter == null) {
			appRecycleListAdapter = new AppRecycleListAdapter(mContext,
					new FindRecycleCounter() {
						// Keeps the last reported count so that getRecycleCount can hand it back
						// to the adapter later.
						private int recycleCount = 0;

						@Override
						public void onFindRecycleApp(int recycleCount) {
							this.recycleCount = recycleCount;
							String notice = getString(
									R.string.recycle_count_text, recycleCount);
							tv_recycle_count_text.setText(notice);
							// Only a zero count switches to the empty view here; a non-zero count
							// leaves visibility as mHandler set it through setNullMsgShow.
							if (recycleCount == 0) {
								setNullMsgShow(true);
							}
						}

						@Override
						public int getRecycleCount() {
							return recycleCount;
						}
					});
		}
		ll_app_list.setAdapter(appRecycleListAdapter);
		ll_app_list.setVerticalScrollBarEnabled(false);

		appRecycleListAdapter.setOnItemStateChange(new OnItemStateChange() {
			// The bottom bar is shown when the selection grows or while it is hidden (a confirm
			// hides it), so unchecking down to a non-zero size just relabels the buttons. Going
			// back to zero hides the bar.
			private int lastCount = 0;

			@Override
			public void onCheckedCollectionChanged(int size) {
				if (size > 0) {
					if (size > lastCount || ll_bottom.getVisibility() != View.VISIBLE) {
						ll_bottom.setVisibility(View.VISIBLE);
					}
					// Both labels show the current size, for example 3 checked apps fill both
					// format strings with 3.
					btn_uninstall.setText(mContext.getResources().getString(
							R.string.delete_with_count, size));
					btn_recycle.setText(mContext.getResources().getString(
							R.string.recycle_with_count, size));
				} else if (size == 0) {
					ll_bottom.setVisibility(View.GONE);
				}
				lastCount = size;
			}

		});
		// With root, the scan is queued once per creation; without root, onResume queues it each
		// time the screen returns to the front.
		if (hasRoot) {
			recycleActionHandler.addDelayAction(new FindRecycleAppAction(
					mContext, mHandler, appRecycleListAdapter));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!hasRoot) {
			recycleActionHandler.addDelayAction(new FindRecycleAppAction(
					mContext, mHandler, appRecycleListAdapter));
		}
	}

	@OnClick(R.id.btn_uninstall)
	public void uninstall_onClick(View view) {
		// The confirm callback uses this list, fetched at click time, rather than querying the
		// adapter again.
		final List<AppInfo> appList = appRecycleListAdapter
				.getAllCheckedItems();
		// Summed as a long so many large APKs can't overflow an int; for example, 3 MB and 5 MB
		// give 8 MB, shown in the dialog with the count 2.
		long rmAppSize = 0;
		for (AppInfo info : appList) {
			rmAppSize += info.getApkSize();
		}
		final DialogUtils rmAppDialog = new DialogUtils(mContext);
		rmAppDialog.init(R.drawable.icon, mContext
				.getString(R.string.remove_tips),
				dialogViewHelper.getRemoveSysAppContentView(appList.size(),
						rmAppSize), new DialogUtils.DialogCallBack() {
					@Override
					public void confirm(DialogUtils dialog) {
						// Hiding the bar lets the item listener show it again on the next
						// selection change, because it reshows a hidden bar whatever the size.
						ll_bottom.setVisibility(View.GONE);
						List<UninstallActionBase> actions = new ArrayList<UninstallActionBase>();
						for (AppInfo appInfo : appList) {
							// One action per checked app, each sharing the adapter. Nothing runs
							// here; the list goes to the progress dialog.
							actions.add(new RemoveSystemAppAction(mContext,
									appInfo, appRecycleListAdapter, null));
							StatisticsUtil.getInstance().addThoroughDeleteApp(
									appInfo.getPkgName(), appInfo);
						}
						showProgress(R.string.remove_progress,
								ActionType.Remove, actions);

						dialog.close();
					}

					@Override
					public void cancel(DialogUtils dialog) {
						dialog.close();
					}
				});
		rmAppDialog.show();
	}

	@OnClick(R.id.btn_recycle)
	public void recycle_onClick(View view) {
		final List<AppInfo> appList = appRecycleListAdapter
				.getAllCheckedItems();
		long appSize = 0;
		for (AppInfo info : appList) {
			appSize += info.getApkSize();
		}
		final DialogUtils dialog = new DialogUtils(mContext);
		dialog.init(
				R.drawable.icon,
				mContext.getString(R.string.recycle_tips),
				dialogViewHelper.getRecycleAppContentView(appList.size(),
						appSize), new DialogUtils.DialogCallBack() {
					@Override
					public void confirm(DialogUtils dialog) {
						ll_bottom.setVisibility(View.GONE);
						List<UninstallActionBase> actions = new ArrayList<UninstallActionBase>();
						for (AppInfo appInfo : appList) {
							// Same flow as removal, but builds recycle actions and logs a recycle
							// event for each app.
							actions.add(new RecycleSystemAppAction(mContext,
									appInfo, appRecycleListAdapter));
							StatisticsUtil.getInstance().addRecycleApp(
									appInfo.getPkgName(), appInfo);
						}
						showProgress(R.string.recycle_progress,
								ActionType.Recycle, actions);
						dialog.close();
					}

					@Override
					public void cancel(DialogUtils dialog) {
						dialog.close();
					}
				});
		dialog.show();
	}

	private void showProgress(int titleId, final ActionType actionType,
			final List<UninstallActionBase> actions) {
		final DialogUtils dialog = new DialogUtils(mContext);
		// The progress content view receives the dialog itself, the action type and the actions,
		// so the actions are driven from that view.
		dialog.init(R.drawable.icon, mContext.getString(titleId),
				dialogViewHelper.getUninstallProgressContentView(dialog,
						actionType, actions), new DialogUtils.DialogCallBack() {
					@Override
					public void confirm(DialogUtils dialog) {
					}

					@Override
					public void cancel(DialogUtils dialog) {
						// Cancel stops the shared static ProgressHandler before closing, so the
						// remaining actions are halted along with the dialog.
						DialogViewHelper.ProgressHandler.stop();
						dialog.close();
					}
				});
		// With confirm disabled, only cancel can close the progress dialog, which is why confirm
		// above does nothing.
		dialog.setConfirmEnabled(false);
		dialog.show();
	}

	/**
	 * Created as a field on the main thread, so scan results posted by FindRecycleAppAction are
	 * handled on the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be a List of AppInfo. With root the list is cleared and refilled;
			// without root addAllItem replaces what the adapter held.
			case 0:
				if (hasRoot) {
					appRecycleListAdapter.clearAllItem();

					List<AppInfo> tempList = (List<AppInfo>) msg.obj;
					for (AppInfo appInfo : tempList) {
						appRecycleListAdapter.addItem(appInfo);
					}

				} else {
					appRecycleListAdapter.addAllItem((List<AppInfo>) msg.obj);
				}
				appRecycleListAdapter.notifyDataSetChanged();
				// An empty adapter after filling shows the empty message; otherwise the list
				// header and count are shown.
				setNullMsgShow(appRecycleListAdapter.getCount() <= 0);
				break;
			default:
				break;
			}
		}
	};

	public void setNullMsgShow(boolean isShow) {
		// Guards calls made before injection; the spinner check below still runs either way.
		if (ll_null_msg != null) {
			if (isShow) {
				ll_null_msg.setVisibility(View.VISIBLE);
				tv_group.setVisibility(View.GONE);
				tv_recycle_count_text.setVisibility(View.GONE);
			} else {
				ll_null_msg.setVisibility(View.GONE);
				tv_group.setVisibility(View.VISIBLE);
				tv_recycle_count_text.setVisibility(View.VISIBLE);
			}
		}
		// Hides the loading spinner on any call, so the first result, empty or not, ends the
		// loading state.
		if (rl_progress != null && rl_progress.getVisibility() == View.VISIBLE) {
			rl_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
