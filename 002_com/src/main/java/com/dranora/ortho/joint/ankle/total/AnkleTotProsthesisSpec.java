package com.dranora.ortho.joint.ankle.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;

/**
*************************************************************************************************
* A ProsthesisSpec subclass for ankle replacement.
*
* The total ankle has the parts:
*   Tibial side, Talar side, and a fibular plate.
*
* A field value of DONT_CARE means the field is unset.
*************************************************************************************************
*/
public abstract class AnkleTotProsthesisSpec
				extends    ProsthesisSpec
{

	/**
	 * Every code field holds either a code given to setField or DONT_CARE for unset. clearSpec and
	 * the default constructor put all fifteen fields in the unset state.
	 */
	protected int mTibialSizeCode;
	protected int mTibialStemLengthCode;
	protected int mTibialTypeCode;
	protected int mTibialStyleCode;
	protected int mTibialSurfaceCode;

	protected int mTalarSizeCode;
	protected int mTalarStemLengthCode;
	protected int mTalarTypeCode;
	protected int mTalarStyleCode;
	protected int mTalarSurfaceCode;

	protected int mFibulaSizeCode;
	protected int mFibulaLengthCode;
	protected int mFibulaTypeCode;
	protected int mFibulaStyleCode;
	protected int mFibulaSurfaceCode;

/*********************************************************
* Default constructor
*********************************************************/
public AnkleTotProsthesisSpec()
{
	// clearSpec is public and can be overridden. An override in a subclass runs here, before that
	// subclass's own field initializers have run.
	clearSpec();
}

/***********************************************************
* Debugging aid - format and return the object attributes
* in human readable text.
***********************************************************/
public String toString()
{

	StringBuilder buff = new StringBuilder();
	buff.append("{");
	buff.append(DebugUtils.getClassName(this));
	buff.append(":");

	// Unset fields are left out of the text, so a cleared spec prints only the class name.
	if (mTibialSizeCode != DONT_CARE)
	{
		buff.append(" tibiaSize=");
		buff.append(mTibialSizeCode);
	}
	if (mTibialStemLengthCode != DONT_CARE)
	{
		buff.append(" tibiaLen=");
		buff.append(mTibialStemLengthCode);
	}
	if (mTibialTypeCode != DONT_CARE)
	{
		buff.append(" tibiaTyp=");
		buff.append(mTibialTypeCode);
	}
	if (mTibialStyleCode != DONT_CARE)
	{
		buff.append(" tibiaStyl=");
		buff.append(mTibialStyleCode);
	}
	if (mTibialSurfaceCode != DONT_CARE)
	{
		buff.append(" tibiaSfce=");
		buff.append(mTibialSurfaceCode);
	}
	if (mTalarSizeCode != DONT_CARE)
	{
		buff.append(" talarSize=");
		buff.append(mTalarSizeCode);
	}
	if (mTalarStemLengthCode != DONT_CARE)
	{
		buff.append(" talarLen=");
		buff.append(mTalarStemLengthCode);
	}
	if (mTalarTypeCode != DONT_CARE)
	{
		buff.append(" talarTyp=");
		buff.append(mTalarTypeCode);
	}
	if (mTalarStyleCode != DONT_CARE)
	{
		buff.append(" talarStyl=");
		buff.append(mTalarStyleCode);
	}
	if (mTalarSurfaceCode != DONT_CARE)
	{
		buff.append(" talarSfce=");
		buff.append(mTalarSurfaceCode);
	}
	if (mFibulaSizeCode != DONT_CARE)
	{
		buff.append(" fibSize=");
		buff.append(mFibulaSizeCode);
	}
	if (mFibulaLengthCode != DONT_CARE)
	{
		buff.append(" fibLen=");
		buff.append(mFibulaLengthCode);
	}
	if (mFibulaTypeCode != DONT_CARE)
	{
		buff.append(" fibTyp=");
		buff.append(mFibulaTypeCode);
	}
	if (mFibulaStyleCode != DONT_CARE)
	{
		buff.append(" fibStyl=");
		buff.append(mFibulaStyleCode);
	}
	if (mFibulaSurfaceCode != DONT_CARE)
	{
		buff.append(" fibSfce=");
		buff.append(mFibulaSurfaceCode);
	}
	return buff.toString();
}

/**************************************************************************
* {@inheritDoc}
**************************************************************************/
public void restoreToAction(Object action)
{
}

/**************************************************************************
* {@inheritDoc}
**************************************************************************/
public void saveObjectArchive(ObjectArchiveStream save)
	throws IOException,
	       ClassNotFoundException
{
	 // 6000600 tags this object in the archive. The field tags written by saveObjectArchiveData
	 // follow it in the 60006xx range.
	 save.writeComplexObject(this, ANKLETOTSPEC_ARC);
}

/**************************************************************************
* {@inheritDoc}
**************************************************************************/
public void saveObjectArchiveData(ObjectArchiveStream save)
	throws IOException,
    	   ClassNotFoundException
{
	// Superclass data goes first. Each field below has its own tag, so restoreObjectArchiveData
	// matches it by tag rather than by position.
	super.saveObjectArchiveData(save);

	// Each tag here must equal its case in restoreObjectArchiveData. Changing a tag leaves that
	// field unread in archives already written with the old tag.
	save.writeInt(mTibialSizeCode,        ANKLETOTSPEC_TIBIA_SIZE_ARC);
	save.writeInt(mTibialStemLengthCode,  ANKLETOTSPEC_TIBIA_STEMLENGTH_ARC);
	save.writeInt(mTibialTypeCode,        ANKLETOTSPEC_TIBIA_TYPE_ARC);
	save.writeInt(mTibialStyleCode,       ANKLETOTSPEC_TIBIA_STYLE_ARC);
	save.writeInt(mTibialSurfaceCode,     ANKLETOTSPEC_TIBIA_SURFACE_ARC);

	save.writeInt(mTalarSizeCode,         ANKLETOTSPEC_TALAR_SIZE_ARC);
	save.writeInt(mTalarStemLengthCode,   ANKLETOTSPEC_TALAR_STEMLENGTH_ARC);
	save.writeInt(mTalarTypeCode,         ANKLETOTSPEC_TALAR_TYPE_ARC);
	save.writeInt(mTalarStyleCode,        ANKLETOTSPEC_TALAR_STYLE_ARC);
	save.writeInt(mTalarSurfaceCode,      ANKLETOTSPEC_TALAR_SURFACE_ARC);

	save.writeInt(mFibulaSizeCode,        ANKLETOTSPEC_FIBULA_SIZE_ARC);
	save.writeInt(mFibulaLengthCode,      ANKLETOTSPEC_FIBULA_LENGTH_ARC);
	save.writeInt(mFibulaTypeCode,        ANKLETOTSPEC_FIBULA_TYPE_ARC);
	save.writeInt(mFibulaStyleCode,       ANKLETOTSPEC_FIBULA_STYLE_ARC);
	save.writeInt(mFibulaSurfaceCode,     ANKLETOTSPEC_FIBULA_SURFACE_ARC);
}

/**************************************************************************
* {@inheritDoc}
**************************************************************************/
public void restoreObjectArchiveData(ObjectRestoreStream restore)
	throws OptionalDataException,
	       ClassNotFoundException,
	       IOException
{
	// This is called once per tagged item. A field whose tag is absent from the archive keeps its
	// current value, which is DONT_CARE after the default constructor.
	switch (restore.getClassID())
	{
		case ANKLETOTSPEC_TIBIA_SIZE_ARC: mTibialSizeCode        = restore.readInt();  break;
		case ANKLETOTSPEC_TIBIA_STEMLENGTH_ARC: mTibialStemLengthCode  = restore.readInt();  break;
		case ANKLETOTSPEC_TIBIA_TYPE_ARC: mTibialTypeCode        = restore.readInt();  break;
		case ANKLETOTSPEC_TIBIA_STYLE_ARC: mTibialStyleCode       = restore.readInt();  break;
		case ANKLETOTSPEC_TIBIA_SURFACE_ARC: mTibialSurfaceCode     = restore.readInt();  break;

		case ANKLETOTSPEC_TALAR_SIZE_ARC: mTalarSizeCode         = restore.readInt();  break;
		case ANKLETOTSPEC_TALAR_STEMLENGTH_ARC: mTalarStemLengthCode   = restore.readInt();  break;
		case ANKLETOTSPEC_TALAR_TYPE_ARC: mTalarTypeCode         = restore.readInt();  break;
		case ANKLETOTSPEC_TALAR_STYLE_ARC: mTalarStyleCode        = restore.readInt();  break;
		case ANKLETOTSPEC_TALAR_SURFACE_ARC: mTalarSurfaceCode      = restore.readInt();  break;

		case ANKLETOTSPEC_FIBULA_SIZE_ARC: mFibulaSizeCode        = restore.readInt();  break;
		case ANKLETOTSPEC_FIBULA_LENGTH_ARC: mFibulaLengthCode      = restore.readInt();  break;
		case ANKLETOTSPEC_FIBULA_TYPE_ARC: mFibulaTypeCode        = restore.readInt();  break;
		case ANKLETOTSPEC_FIBULA_STYLE_ARC: mFibulaStyleCode       = restore.readInt();  break;
		case ANKLETOTSPEC_FIBULA_SURFACE_ARC: mFibulaSurfaceCode     = restore.readInt();  break;

		// Tags this class does not know are passed to the superclass, so no case here may reuse a
		// tag the superclass reads.
		default:           super.restoreObjectArchiveData(restore);
	}
}

/**************************************************************************
* {@inheritDoc}
**************************************************************************/
public void clearSpec()
{
	mTibialSizeCode        = DONT_CARE;
	mTibialStemLengthCode  = DONT_CARE;
	mTibialTypeCode        = DONT_CARE;
	mTibialStyleCode       = DONT_CARE;
	mTibialSurfaceCode     = DONT_CARE;

	mTalarSizeCode         = DONT_CARE;
	mTalarStemLengthCode   = DONT_CARE;
	mTalarTypeCode         = DONT_CARE;
	mTalarStyleCode        = DONT_CARE;
	mTalarSurfaceCode      = DONT_CARE;

	mFibulaSizeCode        = DONT_CARE;
	mFibulaLengthCode      = DONT_CARE;
	mFibulaTypeCode        = DONT_CARE;
	mFibulaStyleCode       = DONT_CARE;
	mFibulaSurfaceCode     = DONT_CARE;
}

/**************************************************************************
* Get the value of a single field in the template spec.
*
* @param	fieldID			The ID of the field to retrieve.
*
* @return The value of field ID.
**************************************************************************/
public int getField(int fieldID)
	throws IllegalArgumentException
{
	// IDs come in three groups of five: 2700-2704 tibial, 2710-2714 talar and 2720-2724 fibula.
	// getAvailableFields, setField and AnkleTotTemplateDB.getComponentType use the same numbering.
	switch (fieldID)
	{
		case ANKLE_TIBIAL_SIZE_ID:  return mTibialSizeCode;
		case ANKLE_TIBIAL_LENGTH_ID:  return mTibialStemLengthCode;
		case ANKLE_TIBIAL_TYPE_ID:  return mTibialTypeCode;
		case ANKLE_TIBIAL_STYLE_ID:  return mTibialStyleCode;
		case ANKLE_TIBIAL_SURFACE_ID:  return mTibialSurfaceCode;

		case ANKLE_TALAR_SIZE_ID:  return mTalarSizeCode;
		case ANKLE_TALAR_LENGTH_ID:  return mTalarStemLengthCode;
		case ANKLE_TALAR_TYPE_ID:  return mTalarTypeCode;
		case ANKLE_TALAR_STYLE_ID:  return mTalarStyleCode;
		case ANKLE_TALAR_SURFACE_ID:  return mTalarSurfaceCode;

		case ANKLE_FIBULA_SIZE_ID:  return mFibulaSizeCode;
		case ANKLE_FIBULA_LENGTH_ID:  return mFibulaLengthCode;
		case ANKLE_FIBULA_TYPE_ID:  return mFibulaTypeCode;
		case ANKLE_FIBULA_STYLE_ID:  return mFibulaStyleCode;
		case ANKLE_FIBULA_SURFACE_ID:  return mFibulaSurfaceCode;

		default: throw new IllegalArgumentException
		     ("AnkleTotProsthesisSpec.getField() got an unknown field ID (" + fieldID + ")");
	}
}

/**************************************************************************
* Get the list of fieldIDs that the getField() method accepts.
*
* @return The array that defines the fieldIDs that the getField() method
* can accept as arguments.
*
* @see    getField(int)
**************************************************************************/
static protected int[] getAvailableFields()
{
	// A new array is built on each call, so callers may change it freely. It must list exactly the
	// IDs that getField accepts.
	return new int[]
	       {
	    		2700,
	    		2701,
	    		2702,
	    		2703,
	    		2704,
	    		2710,
	    		2711,
	    		2712,
	    		2713,
	    		2714,
	    		2720,
	    		2721,
	    		2722,
	    		2723,
	    		2724,
	    		};
}

/**************************************************************************
* Get a measured field value. No field of this spec is measurable, so
* the unset value DONT_CARE is always returned.
*
* @param	fieldID			The code for the measurement.
* @return The pixels measurement.
*
* @see    getField(int)
**************************************************************************/
public int getFieldMeasure(int fieldID)
{
	// Every ID, known or not, yields DONT_CARE. Unlike getField, nothing is thrown here.
	switch (fieldID)
	{
		default:
		   return DONT_CARE;
	}
}

/**************************************************************************
* Set the value of a single field in the part.
*
* @param	fieldID			The code for the field to set.
* @param	code				The code to set the field to.
*
* @see    setField(int, String)
**************************************************************************/
public void setField(int fieldID,  int code)
	throws IllegalArgumentException
{
	// The code is not range checked, so passing DONT_CARE marks a field unset again.
	switch (fieldID)
	{
		case ANKLE_TIBIAL_SIZE_ID:  mTibialSizeCode        = code;  break;
		case ANKLE_TIBIAL_LENGTH_ID:  mTibialStemLengthCode  = code;  break;
		case ANKLE_TIBIAL_TYPE_ID:  mTibialTypeCode        = code;  break;
		case ANKLE_TIBIAL_STYLE_ID:  mTibialStyleCode       = code;  break;
		case ANKLE_TIBIAL_SURFACE_ID:  mTibialSurfaceCode     = code;  break;

		case ANKLE_TALAR_SIZE_ID:  mTalarSizeCode         = code;  break;
		case ANKLE_TALAR_LENGTH_ID:  mTalarStemLengthCode   = code;  break;
		case ANKLE_TALAR_TYPE_ID:  mTalarTypeCode         = code;  break;
		case ANKLE_TALAR_STYLE_ID:  mTalarStyleCode        = code;  break;
		case ANKLE_TALAR_SURFACE_ID:  mTalarSurfaceCode      = code;  break;

		case ANKLE_FIBULA_SIZE_ID:  mFibulaSizeCode        = code;  break;
		case ANKLE_FIBULA_LENGTH_ID:  mFibulaLengthCode      = code;  break;
		case ANKLE_FIBULA_TYPE_ID:  mFibulaTypeCode        = code;  break;
		case ANKLE_FIBULA_STYLE_ID:  mFibulaStyleCode       = code;  break;
		case ANKLE_FIBULA_SURFACE_ID:  mFibulaSurfaceCode     = code;  break;

		default: throw new IllegalArgumentException
		     ("AnkleTotProsthesisSpec.setField() got an unknown field ID (" + fieldID + ")");
	}
}

/**************************************************************************
* Set the value of a single field in the template.
*
* @param	fieldID			The code for the field to set.
* @param	val				The value to set the field to.
*
* @see    setField(int, int)
**************************************************************************/
public void setField(int fieldID, String val)
	throws IllegalArgumentException
{
	try
	{
		// Any failure is rethrown below as IllegalArgumentException with the original as its
		// cause. This covers both the string conversion and an unknown ID in setField. In either
		// case the field is left unchanged.
		int code = stringToCodeLocal(fieldID, val);
		setField(fieldID, code);
	}
	catch (Exception ex)
	{
		throw new IllegalArgumentException
			  ("Can't set field " + fieldID + " to the illegal value: " + val, ex);
	}
}

/**************************************************************************
* Set the value of a single field.
*
* @param	fieldID			The code for the field to set.
* @param	val				The value to set the field to.
*
* @see    setField(int, int)
* @see    setField(int, String)
*
* @exception IllegalArgumentException if the value is bad, or the fieldID
*                                     is unknown.
**************************************************************************/
public void setFieldUK(int fieldID, String val)
	throws IllegalArgumentException
{
	try
	{
		// This works like setField(int, String) but converts the text with stringToCodeUK.
		// AnkleTotTemplateLib.makeRecord uses this form for library values.
		int code = stringToCodeUK(fieldID, val);
		setField(fieldID, code);
	}
	catch (Exception ex)
	{
		throw new IllegalArgumentException
			  ("Can't set field " + fieldID + " to the illegal value: " + val, ex);
	}
}

/**************************************************************************
* Set the value of a measured field in the template. No field of this
* spec is measurable, so every field ID is rejected.
*
* @param	val				The measurement as a string value,
*                         in the default units.
* @param	fieldID			The field ID code of the measurement.
**************************************************************************/
public void setFieldMeasure(String val, int fieldID)
	throws IllegalArgumentException
{
	switch (fieldID)
	{
		default:
		  throw new IllegalArgumentException
		   ("AnkleTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")");
	}
}

/**************************************************************************
* Set the value of a measured field in the template. No field of this
* spec is measurable, so every field ID is rejected.
*
* @param	val				The measurement value in pixels. The pixels
*                         value should be in the current working units
*                         of measure.
* @param	fieldID			The field ID code of the measurement.
**************************************************************************/
public void setFieldMeasure(float val, int fieldID)
	throws IllegalArgumentException
{
	switch (fieldID)
	{
		default:
		 throw new IllegalArgumentException
		  ("AnkleTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")");
	}
}

/**********************************************************************************
* Compare the current spec to the passed spec. See if all the fields are the same.
**********************************************************************************/
protected boolean sameSpec(ProsthesisSpec rawSpec)
{
	// A spec of another class makes this cast throw ClassCastException, and null throws
	// NullPointerException on the first field read. Only the fifteen code fields are compared;
	// superclass state is not.
	AnkleTotProsthesisSpec spec = (AnkleTotProsthesisSpec)rawSpec;

	return (mTibialSizeCode       == spec.mTibialSizeCode)
		&& (mTibialStemLengthCode == spec.mTibialStemLengthCode)
		&& (mTibialTypeCode       == spec.mTibialTypeCode)
		&& (mTibialStyleCode      == spec.mTibialStyleCode)
		&& (mTibialSurfaceCode    == spec.mTibialSurfaceCode)

		&& (mTalarSizeCode        == spec.mTalarSizeCode)
		&& (mTalarStemLengthCode  == spec.mTalarStemLengthCode)
		&& (mTalarTypeCode        == spec.mTalarTypeCode)
		&& (mTalarStyleCode       == spec.mTalarStyleCode)
		&& (mTalarSurfaceCode     == spec.mTalarSurfaceCode)

		&& (mFibulaSizeCode       == spec.mFibulaSizeCode)
		&& (mFibulaLengthCode     == spec.mFibulaLengthCode)
		&& (mFibulaTypeCode       == spec.mFibulaTypeCode)
		&& (mFibulaStyleCode      == spec.mFibulaStyleCode)
		&& (mFibulaSurfaceCode    == spec.mFibulaSurfaceCode)
		;
}

} // End of AnkleTotProsthesisSpec class
