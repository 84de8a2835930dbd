package com.dranora.dicomservices.pukkaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.gui.dicom.QueryCDDialog;
import com.dranora.gui.dicom.QueryRetrieveDialog;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.InBasketTest.Images;
import com.pixelmed.dicom.DicomDirectory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import ncase.util.NCaseUI;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DICOM images brought into the in-basket from a CD and from a PACS at launch,
 * with the program started as for "-DICOMRETRIEVE PatientID=PID31".
 */
public class DicomImportJobsTest
{
	private static final String FEATURES = "dicom import jobs test";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startFeatures("-DICOMRETRIEVE", "PatientID=PID31");
		TestProgram.startMainFrame();
	}

	@After
	public void emptyInBasket() throws Exception
	{
		OVFeatureManager.revertFeatures(FEATURES);
		for (File exam : new File(RemoteServices.getInBasket().getFile()).listFiles())
		{
			new RemoteResourceFile(exam).delete(true);
		}
	}

	/**
	 * File > Query CD on the drive (a folder standing for it) lists the studies of its
	 * DICOMDIR; "Import All" brings them into the in-basket.
	 */
	@Test(timeout = 120000)
	public void queryCDImportsTheStudiesOfTheDicomdir() throws Exception
	{
		File cd = mTemp.newFolder("cd");
		// File IDs on a CD are upper case, at most 8 characters a part.
		File image = new File(cd, "IMAGES" + File.separator + "IM000001");
		Images.writeDicom(image.getParentFile(), "PID21", Images.newUID(), "ACC21").renameTo(image);
		new DicomDirectory(cd, new String[] {"IMAGES" + File.separator + image.getName()})
				.write(new File(cd, "DICOMDIR").getPath());
		OVFeatureManager.setFeature("permit_dicom_yn", "y", FEATURES);
		OVFeatureManager.setFeature("dicom_query_cd_yn", "y", FEATURES);
		// CD files have no extension: the site has their content sniffed for DICOM.
		OVFeatureManager.setFeature("sniff_dcm_yn", "y", FEATURES);
		OVPreferences.setDicomDefaultDrive(cd.getPath());

		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> shown[0] = Environment.getActions().getQueryCDAction().perform());
		assertTrue(shown[0]);
		QueryCDDialog dialog = null;
		for (Window w : Window.getWindows())
		{
			if (w instanceof QueryCDDialog && w.isShowing())
				dialog = (QueryCDDialog) w;
		}
		assertNotNull(dialog);
		// The dialog opens with the drive's studies listed (its DICOMDIR found whatever its case);
		// the user imports all.
		OVResourceBundle texts = OVResourceBundle.getBundle("com.dranora.gui.dicom.ResBundle");
		final AbstractButton importAll = button(dialog, texts.getString("import_all_button"));
		for (int i = 0; i < 100 && !listed(dialog, "PID21"); i++)
			Thread.sleep(100);
		assertTrue(listed(dialog, "PID21"));
		SwingUtilities.invokeAndWait(() -> importAll.doClick());

		File exam = new File(RemoteServices.getInBasket().getFile(), "ACC21");
		for (int i = 0; i < 100 && (!exam.isDirectory() || importing()); i++)
			Thread.sleep(100);
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertEquals("PID21", storage.getID());
		assertEquals(1, storage.getImageCount());
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof QueryCDDialog)
					w.dispose();
		});
	}

	/**
	 * File > Query/Retrieve with the site's receiver off; the study of the patient queried
	 * comes into the in-basket by C-MOVE (the dialog switches a receiver on for it) and by C-GET.
	 */
	@Test(timeout = 120000)
	public void queryRetrieveBringsTheStudyByMoveAndByGet() throws Exception
	{
		DicomNetworkTest.Peer peer = new DicomNetworkTest.Peer(mTemp.newFolder("peer"));
		try
		{
			Images.writeDicom(peer.mFolder, "PID41", Images.newUID(), "ACC41");
			Images.writeDicom(peer.mFolder, "PID42", Images.newUID(), "ACC42");
			int ourPort = DicomNetworkTest.Peer.freePort();
			peer.knows("OVQR", ourPort);
			OVPreferences.setDicomIncomingAccept(false);
			int incomingPort = DicomNetworkTest.Peer.freePort();
			OVPreferences.setDicomIncomingLocalConnection(new DicomConnection("OVIncoming_Local", "localhost",
					incomingPort, "OVIN", DicomConnectionType.TYPE_LOCAL_ONLY));
			OVPreferences.setDicomQueryLocalConnection(new DicomConnection("OVQuery_Local", "localhost", ourPort,
					"OVQR", DicomConnectionType.TYPE_LOCAL_ONLY));
			OVPreferences.addDicomConnection(new DicomConnection("PACS", "localhost", peer.mPort,
					DicomNetworkTest.Peer.AE, new DicomConnectionType(false, true, false)));
			OVPreferences.setDicomQueryConnection("PACS");
			OVFeatureManager.setFeature("permit_dicom_yn", "y", FEATURES);
			OVFeatureManager.setFeature("dicom_network_import_yn", "y", FEATURES);
			OVFeatureManager.setFeature("dicom_network_query_retrieve_yn", "y", FEATURES);

			OVPreferences.setDicomQueryUseCMove(true);
			retrieve("PID41");
			assertEquals("PID41", new ExaminationStorage(new RemoteResourceFile(exam("ACC41"))).getID());
			// Closing the dialog stops the receiver it switched on and restores the incoming connection.
			assertNull(NCaseUI.getService(ourPort));
			assertEquals(incomingPort, OVPreferences.getDicomIncomingLocalConnection().getPort());

			OVPreferences.setDicomQueryUseCMove(false);
			retrieve("PID42");
			assertEquals("PID42", new ExaminationStorage(new RemoteResourceFile(exam("ACC42"))).getID());
		}
		finally
		{
			peer.close();
		}
	}

	/** Opens File > Query/Retrieve, queries the patient by name and retrieves all it lists. */
	private static void retrieve(String patientID) throws Exception
	{
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> shown[0] = Environment.getActions().getQueryRetrieveAction().perform());
		assertTrue(shown[0]);
		QueryRetrieveDialog dialog = null;
		for (Window w : Window.getWindows())
		{
			if (w instanceof QueryRetrieveDialog && w.isShowing())
				dialog = (QueryRetrieveDialog) w;
		}
		assertNotNull(dialog);
		OVResourceBundle texts = OVResourceBundle.getBundle("com.dranora.gui.dicom.ResBundle");
		final AbstractButton query = button(dialog, texts.getString("query_button"));
		final AbstractButton retrieveAll = button(dialog, texts.getString("retrieve_all_button"));
		final JTextField name = field(dialog);
		SwingUtilities.invokeAndWait(() -> {
			name.setText("Test^" + patientID);
			query.doClick();
		});
		for (int i = 0; i < 100 && !listed(dialog, patientID); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> retrieveAll.doClick());
		Thread.sleep(200);
		for (int i = 0; i < 100 && importing(); i++)
			Thread.sleep(100);
		final Window done = dialog;
		SwingUtilities.invokeAndWait(() -> ((QueryRetrieveDialog) done).closeDialog());
	}

	/** The in-basket folder of the exam, once it is there. */
	private static File exam(String accession) throws Exception
	{
		File exam = new File(RemoteServices.getInBasket().getFile(), accession);
		for (int i = 0; i < 100 && !exam.isDirectory(); i++)
			Thread.sleep(100);
		assertTrue(accession, exam.isDirectory());
		return exam;
	}

	/**
	 * At launch the retrieve string of -DICOMRETRIEVE is queried at the PACS of the
	 * preferences; the one study found is retrieved into the in-basket and is the exam to open.
	 */
	@Test(timeout = 120000)
	public void autoRetrieveAtLaunchBringsTheQueriedStudy() throws Exception
	{
		DicomNetworkTest.Peer peer = new DicomNetworkTest.Peer(mTemp.newFolder("peer"));
		try
		{
			DicomNetworkTest.Peer.writeStudy(peer.mFolder, "PID31", "Auto^Al");
			DicomNetworkTest.Peer.writeStudy(peer.mFolder, "PID32", "Other^Olga");
			int ourPort = DicomNetworkTest.Peer.freePort();
			peer.knows("OVAUTO", ourPort);
			OVPreferences.setDicomQueryLocalConnection(new DicomConnection("OVQuery_Local", "localhost", ourPort,
					"OVAUTO", DicomConnectionType.TYPE_LOCAL_ONLY));
			OVPreferences.addDicomConnection(new DicomConnection("PACS", "localhost", peer.mPort,
					DicomNetworkTest.Peer.AE, new DicomConnectionType(false, true, false)));
			OVPreferences.setDicomQueryConnection("PACS");
			OVPreferences.setDicomQueryUseCMove(true);
			OVFeatureManager.setFeature("permit_dicom_yn", "y", FEATURES);
			OVFeatureManager.setFeature("series_selection_yn", "n", FEATURES);

			// As Environment.initialise and findImageData do with the launch arguments.
			OVDicomServiceUtils.getOVDicomServices().setRetrievalString(Arguments.getDicomRetrieveString());
			assertTrue(OVDicomServiceUtils.getOVDicomServices().getImages(new ArrayList<File>()));

			ExaminationStorage storage = new ExaminationStorage(
					OVDicomServiceUtils.getOVDicomServices().getFirstImportedFolder());
			assertEquals("PID31", storage.getID());
			assertEquals(1, storage.getImageCount());
			assertEquals(1, new File(RemoteServices.getInBasket().getFile()).list().length);
		}
		finally
		{
			OVDicomServiceUtils.getOVDicomServices().setRetrievalString(null);
			peer.close();
		}
	}

	/** True while the dialog's import worker runs. */
	private static boolean importing()
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().equals("ReceiveImages"))
				return true;
		}
		return false;
	}

	/** True when a tree row of the container shows the text. */
	private static boolean listed(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof JTree)
			{
				JTree tree = (JTree) c;
				for (int row = 0; row < tree.getRowCount(); row++)
					if (String.valueOf(tree.getPathForRow(row).getLastPathComponent()).contains(text))
						return true;
			}
			if (c instanceof Container && listed((Container) c, text))
				return true;
		}
		return false;
	}

	/** The first text field of the container: the patient name filter. */
	private static JTextField field(Container container)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof JTextField)
				return (JTextField) c;
			if (c instanceof Container && field((Container) c) != null)
				return field((Container) c);
		}
		return null;
	}

	private static AbstractButton button(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof Container)
			{
				AbstractButton b = button((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
