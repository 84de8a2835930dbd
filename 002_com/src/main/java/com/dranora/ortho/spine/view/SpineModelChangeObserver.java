package com.dranora.ortho.spine.view;

import java.util.Observer;

/**
 * The interface should be implemented by all observer classes capable of
 * reflecting changes made to a {@link SpineView} instance.
 */	
public interface SpineModelChangeObserver extends Observer 
{
	/**
	 * Releases the resources held by this observer.
	 */
	public abstract void dispose();
}
