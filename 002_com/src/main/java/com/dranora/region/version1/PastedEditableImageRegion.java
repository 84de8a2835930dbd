package com.dranora.region.version1;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.awt.Shape;
import java.io.IOException;

/**
 * Region made by pasting a copied region. It has no help context and no shadow.
 */
@SuppressWarnings("serial")
public class PastedEditableImageRegion extends EditableImageRegion {

	/**
	 * Constructor which allows the creation of a new 
	 * PastedEditableImageRegion based on the points in a 
	 * given image region.
	 *   
	 * @param displayCopyTo 
	 *            the image to copy this region into (if any).	        
	 * @param copyFrom 
	 *            the region to crop the image from.	        
	 * @param scaleWhenClipped 
	 *            the scale of the copied region.	        
	 */
	public PastedEditableImageRegion(DrawingModel displayCopyTo,
			EditableImageRegion copyFrom, double scaleWhenClipped) {
			super(displayCopyTo, copyFrom, scaleWhenClipped);	
	}
	
	/**
	 * Constructor without parameters, used to create a blank
	 * PastedEditableImageRegion that a saved object is
	 * restored into.
	 */
	public PastedEditableImageRegion() {
	}
	
	@Override
	public HelpContext getHelpContext() {
		return Help.NONE;
	}
	
	@Override
	public Shape getShadowOutline() {
		// Returning null means this region has no shadow outline.
		return null;
	}
	
	@Override
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// This key must equal getArchiveKey(). RegionRestorer maps 20511 to a blank
		// PastedEditableImageRegion, so changing it on one side alone breaks restoring saved
		// files.
		save.writeComplexObject(this, REGION_V1_PASTED_REGION_ARC);
	}
	
	@Override
	protected int getArchiveKey() {
		return REGION_V1_PASTED_REGION_ARC;
	}
}
