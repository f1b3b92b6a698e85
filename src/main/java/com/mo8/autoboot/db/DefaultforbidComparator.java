/*
 * Orders forbidden apps newest first. It compares the longs directly rather than subtracting, so
 * the result cannot overflow an int.
 */
package com.mo8.autoboot.db;

import java.util.Comparator;

/**
 * 已禁止列表的排序：禁止时间新的在前，没有禁止记录（时间为0）的在最后
 */
public class DefaultforbidComparator implements Comparator<AutobootPackageInfo> {

	@Override
	public int compare(AutobootPackageInfo lhs, AutobootPackageInfo rhs) {
		long l = lhs.getTime();
		long r = rhs.getTime();
		return l < r ? 1 : (l == r ? 0 : -1);
	}
}
