/*
 * Builds the single procedure entry for miscellaneous elective templating, with its display text,
 * tooltip and left and right image strings read from the shared bundles under its name. The static
 * block loads both bundles before the private constructor can run through getInstance. The entry
 * offers the elective prosthesis type or the unknown type and matches only the elective procedure
 * type. It is active only while the current series has elective work enabled.
 */
package com.dranora.ortho.activity.miscellaneous;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

@SuppressWarnings("ClassNamingConvention")
public class MiscellaneousElectiveTemplatingProcedure extends MiscellaneousTemplatingProcedure {
    private static final String NAME = "MiscellaneousElective";
    private static final OVResourceBundle mResBundle;
    private static final OVResourceBundle mImgBundle;

    static {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.miscellaneous.ResBundle");
        mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.miscellaneous.ResImages");
    }

    /**
     * This one option object is shared by every call, and it lists two types: the elective type
     * and the unknown type.
     */
    private static final ProsthesisOption PROSTHESIS_OPTION =
            new SimpleProsthesisOption(new ProsthesisType[]{ProsthesisType.MISC_ELECTIVE, ProsthesisType.UNKNOWN});

    private static Procedure SINGLETON_INSTANCE = null;

    private MiscellaneousElectiveTemplatingProcedure() {
        // The keys are derived from the name, for example "MiscellaneousElective_Tooltip" for the
        // tooltip and "MiscellaneousElectiveLeft" for the left icon.
        super(NAME,
              mResBundle.getString(NAME),
              mResBundle.getString(NAME + "_Tooltip"),
              mImgBundle.getString(NAME + "Left"),
              mImgBundle.getString(NAME + "Right"));
    }

    /**
     * The lock keeps lazy creation to a single instance when threads race on the first call.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new MiscellaneousElectiveTemplatingProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return PROSTHESIS_OPTION;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.MISCELLANEOUS_ELECTIVE_ARC;
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        return ProcedureType.ELECTIVE.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        // This is recomputed from the series that is current at each call.
        return Series.isElectiveEnabled(Series.getCurrentSeries());
    }
}
