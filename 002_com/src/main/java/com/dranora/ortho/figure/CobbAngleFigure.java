/*
 * Measures the Cobb angle between two line segments, A (refA to rotA) and B (refB to rotB), each
 * drawn with perpendicular end bars, with a joiner drawn between the two segment midpoints.
 * updateLabelState works in user coordinates: it places the MeterDisplay label at the midpoint of
 * the two segment midpoints and calls updateValue, which takes the angle from calculateAngle,
 * converts it to degrees and pushes it to the label. drawUnderlyingFigure works in display
 * coordinates, and the incremental creation stage decides how much of the figure appears. mView is
 * stored by setAnnotation, used by updateValue, and cleared by dispose.
 */
package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Use to measure and indicate Cobb Angle.
 */
public class CobbAngleFigure extends AbstractMeterFigure {

    /**
     * Indices into the Handle array passed to every method, not points; each segment runs from its
     * ref handle to its rot handle.
     */
    protected int mRefA;
    protected int mRotA;
    protected int mRefB;
    protected int mRotB;
    /**
     * Handle indices in A-then-B order, passed to drawHandles so that only this figure's four
     * handles are drawn.
     */
    private int[] mMyHandles;
    /**
     * Half-length of each end bar, because a bar runs mBarLen to each side of its endpoint; with
     * 10 each bar is 20 pixels long.
     */
    protected double mBarLen;
    /**
     * These flags affect only the makeLine shape and bar paths; getBounds and calculateAngle
     * always use both segments.
     */
    protected boolean mShowEndA;
    protected boolean mShowEndB;
    /**
     * View the label measurement belongs to; null until setAnnotation runs while a label exists.
     */
    private TemplatingView mView;

    /**
     * Creation stages advance as the user places points: STAGE_0 after the first, STAGE_1 while
     * drawing line A, STAGE_2 while starting line B.
     */
    public enum CreationStage {
        STAGE_0,
        STAGE_1,
        STAGE_2,
        COMPLETE;
    }
    /**
     * Defaults to COMPLETE, so a figure that is never created point by point draws in full.
     */
    private transient CreationStage mIncrementalCreationStage = CreationStage.COMPLETE;

    public CobbAngleFigure(
            int refA,
            int rotA,
            int refB,
            int rotB,
            double barLen) {
        // Both ends are shown by default.
        this(refA, rotA, refB, rotB, barLen, true, true);
    }

    /**
     * Initializes from supplied values.
     *
     * @param refA      Reference point index for first handle pair.
     * @param rotA      Rotation point index for first handle pair.
     * @param refB      Reference point index for second handle pair.
     * @param rotB      Rotation point index for second handle pair.
     * @param barLen    Length of end bars, in pixels.
     * @param showEndA  True to show first end, else false.
     * @param showEndB  True to show second end, else false.
     */
    public CobbAngleFigure(
            int refA,
            int rotA,
            int refB,
            int rotB,
            double barLen,
            boolean showEndA,
            boolean showEndB) {
        super(new MeterDisplay(), false);
        mBarLen = barLen;
        ((MeterDisplay) mLabel).setUnits(Measurements.DEGREES);
        mRefA = refA;
        mRotA = rotA;
        mRefB = refB;
        mRotB = rotB;
        mShowEndA = showEndA;
        mShowEndB = showEndB;
        // Captures the indices at construction, so the ordering array never follows later changes
        // to the index fields.
        mMyHandles = new int[]{mRefA, mRotA, mRefB, mRotB};
    }

    @Override
    public void dispose() {
        // The annotation is cleared and the measurement removed while mView still holds the view,
        // and only then is mView nulled; reversing this order would pass null to the label.
        setAnnotation("", mView);
        if (mLabel != null) {
            ((MeterDisplay) mLabel).removeMeasurement(mView);
        }
        mView = null;
        super.dispose();
    }

    /**
     * Sets last point selected by user during incremental creation of figure.
     *
     * @param stage Current creation stage; STAGE_0 represents the initial seeding.
     */
    public void setIncrementalCreationStage(CreationStage stage) {

        // Read only by drawUnderlyingFigure.
        mIncrementalCreationStage = stage;
    }

    @Override
    public void setAnnotation(String annotation, TemplatingView view) {
        if (mLabel != null) {
            // The view is stored only when a label exists, so updateValue and dispose see
            // whichever view was last set on a live label.
            mView = view;
            ((MeterDisplay) mLabel).setAnnotation(annotation, mView);
        }
    }

    @Override
    public String getAnnotation() {
        return ((MeterDisplay) mLabel).getAnnotation();
    }

    public OVDisplay getLabel() {

        return mLabel;
    }

    @Override
    public double[] updateValue(Handle[] handles) {
        // Radians in the range 0 to pi/2, so the value shown lies between 0 and 90 degrees; for
        // example 0.5236 radians becomes 30.
        double angle = calculateAngle(handles);
        double angleInDegrees = Math.toDegrees(angle);
        setText(Measurements.formatValue(angleInDegrees, 3, true));
        ((MeterDisplay) mLabel).setValue(angleInDegrees, angleInDegrees, false, mView);
        // The result reaches the caller through setText and the label, not through this empty
        // array.
        return new double[0];
    }

    @Override
    public void updateLabelState(Handle[] handles, Graphics g, boolean selected) {
        // For example refA (0,0), rotA (10,0), refB (0,20) and rotB (10,30) give midA (5,0), midB
        // (5,25) and a label at (5,12.5) in user space.
        UPoint refA = handles[mRefA].getUserPoint();
        UPoint rotA = handles[mRotA].getUserPoint();
        UPoint refB = handles[mRefB].getUserPoint();
        UPoint rotB = handles[mRotB].getUserPoint();
        UPoint midA = Geometry.midPoint(refA, rotA);
        UPoint midB = Geometry.midPoint(refB, rotB);
        UPoint uLabelPos = Geometry.midPoint(midA, midB);
        // Runs before prepare so the label is prepared with the current angle text.
        updateValue(handles);
        // Only the scaling of handle 0 is used to map the label position into display coordinates.
        Scaling sm = handles[0].getScaling();
        DPoint dLabelPos = sm.transform(uLabelPos);
        ((MeterDisplay) mLabel).setPosition(dLabelPos);
        ((MeterDisplay) mLabel).prepare(g, selected);
    }

    @Override
    public void drawUnderlyingFigure(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible) {
        if (visible) {
            drawHandles(handles, g, selected, mMyHandles);
            Graphics2D g2 = (Graphics2D) g;
            // A complete figure draws both lines, their bars in a paler colour, and the joiner
            // with stroke width 2; colour and stroke are restored afterwards so later figures are
            // not affected.
            if (mIncrementalCreationStage == CreationStage.COMPLETE) {
                g2.draw(makeLineAShape(handles));
                g2.draw(makeLineBShape(handles));
                Color savedColor = g.getColor();
                g.setColor(paler(savedColor));
                g2.draw(makeLineABars(handles));
                g2.draw(makeLineBBars(handles));
                g.setColor(savedColor);
                Stroke savedStroke = g2.getStroke();
                g2.setStroke(getStroke(2, panel));
                g2.draw(makeJoinerShape(handles));
                g2.setStroke(savedStroke);
            } else {
                // STAGE_0 hides the label; this method never shows it again, and STAGE_1 and
                // STAGE_2 produce the same output, with line B appearing only at COMPLETE.
                if (mIncrementalCreationStage == CreationStage.STAGE_0) {
                    // Point 1, (Refa) nothing to draw yet
                    mLabel.setVisible(false);
                } else {
                    // Point 2, (rota) creating first line
                    if (mIncrementalCreationStage == CreationStage.STAGE_1) {
                        g2.draw(makeLineAShape(handles));
                        Color savedColor = g.getColor();
                        g.setColor(paler(savedColor));
                        g2.draw(makeLineABars(handles));
                        g.setColor(savedColor);
                    } else {
                        // Point 3, (refb) creating second line
                        if (mIncrementalCreationStage == CreationStage.STAGE_2) {
                            g2.draw(makeLineAShape(handles));
                            Color savedColor = g.getColor();
                            g.setColor(paler(savedColor));
                            g2.draw(makeLineABars(handles));
                            g.setColor(savedColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets drawing path for A direction line.
     *
     * @param handles   Handles to use.
     * @return          Path for drawing.
     */
    public Shape makeLineAShape(Handle[] handles) {
        GeneralPath path = new GeneralPath();
        // With the A end hidden an empty path is returned, and drawing it has no visible effect.
        if (mShowEndA) {
            DPoint ref = handles[mRefA].getDisplayPoint();
            DPoint rot = handles[mRotA].getDisplayPoint();
            path.moveTo((float) ref.x, (float) ref.y);
            path.lineTo((float) rot.x, (float) rot.y);
        }
        return path;
    }

    /**
     * Gets drawing path for A bars.
     *
     * @param handles   Handles to use.
     * @return          Path for drawing.
     */
    public Shape makeLineABars(Handle[] handles) {
        GeneralPath path = new GeneralPath();
        if (mShowEndA) {
            DPoint ref = handles[mRefA].getDisplayPoint();
            DPoint rot = handles[mRotA].getDisplayPoint();
            double ang = 0;
            try {
                // Adding pi/2 to the segment direction gives the perpendicular; if the two handles
                // coincide, the exception is swallowed and ang stays 0.
                ang = Geometry.angle(rot, ref) + Math.PI / 2;
            } catch (IdenticalPointsException ipe) {
            }
            // Points at plus and minus mBarLen along the perpendicular give a bar centred on the
            // ref endpoint.
            DPoint bar1 = Geometry.getPolarPoint(ref, ang, mBarLen);
            DPoint bar2 = Geometry.getPolarPoint(ref, ang, (-mBarLen));
            path.moveTo((float) bar1.x, (float) bar1.y);
            path.lineTo((float) bar2.x, (float) bar2.y);
            // The same angle is reused at the rot end, so the two bars are parallel.
            bar1 = Geometry.getPolarPoint(rot, ang, mBarLen);
            bar2 = Geometry.getPolarPoint(rot, ang, (-mBarLen));
            path.moveTo((float) bar1.x, (float) bar1.y);
            path.lineTo((float) bar2.x, (float) bar2.y);
        }
        return path;
    }

    /**
     * Gets drawing path for B direction line.
     *
     * @param handles   Handles to use.
     * @return          Path for drawing.
     */
    public Shape makeLineBShape(Handle[] handles) {
        GeneralPath path = new GeneralPath();
        if (mShowEndB) {
            DPoint ref = handles[mRefB].getDisplayPoint();
            DPoint rot = handles[mRotB].getDisplayPoint();
            path.moveTo((float) ref.x, (float) ref.y);
            path.lineTo((float) rot.x, (float) rot.y);
        }
        return path;
    }

    /**
     * Gets drawing path for B bars.
     *
     * @param handles   Handles to use.
     * @return          Path for drawing.
     */
    public Shape makeLineBBars(Handle[] handles) {
        // Mirrors makeLineABars using the B handles and the mShowEndB flag.
        GeneralPath path = new GeneralPath();
        if (mShowEndB) {
            DPoint ref = handles[mRefB].getDisplayPoint();
            DPoint rot = handles[mRotB].getDisplayPoint();

            double ang = 0;
            try {
                ang = Geometry.angle(rot, ref) + Math.PI / 2;
            } catch (IdenticalPointsException ipe) {
            }
            DPoint bar1 = Geometry.getPolarPoint(ref, ang, mBarLen);
            DPoint bar2 = Geometry.getPolarPoint(ref, ang, (-mBarLen));
            path.moveTo((float) bar1.x, (float) bar1.y);
            path.lineTo((float) bar2.x, (float) bar2.y);
            bar1 = Geometry.getPolarPoint(rot, ang, mBarLen);
            bar2 = Geometry.getPolarPoint(rot, ang, (-mBarLen));
            path.moveTo((float) bar1.x, (float) bar1.y);
            path.lineTo((float) bar2.x, (float) bar2.y);
        }
        return path;
    }

    /**
     * Gets drawing path for between midpoints.
     *
     * @param handles   Handles to use.
     * @return          Path for drawing.
     */
    public Shape makeJoinerShape(Handle[] handles) {
        // Unlike the label position, the joiner is built from display points, and it is drawn
        // whatever the show flags say.
        DPoint refA = handles[mRefA].getDisplayPoint();
        DPoint rotA = handles[mRotA].getDisplayPoint();
        DPoint refB = handles[mRefB].getDisplayPoint();
        DPoint rotB = handles[mRotB].getDisplayPoint();
        DPoint midA = Geometry.midPoint(refA, rotA);
        DPoint midB = Geometry.midPoint(refB, rotB);
        GeneralPath path = new GeneralPath();
        path.moveTo((float) midA.x, (float) midA.y);
        path.lineTo((float) midB.x, (float) midB.y);
        return path;
    }

    @Override
    public Boundary getBounds(Handle[] handles) {
        // The hit area covers both segments and the joiner even when an end is hidden;
        // mStrokeFactory widens the path into a shape that can be hit-tested.
        GeneralPath shape = new GeneralPath();
        DPoint refA = handles[mRefA].getDisplayPoint();
        DPoint rotA = handles[mRotA].getDisplayPoint();
        shape.moveTo((float) refA.x, (float) refA.y);
        shape.lineTo((float) rotA.x, (float) rotA.y);
        DPoint refB = handles[mRefB].getDisplayPoint();
        DPoint rotB = handles[mRotB].getDisplayPoint();
        shape.moveTo((float) refB.x, (float) refB.y);
        shape.lineTo((float) rotB.x, (float) rotB.y);
        DPoint midA = refA.midPoint(rotA);
        DPoint midB = refB.midPoint(rotB);
        shape.moveTo((float) midA.x, (float) midA.y);
        shape.lineTo((float) midB.x, (float) midB.y);
        return new Boundary(mStrokeFactory.createStrokedShape(shape));
    }

    /**
     * Gets angle represented by this figure's current handles.
     *
     * @param handles   Reference handles to use.
     * @return          Angle in radians (positive only).
     */
    public double calculateAngle(Handle[] handles) {
        // Computed from user points, not display points, the same as the label position.
        UPoint refA = handles[mRefA].getUserPoint();
        UPoint rotA = handles[mRotA].getUserPoint();
        UPoint refB = handles[mRefB].getUserPoint();
        UPoint rotB = handles[mRotB].getUserPoint();
        double angle = 0;
        try {
            // Difference of the two segment directions; if either segment has identical endpoints,
            // the angle stays 0.
            angle = Geometry.angle(refB, rotB) - Geometry.angle(refA, rotA);
        } catch (IdenticalPointsException ipe) {
        }
        // A single wrap of 2 pi brings a difference between -2 pi and 2 pi into the range -pi to
        // pi; for example -340 degrees becomes 20.
        if (angle < -Math.PI) {
            angle += 2 * Math.PI;
        } else if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        }
        // Folding past 90 degrees keeps the acute angle between the lines, so 150 degrees reports
        // 30 and the direction each segment was drawn in does not matter.
        angle = Math.abs(angle);
        if (angle > Math.PI / 2) {
            angle = Math.PI - angle;
        }
        return angle;
    }
}
