/*
 * Draws a Risser grade overlay: the user clicks a polyline of handles, and the code marks five
 * cross lines and four section labels at equal distances along it, plus a grade label between its
 * first and last points. The handle array is the shared state: the first DEFAULT_HANDLE_COUNT
 * slots are hidden derived handles, and every slot after them is a point drawn by the user. After
 * each creation step, drag, node insert or delete, setDerived moves the derived handles.
 * updateBounds then rebuilds the stroked border that findHitSegment uses for hit tests. Property
 * changes choose the grade, show or hide the line, or reset the drawing; rebuildFigures then swaps
 * the figures in the figure list, and the grade is also recorded or removed as a view measurement.
 * makeFigures must have run, through buildHandlesList or restoreToAction, before
 * updateFromProperties, because the latter writes to the grade label figure without a null check.
 */
package com.dranora.ortho.wizard;

import com.dranora.ortho.figure.Figure;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.propertiesdialog.types.ActionPropertyType;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.PolylineFigure;
import com.dranora.ortho.figure.TextDisplay;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.incremental.BasicIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementallyCreatableAdditionalNodes;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * ProsthesisWizard for graphical display of the Risser grade.
 */
public class RisserGradeWizard extends ProsthesisWizard implements IncrementallyCreatableAdditionalNodes
{

	//--------------------------------------------------
	// Static members
	//--------------------------------------------------
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");
	private static final String WIZARD_NAME = "Risser_Grade_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
	/**
	 * Passed to RisserCreationManager as its minimum node count.
	 */
	private static final int MIN_NODE_COUNT = 2;
	/**
	 * setDerived converts this to pixels with the drawing model's scaling, and each cross line
	 * reaches this far on both sides of the drawn line, so it spans twice this length.
	 */
	private static int MARKER_LINE_SIZE = 14; // mm in length
	/**
	 * Fixed handle slots: 0 to 8 are the section points along the line (even slots are markers,
	 * odd slots are mid-markers), 9 to 18 are the paired ends of the five cross lines, and 19 to
	 * 24 are label anchors. DEFAULT_HANDLE_COUNT (25) is the first slot that holds a user-drawn
	 * handle.
	 */
	private static int SECTIONS = 4, SECTION_0_END = 0, SECTION_1_MID = 1, SECTION_1_END = 2, SECTION_2_MID = 3, SECTION_2_END = 4, SECTION_3_MID = 5, SECTION_3_END = 6, SECTION_4_MID = 7, SECTION_4_END = 8, SECTION_END_COUNT = SECTION_4_END + 1, SECTION_0_LINEPOINT_A = 9, SECTION_0_LINEPOINT_B = 10, SECTION_1_LINEPOINT_A = 11, SECTION_1_LINEPOINT_B = 12, SECTION_2_LINEPOINT_A = 13, SECTION_2_LINEPOINT_B = 14, SECTION_3_LINEPOINT_A = 15, SECTION_3_LINEPOINT_B = 16, SECTION_4_LINEPOINT_A = 17, SECTION_4_LINEPOINT_B = 18, SECTION_0_LABEL = 19, SECTION_1_LABEL = 20, SECTION_2_LABEL = 21, SECTION_3_LABEL = 22, SECTION_4_LABEL = 23, SECTION_5_LABEL = 24, GRADE_LABEL = 24, DEFAULT_HANDLE_COUNT = GRADE_LABEL + 1;
	/**
	 * The seven grade choices offered by the grade property, starting with the not-set entry.
	 */
	private static String LABEL_SECTION_NS = mResBundle.getString("label_section_NS"), LABEL_SECTION_0 = mResBundle.getString("label_section_0"), LABEL_SECTION_1 = mResBundle.getString("label_section_1"), LABEL_SECTION_2 = mResBundle.getString("label_section_2"), LABEL_SECTION_3 = mResBundle.getString("label_section_3"), LABEL_SECTION_4 = mResBundle.getString("label_section_4"), LABEL_SECTION_5 = mResBundle.getString("label_section_5");
	/**
	 * Stroke transparency of the drawn line while lines are shown; updateFromProperties switches
	 * it to 0 to hide them.
	 */
	private static float LINE_TRANSPARENCY = 0.5F;

	//--------------------------------------------------
	// Instance members
	//--------------------------------------------------
	private transient PolylineFigure mWizardLineFigure;
	/**
	 * Built once in makeFigures, but rebuildFigures adds it to the figure list only while a grade
	 * is set.
	 */
	private transient LabelFigure mGradeLabelFigure;
	/**
	 * Five cross lines, one per marker point, each joining a pair of line-point handles.
	 */
	private transient LineFigure[] mRightAngleLineFigures;
	/**
	 * Four section labels anchored at the mid-marker label handles 20 to 23.
	 */
	private transient LabelFigure[] mLabelFigures;
	/**
	 * Either LINE_TRANSPARENCY or 0, depending on the show-lines property; rebuildFigures applies
	 * it to the polyline.
	 */
	private transient float mLineTransparency = LINE_TRANSPARENCY;
	/**
	 * Cleared and refilled on every setDerived call; records which handles lie on each section
	 * point so the cross lines can be placed.
	 */
	private transient HandleLinePointsList mHandlePointsList = new HandleLinePointsList();
	/**
	 * -1 means no grade: the measurement is removed and the grade label is left out of the figure
	 * list.
	 */
	private transient int mGradeValue = -1;
	/**
	 * Scratch segment reused for every pair in findHitSegment, so no line is allocated per
	 * segment.
	 */
	private transient DLine mTempSeg = new DLine();
	/**
	 * Open path through the drawn handles in display coordinates.
	 */
	private transient GeneralPath mBodyPath;
	/**
	 * Stroked form of mBodyPath. It stays null until updateBounds runs with at least one drawn
	 * handle, and until then findHitSegment reports no hit.
	 */
	private transient Shape mBorderShape;

	//--------------------------------------------------
	// Constructor/Creator.
	//--------------------------------------------------
	public RisserGradeWizard(TemplatingView view, int id, MeasurementLaterality laterality)
	{
		// DEFAULT_HANDLE_COUNT reserves the hidden slots; the creation manager is then set up from
		// the resulting array length.
		super(WIZARD_I18N_NAME, view, DEFAULT_HANDLE_COUNT, id, laterality);
		setupIncrementalCreationManager();
	}

	//--------------------------------------------------
	// Constructor/Creator.
	//--------------------------------------------------
	public RisserGradeWizard()
	{
		// This path sets up no creation manager; restoreToAction does that once the archived
		// handles are back.
		super(WIZARD_I18N_NAME);
	}

	@Override
	public boolean isValidForModel(DrawingModel pModel)
	{
		// Only the drawing model this wizard belongs to is accepted.
		return pModel.equals(getDrawingModel());
	}

	@Override
	public boolean isDragCreatable()
	{
		return false;
	}

	@Override
	public void dispose()
	{
		// The superclass is disposed first, and then the figures and list owned here are released
		// and their fields nulled.
		super.dispose();
		DisposeUtils.dispose(mGradeLabelFigure);
		mGradeLabelFigure = null;
		DisposeUtils.disposeArray(mLabelFigures);
		mLabelFigures = null;
		DisposeUtils.disposeArray(mRightAngleLineFigures);
		mRightAngleLineFigures = null;
		// The null check lets a second dispose call pass over this field without failing.
		if (mHandlePointsList != null)
		{
			mHandlePointsList.clear();
			mHandlePointsList = null;
		}
	}

	//--------------------------------------------------
	// Applies changes made to the wizard properties.
	//--------------------------------------------------	
	@Override
	public void updateFromProperties(Observable o, Object arg)
	{
		// Collects whether any change needs the figures rebuilt, so the rebuild and repaint run at
		// most once per call.
		boolean rebuild = false;
		RisserGradeWizardProperties properties = (RisserGradeWizardProperties) getProperties();
		if (properties != null)
		{
			// The grade is compared with the cached value, so the label and measurement are
			// touched only when the grade really changes.
			if (mGradeValue != properties.getGradeValue())
			{
				mGradeValue = properties.getGradeValue();
				// This depends on makeFigures having created mGradeLabelFigure; there is no null
				// check.
				mGradeLabelFigure.setText(NumberParser.asStringUK(mGradeValue));
				updateWizardMeasurements();
				rebuild = true;
			}
			if (properties.isValueSet(RisserGradeWizardProperties.ENTRY_KEY_SHOWLINES))
			{
				boolean isVisible = BooleanPropertyType.getValue(properties, RisserGradeWizardProperties.ENTRY_KEY_SHOWLINES);
				// A hidden line is kept as a fully transparent stroke rather than removed, so the
				// polyline figure is still rebuilt.
				mLineTransparency = isVisible ? LINE_TRANSPARENCY : 0.0f;
				rebuild = true;
			}
			if (properties.isValueSet(RisserGradeWizardProperties.ENTRY_KEY_RESET))
			{
				// The reset entry acts as an action: only a true value clears the drawing.
				boolean actioned = ActionPropertyType.getValue(properties, RisserGradeWizardProperties.ENTRY_KEY_RESET);
				if (actioned)
				{
					resetWizard();
					rebuild = true;
				}
			}
		}
		if (rebuild)
		{
			rebuildFigures();
			repaint();
		}
		// Called last, after the figures are rebuilt and repainted for the new values.
		super.updateFromProperties(o, arg);
	}

	@Override
	public Procedure[] getAppropriateProcedures()
	{
		return new Procedure[] { PlanningActivity.PLANNING_DEFORMITY_SPINAL };
	}

	public HelpContext getHelpContext()
	{
		return Help.getContextInstance(HelpContextCategoryID.SPINE_WIZARDS, HelpContextSectionID.RISSER_GRADE);
	}

	public HelpContext getIncrementalHelpContext()
	{
		return getHelpContext();
	}

	@Override
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable.
	//--------------------------------------------------
	@Override
	public boolean deleteNode(int nodeNum)
	{
		// On success the derived handles are recomputed from the remaining drawn points before the
		// update.
		boolean nodeDeleted = deleteHandle(nodeNum);
		if (nodeDeleted)
		{
			setDerived();
			update(null, null);
		}
		return nodeDeleted;
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable.
	//--------------------------------------------------
	@Override
	public boolean addNode(DPoint hitPoint)
	{
		boolean nodeAdded = false;
		// Inserts a new handle right after the start handle of the hit segment, which shifts the
		// later handles up by one. For example, with drawn handles 25, 26 and 27 and a hit on
		// segment 25, the new handle becomes 26, and the old 26 and 27 become 27 and 28.
		int oldLen = mHandles.length, src, dst;
		int hitSeg = findHitSegment(hitPoint);
		// -1 means the point is outside the border shape or there are fewer than two drawn
		// handles, so nothing is inserted.
		if (hitSeg >= 0)
		{
			mFirstHitPoints = null;

			Handle[] newSet = new Handle[oldLen + 1]; // Add midpoints to handles
			dst = 0;
			// The loop copies each handle and writes the new one immediately after the hit
			// segment's start index.
			for (src = 0; src < oldLen; src++)
			{
				newSet[dst++] = mHandles[src];
				if (src == hitSeg)
				{
					Handle newHandle = new Handle(getDrawingModel(), hitPoint);
					newHandle.setColourAncestor(getColourManager());
					newSet[dst++] = newHandle;
				}
			}

			mHandles = newSet; // Add new set to mHandles
			nodeAdded = true;
		}
		if (nodeAdded)
		{
			setDerived();
			update(null, null);
		}
		return nodeAdded;
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable.
	//--------------------------------------------------
	@Override
	public boolean canAddNodeAt(DPoint hitPoint)
	{
		int segID = findHitSegment(hitPoint);
		return segID >= 0;
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable.
	//--------------------------------------------------
	@Override
	public boolean canDelNode(int nodeNum)
	{
		// Only user-drawn handles can be deleted; the hidden derived slots below
		// DEFAULT_HANDLE_COUNT are refused.
		return nodeNum >= DEFAULT_HANDLE_COUNT;
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable, this should
	// calculate the number of display nodes for this 
	// ANObjectReference.
	//--------------------------------------------------
	@Override
	public int getNodeCount()
	{
		// Reports every active handle, so the count includes the hidden derived slots as well as
		// the drawn points.
		return getActiveHandleCount();
	}

	//--------------------------------------------------
	// Find the segment that hit point is closest to
	// using that as a definition of which segment
	// it intersected.
	//--------------------------------------------------
	protected int findHitSegment(DPoint hitPoint)
	{
		// Begins with the largest int value, so the first segment tested always becomes the
		// current nearest.
		double minDist = 2147483647, dist;
		int hitSeg = -1, segmentID, h;
		// A point outside the stroked border of the drawn path is treated as a miss before any
		// distances are measured.
		if (mBorderShape != null && mBorderShape.contains((int) hitPoint.x, (int) hitPoint.y))
		{
			if (mHandles.length > DEFAULT_HANDLE_COUNT)
			{
				segmentID = DEFAULT_HANDLE_COUNT;
				// segmentID follows one step behind h, so each pass measures the segment from
				// handle segmentID to handle h, and a hit returns that segment's start index.
				for (h = DEFAULT_HANDLE_COUNT + 1; h < mHandles.length; h++)
				{
					DPoint start = mHandles[segmentID].getDisplayPoint(); // Find centre points of two handle points
					DPoint end = mHandles[h].getDisplayPoint();
					mTempSeg.setLine(start, end);
					// Bounded distance measures to the segment itself rather than to its infinite
					// line, so the nearest segment wins even near a bend.
					dist = mTempSeg.boundedDistance(hitPoint);
					if (dist < minDist)
					{
						minDist = dist;
						hitSeg = segmentID;
					}
					segmentID = h;
				}
			}
		}
		return hitSeg;
	}

	//--------------------------------------------------
	// Returns the polygonal components of the figure
	// (but only when closed).
	//--------------------------------------------------
	public Shape getOutline()
	{
		// Returns an empty path when nothing is drawn; otherwise it returns a closed polygon
		// through the drawn handles in user coordinates.
		GeneralPath outline = new GeneralPath();
		if (mHandles.length > DEFAULT_HANDLE_COUNT)
		{
			UPoint curr = mHandles[DEFAULT_HANDLE_COUNT].getUserPoint();
			outline.moveTo((float) curr.x, (float) curr.y);
			for (int indx = DEFAULT_HANDLE_COUNT + 1; indx < mHandles.length; indx++)
			{
				curr = mHandles[indx].getUserPoint();
				outline.lineTo((float) curr.x, (float) curr.y);
			}
			// Closing the path joins the last drawn point back to the first one.
			outline.closePath();
		}
		return outline;
	}

	//--------------------------------------------------
	// Construct figure bounds for centreline/marker lines of wizard using a generated path.
	//--------------------------------------------------
	@Override
	protected Boundary updateBounds()
	{
		// Combines the closed user-coordinate outline with the open display path and its stroked
		// border.
		Boundary bounds = new Boundary();
		Shape shadow = getOutline();
		bounds.addShape(shadow);

		if (mHandles.length > DEFAULT_HANDLE_COUNT)
		{
			mBodyPath = new GeneralPath();
			for (int h = DEFAULT_HANDLE_COUNT; h < mHandles.length; h++)
			{
				DPoint loc = mHandles[h].getDisplayPoint();
				if (h == DEFAULT_HANDLE_COUNT)
				{
					mBodyPath.moveTo((float) loc.getX(), (float) loc.getY());
				}
				else
				{
					mBodyPath.lineTo((float) loc.getX(), (float) loc.getY());
				}
			}
			bounds.addPath(mBodyPath);
			// Stores the stroked shape as well, because findHitSegment tests hits against it, so
			// hit tests reflect the path as of the most recent bounds update.
			mBorderShape = STROKE_FACTORY.createStrokedShape(mBodyPath);
			bounds.addShape(mBorderShape);
		}
		return bounds;
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable.
	//--------------------------------------------------
	@Override
	public boolean createNode(int nodeNum, DPoint hitPoint)
	{
		// A click that lands close to the last handle adds nothing, so a repeated click cannot
		// stack two handles on the same spot; the method returns true either way.
		Handle end = new Handle(getDrawingModel(), hitPoint); // Create a handle button for placement in polygon created graphic
		int endPrecedingSegment = mHandles.length - 1;
		boolean sameTeam = Geometry.closeTo(hitPoint, mHandles[endPrecedingSegment].getDisplayPoint());
		if (!sameTeam)
		{
			// The new handle is added relative to the current last index, and the derived points
			// are then recomputed to include it.
			addHandle(end, endPrecedingSegment);
			setDerived();
			update(null, null);
		}
		return true;
	}

	//--------------------------------------------------
	// Create and initialise to a default position.
	//--------------------------------------------------
	@Override
	public void startCreate(boolean shiftDown, int hitX, int hitY)
	{
		// The derived points follow each step of the creation gesture.
		super.startCreate(shiftDown, hitX, hitY, 1);
		setDerived();
	}

	//--------------------------------------------------
	// Update the position of the second endpoint of the wizards line.
	//--------------------------------------------------
	@Override
	public void continueCreate(boolean shiftDown, int hitX, int hitY)
	{
		// The derived points are recomputed while the creation gesture continues.
		super.continueCreate(shiftDown, hitX, hitY);
		setDerived();
	}

	//--------------------------------------------------
	// Sets up the properties for the object.
	//--------------------------------------------------	
	@Override
	protected void setupProperties()
	{
		setProperties(new RisserGradeWizardProperties(this));
	}

	@Override
	protected void initialiseProperties()
	{
		if (getProperties() != null)
		{
			// The first call sets the list of grade choices and the second selects the not-set
			// entry as the initial grade.
			getProperties().setEntry(RisserGradeWizardProperties.ENTRY_KEY_GRADE, new String[] { LABEL_SECTION_NS, LABEL_SECTION_0, LABEL_SECTION_1, LABEL_SECTION_2, LABEL_SECTION_3, LABEL_SECTION_4, LABEL_SECTION_5 }, false);
			getProperties().setEntry(RisserGradeWizardProperties.ENTRY_KEY_GRADE, LABEL_SECTION_NS, false);
			// Lines start visible and the reset action starts untriggered.
			getProperties().setEntry(RisserGradeWizardProperties.ENTRY_KEY_SHOWLINES, Boolean.TRUE, false);
			getProperties().setEntry(RisserGradeWizardProperties.ENTRY_KEY_RESET, Boolean.FALSE, false);
		}
		super.initialiseProperties();
	}

	//------------------------------------------------------------------
	// Deletes any previous wizard lines.
	//------------------------------------------------------------------
	protected void resetWizard()
	{
		RisserGradeWizardProperties properties = ((RisserGradeWizardProperties) getProperties());

		if (properties != null)
		{
			properties.setEntry(RisserGradeWizardProperties.ENTRY_KEY_GRADE, LABEL_SECTION_NS, false);
			mGradeValue = properties.getGradeValue();
		}

		// Create a new set of handles and set figures to new handles
		Handle[] newSet = new Handle[DEFAULT_HANDLE_COUNT];
		// Copies only the hidden derived slots, which drops every user-drawn handle.
		for (int src = 0; src < DEFAULT_HANDLE_COUNT; src++)
		{
			newSet[src] = mHandles[src];
		}

		mHandles = newSet; // Add new set to mHandles
		// A manager built with -1 for both handles has no drawn points, so creation starts again
		// from the first click.
		setIncrementalCreationManager(new RisserCreationManager(this, -1, -1));
		setDerived();
		rebuildFigures();
		updateWizardMeasurements();
		// Marks this wizard as the one expecting creation input, so the next clicks draw a new
		// line.
		GlobalCreationManagment.setExpectingCreator(this);
		repaint();
	}

	//--------------------------------------------------
	// Builds the fixed (hidden) handles and the figures attached to them.
	//--------------------------------------------------
	@Override
	protected void buildHandlesList(boolean isLeft)
	{
		// Every fixed slot gets a hidden handle; no fixed handle is shown to the user.
		makeHandle(SECTION_0_END, false);
		makeHandle(SECTION_1_MID, false);
		makeHandle(SECTION_1_END, false);
		makeHandle(SECTION_2_MID, false);
		makeHandle(SECTION_2_END, false);
		makeHandle(SECTION_3_MID, false);
		makeHandle(SECTION_3_END, false);
		makeHandle(SECTION_4_MID, false);
		makeHandle(SECTION_4_END, false);
		makeHandle(SECTION_0_LINEPOINT_A, false);
		makeHandle(SECTION_0_LINEPOINT_B, false);
		makeHandle(SECTION_1_LINEPOINT_A, false);
		makeHandle(SECTION_1_LINEPOINT_B, false);
		makeHandle(SECTION_2_LINEPOINT_A, false);
		makeHandle(SECTION_2_LINEPOINT_B, false);
		makeHandle(SECTION_3_LINEPOINT_A, false);
		makeHandle(SECTION_3_LINEPOINT_B, false);
		makeHandle(SECTION_4_LINEPOINT_A, false);
		makeHandle(SECTION_4_LINEPOINT_B, false);
		makeHandle(SECTION_0_LABEL, false);
		makeHandle(SECTION_1_LABEL, false);
		makeHandle(SECTION_2_LABEL, false);
		makeHandle(SECTION_3_LABEL, false);
		makeHandle(SECTION_4_LABEL, false);
		makeHandle(SECTION_5_LABEL, false);
		makeHandle(GRADE_LABEL, false);

		// The figures are made after the handles because they refer to these handle indices.
		makeFigures();
	}

	//------------------------ Template method implementation -----------

	@Override
	protected BodyAxis[] getAppropriateAxis()
	{
		// Offered only for the sagittal axis.
		return BodyAxis.SAGITTAL.getSingletonArray();
	}

	@Override
	protected BodyArea[] getAppropriateBodyArea()
	{
		// Available for the pelvis and for full, cervical, lumbar and thoracic spine images.
		return new BodyArea[] { BodyArea.PELVIS, BodyArea.SPINE_FULL, BodyArea.SPINE_CERVICAL, BodyArea.SPINE_LUMBAR, BodyArea.SPINE_THORACIC };
	}

	@Override
	protected LifeStage[] getAppropriateLifeStages()
	{
		return LifeStage.ALL.getSingletonArray();
	}

	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages()
	{
		return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
	}

	//--------------------------------------------------
	// Updates the positioning of the wizard handles during a DnD event.
	//--------------------------------------------------
	@Override
	protected void continueHandleDrag(boolean snapping, int x, int y)
	{
		// The derived points follow a dragged handle.
		super.continueHandleDrag(snapping, x, y);
		setDerived();
	}

	//--------------------------------------------------
	// Updates all the points when a DnD event occurs on the body of the wizard.
	//--------------------------------------------------
	@Override
	protected void continueBodyDrag(boolean snapping, int x, int y)
	{
		// Recomputed after the whole body moves.
		super.continueBodyDrag(snapping, x, y);
		setDerived();
	}

	//--------------------------------------------------
	// Sets the locations of the handles that depend on the handles drawn by the user.
	// 
	// HandleLinePoints:- records a handle index, its type (handle, marker or mid-marker) and the handles before and after it on the drawn line.
	// HandleLinePointsList:-- the list of HandleLinePoints built up while dividing the line, used to place the perpendicular lines and labels.
	//--------------------------------------------------
	@Override
	protected void setDerived()
	{

		// --------------------------------------------------
		// | Divides the drawn line into         |
		// | SECTIONS * 2 equal parts, placing   |
		// | alternating marker and mid-marker   |
		// | points along it.                    |
		// --------------------------------------------------
		mHandlePointsList.clear();
		// At least two drawn points are needed to give a length to divide; otherwise only the list
		// is cleared and the derived handles keep their positions.
		if (getIncreamentallyDrawnHandleCount() > 1)
		{
			double length, totalLength = 0;
			DPoint previousHandle, currentHandle, endpoint, firstHandle, secondHandle;
			// The first pass adds up the lengths of all drawn segments.
			previousHandle = mHandles[DEFAULT_HANDLE_COUNT].getDisplayPoint();
			for (int h = DEFAULT_HANDLE_COUNT + 1; h < mHandles.length; h++)
			{
				currentHandle = mHandles[h].getDisplayPoint();
				length = previousHandle.distance(currentHandle);
				totalLength += length;
				previousHandle = currentHandle;
			}
			// Eight equal parts give nine points, 0 to 8. For example, one straight segment from
			// (0,0) to (80,0) gives a part size of 10, so points 0 to 8 fall at x = 0, 10, …, 80.
			double sectionSize = totalLength / (SECTIONS * 2);
			// This is the distance still left to travel before the next section point.
			double currentSectionSize = sectionSize;
			int position = DEFAULT_HANDLE_COUNT, sectionID = SECTION_0_END, sectionType = HandleLinePoints.MARKER, endposition;
			firstHandle = mHandles[position].getDisplayPoint();
			secondHandle = mHandles[position + 1].getDisplayPoint();

			// Point 0 is always placed on the first drawn handle and is a marker.
			mHandlePointsList.addPoint(SECTION_0_END, sectionType, position, position + 1);
			mHandlePointsList.addPoint(DEFAULT_HANDLE_COUNT, HandleLinePoints.HANDLE, position, position + 1);
			mHandles[SECTION_0_END].setDisplayPoint(firstHandle);

			// Types alternate from here on, so even section slots are markers and odd slots are
			// mid-markers.
			sectionType = sectionType == HandleLinePoints.MIDMARKER ? HandleLinePoints.MARKER : HandleLinePoints.MIDMARKER;
			sectionID = sectionID + 1;

			// This walks along the drawn segments from firstHandle toward secondHandle, placing
			// one section point each time the remaining distance runs out.
			while (sectionID < SECTION_END_COUNT)
			{
				length = firstHandle.distance(secondHandle);
				// The segment is shorter than the distance left, so the walk moves to the next
				// drawn handle and keeps the remainder. If no handle follows, the loop breaks, and
				// any section points not yet reached keep their earlier positions.
				if (length < currentSectionSize)
				{
					position = position + 1;
					// endposition falls back to position itself when no handle follows, so post
					// indices never pass the array end.
					endposition = position + 2 > mHandles.length ? position : position + 1;
					mHandlePointsList.addPoint(position, HandleLinePoints.HANDLE, position - 1, endposition);
					currentSectionSize = currentSectionSize - length;
					if (position + 1 < mHandles.length)
					{
						firstHandle = mHandles[position].getDisplayPoint();
						secondHandle = mHandles[position + 1].getDisplayPoint();
					}
					else
					{
						break;
					}
				}
				else if (length == currentSectionSize)
				{
					endpoint = secondHandle;
					position = position + 1;
					if (position < mHandles.length)
					{
						currentSectionSize = sectionSize;
						firstHandle = endpoint;
						secondHandle = mHandles[position].getDisplayPoint();

						mHandles[sectionID].setDisplayPoint(endpoint);
						endposition = position + 2 > mHandles.length ? position : position + 1;
						mHandlePointsList.addPoint(position, HandleLinePoints.HANDLE, position - 1, endposition);
						mHandlePointsList.addPoint(sectionID, sectionType, position - 1, endposition);
						sectionType = sectionType == HandleLinePoints.MIDMARKER ? HandleLinePoints.MARKER : HandleLinePoints.MIDMARKER;
						sectionID = sectionID + 1;
					}
					else
					{
						break;
					}
				}
				else
				{
					// The point lies inside the segment, at the remaining distance from
					// firstHandle in the segment's direction. The walk then continues from that
					// point with a full part size.
					endpoint = firstHandle.polarPoint(firstHandle.angle(secondHandle), currentSectionSize);
					currentSectionSize = sectionSize;
					firstHandle = endpoint;

					mHandles[sectionID].setDisplayPoint(endpoint);
					endposition = position + 2 > mHandles.length ? position : position + 1;
					// The entry records the enclosing segment's start and end handles, and the
					// cross line or label is later placed square to that segment.
					mHandlePointsList.addPoint(sectionID, sectionType, position, endposition);
					sectionType = sectionType == HandleLinePoints.MIDMARKER ? HandleLinePoints.MARKER : HandleLinePoints.MIDMARKER;
					sectionID = sectionID + 1;
				}

			}

			// --------------------------------------------------
			// | Positions the grade label, the      |
			// | marker lines and the section labels |
			// --------------------------------------------------
			double size = getDrawingModel().getScaling().mmToPix(MARKER_LINE_SIZE);
			firstHandle = mHandles[DEFAULT_HANDLE_COUNT].getDisplayPoint();
			secondHandle = mHandles[mHandles.length - 1].getDisplayPoint();

			// Mid-marker labels go to one side when the line is drawn left to right and to the
			// other when it is drawn right to left, so the numbering keeps the same orientation.
			boolean isRight = firstHandle.x < secondHandle.x; // To ensure majority of numbering for graphic is oriented in the same direction no matter if left or right marker line is drawn 
			// The grade label sits halfway between the first and last drawn points, not at the
			// middle of the path length.
			mHandles[GRADE_LABEL].setDisplayPoint(firstHandle.midPoint(secondHandle)); // Sets the position of the grade label

			// --------------------------------------------------
			// | This section creates points         |
			// | perpendicular to the wizards line   |
			// --------------------------------------------------
			sectionID = SECTION_0_LINEPOINT_A;
			int labelID = SECTION_1_LABEL;
			HandleLinePoints hlp;
			// Entries are in walk order, so markers 0, 2, 4, 6 and 8 fill line points 9/10 to
			// 17/18 in turn, and mid-markers 1, 3, 5 and 7 fill labels 20 to 23. Entries for drawn
			// handles are skipped.
			for (Iterator iterator = mHandlePointsList.iterator(); iterator.hasNext(); )
			{
				hlp = (HandleLinePoints) iterator.next();
				if (hlp.mHandleType == HandleLinePoints.MARKER)
				{
					// Opposite signs put the two ends on either side of the drawn line, so each
					// cross line is centred on its marker.
					getRightAnglePoints(sectionID, hlp, size);
					getRightAnglePoints(sectionID + 1, hlp, -size);
					sectionID = sectionID + 2;
				}
				else if (hlp.mHandleType == HandleLinePoints.MIDMARKER)
				{
					// Labels sit 1.5 times a half line length from the drawn line, which keeps
					// them clear of the cross lines.
					getRightAnglePoints(labelID, hlp, size * 1.5 * (isRight ? 1 : -1));
					labelID = labelID + 1;
				}
			}
		}
	}

	@Override
	public boolean isVisible()
	{
		// Hidden until at least one point has been drawn.
		return super.isVisible() && getIncreamentallyDrawnHandleCount() > 0;
	}

	@Override
	protected int getArchiveKey()
	{
		return WIZARD_RISSER_GRADE_ARC;
	}

	@Override
	public void restoreToAction(Object view)
	{
		// The figures must exist before the properties are reapplied, and the creation manager is
		// rebuilt from the restored handle count.
		makeFigures();
		super.restoreToAction(view);
		updateFromProperties(null, null);
		setupIncrementalCreationManager();
	}

	//--------------------------------------------------
	// No action required.
	//--------------------------------------------------
	@Override
	protected void updateFigureFlip(boolean left)
	{
	}

	//------------------------ Specific implementation -----------

	@Override
	protected void updateWizardMeasurements()
	{
		TemplatingView view = getView();
		if (view != null && getDrawingModel() != null)
		{
			Measurements m = view.getMeasurements();
			// Without a grade, any measurement previously recorded for this laterality and view is
			// removed.
			if (mGradeValue == -1)
			{
				m.removeMeasurement(StaticMeasurementKey.RISSER_GRADE_MKEY, getLaterality(), view);
			}
			else
			{
				m.addMeasurement(StaticMeasurementKey.RISSER_GRADE_MKEY, getLaterality(), view, mResBundle.getString("Risser_Grade"), mGradeValue, false, -1);
			}
		}
	}

	//--------------------------------------------------
	// Removes the figures and adds them back again for the current handles.
	//--------------------------------------------------
	protected void rebuildFigures()
	{
		// Does nothing until makeFigures has built the figure arrays.
		if (mHandles != null && mLabelFigures != null && mRightAngleLineFigures != null)
		{
			int[] handleSet;
			// Every figure is removed first so that re-adding cannot duplicate any of them,
			// including those makeFigures already added.
			mFigureList.removeFigure(mGradeLabelFigure);
			if (mWizardLineFigure != null)
			{
				mFigureList.removeFigure(mWizardLineFigure);
			}
			if (mLabelFigures.length > 0) // only remove if there are labels
			{
				for (int i = 0; i < mLabelFigures.length; i++)
				{
					mFigureList.removeFigure(mLabelFigures[i]);
				}
			}
			if (mRightAngleLineFigures.length > 0) // only remove if there are lines
			{
				for (int i = 0; i < mRightAngleLineFigures.length; i++)
				{
					mFigureList.removeFigure(mRightAngleLineFigures[i]);
				}
			}

			// With fewer than two drawn points the figures stay removed, which is how a reset
			// empties the display.
			if (getIncreamentallyDrawnHandleCount() > 1)
			{
				if (mGradeValue > -1)
				{
					mFigureList.addFigure(mGradeLabelFigure); // Adds the grade label
				}

				// The polyline runs through the drawn slots only. For example, with handles 25 to
				// 28 it gets {25, 26, 27, 28}.
				handleSet = new int[mHandles.length - DEFAULT_HANDLE_COUNT];
				for (int i = 0; i < handleSet.length; i++)
				{
					handleSet[i] = DEFAULT_HANDLE_COUNT + i;
				}

				mWizardLineFigure = new PolylineFigure(handleSet);
				// A new polyline is made on each rebuild, so the current transparency and handle
				// count are always applied.
				mWizardLineFigure.setStrokeTransparency(mLineTransparency);
				mFigureList.addFigure(mWizardLineFigure); // Adds the line through the drawn handles

				if (mLabelFigures.length > 0) // only add if there are labels
				{
					for (int i = 0; i < mLabelFigures.length; i++)
					{
						mFigureList.addFigure(mLabelFigures[i]);
					}
				}
				if (mRightAngleLineFigures.length > 0) // only add if there are lines
				{
					for (int i = 0; i < mRightAngleLineFigures.length; i++)
					{
						mFigureList.addFigure(mRightAngleLineFigures[i]);
					}
				}
			}
		}
	}

	//--------------------------------------------------
	// Number of handles drawn by the user after the fixed handles.
	//--------------------------------------------------
	private int getIncreamentallyDrawnHandleCount()
	{
		// Counts only the handles after the hidden slots; this is 0 straight after a reset.
		return mHandles.length - DEFAULT_HANDLE_COUNT;
	}

	//--------------------------------------------------
	// Places handleID at the given distance from the handle of hlp, perpendicular
	// to the line between the handles before and after it.
	//--------------------------------------------------
	private void getRightAnglePoints(int handleID, HandleLinePoints hlp, double size)
	{
		DPoint sectionPoint = mHandles[hlp.mHandle].getDisplayPoint();
		DPoint firstPoint = mHandles[hlp.mPreHandle].getDisplayPoint();
		DPoint secondPoint = mHandles[hlp.mPostHandle].getDisplayPoint();
		// A quarter turn off the direction from the pre handle to the post handle gives the
		// perpendicular, and the sign of size chooses the side.
		double angle = firstPoint.angle(secondPoint) - Math.PI / 2;

		// The end point of a line of length size starting at the section point becomes the derived
		// handle's position.
		mHandles[handleID].setDisplayPoint(new DLine(sectionPoint, angle, size).getEndPoint());
	}

	//--------------------------------------------------
	// Creates the section labels, the grade label and the right angle lines.
	//--------------------------------------------------
	private void makeFigures()
	{
		// Makes four section labels and five marker lines. The grade label is not added to the
		// figure list here; rebuildFigures adds it once a grade is set.
		ArrayList labelFigureList = new ArrayList();
		// Only the labels for sections 1 to 4 are made, one for each mid-marker.
		labelFigureList.add(makeLabel(SECTION_1_LABEL, LABEL_SECTION_1));
		labelFigureList.add(makeLabel(SECTION_2_LABEL, LABEL_SECTION_2));
		labelFigureList.add(makeLabel(SECTION_3_LABEL, LABEL_SECTION_3));
		labelFigureList.add(makeLabel(SECTION_4_LABEL, LABEL_SECTION_4));
		// The grade label starts with the current grade text, and updateFromProperties replaces
		// that text when the grade changes.
		MeterDisplay meterDisplay = new MeterDisplay();
		meterDisplay.setText(NumberParser.asStringUK(mGradeValue));
		mGradeLabelFigure = new LabelFigure(GRADE_LABEL, meterDisplay);
		// Section labels and cross lines are added to the figure list straight away, and
		// rebuildFigures later removes and re-adds them.
		mLabelFigures = (LabelFigure[]) labelFigureList.toArray(new LabelFigure[0]);
		for (int i = 0; i < mLabelFigures.length; i++)
		{
			mFigureList.addFigure(mLabelFigures[i]);
		}

		ArrayList lineFigureList = new ArrayList();
		// Each cross line joins the A and B points that setDerived places for one marker.
		lineFigureList.add(makeLine(SECTION_0_LINEPOINT_A, SECTION_0_LINEPOINT_B)); // Adds the small/left right angle line for the wizard
		lineFigureList.add(makeLine(SECTION_1_LINEPOINT_A, SECTION_1_LINEPOINT_B));
		lineFigureList.add(makeLine(SECTION_2_LINEPOINT_A, SECTION_2_LINEPOINT_B));
		lineFigureList.add(makeLine(SECTION_3_LINEPOINT_A, SECTION_3_LINEPOINT_B));
		lineFigureList.add(makeLine(SECTION_4_LINEPOINT_A, SECTION_4_LINEPOINT_B));
		mRightAngleLineFigures = (LineFigure[]) lineFigureList.toArray(new LineFigure[0]);
		for (int i = 0; i < mRightAngleLineFigures.length; i++)
		{
			mFigureList.addFigure(mRightAngleLineFigures[i]);
		}
	}

	//--------------------------------------------------
	// Generates the AN figures for the right angle lines.
	//--------------------------------------------------
	private LineFigure makeLine(int pointOne, int pointTwo)
	{
		LineFigure lineFigure = new LineFigure(pointOne, pointTwo);
		// The thick style is set here for every cross line.
		lineFigure.setStyle(Figure.THICK_STYLE_x3);
		return lineFigure;
	}

	//--------------------------------------------------
	// Generates the textual label for the AN
	//--------------------------------------------------
	private LabelFigure makeLabel(int handleID, String labelString)
	{
		TextDisplay label = new TextDisplay();
		label.setText(labelString);
		// Section labels are drawn at 1.5 times the normal font size with no margin.
		label.setFontFactor(1.5);
		label.setMargin(0, 0);
		return new LabelFigure(handleID, label);
	}

	private void makeHandle(int handleID, boolean isVisible)
	{
		// The handle belongs to this wizard's drawing model and starts with no position of its
		// own; setDerived places it.
		mHandles[handleID] = new Handle(getDrawingModel());
		mHandles[handleID].setVisible(isVisible);
	}

	private void setupIncrementalCreationManager()
	{
		// -1 for both handles tells the manager that nothing is drawn yet.
		int firstHandle = -1, finalHandle = -1, createdHandlesLength = mHandles.length - DEFAULT_HANDLE_COUNT;
		if (createdHandlesLength > 0)
		{
			firstHandle = DEFAULT_HANDLE_COUNT;
			// finalHandle is one past the last drawn slot: with 25 slots plus 3 drawn handles it
			// is 28.
			finalHandle = mHandles.length;
		}
		setIncrementalCreationManager(new RisserCreationManager(this, firstHandle, finalHandle));
	}

	//------------------------ Incremental creation management -----------
	//--------------------------------------------------
	// Overridden method from IncrementalCreatable.
	//--------------------------------------------------
	@Override
	public void moveCreatedNode(boolean isCommand, boolean isShift, DPoint newpos)
	{
	}

	//--------------------------------------------------
	// Declared in IncrementallyCreatable.
	//--------------------------------------------------
	@Override
	public void moveNode(int nodeNum, DPoint newPos)
	{
		// The position is set directly; the derived handles are not recomputed here.
		mHandles[nodeNum].setDisplayPoint(newPos);
	}

	@Override
	public void finishIncrementalCreation()
	{
		// A final update runs once the manager ends creation.
		update(null, null);
	}

	//--------------------------------------------------
	// List of HandleLinePoints, at most one per handle.
	//--------------------------------------------------
	private static class HandleLinePointsList
	{
		private List mList;

		public HandleLinePointsList()
		{
			mList = new ArrayList();
		}

		public Iterator iterator()
		{
			return mList.iterator();
		}

		public void clear()
		{
			mList.clear();
		}

		//------------------------------
		// Adds an entry, replacing any earlier entry for the same handle.
		//------------------------------
		public void addPoint(int handle, int handleType, int preHandle, int postHandle)
		{
			// Any earlier entry for the same handle is dropped first, so each handle has at most
			// one entry and the new entry moves to the end of the list.
			removeHandleLinePoints(handle);
			HandleLinePoints hlp = new HandleLinePoints(handle, handleType, preHandle, postHandle);
			mList.add(hlp);
		}

		private void removeHandleLinePoints(int handle)
		{
			HandleLinePoints hlp;
			for (Iterator it = mList.iterator(); it.hasNext(); )
			{
				hlp = (HandleLinePoints) it.next();
				if (hlp.mHandle == handle)
				{
					it.remove();
				}
			}
		}
	}

	//--------------------------------------------------
	// A handle, its type and the handles before and after it on the drawn line.
	//--------------------------------------------------
	public static class HandleLinePoints
	{
		/**
		 * These tags only tell the entry types apart; setDerived acts on MARKER and MIDMARKER
		 * entries and skips HANDLE entries.
		 */
		private static final int HANDLE = 101, MARKER = 102, MIDMARKER = 103;
		private int mHandle = -1, mHandleType = -1, mPreHandle = -1, mPostHandle = -1;

		public HandleLinePoints(int handle, int handleType, int preHandle, int postHandle)
		{
			mHandle = handle;
			mHandleType = handleType;
			mPreHandle = preHandle;
			mPostHandle = postHandle;
		}
	}

	// --------------------------------------------------------------------------------------
	//         INNER CLASS- Configures a BasicIncrementalCreationManager for this wizard.
	// --------------------------------------------------------------------------------------
	private static class RisserCreationManager extends BasicIncrementalCreationManager
	{
		RisserCreationManager(IncrementallyCreatableAdditionalNodes itemCreating, int firstHandle, int finalHandle)
		{
			// Creation ends on the end handle and needs at least MIN_NODE_COUNT nodes, limited to
			// the given first and final handle range.
			super(itemCreating, TerminationCondition.END_HANDLE, MIN_NODE_COUNT, firstHandle, finalHandle);
		}
	}

}
