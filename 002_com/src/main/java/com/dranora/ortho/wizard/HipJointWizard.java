/*
 * Lays out and maintains a hip planning overlay. Four shaft-corner handles define the femoral
 * canal, three points define the femoral head circle, and a stem-bottom handle sets a plug depth.
 * setDerived rebuilds every other handle from those: the clipped canal centre line, the circle
 * centre and its opposite point, the offset foot, the neck-line vertex and the diameter meters. It
 * also rebuilds the hit boundaries that the drag code tests. updateWizardMeasurements turns handle
 * pairs into millimetre values stored in the view. Figures must exist (addFigures runs from
 * buildHandlesList or restoreToAction) before setDerived, because the stem bounds are read from
 * the plug-depth figure.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.HipStemProsthesis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisList;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.templateselections.SelectionResultType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelections;

import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;

/**
 * Drags split into two kinds: handle drags for single points, and body drags that move or rescale
 * the circle, or move or rotate the shaft quadrilateral as a whole.
 */
public class HipJointWizard extends ProsthesisWizard {

	private static final OVResourceBundle mResBundle =
			OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

	/**
	 * Shared as the label for both the plug-depth meter figure and the stored stem-length
	 * measurement, so both show the same text.
	 */
	public static final String FEMORAL_PLUG_DEPTH_LABEL =
			mResBundle.getString("Femoral_Plug_Depth");

	private static final String WIZARD_NAME = "Hip_Joint_AP_Wizard";
    private static final String WIZARD_I18N_NAME =
    					mResBundle.getString("Hip_Joint_AP_Wizard");

	/**
	 * Fallback neck angle of 135 degrees in radians, used whenever no usable stem angle is found
	 * or the found one is not above HALF_PI.
	 */
	public static final double DEFAULT_HIP_NECK_ANGLE = Math.toRadians(135.0);
	public static final double HALF_PI = Math.PI / 2.0;

	/**
	 * Indices into mHandles; HANDLE_COUNT sizes the array at 21. Loops rely on 0 to 3 being
	 * exactly the four shaft corners and on ACETABULUM_A to ACETABULUM_C being consecutive, so
	 * reordering these breaks moveFemoralNet, startRotate, rotate, moveCircle, expandCircle and
	 * updateFigureFlip.
	 */
	private static final int SHAFT_LOW_MEDIAL = 0;
	private static final int SHAFT_LOW_LATERAL = SHAFT_LOW_MEDIAL + 1;
	private static final int SHAFT_HI_MEDIAL = SHAFT_LOW_MEDIAL + 2;
	private static final int SHAFT_HI_LATERAL = SHAFT_LOW_MEDIAL + 3;
	/**
	 * Only handles 0 to 7 (through ACETABULUM_C) plus NATURAL_CENTER_ROTATION are placed by the
	 * user; the rest are recomputed in setDerived.
	 */
	private static final int STEM_BOTTOM = SHAFT_LOW_MEDIAL + 4;
	private static final int ACETABULUM_A = SHAFT_LOW_MEDIAL + 5;
	private static final int ACETABULUM_B = ACETABULUM_A + 1;
	private static final int ACETABULUM_C = ACETABULUM_A + 2;
	private static final int NECK_ANGLE_VERTEX = ACETABULUM_A + 3;
	private static final int NATURAL_CENTER_ROTATION = ACETABULUM_A + 4;
	private static final int OFFSET_MEASURE = NATURAL_CENTER_ROTATION + 1;
	private static final int OPPOSITE_A = OFFSET_MEASURE + 1;
	private static final int CENTER_LINE_LO = OPPOSITE_A + 1;
	private static final int CENTER_LINE_HI = CENTER_LINE_LO + 1;
	private static final int SHAFT_LENGTH_DISPLAY = CENTER_LINE_HI + 1;
	private static final int SHAFT_MEASURE_LAT = SHAFT_LENGTH_DISPLAY + 1;
	private static final int SHAFT_MEASURE_MED = SHAFT_MEASURE_LAT + 1;
	private static final int SHAFT_MEASURE_MID = SHAFT_MEASURE_MED + 1;
	private static final int SHAFT_DIAM_DISPLAY = SHAFT_MEASURE_MID + 1;
	private static final int PLUG_MEASURE_LAT = SHAFT_DIAM_DISPLAY + 1;
	private static final int PLUG_MEASURE_MED = PLUG_MEASURE_LAT +1;

	private static final int HANDLE_COUNT = PLUG_MEASURE_MED + 1;

	/**
	 * Which body part a body drag is moving; set in startBodyDrag and reset in endDrag, and read
	 * by getHelpContext to choose the help topic.
	 */
	private static final int NO_DRAG = 0;
	private static final int SHELL_DRAG = 1;
	private static final int CANAL_DRAG = 2;

	/**
	 * Chooses the side-specific key point names and mirrors the neck line and meter placement;
	 * archived so a restored wizard keeps its side.
	 */
	private boolean mMeasuringLeft;

	/**
	 * Canal centre line through the clipped CENTER_LINE_LO and CENTER_LINE_HI points; null until
	 * the first setDerived, and getConstrainedPoint needs it set.
	 */
	private ULine mFemoralCanalCenter;
	/**
	 * Head circle radius in user units, written by calcAcetabularCircle and read by the shell
	 * boundary and the scale-drag set-up.
	 */
	private double mRadius;
	/**
	 * Positions of the three circle handles relative to mCenterRef, divided by mRadius, so
	 * expandCircle can rescale them about a fixed centre.
	 */
	private UVector[] mCircVec;
	/**
	 * Circle centre captured when a scale drag starts; expandCircle measures the new radius from
	 * it.
	 */
	private UPoint mCenterRef;

    /**
     * User-space distance from OFFSET_MEASURE to the stem bottom along the canal; starts at 0.4
     * and is changed only by dragging STEM_BOTTOM.
     */
    private double mStemLength;
    /**
     * Becomes true on the first STEM_BOTTOM drag, and from then on the plug depth is stored as a
     * measurement.
     */
    private boolean mPlugDragged;

	/**
	 * Display offset from the grabbed reference handle to the pointer at drag start, so the shape
	 * keeps the same grab point as it follows the pointer.
	 */
	private transient DPoint mRefVect;
	private transient int mDraggingComponent;
	/**
	 * True when a shell drag rescales the circle instead of moving it.
	 */
	private transient boolean mSpecialDrag;

	/**
	 * Kept beyond the figure list because rotation feedback and the stem hit boundary are read
	 * from this figure.
	 */
	private transient LineMeterFigure mPlugDepthMeasureFigure;

	/**
	 * Hit areas in display coordinates, rebuilt at the end of each setDerived.
	 */
	private transient Ellipse2D.Double mShellBounds;
	private transient Boundary mFemoralBounds;
	private transient GeneralPath mStemBounds;
	private transient GeneralPath mGuideBounds;
	/**
	 * True while a body drag on the shaft rotates it rather than translating it.
	 */
	private transient boolean mRotatingFemoral = false;

	/**
	 * Builds a placed wizard with no drag in progress and the stem length at its starting value.
	 */
	public HipJointWizard(TemplatingView view, int id, MeasurementLaterality laterality) {
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);

		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		mSpecialDrag = false;
        mStemLength = 0.4;
        mPlugDragged = false;
	}

	/**
	 * Leaves mRefVect null and the drag fields at their defaults; restoreToAction sets them before
	 * any drag can use them.
	 */
	public HipJointWizard() { super(WIZARD_I18N_NAME); }

    @Override
    public String toString() { return WIZARD_NAME; }

	@Override
    protected int getArchiveKey() { return WIZARD_HIP_JOINT_AP_ARC; }

    /**
     * Each field goes out under its own tag so restoreObjectArchiveData can dispatch on the tag. A
     * null canal line, centre or vector array is left out rather than written.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
	    											throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
	    save.writeBoolean(mMeasuringLeft, HIPJOINT_WIZ_FLIPPED_ARC);
		save.writeDouble(mRadius, HIPJOINT_WIZ_HEAD_RADIUS_ARC);
        save.writeDouble(mStemLength, HIPJOINT_WIZ_STEMLENGTH_ARC);
        save.writeBoolean(mPlugDragged, HIPJOINT_WIZ_PLUGDEPTH_ARC);
        
        if (mFemoralCanalCenter != null) {
		    mFemoralCanalCenter.saveObjectArchive(save, HIPJOINT_WIZ_CENTRE_ARC);
        }
		if (mCenterRef != null) {
	    	mCenterRef.saveObjectArchive(save, HIPJOINT_WIZ_HEAD_CENTREREF_ARC);
	    }
		if (mCircVec != null) {
		    for (int num = 0; num < mCircVec.length; num++) {
		    	mCircVec[num].saveObjectArchive(save, HIPJOINT_WIZ_HEAD_CIRCVEC_ARC);
		    }
	    }

		if (mCenterRef != null) {
		    mCenterRef.saveObjectArchive(save, HIPJOINT_WIZ_HEAD_CENTREREF_ARC);
	    }
		if (mCircVec != null) {
		    for (int num = 0; num < mCircVec.length; num++) {
		    	mCircVec[num].saveObjectArchive(save, HIPJOINT_WIZ_HEAD_CIRCVEC_ARC);
		    }
	    }
    }

    /**
     * Called once per archived record; tags not handled here go to the superclass, so base-class
     * fields restore through the same method.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
		    throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case HIPJOINT_WIZ_FLIPPED_ARC:
            	mMeasuringLeft = restore.readBoolean();
            	break;

            case HIPJOINT_WIZ_CENTRE_ARC:
            	mFemoralCanalCenter = restore.restoreObjectReference(new ULine());
            	break;

			case HIPJOINT_WIZ_HEAD_RADIUS_ARC:
				mRadius = restore.readDouble();
				break;

			// Each 7104 record appends one vector, so the array ends up in the order the records
			// were written after the last 7105 record.
			case HIPJOINT_WIZ_HEAD_CIRCVEC_ARC: {
				UVector uvector = restore.restoreObjectReference(new UVector());
				if (mCircVec == null) {
					mCircVec = new UVector[1];
					mCircVec[0] = uvector;
				} else {
					int length = mCircVec.length;
					UVector[] newCircVec = new UVector[length + 1];
					System.arraycopy(mCircVec, 0, newCircVec, 0, length);
					newCircVec[length] = uvector;
					mCircVec = newCircVec;
				}
				break;
			}
			case HIPJOINT_WIZ_HEAD_CENTREREF_ARC:
				mCenterRef = restore.restoreObjectReference(new UPoint());
				mCircVec = null;
				break;

            // A record under this tag is read past without changing any field.
            case HIPJOINT_WIZ_NECKANGLE_ARC:
            	restore.skipKnownObject();
            	break;

			case HIPJOINT_WIZ_STEMLENGTH_ARC:
				mStemLength = restore.readDouble();
				break;

			case HIPJOINT_WIZ_PLUGDEPTH_ARC:
				mPlugDragged = restore.readBoolean();
				break;

			default:
				super.restoreObjectArchiveData(restore);
				break;
	    }
    }

    /**
     * Transient drag state is not archived, so it is reset here. The figures, also transient, are
     * recreated before the superclass finishes the restore.
     */
    @Override
    public void restoreToAction(Object action) {
		mDraggingComponent = NO_DRAG;
		mSpecialDrag = false;

		mRefVect = new DPoint();

		addFigures();

		super.restoreToAction(action);
    }

	/**
	 * These getters state where the wizard applies: adult hips, planning and templating stages,
	 * the three listed procedures, the sagittal axis and either side.
	 */
	@Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
    }

	@Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

	@Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.HIP.getSingletonArray();
    }

	@Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {
        	PlanningActivity.PLANNING,
        	TemplatingActivity.TOTAL_HIP_REPLACEMENT,
        	TemplatingActivity.HIP_HEMI_ARTHROPLASTY
        };
    }

	@Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

	/**
	 * A handle under drag picks the help element first. With no matching handle, the body
	 * component being dragged decides, and otherwise the element stays NONE.
	 */
	@Override
	public HelpContext getHelpContext() {
		HelpContextCategoryID categoryID = HelpContextCategoryID.PLANNING_WIZARDS;
		HelpContextSectionID sectionID = HelpContextSectionID.HIPJOINT_AP;
        HelpContextElementID elementID = HelpContextElementID.NONE;

		switch (mDragHandleIndex) {
			case SHAFT_LOW_LATERAL:
				elementID = HelpContextElementID.HANDLE_STEM_LOWER_LATERAL; break;
			case SHAFT_LOW_MEDIAL:
				elementID = HelpContextElementID.HANDLE_STEM_LOWER_MEDIAL; break;
			case SHAFT_HI_LATERAL:
				elementID = HelpContextElementID.HANDLE_STEM_UPPER_LATERAL; break;
			case SHAFT_HI_MEDIAL:
				elementID = HelpContextElementID.HANDLE_STEM_UPPER_MEDIAL; break;
			case STEM_BOTTOM:
				elementID = HelpContextElementID.HANDLE_STEM_RESTRAINER; break;

			case ACETABULUM_A:
			case ACETABULUM_B:
			case ACETABULUM_C: elementID = HelpContextElementID.FEMORAL_HEAD; break;
            default:
                switch (mDraggingComponent) {
                    case SHELL_DRAG:
                        elementID = HelpContextElementID.FEMORAL_HEAD;
                        break;
                    case CANAL_DRAG:
                        elementID = HelpContextElementID.FEMORAL_CANAL;
                        break;
                }
		}

		return Help.getContextInstance(categoryID, sectionID, elementID);
	}

    /**
     * Each value is the millimetre distance between two derived handles. OPPOSITE_A mirrors
     * ACETABULUM_A through the centre, so that pair gives the head diameter. Values are computed
     * even with no view but are only stored when one exists.
     */
    @Override
    public void updateWizardMeasurements() {
        double stemDiam = measureMM(SHAFT_MEASURE_LAT, SHAFT_MEASURE_MED);
        double stemDiamDepth = measureMM(SHAFT_MEASURE_MID, OFFSET_MEASURE);
        double offset = measureMM(NATURAL_CENTER_ROTATION, OFFSET_MEASURE);
        double acetabulum = measureMM(OPPOSITE_A, ACETABULUM_A);
        double stemLength = measureMM(STEM_BOTTOM, OFFSET_MEASURE);
        double plugDiam = measureMM(PLUG_MEASURE_LAT, PLUG_MEASURE_MED);
		TemplatingView view = getView();
		if (view != null) {
			Measurements m = view.getMeasurements();
			boolean uncal = uncalSpace();

			m.addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAM_DEPTH_MKEY,
									getLaterality(), view,
										mResBundle.getString("Minimal_Mantle_Depth"),
                                        stemDiamDepth, uncal);
			m.addMeasurement(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY,
									getLaterality(), view,
										mResBundle.getString("Femoral_Offset"),
                                        offset, uncal);
			m.addMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
									getLaterality(), view,
										mResBundle.getString("Femoral_Head_Diameter"),
                                        acetabulum, uncal);
            // The plug depth is stored only after the stem bottom has been dragged at least once;
            // before that, the undragged default length is left out of the measurements.
            if (mPlugDragged) {
                m.addMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY,
                        getLaterality(), view,
                        FEMORAL_PLUG_DEPTH_LABEL,
                        stemLength, uncal);
            }
            m.addMeasurement(StaticMeasurementKey.FEMORAL_PLUG_DIAM_MKEY,
                        getLaterality(), view,
						mResBundle.getString("Distal_Femoral_Canal"),
                        plugDiam, uncal);
    		m.addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY,
    					getLaterality(), view,
						mResBundle.getString("Proximal_Femoral"),
                        stemDiam, uncal);
		}
    }

    /** @return the left neck angle of the procedure's hip stem, or of the first
     * 	    hip stem found in the current series when the procedure has none. */
    private double getLeftNeckLineAngle(ProcedureData procedure) {
        // NaN marks "not found" through both lookups. The procedure's own stem is tried first and
        // its angle is returned without the HALF_PI check that getLeftNeckAngle applies.
        double leftProcedureNeckAngle = Double.NaN;
        TemplatingView view = getView();

        if (procedure != null) {
            leftProcedureNeckAngle =
                    getLeftHipStemNeckAngle(procedure.getProsthesisList(), view);
        }

        // With no same-side procedure, or no usable stem in it, the whole series is searched, and
        // that search ends at the default angle rather than NaN.
        if (Double.isNaN(leftProcedureNeckAngle)) {
            leftProcedureNeckAngle = getLeftNeckAngle(
                                            Series.getCurrentSeries().getProcedureList(),
                                            view);
        }
        return leftProcedureNeckAngle;
    }

    /**
     * Valid after setDerived, which places both clipped canal-line handles.
     */
    public double getCanalAxisLineAngle() {
    	UPoint lo = mHandles[CENTER_LINE_LO].getUserPoint();
    	UPoint hi = mHandles[CENTER_LINE_HI].getUserPoint();
    	return hi.angle(lo);
    }

    /**
     * OFFSET_MEASURE is the foot of the perpendicular from the head centre to the canal line.
     */
    public UPoint getStemRefPoint() { return mHandles[OFFSET_MEASURE].getUserPoint(); }

    /** @return the gross location of the shell, compensating for side-side
     *  differences in imaged leg lengths. */
    public UPoint getShellRefPoint() {
        // Moves the head centre along the sagittal axis angle by the leg-length excess converted
        // to user units.
        Measurements m = getView().getMeasurements();
        double rightDiscrepancyMm = m.getMeasurement(
                StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
                MeasurementLaterality.RIGHT);

        // The excess is measured for the right leg, so its sign flips for the left display side.
        // For example, a 5 mm right excess moves the point 5 mm on the right side and -5 mm on the
        // left.
        double discrepancyMm = (getDisplaySide() == Side.RIGHT) ?
                                    rightDiscrepancyMm :
                                    -rightDiscrepancyMm;
        double discrepancyU = getView().getScaling().mmToUsr(discrepancyMm);

        double sagitalAngle = m.getMeasurement(
                StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,
                MeasurementLaterality.BILATERAL);
        UPoint headCtr = mHandles[NATURAL_CENTER_ROTATION].getUserPoint();
        UPoint cupCtr = headCtr.polarPoint(sagitalAngle, discrepancyU);

        return cupCtr;
    }

	/**
	 * When the normal hit test finds nothing (-1), the centre cross-hair gets a second test with a
	 * size of HDimension.size(4), so the centre can still be grabbed.
	 */
	@Override
	public int hitHandle(int x, int y) {
		int hit = super.hitHandle(x, y);

		if (hit == -1) {
			if (mHandles[NATURAL_CENTER_ROTATION].hitMe(x, y, HDimension.size(4))) {
				hit = NATURAL_CENTER_ROTATION;
			}
		}

		return hit;
	}

	/**
	 * Records the side first, because getKeyPoint reads mMeasuringLeft to name each handle's key
	 * point.
	 */
	@Override
	protected void buildHandlesList(boolean beLeftSide) {
		mMeasuringLeft = beLeftSide;

		mHandles[ACETABULUM_A] =
                new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_A));

		mHandles[ACETABULUM_B] =
                new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_B));

		mHandles[ACETABULUM_C] =
                new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_C));

		mHandles[SHAFT_LOW_MEDIAL] =
                new Handle(getDrawingModel(), getKeyPoint(SHAFT_LOW_MEDIAL));

		mHandles[SHAFT_LOW_LATERAL] =
                new Handle(getDrawingModel(), getKeyPoint(SHAFT_LOW_LATERAL));

		mHandles[SHAFT_HI_MEDIAL] =
                new Handle(getDrawingModel(), getKeyPoint(SHAFT_HI_MEDIAL));

		mHandles[SHAFT_HI_LATERAL] =
                new Handle(getDrawingModel(), getKeyPoint(SHAFT_HI_LATERAL));

		mHandles[STEM_BOTTOM] = new Handle(getDrawingModel(), getKeyPoint(STEM_BOTTOM));

		// Handles made without a key point are derived ones that setDerived positions; most are
		// hidden, and OFFSET_MEASURE also ignores input.
		mHandles[NECK_ANGLE_VERTEX] = new Handle(getDrawingModel());
		mHandles[NATURAL_CENTER_ROTATION] =
                new Handle(getDrawingModel(), getKeyPoint(NATURAL_CENTER_ROTATION));

		mHandles[OPPOSITE_A] = new Handle(getDrawingModel());
		mHandles[OFFSET_MEASURE] = new Handle(getDrawingModel());

		mHandles[CENTER_LINE_LO] = new Handle(getDrawingModel());
		mHandles[CENTER_LINE_HI] = new Handle(getDrawingModel());

		mHandles[SHAFT_MEASURE_LAT] = new Handle(getDrawingModel());
		mHandles[SHAFT_MEASURE_MED] = new Handle(getDrawingModel());
		mHandles[SHAFT_MEASURE_MID] = new Handle(getDrawingModel());
		mHandles[SHAFT_LENGTH_DISPLAY] = new Handle(getDrawingModel());
		mHandles[SHAFT_DIAM_DISPLAY] = new Handle(getDrawingModel());

		mHandles[PLUG_MEASURE_LAT] = new Handle(getDrawingModel());
		mHandles[PLUG_MEASURE_MED] = new Handle(getDrawingModel());

		mHandles[NATURAL_CENTER_ROTATION].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[OFFSET_MEASURE].setInteractive(false);
		mHandles[NECK_ANGLE_VERTEX].setVisible(false);
		mHandles[OFFSET_MEASURE].setVisible(false);
		mHandles[CENTER_LINE_LO].setVisible(false);
		mHandles[CENTER_LINE_HI].setVisible(false);
		mHandles[SHAFT_MEASURE_LAT].setVisible(false);
		mHandles[SHAFT_MEASURE_MED].setVisible(false);
		mHandles[SHAFT_MEASURE_MID].setVisible(false);
		mHandles[SHAFT_LENGTH_DISPLAY].setVisible(false);
		mHandles[SHAFT_DIAM_DISPLAY].setVisible(false);
		mHandles[OPPOSITE_A].setVisible(false);
		mHandles[PLUG_MEASURE_LAT].setVisible(false);
		mHandles[PLUG_MEASURE_MED].setVisible(false);

		addFigures();

        // Runs after the figures are added, with the range from SHAFT_LOW_MEDIAL to ACETABULUM_C,
        // which covers the eight user-placed handles.
        enforceInitialVisibility(SHAFT_LOW_MEDIAL,
                                    ACETABULUM_C);
	}

	/**
	 * @return the left neck angle of the first hip stem found in the procedure list,
	 * 	or the default angle when none is found or it is not obtuse.
	 */
	public static double getLeftNeckAngle(ProcedureList procedureList, TemplatingView view) {
		// Takes the first procedure in list order whose prosthesis list yields a non-NaN angle;
		// the loop condition stops the search there.
		double angleRadian = Double.NaN;

		for (Iterator<ProcedureData> setItt = procedureList.iterator();
											setItt.hasNext() && Double.isNaN(angleRadian); ) {
			ProcedureData pd = setItt.next();
			angleRadian = getLeftHipStemNeckAngle(pd.getProsthesisList(), view);
		}

		if (Double.isNaN(angleRadian)) {
			angleRadian = DEFAULT_HIP_NECK_ANGLE;
		}

		// Also catches negative angles from right-drawn records. For example, 1.5 rad or -2.4 rad
		// become 2.356 rad, while 2.2 rad is kept.
		if (angleRadian <= HALF_PI) {
			angleRadian = DEFAULT_HIP_NECK_ANGLE;
		}

		return angleRadian;
	}

    /**
	 * @return left neck angle of the first selected hip stem in the list.
	 */
	public static double getLeftHipStemNeckAngle(ProsthesisList pl, TemplatingView view) {
		// Only HipStemProsthesis entries are asked; the first non-NaN answer ends the loop, and an
		// empty list returns NaN.
		double angleRadian = Double.NaN;

        for (Iterator<Prosthesis> i = pl.iterator();
                                i.hasNext() && Double.isNaN(angleRadian); ) {
            Prosthesis curr = i.next();
            if (curr instanceof HipStemProsthesis) {
            	angleRadian = getLeftHipStemNeckAngle(curr, view);
            }
        }
        return angleRadian;
    }

    /**
     * Returns where the neck line from the head centre, set at the prosthesis neck angle relative
     * to the canal, meets the canal line.
     */
    public UPoint getHipStemNeckAngleRef(Prosthesis prosthesis) {
	    TemplatingView view = getView();
    	double		   leftNeckAngle = getLeftHipStemNeckAngle(prosthesis, view);
	
    	// getLeftNeckAngle falls back to the default angle instead of NaN, so after this step a
    	// neck angle is available.
    	if (Double.isNaN(leftNeckAngle)) {
            leftNeckAngle = getLeftNeckAngle(
                                            Series.getCurrentSeries().getProcedureList(),
                                            view);
        }

	    UPoint stemAxisNeckAngleCrossover = null;
	    if (!Double.isNaN(leftNeckAngle)) {
            double neckLineAngle = leftNeckAngle;
		    // Same mirroring as in setDerived: the angle is negated on the left side and kept on
		    // the right, then turned by the canal angle.
		    if (mMeasuringLeft) {
        		neckLineAngle = - neckLineAngle;
	        }

	        // Needs mFemoralCanalCenter, so setDerived must have run before this is called.
	        neckLineAngle += mFemoralCanalCenter.getAngle();
	        ULine neckLine = new ULine(mHandles[NATURAL_CENTER_ROTATION].getUserPoint(),
			                       neckLineAngle);
            stemAxisNeckAngleCrossover = neckLine.crossing(mFemoralCanalCenter);
	    }

    	return stemAxisNeckAngleCrossover;
    }

	/**
	 * Returns NaN unless the prosthesis is a hip stem of type HIP_STEM whose selection is VALID
	 * and whose record for the current X-ray axis carries a HipProsthesisSpec.
	 */
	private static double getLeftHipStemNeckAngle(Prosthesis prosthesis, TemplatingView view) {
		double leftAngle = Double.NaN;

		if (    prosthesis instanceof HipStemProsthesis &&
				prosthesis.getProsthesisType() == ProsthesisType.HIP_STEM) {

			TemplateSelections ts = prosthesis.getProcedureData().getTemplateSelections();

			TemplateSelection selection = ts.getRecordSelector().selectRecord(prosthesis, 1);

			if (selection.getResultType() == SelectionResultType.VALID) {
				TemplateDBRecord dbrecord = selection.getSelectedRecord(view.getCurrentXrayBodyAxis());

				if (dbrecord != null) {
					ProsthesisSpec recordSpec = dbrecord.getProsthesisSpec();

					if (recordSpec instanceof HipProsthesisSpec) {
						double neckAngle = ((HipProsthesisSpec) recordSpec).getNeckAngle();

						// A neck angle that Geometry.closeTo matches against -32159.0 is not used,
						// which leaves NaN so callers try another stem or the default.
						if (!Geometry.closeTo(-32159.0,neckAngle)) {
							// The record's angle is negated when it is drawn for the right side. A
							// positive value then turns negative, which getLeftNeckAngle later
							// replaces with the default.
							if (dbrecord.getDrawnSide() == Side.RIGHT) {
								neckAngle = - neckAngle;
							}

							leftAngle = neckAngle;
						}
					}
				}
			}
		}

		return leftAngle;
	}

	/**
	 * Rebuilds every derived handle from the user-placed ones, in dependency order: canal line,
	 * circle centre, offset foot, meters, neck vertex, stem bottom, then hit bounds. Moving a step
	 * earlier would make it read stale positions.
	 */
	@Override
	protected void setDerived() {
		// Midpoints of the lower and upper shaft edges.
		UPoint centerLo = Geometry.midPoint(mHandles[SHAFT_LOW_MEDIAL].getUserPoint(),
					mHandles[SHAFT_LOW_LATERAL].getUserPoint());
		UPoint centerHi = Geometry.midPoint(mHandles[SHAFT_HI_MEDIAL].getUserPoint(),
					mHandles[SHAFT_HI_LATERAL].getUserPoint());

		// The net centre line is clipped to the drawing panel so the guide spans the visible image
		// rather than just the two midpoints.
		URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
		ULine centerNet = new ULine(centerLo, centerHi);
		ULine centerGuide = centerNet.clippedLine(imageBoundary);

		UPoint centerLineLo = centerGuide.getStartPoint();
		UPoint centerLineHi = centerGuide.getEndPoint();

		DrawingModel model = getDrawingModel();
		mHandles[CENTER_LINE_LO].setUserPoint(centerLineLo);
		// Both the handle and the model's key location are updated, keeping the named key point in
		// step with what is drawn.
		model.getKeyLocation(getKeyPoint(CENTER_LINE_LO)).setPosition(centerLineLo);
		mHandles[CENTER_LINE_HI].setUserPoint(centerLineHi);
		model.getKeyLocation(getKeyPoint(CENTER_LINE_HI)).setPosition(centerLineHi);
		// Must be rebuilt before getConstrainedPoint is called further down for the neck vertex.
		mFemoralCanalCenter = new ULine(mHandles[CENTER_LINE_LO].getUserPoint(),
				mHandles[CENTER_LINE_HI].getUserPoint());
		// Places NATURAL_CENTER_ROTATION, which the offset step just below reads, so this call
		// cannot move after it.
		calcAcetabularCircle();

		// for the offset measurement, select the spot along the centerGuide,
		// nearest the femoral head.
		UPoint centerRot = mHandles[NATURAL_CENTER_ROTATION].getUserPoint();
		UPoint offsetPoint = centerGuide.closestPoint(centerRot);
		mHandles[OFFSET_MEASURE].setUserPoint(offsetPoint);
		getDrawingModel().getKeyLocation(getKeyPoint(OFFSET_MEASURE)).setPosition(offsetPoint);

        // Reads the shaft meter points as they stand before this method recomputes them further
        // down, so the label follows the previous positions.
        DPoint medial = mHandles[SHAFT_MEASURE_MED].getDisplayPoint();
        DPoint lateral = mHandles[SHAFT_MEASURE_LAT].getDisplayPoint();

        double dX = medial.x - lateral.x;
        double dY = medial.y - lateral.y;
        double r = Math.sqrt(dX * dX + dY * dY);

        DPoint meter;
        // Coincident meter points give no direction, so the label sits on the medial point to
        // avoid dividing by zero.
        if (Geometry.closeToZero(r)) {
            meter = mHandles[SHAFT_MEASURE_MED].getDisplayPoint();
        } else {
            // The label goes 30 display units beyond the outer point. With medial (100,50) and
            // lateral (60,50), dX is 40 and r is 40, giving (130,50) on the right side and (30,50)
            // on the left.
            if (! mMeasuringLeft) {
                meter = new DPoint(mHandles[SHAFT_MEASURE_MED].getDisplayPoint());
                meter.x += dX * 30.0 / r;
                meter.y += dY * 30.0 / r;
            } else {
                meter = new DPoint(mHandles[SHAFT_MEASURE_LAT].getDisplayPoint());
                meter.x -= dX * 30.0 / r;
                meter.y -= dY * 30.0 / r;
            }
        }
        mHandles[SHAFT_LENGTH_DISPLAY].setDisplayPoint(meter);

		// Perpendicular to the canal through the upper midpoint; it locates where the proximal
		// diameter is measured.
		ULine shaftMeasureLocator = centerNet.perpendicularThroughPoint(centerHi);
		// Converts a 30-unit display step to a user length so the diameter label sits a fixed
		// screen distance from centerHi along the canal, whatever the zoom.
		UDimension offs = mHandles[SHAFT_DIAM_DISPLAY].getScaling().iDTransform(0.0, 30.0);
		double offset = - Math.sqrt(offs.width * offs.width + offs.height * offs.height);
		mHandles[SHAFT_DIAM_DISPLAY].setUserPoint(centerNet.extend(centerHi, offset));

		// the canal diameters are measured where perpendiculars to the centerNet through
		// the upper and lower center points cross the shaft edges.
		ULine shaftEdgeMed = new ULine(mHandles[SHAFT_LOW_MEDIAL].getUserPoint(),
					mHandles[SHAFT_HI_MEDIAL].getUserPoint());
		ULine shaftEdgeLat = new ULine(mHandles[SHAFT_LOW_LATERAL].getUserPoint(),
					mHandles[SHAFT_HI_LATERAL].getUserPoint());
		mHandles[SHAFT_MEASURE_LAT].setUserPoint(
		    Geometry.crossingPoint(shaftMeasureLocator, shaftEdgeLat));
		mHandles[SHAFT_MEASURE_MED].setUserPoint(
		    Geometry.crossingPoint(shaftMeasureLocator, shaftEdgeMed));

		// Same construction through the lower midpoint, giving the distal plug diameter.
		ULine plugMeasureLocator = centerNet.perpendicularThroughPoint(centerLo);
		mHandles[PLUG_MEASURE_LAT].setUserPoint(
		    Geometry.crossingPoint(plugMeasureLocator, shaftEdgeLat));
		mHandles[PLUG_MEASURE_MED].setUserPoint(
		    Geometry.crossingPoint(plugMeasureLocator, shaftEdgeMed));

		// SHAFT_MEASURE_MID is the upper-edge midpoint, the same point as centerHi, used for the
		// minimal mantle depth to OFFSET_MEASURE.
		mHandles[SHAFT_MEASURE_MID]
		    .setUserPoint(Geometry.midPoint(mHandles[SHAFT_HI_MEDIAL].getUserPoint(),
				mHandles[SHAFT_HI_LATERAL].getUserPoint()));

		// The first total hip replacement in the series whose laterality matches this wizard
		// supplies the neck angle; with none, getLeftNeckLineAngle searches the whole series.
		ProcedureData sameSideHipProcedure = null;

		for (Iterator i = Series.getCurrentSeries().getProcedureList().iterator();
											i.hasNext() && (sameSideHipProcedure == null); ) {
			ProcedureData pd = (ProcedureData) i.next();
			UserSelection us = pd.getUserSelection();
			MeasurementLaterality ml = MeasurementLaterality.getMeasurementLaterality(
											us.getProcedureLaterality(), pd.getBodyLaterality());

			if (ml == getLaterality() && us.getProcedure().equals(
                                                        TemplatingActivity.TOTAL_HIP_REPLACEMENT)) {
				sameSideHipProcedure = pd;
			}
		}

		// The neck angle is negated, then negated back on the right side, then turned by the canal
		// angle. With 135 degrees and a canal angle of 90 degrees, the right side gives 225
		// degrees and the left gives -45 degrees.
		double canalAngle = Geometry.angle(centerLo, centerHi);
		double neckLineAngle = - getLeftNeckLineAngle(sameSideHipProcedure);
		if (! mMeasuringLeft) {
			neckLineAngle = - neckLineAngle;
		}
		neckLineAngle += canalAngle;

		ULine neckLine = new ULine(centerRot, neckLineAngle);

		// A neck line parallel to the canal has no crossing, so the vertex takes the offset point
		// instead.
		if (neckLine.isParallelTo(centerNet)) {
			mHandles[NECK_ANGLE_VERTEX].setUserPoint(offsetPoint); // placeholder.
		} else {
			UPoint stemTop = Geometry.crossingPoint(centerNet, neckLine);
			// The crossing is projected onto the canal line by getConstrainedPoint.
			mHandles[NECK_ANGLE_VERTEX].setUserPoint(getConstrainedPoint(NECK_ANGLE_VERTEX, stemTop));
		}

		model.getKeyLocation(getKeyPoint(NECK_ANGLE_VERTEX))
			.setPosition(mHandles[NECK_ANGLE_VERTEX].getUserPoint());

		// The stem bottom is placed along the line from the distal canal end to OFFSET_MEASURE,
		// using the stored mStemLength. The handle then stays on the canal as the shaft moves.
		ULine coveredStem = new ULine(mHandles[CENTER_LINE_LO].getUserPoint(),
				mHandles[OFFSET_MEASURE].getUserPoint());
		mHandles[STEM_BOTTOM].setUserPoint(coveredStem.extend(- mStemLength));

		// The bounds come last because they read display positions that the steps above have just
		// updated.
		calcShellBoundary();
		calcFemoralNetBounds();
		calcStemNetBounds();
		calcGuideBounds();
    }

    /**
     * The returned boundary is the union of the shell ellipse, shaft quadrilateral, plug-depth
     * meter and guide lines, all rebuilt by setDerived first.
     */
    @Override
	protected Boundary updateBounds() {
		setDerived();

		Boundary bounds = new Boundary();
		bounds.addShape(mShellBounds);
		bounds.addBoundary(mFemoralBounds);
		bounds.addPath(mStemBounds);
		bounds.addPath(mGuideBounds);

		return bounds;
    }

	/**
	 * Fits the head circle through the three acetabular handles and writes the centre into
	 * NATURAL_CENTER_ROTATION and its mirror into OPPOSITE_A.
	 */
	private void calcAcetabularCircle() {
		UPoint p = mHandles[ACETABULUM_A].getUserPoint();
		UPoint q = mHandles[ACETABULUM_B].getUserPoint();
		UPoint r = mHandles[ACETABULUM_C].getUserPoint();
		UPoint center;

		try {
			UCircle circ = new UCircle(p, q, r);
			mRadius = circ.getRadius();
			center = circ.getCenter();
		} catch (ParallelLinesException e) {
			UPoint lowerLeft = new UPoint(Math.min(p.x, r.x),
							Math.min(p.y, r.y));

			UPoint upperRight = new UPoint(Math.max(p.x, r.x),
							Math.max(p.y, r.y));

			center = Geometry.midPoint(lowerLeft, upperRight);
			mRadius = (upperRight.x - lowerLeft.x) / 2.0;
		} catch (IdenticalPointsException e) {
			UPoint lowerLeft = new UPoint(Math.min(p.x, q.x),
							Math.min(p.y, q.y));

			UPoint upperRight = new UPoint(Math.max(p.x, q.x),
							Math.max(p.y, q.y));

			center = Geometry.midPoint(lowerLeft, upperRight);
			mRadius = (upperRight.x - lowerLeft.x) / 2.0;
		}

		mHandles[NATURAL_CENTER_ROTATION].setUserPoint(center);
		// Reflects A through the centre. With centre (5,2) and A (0,0) the result is (10,4), so A
		// to OPPOSITE_A spans the diameter.
		mHandles[OPPOSITE_A].setUserPoint((center.x + center.x - p.x),
										  (center.y + center.y - p.y));
	}

	/**
	 * Only the stem bottom and neck vertex are held on the canal line, as a fresh copy of the
	 * projection; other handles move freely. mFemoralCanalCenter must already be set.
	 */
	protected UPoint getConstrainedPoint(int handleID, UPoint probe) {
		switch (handleID) {
			case STEM_BOTTOM :
			case NECK_ANGLE_VERTEX :
				UPoint closest = mFemoralCanalCenter.closestPoint(probe);
				return new UPoint(closest.x, closest.y);
        }

		return probe;
    }

	/**
	 * The shell is tested before the shaft, so where the two overlap the circle wins. A press
	 * outside both cancels the drag.
	 */
	@Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
		if (mShellBounds.contains(hitX, hitY)) {
			mDraggingComponent = SHELL_DRAG;
			mSpecialDrag = specialDrag;

			// A scale drag first refits the circle, then stores each handle as a vector from the
			// centre divided by the radius. For example, a handle at centre plus (6,8) with radius
			// 10 becomes (0.6,0.8).
			if (mSpecialDrag) {
				calcAcetabularCircle();

				if (mCircVec == null) {
				    mCircVec = new UVector[3];
				    mCircVec[0] = new UVector();
				    mCircVec[1] = new UVector();
				    mCircVec[2] = new UVector();
			    }

				mCenterRef = mHandles[NATURAL_CENTER_ROTATION].getUserPoint();

				for (int handle = ACETABULUM_A, ref = 0;
												handle <= ACETABULUM_C;
															handle++, ref++) {
		    		UPoint p = mHandles[handle].getUserPoint();
		    		double x = (p.x - mCenterRef.x) / mRadius;
		    		double y = (p.y - mCenterRef.y) / mRadius;
		    		mCircVec[ref].set(x, y);
		    	}
		    } else {
				// A plain shell drag remembers where the pointer sits relative to the centre on
				// screen.
				mRefVect.x = hitX - mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint().y;
		    }
		} else if (mFemoralBounds.contains(hitX, hitY)) {
			// Shift or the special-drag modifier turns a shaft drag into a rotation.
			mRotatingFemoral = shiftDown || specialDrag;

			if (mRotatingFemoral) {
				startRotate(hitX, hitY);
			}

			mDraggingComponent = CANAL_DRAG;

			// The grab offset is stored even when rotating; it is only used for translation.
			mRefVect.x = hitX - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().x;
			mRefVect.y = hitY - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().y;
		} else {
			// cancel drag
			mDragState = 1;
		}
    }

	@Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		// Any body drag marks the wizard as changed by the user.
		setHasBeenManipulated(true);

		double	relX, relY;

		switch (mDraggingComponent) {
			case SHELL_DRAG :
				if (mSpecialDrag) {
					expandCircle(hitX, hitY);
				} else {
					// The move is the pointer offset from the current centre minus the offset at
					// grab time. Grabbed 10 px right of centre and now 25 px right of it, the
					// circle moves 15 px.
					relX = hitX - mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint().x;
					relY = hitY - mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint().y;
					moveCircle(relX - mRefVect.x, relY - mRefVect.y);
				}
				break;

			case CANAL_DRAG :
				if (mRotatingFemoral) {
					rotate(hitX, hitY);
				} else {
					// Same grab-offset method as the shell, measured from SHAFT_LOW_MEDIAL.
					relX = hitX - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().x;
					relY = hitY - mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint().y;
					moveFemoralNet(relX - mRefVect.x, relY - mRefVect.y);
				}
				break;
		}
    }

	/**
	 * Rotation pivots on the midpoint of the lower shaft edge. It stores each shaft corner's
	 * distance and angle from that pivot, so rotate can place them without drift building up.
	 */
	protected void startRotate(int hitX, int hitY) {
		// mRadii and mAngles are allocated once and reused for later rotations.
		if (mRadii == null) {
			mRadii = new double[4];
			mAngles = new double[4];
		}

		if (mFemoralBounds.contains(hitX, hitY)) {
			mDraggingComponent = CANAL_DRAG;

			mRotCtr = Geometry.midPoint(mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint(),
			                            mHandles[SHAFT_LOW_LATERAL].getDisplayPoint());
			mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));

			// Indices 0 to 3 are the four shaft corners.
			for (int i = 0; i <= 3; i++) {
			    mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), mRotCtr);
			    mAngles[i] = Geometry.angle(mRotCtr, mHandles[i].getDisplayPoint()); }

		    mPlugDepthMeasureFigure.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);
		} else { mDragState = 1; // cancel drag
		}
	}

	/**
	 * Each corner goes back to its stored radius at its stored angle plus the pointer's turn since
	 * the start. A 0.2 rad turn of the pointer turns every corner by 0.2 rad.
	 */
	protected void rotate(int hitX, int hitY) {
		switch (mDraggingComponent) {
            case CANAL_DRAG: {
				mPlugDepthMeasureFigure.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);

				double hitAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
				double angleDelta = hitAngle - mStartDragAngle;
				for (int i = 0; i <= 3; i++) {
					mHandles[i].setDisplayPoint(Geometry.getPolarPoint(
						mRotCtr, mAngles[i] + angleDelta, mRadii[i]));
				}
				break;
		    }
		}
    }

	/**
	 * Rotation feedback on the plug-depth figure is removed before the superclass ends or cancels
	 * the drag.
	 */
	@Override
    protected void clearBodyDrag(boolean shiftDown) {
		if (mRotatingFemoral) { endRotate(); }

		super.clearBodyDrag(shiftDown);
    }

	@Override
    protected void endBodyDrag(boolean shiftDown) {
		if (mRotatingFemoral) { endRotate(); }

		super.endBodyDrag(shiftDown);
    }

	/**
	 * mDraggingComponent is cleared only after the superclass handles the end, so getHelpContext
	 * still sees the component up to that point.
	 */
	@Override
    public void endDrag(boolean shiftDown, int hitX, int hitY) {
		super.endDrag(shiftDown, hitX, hitY);
		mDraggingComponent = NO_DRAG;
    }

	/**
	 * Clears the rotation markers and the rotation flag so the next shaft drag starts as a
	 * translation unless a modifier is held.
	 */
	protected void endRotate() {
		mPlugDepthMeasureFigure.killRotatePoints();
		mRotatingFemoral = false;
	}

    /**
     * Dragging the stem bottom converts the pointer to user space, projects it onto the canal, and
     * stores its distance from OFFSET_MEASURE as the new stem length.
     */
    @Override
    protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        if (mDragHandleIndex == STEM_BOTTOM) {
            UPoint probe = getDrawingModel().getScaling().iTransform(new DPoint(hitX, hitY));
            UPoint constr = getConstrainedPoint(STEM_BOTTOM, probe);
            mStemLength = Geometry.distance(constr, mHandles[OFFSET_MEASURE].getUserPoint());
            // The first drag of the stem bottom turns on the stored plug-depth measurement.
            mPlugDragged = true;
        }

        super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);
    }

    /**
     * Repeats the stem-length update on each move so setDerived places the handle at the new
     * depth.
     */
    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
		setHasBeenManipulated(true);
        if (mDragHandleIndex == STEM_BOTTOM) {
            UPoint probe = getDrawingModel().getScaling().iTransform(new DPoint(hitX, hitY));
            UPoint constr = getConstrainedPoint(STEM_BOTTOM, probe);
            mStemLength = Geometry.distance(constr, mHandles[OFFSET_MEASURE].getUserPoint());
            mPlugDragged = true;
        }

        super.continueHandleDrag(shiftDown, hitX, hitY);
    }

	/**
	 * Corner coordinates are cut to int for java.awt.Polygon. Both the stroked outline and the
	 * filled interior count as hits.
	 */
	private void calcFemoralNetBounds() {
		DPoint loMed = mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint();
		DPoint hiMed = mHandles[SHAFT_HI_MEDIAL].getDisplayPoint();
		DPoint hiLat = mHandles[SHAFT_HI_LATERAL].getDisplayPoint();
		DPoint loLat = mHandles[SHAFT_LOW_LATERAL].getDisplayPoint();

		Polygon poly = new Polygon();
		poly.addPoint((int) loMed.x, (int) loMed.y);
		poly.addPoint((int) hiMed.x, (int) hiMed.y);
		poly.addPoint((int) hiLat.x, (int) hiLat.y);
		poly.addPoint((int) loLat.x, (int) loLat.y);

		mFemoralBounds = new Boundary(STROKE_FACTORY.createStrokedShape(poly));
		mFemoralBounds.addShape(poly);
	}

	/**
	 * Needs mPlugDepthMeasureFigure, so addFigures must have run first.
	 */
	private void calcStemNetBounds() {
		mStemBounds = new GeneralPath(mPlugDepthMeasureFigure.getBoundary(mHandles));
	}

	/**
	 * Two separate segments: the canal guide line, and the offset line from the head centre to its
	 * foot on the canal.
	 */
	private void calcGuideBounds() {
		mGuideBounds = new GeneralPath();

		DPoint p1 = mHandles[CENTER_LINE_LO].getDisplayPoint();
		DPoint p2 = mHandles[CENTER_LINE_HI].getDisplayPoint();

		mGuideBounds.moveTo((float) p1.x, (float) p1.y);
		mGuideBounds.lineTo((float) p2.x, (float) p2.y);

		p1 = mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint();
		p2 = mHandles[OFFSET_MEASURE].getDisplayPoint();

		mGuideBounds.moveTo((float) p1.x, (float) p1.y);
		mGuideBounds.lineTo((float) p2.x, (float) p2.y);
	}

	/**
	 * The diameter is scaled to display units and the box is centred on the head centre.
	 */
	private void calcShellBoundary() {
        DDimension dim = getDrawingModel().getScaling().dTransform(
                                        new UDimension((mRadius + mRadius), (mRadius + mRadius)));
		DPoint ref = new DPoint(mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint());

		// Padding adds 4 on each side plus 1, so a 40-unit diameter gives a 49-unit box starting 4
		// units outside the circle.
		ref.x -= dim.width / 2.0;
		ref.y -= dim.height / 2.0;

		// Padded so the shell stays easy to hit.
		mShellBounds = new Ellipse2D.Double(ref.x - 4.0, ref.y - 4.0,
											dim.width + 1.0 + 8.0, dim.height + 1.0 + 8.0);
    }

	/**
	 * The display step is converted to a user dimension; x moves by its width, and y by minus its
	 * height.
	 */
	private void moveCircle(double dX, double dY) {
		UDimension userV = getDrawingModel().getScaling().iDTransform(dX, dY);

		for (int i = ACETABULUM_A; i <= ACETABULUM_C; i++) {
			mHandles[i].setUserPoint(mHandles[i].getUserPoint().x + userV.width,
									 mHandles[i].getUserPoint().y - userV.height);
		}
	}

	/**
	 * Moves only the four shaft corners; setDerived then recomputes everything that depends on
	 * them.
	 */
	private void moveFemoralNet(double dX, double dY) {
		for (int i = 0; i <= 3; i++) {
			double newX = mHandles[i].getDisplayPoint().x + dX;
			double newY = mHandles[i].getDisplayPoint().y + dY;
			mHandles[i].setDisplayPoint(newX, newY);
		}
	}

    /**
     * The new radius is the distance from mCenterRef to the pointer, and each handle goes to
     * centre plus its stored vector times that radius. With vector (0.6,0.8) and radius 20, the
     * handle goes to centre plus (12,16). mCircVec and mCenterRef come from startBodyDrag.
     */
    private void expandCircle(double hitX, double hitY) {
		UPoint hitPoint = getDrawingModel().getScaling().iTransform(hitX, hitY);
		double rX = mCenterRef.x - hitPoint.x;
		double rY = mCenterRef.y - hitPoint.y;
		double requiredR = Math.sqrt(rX * rX + rY * rY);
		double x;
		double y;

		for (int handle = ACETABULUM_A, ref = 0;
										handle <= ACETABULUM_C;
													handle++, ref++) {
			x = mCenterRef.x + mCircVec[ref].getX() * requiredR;
			y = mCenterRef.y + mCircVec[ref].getY() * requiredR;
		    mHandles[handle].setUserPoint(x, y);
		}
    }

	/**
	 * Figures refer to handles by index, not by object, so handles rebuilt by buildHandlesList or
	 * restoreToAction are drawn without reattaching.
	 */
	private void addFigures() {
		mFigureList.addFigure(new LineFigure(CENTER_LINE_LO, CENTER_LINE_HI));

		// The corners are listed around the edge (low medial, low lateral, high lateral, high
		// medial) so the polygon does not cross itself.
		int[]	handlesA = { SHAFT_LOW_MEDIAL, SHAFT_LOW_LATERAL, SHAFT_HI_LATERAL, SHAFT_HI_MEDIAL };
		PolygonFigure poly = new PolygonFigure(handlesA);
		poly.setTransparency(0.1f, 1.0f);
		mFigureList.addFigure(poly);

		mFigureList.addFigure(new LineMeterFigure(SHAFT_MEASURE_LAT,
						SHAFT_MEASURE_MED, SHAFT_DIAM_DISPLAY,
						mResBundle.getString("Prox_fem_canal_diameter")));

        // The plug-depth meter runs from the stem bottom to OFFSET_MEASURE and is labelled at
        // SHAFT_LENGTH_DISPLAY.
        mPlugDepthMeasureFigure = new LineMeterFigure(STEM_BOTTOM,
                                        OFFSET_MEASURE, SHAFT_LENGTH_DISPLAY,
                                        FEMORAL_PLUG_DEPTH_LABEL);
		mFigureList.addFigure(mPlugDepthMeasureFigure);

		mFigureList.addFigure(new LineMeterFigure(NATURAL_CENTER_ROTATION,
						OFFSET_MEASURE, mResBundle.getString("The_offset_in_mm_")));

		// The circle is drawn from the centre through ACETABULUM_A and its mirror OPPOSITE_A.
		CircleMeterFigure circ = new CircleMeterFigure(NATURAL_CENTER_ROTATION,
				ACETABULUM_A, OPPOSITE_A,
				mResBundle.getString("The_femoral_head"));

		circ.setTransparency(0.04f, 1.0f);
		mFigureList.addFigure(circ);
		mFigureList.addFigure(new LineFigure(NATURAL_CENTER_ROTATION, NECK_ANGLE_VERTEX));
	}

	/**
	 * Only handles 0 to ACETABULUM_C are rebound to the other side's key points; the rest follow
	 * from setDerived.
	 */
	@Override
	protected void updateFigureFlip(boolean beLeftSide) {
		mMeasuringLeft = beLeftSide;

		for (int hNum = 0; hNum <= ACETABULUM_C; hNum++) {
			mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
		}
	}

	/**
	 * Maps a handle to its side-specific key point name, so the same handle index uses different
	 * named locations for left and right.
	 */
	private String getKeyPoint(int handle) {
		switch (handle) {
			case HipJointWizard.ACETABULUM_A :
				return mMeasuringLeft ? "AcetabularCupRefALeft" : "AcetabularCupRefARight";

			case HipJointWizard.ACETABULUM_B :
				return mMeasuringLeft ? "AcetabularCupRefBLeft" : "AcetabularCupRefBRight";

			case HipJointWizard.ACETABULUM_C :
				return mMeasuringLeft ? "AcetabularCupRefCLeft" : "AcetabularCupRefCRight";

			case HipJointWizard.SHAFT_LOW_MEDIAL :
				return 	mMeasuringLeft ? "FemoralShaftLoMedLeft" : "FemoralShaftLoMedRight";

			case HipJointWizard.SHAFT_LOW_LATERAL :
				return mMeasuringLeft ? "FemoralShaftLoLatLeft" : "FemoralShaftLoLatRight";

			case HipJointWizard.SHAFT_HI_MEDIAL:
				return mMeasuringLeft ? "FemoralShaftHiMedLeft" : "FemoralShaftHiMedRight";

			case HipJointWizard.SHAFT_HI_LATERAL:
				return mMeasuringLeft ? "FemoralShaftHiLatLeft" : "FemoralShaftHiLatRight";

			case HipJointWizard.NATURAL_CENTER_ROTATION :
				return mMeasuringLeft ? "FemoralHeadCtrLeft" : "FemoralHeadCtrRight";

			case HipJointWizard.OFFSET_MEASURE :
				return mMeasuringLeft ? "HipOffsetPointLeft" : "HipOffsetPointRight";

			case HipJointWizard.CENTER_LINE_LO:
				return mMeasuringLeft ? "FemShaftDistalLeft" : "FemShaftDistalRight";

			case HipJointWizard.CENTER_LINE_HI:
				return mMeasuringLeft ? "FemShaftProxLeft" : "FemShaftProxRight";

			case HipJointWizard.NECK_ANGLE_VERTEX:
				return mMeasuringLeft ? "FemTemplateRefLeft" : "FemTemplateRefRight";

			case HipJointWizard.STEM_BOTTOM:
				return mMeasuringLeft ? "FemoralStemBottomLeft" : "FemoralStemBottomRight";

			// OPPOSITE_A and the meter and label handles have no key point, and asking for one
			// throws here.
			default:
				throw new IllegalArgumentException("Unsupported handle number");
		}
	}
}
