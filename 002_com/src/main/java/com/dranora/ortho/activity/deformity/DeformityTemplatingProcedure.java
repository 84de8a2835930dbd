/*
 * Defines the limb-deformity templating procedure as a lazily created singleton, offered for
 * animal species at any life stage and for three arm areas and three leg areas. Its prosthesis
 * option is the adult, child and infant osteotomy types, built once into a shared static field.
 * Display text and icons are read from the deformity resource and image bundles when the single
 * instance is constructed. The procedure type, activity and the ipsilateral rule come from
 * DeformityProcedure.
 */
package com.dranora.ortho.activity.deformity;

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

public class DeformityTemplatingProcedure extends DeformityProcedure {

    // singleton constructs
    final private static String NAME = "TemplatingDeformityLimb";
    final private static OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.activity.deformity.ResBundle");
    final private static OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.activity.deformity.ResImages");
    /**
     * Created once when the class loads, so every getProsthesisOption call returns this same
     * object.
     */
    final private static ProsthesisOption DEFORMITY_PROSTHESIS_OPTIONS =
            new SimpleProsthesisOption(new ProsthesisType[]{
                    ProsthesisType.ADULT_OSTEOTOMY,
                    ProsthesisType.CHILD_OSTEOTOMY,
                    ProsthesisType.INFANT_OSTEOTOMY
            });

    /**
     * Set by the first getInstance call; the private constructor leaves getInstance as the only
     * place an instance is created.
     */
    private static Procedure SINGLETON_INSTANCE = null;

    private DeformityTemplatingProcedure() {
        super(DeformityTemplatingProcedure.NAME,
              mResBundle.getString("Templating"),
              mResBundle.getString("Templating_Tooltip"),
              mImgBundle.getString("TemplatingLeft"),
              mImgBundle.getString("TemplatingRight"));
    }

    /**
     * Synchronized, so two threads making the first call cannot each construct an instance.
     */
    static public synchronized Procedure getInstance() {
        if (null == SINGLETON_INSTANCE) {
            SINGLETON_INSTANCE = new DeformityTemplatingProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return DEFORMITY_PROSTHESIS_OPTIONS;
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.ANIMAL.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // A new array is built on each call, so a caller can change its copy without affecting
        // others: the upper, lower and full arm, then the lower leg, thigh and full leg.
        return new BodyArea[] {
            BodyArea.UPPER_ARM,
            BodyArea.LOWER_ARM,
            BodyArea.FULL_ARM,
            BodyArea.LOWER_LEG,
            BodyArea.THIGH,
            BodyArea.FULL_LEG
        };
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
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
        return DranoRaArchivable.TEMPLATING_DEFORMITY_LIMB_PROCEDURE_ARC;
    }
}
