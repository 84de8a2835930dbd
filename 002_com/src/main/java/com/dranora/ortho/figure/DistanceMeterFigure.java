package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Graphics;
import java.awt.Point;

/**
  Shows the distance between two handles as a label, placed either
  halfway between them or at an optional display handle.
*/
public class DistanceMeterFigure extends AbstractLabelFigure {

  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.figure.ResBundle");

  protected int mStartH;
  protected int mEndH;
  protected int mDisplayH;

  private double mMultiplier;
  protected int[] mMyHandles;

  protected TemplatingView mView; // this is the series view the measure resides in

  protected boolean mSuppressApproximate;

  protected int mMeasurementUnits;
  
  /**
    Accepts handle indexes of the two ends of the
    distance of interest.
  */
  public DistanceMeterFigure(int a, int b) {

    // -1 means there is no display handle, and the label then sits halfway between the two ends.
    this(a,b,-1);
    
  } // new

  public DistanceMeterFigure(int startH, int endH, int displayPtH) {

    super(new MeterDisplay(), false);
    
    mStartH = startH;
    mEndH = endH;
    mMultiplier = 1.0;   // used to find radius from dia, and other tweaking
    mDisplayH = displayPtH;

    mMyHandles = new int[]{mStartH, mEndH, mDisplayH};

    mMeasurementUnits = 1;

  } // new

  public DistanceMeterFigure(int a, int b, String toolTip) {

    this(a, b, -1, toolTip);
    
  } // new

  public DistanceMeterFigure(int startH, int endH, int toolTipHandle,
                             String toolTip) {

    this(startH, endH, toolTipHandle);
    setToolTipText(toolTip);
    
  }  // new

  public void setMeasurementUnits(int units) {
    // Only these unit codes are accepted. Any other throws IllegalArgumentException and keeps the
    // current units.
    if(units == -1 ||
       units == 0 ||
       units == 1 ||
       units == 2 ||
       units == 5 ||
       units == 6 ||
       units == 7 ||
       units == 10 ||
       units == 11 ||
       units == 12 ||
       units == 13 ||
       units == 14 ||
       units == 15) {
      mMeasurementUnits = units;
    } else {
      throw new IllegalArgumentException("unit "+units+
                                         " cannot be used for "
                                         +"distance measurement.");
    }
  }
  
  /**
    Pass the action request on to the label.
  */
  public void doActions() {

    mLabel.doActions();
    
  } // doActions

  /**
    Dispose of any measurements.
  */
  
  @Override
  public void dispose() {

    // Clear the annotation and remove the measurement while mView is still set; it is nulled only
    // afterwards.
    setAnnotation("",mView);
    if(mLabel != null)
      ((MeterDisplay)mLabel).removeMeasurement(mView);
      
    mView = null;
    super.dispose();
    
  }

  /**
    Request that the displaying measurement makes an annotation.
    The passed in series view must be one to which the passed in
    annotation should be attached.  The passed in annotation string
    should be a convenient name for the
    measurement (e.g., Ie) and not the long name (e.g.,
    Incisor extrusion).
  */
  
  public void setAnnotation(String annotation, TemplatingView view) {

    if(mLabel != null) {
      // The view is recorded only when a label exists.
      mView = view;
      ((MeterDisplay)mLabel).setAnnotation(annotation, mView);
    }
    
  } // setAnnotation

  /**
    Turn off the approximation marker shown for uncalibrated scaling.
   */
  
  public void suppressApproximationDisplay(boolean onOff) {
    mSuppressApproximate = onOff; 

  }

  /**
    Returns the annotation associated with this distance, if it is a part of
    a series. The annotation indicates just the acronym that can
    indicate this distance meter, and not the full description.
  */
  public String getAnnotation() {

    return ((MeterDisplay)mLabel).getAnnotation();
    
  } // getAnnotation
  
  /**
    Factor applied to the displayed distance, e.g. to show a
    radius from a diameter.
  */
  public void setMultiplier(double multiplier) {

    // Applied only to the formatted text. The value handed to the meter display is not multiplied.
    mMultiplier = multiplier;
    
  } // setMultiplier

  /**
    Make appropriate calculations and decide what measurement
    to display.  The passed in handles should all be sharing
    the same scaling factor.
  */

  public void updateValue(Handle [] callerHandles) {

    // Scaling is taken from the start handle only, so all handles must share it.
    Scaling  scale = callerHandles[mStartH].getScaling();

    // Find the distance between the points in terms of user points.
    double d = Geometry.distance(callerHandles[mStartH].getUserPoint(),
                                 callerHandles[mEndH].getUserPoint());

    // Both start in user units. per becomes millimetres only when the status is 3, while resDis
    // always stays in user units.
    double per = d;
    double resDis = d;

    String approxString;

    // The approximation marker is added only for uncalibrated scaling that has not been
    // suppressed.
    if (scale.isUncalibrated() && (!mSuppressApproximate)) {
      approxString =  Measurements.APPROX_DISPLAY;
    } else {
      approxString = "";
    }

    String text = mResBundle.getString("unscaled");
    int current = scale.getCalibratedStatus();
    // Any status other than 3 shows the unscaled text instead of a measurement.
    if ( current == 3) {
      per = scale.usrToMm(d);
      text = approxString +
          Measurements.formatValue(per*mMultiplier,
                                   mMeasurementUnits, true);
    } else {
      setText(mResBundle.getString("unscaled"));
    }

    setText(text);

    if(mLabel instanceof MeterDisplay)
      ((MeterDisplay)mLabel).setValue(per, resDis, scale.isUncalibrated(),
                                      mView);

  }

  /**
    Inform the display of the current meter size.
  */

  public void updateLabel(Handle [] callerHandles) {

    // Refresh the text first so the label is sized for the new value.
    updateValue(callerHandles);
    Scaling scale = callerHandles[mStartH].getScaling();
    
    // Figure out which display position to use
    DPoint dp;
    // The midpoint is found in user space and then transformed to display space.
    if(mDisplayH == -1) {
      dp = scale.transform(Geometry.midPoint(
                          callerHandles[mStartH].getUserPoint(),
                          callerHandles[mEndH].getUserPoint()));
    } else {
      dp = callerHandles[mDisplayH].getDisplayPoint();
    }

    // Casting truncates toward zero, e.g. 10.7 becomes 10 and -0.5 becomes 0.
    Point ctr = new Point((int)dp.x,(int)dp.y);
    
    if(mLabel instanceof MeterDisplay) {
      ((MeterDisplay)mLabel).setPosition(ctr);
      ((MeterDisplay)mLabel).refreshSize();
    }

  } // updateLabel

  /**
    Update the meter label information based on what this distance meter
    currently thinks it should be, and prepare the label for painting.
  */

  @Override
  public void updateLabelState(Handle [] callerHandles, Graphics g, boolean focusedIn) {

    updateLabel(callerHandles);
    if (mLabel instanceof MeterDisplay) {
      ((MeterDisplay)mLabel).prepare(g, focusedIn);
    } 

  } // updateLabelState

  /**
    Returns the bounds just for the MeterFigure proper.
  */

  @Override
  public Boundary getBounds(Handle [] callerHandles) {

    // Only the label is covered, not the measured span or its handles.
    return new Boundary(getLabelBounds());

  }

}// class DistanceMeterFigure
