/*
 * Lets the user drag a seed point on an image and runs a vertical shaft extraction on a strip
 * beside it, drawing a vertical axis line through each feature edge point it finds. When a drag
 * ends or the seed is nudged, analyseImage builds a rectangle SCAN_LENGTH cm wide on the measured
 * side of the seed and one slice high. It clamps that rectangle to the image and scans it away
 * from the seed with a VerticalShaftExtractor. Three on-image buttons edit the blur size and two
 * smoothing windows through a text dialog and rerun the analysis. The extractor of the last run is
 * kept so drawDiagnostics can draw its saved row curves, and mShowCurves hides them while a drag
 * is under way.
 */
package com.dranora.ortho.wizard;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.fields.NumberParser;
import com.dranora.image.featurefinder.AbstractFeatureExtractor;
import com.dranora.image.featurefinder.ExtractedFeatureID;
import com.dranora.image.featurefinder.FeatureExtractionException;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AxisLineFigure;
import com.dranora.ortho.figure.ButtonDisplay;
import com.dranora.ortho.figure.ButtonFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.imagefeaturefinder.FemoralShaftFinder;
import com.dranora.ortho.imagefeaturefinder.VerticalShaftExtractor;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.debug.FeatureExtractionDebug;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.text.ParseException;

public class ImageAnalyserWizard extends ProsthesisWizard
{
	private	static final OVResourceBundle	mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
	private static final String WIZARD_NAME = "TEST_ImageAnalysis_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString("TEST_ImageAnalysis_Wizard");
		
	/**
	 * Scan width in centimetres; setDerived and analyseImage both multiply it by the user-unit
	 * size of 10 mm, so the drawn scan line and the analysed rectangle have the same length.
	 */
	private static final double			SCAN_LENGTH = 6.0;
	/**
	 * Passed unchanged to the extractor as its threshold argument.
	 */
	private static final int				THRESHOLD = 70;
    /**
     * Number of axis handles and axis figures. They start at VERT_AXIS_ROOT, so with 4 they take
     * indices 5 to 8, and HANDLE_COUNT of 9 must stay equal to VERT_AXIS_ROOT plus this count.
     */
    private static final int			VERT_AXIS_COUNT = 4;
    /**
     * Action commands; perform compares the clicked button's command with these to choose which
     * setting to edit.
     */
    private static final String			BLUR_COMMAND = "blur";
    private static final String			GSW_COMMAND = "gsw";
    private static final String			LSW_COMMAND = "lsw";
    
    
    // Handle indices
    private static final int SEED							= 0; 
	private static final int END_SCAN						= 1;
    private static final int BLUR_BUTTON					= 2;
    private static final int GSW_BUTTON						= 3;
    private static final int LSW_BUTTON						= 4;
    private static final int VERT_AXIS_ROOT					= 5;
    private static final int HANDLE_COUNT					= 9;
	
    /**
     * Set in buildHandlesList or updateFigureFlip. When true, the scan runs to the +x side of the
     * seed and the buttons sit on the -x side; when false, both are mirrored.
     */
    private boolean						mMeasuringLeft;
    /**
     * Extractor of the most recent analysis, null before the first run and after disposal. Its
     * debug overlay is always created right after it, so disposeExtractor tests only this field
     * before disposing both.
     */
    private VerticalShaftExtractor		mExtractor;
    private FeatureExtractionDebug		mExtractorDebug;
    /**
     * Set when analyseImage finishes and cleared when a handle drag starts, so curves are drawn
     * only for a settled seed; being transient, it is left out of serialized state.
     */
    private transient boolean			mShowCurves;
    /**
     * Passed to the extractor's constructor, so a new value takes effect only through a fresh
     * analyseImage.
     */
    protected int						mBlurSize = 10;
    /**
     * Both smoothing windows are used only by drawSavedRow in drawDiagnostics, not by the
     * extraction itself.
     */
    protected int						mGradientSmoothingWindow = 6;
    protected int						mLevelSmoothingWindow = 3;
    
    private ButtonFigure				mBlurButton;
    private ButtonFigure				mGradientButton;
    private ButtonFigure				mLevelButton;
    
    /**
     * One vertical axis figure per axis handle: figure cnt is drawn through handle VERT_AXIS_ROOT
     * + cnt.
     */
    protected AxisLineFigure[]			mAxisFigures;
    
	public ImageAnalyserWizard(TemplatingView view, int templateItemID, MeasurementLaterality side)
	{
		// Reserves HANDLE_COUNT handle slots, which buildHandlesList fills.
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, templateItemID, side);
	}
	
	public ImageAnalyserWizard()
	{
		super(WIZARD_I18N_NAME);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		// Releases the extractor after the superclass cleanup, then drops the button references so
		// the wizard no longer holds them.
		disposeExtractor();
        mBlurButton = null;
        mGradientButton = null;
        mLevelButton = null;
	}

	/** Releases the extractor of the last analysis and the debug overlay drawn for it. */
	private void disposeExtractor()
	{
		if (mExtractor != null)
		{
			mExtractorDebug.dispose();
			mExtractor.dispose();
			mExtractor = null;
		}
	}
	
	@Override
	public String toString()
	{
		return WIZARD_NAME;
	}
	
	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages()
	{
		return WorkflowStage.ALL.getSingletonArray();
	}
	
	@Override
	protected LifeStage[] getAppropriateLifeStages()
	{
		return LifeStage.ALL.getSingletonArray();
	}
	
	@Override
	protected BodyArea[] getAppropriateBodyArea()
	{
		return BodyArea.ALL.getSingletonArray();
	}
	
	@Override
	public Procedure[] getAppropriateProcedures()
	{
		return Procedure.ALL.getSingletonArray();
	}
	
	@Override
	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.SAGITTAL_AND_TRANSVERSE;
	}
	
	@Override
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}
	
	@Override
	public HelpContext getHelpContext()
	{
		return Help.NONE;
	}
	
	/**
	 * Unique integer identifier for this wizard.
	 * 
	 * @return A unique integer identifier
	 */
	@Override
	protected int getArchiveKey()								{ return WIZARD_IMAGE_ANALYSER_ARC; }
	
	@Override
	public void updateWizardMeasurements()
	{
		// No outputs from this wizard
	}

    /**
     * Draws the saved row curves used to find the shaft.
     * 
     * @param g The Graphics
     */
	@Override
	public void drawDiagnostics(Graphics g)
	{
        DrawingModel dm = mHandles[SEED].getDrawingModel();
        dm.getDisplayImageAreaD();
		
		// Curves are drawn only once an analysis has run and while no drag is in progress.
		if ((mExtractor != null) && (mShowCurves == true))
		{
			DPoint p1 = mHandles[END_SCAN].getDisplayPoint();
			// The saved row is drawn from the display's left edge (x = 0) at the height of the
			// end-of-scan handle, using the current level and gradient smoothing windows.
			DPoint p0 = new DPoint (0.0, p1.y);
			mExtractor.drawSavedRow((Graphics2D) g, p0, p0, mLevelSmoothingWindow, mGradientSmoothingWindow);
		}
	}
	
	@Override
	protected void buildHandlesList(boolean beLeftSide)
	{
		// Stored before any geometry is derived, because setDerived and analyseImage both read it.
		mMeasuringLeft = beLeftSide;
	
		DrawingModel dm = getDrawingModel();
	
		mHandles[SEED] = new Handle(dm);
		URectangle displayRect = getDrawingModel().getDisplayImageArea();
		// The seed starts at the centre of the visible image area; every other handle starts
		// hidden and is placed by setDerived or analyseImage.
		mHandles[SEED].setUserPoint(displayRect.getCenter());
		mHandles[SEED].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
		
		mHandles[END_SCAN] = new Handle(dm);
		mHandles[END_SCAN].setVisible(false);
		
		mHandles[BLUR_BUTTON] = new Handle(dm);
		mHandles[BLUR_BUTTON].setVisible(false);

		mHandles[GSW_BUTTON] = new Handle(dm);
		mHandles[GSW_BUTTON].setVisible(false);

		mHandles[LSW_BUTTON] = new Handle(dm);
		mHandles[LSW_BUTTON].setVisible(false);
		
		for (int cnt = 0; cnt < VERT_AXIS_COUNT; cnt++)
		{
			mHandles[VERT_AXIS_ROOT + cnt] = new Handle(dm);
			mHandles[VERT_AXIS_ROOT + cnt].setVisible(false);
		}
		
		// Must run last here: setDerived reads the button figures' display heights, so it cannot
		// run before these figures exist.
		addFigures();
	}
	
	@Override
	protected void setDerived()
	{
		final double guardBand = 3.0;	// in cm
		
        // User units per centimetre, found by converting 10 mm through the drawing model's
        // scaling.
        double cm = getDrawingModel().getScaling().mmToUsr(10.0);
        double x = SCAN_LENGTH * cm;
        double guard = guardBand * cm;
        // Example: with 1 cm = 0.02 user units on the left side, x = 6 × 0.02 = 0.12 and guard =
        // 0.06. On the right side both signs flip, so END_SCAN and the buttons swap sides of the
        // seed.
        x = mMeasuringLeft ? x : -x;
        guard = mMeasuringLeft ? guard : -guard;

		UPoint centre = mHandles[SEED].getUserPoint();
		UPoint end = centre.polarPoint(0.0, x);
		mHandles[END_SCAN].setUserPoint(end);
		
		// Button stack starts 3 cm from the seed on the side opposite the scan end.
		UPoint buttonRef = centre.polarPoint(0.0, -guard);
		// The first button sits at the reference point itself (distance 0). Each later button
		// steps along angle 3π/2 by the previous button's height plus 4 pixels, converted to user
		// units, so the buttons stack without overlapping.
		double dist = 0;
		
		buttonRef = buttonRef.polarPoint(3 * Math.PI / 2, dist);
		mHandles[BLUR_BUTTON].setUserPoint(buttonRef);
		ButtonDisplay bd = (ButtonDisplay) mBlurButton.getDisplay();
		dist = getView().getScaling().pixToUsr(bd.getHeight() + 4);
		
		buttonRef = buttonRef.polarPoint(3 * Math.PI / 2, dist);
		mHandles[GSW_BUTTON].setUserPoint(buttonRef);
		bd = (ButtonDisplay) mGradientButton.getDisplay();
		dist = getView().getScaling().pixToUsr(bd.getHeight() + 4);

		buttonRef = buttonRef.polarPoint(3 * Math.PI / 2, dist);
		mHandles[LSW_BUTTON].setUserPoint(buttonRef);
		bd = (ButtonDisplay) mLevelButton.getDisplay();
	}
	
	@Override
	protected Boundary updateBounds()
	{
		// Refreshes derived handle positions first, so the boundary uses the current end point.
		setDerived();
		Boundary b = new Boundary();
		
		DPoint p0 = mHandles[SEED].getDisplayPoint();
		DPoint p1 = mHandles[END_SCAN].getDisplayPoint();
		
		Line2D lineShape = new Line2D.Double(p0.x, p0.y, p1.x, p1.y);
		
		// The boundary holds only the stroked seed-to-end line, not the buttons or axis lines.
		b.addShape(STROKE_FACTORY.createStrokedShape(lineShape));
		return b;
	}
    
    @Override
    protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
	{
		super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);
		// Hides the row curves while dragging; endDrag reruns the analysis, which turns them back
		// on.
		mShowCurves = false;
	}
	
	public void nudgeMe()
	{}
	
	@Override
	public void endDrag(boolean shiftDown, int hitX, int hitY)
	{
		super.endDrag(shiftDown, hitX, hitY);
		
		try
		{
			// Each finished drag reruns the whole analysis at the new seed; any exception is
			// logged, so the drag itself still completes.
			analyseImage(mHandles[SEED].getUserPoint());
		}
		catch (Exception e)
		{
			Log.reportException(e);
		}
	}
	
	@Override
	public void nudgeMe(int dX, int dY)
	{
		super.nudgeMe(dX, dY);
		
		try
		{
			// A nudge moves the seed and reanalyses in the same way as a finished drag.
			analyseImage(mHandles[SEED].getUserPoint());
		}
		catch (Exception e)
		{
			Log.reportException(e);
		}
	}

	private void addFigures()
	{
		LineFigure line = new LineFigure(SEED, END_SCAN, true);
		mFigureList.addFigure(line);
		
		addControlButtons();
		
		mAxisFigures = new AxisLineFigure[VERT_AXIS_COUNT];
		for (int cnt = 0; cnt < VERT_AXIS_COUNT; cnt++)
		{
			// Each figure shows only the vertical axis through its handle; analyseImage switches
			// their visibility.
			mAxisFigures[cnt] = new AxisLineFigure(VERT_AXIS_ROOT + cnt, AxisLineFigure.VISIBLE_AXES.VERTICAL);
			mFigureList.addFigure(mAxisFigures[cnt]);
		}
	}
	
	/**
	 * Add in the buttons and assign actions.
	 */
	private void addControlButtons()
	{
        I18NString buttonName = mResBundle.getI18NString("set_blur");
        I18NString tooltip = mResBundle.getI18NString("set_blur_tooltip");
        // Each button gets its own action carrying its command string.
        ActionSet.SafeAction action = new ImageAnalyserWizardAction(this, BLUR_COMMAND);
        mBlurButton = new ButtonFigure(BLUR_BUTTON, buttonName, action, tooltip, false);
		mFigureList.addFigure(mBlurButton);
		
        buttonName = mResBundle.getI18NString("gradient_smoothing");
        tooltip = mResBundle.getI18NString("gradient_smoothing_tooltip");
        action = new ImageAnalyserWizardAction(this, GSW_COMMAND);
        mGradientButton = new ButtonFigure(GSW_BUTTON, buttonName, action, tooltip, false);
		mFigureList.addFigure(mGradientButton);
		
        buttonName = mResBundle.getI18NString("level_smoothing");
        tooltip = mResBundle.getI18NString("level_smoothing_tooltip");
        action = new ImageAnalyserWizardAction(this, LSW_COMMAND);
        mLevelButton = new ButtonFigure(LSW_BUTTON, buttonName, action, tooltip, false);
		mFigureList.addFigure(mLevelButton);
	}
	
	
	@Override
	protected void updateFigureFlip(boolean beLeftSide)
	{
		// Only records the side; the mirrored positions appear at the next setDerived or
		// analyseImage.
		mMeasuringLeft = beLeftSide;
	}
    
    public void analyseImage(UPoint seed) throws FeatureExtractionException
    {
    	// Get the current DrawingModel and determine the visible image size and aspect ratio
        DrawingModel dm = getDrawingModel();
		// Marks the pad busy; the matching removal is in the finally block below.
		TimePassing.addBusyComponent(dm.getPad().getComponent());
    	
        Scaling s = dm.getScaling();
    	double aspectX = s.getAspectRatioX();
    	double aspectY = s.getAspectRatioY();
    	
    	final double cm = s.mmToUsr(10.0);
        double widthU = cm * SCAN_LENGTH;
        // Half the height of the scan slice in user units; the rectangle spans seed.y plus or
        // minus this.
        double extend = FemoralShaftFinder.getSliceSemiHeightU(dm);
    	
    	double top = seed.y + extend;
    	double base = seed.y - extend;
    	double right;
    	double left;
        if (mMeasuringLeft)
        {
        	left = seed.x;
        	right = seed.x + widthU;
        }
        else
        {
        	left = seed.x - widthU;
        	right = seed.x;
        }
    	
    	// Clamps the rectangle to the image, y to [0, aspectY] and x to [0, aspectX]. The min/max
    	// steps keep the width non-negative when the seed is outside the image. Example: left
    	// side, aspectX 1.0, seed.x 1.1, width 0.3 gives right 1.4, clamped to 1.0, then left =
    	// min(1.1, 1.0) = 1.0, a zero-width rectangle.
    	if (top > aspectY)
    	{
    		top = aspectY;
    	}
    	if (base < 0)
    	{
    		base = 0;
    	}
    	
    	if (right > aspectX)
    	{
    		right = aspectX;
    	}
    	left = Math.min(left, right);
    	if (left < 0)
    	{
    		left = 0;
    	}
    	right = Math.max(right, left);
    	
    	AbstractFeatureExtractor.ScanDirection direction;
    	double startPos;
        // The scan starts at the rectangle's seed-side edge and runs away from the seed, in the
        // same direction as the drawn scan line.
        if (mMeasuringLeft)
        {
        	direction = AbstractFeatureExtractor.ScanDirection.TO_RIGHT;
        	startPos = left;
        }
        else
        {
        	direction = AbstractFeatureExtractor.ScanDirection.TO_LEFT;
        	startPos = right;
        }
        
        // create the appropriate feature extractor.
        disposeExtractor();
        	mExtractor = new VerticalShaftExtractor(dm, 
	    										new URectangle(left, base, right - left, top - base),
	    										THRESHOLD,
	    										mBlurSize,
	    										direction,
	    										FemoralShaftFinder.SHAFT_LIMITS);
        mExtractorDebug = new FeatureExtractionDebug(dm, mExtractor);
        boolean isFound = false;

		try
		{
        	// Hides every axis first, so results from a previous run vanish if nothing is found
        	// now.
        	for (int cnt = 0; cnt < VERT_AXIS_COUNT; cnt++)
        	{
    			mHandles[VERT_AXIS_ROOT + cnt].setVisible(false);
    			mAxisFigures[cnt].setVisible(false);
        	}
			isFound = mExtractor.extractFeature(VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA, new UPoint(startPos, seed.y));
        	if (isFound)
        	{
        		int pointNum = 0;
        		// Feature order picks the axis slot. pointNum advances even when a feature has no
        		// edge point, so that slot stays hidden instead of shifting later features down.
        		for (ExtractedFeatureID ftr : mExtractor.getExtractedFeatureIDs())
        		{
        			
        			UPoint up = mExtractor.getFeatureEdgePoint(ftr, 0);
        			if (up != null)
        			{
        				mHandles[VERT_AXIS_ROOT + pointNum].setUserPoint(up);
        				// The handle stays hidden; only the axis figure drawn through it is shown.
        				mHandles[VERT_AXIS_ROOT + pointNum].setVisible(false);
        				mAxisFigures[pointNum].setVisible(true);
        			}
        			pointNum++;
        		}
        	}
			
		}
		catch (FeatureExtractionException e)
		{
			// Extraction failures are logged here and not passed to the caller.
			Log.reportException(e);
			isFound = false;
		}
		finally
		{
			TimePassing.removeBusyComponent(dm.getPad().getComponent());
		}
        // Curves are enabled after every run, including one that found nothing or failed during
        // extraction.
        mShowCurves = true;
    }

   	/**
   	 * A non-static inner class, so perform can call analyseImage and read mHandles on the
   	 * enclosing wizard; every instance here is built with that same wizard as mWiz.
   	 */
   	private class ImageAnalyserWizardAction extends ActionSet.SafeAction
    {
    	
        private ImageAnalyserWizard mWiz;
        
        public ImageAnalyserWizardAction(ImageAnalyserWizard wiz, String command)
        {
            mWiz = wiz;
            
            // The command is stored under the action command key, but perform dispatches on the
            // clicked ButtonDisplay's own command.
            this.putValue(ActionSet.SafeAction.ACTION_COMMAND_KEY, command);
        }
        
        /**
         * @see com.dranora.ortho.env.ActionSet.SafeAction#perform()
         */
        @Override
        public boolean perform()
        {
            try
            {
                Object	o = mEvent.getSource();
                
                // Events from any other source change nothing and still return true.
                if (o instanceof ButtonDisplay)
                {
                    ButtonDisplay		bd = (ButtonDisplay) o;
                    String cmd = bd.getCommand();
                    if (cmd.equals(BLUR_COMMAND))
                    {
                        String data = OVDialogFactory.showInputTextOKCancel(
                            mWiz.getDrawingModel().getPad(),
                            "Enter Blur Size",
                            String.valueOf(mWiz.mBlurSize));
                    
                        // Cancel (null) or empty input leaves the setting unchanged and skips
                        // reanalysis.
                        if (data != null && data.length() > 0)
                        {
                            // A non-numeric entry throws ParseException before the assignment, so
                            // the old value stays and the catch below beeps.
                            mWiz.mBlurSize = NumberParser.parseIntegerUK(data);
                            analyseImage(mHandles[SEED].getUserPoint());
                        }
                    }
                    else if (cmd.equals(GSW_COMMAND))
                    {
                        String data = OVDialogFactory.showInputTextOKCancel(
                            mWiz.getDrawingModel().getPad(),
                            "Enter Gradient Smoothing Window Size",
                            String.valueOf(mWiz.mGradientSmoothingWindow));
                    
                        if (data != null && data.length() > 0)
                        {
                            // Same flow as the blur button: store the new value, then run a full
                            // reanalysis so the redrawn curves use it.
                            mWiz.mGradientSmoothingWindow = NumberParser.parseIntegerUK(data);
                            analyseImage(mHandles[SEED].getUserPoint());
                        }
                    }
                    else if (cmd.equals(LSW_COMMAND))
                    {
                        String data = OVDialogFactory.showInputTextOKCancel(
                            mWiz.getDrawingModel().getPad(),
                            "Enter Level Smoothing Window Size",
                            String.valueOf(mWiz.mLevelSmoothingWindow));
                    
                        if (data != null && data.length() > 0)
                        {
                            // Changes only how drawDiagnostics smooths the level curve, but still
                            // reruns the whole analysis.
                            mWiz.mLevelSmoothingWindow = NumberParser.parseIntegerUK(data);
                            analyseImage(mHandles[SEED].getUserPoint());
                        }
                    }
                }
            }
            catch(ParseException ex)
            {
                // Entered value is not a number; just beep at the user
                Toolkit.getDefaultToolkit().beep();
            }
            
            // Always reports the action as handled, including after a beep.
            return true;
        }
    }
}
