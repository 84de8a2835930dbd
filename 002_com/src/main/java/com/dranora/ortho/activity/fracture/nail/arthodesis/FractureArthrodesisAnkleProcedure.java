/*
 * Defines ankle arthrodesis as a procedure with one shared instance. getInstance builds it on
 * first use, reading its display name, tooltip and left and right image paths from the package's
 * text and image bundles. The overrides then give fixed answers: human species, ankle body area,
 * adult life stage, an ankle arthrodesis prosthesis option, no preset laterality, X-ray projection
 * 1 and the ankle archive key. The class adds only static fields.
 */
package com.dranora.ortho.activity.fracture.nail.arthodesis;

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

public class FractureArthrodesisAnkleProcedure extends FractureArthrodesisProcedure {
	/**
	 * This fixed English name goes first to the superclass, while the display name and tooltip
	 * come from the bundle.
	 */
	private static final String NAME = "Ankle Arthrodesis";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResImages");
	/**
	 * Stays null until the first getInstance call. It is not final because it is assigned lazily.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private FractureArthrodesisAnkleProcedure() {
		// Class initialization loads both bundles before any static method runs, so these lookups
		// always see initialized fields.
		super(NAME, mResBundle.getString("AnkleArthrodesis"), 
				mResBundle.getString("AnkleArthrodesis_Tooltip"),
				mImgBundle.getString("AnkleArthrodesisLeft"),
				mImgBundle.getString("AnkleArthrodesisRight"));
	}

	/**
	 * Synchronized on the class, so two threads making the first call at once cannot build two
	 * instances.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new FractureArthrodesisAnkleProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Builds a new option on each call, so callers never share one instance.
        return new SimpleProsthesisOption(ProsthesisType.ANKLE_ARTHRODESIS);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.ANKLE.getSingletonArray();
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
    	// Each procedure class in this package names a different DranoRaArchivable constant here.
    	return DranoRaArchivable.ANKLE_ARTHRODESIS_ARC;
    }
}
