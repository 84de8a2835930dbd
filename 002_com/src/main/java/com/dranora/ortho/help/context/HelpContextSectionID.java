/*
 * Defines the help section keys: each constant names one section and may carry an ordered list of
 * element keys for the parts that belong under it. Constants written without arguments go through
 * the no-argument constructor, which passes an empty array to the varargs constructor, so every
 * constant ends up holding a fixed-size list. Callers walk a section's elements with iterator(),
 * test membership with contains(), and turn a string back into a constant with getKey(), which
 * returns NONE when no name matches.
 */
package com.dranora.ortho.help.context;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Each constant serves both as a section key and, through its argument list, as the set of element
 * keys under that section; a constant written without arguments gets an empty list, so its
 * iterator yields nothing and contains() is false for every element.
 */
public enum HelpContextSectionID implements HelpContextID {
    /**
     * getKey() also returns NONE for any unmatched, misspelled or null string, so a result of NONE
     * cannot tell an explicit "NONE" apart from a failed lookup.
     */
    NONE,
    PANEL,
    INFORMATION,
    AGREEMENT,
    DECLARATION_OF_CONFORMITY,
    SERIES_AVAILABLE,
    WORK_IN_PROGRESS,
    PATIENT_DETAILS,
    ENTER_NAME,
    TEMPLATE_SELECTION,
    PROCEDURE_DETAILS,
    PROCEDURE_XRAYS,
    XRAY_TYPE,
    PROCEDURE,
    WIZARDS,
    TOOL_IMAGE,
    TOOL_METERS,
    /**
     * Element order here is the order iterator() yields, so reordering these arguments changes the
     * order callers see.
     */
    TRANSIS(
            HelpContextElementID.LINE_TL,
            HelpContextElementID.HANDLE_ISHIUM_LEFT,
            HelpContextElementID.HANDLE_ISHIUM_RIGHT,
            HelpContextElementID.HANDLE_TROCHANTER_LEFT,
            HelpContextElementID.HANDLE_TROCHANTER_RIGHT,
            HelpContextElementID.FEMORAL_CANAL
    ),
    HIPJOINT_AP(
            HelpContextElementID.FEMORAL_HEAD,
            HelpContextElementID.FEMORAL_CANAL,
            HelpContextElementID.HANDLE_STEM_UPPER_MEDIAL,
            HelpContextElementID.HANDLE_STEM_UPPER_LATERAL,
            HelpContextElementID.HANDLE_STEM_LOWER_MEDIAL,
            HelpContextElementID.HANDLE_STEM_LOWER_LATERAL,
            HelpContextElementID.HANDLE_STEM_RESTRAINER
    ),
    HIPJOINT_ML(
            HelpContextElementID.FEMORAL_HEAD,
            HelpContextElementID.FEMORAL_CANAL,
            HelpContextElementID.HANDLE_STEM_UPPER_EDGE,
            HelpContextElementID.HANDLE_STEM_UPPER_CENTRAL,
            HelpContextElementID.HANDLE_STEM_LOWER_EDGE,
            HelpContextElementID.HANDLE_STEM_LOWER_CENTRAL
    ),
    KNEE_FEMORAL_AP(
            HelpContextElementID.FEMORAL_CANAL
    ),
    KNEE_FEMORAL_ML,
    UNIKNEE_FEMORAL_AP,
    UNIKNEE_FEMORAL_ML,
    KNEE_TIBIAL_AP_INT,
    KNEE_TIBIAL_AP_EXT,
    KNEE_TIBIAL_ML,

    SHOULDER,

    HILGENREINERS_LINE,
    TRANS_TEAR_DROP_LINE,
    ACETABULAR_ANGLE,
    ANGLE_AND_OFFSET,
    CENTER_EDGE_ANGLE,
    CUP_WEAR,
    FEM_HEAD_PROSTHSIS,
    HUMERAL_HEAD,
    ILIAC_ANGLE,
    KNEE_LEG_ALIGNMENT_AP(
            HelpContextElementID.FEMORAL_HEAD,
            HelpContextElementID.FEMORAL_CANAL
    ),
    /**
     * Holds the same elements as HIPJOINT_AP minus HANDLE_STEM_RESTRAINER.
     */
    NECK_ANGLE(
            HelpContextElementID.FEMORAL_HEAD,
            HelpContextElementID.FEMORAL_CANAL,
            HelpContextElementID.HANDLE_STEM_UPPER_MEDIAL,
            HelpContextElementID.HANDLE_STEM_UPPER_LATERAL,
            HelpContextElementID.HANDLE_STEM_LOWER_MEDIAL,
            HelpContextElementID.HANDLE_STEM_LOWER_LATERAL
    ),
    SHAFT_BREAK_ANGLE,
    SHARPS_ANGLE,
    PERKINSLINE,
    REIMERMIGRATION,
    OSTEOTOMY_POSITION,
    HIP_RESURF_LAT,
    HIP_RESURF_AP,
    OSTEOTOMY_CLOSED,
    OSTEOTOMY_OPEN,
    TSF_TAB,
    TSF_RING,
    /**
     * The thirteen elements are the eight of OSTEOTOMY_FEMUR_AP followed by the five of
     * OSTEOTOMY_TIBIA_AP, in the same order; the lists are separate copies, so editing one section
     * does not update the other.
     */
    OSTEOTOMY_FULL_LEG_AP(
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_MECH_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_MECH_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_MECH_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_META_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_META_AXIS
    ),
    /**
     * The eleven elements are the five of OSTEOTOMY_FEMUR_ML, then the five of OSTEOTOMY_TIBIA_ML,
     * then DOG_TIB_PLATEAU_AXIS_LAT_VET; that last one is an element key and has no link to the
     * section constant of the same name further down.
     */
    OSTEOTOMY_FULL_LEG_ML(
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_ML_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_ML_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_META_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_META_AXIS,
            HelpContextElementID.DOG_TIB_PLATEAU_AXIS_LAT_VET
    ),
    TOTAL_ELBOW,
    OSTEOTOMY_MAD,
    OSTEOTOMY_TIBIA_AP(
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_META_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_META_AXIS
    ),
    OSTEOTOMY_TIBIA_ML(
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_META_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_META_AXIS
    ),
    OSTEOTOMY_FEMUR_AP(
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_MECH_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_MECH_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_MECH_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_DIA_AXIS
    ),
    OSTEOTOMY_FEMUR_ML(
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_ANAT_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_ML_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_ML_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_DIA_AXIS
    ),
    /**
     * The AP and ML general osteotomy sections list identical elements in identical order.
     */
    OSTEOTOMY_GENERAL_AP(
            HelpContextElementID.PLANNING_WIZARDS_GEN_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_DIST_META_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_PROX_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_PROX_META_AXIS
    ),
    OSTEOTOMY_GENERAL_ML(
            HelpContextElementID.PLANNING_WIZARDS_GEN_DIST_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_DIST_META_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_MID_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_PROX_DIA_AXIS,
            HelpContextElementID.PLANNING_WIZARDS_GEN_PROX_META_AXIS
    ),
    OSTEOTOMY_ANIMATOR,
    OSTEOTOMY_MOT,
    OSTEOTOMY_CUT,

    SHENTONS_LINE,

    BLOUNTS,
    /**
     * Combines TRANSIS and HIPJOINT_AP with FEMORAL_HEAD moved to the front; FEMORAL_CANAL, which
     * both of those contain, appears once, giving 6 + 7 - 1 = 12 elements.
     */
    SMART_HIP(
            HelpContextElementID.FEMORAL_HEAD,
            HelpContextElementID.LINE_TL,
            HelpContextElementID.HANDLE_ISHIUM_LEFT,
            HelpContextElementID.HANDLE_ISHIUM_RIGHT,
            HelpContextElementID.HANDLE_TROCHANTER_LEFT,
            HelpContextElementID.HANDLE_TROCHANTER_RIGHT,
            HelpContextElementID.FEMORAL_CANAL,
            HelpContextElementID.HANDLE_STEM_UPPER_MEDIAL,
            HelpContextElementID.HANDLE_STEM_UPPER_LATERAL,
            HelpContextElementID.HANDLE_STEM_LOWER_MEDIAL,
            HelpContextElementID.HANDLE_STEM_LOWER_LATERAL,
            HelpContextElementID.HANDLE_STEM_RESTRAINER
    ),
    DEPUY_SILENT_HIP,

    MEASURING_RESULTS,

    DEFORMITY_PLANNERS,
    CUT_DISPLAY,
    TOOL_SPINE,
    STEM,
    SHELL,
    TIBIAL,
    HHEAD,
    GLENIOD,
    NAIL,
    SCREW,
    PLATE,
    TOTAL_ANKLE,
    TOTAL_WRIST,
    TOTAL_FINGER,
    TOTAL_TOE,
    FEM_RESURF,
    HUMERAL_STEM,
    DIGIT,
    RESURFACE_ELBOW,
    HEMI_HIP,
    SELECTOR,
    KNEE,
    UNIKNEE,
    DHSPLATE,
    OSTPLATE,
    FEMORAL_NECK,
    UNKNOWN,
    SCREW_SCREWFIX,
    SPINE_UNKNOWN,
    NECK_CUT,
    CHARNLEY_NECK_CUT,
    COLLARED_NECK_CUT,
    /**
     * Holds the single HANDLE_BEND element.
     */
    PLATE_BENDING(
            HelpContextElementID.HANDLE_BEND
    ),
    DEFORMITY_ANIMATORS,
    TOOLS,
    EXPORT_LIST,
    GENERAL(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
    /**
     * Every Cobb section shares the pair VERTEBRA_SUPERIOR and VERTEBRA_INFERIOR, so
     * contains(VERTEBRA_SUPERIOR) is true for all of them and the element alone cannot tell them
     * apart.
     */
    T2T12_COBB_LAT(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
    T10L2_COBB_LAT(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
    T5T12_COBB_LAT(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
    T12S1_COBB_LAT(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
    C7CSVL_PLUMB,
    APICAL_TRANSLATION_PA(
			HelpContextElementID.VERTEBRA_C7,
            HelpContextElementID.VERTEBRA_S1,
            HelpContextElementID.VERTEBRA_APICAL
    ),
	/**
	 * Mixes a spinal element with a femoral one, so contains(FEMORAL_HEAD) is true here as well as
	 * for the hip sections.
	 */
	PELVIC_INCIDENCE(
			HelpContextElementID.VERTEBRA_S1,
            HelpContextElementID.FEMORAL_HEAD
    ),
	PROXIMAL_THORACIC_COBB_PA(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
	MAIN_THORACIC_COBB_PA(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
	THORACOLUMBAR_COBB_PA(
            HelpContextElementID.VERTEBRA_SUPERIOR,
            HelpContextElementID.VERTEBRA_INFERIOR
    ),
	THORACIC_TRUNK_SHIFT(
			HelpContextElementID.VERTEBRA_APICAL,
            HelpContextElementID.VERTEBRA_S1
    ),
    RISSER_GRADE,
    NASH_MOE_STYLE,
    ACETABULAR_COVER,
    BEAM_CENTER,
    COBB_ANGLE,
    CUP_ANGLE,
    CUP_POSITION,
    CUP_WIRE_POSITION,
    EXETER_CUP_WEAR,
    MORSCHER_CUP_WEAR,
    PELVIC_ORIENTATION,
    SHAFT_ANGLE,
    SOCKET_ELEVATION,
    STEM_ANGLE,
    STEM_SUBSIDENCE,
    SCENARIO_SELECTOR,
    PROSTHESIS,
    DISPLAY,
    STORAGE,
    NETWORK,
    EXAMINATION,
    POSTOP,
    ADMINISTRATION,
    DICOM_NETWORK,
    DICOM_NETWORK_FILTER,
    ADVANCED_FEATURES,
    TOOLBAR,
    POINTER,

    // Drawing tools
    SPINAL_HOOK(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_END
    ),
    /**
     * Each drawing-tool list is a sequence of steps that ends with STEP_END; the tools here take
     * one, two or three numbered steps before it.
     */
    POINTER_ANNOTATION(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_END
    ),
    ANNOTATION,
    QUICK_SCALE,
    DOT,
    WINDOW_LEVEL,
    NEG_POS,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    CLOCKWISE_90,
    ANTICLOCKWISE_90,

    /**
     * ANGLE, CIRCLE, CIRCLE_METER and DISC_ROTATION all use the sequence STEP_1, STEP_2, STEP_END.
     */
    ANGLE(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_END
    ),
    CIRCLE(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_END
    ),
    CIRCLE_METER(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_END
    ),
    DISC_ROTATION(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_END
    ),
    LINE(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_END
    ),
    LINE_METER(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_END
    ),
    /**
     * SMALL_ANGLE and CENTROID are the only tools with a third numbered step.
     */
    SMALL_ANGLE(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_3,
            HelpContextElementID.STEP_END
    ),
    VERTLINE_METER(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_END
    ),
    CENTROID(
            HelpContextElementID.STEP_1,
            HelpContextElementID.STEP_2,
            HelpContextElementID.STEP_3,
            HelpContextElementID.STEP_END
    ),

    /**
     * These four tools hold the single STEP_ELEMENTS entry in place of numbered steps, so
     * iterating one of them yields exactly one element.
     */
    MULTI_ANGLE(HelpContextElementID.STEP_ELEMENTS),
    IMAGE_REGION(HelpContextElementID.STEP_ELEMENTS),
    TOTAL_LENGTH(HelpContextElementID.STEP_ELEMENTS),
    MULTI_COBB_ANGLE(HelpContextElementID.STEP_ELEMENTS),

    WINDOW_CONTROLS,
    DATA_PANEL,
    REPORT_PANEL,
    DRAWING,
    ZOOM,
    ADD_PROCEDURE,
    QUERY_RETRIEVE,
    QUERY_CD,
    QUERY_FOLDER,
    DICOM_OUTGOING_QUEUE,
    MANAGEMENT,

    SELECTOR_PANEL,
    NORBERG_ANGLE_VET,
    TIB_PLATEAU_ANGLE_VET,
    DOG_TIB_PLATEAU_AXIS_LAT_VET,
    TPLO_MEASUREMENT_A_VET,
    TPLO_MEASUREMENT_B_VET,
    TPLO_MEASUREMENT_C_VET,
    /**
     * The semicolon closes the constant list; the members that follow are shared by every
     * constant.
     */
    LIMB_LENGTH_DIFF_VET;

    /**
     * Returns the declared identifier, which is the exact string getKey() compares against, so
     * renaming a constant also changes the string that finds it.
     */
    public String getName() {
        return name();
    }
    
    /**
     * The empty initial list is always replaced, because every constructor path reaches the
     * varargs constructor and assigns this field there.
     */
    private List<HelpContextElementID> mElementValues = Arrays.asList();

    /**
     * Passing an empty array gives argument-less constants an empty list, which is why iterator()
     * and contains() need no null checks.
     */
    HelpContextSectionID() {
        this(new HelpContextElementID[] {});
    }

    /**
     * Wraps the varargs array in a fixed-size list that keeps the argument order, and would keep
     * duplicates as well.
     */
    HelpContextSectionID(HelpContextElementID... elementValues) {
        mElementValues = Arrays.asList(elementValues);
    }

    /**
     * Yields elements in declaration order; calling remove() on the returned iterator throws
     * UnsupportedOperationException, because the list behind it has a fixed size.
     */
    public final Iterator<HelpContextElementID> iterator() {
        return mElementValues.iterator();
    }
    /**
     * Package-private linear scan over a short list; because no constant lists a null element,
     * contains(null) returns false.
     */
    boolean contains(HelpContextElementID element) {
        return mElementValues.contains(element);
    }

    /**
     * Unlike valueOf(), this never throws: it does a case-sensitive scan of values() and falls
     * back to NONE. For example, "HIPJOINT_AP" returns HIPJOINT_AP, while "HipJoint_AP", "" or
     * null all return NONE.
     */
    public static HelpContextSectionID getKey(String sectionID) {
        // NONE is the default result, and it stays the result when the loop finds no match.
        HelpContextSectionID helpKey = NONE;
        for (HelpContextSectionID key : HelpContextSectionID.values()) {
            // Calling equals on the constant's name, not on the argument, means a null sectionID
            // simply fails to match instead of throwing.
            if (key.getName().equals(sectionID)) {
                helpKey = key;
                // Constant names are unique, so the first match is the only match and the scan can
                // stop there.
                break;
            }
        }
        return helpKey;
    }
}
