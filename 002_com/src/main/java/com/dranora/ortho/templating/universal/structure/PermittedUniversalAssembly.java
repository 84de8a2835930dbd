package com.dranora.ortho.templating.universal.structure;

import java.util.Set;

/**
 * Package scope class that implements the {@link UniversalAssembly} interface.
 */
final class PermittedUniversalAssembly implements UniversalAssembly
{
    /**
	 * Key for this assembly.
	 */
	private final String mAssemblyKey;
	/**
	 * Components are stored and returned as given. The factory passes an immutable singleton set.
	 */
	private final Set<UniversalComponent> mComponents;
	private final int mAssemblyID;
	private final int mDisplayPriority;


	/**
	 * Constructor that creates a assembly with the key name and set of components that
	 * it defines.
	 *
	 * @param assemblyID
	 *      ID of this assembly.
	 * @param assemblyKey
	 *      The assembly key, must correspond to lib entry.
	 * @param components
	 *      Set of {@link UniversalComponent}'s that this assembly defines.
	 * @param displayPriority
	 *      Display priority of this assembly.
	 */
	public PermittedUniversalAssembly( final int assemblyID
			                         , final String assemblyKey
			                         , final Set<UniversalComponent> components
			                         , final int displayPriority
			                         )
	{
		// Nothing is copied or checked. Because equals and hashCode are not overridden, set
		// membership is by identity.
		mAssemblyID = assemblyID;
		mAssemblyKey = assemblyKey;
		mDisplayPriority = displayPriority;
		mComponents = components;
	}

	@Override
    public Set<UniversalComponent> getComponents()
	{
		return mComponents;
	}

	@Override
    public int getDisplayPriority()
	{
		return mDisplayPriority;
	}

	@Override
    public int getAssemblyID()
	{
		return mAssemblyID;
	}


	@Override
	public String getAssemblyKey()
	{
		return mAssemblyKey;
	}

	@Override
	public String toString()
	{
		return getAssemblyKey();
	}
}
// End of file.
