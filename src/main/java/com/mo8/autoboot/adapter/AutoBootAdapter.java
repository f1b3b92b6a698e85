/*
 * Backs a list of apps that can start themselves, one row per AutobootPackageInfo, and lets a
 * rooted user disable an app's auto-start from its row. A tap on a row's button plays a slide
 * animation. When it ends, the app is moved from the shared enabled list to the disabled list,
 * dropped from this adapter, and an AutoAction is queued on the DelayActionHandler. That action's
 * background step drains the whole queue: it records the apps in the database, sends a summary to
 * the caller's Handler, disables their components through shell commands and force-stops the
 * packages. FindCounter is told the row count after each add, remove, replace or clear.
 */
package com.mo8.autoboot.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.mo8.autoboot.db.DefaultComparator;
import com.mo8.autoboot.utils.AppUtils;
import com.mo8.autoboot.utils.DelayAction;
import com.mo8.autoboot.utils.DelayActionHandler;
import com.mo8.autoboot.utils.IconHelper;
import com.mo8.autoboot.utils.action.AutobootGetAction;
import com.mo8.autoboot.view.ToastUtils;
import com.dalrarel.apps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoBootAdapter extends BaseAdapter {
    /**
     * setmDataList copies the caller's list into this one rather than keeping it, while
     * getmDataList hands out this same list.
     */
    private List<AutobootPackageInfo> mDataList       = new ArrayList<AutobootPackageInfo>();
    private BitmapUtils               iconHelper;
    private LayoutInflater            mLayoutInflater;
    private Context                   context;
    private DelayActionHandler        autoactionHandler;
    private FindCounter               findCounter;
    private Handler                   mhandle;
    /**
     * Made visible by remove when the last row goes; nothing in this class hides it again.
     */
    private RelativeLayout            rl_null_msg;

    public AutoBootAdapter(Context context, Handler mhandle, FindCounter findCounter,  RelativeLayout rl_null_msg) {
        this.context = context;
        this.mhandle = mhandle;
        this.findCounter = findCounter;
        this.rl_null_msg = rl_null_msg;
        iconHelper = IconHelper.getInstance(context);
        mLayoutInflater = LayoutInflater.from(context);
        autoactionHandler = new DelayActionHandler();
        du = DbHelper.getDbUtils(context);
    }

    /**
     * Holds one row's views, which ViewUtils.inject fills from the ViewInject ids and wires to the
     * OnClick methods. It also keeps the row's current item for the button handler.
     */
    private class ViewHolder {
        @ViewInject(R.id.btn_allow)
        ListItemButton    forbid;
        @ViewInject(R.id.app_icon)
        ImageView         icon;
        @ViewInject(R.id.app_name)
        TextView          appname;
        @ViewInject(R.id.tv_msg)
        TextView          tv_msg;
        @ViewInject(R.id.tv_ht_start)
        TextView          htstart;
        @ViewInject(R.id.tv_kj_start)
        TextView          starton;
        @ViewInject(R.id.tv_date)
        TextView          tv_date;
        @ViewInject(R.id.tv_internal)
        TextView          interval;
        @ViewInject(R.id.layout_main)
        View              layout_main;
        @ViewInject(R.id.ll_list_item)
        LinearLayout      ll_list_item;
        @ViewInject(R.id.ll_call_tips_text)
        TextView          ll_call_tips_text;
        @ViewInject(R.id.ll_spared)
        LinearLayout      ll_spared;

        private AutobootPackageInfo info;

        public void init(AutobootPackageInfo appInfo) {
            info = appInfo;
            iconHelper.display(icon, appInfo.getPackageName());
            tv_date.setText("");
            appname.setText(appInfo.getLabel());
            // 只要有一个启动就显示
            if (appInfo.isHasHTup()) {
                htstart.setVisibility(View.VISIBLE);
            } else {
                htstart.setVisibility(View.GONE);
            }
            if (appInfo.isHasKJup()) {
                starton.setVisibility(View.VISIBLE);
            } else {
                starton.setVisibility(View.GONE);
            }
            // The interval view shows only when both htstart and starton are visible; if only one
            // of them applies, it is hidden.
            if (htstart.getVisibility() == View.VISIBLE
                && starton.getVisibility() == View.VISIBLE) {
                interval.setVisibility(View.VISIBLE);
            } else {
                interval.setVisibility(View.GONE);
            }
            String msg = appInfo.getDescription();
            // A null description falls back to a fixed warning text.
            tv_msg.setText(msg == null ? "禁止可能会对应用的正常使用有一定的影响" : msg);
            // The prudent, suggest and obstinate levels show a string resource, while the forbid
            // and none levels clear the tip.
            switch (appInfo.getSuggestDisableAutoBoot()) {
                case AutobootPackageInfo.AOTO_PRUDENT:
                    ll_call_tips_text.setText(context.getString(R.string.prudent_forbid));
                    break;
                case AutobootPackageInfo.AOTO_FORBID:
                    ll_call_tips_text.setText("");
                    break;
                case AutobootPackageInfo.AOTO_NONE:
                    ll_call_tips_text.setText("");
                    break;
                case AutobootPackageInfo.AOTO_SUGGEST:
                    ll_call_tips_text.setText(context.getString(R.string.suggest_forbid));
                    break;
                case AutobootPackageInfo.AOTO_OBSTINATE:
                    ll_call_tips_text.setText(context.getString(R.string.obstinate_autoboot));
                    break;
            }

            // Collapsed on every bind so that a recycled row does not keep the expanded state of
            // another app.
            ll_spared.setVisibility(View.GONE);
        }
        long lastClickTime;

        /**
         * Toggles the row's extra detail section between shown and gone.
         */
        @OnClick(R.id.layout_main)
        public void clickListItem(View view) {
            if (ll_spared.getVisibility() == View.GONE) {
                ll_spared.setVisibility(View.VISIBLE);
            } else {
                ll_spared.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.btn_allow)
        public void click(View view) {
            long time = System.currentTimeMillis();
            // Debounce: a tap less than 1000 ms after the last accepted one is ignored. With taps
            // at 0, 600 and 1000 ms, only the first and last pass. lastClickTime starts at 0, so
            // the first tap always passes.
            if (time - lastClickTime >= 1000) {
                lastClickTime = System.currentTimeMillis();
                // Without root the user only gets a toast. With root the row animates out and the
                // forbid is reported to statistics, and the actual disabling waits until the
                // animation ends.
                if (!ShellUtils.hasRooted()) {
                    ToastUtils.showShortToast(context, "无权限禁止应用自启");
                } else {
                    onScaleAnimation(ll_list_item, info);
                    StatisticsUtil.getInstance().addForbidApp(
                        info.getPackageName(), false);
                }
            }

        }

    }

    /**
     * Replaces the contents, sorts them with DefaultComparator and reports the new count before
     * redrawing.
     */
    public void setmDataList(List<AutobootPackageInfo> l) {
        mDataList.clear();
        mDataList.addAll(l);
        sortEnList();
        findCounter.onFindAutoboot(mDataList.size());
        notifyDataSetChanged();
    }

    public List<AutobootPackageInfo> getmDataList() {
        return mDataList;
    }

    public void sortEnList() {
        if (mDataList != null) {
            Collections.sort(mDataList, new DefaultComparator());
        }
    }

    /**
     * Appends without sorting, so the new item stays at the end until sortEnList runs.
     */
    public void add(AutobootPackageInfo appInfo) {
        mDataList.add(appInfo);
        findCounter.onFindAutoboot(mDataList.size());
        notifyDataSetChanged();
    }

    /**
     * When the shared AutobootGetAction data exists, the app moves from its enabled list to the
     * front of its disabled list. The add is skipped if the app is already there, so it never
     * appears twice.
     */
    public void remove(AutobootPackageInfo appInfo) {
        if (AutobootGetAction.getData() != null) {
            if (!AutobootGetAction.getData().disabledList.contains(appInfo)) {
                AutobootGetAction.getData().disabledList.add(0, appInfo);
            }
            AutobootGetAction.getData().enabledList.remove(appInfo);
        }
        mDataList.remove(appInfo);
        findCounter.onFindAutoboot(mDataList.size());
        // Shows the empty-state layout once the last row is gone.
        if (mDataList.size() == 0) {
            rl_null_msg.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    public void clean() {
        mDataList.clear();
        findCounter.onFindAutoboot(mDataList.size());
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AutobootPackageInfo appInfo = (AutobootPackageInfo) getItem(position);
        ViewHolder holder = null;
        // Rows are recycled: a holder is created only when there is no convertView, and otherwise
        // the one stored in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.am_list_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Injection runs on every call, binding the holder's fields and click handlers to this
        // view again.
        ViewUtils.inject(holder, convertView);
        holder.init(appInfo);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout_main
            .getLayoutParams();
        // Only the first row gets the top padding dimension. Other rows are reset to 0 because a
        // recycled view may earlier have been the first row.
        if (position == 0) {
            params.topMargin = context.getResources().getDimensionPixelSize(
                R.dimen.subject_padding);
        } else {
            params.topMargin = 0;
        }

        holder.forbid.setAutoBootStyle();
        return convertView;
    }

    /**
     * Plays the tips_left animation on the row. The list change waits for onAnimationEnd so that
     * the row is not removed while it is still animating.
     */
    public void onScaleAnimation(View v, final AutobootPackageInfo appInfo) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.tips_left);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 禁止启动
                remove(appInfo);
                // Re-sorts after the removal, then queues the disable work instead of running
                // shell and database calls on this callback.
                sortEnList();
                autoactionHandler.addDelayAction(new AutoAction(appInfo));
            }
        });
        v.startAnimation(anim);
    }

    private DbUtils du;

    /**
     * A queued disable request for one app. Its doBackground handles every action in
     * backgroundQueue at once, so one run can serve several quick taps; doAction does nothing.
     */
    private class AutoAction extends DelayAction {
        private AutobootPackageInfo appInfo;

        public AutoAction(AutobootPackageInfo appInfo) {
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
            List<String> names = new ArrayList<String>();
            List<DisabledAutoBoot> entityList = new ArrayList<DisabledAutoBoot>();
            StringBuffer sb = new StringBuffer();
            List<DelayAction> actionList = new ArrayList<DelayAction>();
            // Every queued action is cast to AutoAction, so the queue must hold only AutoAction
            // instances. All of each app's component names go into the list that is disabled
            // later.
            for (DelayAction action : backgroundQueue) {
                actionList.add(action);
                AutobootPackageInfo app = ((AutoAction) action).getAppInfo();
                for (AutobootComponentInfo autobootComponentInfo : app
                    .getComponentInfos()) {
                    names.add(autobootComponentInfo.getComponentName());
                }
                // 把数据取出来 存到数据库
                DisabledAutoBoot entity = new DisabledAutoBoot();
                // A failed lookup is only printed, which leaves pkgInfo null so that the package
                // is treated as new.
                PkgInfo pkgInfo = null;
                try {
                    pkgInfo = du.findFirst(Selector.from(PkgInfo.class)
                        .where("pkgName", "=", app.getPackageName()));
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                // If a PkgInfo row exists, its WhiteAutoBoot rows are deleted by id and the same
                // row is reused. Otherwise a new PkgInfo is built from the label and package name.
                if (pkgInfo != null) {// 表里已经有了说明此包名在白名单里面
                    // 删除白名单
                    try {
                        du.delete(WhiteAutoBoot.class,
                            WhereBuilder.b("pkgInfoId", "=", pkgInfo.getId()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {// 表里面没有这个包名，可以插入黑名单了
                    pkgInfo = new PkgInfo();
                    pkgInfo.setLabel(app.getLabel());
                    pkgInfo.setPkgName(app.getPackageName());
                }
                entity.setPkgInfo(pkgInfo);

                app.setTime(System.currentTimeMillis());
                entity.setUpdateTimeStamp(System.currentTimeMillis());
                entityList.add(entity);
            }
            // Builds the summary text from up to two labels joined by commas, cut to 8 characters
            // plus "..." when longer than 9. For example, Alpha and Beta give Alpha,Beta (10
            // characters), which becomes Alpha,Be... With three or more apps, only the first two
            // labels are used and a suffix with the total count is appended.
            if (actionList.size() < 3) {
                for (DelayAction action : actionList) {
                    sb.append(((AutoAction) action).getAppInfo().getLabel() + ",");
                }
                sb.deleteCharAt(sb.length() - 1);
                if (sb.length() > 9) {
                    sb.replace(8, sb.length(), "...");
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    sb.append(((AutoAction) actionList.get(i)).getAppInfo().getLabel()
                        + ",");
                }
                sb.deleteCharAt(sb.length() - 1);
                if (sb.length() > 9) {
                    sb.replace(8, sb.length(), "...");
                }
                sb.append("...等" + actionList.size() + "个软件");
            }

            // Removes from the queue only the actions collected above.
            backgroundQueue.removeAll(actionList);
            // 准备好数据后，开始动画后边的操作，防止卡顿
            try {
                if (entityList != null && entityList.size() > 0) {
                    Log.v("AutoBootActivity", entityList.size() + "");
                    du.saveAll(entityList);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // This shared flag is set before the summary message is posted to the handler.
            AutobootGetAction.changeBySelf = true;

            // 点击禁止 去用handle
            Message msg = Message.obtain();
            // Message 0 carries the summary StringBuffer to the caller's handler.
            msg.what = 0;
            msg.obj = sb;
            mhandle.sendMessage(msg);

            StringBuffer stringb = new StringBuffer();

            for (int i = 0; i < names.size(); i++) {
                // Each component name is escaped for the shell, with $ becoming \$ so that
                // inner-class names such as a.B$C are not expanded, and the names are separated by
                // spaces.
                stringb.append(names.get(i).replace("$", "\\$") + " ");

            }
            // use andashi_service to disable
            boolean result = ShellUtils.runCmdWithoutResult("andashi_service disable "
                + stringb.toString());
            // if not exec successed
            if (!result) {
                // If the andashi_service command reports failure, each name is disabled separately
                // with pm disable, splitting on the spaces added above.
                for (String name : stringb.toString().split(" ")) {
                    ShellUtils
                        .runCmdWithoutResult("pm disable " + name);
                }
            }

            // All disabled packages go to a single forceStopPackage call as one space-separated
            // string; no call is made when there are none.
            String forceStopName = "";
            for (DisabledAutoBoot auto : entityList) {
                forceStopName += auto.getPkgInfo().getPkgName() + " ";
            }
            if (!forceStopName.equals(""))
                AppUtils.forceStopPackage(forceStopName);
        }
    }
}
