/*
 * Holds the integer codes that identify each wizard type as public static final int constants,
 * which the compiler inlines into any code that reads them. The codes fall into numeric bands (0
 * to 55, 103 to 151, 1000 to 1013, 6010 to 6090, 10000 to 10204, then two single values), and no
 * two constants in the file share a value. Because the values are inlined, changing an existing
 * number reaches other classes only when they are recompiled, so a new entry should take an unused
 * value rather than reuse one.
 */
package com.dranora.ortho.wizard;

/**
 * Final with a private constructor, so it is only a namespace for constants: it can be neither
 * subclassed nor instantiated.
 */
public final class WizardIDs {

   public   final static int TRANSISCHIAL_WIZARD_ID = 0;
   public static final int HIP_JOINT_ID = 1;
   public static final int HIP_JOINT_ML_ID = 2;
   public static final int KNEE_FEM_AP_ID = 3;
   public static final int KNEE_FEM_LAT_ID = 4;
   public static final int KNEE_TIB_AP_ID = 5;
   public static final int KNEE_LOWLEG_AP_ID = 6;
   public static final int KNEE_TIB_LAT_ID = 7;
   public static final int SHOULDER_AP_ID = 8;
   public static final int SHOULDER_LAT_ID = 9;
   public static final int ELBOW_AP_ID = 10;
   public static final int ELBOW_LAT_ID = 11;
   public static final int KNEE_LEG_ALIGN_FEM_ID = 12;

   /**
    * Values run without gaps from 0 through 38; the blank line above marks no break in the
    * numbering.
    */
   public static final int COBB_ANGLE_WIZARD_ID = 13;
   public static final int ANGLE_AND_OFFSET_WIZARD_ID = 14;
   public static final int HUMERAL_HEAD_AP_ID = 15;
   public static final int UNI_KNEE_FEM_LAT_ID = 16;
   public static final int HILGENREINER_WIZARD_ID = 17;
   public static final int TRANS_TEARDROP_WIZARD_ID = 18;
   public static final int ACETABULAR_ANGLE_WIZARD_ID = 19;
   public static final int SHARPS_ANGLE_WIZARD_ID = 20;
   public static final int ILIAC_ANGLE_WIZARD_ID = 21;
   public static final int CENTER_EDGE_ANGLE_WIZARD_ID = 22;
   public static final int PERKINS_LINE_WIZARD_ID = 23;
   public static final int REIMER_MIGRATION_WIZARD_ID = 24;
   public static final int SHAFT_ANGLE_WIZARD_ID = 25;
   public static final int NECK_ANGLE_ID = 26;
   public static final int NECK_CUT = 27;
   public static final int CHARNLEY_NECK_CUT = 28;
   public static final int COLLARED_NECK_CUT = 29;
   public static final int PROSTHETIC_FEM_HEAD_ID = 30;
   public static final int OSTEOTOMY_WIZARD_ID = 31;
   public static final int OSTEOTOMY_POS_WIZARD_ID = 32;
   public static final int HIP_RESURF_AP_ID = 33;
   public static final int HIP_RESURF_LAT_ID = 34;
   public static final int OSTEOTOMY_OPEN_WIZARD_ID = 35;
   public static final int SHENTONS_LINE_WIZARD_ID = 36;
   public static final int HIP_AUTOMATIC_ID = 37;
   public static final int DEPUY_SILENT_HIP_WIZARD_ID = 38;
   /**
    * 39 and 43 are not assigned to any constant here, so this band reads 40, 41, 42, 44 and then
    * runs on to 55.
    */
   public static final int ALL_VERTEBRA_WIZARD_ID = 40;
   public static final int T2T12_COBB_LAT_WIZARD_ID = 41;
   public static final int T10L2_COBB_LAT_WIZARD_ID = 42;
   public static final int T5T12_COBB_LAT_WIZARD_ID = 44;
   public static final int T12S1_COBB_LAT_WIZARD_ID = 45;
   public static final int C7CSVL_PLUMB_WIZARD_ID = 46;
   public static final int APICAL_TRANSLATION_PA_WIZARD_ID = 47;
   public static final int PELVIC_INCIDENCE_WIZARD_ID = 48;
   public static final int PROXIMAL_THORACIC_PA_WIZARD_ID = 49;
   public static final int MAIN_THORACIC_PA_WIZARD_ID = 50;
   public static final int THORACOLUMBAR_PA_WIZARD_ID = 51;
   public static final int SPINE_AXIS_WIZARD_ID = 52;
   public static final int THORACIC_TRUNK_SHIFT_WIZARD_ID = 53;
   public static final int RISSER_GRADE_ID = 54;
   public static final int NASH_MOE_STYLE_WIZARD_ID = 55;

   /**
    * The next band starts at 103; 56 to 102 are unused in this file.
    */
   public static final int FULL_LEG_MAD_WIZARD_ID = 103;
   public static final int FEM_PMA_ID = 104;
   public static final int FEM_DMA_ID = 105;
   public static final int FEM_MMA_ID = 106;
   public static final int TIB_PMA_ID = 107;
   public static final int TIB_DMA_ID = 108;
   public static final int TIB_MMA_ID = 109;
   public static final int FULL_LEG_MOT_WIZARD_ID = 120;

   //TSF
   public static final int TSF_TAB_WIZARD_ID = 150;
   public static final int TSF_RING_WIZARD_ID = 151;

   /**
    * Band starting at 1000; 1007 is skipped, so ACETABULAR_COVER_ID is 1008 rather than 1007.
    */
   public static final int CUP_ANGLE_ID = 1000;
   public static final int CUP_WEAR_ID = 1001;
   public static final int STEM_ANGLE_ID = 1002;
   public static final int STEM_SUBSIDENCE_ID = 1003;
   /**
    * COBB_ANGLE_ID (1004) is a different value from COBB_ANGLE_WIZARD_ID (13), so code must
    * compare against the exact constant it means.
    */
   public static final int COBB_ANGLE_ID = 1004;
   public static final int BEAM_CENTER_ID = 1005;
   /**
    * Likewise, SHAFT_ANGLE_ID (1006), SHAFT_ANGLE_WIZARD_ID (25) and SHAFT_ANGLE_WIZARD_ID_VET
    * (10203) are three distinct values despite their similar names.
    */
   public static final int SHAFT_ANGLE_ID = 1006;

   public static final int ACETABULAR_COVER_ID = 1008;
   public static final int SOCKET_ELEVATION_ID = 1009;
   public static final int CUP_POSITION_ID = 1010;
   public static final int EXETER_CUP_POSITION_ID = 1011;
   public static final int PELVIC_ORIENTATION_ID = 1012;
   public static final int MORSCHER_CUP_WEAR_ID = 1013;

   /**
    * These planner codes step by 10, from 6010 to 6090, unlike the step of 1 in the other bands.
    */
   public static final int FULL_LEG_AP_DEFORMITY_PLANNER = 6010;
   public static final int FULL_LEG_ML_DEFORMITY_PLANNER = 6020;
   public static final int FEMUR_AP_DEFORMITY_PLANNER = 6030;
   public static final int FEMUR_ML_DEFORMITY_PLANNER = 6040;
   public static final int TIBIA_AP_DEFORMITY_PLANNER = 6050;
   public static final int TIBIA_ML_DEFORMITY_PLANNER = 6060;
   public static final int GENERAL_AP_DEFORMITY_PLANNER = 6070;
   public static final int GENERAL_ML_DEFORMITY_PLANNER = 6080;
	public static final int BLOUNTS_DISEASE_WIZARD = 6090;

   public static final int NORBERG_ANGLE_VET_ID = 10000;
   public static final int TPLO_WIZARD_VET_ID = 10100;
   public static final int TPLO_DEFORMITY_PLANNER_VET = 10101;
   public static final int TPLO_MEASUREMENT_A_VET = 10200;
   public static final int TPLO_MEASUREMENT_B_VET = 10201;
   public static final int TPLO_MEASUREMENT_C_VET = 10202;
   public static final int SHAFT_ANGLE_WIZARD_ID_VET = 10203;
   public static final int LIMB_LENGTH_DIFF_WIZARD_ID_VET = 10204;

   public static final int PLATE_BENDING_WIZ_ID = 12346;

    public static final int TEST_IMAGE_ANALYSER_WIZARD_ID = 90000;

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private WizardIDs() { }

}
