package com.dranora.ortho.env;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.gui.AboutBox;
import com.dranora.ortho.gui.license.LicenseManagerDialog;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.EMailerTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence manager and the about box, opened through the program's actions
 * (behind the expiry and licence checks, which stay in force).
 */
public class SessionJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		// Shown, so that the program's messages come up as dialogs rather than being queued.
		JFrame frame = TestProgram.startMainFrame();
		// The licence agreement lies beside the program (the working directory the tests start in).
		File agreement = new File(TestProgram.startFeatures(), "LicenseAgreement.htm");
		if (!agreement.exists()) {
			Files.copy(new File("LicenseAgreement.htm").getAbsoluteFile().toPath(), agreement.toPath());
		}
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1024, 768);
			frame.setVisible(true);
		});
	}

	@Before
	public void readPrefs() {
		// Read again from the stores, as the program does when they change under it.
		OVPreferences.synchronisePrefs();
	}

	/** Hidden again, so that later tests find the messages queued as before. */
	@AfterClass
	public static void hide() throws Exception {
		JFrame frame = TestProgram.startMainFrame();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					w.dispose();
				}
			}
			frame.setVisible(false);
		});
	}

	@After
	public void closeDialogs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
	}

	/** All the text shown in a component tree. */
	static String textOf(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel && ((JLabel) c).getText() != null) {
			sb.append(((JLabel) c).getText()).append('\n');
		} else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
			sb.append(((AbstractButton) c).getText()).append('\n');
		} else if (c instanceof JTextComponent) {
			sb.append(((JTextComponent) c).getText()).append('\n');
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				sb.append(textOf(k));
			}
		}
		return sb.toString();
	}

	/** Waits (at most 20 s) for a showing dialog whose text contains the given text; returns that text. */
	static String waitForDialog(String contains) throws Exception {
		AtomicReference<String> found = new AtomicReference<String>();
		for (int i = 0; i < 100 && found.get() == null; i++) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) {
						String text = textOf(w);
						if (text.contains(contains)) {
							found.set(text);
						}
					}
				}
			});
		}
		assertNotNull("no dialog showing \"" + contains + "\"", found.get());
		return found.get();
	}

	@Test
	public void aboutBoxShowsVersion() throws Exception {
		SwingUtilities.invokeLater(() -> Environment.getActions().getAboutAction().perform());
		String text = waitForDialog(Version.getVersionString());
		assertTrue(text, text.contains("Copyright"));
	}

	@Test
	public void licenceFileInstallIsRefused() throws Exception {
		File licence = new File(TestProgram.startFeatures(), "candidate.lic");
		FileWriter w = new FileWriter(licence);
		w.write("SERVER this_host ANY\nFEATURE DranoRa dranora 1.0 permanent uncounted HOSTID=ANY SIGN=0\n");
		w.close();
		boolean installedBefore = RemoteServices.getLicenseFile().exists();
		AtomicReference<LicenseManagerDialog> dialog = new AtomicReference<LicenseManagerDialog>();
		SwingUtilities.invokeAndWait(() -> dialog.set(new LicenseManagerDialog()));
		SwingUtilities.invokeLater(() -> dialog.get().installLicense(licence.getPath()));
		// The program's own refusal message (license_not_installed), then its offer to try again.
		String refusal = waitForDialog("Licence not installed");
		assertTrue(refusal, refusal.contains("Licence is not valid"));
		closeDialogs();
		waitForDialog("The licence could not be installed");
		assertFalse(!installedBefore && RemoteServices.getLicenseFile().exists());
		// The licence manager still opens through its action and shows the refused state.
		closeDialogs();
		SwingUtilities.invokeLater(() -> Environment.getActions().getLicenseAction().perform());
		waitForDialog("Install licence");
	}

	@Test
	public void validationWarningIsShownAndMailedToSupport() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BlockingQueue<String> received = EMailerTest.startSmtpServer(server);
			System.setProperty("mail.smtp.port", Integer.toString(server.getLocalPort()));
			OVPreferences.setSmtpServer(InetAddress.getLoopbackAddress().getHostAddress());
			OVPreferences.setFromAddress("workstation@example.com");
			OVPreferences.setToAddress("support@example.com");
			OVPreferences.setCcAddress("");
			ValidationManager manager = ValidationManager.getManager();
			manager.createWarning(ValidationManager.JRE_UNTESTED, "TestRuntime");
			SwingUtilities.invokeLater(() -> manager.logNotifications());
			waitForDialog("TestRuntime");
			// The mail is queued once the dialogs are closed.
			String mail = null;
			for (int i = 0; i < 100 && mail == null; i++) {
				closeDialogs();
				mail = received.poll(200, TimeUnit.MILLISECONDS);
			}
			assertNotNull("no warnings mail", mail);
			assertTrue(mail, mail.contains("support@example.com"));
			assertTrue(mail, mail.replaceAll("=\\n", "").contains("TestRuntime"));
		} finally {
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void hideAndShowTheWindow() throws Exception {
		JFrame frame = TestProgram.startMainFrame();
		SwingUtilities.invokeAndWait(() -> assertTrue(Environment.getActions().getHideAction().perform()));
		for (int i = 0; i < 25 && (frame.getExtendedState() & JFrame.ICONIFIED) == 0; i++) {
			Thread.sleep(200);
		}
		assertTrue("not hidden", (frame.getExtendedState() & JFrame.ICONIFIED) != 0);
		SwingUtilities.invokeAndWait(() -> assertTrue(Environment.getActions().getShowAction().perform()));
		for (int i = 0; i < 25 && (frame.getExtendedState() & JFrame.ICONIFIED) != 0; i++) {
			Thread.sleep(200);
		}
		assertTrue("not shown again", (frame.getExtendedState() & JFrame.ICONIFIED) == 0);
	}
}
