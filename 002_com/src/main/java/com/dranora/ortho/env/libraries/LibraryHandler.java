package com.dranora.ortho.env.libraries;

import com.dranora.gui.OVProgressBar;

/**
 * Base of the classes that install and check the libraries DranoRa needs. The status starts at
 * 100 (nothing done) and only ever rises, so the worst result found is kept: 2xx are warnings,
 * 300 and above stop the launch (see DranoRa.checkExternalJars).
 */
public abstract class LibraryHandler
{
	/** Status before anything was done */
	private static final int STATUS_NONE = 100;

	private int mStatus = STATUS_NONE;

	/** Progress bar advanced by each step; may be null */
	private final OVProgressBar mProgressBar;

	public LibraryHandler()
	{
		this(null);
	}

	public LibraryHandler(OVProgressBar progressBar)
	{
		mProgressBar = progressBar;
	}

	/**
	 * @return the worst status found so far
	 */
	public int getStatus()
	{
		return mStatus;
	}

	/**
	 * Records a result; a status lower than the current one is ignored.
	 */
	protected void setStatus(int status)
	{
		if (status > mStatus)
			mStatus = status;
	}

	/**
	 * Advances the progress bar, if there is one, by one step.
	 */
	protected void increamentStatus()
	{
		if (mProgressBar != null)
			mProgressBar.setStatus(mProgressBar.getStatusValue() + 1);
	}
}
