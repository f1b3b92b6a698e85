package com.mo8.autoboot.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ComparatorsTest {

	private static AutobootPackageInfo app(String label, int suggest, long time) {
		AutobootPackageInfo info = new AutobootPackageInfo();
		info.setPackageName("org.demo." + label);
		info.setLabel(label);
		info.setSuggestDisableAutoBoot(suggest);
		info.setTime(time);
		return info;
	}

	private static String labels(List<AutobootPackageInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (AutobootPackageInfo info : list) {
			sb.append(info.getLabel()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Allowed page: apps the database suggests forbidding first, prudent ones last, then by name. */
	@Test
	public void allowedPageSortsSuggestedFirstThenByName() {
		List<AutobootPackageInfo> list = new ArrayList<AutobootPackageInfo>();
		list.add(app("b", AutobootPackageInfo.AOTO_NONE, 0));
		list.add(app("p", AutobootPackageInfo.AOTO_PRUDENT, 0));
		list.add(app("s", AutobootPackageInfo.AOTO_SUGGEST, 0));
		list.add(app("a", AutobootPackageInfo.AOTO_NONE, 0));
		list.add(app("o", AutobootPackageInfo.AOTO_OBSTINATE, 0));
		list.add(app("f", AutobootPackageInfo.AOTO_FORBID, 0));
		Collections.sort(list, new DefaultComparator());
		assertEquals("f o s a b p", labels(list));
		assertConsistent(new DefaultComparator());
	}

	/** Forbidden page: newest forbid time first, apps without a record (0) last. */
	@Test
	public void forbiddenPageSortsNewestFirst() {
		List<AutobootPackageInfo> list = new ArrayList<AutobootPackageInfo>();
		list.add(app("none", 2, 0));
		list.add(app("old", 2, 1000));
		list.add(app("new", 2, Long.MAX_VALUE - 1));
		list.add(app("mid", 2, 5000));
		Collections.sort(list, new DefaultforbidComparator());
		assertEquals("new mid old none", labels(list));
		assertConsistent(new DefaultforbidComparator());
	}

	private static com.mo8.andashi.model.AppInfo uninstallApp(String label, int risk) {
		com.mo8.andashi.model.AppInfo info = new com.mo8.andashi.model.AppInfo();
		info.setLabel(label);
		if (risk >= 0) {
			com.mo8.andashi.rest.entites.PkgInfo pkgInfo = new com.mo8.andashi.rest.entites.PkgInfo();
			pkgInfo.setRiskLabel(risk);
			info.setPkgInfo(pkgInfo);
		}
		return info;
	}

	/** Uninstall list: an app without a PkgInfo keeps its own order, here one taken 37 days ago, so it comes first. */
	@Test
	public void uninstallOrderKeepsAnOldOrderFirst() {
		com.mo8.andashi.model.AppInfo old = uninstallApp("old", -1);
		old.defaultOrder = System.currentTimeMillis() - (3L << 30);
		List<com.mo8.andashi.model.AppInfo> list = new ArrayList<com.mo8.andashi.model.AppInfo>();
		list.add(uninstallApp("plain", 0));
		list.add(old);
		Collections.sort(list, new com.mo8.andashi.model.sort.DefaultComparator());
		assertEquals("old", list.get(0).getLabel());
	}

	/** Uninstall list: two apps of the same rank compare equal both ways, however long the sort takes. */
	@Test
	public void uninstallOrderOfEqualRanksHoldsWhileTheClockTicks() {
		java.util.Comparator<com.mo8.andashi.model.AppInfo> c = new com.mo8.andashi.model.sort.DefaultComparator();
		com.mo8.andashi.model.AppInfo a = uninstallApp("a", 1), b = uninstallApp("b", 1);
		for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end;) {
			assertEquals(Integer.signum(c.compare(a, b)), -Integer.signum(c.compare(b, a)));
		}
	}

	/** TimSort, which Android always uses, needs a comparator that keeps the contract on any list with ties. */
	private static void assertConsistent(java.util.Comparator<AutobootPackageInfo> c) {
		Random random = new Random(7);
		List<AutobootPackageInfo> list = new ArrayList<AutobootPackageInfo>();
		for (int i = 0; i < 2000; i++) {
			list.add(app("" + (char) ('a' + random.nextInt(4)), random.nextInt(5), random.nextInt(4) * (long) Integer.MAX_VALUE * 3));
		}
		for (AutobootPackageInfo x : list.subList(0, 60)) {
			for (AutobootPackageInfo y : list.subList(0, 60)) {
				assertEquals(Integer.signum(c.compare(x, y)), -Integer.signum(c.compare(y, x)));
			}
		}
		Collections.sort(list, c);
		for (int i = 1; i < list.size(); i++) {
			assertEquals(true, c.compare(list.get(i - 1), list.get(i)) <= 0);
		}
	}
}
