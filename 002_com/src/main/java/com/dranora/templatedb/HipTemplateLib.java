/*
 * Maps one hip template library record onto the prosthesis spec of a HipJointDBRecord, using the
 * numeric component ID to decide which headings to read. makeRecord takes the spec from the record
 * and applies setParams with the whole library record. Then, for each heading that matters to that
 * component, it reads the value and skips it if it is null or empty. Otherwise it passes the value
 * either to setFieldUK with an ID constant or to a dedicated measure setter. IDs 1, 2, 6, 100,
 * 101, 102 and 103 are handled, and any other ID throws IllegalArgumentException. The heading
 * constants below are the names looked up in the library record, and several cases read the same
 * heading.
 */
package com.dranora.templatedb;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.manufacturer.HipJointDBRecord;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.text.ParseException;

/**
 * Adds only the hip-specific makeRecord to MfrTemplateLib; both constructors just delegate to the
 * superclass.
 */
public class HipTemplateLib extends MfrTemplateLib {
	// Stem fields
	public static final String SIZE_FIELD_HEADING = "Size";
	/**
	 * Headings starting with mm go to the dedicated ...Measure setters, while plain headings such
	 * as Size, Offset, Length, Type, Style and Surface go to setFieldUK. The same heading name can
	 * be stored under a different ID depending on the component case.
	 */
	public static final String STEM_MM_DIAM_FIELD_HEADING = "mmStemDiam";
	public static final String STEM_ANGLE_HEADING = "TaperAngle";
	public static final String OFFSET_FIELD_HEADING = "Offset";
	public static final String OFFSET_MM_FIELD_HEADING = "mmOffset";
	public static final String NECK_ANGLE_FIELD_HEADING = "NeckAngle";
	public static final String TYPE_FIELD_HEADING = "Type";
	public static final String STYLE_FIELD_HEADING = "Style";
	public static final String SURFACE_FIELD_HEADING = "Surface";
	public static final String STEM_LENGTH_FIELD_HEADING = "Length";
	public static final String STEM_MM_LENGTH_FIELD_HEADING = "mmLength";
	public static final String INVARIANT_OFFSET_MM_FIELD_HEADING = "mmInvariantOffset";
	
	/**
	 * Read by two cases: stem records (ID 1) pass it to setStemTaperMeasure and sleeve records (ID
	 * 100) pass it to setSleeveTaperMeasure.
	 */
	public static final String SLEEVE_MM_INTDIAM_FIELD_HEADING = "mmSleeveID";
	
	// Acetabular Plug fields
	public static final String PLUG_SIZE_FIELD_HEADING = "PlugSize";
	public static final String PLUG_DIAM_MM_FIELD_HEADING = "mmPlugDiam";
	public static final String PLUG_GAP_MM_FIELD_HEADING = "mmPlugGap";
	
	// Femoral Head fields (also used for modular neck heads)
	public static final String HEAD_SIZE_FIELD_HEADING = "HeadSize";
	/**
	 * HeadLength and mmHeadLength are read only for neck records (ID 101).
	 */
	public static final String HEAD_LENGTH_FIELD_HEADING = "HeadLength";
	public static final String HEAD_LENGTH_MM_FIELD_HEADING = "mmHeadLength";
	public static final String HEAD_SIZE_MM_FIELD_HEADING = "mmHeadDiam";

	// Acetabular Shell Fields
	public static final String SHELL_SIZE_FIELD_HEADING = "Shell Size";
	public static final String SHELL_SIZE_MM_FIELD_HEADING = "mmShellDiam";
	public static final String SHELL_PROFILE_FIELD_HEADING = "Profile";
	/**
	 * These alias the stem headings, so a Style or Surface value in a head record (ID 2 or 6) is
	 * stored under SHELL_STYLE_ID or SHELL_SURFACE_ID instead of the stem IDs.
	 */
	public static final String SHELL_STYLE_FIELD_HEADING = STYLE_FIELD_HEADING;
	public static final String SHELL_SURFACE_FIELD_HEADING = SURFACE_FIELD_HEADING;
	public static final String SPECIAL_FIELD_HEADING = "Special";
	
	public HipTemplateLib() { super(); }
	public HipTemplateLib(MfrTemplateLib tmpLib) { super(tmpLib); }
	
	
	//==============================================================================
	/**
	 * Process a template record to put forward a HipJointDBRecord of the appropriate
	 * type according to the component type in the template record.  This record can
	 * subsequently be added to the DB for this implant vendor.
	 * @param  componentID		The part type ID for this component (defined in
	 * 							template file).
	 * @param libRec			The TemplateLibRecord from which to extract
	 * 							field-specific information for the proper TemplateDBRecord
	 * 							sub-class.
	 * @param dbRec				A HipJointDBRecord entry, to be configured for the particular type
	 * 							of component to be added.
	 */
	protected TemplateDBRecord makeRecord(int componentID,
			TemplateLibRecord libRec, HipJointDBRecord dbRec) {
		// The cast requires dbRec to carry a HipProsthesisSpec, or a ClassCastException is thrown
		// before any field is read. setParams gets the whole library record first, and the
		// per-heading setters in the switch run after it.
		HipProsthesisSpec prosSpec = (HipProsthesisSpec)dbRec.getProsthesisSpec();
		prosSpec.setParams(libRec);
		
		String val;
		
		// Each case follows one pattern: fetch the heading, cast it to String, and call the setter
		// only when the value is non-null and non-empty. A missing or blank heading therefore
		// leaves that spec field untouched by this method, and a stored value that is not a String
		// makes the cast throw.
		switch (componentID) {
		//
		// Stem component
		//
		case 1: {
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(STEM_DIAM_ID, val);
			if ((val = (String)libRec.get(STEM_MM_DIAM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setStemDiamMeasure(val);
			if ((val = (String)libRec.get(STEM_ANGLE_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setStemAngle(val);
			if ((val = (String)libRec.get(OFFSET_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(STEM_OFFS_ID, val);			
			if ((val = (String)libRec.get(NECK_ANGLE_FIELD_HEADING)) != null
					&& (!val.equals(""))) {
				// Check if neck angle needs to be flipped (sign changed) for this component.
				if (libRec.getDrawnSide() == 4) {
					// For drawn side 4 the stored angle's sign is negated. For example, "135" is
					// parsed to 135.0, negated to -135.0, and formatted back by asStringUK before
					// being stored.
					try {
						double neckAngle = NumberParser.parseDoubleUK(val);
						neckAngle = -neckAngle;
						val = NumberParser.asStringUK(neckAngle);
					}
					catch (ParseException e) {
						// On a parse failure val still holds the text as read, so setNeckAngle
						// below receives the unflipped value and only a log entry records the
						// problem.
						Log.reportException(e);
					}
				}
				prosSpec.setNeckAngle(val);
			}
			if ((val = (String)libRec.get(SLEEVE_MM_INTDIAM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setStemTaperMeasure(val);
			if ((val = (String)libRec.get(STEM_LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(HIP_STEM_LENGTH_ID, val);			
			if ((val = (String)libRec.get(STEM_MM_LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setStemLengthMeasure(val);			
			// mmInvariantOffset is read by both the stem case and the head cases (2 and 6), each
			// time through setInvariantOffsetMeasure.
			if ((val = (String)libRec.get(INVARIANT_OFFSET_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setInvariantOffsetMeasure(val);			
			if ((val = (String)libRec.get(OFFSET_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setOffsetMeasure(val);			
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(STEM_TYPE_ID, val);			
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(STEM_STYLE_ID, val);			
			if ((val = (String)libRec.get(SURFACE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(STEM_SURFACE_ID, val);			

			break;
		}
		
		//
		// Femoral Head component or modular neck head
		//
		case 2:
		// Femoral heads (2) and modular neck heads (6) share one body. HeadSize is stored under
		// SHELL_SOCKET_ID, and the shell size, profile, style and surface headings are also read
		// here.
		case 6: {
			if ((val = (String)libRec.get(HEAD_SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHELL_SOCKET_ID, val);
			if ((val = (String)libRec.get(HEAD_SIZE_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setHeadDiameterMeasure(val);
			if ((val = (String)libRec.get(SHELL_SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHELL_SIZE_ID, val);
			if ((val = (String)libRec.get(SHELL_SIZE_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setShellSizeMeasure(val);
			if ((val = (String)libRec.get(SHELL_PROFILE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHELL_PROFILE_ID, val);
			if ((val = (String)libRec.get(SHELL_STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHELL_STYLE_ID, val);			
			if ((val = (String)libRec.get(SHELL_SURFACE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHELL_SURFACE_ID, val);
			if ((val = (String)libRec.get(INVARIANT_OFFSET_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setInvariantOffsetMeasure(val);
			break;
		}
		
		//
		// Stem sleeve records
		//
		case 100: {
			// In this case Size is stored under SLEEVE_DIAM_ID, not STEM_DIAM_ID as in the stem
			// case, and the type, style and surface headings map to the SLEEVE_ IDs.
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SLEEVE_DIAM_ID, val);
			if ((val = (String)libRec.get(SLEEVE_MM_INTDIAM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setSleeveTaperMeasure(val);
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SLEEVE_TYPE_ID, val);			
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SLEEVE_STYLE_ID, val);			
			if ((val = (String)libRec.get(SURFACE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SLEEVE_SURFACE_ID, val);			

			break;
		}
		
		//
		// Neck record
		//
		case 101: {
			// One HeadSize value feeds both SHELL_SOCKET_ID and the head diameter measure. The
			// head cases (2 and 6) instead take the measure from the separate mmHeadDiam heading.
			if ((val = (String)libRec.get(HEAD_SIZE_FIELD_HEADING)) != null
					&& (!val.equals(""))) {
				prosSpec.setFieldUK(SHELL_SOCKET_ID, val);
				prosSpec.setHeadDiameterMeasure(val);
			}
			if ((val = (String)libRec.get(HEAD_LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(HEAD_LENGTH_ID, val);			
			if ((val = (String)libRec.get(HEAD_LENGTH_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setHeadLengthMeasure(val);			
			break;
		}
		
		//
		// Plug record
		//
		case 102: {
			// Each of the three plug headings is optional, so a plug record with none of them
			// returns dbRec with only setParams applied.
			if ((val = (String)libRec.get(PLUG_SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(PLUG_DIAM_ID, val);
			if ((val = (String)libRec.get(PLUG_DIAM_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setPlugDiameterMeasure(val);
			if ((val = (String)libRec.get(PLUG_GAP_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setPlugGapMeasure(val);
			break;
		}
		
		//
		// Acetabular Liner
		//
		case 103: {
			// This case reads the same headings as the stem case (Size, mmStemDiam, Length,
			// mmLength, Type, Style, Surface), but it stores the text values under the SHAFT_ IDs.
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHAFT_DIAM_ID, val);
			if ((val = (String)libRec.get(STEM_MM_DIAM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setStemDiamMeasure(val);
			if ((val = (String)libRec.get(STEM_LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHAFT_LENGTH_ID, val);			
			if ((val = (String)libRec.get(STEM_MM_LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setStemLengthMeasure(val);			
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHAFT_TYPE_ID, val);			
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHAFT_STYLE_ID, val);			
			if ((val = (String)libRec.get(SURFACE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(SHAFT_SURFACE_ID, val);			
			break;
		}
		
		default:
			// setParams has already been applied to the spec by the time this is thrown, so an
			// unknown ID leaves dbRec's spec changed by setParams.
			throw new IllegalArgumentException("HipTemplateLib.makeRecord()" +
					" got an unknown part ID (" + componentID + ")");
		}		
		
		// Returns the same dbRec instance that was passed in, and no new record is created.
		return dbRec;
		
	}
}
