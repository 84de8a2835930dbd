/*
 * Default tree model that also holds a list of entry loaders, one per tree level, looked up by
 * level index.
 */
package com.pellarix.swing.tree.models;

import com.pellarix.swing.tree.loaders.MTLTreeEntryLoader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class MTLTreeModel extends DefaultTreeModel implements MTLTreeLoaderModel
{
	private List<MTLTreeEntryLoader> mLoaders = new ArrayList<MTLTreeEntryLoader>();
	
	public MTLTreeModel(TreeNode root)
	{
		this(root, false);
	}
	
	public MTLTreeModel(TreeNode root, boolean asksAllowsChildren)
	{
		super(root, asksAllowsChildren);
	}
	
	public void setLoaders(List<MTLTreeEntryLoader> loaders) 
	{
		mLoaders = loaders;
	}
	
	/**
	 * The level is used directly as the list index; levels at or past the list size give null,
	 * e.g. level 2 when two loaders are set.
	 */
	public MTLTreeEntryLoader createLoaderAtLevel(int level) 
	{
		MTLTreeEntryLoader treeEntryLoader = null;
		
		if(level < mLoaders.size())
		{
			treeEntryLoader = mLoaders.get(level);
		}
	
		return treeEntryLoader;
	}
}
