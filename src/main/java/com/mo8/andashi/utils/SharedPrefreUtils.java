/*
 * Wraps one private preference file named "andashi", opened once and cached in the static sp field
 * that every method first fills through getSharedPreferences. The typed put and get methods
 * lower-case their keys and return fixed fallbacks for missing keys. Higher-level methods keep a
 * running uninstall count and size, and a per-month start date built from stored year, month and
 * day.
 */
package com.mo8.andashi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Map;

/**
 * SharedPreferences封装类
 */
public class SharedPrefreUtils {

	/**
	 * Set on the first call from the Context given then, and reused by all later calls.
	 */
	private static SharedPreferences sp = null;
	private static final String ANDASHI = "andashi";
	private static final String FIRST_START = "firstStart";

	private static final String UNINSTALL_TOTAL_COUNT = "uninstall_total_count";
	private static final String UNINSTALL_TOTAL_SIZE = "uninstall_total_size";

	private static final String MOBILE_TRAFFIC_DATE_YEAR = "mobile_traffic_date_year";
	private static final String MOBILE_TRAFFIC_DATE_MONTH = "mobile_traffic_date_month";
	private static final String MOBILE_TRAFFIC_DATE_DAY = "mobile_traffic_date_day";

    /**
     * 存储string数据
     *
     * @param key
     *            (string类型)
     * @param value
     *            (string类型)
     */
    public static void putString(Context context, String key, String value) {
        if (!(key == null || "".equals(key))) {
            getSharedPreferences(context);
            try {
                // A null or empty key is ignored. commit writes synchronously, and its result is
                // not checked.
                sp.edit().putString(key.toLowerCase(), value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储boolean数据
     *
     * @param key
     *            (string类型)
     * @param value
     *            (boolean类型)
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        if (!(key == null || "".equals(key))) {
            getSharedPreferences(context);
            try {
                // A null Boolean fails while unboxing inside the try, so the exception is printed
                // and nothing is stored; the other typed puts behave the same way.
                sp.edit().putBoolean(key.toLowerCase(), value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储float数据
     *
     * @param key
     *            (string类型)
     * @param value
     *            (float类型)
     */
    public static void putFloat(Context context, String key, Float value) {
        if (!(key == null || "".equals(key))) {
            getSharedPreferences(context);
            try {
                sp.edit().putFloat(key.toLowerCase(), value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存int型数据
     * @param key
     *            (string类型)
     * @param value
     *            (int类型)
     */
    public static void putInt(Context context, String key, Integer value) {
        if (!(key == null || "".equals(key))) {
            getSharedPreferences(context);
            try {
                sp.edit().putInt(key.toLowerCase(), value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存long型数据
     * @param key
     *            (string类型)
     * @param value
     *            (long类型)
     */
    public static void putLong(Context context, String key, Long value) {
        if (!(key == null || "".equals(key))) {
            getSharedPreferences(context);
            try {
                sp.edit().putLong(key.toLowerCase(), value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将全部数据存储
     *
     * @param map
     *            (Map<String,Object>类型)
     */
    public static void putAll(Context context, Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            getSharedPreferences(context);
            SharedPreferences.Editor edit = sp.edit();
            for (String key : map.keySet()) {
                if (!(key == null || "".equals(key))) {
                    try {
                        // Every value is stored as a String, so 5 becomes "5" and a null value
                        // becomes "null". Reading such a key back with getInt throws
                        // ClassCastException. All entries are written in one commit at the end.
                        edit.putString(key.toLowerCase(), String.valueOf(map.get(key)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            edit.commit();
        }
    }

    /**
     * 获取字符串数据
     *
     * @param key
     *            (string类型)
     * @return String
     */
    public static String getString(Context context, String key) {
        getSharedPreferences(context);
        // The key must be non-null, because toLowerCase is called on it. A missing key returns ""
        // here.
        return sp.contains(key.toLowerCase()) ? sp.getString(key.toLowerCase(), "") : "";
    }

    /**
     * 获取字符串数据
     *
     * @param key
     *            (string类型)
     * @return String
     */
    public static String getString(Context context, String key, String defValue) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? sp.getString(key.toLowerCase(), defValue) : defValue;
    }

    /**
     * 获取boolean数据
     *
     * @param key
     *            (string类型)
     * @return Boolean
     */
    public static Boolean getBoolean(Context context, String key) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? sp.getBoolean(key.toLowerCase(), false) : false;
    }

    /**
     * 获取boolean数据
     *
     * @param key
     *            (string类型)
     * @return Boolean
     */
    public static Boolean getBoolean(Context context, String key, boolean defValue) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? sp.getBoolean(key.toLowerCase(),
                defValue) : defValue;
    }

    /**
     * 获取float数据
     *
     * @param key
     *            (string类型)
     * @return Float
     */
    public static Float getFloat(Context context, String key) {
        getSharedPreferences(context);
        // A missing key returns -1. A key stored with another type throws ClassCastException from
        // SharedPreferences.
        return sp.contains(key.toLowerCase()) ? sp.getFloat(key.toLowerCase(), -1) : -1;
    }

    /**
     * 获取float数据
     *
     * @param key
     *            (string类型)
     * @return Float
     */
    public static Float getFloat(Context context, String key, Float defValue) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? Float.valueOf(sp.getFloat(key.toLowerCase(), defValue)) : defValue;
    }

    /**
     * 获得int数据
     *
     * @param key
     *            (string类型)
     * @return int
     */
    public static Integer getInt(Context context, String key) {
        getSharedPreferences(context);
        // The sentinel -1 is also a storable value, so it cannot tell a missing key from a stored
        // -1.
        return sp.contains(key.toLowerCase()) ? sp.getInt(key.toLowerCase(), -1) : -1;
    }

    /**
     * 获得int数据
     *
     * @param key
     *            (string类型)
     * @return int
     */
    public static Integer getInt(Context context, String key, Integer defValue) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? Integer.valueOf(sp.getInt(key.toLowerCase(), defValue)) : defValue;
    }

    /**
     * 获取long数据
     *
     * @param key
     *            (string类型)
     * @return long
     */
    public static Long getLong(Context context, String key) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? sp.getLong(key.toLowerCase(), -1) : -1;
    }

    /**
     * 获取long数据
     *
     * @param key
     *            (string类型)
     * @return long
     */
    public static Long getLong(Context context, String key, Long defValue) {
        getSharedPreferences(context);
        return sp.contains(key.toLowerCase()) ? Long.valueOf(sp.getLong(key.toLowerCase(), defValue)) : defValue;
    }

    /**
     * 取得全部数据
     *
     * @return Map<String, ?>
     */
    public static Map<String, ?> getAll(Context context) {
        getSharedPreferences(context);
        return sp.getAll();
    }

	/**
	 * 保存程序首次启动
	 * 
	 * @param context
	 * @param firstStart
	 */
	public static void saveFirstStart(Context context, boolean firstStart) {
		getSharedPreferences(context);
		// This key is not lower-cased, so putBoolean(context, "firstStart", …) writes
		// "firststart", a separate entry.
		sp.edit().putBoolean(FIRST_START, firstStart).commit();
	}

	/**
	 * 判断程序是否第一次启动
	 * 
	 * @param context
	 */
	public static boolean isFirstStart(Context context) {
		getSharedPreferences(context);
		// Returns true until saveFirstStart stores a value.
		return sp.getBoolean(FIRST_START, true);
	}

	/**
	 * 清除记录
	 * 
	 * @param context
	 */
	public static void remove(Context context, String key) {
		getSharedPreferences(context);
		// The key is used as given, so removing an entry written by a typed put needs the
		// lower-case form.
		sp.edit().remove(key).commit();
	}

    /**
     * 初始化指定名称的SharedPreferences实例
     *
     * @param context
     *            (Context类型)
     */
	private static void getSharedPreferences(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(ANDASHI, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Each call counts one uninstall and adds its size. For a stored count of 2 and 10,485,760
	 * bytes, a 5,242,880-byte call stores 3 and 15,728,640.
	 */
	public static void setTotalUninstall(Context context, long size) {
		getSharedPreferences(context);
		int count = getInt(context, UNINSTALL_TOTAL_COUNT, 0);
		long totalSize = getLong(context, UNINSTALL_TOTAL_SIZE, 0l);

		putInt(context, UNINSTALL_TOTAL_COUNT, count + 1);
		putLong(context, UNINSTALL_TOTAL_SIZE, totalSize + size);
	}

	public static String getTotalUninstall(Context context) {
		int count = getInt(context, UNINSTALL_TOTAL_COUNT, 0);
		long totalSize = getLong(context, UNINSTALL_TOTAL_SIZE, 0l);

		// Returns null until both totals are non-zero. Otherwise it returns HTML text, for example
		// a total of 5,000,000 bytes is shown as 4.8M.
		if(count == 0 || totalSize == 0) {
			return null;
		}
		return "小贴士：已为您累计释放空间<font color=#61A0CE>"+FormatUtils.formatFileSize(totalSize)+"</font>。";
	}

	private static void setMobileTrafficDate(Context context) {
		getSharedPreferences(context);
		Calendar calendar = Calendar.getInstance();
		putInt(context, MOBILE_TRAFFIC_DATE_YEAR, calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, and it is stored as is and later passed back to
		// Calendar.set, so both sides agree.
		putInt(context, MOBILE_TRAFFIC_DATE_MONTH, calendar.get(Calendar.MONTH));
		// The first call, with no stored day, records today's day of month. Every later call, made
		// when the month or year changes, resets the day to 1.
		if (getInt(context, MOBILE_TRAFFIC_DATE_DAY) == -1) {
			putInt(context, MOBILE_TRAFFIC_DATE_DAY, calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			putInt(context, MOBILE_TRAFFIC_DATE_DAY, 1);
		}
	}

	public static String getMobileTrafficDate(Context context) {
		Calendar calendar = Calendar.getInstance();
		// A missing year reads as -1, which never matches the current year, so the first call
		// always stores the date.
		if(getInt(context, MOBILE_TRAFFIC_DATE_YEAR) != calendar.get(Calendar.YEAR) || getInt(context, MOBILE_TRAFFIC_DATE_MONTH) != calendar.get(Calendar.MONTH)) {
			setMobileTrafficDate(context);
		}
		// The calendar keeps the current time of day, but the yyyy-MM-dd pattern drops it. A first
		// call on day 17 returns the 17th of this month, and a call in the next month returns its
		// 1st.
		calendar.set(getInt(context, MOBILE_TRAFFIC_DATE_YEAR), getInt(context, MOBILE_TRAFFIC_DATE_MONTH), getInt(context, MOBILE_TRAFFIC_DATE_DAY));
		return FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
	}

}
