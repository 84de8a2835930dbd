package com.dranora.ortho.joint.shoulder.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
* This is the base for all Shoulder Total prosthesis specs.
* A spec allows for setting/getting of all the fields used to
* describes an implant.
*/

abstract public class ShoulderTotProsthesisSpec extends ProsthesisSpec {
	/**
	* These data members store the field values of the spec; codes default
	* to DONT_CARE (unknown) and measures to zero.
	*/

	protected int mStemDiamMeasure;
	protected int mStemDiamCode;
	protected int mStemLengthMeasure;
	protected int mStemLengthCode;
	protected int mStemTypeCode;
	protected int mStemStyleCode;
	protected int mStemSurfaceCode;
	protected int mHeadSizeCode;
	protected int mHeadTypeCode;
	protected int mHeadStyleCode;
	protected MPoint mShoulderHeadMatePoint;
	protected int mHeadLengthMeasure;
	protected int mHeadDiamMeasure;
	protected int mHeadLengthCode;
	protected double mStemNeckAngle;				// Angle between stem and neck
	protected double mMinHeadAngleOffsetMeasure;	// Minimum head offset angle in radians
	protected double mMaxHeadAngleOffsetMeasure;	// Maximum head offset angle in radians
	protected float mHeadOffsetMMMeasure;			// Head offset in mm



	//======================================// Constructor //=====================================

	public ShoulderTotProsthesisSpec() {
		// The mate point is created here, so it is never null straight after construction.
		clearSpec();
	}


	//====================================// Archive-Restore API //====================================

	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// 6000400 tags the whole object. The field tags below are numbered from it: 60004xx for
		// the stem and 60004(5x/6x) for the head.
		save.writeComplexObject(this, SHOULDERTOTSPEC_ARC);
	}

	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// The parent class fields are written first. Each value carries its own tag, so
		// restoreObjectArchiveData can read them back in any order.
		super.saveObjectArchiveData(save);

		save.writeInt(mStemDiamMeasure, SHOULDERTOTSPEC_STEM_DIAM_MEAS_ARC);
		save.writeInt(mStemDiamCode, SHOULDERTOTSPEC_STEM_DIAM_CODE_ARC);

		save.writeInt(mStemLengthMeasure, SHOULDERTOTSPEC_STEM_LEN_MEAS_ARC);
		save.writeInt(mStemLengthCode, SHOULDERTOTSPEC_STEM_LEN_CODE_ARC);

		save.writeInt(mStemTypeCode, SHOULDERTOTSPEC_STEM_TYPE_CODE_ARC);
		save.writeInt(mStemStyleCode, SHOULDERTOTSPEC_STEM_STYLE_CODE_ARC);
		save.writeInt(mStemSurfaceCode, SHOULDERTOTSPEC_STEM_SURFACE_CODE_ARC);

		save.writeInt(mHeadSizeCode, SHOULDERTOTSPEC_HEAD_SIZE_CODE_ARC);
		save.writeInt(mHeadTypeCode, SHOULDERTOTSPEC_HEAD_TYPE_CODE_ARC);
		save.writeInt(mHeadStyleCode, SHOULDERTOTSPEC_HEAD_STYLE_CODE_ARC);
		// The mate point must be non-null here. The constructor and clearSpec always assign one,
		// but setShoulderHeadMatePoint(null) would make this line throw.
		save.writeDouble(mShoulderHeadMatePoint.x, SHOULDERTOTSPEC_HEAD_MATE_X_CODE_ARC);
		save.writeDouble(mShoulderHeadMatePoint.y, SHOULDERTOTSPEC_HEAD_MATE_Y_CODE_ARC);
		save.writeInt(mHeadLengthCode, SHOULDERTOTSPEC_HEAD_LEN_CODE_ARC);
		save.writeInt(mHeadDiamMeasure, SHOULDERTOTSPEC_HEAD_DIAM_MEAS_ARC);
		save.writeInt(mHeadLengthMeasure, SHOULDERTOTSPEC_HEAD_LEN_MEAS_ARC);
		save.writeDouble(mStemNeckAngle, SHOULDERTOTSPEC_NECK_ANG_MEAS_ARC);
		save.writeDouble(mMinHeadAngleOffsetMeasure, SHOULDERTOTSPEC_HEAD_MIN_OFFSETANG_ARC);
		save.writeDouble(mMaxHeadAngleOffsetMeasure, SHOULDERTOTSPEC_HEAD_MAX_OFFSETANG_ARC);
		save.writeFloat(mHeadOffsetMMMeasure, SHOULDERTOTSPEC_HEAD_OFFSET_RANGE_ARC);
	}

	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException {
		// Fields are matched by tag, not by the order they were written, so the save order need
		// not follow tag order. Any tag not listed here is passed to the parent class so that it
		// can restore its own fields.
		switch (restore.getClassID()) {
			case SHOULDERTOTSPEC_STEM_DIAM_MEAS_ARC:
				mStemDiamMeasure = restore.readInt();
			break;
			case SHOULDERTOTSPEC_STEM_DIAM_CODE_ARC:
				mStemDiamCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_STEM_LEN_MEAS_ARC:
				mStemLengthMeasure = restore.readInt();
			break;
			case SHOULDERTOTSPEC_STEM_LEN_CODE_ARC:
				mStemLengthCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_STEM_TYPE_CODE_ARC:
				mStemTypeCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_STEM_STYLE_CODE_ARC:
				mStemStyleCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_STEM_SURFACE_CODE_ARC:
				mStemSurfaceCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_HEAD_SIZE_CODE_ARC:
				mHeadSizeCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_HEAD_TYPE_CODE_ARC:
				mHeadTypeCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_HEAD_STYLE_CODE_ARC:
				mHeadStyleCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_HEAD_MATE_X_CODE_ARC:
				// This writes into the existing mate point object. If that object was supplied
				// through setShoulderHeadMatePoint, the caller's point changes too.
				mShoulderHeadMatePoint.x = restore.readDouble();
			break;
			case SHOULDERTOTSPEC_HEAD_MATE_Y_CODE_ARC:
				mShoulderHeadMatePoint.y = restore.readDouble();
			break;
			case SHOULDERTOTSPEC_HEAD_LEN_MEAS_ARC:
				mHeadLengthMeasure = restore.readInt();
			break;
			case SHOULDERTOTSPEC_HEAD_LEN_CODE_ARC:
				mHeadLengthCode = restore.readInt();
			break;
			case SHOULDERTOTSPEC_NECK_ANG_MEAS_ARC:
				mStemNeckAngle= restore.readDouble();
			break;
			case SHOULDERTOTSPEC_HEAD_DIAM_MEAS_ARC:
				mHeadDiamMeasure = restore.readInt();
			break;
			case SHOULDERTOTSPEC_HEAD_OFFSET_RANGE_ARC:
				mHeadOffsetMMMeasure= restore.readFloat();
			break;
			case SHOULDERTOTSPEC_HEAD_MIN_OFFSETANG_ARC:
				mMinHeadAngleOffsetMeasure = restore.readDouble();
			break;
			case SHOULDERTOTSPEC_HEAD_MAX_OFFSETANG_ARC:
				mMaxHeadAngleOffsetMeasure = restore.readDouble();
			break;
			default:
				super.restoreObjectArchiveData(restore);
			break;
		}
	}

	public void restoreToAction(Object action) {
	}

	//=========================================// Clear API //=========================================

	/**
	* Clear this instance, and return the object to its
	* default state.
	*/

	@Override
	public void clearSpec() {
		mStemDiamCode = DONT_CARE;
		mStemLengthCode = DONT_CARE;
		mStemTypeCode = DONT_CARE;
		mStemStyleCode = DONT_CARE;
		mStemSurfaceCode = DONT_CARE;
		mHeadSizeCode = DONT_CARE;
		mHeadTypeCode = DONT_CARE;
		mHeadStyleCode = DONT_CARE;
		mHeadLengthCode = DONT_CARE;
		mStemDiamMeasure = 0;
		mStemLengthMeasure = 0;
		mHeadLengthMeasure = 0;
		mHeadDiamMeasure = 0;
		mStemNeckAngle = 0.0;
		// A new point is assigned rather than the old one being reset, so any caller holding the
		// previous point keeps its old coordinates.
		mShoulderHeadMatePoint = new MPoint();
		mMinHeadAngleOffsetMeasure = 0.0;
		mMaxHeadAngleOffsetMeasure = 0.0;
		mHeadOffsetMMMeasure = 0.0f;
 	}


	//======================================// Field API support //======================================

	/**
	 * Return the current value (integer code) of a field.
	 * @param fieldID the ID of the field.
	 */

	@Override
	public int getField(int fieldID) throws IllegalArgumentException {
		switch (fieldID) {
			case HUMSTEM_DIAM_ID:
				return mStemDiamCode;
			case HUMSTEM_LENGTH_ID:
				return mStemLengthCode;
			case HUMSTEM_TYPE_ID:
				return mStemTypeCode;
			case HUMSTEM_STYLE_ID:
				return mStemStyleCode;
			case HUMSTEM_SURFACE_ID:
				return mStemSurfaceCode;
			case SHOULDERHEAD_SIZE_ID:
				return mHeadSizeCode;
			case SHOULDERHEAD_TYPE_ID:
				return mHeadTypeCode;
			case SHOULDERHEAD_STYLE_ID:
				return mHeadStyleCode;
			case SHOULDERHEAD_LENGTH_ID:
				return mHeadLengthCode;
			default:
				throw new IllegalArgumentException("ShoulderTotProsthesisSpec.getField() got an unknown field ID ("
												   + fieldID + ")");
		}
	}

	/**
	 * Return an array of integers listing available fields for this subclass from
	 * ProsthesisSpec.
	 */

	protected static int[] getAvailableFields() {
		// These are the same nine code field IDs that getField and setField accept. Measure-only
		// IDs 2454 to 2456 are not included.
		return (new int[] {
			2403, 2404, 2405,
			2406, 2407,
			2450, 2451,
			2452, 2453
		} );
	}

	/**
	 * Return the current value of a measurable field.
	 * @param fieldID the ID of the field.
	 */

	@Override
	public int getFieldMeasure(int fieldID) {
		switch (fieldID) {
			case HUMSTEM_DIAM_ID:
				return (mStemDiamMeasure);
			case HUMSTEM_LENGTH_ID:
				return (mStemLengthMeasure);
			case SHOULDERHEAD_LENGTH_ID:
				return (mHeadLengthMeasure);
			// Field 2450 is the head size code in getField, but here it maps to the head diameter
			// measure.
			case SHOULDERHEAD_SIZE_ID:
				return (mHeadDiamMeasure);
			default:
				// An unknown ID returns the "unknown" marker instead of throwing. IDs 2454 to 2456
				// are set here but read back only through getOffsetRange, getMinOffsetAngle and
				// getMaxOffsetAngle.
				return DONT_CARE;
		}
	}
	
	public float getOffsetRange()
	{
		return mHeadOffsetMMMeasure;
	}
	
	public double getMinOffsetAngle()
	{
		return mMinHeadAngleOffsetMeasure;
	}
	
	public double getMaxOffsetAngle()
	{
		return mMaxHeadAngleOffsetMeasure;
	}

	/**
	 * Set the value of a field using an integer code.
	 * @param fieldID the ID of the field.
	 * @param code the value for the field, represented as an integer.
	 */

	@Override
	public void setField(int fieldID, int code) throws IllegalArgumentException {
		switch (fieldID) {
			case HUMSTEM_DIAM_ID:
				mStemDiamCode = code;
			break;
			case HUMSTEM_LENGTH_ID:
				mStemLengthCode = code;
			break;
			case HUMSTEM_TYPE_ID:
				mStemTypeCode = code;
			break;
			case HUMSTEM_STYLE_ID:
				mStemStyleCode = code;
			break;
			case HUMSTEM_SURFACE_ID:
				mStemSurfaceCode = code;
			break;
			case SHOULDERHEAD_SIZE_ID:
				mHeadSizeCode = code;
			break;
			case SHOULDERHEAD_TYPE_ID:
				mHeadTypeCode = code;
			break;
			case SHOULDERHEAD_STYLE_ID:
				mHeadStyleCode = code;
			break;
			case SHOULDERHEAD_LENGTH_ID:
				mHeadLengthCode = code;
			break;
			default:
				throw new IllegalArgumentException("ShoulderTotProsthesisSpec.setField() got an unknown field ID ("
												   + fieldID + ")");
		}
	}

	/**
	 * Set the value of a field using a string.
	 * @param fieldID The ID of the field.
	 * @param val The value for the field, represented as a string.
	 */

	public void setField(int fieldID, String val) throws IllegalArgumentException {
		try {
			setField(fieldID, stringToCodeLocal(fieldID, val));
		} catch (Exception exc) {
			// Every failure is rethrown as IllegalArgumentException with the cause attached,
			// including an unknown field ID and a failed string-to-code conversion.
			throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, exc);
		}
	}


	/**
	 * Set the value of a field using a string in UK format.
	 * @param fieldID The ID of the field.
	 * @param val The value for the field, represented as a string.
	 */

	public void setFieldUK(int fieldID, String val) throws IllegalArgumentException {
		try {
			setField(fieldID, stringToCodeUK(fieldID, val));
		} catch (Exception exc) {
			throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, exc);
		}
	}

	/**
	 * Set the value of a measurable field using a string.
	 * @param fieldID The ID of the field.
	 * @param val The new value for the field.
	 */

	@Override
	public void setFieldMeasure(String val, int fieldID) throws IllegalArgumentException {
		try {
			// Lengths and diameters are stored as tenths in an int, and the cast truncates toward
			// zero. For example, "12.37" is stored as 123 and "-1.25" as -12.
			switch (fieldID) {
				case HUMSTEM_DIAM_ID:
					mStemDiamMeasure = (int) (NumberParser.parseDoubleUK(val) * 10.0);	// UK parse value
				break;
				case HUMSTEM_LENGTH_ID:
					mStemLengthMeasure = (int) (NumberParser.parseDoubleUK(val) * 10.0);	// UK parse value
				break;
				case SHOULDERHEAD_LENGTH_ID:
					mHeadLengthMeasure = (int) (NumberParser.parseDoubleUK(val) * 10.0);	// UK parse value
				break;
				case SHOULDERHEAD_SIZE_ID:
					mHeadDiamMeasure = (int) (NumberParser.parseDoubleUK(val) * 10.0);	// UK parse value
				break;
				case SHOULDERHEAD_OFFSET_RANGE_ID:
					// The offset in mm is stored as given, with no scaling.
					mHeadOffsetMMMeasure = NumberParser.parseFloatUK(val);	// UK parse value
				break;
				case SHOULDERHEAD_MIN_OFFSET_ANGLE_ID:
					// The angle is given in degrees and stored in radians, so "30" is stored as
					// about 0.5236.
					mMinHeadAngleOffsetMeasure = Math.toRadians(NumberParser.parseFloatUK(val));	// UK parse value
				break;
				case SHOULDERHEAD_MAX_OFFSET_ANGLE_ID:
					mMaxHeadAngleOffsetMeasure = Math.toRadians(NumberParser.parseFloatUK(val));	// UK parse value
				break;
				default:
					throw new IllegalArgumentException("ShoulderTotProsthesisSpec.setFieldMeasure() got an unknown field ID ("
													   + fieldID + ")");
			}
		} catch (ParseException parseException) {
			throw new IllegalArgumentException("ShoulderTotProsthesisSpec.setFieldMeasure() got an illegal value ("
											   + val + ") in field ID (" + fieldID + ")", parseException);
		}
	}

	/**
	 * Set the value of a measurable field.
	 * @param fieldID The ID of the field.
	 * @param val The new value for the field.
	 */

	@Override
	public void setFieldMeasure(float val, int fieldID) throws IllegalArgumentException {
		switch (fieldID) {
			case HUMSTEM_DIAM_ID:
				// This follows the same tenths rule as the string form: 7.49f is stored as 74.
				mStemDiamMeasure = (int) (val * 10.0f);
			break;
			case HUMSTEM_LENGTH_ID:
				mStemLengthMeasure = (int) (val * 10.0f);
			break;
			case SHOULDERHEAD_LENGTH_ID:
				mHeadLengthMeasure = (int) (val * 10.0f);
			break;
			case SHOULDERHEAD_SIZE_ID:
				mHeadDiamMeasure = (int) (val * 10.0f);
			break;
			case SHOULDERHEAD_OFFSET_RANGE_ID:
				mHeadOffsetMMMeasure = val;
			break;
			case SHOULDERHEAD_MIN_OFFSET_ANGLE_ID:
				// Degrees are converted to radians, so 45 becomes about 0.7854.
				mMinHeadAngleOffsetMeasure = Math.toRadians(val);
			break;
			case SHOULDERHEAD_MAX_OFFSET_ANGLE_ID:
				mMaxHeadAngleOffsetMeasure = Math.toRadians(val);
			break;
			default:
				throw new IllegalArgumentException("ShoulderTotProsthesisSpec.setFieldMeasure() got an unknown field ID ("
												   + fieldID + ")");
		}
	}



	//======================================// General API //======================================

	/**
	 * Tests for equality of the field codes when comparing
	 * with another shoulder total spec.
	 */

	@Override
	protected boolean sameSpec(ProsthesisSpec other) {
		// This throws ClassCastException if other is not a ShoulderTotProsthesisSpec.
		ShoulderTotProsthesisSpec shoulderOther = (ShoulderTotProsthesisSpec) other;
		// Only the nine codes are compared. Measures, angles, the offset and the mate point do not
		// affect equality.
		return(mStemDiamCode == shoulderOther.mStemDiamCode &&
			   mStemLengthCode == shoulderOther.mStemLengthCode &&
			   mStemTypeCode == shoulderOther.mStemTypeCode &&
			   mStemStyleCode == shoulderOther.mStemStyleCode &&
			   mStemSurfaceCode == shoulderOther.mStemSurfaceCode &&
			   mHeadSizeCode == shoulderOther.mHeadSizeCode &&
			   mHeadTypeCode == shoulderOther.mHeadTypeCode &&
			   mHeadLengthCode == shoulderOther.mHeadLengthCode &&
			   mHeadStyleCode == shoulderOther.mHeadStyleCode);
	}

	/**
	 * This stores the reference, not a copy, and it must not be null because saving reads its x
	 * and y.
	 */
	public void setShoulderHeadMatePoint(MPoint matePt) {
		mShoulderHeadMatePoint = matePt;
	}

	/**
	 * The value is returned exactly as stored. No degree-to-radian conversion is applied here,
	 * unlike the offset angles.
	 */
	public double getStemNeckAngle() {
		return mStemNeckAngle;
	}

	public void setStemNeckAngle(double angle)
	{
		mStemNeckAngle = angle;
	}

	public MPoint getShoulderHeadMatePoint() {
		return mShoulderHeadMatePoint;
	}
}
