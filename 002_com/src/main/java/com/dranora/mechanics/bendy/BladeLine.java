/*
 * Guide line anchored at a flexible shape node that splits the plane into an early side and a late
 * side. The first constructor picks which perpendicular of the line points toward a supplied late
 * point, and the second carries that choice onto a copy rotated about the same start point.
 * isOnLateSide compares a point against a far point along that perpendicular. drawDiagnostics
 * renders the line, a short backward tail and the late-side markers.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.util.DebugUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class BladeLine extends ULine {
    /**
     * Length in model units of the drawn forward extent and the distance of the late reference
     * point.
     */
    protected static final int VERY_FAR = 1000;

    private static final float[] DOTTED_PATTERN = {1f, 5f};
    /**
     * The dotted stroke width is the scaled size of one unit, but never thinner than 1.0.
     */
    private static final float SW = (float)(HDimension.size(1.0)<1.0 ? 1.0 : HDimension.size(1.0));
    public static final BasicStroke DOTTED_STROKE = new BasicStroke(SW, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f, DOTTED_PATTERN, 0f);

    /**
     * Either +PI/2 or -PI/2, added to the line angle to point toward the late side.
     */
    private double mEndRefLateAng;
    private UPoint mOrigLatePoint4Debug;
    private UPoint mPerpLatePoint4Debug;

    public BladeLine(FlexibleShapeNode reference, double direction, UPoint late) {
        super(reference, direction);

        mOrigLatePoint4Debug = late;
        
        // pick the perpendicular side of the line on which the given late point lies
        mEndRefLateAng = Angle.PI_OVER_2;
        // Try +PI/2 first with a probe 50 units out along that perpendicular; if the probe falls
        // on the other side from late, switch to -PI/2 and recompute the probe.
        mPerpLatePoint4Debug = reference.polarPoint(getAngle() + mEndRefLateAng, 50);
        if (!sameSide(late, mPerpLatePoint4Debug)) {mEndRefLateAng = -Angle.PI_OVER_2; mPerpLatePoint4Debug = reference.polarPoint(getAngle() + mEndRefLateAng, 50);}
        DebugUtils.println(DranoRaDebugControl.BENDING, 
                " BladeLine.<init>( ref="+reference+", dir="+Angle.asString(direction)+", late="+late+") "+
                "mEndRefLateAng="+mEndRefLateAng+", perpLate="+mPerpLatePoint4Debug);
    }

    /**
     * Rotates the base line's end about its start by rotation, keeping the length, and keeps the
     * late offset relative to the new angle, so the late side turns with the line; the original
     * late point is not carried over, so drawDiagnostics draws no circle for such copies.
     */
    public BladeLine(BladeLine base, double rotation) {
        UPoint ref = base.getStartPoint();
        UPoint end = ref.polarPoint(ref.angle(base.getEndPoint()) + rotation, ref.distance(base.getEndPoint()));
        setLine(ref, end);
        mEndRefLateAng = base.mEndRefLateAng;
        mPerpLatePoint4Debug = ref.polarPoint(getAngle() + mEndRefLateAng, 50);
    }
    
    public final boolean isOnEarlySide(UPoint point) { 
        return !isOnLateSide(point);
    }

    /**
     * Tests against a point 1000 units out on the late perpendicular rather than the stored late
     * point, so the result follows the line after rotation.
     */
    public final boolean isOnLateSide(UPoint point) { 
        boolean lateSide;
        lateSide = sameSide(point, latePoint());
        return lateSide;
    }

    public void drawDiagnostics(Graphics2D g2d, OVTransform toDisplay, Color color, boolean showLate) {
        Graphics2D g = (Graphics2D)g2d.create();
        g.setColor(color);

        UPoint ref = getStartPoint();
        DPoint refD = toDisplay.transform(ref, new DPoint());
        // The forward extent is drawn solid for 1000 units; backward, a dashed tail of 150 units
        // comes from a negative polar distance.
        DPoint startD = toDisplay.transform(ref.polarPoint(getAngle(), -150), new DPoint());
        DPoint endD = toDisplay.transform(ref.polarPoint(getAngle(), VERY_FAR), new DPoint());
        GeneralPath path = new GeneralPath();
        path.moveTo((float)refD.x, (float)refD.y); path.lineTo((float)endD.x, (float)endD.y);
        g.draw(path); 

        path.reset();
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f, new float[]{3, 6}, 0f));
        path.moveTo((float)refD.x, (float)refD.y); path.lineTo((float)startD.x, (float)startD.y);
        g.draw(path); 

        // Late markers: a circle at the original late point if known, a 5x5 square at the 50-unit
        // probe, and a dotted line toward the far late point.
        if (showLate) {
            if (mOrigLatePoint4Debug != null) {
                DPoint lateOrigD = toDisplay.transform(mOrigLatePoint4Debug, new DPoint());
                int lateX = (int)lateOrigD.x;
                int lateY = (int)lateOrigD.y;
                g.setStroke(new BasicStroke(1f));
                g.drawArc(lateX-2, lateY-2, 5, 5, 0, 360);
            }

            DPoint latePerpD = toDisplay.transform(mPerpLatePoint4Debug, new DPoint());
            int lateX = (int)latePerpD.x;
            int lateY = (int)latePerpD.y;
            g.fillRect(lateX-2, lateY-2, 5, 5);

            DPoint lateD = toDisplay.transform(latePoint(), new DPoint());
            
            path.reset();
            g.setStroke(DOTTED_STROKE);
            path.moveTo((float)refD.x, (float)refD.y); path.lineTo((float)lateD.x, (float)lateD.y);
            g.draw(path); 
        }
        g.dispose();
    }

    private UPoint latePoint() {
        return getStartPoint().polarPoint(getAngle()+mEndRefLateAng, VERY_FAR);
    }
    
}
