/*
 * Turns library records of a trauma product into hole definitions, and applies per-case hole
 * values and screw columns to a prosthesis spec. scanForHoles, run lazily by the first makeHoles
 * call, builds a map from HoleID to a ProsthesisHole parsed from each record whose part type is
 * Hole. makeHoles then reads colon-separated lists on a case record, where the n-th value belongs
 * to the n-th entry of its HoleID list, and passes each value with a field ID to the spec's
 * setHole. addCommonFields separately copies screw diameter, length, type and style columns into
 * the spec for component 1001.
 */
package com.dranora.ortho.trauma;

import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used for the set of {@link TemplateLibRecord}s which are
 * models for trauma prostheses, including their screw fields and the holes
 * they define.
 */
public abstract class TraumaTemplateLib extends MfrTemplateLib {

	public TraumaTemplateLib() {
		super();
	}
	
	public TraumaTemplateLib(MfrTemplateLib lib) {
		super(lib);
	}
	
	/** Column headings as used in the technical data files */

	private static final String HOLE_ID = "HoleID";
	/**
	 * On a case record the hole columns hold colon-separated lists aligned with its HoleID list,
	 * while on a Hole record each is parsed as a single value.
	 */
	private static final String HOLE_DIAMETERS = "HDiam";
	private static final String HOLE_ANGULAR_FREEDOMS = "HSlop";
	private static final String HOLE_TYPES = "HType";
	private static final String HOLE_LENGTHS = "HLen";
	private static final String SLOT_LENGTHS = "HSlot";
	private static final String SIDE_CONSTRAINT = "HSide";

	/**
	 * Countersink offsets per axis, stored under ProsthesisHole.DYNAMIC and
	 * ProsthesisHole.LOCKING; only addHoleToMap reads them.
	 */
	private static final String COMBI_HOLE_DYN_OFFSET_X = "CHDynX";
	private static final String COMBI_HOLE_DYN_OFFSET_Y = "CHDynY";
	private static final String COMBI_HOLE_DYN_OFFSET_Z = "CHDynZ";
	private static final String COMBI_HOLE_LOCK_OFFSET_X = "CHLokX";
	private static final String COMBI_HOLE_LOCK_OFFSET_Y = "CHLokY";
	private static final String COMBI_HOLE_LOCK_OFFSET_Z = "CHLokZ";

	private static final String DEFAULT_SCREW_TYPE = "HDefaultScrew";
	private static final String DEFAULT_SCREW_LENGTH = "DefaultScrewLength";

	private static final String HOLE_POSITION_X = "HPosX";
	private static final String HOLE_POSITION_Y = "HPosY";
	private static final String HOLE_POSITION_Z = "HPosZ";
	private static final String HOLE_ANGLE = "HAng";
	private static final String HOLE_AP_ANGLE = "HAngAP";
	private static final String HOLE_ML_ANGLE = "HAngML";
	private static final String HOLE_SI_ANGLE = "HAngSI";

	/**
	 * Eleven headings: HoleID, the three position columns, the four angle columns, diameter,
	 * angular freedom and length; the type, slot, side, countersink offset and default screw
	 * columns are not listed.
	 */
	public static final String[] HOLE_COLUMNS = new String[] { 
		HOLE_ID, HOLE_POSITION_X, HOLE_POSITION_Y, HOLE_POSITION_Z,
			HOLE_ANGLE, HOLE_AP_ANGLE, HOLE_ML_ANGLE, HOLE_SI_ANGLE,
			HOLE_DIAMETERS, HOLE_ANGULAR_FREEDOMS, HOLE_LENGTHS };

	/**
	 * Screw headings for addCommonFields: the mm headings it reads go to setFieldMeasure, the
	 * other headings it reads go to setFieldUK.
	 */
	public static final String SCREW_WIDTH_FIELD_HEADING = "Width";
	public static final String SCREW_MM_WIDTH_FIELD_HEADING = "mmWidth";

	public static final String SCREW_DIAM_FIELD_HEADING = "Diam";
	public static final String SCREW_MM_DIAM_FIELD_HEADING = "mmDiam";

	public static final String SCREW_MIN_HOLE_FIELD_HEADING = "MinHoleWidth";
	public static final String SCREW_MM_MIN_HOLE_FIELD_HEADING = "mmMinHoleWidth";

	public static final String SCREW_LENGTH_FIELD_HEADING = "Length";
	public static final String SCREW_MM_LENGTH_FIELD_HEADING = "mmLength";

	public static final String SCREW_TYPE_FIELD_HEADING = "ScrewType";

	public static final String SCREW_STYLE_FIELD_HEADING = "ScrewStyle";

	public static final String SCREW_MM_HEAD_DIAM_HEADING = "mmHeadDiam";

	/**
	 * Maps HoleID to its hole definition and stays null until scanForHoles runs; as a TreeMap it
	 * lists keys sorted in the error messages.
	 */
	private Map<String, ProsthesisHole> mHolePerKeyMap;

	/**
	 * Replaces any earlier map, so a rescan drops holes whose records are gone and the duplicate
	 * check starts afresh.
	 */
	protected void scanForHoles() {
		//
		// Collect every record of part type "Hole", keyed by its HoleID.
		//
		mHolePerKeyMap = new TreeMap<String, ProsthesisHole>();
		Iterator libRecIt = getRecords().iterator();
		while (libRecIt.hasNext()) {
			TemplateLibRecord rec = (TemplateLibRecord) libRecIt.next();
			if ("Hole".equalsIgnoreCase(rec.getPartType())) {
				addHoleToMap(rec);
			}
		}
	}

	/**
	 * Assigns the hole values listed in the library record to the spec. The
	 * field IDs used for position and angles depend on whether the record is a
	 * side view.
	 * 
	 * @param spec
	 * @param libRec
	 */
	protected void makeHoles(TraumaProsthesisSpec spec, TemplateLibRecord libRec) {
		// The map is built on first use only; records added to the library afterwards are not seen
		// unless scanForHoles is called again.
		if (mHolePerKeyMap == null) {
			scanForHoles();
		}
		// View 2 is handled as the side view: the X and Z positions swap field IDs, as do the AP
		// and ML angles, and HAng always takes the same field ID as HAngML and is applied after
		// it.
		final boolean isSideways = libRec.getView() == 2;
		if (isSideways) {
			makeHole(spec, libRec, HOLE_POSITION_X, 10110);
			makeHole(spec, libRec, HOLE_POSITION_Z, 10101);
			makeHole(spec, libRec, HOLE_AP_ANGLE, 10112);
			makeHole(spec, libRec, HOLE_ML_ANGLE, 10111);
			makeHole(spec, libRec, HOLE_ANGLE, 10111);
		} else {
			makeHole(spec, libRec, HOLE_POSITION_X, 10101);
			makeHole(spec, libRec, HOLE_POSITION_Z, 10110);
			makeHole(spec, libRec, HOLE_AP_ANGLE, 10111);
			makeHole(spec, libRec, HOLE_ML_ANGLE, 10112);
			makeHole(spec, libRec, HOLE_ANGLE, 10112);
		}
		// These columns keep the same field ID in both views.
		makeHole(spec, libRec, HOLE_POSITION_Y, 10109);
		makeHole(spec, libRec, HOLE_SI_ANGLE, 10113);
		makeHole(spec, libRec, HOLE_LENGTHS, 10115);
		makeHole(spec, libRec, HOLE_ANGULAR_FREEDOMS, 10116);
		makeHole(spec, libRec, HOLE_DIAMETERS, 10114);
	}

	/**
	 * 
	 * @param spec
	 * @param componentID
	 * @param libRec
	 * @param dbRec
	 * @return true if the component was recognised and its fields extracted
	 */
	protected boolean addCommonFields(TraumaProsthesisSpec spec, int componentID, TemplateLibRecord libRec, TraumaDBRecord dbRec) {
		// Only component 1001 is recognised; any other ID returns false and leaves the spec
		// untouched.
		boolean recognisedForExtraction = false;
		String val;
		switch (componentID) {
			case 1001:
				recognisedForExtraction = true;
				// The diameter comes from Width when it is present and non-empty, otherwise from
				// Diam; the mm pair below prefers mmWidth over mmDiam in the same way.
				val = (String) libRec.get(SCREW_WIDTH_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldUK(SCREW_DIAM_ID, val);
				else {
					val = (String) libRec.get(SCREW_DIAM_FIELD_HEADING);
					if (val != null && !val.equals(""))
						spec.setFieldUK(SCREW_DIAM_ID, val);
				}
				// not all screw templates have this...
				val = (String) libRec.get(SCREW_MM_WIDTH_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SCREW_DIAM_ID);
				else {
					val = (String) libRec.get(SCREW_MM_DIAM_FIELD_HEADING);
					if (val != null && !val.equals(""))
						spec.setFieldMeasure(val, SCREW_DIAM_ID);
				}
				// Minimum hole and head diameters are taken only from their mm columns.
				val = (String) libRec.get(SCREW_MM_MIN_HOLE_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SCREW_MIN_HOLE_DIAM_ID);

				val = (String) libRec.get(SCREW_MM_HEAD_DIAM_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SCREW_MIN_HEAD_DIAM_ID);

				// Length is set from both columns when both exist, plain first and then mm, each
				// through its own setter.
				val = (String) libRec.get(SCREW_LENGTH_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldUK(SCREW_LENGTH_ID, val);

				val = (String) libRec.get(SCREW_MM_LENGTH_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SCREW_LENGTH_ID);
				val = (String) libRec.get(SCREW_TYPE_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldUK(SCREW_TYPE_ID, val);
				val = (String) libRec.get(SCREW_STYLE_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldUK(SCREW_STYLE_ID, val);
				break;
			default:
		}
		return recognisedForExtraction;
	}
	
	/**
	 * Specify all Holes of a case, for example for plates
	 * 
	 * @param spec
	 * @param libRec
	 * @param libKey
	 *            is column header in library record for a list of holes
	 * @param fieldID
	 */
	private void makeHole(TraumaProsthesisSpec spec, TemplateLibRecord libRec, String libKey, int fieldID) {
		// Both lists lose their outer colons before splitting, so ':A:B:' and 'A:B' yield the same
		// two IDs.
		String holeIDSet = trimSurroundingColons((String) libRec.get(HOLE_ID));
		String tokSet = trimSurroundingColons((String) libRec.get(libKey));
		//
		// There need not be any holes for the case.
		//
		if (tokSet != null) {
			// Values pair with IDs by position; e.g. HoleID 'A:B:C' with HPosX '1.5::2' gives A
			// 1.5, skips B's empty token and gives C 2.
			final String[] ids = holeIDSet.split(":");
			final String[] toks = tokSet.split(":");
			// A value list may be shorter than the ID list, leaving the later holes without the
			// value, but a longer one has values with no ID to pair with and throws.
			if (toks.length > ids.length) {
				throw new IllegalStateException("TraumaTemplateLib.makeHole() list of HoleIDs and of " + libKey + " are different lengths\n"
						+ Arrays.toString(ids) + "\n" + Arrays.toString(toks));
			}
			for (int i = 0; i < toks.length; i++) {
				// An empty token means that hole has no value in this column and is skipped, so a
				// column trimmed to the empty string sets nothing.
				if (toks[i] != null && toks[i].length() > 0) {
					String holeKey = ids[i];
					// Each ID that carries a value must have been defined by a Hole record,
					// otherwise the error lists every known ID.
					ProsthesisHole hole = mHolePerKeyMap.get(holeKey);
					if (hole == null) {
						Set<String> availableHoles = mHolePerKeyMap.keySet();
						throw new IllegalStateException("TraumaTemplateLib.makeHole() unable to find Hole for HoleID '" + holeKey + "' available holes are: " + availableHoles);
					}
					spec.setHole(hole, fieldID, toks[i]);
				}
			}
		}
	}

	/**
	 * Null stays null; e.g. '::a:b:' loses two leading colons and one trailing colon to give
	 * 'a:b', and an all-colon string becomes empty. lastCharPos tracks the shrinking string's last
	 * index, so the second loop starts at its new end.
	 */
	private String trimSurroundingColons(String s) {
		if (s != null) {
			int lastCharPos = s.length() - 1;
			while (lastCharPos >= 0 && s.charAt(0) == ':') {
				s = s.substring(1, lastCharPos + 1);
				--lastCharPos;
			}
			while (lastCharPos >= 0 && s.charAt(lastCharPos) == ':') {
				s = s.substring(0, lastCharPos);
				--lastCharPos;
			}
		}
		return s;
	}

	/**
	 * This only handles individual holes: a new {@link ProsthesisHole} is built
	 * from the record's hole columns and stored under its HoleID. Holes are
	 * assigned to a case in {@link #makeHoles(TraumaProsthesisSpec, TemplateLibRecord)}.
	 * 
	 * @param libRec
	 *            record holding the hole columns
	 */
	protected void addHoleToMap(TemplateLibRecord libRec) {

		// holeID is declared outside the try so that the failure message can still report it when
		// a later column throws.
		ProsthesisHole hole = null;
		String val = null;
		String error = null;
		String holeID = null;

		// If any column fails to parse, the hole is discarded and not stored, and the caught
		// message is printed.
		try {
			holeID = trimSurroundingColons((String) libRec.get(HOLE_ID));
			// A missing or empty HoleID leaves hole null, so the record is logged as unsaved
			// rather than stored.
			if (holeID != null && !holeID.equals("")) {
				hole = new ProsthesisHole(holeID);
	
				// Each column is optional: a null or empty value leaves that property unset on the
				// hole.
				val = trimSurroundingColons((String) libRec.get(HOLE_LENGTHS));
				if (val != null && !val.equals(""))
					hole.setHoleLength(NumberParser.parseFloatUK(val));
	
				val = trimSurroundingColons((String) libRec.get(HOLE_DIAMETERS));
				if (val != null && !val.equals(""))
					hole.setDiameter(NumberParser.parseFloatUK(val));
	
				// HSide is converted through ProcedureLaterality and HDefaultScrew through
				// ScrewType; HType is stored as text, and every other column is parsed with
				// parseFloatUK.
				val = trimSurroundingColons((String) libRec.get(SIDE_CONSTRAINT));
				if (val != null && !val.equals(""))
					hole.setLateralityConstraint(ProcedureLaterality.getProcedureLaterality(val));
	
				val = trimSurroundingColons((String) libRec.get(HOLE_ANGULAR_FREEDOMS));
				if (val != null && !val.equals("")) {
					float angle = NumberParser.parseFloatUK(val);
					hole.setAngularFreedom(angle);
				}
	
				val = trimSurroundingColons((String) libRec.get(HOLE_AP_ANGLE));
				if (val != null && !val.equals(""))
					hole.setAPAngle(NumberParser.parseFloatUK(val));
	
				val = trimSurroundingColons((String) libRec.get(HOLE_ML_ANGLE));
				if (val != null && !val.equals(""))
					hole.setMLAngle(NumberParser.parseFloatUK(val));
	
				val = trimSurroundingColons((String) libRec.get(HOLE_SI_ANGLE));
				if (val != null && !val.equals(""))
					hole.setSIAngle(NumberParser.parseFloatUK(val));
	
				val = trimSurroundingColons((String) libRec.get(HOLE_TYPES));
				if (val != null && !val.equals(""))
					hole.setType(val);
	
				val = trimSurroundingColons((String) libRec.get(SLOT_LENGTHS));
				if (val != null && !val.equals(""))
					hole.setSlotLen(NumberParser.parseFloatUK(val));
	
				val = trimSurroundingColons((String) libRec.get(DEFAULT_SCREW_TYPE));
				if (val != null && !val.equals("")) {
					hole.setDefaultScrewType(ScrewType.getScrewType(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(DEFAULT_SCREW_LENGTH));
				if (val != null && !val.equals("")) {
					hole.setDefaultScrewLength(NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(HOLE_POSITION_X));
				if (val != null && !val.equals("")) {
					hole.setCtrX(NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(HOLE_POSITION_Y));
				if (val != null && !val.equals("")) {
					hole.setCtrY(NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(HOLE_POSITION_Z));
				if (val != null && !val.equals("")) {
					hole.setCtrZ(NumberParser.parseFloatUK(val));
				}
	
				// Dynamic and locking offsets are set separately per axis, so a record may supply
				// any subset of these six columns.
				val = trimSurroundingColons((String) libRec.get(COMBI_HOLE_DYN_OFFSET_X));
				if (val != null && !val.equals("")) {
					hole.setCountersinkOffset(ProsthesisHole.DYNAMIC, ProsthesisHole.X, NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(COMBI_HOLE_DYN_OFFSET_Y));
				if (val != null && !val.equals("")) {
					hole.setCountersinkOffset(ProsthesisHole.DYNAMIC, ProsthesisHole.Y, NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(COMBI_HOLE_DYN_OFFSET_Z));
				if (val != null && !val.equals("")) {
					hole.setCountersinkOffset(ProsthesisHole.DYNAMIC, ProsthesisHole.Z, NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(COMBI_HOLE_LOCK_OFFSET_X));
				if (val != null && !val.equals("")) {
					hole.setCountersinkOffset(ProsthesisHole.LOCKING, ProsthesisHole.X, NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(COMBI_HOLE_LOCK_OFFSET_Y));
				if (val != null && !val.equals("")) {
					hole.setCountersinkOffset(ProsthesisHole.LOCKING, ProsthesisHole.Y, NumberParser.parseFloatUK(val));
				}
	
				val = trimSurroundingColons((String) libRec.get(COMBI_HOLE_LOCK_OFFSET_Z));
				if (val != null && !val.equals("")) {
					hole.setCountersinkOffset(ProsthesisHole.LOCKING, ProsthesisHole.Z, NumberParser.parseFloatUK(val));
				}
			}
		} catch (Exception e) {
			// Any exception while parsing discards the whole hole; its message is kept for the log
			// line below.
			error = e.getMessage();
			hole = null;
		}
		if (hole != null && holeID != null) {
			// put replaces the earlier entry before the check, so after this exception the map
			// holds the later definition for that HoleID.
			ProsthesisHole previousHoleForHoleID = mHolePerKeyMap.put(holeID, hole);
			if (previousHoleForHoleID != null) {
				throw new IllegalStateException("Duplicate use of HoleID: " + holeID +". Each Hole ID can only be defined once per Prosthesis");
			}
		} else {
			// Failures here are only printed, not thrown, so a rejected Hole record comes up later
			// as an unknown HoleID in makeHole if a case refers to it.
			String failInfo = "TraumaTemplateLib.addHoleToMap() Unable to save Hole from " + libRec + " holeID=" + holeID + " hole=" + hole;
			if (error != null) {
				failInfo = failInfo + "\n" + "Error = " + error;
			}
			DebugUtils.println(failInfo);
		}
	}

}
