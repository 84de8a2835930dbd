/*
 * Builds a folder image connection over a temporary folder holding two written DICOM studies, then
 * walks it as the connectivity panels do. The patient query, then the series, image and file
 * requests each return a RequestDataResponse; finish waits on it and checks it before the next
 * step reads the DAO tree the request filled in. The UID read back from the fetched file must
 * equal the one written, which ties the last request to the first file.
 */
package com.dranora.ortho.gui.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.dicomservices.pukkaj.DicomNetworkTest;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;
import com.pellarix.common.config.Configuration;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.image.connectivity.ICManager;
import com.pellarix.image.connectivity.ImageConnection;
import com.pellarix.image.connectivity.PhobosImageConnectionConfigProvider;
import com.pellarix.patientdao.ImageDAO;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.patientdao.SeriesDAO;
import com.pellarix.patientdao.StudyDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.rdr.mediator.problem.RequestProblem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import ncase.util.DicomFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A folder connection of the connectivity panels answers from the DICOM files in the folder:
 * patients and studies on query, then series, images and the image file on request.
 */
public class ConnectivityConnectionTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@BeforeClass
	public static void setUpFeatures()
	{
		// As the stand-alone tools do: a feature manager for the build, unless one is running.
		try
		{
			// Runs once before the tests; if getting the running manager throws, it is taken that
			// none exists and one is built.
			OVFeatureManager.getFeatureManager();
		}
		catch (Exception ex)
		{
			new OVFeatureManager(false);
		}
	}

	@Test
	public void folderConnectionListsPatientsAndBringsInTheImageFile() throws Exception
	{
		File folder = mTemp.newFolder("images");
		// Each image goes into its own subfolder, a or b, as a separate study; only Smith's UID is
		// kept, to check the fetched file at the end.
		String instance = writeImage(new File(folder, "a"), "PID1", "Smith^John");
		writeImage(new File(folder, "b"), "PID2", "Jones^Ann");

		Properties properties = new Properties();
		properties.setProperty("IMAGE_CONNECTION_TYPE", "FOLDER_IMAGE_CONNECTION");
		properties.setProperty("imageConnectionNameString", "Local");
		properties.setProperty("imageConnectionFolderLocationString", folder.getPath());
		List<Configuration> configs = new ArrayList<Configuration>();
		configs.add(PhobosImageConnectionConfigProvider.convertToConfig(properties));
		ICManager manager = new ICManager();
		manager.setUpImageConnectons(configs);
		// With a single configuration set up, the first connection from the manager is the folder
		// one.
		ImageConnection imageConnection = manager.getImageConnectons().iterator().next();
		ConnectivityConnection connection = new ConnectivityConnection(imageConnection, ConnectivityConnectionType.LOCAL_FOLDER);

		// The query has no fields at all, and the assertion below expects it to return both
		// patients written above.
		RequestDataResponse patients = connection.performQuery(Collections.<ConnectivityQueryFields>emptySet());
		finish(patients);
		assertEquals(2, patients.getPatients().size());
		PatientDAO smith = null;
		for (PatientDAO p : patients.getPatients())
			if ("PID1".equals(p.getData(ICTagDicom.PATIENT_ID)))
				smith = p;
		assertNotNull(smith);

		// Series are requested only once a study is picked, and the request fills the study's
		// series set that the next line reads; images, and then the file, follow the same pattern
		// one level down.
		StudyDAO study = smith.getStudyDAOs().iterator().next();
		finish(connection.requestSeries(study));
		SeriesDAO series = study.getSeriesDAOs().iterator().next();
		finish(connection.requestImages(series));
		ImageDAO image = series.getImageDAOs().iterator().next();
		assertEquals(instance, image.getData(ICTagDicom.IMAGE_UID));
		finish(connection.requestFiles(image));
		assertTrue(image.getFile().exists());
		assertEquals(instance, new DicomFile(image.getFile().getPath()).getString("[0x0008][0x0018]"));
	}

	private static void finish(RequestDataResponse response) throws InterruptedException
	{
		// Polls up to 500 times at 20 ms, so about 10 seconds at most, and stops early on FINISHED
		// or CRASHED; a response still running after that fails the assertion below.
		for (int i = 0; i < 500 && response.getProgress().getStatus() != MTLStatus.FINISHED
				&& response.getProgress().getStatus() != MTLStatus.CRASHED; i++)
			Thread.sleep(20);
		// The problems' loggable messages, one per line, become the failure message, so a CRASHED
		// run reports why.
		StringBuilder problems = new StringBuilder();
		for (RequestProblem p : response.getProblems())
			problems.append(p.getLoggableMessages()).append('\n');
		assertEquals(problems.toString(), MTLStatus.FINISHED, response.getProgress().getStatus());
	}

	/** Writes a small DICOM image of a new study; returns its SOP Instance UID. */
	private static String writeImage(File folder, String patientID, String patientName) throws Exception
	{
		File file = DicomNetworkTest.Peer.writeStudy(folder, patientID, patientName);
		// Tag (0008,0018) is the DICOM SOP Instance UID, the value later compared with the image's
		// IMAGE_UID.
		return new DicomFile(file.getPath()).getString("[0x0008][0x0018]");
	}
}
