/*
 * Builds the single procedure entry for miscellaneous hip templating, with its text and icons read
 * from the shared bundles under its name. It offers only the hip prosthesis type, with no unknown
 * type. It matches the elective procedure type and shares elective's activation rule, so it is
 * active only while the current series has elective work enabled. It narrows the base class
 * defaults to adult life stages and the hip body area, while species, laterality and projection
 * still come from the base class.
 */
package com.dranora.ortho.activity.miscellaneous;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

@SuppressWarnings("ClassNamingConvention")
public class MiscellaneousHipTemplatingProcedure extends MiscellaneousTemplatingProcedure {
    private static final String NAME = "MiscellaneousHip";
    private static final OVResourceBundle mResBundle;
    private static final OVResourceBundle mImgBundle;

    static {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.miscellaneous.ResBundle");
        mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.miscellaneous.ResImages");
    }

    /**
     * A single type is given here, so unknown is not offered alongside hip.
     */
    private static final ProsthesisOption PROSTHESIS_OPTION =
            new SimpleProsthesisOption(ProsthesisType.MISC_HIP);
    /**
     * This one array is returned from getAppropriateBodyAreas on every call instead of the base
     * class's all-areas array.
     */
    private static final BodyArea[] HIP_BODY_AREAS = new BodyArea[]{BodyArea.HIP};
    
    private static Procedure SINGLETON_INSTANCE = null;

    /**
     * The bundles are already loaded, because the constructor is reached only through getInstance
     * after class initialization.
     */
    private MiscellaneousHipTemplatingProcedure() {
        super(NAME,
              mResBundle.getString(NAME),
              mResBundle.getString(NAME + "_Tooltip"),
              mImgBundle.getString(NAME + "Left"),
              mImgBundle.getString(NAME + "Right"));
    }

    /**
     * Synchronized lazy creation gives one shared instance, even if several threads make the first
     * call at once.
     */
    public static synchronized Procedure getInstance() {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new MiscellaneousHipTemplatingProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return PROSTHESIS_OPTION;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.MISCELLANEOUS_HIP_ARC;
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        return ProcedureType.ELECTIVE.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        // This is evaluated against the current series on each call.
        return Series.isElectiveEnabled(Series.getCurrentSeries());
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        // Overrides the base class's all-life-stages answer, so only adults match.
        return LifeStage.ADULT.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        return HIP_BODY_AREAS;
    }
}
