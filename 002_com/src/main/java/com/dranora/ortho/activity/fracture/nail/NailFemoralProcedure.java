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
 * displaying a large femoral nail.
 */
public class NailFemoralProcedure extends FractureNailProcedure {

    // The procedure's internal name.
    private static final String NAME = "Femoral Nail";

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
    private NailFemoralProcedure() {
        // Runs only from getInstance, after class initialization has loaded both bundles. An eager
        // instance declared above them would see null bundles. It uses the same large nail images
        // as the lower leg nail, so only the text tells them apart.
        super(NAME, mResBundle.getString("NailFemoral"),
                mResBundle.getString("NailFemoral_Tooltip"),
                mImgBundle.getString("NailLargeLeft"),
                mImgBundle.getString("NailLargeRight"));
    }

    /**
     * Returns the singleton instance of this NailFemoralProcedure.
     * @return the singleton instance
     */
    public static synchronized Procedure getInstance() {
        // The null check and the assignment both run under the class lock, so concurrent first
        // calls cannot build two instances.
        if (SINGLETON_INSTANCE == null)
            SINGLETON_INSTANCE = new NailFemoralProcedure();
        // Every caller receives the same object.
        return SINGLETON_INSTANCE;
    }

    /**
     * Returns an appropriate ProsthesisOption for this NailFemoralProcedure.
     * @return an appropriate ProsthesisOption
     */
    @Override
    public ProsthesisOption getProsthesisOption() {
        // A fresh option is built on each call, so callers never share one.
        return new SimpleProsthesisOption(ProsthesisType.FEMORAL_NAIL);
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
        // Thigh rather than hip, which separates this from the hemi-hip procedure.
        return BodyArea.THIGH.getSingletonArray();
    }

    /**
     * Get an array of LifeStages appropriate to this NailFemoralProcedure.
     * @return array of LifeStages appropriate to this NailFemoralProcedure
     */
    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    /**
     * Returns the default laterality of this NailFemoralProcedure.
     * @return the default laterality of this NailFemoralProcedure
     */
    @Override
    public ProcedureLaterality getDefaultLaterality() {
        // No side is preselected.
        return ProcedureLaterality.NOT_SET;
    }

    /**
     * Get the default XRay projection of this NailFemoralProcedure.
     * @return default XRay projection of this NailFemoralProcedure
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
    public int getArchiveKey() { return DranoRaArchivable.NAIL_FEMORAL_ARC; }
}
