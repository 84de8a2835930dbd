/*
 * Measures the Norberg angle, or the modified Norberg angle, on a two-sided hip image from handles
 * the user places and drags. Three rim points per side define a circle through them, and its
 * center becomes a derived center handle. Each roof point is measured at that center, against the
 * line joining the two centers or, in modified mode, against a guide line perpendicular to it.
 * setDerived recomputes every derived handle and the hit boundaries from the user-placed handles.
 * startBodyDrag picks what a drag moves and continueBodyDrag applies it. Only the mode flag is
 * archived; the drag state and figures are rebuilt in restoreToAction.
 */
package com.dranora.orthovet.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Implementation of the Norberg Angle wizard.
 */
public class NorbergAngleVET extends ProsthesisWizardVET
{
    /**
     * Supplies the wizard name and all measurement and figure labels used below.
     */
    private static final OVResourceBundle     mResBundle = OVResourceBundle.getBundle("com.dranora.orthovet.wizard.ResBundle");
    private static final String               WIZARD_NAME = "Norberg_Angle_Wizard";
    /**
     * Looked up once when the class loads, and passed to both constructors as the display name.
     */
    private static final String               WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    // Indices to handles array elements.
    private static final int ACETAB_A_LEFT = 0;
    private static final int ACETAB_B_LEFT = 1;
    private static final int ACETAB_C_LEFT = 2;
    private static final int ROOF_LEFT = 3;
    /**
     * The right-side indices repeat the left layout shifted by 4, so rim A, B, C and the roof are
     * contiguous on each side. moveLeftCirc and moveRightCirc depend on this, moving A through A+3
     * as one group.
     */
    private static final int ACETAB_A_RIGHT = 4;
    private static final int ACETAB_B_RIGHT = 5;
    private static final int ACETAB_C_RIGHT = 6;
    private static final int ROOF_RIGHT = 7;

    /**
     * End points of the perpendicular guide lines, used only for the modified angle; setDerived
     * positions them.
     */
    private static final int MOD_GUIDE_LEFT = 8;
    private static final int MOD_GUIDE_RIGHT = 9;

    /**
     * Centers of the circles through each side's three rim points, recomputed by calcCircles; they
     * follow the rim points rather than being dragged.
     */
    private static final int ACETAB_CTR_LEFT = 10;
    private static final int ACETAB_CTR_RIGHT = 11;

    /**
     * Hidden points on the ray from a center through its roof point, a fixed extension beyond the
     * roof; they end the roof extension lines and anchor the standard angle labels.
     */
    private static final int ROOF_EXT_LEFT = 12;
    private static final int ROOF_EXT_RIGHT = 13;

    /**
     * Hidden edge points for the dashed circles, at the rim radius minus and plus a 5 mm margin.
     */
    private static final int INNER_CIRC_LEFT = 14;
    private static final int INNER_CIRC_RIGHT = 15;
    private static final int OUTER_CIRC_LEFT = 16;
    private static final int OUTER_CIRC_RIGHT = 17;

    /**
     * Sizes both mHandles (through the superclass constructor) and mAngles, so it must stay one
     * more than the largest index above.
     */
    private static final int HANDLE_COUNT = 18;   // Total number of handles.

    // Constants defining various dragging states.
    private static final int NO_DRAG = 0;
    /**
     * Set by startBodyDrag from the boundary that was hit, then read by each continueBodyDrag
     * call.
     */
    private static final int DRAG_ALL = 1;
    private static final int LEFT_CIRC_DRAG = 2;
    private static final int RIGHT_CIRC_DRAG = 3;

    // Constants defining the state of the wizard.
    private transient int mDraggingComponent = NO_DRAG;

    // Holds displacement from start vector from the start location.  This
    // is not persisted as it is only sensible in an active editing session.
    private transient DPoint mRefVect;

    /**
     * Hit regions in display coordinates, rebuilt by the calc* methods every time setDerived runs.
     */
    private transient Boundary mTransPelvicBounds;
    private transient Boundary mGuideBounds;
    private transient Boundary   mLeftLineBounds;
    private transient Boundary   mRightLineBounds;
    private transient Boundary   mLeftCircBounds;
    private transient Boundary   mRightCircBounds;

    // These are the LATERALITY independent angles for each handle, to be used
    // when ballooning.
    private transient double[] mAngles = new double[HANDLE_COUNT];

    /**
     * True when a circle drag resizes the rim circle around its center instead of moving it; only
     * set when a circle is hit.
     */
    private transient boolean mBallooning;

    /**
     * Angle figures for the standard measurement; adjustVisibility shows them only when
     * mModifiedAngle is false.
     */
    private transient AngleMeterFigure mAngLeft;
    private transient AngleMeterFigure mAngRight;

    // Angles to be associated with the modified version of this Vet.
    private transient AngleMeterFigure mModAngLeft;
    private transient AngleMeterFigure mModAngRight;

    /**
     * Guide lines and meters for the modified measurement; they are transient, so addFigures
     * recreates them after a restore.
     */
    private transient LineFigure mModGuideLeft;
    private transient LineFigure mModGuideRight;

    // Preference setting determines whether we are measuring Norberg angle or
    // modified Norberg angle.
    private boolean mModifiedAngle;

    /**
     * New-wizard constructor: creates the drag offset vector and takes the standard/modified mode
     * from the current preferences.
     */
    public NorbergAngleVET(TemplatingView view, int id)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, MeasurementLaterality.BILATERAL);
        mRefVect = new DPoint();
        mModifiedAngle = OVPreferences.isModifiedNorbergAngleVET();
    }

    /**
     * This constructor does not create mRefVect; restoreToAction creates it. The
     * preference-derived mode can be replaced by an archived value in restoreObjectArchiveData.
     */
    public NorbergAngleVET()
    {
        super(WIZARD_I18N_NAME);
        mModifiedAngle = OVPreferences.isModifiedNorbergAngleVET();
    }

    /**
     * Returns the untranslated key name, not the localized WIZARD_I18N_NAME.
     */
    public String toString()
    {
        return WIZARD_NAME;
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    @Override
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.NORBERG_ANGLE_VET);
    }

    /**
     * Angles stay NaN unless a view exists and the orientation is ANTERIOR or POSTERIOR. A NaN
     * angle is never recorded, so m is only dereferenced when it was fetched from the view.
     */
    @Override
    public void updateWizardMeasurements()
    {
        double anatomicalLeft = Double.NaN;
        double anatomicalRight = Double.NaN;
        Measurements m = null;
        TemplatingView view = getView();

        if (view != null)
        {
            m = view.getMeasurements();

            double screenRight = 0;
            double screenLeft = 0;

            // Standard mode measures at one center, between the other center and that side's roof
            // point, with the center as the middle point. The left-named handles produce
            // screenRight and the right-named handles produce screenLeft. Math.abs drops the sign,
            // so the angle does not depend on the order of the arms.
            if (!mModifiedAngle)
            {
                UPoint p1 = mHandles[ACETAB_CTR_RIGHT].getUserPoint();
                UPoint p2 = mHandles[ACETAB_CTR_LEFT].getUserPoint();
                UPoint p3 = mHandles[ROOF_LEFT].getUserPoint();
                screenRight = Math.abs(Geometry.angle(p1, p2, p3));

                p1 = mHandles[ACETAB_CTR_LEFT].getUserPoint();
                p2 = mHandles[ACETAB_CTR_RIGHT].getUserPoint();
                p3 = mHandles[ROOF_RIGHT].getUserPoint();

                screenLeft = Math.abs(Geometry.angle(p1, p2, p3));
            }
            else
            {
                UPoint p1 = mHandles[ROOF_RIGHT].getUserPoint();
                UPoint p2 = mHandles[ACETAB_CTR_RIGHT].getUserPoint();
                UPoint p3 = mHandles[MOD_GUIDE_RIGHT].getUserPoint();

                // Modified angle: the vertex is at the rim center, between the roof point and the
                // guide point dropped perpendicular to the line joining the centers. As above,
                // the right handles give screenLeft and the left handles screenRight.
                screenLeft = Math.abs(Geometry.angle(p1, p2, p3));

                p1 = mHandles[ROOF_LEFT].getUserPoint();
                p2 = mHandles[ACETAB_CTR_LEFT].getUserPoint();
                p3 = mHandles[MOD_GUIDE_LEFT].getUserPoint();

                screenRight = Math.abs(Geometry.angle(p1, p2, p3));
            }

            // Resolve these to anatomical angles, according to laterality and orientation.
            Orientation toPat = view.getOrientationToPatient(getLaterality());

            // Screen angles become anatomical sides here. For ANTERIOR, anatomicalLeft takes
            // screenRight, which came from the left-named handles; POSTERIOR keeps the screen
            // sides as they are.
            if (toPat == Orientation.ANTERIOR)
            {
                anatomicalLeft = screenRight;
                anatomicalRight = screenLeft;
            }

            else if (toPat == Orientation.POSTERIOR)
            {
                anatomicalLeft = screenLeft;
                anatomicalRight = screenRight;
            }
        }

        // The label depends on the mode, while the key stays NORBERG_ANGLE_MKEY_VET in both modes,
        // so only one of the two readings is stored per side.
        String measurementText = mModifiedAngle ? mResBundle.getString("Norberg_ang_mod") : mResBundle.getString("Norberg_ang");

        if (!Double.isNaN(anatomicalLeft))
        {
            // The angle is converted from radians to degrees here; for example, π/2 is stored as
            // 90.
            m.addMeasurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, MeasurementLaterality.LEFT,
                    view, measurementText, Math.toDegrees(anatomicalLeft), uncalSpace(),
                    3);
        }

        if (!Double.isNaN(anatomicalRight))
        {
            m.addMeasurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, MeasurementLaterality.RIGHT,
                    view, measurementText, Math.toDegrees(anatomicalRight), uncalSpace(),
                    3);
        }
    }

    @Override
    protected int getArchiveKey()
    {
        return VET_WIZ_NORBERG_ANGLE_ARC;
    }

    /**
     * The superclass data is written first, then the mode flag under its own key.
     * restoreObjectArchiveData matches that key and passes every other class ID to the superclass.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        save.writeBoolean(mModifiedAngle, WIZARD_NORBERG_MODIFIED_ANGLE_ARC_VET);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        switch (restore.getClassID())
        {
            case WIZARD_NORBERG_MODIFIED_ANGLE_ARC_VET:
                // An archive without this key leaves the mode the constructor read from
                // preferences.
                mModifiedAngle = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    /**
     * Drag state, the offset vector and the figure fields are transient, so they are rebuilt here
     * before the superclass restore runs.
     */
    @Override
    public void restoreToAction(Object view)
    {
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(view);
    }

    @Override
    protected boolean isMeasurementsActive()
    {
        // Measurements are always reported for this wizard.
        return true;
    }

    // This just instantiates defaults for all of the handles.
    protected void buildHandlesList(boolean beLeftSide)
    {
        // Default layout: pL sits 30% of the image width right of center and pR 30% left, both 20%
        // of the height above center. For a 1000 x 800 area centered at (500,400), that gives pL =
        // (800,240) and pR = (200,240).
        URectangle imgArea = getDrawingModel().getDisplayImageArea();
        UPoint ctr = imgArea.getCenter();

        // Instantiate defaults for the various points.
        UPoint pL = new UPoint(ctr.x + (imgArea.getWidth() * 0.3),
                ctr.y - (imgArea.getHeight() * 0.2));
        UPoint pR = new UPoint(ctr.x - (imgArea.getWidth() * 0.3),
                ctr.y - (imgArea.getHeight() * 0.2));

        // The right roof point is placed 0.2 from pR at right angles to the pR→pL direction. The
        // three rim points are each 0.05 from pR at different angles, so the circle through them
        // has its center on pR.
        double ang = Geometry.angle(pR, pL);
        UPoint dfltRoofRight =
            Geometry.getPolarPoint(pR, ang + (Math.PI / 2.0), 0.2);

        mHandles[ROOF_RIGHT] = new Handle(getDrawingModel(), "AcetRoofLatRight", dfltRoofRight);
        mHandles[ACETAB_A_RIGHT] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(pR, ang - (Math.PI * 0.3), 0.05));
        mHandles[ACETAB_B_RIGHT] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(pR, ang + (Math.PI * 0.125), 0.05));
        mHandles[ACETAB_C_RIGHT] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(pR, ang + (Math.PI * 0.6), 0.05));

        UPoint mid = Geometry.midPoint(pL, pR);
        // The mirror axis runs through the midpoint, perpendicular to pR→pL, so reflecting each
        // right-side point gives a symmetric left side.
        ULine axis = new ULine(mid, ang + (Math.PI / 2.0));

        mHandles[ROOF_LEFT] = new Handle(getDrawingModel(),"AcetRoofLatLeft", axis.reflect(mHandles[ROOF_RIGHT].getUserPoint()));
        mHandles[ACETAB_A_LEFT] = new Handle(getDrawingModel(),
                axis.reflect(mHandles[ACETAB_A_RIGHT].getUserPoint()));
        mHandles[ACETAB_B_LEFT] = new Handle(getDrawingModel(),
                axis.reflect(mHandles[ACETAB_B_RIGHT].getUserPoint()));
        mHandles[ACETAB_C_LEFT] = new Handle(getDrawingModel(),
                axis.reflect(mHandles[ACETAB_C_RIGHT].getUserPoint()));

        // Derived handles; their positions are computed from the others.
        mHandles[MOD_GUIDE_LEFT] = new Handle(getDrawingModel());
        mHandles[MOD_GUIDE_RIGHT] = new Handle(getDrawingModel());

        // These derived handles must exist before calcCircles, which writes the center handles'
        // positions.
        mHandles[ACETAB_CTR_LEFT] = new Handle(getDrawingModel());
        mHandles[ACETAB_CTR_RIGHT] = new Handle(getDrawingModel());

        calcCircles();                                                 // needs inputs done above to run
        mHandles[INNER_CIRC_LEFT] = new Handle(getDrawingModel());
        mHandles[INNER_CIRC_RIGHT] = new Handle(getDrawingModel());
        mHandles[OUTER_CIRC_LEFT] = new Handle(getDrawingModel());
        mHandles[OUTER_CIRC_RIGHT] = new Handle(getDrawingModel());

        // The roof handles are drawn as rotators; setDerived sets their display angle.
        mHandles[ROOF_LEFT].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[ROOF_RIGHT].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[ROOF_EXT_LEFT] = new Handle(getDrawingModel());
        mHandles[ROOF_EXT_RIGHT] = new Handle(getDrawingModel());

        // Hidden handles are still positioned and used as figure end points, label anchors and
        // boundary radii.
        mHandles[ROOF_EXT_LEFT].setVisible(false);
        mHandles[ROOF_EXT_RIGHT].setVisible(false);
        mHandles[INNER_CIRC_LEFT].setVisible(false);
        mHandles[INNER_CIRC_RIGHT].setVisible(false);
        mHandles[OUTER_CIRC_LEFT].setVisible(false);
        mHandles[OUTER_CIRC_RIGHT].setVisible(false);

        // The centers stay visible as crosshairs but cannot be dragged, because calcCircles
        // overwrites them from the rim points.
        mHandles[ACETAB_CTR_LEFT].setInteractive(false);
        mHandles[ACETAB_CTR_RIGHT].setInteractive(false);
        mHandles[MOD_GUIDE_LEFT].setVisible(false);
        mHandles[MOD_GUIDE_RIGHT].setVisible(false);

        mHandles[ACETAB_CTR_LEFT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[ACETAB_CTR_RIGHT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

        // Creates the figures and applies the mode visibility through adjustVisibility;
        // enforceInitialVisibility then covers indices ACETAB_A_LEFT to ROOF_RIGHT, the eight
        // user-placed handles.
        addFigures();

        // Set the initial visibility flags on the various handles.
        enforceInitialVisibility(ACETAB_A_LEFT, ROOF_RIGHT);
    }

    // Centers of the acetabular rims as handle[10] and handle[11].
    private void calcCircles()
    {
        // Calculate the center of the right circle and move the handle
        // there.
        UPoint pA = mHandles[ACETAB_A_RIGHT].getUserPoint();
        UPoint pB = mHandles[ACETAB_B_RIGHT].getUserPoint();
        UPoint pC = mHandles[ACETAB_C_RIGHT].getUserPoint();

        // The center of the circle through the three rim points becomes the center handle. With
        // buildHandlesList defaults, all three points lie 0.05 from pR, so the right center lands
        // on pR.
        UCircle circ = new UCircle(pA, pB, pC);

        mHandles[ACETAB_CTR_RIGHT].setUserPoint(circ.getCenter());

        // Calculate the center of the left circle and move the handle
        // there.
        pA = mHandles[ACETAB_A_LEFT].getUserPoint();
        pB = mHandles[ACETAB_B_LEFT].getUserPoint();
        pC = mHandles[ACETAB_C_LEFT].getUserPoint();

        circ = new UCircle(pA, pB, pC);
        mHandles[ACETAB_CTR_LEFT].setUserPoint(circ.getCenter());
    }

    // Update the derived handles.
    @Override
    protected void setDerived()
    {
        // First thing to do is to recalculate the circles, place the
        // center handles where they need to go.
        calcCircles();

        // The centers are read after calcCircles, so every value below uses the current rim
        // points.
        UPoint ctrRotLeft = mHandles[ACETAB_CTR_LEFT].getUserPoint();
        UPoint ctrRotRight = mHandles[ACETAB_CTR_RIGHT].getUserPoint();

        double extensionU;
        double mm5;

        // Set up the various radii and extension distances, depending on whether
        // we are calibrated.
        Scaling scaling = getDrawingModel().getScaling();

        // Only calibrated status 3 uses real sizes: the extension is 40 display-size pixels
        // converted through mm to user units, and the margin is 5 mm. Otherwise the extension is
        // 0.05 user units and the margin is 0, so the inner and outer circles coincide with the
        // rim circle.
        if (scaling.getCalibratedStatus() == 3)
        {
            double extensionMM = scaling.pixToMm(HDimension.size(40));
            extensionU = scaling.mmToUsr(extensionMM);
            mm5 = scaling.mmToUsr(5.0);
        }

        else
        {
            extensionU = 0.05;
            mm5 = 0.0;
        }

        // Now, place the extensions to the roof lines.
        // 1)  Get the angle from the center of the circle to the original
        // roof point.
        UPoint roofL = mHandles[ROOF_LEFT].getUserPoint();
        // The extension keeps the center-to-roof direction and lengthens the distance.
        // Uncalibrated, a roof 0.2 from its center puts ROOF_EXT 0.25 from the center on the same
        // ray.
        double angL = Geometry.angle(ctrRotLeft, roofL);

        // 2) Get the distance of the roof point from the center of the rotation.
        double distL = Geometry.distance(ctrRotLeft, roofL) + extensionU;

        // Put the extended roof point back where it belongs.
        mHandles[ROOF_EXT_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft, angL, distL));

        // Now do the same for the right side.
        UPoint roofR = mHandles[ROOF_RIGHT].getUserPoint();
        double angR = Geometry.angle(ctrRotRight, roofR);
        double distR = Geometry.distance(ctrRotRight, roofR) + extensionU;

        mHandles[ROOF_EXT_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight, angR,
                distR));

        // Determine the angle to be used to drop the modified guide lines.
        double modAng = ctrRotLeft.angle(ctrRotRight) - (Math.PI / 2.0);
        mHandles[MOD_GUIDE_LEFT].setUserPoint(ctrRotLeft.polarPoint(modAng, distL));
        mHandles[MOD_GUIDE_RIGHT].setUserPoint(ctrRotRight.polarPoint(modAng, distR));

        // Ok, now adjust the rotation angle, relative to the horizontal.  This becomes
        // the display angle for the handles.
        double ang = Geometry.angle(mHandles[ROOF_LEFT].getUserPoint(), ctrRotLeft);
        // The rotator glyph angle is a quarter turn minus the roof-to-center direction, so it
        // follows the roof around its center.
        mHandles[ROOF_LEFT].setDisplayAngle((Math.PI / 2.0) - ang);

        ang = Geometry.angle(mHandles[ROOF_RIGHT].getUserPoint(), ctrRotRight);
        mHandles[ROOF_RIGHT].setDisplayAngle((Math.PI / 2.0) - ang);

        // OK, now move the circle handles to their needed position.  Remember that we have
        // a calibrated measure (mm5) that needs to be used only when we are dealing with a
        // calibrated image.
        double radius = Geometry.distance(ctrRotLeft, mHandles[ACETAB_A_LEFT].getUserPoint());
        mHandles[INNER_CIRC_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft, 0.0,
                radius - mm5));
        mHandles[OUTER_CIRC_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft, 0.0,
                radius + mm5));

        radius = Geometry.distance(ctrRotRight, mHandles[ACETAB_A_RIGHT].getUserPoint());
        mHandles[INNER_CIRC_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight, 0.0,
                radius - mm5));
        mHandles[OUTER_CIRC_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight, 0.0,
                radius + mm5));

        // Visibility comes before the boundaries, and the boundaries come last because they read
        // display points of ROOF_EXT, OUTER_CIRC and the centers computed above.
        adjustVisibility();

        // We are also now go to define the boundaries.
        calcTransPelvicBounds();
        calcGuideBounds();
        calcLeftNetBounds();
        calcRightNetBounds();
    }

    /**
     * Exactly one set of figures is shown: the standard meters, or the guides with the modified
     * meters. The null checks cover calls made before addFigures has created the figures.
     */
    protected void adjustVisibility()
    {
        // Set the visibility flags on the figures.
        if (!mModifiedAngle)
        {
            if (mModGuideLeft != null)
            {
                mModGuideLeft.hide(true);
            }
            if (mModGuideRight != null)
            {
                mModGuideRight.hide(true);
            }
            if (mModAngLeft != null)
            {
                mModAngLeft.hide(true);
            }
            if (mModAngRight != null)
            {
                mModAngRight.hide(true);
            }
            if (mAngLeft != null)
            {
                mAngLeft.hide(false);
            }
            if (mAngRight != null)
            {
                mAngRight.hide(false);
            }
        }

        // Modified Angle?
        else
        {
            if (mModGuideLeft != null)
            {
                mModGuideLeft.hide(false);
            }
            if (mModGuideRight != null)
            {
                mModGuideRight.hide(false);
            }
            if (mModAngLeft != null)
            {
                mModAngLeft.hide(false);
            }
            if (mModAngRight != null)
            {
                mModAngRight.hide(false);
            }
            if (mAngLeft != null)
            {
                mAngLeft.hide(true);
            }
            if (mAngRight != null)
            {
                mAngRight.hide(true);
            }
        }
    }

    @Override
    protected Boundary updateBounds()
    {
        // Bounds
        setDerived();

        // The union holds the two roof lines, the centers line and the guide disks. The rim-circle
        // regions are kept apart and used only for hit tests in startBodyDrag.
        Boundary bounds = new Boundary();

        bounds.addBoundary(mLeftLineBounds);
        bounds.addBoundary(mRightLineBounds);
        bounds.addBoundary(mTransPelvicBounds);
        bounds.addBoundary(mGuideBounds);

        return bounds;
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
        // Hits are tested in a fixed order: the centers line, then the left rim disk, then the
        // right. A point inside several regions goes to the first match.
        if (mTransPelvicBounds.contains(hitX, hitY))
        {
            DPoint transLeft = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();

            mDraggingComponent = DRAG_ALL;
            // The offset from the left center is kept so the construct does not jump. Example: hit
            // (120,80) with the center at (100,70) gives (20,10); a later hit at (130,95) moves
            // everything by (30,25) − (20,10) = (10,15).
            mRefVect.x = hitX - transLeft.x;
            mRefVect.y = hitY - transLeft.y;
        }

        else if (mLeftCircBounds.contains(hitX, hitY))
        {
            mDraggingComponent = LEFT_CIRC_DRAG;

            // Are we ballooning?
            if (specialDrag)
            {
                mBallooning = true;
                DPoint ctr = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();

                // Each rim point's angle around the center is stored at that handle's own index,
                // so sizeLeftCircle can put it back on a new radius.
                for (int i= ACETAB_A_LEFT; i<= ACETAB_C_LEFT; i++)
                {
                    mAngles[i] = Geometry.angle(ctr, mHandles[i].getDisplayPoint());
                }
            }

            else
            {
                mBallooning = false;

                // Set the reference vector.
                DPoint pA = mHandles[ACETAB_A_LEFT].getDisplayPoint();
                // A plain circle drag measures its offset from rim point A, which moves together
                // with the rest of the group.
                mRefVect.x = hitX - pA.x;
                mRefVect.y = hitY - pA.y;
            }
        }

        else if (mRightCircBounds.contains(hitX, hitY))
        {
            mDraggingComponent = RIGHT_CIRC_DRAG;

            // Are we ballooning?
            if (specialDrag)
            {
                mBallooning = true;
                DPoint ctr = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();

                for (int i= ACETAB_A_RIGHT; i<= ACETAB_C_RIGHT; i++)
                {
                    mAngles[i] = Geometry.angle(ctr, mHandles[i].getDisplayPoint());
                }
            }

            else
            {
                mBallooning = false;
                // Set the reference vector.
                DPoint pA = mHandles[ACETAB_A_RIGHT].getDisplayPoint();
                mRefVect.x = hitX - pA.x;
                mRefVect.y = hitY - pA.y;
            }
        }

        else
        {
            // A miss sets the inherited mDragState to 1 and leaves the handles untouched.
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        // Each call works out displacement against the handles' current positions minus the stored
        // offset, so repeated events do not build up error. With NO_DRAG, no case matches and
        // nothing moves.
        setHasBeenManipulated(true);
        double relX;
        double relY;

        switch (mDraggingComponent)
        {
            case DRAG_ALL:
                relX = hitX - mHandles[ACETAB_CTR_LEFT].getDisplayPoint().x;
                relY = hitY - mHandles[ACETAB_CTR_LEFT].getDisplayPoint().y;

                moveAll(relX - mRefVect.x, relY - mRefVect.y);
                break;

            case LEFT_CIRC_DRAG:
                if (mBallooning)
                {
                    sizeLeftCircle(new DPoint(hitX, hitY));
                }
                else
                {
                    relX = hitX - mHandles[ACETAB_A_LEFT].getDisplayPoint().x;
                    relY = hitY - mHandles[ACETAB_A_LEFT].getDisplayPoint().y;

                    moveLeftCirc(relX - mRefVect.x, relY - mRefVect.y);
                }
                break;

            case RIGHT_CIRC_DRAG:
                if (mBallooning)
                {
                    sizeRightCircle(new DPoint(hitX, hitY));
                }

                else
                {
                    relX = hitX - mHandles[ACETAB_A_RIGHT].getDisplayPoint().x;
                    relY = hitY - mHandles[ACETAB_A_RIGHT].getDisplayPoint().y;

                    moveRightCirc(relX - mRefVect.x, relY - mRefVect.y);
                }
                break;
        }
    }

    public BodyAxis[] getAppropriateAxis()
    {
        // Only the sagittal axis is offered for this wizard.
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    protected BodyArea[] getAppropriateBodyArea()
    {
        // Only the hip body area is offered.
        return BodyArea.HIP.getSingletonArray();
    }

    @Override
    protected void updateFigureFlip(boolean beLeftSide)
    {
    }

    private void calcLeftNetBounds()
    {
        // Also refreshes the left rim disk, so both left hit regions match the current handles.
        calcLeftCircleBounds();
        GeneralPath bounds = new GeneralPath();

        // Line goes from roof extension to circle center.
        DPoint p1 = mHandles[ROOF_EXT_LEFT].getDisplayPoint();
        DPoint p2 = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        // The region is the segment from the roof extension to the center, stroked to a clickable
        // width by the inherited STROKE_FACTORY.
        mLeftLineBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    private void calcRightNetBounds()
    {
        // Same as calcLeftNetBounds, using the right-side handles.
        calcRightCircleBounds();
        GeneralPath bounds = new GeneralPath();

        // Line goes from roof extension to center of circle
        DPoint p1 = mHandles[ROOF_EXT_RIGHT].getDisplayPoint();
        DPoint p2 = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        mRightLineBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    // Ellipse2D bounds -- left side
    private void calcLeftCircleBounds()
    {
        DPoint c = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
        // The 4 display units added to the radius let clicks just outside the rim still hit the
        // circle.
        double r = Geometry.distance(c, mHandles[ACETAB_A_LEFT].getDisplayPoint()) + 4;

        mLeftCircBounds = new Boundary(new Ellipse2D.Double(c.x - r, c.y - r, r * 2.0, r * 2.0));
    }

    // Ellipse2D bounds -- right side
    private void calcRightCircleBounds()
    {
        DPoint c = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
        // Same 4-unit margin as the left side.
        double r = Geometry.distance(c, mHandles[ACETAB_A_RIGHT].getDisplayPoint()) + 4;

        mRightCircBounds = new Boundary(new Ellipse2D.Double(c.x - r, c.y - r, r * 2.0, r * 2.0));
    }

    private void calcTransPelvicBounds()
    {
        GeneralPath bounds = new GeneralPath();

        DPoint p1 = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
        DPoint p2 = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        // This stroked segment between the centers is what startBodyDrag checks first to move the
        // whole construct.
        mTransPelvicBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    // Calculate the boundary of the center axis relative to the rims.
    private void calcGuideBounds()
    {
        GeneralPath bounds = new GeneralPath();

        // Starts from a stroked empty path, then adds one disk per side at the outer dashed radius
        // plus 4. For example, an outer circle of 50 display units gives a disk of radius 54.
        mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));

        DPoint ctr = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
        double r = Geometry.distance(ctr, mHandles[OUTER_CIRC_LEFT].getDisplayPoint()) + 4;

        mGuideBounds.addShape(new Ellipse2D.Double(ctr.x - r, ctr.y - r, 2 * r, 2 * r));

        ctr = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
        r = Geometry.distance(ctr, mHandles[OUTER_CIRC_RIGHT].getDisplayPoint()) + 4;

        mGuideBounds.addShape(new Ellipse2D.Double(ctr.x - r, ctr.y - r, 2 * r, 2 * r));
    }

    // Moves all handles by relative amount, without boundary checking.
    private void moveAll(double dX, double dY)
    {
        // Every handle shifts, hidden and derived ones included, so the whole construct moves
        // rigidly.
        for (int i=0; i<mHandles.length; i++)
        {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;

            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    // This is the procedure to size the left circle.
    private void sizeLeftCircle(DPoint hit)
    {
        // Set each of the handles (and thereby the circles) to
        // positions on the circle defined by the hit point.
        DPoint ctr = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
        // The center is read before any rim point moves. The distance from the center to the
        // pointer becomes the new radius, and each point keeps its stored angle, so a hit 50 units
        // from the center puts all three rim points 50 units out.
        double rad = Geometry.distance(ctr, hit);

        for (int i=ACETAB_A_LEFT; i<= ACETAB_C_LEFT; i++)
        {
            mHandles[i].setDisplayPoint(Geometry.getPolarPoint(ctr, mAngles[i], rad));
        }
    }

    private void sizeRightCircle(DPoint hit)
    {
        // Set each of the handles (and thereby the circles) to
        // positions on the circle defined by the hit point.
        DPoint ctr = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
        // Same procedure as sizeLeftCircle, using the right center and the angles stored at the
        // right-side indices.
        double rad = Geometry.distance(ctr, hit);

        for (int i=ACETAB_A_RIGHT; i<= ACETAB_C_RIGHT; i++)
        {
            mHandles[i].setDisplayPoint(Geometry.getPolarPoint(ctr, mAngles[i], rad));
        }
    }

    // This is the procedure to drag the left hand acetabular rim.
    private void moveLeftCirc(double dX, double dY)
    {
        // Indices A through A+3 cover A, B, C and the roof, so the roof moves with its rim. The
        // center is not shifted here; calcCircles derives it again from the moved points.
        for (int i= ACETAB_A_LEFT; i<= ACETAB_A_LEFT + 3; i++)
        {
            DPoint a = mHandles[i].getDisplayPoint();
            DPoint b = new DPoint(a.x + dX, a.y + dY);
            mHandles[i].setDisplayPoint(b);
        }
    }

    private void moveRightCirc(double dX, double dY)
    {
        // Same four-handle group as the left side, starting at ACETAB_A_RIGHT.
        for (int i= ACETAB_A_RIGHT; i<= ACETAB_A_RIGHT + 3; i++)
        {
            DPoint a = mHandles[i].getDisplayPoint();
            DPoint b = new DPoint(a.x + dX, a.y + dY);
            mHandles[i].setDisplayPoint(b);
        }
    }
    
    private void addFigures()
    {
        //-------------------------------------------------------------
        // Pelvis CL
        //-------------------------------------------------------------
        mFigureList.addFigure(new LineFigure(ACETAB_CTR_LEFT, ACETAB_CTR_RIGHT));
        // The figures refer to handles by index, so they follow any handle move without being
        // rebuilt.
        mFigureList.addFigure(new LineFigure(ACETAB_CTR_LEFT, ROOF_LEFT));
        mFigureList.addFigure(new LineFigure(ACETAB_CTR_RIGHT, ROOF_RIGHT));
        mFigureList.addFigure(new LineFigure(ROOF_LEFT, ROOF_EXT_LEFT, true));
        mFigureList.addFigure(new LineFigure(ROOF_RIGHT, ROOF_EXT_RIGHT, true));

        // The dashed inner and outer circles are centered on the rim centers, with edges at the
        // hidden INNER_CIRC and OUTER_CIRC handles.
        CircleFigure fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES,ACETAB_CTR_LEFT, INNER_CIRC_LEFT);
        fig.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(fig);
        fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_RIGHT, INNER_CIRC_RIGHT);
        fig.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(fig);
        fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_LEFT, OUTER_CIRC_LEFT);
        fig.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(fig);

        fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES,ACETAB_CTR_RIGHT, OUTER_CIRC_RIGHT);
        fig.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(fig);

        // A translucent circle through rim point A, drawing the rim itself on each side.
        CircleFigure outerCircLeft = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES,ACETAB_CTR_LEFT, ACETAB_A_LEFT);
        outerCircLeft.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(outerCircLeft);

        CircleFigure outerCircRight = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_RIGHT, ACETAB_A_RIGHT);
        outerCircRight.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(outerCircRight);

        // Each meter uses the roof, its own center and the opposite center, the same three points
        // the standard measurement uses. The label is anchored at the roof extension.
        mAngLeft = new AngleMeterFigure(ROOF_LEFT, ACETAB_CTR_LEFT, ACETAB_CTR_RIGHT,
                mResBundle.getString("Norberg_ang_left"));

        mAngRight = new AngleMeterFigure(ROOF_RIGHT, ACETAB_CTR_RIGHT, ACETAB_CTR_LEFT,
                mResBundle.getString("Norberg_ang_right"));

        mAngLeft.setLabelPositionHandle(ROOF_EXT_LEFT);
        mAngRight.setLabelPositionHandle(ROOF_EXT_RIGHT);

        mFigureList.addFigure(mAngLeft);
        mFigureList.addFigure(mAngRight);

        //-------------------------------------------------------------
        // Modified Norberg Angle
        //-------------------------------------------------------------
        mModGuideLeft = new LineFigure(ACETAB_CTR_LEFT, MOD_GUIDE_LEFT, true);
        mModGuideRight = new LineFigure(ACETAB_CTR_RIGHT, MOD_GUIDE_RIGHT, true);

        // The modified meters swap the opposite center for the guide end point, and anchor their
        // labels there.
        mModAngLeft = new AngleMeterFigure(ROOF_LEFT, ACETAB_CTR_LEFT, MOD_GUIDE_LEFT,
                mResBundle.getString("Norberg_modang_left"));

        mModAngRight = new AngleMeterFigure(ROOF_RIGHT, ACETAB_CTR_RIGHT, MOD_GUIDE_RIGHT,
                mResBundle.getString("Norberg_modang_right"));

        mModAngLeft.setLabelPositionHandle(MOD_GUIDE_LEFT);
        mModAngRight.setLabelPositionHandle(MOD_GUIDE_RIGHT);

        mFigureList.addFigure(mModGuideLeft);
        mFigureList.addFigure(mModGuideRight);
        mFigureList.addFigure(mModAngLeft);
        mFigureList.addFigure(mModAngRight);

        // Applies the current mode to the newly created figures, since figures start without the
        // mode's hidden state.
        adjustVisibility();
    }
}
