package com.mo8.andashi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Root comes from the su on PATH: the build puts stubs/bin first (rooted device); a process whose PATH
 * has no su is the phone without root.
 */
public class ShellUtilsTest {

	@Test
	public void withStubsBinOnPathCommandsRunAsRootAndReportTheirExitCode() throws Exception {
		assertTrue(ShellUtils.hasRooted());
		assertTrue(ShellUtils.get_hasRooted() > 0);

		// A caller's command line: chained with &&, quoted and with an escaped '$', goes to the shell whole.
		String pkg = "com.example.shell" + System.nanoTime();
		assertTrue(ShellUtils.runCmdWithoutResult("export X=1 && pm disable '" + pkg + "' && andashi_service disable " + pkg + "/.A\\$B"));
		String log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("pm disable " + pkg + "\n"));
		assertTrue(log, log.contains("andashi_service disable " + pkg + "/.A$B\n"));

		assertFalse(ShellUtils.runCmdWithoutResult("test -e /no/such/file"));
		assertFalse(ShellUtils.runCmdWithoutResult("false && pm disable " + pkg));
	}

	@Test
	public void withoutSuOnPathThereIsNoRoot() throws Exception {
		File emptyDir = Files.createTempDirectory("nosu").toFile();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), NoRootProbe.class.getName());
		pb.environment().put("PATH", emptyDir.getPath());
		Process process = pb.inheritIO().start();
		assertEquals("hasRooted=false, get_hasRooted=0, runCmdWithoutResult=false", 0, process.waitFor());
		emptyDir.delete();
	}

	/** Run in a process without su on PATH: exit code 0 when ShellUtils reports no root and runs nothing. */
	public static class NoRootProbe {
		public static void main(String[] args) {
			int failures = 0;
			if (ShellUtils.hasRooted()) {
				failures |= 1;
			}
			if (ShellUtils.get_hasRooted() != 0) {
				failures |= 2;
			}
			if (ShellUtils.runCmdWithoutResult("true")) {
				failures |= 4;
			}
			System.exit(failures);
		}
	}

	private static File logFile() {
		String dir = System.getenv("STUBS_BIN_LOG_DIR");
		if (dir == null) {
			dir = System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp";
		}
		return new File(dir, "stubs-bin.log");
	}
}
