/*
 * Defines the adult plate osteotomy procedure as a lazily created singleton, limited to humans at
 * the adult life stage and to the thigh or full leg. Its display name, tooltip and left and right
 * plate icons come from the plate resource and image bundles when the single instance is built.
 * Prosthesis options, procedure type and activity come from DeformityPlateProcedure.
 */
package com.dranora.ortho.activity.deformity.plate;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class PlateOsteotomyAdultProcedure extends DeformityPlateProcedure {

    // singleton constructs
    final private static String NAME = "Adult Osteotomy";
    final static private OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.activity.deformity.plate.ResBundle");
    final static private OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.activity.deformity.plate.ResImages");
    /**
     * Assigned once, by the first getInstance call.
     */
    private static Procedure SINGLETON_INSTANCE = null;

    private PlateOsteotomyAdultProcedure() {
        super(PlateOsteotomyAdultProcedure.NAME,
              mResBundle.getString("Adult_Osteotomy"),   // display name
              mResBundle.getString("Adult_Osteotomy_Tooltip"),
              mImgBundle.getString("Adult_OsteotomyPlateLeft"),
              mImgBundle.getString("Adult_OsteotomyPlateRight"));
    }

    /**
     * Synchronized, so concurrent first calls build exactly one instance through the private
     * constructor.
     */
    static public synchronized Procedure getInstance() {
        if (null == SINGLETON_INSTANCE) {
            SINGLETON_INSTANCE = new PlateOsteotomyAdultProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        return new BodyArea[]{BodyArea.THIGH, BodyArea.FULL_LEG};
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        // A new one-element array holding only ADULT is built on each call.
        return new LifeStage[]{LifeStage.ADULT};
    }

    @Override
    public ProcedureLaterality getDefaultLaterality() {
        return ProcedureLaterality.NOT_SET;
    }

    @Override
    public int getDefaultXrayProjection() {
        return 0;
    }

    @Override
    public int getArchiveKey() {
        // This archive key differs from the child and infant procedures, which return
        // CHILD_OSTEOTOMY_ARC and INFANT_OSTEOTOMY_ARC.
        return DranoRaArchivable.ADULT_OSTEOTOMY_ARC;
    }
}
