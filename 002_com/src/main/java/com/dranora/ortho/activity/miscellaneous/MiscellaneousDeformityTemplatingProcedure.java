/*
 * Builds the single procedure entry for miscellaneous deformity templating and reads its display
 * text and left and right image strings from bundles under one name key. Class initialization
 * loads both bundles before any instance exists, and the private constructor runs only through
 * getInstance. The entry offers the deformity prosthesis type or the unknown type, files under its
 * own archive key and matches only the deformity procedure type. It is active only while the
 * current series has limb deformity enabled.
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
public class MiscellaneousDeformityTemplatingProcedure extends MiscellaneousTemplatingProcedure {
    private static final String NAME = "MiscellaneousDeformity";
    private static final OVResourceBundle mResBundle;
    private static final OVResourceBundle mImgBundle;

    static {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.miscellaneous.ResBundle");
        mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.miscellaneous.ResImages");
    }

    /**
     * Each call to getProsthesisOption returns this same object, built from two types.
     */
    private static final ProsthesisOption PROSTHESIS_OPTION =
            new SimpleProsthesisOption(new ProsthesisType[]{ProsthesisType.MISC_DEFORMITY, ProsthesisType.UNKNOWN});

    private static Procedure SINGLETON_INSTANCE = null;

    private MiscellaneousDeformityTemplatingProcedure() {
        // Each key is the name plus a suffix: the tooltip comes from
        // "MiscellaneousDeformity_Tooltip", and the icons come from "MiscellaneousDeformityLeft"
        // and "MiscellaneousDeformityRight".
        super(NAME,
              mResBundle.getString(NAME),
              mResBundle.getString(NAME + "_Tooltip"),
              mImgBundle.getString(NAME + "Left"),
              mImgBundle.getString(NAME + "Right"));
    }

    /**
     * Synchronized, so concurrent first calls still create just one instance, and every caller
     * shares it.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new MiscellaneousDeformityTemplatingProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return PROSTHESIS_OPTION;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.MISCELLANEOUS_DEFORMITY_ARC;
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        return ProcedureType.DEFORMITY.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        // The current series is read on each call, so the answer follows any change of series.
        return Series.isLimbDeformityEnabled(Series.getCurrentSeries());
    }
}
