package com.dranora.ortho.env;

/**
 * Size, position and monitor of the help window. It is kept as settings set 7 beside the main
 * window settings (set 2).
 */
public class HelpWindowSettings extends WindowSettings
{
	static final long serialVersionUID = 1L;

	/** ID of this settings set, as used by UserPreferences */
	private static final int HELP_WINDOW_SETTINGS_ID = 7;

	public HelpWindowSettings()
	{
		super();
	}

	public int getID()
	{
		return HELP_WINDOW_SETTINGS_ID;
	}
}
