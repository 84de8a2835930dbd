/*
 * Callback that loads the entries belonging to a given entry object.
 */
package com.pellarix.swing.tree.loaders;

public interface MTLTreeEntryLoader<T>
{
	void loadEntries(T entryObject);
}
