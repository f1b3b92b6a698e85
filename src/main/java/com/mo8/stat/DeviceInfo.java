/*
 * Collects a one-time snapshot of device, SIM, network, app and storage facts into public static
 * fields that other code reads directly. initDeviceInfo fills them in one pass, guarded by
 * isInited. It also stores the Context that getNetWorkState needs later, so until it has run, that
 * method reports NS_UNKNOWN and the fields hold their defaults. Helpers read /proc files, StatFs,
 * and the telephony, Wi-Fi and package services. The size helpers cache their megabyte totals in
 * ROM, RAM and ExternalSD.
 */
package com.mo8.stat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mo8.andashi.utils.ShellUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class DeviceInfo {

	/**
	 * Codes returned by getNetWorkState; a connected mobile network maps only to NS_2G or NS_3G
	 * there.
	 */
	public class NetworkState {
		public final static int	NS_UNKNOWN	= 0;
		public final static int	NS_WIFI		= 1;
		public final static int	NS_2G		= 2;
		public final static int	NS_3G		= 3;
		public final static int	NS_4G		= 4;
	}

	public static String	userID				= "";
	public static String	resolution			= "";
	public static String	deviceName			= "";
	public static String	mac					= "";
	/**
	 * Written only when mac splits into exactly six colon-separated hex parts; otherwise it keeps
	 * its default bytes.
	 */
	public static byte[]	macAddress			= new byte[6];
	private static String	imei				= "";
	public static List<String> imeiList			= new ArrayList<String>();
	/**
	 * Null means not yet resolved; initCarrier returns this cached value once it is non-null.
	 */
	public static String carrier				= null;
	public static String	cpuModel			= "";
	public static String	deviceManufacturer	= "";
	public static String	packageName			= "";
	public static String	cpuName				= "";
	public static String	osVersion			= "";
	public static String	language			= "zh";
	public static String	appVersion			= "";
	public static int		versionCode			= 0;
	/**
	 * Whole hours of the raw zone offset, truncated toward zero by integer division.
	 */
	public static int		timeZone			= 8;
	public static int		installTime;
	public static String	packageCacheDir		= null;
	public static String	packageDataDir		= null;
	/**
	 * Totals in megabytes; 0 means not yet measured or the measurement failed, so the getters try
	 * again on the next call.
	 */
	public static int		ROM, RAM, ExternalSD;
	private static Context	ctx;

	/**
	 * Packs the long least significant byte first, e.g. 1 gives {1,0,0,0,0,0,0,0}.
	 */
	public static byte[]longToBytes(long x) {
		ByteBuffer buffer = ByteBuffer.allocate(8).order(
			ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(x);
		return buffer.array();
	}
	
	public static int SIM_State=0;

	/**
	 * Returns 1 when the SIM reports SIM_STATE_READY and 0 otherwise, including when there is no
	 * telephony service; the CDMA and non-CDMA branches apply the same test.
	 */
	public static int getSIM_STATE(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null){
			return 0;
		}
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return 1;
		}
		} else {
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return 1;
		}
		}
		return 0;
	}

	public DeviceInfo() {
	}
	private static boolean isInited=false;
	/**
	 * Runs once per process: later calls return at once after the flag is set. ctx is kept for
	 * getNetWorkState, so this must run before that method is useful.
	 */
	public static void initDeviceInfo(Context con) {
		if(isInited){
			return;
		}
		ctx = con;
		packageCacheDir = ctx.getCacheDir().getAbsolutePath();
		packageDataDir = ctx.getFilesDir().getAbsolutePath();
	
		
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int tw = dm.widthPixels;
		int th = dm.heightPixels;

		// The larger side comes first whatever the orientation, e.g. a 1080 by 1920 portrait
		// screen gives "1920x1080".
		if (tw > th) {
			resolution = "" + tw + "x" + th;
		} else {
			resolution = "" + th + "x" + tw;
		}
		
		deviceName = Build.MODEL;
		WifiManager wifiManager = (WifiManager) con
				.getSystemService(Context.WIFI_SERVICE);
		// Appended to the existing field rather than assigned, then tokenised below.
		mac += wifiManager.getConnectionInfo().getMacAddress();
		
		StringTokenizer st = new StringTokenizer(mac, ":");
		if (st.countTokens() == 6) {
			// byteValue keeps the low 8 bits, so a part "aa" (170) is stored as -86.
			Integer tmp = Integer.parseInt(st.nextToken(), 16);
			macAddress[0] = tmp.byteValue();
			tmp = Integer.parseInt(st.nextToken(), 16);
			macAddress[1] = tmp.byteValue();
			tmp = Integer.parseInt(st.nextToken(), 16);
			macAddress[2] = tmp.byteValue();
			tmp = Integer.parseInt(st.nextToken(), 16);
			macAddress[3] = tmp.byteValue();
			tmp = Integer.parseInt(st.nextToken(), 16);
			macAddress[4] = tmp.byteValue();
			tmp = Integer.parseInt(st.nextToken(), 16);
			macAddress[5] = tmp.byteValue();
		}

		TelephonyManager phoneService = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The returned string is split on commas, and each part becomes one entry of imeiList.
		imei += DoubleSimUtil.getImei(con, phoneService);
		StringTokenizer stemp = new StringTokenizer(imei, ",");
		while (stemp.hasMoreTokens()) {
			imeiList.add(stemp.nextToken());
		}

		String imsitmp = null;
		try {
			iccid += phoneService.getSimSerialNumber();
			imsitmp = phoneService.getSubscriberId(); // IMSI
		} catch (SecurityException e) {
			// Without the phone-state right, and from Android 10 on, the SIM ids are refused.
		}
		// When the IMSI was refused, imsitmp is null and Long.parseLong throws
		// NumberFormatException, so imsi keeps its default bytes.
		try {
			byte[] bitmp = longToBytes(Long.parseLong(imsitmp));
			for (int index = 0; index < bitmp.length; index++) {
				imsi[index] = bitmp[index];
			}
		} catch (NumberFormatException ex) {

		}

		// Both calls query the telephony service again rather than reuse phoneService.
		SIM_State=getSIM_STATE(con);
		
		initCarrier(con);
		
		
		cpuModel = getHardware();
		deviceManufacturer = Build.MANUFACTURER;
		packageName = con.getPackageName();
		cpuName = getProcessor();
		osVersion = Build.VERSION.RELEASE;
		language = Locale.getDefault().getLanguage();
		try {
			PackageManager pm = con.getPackageManager();
			PackageInfo info = pm.getPackageInfo(con.getPackageName(), 0);
			appVersion = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		
		Calendar cal = Calendar.getInstance();
		// For example, a +5:30 zone gives 19800000 / 3600000 = 5.
		timeZone = cal.getTimeZone().getRawOffset() / (60 * 60 * 1000);
		// firstInstallTime is in milliseconds; dividing by 1000 gives seconds that fit in an int.
		installTime = (int) (getAppFirstInstallTime(con) / 1000);
		ROM = getRomTotalSize();
		RAM = getTotalMemory();
		ExternalSD = getSDTotalSize();
		
		// Set only after every step has finished, so an exception above leaves it false and the
		// next call runs again.
		isInited=true;
	}

	/**
	 * Receives the IMSI parsed as a number and packed by longToBytes, little-endian.
	 */
	public static byte[] imsi = new byte[8];
	public static String iccid = "";
	
	/**
	 * Gives the same bytes as longToBytes, read one by one from the buffer.
	 */
	public static final byte[] longToByteArray(long value) {
	    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
	    buffer.putLong(value);
	    byte[] array = new byte[8];
	    for (int i=0; i<array.length; i++) {
	      array[i] = buffer.get(i);
	    }
	    return array;
	}

	/**
	 * Returns the text after ": " on the first /proc/cpuinfo line containing "Processor". If no
	 * line matches, result stays "" and the [1] index throws, so the caught exception leaves "" as
	 * the result.
	 */
	public static String getProcessor() {
		final String procCpuInfoStatus = "/proc/cpuinfo";
		String result = "";
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(procCpuInfoStatus), 50);
			String line;
			while ((line = r.readLine()) != null) {
				if (line.contains("Processor")) {
					result = line;
					break;
				}
			}
			result = result.split(":\\s")[1].trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	/**
	 * Same scan as getProcessor, but for the first line containing "Hardware"; it returns "" when
	 * no line matches or the file cannot be read.
	 */
	public static String getHardware() {
		final String procCpuInfoStatus = "/proc/cpuinfo";
		String result = "";
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(procCpuInfoStatus), 50);
			String line;
			while ((line = r.readLine()) != null) {
				if (line.contains("Hardware")) {
					result = line;
					break;
				}
			}
			result = result.split(":\\s")[1].trim();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	/**
	 * Parses the number between ':' and the first 'k' on the MemTotal line, e.g. "MemTotal:
	 * 3882232 kB" gives 3882232 / 1024 = 3791 MB. Any failure is swallowed and leaves RAM at its
	 * current value.
	 */
	private static int getTotalMemory() {
		if (RAM > 0) {
			return RAM;
		}
		final String procMemInfoStatus = "/proc/meminfo";
		String result = null;
		BufferedReader r = null;

		try {
			r = new BufferedReader(new FileReader(procMemInfoStatus), 50);
			String line;
			while ((line = r.readLine()) != null) {
				if (line.contains("MemTotal")) {
					result = line;
					break;
				}
			}
			int startIndex = result.indexOf(':');
			int endIndex = result.indexOf('k');
			RAM = Integer.parseInt(result.substring(startIndex + 1, endIndex)
					.trim()) / 1024;
		} catch (Throwable ex) {
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {
				}
			}
		}
		return RAM;
	}

	/**
	 * Multiplies block size by block count in long arithmetic before scaling to megabytes, e.g.
	 * 4096 × 2,000,000 bytes gives 7812.
	 */
	private static int getSDTotalSize() {
		if (ExternalSD > 0) {
			return ExternalSD;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long result = (blockSize * totalBlocks);
		ExternalSD = (int) (result / (1024 * 1024));
		return ExternalSD;
	}

	/**
	 * Same calculation as getSDTotalSize, applied to the data partition.
	 */
	private static int getRomTotalSize() {
		if (ROM > 0) {
			return ROM;
		}
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long result = (blockSize * totalBlocks);
		ROM = (int) (result / (1024 * 1024));
		return ROM;
	}

	/**
	 * Returns 1 or 0 so the result can be sent as a number.
	 */
	public static int isRoot() {
		return (ShellUtils.hasRooted()) ? 1 : 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static long getAppFirstInstallTime(Context context) {
		long installTime = 0L;
		PackageManager pm;
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(
						context.getPackageName(), 0);
				installTime = packageInfo.firstInstallTime;
			} else { // 2.2及以前版本来实现获取应用安装时间
				pm = context.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(
						context.getPackageName(), 0);
				String sAppFile = applicationInfo.sourceDir;
				File file = new File(sAppFile);
				installTime = file.lastModified();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installTime;
	}

	/**
	 * Maps each listed network type to slow (2G-class) or fast. Types not listed, including ones
	 * added in later API levels, leave isFast false.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isFast = false;
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT: {
				isFast = false;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_CDMA: {
				isFast = false;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_EDGE: {
				isFast = false;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_EHRPD: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_EVDO_0: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_EVDO_A: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_EVDO_B: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_GPRS: {
				isFast = false;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_HSDPA: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_HSPA: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_HSPAP: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_HSUPA: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_IDEN: {
				isFast = false;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_LTE: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_UMTS: {
				isFast = true;
				break;
			}
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
				isFast = false;
				break;
			}
		}
		return isFast;
	}

	/**
	 * Uses ctx from initDeviceInfo. A disconnected or absent network and any type other than WIFI
	 * or MOBILE give NS_UNKNOWN; fast mobile types, including LTE, give NS_3G.
	 */
	public static int getNetWorkState() {
		if (ctx == null) {
			return NetworkState.NS_UNKNOWN;
		}
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkState.NS_UNKNOWN;
		}
		String tp = info.getTypeName();
		if (tp.equalsIgnoreCase("WIFI")) {
			return NetworkState.NS_WIFI;
		} else if (tp.equalsIgnoreCase("MOBILE")) {
			if (isFastMobileNetwork(ctx)) { // 3G平台
				return NetworkState.NS_3G;
			} else {
				return NetworkState.NS_2G;
			}
		} else {
			return NetworkState.NS_UNKNOWN;
		}
	}
	
	/**
	 * Reads the operator code only when the SIM is ready, then replaces it with the short code
	 * from analysisMCCMNCInfo. When the SIM is not ready, carrier stays null here and so becomes
	 * "0".
	 */
	public static final String initCarrier(Context context) {
		if (carrier != null) {
			return carrier;
		}
		

		TelephonyManager phoneService = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (phoneService != null) {
			if (phoneService.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				if (phoneService.getSimState() == TelephonyManager.SIM_STATE_READY) {
					carrier = phoneService.getNetworkOperator();
				}
			} else {
				if (phoneService.getSimState() == TelephonyManager.SIM_STATE_READY) {
					carrier = phoneService.getSimOperator();
				}
			}
			carrier = analysisMCCMNCInfo();
		} else {
			carrier = "0";
		}
		return carrier;
	}
	
	/**
	 * Splits carrier into its first three digits and the rest. For MCC 460, known MNCs become "1",
	 * "2", "3" or "0", e.g. "46001" gives 460 and 1, so "2". Other MNCs under 460 and any other
	 * MCC keep the raw code.
	 */
	private static String analysisMCCMNCInfo(){
		if(carrier == null || "".equals(carrier) || carrier == "")
			return "0";
		int mcc = Integer.parseInt(carrier.substring(0, 3));
		int mnc = Integer.parseInt(carrier.substring(3));
		if(mcc == 460 ){
			if(mnc == 0 || mnc == 2 || mnc == 7){
				carrier = "1";
			}else if(mnc == 1 || mnc == 6 ){
				carrier = "2";
			}else if(mnc == 3 || mnc == 5 ){
				carrier = "3";
			}else if(mnc == 4 ){
				carrier = "0";
			}
			return carrier ;
		}
		return carrier ;
	}
}
