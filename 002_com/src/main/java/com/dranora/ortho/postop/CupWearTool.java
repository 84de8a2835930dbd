/*
 * Measures acetabular cup wear as the offset between the femoral head centre and the cup centre.
 * Six user-placed edge handles define two circles. setDerived finds each circle's centre, fills
 * the derived centre, label and arrow handles, and computes the wear distance, head diameter and
 * wear angle. updateBounds calls setDerived and then builds padded ellipse hit areas.
 * startBodyDrag uses those areas to pick the head trio or the cup trio, and continueBodyDrag
 * translates that trio in display space. Results are archived by tag and published through
 * updateWizardMeasurements, and the transient drag and figure state is rebuilt in restoreToAction.
 */
package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.OptionalDataException;

public class CupWearTool extends PostOpWizard {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
    private static final String TOOL_NAME = "Cup_Wear_Tool";
    /**
     * The untranslated TOOL_NAME is what toString returns, and it is also the key used to look up
     * this localized display name.
     */
    private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

    // Handle indices
    public static final int HEAD_A = 0;
    public static final int HEAD_B = 1;
    public static final int HEAD_C = 2;
    /**
     * Loops in this class walk HEAD_A..HEAD_C, CUP_A..CUP_C and HEAD_A..CUP_C, so the six edge
     * indices must stay contiguous and in this order.
     */
    public static final int CUP_A = 3;
    public static final int CUP_B = 4;
    public static final int CUP_C = 5;
    /**
     * CENTER_HEAD and CENTER_CUP are computed by setDerived and are made non-interactive in
     * buildHandlesList, so they cannot be dragged directly.
     */
    public static final int CENTER_HEAD = 6;
    public static final int CENTER_CUP = 7;
    public static final int VECTOR_LABEL = 8;
    /**
     * END_VECTOR is the arrow tip, placed beyond the label along the cup-to-head direction.
     */
    public static final int END_VECTOR = 9;

    // Total number of handles
    public static final int HANDLE_COUNT = 10;

    // Dragging components
    private static final int NO_DRAG = 0;
    private static final int HEAD_DRAG = 1;
    private static final int CUP_DRAG = 2;

    // Options
    private boolean mMeasuringLeft;

    // Outputs
    private double mWearDistance;
    private double mHeadDiam;
    /**
     * Held in radians and converted to degrees only when published in updateWizardMeasurements.
     */
    private double mWearAngle;           // From medial in coronal plane

    // Internal
    protected transient LineMeterFigure mWearLabel;
    /**
     * Holds the offset, in display pixels, from the grabbed point to the first handle of the
     * dragged trio, so the trio keeps its grab offset while following the pointer.
     */
    private transient DPoint mRefVect;                    // Drag reference
    private transient Shape mCupBounds;
    private transient Shape mHeadBounds;
    /**
     * Chooses which trio continueBodyDrag moves; a value of NO_DRAG matches no case there, so
     * nothing moves.
     */
    private transient int mDraggingComponent;


    public CupWearTool(TemplatingView view, int id, MeasurementLaterality laterality) {
        super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mWearDistance = 0.0;
        mWearAngle = 0.0;
        mHeadDiam = 0.0;
    }


    /**
     * Leaves mRefVect null and the figures unbuilt; restoreToAction creates them before the tool
     * is used.
     */
    public CupWearTool() {
        super(TOOL_I18N_NAME);
    }


    public String toString() {
        return TOOL_NAME;
    }


    /**
     * Each value is written under its own tag, so restoreObjectArchiveData assigns values by tag
     * rather than by position.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        save.writeDouble(mWearAngle, CUP_WEAR_TOOL_ANGLE_ARC);
        save.writeDouble(mWearDistance, CUP_WEAR_TOOL_DISTANCE_ARC);
        save.writeDouble(mHeadDiam, CUP_WEAR_TOOL_HEADDIAM_ARC);
        save.writeBoolean(mMeasuringLeft, CUP_WEAR_TOOL_FLIPPED_ARC);
    }


    protected int getArchiveKey() {
        return POSTOP_CUP_WEAR_ARC;
    }


    /**
     * Called once per archived object. Tags not listed here fall through to the superclass, and
     * the format object is skipped without being read.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case CUP_WEAR_TOOL_FMT_ARC:
                restore.skipKnownObject();
                break;
            case CUP_WEAR_TOOL_DISTANCE_ARC:
                mWearDistance = restore.readDouble();
                break;
            case CUP_WEAR_TOOL_ANGLE_ARC:
                mWearAngle = restore.readDouble();
                break;
            case CUP_WEAR_TOOL_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;
            case CUP_WEAR_TOOL_HEADDIAM_ARC:
                mHeadDiam = restore.readDouble();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }


    /**
     * Transient fields are not archived, so they are recreated here, and the figures are rebuilt
     * before the superclass finishes restoring.
     */
    public void restoreToAction(Object view) {
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        makeFigures();
        super.restoreToAction(view);
    }


    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }


    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.CUP_WEAR);
    }


    /**
     * The default edge points describe a small head circle inside a larger cup circle. They are
     * reflected across the drawing model's flip axis unless the left side is being measured.
     */
    protected void buildHandlesList(boolean measuringLeft) {
        mMeasuringLeft = measuringLeft;
        mHandles[HEAD_A] = new Handle(getDrawingModel(), 0.72, 0.47);
        mHandles[HEAD_B] = new Handle(getDrawingModel(), 0.72, 0.53);
        mHandles[HEAD_C] = new Handle(getDrawingModel(), 0.78, 0.53);
        mHandles[CUP_A] = new Handle(getDrawingModel(), 0.7, 0.45);
        mHandles[CUP_B] = new Handle(getDrawingModel(), 0.7, 0.55);
        mHandles[CUP_C] = new Handle(getDrawingModel(), 0.8, 0.55);
        if (!measuringLeft) {
            ULine centerScreen = getDrawingModel().getFlipAxis();
            for (int hNum = HEAD_A; hNum <= CUP_C; hNum++) {
                UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
                mHandles[hNum].setUserPoint(reflected);
            }
        }
        // The derived handles start without a position; setDerived places them from the edge
        // points.
        mHandles[CENTER_HEAD] = new Handle(getDrawingModel());
        mHandles[CENTER_CUP] = new Handle(getDrawingModel());
        mHandles[VECTOR_LABEL] = new Handle(getDrawingModel());
        mHandles[END_VECTOR] = new Handle(getDrawingModel());
        // Set handle display types, physical and shape handle labels
        mHandles[HEAD_A].setLabel("HeadCircleA");
        mHandles[HEAD_B].setLabel("HeadCircleB");
        mHandles[HEAD_C].setLabel("HeadCircleC");
        mHandles[CUP_A].setLabel("CupCircleA");
        mHandles[CUP_B].setLabel("CupCircleB");
        mHandles[CUP_C].setLabel("CupCircleC");
        mHandles[CENTER_HEAD].setLabel("HeadCentre");
        mHandles[CENTER_CUP].setLabel("CupCentre");
        // Centres are computed from the edge points, so dragging them would be overwritten on the
        // next setDerived.
        mHandles[CENTER_HEAD].setInteractive(false);
        mHandles[CENTER_CUP].setInteractive(false);
        mHandles[VECTOR_LABEL].setVisible(false);
        mHandles[END_VECTOR].setInteractive(false);
        mHandles[CENTER_HEAD].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[CENTER_CUP].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[END_VECTOR].setDisplayStyle(Handle.ARROW_HEAD_STYLE);
        // Initialise
        makeFigures();
        enforceInitialVisibility(HEAD_A, CUP_C);
    }


    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        if (view != null) {
            Measurements m = view.getMeasurements();
            boolean uncal = uncalSpace();
            m.addMeasurement(StaticMeasurementKey.POST_CUP_WEAR_AP_DISTANCE_MKEY, getLaterality(), view, mResBundle.getString("Depth_of_Acetabular"), mWearDistance, uncal, 5);
            // mWearAngle is stored in radians, so it is converted here for display.
            m.addMeasurement(StaticMeasurementKey.POST_CUP_WEAR_AP_ANGLE_MKEY, getLaterality(), view, mResBundle.getString("Angle_medial_from"), Math.toDegrees(mWearAngle), uncal, 8);
            m.addMeasurement(StaticMeasurementKey.POST_HEAD_DIAMETER_MKEY, getLaterality(), view, mResBundle.getString("Implanted_Femoral"), mHeadDiam, uncal, 1);
        }
    }


    private void makeFigures() {
        // The literal 7 equals CENTER_CUP, so this line runs from the cup centre to the arrow tip.
        mFigureList.addFigure(new LineFigure(7, END_VECTOR));
        // Head and cup circles
        CircleFigure head = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_HEAD, HEAD_C);
        mFigureList.addFigure(head);
        CircleFigure cup = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_CUP, CUP_C, true);
        mFigureList.addFigure(cup);
        mWearLabel = new LineMeterFigure(CENTER_HEAD, CENTER_CUP, VECTOR_LABEL, mResBundle.getString("Distance_from_head"));
        mFigureList.addFigure(mWearLabel);
    }


    /**
     * Clamps the x of every edge handle into [0.01, width - 0.02], for example moving x = 0.995 to
     * 0.98 when the width is 1.0. It always returns 0.0 regardless of the extents found.
     */
    protected double adjustWidth(URectangle userBounds, double minX, double maxX) {
        double clipLo = 0.01;
        double clipHi = userBounds.getWidth() - 0.02;
        // Find bound and adjust handles if necessary
        double newMin = maxX;
        double newMax = minX;
        for (int i = HEAD_A; i <= CUP_C; i++) {
            UPoint curr = mHandles[i].getUserPoint();
            if (curr.x <= clipLo) {
                mHandles[i].setUserPoint(clipLo, curr.y);
                newMin = clipLo;
            } else if (curr.x < newMin) {
                newMin = curr.x;
            }
            if (curr.x >= clipHi) {
                mHandles[i].setUserPoint(clipHi, curr.y);
                newMax = clipHi;
            } else if (curr.x > newMax) {
                newMax = curr.x;
            }
        }
        return 0.0;
    }


    /**
     * Does the same as adjustWidth on the y axis, clamping into [0.01, height - 0.02] and
     * returning 0.0.
     */
    protected double adjustHeight(URectangle userBounds, double minY, double maxY) {
        double clipLo = 0.01;
        double clipHi = userBounds.getHeight() - 0.02;
        // Find bound and adjust handles if necessary
        double newMin = maxY;
        double newMax = minY;
        for (int i = HEAD_A; i <= CUP_C; i++) {
            UPoint curr = mHandles[i].getUserPoint();
            if (curr.y <= clipLo) {
                mHandles[i].setUserPoint(curr.x, clipLo);
                newMin = clipLo;
            } else if (curr.y < newMin) {
                newMin = curr.y;
            }
            if (curr.y >= clipHi) {
                mHandles[i].setUserPoint(curr.x, clipHi);
                newMax = clipHi;
            } else if (curr.y > newMax) {
                newMax = curr.y;
            }
        }
        return 0.0;
    }


    /**
     * Must run before the derived handles or outputs are read; updateBounds calls it first.
     */
    protected void setDerived() {

        UPoint headA = mHandles[HEAD_A].getUserPoint();
        UPoint headB = mHandles[HEAD_B].getUserPoint();
        UPoint headC = mHandles[HEAD_C].getUserPoint();
        UPoint cupA = mHandles[CUP_A].getUserPoint();
        UPoint cupB = mHandles[CUP_B].getUserPoint();
        UPoint cupC = mHandles[CUP_C].getUserPoint();

        // Head centre
        ULine r1 = new ULine(headA, headB).perpendicularBisector();
        ULine r2 = new ULine(headB, headC).perpendicularBisector();
        UPoint centerHead = Geometry.crossingPoint(r1, r2);
        mHandles[CENTER_HEAD].setUserPoint(centerHead);

        // Cup centre
        r1 = new ULine(cupA, cupB).perpendicularBisector();
        r2 = new ULine(cupB, cupC).perpendicularBisector();
        UPoint centerCup = Geometry.crossingPoint(r1, r2);
        mHandles[CENTER_CUP].setUserPoint(centerCup);

        // Wear distance vector and label position
        mWearDistance = measureMM(CENTER_HEAD, CENTER_CUP);
        if (mWearDistance < 0.1) {
            mHandles[END_VECTOR].setUserPoint(centerCup);
            mHandles[VECTOR_LABEL].setUserPoint(centerCup);
        } else {
            try {
                // The ULine constructor throws IdenticalPointsException if the two centres
                // coincide; the catch below handles that case the same way as the short-distance
                // branch.
                ULine wearVector = new ULine(centerCup, centerHead);
                // Move along vector until both edges (cup and head) are clear.
                double cupEdgeOffs = Geometry.distance(mHandles[CENTER_CUP].getUserPoint(),
                        mHandles[CUP_C].getUserPoint());
                double headRadius = Geometry.distance(mHandles[CENTER_HEAD].getUserPoint(),
                        mHandles[HEAD_C].getUserPoint());
                double headEdgeOffs = headRadius + Geometry.distance(mHandles[CENTER_HEAD].getUserPoint(),
                        mHandles[CENTER_CUP].getUserPoint());
                // Takes the farther of the cup edge and the far head edge from the cup centre. For
                // example, a cup radius of 30, head radius of 14 and offset of 2 give max(30, 16)
                // = 30.
                double toEdge = Math.max(cupEdgeOffs, headEdgeOffs);
                // Label displays left and right of centre, so move by half
                DDimension labelSize = new DDimension(mWearLabel.getLabelSize());
                labelSize.width = ((labelSize.width / 2.0) + 10.0);
                labelSize.height = ((labelSize.height / 2.0) + 10.0);
                Scaling scale = mHandles[CENTER_CUP].getScaling();
                UDimension uVector = scale.iDTransform(labelSize);
                double labelOffs = uVector.getLength();
                mHandles[VECTOR_LABEL].setUserPoint(wearVector.extend(mHandles[CENTER_CUP].getUserPoint(), toEdge+labelOffs));
                mHandles[END_VECTOR].setUserPoint(wearVector.extend(mHandles[CENTER_CUP].getUserPoint(), toEdge+labelOffs+labelOffs));
            } catch (IdenticalPointsException ex) {
                mHandles[END_VECTOR].setUserPoint(centerCup);
                mHandles[VECTOR_LABEL].setUserPoint(centerCup);
            }
        }

        // Diameter
        mHeadDiam = 2.0 * measureMM(CENTER_HEAD, HEAD_A);

        // Angle of wear
        double rawAngle = Geometry.angle(centerCup, centerHead);
        // The reported angle is a quarter turn minus the raw angle: a raw angle of 0 gives PI/2
        // (90 degrees), and a raw angle of PI/2 gives 0.
        mWearAngle = Math.PI / 2.0 - rawAngle;
        // The arrow-head display angle is the raw direction turned by PI and negated, so the arrow
        // tip lines up with the wear vector.
        mHandles[END_VECTOR].setDisplayAngle(-(rawAngle+Math.PI));

    }


    protected Boundary updateBounds() {

        setDerived();

        // Build head and cup bounds
        Boundary boundary = new Boundary();

        // The diameter is recomputed from the three edge points and scaled to display units. The
        // ellipse is then padded 4 pixels on each side, plus 1, so a 100-pixel circle yields a
        // 109-pixel hit area starting 4 pixels outside it.
        UCircle circ = new UCircle(mHandles[HEAD_A].getUserPoint(), mHandles[HEAD_B].getUserPoint(), mHandles[HEAD_C].getUserPoint());
        double radius = circ.getRadius();
        double diam = radius + radius;
        DDimension dim = getDrawingModel().getScaling().dTransform(new UDimension(diam, diam));
        DPoint ref = new DPoint(mHandles[CENTER_HEAD].getDisplayPoint());
        ref.x -= dim.width / 2.0;
        ref.y -= dim.height / 2.0;
        mHeadBounds = new Ellipse2D.Double(ref.x - 4.0, ref.y - 4.0, dim.width + 1.0 + 8.0, dim.height + 1.0 + 8.0);
        // The cup area is built the same way as the head area around the cup centre.
        circ = new UCircle(mHandles[CUP_A].getUserPoint(), mHandles[CUP_B].getUserPoint(), mHandles[CUP_C].getUserPoint());
        radius = circ.getRadius();
        diam = radius + radius;
        dim = getDrawingModel().getScaling().dTransform(new UDimension(diam, diam));
        ref = new DPoint(mHandles[CENTER_CUP].getDisplayPoint());
        ref.x -= dim.width / 2.0;
        ref.y -= dim.height / 2.0;
        mCupBounds = new Ellipse2D.Double(ref.x - 4.0, ref.y - 4.0, dim.width + 1.0 + 8.0, dim.height + 1.0 + 8.0);
        boundary.addShape(mCupBounds);
        boundary.addShape(mHeadBounds);

        return boundary;
    }


    /**
     * Only the six edge points are reflected; the centres, label and arrow follow the next time
     * setDerived runs.
     */
    protected void updateFigureFlip(boolean measuringLeft) {

        mMeasuringLeft = measuringLeft;
        ULine centerScreen = getDrawingModel().getFlipAxis();
        for (int hNum = HEAD_A; hNum <= CUP_C; hNum++) {
            UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
            mHandles[hNum].setUserPoint(reflected);
        }
    }


    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {

        // See if head or cup was hit to start dragging
        if (mHeadBounds.contains(hitX, hitY)) {
            mDraggingComponent = HEAD_DRAG;
            DPoint pointA = mHandles[HEAD_A].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        } else if (mCupBounds.contains(hitX, hitY)) {
            mDraggingComponent = CUP_DRAG;
            DPoint pointA = mHandles[CUP_A].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        } else {
            // Neither circle was hit, so mDragState is set to 1 and no trio is selected here.
            mDragState = 1;
        }
        // Nothing else is moved in either case
    }


    /**
     * The move is the pointer's current offset from the trio's first handle minus the stored grab
     * offset. For example, with a grab 5 pixels right of HEAD_A and the pointer now 8 pixels right
     * of it, the trio moves 3 pixels right.
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {

        setHasBeenManipulated(true);
        // Move head or cup if we are dragging it
        switch (mDraggingComponent) {
            case HEAD_DRAG: {
                DPoint hp = mHandles[HEAD_A].getDisplayPoint();
                double relXh = hitX - hp.x;
                double relYh = hitY - hp.y;
                moveHead(relXh - mRefVect.x, relYh - mRefVect.y);
                break;
            }
            case CUP_DRAG: {
                DPoint cp = mHandles[CUP_A].getDisplayPoint();
                double relXc = hitX - cp.x;
                double relYc = hitY - cp.y;
                moveCup(relXc - mRefVect.x, relYc - mRefVect.y);
                break;
            }
        }
    }


    /**
     * All three head points are shifted by the same display delta, so the circle keeps its size
     * and only its position changes.
     */
    private void moveHead(double dX, double dY) {
        for (int i = HEAD_A; i <= HEAD_C; i++) {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }


    /**
     * Moves the three cup points by one delta so the cup circle translates without resizing.
     */
    private void moveCup(double dX, double dY) {
        for (int i = CUP_A; i <= CUP_C; i++) {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

}
