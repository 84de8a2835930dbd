package com.pellarix.swing.tree.renderers;

import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.tree.nodes.MTLTreeNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableNode;
import com.pellarix.swing.tree.swing.MTLTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**Custom Node renderer for Tree
 *
 * This renderer allows a form of Table layout by adding each colum
 * associated with the TreeNode in a flow horizontal layout.  Allowing the 
 * TreeTree to have the JTable type layout with out alot of overhead.
 *
 * How it works:
 *
 * Every node returned can be any JComponent.  In the case of this Node I simply 
 * iterate through all the headers that are currently associated with the Node and 
 * add the fields to a panel in order to construct a line.
 * 
 * The benefit to this is if the TreeTable model changes, nodes will be created for 
 * the new model, JTree will get refreshed and the UI will update.
 * 
 */
public class MTLTreeRenderer extends DefaultTreeCellRenderer 
{
    /**Renderer used by tree when node is a MTLTreeTableHeaderNode*/
    private MTLTreeTableHeaderRenderer mTableHeaderNodeRenderer;
    
    /**Renderer used by tree when node is a MTLTreeTableNode*/
    private MTLTreeTableNodeRenderer   mTableNodeRenderer;
    
    /**Renderer used by tree when node is just a MTLTreeNode*/
    private MTLTreeNodeRenderer        mNodeRenderer;
    
    public MTLTreeRenderer()
    {
        // Renderers come from overridable factories. A factory that returns null skips that
        // renderer, and the node falls through to the next check.
        mTableHeaderNodeRenderer = createMTLTreeTableHeaderRenderer();
        mTableNodeRenderer       = createMTLTreeTableNodeRenderer();
        mNodeRenderer            = createMTLTreeNodeRenderer();
    }

    /**
     * Creates the Renderer to be used to draw the header node's
     * @return the created Renderer
     * @see MTLTreeTableHeaderRenderer
     */
    protected MTLTreeTableHeaderRenderer createMTLTreeTableHeaderRenderer()
    {
        return new MTLTreeTableHeaderRenderer();
    }
    
    /**
     * Creates the Renderer to be used to draw the Table node's
     * @return the created Renderer
     * @see MTLTreeTableNodeRenderer
     */
    protected MTLTreeTableNodeRenderer createMTLTreeTableNodeRenderer()
    {
        return new MTLTreeTableNodeRenderer();
    }

    /**
     * Creates the Renderer to be used to draw the Node's
     * @return the created Renderer
     * @see MTLTreeNodeRenderer
     */
    protected MTLTreeNodeRenderer createMTLTreeNodeRenderer()
    {
        return new MTLTreeNodeRenderer();
    }

    /**
     * Overridden to return the correct component for the type of node
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                 boolean selected, boolean expanded,
                                 boolean leaf, int row,
                                 boolean hasFocus) 
    {
        Component component = null;
        
        // The custom renderers need an MTLTree. Any other JTree gets the default label renderer.
        if(tree instanceof MTLTree)
        {
            // Header and table nodes are tried before the plain node renderer, because an
            // MTLTreeTableNode is also an MTLTreeNode.
            if(mTableHeaderNodeRenderer != null && value instanceof MTLTreeTableHeaderNode)
            {
                //paint the header
                component = mTableHeaderNodeRenderer.getTreeHeaderRendererComponent((MTLTree)tree, (MTLTreeTableHeaderNode)value);
            }
            else if(mTableNodeRenderer != null && value instanceof MTLTreeTableNode)
            {
                //paint the table node
                component = mTableNodeRenderer.getTreeNodeRendererComponent((MTLTree)tree, (MTLTreeTableNode)value, selected, expanded, leaf, row, hasFocus);
            }

            // Also reached when the table renderer returned null for a node without a header, so
            // that node is drawn as a plain node.
            if(component == null && mNodeRenderer != null && value instanceof MTLTreeNode)
            {
                //paint the node
                component = mNodeRenderer.getTreeNodeRendererComponent((MTLTree)tree, (MTLTreeNode)value, selected, expanded, leaf, row, hasFocus);
            }
            
            //still need to add the basic renders
            if(component == null)
            {
                // Anything that is not an MTLTreeNode gets a fresh panel showing its toString,
                // colored with the table selection colors.
                JPanel panel = new JPanel ( );
                
                panel.setLayout ( new BorderLayout ( ) );
                panel.setForeground(selected ? UIManager.getColor("Table.selectionForeground") : UIManager.getColor("Table.foreground"));
                panel.setBackground(selected ? UIManager.getColor("Table.selectionBackground") : UIManager.getColor("Table.background"));
                
                MTLTree mtlTree = (MTLTree)tree;
                // value must not be null here.
                String text = value.toString();
                JLabel label = new JLabel(text);
                label.setFont(MTLColumnRendererDefault.getEntryFont(text));
                
                panel.add(label, BorderLayout.WEST);
                
                int height = mtlTree.getRowHeightRequired();
                                    
                // The width follows the label text and the height follows the tree's row height.
                Dimension dim = new Dimension(label.getPreferredSize().width, height);
                panel.setPreferredSize(dim);
                panel.setMinimumSize(dim);
                panel.setMaximumSize(dim);
                panel.revalidate();
                
                component = panel;
            }
        }
        
        // Only trees that are not MTLTree reach this point, because inside an MTLTree the panel
        // above always sets a component.
        if(component == null)
        {
            //otherwise if none of the component above returned a TreeRenderer then
            //return a default renderer
            component = 
                super.getTreeCellRendererComponent(
                    tree, value, selected, expanded, leaf,
                    row, hasFocus);
        }
        
        return component;
    }
}
