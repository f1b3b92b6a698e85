/*
 * Common base for uninstall actions: holds the target app and a success flag that subclasses set,
 * and forwards start and finish events to an optional CallBack, with the current backgroundQueue
 * size as total.
 */
package com.mo8.appremove.actions;

import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.utils.action.DelayAction;

public abstract class UninstallActionBase extends DelayAction {

    protected AppInfo appInfo;
    /**
     * Starts false, so a subclass that never sets it reports failure.
     */
    protected boolean success = false;

    private CallBack callBack;

    @Override
    public void preAction() {
        if (callBack != null) {
            callBack.preAction(appInfo, backgroundQueue.size());
        }
    }

    @Override
    public void doAction() {
        if (callBack != null) {
            callBack.finishAction(appInfo, backgroundQueue.size(), success);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public static interface CallBack {
        void preAction(AppInfo appInfo, int total);
        void finishAction(AppInfo appInfo, int total, boolean success);
    }
}
