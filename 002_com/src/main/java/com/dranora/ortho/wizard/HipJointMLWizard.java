/*
 * Interactive hip planning overlay. Three handles on the femoral head define a best-fit circle
 * whose center becomes the rotation center, and four handles mark a mid point and an edge of the
 * femoral shaft at a low and a high level. setDerived rebuilds every dependent handle from the
 * user-placed ones: the rotation center, the clipped axis guideline and the opposite-edge handles.
 * It then rebuilds the three hit zones, which updateBounds merges. A body drag picks the zone
 * under the press: the head zone moves or scales the circle, and the shaft zone moves or rotates
 * the shaft net. Radius, edge flags and scaling references go through the archive stream, while
 * drag state is transient.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.LineFigure;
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

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

public class HipJointMLWizard extends ProsthesisWizard
{
    /**
     * Bundle that supplies the localized wizard name handed to the superclass.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Hip_Joint_ML_Wizard";
    /**
     * WIZARD_NAME is both the bundle key for the localized name and the value toString returns.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Handle indices 0 to 6 are placed from named key points by getKeyPoint, and 7 to 11 are
     * derived in setDerived. Each EDGE index equals its MID index plus one, which
     * continueHandleDrag relies on. Loops also walk the contiguous ranges
     * ACETABULUM_A..ACETABULUM_C and CENTER_LINE_LO..SHAFT_OPPOSITE_HI, so reordering breaks them.
     */
    private static final int SHAFT_MID_LO             = 0;  // mark raw mid-lo
    private static final int SHAFT_EDGE_LO            = 1;  // mark raw lo edge
    private static final int SHAFT_MID_HI             = 2;  // mark raw mid-hi
    private static final int SHAFT_EDGE_HI            = 3;  // mark raw hi edge

    private static final int ACETABULUM_A             = 4;  // start point on circumference
    private static final int ACETABULUM_B             = 5;  // mid point on circumference
    private static final int ACETABULUM_C             = 6;  // end point on circumference
    private static final int CENTER_ROTATION          = 7;  // rotation center
    private static final int CENTER_LINE_LO           = 8;  // axis center line
    private static final int CENTER_LINE_HI           = 9;  // axis center line
    private static final int SHAFT_OPPOSITE_LO        = 10; // angled handle for 'lo edge'
    private static final int SHAFT_OPPOSITE_HI        = 11; // angled handle for 'hi edge'

    /**
     * Twelve handles in all; the constructor passes this count to the superclass.
     */
    private static final int HANDLE_COUNT             = SHAFT_OPPOSITE_HI + 1;

    // Drag components in addition to HANDLE_DRAG
    // and BODY_DRAG defined in superclass
    private static final int NO_DRAG                = 0;
    /**
     * Values for mDraggingComponent, chosen in startBodyDrag by which hit zone contains the press
     * point.
     */
    private static final int HEAD_DRAG              = 1;
    private static final int CANAL_DRAG             = 2;


    /**
     * Set by buildHandlesList and updateFigureFlip before any getKeyPoint call, because it picks
     * the Left or Right key-point names; it is also archived.
     */
    private boolean	          mMeasuringLeft;       // Switch to signal left vs. right

	/**
	 * Written by calcAcetabularCircle in user units; calcHeadBoundary reads it, and startBodyDrag
	 * divides by it to normalise mCircVec.
	 */
	private double            mRadius;              // radius of best-fit circle

	/**
	 * Offsets of the three head handles from mCenterRef, divided by the radius and captured when a
	 * special head drag starts; expandCircle multiplies them by the new radius.
	 */
	private UVector[]         mCircVec;             // vectors for resizing circle

	/**
	 * Once an edge handle has been grabbed, its flag stays true and stops continueHandleDrag from
	 * carrying that edge along with its mid handle.
	 */
	private boolean           mShaftEdgeLoSet;      // False until set directly
	private boolean           mShaftEdgeHiSet;      // False until set directly

    /**
     * Fixed center about which expandCircle scales the head handles during a special drag.
     */
    private UPoint            mCenterRef;           // starting point for radius grow

	// fields used during dragging only
	private transient DPoint  mRefVect;             // ref point/vector for move
	/**
	 * One of NO_DRAG, HEAD_DRAG or CANAL_DRAG; getHelpContext also falls back on it when no listed
	 * handle is being dragged.
	 */
	private transient int     mDraggingComponent;   // what's being moved

	/**
	 * Captured when a body drag starts; decides between expandCircle and moveCircle for every
	 * later head-drag event.
	 */
	private transient boolean mSpecialDrag;         // action changed from creation

	/**
	 * Display-space ellipse around the circle, padded by a few pixels so presses just outside the
	 * outline still hit the head.
	 */
	private transient Ellipse2D mHeadBounds;        // encloses handles
	private transient Boundary   mShaftBounds;       // outer limit of zone
	private transient Boundary   mGuideBounds;      // outer limit of zone

	/**
	 * True when a shaft-zone drag starts with the alt or special modifier; endRotate clears it.
	 */
	private transient boolean mRotating;            // Transient rotation flag
	/**
	 * Shaft net polygon, recreated by addFigures; it also carries the rotation guide points used
	 * by calcStemNetBounds.
	 */
	private transient PolygonFigure mPolygonA;

  // *****************
  // CONSTRUCTOR
  // *****************

	public HipJointMLWizard(TemplatingView view, int id, MeasurementLaterality laterality)
	{
    	super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
		// Transient drag state is set here and again in restoreToAction, because it is never
		// archived.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		mSpecialDrag = false;
	}
  // ********************
  // DUMMY CONSTRUCTOR
  // ********************

	public HipJointMLWizard()
	{
		// Only the name reaches the superclass; the transient drag fields keep Java defaults until
		// restoreToAction sets them.
		super(WIZARD_I18N_NAME);
	}
  // ********************
  // ACCESSORS
  // ********************

	/** Returns English name of this object */
	public String toString()
	{
		return WIZARD_NAME;
	}

//---------------
// OBJECT ARCHIVE
//---------------

	// Overrides parent method
	protected int getArchiveKey()
	{
		// Constant key by which the archive stream identifies this wizard type.
		return(21011);
	}


	// Overrides parent method
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Superclass data is written first, then each own field under its own key, so
		// restoreObjectArchiveData can dispatch record by record.
		super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, HIPJOINT_MLWIZ_LEFT_ARC);

		save.writeDouble(mRadius, HIPJOINTML_WIZ_RADIUS_ARC);
		save.writeBoolean(mShaftEdgeLoSet, HIPJOINTML_WIZ_EDGE_LO_SET_ARC);
		save.writeBoolean(mShaftEdgeHiSet, HIPJOINTML_WIZ_EDGE_HI_SET_ARC);
		// The center and vectors exist only after a special head drag has created them; if they
		// are skipped here, they stay null after a restore.
		if (mCenterRef != null)
			mCenterRef.saveObjectArchive(save, HIPJOINTML_WIZ_CENTREREF_ARC);
		// Every vector is written under the same key, so the restore rebuilds the array by
		// appending the vectors in the order they were written.
		if (mCircVec != null)
		    for (int num = 0; num < mCircVec.length; num++)
				mCircVec[num].saveObjectArchive(save, HIPJOINTML_WIZ_CIRCVEC_ARC);
	}

	// Current key to be processed is set by reader
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
        // Called once per record, with the record's key already read by the stream; keys not
        // handled here go to the superclass.
        switch (restore.getClassID())
        {
            case HIPJOINT_MLWIZ_LEFT_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;

            case HIPJOINTML_WIZ_RADIUS_ARC:
                mRadius = restore.readDouble();
                break;

		    case HIPJOINTML_WIZ_EDGE_LO_SET_ARC:
                mShaftEdgeLoSet = restore.readBoolean();
                break;

		    case HIPJOINTML_WIZ_EDGE_HI_SET_ARC:
                mShaftEdgeHiSet = restore.readBoolean();
                break;

		    case HIPJOINTML_WIZ_CENTREREF_ARC:
                mCenterRef = restore.restoreObjectReference(new UPoint());
                break;

            case HIPJOINTML_WIZ_CIRCVEC_ARC:
            	UVector uvector = restore.restoreObjectReference(new UVector());
		        // The array grows by one per record: the first vector creates length 1, the second
		        // copies into length 2, the third into length 3.
		        if (mCircVec == null)
		        {
	                mCircVec = new UVector[1];
		            mCircVec[0] = uvector;
		        }
		        else
		        {
		            int length = mCircVec.length;
		            UVector[] newCircVec = new UVector[length+1];
		            System.arraycopy(mCircVec, 0, newCircVec, 0, length);
		            newCircVec[length] = uvector;
		            mCircVec = newCircVec;
				}
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
	}

	// Overrides BaseObject method
	public void restoreToAction(Object view)
	{
		// Drag state is reset and the figures are rebuilt, including mPolygonA, before the
		// superclass restores the view.
		mDraggingComponent = NO_DRAG;
		mSpecialDrag = false;
		mRefVect = new DPoint();
		addFigures();
		super.restoreToAction(view);
	}


	// Overrides Measurer method
	protected WorkflowStage[] getAppropriateWorkflowStages()
	{
		return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.TEMPLATING};
	}


	// Overrides Measurer method
	protected LifeStage[] getAppropriateLifeStages()
	{
		return LifeStage.ADULT.getSingletonArray();
	}


	// Overrides Measurer method
	protected BodyArea[] getAppropriateBodyArea()
	{
		return BodyArea.HIP.getSingletonArray();
	}


	/** Gets appropriate Procedure for object */
	public Procedure[] getAppropriateProcedures()
	{
		// The wizard is offered for planning and for two hip templating procedures.
		Procedure[] list = new Procedure[3];
		list[0] = PlanningActivity.PLANNING;
		list[1] = TemplatingActivity.TOTAL_HIP_REPLACEMENT;
		list[2] = TemplatingActivity.HIP_HEMI_ARTHROPLASTY;

		return list;
	}


	// Overrides Measurer method
	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.TRANSVERSE.getSingletonArray();
	}


	// Overrides Measurer method
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}


	/** Returns most appropriate help context for this object */
	public HelpContext getHelpContext()
	{
		HelpContextCategoryID category = HelpContextCategoryID.PLANNING_WIZARDS;
		HelpContextSectionID section = HelpContextSectionID.HIPJOINT_ML;
		HelpContextElementID element = HelpContextElementID.NONE;

		// The grabbed handle picks the help element. Handles 7 to 11 and "no handle" fall through
		// to the body-drag component, and with neither the element stays NONE.
		switch (mDragHandleIndex)
		{
			case SHAFT_MID_LO:
				element = HelpContextElementID.HANDLE_STEM_LOWER_CENTRAL;
				return Help.getContextInstance(category, section, element);

			case SHAFT_EDGE_LO:
				element = HelpContextElementID.HANDLE_STEM_LOWER_EDGE;
				return Help.getContextInstance(category, section, element);

			case SHAFT_MID_HI:
				element = HelpContextElementID.HANDLE_STEM_UPPER_CENTRAL;
				return Help.getContextInstance(category, section, element);

			case SHAFT_EDGE_HI:
				element = HelpContextElementID.HANDLE_STEM_UPPER_EDGE;
				return Help.getContextInstance(category, section, element);

			case ACETABULUM_A:
			case ACETABULUM_B:
			case ACETABULUM_C:
				element = HelpContextElementID.FEMORAL_HEAD;
				return Help.getContextInstance(category, section, element);
			default:
				switch (mDraggingComponent)
				{
					case HEAD_DRAG:
						element = HelpContextElementID.FEMORAL_HEAD;
						return Help.getContextInstance(category, section, element);
					case CANAL_DRAG:
						element = HelpContextElementID.FEMORAL_CANAL;
						return Help.getContextInstance(category, section, element);
					default:
						return Help.getContextInstance(category, section, element);
				}
		}
	}


	/**
   	 * Updates stored results of original templated procedure.
     * only those measurements made for key size dimensions.
	 */
	public void updateWizardMeasurements()
	{
		// Without a view, nothing is recorded.
		TemplatingView s = getView();
		if (s != null)
		{
			Measurements m = s.getMeasurements();

			// Adds the canal measurement for this side with the constant 93.0 in uncalibrated
			// space, then hides it, so the value is stored but not shown.
			m.addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAM_DEPTH_MKEY, mLaterality,
							 s, null, 93.0, uncalSpace());
			m.hideMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAM_DEPTH_MKEY, mLaterality, s);
		}
	}

//-----------------
// ACCESSORS
//-----------------

	/** Gets angle of femoral canal axis */
	public double getCanalAxisLineAngle()
	{
    	// Passes the high guideline endpoint first and the low endpoint second to Geometry.angle.
    	UPoint axis0Pt = mHandles[CENTER_LINE_LO].getUserPoint();
    	UPoint axis1Pt = mHandles[CENTER_LINE_HI].getUserPoint();
		return Geometry.angle(axis1Pt, axis0Pt);
	}


	public UPoint getStemRefPoint()
	{
		// Foot point of the rotation center on the line through the two guideline endpoints, as
		// ULine.closestPoint computes it.
		ULine axis = new ULine(mHandles[CENTER_LINE_LO].getUserPoint(), mHandles[CENTER_LINE_HI].getUserPoint());
		return axis.closestPoint(mHandles[CENTER_ROTATION].getUserPoint());
	}


	public UPoint getShellRefPoint()
	{
		// Rotation center as last set by calcAcetabularCircle.
		return mHandles[CENTER_ROTATION].getUserPoint();
	}


	// Overrides TemplatingObject method
	public int hitHandle(int x, int y)
	{
		// The default method won't find the non-interactive
		// rotation center handle, so it is checked separately.
		int hit = super.hitHandle(x, y);
		// Uses a 4-unit HDimension tolerance around the cross-hair center.
		if (hit == -1 && mHandles[CENTER_ROTATION].hitMe(x, y, HDimension.size(4)))
			hit = CENTER_ROTATION;
		return hit;
	}

//-----------------
// OVERLAY SETTING
//-----------------

	// Overrides default Drawable method
	protected void buildHandlesList(boolean beLeftSide)
	{
		// The side flag must be set before the getKeyPoint calls below, since it selects the
		// key-point names.
		mMeasuringLeft = beLeftSide;
		mHandles[ACETABULUM_A] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_A));
		mHandles[ACETABULUM_B] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_B));
		mHandles[ACETABULUM_C] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_C));

		mHandles[SHAFT_MID_LO] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_MID_LO));
		mHandles[SHAFT_EDGE_LO] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_EDGE_LO));
		mHandles[SHAFT_MID_HI] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_MID_HI));
		mHandles[SHAFT_EDGE_HI] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_EDGE_HI));

		// The derived handles get no key point; their positions come from setDerived.
		mHandles[CENTER_ROTATION] = new Handle(getDrawingModel());
		mHandles[CENTER_LINE_LO] = new Handle(getDrawingModel());
		mHandles[CENTER_LINE_HI] = new Handle(getDrawingModel());
		mHandles[SHAFT_OPPOSITE_LO] = new Handle(getDrawingModel());
		mHandles[SHAFT_OPPOSITE_HI] = new Handle(getDrawingModel());

		// The rotation center is non-interactive, so hitHandle tests it separately. The guideline
		// endpoints are hidden because the line figure shows the axis. The opposite-edge handles
		// are display-only end bars.
		mHandles[CENTER_ROTATION].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_ROTATION].setInteractive(false);
		mHandles[CENTER_LINE_LO].setVisible(false);
		mHandles[CENTER_LINE_HI].setVisible(false);
		mHandles[SHAFT_EDGE_LO].setDisplayStyle(Handle.PERISCOPE_STYLE);
		mHandles[SHAFT_EDGE_HI].setDisplayStyle(Handle.PERISCOPE_STYLE);
		mHandles[SHAFT_OPPOSITE_LO].setInteractive(false);
		mHandles[SHAFT_OPPOSITE_LO].setDisplayStyle(Handle.END_BAR_STYLE);
		mHandles[SHAFT_OPPOSITE_HI].setInteractive(false);
		mHandles[SHAFT_OPPOSITE_HI].setDisplayStyle(Handle.END_BAR_STYLE);

		// Figures refer to handle indices, so the handles must exist first; initial visibility is
		// enforced only over the key-point handles 0 to 6.
		addFigures();
		enforceInitialVisibility(SHAFT_MID_LO, ACETABULUM_C);
	}

	// Overrides Wizard method
	protected void setDerived()
	{
		// Must run first: it sets the rotation center and mRadius, which calcHeadBoundary uses at
		// the end of this method.
		calcAcetabularCircle();

		UPoint mptLo = mHandles[SHAFT_MID_LO].getUserPoint();
		UPoint mptHi = mHandles[SHAFT_MID_HI].getUserPoint();

		// Orient the opposite-edge handles along the shaft
    	double ang = Geometry.angle(mptLo, mptHi);
		// A NaN or infinite angle from Geometry.angle is not applied.
		if (!Double.isNaN(ang) && !Double.isInfinite(ang))
		{
			mHandles[SHAFT_OPPOSITE_LO].setDisplayAngle(ang);
			mHandles[SHAFT_OPPOSITE_HI].setDisplayAngle(ang);
		}

		UPoint point0, point1;

		// Calculate the guideline
		URectangle win = getDrawingModel().getDrawingPanelUBoundary();
		ULine diag = new ULine(mptLo, mptHi);
		ULine clippedLine = diag.clippedLine(win);

		point0 = clippedLine.getStartPoint();
		point1 = clippedLine.getEndPoint();

		mHandles[CENTER_LINE_LO].setUserPoint(point0);
		mHandles[CENTER_LINE_HI].setUserPoint(point1);

		// Calculate the additional handles
		point0 = mHandles[SHAFT_EDGE_LO].getUserPoint();

		// ang2 is π/2 minus the high-to-low angle, for example π/2 when that angle is 0. It
		// replaces the display angle set above on both opposite handles.
		double ang2 = Math.PI / 2 - Geometry.angle(mptHi, mptLo);
		mHandles[SHAFT_OPPOSITE_LO].setDisplayAngle(ang2);
		// When the edge sits on its mid point the line would have no direction, so the opposite
		// handle is put on the mid point. Otherwise it comes from ULine.extend on the edge-to-mid
		// line, using the edge-to-mid distance.
		double distLo = Geometry.distance(point0, mptLo);
    	if (Geometry.closeToZero(distLo))
			mHandles[SHAFT_OPPOSITE_LO].setUserPoint(mptLo);
    	else
		{
			ULine line0 = new ULine(point0, mptLo);
    		mHandles[SHAFT_OPPOSITE_LO].setUserPoint(line0.extend(distLo));
        }

		point1 = mHandles[SHAFT_EDGE_HI].getUserPoint();
		// distLo is reused for the high level's edge-to-mid distance.
		distLo = Geometry.distance(point1, mptHi);

		mHandles[SHAFT_OPPOSITE_HI].setDisplayAngle(ang2);
    	if (Geometry.closeToZero(distLo))
			mHandles[SHAFT_OPPOSITE_HI].setUserPoint(mptHi);
    	else
		{
			ULine line1 = new ULine(point1, mptHi);
    		mHandles[SHAFT_OPPOSITE_HI].setUserPoint(line1.extend(distLo));
        }

		// Boundaries are built only after all handles are final, because they read display points
		// of the derived handles.
		calcHeadBoundary();
		calcStemNetBounds();
		calcGuideBounds();
	}

	// Overrides default Drawable method
	protected Boundary updateBounds()
	{
		// Derived handles are recomputed on every bounds request, so the hit zones always match
		// the latest handle moves.
		setDerived();
		Boundary bnds = new Boundary();
		bnds.addShape(mHeadBounds);
		bnds.addBoundary(mShaftBounds);
		bnds.addBoundary(mGuideBounds);
		return bnds;
	}

//------------
// RESIZING
//------------

	// Calculates the best-fit circle.  If parallel
	// lines encountered will return a circle that
	// just fits within the given points.
	private void calcAcetabularCircle()
	{
		UPoint p = mHandles[ACETABULUM_A].getUserPoint();
		UPoint q = mHandles[ACETABULUM_B].getUserPoint();
		UPoint r = mHandles[ACETABULUM_C].getUserPoint();
		UPoint center;

		try
		{
			// Circle through the three head handles; its radius and center feed mRadius and the
			// rotation center.
			UCircle circ = new UCircle(p,q,r);
			mRadius = circ.getRadius();
			center = circ.getCenter();
		}
		catch (ParallelLinesException ex)
		{
			// Align center with *spread* of three points
			UPoint p0 = new UPoint(Math.min(p.x, r.x), Math.min(p.y, r.y));
			// Fallback when the points admit no circle: the bounding box of A and C, with its
			// midpoint as center and half its x spread as radius. For A(0,0) and C(10,4) this
			// gives center (5,2) and radius 5.
			UPoint p1 = new UPoint(Math.max(p.x, r.x), Math.max(p.y, r.y));
			center = Geometry.midPoint(p0, p1);
			mRadius = (p1.x - p0.x)/2;
		}
		catch (IdenticalPointsException ex1)
		{
			// Align center with *spread* of *two* points
			UPoint p0 = new UPoint(Math.min(p.x, q.x), Math.min(p.y, q.y));
			// Same fallback using A and B: for A(2,2) and B(8,6) the center is (5,4) and the
			// radius 3.
			UPoint p1 = new UPoint(Math.max(p.x, q.x), Math.max(p.y, q.y));
			center = Geometry.midPoint(p0, p1);
			mRadius = (p1.x - p0.x)/2;
		}

		// Record rotation center
		mHandles[CENTER_ROTATION].setUserPoint(center);
	}

//---------
// DRAGGING
//---------

	// Overrides BaseObject method
	protected void startHandleDrag(boolean altDrag, boolean specialDrag, int x, int y)
	{
		// The superclass runs first so that mDragHandleIndex names the grabbed handle.
		super.startHandleDrag(altDrag, specialDrag, x, y);
		switch (mDragHandleIndex)
		{
			case SHAFT_MID_LO:
			case SHAFT_MID_HI:
				// Created lazily and shared with startRotate. Here each edge's display distance
				// and angle from its mid point are stored, so continueHandleDrag can carry the
				// edge along at the same offset.
				if (mRadii == null)
				{
					mRadii = new double[4];
					mAngles = new double[4];
				}
				mRadii[SHAFT_MID_LO]           = Geometry.distance(mHandles[SHAFT_MID_LO].getDisplayPoint(),
					                                                 mHandles[SHAFT_EDGE_LO].getDisplayPoint());
				mAngles[SHAFT_MID_LO]          = Geometry.angle(mHandles[SHAFT_MID_LO].getDisplayPoint(),
					                                                 mHandles[SHAFT_EDGE_LO].getDisplayPoint());
				mRadii[SHAFT_MID_HI]           = Geometry.distance(mHandles[SHAFT_MID_HI].getDisplayPoint(),
					                                                 mHandles[SHAFT_EDGE_HI].getDisplayPoint());
				mAngles[SHAFT_MID_HI]          = Geometry.angle(mHandles[SHAFT_MID_HI].getDisplayPoint(),
																 mHandles[SHAFT_EDGE_HI].getDisplayPoint());
				break;

			case SHAFT_EDGE_LO:
            	// A grabbed edge is marked as set permanently, and the flag is archived.
            	mShaftEdgeLoSet = true;
                break;

			case SHAFT_EDGE_HI:
            	mShaftEdgeHiSet = true;
                break;

			default:
		}
	}

	// Overrides BaseObject method
	protected void continueHandleDrag(boolean altDrag, int x, int y)
	{
		super.continueHandleDrag(altDrag, x, y);
    	setHasBeenManipulated(true);

		DPoint p0;

		switch (mDragHandleIndex)
		{
			case SHAFT_MID_LO:
			case SHAFT_MID_HI:
            	// While an edge has never been grabbed, moving its mid point re-places the edge at
            	// index plus one, at the stored angle and distance. An edge 30 pixels to one side
            	// of its mid stays 30 pixels to that side.
            	if ((mDragHandleIndex == SHAFT_MID_LO &&
				     !mShaftEdgeLoSet) ||
                    (mDragHandleIndex == SHAFT_MID_HI &&
                     !mShaftEdgeHiSet))
                {
                    p0 = mHandles[mDragHandleIndex].getDisplayPoint();
                    mHandles[mDragHandleIndex + 1].setDisplayPoint(
						Geometry.getPolarPoint(p0, mAngles[mDragHandleIndex], mRadii[mDragHandleIndex]));
                }
				break;

			default:
		}
	}

	// Overrides BaseObject method
	protected void startBodyDrag(boolean altDrag, boolean specialDrag, int x, int y)
	{
		mSpecialDrag = specialDrag;

		// The head zone is tested before the shaft zone, so a press where they overlap drags the
		// head.
		if (mHeadBounds.contains(x,y))
		{
			mDraggingComponent = HEAD_DRAG;
			if (mSpecialDrag)
			{
				// Save reference vectors for future calculation
				calcAcetabularCircle();
				if (mCircVec == null)
				{
					mCircVec = new UVector[3];
		    		mCircVec[0] = new UVector();
		    		mCircVec[1] = new UVector();
		    		mCircVec[2] = new UVector();
				}
				mCenterRef = mHandles[CENTER_ROTATION].getUserPoint();
				// h runs over the head handles 4 to 6 while ref runs over vector slots 0 to 2.
				for (int h = ACETABULUM_A, ref = 0; h <= ACETABULUM_C; h++, ref++)
				{
					UPoint p = mHandles[h].getUserPoint();
					double x0 = (p.x - mCenterRef.x) / mRadius;
					double y0 = (p.y - mCenterRef.y) / mRadius;
					mCircVec[ref].set(x0, y0);
			    }
			}
			else
			{
				// Calculate reference vector
				mRefVect.x = x - mHandles[CENTER_ROTATION].getDisplayPoint().x;
				mRefVect.y = y - mHandles[CENTER_ROTATION].getDisplayPoint().y;
			}
		}
		else if (mShaftBounds.contains(x,y))
		{
			mDraggingComponent = CANAL_DRAG;
			// Either the alt or the special modifier turns a shaft drag into a rotation.
			mRotating = (altDrag || specialDrag);
    		if (mRotating)
				startRotate(x,y);
			else
			{
				// Calculate reference vector for non-rotate
				mRefVect.x = x - mHandles[SHAFT_MID_HI].getDisplayPoint().x;
				mRefVect.y = y - mHandles[SHAFT_MID_HI].getDisplayPoint().y;
    		}
		}
		else
		{
   			// 'Draw' a new component elsewhere
    		mDragState = 1;
		}
	}

	// Overrides BaseObject method
	protected void clearBodyDrag(boolean altDrag)
	{
		// Only an active rotation needs cleanup, which removes the polygon's guide points.
		if (mRotating)
			endRotate();
	}

	// Overrides BaseObject method
	protected void continueBodyDrag(boolean altDrag, int x, int y)
	{
    	setHasBeenManipulated(true);
		double dx, dy;

		switch (mDraggingComponent)
		{
			case HEAD_DRAG:
				if (mSpecialDrag)
					expandCircle(x,y);
				else
				{
					// Each event moves the circle by the current press-to-center offset minus the
					// initial one. If the press was 5 px right of center and the cursor is now 25
					// px right of the unmoved center, the circle moves 20; the next event measures
					// from the new center.
					dx = x - mHandles[CENTER_ROTATION].getDisplayPoint().x;
					dy = y - mHandles[CENTER_ROTATION].getDisplayPoint().y;
					moveCircle(dx - mRefVect.x, dy - mRefVect.y);
				}
				break;

			case CANAL_DRAG:
				if (mRotating)
					rotate(x, y);
				else
				{
					dx = x - mHandles[SHAFT_MID_HI].getDisplayPoint().x;
					dy = y - mHandles[SHAFT_MID_HI].getDisplayPoint().y;
					moveNet(dx - mRefVect.x, dy - mRefVect.y);
				}
				break;

			default:
				break;
		}
	}

	// Overrides BaseObject method
	protected void endBodyDrag(boolean altDrag)
	{
		if (mRotating)
			endRotate();
		super.endBodyDrag(altDrag);
	}


	// Starts rotating or puts program into 'draw'
	// mode, depending on where the mouse pressed.
	protected void startRotate(int x, int y)
	{
		// The arrays are reused if startHandleDrag already made them with length 4; only slots 0
		// to 2 are used here.
		if (mRadii == null)
		{
			mRadii = new double[3];
			mAngles = new double[3];
		}

		if (mShaftBounds.contains(x,y))
		{
			mDraggingComponent = CANAL_DRAG;
			// The low mid point is the pivot. Handles 1 to 3 are stored as display distance and
			// angle from it, along with the press angle.
			mRotCtr = mHandles[SHAFT_MID_LO].getDisplayPoint();
			mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(x,y));
			for (int i = 0; i < 3; i++)
			{
				mRadii[i] = Geometry.distance(mHandles[i+1].getDisplayPoint(), mRotCtr);
				mAngles[i] = Geometry.angle(mRotCtr, mHandles[i+1].getDisplayPoint());
			}
			// The polygon shows a guide between the press point and the pivot.
			mPolygonA.setRotatePoints(x, y, mRotCtr.x, mRotCtr.y);
		}

		else
		{
			mDragState = 1;
		}
	}


	// Performs the actual rotation
	protected void rotate(int x, int y)
	{
		double ang, diff;

		switch (mDraggingComponent)
		{
			case CANAL_DRAG:
				mPolygonA.setRotatePoints(x, y, mRotCtr.x, mRotCtr.y);
				ang = Geometry.angle(mRotCtr, new DPoint(x,y));
				// diff is the angle swept since the press. Each handle goes to its start angle
				// plus diff at its own radius: a press at 0.2 rad dragged to 0.5 rad turns them by
				// 0.3 about the low mid.
				diff = ang - mStartDragAngle;
				for (int i = 0; i < 3; i++)
				{
					// Only handles 1 to 3 move; the opposite-edge handles and guideline follow on
					// the next setDerived.
					mHandles[i+1].setDisplayPoint(
						Geometry.getPolarPoint(mRotCtr, mAngles[i] + diff, mRadii[i]));
				}
				break;

			default: ;
		}
	}


	protected void endRotate()
	{
		// Called from both clearBodyDrag and endBodyDrag; removes the guide points and ends the
		// rotation.
		mPolygonA.killRotatePoints();
		mRotating = false;
	}


	// Overrides parent method
	protected void updateFigureFlip(boolean beLeftSide)
	{
		mMeasuringLeft = beLeftSide;
		// Only the key-point handles 0 to 6 are re-keyed, and after the side flag changes, so
		// getKeyPoint returns the new side's names.
		for (int hNum = 0; hNum <= 6; hNum++)
			mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
	}

//--------------
// DRAW HELPERS
//--------------

	/** Creates and stores polygon representing shaft axis net */
	private void calcStemNetBounds()
	{
		// Quadrilateral in display coordinates, from edge low through both opposite handles to
		// edge high; it is the shaft hit zone.
		GeneralPath path = new GeneralPath();
		DPoint p1 = mHandles[SHAFT_EDGE_LO].getDisplayPoint();
		DPoint p2 = mHandles[SHAFT_OPPOSITE_LO].getDisplayPoint();
		DPoint p3 = mHandles[SHAFT_OPPOSITE_HI].getDisplayPoint();
		DPoint p4 = mHandles[SHAFT_EDGE_HI].getDisplayPoint();
		path.moveTo((float)p1.x, (float)p1.y);
		path.lineTo((float)p2.x, (float)p2.y);
		path.lineTo((float)p3.x, (float)p3.y);
		path.lineTo((float)p4.x, (float)p4.y);
		path.closePath();

		mShaftBounds = new Boundary(path);

		// During a rotation, the pivot-to-rotate-point guide is added so it counts as part of the
		// zone.
		if (mRotating && mRotCtr != null)
		{
			DPoint p = mPolygonA.getRotatePoint();
			if (p != null)
			{
				path = new GeneralPath();
				path.moveTo((float)mRotCtr.x, (float)mRotCtr.y);
				path.lineTo((float)p.x, (float)p.y);
				mShaftBounds.addPath(path);
			}
		}
	}

	/** Creates and stores the articular canal axis boundary */
	private void calcGuideBounds()
	{
		GeneralPath path = new GeneralPath();
		DPoint p1 = mHandles[CENTER_LINE_LO].getDisplayPoint();
		DPoint p2 = mHandles[CENTER_LINE_HI].getDisplayPoint();
		path.moveTo((float)p1.x, (float)p1.y);
		path.lineTo((float)p2.x, (float)p2.y);

	    // The stroked outline gives the thin guideline a clickable width; the bare path is added
	    // as well.
	    mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));
		mGuideBounds.addShape(path);
	}


	/** Creates and stores circle enclosing handles */
	private void calcHeadBoundary()
	{
		/*- WARNING - This method relies on side effect of calcAcetabularCircle()
			 that determined and stored radius */
    	UDimension rad = new UDimension(mRadius + mRadius,
    									mRadius + mRadius);
		// The diameter, twice mRadius, is converted to display units. A new point is shifted from
		// the center to the circle's top-left.
		DDimension r = getDrawingModel().getScaling().dTransform(rad);
		DPoint p = new DPoint(mHandles[CENTER_ROTATION].getDisplayPoint());
		p.x -= (r.width/2);
		p.y -= (r.height/2);
		// The box is padded 4 px on each side plus 1: a 40 px circle at (100,100) gives an ellipse
		// at (76,76) sized 49 by 49.
		mHeadBounds = new Ellipse2D.Double(p.x - 4.0, p.y - 4.0,
										   r.width+1+8.0, r.height+1+8.0);
	}

	/** Moves the circle by the given display offset */
	private void moveCircle(double dX, double dY)
	{
		// The display offset is converted through the scaling; only head handles 4 to 6 move, and
		// the rotation center follows on the next setDerived.
		UDimension v = getDrawingModel().getScaling().iDTransform(dX, dY);
		for (int i = ACETABULUM_A; i <= ACETABULUM_C; i++)
		{
			mHandles[i].setUserPoint(	mHandles[i].getUserPoint().x + v.width,
									mHandles[i].getUserPoint().y - v.height);
		}
	}

	/** Moves the net by the given display offset */
	private void moveNet(double dX, double dY)
	{
		UDimension v = getDrawingModel().getScaling().iDTransform(dX, dY);
		// Moves shaft handles 0 to 3 and derived handles 8 to 11 by the same offset, leaving the
		// head handles and rotation center in place.
		for (int i = SHAFT_MID_LO; i <= SHAFT_EDGE_HI; i++)
		{
			mHandles[i].setUserPoint(	mHandles[i].getUserPoint().x + v.width,
									mHandles[i].getUserPoint().y - v.height);
		}
		for (int i = CENTER_LINE_LO; i <= SHAFT_OPPOSITE_HI; i++)
		{
			mHandles[i].setUserPoint(	mHandles[i].getUserPoint().x + v.width,
									mHandles[i].getUserPoint().y - v.height);
		}
	}


	/** Changes geometry of circle */
	private void expandCircle(double x, double y)
	{
		// asserts mCircVec non-null
		UPoint newPt = getDrawingModel().getScaling().iTransform(x,y);
		// The new radius is the user-space distance from the fixed center to the cursor. Each
		// handle goes to center plus vector times radius, so all three keep their angular
		// positions: vector (0.6,0.8) with radius 20 gives offset (12,16).
		double rX = mCenterRef.x - newPt.x;
		double rY = mCenterRef.y - newPt.y;
		double requiredR = Math.sqrt(rX*rX + rY*rY);


		for (int h = ACETABULUM_A, ref = 0; h <= ACETABULUM_C; h++, ref++)
		{
			double x0 = mCenterRef.x + mCircVec[ref].getX()*requiredR;
			double y0 = mCenterRef.y + mCircVec[ref].getY()*requiredR;
			mHandles[h].setUserPoint(x0,y0);
	    }
	}

	/**
	 * Tell figures what handles/points they connect to.
	 */
	private void addFigures()
	{
		mFigureList.addFigure(new LineFigure(CENTER_LINE_LO, CENTER_LINE_HI, true));

		mFigureList.addFigure(new LineFigure(SHAFT_OPPOSITE_LO, SHAFT_EDGE_LO, true));
		mFigureList.addFigure(new LineFigure(SHAFT_OPPOSITE_HI, SHAFT_EDGE_HI, true));
		mFigureList.addFigure(new LineFigure(SHAFT_MID_LO, SHAFT_MID_HI));
		int[] handleIndeces = {SHAFT_OPPOSITE_LO, SHAFT_EDGE_LO, SHAFT_EDGE_HI, SHAFT_OPPOSITE_HI};

		// The polygon's handle order matches the quadrilateral order used in calcStemNetBounds.
		mPolygonA = new PolygonFigure(handleIndeces);
		mPolygonA.setTransparency(0.1f, 0.0f);
		mFigureList.addFigure(mPolygonA);

		// The circle is drawn from the rotation center through head handle A.
		CircleFigure circ = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_ROTATION, ACETABULUM_A);
		circ.setTransparency(0.1f, 1.0f);
		mFigureList.addFigure(circ);
	}

	/**
	 * This is a helper method that simplifies writing
	 * the obnoxious buildHandlesList method.
	 */
	private String getKeyPoint(int handle)
	{
		// Maps each key-point handle to a side-specific key-point name. Handles 7 to 11 have no
		// key point and throw, so callers pass only 0 to 6.
		switch (handle)
		{
			case SHAFT_MID_LO:
				return mMeasuringLeft? "FemoralShaftLoMidLeft" : "FemoralShaftLoMidRight";

			case SHAFT_EDGE_LO:
				return mMeasuringLeft? "FemoralShaftLoEdgeLeft" : "FemoralShaftLoEdgeRight";

			case SHAFT_MID_HI:
				return mMeasuringLeft? "FemoralShaftHiMidLeft" : "FemoralShaftHiMidRight";

			case SHAFT_EDGE_HI:
				return mMeasuringLeft? "FemoralShaftHiEdgeLeft" : "FemoralShaftHiEdgeRight";

			case ACETABULUM_A:
				return mMeasuringLeft? "AcetabularCupRefALeft" : "AcetabularCupRefARight";

			case ACETABULUM_B:
				return mMeasuringLeft? "AcetabularCupRefBLeft" : "AcetabularCupRefBRight";

			case ACETABULUM_C:
				return mMeasuringLeft? "AcetabularCupRefCLeft" : "AcetabularCupRefCRight";

			default:
				throw new IllegalArgumentException("Unsupported handle number");
		}
	}
}
