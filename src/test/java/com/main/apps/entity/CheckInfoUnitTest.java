/*
 * Checks how CheckInfoUnit summarizes an AVLCheckUpdate. With only the virus library flagged, it
 * describes the library. With the engine flagged too, it describes the engine instead. With
 * neither flagged, it gives no_update.
 */
package com.main.apps.entity;

import static org.junit.Assert.assertEquals;

import com.avl.engine.AVLCheckUpdate;

import org.junit.Test;

public class CheckInfoUnitTest {

	@Test
	public void describesTheAvailableUpdateEngineFirst() {
		AVLCheckUpdate update = new AVLCheckUpdate();
		update.engine_version = "2.1.0.1100";
		update.engine_size = 2 * 1024 * 1024;
		update.virusLib_update = 1;
		update.virusLib_version = "20261215.0002";
		// 3 * 1024 * 1024 / 2 bytes is 1.5 MB, shown as 1.50.
		update.virusLib_size = 3 * 1024 * 1024 / 2;
		CheckInfoUnit unit = new CheckInfoUnit(null);
		unit.analyInfo(update);
		assertEquals("病毒库是否需要更新: true \n病毒库大小(MB): 1.50 \n病毒库版本: 20261215.0002", unit.toString());

		update.engine_update = 1;
		unit.analyInfo(update);
		assertEquals("引擎是否需要更新: true \n引擎大小(MB): 2.00 \n引擎版本: 2.1.0.1100", unit.toString());

		update.engine_update = 0;
		update.virusLib_update = 0;
		unit.analyInfo(update);
		assertEquals("no_update", unit.toString());
	}
}
