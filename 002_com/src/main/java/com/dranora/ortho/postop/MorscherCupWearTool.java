package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ParallelLinesException;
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
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Post-op cup wear tool.
 *
 * The femoral head is given by a three-point circle, and the cup by its two mouth points
 * (handles 3 and 4) together with a gap control line (handles 5 and 6). Two cup arcs are
 * fitted through the mouth points so that they touch the gap line; their centres are
 * handles 13 and 14, and handle 11 is the midpoint between them.
 *
 * Cup wear is reported as the distance between the cup centre (handle 11) and the
 * head centre (handle 12).
 */
public class MorscherCupWearTool extends PostOpWizard {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");

	/**
	 * Unlocalised name of the tool, also used as the resource key for the localised name
	 */
	private static final String TOOL_NAME = "Morscher_Cup_Wear_Tool";
	private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

        /*
	handles:
		0,  1,  2 = femoral head three-point circle.
		3,  4 = lateral and medial points of the cup mouth (key points).
		5,  6 = pivot and rotation point of the gap control line.
		7 = drag-all control point
		8,  9 = ends of the gap line, closest to the two cup arc centres
		10 = not positioned by this tool
		11 = cup centre, 12 = head centre
		13, 14 = centres of the lateral and medial cup arcs
	*/

    public static final int HEAD_A = 0;
    public static final int HEAD_B = 1;
    public static final int HEAD_C = 2;
    public static final int MOUTH_MAJOR_LAT = 3;
    public static final int MOUTH_MAJOR_MED = 4;
    /** Pivot of the gap control line; initially placed beside the centre of the cup mouth */
    public static final int GAP_CTRL_PIVOT = 5;
    public static final int GAP_CTRL_ROT = 6;
    public static final int DRAG_ALL = 7;
    /** Point on the gap line closest to CENTER_A */
    public static final int GAP_LAT = 8;
    /** Point on the gap line closest to CENTER_B */
    public static final int GAP_MED = 9;
    public static final int MOUTH_MINOR = 10;
    public static final int CUP_CENTER = 11;
    public static final int HEAD_CENTER = 12;
    /**The centre of the cup arc through MOUTH_MAJOR_LAT */
    public static final int CENTER_A = 13;
    /** The centre of the cup arc through MOUTH_MAJOR_MED */
    public static final int CENTER_B = 14;
    /**
     * Loops in this class rely on this order: 0 to 4 are key-point handles, 5 and 6 the gap
     * control, 7 DRAG_ALL, and 8 onwards are derived or unplaced.
     */
    public static final int HANDLE_COUNT = 15;
    /**
     * Constants indicating which part of the tool is being body-dragged.
     * The drag source is found by checking whether the cursor
     * is on the gap line or on one of the two cup arcs.
     */
    private static final int NO_DRAG = 0,
                            GAP_DRAG = 1,
                            CUP_LAT_DRAG = 2,
                            CUP_MED_DRAG = 3;

    /** flip state: true when measuring the left side */
    private boolean mMeasuringLeft;
    // non-persistent class variable; default value of zero means NO_DRAG
    private transient int mDraggingComponent = NO_DRAG;

	/**
	 * Circles which surround the arcs which make up the edges of a cup on either side
	 */
	private transient CircleFigure mCupCircleLATFig;
	private transient CircleFigure mCupCircleMEDFig;

    /** Display point last time a drag was processed */
    private transient DPoint mDragPrev;
	/** reference vector for use in translating point position */
	private transient DPoint mRefVect;

    // All the shapes in here are in screen coordinates
    /** The stroked gap line between GAP_LAT and GAP_MED */
    private transient Shape mGapBounds;
	/** The stroked lateral cup arc */
    private transient Shape mCircLATBounds;
	/** The stroked medial cup arc */
    private transient Shape mCircMEDBounds;

    /** Implanted femoral head diameter in millimetres */
    private transient double mHeadDiamMM;
    protected transient LineMeterFigure mWearLabel;

    /**
     * Create a new cup wear tool instance for the given laterality.
     * 
     * @param aParentView The view in which this tool will be created
     * @param aSourceImageIndex Identifier passed on to the wizard
     * @param aLaterality The laterality of the object which this tool represents.
     */
    public MorscherCupWearTool(TemplatingView aParentView, int aSourceImageIndex, MeasurementLaterality aLaterality) {
        super(TOOL_I18N_NAME, aParentView, HANDLE_COUNT, aSourceImageIndex, aLaterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /** Create a "blank" tool for use during restore */
    public MorscherCupWearTool() {
        super(TOOL_I18N_NAME);
    }

    /** return the unlocalised name to make it easy to identify this object when debugging */
    @Override
    public String toString() { return TOOL_NAME;}

    @Override
    protected int getArchiveKey() { return POSTOP_MORSCHER_CUP_WEAR_ARC; }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream aArchiveStream) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(aArchiveStream);
	// This tag must match the case read in restoreObjectArchiveData.
	aArchiveStream.writeBoolean(mMeasuringLeft, MORSCHER_CUP_WEAR_TOOL_FLIPPED_ARC);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restoreStream) throws OptionalDataException,
            ClassNotFoundException,
            IOException {
        // Archive entries are tagged. 9092 carries the flip state written by
        // saveObjectArchiveData, 9091 is skipped, and any other tag goes to the superclass.
        switch (restoreStream.getClassID()) {
            case MORSCHER_CUP_WEAR_TOOL_FMT_ARC:
                restoreStream.skipKnownObject();
                break;
            case MORSCHER_CUP_WEAR_TOOL_FLIPPED_ARC:
                mMeasuringLeft = restoreStream.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restoreStream);
                break;
        }
    }

    @Override
    public void restoreToAction(Object aParent) {
	// initialise non-persistent reference vector
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
        // Transient fields are not archived, so the figures are rebuilt here before the superclass
        // restore. This includes the arc figures that updateBounds reads.
        makeFigures();
        super.restoreToAction(aParent);
    }

    /**
     * Obtain the body axes to which this tool is specific.
     * 
     * @return Array containing a single <code>BodyAxis</code> instance.
     */
    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    /**
     * Return the lateralities for which this tool is displayable.
     * 
     * @return Array containing both laterality values.
     */
    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * Return the help context object for this wizard.
     * 
     * @return Help object which displays the help for this tool
     */
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP, HelpContextSectionID.MORSCHER_CUP_WEAR);
    }

    /**
     * Build the complete list of handles and associate them with the template.
     */
    @Override
    protected void buildHandlesList(boolean aMeasuringLeft) {
        // Stored first because getKeyPoint chooses key point names from it.
        mMeasuringLeft = aMeasuringLeft;
        mHandles[HEAD_A] = new Handle(getDrawingModel(), getKeyPoint(HEAD_A));
        mHandles[HEAD_B] = new Handle(getDrawingModel(), getKeyPoint(HEAD_B));
        mHandles[HEAD_C] = new Handle(getDrawingModel(), getKeyPoint(HEAD_C));
        mHandles[MOUTH_MAJOR_LAT] = new Handle(getDrawingModel(), getKeyPoint(MOUTH_MAJOR_LAT));
        mHandles[MOUTH_MAJOR_MED] = new Handle(getDrawingModel(), getKeyPoint(MOUTH_MAJOR_MED));

        UPoint ctr = Geometry.midPoint(mHandles[MOUTH_MAJOR_LAT].getUserPoint(), mHandles[MOUTH_MAJOR_MED].getUserPoint());
        double cupR = Geometry.distance(ctr, mHandles[MOUTH_MAJOR_LAT].getUserPoint());
        double mouthAng = Geometry.angle(ctr, mHandles[MOUTH_MAJOR_LAT].getUserPoint());
        // The pivot starts on the perpendicular through the mouth centre, at 95% of the mouth
        // half-width, on a side chosen by laterality. For example, a half-width of 20 puts it 19
        // from the centre.
        double gapCtrlAng = (mouthAng + (aMeasuringLeft ? Math.PI/2 : -Math.PI/2));
        UPoint gapCtr = Geometry.getPolarPoint(ctr, gapCtrlAng, cupR * .95);
        mHandles[GAP_CTRL_PIVOT] = new Handle(getDrawingModel(), gapCtr);
        // A negative step along mouthAng points from the lateral towards the medial mouth point.
        // The gap line therefore starts parallel to the mouth line and in the same direction, so
        // the two angles compared in findCenters start out equal.
        mHandles[GAP_CTRL_ROT] = new Handle(getDrawingModel(), Geometry.getPolarPoint(gapCtr, mouthAng, -cupR));
        mHandles[DRAG_ALL] = new Handle(getDrawingModel());
		// Must follow the creation of handles 0 to 4, whose points it reads.
		intialiseDragAll();
        // Handles from here on get their positions from setDerived, except MOUTH_MINOR.
        mHandles[GAP_LAT] = new Handle(getDrawingModel());
        mHandles[GAP_MED] = new Handle(getDrawingModel());
        mHandles[MOUTH_MINOR] = new Handle(getDrawingModel());
        mHandles[CUP_CENTER] = new Handle(getDrawingModel());
        mHandles[HEAD_CENTER] = new Handle(getDrawingModel());
        mHandles[CENTER_A] = new Handle(getDrawingModel());
        mHandles[CENTER_B] = new Handle(getDrawingModel());

        mHandles[HEAD_CENTER].setColor(Color.RED);
        mHandles[MOUTH_MAJOR_LAT].setColor(VIOLET_COLOR);
        mHandles[CENTER_A].setColor(VIOLET_COLOR);
        mHandles[MOUTH_MAJOR_MED].setColor(Color.GREEN);
        mHandles[CENTER_B].setColor(Color.GREEN);
        mHandles[DRAG_ALL].setColor(Color.BLUE);
        mHandles[GAP_CTRL_PIVOT].setColor(Color.BLUE);
        mHandles[GAP_CTRL_ROT].setColor(Color.BLUE);

        mHandles[HEAD_A].setVisible(false);
        mHandles[HEAD_B].setVisible(false);
        mHandles[HEAD_C].setVisible(false);
        mHandles[MOUTH_MINOR].setVisible(false);

        mHandles[CUP_CENTER].setInteractive(false);
        mHandles[HEAD_CENTER].setInteractive(false);
        mHandles[CENTER_A].setInteractive(false);
        mHandles[CENTER_B].setInteractive(false);

        mHandles[GAP_LAT].setVisible(false);
        mHandles[GAP_MED].setVisible(false);

        mHandles[CUP_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[HEAD_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CENTER_A].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CENTER_B].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[DRAG_ALL].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
        mHandles[GAP_CTRL_PIVOT].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[GAP_CTRL_ROT].setDisplayStyle(Handle.ROTATOR_STYLE);

        // makeFigures sets mCupCircleLATFig and mCupCircleMEDFig, which updateBounds reads.
        makeFigures();
        enforceInitialVisibility(0, DRAG_ALL);
    }

	/** 
	 * Send the actually measured values to the Measurements object
	 * of the view.
	 */
	@Override
	public void updateWizardMeasurements() {
		TemplatingView view = this.getView();
		// Without a view there is no Measurements object to record into.
		if (view == null) return;
		Measurements m = view.getMeasurements();
        double wear = Geometry.distance(mHandles[CUP_CENTER].getUserPoint(), mHandles[HEAD_CENTER].getUserPoint());
        Scaling scale = mHandles[HEAD_CENTER].getScaling();
        // Wear is measured in user units and converted to millimetres with the head-centre
        // handle's scaling.
        double wearMM = scale.usrToMm(wear);
        mHeadDiamMM = scale.usrToMm(2 * Geometry.distance(mHandles[HEAD_CENTER].getUserPoint(), mHandles[HEAD_A].getUserPoint()));
        m.addMeasurement(StaticMeasurementKey.POST_HEAD_DIAMETER_MKEY, getLaterality(), view,
                 mResBundle.getString("Implanted_Femoral_Head_Diam"), mHeadDiamMM, uncalSpace(), 1);
		m.addMeasurement(StaticMeasurementKey.POST_CUP_WEAR_AP_DISTANCE_MKEY, getLaterality(), view,
				mResBundle.getString("Cup_Wear_AP"), wearMM, uncalSpace(), 1);
	}

	private void makeFigures() {
		// make a line between the two handles of the gap control
        LineFigure gapCtrl = new LineFigure(GAP_CTRL_PIVOT, GAP_CTRL_ROT);
        gapCtrl.setColor(Color.BLUE);
        gapCtrl.setTransparency(0f, 0.2f);
		mFigureList.addFigure(gapCtrl);
		// make an arc representing the lateral end of the Major mouths of the cup
		mCupCircleLATFig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_A, MOUTH_MAJOR_LAT);
		mCupCircleLATFig.setColor(VIOLET_COLOR);
        mCupCircleLATFig.setArcHandles(MOUTH_MAJOR_LAT, GAP_LAT);
		mFigureList.addFigure(mCupCircleLATFig);
		// make an arc representing the Medial end of the Major mouths of the cup
		mCupCircleMEDFig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_B, MOUTH_MAJOR_MED);
		mCupCircleMEDFig.setColor(Color.GREEN);
        mCupCircleMEDFig.setArcHandles(MOUTH_MAJOR_MED, GAP_MED);
		mFigureList.addFigure(mCupCircleMEDFig);
        LineFigure gap = new LineFigure(GAP_LAT, GAP_MED);
		gap.setColor(Color.BLUE);
		mFigureList.addFigure(gap);
	}

    @Override
    protected double adjustWidth(URectangle userBounds, double min, double max) {
        final int MIN = 0, MAX = 1;
        final double BUF = .02; // margin kept at the far edge
        double[] range = { max, min }; // will find range of valid handles positions
        final int regHandleCount = 7; // only handles up to DRAG_ALL are clamped
        UPoint curr;
        double lo = 0.01,
                hi = userBounds.getWidth() - BUF;

        // position range at limits of allowed bounds
        for (int i = 0; i <= regHandleCount; i++) {
            curr = mHandles[i].getUserPoint();
            if (curr.x <= lo) {
                mHandles[i].setUserPoint(lo, curr.y);
                range[MIN] = lo;
            } else if (curr.x < range[MIN])
                range[MIN] = curr.x;
            if (curr.x >= hi) {
                mHandles[i].setUserPoint(hi, curr.y);
                range[MAX] = hi;
            } else if (curr.x > range[MAX])
                range[MAX] = curr.x;
        }// for
        return 0;
    }

    @Override
    protected double adjustHeight(URectangle userBounds, double min, double max) {
        final int MIN = 0, MAX = 1;
        final double BUF = .02; // margin kept at the far edge
        double[] range = { max, min }; // will find range of valid handles positions
        final int regHandleCount = 7; // only handles up to DRAG_ALL are clamped
        UPoint curr;
        double lo = 0.01,
                hi = userBounds.getHeight() - BUF;

        // position range at limits of allowed bounds
        for (int i = 0; i <= regHandleCount; i++) {
            curr = mHandles[i].getUserPoint();
            if (curr.y <= lo) {
                mHandles[i].setUserPoint(curr.x, lo);
                range[MIN] = lo;
            } else if (curr.y < range[MIN])
                range[MIN] = curr.y;
            if (curr.y >= hi) {
                mHandles[i].setUserPoint(curr.x, hi);
                range[MAX] = hi;
            } else if (curr.y > range[MAX])
                range[MAX] = curr.y;
        }// for
        return 0;
    }

    /**
     * Establish those values that are constrained and derived from key points and handles:
     * the head centre, the two cup arc centres, the gap line ends and the cup centre.
     */
    @Override
    protected void setDerived() {
        UPoint headA = mHandles[HEAD_A].getUserPoint(),
            headB = mHandles[HEAD_B].getUserPoint(),
            headC = mHandles[HEAD_C].getUserPoint();
        UCircle circH = new UCircle(headA, headB, headC);
        UPoint centerHead = circH.getCenter();
        mHandles[HEAD_CENTER].setUserPoint(centerHead);

        UPoint mouthMajorA = mHandles[MOUTH_MAJOR_LAT].getUserPoint(),
                gapCtrlA = mHandles[GAP_CTRL_PIVOT].getUserPoint(),
                mouthMajorB = mHandles[MOUTH_MAJOR_MED].getUserPoint(),
                gapCtrlB = mHandles[GAP_CTRL_ROT].getUserPoint();
        ULine gapLine = new ULine(gapCtrlA, gapCtrlB);
        mHandles[GAP_CTRL_ROT].setDisplayAngle((Math.PI/2 - Geometry.angle(gapCtrlA, gapCtrlB)));
        // Must run before the lines below, which read the two centres it sets.
        findCenters(mouthMajorA, gapCtrlA, mouthMajorB, gapCtrlB);
        UPoint ctrA = mHandles[CENTER_A].getUserPoint();
        mHandles[GAP_LAT].setUserPoint(gapLine.closestPoint(ctrA));
        UPoint ctrB = mHandles[CENTER_B].getUserPoint();
        mHandles[GAP_MED].setUserPoint(gapLine.closestPoint(ctrB));
        mHandles[CUP_CENTER].setUserPoint(Geometry.midPoint(ctrA, ctrB));
    }

    /**
     * Find the centres of the two cup arcs, each passing through its mouth point
     * and touching the gap line, so that the centres follow a rotated gap control.
     * @param mouthA lateral mouth point
     * @param gapCtrlA pivot of the gap control line
     * @param mouthB medial mouth point
     * @param GapCtrlB rotation point of the gap control line
     */
    private void findCenters(UPoint mouthA, UPoint gapCtrlA, UPoint mouthB, UPoint GapCtrlB) {
        ULine mouthLine, gapLine = new ULine(gapCtrlA, GapCtrlB);
        double r0, r1, sin, gapAngle = Geometry.angle(gapCtrlA, GapCtrlB), mouthAngle = Geometry.angle(mouthA, mouthB);

        // if they're close to being parallel,
        if (Geometry.closeTo(mouthAngle, gapAngle)) { // just use a "better than nothing" approach
            r0 = gapLine.distance(mouthA);
            // With parallel lines every mouth-line point is the same distance from the gap line,
            // so that distance is the radius of both arcs. Positive steps go from the lateral
            // towards the medial mouth point, and the medial centre takes a negative step, so both
            // centres move inwards along the mouth line.
            mHandles[CENTER_A].setUserPoint(Geometry.getPolarPoint(mouthA, mouthAngle, r0));
            mHandles[CENTER_B].setUserPoint(Geometry.getPolarPoint(mouthB, mouthAngle, -r0));

            // otherwise, find the displacement center of an arc to be tangential to a given line
        } else try {
                mouthLine = new ULine(mouthA, mouthB);
                UPoint crossing = Geometry.crossingPoint(mouthLine, gapLine);
                // A point on the mouth line at distance c from the crossing lies c·sin from the
                // gap line. An arc whose radius equals that distance touches the gap line.
                sin = Math.abs(Math.sin(gapAngle - mouthAngle));
                // avoid division by zero in (1 - sin)
                if (sin == 1)
                    sin = 1.000000001;
                // The nearer mouth point takes the (1 − sin) form and the farther one the (1 +
                // sin) form. The two branches differ only in which mouth point is which.
                if (Geometry.distance(crossing, mouthA) < Geometry.distance(crossing, mouthB)) {
                    // For the mouth point nearer the crossing, with d its distance from the
                    // crossing, r = d·sin/(1 − sin) is the solution of r = (d + r)·sin. For d = 10
                    // and sin = 0.5 this gives r = 10.
                    r0 = Geometry.distance(mouthA, crossing) * sin / (1 - sin);
                    mHandles[CENTER_A].setUserPoint(Geometry.getPolarPoint(mouthA, mouthAngle, r0));
                    // The other mouth point uses r = d·sin/(1 + sin), the solution of r = (d −
                    // r)·sin. For d = 10 and sin = 0.5 this gives r ≈ 3.33.
                    r0 = Geometry.distance(mouthB, crossing) * sin / (1 + sin);
                    mHandles[CENTER_B].setUserPoint(Geometry.getPolarPoint(mouthB, mouthAngle, -r0));
                } else {
                    r1 = Geometry.distance(mouthB, crossing) * sin / (1 - sin);
                    mHandles[CENTER_B].setUserPoint(Geometry.getPolarPoint(mouthB, mouthAngle, -r1));
                    r1 = Geometry.distance(mouthA, crossing) * sin / (1 + sin);
                    mHandles[CENTER_A].setUserPoint(Geometry.getPolarPoint(mouthA, mouthAngle, r1));
                }

            } catch (ParallelLinesException ex) {
                // lines treated as parallel: fall back to the same approach as above
                r0 = gapLine.distance(mouthA);
                // Reached when the try block throws ParallelLinesException. It uses the same
                // radius as the parallel branch.
                mHandles[CENTER_A].setUserPoint(Geometry.getPolarPoint(mouthA, mouthAngle, r0));
                mHandles[CENTER_B].setUserPoint(Geometry.getPolarPoint(mouthB, mouthAngle, -r0));
			}// catch
    }

    /** Update the hit-area of the visible boundary of the wizard which has just been modified. */
    @Override
    protected Boundary updateBounds() {
        // Derived handles are refreshed first so the hit shapes below match the current gap line
        // and arcs.
        setDerived();
        Boundary boundary = new Boundary();
        /**
         * process the clickable regions which we say are anywhere on the arcs
         * together with the gap line
         */
        mCircLATBounds = STROKE_FACTORY.createStrokedShape(mCupCircleLATFig.getShape(mHandles));
        mCircMEDBounds = STROKE_FACTORY.createStrokedShape(mCupCircleMEDFig.getShape(mHandles));
		GeneralPath gap = new GeneralPath();
        mGapBounds = gap;
        // The gap shape is built from display points because the hit tests in startBodyDrag use
        // screen coordinates.
        DPoint s = mHandles[GAP_LAT].getDisplayPoint(),
                e = mHandles[GAP_MED].getDisplayPoint();
        gap.moveTo((float) s.x, (float) s.y);
        gap.lineTo((float) e.x, (float) e.y);
        mGapBounds = STROKE_FACTORY.createStrokedShape(gap);
        boundary.addShape(mGapBounds);
        boundary.addShape(mCircLATBounds);
        boundary.addShape(mCircMEDBounds);
        return boundary;
    }

    /**
     * Updates the wizard if the model is monitor-flipped.
     * <ol>
     *   <li> Handles 0 to 4 are moved to the key points of the new side.
     *   <li> The gap control and drag-all handles are reflected across the
     *        flip axis of the model.
     * </ol>
     *
     * @param measuringLeft Specifies the laterality of the current template
     */
    @Override
    protected void updateFigureFlip(boolean measuringLeft) {
        // Set first because getKeyPoint chooses key point names from mMeasuringLeft.
        mMeasuringLeft = measuringLeft;
        for (int hNum = HEAD_A; hNum <= MOUTH_MAJOR_MED; hNum++)
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));

        ULine centerScreen = getDrawingModel().getFlipAxis();

        // these are all the handles which are reflected across the screen's flip axis...
        UPoint reflected;
        // Handles 5 to 7 have no key points, so they are mirrored across the flip axis instead.
        for (int hNum = GAP_CTRL_PIVOT; hNum <= DRAG_ALL; hNum++) {
          reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
          mHandles[hNum].setUserPoint(reflected);
        }
     }

	/**
	 * Obtain the key point name for the given handle.
	 * 
	 * @param aHandleIndex Index of one of the handles associated with a key point.
	 * @return The key point name.
	 */
    private String getKeyPoint(int aHandleIndex) {
        switch (aHandleIndex) {
            case HEAD_A:
                return mMeasuringLeft ? "FemHeadProsthesisLeftA" : "FemHeadProsthesisRightA";
            case HEAD_B:
                return mMeasuringLeft ? "FemHeadProsthesisLeftB" : "FemHeadProsthesisRightB";
            case HEAD_C:
                return mMeasuringLeft ? "FemHeadProsthesisLeftC" : "FemHeadProsthesisRightC";
            case MOUTH_MAJOR_LAT:
                return mMeasuringLeft ? "CupProsthesisMouthLATLeft" : "CupProsthesisMouthLATRight";
            case MOUTH_MAJOR_MED:
                return mMeasuringLeft ? "CupProsthesisMouthMEDLeft" : "CupProsthesisMouthMEDRight";
            default:
                // Only handles 0 to 4 are tied to key points.
                throw new IllegalArgumentException("Unsupported handle number");
        }// switch
    }

    /**
     * Start a handle drag. Dragging the drag-all or gap pivot handle records the start
     * point; dragging a cup mouth handle repositions the drag-all handle and moves the
     * gap pivot onto the gap line.
     * 
     * @param shiftDown <code>true</code> if shift is held down.
     * @param rightButton <code>true</code> if the right button is used.
     * @param hitX screen X coordinate of the drag start.
     * @param hitY screen Y coordinate of the drag start.
     */
    @Override
    protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        super.startHandleDrag(shiftDown, rightButton, hitX, hitY);
        if (mDragHandleIndex == DRAG_ALL)
            mDragPrev = new DPoint(hitX, hitY);
        else if (mDragHandleIndex == MOUTH_MAJOR_LAT || mDragHandleIndex == MOUTH_MAJOR_MED) {
            positionDragAll();
            // Puts the pivot on the gap line, midway between GAP_LAT and GAP_MED as last derived.
            // This keeps the gap control on the gap line while a mouth point moves.
            mHandles[GAP_CTRL_PIVOT].setUserPoint(Geometry.midPoint(mHandles[GAP_LAT].getUserPoint(), mHandles[GAP_MED].getUserPoint()));
        } else if (mDragHandleIndex == GAP_CTRL_PIVOT)
            mDragPrev = new DPoint(hitX, hitY);
    }

    /**
     * Continue a handle drag. The drag-all handle moves handles 0 to 6, the gap pivot
     * carries the rotation handle with it, and a cup mouth handle repositions the
     * drag-all handle and the gap pivot.
     * 
     * @param shiftDown <code>true</code> if shift is held down.
     * @param hitX screen X coordinate of the drag point.
     * @param hitY screen Y coordinate of the drag point.
     */
    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueHandleDrag(shiftDown, hitX, hitY);
        setHasBeenManipulated(true);
        if (mDragHandleIndex == DRAG_ALL) {
            // Moves by the cursor's step since the last event, then records the new cursor
            // position for the next step.
            moveAll(hitX - mDragPrev.x, hitY - mDragPrev.y);
            mDragPrev = new DPoint(hitX, hitY);
        } else if (mDragHandleIndex == MOUTH_MAJOR_LAT || mDragHandleIndex == MOUTH_MAJOR_MED) {
            positionDragAll();
            mHandles[GAP_CTRL_PIVOT].setUserPoint(Geometry.midPoint(mHandles[GAP_LAT].getUserPoint(), mHandles[GAP_MED].getUserPoint()));
        } else if (mDragHandleIndex == GAP_CTRL_PIVOT) {
            DPoint p = mHandles[GAP_CTRL_ROT].getDisplayPoint();
            // The rotation handle is shifted by the same cursor step, so the gap line keeps its
            // direction while the pivot is dragged.
            mHandles[GAP_CTRL_ROT].setDisplayPoint(p.x + hitX - mDragPrev.x, p.y + hitY - mDragPrev.y);
            mDragPrev = new DPoint(hitX, hitY);
        }// if
    }

    /**
     * Decide by hit detection whether the gap line or one of the cup arcs is being
     * dragged; otherwise the whole tool is dragged.
     *
     * @param aShiftDown <code>true</code> if shift is held down.
     * @param aRightButton <code>true</code> for a special drag.
     * @param aHitX screen X coordinate of the drag point.
     * @param aHitY screen Y coordinate of the drag point.
     */
    @Override
    protected void startBodyDrag(boolean aShiftDown, boolean aRightButton, int aHitX, int aHitY) {
        // The gap line is tested first, so where it overlaps an arc, a press there drags the gap.
        if (mGapBounds.contains(aHitX, aHitY)) {
            mDraggingComponent = GAP_DRAG;
            DPoint p = mHandles[GAP_CTRL_PIVOT].getDisplayPoint();
            // Offset of the press from the pivot. continueBodyDrag subtracts it, so the component
            // keeps its offset from the cursor instead of jumping onto it.
            mRefVect.x = aHitX - p.x;
            mRefVect.y = aHitY - p.y;

        } else if (mCircLATBounds.contains(aHitX, aHitY)) {
            mDraggingComponent = CUP_LAT_DRAG;
            DPoint p = mHandles[MOUTH_MAJOR_LAT].getDisplayPoint();
            mRefVect.x = aHitX - p.x;
            mRefVect.y = aHitY - p.y;

        } else if (mCircMEDBounds.contains(aHitX, aHitY)) {
            mDraggingComponent = CUP_MED_DRAG;
            DPoint p = mHandles[MOUTH_MAJOR_MED].getDisplayPoint();
            mRefVect.x = aHitX - p.x;
            mRefVect.y = aHitY - p.y;

        } else
            mDragState = 1;
    }

    /**
     * Move the gap control or one of the cup mouths so it keeps its offset from the cursor.
     *
     * @param aShiftDown <code>true</code> if shift is held down.
     * @param aHitX screen X coordinate of the drag point.
     * @param aHitY screen Y coordinate of the drag point.
     */
    @Override
    protected void continueBodyDrag(boolean aShiftDown, int aHitX, int aHitY) {
        setHasBeenManipulated(true);
        DPoint p;
        double relX, relY;
        switch (mDraggingComponent) {
            case GAP_DRAG :
                p = mHandles[GAP_CTRL_PIVOT].getDisplayPoint();
                relX = aHitX - p.x;
                relY = aHitY - p.y;
                // Example: pressed 3 px right of the pivot, cursor now 8 px right of it, so the
                // gap moves 5 px.
                moveGap(relX - mRefVect.x, relY - mRefVect.y);

                break;

            case CUP_LAT_DRAG :
                p = mHandles[MOUTH_MAJOR_LAT].getDisplayPoint();
                relX = aHitX - p.x;
                relY = aHitY - p.y;
                moveCupLAT(relX - mRefVect.x, relY - mRefVect.y);

                break;

            case CUP_MED_DRAG :
                p = mHandles[MOUTH_MAJOR_MED].getDisplayPoint();
                relX = aHitX - p.x;
                relY = aHitY - p.y;
                moveCupMED(relX - mRefVect.x, relY - mRefVect.y);

                break;

            default :
                break; // no dragging occurs in this case

        }
    }

    /**
     * Position the drag-all handle a short distance from the middle of the cup mouth,
     * on the side away from GAP_LAT.
     */
    private void positionDragAll() {
        final double offset = 0.05; // a small distance from the mouth centre
        UPoint mouthA = mHandles[MOUTH_MAJOR_LAT].getUserPoint();
        UPoint mouthB = mHandles[MOUTH_MAJOR_MED].getUserPoint();
        UPoint gap = mHandles[GAP_LAT].getUserPoint();

        // place the drag-all where it is easy to grab w/out accidentally manipulating other handles
        UPoint mid = Geometry.midPoint(mouthA, mouthB);
        // The two candidates lie 0.05 user units on either side of the mouth midpoint, on the
        // perpendicular to the mouth line. The one farther from GAP_LAT is kept.
        double ang = Geometry.angle(mouthA, mouthB) + Math.PI / 2; // perpendicular to the mouth line
        UPoint a = Geometry.getPolarPoint(mid, ang, offset);
        UPoint b = Geometry.getPolarPoint(mid, ang, -offset);
        // ...on the side further from the gap
        if (Geometry.distance(a, gap) > Geometry.distance(b, gap))
            mHandles[DRAG_ALL].setUserPoint(a);
        else
            mHandles[DRAG_ALL].setUserPoint(b);
    }

    /** private method for moving all points in an incremental amount along the given axes */
    private void moveAll(double relX, double relY) {
        DPoint p;
		final int CUP_GAP_MOVABLE_COUNT = 7; // move all handles before DRAG_ALL
        // Moves handles 0 to 6 only; DRAG_ALL itself is excluded. Handles from GAP_LAT on are
        // derived from the moved ones.
        for (int i = HEAD_A; i < CUP_GAP_MOVABLE_COUNT; i++) {
            p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + relX, p.y + relY);
        }
    }

    private void moveGap(double relX, double relY) {
        DPoint p;
        for (int i = GAP_CTRL_PIVOT; i <= GAP_CTRL_ROT; i++) {
            p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + relX, p.y + relY);
        }
    }

    private void moveCupLAT(double relX, double relY) {
        DPoint p = mHandles[MOUTH_MAJOR_LAT].getDisplayPoint();
        mHandles[MOUTH_MAJOR_LAT].setDisplayPoint(p.x + relX, p.y + relY);
    }

    private void moveCupMED(double relX, double relY) {
        DPoint p = mHandles[MOUTH_MAJOR_MED].getDisplayPoint();
        mHandles[MOUTH_MAJOR_MED].setDisplayPoint(p.x + relX, p.y + relY);
    }


	/**
	 * Initialise the position of the Drag All handle
	 */
	private void intialiseDragAll() {
        UPoint headA = mHandles[HEAD_A].getUserPoint();
        UCircle circ = new UCircle(headA, mHandles[HEAD_B].getUserPoint(), mHandles[HEAD_C].getUserPoint());
		UPoint headCenter = circ.getCenter();
        double headRadius = Geometry.distance(headCenter, headA);
		// direction from the mouth line towards the head centre, or zero if the centre lies on the line
		ULine mouthDiamLine = new ULine(mHandles[MOUTH_MAJOR_LAT].getUserPoint(), mHandles[MOUTH_MAJOR_MED].getUserPoint());
		UPoint pointOnMouthDiamLine = mouthDiamLine.closestPoint(headCenter);
		double angle = 0;
		// If the head centre lies on the mouth line there is no direction away from the line, so
		// angle 0 is used.
		if( pointOnMouthDiamLine.distance(headCenter) > 0) 
			angle = Geometry.angle(pointOnMouthDiamLine, headCenter);
		Scaling scale = getDrawingModel().getScaling();
		// A margin of 20 screen pixels, converted to user units through millimetres, so the gap
		// beside the head circle looks the same at any zoom.
		double extra = scale.mmToUsr(scale.pixToMm(20));
        // Placed at head radius plus margin from the head centre, on the side of the mouth line
        // where the head centre lies.
        UPoint dragAll = Geometry.getPolarPoint(headCenter, angle, headRadius+extra); // slightly outside the femoral head
        mHandles[DRAG_ALL].setUserPoint(dragAll); // place it on this angle 
	}
}
