/*
 * Tree model for tree tables that shows a header node above the real children of a node. Headers
 * are chained parent to child and looked up by level, with level 0 having none; getChild and
 * getIndexOfChild place a node's child header at index 0 and shift the real children by one. The
 * model starts with no root and carries the MTLTreeTableListener used for header interaction.
 */
package com.pellarix.swing.tree.models;

import com.pellarix.swing.tree.MTLTreeTableListener;
import com.pellarix.swing.tree.nodes.MTLTreeNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableNode;

import java.util.ArrayList;
import java.util.List;

public class MTLTreeTableModel extends MTLTreeModel implements MTLTreeTableHeaderModel
{		
	private List<MTLTreeTableHeaderNode> mHeaders = new ArrayList<MTLTreeTableHeaderNode>();
	/**
	 * When set, a root with no children but with a child header reports one child, so the header
	 * row stays visible.
	 */
	private boolean mFirstHeaderAlwaysVisible = false;

	private MTLTreeTableListener mTreeTableListener;

	public MTLTreeTableModel()
	{
		this(new MTLTreeTableListener());
	}
	
	public MTLTreeTableModel(MTLTreeTableListener treeTableListener)
	{
		super(null);
		mTreeTableListener = treeTableListener;
	}	
	
	public void setFirstHeaderAlwaysVisible(boolean firstHeaderAlwaysVisible)
	{
		mFirstHeaderAlwaysVisible = firstHeaderAlwaysVisible;
	}
	
	/**
	 * Chains the list so each header becomes the child of the one before it; the given list itself
	 * is kept as the header list.
	 */
	public void setHeaders(List<MTLTreeTableHeaderNode> headers)
	{
		mHeaders = headers;
		MTLTreeTableHeaderNode previousNode = null;
		for(MTLTreeTableHeaderNode treeNodeHeader : headers)
		{
			// Chain each header as child of the previous one.
			if(previousNode != null)
			{
				previousNode.add(treeNodeHeader);
			}
			previousNode = treeNodeHeader;
		}
	}
	
	/**
	 * Level n maps to list index n-1, e.g. level 1 gives the first header; level 0, negative
	 * levels and levels past the list give null.
	 */
	public MTLTreeTableHeaderNode getHeaderAtLevel(int level)
	{
		MTLTreeTableHeaderNode treeTableNodeHeader = null;
		// Level 0 is the root and doesn't need a header.
		if(level > 0)
		{
			level = level - 1;
			if(level < mHeaders.size())
			{
				treeTableNodeHeader = mHeaders.get(level);
			}
		}
		return treeTableNodeHeader;
	}
	
	/**
	 * Widest header width for the given indent, or 0 when there are no headers.
	 */
	public int getMaxHeaderWidth(int childIndent)
	{
		int requiredWidth = 0;
		for(MTLTreeTableHeaderNode treeNodeHeader : mHeaders)
		{
			int iWidth = treeNodeHeader.getHeaderWidth(childIndent);
			if(iWidth > requiredWidth)
			{
				requiredWidth = iWidth;
			}
		}
		return requiredWidth;
	}
	
	@Override
    public Object getChild(Object parent, int index)
	{
		Object obj = null;
		if(parent instanceof MTLTreeTableNode)
		{
			MTLTreeTableNode mtlTreeNode = (MTLTreeTableNode)parent;
			if(mtlTreeNode.hasChildHeader())
			{
				if(index == 0)
				{
					obj = mtlTreeNode.getChildTreeNodeHeader();
				}
				else
				{
					// With a header, index 2 maps to real child 1.
					index = index - 1;
					obj = mtlTreeNode.getChildAt(index);
				}
			}
			else
			{
				obj = mtlTreeNode.getChildAt(index);
			}
		}
		return obj;
	}
	
	@Override
    public int getChildCount(Object parent)
	{
		// Parents that are not MTLTreeTableNode report -1, which isLeaf treats as a leaf.
		int count = -1;
		if(parent instanceof MTLTreeTableNode)
		{
			MTLTreeTableNode mtlTreeNode = (MTLTreeTableNode)parent;
			
			int childCount = mtlTreeNode.getChildCount();
			
			// If no childs exists but the root should be visible, enable the rendering of the header.
			if(mtlTreeNode == getRoot() && childCount == 0 && mFirstHeaderAlwaysVisible)	
			{
				if(mtlTreeNode.hasChildHeader())
				{
					// Show the header as the only child.
					childCount = 1;
				}
			}
			
			return childCount;
		}
		return count;
	}
	
	@Override
    public int getIndexOfChild(Object parent, Object child)
	{
		int index = -1;
		if(parent instanceof MTLTreeNode && child instanceof MTLTreeNode)
		{
			MTLTreeNode parentNode = (MTLTreeNode)parent;
			index = parentNode.getIndexOfChild((MTLTreeNode)child);
			// Keeps the same layout as getChild, so a child found there maps back to the same
			// index here.
			if(parent instanceof MTLTreeTableNode && ((MTLTreeTableNode)parent).hasChildHeader())
			{
				// Match getChild: the header is at index 0 and the real children shift by one.
				if(child == ((MTLTreeTableNode)parent).getChildTreeNodeHeader())
				{
					index = 0;
				}
				else if(index >= 0)
				{
					index = index + 1;
				}
			}
		}
		return index;
	}
	
	@Override
    public boolean isLeaf(Object node)
	{
		return (getChildCount(node) < 1);
	}

	public MTLTreeTableListener getTreeTableListener()
	{
		return mTreeTableListener;
	}

}
