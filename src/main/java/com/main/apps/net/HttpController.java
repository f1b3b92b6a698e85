package com.main.apps.net;

/**
 * Talks to the market server.
 */
public class HttpController {
	private static HttpController sInstance;

	public static synchronized HttpController getInstance() {
		if (sInstance == null) {
			sInstance = new HttpController();
		}
		return sInstance;
	}

	/** What a request calls back with; each caller overrides the calls it waits for. */
	public static class HttpListener {
	}

	/** Checks at once for a newer version of this app. */
	public void checkAppUpdateNow(HttpListener listener) {
	}

	/** The automatic update check. */
	public void checkAppUpdate(boolean auto) {
	}

	/** Fetches the screen ad and stores it for the next launch. */
	public void getScreenAdInfo() {
	}
}
