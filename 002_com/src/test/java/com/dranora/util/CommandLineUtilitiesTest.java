package com.dranora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.archive.Archivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.security.RegistrationDetails;
import com.dranora.util.archivecheck.ArchiveChecker;
import com.dranora.util.i18n.I18NChecker;
import com.dranora.util.i18n.I18nEstimator;
import com.dranora.util.i18n.gentestres.GenerateTestResourcesCLI;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each command-line utility run by its main in its own JVM (several call
 * System.exit), in a temporary working folder holding the input made for it.
 */
public class CommandLineUtilitiesTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private int mExit;
	private String mOutput;

	/** Starts main in a new JVM in dir; returns the process, still running. */
	private static Process start(File dir, Class<?> main, List<String> jvmArgs, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("--add-exports");
		cmd.add("java.base/sun.net.smtp=ALL-UNNAMED");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(jvmArgs);
		cmd.add(main.getName());
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	/** Runs main to its end (60 s at most) and keeps exit code and output. */
	private void run(File dir, Class<?> main, String... args) throws Exception {
		Process p = start(dir, main, new ArrayList<String>(), args);
		byte[] out = p.getInputStream().readAllBytes();
		assertTrue("timed out", p.waitFor(60, TimeUnit.SECONDS));
		mExit = p.exitValue();
		mOutput = new String(out, StandardCharsets.UTF_8);
	}

	private File write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The mail reaches an SMTP server on localhost. */
	@Test
	public void emailerSendsToSmtpServer() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(30000);
		// The server name must contain a dot: localhost's loopback address, found at run time
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		Process p = start(mTemp.getRoot(), EMailer.class, Arrays.asList("-Dmail.smtp.port=" + server.getLocalPort()),
				host, "planner@example.com", "surgeon@example.com", "nurse@example.com", "Plan ready", "The plan is ready.");
		StringBuilder data = new StringBuilder();
		try {
			Socket s = server.accept();
			s.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII), true);
			out.print("220 localhost\r\n");
			out.flush();
			String line;
			boolean inData = false;
			while ((line = in.readLine()) != null) {
				if (inData) {
					if (line.equals(".")) {
						inData = false;
						out.print("250 queued\r\n");
					} else {
						data.append(line).append('\n');
					}
				} else if (line.startsWith("DATA")) {
					inData = true;
					out.print("354 go on\r\n");
				} else if (line.startsWith("QUIT")) {
					out.print("221 bye\r\n");
					out.flush();
					break;
				} else {
					data.append(line).append('\n');
					out.print("250 ok\r\n");
				}
				out.flush();
			}
			s.close();
			assertTrue("timed out", p.waitFor(30, TimeUnit.SECONDS));
			mOutput = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			server.close();
			p.destroy();
		}
		String mail = data.toString();
		assertTrue(mail, mail.contains("RCPT TO:<surgeon@example.com>"));
		assertTrue(mail, mail.contains("Cc: nurse@example.com"));
		assertTrue(mail, mail.contains("Subject: Plan ready"));
		assertTrue(mail, mail.contains("The plan is ready."));
		// the sent message is shown (queued without a window), no failure is reported
		assertTrue(mOutput, mOutput.contains("Email queued OK") && !mOutput.contains("Exception"));

		// a server name without a dot is refused with its message
		run(mTemp.getRoot(), EMailer.class, "localhost", "planner@example.com", "surgeon@example.com", "", "s", "m");
		assertTrue(mOutput, mOutput.contains("Email not queued") && !mOutput.contains("Exception"));
	}

	/**
	 * The class a source path names is loaded; its archived member class that the restore
	 * can't make by name is an error. A missing folder is reported as such.
	 */
	@Test
	public void archiveCheckerReportsMembersTheRestoreCantMake() throws Exception {
		write(mTemp.getRoot(), "src/com/dranora/util/CommandLineUtilitiesTest.java", "");
		run(mTemp.getRoot(), ArchiveChecker.class, "src");
		assertEquals(mOutput, 1, mExit);
		assertTrue(mOutput, mOutput.contains(ArchivedPlan.class.getName()));

		run(mTemp.getRoot(), ArchiveChecker.class, "missing");
		assertEquals(mOutput, 255, mExit);
		assertTrue(mOutput, mOutput.contains("Error - File not found?"));
	}

	/** The archive checker's input: an inner class, which has no no-argument constructor for the restore. */
	public class ArchivedPlan implements Archivable {
		public void restoreObjectArchive(ObjectRestoreStream restore) {
		}

		public void saveObjectArchive(ObjectArchiveStream save) {
		}

		public void restoreObjectArchiveData(ObjectRestoreStream stream) {
		}

		public void saveObjectArchiveData(ObjectArchiveStream stream) {
		}

		public void restoreToAction(Object action) {
		}
	}

	/** A hard-coded string and a locale-bound number parse are counted; the count is the exit code. */
	@Test
	public void i18nCheckerCountsProblemLines() throws Exception {
		write(mTemp.getRoot(), "src/com/acme/Plan.java", "package com.acme;\npublic class Plan {\n"
				+ "  String mTitle = \"Hip plan\";\n"
				+ "  String mKey = \"hip_plan\"; // NOI18N\n"
				+ "  double mAngle = Double.parseDouble(mKey);\n"
				+ "}\n");
		run(mTemp.getRoot(), I18NChecker.class, "src");
		assertEquals(mOutput, 2, mExit);
	}

	/** Words in string literals are counted. */
	@Test
	public void i18nEstimatorCountsWords() throws Exception {
		write(mTemp.getRoot(), "src/com/acme/Plan.java", "package com.acme;\npublic class Plan {\n"
				+ "  String mTitle = \"Total hip plan\";\n  String mNote = \"Done\";\n}\n");
		run(mTemp.getRoot(), I18nEstimator.class, "src");
		assertTrue(mOutput, mOutput.contains("Word count: 4"));
		assertTrue(mOutput, mOutput.contains("StringCount: 2"));
	}

	/** Bundles under src/ become pseudo-translated _TEST bundles under test/. */
	@Test
	public void generateTestResourcesWritesTestBundles() throws Exception {
		// the tool's root is D:/DEV/OV/, a relative path outside Windows
		write(mTemp.getRoot(), "D:/DEV/OV/src/com/acme/ResBundle.properties", "title=Hip plan\n");
		run(mTemp.getRoot(), GenerateTestResourcesCLI.class);
		assertEquals(mOutput, 0, mExit);
		File out = new File(mTemp.getRoot(), "D:/DEV/OV/test/com/acme/ResBundle_TEST.properties");
		assertTrue(mOutput, out.exists());
		assertTrue(read(out).contains("title=\\u00ABHip plan\\u00BB"));
	}

	/**
	 * ObfuscationTool fails on a Class.forName target missing from DashoPro_Excludes.txt,
	 * and writes the excludes into DashoPro.dox once it is listed, keeping the file's line order.
	 */
	@Test
	public void obfuscationToolChecksExcludes() throws Exception {
		File root = mTemp.getRoot();
		write(root, "src/com/acme/Loader.java", "package com.acme;\npublic class Loader {\n"
				+ "  Object load() throws Exception { return Class.forName(\"com.acme.Plugin\").newInstance(); }\n}\n");
		write(root, "obf/DashoPro.dox", "<dasho>\n    <entrypoints>\n    </entrypoints>\n</dasho>\n");
		write(root, "obf/DashoPro_Excludes.txt", "# excludes\ncom.acme.Loader\n");
		run(root, ObfuscationTool.class, "-o", "obf", "-s", "src");
		assertEquals(mOutput, 255, mExit);
		assertTrue(mOutput, mOutput.contains("Missing Exclude Class: com.acme.Plugin"));

		write(root, "obf/DashoPro_Excludes.txt", "# excludes\ncom.acme.Loader\ncom.acme.Plugin\n");
		run(root, ObfuscationTool.class, "-o", "obf", "-s", "src");
		assertEquals(mOutput, 0, mExit);
		String dox = read(new File(root, "obf/DashoPro.dox"));
		assertTrue(dox, dox.matches("(?s)<dasho>\\s+<entrypoints>\\s+<unconditional .*<classes name=\"com.acme.Plugin\"/>\\s+</entrypoints>\\s+</dasho>\\s*"));
	}

	/** An exclude "com.acme.*" names a class in a subpackage folder by its own package; no source folder is needed. */
	@Test
	public void obfuscationToolNamesSubpackageClasses() throws Exception {
		File root = mTemp.getRoot();
		write(root, "classes/com/acme/sub/Plugin.class", "");
		write(root, "obf/DashoPro.dox", "<dasho>\n    <entrypoints>\n    </entrypoints>\n</dasho>\n");
		write(root, "obf/DashoPro_Excludes.txt", "com.acme.*\n");
		run(root, ObfuscationTool.class, "-o", "obf", "-c", "classes");
		assertEquals(mOutput, 0, mExit);
		String dox = read(new File(root, "obf/DashoPro.dox"));
		assertTrue(dox, dox.contains("<classes name=\"com.acme.sub.Plugin\"/>"));
	}

	/** UnobfuscationTool lists the classes named in the DashO log. */
	@Test
	public void unobfuscationToolListsLoggedClasses() throws Exception {
		write(mTemp.getRoot(), "obf/DashoPro.log", "# DashO log\nAbstract class \"ACu\" java class (acu/ACu)\n"
				+ "Class \"Bx\" java class (com/acme/Bx)\nend\n");
		run(mTemp.getRoot(), UnobfuscationTool.class, "-o", "obf");
		assertEquals(mOutput, 0, mExit);
		assertTrue(mOutput, mOutput.contains("acu/ACu: Abstract class \"ACu\" java class"));
		assertTrue(mOutput, mOutput.contains("com/acme/Bx: Class \"Bx\" java class"));
	}

	/** Leaks.txt gets its header and a first record at once; the run is then stopped. */
	@Test
	public void leakDetectorWritesRecords() throws Exception {
		File leaks = new File(mTemp.getRoot(), "Leaks.txt");
		Process p = start(mTemp.getRoot(), LeakDetector.class, new ArrayList<String>());
		try {
			for (int i = 0; i < 300 && (!leaks.exists() || read(leaks).split("\n").length < 2); i++) {
				Thread.sleep(100);
			}
		} finally {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
		String[] lines = read(leaks).split("\n");
		assertEquals("Date\tTime\tThreads\tFreeMem\tTotMem", lines[0].trim());
		assertEquals(lines[1], 4, lines[1].trim().split("\t").length);
	}

	/** The workstation identity is printed. */
	@Test
	public void workstationInformationPrintsIdentity() throws Exception {
		run(mTemp.getRoot(), WorkstationInformation.class);
		assertEquals(mOutput, 0, mExit);
		assertTrue(mOutput, mOutput.contains("Hostname:\t\t" + InetAddress.getLocalHost().getHostName()));
		assertTrue(mOutput, mOutput.contains("MAC Address:"));
	}

	/** SerialNumbers.txt holds IDs 0-4095, each reading back to its ID. */
	@Test
	public void registrationDetailsWritesSerialNumbers() throws Exception {
		run(mTemp.getRoot(), RegistrationDetails.class);
		List<String> lines = Files.readAllLines(new File(mTemp.getRoot(), "SerialNumbers.txt").toPath());
		assertEquals(4096, lines.size());
		String last = lines.get(4095);
		assertTrue(last, last.startsWith("4104"));
		RegistrationDetails details = new RegistrationDetails(last.substring(4));
		assertTrue(details.isValid());
		assertEquals(4095L, details.getID());
	}
}
