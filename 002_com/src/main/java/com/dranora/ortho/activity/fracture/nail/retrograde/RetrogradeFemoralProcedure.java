/*
 * Defines the retrograde femoral nail as a procedure with one shared instance. getInstance creates
 * it on first use, reading text from the retrograde package's ResBundle and the large nail images
 * from ResImages. The overrides return constants: human species, thigh body area, adult life
 * stage, a RETRO_FEMORAL_NAIL prosthesis option, laterality NOT_SET, projection 1 and the femoral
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

public class RetrogradeFemoralProcedure extends RetrogradeProcedure {
	/**
	 * A fixed internal name given to RetrogradeProcedure before the localized display name.
	 */
	private static final String NAME = "Retrograde Femoral Nail";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.retrograde.ResImages");
	/**
	 * Lazily assigned and typed as Procedure. It stays null until the first getInstance call.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private RetrogradeFemoralProcedure() {
		// Uses the RetroNailLarge images, which RetrogradeLowerLegProcedure shares. The text keys
		// are specific to the femoral nail.
		super(NAME, mResBundle.getString("RetroNailFemoral"), 
				mResBundle.getString("RetroNailFemoral_Tooltip"),
				mImgBundle.getString("RetroNailLargeLeft"),
				mImgBundle.getString("RetroNailLargeRight"));
	}

	/**
	 * Synchronized, so the first creation happens only once even when threads race.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new RetrogradeFemoralProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Each call creates a new option bound to RETRO_FEMORAL_NAIL.
        return new SimpleProsthesisOption(ProsthesisType.RETRO_FEMORAL_NAIL);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// Maps the femoral nail to the THIGH body area.
		return BodyArea.THIGH.getSingletonArray();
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
    	// The femoral constant keeps this procedure's archive key apart from the other retrograde
    	// nails.
    	return DranoRaArchivable.RETRO_NAIL_FEMORAL_ARC;
    }
}
