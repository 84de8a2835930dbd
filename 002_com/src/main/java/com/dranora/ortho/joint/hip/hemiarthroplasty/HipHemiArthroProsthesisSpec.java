package com.dranora.ortho.joint.hip.hemiarthroplasty;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
 * An abstract class for a Hemi Arthroplasty prosthesis.
 */

public abstract class HipHemiArthroProsthesisSpec extends ProsthesisSpec
{
	/**
	 * The stem code.
	 */
	protected int mStemDiamCode;
	/**
	 * The stem code.
	 */
	protected int mStemLengthCode;
	/**
	 * The stem code.
	 */
	protected int mStemOffsetCode;
	/**
	 * The stem code.
	 */
	protected int mStemTypeCode;
	/**
	 * The stem code.
	 */
	protected int mStemStyleCode;
	/**
	 * The stem code.
	 */
	protected int mStemSurfaceCode;
	/**
	 * The head code.
	 */
	protected int mHeadSizeCode;
	/**
	 * The femoral head code.
	 */
	protected int mHeadTypeCode;
	/**
	 * The femoral head code.
	 */
	protected int mHeadStyleCode;
	/**
	 * The femoral head code.
	 */
	protected int mHeadSurfaceCode;
	/**
	 * The point where the head meets the stem.
	 */
	protected MPoint mHeadMatePoint;
	/**
	 * The head length code.
	 */
	protected int mHeadLengthCode;
	/**
	 * The stem diameter in millimeters.
	 */
	protected double mStemDiamMeasure;
	/**
	 * The stem length in millimeters.
	 */
	protected double mStemLengthMeasure;
	/**
	 * The stem offset in millimeters.
	 */
	protected double mStemOffsetMeasure;
	/**
	 * The head diameter in millimeters.
	 */
	protected double mHeadDiamMeasure;
	/**
	 * The head length in millimeters.
	 */
	protected double mHeadLengthMeasure;
	/**
	 * The stem-neck angle.
	 */
	protected double mStemNeckAngle;

	/**
	 * Simple constructor.
	 */
	public HipHemiArthroProsthesisSpec()
	{clearSpec();}
	
	
	public void saveObjectArchive(ObjectArchiveStream save)throws IOException,
		ClassNotFoundException
	{
		// 6001100 tags the whole record; the field IDs written below must differ from it and from
		// the superclass's IDs, because restoreObjectArchiveData passes any ID it does not match
		// to the superclass.
		save.writeComplexObject(this, HIPHEMISPEC_ARC);
	}
	
	
	public void saveObjectArchiveData(ObjectArchiveStream save)throws IOException,
		ClassNotFoundException
	{
		// Superclass fields go first. Any field added here needs a matching case in
		// restoreObjectArchiveData, or its ID falls through to the superclass on restore.
		super.saveObjectArchiveData(save);
		
		// The write order does not follow ID order, and it need not. Restore matches each value by
		// its ID, not by its position.
		save.writeDouble(mStemDiamMeasure, HIPHEMISPEC_STEM_DIAM_MEAS_ARC);
		save.writeInt(mStemDiamCode, HIPHEMISPEC_STEM_DIAM_CODE_ARC);
		save.writeDouble(mStemLengthMeasure, HIPHEMISPEC_STEM_LEN_MEAS_ARC);
		save.writeInt(mStemLengthCode, HIPHEMISPEC_STEM_LEN_CODE_ARC);
		save.writeInt(mStemOffsetCode, HIPHEMISPEC_STEM_OFFS_CODE_ARC);
		save.writeDouble(mStemOffsetMeasure, HIPHEMISPEC_STEM_OFFS_MEAS_ARC);
		save.writeInt(mStemTypeCode, HIPHEMISPEC_STEM_TYPE_CODE_ARC);
		save.writeInt(mStemStyleCode, HIPHEMISPEC_STEM_STYLE_CODE_ARC);
		save.writeInt(mStemSurfaceCode, HIPHEMISPEC_STEM_SURFACE_CODE_ARC);

        save.writeInt(mHeadSizeCode, HIPHEMISPEC_HEAD_SIZE_CODE_ARC);
        save.writeInt(mHeadSurfaceCode, HIPHEMISPEC_HEAD_SURFACE_CODE_ARC);
        save.writeInt(mHeadTypeCode, HIPHEMISPEC_HEAD_TYPE_CODE_ARC);
        save.writeInt(mHeadStyleCode, HIPHEMISPEC_HEAD_STYLE_CODE_ARC);
        // Only x and y of the mate point are archived.
        save.writeDouble(mHeadMatePoint.x, HIPHEMISPEC_HEAD_MATE_X_CODE_ARC);
        save.writeDouble(mHeadMatePoint.y, HIPHEMISPEC_HEAD_MATE_Y_CODE_ARC);
        save.writeInt(mHeadLengthCode, HIPHEMISPEC_HEAD_LEN_CODE_ARC);
        save.writeDouble(mHeadLengthMeasure, HIPHEMISPEC_HEAD_LEN_MEAS_ARC);
        save.writeDouble(mHeadDiamMeasure, HIPHEMISPEC_HEAD_DIAM_MEAS_ARC);
		save.writeDouble(mStemNeckAngle, HIPHEMISPEC_NECK_ANG_MEAS_ARC);
	}


    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException,
               ClassNotFoundException,
               IOException
    {
		// Each call restores a single field, chosen by its ID. A field missing from the stream
		// keeps the value clearSpec gave it in the constructor.
		switch(restore.getClassID())
		{
            case HIPHEMISPEC_STEM_DIAM_MEAS_ARC:
                mStemDiamMeasure = restore.readDouble();
			break;
	
			case HIPHEMISPEC_STEM_DIAM_CODE_ARC:
				mStemDiamCode = restore.readInt();
			break;
	
			case HIPHEMISPEC_STEM_LEN_MEAS_ARC:
		        mStemLengthMeasure = restore.readDouble();
			break;
	
			case HIPHEMISPEC_STEM_LEN_CODE_ARC:
		        mStemLengthCode = restore.readInt();				
			break;

			case HIPHEMISPEC_STEM_TYPE_CODE_ARC:
		        mStemTypeCode = restore.readInt();				
			break;
	
			case HIPHEMISPEC_STEM_STYLE_CODE_ARC:
		        mStemStyleCode = restore.readInt();				
			break;

			case HIPHEMISPEC_STEM_SURFACE_CODE_ARC:
		        mStemSurfaceCode = restore.readInt();				
			
			break;
            
            case HIPHEMISPEC_STEM_OFFS_CODE_ARC:
                mStemOffsetCode = restore.readInt();               
            break;
            
            case HIPHEMISPEC_STEM_OFFS_MEAS_ARC:
                mStemOffsetMeasure = restore.readDouble();             
            break;

            case HIPHEMISPEC_HEAD_SIZE_CODE_ARC:
                mHeadSizeCode = restore.readInt();
			break;
			
			case HIPHEMISPEC_HEAD_TYPE_CODE_ARC:
				mHeadTypeCode = restore.readInt();
			break;
			
			case HIPHEMISPEC_HEAD_STYLE_CODE_ARC:
		        mHeadStyleCode = restore.readInt();
			break;
            
            case HIPHEMISPEC_HEAD_SURFACE_CODE_ARC:
                mHeadSurfaceCode = restore.readInt();
			break;
			
			case HIPHEMISPEC_HEAD_MATE_X_CODE_ARC:
		        // This writes into the existing point, so mHeadMatePoint must be non-null. If that
		        // point was handed in through setHeadMatePoint, the caller's object changes too.
		        mHeadMatePoint.x = restore.readDouble();
			break;
            
            case HIPHEMISPEC_HEAD_MATE_Y_CODE_ARC:
                mHeadMatePoint.y = restore.readDouble();
            break;
            
            case HIPHEMISPEC_HEAD_LEN_MEAS_ARC:
                mHeadLengthMeasure = restore.readDouble();
            break;

            case HIPHEMISPEC_HEAD_LEN_CODE_ARC:
                mHeadLengthCode = restore.readInt();				
			break;
			
			case HIPHEMISPEC_NECK_ANG_MEAS_ARC:
				mStemNeckAngle = restore.readDouble();				
			break;
			
			case HIPHEMISPEC_HEAD_DIAM_MEAS_ARC:
				mHeadDiamMeasure = restore.readDouble();			
			break;
	
			default:
				// Unmatched IDs, including any that were saved above without a case here, go to
				// the superclass.
				super.restoreObjectArchiveData(restore);
		}
	}


	public void restoreToAction(Object library)
	{/* Leave the default implementation for now. */}


	/**
	 * Clear all specs on the prosthesis.
	 * Codes are reset to DONT_CARE, which marks them as unset.
	 */
	public void clearSpec()
	{
	    mStemDiamCode = DONT_CARE;
	    mStemLengthCode = DONT_CARE;
        mStemOffsetCode = DONT_CARE;
	    mStemTypeCode = DONT_CARE;
	    mStemStyleCode = DONT_CARE;
	    mStemSurfaceCode = DONT_CARE;
	    mHeadSizeCode = DONT_CARE;
	    mHeadTypeCode = DONT_CARE;
	    mHeadStyleCode = DONT_CARE;
	    mHeadSurfaceCode = DONT_CARE;
	    mHeadLengthCode = DONT_CARE;
	    // Measures reset to 0.0, not to the unset code, so getFieldMeasure returns 0 for a cleared
	    // spec.
	    mStemDiamMeasure = 0.0;
	    mStemLengthMeasure = 0.0;
	    mStemOffsetMeasure = 0.0;
	    mHeadLengthMeasure = 0.0;
	    mHeadDiamMeasure = 0.0;
	    mStemNeckAngle = 0.0;
	    // A fresh point replaces any point shared through setHeadMatePoint.
	    mHeadMatePoint = new MPoint();
	}
	
	/**
	 * Gets the ID code for a field.
	 * @param fieldID The ID of the field whose code is
	 * being queried.
	 * @return The code.
	 * @throws IllegalArgumentException Thrown if the field
	 * ID is unknown.
	 */
	public int getField(int fieldID) 
	        throws IllegalArgumentException
    {
		// These field IDs are shared with setField, getAvailableFields and
		// HipHemiArthroTemplateDB. The neck angle ID 3206 has no code and is handled only by the
		// measure methods.
		switch (fieldID)
		{
			case HIPHEMI_STEM_DIAM_ID:
				return mStemDiamCode;
			case HIPHEMI_STEM_LENGTH_ID:
				return mStemLengthCode;
            case HIPHEMI_STEM_OFFSET_ID:
                return mStemOffsetCode;
			case HIPHEMI_STEM_TYPE_ID:
				return mStemTypeCode;
			case HIPHEMI_STEM_STYLE_ID:
				return mStemStyleCode;
			case HIPHEMI_STEM_SURFACE_ID:
				return mStemSurfaceCode;			
			case HIPHEMI_HEAD_SIZE_ID:
				return mHeadSizeCode;  
			case HIPHEMI_HEAD_TYPE_ID:
				return mHeadTypeCode;  					
			case HIPHEMI_HEAD_STYLE_ID:
				return mHeadStyleCode;
			case HIPHEMI_HEAD_LENGTH_ID:
				return mHeadLengthCode;
			case HIPHEMI_HEAD_SURFACE_ID:
				return mHeadSurfaceCode;			
						
			default:
				throw new IllegalArgumentException("HipHemiArthroProsthesisSpec.getField()" +
					" got an unknown field ID (" + fieldID + ")");
		}
    }

    /**
     * Gets the measurement for a field, in tenths of a millimeter
     * (the neck angle is returned as is).
     * @param fieldID The ID of the field whose measure is
     * being queried.
     * @return The measure; DONT_CARE if the field is 
     * unknown or not specified for this prosthesis. 
     */
    public int getFieldMeasure(int fieldID)
    {
		switch (fieldID)
		{
			case HIPHEMI_STEM_DIAM_ID:
				// This truncates toward zero; for example, 12.34 mm becomes 123.
				return (int)(mStemDiamMeasure * 10);
			case HIPHEMI_STEM_LENGTH_ID:
				return (int)(mStemLengthMeasure * 10); 
            case HIPHEMI_STEM_OFFSET_ID:
                return (int)(mStemOffsetMeasure * 10); 
			case HIPHEMI_HEAD_SIZE_ID:
				return (int)(mHeadDiamMeasure * 10); 
			case HIPHEMI_HEAD_LENGTH_ID:
				return (int)(mHeadLengthMeasure * 10); 		
			case HIPHEMI_STEM_NECK_ANGLE_ID:
				// The angle is truncated but not scaled; for example, 127.9 becomes 127.
				return (int)mStemNeckAngle;
		}
    	// Code-only IDs such as 3203 and unknown IDs both return DONT_CARE here, whereas getField
    	// throws for unknown IDs.
    	return DONT_CARE;
    }
	
	/**
	 * Sets the ID code for a field.
	 * @param fieldID The ID of the field being set.
	 * @param code The new code.
	 */
	public void setField(int fieldID, int code)
	        throws IllegalArgumentException
    {
		switch (fieldID)
		{
			case HIPHEMI_STEM_DIAM_ID:
				mStemDiamCode = code;
			break;
			
			case HIPHEMI_STEM_LENGTH_ID:
				mStemLengthCode = code;
			break;
            
            case HIPHEMI_STEM_OFFSET_ID:
                mStemOffsetCode = code;
            break;
			
			case HIPHEMI_STEM_TYPE_ID:
				mStemTypeCode = code;
			break;
			
			case HIPHEMI_STEM_STYLE_ID:
				mStemStyleCode = code;
			break;
			
			case HIPHEMI_STEM_SURFACE_ID:
				mStemSurfaceCode = code;
			break;			
			
			case HIPHEMI_HEAD_SIZE_ID:
				mHeadSizeCode = code;
			break;
			
			case HIPHEMI_HEAD_TYPE_ID:
				mHeadTypeCode = code;
			break;
			
			case HIPHEMI_HEAD_STYLE_ID:
				mHeadStyleCode = code;
			break;
			
			case HIPHEMI_HEAD_LENGTH_ID:
				mHeadLengthCode = code;
			break;
			
			case HIPHEMI_HEAD_SURFACE_ID:
				mHeadSurfaceCode = code;
			break;
			
			default:
				throw new IllegalArgumentException("HipHemiArthroProsthesisSpec.setField()" +
					" got an unknown field ID (" + fieldID + ")");
		}
	}

	/**
	 * Lists the IDs of the fields of this spec.
	 * @return The IDs of the fields of this spec.
	 */
    protected static int[] getAvailableFields()
    {
        // A new array is built on each call, so a caller may change it. It excludes 3206.
        int[] fields = 
            {3200,
                3201,
                3202,
                3203,
                3204,
                3205,
                3250,
                3251,
                3252,
                3253,
                3254
            };
        
        return fields;
    }
	/**
	 * Sets a field by converting a string from local
	 * format into the code.
	 * @param fieldID The ID of the field being set.
	 * @param val A string in local format.
	 */
	public void setField(int fieldID, String val)
		throws IllegalArgumentException
	{
		// Every failure is rethrown as IllegalArgumentException naming the value, including an
		// unknown field ID and any error from the conversion.
		try
		{setField(fieldID, stringToCodeLocal(fieldID, val));}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(
				"Can't set field " + fieldID +
					" to the illegal value: " + val, ex);
		}
	}

	/**
	 * Sets a field by converting a string from UK
	 * format into the code.
	 * @param fieldID The ID of the field being set.
	 * @param val A string in UK format.
	 */
	public void setFieldUK(int fieldID, String val)
		throws IllegalArgumentException
	{
		// Every failure is rethrown as IllegalArgumentException naming the value, including an
		// unknown field ID and any error from the conversion.
		try
		{setField(fieldID, stringToCodeUK(fieldID, val));}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(
				"Can't set field " + fieldID +
					" to the illegal value: " + val, ex);
		}
	}

    /**
     * Sets a measure field by converting a string from UK
     * format into a measurement value (in millimeters).
     * @param fieldID The field whose measurement is being
     * set.
     * @param measureVal A string representing the measurement
     * value. This must be in UK locale format.
     */
    public void setFieldMeasure(String measureVal, int fieldID)
    {
		try
		{
			// An unknown ID throws from inside the try block. Only ParseException is caught and
			// wrapped, so that exception leaves unchanged.
			switch(fieldID)
			{
				
			case HIPHEMI_STEM_DIAM_ID:
				mStemDiamMeasure = NumberParser.parseDoubleUK(measureVal);
			break;
			
			case HIPHEMI_STEM_LENGTH_ID:
				mStemLengthMeasure = NumberParser.parseDoubleUK(measureVal);
			break;
            
            case HIPHEMI_STEM_OFFSET_ID:
                mStemOffsetMeasure = NumberParser.parseDoubleUK(measureVal);
            break;
			
			case HIPHEMI_HEAD_SIZE_ID:
				mHeadDiamMeasure = NumberParser.parseDoubleUK(measureVal);
			break;
			
			case HIPHEMI_HEAD_LENGTH_ID:
				mHeadLengthMeasure = NumberParser.parseDoubleUK(measureVal);
			break;	
			
			case HIPHEMI_STEM_NECK_ANGLE_ID:
				mStemNeckAngle = NumberParser.parseDoubleUK(measureVal);
			break;
			
			default:
				throw new IllegalArgumentException("HipHemiArthroProsthesisSpec"
					+ ".setFieldMeasure() got an unknown field ID ("
					+ fieldID + ")");
			}
		}
		catch (ParseException ex)
        {
			throw new IllegalArgumentException("HipHemiArthroProsthesisSpec"
				+ ".setFieldMeasure() got bad value (" + measureVal + ") for field ID ("
				+ fieldID + ")",ex);        	
        }	
    }
	

	/**
	 * Separately sets the measurements of the
	 * prosthesis using "clean" measurements (i.e., in tenths
	 * of a mm) from an external source. The neck angle is
	 * set unscaled.
	 * @param mmMeasure The measurement in millimeters x10.
	 * @param fieldID The measurement to set.
	 * @throws IllegalArgumentException Thrown if the field
	 * ID is unknown.
	 */
	public void setFieldMeasure(float mmMeasure, int fieldID)
	{
		switch(fieldID)
		{
		case HIPHEMI_STEM_DIAM_ID:
			// Input is in tenths of a millimetre, so 125 becomes 12.5 mm. The division is done in
			// float before the result is stored as a double.
			mStemDiamMeasure = mmMeasure / 10.0f;
		break;
		
		case HIPHEMI_STEM_LENGTH_ID:
			mStemLengthMeasure = mmMeasure / 10.0f;
		break;
        
        case HIPHEMI_STEM_OFFSET_ID:
            mStemOffsetMeasure = mmMeasure / 10.0f;
        break;
		
		case HIPHEMI_HEAD_SIZE_ID:
			mHeadDiamMeasure = mmMeasure / 10.0f;
		break;
		
		case HIPHEMI_HEAD_LENGTH_ID:
			mHeadLengthMeasure = mmMeasure / 10.0f;
		break;
		
		case HIPHEMI_STEM_NECK_ANGLE_ID:
		    // The angle is stored unscaled, with no division by 10.
		    mStemNeckAngle = mmMeasure;
		break;
		
		default:
			throw new IllegalArgumentException("HipHemiArthroProsthesisSpec"
					+ ".setFieldMeasure() got an unknown field ID ("
					+ fieldID + ")");
		}
	}

    /**
     * Checks two HipHemiArthroProsthesisSpecs for equality.
     * @param rawSpec The spec to compare.
     * @return True if the specs are equal.
     */
    protected boolean sameSpec(ProsthesisSpec rawSpec)
    {
        // Throws ClassCastException if rawSpec is not a HipHemiArthroProsthesisSpec. Mate point
        // and neck angle are not compared either.
        HipHemiArthroProsthesisSpec spec = (HipHemiArthroProsthesisSpec)rawSpec;
        
        // Only the codes are compared, not the measurements.
        boolean equal = 
               mStemDiamCode == spec.mStemDiamCode &&
               mStemLengthCode == spec.mStemLengthCode &&
               mStemOffsetCode == spec.mStemOffsetCode &&
               mStemTypeCode == spec.mStemTypeCode &&
               mStemStyleCode == spec.mStemStyleCode &&
               mStemSurfaceCode == spec.mStemSurfaceCode &&
               mHeadSizeCode == spec.mHeadSizeCode &&
               mHeadTypeCode == spec.mHeadTypeCode &&
               mHeadLengthCode == spec.mHeadLengthCode &&
               mHeadSurfaceCode == spec.mHeadSurfaceCode &&
               mHeadStyleCode == spec.mHeadStyleCode;
            
        return equal;
    }
	
	/**
	 * Sets the mating point between the head and the stem,
	 * in module coordinates.
	 * @param matePt the mating point between the head and 
	 * the stem.
	 */
	public void setHeadMatePoint(MPoint matePt)
	{mHeadMatePoint = matePt;}
	
	/**
	 * Gets the current stem-neck angle.
	 * @return The current stem-neck angle.
	 */
	public double getStemNeckAngle()
	{return mStemNeckAngle;}
	
	/**
	 * Sets the current stem-neck angle.
	 * @param angle the  stem-neck angle.
	 */
	public void setStemNeckAngle(double angle)
	{mStemNeckAngle = angle;}
	
	/**
	 * Gets the point on the head that mates with the stem,
	 * in module coordinates.
	 * @return The point on the head that mates with the stem.
	 */
	public MPoint getHeadMatePoint()
	{return mHeadMatePoint;}
}
