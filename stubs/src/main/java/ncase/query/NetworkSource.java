// Part of the stand-in for the ncase DICOM toolkit (commercial, not obtainable): answers queries by
// asking a DICOM peer with PixelMed (C-FIND study root) and brings in files by C-GET, or by C-MOVE
// to our own Storage SCP (the running in-box on that port, else one started for the retrieve).
package ncase.query;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.FindSOPClassSCU;
import com.pixelmed.network.GetSOPClassSCU;
import com.pixelmed.network.IdentifierHandler;
import com.pixelmed.network.MoveSOPClassSCU;
import com.pixelmed.network.ReceivedObjectHandler;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ncase.dicom.DicomEvent;
import ncase.dicom.DicomEventListener;
import ncase.dicom.DicomInBox;
import ncase.util.DataFile;
import ncase.util.DicomFile;
import ncase.util.DicomKeys;
import ncase.util.MessageItem;
import ncase.util.NCaseUI;
import ncase.util.QueryException;

public class NetworkSource implements QuerySource
{
	/** Storage SOP classes a C-GET accepts. */
	static final Set<String> GET_CLASSES = new HashSet<String>(Arrays.asList(
		"1.2.840.10008.5.1.4.1.1.1", "1.2.840.10008.5.1.4.1.1.1.1", "1.2.840.10008.5.1.4.1.1.1.1.1",
		"1.2.840.10008.5.1.4.1.1.1.2", "1.2.840.10008.5.1.4.1.1.7", "1.2.840.10008.5.1.4.1.1.2",
		"1.2.840.10008.5.1.4.1.1.4", "1.2.840.10008.5.1.4.1.1.6.1", "1.2.840.10008.5.1.4.1.1.12.1",
		"1.2.840.10008.5.1.4.1.1.12.2", "1.2.840.10008.5.1.4.1.1.20", "1.2.840.10008.5.1.4.1.1.88.11",
		"1.2.840.10008.5.1.4.1.1.88.22", "1.2.840.10008.5.1.4.1.1.88.33", "1.2.840.10008.5.1.4.1.1.104.1"));

	private final String mHost;
	private final int mPort;
	private final String mCalledAE;
	private final String mCallingAE;
	private final String mMoveAE;
	private final int mMovePort;
	private String mStorageRoot = new File(System.getProperty("java.io.tmpdir"), "ncase-retrieve").getPath();

	/**
	 * @param moveAE our AE title for C-MOVE; null to retrieve with C-GET
	 */
	public NetworkSource(String host, int port, String calledAE, String callingAE, String moveAE, int movePort)
	{
		mHost = host;
		mPort = port;
		mCalledAE = calledAE;
		mCallingAE = callingAE;
		mMoveAE = moveAE;
		mMovePort = movePort;
	}

	@Override
	public List<AttributeList> find(String level, AttributeList identifier) throws QueryException
	{
		final List<AttributeList> results = new ArrayList<AttributeList>();
		AttributeList id = new AttributeList();
		id.putAll(identifier);
		DicomKeys.put(id, DicomKeys.toKey(TagFromName.QueryRetrieveLevel), level);
		try
		{
			new FindSOPClassSCU(mHost, mPort, mCalledAE, mCallingAE, SOPClass.StudyRootQueryRetrieveInformationModelFind,
					id, new IdentifierHandler()
					{
						@Override
						public void doSomethingWithIdentifier(AttributeList found)
						{
							results.add(found);
						}
					});
		}
		catch (Exception ex)
		{
			throw new QueryException("C-FIND to " + mCalledAE + "@" + mHost + ":" + mPort + " failed: " + ex, ex);
		}
		return results;
	}

	@Override
	public DataFile[] retrieve(String level, AttributeList identifier) throws QueryException
	{
		final List<String> paths = new ArrayList<String>();
		AttributeList id = new AttributeList();
		id.putAll(identifier);
		DicomKeys.put(id, DicomKeys.toKey(TagFromName.QueryRetrieveLevel), level);
		File root = new File(mStorageRoot);
		root.mkdirs();
		ReceivedObjectHandler collect = new ReceivedObjectHandler()
		{
			@Override
			public void sendReceivedObjectIndication(String fileName, String ts, String callingAE)
			{
				synchronized (paths)
				{
					paths.add(new File(fileName).getAbsolutePath());
				}
			}
		};
		final List<DicomFile> held = new ArrayList<DicomFile>();
		try
		{
			if (mMoveAE == null)
			{
				// one presentation context a storage class, with every transfer syntax for the peer to choose
				new GetSOPClassSCU(mHost, mPort, mCalledAE, mCallingAE, SOPClass.StudyRootQueryRetrieveInformationModelGet,
						id, new IdentifierHandler(), root, DicomInBox.DCM_FILES, collect, GET_CLASSES, true, false, false);
			}
			else
			{
				Thread service = NCaseUI.getService(mMovePort);
				if (service instanceof DicomInBox)
				{
					// the in-box files what arrives; read each file before its other listeners move it
					DicomEventListener listener = new DicomEventListener()
					{
						@Override
						public void dicomActionPerformed(DicomEvent event)
						{
							if (event.eventData instanceof MessageItem)
							{
								String p = ((MessageItem) event.eventData).getString("[0x0088][0x0130]");
								try
								{
									DicomFile f = new DicomFile(true, p);
									synchronized (held)
									{
										held.add(f);
									}
								}
								catch (Exception ex)
								{
									// not a file
								}
							}
						}
					};
					DicomInBox box = (DicomInBox) service;
					box.addReceiveHook(listener);
					try
					{
						new MoveSOPClassSCU(mHost, mPort, mCalledAE, mCallingAE, mMoveAE,
								SOPClass.StudyRootQueryRetrieveInformationModelMove, id);
					}
					finally
					{
						box.removeReceiveHook(listener);
					}
				}
				else
				{
					StorageSOPClassSCPDispatcher scp = new StorageSOPClassSCPDispatcher(mMovePort, mMoveAE, root,
							DicomInBox.DCM_FILES, collect);
					Thread t = new Thread(scp, "C-MOVE destination");
					t.setDaemon(true);
					t.start();
					try
					{
						for (int i = 0; i < 100 && !scp.isReady(); i++)
							Thread.sleep(50);
						new MoveSOPClassSCU(mHost, mPort, mCalledAE, mCallingAE, mMoveAE,
								SOPClass.StudyRootQueryRetrieveInformationModelMove, id);
					}
					finally
					{
						scp.shutdown();
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw new QueryException("Retrieve from " + mCalledAE + "@" + mHost + ":" + mPort + " failed: " + ex, ex);
		}
		List<DataFile> files = new ArrayList<DataFile>(held);
		synchronized (paths)
		{
			for (String p : paths)
			{
				try
				{
					files.add(new DicomFile(true, p));
				}
				catch (Exception ex)
				{
					System.err.println("Cannot read retrieved " + p + ": " + ex.getMessage());
				}
			}
		}
		return files.toArray(new DataFile[0]);
	}

	@Override
	public void setStorageRoot(String root)
	{
		mStorageRoot = root;
	}

	@Override
	public void delete(String studyUID, String seriesUID, String instanceUID)
	{
	}
}
