/*
 * Models the lateral-view tibial plateau axis for TPLO planning as a circular saw blade drawn from
 * five handles: a centre, an edge (size) point, a dragger, a label point and an arc end.
 * setDerived rebuilds the label, arc end and display bounds from the centre and size handles, and
 * constrainSawSizePoints snaps the radius to the closest blade in the current saw blade set. While
 * automatic positioning is on, setDerived moves the blade to the plateau centre, and two observers
 * on the cranial and caudal plateau key points recentre it on their midpoint.
 * updateWizardMeasurements publishes the blade radius and arc, the target TPA and the correction
 * distance. The selected blade is archived with the axis and, on restore, is matched again against
 * the current blade set.
 */
package com.dranora.orthovet.wizard.osteotomy.axes;

import com.dranora.ortho.figure.Figure;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.DistanceMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.WizardProperties;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.axes.AxisDefiner;
import com.dranora.ortho.wizard.osteotomy.saws.AbstractSawBladeSet;
import com.dranora.ortho.wizard.osteotomy.saws.RestoredSawBlade;
import com.dranora.ortho.wizard.osteotomy.saws.SawBlade;
import com.dranora.ortho.wizard.osteotomy.saws.SawBladeSet;
import com.dranora.orthovet.wizard.osteotomy.TPLODefaultPositionsVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TploDeformityPlannerVET;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Observer;

/**
 * Axis for aligning the tibial plateau.
 */
public class TibPlateauAxisLatVET extends AxisDefiner {

    /**
     * Supplies the wizard name, tooltip, dialog texts and measurement labels used below.
     */
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.orthovet.wizard.osteotomy.axes.ResBundle");
    /**
     * Serves both as the resource key for the translated name and as the value returned by
     * toString.
     */
    private static final String WIZARD_NAME = "tib_plateau_axis_lat_vet";
    private static final I18NString WIZARD_I18N_NAME =
            I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    /**
     * Indices into mHandles; HANDLE_COUNT (5) is passed to the superclass as the number of
     * handles, so each index must be unique and below it.
     */
    public static final int SAW_BLADE_DRAGGER = 0;
    public static final int SAW_BLADE_CTR = 1;
    public static final int SAW_BLADE_SIZE = 2;
    public static final int BLADE_SIZE_LABEL = 3;
    public static final int BLADE_ARC_END = 4;
    public static final int HANDLE_COUNT = 5;

    /**
     * A value of mDraggingComponent, not a handle index; it shares the value 3 with
     * BLADE_SIZE_LABEL, but the two are only compared in different contexts.
     */
    public static final int BLADE_DRAG = 3;

    /**
     * Resource keys for the measurement labels written in updateWizardMeasurements.
     */
    private static final String SAW_BLADE_RADIUS_KEY = "SawBladeRadius";
    private static final String SAW_BLADE_ARC_KEY = "SawBladeArc";
    private static final String TARGET_TPA_KEY = "TPLOtargetTpa";
    private static final String IDEAL_DIST_TPA_KEY = "TPLOidealDist";

    /**
     * Fetched once, when the class is loaded; constrainSawSizePoints and restoreToAction look
     * blades up in this set.
     */
    private final static SawBladeSet SAW_BLADE_SET = AbstractSawBladeSet.getCurrentSet();

    /**
     * Null until constrainSawSizePoints picks a blade or a restore supplies one; it is written
     * explicitly by saveObjectArchiveData rather than through the handle data.
     */
    private SawBlade mSelectedBlade;

    /**
     * Circle of the blade in display coordinates, rebuilt by setDerived; startBodyDrag hit-tests
     * against it to decide whether the blade is being dragged.
     */
    private transient Boundary mBladeBounds;
    /**
     * -1 means no handle of interest; startHandleDrag sets it to SAW_BLADE_DRAGGER when the
     * dragger is grabbed, and only then does continueHandleDrag snap the blade size.
     */
    private transient int mDraggingHandle = -1;
    /**
     * Created in initialiseHandles and detached in dispose.
     */
    private transient PlateauPointObserver mCranObserver;
    private transient PlateauPointObserver mCaudObserver;

    /**
     * Mirrors the automatic-position property so that updateFromProperties can detect when that
     * property flips.
     */
    private transient boolean tLocked2TPA = false;

    public TibPlateauAxisLatVET(AbstractDeformityPlanner def, TemplatingView view,
                                Integer id, MeasurementLaterality mLat) {
        super(def, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, mLat);
        // mRefVect is written during blade drags in startBodyDrag, so each constructor must create
        // it.
        mRefVect = new DPoint();
    }

    public TibPlateauAxisLatVET() {
        super(WIZARD_I18N_NAME);
        mRefVect = new DPoint();
    }

    @Override
    public void dispose() {
        // Unregisters both observers from their key locations, so plateau moves stop reaching this
        // axis after disposal.
        DisposeUtils.dispose(new MTLDisposable[]{mCranObserver, mCaudObserver});
        mCranObserver = null;
        mCaudObserver = null;
    }

    /**
     * This axis does not align any shaft.
     */
    public final UPoint getDistalShaftAxisPoint() {
        // Returns null because there is no distal segment; only the proximal getters below return
        // points.
        return null;
    }

    /**
     * This axis does not align any shaft.
     */
    public final UPoint getDistalShaftScreenPoint() {
        return null;
    }

    /**
     * This axis does not align any shaft.
     */
    public final UPoint getDistalPivotPoint() {
        return null;
    }

    public final UPoint getProximalShaftAxisPoint() {
        // The proximal axis point and pivot are both the blade centre, while the proximal screen
        // point is the blade edge.
        return mHandles[SAW_BLADE_CTR].getUserPoint();
    }

    public final UPoint getProximalShaftScreenPoint() {
        return mHandles[SAW_BLADE_SIZE].getUserPoint();
    }

    public final UPoint getProximalPivotPoint() {
        return mHandles[SAW_BLADE_CTR].getUserPoint();
    }

    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    @Override
    public BodyArea getAppropriateBone() {
        return BodyArea.LOWER_LEG;
    }


    protected HelpContextElementID getHelpContextElementID() {
        return HelpContextElementID.DOG_TIB_PLATEAU_AXIS_LAT_VET;
    }

    public UPoint getBladeCenter() {
        return mHandles[SAW_BLADE_CTR].getUserPoint();
    }

    /**
     * Get the radius of the saw blade in USER units not *MM!
     */
    public double getBladeRadius() {
        // Distance from the centre to the size handle, which constrainSawSizePoints keeps equal to
        // the dragger; convert it with Scaling.usrToMm to compare with a blade's radius in
        // millimetres.
        UPoint ctr = mHandles[SAW_BLADE_CTR].getUserPoint();
        UPoint sizer = mHandles[SAW_BLADE_SIZE].getUserPoint();
        return ctr.distance(sizer);
    }

    //
    // ITEM PROPERTIES
    //

    protected void setupProperties() {
        // The properties object is cast to TibPlateauAxisLatVETProperties throughout the class, so
        // it must be created here.
        setProperties(new TibPlateauAxisLatVETProperties(this));
    }

    /**
     * Initialise the properties. Remember that this may be called in response to a reset.
     */
    protected void initialiseProperties() {
        // Sets the defaults before the superclass initialises and re-shows ENTRY_KEY_SHOW
        // afterwards, so that entry ends up visible. The defaults are: lock entry hidden, not
        // shown, automatic positioning on and size unlocked.
        ItemProperties props = getProperties();
        if (props != null) {
            props.setVisible(TibPlateauAxisLatVETProperties.ENTRY_KEY_LOCK, false);
            props.setEntry(TibPlateauAxisLatVETProperties.ENTRY_KEY_SHOW, "false", false);
            props.setEntry(TibPlateauAxisLatVETProperties.ENTRY_KEY_AUTOMATIC_POS, "true", false);
            props.setEntry(TibPlateauAxisLatVETProperties.ENTRY_KEY_LOCK_SIZE, "false", false);
        }

        super.initialiseProperties();
        if (props != null) {
            props.setVisible(WizardProperties.ENTRY_KEY_SHOW, true, false);
        }
    }

    /**
     * Update properties after a change.
     * Note order of calling of observers is not defined - don't assume
     * the wizard is updated before the instance, or vice-versa!
     */
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);
        TibPlateauAxisLatVETProperties properties = (TibPlateauAxisLatVETProperties) getProperties();

        // Check if Locked to TPA has been changed if so then change internal representation.
        if (tLocked2TPA != properties.isAutomaticPosition()) {
            // completeChange runs only when the automatic-position flag actually flips, so
            // unrelated property edits do not trigger it.
            tLocked2TPA = properties.isAutomaticPosition();
            completeChange();
        }
    }

    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        if (view != null) {
            Scaling scale = view.getScaling();

            // Brings the derived handles and any automatic repositioning up to date before the
            // handle positions are read below.
            setDerived();
            // Blade radius and arc are only published once a blade has been selected or restored.
            if (mSelectedBlade != null) {
                updateMeasurement(StaticMeasurementKey.SAW_BLADE_RADIUS_MKEY_VET,
                        SAW_BLADE_RADIUS_KEY,
                        mSelectedBlade.getRadiusMM(),
                        15, mResBundle);
                updateMeasurement(StaticMeasurementKey.SAW_BLADE_ARC_MKEY_VET,
                        SAW_BLADE_ARC_KEY,
                        mSelectedBlade.getArc(),
                        3, mResBundle);
            }

            // The target TPA comes from the user preferences in degrees and is published even if
            // no pre-operative TPA exists yet.
            double targetTpaDeg = OVPreferences.getTploTargetVET();
            updateMeasurement(StaticMeasurementKey.TPLO_TARGET_TPA_MKEY_VET,
                    TARGET_TPA_KEY,
                    targetTpaDeg,
                    3, mResBundle);

            Measurements m = view.getMeasurements();
            MeasurementLaterality lat = getLaterality();
            // The correction distance needs the pre-operative tibial plateau angle for this
            // laterality and is skipped until that has been measured.
            if (m.isMeasured(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, lat, view)) {
                double preopTpaDeg =
                        m.getMeasurement(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, lat, view);
                // Positive when the pre-operative angle exceeds the target; for example 25°
                // measured against a 5° target gives 20°.
                double tpaDeviation = preopTpaDeg - targetTpaDeg;

                UPoint ctr = mHandles[SAW_BLADE_CTR].getUserPoint();
                UPoint rot = mHandles[SAW_BLADE_DRAGGER].getUserPoint();
                // Uses the dragger, which constrainSawSizePoints places on the same point as the
                // size handle, and converts from user units to millimetres.
                double bladeRadiusMM = scale.usrToMm(ctr.distance(rot));
                // Chord-offset estimate: with a 20° deviation and a 24 mm blade, sin(20°) × 24 ≈
                // 8.2 mm; a pre-operative angle below target gives a negative distance.
                double correctionDistMM = Math.sin(Math.toRadians(tpaDeviation)) * bladeRadiusMM;

                updateMeasurement(StaticMeasurementKey.TPLO_TPA_IDEAL_DEV_MKEY_VET,
                        IDEAL_DIST_TPA_KEY,
                        correctionDistMM,
                        1, mResBundle);
            }

        }
        // Called even when there is no view, so superclass measurements are always refreshed.
        super.updateWizardMeasurements();
    }

    public UPoint[] calculateBoneDownOutline(boolean flipped) {
        // this axis does not align any shaft.
        return new UPoint[0];
    }

    public UPoint[] calculateBoneUpOutline(boolean flipped) {
        // this axis does not align any shaft.
        return new UPoint[0];
    }

    public UPoint[] calculateProximalOutline(boolean flipped) {
        // Builds a fan polygon: the centre first, then the arc points from the size handle to the
        // arc end, so an arc of 10 points yields 11 vertices.
        UPoint ctr = mHandles[SAW_BLADE_CTR].getUserPoint();
        UPoint size = mHandles[SAW_BLADE_SIZE].getUserPoint();
        UPoint end = mHandles[BLADE_ARC_END].getUserPoint();
        UCircle circ = new UCircle(ctr.distance(size), ctr);
        // The arc direction flag is inverted when the outline is flipped.
        UPoint[] arc = circ.getArc(size, end, !flipped);
        UPoint[] boundary = new UPoint[arc.length + 1];
        boundary[0] = ctr;
        System.arraycopy(arc, 0, boundary, 1, arc.length);

        return boundary;
    }

    public static TPLODefaultPositionsVET getDefaultPositions(double cm,
                                                              URectangle img,
                                                              boolean beLeftSide) {
        // Lets callers obtain the same default layout that initialiseHandles uses, without an
        // instance.
        return new TPLODefaultPositionsVET(cm, img, beLeftSide);
    }

    //
    // OBJECT STREAMING
    //

    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // The blade record follows the superclass data and is only written when a blade exists,
        // which restoreObjectArchiveData handles by dispatching on the class ID.
        super.saveObjectArchiveData(save);
        if (mSelectedBlade != null) {
            mSelectedBlade.saveObjectArchive(save);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Records with class ID SAW_BLADE_ARC become the selected blade through RestoredSawBlade;
        // every other record goes to the superclass.
        switch (restore.getClassID()) {
            case SAW_BLADE_ARC:
                mSelectedBlade = RestoredSawBlade.restoreSawBlade(restore);
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    public void restoreToAction(Object view) {
        super.restoreToAction(view);
        if (mSelectedBlade != null) {
            // Replaces the restored blade with the matching blade (same radius and arc) from the
            // current set. If there is no match, the RestoredSawBlade is kept, and startHandleDrag
            // will ask for confirmation before it can be dragged.
            SawBlade foundBlade = SAW_BLADE_SET.getSawBlade(mSelectedBlade.getRadiusMM(), mSelectedBlade.getArc());
            if (foundBlade != null) {
                mSelectedBlade = foundBlade;
            }
        }
        // Recomputes measurements so they reflect the restored handles and blade.
        updateWizardMeasurements();
    }

    /**
     * Update everything that depends on the handle positions.
     */
    protected void setDerived() {
        // Nothing is derived until the axis is attached to a drawing model.
        if (getDrawingModel() != null) {
            try {
                Scaling scale = getView().getScaling();

                // update the blade arc points
                double arcLen = Math.PI / 2;
                if (mSelectedBlade != null) {
                    arcLen = Math.toRadians(mSelectedBlade.getArc());
                    TibPlateauAxisLatVETProperties properties = (TibPlateauAxisLatVETProperties) getProperties();
                    // Repositioning runs before the handles below are derived, so the label, arc
                    // end and bounds follow the new centre.
                    if (properties.isAutomaticPosition()) {
                        UPoint plateauCenter = TploDeformityPlannerVET.getPlateauCenter(getDisplaySide(),
                                getDrawingModel(), scale);
                        repositionBlade(plateauCenter);
                    }
                }

                // need to position the dragger according to the current blade size
                UPoint bladeCtr = mHandles[SAW_BLADE_CTR].getUserPoint();
                UPoint bladeSize = mHandles[SAW_BLADE_SIZE].getUserPoint();
                // The dragger's display angle is the negated centre-to-size angle, so it turns
                // with the blade edge.
                mHandles[SAW_BLADE_DRAGGER].setDisplayAngle(-bladeCtr.angle(bladeSize));

                // position the label just beyond the arc
                double labelRad = bladeCtr.distance(bladeSize) + scale.pixToUsr(30);
                double labelAng = bladeCtr.angle(bladeSize);
                mHandles[BLADE_SIZE_LABEL].setUserPoint(bladeCtr.polarPoint(labelAng, labelRad));
                double startAng = bladeCtr.angle(bladeSize);
                // The arc runs one way on the left side and the other way on the right; with a
                // start angle of 0 and a 90° blade, it ends at +π/2 on the left and at −π/2 on the
                // right.
                double endAng = startAng + (getDisplaySide() == Side.LEFT ? arcLen : -arcLen);
                UPoint bladeEnd = bladeCtr.polarPoint(endAng, bladeCtr.distance(bladeSize));
                mHandles[BLADE_ARC_END].setUserPoint(bladeEnd);


                // bounds of the blade circle in display coordinates
                DPoint bladeCtrD = mHandles[SAW_BLADE_CTR].getDisplayPoint();
                // The radius is taken in display coordinates from centre to dragger, so
                // mBladeBounds can be hit-tested directly with mouse coordinates.
                DPoint bladeSizeD = mHandles[SAW_BLADE_DRAGGER].getDisplayPoint();
                double radiusD = bladeCtrD.distance(bladeSizeD);
                Ellipse2D circ = new Ellipse2D.Double(bladeCtrD.x - radiusD, bladeCtrD.y - radiusD, radiusD * 2.0, radiusD * 2.0);
                mBladeBounds = new Boundary(circ);

                // Snaps the dragger and size handle to a real blade radius as the last step.
                constrainSawSizePoints();
            } catch (IdenticalPointsException ex) {
                // may occur while the user drags the handles; ignore.
            }
        }
    }

    protected void addFigures() {
        // the big blade (which shows) the crop region.
        CircleFigure bladeCirc = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, SAW_BLADE_CTR, SAW_BLADE_SIZE);
        bladeCirc.setStyle(Figure.DASHED_STYLE);
        bladeCirc.setColor(Color.RED);
        bladeCirc.setTransparency(0.07f, 1.0f);
        mFigureList.addFigure(bladeCirc);

        // the blade
        CircleFigure blade = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, SAW_BLADE_CTR, SAW_BLADE_SIZE);
        // Limits this orange figure to the arc from the size handle to BLADE_ARC_END, which
        // setDerived recomputes from the blade's arc angle.
        blade.setArcHandles(SAW_BLADE_SIZE, BLADE_ARC_END);
        blade.setStyle(Figure.STANDARD_STYLE);
        blade.setColor(Color.ORANGE);
        mFigureList.addFigure(blade);

        // the blade size label
        DistanceMeterFigure sizeLabel = new DistanceMeterFigure(SAW_BLADE_CTR, SAW_BLADE_SIZE, BLADE_SIZE_LABEL);
        sizeLabel.setToolTipText(mResBundle.getString("blade_size_Tip"));
        sizeLabel.suppressApproximationDisplay(true);
        mFigureList.addFigure(sizeLabel);
    }

    protected Boundary updateBounds() {
        // Returns an empty boundary while the axis is hidden or its handles have not been created
        // yet.
        Boundary bounds = new Boundary();
        boolean visible = this.isVisible();
        if (visible && mHandles[SAW_BLADE_DRAGGER] != null) {
            // Refreshes mBladeBounds before it is added, so the bounds match the current handle
            // positions.
            setDerived();

            // bounding path dependent on blade
            bounds.addBoundary(mBladeBounds);
        }

        return bounds;
    }

    /**
     * Asks for confirmation before dragging a restored saw blade; if refused,
     * the dragger is reset to the size handle.
     */
    protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        boolean startDrag;
        // A blade that could not be matched against the current set stays a RestoredSawBlade, and
        // the user must confirm before moving it.
        if (mSelectedBlade != null && mSelectedBlade instanceof RestoredSawBlade) {
            startDrag = OVDialogFactory.showConfirmationYesNo(
                    null,
                    mResBundle.getString("restoredSawBladeMessage"),
                    mResBundle.getString("restoredSawBladeTitle"),
                    OVDialogType.QUESTION);
        } else {
            startDrag = true;
        }
        if (startDrag) {
            super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);

            // Cleared on every drag, so size snapping during continueHandleDrag applies only when
            // this drag grabbed the dragger.
            mDraggingHandle = -1;
            if (!specialDrag && hitHandle(hitX, hitY) == SAW_BLADE_DRAGGER) {
                mDraggingHandle = SAW_BLADE_DRAGGER;

                // If Lock Side size is set reset Dragger point based upon current Side
                TibPlateauAxisLatVETProperties properties = (TibPlateauAxisLatVETProperties) getProperties();
                // With the size locked, the dragger is put back on the size handle, and
                // constrainSawSizePoints then keeps the existing radius, so the drag only changes
                // direction.
                if (properties.isSizeLocked()) {
                    UPoint sizeHandle = mHandles[SAW_BLADE_SIZE].getUserPoint();
                    mHandles[SAW_BLADE_DRAGGER].setUserPoint(sizeHandle);
                }
            }
        } else {
            // After a refusal the dragger is put back on the size handle, so any earlier offset is
            // discarded and the blade size is unchanged.
            mDraggingHandle = -1;
            // Reset Dragger point based upon current Side.
            UPoint sizeHandle = mHandles[SAW_BLADE_SIZE].getUserPoint();
            mHandles[SAW_BLADE_DRAGGER].setUserPoint(sizeHandle);
        }
    }

    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueHandleDrag(shiftDown, hitX, hitY);
        if (mDraggingHandle == SAW_BLADE_DRAGGER) {
            // Snapping after each move keeps the radius on a real blade size throughout the drag
            // instead of only at the end.
            constrainSawSizePoints();
        }
    }

    protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
        // Only acts when the superclass left mDraggingComponent at 0; other values are left as the
        // superclass set them.
        if (mDraggingComponent == 0) {
            // Shift or the right button selects rotation, but startRotate and rotate are empty
            // here, so no rotation takes place.
            mRotating = (shiftDown || rightButton);
            if (mRotating) {
                startRotate(hitX, hitY);
            } else if (mBladeBounds.contains(hitX, hitY)) {
                // dragging the blade
                mDraggingComponent = BLADE_DRAG;
                // Stores where inside the circle the blade was grabbed, relative to its centre in
                // display pixels, so the blade does not jump to the cursor.
                mRefVect.x = hitX - mHandles[SAW_BLADE_CTR].getDisplayPoint().x;
                mRefVect.y = hitY - mHandles[SAW_BLADE_CTR].getDisplayPoint().y;
            } else {
                // dragging the whole axis
                mDragState = 1;
            }
        }
    }

    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // Every body drag, whatever its kind, marks the axis as manipulated.
        setHasBeenManipulated(true);
        if (mRotating) {
            rotate(hitX, hitY);
        } else {
            switch (mDraggingComponent) {
                case BLADE_DRAG:
                    // Automatic Positioning is disabled as user manually moved axis.
                    ((TibPlateauAxisLatVETProperties) getProperties()).setAutomaticPosition(false);

                    DPoint ref = mHandles[SAW_BLADE_CTR].getDisplayPoint();
                    double relX = hitX - ref.x;
                    double relY = hitY - ref.y;
                    // The current offset minus the grab offset is the movement: grabbed 10 px
                    // right of centre and now 25 px right means a 15 px shift.
                    moveBladeD(relX - mRefVect.x, relY - mRefVect.y);
                    break;

                default:
                    // Whole-axis drags and any other component are handled by the superclass.
                    super.continueBodyDrag(shiftDown, hitX, hitY);
                    break;
            }
        }
    }

    /**
     * Rotation is not supported for this axis.
     */
    protected void startRotate(int hitX, int hitY) {
    }

    /**
     * Rotation is not supported for this axis.
     */
    protected void rotate(int hitX, int hitY) {
    }

    /**
     * End the rotation, if dragging it.
     */
    protected void endRotate() {
        // Clears the rotation markers and the flag, so later body drags move again instead of
        // taking the rotation branch.
        mFigureList.killRotatePoints();
        mRotating = false;
    }

    /**
     * Force the size and position of the saw blade, so it is constrained to
     * its real life size at the currect display zoom level.
     */
    private void constrainSawSizePoints() {
        UPoint bladeCenter = mHandles[SAW_BLADE_CTR].getUserPoint();
        UPoint bladeDragger = mHandles[SAW_BLADE_DRAGGER].getUserPoint();
        UPoint bladeSize = mHandles[SAW_BLADE_SIZE].getUserPoint();

        // Radius and direction come from the dragger, because that is the handle the user moves.
        double radius = bladeCenter.distance(bladeDragger);
        double angle = bladeCenter.angle(bladeDragger);
        // NaN marks the case where neither handle needs to move.
        double distance = Double.NaN;

        TemplatingView view = getView();
        // With no blade yet, the closest blade to the current radius is chosen and its radius
        // converted back to user units.
        if (mSelectedBlade == null) {
            // should only get here for the initial blade position.
            mSelectedBlade = SAW_BLADE_SET.getClosestSawBlade(view.getScaling().usrToMm(radius));
            distance = view.getScaling().mmToUsr(mSelectedBlade.getRadiusMM());
        }

        TibPlateauAxisLatVETProperties properties = (TibPlateauAxisLatVETProperties) getProperties();
        // With the size locked, the current centre-to-size radius is kept and only the dragger's
        // direction is used.
        if (properties.isSizeLocked()) {
            distance = bladeCenter.distance(bladeSize);
        } else if (!bladeDragger.equals(bladeSize)) {
            // user dragged the handle, so select the saw blade to which
            // this corresponds
            mSelectedBlade = SAW_BLADE_SET.getClosestSawBlade(view.getScaling().usrToMm(radius));
            distance = view.getScaling().mmToUsr(mSelectedBlade.getRadiusMM());
        }

        if (!Double.isNaN(distance)) {
            // catch for no change at all.
            UPoint newPosition = bladeCenter.polarPoint(angle, distance);
            mHandles[SAW_BLADE_DRAGGER].setUserPoint(newPosition);
            mHandles[SAW_BLADE_SIZE].setUserPoint(newPosition);
        }
    }

    protected void initialiseHandles() {
        // The side selects both the default layout and the side-specific key point names.
        boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // User units per 10 mm at the current scaling, used by TPLODefaultPositionsVET to size its
        // default layout.
        double cm = getView().getScaling().mmToUsr(10);
        URectangle img = getDrawingModel().getDisplayImageArea();
        TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, beLeftSide);

        // create handles
        String ctrKey = TPLOMeasurementWizardVET.getKeyPoint(106, beLeftSide);
        mHandles[SAW_BLADE_CTR] = new Handle(getDrawingModel(), ctrKey, defaults.getBladeCenterPoint());
        mHandles[SAW_BLADE_CTR].setDisplayStyle(Handle.SPOT_STYLE);
        // The centre cannot be grabbed directly; it moves through blade drags, automatic
        // positioning or plateau observers.
        mHandles[SAW_BLADE_CTR].setInteractive(false);
        mHandles[SAW_BLADE_CTR].setColor(Color.RED);

        String sizeKey = TPLOMeasurementWizardVET.getKeyPoint(107, beLeftSide);
        mHandles[SAW_BLADE_SIZE] = new Handle(getDrawingModel(), sizeKey, defaults.getBladeSizeHandle());
        mHandles[SAW_BLADE_SIZE].setVisible(false);

        String endKey = TPLOMeasurementWizardVET.getKeyPoint(108, beLeftSide);
        mHandles[BLADE_ARC_END] = new Handle(getDrawingModel(), endKey, defaults.getBladeEndHandle());
        mHandles[BLADE_ARC_END].setVisible(false);

        // The dragger has no key and starts on the size handle's point, matching the invariant
        // constrainSawSizePoints keeps.
        mHandles[SAW_BLADE_DRAGGER] = new Handle(getDrawingModel(), mHandles[SAW_BLADE_SIZE].getUserPoint());
        mHandles[SAW_BLADE_DRAGGER].setDisplayStyle(Handle.PULLER_STYLE);
        mHandles[SAW_BLADE_DRAGGER].setColor(Color.RED);

        // The label handle gets its position only later, from setDerived.
        mHandles[BLADE_SIZE_LABEL] = new Handle(getDrawingModel());
        mHandles[BLADE_SIZE_LABEL].setVisible(false);

        // create figures
        addFigures();

        // create permanent subscriber for the plateau points.
        String cranKey = TPLOMeasurementWizardVET.getKeyPoint(105, beLeftSide);
        String caudKey = TPLOMeasurementWizardVET.getKeyPoint(104, beLeftSide);
        // Observers on the cranial and caudal plateau key locations, which start at the default
        // plateau points, so plateau edits can recentre the blade.
        mCranObserver = new PlateauPointObserver(this,
                getDrawingModel().getKeyLocation(cranKey,
                        defaults.getPlateauCranialPoint()));
        mCaudObserver = new PlateauPointObserver(this,
                getDrawingModel().getKeyLocation(caudKey,
                        defaults.getPlateauCaudalPoint()));

        // ensure that handles that should not be drawn are not drawn at first.
        enforceInitialVisibility(SAW_BLADE_DRAGGER, SAW_BLADE_CTR);
    }

    /**
     * Move the blade handles by an offset in display coordinates.
     */
    private void moveBladeD(double dX, double dY) {
        // Shifts the centre, dragger, size and label handles by the same display offset, so the
        // radius and label placement are kept; the arc end is left for setDerived to recompute.
        int h = SAW_BLADE_CTR;
        double newX = mHandles[h].getDisplayPoint().x + dX;
        double newY = mHandles[h].getDisplayPoint().y + dY;
        mHandles[h].setDisplayPoint(newX, newY);

        h = SAW_BLADE_DRAGGER;
        newX = mHandles[h].getDisplayPoint().x + dX;
        newY = mHandles[h].getDisplayPoint().y + dY;
        mHandles[h].setDisplayPoint(newX, newY);

        h = SAW_BLADE_SIZE;
        newX = mHandles[h].getDisplayPoint().x + dX;
        newY = mHandles[h].getDisplayPoint().y + dY;
        mHandles[h].setDisplayPoint(newX, newY);

        h = BLADE_SIZE_LABEL;
        newX = mHandles[h].getDisplayPoint().x + dX;
        newY = mHandles[h].getDisplayPoint().y + dY;
        mHandles[h].setDisplayPoint(newX, newY);
    }


    private void plateauMoved(KeyLocations.Location keyPoint) {
        TibPlateauAxisLatVETProperties properties = (TibPlateauAxisLatVETProperties) getProperties();
        // Plateau moves are ignored once the user has turned off automatic positioning, for
        // example by dragging the blade.
        if (properties.isAutomaticPosition()) {
            boolean beLeftSide = getDisplaySide() == Side.LEFT;
            String cranKey = TPLOMeasurementWizardVET.getKeyPoint(105, beLeftSide);

            String caudKey = TPLOMeasurementWizardVET.getKeyPoint(104, beLeftSide);


            UPoint cran = getDrawingModel().getKeyLocation(cranKey).getPosition();
            UPoint caud = getDrawingModel().getKeyLocation(caudKey).getPosition();
            // The blade centre goes to the midpoint of the two plateau points: cranial (100, 40)
            // and caudal (60, 80) give (80, 60).
            UPoint midPlat = cran.midPoint(caud);

            repositionBlade(midPlat);
        }
    }

    private void repositionBlade(UPoint newCtr) {
        UPoint currBladeCenter = mHandles[SAW_BLADE_CTR].getUserPoint();
        // Skips the move when the centre is already there, so the handles are not set again
        // without a change.
        if (!currBladeCenter.equals(newCtr)) {
            // The offsets of the edge and dragger are taken before the centre moves, so both keep
            // their radius and direction around the new centre.
            UVector toEdge = new UVector(currBladeCenter,
                    mHandles[SAW_BLADE_SIZE].getUserPoint());
            UVector toDragger = new UVector(currBladeCenter,
                    mHandles[SAW_BLADE_DRAGGER].getUserPoint());

            mHandles[SAW_BLADE_CTR].setUserPoint(newCtr);
            mHandles[SAW_BLADE_SIZE].setUserPoint(toEdge.add(newCtr));
            mHandles[SAW_BLADE_DRAGGER].setUserPoint(toDragger.add(newCtr));
        }
    }

    /**
     * Private class to wrap around the altering of plateau points.
     */
    private static class PlateauPointObserver implements Observer, MTLDisposable {
        /**
         * The parent receives plateauMoved calls, and mKeyPoint is the location this observer is
         * registered with; mKeyPoint is null after dispose.
         */
        TibPlateauAxisLatVET mParent;
        KeyLocations.Location mKeyPoint;

        public PlateauPointObserver(TibPlateauAxisLatVET parent, KeyLocations.Location keyPoint) {
            mParent = parent;
            mKeyPoint = keyPoint;
            // Registration happens in the constructor, so every instance must be disposed to
            // detach it.
            mKeyPoint.addObserver(this);
        }

        //
        // Disposable
        //

        public void dispose() {
            // The null check lets dispose be called more than once without error.
            if (mKeyPoint != null) {
                mKeyPoint.deleteObserver(this);
                mKeyPoint = null;
            }
        }

        //
        // Observer
        //

        public void update(Observable o, Object arg) {
            // Reacts only when the notification argument is this exact Location object, so
            // notifications carrying other arguments are ignored.
            if (mKeyPoint == arg) {
                mParent.plateauMoved(mKeyPoint);
            }
        }
    } // Private class PlateauPointObserver.

}
