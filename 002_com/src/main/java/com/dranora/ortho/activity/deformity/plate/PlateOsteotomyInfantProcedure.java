/*
 * Defines the infant plate osteotomy procedure as a lazily created singleton, limited to humans at
 * the infant life stage and to the thigh or full leg. Its display name, tooltip and left and right
 * plate icons come from the plate resource and image bundles at construction time. Prosthesis
 * options, procedure type and the activity check are inherited from DeformityPlateProcedure.
 */
package com.dranora.ortho.activity.deformity.plate;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class PlateOsteotomyInfantProcedure extends DeformityPlateProcedure {

    // singleton constructs
    final private static String NAME = "Infant Osteotomy";
    final static private OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.activity.deformity.plate.ResBundle");
    final static private OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.activity.deformity.plate.ResImages");
    /**
     * Stays null until the first getInstance call assigns it.
     */
    private static Procedure SINGLETON_INSTANCE = null;

    private PlateOsteotomyInfantProcedure() {
        super(PlateOsteotomyInfantProcedure.NAME,
              mResBundle.getString("Infant_Osteotomy"),   // display name
              mResBundle.getString("Infant_Osteotomy_Tooltip"),
              mImgBundle.getString("Infant_OsteotomyPlateLeft"),
              mImgBundle.getString("Infant_OsteotomyPlateRight"));
    }

    /**
     * Synchronized, so concurrent first calls see one instance built through the private
     * constructor.
     */
    static public synchronized Procedure getInstance() {
        if (null == SINGLETON_INSTANCE) {
            SINGLETON_INSTANCE = new PlateOsteotomyInfantProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // A fresh array is built per call, so a caller that changes it affects no other caller.
        return new BodyArea[]{BodyArea.THIGH, BodyArea.FULL_LEG};
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.INFANT.getSingletonArray();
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
        // The adult and child procedures return ADULT_OSTEOTOMY_ARC and CHILD_OSTEOTOMY_ARC
        // instead.
        return DranoRaArchivable.INFANT_OSTEOTOMY_ARC;
    }
}
