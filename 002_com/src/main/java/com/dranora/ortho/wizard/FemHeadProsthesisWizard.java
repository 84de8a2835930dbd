/*
 * Lets the user fit a circle to a femoral head prosthesis on a hip image by placing three handles
 * on its rim. A centre handle and a hidden handle are derived from those three, and the head
 * diameter in millimetres is published as a measurement. setDerived computes the circle through
 * the rim points, moves the derived handles and a side-specific key location to its centre, and
 * refreshes the cached diameter. updateBounds calls setDerived and builds the padded elliptical
 * hit area that startBodyDrag tests, so it must run before a body drag begins. The side flag
 * chooses which key point names the rim handles bind to, and it is the only field this class adds
 * to the archive.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleMeterFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.OptionalDataException;

public class FemHeadProsthesisWizard extends ProsthesisWizard
{
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
	
	private static final String WIZARD_NAME = "Femoral_Head_Prosthesis";

	/**
	 * Looked up once when the class loads, so every instance shares the localized title given to
	 * the superclass.
	 */
	private static final String WIZARD_I18N_NAME =
		mResBundle.getString(WIZARD_NAME);
	
	/**
	 * Indices into mHandles: the first three are user-placed rim points, and OPP_C and CENTER_HEAD
	 * are computed by setDerived; HANDLE_COUNT is passed to the superclass constructor as the
	 * handle count.
	 */
	public static final int HEAD_A = 0;
	public static final int HEAD_B = 1;
	public static final int HEAD_C = 2;
	public static final int OPP_C = 3;
	public static final int CENTER_HEAD = 4;
	
	public static final int HANDLE_COUNT = 5;

	/**
	 * Drag states held in mDraggingComponent; only HEAD_DRAG makes continueBodyDrag move anything.
	 */
	private static final int NO_DRAG = 0;
	private static final int HEAD_DRAG = 1;
	
	/**
	 * True selects the "Left" key point names in getKeyPoint; it must be set before the rim
	 * handles are created or rebound.
	 */
	private boolean mMeasuringLeft;

	private transient CircleMeterFigure mHead;
	/**
	 * Offset of the press point from handle A in display coordinates, captured in startBodyDrag so
	 * the head keeps its grip point while translating.
	 */
	private transient DPoint mRefVect;    // Used for translating groups of handles
	/**
	 * Null until updateBounds first runs; startBodyDrag dereferences it without a check.
	 */
	private transient Shape mHeadBounds;
	/**
	 * Zero means not yet computed; updateWizardMeasurements then computes it on demand.
	 */
	private transient double mHeadDiam;
	private transient int mDraggingComponent;

	public FemHeadProsthesisWizard(TemplatingView view, int seriesId, MeasurementLaterality side)
	{
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, seriesId, side);
		
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		mHeadDiam = 0.0;
	}
	
	/**
	 * The no-arg form leaves the drag fields unset; restoreToAction initializes them before the
	 * object is used.
	 */
	public FemHeadProsthesisWizard()
	{
		super(WIZARD_I18N_NAME);
	}	/* End of FemHeadProsthesisWizard() */

	public String toString()
	{
		return WIZARD_NAME;
	}
	
	protected int getArchiveKey()
	{
		return WIZARD_FEMORAL_HEAD_ARC;
	}
	
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Superclass data goes first, then the side flag under its own class ID, which
		// restoreObjectArchiveData reads back.
		super.saveObjectArchiveData(save);
		
		save.writeBoolean(mMeasuringLeft, IMPLANTED_FEM_HEAD_FLIP_ARC);
	}

	public void restoreObjectArchiveData(
		ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Called once per archived entry and dispatches on its class ID; IDs this class does not
		// own fall through to the superclass.
		switch (restore.getClassID())
		{
		case IMPLANTED_FEM_HEAD_FLIP_ARC:
			mMeasuringLeft = restore.readBoolean();
			break;

		case IMPLANTED_FEM_HEAD_FMT_ARC:
			// Just skip it...
			restore.skipKnownObject();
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
		// The drag state and offset are reset before the superclass restore, and the figures are
		// rebuilt afterwards from the restored handles.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		
		super.restoreToAction(ignore);
		
		makeFigures();
	}	/* End of restoreToAction() */

	protected WorkflowStage[] getAppropriateWorkflowStages()
	{
		return new WorkflowStage[] { WorkflowStage.SCALING, WorkflowStage.POSTOP };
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
		Procedure[] list = new Procedure[3];
		list[0] = PlanningActivity.PLANNING;
		list[1] = TemplatingActivity.TOTAL_HIP_REPLACEMENT;
		list[2] = PostOpActivity.ALL;
		
		return list;
	}

	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.ALL.getSingletonArray();
	}
	
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}

	public HelpContext getHelpContext()
	{
		return Help.getContextInstance(
			HelpContextCategoryID.PLANNING_WIZARDS,
			HelpContextSectionID.FEM_HEAD_PROSTHSIS);
	}
	
	protected void buildHandlesList(boolean leftSide)
	{
		// Must be stored before the getKeyPoint calls below, because it decides which side's key
		// point names they return.
		mMeasuringLeft = leftSide;
		
		// Grab 3 known points
		mHandles[HEAD_A] =
			new Handle(getDrawingModel(), getKeyPoint(HEAD_A));
		mHandles[HEAD_B] =
			new Handle(getDrawingModel(), getKeyPoint(HEAD_B));
		mHandles[HEAD_C] =
			new Handle(getDrawingModel(), getKeyPoint(HEAD_C));
		
		// Create 2 derived handles
		mHandles[OPP_C] =
			new Handle(getDrawingModel());
		mHandles[CENTER_HEAD] =
			new Handle(getDrawingModel());
		
		// OPP_C is hidden and CENTER_HEAD cannot be dragged, since setDerived overwrites both from
		// the three rim points.
		mHandles[OPP_C].setVisible(false);
		mHandles[CENTER_HEAD].setInteractive(false);
		mHandles[CENTER_HEAD].setDisplayStyle(Handle.PERISCOPE_STYLE);
		
		makeFigures();
		enforceInitialVisibility(HEAD_A, HEAD_C);
	}	/* End of buildHandlesList() */
	
	public void updateWizardMeasurements()
	{
		// The diameter is recomputed only when it is still zero; otherwise the value cached by the
		// last setDerived is reported.
		if (mHeadDiam == 0.0)
		{
			updateHeadDiam();
		}
		
		TemplatingView view = getView();
		if (view != null)
		{
			Measurements measures = view.getMeasurements();
			
			measures.addMeasurement(
				StaticMeasurementKey.POST_HEAD_DIAMETER_MKEY,
				getLaterality(), view,
				mResBundle.getString("Implanted_Femoral"),
				mHeadDiam, uncalSpace(), 1);
		}
	}	/* End of updateWizardMeasurements() */

	public boolean isActive()
	{
		// The wizard is active only when post-op is enabled for the current series.
		return Series.isPostOpEnabled(Series.getCurrentSeries());
	}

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
	
	private void makeFigures()
	{
		// The circle figure is drawn from the centre handle through rim handles A and C, so it
		// follows whatever setDerived places in CENTER_HEAD.
		mHead = new CircleMeterFigure(CENTER_HEAD, HEAD_A, HEAD_C);
		mHead.setTransparency(0.05f, 0.5f);
		mFigureList.addFigure(mHead);
		
		// Only hook up the listener and colour when the scaling layer is on top
		DrawingModel model = getDrawingModel();
		// The action listener and red colour are attached only when the scaling layer is on top;
		// otherwise the figure keeps its default look.
		if (model.getTopLayer() == DrawingLayerID.SCALING_ID)
		{
			ActionListener listener = model.getDefaultActionListener();
			mHead.addActionListener(listener);
			mHead.setColor(Color.RED);
		}
	}	/* End of makeFigures() */
	
	/**
	 * Clamps the x of each rim handle into the containment width, leaving 0.01 on the left and
	 * 0.02 on the right. For example, with width 10, a handle at x 9.99 is pulled back to 9.98 and
	 * one at x 0.005 is pushed to 0.01.
	 */
	protected double adjustWidth(URectangle containment, double minX, double maxX)
	{
		final double MIN_OFFSET = 0.01;
		final double MAX_OFFSET = MIN_OFFSET + 0.01;

		final double MIN_X = MIN_OFFSET;
		final double MAX_X = containment.getWidth() - MAX_OFFSET;
		
		double newMin = maxX;
		double newMax = minX;
		
		for (int i = HEAD_A; i <= HEAD_C; i++)
		{
			UPoint p = mHandles[i].getUserPoint();
			
			if (p.x <= MIN_X)
			{
				mHandles[i].setUserPoint(MIN_X, p.y);
				newMin = MIN_X;
			}
			else if (p.x < newMin)
			{
				newMin = p.x;
			}
			
			if (p.x >= MAX_X)
			{
				mHandles[i].setUserPoint(MAX_X, p.y);
				newMax = MAX_X;
			}
			else if (p.x > newMax)
			{
				newMax = p.x;
			}
		}

		return 0.0;
	}	/* End of adjustWidth() */
	
	/**
	 * Same clamping as adjustWidth, applied to y against the containment height; for example, with
	 * height 5 the limits are 0.01 and 4.98.
	 */
	protected double adjustHeight(URectangle containment, double minY, double maxY)
	{
		final double MIN_OFFSET = 0.01;
		final double MAX_OFFSET = MIN_OFFSET + 0.01;

		final double MIN_Y = MIN_OFFSET;
		final double MAX_Y = containment.getHeight() - MAX_OFFSET;
		
		double newMin = maxY;
		double newMax = minY;
		
		for (int i = HEAD_A; i <= HEAD_C; i++)
		{
			UPoint p = mHandles[i].getUserPoint();
			
			if (p.y <= MIN_Y)
			{
				mHandles[i].setUserPoint(p.x, MIN_Y);
				newMin = MIN_Y;
			}
			else if (p.y < newMin)
			{
				newMin = p.y;
			}
			
			if (p.y >= MAX_Y)
			{
				mHandles[i].setUserPoint(p.x, MAX_Y);
				newMax = MAX_Y;
			}
			else if (p.y > newMax)
			{
				newMax = p.y;
			}
		}
		
		return 0.0;
	}	/* End of adjustHeight() */
	
	protected void updateHeadDiam()
	{
		// measureMM gives the centre-to-A distance, which is the radius, so doubling it gives the
		// diameter; a radius of 14 mm yields 28 mm. CENTER_HEAD must already hold the circle
		// centre.
		mHeadDiam = 2.0 * measureMM(CENTER_HEAD, HEAD_A);
	}
	
	protected void setDerived()
	{
		// Make center handle match center of circle defined by other handles
		UPoint a = mHandles[HEAD_A].getUserPoint();
		UPoint b = mHandles[HEAD_B].getUserPoint();
		UPoint c = mHandles[HEAD_C].getUserPoint();
		UCircle circ = new UCircle(a, b, c);
		
		UPoint ctr = circ.getCenter();
		mHandles[CENTER_HEAD].setUserPoint(ctr);
		
		// Make opp C handle match opposite of HEAD_C
		UPoint oppC = Geometry.getPolarPoint(ctr, Geometry.angle(c, ctr),
			circ.getRadius());
		mHandles[OPP_C].setUserPoint(oppC);
		
		updateHeadDiam();
		
		DrawingModel model = getDrawingModel();
		// Any laterality other than RIGHT writes the left key location.
		if (getLaterality() == MeasurementLaterality.RIGHT)
			model.getKeyLocation("FemoralHeadProsthesisCenterRight").setPosition(ctr);
		else
			model.getKeyLocation("FemoralHeadProsthesisCenterLeft").setPosition(ctr);
	}	/* End of setDerived() */
	
	/**
	 * Simplified version:  just draw a padded ellipse around the circle.
	 */
	protected Boundary updateBounds()
	{
		setDerived();
		
		Boundary retVal = new Boundary();
		
		UCircle circ = new UCircle(
			mHandles[HEAD_A].getUserPoint(),
			mHandles[HEAD_B].getUserPoint(),
			mHandles[HEAD_C].getUserPoint());
		
		double radius = circ.getRadius();
		// The diameter is converted to display units so the hit area matches what is drawn at the
		// current zoom.
		double diam = radius + radius;
		
		DDimension dim = getDrawingModel().getScaling().dTransform(
			new UDimension(diam, diam));

		DPoint ref = new DPoint(mHandles[CENTER_HEAD].getDisplayPoint());
		ref.x -= dim.width / 2.0;
		ref.y -= dim.height / 2.0;
		
		// The ellipse is padded by 4 display units on each side plus 1. A circle 100 units across
		// gives a 109 by 109 ellipse whose top-left corner is 54 units up and left of the centre.
		mHeadBounds = new Ellipse2D.Double(ref.x - 4.0,
			ref.y - 4.0,
			dim.width + 1.0 + 8.0,
			dim.height + 1.0 + 8.0);
		retVal.addShape(mHeadBounds);
		
		return retVal;
	}	/* End of updateBounds() */

	/**
	 * Switches the three head handles to the key points of the new side.
	 */
	protected void updateFigureFlip(boolean flip)
	{
		// Only the three rim handles are rebound; the derived handles follow on the next
		// setDerived.
		mMeasuringLeft = flip;
		
		for (int hNum = HEAD_A; hNum <= HEAD_C; hNum++)
			mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
	}	/* End of updateFigureFlip() */

	protected void startBodyDrag(boolean allowAspect, boolean scaling, int x, int y)
	{
		// Presses outside the head ellipse set mDragState to 1 and leave mDraggingComponent
		// unchanged.
		if (mHeadBounds.contains(x, y))
		{
			mDraggingComponent = HEAD_DRAG;
			
			// Remember location of handle A relative to click point
			DPoint a = mHandles[HEAD_A].getDisplayPoint();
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
		case HEAD_DRAG:
			{
				// Translate
				DPoint a = mHandles[HEAD_A].getDisplayPoint();
				double relX = x - a.x;
				double relY = y - a.y;
				// The move is the change in the pointer's offset from A. With A at (100,100), a
				// press at (110,105) stores (10,5). Moving to (120,108) gives (20,8), so the head
				// moves (10,3) and A lands at (110,103).
				moveHead(relX - mRefVect.x, relY - mRefVect.y);
			}
			break;
		}	/* End of switch over dragging component */		
	}	/* End of continueBodyDrag() */
	
	private void moveHead(double xAmt, double yAmt)
	{
		// All three rim handles move by the same amount, so the circle's shape is kept.
		for (int i = HEAD_A; i <= HEAD_C; i++)
		{
			DPoint p = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(p.x + xAmt, p.y + yAmt);
		}
	}
	
	private String getKeyPoint(int handleNum)
	{
		switch (handleNum)
		{
		case HEAD_A:
			return mMeasuringLeft ?
				"FemHeadProsthesisLeftA" :
				"FemHeadProsthesisRightA";
			
		case HEAD_B:
			return mMeasuringLeft ?
				"FemHeadProsthesisLeftB" :
				"FemHeadProsthesisRightB";
			
		case HEAD_C:
			return mMeasuringLeft ?
				"FemHeadProsthesisLeftC" :
				"FemHeadProsthesisRightC";
			
		default:
			// Only the three rim handles have key points; OPP_C and CENTER_HEAD reach this branch.
			throw new IllegalArgumentException("Unsupported handle number");
		}
	}	/* End of getKeyPoint() */
}
