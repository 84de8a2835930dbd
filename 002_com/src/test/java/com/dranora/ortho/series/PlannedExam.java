package com.dranora.ortho.series;

import com.dranora.ortho.env.security.User;
import com.dranora.ortho.gui.editors.notepad.NotepadEditor;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import com.dranora.ortho.TestProgram;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Ignore;

/**
 * Test fixture, not a test: opens an exam folder for planning as the in-basket's "Open" does once
 * the lease is renewed (NewSeriesAction.perform; the licence check stays in force in the program).
 * Needs TestProgram.startMainFrame().
 */
@Ignore("test fixture")
public final class PlannedExam
{
	private PlannedExam()
	{
	}

	/**
	 * Logs the planning user on (as the log-on dialog does): "planner", full name
	 * "Dr Planner", no password.
	 */
	public static void logOn()
	{
		if (OVPreferences.getUser("planner") == null)
		{
			OVPreferences.setUser(new User("planner", "Dr Planner", "", true));
		}
		OVPreferences.setCurrentUser("planner", "");
	}

	/**
	 * Locks the folder and makes its examination the current series, with the editors Series.edit
	 * builds that saving and the report use (the notepad). The examination editor itself is left
	 * out: its procedure picker waits for the licensed product database.
	 *
	 * @param folder exam folder of images, or of a saved or committed plan
	 * @return the current series
	 */
	public static Series open(File folder) throws Exception
	{
		logOn();
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(folder));
		if (!RemoteServices.startUsingExam(storage.getSeriesPath()))
		{
			throw new IllegalStateException("exam locked: " + folder);
		}
		Series series = Series.newSeries();
		if (storage.isArchive() || storage.isSave())
		{
			storage.restoreArchive();
			series = storage.getExamination();
		}
		else
		{
			series.setStorage(storage);
			Field notepad = Series.class.getDeclaredField("mNotepadEditor");
			notepad.setAccessible(true);
			notepad.set(series, new NotepadEditor());
		}
		return series;
	}

	/**
	 * Behind the licence (TestProgram.startBehindLicence), opens the exam folder, brings its
	 * examination editor up as Series.edit does and opens the first X-ray in a templating view on
	 * the event thread, as the X-ray list's open action does. Needs
	 * TestProgram.startMainFrame().
	 *
	 * @param folder exam folder of images
	 * @return the view, current in the series
	 */
	public static TemplatingView view(File folder) throws Exception
	{
		TestProgram.startBehindLicence();
		final Series series = open(folder);
		final XRay xray = new XRay(series.getStorage().getImageDetails(0));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				series.edit();
				series.startView(xray);
			}
		});
		return series.getCurrentView();
	}
}
