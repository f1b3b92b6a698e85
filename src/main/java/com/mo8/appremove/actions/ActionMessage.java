package com.mo8.appremove.actions;

import android.os.Message;

/**
 * The message a finder sends its screen's handler.
 */
public class ActionMessage {

    public static Message obtain(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }
}
