/*
 * Tests that attach a transfer to a planned exam, end it with Series.endSeries(SAVE), and check
 * where its files and notices arrive. The PACS tests register a DICOM store connection in the
 * preferences and start the outgoing queue before the save: one uses a pixelmed storage SCP on a
 * free local port, the others a local port where nothing listens, so the plan stays queued. Both
 * kinds of connection are deleted in finally blocks. The queue-window tests find the table and
 * buttons by walking the window's components, a button by the class name of its action listener.
 * The remaining tests use a local SMTP server, the transfer folders under
 * TestProgram.startFeatures() and a scheduler folder of property files.
 */
package com.dranora.ortho.series.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.ortho.TestProgram;
import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basket.OutgoingQueueDialog;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;
import com.dranora.util.EMailerTest;
import com.pellarix.integrations.scheduler.Scheduler;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.StoredFilePathStrategy;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.ReceivedObjectHandler;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;
import com.pellarix.integrations.scheduler.SchedulerFactory;
import com.pellarix.integrations.scheduler.SchedulerSurgeon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The transfers a saved plan runs: to a PACS through the outgoing queue and that queue's
 * window, to another user's transfer folder with an e-mail notice and to a scheduler case.
 */
public class TransferTest
{
	/**
	 * Each test gets its own exam folder and, where needed, PACS or scheduler folder.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Bounds the waits on the PACS, the queue and the mail server, besides any hung dialog.
	 */
	@Rule
	public Timeout mTimeout = Timeout.seconds(60);

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// Started once; PlannedExam needs the main frame.
		TestProgram.startMainFrame();
	}

	/**
	 * Leaves the series current so the tests can set its transfer and end it.
	 */
	private File plannedExam() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		InBasketTest.Images.writeDicom(exam, "PID16", InBasketTest.Images.newUID(), "ACC16");
		// The name "Left hip" later identifies the plan's files, such as "Left hip.OVS" and "Left
		// hip.OVSR".
		PlannedExam.open(exam).setExamName("Left hip");
		return exam;
	}

	@Test
	public void savedPlanIsSentToThePacs() throws Exception
	{
		// a storage SCP on localhost stands for the PACS
		final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed so the SCP can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Stores each received object by its SOP instance UID in one folder; the handler runs on
		// the SCP's own thread, hence the synchronized list.
		StorageSOPClassSCPDispatcher pacs = new StorageSOPClassSCPDispatcher(port, "TESTPACS", mTemp.newFolder("pacs"),
				StoredFilePathStrategy.BYSOPINSTANCEUIDINSINGLEFOLDER, new ReceivedObjectHandler() {
					@Override
					public void sendReceivedObjectIndication(String fileName, String ts, String callingAE) {
						received.add(fileName);
					}
				});
		Thread thread = new Thread(pacs, "test PACS");
		// A daemon thread, so it does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		// the PACS as a store node of the DICOM network preferences; the outgoing queue
		// starts with the store nodes, as at start-up with DICOM export on
		DicomConnection node = new DicomConnection("PACS", "localhost", port, "TESTPACS",
				new DicomConnectionType(false, true, true));
		// Registered as a store node, so the outgoing queue's start picks it up.
		OVPreferences.addDicomConnection(node);
		OVDicomOutgoing queue = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
		// Set under the tag WORKLIST and reverted in the finally block.
		OVFeatureManager.setFeature("generate_worklist_status_yn", "y", "WORKLIST");
		try {
			assertTrue(queue.start());
			File exam = plannedExam();
			// The transfer must be set before endSeries, which runs it as part of the save.
			Series.getCurrentSeries().setSeriesTransfer(new DicomTransfer(node));
			Series.getCurrentSeries().endSeries(Series.SAVE);
			// Waits at most 400 × 50 ms = 20 s, until something has arrived and the queue has
			// finished.
			for (int i = 0; i < 400 && (received.isEmpty() || !queue.hasFinished()); i++)
				Thread.sleep(50);
			// once the PACS has the plan, the worklist status of the exam says so
			queue.checkStatuses();
			// A sent plan leaves no pending worklist entry and one status file.
			assertEquals(0, files(RemoteServices.getDicomPendingWorklistFolder()));
			assertEquals(1, files(RemoteServices.getWorklistStatusFolder()));
			// the plan's DICOM report (it carries the plan archive) reaches the PACS; the sent exam
			// folder is removed
			assertEquals(1, received.size());
			AttributeList report = new AttributeList();
			// Reads the first stored file back as DICOM attributes to check its patient ID.
			report.read(received.get(0));
			assertEquals("PID16", Attribute.getSingleStringValueOrNull(report, TagFromName.PatientID));
			// A successful send removes the exam folder from disk.
			assertFalse(exam.exists());
		} finally {
			OVFeatureManager.revertFeatures("WORKLIST");
			OVPreferences.deleteDicomConnection(node);
			// Stops the SCP after the connection is removed from the preferences.
			pacs.shutdown();
		}
	}

	/**
	 * A plan for a PACS that does not answer waits in the outgoing queue; the queue window's
	 * "Bring all local" moves it back into the in-basket.
	 */
	@Test
	public void queuedPlanIsBroughtBackLocal() throws Exception
	{
		// the queue window's table (swingx) needs --add-opens java.desktop/javax.swing=ALL-UNNAMED
		assumeTrue(JTable.class.getModule().isOpen("javax.swing", TransferTest.class.getModule()));
		// Nothing answers on its port, so the saved plan stays in the outgoing queue.
		DicomConnection node = addDownNode();
		OVDicomOutgoing queue = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
		try {
			assertTrue(queue.start());
			plannedExam();
			Series.getCurrentSeries().setSeriesTransfer(new DicomTransfer(node));
			Series.getCurrentSeries().endSeries(Series.SAVE);
			File outgoing = new File(RemoteServices.getDicomOutgoingFolder().getFile());
			// Exactly one file waits in the outgoing folder after the save.
			assertEquals(1, Files.walk(outgoing.toPath()).filter(Files::isRegularFile).count());
			// while it waits, its worklist status stays pending
			queue.checkStatuses();
			assertEquals(1, files(RemoteServices.getDicomPendingWorklistFolder()));

			// Built directly, without being shown, so its buttons can be clicked from the test.
			OutgoingQueueDialog dialog = new OutgoingQueueDialog(MainFrame.getFrame(), false, false, true);
			try {
				// Matched by the listener class name ending in BringAllLocalAction.
				button(dialog, "BringAllLocalAction").doClick();
			} finally {
				dialog.dispose();
			}
			// After bringing it local, nothing is left outgoing and the pending worklist status is
			// gone too.
			assertEquals(0, Files.walk(outgoing.toPath()).filter(Files::isRegularFile).count());
			assertEquals(0, files(RemoteServices.getDicomPendingWorklistFolder()));
			// the queue keeps a plan in a folder of its series
			assertTrue(Files.walk(new File(RemoteServices.getInBasket().getFile()).toPath())
					.anyMatch(f -> f.getFileName().toString().equals("Left hip.OVSR")));
		} finally {
			OVPreferences.deleteDicomConnection(node);
		}
	}

	/**
	 * The queue window lists the plan waiting for a PACS that does not answer; "Delete" on
	 * it, confirmed, takes it and its pending worklist status out of the queue.
	 */
	@Test
	public void queuedPlanIsListedAndDeleted() throws Exception
	{
		// Skipped unless javax.swing is open to this module, for the same reason as in the test
		// above.
		assumeTrue(JTable.class.getModule().isOpen("javax.swing", TransferTest.class.getModule()));
		DicomConnection node = addDownNode();
		OVDicomOutgoing queue = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
		// Clicks the first button of any other dialog that shows, such as the delete confirmation:
		// button with "" matches any listener, since every name ends with the empty string.
		Timer yes = new Timer(200, e -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && !(window instanceof OutgoingQueueDialog)) {
					JButton first = button((Container) window, "");
					if (first != null)
						first.doClick();
				}
		});
		try {
			assertTrue(queue.start());
			plannedExam();
			Series.getCurrentSeries().setSeriesTransfer(new DicomTransfer(node));
			Series.getCurrentSeries().endSeries(Series.SAVE);
			OutgoingQueueDialog dialog = new OutgoingQueueDialog(MainFrame.getFrame(), false, false, true);
			yes.start();
			try {
				JTable list = table(dialog);
				// The one plan waiting for the unanswering node.
				assertEquals(1, list.getRowCount());
				// a click on the entry selects it
				Rectangle cell = list.getCellRect(0, 0, true);
				// A released left-button event inside the first cell, as the table's selection
				// comes from a click on the entry.
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
				// "$DeleteAction" matches an inner class of that name by the end of its class
				// name.
				button(dialog, "$DeleteAction").doClick();
				// The confirmation must already have been answered by the timer for the row to be
				// gone here.
				assertEquals(0, list.getRowCount());
			} finally {
				yes.stop();
				dialog.dispose();
			}
			// Deleting takes the files out of the outgoing folder and the pending worklist status
			// with them.
			assertEquals(0, files(RemoteServices.getDicomOutgoingFolder()));
			assertEquals(0, files(RemoteServices.getDicomPendingWorklistFolder()));
		} finally {
			OVPreferences.deleteDicomConnection(node);
		}
	}

	/** A store node of the DICOM network preferences on a free local port that nothing answers. */
	private static DicomConnection addDownNode() throws Exception
	{
		// Same free-port approach as the PACS test, but nothing ever binds the port.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		DicomConnection node = new DicomConnection("Down", "localhost", port, "DOWNPACS",
				new DicomConnectionType(false, true, true));
		// Callers must delete it from the preferences when done.
		OVPreferences.addDicomConnection(node);
		return node;
	}

	/**
	 * Depth-first; returns the first JTable found, or null.
	 */
	private static JTable table(Container container)
	{
		for (Component child : container.getComponents()) {
			if (child instanceof JTable)
				return (JTable) child;
			// A subcontainer holding a table is searched twice, once to test and once to return.
			if (child instanceof Container && table((Container) child) != null)
				return table((Container) child);
		}
		return null;
	}

	/** Files in the folder and below. */
	private static long files(RemoteResource folder) throws Exception
	{
		// try-with-resources closes the walk's directory stream; counts regular files only, so
		// empty folders count zero.
		try (java.util.stream.Stream<Path> walk = Files.walk(new File(folder.getFile()).toPath())) {
			return walk.filter(Files::isRegularFile).count();
		}
	}

	/** The button of the window whose action is of the named class. */
	private static JButton button(Container container, String actionClass)
	{
		// Depth-first over the components; returns the first button with a listener whose class
		// name ends with actionClass, or null.
		for (Component child : container.getComponents()) {
			if (child instanceof JButton) {
				for (ActionListener listener : ((JButton) child).getActionListeners()) {
					if (listener.getClass().getName().endsWith(actionClass))
						return (JButton) child;
				}
			}
			if (child instanceof Container) {
				JButton found = button((Container) child, actionClass);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void examGoesToTheOtherUsersTransferFolderWithANotice() throws Exception
	{
		// Backlog of 1 on the loopback address; the try closes the server socket at the end.
		try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// the e-mail settings name an SMTP server on localhost
			BlockingQueue<String> mail = EMailerTest.startSmtpServer(smtp);
			// mail.smtp.port is the JavaMail property for the SMTP port; it and the server setting
			// are reset in the finally block.
			System.setProperty("mail.smtp.port", Integer.toString(smtp.getLocalPort()));
			OVPreferences.setSmtpServer(InetAddress.getLoopbackAddress().getHostAddress());
			OVPreferences.setFromAddress("planner@example.com");
			File exam = plannedExam();
			UserTransferDetails details = new UserTransferDetails(true);
			details.setEmailAddress("jones@example.com");
			User jones = new User("jones", "Dr Jones", "", true, UserGroups.USER, "", details);
			// The transfer goes to another user's transfer folder with a notice by e-mail.
			Series.getCurrentSeries().setSeriesTransfer(new ImageShareTransfer(jones));
			Series.getCurrentSeries().endSeries(Series.SAVE);
			// Searched under the features folder from TestProgram.startFeatures(); exactly one
			// copy is expected, in a path naming jones.
			List<Path> arrived = Files.walk(TestProgram.startFeatures().toPath())
					.filter(p -> p.getFileName().toString().equals("Left hip.OVS")).collect(Collectors.toList());
			assertEquals(1, arrived.size());
			assertTrue(arrived.get(0).toString(), arrived.get(0).toString().contains("jones"));
			// As with the PACS, a done transfer removes the exam folder.
			assertFalse(exam.exists());
			// The notice is only expected when e-mail is permitted; it is awaited for at most 20
			// s.
			if (OVFeatureManager.permitEmail()) {
				String notice = mail.poll(20, TimeUnit.SECONDS);
				assertNotNull("no notice arrived", notice);
				assertTrue(notice, notice.contains("Left hip"));
			}
		} finally {
			System.clearProperty("mail.smtp.port");
			OVPreferences.setSmtpServer("");
		}
	}

	/** The transfer of an exam folder listing a subfolder before its files: the files stay at the top. */
	@Test
	public void examFilesListedAfterASubfolderStayAtTheTopOfTheTransfer() throws Exception
	{
		File exam = mTemp.newFolder("subfolder exam");
		new File(exam, "Update").mkdir();
		write(new File(exam, "Update/notes.txt"), "update\n");
		write(new File(exam, "plan.txt"), "plan\n");
		// Lists folders before files: Boolean.compare(b, a) sorts true, a folder, ahead of false.
		RemoteResource folderFirst = new RemoteResourceFile(exam) {
			@Override
			public RemoteResource[] expandResource(boolean wantFolders, boolean wantFiles) {
				RemoteResource[] list = super.expandResource(wantFolders, wantFiles);
				Arrays.sort(list, (a, b) -> Boolean.compare(b.isFolder(), a.isFolder()));
				return list;
			}
		};
		User smith = new User("smith", "Dr Smith", "", true, UserGroups.USER, "", new UserTransferDetails(true));
		// Uploads the folder under the name "subfolder exam" into smith's transfer folder.
		assertTrue(RemoteServices.uploadTransferFolder(folderFirst, "subfolder exam", smith));
		List<Path> copies = Files.walk(TestProgram.startFeatures().toPath())
				.filter(p -> p.getFileName().toString().equals("subfolder exam") && p.toString().contains("smith"))
				.collect(Collectors.toList());
		assertEquals(1, copies.size());
		assertTrue(Files.exists(copies.get(0).resolve("plan.txt")));
		assertTrue(Files.exists(copies.get(0).resolve("Update/notes.txt")));
		// The top-level file was not put inside the subfolder listed before it.
		assertFalse(Files.exists(copies.get(0).resolve("Update/plan.txt")));
	}

	@Test
	public void planIsUploadedToTheSchedulerCase() throws Exception
	{
		File folder = mTemp.newFolder("scheduler");
		write(new File(folder, "users.properties"), "planner=secret\n");
		write(new File(folder, "surgeons.properties"), "S1=Dr Bone\n");
		new File(folder, "S1").mkdirs();
		// One case of surgeon S1, with the ID 42.
		write(new File(folder, "S1/cases.properties"), "42=1800000000000\n");
		System.setProperty(SchedulerFactory.FOLDER_PROPERTY, folder.getPath());
		// Reset so the factory reads the scheduler folder set just above.
		SchedulerFactory.reset();
		try {
			Scheduler scheduler = SchedulerFactory.getInstance();
			// The password matches the one written for planner in users.properties.
			scheduler.doLogin("planner", "secret");
			SchedulerSurgeon surgeon = scheduler.getNamedSurgeon("Dr Bone");
			File exam = plannedExam();
			String examID = Series.getCurrentSeries().getExamID();
			Series.getCurrentSeries().setSeriesTransfer(new SchedulerTransfer(scheduler, surgeon,
					scheduler.listCases(surgeon).get(42L), "left hip", false));
			Series.getCurrentSeries().endSeries(Series.SAVE);
			// The upload puts the plan in the case's plans folder, under the exam ID.
			File plan = new File(folder, "S1/42/plans/" + examID);
			Properties entry = new Properties();
			FileInputStream in = new FileInputStream(new File(plan, "plan.properties"));
			entry.load(in);
			in.close();
			assertEquals("PID16", entry.getProperty("patientID"));
			// The entry ties the plan to both the patient and the case.
			assertEquals("42", entry.getProperty("caseID"));
		} finally {
			System.clearProperty(SchedulerFactory.FOLDER_PROPERTY);
			// Clears the folder and resets the factory so later tests do not see this scheduler.
			SchedulerFactory.reset();
		}
	}

	/**
	 * Writes text with FileWriter in the platform's default encoding.
	 */
	private static void write(File file, String text) throws Exception
	{
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
