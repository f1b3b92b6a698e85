package com.main.apps.download;

import com.main.apps.entity.DownloadTask;

/**
 * Told how each download goes, in this order: startConnecting, endConnecting, downloadStarted,
 * downloadProgress (repeatedly), downloadEnded, downloadTaskDone, refreshUI. A failed connection
 * goes from endConnecting (with the error) straight to downloadTaskDone. Calls come from the
 * download's worker thread.
 */
public interface DownloadTaskListener {

	void refreshUI();

	void startConnecting(DownloadTask task, int totalTask, int progressTask);

	void downloadStarted(DownloadTask task, int totalTask, int progressTask, long totalSize);

	void downloadProgress(DownloadTask task, int totalTask, int progressTask, long progressSize, long totalSize);

	void downloadEnded(DownloadTask task, int totalTask, int progressTask);

	void endConnecting(DownloadTask task, int totalTask, int progressTask, DownloadException result);

	void downloadTaskDone(DownloadTask downloadTask, int totalTask, int progressTask, boolean success);
}
