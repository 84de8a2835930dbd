/*
 * Builds the single procedure entry for miscellaneous spine templating, with its display strings
 * and left and right image strings read from the shared bundles under its name. It offers only the
 * spine prosthesis type. It matches every procedure type through the all value rather than one
 * category. The base class's all-areas answer is replaced by four spinal areas, while species,
 * life stages, laterality and projection still come from the base class. It is active only while
 * the current series has spinal work enabled.
 */
package com.dranora.ortho.activity.miscellaneous;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

@SuppressWarnings("ClassNamingConvention")
public class MiscellaneousSpineTemplatingProcedure extends MiscellaneousTemplatingProcedure {
    private static final String NAME = "MiscellaneousSpine";
    private static final OVResourceBundle mResBundle;
    private static final OVResourceBundle mImgBundle;

    static {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.miscellaneous.ResBundle");
        mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.miscellaneous.ResImages");
    }

    private static final ProsthesisOption PROSTHESIS_OPTION =
            new SimpleProsthesisOption(ProsthesisType.MISC_SPINE);
    /**
     * The full spine and its cervical, thoracic and lumbar regions are each listed, so a match on
     * any one of these four areas applies. This one array is returned on every call.
     */
    private static final BodyArea[] SPINAL_BODY_AREAS = new BodyArea[]{BodyArea.SPINE_FULL,
                                                                       BodyArea.SPINE_CERVICAL,
                                                                       BodyArea.SPINE_THORACIC,
                                                                       BodyArea.SPINE_LUMBAR};
    
    private static Procedure SINGLETON_INSTANCE = null;

    /**
     * The tooltip key becomes "MiscellaneousSpine_Tooltip" and the icon keys become
     * "MiscellaneousSpineLeft" and "MiscellaneousSpineRight".
     */
    private MiscellaneousSpineTemplatingProcedure() {
        super(NAME,
              mResBundle.getString(NAME),
              mResBundle.getString(NAME + "_Tooltip"),
              mImgBundle.getString(NAME + "Left"),
              mImgBundle.getString(NAME + "Right"));
    }

    /**
     * Creation happens under the class lock, so only one instance is ever built and shared.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new MiscellaneousSpineTemplatingProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return PROSTHESIS_OPTION;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.MISCELLANEOUS_SPINE_ARC;
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        // The all value is used here instead of the single category that the other miscellaneous
        // entries return.
        return ProcedureType.ALL.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        // The current series is read afresh on each call.
        return Series.isSpinalEnabled(Series.getCurrentSeries());
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        return SPINAL_BODY_AREAS;
    }
}
