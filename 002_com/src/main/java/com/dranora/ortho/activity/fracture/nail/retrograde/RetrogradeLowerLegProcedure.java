/*
 * Defines the retrograde lower-leg nail as a procedure with one shared instance. getInstance
 * creates it on first use, with text from the retrograde ResBundle and the large nail images from
 * ResImages. The overrides return constants: human species, lower-leg body area, adult life stage,
 * a RETRO_LOWER_LEG_NAIL prosthesis option, laterality NOT_SET, projection 1 and the lower-leg
 * archive key. No per-instance fields are added.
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

public class RetrogradeLowerLegProcedure extends RetrogradeProcedure {
	/**
	 * An internal name, fixed and not localized, passed ahead of the bundle-supplied display text.
	 */
	private static final String NAME = "Retrograde Lower Leg Nail";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResImages");
	/**
	 * Remains null until getInstance builds the object, and is then reused for every caller.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private RetrogradeLowerLegProcedure() {
		// Uses the RetroNailLarge images, which RetrogradeFemoralProcedure shares. The
		// RetroNailLowerLeg keys give the text.
		super(NAME, mResBundle.getString("RetroNailLowerLeg"), 
				mResBundle.getString("RetroNailLowerLeg_Tooltip"),
				mImgBundle.getString("RetroNailLargeLeft"),
				mImgBundle.getString("RetroNailLargeRight"));
	}

	/**
	 * The class lock makes lazy creation run once even when the first calls come from several
	 * threads.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new RetrogradeLowerLegProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Every call returns a new option bound to RETRO_LOWER_LEG_NAIL.
        return new SimpleProsthesisOption(ProsthesisType.RETRO_LOWER_LEG_NAIL);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return  BodyArea.LOWER_LEG.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// No side is chosen by default: the value is NOT_SET.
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
    	// Returns the lower-leg archive constant.
    	return DranoRaArchivable.RETRO_NAIL_LOWER_LEG_ARC;
    }
}
