/*
 * Lists installed apps that have a newer market version, read from the update table as one text
 * row per app, and opens an app's detail page when its row is tapped.
 */
package com.main.apps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrarel.apps.R;
import com.main.apps.activity.AppDetailActivity;
import com.main.apps.database.DbContent;
import com.main.apps.entity.AppInfo;
import com.main.apps.view.BaseListFragment;

import java.util.ArrayList;

/**
 * 更新管理：市场有新版本的已装应用，点击进入详情下载
 */
public class UpdateListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	private ArrayList<AppInfo> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_update_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		// With no updates the list stays empty and the no-content text shows in its place.
		listView.setEmptyView(view.findViewById(R.id.text_no_content));
		// mList is kept in a field so onItemClick can map a row back to its AppInfo; rows are
		// built in the same order, so row i is mList.get(i).
		mList = DbContent.UpdateAppInfo.getItems();
		ArrayList<String> rows = new ArrayList<String>();
		for (AppInfo info : mList) {
			rows.add(info.title + "  " + info.versionName);
		}
		listView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppDetailActivity.actionAppDetailActivity(mActivity, 0, mList.get(position));
	}
}
