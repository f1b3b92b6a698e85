package com.mo8.appremove.actions;

import com.mo8.andashi.utils.action.DelayAction;

public abstract class FindActionBase extends DelayAction {
    @Override
    public void preAction() {
        super.preAction();
    }

    /**
     * Every finder waits the same fixed delay of 100.
     */
    @Override
    public int getDelayTime() {
        return 100;
    }

}
