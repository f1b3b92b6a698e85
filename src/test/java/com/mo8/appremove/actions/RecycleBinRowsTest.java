package com.mo8.appremove.actions;

import static com.mo8.appremove.UninstallTestSupport.freshStart;
import static com.mo8.appremove.UninstallTestSupport.installSystemApp;
import static com.mo8.appremove.UninstallTestSupport.sendPackageBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lidroid.xutils.DbUtils;
import com.mo8.andashi.model.AppInfo;
import com.mo8.andashi.rest.entites.SysAppUninstall;
import com.mo8.andashi.utils.AppUtils;
import com.mo8.andashi.utils.DbHelper;

import java.io.File;
import java.util.List;

/**
 * The recycle-bin rows the uninstall manager and the recycle bin rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinRowsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<SysAppUninstall> rows() throws Exception {
		return DbHelper.getDbUtils(app).findAll(SysAppUninstall.class);
	}

	/** The bin as FindRecycleAppAction reads it (rooted: from the rows). */
	@SuppressWarnings("unchecked")
	private List<AppInfo> binAsRead() {
		final Message[] sent = new Message[1];
		new FindRecycleAppAction(app, new Handler() {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sent[0] = msg;
				return true;
			}
		}, null).doBackground();
		return (List<AppInfo>) sent[0].obj;
	}

	/**
	 * A moved app leaves a row with what the bin shows (size from the apk file, description from the
	 * bundled PkgInfo); the bin keeps showing it after the apk is gone; reinstalling the package drops
	 * the row.
	 */
	@Test
	public void uninstallWritesRowThatTheBinReadsAndReinstallDrops() throws Exception {
		freshStart(null);
		String apk = installSystemApp("com.baidu.searchbox", "百度搜索", "5.1", 3000).applicationInfo.sourceDir;
		AppInfo ai = AppUtils.loadAppInfo(app, "com.baidu.searchbox");
		UninstallSystemAppAction uninstall = new UninstallSystemAppAction(app, null, ai, null);
		uninstall.doBackground();

		SysAppUninstall row = rows().get(0);
		assertEquals(1, rows().size());
		assertEquals("com.baidu.searchbox|百度搜索|" + apk + "|3000|5.1", row.getPkgName() + "|" + row.getLabel() + "|"
				+ row.getFilePath() + "|" + row.getApkSize() + "|" + row.getVersionName());
		assertEquals("预装的搜索软件，卸载后不影响系统使用。", row.getDeleteDescription());

		assertTrue(new File(apk).delete());
		AppInfo read = binAsRead().get(0);
		assertEquals("百度搜索|3000|预装的搜索软件，卸载后不影响系统使用。",
				read.getLabel() + "|" + read.getApkSize() + "|" + read.getPkgInfo().getDeleteDescription());

		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.baidu.searchbox");
		assertEquals(0, rows().size());
	}

	/** A restore keeps the row when it fails (no root) and drops it when it succeeds. */
	@Test
	public void restoreDropsRowOnlyOnSuccess() throws Exception {
		freshStart(false);
		DbUtils du = DbHelper.getDbUtils(app);
		SysAppUninstall row = new SysAppUninstall();
		row.setPkgName("com.vendor.notes");
		row.setLabel("便签");
		row.setFilePath("/system/app/Notes.apk");
		du.save(row);
		AppInfo ai = new AppInfo();
		ai.setPkgName("com.vendor.notes");
		ai.setApkPath("/system/app/Notes.apk");

		new RecycleSystemAppAction(app, ai, null).doBackground();
		assertEquals(1, rows().size());

		freshStart(true);
		new RecycleSystemAppAction(app, ai, null).doBackground();
		assertEquals(0, rows().size());
	}
}
