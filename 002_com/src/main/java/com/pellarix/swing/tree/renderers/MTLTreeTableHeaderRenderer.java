package com.pellarix.swing.tree.renderers;

import com.pellarix.swing.common.MTLColumnSortOrder;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.swing.MTLColumnHeaderFieldPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderFilterPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderSeperator;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.swing.MTLTree;
import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * A single reused panel lays out one header row: a header panel and a separator for each column,
 * then a filler up to the tree width.
 */
public class MTLTreeTableHeaderRenderer extends JPanel
{
    /**
     * Create a default TreeNodes JPanel.
     */
    public MTLTreeTableHeaderRenderer()
    {
        //set the default background and layout so it can be reused throughout the iterations
        setBackground ( UIManager.getColor("TableHeader.disabledBackground") );
        // The X-axis BoxLayout places the columns side by side in list order.
        setLayout ( new BoxLayout(this, BoxLayout.X_AXIS) );
    }
    
    /**
     * Returns the component used to draw the provided TreeTableHeaderNode
     */
    public Component getTreeHeaderRendererComponent(
          MTLTree tree,
          MTLTreeTableHeaderNode headerNode)
    {
        // One panel serves every header row, so the previous row's components are cleared first.
        removeAll();
        
        // The header reports its level one deeper than its position, and the tree width is looked
        // up for that level.
        int totalWidth  = tree.getTreeWidth(headerNode.getLevel());
        int widthLeft   = totalWidth;
        int totalHeight = tree.getHeaderHeight();
        // Counts every column, including those without a renderer, so it matches the header's
        // column index.
        int columnId    = 0;
        //labels start on column 0
        
        if(headerNode != null)
        {
            MTLTreeTableColumnExt treeColumn = null;
            
            for (Iterator<MTLTreeTableColumnExt> iter = headerNode.getColumns().iterator(); iter.hasNext();)
            {
                treeColumn = iter.next();
                
                int width = treeColumn.getWidth();
                
                //first check to see what if any icons are active on this panel which will
                //allow this column to disply the title in the correct column.
                MTLColumnHeaderFieldPanel titleComponent = null;
                
                MTLColumnSortOrder sortOrder = null;
                
                // Only the selected column gets a sort order. The others pass null and show no
                // sort indicator.
                if(headerNode.isSelected(treeColumn))
                {
                    sortOrder = treeColumn.isAscending() ? MTLColumnSortOrder.ASCENDING :
                                                          MTLColumnSortOrder.DESCENDING;
                }
                
                //add the header 
                MTLColumnHeaderPanel headerPanel = new MTLColumnHeaderPanel(width, 2);

                MTLColumnRenderer columnRenderer = treeColumn.getColumnRenderer();
                
                if(columnRenderer != null)
                {
                    String title = treeColumn.getTitle();
                    // titleComponent stays null when the column has no renderer.
                    titleComponent = columnRenderer.getHeaderTitleComponent(columnId, tree, title, sortOrder);
                }
                
                headerPanel.setTitle(titleComponent, tree.getHeaderHeight());
                
                // The filter row appears only when both the tree and this header allow filtering.
                if(tree.isFilterable() && headerNode.isFilterable())
                {
                    //only add the filter component if we have been told to filter our columns
                    //if the same use the default renderer
                    MTLColumnHeaderFilterPanel filterComponent = null;
                    
                    if(columnRenderer != null)
                    {
                        filterComponent = 
                            columnRenderer.getHeaderFilterComponent ( columnId,
                                                                      tree,
                                                                      width,
                                                                      tree.getFilterHeight());
                    }
                    
                    if(filterComponent == null)
                    {
                        // Columns without a filter component get a non-editable, empty field, so
                        // the filter row keeps the same height and style.
                        JTextField component = new JTextField ( );
                        
                        Color backgroundColor = UIManager.getColor("TableHeader.disabledBackground");
                        if(backgroundColor == null)
                        {
                            // Fallback for look and feels that define no disabled header
                            // background.
                            backgroundColor = UIManager.getColor("TableHeader.background");
                        }

                        component.setBackground ( backgroundColor);
                        component.setBorder ( BorderFactory.createMatteBorder ( 0, 0, 0, 1, UIManager.getColor("Table.gridColor") ) );
                        
                        component.setEditable ( false );
                        
                        filterComponent = new MTLColumnHeaderFilterPanel();
                        filterComponent.add ( component, BorderLayout.CENTER );
                    }
                    
                    headerPanel.setFilter ( filterComponent,
                                            tree.getFilterHeight() );
                }
                
                // The negative right inset shrinks the border by one pixel, so the panel's content
                // reaches one pixel further right.
                Border compBorder = new CompoundBorder( BorderFactory.createEmptyBorder(0,0,0,-1),
                                                         headerPanel.getBorder());
                headerPanel.setBorder(compBorder);
                
                headerPanel.updateSize();
                add(headerPanel);
                
                //we can see how many columns we have left in pixels and letting the
                //header panel fill the rest of it.
                //add the seperator after each one
                MTLColumnHeaderSeperator sep2 = new MTLColumnHeaderSeperator(treeColumn);
                
                // The row height is taken from the last column's header panel, so all columns are
                // expected to share one height. With no columns, the tree's header height is kept.
                totalHeight = headerPanel.getPreferredSize().height;
                
                sep2.updateSize(headerNode.getColumnSeperatorWidth(), totalHeight);
                
                //make sure it has the same border at the title component
                compBorder = new CompoundBorder( BorderFactory.createEmptyBorder(0,-1,0,0),
                                                  titleComponent != null ? titleComponent.getBorder() : null);
                
                sep2.setBorder(compBorder);
                
                add(sep2);
                
                // With a tree width of 300 and two columns of 100, 300 - 101 - 101 = 98 pixels are
                // left for the filler.
                widthLeft -= treeColumn.getWidth() + headerNode.getColumnSeperatorWidth();
 
                columnId++;
            }
            
            // Zero or negative when the columns fill or overflow the width, and then no filler is
            // added.
            if(widthLeft > 0)
            {
                //add a filler panel to finish off the line if needed
                JPanel component = new JPanel ( new BorderLayout( ) );

                Color backgroundColor = UIManager.getColor("TableHeader.disabledBackground");
                if(backgroundColor == null)
                {
                    backgroundColor = UIManager.getColor("TableHeader.background");
                }

                component.setBackground ( backgroundColor);
                component.setBorder ( BorderFactory.createMatteBorder ( 0, 0, 0, 1, UIManager.getColor("Table.gridColor") ) );

                MTLColumnHeaderPanel headerPanel = new MTLColumnHeaderPanel(widthLeft, 2);
                headerPanel.add ( component, BorderLayout.CENTER );
                
                // The bottom line is drawn only when a filter row is shown, to match the column
                // panels.
                headerPanel.showBottomLine(tree.isFilterable() && headerNode.isFilterable());
                
                add(headerPanel);
            }
    
            //make sure we paint across the entire viewable size if we are drawing
            setPreferredSize(new Dimension(totalWidth, totalHeight));
            
            //add the vertical border line that surrounds the entire component so it fits in line with normal
            //table headers.
            setBorder ( BorderFactory.createMatteBorder ( 0, 1, 0, 0, UIManager.getColor("Table.gridColor") ) );
            
            revalidate();

            return this;
        }
        else
        {
            return null;
        }
    }

    /**
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height)
    {
        //use the size of the component to make sure we are are only large as our contents
        //and not as large as the viewable area.
        super.setBounds(x, y, getPreferredSize().width, getPreferredSize().height);
    }
}
