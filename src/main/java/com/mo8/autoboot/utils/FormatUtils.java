/*
 * Turns millisecond timestamps and durations into display text, and byte counts into short size
 * strings with B, K, M or G units. Every method is static and independent of the others. The three
 * DecimalFormat fields are created once and shared by every call to the two size formatters.
 */
package com.mo8.autoboot.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FormatUtils {

	/**
	 * The pattern '#0.#' keeps at most one decimal digit and drops a trailing zero. For example,
	 * 1536/1024 prints as 1.5 and 2048/1024 as 2.
	 */
	private static DecimalFormat fileSizeFormat = new DecimalFormat("#0.#");
	private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
	private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

	/**
	 * A new SimpleDateFormat is built on each call, using the default locale and time zone.
	 */
	public static String formatDate(long time, String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date date = new Date(time);
		return format.format(date);
	}

	public static String formatDateSecond(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
		Date date = new Date(time);
		return format.format(date);
	}
	

	/**
	 * Whole hours are removed first, so the minute count covers only what is left under an hour,
	 * and seconds are dropped. Example: 3,720,000 ms gives h=1, leaves 120,000, then m=2. Anything
	 * under 60,000 ms, negatives included, gives 0 and 0.
	 */
	public static String formatTimeSpan(long time) {
		int h = 0;
		int m = 0;
	
		if (time >= 3600000) {
			h = (int) (time / 3600000);
			time -= h * 3600000L;
		}

		if (time >= 60000) {
			m = (int) (time / 60000);
		}

		return h + "小时" + m + "分";
	}

	/**
	 * This is the same hour and minute split as formatTimeSpan, returned as numbers under the keys
	 * h and m.
	 */
	public static Map<String, Integer> formatTime(long time) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		int h = 0;
		int m = 0;

		if (time >= 3600000) {
			h = (int) (time / 3600000);
			time -= h * 3600000L;
		}

		if (time >= 60000) {
			m = (int) (time / 60000);
		}

		map.put("h", h);
		map.put("m", m);

		return map;
	}

	public static String formatFileSize(long size) {
		String fileSizeString = "";
		// Zero and negative sizes print as 0M rather than 0B.
		if (size <= 0) {
			fileSizeString = "0M";
		} else if (size < 1024) {
			fileSizeString = fileSizeFormat.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = fileSizeFormat.format((double) size / 1024) + "K";
		} else if (size < 1048576000) {
			fileSizeString = fileSizeFormat.format((double) size / 1048576)
					+ "M";
		} else if (size < 1073741824) {
			fileSizeString = "1G";
		} else {
			fileSizeString = fileSizeFormat.format((double) size / 1073741824)
					+ "G";
		}
		return fileSizeString;
	}

	/**
	 * @param isInteger
	 *            是否为整数,含小数点
	 */
	public static String formatFileSize(long size, boolean isInteger) {
		DecimalFormat df;
		// When isInteger is true, the '#0' pattern rounds to whole units. For example, 1536 bytes
		// gives 2K instead of 1.5K.
		if (isInteger) {
			df = fileIntegerFormat;
		} else {
			df = fileDecimalFormat;
		}

		String fileSizeString = "";
		// Unlike the one-argument version, there is no zero or negative case here, so -5 prints as
		// -5B.
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
