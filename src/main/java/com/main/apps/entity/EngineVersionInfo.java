/*
 * Takes the engine fields from an update-check result: the update flag (true only when the value
 * is 1), the version, and the size converted by the parent's convertFileSize. toString formats
 * them as labelled lines.
 */
package com.main.apps.entity;

import com.avl.engine.AVLCheckUpdate;

/**
 * 引擎版本信息
 */
public class EngineVersionInfo extends BaseInfo {

	// 引擎大小(M)
	private String engineSize = null;
	// 引擎版本
	private String engineVersion = null;

	@Override
	public void analyInfo(AVLCheckUpdate checkUpdate) {
		isCheckUpdate = checkUpdate.engine_update == 1;
		engineVersion = checkUpdate.engine_version;
		engineSize = this.convertFileSize(checkUpdate.engine_size);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("引擎是否需要更新: " + String.valueOf(isCheckUpdate));
		sb.append(" \n引擎大小(MB): " + this.engineSize);
		sb.append(" \n引擎版本: " + this.engineVersion);
		return sb.toString();
	}

}
