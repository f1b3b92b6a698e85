package com.main.apps.entity;

import com.avl.engine.AVLCheckUpdate;

import java.util.Locale;

/**
 * 版本信息基类: reads its part of an engine update check.
 */
public abstract class BaseInfo {
	// 是否需要更新
	protected boolean isCheckUpdate;

	public abstract void analyInfo(AVLCheckUpdate checkUpdate);

	/** 字节数转为MB */
	public String convertFileSize(long size) {
		return String.format(Locale.ENGLISH, "%.2f", size / 1024d / 1024d);
	}
}
