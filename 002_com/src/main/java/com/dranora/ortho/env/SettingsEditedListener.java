package com.dranora.ortho.env;

/**
 * Told when an editing session of the settings ends with the changes accepted.
 */
public interface SettingsEditedListener
{
	public void settingsEdited();
}
