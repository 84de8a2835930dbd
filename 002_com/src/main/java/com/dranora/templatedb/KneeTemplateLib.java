/*
 * Maps one knee template library record onto the KneeProsthesisSpec of a KneeTemplateDBRecord,
 * choosing the headings to read from the component ID. makeRecord takes the spec from the record,
 * applies setParams with the whole library record, and then reads per-component headings. It skips
 * null or empty values and hands the rest to setFieldUK or to a measure or angle setter. IDs 3, 4,
 * 5 and 7 are handled, and any other ID throws IllegalArgumentException.
 */
package com.dranora.templatedb;

import com.dranora.ortho.manufacturer.KneeProsthesisSpec;
import com.dranora.ortho.manufacturer.KneeTemplateDBRecord;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

public class KneeTemplateLib extends MfrTemplateLib {
	// Template field headings
	public static final String SIZE_FIELD_HEADING = "Size";
	public static final String LENGTH_FIELD_HEADING = "Length";
	/**
	 * Headings ending in MM go to ...Measure setters, and most others go to setFieldUK. Angle is
	 * the exception: it goes to setValgusAngle for femoral parts (3) and to setPosteriorSlopeAngle
	 * for tibial trays (4).
	 */
	public static final String WIDTH_MM_FIELD_HEADING = "WidthMM";
	public static final String LENGTH_MM_FIELD_HEADING = "LengthMM";
	public static final String THICKNESS_FIELD_HEADING = "ThicknessMM";
	public static final String ANGLE_FIELD_HEADING = "Angle";
	public static final String POST_ANT_DISTANCE_FIELD_HEADING = "PostAntDistance";
	public static final String TIBIAL_INSERT_JUMP_HEADING = "InsertJumpMM";
	public static final String ANTERIOR_JUMP_HEADING = "AnteriorJumpMM";
	public static final String SURFACE_FIELD_HEADING = "Surface";
	/**
	 * Coating is read only as a fallback for Surface, in femoral (3) and tibial tray (4) records.
	 */
	public static final String COATING_FIELD_HEADING = "Coating";
	public static final String STYLE_FIELD_HEADING = "Style";
	public static final String TYPE_FIELD_HEADING = "Type";
	
	/**
	 * Both constructors only delegate to MfrTemplateLib, and the second takes an existing library.
	 */
	public KneeTemplateLib() { super(); }
	public KneeTemplateLib(MfrTemplateLib tmpLib) { super(tmpLib); }

	
	//==============================================================================
	/**
	 * Process a template record to put forward a KneeTemplateDBRecord of the appropriate
	 * type according to the component type in the template record.  This record can
	 * subsequently be added to the DB for this prosthesis vendor.
	 * @param  componentID		The part type ID for this component (defined in
	 * 							template file).
	 * @param libRec			The TemplateLibRecord from which to extract
	 * 							field-specific information for the proper TemplateDBRecord
	 * 							sub-class.
	 * @param dbRec				A KneeTemplateDBRecord entry, to be configured for the particular type
	 * 							of component to be added.
	 */
	protected TemplateDBRecord makeRecord(int componentID,
			TemplateLibRecord libRec, KneeTemplateDBRecord dbRec) {
		// The cast requires dbRec to carry a KneeProsthesisSpec. setParams runs on the whole
		// library record before the per-heading setters in the switch.
		KneeProsthesisSpec prosSpec = (KneeProsthesisSpec)dbRec.getProsthesisSpec();
		prosSpec.setParams(libRec);
		
		String val;
		
		// Every heading is fetched, cast to String, and applied only when it is non-null and
		// non-empty, so a blank cell leaves that spec field untouched by this method.
		switch (componentID) {
		//
		// Femoral component
		//
		case 3: {
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_SIZE_ID, val);
			if ((val = (String)libRec.get(WIDTH_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFemoralWidthMeasure(val);
			if ((val = (String)libRec.get(ANGLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setValgusAngle(val);			
			if ((val = (String)libRec.get(POST_ANT_DISTANCE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setAnteriorDistanceMeasure(val);			
			// LengthMM and Length are independent: the first sets the femoral stem length measure
			// and the second the FEM_STEM_LENGTH_ID text, and either may be absent.
			if ((val = (String)libRec.get(LENGTH_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFemStemLengthMeasure(val);			
			if ((val = (String)libRec.get(LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_STEM_LENGTH_ID, val);
			// Because of the else-if, Coating is consulted only when Surface is missing or empty.
			// For example, Surface="" with Coating="HA" stores "HA" under FEM_SURFACE_ID, while a
			// non-empty Surface wins and Coating is never read.
			if ((val = (String)libRec.get(SURFACE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_SURFACE_ID, val);
			else if ((val = (String)libRec.get(COATING_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_SURFACE_ID, val);
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_STYLE_ID, val);
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_TYPE_ID, val);
			// AnteriorJumpMM is read in all four handled cases, each time through
			// setAnteriorJumpMeasure.
			if ((val = (String)libRec.get(ANTERIOR_JUMP_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setAnteriorJumpMeasure(val);			

			break;
		}
		
		//
		// Tibial Tray component
		//
		case 4: {
			// Tray size is stored under TIB_SIZE_ID, the same ID the insert case (5) uses for its
			// Size.
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_SIZE_ID, val);
			if ((val = (String)libRec.get(WIDTH_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setTibialWidthMeasure(val);
			if ((val = (String)libRec.get(LENGTH_MM_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setTibStemLengthMeasure(val);			
			if ((val = (String)libRec.get(LENGTH_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_STEM_LENGTH_ID, val);
			// ThicknessMM is stored twice, as a measure and as the TIB_COMP_THICKNESS_ID text.
			// Inserts and patellas do the same with their own setter and ID.
			if ((val = (String)libRec.get(THICKNESS_FIELD_HEADING)) != null
					&& (!val.equals(""))) {
				prosSpec.setTibThicknessMeasure(val);
				prosSpec.setFieldUK(TIB_COMP_THICKNESS_ID, val);
			}
			if ((val = (String)libRec.get(ANGLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setPosteriorSlopeAngle(val);			
			if ((val = (String)libRec.get(ANTERIOR_JUMP_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setAnteriorJumpMeasure(val);
			// This applies the same Surface-then-Coating fallback as the femoral case, but under
			// TIB_SURFACE_ID.
			if ((val = (String)libRec.get(SURFACE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_SURFACE_ID, val);
			else if ((val = (String)libRec.get(COATING_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_SURFACE_ID, val);
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_STYLE_ID, val);
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_TYPE_ID, val);
			break;
		}

		//
		// Polyethylene insert records
		//
		case 5: {
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_SIZE_ID, val);
			if ((val = (String)libRec.get(THICKNESS_FIELD_HEADING)) != null
					&& (!val.equals(""))) {
				prosSpec.setInsertThicknessMeasure(val);
				prosSpec.setFieldUK(TIB_INSRT_THICKNESS_ID, val);
			}
			// InsertJumpMM is read only for inserts and goes to setTibialInsertJumpMeasure.
			if ((val = (String)libRec.get(TIBIAL_INSERT_JUMP_HEADING)) != null
					&& (!val.equals(""))) {
				prosSpec.setTibialInsertJumpMeasure(val);
			}
			if ((val = (String)libRec.get(ANTERIOR_JUMP_HEADING)) != null
					&& (!val.equals(""))) {
				prosSpec.setAnteriorJumpMeasure(val);
			}
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_INSERT_STYLE_ID, val);
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(TIB_INSERT_TYPE_ID, val);			

			break;
		}
		
		//
		// Patella component
		//
		case 7: {
			// Patella records reuse the femoral IDs: Size goes to FEM_SIZE_ID, thickness goes to
			// FEM_THICKNESS_ID, and Type and Style go to the FEM_BEARING_ IDs.
			if ((val = (String)libRec.get(SIZE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_SIZE_ID, val);
			if ((val = (String)libRec.get(THICKNESS_FIELD_HEADING)) != null
					&& (!val.equals(""))) {
				prosSpec.setFemThicknessMeasure(val);
				prosSpec.setFieldUK(FEM_THICKNESS_ID, val);
			}
			if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_BEARING_TYPE_ID, val);
			if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setFieldUK(FEM_BEARING_STYLE_ID, val);			
			if ((val = (String)libRec.get(ANTERIOR_JUMP_HEADING)) != null
					&& (!val.equals("")))
				prosSpec.setAnteriorJumpMeasure(val);
						
			break;
		}
		default:
			// setParams has already run on the spec when this is thrown, so an unknown ID still
			// leaves dbRec's spec changed by setParams.
			throw new IllegalArgumentException("KneeTemplateLib.scanForParts()" +
					" got an unknown part ID (" + componentID + ")");

		}
		
		// Returns the same dbRec instance that was passed in.
		return dbRec;
	}

}
