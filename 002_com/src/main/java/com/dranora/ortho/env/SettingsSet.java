package com.dranora.ortho.env;

import java.io.Serializable;

/**
 * Base of a group of settings that is saved with the preferences. Each kind of group has its own
 * identifier (1 general, 2 window, 3 display, 4 path, 7 help window, 8 user accounts, 9 fields,
 * 10 user general), by which Settings and UserPreferences store and return it. A group is dirty
 * once it has been changed, so that only edited groups are taken over after an editing session.
 */
public abstract class SettingsSet implements Serializable
{
	static final long serialVersionUID = 1L;

	private final int mID;

	private boolean mDirty = false;

	protected SettingsSet(int id)
	{
		mID = id;
	}

	/**
	 * Construction as a copy of the identifier of another group.
	 */
	protected SettingsSet(SettingsSet settings)
	{
		mID = settings.getID();
	}

	public int getID()
	{
		return mID;
	}

	public boolean isDirty()
	{
		return mDirty;
	}

	public void setDirty(boolean dirty)
	{
		mDirty = dirty;
	}

	public String toString()
	{
		return "{" + getClass().getName() + ": id=" + mID + ", dirty=" + mDirty + "}";
	}
}
