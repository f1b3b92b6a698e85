/*
 * Builds a titled dialog from the dialog_utils layout. It routes both buttons and a cancel of the
 * dialog to one DialogCallBack. The constructor wires the listeners once; init() then fills the
 * icon, title and content and sets the callback, so a click before init() does nothing. Because
 * init() clears the content frame first, one instance can be reused with new content.
 */
package com.mo8.andashi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrarel.apps.R;

/**
 * A dialog with an icon, a title, the caller's content and the buttons 确定 / 取消. The buttons only
 * report to the DialogCallBack; the callback closes the dialog itself. The back key goes to
 * cancel unless setCancelable(false).
 */
public class DialogUtils {

	private final Dialog dialog;
	private View contentView;
	private DialogCallBack callBack;
	private TextView tvTitle;
	private Button btnConfirm;
	private Button btnCancel;

	public DialogUtils(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_utils);
		tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		btnConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
		btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.confirm(DialogUtils.this);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.cancel(DialogUtils.this);
				}
			}
		});
		// Cancelling the dialog, for example with the back key, reports through cancel() just like
		// the cancel button. close() dismisses without reaching this listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (callBack != null) {
					callBack.cancel(DialogUtils.this);
				}
			}
		});
	}

	/**
	 * Can be called again on a reused dialog; the old content is removed before the new view is
	 * added. A null content leaves the frame empty, and a view that already has another parent
	 * makes addView throw.
	 */
	public void init(int iconRes, String title, View content, DialogCallBack callBack) {
		this.contentView = content;
		this.callBack = callBack;
		((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(iconRes);
		tvTitle.setText(title);
		FrameLayout frame = (FrameLayout) dialog.findViewById(R.id.dialog_content);
		frame.removeAllViews();
		if (content != null) {
			frame.addView(content);
		}
	}

	public View getContentView() {
		return contentView;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Dismisses only while showing, so a second call does nothing.
	 */
	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setConfirmEnabled(boolean enabled) {
		btnConfirm.setEnabled(enabled);
	}

	public void setCancelEnabled(boolean enabled) {
		btnCancel.setEnabled(enabled);
	}

	/**
	 * false also keeps the back key from cancelling, so cancel() then comes only from the button.
	 */
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	/**
	 * The warning colour for the title, used when the app is asked to remove itself.
	 */
	public void setColor(Context context) {
		tvTitle.setTextColor(context.getResources().getColor(R.color.view_light_red));
	}

	public interface DialogCallBack {
		void confirm(DialogUtils dialog);

		void cancel(DialogUtils dialog);
	}
}
