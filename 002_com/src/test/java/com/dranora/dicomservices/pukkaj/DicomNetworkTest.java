/*
 * Exercises ping, network query and retrieve, folder listing and series listing against a Peer
 * that is created in a temporary folder before each test and shut down after it. Peer runs a
 * PixelMed StorageSOPClassSCPDispatcher on a free localhost port. Its Finder answers C-FIND from
 * the headers of the files in its folder. Its Mover gives C-MOVE the matching files, and the
 * dispatcher sends them to AE titles registered through knows. Peer's static helpers, which write
 * and read small test images, are also used by DicomIncomingTest and DicomImportJobsTest.
 */
package com.dranora.dicomservices.pukkaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.ortho.feature.OVFeatureManager;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.AttributeTagAttribute;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.SetOfDicomFiles;
import com.pixelmed.dicom.StoredFilePathStrategy;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.dicom.UIDGenerator;
import com.pixelmed.network.NetworkApplicationInformation;
import com.pixelmed.network.ReceivedObjectHandler;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;
import com.pixelmed.query.QueryResponseGenerator;
import com.pixelmed.query.QueryResponseGeneratorFactory;
import com.pixelmed.query.RetrieveResponseGenerator;
import com.pixelmed.query.RetrieveResponseGeneratorFactory;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncase.query.DicomStudyRootList;
import ncase.query.FolderSource;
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

	private Peer mPeer;

	@Before
	public void startPeer() throws Exception
	{
		mPeer = new Peer(mTemp.newFolder("peer"));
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
		// This port was just found free and nothing listens on it, so the ping must fail.
		assertFalse(DicomPing.ping("OVTEST", connection(Peer.freePort()), true));
	}

	@Test
	public void queryFindsTheStoredStudyAndRetrieveBringsItBack() throws Exception
	{
		File stored = Peer.writeStudy(mPeer.mFolder, "PID1", "Smith^John");
		Peer.writeStudy(mPeer.mFolder, "PID2", "Jones^Ann");
		int ourPort = Peer.freePort();
		// OVTEST is registered at ourPort, the same title and port the datasource gets through
		// setServices below, so the peer has a known destination to send retrieved files to.
		mPeer.knows("OVTEST", ourPort);

		PukkaJDatasource ds = new PukkaJDatasource();
		ds.setName("Test PACS");
		ds.setType("dicom_s");
		ds.setQueryString("dicom://localhost:" + mPeer.mPort + "/" + Peer.AE + "/OVTEST");
		ds.setServices("server=OVTEST:" + ourPort);
		DicomStudyRootList studies = (DicomStudyRootList) PukkaJDicomServices.getInstance().createQuery(ds);
		studies.setStorageRoot(mTemp.newFolder("retrieved").getPath());
		// The peer holds two studies but only PID1 is asked for, so a single answer shows Finder
		// filters on the patient ID key.
		studies.setParameter("patientid", "PID1");
		studies.doQuery();
		assertEquals(1, studies.getSize());
		assertTrue(studies.elementAt(0).contains("Smith"));

		List messages = new ArrayList();
		DataFile[] files = studies.getDataFiles(0, null);
		assertNotNull(files);
		assertEquals(1, files.length);
		// The test expects importFiles to return 0, and the UID check shows that the file at
		// files[0].path is the instance stored at the peer.
		assertEquals(0, new DicomRetrieve().importFiles(files, false, false, messages));
		String wanted = Attribute.getSingleStringValueOrNull(Peer.read(stored), TagFromName.SOPInstanceUID);
		assertEquals(wanted, Attribute.getSingleStringValueOrNull(Peer.read(new File(files[0].path)),
				TagFromName.SOPInstanceUID));
	}

	@Test
	public void folderQueryListsTheStudiesOfTheFolder() throws Exception
	{
		File folder = mTemp.newFolder("dicomfolder");
		// Each study goes into its own subfolder, so listing two studies shows the folder query
		// looks below the top folder.
		Peer.writeStudy(new File(folder, "a"), "PID7", "Brown^Bob");
		Peer.writeStudy(new File(folder, "b"), "PID8", "Green^Gail");

		PukkaJDatasource ds = new PukkaJDatasource();
		ds.setType("File");
		ds.setQueryString("file:/" + folder.getPath());
		QueryListModel studies = PukkaJDicomServices.getInstance().createQuery(ds);
		studies.runQuery(null);
		assertEquals(2, studies.getSize());
		// Expanding the first study gives its series. Each written study has exactly one series
		// holding one image.
		QueryListModel series = studies.getExpansionInstance(studies.elementAt(0));
		series.runQuery(null);
		assertEquals(1, series.getSize());
		assertEquals(1, series.getDataFiles(0, null).length);
	}

	@Test
	public void aSeriesWithoutDescriptionIsKeptWithTheOriginals() throws Exception
	{
		File folder = mTemp.newFolder("nodescription");
		Peer.writeStudy(folder, "PID9", "White^Walt");
		try
		{
			// Same setup as in DicomIncomingTest: reuse the feature manager, or build one only
			// when fetching it throws.
			OVFeatureManager.getFeatureManager();
		}
		catch (Exception ex)
		{
			new OVFeatureManager(false);
		}

		DicomStudyRootList studies = new DicomStudyRootList(new FolderSource(folder.getPath()));
		studies.runQuery(null);
		// The written image carries no SeriesDescription, yet the chooser still lists one entry
		// for its single series.
		assertEquals(1, new SeriesChooser(studies, new ArrayList()).listDescriptions().length);
	}

	private static DicomConnection connection(int port)
	{
		return new DicomConnection("peer", "localhost", port, Peer.AE, DicomConnectionType.TYPE_NONE);
	}

	/**
	 * A DICOM peer on localhost for the tests: a PixelMed Storage SCP that keeps what it receives in a
	 * folder, answers C-ECHO, answers C-FIND (study root) from the files held and sends them on C-MOVE
	 * to the AE titles it is told of.
	 */
	public static class Peer
	{
		/**
		 * The peer's own AE title. Callers address the peer with it, and datasource query strings
		 * include it.
		 */
		static final String AE = "TESTPEER";

		final int mPort;
		final File mFolder;
		private final StorageSOPClassSCPDispatcher mDispatcher;
		private final NetworkApplicationInformation mKnownAEs = new NetworkApplicationInformation();
		/**
		 * Filled from the dispatcher's receive callback, so every access is synchronized on the
		 * list itself.
		 */
		final List<String> mReceived = new ArrayList<String>();

		Peer(File folder) throws Exception
		{
			mFolder = folder;
			mPort = freePort();
			// The strategy stores received objects directly in mFolder, named by SOP Instance UID.
			// held() reads only that flat level.
			mDispatcher = new StorageSOPClassSCPDispatcher(mPort, AE, folder,
					StoredFilePathStrategy.BYSOPINSTANCEUIDINSINGLEFOLDER, new ReceivedObjectHandler()
					{
						@Override
						public void sendReceivedObjectIndication(String fileName, String ts, String callingAE)
						{
							synchronized (mReceived)
							{
								mReceived.add(fileName);
							}
						}
					}, new QueryResponseGeneratorFactory()
					{
						@Override
						public QueryResponseGenerator newInstance()
						{
							// A new Finder for each query keeps each query's answer list separate.
							return new Finder();
						}
					}, new RetrieveResponseGeneratorFactory()
					{
						@Override
						public RetrieveResponseGenerator newInstance()
						{
							return new Mover();
						}
					}, mKnownAEs, false);
			// The dispatcher runs on a daemon thread, so a peer that is never closed does not keep
			// the JVM alive.
			Thread t = new Thread(mDispatcher, "test peer");
			t.setDaemon(true);
			t.start();
			// Waits up to 200 × 25 ms (about 5 s) for the dispatcher to be ready. The constructor
			// returns even if it never becomes ready.
			for (int i = 0; i < 200 && !mDispatcher.isReady(); i++)
				Thread.sleep(25);
		}

		/** Lets the peer send (C-MOVE) to an AE title on localhost. */
		void knows(String aeTitle, int port) throws Exception
		{
			// The title is used both as the entry's name and as its AE title, with host and port
			// set; the last two arguments are null.
			mKnownAEs.add(aeTitle, aeTitle, "localhost", port, null, null);
		}

		void close()
		{
			mDispatcher.shutdown();
		}

		static int freePort() throws IOException
		{
			// Binding port 0 lets the system pick a free port. The socket closes on return, which
			// frees the number for the caller.
			try (ServerSocket s = new ServerSocket(0))
			{
				return s.getLocalPort();
			}
		}

		/** Writes a small Secondary Capture image of a new study; returns its file. */
		public static File writeStudy(File folder, String patientID, String patientName) throws Exception
		{
			// Every call makes new study, series and instance UIDs, so two calls always give two
			// separate studies.
			AttributeList list = new AttributeList();
			UIDGenerator uids = new UIDGenerator();
			put(list, TagFromName.SOPClassUID, SOPClass.SecondaryCaptureImageStorage);
			String instance = uids.getAnotherNewUID();
			put(list, TagFromName.SOPInstanceUID, instance);
			put(list, TagFromName.StudyInstanceUID, uids.getAnotherNewUID());
			put(list, TagFromName.SeriesInstanceUID, uids.getAnotherNewUID());
			put(list, TagFromName.PatientID, patientID);
			put(list, TagFromName.PatientName, patientName);
			put(list, TagFromName.StudyDate, "20240102");
			put(list, TagFromName.StudyDescription, "Hip AP");
			put(list, TagFromName.Modality, "OT");
			put(list, TagFromName.SeriesNumber, "1");
			put(list, TagFromName.InstanceNumber, "1");
			put(list, TagFromName.Rows, "4");
			put(list, TagFromName.Columns, "4");
			put(list, TagFromName.SamplesPerPixel, "1");
			put(list, TagFromName.PhotometricInterpretation, "MONOCHROME2");
			put(list, TagFromName.BitsAllocated, "8");
			put(list, TagFromName.BitsStored, "8");
			put(list, TagFromName.HighBit, "7");
			put(list, TagFromName.PixelRepresentation, "0");
			OtherByteAttribute pixels = new OtherByteAttribute(TagFromName.PixelData);
			// 16 bytes = 4 rows × 4 columns × 1 sample × 8 bits, all zero.
			pixels.setValues(new byte[16]);
			list.put(pixels);
			// Adds file meta information with the same transfer syntax used to write below.
			FileMetaInformation.addFileMetaInformation(list, TransferSyntax.ExplicitVRLittleEndian, "TEST");
			folder.mkdirs();
			// Named by SOP Instance UID with .dcm, the suffix that DicomIncomingTest.collect looks
			// for.
			File file = new File(folder, instance + ".dcm");
			list.write(file, TransferSyntax.ExplicitVRLittleEndian, true, true);
			return file;
		}

		public static AttributeList read(File file) throws Exception
		{
			AttributeList list = new AttributeList();
			try (DicomInputStream in = new DicomInputStream(file))
			{
				list.read(in);
			}
			return list;
		}

		private static void put(AttributeList list, AttributeTag tag, String value) throws Exception
		{
			// The value representation is looked up in the dictionary so each tag gets the
			// matching attribute class.
			Attribute a = com.pixelmed.dicom.AttributeFactory.newAttribute(tag,
					AttributeList.getDictionary().getValueRepresentationFromTag(tag));
			a.addValue(value);
			list.put(a);
		}

		/** The headers of the files held, by path. */
		private Map<String, AttributeList> held()
		{
			// Reads only the files directly in mFolder, in listing order. A file that fails to
			// parse is skipped, so non-DICOM files never match.
			Map<String, AttributeList> files = new LinkedHashMap<String, AttributeList>();
			File[] all = mFolder.listFiles();
			for (int i = 0; all != null && i < all.length; i++)
			{
				try
				{
					files.put(all[i].getPath(), read(all[i]));
				}
				catch (Exception ex)
				{
					// not DICOM
				}
			}
			return files;
		}

		/** True when every non-empty key value equals the file's (a trailing * matches any end). */
		private static boolean matches(AttributeList file, AttributeList keys)
		{
			// Example: key PatientID "PID1" rejects a file holding "PID2", and "Smi*" accepts any
			// value starting with "Smi". An empty key, such as a field asked for in the answer,
			// always passes. QueryRetrieveLevel is skipped because files do not carry it.
			for (Iterator it = keys.values().iterator(); it.hasNext(); )
			{
				Attribute k = (Attribute) it.next();
				if (k.getTag().equals(TagFromName.QueryRetrieveLevel))
					continue;
				String want = k.getSingleStringValueOrEmptyString();
				String have = Attribute.getSingleStringValueOrEmptyString(file, k.getTag());
				if (want.length() > 0 && !(want.endsWith("*") ? have.startsWith(want.substring(0, want.length() - 1)) : have.equals(want)))
					return false;
			}
			return true;
		}

		private class Finder implements QueryResponseGenerator
		{
			private final List<AttributeList> mAnswers = new ArrayList<AttributeList>();

			@Override
			public void performQuery(String sopClass, AttributeList keys, boolean relational)
			{
				String level = Attribute.getSingleStringValueOrEmptyString(keys, TagFromName.QueryRetrieveLevel);
				// The level picks the UID used to merge duplicates: at STUDY level, several files
				// of one study give a single answer. Any level other than STUDY or SERIES uses SOP
				// Instance UID.
				AttributeTag unique = level.equals("STUDY") ? TagFromName.StudyInstanceUID
						: level.equals("SERIES") ? TagFromName.SeriesInstanceUID : TagFromName.SOPInstanceUID;
				Map<String, AttributeList> byUID = new LinkedHashMap<String, AttributeList>();
				for (AttributeList file : held().values())
				{
					String uid = Attribute.getSingleStringValueOrEmptyString(file, unique);
					if (matches(file, keys) && !byUID.containsKey(uid))
					{
						AttributeList answer = new AttributeList();
						// Each answer holds exactly the tags in the keys, with the file's
						// attribute where it has one and the key's own attribute otherwise.
						for (Iterator it = keys.keySet().iterator(); it.hasNext(); )
						{
							AttributeTag tag = (AttributeTag) it.next();
							Attribute a = file.get(tag);
							answer.put(a != null ? a : keys.get(tag));
						}
						byUID.put(uid, answer);
					}
				}
				// Answers build up across calls. next hands them out in order and returns null
				// once the list is empty.
				mAnswers.addAll(byUID.values());
			}

			@Override
			public AttributeList next()
			{
				return mAnswers.isEmpty() ? null : mAnswers.remove(0);
			}

			@Override
			public int getStatus()
			{
				// Status 0 (success) is reported for every query.
				return 0;
			}

			@Override
			public AttributeTagAttribute getOffendingElement()
			{
				return null;
			}

			@Override
			public String getErrorComment()
			{
				return null;
			}

			@Override
			public void close()
			{
			}

			@Override
			public boolean allOptionalKeysSuppliedWereSupported()
			{
				return true;
			}
		}

		private class Mover implements RetrieveResponseGenerator
		{
			private final SetOfDicomFiles mFiles = new SetOfDicomFiles();

			@Override
			public void performRetrieve(String sopClass, AttributeList keys, boolean relational)
			{
				// Collects every held file that matches the keys, at whatever level. For a
				// study-level move keyed by StudyInstanceUID, that is every file of the study.
				for (Map.Entry<String, AttributeList> e : held().entrySet())
				{
					if (matches(e.getValue(), keys))
						mFiles.add(e.getKey());
				}
			}

			@Override
			public SetOfDicomFiles getDicomFiles()
			{
				return mFiles;
			}

			@Override
			public int getStatus()
			{
				return 0;
			}

			@Override
			public AttributeTagAttribute getOffendingElement()
			{
				return null;
			}

			@Override
			public String getErrorComment()
			{
				return null;
			}

			@Override
			public void close()
			{
			}
		}
	}
}
