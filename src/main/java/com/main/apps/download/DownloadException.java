package com.main.apps.download;

/**
 * A download that could not connect or was cut off: no storage, a bad answer or a broken stream.
 */
public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}

	public DownloadException(Throwable cause) {
		super(cause);
	}
}
