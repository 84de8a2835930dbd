package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.EllipseFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UEllipse;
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

import java.awt.Color;
import java.awt.Shape;
import java.io.IOException;
import java.io.OptionalDataException;

// ExeterCupWearTool -----------------------------------------------------------------------------------------------------
/**
 * Wizard class for tool to measure femoral head penetration.
 */
public class ExeterCupWearTool extends PostOpWizard
{
    // Tool name constant
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.ortho.postop.ResBundle");
    private static final String TOOL_NAME = "Exeter_Cup_Wear_Tool";
    private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

    // Handle indices
    public static final int HEAD_A = 0;
    public static final int HEAD_B = 1;
    public static final int HEAD_C = 2;
    public static final int WIRE_MAJOR_A = 3;
    public static final int WIRE_MAJOR_B = 4;
    public static final int WIRE_ECCENTRICITY_CTRL = 5;
    public static final int DRAG_ALL = 6;
    /**
     * Handles from HORIZON_A upwards are derived or hidden, so the reflection and clamping loops
     * over HEAD_A..DRAG_ALL skip them. The persistent handles must therefore stay contiguous,
     * starting at 0.
     */
    public static final int HORIZON_A = 7; // TRANSIENT HANDLE ONLY
    public static final int HORIZON_B = 8; // TRANSIENT HANDLE ONLY
    public static final int WIRE_MINOR = 9; // TRANSIENT HANDLE ONLY
    public static final int HEAD_CENTER = 10; // TRANSIENT HANDLE ONLY
    public static final int WIRE_CENTER = 11; // TRANSIENT HANDLE ONLY
    public static final int HANDLE_COUNT = 12;

    // Constants for drag state
    private static final int NO_DRAG = 0;
    private static final int HEAD_DRAG = 1;
    private static final int CUP_DRAG = 2;

    // Local member data
    private boolean mMeasuringLeft; // True if we are measuring the left side
    private transient double mHeadDiamMM; // Diameter of the head, in mm
    private transient double mMouthAngle; // Angle of inclination from the mouth
    // of the wire, in radians
    private transient double mPenetrationDistanceMM; // Penetration distance from mouth of the
                                                     // wire to the axis of the head
    private transient double mTransverseWearMM; // Transverse wear along the mouth of the wire, in mm
    protected transient LineMeterFigure mWearLabel;
    private transient DPoint mRefVect; // Reference vector used for dragging the head or wire as a
                                       // whole
    private transient Shape mWireBounds; // Bounds of the wire, used for body selection
    private transient Shape mHeadBounds; // Bounds of the head, used for body selection
    private transient int mDraggingComponent; // Which component is being dragged: NO_DRAG,
                                              // HEAD_DRAG, or CUP_DRAG
    private transient EllipseFigure mWireEllipseFig; // A graphical representation of the wire
                                                     // location, also used to select the wire by
                                                     // clicking
    private transient CircleFigure mHeadCircleFig; // A graphical representation of the head
                                                   // location, also used to select the head by
                                                   // Clicking
    private transient DPoint mDragAllPrev;
    private transient double mMajorAxisEllipseFrac;
    private transient double mEccentricity;

    // ExeterCupWearTool -------------------------------------------------------------------------------------
    /**
     * Constructor for ExeterCupWearTool, a tool for assessing femoral head penetration.
     * 
     * @param view The TemplatingView using this wizard.
     * @param id The id passed on to the wizard.
     * @param laterality The laterality of the measurement.
     */
    public ExeterCupWearTool(TemplatingView view, int id, MeasurementLaterality laterality)
    {
        super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, laterality);

        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    // ExeterCupWearTool -------------------------------------------------------------------------------------
    /**
     * Default constructor.
     */
    public ExeterCupWearTool()
    {
        super(TOOL_I18N_NAME);
    }

    /**
     * Returns the tool name as the string representation.
     * 
     * @return TOOL_NAME String representation of the ExeterCupWearTool.
     */
    @Override
    public String toString()
    {
        return TOOL_NAME;
    }

    // saveObjectArchiveData ---------------------------------------------------------------------
    /**
     * Save the ExeterCupWearTool's data to the object archive.
     *
     * @param save The ObjectArchiveStream to write to.
     * @exception IOException If there is an io exception during writing.
     * @exception ClassNotFoundException If there is a class def problem upon writing.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException
    {
        super.saveObjectArchiveData(save);

        // The tag 9064 must match the case in restoreObjectArchiveData that reads this flag back.
        save.writeBoolean(mMeasuringLeft, EXETER_CUP_WEAR_TOOL_FLIPPED_ARC);
    }

    @Override
    protected int getArchiveKey()
    {
        return POSTOP_EXETER_CUP_WEAR_ARC;
    }

    // restoreObjectArchiveData ------------------------------------------------------------------
    /**
     * Restore this ExeterCupWearTool's data from the object archive.
     *
     * @param restore The ObjectArchiveStream to read from.
     * @exception OptionalDataException If there is an optional data exception during reading.
     * @exception ClassNotFoundException If there is a class def problem when reading.
     * @exception IOException If there is an io exception during reading.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        switch (restore.getClassID())
        {
            // Obsolete entry, skipped
            case EXETER_CUP_WEAR_TOOL_FMT_ARC:
            {
                // Entries tagged 9061 are skipped so archives that contain them can still be read.
                restore.skipKnownObject();
                break;
            }

            case EXETER_CUP_WEAR_TOOL_FLIPPED_ARC:
            {
                mMeasuringLeft = restore.readBoolean();
                break;
            }

            default:
            {
                super.restoreObjectArchiveData(restore);
                break;
            }
        }
    }

    /**
     * Perform additional work during restoration, after reading.
     */
    @Override
    public void restoreToAction(Object view)
    {
        // Transient fields are not archived, so the drag state, reference vector and figures are
        // rebuilt here. makeFigures runs before the base class so the figure fields exist before
        // any bounds update.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        makeFigures();
        super.restoreToAction(view);
    }

    /**
     * Provides a hint for which lateralities this tool is appropriate for.
     * 
     * @return the app propriate lateralities of this tool
     */
    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * Get the HelpContext associated with this tool type.
     *
     * @return HelpContext
     */
    @Override
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP,
                HelpContextSectionID.EXETER_CUP_WEAR);
    }

    /**
     * Creates the handles in the left-side layout and mirrors them for the right side, then adds
     * the derived handles and the figures. The stored side is what setDerived uses to sign the
     * transverse wear.
     */
    @Override
    protected void buildHandlesList(boolean measuringLeft)
    {
        mMeasuringLeft = measuringLeft;

        // Consruct the handles
        mHandles[HEAD_A] = new Handle(getDrawingModel(), 0.72, 0.47);
        mHandles[HEAD_B] = new Handle(getDrawingModel(), 0.72, 0.53);
        mHandles[HEAD_C] = new Handle(getDrawingModel(), 0.78, 0.53);
        mHandles[WIRE_MAJOR_A] = new Handle(getDrawingModel(), 0.68, 0.55);
        mHandles[WIRE_MAJOR_B] = new Handle(getDrawingModel(), 0.82, 0.55);
        mHandles[WIRE_ECCENTRICITY_CTRL] = new Handle(getDrawingModel(), 0.80, 0.56);
        mHandles[DRAG_ALL] = new Handle(getDrawingModel(), 0.0, 0.0);
        // DRAG_ALL is placed from the head and wire handles before the reflection below, so it is
        // mirrored together with them.
        positionDragAll();

        // Correct for flipped data if needed
        if (!measuringLeft)
        {
            // The layout above is the left-side one. For the right side it is mirrored across the
            // flip axis. Only HEAD_A..DRAG_ALL exist at this point.
            ULine centerScreen = getDrawingModel().getFlipAxis();

            for (int hNum = HEAD_A; hNum <= DRAG_ALL; hNum++)
            {
                UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
                mHandles[hNum].setUserPoint(reflected);
            }
        }

        // Construct the transient handles
        mHandles[HORIZON_A] = new Handle(getDrawingModel());
        mHandles[HORIZON_B] = new Handle(getDrawingModel());
        mHandles[WIRE_MINOR] = new Handle(getDrawingModel());
        mHandles[HEAD_CENTER] = new Handle(getDrawingModel());
        mHandles[WIRE_CENTER] = new Handle(getDrawingModel());
        mHandles[HEAD_A].setColor(Color.RED);
        mHandles[HEAD_B].setColor(Color.RED);
        mHandles[HEAD_C].setColor(Color.RED);
        mHandles[HEAD_CENTER].setColor(Color.RED);

        mHandles[WIRE_MAJOR_A].setColor(VIOLET_COLOR);
        mHandles[WIRE_MAJOR_B].setColor(VIOLET_COLOR);
        mHandles[WIRE_ECCENTRICITY_CTRL].setColor(VIOLET_COLOR);
        mHandles[WIRE_CENTER].setColor(VIOLET_COLOR);
        
        mHandles[DRAG_ALL].setColor(Color.GREEN);

        // The horizon and minor-axis handles are hidden, and the two centre handles are drawn but
        // cannot be dragged. WIRE_MINOR and both centres are positioned by setDerived.
        mHandles[HORIZON_A].setVisible(false);
        mHandles[HORIZON_B].setVisible(false);
        mHandles[WIRE_MINOR].setVisible(false);
        mHandles[HEAD_CENTER].setInteractive(false);
        mHandles[WIRE_CENTER].setInteractive(false);
        mHandles[HEAD_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[WIRE_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[DRAG_ALL].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);

        // Construct the figures
        makeFigures();

        // Force the handles to be visible
        enforceInitialVisibility(HEAD_A, DRAG_ALL);
    }

    /**
     * Update the PostOp measurements in the series for the head diameter, mouth angle, head
     * penetration and transverse wear.
     */
    @Override
    public void updateWizardMeasurements()
    {
        // Nothing is recorded without a view. The values come from the last setDerived, and the
        // mouth angle is held in radians but recorded in degrees.
        TemplatingView view = getView();
        if (view != null)
        {
            Measurements m = view.getMeasurements();
            boolean uncal = uncalSpace();
            m.addMeasurement(StaticMeasurementKey.POST_HEAD_DIAMETER_MKEY, getLaterality(), view,
                    mResBundle.getString("Implanted_Femoral"), mHeadDiamMM, uncal,
                    1);
            m.addMeasurement(StaticMeasurementKey.POST_CUP_POSN_OPENNESS_ANGLE_MKEY,
                    getLaterality(), view, mResBundle.getString("Mouth_angle"),
                    Math.toDegrees(mMouthAngle), uncal, 8);
            m.addMeasurement(StaticMeasurementKey.POST_HEAD_PENETRATION_AP_MKEY, getLaterality(),
                    view, mResBundle.getString("Head_penetration"), mPenetrationDistanceMM, uncal,
                    5);
            m.addMeasurement(StaticMeasurementKey.POST_CUP_TRANSVERSE_WEAR_MKEY, getLaterality(),
                    view, mResBundle.getString("TransverseWear"), mTransverseWearMM, uncal,
                    5);
        }

    }

    /**
     * Construct the initial figures list
     */
    private void makeFigures()
    {
        // Introduce the head-circle figure
        mHeadCircleFig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, HEAD_CENTER, HEAD_A);
        mHeadCircleFig.setColor(Color.RED);
        mHeadCircleFig.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(mHeadCircleFig);

        // Introduce the wire major axis figure
        LineFigure majorAxis = new LineFigure(WIRE_MAJOR_A, WIRE_MAJOR_B, true);
        majorAxis.setColor(VIOLET_COLOR);
        mFigureList.addFigure(majorAxis);

        // Introduce the wire mouth ellipse figure
        mWireEllipseFig = new EllipseFigure(WIRE_MAJOR_A, WIRE_MAJOR_B, WIRE_MINOR);
        mWireEllipseFig.setColor(VIOLET_COLOR);
        mWireEllipseFig.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(mWireEllipseFig);

        // Introduce the horizon line figure
        LineFigure horizon = new LineFigure(HORIZON_A, HORIZON_B, Figure.DASHED_STYLE, true);
        horizon.setColor(VIOLET_COLOR);
        mFigureList.addFigure(horizon);
    }

    /**
     * Clamps the user handles horizontally inside the user bounds.
     * 
     * @param userBounds The user bounds to clamp to.
     * @param minX The current minimum x.
     * @param maxX The current maximum x.
     * @return Always 0.
     */
    @Override
    protected double adjustWidth(URectangle userBounds, double minX, double maxX)
    {
        // Each persistent handle is pulled into [0.01, width − 0.02] in x, so with width 1.0 a
        // handle at 1.2 moves to 0.98. Derived handles are not clamped, since setDerived
        // recomputes them.
        double clipLo = 0.01;
        double clipHi = userBounds.getWidth() - 0.02;
        double newMin = maxX;
        double newMax = minX;

        for (int i = HEAD_A; i <= DRAG_ALL; i++)
        {
            UPoint curr = mHandles[i].getUserPoint();

            if (curr.x <= clipLo)
            {
                mHandles[i].setUserPoint(clipLo, curr.y);
                newMin = clipLo;
            }

            else if (curr.x < newMin)
                newMin = curr.x;
            if (curr.x >= clipHi)
            {
                mHandles[i].setUserPoint(clipHi, curr.y);
                newMax = clipHi;
            }

            else if (curr.x > newMax)
                newMax = curr.x;
        }

        return 0;
    }

    @Override
    protected double adjustHeight(URectangle userBounds, double minY, double maxY)
    {
        // This is the same clamp on y, using the range [0.01, height − 0.02].
        double clipLo = 0.01;
        double clipHi = userBounds.getHeight() - 0.02;
        double newMin = maxY;
        double newMax = minY;

        for (int i = HEAD_A; i <= DRAG_ALL; i++)
        {
            UPoint curr = mHandles[i].getUserPoint();

            if (curr.y <= clipLo)
            {
                mHandles[i].setUserPoint(curr.x, clipLo);
                newMin = clipLo;
            }

            else if (curr.y < newMin)
                newMin = curr.y;
            if (curr.y >= clipHi)
            {
                mHandles[i].setUserPoint(curr.x, clipHi);
                newMax = clipHi;
            }

            else if (curr.y > newMax)
                newMax = curr.y;
        }

        return 0;
    }

    /**
     * Calculate the derived quantities.
     */
    @Override
    protected void setDerived()
    {
        UPoint headA = mHandles[HEAD_A].getUserPoint();
        UPoint headB = mHandles[HEAD_B].getUserPoint();
        UPoint headC = mHandles[HEAD_C].getUserPoint();

        UPoint wireMajorA = mHandles[WIRE_MAJOR_A].getUserPoint();
        UPoint wireMajorB = mHandles[WIRE_MAJOR_B].getUserPoint();
        UPoint wireEllipticity = mHandles[WIRE_ECCENTRICITY_CTRL].getUserPoint();

        // Construct the radius lines of the circumscribing circle of the head
        ULine r1 = new ULine(headA, headB).perpendicularBisector();
        // The perpendicular bisectors of AB and BC cross at the centre of the circle through all
        // three head points.
        ULine r2 = new ULine(headB, headC).perpendicularBisector();

        // Calculate and posiiton the center of the circumcircle of the head
        UPoint centerHead = Geometry.crossingPoint(r1, r2);
        mHandles[HEAD_CENTER].setUserPoint(centerHead);

        // Construct the ellipse representing the mouth of the cup
        UEllipse mouth = new UEllipse(wireMajorA, wireMajorB, wireEllipticity);
        UPoint wireCenter = mouth.getCenter();
        mHandles[WIRE_CENTER].setUserPoint(wireCenter);
        // WIRE_MINOR lies one minor radius from the centre, perpendicular to the major axis, so
        // the ellipse figure can be drawn from three handles.
        mHandles[WIRE_MINOR].setUserPoint(Geometry.getPolarPoint(wireCenter,
                Geometry.angle(wireMajorA, wireMajorB) + Math.PI / 2, mouth.getMinorRadius()));
        double wireRadius = mouth.getMajorRadius();

        // Mouth angle is the complement of the rotation angle of the ellipse
        mMouthAngle = Math.PI / 2 - mouth.getDiscRotationAngle();
        // The radius is measured to HEAD_C, while the diameter below is measured to HEAD_A. Both
        // are radii of the same circumcircle, so they give the same length.
        double headRadius = Geometry.distance(mHandles[HEAD_CENTER].getUserPoint(),
                mHandles[HEAD_C].getUserPoint());
        // The sunset correction is the share of the apparent penetration that comes only from the
        // tilt of the mouth plane. It is zero at a mouth angle of zero and equals the whole head
        // radius at 90 degrees.
        double sunsetCorrection = headRadius * (1.0 - Math.cos(mMouthAngle));
        Scaling scale = mHandles[HEAD_CENTER].getScaling();

        // Calculate penetration distance
        ULine wireDiamLine = new ULine(wireMajorA, wireMajorB);
        // This is how far the head circle reaches past the wire diameter line. It turns negative
        // once the head centre lies more than one radius from that line.
        double apparentPenetration = headRadius - wireDiamLine.distance(centerHead);
        double foreshortenedPenetration = apparentPenetration - sunsetCorrection;
        // Dividing by the cosine of the mouth angle turns the foreshortened image distance into a
        // distance along the cup axis. For example, take head radius 10, mouth angle 60 degrees
        // (cosine 0.5) and head centre 2 from the wire diameter line. Then apparent penetration is
        // 8, sunset correction is 10 × (1 − 0.5) = 5, foreshortened penetration is 3 and
        // penetration is 6.
        double penetrationDistance = foreshortenedPenetration / Math.cos(mMouthAngle);

        // Calculate transverse wear
        UPoint headAxisPt = wireDiamLine.closestPoint(centerHead);
        double transverseWear = Geometry.distance(wireCenter, headAxisPt);

        // The sign follows the side. On the left it is positive when the head axis point is at or
        // left of the wire centre in x. On the right it is positive when that point is at or right
        // of the wire centre, matching the mirror applied in updateFigureFlip.
        if (mMeasuringLeft)
        {
            if (headAxisPt.x > wireCenter.x)
            {
                transverseWear = -transverseWear;
            }
        }
        else if (headAxisPt.x < wireCenter.x)
        {
            transverseWear = -transverseWear;
        }

        // Set and convert measurements
        mPenetrationDistanceMM = scale.usrToMm(penetrationDistance);
        mTransverseWearMM = scale.usrToMm(transverseWear);
        mHeadDiamMM = 2 * measureMM(HEAD_CENTER, HEAD_A);

        UPoint majorAxisEllipsePt = wireDiamLine.closestPoint(wireEllipticity);
        // This is where the eccentricity control projects onto the major axis, as a fraction of
        // the major radius. With major radius 10 and a projection 6 from the centre, it is 0.6.
        // Together with mEccentricity, it lets moveEccentricityControl put the control back on a
        // same-shaped ellipse after the major axis moves.
        mMajorAxisEllipseFrac = Geometry.distance(wireCenter, majorAxisEllipsePt) / wireRadius;
        mEccentricity = mouth.getEccentricity();

        positionDragAll();
    }

    @Override
    protected Boundary updateBounds()
    {
        // setDerived must run first because the circle and ellipse figures read HEAD_CENTER and
        // WIRE_MINOR, and only setDerived positions them.
        setDerived();

        Boundary boundary = new Boundary();
        mHeadBounds = mHeadCircleFig.getShape(mHandles);
        mWireBounds = mWireEllipseFig.getShape(mHandles);
        boundary.addShape(mWireBounds);
        boundary.addShape(mHeadBounds);

        return boundary;
    }

    @Override
    protected void updateFigureFlip(boolean measuringLeft)
    {
        // Only the persistent handles are reflected. The derived ones are recomputed by
        // setDerived.
        mMeasuringLeft = measuringLeft;

        ULine centerScreen = getDrawingModel().getFlipAxis();
        for (int hNum = HEAD_A; hNum <= DRAG_ALL; hNum++)
        {
            UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
            mHandles[hNum].setUserPoint(reflected);
        }
    }

    @Override
    protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY)
    {
        super.startHandleDrag(shiftDown, rightButton, hitX, hitY);

        // Remember the start of a move-all drag, or keep the eccentricity control on its ellipse
        if (mDragHandleIndex == DRAG_ALL)
        {
            mDragAllPrev = new DPoint(hitX, hitY);
        }
        else if (mDragHandleIndex == WIRE_MAJOR_A || mDragHandleIndex == WIRE_MAJOR_B)
        {
            // Moving a major-axis end puts the control back on the ellipse with the stored
            // fraction and eccentricity, so the mouth shape is kept.
            moveEccentricityControl();
        }
        else if (mDragHandleIndex == WIRE_ECCENTRICITY_CTRL)
        {
            // If the eccentricity control is moved too far out, clamp it.
            UPoint majorA = mHandles[WIRE_MAJOR_A].getUserPoint();
            UPoint majorB = mHandles[WIRE_MAJOR_B].getUserPoint();
            UPoint ctr = Geometry.midPoint(majorA, majorB);
            UPoint ellipsePoint = mHandles[WIRE_ECCENTRICITY_CTRL].getUserPoint();

            double maxRadius = Geometry.distance(majorA, majorB) / 2;

            // This keeps the control within half the major-axis length of the midpoint. For
            // example, with major radius 10, a control 12 away is pulled back to 10 along the same
            // direction.
            if (Geometry.distance(ctr, ellipsePoint) > maxRadius)
            {
                double ang = Geometry.angle(ctr, ellipsePoint);
                mHandles[WIRE_ECCENTRICITY_CTRL]
                        .setUserPoint(Geometry.getPolarPoint(ctr, ang, maxRadius));
            }
        }
    }

    /**
     * Applies the same per-handle constraints as startHandleDrag on every move and marks the
     * wizard as manipulated.
     */
    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY)
    {
        super.continueHandleDrag(shiftDown, hitX, hitY);

        // Signal. that the wizard has been manipulated by the user.
        setHasBeenManipulated(true);

        if (mDragHandleIndex == DRAG_ALL)
        {
            // The delta is taken from the previous mouse position, which is then replaced. Each
            // event therefore moves by the increment since the last event, not since the press.
            // mDragAllPrev is first set in startHandleDrag.
            moveAll(hitX - mDragAllPrev.x, hitY - mDragAllPrev.y);
            mDragAllPrev = new DPoint(hitX, hitY);
        }
        else if (mDragHandleIndex == WIRE_MAJOR_A || mDragHandleIndex == WIRE_MAJOR_B)
        {
            moveEccentricityControl();
        }
        else if (mDragHandleIndex == WIRE_ECCENTRICITY_CTRL)
        {
            // If the eccentricity control is moved too far out, clamp it.
            UPoint ctr = Geometry.midPoint(mHandles[WIRE_MAJOR_A].getUserPoint(),
                    mHandles[WIRE_MAJOR_B].getUserPoint());
            double rad = Geometry.distance(mHandles[WIRE_MAJOR_A].getUserPoint(),
                    mHandles[WIRE_MAJOR_B].getUserPoint()) / 2;
            UPoint ellipse = mHandles[WIRE_ECCENTRICITY_CTRL].getUserPoint();

            // This is the same clamp as in startHandleDrag, applied on every move.
            if (Geometry.distance(ctr, ellipse) > rad)
            {
                double ang = Geometry.angle(ctr, ellipse);
                mHandles[WIRE_ECCENTRICITY_CTRL].setUserPoint(Geometry.getPolarPoint(ctr, ang, rad));
            }
        }
    }

    /**
     * If the user grabs the body of one of the irregular graphical entities in the drawing object,
     * an attempt is made to determine which of the entities the user is trying to drag.
     *
     * @param shiftDown Is shift down?
     * @param specialDrag The modifying platform-sensitive button.
     * @param hitX X hit coordinate.
     * @param hitY Y hit coordinate.
     */
    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
        // The head is tested first, so a press where both shapes overlap drags the head. The two
        // bounds are set by updateBounds. mRefVect stores the press offset from HEAD_A in display
        // coordinates.
        if (mHeadBounds.contains(hitX, hitY))
        {
            mDraggingComponent = HEAD_DRAG;
            DPoint pointA = mHandles[HEAD_A].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        }

        else if (mWireBounds.contains(hitX, hitY))
        {
            mDraggingComponent = CUP_DRAG;
            DPoint pointA = mHandles[WIRE_MAJOR_A].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        }

        // If we don't catch a drag, it's just a move of the tool
        else
        {
            mDragState = 1;
        }
    }

    /**
     * When the user drags the body of one of th complex irregular entities in the postop cup tplot
     * tool, the corresponding compound entity is moved with respect to the corresponding handle.
     *
     * @param shiftDown Is shift down?
     * @param hitX Mouse's new x location.
     * @param hitY Mouse's new y location.
     */
    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        // Signal. that the wizard has been manipulated by the user.
        setHasBeenManipulated(true);

        // Move parts of the drawing object si they appear to be
        // dragging together with the mouse, via the handle at WIRE_MAJOR_A
        // or HEAD_A
        switch (mDraggingComponent)
        {
            // Drag the head
            case HEAD_DRAG:

                // Moving by the change in offset keeps the grab point fixed on the head. If the
                // press was 5 px right of HEAD_A and the mouse is now 12 px right of it, the head
                // moves 7 px right.
                DPoint ph = mHandles[HEAD_A].getDisplayPoint();
                double relXh = hitX - ph.x;
                double relYh = hitY - ph.y;
                moveHead(relXh - mRefVect.x, relYh - mRefVect.y);
                break;

            // Drag the wire
            case CUP_DRAG:

                DPoint pc = mHandles[WIRE_MAJOR_A].getDisplayPoint();
                double relXc = hitX - pc.x;
                double relYc = hitY - pc.y;
                moveCup(relXc - mRefVect.x, relYc - mRefVect.y);
                break;
        }
    }

    /**
     * Move the head and wire handles in move all mode.
     * 
     * @param dX The move in X caused by free dragging.
     * @param dY The move in Y caused by free dragging.
     */
    private void moveAll(double dX, double dY)
    {
        // DRAG_ALL itself is left out because positionDragAll, called from setDerived, places it
        // again from the head and wire.
        for (int i = 0; i < DRAG_ALL; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    /**
     * Lock onto the head in drag head mode.
     * 
     * @param dX The move in X caused by free dragging.
     * @param dY The move in Y caused by free dragging.
     */
    private void moveHead(double dX, double dY)
    {
        // Only the three circle points move, so the head keeps its size. HEAD_CENTER is derived
        // again in setDerived.
        for (int i = HEAD_A; i <= HEAD_C; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    /**
     * Lock onto the cup in drag cup mode.
     * 
     * @param dX The move in X caused by free dragging.
     * @param dY The move in Y caused by free dragging.
     */
    private void moveCup(double dX, double dY)
    {
        // This range covers the eccentricity control and DRAG_ALL too, so the whole wire group
        // moves rigidly and keeps its shape.
        for (int i = WIRE_MAJOR_A; i <= DRAG_ALL; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    /**
     * Calculates the position of the dragAll handle and moves it thereto
     */
    private void positionDragAll()
    {
        UPoint headA = mHandles[HEAD_A].getUserPoint();
        UCircle circ = new UCircle(headA, mHandles[HEAD_B].getUserPoint(),
                mHandles[HEAD_C].getUserPoint());

        UPoint headCenter = circ.getCenter();
        double headRadius = Geometry.distance(headCenter, headA);
        ULine wireDiamLine = new ULine(mHandles[WIRE_MAJOR_A].getUserPoint(),
                mHandles[WIRE_MAJOR_B].getUserPoint());
        // DRAG_ALL lies on the line from the foot of the head centre on the wire diameter line
        // through the head centre. It sits just outside the circle on the side away from that
        // line.
        double angle = Geometry.angle(wireDiamLine.closestPoint(headCenter), headCenter);
        Scaling scale = getDrawingModel().getScaling();

        // The gap beyond the head circle is 20 screen pixels, converted through mm into user units
        // so it looks the same at any zoom.
        double extra = scale.mmToUsr(scale.pixToMm(20));

        UPoint dragAll = Geometry.getPolarPoint(headCenter, angle, headRadius + extra);

        mHandles[DRAG_ALL].setUserPoint(dragAll);
    }

    /**
     * Put the eccentricity control lever arm out against the ellipse without completely ruining the
     * original eccentricity.
     */
    private void moveEccentricityControl()
    {
        UPoint majorA = mHandles[WIRE_MAJOR_A].getUserPoint();
        UPoint majorB = mHandles[WIRE_MAJOR_B].getUserPoint();
        UPoint ctr = Geometry.midPoint(majorA, majorB);
        double majorRadius = Geometry.distance(majorA, ctr);
        double majorAxisAngle = Geometry.angle(majorA, ctr);

        // Build an ellipse with the stored eccentricity and find its intercept at the stored fraction
        UEllipse ellipse = new UEllipse(majorRadius, majorRadius * mEccentricity, ctr);
        // The ellipse above has radii majorRadius and majorRadius × mEccentricity, so radius 10
        // with eccentricity 0.4 gives 10 and 4. The intercept at the stored fraction becomes the
        // perpendicular offset for every candidate point.
        double curveIntercept = ellipse.getIntercept(mMajorAxisEllipseFrac);

        // The four candidates mirror one point across the major axis and across the centre.
        // Picking the nearest keeps the control in the quadrant the user left it in, with
        // unchanged fraction and offset.
        UPoint[] curvePoints = new UPoint[4];
        UPoint majorAxisPoint = Geometry.getPolarPoint(ctr, majorAxisAngle, majorRadius
                * mMajorAxisEllipseFrac);
        curvePoints[0] = Geometry.getPolarPoint(majorAxisPoint, majorAxisAngle + Math.PI / 2,
                curveIntercept);
        curvePoints[1] = Geometry.getPolarPoint(majorAxisPoint, majorAxisAngle + Math.PI / 2,
                -curveIntercept);
        majorAxisPoint = Geometry.getPolarPoint(ctr, majorAxisAngle, -majorRadius
                * mMajorAxisEllipseFrac);
        curvePoints[2] = Geometry.getPolarPoint(majorAxisPoint, majorAxisAngle + Math.PI / 2,
                curveIntercept);
        curvePoints[3] = Geometry.getPolarPoint(majorAxisPoint, majorAxisAngle + Math.PI / 2,
                -curveIntercept);

        // Now, we want to move the eccentricity control to the nearest of these ellipse points.
        UPoint orig = mHandles[WIRE_ECCENTRICITY_CTRL].getUserPoint();
        double smallestDistance = Double.MAX_VALUE;
        UPoint closestPoint = null;
        double distance;

        for (int i = 0; i < 4; i++)
        {
            distance = Geometry.distance(orig, curvePoints[i]);

            if (distance < smallestDistance)
            {
                smallestDistance = distance;
                closestPoint = curvePoints[i];
            }
        }

        // Move to the new nearest location
        mHandles[WIRE_ECCENTRICITY_CTRL].setUserPoint(closestPoint);
    }
}
