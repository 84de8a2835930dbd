/*
 * Runs the program in its -DICOMSENDER mode and checks that a study left in the outgoing queue
 * reaches a local store peer. Before main starts, the settings gain a local outgoing connection
 * and a connection named "Peer", and are exported, flushed and released.
 */
package com.dranora.dicomservices.pukkaj;

import static org.junit.Assert.assertEquals;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.File;

import org.junit.Test;

/**
 * The DICOM sender mode (DranoRa.main -DICOMSENDER) sends the outgoing queue to the store peer of
 * the settings.
 */
public class DicomSenderModeTest
{
	@Test
	public void theSenderSendsTheQueueToThePeer() throws Exception
	{
		File folder = TestProgram.startFeatures();
		File received = new File(folder, "peer");
		received.mkdirs();
		DicomNetworkTest.Peer peer = new DicomNetworkTest.Peer(received);
		try
		{
			TestProgram.startEnvironment();
			new OVPreferences(false);
			OVPreferences.setDicomOutgoingLocalConnection(new DicomConnection("OVOutgoing_Local", "localhost", 0, "OVTEST",
					DicomConnectionType.TYPE_LOCAL_ONLY));
			OVPreferences.addDicomConnection(new DicomConnection("Peer", "localhost", peer.mPort, DicomNetworkTest.Peer.AE,
					new DicomConnectionType(false, true, true)));
			// The settings are written out and released so the sender started by main reads them.
			OVPreferences.exportPrefs();
			OVPreferences.flush();
			OVPreferences.releasePrefs();
			// an exam left in the outgoing queue of the peer's connection
			RemoteResource queue = RemoteServices.getDicomOutgoingFolder().getChild("Peer", false);
			// The queue folder is the outgoing folder's child named after the connection, "Peer".
			queue.exists(true);
			File exam = new File(queue.getFile(), "exam1");
			exam.mkdirs();
			File queued = DicomNetworkTest.Peer.writeStudy(exam, "PID1", "Smith^John");
			// The file's modification time is set one minute back.
			queued.setLastModified(System.currentTimeMillis() - 60000);

			DranoRa.main(new String[]{"-DICOMSENDER"});

			// Waits up to 60 s (600 × 100 ms) for the peer to store the file.
			for (int i = 0; i < 600 && peer.mReceived.isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(1, peer.mReceived.size());
		}
		finally
		{
			peer.close();
		}
	}
}
