/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 */
package com.lidroid.xutils.exception;

/** A failed DbUtils operation. */
public class DbException extends Exception {

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
