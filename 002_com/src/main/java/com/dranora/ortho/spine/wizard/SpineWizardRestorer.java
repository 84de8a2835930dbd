package com.dranora.ortho.spine.wizard;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;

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

		// Cases run from RESTORER_KEY + 1 to + 14. Each must equal the getArchiveKey of the wizard
		// it builds; for example, SpineAxisWizard returns 21508.
		switch (archiveKey) {
		case 21501:
			blank = new AllVertebraWizard();
			break;
		case 21502:
			blank = new ApicalTranslationWizard();
			break;
		case 21503:
			blank = new C7PLCSVLBalanceWizard();
			break;
		case 21504:
			blank = new MainThoracicCobbWizard();
			break;
		case 21505:
			blank = new NashMoeStyleWizard();
			break;
		case 21506:
			blank = new PelvicIncidenceWizard();
			break;
		case 21507:
			blank = new ProximalThoracicCobbWizard();
			break;
		case 21508:
			blank = new SpineAxisWizard();
			break;
		case 21509:
			blank = new T10L2CobbLatWizard();
			break;
		case 21510:
			blank = new T12S1CobbLatWizard();
			break;
		case 21511:
			blank = new T2T12CobbLatWizard();
			break;
		case 21512:
			blank = new T5T12CobbLatWizard();
			break;
		case 21513:
			blank = new ThoracicTrunkShiftWizard();
			break;
		case 21514:
			blank = new ThoracolumbarCobbWizard();
			break;
		default:
			// Any other key throws, including RESTORER_KEY itself, 21500.
			throw new UnsupportedOperationException("Unable to find a Spine"
					+ " Wizard to restore with the Key: " + archiveKey);
		}
		return blank;
	}

}
