/*
 * Defines a fixed set of implant type constants, each holding resource-bundle keys for its label,
 * tooltip and abbreviation, an old key for matching legacy names, a sort priority and a minimum
 * build version. The static block at the end gathers the constants into the immutable list mList,
 * and both lookup methods search only that list. getProsthesisType scans mList linearly on each
 * call, while getProsthesisTypeFromProsthesisName uses a map keyed by old key that is built lazily
 * on first use under the class lock. PriorityComparator orders types by their priority numbers.
 */
package com.dranora.env.typelists;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.util.ToStringComparator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProsthesisType extends Typelist {
    /**
     * Must stay above the constants: static initializers run in textual order and every
     * constructor passes RESBUNDLE to super, so moving this line below them would hand those
     * constructors a null bundle.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.ProsthesisTypeResBundle");
    private static final Version BUILD_228_5 = VersionFactory.createVersion(228, 5);
    private static final Version BUILD_500_66 = VersionFactory.createVersion(500, 66);
    private static final Version BUILD_500_80 = VersionFactory.createVersion(500, 80);
    private static final Version BUILD_500_88 = VersionFactory.createVersion(500, 88);
    private static final Version BUILD_660_0 = VersionFactory.createVersion(660, 0);
    private static final Version BUILD_800_1 = VersionFactory.createVersion(800, 1);
    private static final Version BUILD_850_3 = VersionFactory.createVersion(850, 3);
    private static final Version BUILD_850_153 = VersionFactory.createVersion(850, 153);
    private static final Version BUILD_850_193 = VersionFactory.createVersion(850, 193);
    private static final Version BUILD_904_0 = VersionFactory.createVersion(904, 0);
    private static final Version BUILD_927_0 = VersionFactory.createVersion(927, 0);
    /**
     * Entries given this value have a null minimum build, so anything reading
     * getMinSupportingOVBuild must handle null.
     */
    private static final Version VERSION_UNKNOWN = null;
    /**
     * Priority 1000.0 is the largest value here, so PriorityComparator sorts NOT_SET after every
     * other type; it is also the fallback both lookup methods return when nothing matches.
     */
    public static final ProsthesisType NOT_SET = new ProsthesisType("NotSet", "NotSet_TTip", "NotSet_Abbr", 1000.0, VERSION_UNKNOWN);
    public static final ProsthesisType EXTERNAL = new ProsthesisType("External", "External_TTip", "External_Abbr", 999.0, VERSION_UNKNOWN);
    /**
     * The five-argument constructor reuses the key as the old key, so "Unknown" is found both by
     * key and through the conversion map.
     */
    public static final ProsthesisType UNKNOWN = new ProsthesisType("Unknown", "Unknown_TTip", "Unknown_Abbr", 900.0, BUILD_850_153);
    public static final ProsthesisType MISC_ELECTIVE = new ProsthesisType("MiscElective", "MiscElective_TTip", "MiscElective_Abbr", 880.0, BUILD_850_153);
    public static final ProsthesisType MISC_DEFORMITY = new ProsthesisType("MiscDeformity", "MiscDeformity_TTip", "MiscDeformity_Abbr", 881.0, BUILD_850_153);
    public static final ProsthesisType MISC_TRAUMA = new ProsthesisType("MiscTrauma", "MiscTrauma_TTip", "MiscTrauma_Abbr", 882.0, BUILD_850_153);
    public static final ProsthesisType MISC_SPINE = new ProsthesisType("MiscSpine", "MiscSpine_TTip", "MiscSpine_Abbr", 883.0, BUILD_904_0);
    public static final ProsthesisType MISC_HIP = new ProsthesisType("MiscHip", "MiscHip_TTip", "MiscHip_Abbr", 884.0, BUILD_927_0);
    /**
     * The six-argument form gives a separate old key, so the legacy name "Acetabular cup" resolves
     * to this constant in both lookup methods while the key stays "AcetabularCup".
     */
    public static final ProsthesisType HIP_SHELL = new ProsthesisType("AcetabularCup", "AcetabularCup_TTip", "AcetabularCup_Abbr", "Acetabular cup", 1.0, BUILD_228_5);
    public static final ProsthesisType HIP_STEM = new ProsthesisType("FemoralStem", "FemoralStem_TTip", "FemoralStem_Abbr", "Femoral stem", 3.0, BUILD_228_5);
    public static final ProsthesisType FEMORAL_NECK = new ProsthesisType("FemoralNeck", "FemoralNeck_TTip", "FemoralNeck_Abbr", "Femoral Neck", 4.0, BUILD_850_193);
    public static final ProsthesisType FEM_HEAD_RESURF = new ProsthesisType("FemoralHeadResurfacing", "FemoralHeadResurfacing_TTip", "FemoralHeadResurfacing_Abbr", "Femoral Head Resurfacing", 5.0, BUILD_500_66);
    public static final ProsthesisType PARTIAL_KNEE = new ProsthesisType("UnicompartmentalKnee", "UnicompartmentalKnee_TTip", "UnicompartmentalKnee_Abbr", "Unicompartmental knee", 10.0, BUILD_228_5);
    public static final ProsthesisType TOTAL_KNEE = new ProsthesisType("TotalKnee", "TotalKnee_TTip", "TotalKnee_Abbr", "Total knee", 12.0, BUILD_228_5);
    public static final ProsthesisType HUMERAL_HEAD = new ProsthesisType("HumeralHead", "HumeralHead_TTip", "HumeralHead_Abbr", "Humeral head", 20.0, BUILD_228_5);
    public static final ProsthesisType GLENOID = new ProsthesisType("GlenoidCup", "GlenoidCup_TTip", "GlenoidCup_Abbr", "Glenoid cup", 22.0, VERSION_UNKNOWN);
    public static final ProsthesisType HUMERAL_STEM = new ProsthesisType("HumeralStem", "HumeralStem_TTip", "HumeralStem_Abbr", "Humeral stem", 23.0, BUILD_500_66);
    public static final ProsthesisType TOT_ANKLE = new ProsthesisType("TotalAnkle", "TotalAnkle_TTip", "TotalAnkle_Abbr", "Total Ankle", 30.0, BUILD_500_66);
    public static final ProsthesisType TOT_ELBOW = new ProsthesisType("TotalElbow", "TotalElbow_TTip", "TotalElbow_Abbr", "Total Elbow", 32.0, BUILD_500_66);
    public static final ProsthesisType RSF_ELBOW = new ProsthesisType("ResurfaceElbow", "ResurfaceElbow_TTip", "ResurfaceElbow_Abbr", "Resurface Elbow", 34.0, BUILD_500_80);
    public static final ProsthesisType TOT_WRIST = new ProsthesisType("TotalWrist", "TotalWrist_TTip", "TotalWrist_Abbr", "Total Wrist", 36.0, BUILD_500_88);
    public static final ProsthesisType TOT_FINGER = new ProsthesisType("TotalFinger", "TotalFinger_TTip", "TotalFinger_Abbr", "Total Finger", 38.0, BUILD_500_80);
    public static final ProsthesisType TOT_TOE = new ProsthesisType("TotalToe", "TotalToe_TTip", "TotalToe_Abbr", "Total Toe", 39.0, BUILD_500_80);
    public static final ProsthesisType LARGE_PLATE = new ProsthesisType("LargePlate", "LargePlate_TTip", "LargePlate_Abbr", "Large Plate", 50.0, BUILD_660_0);
    public static final ProsthesisType SMALL_PLATE = new ProsthesisType("SmallPlate", "SmallPlate_TTip", "SmallPlate_Abbr", "Small Plate", 51.0, BUILD_660_0);
    public static final ProsthesisType TUBULAR_PLATE = new ProsthesisType("TubularPlate", "TubularPlate_TTip", "TubularPlate_Abbr", "Tubular Plate", 52.0, BUILD_660_0);
    public static final ProsthesisType DHS = new ProsthesisType("DHS", "DHS_TTip", "DHS_Abbr", 55.0, BUILD_660_0);
    public static final ProsthesisType HEMI_HIP_ARTHROPLASTY = new ProsthesisType("HemiHipArthroplasty", "HemiHipArthroplasty_TTip", "HemiHipArthroplasty_Abbr", "Hemi Hip Arthroplasty", 56.0, BUILD_660_0);
    public static final ProsthesisType SCREWSET = new ProsthesisType("ScrewSet", "ScrewSet_TTip", "ScrewSet_Abbr", "Screw Set", 59.0, BUILD_660_0);
    public static final ProsthesisType ADULT_OSTEOTOMY = new ProsthesisType("AdultOsteotomy", "AdultOsteotomy_TTip", "AdultOsteotomy_Abbr", "Adult Osteotomy", 60.0, BUILD_800_1);
    public static final ProsthesisType CHILD_OSTEOTOMY = new ProsthesisType("ChildOsteotomy", "ChildOsteotomy_TTip", "ChildOsteotomy_Abbr", "Child Osteotomy", 61.0, BUILD_800_1);
    public static final ProsthesisType INFANT_OSTEOTOMY = new ProsthesisType("InfantOsteotomy", "InfantOsteotomy_TTip", "InfantOsteotomy_Abbr", "Infant Osteotomy", 62.0, BUILD_800_1);
    public static final ProsthesisType FEMORAL_NAIL = new ProsthesisType("FemoralNail", "FemoralNail_TTip", "FemoralNail_Abbr", "Femoral Nail", 70.0, BUILD_660_0);
    public static final ProsthesisType RETRO_FEMORAL_NAIL = new ProsthesisType("RetrogradeFemoralNail", "RetrogradeFemoralNail_TTip", "RetrogradeFemoralNail_Abbr", "Retrograde Femoral Nail", 71.0, BUILD_660_0);
    public static final ProsthesisType LOWER_LEG_NAIL = new ProsthesisType("LowerLegNail", "LowerLegNail_TTip", "LowerLegNail_Abbr", "Lower Leg Nail", 72.0, BUILD_660_0);
    public static final ProsthesisType RETRO_LOWER_LEG_NAIL = new ProsthesisType("RetrogradeLowerLegNail", "RetrogradeLowerLegNail_TTip", "RetrogradeLowerLegNail_Abbr", "Retrograde Lower Leg Nail", 73.0, BUILD_660_0);
    public static final ProsthesisType HUMERAL_NAIL = new ProsthesisType("HumeralNail", "HumeralNail_TTip", "HumeralNail_Abbr", "Humeral Nail", 75.0, BUILD_660_0);
    public static final ProsthesisType RETRO_HUMERAL_NAIL = new ProsthesisType("RetrogradeHumeralNail", "RetrogradeHumeralNail_TTip", "RetrogradeHumeralNail_Abbr", "Retrograde Humeral Nail", 76.0, BUILD_660_0);
    public static final ProsthesisType LOWER_ARM_NAIL = new ProsthesisType("LowerArmNail", "LowerArmNail_TTip", "LowerArmNail_Abbr", "Lower Arm Nail", 77.0, BUILD_660_0);
    public static final ProsthesisType RETRO_LOWER_ARM_NAIL = new ProsthesisType("RetrogradeLowerArmNail", "RetrogradeLowerArmNail_TTip", "RetrogradeLowerArmNail_Abbr", "Retrograde Lower Arm Nail", 78.0, BUILD_660_0);
    public static final ProsthesisType KNEE_ARTHRODESIS = new ProsthesisType("KneeArthrodesis", "KneeArthrodesis_TTip", "KneeArthrodesis_Abbr", "Knee Arthrodesis", 80.0, BUILD_800_1);
    public static final ProsthesisType ANKLE_ARTHRODESIS = new ProsthesisType("AnkleArthrodesis", "AnkleArthrodesis_TTip", "AnkleArthrodesis_Abbr", "Ankle Arthrodesis", 81.0, BUILD_660_0);
    public static final ProsthesisType ELBOW_ARTHRODESIS = new ProsthesisType("ElbowArthrodesis", "ElbowArthrodesis_TTip", "ElbowArthrodesis_Abbr", "Elbow Arthrodesis", 85.0, BUILD_800_1);
    public static final ProsthesisType WRIST_ARTHRODESIS = new ProsthesisType("WristArthrodesis", "WristArthrodesis_TTip", "WristArthrodesis_Abbr", "Wrist Arthrodesis", 86.0, BUILD_660_0);
    public static final ProsthesisType PROX_FEMORAL_PERI_PLATE = new ProsthesisType("ProxFemoralPeriPlate", "ProxFemoralPeriPlate_TTip", "ProxFemoralPeriPlate_Abbr", "Prox Femoral Peri Plate", 90.0, BUILD_800_1);
    public static final ProsthesisType DIST_FEMORAL_PERI_PLATE = new ProsthesisType("DistFemoralPeriPlate", "DistFemoralPeriPlate_TTip", "DistFemoralPeriPlate_Abbr", "Dist Femoral Peri Plate", 91.0, BUILD_800_1);
    public static final ProsthesisType PROX_LOWERLEG_PERI_PLATE = new ProsthesisType("ProxLowerLegPeriPlate", "ProxLowerLegPeriPlate_TTip", "ProxLowerLegPeriPlate_Abbr", "Prox Lower Leg Peri Plate", 92.0, BUILD_800_1);
    public static final ProsthesisType DIST_LOWERLEG_PERI_PLATE = new ProsthesisType("DistLowerLegPeriPlate", "DistLowerLegPeriPlate_TTip", "DistLowerLegPeriPlate_Abbr", "Dist Lower Leg Peri Plate", 93.0, BUILD_800_1);
    public static final ProsthesisType PROX_HUMERAL_PERI_PLATE = new ProsthesisType("ProxHumeralPeriPlate", "ProxHumeralPeriPlate_TTip", "ProxHumeralPeriPlate_Abbr", "Prox Humeral Peri Plate", 95.0, BUILD_800_1);
    public static final ProsthesisType DIST_HUMERAL_PERI_PLATE = new ProsthesisType("DistHumeralPeriPlate", "DistHumeralPeriPlate_TTip", "DistHumeralPeriPlate_Abbr", "Dist Humeral Peri Plate", 96.0, BUILD_800_1);
    public static final ProsthesisType PROX_LOWERARM_PERI_PLATE = new ProsthesisType("ProxLowerArmPeriPlate", "ProxLowerArmPeriPlate_TTip", "ProxLowerArmPeriPlate_Abbr", "Prox Lower Arm Peri Plate", 97.0, BUILD_800_1);
    public static final ProsthesisType DIST_LOWERARM_PERI_PLATE = new ProsthesisType("DistLowerArmPeriPlate", "DistLowerArmPeriPlate_TTip", "DistLowerArmPeriPlate_Abbr", "Dist Lower Arm Peri Plate", 98.0, BUILD_800_1);
    /**
     * Priority 92.5 sits between PROX_LOWERLEG_PERI_PLATE (92.0) and DIST_LOWERLEG_PERI_PLATE
     * (93.0) under PriorityComparator, which only works because priorities are doubles.
     */
    public static final ProsthesisType TPLO_KNEE_PLATE_VET = new ProsthesisType("TPLOKneePlateVET", "TPLOKneePlateVET_TTip", "TPLOKneePlateVET_Abbr", 92.5, BUILD_850_3);
    /**
     * Stays null until the first getConversionMap call, then holds old-key-to-type entries; read
     * and written only inside class-synchronized methods.
     */
    private static Map<String, ProsthesisType> mConversionMap;
    /**
     * Assigned once in the static block; its order differs from priority order and decides which
     * entry wins when getProsthesisType finds more than one match.
     */
    private static final List<ProsthesisType> mList;
    /**
     * Both constructors store a string here for every constant shown, but the lookups still check
     * for null, so a null old key is tolerated and simply never matches.
     */
    private final String mOldKey;
    /**
     * Lower values sort earlier under PriorityComparator; values need not be whole numbers or
     * contiguous.
     */
    private final double mPriority;
    private final Version mMinSupportingOVBuild;
    /**
     * Passes the key as the old key, so these types match legacy lookups by their key string.
     */
    private ProsthesisType(String key, String tooltipKey, String abbreviationKey, double priority, Version versionAddedToOV) {
        this(key, tooltipKey, abbreviationKey, key, priority, versionAddedToOV);
    }
    private ProsthesisType(String key, String tooltipKey, String abbreviationKey, String oldKey, double priority, Version minSupportingBuildNumber) {
        // Every type shares the one bundle, so its label, tooltip and abbreviation keys must all
        // exist in that bundle.
        super(key, tooltipKey, abbreviationKey, RESBUNDLE);
        this.mOldKey = oldKey;
        this.mPriority = priority;
        this.mMinSupportingOVBuild = minSupportingBuildNumber;
    }
    public String getOldKey() {
        return this.mOldKey;
    }
    private final Version getMinSupportingOVBuild() {
        return this.mMinSupportingOVBuild;
    }
    /**
     * Tests each entry against getI18NString, the key and the old key with case-sensitive equals,
     * and does not stop at the first hit, so the last matching entry in mList order wins. For
     * example "FemoralStem" matches HIP_STEM by key and "Femoral stem" matches it by old key; an
     * id matching nothing returns NOT_SET.
     */
    public static final ProsthesisType getProsthesisType(String id) {
        ProsthesisType prosthesisType = NOT_SET;
        for (ProsthesisType curr : mList) {
            if (curr.getI18NString().equals(id) || curr.getKey().equals(id) || (curr.getOldKey() != null && curr.getOldKey().equals(id))) {
                prosthesisType = curr;
            }
        }
        return prosthesisType;
    }
    /**
     * Synchronized on the class so the lazy map build inside getConversionMap cannot race; an old
     * key absent from the map yields NOT_SET instead of null.
     */
    public final static synchronized ProsthesisType getProsthesisTypeFromProsthesisName(String prosthesisName) {
        // The cast is needed because getConversionMap returns a raw Map.
        ProsthesisType prosthesisType = (ProsthesisType) getConversionMap().get(prosthesisName);
        if (prosthesisType == null) {
            prosthesisType = NOT_SET;
        }
        return prosthesisType;
    }
    /**
     * The list is unmodifiable, so callers that try to add or remove entries get an
     * UnsupportedOperationException; sort a copy when priority order is needed.
     */
    public static final List<ProsthesisType> getList() {
        return mList;
    }
    private final double getPriority() {
        return this.mPriority;
    }
    /**
     * Builds the map once from mList and caches it; later calls return the cached instance without
     * rebuilding.
     */
    private final static synchronized Map getConversionMap() {
        if (mConversionMap == null) {
            // Key equality and lookup follow ToStringComparator rather than String.equals, so
            // whether two names count as the same depends on that comparator.
            mConversionMap = new TreeMap<>(new ToStringComparator(false));
            for (ProsthesisType tp : mList) {
                String oldKey = tp.getOldKey();
                // If two entries share an old key as judged by the comparator, the one later in
                // mList replaces the earlier one in the map.
                if (oldKey != null) {
                    mConversionMap.put(oldKey, tp);
                }
            }
        }
        return mConversionMap;
    }
    /**
     * Implements Serializable so that a serializable sorted collection using this comparator can
     * itself be serialized.
     */
    public static class PriorityComparator implements Comparator<ProsthesisType>, Serializable {
        @Override
        public int compare(ProsthesisType type1, ProsthesisType type2) {
            // The sign of the double difference is turned into -1, 0 or 1 rather than cast to int,
            // because a cast would truncate fractional gaps: TPLO_KNEE_PLATE_VET (92.5) minus
            // PROX_LOWERLEG_PERI_PLATE (92.0) is 0.5, which returns 1 here but would become 0 as
            // an int.
            double compare = type1.getPriority() - type2.getPriority();
            if (compare > 0.0) {
                return 1;
            }
            if (compare < 0.0) {
                return -1;
            }
            return 0;
        }
    }
    static {
        // Runs after all the constant initializers above it, so every element is already built;
        // NOT_SET is placed last, so an id of "NotSet" in getProsthesisType resolves to NOT_SET
        // itself. A new constant must be added here, or neither lookup method will find it.
        mList = Collections.unmodifiableList(Arrays.asList(EXTERNAL, UNKNOWN, MISC_ELECTIVE, MISC_DEFORMITY, MISC_TRAUMA, HIP_STEM, MISC_SPINE, MISC_HIP, FEMORAL_NECK, HIP_SHELL, FEM_HEAD_RESURF, PARTIAL_KNEE, TOTAL_KNEE, HUMERAL_HEAD, GLENOID, HUMERAL_STEM, TOT_ELBOW, TOT_ANKLE, TOT_WRIST, TOT_FINGER, TOT_TOE, RSF_ELBOW, DHS, TUBULAR_PLATE, SMALL_PLATE, LARGE_PLATE, ADULT_OSTEOTOMY, CHILD_OSTEOTOMY, INFANT_OSTEOTOMY, PROX_LOWERLEG_PERI_PLATE, DIST_LOWERLEG_PERI_PLATE, PROX_FEMORAL_PERI_PLATE, DIST_FEMORAL_PERI_PLATE, PROX_HUMERAL_PERI_PLATE, DIST_HUMERAL_PERI_PLATE, PROX_LOWERARM_PERI_PLATE, DIST_LOWERARM_PERI_PLATE, SCREWSET, HEMI_HIP_ARTHROPLASTY, FEMORAL_NAIL, HUMERAL_NAIL, LOWER_LEG_NAIL, LOWER_ARM_NAIL, RETRO_FEMORAL_NAIL, RETRO_HUMERAL_NAIL, RETRO_LOWER_LEG_NAIL, RETRO_LOWER_ARM_NAIL, ANKLE_ARTHRODESIS, KNEE_ARTHRODESIS, ELBOW_ARTHRODESIS, WRIST_ARTHRODESIS, TPLO_KNEE_PLATE_VET, NOT_SET));
    }
}
