/*
 * Supplies a ViewPager with two list pages: position 0 holds apps allowed to auto-start and
 * position 1 holds apps forbidden to. Each page view and its PageHolder are built on first
 * request, cached in two-slot arrays and reused after that. Inflating page 0 queues an
 * AutobootGetAction, and its results and later list changes come back as messages to PageHandler,
 * which fills the two list adapters, toggles loading and empty panels and updates the counter. The
 * forbidden list is ordered using a per-package timestamp read from DisabledAutoBoot rows into
 * disabledTimeMap.
 */
package com.mo8.autoboot.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mo8.andashi.rest.entites.DisabledAutoBoot;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.autoboot.FindCounter;
import com.mo8.autoboot.db.AutobootPackageInfo;
import com.mo8.autoboot.db.DefaultforbidComparator;
import com.mo8.autoboot.model.AutoBootNewBean;
import com.mo8.autoboot.utils.DelayActionHandler;
import com.mo8.autoboot.utils.action.AutobootGetAction;
import com.mo8.autoboot.view.ToastUtils;
import com.dalrarel.apps.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamplePagerAdapter extends PagerAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private FindCounter findCounter;
	private ReStartAdapter reStartAdapter;
	private AutoBootAdapter autoBootAdapter;
	private View topView;
	/**
	 * Values 3 to 6 are message codes for PageHandler. AUTO_BOOT_INDEX (0) and
	 * FOID_AUTO_BOOT_INDEX (1) serve both as page positions and as message codes.
	 */
	public final static int AUTO_BOOT_ALL = 6;
	public final static int AUTO_BOOT_START = 5;
	public final static int MSG_REFRESH_PAGE_APP_STORE = 103;
	public final static int MSG_REFRESH_PAGE_APP_STORE_SEARCH = 104;
	public final static int FOID_AUTO_BOOT_DOING = 4;
	public final static int AUTO_BOOT_DOING = 3;
	public static final int FOID_AUTO_BOOT_INDEX = 1;
	public static final int AUTO_BOOT_INDEX = 0;
	private List<DisabledAutoBoot> disabledList;
	public View getTopView() {
		return topView;
	}

	public void setTopView(View topView) {
		this.topView = topView;
	}

	/**
	 * getCount returns this array's length, so the pager always has exactly two pages. Both arrays
	 * are indexed by page position.
	 */
	private View[] pageViewArray = new View[2];
	private PageHolder[] pageHolderArray = new PageHolder[2];
	private final PageHandler mHandler = new PageHandler();

	/**
	 * Built with Handler's no-argument constructor, so it runs on the Looper of the thread that
	 * constructs the adapter. msg.obj carries a different type for each code.
	 */
	class PageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// One forbidden app has arrived. It is appended to page 1's list and page 1's spinner
			// is hidden.
			case FOID_AUTO_BOOT_DOING:
				PageHolder pageHolderfoidAuto = getPageHolder(FOID_AUTO_BOOT_INDEX);
				reStartAdapter.add((AutobootPackageInfo) msg.obj);
				pageHolderfoidAuto.setLoadingMsgShow(false);
				break;
			case AUTO_BOOT_DOING:
				PageHolder pageHolderAuto = getPageHolder(AUTO_BOOT_INDEX);
				pageHolderfoidAuto = getPageHolder(FOID_AUTO_BOOT_INDEX);
				autoBootAdapter.add((AutobootPackageInfo) msg.obj);
				pageHolderAuto.setLoadingMsgShow(false);
				pageHolderfoidAuto.setLoadingMsgShow(false);
				break;
			// Full scan result. Each page's empty panel follows its own list size, and the counter
			// receives the sum: for example, 7 enabled and 3 disabled apps give a total of 10.
			case AUTO_BOOT_ALL:
				pageHolderAuto = getPageHolder(AUTO_BOOT_INDEX);
				pageHolderfoidAuto = getPageHolder(FOID_AUTO_BOOT_INDEX);
				pageHolderAuto.setLoadingMsgShow(false);
				pageHolderfoidAuto.setLoadingMsgShow(false);
				AutoBootNewBean newbean = (AutoBootNewBean) msg.obj;
				int autoAll = newbean.enabledList.size();
				pageHolderAuto.setNullMsgShow(autoAll == 0);
				int foidAutoAll = newbean.disabledList.size();
				pageHolderfoidAuto.setNullMsgShow(foidAutoAll == 0);
				findCounter.setTvAppTotal(autoAll + foidAutoAll);
				autoBootAdapter.setmDataList(newbean.enabledList);
				// The scan may have recorded apps since the times were loaded.
				queryData();
				sortDisabledtList(newbean.disabledList);
				// Rechecks emptiness from the adapters' own counts after their data has been
				// replaced.
				if (reStartAdapter.getCount() <= 0) {
					PageHolder pagefoid = getPageHolder(FOID_AUTO_BOOT_INDEX);
					pagefoid.setNullMsgShow(true);
				}

				if (autoBootAdapter.getCount() <= 0) {
					PageHolder pageHolder = getPageHolder(AUTO_BOOT_INDEX);
					pageHolder.setNullMsgShow(true);
				}
				break;
			// Clears both lists so that a new scan starts from empty.
			case AUTO_BOOT_START:
				autoBootAdapter.clean();
				reStartAdapter.clean();
				break;
			// Code 0 arrives as a message here and is not a page position. It reloads the stored
			// timestamps, then re-sorts the cached disabled list from AutobootGetAction. msg.obj,
			// when present, is the app name shown in the toast.
			case AUTO_BOOT_INDEX:
				queryData();
				if (AutobootGetAction.getData() != null) {
					
					sortDisabledtList(AutobootGetAction.getData().disabledList);
					if (AutobootGetAction.getData().disabledList.size() > 0) {
						PageHolder disholder = getPageHolder(FOID_AUTO_BOOT_INDEX);
						disholder.setNullMsgShow(false);
					}
					
				}
				if (msg.obj != null) {
					ToastUtils.showShort(mContext, "已禁止" + msg.obj.toString()+"自启");
				}
				break;
			// Refreshes page 0 from the cached enabled list. The toast uses msg.obj as the app
			// name.
			case FOID_AUTO_BOOT_INDEX:
				if (AutobootGetAction.getData() != null) {
					autoBootAdapter.setmDataList(AutobootGetAction.getData().enabledList);
					if (AutobootGetAction.getData().enabledList.size() > 0) {
						PageHolder enholder = getPageHolder(AUTO_BOOT_INDEX);
						enholder.setNullMsgShow(false);
					}
				}
				if (msg.obj != null) {
					ToastUtils.showShort(mContext, "已允许“" + msg.obj+"”自启");
				}
				break;

			}
		}
	}

	public SamplePagerAdapter(Context mContext, FindCounter findCounter) {
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.findCounter = findCounter;
		du = DbHelper.getDbUtils(mContext);
		disabledTimeMap = new HashMap<String, Long>();
		// Loads the timestamps before any page exists, so the first sort already has them.
		queryData();
	}

	private final DelayActionHandler appStoreHandler = new DelayActionHandler();
	private final DelayActionHandler getAutobootHandler = new DelayActionHandler();

	@Override
	public int getCount() {
		return pageViewArray.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		switch (position) {
		case AUTO_BOOT_INDEX:
			title = "已允许启动(" + findCounter.getAutobootCount() + ")";
			break;
		case FOID_AUTO_BOOT_INDEX:
			title = "已禁止启动" + "(" + findCounter.getFoidAutoCount() + ")";
			break;
		}
		return title;
	}

	
	/**
	 * On the reuse path, the cached view is added back only when the container has no child at an
	 * index equal to this position.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViewArray[position];
		if (view != null) {
			if (container.getChildAt(position) == null) {
				container.addView(view);
			}
			return view;
		}
		view = mLayoutInflater.inflate(R.layout.pager_item, container, false);
		container.addView(view);

		PageHolder holder = new PageHolder(position);
		// Injection must run before init, because init reads ll_list and rl_null_msg.
		ViewUtils.inject(holder, view);
		holder.init();
		// Only the first inflation of page 0 starts a data load. Page 1 reads its data from the
		// messages that result.
		if (position == AUTO_BOOT_INDEX) {
			query();
		}
		pageViewArray[position] = view;
		pageHolderArray[position] = holder;
		return view;
	}

	public PageHolder getPageHolder(int position) {
		return pageHolderArray[position];
	}

	public void query() {
		getAutobootHandler.addDelayAction(new AutobootGetAction(mContext, mHandler));
	}

	/**
	 * Sorts the caller's list in place and hands that same list to reStartAdapter. Packages with
	 * no stored timestamp get time 0 before the sort.
	 */
	private synchronized void sortDisabledtList(List<AutobootPackageInfo> dList) {
		AutobootPackageInfo info;
		Long time;
		for (int i = 0; i < dList.size(); i++) {
			info = dList.get(i);
			time = disabledTimeMap.get(info.getPackageName());
			if (time == null) {
				info.setTime(0L);
			} else {
				info.setTime(time);
			}
		}
		// Asks java.util.Arrays for its legacy merge sort in place of TimSort. The property is set
		// before each sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(dList, new DefaultforbidComparator());
		reStartAdapter.setmDataList(dList);
	}

	private DbUtils du;

	/**
	 * Maps a package name to the update timestamp of its DisabledAutoBoot row. queryData only adds
	 * or overwrites entries, so packages from earlier loads stay in the map.
	 */
	private Map<String, Long> disabledTimeMap;

	/**
	 * If findAll throws, the disabledList from the previous call stays and is walked again.
	 */
	private void queryData() {
		try {
			disabledList = du.findAll(DisabledAutoBoot.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (disabledList != null) {
			for (DisabledAutoBoot disable : disabledList) {
				if (disable.getPkgInfo() != null) {
					String pkgName = disable.getPkgInfo().getPkgName();
					long ts = disable.getUpdateTimeStamp();
					disabledTimeMap.put(pkgName, ts);
				} else {
					// A row without package info can't be keyed, so it is deleted from the
					// database.
					try {
						du.delete(disable);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A view is removed only when it is not cached or the container has no child at that index.
	 * Cached pages therefore stay attached for instantiateItem to reuse.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (pageViewArray[position] == null || container.getChildAt(position) == null) {
			container.removeView((View) object);
		}
	}

	/**
	 * Its fields are filled by ViewUtils from the pager_item layout. position is fixed at
	 * construction and decides which list the page shows.
	 */
	public class PageHolder {
		public PageHolder(int position) {
			this.position = position;
		}

		@ViewInject(R.id.ll_list)
		public ListView ll_list;

		@ViewInject(R.id.rl_null_msg)
		public RelativeLayout rl_null_msg;

		@ViewInject(R.id.rl_progress)
		private RelativeLayout rl_progress;

		public final int position;

		/**
		 * Stores the new list adapter in the outer field that PageHandler uses. Running init again
		 * for a position would replace that adapter.
		 */
		public void init() {
			switch (position) {
			case AUTO_BOOT_INDEX:
				autoBootAdapter = new AutoBootAdapter(mContext, mHandler, findCounter, rl_null_msg);
				ll_list.setAdapter(autoBootAdapter);
				break;
			case FOID_AUTO_BOOT_INDEX:
				reStartAdapter = new ReStartAdapter(mContext, mHandler, findCounter, rl_null_msg);
				ll_list.setAdapter(reStartAdapter);
				break;
			}
		}

		public void setNullMsgShow(boolean isShow) {
			if (isShow) {
				rl_null_msg.setVisibility(View.VISIBLE);
			} else {
				rl_null_msg.setVisibility(View.GONE);
			}
		}

		public void setLoadingMsgShow(boolean isShow) {
			if (isShow) {
				rl_progress.setVisibility(View.VISIBLE);
			} else {
				rl_progress.setVisibility(View.GONE);
			}
		}
	}
}
