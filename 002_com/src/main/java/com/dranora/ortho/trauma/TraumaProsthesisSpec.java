/*
 * Describes a trauma prosthesis part: its screw codes (type, style, diameter, length), its screw
 * measures, and the list of template holes. Field values are set either from text, decoded through
 * the codec with localized or UK wording, or from numbers. Measures from text are parsed with the
 * UK number format. setHole builds template holes one field at a time. saveObjectArchiveData and
 * restoreObjectArchiveData write and read every field, with one tagged entry per hole.
 */
package com.dranora.ortho.trauma;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TraumaProsthesisSpec extends ProsthesisSpec {

	/**
	 * Must be set with setCodec before any code/string conversion; until then those calls fail
	 * with a NullPointerException.
	 */
	private ProsthesisParameterCodec mCodec;

	// Holes of the prosthesis
	protected final List<TemplateHole> mHolePositions = new ArrayList<TemplateHole>();

	// Codes
	private int mScrewTypeCode;
	private int mScrewStyleCode;
	private int mScrewDiamCode;
	private int mScrewLengthCode;
	// measures
	private float mScrewDiam;
	private float mScrewLen;
	/**
	 * A value of 0 means the minimum hole diameter is not given; in that case
	 * GET_SCREW_HOLE_DIAM_ID falls back to the screw diameter.
	 */
	private float mMinHoleDiam = 0;
	/**
	 * NaN means the minimum head diameter is not given. It is then left out of the archive, so a
	 * restored spec keeps NaN.
	 */
	private float mMinScrewHeadDiam = Float.NaN;

	public TraumaProsthesisSpec() {
		// Sets every code to DONT_CARE and every measure to its unset value, so a new spec matches
		// a cleared one.
		clearSpec();
	}

	public List getHoles() {
		// Returns the live list, not a copy; changes made through it change this spec.
		return mHolePositions;
	}

	public void setCodec(ProsthesisParameterCodec newCodec) {
		mCodec = newCodec;
	}

	public String codeToString(int fieldId, int code) {
		return mCodec.codeToString(fieldId, code);
	}

	public int stringToCode(int fieldId, String val) {
		return mCodec.stringToCode(fieldId, val);
	}

	public int stringToCodeLocal(int fieldId, String val) {
		return mCodec.stringToCodeI18N(fieldId, val);
	}

	public int stringToCodeUK(int fieldId, String val) {
		return mCodec.stringToCodeUK(fieldId, val);
	}

	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, TRAUMASPEC_ARC);
	}

	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
		// Order of writing: superclass data, the four codes, the three measures, the head diameter
		// only when it is set, then one tagged entry per hole.
		save.writeInt(mScrewDiamCode, SCREWSPEC_DIAM_ARC);
		save.writeInt(mScrewLengthCode, SCREWSPEC_LENGTH_ARC);
		save.writeInt(mScrewTypeCode, SCREWSPEC_TYPE_ARC);
		save.writeInt(mScrewStyleCode, SCREWSPEC_STYLE_ARC);

		save.writeFloat(mScrewDiam, SCREWSPEC_DIAM_MM_ARC);
		save.writeFloat(mScrewLen, SCREWSPEC_LENGTH_MM_ARC);
		save.writeFloat(mMinHoleDiam, SCREWSPEC_MIN_HOLE_DIAM_ARC);
		if (!Float.isNaN(mMinScrewHeadDiam)) {
			save.writeFloat(mMinScrewHeadDiam, SCREWSPEC_MIN_HEAD_DIAM_ARC);
		}

		Iterator i = mHolePositions.iterator();
		while (i.hasNext()) {
			TemplateHole tHole = (TemplateHole)i.next();
			tHole.saveObjectArchive(save);
		}
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
	                                                                        ClassNotFoundException, IOException {
		TemplateHole tHole;

		switch (restore.getClassID()) {
			// Each hole entry is appended, and the list is not cleared first, so restore into a
			// fresh or cleared spec to avoid duplicate holes.
			case TMPL_HOLE_ARC:
				tHole = restore.restoreObjectReference(new TemplateHole());
				mHolePositions.add(tHole);
				break;
			case SCREWSPEC_DIAM_ARC:
				mScrewDiamCode = restore.readInt();
				break;
			case SCREWSPEC_LENGTH_ARC:
				mScrewLengthCode = restore.readInt();
				break;
			case SCREWSPEC_TYPE_ARC:
				mScrewTypeCode = restore.readInt();
				break;
			case SCREWSPEC_STYLE_ARC:
				mScrewStyleCode = restore.readInt();
				break;
			case SCREWSPEC_DIAM_MM_ARC:
				mScrewDiam = restore.readFloat();
				break;
			case SCREWSPEC_LENGTH_MM_ARC:
				mScrewLen = restore.readFloat();
				break;
			case SCREWSPEC_MIN_HOLE_DIAM_ARC:
				mMinHoleDiam = restore.readFloat();
				break;
			case SCREWSPEC_MIN_HEAD_DIAM_ARC:
				mMinScrewHeadDiam = restore.readFloat();
				break;
			default:
				super.restoreObjectArchiveData(restore);
				break;
		}
	}

	public void restoreToAction(Object vistoLog) {
		// Only forwards restoreToAction to each template hole, in list order.
		Iterator i = mHolePositions.iterator();
		while (i.hasNext()) {
			TemplateHole tHole = (TemplateHole)i.next();
			tHole.restoreToAction(vistoLog);
		}
	}

	public void clearSpec() {
		mHolePositions.clear();
		// DONT_CARE marks an unset code, the same value getFieldMeasureAsFloat() returns for unknown
		// fields.
		mScrewTypeCode = DONT_CARE;
		mScrewStyleCode = DONT_CARE;
		mScrewDiamCode = DONT_CARE;
		mScrewLengthCode = DONT_CARE;
		mScrewDiam = 0;
		mScrewLen = 0;
		mMinHoleDiam = 0;
		mMinScrewHeadDiam = Float.NaN;
	}

	public void setFieldMeasure(String val, int fieldId) {
		try {
			switch (fieldId) {
				case SCREW_DIAM_ID:
					// An unknown field ID throws IllegalArgumentException, which is not caught
					// here. A parse error is only logged and leaves the field unchanged.
					mScrewDiam = NumberParser.parseFloatUK(val);
					break;
				case SCREW_LENGTH_ID:
					mScrewLen = NumberParser.parseFloatUK(val);
					break;
				case SCREW_MIN_HOLE_DIAM_ID:
					mMinHoleDiam = NumberParser.parseFloatUK(val);
					break;
				case SCREW_MIN_HEAD_DIAM_ID:
					mMinScrewHeadDiam = NumberParser.parseFloatUK(val);
					break;

				default:
					throw new IllegalArgumentException("Unknown field ID: " + fieldId);
			}
		}
		catch (ParseException e) {
			Log.reportException(e);
		}
	}

	public void setFieldMeasure(float value, int fieldId) {
		switch (fieldId) {
			// Type and style are codes set through setField, so numeric values for them are
			// ignored here instead of rejected.
			case SCREW_TYPE_ID:
			case SCREW_STYLE_ID:
				break;
			case SCREW_DIAM_ID:
				mScrewDiam = value;
				break;
			case SCREW_LENGTH_ID:
				mScrewLen = value;
				break;
			case SCREW_MIN_HOLE_DIAM_ID:
				mMinHoleDiam = value;
				break;
			case SCREW_MIN_HEAD_DIAM_ID:
				mMinScrewHeadDiam = value;
				break;

			default:
				throw new IllegalArgumentException("Unknown field ID: " + fieldId);
		}
	}

	protected static int[] getAvailableFields() {
		return new int[]{ 10300, 10304, 10301, 10302 };
	}

	public int getField(int fieldId) throws IllegalArgumentException {
		// Only the four code fields are valid here. Measure-only fields such as the minimum hole
		// diameter throw.
		switch (fieldId) {
			case SCREW_TYPE_ID:
				return mScrewTypeCode;
			case SCREW_DIAM_ID:
				return mScrewDiamCode;
			case SCREW_LENGTH_ID:
				return mScrewLengthCode;
			case SCREW_STYLE_ID:
				return mScrewStyleCode;
			default:
				throw new IllegalArgumentException("Unknown field ID (" + fieldId + ")");
		}
	}

	public void setField(int fieldId, int code) throws IllegalArgumentException {
		switch (fieldId) {
			case SCREW_TYPE_ID:
				mScrewTypeCode = code;
				break;
			case SCREW_DIAM_ID:
				mScrewDiamCode = code;
				break;
			case SCREW_LENGTH_ID:
				mScrewLengthCode = code;
				break;
			case SCREW_STYLE_ID:
				mScrewStyleCode = code;
				break;
			// Unknown field IDs are silently ignored here, unlike in getField.
			default:
				break;
		}
	}

	public void setField(int fieldId, String val) throws IllegalArgumentException {
		try {
			// Reads the text with the localized codec lookup. Any failure, including a missing
			// codec, is rethrown as IllegalArgumentException with the cause attached.
			setField(fieldId, stringToCodeLocal(fieldId, val));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Can't set field " + fieldId + " to the illegal value: " + val, ex);
		}
	}

	public void setFieldUK(int fieldId, String val) throws IllegalArgumentException {
		try {
			// Same as setField with text, but uses the codec's UK lookup.
			setField(fieldId, stringToCodeUK(fieldId, val));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Can't set field " + fieldId + " to the illegal value: " + val, ex);
		}
	}

	public int getFieldMeasure(int fieldId) {
		// Truncates toward zero. For example, 3.5 becomes 3, and an unset head diameter (NaN)
		// becomes 0.
		return (int)getFieldMeasureAsFloat(fieldId);
	}

	public float getFieldMeasureAsFloat(int fieldId) {

		switch (fieldId) {
			case SCREW_DIAM_ID:
				return mScrewDiam;
			case SCREW_LENGTH_ID:
				return mScrewLen;
			case SCREW_MIN_HOLE_DIAM_ID:
				return mMinHoleDiam;
			case GET_SCREW_HOLE_DIAM_ID:
				// If the min hole diameter is not specified, use the screw
				// diameter.
				if (mMinHoleDiam == 0) {
					return mScrewDiam;
				}
				else {
					return mMinHoleDiam;
				}
			case SCREW_MIN_HEAD_DIAM_ID:
				return mMinScrewHeadDiam;
			default:
				// Unknown fields return DONT_CARE rather than throwing.
				return DONT_CARE;
		}
	}

	protected void setHole(ProsthesisHole parentHole, int fieldId, String val) {
		// See if hole exists already, if not make a new one
		TemplateHole tHole = null;
		Iterator i = mHolePositions.iterator();
		while (i.hasNext()) {
			TemplateHole tempHole = (TemplateHole)i.next();

			if (tempHole.getProsthesisHole() == parentHole) {
				tHole = tempHole;
				break;
			}
		}
		// The hole is created before the value is parsed, so a parse error or an illegal field
		// still leaves an empty TemplateHole in the list.
		if (tHole == null) {
			tHole = new TemplateHole(parentHole);
			mHolePositions.add(tHole);
		}

		try {
			switch (fieldId) {
				case HOLE_DISTANCE_X_ID:
					tHole.setDistanceX(NumberParser.parseFloatUK(val));
					break;
				case HOLE_DISTANCE_Y_ID:
					tHole.setDistanceY(NumberParser.parseFloatUK(val));
					break;
				case HOLE_DISTANCE_Z_ID:
					tHole.setDistanceZ(NumberParser.parseFloatUK(val));
					break;
				case HOLE_AP_ANG_ID:
					tHole.setAPAngle(NumberParser.parseFloatUK(val));
					break;
				case HOLE_ML_ANG_ID:
					tHole.setMLAngle(NumberParser.parseFloatUK(val));
					break;
				case HOLE_SI_ANG_ID:
					tHole.setSIAngle(NumberParser.parseFloatUK(val));
					break;
				case HOLE_DIAMETER_ID:
					tHole.setDiam(NumberParser.parseFloatUK(val));
					break;
				case HOLE_LENGTH_ID:
					tHole.setLength(NumberParser.parseFloatUK(val));
					break;
				case HOLE_ANG_FREEDOM_ID:
					tHole.setAngularFreedom(NumberParser.parseFloatUK(val));
					break;
				default:
					// An illegal field is only printed as debug output; nothing is thrown.
					DebugUtils.println(getClass().getName() + ".setHole() " + "Illegal Field: " + fieldId + " val=" +
					                   val);
					break;
			}
		}
		catch (ParseException e) {
			Log.reportException(e);
		}
	}

	protected boolean sameSpec(ProsthesisSpec spec) {
		boolean ret;
		if (ret = (spec instanceof TraumaProsthesisSpec)) {
			TraumaProsthesisSpec other = (TraumaProsthesisSpec)spec;
			// Compares only the four codes. Measures and holes are not compared, and a null or
			// non-trauma spec gives false.
			ret = mScrewDiamCode == other.mScrewDiamCode && mScrewLengthCode == other.mScrewLengthCode &&
			      mScrewTypeCode == other.mScrewTypeCode && mScrewStyleCode == other.mScrewStyleCode;
		}
		return ret;
	}

	protected static void addScrewsToCodec(ProsthesisParameterCodec codec) {

		// Registers each valid screw type under its key and code, so text conversions for the type
		// field go through these entries; the style field gets only the single entry round.
		Iterator it = ScrewType.getAllValid().iterator();
		while (it.hasNext()) {
			ScrewType curr = (ScrewType)it.next();
			codec.addEntry(SCREW_TYPE_ID, curr.getKey(), curr.getCode(), curr.getKey());
		}

		codec.addEntry(SCREW_STYLE_ID, "round");
	}
}
