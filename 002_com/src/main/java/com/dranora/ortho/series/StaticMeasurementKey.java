/*
 * Defines a fixed catalogue of measurement keys. Each key is a static instance that pairs a key
 * string with the lateralities it may be recorded for, an optional ordinal and the resource bundle
 * its localized text comes from. Two static blocks must run after every constant is built: the
 * first collects every constant except BLANK_MKEY into an unmodifiable visible list in insertion
 * order, and the second copies that list and appends BLANK_MKEY to form the full list.
 * getMeasurementKey and getMeasurementKeyRestored turn a stored string back into a constant by a
 * case-insensitive linear scan of one of these lists, and return BLANK_MKEY instead of null when
 * nothing matches. Ordering and equality are handed to KEY_COMPARATOR, while hashCode always
 * throws.
 */
package com.dranora.ortho.series;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Typelist;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Key to be used in a measurements dictionary. Bundle of localized
 * strings to be looked up by a key.
 *
 */
public class StaticMeasurementKey
    extends Typelist implements MeasurementKey {

  /**
   * Default bundle for every key built without an explicit bundle; the (key, ordinal,
   * lateralities) constructor reads it while each constant is created. Java runs static field
   * initializers in textual order, so this field must stay declared above the first constant. If
   * it were placed below them, it would still be null when those constructors read it.
   */
  private static final OVResourceBundle mHumanKeyBundle =
      OVResourceBundle.getMsrmntsKeyBundle(
          "com.dranora.ortho.series.MsrmntsKeyBundle");

  /**
   * Bundle that the keys built with the bundle-taking constructor pass explicitly, from
   * NORBERG_ANGLE_MKEY_VET through SHARPEY_OST_DIST_MKEY_VET. Like mHumanKeyBundle, it must be
   * declared above those constants so it is already assigned when they are constructed.
   */
  private static final OVResourceBundle mAnimalKeyBundle =
      OVResourceBundle.getMsrmntsKeyBundle(
          "com.dranora.orthovet.series.MsrmntsKeyBundle");

  /**
   * Placeholder key that both lookup methods return when no key string matches, so callers always
   * get a non-null result. Its laterality array is empty, so isLateralityAppropriate returns false
   * for every argument. It is left out of mVisibleKeys, and therefore out of getVisibleKeys. Only
   * the second static block adds it, as the last entry of mAllKeys.
   */
  public static final StaticMeasurementKey BLANK_MKEY =
      new StaticMeasurementKey("",
                         new MeasurementLaterality[]{});

  /**
   * Keys built from just a string and a laterality array go through the protected constructor,
   * which sets ordinal 0.0 and mHumanKeyBundle. LEFT_AND_RIGHT is one array object passed to every
   * key that names it. The constructor stores that reference rather than a copy, so all those keys
   * share a single array.
   */
  public static final StaticMeasurementKey FEMORAL_CANAL_DIAMETER_MKEY =
      new StaticMeasurementKey("FemoralCanalDiameter",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_CANAL_DIAM_DEPTH_MKEY =
      new StaticMeasurementKey("FemoralCanalDiameterMeasurementDepth",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_PLUG_DIAM_MKEY =
      new StaticMeasurementKey("PlugDiameterMeasurement",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * Lookups match on the quoted string, not on the field name, so code that rebuilds a key from
   * saved text needs "FemoralStemLength" here and not the constant's name.
   */
  public static final StaticMeasurementKey FEMORAL_STEM_LENGTH_MKEY =
      new StaticMeasurementKey("FemoralStemLength",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_HEAD_OFFSET_MKEY =
      new StaticMeasurementKey("FemoralHeadOffset",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_NECK_LENGTH_MKEY =
      new StaticMeasurementKey("FemoralNeckLength",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_NECK_ANGLE_MKEY =
      new StaticMeasurementKey("FemoralNeckAngle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * Two keys can describe similar quantities and still be distinct: "AcetabularShellDiameter" and
   * "AcetabularShellMLDiameter" share no case-insensitive match, so each string resolves only to
   * its own constant.
   */
  public static final StaticMeasurementKey ACETABULAR_SHELL_DIAMETER_MKEY =
      new StaticMeasurementKey("AcetabularShellDiameter",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey ACETABULAR_COVER_ANGLE_MKEY =
      new StaticMeasurementKey("AcetabularCoverAngle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEM_RESURF_DRILLPOSITION_MKEY =
      new StaticMeasurementKey("FemResurfDrillPosn",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * Declared here but added to mVisibleKeys far later in the first static block. Its position in
   * getVisibleKeys therefore follows the order of the add calls, not the order of declaration.
   */
  public static final StaticMeasurementKey ACETABULAR_SHELL_DIAMETER_ML_MKEY =
      new StaticMeasurementKey("AcetabularShellMLDiameter",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey COLLARED_NECK_CUT_ANGLE_MKEY =
      new StaticMeasurementKey("CollaredNeckCutAngle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey COLLARED_NECK_CUT_REF_DIST_MKEY =
      new StaticMeasurementKey("CollaredNeckCutRefDistance",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The four neck prosthesis and planning keys are added to mVisibleKeys as one group, in a
   * slightly different order from their declaration here.
   */
  public static final StaticMeasurementKey FEMORAL_NECK_PROS_X_MKEY =
      new StaticMeasurementKey("FemoralNeckProsX",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEM_NECK_RESECTION_DIAM_MKEY =
      new StaticMeasurementKey("FemoralNeckResectionDiam",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_NECK_PROS_LENGTH_MKEY =
      new StaticMeasurementKey("FemoralNeckProsLength",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_NECK_PLANNED_ANG_MKEY =
      new StaticMeasurementKey("FemoralNeckPlannedAng",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_NECK_PLANNED_OFFS_MKEY =
      new StaticMeasurementKey("FemoralNeckPlannedOffs",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The laterality array comes from RIGHT.getSingletonArray() instead of a shared constant such as
   * LEFT_AND_RIGHT. isLateralityAppropriate checks a laterality by identity against exactly the
   * entries of that array.
   */
  public static final StaticMeasurementKey RIGHT_LEG_EXCESS_LENGTH_MKEY =
      new StaticMeasurementKey("RightLegExcess",
                         MeasurementLaterality.RIGHT.getSingletonArray());

  /**
   * Takes its array from BILATERAL.getSingletonArray(), the same pattern as the pelvis, spine and
   * nash_moe keys further down, while most keys pass LEFT_AND_RIGHT.
   */
  public static final StaticMeasurementKey LEG_LENGTH_DISCREPANCY_MKEY =
      new StaticMeasurementKey("LegLengthDiscrepancy",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  /**
   * One of five keys given the shared LEFT_RIGHT_AND_BILATERAL array; COBB_ANGLE_MKEY,
   * XRAY_SOURCE_DISTANCE_MKEY and the two deformity keys use it too.
   */
  public static final StaticMeasurementKey SAGITAL_AXIS_ANGLE_MKEY =
      new StaticMeasurementKey("SagitalAxisAngle",
                         MeasurementLaterality.LEFT_RIGHT_AND_BILATERAL);

  public static final StaticMeasurementKey LEG_SHORTENED_MKEY =
      new StaticMeasurementKey("LegShortening",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * STEM_OFFSET_MKEY and ACETABULAR_OFFSET_MKEY are added to mVisibleKeys next to each other,
   * between RIGHT_LEG_EXCESS_LENGTH_MKEY and SAGITAL_AXIS_ANGLE_MKEY.
   */
  public static final StaticMeasurementKey STEM_OFFSET_MKEY =
      new StaticMeasurementKey("StemOffset",
                               MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey ACETABULAR_OFFSET_MKEY =
      new StaticMeasurementKey("AcetabularOffset",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * From here the sides are split into separate keys. Each left or right variant has its own key
   * string and takes its array from LEFT or RIGHT through getSingletonArray. The side is therefore
   * chosen by which string is looked up, and then confirmed by isLateralityAppropriate, rather
   * than passed as a laterality argument to a shared key.
   */
  public static final StaticMeasurementKey REIMER_MIGRATION_INDEX_LEFT_MKEY =
      new StaticMeasurementKey("ReimerMigrationIndexLeft",
                               MeasurementLaterality.LEFT.getSingletonArray());

  public static final StaticMeasurementKey REIMER_MIGRATION_INDEX_RIGHT_MKEY =
      new StaticMeasurementKey("ReimerMigrationIndexRight",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey SEVERIN_INDEX_LEFT_MKEY =
      new StaticMeasurementKey("SeverinIndexLeft",
                               MeasurementLaterality.LEFT.getSingletonArray());

  public static final StaticMeasurementKey SEVERIN_INDEX_RIGHT_MKEY =
      new StaticMeasurementKey("SeverinIndexRight",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  /**
   * The strings end in "Left" and "Right" with nothing else to separate them, so a lookup with the
   * wrong suffix returns the other side's key, not BLANK_MKEY.
   */
  public static final StaticMeasurementKey SHARPS_ANGLE_LEFT_MKEY =
      new StaticMeasurementKey("SharpsAngleLeft",
                               MeasurementLaterality.LEFT.getSingletonArray());

  public static final StaticMeasurementKey SHARPS_ANGLE_RIGHT_MKEY =
      new StaticMeasurementKey("SharpsAngleRight",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey ACETABULAR_ANGLE_LEFT_MKEY =
      new StaticMeasurementKey("AcetabularAngleLeft",
                               MeasurementLaterality.LEFT.getSingletonArray());

  public static final StaticMeasurementKey ACETABULAR_ANGLE_RIGHT_MKEY =
      new StaticMeasurementKey("AcetabularAngleRight",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey ILIAC_ANGLE_LEFT_MKEY =
      new StaticMeasurementKey("IliacAngleLeft",
                               MeasurementLaterality.LEFT.getSingletonArray());

  public static final StaticMeasurementKey ILIAC_ANGLE_RIGHT_MKEY =
      new StaticMeasurementKey("IliacAngleRight",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey CENTER_EDGE_ANGLE_LEFT_MKEY =
      new StaticMeasurementKey("CenterEdgeAngleLeft",
                               MeasurementLaterality.LEFT.getSingletonArray());

  public static final StaticMeasurementKey CENTER_EDGE_ANGLE_RIGHT_MKEY =
      new StaticMeasurementKey("CenterEdgeAngleRight",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  /**
   * Keys given an explicit ordinal use the private (key, ordinal, lateralities) constructor, which
   * stores the value negated and uses mHumanKeyBundle. Here 100.0 is kept as -100.0, so getOrdinal
   * on this key returns a smaller value than on a key given 90.0, which holds -90.0.
   */
  public static final StaticMeasurementKey FULL_LEG_OST_LEG_LENGTH_MKEY =
      new StaticMeasurementKey("Pre_FullLeg_Length",
                         100.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FEMUR_BONE_OST_LENGTH_MKEY =
      new StaticMeasurementKey("Pre_FemurBone_Length",
                         100.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey TIBIA_BONE_OST_LENGTH_MKEY =
      new StaticMeasurementKey("Pre_TibiaBone_Length",
                         100.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey GENERAL_OST_LENGTH_MKEY =
      new StaticMeasurementKey("Pre_General_Length",
                         100.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  /**
   * Several keys share one ordinal: mLPFA_FEM, mLDFA_FEM, aMPFA and mLPFA are all given 90.0 and
   * all store -90.0. The ordinal alone therefore cannot tell keys apart, and only the key string
   * does.
   */
  public static final StaticMeasurementKey FEMORAL_OST_M_LPFA_MKEY =
      new StaticMeasurementKey("mLPFA_FEM",
                         90.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey FEMORAL_OST_M_LDFA_MKEY =
      new StaticMeasurementKey("mLDFA_FEM",
                         90.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey FULL_LEG_OST_A_MPFA_MKEY =
      new StaticMeasurementKey("aMPFA",
                         90.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * AMA is given 6.0 among keys given 90.0 and 80.0. Stored as -6.0, it is greater than their
   * -90.0 and -80.0, and smaller than the -5.0 held by the keys given 5.0 further down.
   */
  public static final StaticMeasurementKey FULL_LEG_OST_AMA_MKEY =
      new StaticMeasurementKey("AMA",
                         6.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_M_LPFA_MKEY =
      new StaticMeasurementKey("mLPFA",
                         90.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_M_LDFA_MKEY =
      new StaticMeasurementKey("mLDFA",
                         80.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_A_LDFA_MKEY =
      new StaticMeasurementKey("aLDFA",
                         80.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * This constant answers to "PDFA", while FULL_LEG_OST_PDFA_MOT_MKEY answers to "PDFA_MOT".
   * equalsIgnoreCase compares whole strings, so neither lookup can return the other key.
   */
  public static final StaticMeasurementKey FULL_LEG_OST_M_PDFA_MKEY =
      new StaticMeasurementKey("PDFA",
                         80.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_MAD_MKEY =
      new StaticMeasurementKey("MAD",
                         70.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_FFD_MKEY =
      new StaticMeasurementKey("FFD",
                         70.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_HE_MKEY =
      new StaticMeasurementKey("HE",
                         70.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * The two JLCA strings differ only in their last letter, "JLCAg" and "JLCAr". Because matching
   * covers the whole string, each lookup finds exactly one of them.
   */
  public static final StaticMeasurementKey FULL_LEG_OST_JLCA_VALGUS_MKEY =
      new StaticMeasurementKey("JLCAg",
                         70.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_JLCA_VARUS_MKEY =
      new StaticMeasurementKey("JLCAr",
                         70.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_MPTA_MKEY =
      new StaticMeasurementKey("MPTA",
                         60.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_PPTA_MKEY =
      new StaticMeasurementKey("PPTA",
                         60.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_LDTA_MKEY =
      new StaticMeasurementKey("LDTA",
                         50.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_ADTA_MKEY =
      new StaticMeasurementKey("ADTA",
                         50.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey FULL_LEG_OST_MPTA_MAD_MKEY =
      new StaticMeasurementKey("MPTA_MAD",
                         60.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_LDTA_MAD_MKEY =
      new StaticMeasurementKey("LDTA_MAD",
                         50.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_PDFA_MOT_MKEY =
      new StaticMeasurementKey("PDFA_MOT",
                         70.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_PPTA_MOT_MKEY =
      new StaticMeasurementKey("PPTA_MOT",
                         60.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FULL_LEG_OST_ADTA_MOT_MKEY =
      new StaticMeasurementKey("ADTA_MOT",
                         50.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The Post_ length keys mirror the Pre_ length keys above but are given 40.0 instead of 100.0,
   * which is stored as -40.0.
   */
  public static final StaticMeasurementKey FULL_LEG_ANIM_LENGTH_MKEY =
      new StaticMeasurementKey("Post_FullLeg_Length",
                         40.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey FEMUR_BONE_ANIM_LENGTH_MKEY =
      new StaticMeasurementKey("Post_FemurBone_Length",
                         40.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey TIBIA_BONE_ANIM_LENGTH_MKEY =
      new StaticMeasurementKey("Post_TibiaBone_Length",
                         40.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey GENERAL_ANIM_LENGTH_MKEY =
      new StaticMeasurementKey("Post_General_Length",
                         40.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * The Post_Cut keys are given 30.0, stored as -30.0. That value lies between the 40.0 group and
   * the 5.0 group.
   */
  public static final StaticMeasurementKey CUT_ANIM_ANGULATION_MKEY =
      new StaticMeasurementKey("Post_Cut_Angulation",
                         30.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey CUT_ANIM_TRANSLATION_MKEY =
      new StaticMeasurementKey("Post_Cut_Translation",
                         30.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey CUT_ANIM_EXTENSION_MKEY =
      new StaticMeasurementKey("Post_Cut_Extension",
                         30.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * Every key from COBB_ANGLE_MKEY to OLD_OSTEOTOMY_POSITION_MKEY is given 5.0 and stores -5.0.
   * COBB_ANGLE_MKEY also admits all three lateralities through LEFT_RIGHT_AND_BILATERAL.
   */
  public static final StaticMeasurementKey COBB_ANGLE_MKEY =
      new StaticMeasurementKey("Cobb_Angle",
                               5.0,
                               MeasurementLaterality.LEFT_RIGHT_AND_BILATERAL);
  public static final StaticMeasurementKey SHAFT_ANGLE_MKEY =
      new StaticMeasurementKey("Shaft_Angle",
                         5.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey OSTEOTOMY_ANGLE_MKEY =
      new StaticMeasurementKey("Pre_Cut_Angulation",
                         5.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey OSTEOTOMY_POSITION_MKEY =
      new StaticMeasurementKey("Pre_Cut_Position",
                               5.0,
                               MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey OSTEOTOMY_TRANSLATION_MKEY =
      new StaticMeasurementKey("Pre_Cut_Translation",
                         5.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey OSTEOTOMY_THICKNESS_MKEY =
      new StaticMeasurementKey("Pre_Cut_Thickness",
                         5.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey OSTEOTOMY_RADIUS_MKEY =
      new StaticMeasurementKey("Pre_Cut_Radius",
                         5.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * Answers to "Osteotomy_Position", while OSTEOTOMY_POSITION_MKEY answers to "Pre_Cut_Position".
   * Both are in mVisibleKeys, so either string resolves through getMeasurementKey to its own
   * constant.
   */
  public static final StaticMeasurementKey OLD_OSTEOTOMY_POSITION_MKEY =
      new StaticMeasurementKey("Osteotomy_Position",
                         5.0,
                         MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * The TSF keys go back to the two-argument constructor, so their ordinal is 0.0 again and
   * mHumanKeyBundle is used.
   */
  public static final StaticMeasurementKey TSF_LONGITUDINAL_RING_MKEY =
      new StaticMeasurementKey("TSF_Longitudinal_RING",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey TSF_TRANSVERSE_RING_MKEY =
      new StaticMeasurementKey("TSF_Transverse_RING",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey TSF_LONGITUDINAL_TAB_MKEY =
      new StaticMeasurementKey("TSF_Longitudinal_TAB",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey TSF_TRANSVERSE_TAB_MKEY =
      new StaticMeasurementKey("TSF_Transverse_TAB",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  /**
   * These two constants have no _MKEY suffix but are built and registered exactly like the others,
   * and both appear in mVisibleKeys.
   */
  public static final StaticMeasurementKey TIBIOFEMORAL_ANGLE =
      new StaticMeasurementKey("Tibiofemoral_Angle",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey METAPHYSEAL_DIAPHYSEAL_ANGLE =
      new StaticMeasurementKey("Metaphyseal-Diaphyseal_Angle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The shaft keys that follow take LEFT_AND_RIGHT and the default ordinal. Their strings use the
   * short "FemShaft" form, and a lookup must use that form.
   */
  public static final StaticMeasurementKey SHAFT_BREAK_ANGLE_MKEY =
      new StaticMeasurementKey("ShaftBreakAngle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_SHAFT_DIAM_AP_MKEY =
      new StaticMeasurementKey("FemShaftDiamAP",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_SHAFT_DIAM_ML_MKEY =
      new StaticMeasurementKey("FemShaftDiamML",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_SHAFT_LENGTH_MKEY =
      new StaticMeasurementKey("FemShaftLength",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The screw keys carry no bone in their strings, so a single "ScrewDiam" or "ScrewLength" key
   * serves every caller that looks up those strings.
   */
  public static final StaticMeasurementKey SCREW_DIAM_MKEY =
      new StaticMeasurementKey("ScrewDiam",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey SCREW_LENGTH_MKEY =
      new StaticMeasurementKey("ScrewLength",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The strings of the POST_ keys start with that prefix. A lookup for "CupAngle" without it finds
   * nothing and falls back to BLANK_MKEY.
   */
  public static final StaticMeasurementKey POST_CUP_ANGLE_MKEY =
      new StaticMeasurementKey("POST_CupAngle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_CUP_POSITION_MKEY =
      new StaticMeasurementKey("POST_CupPosition",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey
      POST_CUP_WEAR_AP_DISTANCE_MKEY =
          new StaticMeasurementKey("POST_CupWearAPDistance",
                             MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_CUP_WEAR_AP_ANGLE_MKEY =
      new StaticMeasurementKey("POST_CupWearAPAngle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_HEAD_DIAMETER_MKEY =
      new StaticMeasurementKey("POST_HeadDiameter",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey
      POST_STEM_ANGLE_AP_ANGLE_MKEY =
          new StaticMeasurementKey("POST_StemAngleAPAngle",
                             MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_STEM_SUBSIDENCE_AP_MKEY =
      new StaticMeasurementKey("POST_StemSubsidenceAP",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_HEAD_PENETRATION_AP_MKEY =
      new StaticMeasurementKey("POST_HeadPenetration",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_CUP_TRANSVERSE_WEAR_MKEY =
      new StaticMeasurementKey("POST_CupTranverseWear",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey POST_CUP_POSN_OPENNESS_ANGLE_MKEY =
      new StaticMeasurementKey("POST_Cup_Openness_Angle",
                         MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * Cup position angles come in L and R pairs, each with a one-side array. All eight are added to
   * mVisibleKeys with the four left keys before the four right keys.
   */
  public static final StaticMeasurementKey POST_CUP_POSN_YAW_ANGLE_L_MKEY =
      new StaticMeasurementKey("POST_Cup_Yaw_L",
                         MeasurementLaterality.LEFT.getSingletonArray());
  public static final StaticMeasurementKey POST_CUP_POSN_YAW_ANGLE_R_MKEY =
      new StaticMeasurementKey("POST_Cup_Yaw_R",
                         MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey POST_CUP_POSN_PITCH_ANGLE_L_MKEY =
      new StaticMeasurementKey("POST_Cup_Pitch_L",
                         MeasurementLaterality.LEFT.getSingletonArray());
  public static final StaticMeasurementKey POST_CUP_POSN_PITCH_ANGLE_R_MKEY =
      new StaticMeasurementKey("POST_Cup_Pitch_R",
                         MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey POST_CUP_POSN_ROLL_ANGLE_L_MKEY =
      new StaticMeasurementKey("POST_Cup_Roll_L",
                         MeasurementLaterality.LEFT.getSingletonArray());
  public static final StaticMeasurementKey POST_CUP_POSN_ROLL_ANGLE_R_MKEY =
      new StaticMeasurementKey("POST_Cup_Roll_R",
                         MeasurementLaterality.RIGHT.getSingletonArray());

  public static final StaticMeasurementKey POST_CUP_POSN_DOME_AXIS_ANGLE_L_MKEY =
      new StaticMeasurementKey("POST_Dome_Axis_L",
                         MeasurementLaterality.LEFT.getSingletonArray());
  public static final StaticMeasurementKey POST_CUP_POSN_DOME_AXIS_ANGLE_R_MKEY =
      new StaticMeasurementKey("POST_Dome_Axis_R",
                         MeasurementLaterality.RIGHT.getSingletonArray());
  /**
   * The pelvis keys take their arrays from BILATERAL.getSingletonArray(), so
   * isLateralityAppropriate answers only for the entries of that array.
   */
  public static final StaticMeasurementKey PELVIS_TWIST_DISTANCE_MKEY =
      new StaticMeasurementKey("PELVIS_Twist_Distance",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey PELVIS_FLEXION_DISTANCE_MKEY =
      new StaticMeasurementKey("PELVIS_Flexion_Distance",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey PELVIS_TILT_ANGLE_MKEY =
      new StaticMeasurementKey("PELVIS_Tilt_Angle",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey PELVIC_CANAL_WIDTH_MKEY =
      new StaticMeasurementKey("PELVIC_Canal_Width",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  /**
   * The beam and X-ray keys have constant names beginning HIP_ or XRAY_, but their strings begin
   * with "POST_". Lookups need the string form.
   */
  public static final StaticMeasurementKey HIP_BEAMCENTER_LAT_MKEY =
      new StaticMeasurementKey("POST_Hip_BeamCenterLat",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey HIP_BEAMCENTER_UP_MKEY =
      new StaticMeasurementKey("POST_Hip_BeamCenterVert",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey HIP_BEAMROT_X_MKEY =
      new StaticMeasurementKey("POST_Hip_BeamRotAroundX",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey HIP_BEAMROT_Y_MKEY =
      new StaticMeasurementKey("POST_Hip_BeamRotAroundY",
                         MeasurementLaterality.LEFT_AND_RIGHT);
  public static final StaticMeasurementKey XRAY_SOURCE_DISTANCE_MKEY =
      new StaticMeasurementKey("POST_XRay_SourceSeparation",
                         MeasurementLaterality.LEFT_RIGHT_AND_BILATERAL);

  /**
   * The tibia and femur width, offset and gap keys all take LEFT_AND_RIGHT with ordinal 0.0. As
   * elsewhere, the lookup strings differ from the field names, for example "FemurToTibiaDistance"
   * for KNEE_GAP_AP_MKEY.
   */
  public static final StaticMeasurementKey TIBIAL_WIDTH_AP_MKEY =
      new StaticMeasurementKey("TibiaProximalEndAPWidth",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey TIBIAL_WIDTH_LAT_MKEY =
      new StaticMeasurementKey("TibiaProximalEndLatWidth",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey TIBIAL_AXIS_OFFSET_AP_MKEY =
      new StaticMeasurementKey("TibiaAxisOffset",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_WIDTH_LAT_MKEY =
      new StaticMeasurementKey("FemurDistalEndLatWidth",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_CONDYLE_RADIUS_MKEY =
      new StaticMeasurementKey("FemoralCondyleRadius",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey KNEE_GAP_AP_MKEY =
      new StaticMeasurementKey("FemurToTibiaDistance",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey VALGUS_ANGLE_MKEY =
      new StaticMeasurementKey("ValgusAngle",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * A separate key from VALGUS_ANGLE_MKEY, with the string "UserSetValgusAngle". Both are visible,
   * so each value is stored and found under its own key.
   */
  public static final StaticMeasurementKey USER_SET_VALGUS_ANGLE_KEY =
      new StaticMeasurementKey("UserSetValgusAngle",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey 
  POSTERIOR_SLOPE_MKEY =
  	  new StaticMeasurementKey("PosteriorSlope",
  			  				   MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey TIBIAL_SHAFT_ANG_AP_MKEY =
      new StaticMeasurementKey("TibialShaftAngle",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey FEMORAL_SHAFT_ANG_AP_MKEY =
      new StaticMeasurementKey("FemoralShaftAngle",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey PREOP_VALGUS_ANGLE_MKEY =
      new StaticMeasurementKey("PreOpValgusAngle",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The humeral, glenoid and ulna keys all take LEFT_AND_RIGHT and the default ordinal.
   * GLENOID_CUP_DIAM_DEPTH_MKEY answers to "GlenoidCupDiameter".
   */
  public static final StaticMeasurementKey HUMERAL_HEAD_RADIUS_MKEY =
	      new StaticMeasurementKey("HumeralHeadRadius",
	                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey HUMERAL_HEAD_COVERAGE_MKEY =
	      new StaticMeasurementKey("HumeralHeadCoverage",
	                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey GLENOID_CUP_DIAM_DEPTH_MKEY =
	      new StaticMeasurementKey("GlenoidCupDiameter",
	                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey HUMERAL_DIST_CANAL_DIAMETER_MKEY =
	      new StaticMeasurementKey("HumeralDistCanalDiameter",
	                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey HUMERAL_PROX_CANAL_DIAMETER_MKEY =
	      new StaticMeasurementKey("HumeralProxCanalDiameter",
	                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey HUMERAL_RESECTION_DIAMETER_MKEY =
	      new StaticMeasurementKey("HumeralResectionDiameter",
	                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey HUMERAL_RESECTION_ANGLE_MKEY =
	      new StaticMeasurementKey("HumeralResectionAngle",
	                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey HUMERAL_DEPTH_GUIDE_MKEY =
	      new StaticMeasurementKey("HumeralDepthGuide",
	                         MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey HUMERAL_HEAD_OFFSET_MKEY =
	      new StaticMeasurementKey("HumeralHeadOffset",
	                         MeasurementLaterality.LEFT_AND_RIGHT);

  public static final StaticMeasurementKey ULNA_DIST_CANAL_DIAMETER_MKEY =
      new StaticMeasurementKey("UlnaDistCanalDiameter",
                               MeasurementLaterality.LEFT_AND_RIGHT);
  
  public static final StaticMeasurementKey ULNA_PROX_CANAL_DIAMETER_MKEY =
      new StaticMeasurementKey("UlnaProxCanalDiameter",
                               MeasurementLaterality.LEFT_AND_RIGHT);

  /**
   * The deformity keys accept all three lateralities, like SAGITAL_AXIS_ANGLE_MKEY and
   * COBB_ANGLE_MKEY.
   */
  public static final StaticMeasurementKey DEFORMITY_ANGLE_MKEY =
	      new StaticMeasurementKey("Angle_of_Deformity",
                               MeasurementLaterality.LEFT_RIGHT_AND_BILATERAL);

  public static final StaticMeasurementKey DEFORMITY_OFFSET_MKEY =
	      new StaticMeasurementKey("Offset_of_Deformity",
                               MeasurementLaterality.LEFT_RIGHT_AND_BILATERAL);
  
  /**
   * The spine keys from here to THORACIC_SHIFT_SPINE_MKEY take their arrays from
   * BILATERAL.getSingletonArray(). RISSER_GRADE_MKEY after them accepts LEFT_AND_RIGHT instead.
   */
  public static final StaticMeasurementKey T10L2COBB_SPINE_MKEY =
      new StaticMeasurementKey("T10L2cobb_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey T12S1COBB_SPINE_MKEY =
      new StaticMeasurementKey("T12S1cobb_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey T2T12COBB_SPINE_MKEY =
      new StaticMeasurementKey("T2T12cobb_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey T5T12COBB_SPINE_MKEY =
      new StaticMeasurementKey("T5T12cobb_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey C7PLCSVL_BALANCE_SPINE_MKEY =
      new StaticMeasurementKey("C7PLCSVL_Balance_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey TCSVLPLUMB_SPINE_MKEY =
      new StaticMeasurementKey("TCSVLplumb_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey LCSVLPLUMB_SPINE_MKEY =
      new StaticMeasurementKey("LCSVLplumb_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  /**
   * Pelvic_incidence, Pelvic_Tilt and Sacral_Slope are distinct from the earlier PELVIS_ keys.
   * Their strings differ, so "Pelvic_Tilt" never resolves to PELVIS_TILT_ANGLE_MKEY.
   */
  public static final StaticMeasurementKey PELVIC_INCIDENCE_MKEY =
      new StaticMeasurementKey("Pelvic_incidence",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey PELVIC_TILT_MKEY =
      new StaticMeasurementKey("Pelvic_Tilt",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey SACRAL_SLOPE_MKEY =
      new StaticMeasurementKey("Sacral_Slope",
                         MeasurementLaterality.BILATERAL.getSingletonArray());

  public static final StaticMeasurementKey PROXIMAL_THORACIC_SPINE_MKEY =
      new StaticMeasurementKey("Proximal_Thoracic_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey MAIN_THORACIC_SPINE_MKEY =
      new StaticMeasurementKey("Main_Thoracic_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey THORACOLUMBAR_SPINE_MKEY =
      new StaticMeasurementKey("Thoracolumbar_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey THORACIC_SHIFT_SPINE_MKEY =
      new StaticMeasurementKey("Thoracic_Shift_spine",
                         MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey RISSER_GRADE_MKEY =
      new StaticMeasurementKey("Risser_Grade_spine",
                               MeasurementLaterality.LEFT_AND_RIGHT);
  /**
   * There is one nash_moe key per level, each with an array from BILATERAL.getSingletonArray().
   * They are added to mVisibleKeys in the same C, T, L, S, Co order as declared, and
   * getVisibleKeys exposes that order.
   */
  public static final StaticMeasurementKey NASH_MOE_C1_MKEY =
      new StaticMeasurementKey("nash_moe_C1",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  
  public static final StaticMeasurementKey NASH_MOE_C2_MKEY =
      new StaticMeasurementKey("nash_moe_C2",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_C3_MKEY =
      new StaticMeasurementKey("nash_moe_C3",
    		  MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_C4_MKEY =
      new StaticMeasurementKey("nash_moe_C4",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_C5_MKEY =
      new StaticMeasurementKey("nash_moe_C5",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_C6_MKEY =
      new StaticMeasurementKey("nash_moe_C6",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_C7_MKEY =
      new StaticMeasurementKey("nash_moe_C7",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  /**
   * Matching covers the whole string and ignores case, so "NASH_MOE_T1" finds this key and never
   * T10, T11, T12 or T13.
   */
  public static final StaticMeasurementKey NASH_MOE_T1_MKEY =
      new StaticMeasurementKey("nash_moe_T1",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T2_MKEY =
      new StaticMeasurementKey("nash_moe_T2",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T3_MKEY =
      new StaticMeasurementKey("nash_moe_T3",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T4_MKEY =
      new StaticMeasurementKey("nash_moe_T4",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T5_MKEY =
      new StaticMeasurementKey("nash_moe_T5",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T6_MKEY =
      new StaticMeasurementKey("nash_moe_T6",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T7_MKEY =
      new StaticMeasurementKey("nash_moe_T7",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T8_MKEY =
      new StaticMeasurementKey("nash_moe_T8",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T9_MKEY =
      new StaticMeasurementKey("nash_moe_T9",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T10_MKEY =
      new StaticMeasurementKey("nash_moe_T10",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T11_MKEY =
      new StaticMeasurementKey("nash_moe_T11",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T12_MKEY =
      new StaticMeasurementKey("nash_moe_T12",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_T13_MKEY =
      new StaticMeasurementKey("nash_moe_T13",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_L1_MKEY =
      new StaticMeasurementKey("nash_moe_L1",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_L2_MKEY =
      new StaticMeasurementKey("nash_moe_L2",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_L3_MKEY =
      new StaticMeasurementKey("nash_moe_L3",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_L4_MKEY =
      new StaticMeasurementKey("nash_moe_L4",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_L5_MKEY =
      new StaticMeasurementKey("nash_moe_L5",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_L6_MKEY =
      new StaticMeasurementKey("nash_moe_L6",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_S1_MKEY =
      new StaticMeasurementKey("nash_moe_S1",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_S2_MKEY =
      new StaticMeasurementKey("nash_moe_S2",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_S3_MKEY =
      new StaticMeasurementKey("nash_moe_S3",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_S4_MKEY =
      new StaticMeasurementKey("nash_moe_S4",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_S5_MKEY =
      new StaticMeasurementKey("nash_moe_S5",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  /**
   * The Co strings mix upper and lower case. Because lookups use equalsIgnoreCase, "nash_moe_co1"
   * and "NASH_MOE_CO1" both resolve here.
   */
  public static final StaticMeasurementKey NASH_MOE_Co1_MKEY =
      new StaticMeasurementKey("nash_moe_Co1",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_Co2_MKEY =
      new StaticMeasurementKey("nash_moe_Co2",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_Co3_MKEY =
      new StaticMeasurementKey("nash_moe_Co3",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  public static final StaticMeasurementKey NASH_MOE_Co4_MKEY =
      new StaticMeasurementKey("nash_moe_Co4",
                								MeasurementLaterality.BILATERAL.getSingletonArray());
  

  // --- ORTHOVET ---
  public static final StaticMeasurementKey NORBERG_ANGLE_MKEY_VET =
      new StaticMeasurementKey("NorbergAngleVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  /**
   * The keys in this run pass mAnimalKeyBundle through the private (key, lateralities, bundle)
   * constructor. They get ordinal 0.0, and their localized text is resolved through that bundle
   * instead of mHumanKeyBundle.
   */
  public static final StaticMeasurementKey TIBIAL_PLATEAU_ANGLE_MKEY_VET =
      new StaticMeasurementKey("TibialPlateauAngleVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey SAW_BLADE_ARC_MKEY_VET =
      new StaticMeasurementKey("SawBladeArcVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey SAW_BLADE_RADIUS_MKEY_VET =
      new StaticMeasurementKey("SawBladeRadiusVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_MEASUREMENT_A_MKEY_VET =
      new StaticMeasurementKey("TPLOMeasurementAVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_MEASUREMENT_B_MKEY_VET =
      new StaticMeasurementKey("TPLOMeasurementBVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_MEASUREMENT_C_MKEY_VET =
      new StaticMeasurementKey("TPLOMeasurementCVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  /**
   * The TPLO keys are added to mVisibleKeys in a different order from their declaration here:
   * target, ideal deviation, corrected angle, correction distance, postop, deviation, and the A, B
   * and C keys last.
   */
  public static final StaticMeasurementKey TPLO_TARGET_TPA_MKEY_VET =
      new StaticMeasurementKey("TPLOTargetTpaVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_TPA_IDEAL_DEV_MKEY_VET =
      new StaticMeasurementKey("TPLOTpaIdealDevVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_CORRECTED_ANG_MKEY_VET =
      new StaticMeasurementKey("TPLOCorrectedAngVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_CORRECTION_DIST_MKEY_VET =
      new StaticMeasurementKey("TPLOCorrectionDistVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_POSTOP_TPA_MKEY_VET =
      new StaticMeasurementKey("TPLOPostopTpaVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey TPLO_TPA_DEVIATION_MKEY_VET =
      new StaticMeasurementKey("TPLOTpaDeviationVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  public static final StaticMeasurementKey SHARPEY_OST_DIST_MKEY_VET =
      new StaticMeasurementKey("SharpeyOstDistVet",
                               MeasurementLaterality.LEFT_AND_RIGHT,
                               mAnimalKeyBundle);

  /**
   * These two pass no bundle, so the protected constructor routes them to mHumanKeyBundle, unlike
   * the _VET keys just above, which pass mAnimalKeyBundle.
   */
  public static final StaticMeasurementKey RIGHT_LIMB_EXCESS_LENGTH_MKEY_VET =
      new StaticMeasurementKey("RightLimbExcessVet",
                               MeasurementLaterality.RIGHT.getSingletonArray());

  /**
   * Uses a BILATERAL-only array like LEG_LENGTH_DISCREPANCY_MKEY. Its different string keeps it a
   * separate key under lookup.
   */
  public static final StaticMeasurementKey LIMB_LENGTH_DISCREPANCY_MKEY_VET =
      new StaticMeasurementKey("LimbLengthDiscrepancyVet",
                               MeasurementLaterality.BILATERAL.getSingletonArray());

  /**
   * Holds every constant except BLANK_MKEY, in the order the first static block adds them.
   * getMeasurementKey scans it from the front and returns the first case-insensitive match. If two
   * strings ever matched each other ignoring case, the one added earlier would win.
   */
  private static final List<StaticMeasurementKey> mVisibleKeys;
  /**
   * Holds mVisibleKeys followed by BLANK_MKEY; only getMeasurementKeyRestored reads it.
   */
  private static final List<StaticMeasurementKey> mAllKeys;
  static {
    // This block needs every constant above to be assigned already, and Java runs static
    // initializers in textual order. A new key must therefore be declared above this block and
    // also added here, or neither lookup method nor getVisibleKeys will see it.
    List<StaticMeasurementKey> keys = new ArrayList<StaticMeasurementKey>();
    // The order of these add calls fixes the order of getVisibleKeys and decides which key wins
    // when strings collide ignoring case. Appending new keys at the end leaves the existing
    // positions unchanged.
    keys.add(ACETABULAR_COVER_ANGLE_MKEY);
    keys.add(ACETABULAR_SHELL_DIAMETER_MKEY);
    keys.add(COBB_ANGLE_MKEY);
    keys.add(COLLARED_NECK_CUT_ANGLE_MKEY);
    keys.add(COLLARED_NECK_CUT_REF_DIST_MKEY);
    keys.add(FEMORAL_CANAL_DIAM_DEPTH_MKEY);
    keys.add(FEMORAL_CANAL_DIAMETER_MKEY);
    keys.add(FEMORAL_CONDYLE_RADIUS_MKEY);
    keys.add(FEMORAL_HEAD_OFFSET_MKEY);
    keys.add(FEMORAL_NECK_ANGLE_MKEY);
    keys.add(FEMORAL_NECK_LENGTH_MKEY);
    keys.add(FEMORAL_PLUG_DIAM_MKEY);
    keys.add(FEMORAL_STEM_LENGTH_MKEY);
    keys.add(FEM_NECK_RESECTION_DIAM_MKEY);

    keys.add(FEMORAL_NECK_PROS_LENGTH_MKEY);
    keys.add(FEMORAL_NECK_PROS_X_MKEY);
    keys.add(FEMORAL_NECK_PLANNED_ANG_MKEY);
    keys.add(FEMORAL_NECK_PLANNED_OFFS_MKEY);

    keys.add(FEM_RESURF_DRILLPOSITION_MKEY);
    keys.add(FEMORAL_WIDTH_LAT_MKEY);
    keys.add(GLENOID_CUP_DIAM_DEPTH_MKEY);
    keys.add(HUMERAL_HEAD_COVERAGE_MKEY);
    keys.add(HUMERAL_HEAD_RADIUS_MKEY);
    keys.add(KNEE_GAP_AP_MKEY);
    // Keys of different laterality kinds share the list, so callers that need a side must still
    // check isLateralityAppropriate on each key they get back.
    keys.add(LEG_LENGTH_DISCREPANCY_MKEY);
    keys.add(LEG_SHORTENED_MKEY);
    keys.add(POST_CUP_ANGLE_MKEY);
    keys.add(POST_CUP_POSITION_MKEY);
    keys.add(POST_CUP_POSN_OPENNESS_ANGLE_MKEY);
    keys.add(POST_CUP_WEAR_AP_ANGLE_MKEY);
    keys.add(POST_CUP_WEAR_AP_DISTANCE_MKEY);
    keys.add(POST_HEAD_DIAMETER_MKEY);
    keys.add(POST_HEAD_PENETRATION_AP_MKEY);
    keys.add(POST_STEM_ANGLE_AP_ANGLE_MKEY);
    keys.add(POST_STEM_SUBSIDENCE_AP_MKEY);
    keys.add(POST_CUP_TRANSVERSE_WEAR_MKEY);
    keys.add(POSTERIOR_SLOPE_MKEY);
    keys.add(PREOP_VALGUS_ANGLE_MKEY);
    keys.add(RIGHT_LEG_EXCESS_LENGTH_MKEY);
    keys.add(STEM_OFFSET_MKEY);
    keys.add(ACETABULAR_OFFSET_MKEY);
    keys.add(SAGITAL_AXIS_ANGLE_MKEY);
    keys.add(SHAFT_ANGLE_MKEY);
    keys.add(TIBIAL_AXIS_OFFSET_AP_MKEY);
    keys.add(TIBIAL_SHAFT_ANG_AP_MKEY);
    keys.add(TIBIAL_WIDTH_AP_MKEY);
    keys.add(TIBIAL_WIDTH_LAT_MKEY);
    keys.add(VALGUS_ANGLE_MKEY);
    keys.add(USER_SET_VALGUS_ANGLE_KEY);
    keys.add(POST_CUP_POSN_YAW_ANGLE_L_MKEY);
    keys.add(POST_CUP_POSN_PITCH_ANGLE_L_MKEY);
    keys.add(POST_CUP_POSN_ROLL_ANGLE_L_MKEY);
    keys.add(POST_CUP_POSN_DOME_AXIS_ANGLE_L_MKEY);
    keys.add(POST_CUP_POSN_YAW_ANGLE_R_MKEY);
    keys.add(POST_CUP_POSN_PITCH_ANGLE_R_MKEY);
    keys.add(POST_CUP_POSN_ROLL_ANGLE_R_MKEY);
    keys.add(POST_CUP_POSN_DOME_AXIS_ANGLE_R_MKEY);
    keys.add(HIP_BEAMCENTER_LAT_MKEY);
    keys.add(HIP_BEAMCENTER_UP_MKEY);
    keys.add(HIP_BEAMROT_X_MKEY);
    keys.add(HIP_BEAMROT_Y_MKEY);
    keys.add(XRAY_SOURCE_DISTANCE_MKEY);
    keys.add(PELVIS_TWIST_DISTANCE_MKEY);
    keys.add(PELVIS_FLEXION_DISTANCE_MKEY);
    keys.add(PELVIS_TILT_ANGLE_MKEY);
    keys.add(PELVIC_CANAL_WIDTH_MKEY);
    
    // Each left key is added directly before its right partner, so the pairs stay adjacent in
    // getVisibleKeys.
    keys.add(REIMER_MIGRATION_INDEX_LEFT_MKEY);
    keys.add(REIMER_MIGRATION_INDEX_RIGHT_MKEY);
    
    keys.add(SEVERIN_INDEX_LEFT_MKEY);
    keys.add(SEVERIN_INDEX_RIGHT_MKEY);
    
    keys.add(SHARPS_ANGLE_LEFT_MKEY);
    keys.add(SHARPS_ANGLE_RIGHT_MKEY);
    
    keys.add(ACETABULAR_ANGLE_LEFT_MKEY);
    keys.add(ACETABULAR_ANGLE_RIGHT_MKEY);
    
    keys.add(ILIAC_ANGLE_LEFT_MKEY);
    keys.add(ILIAC_ANGLE_RIGHT_MKEY);
    
    keys.add(CENTER_EDGE_ANGLE_LEFT_MKEY);
    keys.add(CENTER_EDGE_ANGLE_RIGHT_MKEY);
    
    keys.add(SHAFT_BREAK_ANGLE_MKEY);
    keys.add(FEMORAL_SHAFT_DIAM_AP_MKEY);
    keys.add(FEMORAL_SHAFT_DIAM_ML_MKEY);
    keys.add(FEMORAL_SHAFT_LENGTH_MKEY);

    keys.add(METAPHYSEAL_DIAPHYSEAL_ANGLE);
    keys.add(TIBIOFEMORAL_ANGLE);
    keys.add(OSTEOTOMY_ANGLE_MKEY);
    keys.add(OSTEOTOMY_POSITION_MKEY);
    keys.add(OSTEOTOMY_TRANSLATION_MKEY);
    keys.add(OSTEOTOMY_RADIUS_MKEY);
    keys.add(FULL_LEG_OST_LEG_LENGTH_MKEY);
    keys.add(FEMUR_BONE_OST_LENGTH_MKEY);
    keys.add(TIBIA_BONE_OST_LENGTH_MKEY);
    keys.add(GENERAL_OST_LENGTH_MKEY);
    keys.add(CUT_ANIM_ANGULATION_MKEY);
    keys.add(CUT_ANIM_TRANSLATION_MKEY);
    keys.add(CUT_ANIM_EXTENSION_MKEY);
    keys.add(FULL_LEG_ANIM_LENGTH_MKEY);
    keys.add(FEMUR_BONE_ANIM_LENGTH_MKEY);
    keys.add(TIBIA_BONE_ANIM_LENGTH_MKEY);
    keys.add(GENERAL_ANIM_LENGTH_MKEY);
    keys.add(SCREW_DIAM_MKEY);
    keys.add(SCREW_LENGTH_MKEY);
    keys.add(FEMORAL_SHAFT_ANG_AP_MKEY);
    
    keys.add(DEFORMITY_ANGLE_MKEY);
    keys.add(DEFORMITY_OFFSET_MKEY);
    keys.add(HUMERAL_DEPTH_GUIDE_MKEY);
    keys.add(HUMERAL_HEAD_OFFSET_MKEY);
    keys.add(HUMERAL_DIST_CANAL_DIAMETER_MKEY);
    keys.add(HUMERAL_PROX_CANAL_DIAMETER_MKEY);
    keys.add(ULNA_DIST_CANAL_DIAMETER_MKEY);
    keys.add(ULNA_PROX_CANAL_DIAMETER_MKEY);
    keys.add(ACETABULAR_SHELL_DIAMETER_ML_MKEY);
    
    // The ordinal-bearing full leg keys are grouped here regardless of their ordinal values. List
    // position and ordinal are independent, and neither is derived from the other.
    keys.add(FEMORAL_OST_M_LDFA_MKEY);
    keys.add(FEMORAL_OST_M_LPFA_MKEY);
    keys.add(FULL_LEG_OST_A_MPFA_MKEY);
    keys.add(FULL_LEG_OST_AMA_MKEY);
    keys.add(FULL_LEG_OST_M_LPFA_MKEY);
    keys.add(FULL_LEG_OST_M_LDFA_MKEY);
    keys.add(FULL_LEG_OST_A_LDFA_MKEY);
    keys.add(FULL_LEG_OST_M_PDFA_MKEY);
    keys.add(FULL_LEG_OST_MAD_MKEY);
    keys.add(FULL_LEG_OST_FFD_MKEY);
    keys.add(FULL_LEG_OST_HE_MKEY);
    keys.add(FULL_LEG_OST_JLCA_VALGUS_MKEY);
    keys.add(FULL_LEG_OST_JLCA_VARUS_MKEY);
    keys.add(FULL_LEG_OST_MPTA_MKEY);
    keys.add(FULL_LEG_OST_PPTA_MKEY);
    keys.add(FULL_LEG_OST_LDTA_MKEY);
    keys.add(FULL_LEG_OST_ADTA_MKEY);
    keys.add(FULL_LEG_OST_MPTA_MAD_MKEY);
    keys.add(FULL_LEG_OST_LDTA_MAD_MKEY);
    keys.add(FULL_LEG_OST_PDFA_MOT_MKEY);
    keys.add(FULL_LEG_OST_PPTA_MOT_MKEY);
    keys.add(FULL_LEG_OST_ADTA_MOT_MKEY);
    keys.add(OSTEOTOMY_THICKNESS_MKEY);
    
    // OLD_OSTEOTOMY_POSITION_MKEY is registered like any other key, so saved data using its string
    // still resolves to a real key rather than to BLANK_MKEY.
    keys.add(OLD_OSTEOTOMY_POSITION_MKEY);
    keys.add(TSF_LONGITUDINAL_RING_MKEY);
    keys.add(TSF_TRANSVERSE_RING_MKEY);
    keys.add(TSF_LONGITUDINAL_TAB_MKEY);
    keys.add(TSF_TRANSVERSE_TAB_MKEY);

    keys.add(HUMERAL_RESECTION_DIAMETER_MKEY);
    keys.add(HUMERAL_RESECTION_ANGLE_MKEY);
    
    keys.add(T10L2COBB_SPINE_MKEY);
    keys.add(T12S1COBB_SPINE_MKEY);
    keys.add(T2T12COBB_SPINE_MKEY);
    keys.add(T5T12COBB_SPINE_MKEY);
    keys.add(C7PLCSVL_BALANCE_SPINE_MKEY);
    keys.add(TCSVLPLUMB_SPINE_MKEY);
    keys.add(LCSVLPLUMB_SPINE_MKEY);
    keys.add(PELVIC_INCIDENCE_MKEY);
    keys.add(PELVIC_TILT_MKEY);
    keys.add(SACRAL_SLOPE_MKEY);
    keys.add(PROXIMAL_THORACIC_SPINE_MKEY);
    keys.add(MAIN_THORACIC_SPINE_MKEY);
    keys.add(THORACOLUMBAR_SPINE_MKEY);
    keys.add(THORACIC_SHIFT_SPINE_MKEY);
    keys.add(RISSER_GRADE_MKEY);
    keys.add(NASH_MOE_C1_MKEY);
    keys.add(NASH_MOE_C2_MKEY);
    keys.add(NASH_MOE_C3_MKEY);

    keys.add(NASH_MOE_C4_MKEY);
    keys.add(NASH_MOE_C5_MKEY);
    keys.add(NASH_MOE_C6_MKEY);
    keys.add(NASH_MOE_C7_MKEY);

    keys.add(NASH_MOE_T1_MKEY);
    keys.add(NASH_MOE_T2_MKEY);
    keys.add(NASH_MOE_T3_MKEY);
    keys.add(NASH_MOE_T4_MKEY);
    keys.add(NASH_MOE_T5_MKEY);
    keys.add(NASH_MOE_T6_MKEY);
    keys.add(NASH_MOE_T7_MKEY);
    keys.add(NASH_MOE_T8_MKEY);
    keys.add(NASH_MOE_T9_MKEY);

    keys.add(NASH_MOE_T10_MKEY);
    keys.add(NASH_MOE_T11_MKEY);
    keys.add(NASH_MOE_T12_MKEY);
    keys.add(NASH_MOE_T13_MKEY);

    keys.add(NASH_MOE_L1_MKEY);
    keys.add(NASH_MOE_L2_MKEY);
    keys.add(NASH_MOE_L3_MKEY);
    keys.add(NASH_MOE_L4_MKEY);
    keys.add(NASH_MOE_L5_MKEY);
    keys.add(NASH_MOE_L6_MKEY);

    keys.add(NASH_MOE_S1_MKEY);
    keys.add(NASH_MOE_S2_MKEY);
    keys.add(NASH_MOE_S3_MKEY);
    keys.add(NASH_MOE_S4_MKEY);
    keys.add(NASH_MOE_S5_MKEY);

    keys.add(NASH_MOE_Co1_MKEY);
    keys.add(NASH_MOE_Co2_MKEY);
    keys.add(NASH_MOE_Co3_MKEY);
    keys.add(NASH_MOE_Co4_MKEY);

    // The keys that pass mAnimalKeyBundle come near the end. A key's position here does not depend
    // on its bundle.
    keys.add(NORBERG_ANGLE_MKEY_VET);
    keys.add(TIBIAL_PLATEAU_ANGLE_MKEY_VET);
    keys.add(TPLO_TARGET_TPA_MKEY_VET);
    keys.add(TPLO_TPA_IDEAL_DEV_MKEY_VET);
    keys.add(TPLO_CORRECTED_ANG_MKEY_VET);
    keys.add(TPLO_CORRECTION_DIST_MKEY_VET);
    keys.add(TPLO_POSTOP_TPA_MKEY_VET);
    keys.add(TPLO_TPA_DEVIATION_MKEY_VET);
    keys.add(SHARPEY_OST_DIST_MKEY_VET);
    keys.add(SAW_BLADE_RADIUS_MKEY_VET);
    keys.add(SAW_BLADE_ARC_MKEY_VET);
    keys.add(TPLO_MEASUREMENT_A_MKEY_VET);
    keys.add(TPLO_MEASUREMENT_B_MKEY_VET);
    keys.add(TPLO_MEASUREMENT_C_MKEY_VET);

    // Added after the animal-bundle keys even though both use mHumanKeyBundle, which shows that
    // list position follows the add calls alone.
    keys.add(RIGHT_LIMB_EXCESS_LENGTH_MKEY_VET);
    keys.add(LIMB_LENGTH_DISCREPANCY_MKEY_VET);

    // Wrapping makes the published list read-only. The backing ArrayList is reachable only through
    // this local variable, so its contents stay fixed once class initialization ends.
    mVisibleKeys = Collections.unmodifiableList(keys);
  }
  static {
    // Must stay after the block above, because it reads mVisibleKeys, which only that block
    // assigns.
    List<StaticMeasurementKey> keys = new ArrayList<StaticMeasurementKey>();
    keys.addAll(mVisibleKeys);
    // BLANK_MKEY goes last, so any visible key whose string matches is found before it.
    keys.add(BLANK_MKEY);
    mAllKeys = Collections.unmodifiableList(keys);
  }

  /**
   * Returns the shared unmodifiable list itself, so add, remove or set on it throws
   * UnsupportedOperationException, and BLANK_MKEY is never among the results. The wildcard type
   * also stops callers from adding elements through the declared type.
   */
  public static List<? extends MeasurementKey> getVisibleKeys() {
    return mVisibleKeys;
  }

  /**
   * Set once in the constructor and stored by reference. Keys built with LEFT_AND_RIGHT or another
   * shared constant hold the same array object, so it must be treated as read-only.
   */
  private MeasurementLaterality[] mLateralities;

  /**
   * Holds the constructor's ordinal multiplied by -1 and boxed. Keys given no ordinal hold -0.0.
   */
  private Double mOrdinal;

  /**
   * Entry point for most constants and the only non-private constructor, so a subclass always gets
   * ordinal 0.0 and mHumanKeyBundle. It delegates with 0.0 to the (key, ordinal, lateralities)
   * constructor, which adds that bundle.
   */
  protected StaticMeasurementKey(String key,
                           MeasurementLaterality[] lateralities) {
    this(key, 0.0, lateralities);
  }

  /**
   * Used by the keys that pass mAnimalKeyBundle. It fixes the ordinal at 0.0 and hands the chosen
   * bundle straight to the full constructor.
   */
  private StaticMeasurementKey(String key,
                                MeasurementLaterality[] lateralities,
                                OVResourceBundle bundle) {
    this(key, 0.0, lateralities, bundle);
  }

  /**
   * Supplies mHumanKeyBundle, both for keys declared with an explicit ordinal and, through the
   * protected constructor, for every key declared without one.
   */
  private StaticMeasurementKey(String key, double ordinal,
                               MeasurementLaterality[] lateralities) {
    this(key, ordinal, lateralities, mHumanKeyBundle);
  }

  /**
   * Every other constructor ends here. For example, new StaticMeasurementKey("MAD", 70.0,
   * LEFT_AND_RIGHT) arrives with mHumanKeyBundle and stores -70.0 and the shared array.
   */
  private StaticMeasurementKey(String key, double ordinal,
                                MeasurementLaterality[] lateralities,
                                OVResourceBundle bundle) {
    // Typelist receives the key string and bundle, plus two empty strings that are the same for
    // every key.
    super(key, "", "", bundle);
    // (-1) is promoted to double before the multiplication, so 70.0 becomes -70.0, 5.0 becomes
    // -5.0, and the default 0.0 becomes -0.0. Larger given ordinals therefore produce smaller
    // stored values.
    mOrdinal = new Double((-1)*ordinal);
    mLateralities = lateralities;
  }

  /**
   * Compares with == in a linear scan, so it matches by identity, not equals. It returns true on
   * the first hit and false after the whole array, at once for BLANK_MKEY's empty array. For
   * SAGITAL_AXIS_ANGLE_MKEY it returns true for any entry of LEFT_RIGHT_AND_BILATERAL.
   */
  public boolean isLateralityAppropriate(MeasurementLaterality laterality) {
    for (int i = 0; i < mLateralities.length; i++) {
      if (mLateralities[i] == laterality) {
        return true;
      }
    }
    return false;
  }

  // Falls back to BLANK_MKEY when no visible key matches.
  public static MeasurementKey getMeasurementKey(String keyString) {
    // Starting from BLANK_MKEY makes it the result when the loop finds nothing. That includes a
    // null keyString, because String.equalsIgnoreCase returns false for a null argument.
    StaticMeasurementKey theKey = BLANK_MKEY;
    for (Iterator itr = mVisibleKeys.iterator(); itr.hasNext();) {
      // The raw Iterator needs this cast, and it cannot fail because the list holds only
      // StaticMeasurementKey instances.
      StaticMeasurementKey curKey = (StaticMeasurementKey) itr.next();
      // Ignores case but is otherwise exact: "femoralneckangle" returns FEMORAL_NECK_ANGLE_MKEY,
      // while "FemoralNeckAngle " with a trailing space falls through to BLANK_MKEY.
      if (curKey.getKey().equalsIgnoreCase(keyString)) {
        theKey = curKey;
        // Stops at the first match, so earlier entries in mVisibleKeys take precedence over later
        // ones with the same string ignoring case.
        break;
      }
    }
    return theKey;
  }
  
  /**
   * Runs the same scan as getMeasurementKey but over mAllKeys, which differs only by BLANK_MKEY at
   * its end. Visible keys are still checked first, and BLANK_MKEY is again the fallback.
   */
  public static MeasurementKey getMeasurementKeyRestored(String keyString) {
    StaticMeasurementKey theKey = BLANK_MKEY;
    for (Iterator itr = mAllKeys.iterator(); itr.hasNext();) {
      StaticMeasurementKey curKey = (StaticMeasurementKey) itr.next();
      if (curKey.getKey().equalsIgnoreCase(keyString)) {
        theKey = curKey;
        break;
      }
    }
    return theKey;
  }

  /**
   * Returns the stored array itself, not a copy. Callers must not write into it, because that
   * array is shared by every key built from the same constant, such as all the keys given
   * LEFT_AND_RIGHT.
   */
  public MeasurementLaterality[] getLateralities() {
    return mLateralities;
  }

  /**
   * Returns the value negated at construction: -100.0 for FULL_LEG_OST_LEG_LENGTH_MKEY, -5.0 for
   * COBB_ANGLE_MKEY and -0.0 for keys given no ordinal. The same boxed Double is returned on every
   * call.
   */
  public Double getOrdinal() {
    return mOrdinal;
  }

  /**
   * The argument is cast to MeasurementKey, so any other type throws ClassCastException before
   * KEY_COMPARATOR runs. The ordering rule itself lives entirely in KEY_COMPARATOR.
   */
  @Override
  public int compareTo(Object that) {
    return KEY_COMPARATOR.compare(this, (MeasurementKey) that);
  }

  @Override
  public boolean equals(Object that) {
    // instanceof is false for null and for any object that is not a MeasurementKey, so those never
    // compare equal and never reach the comparator.
    if (!(that instanceof MeasurementKey)) {
      return false;
    }
    // Any MeasurementKey, not only a StaticMeasurementKey, may compare equal here;
    // KEY_COMPARATOR.equal makes the decision.
    return KEY_COMPARATOR.equal(this, (MeasurementKey) that);
  }

  /**
   * Always throws, so instances cannot go into a HashMap, HashSet or any other structure that
   * calls hashCode. List operations based on equals, such as contains and indexOf, and sorted
   * structures that use compareTo do not call it.
   */
  @Override
  public int hashCode() {
    throw new UnsupportedOperationException("StaticMeasurementKeys do not support"
                                            + " hash codes");
  }}
