/*
 * Implements a post-operative acetabular cup angle tool in which the user places five handles: two
 * ischial markers, two cup-mouth markers and a pelvic marker. From these, setDerived computes nine
 * more handles: the transischial guide line clipped to the image, the point where the cup line
 * crosses it, the line extensions and the cup midpoint. updateBounds runs setDerived first and
 * then builds stroked shapes, which are reused for hit testing when the user drags a whole line.
 * updateWizardMeasurements reports the angle at the crossing point in degrees and the distance
 * from the cup midpoint to the pelvic marker. The chosen transischial direction and the left-side
 * flag are archived, and the transient drag state and figures are rebuilt in restoreToAction.
 */
package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ParallelLinesException;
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

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
* ResBundle.properties  contains the properties for this class. 
* This class is displayed <code>Acetabular Cup Angle</code> mode title bar. 
*
*	
* */

public class CupAngleTool extends PostOpWizard {
	
	// ResBundle.properties keys
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.postop.ResBundle");

	/**
	 * Stays untranslated because toString returns it as the tool's identifier; the same key is
	 * also used to look up the translated title.
	 */
	private static final String TOOL_NAME = "Cup_Angle_Tool";
	private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

	//Figure handles.
	public static final int LINE_A = 0;
	/**
	 * Indices 0 to 4 are the handles the user places, and indices 5 to 13 are derived in
	 * setDerived; HANDLE_COUNT sizes the handle array passed to the superclass.
	 */
	public static final int LINE_B = 1;
	public static final int CUP_A = 2;
	public static final int CUP_B = 3;
	public static final int PELVIC = 4;
	
	public static final int GUIDE_LINE_A = 5;
	public static final int GUIDE_LINE_B = 6;
	public static final int ANGLE_VERTEX = 7;
	public static final int ANGLE_END_CUP = 8;
	public static final int CUP_LINE_TOP = 9;
	public static final int CUP_MOUTH_TOP = 10;
	public static final int CUP_MOUTH_BOT = 11;
	public static final int CUP_REF = 12;
	public static final int ANGLE_END_TRANS = 13;
	public static final int HANDLE_COUNT = 14;
	
	
	/**
	 * Selects which pair of handles continueBodyDrag moves: LINE_A/LINE_B for TRANS_DRAG,
	 * CUP_A/CUP_B for CUP_DRAG; any other value makes it return without moving anything.
	 */
	private static final int NO_DRAG = 0; // Marker values for mDraggingComponent.
	private static final int TRANS_DRAG = 1;
	private static final int CUP_DRAG = 2;
	
	/**
	 * Set from the measuringLeft argument in buildHandlesList and updateFigureFlip, and saved to
	 * the archive.
	 */
	private boolean mMeasuringLeft; //Left hips are flipped.
	/**
	 * Holds the direction angle of the transischial line chosen in setDerived, not the angle that
	 * is reported as a measurement.
	 */
	private double mCupAngle;
	
	/**
	 * Displays the angle between the Transichial line and the Cup Line.
	 */
	protected transient AngleMeterFigure mAngleLabel;
	/**
	 * Offset from the grabbed line's first handle to the mouse-down point, in display coordinates;
	 * it keeps the grab point fixed relative to the line while dragging.
	 */
	private transient DPoint mRefVect; // Reference vector
	private transient int mDraggingComponent;
	
	/**
	 * Kept from the last updateBounds call so that startBodyDrag can test whether a click hit the
	 * transischial line or the cup line.
	 */
	private transient Shape mTransLinePath;
	private transient Shape mCupLinePath;
	
	/**
	 * Constructs a cup angle tool.
	 * 
	 * @param ws - the view that hosts this tool.
	 * @param userOrder -
	 *            the identifier passed on to the wizard.
	 * @param laterality -
	 *            the laterality of this measurement.
	 */
	public CupAngleTool(TemplatingView ws, int userOrder, MeasurementLaterality laterality) 
	{
		// Requests HANDLE_COUNT handles; buildHandlesList fills every slot.
		super(TOOL_I18N_NAME, ws, HANDLE_COUNT, userOrder, laterality );
		
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		mCupAngle = 0;
	}
	
	// no-argument constructor used when restoring a saved tool.
	public CupAngleTool()
	{
		// Leaves mRefVect and the drag state unset; restoreToAction creates them once the archived
		// data has been read.
		super(TOOL_I18N_NAME);
	}

	/**
	* A string constant that uniquely identifies this tool amongst all tools that
	* could be displayed in the 2D view of a Templating workspace.
	* <b>Important: </b>This constant is NOT internationalized.
	*/
	@Override
	public String toString()
	{
		return TOOL_NAME;
	}
    
	/**
	 * Saves the mCupAngle and the laterality flag
	 */
	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) 
							throws IOException, ClassNotFoundException
	{
		super.saveObjectArchiveData(save);
		
		// Each value is written under its own key so that restoreObjectArchiveData can dispatch on
		// that key when reading it back.
		save.writeDouble(mCupAngle, CUP_ANGLE_TOOL_ANGLE_ARC);
		save.writeBoolean(mMeasuringLeft, CUP_ANGLE_TOOL_FLIPPED_ARC);
	}

	/*
	* @see PostOpWizard#getArchiveKey()
	*/
	@Override
	protected int getArchiveKey() 
	{
		return POSTOP_CUP_ANGLE_TOOL_ARC;
	}

	/**
	 * Restores the cup angle and the laterality flag
	 */
	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, 
			ClassNotFoundException, IOException
	{
		switch (restore.getClassID())
		{
		// Legacy entries are still read and thrown away so that the stream stays positioned for
		// the entries that follow.
		case CUP_ANGLE_TOOL_FMT_ARC: // old type - ignore..
			restore.skipKnownObject();
			break;
		case CUP_ANGLE_TOOL_DISCREPANCY_ARC:		// old type --- ignore..
			restore.readDouble();
			break;
		case CUP_ANGLE_TOOL_FLIPPED_ARC:
			mMeasuringLeft = restore.readBoolean();
			break;
		case CUP_ANGLE_TOOL_ANGLE_ARC:
			mCupAngle = restore.readDouble();
			break;
		default:
			// Keys this class does not own are handled by the superclass, so saved superclass data
			// is restored through the same method.
			super.restoreObjectArchiveData(restore);
			break;
		}
	}

	/**
	 * This method is called as the last step in restoring a 'saved' object.
	 */
	@Override
	public void restoreToAction(Object view)
	{
		// These transient fields are not archived, so they must be recreated before the restored
		// tool can be dragged.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		
		// Figures are recreated here, before the superclass finishes the restore, because they are
		// also transient.
		makeLabels();

		super.restoreToAction(view);
	}

	@Override
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}

	@Override
	public HelpContext getHelpContext()
	{
		return Help.getContextInstance(HelpContextCategoryID.POSTOP,
			HelpContextSectionID.CUP_ANGLE);
	}

	@Override
	protected void buildHandlesList(boolean measuringLeft)
	{
		// Coordinates below are the right-side starting layout; for a left hip, flipFigure mirrors
		// the cup and pelvic markers.
		mMeasuringLeft = measuringLeft;
		//Transichial Line
		mHandles[LINE_A] = new Handle(getDrawingModel(), 0.3, 0.2); //Right Ischial Ref
		mHandles[LINE_B] = new Handle(getDrawingModel(), 0.7, 0.2); //Left Ischial Ref
		
		//Cup Line
		mHandles[CUP_A] = new Handle(getDrawingModel(), 0.1, 0.5); //Cup Mouth Superior Left
		mHandles[CUP_B] = new Handle(getDrawingModel(), 0.15, 0.45); //Cup Mouth Inferior Left
		
		//Pelvic Line
		mHandles[PELVIC] = new Handle(getDrawingModel(), 0.3, 0.4); //Pelvic Marker
		
		// Must run before the derived handles are created: flipFigure only dereferences CUP_A,
		// CUP_B and PELVIC, so the slots that are still empty are never touched.
		if (mMeasuringLeft) flipFigure();
		
		//Extended Lines
		mHandles[GUIDE_LINE_A] = new Handle(getDrawingModel());
		mHandles[GUIDE_LINE_B] = new Handle(getDrawingModel());
		
		//Angle Vertex
		mHandles[ANGLE_VERTEX] = new Handle(getDrawingModel());
		
		//Angle End Lines
		mHandles[ANGLE_END_CUP] = new Handle(getDrawingModel());
		
		//Cup Line Extension
		mHandles[CUP_LINE_TOP] = new Handle(getDrawingModel());
		
		//Cup Mouth Points
		mHandles[CUP_MOUTH_TOP] = new Handle(getDrawingModel());
		mHandles[CUP_MOUTH_BOT] = new Handle(getDrawingModel());
		
		//Cup Reference Point for measurement
		mHandles[CUP_REF] = new Handle(getDrawingModel());
		
		//Transischial Line Extension
		mHandles[ANGLE_END_TRANS] = new Handle(getDrawingModel());
					
		//Set the handle labels.
		mHandles[LINE_A].setLabel("IschialRefRight");
		mHandles[LINE_B].setLabel("IschialRefLeft");	
		mHandles[CUP_A].setLabel("CupMouthSuperior");
		mHandles[CUP_B].setLabel("CupMouthInferior");
		mHandles[PELVIC].setLabel("PelvicMarker");
		mHandles[ANGLE_VERTEX].setLabel("CupAngleVertex");
		
		//Mask non-required handles so that they aren't visible, beforehand.
		mHandles[GUIDE_LINE_A].setVisible(false);
		mHandles[GUIDE_LINE_B].setVisible(false);
		// Cup markers get the periscope style; the derived handles are hidden because they are
		// moved only by setDerived and never by the user.
		mHandles[CUP_A].setDisplayStyle(Handle.PERISCOPE_STYLE);
		mHandles[CUP_B].setDisplayStyle(Handle.PERISCOPE_STYLE);
		mHandles[ANGLE_VERTEX].setVisible(false);
		mHandles[ANGLE_END_CUP].setVisible(false);
		mHandles[CUP_LINE_TOP].setVisible(false);
		mHandles[CUP_MOUTH_TOP].setVisible(false);
		mHandles[CUP_MOUTH_BOT].setVisible(false);
		mHandles[CUP_REF].setVisible(false);
		mHandles[ANGLE_END_TRANS].setVisible(false);
		
		// Figures refer to handles by index, so they can be built only after every slot in
		// mHandles has been filled.
		makeLabels();
		
		enforceInitialVisibility(LINE_A, PELVIC);
		
	}

	/*
	 * @see PostOpWizard#updateWizardMeasurements()
	 */
	@Override
	public void updateWizardMeasurements()
	{
		TemplatingView view = getView();
		if (view == null) return;
		
		Measurements m = view.getMeasurements();

		// Measures the angle at the crossing point between the cup line's outer end and the
		// transischial extension; Math.toDegrees shows that Geometry.angle works in radians, for
		// example 0.7854 rad becomes 45 degrees.
		double cupAngle = Geometry.angle(	mHandles[CUP_LINE_TOP].getUserPoint(), 
                                    		mHandles[ANGLE_VERTEX].getUserPoint(), 
                                    		mHandles[ANGLE_END_TRANS].getUserPoint());
    	
		m.addMeasurement(
				StaticMeasurementKey.POST_CUP_ANGLE_MKEY,
				getLaterality(),
				view,
				mResBundle.getString("Acetabular_Cup_Angle"),
				Math.toDegrees(cupAngle),
				uncalSpace(),
				3);
    	
		// Uses millimetre points, unlike the user-space points above, so the position is a
		// physical distance from the cup mouth midpoint to the pelvic marker.
		double cupPosition = Geometry.distance(mHandles[CUP_REF].getMmPoint(), mHandles[PELVIC].getMmPoint());
    	
		m.addMeasurement(
				StaticMeasurementKey.POST_CUP_POSITION_MKEY,
				getLaterality(), 
				view, 
				cupPosition,
				uncalSpace());
	}
	
	private void makeLabels()
	{
		// Added in drawing order: the transischial guide line, the angle meter, the three cup-line
		// segments, and the labelled distance meter from the cup midpoint to the pelvic marker.
		mFigureList.addFigure(new LineFigure(GUIDE_LINE_A, GUIDE_LINE_B));
        
		mAngleLabel = new AngleMeterFigure(CUP_LINE_TOP, ANGLE_VERTEX, ANGLE_END_TRANS);
		mAngleLabel.setToolTipText(mResBundle.getString("Angle_of_Cup_relative"));
		mFigureList.addFigure(mAngleLabel);
        
		mFigureList.addFigure(new LineFigure(CUP_LINE_TOP, CUP_MOUTH_TOP, true));
		mFigureList.addFigure(new LineFigure(CUP_MOUTH_TOP, CUP_MOUTH_BOT));
		mFigureList.addFigure(new LineFigure(CUP_MOUTH_BOT, ANGLE_END_CUP, true));
		mFigureList.addFigure(new LineMeterFigure(CUP_REF, PELVIC, mResBundle.getString("Distance_from_the")));
	}

	@Override
	protected double adjustWidth(URectangle userBounds, double minX, double maxX)
	{
        // The transischial line handles are kept inside the image border.
        // The arbitrary 0.01 & 0.02 in the two computations below creates a slim margin 
        // between the handle and the border.
		double clipLo = 0.01;
		// Example: if the boundary width is 1.0, clipHi is 0.98, so a handle at x = 0.995 is moved
		// to 0.98 and one at x = 0.005 is moved to 0.01; y is left unchanged.
		double clipHi = userBounds.getWidth() - 0.02;
		double newMin = maxX;
		double newMax = minX;
		UPoint curr;

		// Only the two ischial handles are clamped; the cup and pelvic handles may leave the
		// image.
		for (int i = LINE_A; i <= LINE_B; i++)
        {
            curr = mHandles[i].getUserPoint();
            
			if (curr.x <= clipLo)
	        {
				mHandles[i].setUserPoint(clipLo, curr.y);
				newMin = clipLo;
	        }
            else 
                if (curr.x < newMin)
                	newMin = curr.x;
			if (curr.x >= clipHi)        
			{
				mHandles[i].setUserPoint(clipHi, curr.y);
				newMax = clipHi;
			}				
			else 
                if (curr.x > newMax)
                	newMax = curr.x;
        }
        
		// Returns 0.0 for any handle positions; the clamping above is the only effect, and newMin
		// and newMax do not affect the result.
		return 0.0;
	}

	@Override
	protected double adjustHeight(URectangle userBounds, double minY, double maxY)
	{
        // The transischial line handles are kept inside the image border.
        // The arbitrary 0.01 & 0.02 in the two computations below creates a slim margin 
        // between the handle and the border.
		double clipLo = 0.01;
		// Same clamping as adjustWidth but on y; for a height of 1.0, y values are kept within
		// 0.01 to 0.98.
		double clipHi = userBounds.getHeight() - 0.02;
		double newMin = maxY;
		double newMax = minY;
		UPoint curr;
		for (int i = LINE_A; i <= LINE_B; i++)
        {
            curr = mHandles[i].getUserPoint();
			if (curr.y <= clipLo)
				{
				mHandles[i].setUserPoint(curr.x, clipLo);
				newMin = clipLo;
				}
            else 
                if (curr.y < newMin) 
                	newMin = curr.y;
			if (curr.y >= clipHi)
			{
				mHandles[i].setUserPoint(curr.x, clipHi);
				newMax = clipHi;
			}
			else 
                if (curr.y > newMax)
                	newMax = curr.y;                
        }
        
		return 0.0;
	}
	
	
    @Override
    protected void setDerived()
	{
		UPoint lineA = mHandles[LINE_A].getUserPoint();
        UPoint lineB = mHandles[LINE_B].getUserPoint();

		URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // Clipping the ischial segment to the image boundary makes the guide line run from edge to
        // edge, so it can cross the cup line even when the two markers are close together.
        ULine line = new ULine(lineA, lineB).clippedLine(imageBoundary);
    	UPoint lineLeft = line.getStartPoint();
    	UPoint lineRight = line.getEndPoint();
       	
    	mHandles[GUIDE_LINE_A].setUserPoint(lineLeft);
    	mHandles[GUIDE_LINE_B].setUserPoint(lineRight);
        
        ULine cupLine = new ULine(mHandles[CUP_A].getUserPoint(), mHandles[CUP_B].getUserPoint());
       	// Updated before the crossing test, so the distance meter stays current even when the
       	// lines are parallel.
       	mHandles[CUP_REF].setUserPoint(cupLine.midPoint());
                
        try
        {
        	//determine where the cup line crossesthe transichial guideline
            UPoint anglePoint = Geometry.crossingPoint(cupLine, line);
            mHandles[ANGLE_VERTEX].setUserPoint(anglePoint);
            ULine AngleExtension = new ULine(mHandles[CUP_A].getUserPoint(), anglePoint);
            // ANGLE_END_CUP is always based on CUP_A, whichever marker turns out to be farther
            // from the vertex.
            mHandles[ANGLE_END_CUP].setUserPoint(AngleExtension.extend(0.1));
            
            //determine which cup line marker is longest and base the side cup lines on that
            double cupLenA = Geometry.distance(mHandles[CUP_A].getUserPoint(), anglePoint);
            double cupLenB = Geometry.distance(mHandles[CUP_B].getUserPoint(), anglePoint);
            // The marker farther from the vertex becomes the outer end of the mouth, and
            // CUP_LINE_TOP is extended beyond it; for example, with CUP_A at distance 0.3 and
            // CUP_B at 0.1, CUP_A becomes CUP_MOUTH_TOP.
            if (cupLenA > cupLenB)
            {
                ULine mouthExtension = new ULine(anglePoint, mHandles[CUP_A].getUserPoint());
            	mHandles[CUP_MOUTH_TOP].setUserPoint(mHandles[CUP_A].getUserPoint());
            	mHandles[CUP_MOUTH_BOT].setUserPoint(mHandles[CUP_B].getUserPoint());
            	mHandles[CUP_LINE_TOP].setUserPoint(mouthExtension.extend(0.1));
            }
            else
            {
                ULine mouthExtension = new ULine(anglePoint, mHandles[CUP_B].getUserPoint());
            	mHandles[CUP_MOUTH_TOP].setUserPoint(mHandles[CUP_B].getUserPoint());
            	mHandles[CUP_MOUTH_BOT].setUserPoint(mHandles[CUP_A].getUserPoint());
            	mHandles[CUP_LINE_TOP].setUserPoint(mouthExtension.extend(0.1));
            }
            
            //calculate the two directions of the transischial line
            double transAngle1 = Geometry.angle(lineLeft, lineRight);
            double transAngle2 = Geometry.angle(lineRight, lineLeft);

            UPoint transPoint1 = Geometry.getPolarPoint(anglePoint, transAngle1, 0.1);
            UPoint transPoint2 = Geometry.getPolarPoint(anglePoint, transAngle2, 0.1);

            UPoint cupEnd = mHandles[ANGLE_END_CUP].getUserPoint();
        	if (Geometry.angle(cupEnd, anglePoint, transPoint1) < 
        			Geometry.angle(cupEnd, anglePoint, transPoint2))
        		mCupAngle = transAngle1;
        	else
        		mCupAngle = transAngle2;
        	
        	// The negative length puts ANGLE_END_TRANS on the side opposite the chosen direction,
        	// and that point is the third vertex of the measured angle.
        	mHandles[ANGLE_END_TRANS].setUserPoint(Geometry.getPolarPoint(anglePoint, mCupAngle, -0.1));
        }
        catch (ParallelLinesException e)
        {}
    }

	@Override
	protected Boundary updateBounds()
	{
		// Derived handles are refreshed first, so the shapes below and the hit-test paths match
		// the current marker positions.
		setDerived();
		Boundary boundary = new Boundary();
		
		GeneralPath path = new GeneralPath();
    	
    	DPoint p = mHandles[GUIDE_LINE_A].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
    	
    	p = mHandles[GUIDE_LINE_B].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);

        mTransLinePath = STROKE_FACTORY.createStrokedShape(path);
    	boundary.addShape(mTransLinePath);
    	
    	
    	
    	path = new GeneralPath();
    	
    	p = mHandles[CUP_LINE_TOP].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);

    	p = mHandles[ANGLE_END_CUP].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
    	
        mCupLinePath = STROKE_FACTORY.createStrokedShape(path);
    	boundary.addShape(mCupLinePath);

    	//a Shadow cup line.
    	path = new GeneralPath();
    	
    	p = mHandles[PELVIC].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);

    	p = mHandles[CUP_REF].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
    	
        // This shape is added to the boundary but is not kept for hit testing, so dragging on it
        // does not start a line drag.
        Shape mShadowCupLinePath = STROKE_FACTORY.createStrokedShape(path);
    	boundary.addShape(mShadowCupLinePath);
       	
    	return boundary;
	}
	
	@Override
	protected void updateFigureFlip(boolean measuringLeft)
	{
		// Each call reflects the cup and pelvic markers again, so calling it twice puts them back
		// where they were.
		mMeasuringLeft = measuringLeft;
		flipFigure();
	}

    /*
     *  In order to flip the template, all pelvic-dependent points must be
     *  reflected across the flip axis.
     */
    private void flipFigure()
	{
    	ULine CenterScreen = getDrawingModel().getFlipAxis();
    	UPoint Reflected;
        
    	// Only CUP_A, CUP_B and PELVIC are reflected; the ischial markers stay where they are, and
    	// the derived handles are recomputed from the reflected points.
    	for (int hNum = LINE_A; hNum < HANDLE_COUNT; hNum++)
    	{
    		switch (hNum)
    		{
    		case LINE_A:
    		case LINE_B:
    			//These points are not reflected (they are the ischial reference markers)
    			break;
    		case CUP_A:
    		case CUP_B:
    		case PELVIC:
    			Reflected = CenterScreen.reflect(mHandles[hNum].getUserPoint());
                mHandles[hNum].setUserPoint(Reflected);
				break;
    		}
    	}
	}
    
    
	@Override
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
	{
    	// The transischial line is tested first, so where the two stroked shapes overlap, a click
    	// drags the transischial line.
    	if (mTransLinePath.contains(hitX, hitY))
    	{
    		mDraggingComponent = TRANS_DRAG;
			DPoint pointA = mHandles[LINE_A].getDisplayPoint();
			mRefVect.x = hitX - pointA.x;
			mRefVect.y = hitY - pointA.y;
    	}
		else if (mCupLinePath.contains(hitX, hitY))
    	{
    		mDraggingComponent = CUP_DRAG;
			DPoint pointA = mHandles[CUP_A].getDisplayPoint();
			mRefVect.x = hitX - pointA.x;
			mRefVect.y = hitY - pointA.y;
    	}
		else 
				mDragState = 1;
	}
	
	@Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
	{
		setHasBeenManipulated(true);
		DPoint p;
		double relX, relY;
		
		switch (mDraggingComponent) 
		{
		case TRANS_DRAG:
			// The delta is the hit's offset from LINE_A now minus its offset at the start.
			// Example: LINE_A at (100,50) and a press at (110,50) give mRefVect (10,0); a hit at
			// (130,60) gives (30,10), so both handles move by (20,10) and LINE_A goes to (120,60).
			p = mHandles[LINE_A].getDisplayPoint();
			relX = hitX - p.x;
			relY = hitY - p.y;
			moveTransischialLine(relX - mRefVect.x, relY - mRefVect.y);
			break;
		case CUP_DRAG:
			p = mHandles[CUP_A].getDisplayPoint();
			relX = hitX - p.x;
			relY = hitY - p.y;
			moveCupLine(relX - mRefVect.x, relY - mRefVect.y);
			break;
		default:
			return;
		}
	}
	
	/**
	 * Both ischial handles move by the same amount, so the line keeps its length and slope.
	 */
	private void moveTransischialLine(double dX, double dY)
	{
		DPoint p1 = mHandles[LINE_A].getDisplayPoint();
		mHandles[LINE_A].setDisplayPoint(p1.x + dX, p1.y + dY);
		
		DPoint p2 = mHandles[LINE_B].getDisplayPoint();
		mHandles[LINE_B].setDisplayPoint(p2.x + dX, p2.y + dY);
	}

	/**
	 * Moving both cup markers by the same amount keeps the cup line's slope; setDerived then moves
	 * the vertex and the extensions to follow it.
	 */
	private void moveCupLine(double dX, double dY)
	{
		DPoint p1 = mHandles[CUP_A].getDisplayPoint();
		mHandles[CUP_A].setDisplayPoint(p1.x + dX, p1.y + dY);
		
		DPoint p2 = mHandles[CUP_B].getDisplayPoint();
		mHandles[CUP_B].setDisplayPoint(p2.x + dX, p2.y + dY);
	}
	
}
