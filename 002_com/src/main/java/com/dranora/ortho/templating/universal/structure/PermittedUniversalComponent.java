package com.dranora.ortho.templating.universal.structure;

import java.util.Set;

/**
 * Package scope class that implements the {@link UniversalComponent} interface.
 */
final class PermittedUniversalComponent implements UniversalComponent
{
	/**
	 * ID of this component.
	 */
	private final int mComponentID;

	/**
	 * Priority of this component.
	 */
	private final int mDisplayPriority;

	/**
	 * Key for this component.
	 */
	private final String mComponentKey;

	/**
	 * Set of fields for this component.
	 */
	private final Set<UniversalField> mFields;

	/**
	 * Constructor creates a new component with the specified componentID.
	 *
	 * @param componentID
	 *      ID of the component.
	 * @param componentKey
	 *      The archive key of the component.
	 * @param fields
	 *      Set of {@link UniversalField}s that this component defines.
	 * @param displayPriority
	 *      Display priority of this component.
	 */
	public PermittedUniversalComponent( final int componentID
			                          , final String componentKey
			                          , final Set<UniversalField> fields
			                          , final int displayPriority
			                          )
	{
		mComponentID  = componentID;
		mComponentKey = componentKey;
		mDisplayPriority = displayPriority;
		// The set is stored without copying. The factory passes a mutable HashSet, so callers of
		// getFields can change this component's fields.
		mFields       = fields;
	}


	@Override
	public int getComponentID()
	{
		return mComponentID;
	}

	@Override
	public Set<UniversalField> getFields()
	{
		return mFields;
	}

	@Override
	public int getDisplayPriority()
	{
		return mDisplayPriority;
	}

	@Override
	public String getComponentKey()
	{
		return mComponentKey;
	}

	/**
	 * Prints only the component key, for example A1Component1.
	 */
	@Override
	public String toString()
	{
		return getComponentKey();
	}
}
// End of file.
