/*
 * Declares one callback that adds an overlay display item to a chosen drawing layer.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingLayerID;

public interface OverlayInserter
{

    public void addOverlay(DrawingLayerID layerID, DisplayListItem overlayItem);
} // end interface OverlayInserter
