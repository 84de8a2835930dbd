package com.dranora.ortho;

import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

import org.junit.Ignore;

/**
 * Test fixture, not a test: runs the program side of a test in a JVM of its own, for the jobs that
 * end with the program quitting (which ends its JVM). The main class given plays the program (it
 * starts it with TestProgram) and prints what the host needs on its standard output.
 */
@Ignore("test fixture")
public final class ProgramProcess {

	private static final String END = new String("end of output");

	private final Process mProcess;
	private final BlockingQueue<String> mLines = new LinkedBlockingQueue<String>();

	/**
	 * Starts main of the given class, with the test class path, the run-time flags and the
	 * arguments given.
	 */
	public ProgramProcess(Class<?> main, String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.desktop/javax.swing=ALL-UNNAMED",
				"--add-exports", "java.base/sun.net.smtp=ALL-UNNAMED",
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
				"-Djava.awt.headless=" + System.getProperty("java.awt.headless", "false"),
				main.getName()));
		command.addAll(Arrays.asList(args));
		mProcess = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				for (String line = output.readLine(); line != null; line = output.readLine()) {
					System.out.println("[program] " + line);
					mLines.add(line);
				}
			} catch (IOException ended) {
				// output closed
			}
			mLines.add(END);
		}, "ProgramOutput");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * @return the first output line, within a minute, that starts with the prefix (without it); the
	 *         process's other output is echoed
	 * @throws AssertionError if the output ends or the minute passes first
	 */
	public String readLine(String prefix) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		for (String line = mLines.poll(60, TimeUnit.SECONDS); line != null && line != END;
				line = mLines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length());
			}
		}
		throw new AssertionError("program did not print " + prefix);
	}

	/**
	 * @return the exit code, once the program has ended within the seconds given (else it is
	 *         stopped and an AssertionError thrown)
	 */
	public int exitCode(int seconds) throws Exception {
		if (!mProcess.waitFor(seconds, TimeUnit.SECONDS)) {
			mProcess.destroyForcibly();
			throw new AssertionError("program did not end within " + seconds + " s");
		}
		return mProcess.exitValue();
	}

	/** Ends the program, if it still runs. */
	public void destroy() {
		mProcess.destroyForcibly();
	}

	/**
	 * The user, who closes each dialog the program shows (as with OK) until the timer returned is
	 * stopped.
	 */
	public static Timer userClosesDialogs() {
		Timer user = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
		user.start();
		return user;
	}

	/**
	 * For the program side: the user closes the program's dialogs, and the JVM is kept alive for at
	 * most a minute, then ended with code 3.
	 */
	public static void awaitQuit() throws InterruptedException {
		userClosesDialogs();
		Thread.sleep(60000);
		System.exit(3);
	}
}
