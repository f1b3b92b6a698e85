package com.mo8.andashi.rest.entites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The entities go through DbUtils the way the uninstall and autostart managers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDbTest {

	@Test
	public void entitiesRoundTripWithForeignKeysUniqueRowsAndIds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DbUtils du = DbUtils.create(context, context.getFilesDir().getPath(), "entities", 14, null);
		du.configAllowTransaction(true);
		assertNull(du.findAll(DisabledAutoBoot.class));

		// A new PkgInfo is stored through the DisabledAutoBoot that points at it.
		PkgInfo pkg = new PkgInfo();
		pkg.setPkgName("com.example.a");
		pkg.setLabel("A");
		DisabledAutoBoot disabled = new DisabledAutoBoot();
		disabled.setPkgInfo(pkg);
		disabled.setUpdateTimeStamp(1234L);
		du.save(disabled);
		assertTrue(pkg.getId() > 0);

		PkgInfo found = du.findFirst(Selector.from(PkgInfo.class).where("pkgName", "=", "com.example.a"));
		assertEquals(pkg, found);
		assertEquals("A", found.getLabel());
		assertEquals(2, found.isSuggestDisableAutoBoot());
		DisabledAutoBoot loaded = du.findFirst(Selector.from(DisabledAutoBoot.class).where("pkgInfoId", "=", found.getId()));
		assertEquals(1234L, loaded.getUpdateTimeStamp());
		assertEquals("com.example.a", loaded.getPkgInfo().getPkgName());

		// A second row for the same package breaks @Unique, and the whole batch is undone.
		PkgInfo other = new PkgInfo();
		other.setPkgName("com.example.b");
		DisabledAutoBoot b = new DisabledAutoBoot();
		b.setPkgInfo(other);
		DisabledAutoBoot again = new DisabledAutoBoot();
		again.setPkgInfo(found);
		try {
			du.saveAll(Arrays.asList(b, again));
			fail();
		} catch (DbException expected) {
		}
		assertNull(du.findFirst(Selector.from(PkgInfo.class).where("pkgName", "=", "com.example.b")));
		assertEquals(1, du.findAll(DisabledAutoBoot.class).size());

		// Deleting by condition; a row whose PkgInfo is gone reads with no PkgInfo.
		du.delete(WhiteAutoBoot.class, WhereBuilder.b("pkgInfoId", "=", found.getId()));
		du.delete(found);
		assertNull(du.findAll(DisabledAutoBoot.class).get(0).getPkgInfo());
		du.delete(DisabledAutoBoot.class, WhereBuilder.b("pkgInfoId", "=", found.getId()));
		assertEquals(0, du.findAll(DisabledAutoBoot.class).size());

		// A field of a type DbUtils does not store (the enum) is left out.
		TrashFile trash = new TrashFile();
		trash.setType(TrashFile.TrashType.APP);
		trash.setPath("/sdcard/a.apk");
		du.save(trash);
		TrashFile trashLoaded = du.findAll(TrashFile.class).get(0);
		assertEquals("/sdcard/a.apk", trashLoaded.getPath());
		assertNull(trashLoaded.getType());
	}
}
