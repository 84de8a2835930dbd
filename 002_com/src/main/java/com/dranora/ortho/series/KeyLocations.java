/*
 * Stores named points as observable Location objects in a TreeMap keyed by string, so drawing code
 * can place, move and watch named landmarks. When getLocation or registerInterest is asked for an
 * absent key, it creates a Location and seeds it from a table of default positions. That table is
 * built once, on the first such lookup, from the drawing model's flip axis, scaling and view:
 * right-side defaults are computed first, and each left-side default is the reflection of its
 * right-side counterpart across that axis. Moving a Location changes its own point in place,
 * clears its default flag and notifies its observers. Archiving writes each Location with its key,
 * default flag and position, and restoring puts each one back under its stored key. An instance
 * built from a restore stream needs restoreModel before any absent key is looked up, because
 * building the defaults reads the drawing model.
 */
package com.dranora.ortho.series;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.typelists.LifeStage;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;

/**
 * A class that associates String key values with {@link UPoint} objects and records observers for
 * these Key values
 * 
 */
public class KeyLocations implements DranoRaArchivable, MTLDisposable 
{
    private static final boolean DIAGNOSTIC_MODE = false;
    
    // A selection of pre-defined keys for certain common points of interest
    public static final String FEMORAL_HEAD_PROSTHESIS_CENTER_LEFT = "FemoralHeadProsthesisCenterLeft";
    
    /**
     * The string value of each key is what the map is keyed on, what each Location writes to the
     * archive, and what restore uses to put the Location back. Changing a value therefore detaches
     * any location saved under the old string.
     */
    public static final String FEMORAL_HEAD_PROSTHESIS_CENTER_RIGHT = "FemoralHeadProsthesisCenterRight";
    
    /**
     * Neither the prosthesis-centre keys here nor the two above get an entry in the default table.
     * A Location created for them by getLocation without an initial position keeps a null position
     * until something sets one.
     */
    public static final String ACETABULAR_CUP_PROSTHESIS_CENTER_LEFT = "AcetabularCupProsthesisCenterLeft";
    
    public static final String ACETABULAR_CUP_PROSTHESIS_CENTER_RIGHT = "AcetabularCupProsthesisCenterRight";
    
    /**
     * The three left cup reference points get their defaults by reflecting the right ones. Those
     * right ones sit 0.05 off the natural right femoral head centre in both coordinates.
     */
    public static final String ACETABULAR_CUP_REF_A_LEFT_KEY = "AcetabularCupRefALeft";

    public static final String ACETABULAR_CUP_REF_B_LEFT_KEY = "AcetabularCupRefBLeft";

    public static final String ACETABULAR_CUP_REF_C_LEFT_KEY = "AcetabularCupRefCLeft";

    /**
     * The four femoral shaft med/lat keys per side form a box. Each pair gets defaults at opposite
     * signed offsets of boxW from a shared point derived from the shaft line.
     */
    public static final String FEMORAL_SHAFT_LO_MED_LEFT_KEY = "FemoralShaftLoMedLeft";

    public static final String FEMORAL_SHAFT_LO_LAT_LEFT_KEY = "FemoralShaftLoLatLeft";
    
    public static final String FEMORAL_SHAFT_HI_MED_LEFT_KEY = "FemoralShaftHiMedLeft";

    public static final String FEMORAL_SHAFT_HI_LAT_LEFT_KEY = "FemoralShaftHiLatLeft";

    /**
     * The stem-bottom default is derived from the same right shaft line as the shaft box points,
     * using a height 0.02 below the shaft reference point.
     */
    public static final String STEM_BOTTOM_LEFT_KEY = "FemoralStemBottomLeft";

    /**
     * The hip offset keys on both sides get no default position.
     */
    public static final String HIP_OFFSET_POINT_LEFT_KEY = "HipOffsetPointLeft";

    public static final String ACETABULAR_CUP_REF_A_RIGHT_KEY = "AcetabularCupRefARight";

    public static final String ACETABULAR_CUP_REF_B_RIGHT_KEY = "AcetabularCupRefBRight";

    public static final String ACETABULAR_CUP_REF_C_RIGHT_KEY = "AcetabularCupRefCRight";

    /**
     * The right acetabulum A/B/C keys have no left counterparts among these constants, and none of
     * them gets a default position.
     */
    public static final String ACETABULUM_A_RIGHT_KEY = "AcetabulumARight";

    public static final String ACETABULUM_B_RIGHT_KEY = "AcetabulumBRight";

    public static final String ACETABULUM_C_RIGHT_KEY = "AcetabulumCRight";

    public static final String FEMORAL_SHAFT_LO_MED_RIGHT_KEY = "FemoralShaftLoMedRight";

    public static final String FEMORAL_SHAFT_LO_LAT_RIGHT_KEY = "FemoralShaftLoLatRight";
    
    public static final String FEMORAL_SHAFT_HI_MED_RIGHT_KEY = "FemoralShaftHiMedRight";

    public static final String FEMORAL_SHAFT_HI_LAT_RIGHT_KEY = "FemoralShaftHiLatRight";

    public static final String STEM_BOTTOM_RIGHT_KEY = "FemoralStemBottomRight";

    public static final String HIP_OFFSET_POINT_RIGHT_KEY = "HipOffsetPointRight";

    /**
     * The Mid/Edge shaft keys get defaults below the right femoral head centre: Hi is 0.15 down,
     * Lo is a further 0.3 down, and each Edge point is 2 * boxW from its Mid point.
     */
    public static final String FEMORAL_SHAFT_LO_MID_LEFT_KEY = "FemoralShaftLoMidLeft";

    public static final String FEMORAL_SHAFT_LO_EDGE_LEFT_KEY = "FemoralShaftLoEdgeLeft";

    public static final String FEMORAL_SHAFT_HI_MID_LEFT_KEY = "FemoralShaftHiMidLeft";

    public static final String FEMORAL_SHAFT_HI_EDGE_LEFT_KEY = "FemoralShaftHiEdgeLeft";

    public static final String FEMORAL_SHAFT_LO_MID_RIGHT_KEY = "FemoralShaftLoMidRight";

    public static final String FEMORAL_SHAFT_LO_EDGE_RIGHT_KEY = "FemoralShaftLoEdgeRight";

    public static final String FEMORAL_SHAFT_HI_MID_RIGHT_KEY = "FemoralShaftHiMidRight";

    public static final String FEMORAL_SHAFT_HI_EDGE_RIGHT_KEY = "FemoralShaftHiEdgeRight";
    
    /**
     * The right natural head centre default is headCtrR, (0.25, 0.5). Most other hip defaults are
     * built around this point.
     */
    public static final String NATURAL_FEMORAL_HEAD_CTR_LEFT_KEY = "FemoralHeadCtrLeft";
    
    public static final String NATURAL_FEMORAL_HEAD_CTR_RIGHT_KEY = "FemoralHeadCtrRight";
    
    /**
     * The calcar default is offset (+0.028, +0.06) from the right shaft reference point. The
     * lesser trochanter default is offset (-0.03, 0) from it.
     */
    public static final String MID_CALCAR_LEFT_KEY = "MidCalcarLeft";
    
    public static final String TOP_LESSER_TROCH_LEFT_KEY = "TopLesserTrochLeft";
    
    public static final String MID_CALCAR_RIGHT_KEY = "MidCalcarRight";
    
    public static final String TOP_LESSER_TROCH_RIGHT_KEY = "TopLesserTrochRight";
    
    /**
     * The prosthesis head A/B/C defaults lie on a circle of radius 0.03 around the right head
     * centre, at 45, 165 and -75 degrees, so they are 120 degrees apart.
     */
    public static final String FEM_HEAD_PROSTHESIS_A_LEFT_KEY = "FemHeadProsthesisLeftA";
    public static final String FEM_HEAD_PROSTHESIS_B_LEFT_KEY = "FemHeadProsthesisLeftB";
    public static final String FEM_HEAD_PROSTHESIS_C_LEFT_KEY = "FemHeadProsthesisLeftC";

    public static final String FEM_HEAD_PROSTHESIS_A_RIGHT_KEY = "FemHeadProsthesisRightA";
    public static final String FEM_HEAD_PROSTHESIS_B_RIGHT_KEY = "FemHeadProsthesisRightB";
    public static final String FEM_HEAD_PROSTHESIS_C_RIGHT_KEY = "FemHeadProsthesisRightC";
  
    /**
     * The four cup-prosthesis control keys per side get defaults placed by polar offsets from the
     * right head centre. The left defaults are reflections of the right ones.
     */
    public static final String CUP_PROS_MOUTH_LAT_RIGHT_KEY = "CupProsthesisMouthLATRight";

    public static final String CUP_PROS_MOUTH_MED_RIGHT_KEY = "CupProsthesisMouthMEDRight";
    
    public static final String CUP_PROS_MOUTH_ELLIPSE_RIGHT_KEY = "CupProsthesisMouthEllipseRight";
    
    public static final String CUP_PROS_YAW_CTRL_RIGHT_KEY = "CupProsthesisYawCtrlRight";

    public static final String CUP_PROS_MOUTH_LAT_LEFT_KEY = "CupProsthesisMouthLATLeft";

    public static final String CUP_PROS_MOUTH_MED_LEFT_KEY = "CupProsthesisMouthMEDLeft";
    
    public static final String CUP_PROS_MOUTH_ELLIPSE_LEFT_KEY = "CupProsthesisMouthEllipseLeft";
    
    public static final String CUP_PROS_YAW_CTRL_LEFT_KEY = "CupProsthesisYawCtrlLeft";
    
    /**
     * The neck root default comes from the right shaft line. The neck width default is offset
     * (+0.03, +0.17) from the shaft reference point.
     */
    public static final String FEMORAL_NECK_ROOT_LEFT_KEY = "FemoralNeckRootLeft";
    public static final String FEMORAL_NECK_WIDTH_LEFT_KEY = "FemoralNeckWidthLeft";
    public static final String FEMORAL_NECK_ROOT_RIGHT_KEY = "FemoralNeckRootRight";
    public static final String FEMORAL_NECK_WIDTH_RIGHT_KEY = "FemoralNeckWidthRight";    
    
    /**
     * The resurfacing keys get defaults measured in multiples of headRadius from the right head
     * centre. headRadius is the head-to-cup-reference distance, about 0.0707.
     */
    public static final String FEM_RESURF_LANDMARK_RIGHT_KEY = "FemResurfLandmarkRight";
    public static final String FEM_RESURF_LANDMARK_LEFT_KEY = "FemResurfLandmarkLeft";
    
    public static final String FEM_RESURF_DRILL_RIGHT_KEY = "FemResurfDrillRight";
    public static final String FEM_RESURF_DRILL_LEFT_KEY = "FemResurfDrillLeft";
    
    public static final String FEM_RESURF_LATAXISPROX_RIGHT_KEY = "FemResurfLATAxisProxRight";
    public static final String FEM_RESURF_LATAXISPROX_LEFT_KEY = "FemResurfLATAxisProxLeft";    
    
    public static final String FEM_RESURF_LATAXISDIST_RIGHT_KEY = "FemResurfLATAxisDistRight";
    public static final String FEM_RESURF_LATAXISDIST_LEFT_KEY = "FemResurfLATAxisDistLeft";    
    
    public static final String FEM_RESURF_LATNECKWIDTH_RIGHT_KEY = "FemResurfLATNeckWidthRight";
    public static final String FEM_RESURF_LATNECKWIDTH_LEFT_KEY = "FemResurfLATNeckWidthLeft";    
    
    /**
     * The template reference default is the shaft reference point (0.17, 0.35). The distal and
     * proximal shaft defaults are taken from the line through that point and (0.2, 0.1).
     */
    public static final String FEMORAL_TEMPLATE_REF_LEFT_KEY = "FemTemplateRefLeft";
    public static final String FEMORAL_SHAFT_DISTAL_LEFT_KEY = "FemShaftDistalLeft";
    public static final String FEMORAL_SHAFT_PROXIMAL_LEFT_KEY = "FemShaftProxLeft";
    
    public static final String FEMORAL_TEMPLATE_REF_RIGHT_KEY = "FemTemplateRefRight";
    public static final String FEMORAL_SHAFT_DISTAL_RIGHT_KEY = "FemShaftDistalRight";
    public static final String FEMORAL_SHAFT_PROXIMAL_RIGHT_KEY = "FemShaftProxRight";

    /**
     * The SilentHip tip and cut keys get no default position.
     */
    public static final String SILENT_HIP_TIP_LEFT_KEY = "SilentHipTipLeft";
    public static final String SILENT_HIP_TIP_RIGHT_KEY = "SilentHipTipRight";
    public static final String SILENT_HIP_CUT_LEFT_KEY = "SilentHipCutLeft";
    public static final String SILENT_HIP_CUT_RIGHT_KEY = "SilentHipCutRight";
    
    /**
     * Only the two transverse LINE keys get defaults, which depend on the image size and life
     * stage. The MEAS keys get none. The stored strings end in A and B, not Left and Right.
     */
    public static final String HIP_TRANSVERSE_LINE_LEFT_KEY = "HipTransverseLineA";
    public static final String HIP_TRANSVERSE_LINE_RIGHT_KEY = "HipTransverseLineB";
    public static final String HIP_TRANSVERSE_MEAS_LEFT_KEY = "HipTransverseMeasA";
    public static final String HIP_TRANSVERSE_MEAS_RIGHT_KEY = "HipTransverseMeasB";
    
    /**
     * The knee AP femoral defaults are fixed right-side coordinates around x = 0.4, from y 0.65 to
     * 0.85. The left defaults are their reflections.
     */
    public static final String KNEE_AP_FEMBEARING_CTR_LEFT = "KneeAPFemBearingCtrLeft";
    public static final String KNEE_AP_FEMSHAFT_HI_MED_LEFT = "KneeAPFemShaftHiMedLeft"; 
    public static final String KNEE_AP_FEMSHAFT_HI_LAT_LEFT = "KneeAPFemShaftHiLatLeft";
    public static final String KNEE_AP_FEMSHAFT_LO_MED_LEFT = "KneeAPFemShaftLoMedLeft"; 
    public static final String KNEE_AP_FEMSHAFT_LO_LAT_LEFT = "KneeAPFemShaftLoLatLeft"; 

    public static final String KNEE_AP_FEMBEARING_CTR_RIGHT = "KneeAPFemBearingCtrRight";
    public static final String KNEE_AP_FEMSHAFT_HI_MED_RIGHT = "KneeAPFemShaftHiMedRight"; 
    public static final String KNEE_AP_FEMSHAFT_HI_LAT_RIGHT = "KneeAPFemShaftHiLatRight";
    public static final String KNEE_AP_FEMSHAFT_LO_MED_RIGHT = "KneeAPFemShaftLoMedRight"; 
    public static final String KNEE_AP_FEMSHAFT_LO_LAT_RIGHT = "KneeAPFemShaftLoLatRight"; 
    
    /**
     * The leg alignment A/B/C defaults sit 0.02 from the point (0.4, 0.95): A is to one side in x,
     * B and C are above and below in y.
     */
    public static final String LEG_ALIGNMENT_HEAD_A_LEFT = "LegAlignmentHeadALeft";
    public static final String LEG_ALIGNMENT_HEAD_B_LEFT = "LegAlignmentHeadBLeft";
    public static final String LEG_ALIGNMENT_HEAD_C_LEFT = "LegAlignmentHeadCLeft";
    
    public static final String LEG_ALIGNMENT_HEAD_A_RIGHT = "LegAlignmentHeadARight";
    public static final String LEG_ALIGNMENT_HEAD_B_RIGHT = "LegAlignmentHeadBRight";
    public static final String LEG_ALIGNMENT_HEAD_C_RIGHT = "LegAlignmentHeadCRight";    

    /**
     * The elbow humerus and ulna shaft keys get fixed right-side defaults, and the left defaults
     * are their reflections. The trailing comments name the bone each key belongs to.
     */
    public static final String ELBOW_ML_HUM_SHAFT_PROX_MED_LEFT = "ElbowMLHumShaftProxMedLeft"; //Humerus
    public static final String ELBOW_ML_HUM_SHAFT_PROX_LAT_LEFT = "ElbowMLHumShaftProxLatLeft"; //Humerus
	public static final String ELBOW_ML_HUM_SHAFT_DIST_MED_LEFT = "ElbowMLHumShaftDistMedLeft";//Humerus
	public static final String ELBOW_ML_HUM_SHAFT_DIST_LAT_LEFT = "ElbowMLHumShaftDistLatLeft"; //Humerus
    public static final String ELBOW_ML_HUM_SHAFT_PROX_MED_RIGHT = "ElbowMLHumShaftProxMedRight"; //Humerus
    public static final String ELBOW_ML_HUM_SHAFT_PROX_LAT_RIGHT = "ElbowMLHumShaftProxLatRight"; //Humerus
	public static final String ELBOW_ML_HUM_SHAFT_DIST_MED_RIGHT = "ElbowMLHumShaftDistMedRight";//Humerus
	public static final String ELBOW_ML_HUM_SHAFT_DIST_LAT_RIGHT = "ElbowMLHumShaftDistLatRight"; //Humerus
	public static final String ELBOW_ML_ULNA_SHAFT_PROX_MED_LEFT = "ElbowMLUlnaShaftProxMedLeft"; //Ulna
    public static final String ELBOW_ML_ULNA_SHAFT_PROX_LAT_LEFT = "ElbowMLUlnaShaftProxLatLeft"; //Ulna
	public static final String ELBOW_ML_ULNA_SHAFT_DIST_MED_LEFT = "ElbowMLUlnaShaftDistMedLeft";//Ulna
	public static final String ELBOW_ML_ULNA_SHAFT_DIST_LAT_LEFT = "ElbowMLUlnaShaftDistLatLeft"; //Ulna
    public static final String ELBOW_ML_ULNA_SHAFT_PROX_MED_RIGHT = "ElbowMLUlnaShaftProxMedRight"; //Ulna
    public static final String ELBOW_ML_ULNA_SHAFT_PROX_LAT_RIGHT = "ElbowMLUlnaShaftProxLatRight"; //Ulna
	public static final String ELBOW_ML_ULNA_SHAFT_DIST_MED_RIGHT = "ElbowMLUlnaShaftDistMedRight";//Ulna
	public static final String ELBOW_ML_ULNA_SHAFT_DIST_LAT_RIGHT = "ElbowMLUlnaShaftDistLatRight"; //Ulna
    
    /**
     * The tibial AP cut and tibial shaft defaults are measured in x from the flip axis's start
     * point rather than from a fixed coordinate.
     */
    public static final String TIBIAL_AP_CUT_MED_LEFT = "TibialAPCutMedLeft";
    public static final String TIBIAL_AP_CUT_LAT_LEFT = "TibialAPCutLatLeft";
    
    public static final String KNEE_AP_TIBSHAFT_HI_MED_LEFT = "KneeAPTibShaftHiMedLeft";
    public static final String KNEE_AP_TIBSHAFT_HI_LAT_LEFT = "KneeAPTibShaftHiLatLeft"; 
    public static final String KNEE_AP_TIBSHAFT_LO_MED_LEFT = "KneeAPTibShaftLoMedLeft"; 
    public static final String KNEE_AP_TIBSHAFT_LO_LAT_LEFT = "KneeAPTibShaftLoLatLeft"; 
    
    public static final String TIBIAL_AP_CUT_MED_RIGHT = "TibialAPCutMedRight";
    public static final String TIBIAL_AP_CUT_LAT_RIGHT = "TibialAPCutLatRight";    
    
    public static final String KNEE_AP_TIBSHAFT_HI_MED_RIGHT = "KneeAPTibShaftHiMedRight";
    public static final String KNEE_AP_TIBSHAFT_HI_LAT_RIGHT = "KneeAPTibShaftHiLatRight"; 
    public static final String KNEE_AP_TIBSHAFT_LO_MED_RIGHT = "KneeAPTibShaftLoMedRight"; 
    public static final String KNEE_AP_TIBSHAFT_LO_LAT_RIGHT = "KneeAPTibShaftLoLatRight"; 
    
    /**
     * The tibial lateral shaft defaults are (0.4, 0.4) and (0.4, 0.2). The two cut points are
     * placed on a line through (0.4, 0.6) at an angle derived from that shaft.
     */
    public static final String TIBIAL_LAT_SHAFT_PROX_LEFT = "TibialLatShaftProxLeft";
    public static final String TIBIAL_LAT_SHAFT_DIST_LEFT = "TibialLatShaftDistLeft";
    public static final String TIBIAL_LAT_ANTERIOR_CUT_LEFT = "TibialLatAnteriorCutLeft";
    public static final String TIBIAL_LAT_POSTERIOR_CUT_LEFT = "TibialLatPosteriorCutLeft";
    
    public static final String TIBIAL_LAT_SHAFT_PROX_RIGHT = "TibialLatShaftProxRight";
    public static final String TIBIAL_LAT_SHAFT_DIST_RIGHT = "TibialLatShaftDistRight";
    public static final String TIBIAL_LAT_ANTERIOR_CUT_RIGHT = "TibialLatAnteriorCutRight";
    public static final String TIBIAL_LAT_POSTERIOR_CUT_RIGHT = "TibialLatPosteriorCutRight";
    
    /**
     * The anterior/posterior shaft and condyle keys get defaults, except the FEMORAL_CONDYLE_ANT
     * keys on both sides, which get none.
     */
    public static final String FEMORAL_SHAFT_ANT_DIST_LEFT = "FemoralShaftAntDistLeft";
    public static final String FEMORAL_SHAFT_ANT_PROX_LEFT = "FemoralShaftAntProxLeft";
    public static final String FEMORAL_SHAFT_POST_DIST_LEFT = "FemoralShaftPostDistLeft";
    public static final String FEMORAL_SHAFT_POST_PROX_LEFT = "FemoralShaftPostProxLeft"; 
    public static final String FEMORAL_CONDYLE_LEFT = "FemoralCondyleLeft";
    public static final String FEMORAL_CONDYLE_POST_LEFT = "FemoralCondylePostLeft";
    public static final String FEMORAL_CONDYLE_ANT_LEFT = "FemoralCondyleAntLeft";
    
    public static final String FEMORAL_SHAFT_ANT_DIST_RIGHT = "FemoralShaftAntDistRight";
    public static final String FEMORAL_SHAFT_ANT_PROX_RIGHT = "FemoralShaftAntProxRight";
    public static final String FEMORAL_SHAFT_POST_DIST_RIGHT = "FemoralShaftPostDistRight";
    public static final String FEMORAL_SHAFT_POST_PROX_RIGHT = "FemoralShaftPostProxRight"; 
    public static final String FEMORAL_CONDYLE_RIGHT = "FemoralCondyleRight";
    public static final String FEMORAL_CONDYLE_POST_RIGHT = "FemoralCondylePostRight";
    public static final String FEMORAL_CONDYLE_ANT_RIGHT = "FemoralCondyleAntRight";
    
    /**
     * The low-leg AP defaults use x offsets of 0 to +0.1 from the flip axis start and y values
     * from 0.03 to 0.47.
     */
    public static final String LOWLEG_AP_CENTER_LOAD_HI_LEFT = "LowLegAPCenterLoadHiLeft";
    public static final String LOWLEG_AP_CENTER_LOAD_LO_LEFT = "LowLegAPCenterLoadLoLeft";
    public static final String LOWLEG_AP_CUT_LAT_LEFT        = "LowLegAPCutLatLeft";
    public static final String LOWLEG_AP_SHAFT_AXIS_LEFT     = "LowLegAPShaftAxisLeft";
    public static final String LOWLEG_AP_SHAFT_MED_LEFT      = "LowLegAPShaftMedLeft";

    public static final String LOWLEG_AP_CENTER_LOAD_HI_RIGHT = "LowLegAPCenterLoadHiRight";
    public static final String LOWLEG_AP_CENTER_LOAD_LO_RIGHT = "LowLegAPCenterLoadLoRight";
    public static final String LOWLEG_AP_CUT_LAT_RIGHT        = "LowLegAPCutLatRight";
    public static final String LOWLEG_AP_SHAFT_AXIS_RIGHT     = "LowLegAPShaftAxisRight";
    public static final String LOWLEG_AP_SHAFT_MED_RIGHT      = "LowLegAPShaftMedRight";    
    
    /**
     * The humeral head keys get no default position.
     */
    public static final String SHOULDER_HEAD_SUPERIOR_LEFT = "HumeralHeadSuperiorLeft";
    public static final String SHOULDER_HEAD_CIRC_LEFT = "HumeralHeadCircLeft";
    public static final String SHOULDER_HEAD_INFERIOR_LEFT = "HumeralHeadInferiorLeft"; 
    
    public static final String SHOULDER_HEAD_SUPERIOR_RIGHT = "HumeralHeadSuperiorRight";
    public static final String SHOULDER_HEAD_CIRC_RIGHT = "HumeralHeadCircRight";
    public static final String SHOULDER_HEAD_INFERIOR_RIGHT = "HumeralHeadInferiorRight"; 
    
    /**
     * The shoulder shaft and resection keys get fixed right-side defaults, and the left ones are
     * reflections. Each left default is stored under whatever string its constant holds.
     */
    public static final String SHOULDER_SHAFT_MED_PROX_LEFT = "ShoulderShaftMedProxLeft";
    public static final String SHOULDER_SHAFT_MED_DIST_LEFT = "ShouldeShaftMedDistLeft";
    public static final String SHOULDER_SHAFT_LAT_PROX_LEFT = "ShoulderShaftLatProxLeft";
    public static final String SHOULDER_SHAFT_LAT_DIST_LEFT = "ShoulderShaftLatDistLeft";
    
    public static final String SHOULDER_RESECTION_A_LEFT = "ShoulderResectionALeft";
    public static final String SHOULDER_RESECTION_B_LEFT = "ShoulderResectionBLeft";
   
    public static final String SHOULDER_SHAFT_MED_PROX_RIGHT = "ShoulderShaftMedProxRight";
    public static final String SHOULDER_SHAFT_MED_DIST_RIGHT = "ShoulderShaftMedDistRight";
    public static final String SHOULDER_SHAFT_LAT_PROX_RIGHT = "ShoulderShaftLatProxRight";
    public static final String SHOULDER_SHAFT_LAT_DIST_RIGHT = "ShoulderShaftLatDistRight";
    
    public static final String SHOULDER_RESECTION_A_RIGHT = "ShoulderResectionARight";
    public static final String SHOULDER_RESECTION_B_RIGHT = "ShoulderResectionBRight";
    
    /**
     * The acetabular roof, iliac wing, osteotomy and superior pubic symphysis keys get no default
     * position.
     */
    public static final String ACETABULAR_ROOF_LEFT_KEY = "AcetRoofLatLeft";
    
    public static final String ACETABULAR_ROOF_RIGHT_KEY = "AcetRoofLatRight";
    
    public static final String ILIAC_WING_LAT_LEFT_KEY = "IliacWingLatLeft";
    
    public static final String ILIAC_WING_LAT_RIGHT_KEY = "IliacWingLatRight";
    
    public static final String OSTEOTOMY_POINT_KEY = "OsteotomyPoint";
    
    /**
     * Every LegOst constant keeps the "LegOst" prefix, and each left value equals its right value
     * with "Right" replaced by "Left". setDefaultLocations finds the right keys by that prefix and
     * builds the left keys by that replacement. A value that breaks the pattern would get a left
     * default under the wrong key, or none at all.
     */
    public static final String LEGOST_HEAD_SAG_A_RIGHT = "LegOstHeadSagARight";

    public static final String LEGOST_HEAD_SAG_B_RIGHT = "LegOstHeadSagBRight";

    public static final String LEGOST_HEAD_SAG_C_RIGHT = "LegOstHeadSagCRight";

    /**
     * The LegOst Ctr and Mid keys, the femoral box keys and the talus Mid keys get no default,
     * because the default table fills only the A/B/C, trochanter, condyle, plateau and talus edge
     * points.
     */
    public static final String LEGOST_HEAD_SAG_CTR_RIGHT = "LegOstHeadSagCtrRight";

    public static final String LEGOST_TROCH_SAG_RIGHT = "LegOstTrochSagRight";

    public static final String LEGOST_FEM_COND_SAG_LAT_RIGHT = "LegOstFemCondSagLatRight";

    public static final String LEGOST_FEM_COND_SAG_MED_RIGHT = "LegOstFemCondSagMedRight";

    public static final String LEGOST_FEM_COND_SAG_MID_RIGHT = "LegOstFemCondSagMidRight";

    public static final String LEGOST_TIB_PLAT_SAG_LAT_RIGHT = "LegOstTibCondSagLatRight";

    public static final String LEGOST_TIB_PLAT_SAG_MED_RIGHT = "LegOstTibCondSagMedRight";

    public static final String LEGOST_TIB_PLAT_SAG_MID_RIGHT = "LegOstTibCondSagMidRight";

    public static final String LEGOST_TALUS_SAG_LAT_RIGHT = "LegOstTalusSagLatRight";

    public static final String LEGOST_TALUS_SAG_MED_RIGHT = "LegOstTalusSagMedRight";
    
    public static final String LEGOST_TALUS_SAG_MID_RIGHT = "LegOstTalusSagMidRight";

    public static final String LEGOST_HEAD_LAT_A_RIGHT = "LegOstHeadLatARight";
    
    public static final String LEGOST_HEAD_LAT_B_RIGHT = "LegOstHeadLatBRight";
    
    public static final String LEGOST_HEAD_LAT_C_RIGHT = "LegOstHeadLatCRight";
    
    public static final String LEGOST_HEAD_LAT_CTR_RIGHT = "LegOstHeadLatCtrRight";
    
    public static final String LEGOST_FEM_COND_LAT_POST_RIGHT = "LegOstFemCondLatPostRight";
    
    public static final String LEGOST_FEM_COND_LAT_ANT_RIGHT = "LegOstFemCondLatAntRight";
    
    public static final String LEGOST_FEM_COND_LAT_MID_RIGHT = "LegOstFemCondLatMidRight";
    
    public static final String LEGOST_FEM_BOX_PROX_MED_RIGHT = "LegOstFemBoxProxMedRight";
    
    public static final String LEGOST_FEM_BOX_PROX_LAT_RIGHT = "LegOstFemBoxProxLatRight";
    
    public static final String LEGOST_FEM_BOX_DIST_MED_RIGHT = "LegOstFemBoxDistMedRight";
    
    public static final String LEGOST_FEM_BOX_DIST_LAT_RIGHT = "LegOstFemBoxDistLatRight";
    
    public static final String LEGOST_TIB_PLAT_LAT_POST_RIGHT = "LegOstTibCondLatPostRight";
    
    public static final String LEGOST_TIB_PLAT_LAT_ANT_RIGHT = "LegOstTibCondLatAntRight";
    
    public static final String LEGOST_TIB_PLAT_LAT_MID_RIGHT = "LegOstTibCondLatMidRight";
    
    public static final String LEGOST_TALUS_LAT_POST_RIGHT = "LegOstTalusLatPostRight";
    
    public static final String LEGOST_TALUS_LAT_ANT_RIGHT = "LegOstTalusLatAntRight";
    
    public static final String LEGOST_TALUS_LAT_MID_RIGHT = "LegOstTalusLatMidRight";
    
    public static final String LEGOST_HEAD_SAG_A_LEFT = "LegOstHeadSagALeft";

    public static final String LEGOST_HEAD_SAG_B_LEFT = "LegOstHeadSagBLeft";

    public static final String LEGOST_HEAD_SAG_C_LEFT = "LegOstHeadSagCLeft";

    public static final String LEGOST_HEAD_SAG_CTR_LEFT = "LegOstHeadSagCtrLeft";
    
    public static final String LEGOST_FEM_BOX_PROX_MED_LEFT = "LegOstFemBoxProxMedLeft";
    
    public static final String LEGOST_FEM_BOX_PROX_LAT_LEFT = "LegOstFemBoxProxLatLeft";
    
    public static final String LEGOST_FEM_BOX_DIST_MED_LEFT = "LegOstFemBoxDistMedLeft";
    
    public static final String LEGOST_FEM_BOX_DIST_LAT_LEFT = "LegOstFemBoxDistLatLeft";

    public static final String LEGOST_TROCH_SAG_LEFT = "LegOstTrochSagLeft";

    public static final String LEGOST_FEM_COND_SAG_LAT_LEFT = "LegOstFemCondSagLatLeft";

    public static final String LEGOST_FEM_COND_SAG_MED_LEFT = "LegOstFemCondSagMedLeft";
    
    public static final String LEGOST_FEM_COND_SAG_MID_LEFT = "LegOstFemCondSagMidLeft";

    public static final String LEGOST_TIB_PLAT_SAG_LAT_LEFT = "LegOstTibCondSagLatLeft";

    public static final String LEGOST_TIB_PLAT_SAG_MED_LEFT = "LegOstTibCondSagMedLeft";

    public static final String LEGOST_TIB_PLAT_SAG_MID_LEFT = "LegOstTibCondSagMidLeft";

    public static final String LEGOST_TALUS_SAG_LAT_LEFT = "LegOstTalusSagLatLeft";

    public static final String LEGOST_TALUS_SAG_MED_LEFT = "LegOstTalusSagMedLeft";
    
    public static final String LEGOST_TALUS_SAG_MID_LEFT = "LegOstTalusSagMidLeft";

    public static final String LEGOST_HEAD_LAT_A_LEFT = "LegOstHeadLatALeft";
    
    public static final String LEGOST_HEAD_LAT_B_LEFT = "LegOstHeadLatBLeft";
    
    public static final String LEGOST_HEAD_LAT_C_LEFT = "LegOstHeadLatCLeft";
    
    public static final String LEGOST_HEAD_LAT_CTR_LEFT = "LegOstHeadLatCtrLeft";
    
    public static final String LEGOST_FEM_COND_LAT_POST_LEFT = "LegOstFemCondLatPostLeft";
    
    public static final String LEGOST_FEM_COND_LAT_ANT_LEFT = "LegOstFemCondLatAntLeft";
    
    public static final String LEGOST_FEM_COND_LAT_MID_LEFT = "LegOstFemCondLatMidLeft";
    
    public static final String LEGOST_TIB_PLAT_LAT_POST_LEFT = "LegOstTibCondLatPostLeft";
    
    public static final String LEGOST_TIB_PLAT_LAT_ANT_LEFT = "LegOstTibCondLatAntLeft";
    
    public static final String LEGOST_TIB_PLAT_LAT_MID_LEFT = "LegOstTibCondLatMidLeft";
    
    public static final String LEGOST_TALUS_LAT_POST_LEFT = "LegOstTalusLatPostLeft";
    
    public static final String LEGOST_TALUS_LAT_ANT_LEFT = "LegOstTalusLatAntLeft";
    
    public static final String LEGOST_TALUS_LAT_MID_LEFT = "LegOstTalusLatMidLeft";
    
    /**
     * The GenOst keys do not start with "LegOst", so the mirroring loop skips them. None of them
     * gets a default position.
     */
    public static final String GENOST_PROX_SAG_RIGHT = "GenOstProxSagRight";
    
    public static final String GENOST_DIST_SAG_RIGHT = "GenOstDistSagRight";
    
    public static final String GENOST_PROX_SAG_LEFT = "GenOstProxSagLeft";
    
    public static final String GENOST_DIST_SAG_LEFT = "GenOstDistSagLeft";
    
    public static final String GENOST_PROX_LAT_RIGHT = "GenOstProxLatRight";
    
    public static final String GENOST_DIST_LAT_RIGHT = "GenOstDistLatRight";
    
    public static final String GENOST_PROX_LAT_LEFT = "GenOstProxLatLeft";
    
    public static final String GENOST_DIST_LAT_LEFT = "GenOstDistLatLeft";
    
    /**
     * The TSF keys carry no side suffix and get no default position.
     */
    public static final String TSF_RING_MAJOR_A_TRANS = "TSFRingMajorATrans";
    public static final String TSF_RING_MAJOR_B_TRANS = "TSFRingMajorBTrans";
    public static final String TSF_OST_ORIGIN_TRANS = "TSFOstOriginTrans";
    public static final String TSF_RING_MAJOR_A_SAG = "TSFRingMajorASag";
    public static final String TSF_RING_MAJOR_B_SAG = "TSFRingMajorBSag";
    public static final String TSF_OST_ORIGIN_SAG = "TSFOstOriginSag";
    
    /**
     * The shaft axis defaults run from (0.5, 0.6) to (0.5, 0.1). The med and lat points sit 0.02
     * either side of the axis midpoint, at right angles to it.
     */
    public static final String SHAFT_AXIS_PROX_LEFT = "ShaftAxisProxLeft";
    public static final String SHAFT_AXIS_DIST_LEFT = "ShaftAxisDistLeft";
    public static final String SHAFT_MED_LEFT = "ShaftMedLeft";
    public static final String SHAFT_LAT_LEFT = "ShaftLatLeft";

    public static final String SHAFT_AXIS_PROX_RIGHT = "ShaftAxisProxRight";
    public static final String SHAFT_AXIS_DIST_RIGHT = "ShaftAxisDistRight";    
    public static final String SHAFT_MED_RIGHT = "ShaftMedRight";
    public static final String SHAFT_LAT_RIGHT = "ShaftLatRight";
    
    public static final String SUPERIOR_PUBIC_SYMPHYSIS_KEY = "SuperiorPubicSymphysis";
    
    /**
     * The beam centre and beam-centre estimate keys get no default position.
     */
    public static final String BEAM_CENTER_KEY = "BeamCenter";
    
    public static final String BEAM_CENTER_ESTIMATE_KEY = "BeamCenterEstimate";
    
    /**
     * None of the Vet keys for either side gets a default position.
     */
    public static final String TALUS_CRAN_LEFT_VET = "TalusCranLeftVet";
    public static final String TALUS_DIST_LEFT_VET = "TalusDistLeftVet";
    public static final String TALUS_CAUD_LEFT_VET = "TalusCaudLeftVet";
    public static final String TALUS_MID_LEFT_VET = "TalusMidLeftVet";
    public static final String TIB_PLATEAU_CRAN_LEFT_VET = "TibPlatCranLeftVet";
    public static final String TIB_PLATEAU_CAUD_LEFT_VET = "TibPlatCaudLeftVet";
    public static final String TIB_TUBEROSITY_LEFT_VET = "TibTuberosityLeftVet";
    public static final String TPLO_CUT_CAUD_LEFT_VET = "TPLOCutCaudLeftVet";
    public static final String TPLO_CUT_CRAN_LEFT_VET = "TPLOCutCranLeftVet";
    public static final String TPLO_BLADE_CTR_LEFT_VET = "TPLOBladeCtrLeftVet";
    public static final String TPLO_BLADE_SIZE_LEFT_VET = "TPLOBladeSizeLeftVet";
    public static final String TPLO_BLADE_END_LEFT_VET = "TPLOBladeEndLeftVet";
    
    public static final String TALUS_CRAN_RIGHT_VET = "TalusCranRightVet";
    public static final String TALUS_DIST_RIGHT_VET = "TalusDistRightVet";
    public static final String TALUS_CAUD_RIGHT_VET = "TalusCaudRightVet";
    public static final String TALUS_MID_RIGHT_VET = "TalusMidRightVet";
    public static final String TIB_PLATEAU_CRAN_RIGHT_VET = "TibPlatCranRightVet";
    public static final String TIB_PLATEAU_CAUD_RIGHT_VET = "TibPlatCaudRightVet";
    public static final String TIB_TUBEROSITY_RIGHT_VET = "TibTuberosityRightVet";
    public static final String TPLO_CUT_CAUD_RIGHT_VET = "TPLOCutCaudRightVet";
    public static final String TPLO_CUT_CRAN_RIGHT_VET = "TPLOCutCranRightVet";
    public static final String TPLO_BLADE_CTR_RIGHT_VET = "TPLOBladeCtrRightVet";
    public static final String TPLO_BLADE_SIZE_RIGHT_VET = "TPLOBladeSizeRightVet";
    public static final String TPLO_BLADE_END_RIGHT_VET = "TPLOBladeEndRightVet";
    
    
    
    /**
     * This table maps keys to default points. It is transient and never written by
     * saveObjectArchiveData, so after a restore it is null and is rebuilt from the current drawing
     * model on the first lookup of an absent key. Once it is non-null, nothing here rebuilds it.
     */
    private transient Map<String, UPoint> mDefaultLocations;
    
    // Mappings from keys to Location objects
    private Map<String, Location> mContent = new TreeMap<>();

    /**
     * The drawing model supplies the flip axis, image boundary, scaling and view used to build the
     * defaults. It is transient, so it is null after the restore constructor until restoreModel
     * sets it, and dispose clears it.
     */
    private transient DrawingModel mDrawingModel;

    /**
     * The model is stored but not used yet. It must be non-null by the time getLocation or
     * registerInterest first meets an absent key.
     */
    public KeyLocations(DrawingModel model)
    {
        mDrawingModel = model;
    }

    /**
     * This constructor leaves the drawing model null. mContent is still created by its field
     * initialiser, so restoreObjectArchiveData can put restored locations into it.
     */
    public KeyLocations(ObjectRestoreStream restore)
    {
    }

    /**
     * This is a plain lookup that returns null for an absent key. Unlike getLocation, it never
     * creates an entry or builds the defaults.
     */
    private Location get(String key)
    {
        return mContent.get(key);
    }

    /**
     * This replaces any Location already stored under the key and returns the old one. Callers
     * here ignore the return value.
     */
    private Location put(String key, Location loc)
    {
        return mContent.put(key, loc);
    }

    /**
     * Sets key to pos and creates a non-default Location when the key is absent. Returns null for
     * a new key; otherwise it returns a copy of the Location's previous position, or null if it
     * had none.
     */
    public UPoint setLocation(String key, UPoint pos)
    {
        UPoint prevLoc = null;
        Location loc = get(key);
        if(loc != null)
        {
            // The previous point has to be copied, because setPosition writes the new coordinates
            // into the same UPoint object. Returning loc.getPosition() directly would show the new
            // value instead of the old one.
            prevLoc = loc.getPosition() == null ? null : new UPoint(loc.getPosition());
            // This marks the location non-default and notifies its observers only when the
            // position actually moves, as judged by Geometry.closeTo.
            loc.setPosition(pos);
        }
        else
        {
            // A Location created here never consults the default table. It needs no drawing model
            // and is non-default from the start.
            loc = new Location(key, this);
            put(key, loc);
            // The new Location has no position yet, so setPosition copies pos and always counts
            // this as a change.
            loc.setPosition(pos);
        }
        return prevLoc;
    }

    public void initialiseLocation(String key, UPoint pos)
    {
        // This creates a Location only for an absent key. An existing entry, even one still at its
        // default position, keeps its point, and its observers are not notified.
        if(!mContent.containsKey(key))
        {
            // No default is looked up here. The given position is stored as a non-default value,
            // so isSet reports true for this key afterwards.
            Location loc = new Location(key, this);
            put(key, loc);
            loc.setPosition(pos);
        }
    }

    /**
     * This adds obs to the Location for key, creating the Location first if needed. It returns the
     * Location's current point, which is null for a new key that has no default.
     */
    public UPoint registerInterest(String key, Observer obs)
    {
        Location loc = mContent.get(key);
        if(loc == null)
        {
            // The new Location is stored before its default is applied. No observer exists yet, so
            // the change notification from setDefaultPosition reaches nobody.
            loc = new Location(key, this);
            put(key, loc);
            if(mDefaultLocations == null)
            {
                // The defaults are built lazily on the first absent key. This dereferences
                // mDrawingModel, so a restored instance must have had restoreModel called first.
                setDefaultLocations(mDrawingModel.getFlipAxis());
            }
            UPoint defaultLoc = mDefaultLocations.get(key);
            if(defaultLoc != null)
            {
                // setDefaultPosition copies the shared default point into the Location and sets
                // its default flag, so isSet still reports false for this key.
                loc.setDefaultPosition(defaultLoc);
            }
        }

        // obs is added even when the Location already existed, so several registrations can attach
        // observers to one key.
        loc.addObserver(obs);
        // The returned point is the Location's own UPoint, and later setPosition calls change it
        // in place. A caller that keeps it will see subsequent moves.
        return loc.getPosition();
    }


    /**
     * The observer has to be detached from every Location, because registerInterest does not
     * record which keys it was added to. The Location entries themselves stay in the map.
     */
    public void unregisterInterest(Observer obs)
    {
        Iterator<Location> i = mContent.values().iterator();
        while(i.hasNext())
        {
            i.next().deleteObserver(obs);
        }
    }

    /**
     * Check is the location with the provided key has been set a non default location
     */
    public boolean isSet(String key)
    {
        // This returns false for an absent key and for a key still at its default. A key created
        // without a default and without an initial position has a null position but a cleared
        // default flag, so it reports true.
        Location loc  = get(key);
        return (loc != null && !loc.isDefaultPosition());
    }

    public Location getLocation(String key)
    {
        // Passing null means an absent key is seeded from the default table, if that table has an
        // entry for it.
        return getLocation(key, null);
    }

    /**
     * This returns the existing Location unchanged, ignoring initialPosition, or creates one. A
     * new Location takes initialPosition in preference to the default, and is left with a null
     * position when neither exists.
     */
    public Location getLocation(String key, UPoint initialPosition)
    {
        Location loc = get(key);
        if(loc == null)
        {
            loc = new Location(key, this);
            put(key, loc);
            // The default table is built here even when initialPosition is given, because this
            // check comes before that choice.
            if(mDefaultLocations == null)
            {
                setDefaultLocations(mDrawingModel.getFlipAxis());
            }
            if(initialPosition != null)
            {
                // A caller-supplied start point counts as a real position, so the Location's
                // default flag stays false.
                loc.setPosition(initialPosition);
            }
            else
            {
                // Keys without an entry, such as the TSF or Vet keys, leave the new Location with
                // a null position.
                UPoint defaultLoc = mDefaultLocations.get(key);
                if(defaultLoc != null)
                {
                    loc.setDefaultPosition(defaultLoc);
                }
            }
        }
        return loc;
    }


    // ************************************************************************
    /**
     * Object Archive save method
     * 
     * @param save - object archive stream into which to write
     * 
     */
    //
    // ************************************************************************
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException
    {
        // This hands the whole object to the stream under the KEY_LOCATIONS_ARC class id.
        // saveObjectArchiveData supplies the per-location content.
        save.writeComplexObject(this, KEY_LOCATIONS_ARC);
    }

    // ************************************************************************
    /**
     * Perform the actual archiving of data. This method must be overridden by any Class saving its
     * data items.
     * 
     * @param save - object archive stream into which to write the data
     */
    //
    // ************************************************************************
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException
    {

        // Each Location archives itself with its own key. The map key is not written separately,
        // and restore takes the key back from the Location.
        Set set = mContent.entrySet();
        Iterator i = set.iterator();
        // TreeMap iteration follows the natural String order of the keys, so the archive lists
        // locations sorted by key.
        while(i.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry) i.next();
            Location location = (Location) mapEntry.getValue();
            location.saveObjectArchive(save);
        }
    }

    // ************************************************************************
    /**
     * Object Archive restore data method This method must be overridden by any Class wishing to
     * restore data.
     * 
     * @param restore - an object restore stream for the restoration
     */
    //
    // ************************************************************************
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
            ClassNotFoundException,
            IOException
    {
        // This is called once per archived child record, dispatching on that record's class id.
        // Ids other than KEY_LOCATION_ARC are skipped, so unexpected records do not stop the
        // restore.
        switch(restore.getClassID())
        {
            case KEY_LOCATION_ARC:
                // A blank Location bound to this parent is given to the stream to fill. Its key
                // comes only from the archived key record.
                Location location = restore.restoreObjectReference(new Location("",
                                                                                this));
                String key = location.getKey();
                // The Location is stored under its restored key. If two archived locations share a
                // key, the later one replaces the earlier one. A restored Location starts with no
                // observers.
                put(key, location);
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    // ************************************************************************
    /**
     * Method called after this object has been restored. Any post restore processing necessary for
     * the implementation of that class may be done here.
     */
    //
    // ************************************************************************
    public void restoreToAction(Object unused)
    {
    }

    /**
     * This reattaches the drawing model after a restore. It must happen before any lookup of an
     * absent key, because building the defaults reads the model.
     */
    public void restoreModel(DrawingModel model)
    {
        mDrawingModel = model;
    }
    
    /**
     * This fills mDefaultLocations with every default point, right side first. Each left entry is
     * the reflection across axis of a right entry that is already in the table, so a right key
     * must be put before its left key reads it back. The method locks on this instance, but the
     * other methods here do not.
     */
    private synchronized void setDefaultLocations(ULine axis)
    {
        mDefaultLocations = new TreeMap<>();
                
        // Pelvis/Femur region
        
        UPoint headCtrR = new UPoint(0.25, 0.5);

        // boxW is the signed offset of the shaft box points from the shaft. The Edge keys below
        // use twice this value.
        double boxW = 0.02;
        
        
        // creating this point to compute the shaft angle.
        UPoint shaftRefR = new UPoint(0.17, 0.35);
        
        // creating this point to compute the shaft angle.
        UPoint shaftLoR = new UPoint(0.2, 0.1);
        
        // get a line that runs down the shaft of the femur
        ULine shaftR = new ULine(shaftLoR, shaftRefR);
        
        // a point on the shaft to put the locations mid point of the femur
        UPoint topMidR = shaftR.intercept(new UPoint(0.0, shaftRefR.y - 0.05));
        //a point on the shaft to put the locations mid point of the femur
        UPoint botMidR = shaftR.intercept(new UPoint(0.0, shaftRefR.y - 0.25));
        
        // calcarR works out to (0.198, 0.41), offset from the shaft reference point (0.17, 0.35).
        UPoint calcarR = new UPoint(shaftRefR.x + 0.028, shaftRefR.y + 0.06);
        
        // This is sqrt(0.05² + 0.05²), about 0.0707: the distance from headCtrR to each cup
        // reference point, which sit 0.05 away in both x and y. The resurfacing points below are
        // placed in multiples of it.
        double headRadius = Math.sqrt(0.005000000000000001);
        
        // The three cup reference points are the corners (0.30, 0.45), (0.20, 0.55) and (0.30,
        // 0.55) around headCtrR (0.25, 0.5), all headRadius from it.
        mDefaultLocations.put(ACETABULAR_CUP_REF_A_RIGHT_KEY, new UPoint(headCtrR.x + 0.05, headCtrR.y - 0.05));
        mDefaultLocations.put(ACETABULAR_CUP_REF_B_RIGHT_KEY, new UPoint(headCtrR.x - 0.05, headCtrR.y + 0.05));
        mDefaultLocations.put(ACETABULAR_CUP_REF_C_RIGHT_KEY, new UPoint(headCtrR.x + 0.05, headCtrR.y + 0.05));

        // The medial and lateral points use the same angle with opposite signed distances, so they
        // lie symmetrically about botMidR. The Hi pair does the same about topMidR.
        mDefaultLocations.put(FEMORAL_SHAFT_LO_MED_RIGHT_KEY, Geometry.getPolarPoint(botMidR, 0.0, boxW));
        mDefaultLocations.put(FEMORAL_SHAFT_LO_LAT_RIGHT_KEY, Geometry.getPolarPoint(botMidR, 0.0, -boxW));
        
        mDefaultLocations.put(FEMORAL_SHAFT_HI_MED_RIGHT_KEY, Geometry.getPolarPoint(topMidR, 0.0, boxW));
        mDefaultLocations.put(FEMORAL_SHAFT_HI_LAT_RIGHT_KEY, Geometry.getPolarPoint(topMidR, 0.0, -boxW));
        
        // The stem-bottom point is taken from the shaft line at height 0.33, which is 0.02 below
        // shaftRefR's 0.35.
        mDefaultLocations.put(STEM_BOTTOM_RIGHT_KEY, shaftR.intercept(new UPoint(
                                                                                 0.0,
                                                                                 shaftRefR.y - 0.02)));
        // The distal and proximal shaft points come from the same shaft line as the box points, so
        // all the right femoral shaft defaults share one axis.
        mDefaultLocations.put(FEMORAL_SHAFT_DISTAL_RIGHT_KEY, shaftR.intercept(new UPoint(0.0, 0.0)));
        mDefaultLocations.put(FEMORAL_SHAFT_PROXIMAL_RIGHT_KEY, shaftR.intercept(new UPoint(1.0, 1.0)));
        // shaftRefR is stored itself rather than a copy. Location.setPosition copies any point it
        // receives, so this shared object is not moved by later edits.
        mDefaultLocations.put(FEMORAL_TEMPLATE_REF_RIGHT_KEY, shaftRefR);
        mDefaultLocations.put(MID_CALCAR_RIGHT_KEY, calcarR);
        mDefaultLocations.put(TOP_LESSER_TROCH_RIGHT_KEY,  new UPoint(shaftRefR.x -0.03, shaftRefR.y));
        mDefaultLocations.put(FEMORAL_NECK_ROOT_RIGHT_KEY, shaftR.intercept(new UPoint(0.0, 0.42)));
        mDefaultLocations.put(FEMORAL_NECK_WIDTH_RIGHT_KEY, new UPoint(shaftRefR.x + 0.03, shaftRefR.y + 0.17));
        
        // The drill exit sits at 220 degrees, 3 * headRadius (about 0.212) from the head centre.
        // The landmark takes the drill's x and the head centre's y.
        UPoint drillExit = Geometry.getPolarPoint(headCtrR, Math.toRadians(220), headRadius * 3);
        mDefaultLocations.put(FEM_RESURF_DRILL_RIGHT_KEY, drillExit);
        mDefaultLocations.put(FEM_RESURF_LANDMARK_RIGHT_KEY, new UPoint(drillExit.x, headCtrR.y));
        
        // The lateral axis points sit on x = 0.25, headRadius above the head centre (y ≈ 0.571)
        // and 3 * headRadius below it (y ≈ 0.288).
        mDefaultLocations.put(FEM_RESURF_LATAXISPROX_RIGHT_KEY, new UPoint(headCtrR.x, headCtrR.y + headRadius));
        mDefaultLocations.put(FEM_RESURF_LATAXISDIST_RIGHT_KEY, new UPoint(headCtrR.x, headCtrR.y - (headRadius * 3)));
        
        // The lateral neck-width point is 2 * headRadius (about 0.141) from the head centre, at
        // 245 degrees. A new UPoint is stored with the same coordinates.
        UPoint latNeck = Geometry.getPolarPoint(headCtrR, Math.toRadians(245), headRadius * 2);
        mDefaultLocations.put(FEM_RESURF_LATNECKWIDTH_RIGHT_KEY, new UPoint(latNeck.x, latNeck.y));
        
        // topML is 0.15 from headCtrR in the -π/2 direction, and botML is a further 0.3 in that
        // direction. Each Edge point is 2 * boxW = 0.04 along angle 0 from its Mid point.
        UPoint topML = Geometry.getPolarPoint(headCtrR, -(Math.PI / 2), 0.15);
        UPoint botML = Geometry.getPolarPoint(topML, -(Math.PI / 2), 0.3);
        mDefaultLocations.put(FEMORAL_SHAFT_LO_MID_RIGHT_KEY, botML);
        mDefaultLocations.put(FEMORAL_SHAFT_LO_EDGE_RIGHT_KEY, Geometry.getPolarPoint(botML, 0.0, boxW * 2.0));
        mDefaultLocations.put(FEMORAL_SHAFT_HI_MID_RIGHT_KEY, topML);
        mDefaultLocations.put(FEMORAL_SHAFT_HI_EDGE_RIGHT_KEY, Geometry.getPolarPoint(topML, 0.0, boxW * 2.0));

        // From here on, each left default is axis.reflect of the right default stored under the
        // matching key. It depends on that right entry already being in the table.
        mDefaultLocations.put(ACETABULAR_CUP_REF_A_LEFT_KEY, axis.reflect(mDefaultLocations.get(ACETABULAR_CUP_REF_A_RIGHT_KEY)));
        mDefaultLocations.put(ACETABULAR_CUP_REF_B_LEFT_KEY, axis.reflect(mDefaultLocations.get(ACETABULAR_CUP_REF_B_RIGHT_KEY)));
        mDefaultLocations.put(ACETABULAR_CUP_REF_C_LEFT_KEY, axis.reflect(mDefaultLocations.get(ACETABULAR_CUP_REF_C_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_LO_MED_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_LO_MED_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_LO_LAT_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_LO_LAT_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_HI_MED_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_HI_MED_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_HI_LAT_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_HI_LAT_RIGHT_KEY)));
        mDefaultLocations.put(STEM_BOTTOM_LEFT_KEY, axis.reflect(mDefaultLocations.get(STEM_BOTTOM_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_DISTAL_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_DISTAL_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_PROXIMAL_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_PROXIMAL_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_TEMPLATE_REF_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_TEMPLATE_REF_RIGHT_KEY)));
        mDefaultLocations.put(MID_CALCAR_LEFT_KEY, axis.reflect(mDefaultLocations.get(MID_CALCAR_RIGHT_KEY)));
        mDefaultLocations.put(TOP_LESSER_TROCH_LEFT_KEY, axis.reflect(mDefaultLocations.get(TOP_LESSER_TROCH_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_NECK_ROOT_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_NECK_ROOT_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_NECK_WIDTH_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_NECK_WIDTH_RIGHT_KEY)));
        
        mDefaultLocations.put(FEM_RESURF_LANDMARK_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEM_RESURF_LANDMARK_RIGHT_KEY)));
        mDefaultLocations.put(FEM_RESURF_DRILL_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEM_RESURF_DRILL_RIGHT_KEY)));
        mDefaultLocations.put(FEM_RESURF_LATAXISPROX_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEM_RESURF_LATAXISPROX_RIGHT_KEY)));
        mDefaultLocations.put(FEM_RESURF_LATAXISDIST_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEM_RESURF_LATAXISDIST_RIGHT_KEY)));
        mDefaultLocations.put(FEM_RESURF_LATNECKWIDTH_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEM_RESURF_LATNECKWIDTH_RIGHT_KEY)));
        
        mDefaultLocations.put(FEMORAL_SHAFT_LO_MID_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_LO_MID_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_LO_EDGE_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_LO_EDGE_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_HI_MID_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_HI_MID_RIGHT_KEY)));
        mDefaultLocations.put(FEMORAL_SHAFT_HI_EDGE_LEFT_KEY, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_HI_EDGE_RIGHT_KEY)));
        
    	// Unlike the groups above, these right-side points are reflected literals, so the right
    	// defaults are mirror images of the numbers written here. The left defaults below reflect
    	// them again across the same axis, which brings them back to the literal coordinates.
    	mDefaultLocations.put(FEMORAL_SHAFT_ANT_DIST_RIGHT, axis.reflect(new UPoint(0.3, 0.53)));
    	mDefaultLocations.put(FEMORAL_SHAFT_ANT_PROX_RIGHT, axis.reflect(new UPoint(0.1, 0.58)));
    	mDefaultLocations.put(FEMORAL_SHAFT_POST_DIST_RIGHT, axis.reflect(new UPoint(0.29, 0.43)));
    	mDefaultLocations.put(FEMORAL_SHAFT_POST_PROX_RIGHT, axis.reflect(new UPoint(0.09, 0.48)));
    	mDefaultLocations.put(FEMORAL_CONDYLE_RIGHT, axis.reflect(new UPoint(0.4, 0.3)));
    	mDefaultLocations.put(FEMORAL_CONDYLE_POST_RIGHT, axis.reflect(new UPoint(0.3, 0.3)));
    	
        mDefaultLocations.put(FEMORAL_SHAFT_ANT_DIST_LEFT, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_ANT_DIST_RIGHT)));
        mDefaultLocations.put(FEMORAL_SHAFT_ANT_PROX_LEFT, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_ANT_PROX_RIGHT)));
        mDefaultLocations.put(FEMORAL_SHAFT_POST_DIST_LEFT, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_POST_DIST_RIGHT)));
        mDefaultLocations.put(FEMORAL_SHAFT_POST_PROX_LEFT, axis.reflect(mDefaultLocations.get(FEMORAL_SHAFT_POST_PROX_RIGHT)));
        mDefaultLocations.put(FEMORAL_CONDYLE_LEFT, axis.reflect(mDefaultLocations.get(FEMORAL_CONDYLE_RIGHT)));
        mDefaultLocations.put(FEMORAL_CONDYLE_POST_LEFT, axis.reflect(mDefaultLocations.get(FEMORAL_CONDYLE_POST_RIGHT)));
    	
        // AxisAlignment
        double rad = 0.02;
        // The head points are 0.02 (rad) from (0.4, 0.95): A to one side in x, B above and C
        // below.
        UPoint headCtr = new UPoint(0.4, 0.95);
        mDefaultLocations.put(KNEE_AP_FEMBEARING_CTR_RIGHT, new UPoint(0.4, 0.65));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_HI_MED_RIGHT, new UPoint(0.37, 0.85));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_HI_LAT_RIGHT, new UPoint(0.43, 0.85));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_LO_MED_RIGHT, new UPoint(0.37, 0.7));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_LO_LAT_RIGHT, new UPoint(0.43, 0.7));
        mDefaultLocations.put(LEG_ALIGNMENT_HEAD_A_RIGHT, new UPoint(headCtr.x - rad, headCtr.y));
        mDefaultLocations.put(LEG_ALIGNMENT_HEAD_B_RIGHT, new UPoint(headCtr.x, headCtr.y + rad));
        mDefaultLocations.put(LEG_ALIGNMENT_HEAD_C_RIGHT, new UPoint(headCtr.x, headCtr.y - rad));

        mDefaultLocations.put(KNEE_AP_FEMBEARING_CTR_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_FEMBEARING_CTR_RIGHT)));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_HI_MED_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_FEMSHAFT_HI_MED_RIGHT)));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_HI_LAT_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_FEMSHAFT_HI_LAT_RIGHT)));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_LO_MED_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_FEMSHAFT_LO_MED_RIGHT)));
        mDefaultLocations.put(KNEE_AP_FEMSHAFT_LO_LAT_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_FEMSHAFT_LO_LAT_RIGHT)));
        mDefaultLocations.put(LEG_ALIGNMENT_HEAD_A_LEFT, axis.reflect(mDefaultLocations.get(LEG_ALIGNMENT_HEAD_A_RIGHT)));
        mDefaultLocations.put(LEG_ALIGNMENT_HEAD_B_LEFT, axis.reflect(mDefaultLocations.get(LEG_ALIGNMENT_HEAD_B_RIGHT)));
        mDefaultLocations.put(LEG_ALIGNMENT_HEAD_C_LEFT, axis.reflect(mDefaultLocations.get(LEG_ALIGNMENT_HEAD_C_RIGHT)));

        // The tibial and low-leg defaults are offset in x from the start point of the flip axis,
        // so they move when that axis moves. The other literal coordinates do not.
        double axisX = axis.getStartPoint().x;
        // The med and lat cut points sit 0.1 either side of axisX at height 0.4. The shaft pairs
        // below use ±0.05 at 0.3 and +0.04/-0.03 at 0.05.
        mDefaultLocations.put(TIBIAL_AP_CUT_MED_RIGHT, new UPoint(axisX +0.1, 0.4));
        mDefaultLocations.put(TIBIAL_AP_CUT_LAT_RIGHT, new UPoint(axisX-0.1, 0.4));
        
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_HI_MED_RIGHT, new UPoint(axisX + 0.05, 0.3));
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_HI_LAT_RIGHT, new UPoint(axisX - 0.05, 0.3));
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_LO_MED_RIGHT, new UPoint(axisX + 0.04, 0.05));
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_LO_LAT_RIGHT, new UPoint(axisX - 0.03, 0.05));
        
        mDefaultLocations.put(TIBIAL_AP_CUT_MED_LEFT, axis.reflect(mDefaultLocations.get(TIBIAL_AP_CUT_MED_RIGHT)));
        mDefaultLocations.put(TIBIAL_AP_CUT_LAT_LEFT, axis.reflect(mDefaultLocations.get(TIBIAL_AP_CUT_LAT_RIGHT)));
           
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_HI_MED_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_TIBSHAFT_HI_MED_RIGHT)));
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_HI_LAT_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_TIBSHAFT_HI_LAT_RIGHT)));
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_LO_MED_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_TIBSHAFT_LO_MED_RIGHT)));
        mDefaultLocations.put(KNEE_AP_TIBSHAFT_LO_LAT_LEFT, axis.reflect(mDefaultLocations.get(KNEE_AP_TIBSHAFT_LO_LAT_RIGHT)));
        
        // Both centre-load points lie on axisX, at heights 0.47 and 0.03. The cut, axis and medial
        // points are offset by +0.1, +0.03 and +0.06.
        mDefaultLocations.put(LOWLEG_AP_CENTER_LOAD_HI_RIGHT, new UPoint(axisX,0.47));
        mDefaultLocations.put(LOWLEG_AP_CENTER_LOAD_LO_RIGHT, new UPoint(axisX,0.03));        
        mDefaultLocations.put(LOWLEG_AP_CUT_LAT_RIGHT, new UPoint(axisX + 0.1,0.47));    
        mDefaultLocations.put(LOWLEG_AP_SHAFT_AXIS_RIGHT, new UPoint(axisX + 0.03,0.05)); 
        mDefaultLocations.put(LOWLEG_AP_SHAFT_MED_RIGHT, new UPoint(axisX + 0.06,0.03)); 
        
        mDefaultLocations.put(LOWLEG_AP_CENTER_LOAD_HI_LEFT, axis.reflect(mDefaultLocations.get(LOWLEG_AP_CENTER_LOAD_HI_RIGHT)));
        mDefaultLocations.put(LOWLEG_AP_CENTER_LOAD_LO_LEFT, axis.reflect(mDefaultLocations.get(LOWLEG_AP_CENTER_LOAD_LO_RIGHT)));
        mDefaultLocations.put(LOWLEG_AP_CUT_LAT_LEFT, axis.reflect(mDefaultLocations.get(LOWLEG_AP_CUT_LAT_RIGHT)));
        mDefaultLocations.put(LOWLEG_AP_SHAFT_AXIS_LEFT, axis.reflect(mDefaultLocations.get(LOWLEG_AP_SHAFT_AXIS_RIGHT)));
        mDefaultLocations.put(LOWLEG_AP_SHAFT_MED_LEFT, axis.reflect(mDefaultLocations.get(LOWLEG_AP_SHAFT_MED_RIGHT)));
        
        // tibial lateral
        UPoint prox = new UPoint(0.4, 0.4);
        // The distal shaft point is straight below prox. Their angle sets the direction of the
        // tibial cut line.
        UPoint dist = new UPoint(0.4, 0.2);
        mDefaultLocations.put(TIBIAL_LAT_SHAFT_PROX_RIGHT, prox);
        mDefaultLocations.put(TIBIAL_LAT_SHAFT_DIST_RIGHT, dist);

        UPoint ref = new UPoint(0.4, 0.6);

        // Geometry.angle gives the direction from dist to prox.
        double shaftAngle = Geometry.angle(dist, prox);
        // This subtracts π/2 - (-3°), which is 93 degrees, from the shaft angle, giving a cut
        // direction 93 degrees off the shaft.
        double cutAng = shaftAngle - ((Math.PI / 2) - Math.toRadians(-3.0));
        // The anterior and posterior cut points lie on one line through ref (0.4, 0.6), at signed
        // distances -0.05 and +0.1 along cutAng.
        mDefaultLocations.put(TIBIAL_LAT_ANTERIOR_CUT_RIGHT, Geometry.getPolarPoint(ref, cutAng, -0.05));
        mDefaultLocations.put(TIBIAL_LAT_POSTERIOR_CUT_RIGHT, Geometry.getPolarPoint(ref, cutAng, 0.1));

        mDefaultLocations.put(TIBIAL_LAT_SHAFT_PROX_LEFT, axis.reflect(mDefaultLocations.get(TIBIAL_LAT_SHAFT_PROX_RIGHT)));
        mDefaultLocations.put(TIBIAL_LAT_SHAFT_DIST_LEFT, axis.reflect(mDefaultLocations.get(TIBIAL_LAT_SHAFT_DIST_RIGHT)));
        mDefaultLocations.put(TIBIAL_LAT_ANTERIOR_CUT_LEFT, axis.reflect(mDefaultLocations.get(TIBIAL_LAT_ANTERIOR_CUT_RIGHT)));
        mDefaultLocations.put(TIBIAL_LAT_POSTERIOR_CUT_LEFT, axis.reflect(
                                                                          mDefaultLocations.get(TIBIAL_LAT_POSTERIOR_CUT_RIGHT)));
        
        // Shoulder Region
        mDefaultLocations.put(SHOULDER_RESECTION_A_RIGHT , new UPoint(0.289, 0.694)); 
        // The shoulder and elbow defaults are fixed right-side coordinates with no derived
        // geometry. Only their left counterparts are computed, by reflection.
        mDefaultLocations.put(SHOULDER_RESECTION_B_RIGHT , new UPoint(0.396, 0.554));
        mDefaultLocations.put(SHOULDER_RESECTION_A_LEFT , axis.reflect(mDefaultLocations.get(SHOULDER_RESECTION_A_RIGHT)));
        mDefaultLocations.put(SHOULDER_RESECTION_B_LEFT , axis.reflect(mDefaultLocations.get(SHOULDER_RESECTION_B_RIGHT)));
             
        mDefaultLocations.put(SHOULDER_SHAFT_LAT_PROX_RIGHT , new UPoint(0.352, 0.394));
        mDefaultLocations.put(SHOULDER_SHAFT_MED_PROX_RIGHT , new UPoint(0.287, 0.385));
        mDefaultLocations.put(SHOULDER_SHAFT_LAT_DIST_RIGHT , new UPoint(0.367, 0.28));
        mDefaultLocations.put(SHOULDER_SHAFT_MED_DIST_RIGHT , new UPoint(0.303, 0.271));
        mDefaultLocations.put(SHOULDER_SHAFT_LAT_PROX_LEFT , axis.reflect(mDefaultLocations.get(SHOULDER_SHAFT_LAT_PROX_RIGHT)));
        mDefaultLocations.put(SHOULDER_SHAFT_MED_PROX_LEFT , axis.reflect(mDefaultLocations.get(SHOULDER_SHAFT_MED_PROX_RIGHT)));
        mDefaultLocations.put(SHOULDER_SHAFT_LAT_DIST_LEFT , axis.reflect(mDefaultLocations.get(SHOULDER_SHAFT_LAT_DIST_RIGHT)));
        mDefaultLocations.put(SHOULDER_SHAFT_MED_DIST_LEFT , axis.reflect(mDefaultLocations.get(SHOULDER_SHAFT_MED_DIST_RIGHT)));

        // Elbow Region
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_PROX_LAT_RIGHT , new UPoint(0.25, 0.85)); 
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_PROX_MED_RIGHT , new UPoint(0.33, 0.80));
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_DIST_LAT_RIGHT , new UPoint(0.13, 0.60));
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_DIST_MED_RIGHT , new UPoint(0.25, 0.55));
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_PROX_LAT_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_HUM_SHAFT_PROX_LAT_RIGHT)));
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_PROX_MED_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_HUM_SHAFT_PROX_MED_RIGHT)));
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_DIST_LAT_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_HUM_SHAFT_DIST_LAT_RIGHT)));
        mDefaultLocations.put(ELBOW_ML_HUM_SHAFT_DIST_MED_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_HUM_SHAFT_DIST_MED_RIGHT)));
        
        // The ulna pairs occupy the lower band (y 0.15 to 0.45) below the humerus pairs (y 0.55 to
        // 0.85), so the two bones' defaults do not overlap.
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_PROX_LAT_RIGHT , new UPoint(0.25, 0.45)); 
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_PROX_MED_RIGHT , new UPoint(0.13, 0.40));
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_DIST_LAT_RIGHT , new UPoint(0.33, 0.20));
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_DIST_MED_RIGHT , new UPoint(0.25, 0.15));
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_PROX_LAT_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_ULNA_SHAFT_PROX_LAT_RIGHT)));
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_PROX_MED_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_ULNA_SHAFT_PROX_MED_RIGHT)));
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_DIST_LAT_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_ULNA_SHAFT_DIST_LAT_RIGHT)));
        mDefaultLocations.put(ELBOW_ML_ULNA_SHAFT_DIST_MED_LEFT , axis.reflect(mDefaultLocations.get(ELBOW_ML_ULNA_SHAFT_DIST_MED_RIGHT)));   
        
        double hdRadius = 0.02;
        double kneeRadius = 0.04;
        double shaftRadius = 0.02;
        // With headCtrR.x = 0.25, this gives kneeC = 0.18, kneeR = 0.14 and kneeL = 0.22. The head
        // circle is centred at (0.25, 0.9).
        double mechAxisX = headCtrR.x;
        double kneeC = mechAxisX - 0.07;
        double kneeR = kneeC - kneeRadius;
        double kneeL = kneeC + kneeRadius;
        double kneeY = 0.45;
        double ostDist = 0.025;
        UPoint headCtrAnt = new UPoint(mechAxisX, 0.9);
        
        // Full leg (MAD wizard on the AP view, MOT wizard on the lateral view): femoral head circle
        // of radius hdRadius round headCtrAnt, knee kneeR to kneeL wide with the tibial plateau
        // ostDist below the condyles at kneeY, talus ostDist above the foot of the image.
        mDefaultLocations.put(LEGOST_HEAD_SAG_A_RIGHT, new UPoint(headCtrAnt.x - hdRadius, headCtrAnt.y));
        // The head A/B/C points fall at (0.23, 0.9), (0.25, 0.92) and (0.27, 0.9). The trochanter
        // point is at (0.14, 0.88).
        mDefaultLocations.put(LEGOST_HEAD_SAG_B_RIGHT, new UPoint(headCtrAnt.x, headCtrAnt.y + hdRadius));
        mDefaultLocations.put(LEGOST_HEAD_SAG_C_RIGHT, new UPoint(headCtrAnt.x + hdRadius, headCtrAnt.y));
        mDefaultLocations.put(LEGOST_TROCH_SAG_RIGHT, new UPoint(kneeR, headCtrAnt.y - hdRadius));
        mDefaultLocations.put(LEGOST_FEM_COND_SAG_LAT_RIGHT, new UPoint(kneeR, kneeY));
        mDefaultLocations.put(LEGOST_FEM_COND_SAG_MED_RIGHT, new UPoint(kneeL, kneeY));
        // The plateau points sit ostDist below the condyles, at y = 0.425. The talus points sit at
        // (0.16, 0.025) and (0.20, 0.025).
        mDefaultLocations.put(LEGOST_TIB_PLAT_SAG_LAT_RIGHT, new UPoint(kneeR, kneeY - ostDist));
        mDefaultLocations.put(LEGOST_TIB_PLAT_SAG_MED_RIGHT, new UPoint(kneeL, kneeY - ostDist));
        mDefaultLocations.put(LEGOST_TALUS_SAG_LAT_RIGHT, new UPoint(kneeC - shaftRadius, ostDist));
        mDefaultLocations.put(LEGOST_TALUS_SAG_MED_RIGHT, new UPoint(kneeC + shaftRadius, ostDist));
        // The lateral-view head keys share the same UPoint objects as the sagittal ones. This is
        // harmless, because each Location copies the point it is given.
        mDefaultLocations.put(LEGOST_HEAD_LAT_A_RIGHT, mDefaultLocations.get(LEGOST_HEAD_SAG_A_RIGHT));
        mDefaultLocations.put(LEGOST_HEAD_LAT_B_RIGHT, mDefaultLocations.get(LEGOST_HEAD_SAG_B_RIGHT));
        mDefaultLocations.put(LEGOST_HEAD_LAT_C_RIGHT, mDefaultLocations.get(LEGOST_HEAD_SAG_C_RIGHT));
        // In the lateral view the anterior points take kneeL and the posterior points take kneeR.
        // The talus points follow the same order, using kneeC ± shaftRadius.
        mDefaultLocations.put(LEGOST_FEM_COND_LAT_ANT_RIGHT, new UPoint(kneeL, kneeY));
        mDefaultLocations.put(LEGOST_FEM_COND_LAT_POST_RIGHT, new UPoint(kneeR, kneeY));
        mDefaultLocations.put(LEGOST_TIB_PLAT_LAT_ANT_RIGHT, new UPoint(kneeL, kneeY - ostDist));
        mDefaultLocations.put(LEGOST_TIB_PLAT_LAT_POST_RIGHT, new UPoint(kneeR, kneeY - ostDist));
        mDefaultLocations.put(LEGOST_TALUS_LAT_ANT_RIGHT, new UPoint(kneeC + shaftRadius, ostDist));
        mDefaultLocations.put(LEGOST_TALUS_LAT_POST_RIGHT, new UPoint(kneeC - shaftRadius, ostDist));
        // This iterates over a copy of the keys because the loop adds entries, and changing a
        // TreeMap while iterating its live key set fails. Only right-side LegOst keys exist at
        // this point, so each one gets exactly one mirrored left entry.
        for (String key : new ArrayList<>(mDefaultLocations.keySet()))
        {
            if (key.startsWith("LegOst"))
            {
                // replace changes every "Right" in the key to "Left". For example,
                // "LegOstTalusLatAntRight" becomes "LegOstTalusLatAntLeft", which is the value of
                // LEGOST_TALUS_LAT_ANT_LEFT.
                mDefaultLocations.put(key.replace("Right", "Left"), axis.reflect(mDefaultLocations.get(key)));
            }
        }
        
        UPoint proxAxis = new UPoint(0.5, 0.6);
        UPoint distAxis = new UPoint(0.5, 0.1);
        
        // The midpoint is (0.5, 0.35). The med and lat points are 0.02 from it, at +π/2 and -π/2
        // from the axis angle.
        UPoint midAxis = Geometry.midPoint(proxAxis, distAxis);
        double ang = Geometry.angle(proxAxis, distAxis);
        
        mDefaultLocations.put(SHAFT_AXIS_PROX_RIGHT , proxAxis);
        mDefaultLocations.put(SHAFT_AXIS_DIST_RIGHT , distAxis);
        mDefaultLocations.put(SHAFT_MED_RIGHT, Geometry.getPolarPoint(midAxis, ang + Math.PI / 2, 0.02));
        mDefaultLocations.put(SHAFT_LAT_RIGHT, Geometry.getPolarPoint(midAxis, ang - Math.PI / 2, 0.02));
        
        mDefaultLocations.put(SHAFT_AXIS_PROX_LEFT , axis.reflect(mDefaultLocations.get(SHAFT_AXIS_PROX_RIGHT)));
        mDefaultLocations.put(SHAFT_AXIS_DIST_LEFT , axis.reflect(mDefaultLocations.get(SHAFT_AXIS_DIST_RIGHT)));
        mDefaultLocations.put(SHAFT_MED_LEFT , axis.reflect(mDefaultLocations.get(SHAFT_MED_RIGHT)));
        mDefaultLocations.put(SHAFT_LAT_LEFT , axis.reflect(mDefaultLocations.get(SHAFT_LAT_RIGHT)));
        
        // The hip transverse default is placed in the image boundary's own units, scaled by its
        // width and height rather than by fixed literals.
        URectangle image = mDrawingModel.getScaling().getUBoundary();
        
        if(mDrawingModel.getView().getLifeStage() == LifeStage.INFANT)
        {
            // For an infant view, the right point sits at 35% of the width and half the height.
            mDefaultLocations.put(HIP_TRANSVERSE_LINE_RIGHT_KEY, new UPoint(image.getWidth()*0.35, image.getHeight()*0.5));
        }
        else
        {
            Scaling scale = mDrawingModel.getScaling();
            scale.mmToUsr(10);
            // Otherwise, with width 1000 and height 1500 the point is (350, 700). With width 1500
            // and height 1000 the landscape branch gives (525, 1000 - 600 = 400).
            double pelvisWidth = image.getWidth()*0.8;
            if(image.getHeight() > image.getWidth())
            {
                mDefaultLocations.put(HIP_TRANSVERSE_LINE_RIGHT_KEY, 
                                  new UPoint(image.getWidth()*0.35, image.getHeight()-pelvisWidth));
            }
            else
            {
                mDefaultLocations.put(HIP_TRANSVERSE_LINE_RIGHT_KEY, 
                                      new UPoint(image.getWidth()*0.35, image.getHeight()-(pelvisWidth*0.5)));
            }
        }
        mDefaultLocations.put(HIP_TRANSVERSE_LINE_LEFT_KEY, 
                axis.reflect(mDefaultLocations.get(HIP_TRANSVERSE_LINE_RIGHT_KEY)));
        // headCtrR is stored itself. It is the same point from which the prosthesis and cup
        // defaults below are offset.
        mDefaultLocations.put(NATURAL_FEMORAL_HEAD_CTR_RIGHT_KEY, 
                              headCtrR);
        mDefaultLocations.put(NATURAL_FEMORAL_HEAD_CTR_LEFT_KEY, 
                axis.reflect(mDefaultLocations.get(NATURAL_FEMORAL_HEAD_CTR_RIGHT_KEY)));
        
        // The three prosthesis points are 120 degrees apart on a circle of radius 0.03 around
        // headCtrR, at 45, 165 and -75 degrees.
        double base = Math.toRadians(45);
        mDefaultLocations.put(FEM_HEAD_PROSTHESIS_A_RIGHT_KEY, 
        		Geometry.getPolarPoint(headCtrR, base, 0.03));
        mDefaultLocations.put(FEM_HEAD_PROSTHESIS_B_RIGHT_KEY, 
        		Geometry.getPolarPoint(headCtrR, base + Math.toRadians(120), 0.03));
        mDefaultLocations.put(FEM_HEAD_PROSTHESIS_C_RIGHT_KEY, 
        		Geometry.getPolarPoint(headCtrR, base - Math.toRadians(120), 0.03));
        mDefaultLocations.put(FEM_HEAD_PROSTHESIS_A_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(FEM_HEAD_PROSTHESIS_A_RIGHT_KEY)));
        mDefaultLocations.put(FEM_HEAD_PROSTHESIS_B_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(FEM_HEAD_PROSTHESIS_B_RIGHT_KEY)));
        mDefaultLocations.put(FEM_HEAD_PROSTHESIS_C_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(FEM_HEAD_PROSTHESIS_C_RIGHT_KEY)));

        // The lateral and medial mouth points use the same 135-degree direction with distances
        // +0.1 and -0.1. They are 0.2 apart, with headCtrR as their midpoint.
        mDefaultLocations.put(CUP_PROS_MOUTH_LAT_RIGHT_KEY, 
        		Geometry.getPolarPoint(headCtrR, Math.toRadians(135), 0.1));
        mDefaultLocations.put(CUP_PROS_MOUTH_MED_RIGHT_KEY, 
        		Geometry.getPolarPoint(headCtrR, Math.toRadians(135), -0.1));
        // The ellipse control point is 0.02 out at 45 degrees, and the yaw control point is 0.03
        // out at 65 degrees, both from headCtrR.
        mDefaultLocations.put(CUP_PROS_MOUTH_ELLIPSE_RIGHT_KEY, 
                Geometry.getPolarPoint(headCtrR, Math.toRadians(45), 0.02));
        mDefaultLocations.put(CUP_PROS_YAW_CTRL_RIGHT_KEY, 
                Geometry.getPolarPoint(headCtrR, Math.toRadians(65), 0.03));
        mDefaultLocations.put(CUP_PROS_MOUTH_LAT_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(CUP_PROS_MOUTH_LAT_RIGHT_KEY)));
        mDefaultLocations.put(CUP_PROS_MOUTH_MED_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(CUP_PROS_MOUTH_MED_RIGHT_KEY)));
        mDefaultLocations.put(CUP_PROS_MOUTH_ELLIPSE_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(CUP_PROS_MOUTH_ELLIPSE_RIGHT_KEY)));
        mDefaultLocations.put(CUP_PROS_YAW_CTRL_LEFT_KEY, axis.reflect(
        		mDefaultLocations.get(CUP_PROS_YAW_CTRL_RIGHT_KEY)));
        
    }

    /**
     * This disposes each Location before the map is cleared, which removes each Location's
     * observers and drops its references. It then clears both maps and releases the drawing model.
     */
    @Override
    public void dispose()
    {
        DisposeUtils.disposeMapValues(mContent);
        DisposeUtils.clearMap(mContent);
        DisposeUtils.clearMap(mDefaultLocations);
        mDrawingModel = null;
    }

    /**
     * This is one named point with its observers. It is created only through KeyLocations, since
     * its constructor is private, and it records whether its current point came from the default
     * table.
     */
    public static class Location implements DranoRaArchivable, MTLDisposable
    {

        /**
         * This is the owning collection. dispose clears it.
         */
        private KeyLocations mParentKeyLocations;

        /**
         * The point stays null until first set. After that, the same UPoint object is updated in
         * place on every move, so references handed out by getPosition follow it.
         */
        private UPoint mPosition;

        private String mKey;

        /**
         * This is true only after setDefaultPosition, or when restored as true from the archive.
         * Any later move beyond Geometry.closeTo tolerance clears it.
         */
        private boolean mDefaultLocation = false;

        /**
         * Observers are held by composition, and each change passes this Location to them.
         * java.util.Observable delivers only after setChanged, which is never called here, so
         * delivery rests on OVAutoObservable's own behaviour.
         */
        private final Observable mObservable = new OVAutoObservable(Location.class);

        /**
         * The key is fixed at construction, except that restoring from an archive overwrites it.
         */
        private Location(String key, KeyLocations parentKeyLocations)
        {
            this.mParentKeyLocations = parentKeyLocations;
            this.mKey = key;
        }

        /**
         * This drops every observer and nulls the point, parent and key.
         */
        @Override
        public void dispose()
        {
            mObservable.deleteObservers();
            mPosition = null;
            mParentKeyLocations = null;
            mKey = null;
        }
        
        public String getKey()
        {
            return mKey;
        }

        public void addObserver(Observer obs)
        {
            mObservable.addObserver(obs);
        }

        public void deleteObserver(Observer obs)
        {
            mObservable.deleteObserver(obs);
        }

        /**
         * This produces "<KeyLoc: " followed by the key, "@", the point's text (or "null"), and
         * then "(default)" when the flag is set, then ">".
         */
        @Override
        public String toString()
        {
            StringBuilder buff = new StringBuilder();
            buff.append("<KeyLoc: ");
            buff.append(mKey);
            buff.append("@");
            buff.append(mPosition);
            buff.append(isDefaultPosition() ? "(default)" : "");
            buff.append(">");
            return buff.toString();
        }

        public UPoint getPosition()
        {
            return mPosition;
        }

        /**
         * The flag must be set after setPosition, because setPosition clears it whenever the point
         * moves. It is set even when the default equals the current point and nothing moved.
         */
        void setDefaultPosition(UPoint defaultPosition)
        {
            setPosition(defaultPosition);
            mDefaultLocation = true;
        }

        public final boolean isDefaultPosition()
        {
            return mDefaultLocation;
        }

        /**
         * This moves the point and reports real moves. When there is no point yet, a copy of
         * position is stored and always counts as a change. position must not be null, since its
         * coordinates are read or copied.
         */
        public void setPosition(UPoint position)
        {
            UPoint orginalPoint = null;
            if(mPosition == null)
            {
                // Copying keeps the stored point from being shared with the caller's object or
                // with entries in the defaults table.
                mPosition = new UPoint(position);
            }
            else
            {
                //record previous mPosition
                orginalPoint = new UPoint(mPosition);
                // The coordinates are copied only when they differ exactly, but the change test
                // below uses closeTo instead. A shift smaller than that tolerance is applied
                // silently, without clearing the default flag or notifying observers.
                if(mPosition.x != position.x || mPosition.y != position.y)
                {
                    //mPosition changed
                    mPosition.x = position.x;
                    mPosition.y = position.y;
                }
            }
            
            boolean changed = (orginalPoint == null ||
                    !Geometry.closeTo(mPosition, orginalPoint));
            
            // if the mPosition has changed
            if(changed)
            {
                mDefaultLocation = false;
                mObservable.notifyObservers(this);
            } 
        }

        public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
                ClassNotFoundException
        {
            // This writes the Location under the KEY_LOCATION_ARC class id, which is the id the
            // parent's restore matches on.
            save.writeComplexObject(this, KEY_LOCATION_ARC);
        }

        public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
                ClassNotFoundException
        {
            // The key is written first, then the default flag, then the point. The point is
            // omitted when null, so a restored Location also has a null point.
            save.writeSimpleObject(this.mKey, KEY_LOCATION_KEY_ARC);
            save.writeBoolean(this.mDefaultLocation, 
                              4213);
            if (this.mPosition != null)
            {
                save.writeUPoint(this.mPosition, 
                                 4212);
            }
        }

        /**
         * Each archived record sets a single field according to its class id, so the order of
         * records does not matter. Fields are assigned directly, with no change notification, and
         * unknown ids are skipped.
         */
        public void restoreObjectArchiveData(ObjectRestoreStream restore)
                throws OptionalDataException, ClassNotFoundException, IOException
        {
            switch(restore.getClassID())
            {
                case KEY_LOCATION_KEY_ARC:
                    this.mKey = restore.readString();
                    break;
                case KEY_LOCATION_POS_ARC:
                    this.mPosition = restore.readUPoint();
                    break;
                case KEY_LOCATION_DEFAULT_ARC:
                    this.mDefaultLocation = restore.readBoolean();
                    break;
                default:
                    restore.skipObject();
                    break;
            }
        }

        public void restoreToAction(Object unused)
        {
        }
        
        public String getDiagnosticInfo(String keyOfInterest)
        {
            String addr = toString();

            int finalAt = addr.lastIndexOf('@');
            if(finalAt > 0)
            {
                addr = addr.substring(finalAt + 1);
            }
            
            return keyOfInterest + " @" + addr + "pos=" + mPosition;
        }
        private boolean matchesKey(String[] keysOfInterest)
        {
            boolean found = false;

            for(int i = 0; i < keysOfInterest.length; i++)
            {
                Location keyLoc = mParentKeyLocations.get(keysOfInterest[i]);
                if(keyLoc != null && (keyLoc).equals(this))
                {
                    found = true;
                    break;
                }
            }
            
            return found;
        }
    } // end class Location

} // end class KeyLocations
