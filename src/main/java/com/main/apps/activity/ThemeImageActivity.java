/*
 * Shows a theme's preview pictures full screen in a swipeable pager, starting at the page index
 * given in the intent. The intent's "type" extra picks the source. A shop theme supplies image
 * URLs, which are loaded with disk caching. A local theme supplies resource ids, which are read
 * from the theme apk at the given path. The adapter reads the type and list fields set in
 * onCreate, so they are filled before the adapter is attached. Tapping a picture closes the
 * screen.
 */
package com.main.apps.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.main.apps.util.PackageUtil;
import com.main.apps.util.Util;
import com.dalrarel.apps.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ThemeImageActivity extends BaseActivity {
	/**
	 * Compared with the intent's "type" extra; any other value leaves both lists unset and the
	 * pager with zero pages.
	 */
	public static final String TYPE_THEMESHOP="themeshop";
	public static final String TYPE_THEMEMINE="thememine";
	private Resources res;
	private ViewPager mViewPager;
	private List<String> imageUrlList;
	private List<Integer> imagerResidList;
	private String themePath;
	private int themeid;
	private int position;
	private DisplayImageOptions options;
	private int screenWidth;
	private int screenHeight;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_themeimage);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		Intent intent = getIntent();
		type=intent.getStringExtra("type");
		
		if(TYPE_THEMESHOP.equals(type)){
			
			imageUrlList = intent.getStringArrayListExtra("imagelist");
		}else if(TYPE_THEMEMINE.equals(type)){
			imagerResidList = intent.getIntegerArrayListExtra("imagelist");
		}

		themePath = intent.getStringExtra("path");
		position = intent.getIntExtra("position", 0);
		themeid = intent.getIntExtra("themeid", 0);

		// Theme resources are loaded only when a path is given. The local-theme branch of
		// instantiateItem depends on them.
		if (themePath != null) {
			res = PackageUtil.getUninstalledApkResources(ThemeImageActivity.this,
					themePath);
		}

		// Every page is sized to the full screen in pixels.
		screenWidth = Util.getScreenSize(ThemeImageActivity.this).widthPixels;
		screenHeight = Util.getScreenSize(ThemeImageActivity.this).heightPixels;

		initOptions();
		mViewPager.setAdapter(new ImagePagerAdapter());
		// Moves to the requested page only after the adapter is set, so there are pages to move
		// to.
		mViewPager.setCurrentItem(position);
	}

	private void initOptions() {
		// Pictures skip the memory cache and use RGB_565, two bytes per pixel, which keeps
		// full-screen bitmaps smaller.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count follows the type read in onCreate; an unknown type gives 0 pages.
			if(TYPE_THEMESHOP.equals(type)){
				return imageUrlList.size();
			}else if(TYPE_THEMEMINE.equals(type)){
				return imagerResidList.size();
			}
			
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the ImageView itself, so a view matches only the object returned
			// for it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ThemeImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = screenWidth;
			params.height = screenHeight;
			imageView.setLayoutParams(params);
			
			// A local theme's pictures are resources of its apk file, a shop theme's are URLs.
			if (TYPE_THEMEMINE.equals(type)) {
				imageView.setImageDrawable(res.getDrawable(imagerResidList.get(position)));
			} else {
				// Every type other than the local one reads the URL list.
				Util.loadImage(imageUrlList.get(position), imageView, options);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The view is added to the container before it is returned; destroyItem later removes
			// that same object.
			container.addView(imageView);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
