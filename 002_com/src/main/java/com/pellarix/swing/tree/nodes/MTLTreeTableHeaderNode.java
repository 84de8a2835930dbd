package com.pellarix.swing.tree.nodes;

import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The purpose of a TreeTableHeader is to provided the column headers details
 * for all the nodes and leafs at the provided level.  Each header will provide
 * the details on what columns should be painted.  This allows for each TreeNode
 * to contain different sets of Columns.
 * 
 * All header will create the index + 1 for level interms of getLevel().  This is because a head at
 * level 0 on the tree is not able to be added to the tree at level 0.  So 
 * setting it to level 1 would be the same as 0.
 */
public class MTLTreeTableHeaderNode extends DefaultMutableTreeNode
{
    /**Collection of all the columns on this header */
    private List<MTLTreeTableColumnExt>  mColumns;
    
    /**The selected column for this header */
    private MTLTreeTableColumnExt        mSelectedColumn = null;
    
    /**The flag indicating if the columns associated with this header are filterable*/
    private boolean                      mFilterable;
    
    /**
     * Create the Default Tree Table Header Node
     */
    public MTLTreeTableHeaderNode()
    {
        //ArrayList faster for addition, but not deletion
        mColumns  = new ArrayList<MTLTreeTableColumnExt>();
    }

    /** 
     * Returns the columns added to this node that should be displayed
     * 
     * @return List of Column that this header should contains
     */
    final public List<MTLTreeTableColumnExt> getColumns()
    {
        // Returns the live list, so changes made by callers change this header's columns directly.
        return mColumns;
    }
    
    /**
     * Returns the width for the seperator column.
     */
    public int getColumnSeperatorWidth()
    {
        // Counted once per column in getHeaderWidth and by both renderers after every cell.
        return 1;
    }
    
    /**
     * Returns the width for this header row
     */
    public int getHeaderWidth(int childIndent)
    {
        // Starts from the indent room, e.g. 40 pixels for level 2. childIndent is not used.
        int width = getColumnIconWidth(childIndent);

        for (Iterator<MTLTreeTableColumnExt> iter = mColumns.iterator(); iter.hasNext();)
        {
            MTLTreeTableColumnExt column = iter.next();
            // Each column adds its width plus one separator. At level 1, two columns of 100 give
            // 20 + 101 + 101 = 222.
            width = width + column.getWidth();
            
            //only provide the separator width
            //if you are going to try and render it
            width += getColumnSeperatorWidth();

        }
            
        return width;
    }
    
    /**
     * Optionally allows for any Column that are intended to take the size
     * of an expansion icon in the child rows to provide the width for it.
     */
    public int getColumnIconWidth(int childIndent)
    {
        int width = 0;
        
        int level = getLevel();
        // 20 pixels per level. Because of the +1 in getLevel, a header that is the root still gets
        // 20.
        width     = level * 20;
            
        return width;
    }
    
    /**
     * Overridden to return the level one below the node's position in the tree.
     */
    final public int getLevel()
    {
        // Every caller sees the shifted value, including getColumnIconWidth and the tree width
        // lookups in the renderers. A header that is a direct child of the root reports 2.
        return super.getLevel() + 1;
    }
    
    /**
     * Returns the column at teh specified columnIndex
     * @param columnIndex the index of the column to get
     * @return the requested column
     */
    final public MTLTreeTableColumnExt getColumnAt(int columnIndex)
    {
        return mColumns.get(columnIndex);
    }
    
    /**
     * Returns the index of the selected column.  If no column
     * is selected or selected column could not be found in the list of columns
     * the number of columns will be returned.
     * 
     * @return the index of the selected column
     */
    final public int getSelectedColumnIndex()
    {
        // Ends at the column count when nothing matches, e.g. 3 with three columns, which is not a
        // valid index for getColumnAt.
        int columnIndex = 0;

        for (Iterator<MTLTreeTableColumnExt> iterator = mColumns.iterator(); iterator.hasNext();)
        {
            MTLTreeTableColumnExt element = iterator.next();
            
            // Identity comparison, so an equal but distinct column object does not match.
            if(element == mSelectedColumn)
            {
                break;
            }
            
            columnIndex++;
        }
        
        return columnIndex;
    }
    
    /**
     * Returns true if the provided column is a selected Column within the header.
     */
    public boolean isSelected(MTLTreeTableColumnExt treeColumn)
    {
        boolean isSelected = false;
        
        if(mSelectedColumn != null)
        {
            // Identity comparison. A null argument never counts as selected.
            isSelected = treeColumn == mSelectedColumn;
        }
        
        return isSelected;
    }
    
    /**
     * Sets the selected column to be the provided value.  If the column is equal
     * to the selectedColumn, then it wil just reverse the sort order.
     */
    final public void setSelectedColumn(MTLTreeTableColumnExt selectedColumn)
    {
        // The sort direction is stored on the column itself, so reselecting the same column
        // toggles it.
        if(selectedColumn == mSelectedColumn)
        {
            mSelectedColumn.setAscending( !mSelectedColumn.isAscending() );
        }
        else
        {
            mSelectedColumn = selectedColumn;
            mSelectedColumn.setAscending( true );
        }
    }
    
    /**
     * Add a column to this header.  The columnIndex is the Id of the column
     * on the node.
     * 
     * @param columnIndex the ID 
     */
    public void setColumnDetails(int columnIndex,  String title, int minWidth,
                                                    int maxWidth, int prefWidth,
                                                    boolean visible,
                                                    MTLColumnRenderer renderer)
    {
        columnIndex++;
        MTLTreeTableColumnExt tableColumn = new MTLTreeTableColumnExt();
        
        if(tableColumn != null)
        {
            if(title == null)
            {
                // A null title becomes empty so the header shows no text.
                title = "";
            }
            
            tableColumn.setHeaderValue(title);
            
            // Any negative width keeps the column's default for that bound. 0 is applied.
            if(minWidth > -1)
            {
                tableColumn.setMinWidth(minWidth);
            }
            
            if(maxWidth > -1)
            {
                tableColumn.setMaxWidth(maxWidth);
            }
            
            if(prefWidth > -1)
            {
                tableColumn.setPreferredWidth(prefWidth);
                // The current width is set as well, because getHeaderWidth and the renderers read
                // getWidth, not the preferred width.
                tableColumn.setWidth(prefWidth);
            }
                    
            if(renderer != null)
            {
                tableColumn.setColumnRenderer(renderer);
                // The column is editable only if it reports a cell editor once the renderer is
                // set.
                tableColumn.setEditable(tableColumn.getCellEditor() != null);
            }
             
            setColumn(tableColumn);
        }
    }

    /**
     * Adds the column and selects the first column
     */
    protected void setColumn(MTLTreeTableColumnExt tableColumn)
    {
        mColumns.add(tableColumn);
        
        if(!mColumns.isEmpty())
        {
            // Every add resets the selection to the first column, so a selection made before more
            // columns are added is lost.
            mSelectedColumn = mColumns.get(0);
        }
    }

    /**
     * Returns true if the headers columns are filterable
     */
    public boolean isFilterable()
    {
        return mFilterable;
    }
    
    /**
     * Sets teh filterable state of this header
     */
    public void setFilterable(boolean filterable)
    {
        mFilterable = filterable;
    }
}
