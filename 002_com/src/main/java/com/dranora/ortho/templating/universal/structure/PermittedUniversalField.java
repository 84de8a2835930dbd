package com.dranora.ortho.templating.universal.structure;

/**
 * Package scope class that implements the {@link UniversalField} interface.
 */
final class PermittedUniversalField implements UniversalField
{

	/**
	 * ID of this field.
	 */
	private final int mFieldID;
	private final int mUniversalFieldID;

	/**
	 * Display priority of this field.
	 */
	private final int mDisplayPriority;

	/**
	 * SystemArchive Key for this field.
	 */
	private final int mArchiveKey;

	/**
	 * Creates PermittedUniversalField object with the supplied parameters.
	 *
	 * @param fieldID
	 *      ID of this field.
	 * @param archiveKey
	 *      Archive Key for this field.
	 * @param universalFieldID
	 *      Universal ID of this field.
	 * @param displayPriority
	 *      Display priority of this field.
	 */
	public PermittedUniversalField( final int fieldID
			                      , final int archiveKey
			                      , final int universalFieldID
			                      , final int displayPriority
			                      )
	{
		mUniversalFieldID = universalFieldID;
		mFieldID = fieldID;
		mDisplayPriority = displayPriority;
		mArchiveKey = archiveKey;
	}


	@Override
	public int getFieldID()
	{
		return mFieldID;
	}

	@Override
	public int getArchiveKey()
	{
		return mArchiveKey;
	}

	@Override
	public int getDisplayPriority()
	{
		return mDisplayPriority;
	}

	@Override
	public int getUniversalID()
	{
		return mUniversalFieldID;
	}

	@Override
	public String toString()
	{
		// Prints the universal ID, not the field ID. Fields from different components can
		// therefore print alike, since every component uses universal IDs 101 to 109.
		return "UniversalField FieldID" + getUniversalID();
	}


	@Override
	public int compareTo( final UniversalField theOtherOne )
	{

		// Orders by field ID only. Subtraction keeps the right sign while the difference fits in
		// an int, as it does for the factory's IDs 3500 to 3608. Equal field IDs compare as 0, yet
		// such fields stay distinct because equals is not overridden.
		return getFieldID() - theOtherOne.getFieldID();
	}
}
// End of file.
