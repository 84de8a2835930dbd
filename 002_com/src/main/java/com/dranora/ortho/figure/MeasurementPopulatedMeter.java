/*
 * Shows a measurement's report value as a meter's text and its report label as the tooltip. Both
 * are looked up by key and laterality in a view's measurements each time the text is read.
 */
package com.dranora.ortho.figure;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;

/**
  <code>MeasurementPopulatedMeter</code> bridges between the Measurement
  engine and the figures
*/
public class MeasurementPopulatedMeter extends MeterDisplay
{
  private MeasurementKey mKey;
  private MeasurementLaterality mLaterality;
  private TemplatingView mView;

  public MeasurementPopulatedMeter(
      MeasurementKey key,
      MeasurementLaterality laterality,
      TemplatingView view)
  {
    this.mKey = key;
    this.mLaterality = laterality;
    this.mView = view;
    // The tooltip is only set up at construction when the measurement is already measured;
    // otherwise it waits for the first getText.
    if( mView.getMeasurements().isMeasured( key, laterality, view) )
      setUpToolTip( mView.getMeasurements());
  }

  @Override
  public void dispose()
  {
    super.dispose();
    mKey = null;
    mLaterality = null;
    mView = null;

  }

  // The text is taken from the measurements of the view's series
  @Override
  public String getText()
  {
    String text = "";
    Measurements measurements = mView.getSeries().getMeasurements();
    try
    {
      text = measurements.getReportValue( mKey, mLaterality, mView );
    }
    catch (Measurements.MeasurementException me)
    {
      // A failed lookup shows "???" and still refreshes the tooltip; a null value shows the word
      // null and leaves the tooltip as it was.
      text = "???";
    }
    if( text == null )
      text = "null";
    else
      setUpToolTip( measurements);

    return text;
  }

  // The text comes from the measurements, so setting it is only logged
  @Override
  public boolean setText(String text)
  {
    // The superclass still records the text and reports whether it changed, but getText ignores
    // it.
    boolean changed = super.setText( text );
    DebugUtils.println( "MeasurementPopulatedMeter cannot have its text set" );
    return changed;
  }

  private void setUpToolTip( Measurements measurements )
  {
    String tooltip;
    try
    {
      tooltip = measurements.getReportLabel( mKey, mLaterality, mView);
    }
    catch (Measurements.MeasurementException me)
    {
      // A missing label clears the tooltip to an empty string and logs the exception message.
      tooltip = "";
      DebugUtils.println(
          "Trying to set up tooltip for a measurement that does not exist."
          + "With following Exception Message: " + me.getMessage(), true);
    }
    setToolTipText( tooltip );
  }
}
