/*
 * Runs the program's external-viewer and image-stitching actions against shell scripts that print
 * their arguments, then reads those arguments back to check what each action passed. The program
 * and main frame start once for the class. Before each test openExam puts two JPEG images into an
 * in-basket exam folder and makes it the current series' storage, and after each test closeExam
 * closes the series and removes that folder. The viewer's configuration is written under the home
 * folder returned at start.
 */
package com.dranora.ortho.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.integrations.external.shortcuts.ExternalShortcutApplication;
import com.dranora.integrations.imagestitch.ImageStitcherFactory;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.feature.OVFeatureSet;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.ExamUser;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Outside programs run on the X-rays of the open examination, here plain shell stand-ins that write
 * down their arguments.
 */
public class ExternalProgramsTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Home folder from TestProgram.startFeatures; the viewer configuration is written beneath its
	 * Utils/ThirdParty folder.
	 */
	private static File mHome;
	private File mExam;
	/**
	 * One X-ray for each image written in openExam, at indexes 0 and 1 of the storage's image
	 * details.
	 */
	private XRay[] mXRays;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		mHome = TestProgram.startFeatures();
		TestProgram.startMainFrame();
	}

	@Before
	public void openExam() throws Exception
	{
		mExam = new File(RemoteServices.getInBasket().getFile(), "exam");
		InBasketTest.Images.writeImage(mExam, "hip.jpg", "jpg");
		InBasketTest.Images.writeImage(mExam, "pelvis.jpg", "jpg");
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(mExam));
		Series.getCurrentSeries().setStorage(storage);
		mXRays = new XRay[] { new XRay(storage.getImageDetails(0)), new XRay(storage.getImageDetails(1)) };
	}

	@After
	public void closeExam() throws Exception
	{
		Environment.getActions().getCancelSeriesAction().close(false);
		new RemoteResourceFile(mExam).delete(true);
	}

	/** A shell script that writes its arguments, one a line, to the file given. */
	private File standIn(String name, String output) throws Exception
	{
		File script = mTemp.newFile(name);
		// printf repeats its format for each argument, so every argument lands on its own line;
		// output is pasted into the script unquoted, so callers pass it already shell-quoted.
		Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + output + "\n").getBytes());
		// Without the execute bit the action could not start the script.
		script.setExecutable(true);
		return script;
	}

	/** The configured viewer is run with its configured arguments and the X-ray paths. */
	@Test
	public void externalApplicationGetsTheXRays() throws Exception
	{
		File args = new File(mTemp.getRoot(), "args.txt");
		File config = new File(mHome, "Utils/ThirdParty/" + ExternalShortcutApplication.VIEWER.getConfigurationFilename());
		config.getParentFile().mkdirs();
		FileWriter out = new FileWriter(config);
		// Lines after the application line are extra arguments, passed ahead of the X-ray paths;
		// the output path is single-quoted for the shell.
		out.write("# test viewer\napplication=" + standIn("viewer.sh", "'" + args + "'") + "\n-mode=view\n");
		out.close();
		assertTrue(new ActionSet.ExternalApplicationAction(ExternalShortcutApplication.VIEWER, mXRays).perform());
		List<String> lines = Files.readAllLines(args.toPath());
		assertEquals("-mode=view", lines.get(0));
		// The X-rays follow the configured argument, in array order, as paths inside the exam
		// folder.
		assertEquals(new File(mExam, mXRays[0].getFileName()), new File(lines.get(1)));
		assertEquals(new File(mExam, mXRays[1].getFileName()), new File(lines.get(2)));
	}

	/** A configured program that fails (exit code 3) is reported to the user in a message. */
	@Test
	public void failingExternalApplicationIsReported() throws Exception
	{
		File script = mTemp.newFile("failing.sh");
		Files.write(script.toPath(), "#!/bin/sh\nexit 3\n".getBytes());
		script.setExecutable(true);
		File config = new File(mHome, "Utils/ThirdParty/" + ExternalShortcutApplication.VIEWER.getConfigurationFilename());
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), ("application=" + script + "\n").getBytes());
		// The message goes on the shown main window.
		SwingUtilities.invokeAndWait(() -> MainFrame.getFrame().setVisible(true));
		final StringBuilder shown = new StringBuilder();
		// Every 200 ms, gathers the text of each showing dialog and clicks its first button, so
		// the blocking message closes and perform can return.
		Timer ok = new Timer(200, e -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing())
				{
					JButton button = null;
					for (Component c : ExamUser.all((Container) window, new ArrayList<Component>()))
					{
						if (c instanceof JLabel)
						{
							shown.append(((JLabel) c).getText());
						}
						else if (c instanceof JTextComponent)
						{
							shown.append(((JTextComponent) c).getText());
						}
						else if (c instanceof JButton && button == null)
						{
							button = (JButton) c;
						}
					}
					button.doClick();
				}
			}
		});
		ok.start();
		try
		{
			assertFalse(new ActionSet.ExternalApplicationAction(ExternalShortcutApplication.VIEWER, mXRays).perform());
		}
		finally
		{
			// Stopped however perform ends, so the timer cannot click dialogs that later tests
			// open.
			ok.stop();
		}
		// The gathered text is the failure message, showing what the dialog said instead.
		assertTrue(shown.toString(), shown.toString().contains(script + " could not be started"));
	}

	/**
	 * Where the site includes image stitching, the stitching program is given the X-rays and
	 * writes the stitched image into the exam.
	 */
	@Test
	public void stitchingWritesTheStitchedImageIntoTheExam() throws Exception
	{
		System.setProperty("image_stitch_application", standIn("stitch.sh", "\"${4#-out=}\"").getPath());
		// As at a start with this site's features: the factory picks the stitcher once, from them.
		Field stitcher = ImageStitcherFactory.class.getDeclaredField("mStitcher");
		stitcher.setAccessible(true);
		// A null stitcher makes the factory choose again, now with the feature set below.
		stitcher.set(null, null);
		// Included under the tag "stitch test", which revertFeatures in the finally block undoes.
		OVFeatureManager.setFeature("permit_image_stitch_enum", OVFeatureSet.ENUM_INCLUDE, "stitch test");
		try
		{
			assertTrue(new ActionSet.StitchImageAction(Series.getCurrentSeries(), mXRays).perform());
		}
		finally
		{
			OVFeatureManager.revertFeatures("stitch test");
			// Cleared again so later tests do not inherit a stitcher chosen while the feature was
			// on.
			stitcher.set(null, null);
		}
		File stitched = new File(mExam, "StitchedImage.dcm");
		assertTrue(Arrays.toString(mExam.list()), stitched.exists());
		List<String> lines = Files.readAllLines(stitched.toPath());
		// The stitched file holds exactly eight arguments: the fourth (index 3) names the file
		// itself, the seventh and eighth are the two X-rays in order.
		assertEquals("-out=" + stitched, lines.get(3));
		assertTrue(lines.get(6).endsWith(mXRays[0].getFileName()));
		assertTrue(lines.get(7).endsWith(mXRays[1].getFileName()));
		assertEquals(8, lines.size());
	}
}
