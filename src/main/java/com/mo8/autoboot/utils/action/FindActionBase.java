/*
 * Abstract DelayAction base that keeps the inherited preAction and reports a fixed delay time of
 * 100.
 */
package com.mo8.autoboot.utils.action;

import com.mo8.autoboot.utils.DelayAction;

public abstract class FindActionBase extends DelayAction {
    @Override
    public void preAction() {
        super.preAction();
    }

    @Override
    public int getDelayTime() {
        return 100;
    }


}
