/*
 * Opens the program's main frame once, then drives the preferences, user management and template
 * management dialogs through the program's own actions, and checks a DICOM ping, server root
 * checks and the data export DTD. Actions that open dialogs are started with invokeLater, because
 * a dialog can hold the event-thread call until it closes. The test thread then polls with
 * waitForDialog and reaches into the component tree with textOf and find. Tests that need a server
 * start their own on a free local port: an SMTP receiver, a DICOM storage peer or an HTTP server.
 * Shared settings such as the mail port property and the stored HTTP server address are put back
 * in finally blocks, and every dialog still showing is disposed after each test.
 */
package com.dranora.ortho.gui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomPing;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.dataexport.DataExportDTDGenerator;
import com.dranora.ortho.gui.preferences.panels.EmailSettingsPanel;
import com.dranora.ortho.gui.remoteservices.ServerConfigurationPanel;
import com.dranora.ortho.gui.templatemanagement.manager.ProsthesisManagerDownloadTab;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.sun.net.httpserver.HttpServer;
import com.dranora.ortho.gui.user.UserAccountsManagerDialog;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.EMailerTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.SAXParserFactory;

import com.pixelmed.network.StorageSOPClassSCPDispatcher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The preferences, user management and template management dialogs
 * opened through the program's actions.
 */
public class PreferencesDialogJobsTest {

	/**
	 * The frame is sized and shown on the event thread, and invokeAndWait returns only when that
	 * is done, so every test starts with the frame showing.
	 */
	@BeforeClass
	public static void start() throws Exception {
		JFrame frame = TestProgram.startMainFrame();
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
			// Only dialogs that are showing are disposed; the frame is left and hidden afterwards.
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					w.dispose();
				}
			}
			frame.setVisible(false);
		});
	}

	/**
	 * Runs after each test and is also called inside tests to end a dialog before the next step.
	 * In userManagementListsTheRegisteredUser, this is what lets the users action return its
	 * result.
	 */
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
		// Each component adds at most one text, in the order label, button, text component, tab
		// titles; null label or button text is skipped, but empty field text still adds a blank
		// line. The children of every container are then appended recursively. Because a tabbed
		// pane holds all its tabs as children, text on tabs that are not selected is included too.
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

	/**
	 * Depth-first, pre-order: the component itself is tested before its children, and null comes
	 * back when nothing matches. For example, with two empty text fields, a test for empty text
	 * returns the first field; once its text is set, the same call returns the second.
	 */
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
		// Tries 100 times, 200 ms apart, about 20 s in all. Each scan runs on the event thread
		// through invokeAndWait, so the component tree is read there. If several windows match,
		// the last one in getWindows order is kept.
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
		// Port 0 lets the system pick a free loopback port, with a backlog of one; the server
		// returns a queue that the received mail is read from below.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BlockingQueue<String> received = EMailerTest.startSmtpServer(server);
			// The port goes through the JavaMail property mail.smtp.port while the host comes from
			// the preferences; the finally block clears the property so it does not reach later
			// tests.
			System.setProperty("mail.smtp.port", Integer.toString(server.getLocalPort()));
			OVPreferences.setSmtpServer(InetAddress.getLoopbackAddress().getHostAddress());
			OVPreferences.setFromAddress("workstation@example.com");
			OVPreferences.setToAddress("support@example.com");
			OVPreferences.setCcAddress("");

			// The "Storage" text passed to waitForDialog only picks out the preferences dialog
			// once it has opened.
			SwingUtilities.invokeLater(() -> Environment.getActions().getEditPrefsAction().perform());
			Dialog prefs = waitForDialog(PreferencesDialog.class, "Storage");
			String text = textOf(prefs);
			for (String tab : new String[] {"Examination", "Display", "Network", "Advanced", "Administration"}) {
				assertTrue(tab, text.contains(tab));
			}
			// E-mail settings: Test sends a mail with the settings shown.
			AtomicReference<AbstractButton> test = new AtomicReference<AbstractButton>();
			SwingUtilities.invokeAndWait(() -> {
				EmailSettingsPanel panel = find(prefs, EmailSettingsPanel.class, p -> true);
				test.set(find(panel, AbstractButton.class, b -> "Test".equals(b.getText())));
			});
			assertNotNull("no e-mail Test button", test.get());
			// Clicked through invokeLater for the same reason as the action; poll returns null
			// after 20 s with no mail, which the next assertion reports.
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
		// The DTD is wrapped as the internal subset of a minimal document with an empty dataexport
		// root. Its own XML declaration is stripped first, since a declaration may only open a
		// document. The default SAX parser does not validate, but it still parses every
		// declaration, so a malformed one throws.
		String dtd = DataExportDTDGenerator.getDTDFileContent().toString();
		String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE dataexport [\n" + dtd.replaceFirst("<\\?xml[^>]*\\?>", "")
				+ "\n]>\n<dataexport/>";
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler());
	}

	@Test
	public void userManagementListsTheRegisteredUser() throws Exception {
		// As left by the registration details.
		OVPreferences.setRegistrationName("Test Clinic");
		OVPreferences.setRegistrationNumber("TEST-0001");
		OVPreferences.clearUsers();
		// Two permitted accounts, with only the registered user's account listed before the New
		// user step.
		OVPreferences.setNumUsers(2);
		AtomicReference<Object> result = new AtomicReference<Object>();
		// The action's return value or any Throwable is stored, so the test thread can later check
		// that the action ended normally.
		SwingUtilities.invokeLater(() -> {
			try {
				result.set(Environment.getActions().getEditUsersAction().perform());
			} catch (Throwable t) {
				result.set(t);
			}
		});
		Dialog dialog = waitForDialog(UserAccountsManagerDialog.class, "New user...");
		AtomicReference<String> cells = new AtomicReference<String>("");
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(dialog, JTable.class, t -> true);
			// If no table is found, cells stays empty and the assertion below fails with that
			// content as its message.
			for (int r = 0; table != null && r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					cells.set(cells.get() + table.getValueAt(r, c) + "|");
				}
			}
		});
		assertTrue(cells.get(), cells.get().contains("Test Clinic"));
		assertNotNull(OVPreferences.getUser("Test Clinic"));

		// New user (the permitted count is not reached): the details dialog adds the account.
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "New user...".equals(b.getText())).doClick());
		Dialog details = waitForDialog(Dialog.class, "Logon name:");
		SwingUtilities.invokeAndWait(() -> {
			// Each call finds the first empty field: once the first is set to the logon name, the
			// second call finds the next field, which takes the full name.
			find(details, JTextField.class, f -> f.getText().isEmpty()).setText("newuser");
			find(details, JTextField.class, f -> f.getText().isEmpty()).setText("New User");
		});
		SwingUtilities.invokeLater(() -> find(details, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		// OK runs on the event thread, so the preferences are polled, up to 20 s, until the
		// account is stored.
		for (int i = 0; i < 100 && OVPreferences.getUser("newuser") == null; i++) {
			Thread.sleep(200);
		}
		assertNotNull("new account not stored", OVPreferences.getUser("newuser"));
		assertEquals("New User", OVPreferences.getUser("newuser").getFullName());
		// Closing the dialog ends the action normally.
		closeDialogs();
		// Waits up to 10 s. A Throwable from perform, or no result at all, fails the equality with
		// TRUE.
		for (int i = 0; i < 50 && result.get() == null; i++) {
			Thread.sleep(200);
		}
		assertEquals(Boolean.TRUE, result.get());
	}

	/** An edit of another account outlives a later New user, which stores the table's accounts again. */
	@Test
	public void editedAccountSurvivesANewUser() throws Exception {
		OVPreferences.setRegistrationName("Test Clinic");
		OVPreferences.setRegistrationNumber("TEST-0001");
		OVPreferences.clearUsers();
		// One more permitted account than in the previous test, because this test adds two
		// accounts.
		OVPreferences.setNumUsers(3);
		SwingUtilities.invokeLater(() -> Environment.getActions().getEditUsersAction().perform());
		// An earlier test may have left the accounts locked: the user overrides the lock.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton override = w.isShowing() ? find(w, AbstractButton.class, b -> "Override".equals(b.getText())) : null;
				if (override != null) {
					override.doClick();
				}
			}
		});
		Dialog dialog = waitForDialog(UserAccountsManagerDialog.class, "New user...");
		addUser(dialog, "other", "Other User");
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(dialog, JTable.class, t -> true);
			// The row with a cell that is exactly "other" gets selected so that Edit user... acts
			// on that account; if more than one row matches, the last one stays selected.
			for (int r = 0; r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					if ("other".equals(String.valueOf(table.getValueAt(r, c)))) {
						table.setRowSelectionInterval(r, r);
					}
				}
			}
		});
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "Edit user...".equals(b.getText())).doClick());
		Dialog details = waitForDialog(Dialog.class, "Other User");
		SwingUtilities.invokeAndWait(() -> find(details, JTextField.class, f -> "Other User".equals(f.getText())).setText("Other Renamed"));
		SwingUtilities.invokeLater(() -> find(details, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		// getUser("other") cannot be null here, since addUser already asserted it; the loop waits
		// up to 20 s for the rename to be stored.
		for (int i = 0; i < 100 && !"Other Renamed".equals(OVPreferences.getUser("other").getFullName()); i++) {
			Thread.sleep(200);
		}
		// This second New user stores the table's accounts again and is the step under test: the
		// rename stored just before must survive it.
		addUser(dialog, "third", "Third User");
		assertEquals("Other Renamed", OVPreferences.getUser("other").getFullName());
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
	}

	/** Adds an account through New user... in the user management dialog and waits until it is stored. */
	private static void addUser(Dialog dialog, String name, String fullName) throws Exception {
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "New user...".equals(b.getText())).doClick());
		Dialog details = waitForDialog(Dialog.class, "Logon name:");
		SwingUtilities.invokeAndWait(() -> {
			find(details, JTextField.class, f -> f.getText().isEmpty()).setText(name);
			find(details, JTextField.class, f -> f.getText().isEmpty()).setText(fullName);
		});
		SwingUtilities.invokeLater(() -> find(details, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		for (int i = 0; i < 100 && OVPreferences.getUser(name) == null; i++) {
			Thread.sleep(200);
		}
		assertNotNull("new account not stored", OVPreferences.getUser(name));
	}

	@Test
	public void templateManagementOffersTheDownloadList() throws Exception {
		// download.csv beside the program brings up the Download tab.
		File csv = new File(TestProgram.startFeatures(), "download.csv");
		Files.write(csv.toPath(), "knee_x.zip,com.example.templates.NoSuchKneeX,Example Maker,Knee X,1,2,3,Knee,01/01/2010,01/01/2030\n"
				.getBytes("US-ASCII"));
		try {
			SwingUtilities.invokeLater(() -> Environment.getActions().getEditTemplatesAction().perform());
			Dialog dialog = waitForDialog(Dialog.class, "Download");
			assertTrue(textOf(dialog).contains("Installed"));
			// The rows themselves wait for the product database, which loads only under a valid
			// licence (the FlexLM stand-in refuses every licence).
			SwingUtilities.invokeAndWait(() -> assertNotNull(find(dialog, ProsthesisManagerDownloadTab.class, t -> true)));
		} finally {
			// Deleted in finally, so later tests do not find the file and get the Download tab.
			csv.delete();
		}
	}

	/** Runs a DICOM node's Ping (C-ECHO) as its button does; returns its result (null if it did not end in 20 s). */
	static Boolean ping(int port) throws Exception {
		// The node's AE title matches the peer started in
		// dicomNodePingAnswersOnlyWhereAPeerListens. The test closes any dialog the ping leaves
		// with closeDialogs.
		AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		DicomConnection node = new DicomConnection("peer", "localhost", port, "TESTPEER", DicomConnectionType.TYPE_NONE);
		SwingUtilities.invokeLater(() -> result.set(OVDicomPing.pingDialog(node)));
		for (int i = 0; i < 100 && result.get() == null; i++) {
			Thread.sleep(200);
		}
		return result.get();
	}

	@Test
	public void dicomNodePingAnswersOnlyWhereAPeerListens() throws Exception {
		int port;
		// The socket is opened and closed at once only to learn a port number that is very likely
		// still free when the peer binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File folder = Files.createTempDirectory("peer").toFile();
		// A pixelmed storage SCP listening on that port as TESTPEER and writing into the temporary
		// folder. It runs on a daemon thread so it cannot keep the JVM alive, and shutdown in
		// finally stops it.
		StorageSOPClassSCPDispatcher peer = new StorageSOPClassSCPDispatcher(port, "TESTPEER", folder, null);
		Thread t = new Thread(peer, "TestPeer");
		t.setDaemon(true);
		t.start();
		try {
			assertEquals(Boolean.TRUE, ping(port));
		} finally {
			peer.shutdown();
		}
		closeDialogs();
		int closed;
		// Nothing is bound to this second port once the probe socket closes, so the ping must end
		// with FALSE within the 20 s instead of timing out with null.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		assertEquals(Boolean.FALSE, ping(closed));
	}

	/** Types an address into a server root panel and returns its check. */
	static boolean checkRoot(ServerConfigurationPanel panel, String address) throws Exception {
		// The panel's first text field takes the address, and the check runs on the event thread;
		// the AtomicReference carries the result back.
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			find(panel, JTextField.class, f -> true).setText(address);
			ok.set(panel.checkServerAddresses());
		});
		return ok.get();
	}

	@Test
	public void serverRootsAreCheckedAndStored() throws Exception {
		// Local or NFS folder: it must exist.
		AtomicReference<ServerConfigurationPanel> nfs = new AtomicReference<ServerConfigurationPanel>();
		SwingUtilities.invokeAndWait(() -> nfs.set(new ServerConfigurationPanel(RSServerType.NFS, Collections.singleton(RSServiceType.DEFAULT))));
		File folder = Files.createTempDirectory("nfsroot").toFile();
		// A missing subfolder of a fresh temporary folder is refused, while the folder itself is
		// accepted.
		assertFalse(checkRoot(nfs.get(), new File(folder, "missing").getPath()));
		assertTrue(checkRoot(nfs.get(), folder.getPath()));

		// HTTP root served on localhost: it must answer.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Bound to a free loopback port. Any path under /root/ gets 200 with a body; /missing/
		// falls outside every context, which HttpServer answers with 404.
		http.createContext("/root/", exchange -> {
			byte[] body = "ok".getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		// The stored address is kept and written back in finally, so it is not left pointing at a
		// server that has stopped.
		String old = RemoteServers.getServerAddress(RSServiceType.DEFAULT, RSServerType.HTTP);
		try {
			String root = "http://localhost:" + http.getAddress().getPort() + "/root/";
			AtomicReference<ServerConfigurationPanel> web = new AtomicReference<ServerConfigurationPanel>();
			SwingUtilities.invokeAndWait(() -> web.set(new ServerConfigurationPanel(RSServerType.HTTP, Collections.singleton(RSServiceType.DEFAULT))));
			assertFalse(checkRoot(web.get(), "http://localhost:" + http.getAddress().getPort() + "/missing/"));
			assertTrue(checkRoot(web.get(), root));
			// Stored for the next start.
			SwingUtilities.invokeAndWait(() -> web.get().updateServerPreferences());
			assertEquals(root, RemoteServers.getServerAddress(RSServiceType.DEFAULT, RSServerType.HTTP));
		} finally {
			RemoteServers.setServerAddress(RSServiceType.DEFAULT, RSServerType.HTTP, old);
			http.stop(0);
		}
	}
}
