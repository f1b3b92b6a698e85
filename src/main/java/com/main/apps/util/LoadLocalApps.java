/*
 * Two shared, mutable lists of directory paths; final fixes the list objects, not their contents.
 */
package com.main.apps.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地预置的应用、游戏安装包：手机清理不把这些路径上的安装包算作无用安装包
 */
public class LoadLocalApps {

	public static final List<String> APP_DIRS = new ArrayList<String>();

	public static final List<String> GAME_DIRS = new ArrayList<String>();
}
