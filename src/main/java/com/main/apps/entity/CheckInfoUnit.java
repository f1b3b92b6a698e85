/*
 * Holds one update-check result and splits it into engine and virus-library details. analyInfo
 * must run before toString. toString gives the engine details when the engine needs an update,
 * otherwise the virus-library details when that needs one, otherwise "no_update". The private
 * checks throw NullPointerException when no result has been stored.
 */
package com.main.apps.entity;

import android.content.Context;

import com.avl.engine.AVLCheckUpdate;

/**
 * 版本信息单元
 */

public class CheckInfoUnit extends BaseInfo {
	// 检查更新对象
	private AVLCheckUpdate checkUpdate;
	// 引擎版本信息
	public EngineVersionInfo engineVersionInfo;
	// 病毒库版本信息
	public VirusVersionInfo virusVersionInfo;
	private Context context;
	private static final String ERROR_CHECKUPDATE_IS_NULL = "ERROR_CHECKUPDATE_IS_NULL";


	public CheckInfoUnit(Context context) {
		this.context = context;
	}

	@Override
	public void analyInfo(AVLCheckUpdate info) {
		checkUpdate = info;
		// Both parts read the same result object.
		engineVersionInfo = new EngineVersionInfo();
		engineVersionInfo.analyInfo(checkUpdate);
		virusVersionInfo = new VirusVersionInfo();
		virusVersionInfo.analyInfo(checkUpdate);
	}

	/**
	 * 引擎是否需要更新
	 * 
	 * @param checkUpdate
	 * @return 检测返回信息
	 */
	private boolean isEngineNeedUpdate(AVLCheckUpdate checkUpdate) {
		if (checkUpdate == null) {
			throw new NullPointerException(ERROR_CHECKUPDATE_IS_NULL);
		}
		boolean isUpdate = false;
		// Only the value 1 counts as needing an update; 0 or any other value means no update.
		if (checkUpdate.engine_update == 1) {
			isUpdate = true;
		}
		return isUpdate;
	}

	/**
	 * 病毒库是否需要更新
	 * 
	 * @param checkUpdate
	 * @return 检测返回信息
	 */
	private boolean isVirusNeedUpdate(AVLCheckUpdate checkUpdate) {
		if (checkUpdate == null) {
			throw new NullPointerException(ERROR_CHECKUPDATE_IS_NULL);
		}
		boolean isUpdate = false;
		if (checkUpdate.virusLib_update == 1) {
			isUpdate = true;
		}
		return isUpdate;
	}

	@Override
	public String toString() {

		// The engine comes first: when both need updates, only the engine details are returned.
		if (isEngineNeedUpdate(checkUpdate)) {
			return engineVersionInfo.toString();
		}

		if (isVirusNeedUpdate(checkUpdate)) {
			return virusVersionInfo.toString();
		}

		return "no_update";
	}

}
