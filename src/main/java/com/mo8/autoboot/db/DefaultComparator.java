/*
 * Orders the allowed list first by the rank of each app's suggestion, then by label.
 */
package com.mo8.autoboot.db;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 已允许列表的默认排序：建议禁止的应用排在前面（禁止、顽固、建议），无建议的其次，谨慎禁止的最后；同级按名称排序
 */
public class DefaultComparator implements Comparator<AutobootPackageInfo> {
	/**
	 * A collator for Locale.CHINA, so Chinese labels sort by that locale's rules rather than by
	 * char codes.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	/**
	 * Values not listed get rank 3, which places them between suggest and prudent.
	 */
	private static int rank(int suggest) {
		switch (suggest) {
		case AutobootPackageInfo.AOTO_FORBID:
			return 0;
		case AutobootPackageInfo.AOTO_OBSTINATE:
			return 1;
		case AutobootPackageInfo.AOTO_SUGGEST:
			return 2;
		case AutobootPackageInfo.AOTO_PRUDENT:
			return 4;
		default:
			return 3;
		}
	}

	@Override
	public int compare(AutobootPackageInfo lhs, AutobootPackageInfo rhs) {
		int r = rank(lhs.getSuggestDisableAutoBoot()) - rank(rhs.getSuggestDisableAutoBoot());
		if (r != 0)
			return r;
		// Null labels compare as empty, so they come first within a rank.
		String lLabel = lhs.getLabel() == null ? "" : lhs.getLabel();
		String rLabel = rhs.getLabel() == null ? "" : rhs.getLabel();
		return collator.compare(lLabel, rLabel);
	}
}
