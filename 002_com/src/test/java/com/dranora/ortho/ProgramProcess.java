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

	private final Process mProcess;
	private final BufferedReader mOutput;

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
		mOutput = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
	}

	/**
	 * @return the first output line that starts with the prefix (without it); the process's other
	 *         output is echoed
	 * @throws AssertionError if the output ends first
	 */
	public String readLine(String prefix) throws IOException {
		for (String line = mOutput.readLine(); line != null; line = mOutput.readLine()) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length());
			}
			System.out.println("[program] " + line);
		}
		throw new AssertionError("program ended before printing " + prefix);
	}

	/**
	 * @return the exit code, once the program has ended within the seconds given (else it is
	 *         stopped and an AssertionError thrown)
	 */
	public int exitCode(int seconds) throws Exception {
		Thread drain = new Thread(() -> {
			try {
				readLine("\u0000");
			} catch (Throwable ended) {
				// output closed
			}
		});
		drain.setDaemon(true);
		drain.start();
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
	 * For the program side: the user closes each dialog the program shows (as with OK), and the
	 * JVM is kept alive for at most a minute, then ended with code 3.
	 */
	public static void awaitQuit() throws InterruptedException {
		Timer user = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
		user.start();
		Thread.sleep(60000);
		System.exit(3);
	}
}
