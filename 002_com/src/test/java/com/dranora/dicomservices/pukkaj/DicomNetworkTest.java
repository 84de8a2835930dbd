package com.dranora.dicomservices.pukkaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.TagFromName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ncase.query.DicomStudyRootList;
import ncase.tree.QueryListModel;
import ncase.util.DataFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DICOM network and folder jobs of the program, run against a PixelMed peer on localhost.
 */
public class DicomNetworkTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private DicomTestPeer mPeer;

	@Before
	public void startPeer() throws Exception
	{
		mPeer = new DicomTestPeer(mTemp.newFolder("peer"));
	}

	@After
	public void stopPeer()
	{
		mPeer.close();
	}

	@Test
	public void pingAnswersOnlyWhereAPeerListens() throws Exception
	{
		assertTrue(DicomPing.ping("OVTEST", connection(mPeer.mPort), false));
		assertFalse(DicomPing.ping("OVTEST", connection(DicomTestPeer.freePort()), true));
	}

	@Test
	public void queryFindsTheStoredStudyAndRetrieveBringsItBack() throws Exception
	{
		File stored = DicomTestPeer.writeStudy(mPeer.mFolder, "PID1", "Smith^John");
		DicomTestPeer.writeStudy(mPeer.mFolder, "PID2", "Jones^Ann");
		int ourPort = DicomTestPeer.freePort();
		mPeer.knows("OVTEST", ourPort);

		PukkaJDatasource ds = new PukkaJDatasource();
		ds.setName("Test PACS");
		ds.setType("dicom_s");
		ds.setQueryString("dicom://localhost:" + mPeer.mPort + "/" + DicomTestPeer.AE + "/OVTEST");
		ds.setServices("server=OVTEST:" + ourPort);
		DicomStudyRootList studies = (DicomStudyRootList) PukkaJDicomServices.getInstance().createQuery(ds);
		studies.setStorageRoot(mTemp.newFolder("retrieved").getPath());
		studies.setParameter("patientid", "PID1");
		studies.doQuery();
		assertEquals(1, studies.getSize());
		assertTrue(studies.elementAt(0).contains("Smith"));

		List messages = new ArrayList();
		DataFile[] files = studies.getDataFiles(0, null);
		assertNotNull(files);
		assertEquals(1, files.length);
		assertEquals(0, new DicomRetrieve().importFiles(files, false, false, messages));
		String wanted = Attribute.getSingleStringValueOrNull(DicomTestPeer.read(stored), TagFromName.SOPInstanceUID);
		assertEquals(wanted, Attribute.getSingleStringValueOrNull(DicomTestPeer.read(new File(files[0].path)),
				TagFromName.SOPInstanceUID));
	}

	@Test
	public void folderQueryListsTheStudiesOfTheFolder() throws Exception
	{
		File folder = mTemp.newFolder("dicomfolder");
		DicomTestPeer.writeStudy(new File(folder, "a"), "PID7", "Brown^Bob");
		DicomTestPeer.writeStudy(new File(folder, "b"), "PID8", "Green^Gail");

		PukkaJDatasource ds = new PukkaJDatasource();
		ds.setType("File");
		ds.setQueryString("file:/" + folder.getPath());
		QueryListModel studies = PukkaJDicomServices.getInstance().createQuery(ds);
		studies.runQuery(null);
		assertEquals(2, studies.getSize());
		QueryListModel series = studies.getExpansionInstance(studies.elementAt(0));
		series.runQuery(null);
		assertEquals(1, series.getSize());
		assertEquals(1, series.getDataFiles(0, null).length);
	}

	private static DicomConnection connection(int port)
	{
		return new DicomConnection("peer", "localhost", port, DicomTestPeer.AE, DicomConnectionType.TYPE_NONE);
	}
}
