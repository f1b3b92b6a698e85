/*
 * Turns millisecond times, byte counts and percentages into display strings. The three
 * DecimalFormat fields are shared by both file-size methods.
 */
package com.mo8.andashi.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FormatUtils {
	private static DecimalFormat fileSizeFormat = new DecimalFormat("#0.#");
	private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
	private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.0#");

	public static String formatDate(long times, String format) {
		// A new formatter is made on every call and uses the default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(times);
		return sdf.format(date);
	}

	public static String formatDateSecond(long times) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
		Date date = new Date(times);
		return sdf.format(date);
	}

	/**
	 * The comparisons are strict, so exactly 3,600,000 ms gives h = 0 and m = 60. For 5,400,000
	 * ms, h = 1 leaves 1,800,000 ms, which gives "1小时30分". Seconds are dropped.
	 */
	public static String formatTimeSpan(long time) {
		int h = 0;
		int m = 0;
		if (time > 1000 * 60 * 60) {
			h = (int) (time / 1000 / 60 / 60);
			time = time - h * 1000L * 60 * 60;
		}
		if (time > 1000 * 60) {
			m = (int) (time / 1000 / 60);
		}
		return h + "小时" + m + "分";
	}

	/**
	 * Uses the same hour and minute split as formatTimeSpan, returned under the keys "h" and "m".
	 */
	public static Map<String, Integer> formatTime(long time) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		int h = 0;
		int m = 0;
		/*
		 * 1秒=1000毫秒 1分钟=60×1000=60000毫秒 1小时=60×60×1000=3600000毫秒 1天=24×60×60×1000=86400000毫秒
		 */
		if (time > 1000 * 60 * 60) {
			h = (int) (time / 1000 / 60 / 60);
			time = time - h * 1000L * 60 * 60;
		}
		if (time > 1000 * 60) {
			m = (int) (time / 1000 / 60);
		}
		map.put("h", h);
		map.put("m", m);
		return map;
	}

	/**
	 * The pattern keeps at most one decimal, so 1536 gives "1.5K" and 5,000,000 gives "4.8M". Zero
	 * or negative sizes give "0M", and sizes from 1,048,576,000 up to 1,073,741,823 give exactly
	 * "1G".
	 */
	public static String formatFileSize(long size) {
		String fileSizeString;
		if (size <= 0) {
			fileSizeString = "0M";
		} else if (size < 1024) {
			fileSizeString = fileSizeFormat.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = fileSizeFormat.format(((double) size / 1024)) + "K";
		} else if (size < 1048576 * 1000) {
			fileSizeString = fileSizeFormat.format(((double) size / 1048576))
					+ "M";
		} else if (size < 1073741824L) {
			fileSizeString = "1G";
		} else {
			fileSizeString = fileSizeFormat.format(((double) size / 1073741824))
					+ "G";
		}
		return fileSizeString;
	}

	public static String formatFileSize(long size, boolean isInteger) {
		String fileSizeString;
		// With isInteger, 1536 gives "2KB"; otherwise it gives "1.5KB", keeping one or two
		// decimals. Negative sizes fall into the byte branch.
		DecimalFormat df = isInteger ? fileIntegerFormat : fileDecimalFormat;
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format(size / 1024D) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format(size / 1048576D) + "MB";
		} else {
			fileSizeString = df.format(size / 1073741824D) + "GB";
		}
		return fileSizeString;
	}


	public static String formatDouble(double dbVal) {
		if(dbVal < 0.1) {
			return "<0.1%";
		}
		// Input is taken as a percentage already, so 12.345 gives "12.3%". The decimal separator
		// follows the default locale.
		return String.format("%1$.1f%%", dbVal);
	}
}
