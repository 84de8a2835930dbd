package com.dranora.ortho.overlay;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.overlay.animator.region.BasicRegionAnimator;
import com.dranora.ortho.trauma.bending.PlateBendingWizard;

/**
 * Restores displayables under RESTORER_KEY. Only archive keys 29010 and 29050 are accepted, and
 * any other key throws UnsupportedOperationException.
 */
public class DisplayableOddityRestorer implements DisplayableRestorer {
	public static final int RESTORER_KEY = 29000;
	
	/**
	 * The constructor is package-private, so only classes in this package can create it.
	 */
	DisplayableOddityRestorer() { }

	/**
	 * Get the correct {@link Displayable} object for a given ArchiveKey.
	 * @param archiveKey - the Displayable unique type identifier
	 * @return the new Displayable ready to be restored.
	 * @throws UnsupportedOperationException if the type indicated by the key is not supported 
	 */
	@Override
	public Displayable getDisplayableToRestoreInto(int archiveKey) {
		switch (archiveKey) {
		case DranoRaArchivable.WIZ_PLATE_BENDING_ARC:
			return new PlateBendingWizard();
		case DranoRaArchivable.BASIC_REGION_ANIMATOR_ARC:
			return new BasicRegionAnimator();
		default:
			throw new UnsupportedOperationException("Unable to find a anything to restore with the Key: " + archiveKey);
		}
	}

}
