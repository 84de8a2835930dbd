package com.pellarix.swing.tree.swing;

import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.tree.MTLTreeTableListener;
import com.pellarix.swing.tree.models.MTLTreeTableModel;
import com.pellarix.swing.tree.nodes.MTLTreeNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableNode;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * @brief A Tree that always prefers its full size.
 * 
 */
public class MTLTree extends JXTree implements MTLRenderParent {
	/** The width of a single navigation (left right indent) */
	public static final int TREE_NAV_WIDTH = 20;
	
	/** The legacy row height (hack) */
	private int mRowHeight = -1;
	/** The default header height */
	private int mHeaderHeight = -1;
	/** The default filter height */
	private int mFilterHeight = -1;
	
	/** Flag for filtering messages */
	private boolean mFilterable = false;

	/**
	 * @brief Create a MTLTree given a TreeModel.
	 * @param model the model
	 * @see #MTLTree(TreeModel, TreeCellRenderer)
	 */
	public MTLTree(TreeModel model) {
		this(model, null);
	}
	

	/**
	 * @brief Create a MTLTree given a TreeModel.
	 * @param model the model
	 * @param renderer the cell renderer or null for the default
	 */
	public MTLTree(TreeModel model, TreeCellRenderer renderer) {
		// Remember row height hack
		mRowHeight = getRowHeight();
		// A row height of 0 or less makes the JTree ask the renderer for each row's height. The
		// value read just before is what getRowHeightRequired returns.
		super.setRowHeight(0);

		// Set model
		if (model != null) {
			// A null model leaves the model set by the superclass constructor in place.
			setModel(model);
		}

		if (renderer != null) {
			setCellRenderer(renderer);
		}

		// Add listener
		addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
				// A hidden root of a tree table must stay expanded
				MTLTree tree = (MTLTree) event.getSource();
				if (!tree.isRootVisible()) {
					TreeModel model = tree.getModel();
					if (model instanceof MTLTreeTableModel) {
						Object component = event.getPath().getLastPathComponent();
						if (component == model.getRoot()) {
							// expandPath never scrolls for the root, so re-expanding it here does
							// not move the view.
							tree.expandPath(event.getPath());
						}
					}
				}
			}

			public void treeExpanded(TreeExpansionEvent event) {
				// Tell the node when we expand
				Object component = event.getPath().getLastPathComponent();
				if (component instanceof MTLTreeNode) {
					MTLTreeNode node = (MTLTreeNode) component;
					// This runs on every expansion, not only the first, so loadChildern must cope
					// with repeated calls.
					node.loadChildern();
				}
			}
		});
		
		// Add a component listener so we update our parents size
		// whenever the tree changes size 
		addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentResized(ComponentEvent e) {
				MTLTree tree = ((MTLTree)e.getSource());
				Component _parent = tree.getParent();

				// Only a tree inside a container has a parent to update
				if (_parent != null) {
					// Invalidate before validate so the parent lays out again now, using the
					// tree's new size.
					_parent.invalidate();
					_parent.validate();
				}
			}
			public void componentShown(ComponentEvent e) {}
		});

		// We know that our root node is loaded
		expandRow(0);
	}
	
	/**
	 * @see javax.swing.JTree#setModel(javax.swing.tree.TreeModel)
	 */
	public void setModel(TreeModel model) {
		// Look for our listeners
		if (model instanceof MTLTreeTableModel) {
			// Every call registers the model's listener again, and nothing here removes the
			// listeners of a previous model.
			MTLTreeTableListener listener = ((MTLTreeTableModel)model).getTreeTableListener();
			addMouseListener(listener);
			addMouseMotionListener(listener);
			addKeyListener(listener);
		}
		
		// Set our model
		super.setModel(model);
	}
	
	/**
	 * @brief Remember the row height without passing it to the JTree.
	 * @see javax.swing.JTree#setRowHeight(int)
	 */
	public void setRowHeight(int height) {
		// The value is only stored. The JTree keeps row height 0, so rows stay sized by the
		// renderer.
		mRowHeight = height;
	}
	
	/**
	 * @brief Set the default header height
	 * @param height the height or -1 for uninitialized
	 */
	public void setHeaderHeight(int height) {
		mHeaderHeight = height;
	}
	
	/**
	 * @brief Set the default filter height
	 * @param height the height or -1 for uninitialized
	 */
	public void setFilterHeight(int height) {
		mFilterHeight = height;
	}

	/**
	 * @brief Get the default header height for this tree
	 * @return the header height
	 */
	public int getHeaderHeight() {
		if (mHeaderHeight == -1) {
			// This is computed once, cached and truncated: a row height of 17 gives 21.
			mHeaderHeight = (int)(getRowHeightRequired() * 1.25);
		}
		return mHeaderHeight;
	}
	
	/**
	 * @brief Get the default filter height for this tree
	 * @return the filter height
	 */
	public int getFilterHeight() {
		if (mFilterHeight == -1) {
			// This reads the field, not getHeaderHeight. While the header height is still -1, the
			// filter height stays -1 and is worked out again on the next call.
			mFilterHeight = mHeaderHeight;
		}
		return mFilterHeight;
	}
	
	/**
	 * @brief Get the row height required by the headers/footers in this Tree
	 * @return the row height
	 */
	public int getRowHeightRequired() {
		return mRowHeight;
	}
	
	
	/**
	 * @brief Get the width of this Tree, at least the width of its parent
	 * and of the widest header.
	 * @return the width
	 */
	public int getTreeWidth() {
		// Check if the Tree can get it's widest width from its parent
		int width = getWidth();
		if (getParent() != null) {
			// The parent's width replaces the tree's own width.
			width = getParent().getWidth();
		}
		
		// Ok some trees have headers which can make them
		// larger then their parent
		if (getModel() instanceof MTLTreeTableModel) {
			int offset = getNodeOffsetWidth();
			// With the root hidden, one indent step is added back. Indents 7 and 11 with a parent
			// 300 wide give 318. Headers can then only widen this, never narrow it.
			width += isRootVisible() ? 0 : offset;
					
			// Get the tree model
			int headersWidth = ((MTLTreeTableModel)getModel()).getMaxHeaderWidth(offset);
			if (headersWidth > width) {
				width = headersWidth;
			}
		}
		
		return width;
	}
	
	/**
	 * @brief Get the width of this Tree when nested @a levels deep
	 * @param level the level
	 * @return the width
	 */
	public int getTreeWidth(int level) {
		// If the root is hidden, decrement the level
		// so the root is ignored
		if (!isRootVisible()) {
			level--;
		}
		// Subtract one TREE_NAV_WIDTH per level. Width 400, level 3 and a hidden root give 400 -
		// 2*20 = 360. Level 0 with a hidden root adds 20.
		int width = getTreeWidth()-(level*TREE_NAV_WIDTH);
		return width;
	}
	
    /**
     * @see javax.swing.JTree#revalidate()
     */
    public void revalidate() {
    	// Always revalidate our parent?
    	if (getParent() != null) {
    		((JComponent)getParent()).revalidate();
    	}
    	else {
    		// With a parent, only the parent is revalidated, and it must be a JComponent for the
    		// cast.
    		super.revalidate();
    	}
    }

	/**
	 * @brief Get the horizontal offset of a child node from its parent.
	 * @return the sum of the left and right child indent, or 0 if the UI
	 * is not a BasicTreeUI
	 */
	public int getNodeOffsetWidth() {
		int offset = 0;
		TreeUI ui = getUI();
		// Other UIs expose no indents, so the offset stays 0.
		if (ui instanceof BasicTreeUI) {
			offset = ((BasicTreeUI)ui).getLeftChildIndent()
					+((BasicTreeUI)ui).getRightChildIndent();
		}
		return offset;
	}
	
	/**
	 * @brief Get the values of a column.
	 * @param column the column index
	 * @return an empty collection
	 */
	public Collection getValues(int column) {
		return new ArrayList();
	}
	
	/**
	 * @see com.pellarix.swing.common.MTLRenderParent#isFilterable()
	 */
	public boolean isFilterable() {
		return mFilterable;
	}
	
	/**
	 * @see com.pellarix.swing.common.MTLRenderParent#setFilterable(boolean)
	 */
	public void setFilterable(boolean filterable) {
		mFilterable = filterable;
	}
	
	/**
	 * @see com.pellarix.swing.common.MTLRenderParent#filter()
	 */
	public void filter() {
		
	}
	
	/**
	 * @see com.pellarix.swing.common.MTLRenderParent#removeEditor()
	 */
	public void removeEditor() {
		
	}

	/**
	 * @brief Revalidate the tree, notify the model of every visible node
	 * change and repaint.
	 */
	public void updateTree() {
		// Lay out first so getRowCount and getPathForRow reflect the current expansion state.
		invalidate();
		synchronized (getTreeLock()) {
			validateTree();
		}
		
		int rowCount = getRowCount();
		for(int i = 0; i < rowCount; i++){
			TreePath path = getPathForRow(i);
			if (path != null) {
				Object value = path.getLastPathComponent();
				// Both casts need a MTLTreeTableModel whenever such nodes are shown; any other
				// model throws ClassCastException here.
				if (value instanceof MTLTreeTableNode) {
					((MTLTreeTableModel)getModel()).nodeChanged((MTLTreeNode)value);
				}
				else if (value instanceof MTLTreeTableHeaderNode) {
					((MTLTreeTableModel)getModel()).nodeChanged((MTLTreeTableHeaderNode)value);
				}
			}
		}
		
		repaint();
		updateUI();
	}
	
	
	/**
	 * Expands the node identified by <code>path</code> and, unless it is the
	 * root or a leaf, scrolls this <code>JTree</code> so it is visible.
	 * 
	 * @param path the <code>TreePath</code> identifying a node
	 * @see javax.swing.JTree#scrollPathToVisible
	 */
	public void expandPath(TreePath path) {
        TreeModel model = getModel();
        // Expand first, then scroll. The root, leaves and null paths are expanded without
        // scrolling, and the root test is by identity.
        super.expandPath(path);
        if(path != null && model != null && 
           path.getLastPathComponent()!= model.getRoot() &&
           !model.isLeaf(path.getLastPathComponent())) {
            scrollPathToVisible(path);
        }	
	}

	
	/**
	 * @brief This class always prefers it's full size
	 * 
	 */
	private static class MTLTreeUI extends BasicTreeUI {
		private MTLTree mMTLTree;	
		
		/**
		 * @brief Create a new TreeUI around a MTLTree
		 * @param mtlTree the tree holding this UI
		 */
		public MTLTreeUI(MTLTree mtlTree) {
			mMTLTree = mtlTree;
		}

		/**
		 * @see javax.swing.plaf.basic.BasicTreeUI#updateSize()
		 */
		protected void updateSize() {
			// This drops the cached preferred size. treeDidChange then revalidates through the
			// overridden revalidate and repaints.
			validCachedPreferredSize = false;
			mMTLTree.treeDidChange();
		}
	}
}
