package com.dranora.ortho.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Save and commit of a planned exam (jobs 68-70) and the archive round trip: what the save writes,
 * opening the exam again (job 9) reads back.
 */
public class SavePlanTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(60);

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startMainFrame();
	}

	private File plannedExam() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		InBasketTest.Images.writeDicom(exam, "PID16", InBasketTest.Images.newUID(), "ACC16");
		Series series = PlannedExam.open(exam);
		series.setExamName("Left hip");
		return exam;
	}

	@Test
	public void savedPlanRestoresEditable() throws Exception
	{
		File exam = plannedExam();
		Series.getCurrentSeries().endSeries(Series.SAVE);
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertTrue(storage.isSave());
		Series restored = PlannedExam.open(exam);
		assertFalse(restored.getReadOnly());
		assertEquals("Left hip", restored.getExamName());
		assertEquals("PID16", restored.getPatient().getID());
		assertEquals("Dr Planner", restored.getSaveUser());
	}

	@Test
	public void committedPlanRestoresReadOnly() throws Exception
	{
		File exam = plannedExam();
		Series.getCurrentSeries().endSeries(Series.COMMIT);
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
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
		OVPreferences.setInhibitCommit(true);
		try {
			Series.getCurrentSeries().endSeries(Series.COMMIT);
		} finally {
			OVPreferences.setInhibitCommit(false);
		}
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertFalse(storage.isArchive());
		assertFalse(storage.isSave());
	}

	@Test
	public void discardingACommittedPlanKeepsItAndUnlocksTheExam() throws Exception
	{
		File exam = plannedExam();
		Series.getCurrentSeries().endSeries(Series.COMMIT);
		PlannedExam.open(exam);
		assertTrue(Environment.getActions().getCancelSeriesAction().perform());
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertFalse(storage.isLocked());
		assertEquals(!OVFeatureManager.autoDeleteCommit(), storage.isArchive());
	}

	/** Rule: the lease is renewed before a commit; without a valid licence nothing is committed. */
	@Test
	public void commitNeedsAValidLicence() throws Exception
	{
		File exam = plannedExam();
		assertFalse(Environment.getActions().getCommitAction().perform());
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertFalse(storage.isArchive());
	}
}
