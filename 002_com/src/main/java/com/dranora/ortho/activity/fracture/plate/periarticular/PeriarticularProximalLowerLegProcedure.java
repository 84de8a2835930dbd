/*
 * Defines the adult human knee procedure for a proximal lower leg periarticular plate, exposed
 * through one lazily created shared instance. The private constructor reads the name and tooltip
 * from the lower leg keys and reuses the large image pair that the femoral procedure also shows.
 * The overrides report constants: the lower leg plate type, one species, body area and life stage,
 * an unset default side, projection value 1 and the lower leg archive key.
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

public class PeriarticularProximalLowerLegProcedure extends PeriarticularProcedure {

    private static final String                  NAME         = "Periarticular Proximal Lower Leg";
    private static final OVResourceBundle        mResBundle   = OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.plate.periarticular.ResBundle");
    private static final OVResourceBundle        mImgBundle   = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.plate.periarticular.ResImages");
    /**
     * Null until the first getInstance call; that object is returned from then on.
     */
    private static Procedure                     SINGLETON_INSTANCE = null;

    /**
     * Shares its large left and right image keys with the femoral procedure.
     */
    private PeriarticularProximalLowerLegProcedure() {
        super(NAME, mResBundle.getString("PeriarticularProxLowerLeg"),
                mResBundle.getString("PeriarticularProxLowerLeg_Tooltip"),
                mImgBundle.getString("PeriarticularProxLargeLeft"), mImgBundle.getString("PeriarticularProxLargeRight"));
    }

    /**
     * Holding the class lock keeps the check and creation atomic, so only one object is ever
     * built.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new PeriarticularProximalLowerLegProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        // A new option is created on each call.
        return new SimpleProsthesisOption(ProsthesisType.PROX_LOWERLEG_PERI_PLATE);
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
        return ProcedureLaterality.NOT_SET;
    }

    @Override
    public int getDefaultXrayProjection() {
        return 1;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.PROX_PERIARTICULAR_LOWER_LEG_ARC;
    }
}
