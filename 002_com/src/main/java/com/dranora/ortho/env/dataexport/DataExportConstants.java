/*
 * Holds the shared names for data export templates: the version parts, element tag names,
 * attribute names and output separator strings. Implementing classes use them without
 * qualification. The DTD generator builds its element and attribute declarations from these
 * values, so changing a value changes the declared grammar, and templates that use the old name
 * stop matching the generated DTD.
 */
package com.dranora.ortho.env.dataexport;

/**
 * Common constants for the template export implementations
 * */
public interface DataExportConstants
{
//=============================================================================
// Definitions
//=============================================================================

	static final String DATAEXPORT_VERSION_MAJOR = "2";
	/**
	 * With the major part "2" and this minor part "0", getFilename in the DTD generator yields
	 * dataexport_2_0.dtd.
	 */
	static final String DATAEXPORT_VERSION_MINOR = "0";

	// Template structures
	static final String DATAEXPORT_TAG = "dataexport";
	/**
	 * The root must contain a title, and then either a table or a record.
	 */
	static final String TITLE_TAG = "title";
	static final String PATH_TAG = "path";
	static final String NAME_TAG = "name";
	static final String SERIES_TAG = "series";
	static final String TABLE_TAG = "table";
	static final String RECORD_TAG = "record";

	static final String REPORT_TAG = "report";
	static final String PATIENT_TAG = "patient";
	/**
	 * Only measurement_keys is declared as a container of measurement children; measurements is
	 * declared EMPTY in the generated DTD.
	 */
	static final String MEASUREMENT_KEYS_TAG = "measurement_keys";
	static final String MEASUREMENTS_TAG = "measurements";
	static final String TEMPLATES_TAG = "templates";

	static final String PROCEDURES_TAG = "procedures";
	static final String XRAYS_TAG = "xrays";

	static final String DATE_TAG = "date";
	static final String TIME_TAG = "time";
	static final String USER_TAG = "user";
	static final String INSTITUTION_TAG = "institution";

	static final String ID_TAG = "id";
	static final String PATIENT_NAME_TAG = "patient_name";
	static final String NATIONAL_ID_TAG = "national_id";
	static final String GENDER_TAG = "gender";
	static final String DATE_OF_BIRTH_TAG = "dob";

	static final String MEASUREMENT_TAG = "measurement";

	static final String MANUFACTURER_TAG = "manufacturer";
	static final String PROSTHESIS_TAG = "prosthesis";
	static final String PROSTHESIS_TYPE_TAG = "prosthesis_type";
	/**
	 * Shares the text "version" with VERSION_ATT, but one names an element and the other an
	 * attribute of the root, so the DTD keeps them apart.
	 */
	static final String TEMPLATE_VERSION_TAG = "version";
	static final String EXPIRY_DATE_TAG = "expiry_date";
	static final String SELECTION_DETAILS_TAG = "selection_details";

	/**
	 * These procedure, x-ray and part number names have no _TAG suffix, but the DTD uses them as
	 * element names just like the tags above.
	 */
	static final String PROCEDURE_NAME = "procedure_name";
	static final String PROCEDURE_PLANNED = "procedure_planned";
	static final String BODY_AREA = "body_area";
	static final String PROCEDURE_SIDE = "procedure_side";
	static final String CONTRALATERAL = "contralateral";

	static final String XRAY_NAME = "xray_name";
	static final String XRAY_VIEW = "xray_view";
	static final String XRAY_SIDE = "xray_side";
	static final String XRAY_WIDTH = "xray_width";
	static final String XRAY_HEIGHT = "xray_height";
	
	static final String PART_NUMBER = "part_number";
	
	
	/**
	 * The attribute names below go into ATTLIST declarations only, never into ELEMENT
	 * declarations.
	 */
	static final String VERSION_ATT = "version";
	static final String SILENT_SAVE_ATT = "silent_save";
	static final String FOLDER_ATT = "folder";
	static final String FILENAME_ATT = "filename";
	static final String MEASUREMENT_KEY_ATT = "key";
	static final String LABEL_ATT = "label";

	/**
	 * SEP holds a tab character and LN holds a newline.
	 */
	static final String SEP    = "\t";
	static final String LN    = "\n";
	static final String FVSTR = "*****";

	
}
