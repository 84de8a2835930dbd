package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.swing.tree.MTLTreeTableListener;
import com.pellarix.swing.tree.swing.MTLTree;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivitySeriesNode;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * Listener for ConnectivityTree.
 */
public class ConnectivityTreeListener extends MTLTreeTableListener
{
    /**
     * One empty list is shared by every listener and every release, so setImages must not add to
     * it.
     */
    private static final Collection<ConnectivityImage> EMPTY_IMAGE_LIST = new ArrayList<ConnectivityImage>();
    private ConnectivityPanel   mConnectivityPanel;
    
    /**
     * Constructor. 
     * 
     * @param connectivityPanel the ConnectivityPanel that has the ConnectivityTree.
     */
    public ConnectivityTreeListener(ConnectivityPanel connectivityPanel)
    {
        mConnectivityPanel = connectivityPanel;
    }
    
    /**
     * Process mouse events from the MTLTreeTable. In addition to the base class processing
     * this method sets the images in the connectivity panel.
     */
    @Override
    public void processMouseEvent(MouseEvent mouseEvent)
    {
        // clear all images when the mouse is released
        if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED)
        {
            // Images are cleared before base processing. A release that does not land on a series
            // node then leaves the panel empty instead of showing the previous series.
            mConnectivityPanel.setImages(EMPTY_IMAGE_LIST);
        }

        super.processMouseEvent(mouseEvent);        // process the event

        if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED)    // only set image on mouse release
        {
            // The event source must be an MTLTree, otherwise the cast throws.
            MTLTree mtlTree = (MTLTree)mouseEvent.getSource();
            // The node is taken from the release point, not the selection. Releasing over empty
            // space gives null, and the images stay cleared.
            TreePath path = mtlTree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());

            if (path != null)
            {
                Object o = path.getLastPathComponent();     // get the selected node

                if (o instanceof ConnectivitySeriesNode)    // if a ConnectivitySeriesNode
                {
                    ConnectivitySeriesNode seriesNode = (ConnectivitySeriesNode)o;
                    mConnectivityPanel.setImages(seriesNode.getConnectivityImages());
                }
            }
        }
    }
}
