package com.pellarix.swing.tree.nodes;

import com.pellarix.swing.tree.models.MTLTreeLoaderModel;
import com.pellarix.swing.tree.models.MTLTreeTableHeaderModel;
import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;

/**
 * 
 * All nodes that can be added to the MTLTabelTree must extend this abstract node.
 * This node has the ability to load its child nodes using an Entry Loader and model.
 */
public abstract class MTLTreeTableNode extends MTLTreeNode
{
    /**The Columns Header model active on this node*/
    private MTLTreeTableHeaderModel mHeaderModel;
    
    /**
     * Creates a Empty MTL Tree node
     */
    public MTLTreeTableNode(MTLTreeTableHeaderModel headerModel)
    {
        super();
        // No loader model is set, so this node never loads children by itself.
        mHeaderModel = headerModel;
    }
    
    /**
     * Creates a MTL Tree node that uses the provided Model to load its Child Entries
     */
    public MTLTreeTableNode(MTLTreeTableHeaderModel headerModel, MTLTreeLoaderModel model)
    {
        super(model);
        mHeaderModel = headerModel;
    }
    
    /**
     * Creates a MTL Tree node that uses the parent node's Models
     */
    public MTLTreeTableNode(MTLTreeTableNode parentNode)
    {
        super(parentNode);
        // Shares both models of the parent. parentNode must not be null.
        this.mHeaderModel  = parentNode.mHeaderModel;
    }

    /**
     * Must be implemented by any treeNode within tree, used to return the value at each column specified by
     * a header node.
     */
    public abstract Object getValueAtColumn(int columnIndex);
    
    /**
     * Get the child Count for this node.  If the node contains a header for the child then 
     * the method will add an extra child for the header row.
     */
    public int getChildCount()
    {
        int count = super.getChildCount();
        
        // One extra row is counted for the child header only when real children exist. Three
        // children give 4, and no children give 0.
        if(count > 0 && hasChildHeader())
        {
            count++;
        }
        
        return count;
    }

    public boolean hasHeader()
    {
        boolean hasHeader = (getTreeNodeHeader() != null);
        
        return hasHeader;
    }
    
    public boolean hasChildHeader()
    {
        boolean hasHeader = (getChildTreeNodeHeader() != null);
        
        return hasHeader;
    }
    
    public MTLTreeTableHeaderNode getTreeNodeHeader()
    {
        // This node's row is described by the header for its own level, and its children by the
        // header for the next level.
        return getHeader(getLevel());
    }
    
    public MTLTreeTableHeaderNode getChildTreeNodeHeader()
    {
        return getHeader(getLevel()+1);
    }
    
    /**
     * Returns the header based on the level provided.  The level is the level of the tree to be represented
     * by the header.
     * @param level the level of the tree that this header must describe.
     * @return the node fitting the header description.
     */
    public MTLTreeTableHeaderNode   getHeader(int level)
    {
        MTLTreeTableHeaderNode headerNode = null;
        
        // Without a header model there is never a header, and MTLTreeTableNodeRenderer then
        // returns null for this node.
        if(mHeaderModel != null)
        {
            //The header model maps header to approiate header details
            headerNode = mHeaderModel.getHeaderAtLevel(level);
        }
        
        return headerNode;
    }
    
    /**
     * TreeTableNode implementation of getCompareObject, returns the value of the selected column as
     * the compare object.
     */
    protected Object getCompareObject()
    {
        Object compareObject = null;
        
        // Without a header, column 0 is the sort key.
        int selectedColumnIndex = 0;
        
        if(getTreeNodeHeader() != null)
        {
            selectedColumnIndex = getTreeNodeHeader().getSelectedColumnIndex();
        }

        compareObject = getValueAtColumn(selectedColumnIndex);
        
        return compareObject;
    }
    
    /**
     * TreeTableNode implementation for isAscending, checks the header to see if the selected column is ascending
     * and returns it's value as its own value;
     */
    protected boolean isAscendingSort()
    {
        boolean isAscending = super.isAscendingSort();
        
        //check to see if we are ascending or descending
        if(getTreeNodeHeader() != null)
        {
            // The header must have a selected column that is in its list, or the index is one past
            // the end.
            int columnIndex = getTreeNodeHeader().getSelectedColumnIndex();
            MTLTreeTableColumnExt column = getTreeNodeHeader().getColumnAt(columnIndex);

            isAscending = column.isAscending();
        }
        
        return isAscending;
    }
}
