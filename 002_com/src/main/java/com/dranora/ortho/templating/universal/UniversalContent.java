package com.dranora.ortho.templating.universal;

import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;

import java.util.Set;

/**
 * A container for all of the data we understand from the UniversalLibContent.  
 *
 */
final class UniversalContent {
	private final Set<UniversalAssembly> mUniversalAssemblies;
	private final Set<UniversalComponent> mUniversalComponents;

	/**
	 * Constructor
	 * @param uas the set of assemblies to be available to templating
	 * @param ucs the set of components to be available to templating
	 */
	protected UniversalContent(Set<UniversalAssembly> uas, Set<UniversalComponent> ucs) {
		// The sets are kept as passed, not copied, so changes the caller makes to them later show
		// through the getters.
		mUniversalAssemblies = uas;
		mUniversalComponents = ucs;
	}
	
	/**
	 * Get the universal assemblies.
	 * @return the universal assemblies
	 */
	public Set<UniversalAssembly> getAssemblies() {
		// Returns the stored set itself, so changes made through it affect this container.
		return mUniversalAssemblies;
	}

	/**
	 * get the universal components.
	 * @return the universal components
	 */
	public Set<UniversalComponent> getComponents() {
		return mUniversalComponents;
	}
}
