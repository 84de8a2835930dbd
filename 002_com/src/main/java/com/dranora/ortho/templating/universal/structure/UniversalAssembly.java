package com.dranora.ortho.templating.universal.structure;

import java.util.Set;

/**
 * High level definition of a assembly.
 */
public interface UniversalAssembly
{
	/**
	 * Set of components that this assembly defines.
	 *
	 * @return
	 *      Set of components.
	 */
	public Set<UniversalComponent> getComponents();

	/**
	 * Gets the template display priority of this assembly.  This is used in placement
	 * of the components in the display.
	 *
	 * @return
	 *      The template display priority.
	 */
	public int getDisplayPriority();

	/**
	 * Gets the ID of this assembly.
	 *
	 * @return
	 *      ID of this assembly.
	 */
	public int getAssemblyID();

	/**
     * Gets the unique key of this assembly.
     * <code>getAssemblyKey</code>
     * @return
     *      String Key for this assembly.
     */
    public String getAssemblyKey();
}
// End of file.
