// Stand-in for ncase.dicom.DicomInBox of the ncase DICOM toolkit (commercial, not obtainable): a
// Storage SCP (PixelMed StorageSOPClassSCPDispatcher) that listens on its port as its AE title,
// files every object it receives as <SOP Instance UID>.dcm in its root folder and tells its
// listeners on its own event thread, so a slow listener does not hold up the sending peer.
package ncase.dicom;

import com.pixelmed.dicom.StoredFilePathStrategy;
import com.pixelmed.network.ReceivedObjectHandler;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ncase.query.DicomStudyRootList;
import ncase.query.QueryFactory;
import ncase.util.MessageItem;

public class DicomInBox extends Thread
{
	/** Files a received object as its SOP Instance UID with a .dcm extension. */
	public static final StoredFilePathStrategy DCM_FILES = new StoredFilePathStrategy()
	{
		@Override
		public String makeStoredFilePath(String sopInstanceUID)
		{
			return sopInstanceUID + ".dcm";
		}
	};

	private final int mPort;
	private final String mAETitle;
	private final List<DicomEventListener> mListeners = new CopyOnWriteArrayList<DicomEventListener>();
	private final List<DicomEventListener> mReceiveHooks = new CopyOnWriteArrayList<DicomEventListener>();
	private final ExecutorService mEvents = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "DicomInBox events");
		t.setDaemon(true);
		return t;
	});
	private String mRoot = System.getProperty("java.io.tmpdir");
	private volatile StorageSOPClassSCPDispatcher mDispatcher;
	private volatile boolean mClosed;
	private DicomStudyRootList mBoxQuery;

	public DicomInBox(int port, String aeTitle, String name)
	{
		super(name);
		mPort = port;
		mAETitle = aeTitle;
	}

	public void setRoot(String root)
	{
		mRoot = root;
	}

	/** Received files are always stored as they came. */
	public void setGZip(boolean gzip)
	{
	}

	public void addBoxListener(DicomEventListener listener)
	{
		mListeners.add(listener);
	}

	/** Adds a listener told at once on the network thread, before the listeners (which may move the file). */
	public void addReceiveHook(DicomEventListener listener)
	{
		mReceiveHooks.add(listener);
	}

	public void removeReceiveHook(DicomEventListener listener)
	{
		mReceiveHooks.remove(listener);
	}

	@Override
	public void run()
	{
		try
		{
			File root = new File(mRoot);
			root.mkdirs();
			mDispatcher = new StorageSOPClassSCPDispatcher(mPort, mAETitle, root, DCM_FILES, new Handler());
			if (!mClosed)
				mDispatcher.run();
		}
		catch (Exception ex)
		{
			System.err.println("DicomInBox " + mAETitle + ":" + mPort + " stopped: " + ex);
		}
		fire(new DicomEvent(this, DicomEvent.STATUS, "closed"));
		mEvents.shutdown();
	}

	public void close()
	{
		mClosed = true;
		StorageSOPClassSCPDispatcher d = mDispatcher;
		if (d != null)
			d.shutdown();
	}

	/** A query over the files held in the root folder. */
	public synchronized DicomStudyRootList getBoxQuery()
	{
		if (mBoxQuery == null)
			mBoxQuery = QueryFactory.createFolderQuery(mRoot);
		return mBoxQuery;
	}

	private void fire(final DicomEvent event)
	{
		if (!mEvents.isShutdown())
			mEvents.execute(() -> tell(mListeners, event));
	}

	private static void tell(List<DicomEventListener> listeners, DicomEvent event)
	{
		for (DicomEventListener l : listeners)
		{
			try
			{
				l.dicomActionPerformed(event);
			}
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private class Handler extends ReceivedObjectHandler
	{
		@Override
		public void sendReceivedObjectIndication(String fileName, String transferSyntax, String callingAETitle)
		{
			String path = new File(fileName).getAbsolutePath();
			MessageItem item = new MessageItem()
					.put("[0x0032][0x1021]", callingAETitle)
					.put("[0x0088][0x0130]", path)
					.put("[0x0089][0x0130]", path);
			DicomEvent event = new DicomEvent(DicomInBox.this, DicomEvent.FILE_RECEIVED, item);
			tell(mReceiveHooks, event);
			fire(event);
		}
	}
}
