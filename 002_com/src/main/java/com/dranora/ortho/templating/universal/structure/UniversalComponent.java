package com.dranora.ortho.templating.universal.structure;

import java.util.Set;

/**
 * High level definition of a component.
 */
public interface UniversalComponent
{
	/**
	 * Set of fields that this component defines.
	 *
	 * @return
	 *      Set of fields.
	 */
	public Set<UniversalField> getFields();

	/**
	 * Returns the ID of this component.
	 *
	 * @return
	 *      ID of this component.
	 */
	public int getComponentID();

	/**
	 * Gets the template display priority of this component.  This is used in the ranking
	 * in the GUI.
	 *
	 * @return
	 *      The template display priority.
	 */
	public int getDisplayPriority();

	/**
	 * Gets the component key.
	 *
	 * @return
	 *      Component key
	 */
	public String getComponentKey();
}
// End of file.
