package com.dranora.gui;

/**
 * The editing state behind an OVTabbedDialog: it loads the values to edit, stores them when the
 * dialog is accepted, discards them when it is cancelled, and guards the administration tabs with
 * the administration panel password.
 */
public abstract class OVDialogEditControl
{
	/**
	 * @return true when the administration tabs are protected by a password
	 */
	public abstract boolean usesAdminPanelPwd();

	/**
	 * @return the administration panel password
	 */
	public abstract String getAdminPanelPwd();

	public abstract void setAdminPanelPwd(String password);

	/**
	 * Discards the edits.
	 *
	 * @return true when the dialog may close
	 */
	public abstract boolean cancel();

	/**
	 * Loads the values to edit from the stored preferences.
	 */
	protected abstract void getPreferences();

	/**
	 * Stores the edited values.
	 *
	 * @param export true to also export the stored preferences
	 * @return true when they were stored
	 */
	protected abstract boolean putPreferences(boolean export);

	/**
	 * @return true when the edits only take effect after a restart
	 */
	public abstract boolean checkRestart();
}
