/*
 * Declares a flat table of int codes and one save method for archivable types in this package. The
 * codes are grouped into numeric bands by name prefix: a round base value is usually followed by
 * codes one or ten apart, so most codes read as a base plus a small offset. A class that
 * implements the interface inherits every constant by simple name. It must also implement
 * saveObjectArchive, which takes an ObjectArchiveStream and may throw IOException or
 * ClassNotFoundException. Every field is a compile-time constant, so the compiler copies its value
 * into each class that uses it, and a changed value only reaches those classes when they are
 * recompiled.
 */
package com.dranora.ortho.archive;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;

import java.io.IOException;

/**
 * Extends MTLArchivable, so an implementor also owes whatever that interface declares; this
 * interface adds only saveObjectArchive. Interface fields are implicitly public, static and final,
 * so the modifiers written on each field below change nothing. A constant can be removed only when
 * no compiled class still refers to it, and a value should not be given to a second name without
 * checking every band below.
 */
public interface DranoRaArchivable extends MTLArchivable {

  /**
   * The three ARC_TYPE_ values 0, 1 and 2 form a separate small series. Each is below DRANORA_ARC
   * (100), which is the lowest of all the other constants, so an ARC_TYPE_ value never equals any
   * other code declared here.
   */
  public static final int ARC_TYPE_NONE=0;
  public static final int ARC_TYPE_COMMIT=1;
  public static final int ARC_TYPE_SAVE=2;

  /**
   * DRANORA_ARC is the only code in the hundreds; every other code apart from the ARC_TYPE_ values
   * starts at 1000 or higher.
   */
  public static final int DRANORA_ARC=100;

  /**
   * SERIES_ARC is the base 1000, and the SERIES_ codes after it run from 1001 to 1021 with no
   * value skipped. Each field is therefore the base plus its place in the list:
   * SERIES_PREFERENCES_SPINAL_ARC is 1000 + 21 = 1021. A new SERIES_ code placed after it would
   * take 1022 only if no other band uses that value.
   */
  public static final int SERIES_ARC=1000;
  public static final int SERIES_PROC_NAME_OLD_ARC=1001;
  public static final int SERIES_PROC_SIDE_OLD_ARC=1002;
  public static final int SERIES_READ_ONLY_ARC=1003;
  public static final int SERIES_COM_USER_ARC=1004;
  public static final int SERIES_COM_DATE_ARC=1005;
  public static final int SERIES_SAVE_USER_ARC=1006;
  public static final int SERIES_SAVE_DATE_ARC=1007;
  public static final int SERIES_CLASSES_ARC=1008;
  public static final int SERIES_EXAM_NAME_ARC=1009;
  public static final int SERIES_DB_VER_ARC=1010;
  public static final int SERIES_IMAGE_NUMBER_ARC=1011; 
  public static final int SERIES_REPORT_NUMBER_ARC=1012;
  public static final int SERIES_COM_INST_ARC=1013;
  public static final int SERIES_SAVE_INST_ARC=1014;
  public static final int SERIES_PREFERENCES_PAM_ARC=1015;
  public static final int SERIES_PREFERENCES_POSTOP_ARC=1016;
  public static final int SERIES_PREFERENCES_TRAUMA_ARC=1017;
  public static final int SERIES_PREFERENCES_FUTURES_ARC=1018;
  public static final int SERIES_PREFERENCES_TLA_ARC=1019;
  public static final int SERIES_PREFERENCES_LIMB_DEFORMITY_ARC=1020;
  public static final int SERIES_PREFERENCES_SPINAL_ARC=1021;

  /**
   * DESCRIPTOR_ARC (1100) and its two fields at 1101 and 1102 fill the gap between the SERIES_
   * run, which ends at 1021, and the selection codes at 1500.
   */
  public static final int DESCRIPTOR_ARC=1100;
  public static final int DESCRIPTOR_EXAMID_ARC=1101;
  public static final int DESCRIPTOR_EXAMNAME_ARC=1102;

  /**
   * Codes from 1500 to 1550 form one band with sub-bases at 1510, 1530, 1540 and 1550, each
   * followed by fields one apart: 1511 to 1513 under 1510, 1531 under 1530 and 1541 under 1540.
   * TEMPLATE_SELECTION_STORE_ARC (1501) and USER_SELECTION_ARC (1550) carry other prefixes but sit
   * inside this band by value.
   */
  public static final int SELECTIONS_ARC=1500;
  public static final int TEMPLATE_SELECTION_STORE_ARC=1501;
  public static final int SELECTIONS_ENTRY_ARC=1510;
  public static final int SELECTIONS_ENTRY_FIELD_ARC=1511;
  public static final int SELECTIONS_ENTRY_CONTENT_ARC=1512;
  public static final int SELECTIONS_SELECTOR_TYPE_ARC=1513;
  /**
   * SELECTIONS_COMP_ENTRY and the three names after it have no _ARC suffix, but they follow the
   * same base-plus-offset layout as the rest of the band: 1530 with its key at 1531, and 1540 with
   * its component at 1541.
   */
  public static final int SELECTIONS_COMP_ENTRY=1530;
  public static final int SELECTIONS_COMP_ENTRY_KEY=1531;
  public static final int SELECTIONS_COMP_SET=1540;
  public static final int SELECTIONS_COMPONENT=1541;
  public static final int USER_SELECTION_ARC=1550;

  /**
   * PATIENT_DETAILS_ codes use base 2000 and fields 2001 to 2009. No constant here holds 2007, so
   * the fields run 2001 to 2006 and then 2008 to 2009.
   */
  public static final int PATIENT_DETAILS_ARC=2000;
  public static final int PATIENT_DETAILS_ID_ARC=2001;
  public static final int PATIENT_DETAILS_NAME_ARC=2002;
  public static final int PATIENT_DETAILS_NATIONALID_ARC=2003;
  public static final int PATIENT_DETAILS_GENDER_ARC=2004;
  public static final int PATIENT_DETAILS_DOB_ARC=2005;
  public static final int PATIENT_DETAILS_NOTES_ARC=2006;

  public static final int PATIENT_DETAILS_ENCRYPTION_CHECK_ARC=2008;
  public static final int PATIENT_DETAILS_LABEL_ARC=2009;

  /**
   * BODY_MODEL_ARC (2500) and SPINE_BODY_COMPONENT_ARC (2510) are the only codes between 2009 and
   * 3000, placed ten apart.
   */
  public static final int BODY_MODEL_ARC=2500;
  public static final int SPINE_BODY_COMPONENT_ARC=2510;

  /**
   * MEASUREMENTS_ARC (3000) opens a band whose MEASUREMENT_ codes sit in sub-bands: 3020 and 3025,
   * 3050, 3100 to 3106, 3120, and 3150 to 3153. Each sub-band starts at a multiple of five or ten,
   * with its fields just above it.
   */
  public static final int MEASUREMENTS_ARC=3000;

  public static final int MEASUREMENT_VIEWMAP_ARC=3020;
  public static final int MEASUREMENT_VIEWID_ARC=3025;
  public static final int MEASUREMENT_MAP_ARC=3050;
  /**
   * Item fields are 3100 plus 1 to 6, so MEASUREMENT_ITEM_HIDDEN_ARC = 3100 + 6 = 3106.
   * MEASUREMENT_ARC_ITEM_HIDDEN_ARC is a different code, 3150 + 3 = 3153, so the two hidden codes
   * are not interchangeable.
   */
  public static final int MEASUREMENT_ITEM_ARC=3100;
  public static final int MEASUREMENT_ITEM_KEY_STR_ARC=3101;
  public static final int MEASUREMENT_ITEM_LABEL_ARC=3102;
  public static final int MEASUREMENT_ITEM_VALUE_ARC=3103;
  public static final int MEASUREMENT_ITEM_UNITS_ARC=3104;
  public static final int MEASUREMENT_ITEM_UNCAL_ARC=3105;
  public static final int MEASUREMENT_ITEM_HIDDEN_ARC=3106;

  public static final int MEASUREMENT_KEY_ARC=3120;

  public static final int MEASUREMENT_ARC_ITEM_ARC=3150;
  public static final int MEASUREMENT_ARC_ITEM_VIEW_REF_ARC=3151;
  public static final int MEASUREMENT_ARC_ITEM_KEY_ARC=3152;
  public static final int MEASUREMENT_ARC_ITEM_HIDDEN_ARC=3153;

  /**
   * PROCEDURE_LIST_ARC (3200) comes first. PROCEDURE_DATA_ARC follows at 3210, with its name and
   * laterality fields at 3211 and 3212.
   */
  public static final int PROCEDURE_LIST_ARC=3200;
  public static final int PROCEDURE_DATA_ARC=3210;
  public static final int PROCEDURE_DATA_NAME_ARC=3211;
  public static final int PROCEDURE_DATA_BODY_LATERALITY_ARC=3212;

  /**
   * PROSTHESIS_LIST_ARC and its database-version field take 3220 and 3221, between the procedure
   * data at 3212 and the wizard codes at 3250.
   */
  public static final int PROSTHESIS_LIST_ARC=3220;
  public static final int PROSTHESIS_LIST_DBVER_ARC=3221;

  /**
   * The eighteen PROCEDURE_DATA_ names from 3250 to 3267 take every value in that range, in
   * declaration order. None of them carries the _ARC suffix, so a search by suffix will not find
   * them.
   */
  public static final int PROCEDURE_DATA_WIZARDSLIST_KEY=3250;
  public static final int PROCEDURE_DATA_WIZARDSLIST_KEY_VIEW=3251;
  public static final int PROCEDURE_DATA_WIZARDSLIST_KEY_STAGE=3252;
  public static final int PROCEDURE_DATA_WIZARDSLIST_DATA=3253;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS=3254;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_LATERALITY=3255;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_WIZARD_DESCRIPTOR=3256;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_VIEW=3257;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_STAGE=3258;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_SELECTED=3259;
  public static final int PROCEDURE_DATA_WIZARDS=3260;
  public static final int PROCEDURE_DATA_DEFORMITY_PLANNERS=3261;
  public static final int PROCEDURE_DATA_DEFORMITY_ANIMATORS=3262;
  public static final int PROCEDURE_DATA_CUTS=3263;
  public static final int PROCEDURE_DATA_DEFORMITY_PLANNER_STATUS=3264;
  public static final int PROCEDURE_DATA_DEFORMITY_ANIMATOR_STATUS=3265;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_PLANNER_DESCRIPTOR=3266;
  public static final int PROCEDURE_DATA_WIZARDSSTATUS_ANIMATOR_DESCRIPTOR=3267;

  /**
   * PROSTHESIS_CONTAINER_ARC (3300) is followed by PROSTHESIS_INFORMATION_ARC at 3301 and five
   * information fields at 3302 to 3306: one name field and four V fields. The information fields
   * count on from 3301, not from the container's base.
   */
  public static final int PROSTHESIS_CONTAINER_ARC=3300;
  public static final int PROSTHESIS_INFORMATION_ARC=3301;
  public static final int PROSTHESIS_INFORMATION_NAME_ARC=3302;
  public static final int PROSTHESIS_INFORMATION_VMAJOR_ARC=3303;
  public static final int PROSTHESIS_INFORMATION_VMINOR_ARC=3304;
  public static final int PROSTHESIS_INFORMATION_VPATCH_ARC=3305;
  public static final int PROSTHESIS_INFORMATION_VTYPE_ARC=3306;

  /**
   * TEMPLATE_VIEW_ codes use base 4000 and fields 4001 to 4017. No constant holds 4003, so the run
   * goes 4001, 4002, then 4004 onward; TEMPLATE_VIEW_SPINE_FACADE_ARC is 4000 + 17.
   */
  public static final int TEMPLATE_VIEW_ARC=4000;
  public static final int TEMPLATE_VIEW_TOOL_ARC=4001;
  public static final int TEMPLATE_VIEW_LAYER_ARC=4002;
  public static final int TEMPLATE_VIEW_SCALED_ARC=4004;
  public static final int TEMPLATE_VIEW_XRAYVIEW_ARC=4005;
  public static final int TEMPLATE_VIEW_SIDE_ARC=4006;
  public static final int TEMPLATE_VIEW_UNIQUEID_ARC=4007;
  public static final int TEMPLATE_VIEW_XRAYPHASE_ARC=4008;
  public static final int TEMPLATE_VIEW_PHYS_SIZE_MM_ARC=4009;
  public static final int TEMPLATE_VIEW_LATERALITY_ARC=4010;
  public static final int TEMPLATE_VIEW_OVERSIZE_TXT_ARC=4011;
  public static final int TEMPLATE_VIEW_MARKER_ARC=4012;
  public static final int TEMPLATE_VIEW_OVERSIZE_ARC=4013;
  public static final int TEMPLATE_VIEW_MEAS_SIDE_ARC=4014;
  public static final int TEMPLATE_VIEW_SELECTED_TOOL_ARC=4015;
  public static final int TEMPLATE_VIEW_ANIMAL_FACADE_ARC=4016;
  public static final int TEMPLATE_VIEW_SPINE_FACADE_ARC=4017;

  /**
   * ASSEMBLY_ARC (4100) has two fields, one above the other, at 4101 and 4102.
   */
  public static final int ASSEMBLY_ARC=4100;
  public static final int ASSEMBLY_NAME_ARC=4101;
  public static final int ASSEMBLY_VIS_ARC=4102;

  /**
   * KEY_LOCATIONS_ARC (4200) is a base for a second base, KEY_LOCATION_ARC at 4210, whose three
   * fields sit at 4211 to 4213.
   */
  public static final int KEY_LOCATIONS_ARC=4200;
  public static final int KEY_LOCATION_ARC=4210;
  public static final int KEY_LOCATION_KEY_ARC=4211;
  public static final int KEY_LOCATION_POS_ARC=4212;
  public static final int KEY_LOCATION_DEFAULT_ARC=4213;

  /**
   * WORKSPACE_MODEL_ codes use base 4300 with fields 4301 to 4306. The same prefix resumes at 4340
   * and 4341. Between them sit USER_SPACE_MGR_ARC (4310), IMAGE_SPACE_MGR_ARC (4320) and
   * IMAGE_MANAGER_ARC (4330), each on a multiple of ten.
   */
  public static final int WORKSPACE_MODEL_ARC=4300;
  public static final int WORKSPACE_MODEL_IMAGE_WIDTH_ARC=4301;
  /**
   * The width and height fields come in adjacent pairs: 4301/4302 for the image and 4304/4305 for
   * the ORIG image. Each ORIG field is its plain counterpart plus 3.
   */
  public static final int WORKSPACE_MODEL_IMAGE_HEIGHT_ARC=4302;
  public static final int WORKSPACE_MODEL_OWN_RES_ARC=4303;
  public static final int WORKSPACE_MODEL_ORIG_IMAGE_WIDTH_ARC=4304;
  public static final int WORKSPACE_MODEL_ORIG_IMAGE_HEIGHT_ARC=4305;
  public static final int WORKSPACE_MODEL_CALIBRATED_ARC=4306;

  public static final int USER_SPACE_MGR_ARC=4310;
  public static final int IMAGE_SPACE_MGR_ARC=4320;
  public static final int IMAGE_MANAGER_ARC=4330;

  public static final int WORKSPACE_MODEL_SUB_REGIONS_COUNT_ARC=4340;
  public static final int WORKSPACE_MODEL_SUB_REGION_ARC=4341;

  /**
   * BASIC_DISPLAY_CONTROLLER_ARC (4350) has two fields at 4351 and 4352. It is the last code
   * before the SCALING_ band at 4500.
   */
  public static final int BASIC_DISPLAY_CONTROLLER_ARC=4350;
  public static final int BASIC_DISPLAY_CONTROLLER_TOP_LAYER_ARC=4351;
  public static final int BASIC_DISPLAY_CONTROLLER_DISPLAYABLESLIST_ARC=4352;

  /**
   * SCALING_ codes fill 4500 to 4510 with no value skipped. The paired fields take adjacent
   * values: W and H at 4503/4504, X and Y at 4505/4506 and 4507/4508. SCALING_USER2DISPLAY has no
   * _ARC suffix but takes the next value, 4510.
   */
  public static final int SCALING_MODEL_ARC=4500;
  public static final int SCALING_PHYS_SIZE_MM_ARC=4501;
  public static final int SCALING_MARKER_ARC=4502;
  public static final int SCALING_DISPSIZE_W_ARC=4503;
  public static final int SCALING_DISPSIZE_H_ARC=4504;
  public static final int SCALING_DISPORG_X_ARC=4505;
  public static final int SCALING_DISPORG_Y_ARC=4506;
  public static final int SCALING_ASPECT_X_ARC=4507;
  public static final int SCALING_ASPECT_Y_ARC=4508;
  public static final int SCALING_HAS_RES_ARC=4509;
  public static final int SCALING_USER2DISPLAY=4510;

  /**
   * XRAY_ARC (5000) and XRAY_FILE_ARC (5001) are the only codes in the 5000s. The next band starts
   * at 6000.
   */
  public static final int XRAY_ARC=5000;
  public static final int XRAY_FILE_ARC=5001;

  /**
   * IMAGE_DETAILS_ codes run without a gap from 6000 to 6015. The last three (FLIP_H, FLIP_V and
   * ANTICLOCK_90) drop the _ARC suffix but continue the same run at 6013 to 6015.
   */
  public static final int IMAGE_DETAILS_ARC=6000;
  public static final int IMAGE_DETAILS_ID_ARC=6001;
  public static final int IMAGE_DETAILS_FILE_ARC=6002;
  public static final int IMAGE_DETAILS_REF_ARC=6003;
  public static final int IMAGE_DETAILS_VIEW_ARC=6004;
  public static final int IMAGE_DETAILS_SIDE_ARC=6005;
  public static final int IMAGE_DETAILS_RESN_ARC=6006;
  public static final int IMAGE_DETAILS_BODYPART_ARC=6007;
  public static final int IMAGE_DETAILS_DISPLAY_ARC=6008;
  /**
   * The four PRES_ fields sit together at 6009 to 6012. A new image-detail field would start at
   * 6016 unless that value is used elsewhere.
   */
  public static final int IMAGE_DETAILS_PRES_WIN_WIDTH_ARC=6009;
  public static final int IMAGE_DETAILS_PRES_WIN_CENTER_ARC=6010;
  public static final int IMAGE_DETAILS_PRES_INVERT_ARC=6011;
  public static final int IMAGE_DETAILS_PRES_BITWIDTH_ARC=6012;
  public static final int IMAGE_DETAILS_FLIP_H=6013;
  public static final int IMAGE_DETAILS_FLIP_V=6014;
  public static final int IMAGE_DETAILS_ANTICLOCK_90=6015;


  /**
   * SPINEMODEL_ codes use sub-bases on multiples of ten from 6500 to 6550. Fields sit one or two
   * above each sub-base: 6501 under 6500, 6511 and 6512 under 6510, 6541 and 6542 under 6540, 6551
   * under 6550. PELVIC_INCIDENCE_SACRAL_HAS_MOVED takes 6552, next in that run, though its prefix
   * differs.
   */
  public static final int SPINEMODEL_SPINEVIEW_ARC=6500;
  public static final int SPINEMODEL_SPINEVIEW_TVIEW_ARC=6501;
  public static final int SPINEMODEL_VERTEBRA_ARC=6510;
  public static final int SPINEMODEL_VERTEBRA_NAME_ARC=6511;
  public static final int SPINEMODEL_VERTEBRA_FUSED_ARC=6512;
  public static final int SPINEMODEL_VERTEBRAVIEW_ARC=6520;
  public static final int SPINEMODEL_VERTEBRAPOSITION_ARC=6530;
  public static final int SPINEMODEL_VERTEBRAPOINT_ARC=6540;
  public static final int SPINEMODEL_VERTEBRAPOINT_ID_ARC=6541;
  public static final int SPINEMODEL_VERTEBRAPOINT_KLKEY_ARC=6542;
  public static final int SPINEMODEL_BODYSPACEMGR_ARC=6550;
  public static final int SPINEMODEL_BODYSPACEMGR_TRAN_ARC=6551;
  public static final int PELVIC_INCIDENCE_SACRAL_HAS_MOVED=6552;

  /**
   * The WIZARD_ fields start at 7001 and end at 7006; no constant here holds 7000 itself.
   * WIZARD_NORBERG_MODIFIED_ANGLE_ARC_VET equals 990000000 + 7000.
   */
  public static final int WIZARD_LIST_ARC=7001;
  public static final int WIZARD_COUNT_ARC=7002;
  public static final int WIZARD_DIRECTION_ARC=7003;
  public static final int WIZARD_ID_ARC=7004;
  public static final int WIZARD_STAGE_ARC=7005;
  public static final int WIZARD_MANIPULATED=7006;

  /**
   * Each wizard prefix gets its own run of about ten: HIPJOINT_WIZ_ from 7101 to 7111, and
   * AUTOHIP_WIZ_ from 7121 to 7131. Both start with FLIPPED and CENTRE at +1 and +2, but the later
   * fields do not share offsets: HIPJOINT_WIZ_NECKANGLE_ARC is 7106 and AUTOHIP_WIZ_NECKANGLE_ARC
   * is 7123. One run's codes cannot be worked out from the other's.
   */
  public static final int HIPJOINT_WIZ_FLIPPED_ARC=7101;
  public static final int HIPJOINT_WIZ_CENTRE_ARC=7102;
  public static final int HIPJOINT_WIZ_HEAD_RADIUS_ARC=7103;
  public static final int HIPJOINT_WIZ_HEAD_CIRCVEC_ARC=7104;
  public static final int HIPJOINT_WIZ_HEAD_CENTREREF_ARC=7105;
  public static final int HIPJOINT_WIZ_NECKANGLE_ARC=7106;
  public static final int HIPJOINT_WIZ_STEMLENGTH_ARC=7107;
  public static final int HIPJOINT_WIZ_PLUGDEPTH_ARC=7108;
  public static final int HIPJOINT_WIZ_ACET_RADIUS_ARC=7109;
  public static final int HIPJOINT_WIZ_ACET_CIRCVEC_ARC=7110;
  public static final int HIPJOINT_WIZ_ACET_CENTREREF_ARC=7111;

  public static final int AUTOHIP_WIZ_FLIPPED_ARC=7121;
  public static final int AUTOHIP_WIZ_CENTRE_ARC=7122;
  public static final int AUTOHIP_WIZ_NECKANGLE_ARC=7123;
  public static final int AUTOHIP_WIZ_STEMLENGTH_ARC=7124;
  public static final int AUTOHIP_WIZ_PLUGDEPTH_ARC=7125;
  public static final int AUTOHIP_WIZ_ACET_RADIUS_ARC=7126;
  public static final int AUTOHIP_WIZ_ACET_CIRCVEC_ARC=7127;
  public static final int AUTOHIP_WIZ_ACET_CENTREREF_ARC=7128;
  public static final int AUTOHIP_WIZ_USER_ACETABULUM_ARC=7129;
  public static final int AUTOHIP_WIZ_CANAL_KNOWN_ARC=7130;
  public static final int AUTOHIP_WIZ_LEGLEN_ARC=7131;

  /**
   * HIPJOINTML_WIZ_ fields take 7151 to 7155. HIPJOINT_MLWIZ_LEFT_ARC, with a differently ordered
   * prefix, continues the same run at 7156.
   */
  public static final int HIPJOINTML_WIZ_RADIUS_ARC=7151;
  public static final int HIPJOINTML_WIZ_CENTREREF_ARC=7152;
  public static final int HIPJOINTML_WIZ_CIRCVEC_ARC=7153;
  public static final int HIPJOINTML_WIZ_EDGE_LO_SET_ARC=7154;
  public static final int HIPJOINTML_WIZ_EDGE_HI_SET_ARC=7155;
  public static final int HIPJOINT_MLWIZ_LEFT_ARC=7156;

  /**
   * Values 7161 to 7166 are handed out consecutively across four prefixes, so a new field for any
   * of them cannot simply take the next number without moving into another prefix's run.
   */
  public static final int NECKANGLE_WIZ_FLIPPED_ARC=7161;

  public static final int DEPUY_SILENT_WIZ_SET_Y_ARC=7162;
  public static final int DEPUY_SILENT_WIZ_FLIPPED_ARC=7163;
  public static final int DEPUY_SILENT_WIZ_USER_SET_AXIS_ARC=7164;

  public static final int FEMRESURFAP_WIZ_FLIPPED_ARC=7165;
  public static final int FEMRESURFML_WIZ_FLIPPED_ARC=7166;

  /**
   * ACETABULARCOVER_WIZ_FLIPPED_ARC stands alone at 7171. The neck-cut codes that follow occupy
   * 7181 to 7184.
   */
  public static final int ACETABULARCOVER_WIZ_FLIPPED_ARC=7171;

  public static final int NECK_CUT_WIZ_FLIPPED_ARC=7181;
  public static final int CHARNLEY_NECK_CUT_WIZ_FLIPPED_ARC=7182;
  public static final int COLLARED_NECK_CUT_WIZ_FLIPPED_ARC=7183;
  public static final int COLLARED_NECKCUT_WIZ_ANGLE_ARC=7184;

  /**
   * KNEE_ wizard codes open new runs at 7201, 7211, 7221, 7241 and 7261, so the runs are ten or
   * twenty apart. Each run starts with a FLIPPED field at its first value:
   * KNEE_TIBAP_WIZ_FLIPPED_ARC is 7241 and has no other fields.
   */
  public static final int KNEE_FEMAP_WIZ_FLIPPED_ARC=7201;
  public static final int KNEE_FEMAP_WIZ_VALGUS_ARC=7202;
  public static final int KNEE_FEMAP_WIZ_UNICOMP_ARC=7203;
  public static final int KNEE_FEMAPALIGN_WIZ_FLIPPED_ARC=7211;
  public static final int KNEE_FEMAPALIGN_WIZ_UNICOMP_ARC=7212;
  public static final int KNEE_TIBLAT_WIZ_FLIPPED_ARC=7221;
  public static final int KNEE_TIBLAT_WIZ_POSTERIORSLOPE_ARC=7222;
  public static final int KNEE_TIBAP_WIZ_FLIPPED_ARC=7241;
  public static final int KNEE_FEMLAT_WIZ_FLIPPED_ARC=7261;
  public static final int KNEE_FEMLAT_WIZ_UNICOMP_ARC=7262;
  public static final int KNEE_FEMLAT_WIZ_CONDRAD_ARC=7263;

  /**
   * TRANS_ and HILG_ codes share the run 7601 to 7605; TRANS_WIZ_ has three fields, HILG_ has one
   * and TRANS_TEAR_ has one.
   */
  public static final int TRANS_WIZ_FMT_ARC=7601;
  public static final int TRANS_WIZ_VAL_ARC=7602;
  public static final int TRANS_WIZ_FLIPPED_ARC=7603;
  public static final int HILG_WIZ_FLIPPED_ARC=7604;
  public static final int TRANS_TEAR_WIZ_FLIPPED_ARC=7605;

  /**
   * The _VET codes add 990000000 to a value from the small bands: LIMB_DIFF_WIZ_VAL_VET_ARC =
   * 990000000 + 7101 = 990007101. The small part 7101 equals HIPJOINT_WIZ_FLIPPED_ARC, but the
   * full int is different, so the two never compare equal. The largest such code here, 990012001,
   * is below the int limit of 2147483647.
   */
  public static final int LIMB_DIFF_WIZ_VAL_VET_ARC=990007101;
  public static final int LIMB_DIFF_WIZ_FLIPPED_VET_ARC=990007102;

  /**
   * SHOULDER_WIZ_ (7701 to 7705) and HUMERALHEAD_WIZ_ (7711 to 7715) list the same five suffixes
   * in the same order. Each HUMERALHEAD_WIZ_ code is its SHOULDER_WIZ_ counterpart plus 10: AXIS
   * is 7704 and 7714.
   */
  public static final int SHOULDER_WIZ_FLIPPED_ARC=7701;
  public static final int SHOULDER_WIZ_RADIUS_ARC=7702;
  public static final int SHOULDER_WIZ_CIRCVEC_ARC=7703;
  public static final int SHOULDER_WIZ_AXIS_ARC=7704;
  public static final int SHOULDER_WIZ_CENTREREF_ARC=7705;

  public static final int HUMERALHEAD_WIZ_FLIPPED_ARC=7711;
  public static final int HUMERALHEAD_WIZ_RADIUS_ARC=7712;
  public static final int HUMERALHEAD_WIZ_CIRCVEC_ARC=7713;
  public static final int HUMERALHEAD_WIZ_AXIS_ARC=7714;
  public static final int HUMERALHEAD_WIZ_CENTREREF_ARC=7715;

  /**
   * OSTEOTOMY_WIZ_ fields fill 7721 to 7724; the cut count is the last at 7724.
   */
  public static final int OSTEOTOMY_WIZ_CUT_REF_ARC=7721;
  public static final int OSTEOTOMY_WIZ_OPEN_ARC=7722;
  public static final int OSTEOTOMY_WIZ_VERSION_ARC=7723;
  public static final int OSTEOTOMY_WIZ_CUT_COUNT_ARC=7724;

  /**
   * KNEE_OSTEOTOMY_ codes fill 7731 to 7739 with no value skipped. The apparent reason the run
   * stops at 7739 is that 7741 is taken by ELBOW_ML_WIZ_FLIPPED_ARC.
   */
  public static final int KNEE_OSTEOTOMY_AP_WIZ_FLIPPED_ARC=7731;
  public static final int KNEE_OSTEOTOMY_REDUCTION_PHASE_ARC=7732;
  public static final int KNEE_OSTEOTOMY_USR_SET_FEM_OST_ARC=7733;
  public static final int KNEE_OSTEOTOMY_USR_SET_TIB_OST_ARC=7734;
  public static final int KNEE_OSTEOTOMY_TIBIAL_ANGLE_ARC=7735;
  public static final int KNEE_OSTEOTOMY_TIB_DEFORMITY_V_ARC=7736;
  public static final int KNEE_OSTEOTOMY_FEM_DEFORMITY_V_ARC=7737;
  public static final int KNEE_OSTEOTOMY_CUT_FEMUR_ARC=7738;
  public static final int KNEE_OSTEOTOMY_CUT_TIBIA_ARC=7739;

  public static final int ELBOW_ML_WIZ_FLIPPED_ARC=7741;

  /**
   * PLATE_WIZARD_ codes begin at 7750 rather than on a 1, with three fields at 7750 to 7752.
   */
  public static final int PLATE_WIZARD_TEMPLATE_ID_ARC=7750;
  public static final int PLATE_WIZARD_LEVER_COUNT_ARC=7751;
  public static final int PLATE_WIZARD_TEMPLATE_ARC=7752;

  /**
   * WIZLEVER_ARC (7760) has fields 7761 to 7765. The last one keeps its value even with its
   * _RETIRED suffix, so 7765 is still taken.
   */
  public static final int WIZLEVER_ARC=7760;
  public static final int WIZLEVER_VECTOR_ARC=7761;
  public static final int WIZLEVER_ORIG_BEND_ARC=7762;
  public static final int WIZLEVER_HOLE_VECT_ARC=7763;
  public static final int WIZLEVER_ORIG_HOLE_ANGLE_ARC=7764;
  public static final int WIZLEVER_CONTRALATERAL_ARC_RETIRED=7765;

  /**
   * SPINE_WIZARD_MEASUREMENT_ARC (7780) has four fields at 7781 to 7784.
   */
  public static final int SPINE_WIZARD_MEASUREMENT_ARC=7780;
  public static final int SPINE_WIZARD_MEASUREMENT_TYPE_ARC=7781;
  public static final int SPINE_WIZARD_MEASUREMENT_KEY_ARC=7782;
  public static final int SPINE_WIZARD_MEASUREMENT_POINTS_ARC=7783;
  public static final int SPINE_WIZARD_MEASUREMENT_LABEL_ARC=7784;

  /**
   * HIP_REPLACEMENT_FRAGMENT_ARC (7800) is the last code in the 7000s apart from the _VET codes
   * built on 990007000.
   */
  public static final int HIP_REPLACEMENT_FRAGMENT_ARC=7800;

  /**
   * This code is 990000000 + 7000. The small part 7000 is not held by any constant here; the
   * WIZARD_ fields start at 7001.
   */
  public static final int WIZARD_NORBERG_MODIFIED_ANGLE_ARC_VET=990007000;

  /**
   * OSTEOTOMY_ codes from 8001 to 8022 skip several values: no constant holds 8012 to 8014, 8016
   * or 8019. The view codes are therefore 8010, 8011, 8015, 8017 and 8018 rather than one unbroken
   * run.
   */
  public static final int OSTEOTOMY_ID_ARC=8001;
  public static final int OSTEOTOMY_DEBUGID_ARC=8002;
  public static final int OSTEOTOMY_CUT_IS_MAN_SIZE_ARC=8003;
  public static final int OSTEOTOMY_TIP_DIST_ARC=8004;
  public static final int OSTEOTOMY_SELECTED_ARC=8005;
  public static final int OSTEOTOMY_DIST_PROX_ARC=8006;
  public static final int OSTEOTOMY_PROJ_ANG_ARC=8007;
  public static final int OSTEOTOMY_PROJ_TRANS_ARC=8008;
  public static final int OSTEOTOMY_THICKNESS_ARC=8009;
  public static final int OSTEOTOMY_VIEW_CUTID_ARC=8010;
  public static final int OSTEOTOMY_VIEW_CLOCKWISE_ARC=8011;
  public static final int OSTEOTOMY_MANUAL_CUT_VIEW_ARC=8015;
  public static final int OSTEOTOMY_CORA_CUT_VIEW_ARC=8017;
  public static final int OSTEOTOMY_HIDDEN_CUT_VIEW_ARC=8018;
  public static final int OSTEOTOMY_CORA_ARC=8020;
  public static final int OSTEOTOMY_HANDLES_ARC=8021;
  public static final int OSTEOTOMY_TIP_TO_BASE_ARC=8022;

  /**
   * BOX, FRAGMENT and FRAGMENT_REGION take 8030, 8040 and 8041. The region field is the fragment
   * base plus 1.
   */
  public static final int OSTEOTOMY_BOX_ARC=8030;
  public static final int OSTEOTOMY_FRAGMENT_ARC=8040;
  public static final int OSTEOTOMY_FRAGMENT_REGION_ARC=8041;

  /**
   * The ANIM_ codes are 8050, 8052 and 8053; no constant holds 8051.
   * OSTEOTOMY_ANIM_TPLO_INITIAL_ANGLE_ARC_VET is 990000000 + 8051 = 990008051, so its small part
   * fills that slot without using the plain value.
   */
  public static final int OSTEOTOMY_ANIM_FRAG_COUNT_ARC=8050;
  public static final int OSTEOTOMY_ANIM_PLANNER_ID_ARC=8052;
  public static final int OSTEOTOMY_ANIM_VERSION_ID_ARC=8053;
  public static final int OSTEOTOMY_ANIM_TPLO_INITIAL_ANGLE_ARC_VET=990008051;

  /**
   * OSTEOTOMY_CUTID_ARC (8060) has six fields at 8061 to 8066. TIP and BASE come first, then PROX
   * and DIST, then LABEL and CENTER.
   */
  public static final int OSTEOTOMY_CUTID_ARC=8060;
  public static final int OSTEOTOMY_CUTID_TIP_ARC=8061;
  public static final int OSTEOTOMY_CUTID_BASE_ARC=8062;
  public static final int OSTEOTOMY_CUTID_PROX_ARC=8063;
  public static final int OSTEOTOMY_CUTID_DIST_ARC=8064;
  public static final int OSTEOTOMY_CUTID_LABEL_ARC=8065;
  public static final int OSTEOTOMY_CUTID_CENTER_ARC=8066;

  /**
   * OSTEOTOMY_CUT_ARC opens the 8100 band, with NEXTID, ID and VISIBLE at 8101 to 8103.
   */
  public static final int OSTEOTOMY_CUT_ARC=8100;
  public static final int OSTEOTOMY_CUT_NEXTID_ARC=8101;
  public static final int OSTEOTOMY_CUT_ID_ARC=8102;
  public static final int OSTEOTOMY_CUT_VISIBLE_ARC=8103;

  /**
   * OSTEOTOMY_CORRECTABLE_BONE_ARC (8200) has five fields at 8201 to 8205. Its LIST code sits
   * apart at 8230, beyond the end of that run.
   */
  public static final int OSTEOTOMY_CORRECTABLE_BONE_ARC=8200;
  public static final int OSTEOTOMY_PROX_END_ARC=8201;
  public static final int OSTEOTOMY_DIST_END_ARC=8202;
  public static final int OSTEOTOMY_PROX_SINGLE_END_ARC=8203;
  public static final int OSTEOTOMY_DIST_SINGLE_END_ARC=8204;
  public static final int OSTEOTOMY_AXES_TYPE_ARC=8205;

  public static final int OSTEOTOMY_CORRECTABLE_BONE_LIST_ARC=8230;
  /**
   * OSTEOTOMY_INT_AXIS_ codes fill 8250 to 8259 with no value skipped: the base at 8250 and nine
   * fields above it.
   */
  public static final int OSTEOTOMY_INT_AXIS_ARC=8250;
  public static final int OSTEOTOMY_INT_AXIS_VIS_ARC=8251;
  public static final int OSTEOTOMY_INT_AXIS_ACT_ARC=8252;
  public static final int OSTEOTOMY_INT_AXIS_MET_ARC=8253;
  public static final int OSTEOTOMY_INT_AXIS_DIAWIZ_ARC=8254;
  public static final int OSTEOTOMY_INT_AXIS_METAWIZ_ARC=8255;
  public static final int OSTEOTOMY_INT_AXIS_MECH_ARC=8256;
  public static final int OSTEOTOMY_INT_AXIS_MECHWIZ_S_ARC=8257;
  public static final int OSTEOTOMY_INT_AXIS_FROMJOINT_ARC=8258;
  public static final int OSTEOTOMY_INT_AXIS_MECHWIZ_J_ARC=8259;

  /**
   * The axis codes from 8301 to 8361 are spaced mostly five apart, with close neighbours one
   * above: 8310/8311, 8315/8316, 8320 to 8324, 8355/8356 and 8360/8361. The values between these
   * (for example 8312 to 8314) are not held by any constant here.
   */
  public static final int OSTEOTOMY_AXIS_PLANNER_ID_ARC=8301;
  public static final int OSTEOTOMY_FDMAP_AXIS_ANGLE_ARC=8310;
  public static final int OSTEOTOMY_FDMAPMECH_AXIS_ANGLE_ARC=8311;
  public static final int OSTEOTOMY_FDMML_AXIS_ANGLE_ARC=8315;
  public static final int OSTEOTOMY_FDMML_AXIS_FULL_ARC=8316;
  public static final int OSTEOTOMY_FPMAP_AXIS_ANGLE_ARC=8320;
  public static final int OSTEOTOMY_FPMML_AXIS_ANGLE_ARC=8321;
  public static final int OSTEOTOMY_FANMECH_AXIS_ANGLE_ARC=8322;
  public static final int OSTEOTOMY_FPMAPMECH_AXIS_ANGLE_ARC=8323;
  public static final int OSTEOTOMY_PLAN_MECHANICALLY_ARC=8324;
  public static final int OSTEOTOMY_TDMAP_AXIS_ANGLE_ARC=8325;
  public static final int OSTEOTOMY_TDMML_AXIS_ANGLE_ARC=8330;
  public static final int OSTEOTOMY_TPMAP_AXIS_ANGLE_ARC=8335;
  public static final int OSTEOTOMY_TPMML_AXIS_ANGLE_ARC=8340;
  public static final int OSTEOTOMY_GDDML_AXIS_TOUCH_ARC=8345;
  public static final int OSTEOTOMY_GPDML_AXIS_TOUCH_ARC=8350;
  public static final int OSTEOTOMY_GDMAP_AXIS_ANGLE_ARC=8355;
  public static final int OSTEOTOMY_GDMML_AXIS_ANGLE_ARC=8356;
  public static final int OSTEOTOMY_GPMAP_AXIS_ANGLE_ARC=8360;
  public static final int OSTEOTOMY_GPMML_AXIS_ANGLE_ARC=8361;

  /**
   * SAW_BLADE_ARC (8900) has two fields at 8901 and 8902. SAW_BLADE_ARC_ARC is the second field's
   * name as written.
   */
  public static final int SAW_BLADE_ARC=8900;
  public static final int SAW_BLADE_RADIUS_ARC=8901;
  public static final int SAW_BLADE_ARC_ARC=8902;

  /**
   * Each tool prefix from 9001 to 9114 gets a decade. In every decade but one, the _FMT_ code
   * takes the decade's first value: 9001, 9011, 9021, 9041, 9051, 9061, 9071, 9081, 9091 and 9111.
   * The exception is IMPLANTED_FEM_HEAD_, where FLIP is 9101 and FMT is 9102. No constant here
   * uses the 9031 decade.
   */
  public static final int CUP_ANGLE_TOOL_FMT_ARC=9001;
  public static final int CUP_ANGLE_TOOL_DISCREPANCY_ARC=9002;
  public static final int CUP_ANGLE_TOOL_FLIPPED_ARC=9003;
  public static final int CUP_ANGLE_TOOL_ANGLE_ARC=9004;

  /**
   * CUP_WEAR_TOOL_ (9011 to 9015) and EXETER_CUP_WEAR_TOOL_ (9061 to 9065) list FMT, DISTANCE,
   * ANGLE, FLIPPED and HEADDIAM in the same order. Each Exeter code is its plain counterpart plus
   * 50: HEADDIAM is 9015 and 9065.
   */
  public static final int CUP_WEAR_TOOL_FMT_ARC=9011;
  public static final int CUP_WEAR_TOOL_DISTANCE_ARC=9012;
  public static final int CUP_WEAR_TOOL_ANGLE_ARC=9013;
  public static final int CUP_WEAR_TOOL_FLIPPED_ARC=9014;
  public static final int CUP_WEAR_TOOL_HEADDIAM_ARC=9015;

  public static final int STEM_ANGLE_TOOL_FMT_ARC=9021;
  public static final int STEM_ANGLE_TOOL_ANGLE_ARC=9022;
  public static final int STEM_ANGLE_TOOL_FLIPPED_ARC=9023;

  public static final int BEAM_CENTER_TOOL_FMT_ARC=9041;
  public static final int BEAM_CENTER_TOOL_XRAYHEIGHT_ARC=9042;

  public static final int SHAFT_ANGLE_TOOL_FMT_ARC=9051;
  public static final int SHAFT_ANGLE_TOOL_ANGLE_ARC=9052;

  public static final int EXETER_CUP_WEAR_TOOL_FMT_ARC=9061;
  public static final int EXETER_CUP_WEAR_TOOL_DISTANCE_ARC=9062;
  public static final int EXETER_CUP_WEAR_TOOL_ANGLE_ARC=9063;
  public static final int EXETER_CUP_WEAR_TOOL_FLIPPED_ARC=9064;
  public static final int EXETER_CUP_WEAR_TOOL_HEADDIAM_ARC=9065;

  /**
   * PELVIC_ORIENTATION_TOOL_ codes fill 9071 to 9074; its SHFMT field comes last, after FLIPPED
   * and XRAYHEIGHT.
   */
  public static final int PELVIC_ORIENTATION_TOOL_FMT_ARC=9071;
  public static final int PELVIC_ORIENTATION_TOOL_FLIPPED_ARC=9072;
  public static final int PELVIC_ORIENTATION_TOOL_XRAYHEIGHT_ARC=9073;
  public static final int PELVIC_ORIENTATION_TOOL_SHFMT_ARC=9074;

  public static final int SHAFT_BREAK_ANG_TOOL_FMT_ARC=9081;

  public static final int MORSCHER_CUP_WEAR_TOOL_FMT_ARC=9091;
  public static final int MORSCHER_CUP_WEAR_TOOL_FLIPPED_ARC=9092;

  public static final int IMPLANTED_FEM_HEAD_FLIP_ARC=9101;
  public static final int IMPLANTED_FEM_HEAD_FMT_ARC=9102;

  /**
   * BASIC_CUP_WIRE_TOOL_ has FMT at 9111 and FLIPPED at 9114. No constant holds 9112 or 9113.
   */
  public static final int BASIC_CUP_WIRE_TOOL_FMT_ARC=9111;
  public static final int BASIC_CUP_WIRE_TOOL_FLIPPED_ARC=9114;


  /**
   * DISPLAY_ITEM_ARC (10000) starts the five-digit codes. SCREW_ITEM_ARC takes 10001 between it
   * and the DISPLAY_ITEM_ fields, which continue at 10002 to 10006.
   */
  public static final int DISPLAY_ITEM_ARC=10000;
  public static final int SCREW_ITEM_ARC=10001;
  public static final int DISPLAY_ITEM_COLOR_ARC=10002;
  public static final int DISPLAY_ITEM_LAYERS_ARC=10003;
  public static final int DISPLAY_ITEM_ANIMATOR_REGION_ARC=10004;
  public static final int DISPLAY_ITEM_ANIMATOR_REGION_MANAGER_ARC=10005;
  public static final int DISPLAY_ITEM_ANIMATOR_REGION_MANAGER_HANDLE_VISBILITY_ARC=10006;
  /**
   * PROPERTIES_ codes for kinds of item run 10010 to 10029. No constant here holds 10015, so
   * PROPERTIES_PROSTHESIS_ARC follows PROPERTIES_SCREW_ARC with a gap of two: 10014 to 10016.
   */
  public static final int PROPERTIES_TOOL_ARC=10010;
  public static final int PROPERTIES_WIZARD_ARC=10011;
  public static final int PROPERTIES_TEMPLATES_ARC=10012;
  public static final int PROPERTIES_TRAUMA_TEMPLATE_ARC=10013;
  public static final int PROPERTIES_SCREW_ARC=10014;
  public static final int PROPERTIES_PROSTHESIS_ARC=10016;
  public static final int PROPERTIES_PROSTHESIS_SCREW_ARC=10017;
  public static final int PROPERTIES_DEFORMITY_PLANNERS_ARC=10018;
  public static final int PROPERTIES_DEFORMITY_ANIMATORS_ARC=10019;
  public static final int PROPERTIES_OSTEOTOMY_CUT_ARC=10020;
  public static final int PROPERTIES_OSTEOTOMY_CUTVIEW_ARC=10021;
  public static final int PROPERTIES_WIDGET_ARC=10022;
  public static final int PROPERTIES_VERTEBRA_WIDGET_ARC=10023;
  public static final int PROPERTIES_VERTEBRAVIEW_ARC=10024;
  public static final int PROPERTIES_SPINE_ARC=10025;
  public static final int PROPERTIES_SPINE_RISSER_GRADE_ARC=10026;
  public static final int PROPERTIES_SPINEVIEW_ARC=10027;
  public static final int PROPERTIES_SCREWFIX_SCREW_ARC=10028;
  public static final int PROPERTIES_TEMPLATE_ANIMATOR_ARC=10029;

  /**
   * Property field codes start at 10061. The name labels are at 10062 and 10063, the value item
   * with its four fields at 10070 to 10074, and PROPERTIES_SPINE_TYPE at 10080.
   */
  public static final int PROPERTIES_ID_ARC=10061;
  public static final int PROPERITES_NAME_LABEL_ARC=10062;
  public static final int PROPERITES_DISPLAYNAME_LABEL_ARC=10063;
  public static final int PROPERTIES_VALUE_ITEM_ARC=10070;
  public static final int PROPERTIES_VALUE_KEY_ARC=10071;
  public static final int PROPERTIES_VALUE_VALUE_ARC=10072;
  public static final int PROPERTIES_VALUE_EDITIBLE_ARC=10073;
  public static final int PROPERTIES_VALUE_VISIBLE_ARC=10074;
  public static final int PROPERTIES_SPINE_TYPE=10080;
  /**
   * HANDLE_EMPTY_ARC sits one below the HANDLE_ARC base (10099 against 10100). The HANDLE_ fields
   * run 10101 to 10108, ending with HANDLE_RESPOND2KEY, which has no _ARC suffix.
   */
  public static final int HANDLE_EMPTY_ARC=10099;
  public static final int HANDLE_ARC=10100;
  public static final int HANDLE_USER_ARC=10101;
  public static final int HANDLE_STYLE_ARC=10102;
  public static final int HANDLE_VISIBLE_ARC=10103;
  public static final int HANDLE_INT_ARC=10104;
  public static final int HANDLE_LABEL_ARC=10105;
  public static final int HANDLE_COLOR_ARC=10106;
  public static final int HANDLE_KEY_ARC=10107;
  public static final int HANDLE_RESPOND2KEY=10108;

  /**
   * The two PARALLELS_ fields are 10151 and 10152. No base constant at 10150 is declared.
   */
  public static final int PARALLELS_BARLEN_ARC=10151;
  public static final int PARALLELS_TICKCOUNT_ARC=10152;

  /**
   * CONSTRUCTION_CIRCLE_ (10301 to 10304) and CIRCLE_DIAM_ (10311 to 10314) share the field order:
   * diameter, vector, centre, spacing. Each CIRCLE_DIAM_ code is its construction counterpart plus
   * 10: SPACING is 10304 and 10314.
   */
  public static final int CONSTRUCTION_CIRCLE_DIA_ARC=10301;
  public static final int CONSTRUCTION_CIRCLE_VEC_ARC=10302;
  public static final int CONSTRUCTION_CIRCLE_CENT_ARC=10303;
  public static final int CONSTRUCTION_CIRCLE_SPACING_ARC=10304;

  public static final int CIRCLE_DIAM_DIAM_ARC=10311;
  public static final int CIRCLE_DIAM_VEC_ARC=10312;
  public static final int CIRCLE_DIAM_CENT_ARC=10313;
  public static final int CIRCLE_DIAM_SPACING_ARC=10314;

  /**
   * MEASUREMENT_LINE_ and MEASUREMENT_BAR_ take 10401 to 10403. The VERTLINE_ pair is the LINE_
   * pair plus 10: LEN 10401 becomes 10411, and TIP 10402 becomes 10412.
   */
  public static final int MEASUREMENT_LINE_LEN_ARC=10401;
  public static final int MEASUREMENT_LINE_TIP_ARC=10402;
  public static final int MEASUREMENT_BAR_LEN_ARC=10403;
  public static final int MEASUREMENT_VERTLINE_LEN_ARC=10411;
  public static final int MEASUREMENT_VERTLINE_TIP_ARC=10412;

  /**
   * TEXT_OVERLAY_ has its tip and content at 10501 and 10502, with no base at 10500.
   */
  public static final int TEXT_OVERLAY_TIP_ARC=10501;
  public static final int TEXT_OVERLAY_CONTENT_ARC=10502;

  /**
   * BODYSIDE_OVERLAY_ fields begin at 10552 rather than on a 1; no constant holds 10550 or 10551.
   */
  public static final int BODYSIDE_OVERLAY_CONTENT_ARC=10552;
  public static final int BODYSIDE_OVERLAY_EDGE_ARC=10553;

  public static final int CONSTR_ANG_BISECTOR_ARC=10570;

  /**
   * The angle-format codes are 10601 and 10605 to 10607. INCLUDED_ANGLE_ARC sits between the COBB
   * and MULTI formats at 10606.
   */
  public static final int MEASUREMENT_ANGLE_FORMAT_ARC=10601;
  public static final int COBB_ANGLE_FORMAT_ARC=10605;
  public static final int INCLUDED_ANGLE_ARC=10606;
  public static final int MULTI_ANGLE_FORMAT_ARC=10607;

  /**
   * MEASUREMENT_CIRCLE_ (10701/10702) and CIRCLE_DIAM_MEAS_ (10711/10712) use the same plus-10
   * pairing as the circle codes at 10301 and 10311.
   */
  public static final int MEASUREMENT_CIRCLE_FORMAT_ARC=10701;
  public static final int MEASUREMENT_CIRCLE_TEXT_ARC=10702;

  public static final int CIRCLE_DIAM_MEAS_FORMAT_ARC=10711;
  public static final int CIRCLE_DIAM_MEAS_TEXT_ARC=10712;

  /**
   * The remaining codes up to 10984 stand singly or in short runs: the rotation text at 10801, the
   * vernier tip at 10950 and the marker edge at 10971.
   */
  public static final int CIRCLE_ROTATION_MEASURE_TEXT_ARC=10801;

  public static final int MEASUREMENT_VERNIER_TIP_ARC=10950;

  public static final int CLINICAL_USE_MARKER_EDGE=10971;

  /**
   * IMAGEREGION_ARC (10980) has four fields at 10981 to 10984: transform, border opacity, border
   * colour and unique id.
   */
  public static final int IMAGEREGION_ARC=10980;
  public static final int IMAGEREGION_TRANSFORM_ARC=10981;
  public static final int IMAGEREGION_BORDER_OPACITY_ARC=10982;
  public static final int IMAGEREGION_BORDER_COLOR_ARC=10983;
  public static final int IMAGEREGION_UNIQUE_ID_ARC=10984;

  /**
   * PROCEDURE_ARC (11000) and the codes after it fill 11000 to 11007 with no value skipped.
   * PROCEDURE_KEY_ARC and NOT_SET_PROCEDURE_ARC share the run with the MISCELLANEOUS_ codes.
   */
  public static final int PROCEDURE_ARC=11000;
  public static final int MISCELLANEOUS_ELECTIVE_ARC=11001;
  public static final int MISCELLANEOUS_DEFORMITY_ARC=11002;
  public static final int MISCELLANEOUS_TRAUMA_ARC=11003;
  public static final int MISCELLANEOUS_SPINE_ARC=11004;
  public static final int MISCELLANEOUS_HIP_ARC=11005;
  public static final int PROCEDURE_KEY_ARC=11006;
  public static final int NOT_SET_PROCEDURE_ARC=11007;

  /**
   * The procedure codes from PLANNING_PROCEDURE_ARC at 12000 through FEMORAL_NECK_REPLACEMENT_ARC
   * at 12022 take every value in that range in declaration order. The next new code here would be
   * 12023.
   */
  public static final int PLANNING_PROCEDURE_ARC=12000;
  public static final int POSTOP_PROCEDURE_ARC=12001;
  public static final int HUMERAL_HEAD_RESURFACING_ARC=12002;
  public static final int ALL_PROCEDURES_ARC=12003;
  public static final int NOT_IMPLEMENTED_PROCEDURE_ARC=12004;
  public static final int TOTAL_HIP_REPLACEMENT_ARC=12005;
  public static final int TOTAL_KNEE_REPLACEMENT_ARC=12006;
  public static final int TOTAL_SHOULDER_REPLACEMENT_ARC=12007;
  public static final int UNICOMPARTMENTAL_KNEE_ARC=12008;
  public static final int HIP_RESURFACING_ARC = 12009;
  public static final int TOTAL_ELBOW_REPLACEMENT_ARC =12010;
  public static final int TOTAL_ANKLE_REPLACEMENT_ARC =12011;
  public static final int TOTAL_WRIST_REPLACEMENT_ARC =12012;
  public static final int ELBOW_RESURFACING_ARC =12013;
  public static final int TOTAL_FINGER_REPLACEMENT_ARC =12014;
  public static final int TOTAL_TOE_REPLACEMENT_ARC =12015;
  public static final int HEMI_HIP_ARTHROPLASTY_ARC=12016;
  public static final int PLANNING_DEFORMITY_LIMB_PROCEDURE_ARC=12017;
  public static final int PLANNING_DEFORMITY_SPINAL_PROCEDURE_ARC=12018;
  public static final int PLANNING_TRAUMA_PROCEDURE_ARC=12019;
  public static final int TEMPLATING_TRAUMA_PROCEDURE_ARC=12020;
  public static final int TEMPLATING_DEFORMITY_LIMB_PROCEDURE_ARC=12021;
  public static final int FEMORAL_NECK_REPLACEMENT_ARC=12022; 

  /**
   * The codes from 13000 to 13032 also take every value in order. Each ARTHRODESIS_ code and its
   * _ELEC_ partner are not a fixed distance apart: ANKLE is 13013 and 13031, while KNEE is 13028
   * and 13029.
   */
  public static final int HEMI_HIP_ARTHROPLASTY_TRAUMA_ARC=13000;
  public static final int DYNAMIC_HIP_SCREW_ARC=13001;
  public static final int PLATE_LARGE_ARC=13002;
  public static final int PLATE_SMALL_ARC=13003;
  public static final int TUBULAR_PLATE_ARC=13004;
  public static final int NAIL_FEMORAL_ARC=13005;
  public static final int NAIL_HUMERAL_ARC=13006;
  public static final int NAIL_LOWER_LEG_ARC=13007;
  public static final int NAIL_LOWER_ARM_ARC=13008;
  public static final int RETRO_NAIL_FEMORAL_ARC=13009;
  public static final int RETRO_NAIL_HUMERAL_ARC=13010;
  public static final int RETRO_NAIL_LOWER_LEG_ARC=13011;
  public static final int RETRO_NAIL_LOWER_ARM_ARC=13012;
  public static final int ANKLE_ARTHRODESIS_ARC = 13013;
  public static final int WRIST_ARTHRODESIS_ARC = 13014;
  public static final int PROX_PERIARTICULAR_HUMERAL_ARC=13015;
  public static final int DIST_PERIARTICULAR_HUMERAL_ARC=13016;
  public static final int PROX_PERIARTICULAR_FEMORAL_ARC=13017;
  public static final int DIST_PERIARTICULAR_FEMORAL_ARC=13018;
  public static final int PROX_PERIARTICULAR_LOWER_LEG_ARC=13019;
  public static final int DIST_PERIARTICULAR_LOWER_LEG_ARC=13020;
  public static final int PROX_PERIARTICULAR_LOWER_ARM_ARC=13021;
  public static final int DIST_PERIARTICULAR_LOWER_ARM_ARC=13022;
  public static final int SINGLE_SCREW_ARC=13023;
  public static final int ADULT_OSTEOTOMY_ARC = 13024;
  public static final int CHILD_OSTEOTOMY_ARC = 13025;
  public static final int INFANT_OSTEOTOMY_ARC = 13026;
  public static final int ELBOW_ARTHRODESIS_ARC = 13027;
  public static final int KNEE_ARTHRODESIS_ARC = 13028;
  public static final int KNEE_ARTHRODESIS_ELEC_ARC = 13029;
  public static final int ELBOW_ARTHRODESIS_ELEC_ARC = 13030;
  public static final int ANKLE_ARTHRODESIS_ELEC_ARC = 13031;
  public static final int WRIST_ARTHRODESIS_ELEC_ARC = 13032;

  /**
   * The three TLA_ application codes take 14001 to 14003 and are the only codes in the 14000s.
   */
  public static final int TLA_VIEWER_APPLICATION_ARC=14001;
  public static final int TLA_GENERATOR_APPLICATION_ARC=14002;
  public static final int TLA_ANIMATOR_APPLICATION_ARC=14003;

  /**
   * Point codes put their coordinates at base plus 1, 2 and 3. UPOINT_ uses 15000 to 15003, and
   * BODYPOINT_ uses 15090 to 15093, so BODYPOINT_Z_ARC = 15090 + 3.
   */
  public static final int UPOINT_ARC=15000;
  public static final int UPOINT_X_ARC=15001;
  public static final int UPOINT_Y_ARC=15002;
  public static final int UPOINT_Z_ARC=15003;
  public static final int BODYPOINT_ARC=15090;
  public static final int BODYPOINT_X_ARC=15091;
  public static final int BODYPOINT_Y_ARC=15092;
  public static final int BODYPOINT_Z_ARC=15093;
  /**
   * ULINE_ARC (15100) is followed by four GLINE_ fields at 15101 to 15104. The P pair comes before
   * the Q pair, each as x then y.
   */
  public static final int ULINE_ARC=15100;
  public static final int GLINE_PX_ARC=15101;
  public static final int GLINE_PY_ARC=15102;
  public static final int GLINE_QX_ARC=15103;
  public static final int GLINE_QY_ARC=15104;
  /**
   * The three vector kinds each use a base followed by DX, DY and DZ at plus 1 to 3: UVECTOR_ at
   * 15105, MVECTOR_ at 15109 and DVECTOR_ at 15115. MVECTOR_DZ_ARC is 15109 + 3 = 15112.
   */
  public static final int UVECTOR_ARC=15105;
  public static final int UVECTOR_DX_ARC=15106;
  public static final int UVECTOR_DY_ARC=15107;
  public static final int UVECTOR_DZ_ARC=15108;
  public static final int MVECTOR_ARC=15109;
  public static final int MVECTOR_DX_ARC=15110;
  public static final int MVECTOR_DY_ARC=15111;
  public static final int MVECTOR_DZ_ARC=15112;
  public static final int DVECTOR_ARC=15115;
  public static final int DVECTOR_DX_ARC=15116;
  public static final int DVECTOR_DY_ARC=15117;
  public static final int DVECTOR_DZ_ARC=15118;
  /**
   * UTRIANGLE_ARC (15120) puts the sides A, B and C at plus 1 to 3 and the angles A, B and C at
   * plus 4 to 6. The angle for a side is the side's code plus 3: SIDE_B is 15122 and ANG_B is
   * 15125.
   */
  public static final int UTRIANGLE_ARC=15120;
  public static final int UTRIANGLE_SIDE_A_ARC=15121;
  public static final int UTRIANGLE_SIDE_B_ARC=15122;
  public static final int UTRIANGLE_SIDE_C_ARC=15123;
  public static final int UTRIANGLE_ANG_A_ARC=15124;
  public static final int UTRIANGLE_ANG_B_ARC=15125;
  public static final int UTRIANGLE_ANG_C_ARC=15126;
  /**
   * DLINE_ARC, MLINE_ARC and UTRANSFORM_ARC are single codes at 15130, 15135 and 15140, the end of
   * the 15000 band.
   */
  public static final int DLINE_ARC=15130;
  public static final int MLINE_ARC=15135;

  public static final int UTRANSFORM_ARC=15140;

  /**
   * DISPLAY_LIST_ codes take 20000 to 20004. The two DISPLAYABLE_ codes follow at 20010 and 20011.
   */
  public static final int DISPLAY_LIST_ARC=20000;
  public static final int DISPLAY_LIST_TIP_ARC=20001;
  public static final int DISPLAY_LIST_SCROLL_ARC=20002;
  public static final int DISPLAY_LIST_MOUSE_ARC=20003;
  public static final int DISPLAY_LIST_LAYER_ID_ARC=20004;
  public static final int DISPLAYABLE_ARCHIVE_ARC=20010;
  public static final int DISPLAYABLE_RESTORE_FACTORY_ARC=20011;

  /**
   * TOOL_RESTORER_KEY_ARC is 20100, and the TOOL_ codes above it fill 20101 to 20124 with no value
   * skipped. The next tool code would be 20125, well short of the region band at 20500.
   */
  public static final int TOOL_RESTORER_KEY_ARC=20100;
  public static final int TOOL_ATOMIC_MARKER_ARC=20101;
  public static final int TOOL_ANNOTATION_DOT_ARC=20102;
  public static final int TOOL_ANNOTATION_TEXT_ARC=20103;
  public static final int TOOL_AUTO_MARKER_ARC=20104;
  public static final int TOOL_BISECTOR_ARC=20105;
  public static final int TOOL_CENTROID_ARC=20106;
  public static final int TOOL_CIRCLE_DIAMETER_ARC=20107;
  public static final int TOOL_CIRCLE_DIAMETER_MM_ARC=20108;
  public static final int TOOL_CIRCLE_ROTATION_MM_ARC=20109;
  public static final int TOOL_CLINICAL_MARKER_ARC=20110;
  public static final int TOOL_COBB_ANGLE_ARC=20111;
  public static final int TOOL_CONSTRUCTION_ANGLE_ARC=20112;
  public static final int TOOL_CONSTRUCTION_CIRCLE_ARC=20113;
  public static final int TOOL_CONSTRUCTION_LINE_ARC=20114;
  public static final int TOOL_CURVED_ANNOTATION_ARC=20115;
  public static final int TOOL_MEASUREMENT_ANGLE_ARC=20116;
  public static final int TOOL_MEASUREMENT_LINE_ARC=20117;
  public static final int TOOL_MEASUREMENT_VERNIER_ARC=20118;
  public static final int TOOL_VERTICAL_LINE_MM_ARC=20119;
  public static final int TOOL_MEASUREMENT_CIRCLE_ARC=20120;
  public static final int TOOL_MULTI_ANGLE_ARC=20121;
  public static final int TOOL_QUICK_SCALE_ARC=20122;
  public static final int TOOL_TOTAL_LENGTH_ARC=20123;
  public static final int TOOL_MULTI_COBB_ANGLE_ARC = 20124;

  /**
   * REGION_RESTORER_KEY_ARC is 20500. The V1 codes take 20510 to 20513. In the V2 codes, AUTO,
   * PASTED and EDITABLE are their V1 counterparts plus 10 (20520 to 20522), and the controller
   * follows at 20523.
   */
  public static final int REGION_RESTORER_KEY_ARC=20500;
  public static final int REGION_V1_AUTO_REGION_ARC=20510;
  public static final int REGION_V1_PASTED_REGION_ARC=20511;
  public static final int REGION_V1_EDITABLE_REGION_ARC=20512;
  public static final int REGION_V1_INCREMENTALLY_CREATED=20513;

  public static final int REGION_V2_AUTO_REGION_ARC=20520;
  public static final int REGION_V2_PASTED_REGION_ARC=20521;
  public static final int REGION_V2_EDITABLE_REGION_ARC=20522;
  public static final int REGION_V2_CONTROLLER_ARC=20523;
  public static final int REGION_V2_INCREMENTALLY_CREATED=20514;

  /**
   * WIZARD_RESTORER_KEY_ARC is 21000, and the WIZARD_ codes above it fill 21001 to 21035 with no
   * value skipped, in declaration order.
   */
  public static final int WIZARD_RESTORER_KEY_ARC=21000;
  public static final int WIZARD_ACETAB_ANGLE_ARC=21001;
  public static final int WIZARD_ANGLE_AND_OFFSET_ARC=21002;
  public static final int WIZARD_CENTER_EDGE_ANGLE_ARC=21003;
  public static final int WIZARD_CHARNLEY_NECK_CUT_ARC=21004;
  public static final int WIZARD_COLLARED_NECK_CUT_ARC=21005;
  public static final int WIZARD_DEPUY_SILENT_HIP_ARC=21006;
  public static final int WIZARD_ELBOW_ML_ARC=21007;
  public static final int WIZARD_FEMORAL_HEAD_ARC=21008;
  public static final int WIZARD_HILGENREINERS_LINE_ARC=21009;
  public static final int WIZARD_HIP_AUTOMATIC_ARC=21010;
  public static final int WIZARD_HIP_JOINT_ML_ARC=21011;
  public static final int WIZARD_HIP_JOINT_AP_ARC=21012;
  public static final int WIZARD_HIP_RESURF_AP_ARC=21013;
  public static final int WIZARD_HIP_RESURF_LAT_ARC=21014;
  public static final int WIZARD_HUMERAL_HEAD_ARC=21015;
  public static final int WIZARD_ILIAC_ANGLE_ARC=21016;
  public static final int WIZARD_IMAGE_ANALYSER_ARC=21017;
  public static final int WIZARD_KNEE_FEMORAL_AP_ARC=21018;
  public static final int WIZARD_KNEE_FEMORAL_LAT_ARC=21019;
  public static final int WIZARD_KNEE_LEG_ALIGNMENT_ARC=21020;
  public static final int WIZARD_KNEE_LOW_LEG_AP_ARC=21021;
  public static final int WIZARD_KNEE_TIBIAL_AP_ARC=21022;
  public static final int WIZARD_KNEE_TIBIAL_LAT_ARC=21023;
  public static final int WIZARD_NECK_ANGLE_ARC=21024;
  public static final int WIZARD_NECK_CUT_ARC=21025;
  public static final int WIZARD_PERKINS_LINE_ARC=21026;
  public static final int WIZARD_REIMER_MIGRATION_ARC=21027;
  public static final int WIZARD_RISSER_GRADE_ARC=21028;
  public static final int WIZARD_SHAFT_BREAK_ANGLE_ARC=21029;
  public static final int WIZARD_SHARPS_ANGLE_ARC=21030;
  public static final int WIZARD_SHENTONS_LINE_ARC=21031;
  public static final int WIZARD_TOTAL_SHOULDER_AP_ARC=21032;
  public static final int WIZARD_TRANS_TEARDROP_LINE_ARC=21033;
  public static final int WIZARD_TRANSISCHIAL_ARC=21034;
  public static final int WIZARD_UNI_KNEE_LAT_ARC=21035;
  /**
   * WIZ_PLATE_BENDING_ARC is declared with the wizard codes but holds 29010. That places it in the
   * 29000s with DISPLAYABLE_ODDITIES_RESTORER_KEY_ARC (29000) and BASIC_REGION_ANIMATOR_ARC
   * (29050).
   */
  public static final int WIZ_PLATE_BENDING_ARC=29010;

  /**
   * SPINE_DISPLAYABLE_RESTORER_KEY_ARC is 21500, and the WIZ_SPINE_ codes fill 21501 to 21514 with
   * no value skipped.
   */
  public static final int SPINE_DISPLAYABLE_RESTORER_KEY_ARC=21500;
  public static final int WIZ_SPINE_ALL_VERTEBRA_ARC=21501;
  public static final int WIZ_SPINE_APICAL_TRANS_ARC=21502;
  public static final int WIZ_SPINE_C7PL_CSVL_ARC=21503;
  public static final int WIZ_SPINE_MAIN_THORACIC_COBB_ARC=21504;
  public static final int WIZ_SPINE_NASH_MOE_ARC=21505;
  public static final int WIZ_SPINE_PELVIC_INCIDENCE_ARC=21506;
  public static final int WIZ_SPINE_PROX_THORASIC_COBB_ARC=21507;
  public static final int WIZ_SPINE_AXIS_ARC=21508;
  public static final int WIZ_SPINE_T10L2_COBB_ARC=21509;
  public static final int WIZ_SPINE_T12S1_COBB_ARC=21510;
  public static final int WIZ_SPINE_T2T12_COBB_ARC=21511;
  public static final int WIZ_SPINE_T5T12_COBB_ARC=21512;
  public static final int WIZ_SPINE_THORASIC_TRUNK_SHIFT_ARC=21513;
  public static final int WIZ_SPINE_THORACOLUMBAR_COBB_ARC=21514;

  /**
   * POSTOP_RESTORER_KEY_ARC is 22000, with POSTOP_ codes at 22001 to 22014 and no value skipped.
   */
  public static final int POSTOP_RESTORER_KEY_ARC=22000;
  public static final int POSTOP_ACETAB_COVER_ARC=22001;
  public static final int POSTOP_BEAM_CENTER_ARC=22002;
  public static final int POSTOP_COBB_ANGLE_ARC=22003;
  public static final int POSTOP_CONTEMP_CUP_POS_ARC=22004;
  public static final int POSTOP_CUP_ANGLE_TOOL_ARC=22005;
  public static final int POSTOP_CUP_POSITION_ARC=22006;
  public static final int POSTOP_CUP_WEAR_ARC=22007;
  public static final int POSTOP_EXETER_CUP_WEAR_ARC=22008;
  public static final int POSTOP_MORSCHER_CUP_WEAR_ARC=22009;
  public static final int POSTOP_PELVIC_ORIENTATION_ARC=22010;
  public static final int POSTOP_SHAFT_ANGLE_TOOL_ARC=22011;
  public static final int POSTOP_SOCKET_ELEVATION_ARC=22012;
  public static final int POSTOP_STEM_ANGLE_ARC=22013;
  public static final int POSTOP_STEM_SUBSUDENCE_ARC=22014;

  /**
   * VET_DISPLAYABLE_RESTORER_KEY_ARC is 22500, with six VET_WIZ_ codes at 22501 to 22506.
   */
  public static final int VET_DISPLAYABLE_RESTORER_KEY_ARC=22500;
  public static final int VET_WIZ_TPLO_A_ARC=22501;
  public static final int VET_WIZ_TPLO_B_ARC=22502;
  public static final int VET_WIZ_TPLO_C_ARC=22503;
  public static final int VET_WIZ_LIMB_LENGTH_ARC=22504;
  public static final int VET_WIZ_NORBERG_ANGLE_ARC=22505;
  public static final int VET_WIZ_SHAFT_BREAK_ANGLE_ARC=22506;

  /**
   * DEFORMITY_PLAN_RESTORER_KEY_ARC is 24000, and the plan codes take 24001 to 24009.
   * VET_DEFORMITY_PLAN_TPLO_ARC is the ninth.
   */
  public static final int DEFORMITY_PLAN_RESTORER_KEY_ARC=24000;
  public static final int DEFORMITY_PLAN_FEMUR_AP_ARC=24001;
  public static final int DEFORMITY_PLAN_FEMUR_ML_ARC=24002;
  public static final int DEFORMITY_PLAN_FULL_LEG_AP_ARC=24003;
  public static final int DEFORMITY_PLAN_FULL_LEG_ML_ARC=24004;
  public static final int DEFORMITY_PLAN_GENERAL_AP_ARC=24005;
  public static final int DEFORMITY_PLAN_GENERAL_ML_ARC=24006;
  public static final int DEFORMITY_PLAN_TIBIA_AP_ARC=24007;
  public static final int DEFORMITY_PLAN_TIBIA_ML_ARC=24008;
  public static final int VET_DEFORMITY_PLAN_TPLO_ARC=24009;

  /**
   * Each DEFORMITY_ANM_ code is the DEFORMITY_PLAN_ code with the same suffix plus 500: FEMUR_AP
   * is 24001 and 24501, and the TPLO pair is 24009 and 24509. The restorer keys follow the same
   * offset, 24000 and 24500.
   */
  public static final int DEFORMITY_ANM_RESTORER_KEY_ARC=24500;
  public static final int DEFORMITY_ANM_FEMUR_AP_ARC=24501;
  public static final int DEFORMITY_ANM_FEMUR_ML_ARC=24502;
  public static final int DEFORMITY_ANM_FULL_LEG_AP_ARC=24503;
  public static final int DEFORMITY_ANM_FULL_LEG_ML_ARC=24504;
  public static final int DEFORMITY_ANM_GENERAL_AP_ARC=24505;
  public static final int DEFORMITY_ANM_GENERAL_ML_ARC=24506;
  public static final int DEFORMITY_ANM_TIBIA_AP_ARC=24507;
  public static final int DEFORMITY_ANM_TIBIA_ML_ARC=24508;
  public static final int VET_DEFORMITY_ANM_TPLO_ARC=24509;

  /**
   * Each of these _VET codes is 990000000 plus a small value. For TPLO_PROCEDURE_ARC_VET that
   * value is 12000, the same as PLANNING_PROCEDURE_ARC, and for TPLO_ELECTIVE_PROCEDURE_ARC_VET it
   * is 12001, the same as POSTOP_PROCEDURE_ARC. The large offset keeps each pair unequal as ints.
   */
  public static final int TPLO_PROCEDURE_ARC_VET=990012000;
  public static final int TPLO_ELECTIVE_PROCEDURE_ARC_VET=990012001;
  /**
   * TPLO_BLADE_MANUALLY_DRAGGED_ARC_VET is 990000000 + 7121, and 7121 is also
   * AUTOHIP_WIZ_FLIPPED_ARC. PROPERTIES_OSTEOTOMY_SAWSIZE_ARC_VET is 990000000 + 10010, and 10010
   * is also PROPERTIES_TOOL_ARC.
   */
  public static final int TPLO_BLADE_MANUALLY_DRAGGED_ARC_VET=990007121;
  public static final int TPLO_MEAS_ISLEFT_ARC_VET=990007122;
  public static final int PROPERTIES_OSTEOTOMY_SAWSIZE_ARC_VET=990010010;

  /**
   * DEFORMITY_WIZ_RESTORER_KEY_ARC is 25000, with codes 25001 to 25009. VET_DEFORMITY_WIZ_TPLO_ARC
   * takes 25009, the same last digit as the TPLO plan and animator codes at 24009 and 24509.
   */
  public static final int DEFORMITY_WIZ_RESTORER_KEY_ARC=25000;
  public static final int DEFORMITY_WIZ_BLOUNTS_ARC=25001;
  public static final int DEFORMITY_WIZ_FULL_LEG_MAD_ARC=25002;
  public static final int DEFORMITY_WIZ_FULL_LEG_MOT_ARC=25003;
  public static final int DEFORMITY_WIZ_OSTEOTOMY_OPEN_ARC=25004;
  public static final int DEFORMITY_WIZ_OSTEOTOMY_POS_ARC=25005;
  public static final int DEFORMITY_WIZ_OSTEOTOMY_ARC=25006;
  public static final int DEFORMITY_WIZ_TAYLOR_FRAME_RING_ARC=25007;
  public static final int DEFORMITY_WIZ_TAYLOR_FRAME_TAB_ARC=25008;
  public static final int VET_DEFORMITY_WIZ_TPLO_ARC=25009;


  /**
   * DISPLAYABLE_ODDITIES_RESTORER_KEY_ARC (29000) and BASIC_REGION_ANIMATOR_ARC (29050) share the
   * 29000s with WIZ_PLATE_BENDING_ARC at 29010.
   */
  public static final int DISPLAYABLE_ODDITIES_RESTORER_KEY_ARC=29000;

  public static final int BASIC_REGION_ANIMATOR_ARC=29050;


  /**
   * The three SEMI_WIDTH codes are spaced fifty apart: 30100, 30150 and 30200.
   */
  public static final int IM_NAIL_SEMI_WIDTH_ARC=30100;
  public static final int PLATE_SEMI_WIDTH_ARC=30150;
  public static final int SCREWSET_SEMI_WIDTH_ARC=30200;

  /**
   * From here on, bases sit on whole millions: MANUFACTURER_ 1000000, PRODUCT_ 2000000,
   * PROSTHESIS_ 3000000, COMPONENT_ 4000000, TEMPLATE_ 5000000, PRO_SPEC_ 6000000, TEMPLATE_DB_
   * 7000000, TEMPLATE_LIB_ 8000000 and TEMP_DBREC_ 9000000. MANUFACTURER_ fields are the base plus
   * 1 to 5.
   */
  public static final int MANUFACTURER_ARC=1000000;
  public static final int MANUFACTURER_NAME_ARC=1000001;
  public static final int MANUFACTURER_PACKAGE_ARC=1000002;
  public static final int MANUFACTURER_ID_ARC=1000003;
  public static final int MANUFACTURER_PRODIDX_ARC=1000004;
  public static final int MANUFACTURER_STORE_ARC=1000005;

  /**
   * PRODUCT_ARC has two fields, name and proc, at 2000001 and 2000002.
   */
  public static final int PRODUCT_ARC=2000000;
  public static final int PRODUCT_NAME_ARC=2000001;
  public static final int PRODUCT_PROC_ARC=2000002;

  /**
   * PROSTHESIS_ fields take 3000001 to 3000003. A second short run at 3000050 to 3000052 holds the
   * screw-hole pair, the hole id and the trauma version.
   */
  public static final int PROSTHESIS_ARC=3000000;
  public static final int PROSTHESIS_BANNER_ARC=3000001;
  public static final int PROSTHESIS_ORIENTATION_ARC=3000002;
  public static final int PROSTHESIS_COUNT_ARC=3000003;
  public static final int SCREW_HOLE_PAIR=3000050;
  public static final int PROSTHESIS_HOLE_ID=3000051;
  public static final int TRAUMA_PROSTHESIS_ARC_VERSION_ARC=3000052;

  /**
   * The knee and hip prosthesis codes are sub-bases at 3000100 and 3000200; no fields are declared
   * above them.
   */
  public static final int KNEE_PROSTHESIS_ARC=3000100;
  public static final int HIP_PROSTHESIS_ARC=3000200;

  /**
   * COMPONENT_ARC has four fields at 4000001 to 4000004.
   */
  public static final int COMPONENT_ARC=4000000;
  public static final int COMPONENT_NAME_ARC=4000001;
  public static final int COMPONENT_ID_ARC=4000002;
  public static final int COMPONENT_SWITCH_ARC=4000003;
  public static final int COMPONENT_ASSEMBLY_NAME_ARC=4000004;

  /**
   * TEMPLATE_ codes fill 5000000 to 5000013 with no value skipped.
   * TEMPLATE_REQUIRES_WIZARD_POSITIONING drops the _ARC suffix but takes the next value, 5000013.
   */
  public static final int TEMPLATE_ARC=5000000;
  public static final int TEMPLATE_REFANGLE_ARC=5000001;
  public static final int TEMPLATE_ASSEMBLY_ARC=5000002;
  public static final int TEMPLATE_VISIBILITY_ARC=5000003;
  public static final int TEMPLATE_ANGLE_ARC=5000004; 
  public static final int TEMPLATE_AXIS_U_ARC=5000005;
  public static final int TEMPLATE_REF_ARC=5000006;
  public static final int TEMPLATE_FLIP_ARC=5000007;
  public static final int TEMPLATE_XRAY_TYPE_ARC=5000008;
  public static final int TEMPLATE_PROSTHESIS_ARC=5000009;
  public static final int TEMPLATE_PROSTHESIS_COUNT_ARC=5000010;
  public static final int TEMPLATE_ALIGNMENT_ARC=5000011;
  public static final int TEMPLATE_AXIS_D_ARC=5000012;
  public static final int TEMPLATE_REQUIRES_WIZARD_POSITIONING=5000013;

  /**
   * Template kinds open sub-bases 100 apart, from 5000100 up to 5000700. KNEE_FEM_ has fields at
   * 5000101 and 5000102, HIP_STEM_ has a version at 5000301, and HUMERAL_HEAD_OFFSET_ takes
   * 5000701 under the angle code at 5000700.
   */
  public static final int KNEE_FEM_TEMPLATE_ARC=5000100;
  public static final int KNEE_FEM_TEMPLATE_ANT_OFFSET_ARC=5000101;
  public static final int KNEE_FEM_TEMPLATE_REF_TYPE_ARC=5000102;
  public static final int KNEE_TIB_TEMPLATE_ARC=5000200;
  public static final int HIP_STEM_TEMPLATE_ARC=5000300;
  public static final int HIP_STEM_TEMPLATE_VERSION_ARC=5000301;
  public static final int HIP_SHELL_TEMPLATE_ARC=5000400;
  public static final int HUMERAL_HEAD_TEMPLATE_ARC=5000500;
  public static final int GLENOID_CUP_TEMPLATE_ARC=5000600;
  public static final int HUMERAL_HEAD_ANGLE_TEMPLATE_ARC=5000700;
  public static final int HUMERAL_HEAD_OFFSET_TEMPLATE_ARC=5000701;

  /**
   * The codes from 5001000 to 5002003 are sub-bands of the template million. The position code is
   * 5001000, plate template ids are 5001101 and 5001102, the trauma insert is 5001121, and
   * SCREWFIX_SCREW_ holds 5002000 to 5002003.
   */
  public static final int POSITION_INITIALISED_TEMPLATE_ARC=5001000;

  public static final int PLATE_TEMPLATE_NEXTID_ARC=5001101;
  public static final int PLATE_TEMPLATE_ID_ARC=5001102;

  public static final int TRAUMA_TEMPLATE_INSERTED_ARC=5001121;

  public static final int SCREWFIX_SCREW_KEY_ARC=5002000;
  public static final int SCREWFIX_SCREW_HEAD_INDEX_KEY_ARC=5002001;
  public static final int SCREWFIX_SCREW_TIP_INDEX_KEY_ARC=5002002;
  public static final int SCREWFIX_SCREW_METER_INDEX_KEY_ARC=5002003;

  /**
   * PROS_DATA_ARC (5010000) has the hip sub-base HIP_PROS_DATA_ARC at 5010100, with five fields at
   * 5010101 to 5010105.
   */
  public static final int PROS_DATA_ARC=5010000;
  public static final int HIP_PROS_DATA_ARC=5010100;
  public static final int STEM_AXIS_ANGLE_ARC=5010101;
  public static final int HEAD_TEMPLATE_LOC_ARC=5010102;
  public static final int CUP_TEMPLATE_LOC_ARC=5010103;
  public static final int LEG_SHORTENING_ARC=5010104;
  public static final int STEM_AXIS_REF_ARC=5010105;

  /**
   * PRO_SPEC_ARC (6000000) has view and side fields at 6000001 and 6000002. The specification
   * sub-bases that follow sit mostly on hundreds within this million.
   */
  public static final int PRO_SPEC_ARC=6000000;
  public static final int PRO_SPEC_VIEW_ARC=6000001;
  public static final int PRO_SPEC_SIDE_ARC=6000002;

  /**
   * HIPSPEC_ARC is 6000100, but its first field is 6000103; no constant holds 6000101 or 6000102.
   * Many fields come as a MEAS and CODE pair one apart, for example HEADDIA at 6000104 and
   * 6000105.
   */
  public static final int HIPSPEC_ARC=6000100;
  public static final int HIPSPEC_NECKANGLE_ARC=6000103;

  public static final int HIPSPEC_HEADDIA_MEAS_ARC=6000104;
  public static final int HIPSPEC_HEADDIA_CODE_ARC=6000105;
  public static final int HIPSPEC_HEADLEN_MEAS_ARC=6000106;
  public static final int HIPSPEC_HEADLEN_CODE_ARC=6000107;

  public static final int HIPSPEC_STEMDIA_MEAS_ARC=6000108;
  public static final int HIPSPEC_STEMDIA_CODE_ARC=6000109;
  public static final int HIPSPEC_STEMTYP_CODE_ARC=6000110;
  public static final int HIPSPEC_STEMOFF_MEAS_ARC=6000111;
  public static final int HIPSPEC_STEMOFF_CODE_ARC=6000112;
  public static final int HIPSPEC_STEMLEN_CODE_ARC=6000113;
  public static final int HIPSPEC_STEMLEN_MEAS_ARC=6000114;

  public static final int HIPSPEC_SHELLDIA_MEAS_ARC=6000115;
  public static final int HIPSPEC_SHELLDIA_CODE_ARC=6000116;
  public static final int HIPSPEC_STEMTIPDIAM_ARC=6000117;
  public static final int HIPSPEC_STEMANGLE_ARC=6000118;
  public static final int HIPSPEC_SHELLPROF_CODE_ARC=6000119;

  public static final int HIPSPEC_PLUGDIA_MEAS_ARC=6000120;
  public static final int HIPSPEC_PLUGDIA_CODE_ARC=6000121;
  public static final int HIPSPEC_PLUGGAP_MEAS_ARC=6000122;
  public static final int HIPSPEC_STEM_EXT_MATE_MEAS_ARC=6000123;
  public static final int HIPSPEC_SLEEVETAPER_MEAS_ARC=6000124;
  public static final int HIPSPEC_SLEEVETAPER_CODE_ARC=6000125;
  public static final int HIPSPEC_SLEEVE_MATE_MEAS_ARC=6000126;
  public static final int HIPSPEC_SLEEVETYPE_CODE_ARC=6000127;
  public static final int HIPSPEC_STEMTAPER_MEAS_ARC=6000128;
  public static final int HIPSPEC_SHELLSTYLE_CODE_ARC=6000129;
  public static final int HIPSPEC_SHELLSURF_CODE_ARC=6000130;
  public static final int HIPSPEC_STEMSRF_CODE_ARC=6000131;
  public static final int HIPSPEC_STEMSTY_CODE_ARC=6000132;
  public static final int HIPSPEC_SLEEVESRF_CODE_ARC=6000133;
  public static final int HIPSPEC_SLEEVESTY_CODE_ARC=6000134;
  public static final int HIPSPEC_STEM_EXT_DIAM_ARC=6000135;
  public static final int HIPSPEC_STEM_EXT_TYPE_ARC=6000136;
  public static final int HIPSPEC_STEM_EXT_STYLE_ARC=6000137;
  public static final int HIPSPEC_STEM_EXT_SURFACE_ARC=6000138;
  public static final int HIPSPEC_STEM_EXT_LENGTH_ARC=6000139;
  public static final int HIPSPEC_STEM_EXT_MATE_MEAS_F_ARC=6000140;
  public static final int HIPSPEC_INVARIANT_OFFSET_MEAS_ARC=6000141;

  /**
   * KNEESPEC_ codes run 6000201 to 6000230 and then 6000240 to 6000242. No constant holds 6000231
   * to 6000239.
   */
  public static final int KNEESPEC_ARC=6000201;
  public static final int KNEESPEC_FEMSIZE_ARC=6000202;
  public static final int KNEESPEC_FEMWIDTH_ARC=6000203;
  public static final int KNEESPEC_STABILIZER_ARC=6000204;
  public static final int KNEESPEC_VALGUS_ARC=6000205;
  public static final int KNEESPEC_CONDRADIUSE_ARC=6000206;
  public static final int KNEESPEC_ANTPOSTDIST_ARC=6000207;
  public static final int KNEESPEC_TIBJUMP_ARC=6000208;
  public static final int KNEESPEC_ANTERIORJUMP_ARC=6000209;
  public static final int KNEESPEC_FEMSURFACE_ARC=6000210;
  public static final int KNEESPEC_FEMSTYLE_ARC=6000211;
  public static final int KNEESPEC_TIBSURFACE_ARC=6000212;
  public static final int KNEESPEC_TIBSTYLE_ARC=6000213;
  public static final int KNEESPEC_TIBINSERTSTYLE_ARC=6000214;
  public static final int KNEESPEC_FEMBEARINGSTYLE_ARC=6000215;
  public static final int KNEESPEC_FEMTYPE_ARC=6000216;
  public static final int KNEESPEC_FEMBEARINGTYPE_ARC=6000217;
  public static final int KNEESPEC_TIBTYPE_ARC=6000218;
  public static final int KNEESPEC_TIBINSERTTYPE_ARC=6000219;
  public static final int KNEESPEC_TIBSIZE_ARC=6000220;
  public static final int KNEESPEC_TIBWIDTH_ARC=6000221;
  public static final int KNEESPEC_TIBSTEMLENGTH_ARC=6000222;
  public static final int KNEESPEC_TIBSTEMLENGTHMM_ARC=6000223;
  public static final int KNEESPEC_POSTSLOPE_ARC=6000224;
  public static final int KNEESPEC_MEDPOSTLEN_ARC=6000225;
  public static final int KNEESPEC_LATPOSTLEN_ARC=6000226;
  public static final int KNEESPEC_MEDWEDGETHICK_ARC=6000227;
  public static final int KNEESPEC_LATWEDGETHICK_ARC=6000228;
  public static final int KNEESPEC_FEMSTEMLENGTH_ARC=6000229;
  public static final int KNEESPEC_FEMSTEMLENGTHMM_ARC=6000230;
  public static final int KNEESPEC_INSERTTHICKMM_ARC=6000240;
  public static final int KNEESPEC_INSERTTHICKCODE_ARC=6000241;
  public static final int KNEESPEC_TIBTHICKNESS_ARC=6000242;

  /**
   * SHOULDER_SPEC_ARC is 6000300, and its fields start at 6000304 and end at 6000306.
   */
  public static final int SHOULDER_SPEC_ARC=6000300;
  public static final int SHOULDERSPEC_HEADRAD_MEAS_ARC= 6000304;
  public static final int SHOULDERSPEC_HEADSIZE_CODE_ARC=6000305;
  public static final int SHOULDERSPEC_HEADCOVERAGE_MEAS_ARC=6000306;

  /**
   * HIP_RSF_SPEC_ head fields take 6000351 to 6000357, and the cup fields take 6000360 to 6000365.
   */
  public static final int HIP_RSF_SPEC_ARC=6000350;
  public static final int HIP_RSF_SPEC_HEADRAD_MEAS_ARC=6000351;
  public static final int HIP_RSF_SPEC_HEADSIZE_CODE_ARC=6000352;
  public static final int HIP_RSF_SPEC_HEADTYPE_CODE_ARC=6000353;
  public static final int HIP_RSF_SPEC_HEADLENGTH_CODE_ARC=6000354;
  public static final int HIP_RSF_SPEC_HEADSTYLE_CODE_ARC=6000355;
  public static final int HIP_RSF_SPEC_HEADSURFACE_CODE_ARC=6000356;
  public static final int HIP_RSF_SPEC_HEADCOVERAGE_MEAS_ARC=6000357;
  public static final int HIP_RSF_SPEC_CUPSIZE_CODE_ARC=6000360;
  public static final int HIP_RSF_SPEC_CUPTYPE_CODE_ARC=6000361;
  public static final int HIP_RSF_SPEC_CUPSTYLE_CODE_ARC=6000362;
  public static final int HIP_RSF_SPEC_CUPSURFACE_CODE_ARC=6000363;
  public static final int HIP_RSF_SPEC_CUPLENGTH_CODE_ARC=6000364;
  public static final int HIP_RSF_SPEC_CUPCOVERAGE_MEAS_ARC=6000365;

  /**
   * SHOULDERTOTSPEC_ stem fields take 6000401 to 6000407 and the glenoid pair 6000415 and 6000416.
   * The head fields start a separate run at 6000451.
   */
  public static final int SHOULDERTOTSPEC_ARC=6000400;
  public static final int SHOULDERTOTSPEC_STEM_DIAM_MEAS_ARC=6000401;
  public static final int SHOULDERTOTSPEC_STEM_DIAM_CODE_ARC=6000402;
  public static final int SHOULDERTOTSPEC_STEM_LEN_MEAS_ARC=6000403;
  public static final int SHOULDERTOTSPEC_STEM_LEN_CODE_ARC=6000404;
  public static final int SHOULDERTOTSPEC_STEM_TYPE_CODE_ARC=6000405;
  public static final int SHOULDERTOTSPEC_STEM_STYLE_CODE_ARC=6000406;
  public static final int SHOULDERTOTSPEC_STEM_SURFACE_CODE_ARC=6000407;
  public static final int SHOULDERTOTSPEC_GLENOID_MEAS_ARC=6000415;
  public static final int SHOULDERTOTSPEC_GLENOID_CODE_ARC=6000416;

  /**
   * The SHOULDERTOTSPEC_ head fields fill 6000451 to 6000462 with no value skipped. The three
   * offset fields (range, min and max angle) come last at 6000460 to 6000462.
   */
  public static final int SHOULDERTOTSPEC_HEAD_SIZE_CODE_ARC=6000451;
  public static final int SHOULDERTOTSPEC_HEAD_TYPE_CODE_ARC=6000452;
  public static final int SHOULDERTOTSPEC_HEAD_STYLE_CODE_ARC=6000453;
  public static final int SHOULDERTOTSPEC_HEAD_MATE_X_CODE_ARC=6000454;
  public static final int SHOULDERTOTSPEC_HEAD_MATE_Y_CODE_ARC=6000455;
  public static final int SHOULDERTOTSPEC_HEAD_LEN_MEAS_ARC=6000456;
  public static final int SHOULDERTOTSPEC_HEAD_LEN_CODE_ARC=6000457;
  public static final int SHOULDERTOTSPEC_NECK_ANG_MEAS_ARC=6000458;
  public static final int SHOULDERTOTSPEC_HEAD_DIAM_MEAS_ARC=6000459;
  public static final int SHOULDERTOTSPEC_HEAD_OFFSET_RANGE_ARC=6000460;
  public static final int SHOULDERTOTSPEC_HEAD_MIN_OFFSETANG_ARC=6000461;
  public static final int SHOULDERTOTSPEC_HEAD_MAX_OFFSETANG_ARC=6000462;

  /**
   * Each ELBOWTOTSPEC_ part takes a decade whose first five values hold SIZE, a length field,
   * TYPE, STYLE and SURFACE, in that order. The parts start at 6000501 (humerus), 6000551 (ulna),
   * 6000561 (RADHEAD) and 6000571 (RADBODY), so ELBOWTOTSPEC_RADHEAD_STYLE_ARC = 6000561 + 3 =
   * 6000564.
   */
  public static final int ELBOWTOTSPEC_ARC=6000500;
  public static final int ELBOWTOTSPEC_HUMERUS_SIZE_ARC=6000501;
  public static final int ELBOWTOTSPEC_HUMERUS_STEMLENGTH_ARC=6000502;
  public static final int ELBOWTOTSPEC_HUMERUS_TYPE_ARC=6000503;
  public static final int ELBOWTOTSPEC_HUMERUS_STYLE_ARC=6000504;
  public static final int ELBOWTOTSPEC_HUMERUS_SURFACE_ARC=6000505;

  public static final int ELBOWTOTSPEC_ULNA_SIZE_ARC=6000551;
  public static final int ELBOWTOTSPEC_ULNA_STEMLENGTH_ARC=6000552;
  public static final int ELBOWTOTSPEC_ULNA_TYPE_ARC=6000553;
  public static final int ELBOWTOTSPEC_ULNA_STYLE_ARC=6000554;
  public static final int ELBOWTOTSPEC_ULNA_SURFACE_ARC=6000555;

  public static final int ELBOWTOTSPEC_RADHEAD_SIZE_ARC=6000561;
  public static final int ELBOWTOTSPEC_RADHEAD_LENGTH_ARC=6000562;
  public static final int ELBOWTOTSPEC_RADHEAD_TYPE_ARC=6000563;
  public static final int ELBOWTOTSPEC_RADHEAD_STYLE_ARC=6000564;
  public static final int ELBOWTOTSPEC_RADHEAD_SURFACE_ARC=6000565;

  public static final int ELBOWTOTSPEC_RADBODY_SIZE_ARC=6000571;
  public static final int ELBOWTOTSPEC_RADBODY_LENGTH_ARC=6000572;
  public static final int ELBOWTOTSPEC_RADBODY_TYPE_ARC=6000573;
  public static final int ELBOWTOTSPEC_RADBODY_STYLE_ARC=6000574;
  public static final int ELBOWTOTSPEC_RADBODY_SURFACE_ARC=6000575;

  /**
   * ANKLETOTSPEC_ uses the same five-field decade layout as the elbow codes, with parts at
   * 6000601, 6000651 and 6000661. The STYLE field is always the part's first value plus 3: for
   * example, the talar STYLE is 6000654.
   */
  public static final int ANKLETOTSPEC_ARC=6000600;
  public static final int ANKLETOTSPEC_TIBIA_SIZE_ARC=6000601;
  public static final int ANKLETOTSPEC_TIBIA_STEMLENGTH_ARC=6000602;
  public static final int ANKLETOTSPEC_TIBIA_TYPE_ARC=6000603;
  public static final int ANKLETOTSPEC_TIBIA_STYLE_ARC=6000604;
  public static final int ANKLETOTSPEC_TIBIA_SURFACE_ARC=6000605;

  public static final int ANKLETOTSPEC_TALAR_SIZE_ARC=6000651;
  public static final int ANKLETOTSPEC_TALAR_STEMLENGTH_ARC=6000652;
  public static final int ANKLETOTSPEC_TALAR_TYPE_ARC=6000653;
  public static final int ANKLETOTSPEC_TALAR_STYLE_ARC=6000654;
  public static final int ANKLETOTSPEC_TALAR_SURFACE_ARC=6000655;

  public static final int ANKLETOTSPEC_FIBULA_SIZE_ARC=6000661;
  public static final int ANKLETOTSPEC_FIBULA_LENGTH_ARC=6000662;
  public static final int ANKLETOTSPEC_FIBULA_TYPE_ARC=6000663;
  public static final int ANKLETOTSPEC_FIBULA_STYLE_ARC=6000664;
  public static final int ANKLETOTSPEC_FIBULA_SURFACE_ARC=6000665;

  /**
   * Each ELBOWRSFSPEC_DIST_ code is the ELBOWRSFSPEC_PROX_ code with the same suffix plus 50:
   * HEAD_SIZE is 6000701 and 6000751, BODY_SIZE is 6000711 and 6000761, and OFFSET_MEAS is 6000718
   * and 6000768. The head and body parts follow the five-field decade layout, and the two mate
   * codes and the offset take 716 to 718 or 766 to 768.
   */
  public static final int ELBOWRSFSPEC_ARC=6000700;
  public static final int ELBOWRSFSPEC_PROX_HEAD_SIZE_ARC=6000701;
  public static final int ELBOWRSFSPEC_PROX_HEAD_LENGTH_ARC=6000702;
  public static final int ELBOWRSFSPEC_PROX_HEAD_TYPE_ARC=6000703;
  public static final int ELBOWRSFSPEC_PROX_HEAD_STYLE_ARC=6000704;
  public static final int ELBOWRSFSPEC_PROX_HEAD_SURFACE_ARC=6000705;

  public static final int ELBOWRSFSPEC_PROX_BODY_SIZE_ARC=6000711;
  public static final int ELBOWRSFSPEC_PROX_BODY_LENGTH_ARC=6000712;
  public static final int ELBOWRSFSPEC_PROX_BODY_TYPE_ARC=6000713;
  public static final int ELBOWRSFSPEC_PROX_BODY_STYLE_ARC=6000714;
  public static final int ELBOWRSFSPEC_PROX_BODY_SURFACE_ARC=6000715;

  public static final int ELBOWRSFSPEC_PROX_HEAD_MATE_X_CODE_ARC=6000716;
  public static final int ELBOWRSFSPEC_PROX_HEAD_MATE_Y_CODE_ARC=6000717;
  public static final int ELBOWRSFSPEC_PROX_OFFSET_MEAS_ARC=6000718;

  public static final int ELBOWRSFSPEC_DIST_HEAD_SIZE_ARC=6000751;
  public static final int ELBOWRSFSPEC_DIST_HEAD_LENGTH_ARC=6000752;
  public static final int ELBOWRSFSPEC_DIST_HEAD_TYPE_ARC=6000753;
  public static final int ELBOWRSFSPEC_DIST_HEAD_STYLE_ARC=6000754;
  public static final int ELBOWRSFSPEC_DIST_HEAD_SURFACE_ARC=6000755;

  public static final int ELBOWRSFSPEC_DIST_BODY_SIZE_ARC=6000761;
  public static final int ELBOWRSFSPEC_DIST_BODY_LENGTH_ARC=6000762;
  public static final int ELBOWRSFSPEC_DIST_BODY_TYPE_ARC=6000763;
  public static final int ELBOWRSFSPEC_DIST_BODY_STYLE_ARC=6000764;
  public static final int ELBOWRSFSPEC_DIST_BODY_SURFACE_ARC=6000765;

  public static final int ELBOWRSFSPEC_DIST_HEAD_MATE_X_CODE_ARC=6000766;
  public static final int ELBOWRSFSPEC_DIST_HEAD_MATE_Y_CODE_ARC=6000767;
  public static final int ELBOWRSFSPEC_DIST_OFFSET_MEAS_ARC=6000768;

  /**
   * WRISTTOTSPEC_ repeats the five-field decade layout, with parts at 6000801, 6000811, 6000851
   * and 6000861. The carpal decade therefore starts 40 above the radius-body decade.
   */
  public static final int WRISTTOTSPEC_ARC=6000800;
  public static final int WRISTTOTSPEC_RADIUS_STEM_SIZE_ARC=6000801;
  public static final int WRISTTOTSPEC_RADIUS_STEM_LENGTH_ARC=6000802;
  public static final int WRISTTOTSPEC_RADIUS_STEM_TYPE_ARC=6000803;
  public static final int WRISTTOTSPEC_RADIUS_STEM_STYLE_ARC=6000804;
  public static final int WRISTTOTSPEC_RADIUS_STEM_SURFACE_ARC=6000805;

  public static final int WRISTTOTSPEC_RADIUS_BODY_SIZE_ARC=6000811;
  public static final int WRISTTOTSPEC_RADIUS_BODY_LENGTH_ARC=6000812;
  public static final int WRISTTOTSPEC_RADIUS_BODY_TYPE_ARC=6000813;
  public static final int WRISTTOTSPEC_RADIUS_BODY_STYLE_ARC=6000814;
  public static final int WRISTTOTSPEC_RADIUS_BODY_SURFACE_ARC=6000815;

  public static final int WRISTTOTSPEC_CARPAL_SIZE_ARC=6000851;
  public static final int WRISTTOTSPEC_CARPAL_LENGTH_ARC=6000852;
  public static final int WRISTTOTSPEC_CARPAL_TYPE_ARC=6000853;
  public static final int WRISTTOTSPEC_CARPAL_STYLE_ARC=6000854;
  public static final int WRISTTOTSPEC_CARPAL_SURFACE_ARC=6000855;

  public static final int WRISTTOTSPEC_ULNAR_SIZE_ARC=6000861;
  public static final int WRISTTOTSPEC_ULNAR_LENGTH_ARC=6000862;
  public static final int WRISTTOTSPEC_ULNAR_TYPE_ARC=6000863;
  public static final int WRISTTOTSPEC_ULNAR_STYLE_ARC=6000864;
  public static final int WRISTTOTSPEC_ULNAR_SURFACE_ARC=6000865;

  /**
   * FINGERSPEC_ parts start at 6000901, 6000911 and 6000921, using the same five-field layout.
   */
  public static final int FINGERSPEC_ARC=6000900;
  public static final int FINGERSPEC_PROXIMAL_SIZE_ARC=6000901;
  public static final int FINGERSPEC_PROXIMAL_LENGTH_ARC=6000902;
  public static final int FINGERSPEC_PROXIMAL_TYPE_ARC=6000903;
  public static final int FINGERSPEC_PROXIMAL_STYLE_ARC=6000904;
  public static final int FINGERSPEC_PROXIMAL_SURFACE_ARC=6000905;

  public static final int FINGERSPEC_JOINT_SIZE_ARC=6000911;
  public static final int FINGERSPEC_JOINT_LENGTH_ARC=6000912;
  public static final int FINGERSPEC_JOINT_TYPE_ARC=6000913;
  public static final int FINGERSPEC_JOINT_STYLE_ARC=6000914;
  public static final int FINGERSPEC_JOINT_SURFACE_ARC=6000915;

  public static final int FINGERSPEC_DISTAL_SIZE_ARC=6000921;
  public static final int FINGERSPEC_DISTAL_LENGTH_ARC=6000922;
  public static final int FINGERSPEC_DISTAL_TYPE_ARC=6000923;
  public static final int FINGERSPEC_DISTAL_STYLE_ARC=6000924;
  public static final int FINGERSPEC_DISTAL_SURFACE_ARC=6000925;

  /**
   * Each TOESPEC_ code is the FINGERSPEC_ code with the same suffix plus 100: the base is 6000900
   * and 6001000, and DISTAL_SURFACE is 6000925 and 6001025.
   */
  public static final int TOESPEC_ARC=6001000;
  public static final int TOESPEC_PROXIMAL_SIZE_ARC=6001001;
  public static final int TOESPEC_PROXIMAL_LENGTH_ARC=6001002;
  public static final int TOESPEC_PROXIMAL_TYPE_ARC=6001003;
  public static final int TOESPEC_PROXIMAL_STYLE_ARC=6001004;
  public static final int TOESPEC_PROXIMAL_SURFACE_ARC=6001005;

  public static final int TOESPEC_JOINT_SIZE_ARC=6001011;
  public static final int TOESPEC_JOINT_LENGTH_ARC=6001012;
  public static final int TOESPEC_JOINT_TYPE_ARC=6001013;
  public static final int TOESPEC_JOINT_STYLE_ARC=6001014;
  public static final int TOESPEC_JOINT_SURFACE_ARC=6001015;

  public static final int TOESPEC_DISTAL_SIZE_ARC=6001021;
  public static final int TOESPEC_DISTAL_LENGTH_ARC=6001022;
  public static final int TOESPEC_DISTAL_TYPE_ARC=6001023;
  public static final int TOESPEC_DISTAL_STYLE_ARC=6001024;
  public static final int TOESPEC_DISTAL_SURFACE_ARC=6001025;

  /**
   * HIPHEMISPEC_ stem fields take 6001101 to 6001109, and the head fields 6001151 to 6001160. The
   * order of the head fields is not the same as in the SHOULDERTOTSPEC_ head run, because SURFACE
   * comes fourth here.
   */
  public static final int HIPHEMISPEC_ARC=6001100;
  public static final int HIPHEMISPEC_STEM_DIAM_MEAS_ARC=6001101;
  public static final int HIPHEMISPEC_STEM_DIAM_CODE_ARC=6001102;
  public static final int HIPHEMISPEC_STEM_LEN_MEAS_ARC=6001103;
  public static final int HIPHEMISPEC_STEM_LEN_CODE_ARC=6001104;
  public static final int HIPHEMISPEC_STEM_TYPE_CODE_ARC=6001105;
  public static final int HIPHEMISPEC_STEM_STYLE_CODE_ARC=6001106;
  public static final int HIPHEMISPEC_STEM_SURFACE_CODE_ARC=6001107;
  public static final int HIPHEMISPEC_STEM_OFFS_CODE_ARC=6001108;
  public static final int HIPHEMISPEC_STEM_OFFS_MEAS_ARC=6001109;

  public static final int HIPHEMISPEC_HEAD_SIZE_CODE_ARC=6001151;
  public static final int HIPHEMISPEC_HEAD_TYPE_CODE_ARC=6001152;
  public static final int HIPHEMISPEC_HEAD_STYLE_CODE_ARC=6001153;
  public static final int HIPHEMISPEC_HEAD_SURFACE_CODE_ARC=6001154;
  public static final int HIPHEMISPEC_HEAD_MATE_X_CODE_ARC=6001155;
  public static final int HIPHEMISPEC_HEAD_MATE_Y_CODE_ARC=6001156;
  public static final int HIPHEMISPEC_HEAD_LEN_MEAS_ARC=6001157;
  public static final int HIPHEMISPEC_HEAD_LEN_CODE_ARC=6001158;
  public static final int HIPHEMISPEC_NECK_ANG_MEAS_ARC=6001159;
  public static final int HIPHEMISPEC_HEAD_DIAM_MEAS_ARC=6001160;

  /**
   * TRAUMASPEC_ARC is 6010000. TMPL_HOLE_ARC at 6010010 has fields up to 6010020, and no constant
   * holds 6010017.
   */
  public static final int TRAUMASPEC_ARC=6010000;
  public static final int TMPL_HOLE_ARC=6010010;
  public static final int TMPL_HOLE_ANG_AP_ARC=6010011;
  public static final int TMPL_HOLE_ANG_ML_ARC=6010012;
  public static final int TMPL_HOLE_ANG_SI_ARC=6010013;
  public static final int TMPL_HOLE_CTR_X_ARC=6010014;
  public static final int TMPL_HOLE_CTR_Y_ARC=6010015;
  public static final int TMPL_HOLE_CTR_Z_ARC=6010016;
  public static final int TMPL_HOLE_LENGTH_ARC=6010018;
  public static final int TMPL_HOLE_DIAM_ARC=6010019;
  public static final int TMPL_HOLE_ANGULARFREEDOM_ARC=6010020;
  /**
   * PROS_HOLE_ARC (6010030) has fields up to 6010043. SCREW_LENGTH_ARC and SCREW_INT_TYPE_ARC take
   * 6010036 and 6010037 in the middle of that run, between the angular-freedom field and the angle
   * fields.
   */
  public static final int PROS_HOLE_ARC=6010030;
  public static final int PROS_HOLE_ID_ARC=6010031;
  public static final int PROS_HOLE_DIAM_ARC=6010032;
  public static final int PROS_HOLE_LENGTH_ARC=6010033;
  public static final int PROS_HOLE_SLOT_LEN_ARC=6010034;
  public static final int PROS_HOLE_ANGULAR_FREEDOM_ARC=6010035;
  public static final int SCREW_LENGTH_ARC=6010036;
  public static final int SCREW_INT_TYPE_ARC=6010037;
  public static final int PROS_HOLE_ANG_AP_ARC=6010038;
  public static final int PROS_HOLE_ANG_ML_ARC=6010039;
  public static final int PROS_HOLE_ANG_SI_ARC=6010040;
  public static final int PROS_HOLE_CTR_X_ARC=6010041;
  public static final int PROS_HOLE_CTR_Y_ARC=6010042;
  public static final int PROS_HOLE_CTR_Z_ARC=6010043;

  /**
   * SCREW_HOLE_GROUP_ARC stands alone at 6010050, between the hole fields ending at 6010043 and
   * the screw specification at 6010060.
   */
  public static final int SCREW_HOLE_GROUP_ARC=6010050;

  /**
   * SCREWSPEC_ARC (6010060) has fields 6010061 to 6010068. The two _MM_ fields (6010065 and
   * 6010066) are the diameter and length codes plus 4.
   */
  public static final int SCREWSPEC_ARC=6010060;
  public static final int SCREWSPEC_DIAM_ARC=6010061;
  public static final int SCREWSPEC_LENGTH_ARC=6010062;
  public static final int SCREWSPEC_TYPE_ARC=6010063;
  public static final int SCREWSPEC_STYLE_ARC=6010064;
  public static final int SCREWSPEC_DIAM_MM_ARC=6010065;
  public static final int SCREWSPEC_LENGTH_MM_ARC=6010066;
  public static final int SCREWSPEC_MIN_HOLE_DIAM_ARC=6010067;
  public static final int SCREWSPEC_MIN_HEAD_DIAM_ARC=6010068;

  /**
   * The countersink codes use three values for each kind: DYN X, Y and Z at 6010070 to 6010072,
   * then LOK X, Y and Z at 6010073 to 6010075, so each LOK code is its DYN partner plus 3.
   */
  public static final int PROS_HOLE_COUNTERSINK_DYN_X_ARC=6010070;
  public static final int PROS_HOLE_COUNTERSINK_DYN_Y_ARC=6010071;
  public static final int PROS_HOLE_COUNTERSINK_DYN_Z_ARC=6010072;
  public static final int PROS_HOLE_COUNTERSINK_LOK_X_ARC=6010073;
  public static final int PROS_HOLE_COUNTERSINK_LOK_Y_ARC=6010074;
  public static final int PROS_HOLE_COUNTERSINK_LOK_Z_ARC=6010075;

  /**
   * The measured screw fields take 6010081 to 6010085. SCREWSPEC_DIAM_MEAS_ARC = 6010061 + 20, and
   * SCREWSPEC_LENGTH_MEAS_ARC = 6010062 + 20.
   */
  public static final int SCREWSPEC_DIAM_MEAS_ARC=6010081;
  public static final int SCREWSPEC_LENGTH_MEAS_ARC=6010082;
  public static final int SCREWSPEC_PROTRUSION_ARC=6010083;
  public static final int SCREWSPEC_ML_ANGLE_ARC=6010084;
  public static final int SCREWSPEC_AP_ANGLE_ARC=6010085;

  /**
   * IMNAILSPEC_ARC is 6010100. The AP and ML diameter measures are the plain diameters plus 50:
   * 6010101 gives 6010151, and 6010102 gives 6010152.
   */
  public static final int IMNAILSPEC_ARC=6010100;
  public static final int IMNAILSPEC_NAIL_DIAM_AP_ARC=6010101;
  public static final int IMNAILSPEC_NAIL_DIAM_ML_ARC=6010102;
  public static final int IMNAILSPEC_NAIL_TYPE_ARC=6010103;
  public static final int IMNAILSPEC_NAIL_STYLE_ARC=6010104;
  public static final int IMNAILSPEC_NAIL_SURFACE_ARC=6010105;
  public static final int IMNAILSPEC_NAIL_LENGTH_ARC=6010106;
  public static final int IMNAILSPEC_NAIL_DIAM_MEAS_AP_ARC=6010151;
  public static final int IMNAILSPEC_NAIL_DIAM_MEAS_ML_ARC=6010152;
  public static final int IMNAILSPEC_NAIL_LENGTH_MEAS_ARC=6010153;
  public static final int IMNAILSPEC_NAIL_HEAD_DIAM_MEAS_ARC=6010154;
  public static final int IMNAILSPEC_NAIL_HEAD_LENGTH_MEAS_ARC=6010155;
  /**
   * The kink and bend measures take 6010120 to 6010126. They are declared after the 6010151 to
   * 6010155 run, so declaration order here is not numeric order.
   */
  public static final int IMNAILSPEC_NAIL_KINK_POS_MEAS_ARC=6010120;
  public static final int IMNAILSPEC_NAIL_KINK_ANGLE_MEAS_ARC=6010121;
  public static final int IMNAILSPEC_NAIL_BEND_TOP_MEAS_ARC=6010122;
  public static final int IMNAILSPEC_NAIL_BEND_BOT_MEAS_ARC=6010123;
  public static final int IMNAILSPEC_NAIL_BEND_ANG_MEAS_ARC=6010124;
  public static final int IMNAILSPEC_NAIL_BEND_OFFS_MEAS_ARC=6010125;
  public static final int IMNAILSPEC_NAIL_BEND_RAD_MEAS_ARC=6010126;

  /**
   * PLATESPEC_ fields take 6011001 and 6011003 to 6011006; no constant holds 6011002. The width
   * measure 6011051 is the width code plus 50.
   */
  public static final int PLATESPEC_ARC=6011000;

  public static final int PLATESPEC_PLATE_WIDTH_ARC=6011001;
  public static final int PLATESPEC_PLATE_TYPE_ARC=6011003;
  public static final int PLATESPEC_PLATE_STYLE_ARC=6011004;
  public static final int PLATESPEC_PLATE_SURFACE_ARC=6011005;
  public static final int PLATESPEC_PLATE_LENGTH_ARC=6011006;
  public static final int PLATESPEC_PLATE_WIDTH_MEAS_ARC=6011051;
  public static final int PLATESPEC_PLATE_LENGTH_MEAS_ARC=6011053;

  /**
   * UNIVERSALSPEC_ARC is 6020000, with entry codes at 6020001 and 6020002 and the type key at
   * 6020010.
   */
  public static final int UNIVERSALSPEC_ARC=6020000;
  public static final int UNIVERSALSPEC_ENTRY_ARC=6020001;
  public static final int UNIVERSALSPEC_ENTRY_FIELD_MMT_ARC=6020002;
  public static final int UNIVERSALPROSTHESISTYPE_KEY_ARC=6020010;
  /**
   * Each UNIVERSAL_An_C1_ code is 6020000 + 1000×n + 100 + field, with the fields WIDTH 0, DIAM 1,
   * LENGTH 2, SIZE 3, TYPE 4, STYLE 5, SURFACE 6, OFFSET 7 and PROFILE 8. For example,
   * UNIVERSAL_A3_C1_SIZE_ARC = 6020000 + 3000 + 100 + 3 = 6023103. All six groups carry 1 in the
   * hundreds place.
   */
  public static final int UNIVERSAL_A1_C1_WIDTH_ARC=6021100;
  public static final int UNIVERSAL_A1_C1_DIAM_ARC=6021101;
  public static final int UNIVERSAL_A1_C1_LENGTH_ARC=6021102;
  public static final int UNIVERSAL_A1_C1_SIZE_ARC=6021103;
  public static final int UNIVERSAL_A1_C1_TYPE_ARC=6021104;
  public static final int UNIVERSAL_A1_C1_STYLE_ARC=6021105;
  public static final int UNIVERSAL_A1_C1_SURFACE_ARC=6021106;
  public static final int UNIVERSAL_A1_C1_OFFSET_ARC=6021107;
  public static final int UNIVERSAL_A1_C1_PROFILE_ARC=6021108;
  public static final int UNIVERSAL_A2_C1_WIDTH_ARC=6022100;
  public static final int UNIVERSAL_A2_C1_DIAM_ARC=6022101;
  public static final int UNIVERSAL_A2_C1_LENGTH_ARC=6022102;
  public static final int UNIVERSAL_A2_C1_SIZE_ARC=6022103;
  public static final int UNIVERSAL_A2_C1_TYPE_ARC=6022104;
  public static final int UNIVERSAL_A2_C1_STYLE_ARC=6022105;
  public static final int UNIVERSAL_A2_C1_SURFACE_ARC=6022106;
  public static final int UNIVERSAL_A2_C1_OFFSET_ARC=6022107;
  public static final int UNIVERSAL_A2_C1_PROFILE_ARC=6022108;
  public static final int UNIVERSAL_A3_C1_WIDTH_ARC=6023100;
  public static final int UNIVERSAL_A3_C1_DIAM_ARC=6023101;
  public static final int UNIVERSAL_A3_C1_LENGTH_ARC=6023102;
  public static final int UNIVERSAL_A3_C1_SIZE_ARC=6023103;
  public static final int UNIVERSAL_A3_C1_TYPE_ARC=6023104;
  public static final int UNIVERSAL_A3_C1_STYLE_ARC=6023105;
  public static final int UNIVERSAL_A3_C1_SURFACE_ARC=6023106;
  public static final int UNIVERSAL_A3_C1_OFFSET_ARC=6023107;
  public static final int UNIVERSAL_A3_C1_PROFILE_ARC=6023108;
  public static final int UNIVERSAL_A4_C1_WIDTH_ARC=6024100;
  public static final int UNIVERSAL_A4_C1_DIAM_ARC=6024101;
  public static final int UNIVERSAL_A4_C1_LENGTH_ARC=6024102;
  public static final int UNIVERSAL_A4_C1_SIZE_ARC=6024103;
  public static final int UNIVERSAL_A4_C1_TYPE_ARC=6024104;
  public static final int UNIVERSAL_A4_C1_STYLE_ARC=6024105;
  public static final int UNIVERSAL_A4_C1_SURFACE_ARC=6024106;
  public static final int UNIVERSAL_A4_C1_OFFSET_ARC=6024107;
  public static final int UNIVERSAL_A4_C1_PROFILE_ARC=6024108;
  public static final int UNIVERSAL_A5_C1_WIDTH_ARC=6025100;
  public static final int UNIVERSAL_A5_C1_DIAM_ARC=6025101;
  public static final int UNIVERSAL_A5_C1_LENGTH_ARC=6025102;
  public static final int UNIVERSAL_A5_C1_SIZE_ARC=6025103;
  public static final int UNIVERSAL_A5_C1_TYPE_ARC=6025104;
  public static final int UNIVERSAL_A5_C1_STYLE_ARC=6025105;
  public static final int UNIVERSAL_A5_C1_SURFACE_ARC=6025106;
  public static final int UNIVERSAL_A5_C1_OFFSET_ARC=6025107;
  public static final int UNIVERSAL_A5_C1_PROFILE_ARC=6025108;
  public static final int UNIVERSAL_A6_C1_WIDTH_ARC=6026100;
  public static final int UNIVERSAL_A6_C1_DIAM_ARC=6026101;
  public static final int UNIVERSAL_A6_C1_LENGTH_ARC=6026102;
  public static final int UNIVERSAL_A6_C1_SIZE_ARC=6026103;
  public static final int UNIVERSAL_A6_C1_TYPE_ARC=6026104;
  public static final int UNIVERSAL_A6_C1_STYLE_ARC=6026105;
  public static final int UNIVERSAL_A6_C1_SURFACE_ARC=6026106;
  public static final int UNIVERSAL_A6_C1_OFFSET_ARC=6026107;
  public static final int UNIVERSAL_A6_C1_PROFILE_ARC=6026108;


  /**
   * TEMPLATE_DB_ARC is the single code at 7000000; no fields are declared above it.
   */
  public static final int TEMPLATE_DB_ARC=7000000;

  /**
   * TEMPLATE_LIB_ list codes fill 8000001 to 8000040 with no value skipped. The two HIPRSF_ names,
   * which lack the _ARC suffix, take 8000017 and 8000018. The nail, screw and plate lists start a
   * second run at 8001001.
   */
  public static final int TEMPLATE_LIB_ARC=8000000;
  public static final int TEMPLATE_LIB_HEADLIST_ARC=8000001;
  public static final int TEMPLATE_LIB_STEMLIST_ARC=8000002;
  public static final int TEMPLATE_LIB_SHELLLIST_ARC=8000003;
  public static final int TEMPLATE_LIB_LINERLIST_ARC=8000004;
  public static final int TEMPLATE_LIB_BASELIST_ARC=8000005;
  public static final int TEMPLATE_LIB_INSERTLIST_ARC=8000006;
  public static final int TEMPLATE_LIB_PLUGLIST_ARC=8000007;
  public static final int TEMPLATE_LIB_BEARINGLIST_ARC=8000008;
  public static final int TEMPLATE_LIB_STEMEXTLIST_ARC=8000009;
  public static final int TEMPLATE_LIB_SLEEVELIST_ARC=8000010;
  public static final int TEMPLATE_LIB_ANKTOT_TALARLIST_ARC=8000011;
  public static final int TEMPLATE_LIB_ANKTOT_TIBIALLIST_ARC=8000012;
  public static final int TEMPLATE_LIB_ELBRSF_DIST_BODYLIST_ARC=8000013;
  public static final int TEMPLATE_LIB_ELBRSF_PROX_BODYLIST_ARC=8000014;
  public static final int TEMPLATE_LIB_ELBTOT_ULNARLIST_ARC=8000015;
  public static final int TEMPLATE_LIB_ELBTOT_HUMERALLIST_ARC=8000016;
  public static final int TEMPLATE_LIB_HIPRSF_CUPLIST=8000017;
  public static final int TEMPLATE_LIB_HIPRSF_HEADLIST=8000018;
  public static final int TEMPLATE_LIB_SHTOT_STEMLIST_ARC=8000019;
  public static final int TEMPLATE_LIB_SHTOT_HEADLIST_ARC=8000020;
  public static final int TEMPLATE_LIB_WRTOT_RADIALLIST_ARC=8000021;
  public static final int TEMPLATE_LIB_WRTOT_CARPALLIST_ARC=8000022;
  public static final int TEMPLATE_LIB_FINGER_PROXIMALLIST_ARC=8000023;
  public static final int TEMPLATE_LIB_FINGER_JOINTLIST_ARC=8000024;
  public static final int TEMPLATE_LIB_FINGER_DISTALLIST_ARC=8000025;
  public static final int TEMPLATE_LIB_TOE_PROXIMALLIST_ARC=8000026;
  public static final int TEMPLATE_LIB_TOE_JOINTLIST_ARC=8000027;
  public static final int TEMPLATE_LIB_TOE_DISTALLIST_ARC=8000028;
  public static final int TEMPLATE_LIB_ELBRSF_DIST_HEADLIST_ARC=8000029;
  public static final int TEMPLATE_LIB_ELBRSF_PROX_HEADLIST_ARC=8000030;
  public static final int TEMPLATE_LIB_ELBTOT_RADHEADLIST_ARC=8000031;
  public static final int TEMPLATE_LIB_ELBTOT_RADBODYLIST_ARC=8000032;
  public static final int TEMPLATE_LIB_HEMIHIP_STEMLIST_ARC=8000033;
  public static final int TEMPLATE_LIB_HEMIHIP_HEADLIST_ARC=8000034;
  public static final int TEMPLATE_LIB_UNIVERSAL_RECORD_ARC=8000035;
  public static final int TEMPLATE_LIB_UNIVERSAL_COMPONENTLIST_ARC=8000036;
  public static final int TEMPLATE_LIB_UNIVERSAL_ASSEMBLY_ARC=8000037;
  public static final int TEMPLATE_LIB_UNIVERSAL_COMPONENT_ARC=8000038;
  public static final int TEMPLATE_LIB_ANKTOT_FIBULALIST_ARC=8000039;
  public static final int TEMPLATE_LIB_WRTOT_ULNARLIST_ARC=8000040;
  public static final int TEMPLATE_LIB_NAILLIST_ARC=8001001;
  public static final int TEMPLATE_LIB_SCREWLIST_ARC=8001002;
  public static final int TEMPLATE_LIB_PLATELIST_ARC=8001003;


  /**
   * TEMP_DBREC_ARC (9000000) has fields 9000001 to 9000005. The MFRDBREC_ fields follow in a
   * separate hundred.
   */
  public static final int TEMP_DBREC_ARC=9000000;
  public static final int TEMP_DBREC_COMPONENT_ARC=9000001;
  public static final int TEMP_DBREC_VIEWTYPE_ARC=9000002;
  public static final int TEMP_DBREC_SIDE_ARC=9000003;
  public static final int TEMP_DBREC_DRAWNSIDE_ARC=9000004;
  public static final int TEMP_DBREC_FORCEDFLIP_ARC=9000005;

  /**
   * MFRDBREC_ fields take 9000101 to 9000108; no base constant at 9000100 is declared.
   */
  public static final int MFRDBREC_PARTNUM_ARC=9000101;
  public static final int MFRDBREC_DRWGNUM_ARC=9000102;
  public static final int MFRDBREC_REVISION_ARC=9000103;
  public static final int MFRDBREC_CHANGENOTE_ARC=9000104;
  public static final int MFRDBREC_XTRAID_ARC=9000105;
  public static final int MFRDBREC_DRAWING_ARC=9000106;
  public static final int MFRDBREC_TEXTLABEL_ARC=9000107;
  public static final int MFRDBREC_SUBPARTNUM_ARC=9000108;

  /**
   * TKR_, HIPJOINT_ and SHOULDER_DBREC_ARC are sub-bases 100 apart, at 9000200, 9000300 and
   * 9000400.
   */
  public static final int TKR_DBREC_ARC=9000200;
  public static final int HIPJOINT_DBREC_ARC=9000300;
  public static final int SHOULDER_DBREC_ARC=9000400;

// --------- Product database formats

  public static final int PRODUCT_ITEM_ARC=100000100;
  /**
   * The PRODUCT_ITEM_ codes step by 100 from 100000100 up to 100002100. A few sub-fields sit at
   * plus 1 or 2 under a step, such as the manufacturer package at 100000301 and the I18N forms.
   * For example, PRODUCT_ITEM_BUILDVERSION_ARC = 100000000 + 13×100 = 100001300. These nine-digit
   * values still fit well within int.
   */
  public static final int PRODUCT_ITEM_RESOURCEPATH_ARC=100000200;
  public static final int PRODUCT_ITEM_MANUFACTURER_ARC=100000300;
  public static final int PRODUCT_ITEM_MANUFACTURER_PACKAGE_ARC=100000301;
  public static final int PRODUCT_ITEM_MANUFACTURER_I18N_ARC=100000302;
  public static final int PRODUCT_ITEM_PRODUCTCLASSNAME_ARC=100000400;
  public static final int PRODUCT_ITEM_STARTDATE_ARC=100000500;
  public static final int PRODUCT_ITEM_EXPIRYDATE_ARC=100000600;
  public static final int PRODUCT_ITEM_PROCEDURENAME_ARC=100000700;
  public static final int PRODUCT_ITEM_PRODUCTNAME_ARC=100000800;
  public static final int PRODUCT_ITEM_PRODUCTNAME_I18N_ARC=100000801;
  public static final int PRODUCT_ITEM_TEMPLATEVERSION_ARC=100000900;
  public static final int PRODUCT_ITEM_DATAVERSION_ARC=100001000;
  public static final int PRODUCT_ITEM_DATAMINORVERSION_ARC=100001100;
  public static final int PRODUCT_ITEM_COMPATIBILITYVERSION_ARC=100001200;
  public static final int PRODUCT_ITEM_BUILDVERSION_ARC=100001300;
  public static final int PRODUCT_ITEM_RESOURCESIZE_ARC=100001400;
  public static final int PRODUCT_ITEM_RESOURCEDATE_ARC=100001500;
  public static final int PRODUCT_ITEM_CLASSSIZE_ARC=100001600;
  public static final int PRODUCT_ITEM_PROSTHESISITEMLIST_ARC=100001700;
  public static final int PRODUCT_ITEM_ENCRYPTED_ARC=100001800;
  public static final int PRODUCT_ITEM_HEADERVERSION_ARC=100001900;
  public static final int PRODUCT_ITEM_IS_UNIVERSAL_ARC=100002000;
  public static final int PRODUCT_ITEM_HAS_GENERATED_DRAWINGS_ARC=100002100;

  /**
   * PRODUCT_COMPATIBILITY_ARC is 100003000. Its three fields are the base plus 100, 200 and 300.
   */
  public static final int PRODUCT_COMPATIBILITY_ARC=100003000;
  public static final int PRODUCT_COMPATIBILITY_BUILD_MIN_ARC=100003100;
  public static final int PRODUCT_COMPATIBILITY_BUILD_MAX_ARC=100003200;
  public static final int PRODUCT_COMPATIBILITY_VERSION_ARC=100003300;

  /**
   * PROSTHESIS_HEADER_ARC is 100010100, and its fields step by 10 from 100010120 to 100010170; no
   * constant holds 100010110. The tooltip and name I18N fields sit at plus 1 and 2 under the type
   * key at 100010170.
   */
  public static final int PROSTHESIS_HEADER_ARC=100010100;
  public static final int PROSTHESIS_HEADER_PROSTHESISNAME_ARC=100010120;
  public static final int PROSTHESIS_HEADER_PRODUCTKEY_ARC=100010130;
  public static final int PROSTHESIS_HEADER_PROCEDURENAMES_ARC=100010140;
  public static final int PROSTHESIS_HEADER_BANNER_ARC=100010150;
  public static final int PROSTHESIS_HEADER_PLANNING_APRROPRIATE_ARC=100010160;
  public static final int PROSTHESIS_HEADER_TYPE_KEY_ARC=100010170;
  public static final int PROSTHESIS_HEADER_TYPE_I18NTOOLTIP_ARC=100010171;
  public static final int PROSTHESIS_HEADER_TYPE_I18NNAME_ARC=100010172;

  /**
   * Abstract, so every class implementing the interface must supply it. Both IOException and
   * ClassNotFoundException are checked exceptions, so every caller must either catch or declare
   * both of them.
   */
  public void saveObjectArchive (ObjectArchiveStream oas) throws IOException, ClassNotFoundException;
}
