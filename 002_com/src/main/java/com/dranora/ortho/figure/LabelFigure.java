/*
 * Places a label display at the display point of one handle and moves it there each time the label
 * state is updated. When the label is a MeterDisplay, annotation and value changes are forwarded
 * to it.
 */
package com.dranora.ortho.figure;

import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Graphics;

/**
  LabelFigure is a labelFigure positioned at one of the handles.
*/

public class LabelFigure extends AbstractLabelFigure
{
  protected int mHandleID;
  protected int[] mMyHandles;
  private transient TemplatingView mView; // view passed on to the meter display

  /**
   * Creates a new  <code>LabelFigure</code> instance.
   *
   * @param hID a <code>int</code> value
   */
  public LabelFigure(int hID, OVDisplay label)
  {
    super(label);
    mHandleID = hID;
    mMyHandles = new int[]{mHandleID};
  }

  public LabelFigure(int hID)
  {
    this( hID, null);
  }

  /**
   * release the resources for garbage collection
   */
  @Override
  public void dispose()
  {
    // Only a MeterDisplay label is detached from the view's measurement and disposed here; other
    // label types are left to the superclass.
    if( mLabel != null && mLabel instanceof MeterDisplay )
    {
      ((MeterDisplay)mLabel).removeMeasurement(mView);
      mLabel.dispose();
      mLabel = null;
    }
    mView = null;
    super.dispose();
  }

  /**
   * The view is kept so that later value updates and disposal use the same view; the label must be
   * a MeterDisplay when present.
   */
  public void setAnnotation( String annotation, TemplatingView view )
  {
    this.mView = view;
    if( mLabel != null )
      ((MeterDisplay)mLabel).setAnnotation( annotation, mView );
  }

  public String getAnnotation( )
  {
    return ((MeterDisplay)mLabel).getAnnotation();
  }

  public void setValue( double value )
  {
    // NaN values are ignored, and the single value is passed as both of the meter's value
    // arguments.
    if( mLabel instanceof MeterDisplay && Double.isNaN(value)==false )
      ((MeterDisplay)mLabel).setValue( value, value, false, mView );
  }

  @Override
  public void updateLabelState(Handle[] handles, Graphics g,boolean selected)
  {
    if(mLabel != null)
    {
      DPoint center = handles[mHandleID].getDisplayPoint();
      if(mLabel instanceof MeterDisplay)
      {
        ((MeterDisplay)mLabel).setPosition(center);
        ((MeterDisplay)mLabel).prepare(g,selected);
      }
      else if(mLabel instanceof TextDisplay)
      {
        ((TextDisplay)mLabel).setPosition(center);
        ((TextDisplay)mLabel).prepare(g,selected);
      }
      else
        mLabel.setLocation((int)center.x,(int)center.y);
    }
  }

  /**
   * The handles are not used: the bounds are those of the label alone.
   */
  @Override
  public Boundary getBounds(Handle[] handle)
  {
    return new Boundary(getLabelBounds());
  }
}
