/*
 * Provides an interactive hip-planning overlay on an x-ray view. The user places three points on
 * the acetabulum, four corners of a box along the femoral canal and a line across the ischia. From
 * these the wizard derives the head circle, canal axis, offset, neck line, canal widths and the
 * leg-length difference. All positions live in the inherited mHandles array, indexed by the
 * constants below. setDerived recomputes every derived handle and is run through updateBounds,
 * whose shapes drive hit-testing in startBodyDrag; updateWizardMeasurements then reads handle
 * pairs in millimetres into the view's Measurements. Archived fields come back through
 * restoreObjectArchiveData, and restoreToAction must then rebuild the transient figures.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.figure.ButtonDisplay;
import com.dranora.ortho.figure.ButtonFigure;
import com.dranora.ortho.figure.CircleMeterFigure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.imagefeaturefinder.FemoralShaftFinder;
import com.dranora.ortho.imagefeaturefinder.VerticalShaftExtractor;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This wizard aids in fitting an endoprothesic stem into the femur.
 */
public class HipAutomaticWizard extends ProsthesisWizard {

    /**
     * The wizard specific resource bundle residing under the
     * java package name of the class.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    /**
     * Serves both as the resource key for the translated wizard name and as the string returned by
     * toString.
     */
    private final static String WIZARD_NAME = "Hip_Automatic_Wizard";
    private final static String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Kept in radians, so the 135 degree value is converted once here rather than at each use.
     */
    public static final double DEFAULT_HIP_NECK_ANGLE = Math.toRadians( 135.0);

    /**
     * Indices into mHandles. Several loops rely on contiguous runs: 0 to 3 are the four canal box
     * corners (moveFemoralNet, startRotate, rotate), 4 to 6 are the acetabular points (loops from
     * ACETABULUM_A to ACETABULUM_C), and updateFigureFlip remaps 0 through ACETABULUM_C.
     * Renumbering must keep those runs intact.
     */
    private static final int SHAFT_LOW_MEDIAL = 0;
    private static final int SHAFT_LOW_LATERAL = 1;
    private static final int SHAFT_HI_MEDIAL = 2;
    private static final int SHAFT_HI_LATERAL = 3;
    private static final int ACETABULUM_A = 4;
    private static final int ACETABULUM_B = 5;
    private static final int ACETABULUM_C = 6;
    private static final int ISCHIUM_LEFT = 7;
    private static final int ISCHIUM_RIGHT = 8;
    private static final int LESSER_TROCH_LEFT = 9;
    private static final int LESSER_TROCH_RIGHT = 10;
    private static final int LEG_DISCREPANCY = 11;
    private static final int TRANSISHIAL_LEFT = 12;
    private static final int TRANSISHIAL_RIGHT = 13;
    private static final int TROCH_CLOSE_L = 14;
    private static final int TROCH_CLOSE_R = 15;
    private static final int NECK_ANGLE_VERTEX = 16;
    private static final int ACETABULAR_CENTER_ROTATION = 17;
    private static final int OFFSET_MEASURE = 18;
    private static final int ACETABULUM_OPPOSITE_A = 19;
    private static final int CENTER_LINE_LO = 20;
    private static final int CENTER_LINE_HI = 21;
    private static final int SHAFT_MEASURE_LAT = 22;
    private static final int SHAFT_MEASURE_MED = 23;
    private static final int SHAFT_MEASURE_MID = 24;
    private static final int SHAFT_DIAM_DISPLAY = 25;
    private static final int PLUG_MEASURE_LAT = 26;
    private static final int PLUG_MEASURE_MED = 27;
    private static final int TEMPLATE_NOW_BUTTON = 28;
    private static final int FEMORAL_CANAL_BUTTON = 29;
    /**
     * Passed to the parent constructor as the size of mHandles, so it must stay one past the
     * largest index above.
     */
    private static final int HANDLE_COUNT = 30;

    /**
     * Values for mDraggingComponent. startBodyDrag sets one, continueBodyDrag and getHelpContext
     * read it, and endBodyDrag, endDrag and startHandleDrag put it back to NO_DRAG.
     */
    private static final int NO_DRAG = 0;
    private static final int ACETABULUM_DRAG = 1;
    private static final int CANAL_DRAG = 2;
    private static final int TL_LINE_DRAG = 3;

    /**
     * Selects the left or right key point names in getKeyPoint and which lesser trochanter handle
     * anchors the buttons and the shaft finder; it is archived.
     */
    private boolean mMeasuringLeft;
    /**
     * Canal axis between the clipped CENTER_LINE_LO and CENTER_LINE_HI points, rebuilt in each
     * setDerived and used by getConstrainedPoint to snap the neck vertex.
     */
    private ULine mFemoralCanalCenter;
    private double mStemLength;

    /**
     * Becomes true as soon as the user drags an acetabular handle or the circle body, and is
     * archived with the wizard.
     */
    private boolean mUserHasSetAcetabulum;

    /**
     * Tracks whether the canal box is shown and how it was placed. Archive keys are explicit
     * instead of ordinal-based, so reordering the constants does not change values already saved.
     */
    private enum CANAL_BOX_STATE {
        HIDE(0),
        NOT_FOUND(1),
        FOUND(2),
        USER_POSITIONED(3);

        private final int mArchiveKey;

        CANAL_BOX_STATE(int key) { mArchiveKey = key; }

        private int getArchiveKey() { return mArchiveKey; }

        /**
         * Only FOUND and USER_POSITIONED count, which gates the four canal measurements and
         * whether Template Now reruns the shaft finder.
         */
        private boolean success() {
            return (this == FOUND) || (this == USER_POSITIONED);
        }

        /**
         * Linear search over the constants; an unknown key yields null, which
         * restoreObjectArchiveData turns into an exception.
         */
        private static CANAL_BOX_STATE getStateForArchiveKey(int key) {
            CANAL_BOX_STATE found = null;
            CANAL_BOX_STATE values[] = values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].mArchiveKey == key) {
                    found = values[i];
                    break;
                }
            }
            return found;
        }
    }

    /**
     * Starts at HIDE, so the box, axis, offset and neck figures stay hidden and the box hit area
     * is empty until the finder runs, a drag places the box or a saved state is restored.
     */
    private CANAL_BOX_STATE mCanalBoxState = CANAL_BOX_STATE.HIDE;
    /**
     * Radius in user units from calcAcetabularCircle, used for the hit ellipse and to normalise
     * the vectors of a special drag.
     */
    private double mAcetabularRadius;
    /**
     * Offsets of ACETABULUM_A, B and C from the centre divided by the radius, captured when a
     * special drag starts; expandAcetabularCircle scales them to the new radius. Saved one record
     * per element.
     */
    private UVector[] mAcetabularCircVec;
    /**
     * Circle centre captured at the start of a special drag; it stays fixed while the circle grows
     * or shrinks around it.
     */
    private UPoint mAcetabularCenterRef;

    /**
     * The fields marked transient are figures, hit shapes and drag state that are rebuilt by
     * addFigures, setDerived and the drag methods instead of being restored.
     */
    private transient LineFigure mCanalAxis;
    private transient PolygonFigure mCanalBoxOutline;
    private transient LineMeterFigure mShaftDiamMeasure;
    private transient LineMeterFigure mOffsetMeasure;
    private transient LineFigure mNeckAxisFigure;
    private transient Ellipse2D.Double mAcetabularBounds;
    private transient Boundary mFemoralBounds;
    private transient GeneralPath mGuideBounds;
    private transient Shape mTransischialLineBounds;
    /**
     * True while a shift or special drag rotates the canal box, so continueBodyDrag rotates
     * instead of translating and the end-of-drag methods call endRotate.
     */
    private transient boolean mRotatingFemoral = false;
    private transient CircleMeterFigure mAcetabularFigure;
    /**
     * Signed difference in millimetres computed in setTransichialDerived; the wizard's own archive
     * stream stores and restores it even though the field is transient.
     */
    private transient double mLegDiscrepancyVal;
    private transient LabelFigure mLegDiscrepancyLabel;
    private transient ButtonFigure mAutoCanalButton;
    private transient ButtonFigure mTemplateNowButton;
    /**
     * Kept after a run so drawDiagnostics can paint its results; it is disposed before a
     * replacement is created and in dispose.
     */
    private transient FemoralShaftFinder mShaftFinder;
    /**
     * Display-pixel offsets between the press point and the anchor handle of the dragged part,
     * captured at drag start so later moves preserve that offset.
     */
    private transient DPoint mAcetabularRefVect;
    private transient DPoint mFemRefVect;
    private transient DPoint mTransIschialRefVect;
    private transient int mDraggingComponent;
    private transient boolean mSpecialDrag;


    /**
     * Creates a live wizard and initialises the drag state and reference vectors that the
     * no-argument constructor leaves for restoreToAction.
     */
    public HipAutomaticWizard(TemplatingView view,
                              int id,
                              MeasurementLaterality lat)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT,
                        id, lat);
        mDraggingComponent = NO_DRAG;
        mAcetabularRefVect = new DPoint();
        mFemRefVect = new DPoint();
        mTransIschialRefVect = new DPoint();
        mSpecialDrag = false;
        // Default stem length; it is archived and restored but not otherwise used in the methods
        // here.
        mStemLength = 0.400;
    }

    /**
     * Used when restoring from an archive; the transient drag fields stay unset until
     * restoreToAction creates them.
     */
    public HipAutomaticWizard()
    {
        super(WIZARD_I18N_NAME);
    }

    /* Overriding methods: */

    /**
     * See parent class for javadoc.
     */
    @Override
    public void dispose()
    {
        // The parent is disposed first, then the finder's own resources are released and figure
        // and shape references are dropped.
        super.dispose();
        if (mShaftFinder != null) {
            mShaftFinder.dispose();
            mShaftFinder = null;
        }
        mAcetabularCircVec = null;
        mAcetabularFigure = null;
        mLegDiscrepancyLabel = null;
        mAutoCanalButton = null;
        mTemplateNowButton = null;
        mFemoralBounds = null;
        mGuideBounds = null;
        mTransischialLineBounds = null;
    }

    public String toString()
    {
        return WIZARD_NAME;
    }

    protected int getArchiveKey()
    {
        return WIZARD_HIP_AUTOMATIC_ARC;
    }


    /**
     * See parent class for javadoc.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
    {
        // The parent's data is written first. The canal line and the acetabular centre are written
        // only when present, so on restore they simply stay null. Each circle vector is written
        // under the same key, and the restore appends them in that order.
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, AUTOHIP_WIZ_FLIPPED_ARC);
        save.writeDouble(mAcetabularRadius, AUTOHIP_WIZ_ACET_RADIUS_ARC);
        save.writeDouble(mStemLength, AUTOHIP_WIZ_STEMLENGTH_ARC);
        save.writeDouble(mLegDiscrepancyVal, AUTOHIP_WIZ_LEGLEN_ARC);
        save.writeBoolean(mUserHasSetAcetabulum, AUTOHIP_WIZ_USER_ACETABULUM_ARC);
        save.writeInt(mCanalBoxState.getArchiveKey(), AUTOHIP_WIZ_CANAL_KNOWN_ARC);
        if (mFemoralCanalCenter != null) {
            mFemoralCanalCenter.saveObjectArchive(save, AUTOHIP_WIZ_CENTRE_ARC);
        }
        if (mAcetabularCenterRef != null) {
            mAcetabularCenterRef.saveObjectArchive(save, AUTOHIP_WIZ_ACET_CENTREREF_ARC);
        }
        if (mAcetabularCircVec != null) {
            for (int num = 0; num < mAcetabularCircVec.length; num++) {
                mAcetabularCircVec[num].saveObjectArchive(save, AUTOHIP_WIZ_ACET_CIRCVEC_ARC);
            }
        }
    }

    /**
     * See parent class for javadoc.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Called once per archived record and dispatched on its class ID; keys not handled here
        // are passed to the parent.
        switch (restore.getClassID()) {

        case AUTOHIP_WIZ_FLIPPED_ARC:
            mMeasuringLeft = restore.readBoolean();
            break;

        case AUTOHIP_WIZ_CENTRE_ARC:
            mFemoralCanalCenter = restore.restoreObjectReference(new ULine());
            break;

        // Records written under this key are skipped so older archives can still be read.
        case AUTOHIP_WIZ_NECKANGLE_ARC:
            // This object is no longer used:
            restore.skipKnownObject();
            break;

        case AUTOHIP_WIZ_STEMLENGTH_ARC:
            mStemLength = restore.readDouble();
            break;
            
        case AUTOHIP_WIZ_ACET_RADIUS_ARC:
            mAcetabularRadius = restore.readDouble();
            break;

        // Each record grows the array by one and appends, preserving file order. For example,
        // after two records the length is 2; the third copies both and stores itself at index 2,
        // matching ACETABULUM_C.
        case AUTOHIP_WIZ_ACET_CIRCVEC_ARC:  {
            UVector uvector = restore.restoreObjectReference(new UVector());
            if (mAcetabularCircVec == null) {
                mAcetabularCircVec = new UVector[1];
                mAcetabularCircVec[0] = uvector;
            }
            else {
                int length = mAcetabularCircVec.length;
                UVector newCircVec[] = new UVector[length + 1];
                System.arraycopy(mAcetabularCircVec, 0, newCircVec, 0, length);
                newCircVec[length] = uvector;
                mAcetabularCircVec = newCircVec;
            }
            break;
        }

        case AUTOHIP_WIZ_ACET_CENTREREF_ARC:
            mAcetabularCenterRef = restore.restoreObjectReference(new UPoint());
            break;

        case AUTOHIP_WIZ_USER_ACETABULUM_ARC:
            mUserHasSetAcetabulum = restore.readBoolean();
            break;

        case AUTOHIP_WIZ_CANAL_KNOWN_ARC:  {
            int key = restore.readInt();
            // An unknown key fails immediately instead of leaving mCanalBoxState null, which later
            // calls such as success() would dereference.
            mCanalBoxState = CANAL_BOX_STATE.getStateForArchiveKey(key);
            if (mCanalBoxState == null) {
                throw new IllegalStateException("Unknown CANAL_BOX_STATE key: " + key);
            }
            break;
        }

        case AUTOHIP_WIZ_LEGLEN_ARC:
            mLegDiscrepancyVal = restore.readDouble();
            break;

        default:
            super.restoreObjectArchiveData(restore);
        }
    }


    /**
     * See parent class for javadoc.
     */
    public void restoreToAction(Object object)
    {
        // Clears any drag that was in progress, since drag state is transient.
        mDraggingComponent = NO_DRAG;
        mSpecialDrag = false;
        //Transient fields are not archived, so they are created here:
        mAcetabularRefVect = new DPoint();
        mFemRefVect = new DPoint();
        mTransIschialRefVect = new DPoint();
        // addFigures runs before the parent restore so that mCanalAxis, the label and the buttons
        // exist before anything touches them.
        addFigures();
        super.restoreToAction(object);
    }


    /**
     * These getters declare where the wizard may be offered: planning or templating stages, adult
     * patients, the hip, the three listed procedures, the sagittal axis, and either side.
     */
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return new WorkflowStage[]{
            WorkflowStage.PLANNING,
            WorkflowStage.TEMPLATING
        };
    }


    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ADULT.getSingletonArray();
    }


    protected BodyArea[] getAppropriateBodyArea()
    {
        return BodyArea.HIP.getSingletonArray();
    }


    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure[] {
            PlanningActivity.PLANNING,
            TemplatingActivity.TOTAL_HIP_REPLACEMENT,
            TemplatingActivity.HIP_HEMI_ARTHROPLASTY
        };
    }


    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }


    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }


    /**
     * A dragged handle chooses the help element first; if no listed handle is active, the body
     * part being dragged decides, and with neither the element stays NONE.
     */
    public HelpContext getHelpContext()
    {
        HelpContextCategoryID categoryID = HelpContextCategoryID.PLANNING_WIZARDS;
        HelpContextSectionID sectionID = HelpContextSectionID.SMART_HIP;
        HelpContextElementID elementID = HelpContextElementID.NONE;
        // Any display side other than RIGHT counts as left. In that case the ischium and
        // trochanter topics are crossed over, so dragging ISCHIUM_LEFT opens HANDLE_ISHIUM_RIGHT.
        boolean isLeft = (getDisplaySide() != Side.RIGHT) ? true : false;

        switch (mDragHandleIndex) {
        case HipAutomaticWizard.SHAFT_LOW_MEDIAL:
            elementID = HelpContextElementID.HANDLE_STEM_LOWER_MEDIAL;
            break;

        case HipAutomaticWizard.SHAFT_LOW_LATERAL:
             elementID = HelpContextElementID.HANDLE_STEM_LOWER_LATERAL;
            break;

        case HipAutomaticWizard.SHAFT_HI_MEDIAL:
            elementID = HelpContextElementID.HANDLE_STEM_UPPER_MEDIAL;
            break;

        case HipAutomaticWizard.SHAFT_HI_LATERAL:
            elementID = HelpContextElementID.HANDLE_STEM_UPPER_LATERAL;
            break;

        case HipAutomaticWizard.ACETABULUM_A:
        case HipAutomaticWizard.ACETABULUM_B:
        case HipAutomaticWizard.ACETABULUM_C:
            elementID = HelpContextElementID.FEMORAL_HEAD;
            break;

        case HipAutomaticWizard.ISCHIUM_LEFT:
            elementID = (isLeft)
                            ? HelpContextElementID.HANDLE_ISHIUM_RIGHT
                            : HelpContextElementID.HANDLE_ISHIUM_LEFT;
            break;

        case HipAutomaticWizard.ISCHIUM_RIGHT:
            elementID = (isLeft)
                            ? HelpContextElementID.HANDLE_ISHIUM_LEFT
                            : HelpContextElementID.HANDLE_ISHIUM_RIGHT;
            break;

        case HipAutomaticWizard.LESSER_TROCH_LEFT:
            elementID = (isLeft)
                            ? HelpContextElementID.HANDLE_TROCHANTER_RIGHT
                            : HelpContextElementID.HANDLE_TROCHANTER_LEFT;
            break;

        case HipAutomaticWizard.LESSER_TROCH_RIGHT:
            elementID = (isLeft)
                            ? HelpContextElementID.HANDLE_TROCHANTER_LEFT
                            : HelpContextElementID.HANDLE_TROCHANTER_RIGHT;
            break;

        // Covers derived handles and the -1 that means no handle, falling back to the component
        // chosen in startBodyDrag.
        default:
            switch (mDraggingComponent) {
            case HipAutomaticWizard.ACETABULUM_DRAG:
                elementID = HelpContextElementID.FEMORAL_HEAD;
                break;

            case HipAutomaticWizard.CANAL_DRAG:
                elementID = HelpContextElementID.FEMORAL_CANAL;
                break;
                
            case HipAutomaticWizard.TL_LINE_DRAG:
                elementID = HelpContextElementID.LINE_TL;
                break;

            case HipAutomaticWizard.NO_DRAG:
            default:
                break;
            }
            break;
        }
        return Help.getContextInstance(categoryID, sectionID, elementID);
    }


    /**
     * Publishes the leg-length values first, then distances between handle pairs in millimetres.
     * The head diameter is always added; the four canal values are added only when the box was
     * found or placed by the user, so a hidden or default box contributes nothing.
     */
    public void updateWizardMeasurements()
    {
        updateTransischialMeasurements();
        TemplatingView view = getView();
        if (view != null) {
            Measurements measurements = view.getMeasurements();
            boolean uncal = uncalSpace();
            // ACETABULUM_OPPOSITE_A is ACETABULUM_A reflected through the centre, so this distance
            // is the circle's diameter.
            double acet = measureMM(ACETABULUM_OPPOSITE_A,
                                    ACETABULUM_A);
            double stemDiam = measureMM(SHAFT_MEASURE_LAT,
                                        SHAFT_MEASURE_MED);
            // Measures from the midpoint of the upper shaft corners to the foot of the
            // perpendicular from the head centre onto the canal axis.
            double stemDiamDepth = measureMM(SHAFT_MEASURE_MID,
                                             OFFSET_MEASURE);
            double offset = measureMM(ACETABULAR_CENTER_ROTATION,
                                      OFFSET_MEASURE);
            double plugDiam = measureMM(PLUG_MEASURE_LAT,
                                        PLUG_MEASURE_MED);
            measurements.addMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                                        getLaterality(), view,
                                        mResBundle.getString("Femoral_Head_Diameter"),
                                        acet, uncal);
            if (mCanalBoxState.success()) {
                measurements.addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAM_DEPTH_MKEY,
                                            getLaterality(), view,
                                            mResBundle.getString("Minimal_Mantle_Depth"),
                                            stemDiamDepth, uncal);
                measurements.addMeasurement(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY,
                                            getLaterality(), view,
                                            mResBundle.getString("Femoral_Offset"),
                                            offset, uncal);
                measurements.addMeasurement(StaticMeasurementKey.FEMORAL_PLUG_DIAM_MKEY,
                                            getLaterality(), view,
                                            mResBundle.getString("Distal_Femoral_Canal"),
                                            plugDiam, uncal);
                measurements.addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY,
                                            getLaterality(), view,
                                            mResBundle.getString("Proximal_Femoral"),
                                            stemDiam, uncal);
            }
        }
    }


    /**
     * The centre cross-hair is checked only when the parent hit none of its handles, using a
     * tolerance of HDimension.size(4).
     */
    public int hitHandle(int x, int y)
    {
        // Extend the handles that can be hit
        int hit = super.hitHandle(x, y);
        if (hit == -1 && mHandles[ACETABULAR_CENTER_ROTATION].hitMe(x, y, HDimension.size(4))) {
            hit = ACETABULAR_CENTER_ROTATION;
        }
        return hit;
    }

    /**
     * Draws nothing until the shaft finder has been run at least once.
     */
    public void drawDiagnostics(Graphics graphics)
    {
        if (mShaftFinder != null) {
            mShaftFinder.drawDiagnostics((Graphics2D)graphics,
                                         getDrawingModel().getDisplayImageAreaD());
        }
    }


    /**
     * See parent class for javadoc.
     */
    protected void buildHandlesList(boolean beLeftSide)
    {
        // Must be stored before the getKeyPoint calls below, which pick left or right names from
        // it.
        mMeasuringLeft = beLeftSide;
        mHandles[SHAFT_LOW_MEDIAL] = new Handle(getDrawingModel(),
                                                getKeyPoint(SHAFT_LOW_MEDIAL));
        mHandles[SHAFT_LOW_LATERAL] = new Handle(getDrawingModel(),
                                                 getKeyPoint(SHAFT_LOW_LATERAL));
        mHandles[SHAFT_HI_MEDIAL] = new Handle(getDrawingModel(),
                                               getKeyPoint(SHAFT_HI_MEDIAL));
        mHandles[SHAFT_HI_LATERAL] = new Handle(getDrawingModel(),
                                                getKeyPoint(SHAFT_HI_LATERAL));
        // The ischium handles use fixed key names that do not depend on the side being measured.
        mHandles[ISCHIUM_LEFT] = new Handle(getDrawingModel(),
                                             "HipTransverseLineA");
        mHandles[ISCHIUM_RIGHT] = new Handle(getDrawingModel(),
                                             "HipTransverseLineB");

        // Takes cm as 10 mm in user units and places an anchor 5 cm beyond each ischium handle
        // along the line joining them, outward on each side. The trochanter handles start 2 cm
        // from those anchors, perpendicular to the line. If mmToUsr(10) were 0.01, the anchors
        // would lie 0.05 out and the trochanter handles 0.02 off the line.
        double cm = getDrawingModel().getScaling().mmToUsr(10.0);
        UPoint prevLeft = mHandles[ISCHIUM_LEFT].getUserPoint();
        UPoint prevRight = mHandles[ISCHIUM_RIGHT].getUserPoint();
        double ang = Geometry.angle(prevLeft, prevRight);
        UPoint anchorLeft = Geometry.getPolarPoint(prevLeft, ang, -cm * 5.0);
        UPoint anchorRight = Geometry.getPolarPoint(prevRight, ang, cm * 5.0);

        mHandles[LESSER_TROCH_LEFT] = new Handle(getDrawingModel(), "HipTransverseMeasA",
            anchorLeft.polarPoint(ang - (Math.PI/2.), cm * 2.0));
        mHandles[LESSER_TROCH_RIGHT] = new Handle(getDrawingModel(), "HipTransverseMeasB",
            anchorRight.polarPoint(ang - (Math.PI/2.), cm * 2.0));

        // These handles get no key point; setDerived assigns all of their positions.
        mHandles[TRANSISHIAL_LEFT] = new Handle(getDrawingModel());
        mHandles[TRANSISHIAL_RIGHT] = new Handle(getDrawingModel());
        mHandles[TROCH_CLOSE_L] = new Handle(getDrawingModel());
        mHandles[TROCH_CLOSE_R] = new Handle(getDrawingModel());
        mHandles[LEG_DISCREPANCY] = new Handle(getDrawingModel());
        mHandles[ACETABULUM_A] = new Handle(getDrawingModel(),
                                            getKeyPoint(ACETABULUM_A));
        mHandles[ACETABULUM_B] = new Handle(getDrawingModel(),
                                            getKeyPoint(ACETABULUM_B));
        mHandles[ACETABULUM_C] = new Handle(getDrawingModel(),
                                            getKeyPoint(ACETABULUM_C));
        mHandles[NECK_ANGLE_VERTEX] = new Handle(getDrawingModel());
        mHandles[ACETABULAR_CENTER_ROTATION] = new Handle(getDrawingModel());
        mHandles[ACETABULUM_OPPOSITE_A] = new Handle(getDrawingModel());
        mHandles[OFFSET_MEASURE]= new Handle(getDrawingModel());
        mHandles[CENTER_LINE_LO] = new Handle(getDrawingModel());
        mHandles[CENTER_LINE_HI] = new Handle(getDrawingModel());
        mHandles[SHAFT_MEASURE_LAT] = new Handle(getDrawingModel());
        mHandles[SHAFT_MEASURE_MED] = new Handle(getDrawingModel());
        mHandles[SHAFT_MEASURE_MID] = new Handle(getDrawingModel());
        mHandles[SHAFT_DIAM_DISPLAY] = new Handle(getDrawingModel());
        mHandles[PLUG_MEASURE_LAT] = new Handle(getDrawingModel());
        mHandles[PLUG_MEASURE_MED] = new Handle(getDrawingModel());
        mHandles[FEMORAL_CANAL_BUTTON] = new Handle(getDrawingModel());
        mHandles[TEMPLATE_NOW_BUTTON] = new Handle(getDrawingModel());
        // The centre of rotation is drawn as a cross-hair, and the offset point is display-only
        // because setDerived always recomputes it.
        mHandles[ACETABULAR_CENTER_ROTATION].setDisplayStyle( Handle.CROSS_HAIR_STYLE );
        mHandles[OFFSET_MEASURE].setInteractive(false);
        mHandles[NECK_ANGLE_VERTEX].setVisible(false);
        mHandles[OFFSET_MEASURE].setVisible(false);
        mHandles[CENTER_LINE_LO].setVisible(false);
        mHandles[CENTER_LINE_HI].setVisible(false);
        mHandles[SHAFT_MEASURE_LAT].setVisible(false);
        mHandles[SHAFT_MEASURE_MED].setVisible(false);
        mHandles[SHAFT_MEASURE_MID].setVisible(false);
        mHandles[SHAFT_DIAM_DISPLAY].setVisible(false);
        mHandles[ACETABULUM_OPPOSITE_A].setVisible(false);
        mHandles[PLUG_MEASURE_LAT].setVisible(false);
        mHandles[PLUG_MEASURE_MED].setVisible(false);
        mHandles[FEMORAL_CANAL_BUTTON].setVisible(false);
        mHandles[TEMPLATE_NOW_BUTTON].setVisible(false);
        mHandles[ACETABULUM_A].setVisible(true);
        mHandles[ACETABULUM_B].setVisible(true);
        mHandles[ACETABULUM_C].setVisible(true);
        mHandles[TRANSISHIAL_LEFT].setVisible(false);
        mHandles[TRANSISHIAL_RIGHT].setVisible(false);
        mHandles[TROCH_CLOSE_L].setVisible(false);
        mHandles[TROCH_CLOSE_R].setVisible(false);
        mHandles[LEG_DISCREPANCY].setVisible(false);

        // The figures refer to handles by index, so every handle must exist before addFigures. The
        // range 0 to 6 passed on covers the four shaft and three acetabular handles.
        addFigures();
        enforceInitialVisibility(0, 6);
    }


    /**
     * See parent class for javadoc.
     */
    protected void setDerived()
    {
        // The ischial line and the trochanter feet are derived first; the guide and line bounds
        // built at the end of this method read those handles.
        setTransichialDerived();
        UPoint troch;
        double buttonAng;
        // Button placement is anchored on the lesser trochanter of the measured side, at a fixed
        // side-dependent angle in radians.
        if (mMeasuringLeft) {
            troch = mHandles[LESSER_TROCH_LEFT].getUserPoint();
            buttonAng = 4.084070449666731;
        }
        else {
            troch = mHandles[LESSER_TROCH_RIGHT].getUserPoint();
            buttonAng = 5.340707511102648;
        }
        // The Find Femur button sits 50 mm from that trochanter, converted to user units so the
        // spacing follows the image calibration.
        double autoCanalButtonDistance = getView().getScaling().mmToUsr(50.0);
        double autoCanalButtonAngle = buttonAng;
        ButtonDisplay autoCanalButton = (ButtonDisplay)(mAutoCanalButton.getDisplay());
        UPoint canalButtonRef = troch.polarPoint(autoCanalButtonAngle, autoCanalButtonDistance);
        mHandles[FEMORAL_CANAL_BUTTON].setUserPoint(canalButtonRef);

        // Template Now is offset from Find Femur by the button's pixel height plus 4 pixels,
        // converted to user units, so the two stay adjacent at any zoom.
        int buttonHeight = autoCanalButton.getHeight();
        double templateNowButtonDistance =  getView().getScaling().pixToUsr(buttonHeight + 4);
        double templateNowButtonAngle = 4.71238898038469;
        UPoint templateButtonRef =
            canalButtonRef.polarPoint(templateNowButtonAngle, templateNowButtonDistance);
        mHandles[TEMPLATE_NOW_BUTTON].setUserPoint(templateButtonRef);
        //
        // Center line:
        //
        UPoint centerLo = Geometry.midPoint(mHandles[SHAFT_LOW_MEDIAL].getUserPoint(),
                                            mHandles[SHAFT_LOW_LATERAL].getUserPoint());
        UPoint centerHi = Geometry.midPoint(mHandles[SHAFT_HI_MEDIAL].getUserPoint(),
                                            mHandles[SHAFT_HI_LATERAL].getUserPoint());
        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();

        ULine centerNet = new ULine(centerLo, centerHi);
        ULine centerGuide = centerNet.clippedLine(imageBoundary);
        UPoint centerLineLo =  centerGuide.getStartPoint();
        UPoint centerLineHi =  centerGuide.getEndPoint();

        DrawingModel model =  getDrawingModel();
        // Each derived end is also written to the drawing model's key location under the side's
        // key name, so positions are shared through the model and not only through the handle.
        mHandles[CENTER_LINE_LO].setUserPoint(centerLineLo);
        model.getKeyLocation(getKeyPoint(CENTER_LINE_LO)).setPosition(centerLineLo);
        mHandles[CENTER_LINE_HI].setUserPoint(centerLineHi);
        model.getKeyLocation(getKeyPoint(CENTER_LINE_HI)).setPosition(centerLineHi);
        // Must be assigned before getConstrainedPoint is used for the neck vertex further down.
        mFemoralCanalCenter = new ULine(mHandles[CENTER_LINE_LO].getUserPoint(),
                                        mHandles[CENTER_LINE_HI].getUserPoint());
        //
        // Acetabular circle center:
        //
        calcAcetabularCircle();
        //
        // Acetabular offset measure:
        //
        UPoint centerRot = mHandles[ACETABULAR_CENTER_ROTATION].getUserPoint();
        // The offset point is the foot of the perpendicular from the head centre onto the canal
        // axis; the distance between the two is published as the femoral offset.
        UPoint closePoint =  centerGuide.closestPoint(centerRot);
        mHandles[OFFSET_MEASURE].setUserPoint(closePoint);
        getDrawingModel().getKeyLocation(getKeyPoint(OFFSET_MEASURE)).setPosition(closePoint);

        //
        // Shaft measure:
        //
        ULine shaftMeasureLocator =  centerNet.perpendicularThroughPoint(centerHi);
        // Converts 30 display units to a user-space vector and uses its negated length, so the
        // diameter label sits that far from centerHi along the axis, in the direction extend takes
        // for a negative distance.
        final UDimension offs = mHandles[SHAFT_DIAM_DISPLAY].getScaling().iDTransform(0.0, 30.0);
        final double offset =
            -(Math.sqrt((offs.width * offs.width) + (offs.height * offs.height)));
        mHandles[SHAFT_DIAM_DISPLAY].setUserPoint(centerNet.extend(centerHi, offset));

        ULine shaftEdgeMed =
            new ULine(mHandles[SHAFT_LOW_MEDIAL].getUserPoint(),
                      mHandles[SHAFT_HI_MEDIAL].getUserPoint());
        ULine shaftEdgeLat =
            new ULine(mHandles[SHAFT_LOW_LATERAL].getUserPoint(),
                      mHandles[SHAFT_HI_LATERAL].getUserPoint());
        mHandles[SHAFT_MEASURE_LAT].setUserPoint(Geometry.crossingPoint(shaftMeasureLocator,
                                                                        shaftEdgeLat));
        mHandles[SHAFT_MEASURE_MED].setUserPoint(Geometry.crossingPoint(shaftMeasureLocator,
                                                                        shaftEdgeMed));

        ULine plugMeasureLocator =  centerNet.perpendicularThroughPoint(centerLo);
        mHandles[PLUG_MEASURE_LAT].setUserPoint(Geometry.crossingPoint(plugMeasureLocator,
                                                                       shaftEdgeLat));
        mHandles[PLUG_MEASURE_MED].setUserPoint(Geometry.crossingPoint(plugMeasureLocator,
                                                                       shaftEdgeMed));

        // The midpoint of the upper corners, which the mantle depth measurement uses as its start.
        mHandles[SHAFT_MEASURE_MID].setUserPoint(
              Geometry.midPoint( mHandles[SHAFT_HI_MEDIAL].getUserPoint(),
                                 mHandles[SHAFT_HI_LATERAL].getUserPoint()));


        // Use the stem neck angle of a total hip procedure on the same
        // side, if there is one:
        ProcedureData sameSideHipProcedure = null;
        Series currSeries = Series.getCurrentSeries();
        ProcedureList procList = currSeries.getProcedureList();
        Iterator<ProcedureData> i = procList.iterator();
        while (i.hasNext() && (null == sameSideHipProcedure)) {
            ProcedureData pdata = i.next();
            UserSelection userSelection = pdata.getUserSelection();
            ProcedureLaterality userProcSide = userSelection.getProcedureLaterality();
            BodyLaterality series_side = pdata.getBodyLaterality();
            MeasurementLaterality measLat =
                MeasurementLaterality.getMeasurementLaterality(userProcSide, series_side);
            if (measLat == getLaterality()) {

                if (userSelection.getProcedure().equals(TemplatingActivity.TOTAL_HIP_REPLACEMENT)) {
                    sameSideHipProcedure = pdata;
                }
            }
        }

        // The neck angle is negated for the left side, negated back for the right, and added to
        // the canal direction. For a neck angle a and canal angle c, the line leaves the head
        // centre at c − a on the left and c + a on the right.
        double neckLineAngle = -getLeftNeckLineAngle(sameSideHipProcedure);
        double canalAngle = Geometry.angle(centerLo, centerHi);
        if (!mMeasuringLeft) {
            neckLineAngle = -neckLineAngle;
        }
        neckLineAngle += canalAngle;
        ULine neckLine = new ULine(centerRot, neckLineAngle);
        // If the neck line runs parallel to the axis there is no crossing, so the vertex falls
        // back to the axis point nearest the head centre; otherwise the crossing is snapped onto
        // mFemoralCanalCenter.
        if (centerNet.isParallelTo(neckLine)) {
            UPoint stemTop =  centerNet.closestPoint(centerRot);
            mHandles[NECK_ANGLE_VERTEX].setUserPoint(stemTop);
        }
        else {
            UPoint stemTop =  Geometry.crossingPoint(centerNet, neckLine);
            mHandles[NECK_ANGLE_VERTEX].setUserPoint(getConstrainedPoint(NECK_ANGLE_VERTEX, stemTop));
        }
        model.getKeyLocation(getKeyPoint(NECK_ANGLE_VERTEX)).setPosition(mHandles[NECK_ANGLE_VERTEX].getUserPoint());

        // Visibility and hit shapes are rebuilt last because they read the display points of the
        // handles placed above.
        setFemoralCanalDisplay();
        calcAcetabularBoundary();
        calcFemoralNetBounds();
        calcTransishialLineBounds();
        calcGuideBounds();
    }


    /**
     * When the two ischium points nearly coincide they cannot define a direction, so a horizontal
     * line through the left one is used instead. The screen crossings of the line become the ends,
     * with the larger x always going to TRANSISHIAL_LEFT.
     */
    private void setTransichialDerived() {
        UPoint ischiumL = mHandles[ISCHIUM_LEFT].getUserPoint();
        UPoint ischiumR = mHandles[ISCHIUM_RIGHT].getUserPoint();
        UPoint trochL = mHandles[LESSER_TROCH_LEFT].getUserPoint();
        UPoint trochR = mHandles[LESSER_TROCH_RIGHT].getUserPoint();
        URectangle screen = getDrawingModel().getPad().getDisplayImageArea();
        ULine refLine;
        if (ischiumL.isCloseTo(ischiumR)) {
            refLine =  new ULine(ischiumL, 0.0);
        }
        else {
            refLine = new ULine(ischiumL, ischiumR);
        }
        // If the line does not cross the image area at exactly two points, both end handles keep
        // their previous positions.
        UPoint[] ends = screen.crossingPoints(refLine);
        if (ends.length == 2) {
            if(ends[0].x > ends[1].x) {
                mHandles[TRANSISHIAL_LEFT].setUserPoint(ends[0]);
                mHandles[TRANSISHIAL_RIGHT].setUserPoint(ends[1]);
            }
            else {
                mHandles[TRANSISHIAL_LEFT].setUserPoint(ends[1]);
                mHandles[TRANSISHIAL_RIGHT].setUserPoint(ends[0]);
            }
        }
        // The trochanter feet are the projections of each lesser trochanter handle onto the
        // ischial line; the short guide lines drawn from them show the vertical gap.
        UPoint trochCloseL = refLine.closestPoint(trochL);
        UPoint trochCloseR = refLine.closestPoint(trochR);
        mHandles[TROCH_CLOSE_L].setUserPoint(trochCloseL);
        mHandles[TROCH_CLOSE_R].setUserPoint(trochCloseR);
        mHandles[LEG_DISCREPANCY].setUserPoint(Geometry.midPoint( mHandles[TROCH_CLOSE_L].getUserPoint(),
                                                                  mHandles[TROCH_CLOSE_R].getUserPoint()));

        XrayView plane = getView().getCurrentXrayView();
        // The difference is computed only after the label figure exists and only on AP or PA
        // views; otherwise mLegDiscrepancyVal keeps its previous value.
        if ((null != mLegDiscrepancyLabel) && ((XrayView.AP == plane) || (XrayView.PA == plane))) {
            // Both trochanters are measured against one line parallel to the ischial line, so the
            // difference of their distances gives how much farther one lies from it than the
            // other.
            ULine measurementLine =
                refLine.parallelThroughPoint( new UPoint(100.0, 100.0));
            double rightOffset = measurementLine.distance(mHandles[LESSER_TROCH_RIGHT].getUserPoint());
            double leftOffset = measurementLine.distance(mHandles[LESSER_TROCH_LEFT].getUserPoint());
            // The sign convention flips between AP and PA: AP takes right minus left, PA takes
            // left minus right.
            double offset = (plane == XrayView.AP)
                                ?  rightOffset - leftOffset
                                : leftOffset  - rightOffset;
            Scaling scale = getView().getScaling();
            mLegDiscrepancyVal = scale.usrToMm(offset);
            // Half the label's pixel size plus 10 in each direction, converted to a user length,
            // becomes the distance the label is pushed beyond an ischium handle so it clears the
            // line end.
            DDimension labelSize = new DDimension(mLegDiscrepancyLabel.getLabelSize());
            labelSize.width = labelSize.width / 2.0  + 10;
            labelSize.height = labelSize.height / 2.0  + 10;
            UDimension uVector = scale.iDTransform(labelSize);
            double offs = uVector.getLength();
            double roundedVal = Math.round(mLegDiscrepancyVal);
            UPoint screenLeftMeter = Geometry.getPolarPoint(ischiumR,
                                                        Geometry.angle(ischiumL, ischiumR),
                                                        offs);
            UPoint screenRightMeter = Geometry.getPolarPoint(ischiumL,
                                                         Geometry.angle(ischiumR, ischiumL),
                                                         offs);
            // Rounding to whole millimetres picks the case. For example, 3.4 rounds to 3, so on AP
            // the label moves beyond ISCHIUM_RIGHT and shows 3. A value of −2.6 rounds to −3 and
            // shows 3 on the other side. Anything in (−0.5, 0.5) rounds to 0 and is labelled as
            // equal at the midpoint.
            if (roundedVal > 0.0) {
                mHandles[LEG_DISCREPANCY].setUserPoint((plane == XrayView.AP)
                                                           ?  screenLeftMeter
                                                            : screenRightMeter);
                mLegDiscrepancyLabel.setForcedText(Measurements.formatValue(roundedVal, 1, true));
                mLegDiscrepancyLabel.setToolTipText(mResBundle.getString("Length_in_mm_that_the"));
            }
            else if (roundedVal < 0.0) {
                mHandles[LEG_DISCREPANCY].setUserPoint((plane == XrayView.AP)
                                                           ?  screenRightMeter
                                                            : screenLeftMeter);
                mLegDiscrepancyLabel.setForcedText(Measurements.formatValue(-roundedVal, 1, true));
                mLegDiscrepancyLabel.setToolTipText(mResBundle.getString("Length_in_mm_that_the1"));
            }
            else {
                mHandles[LEG_DISCREPANCY].setUserPoint(
                    Geometry.midPoint( ischiumL, ischiumR));
                 mLegDiscrepancyLabel.setForcedText(Measurements.formatValue(0.0, 1, true));
                 mLegDiscrepancyLabel.setToolTipText(mResBundle.getString("Legs_same_length"));
            }
        }
    }


    /**
     * Publishes the rounded signed value as the right-leg excess, then a bilateral discrepancy as
     * a magnitude with a message chosen by sign and template side, and finally the sagittal axis
     * angle.
     */
    private void updateTransischialMeasurements() {
        TemplatingView view = getView();
        if (view != null) {
            Measurements measurements = view.getMeasurements();
            double roundedVal = Math.round(mLegDiscrepancyVal);
            measurements.addMeasurement(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
                                        MeasurementLaterality.RIGHT,
                                        view,
                                        null,
                                        roundedVal,
                                        uncalSpace());
            // Math.round yields whole numbers, so these three branches cover every value. For
            // example, −1.6 becomes −2 and is reported as 2 with a longer or shorter message,
            // while 0.4 becomes 0 and is reported as same length.
            if (roundedVal >= 1.0) {
                String msgText;
                // The message wording depends on whether the view's template side ID equals 3.
                if (view.getTemplateSideID() == 3) {
                    msgText = mResBundle.getString("Left_leg_shorter_than");
                }
                else {
                    msgText = mResBundle.getString("Right_leg_longer_than");
                }
                measurements.addMeasurement(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY,
                                            MeasurementLaterality.BILATERAL,
                                            view, msgText, roundedVal, uncalSpace());
            }
            else if (roundedVal <= -1.0) {
                String msgText;
                if (view.getTemplateSideID() == 3) {
                    msgText = mResBundle.getString("Left_leg_longer_than");
                }
                else {
                    msgText = mResBundle.getString("Right_leg_shorter_than");
                }
                measurements.addMeasurement(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY,
                                            MeasurementLaterality.BILATERAL,
                                            view,
                                            msgText,
                                            -roundedVal,
                                            uncalSpace());
            }
            else {
                measurements.addMeasurement(StaticMeasurementKey.LEG_LENGTH_DISCREPANCY_MKEY,
                                            MeasurementLaterality.BILATERAL,
                                            view,
                                            mResBundle.getString("Legs_same_length"),
                                            0.0,
                                            uncalSpace());
            }
            // The swap leaves lowPoint as the point with the smaller y, so the angle always runs
            // from it towards the other point.
            MPoint hiPoint = mHandles[LESSER_TROCH_LEFT].getMmPoint();
            MPoint lowPoint =  mHandles[TROCH_CLOSE_L].getMmPoint();
            if (lowPoint.y > hiPoint.y) {
                MPoint temp = hiPoint;
                hiPoint = lowPoint;
                lowPoint = temp;
            }
            double dist =  lowPoint.distance(hiPoint);
            // Coincident points define no direction, so the angle is published only when the
            // trochanter lies off the ischial line.
            if (dist > 0.0) {
                double sagitalAngle = Geometry.angle(lowPoint, hiPoint);
                measurements.addMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,
                                            MeasurementLaterality.BILATERAL,
                                            view, null, Math.toDegrees(sagitalAngle),
                                            uncalSpace(), 3);
            }
        }
    }


    /**
     * See parent class for javadoc.
     */
    protected Boundary updateBounds()
    {
        // Re-derives everything first so the returned hit area matches the current handles; the
        // result is the union of the box, the head ellipse, the guide lines and the ischial line.
        setDerived();
        Boundary bounds = new Boundary();
        bounds.addBoundary(mFemoralBounds);
        bounds.addShape(mAcetabularBounds);
        bounds.addPath(mGuideBounds);
        bounds.addShape(mTransischialLineBounds);
        return(bounds);
    }

    /**
     * Uses the stem neck angle from that procedure's prostheses when one is available; a missing
     * procedure or a NaN result falls back to the neck angle derived from the whole procedure
     * list.
     */
    private double getLeftNeckLineAngle(ProcedureData data) {
        double leftProcedureNeckAngle = Double.NaN;
        TemplatingView view = getView();
        if (null != data) {
            leftProcedureNeckAngle = HipJointWizard.getLeftHipStemNeckAngle(data.getProsthesisList(), view);
        }
        if (Double.isNaN(leftProcedureNeckAngle)) {
            Series currSeries = Series.getCurrentSeries();
            ProcedureList procList = currSeries.getProcedureList();
            leftProcedureNeckAngle = HipJointWizard.getLeftNeckAngle(procList, view);
        }
        return leftProcedureNeckAngle;
    }


    /**
     * Updates the acetabular circle derived points.
     */
    private void calcAcetabularCircle()
    {
        // Fits a circle through A, B and C, then positions the centre handle and the point
        // opposite A from the result.
        UCircle circ;
        UPoint center;
        UPoint p = mHandles[ACETABULUM_A].getUserPoint();
        UPoint q = mHandles[ACETABULUM_B].getUserPoint();
        UPoint r = mHandles[ACETABULUM_C].getUserPoint();
        try {
                circ = new UCircle(p, q, r);
                mAcetabularRadius = circ.getRadius();
                center = circ.getCenter();
        }
        catch (ParallelLinesException e) {
            UPoint lowerLeft = new UPoint(Math.min(p.x, r.x), Math.min(p.y, r.y));
            UPoint upperRight = new UPoint(Math.max(p.x, r.x), Math.max(p.y, r.y));
            center =  Geometry.midPoint(lowerLeft, upperRight);
            mAcetabularRadius = (upperRight.x - lowerLeft.x) / 2;
        } catch (IdenticalPointsException e) {
            UPoint lowerLeft = new UPoint(Math.min(p.x, q.x), Math.min(p.y, q.y));
            UPoint upperRight = new UPoint(Math.max(p.x, q.x), Math.max(p.y, q.y));
            center =  Geometry.midPoint(lowerLeft, upperRight);
            mAcetabularRadius = (upperRight.x - lowerLeft.x) / 2;
        }
        mHandles[ACETABULAR_CENTER_ROTATION].setUserPoint(center);
        // Reflects A through the centre, so the two handles span a diameter. For example, centre
        // (20,35) and A at (10,20) give (30,50).
        mHandles[ACETABULUM_OPPOSITE_A].setUserPoint(center.x + center.x - p.x, center.y + center.y - p.y);
    }

    /**
     * Only the neck vertex is constrained: it snaps to the nearest point on the canal axis,
     * returned as a new UPoint. Every other handle passes through unchanged.
     */
    private UPoint getConstrainedPoint(int handleID, UPoint probe)
    {
        switch (handleID) {
        case NECK_ANGLE_VERTEX:  {
            UPoint closest = mFemoralCanalCenter.closestPoint(probe);
            return new UPoint(closest.x, closest.y);
        }

        default:
            return probe;
        }
    }

    /**
     * Hit tests run in a fixed priority: head ellipse, then canal box, then ischial line. The
     * shapes come from the last updateBounds, which must have run before any drag begins. A miss
     * sets the parent's mDragState to 1.
     */
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag,
                                 int hitX, int hitY)
    {
        if (mAcetabularBounds.contains(hitX, hitY)) {
            mUserHasSetAcetabulum = true;
            mDraggingComponent = ACETABULUM_DRAG;
            mSpecialDrag = specialDrag;
            // A special drag resizes the circle about a fixed centre. The circle is refit first so
            // radius and centre are current, then each point's offset divided by the radius is
            // stored. For example, with centre (100,100), radius 20 and A at (112,84), the stored
            // vector is (0.6,−0.8).
            if (mSpecialDrag) {
                calcAcetabularCircle();
                if (mAcetabularCircVec == null) {
                    mAcetabularCircVec = new UVector[3];
                    mAcetabularCircVec[0] = new UVector();
                    mAcetabularCircVec[1] = new UVector();
                    mAcetabularCircVec[2] = new UVector();
                }
                mAcetabularCenterRef = mHandles[ACETABULAR_CENTER_ROTATION].getUserPoint();
                int ref = 0;
                for (int handle = ACETABULUM_A; handle <= ACETABULUM_C; handle++) {
                    UPoint p = mHandles[handle].getUserPoint();
                    double x =  (p.x - mAcetabularCenterRef.x) / mAcetabularRadius;
                    double y = (p.y - mAcetabularCenterRef.y) / mAcetabularRadius;
                    mAcetabularCircVec[ref].set(x, y);
                    ref++;
                }
            }
            else {
                // An ordinary drag records where inside the circle the press landed, relative to
                // the centre handle in pixels.
                mAcetabularRefVect.x = hitX - mHandles[ACETABULAR_CENTER_ROTATION].getDisplayPoint().x;
                mAcetabularRefVect.y = hitY - mHandles[ACETABULAR_CENTER_ROTATION].getDisplayPoint().y;
            }
            notifyHelp();
            setFemoralCanalDisplay();
        }
        else if (mFemoralBounds.contains(hitX, hitY)) {
            // Either shift or the special modifier rotates the box about its lower edge midpoint
            // instead of translating it.
            mRotatingFemoral = shiftDown || specialDrag;
            if (mRotatingFemoral) {
                startRotate(hitX, hitY);
            }
            mDraggingComponent = CANAL_DRAG;
            mFemRefVect.x = hitX - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().x;
            mFemRefVect.y = hitY - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().y;
            // Any move of the box marks it as user positioned, so the canal measurements are
            // published even if the finder never succeeded.
            mCanalBoxState = CANAL_BOX_STATE.USER_POSITIONED;
        }
        else if (mTransischialLineBounds.contains(hitX, hitY)) {
            mDraggingComponent = TL_LINE_DRAG;
            mTransIschialRefVect.x = hitX - mHandles[ISCHIUM_LEFT].getDisplayPoint().x;
            mTransIschialRefVect.y = hitY - mHandles[ISCHIUM_LEFT].getDisplayPoint().y;
            setFemoralCanalDisplay();
        }
        else {
            mDragState = 1;
        }
    }

    /**
     * Each move keeps the press-to-anchor offset constant. For example, a press at (105,200) with
     * the anchor at (100,190) stores (5,10); a later hit at (115,205) with the anchor still at
     * (100,190) gives (15,15), so the part moves by (10,5).
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        setHasBeenManipulated(true);
        double relX;
        double relY;
        switch (mDraggingComponent) {
        case  ACETABULUM_DRAG:
            if (mSpecialDrag) {
                expandAcetabularCircle(hitX, hitY);
            }
            else {
                relX =  hitX - mHandles[ACETABULAR_CENTER_ROTATION].getDisplayPoint().x;
                relY = hitY - mHandles[ACETABULAR_CENTER_ROTATION].getDisplayPoint().y;
                moveAcetabularCircle(relX - mAcetabularRefVect.x,
                                     relY - mAcetabularRefVect.y);
            }
            break;

        case CANAL_DRAG:
            if (mRotatingFemoral) {
                rotate(hitX, hitY);
            }
            else {
                relX =  hitX - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().x;
                relY = hitY - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().y;
                moveFemoralNet(relX - mFemRefVect.x,
                               relY - mFemRefVect.y);
            }
            break;

        case  TL_LINE_DRAG:
            relX =  hitX - mHandles[ISCHIUM_LEFT].getDisplayPoint().x;
            relY = hitY - mHandles[ISCHIUM_LEFT].getDisplayPoint().y;
            moveTransischialLine(relX - mTransIschialRefVect.x,
                                 relY - mTransIschialRefVect.y);
            break;

        case NO_DRAG:
        default:
            // Do nothing;
        }
    }

    /**
     * Allocates the polar tables on first use, then takes the midpoint of the lower box corners as
     * pivot and records each of the four corners' distance and angle from it.
     */
    protected void startRotate(int hitX, int hitY)
    {
        if (mRadii == null) {
            mRadii = new double[4];
            mAngles = new double[4];
        }
        if (mFemoralBounds.contains(hitX, hitY)) {
            mDraggingComponent = CANAL_DRAG;
            mRotCtr = Geometry.midPoint(mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint(),
                mHandles[SHAFT_LOW_LATERAL].getDisplayPoint());
            mStartDragAngle = Geometry.angle( mRotCtr, new DPoint(hitX, hitY));
            for (int i = 0; i <= 3; i++) {
                mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), mRotCtr);
                mAngles[i] = Geometry.angle(mRotCtr, mHandles[i].getDisplayPoint());
            }
            // The outline figure is given the hit point and pivot so it can show the rotation
            // while the drag lasts.
            mCanalBoxOutline.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);
        }
        else {
            mDragState = 1;
        }
    }

    /**
     * Adds the change in cursor angle to each stored corner angle, keeping the radii. For example,
     * a corner stored at angle 1.0 and radius 50 moves to angle 1.2 when the cursor has turned by
     * 0.2.
     */
    protected void rotate(int hitX, int hitY)
    {
        switch (mDraggingComponent) {
        case  CANAL_DRAG:
            mCanalBoxOutline.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);
            double hitAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
            double angleDelta = hitAngle - mStartDragAngle;
            for (int i = 0; i <= 3; i++) {
                mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mRotCtr, mAngles[i] + angleDelta, mRadii[i]));
            }
            break;

        default:
            // Do nothing.
        }
    }

    /**
     * Clears the active handle and any rotation before the parent resets its own drag state.
     */
    protected void clearBodyDrag(boolean shiftDown)
    {
        mDragHandleIndex = -1;
        if (mRotatingFemoral) {
            endRotate();
        }
        super.clearBodyDrag(shiftDown);
    }

    /**
     * Rotation feedback is removed and the body component cleared before the parent finishes the
     * drag.
     */
    protected void endBodyDrag(boolean shiftDown)
    {
        if (mRotatingFemoral) {
            endRotate();
        }
        mDraggingComponent = NO_DRAG;
        super.endBodyDrag(shiftDown);
    }

    public void endDrag(boolean shiftDown, int hitX, int hitY)
    {
        super.endDrag(shiftDown, hitX, hitY);
        mDraggingComponent = NO_DRAG;
    }

    /**
     * Removes the rotation markers from the outline and leaves rotate mode.
     */
    protected void endRotate()
    {
        mCanalBoxOutline.killRotatePoints();
        mRotatingFemoral = false;
    }

    /**
     * Dragging a box corner marks the box as user positioned; dragging an acetabular point records
     * that the user set the acetabulum. In the other cases, canal display visibility is refreshed.
     */
    protected void startHandleDrag(boolean shiftDown, boolean specialDrag,
                                   int hitX, int hitY)
    {
        mDraggingComponent = NO_DRAG;
        if ((mDragHandleIndex == ACETABULUM_A) ||
            (mDragHandleIndex == ACETABULUM_B) ||
            (mDragHandleIndex == ACETABULUM_C))
        {
            mUserHasSetAcetabulum = true;
            setFemoralCanalDisplay();
        }
        else if ((mDragHandleIndex == SHAFT_LOW_MEDIAL)
             || (mDragHandleIndex == SHAFT_LOW_LATERAL)
             || (mDragHandleIndex == SHAFT_HI_MEDIAL)
             || (mDragHandleIndex == SHAFT_HI_LATERAL) )
        {
            mCanalBoxState = CANAL_BOX_STATE.USER_POSITIONED;
        }
        else {
            setFemoralCanalDisplay();
        }
        super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);
    }

    /**
     * A hidden box gets an empty boundary, so clicks cannot start a canal drag. Otherwise the area
     * is the stroked outline plus the filled quadrilateral, with pixel coordinates truncated to
     * int.
     */
    private void calcFemoralNetBounds()
    {
        if (mCanalBoxState == CANAL_BOX_STATE.HIDE) {
            mFemoralBounds = new Boundary();
        }
        else {
            DPoint loMed = mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint();
            DPoint hiMed = mHandles[SHAFT_HI_MEDIAL].getDisplayPoint();
            DPoint hiLat = mHandles[SHAFT_HI_LATERAL].getDisplayPoint();
            DPoint loLat = mHandles[SHAFT_LOW_LATERAL].getDisplayPoint();
            Polygon poly = new  Polygon();
            poly.addPoint((int)loMed.x, (int)loMed.y);
            poly.addPoint((int)hiMed.x, (int)hiMed.y);
            poly.addPoint((int)hiLat.x, (int)hiLat.y);
            poly.addPoint((int)loLat.x, (int)loLat.y);
            mFemoralBounds = new Boundary(STROKE_FACTORY.createStrokedShape(poly));
            mFemoralBounds.addShape(poly);
        }
    }

    /**
     * Adds four segments — the canal axis, the offset line and each ischium-to-edge extension —
     * but only when the canal box is not hidden; otherwise the path stays empty.
     */
    private void calcGuideBounds()
    {
        mGuideBounds = new GeneralPath();
        if (mCanalBoxState != CANAL_BOX_STATE.HIDE) {
            DPoint p1 = mHandles[CENTER_LINE_LO].getDisplayPoint();
            DPoint p2 = mHandles[CENTER_LINE_HI].getDisplayPoint();
            mGuideBounds.moveTo((float)p1.x, (float)p1.y);
            mGuideBounds.lineTo((float)p2.x, (float)p2.y);

            p1 = mHandles[ACETABULAR_CENTER_ROTATION].getDisplayPoint();
            p2 = mHandles[OFFSET_MEASURE].getDisplayPoint();
            mGuideBounds.moveTo((float)p1.x, (float)p1.y);
            mGuideBounds.lineTo((float)p2.x, (float)p2.y);

            p1 = mHandles[TRANSISHIAL_RIGHT].getDisplayPoint();
            p2 = mHandles[ISCHIUM_RIGHT].getDisplayPoint();
            mGuideBounds.moveTo((float)p1.x, (float)p1.y);
            mGuideBounds.lineTo((float)p2.x, (float)p2.y);

            p1 = mHandles[ISCHIUM_LEFT].getDisplayPoint();
            p2 = mHandles[TRANSISHIAL_LEFT].getDisplayPoint();
            mGuideBounds.moveTo((float)p1.x, (float)p1.y);
            mGuideBounds.lineTo((float)p2.x, (float)p2.y);
       }
    }


    /**
     * Builds a hit ellipse around the circle padded by 4 pixels on each side plus 1. For example,
     * a 40×40 pixel circle centred at (200,150) yields an ellipse at (176,126) of size 49×49.
     */
    private void calcAcetabularBoundary() {
        DDimension dim = getDrawingModel().getScaling().dTransform(new UDimension(mAcetabularRadius + mAcetabularRadius,
                                                                                  mAcetabularRadius + mAcetabularRadius));
        DPoint ref = new DPoint(mHandles[ACETABULAR_CENTER_ROTATION].getDisplayPoint());
        ref.x -= (dim.width / 2);
        ref.y -= (dim.height / 2);
        mAcetabularBounds = new Ellipse2D.Double(ref.x - 4, ref.y - 4,
                                                            dim.width + 1 + 8,
                                                            dim.height + 1 + 8);


    }

    /**
     * Strokes the segment between the two ischium handles so a click near the line, not only
     * exactly on it, starts a line drag.
     */
    private void calcTransishialLineBounds(){
        DPoint left = mHandles[ISCHIUM_LEFT].getDisplayPoint();
        DPoint right = mHandles[ISCHIUM_RIGHT].getDisplayPoint();
        GeneralPath line = new GeneralPath();
        line.moveTo((float)right.x, (float) right.y);
        line.lineTo((float)left.x, (float) left.y);
        mTransischialLineBounds = STROKE_FACTORY.createStrokedShape(line);
    }

    /**
     * Moves the circle around the acetabulum.
     * @param dX delta x,  pixels
     * @param dY delta y,  pixels
     */
    private void moveAcetabularCircle(double dX, double dY) {
        // Converts the pixel delta to user units once and shifts all three acetabular points by
        // it, adding the width to x and subtracting the height from y.
        UDimension userV = getDrawingModel().getScaling().iDTransform(dX, dY);
        for (int i = ACETABULUM_A; i <= ACETABULUM_C; i++) {
            mHandles[i].setUserPoint(mHandles[i].getUserPoint().x + userV.width,
                                     mHandles[i].getUserPoint().y - userV.height);
        }
    }

    /**
     * Moves the net around indicating the femoral canal of the stem.
     * @param dX delta x,  pixels
     * @param dY delta y,  pixels;
     */
    private void moveFemoralNet(double dX, double dY) {
        // Translates the four canal corners in display pixels; the derived axis and measure points
        // follow on the next setDerived.
        for (int i = 0; i <= 3; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    /**
     * Moves the transischial line up or down.
     * @param dX delta x,  pixels
     * @param dY delta y,  pixels;
     */
    private void moveTransischialLine(double dX, double dY) {
        // Shifts both ischium handles by the same pixel delta, so the line keeps its angle and
        // only changes position.
        double newX = mHandles[ISCHIUM_LEFT].getDisplayPoint().x + dX;
        double newY = mHandles[ISCHIUM_LEFT].getDisplayPoint().y + dY;
        mHandles[ISCHIUM_LEFT].setDisplayPoint(newX, newY);
        newX = mHandles[ISCHIUM_RIGHT].getDisplayPoint().x + dX;
        newY = mHandles[ISCHIUM_RIGHT].getDisplayPoint().y + dY;
        mHandles[ISCHIUM_RIGHT].setDisplayPoint(newX, newY);
    }

    /**
     * Relies on the centre and unit vectors captured by a special drag start. The new radius is
     * the distance from the fixed centre to the cursor in user units; with centre (100,100),
     * vector (0.6,−0.8) and radius 20, the point lands at (112,84).
     */
    private void expandAcetabularCircle(double hitX, double hitY) {
        UPoint hitPoint = getDrawingModel().getScaling().iTransform(hitX, hitY);
        double rX = mAcetabularCenterRef.x - hitPoint.x;
        double rY = mAcetabularCenterRef.y - hitPoint.y;
        double requiredR = Math.sqrt((rX * rX) + (rY * rY));
        int ref = 0;
        for (int handle = ACETABULUM_A; handle <= ACETABULUM_C; handle++) {
            double x = mAcetabularCenterRef.x + (mAcetabularCircVec[ref].getX() * requiredR);
            double y = mAcetabularCenterRef.y + (mAcetabularCircVec[ref].getY() * requiredR);
            mHandles[handle].setUserPoint(x, y);
            ref++;
        }
    }

    /**
     * add the figures to the  mFigureList;
     *
     */
    private void addFigures()
    {
        // The guide lines are drawn from handles whose positions setDerived computes; the ones
        // built with true form the trochanter and edge extensions.
        mFigureList.addFigure(
            new LineFigure(ISCHIUM_LEFT, ISCHIUM_RIGHT));
        mFigureList.addFigure(
            new LineFigure(TROCH_CLOSE_L, LESSER_TROCH_LEFT, true));
        mFigureList.addFigure(
            new LineFigure(TROCH_CLOSE_R, LESSER_TROCH_RIGHT, true));
        mFigureList.addFigure(
            new LineFigure(TRANSISHIAL_LEFT, ISCHIUM_LEFT, true));
        mFigureList.addFigure(
            new LineFigure(TRANSISHIAL_RIGHT, ISCHIUM_RIGHT, true));

        // The label shows the placeholder text until setTransichialDerived supplies a rounded
        // value on AP or PA views.
        mLegDiscrepancyLabel = new LabelFigure(LEG_DISCREPANCY, new MeterDisplay("???"));
        mLegDiscrepancyLabel.setToolTipText(mResBundle.getString("Difference_in_Leg"));
        mFigureList.addFigure(mLegDiscrepancyLabel);
        //
        // Now the buttons:
        //
        I18NString label = mResBundle.getI18NString("Find_Femur");
        I18NString toolTip = mResBundle.getI18NString("Find_Femur_tooltip");
        // Each button holds an action bound to this wizard; Template Now reuses the find logic
        // through its subclass.
        ActionSet.SafeAction action = new AutoFindFemurAction(this);
        mAutoCanalButton = new ButtonFigure(FEMORAL_CANAL_BUTTON, label, action, toolTip);
        mFigureList.addFigure(mAutoCanalButton);

        label = mResBundle.getI18NString("Template_Now");
        toolTip = mResBundle.getI18NString("Template_Now_tooltip");
        action = new AutoTemplateNowAction(this);
        mTemplateNowButton = new ButtonFigure(TEMPLATE_NOW_BUTTON, label, action, toolTip);
        mFigureList.addFigure(mTemplateNowButton);
        //
        // Various figures that indicate the position of the stem
        // within the femoral canal:
        //
        mCanalAxis = new LineFigure(CENTER_LINE_LO, CENTER_LINE_HI);
        mFigureList.addFigure(mCanalAxis);
        // The corner order runs around the box (low medial, low lateral, high lateral, high
        // medial) so the polygon does not cross itself.
        int[] handlesA = {SHAFT_LOW_MEDIAL, SHAFT_LOW_LATERAL, SHAFT_HI_LATERAL, SHAFT_HI_MEDIAL };
        mCanalBoxOutline = new PolygonFigure(handlesA);
        mCanalBoxOutline.setTransparency(0.03F, 1.00F);
        mFigureList.addFigure(mCanalBoxOutline);
        mShaftDiamMeasure = new LineMeterFigure(SHAFT_MEASURE_LAT, SHAFT_MEASURE_MED, SHAFT_DIAM_DISPLAY,
                                                mResBundle.getString("Prox_fem_canal_diameter"));
        mFigureList.addFigure(mShaftDiamMeasure);
        mAcetabularFigure = new CircleMeterFigure(ACETABULAR_CENTER_ROTATION, ACETABULUM_A,
                                                  ACETABULUM_OPPOSITE_A,
                                                  mResBundle.getString("The_acetabulum"));
        mAcetabularFigure.setTransparency(0.03F, 1.00F);
        mFigureList.addFigure(mAcetabularFigure);
        mOffsetMeasure = new LineMeterFigure(ACETABULAR_CENTER_ROTATION,
                                             OFFSET_MEASURE,
                                             mResBundle.getString("The_offset_in_mm_"));
        mFigureList.addFigure(mOffsetMeasure);
        mNeckAxisFigure = new LineFigure(ACETABULAR_CENTER_ROTATION, NECK_ANGLE_VERTEX);
        mFigureList.addFigure(mNeckAxisFigure);

        // Hides the canal figures straight away when the state is HIDE, for example on a freshly
        // built or restored wizard.
        setFemoralCanalDisplay();
    }

    /**
     * Applies one visibility flag, derived from the canal state, to the four corner handles and to
     * the axis, box, diameter, offset and neck figures together.
     */
    private void setFemoralCanalDisplay() {
        boolean visible = (mCanalBoxState != CANAL_BOX_STATE.HIDE);
        mHandles[SHAFT_LOW_MEDIAL].setVisible(visible);
        mHandles[SHAFT_LOW_LATERAL].setVisible(visible);
        mHandles[SHAFT_HI_MEDIAL].setVisible(visible);
        mHandles[SHAFT_HI_LATERAL].setVisible(visible);
        mCanalAxis.setVisible(visible);
        mCanalBoxOutline.setVisible(visible);
        mShaftDiamMeasure.setVisible(visible);
        mShaftDiamMeasure.setMeasuresVisible(visible);
        mOffsetMeasure.setVisible(visible);
        mOffsetMeasure.setMeasuresVisible(visible);
        mNeckAxisFigure.setVisible(visible);
    }

    /**
     * The user has flipped the template to the other side.
     */
    protected void updateFigureFlip(boolean beLeftSide ) {
        // Only handles 0 through ACETABULUM_C carry side-specific key points here, so only those
        // are rebound to the names for the new side.
        mMeasuringLeft = beLeftSide;
        for (int hNum = 0; hNum <= ACETABULUM_C; hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }


    /**
     * Maps a handle to its model key name for the current side; any handle without a name throws,
     * so it must not be called for index-only handles.
     */
    private String getKeyPoint(int handle) {
        switch (handle) {
        case SHAFT_LOW_MEDIAL:
            return mMeasuringLeft ? "FemoralShaftLoMedLeft"
                                  : "FemoralShaftLoMedRight";
        case SHAFT_LOW_LATERAL:
            return mMeasuringLeft ? "FemoralShaftLoLatLeft"
                                  : "FemoralShaftLoLatRight";
        case SHAFT_HI_MEDIAL:
            return mMeasuringLeft ? "FemoralShaftHiMedLeft"
                                  : "FemoralShaftHiMedRight";
        case SHAFT_HI_LATERAL:
            return mMeasuringLeft ? "FemoralShaftHiLatLeft"
                                  : "FemoralShaftHiLatRight";
        case ACETABULUM_A:
            return mMeasuringLeft ? "AcetabularCupRefALeft"
                                  : "AcetabularCupRefARight";
        case ACETABULUM_B:
            return mMeasuringLeft ? "AcetabularCupRefBLeft"
                                  : "AcetabularCupRefBRight";
        case ACETABULUM_C:
            return mMeasuringLeft ? "AcetabularCupRefCLeft"
                                  : "AcetabularCupRefCRight";
        case NECK_ANGLE_VERTEX:
            return mMeasuringLeft ? "FemTemplateRefLeft"
                                  : "FemTemplateRefRight";
        case OFFSET_MEASURE:
            return mMeasuringLeft ? "HipOffsetPointLeft"
                                  : "HipOffsetPointRight";
        case CENTER_LINE_LO:
            return mMeasuringLeft ? "FemShaftDistalLeft"
                                  : "FemShaftDistalRight";
        case CENTER_LINE_HI:
            return mMeasuringLeft ? "FemShaftProxLeft"
                                  : "FemShaftProxRight";
        default:
            throw new IllegalArgumentException("Unsupported handle number");
        }
    }

    /**
     * Runs the automatic shaft finder from the current head circle and lesser trochanter, then
     * moves the box to its result and adds the companion wizard.
     */
    private static class AutoFindFemurAction extends ActionSet.SafeAction
    {
        protected final HipAutomaticWizard mWiz;

        /**
         * Constructor.
         *
         * @param wiz the wizard associated.
         */
        public AutoFindFemurAction(HipAutomaticWizard wiz)
        {
            mWiz = wiz;
        }

        //Javadoc inherited
        @Override
        public boolean perform()
        {
            // The pad component is marked busy for the whole run, and the finally block always
            // clears it, even when the finder throws.
            Component component = mWiz.getDrawingModel().getPad().getComponent();
            try {
                TimePassing.addBusyComponent(component);
                UCircle head = new UCircle(
                    mWiz.mHandles[ACETABULUM_A].getUserPoint(),
                    mWiz.mHandles[ACETABULUM_B].getUserPoint(),
                    mWiz.mHandles[ACETABULUM_C].getUserPoint()
                );
                UPoint trochanter =  mWiz.mHandles[(mWiz.mMeasuringLeft)
                                                    ? LESSER_TROCH_LEFT
                                                    : LESSER_TROCH_RIGHT].getUserPoint();
                // Any earlier finder is released before a new one replaces it.
                if (mWiz.mShaftFinder != null) {
                    mWiz.mShaftFinder.dispose();
                    mWiz.mShaftFinder = null;
                }
                mWiz.mShaftFinder =
                    new FemoralShaftFinder(mWiz.mMeasuringLeft,
                                           mWiz.getDrawingModel(),
                                           head,
                                           trochanter);
                if (mWiz.mShaftFinder.succeeded()) {
                    UPoint proxMedial = mWiz.mShaftFinder.getFeatureEdgePoint(
                        VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_MEDULLA,
                        FemoralShaftFinder.SHAFT_POSITION.PROXIMAL
                    );
                    UPoint proxLateral =  mWiz.mShaftFinder.getFeatureEdgePoint(
                        VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA,
                        FemoralShaftFinder.SHAFT_POSITION.PROXIMAL
                    );

                    UPoint distMedial =  mWiz.mShaftFinder.getFeatureEdgePoint(
                        VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_MEDULLA,
                        FemoralShaftFinder.SHAFT_POSITION.DISTAL
                    );
                    UPoint distLateral =  mWiz.mShaftFinder.getFeatureEdgePoint(
                        VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA,
                        FemoralShaftFinder.SHAFT_POSITION.DISTAL
                    );
                    // Corners move only when all four edge points were found, yet the state is set
                    // to FOUND either way, so the measurements are then published for the box as
                    // it stands.
                    if ((proxMedial != null) && (proxLateral != null)
                        && (distMedial != null) && (distLateral != null) ) {

                        mWiz.mHandles[SHAFT_HI_MEDIAL].setUserPoint(proxMedial);
                        mWiz.mHandles[SHAFT_HI_LATERAL].setUserPoint(proxLateral);
                        mWiz.mHandles[SHAFT_LOW_MEDIAL].setUserPoint(distMedial);
                        mWiz.mHandles[SHAFT_LOW_LATERAL].setUserPoint(distLateral);
                    }
                    mWiz.mCanalBoxState = CANAL_BOX_STATE.FOUND;
                    mWiz.setDerived();
                    mWiz.updateMeasurements();
                }
                else {

                    // On failure the finder's default box is used in the order high medial, high
                    // lateral, low medial, low lateral, and the state becomes NOT_FOUND.
                    UPoint[] points = mWiz.mShaftFinder.getDefaultBox();
                    mWiz.mHandles[SHAFT_HI_MEDIAL].setUserPoint(points[0]);
                    mWiz.mHandles[SHAFT_HI_LATERAL].setUserPoint(points[1]);
                    mWiz.mHandles[SHAFT_LOW_MEDIAL].setUserPoint(points[2]);
                    mWiz.mHandles[SHAFT_LOW_LATERAL].setUserPoint(points[3]);
                    mWiz.mCanalBoxState = CANAL_BOX_STATE.NOT_FOUND;
                }
                // Bounds are refreshed before a further wizard is created and added to the view
                // with this wizard's laterality and workflow stage.
                mWiz.updateBounds();
                Wizard hipJointWizard = mWiz.getView().createWizard(
                    WizardRegistry.getDescriptor(1),
                    mWiz.getLaterality(),
                    mWiz.getWorkflowStage());
                hipJointWizard.addToView();
            }
            finally {
                TimePassing.removeBusyComponent(component);
            }
            // The result is true only when the box state is FOUND or USER_POSITIONED afterwards.
            return mWiz.mCanalBoxState.success();
        }
    }



    /**
     * Extends femur finding so templating can start in one step, reusing the parent's finder run
     * only when no usable box exists yet.
     */
    private static class AutoTemplateNowAction extends AutoFindFemurAction
    {
        /**
         * Constructor.
         *
         * @param wiz the wizard associated.
         */
        public AutoTemplateNowAction(HipAutomaticWizard wiz)
        {
            super(wiz);
        }

        //Javadoc inherited
        @Override
        public boolean perform() throws IllegalStateException{
            Series currSeries = Series.getCurrentSeries();
            ProcedureData currProcData = currSeries.getCurrentProcedureData();
            MeasurementLaterality wizLatreality = mWiz.getLaterality();
            boolean sideOK = true;
            // When the current procedure is on the other side, the procedure is first switched to
            // one on this wizard's side.
            if (currProcData.getMeasurementLaterality() != wizLatreality) {
                sideOK = switchProcedureSide(wizLatreality, currSeries);
            }
            boolean ok = true;
            // Skips the finder if the box is already found or user positioned, so manual placement
            // is not overwritten.
            if (!mWiz.mCanalBoxState.success()) {
                ok = super.perform();
            }
            // Templating starts only if both the finder result and the side switch succeeded; the
            // templating action's result is returned.
            if (ok && sideOK) {
                ActionSet.ToTemplatingAction templating = Environment.getActions().getToTemplatingAction();
                ok = templating.perform(true);
            }
            return ok;
        }

        /**
         * Makes sure the procedure that we are on matches
         * the side of the wizard.
         * @param targetLat the laterality of the wizard
         * @param currSeries the current series
         * @return true if the current procedure was switched to the target side
         * @throws IllegalStateException if no procedure is on the target side
         */
        private boolean switchProcedureSide(MeasurementLaterality targetLat, Series currSeries)  throws IllegalStateException{
            // Collects every procedure whose laterality matches. None throws, exactly one becomes
            // current, and several show an error naming the count and side and return false so
            // templating does not start.
            boolean success = false;
            ProcedureList procs = currSeries.getProcedureList();
            List<ProcedureData> found = new ArrayList<ProcedureData>();
            Iterator<ProcedureData> i = procs.iterator();
            while (i.hasNext()) {
                ProcedureData currProc = i.next();
                MeasurementLaterality currLat = currProc.getMeasurementLaterality();
                if (targetLat == currLat) {
                    found.add(currProc);
                }
            }
            if ( found.size() == 0) {
                throw new IllegalStateException("There must be at least one procedure on the same side as the wizard.");
            }
            if (found.size() == 1) {
                currSeries.setCurrentProcedureData(found.get(0));
                success = true;
            }
            else {
                String msg = mResBundle.getString("SelectProcedureOnSide",
                                                  new I18NString[]{
                                                      I18NString.getI18NString(found.size()),
                                                      I18NString.getI18NString(targetLat.toString())
                                                   });
                OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            }
            return success;
        }
    }
}
