/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 */
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an http(s) uri. */
public class DefaultDownloader extends Downloader {

	@Override
	public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			// Every uri is opened as a URL here; xUtils reads uris starting with '/' or "assets/"
			// from files or app assets.
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
			long expiry = connection.getExpiration();
			return expiry > System.currentTimeMillis() ? expiry : System.currentTimeMillis() + getDefaultExpiry();
		} catch (Throwable e) {
			LogUtils.e(e.getMessage(), e);
			return -1;
		} finally {
			IOUtils.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
