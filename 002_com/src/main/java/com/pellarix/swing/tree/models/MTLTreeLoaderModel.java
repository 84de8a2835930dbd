/*
 * Supplies the entry loader to use for a given tree level.
 */
package com.pellarix.swing.tree.models;

import com.pellarix.swing.tree.loaders.MTLTreeEntryLoader;

public interface MTLTreeLoaderModel 
{
	MTLTreeEntryLoader createLoaderAtLevel(int level);
}
