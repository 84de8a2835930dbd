package com.dranora.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.feature.OVFeatureSet;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.InBasketTest.Images;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;
import com.pellarix.integrations.scheduler.SchedulerFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Outside hosts: the web PACS viewer opened in the browser and the images of
 * a scheduler case loaded at launch, the program started as a host starts it for case 42
 * of surgeon S1.
 */
public class OutsideHostsTest
{
	private static final String FEATURES = "outside hosts test";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startFeatures("-SCHEDULERSURGEONID", "S1", "-SCHEDULERCASEID", "42");
		TestProgram.startMainFrame();
	}

	/**
	 * File > Browse WebPACSViewer hands the configured address to the browser: the program
	 * writes a redirecting page and has the system open it (xdg-open, here a command of the test
	 * that keeps the page). Runs in a program JVM of its own, whose PATH finds that command first.
	 */
	@Test
	public void webPACSViewerOpensTheConfiguredAddress() throws Exception
	{
		File bin = mTemp.newFolder("bin");
		File page = new File(mTemp.getRoot(), "opened.html");
		File open = new File(bin, "xdg-open");
		write(open, "#!/bin/sh\ncp \"$1\" \"" + page.getPath() + ".part\" && mv \"" + page.getPath() + ".part\" \""
				+ page.getPath() + "\"\n");
		open.setExecutable(true);
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.desktop/javax.swing=ALL-UNNAMED",
				"--add-exports", "java.base/sun.net.smtp=ALL-UNNAMED",
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
				WebViewerLaunch.class.getName(), "localhost:8042/viewer?study=1"));
		ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
		builder.environment().put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));
		Process program = builder.start();
		try
		{
			for (int i = 0; i < 600 && !page.exists() && program.isAlive(); i++)
				Thread.sleep(100);
			assertTrue("the browser was not started", page.exists());
			String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
			assertTrue(html, html.contains("document.URL = \"http://localhost:8042/viewer?study=1\";"));
		}
		finally
		{
			program.destroy();
		}
	}

	/** The program side of File > Browse WebPACSViewer: sets the viewer's address and uses the menu action. */
	public static class WebViewerLaunch
	{
		public static void main(String[] args) throws Exception
		{
			TestProgram.startEnvironment();
			OVPreferences.setWebPACSAddress(args[0]);
			Environment.getActions().getBrowsePACSWebViewerAction().actionPerformed(
					new ActionEvent(args[0], ActionEvent.ACTION_PERFORMED, "browse"));
			// Kept alive until the test has seen the page.
			Thread.sleep(60000);
			System.exit(0);
		}
	}

	/**
	 * Launched for a scheduler case (without the in-basket, as an integrating host starts
	 * the program), the case's images are copied from the scheduler into the X-ray folder and open
	 * as the examination, the scheduler logged on with the user's own name and password.
	 */
	@Test(timeout = 120000)
	public void schedulerCaseImagesOpenAtLaunch() throws Exception
	{
		File scheduler = mTemp.newFolder("scheduler");
		write(new File(scheduler, "users.properties"), "planner=\n");
		write(new File(scheduler, "surgeons.properties"), "S1=Dr Bone\n");
		File files = new File(scheduler, "S1/42/files");
		Images.writeImage(files, "hip.jpg", "jpg");
		Images.writeImage(files, "knee.jpg", "jpg");
		System.setProperty(SchedulerFactory.FOLDER_PROPERTY, scheduler.getPath());
		OVFeatureManager.setFeature("use_in_basket_yn", "n", FEATURES);
		OVFeatureManager.setFeature("permit_zimmer_transfers_enum", OVFeatureSet.ENUM_INCLUDE, FEATURES);
		try
		{
			TestProgram.startBehindLicence();
			PlannedExam.logOn();
			OVSchedulerFactory.reset();
			Series.newSeries();

			// The step of Environment.initialise that finds the launch's image data.
			Method findImageData = Environment.class.getDeclaredMethod("findImageData", List.class);
			findImageData.setAccessible(true);
			findImageData.invoke(null, new ArrayList<File>());

			File copies = new File(RemoteServices.getInBasket().getFile(), "42");
			assertTrue(new File(copies, "hip.jpg").isFile());
			assertTrue(new File(copies, "knee.jpg").isFile());
			assertNotNull(Series.getCurrentSeries().getStorage());
			assertEquals(2, Series.getCurrentSeries().getStorage().getImageCount());
		}
		finally
		{
			OVFeatureManager.revertFeatures(FEATURES);
			OVSchedulerFactory.reset();
			System.clearProperty(SchedulerFactory.FOLDER_PROPERTY);
		}
	}

	private static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
