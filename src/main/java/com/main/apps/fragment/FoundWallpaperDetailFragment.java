/*
 * Shows one wallpaper at full screen width and lets the user set it as the device wallpaper. The
 * "image" argument picks the source: "onLine" loads the entity's dl_url through the image loader,
 * "default" loads a bundled drawable, and "download" decodes a local file named by the "url"
 * argument. The set button stays unclickable until an image is shown. Setting copies the view's
 * rendered pixels, then background threads save them (online images only) and apply them, and the
 * handler closes the progress dialog.
 */
package com.main.apps.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.main.apps.App;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.OnLineWallpaper;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.util.Util;
import com.main.apps.util.WallpaperUtil;
import com.dalrarel.apps.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * 在线壁纸的壁纸详情页面，可以设置壁纸 <br/>
 */
public class FoundWallpaperDetailFragment extends BaseSubPageFragment implements
		View.OnClickListener,ImageLoadingListener {
	private View ll_setwallpaper;
	private ImageView wallpaperImg;
	private LinearLayout loading;
	private int screenWidth;
	private int screenHeight;
	private OnLineWallpaper baseEntity;
	/**
	 * The bitmap last shown or captured; setWallPaper replaces it with the snapshot both worker
	 * threads read.
	 */
	private Bitmap image;
	/**
	 * Set only for online images; a non-null value is what makes setWallPaper also save a copy.
	 */
	private String dlUri = null;

	public static Bundle newArgumengs(long from, String image,
			BaseEntity entity) {
		Bundle args = new Bundle();
		args.putLong("from", from);
		args.putString("image", image);
		if (entity != null) {
			args.putParcelable("entity", entity);
		}
		return args;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_wallpaper_detail, container,
				false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		Bundle mArguments = getArguments();
		DisplayMetrics dm = Util.getScreenSize(mActivity);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		DisplayImageOptions mWallPaperOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.cacheOnDisc(true).build();

		ll_setwallpaper = getView().findViewById(R.id.ll_setwallpaper);
		ll_setwallpaper.setOnClickListener(this);
		ll_setwallpaper.setClickable(false);

		wallpaperImg = (ImageView) getView().findViewById(R.id.wallpaperImg);
		loading = (LinearLayout) getView().findViewById(R.id.loading);
		baseEntity = (OnLineWallpaper) mArguments.getParcelable("entity");
		String imageType = mArguments.getString("image");
		// imageType is dereferenced directly, so callers must always supply the "image" argument.
		if (imageType.equals("onLine")) {
			dlUri = baseEntity.dl_url;
			// With this as listener, onLoadingStarted shows the spinner and onLoadingComplete
			// sizes the view and enables the button.
			ImageLoader.getInstance().displayImage(dlUri, wallpaperImg,
					mWallPaperOptions, this);
		} else if (imageType.equals("default")) {
			String imageUri = "drawable://" + R.drawable.default_wallpaper;
			ImageLoader.getInstance().displayImage(imageUri, wallpaperImg,
					mWallPaperOptions, this, null);
			loading.setVisibility(View.GONE);
			// the image may still be loading; onLoadingComplete sizes the view then
			if (image != null) {
				wallpaperImg.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth, screenWidth * image.getHeight()
								/ image.getWidth()));
			}
			// Enabled at once here, unlike the online case, which waits for onLoadingComplete.
			ll_setwallpaper.setClickable(true);
			ll_setwallpaper.setEnabled(true);
		} else if (imageType.equals("download")) {
			image = BitmapFactory.decodeFile(mArguments.getString("url"));
			wallpaperImg.setImageBitmap(image);
			loading.setVisibility(View.GONE);
			// Keeps the aspect ratio at full width: a 1080-pixel screen and a 720×1280 bitmap give
			// 1080 × 1280 / 720 = 1920; multiplying before dividing keeps integer precision.
			wallpaperImg.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth, screenWidth * image.getHeight()
							/ image.getWidth()));
			ll_setwallpaper.setClickable(true);
			ll_setwallpaper.setEnabled(true);
		}

	}

	/**
	 * Both codes only close the progress dialog, so success (1) and failure (2) differ only in the
	 * statistics entry the worker thread writes.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissProgressDialog();
				break;
			case 2:
				dismissProgressDialog();
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setwallpaper:
			setWallPaper();
			break;
		}
	}

	private void setWallPaper(){
		StatisticsUtil.getInstance().addWallpaperDetailLog(1);
		// Captures what the ImageView renders at its laid-out size rather than the original
		// download; the copy is needed because disabling the cache releases the cached bitmap.
		wallpaperImg.buildDrawingCache(true);
		wallpaperImg.setDrawingCacheEnabled(true);
		image = wallpaperImg.getDrawingCache(true).copy(
				Bitmap.Config.RGB_565, false);
		wallpaperImg.setDrawingCacheEnabled(false);
		showProgressDialog(R.string.crop_saving);
		// This thread and the next run at the same time and both read image; the dialog closes
		// when the wallpaper thread finishes, whatever the save does.
		new Thread(){
			public void run() {
				if (dlUri != null) {
					saveWallPaper(image);
				}
			}
		}.start();
		new Thread(){
			public void run() {
				boolean success = WallpaperUtil.setWallPaper(mActivity, image);
				if (success) {
					StatisticsUtil.getInstance().addWallpaperDetailLog(2);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					StatisticsUtil.getInstance().addWallpaperDetailLog(3);
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	private void saveWallPaper(Bitmap mBitmap) {
		String path = App.getInstance().getWallpaperCacheDir();
		String tempPath = path;
		// The name is the last path segment of dlUri plus ".jpg": ".../wall/abc.png" gives "<cache
		// dir>/abc.png.jpg"; an existing file of that name is not rewritten.
		if (!TextUtils.isEmpty(path)) {
			tempPath = path + "/"
					+ dlUri.substring(dlUri.lastIndexOf("/") + 1) + ".jpg";
		}

		if (mBitmap != null) {
			try {
				File file = new File(tempPath);
				file.setReadable(true);
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						// Quality 100 is the highest JPEG quality; the finally block closes the
						// stream even if compress or flush throws.
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					} finally {
						out.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The scan request goes out whether the file was just written, already existed or
			// failed to write.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri data = Uri.fromFile(new File(tempPath));
			intent.setData(data);
			mActivity.sendBroadcast(intent);
		}

	}



	@Override
	public void onLoadingStarted(String imageUri, View view) {
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Failure and cancellation change nothing, so the spinner stays visible and the button stays
	 * unclickable.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		this.image = loadedImage;
		wallpaperImg.setImageBitmap(image);
		wallpaperImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth * loadedImage.getHeight() / loadedImage.getWidth()));
		loading.setVisibility(View.GONE);
		ll_setwallpaper.setClickable(true);
		ll_setwallpaper.setEnabled(true);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onDestroy() {
		if (image != null) {
		}
		// Detaches the bitmap from the view before super.onDestroy runs.
		wallpaperImg.setImageBitmap(null);
		super.onDestroy();
	}
}
