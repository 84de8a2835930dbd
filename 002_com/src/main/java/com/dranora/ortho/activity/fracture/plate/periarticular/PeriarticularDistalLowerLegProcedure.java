/*
 * Describes the distal lower leg periarticular plate as one procedure that the whole program
 * shares, created the first time getInstance is called. Its constructor reads its text and icon
 * keys from the periarticular package's bundles and passes them to PeriarticularProcedure. The
 * overrides return fixed data: the DIST_LOWERLEG_PERI_PLATE prosthesis type, human adults, the
 * ankle, no preset side, projection value 1 and its archive key.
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

public class PeriarticularDistalLowerLegProcedure extends PeriarticularProcedure {
    private static final String NAME = "Periarticular Distal Lower Leg";
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.fracture.plate.periarticular.ResBundle");
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.fracture.plate.periarticular.ResImages");

    private static Procedure SINGLETON_INSTANCE = null;

    private PeriarticularDistalLowerLegProcedure() {
        // It uses the same "Large" icon pair as the distal femoral plate, so the two differ only
        // in their display name and tooltip.
        super(NAME,
              mResBundle.getString("PeriarticularDistLowerLeg"),
              mResBundle.getString("PeriarticularDistLowerLeg_Tooltip"),
              mImgBundle.getString("PeriarticularDistLargeLeft"),
              mImgBundle.getString("PeriarticularDistLargeRight"));
    }

    //#
    //#	Return the singleton instance object
    //#
    public static synchronized Procedure getInstance() {
        // The lock keeps the null check and the creation together, so concurrent first calls still
        // yield a single object.
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new PeriarticularDistalLowerLegProcedure();
        }

        return SINGLETON_INSTANCE;
    }

    //#
    //#	Return the corresponding ProsthesisOption object
    //#
    @Override
    public ProsthesisOption getProsthesisOption() {
        // Each call returns a newly built option object.
        return new SimpleProsthesisOption(ProsthesisType.DIST_LOWERLEG_PERI_PLATE);
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }
    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // ANKLE is also in the tubular plate's list, so both procedures list the ankle.
        return BodyArea.ANKLE.getSingletonArray();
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
        return DranoRaArchivable.DIST_PERIARTICULAR_LOWER_LEG_ARC;
    }
}
