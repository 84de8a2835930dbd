package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * The Class RemoteActionMonitor.
 */

public class RemoteActionMonitor
{
	/** The m remote actions. */
	private RemoteActionMonitorInterface mRemoteActions;

	/** The m timer. */
	private Timer mTimer;

	/** The m folder to monitor. */
	private RemoteResource mFolderToMonitor;

	/**
	 * Constructor.
	 * 
	 * @param actions
	 *            the actions
	 * @param folderToMonitor
	 *            the folder to monitor
	 * @param timerDelay
	 *            the timer delay in milliseconds
	 */
	public RemoteActionMonitor(RemoteActionMonitorInterface actions, RemoteResource folderToMonitor, int timerDelay)
	{
		mRemoteActions = actions;

		mFolderToMonitor = folderToMonitor;

		// A Swing Timer repeats every timerDelay milliseconds and fires on the event dispatch
		// thread. checkFolder and all callbacks therefore run on that thread.
		mTimer = new Timer(timerDelay, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					checkFolder(mFolderToMonitor);
				}
				catch (Exception ex)
				{
					// Any exception stops polling until start() is called again.
					Log.reportException("Action Monitoring Exception", ex);
					mTimer.stop();
				}
			}
		});
	}

	/**
	 * Start constantly polling the folder for triggers.
	 */
	public void start()
	{
		// The guard makes repeated start() calls harmless.
		if (!mTimer.isRunning())
		{
			mTimer.start();
		}
	}

	/**
	 * Stop constantly polling the folder for triggers.
	 */
	public void stop()
	{
		if (mTimer.isRunning())
		{
			mTimer.stop();
		}
	}

	/**
	 * Check folder for actions.
	 * 
	 * @param folder
	 *            the folder
	 */
	private void checkFolder(RemoteResource folder)
	{
		// Precedence per tick is STOP, STOP_NOW, PATIENT_CHANGE, then NEW_EXAM. Only the first
		// trigger found is handled, and each callback receives a second lookup of the file.
		if (RemoteAction.ACTION_FILE_STOP.getResource(folder, true) != null)
		{
			mRemoteActions.remoteStopAction(RemoteAction.ACTION_FILE_STOP.getResource(folder, true));
		}
		else if (RemoteAction.ACTION_FILE_STOP_NOW.getResource(folder, true) != null)
		{
			mRemoteActions.remoteStopNowAction(RemoteAction.ACTION_FILE_STOP_NOW.getResource(folder, true));
		}
		else if (RemoteAction.ACTION_FILE_PATIENT_CHANGE.getResource(folder, true) != null)
		{
			mRemoteActions.remoteChangePatientAction(RemoteAction.ACTION_FILE_PATIENT_CHANGE.getResource(folder, true));
		}
		else if (RemoteAction.ACTION_FILE_NEW_EXAM.getResource(folder, true) != null)
		{
			mRemoteActions.remoteNewExamAction(RemoteAction.ACTION_FILE_NEW_EXAM.getResource(folder, true));
		}
		else
		{
			// Subfolders are searched depth-first only when this folder has no trigger. A null
			// listing is treated as empty.
			RemoteResource[] fileOrFolders = folder.expandResource(true, false);
			
			for (int i = 0; fileOrFolders != null && i < fileOrFolders.length; i++)
			{
				if (fileOrFolders[i].isFolder())
				{
					checkFolder(fileOrFolders[i]);
				}
			}
		}
	}
}
