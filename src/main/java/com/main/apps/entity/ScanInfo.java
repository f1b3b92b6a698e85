/*
 * Plain holder for one scan result: virus name, title, package name or file path, and a result
 * code that starts at 0.
 */
package com.main.apps.entity;

public class ScanInfo extends BaseEntity {
	/** 病毒名称 */
	public String virusname;
	/** 软件标题 */
	public String title;
	/** 软件包名/文件路径 */
	public String packageName;
	/** 扫描结果 */
	public int result = 0;
}
