/*
 * Editable region for pasted content that reports no shadow outline and archives under its own key
 * through writeComplexObject.
 */
package com.dranora.region.controller;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.display.api.DrawingModel;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

/**
 * Specialization of EditableImageRegion for pasted regions, which have no shadow outline.
 * 
 * 
 */
public class PastedEditableImageRegion extends EditableImageRegion {

    Graphics2D mRegionDisplay;
    
    public PastedEditableImageRegion( DrawingModel dModel, EditableImageRegion item, double fimScale) {
        super( dModel, item, fimScale);     
    }
    
    public PastedEditableImageRegion( ) {
    }
    
    /**
     * Null replaces the inherited outline, so pasted regions have no shadow shape.
     */
    public Shape getShadowOutline() {
        return null;
    }
    
    // ObjectArchiveable implementation
    protected int getArchiveKey() { return REGION_V2_PASTED_REGION_ARC; }
    
    public void saveObjectArchive(ObjectArchiveStream save) 
      throws IOException, ClassNotFoundException { 
      save.writeComplexObject(this,REGION_V2_PASTED_REGION_ARC);
    }

}
