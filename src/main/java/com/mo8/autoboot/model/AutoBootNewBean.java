/*
 * A plain holder of two public mutable lists, allowed apps and forbidden apps, which both start
 * empty.
 */
package com.mo8.autoboot.model;

import com.mo8.autoboot.db.AutobootPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次扫描的结果，也是自启管理的缓存：已允许和已禁止的应用
 */
public class AutoBootNewBean {
	public List<AutobootPackageInfo> enabledList = new ArrayList<AutobootPackageInfo>();
	public List<AutobootPackageInfo> disabledList = new ArrayList<AutobootPackageInfo>();
}
