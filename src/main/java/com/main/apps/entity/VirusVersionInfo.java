/*
 * Takes the virus-library fields from an update-check result: the update flag (true only for 1),
 * the version, and the size converted by convertFileSize. toString formats them as labelled lines.
 */
package com.main.apps.entity;

import com.avl.engine.AVLCheckUpdate;

/**
 * 病毒库版本信息
 */
public class VirusVersionInfo extends BaseInfo {
	private String virusSize = null;
	private String virusVersion = null;

	@Override
	public void analyInfo(AVLCheckUpdate checkUpdate) {
		isCheckUpdate = checkUpdate.virusLib_update == 1;
		virusVersion = checkUpdate.virusLib_version;
		virusSize = this.convertFileSize(checkUpdate.virusLib_size);
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("病毒库是否需要更新: " + String.valueOf(isCheckUpdate));
		sb.append(" \n病毒库大小(MB): " + this.virusSize);
		sb.append(" \n病毒库版本: " + this.virusVersion);
		return sb.toString();
	}

}
