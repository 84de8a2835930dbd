/*
 * Enumerates the top-level help categories, each built with a fixed list of the
 * HelpContextSectionID values allowed under it. BasicHelpContext calls the package-private
 * contains to drop a section that is not listed for its category. iterator exposes the sections in
 * declared order, and getKey maps a name string back to a constant. The same section may be listed
 * under several categories, so a section means something only together with its category.
 */
package com.dranora.ortho.help.context;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

 /**
 * 
 * The top level of the help context.
 * Each category contains a list of the sections (if any) from which the help context is requested.
 */


public enum HelpContextCategoryID implements HelpContextID {
	/**
	 * NONE uses the no-argument constructor and so has an empty list, making contains false for
	 * every section. A BasicHelpContext for NONE therefore keeps only a NONE section, and getKey
	 * returns NONE for an unknown name.
	 */
	NONE,
	/**
	 * Like NONE, START_PAGE lists no sections, so any non-NONE section given with it is reset to
	 * NONE, leaving a context that names only the category.
	 */
	START_PAGE,
	/**
	 * A one-entry list allows exactly one non-NONE section. PANEL recurs under many categories, so
	 * only the combined category and section string tells them apart.
	 */
	ABOUT                           ( HelpContextSectionID.PANEL),
	LICENSE                         ( HelpContextSectionID.INFORMATION,
			                          HelpContextSectionID.AGREEMENT),
	REGULATORY                      ( HelpContextSectionID.DECLARATION_OF_CONFORMITY),
	/**
	 * The order here is the order iterator returns, so INBASKET yields PANEL first and
	 * DICOM_OUTGOING_QUEUE last. PATIENT_DETAILS is also listed under EXAMINATION and OUTBASKET.
	 */
	INBASKET                        ( HelpContextSectionID.PANEL,
			                          HelpContextSectionID.SERIES_AVAILABLE,
			                          HelpContextSectionID.WORK_IN_PROGRESS,
			                          HelpContextSectionID.PATIENT_DETAILS,
			                          HelpContextSectionID.QUERY_RETRIEVE,
			                          HelpContextSectionID.QUERY_CD,
			                          HelpContextSectionID.QUERY_FOLDER,
									  HelpContextSectionID.DICOM_OUTGOING_QUEUE),
	/**
	 * EXAMINATION is both this category and a section listed under PREF, so a bare "EXAMINATION"
	 * string does not say which level it names. This class's getKey always resolves it to the
	 * category.
	 */
	EXAMINATION                     ( HelpContextSectionID.PANEL,
			                          HelpContextSectionID.ENTER_NAME,
			                          HelpContextSectionID.TEMPLATE_SELECTION,
			                          HelpContextSectionID.PROCEDURE_DETAILS,
			                          HelpContextSectionID.PROCEDURE_XRAYS,
			                          HelpContextSectionID.PATIENT_DETAILS),
	/**
	 * Membership is decided only by this exact list, so TOOL_IMAGE is accepted with SCALING, but
	 * TOOL_SPINE, listed under PLANNING, is reset to NONE when paired with SCALING.
	 */
	SCALING                         ( HelpContextSectionID.PANEL,
			                          HelpContextSectionID.XRAY_TYPE,
			                          HelpContextSectionID.PROCEDURE,
			                          HelpContextSectionID.TOOL_IMAGE,
			                          HelpContextSectionID.TOOL_METERS),
	/**
	 * Empty parentheses call the varargs constructor with a zero-length array, giving the same
	 * empty list as the no-argument constructor.
	 */
	SCALING_WIZARDS                 (/* no known help search keys */),
	PLANNING                        ( HelpContextSectionID.PANEL,
			                          HelpContextSectionID.MEASURING_RESULTS,
			                          HelpContextSectionID.DEFORMITY_PLANNERS,
			                          HelpContextSectionID.CUT_DISPLAY,
			                          HelpContextSectionID.TOOL_SPINE),
	/**
	 * This is the longest list. TOTAL_ELBOW and SHOULDER are listed here and again under the
	 * templating categories, so each of those categories accepts them independently.
	 */
	PLANNING_WIZARDS                ( HelpContextSectionID.TRANSIS,
			                          HelpContextSectionID.HIPJOINT_AP,
			                          HelpContextSectionID.HIPJOINT_ML,
			                          HelpContextSectionID.KNEE_FEMORAL_AP,
			                          HelpContextSectionID.KNEE_FEMORAL_ML,
			                          HelpContextSectionID.UNIKNEE_FEMORAL_AP,
			                          HelpContextSectionID.UNIKNEE_FEMORAL_ML,
			                          HelpContextSectionID.KNEE_TIBIAL_AP_INT,
			                          HelpContextSectionID.KNEE_TIBIAL_AP_EXT,
			                          HelpContextSectionID.KNEE_TIBIAL_ML,
			                          HelpContextSectionID.SHOULDER,
			                          HelpContextSectionID.HILGENREINERS_LINE,
			                          HelpContextSectionID.TRANS_TEAR_DROP_LINE,
			                          HelpContextSectionID.ACETABULAR_ANGLE,
			                          HelpContextSectionID.ANGLE_AND_OFFSET,
			                          HelpContextSectionID.CENTER_EDGE_ANGLE,
			                          HelpContextSectionID.CUP_WEAR,
			                          HelpContextSectionID.FEM_HEAD_PROSTHSIS,
			                          HelpContextSectionID.HUMERAL_HEAD,
			                          HelpContextSectionID.ILIAC_ANGLE,
			                          HelpContextSectionID.KNEE_LEG_ALIGNMENT_AP,
			                          HelpContextSectionID.NECK_ANGLE,
			                          HelpContextSectionID.SHAFT_BREAK_ANGLE,
			                          HelpContextSectionID.SHARPS_ANGLE,
			                          HelpContextSectionID.PERKINSLINE,
			                          HelpContextSectionID.REIMERMIGRATION,
									  HelpContextSectionID.OSTEOTOMY_POSITION,
									  HelpContextSectionID.HIP_RESURF_LAT,
									  HelpContextSectionID.HIP_RESURF_AP,
									  HelpContextSectionID.OSTEOTOMY_CLOSED,
									  HelpContextSectionID.OSTEOTOMY_OPEN,
									  HelpContextSectionID.TSF_TAB,
									  HelpContextSectionID.TSF_RING,
									  HelpContextSectionID.OSTEOTOMY_FULL_LEG_AP,
									  HelpContextSectionID.OSTEOTOMY_FULL_LEG_ML,
									  HelpContextSectionID.TOTAL_ELBOW,
									  HelpContextSectionID.OSTEOTOMY_MAD,
									  HelpContextSectionID.OSTEOTOMY_TIBIA_AP,
									  HelpContextSectionID.OSTEOTOMY_TIBIA_ML,
									  HelpContextSectionID.OSTEOTOMY_FEMUR_AP,
									  HelpContextSectionID.OSTEOTOMY_FEMUR_ML,
									  HelpContextSectionID.OSTEOTOMY_GENERAL_AP,
									  HelpContextSectionID.OSTEOTOMY_GENERAL_ML,
									  HelpContextSectionID.OSTEOTOMY_ANIMATOR,
									  HelpContextSectionID.OSTEOTOMY_MOT,
									  HelpContextSectionID.OSTEOTOMY_CUT,
									  HelpContextSectionID.SHENTONS_LINE,
									  HelpContextSectionID.BLOUNTS,
								      HelpContextSectionID.SMART_HIP,
									  HelpContextSectionID.DEPUY_SILENT_HIP,
									  HelpContextSectionID.COBB_ANGLE,
									  HelpContextSectionID.TPLO_MEASUREMENT_A_VET,
									  HelpContextSectionID.TPLO_MEASUREMENT_B_VET,
									  HelpContextSectionID.TPLO_MEASUREMENT_C_VET,
									  HelpContextSectionID.TIB_PLATEAU_ANGLE_VET,
									  HelpContextSectionID.LIMB_LENGTH_DIFF_VET,
									  HelpContextSectionID.NORBERG_ANGLE_VET),
	/**
	 * Declared without arguments, so like START_PAGE it accepts no section.
	 */
	ENGINEERING_WIZARD_IMAGE_ANALYSER,
	TEMPLATING                        ( HelpContextSectionID.PANEL),
	/**
	 * STEM, SHELL, NAIL and many others here are also listed under TEMPLATING_PROSTHESIS, and STEM
	 * again under TEMPLATING_ANIMATION.
	 */
	TEMPLATING_TEMPLATES              ( HelpContextSectionID.STEM,
			                                      HelpContextSectionID.SHELL,
			                                      HelpContextSectionID.TIBIAL,
			                                      HelpContextSectionID.HHEAD,
			                                      HelpContextSectionID.GLENIOD,
			                                      HelpContextSectionID.NAIL,
			                                      HelpContextSectionID.SCREW,
			                                      HelpContextSectionID.PLATE,
			                                      HelpContextSectionID.TOTAL_ANKLE,
			                                      HelpContextSectionID.TOTAL_ELBOW,
			                                      HelpContextSectionID.TOTAL_WRIST,
			                                      HelpContextSectionID.TOTAL_FINGER,
			                                      HelpContextSectionID.TOTAL_TOE,
			                                      HelpContextSectionID.FEM_RESURF,
			                                      HelpContextSectionID.HUMERAL_STEM,
			                                      HelpContextSectionID.DIGIT,
			                                      HelpContextSectionID.RESURFACE_ELBOW,
			                                      HelpContextSectionID.HEMI_HIP),
	/**
	 * UNKNOWN and SPINE_UNKNOWN are ordinary listed sections, not fallbacks. A section missing
	 * from this list becomes NONE in BasicHelpContext, not UNKNOWN.
	 */
	TEMPLATING_PROSTHESIS             ( HelpContextSectionID.SELECTOR,
			                                      HelpContextSectionID.STEM,
			                                      HelpContextSectionID.SHELL,
			                                      HelpContextSectionID.KNEE,
			                                      HelpContextSectionID.UNIKNEE,
			                                      HelpContextSectionID.SHOULDER,
			                                      HelpContextSectionID.HUMERAL_HEAD,
			                                      HelpContextSectionID.HUMERAL_STEM,
			                                      HelpContextSectionID.TOTAL_ANKLE,
			                                      HelpContextSectionID.TOTAL_ELBOW,
			                                      HelpContextSectionID.TOTAL_WRIST,
			                                      HelpContextSectionID.TOTAL_FINGER,
			                                      HelpContextSectionID.TOTAL_TOE,
			                                      HelpContextSectionID.FEM_RESURF,
			                                      HelpContextSectionID.NAIL,
			                                      HelpContextSectionID.SCREW,
			                                      HelpContextSectionID.RESURFACE_ELBOW,
			                                      HelpContextSectionID.PLATE,
			                                      HelpContextSectionID.HEMI_HIP,
			                                      HelpContextSectionID.DHSPLATE,
			                                      HelpContextSectionID.OSTPLATE,
			                                      HelpContextSectionID.FEMORAL_NECK,
			                                      HelpContextSectionID.UNKNOWN,
			                                      HelpContextSectionID.SCREW_SCREWFIX,
			                                      HelpContextSectionID.SPINE_UNKNOWN),
	TEMPLATING_WIZARDS                       ( HelpContextSectionID.NECK_CUT,
			                                      HelpContextSectionID.CHARNLEY_NECK_CUT,
			                                      HelpContextSectionID.COLLARED_NECK_CUT,
			                                      HelpContextSectionID.PLATE_BENDING),
	TEMPLATING_ANIMATION              ( HelpContextSectionID.STEM),
	/**
	 * TOOLS is listed here and also under POSTOP.
	 */
	REDUCTION                         ( HelpContextSectionID.PANEL,
			                                      HelpContextSectionID.DEFORMITY_ANIMATORS,
			                                      HelpContextSectionID.TOOLS),
	FINISH                            ( HelpContextSectionID.PANEL),
	NOTEPAD                           ( HelpContextSectionID.PANEL),
	OUTBASKET                         ( HelpContextSectionID.PANEL,
			                                      HelpContextSectionID.EXPORT_LIST,
			                                      HelpContextSectionID.PATIENT_DETAILS),
	/**
	 * GENERAL here is a HelpContextSectionID constant, separate from the GENERAL category declared
	 * below, although both have the same name string.
	 */
	SPINE_WIZARDS                     ( HelpContextSectionID.GENERAL,
			                                      HelpContextSectionID.T2T12_COBB_LAT,
			                                      HelpContextSectionID.T10L2_COBB_LAT,
			                                      HelpContextSectionID.T5T12_COBB_LAT,
			                                      HelpContextSectionID.T12S1_COBB_LAT,
			                                      HelpContextSectionID.C7CSVL_PLUMB,
			                                      HelpContextSectionID.APICAL_TRANSLATION_PA,
			                                      HelpContextSectionID.PELVIC_INCIDENCE,
			                                      HelpContextSectionID.PROXIMAL_THORACIC_COBB_PA,
			                                      HelpContextSectionID.MAIN_THORACIC_COBB_PA,
			                                      HelpContextSectionID.THORACOLUMBAR_COBB_PA,
			                                      HelpContextSectionID.THORACIC_TRUNK_SHIFT,
			                                      HelpContextSectionID.RISSER_GRADE,
			                                      HelpContextSectionID.NASH_MOE_STYLE),
	/**
	 * WIZARDS is one section of POSTOP, while POSTOP_WIZARDS is a separate category with its own
	 * list. contains consults only the list of the receiving category.
	 */
	POSTOP                            ( HelpContextSectionID.PANEL,
			                                      HelpContextSectionID.WIZARDS,
			                                      HelpContextSectionID.TOOLS,
			                                      HelpContextSectionID.SCENARIO_SELECTOR),
	POSTOP_WIZARDS                    ( HelpContextSectionID.ACETABULAR_COVER,
		                                          HelpContextSectionID.BEAM_CENTER,
		                                          HelpContextSectionID.CUP_ANGLE,
		                                          HelpContextSectionID.CUP_POSITION,
		                                          HelpContextSectionID.CUP_WIRE_POSITION,
		                                          HelpContextSectionID.EXETER_CUP_WEAR,
		                                          HelpContextSectionID.MORSCHER_CUP_WEAR,
		                                          HelpContextSectionID.PELVIC_ORIENTATION,
		                                          HelpContextSectionID.SHAFT_ANGLE,
		                                          HelpContextSectionID.SOCKET_ELEVATION,
		                                          HelpContextSectionID.STEM_ANGLE,
		                                          HelpContextSectionID.STEM_SUBSIDENCE),
	/**
	 * EXAMINATION and POSTOP here are section constants, distinct from the category constants of
	 * the same names. Strings joining category and section keep the two apart.
	 */
	PREF                              ( HelpContextSectionID.PANEL,
			                                      HelpContextSectionID.PROSTHESIS,
			                                      HelpContextSectionID.DISPLAY,
			                                      HelpContextSectionID.STORAGE,
			                                      HelpContextSectionID.NETWORK,
			                                      HelpContextSectionID.EXAMINATION,
			                                      HelpContextSectionID.POSTOP,
			                                      HelpContextSectionID.ADMINISTRATION,
			                                      HelpContextSectionID.DICOM_NETWORK,
												  HelpContextSectionID.DICOM_NETWORK_FILTER,
												  HelpContextSectionID.ADVANCED_FEATURES),
	USER_MANAGEMENT                   ( HelpContextSectionID.PANEL),
	GENERAL_TOOL                      ( HelpContextSectionID.TOOLBAR,
			                                      HelpContextSectionID.ANGLE,
			                                      HelpContextSectionID.ANNOTATION,
			                                      HelpContextSectionID.CIRCLE,
			                                      HelpContextSectionID.CIRCLE_METER,
			                                      HelpContextSectionID.DISC_ROTATION,
			                                      HelpContextSectionID.FLIP_HORIZONTAL,
			                                      HelpContextSectionID.FLIP_VERTICAL,
			                                      HelpContextSectionID.LINE,
			                                      HelpContextSectionID.LINE_METER,
			                                      HelpContextSectionID.MULTI_ANGLE,
			                                      HelpContextSectionID.POINTER,
			                                      HelpContextSectionID.SMALL_ANGLE,
			                                      HelpContextSectionID.WINDOW_LEVEL,
			                                      HelpContextSectionID.CLOCKWISE_90,
			                                      HelpContextSectionID.ANTICLOCKWISE_90,
			                                      HelpContextSectionID.IMAGE_REGION,
			                                      HelpContextSectionID.NEG_POS,
			                                      HelpContextSectionID.QUICK_SCALE,
			                                      HelpContextSectionID.DOT,
			                                      HelpContextSectionID.VERTLINE_METER,
			                                      HelpContextSectionID.CENTROID,
			                                      HelpContextSectionID.TOTAL_LENGTH,
			                                      HelpContextSectionID.MULTI_COBB_ANGLE,
			                                      HelpContextSectionID.SPINAL_HOOK,
												  HelpContextSectionID.POINTER_ANNOTATION),
	GENERAL                           ( HelpContextSectionID.WINDOW_CONTROLS,
			                                      HelpContextSectionID.DATA_PANEL,
			                                      HelpContextSectionID.REPORT_PANEL,
			                                      HelpContextSectionID.DRAWING,
			                                      HelpContextSectionID.ZOOM,
			                                      HelpContextSectionID.ADD_PROCEDURE),
	TEMPLATE                          ( HelpContextSectionID.MANAGEMENT,
			                                      HelpContextSectionID.SELECTOR_PANEL);

	/**
	 * Holds the category's sections in declared order. The varargs constructor, which every
	 * constant reaches, assigns it, and iterator and contains only read it.
	 */
	private List<HelpContextSectionID> mSectionValues =  Arrays.asList(new HelpContextSectionID[]{});

	/**
	 * Delegates with an empty array so constants declared without arguments get their list through
	 * the same constructor.
	 */
	HelpContextCategoryID(){
		this(new HelpContextSectionID[]{});
	}

	/**
	 * Arrays.asList wraps the varargs array as a fixed-size list, so the section set cannot grow
	 * or shrink after construction. A repeated entry would simply be kept.
	 */
	HelpContextCategoryID(HelpContextSectionID... elementValues) {
		mSectionValues = Arrays.asList(elementValues);
	}

	@Override
	public String getName() {
		// Returns name(), which is exactly what getKey compares, so getKey(c.getName()) returns c
		// for every constant c.
		return name();
	}

	/**
	 * Returns the list's own iterator. Because Arrays.asList lists are fixed-size, remove on it
	 * throws UnsupportedOperationException, so callers can read a category's sections but not
	 * alter them.
	 */
	public final Iterator<HelpContextSectionID> iterator() {
		return mSectionValues.iterator();
	}

	boolean contains(HelpContextSectionID section) {
		// Uses List.contains, which for enum constants amounts to identity. For example,
		// ABOUT.contains(PANEL) is true and ABOUT.contains(SERIES_AVAILABLE) is false.
		return mSectionValues.contains(section);
	}

	// falls back to NONE when no category has the given name
	public static HelpContextCategoryID getKey(String categoryID) {
		// Starting at NONE means the method never returns null. An unknown string, a name in other
		// case such as "planning", or a null argument leaves NONE, since String.equals is
		// case-sensitive and false for null.
		HelpContextCategoryID helpKey = HelpContextCategoryID.NONE;
		for (HelpContextCategoryID key : HelpContextCategoryID.values()) {
			// Enum names are unique, so the first match is the only one and break ends the scan.
			// For example, "PLANNING" returns PLANNING.
			if (key.getName().equals(categoryID)) {
				helpKey = key;
			    break;
		    }
		} return helpKey;
	}
}
