package com.dranora.ortho.figure;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.series.DynamicMeasurementKey;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;

/**
 * This subclass of OVDisplay is for text within an
 *  ellipse.
 */
public class MeterDisplay extends OVDisplay
{

    ////////////////////////////////////////////////////////////////////////
    //  INSTANCE DATA
    ////////////////////////////////////////////////////////////////////////

    private static final int X_MARGIN = 4;
    private static final int Y_MARGIN = 4;

    private static final Stroke LABEL_BORDER_STROKE = new BasicStroke ();

    /**
     * Position of ellipse
     */
    protected Point2D mCenter;  // center point of the ellipse

    /**
     * True when size or position changed since the last prepare. prepare re-measures and
     * re-centres only then.
     */
    protected boolean displayDirty = true;

    private double mUserVal;
    private boolean mUncalibrated;
    
    /**
     * Distance in user space between the handles in the figure.
     */
    private double mUnscaledLen;

    /** If not null, the text is entered into the report & image. */
    private String mAnnotation;
    /** Standard tool tip. */
    private String mOriginalToolTip;
    /** Units to use in report. */
    private int mUnits;

    /** Id to make this label reading distinct. */
    private static int mMeterCount = 0;
    
    /** The key to use for this reading.  
     * Ensures that there's an entry in the measurement table for this display.
     */
    private MeasurementKey mUniqueKey = 
        DynamicMeasurementKey.getMeterReadingKey (mMeterCount++);
    
    /**
     * Whether this display is selected.
     */
    private boolean mSelected;


    ////////////////////////////////////////////////////////////////////////
    //  CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////
    /** No-argument constructor */
    public MeterDisplay ()
    {
        // The unique key has already been taken from the static counter by the field initializer,
        // before this body runs, so each instance gets a distinct key.
        setOpaque (true);
        setVisible (true);
        // Units stay at 1 until setUnits is called.
        mUnits = 1;
        mAnnotation = null;
        mOriginalToolTip = null;
        mSelected = false;
    }

    /** Constructor with position */
    public MeterDisplay (Point center)
    {
        this ();
        setPosition (center);
    }

    /** Constructor with position and text */
    public MeterDisplay (Point center, String initialContents)
    {
        this (center);
        setText (initialContents);
    }

    /** Constructor with position */
    public MeterDisplay (DPoint center)
    {
        this ();
        setPosition (center);
    }

    /** Constructor with position and text */
    public MeterDisplay (DPoint center, String initialContents)
    {
        this (center);
        setText (initialContents);
    }

    /** Constructor with text */
    public MeterDisplay (String initialContents)
    {
        this ();
        setText (initialContents);
    }

    /** Constructor with text and a tool tip */
    public MeterDisplay (String initialContents, String toolTip)
    {
        this (initialContents);
        mOriginalToolTip = toolTip;
        setToolTipText (toolTip);
    }

    /** Constructor with position, text, and a tool tip */
    public MeterDisplay (Point center, String initialContents, String toolTip)
    {
        this (center, initialContents);
        mOriginalToolTip = toolTip;
        setToolTipText (toolTip);
    }

    /** Constructor with position, text, and a tool tip */
    public MeterDisplay (DPoint center, String initialContents, String toolTip)
    {
        this (center, initialContents);
        mOriginalToolTip = toolTip;
        setToolTipText (toolTip);
    }

    ////////////////////////////////////////////////////////////////////////
    //  ACCESSORS
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void        dispose ()
    {
        super.dispose ();
        
        mCenter = null;
        // After dispose the key is gone, so this display can no longer address its measurement
        // table entry.
        mUniqueKey = null;
    }

    /**
     * Set the string shown for this label in the report, and displayed
     * in image. An empty or null annotation removes the measurement.
     * @param rep The view the measurement belongs to; nothing is done if null.
     */
    public void setAnnotation (String annotation, TemplatingView rep)
    {
        if (rep != null) {
            if ((annotation == null) || (annotation.equals (""))) {
                mAnnotation = null;
                // While annotated, the tool tip shows the translated annotation; after removal it
                // returns to the original tip.
                setToolTipText (mOriginalToolTip);
                Series.getCurrentSeries ().getMeasurements ().removeMeasurement (
                    mUniqueKey, MeasurementLaterality.NONE, rep);
            } else {
                mAnnotation = annotation;
                setToolTipText (I18NString.getI18NString (annotation).toString ());
                // The entry carries the value from the last setValue, so setValue should come
                // first for a current reading.
                Series.getCurrentSeries ().getMeasurements ().addMeasurement (
                    mUniqueKey, MeasurementLaterality.NONE, rep, annotation, getValue (), mUncalibrated, getUnits ());
            }
        }
    }


    /** Remove this measurement from the current series. */
    public void removeMeasurement (TemplatingView rep)
    {
        Series.getCurrentSeries ().getMeasurements ().removeMeasurement (
            mUniqueKey, MeasurementLaterality.NONE, rep);
    }


    /** Return the string describing this label in the report. */
    public String getAnnotation ()
    {
        return (mAnnotation != null ? mAnnotation : "");
    }

    /** Return a key for this label in the report. */
    public MeasurementKey getUniqueKey ()
    {
        return mUniqueKey;
    }

    /** Return the units of this meter display. */
    public int getUnits ()
    {
        return (mUnits);
    }

    /** Set the units of this meter display from those defined in Measurement. */
    public void setUnits (int u)
    {
        mUnits = u;
    }

    /**
     * Sets the text of label.
     *
     * @param    s is the new text
     */
    @Override
    public boolean setText (String s)
    {
        boolean changed = super.setText (s);
        // When the text changes, super.setText has already resized and re-centred the label
        // through the overridden refreshSize. An unchanged text keeps a pending re-centre for prepare.
        displayDirty = displayDirty || changed;
        return changed;
    }

    /** Set value relating to this display with its context. */
    public void setValue (double uVal, double unscaledLen, boolean isUncalibrated, TemplatingView rep)
    {
        mUserVal = uVal;
        mUnscaledLen = unscaledLen;
        mUncalibrated = isUncalibrated;
        // The table is updated only while annotated. An unannotated display keeps the value
        // without reporting it.
        if (mAnnotation != null) {
            Series.getCurrentSeries ().getMeasurements ().addMeasurement (
                mUniqueKey, MeasurementLaterality.NONE, rep, uVal, isUncalibrated);
        }
    }   
    
    /** Return value relating to this display. */
    public double getValue ()
    {
        return (mUserVal);
    }
    
    /** Return the unscaled length relating to this display. */
    public double getUnscaledLength ()
    {
        return (mUnscaledLen);
    }

    /**
     * Set the position of the center of the ellipse of this
     * display.
     *
     * @param    c is the position of the ellipse (in display
     *           coordinates)
     */
    public void setPosition (Point c)
    {
        // This overload keeps float precision; the DPoint overload keeps double.
        mCenter = new Point2D.Float (c.x, c.y);

        displayDirty = true;
    }

    /**
     * Set the position of the center of the ellipse of this
     * display.
     *
     * @param    c is the DPoint position of the ellipse
     */
    public void setPosition (DPoint c)
    {
        mCenter = new Point2D.Double (c.x, c.y);

        displayDirty = true;
    }

    /**
     * Get the position of the ellipse center in double precision.
     *
     * @return     Center position.
     */
    public DPoint getPosition ()
    {
        DPoint pos = new DPoint ();

        // With no position set, a new DPoint is returned as constructed.
        if (mCenter != null) {
            pos.x = mCenter.getX ();
            pos.y = mCenter.getY ();
        }

        return (pos);
    }

    ////////////////////////////////////////////////////////////////////////
    //  RENDERING METHODS
    ////////////////////////////////////////////////////////////////////////

    /**
     * Call prior to calling paint(), after position has been set.
     *
     * @param    g is the graphics context for drawing
     */
    public void prepare (Graphics g, boolean selected)
    {
        // This must run after setPosition. The selection stored here is what paint reads; it is
        // separate from the flag behind OVDisplay.isSelected.
        mSelected = selected;
        if (displayDirty) {
            refreshSize ();
            displayDirty = false;
        }
    }

    @Override
    public void refreshSize ()
    {
        // The margins add 8 pixels to each dimension, on top of the 1 added by the base method.
        super.refreshSize (X_MARGIN, Y_MARGIN);
        Dimension size = getSize ();
        // This centres the bounds on the stored position, truncating toward zero. A width of 41 at
        // x 100 puts the left edge at 79.
        setLocation (
            (int) (getPosition ().getX () - (size.getWidth () + 1.0) / 2. ),
            (int) (getPosition ().getY () - (size.getHeight () + 1.0) / 2. ));
    }

    /**
     * Render this display to the given graphics context.
     *
     * @param    g is the graphics context
     */
    @Override
    public void paint (Graphics g)
    {
        if (isVisible ()) {
            Color fg = getForeground ();
            if (isOpaque ()) {
                if (mSelected) {
                    g.setColor (Color.WHITE);
                } else {
                    // Unselected labels are filled with the foreground paled twice; selected ones
                    // with white.
                    g.setColor (OVColorFactory.paler (OVColorFactory.
                    paler (fg)));
                }
                // The oval is inset 1 pixel on each side so it stays within bounds that include
                // the extra pixel added by refreshSize.
                g.fillOval (getX () + 1, getY () + 1, getWidth () - 2,
                            getHeight () - 2);
            }
            g.setColor (fg);
            g.drawOval (getX () + 1, getY () + 1, getWidth () - 2,
                        getHeight () - 2);
            // The text colour is derived from the foreground by checkBrightness rather than using
            // the foreground itself.
            g.setColor (OVColorFactory.checkBrightness (fg));
            Font f = getFont ();
            if (null != f) {
                g.setFont (f);
            }
            // The baseline sits 2 pixels above the bottom margin. An ascent of 12 gives a height
            // of 21, so the baseline is 15 below the top.
            g.drawString (getText (), getX () + X_MARGIN,
                          getY () + getHeight () - Y_MARGIN - 2);
        }
    }

}
