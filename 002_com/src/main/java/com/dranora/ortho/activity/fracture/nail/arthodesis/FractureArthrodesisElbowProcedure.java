/*
 * Defines elbow arthrodesis as a procedure with one shared instance. getInstance creates it on
 * first use from the elbow entries of the shared text and image bundles. Every override returns a
 * fixed answer: human species, elbow body area, adult life stage, an elbow arthrodesis prosthesis
 * option, laterality NOT_SET, projection 1 and the elbow archive key. Only the static bundles and
 * the instance field are stored here.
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

public class FractureArthrodesisElbowProcedure extends FractureArthrodesisProcedure {
	/**
	 * This internal name is a literal and is not localized. Only the display text and tooltip
	 * passed after it come from ResBundle.
	 */
	private static final String NAME = "Elbow Arthrodesis";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResImages");
	/**
	 * Typed as Procedure, so callers of getInstance see only the Procedure interface.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	/**
	 * The constructor is private, so getInstance is the only way to get an instance. It reads the
	 * ElbowArthrodesis text keys and the Left and Right image keys.
	 */
	private FractureArthrodesisElbowProcedure() {
		super(NAME, mResBundle.getString("ElbowArthrodesis"), 
				mResBundle.getString("ElbowArthrodesis_Tooltip"),
				mImgBundle.getString("ElbowArthrodesisLeft"),
				mImgBundle.getString("ElbowArthrodesisRight"));
	}

	/**
	 * The null check and the assignment run under the class lock, so after the first call every
	 * caller gets the same object.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new FractureArthrodesisElbowProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Returns a new SimpleProsthesisOption each time, tied to ELBOW_ARTHRODESIS.
        return new SimpleProsthesisOption(ProsthesisType.ELBOW_ARTHRODESIS);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.ELBOW.getSingletonArray();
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
        // Returns the same constant 1 as the other procedures in this package.
        return 1;
    }
    
    /*
     * (non-Javadoc)
     * @see com.dranora.ortho.activity.Procedure#getArchiveKey()
     */
    @Override
    public int getArchiveKey() {
    	return DranoRaArchivable.ELBOW_ARTHRODESIS_ARC;
    }
}
