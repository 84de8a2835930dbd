package com.dranora.ortho.activity.fracture.joint;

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

/**
 * A procedure of Fracture/Joint with the name, text descriptions and menu images for a human
 * hemi-hip arthroplasty.
 */
public class FractureHemiHipArthroplastyProcedure extends FractureJointProcedure {

    // The procedure's internal name.
    private static final String NAME = "Hemi-Hip Arthroplasty Trauma";

    // The shared resource bundle containing display names and tooltips.
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.joint.ResBundle");

    // The image resource bundle containing menu images.
    private static final OVResourceBundle mImgBundle =
            OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.joint.ResImages");

    // The singleton instance.
    private static Procedure SINGLETON_INSTANCE = null;

    /**
     * Private constructor.
     */
    private FractureHemiHipArthroplastyProcedure() {
        // Runs only from getInstance, after class initialization has loaded both bundles. An
        // instance created eagerly in a static field declared above them would read null bundles.
        // The left icon is passed before the right.
        super(NAME, mResBundle.getString("HemiHipArthroplasty"),
                mResBundle.getString("HemiHipArthroplasty_Tooltip"),
                mImgBundle.getString("HemiHipArthroplastyLeft"),
                mImgBundle.getString("HemiHipArthroplastyRight"));
    }

    /**
     * Returns the singleton instance of this FractureHemiHipArthroplastyProcedure.
     * @return the singleton instance
     */
    public static synchronized Procedure getInstance() {
        // The null check and the assignment both run under the class lock, so concurrent first
        // calls cannot build two instances.
        if (SINGLETON_INSTANCE == null)
            SINGLETON_INSTANCE = new FractureHemiHipArthroplastyProcedure();
        // Every caller receives the same object.
        return SINGLETON_INSTANCE;
    }

    /**
     * Returns an appropriate ProsthesisOption for this FractureHemiHipArthroplastyProcedure.
     * @return an appropriate ProsthesisOption
     */
    @Override
    public ProsthesisOption getProsthesisOption() {
        // A new option is built on each call, so callers never share one.
        return new SimpleProsthesisOption(ProsthesisType.HEMI_HIP_ARTHROPLASTY);
    }

    /**
     * Gets an array of the Species that this Procedure is appropriate for.
     * @return array of appropriate Species
     */
    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    /**
     * Gets an array of the BodyAreas that this Procedure is appropriate for.
     * @return array of appropriate BodyAreas
     */
    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // Hip area, matching the hemi-hip prosthesis type returned above.
        return BodyArea.HIP.getSingletonArray();
    }

    /**
     * Get an array of LifeStages appropriate to this FractureHemiHipArthroplastyProcedure.
     * @return array of LifeStages appropriate to this FractureHemiHipArthroplastyProcedure
     */
    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    /**
     * Returns the default laterality of this FractureHemiHipArthroplastyProcedure.
     * @return the default laterality of this FractureHemiHipArthroplastyProcedure
     */
    @Override
    public ProcedureLaterality getDefaultLaterality() {
        // No side is preselected; laterality starts as NOT_SET.
        return ProcedureLaterality.NOT_SET;
    }

    /**
     * Get the default XRay projection of this FractureHemiHipArthroplastyProcedure.
     * @return default XRay projection of this FractureHemiHipArthroplastyProcedure
     */
    @Override
    public int getDefaultXrayProjection() {
        // This raw projection code is shared by all the fracture procedures here, and no named
        // constant backs it.
        return 1;
    }

    /**
     * Get the procedure's archive key.
     * @return archive key
     */
    @Override
    public int getArchiveKey() { return DranoRaArchivable.HEMI_HIP_ARTHROPLASTY_TRAUMA_ARC; }
}
