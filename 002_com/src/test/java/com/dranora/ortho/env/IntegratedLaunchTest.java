package com.dranora.ortho.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.ProgramProcess;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.api.ExaminationAPI;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A host launches the program for one exam (-ONESHOT, -FOLDER, series numbers,
 * permissions); discarding the exam then quits the program.
 */
public class IntegratedLaunchTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@After
	public void plainArguments() {
		Arguments.reinitialise();
		Arguments.checkArgs(new String[0], new ArrayList<File>());
	}

	@Test
	public void launchArgumentsAreRead() throws Exception {
		TestProgram.startFeatures();
		File exam = mTemp.newFolder("exam");
		List<File> files = new ArrayList<File>();
		Arguments.reinitialise();
		Arguments.checkArgs(new String[] { "-ONESHOT" + exam.getPath(), "-IMAGESERIESNUM", "7", "-REPORTSERIESNUM", "8",
				"-PERMISSIONS", "3" }, files);
		assertTrue(Arguments.isOneShot());
		assertEquals(Arrays.asList(exam), files);
		assertEquals(7, Arguments.getImageSeriesNum());
		assertEquals(8, Arguments.getReportSeriesNum());
		assertEquals(3, Arguments.getUserPermissions());

		files.clear();
		Arguments.reinitialise();
		Arguments.checkArgs(new String[] { "-MODE", "ONESHOT", "-FOLDER", exam.getPath() }, files);
		assertTrue(Arguments.isOneShot());
		assertEquals(Arrays.asList(exam), files);

		// without a report series number, reports go into the image series
		ExaminationAPI exams = new ExaminationAPI();
		exams.setNewImageSeriesNumber(7);
		assertEquals(7, exams.getNewReportSeriesNumber());
	}

	/** In a one-shot launch, discarding the exam ends the program. */
	@Test
	public void oneShotDiscardQuits() throws Exception {
		ProgramProcess program = new ProgramProcess(IntegratedLaunchTest.class, "-ONESHOT");
		try {
			program.readLine("DISCARDING");
			assertEquals(0, program.exitCode(60));
		} finally {
			program.destroy();
		}
	}

	/** The program side of oneShotDiscardQuits: launched with the arguments given, discards. */
	public static void main(String[] args) throws Exception {
		TestProgram.startFeatures(args);
		TestProgram.startMainFrame();
		System.out.println("DISCARDING " + Arguments.isOneShot());
		Environment.getActions().getCancelSeriesAction().close(false);
		ProgramProcess.awaitQuit();
	}

	/**
	 * Behind the licence, a one-shot launch opens the exam folder it names in the examination
	 * editor; discarding the exam (the user confirms) then ends the program.
	 */
	@Test
	public void oneShotOpensTheExamAndQuitsAfterDiscard() throws Exception {
		File exam = mTemp.newFolder("exam");
		InBasketTest.Images.writeDicom(exam, "PID79", InBasketTest.Images.newUID(), "ACC79");
		ProgramProcess program = new ProgramProcess(OneShotExam.class, "-ONESHOT" + exam.getPath());
		try {
			assertEquals(" " + exam.getPath() + " PID79 editing in ExaminationEditor", program.readLine("OPENED"));
			assertEquals(0, program.exitCode(60));
		} finally {
			program.destroy();
		}
	}

	/** The program side of oneShotOpensTheExamAndQuitsAfterDiscard. */
	public static class OneShotExam {
		public static void main(String[] args) throws Exception {
			TestProgram.startFeatures(args);
			TestProgram.startMainFrame();
			TestProgram.startBehindLicence();
			PlannedExam.logOn();
			// the files the launch names, handed on as Environment.findImageData does without an in-basket
			List<File> files = new ArrayList<File>();
			Arguments.reinitialise();
			Arguments.checkArgs(args, files);
			Environment.getAPI().readyForData(files);
			Series series = Series.getCurrentSeries();
			System.out.println("OPENED " + new File(series.getStorage().getSeriesPath().getFile()) + " " + series.getPatient().getID()
					+ (series.getEditingIdle() ? " idle" : " editing") + " in "
					+ MainFrame.getFrame().currentCurtainPanel().getClass().getSimpleName());
			// the user answers Yes to the discard warning
			new Timer(200, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) {
						clickYes(w);
					}
				}
			}).start();
			Environment.getActions().getCancelSeriesAction().perform();
			ProgramProcess.awaitQuit();
		}

		private static void clickYes(Container container) {
			for (Component c : container.getComponents()) {
				if (c instanceof AbstractButton && "Yes".equals(((AbstractButton) c).getText())) {
					((AbstractButton) c).doClick();
				} else if (c instanceof Container) {
					clickYes((Container) c);
				}
			}
		}
	}
}
