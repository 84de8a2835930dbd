/*
 * Tests the outgoing DICOM queue against an in-process store peer from DicomNetworkTest. setUp
 * points the static preferences of OVPreferences at a fresh preferences node. It registers a local
 * outgoing connection and the peer's connection, and moves the outgoing service folder into a
 * temporary folder. tearDown closes the DicomOutgoing singleton's connections and the peer, sets
 * those statics back to null and deletes the node.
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
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.nfs.ServiceDicomIONFS;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.TagFromName;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The outgoing DICOM queue sends a queued report to the store connection of the settings and
 * empties the queue once the peer has stored it.
 */
public class DicomOutgoingTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private DicomNetworkTest.Peer mPeer;
	private Preferences mPrefsRoot;

	@BeforeClass
	public static void setUpFeatures()
	{
		try
		{
			// If asking for the feature manager throws, one is constructed with false, so the code
			// under test always finds a manager.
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
		mPeer = new DicomNetworkTest.Peer(mTemp.newFolder("peer"));
		// the program's settings, in a preferences node of this test only
		mPrefsRoot = Preferences.userRoot().node("dranora-test-" + UUID.randomUUID());
		WorkstationPreferences workstation = new WorkstationPreferences(mPrefsRoot);
		// Replacing the static fields by reflection makes the program's static preference lookups
		// read this test's node.
		setStatic(OVPreferences.class, "mWorkstationPrefs", workstation);
		setStatic(OVPreferences.class, "mSystemPrefs", new SystemPreferences(mPrefsRoot));
		workstation.setDicomOutgoingLocalConnection(new DicomConnection("OVOutgoing_Local", "localhost", 0, "OVTEST",
				DicomConnectionType.TYPE_LOCAL_ONLY));
		workstation.addDicomConnection(peer());
		final String services = mTemp.newFolder("services").getPath() + File.separator;
		// The overridden getServicePath puts the outgoing queue under the temporary folder, so
		// queued files never touch a real service path.
		setStatic(RemoteServices.class, "mDicomOutgoingService", new ServiceDicomIONFS()
		{
			@Override
			public String getServicePath()
			{
				return services;
			}
		});
	}

	@After
	public void tearDown() throws Exception
	{
		// closeAll is private, so reflection calls it on the singleton, which outlives each test.
		Method closeAll = DicomOutgoing.class.getDeclaredMethod("closeAll");
		closeAll.setAccessible(true);
		closeAll.invoke(DicomOutgoing.getDicomOutgoing());
		mPeer.close();
		setStatic(OVPreferences.class, "mWorkstationPrefs", null);
		setStatic(OVPreferences.class, "mSystemPrefs", null);
		setStatic(RemoteServices.class, "mDicomOutgoingService", null);
		// Removing the random node and flushing keeps nothing of the test in the user's preference
		// store.
		mPrefsRoot.removeNode();
		Preferences.userRoot().flush();
	}

	@Test
	public void aSentReportArrivesAndLeavesTheQueue() throws Exception
	{
		File exam = mTemp.newFolder("exam1");
		File written = DicomNetworkTest.Peer.writeStudy(exam, "PID1", "Smith^John");
		File report = new File(exam, "report.OVAR");
		// The study is renamed to a .OVAR name before it is queued for sending.
		assertTrue(written.renameTo(report));

		DicomOutgoing outgoing = DicomOutgoing.getDicomOutgoing();
		assertTrue(outgoing.start());
		assertTrue(outgoing.sendFiles(peer(), new RemoteResource[]{new RemoteResourceFile(report)}));

		// Polls for up to 10 s (200 × 50 ms) and stops once the peer holds a file and nothing is
		// left unsent.
		for (int i = 0; i < 200 && (mPeer.mReceived.isEmpty() || DicomOutgoing.filesNotSent() > 0); i++)
			Thread.sleep(50);
		assertEquals(1, mPeer.mReceived.size());
		assertEquals(0, DicomOutgoing.filesNotSent());
		// Matching SOPInstanceUIDs show the peer stored the same instance that was queued.
		assertEquals(Attribute.getSingleStringValueOrNull(DicomNetworkTest.Peer.read(report), TagFromName.SOPInstanceUID),
				Attribute.getSingleStringValueOrNull(DicomNetworkTest.Peer.read(new File(mPeer.mReceived.get(0))),
						TagFromName.SOPInstanceUID));
	}

	@Test
	public void countingKeepsQueuedImagesWhoseReportHasNotArrived() throws Exception
	{
		// The image is written straight into the outgoing folder, under exam2, with no report
		// beside it.
		File exam = new File(RemoteServices.getDicomOutgoingFolder().getFile(), "exam2");
		File image = DicomNetworkTest.Peer.writeStudy(exam, "PID2", "Doe^Jane");

		assertEquals(0, DicomOutgoing.filesNotSent());
		assertTrue(image.exists());
	}

	private DicomConnection peer()
	{
		// The connection's port is the one the peer opened, so every send in these tests reaches
		// the in-process peer.
		return new DicomConnection("Peer", "localhost", mPeer.mPort, DicomNetworkTest.Peer.AE,
				new DicomConnectionType(false, true, true));
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
