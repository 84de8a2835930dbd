/*
 * Defines the child plate osteotomy procedure as a lazily created singleton, limited to humans at
 * the child life stage and to the thigh or full leg. Its display name, tooltip and left and right
 * plate icons are read from the plate resource and image bundles when the one instance is
 * constructed. Prosthesis options, procedure type and activity are inherited from
 * DeformityPlateProcedure.
 */
package com.dranora.ortho.activity.deformity.plate;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class PlateOsteotomyChildProcedure extends DeformityPlateProcedure {

    // singleton constructs
    final private static String NAME = "Child Osteotomy";
    final private static OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.activity.deformity.plate.ResBundle");
    final private static OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.activity.deformity.plate.ResImages");
    /**
     * Stays null until the first getInstance call assigns it.
     */
    private static Procedure SINGLETON_INSTANCE = null;

    private PlateOsteotomyChildProcedure() {
        super(PlateOsteotomyChildProcedure.NAME,
              mResBundle.getString("Child_Osteotomy"),   // display name
              mResBundle.getString("Child_Osteotomy_Tooltip"),
              mImgBundle.getString("Child_OsteotomyPlateLeft"),
              mImgBundle.getString("Child_OsteotomyPlateRight"));
    }

    /**
     * Synchronized, so the lazy creation runs at most once even when threads race on the first
     * call.
     */
    static public synchronized Procedure getInstance() {
        if (null == SINGLETON_INSTANCE) {
            SINGLETON_INSTANCE = new PlateOsteotomyChildProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // A fresh two-element array, thigh then full leg, is built on each call.
        return new BodyArea[]{BodyArea.THIGH, BodyArea.FULL_LEG};
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.CHILD.getSingletonArray();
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
        // The adult and infant procedures return ADULT_OSTEOTOMY_ARC and INFANT_OSTEOTOMY_ARC
        // instead.
        return DranoRaArchivable.CHILD_OSTEOTOMY_ARC;
    }
}
