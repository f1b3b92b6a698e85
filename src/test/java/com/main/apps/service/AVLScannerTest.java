/*
 * Runs AVLScanner's two scans through the bound AVLScanService and records each listener event as
 * a string. sdScan walks the given directories and reports each file by its path and file name;
 * deepScan walks installed apps and reports each by package and label. Content equal to SAMPLE
 * comes back with a virus name, any other content with an empty one.
 */
package com.main.apps.service;

import static com.main.apps.service.AvlTesting.bindScanService;
import static com.main.apps.service.AvlTesting.installApp;
import static com.main.apps.service.AvlTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.avl.engine.AVLScanListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVLScannerTest {
	/**
	 * Written both to a loose file and to one installed app's APK, so each scan finds exactly one
	 * flagged item.
	 */
	private static final String SAMPLE = "AVL-STANDIN-TEST-SAMPLE\n";

	@Test
	public void sdScanAndDeepScanRunThroughTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File sd = new File(app.getCacheDir(), "sd");
		File note = write(new File(sd, "note.txt"), "hello");
		File sample = write(new File(sd, "download/game.apk"), SAMPLE);
		// The source path points at the APK the deep scan reads, so viewer is flagged and clock is
		// not.
		installApp("com.example.viewer", "看图", write(new File(app.getCacheDir(), "viewer.apk"), SAMPLE).getPath());
		installApp("com.example.clock", "时钟", write(new File(app.getCacheDir(), "clock.apk"), "clock").getPath());
		bindScanService();
		final Recorder recorder = new Recorder();
		AVLScanner scanner = new AVLScanner(app);
		scanner.setIScanListener(new ScanListener(recorder));

		scanner.sdScan(Collections.singletonList(sd.getPath()));
		waitUntil(() -> recorder.events.contains("finished"));
		// For a file the event holds its full path, its bare name and the virus name; a clean file
		// has an empty virus name, hence the trailing space.
		assertTrue(recorder.events.contains("end " + sample.getPath() + " game.apk Test/Android.AvlSample.a"));
		assertTrue(recorder.events.contains("end " + note.getPath() + " note.txt "));
		assertEquals("start", recorder.events.get(0));
		// Start comes first and the count of files found, two, second; end events may come in any
		// order, so they are checked with contains.
		assertEquals("count 2", recorder.events.get(1));

		// Clearing first keeps the earlier finished event from ending the next wait at once.
		recorder.events.clear();
		scanner.deepScan();
		waitUntil(() -> recorder.events.contains("finished"));
		assertTrue(recorder.events.contains("end com.example.viewer 看图 Test/Android.AvlSample.a"));
		assertTrue(recorder.events.contains("end com.example.clock 时钟 "));
	}

	/**
	 * Creates the parent folders, writes the text as UTF-8 and returns the file so a call can be
	 * nested inside installApp.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Keeps events in arrival order; the progress callback is left empty since only results and
	 * the order of start and count are checked.
	 */
	static class Recorder implements AVLScanListener {
		final List<String> events = new ArrayList<String>();

		public void ScanStart() {
			events.add("start");
		}

		public void ScanCount(int count) {
			events.add("count " + count);
		}

		public void ScanSingleIng(String appName, String pkgName, String path) {
		}

		public void ScanSingleEnd(int result, String virusName, String pkgName, String sampleName) {
			events.add("end " + pkgName + " " + sampleName + " " + virusName);
		}

		public void ScanStop() {
			events.add("stop");
		}

		public void ScanFinished() {
			events.add("finished");
		}

		public void onCrash() {
			events.add("crash");
		}
	}
}
