/*
 * Integer keys for pages; DisplayNextView acts only on KEY_SECONDPAGE.
 */
package com.main.apps.clear;

public class Constant {
	public static final int KEY_FIRSTPAGE = 1;	//第一页，标示进入第一页
	public static final int KEY_SECONDPAGE = 2;	//第二页，标示进入第二页
	public static final int KEY_LAYOUT_ID = 3;
}
