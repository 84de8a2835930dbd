package com.pellarix.swing.tree.renderers;

import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.tree.nodes.MTLTreeNode;
import com.pellarix.swing.tree.swing.MTLTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * A renderer used to display any TreeNodes that do not have Column data
 * 
 */
public class MTLTreeNodeRenderer extends JPanel
{
    /**
     * Create a default TreeNodes JPanel.
     */
    public MTLTreeNodeRenderer()
    {
        //add the line at the bottom of cell
        setBorder ( BorderFactory.createMatteBorder ( 0, 0, 1, 0, Color.LIGHT_GRAY ) );
        
        setLayout ( new BorderLayout ( ) );
    }

    /**
     * Returns the component used to draw the provided TreeNode
     */
    public Component getTreeNodeRendererComponent(
          MTLTree tree,
          MTLTreeNode entryNode,
          boolean selected,
          boolean expanded,
          boolean leaf,
          int row,
          boolean hasFocus)
    {
        // One panel is reused for every row, so the previous row's label is removed first.
        removeAll();
        
        String displayString = entryNode.toString();
        
        Object userObject = entryNode.getUserObject();
        if(userObject != null)
        {
            // The user object's text takes precedence over the node's own toString.
            displayString = userObject.toString();
        }
        
        // The tree supplies the width for this depth, so rows at the same level line up.
        int width  = tree.getTreeWidth(entryNode.getLevel());
        int height = tree.getRowHeightRequired();
        
        //add in the leaf
        JLabel label = new JLabel(displayString);
        label.setFont(MTLColumnRendererDefault.getEntryFont(displayString));
        label.setForeground(MTLColumnRendererDefault.getCellForeground(row, selected));
        label.setBackground(MTLColumnRendererDefault.getCellBackground(row, selected));
        label.setOpaque(true);
        add(label, BorderLayout.WEST);

        // The size is fixed at the tree width and row height, so a long label cannot widen the
        // row.
        Dimension dim = new Dimension(width, height);
        
        //keep the width fixed to stop renderer from growing 
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);

        revalidate();
        
        return this;
    }
}
