package com.dranora.templatedb;

/**
 * Support a vector of measurement items (possibly) for sorting
 * use.
 */
public class MeasurementItem implements Comparable {
  private double mMeasurement;
  private int mCode;
  private String mDisplay;
  private Object mExtra;
  
  /**
   * Initialize an item to include with the templates DB.
   * @param measurement       Measurement for this item
   * @param code              An integer code differentiating this item
   * @param display           The display string for this item
   * @param extra             An optional reference to any external data for
   *                          this item.
   */
  public MeasurementItem(double measurement, int code, String display, Object extra) {
    super();
    mMeasurement = measurement;
    mCode = code;
    mDisplay = display;
    // The extra reference may be null.
    mExtra = extra;    
  }
  
  public String toString() {
    return "MeasurementItem: "+mDisplay+", meas="+mMeasurement+", code="+mCode;     
  }

  /**
   * Compare two measurement items numerically.
   * @param arg      Other MeasurementItem
   * @return         -1, 0, or 1 according as THIS is <, =, or > ARG
   * @throws         ClassCastException if ARG is not a MeasurementItem
   */
  public int compareTo(Object arg) throws ClassCastException {
    // A null argument throws NullPointerException, and a non-MeasurementItem throws
    // ClassCastException.
    MeasurementItem comp = (MeasurementItem)arg;
    // Only the measurement is compared, so items with different codes or display strings can
    // compare as equal. A NaN measurement fails both tests and yields -1.
    if (mMeasurement == comp.mMeasurement)
      return 0;
    else if (mMeasurement > comp.mMeasurement)
      return 1;
    else
      return -1;
  }
  
  //==============================================================================
  // State access methods
  //==============================================================================
  public double getMeasurement() { return mMeasurement; }
  public int getCode() { return mCode; }
  public String getDisplay() { return mDisplay; }
  public Object getExtra() { return mExtra; }

}
