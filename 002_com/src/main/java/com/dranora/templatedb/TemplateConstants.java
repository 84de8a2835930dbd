/*
 * Defines the vocabulary that the template database code shares. It is written as interface
 * constants: names for template types, assemblies and components, integer IDs for components and
 * their attributes, resource keys for attribute titles, coded attribute values with plain labels,
 * and codes and texts for x-ray view, phase and side. Almost every member is a compile-time
 * constant, which Java inlines into each class that reads it, so a changed value only reaches
 * classes that are recompiled. The phase and side texts are the exception: they are fetched at run
 * time from the one bundle field declared first. Codes are unique only within their own group, so
 * the value 1 is STEM_COMPONENT_ID, MEDIUM, NO and XRAY_VIEW_AP at once.
 */
package com.dranora.templatedb;

import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * This interface provides 
 * - DranoRa-specific names for templates, template components and assemblies
 * - component and attribute IDs
 * - resource keys for attribute titles
 * - codes associated with the each component description choice (small, medium, large)
 * - descriptive Strings associated with component description choices (small, medium, large)
 * - codes and texts for x-ray view, phase and side
 * 
 */
public interface TemplateConstants
{
	// Private-use bundle for strings used only by these constants
	static final OVResourceBundle mTemplateConstantsBundleForPrivateUse =
			OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");

	// Template type names
	static final String HIP_STEM = "Femoral stem";
	/**
	 * Template type names are exact strings that include spaces. Their capitalization varies, as
	 * HIP_STEM's lowercase "stem" against this "Neck" shows. Any String.equals match against
	 * stored template names must therefore reproduce each value character for character, since
	 * equals is case-sensitive.
	 */
	static final String FEMORAL_NECK = "Femoral Neck";
	static final String HIP_SHELL = "Acetabular cup";
	static final String FEM_HEAD_RESURF = "Femoral Head Resurfacing";
	static final String PARTIAL_KNEE  = "Unicompartmental knee";
	static final String TOTAL_KNEE = "Total knee";
	static final String HUMERAL_HEAD = "Humeral head";
	static final String GLENOID = "Glenoid cup";
	static final String HUMERAL_STEM = "Humeral stem";
	static final String TOT_ELBOW = "Total Elbow";
	static final String TOT_ANKLE = "Total Ankle";
	static final String TOT_WRIST = "Total Wrist";
	static final String TOT_FINGER = "Total Finger";
	static final String TOT_TOE = "Total Toe";
	static final String RSF_ELBOW = "Resurface Elbow";
	/**
	 * Kept as a three-letter uppercase value, unlike the spelled-out names around it.
	 */
	static final String DHS = "DHS";
	static final String TUBULAR_PLATE = "Tubular Plate";
	static final String SMALL_PLATE = "Small Plate";
	static final String LARGE_PLATE = "Large Plate";
	static final String ADULT_OSTEOTOMY = "Adult Osteotomy";
	static final String CHILD_OSTEOTOMY = "Child Osteotomy";
	static final String INFANT_OSTEOTOMY = "Infant Osteotomy";
	static final String SCREWSET = "Screw Set";
	static final String HEMI_HIP_ARTHROPLASTY = "Hemi Hip Arthroplasty";
	/**
	 * The four nail types here each have a retrograde counterpart further down. The counterpart is
	 * the same bone name with "Retrograde" in front.
	 */
	static final String FEMORAL_NAIL = "Femoral Nail";
	static final String HUMERAL_NAIL = "Humeral Nail";
	static final String LOWER_LEG_NAIL = "Lower Leg Nail";
	static final String LOWER_ARM_NAIL = "Lower Arm Nail";
	static final String RETRO_FEMORAL_NAIL = "Retrograde Femoral Nail";
	static final String RETRO_HUMERAL_NAIL = "Retrograde Humeral Nail";
	static final String RETRO_LOWER_LEG_NAIL = "Retrograde Lower Leg Nail";
	static final String RETRO_LOWER_ARM_NAIL = "Retrograde Lower Arm Nail";
	/**
	 * The arthrodesis types are spread over this list: ankle and wrist here, and elbow and knee at
	 * the end of the block.
	 */
	static final String ANKLE_ARTHRODESIS = "Ankle Arthrodesis";
	static final String WRIST_ARTHRODESIS = "Wrist Arthrodesis";
	/**
	 * The peri plate types come in proximal and distal pairs for four bones, eight names in all.
	 * Proximal values begin with "Prox" and distal values with "Dist".
	 */
	static final String PROX_LOWER_LEG_PERI_PLATE = "Prox Lower Leg Peri Plate";
	static final String DIST_LOWER_LEG_PERI_PLATE = "Dist Lower Leg Peri Plate";
	static final String PROX_FEMORAL_PERI_PLATE = "Prox Femoral Peri Plate";
	static final String DIST_FEMORAL_PERI_PLATE = "Dist Femoral Peri Plate";
	static final String PROX_HUMERAL_PERI_PLATE = "Prox Humeral Peri Plate";
	static final String DIST_HUMERAL_PERI_PLATE = "Dist Humeral Peri Plate";
	static final String PROX_LOWER_ARM_PERI_PLATE = "Prox Lower Arm Peri Plate";
	static final String DIST_LOWER_ARM_PERI_PLATE = "Dist Lower Arm Peri Plate";
	static final String ELBOW_ARTHRODESIS = "Elbow Arthrodesis";
	static final String KNEE_ARTHRODESIS = "Knee Arthrodesis";

	/**
	 * The value has no space. It therefore cannot equal any spaced template type name above, and
	 * it is not among the single-word assembly names below.
	 */
	static final String UNKNOWN_ASSEMBLY = "UnknownAssembly";

	// Assembly names
	static final String ACETABULAR_ASSEMBLY = "Acetabular";
	/**
	 * Assembly names overlap with the component names further down. "Femoral", "Nail", "Plate" and
	 * the six finger and toe names appear in both lists, so a bare string cannot tell an assembly
	 * from a component. The kind has to travel with the name.
	 */
	static final String FEMORAL_ASSEMBLY = "Femoral";
	static final String TIBIAL_ASSEMBLY = "Tibial";
	static final String FIBULA_ASSEMBLY = "Fibula";
	static final String HUMERAL_ASSEMBLY = "Humeral";
	static final String GLENOID_ASSEMBLY = "Glenoid";
	static final String ULNAR_ASSEMBLY = "Ulnar";
	static final String RADIAL_ASSEMBLY = "Radial";
	static final String TALAR_ASSEMBLY = "Talar";
	static final String CARPAL_ASSEMBLY = "Carpal";
	/**
	 * These two digit assembly values are the bare words "Proximal" and "Distal", with no finger
	 * or toe prefix. The finger and toe assemblies below carry their own prefixed names.
	 */
	static final String PROXIMAL_DIGIT_ASSEMBLY = "Proximal";
	static final String DISTAL_DIGIT_ASSEMBLY = "Distal";
	static final String NAIL_ASSEMBLY = "Nail";
	static final String PLATE_ASSEMBLY = "Plate";
	/**
	 * The assembly value is plural, "Screws", while SCREW_COMPONENT_NAME is "Screw". The two
	 * differ only by the final s, so swapping them does not fail loudly.
	 */
	static final String SCREW_ASSEMBLY = "Screws";
	static final String FINGER_PROXIMAL_ASSEMBLY = "FingerProximal";
	static final String FINGER_JOINT_ASSEMBLY = "FingerJoint";
	static final String FINGER_DISTAL_ASSEMBLY = "FingerDistal";
	static final String TOE_PROXIMAL_ASSEMBLY = "ToeProximal";
	static final String TOE_JOINT_ASSEMBLY = "ToeJoint";
	static final String TOE_DISTAL_ASSEMBLY = "ToeDistal";
	static final String ELBOW_PROXIMAL_ASSEMBLY = "ElbowProximal";
	static final String ELBOW_DISTAL_ASSEMBLY = "ElbowDistal";
	
	// Component names
	static final String STEM_COMPONENT_NAME = "Stem";
	/**
	 * Component names are single CamelCase words with no spaces. The value can differ from the
	 * constant's own spelling, as the next line shows.
	 */
	static final String STEM_EXTENSION_COMPONENT_NAME = "StemExtension";
	/**
	 * The value carries a "Femoral" prefix that the constant name lacks, so trace uses by both the
	 * name and the value.
	 */
	static final String PLUG_COMPONENT_NAME = "FemoralPlug";
	static final String SHELL_COMPONENT_NAME = "Shell";
	static final String LINER_COMPONENT_NAME = "Liner";
	static final String SLEEVE_COMPONENT_NAME = "Sleeve";
	static final String HEAD_COMPONENT_NAME = "Head";
	/**
	 * Equal to FEMORAL_ASSEMBLY. Both are compile-time constant Strings, which Java interns, so ==
	 * between the two is true. A string read from a file or database still needs equals to match
	 * either one.
	 */
	static final String FEMORAL_COMPONENT_NAME = "Femoral";
	static final String TIBIAL_BASE_COMPONENT_NAME = "TibialBase";
	static final String TIBIAL_INSERT_COMPONENT_NAME = "TibialInsert";
	static final String FEMORAL_BEARING_COMPONENT_NAME = "FemoralBearing";
	
	/**
	 * The humeral head and shoulder head are distinct components, with different names and IDs
	 * (200 and 204).
	 */
	static final String HUMERAL_HEAD_COMPONENT_NAME = "HumeralHead";
	static final String GLENOID_CUP_COMPONENT_NAME = "GlenoidCup";
	
	/**
	 * These two names pair with the femoral head resurfacing IDs 104 and 105 and the attribute
	 * blocks at 2500 and 2550.
	 */
	static final String FEM_RSF_HEAD_COMPONENT_NAME = "FemRsfHead";
	static final String FEM_RSF_CUP_COMPONENT_NAME = "FemRsfCup";
	static final String HUMERAL_STEM_COMPONENT_NAME = "HumeralStem";
	static final String SHOULDER_HEAD_COMPONENT_NAME = "ShoulderHead";
	
	/**
	 * Total elbow component names all begin with "Elbow". Their IDs are 300 to 303.
	 */
	static final String ELBOW_TOT_HUMERAL_COMPONENT_NAME = "ElbowHumeral";
	static final String ELBOW_TOT_ULNAR_COMPONENT_NAME = "ElbowUlnar";
	static final String ELBOW_TOT_RADIALHEAD_COMPONENT_NAME = "ElbowRadialHead";
	static final String ELBOW_TOT_RADIALBODY_COMPONENT_NAME = "ElbowRadialBody";
	
	/**
	 * Body is declared before head here, but the IDs give head the lower number (310 before 311).
	 * Declaration order in this interface carries no meaning.
	 */
	static final String ELBOW_RSF_PROX_BODY_COMPONENT_NAME = "ElbowRsfProximalBody";
	static final String ELBOW_RSF_PROX_HEAD_COMPONENT_NAME = "ElbowRsfProximalHead";
	static final String ELBOW_RSF_DIST_HEAD_COMPONENT_NAME = "ElbowRsfDistalHead";
	static final String ELBOW_RSF_DIST_BODY_COMPONENT_NAME = "ElbowRsfDistalBody";
	
	/**
	 * The ankle component values prefix the bone with "Ankle". This keeps them apart from the
	 * assembly names "Tibial", "Talar" and "Fibula".
	 */
	static final String ANKLE_TIBIAL_COMPONENT_NAME = "AnkleTibial";
	static final String ANKLE_TALAR_COMPONENT_NAME = "AnkleTalar";
	static final String ANKLE_FIBULA_COMPONENT_NAME = "AnkleFibula";
	
	/**
	 * Wrist component values are prefixed "Wrist", so they differ from the "Radial", "Carpal" and
	 * "Ulnar" assembly names.
	 */
	static final String WRIST_RADIAL_COMPONENT_NAME = "WristRadial";
	static final String WRIST_CARPAL_COMPONENT_NAME = "WristCarpal";
	static final String WRIST_ULNAR_COMPONENT_NAME = "WristUlnar";
	
	/**
	 * The generic digit components are separate from the finger and toe components that follow,
	 * and they have their own IDs (500 and 501).
	 */
	static final String DIGIT_DISTAL_COMPONENT_NAME = "DigitDistal";
	static final String DIGIT_PROX_COMPONENT_NAME = "DigitProximal";
	
	static final String FINGER_PROXIMAL_COMPONENT_NAME = "FingerProximal";
	static final String FINGER_JOINT_COMPONENT_NAME = "FingerJoint";
	static final String FINGER_DISTAL_COMPONENT_NAME = "FingerDistal";

	static final String TOE_PROXIMAL_COMPONENT_NAME = "ToeProximal";
	static final String TOE_JOINT_COMPONENT_NAME = "ToeJoint";
	static final String TOE_DISTAL_COMPONENT_NAME = "ToeDistal";

	/**
	 * The words in the value run in the opposite order to the constant name ("HipHemi" against
	 * HEMI_HIP). Searches need to cover both spellings.
	 */
	static final String HEMI_HIP_STEM_COMPONENT_NAME = "HipHemiStem";
	static final String HEMI_HIP_HEAD_COMPONENT_NAME = "HipHemiHead";
	
	// trauma components
	static final String NAIL_COMPONENT_NAME = "Nail";
	/**
	 * Trauma component names pair with IDs 1000 to 1003. "Nail" and "Plate" also match
	 * NAIL_ASSEMBLY and PLATE_ASSEMBLY exactly.
	 */
	static final String SCREW_COMPONENT_NAME = "Screw";
	static final String PLATE_COMPONENT_NAME = "Plate";
	static final String HOLE_COMPONENT_NAME = "Hole";
	

	// special Universal Assemblies
	static final String UNIVERSAL_A1_ASSEMBLY_NAME = "Assembly1";
	/**
	 * There are six universal assemblies, numbered 1 to 6 in both the value and the constant name.
	 */
	static final String UNIVERSAL_A2_ASSEMBLY_NAME = "Assembly2";
	static final String UNIVERSAL_A3_ASSEMBLY_NAME = "Assembly3";
	static final String UNIVERSAL_A4_ASSEMBLY_NAME = "Assembly4";
	static final String UNIVERSAL_A5_ASSEMBLY_NAME = "Assembly5";
	static final String UNIVERSAL_A6_ASSEMBLY_NAME = "Assembly6";
	
	// special Universal Assembly Components
	static final String UNIVERSAL_A1_C1_COMPONENT_NAME = "A1Component1";
	/**
	 * Each universal assembly has exactly one component name here, formed as "A", the assembly
	 * number, then "Component1".
	 */
	static final String UNIVERSAL_A2_C1_COMPONENT_NAME = "A2Component1";
	static final String UNIVERSAL_A3_C1_COMPONENT_NAME = "A3Component1";
	static final String UNIVERSAL_A4_C1_COMPONENT_NAME = "A4Component1";
	static final String UNIVERSAL_A5_C1_COMPONENT_NAME = "A5Component1";
	static final String UNIVERSAL_A6_C1_COMPONENT_NAME = "A6Component1";
	
	/**
	 * Pairs with UNKNOWN_COMPONENT_ID (-1) as the fallback when a component cannot be named.
	 */
	static final String UNKNOWN_COMPONENT_NAME = "UnknownComponent";

	// component IDs
	static final int UNKNOWN_COMPONENT_ID = -1;
	/**
	 * Component IDs are grouped by hundreds per family: 1–7 and 100–105 for hip and knee parts,
	 * then 200s, 300s, 400s, 500s, 600s and 700s, and the 1000s for trauma. The unknown ID -1 lies
	 * below all of them, and every real ID is positive. Declaration order is not numeric order
	 * (FEMORAL_COMPONENT_ID 3 comes after 105), so check every value before adding a new ID.
	 */
	static final int STEM_COMPONENT_ID = 1;
	static final int SHELL_COMPONENT_ID = 2;
	static final int SLEEVE_COMPONENT_ID = 100;
	static final int HEAD_COMPONENT_ID = 101;
	static final int PLUG_COMPONENT_ID = 102;
	static final int STEM_EXTENSION_COMPONENT_ID = 103;
	static final int FEM_RSF_HEAD_COMPONENT_ID = 104;
	static final int FEM_RSF_CUP_COMPONENT_ID = 105;
	static final int FEMORAL_COMPONENT_ID = 3;
	static final int TIBIAL_BASE_COMPONENT_ID = 4;
	static final int TIBIAL_INSERT_COMPONENT_ID = 5;
	static final int LINER_COMPONENT_ID = 6;
	static final int FEMORAL_BEARING_COMPONENT_ID = 7;
	
	/**
	 * The shoulder component IDs are 200, 201, 203 and 204.
	 */
	static final int HUMERAL_HEAD_COMPONENT_ID = 200;
	static final int GLENOID_CUP_COMPONENT_ID = 201;
	static final int HUMERAL_STEM_COMPONENT_ID = 203;
	static final int SHOULDER_HEAD_COMPONENT_ID = 204;
	
	static final int ELBOW_TOT_HUMERAL_COMPONENT_ID = 300;
	static final int ELBOW_TOT_ULNAR_COMPONENT_ID = 301;
	static final int ELBOW_TOT_RADIALHEAD_COMPONENT_ID = 302;
	static final int ELBOW_TOT_RADIALBODY_COMPONENT_ID = 303;
	
	/**
	 * The proximal resurfacing parts use 310 and 311. The distal parts use 320 and 322.
	 */
	static final int ELBOW_RSF_PROX_HEAD_COMPONENT_ID = 310;
	static final int ELBOW_RSF_PROX_BODY_COMPONENT_ID = 311;
	static final int ELBOW_RSF_DIST_HEAD_COMPONENT_ID = 320;
	static final int ELBOW_RSF_DIST_BODY_COMPONENT_ID = 322;
	
	static final int ANKLE_TIBIAL_COMPONENT_ID = 400;
	static final int ANKLE_TALAR_COMPONENT_ID = 401;
	static final int ANKLE_FIBULA_COMPONENT_ID = 402;
	
	/**
	 * DIGIT_DISTAL has the lower ID of the pair, 500. The generic digit, finger and toe groups all
	 * put distal lowest (500, 510, 520).
	 */
	static final int DIGIT_DISTAL_COMPONENT_ID = 500;
	static final int DIGIT_PROX_COMPONENT_ID = 501;
	
	static final int FINGER_DISTAL_COMPONENT_ID = 510;
	static final int FINGER_JOINT_COMPONENT_ID = 511;
	static final int FINGER_PROXIMAL_COMPONENT_ID = 512;
	
	static final int TOE_DISTAL_COMPONENT_ID = 520;
	static final int TOE_JOINT_COMPONENT_ID = 521;
	static final int TOE_PROXIMAL_COMPONENT_ID = 522;
	
	/**
	 * Three wrist component IDs, 601 to 603. The attribute IDs further down give the wrist four
	 * blocks, because radial has both a stem block and a body block.
	 */
	static final int WRIST_RADIAL_COMPONENT_ID = 601;
	static final int WRIST_CARPAL_COMPONENT_ID = 602;
	static final int WRIST_ULNAR_COMPONENT_ID = 603;
	
	/**
	 * The hemi-hip IDs 701 and 702 share the 700s with the universal IDs, which start at 710.
	 */
	static final int HEMI_HIP_STEM_COMPONENT_ID = 701;
	static final int HEMI_HIP_HEAD_COMPONENT_ID = 702;

	/**
	 * Universal assembly IDs come from the same number pool as component IDs. Assembly N is 700 +
	 * 10·N, and its single component is one higher. For example, assembly 3 is 730 and its
	 * component is 731, and assembly 6 is 760 and 761.
	 */
	static final int UNIVERSAL_A1_ASSEMBLY_ID = 710;
	static final int UNIVERSAL_A1_C1_COMPONENT_ID = 711;
	static final int UNIVERSAL_A2_ASSEMBLY_ID = 720;
	static final int UNIVERSAL_A2_C1_COMPONENT_ID = 721; 
	static final int UNIVERSAL_A3_ASSEMBLY_ID = 730;
	static final int UNIVERSAL_A3_C1_COMPONENT_ID = 731;
	static final int UNIVERSAL_A4_ASSEMBLY_ID = 740;
	static final int UNIVERSAL_A4_C1_COMPONENT_ID = 741;
	static final int UNIVERSAL_A5_ASSEMBLY_ID = 750;
	static final int UNIVERSAL_A5_C1_COMPONENT_ID = 751;
	static final int UNIVERSAL_A6_ASSEMBLY_ID = 760;
	static final int UNIVERSAL_A6_C1_COMPONENT_ID = 761;
	
	/**
	 * Trauma component IDs run 1000 to 1003, the highest component IDs here.
	 */
	static final int NAIL_COMPONENT_ID = 1000;
	static final int SCREW_COMPONENT_ID = 1001;
	static final int PLATE_COMPONENT_ID = 1002;
	static final int HOLE_COMPONENT_ID = 1003;

	// Shell styles
	static final int CEMENTED = 301;
	/**
	 * Shell style codes 301 and 302 equal ELBOW_TOT_ULNAR_COMPONENT_ID and
	 * ELBOW_TOT_RADIALHEAD_COMPONENT_ID. They can be told apart only by the field that holds them,
	 * so a single int-keyed switch or map cannot hold both meanings.
	 */
	static final int CEMENTLESS = 302;

	// Attribute IDs
	static final int SHELL_SIZE_ID = 2000;
	/**
	 * Attribute IDs start at 2000, above every component ID (the highest is 1003) and every shell
	 * style code. The run from 2000 to 2022 continues through the style and type groups below.
	 */
	static final int SHELL_SOCKET_ID = 2001;
	static final int STEM_DIAM_ID = 2002;
	static final int STEM_OFFS_ID = 2003;
	/**
	 * The femoral, tibial and hip stem lengths have separate IDs (2004–2006).
	 * FEM_STEM_LENGTH_TITLE and TIB_STEM_LENGTH_TITLE still resolve to the same resource key.
	 */
	static final int FEM_STEM_LENGTH_ID = 2004;
	static final int TIB_STEM_LENGTH_ID = 2005;
	static final int HIP_STEM_LENGTH_ID = 2006;
	static final int STEM_CALCAR_ID = 2007;
	static final int STEM_NECK_ANG_ID = 2008;
	static final int STEM_TYPE_ID = 2009;
	static final int STEM_TAPER_ANGLE_ID = 2010;
	static final int SHELL_PROFILE_ID = 2011;
	
	// Styles
	static final int FEM_SURFACE_ID = 2012;
	/**
	 * Style and surface IDs continue the same numbering without a gap, 2012 to 2018.
	 */
	static final int FEM_STYLE_ID = 2013;
	static final int FEM_BEARING_STYLE_ID = 2014;
	static final int SHELL_STYLE_ID = 2015;
	static final int SHELL_SURFACE_ID = 2016;
	static final int STEM_SURFACE_ID = 2017;
	static final int STEM_STYLE_ID = 2018;
	
	// Types
	static final int FEM_TYPE_ID = 2019;
	/**
	 * The type IDs close the contiguous 2000 run at 2022. The next groups jump to a new hundred.
	 */
	static final int TIB_TYPE_ID = 2020;
	static final int FEM_BEARING_TYPE_ID = 2021;
	static final int TIB_INSERT_TYPE_ID = 2022;
	
	// THA attributes
	static final int SHAFT_TYPE_ID = 2100;
	/**
	 * From here each family opens its own hundred or half-hundred: shaft 2100, sleeve/head/plug
	 * 2200, knee 2300, humeral 2400, shoulder head 2450, femoral resurfacing 2500/2550, elbow
	 * 2600/2650, ankle 2700, digit 2800, wrist 2900, toe 3000, finger 3100 and hemi-hip 3200.
	 */
	static final int SHAFT_STYLE_ID = 2101;
	static final int SHAFT_SURFACE_ID = 2102;
	static final int SHAFT_DIAM_ID = 2103;
	static final int SHAFT_LENGTH_ID = 2104;
	
	/**
	 * This group uses 2200 to 2207, except HEAD_DIAM_ID, which points back into the 2000 run.
	 */
	static final int SLEEVE_DIAM_ID = 2200;
	static final int SLEEVE_SIZE_ID = 2201;
	static final int SLEEVE_TYPE_ID = 2202;
	static final int HEAD_LENGTH_ID = 2203;
	/**
	 * Set to the same number as SHELL_SOCKET_ID, 2001, so any code keyed on the ID treats head
	 * diameter and shell socket as one attribute. Both constants cannot appear as case labels in
	 * one switch, because Java rejects duplicate case values.
	 */
	static final int HEAD_DIAM_ID = 2001;  // use SHELL_SOCKET_ID
	static final int PLUG_DIAM_ID = 2204;
	static final int PLUG_GAP_ID = 2205;
	static final int SLEEVE_STYLE_ID = 2206;
	static final int SLEEVE_SURFACE_ID = 2207;
	
	// TKA attributes
	static final int TIB_INSRT_THICKNESS_ID = 2300;
	/**
	 * The insert, femoral and tibial component thickness IDs are 2300, 2301 and 2308, each
	 * distinct even though their titles share one key.
	 */
	static final int FEM_THICKNESS_ID = 2301;
	static final int FEM_SIZE_ID = 2303;
	static final int TIB_SIZE_ID = 2304;
	static final int TIB_SURFACE_ID = 2305;
	static final int TIB_STYLE_ID = 2306;
	static final int TIB_INSERT_STYLE_ID = 2307;
	static final int TIB_COMP_THICKNESS_ID = 2308;  // Tibial component
	
	// RSHA (Resurfacing) humeral head attributes  
	static final int HUMHEAD_SIZE_ID = 2400;
	/**
	 * The humeral head attributes 2400–2402 are followed directly by the humeral stem attributes
	 * 2403–2407 in the same hundred.
	 */
	static final int HUMHEAD_RADIUS_ID = 2401;
	static final int HUMHEAD_COVERAGE_ID = 2402;
	
	// RSHA (Resurfacing) humeral stem attributes
	static final int HUMSTEM_DIAM_ID = 2403;
	static final int HUMSTEM_LENGTH_ID = 2404;
	static final int HUMSTEM_TYPE_ID = 2405;
	static final int HUMSTEM_STYLE_ID = 2406;
	static final int HUMSTEM_SURFACE_ID = 2407;

	// Shoulder head attributes
	static final int SHOULDERHEAD_SIZE_ID = 2450;
	/**
	 * The shoulder head attributes start at 2450, halfway through the humeral hundred.
	 */
	static final int SHOULDERHEAD_TYPE_ID = 2451;
	static final int SHOULDERHEAD_STYLE_ID = 2452;
	static final int SHOULDERHEAD_LENGTH_ID = 2453;
	
	/**
	 * These are the three offset IDs for the shoulder head: a range and its lower and upper
	 * angles. None of them has a title key in this interface.
	 */
	static final int SHOULDERHEAD_OFFSET_RANGE_ID =  2454;
	static final int SHOULDERHEAD_MIN_OFFSET_ANGLE_ID = 2455;
	static final int SHOULDERHEAD_MAX_OFFSET_ANGLE_ID = 2456;

	// Femoral head resurfacing head attributes  
	static final int FEMRSFHEAD_SIZE_ID = 2500;
	/**
	 * The head attributes run 2500 to 2506 in the order size, radius, coverage, style, type,
	 * surface, length.
	 */
	static final int FEMRSFHEAD_RADIUS_ID = 2501;
	static final int FEMRSFHEAD_COVERAGE_ID = 2502;
	static final int FEMRSFHEAD_STYLE_ID = 2503;
	static final int FEMRSFHEAD_TYPE_ID = 2504;
	static final int FEMRSFHEAD_SURFACE_ID = 2505;
	static final int FEMRSFHEAD_LENGTH_ID = 2506;

	// Femoral head resurfacing cup attributes  
	static final int FEMRSFCUP_SIZE_ID = 2550;
	/**
	 * Each cup ID is the head ID plus 50, in the same order. For example, FEMRSFHEAD_STYLE_ID 2503
	 * pairs with FEMRSFCUP_STYLE_ID 2553.
	 */
	static final int FEMRSFCUP_RADIUS_ID = 2551;
	static final int FEMRSFCUP_COVERAGE_ID = 2552;
	static final int FEMRSFCUP_STYLE_ID = 2553;
	static final int FEMRSFCUP_TYPE_ID = 2554;
	static final int FEMRSFCUP_SURFACE_ID = 2555;
	static final int FEMRSFCUP_LENGTH_ID = 2556;

	// Elbow Total Arthroplasty attributes
	static final int ELBOW_TOT_HUMERAL_SIZE_ID = 2600;
	/**
	 * Each total elbow part has a block of ten starting at 2600, 2610, 2620 and 2630. Offsets 0 to
	 * 4 mean size, length, type, style and surface. Radial body (2620) comes before radial head
	 * (2630), the opposite of their component IDs 303 and 302.
	 */
	static final int ELBOW_TOT_HUMERAL_LENGTH_ID = 2601;
	static final int ELBOW_TOT_HUMERAL_TYPE_ID = 2602;
	static final int ELBOW_TOT_HUMERAL_STYLE_ID = 2603;
	static final int ELBOW_TOT_HUMERAL_SURFACE_ID = 2604;

	static final int ELBOW_TOT_ULNAR_SIZE_ID = 2610;
	static final int ELBOW_TOT_ULNAR_LENGTH_ID = 2611;
	static final int ELBOW_TOT_ULNAR_TYPE_ID = 2612;
	static final int ELBOW_TOT_ULNAR_STYLE_ID = 2613;
	static final int ELBOW_TOT_ULNAR_SURFACE_ID = 2614;

	static final int ELBOW_TOT_RADIALBODY_SIZE_ID = 2620;
	static final int ELBOW_TOT_RADIALBODY_LENGTH_ID = 2621;
	static final int ELBOW_TOT_RADIALBODY_TYPE_ID = 2622;
	static final int ELBOW_TOT_RADIALBODY_STYLE_ID = 2623;
	static final int ELBOW_TOT_RADIALBODY_SURFACE_ID = 2624;

	static final int ELBOW_TOT_RADIALHEAD_SIZE_ID = 2630;
	static final int ELBOW_TOT_RADIALHEAD_LENGTH_ID = 2631;
	static final int ELBOW_TOT_RADIALHEAD_TYPE_ID = 2632;
	static final int ELBOW_TOT_RADIALHEAD_STYLE_ID = 2633;
	static final int ELBOW_TOT_RADIALHEAD_SURFACE_ID = 2634;

	// Elbow Resurfacing Attributes
	static final int ELBOW_RSF_PROX_HEAD_SIZE_ID = 2650;
	/**
	 * The resurfacing elbow packs four parts into runs of five from 2650: proximal head, proximal
	 * body, distal head, distal body. The two head offsets follow at 2670 and 2671. For example,
	 * ELBOW_RSF_DIST_HEAD_STYLE_ID is 2650 + 10 + 3 = 2663.
	 */
	static final int ELBOW_RSF_PROX_HEAD_LENGTH_ID = 2651;
	static final int ELBOW_RSF_PROX_HEAD_TYPE_ID = 2652;
	static final int ELBOW_RSF_PROX_HEAD_STYLE_ID = 2653;
	static final int ELBOW_RSF_PROX_HEAD_SURFACE_ID = 2654;
	static final int ELBOW_RSF_PROX_BODY_SIZE_ID = 2655;
	static final int ELBOW_RSF_PROX_BODY_LENGTH_ID = 2656;
	static final int ELBOW_RSF_PROX_BODY_TYPE_ID = 2657;
	static final int ELBOW_RSF_PROX_BODY_STYLE_ID = 2658;
	static final int ELBOW_RSF_PROX_BODY_SURFACE_ID = 2659;
	static final int ELBOW_RSF_DIST_HEAD_SIZE_ID = 2660;
	static final int ELBOW_RSF_DIST_HEAD_LENGTH_ID = 2661;
	static final int ELBOW_RSF_DIST_HEAD_TYPE_ID = 2662;
	static final int ELBOW_RSF_DIST_HEAD_STYLE_ID = 2663;
	static final int ELBOW_RSF_DIST_HEAD_SURFACE_ID = 2664;
	static final int ELBOW_RSF_DIST_BODY_SIZE_ID = 2665;
	static final int ELBOW_RSF_DIST_BODY_LENGTH_ID = 2666;
	static final int ELBOW_RSF_DIST_BODY_TYPE_ID = 2667;
	static final int ELBOW_RSF_DIST_BODY_STYLE_ID = 2668;
	static final int ELBOW_RSF_DIST_BODY_SURFACE_ID = 2669;

	static final int ELBOW_RSF_PROX_HEAD_OFFSET_ID = 2670;
	static final int ELBOW_RSF_DIST_HEAD_OFFSET_ID = 2671;  
	
	// Ankle Total Arthroplasty attributes
	static final int ANKLE_TIBIAL_SIZE_ID = 2700;
	/**
	 * The ankle uses the same offset pattern of 0 to 4 inside tens blocks: tibial 2700, talar
	 * 2710, fibula 2720.
	 */
	static final int ANKLE_TIBIAL_LENGTH_ID = 2701;
	static final int ANKLE_TIBIAL_TYPE_ID = 2702;
	static final int ANKLE_TIBIAL_STYLE_ID = 2703;
	static final int ANKLE_TIBIAL_SURFACE_ID = 2704;

	static final int ANKLE_TALAR_SIZE_ID = 2710;
	static final int ANKLE_TALAR_LENGTH_ID = 2711;
	static final int ANKLE_TALAR_TYPE_ID = 2712;
	static final int ANKLE_TALAR_STYLE_ID = 2713;
	static final int ANKLE_TALAR_SURFACE_ID = 2714;

	static final int ANKLE_FIBULA_SIZE_ID = 2720;
	static final int ANKLE_FIBULA_LENGTH_ID = 2721;
	static final int ANKLE_FIBULA_TYPE_ID = 2722;
	static final int ANKLE_FIBULA_STYLE_ID = 2723;
	static final int ANKLE_FIBULA_SURFACE_ID = 2724;

	// Digit Arthroplasty Attributes
	static final int DIGIT_PROX_SIZE_ID = 2800;
	/**
	 * Proximal (2800) comes below distal (2810) here, the reverse of the component IDs, where
	 * DIGIT_DISTAL is 500 and DIGIT_PROX is 501.
	 */
	static final int DIGIT_PROX_LENGTH_ID = 2801;
	static final int DIGIT_PROX_TYPE_ID = 2802;
	static final int DIGIT_PROX_STYLE_ID = 2803;
	static final int DIGIT_PROX_SURFACE_ID = 2804;

	static final int DIGIT_DIST_SIZE_ID = 2810;
	static final int DIGIT_DIST_LENGTH_ID = 2811;
	static final int DIGIT_DIST_TYPE_ID = 2812;
	static final int DIGIT_DIST_STYLE_ID = 2813;
	static final int DIGIT_DIST_SURFACE_ID = 2814;

	// Wrist Arthroplasty Attributes
	static final int WRIST_RADIAL_STEM_SIZE_ID = 2900;
	/**
	 * The wrist has four attribute blocks of ten: radial stem 2900, radial body 2910, carpal 2920
	 * and ulnar 2930. They use the usual offsets, so WRIST_CARPAL_STYLE_ID is 2920 + 3 = 2923.
	 */
	static final int WRIST_RADIAL_STEM_LENGTH_ID = 2901;
	static final int WRIST_RADIAL_STEM_TYPE_ID = 2902;
	static final int WRIST_RADIAL_STEM_STYLE_ID = 2903;
	static final int WRIST_RADIAL_STEM_SURFACE_ID = 2904;

	static final int WRIST_RADIAL_BODY_SIZE_ID = 2910;
	static final int WRIST_RADIAL_BODY_LENGTH_ID = 2911;
	static final int WRIST_RADIAL_BODY_TYPE_ID = 2912;
	static final int WRIST_RADIAL_BODY_STYLE_ID = 2913;
	static final int WRIST_RADIAL_BODY_SURFACE_ID = 2914;

	static final int WRIST_CARPAL_SIZE_ID = 2920;
	static final int WRIST_CARPAL_LENGTH_ID = 2921;
	static final int WRIST_CARPAL_TYPE_ID = 2922;
	static final int WRIST_CARPAL_STYLE_ID = 2923;
	static final int WRIST_CARPAL_SURFACE_ID = 2924;

	static final int WRIST_ULNAR_SIZE_ID = 2930;
	static final int WRIST_ULNAR_LENGTH_ID = 2931;
	static final int WRIST_ULNAR_TYPE_ID = 2932;
	static final int WRIST_ULNAR_STYLE_ID = 2933;
	static final int WRIST_ULNAR_SURFACE_ID = 2934;

	// Toe Arthroplasty Attributes
	static final int TOE_PROXIMAL_SIZE_ID = 3000;
	/**
	 * Toe blocks start at 3000 (proximal), 3010 (joint) and 3020 (distal). Proximal gets the
	 * lowest attribute ID even though TOE_PROXIMAL_COMPONENT_ID (522) is the highest toe component
	 * ID.
	 */
	static final int TOE_PROXIMAL_LENGTH_ID = 3001;
	static final int TOE_PROXIMAL_TYPE_ID = 3002;
	static final int TOE_PROXIMAL_STYLE_ID = 3003;
	static final int TOE_PROXIMAL_SURFACE_ID = 3004;

	static final int TOE_JOINT_SIZE_ID = 3010;
	static final int TOE_JOINT_LENGTH_ID = 3011;
	static final int TOE_JOINT_TYPE_ID = 3012;
	static final int TOE_JOINT_STYLE_ID = 3013;
	static final int TOE_JOINT_SURFACE_ID = 3014;

	static final int TOE_DISTAL_SIZE_ID = 3020;
	static final int TOE_DISTAL_LENGTH_ID = 3021;
	static final int TOE_DISTAL_TYPE_ID = 3022;
	static final int TOE_DISTAL_STYLE_ID = 3023;
	static final int TOE_DISTAL_SURFACE_ID = 3024;

	// Finger Arthroplasty Attributes
	static final int FINGER_PROXIMAL_SIZE_ID = 3100;
	/**
	 * Finger blocks mirror the toe blocks one hundred higher: proximal 3100, joint 3110, distal
	 * 3120.
	 */
	static final int FINGER_PROXIMAL_LENGTH_ID = 3101;
	static final int FINGER_PROXIMAL_TYPE_ID = 3102;
	static final int FINGER_PROXIMAL_STYLE_ID = 3103;
	static final int FINGER_PROXIMAL_SURFACE_ID = 3104;

	static final int FINGER_JOINT_SIZE_ID = 3110;
	static final int FINGER_JOINT_LENGTH_ID = 3111;
	static final int FINGER_JOINT_TYPE_ID = 3112;
	static final int FINGER_JOINT_STYLE_ID = 3113;
	static final int FINGER_JOINT_SURFACE_ID = 3114;

	static final int FINGER_DISTAL_SIZE_ID = 3120;
	static final int FINGER_DISTAL_LENGTH_ID = 3121;
	static final int FINGER_DISTAL_TYPE_ID = 3122;
	static final int FINGER_DISTAL_STYLE_ID = 3123;
	static final int FINGER_DISTAL_SURFACE_ID = 3124;

	// Hemi-Hip Attributes
	static final int HIPHEMI_STEM_DIAM_ID     = 3200;
	/**
	 * The hemi-hip stem uses 3200 to 3206, with neck angle last. The head starts a separate run at
	 * 3250.
	 */
	static final int HIPHEMI_STEM_LENGTH_ID   = 3201;
	static final int HIPHEMI_STEM_OFFSET_ID   = 3202;
	static final int HIPHEMI_STEM_TYPE_ID     = 3203;
	static final int HIPHEMI_STEM_STYLE_ID    = 3204;
	static final int HIPHEMI_STEM_SURFACE_ID  = 3205;
	static final int HIPHEMI_STEM_NECK_ANGLE_ID  = 3206;
	static final int HIPHEMI_HEAD_SIZE_ID     = 3250;
	static final int HIPHEMI_HEAD_TYPE_ID     = 3251;
	static final int HIPHEMI_HEAD_STYLE_ID    = 3252;
	static final int HIPHEMI_HEAD_LENGTH_ID   = 3253;
	static final int HIPHEMI_HEAD_SURFACE_ID  = 3254;

	// Universal Assembly 1 component attributes
	static final int UNIVERSAL_A1_C1_WIDTH_FIELD_ID = 3500;
	/**
	 * Universal assembly N's component attributes start at 3500 + 20·(N−1). Offsets 0 to 8 mean
	 * width, diam, length, size, type, style, surface, offset and profile. For example, assembly
	 * 4's surface field is 3500 + 60 + 6 = 3566.
	 */
	static final int UNIVERSAL_A1_C1_DIAM_FIELD_ID = 3501;
	static final int UNIVERSAL_A1_C1_LENGTH_FIELD_ID = 3502;
	static final int UNIVERSAL_A1_C1_SIZE_FIELD_ID = 3503;
	static final int UNIVERSAL_A1_C1_TYPE_FIELD_ID = 3504;
	static final int UNIVERSAL_A1_C1_STYLE_FIELD_ID = 3505;
	static final int UNIVERSAL_A1_C1_SURFACE_FIELD_ID = 3506;
	static final int UNIVERSAL_A1_C1_OFFSET_FIELD_ID = 3507;
	static final int UNIVERSAL_A1_C1_PROFILE_FIELD_ID = 3508;

	// Universal Assembly 2 component attributes
	static final int UNIVERSAL_A2_C1_WIDTH_FIELD_ID = 3520;
	/**
	 * Assembly 2 starts at 3520 with the same nine offsets.
	 */
	static final int UNIVERSAL_A2_C1_DIAM_FIELD_ID = 3521;
	static final int UNIVERSAL_A2_C1_LENGTH_FIELD_ID = 3522;
	static final int UNIVERSAL_A2_C1_SIZE_FIELD_ID = 3523;
	static final int UNIVERSAL_A2_C1_TYPE_FIELD_ID = 3524;
	static final int UNIVERSAL_A2_C1_STYLE_FIELD_ID = 3525;
	static final int UNIVERSAL_A2_C1_SURFACE_FIELD_ID = 3526;
	static final int UNIVERSAL_A2_C1_OFFSET_FIELD_ID = 3527;
	static final int UNIVERSAL_A2_C1_PROFILE_FIELD_ID = 3528;

	// Universal Assembly 3 component attributes
	static final int UNIVERSAL_A3_C1_WIDTH_FIELD_ID = 3540;
	/**
	 * Assembly 3 starts at 3540.
	 */
	static final int UNIVERSAL_A3_C1_DIAM_FIELD_ID = 3541;
	static final int UNIVERSAL_A3_C1_LENGTH_FIELD_ID = 3542;
	static final int UNIVERSAL_A3_C1_SIZE_FIELD_ID = 3543;
	static final int UNIVERSAL_A3_C1_TYPE_FIELD_ID = 3544;
	static final int UNIVERSAL_A3_C1_STYLE_FIELD_ID = 3545;
	static final int UNIVERSAL_A3_C1_SURFACE_FIELD_ID = 3546;
	static final int UNIVERSAL_A3_C1_OFFSET_FIELD_ID = 3547;
	static final int UNIVERSAL_A3_C1_PROFILE_FIELD_ID = 3548;

	// Universal Assembly 4 component attributes
	static final int UNIVERSAL_A4_C1_WIDTH_FIELD_ID = 3560;
	/**
	 * Assembly 4 starts at 3560.
	 */
	static final int UNIVERSAL_A4_C1_DIAM_FIELD_ID = 3561;
	static final int UNIVERSAL_A4_C1_LENGTH_FIELD_ID = 3562;
	static final int UNIVERSAL_A4_C1_SIZE_FIELD_ID = 3563;
	static final int UNIVERSAL_A4_C1_TYPE_FIELD_ID = 3564;
	static final int UNIVERSAL_A4_C1_STYLE_FIELD_ID = 3565;
	static final int UNIVERSAL_A4_C1_SURFACE_FIELD_ID = 3566;
	static final int UNIVERSAL_A4_C1_OFFSET_FIELD_ID = 3567;
	static final int UNIVERSAL_A4_C1_PROFILE_FIELD_ID = 3568;

	// Universal Assembly 5 component attributes
	static final int UNIVERSAL_A5_C1_WIDTH_FIELD_ID = 3580;
	/**
	 * Assembly 5 starts at 3580.
	 */
	static final int UNIVERSAL_A5_C1_DIAM_FIELD_ID = 3581;
	static final int UNIVERSAL_A5_C1_LENGTH_FIELD_ID = 3582;
	static final int UNIVERSAL_A5_C1_SIZE_FIELD_ID = 3583;
	static final int UNIVERSAL_A5_C1_TYPE_FIELD_ID = 3584;
	static final int UNIVERSAL_A5_C1_STYLE_FIELD_ID = 3585;
	static final int UNIVERSAL_A5_C1_SURFACE_FIELD_ID = 3586;
	static final int UNIVERSAL_A5_C1_OFFSET_FIELD_ID = 3587;
	static final int UNIVERSAL_A5_C1_PROFILE_FIELD_ID = 3588;

	// Universal Assembly 6 component attributes
	static final int UNIVERSAL_A6_C1_WIDTH_FIELD_ID = 3600;
	/**
	 * Assembly 6 starts at 3600, the last universal block, ending at 3608.
	 */
	static final int UNIVERSAL_A6_C1_DIAM_FIELD_ID = 3601;
	static final int UNIVERSAL_A6_C1_LENGTH_FIELD_ID = 3602;
	static final int UNIVERSAL_A6_C1_SIZE_FIELD_ID = 3603;
	static final int UNIVERSAL_A6_C1_TYPE_FIELD_ID = 3604;
	static final int UNIVERSAL_A6_C1_STYLE_FIELD_ID = 3605;
	static final int UNIVERSAL_A6_C1_SURFACE_FIELD_ID = 3606;
	static final int UNIVERSAL_A6_C1_OFFSET_FIELD_ID = 3607;
	static final int UNIVERSAL_A6_C1_PROFILE_FIELD_ID = 3608;

	// trauma attributes
	static final int NAIL_TYPE_ID = 10000;
	/**
	 * Trauma attribute IDs move to the 10000 range: nail 10000–10007, plate 10020–10024, hole
	 * 10101–10116, kink and bend 10200–10206, screw 10300–10307.
	 */
	static final int NAIL_STYLE_ID = 10001;
	static final int NAIL_SURFACE_ID = 10002;
	/**
	 * The nail has separate AP and ML diameter IDs, while the titles further down offer one
	 * NAIL_DIAMETER_TITLE key.
	 */
	static final int NAIL_DIAM_AP_ID = 10003;
	static final int NAIL_DIAM_ML_ID = 10004;
	static final int NAIL_LENGTH_ID = 10005;
	static final int NAIL_HEAD_DIAM_ID = 10006;
	static final int NAIL_HEAD_LENGTH_ID = 10007;
	
	static final int PLATE_TYPE_ID = 10020;
	static final int PLATE_STYLE_ID = 10021;
	static final int PLATE_SURFACE_ID = 10022;
	static final int PLATE_WIDTH_ID = 10023;
	static final int PLATE_LENGTH_ID = 10024;
	
	/**
	 * Hole distance X is 10101, while Y and Z are 10109 and 10110. The three hole angles follow in
	 * AP, ML, SI order. No hole attribute has a title key in this interface.
	 */
	static final int HOLE_DISTANCE_X_ID = 10101;
	static final int HOLE_DISTANCE_Y_ID = 10109;
	static final int HOLE_DISTANCE_Z_ID = 10110;
	static final int HOLE_AP_ANG_ID = 10111;
	static final int HOLE_ML_ANG_ID = 10112;
	static final int HOLE_SI_ANG_ID = 10113;
	static final int HOLE_DIAMETER_ID = 10114;
	static final int HOLE_LENGTH_ID = 10115;
	static final int HOLE_ANG_FREEDOM_ID = 10116;
	
	/**
	 * The kink and bend IDs form their own hundred at 10200, and none of them has a title key
	 * here.
	 */
	static final int KINK_POS_ID = 10200;
	static final int KINK_ANG_ID = 10201;
	static final int BEND_TOP_ID = 10202;
	static final int BEND_BOT_ID = 10203;
	static final int BEND_OFFS_ID = 10204;
	static final int BEND_ANG_ID = 10205;
	static final int BEND_RAD_ID = 10206;
	
	static final int SCREW_TYPE_ID = 10300;
	/**
	 * The screw IDs are 10300, 10301, 10302 and then 10304 to 10307.
	 */
	static final int SCREW_DIAM_ID = 10301;
	static final int SCREW_LENGTH_ID = 10302;
	static final int SCREW_STYLE_ID = 10304;
	static final int SCREW_MIN_HOLE_DIAM_ID = 10305;
	static final int GET_SCREW_HOLE_DIAM_ID = 10306;
	static final int SCREW_MIN_HEAD_DIAM_ID = 10307;

	// The following strings are resource property keys for attribute titles
	static final String SHELL_SOCKET_TITLE = "SHELL_SOCKET_TITLE";
	/**
	 * Title constants hold resource keys, not display text. The text comes from whichever bundle
	 * the caller looks them up in. Many constants share one key and so show the same text, for
	 * example FEM_STEM_LENGTH_TITLE, TIB_STEM_LENGTH_TITLE and HUMSTEM_LENGTH_TITLE are all
	 * STEM_LENGTH_TITLE.
	 */
	static final String SHELL_SIZE_TITLE = "SHELL_SIZE_TITLE";
	static final String STEM_DIAM_TITLE = "STEM_DIAM_TITLE";
	static final String STEM_OFFS_TITLE = "STEM_OFFS_TITLE";
	/**
	 * The constant name and its key differ here. HIP_STEM_LENGTH_TITLE below keeps a key of its
	 * own, HIP_STEM_LENGTH_TITLE.
	 */
	static final String FEM_STEM_LENGTH_TITLE = "STEM_LENGTH_TITLE";
	static final String TIB_STEM_LENGTH_TITLE = "STEM_LENGTH_TITLE";
	static final String HIP_STEM_LENGTH_TITLE = "HIP_STEM_LENGTH_TITLE";
	static final String STEM_CALCAR_TITLE = "STEM_CALCAR_TITLE";
	static final String STEM_NECK_ANG_TITLE = "STEM_NECK_ANG_TITLE";
	static final String STEM_TYPE_TITLE = "STEM_TYPE_TITLE";
	static final String STEM_SURFACE_TITLE = "STEM_SURFACE_TITLE";
	static final String STEM_STYLE_TITLE = "STEM_STYLE_TITLE";
	static final String STEM_TAPER_ANGLE_TITLE = "STEM_TAPER_ANGLE_TITLE";
	
	static final String SHAFT_DIAM_TITLE = "SHAFT_DIAM_TITLE";
	static final String SHAFT_LENGTH_TITLE = "SHAFT_LENGTH_TITLE";
	static final String SHAFT_TYPE_TITLE = "SHAFT_TYPE_TITLE";
	static final String SHAFT_SURFACE_TITLE = "SHAFT_SURFACE_TITLE";
	static final String SHAFT_STYLE_TITLE = "SHAFT_STYLE_TITLE";
	
	static final String SHELL_PROFILE_TITLE = "SHELL_PROFILE_TITLE";
	static final String SHELL_STYLE_TITLE = "SHELL_STYLE_TITLE";
	static final String SHELL_SURFACE_TITLE = "SHELL_SURFACE_TITLE";
	static final String FEM_SURFACE_TITLE = "FEM_SURFACE_TITLE";
	static final String FEM_STYLE_TITLE = "FEM_STYLE_TITLE";
	static final String FEM_BEARING_STYLE_TITLE = "FEM_BEARING_STYLE_TITLE";
	
	static final String SLEEVE_DIAM_TITLE = "SLEEVE_DIAM_TITLE";
	static final String SLEEVE_TYPE_TITLE = "SLEEVE_TYPE_TITLE";
	/**
	 * HEAD_LENGTH_TITLE is also the key for HIPHEMI_HEAD_LENGTH_TITLE and FEMRSFHEAD_LENGTH_TITLE.
	 * The shoulder head and resurfacing elbow head use the HEAD_LENGTH_TITLE_SHORT key instead.
	 */
	static final String HEAD_LENGTH_TITLE = "HEAD_LENGTH_TITLE";
	static final String HEAD_DIAM_TITLE = "HEAD_DIAM_TITLE";
	static final String PLUG_DIAM_TITLE = "PLUG_DIAM_TITLE";
	static final String PLUG_GAP_TITLE = "PLUG_GAP_TITLE";

	/**
	 * TIB_THICKNESS_TITLE, TIB_COMP_THICKNESS_TITLE and FEM_THICKNESS_TITLE all resolve to
	 * THICKNESS_TITLE, so the three thicknesses share one label.
	 */
	static final String TIB_THICKNESS_TITLE = "THICKNESS_TITLE";
	static final String TIB_COMP_THICKNESS_TITLE = "THICKNESS_TITLE";	  // use regular Thickness title
	static final String FEM_THICKNESS_TITLE = "THICKNESS_TITLE";
	static final String FEM_SIZE_TITLE = "FEM_SIZE_TITLE";
	/**
	 * The knee tibial keys TIB_SIZE_TITLE, TIB_SURFACE_TITLE, TIB_STYLE_TITLE and TIB_TYPE_TITLE
	 * are reused by the ankle tibial titles.
	 */
	static final String TIB_SIZE_TITLE = "TIB_SIZE_TITLE";
	static final String TIB_SURFACE_TITLE = "TIB_SURFACE_TITLE";
	static final String TIB_STYLE_TITLE = "TIB_STYLE_TITLE";
	static final String FEM_TYPE_TITLE = "FEM_TYPE_TITLE";
	static final String FEM_BEARING_TYPE_TITLE = "FEM_BEARING_TYPE_TITLE";

	static final String TIB_TYPE_TITLE = "TIB_TYPE_TITLE";
	static final String TIB_INSERT_TYPE_TITLE = "TIB_INSERT_TYPE_TITLE";
	static final String TIB_INSERT_STYLE_TITLE = "TIB_INSERT_STYLE_TITLE";
	
	static final String HUMHEAD_SIZE_TITLE = "HUMHEAD_SIZE_TITLE";
	static final String HUMHEAD_RADIUS_TITLE = "HUMHEAD_RADIUS_TITLE";
	static final String HUMHEAD_COVERAGE_TITLE = "HUMHEAD_COVERAGE_TITLE";
	
	/**
	 * The humeral stem titles reuse the generic STEM_* keys, so they show the same text as the hip
	 * stem titles.
	 */
	static final String HUMSTEM_DIAM_TITLE = "STEM_DIAM_TITLE";
	static final String HUMSTEM_LENGTH_TITLE = "STEM_LENGTH_TITLE";
	static final String HUMSTEM_TYPE_TITLE = "STEM_TYPE_TITLE";
	static final String HUMSTEM_STYLE_TITLE = "STEM_STYLE_TITLE";
	static final String HUMSTEM_SURFACE_TITLE = "STEM_SURFACE_TITLE";
	
	/**
	 * The shoulder head titles share the generic HEAD_* keys with the hemi-hip and femoral
	 * resurfacing heads.
	 */
	static final String SHOULDERHEAD_SIZE_TITLE = "HEAD_SIZE_TITLE";
	static final String SHOULDERHEAD_TYPE_TITLE = "HEAD_TYPE_TITLE";
	static final String SHOULDERHEAD_STYLE_TITLE = "HEAD_STYLE_TITLE";
	static final String SHOULDERHEAD_LENGTH_TITLE = "HEAD_LENGTH_TITLE_SHORT";	
	
	static final String HIPHEMI_STEM_DIAM_TITLE  = "STEM_DIAM_TITLE";
	static final String HIPHEMI_STEM_LENGTH_TITLE = "STEM_LENGTH_TITLE";
	/**
	 * This key is STEM_OFFSET_TITLE, which differs from STEM_OFFS_TITLE used by STEM_OFFS_TITLE
	 * above. Changing one label does not change the other.
	 */
	static final String HIPHEMI_STEM_OFFSET_TITLE = "STEM_OFFSET_TITLE";
	static final String HIPHEMI_STEM_TYPE_TITLE = "STEM_TYPE_TITLE";
	static final String HIPHEMI_STEM_STYLE_TITLE  = "STEM_STYLE_TITLE";
	static final String HIPHEMI_STEM_SURFACE_TITLE = "STEM_SURFACE_TITLE";
	static final String HIPHEMI_HEAD_SIZE_TITLE = "HEAD_SIZE_TITLE";
	static final String HIPHEMI_HEAD_TYPE_TITLE = "HEAD_TYPE_TITLE";
	static final String HIPHEMI_HEAD_STYLE_TITLE = "HEAD_STYLE_TITLE";
	static final String HIPHEMI_HEAD_LENGTH_TITLE = "HEAD_LENGTH_TITLE";
	static final String HIPHEMI_HEAD_SURFACE_TITLE = "HEAD_SURFACE_TITLE";	
	
	static final String FEMRSFHEAD_SIZE_TITLE = "HEAD_SIZE_TITLE";
	static final String FEMRSFHEAD_RADIUS_TITLE = "HEAD_RADIUS_TITLE";
	static final String FEMRSFHEAD_COVERAGE_TITLE = "HEAD_COVERAGE_TITLE";
	static final String FEMRSFHEAD_STYLE_TITLE = "HEAD_STYLE_TITLE";
	static final String FEMRSFHEAD_TYPE_TITLE = "HEAD_TYPE_TITLE";
	static final String FEMRSFHEAD_SURFACE_TITLE = "HEAD_SURFACE_TITLE";
	static final String FEMRSFHEAD_LENGTH_TITLE = "HEAD_LENGTH_TITLE";
	
	/**
	 * The cup titles use CUP_* keys that no other constant here shares.
	 */
	static final String FEMRSFCUP_SIZE_TITLE = "CUP_SIZE_TITLE";
	static final String FEMRSFCUP_RADIUS_TITLE = "CUP_RADIUS_TITLE";
	static final String FEMRSFCUP_COVERAGE_TITLE = "CUP_COVERAGE_TITLE";
	static final String FEMRSFCUP_STYLE_TITLE = "CUP_STYLE_TITLE";
	static final String FEMRSFCUP_TYPE_TITLE = "CUP_TYPE_TITLE";
	static final String FEMRSFCUP_SURFACE_TITLE = "CUP_SURFACE_TITLE";
	static final String FEMRSFCUP_LENGTH_TITLE = "CUP_LENGTH_TITLE";
	
	// Elbow Arthroplasty Titles
	// Elbow Total Arthroplasty Titles
	static final String ELBOW_TOT_HUMERAL_SIZE_TITLE = "HUM_SIZE_TITLE";
	/**
	 * The total elbow titles use short bone prefixes: HUM, ULN, RADHEAD and RADBODY. The RADBODY_*
	 * keys are reused by the wrist radial body titles.
	 */
	static final String ELBOW_TOT_HUMERAL_LENGTH_TITLE = "HUM_LENGTH_TITLE";
	static final String ELBOW_TOT_HUMERAL_TYPE_TITLE = "HUM_TYPE_TITLE";
	static final String ELBOW_TOT_HUMERAL_STYLE_TITLE = "HUM_STYLE_TITLE";
	static final String ELBOW_TOT_HUMERAL_SURFACE_TITLE = "HUM_SURFACE_TITLE";
	
	static final String ELBOW_TOT_ULNAR_SIZE_TITLE = "ULN_SIZE_TITLE";
	static final String ELBOW_TOT_ULNAR_LENGTH_TITLE = "ULN_LENGTH_TITLE";
	static final String ELBOW_TOT_ULNAR_TYPE_TITLE = "ULN_TYPE_TITLE";
	static final String ELBOW_TOT_ULNAR_STYLE_TITLE = "ULN_STYLE_TITLE";
	static final String ELBOW_TOT_ULNAR_SURFACE_TITLE = "ULN_SURFACE_TITLE";
	
	static final String ELBOW_TOT_RADIALHEAD_SIZE_TITLE = "RADHEAD_SIZE_TITLE";
	static final String ELBOW_TOT_RADIALHEAD_LENGTH_TITLE = "RADHEAD_LENGTH_TITLE";
	static final String ELBOW_TOT_RADIALHEAD_TYPE_TITLE = "RADHEAD_TYPE_TITLE";
	static final String ELBOW_TOT_RADIALHEAD_STYLE_TITLE = "RADHEAD_STYLE_TITLE";
	static final String ELBOW_TOT_RADIALHEAD_SURFACE_TITLE = "RADHEAD_SURFACE_TITLE";
	
	static final String ELBOW_TOT_RADIALBODY_SIZE_TITLE = "RADBODY_SIZE_TITLE";
	static final String ELBOW_TOT_RADIALBODY_LENGTH_TITLE = "RADBODY_LENGTH_TITLE";
	static final String ELBOW_TOT_RADIALBODY_TYPE_TITLE = "RADBODY_TYPE_TITLE";
	static final String ELBOW_TOT_RADIALBODY_STYLE_TITLE = "RADBODY_STYLE_TITLE";
	static final String ELBOW_TOT_RADIALBODY_SURFACE_TITLE = "RADBODY_SURFACE_TITLE";

	// Elbow Resurfacing Titles
	static final String ELBOW_RSF_HEAD_SIZE_TITLE = "HEAD_SIZE_TITLE";
	static final String ELBOW_RSF_HEAD_LENGTH_TITLE = "HEAD_LENGTH_TITLE_SHORT";
	static final String ELBOW_RSF_HEAD_TYPE_TITLE = "HEAD_TYPE_TITLE";
	static final String ELBOW_RSF_HEAD_STYLE_TITLE = "HEAD_STYLE_TITLE";
	static final String ELBOW_RSF_HEAD_SURFACE_TITLE = "HEAD_SURFACE_TITLE";
	
	static final String ELBOW_RSF_BODY_SIZE_TITLE = "BODY_SIZE_TITLE";
	static final String ELBOW_RSF_BODY_LENGTH_TITLE = "BODY_LENGTH_TITLE";
	static final String ELBOW_RSF_BODY_TYPE_TITLE = "BODY_TYPE_TITLE";
	static final String ELBOW_RSF_BODY_STYLE_TITLE = "BODY_STYLE_TITLE";
	static final String ELBOW_RSF_BODY_SURFACE_TITLE = "BODY_SURFACE_TITLE";
	
	/**
	 * The ankle tibial titles share the knee's TIB_* keys. The exception is TIB_LENGTH_TITLE,
	 * which only the ankle uses.
	 */
	static final String ANKLE_TIBIAL_SIZE_TITLE = "TIB_SIZE_TITLE";
	static final String ANKLE_TIBIAL_LENGTH_TITLE = "TIB_LENGTH_TITLE";
	static final String ANKLE_TIBIAL_TYPE_TITLE = "TIB_TYPE_TITLE";
	static final String ANKLE_TIBIAL_STYLE_TITLE = "TIB_STYLE_TITLE";
	static final String ANKLE_TIBIAL_SURFACE_TITLE = "TIB_SURFACE_TITLE";

	static final String ANKLE_TALAR_SIZE_TITLE = "TALAR_SIZE_TITLE";
	static final String ANKLE_TALAR_LENGTH_TITLE = "TALAR_LENGTH_TITLE";
	static final String ANKLE_TALAR_TYPE_TITLE = "TALAR_TYPE_TITLE";
	static final String ANKLE_TALAR_STYLE_TITLE = "TALAR_STYLE_TITLE";
	static final String ANKLE_TALAR_SURFACE_TITLE = "TALAR_SURFACE_TITLE";

	static final String ANKLE_FIBULA_SIZE_TITLE = "FIBULA_SIZE_TITLE";
	static final String ANKLE_FIBULA_LENGTH_TITLE = "FIBULA_LENGTH_TITLE";
	static final String ANKLE_FIBULA_TYPE_TITLE = "FIBULA_TYPE_TITLE";
	static final String ANKLE_FIBULA_STYLE_TITLE = "FIBULA_STYLE_TITLE";
	static final String ANKLE_FIBULA_SURFACE_TITLE = "FIBULA_SURFACE_TITLE";
	
	static final String WRIST_RADIAL_STEM_SIZE_TITLE = "RADSTEM_SIZE_TITLE";
	static final String WRIST_RADIAL_STEM_LENGTH_TITLE = "RADSTEM_LENGTH_TITLE";
	static final String WRIST_RADIAL_STEM_TYPE_TITLE = "RADSTEM_TYPE_TITLE";
	static final String WRIST_RADIAL_STEM_STYLE_TITLE = "RADSTEM_STYLE_TITLE";
	static final String WRIST_RADIAL_STEM_SURFACE_TITLE = "RADSTEM_SURFACE_TITLE";

	static final String WRIST_RADIAL_BODY_SIZE_TITLE = "RADBODY_SIZE_TITLE";
	static final String WRIST_RADIAL_BODY_LENGTH_TITLE = "RADBODY_LENGTH_TITLE";
	static final String WRIST_RADIAL_BODY_TYPE_TITLE = "RADBODY_TYPE_TITLE";
	static final String WRIST_RADIAL_BODY_STYLE_TITLE = "RADBODY_STYLE_TITLE";
	static final String WRIST_RADIAL_BODY_SURFACE_TITLE = "RADBODY_SURFACE_TITLE";

	static final String WRIST_CARPAL_SIZE_TITLE = "CARPAL_SIZE_TITLE";
	static final String WRIST_CARPAL_LENGTH_TITLE = "CARPAL_LENGTH_TITLE";
	static final String WRIST_CARPAL_TYPE_TITLE = "CARPAL_TYPE_TITLE";
	static final String WRIST_CARPAL_STYLE_TITLE = "CARPAL_STYLE_TITLE";
	static final String WRIST_CARPAL_SURFACE_TITLE = "CARPAL_SURFACE_TITLE";

	/**
	 * The wrist ulnar titles use ULNAR_* keys, which differ from the total elbow's ULN_* keys.
	 */
	static final String WRIST_ULNAR_SIZE_TITLE = "ULNAR_SIZE_TITLE";
	static final String WRIST_ULNAR_LENGTH_TITLE = "ULNAR_LENGTH_TITLE";
	static final String WRIST_ULNAR_TYPE_TITLE = "ULNAR_TYPE_TITLE";
	static final String WRIST_ULNAR_STYLE_TITLE = "ULNAR_STYLE_TITLE";
	static final String WRIST_ULNAR_SURFACE_TITLE = "ULNAR_SURFACE_TITLE";
	
	/**
	 * The PROX_* and DIST_* keys are shared by the generic digit, finger and toe titles. The
	 * finger and toe joints share the DIGIT_JOINT_* keys.
	 */
	static final String DIGIT_PROX_SIZE_TITLE = "PROX_SIZE_TITLE";
	static final String DIGIT_PROX_LENGTH_TITLE = "PROX_LENGTH_TITLE";
	static final String DIGIT_PROX_TYPE_TITLE = "PROX_TYPE_TITLE";
	static final String DIGIT_PROX_STYLE_TITLE = "PROX_STYLE_TITLE";
	static final String DIGIT_PROX_SURFACE_TITLE = "PROX_SURFACE_TITLE";

	static final String DIGIT_DIST_SIZE_TITLE = "DIST_SIZE_TITLE";
	static final String DIGIT_DIST_LENGTH_TITLE = "DIST_LENGTH_TITLE";
	static final String DIGIT_DIST_TYPE_TITLE = "DIST_TYPE_TITLE";
	static final String DIGIT_DIST_STYLE_TITLE = "DIST_STYLE_TITLE";
	static final String DIGIT_DIST_SURFACE_TITLE = "DIST_SURFACE_TITLE";

	static final String FINGER_PROXIMAL_SIZE_TITLE = "PROX_SIZE_TITLE";
	static final String FINGER_PROXIMAL_LENGTH_TITLE = "PROX_LENGTH_TITLE";
	static final String FINGER_PROXIMAL_TYPE_TITLE = "PROX_TYPE_TITLE";
	static final String FINGER_PROXIMAL_STYLE_TITLE = "PROX_STYLE_TITLE";
	static final String FINGER_PROXIMAL_SURFACE_TITLE = "PROX_SURFACE_TITLE";

	static final String FINGER_JOINT_SIZE_TITLE = "DIGIT_JOINT_SIZE_TITLE";
	static final String FINGER_JOINT_LENGTH_TITLE = "DIGIT_JOINT_LENGTH_TITLE";
	static final String FINGER_JOINT_TYPE_TITLE = "DIGIT_JOINT_TYPE_TITLE";
	static final String FINGER_JOINT_STYLE_TITLE = "DIGIT_JOINT_STYLE_TITLE";
	static final String FINGER_JOINT_SURFACE_TITLE = "DIGIT_JOINT_SURFACE_TITLE";

	static final String FINGER_DISTAL_SIZE_TITLE = "DIST_SIZE_TITLE";
	static final String FINGER_DISTAL_LENGTH_TITLE = "DIST_LENGTH_TITLE";
	static final String FINGER_DISTAL_TYPE_TITLE = "DIST_TYPE_TITLE";
	static final String FINGER_DISTAL_STYLE_TITLE = "DIST_STYLE_TITLE";
	static final String FINGER_DISTAL_SURFACE_TITLE = "DIST_SURFACE_TITLE";

	static final String TOE_PROXIMAL_SIZE_TITLE = "PROX_SIZE_TITLE";
	static final String TOE_PROXIMAL_LENGTH_TITLE = "PROX_LENGTH_TITLE";
	static final String TOE_PROXIMAL_TYPE_TITLE = "PROX_TYPE_TITLE";
	static final String TOE_PROXIMAL_STYLE_TITLE = "PROX_STYLE_TITLE";
	static final String TOE_PROXIMAL_SURFACE_TITLE = "PROX_SURFACE_TITLE";

	static final String TOE_JOINT_SIZE_TITLE = "DIGIT_JOINT_SIZE_TITLE";
	static final String TOE_JOINT_LENGTH_TITLE = "DIGIT_JOINT_LENGTH_TITLE";
	static final String TOE_JOINT_TYPE_TITLE = "DIGIT_JOINT_TYPE_TITLE";
	static final String TOE_JOINT_STYLE_TITLE = "DIGIT_JOINT_STYLE_TITLE";
	static final String TOE_JOINT_SURFACE_TITLE = "DIGIT_JOINT_SURFACE_TITLE";

	static final String TOE_DISTAL_SIZE_TITLE = "DIST_SIZE_TITLE";
	static final String TOE_DISTAL_LENGTH_TITLE = "DIST_LENGTH_TITLE";
	static final String TOE_DISTAL_TYPE_TITLE = "DIST_TYPE_TITLE";
	static final String TOE_DISTAL_STYLE_TITLE = "DIST_STYLE_TITLE";
	static final String TOE_DISTAL_SURFACE_TITLE = "DIST_SURFACE_TITLE";

	/**
	 * The nail, plate and screw titles each use their own prefix, and no other family here reuses
	 * these keys.
	 */
	static final String NAIL_DIAMETER_TITLE = "NAIL_DIAMETER_TITLE";
	static final String NAIL_LENGTH_TITLE = "NAIL_LENGTH_TITLE";
	static final String NAIL_TYPE_TITLE = "NAIL_TYPE_TITLE";
	static final String NAIL_STYLE_TITLE = "NAIL_STYLE_TITLE";
	static final String NAIL_SURFACE_TITLE = "NAIL_SURFACE_TITLE";
	
	static final String PLATE_TYPE_TITLE = "PLATE_TYPE_TITLE";
	static final String PLATE_STYLE_TITLE = "PLATE_STYLE_TITLE";
	static final String PLATE_SURFACE_TITLE = "PLATE_SURFACE_TITLE";
	static final String PLATE_WIDTH_TITLE = "PLATE_WIDTH_TITLE";
	static final String PLATE_LENGTH_TITLE = "PLATE_LENGTH_TITLE";

	static final String SCREW_DIAMETER_TITLE = "SCREW_DIAMETER_TITLE";
	static final String SCREW_LENGTH_TITLE = "SCREW_LENGTH_TITLE";
	static final String SCREW_TYPE_TITLE = "SCREW_TYPE_TITLE";
	static final String SCREW_STYLE_TITLE = "SCREW_STYLE_TITLE";
	
	// Attribute Values
	static final int DONT_CARE = -32159;
	/**
	 * Size codes run 0 to 3, with UNKNOWN_SIZE at 9. DONT_CARE, just above, is the only negative
	 * value in this block, so it cannot equal any size, length, yes/no or style code.
	 */
	static final int SMALL = 0;
	static final int MEDIUM = 1;
	static final int LARGE = 2;
	static final int EXTRA_LARGE = 3;
	static final int UNKNOWN_SIZE = 9;
	/**
	 * LONG, EXTRA_LONG, X_EXTRA_LONG and UNKNOWN_LENGTH are 2, 3, 4 and 9 times 16, the same
	 * factors as LARGE, EXTRA_LARGE, the next step and UNKNOWN_SIZE. SHORT is 16 and NORMAL is 17,
	 * so every length code is at least 16 and stays clear of the size codes.
	 */
	static final int SHORT = 16;
	static final int NORMAL = 17;
	static final int LONG = 32;
	static final int EXTRA_LONG = 48;
	static final int X_EXTRA_LONG = 64;
	static final int UNKNOWN_LENGTH = 144;
	/**
	 * NO and YES reuse 1 and 2, the values of MEDIUM and LARGE. A yes/no attribute cannot be told
	 * from a size attribute by its value alone.
	 */
	static final int NO = 1;
	static final int YES = 2;
	/**
	 * STANDARD, STRAIGHT and LATERAL start at 256, above every size, length and yes/no code in
	 * this block.
	 */
	static final int STANDARD = 256;
	static final int STRAIGHT = 257;
	static final int LATERAL = 258;


	// choice labels
	static final String LABEL_SMALL = "Small";
	/**
	 * Labels are plain English text, not resource keys, so they are not looked up in a bundle.
	 * Nothing here links a label to its code: the pairing goes by name only, for example
	 * LABEL_X_EXTRA_LONG with X_EXTRA_LONG (64).
	 */
	static final String LABEL_MEDIUM = "Medium";
	static final String LABEL_LARGE = "Large";
	static final String LABEL_EXTRA_LARGE = "Extra Large";
	static final String LABEL_UNKNOWN_SIZE = "Unknown Size";
	static final String LABEL_SHORT = "Short";
	static final String LABEL_NORMAL = "Normal";
	static final String LABEL_LONG = "Long";
	static final String LABEL_EXTRA_LONG = "Extra Long";
	static final String LABEL_X_EXTRA_LONG = "X Extra Long";
	static final String LABEL_UNKNOWN_LENGTH = "Unknown Length";
	static final String LABEL_NO = "No";
	static final String LABEL_YES = "Yes";


	// X-ray view
	
	static final int NOT_SET = 0;
	/**
	 * AP is 1 and LAT is 2, and XRAY_VIEW_ALL is 99, apart from both. NOT_SET shares the value 0
	 * with SMALL.
	 */
	static final int XRAY_VIEW_AP = 1;
	static final int XRAY_VIEW_LAT = 2;
	static final int XRAY_VIEW_ALL = 99;
	
	static final String NOT_SET_TEXT = "";

	
	// X-ray phase
	static final int XRAY_PHASE_PRE = 10; 
	/**
	 * Phase codes 10 and 11 differ from the view codes (0, 1, 2, 99) and the side codes (3 to 5),
	 * so all three groups can share one int field without clashing.
	 */
	static final int XRAY_PHASE_POST = 11;
	/**
	 * These texts are not compile-time constants. Each getString call runs when the interface is
	 * first initialized, which happens on the first read of a field like this one. They need the
	 * bundle field to be assigned already: Java initializes interface fields in textual order and
	 * rejects a simple-name forward reference, so the bundle field must stay above. If a lookup
	 * throws, that first read fails with ExceptionInInitializerError.
	 */
	static final String XRAY_PHASE_PRE_TEXT = mTemplateConstantsBundleForPrivateUse.getString("xrayphase_pre_txt");
	static final String XRAY_PHASE_POST_TEXT = mTemplateConstantsBundleForPrivateUse.getString("xrayphase_post_txt");
	/**
	 * The tooltip texts use separate keys from the short phase texts, so they can differ.
	 */
	static final String XRAY_PHASE_PRE_TIP = mTemplateConstantsBundleForPrivateUse.getString("tooltip_xrayphase_pre");
	static final String XRAY_PHASE_POST_TIP = mTemplateConstantsBundleForPrivateUse.getString("tooltip_xrayphase_post");

	
	// Side for frontal plane
	static final int LEFT_SIDE = 3;
	/**
	 * LEFT_SIDE shares the value 3 with EXTRA_LARGE, and RIGHT_SIDE and BILATERAL have their own
	 * values, 4 and 5.
	 */
	static final int RIGHT_SIDE = 4;
	static final int BILATERAL = 5;
	
	/**
	 * Unlike NOT_SET_TEXT, the "no side set" text comes from the bundle at run time, so it follows
	 * the same initialization rules as the phase texts.
	 */
	static final String NO_SET_SIDE_TEXT = mTemplateConstantsBundleForPrivateUse.getString("no_set_side");
	static final String LEFT_TEXT = mTemplateConstantsBundleForPrivateUse.getString("Left");
	static final String RIGHT_TEXT = mTemplateConstantsBundleForPrivateUse.getString("Right");
	static final String BILATERAL_TEXT = mTemplateConstantsBundleForPrivateUse.getString("Bilateral");
	/**
	 * Each side has a short text above and a tooltip here, and the two are fetched with different
	 * keys.
	 */
	static final String XRAY_LEFT_TIP = mTemplateConstantsBundleForPrivateUse.getString("Patient_Left_Side");
	static final String XRAY_RIGHT_TIP = mTemplateConstantsBundleForPrivateUse.getString("Patient_Right_Side");
	static final String XRAY_BILATERAL_TIP = mTemplateConstantsBundleForPrivateUse.getString("Patient_bilateral");

	
}
