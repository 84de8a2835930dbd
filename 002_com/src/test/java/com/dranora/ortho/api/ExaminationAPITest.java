package com.dranora.ortho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dranora.ortho.ProgramProcess;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.remoteservices.RemoteActionMonitor;
import com.dranora.ortho.remoteservices.RemoteActionMonitorInterface;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trigger files a host writes into the watched exam folder (STOP, STOP NOW, PATIENT CHANGE,
 * NEW EXAM) are found by the program's monitor and carried out by ExaminationAPI.
 */
public class ExaminationAPITest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/** The first trigger found, in the monitor's order, and below the folder when it has none. */
	@Test
	public void triggersAreTakenInOrderAndFromSubfolders() throws Exception {
		TestProgram.startFeatures();
		File exam = mTemp.newFolder("exam");
		new File(exam, "NEWEXAM.OVL").createNewFile();
		new File(exam, "PATIENT_CHANGE.OVL").createNewFile();
		assertEquals("change PATIENT_CHANGE.OVL", firstTrigger(exam));

		File other = mTemp.newFolder("other");
		new File(other, "notes.txt").createNewFile();
		new File(mTemp.newFolder("other", "sub"), "STOP_NOW.OVL").createNewFile();
		assertEquals("stopNow STOP_NOW.OVL", firstTrigger(other));
	}

	private static String firstTrigger(File folder) throws Exception {
		final List<String> seen = new ArrayList<String>();
		RemoteActionMonitorInterface host = new RemoteActionMonitorInterface() {
			public void remoteStopAction(RemoteResource file) { add("stop", file); }
			public void remoteStopNowAction(RemoteResource file) { add("stopNow", file); }
			public void remoteChangePatientAction(RemoteResource file) { add("change", file); }
			public void remoteNewExamAction(RemoteResource file) { add("newExam", file); }
			private void add(String action, RemoteResource file) {
				synchronized (seen) {
					seen.add(action + " " + file.getName());
				}
			}
		};
		RemoteActionMonitor monitor = new RemoteActionMonitor(host, new RemoteResourceFile(folder), 50);
		monitor.start();
		try {
			for (int i = 0; i < 100; i++) {
				synchronized (seen) {
					if (!seen.isEmpty()) {
						return seen.get(0);
					}
				}
				Thread.sleep(100);
			}
		} finally {
			monitor.stop();
		}
		return null;
	}

	/** A STOP file in the exam folder stops the program (nothing to save: it quits). */
	@Test
	public void stopTriggerStopsTheProgram() throws Exception {
		File exam = mTemp.newFolder("exam");
		ProgramProcess program = new ProgramProcess(ExaminationAPITest.class, exam.getPath());
		try {
			program.readLine("WATCHING");
			File stop = new File(exam, "STOP.OVL");
			stop.createNewFile();
			assertEquals(0, program.exitCode(60));
			assertFalse(stop.exists());
		} finally {
			program.destroy();
		}
	}

	/** The program side of stopTriggerStopsTheProgram: watches the folder given. */
	public static void main(String[] args) throws Exception {
		TestProgram.startMainFrame();
		new RemoteActionMonitor(new ExaminationAPI(), new RemoteResourceFile(new File(args[0])), 50).start();
		System.out.println("WATCHING");
		ProgramProcess.awaitQuit();
	}
}
