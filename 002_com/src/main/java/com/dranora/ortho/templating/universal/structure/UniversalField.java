package com.dranora.ortho.templating.universal.structure;

/**
 * High level definition of a field.
 */
public interface UniversalField extends Comparable<UniversalField>
{
	/**
	 * Gets the ID of this field.
	 * <code>getFieldID</code>
	 * @return
	 *      ID of this field.
	 */
	public int getFieldID();

	/**
	 * Gets the unique ID of this field.
	 *
	 * @return
	 *      Universal ID of this field.
	 */
	public int getUniversalID();

	/**
	 * Gets the unique ArchiveKey of this field.
	 *
	 * @return
	 *      Id of this field.
	 */
	public int getArchiveKey();

	/**
	 * Gets the display priority of this field.
	 * <code>getDisplayPriority</code>
	 * @return
	 *      Integer priority of this field.
	 */
	public int getDisplayPriority();
}
// End of file.
