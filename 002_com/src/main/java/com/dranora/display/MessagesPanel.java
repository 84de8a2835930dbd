/*
 * A VectorPanel on the messaging layer, built with an empty string and true; drawingDisplayList
 * always returns true.
 */
package com.dranora.display;

import com.dranora.display.api.DrawingLayerID;

public class MessagesPanel extends VectorPanel
{
    private static final DrawingLayerID LAYER_ID = DrawingLayerID.MESSAGING_ID;

    MessagesPanel()
    {
        super("", true, LAYER_ID);
    }

    @Override
    public boolean drawingDisplayList()
    {
        return true;
    }
}
