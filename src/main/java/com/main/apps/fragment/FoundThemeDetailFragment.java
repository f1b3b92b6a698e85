/*
 * Shows one theme's detail page: text fields, a scrolling gallery of preview images and a bottom
 * button whose label and action follow the theme's download and install state. init reads the
 * parcelled ThemeInfo and position from the arguments, converts it to an AppInfo, builds the views
 * and labels the button. Preview images come either as resource ids resolved from an APK file at
 * info.path (isFromThemeMine) or as image URLs loaded through the image loader. Download
 * callbacks, the handler and onResume all lead to refreshBottomButton, which runs the same state
 * checks as downloadApp so the label matches what a tap will do.
 */
package com.main.apps.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.main.apps.App;
import com.main.apps.activity.ThemeImageActivity;
import com.main.apps.download.DownloadException;
import com.main.apps.download.DownloadService;
import com.main.apps.download.DownloadTaskListener;
import com.main.apps.download.DownloadTaskManager;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.DownloadTask;
import com.main.apps.entity.ThemeInfo;
import com.main.apps.util.PackageUtil;
import com.main.apps.util.Util;
import com.main.apps.view.BaseListFragment;
import com.main.apps.view.ListItemButton;
import com.dalrarel.apps.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class FoundThemeDetailFragment extends BaseListFragment implements View.OnClickListener {

    private ThemeInfo info;
    /**
     * Chooses between the two image sources, resource ids in info.imageUrlId read from info.res or
     * URLs in info.imageUrl; the adapter, the click handler and initData all branch on it.
     */
    private boolean isFromThemeMine;

    private TextView tv_arthor;
    private TextView tv_size;
    private TextView tv_vision;
    private TextView tv_time;
    private TextView tv_des;
    private Gallery mGallery;
    /**
     * Gallery cell size in pixels, derived in initView from the screen height and reused by
     * GalleryAdapter for every cell.
     */
    private int width;
    private int height;
    private int screenHeight;
    private LinearLayout bottom_layout;
    private ListItemButton mBtnBottomDownload;

    /**
     * Download-side view of info, built once in init; while it is null refreshBottomButton does
     * nothing.
     */
    private AppInfo mAppInfo;
    /**
     * Passed along with the new download task in downloadApp.
     */
    private int mPosition;
    private DownloadListenerImpl mDownloadListenerImpl;
    private MyHandler mHandler;

    private ScrollView scrollview;
    private GalleryAdapter mAdapter;

    private DisplayImageOptions options;

    /**
     * Packs the entity under "entity" and the position under "position", both only when entity is
     * non-null; init reads the entity back without a null check, so this page needs a non-null
     * entity.
     */
    public static Bundle newArgumengs(long from, BaseEntity entity, int position) {
        Bundle args = new Bundle();
        args.putLong("from", from);
        if (entity != null) {
            args.putParcelable("entity", entity);
            args.putInt("position", position);
        }
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_found_theme_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    private void init() {
        Bundle bundle = getArguments();
        info = (ThemeInfo) bundle.getParcelable("entity");
        mPosition = bundle.getInt("position", 0);
        // Must be built here, before refreshBottomButton and downloadApp read it.
        mAppInfo = new AppInfo().convert(info);
        if ("ThemeMine".equals(bundle.getString("from"))) {
            isFromThemeMine = true;
            // Loads the resources of the APK at info.path without installing it, so the gallery
            // can resolve the ids in info.imageUrlId against them.
            info.res = PackageUtil.getUninstalledApkResources(mActivity, info.path);
        }
        // Created on the main thread here, so messages sent to it from download callbacks run
        // refreshBottomButton on that thread.
        mHandler = new MyHandler();
        mDownloadListenerImpl = new DownloadListenerImpl();
        // Paired with removeListener in onDestroy; without that the manager would keep posting to
        // this fragment after it is gone.
        DownloadTaskManager.getInstance().addListener(mDownloadListenerImpl);
        initOptions();
        initView();
        initData();
        // Must come after initView, which assigns the mBtnBottomDownload this writes to.
        refreshBottomButton();
    }
    
    private void initOptions() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDbObserver(DownloadTask.CONTENT_URI, mHandler);
        // An install changes no download row: coming back (from the installer) relabels it too.
        refreshBottomButton();
    }

    private void initView() {

        tv_arthor = (TextView) getView().findViewById(R.id.author);
        tv_size = (TextView) getView().findViewById(R.id.size);
        tv_vision = (TextView) getView().findViewById(R.id.vision);
        tv_time = (TextView) getView().findViewById(R.id.update_time);
        tv_des = (TextView) getView().findViewById(R.id.describe);
        mGallery = (Gallery) getView().findViewById(R.id.gallery);
        bottom_layout = (LinearLayout) getView().findViewById(R.id.bottom_layout);
        scrollview = (ScrollView) getView().findViewById(R.id.scrollview);

        mBtnBottomDownload = (ListItemButton) getView().findViewById(R.id.btn_bottom_download);
        mBtnBottomDownload.setDetailStyle();
        mBtnBottomDownload.setText(R.string.btn_bottom_download);
        mBtnBottomDownload.setOnClickListener(this);
        
        // For example a screen height of 1920 gives height (int)(1920 × 0.6) = 1152 and width
        // (int)(1152 × 0.55) = 633, a tall portrait cell.
        screenHeight = Util.getScreenDisplay(mActivity).getHeight();
        height = (int) (screenHeight * 0.6);
        width = (int) (height * 0.55);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGallery.getLayoutParams();
        // Changes the existing params object in place; only the gallery's height is set here, each
        // cell's own size comes from GalleryAdapter.
        params.height = height;

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ThemeImageActivity.class);
                // The viewer gets the same list this page shows, tagged with its source type; the
                // theme path goes along only for the APK case, whose ids need that file to
                // resolve.
                if (isFromThemeMine) {
                    intent.putIntegerArrayListExtra("imagelist", info.imageUrlId);
                    intent.putExtra("type", ThemeImageActivity.TYPE_THEMEMINE);
                    intent.putExtra("path", info.path);
                }
                else {
                    intent.putStringArrayListExtra("imagelist", info.imageUrl);
                    intent.putExtra("type", ThemeImageActivity.TYPE_THEMESHOP);
                }
                intent.putExtra("themeid", info.id);
                // The tapped gallery index, so the viewer can open on that image.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        tv_arthor.setText("  " + info.author);
        tv_vision.setText("  " + info.version);
        tv_size.setText("  " + info.size);
        tv_time.setText("  " + info.time);
        tv_des.setText(info.describe);
        // Creates the adapter once; later calls only notify it, since getCount reads info
        // directly.
        if (mAdapter == null) {
            mAdapter = new GalleryAdapter();
            mGallery.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // With three or more images, selecting index 1 makes the gallery, which centers its
        // selection, open with a neighbor on each side; with one or two it stays on index 0.
        if (isFromThemeMine) {
            if (info.imageUrlId.size() > 2) {
                mGallery.setSelection(1);
            }
        }
        else {
            if (info.imageUrl.size() > 2) {
                mGallery.setSelection(1);
            }
        }
    }
    
    /**
     * Holds no list of its own: count and content come from info according to isFromThemeMine, and
     * getItem and getItemId return fixed placeholders.
     */
    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return isFromThemeMine ? info.imageUrlId.size() : info.imageUrl.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on each call and gives it the fixed width × height from
            // initView.
            View view = View.inflate(mActivity, R.layout.themedetail_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.detail_image);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
            if (isFromThemeMine) {
                // info.res is set in init only for the APK case, which is the only case that
                // reaches this line.
                iv.setImageDrawable(info.res.getDrawable(info.imageUrlId.get(position)));
            } else {
                Util.loadImage(info.imageUrl.get(position), iv, options);
            }
            return view;
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom_download:
                downloadApp();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the observer registered in onResume and the listener added in init.
        unRegisterDbObserver();
        DownloadTaskManager.getInstance().removeListener(mDownloadListenerImpl);
    }

    /**
     * Works on the same state chain as refreshBottomButton: installing shows a toast, a task below
     * STATE_PAUSED is paused, a finished one is installed, an absent package starts a download,
     * and anything else opens the app. A paused task has no branch of its own: it reaches the
     * add-task branch when the package is absent, else the open branch.
     */
    public void downloadApp() {
        // Without a server id, package name and APK URL nothing can be downloaded, so the tap is
        // ignored and the label is left as it is.
        if (mAppInfo.sId <= 0 || TextUtils.isEmpty(mAppInfo.packageName) || TextUtils.isEmpty(mAppInfo.apkUrl)) {
            return;
        }
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException leaves packageInfo null, which the branches below treat as not
            // installed.
            packageInfo = mActivity.getPackageManager().getPackageInfo(mAppInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // from == -3 picks task type 4, anything else 3; refreshBottomButton picks the type the
        // same way, so both look up the same task.
        int type = (mAppInfo.from == -3 ? 4 : 3);
        DownloadTask sDownloadTask = DownloadTask.getDownloadTask(mActivity, type, mAppInfo.packageName);
        // The version test lets a task act only when the package is absent or older: installed
        // versionCode 5 with theme 6 passes, installed 6 fails and falls to the later branches.
        if (sDownloadTask != null && sDownloadTask.state == 6
                && (packageInfo == null || mAppInfo.versionCode > packageInfo.versionCode)) {
            App.getInstance().showToast(getResources().getString(R.string.installing, sDownloadTask.title));
        } else if (sDownloadTask != null && sDownloadTask.state < DownloadTask.STATE_PAUSED) {
            DownloadService.pauseDownloadTask(mActivity, type, DownloadTask.convert(mAppInfo));
        } else if (sDownloadTask != null && sDownloadTask.state == DownloadTask.STATE_DONE
                && (packageInfo == null || mAppInfo.versionCode > packageInfo.versionCode)) {
            PackageUtil.installApk(sDownloadTask);
        } else if (packageInfo == null && !PackageUtil.isInstalledApk(mAppInfo.packageName)) {
            DownloadService.addDownloadTask(mActivity, type, mPosition, DownloadTask.convert(mAppInfo), true);
        } else {
            PackageUtil.startApp(3, 111, mAppInfo.packageName, mAppInfo.from);
        }
        // The queued message relabels the button again after the direct call below, once work
        // already queued on the handler has run.
        mHandler.sendEmptyMessage(MyHandler.MSG_UPDATE_DOWNLOAD_PERCENT);
        refreshBottomButton();
    }
    
    /**
     * Maps the same state as downloadApp to a label: installing, a percentage while downloading,
     * continue when paused, install when done, download when absent, open otherwise. Every
     * task-state branch except the percentage one also requires the package to be absent or older
     * than mAppInfo.versionCode.
     */
    private void refreshBottomButton() {
        if (null == mAppInfo) {
            return;
        }
        PackageInfo packageInfo = null;

        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(mAppInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        int type = 3;

        if (mAppInfo.from == -3) {
            type = 4;
        }

        DownloadTask sDownloadTask = DownloadTask.getDownloadTask(
                mActivity.getApplicationContext(), type, mAppInfo.packageName);
        if (sDownloadTask != null && sDownloadTask.state == 6
                && (packageInfo == null || mAppInfo.versionCode > packageInfo.versionCode)) {
            mBtnBottomDownload.setText(R.string.btn_installing);
        } else if (sDownloadTask != null && sDownloadTask.state < DownloadTask.STATE_PAUSED) {
            // Shown as a bare number with a percent sign, such as "42%".
            int percentInt = Util.getDownloadProgress(sDownloadTask);
            mBtnBottomDownload.setText(percentInt + "%");
        } else if (sDownloadTask != null && sDownloadTask.state == DownloadTask.STATE_PAUSED
                && (packageInfo == null || mAppInfo.versionCode > packageInfo.versionCode)) {
            mBtnBottomDownload.setText(R.string.btn_goon);
        } else if (sDownloadTask != null && sDownloadTask.state == DownloadTask.STATE_DONE
                && (packageInfo == null || mAppInfo.versionCode > packageInfo.versionCode)) {
            mBtnBottomDownload.setText(R.string.btn_install);
        } else if (packageInfo == null && !PackageUtil.isInstalledApk(mAppInfo.packageName)) {
            mBtnBottomDownload.setText(R.string.btn_download);
        } else {
            mBtnBottomDownload.setText(R.string.btn_open);
        }
    }

    /**
     * Every callback posts empty message 0 whatever the task, so any download event relabels this
     * button; refreshUI does nothing.
     */
    class DownloadListenerImpl implements DownloadTaskListener {

        @Override
        public void refreshUI() {
        }

        @Override
        public void startConnecting(DownloadTask task, int totalTask, int progressTask) {
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void downloadStarted(DownloadTask task, int totalTask, int progressTask, long totalSize) {
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void downloadProgress(DownloadTask task, int totalTask, int progressTask, long progressSize,
                                     long totalSize) {
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void downloadEnded(DownloadTask task, int totalTask, int progressTask) {
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void endConnecting(DownloadTask task, int totalTask, int progressTask, DownloadException result) {
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void downloadTaskDone(DownloadTask downloadTask, int totalTask, int progressTask, boolean success) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * handleMessage ignores msg.what, so message 0 from the listener and
     * MSG_UPDATE_DOWNLOAD_PERCENT from downloadApp have the same effect.
     */
    class MyHandler extends Handler {
        public static final int MSG_UPDATE_DOWNLOAD_PERCENT = 1;
        public static final int MSG_REFRESH_VIEW = 2;
        public static final int MSG_REFRESH_BOTTOM_VIEW = 3;

        @Override
        public void handleMessage(Message msg) {
            FoundThemeDetailFragment.this.refreshBottomButton();
        }
    }
}
