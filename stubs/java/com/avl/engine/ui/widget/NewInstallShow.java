/*
 * Stand-in for the AVL antivirus engine SDK's new-install window (com.avl.engine.ui.widget.NewInstallShow):
 * a dialog that shows the view AVLEngine.getInstallScanView built.
 */
package com.avl.engine.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class NewInstallShow {
	private final Dialog mDialog;

	public NewInstallShow(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void addview(View view) {
		mDialog.setContentView(view);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
