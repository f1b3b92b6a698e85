package com.mo8.andashi.model;

/**
 * A group of the system-app list: its title and how many apps it holds.
 */
public class SystemType {

	private String systemType;
	private int count;

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
