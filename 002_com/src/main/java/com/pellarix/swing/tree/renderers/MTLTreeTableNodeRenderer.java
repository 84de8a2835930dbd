package com.pellarix.swing.tree.renderers;

import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.common.swing.MTLColumnHeaderSeperator;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableNode;
import com.pellarix.swing.tree.swing.MTLTree;
import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * 
 * A renderer used to display any TreeTableNodes that have Column data
 * 
 */
public class MTLTreeTableNodeRenderer extends JPanel
{
    /**
     * Create a default TreeNodes JPanel.
     */
    public MTLTreeTableNodeRenderer()
    {
        setLayout ( new BoxLayout ( this, BoxLayout.X_AXIS ) );
    }

    /**
     * Returns the component used to draw the provided TreeTableNode
     */
    public Component getTreeNodeRendererComponent(
          MTLTree tree,
          MTLTreeTableNode entryNode,
          boolean selected,
          boolean expanded,
          boolean leaf,
          int row,
          boolean hasFocus)
    {
        //check to see if we are the bottom node so we can fill int he bottom of the cell if required.
        boolean bottomCell = row == tree.getRowCount() - 1;

        // The last row always gets a bottom line, and so does an expanded row.
        if(bottomCell == false)
        {
            //an expanded row also gets the bottom line
            bottomCell = tree.isExpanded(row);
        }

        // Top and left lines are always drawn. The bottom line is drawn only as decided above.
        setBorder ( BorderFactory.createMatteBorder ( 1, 1, bottomCell ? 1 : 0, 0, UIManager.getColor("Table.gridColor") ) );
        
        Color backgroundColor = MTLColumnRendererDefault.getCellBackground(row, selected);
        // One panel is reused for every row, so the previous row's cells are removed first.
        removeAll();
        
        MTLTreeTableHeaderNode header = entryNode.getTreeNodeHeader();
        
        // Without a header this returns null, so MTLTreeRenderer falls back to the plain node
        // renderer.
        if(header != null)
        {
            int totalWidth  = tree.getTreeWidth(entryNode.getLevel());
            int rowHeight   = tree.getRowHeightRequired();
            int widthLeft   = totalWidth;
            int index       = 0;

            for (Iterator<MTLTreeTableColumnExt> iter = header.getColumns().iterator(); iter.hasNext();)
            {
                MTLTreeTableColumnExt treeColumn = iter.next();
                
                MTLColumnRenderer renderer = treeColumn.getColumnRenderer();

                //add the cell
                if( renderer != null)
                {
                    // index counts every column, including those skipped for having no renderer,
                    // so getValueAtColumn receives the header's column position.
                    Object value = entryNode.getValueAtColumn(index);
                    
                    //now we need to add the rendererComponent to this panel
                    JComponent comp = renderer.getCellRendererComponent ( tree,
                                                                    value,
                                                                    selected,
                                                                    hasFocus,
                                                                    row,
                                                                    index,
                                                                    treeColumn.getWidth(),
                                                                    rowHeight);
                    comp.setBackground ( backgroundColor);
                    // Each cell is fixed at its column's width, so it lines up under the header
                    // column of the same width.
                    comp.setPreferredSize(new Dimension(treeColumn.getWidth(), rowHeight));
                    add(comp);

                    //add the cell seperator
                    MTLColumnHeaderSeperator sep2 = new MTLColumnHeaderSeperator(null);
                    sep2.updateSize(header.getColumnSeperatorWidth(), rowHeight);
                    add(sep2);
                        
                    // Columns without a renderer take no width. With a tree width of 300 and one
                    // drawn column of 100, 199 pixels remain.
                    widthLeft -= treeColumn.getWidth() + header.getColumnSeperatorWidth();
                }
                
                index++;
            }
            
            // The filler extends the row to the tree width in the row's background color, and is
            // skipped when the columns already fill it.
            if(widthLeft > 0)
            {
                //add a filler panel to finish off the line if needed
                JPanel panel = new JPanel ( );
                panel.setPreferredSize ( new Dimension(widthLeft, rowHeight) );
                panel.setBackground ( backgroundColor);
                
                add(panel);
            }
            
            //make sure we paint across the entire viewable size if we are drawing
            setPreferredSize(new Dimension(totalWidth, rowHeight));
            
            revalidate();

            return this;
        }
        else
        {
            //no header was found so we cannot paint anything so lets rely on the default renderer
            return null;
        }
    }
}
