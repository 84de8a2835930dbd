package com.pellarix.swing.tree.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class MTLTreeTest
{
    /** Without a header height of its own, a tree's headers and filters are 1.25 rows high: 16 gives 20. */
    @Test
    public void headerAndFilterHeightFollowTheRowHeight() throws Exception
    {
        final int[] heights = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            MTLTree tree = new MTLTree(new DefaultTreeModel(new DefaultMutableTreeNode("root")));
            tree.setRowHeight(16);
            heights[0] = tree.getHeaderHeight();
            heights[1] = tree.getFilterHeight();
        });
        assertEquals(20, heights[0]);
        assertEquals(20, heights[1]);
    }
}
