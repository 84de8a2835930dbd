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
		// Runs after the superclass constructor so that every nail field starts unset or at zero.
		clearSpec();
	}
	
	public void saveObjectArchive(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Tag 6010100 marks this record. The data tags below must stay distinct from each other
		// and from superclass tags.
		save.writeComplexObject(this, 6010100);
	}
	
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		super.saveObjectArchiveData(save);
		// Each value is written under its own tag, and restore selects the field by tag. Every tag
		// written here needs a matching case in restoreObjectArchiveData.
		save.writeInt(mNailDiamAPCode, 6010101);
		save.writeInt(mNailDiamMLCode, 6010102);
		save.writeInt(mNailTypeCode, 6010103);
		save.writeInt(mNailStyleCode, 6010104);
		save.writeInt(mNailSurfaceCode, 6010105);
		save.writeInt(mNailLengthCode, 6010106);

		// Measurements
		save.writeFloat(mNailDiamAPMeasure, 6010151);
		save.writeFloat(mNailDiamMLMeasure, 6010152);
		save.writeFloat(mNailLengthMeasure, 6010153);
		save.writeFloat(mNailHeadDiamMeasure, 6010154);
		save.writeFloat(mNailHeadLengthMeasure, 6010155);

		// Kink and bend parameters
		save.writeFloat(mKinkPos, 6010120);
		save.writeFloat(mKinkAng, 6010121);
		save.writeFloat(mBendTop, 6010122);
		save.writeFloat(mBendBot, 6010123);
		save.writeFloat(mBendAng, 6010124);
		save.writeFloat(mBendRad, 6010126);
		save.writeFloat(mBendOffs, 6010125);
	}
	
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException,
			IOException
	{
		// Tags not handled here go to the superclass, which restores its own fields. A field
		// absent from the archive keeps the value clearSpec gave it in the constructor.
		switch (restore.getClassID()) {
		case 6010101:
			mNailDiamAPCode = restore.readInt(); break;
		case 6010102:
			mNailDiamMLCode = restore.readInt(); break;
		case 6010103:
			mNailTypeCode = restore.readInt(); break;
		case 6010104:
			mNailStyleCode = restore.readInt(); break;
		case 6010105:
			mNailSurfaceCode = restore.readInt(); break;
		case 6010106:
			mNailLengthCode = restore.readInt(); break;

			// Kink and bend parameters
		case 6010120:
			mKinkPos = restore.readFloat(); break;
		case 6010121:
			mKinkAng = restore.readFloat(); break;
		case 6010122:
			mBendTop = restore.readFloat(); break;
		case 6010123:
			mBendBot = restore.readFloat(); break;
		case 6010124:
			mBendAng = restore.readFloat(); break;
		case 6010125:
			mBendOffs = restore.readFloat();break;
		case 6010126:
			mBendRad = restore.readFloat();break;

			// Measurements
		case 6010151:
			mNailDiamAPMeasure = restore.readFloat(); break;
		case 6010152:
			mNailDiamMLMeasure = restore.readFloat(); break;
		case 6010153:
			mNailLengthMeasure = restore.readFloat(); break;
		case 6010154:
			mNailHeadDiamMeasure = restore.readFloat(); break;
		case 6010155:
			mNailHeadLengthMeasure = restore.readFloat(); break;

		default:
			super.restoreObjectArchiveData(restore);
			break;
		}
	}
	
	public void clearSpec()
	{
		super.clearSpec();
		// DONT_CARE marks an unset field code
		mNailDiamAPCode = DONT_CARE;
		mNailDiamMLCode = DONT_CARE;
		mNailLengthCode = DONT_CARE;
		mNailTypeCode = DONT_CARE;
		mNailSurfaceCode = DONT_CARE;
		mNailStyleCode = DONT_CARE;
		// Measurements, kink and bend values reset to 0, unlike the codes, which use the unset
		// marker.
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
		// The string is parsed in UK number format. On a parse failure the error is logged and the
		// field keeps its previous value, so the caller gets no exception. Unknown IDs go to the
		// superclass.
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
	
	public void setFieldMeasure(float measure, int fieldID)
	{
		// Takes the same field IDs as the string version, without parsing.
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
		// Only the code fields 10000 to 10005 are answered here. Measurement-only IDs such as
		// 10006 or 10200 fall through to the superclass.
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
		// The screws are added to the codec before the superclass receives it.
		addScrewsToCodec(codec);
		super.setCodec(codec);
	}
	
	protected static int[] getAvailableFields()
	{
		// The six nail fields come first, then the trauma fields. For example, 4 trauma fields
		// give a 10-element array with the trauma fields at indices 6 to 9.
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
			// Any failure, whether in conversion or in setting, is rethrown as
			// IllegalArgumentException carrying the field ID, the value and the cause.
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
			// Same as setField(int, String), except the string is converted using UK number
			// format.
			setField(fieldID, stringToCodeUK(fieldID, stringVal));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException ("Can't set field "+fieldID+" to the illegal value: "+stringVal, ex);
		}
	}

	protected boolean sameSpec(ProsthesisSpec sp)
	{
		// Only the six codes and the superclass fields are compared. Specs that differ only in
		// measurements, kink or bend values count as the same.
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
