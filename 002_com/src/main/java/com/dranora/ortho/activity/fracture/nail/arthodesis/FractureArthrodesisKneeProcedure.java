/*
 * Defines knee arthrodesis as a procedure with one shared instance. It is created lazily through
 * getInstance, with localized name, tooltip and left and right image paths taken from the
 * package's ResBundle and ResImages. The overrides return constants only: human species, knee body
 * area, adult life stage, a knee arthrodesis prosthesis option, laterality NOT_SET, projection 1
 * and the knee archive key. No per-instance state is declared here.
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

public class FractureArthrodesisKneeProcedure extends FractureArthrodesisProcedure {
	/**
	 * This fixed string is handed to the superclass ahead of the bundle-supplied display name.
	 */
	private static final String NAME = "Knee Arthrodesis";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
			"com.dranora.ortho.activity.fracture.nail.arthodesis.ResImages");
	/**
	 * Null until the first getInstance call, and never reset after that.
	 */
	private static Procedure SINGLETON_INSTANCE = null;
	
	private FractureArthrodesisKneeProcedure() {
		// The four bundle keys follow the pattern KneeArthrodesis, KneeArthrodesis_Tooltip,
		// KneeArthrodesisLeft and KneeArthrodesisRight. Renaming a key in the bundle requires
		// changing it here too.
		super(NAME, mResBundle.getString("KneeArthrodesis"), 
				mResBundle.getString("KneeArthrodesis_Tooltip"),
				mImgBundle.getString("KneeArthrodesisLeft"),
				mImgBundle.getString("KneeArthrodesisRight"));
	}

	/**
	 * Synchronized lazy creation: the first caller builds the object under the class lock, and
	 * later callers return the stored one.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new FractureArthrodesisKneeProcedure();
		}
		return SINGLETON_INSTANCE;
	}

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Each call gives a new option object bound to KNEE_ARTHRODESIS.
        return new SimpleProsthesisOption(ProsthesisType.KNEE_ARTHRODESIS);
    }
	
	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.KNEE.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// Gives NOT_SET instead of a side, even though both left and right images are supplied.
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
    	// Each procedure class in this package uses its own DranoRaArchivable constant name here.
    	return DranoRaArchivable.KNEE_ARTHRODESIS_ARC;
    }
}
