/*
 * Shows the wallpaper categories as a header grid above a child AppListFragment, and tells that
 * child which category's wallpapers to list. LoadTask fetches the categories in the background. It
 * inserts a "more" placeholder at moreTypeIndex and puts only the first moreTypeIndex + 1 entries
 * into the grid adapter. Clicking a grid cell sends that category's id to the child through
 * loadData(). Clicking the placeholder opens a popup with the remaining categories, and a popup
 * choice is swapped into the highlighted grid slot. The full list in onLineWallpaperType and the
 * grid share the same order, so a grid position indexes both.
 */
package com.main.apps.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaperType;
import com.main.apps.net.HttpController;
import com.main.apps.view.MyInnerGridView;
import com.main.apps.view.WallpaperPopupMenu;
import com.dalrarel.apps.R;

import java.util.ArrayList;

public class FoundWallpaperFragment extends BaseSubPageFragment implements AdapterView.OnItemClickListener,
        WallpaperPopupMenu.PopupMenuCallBack {
    private AppListFragment sFragment;
    /**
     * Grid slot that is highlighted and whose category is loaded. It starts at 0 and is set only
     * for non-placeholder clicks, so it never equals moreTypeIndex.
     */
    private int currentPosition;
    private WallpaperTypeGridAdapter mMyGridAdapter;
    private MyInnerGridView mGridView;
    private ScrollView mScrollView;
    private View head;

    /**
     * Every fetched category plus the inserted "more" placeholder. The grid adapter holds only a
     * prefix copy of this list.
     */
    private ArrayList<BaseEntity> onLineWallpaperType = new ArrayList<BaseEntity>();
    /**
     * Index in the full list where the "more" placeholder goes. The grid shows indices 0 through
     * this value.
     */
    private int moreTypeIndex = 4;
    /**
     * Id of the category the child should list, or "" when no categories were fetched.
     */
    private String wallpaperTypeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_wallpaper, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager = new ViewPager(mActivity);
        mScrollView = mActivity.mParentScrollView;

        head = LayoutInflater.from(mActivity).inflate(R.layout.layout_found_wallpaper_header, null);
        mGridView = (MyInnerGridView) head.findViewById(R.id.onLineWallpaperTypeGrid);
        mMyGridAdapter = new WallpaperTypeGridAdapter(mGridView);
        mGridView.setAdapter(mMyGridAdapter);
        mGridView.setOnItemClickListener(this);

        // When autoRequest is false, nothing is fetched until the parent calls onPageChange().
        boolean autoRequest = getArguments().getBoolean("autoRequest", false);
        Bundle args = AppListFragment.newArgumengs(AppListFragment.TYPE_WALLPAPER, AppListFragment.TYPE_WALLPAPER, false);
        AppListFragment mAppListFragment = new AppListFragment();
        mAppListFragment.setHeader(head);
        mAppListFragment.setArguments(args);
        // sFragment is assigned before any load can start, so loadData() always reaches the child
        // once categories arrive.
        sFragment = mAppListFragment;
        sFragment.setParent(this);
        FragmentTransaction sFragmentTransaction = getChildFragmentManager().beginTransaction();
        sFragmentTransaction.add(R.id.content_frame, sFragment);
        // The header is handed to the child, so the grid scrolls inside the child's list rather
        // than in this layout.
        sFragmentTransaction.commitAllowingStateLoss();

        if (autoRequest) {
            onPageChange();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initSkin() {
        super.initSkin();
    }

    @Override
    public void openDefaultPage() {
    }

    @Override
    public int getCurrentItem() {
        return 0;
    }

    @Override
    public void onPageChange() {
        // The load runs only when there are no categories yet, which keeps repeated page switches
        // from refetching. An empty list is refetched only while the fragment is attached.
        if (onLineWallpaperType == null || (onLineWallpaperType.size() == 0 && isAdded())) {
            new LoadTask().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the placeholder sits at this position, and only when more than moreTypeIndex
        // categories were fetched. With fewer, the grid never has a cell here.
        if (position == moreTypeIndex) {
            showMoreType();
        } else {
            wallpaperTypeId = ((OnLineWallpaperType) onLineWallpaperType.get(position)).id;
            currentPosition = position;
            // Refreshing the adapter moves the highlight, because getView compares each position
            // with currentPosition.
            mMyGridAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    public void showMoreType() {
        ArrayList<BaseEntity> subList = new ArrayList<BaseEntity>();
        // Takes every entry after the placeholder. For example, 8 fetched types become 9 entries,
        // and the popup shows indices 5 to 8.
        for (int i = moreTypeIndex + 1; i < onLineWallpaperType.size(); i++) {
            subList.add(onLineWallpaperType.get(i));
        }
        WallpaperPopupMenu menu = new WallpaperPopupMenu(mActivity);
        menu.setMenuItems(subList);
        menu.setCallBack(FoundWallpaperFragment.this);
        menu.show(mGridView);
    }

    @Override
    public boolean onMenuItemSelected(BaseEntity item) {
        // Swaps the chosen entry with the highlighted one, so the choice lands in the highlighted
        // grid slot. The displaced type moves into the popup range. For example, with
        // currentPosition 2 and a choice at index 6, index 2 gets the choice and index 6 gets the
        // old entry. currentPosition is unchanged, so the highlight stays on the new entry.
        int indexOf = onLineWallpaperType.indexOf(item);
        OnLineWallpaperType itemOld = (OnLineWallpaperType) onLineWallpaperType.get(currentPosition);
        onLineWallpaperType.set(indexOf, itemOld);
        onLineWallpaperType.set(currentPosition, item);
        wallpaperTypeId = ((OnLineWallpaperType) item).id;

        ArrayList<BaseEntity> subList = new ArrayList<BaseEntity>();
        // Rebuilds the grid from the reordered prefix, with the placeholder still at
        // moreTypeIndex.
        for (int i = 0; i < onLineWallpaperType.size() && i < (moreTypeIndex + 1); i++) {
            subList.add(onLineWallpaperType.get(i));
        }
        mMyGridAdapter.addAll(subList);
        loadData();
        return true;
    }

    private void loadData() {
        if (sFragment != null) {
            sFragment.setData(wallpaperTypeId);
        }
    }

    /**
     * Holds its own copy of the visible entries, which addAll replaces wholesale. The constructor
     * argument is not used.
     */
    class WallpaperTypeGridAdapter extends BaseAdapter {
        ArrayList<BaseEntity> onLineWallpaperType = new ArrayList<BaseEntity>();

        public WallpaperTypeGridAdapter(GridView gridView) {
        }

        public void addAll(ArrayList<BaseEntity> onLineWallpaperType) {
            if (this.onLineWallpaperType == null) {
                this.onLineWallpaperType = new ArrayList<BaseEntity>();
            }
            this.onLineWallpaperType.clear();
            this.onLineWallpaperType.addAll(onLineWallpaperType);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return onLineWallpaperType.size();
        }

        @Override
        public Object getItem(int position) {
            return onLineWallpaperType.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their old state, so both branches below reset visibility and
            // selection on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_wallpaper_manager_type, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            View opt = convertView.findViewById(R.id.opt);
            View img = convertView.findViewById(R.id.image);

            OnLineWallpaperType item = (OnLineWallpaperType) getItem(position);
            // The placeholder is created with type 1, so its "opt" indicator is shown.
            if (item.type == 1) {
                opt.setVisibility(View.VISIBLE);
            } else {
                opt.setVisibility(View.GONE);
            }
            text.setText(item.name);
            img.setSelected(currentPosition == position);
            return convertView;
        }
    }

    class LoadTask extends AsyncTask<Void, Void, ArrayList<BaseEntity>> {

        @Override
        protected ArrayList<BaseEntity> doInBackground(Void... params) {
            // Runs on a worker thread. The result is handled in onPostExecute on the main thread,
            // where the lists and views are changed.
            return HttpController.getInstance().getWallpaperType(mActivity);
        }

        @Override
        protected void onPostExecute(ArrayList<BaseEntity> result) {
            if (result == null) {
                result = new ArrayList<BaseEntity>();
            }
            if (onLineWallpaperType == null) {
                onLineWallpaperType = new ArrayList<BaseEntity>();
            }
            onLineWallpaperType.clear();
            onLineWallpaperType.addAll(result);
            ArrayList<BaseEntity> subList = new ArrayList<BaseEntity>();
            OnLineWallpaperType moreLineWallpaperType = new OnLineWallpaperType();
            moreLineWallpaperType.name = mActivity.getResources().getString(R.string.wallpaper_type_more);
            moreLineWallpaperType.type = 1;
            // The placeholder is added only when there are more than moreTypeIndex categories.
            // With exactly 4 there is no placeholder and all four go to the grid. With 5, the grid
            // gets 4 types plus "more", and the popup holds one.
            if (onLineWallpaperType.size() > 0) {
                if (moreTypeIndex < onLineWallpaperType.size()) {
                    onLineWallpaperType.add(moreTypeIndex, moreLineWallpaperType);
                    for (int i = 0; i < onLineWallpaperType.size() && i < (moreTypeIndex + 1); i++) {
                        subList.add(onLineWallpaperType.get(i));
                    }
                    mMyGridAdapter.addAll(subList);
                    mGridView.setVisibility(View.VISIBLE);
                    // The first category becomes the default selection, matching the initial
                    // currentPosition of 0.
                    wallpaperTypeId =  ((OnLineWallpaperType) onLineWallpaperType.get(0)).id;
                } else {
                    mMyGridAdapter.addAll(onLineWallpaperType);
                    mGridView.setVisibility(View.VISIBLE);
                    wallpaperTypeId = ((OnLineWallpaperType) onLineWallpaperType.get(0)).id;
                }
            } else {
                wallpaperTypeId = "";
            }
            // Runs in all cases, so an empty fetch sends "" to the child.
            loadData();
        }
    }

    public void goBackToTop() {
        if (sFragment != null) {
            sFragment.goBackToTop();
        }
    }

	/**
	 * Stores from and type as longs even though they are passed as ints, so readers must use
	 * getLong. autoRequest is read in onActivityCreated.
	 */
	public static Bundle newArgumengs(int from, int type, boolean autoRequest) {
        Bundle args = new Bundle();
        args.putLong("from", from);
    	args.putLong("type", type);
        args.putBoolean("autoRequest", autoRequest);
        return args;
	}
}
