/*
 * Defines the retrograde lower-arm nail as a procedure with one shared instance. getInstance
 * creates it on first use, with text from the retrograde ResBundle and the small nail images from
 * ResImages. The overrides return constants: human species, lower-arm body area, adult life stage,
 * a RETRO_LOWER_ARM_NAIL prosthesis option, laterality NOT_SET, projection 1 and the lower-arm
 * archive key. Only static fields are declared.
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

public class RetrogradeLowerArmProcedure extends RetrogradeProcedure {
	/**
	 * The unlocalized name passed as the first superclass argument. Display text comes from the
	 * bundle.
	 */
	private static final String NAME = "Retrograde Lower Arm Nail";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResImages");
	/**
	 * Stays null until the first getInstance call creates the single object.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private RetrogradeLowerArmProcedure() {
		// Shares the RetroNailSmall images with RetrogradeHumeralProcedure. The RetroNailLowerArm
		// keys supply the text.
		super(NAME, mResBundle.getString("RetroNailLowerArm"), 
				mResBundle.getString("RetroNailLowerArm_Tooltip"),
				mImgBundle.getString("RetroNailSmallLeft"),
				mImgBundle.getString("RetroNailSmallRight"));
	}

	/**
	 * Synchronized on the class, so parallel first calls cannot create a second instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new RetrogradeLowerArmProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // A new SimpleProsthesisOption for RETRO_LOWER_ARM_NAIL is built on each call.
        return new SimpleProsthesisOption(ProsthesisType.RETRO_LOWER_ARM_NAIL);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return  BodyArea.LOWER_ARM.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// Returns NOT_SET, so no side is preset.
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
    	// The lower-arm constant serves as the archive key.
    	return DranoRaArchivable.RETRO_NAIL_LOWER_ARM_ARC;
    }
}
