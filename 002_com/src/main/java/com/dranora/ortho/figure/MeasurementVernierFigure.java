/*
 * Draws a measuring wedge anchored at one handle and a tee-shaped cursor at another, and reports
 * the jaw opening where the cursor meets the wedge as a vernier-scaled length in millimetres.
 * Drawing and label updating both start from the user points of the two handles. buildWedge and
 * buildCursor return the drawn shapes and also replace the wedge and cursor hit boundaries.
 * setReadout computes the value, pushes it into the MeterDisplay label and replaces the label
 * boundary. getBounds merges the three boundaries, so it reflects whatever the latest draw and
 * label update left behind.
 */
package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class MeasurementVernierFigure extends AbstractLabelFigure
{
    ////////////////////////////////////////////////////////////////////////
    //  INSTANCE DATA
    ////////////////////////////////////////////////////////////////////////
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle (
            "com.dranora.ortho.figure.ResBundle");

    // Wedge length to use in locating cursor
    private static final int WEDGE_LEN_MM = 50;

    // Length in mm corresponding to 10 division vernier (use unity for no vernier)
    private static final int VERNIER_FACTOR = 10;

    private String mToolTip;
    protected int mCursorRef;       // handle for cursor reference point
    protected int mWedgeAdjust;     // handle for wedge adjustment point
    protected transient Boundary mWedgeBounds;    // whole wedge shape
    protected transient Boundary mCursorBounds;   // whole cursor shape
    protected transient Boundary mLabelBounds;   // whole label area

    /**
     * The two handle indices passed to drawHandles, adjust first and reference second.
     */
    private int[] mMyHandles;

    public MeasurementVernierFigure (int adjustHandle, int refHandle)
    {
        this (adjustHandle, refHandle, null);
    }

    public MeasurementVernierFigure (int adjustHandle, int refHandle, String tip)
    {
        super (new MeterDisplay (), false);

        mWedgeAdjust    = adjustHandle;
        mCursorRef      = refHandle;
        mToolTip        = tip;
        mMyHandles = new int[]{ mWedgeAdjust, mCursorRef };
    }


    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Accessor Methods
    ///
    ///////////////////////////////////////////////////////////////////////////

    public void setToolTip (String tip)
    {
        mToolTip = tip;
    }


    public double getMeasure ()
    {
        // Returns the millimetre gap last stored by setReadout; it is 0 when the scaling is not
        // fully calibrated or the cursor lies outside the wedge.
        return ( ( (MeterDisplay) mLabel).getValue ());
    }


    @Override
    public Boundary getBounds (Handle[] handles)
    {
        // A new boundary is built on each call so the combined hit area follows the current
        // shapes.
        Boundary bounds = new Boundary ();

        // assemble parts selectable with mouse
        bounds.addBoundary (mCursorBounds);
        bounds.addBoundary (mWedgeBounds);
        bounds.addBoundary (mLabelBounds);

        return bounds;
    }

    public Boundary getCursorBounds ()
    {
        return mCursorBounds;
    }


    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Figure Methods
    ///
    ///////////////////////////////////////////////////////////////////////////
    
    
    // Draw the handles, the wedge and the cursor
    @Override
    public void drawUnderlyingFigure (
        VectorPad      panel, 
        Handle[]       handles,
        Graphics       g, 
        boolean        selected, 
        boolean        visible)
    {
        Graphics2D      g2 = (Graphics2D) g;

        if (visible) {
            drawHandles (handles, g, selected, mMyHandles);

            // Both indices must be valid positions in handles; the wedge-adjust handle's scaling
            // converts both points.
            UPoint    wedgeBase = handles[ mWedgeAdjust ].getUserPoint();
            UPoint    cursorRef = handles[ mCursorRef   ].getUserPoint();
            Scaling   scale     = handles[ mWedgeAdjust ].getScaling();

            // Each draw rebuilds the shapes, which also replaces mWedgeBounds and mCursorBounds
            // read by getBounds.
            g2.draw (buildWedge (scale, wedgeBase, cursorRef));
            g2.draw (buildCursor (scale, wedgeBase, cursorRef));
        }
    }
    
    
    
    @Override
    public void updateLabelState (
        Handle[] handles, 
        Graphics g, 
        boolean  selected)
    {
        UPoint  wedgeBase = handles[ mWedgeAdjust ].getUserPoint();
        UPoint  cursorRef = handles[ mCursorRef   ].getUserPoint();
        Scaling scale     = handles[ mWedgeAdjust ].getScaling();

        // setReadout must run first: it sets the text and returns the new screen centre.
        // setPosition then marks the label dirty, so prepare recomputes its size and location
        // around that centre.
        DPoint  center = setReadout (scale, wedgeBase, cursorRef);
        if ((mLabel instanceof MeterDisplay) && (center != null)) {
            ( (MeterDisplay) mLabel).setPosition (center);
            ( (MeterDisplay) mLabel).prepare (g, selected);
        }
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Private Methods
    ///
    ///////////////////////////////////////////////////////////////////////////


    private Shape buildWedge (Scaling scale, UPoint ptA, UPoint ptB)
    {
        GeneralPath  thisWedge = new GeneralPath ();

        double  reqAngle    = Geometry.angle (ptB, ptA);
        // The wedge length is fixed in millimetres, not pixels, and its base is a tenth of it; at
        // 2 user units per mm that gives a length of 100 and a width of 10.
        double  wedgeLen    = scale.mmToUsr (WEDGE_LEN_MM);
        double  wedgeWidth  = wedgeLen / VERNIER_FACTOR ;
        double  reqHalfWidth = wedgeWidth / 2;

        // draw the wedge in screen coords using points in user coord space
        DPoint wedgePoint = scale.transform (Geometry.getPolarPoint(
            ptA, reqAngle + Math.PI, wedgeLen));
        // The base runs from ptA itself (distance 0 below) out to one side by the full width. This
        // makes a right triangle with one edge along the axis through ptA and its tip wedgeLen
        // away in direction reqAngle + PI.
        DPoint wedgeBaseA = scale.transform (Geometry.getPolarPoint(
            ptA, reqAngle +  Figure.RIGHT_ANGLE,
                reqHalfWidth + reqHalfWidth));
        DPoint wedgeBaseB = scale.transform (Geometry.getPolarPoint(
            ptA, reqAngle -  Figure.RIGHT_ANGLE,
                               0));

        thisWedge.moveTo ( (float) wedgePoint.x, (float) wedgePoint.y);
        thisWedge.lineTo ( (float) wedgeBaseA.x, (float) wedgeBaseA.y);
        thisWedge.lineTo ( (float) wedgeBaseB.x, (float) wedgeBaseB.y);
        thisWedge.closePath ();

        // add this boundary wedge shape to full boundary shape
        mWedgeBounds = new Boundary ();
        mWedgeBounds.addShape (thisWedge);
        // Both the filled triangle and its stroked outline are added, so a hit inside the wedge or
        // on its edge counts.
        mWedgeBounds.addShape (mStrokeFactory.createStrokedShape (thisWedge));

        return thisWedge;
    }


    // draw TEE cursor attached to wedge
    private Shape buildCursor (Scaling scale, UPoint ptA, UPoint ptB)
    {
        GeneralPath  thisCursor = new GeneralPath ();

        double  reqAngle    = Geometry.angle (ptB, ptA);
        double  wedgeLen    = scale.mmToUsr (WEDGE_LEN_MM);

        double  reqHalfCursor = 0.0;

        // open the cursor jaws as far as the cursor has entered the wedge
        double  reqGap = wedgeLen - Geometry.distance (ptA, ptB);
        // At distance d from ptA the wedge is (wedgeLen - d) / 10 wide, which equals reqGap / 10,
        // so the inner end of the jaw lands on the sloping edge. For example, wedgeLen 50 and
        // distance 30 give reqGap 20 and an opening of 2; when reqGap is zero or less, the jaws
        // close.
        if (reqGap > 0.0) {
            reqHalfCursor += reqGap / VERNIER_FACTOR / 2 ;
        }
        // draw the cursor in screen coords using points in user coord space
        DPoint cursInA = scale.transform (Geometry.getPolarPoint(
            ptB, reqAngle + Figure.RIGHT_ANGLE,
            reqHalfCursor + reqHalfCursor));
        // One jaw starts at ptB itself, matching the wedge's straight edge through ptA.
        DPoint cursInB = scale.transform (Geometry.getPolarPoint(
            ptB, reqAngle -  Figure.RIGHT_ANGLE, 0.0));
        // Each outer tick reaches a further wedgeLen / 10, which is 5 units for a 50-unit wedge.
        DPoint cursOutA = scale.transform (Geometry.getPolarPoint(
            ptB, reqAngle + Figure.RIGHT_ANGLE,
            reqHalfCursor + reqHalfCursor + wedgeLen / 10));
        DPoint cursOutB = scale.transform (Geometry.getPolarPoint(
            ptB, reqAngle -  Figure.RIGHT_ANGLE,
                                0.0 + wedgeLen / 10));

        thisCursor.moveTo ( (float) cursOutA.x, (float) cursOutA.y);
        thisCursor.lineTo ( (float) cursInA.x, (float) cursInA.y);
        // This second moveTo keeps the two jaws unconnected, leaving the open gap between cursInA
        // and cursInB.
        thisCursor.moveTo ( (float) cursInB.x, (float) cursInB.y);
        thisCursor.lineTo ( (float) cursOutB.x, (float) cursOutB.y);

        // add this cursor shape to full boundary shape
        mCursorBounds = new Boundary ();
        // Only the stroked outline is used for hits, because the path is two open segments with no
        // area.
        mCursorBounds.addShape (mStrokeFactory.createStrokedShape (thisCursor));

        return thisCursor;
    }


    // report actual measurement of gap
    private DPoint setReadout (Scaling scale, UPoint ptA, UPoint ptB)
    {
        double  adjGap      = 0.0;       // measured gap in mm
        double  rawGap      = 0.0;       // penetration in user units
        double  reqAngle    = Geometry.angle (ptB, ptA);
        double  wedgeLen    = scale.mmToUsr (WEDGE_LEN_MM);

        int    calBits = scale.getCalibratedStatus ();

        if (calBits == 3) {   // both axes calibrated
            // This is the same value as reqGap in buildCursor, and dividing by VERNIER_FACTOR
            // gives the jaw opening. With 1 user unit per mm and a distance of 30, the readout is
            // 2 mm.
            double penetration = wedgeLen - Geometry.distance (ptA, ptB);
            if (penetration > 0.0) {
                rawGap = penetration;
                adjGap = scale.usrToMm (penetration / VERNIER_FACTOR);
            }
            setText (Measurements.formatValue (adjGap, 6, true));
        } else {
            // Without full calibration, the localised unscaled text is shown and the value sent to
            // the label stays 0.
            setText (mResBundle.getString ("unscaled"));
        }

        // --- keep the label beside the wedge base ---
        DPoint center = null;
        if (mLabel instanceof MeterDisplay) {
            ((MeterDisplay)mLabel).setValue (adjGap,
                    rawGap, 
                    scale.isUncalibrated (),
                    Series.getCurrentSeries ().getCurrentView ());
            
            // get approximate size of label - we need half dimensions
            DDimension size = new DDimension (mLabel.getSize ());
            // Half the label size plus a 15-pixel clearance, in screen pixels.
            size.width  = (size.width / 2.0) + 15.0;
            size.height = (size.height / 2.0) + 15.0;
            
            // iDTransform to vector of user units
            UDimension usize = scale.iDTransform (size);

            double usrAngle = reqAngle - Math.PI / 2;
            // Because usrAngle is 90 degrees from reqAngle, this equals sqrt(w² cos² reqAngle + h²
            // sin² reqAngle), the reach along the wedge axis of an ellipse with these half axes.
            // With half sizes 30 and 20, it gives 30 for a horizontal axis and 20 for a vertical
            // one.
            double usrVecLen = Math.sqrt(
                usize.width  * usize.width  * Math.sin (usrAngle) * Math.sin (usrAngle) +
                usize.height * usize.height * Math.cos (usrAngle) * Math.cos (usrAngle));

            // The negative length puts the label centre on the far side of ptA from the wedge tip,
            // so the padded label clears the base.
            UPoint labelCenter = Geometry.getPolarPoint(ptA, reqAngle + Math.PI, -usrVecLen);
            center = scale.transform (labelCenter);
            
            mLabelBounds = new Boundary ();
            GeneralPath labelBound = new GeneralPath ();
            // The hit rectangle is in screen coordinates and extends 3 pixels beyond the padded
            // half size on each side of the centre.
            labelBound.moveTo ((float)(center.x - size.width - 3),
                               (float)(center.y - size.height - 3));
            labelBound.lineTo ((float)(center.x + size.width + 3), 
                               (float)(center.y - size.height - 3));
            labelBound.lineTo ((float)(center.x + size.width + 3), 
                               (float)(center.y + size.height + 3));
            labelBound.lineTo ((float)(center.x - size.width - 3), 
                               (float)(center.y + size.height + 3));
            labelBound.closePath ();
            mLabelBounds.addShape (labelBound);
        }

        // Null only when the label is not a MeterDisplay, in which case updateLabelState skips
        // positioning.
        return center;
    }
}
