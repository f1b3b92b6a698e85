/*
 * Supplies icon bytes to the xUtils bitmap loader, with the uri choosing the source: a leading
 * slash means an APK file on disk, an http prefix hands off to the normal network download, and
 * anything else is taken as an installed package name. Icons from the two package sources are
 * drawn to a bitmap, encoded as PNG and written into the caller's stream. The return value is a
 * cache expiry time in milliseconds, or -1 on failure. The PackageManager is fetched from the
 * downloader's context on first use and kept.
 */
package com.mo8.andashi.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppIconLoader extends DefaultDownloader {

	/**
	 * Filled from getContext() on the first download, so the context must be available by then.
	 */
	private PackageManager pm;

	@Override
	public long downloadToStream(final String uri, OutputStream stream,
			final BitmapUtils.BitmapLoadTask<?> task  ) {
		
		if(uri == null){
			return -1;
		}

		if(pm == null)
		{
			
			pm = getContext().getPackageManager();

		}
		Drawable drawable = null;
		if (uri.startsWith("/")) {
			// 加载指定路径的apk文件的图标
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(uri,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				if (appInfo == null) {
					return -1;
				}
				// An ApplicationInfo read from an archive carries no source paths, so both are
				// pointed at the file; the icon resources are then loaded from it.
				appInfo.sourceDir = uri;
				appInfo.publicSourceDir = uri;
				drawable = pm.getApplicationIcon(appInfo);
			}
		} else if(uri.startsWith("http"))
		{
			//加载网络图标
			return super.downloadToStream(uri, stream, task);
		}else {
			// 加载已安装的应用图标
			PackageInfo package_info=null;
			try {
				 package_info = pm.getPackageInfo(uri,
						PackageManager.GET_ACTIVITIES);
			} catch (Throwable e) {}
			if (package_info != null)
			{
				drawable = package_info.applicationInfo.loadIcon(pm );	
			}
			
		}
		// The drawable is drawn to a bitmap, encoded as PNG and copied into the stream. Any
		// failure (no drawable, no intrinsic size) returns -1.
		InputStream pngStream = null;
		Bitmap bitmap =null;
		try {
			 bitmap = drawableToBitmap(drawable);
			 pngStream = Bitmap2InputStream(bitmap);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = pngStream.read(buffer)) != -1) {
				stream.write(buffer, 0, len);
			}
			stream.flush();
		} catch (Throwable ex) { return -1; }finally{
			
			if (bitmap != null )
			bitmap.recycle();
			IOUtils.closeQuietly(pngStream);
			
		}
			
		// On success the expiry is the current time plus the downloader's default expiry.
		return System.currentTimeMillis() + getDefaultExpiry();
	}

	/**
	 * Renders at the drawable's intrinsic size and sets the bounds to match. The caller owns the
	 * returned bitmap and must recycle it, as downloadToStream does in its finally block.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/***
	 * Bitmap → InputStream
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 70 has no effect. The whole image is buffered in
		// memory before being wrapped as a stream.
		bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
