package com.dranora.ortho.remoteservices;

/**
 * The Class RemoteAction.
 */

public class RemoteAction
{
	/** The Constant ACTION_FILE_READY. */
	public static final RemoteAction	ACTION_FILE_READY			= new RemoteAction("READY.OVL");

	/** The Constant ACTION_FILE_UNSAVED. */
	public static final RemoteAction	ACTION_FILE_UNSAVED			= new RemoteAction("UNSAVED.OVL");

	/** The Constant ACTION_FILE_NEW_EXAM. */
	public static final RemoteAction	ACTION_FILE_NEW_EXAM		= new RemoteAction("NEWEXAM.OVL");

	/** The Constant ACTION_FILE_STOP. */
	public static final RemoteAction	ACTION_FILE_STOP			= new RemoteAction("STOP.OVL");

	/** The Constant ACTION_FILE_STOP_NOW. */
	public static final RemoteAction	ACTION_FILE_STOP_NOW		= new RemoteAction("STOP_NOW.OVL");

	/** The Constant ACTION_FILE_PATIENT_CHANGE. */
	public static final RemoteAction	ACTION_FILE_PATIENT_CHANGE	= new RemoteAction("PATIENT_CHANGE.OVL");

	/** The file. */
	String								m_file;

	/**
	 * Instantiates a new remote action.
	 * 
	 * @param file
	 *            the file name
	 */
	public RemoteAction(String file)
	{
		// The name of the trigger file looked for inside a monitored folder.
		m_file = file;
	}

	/**
	 * Checks if is action file.
	 * 
	 * @param file
	 *            the file
	 * @return true, if is action file
	 */
	public boolean isActionFile(String file)
	{
		// An exact, case-sensitive match. A null argument gives false.
		return (m_file.equals(file));
	}

	/**
	 * Gets the file or folder.
	 * 
	 * @param parent
	 *            the parent
	 * @param mustExist
	 *            whether the resource must exist
	 * @return the file or folder
	 */
	public RemoteResource getResource(RemoteResource parent, boolean mustExist)
	{
		// Delegates to the parent, which must be non-null.
		return parent.getChild(m_file, mustExist);
	}

	/**
	 * Exists.
	 * 
	 * @param parent
	 *            the parent
	 * @return true, if successful
	 */
	public boolean exists(RemoteResource parent)
	{
		// Uses the three-argument getChild, unlike getResource(). Only a non-null result counts as
		// existing.
		RemoteResource fileOrFolder = parent.getChild(m_file, true, false);
		return (fileOrFolder != null);
	}

	/**
	 * Gets the file name.
	 * 
	 * @return the file name
	 */
	public String getFileName()
	{
		return m_file;
	}
}
