/*
 * Persists, through the xUtils DbUtils table mapping, when a package was last launched and last
 * exited, tied to the PkgInfo row of that package.
 */
package com.mo8.autoboot.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.mo8.andashi.rest.entites.EntityBase;
import com.mo8.andashi.rest.entites.PkgInfo;

import java.util.Date;

@Table(name = "PkgLaunchInfo")
public class PkgLaunchInfo extends EntityBase{
	/**
	 * 上次执行时间
	 */
	@Column(column = "lastLaunchTime")
	private Date lastLaunchTime;

	/**
	 * 上次退出时间
	 */
	@Column(column = "lastExitTime")
	private Date lastExitTime;
	
	
	/**
	 * The pkgInfoId column stores the id of the linked PkgInfo row.
	 */
	@Foreign(column = "pkgInfoId", foreign = "id")
	private PkgInfo pkgInfo;

	public Date getLastLaunchTime() {
		return lastLaunchTime;
	}

	public void setLastLaunchTime(Date lastLaunchTime) {
		this.lastLaunchTime = lastLaunchTime;
	}

	public Date getLastExitTime() {
		return lastExitTime;
	}

	public void setLastExitTime(Date lastExitTime) {
		this.lastExitTime = lastExitTime;
	}

	public PkgInfo getPkgInfo() {
		return pkgInfo;
	}

	public void setPkgInfo(PkgInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
	}
	
}
