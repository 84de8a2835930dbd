/*
 * Defines the adult human hip procedure for a proximal femoral periarticular plate, handed out as
 * one shared instance. The private constructor resolves the display name, tooltip and large left
 * and right images from the package bundles. It passes them to the parent together with the fixed
 * archive name. The overrides return fixed answers that the rest of the program reads to match,
 * offer and store the procedure.
 */
package com.dranora.ortho.activity.fracture.plate.periarticular;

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

public class PeriarticularProximalFemoralProcedure extends PeriarticularProcedure {

    private static final String                  NAME         = "Periarticular Proximal Femoral";
    private static final OVResourceBundle        mResBundle   = OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.plate.periarticular.ResBundle");
    private static final OVResourceBundle        mImgBundle   = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.plate.periarticular.ResImages");
    /**
     * Stays null until the first getInstance call. After that, every call returns this same
     * object.
     */
    private static Procedure                     SINGLETON_INSTANCE = null;

    private PeriarticularProximalFemoralProcedure() {
        super(NAME, mResBundle.getString("PeriarticularProxFemoral"),
                mResBundle.getString("PeriarticularProxFemoral_Tooltip"),
                mImgBundle.getString("PeriarticularProxLargeLeft"),
                mImgBundle.getString("PeriarticularProxLargeRight"));
    }

    /**
     * Forwards all five strings unchanged, so a subclass can reuse these overrides while supplying
     * its own archive name, text and images.
     */
    protected PeriarticularProximalFemoralProcedure(String archiveName, String displayName,
            String tooltip, String largeLeftPointImageName, String largeRightPointImageName) {
        super(archiveName, displayName, tooltip, largeLeftPointImageName, largeRightPointImageName);
    }

    /**
     * Synchronized so the null check and the assignment run under the class lock, which stops two
     * threads from each building an instance. Class initialization sets the bundle fields first,
     * so the constructor can use them.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new PeriarticularProximalFemoralProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        // Builds a new option on every call instead of caching one.
        return new SimpleProsthesisOption(ProsthesisType.PROX_FEMORAL_PERI_PLATE);
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        return BodyArea.HIP.getSingletonArray();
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
        // The archive key identifies this procedure when it is stored, so it must stay distinct
        // from the keys used by the sibling procedures.
        return DranoRaArchivable.PROX_PERIARTICULAR_FEMORAL_ARC;
    }

}
