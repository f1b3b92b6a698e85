/*
 * Keeps at most one worker thread per type and package, held in mWorkers under the key
 * "type:package", and starts one for each row of the download table below state 4. A worker
 * connects, streams the body into the ".tmp" file and writes state and progress back to the row
 * through its own save. When it ends, it removes itself and calls startUnfinished again, so a row
 * that went back below state 4 meanwhile gets a fresh worker. Pausing only sets a flag that the
 * read loop checks. Listeners are called on the worker thread with the worker count and the
 * finished count.
 */
package com.main.apps.download;

import android.content.ContentValues;
import android.content.Context;

import com.main.apps.entity.DownloadTask;
import com.main.apps.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the downloads, one worker thread each, and tells the listeners how they go. A download is
 * written to a ".tmp" file beside its final file and picked up from that file's length (an HTTP
 * Range request) when it is continued; the table row keeps its state and progress.
 */
public class DownloadTaskManager {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static DownloadTaskManager sInstance;

	/**
	 * Copy-on-write, so a worker can walk the list while a screen adds or removes a listener.
	 */
	private final List<DownloadTaskListener> mListeners = new CopyOnWriteArrayList<DownloadTaskListener>();
	/**
	 * Running workers by key(type, package); its size is passed to listeners as totalTask.
	 */
	private final HashMap<String, Worker> mWorkers = new HashMap<String, Worker>();
	/**
	 * Workers finished since the process started; passed to listeners as progressTask.
	 */
	private int mDoneCount;

	public static synchronized DownloadTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadTaskManager();
		}
		return sInstance;
	}

	public void addListener(DownloadTaskListener listener) {
		// A listener already added is ignored, so each one is told of each event once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(DownloadTaskListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Starts a worker for every task of the table below state 4 that has none. A worker still
	 * running after a pause carries on.
	 */
	synchronized void startUnfinished(Context context) {
		for (DownloadTask task : DownloadTask.getUnfinishedTasks(context)) {
			Worker worker = mWorkers.get(key(task.type, task.packageName));
			// A worker for this key is still running, so clearing paused lets its read loop go on
			// rather than starting a second thread on the same .tmp file.
			if (worker != null) {
				worker.paused = false;
			} else {
				// The application context, so a running thread does not keep an activity alive.
				worker = new Worker(context.getApplicationContext(), task);
				mWorkers.put(key(task.type, task.packageName), worker);
				worker.start();
			}
		}
	}

	synchronized void pause(int type, String packageName) {
		Worker worker = mWorkers.get(key(type, packageName));
		if (worker != null) {
			// Only raises the flag; the worker sees it before its next read, then writes its sizes
			// and leaves alone the state the caller wrote.
			worker.paused = true;
		}
	}

	/** A task continued while its worker was stopping gets a new worker. */
	private synchronized void finished(Worker worker) {
		// Removed before startUnfinished, so a row still below state 4 finds no worker and gets a
		// new one.
		mWorkers.remove(key(worker.mTask.type, worker.mTask.packageName));
		mDoneCount++;
		startUnfinished(worker.mContext);
	}

	private static String key(int type, String packageName) {
		return type + ":" + packageName;
	}

	private class Worker extends Thread {
		final Context mContext;
		final DownloadTask mTask;
		volatile boolean paused;

		Worker(Context context, DownloadTask task) {
			mContext = context;
			mTask = task;
		}

		@Override
		public void run() {
			boolean connected = false;
			boolean success = false;
			DownloadException error = null;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			File file = mTask.getFile();
			File tmp = new File(file.getPath() + ".tmp");
			for (DownloadTaskListener l : mListeners) {
				l.startConnecting(mTask, mWorkers.size(), mDoneCount);
			}
			try {
				if (!Util.isSDCardAvailable()) {
					throw new DownloadException("no external storage");
				}
				tmp.getParentFile().mkdirs();
				// Bytes kept from an earlier run; a missing file has length 0, so a fresh download
				// sends no Range.
				long start = tmp.length();
				save(DownloadTask.STATE_CONNECTING, false);
				conn = (HttpURLConnection) new URL(mTask.url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (start > 0) {
					// Asks only for the rest: 300000 bytes on disk send "bytes=300000-".
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// 200 means the whole file is coming, so start drops to 0 and the tmp file is
				// overwritten; 206 keeps start and appends; any other code deletes the partial
				// file and fails.
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					tmp.delete();
					throw new DownloadException("HTTP " + code);
				}
				connected = true;
				for (DownloadTaskListener l : mListeners) {
					l.endConnecting(mTask, mWorkers.size(), mDoneCount, null);
				}
				mTask.downloadSize = start;
				// The kept bytes plus this response's length: 300000 kept and a Content-Length of
				// 700000 give 1000000.
				mTask.totalSize = start + conn.getContentLength();
				for (DownloadTaskListener l : mListeners) {
					l.downloadStarted(mTask, mWorkers.size(), mDoneCount, mTask.totalSize);
				}
				save(DownloadTask.STATE_DOWNLOADING, false);
				in = conn.getInputStream();
				// Appends only when resuming; otherwise the file is truncated.
				out = new FileOutputStream(tmp, start > 0);
				byte[] buffer = new byte[8192];
				// The row is written only when this value changes, not for every 8 KB buffer.
				int percent = Util.getDownloadProgress(mTask);
				int n = 0;
				// paused is checked before each read, so a pause stops the loop with n at the last
				// count, not -1.
				while (!paused && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					mTask.downloadSize += n;
					if (percent != Util.getDownloadProgress(mTask)) {
						percent = Util.getDownloadProgress(mTask);
						save(DownloadTask.STATE_DOWNLOADING, false);
					}
					for (DownloadTaskListener l : mListeners) {
						l.downloadProgress(mTask, mWorkers.size(), mDoneCount, mTask.downloadSize, mTask.totalSize);
					}
				}
				out.close();
				for (DownloadTaskListener l : mListeners) {
					l.downloadEnded(mTask, mWorkers.size(), mDoneCount);
				}
				// Only reaching the end of the stream completes the download; after a pause the
				// tmp file stays for the next Range request.
				if (n == -1) {
					file.delete();
					success = tmp.renameTo(file);
					if (!success) {
						throw new DownloadException("cannot write " + file);
					}
				}
			} catch (IOException e) {
				error = new DownloadException(e);
			} catch (DownloadException e) {
				error = e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A failure before the response was accepted is reported as the end of connecting,
			// with its error, before downloadTaskDone.
			if (error != null && !connected) {
				for (DownloadTaskListener l : mListeners) {
					l.endConnecting(mTask, mWorkers.size(), mDoneCount, error);
				}
			}
			// An error writes paused, so startUnfinished does not retry it; a plain pause writes
			// only the sizes, with no state condition, keeping the state that pauseDownloadTask
			// wrote.
			if (success || error != null) {
				save(success ? DownloadTask.STATE_DONE : DownloadTask.STATE_PAUSED, true);
				for (DownloadTaskListener l : mListeners) {
					l.downloadTaskDone(mTask, mWorkers.size(), mDoneCount, success);
				}
			} else {
				save(-1, true);
			}
			// Runs before refreshUI, so the screens redraw after the worker map and the row hold
			// their final values.
			finished(this);
			for (DownloadTaskListener l : mListeners) {
				l.refreshUI();
			}
		}

		/**
		 * Writes the progress and the state (none when below 0); unless forced, only while the row
		 * is below state 4, so a pause written meanwhile stays.
		 */
		private void save(int state, boolean force) {
			// force is true only for the last write of a run.
			ContentValues values = new ContentValues();
			if (state >= 0) {
				values.put(DownloadTask.STATE, state);
			}
			values.put(DownloadTask.TOTAL_SIZE, mTask.totalSize);
			values.put(DownloadTask.DOWNLOAD_SIZE, mTask.downloadSize);
			mContext.getContentResolver().update(DownloadTask.CONTENT_URI, values,
					DownloadTask.TYPE + "=? AND " + DownloadTask.PACKAGE_NAME + "=?"
							+ (force ? "" : " AND " + DownloadTask.STATE + "<" + DownloadTask.STATE_PAUSED),
					new String[] { String.valueOf(mTask.type), mTask.packageName });
		}
	}
}
