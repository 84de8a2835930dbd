/*
 * Defines the single screw fracture procedure, handed out as one lazily created shared instance.
 * Unlike the plate procedures, it lists fourteen body areas instead of one, and it passes a single
 * image key for both sides. The remaining overrides return constants: a screw set prosthesis,
 * human only, adult only, an unset default side, projection value 1 and the single screw archive
 * key.
 */
package com.dranora.ortho.activity.fracture.screw;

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

public class SingleScrewProcedure extends FractureScrewProcedure {

    private static final String                  NAME         = "Single Screw";
    private static final OVResourceBundle        mResBundle   = OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.screw.ResBundle");
    private static final OVResourceBundle        mImgBundle   = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.screw.ResImages");
    /**
     * Filled on the first getInstance call and shared by every later caller.
     */
    private static Procedure                     SINGLETON_INSTANCE = null;

    private SingleScrewProcedure() {
        // The same image key is looked up twice, so the left and right views show the same
        // picture.
        super(NAME, mResBundle.getString("SingleScrew"),
                mResBundle.getString("SingleScrew_Tooltip"),
                mImgBundle.getString("SingleScrew"),
                mImgBundle.getString("SingleScrew"));
    }

    /**
     * Synchronized so concurrent first calls cannot each construct their own object.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new SingleScrewProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Returns a new screw set option on each call.
        return new SimpleProsthesisOption(ProsthesisType.SCREWSET);
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // Builds a new fourteen-element array on every call. A caller that changes its copy leaves
        // later results unaffected. Adding or removing an area here changes where this procedure
        // is offered.
        return new BodyArea[] {
                    BodyArea.HIP,
                    BodyArea.PELVIS,
                    BodyArea.KNEE,
                    BodyArea.SHOULDER,
                    BodyArea.SHOULDER_GIRDLE,
                    BodyArea.ELBOW,
                    BodyArea.WRIST,
                    BodyArea.ANKLE,
                    BodyArea.HANDS,
                    BodyArea.FEET,
                    BodyArea.UPPER_ARM,
                    BodyArea.LOWER_ARM,
                    BodyArea.THIGH,
                    BodyArea.LOWER_LEG
        };
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    @Override
    public ProcedureLaterality getDefaultLaterality() {
        return ProcedureLaterality.NOT_SET;
    }


    @Override
    public int getDefaultXrayProjection() {
        return 1;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.SINGLE_SCREW_ARC;
    }

}
