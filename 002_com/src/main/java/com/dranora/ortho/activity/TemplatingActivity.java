/*
 * Collects one instance of each procedure class, obtained through that class's getInstance, into a
 * static array that backs this activity. The instance overrides hand that array to inherited
 * overloads of Activity, so listing and name lookup by species, procedure type, body area and life
 * stage run over exactly these entries. Two static helpers scan the same array: one gathers the
 * procedures whose prosthesis option contains a given prosthesis type, the other tests membership
 * by reference. A nested catch-all procedure accepts every procedure type, species and prosthesis
 * type but names no body area or life stage, and it is not one of the array's entries.
 */
package com.dranora.ortho.activity;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.deformity.DeformityTemplatingProcedure;
import com.dranora.ortho.activity.deformity.plate.PlateOsteotomyAdultProcedure;
import com.dranora.ortho.activity.deformity.plate.PlateOsteotomyChildProcedure;
import com.dranora.ortho.activity.deformity.plate.PlateOsteotomyInfantProcedure;
import com.dranora.ortho.activity.elective.joint.ElbowResurfacingProcedure;
import com.dranora.ortho.activity.elective.joint.ElectiveHemiHipArthroplastyProcedure;
import com.dranora.ortho.activity.elective.joint.FemoralNeckReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.HipResurfacingProcedure;
import com.dranora.ortho.activity.elective.joint.HumeralHeadResurfacingProcedure;
import com.dranora.ortho.activity.elective.joint.TotalAnkleReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalElbowReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalFingerJointReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalHipJointReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalKneeJointReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalShoulderReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalToeJointReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.TotalWristReplacementProcedure;
import com.dranora.ortho.activity.elective.joint.UnicompartmentalKneeReplacementProcedure;
import com.dranora.ortho.activity.elective.nail.arthodesis.ElectiveArthrodesisAnkleProcedure;
import com.dranora.ortho.activity.elective.nail.arthodesis.ElectiveArthrodesisElbowProcedure;
import com.dranora.ortho.activity.elective.nail.arthodesis.ElectiveArthrodesisKneeProcedure;
import com.dranora.ortho.activity.elective.nail.arthodesis.ElectiveArthrodesisWristProcedure;
import com.dranora.ortho.activity.fracture.FractureTemplatingProcedure;
import com.dranora.ortho.activity.fracture.joint.FractureHemiHipArthroplastyProcedure;
import com.dranora.ortho.activity.fracture.nail.NailFemoralProcedure;
import com.dranora.ortho.activity.fracture.nail.NailHumeralProcedure;
import com.dranora.ortho.activity.fracture.nail.NailLowerArmProcedure;
import com.dranora.ortho.activity.fracture.nail.NailLowerLegProcedure;
import com.dranora.ortho.activity.fracture.nail.arthodesis.FractureArthrodesisAnkleProcedure;
import com.dranora.ortho.activity.fracture.nail.arthodesis.FractureArthrodesisElbowProcedure;
import com.dranora.ortho.activity.fracture.nail.arthodesis.FractureArthrodesisKneeProcedure;
import com.dranora.ortho.activity.fracture.nail.arthodesis.FractureArthrodesisWristProcedure;
import com.dranora.ortho.activity.fracture.nail.retrograde.RetrogradeFemoralProcedure;
import com.dranora.ortho.activity.fracture.nail.retrograde.RetrogradeHumeralProcedure;
import com.dranora.ortho.activity.fracture.nail.retrograde.RetrogradeLowerArmProcedure;
import com.dranora.ortho.activity.fracture.nail.retrograde.RetrogradeLowerLegProcedure;
import com.dranora.ortho.activity.fracture.plate.DynamicHipScrewProcedure;
import com.dranora.ortho.activity.fracture.plate.PlateLargeProcedure;
import com.dranora.ortho.activity.fracture.plate.PlateSmallProcedure;
import com.dranora.ortho.activity.fracture.plate.TubularPlateProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularDistalFemoralProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularDistalHumeralProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularDistalLowerArmProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularDistalLowerLegProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularProximalFemoralProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularProximalHumeralProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularProximalLowerArmProcedure;
import com.dranora.ortho.activity.fracture.plate.periarticular.PeriarticularProximalLowerLegProcedure;
import com.dranora.ortho.activity.fracture.screw.SingleScrewProcedure;
import com.dranora.ortho.activity.miscellaneous.MiscellaneousDeformityTemplatingProcedure;
import com.dranora.ortho.activity.miscellaneous.MiscellaneousElectiveTemplatingProcedure;
import com.dranora.ortho.activity.miscellaneous.MiscellaneousHipTemplatingProcedure;
import com.dranora.ortho.activity.miscellaneous.MiscellaneousSpineTemplatingProcedure;
import com.dranora.ortho.activity.miscellaneous.MiscellaneousTraumaTemplatingProcedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.orthovet.activity.deformity.plate.TPLOProcedureVET;
import com.dranora.orthovet.activity.elective.plate.ElectiveTPLOProcedureVET;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Concrete activity whose procedure set is fixed when the class is loaded; it keeps no
 * per-instance state, so every instance works over the same static array.
 */
public class TemplatingActivity extends com.dranora.ortho.activity.Activity
{

    /**
     * Returns the static array itself rather than a copy, so this hook, the two overrides below
     * and the static helpers all see the same entries in the same order; being final, a subclass
     * cannot substitute another set.
     */
    @Override
    protected final Procedure[] getProcedures()
    {
        return mProcedures;
    }

    /**
     * Passes this activity's array to the inherited overload that takes the array explicitly, so
     * the choice by species, procedure type, body area and life stage is made there, over exactly
     * the entries of mProcedures; the arguments reach it unchanged.
     */
    @Override
    public List<Procedure> getActivityProcedureList(Species species, ProcedureType type, BodyArea bodyArea, LifeStage lifeStage)
    {
        return getActivityProcedureList(species, getProcedures(), type, bodyArea, lifeStage);
    }

    /**
     * Same delegation as the list method with the procedure name added; what counts as a match,
     * and what is returned when nothing matches, are decided by the inherited overload.
     */
    @Override
    public Procedure findActivityProcedure(Species species, String procedureName, ProcedureType type, BodyArea bodyArea, LifeStage lifeStage)
    {
        return findActivityProcedure(species, getProcedures(), procedureName, type, bodyArea, lifeStage);
    }


    /**
     * Catch-all procedure registered under the name "Templating All": it offers the ALL entries
     * for procedure type and species and every prosthesis type known at call time, but names no
     * body area or life stage. It is not in mProcedures, so getProceduresForType never returns it
     * and containsProcedure is false for it.
     */
    public static class AllProcedures extends Procedure {
        public static final String NAME = "Templating All";

        public AllProcedures() {
            // The three strings after the name are passed as empty strings; their use is left to
            // the superclass constructor.
            super(NAME, "", "", "");
        }

        @Override
        public boolean isActive()
        {
            // Reported active unconditionally, since the class has no state of its own to check.
            return true;
        }

        @Override
        public ProsthesisOption getProsthesisOption() {
            // The option is rebuilt on each call from ProsthesisType.getList(), so it reflects
            // that list as it stands at call time; an empty list yields an option over a
            // zero-length array.
            List<ProsthesisType> list = ProsthesisType.getList();
            // Sizing the array exactly to the list lets toArray fill it in place; a list of 3
            // types, for example, gives a 3-element array in list order.
            ProsthesisType[] array = new ProsthesisType[list.size()];
            list.toArray(array);
            return new SimpleProsthesisOption(array);
        }

        @Override
        public ProcedureType[] getAppropriateProcedureTypes() {
            // A one-element array holding ProcedureType.ALL rather than every individual type; how
            // ALL is matched is up to the code that reads this array.
            return ProcedureType.ALL.getSingletonArray();
        }

        @Override
        public Species[] getAppropriateSpecies() {
            // Likewise a single Species.ALL entry instead of each species.
            return Species.ALL.getSingletonArray();
        }

        @Override
        public BodyArea[] getAppropriateBodyAreas() {
            // Zero-length array, so no body area is named; the shared static instance is returned
            // instead of a new one, and an empty array has no elements to change.
            return EMPTY_BODYAREA_ARRAY;
        }

        @Override
        public LifeStage[] getAppropriateLifeStages() {
            // Same as for body areas: no life stage is named.
            return EMPTY_LIFESTAGE_ARRAY;
        }

        @Override
        public int getArchiveKey() {
            // The archive key is the DranoRaArchivable constant for all procedures rather than a
            // value defined in this class.
            return DranoRaArchivable.ALL_PROCEDURES_ARC;
        }

        @Override
        public ProcedureLaterality getDefaultLaterality()
        {
            // No default side is chosen; laterality stays NOT_SET.
            return ProcedureLaterality.NOT_SET;
        }

        @Override
        public int getDefaultXrayProjection()
        {
            // The default X-ray projection is the constant 0, not derived from any other state.
            return 0;
        }
    }

    /**
     * Zero-length arrays returned by AllProcedures; being static, each call hands back the same
     * object instead of allocating another.
     */
    private static final LifeStage[] EMPTY_LIFESTAGE_ARRAY = new LifeStage[0];
    private static final BodyArea[] EMPTY_BODYAREA_ARRAY = new BodyArea[0];

    /*
     * Utility methods
     */

    public static Set<Procedure> getProceduresForType(ProsthesisType prosthesisType)
    {
        // Gathers every procedure in mProcedures whose prosthesis option contains the given type.
        // A HashSet drops the array order, so callers must not rely on iteration order. With no
        // match the result is an empty set, never null. Each procedure must return a non-null
        // option, or the contains call below throws NullPointerException.
        Set<Procedure> procedureSet = new HashSet<>();
        for (int index=0; index<mProcedures.length; index++)
        {
            ProsthesisOption option = mProcedures[index].getProsthesisOption();
            // For example, if only the third and seventh entries' options contain the type, just
            // those two are added and the set's size is 2.
            if (option.contains(prosthesisType))
            {
                procedureSet.add(mProcedures[index]);
            }
        }
        return procedureSet;
    }

    /**
     * Membership test over mProcedures; procedures reachable only elsewhere, such as an
     * AllProcedures instance, give false.
     */
    public static boolean containsProcedure(Procedure procedure)
    {
        boolean contains = false;
        for (int index=0; index<mProcedures.length; index++)
        {
            // References are compared with == rather than equals, so only the very instance stored
            // in the array counts; a distinct object that is equal to it still gives false. A null
            // argument gives false, as long as no slot in the array is null.
            if (mProcedures[index] == procedure)
            {
                contains = true;
                // The first match settles the answer, so the scan stops there.
                break;
            }
        }
        return contains;
    }

    /*
     * Procedures
     */

    public static final Procedure MISCELLANEOUS_ELECTIVE_PROCEDURE = MiscellaneousElectiveTemplatingProcedure.getInstance();
    /**
     * Together with the constant just above, these five miscellaneous instances form the last
     * group of mProcedures.
     */
    public static final Procedure MISCELLANEOUS_DEFORMITY_PROCEDURE = MiscellaneousDeformityTemplatingProcedure.getInstance();
    public static final Procedure MISCELLANEOUS_TRAUMA_PROCEDURE = MiscellaneousTraumaTemplatingProcedure.getInstance();
    public static final Procedure MISCELLANEOUS_SPINE_PROCEDURE = MiscellaneousSpineTemplatingProcedure.getInstance();
    public static final Procedure MISCELLANEOUS_PELVIS_PROCEDURE = MiscellaneousHipTemplatingProcedure.getInstance();

    /**
     * Each constant holds the instance its class's getInstance returned during static
     * initialisation of this class. Because mProcedures lists these same references,
     * containsProcedure is true for every constant declared here.
     */
    public static final Procedure TOTAL_HIP_REPLACEMENT = TotalHipJointReplacementProcedure.getInstance();
    public static final Procedure HIP_RESURFACING = HipResurfacingProcedure.getInstance();
    public static final Procedure TOTAL_KNEE_REPLACEMENT = TotalKneeJointReplacementProcedure.getInstance();
    public static final Procedure PARTIAL_KNEE_REPLACEMENT = UnicompartmentalKneeReplacementProcedure.getInstance();
    public static final Procedure TOTAL_SHOULDER_REPLACEMENT = TotalShoulderReplacementProcedure.getInstance();
    public static final Procedure HUMERAL_HEAD_RESURFACING = HumeralHeadResurfacingProcedure.getInstance();
    public static final Procedure TOTAL_ELBOW_REPLACEMENT = TotalElbowReplacementProcedure.getInstance();
    public static final Procedure ELBOW_RESURFACING = ElbowResurfacingProcedure.getInstance();
    public static final Procedure TOTAL_WRIST_REPLACEMENT = TotalWristReplacementProcedure.getInstance();
    public static final Procedure TOTAL_ANKLE_REPLACEMENT = TotalAnkleReplacementProcedure.getInstance();
    public static final Procedure FINGER_REPLACEMENT = TotalFingerJointReplacementProcedure.getInstance();
    public static final Procedure TOE_REPLACEMENT = TotalToeJointReplacementProcedure.getInstance();
    /**
     * Elective hemi hip arthroplasty; the trauma counterpart, HIP_HEMI_ARTHROPLASTY_TRAUMA, comes
     * from a different class, so the two are distinct entries in the array.
     */
    public static final Procedure HIP_HEMI_ARTHROPLASTY = ElectiveHemiHipArthroplastyProcedure.getInstance();
    public static final Procedure FEMORAL_NECK_REPLACEMENT = FemoralNeckReplacementProcedure.getInstance();

    /**
     * Elective arthrodeses for four joints; each also has a fracture counterpart from a different
     * class below, and mProcedures lists each fracture and elective pair side by side.
     */
    public static final Procedure ANKLE_ARTHRODESIS_ELECTIVE = ElectiveArthrodesisAnkleProcedure.getInstance();
    public static final Procedure WRIST_ARTHRODESIS_ELECTIVE = ElectiveArthrodesisWristProcedure.getInstance();
    public static final Procedure KNEE_ARTHRODESIS_ELECTIVE = ElectiveArthrodesisKneeProcedure.getInstance();
    public static final Procedure ELBOW_ARTHRODESIS_ELECTIVE = ElectiveArthrodesisElbowProcedure.getInstance();


    /**
     * TPLO instances from the orthovet packages; in mProcedures they are listed after the four
     * osteotomy entries, not beside the elective arthrodeses.
     */
    public static final Procedure TPLO_ELECTIVE_VET = ElectiveTPLOProcedureVET.getInstance();
    public static final Procedure TPLO_VET = TPLOProcedureVET.getInstance();

    /**
     * ALL_OSTEOTOMY comes from the general deformity procedure class, while the next three come
     * from plate osteotomy classes split by age group; the array lists the general one first.
     */
    public static final Procedure ALL_OSTEOTOMY = DeformityTemplatingProcedure.getInstance();
    public static final Procedure ADULT_OSTEOTOMY = PlateOsteotomyAdultProcedure.getInstance();
    public static final Procedure CHILD_OSTEOTOMY = PlateOsteotomyChildProcedure.getInstance();
    public static final Procedure INFANT_OSTEOTOMY = PlateOsteotomyInfantProcedure.getInstance();

    /**
     * The general fracture instance; it opens the fracture group of mProcedures, ahead of the
     * specific plate, screw and nail procedures.
     */
    public static final Procedure ALL_FRACTURE = FractureTemplatingProcedure.getInstance();

    /**
     * Fracture procedures; the array lists them in its own grouping, which differs from this
     * declaration order.
     */
    public static final Procedure HIP_HEMI_ARTHROPLASTY_TRAUMA = FractureHemiHipArthroplastyProcedure.getInstance();
    public static final Procedure NAIL_LOWER_LEG = NailLowerLegProcedure.getInstance();
    public static final Procedure NAIL_FEMORAL = NailFemoralProcedure.getInstance();
    public static final Procedure NAIL_HUMERAL = NailHumeralProcedure.getInstance();
    public static final Procedure NAIL_LOWER_ARM = NailLowerArmProcedure.getInstance();
    public static final Procedure RETRO_NAIL_LOWER_LEG = RetrogradeLowerLegProcedure.getInstance();
    public static final Procedure RETRO_NAIL_FEMORAL = RetrogradeFemoralProcedure.getInstance();
    public static final Procedure RETRO_NAIL_HUMERAL = RetrogradeHumeralProcedure.getInstance();
    public static final Procedure RETRO_NAIL_LOWER_ARM = RetrogradeLowerArmProcedure.getInstance();
    /**
     * Fracture arthrodeses, the counterparts of the elective constants declared above.
     */
    public static final Procedure ANKLE_ARTHRODESIS = FractureArthrodesisAnkleProcedure.getInstance();
    public static final Procedure KNEE_ARTHRODESIS = FractureArthrodesisKneeProcedure.getInstance();
    public static final Procedure ELBOW_ARTHRODESIS = FractureArthrodesisElbowProcedure.getInstance();
    public static final Procedure WRIST_ARTHRODESIS = FractureArthrodesisWristProcedure.getInstance();
    public static final Procedure PLATE_LARGE = PlateLargeProcedure.getInstance();
    public static final Procedure PLATE_SMALL = PlateSmallProcedure.getInstance();
    public static final Procedure TUBULAR_PLATE = TubularPlateProcedure.getInstance();
    public static final Procedure DYNAMIC_HIP_SCREW = DynamicHipScrewProcedure.getInstance();
    /**
     * Periarticular plates, proximal then distal; the array orders each set as femoral, humeral,
     * lower leg, lower arm rather than in declaration order.
     */
    public static final Procedure PERI_PROX_LOWER_LEG = PeriarticularProximalLowerLegProcedure.getInstance();
    public static final Procedure PERI_PROX_LOWER_ARM = PeriarticularProximalLowerArmProcedure.getInstance();
    public static final Procedure PERI_PROX_FEMORAL = PeriarticularProximalFemoralProcedure.getInstance();
    public static final Procedure PERI_PROX_HUMERAL = PeriarticularProximalHumeralProcedure.getInstance();
    public static final Procedure PERI_DIST_LOWER_LEG = PeriarticularDistalLowerLegProcedure.getInstance();
    public static final Procedure PERI_DIST_LOWER_ARM = PeriarticularDistalLowerArmProcedure.getInstance();
    public static final Procedure PERI_DIST_FEMORAL = PeriarticularDistalFemoralProcedure.getInstance();
    public static final Procedure PERI_DIST_HUMERAL = PeriarticularDistalHumeralProcedure.getInstance();
    /**
     * Last constant; counting every group, the 56 constants declared here each appear exactly once
     * among the 56 entries of mProcedures.
     */
    public static final Procedure SINGLE_SCREW = SingleScrewProcedure.getInstance();

    /**
     * All procedures offered by this activity; declared after the
     * procedure constants so that they are initialised first.
     */
   private static final Procedure[] mProcedures = {

           TOTAL_HIP_REPLACEMENT,
           HIP_HEMI_ARTHROPLASTY,
           HIP_RESURFACING,
           FEMORAL_NECK_REPLACEMENT,
           TOTAL_KNEE_REPLACEMENT,
           PARTIAL_KNEE_REPLACEMENT,
           TOTAL_SHOULDER_REPLACEMENT,
           HUMERAL_HEAD_RESURFACING,
           TOTAL_ELBOW_REPLACEMENT,
           ELBOW_RESURFACING,
           TOTAL_WRIST_REPLACEMENT,
           TOTAL_ANKLE_REPLACEMENT,
           FINGER_REPLACEMENT,
           TOE_REPLACEMENT,


           ALL_FRACTURE,
           DYNAMIC_HIP_SCREW,
           HIP_HEMI_ARTHROPLASTY_TRAUMA,
           TUBULAR_PLATE,
           PLATE_SMALL,
           PLATE_LARGE,
           NAIL_FEMORAL,
           NAIL_HUMERAL,
           NAIL_LOWER_LEG,
           NAIL_LOWER_ARM,
           RETRO_NAIL_FEMORAL,
           RETRO_NAIL_HUMERAL,
           RETRO_NAIL_LOWER_LEG,
           RETRO_NAIL_LOWER_ARM,


           PERI_PROX_FEMORAL,
           PERI_PROX_HUMERAL,
           PERI_PROX_LOWER_LEG,
           PERI_PROX_LOWER_ARM,
           PERI_DIST_FEMORAL,
           PERI_DIST_HUMERAL,
           PERI_DIST_LOWER_LEG,
           PERI_DIST_LOWER_ARM,

           ELBOW_ARTHRODESIS,
           ELBOW_ARTHRODESIS_ELECTIVE,
           WRIST_ARTHRODESIS,
           WRIST_ARTHRODESIS_ELECTIVE,
           KNEE_ARTHRODESIS,
           KNEE_ARTHRODESIS_ELECTIVE,
           ANKLE_ARTHRODESIS,
           ANKLE_ARTHRODESIS_ELECTIVE,
           SINGLE_SCREW,


           ALL_OSTEOTOMY,
           ADULT_OSTEOTOMY,
           CHILD_OSTEOTOMY,
           INFANT_OSTEOTOMY,
           TPLO_VET,
           TPLO_ELECTIVE_VET,


           MISCELLANEOUS_ELECTIVE_PROCEDURE,
           MISCELLANEOUS_DEFORMITY_PROCEDURE,
           MISCELLANEOUS_TRAUMA_PROCEDURE,
           MISCELLANEOUS_SPINE_PROCEDURE,
           MISCELLANEOUS_PELVIS_PROCEDURE

   };
}
