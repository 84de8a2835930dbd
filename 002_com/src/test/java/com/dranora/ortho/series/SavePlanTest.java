/*
 * Tests that build a planned exam from one DICOM image in a temporary folder with
 * PlannedExam.open, end it with Series.endSeries as SAVE or COMMIT, and then check the folder
 * through a fresh ExaminationStorage or by opening it again. plannedExam returns only the folder;
 * the series it opens stays current, so each test reaches it through Series.getCurrentSeries().
 * The main frame is started once for the class, and preference, feature and system-property
 * changes are taken back in finally blocks so later tests start without them. The last test
 * answers modal dialogs from a Swing timer while the event thread is blocked in them.
 */
package com.dranora.ortho.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.SeriesDescriptionDialog;
import com.dranora.ortho.gui.editors.ExamUser;
import com.dranora.ortho.gui.saveoptions.SchedulerSaveOption;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.pellarix.integrations.scheduler.SchedulerFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Save and commit of a planned exam and the archive round trip: what the save writes,
 * opening the exam again reads back.
 */
public class SavePlanTest
{
	/**
	 * A new folder for each test, so the exam folders of different tests never meet.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Also ends a test left waiting on a modal dialog that nothing answers.
	 */
	@Rule
	public Timeout mTimeout = Timeout.seconds(60);

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// Needed once before any test, as PlannedExam.open and the dialogs rely on the main frame.
		TestProgram.startMainFrame();
	}

	/**
	 * Leaves the opened series current and its exam taken by startUsingExam; callers end it or
	 * open it again.
	 */
	private File plannedExam() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		// The patient ID PID16 written here is what the restore tests read back.
		InBasketTest.Images.writeDicom(exam, "PID16", InBasketTest.Images.newUID(), "ACC16");
		Series series = PlannedExam.open(exam);
		// Set before the series ends, so the save or commit carries the name the tests compare
		// after reopening.
		series.setExamName("Left hip");
		return exam;
	}

	@Test
	public void savedPlanRestoresEditable() throws Exception
	{
		File exam = plannedExam();
		Series.getCurrentSeries().endSeries(Series.SAVE);
		// A new storage on the folder reads what endSeries wrote, apart from the series still in
		// memory.
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertTrue(storage.isSave());
		// isSave is true, so open takes its restoreArchive branch and returns the examination read
		// from the folder.
		Series restored = PlannedExam.open(exam);
		assertFalse(restored.getReadOnly());
		assertEquals("Left hip", restored.getExamName());
		assertEquals("PID16", restored.getPatient().getID());
		// The saving user is the full name logOn gave "planner", not the log-on name.
		assertEquals("Dr Planner", restored.getSaveUser());
	}

	@Test
	public void committedPlanRestoresReadOnly() throws Exception
	{
		File exam = plannedExam();
		Series.getCurrentSeries().endSeries(Series.COMMIT);
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		// A commit leaves an archive, where a save leaves a save; open restores either, but only
		// the archive read-only.
		assertTrue(storage.isArchive());
		Series restored = PlannedExam.open(exam);
		assertTrue(restored.getReadOnly());
		assertEquals("Left hip", restored.getExamName());
		assertEquals("Dr Planner", restored.getCommittingUser());
	}

	@Test
	public void preventCommitPreferenceKeepsThePlanUncommitted() throws Exception
	{
		File exam = plannedExam();
		// The finally block resets the preference even if endSeries throws, since it would
		// otherwise carry into later tests.
		OVPreferences.setInhibitCommit(true);
		try {
			Series.getCurrentSeries().endSeries(Series.COMMIT);
		} finally {
			OVPreferences.setInhibitCommit(false);
		}
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		// Neither archive nor save: the commit wrote nothing to the folder.
		assertFalse(storage.isArchive());
		assertFalse(storage.isSave());
	}

	@Test
	public void discardingACommittedPlanKeepsItAndUnlocksTheExam() throws Exception
	{
		File exam = plannedExam();
		Series.getCurrentSeries().endSeries(Series.COMMIT);
		// Opening the committed exam again makes it current and takes the exam, so the cancel
		// action has a series to discard.
		PlannedExam.open(exam);
		assertTrue(Environment.getActions().getCancelSeriesAction().perform());
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertFalse(storage.isLocked());
		// With autoDeleteCommit on, discarding removes the archive (expected false); with it off
		// the archive stays (expected true).
		assertEquals(!OVFeatureManager.autoDeleteCommit(), storage.isArchive());
	}

	/** Rule: the lease is renewed before a commit; without a valid licence nothing is committed. */
	@Test
	public void commitNeedsAValidLicence() throws Exception
	{
		File exam = plannedExam();
		// The commit action reports false and leaves the folder without an archive.
		assertFalse(Environment.getActions().getCommitAction().perform());
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertFalse(storage.isArchive());
	}

	/** Rule: the description dialog of a replaced series offers its own report series number again. */
	@Test
	public void replacedSeriesKeepsItsReportNumber() throws Exception
	{
		plannedExam();
		Series series = Series.getCurrentSeries();
		// Two different numbers, so the test can tell that the dialog shows both.
		series.setImageSeriesNumber(3);
		series.setReportSeriesNumber(7);
		List<String> numbers = new ArrayList<String>();
		// Set under the tag TWO SERIES, which revertFeatures takes back in the finally block.
		OVFeatureManager.setFeatures("force_single_series_yn=n", "TWO SERIES");
		try {
			// The dialog is built and read on the event thread; the list is filled there and
			// checked after invokeAndWait returns.
			SwingUtilities.invokeAndWait(() -> {
				SeriesDescriptionDialog dialog = new SeriesDescriptionDialog(series, false, true);
				for (Component c : ExamUser.all(dialog, new ArrayList<Component>()))
					if (c instanceof JTextField)
						numbers.add(((JTextField) c).getText());
				dialog.dispose();
			});
		} finally {
			OVFeatureManager.revertFeatures("TWO SERIES");
		}
		// The collected texts are the failure message, showing what the dialog offered instead.
		assertTrue(numbers.toString(), numbers.contains("3") && numbers.contains("7"));
	}

	/**
	 * Save and commit with the description prompt on: the description typed in the dialog ("GOUT
	 * plan", shown as "Committed: GOUT plan") names the committed plan, which reopens. The scheduler
	 * comes first among the destinations; no message is shown on the way.
	 */
	@Test
	public void describedCommitReopens() throws Exception
	{
		TestProgram.startBehindLicence();
		// All five settings go under the tag DESCRIBED and are reverted together at the end.
		OVFeatureManager.setFeatures("enter_series_description_yn=y;prepend_default_series_description_text_yn=y;"
				+ "use_short_series_description_yn=y;commit_export_report_yn=y;permit_zimmer_transfers_enum=Include", "DESCRIBED");
		File scheduler = mTemp.newFolder("scheduler");
		// The scheduler reads its users and surgeons from this folder; the property points it
		// there and reset makes it read the folder again.
		Files.write(new File(scheduler, "users.properties").toPath(), "planner=\n".getBytes());
		Files.write(new File(scheduler, "surgeons.properties").toPath(), "S1=Dr Bone\n".getBytes());
		System.setProperty(SchedulerFactory.FOLDER_PROPERTY, scheduler.getPath());
		OVSchedulerFactory.reset();
		List<Window> messages = new ArrayList<Window>();
		// The exam sits in the in-basket, not in the temporary folder.
		File exam = new File(RemoteServices.getInBasket().getFile(), "gout");
		InBasketTest.Images.writeImage(exam, "hip.jpg", "jpg");
		PlannedExam.open(exam);
		// Fires every 200 ms on the event thread; a modal dialog shown inside invokeAndWait keeps
		// the event queue running, so the timer can answer it.
		Timer typist = new Timer(200, e -> {
			for (Window window : Window.getWindows()) {
				// messages queued by earlier steps come up with the window: OK; endSeries holds its
				// "Please wait" dialog while a slow commit runs, which is no message
				if (window instanceof JDialog && window.isShowing() && !"Please wait".equals(((JDialog) window).getTitle())) {
					List<Component> parts = ExamUser.all((Container) window, new ArrayList<Component>());
					// Each dialog holding a JOptionPane counts once as a message; the test expects
					// none.
					if (parts.stream().anyMatch(c -> c instanceof JOptionPane) && !messages.contains(window))
						messages.add(window);
					// Types the description and moves the scheduler save option to its last item
					// before anything is clicked.
					for (Component c : parts)
						if (c instanceof OVI18NTextField)
							((JTextField) c).setText("GOUT plan");
						else if (c instanceof JComboBox && ((JComboBox<?>) c).getSelectedItem() instanceof SchedulerSaveOption)
							((JComboBox<?>) c).setSelectedIndex(((JComboBox<?>) c).getItemCount() - 1); // to the in-basket
					// Clicks the first button with text and returns, so at most one button per
					// tick; the next dialog waits for a later tick.
					for (Component c : parts)
						if (c instanceof JButton && !((JButton) c).getText().isEmpty()) { // not a list's arrow
							((JButton) c).doClick();
							return;
						}
				}
			}
		});
		typist.start();
		try {
			// as the commit action runs it on the shown window, once the lease is renewed
			SwingUtilities.invokeAndWait(() -> {
				MainFrame.getFrame().setVisible(true);
				// Messages seen before the dialog opens do not count.
				messages.clear(); // those queued by earlier steps
				SeriesDescriptionDialog dialog = new SeriesDescriptionDialog(Series.getCurrentSeries(), true, false);
				// Blocks until the timer clicks a button; confirmed tells whether that was
				// acceptance.
				dialog.setVisible(true);
				assertTrue(dialog.confirmed());
				// Runs while the timer is still on, so dialogs the commit opens are answered too.
				Series.getCurrentSeries().endSeries(Series.COMMIT);
			});
		} finally {
			// The timer stops first so it clicks nothing while the frame is hidden and the
			// settings revert.
			typist.stop();
			MainFrame.getFrame().setVisible(false);
			OVFeatureManager.revertFeatures("DESCRIBED");
			System.clearProperty(SchedulerFactory.FOLDER_PROPERTY);
			OVSchedulerFactory.reset();
		}
		// Compared with an empty list so a failure lists the windows that were seen.
		assertEquals(new ArrayList<Window>(), messages);
		// The prefix "Committed: " is in the exam name; in the archive's file name its colon is an
		// underscore, giving "Committed_ GOUT plan.OVA".
		assertTrue(new File(exam, "Committed_ GOUT plan.OVA").isFile());
		// The archive branch of open restores it read-only, with the full name as the exam name.
		Series restored = PlannedExam.open(exam);
		assertTrue(restored.getReadOnly());
		assertEquals("Committed: GOUT plan", restored.getExamName());
	}
}
