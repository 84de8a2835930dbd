/*
 * Builds the text of the external DTD that data export templates are checked against. Static
 * strings join the shared tag constants into element and attribute declarations. getDTDFileContent
 * appends them in a fixed order: the XML header and comment, the composite elements, the EMPTY
 * leaf elements, then the attribute lists. Only the list of allowed measurement key values is
 * computed at call time, from the visible static measurement keys sorted in their natural order.
 * No state is kept between calls, so each call builds a new builder.
 */
package com.dranora.ortho.env.dataexport;

import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the content of the external DTD file describing data export templates.
 */
public class DataExportDTDGenerator
implements DataExportConstants
{
//=============================================================================
// Definitions
//=============================================================================

	public static final String DTD_COMMENT_HEADER =
"<!--\n" +
"DTD for templates describing data export tables and records\n" +
"Copyright\u00a9 "+ "2007 Sample Vendor Inc. All rights reserved.\n" +
"-->\n";

//=====================================
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

	/**
	 * Requires a title first, then exactly one of table or record; a document with neither, or
	 * with both, does not validate.
	 */
	public static final String DATAEXPORT_ELEMENT =
		"<!ELEMENT " + DATAEXPORT_TAG + " (" + TITLE_TAG + ", ("+ TABLE_TAG + "|" + RECORD_TAG +"))>";

	public static final String TITLE_ELEMENT =
		"<!ELEMENT " + TITLE_TAG + " (#PCDATA)>";

	/**
	 * path and name are required and must come in that order; report and patient are optional. The
	 * trailing group allows at most one of measurement_keys or templates, and because each side
	 * has ?, it also allows neither.
	 */
	public static final String TABLE_ELEMENT =
		"<!ELEMENT " + TABLE_TAG + " (" + PATH_TAG + ", " + NAME_TAG + ", " + REPORT_TAG + "?, "
		+ PATIENT_TAG + "?, (" + MEASUREMENT_KEYS_TAG + "?|" + TEMPLATES_TAG + "?))>";

	/**
	 * The leading group allows a path and name pair, or a series, or nothing. The optional
	 * sections that follow must keep exactly this order.
	 */
	public static final String RECORD_ELEMENT =
		"<!ELEMENT " + RECORD_TAG + " (((" + PATH_TAG + ", " + NAME_TAG + ") | "
		+ SERIES_TAG + ")?, " + REPORT_TAG + "?, " + PATIENT_TAG + "?, "
		+ PROCEDURES_TAG + "?, " + XRAYS_TAG + "?, " + MEASUREMENTS_TAG + "?, "
		+ TEMPLATES_TAG + "?)>";

	public static final String REPORT_ELEMENT =
		"<!ELEMENT " + REPORT_TAG + " (" + DATE_TAG + "?, " + TIME_TAG + "?, "
		+ USER_TAG + "?, " + INSTITUTION_TAG + "?)>";

	public static final String PATIENT_ELEMENT =
		"<!ELEMENT " + PATIENT_TAG + " (" + ID_TAG + "?, " + PATIENT_NAME_TAG
		+ "?, " + NATIONAL_ID_TAG + "?, " + GENDER_TAG + "?, " + DATE_OF_BIRTH_TAG + "?)>";

	/**
	 * Allows zero or more measurement children, so an empty measurement_keys is valid.
	 */
	public static final String MEASUREMENT_KEYS_ELEMENT =
		"<!ELEMENT " + MEASUREMENT_KEYS_TAG + " (" + MEASUREMENT_TAG + "*)>";

	/**
	 * The order is enforced, so part_number must appear after expiry_date and before
	 * selection_details.
	 */
	public static final String TEMPLATES_ELEMENT =
		"<!ELEMENT " + TEMPLATES_TAG + " (" + MANUFACTURER_TAG + "?, "
		+ PROSTHESIS_TAG + "?, " + PROSTHESIS_TYPE_TAG + "?, " + TEMPLATE_VERSION_TAG + "?, "
		+ EXPIRY_DATE_TAG + "?, " + PART_NUMBER + "?, " + SELECTION_DETAILS_TAG + "?)>";

	public static final String PROCEDURES_ELEMENT =
		"<!ELEMENT " + PROCEDURES_TAG + " (" 
		+ PROCEDURE_NAME + "?, " + PROCEDURE_PLANNED + "?, " + BODY_AREA + "?, " + PROCEDURE_SIDE + "?, " + CONTRALATERAL + "?" 
		+ ")>";

	public static final String XRAYS_ELEMENT =
		"<!ELEMENT " + XRAYS_TAG + " (" 
		+ XRAY_NAME + "?, " + XRAY_VIEW + "?, " + XRAY_SIDE 
		+ "?, " + XRAY_WIDTH + "?, " + XRAY_HEIGHT + "?" 
		+ ")>";

	/**
	 * Each leaf listed here is declared EMPTY, so it may carry attributes but no text content.
	 * contralateral and measurements appear here but not in LABELED_ELEMENTS.
	 */
	public static final String[] EMPTY_ELEMENTS = {
		PATH_TAG, NAME_TAG, SERIES_TAG,
		DATE_TAG, TIME_TAG, USER_TAG, INSTITUTION_TAG,
		ID_TAG, PATIENT_NAME_TAG, NATIONAL_ID_TAG, GENDER_TAG, DATE_OF_BIRTH_TAG,
		MEASUREMENT_TAG,
		MANUFACTURER_TAG, PROSTHESIS_TAG, PROSTHESIS_TYPE_TAG, TEMPLATE_VERSION_TAG,
		EXPIRY_DATE_TAG, SELECTION_DETAILS_TAG, MEASUREMENTS_TAG,
		PROCEDURE_NAME, PROCEDURE_PLANNED, BODY_AREA, PROCEDURE_SIDE, CONTRALATERAL,
		XRAY_NAME, XRAY_VIEW, XRAY_SIDE, XRAY_WIDTH, XRAY_HEIGHT,
		PART_NUMBER
	};

	/**
	 * Both root attributes are required, and silent_save accepts only the literal values true or
	 * false.
	 */
	public static final String DATAEXPORT_ATTLIST =
		"<!ATTLIST " + DATAEXPORT_TAG +"\n" +
		"\t" + VERSION_ATT + "\t\t" + "CDATA" + "\t\t#REQUIRED\n" +
		"\t" + SILENT_SAVE_ATT + "\t\t" + "(true|false)" + "\t\t#REQUIRED\n" +
		">";

	/**
	 * A path element must carry a folder attribute, and a name element must carry a filename
	 * attribute.
	 */
	public static final String PATH_ATTLIST =
		"<!ATTLIST " + PATH_TAG + " " + FOLDER_ATT + " CDATA #REQUIRED>";

	public static final String NAME_ATTLIST =
		"<!ATTLIST " + NAME_TAG + " " + FILENAME_ATT + " CDATA #REQUIRED>";

	/**
	 * Each element listed here gets an optional label attribute. path, name, series, measurement,
	 * measurements and contralateral are left out, so a label on any of them does not validate.
	 */
	public static final String[] LABELED_ELEMENTS = {
		DATE_TAG, TIME_TAG, USER_TAG, INSTITUTION_TAG,
		ID_TAG, PATIENT_NAME_TAG, NATIONAL_ID_TAG, GENDER_TAG, DATE_OF_BIRTH_TAG,
		MANUFACTURER_TAG, PROSTHESIS_TAG, PROSTHESIS_TYPE_TAG, TEMPLATE_VERSION_TAG, 
		EXPIRY_DATE_TAG, SELECTION_DETAILS_TAG,
		PROCEDURE_NAME, PROCEDURE_PLANNED, BODY_AREA, PROCEDURE_SIDE,
		XRAY_NAME, XRAY_VIEW, XRAY_SIDE, XRAY_WIDTH, XRAY_HEIGHT,
		PART_NUMBER
	};

//=====================================
	public static final char NEWLINE = '\n';

//=============================================================================
// Publics
//=============================================================================

// Globals

	public static String getFilename()
	{
		// The literal "dataexport" here is written out directly rather than taken from
		// DATAEXPORT_TAG.
		return "dataexport" +
			"_" + DATAEXPORT_VERSION_MAJOR + "_" + DATAEXPORT_VERSION_MINOR +".dtd";
	}

	/**
	 * Returns the builder itself rather than a String, so the caller decides how to write it out.
	 */
	public static StringBuilder getDTDFileContent()
	{
		StringBuilder outputDTD = new StringBuilder();
		
		// The XML declaration must come first in the file; it declares the ISO-8859-1 encoding.
		outputDTD.append(XML_HEADER);
		outputDTD.append(NEWLINE);
		outputDTD.append(DTD_COMMENT_HEADER);
		outputDTD.append(NEWLINE);

//=====================================
		// Add elements section
		outputDTD.append(DATAEXPORT_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(TITLE_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(TABLE_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(RECORD_ELEMENT);
		outputDTD.append(NEWLINE);

		outputDTD.append(REPORT_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(PROCEDURES_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(XRAYS_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(PATIENT_ELEMENT);
		outputDTD.append(NEWLINE);

		outputDTD.append(MEASUREMENT_KEYS_ELEMENT);
		outputDTD.append(NEWLINE);
		outputDTD.append(TEMPLATES_ELEMENT);
		outputDTD.append(NEWLINE);
		// The doubled newlines only separate the sections and have no effect on the grammar.
		outputDTD.append(NEWLINE);

		// Empty elements
		for( int i=0; i<EMPTY_ELEMENTS.length; i++)
		{
			String elem = EMPTY_ELEMENTS[i];
			// For example, PATH_TAG produces the line <!ELEMENT path EMPTY>.
			outputDTD.append("<!ELEMENT " + elem + " EMPTY" + ">");
			outputDTD.append(NEWLINE);
		}
		outputDTD.append(NEWLINE);
		outputDTD.append(NEWLINE);

//=====================================
		// Add attributes list section
		outputDTD.append(DATAEXPORT_ATTLIST);
		outputDTD.append(NEWLINE);
		outputDTD.append(PATH_ATTLIST);
		outputDTD.append(NEWLINE);
		outputDTD.append(NAME_ATTLIST);
		outputDTD.append(NEWLINE);

		// Enumeration of the visible measurement keys, sorted
		StringBuffer keySB = new StringBuffer();
		// The list is copied before sorting, so the list returned by getVisibleKeys keeps its
		// order. The copy's element type also lets Collections.sort use MeasurementKey's natural
		// ordering.
		List<? extends MeasurementKey> unsortableKeys = StaticMeasurementKey.getVisibleKeys();
		List<MeasurementKey> sortedKeys = new ArrayList<MeasurementKey>( unsortableKeys );
		Collections.sort( sortedKeys );
		for( MeasurementKey key : sortedKeys )
		{
			// The bar is added only between entries: keys A, B and C give "A|B|C". With no visible
			// keys, the parentheses stay empty.
			if( keySB.length() > 0 )
			{
				keySB.append('|');
			}
			keySB.append(key.getKey());
		}
		// Every measurement must carry a key whose value is one of the enumerated keys, so each
		// key string has to be a valid XML name token.
		outputDTD.append("<!ATTLIST " + MEASUREMENT_TAG + " " +
			MEASUREMENT_KEY_ATT + " (" + keySB + ") #REQUIRED>");
		outputDTD.append(NEWLINE);
		outputDTD.append(NEWLINE);

		// Labeled elements
		for( int i=0; i<LABELED_ELEMENTS.length; i++)
		{
			String elem = LABELED_ELEMENTS[i];
			// label is CDATA #IMPLIED: it is optional and may hold free text.
			outputDTD.append("<!ATTLIST " + elem + " " +
				LABEL_ATT + " CDATA #IMPLIED>");
			outputDTD.append(NEWLINE);
		}

//=====================================

		return outputDTD;
	}

}
