package com.dranora.gui.fields.keycheck;

/**
 * Receives the text of an edited field, e.g. to store it in the preferences.
 */
public interface FieldUpdater
{
	/**
	 * An updater that does nothing, for fields whose value is read back by other means.
	 */
	public static final FieldUpdater NON_FIELDUPDATER = new FieldUpdater()
	{
		public void updateField(int fieldType, String newValue)
		{
		}
	};

	/**
	 * @param fieldType the field type the adapter was created with, telling which field changed
	 * @param newValue  the new text of the field
	 */
	public void updateField(int fieldType, String newValue);
}
