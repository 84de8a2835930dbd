package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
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
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Hilgenreiner's line through two drawing key points, extended across the panel as a guide line.
 * It reports the line's angle in degrees.
 */
public class HilgenreinersLineWizard extends ProsthesisWizard
{
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
	
	private static final String WIZARD_NAME = "Hilgenreiners_Line_Wizard";

	private static final String WIZARD_I18N_NAME =
		mResBundle.getString(WIZARD_NAME);
	
	public static final int LINE_LEFT = 0;
	public static final int LINE_RIGHT = 1;
	public static final int GUIDE_LINE_LEFT = 2;
	public static final int GUIDE_LINE_RIGHT = 3;
	
	public static final int HANDLE_COUNT = 4;

	/**
	 * Dragging state:  initial.  The user has not yet managed to click on
	 * the whole line or a guide line.
	 */
	private static final int NO_DRAG = 0;
	
	/**
	 * Dragging state:  dragging the line figure
	 */
	private static final int LINE_DRAG = 1;
	
	private transient int mDraggingComponent;    // One of the drag states
	private transient DPoint mRefVect;    // Used for translating groups of handles
	private transient Shape mTrLineBounds;    // Manipulation bounds for drawn tranverse line
	
	private boolean mMeasuringLeft;

	public HilgenreinersLineWizard(TemplatingView view, int seriesId)
	{
		// Always bilateral. The side argument of the other wizards is not taken.
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, seriesId, MeasurementLaterality.BILATERAL);
		
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
	}
	
	public HilgenreinersLineWizard()
	{
		super(WIZARD_I18N_NAME);
	}	/* End of HilgenreinersLineWizard() */

	public String toString()
	{
		return WIZARD_NAME;
	}
	
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		super.saveObjectArchiveData(save);
		
		// The tag 7604 must match the case in restoreObjectArchiveData.
		save.writeBoolean(mMeasuringLeft, HILG_WIZ_FLIPPED_ARC);
	}

	protected int getArchiveKey()
	{
		return WIZARD_HILGENREINERS_LINE_ARC;
	}
	
	public void restoreObjectArchiveData(
		ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		switch (restore.getClassID())
		{
		case HILG_WIZ_FLIPPED_ARC:
			mMeasuringLeft = restore.readBoolean();
			break;

		default:
			super.restoreObjectArchiveData(restore);
		}
	}	/* End of restoreObjectArchiveData() */
	
	/**
	 * This version of restoreToAction is called when an object of this class
	 * is to be re-activated after an undo/redo operation.
	 */
	public void restoreToAction(Object ignore)
	{
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		
		// The line figure is re-added before the superclass restore.
		makeLabels();
		super.restoreToAction(ignore);
	}	/* End of restoreToAction() */

	protected WorkflowStage[] getAppropriateWorkflowStages()
	{
		return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.POSTOP };
	}
	
	protected LifeStage[] getAppropriateLifeStages()
	{
		return LifeStage.INFANT.getSingletonArray();
	}
	
	protected BodyArea[] getAppropriateBodyArea()
	{
		return new BodyArea[] { BodyArea.HIP, BodyArea.PELVIS };
	}

	public Procedure[] getAppropriateProcedures()
	{
		return PlanningActivity.PLANNING.getSingletonArray();
	}

	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.SAGITTAL.getSingletonArray();
	}
	
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.BILATERAL.getSingletonArray();
	}

	public HelpContext getHelpContext()
	{
		return Help.getContextInstance(
			HelpContextCategoryID.PLANNING_WIZARDS,
			HelpContextSectionID.HILGENREINERS_LINE);
	}
	
	protected void buildHandlesList(boolean leftSide)
	{
		// Stored only. The key point names below are the same for either side.
		mMeasuringLeft = leftSide;
		
		// Grab 2 known points from the drawing
		mHandles[LINE_LEFT] =
			new Handle(getDrawingModel(), "HipTransverseLineA");
		mHandles[LINE_RIGHT] =
			new Handle(getDrawingModel(), "HipTransverseLineB");
		
		// Create 2 invisible handles
		mHandles[GUIDE_LINE_LEFT] =
			new Handle(getDrawingModel());
		mHandles[GUIDE_LINE_RIGHT] =
			new Handle(getDrawingModel());
		
		// These hidden handles carry the clipped line ends set by setDerived.
		mHandles[GUIDE_LINE_LEFT].setVisible(false);
		mHandles[GUIDE_LINE_RIGHT].setVisible(false);
		
		makeLabels();
		enforceInitialVisibility(0, 1);
	}	/* End of buildHandlesList() */
	
	public void updateWizardMeasurements()
	{
		TemplatingView view = getView();
		if (view != null)
		{
			Measurements measures = view.getMeasurements();
			
			MPoint left = mHandles[LINE_LEFT].getMmPoint();
			MPoint right = mHandles[LINE_RIGHT].getMmPoint();
			
			// Keep the point with the larger y as the first one
			if (right.y > left.y)
			{
				MPoint temp = left;
				left = right;
				right = temp;
			}
			
			// Geometry.angle returns radians, which are converted to degrees for the measurement.
			double sagitalAngle = Geometry.angle(right, left);
			measures.addMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,
				getLaterality(), view, null, Math.toDegrees(sagitalAngle),
				uncalSpace(), 3);
		}
	}	/* End of updateWizardMeasurements() */

	/**
	 * To be overridden by subclasses so that they can select an optimal
	 * activation policy for measurements
	 * 
	 * @return True if measurements retained by this wizard should be made
	 * active; false otherwise
	 */
	protected boolean isMeasurementsActive()
	{
		return true;
	}
	
	private void makeLabels()
	{
		mFigureList.addFigure(new LineFigure(GUIDE_LINE_LEFT, GUIDE_LINE_RIGHT));
	}	/* End of makeLabels() */

	protected void setDerived()
	{
		// Draw projected line based on handle positions
		UPoint left = mHandles[LINE_LEFT].getUserPoint();
		UPoint right = mHandles[LINE_RIGHT].getUserPoint();
		URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
		// The line through the two handles is extended and clipped to the drawing panel, so the
		// guide runs edge to edge.
		ULine line = new ULine(left, right).clippedLine(imageBoundary);
		
		UPoint line_left = line.getStartPoint();
		UPoint line_right = line.getEndPoint();
		mHandles[GUIDE_LINE_LEFT].setUserPoint(line_left);
		mHandles[GUIDE_LINE_RIGHT].setUserPoint(line_right);
	}	/* End of setDerived() */
	
	/**
	 * Simplified version:  just a stroked outline of the guide line.
	 */
	protected Boundary updateBounds()
	{
		// Runs first so that the guide handles, whose display points build the hit shape, are
		// current.
		setDerived();
		
		GeneralPath path = new GeneralPath();
		DPoint a = mHandles[GUIDE_LINE_LEFT].getDisplayPoint();
		path.moveTo((float) a.x, (float) a.y);
		DPoint b = mHandles[GUIDE_LINE_RIGHT].getDisplayPoint();
		path.lineTo((float) b.x, (float) b.y);
		// The stroked outline gives the thin line a clickable area.
		mTrLineBounds =
			STROKE_FACTORY.createStrokedShape(path);
		
		return new Boundary(mTrLineBounds);
	}	/* End of updateBounds() */

	/**
	 * Only records the side; the line itself is not flipped.
	 */
	protected void updateFigureFlip(boolean flip)
	{
		mMeasuringLeft = flip;
	}	/* End of updateFigureFlip() */

	protected void startBodyDrag(boolean allowAspect, boolean scaling, int x, int y)
	{
		// mTrLineBounds is only set by updateBounds, which must have run before a drag starts.
		if (mTrLineBounds.contains(x, y))
		{
			mDraggingComponent = LINE_DRAG;
			
			// Remember location of handle A relative to click point
			DPoint a = mHandles[LINE_LEFT].getDisplayPoint();
			mRefVect.x = x - a.x;
			mRefVect.y = y - a.y;
		}
		else
		{
			mDragState = 1;
		}
	}	/* End of startBodyDrag() */

	protected void continueBodyDrag(boolean allowAspect, int x, int y)
	{
		setHasBeenManipulated(true);
		
		switch (mDraggingComponent)
		{
		case LINE_DRAG:
			{
				// Translate
				DPoint a = mHandles[LINE_LEFT].getDisplayPoint();
				double relX = x - a.x;
				double relY = y - a.y;
				// The offset keeps the click fixed relative to LINE_LEFT. For example, a stored
				// (10,5) with the mouse now 20 right of LINE_LEFT moves the line 10 in x.
				moveLine(relX - mRefVect.x, relY - mRefVect.y);
			}
			break;
		}	/* End of switch over dragging component */		
	}	/* End of continueBodyDrag() */
	
	private void moveLine(double xAmt, double yAmt)
	{
		// Only the two line handles move. The guide handles are recomputed by setDerived.
		DPoint p0 = mHandles[LINE_LEFT].getDisplayPoint();
		mHandles[LINE_LEFT].setDisplayPoint(p0.x + xAmt, p0.y + yAmt);
		DPoint p1 = mHandles[LINE_RIGHT].getDisplayPoint();
		mHandles[LINE_RIGHT].setDisplayPoint(p1.x + xAmt, p1.y + yAmt);
	}
}
