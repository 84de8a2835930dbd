package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A figure for an arc displayed between two lines meeting at a crossing
 * point, with a label showing the angle of the arc.
 */
public class AngleMeterFigure extends AbstractMeterFigure {

    /**
     * The handle identifier for the line crossing point.
     */
    protected int mCrossH;
    /**
     * A handle identifying the first line point.
     */
    protected int mP1H;
    /**
     * A handle identifying the second line point.
     */
    protected int mP2H;
    /**
     * A handle identifying label position.
     */
    protected int mPosH;
    /**
     * The desired accuracy for display of the number value.
     */
    private int mDisplayedAccuracy = 3;
    /**
     * If true then show a line marking the bisection of the angle
     */
    private boolean mShowBisector;
    /**
     * Stored display arc start information
     */
    private transient double mArcStartX;
    private transient double mArcStartY;
    private transient double mRadius1;
    private transient double mRadius2;
    private transient double mAngleStart;
    private transient double mAngleWidth;

    private transient TemplatingView mView;

    /**
     * The handles drawn for this figure: first point, cross, second point, label position.
     */
    private int[] mMyHandles;

    /**
     * Create a new AngleMeterFigure starting from a given line point,
     * crossing point and end point.
     */
    public AngleMeterFigure(int p1H, int crossH, int p2H) {
        // The label passed to super is the one cast back from mLabel below, so it has to be a
        // MeterDisplay.
        super(new MeterDisplay(), false);
        // -1 means no label position handle, so updateLabelState uses the default radius and label
        // distance.
        mPosH = -1;
        MeterDisplay disp = (MeterDisplay) mLabel;
        disp.setUnits(mDisplayedAccuracy);

        mP1H = p1H;
        mCrossH = crossH;
        mP2H = p2H;
        // Order is first point, cross, second point, label position; setLabelPositionHandle
        // overwrites index 3.
        mMyHandles = new int[] {mP1H, mCrossH, mP2H, mPosH};
    }

    /**
     * Create a new AngleMeterFigure starting from a given line point,
     * crossing point and end point.
     */
    public AngleMeterFigure(int p1H, int crossH, int p2H, MeterDisplay label) {
        super(label, false);
        mPosH = -1;
        MeterDisplay disp = (MeterDisplay) mLabel;
        disp.setUnits(mDisplayedAccuracy);

        mP1H = p1H;
        mCrossH = crossH;
        mP2H = p2H;
        mMyHandles = new int[]{mP1H, mCrossH, mP2H, mPosH};
    }

    /**
     * Create a new AngleMeterFigure starting from a given line point,
     * crossing point and end point.
     */
    public AngleMeterFigure(int p1H, int crossH, int p2H, String toolTip) {
        this(p1H, crossH, p2H);
        setToolTipText(toolTip);
    }


    /**
     * The annotation is cleared and the measurement removed through mView before mView is dropped,
     * so both calls reach the view last given to setAnnotation.
     */
    public void dispose() {
        setAnnotation("", mView);
        if( mLabel != null )
            ((MeterDisplay)mLabel).removeMeasurement(mView);
        mView = null;
        super.dispose();
    }

    /**
     * Set the label number accuracy.
     *
     * @param labelAccuracy the number of post-decimal points to be displayed.
     */
    public void setLabelAccuracy(int labelAccuracy) {
        // The new accuracy reaches the label text only at the next updateValue.
        mDisplayedAccuracy = labelAccuracy;
        if (mLabel != null && mLabel instanceof MeterDisplay) {
            MeterDisplay disp = (MeterDisplay) mLabel;
            disp.setUnits(mDisplayedAccuracy);
        }
    }

    /**
     * Get the label number accuracy.
     *
     * @return the number of post-decimal points displayed.
     */
    public int getLabelAccuracy() {
        return mDisplayedAccuracy;
    }


    /**
     * Set the annotation string for this meter.
     *
     * @param annotation the new annotation string.
     */
    public void setAnnotation(String annotation, TemplatingView view) {
        if( mLabel != null ) {
            // The view is kept only when there is a label; updateValue and dispose reuse it.
            mView = view;
            ((MeterDisplay)mLabel).setAnnotation(annotation, mView);
        }
    }

    /**
     * Get the annotation string setting.
     *
     * @return the annotation string.
     */
    @Override
    public String getAnnotation() {
        return ((MeterDisplay)mLabel).getAnnotation();
    }


    /**
     * This method is responsible for revising the value for the measurement.
     *
     * @param handles the array of handles to compare with.
     * @return an array of double consisting of:
     *          double[0] = the start angle of the arc, in degrees.
     *          double[1] = the angle of the arc, in degrees.
     *          double[2] = the angle of the label position, in radians.
     */
    @Override
    public double[] updateValue(Handle[] handles) {
        UPoint p1 = handles[mP1H].getUserPoint();
        UPoint p2 = new UPoint( handles[mCrossH].getUserPoint() );
        UPoint p3 = handles[mP2H].getUserPoint();

        // Determine the angle of the arc
        double a1 = Math.atan2(p2.y - p1.y, p1.x - p2.x);
        double a2 = Math.atan2(p2.y - p3.y, p3.x - p2.x);
        // The two widths are opposite signs of the same angle, so the positive one is the angle
        // between the rays, 0 to PI. For a1 = 0 and a2 = PI/2: width1 = PI/2 is used, giving
        // arcWidth 90, arcStart -90 and labelAngle PI/4.
        double width1 = normalise(a2 - a1);
        double width2 = normalise(a1 - a2);
        double arcWidth;
        double arcStart;
        double labelAngle;
        if( width2 > width1 ) {
            arcWidth = Math.toDegrees(width2);
            arcStart = Math.toDegrees(-a1);
            labelAngle = normalise(a1 - (width2 / 2.0));
        } else {
            arcWidth = Math.toDegrees(width1);
            arcStart = Math.toDegrees(-a2);
            labelAngle = normalise(a2 - (width1 / 2.0));
        }

        // Set the text unless it is forced or the label is populated from measurements
        String forcedText = getForcedText();
        // Text is set only when not forced and not filled in from measurements.
        if( forcedText == null && !(mLabel instanceof MeasurementPopulatedMeter) ) {
            setText(Measurements.formatValue(arcWidth, mDisplayedAccuracy, true));
        }

        // Update stored value for later query
        if( mLabel instanceof MeterDisplay ) {
            ((MeterDisplay) mLabel).setValue(arcWidth, arcWidth, false, mView);
        }

        return new double[] {arcStart, arcWidth, labelAngle};
    }

    /**
     * Ask the item to update its internal state consistent with the handle
     * points.  This must be in preparation for the following
     * draw call(s).
     *
     * @param handles The array of handles to compare with.
     * @param g The graphics context being used for drawing.
     * @param opaqueFill passed on to the label preparation.
     */
    @Override
    public void updateLabelState(Handle[] handles, Graphics g, boolean opaqueFill) {
        // Also refreshes the label text and stored value as a side effect.
        double[] arcVals = updateValue(handles);
        DPoint crossPoint = new DPoint(handles[mCrossH].getDisplayPoint());
        // Default: label at 70% of the radius, e.g. 35 for a radius of 50.
        double radius = HDimension.size(50);
        double labelPos = radius * 0.7;
        if (mPosH >= 0) {
            // Use label position to determine radius and label position
            radius = Geometry.distance(crossPoint, handles[mPosH].getDisplayPoint());
            labelPos = radius - (HDimension.size(50) * 0.3);
        }

        // These cached values are what drawUnderlyingFigure, getBounds and the getters read; they
        // reflect only the last call here.
        mArcStartX = crossPoint.x - radius;
        mArcStartY = crossPoint.y - radius;
        // Holds the width and height of the arc's square, twice the radius plus one, e.g. 101 for
        // a radius of 50.
        mRadius1 = radius + radius + 1;
        mRadius2 = radius + radius + 1;
        // Whole degrees, as drawArc takes int angles.
        mAngleStart = (int) (arcVals[0] + 0.5);
        mAngleWidth = (int) (arcVals[1] + 0.5);
        // Label offset is truncated to whole pixels.
        crossPoint.x += (int) (labelPos * Math.cos(arcVals[2]));
        crossPoint.y += (int) (labelPos * Math.sin(arcVals[2]));
        ((MeterDisplay) mLabel).setPosition(crossPoint);
        ((MeterDisplay) mLabel).prepare(g, opaqueFill);
    }

    /**
     * Values from the last updateLabelState; angles in whole degrees.
     */
    public double getMaxRadius() {return Math.max(mRadius1, mRadius2);}
    public double getAngleStart() {return mAngleStart;}
    public double getAngle() {return mAngleWidth;}

    /**
     * Draw the handles, the arc and optionally the bisector.
     */
    @Override
    public void drawUnderlyingFigure(
                                VectorPad panel, Handle[] handles, Graphics graphics,
                                boolean selected, boolean visible)
    {
        if (visible) {
            drawHandles(handles, graphics, selected, mMyHandles);
            DPoint crossPoint = new DPoint(handles[mCrossH].getDisplayPoint());

            // Draw arc
            Color c = graphics.getColor();
            // The arc and bisector use the paler colour; line 277 restores it so later drawing is
            // not paled.
            graphics.setColor(paler(c));
            graphics.drawArc((int) mArcStartX, (int) mArcStartY,
                    (int) mRadius1, (int) mRadius2,
                    (int) mAngleStart, (int) mAngleWidth);

            // Draw angle bisector
            if( mShowBisector ) {
                DPoint p1 = handles[mP1H].getDisplayPoint();
                DPoint p2 = handles[mP2H].getDisplayPoint();
                DPoint p3 = getBisectorPoint(p1, crossPoint, p2);
                double bisectAngle = Geometry.angle(crossPoint, p3);
                DPoint p4 = Geometry.getPolarPoint(crossPoint, mRadius1, bisectAngle);
                graphics.drawLine((int)p4.x, (int)p4.y, (int)p3.x, (int)p3.y);
            }

            graphics.setColor(c);
        }
    }

    /**
     * Get the bounds for the arc including consideration of the bisecting line.
     */
    @Override
    public Boundary getBounds(Handle[] handles) {
        Rectangle2D rect = new Rectangle2D.Double(mArcStartX, mArcStartY, mRadius1, mRadius2);
        Shape s = new Arc2D.Double(rect, mAngleStart, mAngleWidth, Arc2D.OPEN);
        Boundary bounds = new Boundary(s);
        // The bisector is bounded by the segment it is drawn along.
        if( mShowBisector ) {
            GeneralPath gp = new GeneralPath();
            DPoint p1 = handles[mP1H].getDisplayPoint();
            DPoint p2 = handles[mP2H].getDisplayPoint();
            DPoint cross = new DPoint(handles[mCrossH].getDisplayPoint());
            DPoint p3 = getBisectorPoint(p1, cross, p2);
            DPoint p4 = Geometry.getPolarPoint(cross, mRadius1, Geometry.angle(cross, p3));
            gp.moveTo((float)p4.x, (float)p4.y);
            gp.lineTo((float)p3.x, (float)p3.y);
            bounds.addShape(gp);
        }
        bounds.addShape(getLabelBounds());
        return bounds;
    }

    /**
     * Set if the angle bisector should be drawn.
     */
    public void showBisector(boolean bShow) {mShowBisector = bShow;}

    /**
     * Get the point used to draw the bisector.
     *
     * @param p1 the displayed point of the first line end.
     * @param p2 the displayed cross point.
     * @param p3 the displayed second line end.
     * @return the angle bisector cross point.
     */
    public DPoint getBisectorPoint(DPoint p1, DPoint p2, DPoint p3) {
        DPoint mid;
        double a1 = Geometry.angle(p2, p1);
        double a2 = Geometry.angle(p2, p3);
        // Length is the mean of the two arm lengths, e.g. arms of 40 and 60 give 50.
        double arcWidth = (Geometry.distance(p2, p1) + Geometry.distance(p2, p3) ) / 2.0;

        double ang = a1 + normalise(a2 - a1) / 2.0;
        mid = Geometry.getPolarPoint(p2, ang, arcWidth);

        return mid;
    }

    /**
     * Set the handle identifier to use as the label position.
     *
     * @param hID the handle identifier.
     */
    public void setLabelPositionHandle(int hID) {
        mPosH = hID;
        // Keeps the drawn handle list in step with mPosH.
        mMyHandles[3] = hID;
    }

    /**
     * Normalise the specified angle to between +PI and -PI radians.
     *
     * @param angle the angle to normalise, in radians.
     * @return an equivalent angle, normalised to PI radians.
     */
    private double normalise(double angle) {
        // One 2PI correction suffices for inputs in [-2PI, 2PI], the range of a difference of two
        // atan2 results. For example 3PI/2 becomes -PI/2.
        if (angle < -Math.PI) {
            return angle + 2*Math.PI;
        } else if (angle > Math.PI) {
            return angle - 2*Math.PI;
        } else {
            return angle;
        }
    }
}
