package com.dranora.ortho.trauma.plates;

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
 * Specification of a plate prosthesis: width, length, type, style and surface codes plus the width and length measures.
 */
public abstract class PlateProsthesisSpec extends TraumaProsthesisSpec
{
  /**
   * The five plate codes are addressed by field IDs 10020 to 10024. Width and length each have
   * both a code and a float measure under the same ID (10023, 10024).
   */
  protected int mPlateWidthCode;     // Field 10023
  protected int mPlateLengthCode;    // Field 10024
  protected int mPlateTypeCode;      // Field 10020
  protected int mPlateStyleCode;     // Field 10021
  protected int mPlateSurfaceCode;   // Field 10022

  protected float mPlateWidthMeasure;  // Field 10023
  protected float mPlateLengthMeasure; // Field 10024

  public PlateProsthesisSpec()
  {
    clearSpec();
  }

  @Override
  public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
  {
    // This object is archived under class ID 6011000, and its fields are written by
    // saveObjectArchiveData.
    save.writeComplexObject(this, PLATESPEC_ARC);
  }

  @Override
  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
  {
    // Superclass data goes first. Each value carries its own tag, so restore dispatches on the tag
    // rather than on the order written.
    super.saveObjectArchiveData(save);

    // Tags 6011001 to 6011006 (6011002 unused), 6011051 and 6011053 must stay paired with the
    // cases in restoreObjectArchiveData.
    save.writeInt(mPlateWidthCode, PLATESPEC_PLATE_WIDTH_ARC);
    save.writeInt(mPlateTypeCode, PLATESPEC_PLATE_TYPE_ARC);
    save.writeInt(mPlateStyleCode, PLATESPEC_PLATE_STYLE_ARC);
    save.writeInt(mPlateSurfaceCode, PLATESPEC_PLATE_SURFACE_ARC);
    save.writeInt(mPlateLengthCode, PLATESPEC_PLATE_LENGTH_ARC);

    save.writeFloat(mPlateWidthMeasure, PLATESPEC_PLATE_WIDTH_MEAS_ARC);
    save.writeFloat(mPlateLengthMeasure, PLATESPEC_PLATE_LENGTH_MEAS_ARC);
  }

  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
  {
    // Any tag not listed here falls through to the superclass, so a tag reused by a superclass
    // would be taken by this class.
    switch (restore.getClassID())
    {
      case PLATESPEC_PLATE_WIDTH_ARC:
        mPlateWidthCode = restore.readInt();
        break;
      case PLATESPEC_PLATE_TYPE_ARC:
        mPlateTypeCode = restore.readInt();
        break;
      case PLATESPEC_PLATE_STYLE_ARC:
        mPlateStyleCode = restore.readInt();
        break;
      case PLATESPEC_PLATE_SURFACE_ARC:
        mPlateSurfaceCode = restore.readInt();
        break;
      case PLATESPEC_PLATE_LENGTH_ARC:
        mPlateLengthCode = restore.readInt();
        break;
      case PLATESPEC_PLATE_WIDTH_MEAS_ARC:
        mPlateWidthMeasure = restore.readFloat();
        break;
      case PLATESPEC_PLATE_LENGTH_MEAS_ARC:
        mPlateLengthMeasure = restore.readFloat();
        break;
      default:
        super.restoreObjectArchiveData(restore);
        break;
    }
  }

  /**
   * Resets the values of this ProsthesisSpec to that of a newly created object.
   */
  @Override
  public void clearSpec()
  {
    super.clearSpec();

    // DONT_CARE marks an unset code. sameSpec compares these codes, so two cleared specs match at
    // this level.
    mPlateWidthCode = DONT_CARE;
    mPlateLengthCode = DONT_CARE;
    mPlateTypeCode = DONT_CARE;
    mPlateSurfaceCode = DONT_CARE;
    mPlateStyleCode = DONT_CARE;

    mPlateWidthMeasure = 0;
    mPlateLengthMeasure = 0;
  }

  @Override
  public void setFieldMeasure(String meas, int id)
  {
    try
    {
      // A ParseException is logged, not thrown, and the measure keeps its previous value.
      switch (id)
      {
        case PLATE_WIDTH_ID:
          mPlateWidthMeasure = NumberParser.parseFloatUK(meas);
          break;
        case PLATE_LENGTH_ID:
          mPlateLengthMeasure = NumberParser.parseFloatUK(meas);
          break;
        default:
          super.setFieldMeasure(meas, id);
      }
    } catch (ParseException ex)
    {
      Log.reportException(ex);
    }
  }

  @Override
  public void setFieldMeasure(float meas, int id)
  {
    switch (id)
    {
      case PLATE_WIDTH_ID:
        mPlateWidthMeasure = meas;
        break;
      case PLATE_LENGTH_ID:
        mPlateLengthMeasure = meas;
        break;
      default:
        super.setFieldMeasure(meas, id);
    }
  }

  /**
   * Returns the integer code associated with the given field ID
   *
   * @param fieldID ID of the field to read
   * @return the encoded value for this field
   * @throws IllegalArgumentException if fieldID is not recognised
   */
  @Override
  public int getField(int fieldID) throws IllegalArgumentException
  {
    switch (fieldID)
    {
      case PLATE_WIDTH_ID:
        return mPlateWidthCode;
      case PLATE_LENGTH_ID:
        return mPlateLengthCode;
      case PLATE_TYPE_ID:
        return mPlateTypeCode;
      case PLATE_STYLE_ID:
        return mPlateStyleCode;
      case PLATE_SURFACE_ID:
        return mPlateSurfaceCode;
      default:
        return super.getField(fieldID);
    }
  }

  /**
   * Adds the screws to the codec before setting it.
   *
   * @param codec the new codec
   */
  @Override
  public void setCodec(ProsthesisParameterCodec codec)
  {
    // Screws are added before super.setCodec receives the codec.
    addScrewsToCodec(codec);
    super.setCodec(codec);
  }

  /**
   * Tells the caller about the fields belonging to this type of component
   *
   * @return an integer array of field IDs which refer to fields present in this component
   */
  protected static int[] getAvailableFields()
  {
    // Plate IDs fill indexes 0 to 4 and the trauma fields follow. With 3 trauma fields the result
    // has 8 entries and the trauma IDs sit at 5 to 7.
    final int[] defaultTraumaFields = TraumaProsthesisSpec.getAvailableFields();
    final int numPlateFields = 5;
    final int[] availableFields = new int[defaultTraumaFields.length + numPlateFields];

    availableFields[0] = 10023;
    availableFields[1] = 10024;
    availableFields[2] = 10020;
    availableFields[3] = 10021;
    availableFields[4] = 10022;

    System.arraycopy(defaultTraumaFields, 0, availableFields, numPlateFields, defaultTraumaFields.length);

    return availableFields;
  }

  /**
   * Returns the measurement as a floating point number for the given field ID
   *
   * @param fieldID ID of the field to read
   * @return the measure for this field
   */
  @Override
  public float getFieldMeasureAsFloat(int fieldID)
  {
    switch (fieldID)
    {
      case PLATE_WIDTH_ID:
        return mPlateWidthMeasure;
      case PLATE_LENGTH_ID:
        return mPlateLengthMeasure;
      default:
        return super.getFieldMeasureAsFloat(fieldID);
    }
  }

  /**
   * Sets the value of an uninterpreted field
   *
   * @param fieldID ID of the field to set
   * @param code    Field value
   * @throws IllegalArgumentException if fieldID is not recognised
   */
  @Override
  public void setField(int fieldID, int code) throws IllegalArgumentException
  {
    switch (fieldID)
    {
      case PLATE_TYPE_ID:
        mPlateTypeCode = code;
        break;
      case PLATE_STYLE_ID:
        mPlateStyleCode = code;
        break;
      case PLATE_SURFACE_ID:
        mPlateSurfaceCode = code;
        break;
      case PLATE_WIDTH_ID:
        mPlateWidthCode = code;
        break;
      case PLATE_LENGTH_ID:
        mPlateLengthCode = code;
        break;

      default:
        super.setField(fieldID, code);
    }
  }

  /**
   * Sets the value of an interpreted field
   *
   * @param fieldID ID of the field to set
   * @param val     the field's value, as a String
   * @throws IllegalArgumentException if the field cannot be set to the given value
   */
  @Override
  public void setField(int fieldID, String val) throws IllegalArgumentException
  {
    try
    {
      // Conversion happens before assignment, so on failure the field keeps its old value. Any
      // exception, including one from the superclass, is rethrown as IllegalArgumentException
      // naming the field and value.
      switch (fieldID)
      {
        case PLATE_TYPE_ID:
          mPlateTypeCode = stringToCodeUK(fieldID, val);
          break;
        case PLATE_STYLE_ID:
          mPlateStyleCode = stringToCodeUK(fieldID, val);
          break;
        case PLATE_SURFACE_ID:
          mPlateSurfaceCode = stringToCodeUK(fieldID, val);
          break;
        case PLATE_WIDTH_ID:
          mPlateWidthCode = stringToCodeUK(fieldID, val);
          break;
        case PLATE_LENGTH_ID:
          mPlateLengthCode = stringToCodeUK(fieldID, val);
          break;
        default:
          super.setFieldUK(fieldID, val);
      }
    } catch (Exception ex)
    {
      throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
    }
  }

  @Override
  protected boolean sameSpec(ProsthesisSpec rawSpec)
  {
    // Only codes are compared, never the width or length measures. Specs that differ only in
    // measure count as the same.
    boolean equal = rawSpec instanceof PlateProsthesisSpec;

    if (equal)
    {
      PlateProsthesisSpec spec = (PlateProsthesisSpec) rawSpec;
      equal = (mPlateWidthCode == spec.mPlateWidthCode) &&
        (mPlateLengthCode == spec.mPlateLengthCode) &&
        (mPlateTypeCode == spec.mPlateTypeCode) &&
        (mPlateStyleCode == spec.mPlateStyleCode) &&
        (mPlateSurfaceCode == spec.mPlateSurfaceCode) &&
        super.sameSpec(rawSpec);
    }

    return equal;
  }
}
