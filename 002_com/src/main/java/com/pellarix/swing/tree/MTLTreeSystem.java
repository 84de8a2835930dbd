package com.pellarix.swing.tree;

import com.pellarix.swing.tree.renderers.MTLTreeRenderer;
import com.pellarix.swing.tree.swing.MTLTree;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * Wraps the functionalities of a {@link JTree} and a {@link JScrollPane}.
 * 
 * This class adds internally automatically a {@link MTLTree} as viewport component to a {@link JScrollPane}. 
 * The scroll pane uses the {@link Border} for tables to have a matching border to the {@link MTLTree}. 
 * On every resize of the scroll pane, the {@link MTLTree} gets refreshed to avoid rendering issues.
 *
 */
public class MTLTreeSystem extends JPanel
{
	private MTLTree mTree;
	private MTLTreeScrollPane mScrollPane;

    public MTLTreeSystem(TreeModel model)
    {
    	this(model, new MTLTreeRenderer());
	}
    
    public MTLTreeSystem(TreeModel model, TreeCellRenderer renderer)
    {
    	setLayout(new BorderLayout());
    	
    	// The tree must exist before the scroll pane, because the scroll pane takes it as its
    	// viewport view.
    	mTree = new MTLTree(model, renderer);
        // Wrap this tree into a scroll pane in order to show
        // and read the header panel.
        mScrollPane = new MTLTreeScrollPane(mTree);
        
        add(mScrollPane, BorderLayout.CENTER);
                
        // As default no sorting or filtering have to be used (have to be configured if necessary).
        mTree.setFilterable(false);
	}
    
    @Override
    public void setBorder(Border border)
    {
    	// Borders never go to this panel itself. Once the scroll pane exists they are passed on to
    	// it, and calls made before that, such as from the JPanel constructor, are ignored.
    	if(mScrollPane != null)
    	{
    		mScrollPane.setBorder(border);
    	}	
    }
	
	public void setRootVisible(boolean visible)
	{
		mTree.setRootVisible(visible);
	}

	public Object getRootNode()
	{
		return mTree.getModel().getRoot();
	}
    
	protected void clearTree()
	{
		Object root = getRootNode();
		// Only a DefaultMutableTreeNode root can be cleared; any other root, or a null root,
		// leaves the tree unchanged.
		if(root instanceof DefaultMutableTreeNode)
		{
			((DefaultMutableTreeNode)root).removeAllChildren();
			// Removing children directly on the node fires no model events, so the tree has to be
			// told to update.
			mTree.updateTree();
		}
	}
	
	 /**
     * Refreshes the contents of the tree system.
     */
    public void refresh()
    {
    	mTree.updateTree();
    	invalidate();
		validate();
		repaint();
    }
		
    public void addDataListener(TreeModelListener dataListener)
    {
    	mTree.getModel().addTreeModelListener(dataListener);
    }
    
    public void removeDataListener(TreeModelListener dataListener)
    {
    	mTree.getModel().removeTreeModelListener(dataListener);
    }
    
    public void addSelectionListener(TreeSelectionListener selectionListener)
    {
    	mTree.getSelectionModel().addTreeSelectionListener(selectionListener);
    }
    
    public void removeSelectionListener(TreeSelectionListener selectionListener)
    {
    	mTree.getSelectionModel().removeTreeSelectionListener(selectionListener);
    }
    
    /**
     * Mouse listeners go to the inner tree, so events carry the tree as source and use tree
     * coordinates.
     */
    @Override
    public void addMouseListener(MouseListener mouseListener)
    {
    	mTree.addMouseListener(mouseListener);
    }
    
    @Override
    public void removeMouseListener(MouseListener mouseListener)
    {
    	mTree.removeMouseListener(mouseListener);
    }
		
	protected void setRowHeight(int headerHeight, int filterHeight, int rowHeight)
	{
		mTree.setHeaderHeight(headerHeight);
		mTree.setFilterHeight(filterHeight);
		mTree.setRowHeight(rowHeight);
	}
	
	private static class MTLTreeScrollPane extends JScrollPane
	{
		private MTLTree mTree;
		
		public MTLTreeScrollPane(MTLTree tree)
		{
			super(tree);
			
			mTree = tree;
			addComponentListener(
					new ComponentListener()
					{
						@Override
						public void componentHidden(ComponentEvent event)
						{
						}
	
						@Override
						public void componentMoved(ComponentEvent event)
						{
						}
	
						@Override
						public void componentResized(ComponentEvent event)
						{
							// Every resize of the scroll pane makes the tree update to the new
							// size.
							mTree.updateTree();
						}
	
						@Override
						public void componentShown(ComponentEvent event)
						{
						}
					});
		}
				
		@Override
		public void updateUI()
		{
			// super.updateUI installs the default scroll pane border on each look-and-feel change,
			// so the table border is set again afterwards.
			super.updateUI();
			
			// Make sure the scroll pane uses the rules of a table.
			setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
		}
	}
}
