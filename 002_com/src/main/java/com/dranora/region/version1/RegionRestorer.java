/*
 * Maps an archive key to a new blank region object that saved state is then restored into. Three
 * older keys give the classes of this package, and three newer keys give the like-named classes of
 * the controller package.
 */
package com.dranora.region.version1;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;

public class RegionRestorer implements DisplayableRestorer {

	/**
	 * Returned as the factory type by the region archive metadata.
	 */
	public static final int RESTORER_KEY = 20500;

	public Displayable getDisplayableToRestoreInto(int archiveKey) {
		Displayable blankDisplayable;

		switch (archiveKey) {
		// Old Region Keys

		case DranoRaArchivable.REGION_V1_EDITABLE_REGION_ARC:
			blankDisplayable = new EditableImageRegion();
			break;

		case DranoRaArchivable.REGION_V1_PASTED_REGION_ARC:
			blankDisplayable = new PastedEditableImageRegion();
			break;

		case DranoRaArchivable.REGION_V1_AUTO_REGION_ARC:
			blankDisplayable = new AutoRegion();
			break;
			
		// New Region Keys	
			
		case DranoRaArchivable.REGION_V2_EDITABLE_REGION_ARC:
			blankDisplayable = new com.dranora.region.controller.EditableImageRegion();
			break;

		case DranoRaArchivable.REGION_V2_PASTED_REGION_ARC:
			blankDisplayable = new com.dranora.region.controller.PastedEditableImageRegion();
			break;

		case DranoRaArchivable.REGION_V2_AUTO_REGION_ARC:
			blankDisplayable = new com.dranora.region.controller.AutoRegion();
			break;
			
		// Any other key is rejected with an exception naming the key, rather than returning null.
		default:
			throw new UnsupportedOperationException("Unable to find a Region to restore with the Key: " + archiveKey);
		}

		return blankDisplayable;
	}
}
