/*
 * Places twelve draggable handles on the displayed image as four groups of three: lateral and
 * medial on each side. Each group is drawn as two dashed guide segments plus a curve through its
 * three handles, and the user can drag a whole group by its body. buildHandlesList lays the
 * handles out from the image centre and then builds the figures; restoreToAction rebuilds the
 * figures and the drag state. updateBounds stores one hit region per group from the current handle
 * positions, and startBodyDrag reads those regions, so updateBounds must have run before a drag
 * starts. continueBodyDrag then shifts the chosen group's three handles together, and no
 * measurements are produced.
 */
package com.dranora.ortho.wizard;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CurveFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * The Class ShentonsLineWizard displays a wizard that draws Shenton's line
 * guides, a lateral and a medial line and arc pair on each side.
 */
public class ShentonsLineWizard extends ProsthesisWizard
{
	/**
	 * Bundle used only to look up the localized display name below.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
	            "com.dranora.ortho.wizard.ResBundle");
	private static final String WIZARD_NAME = "Shentons_Line_Wizard";
	/**
	 * The localized name is what the superclass receives, while toString returns the untranslated
	 * WIZARD_NAME key.
	 */
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    
	/*
	 * Handle array indeces.
	 */
	public static final int LEFT_LAT_OUTER = 0;	// Left Lateral
	/**
	 * Each group takes three consecutive slots in the order OUTER, MIDDLE, INNER, and the move
	 * methods loop from OUTER to INNER inclusive, so reordering these values would move the wrong
	 * handles.
	 */
	public static final int LEFT_LAT_MIDDLE = 1;
	public static final int LEFT_LAT_INNER = 2;
	public static final int LEFT_MED_OUTER = 3;	// Left Medial
	public static final int LEFT_MED_MIDDLE = 4;
	public static final int LEFT_MED_INNER = 5;
	public static final int RIGHT_LAT_OUTER = 6; // Right Lateral
	public static final int RIGHT_LAT_MIDDLE = 7;
	public static final int RIGHT_LAT_INNER = 8;
	public static final int RIGHT_MED_OUTER = 9; // Right Medial
	public static final int RIGHT_MED_MIDDLE = 10;
	public static final int RIGHT_MED_INNER = 11;
	/**
	 * Sizes the handle array given to the superclass and must be one more than the largest index
	 * above, 11.
	 */
	public static final int HANDLE_COUNT = 12;
	
	 /* 
	  * Dragging states.
	  */
	private static final int NO_DRAG = 0;		 // Not dragging.
	/**
	 * These drag states are only compared against each other in continueBodyDrag's switch, so any
	 * distinct values work.
	 */
	private static final int LEFT_LAT_DRAG = 1;  // Dragging left lateral piece.
	private static final int LEFT_MED_DRAG = 2;  // Dragging left medial piece.
	private static final int RIGHT_LAT_DRAG = 3; // Dragging right lateral piece.
	private static final int RIGHT_MED_DRAG = 4; // Dragging right medial piece.
		
	/**
	 * Lateral pieces are red and medial pieces green, applied alike to handles, guide lines and
	 * curves.
	 */
	private static final Color LAT_COLOR = Color.RED;
	private static final Color MED_COLOR = Color.GREEN;
	
    /*
     * Differences between body points and drag handle.
     */
	private transient DPoint mRefVect;
	
	/*
	 * Boundaries of each component.
	 */
	private transient Boundary mLeftLatBounds;
	/**
	 * All four boundaries, including mLeftLatBounds, are rebuilt on each updateBounds call and
	 * stay null until the first one, yet startBodyDrag dereferences every one of them.
	 */
	private transient Boundary mLeftMedBounds;
	private transient Boundary mRightLatBounds;
	private transient Boundary mRightMedBounds;

    /*
     * Current component being dragged.
     */
	private transient int mDraggingComponent;
	
	/*
	 * Transient curve figure members
	 */
	private transient CurveFigure mCurveLeftLat;
	/**
	 * The curves are kept in fields so that updateBounds can ask each one for its current shape.
	 */
	private transient CurveFigure mCurveLeftMed;
	private transient CurveFigure mCurveRightLat;
	private transient CurveFigure mCurveRightMed;

	/**
	 * Starts with no component being dragged and a zero offset, and registers the wizard as
	 * bilateral with HANDLE_COUNT handles.
	 */
	public ShentonsLineWizard(TemplatingView view, int id)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, MeasurementLaterality.BILATERAL);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }
    
    /**
     * Leaves mRefVect null and mDraggingComponent at 0, which is NO_DRAG. These fields are
     * transient, so Java serialization does not keep them, and restoreToAction recreates both.
     */
    public ShentonsLineWizard() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls.
        return new WorkflowStage[]
               {
                    WorkflowStage.PLANNING,
                    WorkflowStage.POSTOP
               };
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages()
    {
        return new LifeStage[]
               {
                    LifeStage.CHILD,
                    LifeStage.ADULT
               };
    }
    
    @Override
    protected BodyArea[] getAppropriateBodyArea()
    {
        return new BodyArea[]
               {
                    BodyArea.HIP,
                    BodyArea.PELVIS
               };
    }
    
    @Override
    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure[]
                   {
                        PlanningActivity.PLANNING,
                        PlanningActivity.PLANNING_FRACTURE
                   };
    }

    @Override
	public BodyAxis[] getAppropriateAxis()
    {
		// A single-element array holding only the sagittal axis.
		return BodyAxis.SAGITTAL.getSingletonArray();	
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    @Override
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                       HelpContextSectionID.SHENTONS_LINE);
    }

    @Override
	protected void buildHandlesList(boolean measuringLeft)
	{
        // Positions come from the displayed image area, and w is half its width. With an image
        // 1000 wide centred at (500,400), w is 500 and the left lateral handles sit at x 850, 800
        // and 750, the left medial ones at 725, 700 and 675, and both outer and inner ends are
        // raised to y 375.
        URectangle img = getDrawingModel().getDisplayImageArea();
        UPoint ctr = img.getCenter();
        double w = img.getWidth()/2;

        // Left lateral is at x = ctr_x + w*.7.
        mHandles[LEFT_LAT_OUTER] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x + (w*.7), ctr.y - (w*.05)));
        mHandles[LEFT_LAT_MIDDLE] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x + (w*.6), ctr.y));
        mHandles[LEFT_LAT_INNER] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x + (w*.5), ctr.y));
        mHandles[LEFT_MED_OUTER] = new Handle(getDrawingModel(),
                new UPoint(ctr.x + (w*.45), ctr.y));
        mHandles[LEFT_MED_MIDDLE] = new Handle(getDrawingModel(),
                new UPoint(ctr.x + (w*.4), ctr.y));
        mHandles[LEFT_MED_INNER] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x + (w*.35), ctr.y - (w*.05)));
        // Each handle takes its group's colour, so lateral and medial handles can be told apart.
        mHandles[LEFT_LAT_OUTER].setColor(LAT_COLOR);
        mHandles[LEFT_LAT_MIDDLE].setColor(LAT_COLOR);
        mHandles[LEFT_LAT_INNER].setColor(LAT_COLOR);
        mHandles[LEFT_MED_OUTER].setColor(MED_COLOR);
        mHandles[LEFT_MED_MIDDLE].setColor(MED_COLOR);
        mHandles[LEFT_MED_INNER].setColor(MED_COLOR);

        // Right lateral is at x = ctr_x - w*.7.
        mHandles[RIGHT_LAT_OUTER] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x - (w*.7), ctr.y - (w*.05)));
        // The right side mirrors the left about the centre x, so with the same image its x values
        // are 150, 200 and 250 for lateral and 275, 300 and 325 for medial.
        mHandles[RIGHT_LAT_MIDDLE] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x - (w*.6), ctr.y));
        mHandles[RIGHT_LAT_INNER] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x - (w*.5), ctr.y));
        mHandles[RIGHT_MED_OUTER] = new Handle(getDrawingModel(),
                new UPoint(ctr.x - (w*.45), ctr.y));
        mHandles[RIGHT_MED_MIDDLE] = new Handle(getDrawingModel(),
                new UPoint(ctr.x - (w*.4), ctr.y));
        mHandles[RIGHT_MED_INNER] = new Handle(getDrawingModel(), 
                new UPoint(ctr.x - (w*.35), ctr.y - (w*.05)));
        mHandles[RIGHT_LAT_OUTER].setColor(LAT_COLOR);
        mHandles[RIGHT_LAT_MIDDLE].setColor(LAT_COLOR);
        mHandles[RIGHT_LAT_INNER].setColor(LAT_COLOR);
        mHandles[RIGHT_MED_OUTER].setColor(MED_COLOR);
        mHandles[RIGHT_MED_MIDDLE].setColor(MED_COLOR);
        mHandles[RIGHT_MED_INNER].setColor(MED_COLOR);
        
		// The figures name handles by index, so they are built only after all twelve handles
		// exist. The visibility call receives the first and the last handle index.
		makeFigures();
		enforceInitialVisibility(LEFT_LAT_OUTER, RIGHT_MED_INNER);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateWizardMeasurements()
	{
	    // No measurements to update
	}

    @Override
	public boolean isActive()
	{
		// The wizard always reports itself active, while isMeasurementsActive below reports false
		// because it computes no measurements.
		return true;
	}
		
	@Override
	protected boolean isMeasurementsActive()
	{
		return false;
	}
	
	@Override
	public String toString()
	{
	    // Returns the untranslated key rather than the localized name.
	    return WIZARD_NAME;
	}
	
	 /**
     * {@inheritDoc}
     */
	@Override
	protected int getArchiveKey()
	{
	    // An inherited constant that identifies this wizard's kind in the archive.
	    return WIZARD_SHENTONS_LINE_ARC;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void restoreToAction(Object view)
	{   
	    // The drag state and offset are reset, and the figures and curve fields are recreated
	    // before the superclass restore runs.
	    mDraggingComponent = NO_DRAG;
	    mRefVect = new DPoint();
	    makeFigures();
	    super.restoreToAction(view);
	}
	
	// Makes a lateral and a medial line and arc pair for each side
	private void makeFigures()
	{
		// The left lateral components:
	    addGuideLine(LEFT_LAT_OUTER,LEFT_LAT_MIDDLE, LAT_COLOR);
	    addGuideLine(LEFT_LAT_MIDDLE,LEFT_LAT_INNER, LAT_COLOR);
		// The curve runs through the group's outer, middle and inner handles by index, so it
		// follows the handles whenever they move.
		mCurveLeftLat = new CurveFigure(LEFT_LAT_OUTER, LEFT_LAT_MIDDLE, 
		        LEFT_LAT_INNER, LAT_COLOR);
		mFigureList.addFigure(mCurveLeftLat);
		
		// The left medial components:
        addGuideLine(LEFT_MED_OUTER,LEFT_MED_MIDDLE, MED_COLOR);
        addGuideLine(LEFT_MED_MIDDLE,LEFT_MED_INNER, MED_COLOR);
        mCurveLeftMed = new CurveFigure(LEFT_MED_OUTER, LEFT_MED_MIDDLE, 
                LEFT_MED_INNER, MED_COLOR);
        mFigureList.addFigure(mCurveLeftMed);

        // The right lateral components:
        addGuideLine(RIGHT_LAT_OUTER,RIGHT_LAT_MIDDLE, LAT_COLOR);
        addGuideLine(RIGHT_LAT_MIDDLE,RIGHT_LAT_INNER, LAT_COLOR);
        mCurveRightLat = new CurveFigure(RIGHT_LAT_OUTER, RIGHT_LAT_MIDDLE, 
                RIGHT_LAT_INNER, LAT_COLOR);
        mFigureList.addFigure(mCurveRightLat);
        
        // The right medial components:
        addGuideLine(RIGHT_MED_OUTER,RIGHT_MED_MIDDLE, MED_COLOR);
        addGuideLine(RIGHT_MED_MIDDLE,RIGHT_MED_INNER, MED_COLOR);
        mCurveRightMed = new CurveFigure(RIGHT_MED_OUTER, RIGHT_MED_MIDDLE, 
                RIGHT_MED_INNER, MED_COLOR);
        mFigureList.addFigure(mCurveRightMed);
	}
	
	/**
	 * No measurements to update
	 */
    @Override
	protected void setDerived()
	{}

     /**
      * {@inheritDoc}
      */
    @Override
	protected Boundary updateBounds()
	{
		// setDerived is empty here, so this call has no effect on the bounds.
		setDerived();
		
		// Updates the bounds on the left lateral component:
		GeneralPath latPath = new GeneralPath();
		// The polyline follows outer, then middle, then inner, matching the two dashed guide
		// lines. Stroking turns this open path into an area that contains() can test against.
		DPoint p = mHandles[LEFT_LAT_OUTER].getDisplayPoint();
		latPath.moveTo((float) p.x, (float) p.y);
		p = mHandles[LEFT_LAT_MIDDLE].getDisplayPoint();
		latPath.lineTo((float) p.x, (float) p.y);
		p = mHandles[LEFT_LAT_INNER].getDisplayPoint();
		latPath.lineTo((float) p.x, (float) p.y);
		mLeftLatBounds = new Boundary(STROKE_FACTORY.createStrokedShape(latPath));
		// The stroked curve is added to the same boundary, so a press on either the lines or the
		// arc selects this group.
		mLeftLatBounds.addShape(STROKE_FACTORY.createStrokedShape(
		        mCurveLeftLat.getShape(mHandles)));
		
        // Updates the bounds on the left medial component:
		GeneralPath medPath = new GeneralPath();
		p = mHandles[LEFT_MED_OUTER].getDisplayPoint();
		medPath.moveTo((float) p.x, (float) p.y);
		p = mHandles[LEFT_MED_MIDDLE].getDisplayPoint();
		medPath.lineTo((float) p.x, (float) p.y);
		p = mHandles[LEFT_MED_INNER].getDisplayPoint();
		medPath.lineTo((float) p.x, (float) p.y);
		mLeftMedBounds = new Boundary(STROKE_FACTORY.createStrokedShape(medPath));
		mLeftMedBounds.addShape(STROKE_FACTORY.createStrokedShape(
		        mCurveLeftMed.getShape(mHandles)));
		
		// Updates the bounds on the right lateral component:
        GeneralPath rigthLatPath = new GeneralPath();
        p = mHandles[RIGHT_LAT_OUTER].getDisplayPoint();
        rigthLatPath.moveTo((float) p.x, (float) p.y);
        p = mHandles[RIGHT_LAT_MIDDLE].getDisplayPoint();
        rigthLatPath.lineTo((float) p.x, (float) p.y);
        p = mHandles[RIGHT_LAT_INNER].getDisplayPoint();
        rigthLatPath.lineTo((float) p.x, (float) p.y);
        mRightLatBounds = new Boundary(STROKE_FACTORY.createStrokedShape(rigthLatPath));
        mRightLatBounds.addShape(STROKE_FACTORY.createStrokedShape(
                mCurveRightLat.getShape(mHandles)));
        
        // Updates the bounds on the right medial component:
        GeneralPath rightMedPath = new GeneralPath();
        p = mHandles[RIGHT_MED_OUTER].getDisplayPoint();
        rightMedPath.moveTo((float) p.x, (float) p.y);
        p = mHandles[RIGHT_MED_MIDDLE].getDisplayPoint();
        rightMedPath.lineTo((float) p.x, (float) p.y);
        p = mHandles[RIGHT_MED_INNER].getDisplayPoint();
        rightMedPath.lineTo((float) p.x, (float) p.y);
        mRightMedBounds = new Boundary(STROKE_FACTORY.createStrokedShape(rightMedPath));
        mRightMedBounds.addShape(STROKE_FACTORY.createStrokedShape(
                mCurveRightMed.getShape(mHandles)));
		
        // The wizard's overall boundary is the union of the four group regions.
        Boundary boundary = new Boundary();
        boundary.addBoundary(mLeftLatBounds);
        boundary.addBoundary(mLeftMedBounds);
        boundary.addBoundary(mRightLatBounds);
        boundary.addBoundary(mRightMedBounds);
		
		return boundary;
	}

	/**
	 *  No figures to flip.
	 */
    @Override
    protected void updateFigureFlip(boolean measuringLeft)
    {}
	
    /**
     * {@inheritDoc}
     */
    @Override
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
	{
		// Groups are tested in the order left lateral, left medial, right lateral, right medial,
		// so where regions overlap the earlier group wins. The offset from the group's outer
		// handle is kept. For example, a press at (860,380) with the outer handle at (850,375)
		// stores mRefVect (10,5).
		if (mLeftLatBounds.contains(hitX, hitY))
		{
			mDraggingComponent = LEFT_LAT_DRAG;
			DPoint pointA = mHandles[LEFT_LAT_OUTER].getDisplayPoint();
			mRefVect.x = (hitX - pointA.x);
			mRefVect.y = (hitY - pointA.y);
		}
		
		else if (mLeftMedBounds.contains(hitX, hitY))
        {
            mDraggingComponent = LEFT_MED_DRAG;
            DPoint pointA = mHandles[LEFT_MED_OUTER].getDisplayPoint();
            mRefVect.x = (hitX - pointA.x);
            mRefVect.y = (hitY - pointA.y);
        }
		
		else if (mRightLatBounds.contains(hitX, hitY))
        {
            mDraggingComponent = RIGHT_LAT_DRAG;
            DPoint pointA = mHandles[RIGHT_LAT_OUTER].getDisplayPoint();
            mRefVect.x = (hitX - pointA.x);
            mRefVect.y = (hitY - pointA.y);
        }
		
		else if (mRightMedBounds.contains(hitX, hitY))
        {
            mDraggingComponent = RIGHT_MED_DRAG;
            DPoint pointA = mHandles[RIGHT_MED_OUTER].getDisplayPoint();
            mRefVect.x = (hitX - pointA.x);
            mRefVect.y = (hitY - pointA.y);
        }
		
		else
		{
			// When no group is hit, the drag state is cleared and the inherited mDragState is set
			// to 1. continueBodyDrag then moves nothing.
			mDraggingComponent = NO_DRAG;
			mDragState = 1;
		}
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
	{
		 // The wizard is marked as manipulated on every call, even when no group is being dragged.
		 setHasBeenManipulated(true);
		
		double relX, relY;
		DPoint p;
		
		switch (mDraggingComponent)
		{
		case LEFT_LAT_DRAG:
		    p = mHandles[LEFT_LAT_OUTER].getDisplayPoint();
            // The group moves by the pointer's offset from the outer handle minus the stored
            // offset, which keeps that offset constant. For example, with a stored offset of
            // (10,5), an outer handle at (850,375) and the pointer at (880,390), the offset is
            // (30,15), so the group moves by (20,10) and the outer handle lands at (870,385).
            relX = hitX - p.x;
            relY = hitY - p.y;
            moveLeftLat(relX - mRefVect.x, relY - mRefVect.y);
			break;
			
		case LEFT_MED_DRAG:
	        p = mHandles[LEFT_MED_OUTER].getDisplayPoint();
            relX = hitX - p.x;
            relY = hitY - p.y;
            // The same offset rule applies, measured from the left medial outer handle.
            moveLeftMed(relX - mRefVect.x, relY - mRefVect.y);
            break;
		    
		case RIGHT_LAT_DRAG:
	        p = mHandles[RIGHT_LAT_OUTER].getDisplayPoint();
            relX = hitX - p.x;
            relY = hitY - p.y;
            // The same offset rule applies, measured from the right lateral outer handle.
            moveRightLat(relX - mRefVect.x, relY - mRefVect.y);
            break;
		    
		case RIGHT_MED_DRAG:
	        p = mHandles[RIGHT_MED_OUTER].getDisplayPoint();
            relX = hitX - p.x;
            relY = hitY - p.y;
            // The same offset rule applies, measured from the right medial outer handle.
            moveRightMed(relX - mRefVect.x, relY - mRefVect.y);
            break;
          
		// NO_DRAG falls through to here and moves nothing.
		default:
			
		    break;
		}
	}
    
    private void addGuideLine(int h1, int h2, Color color)
    {
        // A dashed line joins the two handles given by index. A null colour skips setColor, so the
        // line keeps the colour LineFigure gives it.
        LineFigure line = new LineFigure(h1,h2,Figure.DASHED_STYLE);
        line.setTransparency(0.f,.5f);
        if (color != null)
            line.setColor(color);
        mFigureList.addFigure(line);
    }
    
    private void moveLeftLat(double dX, double dY)
    {
        // Adding the same delta to all three handles translates the group without changing its
        // shape, which leaves the curve's form intact.
        for (int i = LEFT_LAT_OUTER; i <= LEFT_LAT_INNER; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x+dX, p.y+dY);
        }
    }
    
    private void moveLeftMed(double dX, double dY)
    {
        // Covers indices 3 to 5, the left medial group.
        for (int i = LEFT_MED_OUTER; i <= LEFT_MED_INNER; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x+dX, p.y+dY);
        }
    }
    
    private void moveRightLat(double dX, double dY)
    {
        // Covers indices 6 to 8, the right lateral group.
        for (int i = RIGHT_LAT_OUTER; i <= RIGHT_LAT_INNER; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x+dX, p.y+dY);
        }
    }
    
    private void moveRightMed(double dX, double dY)
    {
        // Covers indices 9 to 11, the right medial group, which ends at the last handle.
        for (int i = RIGHT_MED_OUTER; i <= RIGHT_MED_INNER; i++)
        {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x+dX, p.y+dY);
        }
    }

}
