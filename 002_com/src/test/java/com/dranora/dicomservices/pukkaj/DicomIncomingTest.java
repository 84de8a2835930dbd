/*
 * Checks that a study sent over DICOM to the program's incoming AE title and port ends up as a
 * .dcm file under the in-basket folder. Before each test, setUp uses reflection to swap private
 * static fields of OVPreferences and RemoteServices. The settings then live in a fresh preferences
 * node, and the two services point into temporary folders. tearDown nulls those fields and removes
 * the node. The test starts a DicomIncoming, sends it one study with a PixelMed storage client,
 * and polls the in-basket until the file shows up.
 */
package com.dranora.dicomservices.pukkaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.system.SystemPreferences;
import com.dranora.ortho.preferences.workstation.WorkstationPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.nfs.ServiceDicomIONFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceExaminationNFS;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.SetOfDicomFiles;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.MultipleInstanceTransferStatusHandler;
import com.pixelmed.network.StorageSOPClassSCU;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A study sent to the program's DICOM in-box (its incoming AE title and port) is received and
 * lands in the in-basket folder.
 */
public class DicomIncomingTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Preferences mPrefsRoot;
	private int mPort;
	private File mInBasket;

	/**
	 * Reuses the feature manager if getFeatureManager succeeds, and builds a new one only when
	 * that call throws.
	 */
	@BeforeClass
	public static void setUpFeatures()
	{
		try
		{
			OVFeatureManager.getFeatureManager();
		}
		catch (Exception ex)
		{
			new OVFeatureManager(false);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		// the program's settings, in a preferences node of this test only
		mPrefsRoot = Preferences.userRoot().node("dranora-test-" + UUID.randomUUID());
		WorkstationPreferences workstation = new WorkstationPreferences(mPrefsRoot);
		setStatic(OVPreferences.class, "mWorkstationPrefs", workstation);
		setStatic(OVPreferences.class, "mSystemPrefs", new SystemPreferences(mPrefsRoot));
		// The same port number goes into the incoming connection below and into the sender's call,
		// so both sides meet on it.
		mPort = DicomNetworkTest.Peer.freePort();
		workstation.setDicomIncomingLocalConnection(new DicomConnection("OVIncoming_Local", "localhost", mPort, "OVIN",
				DicomConnectionType.TYPE_LOCAL_ONLY));
		// The trailing separator is kept because the overridden getServicePath returns the string
		// exactly as built here.
		final String services = mTemp.newFolder("services").getPath() + File.separator;
		setStatic(RemoteServices.class, "mDicomIncomingService", new ServiceDicomIONFS()
		{
			@Override
			public String getServicePath()
			{
				return services;
			}
		});
		mInBasket = mTemp.newFolder("XRays");
		final String inBasket = mInBasket.getPath() + File.separator;
		setStatic(RemoteServices.class, "mExaminationService", new ServiceExaminationNFS()
		{
			@Override
			public String getServicePath()
			{
				return inBasket;
			}
		});
	}

	@After
	public void tearDown() throws Exception
	{
		// Nulling every swapped field leaves no reference to this test's preferences node or
		// temporary folders once the test ends.
		setStatic(OVPreferences.class, "mWorkstationPrefs", null);
		setStatic(OVPreferences.class, "mSystemPrefs", null);
		setStatic(RemoteServices.class, "mDicomIncomingService", null);
		setStatic(RemoteServices.class, "mExaminationService", null);
		// removeNode deletes the node with its children, and flush writes that removal to the
		// backing store.
		mPrefsRoot.removeNode();
		Preferences.userRoot().flush();
	}

	@Test
	public void aReceivedStudyLandsInTheInBasket() throws Exception
	{
		DicomIncoming incoming = new DicomIncoming();
		try
		{
			assertTrue(incoming.isReady());
			File study = DicomNetworkTest.Peer.writeStudy(mTemp.newFolder("modality"), "PID1", "Smith^John");
			SetOfDicomFiles files = new SetOfDicomFiles();
			files.add(study.getPath());
			// stored[0] holds the completed count and stored[1] the failed count from the latest
			// status update; an array lets the anonymous handler write to them.
			final int[] stored = new int[2];
			Exception last = null;
			// The StorageSOPClassSCU constructor connects and sends, and throws if it cannot
			// connect. The loop retries every 50 ms for up to 100 tries (about 5 s) and keeps the
			// last exception for the assertion message.
			for (int i = 0; i < 100; i++)
			{
				try
				{
					new StorageSOPClassSCU("localhost", mPort, "OVIN", "MODALITY", files, 0,
							new MultipleInstanceTransferStatusHandler()
							{
								@Override
								public void updateStatus(int remaining, int completed, int failed, int warning, String uid)
								{
									stored[0] = completed;
									stored[1] = failed;
								}
							});
					break;
				}
				catch (Exception notListeningYet)
				{
					last = notListeningYet;
					Thread.sleep(50);
				}
			}
			// Exactly one instance must be reported completed. The message shows the last send
			// error (null if the first try worked) and the failed count.
			assertEquals(last + " failed " + stored[1], 1, stored[0]);

			List<File> landed = new ArrayList<File>();
			// Polls up to 200 times at 50 ms (about 10 s) and stops as soon as any .dcm file
			// appears anywhere under the in-basket.
			for (int i = 0; i < 200 && landed.isEmpty(); i++)
			{
				Thread.sleep(50);
				collect(mInBasket, landed);
			}
			assertEquals(1, landed.size());
			// Equal SOP Instance UIDs prove the landed file is the instance sent, whatever name or
			// subfolder it was given.
			assertEquals(Attribute.getSingleStringValueOrNull(DicomNetworkTest.Peer.read(study), TagFromName.SOPInstanceUID),
					Attribute.getSingleStringValueOrNull(DicomNetworkTest.Peer.read(landed.get(0)), TagFromName.SOPInstanceUID));
		}
		finally
		{
			// close runs in finally, so it also runs when an assertion above fails.
			incoming.close();
		}
	}

	/**
	 * Walks depth first and adds files whose names end in .dcm in any letter case. A null from
	 * listFiles adds nothing.
	 */
	private static void collect(File folder, List<File> files)
	{
		File[] children = folder.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (children[i].isDirectory())
				collect(children[i], files);
			else if (children[i].getName().toLowerCase().endsWith(".dcm"))
				files.add(children[i]);
		}
	}

	/**
	 * Sets a static field by reflection, private ones included; passing null clears it.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
