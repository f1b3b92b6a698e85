/*
 * Builds the content views for the confirm, progress and result dialogs of the four ActionType
 * operations. Each builder inflates a layout and runs ViewUtils.inject on this instance, so the
 * @ViewInject fields always refer to the most recently inflated layout. The progress builder
 * resets the run counters, attaches one shared ActionCallBack to every action and queues the
 * actions on the static ProgressHandler. The callback advances the progress bar and tallies freed
 * size and failures. After the last action it closes the progress dialog and shows a result dialog
 * chosen by actionType. Starting a second run on the same helper before the first ends overwrites
 * the counters and views that the first callback reads.
 */
package com.dalrarel.uninstall.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.utils.FormatUtils;
import com.mo8.andashi.utils.SharedPrefreUtils;
import com.mo8.andashi.utils.ShellUtils;
import com.mo8.andashi.utils.action.DelayActionHandler;
import com.mo8.andashi.view.DialogUtils;
import com.mo8.appremove.actions.UninstallActionBase;
import com.dalrarel.apps.R;

import java.util.ArrayList;
import java.util.List;

public class DialogViewHelper {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	/**
	 * Static, so actions from every helper instance are queued on this one handler through
	 * addDelayAction.
	 */
	public static final DelayActionHandler ProgressHandler = new DelayActionHandler();

	public DialogViewHelper(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * These fields are shared by the confirm and result layouts; every inflate-and-inject call
	 * repoints them at the new view.
	 */
	@ViewInject(R.id.dialog_uninstall_total_description_layout)
	private LinearLayout dialog_uninstall_total_description_layout;

	@ViewInject(R.id.dialog_uninstall_text_count)
	private TextView dialog_uninstall_text_count;
	@ViewInject(R.id.dialog_uninstall_text_size)
	private TextView dialog_uninstall_text_size;
	@ViewInject(R.id.dialog_uninstall_total_text_description)
	private TextView dialog_uninstall_total_text_description;

	/**
	 * The size line shows totalFileSize through FormatUtils.formatFileSize, next to the count
	 * question.
	 */
	public View getUninstallContentView(int selectCount, long totalFileSize) {
		View uninstallView = mLayoutInflater.inflate(R.layout.dialog_uninstall,
				null);
		ViewUtils.inject(this, uninstallView);

		dialog_uninstall_text_count.setText(Html
				.fromHtml("是否卸载所选的<font color=#61A0CE>" + selectCount
						+ "个软件</font>？"));

		dialog_uninstall_text_size
				.setText(FormatUtils.formatFileSize(totalFileSize));

		return uninstallView;
	}

	/**
	 * totalFileSize is accepted but not displayed here or in the remove and recycle views; only
	 * the count is shown.
	 */
	public View getSysUninstallContentView(int selectCount, long totalFileSize) {
		View sysUninstallView = mLayoutInflater.inflate(
				R.layout.dialog_sys_uninstall, null);
		ViewUtils.inject(this, sysUninstallView);

		dialog_uninstall_text_count.setText(Html.fromHtml("是否将所选的<font color=#61A0CE>"
						+ selectCount+ "个软件</font>放入回收站？"));

		return sysUninstallView;
	}

	public View getRemoveSysAppContentView(int selectCount, long totalFileSize) {
		View removeView = mLayoutInflater.inflate(
				R.layout.dialog_remove, null);
		ViewUtils.inject(this, removeView);

		dialog_uninstall_text_count.setText(Html.fromHtml("是否彻底删除<font color=#61A0CE>"
						+ selectCount+ "个软件</font>？"));

		return removeView;
	}

	public View getRecycleAppContentView(int selectCount, long totalFileSize) {
		View recycleView = mLayoutInflater.inflate(
				R.layout.dialog_recycle, null);
		ViewUtils.inject(this, recycleView);

		dialog_uninstall_text_count.setText(Html.fromHtml("是否恢复所选的<font color=#61A0CE>"
				+ selectCount+ "个软件</font>？"));

		return recycleView;
	}

	public View getUninstallWarningContentView() {
		return mLayoutInflater.inflate(R.layout.dialog_tips, null);
	}
	
	public View getDeleteApkFileWarningContentView(){
		return mLayoutInflater.inflate(R.layout.dialog_delete_tips, null);
	}

	@ViewInject(R.id.tv_progress_label)
	private TextView tv_progress_label;
	@ViewInject(R.id.tv_progress_count)
	private TextView tv_progress_count;

	@ViewInject(R.id.pb_progress)
	private ProgressBar pb_progress;
	private DialogUtils dialogUtils;
	private ActionType actionType;

	/**
	 * Sum of getApkSize over the successful actions of the current run. It is reset to 0 at each
	 * run start and is separate from the same-named parameters of the confirm builders.
	 */
	private long totalFileSize;

	/**
	 * 失败个数
	 */
	private int failureCount;

	/**
	 * 软件个数,只有一个的时卸载会显示不同的成功对话框
	 */
	private int actionCount;

	/**
	 * 软件名称,只有一个的时卸载会显示不同的成功对话框
	 */
	private String appLabel;

	/**
	 * Wraps the single action in a one-element list and delegates.
	 */
	public View getUninstallProgressContentView(DialogUtils dialogUtils,
			ActionType actionType, UninstallActionBase action) {
		List<UninstallActionBase> list = new ArrayList<UninstallActionBase>();
		list.add(action);
		return getUninstallProgressContentView(dialogUtils, actionType, list);
	}

	public View getUninstallProgressContentView(DialogUtils dialogUtils,
			ActionType actionType, List<UninstallActionBase> actions) {

		this.dialogUtils = dialogUtils;
		this.actionType = actionType;

		// Must be set before ActionCallBack is constructed, because its constructor reads
		// actionCount as the progress maximum.
		this.actionCount = actions.size();
		this.totalFileSize = 0;
		this.failureCount = 0;

		// Refreshed only for a single action; with several, the old label stays but is read only
		// when actionCount is 1.
		if (actions.size() == 1) {
			appLabel = actions.get(0).getAppInfo().getLabel();
		}

		View progressView = mLayoutInflater.inflate(R.layout.dialog_progress,
				null);
		// Injection must come before new ActionCallBack, whose constructor calls
		// pb_progress.setMax.
		ViewUtils.inject(this, progressView);

		ActionCallBack callBack = new ActionCallBack();

		// Every action gets the callback before any is queued, so an action that runs as soon as
		// it is added still reports progress.
		for (UninstallActionBase action : actions) {
			action.setCallBack(callBack);
		}

		for (UninstallActionBase action : actions) {
			ProgressHandler.addDelayAction(action);
		}

		return progressView;
	}

	/**
	 * One instance serves all actions of a run; currentIndex counts down from actionCount as
	 * actions finish.
	 */
	class ActionCallBack implements UninstallActionBase.CallBack {

		private int currentIndex = 0;

		ActionCallBack() {
			currentIndex = actionCount;
			pb_progress.setMax(actionCount);
		}

		@Override
		public void preAction(AppInfo appInfo, int remainCount) {
			tv_progress_label.setText(appInfo.getLabel());
			tv_progress_count.setText((actionCount - remainCount) + "/"
					+ actionCount);
			pb_progress.setProgress(actionCount - remainCount);
		}

		@Override
		public void finishAction(AppInfo appInfo, int remainCount,
				boolean excuteResult) {
			// Reaches 0 only after finishAction has been called once per action.
			currentIndex--;
			if (excuteResult) {
				totalFileSize += appInfo.getApkSize();
			} else {
				failureCount++;
			}

			// remainCount 0 marks the final action. The progress dialog closes here, but the
			// result dialog appears only if currentIndex has also reached 0.
			if (remainCount == 0) {
				tv_progress_count.setText(actionCount + "/" + actionCount);
				pb_progress.setProgress(actionCount);
				dialogUtils.close();
				Log.e("dyr", "index = " + currentIndex);

				if (currentIndex == 0) {// 所有软件卸载结束
					DialogUtils success = new DialogUtils(mContext);
					View successView = null;
					String title = null;

					switch (actionType) {
					case Uninstall:

						// Without root the method returns here, so the progress dialog has closed
						// and no result dialog is shown.
						if (!ShellUtils.hasRooted()) {
							return;
						}

						title = mContext.getString(R.string.uninstall_finish);

						successView = mLayoutInflater.inflate(
								R.layout.dialog_uninstall_finish, null);
						ViewUtils.inject(DialogViewHelper.this, successView);

						// Example: with 3 actions and 1 failure, the text reads 2 apps removed,
						// and the freed size covers only the 2 successes.
						if (actionCount == 1) {
							if (failureCount == 0) {
								dialog_uninstall_text_count
										.setText(Html
												.fromHtml("<font color=#61A0CE>"
														+ appLabel
														+ "</font>已卸载成功，释放空间<font color=#61A0CE>"
														+ FormatUtils.formatFileSize(totalFileSize)
														+ "</font>。"));
							} else {
								dialog_uninstall_text_count
										.setText(mContext
												.getString(
														R.string.uninstall_failure_label,
														appLabel));
								dialog_uninstall_text_count
										.setTextColor(Color.RED);
							}
						} else {
							dialog_uninstall_text_count
									.setText(Html
											.fromHtml("成功卸载<font color=#61A0CE>"
													+ (actionCount - failureCount)
													+ "个软件</font>，释放空间<font color=#61A0CE>"
													+ FormatUtils.formatFileSize(totalFileSize)
													+ "</font>。"));
						}

						// When this returns null, the summary layout keeps the visibility set in
						// the layout file.
						String total = SharedPrefreUtils
								.getTotalUninstall(mContext);
						if (total != null) {
							dialog_uninstall_total_description_layout
									.setVisibility(View.VISIBLE);
							dialog_uninstall_total_text_description
									.setText(Html.fromHtml(total));
						}
						break;
					// Same structure as Uninstall, but there is no root check and no freed size in
					// the text.
					case SysUninstall:
						title = mContext.getString(R.string.uninstall_finish);

						successView = mLayoutInflater.inflate(
								R.layout.dialog_sys_uninstall_finish, null);
						ViewUtils.inject(DialogViewHelper.this, successView);

						if (actionCount == 1) {
							if (failureCount == 0) {
								dialog_uninstall_text_count
										.setText(Html
												.fromHtml("<font color=#61A0CE>"
														+ appLabel
														+ "</font>已卸载成功。"));
							} else {
								dialog_uninstall_text_count
										.setText(mContext
												.getString(
														R.string.uninstall_failure_label,
														appLabel));
								dialog_uninstall_text_count
										.setTextColor(Color.RED);
							}
						} else {
							dialog_uninstall_text_count
									.setText(Html
											.fromHtml("成功卸载<font color=#61A0CE>"
													+ (actionCount - failureCount)
													+ "个软件</font>。"));
						}

						String sys_total = SharedPrefreUtils
								.getTotalUninstall(mContext);
						if (sys_total != null) {
							dialog_uninstall_total_description_layout
									.setVisibility(View.VISIBLE);
							dialog_uninstall_total_text_description
									.setText(Html.fromHtml(sys_total));
						}
						break;
					// Reuses the dialog_uninstall_finish layout and, unlike the other cases, also
					// fills the size text.
					case Remove:
						title = mContext.getString(R.string.remove_finish);
						successView = mLayoutInflater.inflate(
								R.layout.dialog_uninstall_finish, null);
						ViewUtils.inject(DialogViewHelper.this, successView);

						if (actionCount == 1) {
							if (failureCount == 0) {

								dialog_uninstall_text_count
										.setText(Html
												.fromHtml("<font color=#61A0CE>"
														+ appLabel
														+ "</font>已彻底删除。"));

							} else {
								dialog_uninstall_text_count
										.setText(mContext
												.getString(
														R.string.remove_failure_label,
														appLabel));
								dialog_uninstall_text_count
										.setTextColor(Color.RED);

							}
						} else {
							dialog_uninstall_text_count
									.setText(Html
											.fromHtml("成功删除<font color=#61A0CE>"
													+ (actionCount - failureCount)
													+ "个软件</font>。"));
						}

						dialog_uninstall_text_size
								.setText(FormatUtils.formatFileSize(totalFileSize));
						break;
					// There is no cumulative summary and no size text for restores.
					case Recycle:
						title = mContext.getString(R.string.recycle_finish);

						successView = mLayoutInflater.inflate(
								R.layout.dialog_recycle_finish, null);
						ViewUtils.inject(DialogViewHelper.this, successView);

						if (actionCount == 1) {
							if (failureCount == 0) {
								dialog_uninstall_text_count
										.setText(Html
												.fromHtml("<font color=#61A0CE>"
														+ appLabel
														+ "</font>已恢复。"));
							} else {
								dialog_uninstall_text_count
										.setText(mContext.getString(
												R.string.recycle_failure_label,
												appLabel));
								dialog_uninstall_text_count
										.setTextColor(Color.RED);
							}
						} else {
							dialog_uninstall_text_count
									.setText(Html
											.fromHtml("成功恢复<font color=#61A0CE>"
													+ (actionCount - failureCount)
													+ "个软件</font>。"));
						}
						break;

					// With any other type, title and successView stay null and are passed to init
					// as they are.
					default:
						break;
					}

					// Confirm and cancel both just close the result dialog.
					success.init(R.drawable.icon, title, successView,
							new DialogUtils.DialogCallBack() {

								@Override
								public void confirm(DialogUtils dialogUtils) {
									dialogUtils.close();
								}

								@Override
								public void cancel(DialogUtils dialogUtils) {
									dialogUtils.close();
								}
							});
					success.setCancelEnabled(false);
					success.show();
				}
			}
		}

	}

}
