/*
 * A leg length discrepancy wizard. The user places two ischium handles that define a reference
 * line, and two measurement handles that are dropped perpendicular onto that line. The signed
 * difference of the measurement handles' distances, in mm, is stored in mVal. All handles sit in
 * the inherited mHandles array, indexed by the constants below: indexes 0 to 3 are placed by the
 * user, and 4 to 8 are computed in setDerived and hidden. updateBounds calls setDerived before it
 * builds the hit shapes. startBodyDrag depends on the mTrLineBounds shape that updateBounds
 * stores. updateWizardMeasurements publishes the rounded mVal, and mVal and mMeasuringLeft are
 * written to the archive.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * a transischial line wizard for measuring leg length discrepancy.
 *
 * @see ProsthesisWizard
 */
public class TransischialWizard extends ProsthesisWizard {
    /**
     * Bundle shared by all instances. It supplies the wizard name, label tooltips and the wording
     * of the published measurements.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Transischial_Line_Wizard";
    /**
     * The localized name is looked up once, at class load, using WIZARD_NAME as the key. Both
     * constructors pass it to super, while toString returns the unlocalized key.
     */
    private static final String WIZARD_I18N_NAME;
    static {
        WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    }

    /**
     * Indexes into mHandles. Indexes 0 to 3 are placed by the user, and adjustWidth and
     * adjustHeight loop up to MEASURE_RIGHT on the basis of that order. Indexes 4 to 8 are hidden
     * and recomputed by setDerived.
     */
    public static final int ISCHIUM_LEFT = 0;
    public static final int ISCHIUM_RIGHT = 1;
    public static final int MEASURE_LEFT = 2;
    public static final int MEASURE_RIGHT = 3;
    public static final int PERP_LEFT = 4;
    public static final int PERP_RIGHT = 5;
    public static final int DIFF_MEASURE_POS = 6;
    public static final int GUIDE_LINE_LEFT = 7;
    public static final int GUIDE_LINE_RIGHT = 8;
    /**
     * Passed to super as the handle count, so it must stay one more than the highest handle index.
     */
    public static final int HANDLE_COUNT = 9;

    /**
     * Values of mDraggingComponent. TRANSISCHIAL_LINE_DRAG means the press hit the stroked ischium
     * line, so continueBodyDrag moves only the two ischium handles.
     */
    private static final int NO_DRAG = 0;
    private static final int TRANSISCHIAL_LINE_DRAG = 1;
    /**
     * Signed difference in mm between the measurement handles' distances. setDerived updates it
     * only for AP or PA views. It is archived, unlike the transient fields below.
     */
    private double mVal;
    /**
     * Set by buildHandlesList and updateFigureFlip, and archived.
     */
    private boolean mMeasuringLeft;
    protected transient LabelFigure mDiffLabel;
    /**
     * Offset from the ISCHIUM_LEFT display point to the press point at the start of a line drag.
     * continueBodyDrag uses it to keep the grabbed spot under the pointer.
     */
    private transient DPoint mRefVect;
    /**
     * Stroked outline of the ischium line from the last updateBounds call. startBodyDrag hit-tests
     * against it, so updateBounds must run before a drag starts.
     */
    private transient Shape mTrLineBounds;
    private transient int mDraggingComponent;

    /**
     * create a wizard to measure discrepancy between a patient's lower limb lengths.
     *
     * @param view the view the wizard is placed on
     * @param id the wizard's id
     */
    public TransischialWizard(TemplatingView view, int id) {
        // Registers the nine handles as a bilateral measurement and starts with no line drag, a
        // zero reference vector and a zero value.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, MeasurementLaterality.BILATERAL);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mVal = 0;
    }

    //normal constructor for reading in
    @SuppressWarnings("unused")
    public TransischialWizard() {
        // Used when reading from the archive. The transient fields keep their defaults, and
        // mRefVect stays null until restoreToAction runs.
        super(WIZARD_I18N_NAME);
    }

    public void moveNode(int nodeNum, DPoint newPos) {
        // Moves a single handle in display coordinates without recomputing the derived handles.
        // nodeNum must be from 0 to HANDLE_COUNT - 1.
        mHandles[nodeNum].setDisplayPoint(newPos);
    }


    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);

        // Base data is written first. The two keys written here are the ones that
        // restoreObjectArchiveData's switch recognizes.
        save.writeDouble(mVal, TRANS_WIZ_VAL_ARC);
        save.writeBoolean(mMeasuringLeft, TRANS_WIZ_FLIPPED_ARC);
    }

    @Override
    protected int getArchiveKey() {
        return WIZARD_TRANSISCHIAL_ARC;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
            ClassNotFoundException, IOException {
        // Each archived record is dispatched by its class ID. Format records are skipped, and any
        // ID not handled here falls through to the superclass, which restores the base fields the
        // same way.
        switch (restore.getClassID()) {
            case TRANS_WIZ_FMT_ARC:
                restore.skipKnownObject();
                break;
            case TRANS_WIZ_VAL_ARC:
                mVal = restore.readDouble();
                break;
            case TRANS_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // Rebuilds the transient state that the archive does not hold. makeLabels re-adds the
        // figures and recreates mDiffLabel before the superclass restores the action.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        makeLabels();
        super.restoreToAction(view);
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.TEMPLATING, WorkflowStage.POSTOP};
    }

    /**
     *  {@inheritDoc}
     */
     @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    /**
     *  {@inheritDoc}
     */
     @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[]{BodyArea.HIP, BodyArea.PELVIS};
    }

    /**
     *  {@inheritDoc}
     */
     @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{ PlanningActivity.PLANNING, TemplatingActivity.TOTAL_HIP_REPLACEMENT,
                TemplatingActivity.HIP_HEMI_ARTHROPLASTY, TemplatingActivity.HIP_RESURFACING,
                TemplatingActivity.FEMORAL_NECK_REPLACEMENT, PostOpActivity.ALL};
    }

    /**
     *  {@inheritDoc}
     */
     @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    /**
     *  {@inheritDoc}
     */
     @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /**
     * Context-sensitive help for the transischial wizard, adjusted for laterality
     */
     @Override
    public HelpContext getHelpContext() {
        HelpContextCategoryID categoryID = HelpContextCategoryID.PLANNING_WIZARDS;
        HelpContextSectionID sectionID = HelpContextSectionID.TRANSIS;
        HelpContextElementID elementID = HelpContextElementID.NONE;

        // Any side other than RIGHT counts as left. When the image is shown as the right side,
        // each handle's left and right help entries swap.
        boolean isLeft = (getDisplaySide() != Side.RIGHT);

        // The handle being dragged picks the help element. With no named handle, the element is
        // LINE_TL while the ischium line body is being dragged, and NONE otherwise.
        switch (mDragHandleIndex) {
            case MEASURE_LEFT:
                elementID = isLeft ?
                        HelpContextElementID.HANDLE_TROCHANTER_LEFT : HelpContextElementID.HANDLE_TROCHANTER_RIGHT;
                break;

            case MEASURE_RIGHT:
                elementID = isLeft ?
                        HelpContextElementID.HANDLE_TROCHANTER_RIGHT : HelpContextElementID.HANDLE_TROCHANTER_LEFT;
                break;

            case ISCHIUM_LEFT:
                elementID = isLeft ?
                        HelpContextElementID.HANDLE_ISHIUM_LEFT : HelpContextElementID.HANDLE_ISHIUM_RIGHT;
                break;

            case ISCHIUM_RIGHT:
                elementID = isLeft ?
                        HelpContextElementID.HANDLE_ISHIUM_RIGHT : HelpContextElementID.HANDLE_ISHIUM_LEFT;
                break;

            default:
                switch (mDraggingComponent) {
                    case TRANSISCHIAL_LINE_DRAG:
                        elementID = HelpContextElementID.LINE_TL;
                        break;

                    default:
                        break;
                }
        }

        return Help.getContextInstance(categoryID, sectionID, elementID);
    }


    @Override
    protected void buildHandlesList(boolean measuringLeft) {

        // The ischium handles are created first because their positions seed where the measurement
        // handles start.
        mMeasuringLeft = measuringLeft;

        mHandles[ISCHIUM_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
        mHandles[ISCHIUM_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");

        // cm is 10 mm in user units. Each anchor lies 5 cm outward along the ischium line past its
        // end, and each measurement handle starts 2 cm from its anchor at angle ang - π/2. For
        // example, with ang = 0, MEASURE_LEFT starts 5 cm before ISCHIUM_LEFT along the line,
        // offset 2 cm at -π/2.
        double cm = getDrawingModel().getScaling().mmToUsr(10);
        UPoint prevLeft = mHandles[ISCHIUM_LEFT].getUserPoint();
        UPoint prevRight = mHandles[ISCHIUM_RIGHT].getUserPoint();
        double ang = Geometry.angle(prevLeft, prevRight);
        UPoint anchorLeft = Geometry.getPolarPoint(prevLeft, ang, -5 * cm);
        UPoint anchorRight = Geometry.getPolarPoint(prevRight, ang, 5 * cm);

        mHandles[MEASURE_LEFT] = new Handle(getDrawingModel(), "HipTransverseMeasA",
                Geometry.getPolarPoint(anchorLeft, ang - (Math.PI / 2), 2 * cm));

        mHandles[MEASURE_RIGHT] = new Handle(getDrawingModel(), "HipTransverseMeasB",
                Geometry.getPolarPoint(anchorRight, ang - (Math.PI / 2), 2 * cm));

        mHandles[GUIDE_LINE_LEFT] = new Handle(getDrawingModel());

        mHandles[GUIDE_LINE_RIGHT] = new Handle(getDrawingModel());

        mHandles[PERP_LEFT] = new Handle(getDrawingModel());

        mHandles[PERP_RIGHT] = new Handle(getDrawingModel());

        mHandles[DIFF_MEASURE_POS] = new Handle(getDrawingModel());

        // These five handles only hold computed positions, so the user never sees or grabs them.
        mHandles[GUIDE_LINE_LEFT].setVisible(false);
        mHandles[GUIDE_LINE_RIGHT].setVisible(false);
        mHandles[PERP_LEFT].setVisible(false);
        mHandles[PERP_RIGHT].setVisible(false);
        mHandles[DIFF_MEASURE_POS].setVisible(false);

        // Only the four user-placed handles, ISCHIUM_LEFT through MEASURE_RIGHT, get the initial
        // visibility treatment.
        makeLabels();
        enforceInitialVisibility(ISCHIUM_LEFT, MEASURE_RIGHT);
    }



    @Override
    public void updateWizardMeasurements() {
        TemplatingView view = getView();

        if (view != null) {
            Measurements m;
            m = view.getMeasurements();
            // The value is rounded to whole mm, and the signed right-leg excess is recorded every
            // time. A discrepancy message needs a rounded magnitude of at least 1. For example,
            // mVal = -1.6 rounds to -2 and is reported as 2 with the "shorter/longer" wording,
            // while -0.5 rounds to 0 and gives "same length".
            double roundedVal = (double) Math.round(mVal);

            m.addMeasurement(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY, MeasurementLaterality.RIGHT, view,
                    null, roundedVal, uncalSpace());

            if (roundedVal >= 1) {
                String msgText;
                // When getTemplateSideID returns 3, the message is phrased about the left leg
                // instead of the right.
                if (view.getTemplateSideID() == 3) {
                    msgText = mResBundle.getString("Left_leg_shorter_than");
                } else {
                    msgText = mResBundle.getString("Right_leg_longer_than");
                }
                m.addMeasurement(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY, getLaterality(), view,
                        msgText, roundedVal, uncalSpace());
            } else if (roundedVal <= -1) {
                String msgText;
                if (view.getTemplateSideID() == 3) {
                    msgText = mResBundle.getString("Left_leg_longer_than");
                } else {
                    msgText = mResBundle.getString("Right_leg_shorter_than");
                }
                m.addMeasurement(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY, getLaterality(), view,
                        msgText, -roundedVal, uncalSpace());
            } else {
                m.addMeasurement(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY, getLaterality(), view,
                        mResBundle.getString("Legs_same_length"), 0.0, uncalSpace());
            }

            // The sagittal angle comes from the left measurement handle and its foot on the
            // reference line, in mm. The points are swapped so that lower has the smaller y, which
            // makes the angle independent of which point is higher.
            MPoint upper = mHandles[MEASURE_LEFT].getMmPoint();
            MPoint lower = mHandles[PERP_LEFT].getMmPoint();
            if (lower.y > upper.y) {
                MPoint tmp = upper;
                upper = lower;
                lower = tmp;
            }
            // Coincident points give no direction, so the angle is not recorded in that case.
            if (lower.distance(upper) > 0) {
                double sagitalAngle = Geometry.angle(lower, upper);
                m.addMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY, getLaterality(), view,
                        null, Math.toDegrees(sagitalAngle), uncalSpace(), 3);
            }
        }
    }

    @Override
    protected boolean isMeasurementsActive() {
        return true;
    }

    public void finishIncrementalCreation() {
        update(null, null);
    }

    @SuppressWarnings("WeakerAccess")
    private void makeLabels() {
        // Figures refer to handles by index. The two outer segments extend the ischium line to the
        // guide points at the image edges. mDiffLabel starts with placeholder text until
        // setDerived forces a value.
        mFigureList.addFigure(new LineFigure(GUIDE_LINE_LEFT, ISCHIUM_LEFT, true));
        mFigureList.addFigure(new LineFigure(ISCHIUM_LEFT, ISCHIUM_RIGHT));
        mFigureList.addFigure(new LineFigure(ISCHIUM_RIGHT, GUIDE_LINE_RIGHT, true));
        mFigureList.addFigure(new LineFigure(MEASURE_LEFT, PERP_LEFT, true));
        mFigureList.addFigure(new LineFigure(MEASURE_RIGHT, PERP_RIGHT, true));
        mDiffLabel = new LabelFigure(DIFF_MEASURE_POS, new MeterDisplay("???"));
        mDiffLabel.setToolTipText(mResBundle.getString("Difference_in_Leg"));
        mFigureList.addFigure(mDiffLabel);
    }

    @Override
    protected double adjustWidth(URectangle userBounds, double minX, double maxX) {
        // Clamps the x of the four user-placed handles into [0.01, width - 0.02]. For example,
        // with width 1.0, a handle at x = 0.99 is moved to 0.98. Handles with indexes 4 to 8 are
        // not touched here because setDerived recomputes them. Returns 0.
        double clipLo = 0.01;
        double clipHi = userBounds.getWidth() - 0.02;
        double newMin = maxX, newMax = minX;
        for (int i = 0; i <= MEASURE_RIGHT; ++i) {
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
        return 0;
    }

    @Override
    protected double adjustHeight(URectangle userBounds, double minY, double maxY) {
        // Same clamping as adjustWidth, applied to y against the bounds' height. For example, with
        // height 2.0, a handle at y = 0.005 is moved to 0.01. Returns 0.
        double clipLo = 0.01;
        double clipHi = userBounds.getHeight() - 0.02;
        double newMin = maxY, newMax = minY;
        for (int i = 0; i <= MEASURE_RIGHT; ++i) {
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
        return 0;
    }


    @SuppressWarnings("WeakerAccess")
    @Override
    protected void setDerived() {
        UPoint pelvLeft = mHandles[ISCHIUM_LEFT].getUserPoint();
        UPoint pelvRight = mHandles[ISCHIUM_RIGHT].getUserPoint();
        URectangle screen = getDrawingModel().getPad().getDisplayImageArea();
        // When the two ischium points are close, the line is built from pelvLeft and 0.0. This
        // avoids building a line from two nearly equal points.
        ULine refLine = pelvLeft.isCloseTo(pelvRight) ? new ULine(pelvLeft, 0.0) : new ULine(pelvLeft, pelvRight);

        // The guide handles move only when the line crosses the image area exactly twice. The
        // crossing with the larger x goes to GUIDE_LINE_LEFT. Otherwise the guide handles keep
        // their previous positions.
        UPoint[] ends = screen.crossingPoints(refLine);

        if (ends.length == 2) {
            if (ends[0].x > ends[1].x) {
                mHandles[GUIDE_LINE_LEFT].setUserPoint(ends[0]);
                mHandles[GUIDE_LINE_RIGHT].setUserPoint(ends[1]);
            } else {
                mHandles[GUIDE_LINE_LEFT].setUserPoint(ends[1]);
                mHandles[GUIDE_LINE_RIGHT].setUserPoint(ends[0]);
            }
        }


        // Feet of the perpendiculars from the measurement handles to the reference line. The label
        // handle starts midway between them and may be moved again below.
        mHandles[PERP_LEFT].setUserPoint(refLine.closestPoint(mHandles[MEASURE_LEFT].getUserPoint()));
        mHandles[PERP_RIGHT].setUserPoint(refLine.closestPoint(mHandles[MEASURE_RIGHT].getUserPoint()));
        mHandles[DIFF_MEASURE_POS].setUserPoint(Geometry.midPoint(mHandles[PERP_LEFT].getUserPoint(),
                mHandles[PERP_RIGHT].getUserPoint()));

        XrayView plane = getView().getCurrentXrayView();
        // The value and label are computed only for AP or PA views. In other views, mVal and the
        // label keep their last state.
        if (mDiffLabel != null && (plane == XrayView.AP || plane == XrayView.PA)) {
            // Both distances are measured from one line parallel to the reference line, through
            // the fixed point (100, 100), and then subtracted. PA reverses the subtraction. For
            // example, in AP with a right distance of 30 and a left distance of 25 user units, the
            // offset is 5 and mVal = usrToMm(5).
            ULine measurementLine = refLine.parallelThroughPoint(new UPoint(100, 100));
            double rightOffset = measurementLine.distance(mHandles[MEASURE_RIGHT].getUserPoint());
            double leftOffset = measurementLine.distance(mHandles[MEASURE_LEFT].getUserPoint());

            double offset;
            if (plane == XrayView.AP) {
                offset = rightOffset - leftOffset;
            } else {
                offset = leftOffset - rightOffset;
            }

            Scaling scale = mHandles[DIFF_MEASURE_POS].getScaling();
            mVal = scale.usrToMm(offset);

            // Half the label size plus 10 in each dimension, converted to a user vector. Its
            // length is how far past an ischium point the label is placed, so the label clears the
            // line end.
            DDimension labelSize = new DDimension(mDiffLabel.getLabelSize());
            labelSize.width = (labelSize.width / 2) + 10;
            labelSize.height = (labelSize.height / 2) + 10;
            UDimension uVector = scale.iDTransform(labelSize);
            double offs = uVector.getLength();

            double roundedVal = (double) Math.round(mVal);
            // screenLeftMeter lies offs beyond pelvRight, continuing the left-to-right direction.
            // screenRightMeter lies offs beyond pelvLeft, continuing the opposite direction.
            UPoint screenLeftMeter = Geometry.getPolarPoint(pelvRight, Geometry.angle(pelvLeft, pelvRight), offs);
            UPoint screenRightMeter = Geometry.getPolarPoint(pelvLeft, Geometry.angle(pelvRight, pelvLeft), offs);

            // The label shows the magnitude. The sign is conveyed by which end the label sits at
            // and by its tooltip, and a zero value puts the label midway between the ischium
            // points.
            if (roundedVal > 0) {
                mHandles[DIFF_MEASURE_POS].setUserPoint((plane == XrayView.AP) ? screenLeftMeter : screenRightMeter);
                mDiffLabel.setForcedText(Measurements.formatValue(roundedVal, 1, true));
                mDiffLabel.setToolTipText(mResBundle.getString("Length_in_mm_that_the"));
            } else if (roundedVal < 0) {
                mHandles[DIFF_MEASURE_POS].setUserPoint((plane == XrayView.AP) ? screenRightMeter : screenLeftMeter);
                mDiffLabel.setForcedText(Measurements.formatValue(-roundedVal, 1, true));
                mDiffLabel.setToolTipText(mResBundle.getString("Length_in_mm_that_the1"));
            } else {
                mHandles[DIFF_MEASURE_POS].setUserPoint(Geometry.midPoint(pelvLeft, pelvRight));
                mDiffLabel.setForcedText(Measurements.formatValue(0.0, 1, true));
                mDiffLabel.setToolTipText(mResBundle.getString("Legs_same_length"));
            }
        }
    }



    @SuppressWarnings("WeakerAccess")
    @Override
    protected Boundary updateBounds() {
        // Derived handles are refreshed first so that the stroked segments below use their current
        // positions.
        setDerived();

        Boundary boundary = new Boundary();

        GeneralPath path = new GeneralPath();
        DPoint p = mHandles[MEASURE_LEFT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[PERP_LEFT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        boundary.addShape(STROKE_FACTORY.createStrokedShape(path));

        path = new GeneralPath();
        p = mHandles[MEASURE_RIGHT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[PERP_RIGHT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        boundary.addShape(STROKE_FACTORY.createStrokedShape(path));

        path = new GeneralPath();
        p = mHandles[ISCHIUM_LEFT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[ISCHIUM_RIGHT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        // The ischium stroke is kept separately so that startBodyDrag can tell a line grab from a
        // grab of the whole wizard.
        mTrLineBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(mTrLineBounds);

        return boundary;
    }

    @Override
    protected void updateFigureFlip(boolean measuringLeft) {
        mMeasuringLeft = measuringLeft;
    }


    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // A press on the stroked ischium line starts a line drag and records the grab offset. Any
        // other press sets mDragState to 1 with NO_DRAG, which continueBodyDrag's switch ignores.
        if (mTrLineBounds.contains(hitX, hitY)) {
            mDraggingComponent = TRANSISCHIAL_LINE_DRAG;
            DPoint pointA = mHandles[ISCHIUM_LEFT].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        } else {
            // drag the whole wizard
            mDraggingComponent = NO_DRAG;
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // Marked as manipulated on every drag step, including NO_DRAG steps.
        setHasBeenManipulated(true);

        switch (mDraggingComponent) {
            case TRANSISCHIAL_LINE_DRAG:
                DPoint pointA = mHandles[ISCHIUM_LEFT].getDisplayPoint();
                double relX = hitX - pointA.x;
                double relY = hitY - pointA.y;
                // The move equals the pointer's current offset from ISCHIUM_LEFT minus the grab
                // offset. For example, a grab offset of (10, 0) and a current offset of (13, 4)
                // move the line by (3, 4). The next event then sees offset (10, 0) and moves
                // nothing.
                moveTransischialLine(relX - mRefVect.x, relY - mRefVect.y);
                break;
            default:
                break;
        }
    }


    /**
     * Both ischium handles are shifted by the same display delta, which keeps the line's angle and
     * length. The measurement handles stay put, so their perpendicular feet change on the next
     * setDerived.
     */
    private void moveTransischialLine(double dX, double dY) {
        DPoint p1 = mHandles[ISCHIUM_LEFT].getDisplayPoint();
        mHandles[ISCHIUM_LEFT].setDisplayPoint(p1.x + dX, p1.y + dY);
        DPoint p2 = mHandles[ISCHIUM_RIGHT].getDisplayPoint();
        mHandles[ISCHIUM_RIGHT].setDisplayPoint(p2.x + dX, p2.y + dY);
    }
}
