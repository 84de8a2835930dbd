/*
 * A veterinary planning wizard that measures the tibial plateau angle from five user-placed
 * handles: three on the talus outline and two at the ends of the tibial plateau. setDerived fits a
 * circle through the three talus points, places five derived handles (talus centre, plateau
 * midpoint, two guide ends, shaft perpendicular) and computes the angle, which
 * updateWizardMeasurements stores in degrees. Body drags pick a handle group by hit-testing the
 * boundaries that setDerived rebuilds in display coordinates. The group is then either translated,
 * or for the plateau pair, rotated about its midpoint. Handles live in mHandles, indexed by the
 * int constants below, and figures refer to them by those indices.
 */
package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.osteotomy.DeformityWizard;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class TPLOWizardVET extends DeformityWizard {

    // Resource Bundle for user-labels

    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.orthovet.wizard.osteotomy.ResBundle");
    /**
     * Used both as the toString result and as the resource key for the localized wizard name.
     */
    private static final String WIZARD_NAME = "TPA_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Indices into mHandles: 0 to 4 are placed by the user and tied to key points, 5 to 9 are
     * recomputed in setDerived. HANDLE_COUNT sizes the handle array passed to the superclass.
     */
    public static final int TALUS_CRANIAL = 0;
    public static final int TALUS_ARC = 1;
    public static final int TALUS_CAUDAL = 2;
    public static final int TIB_PLATEAU_CRAN = 3;
    public static final int TIB_PLATEAU_CAUD = 4;
    public static final int CENTER_TALUS = 5;
    public static final int SHAFT_PERP = 6;
    public static final int PLATEAU_MID = 7;

    public static final int TIB_GUIDE_CRAN = 8;
    public static final int TIB_GUIDE_CAUD = 9;
    public static final int HANDLE_COUNT = 10;
    /**
     * Which handle group a body drag moves; NO_DRAG means no group has been chosen yet.
     */
    public static final int NO_DRAG = 0;
    public static final int TALUS_DRAG = 1;
    public static final int KNEE_TIB_DRAG = 2;

    // Instance Variables
    private boolean mMeasuringLeft;
    /**
     * Plateau angle in radians from Geometry.angle; it keeps its previous value while the two
     * plateau points nearly coincide.
     */
    private transient double mTPA;
    /**
     * Hit areas in display coordinates, rebuilt at the end of each setDerived pass.
     */
    private transient Boundary mTalusBounds;
    private transient Boundary mKneeTibBounds;
    private transient Boundary mOtherBounds;
    protected transient int mDraggingComponent = NO_DRAG;
    /**
     * Offset from the group's reference handle to the grab point at drag start, so the handle
     * keeps that offset under the cursor while dragging.
     */
    protected transient DPoint mRefVect;
    protected transient boolean mRotating;


    public TPLOWizardVET(TemplatingView view, int id, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
        mRefVect = new DPoint();
    }

    /**
     * Unlike the other constructor this leaves mRefVect null; restoreToAction creates it.
     */
    public TPLOWizardVET() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    protected Species[] getAppropriateSpecies() {
        return Species.ANIMAL.getSingletonArray();
    }

    @Override
    public boolean canBeAddedManually() {
        return false;
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{TemplatingActivity.TPLO_ELECTIVE_VET, TemplatingActivity.TPLO_VET};
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.POSTOP};
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.ALL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    // Update the stored measurements with the current values.
    @Override
    public void updateWizardMeasurements() {
        if (getView() != null) {
            // Recomputed first so the stored value reflects the current handle positions.
            setDerived();
            // Converted to degrees before storing, e.g. 0.4363 rad becomes 25.0; 3 is passed as
            // the units argument.
            updateMeasurement(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, "TPA_preOp", Math.toDegrees(mTPA), 3, mResBundle);
        }
    }

    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.TIB_PLATEAU_ANGLE_VET);
    }

    @Override
    protected int getArchiveKey() {
        return VET_DEFORMITY_WIZ_TPLO_ARC;
    }

    @Override
    public void restoreToAction(Object view) {
        // Transient state is rebuilt, the drag vector and the figure list, before the superclass
        // restore runs.
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(view);
    }

    protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units) {
        updateMeasurement(key, nameKey, val, units, mResBundle);
    }

    /**
     * The label comes from resBundle via nameKey; the value is stored under key with this wizard's
     * laterality and uncalSpace().
     */
    protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units, OVResourceBundle resBundle) {
        TemplatingView view = getView();
        Measurements m = view.getMeasurements();
        MeasurementLaterality lat = getLaterality();
        String angleString = resBundle.getString(nameKey);
        m.addMeasurement(key, lat, view, angleString, val, uncalSpace(), units);
    }

    @Override
    protected void buildHandlesList(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        // Get the default locations for template picture
        TemplatingView view = getView();
        // One centimetre (10 mm) in user units, the scale for default positions here and for the
        // derived offsets in setDerived.
        double cm = view.getScaling().mmToUsr(10.0);
        URectangle img = getDrawingModel().getDisplayImageArea();
        TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, beLeftSide);
        // Create the Surfaces Handles List with the Handles it will use.
        mHandles[TALUS_CRANIAL] = new Handle(getDrawingModel(),
                getKeyPoint(TALUS_CRANIAL),
                defaults.getTalusCranialPoint());
        mHandles[TALUS_ARC] = new Handle(getDrawingModel(),
                getKeyPoint(TALUS_ARC),
                defaults.getTalusArcPoint());
        mHandles[TALUS_CAUDAL] = new Handle(getDrawingModel(),
                getKeyPoint(TALUS_CAUDAL),
                defaults.getTalusCaudalPoint());
        mHandles[TIB_PLATEAU_CRAN] = new Handle(getDrawingModel(),
                getKeyPoint(TIB_PLATEAU_CRAN),
                defaults.getPlateauCranialPoint());
        mHandles[TIB_PLATEAU_CAUD] = new Handle(getDrawingModel(),
                getKeyPoint(TIB_PLATEAU_CAUD),
                defaults.getPlateauCaudalPoint());

        mHandles[TIB_PLATEAU_CRAN].setDisplayStyle(Handle.PERISCOPE_STYLE);

        // Make talus points non-responsive
        mHandles[TALUS_CRANIAL].setRespondToKeyPoint(false);
        mHandles[TALUS_ARC].setRespondToKeyPoint(false);
        mHandles[TALUS_CAUDAL].setRespondToKeyPoint(false);

        // Derived handles get no starting position; setDerived places them. Guide and
        // shaft-perpendicular ends stay hidden, while the centre and midpoint show as crosshairs
        // the user cannot drag.
        mHandles[PLATEAU_MID] = new Handle(getDrawingModel());
        mHandles[CENTER_TALUS] = new Handle(getDrawingModel());

        mHandles[SHAFT_PERP] = new Handle(getDrawingModel());
        mHandles[TIB_GUIDE_CRAN] = new Handle(getDrawingModel());
        mHandles[TIB_GUIDE_CAUD] = new Handle(getDrawingModel());
        mHandles[TIB_GUIDE_CRAN].setVisible(false);
        mHandles[TIB_GUIDE_CAUD].setVisible(false);
        mHandles[SHAFT_PERP].setVisible(false);
        mHandles[CENTER_TALUS].setInteractive(false);
        mHandles[PLATEAU_MID].setInteractive(false);
        mHandles[CENTER_TALUS].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[PLATEAU_MID].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

        addFigures();
        // The range covers the five user-placed handles.
        enforceInitialVisibility(TALUS_CRANIAL, TIB_PLATEAU_CAUD);
    }


    @Override
    protected void setDerived() {
        if (getDrawingModel() != null) {
            double cm = getView().getScaling().mmToUsr(10.0);
            // calculated gruesome talus center stuff
            UCircle headCirc = new UCircle(mHandles[TALUS_CRANIAL].getUserPoint(),
                    mHandles[TALUS_ARC].getUserPoint(),
                    mHandles[TALUS_CAUDAL].getUserPoint());
            UPoint talus = headCirc.getCenter();
            mHandles[CENTER_TALUS].setUserPoint(talus);

            // set angle between plateau parallel lines
            UPoint tibPlatAnt = mHandles[TIB_PLATEAU_CRAN].getUserPoint();
            UPoint tibPlatPost = mHandles[TIB_PLATEAU_CAUD].getUserPoint();
            UPoint midPlateau = tibPlatAnt.midPoint(tibPlatPost);
            mHandles[PLATEAU_MID].setUserPoint(midPlateau);
            // When the plateau points nearly coincide their direction is undefined, so guides,
            // shaft perpendicular and mTPA keep their last values and only the midpoint moves.
            if (!tibPlatAnt.isCloseTo(tibPlatPost)) {
                double guideAngle;
                double perpAngle;
                // The quarter turn is added for a left display side and subtracted otherwise,
                // mirroring the construction with the image.
                boolean beLeft = getDisplaySide() == Side.LEFT;
                if (beLeft) {
                    guideAngle = tibPlatAnt.angle(tibPlatPost) + (Math.PI / 2.0);
                    perpAngle = talus.angle(midPlateau) + (Math.PI / 2.0);
                } else {
                    guideAngle = tibPlatAnt.angle(tibPlatPost) - (Math.PI / 2.0);
                    perpAngle = talus.angle(midPlateau) - (Math.PI / 2.0);

                }

                // Each guide end sits 2 cm from its plateau point, perpendicular to the plateau
                // line; with cm = 40 user units that is 80 units. These hidden handles are the far
                // ends of the guide-line figures.
                mHandles[TIB_GUIDE_CRAN].setUserPoint(
                        Geometry.getPolarPoint(tibPlatAnt, guideAngle, cm * 2.0));

                mHandles[TIB_GUIDE_CAUD].setUserPoint(
                        Geometry.getPolarPoint(tibPlatPost, guideAngle, cm * 2.0));

                // Placed 5 cm (200 units when cm = 40) from the plateau midpoint, perpendicular to
                // the talus-centre-to-midpoint axis.
                UPoint shaftPerp = midPlateau.polarPoint(
                        perpAngle,
                        cm * 5.0);

                mHandles[SHAFT_PERP].setUserPoint(shaftPerp);
                // Angle at the plateau midpoint between the caudal plateau point and the
                // perpendicular end, the same three handles the angle meter figure draws.
                mTPA = Geometry.angle(tibPlatPost, midPlateau, shaftPerp);
            }


            // Bounds are built after the derived handles are placed, because calcOtherBounds reads
            // CENTER_TALUS and PLATEAU_MID.
            calcTibPlateauBounds();
            calcTalusBounds();
            calcOtherBounds();
        }
    }

    @Override
    protected Boundary updateBounds() {
        // Derived handles and boundaries are refreshed first, so the union returned matches the
        // current handle positions.
        setDerived();

        Boundary bounds = new Boundary();
        bounds.addBoundary(mTalusBounds);
        bounds.addBoundary(mKneeTibBounds);
        bounds.addBoundary(mOtherBounds);
        return bounds;
    }

    @Override
    protected void updateFigureFlip(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        //update keys
        for (int hNum = TALUS_CRANIAL; hNum <= TIB_PLATEAU_CAUD; ++hNum) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // specialDrag selects rotation; it is kept for continueBodyDrag.
        mRotating = specialDrag;
        // A group is chosen only when none is active; clearBodyDrag or endBodyDrag resets it.
        if (mDraggingComponent == NO_DRAG) {

            // The talus area is tested first, so a grab where it overlaps the plateau area moves
            // the talus.
            if (mTalusBounds.contains(hitX, hitY)) {
                mDraggingComponent = TALUS_DRAG;
                mRefVect.x = hitX - mHandles[TALUS_CRANIAL].getDisplayPoint().x;
                mRefVect.y = hitY - mHandles[TALUS_CRANIAL].getDisplayPoint().y;
            } else if (mKneeTibBounds.contains(hitX, hitY)) {
                mDraggingComponent = KNEE_TIB_DRAG;
                // Rotation is about the midpoint of the two plateau handles in display
                // coordinates; mRefVect is not needed then and is left unchanged.
                if (specialDrag) {
                    DPoint center = mHandles[TIB_PLATEAU_CRAN].getDisplayPoint().
                            midPoint(mHandles[TIB_PLATEAU_CAUD].getDisplayPoint());
                    startRotate(hitX, hitY, center, new int[]{TIB_PLATEAU_CAUD, TIB_PLATEAU_CRAN});

                } else {
                    mRefVect.x = hitX - mHandles[TIB_PLATEAU_CRAN].getDisplayPoint().x;
                    mRefVect.y = hitY - mHandles[TIB_PLATEAU_CRAN].getDisplayPoint().y;
                }
            } else {
                // A grab outside both areas sets mDragState to 1 and leaves no group, so
                // continueBodyDrag moves nothing.
                mDragState = 1;
                mDraggingComponent = NO_DRAG;
            }
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // remember this has been manipulated
        setHasBeenManipulated(true);

        // With NO_DRAG no case matches: nothing moves, though the wizard is still marked as
        // manipulated.
        switch (mDraggingComponent) {
            case TALUS_DRAG:
                // Example: grabbed at (105,60) with the cranial talus handle at (100,50) gives
                // mRefVect (5,10); the cursor at (115,70) yields (15,20) minus (5,10), so the
                // talus moves by (10,10).
                DPoint refC = mHandles[TALUS_CRANIAL].getDisplayPoint();
                double relXC = (double) hitX - refC.x;
                double relYC = (double) hitY - refC.y;
                moveTalus(relXC - mRefVect.x,
                        relYC - mRefVect.y);
                break;
            case KNEE_TIB_DRAG:
                // mRotating holds the specialDrag flag from the startBodyDrag that chose this
                // group.
                if (mRotating) {
                    continueRotate(hitX, hitY);
                } else {
                    DPoint refT = mHandles[TIB_PLATEAU_CRAN].getDisplayPoint();
                    double relXT = (double) hitX - refT.x;
                    double relYT = (double) hitY - refT.y;
                    moveTibKnee(relXT - mRefVect.x,
                            relYT - mRefVect.y);

                }
                break;
        }
    }


    @Override
    protected void clearBodyDrag(boolean shiftDown) {
        mDraggingComponent = NO_DRAG;
    }

    @Override
    protected void endBodyDrag(boolean shiftDown) {
        mDraggingComponent = NO_DRAG;
    }


    /**
     * The ellipse over the circle's bounding square is the circle itself, so the whole talus disc
     * is a grab area; it uses display points, unlike the user-point circle in setDerived.
     */
    private void calcTalusBounds() {
        UCircle circ = new UCircle(mHandles[TALUS_CRANIAL].getDisplayPoint(),
                mHandles[TALUS_ARC].getDisplayPoint(),
                mHandles[TALUS_CAUDAL].getDisplayPoint());
        URectangle rect = circ.getBounds();
        Shape bounds = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        mTalusBounds = new Boundary(bounds);
    }

    /**
     * A closed two-point path encloses no area, so the stroked outline is added to give the
     * plateau line a grab width of the inherited stroke.
     */
    private void calcTibPlateauBounds() {
        GeneralPath path = new GeneralPath();
        DPoint tca = mHandles[TIB_PLATEAU_CRAN].getDisplayPoint();
        DPoint tcp = mHandles[TIB_PLATEAU_CAUD].getDisplayPoint();
        // construct line
        path.moveTo((float) tca.x, (float) tca.y);
        path.lineTo((float) tcp.x, (float) tcp.y);
        path.closePath();
        mKneeTibBounds = new Boundary(path);
        GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
        mKneeTibBounds.addPath(bounds);
    }

    /**
     * Only the stroked outline of the centre-to-midpoint line forms this hit area.
     */
    private void calcOtherBounds() {
        GeneralPath path = new GeneralPath();
        DPoint ch = mHandles[CENTER_TALUS].getDisplayPoint();
        DPoint ckt = mHandles[PLATEAU_MID].getDisplayPoint();
        // construct lines
        path.moveTo((float) ch.x, (float) ch.y);
        path.lineTo((float) ckt.x, (float) ckt.y);
        GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
        mOtherBounds = new Boundary(bounds);
    }


    //move the set points by the indicated amount
    private void moveTalus(double dX, double dY) {
        double newX;
        double newY;
        for (int i = TALUS_CRANIAL; i <= TALUS_CAUDAL; ++i) {
            newX = mHandles[i].getDisplayPoint().x + dX;
            newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    /**
     * Both plateau handles move by the same offset, so the plateau line keeps its length and
     * direction.
     */
    private void moveTibKnee(double dX, double dY) {
        for (int i = TIB_PLATEAU_CRAN; i <= TIB_PLATEAU_CAUD; ++i) {
            DPoint ref = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
        }
    }

    // Set-up our list of Figures
    private void addFigures() {
        // Figures refer to handles by index and read their positions when drawn, so they follow
        // setDerived without being rebuilt.
        mFigureList.addFigure(new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_TALUS, 0));
        addLineFig(PLATEAU_MID, SHAFT_PERP, Figure.DASHED_STYLE, null, 0.7f);
        addLineFig(CENTER_TALUS, PLATEAU_MID, Figure.STANDARD_STYLE, null, 1f);
        // The meter uses the same three handles, in the same order, as the mTPA calculation.
        mFigureList.addFigure(new AngleMeterFigure(SHAFT_PERP, PLATEAU_MID, TIB_PLATEAU_CAUD,
                mResBundle.getString("TPA_tip")));
        addLineFig(TIB_PLATEAU_CRAN, TIB_PLATEAU_CAUD, Figure.STANDARD_STYLE, null, 1);
        addLineFig(TIB_PLATEAU_CRAN, TIB_GUIDE_CRAN, Figure.GUIDE_LINE_STYLE, null, 1);
        addLineFig(TIB_PLATEAU_CAUD, TIB_GUIDE_CAUD, Figure.GUIDE_LINE_STYLE, null, 1);
    }

    private void addLineFig(int h1, int h2, int style, Color color, float transparency) {
        Figure fig = new LineFigure(h1, h2, style);
        // Transparency is applied only together with a non-null colour.
        if (color != null) {
            fig.setColor(color);
            fig.setStrokeTransparency(transparency);
        }
        mFigureList.addFigure(fig);
    }

    /**
     * Maps each user-placed handle and the current side to its key-point name; any other index
     * throws IllegalArgumentException.
     */
    private String getKeyPoint(int handle) {
        switch (handle) {
            case TALUS_CRANIAL:
                return mMeasuringLeft ? "TalusCranLeftVet"
                        : "TalusCranRightVet";
            case TALUS_ARC:
                return mMeasuringLeft ? "TalusDistLeftVet"
                        : "TalusDistRightVet";
            case TALUS_CAUDAL:
                return mMeasuringLeft ? "TalusCaudLeftVet"
                        : "TalusCaudRightVet";
            case TIB_PLATEAU_CRAN:
                return mMeasuringLeft ? "TibPlatCranLeftVet"
                        : "TibPlatCranRightVet";
            case TIB_PLATEAU_CAUD:
                return mMeasuringLeft ? "TibPlatCaudLeftVet"
                        : "TibPlatCaudRightVet";
            default:
                throw new IllegalArgumentException("Unsupported handle number" + handle);

        }
    }

}
