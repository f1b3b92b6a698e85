/*
 * Inflates the update dialog layout and puts three caller-supplied strings into its three text
 * views, returning the view for a dialog to host. The inflater comes from the constructor's
 * context and is reused on every call.
 */
package com.mo8.autoboot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrarel.apps.R;

public class DialogViewHelper {

    private LayoutInflater mLayoutInflater;

    public DialogViewHelper(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public View getUpdateContentView(String info1, String info2, String info3) {
        // Inflated with a null parent, so no container's layout params are applied to the root.
        View dialogContent = mLayoutInflater.inflate(R.layout.dialog_update, null);
        TextView upinfo1 = (TextView) dialogContent.findViewById(R.id.update_info1);
        upinfo1.setText(info1);
        TextView upinfo2 = (TextView) dialogContent.findViewById(R.id.update_info2);
        upinfo2.setText(info2);
        TextView upinfo3 = (TextView) dialogContent.findViewById(R.id.update_info3);
        upinfo3.setText(info3);
        return dialogContent;
    }

}
