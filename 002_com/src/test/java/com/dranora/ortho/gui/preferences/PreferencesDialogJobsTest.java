package com.dranora.ortho.gui.preferences;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.dataexport.DataExportDTDGenerator;
import com.dranora.ortho.gui.preferences.panels.EmailSettingsPanel;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.EMailerTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Jobs 84, 87, 89, 90 and 91: the preferences, user management and template management dialogs
 * opened through the program's actions.
 */
public class PreferencesDialogJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		JFrame frame = TestProgram.startMainFrame();
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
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

	/** Text of labels, buttons, text fields and tab titles in a component tree. */
	static String textOf(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel && ((JLabel) c).getText() != null) {
			sb.append(((JLabel) c).getText()).append('\n');
		} else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
			sb.append(((AbstractButton) c).getText()).append('\n');
		} else if (c instanceof JTextComponent) {
			sb.append(((JTextComponent) c).getText()).append('\n');
		} else if (c instanceof JTabbedPane) {
			for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) {
				sb.append(((JTabbedPane) c).getTitleAt(i)).append('\n');
			}
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				sb.append(textOf(k));
			}
		}
		return sb.toString();
	}

	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T found = find(k, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits (at most 20 s) for a showing dialog of the given class whose text contains the given text. */
	static Dialog waitForDialog(Class<?> type, String contains) throws Exception {
		AtomicReference<Dialog> found = new AtomicReference<Dialog>();
		for (int i = 0; i < 100 && found.get() == null; i++) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing() && textOf(w).contains(contains)) {
						found.set((Dialog) w);
					}
				}
			});
		}
		assertNotNull("no " + type.getSimpleName() + " showing \"" + contains + "\"", found.get());
		return found.get();
	}

	@Test
	public void prefsDialogShowsItsTabsAndEmailTestSendsMail() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BlockingQueue<String> received = EMailerTest.startSmtpServer(server);
			System.setProperty("mail.smtp.port", Integer.toString(server.getLocalPort()));
			OVPreferences.setSmtpServer(InetAddress.getLoopbackAddress().getHostAddress());
			OVPreferences.setFromAddress("workstation@example.com");
			OVPreferences.setToAddress("support@example.com");
			OVPreferences.setCcAddress("");

			SwingUtilities.invokeLater(() -> Environment.getActions().getEditPrefsAction().perform());
			Dialog prefs = waitForDialog(PreferencesDialog.class, "Storage tab");
			String text = textOf(prefs);
			for (String tab : new String[] {"Examination tab", "Display tab", "Network tab", "Advanced tab", "Admin tab"}) {
				assertTrue(tab, text.contains(tab));
			}
			// E-mail settings: Test sends a mail with the settings shown.
			AtomicReference<AbstractButton> test = new AtomicReference<AbstractButton>();
			SwingUtilities.invokeAndWait(() -> {
				EmailSettingsPanel panel = find(prefs, EmailSettingsPanel.class, p -> true);
				test.set(find(panel, AbstractButton.class, b -> "Test".equals(b.getText())));
			});
			assertNotNull("no e-mail Test button", test.get());
			SwingUtilities.invokeLater(() -> test.get().doClick());
			String mail = received.poll(20, TimeUnit.SECONDS);
			assertNotNull("no test mail", mail);
			assertTrue(mail, mail.contains("support@example.com"));
		} finally {
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void dataExportDtdIsWellFormed() throws Exception {
		String dtd = DataExportDTDGenerator.getDTDFileContent().toString();
		String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE dataexport [\n" + dtd.replaceFirst("<\\?xml[^>]*\\?>", "")
				+ "\n]>\n<dataexport/>";
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler());
	}

	@Test
	public void userManagementListsTheRegisteredUser() throws Exception {
		// As left by the registration details (job 4).
		OVPreferences.setRegistrationName("Test Clinic");
		OVPreferences.clearUsers();
		SwingUtilities.invokeLater(() -> Environment.getActions().getEditUsersAction().perform());
		waitForDialog(Dialog.class, "New user...");
		assertNotNull(OVPreferences.getUser("Test Clinic"));
	}

	@Test
	public void templateManagementShowsInstalledTemplates() throws Exception {
		SwingUtilities.invokeLater(() -> Environment.getActions().getEditTemplatesAction().perform());
		waitForDialog(Dialog.class, "Installed tab");
	}
}
