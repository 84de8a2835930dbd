/*
 * Builds the single procedure entry for miscellaneous trauma templating, with its text and icon
 * strings read from the shared bundles under its name. Class initialization loads both bundles
 * before getInstance can call the private constructor. The entry offers the trauma prosthesis type
 * or the unknown type, files under its own archive key and matches only the trauma procedure type.
 * It is active only while the current series has trauma enabled.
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
public class MiscellaneousTraumaTemplatingProcedure extends MiscellaneousTemplatingProcedure {
    private static final String NAME = "MiscellaneousTrauma";
    private static final OVResourceBundle mResBundle;
    private static final OVResourceBundle mImgBundle;

    static {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.miscellaneous.ResBundle");
        mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.miscellaneous.ResImages");
    }

    /**
     * This same option object, with the trauma type and the unknown type, is returned on every
     * call.
     */
    private static final ProsthesisOption PROSTHESIS_OPTION =
            new SimpleProsthesisOption(new ProsthesisType[]{ProsthesisType.MISC_TRAUMA, ProsthesisType.UNKNOWN});

    private static Procedure SINGLETON_INSTANCE = null;

    private MiscellaneousTraumaTemplatingProcedure() {
        // Suffixes on the name form the keys, for example "MiscellaneousTrauma_Tooltip" for the
        // tooltip and "MiscellaneousTraumaRight" for the right icon.
        super(NAME,
              mResBundle.getString(NAME),
              mResBundle.getString(NAME + "_Tooltip"),
              mImgBundle.getString(NAME + "Left"),
              mImgBundle.getString(NAME + "Right"));
    }

    /**
     * Synchronized, so the first concurrent callers still get one shared instance.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new MiscellaneousTraumaTemplatingProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return PROSTHESIS_OPTION;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.MISCELLANEOUS_TRAUMA_ARC;
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        return ProcedureType.TRAUMA.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        // The current series is checked on each call, so the result tracks series changes.
        return Series.isTraumaEnabled(Series.getCurrentSeries());
    }
}
