/*
 * Stores a humeral head's size code, radius and coverage angle as integers, with the size code as
 * the only field exposed through the field-ID API. getField, setField and sameSpec use only the
 * size code. Radius and coverage feed only getFieldMeasure, which turns them into the arc length
 * of the head's articulating surface. Archiving writes the base spec data and then three tagged
 * integers, and restore reads each one back by its tag.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;

public abstract class ShoulderProsthesisSpec extends ProsthesisSpec {
  
  protected int mHeadRadiusMeasure;
  protected int mHeadSizeCode;
  protected int mHeadCoverageMeasure;

  public ShoulderProsthesisSpec() {
    super();
    // clearSpec() runs after super(), so a new spec starts with size DONT_CARE and both measures
    // at zero.
    clearSpec();
  }

  public void saveObjectArchive(ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
    // SHOULDER_SPEC_ARC is the tag that ShoulderDBRecord.restoreObjectArchiveData watches for to
    // rebuild its spec.
    save.writeComplexObject(this, SHOULDER_SPEC_ARC);
  }

  @Override
  public void saveObjectArchiveData(ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
      
    super.saveObjectArchiveData(save);
    // Restore dispatches on these tags, so each tag must stay paired with the same field in both
    // methods.
    save.writeInt(mHeadRadiusMeasure, SHOULDERSPEC_HEADRAD_MEAS_ARC);
    save.writeInt(mHeadSizeCode, SHOULDERSPEC_HEADSIZE_CODE_ARC);
    save.writeInt(mHeadCoverageMeasure, SHOULDERSPEC_HEADCOVERAGE_MEAS_ARC);
  }

  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    
    switch (restore.getClassID()) {

      case SHOULDERSPEC_HEADRAD_MEAS_ARC:
        mHeadRadiusMeasure = restore.readInt();
        break;

      case SHOULDERSPEC_HEADSIZE_CODE_ARC:
        mHeadSizeCode = restore.readInt();
        break;
        
      case SHOULDERSPEC_HEADCOVERAGE_MEAS_ARC:
        mHeadCoverageMeasure = restore.readInt();
        break;
        
      default:
        super.restoreObjectArchiveData(restore);
        break;
    }
  }

  public void restoreToAction(Object actionHandler) {
   // no action at this time  
  }

  @Override
  public void clearSpec() {
    // DONT_CARE marks "no head size". ShoulderDBRecord skips reporting it and treats it as a wildcard
    // when matching.
    mHeadSizeCode = DONT_CARE;
    mHeadRadiusMeasure = 0;
    mHeadCoverageMeasure = 0;
  }
  
  public void setHeadSizeCode(int sizeCode) {
    mHeadSizeCode = sizeCode;
  }
  
  public void setHeadSizeCode(String sizeCodeDisplay) {
    try {
      // The display string is converted through the HUMHEAD_SIZE_ID code table; any failure is
      // rethrown as IllegalArgumentException with the original exception as its cause.
      mHeadSizeCode = stringToCodeLocal(HUMHEAD_SIZE_ID, sizeCodeDisplay);
    } catch (Exception e) {
      throw new IllegalArgumentException("Can't set the Humeral head component size to the illegal value: " + sizeCodeDisplay, e);
    }
  }
  
  public void setHeadRadiusMeasure(int headRadiusMeasure) {
    mHeadRadiusMeasure = headRadiusMeasure;
  }
  
  public void setHeadRadiusMeasure(String headRadiusMeasure) {
    mHeadRadiusMeasure = parseMeasure(headRadiusMeasure);
  }
  
  public void setHeadCoverageMeasure(int headCoverageMeasure) {
    mHeadCoverageMeasure = headCoverageMeasure;
  }
  
  public void setHeadCoverageMeasure(String headCoverageMeasure) {
    mHeadCoverageMeasure = parseMeasure(headCoverageMeasure);
  }
  
  
  
  public int getHeadSizeCode() {
    return mHeadSizeCode;
  }

  public String getHeadSizeDisplay() {
    // Converts the stored code back to localized display text through the same HUMHEAD_SIZE_ID
    // table.
    return codeToStringI18N(HUMHEAD_SIZE_ID, mHeadSizeCode);
  }

  public int getHeadRadiusMeasure() {
    return mHeadRadiusMeasure;
  }

  public int getHeadCoverage() {
    return mHeadCoverageMeasure;
  }

  
  @Override
  public int getField(int attributeID) throws IllegalArgumentException {
    // The DONT_CARE start value is never returned, because the switch either sets the result or
    // throws.
    int result = DONT_CARE;
    
    switch (attributeID) {
      case 2400:  result = mHeadSizeCode;                  break;
      default:    throw new IllegalArgumentException("ShoulderProsthesisSpec.getField() got an unknown field ID (" + attributeID + ")");
    }
    
    return result;
  }

  protected static int[] getAvailableFields() {
    int[] result = {
      2400, };
   return result;
  }
  
  @Override
  public void setFieldMeasure(String fromVal, int fromType) {
    // Both setFieldMeasure overloads always throw, so measures can only be set through the head
    // radius and coverage setters.
    throw new IllegalStateException("feature not implemented.");
  }

  @Override
  public void setFieldMeasure(float convertedVal, int fieldID) {
    throw new IllegalStateException("feature not implemented.");
  }

  @Override
  public int getFieldMeasure(int attributeID) {
    // Unlike getField(), an unknown ID returns DONT_CARE here instead of throwing.
    int retCode = DONT_CARE;
    switch (attributeID) {

      case 2400:
        // The stored coverage is ten times the angle in degrees. For example, 1800 becomes 180.0
        // degrees, or π radians; with radius 25 the arc is 78.54, and the int cast truncates it to
        // 78.
        double coverage = Math.toRadians(mHeadCoverageMeasure/10.0);
        //next line calculates the circumference of the articulating surface of ball head prosthesis
        retCode = (int)calcHumeralHeadCircumference(coverage, mHeadRadiusMeasure);
        break;

      default:
        break;
     }
    
    return retCode;
  }

  public void setFieldUK(int fieldID, String code) throws IllegalArgumentException {
    try {
      // Uses the UK code table; a failed conversion or an unknown field ID from setField is
      // wrapped in IllegalArgumentException.
      setField(fieldID, stringToCodeUK(fieldID, code));
    } catch (Exception e) {
      throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + code, e);
    }
  }

  @Override
  public void setField(int fieldID, int code) throws IllegalArgumentException {
    switch (fieldID) {
      // HUMHEAD_SIZE_ID is the only field ID accepted; every other ID throws.
      case HUMHEAD_SIZE_ID:                      mHeadSizeCode = code;        break;
      default:                        throw new IllegalArgumentException("ShoulderProsthesisSpec.setField() got an unknown field ID (" + fieldID + ")");
    }
  }

  @Override
  protected boolean sameSpec(ProsthesisSpec rawSpec) {
    // The caller must pass a ShoulderProsthesisSpec, because the unchecked cast throws
    // ClassCastException otherwise; radius and coverage play no part in the comparison.
    return (mHeadSizeCode == ((ShoulderProsthesisSpec) rawSpec).getHeadSizeCode());
  }
  
  /**
   * Multiplies the coverage angle by the radius to calculate the arc length
   * of the head.
   * 
   * @param coverageAngle - a coverage angle, in radians
   * @param measure - the head radius
   * @return circumference of head
   */
  public static double calcHumeralHeadCircumference(double coverageAngle, double measure) {
    // Arc length is angle times radius, so π/2 radians on a radius of 20 gives about 31.42.
    return coverageAngle * (measure);
  }
}
