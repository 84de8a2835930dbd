/*
 * Stores measurement values keyed by measurement key, templating view and laterality, formats them
 * for display and reports, and archives their hidden flags. The map holds, for each
 * MeasurementKey, a HashMap from view to MeasurementMap, and each MeasurementMap holds, for each
 * laterality, a MeasurementItem with its value, label, unit code, calibration flag and hidden
 * flag. addMeasurement fills the map, the lookup methods read it back, and most changes end in a
 * notifyObservers call on the shared mObservable. Lookups for a laterality fall back to a RESTORED
 * item and then, in MeasurementMap.getMeasurementItem, to a NONE item. The static format methods
 * turn a raw value and a unit code into text, reading the measures precision from OVPreferences on
 * each call.
 */
package com.dranora.ortho.series;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.wizard.ProsthesisWizard;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.util.RomanNumeralGenerator;

import java.io.IOException;
import java.io.OptionalDataException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Listens for user preference changes so that observers can redraw formatted values, which depend
 * on the precision preference.
 */
public class Measurements implements OVPreferences.OVPreferencesChangedListener {

	/**
	 * Change codes passed to observers; only LEG_LENGTH_DISCREPANCY_CHANGE is put in
	 * mNotificationTypes here.
	 */
	public static final int NO_RELEVANT_CHANGE = 5000;

	public static final int LEG_LENGTH_DISCREPANCY_CHANGE = 5001;

	/**
	 * Styles for a missing key or view in getMeasurementMap and getMeasurementItems: throw
	 * KeyNotFoundException, create the missing map, or return null. These share values with the
	 * unit codes below but are a separate set of codes.
	 */
	public static final int THROW_EXCEPTIONS = -1;
	
	public static final int CREATE = 0;

	public static final int SILENTLY_RETURN_NULL = 1;

	/**
	 * Resource bundle for the unit names and symbols loaded into the static strings below; those
	 * strings are fixed when the class loads.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");

	//Define the Human Hip and Knee specific measurement keys
	public static final String FEMORAL_CANAL_DIAMETER_KEY = "FemoralCanalDiameter";
	public static final String FEMORAL_CANAL_DIAM_DEPTH_KEY = "FemoralCanalDiameterMeasurementDepth";
	public static final String FEMORAL_PLUG_DIAM_KEY = "PlugDiameterMeasurement";
	public static final String FEMORAL_STEM_LENGTH_KEY = "FemoralStemLength";
	public static final String FEMORAL_HEAD_OFFSET_KEY = "FemoralHeadOffset";
	public static final String FEMORAL_NECK_LENGTH_KEY = "FemoralNeckLength";
	public static final String FEMORAL_NECK_ANGLE_KEY = "FemoralNeckAngle";
	public static final String ACETABULAR_SHELL_DIAMETER_KEY = "AcetabularShellDiameter";
	public static final String ACETABULAR_COVER_ANGLE_KEY = "AcetabularCoverAngle";
	public static final String FEM_RESURF_DRILLPOSITION_KEY = "FemResurfDrillPosn";
	public static final String ACETABULAR_SHELL_DIAMETER_ML_KEY = "AcetabularShellMLDiameter";
	public static final String COLLARED_NECK_CUT_ANGLE_KEY = "CollaredNeckCutAngle";
	public static final String COLLARED_NECK_CUT_REF_DIST_KEY = "CollaredNeckCutRefDistance";
	public static final String FEMORAL_NECK_PROS_X_KEY = "FemoralNeckProsX";
	public static final String FEM_NECK_RESECTION_DIAM_KEY = "FemoralNeckResectionDiam";
	public static final String FEMORAL_NECK_PROS_LENGTH_KEY = "FemoralNeckProsLength";
	public static final String FEMORAL_NECK_PLANNED_ANG_KEY = "FemoralNeckPlannedAng";
	public static final String FEMORAL_NECK_PLANNED_OFFS_KEY = "FemoralNeckPlannedOffs";
	public static final String RIGHT_LEG_EXCESS_LENGTH_KEY = "RightLegExcess";
	public static final String LEG_LENGTH_DISCREPANCY_KEY = "LegLengthDiscrepancy";
	public static final String SAGITAL_AXIS_ANGLE_KEY = "SagitalAxisAngle";
	public static final String LEG_SHORTENED_KEY = "LegShortening";
	public static final String STEM_OFFSET_KEY = "StemOffset";
	public static final String ACETABULAR_OFFSET_KEY = "AcetabularOffset";

	/**
	 * Left and right variants are separate keys rather than one key with two lateralities.
	 */
	public static final String REIMER_MIGRATION_INDEX_LEFT = "ReimerMigrationIndexLeft";
	public static final String REIMER_MIGRATION_INDEX_RIGHT = "ReimerMigrationIndexRight";
	public static final String SEVERIN_INDEX_LEFT = "SeverinIndexLeft";
	public static final String SEVERIN_INDEX_RIGHT = "SeverinIndexRight";
	public static final String SHARPS_ANGLE_LEFT = "SharpsAngleLeft";
	public static final String SHARPS_ANGLE_RIGHT = "SharpsAngleRight";
	public static final String ACETABULAR_ANGLE_LEFT = "AcetabularAngleLeft";
	public static final String ACETABULAR_ANGLE_RIGHT = "AcetabularAngleRight";
	public static final String ILIAC_ANGLE_LEFT = "IliacAngleLeft";
	public static final String ILIAC_ANGLE_RIGHT = "IliacAngleRight";
	public static final String CENTER_EDGE_ANGLE_LEFT = "CenterEdgeAngleLeft";
	public static final String CENTER_EDGE_ANGLE_RIGHT = "CenterEdgeAngleRight";
	public static final String COBB_ANGLE = "Cobb_Angle";
	public static final String SHAFT_ANGLE = "Shaft_Angle";


	/**
	 * Keys whose strings start with "Pre_" pair with the "Post_" keys further down.
	 */
	public static final String OSTEOTOMY_ANGLE = "Pre_Cut_Angulation";
	public static final String OSTEOTOMY_POSITION = "Pre_Cut_Position";
	public static final String OSTEOTOMY_TRANSLATION = "Pre_Cut_Translation";
	public static final String OSTEOTOMY_THICKNESS = "Pre_Cut_Thickness";
	public static final String OSTEOTOMY_RADIUS = "Pre_Cut_Radius";
	public static final String FULL_LEG_OST_LENGTH = "Pre_FullLeg_Length";
	public static final String FEMUR_BONE_OST_LENGTH = "Pre_FemurBone_Length";
	public static final String TIBIA_BONE_OST_LENGTH = "Pre_TibiaBone_Length";
	public static final String GENERAL_OST_LENGTH = "Pre_General_Length";
	// Potentially obsolete string keys
	public static final String OLD_OSTEOTOMY_ANGLE = "Osteotomy_Angle";
	public static final String OLD_OSTEOTOMY_POSITION = "Osteotomy_Position";
	public static final String OLD_OSTEOTOMY_TRANSLATION = "Osteotomy_Translation";

	/**
	 * These strings are used as stored key text and may be compared with archived keys, so
	 * changing one can stop older archives from matching.
	 */
	public static final String FEMORAL_OST_M_LPFA = "mLPFA_FEM";
    public static final String FEMORAL_OST_M_LDFA = "mLDFA_FEM";
	public static final String FULL_LEG_OST_A_MPFA = "aMPFA";
	public static final String FULL_LEG_OST_AMA = "AMA";
	public static final String FULL_LEG_OST_M_LPFA = "mLPFA";
	public static final String FULL_LEG_OST_M_LDFA = "mLDFA";
    public static final String FULL_LEG_OST_A_LDFA = "aLDFA";
    public static final String FULL_LEG_OST_M_PDFA = "PDFA";
	public static final String FULL_LEG_OST_JLCA_VALGUS = "JLCAg";
	public static final String FULL_LEG_OST_JLCA_VARUS = "JLCAr";
	public static final String FULL_LEG_OST_MAD = "MAD";
	public static final String FULL_LEG_OST_FFD = "FFD";
	public static final String FULL_LEG_OST_HE = "HE";

	// Coronal Angles:
	public static final String FULL_LEG_OST_MPTA = "MPTA";
	/**
	 * Key strings are short acronyms; keep them as they are, since they may be matched against
	 * archived keys.
	 */
	public static final String FULL_LEG_OST_PPTA = "PPTA";
	public static final String FULL_LEG_OST_LDTA = "LDTA";
	public static final String FULL_LEG_OST_ADTA = "ADTA";
	public static final String FULL_LEG_OST_MPTA_MAD = "MPTA_MAD";
	public static final String FULL_LEG_OST_LDTA_MAD = "LDTA_MAD";

	// Motor Measures
	public static final String FULL_LEG_OST_PDFA_MOT = "PDFA_MOT";
	public static final String FULL_LEG_OST_PPTA_MOT = "PPTA_MOT";
	public static final String FULL_LEG_OST_ADTA_MOT = "ADTA_MOT";

	public static final String FULL_LEG_ANIM_LENGTH = "Post_FullLeg_Length";
	public static final String FEMUR_BONE_ANIM_LENGTH = "Post_FemurBone_Length";
	public static final String TIBIA_BONE_ANIM_LENGTH = "Post_TibiaBone_Length";
	public static final String GENERAL_ANIM_LENGTH = "Post_General_Length";
	public static final String CUT_ANIM_ANGULATION = "Post_Cut_Angulation";
	public static final String CUT_ANIM_TRANSLATION = "Post_Cut_Translation";
	public static final String CUT_ANIM_EXTENSION = "Post_Cut_Extension";

	/**
	 * Keys for ring and tab values, each with a longitudinal and a transverse variant.
	 */
	public static final String TSF_LONGITUDINAL_RING = "TSF_Longitudinal_RING";
	public static final String TSF_TRANSVERSE_RING = "TSF_Transverse_RING";
	public static final String TSF_LONGITUDINAL_TAB = "TSF_Longitudinal_TAB";
	public static final String TSF_TRANSVERSE_TAB = "TSF_Transverse_TAB";
	//Define the Total Hip and Knee specific measurement keys
	public static final String SHAFT_BREAK_ANGLE = "ShaftBreakAngle";	
	/**
	 * Keys for femoral shaft sizes, screw sizes, postoperative cup, stem and head values, pelvis
	 * values and beam values.
	 */
	public static final String FEMORAL_SHAFT_DIAM_AP_KEY = "FemShaftDiamAP";
	public static final String FEMORAL_SHAFT_DIAM_ML_KEY = "FemShaftDiamML";
	public static final String FEMORAL_SHAFT_LENGTH_KEY = "FemShaftLength";
	public static final String SCREW_DIAM_KEY = "ScrewDiam";
	public static final String SCREW_LENGTH_KEY = "ScrewLength";
	public static final String POST_CUP_ANGLE = "POST_CupAngle";
	public static final String POST_CUP_POSITION = "POST_CupPosition";
	public static final String POST_CUP_WEAR_AP_DISTANCE = "POST_CupWearAPDistance";
	public static final String POST_CUP_WEAR_AP_ANGLE = "POST_CupWearAPAngle";
	public static final String POST_HEAD_DIAMETER = "POST_HeadDiameter";
	public static final String POST_STEM_ANGLE_AP_ANGLE = "POST_StemAngleAPAngle";
	public static final String POST_STEM_SUBSIDENCE_AP = "POST_StemSubsidenceAP";
	public static final String POST_HEAD_PENETRATION_AP = "POST_HeadPenetration";
	public static final String POST_CUP_TRANSVERSE_WEAR = "POST_CupTranverseWear";
	public static final String POST_CUP_POSN_OPENNESS_ANGLE = "POST_Cup_Openness_Angle";
	public static final String POST_CUP_POSN_YAW_ANGLE_L = "POST_Cup_Yaw_L";
	public static final String POST_CUP_POSN_PITCH_ANGLE_L = "POST_Cup_Pitch_L";
	public static final String POST_CUP_POSN_ROLL_ANGLE_L = "POST_Cup_Roll_L";
	public static final String POST_CUP_POSN_DOME_AXIS_ANGLE_L = "POST_Dome_Axis_L";
	public static final String POST_CUP_POSN_YAW_ANGLE_R = "POST_Cup_Yaw_R";
	public static final String POST_CUP_POSN_PITCH_ANGLE_R = "POST_Cup_Pitch_R";
	public static final String POST_CUP_POSN_ROLL_ANGLE_R = "POST_Cup_Roll_R";
	public static final String POST_CUP_POSN_DOME_AXIS_ANGLE_R = "POST_Dome_Axis_R";
	public static final String PELVIS_TWIST_DISTANCE = "PELVIS_Twist_Distance";
	public static final String PELVIS_FLEXION_DISTANCE = "PELVIS_Flexion_Distance";
	public static final String PELVIS_TILT_ANGLE = "PELVIS_Tilt_Angle";
	public static final String PELVIC_CANAL_WIDTH = "PELVIC_Canal_Width";
	public static final String HIP_BEAMCENTER_LAT = "POST_Hip_BeamCenterLat";
	public static final String HIP_BEAMCENTER_UP = "POST_Hip_BeamCenterVert";
	public static final String HIP_BEAMROT_X = "POST_Hip_BeamRotAroundX";
	public static final String HIP_BEAMROT_Y = "POST_Hip_BeamRotAroundY";
	public static final String XRAY_SOURCE_DISTANCE = "POST_XRay_SourceSeparation";

	/**
	 * Keys for knee values; USER_SET_VALGUS_ANGLE_KEY and PREOP_VALGUS_ANGLE_KEY are separate from
	 * VALGUS_ANGLE_KEY.
	 */
	public static final String TIBIAL_WIDTH_AP_KEY = "TibiaProximalEndAPWidth";
	public static final String TIBIAL_WIDTH_LAT_KEY = "TibiaProximalEndLatWidth";
	public static final String TIBIAL_AXIS_OFFSET_AP_KEY = "TibiaAxisOffset";
	public static final String FEMORAL_WIDTH_LAT_KEY = "FemurDistalEndLatWidth";
	public static final String FEMORAL_CONDYLE_RADIUS_KEY = "FemoralCondyleRadius";
	public static final String KNEE_GAP_AP_KEY = "FemurToTibiaDistance";
	public static final String VALGUS_ANGLE_KEY = "ValgusAngle";
	public static final String USER_SET_VALGUS_ANGLE_KEY = "UserSetValgusAngle";
	public static final String POSTERIOR_SLOPE_KEY = "PosteriorSlope";
	public static final String TIBIAL_SHAFT_ANG_AP_KEY = "TibialShaftAngle";
	public static final String FEMORAL_SHAFT_ANG_AP_KEY = "FemoralShaftAngle";
	public static final String PREOP_VALGUS_ANGLE_KEY = "PreOpValgusAngle";
	//Define the Shoulder specific measurement keys
	public static final String HUMERAL_HEAD_RADIUS_KEY = "HumeralHeadRadius";
	public static final String HUMERAL_HEAD_COVERAGE_KEY = "HumeralHeadCoverage";
	public static final String GLENOID_CUP_DIAM_DEPTH_KEY = "GlenoidCupDiameter";
	public static final String HUMERAL_DIST_CANAL_DIAMETER_KEY = "HumeralDistCanalDiameter";
	public static final String HUMERAL_PROX_CANAL_DIAMETER_KEY = "HumeralProxCanalDiameter";
	public static final String HUMERAL_RESECTION_LINE_DIAM_KEY = "HumeralResectionDiameter";
	public static final String HUMERAL_RESECTION_LINE_ANGLE_KEY = "HumeralResectionAngle";
	public static final String HUMERAL_DEPTH_GUIDE_KEY = "HumeralDepthGuide";
	public static final String HUMERAL_HEAD_OFFSET_KEY = "HumeralHeadOffset";
	//Define the Ulna specific measurement keys
	public static final String ULNA_DIST_CANAL_DIAMETER_KEY = "UlnaDistCanalDiameter";
	public static final String ULNA_PROX_CANAL_DIAMETER_KEY = "UlnaProxCanalDiameter";

	/**
	 * Keys for the angle and offset of a deformity.
	 */
	public static final String DEFORMITY_ANGLE = "Angle_of_Deformity";
	public static final String DEFORMITY_OFFSET = "Offset_of_Deformity";

	/**
	 * Keys for the tibiofemoral and metaphyseal-diaphyseal angles.
	 */
	public static final String TIBIOFEMORAL_ANGLE = "Tibiofemoral_Angle";
	public static final String METAPHYSEAL_DIAPHYSEAL_ANGLE = "Metaphyseal-Diaphyseal_Angle";

	//Spine planning
    public static final String T10L2COBB_SPINE = "T10L2cobb_spine";
	/**
	 * Spine keys end in "_spine"; these name Cobb, balance and plumb values.
	 */
	public static final String T12S1COBB_SPINE = "T12S1cobb_spine";
	public static final String T2T12COBB_SPINE = "T2T12cobb_spine";
	public static final String T5T12COBB_SPINE = "T5T12cobb_spine";
	public static final String C7PLCSVL_BALANCE_SPINE = "C7PLCSVL_Balance_spine";
	public static final String TCSVLPLUMB_SPINE = "TCSVLplumb_spine";
	public static final String LCSVLPLUMB_SPINE = "LCSVLplumb_spine";

	/**
	 * Keys for pelvic incidence, tilt and sacral slope.
	 */
	public static final String PELVIC_INCIDENCE = "Pelvic_incidence";
	public static final String PELVIC_TILT = "Pelvic_Tilt";
	public static final String SACRAL_SLOPE = "Sacral_Slope";

	/**
	 * Keys for curve regions and the thoracic shift.
	 */
	public static final String PROXIMAL_THORACIC_SPINE = "Proximal_Thoracic_spine";
	public static final String MAIN_THORACIC_SPINE = "Main_Thoracic_spine";
	public static final String THORACOLUMBAR_SPINE = "Thoracolumbar_spine";
    public static final String THORACIC_SHIFT_SPINE = "Thoracic_Shift_spine";

	/**
	 * Key for a grade value; the ROMAN_NUMERALS unit code formats values as whole-number numerals.
	 */
	public static final String RISSER_GRADE = "Risser_Grade_spine";

	/**
	 * One key per vertebra label, from cervical through coccygeal.
	 */
	public static final String NASH_MOE_C1 = "nash_moe_C1";
	public static final String NASH_MOE_C2 = "nash_moe_C2";
	public static final String NASH_MOE_C3 = "nash_moe_C3";
	public static final String NASH_MOE_C4 = "nash_moe_C4";
	public static final String NASH_MOE_C5 = "nash_moe_C5";
	public static final String NASH_MOE_C6 = "nash_moe_C6";
	public static final String NASH_MOE_C7 = "nash_moe_C7";
	public static final String NASH_MOE_T1 = "nash_moe_T1";
    public static final String NASH_MOE_T2 = "nash_moe_T2";
	public static final String NASH_MOE_T3 = "nash_moe_T3";
	public static final String NASH_MOE_T4 = "nash_moe_T4";
	public static final String NASH_MOE_T5 = "nash_moe_T5";
	public static final String NASH_MOE_T6 = "nash_moe_T6";
	public static final String NASH_MOE_T7 = "nash_moe_T7";
	public static final String NASH_MOE_T8 = "nash_moe_T8";
	public static final String NASH_MOE_T9 = "nash_moe_T9";
	public static final String NASH_MOE_T10 = "nash_moe_T10";
	public static final String NASH_MOE_T11 = "nash_moe_T11";
	public static final String NASH_MOE_T12 = "nash_moe_T12";
	public static final String NASH_MOE_T13 = "nash_moe_T13";
	public static final String NASH_MOE_L1 = "nash_moe_L1";
	public static final String NASH_MOE_L2 = "nash_moe_L2";
	public static final String NASH_MOE_L3 = "nash_moe_L3";
	public static final String NASH_MOE_L4 = "nash_moe_L4";
	public static final String NASH_MOE_L5 = "nash_moe_L5";
	public static final String NASH_MOE_L6 = "nash_moe_L6";
	public static final String NASH_MOE_S1 = "nash_moe_S1";
	public static final String NASH_MOE_S2 = "nash_moe_S2";
	public static final String NASH_MOE_S3 = "nash_moe_S3";
	public static final String NASH_MOE_S4 = "nash_moe_S4";
	public static final String NASH_MOE_S5 = "nash_moe_S5";
	public static final String NASH_MOE_Co1 = "nash_moe_Co1";
	public static final String NASH_MOE_Co2 = "nash_moe_Co2";
	public static final String NASH_MOE_Co3 = "nash_moe_Co3";
	public static final String NASH_MOE_Co4 = "nash_moe_Co4";

	/**
	 * Keys for reference X and Y positions of the cup and head.
	 */
	public static final String ACETABULAR_CUP_REF_X = "AcetabularCupRefX";
	public static final String ACETABULAR_CUP_REF_Y = "AcetabularCupRefY";
	public static final String FEMORAL_HEAD_REF_KEY_X = "FemoralHeadRefX";
	public static final String FEMORAL_HEAD_REF_KEY_Y = "FemoralHeadRefY";
	/**
	 * This string is the same as FEMORAL_SHAFT_ANG_AP_KEY, so the two constants name the same
	 * stored key.
	 */
	public static final String FEMORAL_SHAFT_ANGLE_KEY = "FemoralShaftAngle";
	/**
	 * Keys ending in "Vet" form their own group, separate from the human keys above.
	 */
	public static final String NORBERG_ANGLE_VET = "NorbergAngleVet";

	/**
	 * Keys for the TPLO values, saw blade values and the three lettered measurements.
	 */
	public static final String TPLO_CORRECTED_ANG_VET = "TPLOCorrectedAngVet";
	public static final String TPLO_CORRECTION_DIST_VET = "TPLOCorrectionDistVet";
	public static final String TIBIAL_PLATEAU_ANGLE_VET = "TibialPlateauAngleVet";
	public static final String TPLO_POSTOP_TPA_VET = "TPLOPostopTpaVet";
	public static final String TPLO_TARGET_TPA_VET = "TPLOTargetTpaVet";
	public static final String TPLO_TPA_DEVIATION_VET = "TPLOTpaDeviationVet";
	public static final String TPLO_TPA_IDEAL_DEV_VET = "TPLOTpaIdealDevVet";
	public static final String SHARPEY_OST_DIST_VET = "SharpeyOstDistVet";
	public static final String SAW_BLADE_RADIUS_VET = "SawBladeRadiusVet";
	public static final String SAW_BLADE_ARC_VET = "SawBladeArcVet";
	public static final String TPLO_MEASUREMENT_A_VET = "TPLOMeasurementAVet";
	public static final String TPLO_MEASUREMENT_B_VET = "TPLOMeasurementBVet";
	public static final String TPLO_MEASUREMENT_C_VET = "TPLOMeasurementCVet";

	/**
	 * Limb length keys ending in "Vet", separate from the leg length keys above.
	 */
	public static final String RIGHT_LIMB_EXCESS_LENGTH_VET = "RightLimbExcessVet";
	public static final String LIMB_LENGTH_DISCREPANCY_VET = "LimbLengthDiscrepancyVet";

	/**
	 * Maps a key to the change code sent to observers when that key changes; keys not listed here
	 * cause a plain notifyObservers() call. As a TreeMap with no comparator, it orders and finds
	 * keys by MeasurementKey's natural ordering.
	 */
	private static final Map<MeasurementKey, Integer> mNotificationTypes = new TreeMap<MeasurementKey, Integer>();
	static{
		// Boxes the change code once so every notification for this key passes the same Integer.
		Integer legLengthDiscrepancy = new Integer(LEG_LENGTH_DISCREPANCY_CHANGE);
		mNotificationTypes.put(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY, legLengthDiscrepancy);
	}

	/**
	 * Shared notifier for every change in this object; clear() removes all its observers, so
	 * observers must register again after a clear.
	 */
	public transient Observable mObservable;

	/**
	 * Laterality used by the String-keyed lookups and by the wizard filter when the caller gives
	 * no laterality; reset to NONE by clear().
	 */
	private transient MeasurementLaterality tSavedMeasurementLaterality = MeasurementLaterality.NONE;

	/**
	 * Unit codes stored in each MeasurementItem; formatValue, getUnits and isUncalibrated each
	 * switch on them. The digit suffix sets the minimum number of decimals, and MILLIMETERS0
	 * always uses asString0.
	 */
	public static final int NO_UNIT = -1;

	public static final int DEFAULT_UNIT = 0;
	public static final int MILLIMETERS = 1;
	public static final int INCHES = 2;
	public static final int DEGREES = 3;
	public static final int RADIANS = 4;
	public static final int MILLIMETERS1 = 5;
	public static final int MILLIMETERS2 = 6;
	public static final int MILLIMETERS3 = 7;
	public static final int DEGREES1 = 8;
	public static final int RADIANS1 = 9;
	public static final int INCHES1 = 10;
	public static final int INCHES2 = 11;
	public static final int INCHES3 = 12;
	public static final int PERCENT = 13;
	public static final int CENTIMETERS = 14;
	public static final int MILLIMETERS0 = 15;
	public static final int ROMAN_NUMERALS = 16;
	/**
	 * Unit names used by getUnits, as distinct from the display suffixes below that are appended
	 * to formatted values.
	 */
	public static final String MILLIMETERS_ACRONYM = mResBundle.getString("millimeters_acronym");
	private static final String INCHES_STR = mResBundle.getString("inch");
	private static final String DEGREES_STR = mResBundle.getString("degree");
	private static final String PERCENT_STR = mResBundle.getString("percent");
	private static final String RADIANS_STR = mResBundle.getString("radians");
    private static final String CENTIMETERS_STR = mResBundle.getString("centimeters_acronym");
	/**
	 * Millimetre and centimetre suffixes start with a space; the inch, radian and percent symbols
	 * are appended directly.
	 */
	public static final String MILLIMETERS_DISPLAY = ' ' + MILLIMETERS_ACRONYM;
    public static final String CENTIMETERS_DISPLAY = ' ' + CENTIMETERS_STR;
    public static final String INCH_DISPLAY = mResBundle.getString("inch_symbol");
	public static final String RADIAN_DISPLAY = mResBundle.getString("radian_symbol");
	public static final String PERCENT_DISPLAY = mResBundle.getString("percent_symbol");
	public static final String APPROX_DISPLAY = mResBundle.getString("approx_symbol");
	/**
	 * Sentinel meaning a value is not set; MeasurementItem.isSet compares against it exactly.
	 */
	public static final double NOT_SET_VALUE = -999999999;

	/**
	 * Key to view to MeasurementMap. The inner HashMap allows a null view, which addMeasurement
	 * treats as a view-less entry.
	 */
	private Map<MeasurementKey, Map<TemplatingView, MeasurementMap>> mMeasurementKeyToViewMap;
	
	/**
	 * mObservable must be assigned before clear() runs, because clear() calls deleteObservers on
	 * it.
	 */
	public Measurements(){
		mObservable = new OVAutoObservable(getClass());
		// Registration means prefsChanged is called when user preferences change.
		OVPreferences.registerPreferencesChangedListener(this, OVPreferences.USER_PREFS);
		mMeasurementKeyToViewMap = new TreeMap<MeasurementKey, Map<TemplatingView,MeasurementMap>>();
		clear();
	}

	public void addObserver(Observer obs){
		mObservable.addObserver(obs);
	}

	public void deleteObserver(Observer o){
		mObservable.deleteObserver(o);
	}

	/**
	 * Sends an argument-less notification so observers reformat values with the new precision.
	 */
	public void prefsChanged(){
		mObservable.notifyObservers();
	}
	
	/**
	 * Collects every view that has a MeasurementMap under any key; a view whose map is empty or
	 * only hidden is still included.
	 */
	public Set<TemplatingView> getMeasuredTemplatingViews(){
		// Capacity 8 only sizes the set; it grows as needed.
		Set<TemplatingView> measuredTemplatingViews = new HashSet<TemplatingView>(8);
		for(Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap : mMeasurementKeyToViewMap.values()){
			measuredTemplatingViews.addAll(viewToMsrmtMapMap.keySet());
		}
		return measuredTemplatingViews;
	}
	
	/**
	 * True only if the view has at least one item that is both visible and set, i.e. not equal to
	 * NOT_SET_VALUE. Because getMeasurementItem can fall back, an item may be checked once for
	 * each laterality in the map.
	 */
	public boolean hasMeasurements(TemplatingView view){
		for(Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap : mMeasurementKeyToViewMap.values()){
			MeasurementMap measurementMap = viewToMsrmtMapMap.get(view);
			if(measurementMap != null){
				for(MeasurementLaterality mLat : measurementMap.getLateralities()){
					MeasurementItem item = measurementMap.getMeasurementItem(mLat);
					if(item != null && !item.isHidden() && item.isSet()){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the TreeMap's live key set, so later adds and clears show through it.
	 */
	public Set<MeasurementKey> getMeasurementKeys(){
		return mMeasurementKeyToViewMap.keySet();
	}

	/**
	 * Writes one MeasurementItemArchive per stored item, covering every key, view and laterality.
	 * Only the view ID, key text, hidden flag and laterality are archived, not the value.
	 */
	void saveArchiveItems(ObjectArchiveStream save) throws IOException, ClassNotFoundException{
		Set<MeasurementKey> measurementKeys = getMeasurementKeys();
		for(final MeasurementKey measurementKey : measurementKeys){
			Map<TemplatingView, MeasurementMap> map = mMeasurementKeyToViewMap.get(measurementKey);
			for(Map.Entry<TemplatingView, MeasurementMap> entry : map.entrySet()){
				TemplatingView templatingView = entry.getKey();
				MeasurementMap measurementMap = entry.getValue();
				if(measurementMap != null){
					for(MeasurementLaterality laterality : measurementMap.getLateralities()){
						MeasurementItem item = measurementMap.getMeasurementItem(laterality);
						// The item comes from getMeasurementItem, so a laterality with no exact
						// item can archive the RESTORED or NONE item in its place.
						if(item != null){
							MeasurementItemArchive archiveItem = new MeasurementItemArchive(templatingView, laterality, measurementKey, item);
							save.writeComplexObject(archiveItem, DranoRaArchivable.MEASUREMENT_ARC_ITEM_ARC);
						}
					}
				}
			}
		}
	}


	/**
	 * Restores hidden flags onto measurements that are already present; it adds no measurements,
	 * so the values must be added before this runs. Observers are notified once at the end,
	 * whether or not any flag was restored.
	 */
	void restoreArchiveItems(Series series, Set<MeasurementItemArchive> set) {
		for(MeasurementItemArchive measurementItemArchive : set){
			String key = measurementItemArchive.getKey();
			boolean found = false;
			// First tries an exact match: the archived key text mapped to a static key, the view
			// found by its unique ID in the series' view list, and the archived laterality.
			Map<TemplatingView, MeasurementMap> map = mMeasurementKeyToViewMap.get(StaticMeasurementKey.getMeasurementKey(key));
			if(map != null){
				TemplatingViewList tvl = series.getViewList();
				MeasurementMap measurementMap = map.get(tvl.getTemplatingView(measurementItemArchive.getViewID()));
				if(measurementMap != null){
					MeasurementItem item = measurementMap.getMeasurementItem(measurementItemArchive.getLaterality());
					if(item != null){
						item.setHidden(measurementItemArchive.isHidden());
						found = true;
					}
				}
			}
			// Archives from non-static keys store the report label instead of the key, so the
			// fallback scans every item for a matching label. It sets the hidden flag on every
			// match, so two items sharing a label both receive it.
			if(!found){
				//Must be an old style <key,value> file ... look the key up by report label instead
				Set<MeasurementKey> measurementKeys = getMeasurementKeys();
				for(final MeasurementKey measurementKey : measurementKeys){
					map = mMeasurementKeyToViewMap.get(measurementKey);
					for(Map.Entry<TemplatingView, MeasurementMap> entry : map.entrySet()){
						MeasurementMap measurementMap = entry.getValue();
						if(measurementMap != null){
							for(MeasurementLaterality laterality : measurementMap.getLateralities()){
								MeasurementItem item = measurementMap.getMeasurementItem(laterality);
								if(item != null && key.equals(item.getReportLabel())){
									item.setHidden(measurementItemArchive.isHidden());
									found = true;
								}
							}
						}						
					}
				}
			}
		}
		mObservable.notifyObservers();
	}
	
	/**
	 * Removes all observers and measurements and resets the saved laterality, so callers must add
	 * their observers again afterwards.
	 */
	public void clear(){
		mObservable.deleteObservers();
		DisposeUtils.clearMap(mMeasurementKeyToViewMap);
		tSavedMeasurementLaterality = MeasurementLaterality.NONE;
	}

	/**
	 * Turns a value and unit code into display text. undecorated drops the unit suffix, but only
	 * for the millimetre and centimetre cases; the inch, angle and percent cases always add their
	 * symbol. MILLIMETERS, DEFAULT_UNIT and any unknown code take the default branch, which uses
	 * the preference precision.
	 */
	public static String formatValue(double num, int unit, boolean undecorated) {

		String val;
		switch (unit) {
			case NO_UNIT:
				val = NumberParser.asString(num);
				break;
			case INCHES:
				val = formatInchValue(num);
				break;
			case DEGREES:
				val = formatDegreeValue(num);
				break;
			case RADIANS:
				val = formatRadianValue(num);
				break;
			case MILLIMETERS1:
				val = formatMM(num, 1, undecorated);
				break;
			case MILLIMETERS2:
				val = formatMM(num, 2, undecorated);
				break;
			case MILLIMETERS3:
				val = formatMM(num, 3, undecorated);
				break;
			case DEGREES1:
				val = formatDegree1Value(num);
				break;
			case RADIANS1:
				val = formatRadian1Value(num);
				break;
			case INCHES1:
				val = formatInch1Value(num);
				break;
			case INCHES2:
				val = formatInch2Value(num);
				break;
			case INCHES3:
				val = formatInch3Value(num);
				break;
			case PERCENT:
				val = formatPercentValue(num);
				break;
			case CENTIMETERS:
				val = formatCM(num, undecorated);
				break;
			case MILLIMETERS0:
				val = formatMM0(num, undecorated);
				break;
			case ROMAN_NUMERALS:
				// The cast truncates toward zero, so 3.7 is formatted as the numeral for 3.
				val = RomanNumeralGenerator.asString0((int) num);
				break;
				
			case MILLIMETERS:
			default:
				val = formatMM(num, 0, undecorated);
				break;
		}
		return val;
	}

	/**
	 * Public shorthands for the decorated millimetre formats; formatMMValue uses the preference
	 * precision.
	 */
	public static String formatMM0Value(double val){
		return formatMM0(val, false);
	}

	public static String formatMM1Value(double val){
		return formatMM(val, 1, false);
	}

	public static String formatMM2Value(double val){
		return formatMM(val, 2, false);
	}

	public static String formatMM3Value(double val){
		return formatMM(val, 3, false);
	}

	public static String formatMMValue(double len){
		return formatMM(len, 0, false);
	}

	/**
	 * Formats centimetres using asString0 and never scales the value, so the caller passes it
	 * already in centimetres.
	 */
	private static String formatCM(double len, boolean undecorated){
		final String val = NumberParser.asString0(len);
		if(undecorated){
			return val;
		}
		return val + CENTIMETERS_DISPLAY;
	}

	private static String formatMM0(double len, boolean undecorated){
		final String val = NumberParser.asString0(len);
		if(undecorated){
			return val;
		}
		return val + MILLIMETERS_DISPLAY;
	}

	/**
	 * A precision of 0 or less means the user preference is used. If that is also 0 or less, the
	 * value is rounded to the nearest half: 12.26 gives 24.52, which rounds to 25, then 12.5.
	 */
	private static String formatMM(double len, int precision, boolean undecorated){

		if(precision <= 0){
			precision = OVPreferences.getMeasuresPrecision();
		}

		final String val;
		if(precision <= 0){
			// round to the nearest half millimetre
			val = NumberParser.asString0_1(Math.round(len*2)/2.0d);
		} else {
			val = formatValue(len, precision);
		}

		if(undecorated){
			return val;
		}
		return val + MILLIMETERS_DISPLAY;
	}

	/**
	 * Converts millimetres to inches before rounding: 50.8 mm becomes 2.0 and is then formatted at
	 * the preference precision.
	 */
	public static String formatInchValue(double val)
	{
		return formatValue(val / 25.4, OVPreferences.getMeasuresPrecision()) + INCH_DISPLAY;
	}

	/**
	 * Like formatInchValue, but forces at least one decimal: a preference of 0 becomes 1, while a
	 * preference of 3 stays 3.
	 */
	public static String formatInch1Value(double val){
		int precision = OVPreferences.getMeasuresPrecision();
		if(precision < 1){
			precision = 1;
		}
		return formatValue(val / 25.4, precision) + INCH_DISPLAY;
	}

	/**
	 * Forces at least two decimals after the millimetre to inch conversion.
	 */
	public static String formatInch2Value(double val){
		int precision = OVPreferences.getMeasuresPrecision();
		if(precision < 2){
			precision = 2;
		}
		return formatValue(val / 25.4, precision) + INCH_DISPLAY;
	}

	/**
	 * Forces at least three decimals after the millimetre to inch conversion.
	 */
	public static String formatInch3Value(double val){
		int precision = OVPreferences.getMeasuresPrecision();
		if(precision < 3){
			precision = 3;
		}
		return formatValue(val / 25.4, precision) + INCH_DISPLAY;
	}
	
	/**
	 * Converts the stored value with Math.toDegrees before formatting at the preference precision.
	 */
	public static String formatRadianValue(double val){
		return formatValue(Math.toDegrees(val), OVPreferences.getMeasuresPrecision()) + RADIAN_DISPLAY;
	}
	
	/**
	 * Forces at least one decimal after the Math.toDegrees conversion.
	 */
	public static String formatRadian1Value(double val){
		int precision = OVPreferences.getMeasuresPrecision();
		if(precision <= 1){
			precision = 1;
		}
		return formatValue(Math.toDegrees(val), precision) + RADIAN_DISPLAY;
	}

	/**
	 * Formats the value as stored, with no conversion, at the preference precision.
	 */
	public static String formatDegreeValue(double val){
		return formatValue(val, OVPreferences.getMeasuresPrecision()) + RADIAN_DISPLAY;
	}

	/**
	 * Scales a fraction by 100 before formatting, so 0.25 is passed to asString0 as 25 and then
	 * the percent symbol is added.
	 */
	public static String formatPercentValue(double val){
		return NumberParser.asString0(val * 100) + PERCENT_DISPLAY;
	}

	/**
	 * Forces at least one decimal; the value is used as stored.
	 */
	public static String formatDegree1Value(double val){
		int precision = OVPreferences.getMeasuresPrecision();
		if(precision <= 1){
			precision = 1;
		}
		return formatValue(val, precision) + RADIAN_DISPLAY;
	}

	/**
	 * Rounds half up at the given scale using BigDecimal, then picks the NumberParser method for
	 * 3, 2 or 1 decimals. Any other precision, including values above 3, goes to asString0 after
	 * the rounding. For example, 1.25 at precision 1 rounds to 1.3. Because new BigDecimal(double)
	 * takes the exact binary value, a decimal that is not exactly representable may round down.
	 */
	private static String formatValue(double val, int precision) {
		BigDecimal bd = new BigDecimal(val);
		bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		val = bd.doubleValue();
		
		String ret;
		
		if(precision == 3){
			ret = NumberParser.asString3(val);
		} else if(precision == 2){
			ret = NumberParser.asString2(val);
		} else if (precision == 1){
			ret = NumberParser.asString1(val);
		} else {
			ret = NumberParser.asString0(val);
		}
		
		return ret;
	}

	/**
	 * Stores the laterality for the String-keyed lookups and the wizard filter; the view argument
	 * is not used.
	 */
	public void setTemporaryLaterality(MeasurementLaterality laterality, TemplatingView view){
		tSavedMeasurementLaterality = laterality;
	}
	
	/**
	 * Adds the value with no label and the DEFAULT_UNIT code.
	 */
	public void addMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view, double value, boolean uncalibrated) {
		addMeasurement(key, laterality, view, null, value, uncalibrated, DEFAULT_UNIT);
	}

	public void addMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view, String label, double value, boolean uncalibrated) {
		addMeasurement(key, laterality, view, label, value, uncalibrated, DEFAULT_UNIT);
	}
		
	/**
	 * Inserts or updates one value, creating the key and view maps when they are missing.
	 * Observers are told only when something actually changed: a new map or item, a value that is
	 * not close to the old one, or a different non-null label. A non-null label replaces the
	 * stored label, while a null label leaves it as it is.
	 */
	public void addMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view, String label, double value, boolean uncalibrated, int unit) {
		ParameterValidation.checkNotNull(new Object[]{key, laterality, view});

		boolean changeOccured = false;

		//Try to find measurement map associated with this key
		Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap = mMeasurementKeyToViewMap.get(key);
		
		if(viewToMsrmtMapMap == null){
			//Create new measurement map
			viewToMsrmtMapMap = new HashMap<TemplatingView, MeasurementMap>(8);
			mMeasurementKeyToViewMap.put(key, viewToMsrmtMapMap);
			changeOccured = true;
		}

		//Try to find measurement map associated with this view
		MeasurementMap measurementMap = viewToMsrmtMapMap.get(view);
		if(measurementMap == null){
			//Create new measurement map
			measurementMap = new MeasurementMap();
			viewToMsrmtMapMap.put(view, measurementMap);
			changeOccured = true;
		}
		
		// isItemMeasured also returns true when only a RESTORED item exists. In that case
		// getMeasurementItem returns the RESTORED item, and that item is edited instead of a new
		// one being added for this laterality.
		if(measurementMap.isItemMeasured(laterality)){
			//Modify existing measurement
			MeasurementItem measurementItemToEdit = measurementMap.getMeasurementItem(laterality);
			// A change is judged by Geometry.closeTo rather than exact equality, so tiny
			// differences in the value cause no notification. The value and calibration flag are
			// still written every time.
			if(!Geometry.closeTo(value, measurementItemToEdit.getValue()) || (label != null && !label.equals(measurementItemToEdit.getReportLabel()))){
				changeOccured = true;
			}
			measurementItemToEdit.setValue(value, uncalibrated);
			if(label != null){
				measurementItemToEdit.updateLabel(label);
			}

		} else {
			//Add new MeasurementItem.
			MeasurementItem measurementItemToAdd = new MeasurementItem(label, value, uncalibrated, unit);
			measurementMap.addMeasurementItem(laterality, measurementItemToAdd);
			changeOccured = true;
		}
				
		// After a change for a real view, removes the laterality's entry from the null-view map
		// for this key, so the same value is not kept both with and without a view.
		if(changeOccured && view != null){// Clear the view-less measure for that laterality once a real view has one
			MeasurementMap noViewMeasurementMap = viewToMsrmtMapMap.get(null);
			if(noViewMeasurementMap != null){
				noViewMeasurementMap.removeMeasurementItem(laterality);
			}
		}

		// Keys listed in mNotificationTypes send their change code; all other keys send a
		// notification with no argument.
		if(changeOccured){
			Integer changeID = mNotificationTypes.get(key);
			if(changeID != null) {
				mObservable.notifyObservers(changeID);
			}else {
				mObservable.notifyObservers();
			}
		}
	}

	/**
	 * Removes the item and notifies observers, passing the key itself as the argument rather than
	 * a change code.
	 */
	public boolean removeMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view) {
		return removeMeasurement(key, laterality, view, true);
	}
	
	/**
	 * Compares views by reference, so it removes only from the entry whose view is the same
	 * object. It removes only the exact laterality, with no RESTORED or NONE fallback. It returns
	 * true if an item was removed; the empty view and key maps are left in place.
	 */
	private boolean removeMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view, boolean notify) {
		
		boolean removed = false;
		Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap = mMeasurementKeyToViewMap.get(key);
		if(viewToMsrmtMapMap != null){
			for(Map.Entry<TemplatingView, MeasurementMap> viewToMsrmtMapMapEntry : viewToMsrmtMapMap.entrySet()){
				TemplatingView measuredView = viewToMsrmtMapMapEntry.getKey();
				if(measuredView == view ){
					MeasurementMap measurementMap = viewToMsrmtMapMapEntry.getValue();
					if(measurementMap != null){
						boolean removeOccured = measurementMap.removeMeasurementItem(laterality) != null;				
						removed = removed || removeOccured;
					}
				}
			}
		}

		if(removed && notify){
			mObservable.notifyObservers(key);
		}
		
		return removed;
	}

	/**
	 * Hides the item found for the laterality, using the RESTORED or NONE fallback, and notifies
	 * only if the flag actually changed. A missing key, view or item does nothing.
	 */
	public void hideMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view) {

    	if(mMeasurementKeyToViewMap.containsKey(key)){
			MeasurementMap map = null;
			try {
				map = getMeasurementMap(key, view, SILENTLY_RETURN_NULL);
			} catch (KeyNotFoundException e) {
				//Do nothing ok
			}
			if(map != null){
				MeasurementItem item = map.getMeasurementItem(laterality);
				if(item != null){
					boolean changed = item.setHidden(true);
					if(changed){
						mObservable.notifyObservers();
					}
				}
			}			
		}
	}

	/**
	 * Clears the hidden flag on every item of the view under every key and sends a single
	 * notification if any flag changed.
	 */
	public void showHiddenMeasurements(TemplatingView templatingView) {

		boolean unhiddenSomeMeasurements = false;

		for(Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap : mMeasurementKeyToViewMap.values()){
			MeasurementMap measurementMap = viewToMsrmtMapMap.get(templatingView);
			if(measurementMap != null){
				for(MeasurementLaterality mLat : measurementMap.getLateralities()){
					MeasurementItem measurement = measurementMap.getMeasurementItem(mLat);
					if(measurement != null){
						boolean changed = measurement.setHidden(false);
						if(changed){
							unhiddenSomeMeasurements = true;
						}
					}
				}
			}
		}

		if(unhiddenSomeMeasurements){
			mObservable.notifyObservers();
		}
	}

	/**
	 * Picks the prosthesis wizards of the view whose laterality is the same object as the saved
	 * temporary laterality; it compares with == rather than equals.
	 */
	public Vector<Wizard> getTemporySetSingleSideProsthesisWizards(TemplatingView view){
		Vector<Wizard> vector = new Vector<Wizard>();
		Iterator<Wizard> wizIterator = view.getWizardIterator();
		while(wizIterator.hasNext()) {
			Wizard wiz = wizIterator.next();
			if (wiz instanceof ProsthesisWizard && wiz.getLaterality() == tSavedMeasurementLaterality) {
				vector.add(wiz);
			}
		}
		return vector;
	}
	
	/**
	 * Finds a MeasurementMap for the given view, stored under the
	 * specified measurement key and tests for the existence of a
	 * MeasurementItem object associated with the specified laterality.
	 *
	 * If key doesn't exist in the measurements table, then
	 * <code>false</code> is returned
	 *
	 * @param key The key under which the associated measurement exists
	 * @param laterality The laterality of the measurement
	 * @param view The view the measurement belongs to
	 * @return <code>true</code> if the MeasurementItem object associated
	 * with laterality was found
	 */
	public boolean isMeasured(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view){
		// The fallback in isItemMeasured means a RESTORED item counts as measured for any
		// laterality; a NONE item counts only when NONE itself is asked for.
		boolean measured = false;
		try{
			MeasurementMap map = getMeasurementMap(key, view, SILENTLY_RETURN_NULL);
			if(map != null){
				measured = map.isItemMeasured(laterality);
			}
		}catch(KeyNotFoundException e){
		}

		return measured;
	}

	/**
	 * Maps the string to a static key and uses the saved temporary laterality.
	 */
	public boolean isMeasured(String key) {
		return isMeasured(StaticMeasurementKey.getMeasurementKey(key), tSavedMeasurementLaterality);
	}

	/**
	 * True if any view under the key has the laterality or a RESTORED item; a missing key returns
	 * false instead of throwing.
	 */
	public boolean isMeasured(MeasurementKey key, MeasurementLaterality laterality) {
		
		try{
			Set<MeasurementItem> measurementItems = getMeasurementItems(key, laterality, SILENTLY_RETURN_NULL);
			return measurementItems.size() > 0;
		}catch(KeyNotFoundException e){
			return false;
		}		
	}

	/**
	 * Starts from true, so a missing key, a missing view, no item for the laterality, or any
	 * exception all report the measurement as hidden.
	 */
	public boolean isHidden(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view){
		boolean hidden = true;
    	if(mMeasurementKeyToViewMap.containsKey(key)){
			try{
				MeasurementMap map = getMeasurementMap(key, view, SILENTLY_RETURN_NULL);
				if(map != null){
					if(map.isItemMeasured(laterality)){
						hidden = map.getMeasurementItem(laterality).isHidden();
					}
				}
			}catch(Exception e){
				//Ignore -- return true if there were any exceptions
			}			
		}
		return hidden;
	}

	/**
	 * Uses the saved temporary laterality; it throws IllegalStateException if nothing is found.
	 */
	public double getMeasurement(String string) {
		return getMeasurement(StaticMeasurementKey.getMeasurementKey(string), tSavedMeasurementLaterality);
	}
	
	/**
	 * Returns the average of the measurements stored under the key for the
	 * laterality across all views.
	 *
	 * @param key MeasurementKey representing the measurement key in question.
	 * @param laterality MeasurementLaterality representing the laterality in question.
	 * @return double representing the measurement obtained.
	 * @throws IllegalStateException if the key doesn't find a map or if no measurements
	 * were obtained under that key.
	 */
	public double getMeasurement(MeasurementKey key, MeasurementLaterality laterality) throws IllegalStateException {
		// The items come from a HashSet of distinct objects, so the average has one term per view.
		// For example, 10 in one view and 14 in another give 24 / 2 = 12. A key with no item for
		// the laterality gives count 0, which is turned into an exception rather than a division
		// by zero.
		double value = 0.0;
		int count = 0;
		try{
			Set<MeasurementItem> measurementItems = getMeasurementItems(key, laterality, THROW_EXCEPTIONS);
			for(MeasurementItem mi : measurementItems){
				value += mi.getValue();
				count++;
			}			
			if(count == 0){
				throw new KeyNotFoundException(key);
			}
		}catch(KeyNotFoundException e){
			throw new IllegalStateException("Unable to get measurement due to KeyNotFoundException", e);
		}
		return value/count;
	}

	/**
	 * Reads the single item for one view, with the RESTORED and NONE fallback. Both a missing key
	 * or view and a missing laterality are raised as IllegalStateException, with the cause
	 * attached.
	 */
	public double getMeasurement(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view)
					throws IllegalStateException {

		try {
			MeasurementItem mi = getMeasurementMap(key, view, THROW_EXCEPTIONS).getMeasurementItem(laterality);
			if (mi == null) {
				Exception e = new LateralityNotFoundException(laterality);
				throw new IllegalStateException("Unable to get measurement due to LateralityNotFoundException", e);
			}
			return mi.getValue();
		} catch (KeyNotFoundException e) {
			throw new IllegalStateException("Unable to get measurement due to KeyNotFoundException", e);
		}
	}

	/**
	 * Returns the unit name from getUnits rather than the unit code; a missing key or view throws
	 * KeyNotFoundException.
	 */
	public String getMeasurementUnits(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view)
					throws LateralityNotFoundException, KeyNotFoundException{
		MeasurementItem mi = getMeasurementMap(key, view, THROW_EXCEPTIONS).getMeasurementItem(laterality);
		if (mi == null) {
			throw new LateralityNotFoundException(laterality);
		}
		return mi.getUnits();
	}

	/**
	 * Gathers the laterality's item from every view under the key, with the RESTORED and NONE
	 * fallback. A missing key throws only in THROW_EXCEPTIONS style; otherwise it returns an empty
	 * set.
	 */
	private Set<MeasurementItem> getMeasurementItems(MeasurementKey key, MeasurementLaterality laterality, int nonExistantStyle)
			throws KeyNotFoundException{

		Set<MeasurementItem> measurementItemSet = new HashSet<MeasurementItem>();

		Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap = mMeasurementKeyToViewMap.get(key);
		if(viewToMsrmtMapMap == null){
			if(nonExistantStyle == THROW_EXCEPTIONS){
				throw new KeyNotFoundException(key);
			}
		} else {
			for(MeasurementMap measurementMap : viewToMsrmtMapMap.values()){
				if(measurementMap != null && measurementMap.isItemMeasured(laterality)){
					measurementItemSet.add(measurementMap.getMeasurementItem(laterality));
				}
			}
		}
		return measurementItemSet;
	}

	/**
	 * For a missing key, CREATE adds an empty view map and then goes on to the view lookup, while
	 * SILENTLY_RETURN_NULL returns null and THROW_EXCEPTIONS throws. CREATE never causes an
	 * observer notification.
	 */
	public MeasurementMap getMeasurementMap(MeasurementKey key, TemplatingView view, int nonExistantStyle) throws KeyNotFoundException{

		//Try to find measurement map associated with this key
		Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap = mMeasurementKeyToViewMap.get(key);

		if(viewToMsrmtMapMap == null){
			//Measurement Map doesn't exist -- what should we do...
			if(nonExistantStyle == THROW_EXCEPTIONS){
				throw new KeyNotFoundException(key);
			} else if(nonExistantStyle == SILENTLY_RETURN_NULL){
				return null;
			}
			
			//If here then this is a create operation
			viewToMsrmtMapMap = new HashMap<TemplatingView, MeasurementMap>(8);			
			mMeasurementKeyToViewMap.put(key, viewToMsrmtMapMap);			
		}

		return getMeasurementMap(key, view, nonExistantStyle, viewToMsrmtMapMap);
	}

	/**
	 * For a missing view, CREATE adds an empty MeasurementMap and THROW_EXCEPTIONS throws. Any
	 * other style, such as SILENTLY_RETURN_NULL, returns null.
	 */
	private MeasurementMap getMeasurementMap(MeasurementKey key, TemplatingView view, int nonExistantStyle,
			Map<TemplatingView, MeasurementMap> viewToMsrmtMapMap) throws KeyNotFoundException {

		MeasurementMap measurementMap = viewToMsrmtMapMap.get(view);
		if(measurementMap == null){
			//Measurement Map doesn't exist -- what should we do...
			if(nonExistantStyle == CREATE){
				measurementMap = new MeasurementMap();
				viewToMsrmtMapMap.put(view, measurementMap);				
			} else if(nonExistantStyle == THROW_EXCEPTIONS){
				throw new KeyNotFoundException(key);
			}
		}

		return measurementMap;
	}

	/**
	 * A missing key or view both raise KeyNotFoundException; the laterality rules are those of
	 * MeasurementMap.getReportLabel.
	 */
	public String getReportLabel(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view)
			throws KeyNotFoundException, LateralityNotFoundException{
		String label = null;
		if(mMeasurementKeyToViewMap.containsKey(key)){
			MeasurementMap map = getMeasurementMap(key, view, THROW_EXCEPTIONS);
			label = map.getReportLabel(laterality);
			return label;
		}
		throw new KeyNotFoundException(key);
	}

	/**
	 * Unlike the label lookup, the value needs an exact item for the laterality, so a map that
	 * holds only RESTORED or NONE throws LateralityNotFoundException.
	 */
	public String getReportValue(MeasurementKey key, MeasurementLaterality laterality, TemplatingView view)
			throws KeyNotFoundException, LateralityNotFoundException{
		String reportValue = null;
		if(mMeasurementKeyToViewMap.containsKey(key)){
			MeasurementMap map = getMeasurementMap(key, view, THROW_EXCEPTIONS);
			reportValue = map.getReportValue(laterality);
			return reportValue;
		}
		throw new KeyNotFoundException(key);
	}

	/**
	 * Base for the lookup exceptions; its constructors are private, so only code inside
	 * Measurements can create them.
	 */
	public static class MeasurementException extends Exception{

		private MeasurementException(String message) {
			super(message);
		}

		private MeasurementException(String message, Throwable cause){
			super(message, cause);
		}
	}

	/**
	 * Raised when a MeasurementMap has no usable item for the requested laterality.
	 */
	public static class LateralityNotFoundException extends MeasurementException{

		private LateralityNotFoundException(MeasurementLaterality laterality){
			super("Laterality not found: <" + laterality + '>');
		}
	}

	/**
	 * Raised when a key, and in several methods also a view, has no map; its constructor is
	 * package-private.
	 */
	public static class KeyNotFoundException extends MeasurementException{

		KeyNotFoundException(MeasurementKey key){
			super("Metric Key not found: <" + key + '>');
		}		
	}
	
	/**
	 * Holds one item per laterality for a single key and view; its private constructor means only
	 * Measurements creates these.
	 */
	public static class MeasurementMap{

		/**
		 * Set only through setKey; the map logic in Measurements reads the key from the outer map
		 * instead of from this field.
		 */
		MeasurementKey mKey;

		/**
		 * The TreeMap orders entries by MeasurementLaterality's natural ordering, which sets the
		 * order getLateralities returns.
		 */
		Map<MeasurementLaterality, MeasurementItem> measurementMap = new TreeMap<MeasurementLaterality, MeasurementItem>();

		private MeasurementMap(){
		}

		public void setKey(MeasurementKey key){
			mKey = key;
		}

		public MeasurementKey getKey(){
			return mKey;
		}

		private MeasurementItem addMeasurementItem(MeasurementLaterality laterality, MeasurementItem measurement){
			return measurementMap.put(laterality, measurement);
		}

		private MeasurementItem removeMeasurementItem(MeasurementLaterality laterality){
			return measurementMap.remove(laterality);
		}
		
		/**
		 * A RESTORED entry makes every laterality count as measured, but a NONE entry does not;
		 * getMeasurementItem still falls back to NONE.
		 */
		public boolean isItemMeasured(MeasurementLaterality laterality){
			boolean contains = measurementMap.containsKey(laterality);
			if(!contains){
				contains = measurementMap.containsKey(MeasurementLaterality.RESTORED);
			}
			return contains;
		}
		
		/**
		 * Throws if the laterality has no exact item, with no fallback. It compares the value with
		 * exact != rather than closeTo, and returns whether anything changed.
		 */
		private boolean setMeasurementItem(MeasurementLaterality laterality, double val, boolean uncalibrated)
				throws LateralityNotFoundException {

			boolean measurementSet = false;
			final MeasurementItem measure = measurementMap.get(laterality);
			if(measure == null){
                throw new LateralityNotFoundException(laterality);
			}

			if(measure.getValue() != val || measure.isUncalibrated() != uncalibrated){
				measure.setValue(val, uncalibrated);
				measurementSet = true;
			}

			return measurementSet;
		}
		
		/**
		 * Looks up the exact laterality first, then RESTORED, then NONE, and returns null if none
		 * of them exists.
		 */
		public MeasurementItem getMeasurementItem(MeasurementLaterality laterality){
			MeasurementItem measurement = measurementMap.get(laterality);
			if(measurement == null){
				measurement = measurementMap.get(MeasurementLaterality.RESTORED);
				if(measurement == null){
					measurement = measurementMap.get(MeasurementLaterality.NONE);
				}
			}
			return measurement;
		}
				
		/**
		 * An empty map returns an empty label instead of throwing. Otherwise the label comes from
		 * the exact laterality, or from a RESTORED or NONE fallback when one exists, and it throws
		 * if none of these is present.
		 */
		public String getReportLabel(MeasurementLaterality laterality) throws LateralityNotFoundException{
			String label = "";
			if(!measurementMap.isEmpty()){
				MeasurementItem item;
				if(measurementMap.containsKey(laterality)) {
					item = getMeasurementItem(laterality);
					if(item != null){
						label = item.getReportLabel();
					} else {
						throw new LateralityNotFoundException(laterality);
					}
				} else if(measurementMap.containsKey(MeasurementLaterality.NONE) || measurementMap.containsKey(MeasurementLaterality.RESTORED)) {
					item = getMeasurementItem(laterality);
					if(item != null){
						label = item.getReportLabel();
					} else {
						throw new LateralityNotFoundException(laterality);
					}
				} else {
					throw new LateralityNotFoundException(laterality);
				}
			}
			return label;
		}

		/**
		 * Prefixes the approximate symbol when the item reports itself uncalibrated, which only
		 * length units can do. The value text comes from MeasurementItem.getReportValue.
		 */
		public String getReportValue(MeasurementLaterality laterality) throws LateralityNotFoundException{
			if(measurementMap.containsKey(laterality)) {
				MeasurementItem val = getMeasurementItem(laterality);
				if(val != null){
					String approx = val.isUncalibrated() ? APPROX_DISPLAY : "";
					return approx + val.getReportValue();
				}
				throw new LateralityNotFoundException(laterality);
			}
			throw new LateralityNotFoundException(laterality);
		}
		
		/**
		 * Live key set of the TreeMap; removing an item while iterating over it would break the
		 * loops that walk it.
		 */
		public Set<MeasurementLaterality> getLateralities(){
			return measurementMap.keySet();
		}

	}
	
	/**
	 * Archive record carrying only what is needed to restore a hidden flag: view ID, laterality,
	 * key text and hidden state.
	 */
	public static class MeasurementItemArchive implements MTLArchivable{

		/**
		 * The view ID is written explicitly in saveObjectArchiveData, so it is archived even
		 * though the field is transient.
		 */
		private transient int mViewID;
		private MeasurementLaterality mLaterality;
		private String mKey;
		private boolean mIsHidden;

		public MeasurementItemArchive(TemplatingView view, MeasurementLaterality laterality, MeasurementKey key, MeasurementItem item){
			mViewID = view.getUniqueID();
			mLaterality = laterality;
			// Static keys are stored by their key string. Other keys are stored by the item's
			// report label, which is why restoreArchiveItems falls back to matching labels.
			if(key instanceof StaticMeasurementKey){
				mKey = key.getKey();
			} else {
				mKey = item.getReportLabel();
			}
			mIsHidden = item.isHidden();
		}

		/**
		 * No-argument constructor for the restore path, which fills the fields one tag at a time.
		 */
		public MeasurementItemArchive(){
		}

		public final int getViewID() {
			return mViewID;
		}

		public final MeasurementLaterality getLaterality() {
			return mLaterality;
		}

		public final String getKey() {
			return mKey;
		}

		public final boolean isHidden(){
			return mIsHidden;
		}

		/**
		 * Writes each field under its own tag; restoreObjectArchiveData reads the same tags back,
		 * so a tag and its read must be changed together.
		 */
		public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
			save.writeInt(getViewID(), DranoRaArchivable.MEASUREMENT_ARC_ITEM_VIEW_REF_ARC);
			save.writeSimpleObject(getKey(), DranoRaArchivable.MEASUREMENT_ARC_ITEM_KEY_ARC);
			save.writeBoolean(isHidden(), DranoRaArchivable.MEASUREMENT_ARC_ITEM_HIDDEN_ARC);
			// The laterality is stored as its archive string and read back through
			// getMeasurementLaterality.
			save.writeSimpleObject(getLaterality().getArchiveString(), -200070);
		}

		public void restoreObjectArchiveData(ObjectRestoreStream save) throws OptionalDataException, ClassNotFoundException,
		IOException {
			// Called once per tagged entry; the class ID picks which field to fill, and unknown
			// tags are skipped so that extra fields can still be read.
			switch (save.getClassID()) {
			case DranoRaArchivable.MEASUREMENT_ARC_ITEM_VIEW_REF_ARC:
				mViewID = save.readInt();
				break;
			case DranoRaArchivable.MEASUREMENT_ARC_ITEM_KEY_ARC:
				mKey = (String) save.readObject();
				break;
			case DranoRaArchivable.MEASUREMENT_ARC_ITEM_HIDDEN_ARC:
				mIsHidden = save.readBoolean();
				break;
			case -200070:
				mLaterality = MeasurementLaterality.getMeasurementLaterality(save.readString());
				break;
			default:
				save.skipObject();
			}       
		}

		public void restoreToAction(Object doActionArg) {
		}
	}
	
	/**
	 * One stored measurement. The unit code chosen at creation controls formatting, unit names and
	 * whether the calibration flag is reported.
	 */
	public static class MeasurementItem {

		private String mLabel;
		private double mValue;
		private int mUnits;
		private boolean mUncalibrated;
		private boolean mHidden = false;

		/**
		 * New items start visible.
		 */
		private MeasurementItem(String label, double value, boolean uncalibrated, int units){
			mLabel = label;
			mValue = value;
			mUncalibrated = uncalibrated;
			mUnits = units;
			mHidden = false;
		}

		public double getValue() {
			return mValue;
		}

		public void updateLabel(String label) {
			mLabel = label;
		}

		/**
		 * Returns whether the flag actually changed, which callers use to avoid needless
		 * notifications.
		 */
		public boolean setHidden(boolean hidden){
			boolean change = hidden != mHidden;
			mHidden = hidden;
			return change;
		}

		public boolean isHidden() {
			return mHidden;
		}
		
		/**
		 * A value counts as set unless it is exactly NOT_SET_VALUE.
		 */
		public boolean isSet(){
			return getValue() != NOT_SET_VALUE;
		}

		/**
		 * Only length and no-unit codes report the stored flag. Angle, percent and roman-numeral
		 * codes always return false, so they never get the approximate prefix.
		 */
		public boolean isUncalibrated() {
			switch(mUnits){
				case NO_UNIT:
				case DEFAULT_UNIT:
				case MILLIMETERS:
				case INCHES:
				case CENTIMETERS:
				case MILLIMETERS1:
				case MILLIMETERS2:
				case MILLIMETERS3:
				case MILLIMETERS0:
				case INCHES1:
				case INCHES2:
				case INCHES3:
					return mUncalibrated;
				default:
					return false;
			}
		}
		
		/**
		 * Writes the value and flag without any change check; callers compare values first when
		 * they need to notify.
		 */
		public void setValue(double val, boolean uncalibrated) {
			mValue = val;
			mUncalibrated = uncalibrated;
		}

		/**
		 * Maps each unit code to a name from the resource bundle. Both radian codes report the
		 * degree name. Codes with no unit, including ROMAN_NUMERALS, give an empty string, and an
		 * unknown code throws IllegalStateException.
		 */
		public String getUnits(){
			switch(mUnits){
				case NO_UNIT: return "";
				case DEFAULT_UNIT: return "";
				case MILLIMETERS:
				case MILLIMETERS1:
				case MILLIMETERS2:
				case MILLIMETERS3:
				case MILLIMETERS0:
					return MILLIMETERS_ACRONYM;
				case INCHES:
				case INCHES1:
				case INCHES2:
				case INCHES3:
					return INCHES_STR;
				case DEGREES: return DEGREES_STR;
				case DEGREES1: return DEGREES_STR;
				case RADIANS: return DEGREES_STR;
				case RADIANS1: return DEGREES_STR;
				case PERCENT: return PERCENT_STR;
                case CENTIMETERS: return CENTIMETERS_STR;
				case ROMAN_NUMERALS: return "";

				default:
					throw new IllegalStateException("Measurements.getUnits() Unknown unit identifier: " + mUnits);
			}
		}

		public String getReportLabel() {
			return mLabel;
		}
		
		/**
		 * Formats with the item's own unit code and always includes the unit suffix.
		 */
		public String getReportValue(){
			return formatValue(mValue, mUnits, false);
		}
	}
	
}
