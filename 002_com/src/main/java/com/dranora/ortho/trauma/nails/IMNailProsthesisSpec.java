/*
 * Holds an intramedullary nail specification as six integer option codes (diameters, length, type,
 * style, surface) and twelve float measurements (sizes, kink and bend values) on top of the
 * inherited trauma fields. Codes are read and written through getField and setField, and measures
 * through getFieldMeasureAsFloat and setFieldMeasure. Any ID not handled here is passed on to
 * TraumaProsthesisSpec. Archiving writes each value under its own tag, and restore fills one field
 * per call from the current tag, so the order of the tags in the stream does not matter. sameSpec
 * compares only the codes.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.trauma.TraumaProsthesisSpec;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
IMNail Prosthesis Specifications.
*/
public abstract class IMNailProsthesisSpec extends TraumaProsthesisSpec
{
	public IMNailProsthesisSpec() {
		super();
		// clearSpec runs on construction, so a new spec starts with every nail code at DONT_CARE
		// and every nail measure at 0, after the base fields are cleared.
		clearSpec();
	}
	
	public void saveObjectArchive(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Writes this object under the IMNAILSPEC_ARC tag.
		save.writeComplexObject(this, IMNAILSPEC_ARC);
	}
	
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Base data is written first, then each nail value under its own tag. Any value added here
		// needs a matching case in restoreObjectArchiveData.
		super.saveObjectArchiveData(save);
		save.writeInt(mNailDiamAPCode, IMNAILSPEC_NAIL_DIAM_AP_ARC);
		save.writeInt(mNailDiamMLCode, IMNAILSPEC_NAIL_DIAM_ML_ARC);
		save.writeInt(mNailTypeCode, IMNAILSPEC_NAIL_TYPE_ARC);
		save.writeInt(mNailStyleCode, IMNAILSPEC_NAIL_STYLE_ARC);
		save.writeInt(mNailSurfaceCode, IMNAILSPEC_NAIL_SURFACE_ARC);
		save.writeInt(mNailLengthCode, IMNAILSPEC_NAIL_LENGTH_ARC);

		// Measurements
		save.writeFloat(mNailDiamAPMeasure, IMNAILSPEC_NAIL_DIAM_MEAS_AP_ARC);
		save.writeFloat(mNailDiamMLMeasure, IMNAILSPEC_NAIL_DIAM_MEAS_ML_ARC);
		save.writeFloat(mNailLengthMeasure, IMNAILSPEC_NAIL_LENGTH_MEAS_ARC);
		save.writeFloat(mNailHeadDiamMeasure, IMNAILSPEC_NAIL_HEAD_DIAM_MEAS_ARC);
		save.writeFloat(mNailHeadLengthMeasure, IMNAILSPEC_NAIL_HEAD_LENGTH_MEAS_ARC);

		// Kink and bend parameters
		save.writeFloat(mKinkPos, IMNAILSPEC_NAIL_KINK_POS_MEAS_ARC);
		save.writeFloat(mKinkAng, IMNAILSPEC_NAIL_KINK_ANGLE_MEAS_ARC);
		save.writeFloat(mBendTop, IMNAILSPEC_NAIL_BEND_TOP_MEAS_ARC);
		save.writeFloat(mBendBot, IMNAILSPEC_NAIL_BEND_BOT_MEAS_ARC);
		save.writeFloat(mBendAng, IMNAILSPEC_NAIL_BEND_ANG_MEAS_ARC);
		save.writeFloat(mBendRad, IMNAILSPEC_NAIL_BEND_RAD_MEAS_ARC);
		save.writeFloat(mBendOffs, IMNAILSPEC_NAIL_BEND_OFFS_MEAS_ARC);
	}
	
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException,
			IOException
	{
		// Each call reads one value, picked by the current tag. Tags not listed here go to the
		// base class, which restores the inherited trauma fields.
		switch (restore.getClassID()) {
		case IMNAILSPEC_NAIL_DIAM_AP_ARC:
			mNailDiamAPCode = restore.readInt(); break;
		case IMNAILSPEC_NAIL_DIAM_ML_ARC:
			mNailDiamMLCode = restore.readInt(); break;
		case IMNAILSPEC_NAIL_TYPE_ARC:
			mNailTypeCode = restore.readInt(); break;
		case IMNAILSPEC_NAIL_STYLE_ARC:
			mNailStyleCode = restore.readInt(); break;
		case IMNAILSPEC_NAIL_SURFACE_ARC:
			mNailSurfaceCode = restore.readInt(); break;
		case IMNAILSPEC_NAIL_LENGTH_ARC:
			mNailLengthCode = restore.readInt(); break;

			// Kink and bend parameters
		case IMNAILSPEC_NAIL_KINK_POS_MEAS_ARC:
			mKinkPos = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_KINK_ANGLE_MEAS_ARC:
			mKinkAng = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_BEND_TOP_MEAS_ARC:
			mBendTop = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_BEND_BOT_MEAS_ARC:
			mBendBot = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_BEND_ANG_MEAS_ARC:
			mBendAng = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_BEND_OFFS_MEAS_ARC:
			mBendOffs = restore.readFloat();break;
		case IMNAILSPEC_NAIL_BEND_RAD_MEAS_ARC:
			mBendRad = restore.readFloat();break;

			// Measurements
		case IMNAILSPEC_NAIL_DIAM_MEAS_AP_ARC:
			mNailDiamAPMeasure = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_DIAM_MEAS_ML_ARC:
			mNailDiamMLMeasure = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_LENGTH_MEAS_ARC:
			mNailLengthMeasure = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_HEAD_DIAM_MEAS_ARC:
			mNailHeadDiamMeasure = restore.readFloat(); break;
		case IMNAILSPEC_NAIL_HEAD_LENGTH_MEAS_ARC:
			mNailHeadLengthMeasure = restore.readFloat(); break;

		default:
			super.restoreObjectArchiveData(restore);
			break;
		}
	}
	
	public void clearSpec()
	{
		// Resets base fields first, then sets all six codes to DONT_CARE and all twelve measures
		// to 0.
		super.clearSpec();
		// DONT_CARE marks an unset field code
		mNailDiamAPCode = DONT_CARE;
		mNailDiamMLCode = DONT_CARE;
		mNailLengthCode = DONT_CARE;
		mNailTypeCode = DONT_CARE;
		mNailSurfaceCode = DONT_CARE;
		mNailStyleCode = DONT_CARE;
		mNailDiamAPMeasure = 0.0f;
		mNailDiamMLMeasure = 0.0f;
		mNailLengthMeasure = 0.0f;
		mNailHeadDiamMeasure = 0.0f;
		mNailHeadLengthMeasure = 0.0f;
		mKinkPos = 0.0f;
		mKinkAng = 0.0f;
		mBendTop = 0.0f;
		mBendBot = 0.0f;
		mBendOffs = 0.0f;
		mBendAng = 0.0f;
		mBendRad = 0.0f;
		mBendOffs = 0.0f;
	}

	//--------------------------
	// Simple Getters & Setters
	//--------------------------
	public void setFieldMeasure(String measure, int fieldID)
	{
		// Strings are parsed with NumberParser.parseFloatUK. On a ParseException the exception is
		// sent to Log and the field keeps its previous value, because the assignment never runs.
		// The caller is not told. Unlisted IDs go to the base class inside the same try.
		try {
			switch (fieldID) {
				case NAIL_DIAM_AP_ID:
					mNailDiamAPMeasure = NumberParser.parseFloatUK(measure);
				break;
				case NAIL_DIAM_ML_ID:
					mNailDiamMLMeasure = NumberParser.parseFloatUK(measure);

				break;
				case NAIL_LENGTH_ID:
					mNailLengthMeasure = NumberParser.parseFloatUK(measure);
				break;
				case NAIL_HEAD_DIAM_ID:
					mNailHeadDiamMeasure = NumberParser.parseFloatUK(measure);
				break;
				case NAIL_HEAD_LENGTH_ID:
					mNailHeadLengthMeasure = NumberParser.parseFloatUK(measure);
				break;
				case KINK_POS_ID:
					mKinkPos = NumberParser.parseFloatUK(measure);
				break;
				case KINK_ANG_ID:
					mKinkAng = NumberParser.parseFloatUK(measure);
				break;
				case BEND_TOP_ID:
					mBendTop = NumberParser.parseFloatUK(measure);
				break;
				case BEND_BOT_ID:
					mBendBot = NumberParser.parseFloatUK(measure);
				break;
				case BEND_OFFS_ID:
					mBendOffs = NumberParser.parseFloatUK(measure);
				break;
				case BEND_ANG_ID:
					mBendAng = NumberParser.parseFloatUK(measure);
				break;
				case BEND_RAD_ID:

					mBendRad = NumberParser.parseFloatUK(measure);
				break;
				default:
					super.setFieldMeasure(measure, fieldID);
					break;
			}
		}
		catch (ParseException ex) {
			Log.reportException(ex);
		}
	}
	
	/**
	 * Stores the value as given, with no range check. IMNailTemplate uses this overload to store
	 * the distance between the head and end handles, in mm, under NAIL_LENGTH_ID.
	 */
	public void setFieldMeasure(float measure, int fieldID)
	{
		switch (fieldID) {
			case NAIL_DIAM_AP_ID:
				mNailDiamAPMeasure = measure;
			break;
			case NAIL_DIAM_ML_ID:
				mNailDiamMLMeasure =  measure;
			break;
			case NAIL_LENGTH_ID:
				mNailLengthMeasure =  measure;
			break;
			case NAIL_HEAD_DIAM_ID:
				mNailHeadDiamMeasure =  measure;
			break;
			case NAIL_HEAD_LENGTH_ID:
				mNailHeadLengthMeasure =  measure;
			break;
			case KINK_POS_ID:
				mKinkPos = measure;
			break;
			case KINK_ANG_ID:
				mKinkAng = measure;
			break;
			case BEND_TOP_ID:
				mBendTop = measure;
			break;
			case BEND_BOT_ID:
				mBendBot = measure;
			break;
			case BEND_OFFS_ID:
				mBendOffs = measure;
			break;
			case BEND_ANG_ID:
				mBendAng = measure;
			break;
			case BEND_RAD_ID:
				mBendRad = measure;
			break;
			default:
				super.setFieldMeasure(measure, fieldID);
				break;
		}
	}
	
	/**
	* Get the code of one of the nail fields by field ID.
	*/
	public int getField(int fieldId) throws IllegalArgumentException
	{
		// Only the six coded fields are answered here. Measure-only IDs such as NAIL_HEAD_DIAM_ID
		// or KINK_POS_ID go to the base class, like any other ID.
		switch (fieldId) {
			case NAIL_TYPE_ID:
				return mNailTypeCode;
			case NAIL_STYLE_ID:
				return mNailStyleCode;
			case NAIL_SURFACE_ID:
				return mNailSurfaceCode;
			case NAIL_DIAM_AP_ID:
				return mNailDiamAPCode;
			case NAIL_DIAM_ML_ID:
				return mNailDiamMLCode;
			case NAIL_LENGTH_ID:
				return mNailLengthCode;
			default:
				return super.getField(fieldId);
		}
	}

	public void setCodec(ProsthesisParameterCodec codec)
	{
		// Screw parameters are added to the codec before the base class receives it.
		addScrewsToCodec(codec);
		super.setCodec(codec);
	}
	
	protected static int[] getAvailableFields()
	{
		// Builds a new array with the six nail field IDs at indices 0 to 5, followed by the trauma
		// IDs. With four trauma IDs the result has ten entries, and the trauma IDs sit at indices
		// 6 to 9.
		int[] traumaFields = TraumaProsthesisSpec.getAvailableFields();
		int[] prosthesisFields = new int[traumaFields.length + 6];
		prosthesisFields[0] = 10003;
		prosthesisFields[1] = 10004;
		prosthesisFields[2] = 10005;
		prosthesisFields[3] = 10000;
		prosthesisFields[4] = 10001;
		prosthesisFields[5] = 10002;
		System.arraycopy(traumaFields, 0, prosthesisFields, 6, traumaFields.length);
		return prosthesisFields;
	}

	/**
	* Get one of the nail measurements by field ID.
	*/
	public float getFieldMeasureAsFloat(int fieldID)
	{
		// Returns the stored value for the twelve nail measure IDs; all other IDs are answered by
		// the base class.
		switch (fieldID) {
			case NAIL_DIAM_AP_ID: 
				return mNailDiamAPMeasure;
			case NAIL_DIAM_ML_ID:
				return mNailDiamMLMeasure;
			case NAIL_LENGTH_ID:
				return mNailLengthMeasure;
			case NAIL_HEAD_DIAM_ID:
				return mNailHeadDiamMeasure;
			case NAIL_HEAD_LENGTH_ID:
				return mNailHeadLengthMeasure;
			case KINK_POS_ID:
				return mKinkPos;
			case KINK_ANG_ID:
				return mKinkAng;
			case BEND_TOP_ID:
				return mBendTop;
			case BEND_BOT_ID:
				return mBendBot;
			case BEND_OFFS_ID:
				return mBendOffs;
			case BEND_ANG_ID:
				return mBendAng;
			case BEND_RAD_ID:
				return mBendRad;
			default:
				return super.getFieldMeasureAsFloat(fieldID);
		}
	}
	
	/**
	* Set the code of one of the nail fields by field ID.
	*/
	public void setField(int fieldId, int fieldCode)
		throws IllegalArgumentException
	{
		// Stores the code without checking it against any allowed set; IDs not listed here go to
		// the base class.
		switch (fieldId) {
			case NAIL_DIAM_AP_ID:
				mNailDiamAPCode = fieldCode;
			break;
			case NAIL_DIAM_ML_ID:
				mNailDiamMLCode = fieldCode;
			break;
			case NAIL_LENGTH_ID:
				mNailLengthCode = fieldCode;
			break;
			case NAIL_TYPE_ID:
				mNailTypeCode = fieldCode;
			break;
			case NAIL_STYLE_ID:
				mNailStyleCode = fieldCode;
			break;
			case NAIL_SURFACE_ID:
				mNailSurfaceCode = fieldCode;
			break;
			default:
				super.setField(fieldId, fieldCode);
				break;
		}
	}

	/**
	* Override setField(int, String) to handle codes.
	*/
	public void setField(int fieldID, String stringVal)
		throws IllegalArgumentException
	{
		try {
			// stringToCodeLocal turns the string into a code. Any exception, from the conversion
			// or from storing the code, is rethrown as IllegalArgumentException naming the field
			// and the value, with the original exception as its cause.
			setField(fieldID, stringToCodeLocal(fieldID, stringVal));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException ("Can't set field "+fieldID+" to the illegal value: "+stringVal, ex);
		}
	}
	
	/**
	* Set a field from a string in UK number format.
	*/
	public void setFieldUK(int fieldID, String stringVal)
		throws IllegalArgumentException
	{
		try {
			// Works like setField(int, String) but converts the string with stringToCodeUK.
			setField(fieldID, stringToCodeUK(fieldID, stringVal));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException ("Can't set field "+fieldID+" to the illegal value: "+stringVal, ex);
		}
	}

	protected boolean sameSpec(ProsthesisSpec sp)
	{
		// A spec that is not a nail spec is never the same. Otherwise all six codes and the base
		// comparison must match, so two specs that differ only in measurements, kinks or bends
		// count as the same.
		boolean isSame = (sp instanceof IMNailProsthesisSpec);
		if (isSame) {
			IMNailProsthesisSpec spec = (IMNailProsthesisSpec)sp;
			isSame = (
					(mNailDiamAPCode == spec.mNailDiamAPCode)
					&& (mNailDiamMLCode == spec.mNailDiamMLCode)
					&& (mNailLengthCode == spec.mNailLengthCode)
					&& (mNailTypeCode == spec.mNailTypeCode)
					&& (mNailStyleCode == spec.mNailStyleCode)
					&& (mNailSurfaceCode == spec.mNailSurfaceCode)
					&& super.sameSpec(sp));
		}
		return isSame;
	}

	//------
	// Data
	//------
	protected int mNailDiamAPCode;
	protected int mNailDiamMLCode;
	protected int mNailTypeCode;
	protected int mNailStyleCode;
	protected int mNailSurfaceCode;
	protected int mNailLengthCode;
	/**
	 * The measures are plain floats reset to 0 by clearSpec, and sameSpec ignores them.
	 */
	protected float mNailDiamAPMeasure;
	protected float mNailDiamMLMeasure;
	protected float mNailLengthMeasure;
	protected float mNailHeadDiamMeasure;
	protected float mNailHeadLengthMeasure;
	protected float mKinkPos;
	protected float mKinkAng;
	protected float mBendTop;
	protected float mBendBot;
	protected float mBendOffs;
	protected float mBendAng;
	protected float mBendRad;
}
