package com.dranora.ortho.activity.fracture.nail;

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
 * A procedure of fracture/nail with the name, text descriptions and menu images used in
 * displaying a small lower arm nail.
 */
public class NailLowerArmProcedure extends FractureNailProcedure {

    // The procedure's internal name.
    private static final String NAME = "Lower Arm Nail";

    // The shared resource bundle containing display names and tooltips.
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.nail.ResBundle");

    // The image resource bundle containing menu images.
    private static final OVResourceBundle mImgBundle =
            OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.nail.ResImages");

    // The singleton instance.
    private static Procedure SINGLETON_INSTANCE = null;

    /**
     * Private constructor.
     */
    private NailLowerArmProcedure() {
        // Runs only from getInstance, after class initialization has loaded both bundles. An eager
        // instance declared above them would see null bundles. It uses the same small nail images
        // as the humeral nail, so only the display name and tooltip tell them apart.
        super(NAME,
                mResBundle.getString("NailLowerArm"),
                mResBundle.getString("NailLowerArm_Tooltip"),
                mImgBundle.getString("NailSmallLeft"),
                mImgBundle.getString("NailSmallRight"));
    }

    /**
     * Returns the singleton instance of this NailLowerArmProcedure.
     * @return the singleton instance
     */
    public static synchronized Procedure getInstance() {
        // The null check and the assignment both run under the class lock, so concurrent first
        // calls cannot build two instances.
        if (SINGLETON_INSTANCE == null)
            SINGLETON_INSTANCE = new NailLowerArmProcedure();
        // Every caller receives the same object.
        return SINGLETON_INSTANCE;
    }

    /**
     * Returns an appropriate ProsthesisOption for this NailLowerArmProcedure.
     * @return an appropriate ProsthesisOption
     */
    @Override
    public ProsthesisOption getProsthesisOption() {
        // A fresh option is built on each call, so callers never share one.
        return new SimpleProsthesisOption(ProsthesisType.LOWER_ARM_NAIL);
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
        // Lower arm, which separates this from the humeral nail that shares its images.
        return BodyArea.LOWER_ARM.getSingletonArray();
    }

    /**
     * Get an array of LifeStages appropriate to this NailLowerArmProcedure.
     * @return array of LifeStages appropriate to this NailLowerArmProcedure
     */
    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    /**
     * Returns the default laterality of this NailLowerArmProcedure.
     * @return the default laterality of this NailLowerArmProcedure
     */
    @Override
    public ProcedureLaterality getDefaultLaterality() {
        // No side is preselected.
        return ProcedureLaterality.NOT_SET;
    }

    /**
     * Get the default XRay projection of this NailLowerArmProcedure.
     * @return default XRay projection of this NailLowerArmProcedure
     */
    @Override
    public int getDefaultXrayProjection() {
        // The same raw projection code as the other fracture procedures, with no named constant
        // behind it.
        return 1;
    }

    /**
     * Get the procedure's archive key.
     * @return archive key
     */
    @Override
    public int getArchiveKey() { return DranoRaArchivable.NAIL_LOWER_ARM_ARC; }
}
