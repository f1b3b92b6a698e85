package com.dalrarel.uninstall.utils;

/**
 * Selects which confirmation, progress-result and summary texts DialogViewHelper shows.
 */
public enum ActionType {
	Uninstall,//卸载非系统软件
	SysUninstall,//移动系统软件到回收站
	Remove,//彻底删除系统软件
	Recycle//从回收站还原软件
}
