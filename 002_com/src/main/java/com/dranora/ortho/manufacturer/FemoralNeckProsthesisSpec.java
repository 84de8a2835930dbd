package com.dranora.ortho.manufacturer;

/**
  * This is a refinement of the HipProsthesisSpec class that defines a 
  * Prosthesis Spec that accommodates prostheses with no Offset.
  */
public abstract class FemoralNeckProsthesisSpec extends HipProsthesisSpec {


	/**
	  * We have no neck, so a nonsense placeholder to satisfy the
	  * requirement: the neck angle is always set to pi.
	  *
	  * @param meas Ignored by this subclass.
	  */
	@Override
	public void setNeckAngle(double meas) {
		// The argument is ignored, so every spec of this class reports the same neck angle.
		mNeckAngle = Math.PI;
	} // setNeckAngle()


	/**
	  * There is no appreciable offset, so the offset code is always set to
	  * the fixed code DONT_CARE.
	  *
	  * @param code Ignored by this subclass.
	  */
	@Override
	public void setOffsetCode(int code) {
		// Every offset code given is replaced by the fixed code, matching getOffsetCode and
		// setField.
		mOffsetCode = DONT_CARE;
	} // setOffsetCode(int)


	/**
	  * There is no appreciable offset, so the offset code is always set to
	  * the fixed code DONT_CARE.
	  *
	  * @param code Ignored by this subclass.
	  */
	@Override
	public void setOffsetCode(String code) {
		try {
			// The string is never parsed, so null or malformed input is accepted.
			mOffsetCode = DONT_CARE;
		} catch(Exception ex) {
			throw new IllegalArgumentException(
				"Can't set the Stem Offset to the illegal value: " +
				code, ex);
		}
	} // setOffsetCode(String)


	/**
	  * We have no neck, so a nonsense placeholder to satisfy the
	  * requirement.
	  *
	  * @param meas The numerical value representing the offset measure,
	  * in millimeters.
	  */
	@Override
	public void setOffsetMeasure(int meas) {
		// Any measure, including a negative one, is stored as 0.
		mOffsetMeasure = 0;
	} // fem-neck offset setOffsetMeasure(int)


	/**
	  * We have no neck, so a nonsense placeholder to satisfy the
	  * requirement.
	  *
	  * @param meas The string representing the offset measure,
	  * in millimeters.
	  */
	@Override
	public void setOffsetMeasure(String meas) {
		mOffsetMeasure = 0;
	} // fem-neck offset setOffsetMeasure(String)


	/**
	  * We have no neck, so a nonsense placeholder to satisfy the
	  * requirement: the neck angle is always set to pi.
	  *
	  * @param meas Ignored by this subclass.
	  */
	@Override
	public void setNeckAngle(String meas) {
		// This goes through the double overload, so an override of that overload also covers
		// string input. Null is accepted because the string is never read.
		setNeckAngle(Math.PI);
	} // setNeckAngle(String)


	/**
	  * Return the fixed offset code used by this subclass.
	  *
	  * @return The offset code DONT_CARE.
	  */
	@Override
	public int getOffsetCode() {
		// This returns the constant rather than mOffsetCode, so it is fixed even if the field is
		// assigned elsewhere.
		return DONT_CARE;
	} // getOffsetCode()


	/**
	  * Not supported by this subclass.
	  *
	  * @throws IllegalStateException always.
	  */
	@Override
	public String getOffsetDisplay() {
		// Callers must not ask this spec for offset display text; there is none.
		throw new IllegalStateException("Must not be called");
	} // getOffsetDisplay()


	/**
	  * Not supported by this subclass.
	  *
	  * @throws IllegalStateException always.
	  */
	@Override
	public int getOffsetMeasure() {
		// Reading the offset measure always throws, as does getFieldMeasure for field 2003.
		throw new IllegalStateException("Must not be called");
	} // getOffsetMeasure()


	/**
	  * Return the length of the prosthesis' neck: a float value being a number
	  * of millimeters.  In the case of the FemoralNeckProsthesisSpec, this is
	  * a fixed value.
	  *
	  * @return The fixed neck length of 22 millimeters.
	  */
	@Override
	public double getNeckLength() {
		// The same length is returned whatever the stem or head codes are.
		return 22.0;
	} // getNeckLength()


	/**
	  * Return the neck angle of this prosthesis.
	  *
	  * @return A value in radians: always pi.
	  */
	@Override
	public double getNeckAngle() {
		return Math.PI;
	} // getNeckAngle()


	/**
	  * Return the constraint code associated with the specified field of this
	  * ProsthesisSpec.
	  *
	  * @param fieldID The identifier of the field whose value is wanted.
	  * @return The code for the field specified by fieldID.  Note that if
	  * the specified field does not exist, this method will throw an unchecked
	  * IllegalArgumentException.
	  */
	@Override
	public int getField(int fieldID) throws IllegalArgumentException {
		switch(fieldID) {
			case STEM_DIAM_ID:
				return mStemDiamCode;
			case STEM_STYLE_ID:
				return mStemStyleCode;
			case STEM_SURFACE_ID:
				return mStemSurfaceCode;
			case HIP_STEM_LENGTH_ID:
				return mStemLengthCode;
			case STEM_TYPE_ID:
				return mStemTypeCode;
			case STEM_OFFS_ID:
				// The field is pinned to the fixed code by every offset setter and by setField, so
				// in practice this matches getOffsetCode.
				return mOffsetCode;

			case SHAFT_DIAM_ID:
				return mShaftDiamCode;
			case SHAFT_LENGTH_ID:
				return mShaftLengthCode;
			case SHAFT_TYPE_ID:
				return mShaftTypeCode;
			case SHAFT_STYLE_ID:
				return mShaftStyleCode;
			case SHAFT_SURFACE_ID:
				return mShaftSurfaceCode;

			case SHELL_SIZE_ID:
				return mShellSizeCode;
			case SHELL_PROFILE_ID:
				return mShellProfileCode;
			case SHELL_STYLE_ID:
				return mShellStyleCode;
			case SHELL_SURFACE_ID:
				return mShellSurfaceCode;

			case SHELL_SOCKET_ID:
				return mHeadDiameterCode;
			case HEAD_LENGTH_ID:
				return mHeadLengthCode;
			case SLEEVE_DIAM_ID:
				return mSleeveTaperCode;
			case SLEEVE_TYPE_ID:
				return mSleeveTypeCode;
			case SLEEVE_STYLE_ID:
				return mSleeveStyleCode;
			case SLEEVE_SURFACE_ID:
				return mSleeveSurfaceCode;
			case PLUG_DIAM_ID:
				return mPlugDiameterCode;
			default:
				// Unknown IDs throw instead of returning a default, so a wrong field ID shows up
				// at once.
				throw new IllegalArgumentException(
					"FemoralNeckProsthesisSpec.getField() got an unknown field ID (" +
					fieldID + ")");
		} // switch(fieldID)
	} // getField()


	/**
	  * Return the length or diameter associated with the specified field
	  * of this ProsthesisSpec, measured in millimeters.
	  *
	  * @param fieldID The identifier of the field whose measure is wanted.
	  * @return The measure of the field specified by fieldID.  The offset
	  * field has no measure here: asking for it throws an unchecked
	  * IllegalStateException.
	  */
	@Override
	public int getFieldMeasure(int fieldID) {
		// The check comes before the super call, so the superclass never computes an offset
		// measure for this spec.
		if(fieldID == 2003) {
			throw new IllegalStateException("Must not be used");
		}
		return super.getFieldMeasure(fieldID);
	} // getFieldMeasure(int)


	/**
	  * Modify the field specified by field ID to be of the value specified
	  * by the code given as an argument.  The offset field is always set
	  * to the fixed code DONT_CARE.
	  *
	  * @param fieldID The ID of the field of this ProsthesisSpec whose
	  * value should be set: STEM_DIAM, STEM_LENGTH, HEAD_DIAM, etc.
	  * @param code The code that identifies the item chosen by the user
	  * or the doctor: it corresponds to the item whose fieldID is to be
	  * set.  Note that this method does not check to make sure that the
	  * actual content of the code is legal.
	  */
	@Override
	public void setField(int fieldID, int code)
		throws IllegalArgumentException {
		// The code is replaced before delegating, so the stored offset is always the fixed code.
		// Other IDs pass through unchecked.
		if(fieldID == 2003)
			code = DONT_CARE;
		super.setField(fieldID, code);
	} // setField(int, int)


	/**
	  * We provide for deeper comparison than just pointer-equality before
	  * we say that two ProsthesisSpec objects represent the same prosthesis.
	  *
	  * @param rawSpec The other ProsthesisSpec that is to be compared with
	  * this one, for equality testing.
	  * @return true if and only if rawSpec is a FemoralNeckProsthesisSpec
	  * and that spec is equivalent to this one.
	  */
	@Override
	protected boolean sameSpec(ProsthesisSpec rawSpec) {
		// instanceof is false for null and for a plain HipProsthesisSpec, so both compare unequal.
		boolean retCode = rawSpec instanceof FemoralNeckProsthesisSpec;
		if(retCode) {
			FemoralNeckProsthesisSpec spec2 = (FemoralNeckProsthesisSpec)rawSpec;

			// Offset, neck angle and neck length are not compared, since they are fixed for every
			// spec of this class.
			retCode = getStemDiamCode() == spec2.getStemDiamCode() &&
				getStemTypeCode() == spec2.getStemTypeCode() &&
				getStemStyleCode() == spec2.getStemStyleCode() &&
				getStemSurfaceCode() == spec2.getStemSurfaceCode() &&
				getStemLengthCode() == spec2.getStemLengthCode() &&
				getShaftDiamCode() == spec2.getShaftDiamCode() &&
				getShaftLengthCode() == spec2.getShaftLengthCode() &&
				getShaftTypeCode() == spec2.getShaftTypeCode() &&
				getShaftStyleCode() == spec2.getShaftStyleCode() &&
				getShaftSurfaceCode() == spec2.getShaftSurfaceCode() &&
				getHeadDiameterCode() == spec2.getHeadDiameterCode() &&
				getHeadLengthCode() == spec2.getHeadLengthCode() &&
				getPlugDiameterCode() == spec2.getPlugDiameterCode() &&
				getSleeveTaperCode() == spec2.getSleeveTaperCode() &&
				getShellSizeCode() == spec2.getShellSizeCode() &&
				getShellProfileCode() == spec2.getShellProfileCode() &&
				getShellStyleCode() == spec2.getShellStyleCode() &&
				getShellSurfaceCode() == spec2.getShellSurfaceCode() &&
				getSleeveTypeCode() == spec2.getSleeveTypeCode() &&
				getSleeveStyleCode() == spec2.getSleeveStyleCode() &&
				getSleeveSurfaceCode() == spec2.getSleeveSurfaceCode();
		}
		return retCode;
	} // sameSpec(ProsthesisSpec)
} // class FemoralNeckProsthesisSpec
