package com.mo8.andashi.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands as root through the su found on PATH.
 */
public class ShellUtils {

	/**
	 * -1 until checked, then 1 when su ran a command (rooted) and 0 when it did not. Checked once.
	 */
	private static int _hasRooted = -1;

	public static synchronized boolean hasRooted() {
		if (_hasRooted == -1) {
			_hasRooted = runCmdWithoutResult("id") ? 1 : 0;
		}
		return _hasRooted > 0;
	}

	/**
	 * The root state as a number: greater than 0 when rooted.
	 */
	public static int get_hasRooted() {
		hasRooted();
		return _hasRooted;
	}

	/**
	 * Hands the command line to su's shell and returns true when it exits with 0. Without su (no
	 * root, or root refused) it returns false.
	 */
	public static boolean runCmdWithoutResult(String cmd) {
		Process process = null;
		try {
			process = new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStream os = process.getOutputStream();
			os.write((cmd + "\nexit\n").getBytes("UTF-8"));
			os.flush();
			os.close();
			// The output is read to the end so that a talkative command cannot block on a full pipe.
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
			}
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * The block device mounted on /system (on a system-as-root device, the one mounted on /), read
	 * from /proc/mounts; null when neither is found.
	 */
	public static String getSystemDev() {
		String rootDev = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(" ");
				if (fields.length < 2) {
					continue;
				}
				if (fields[1].equals("/system")) {
					return fields[0];
				}
				if (fields[1].equals("/")) {
					rootDev = fields[0];
				}
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return rootDev;
	}
}
