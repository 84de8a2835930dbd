package com.dranora.ortho.env;

/**
 * An editing session of the settings. It gives the edited copy of each settings set; the sets
 * that were changed are marked dirty.
 */
public interface SettingsEditor
{
	/**
	 * @param set the settings set ID
	 * @return the edited settings set, or null if this session does not edit it
	 */
	public SettingsSet getSettings(int set);
}
