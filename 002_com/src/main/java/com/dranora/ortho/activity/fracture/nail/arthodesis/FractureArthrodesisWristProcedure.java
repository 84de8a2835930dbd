/*
 * Defines wrist arthrodesis as a procedure with one shared instance. getInstance creates it on the
 * first call from the wrist keys of the package's text and image bundles. The overrides return
 * constants: human species, wrist body area, adult life stage, a wrist arthrodesis prosthesis
 * option, laterality NOT_SET, X-ray projection 1 and the wrist archive key. Apart from the static
 * bundles and the instance field, no data is held here.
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

public class FractureArthrodesisWristProcedure extends FractureArthrodesisProcedure {
	/**
	 * An unlocalized literal passed first to the superclass. The user-facing text is read from
	 * ResBundle instead.
	 */
	private static final String NAME = "Wrist Arthrodesis";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResImages");
	/**
	 * Holds the single instance once getInstance has run. Before that it is null.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private FractureArthrodesisWristProcedure() {
		// Reached only through getInstance, because the constructor is private. Static
		// initialization has already loaded both bundles by that point.
		super(NAME, mResBundle.getString("WristArthrodesis"), 
				mResBundle.getString("WristArthrodesis_Tooltip"),
				mImgBundle.getString("WristArthrodesisLeft"),
				mImgBundle.getString("WristArthrodesisRight"));
	}

	/**
	 * The class lock makes the null check and the creation one step, so concurrent first calls
	 * still yield one object.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new FractureArthrodesisWristProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // A new SimpleProsthesisOption for WRIST_ARTHRODESIS is built on every call.
        return new SimpleProsthesisOption(ProsthesisType.WRIST_ARTHRODESIS);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.WRIST.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// No side is preset here: the laterality returned is NOT_SET.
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
    	// Uses its own archive constant, so each arthrodesis class has a distinct key name.
    	return DranoRaArchivable.WRIST_ARTHRODESIS_ARC;
    }
}
