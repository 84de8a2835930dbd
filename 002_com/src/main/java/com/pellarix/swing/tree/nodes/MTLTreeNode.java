package com.pellarix.swing.tree.nodes;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.tree.loaders.MTLTreeEntryLoader;
import com.pellarix.swing.tree.models.MTLTreeLoaderModel;
import com.pellarix.swing.tree.swing.MTLTree;

import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 
 * All nodes that can be added to the MTLTabelTree must extend this abstract node.
 * This node has the ability to load its child nodes using an Entry Loader and model.
 */
@SuppressWarnings("unchecked")
public abstract class MTLTreeNode extends DefaultMutableTreeNode implements Comparable
{
    /**The model used to load child entries*/
    private MTLTreeLoaderModel  mLoaderModel;
    
    /**
     * Creates a Empty MTL Tree node
     */
    public MTLTreeNode()
    {
        // Leaves the loader model null, so loadChildern never loads anything for this node.
        super();
    }
    
    /**
     * Creates a MTL Tree node that uses the provided Model to load its Child Entries
     */
    public MTLTreeNode(MTLTreeLoaderModel model)
    {
        this();
        mLoaderModel = model;
    }
    
    /**
     * Creates a MTL Tree node that uses the parent node's Model to load its Child Entries
     */
    public MTLTreeNode(MTLTreeNode parentNode)
    {
        this();
        // Shares the parent's loader model, so children load their own children through the same
        // model. parentNode must not be null.
        this.mLoaderModel  = parentNode.mLoaderModel;
    }

    /**
     * TreeTableNodes clone method
     */
    public Object clone()
    {
        MTLTreeNode newNode = (MTLTreeNode) super.clone();
        // DefaultMutableTreeNode.clone returns a copy with no parent and no children, so the copy
        // counts as not loaded and will load its children again through the shared model.
        newNode.mLoaderModel = mLoaderModel;
        return newNode;
    }
    
    /***
     * Allows the addition of a sub-node to this node.  
     */
    public void addNode(MutableTreeNode newChild)
    {
        if(newChild != null)
        {
            // Inserts at the front. Display order comes from sortChildren, which runs whenever
            // children are read by index.
            insert(newChild, 0);
        }
    }
    
    /***
     * Allows to load child nodes using the loader if any are defined.  Has to be a MutableTreeNode
     * at present.
     */
    public void loadChildern()
    {
        // Loads at most once. A node with a children list counts as loaded, even if that list is
        // empty.
        if(mLoaderModel != null && !hasChildrenLoaded())
        {
            //load children with LoaderModel here
            MTLTreeEntryLoader loader = mLoaderModel.createLoaderAtLevel(getLevel());
            if(loader != null)
            {
                loader.loadEntries(this);
            }
        }
    }
    
    /**
     * Returns true if children have been loaded for this node
     */
    protected boolean hasChildrenLoaded()
    {
        // DefaultMutableTreeNode creates the children vector on the first insert, and
        // removeAllChildren here sets it back to null, so null means not loaded.
        return children != null;
    }
    
    /**
     * This fast remove all children, but can cause memory leaks at present unless loadChildren is always called
     * upon expansion.  
     */
    public void removeAllChildren()
    {
        for(int i=super.getChildCount(); i > 0; i--)
        {
            remove(0);
        }
        
        if(children != null)
        {
            children.clear();
            children = null;
        }
    }
    
    /**
     * This method returns whether the current node has any child node or not. When there
     * are no children leaf will always be true.
     */
    public boolean isLeaf()
    {
        return true;
    }
    
    /**
     * Returns the child at index provided.
     */
    public MTLTreeNode getChildAt(int  i)
    {
        // Sorting before every indexed read keeps indexes in step with the current sort column and
        // direction.
        sortChildren();
        return (MTLTreeNode)super.getChildAt(i);
    }
    
    /**
     * Returns the index of the children for the provided kid node.  -1 if the node does not exists
     */
    public int getIndexOfChild(TreeNode kid)
    {
        int index = -1;
        if(children != null)
        {
            sortChildren();
            index = children.indexOf(kid);
        }
        return index;
    }
    
    /**
     * Sorts the children so the when the are required next they will be returned in the correct order.
     */
    public synchronized void sortChildren()
    {
        if(children != null)
        {
            // Sorting relies on compareTo below, so every child must be Comparable or the sort
            // throws ClassCastException.
            Collections.sort((java.util.List) children);
        }
    }

    /**
     * TreeTableNodes implementation for defualt sorting algorithm.
     * 
     * Uses the MTLColumnEntry compare object if both compare objects are
     * column entries.  Otherwise it will compare the string values of the
     * objects.
     */
    public int compareTo(Object arg0) 
    {
        // Stays 0 when arg0 is not an MTLTreeNode or either compare object is null.
        // Collections.sort is stable, so such nodes keep their relative order.
        int value = 0;
        if(arg0 instanceof MTLTreeNode)
        {
            MTLTreeNode node = (MTLTreeNode)arg0;
            Object thisColumn = getCompareObject();
            Object thatColumn = node.getCompareObject();
            
            if(thisColumn != null && thatColumn != null)
            {
                //if we have the column entry give it a value so we can compare any custom generated
                //compare objects i.e. Size should compare with actual value not string value
                if(thisColumn instanceof MTLColumnEntry && thatColumn instanceof MTLColumnEntry)
                {
                    Comparable thisCompare = ((MTLColumnEntry)thisColumn).getCompareObject();
                    Comparable thatCompare = ((MTLColumnEntry)thatColumn).getCompareObject();
                    
                    // Both column entries must return non-null, mutually comparable compare
                    // objects.
                    value = thisCompare.compareTo(thatCompare);
                }
                else if(thisColumn instanceof MTLColumnEntry)
                {
                    // Column entries sort ahead of plain values when the order is ascending.
                    value = -1;
                }
                else if(thatColumn instanceof MTLColumnEntry)
                {
                    value = 1;
                }
                else
                {
                    //compare objects as strings as a last resort
                    value = thisColumn.toString().compareTo(thatColumn.toString());
                }
            }

            //if we are not ascending need to reverse the order
            if(!isAscendingSort())
            {
                // Negation flips the order for descending sorts, e.g. 3 becomes -3. The direction
                // comes from this node, not from arg0.
                if(value > 0)
                {
                    value = 0 - value;
                }
                else if(value < 0)
                {
                    value = 0 - value;
                }
            }
        }
        
        return value;
    }
    
    /**
     * Methods to provide the object to be compared so the tree may sort its childern
     */
    protected Object getCompareObject()
    {
        return getUserObject();
    }
    
    /**
     * Methods to override in the sub classes to determine the sort order that this node should be.  Default sort
     * is assending.
     */
    protected boolean isAscendingSort()
    {
        return true;
    }
    
    /**
     * Loads the children and expands the selected path on a double click release.
     */
    public void processMouseEvent(MouseEvent mouseEvent)
    {
        // Acts only on the release of a second or later click, so single clicks keep normal
        // selection.
        if(mouseEvent.getID() == MouseEvent.MOUSE_RELEASED && 
                mouseEvent.getClickCount() > 1)
        {
            loadChildern();
            
            // The event source must be an MTLTree, or the cast throws ClassCastException.
            MTLTree tree = (MTLTree)mouseEvent.getSource();
            TreePath selectionPath = tree.getSelectionPath();

            // Children are loaded first so the expanded path has rows to show. JTree.expandPath
            // ignores a null path when nothing is selected.
            tree.expandPath(selectionPath);
        } 
    }
}
