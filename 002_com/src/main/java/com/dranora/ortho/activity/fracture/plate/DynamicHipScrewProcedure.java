/*
 * Describes the dynamic hip screw as one fracture plate procedure that the whole program shares,
 * created the first time getInstance is called. The private constructor reads the display name,
 * tooltip and left and right icon keys from this package's text and image bundles and passes them
 * to the plate base class. The overrides then return fixed answers: the DHS prosthesis type, human
 * adults, the hip only, a CENTRAL default side, projection value 1 and this procedure's archive
 * key.
 */
package com.dranora.ortho.activity.fracture.plate;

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

public class DynamicHipScrewProcedure extends FracturePlateProcedure {
    private static final String NAME = "Dynamic Hip Screw";
    /**
     * Both bundles are static finals declared above the instance field, so class setup loads them
     * before getInstance can run the constructor that reads from them.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.plate.ResBundle");
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.plate.ResImages");

    private static Procedure SINGLETON_INSTANCE = null;

    private DynamicHipScrewProcedure() {
        super(NAME,
              mResBundle.getString("DynamicHipScrew"),
              mResBundle.getString("DynamicHipScrew_Tooltip"),
              mImgBundle.getString("DynamicHipScrewLeft"),
              mImgBundle.getString("DynamicHipScrewRight"));
    }

    //#
    //#	Return the singleton instance object
    //#
    public static synchronized Procedure getInstance() {
        // The method is synchronized, so two threads making the first call at once cannot each
        // build an object; the first call creates it and every later call returns that same one.
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new DynamicHipScrewProcedure();
        }

        return SINGLETON_INSTANCE;
    }

    //#
    //#	Return the corresponding ProsthesisOption object
    //#
    @Override
    public ProsthesisOption getProsthesisOption() {
        // A new option object is built on each call rather than stored, so each caller gets its
        // own.
        return new SimpleProsthesisOption(ProsthesisType.DHS);
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }
    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        return new BodyArea[] { BodyArea.HIP };
    }
    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    @Override
    public ProcedureLaterality getDefaultLaterality() {
        // The plates in the other classes of this document default to NOT_SET; this one presets
        // CENTRAL instead.
        return ProcedureLaterality.CENTRAL;
    }

    @Override
    public int getDefaultXrayProjection() {
        return 1;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.DYNAMIC_HIP_SCREW_ARC;
    }
}
