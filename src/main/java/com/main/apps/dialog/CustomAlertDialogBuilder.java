/*
 * Overrides a few AlertDialog.Builder setters only so they return this type. That lets calls chain
 * straight into setPositiveSingleButton, which sets the positive button.
 */
package com.main.apps.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog.Builder whose setters return this builder, with a dialog of one (positive) button.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

	public CustomAlertDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public CustomAlertDialogBuilder setTitle(int titleId) {
		super.setTitle(titleId);
		return this;
	}

	@Override
	public CustomAlertDialogBuilder setMessage(CharSequence message) {
		super.setMessage(message);
		return this;
	}

	@Override
	public CustomAlertDialogBuilder setIcon(int iconId) {
		super.setIcon(iconId);
		return this;
	}

	/**
	 * Sets only the positive button; this method adds no other button.
	 */
	public CustomAlertDialogBuilder setPositiveSingleButton(int textId, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId, listener);
		return this;
	}
}
