/*
 * Defines the retrograde humeral nail as a procedure with one shared instance. getInstance creates
 * it on first use, with localized text from the retrograde ResBundle and the small nail images
 * from ResImages. The overrides return constants: human species, upper-arm body area, adult life
 * stage, a RETRO_HUMERAL_NAIL prosthesis option, laterality NOT_SET, projection 1 and the humeral
 * archive key.
 */
package com.dranora.ortho.activity.fracture.nail.retrograde;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class RetrogradeHumeralProcedure extends RetrogradeProcedure {
	/**
	 * A literal internal name passed first to the superclass. It is separate from the bundle
	 * display name.
	 */
	private static final String NAME = "Retrograde Humeral Nail";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResImages");
	/**
	 * Null until getInstance first runs, and then kept for the rest of the run.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private RetrogradeHumeralProcedure() {
		// Uses the RetroNailSmall images, which it shares with RetrogradeLowerArmProcedure. Only
		// the text keys are humeral-specific.
		super(NAME, mResBundle.getString("RetroNailHumeral"), 
				mResBundle.getString("RetroNailHumeral_Tooltip"),
				mImgBundle.getString("RetroNailSmallLeft"),
				mImgBundle.getString("RetroNailSmallRight"));
	}

	/**
	 * The class lock serializes the first creation, so every caller receives the same instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new RetrogradeHumeralProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Returns a new option tied to RETRO_HUMERAL_NAIL on each call.
        return new SimpleProsthesisOption(ProsthesisType.RETRO_HUMERAL_NAIL);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// Maps the humeral nail to the UPPER_ARM body area.
		return BodyArea.UPPER_ARM.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		return ProcedureLaterality.NOT_SET;
	}

    /* (non-Javadoc)
     * @see com.dranora.ortho.activity.Procedure#getDefaultXrayProjection()
     */
    @Override
    public int getDefaultXrayProjection() {
        return 1;
    }
    
    /*
     * (non-Javadoc)
     * @see com.dranora.ortho.activity.Procedure#getArchiveKey()
     */
    @Override
    public int getArchiveKey() {
    	// Gives the humeral constant as the archive key.
    	return DranoRaArchivable.RETRO_NAIL_HUMERAL_ARC;
    }
}
