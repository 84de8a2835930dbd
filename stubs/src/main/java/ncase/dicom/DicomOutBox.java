// Stand-in for ncase.dicom.DicomOutBox of the ncase DICOM toolkit (commercial, not obtainable): a
// send queue on disk. Queued files are copied under the root folder; the box thread sends every
// file there (older than the minimum age) to the default destination with PixelMed's
// StorageSOPClassSCU, deletes it once stored, and retries failures after the retry time. While
// running it holds its port, so other processes can see that a sender is up.
package ncase.dicom;

import com.pixelmed.dicom.SetOfDicomFiles;
import com.pixelmed.network.MultipleInstanceTransferStatusHandler;
import com.pixelmed.network.StorageSOPClassSCU;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import ncase.util.DataFile;
import ncase.util.MessageItem;

public class DicomOutBox extends Thread
{
	static final String QUEUED = "QUEUED";
	static final String SENDING = "SENDING";
	static final String RETRY = "FAILED (retry allowed)";
	static final String FAILED = "FAILED (no retry allowed)";

	private final List<DicomEventListener> mListeners = new CopyOnWriteArrayList<DicomEventListener>();
	/** Status and time of the next attempt of each file in the queue, by path. */
	private final Map<String, String> mStatus = new TreeMap<String, String>();
	private final Map<String, Long> mNextTry = new TreeMap<String, Long>();
	private String mRoot;
	private String mDestination;
	private int mPort;
	private int mRetrySecs = 60;
	private int mIdleSecs = 5;
	private int mFileMinAge;
	private volatile boolean mClosed;
	private ServerSocket mPortHolder;

	public DicomOutBox()
	{
		super("DicomOutBox");
		setDaemon(true);
	}

	public void setRoot(String root)
	{
		mRoot = root;
		new File(root).mkdirs();
	}

	/** "dicom://host:port/calledAE/callingAE". */
	public synchronized void setDefaultDestination(String destination)
	{
		mDestination = destination;
	}

	public void setGZip(boolean gzip)
	{
	}

	public void setPort(int port)
	{
		mPort = port;
	}

	public void setRetrySecs(int secs)
	{
		mRetrySecs = Math.max(0, secs);
	}

	public void setIdleSecs(int secs)
	{
		mIdleSecs = Math.max(1, secs);
	}

	public void setFileMinAge(int secs)
	{
		mFileMinAge = Math.max(0, secs);
	}

	public void addBoxListener(DicomEventListener listener)
	{
		mListeners.add(listener);
	}

	/**
	 * Queues files (DataFiles with a path, Files or path Strings): each is copied into the root
	 * folder, a DICOM file under OUTBOXSCP/OUTBOXSCU/study/series (its UIDs less the dots, at most
	 * their last 33 characters), where the program keeps the worklist status of what it queues;
	 * any other under a folder named like its own parent folder.
	 */
	public void addFiles(Vector files) throws IOException
	{
		for (Object o : files)
		{
			String path = o instanceof DataFile ? ((DataFile) o).path : o instanceof File ? ((File) o).getPath() : String.valueOf(o);
			File src = new File(path).getAbsoluteFile();
			File root = new File(mRoot).getAbsoluteFile();
			File dest = src;
			if (!src.getPath().startsWith(root.getPath() + File.separator))
			{
				File parent = src.getParentFile();
				File folder = new File(root, parent == null ? "queue" : parent.getName());
				if (o instanceof DataFile && ((DataFile) o).getString("[0x0020][0x000d]") != null)
					folder = new File(new File(new File(root, "OUTBOXSCP/OUTBOXSCU"),
							trimmed(((DataFile) o).getString("[0x0020][0x000d]"))), trimmed(((DataFile) o).getString("[0x0020][0x000e]")));
				folder.mkdirs();
				dest = new File(folder, src.getName());
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			synchronized (this)
			{
				mStatus.put(dest.getPath(), QUEUED);
				mNextTry.put(dest.getPath(), 0L);
				notifyAll();
			}
		}
	}

	private static String trimmed(String uid)
	{
		String t = uid.replace(".", "");
		return t.length() > 33 ? t.substring(t.length() - 33) : t;
	}

	/** One line per queued file: its state ("QUEUED", "SENDING", "FAILED (...)") and its path. */
	public synchronized String[] getJobsStatus()
	{
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> e : mStatus.entrySet())
			lines.add(e.getValue() + " " + e.getKey());
		return lines.toArray(new String[0]);
	}

	/** Sends everything now and waits until the queue is empty or the time is up. */
	public void clearQueue(int totalSecs, int recheckSecs)
	{
		long end = System.currentTimeMillis() + totalSecs * 1000L;
		synchronized (this)
		{
			for (String p : mNextTry.keySet())
				mNextTry.put(p, 0L);
			notifyAll();
		}
		while (System.currentTimeMillis() < end && !mClosed)
		{
			synchronized (this)
			{
				if (mStatus.isEmpty())
					break;
				try
				{
					wait(1000L);
				}
				catch (InterruptedException ex)
				{
					break;
				}
			}
		}
	}

	public void close()
	{
		mClosed = true;
		synchronized (this)
		{
			notifyAll();
		}
		try
		{
			if (mPortHolder != null)
				mPortHolder.close();
		}
		catch (IOException ex)
		{
		}
	}

	@Override
	public void run()
	{
		if (mPort > 0)
		{
			try
			{
				mPortHolder = new ServerSocket(mPort);
			}
			catch (IOException ex)
			{
				System.err.println("DicomOutBox: port " + mPort + " not held: " + ex.getMessage());
			}
		}
		while (!mClosed)
		{
			scanRoot(new File(mRoot));
			for (String path : dueFiles())
			{
				if (mClosed)
					break;
				send(path);
			}
			synchronized (this)
			{
				if (dueFiles().isEmpty() && !mClosed)
				{
					try
					{
						wait(mIdleSecs * 1000L);
					}
					catch (InterruptedException ex)
					{
						break;
					}
				}
			}
		}
	}

	/** Queues the files left in the root folder (e.g. from an earlier run) once old enough. */
	private void scanRoot(File folder)
	{
		File[] children = folder.listFiles();
		if (children == null)
			return;
		long now = System.currentTimeMillis();
		for (File f : children)
		{
			if (f.isDirectory())
				scanRoot(f);
			else if (!f.isHidden() && now - f.lastModified() >= mFileMinAge * 1000L)
			{
				synchronized (this)
				{
					if (!mStatus.containsKey(f.getPath()))
					{
						mStatus.put(f.getPath(), QUEUED);
						mNextTry.put(f.getPath(), 0L);
					}
				}
			}
		}
	}

	private synchronized List<String> dueFiles()
	{
		List<String> due = new ArrayList<String>();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Long> e : mNextTry.entrySet())
		{
			if (!new File(e.getKey()).exists())
				continue;
			if (e.getValue() <= now && !FAILED.equals(mStatus.get(e.getKey())))
				due.add(e.getKey());
		}
		mStatus.keySet().removeIf(p -> !new File(p).exists());
		mNextTry.keySet().removeIf(p -> !new File(p).exists());
		return due;
	}

	private void send(String path)
	{
		String destination;
		synchronized (this)
		{
			mStatus.put(path, SENDING);
			destination = mDestination;
		}
		String status;
		try
		{
			// dicom://host:port/calledAE/callingAE
			String[] d = destination.substring("dicom://".length()).split("/");
			int colon = d[0].lastIndexOf(':');
			String host = d[0].substring(0, colon);
			int port = Integer.parseInt(d[0].substring(colon + 1));
			SetOfDicomFiles set = new SetOfDicomFiles();
			if (set.add(path) == null)
				throw new IllegalArgumentException("not a DICOM file");
			final int[] result = new int[2];
			new StorageSOPClassSCU(host, port, d[1], d.length > 2 ? d[2] : "NCASE", set, 0,
					new MultipleInstanceTransferStatusHandler()
					{
						@Override
						public void updateStatus(int remaining, int completed, int failed, int warning, String uid)
						{
							result[0] = completed + warning;
							result[1] = failed;
						}
					});
			if (result[0] > 0 && result[1] == 0)
			{
				File f = new File(path);
				f.delete();
				deleteEmptyFolders(f.getParentFile());
				synchronized (this)
				{
					mStatus.remove(path);
					mNextTry.remove(path);
					notifyAll();
				}
				fire(new DicomEvent(this, DicomEvent.FILE_SENT,
						new MessageItem().put("[0x0032][0x1021]", d[1]).put("[0x0088][0x0130]", path)));
				return;
			}
			status = RETRY;
		}
		catch (IllegalArgumentException | StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException ex)
		{
			status = FAILED;
		}
		catch (Exception ex)
		{
			status = RETRY;
		}
		synchronized (this)
		{
			mStatus.put(path, status);
			mNextTry.put(path, System.currentTimeMillis() + mRetrySecs * 1000L);
			notifyAll();
		}
	}

	private void deleteEmptyFolders(File folder)
	{
		File root = new File(mRoot).getAbsoluteFile();
		File f = folder == null ? null : folder.getAbsoluteFile();
		while (f != null && !f.equals(root) && f.getPath().startsWith(root.getPath()))
		{
			String[] left = f.list();
			if (left == null || left.length > 0 || !f.delete())
				break;
			f = f.getParentFile();
		}
	}

	private void fire(DicomEvent event)
	{
		for (DicomEventListener l : mListeners)
			l.dicomActionPerformed(event);
	}
}
