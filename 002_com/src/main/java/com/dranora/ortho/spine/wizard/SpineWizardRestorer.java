/*
 * Maps an archive key to a freshly built, blank spine wizard so that archive restoration has an
 * object to fill in. Each recognized key picks one wizard class through its no-argument
 * constructor, which passes only the wizard's localized name to the base class. Any other key ends
 * in an UnsupportedOperationException rather than a null result. A new wizard type can only be
 * restored once its key gets a case here.
 */
package com.dranora.ortho.spine.wizard;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;

/**
 * Creates the initial Spine wizards to assist in archive restoration.
 * 
 */
public class SpineWizardRestorer implements DisplayableRestorer {

	/** The key used to identify and archive/restore spine wizards */
	public static final int RESTORER_KEY = 21500;

  /** 
   * {@inheritDoc}
   * 
   * @throws UnsupportedOperationException
   *             if the given archive key is not used for referencing a Spine
   *             wizard.
   */
	public Displayable getDisplayableToRestoreInto(int archiveKey) {

		AbstractSpineWizard blank;

		// Each call builds a new instance, so two restorations with the same key never share a
		// wizard.
		switch (archiveKey) {
		case DranoRaArchivable.WIZ_SPINE_ALL_VERTEBRA_ARC:
			blank = new AllVertebraWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_APICAL_TRANS_ARC:
			blank = new ApicalTranslationWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_C7PL_CSVL_ARC:
			blank = new C7PLCSVLBalanceWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_MAIN_THORACIC_COBB_ARC:
			blank = new MainThoracicCobbWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_NASH_MOE_ARC:
			blank = new NashMoeStyleWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_PELVIC_INCIDENCE_ARC:
			blank = new PelvicIncidenceWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_PROX_THORASIC_COBB_ARC:
			blank = new ProximalThoracicCobbWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_AXIS_ARC:
			blank = new SpineAxisWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_T10L2_COBB_ARC:
			blank = new T10L2CobbLatWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_T12S1_COBB_ARC:
			blank = new T12S1CobbLatWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_T2T12_COBB_ARC:
			blank = new T2T12CobbLatWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_T5T12_COBB_ARC:
			blank = new T5T12CobbLatWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_THORASIC_TRUNK_SHIFT_ARC:
			blank = new ThoracicTrunkShiftWizard();
			break;
		case DranoRaArchivable.WIZ_SPINE_THORACOLUMBAR_COBB_ARC:
			blank = new ThoracolumbarCobbWizard();
			break;
		// Unmatched keys fail loudly here, and the message carries the key so the archive entry
		// that had no wizard can be traced.
		default:
			throw new UnsupportedOperationException("Unable to find a Spine"
					+ " Wizard to restore with the Key: " + archiveKey);
		}
		return blank;
	}

}
