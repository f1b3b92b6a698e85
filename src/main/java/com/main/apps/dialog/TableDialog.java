/*
 * Guide activity started by actionTableDialog with tab, from and entity extras. Its close button
 * finishes it, and finish first stores shownGuide = 1 in SettingInfo and saves it.
 */
package com.main.apps.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrarel.apps.R;
import com.main.apps.activity.BaseActivity;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.SettingInfo;

/**
 * The first-run guide, shown over the home screen; closing it records the guide as shown.
 */
public class TableDialog extends BaseActivity implements View.OnClickListener {

	public static void actionTableDialog(Context context, int tab, long from, BaseEntity entity) {
		Intent intent = new Intent(context, TableDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tab", tab);
		intent.putExtra("from", from);
		intent.putExtra("entity", entity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_table_dialog);
		findViewById(R.id.btn_guide_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		SettingInfo.getInstance().shownGuide = 1;
		SettingInfo.getInstance().save();
		super.finish();
	}
}
