/*
 * Holds only int keys for archive entries, grouped into numeric families by their leading digits:
 * -1xxxxx for rigid body and shape data, -2xxxxx for type lists, -3xxxxx for custom fields,
 * -4xxxxx for version data, -5xxxxx for map entries and -6xxxxx for the OV model, plus a few
 * positive old keys. No two constants here share a value. Being compile-time constants, they are
 * copied into each class that reads them, so a changed value reaches those classes only after they
 * are recompiled.
 */
package com.dranora.archive;

/** Keys for DranoRa archive XML. */
public final class DranoRaArchiveKeys {
    /**
     * The private constructor, together with the final class, keeps the class from being created
     * or subclassed, so the keys are reached only through the class name.
     */
    private DranoRaArchiveKeys() { /* Do not instantiate */}

    /**
     * Rigid body keys start at -100000, and each related group starts on its own multiple of 100,
     * from -100100 for location items up to -100600, with its members counting down by one from
     * that base.
     */
    public static final int BASIC_RIGID_BODY_ARC = -100000;
    public static final int BRB_LOCATION_ITEM_ARC = -100001;
    public static final int BRB_PIVOT_ARC = -100002;
    public static final int BRB_TO_EXTERN_TRANSFORM_ARC = -100003;
    public static final int BRB_TO_INTERN_TRANSFORM_ARC = -100004;
    // Array Keys
    public static final int BRB_LOCATION_ITEM_KEY_ARC = -100100;
    // Location Item
    public static final int BRB_LOCATION_ITEM_X_ARC = -100101;
    public static final int BRB_LOCATION_ITEM_Y_ARC = -100102;

    /**
     * Hinge keys fill -100200 to -100211 with no gaps, so a new hinge key would take -100212 to
     * stay inside this block ahead of -100300.
     */
    public static final int HINGE_ARC = -100200;
    public static final int HINGE_BODY_U_KEY_ARC = -100201;
    public static final int HINGE_BODY_V_KEY_ARC = -100202;
    public static final int HINGE_END_U_POINT_ARC = -100203;
    public static final int HINGE_END_V_POINT_ARC = -100204;
    public static final int HINGE_LENGTH_U_ARC = -100205;
    public static final int HINGE_LENGTH_V_ARC = -100206;
    public static final int HINGE_PREV_AXIS_ANGLE_ARC = -100207;
    public static final int HINGE_PREV_HINGE_POINT_POINT_ARC = -100208;
    public static final int HINGE_CONSTRAINT_ARC = -100209;
    public static final int HINGE_BODY_U_ARC = -100210;
    public static final int HINGE_BODY_V_ARC = -100211;

    /**
     * Jointed triangle keys run from -100300 to -100310, and each left/right or active/passive
     * pair takes adjacent values.
     */
    public static final int JOINTED_TRIANGLES_ARC = -100300;
    public static final int JT_LEFT_HINGE_ARC = -100301;
    public static final int JT_RIGHT_HINGE_ARC = -100302;
    public static final int JT_ACTIVE_LEFT_SHAPE_ARC = -100303;
    public static final int JT_PASSIVE_LEFT_SHAPE_ARC = -100304;
    public static final int JT_ACTIVE_RIGHT_SHAPE_ARC = -100305;
    public static final int JT_PASSIVE_RIGHT_SHAPE_ARC = -100306;
    public static final int JT_ACTIVE_SHAPE_ARC = -100307;
    public static final int JT_PASSIVE_SHAPE_ARC = -100308;
    public static final int JT_ACTIVE_TRIANGLE_ARC = -100309;
    public static final int JT_PASSIVE_TRIANGLE_ARC = -100310;

    /**
     * Hinge controlled shape keys fill -100400 to -100409 without gaps.
     */
    public static final int HINGE_CONTROLLED_SHAPE_ARC = -100400;
    public static final int HCS_TRANSFORM_ARC = -100401;
    public static final int HCS_ORIGIN_ARC = -100402;
    public static final int HCS_END_ARC = -100403;
    public static final int HCS_AXIS_X_ARC = -100404;
    public static final int HCS_AXIS_Y_ARC = -100405;
    public static final int HCS_IS_LEFT_ARC = -100406;
    public static final int HCS_ID_ARC = -100407;
    public static final int HCS_NUM_ARC = -100408;
    public static final int HCS_INNER_LEFT_ACTIVE_ARC = -100409;

    /**
     * Proxy keys use -100500 to -100504, and the shape path key sits at -100601, directly after
     * its group key -100600.
     */
    public static final int PROXY_RIGID_BODY_SHAPE_ARC = -100500;
    public static final int PRB_ORIGIN_X_ARC = -100501;
    public static final int PRB_ORIGIN_Y_ARC = -100502;
    public static final int PRB_ROTATION_ARC = -100503;
    public static final int PRB_ID_ARC = -100504;

    public static final int BASIC_RIGID_BODY_SHAPE_ARC = -100600;
    public static final int BRB_SHAPE_PATH_ARC = -100601;

    /**
     * TYPELIST_ARC and its key entry take -200000 and -200001, then each list type from
     * BODY_AREA_ARC to DISPLAY_ORDER_ARC is spaced by 10 (-200010, -200020, up to -200160).
     */
    public static final int TYPELIST_ARC = -200000;
    public static final int TYPELIST_KEY_ARC = -200001;
    public static final int BODY_AREA_ARC = -200010;
    public static final int BODY_AXIS_ARC = -200020;
    public static final int BODY_LATERALITY_ARC = -200030;
    public static final int COLOUR_ARC = -200040;
    public static final int IMAGE_LATERALITY_ARC = -200050;
    public static final int LIFE_STAGE_ARC = -200060;
    public static final int MEAS_LATERALITY_ARC = -200070;
    public static final int ORIENTATION_ARC = -200080;
    public static final int PROC_LATERALITY_ARC = -200090;
    public static final int PROC_TYPE_ARC = -200100;
    public static final int SCREW_TYPE_ARC = -200110;
    public static final int SIDE_ARC = -200120;
    public static final int USER_GROUP_ARC = -200130;
    public static final int XRAY_VIEW_ARC = -200140;
    public static final int BODY_PLANE_ARC = -200150;

    public static final int DISPLAY_ORDER_ARC = -200160;
/**
 * The spacing of 10 holds up to ASSEMBLY_NAME_ARC at -200180; from LIMB_END_ARC onward the step is
 * one, giving -200181 through -200190 with no gaps.
 */
public static final int PROSTHESIS_NAME_ARC = -200170;
public static final int ASSEMBLY_NAME_ARC = -200180;
public static final int LIMB_END_ARC = -200181;
public static final int OSTEOTOMY_TYPE_ARC = -200182;
public static final int LIMB_RELATIVE_DIRECTION_ARC = -200183;
public static final int FLEXIBILITY_STATE_ARC = -200184;
public static final int FONT_TYPE_ARC = -200185;
public static final int AXIS_DEFINER_TYPE_ARC = -200186;

    /**
     * SPECIES_ARC_PRE_MARS (-200187) and SPECIES_ARC (-200190) are separate values, so each is its
     * own key even though both names carry the species name.
     */
    public static final int SPECIES_ARC_PRE_MARS = -200187;

    public static final int COMPASS_DIRECTION_ARC = -200188;
public static final int VERTEBRA_TYPE_ARC = -200189;

    public static final int SPECIES_ARC = -200190;

    /**
     * Custom field keys nest by range: -300000 to -300002 for the form itself, -301000 onward for
     * a section, -301100 onward for a section entry, and -310000 onward for the entry type.
     */
    public static final int CUSTOM_FIELDS_ARC = -300000;
public static final int CUSTOM_FIELDS_TITLE_ARC = -300001;
public static final int CUSTOM_FIELDS_VERSION_ARC = -300002;
public static final int CUSTOM_FIELDS_SECTION_ARC = -301000;
public static final int CUSTOM_FIELDS_SECTION_LABEL_ARC = -301001;
public static final int CUSTOM_FIELDS_SECTION_TOOLTIP_ARC = -301002;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_ARC = -301100;
/**
 * No constant uses -301101, so the entry attribute keys begin at -301102, one past the gap after
 * the entry key -301100.
 */
public static final int CUSTOM_FIELDS_SECTION_ENTRY_POSITION_ARC = -301102;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_LABEL_ARC = -301103;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_POSTLABEL_ARC = -301104;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TOOLTIP_ARC = -301105;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_ROWS_ARC = -301106;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_MINVALUE_ARC = -301107;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_MAXVALUE_ARC = -301108;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_SIZE_ARC = -301109;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_VALUES_ARC = -301110;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_VALUE_ARC = -301111;
/**
 * The entry type values -310001 to -310009 follow their group key -310000 in order, from NOTSET to
 * INTEGERFIELD, one value per kind of field.
 */
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_ARC = -310000;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_NOTSET_ARC = -310001;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_SEPARATOR_ARC = -310002;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_COMBOBOX_ARC = -310003;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_CHECKBOX_ARC = -310004;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_TEXTFIELD_ARC = -310005;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_TEXTAREA_ARC = -310006;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_RADIOBUTTON_ARC = -310007;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_TIMEFIELD_ARC = -310008;
public static final int CUSTOM_FIELDS_SECTION_ENTRY_TYPE_INTEGERFIELD_ARC = -310009;

    /**
     * Version translator keys take -400000 for the group and -400001 to -400008 for the version
     * parts and flags.
     */
    public static final int VERSION_TRANSLATOR_ARC = -400000;
    public static final int VERSION_TRANSLATOR_MAJOR_ARC = -400001;
    public static final int VERSION_TRANSLATOR_MINOR_ARC = -400002;
    public static final int VERSION_TRANSLATOR_PATCH_ARC = -400003;
    public static final int VERSION_TRANSLATOR_RELEASETYPE_ARC = -400004;
    public static final int VERSION_TRANSLATOR_TYPEVERSION_ARC = -400005;
    public static final int VERSION_TRANSLATOR_BUILDTYPE_ARC = -400006;
    public static final int VERSION_TRANSLATOR_ISDEMO_ARC = -400007;
    public static final int VERSION_TRANSLATOR_ISSERVER_ARC = -400008;

    /** Keys for archiving a map as a list of map entries, each with a key and a value. */
    public static final int ARCHIVABLE_MAP_ENTRY = -500000;
    /**
     * The key and value of an entry use the two values right after ARCHIVABLE_MAP_ENTRY, -500001
     * and -500002.
     */
    public static final int ARCHIVABLE_MAP_ENTRY_KEY = -500001;
    public static final int ARCHIVABLE_MAP_ENTRY_VALUE = -500002;


    /**
     * The old keys from here through LIFE_STAGE_OLD_VALUE_ARC are positive, from 11030 to 11201,
     * so none of them can equal any of the negative values used by every other key in this class.
     */
    public static final int PROCEDURE_TYPE_OLD_ARC = 11030;
    public static final int PROCEDURE_TYPE_OLD_VALUE_ARC = 11031;

    /**
     * BODY_AREA_OLD_ARC at 11100 is followed by two values, 11101 and 11102, while the other old
     * groups have one each.
     */
    public static final int BODY_AREA_OLD_ARC = 11100;
    public static final int BODY_AREA_VALUE_OLD_ARC = 11101;
    public static final int BODY_AREA_TYPE_OLD_ARC = 11102;

    public static final int LIFE_STAGE_OLD_ARC = 11200;
    public static final int LIFE_STAGE_OLD_VALUE_ARC = 11201;

    /**
     * The OV model keys open the -600000 family, the lowest values in this class.
     */
    public static final int OV_MODEL_ARC = -600000;
    public static final int OV_MODEL_PROPERTIES_ARC = -600001;

}
