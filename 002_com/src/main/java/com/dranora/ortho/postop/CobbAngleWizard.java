/*
 * Implements a Cobb angle tool on spine images, in which the user places two lines, A and B, each
 * with a reference handle and a rotator handle. setDerived computes everything else from those
 * four handles: the hidden tick-bar, extension and label handles, the angle between the lines in
 * mAngle, and a concavity code chosen from the view's orientation to the patient.
 * updateWizardMeasurements then publishes that angle and code as a measurement. updateBounds
 * reruns setDerived and builds stroked display shapes for line A, line B and the dashed label
 * line. startBodyDrag hit-tests the pointer against those shapes and records which part was
 * grabbed and where. continueBodyDrag then shifts the grabbed handles with the pointer, so
 * updateBounds must have run before a body drag starts.
 */
package com.dranora.ortho.postop;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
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

public class CobbAngleWizard extends PostOpWizard {
	
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
	
	private static final String TOOL_NAME = "Cobb_Angle_Wizard";
	
	private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);
	
	/**
	 * Handle indices into mHandles. Only indices 0 to 3 are placed by the user, and moveLineA,
	 * moveLineB and moveAll loop over them as contiguous ranges, so their order must be kept.
	 * Indices 4 to 16 are derived and hidden, and HANDLE_COUNT sizes the handle array passed to
	 * the superclass.
	 */
	private static final int LINE_A_REF = 0;
	
	private static final int LINE_A_ROT = 1;
	
	private static final int LINE_B_REF = 2;
	
	private static final int LINE_B_ROT = 3;
	
	private static final int LINE_A_ROT_BAR_1 = 4;
	
	private static final int LINE_A_ROT_BAR_2 = 5;
	
	private static final int LINE_A_REF_BAR_1 = 6;
	
	private static final int LINE_A_REF_BAR_2 = 7;
	
	private static final int EXT_ROOT_A = 8;
	
	private static final int MEAS_ANCHOR_A = 9;
	
	private static final int LINE_B_ROT_BAR_1 = 10;
	
	private static final int LINE_B_ROT_BAR_2 = 11;
	
	private static final int LINE_B_REF_BAR_1 = 12;
	
	private static final int LINE_B_REF_BAR_2 = 13;
	
	private static final int EXT_ROOT_B = 14;
	
	private static final int MEAS_ANCHOR_B = 15;
	
	private static final int ANGLE_LABEL = 16;
	
	private static final int HANDLE_COUNT = 17;
	
	/**
	 * Values for mDraggingComponent, chosen in startBodyDrag and read by continueBodyDrag.
	 */
	private static final int NO_DRAG = 0;
	
	private static final int LINE_A_DRAG = 1;
	
	private static final int LINE_B_DRAG = 2;
	
	private static final int LABEL_LINE_DRAG = 3;
	
	/**
	 * Passed as the last argument of Measurements.formatValue when the on-canvas label text is
	 * built.
	 */
	private static final boolean OFFS_METER_STYLE = true;
	
	/**
	 * Concavity codes written by setDerived and mapped to caption strings in
	 * updateWizardMeasurements.
	 */
	private static final int CONCAVITY_UNKNOWN = 0;
	
	private static final int CONCAVITY_TO_LEFT = 1;
	
	private static final int CONCAVITY_TO_RIGHT = 2;
	
	private static final int CONCAVITY_TO_ANT = 3;
	
	private static final int CONCAVITY_TO_POST = 4;
	
	/**
	 * The Cobb angle in radians, folded by setDerived into the range 0 to PI before it is
	 * displayed or published.
	 */
	private transient double mAngle;
	
	private transient int mConcavity;
	
	protected transient LabelFigure mAngleLabel;
	
	/**
	 * Offset in display pixels from the pointer press to the grabbed part's reference handle;
	 * continueBodyDrag subtracts it so the grabbed point stays under the pointer.
	 */
	private transient DPoint mRefVect;
	
	/**
	 * Display-space hit shapes rebuilt by updateBounds; they stay null until updateBounds has run
	 * once, and startBodyDrag dereferences them without a check.
	 */
	private transient Shape mLineABounds;
	
	private transient Shape mLineBBounds;
	
	private transient Shape mLabelLineBounds;
	
	private transient int mDraggingComponent;
	
							
	/**
	 * Starts with no drag in progress, a zero angle and unknown concavity; the handles themselves
	 * are created later in buildHandlesList.
	 */
	public CobbAngleWizard(final TemplatingView view, final int nID) {
	    super(TOOL_I18N_NAME, view, HANDLE_COUNT, nID, MeasurementLaterality.BILATERAL);
	    mDraggingComponent = NO_DRAG;
	    mRefVect = new DPoint();
		mAngle = 0.0;
		mConcavity = CONCAVITY_UNKNOWN;
	}
	
	
	/**
	 * Leaves mRefVect null and mDraggingComponent at its default of 0, which equals NO_DRAG;
	 * restoreToAction recreates the transient state.
	 */
	public CobbAngleWizard() {
	    super(TOOL_I18N_NAME);
	}
	
	
	@Override
    public String toString() {
        return TOOL_NAME;
    }
	
	
	@Override
    protected int getArchiveKey() {
        return POSTOP_COBB_ANGLE_ARC;
    }
    
    
	/**
	 * Rebuilds the transient state and the figures before the superclass restore, then recomputes
	 * the derived handles, angle and concavity, and republishes the measurement.
	 */
	@Override
	public void restoreToAction(final Object pCaller) {
		
	    mDraggingComponent = NO_DRAG;
	    mRefVect = new DPoint();
	    
	    makeLabels();
	    
	    super.restoreToAction(pCaller);
	    
	    setDerived();
	    updateMeasurements();
	}

	
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.POSTOP };
    }
    
    
    @Override
	public boolean isActive() {
	    return true;
	}


	@Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }


    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[] { BodyArea.SPINE_CERVICAL, BodyArea.SPINE_THORACIC, BodyArea.SPINE_LUMBAR, BodyArea.SPINE_FULL };
    }
    
    
    @Override
	public BodyAxis[] getAppropriateAxis() {
	    return BodyAxis.ALL.getSingletonArray();
	}
    
    
    @Override
	public MeasurementLaterality[] getAppropriateLaterality() {
		
        return MeasurementLaterality.BILATERAL.getSingletonArray();
	}
    
	
	@Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.COBB_ANGLE);
    }
	
	
	@Override
	protected void buildHandlesList(final boolean pInitialFlip) {
		
		// Both lines start horizontal, 0.2 user units long and 0.2 apart, centred on the midpoint
		// of the flip axis, so the initial angle is 0.
		final ULine centerScreen = getDrawingModel().getFlipAxis();
		final UPoint mid = centerScreen.midPoint();
		
		mHandles[LINE_A_REF] = new Handle(getDrawingModel(), mid.x - 0.1, mid.y + 0.1);
		mHandles[LINE_A_ROT] = new Handle(getDrawingModel(), mid.x + 0.1, mid.y + 0.1);
		mHandles[LINE_B_REF] = new Handle(getDrawingModel(), mid.x - 0.1, mid.y - 0.1);
		mHandles[LINE_B_ROT] = new Handle(getDrawingModel(), mid.x + 0.1, mid.y - 0.1);
		
		// The derived handles get no position here; setDerived places them from the four user
		// handles.
		mHandles[LINE_A_ROT_BAR_1] = new Handle(getDrawingModel());
		mHandles[LINE_A_ROT_BAR_2] = new Handle(getDrawingModel());
		mHandles[LINE_A_REF_BAR_1] = new Handle(getDrawingModel());
		mHandles[LINE_A_REF_BAR_2] = new Handle(getDrawingModel());
        mHandles[EXT_ROOT_A] = new Handle(getDrawingModel());
        mHandles[MEAS_ANCHOR_A] = new Handle(getDrawingModel());
		mHandles[LINE_B_ROT_BAR_1] = new Handle(getDrawingModel());
		mHandles[LINE_B_ROT_BAR_2] = new Handle(getDrawingModel());
		mHandles[LINE_B_REF_BAR_1] = new Handle(getDrawingModel());
		mHandles[LINE_B_REF_BAR_2] = new Handle(getDrawingModel());
        mHandles[EXT_ROOT_B] = new Handle(getDrawingModel());
        mHandles[MEAS_ANCHOR_B] = new Handle(getDrawingModel());
        mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
        
        mHandles[LINE_A_REF].setLabel("CobbLineARef");
        mHandles[LINE_A_ROT].setLabel("CobbLineARotator");
		mHandles[LINE_B_REF].setLabel("CobbLineBRef");
        mHandles[LINE_B_ROT].setLabel("CobbLineBRotator");
		
		mHandles[LINE_A_REF].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[LINE_A_ROT].setDisplayStyle(Handle.ROTATOR_STYLE);
		mHandles[LINE_B_REF].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[LINE_B_ROT].setDisplayStyle(Handle.ROTATOR_STYLE);
		
		mHandles[LINE_A_ROT_BAR_1].setVisible(false);
        mHandles[LINE_A_ROT_BAR_2].setVisible(false);
        mHandles[LINE_A_REF_BAR_1].setVisible(false);
        mHandles[LINE_A_REF_BAR_2].setVisible(false);
        mHandles[EXT_ROOT_A].setVisible(false);
        mHandles[MEAS_ANCHOR_A].setVisible(false);
        mHandles[LINE_B_ROT_BAR_1].setVisible(false);
        mHandles[LINE_B_ROT_BAR_2].setVisible(false);
        mHandles[LINE_B_REF_BAR_1].setVisible(false);
        mHandles[LINE_B_REF_BAR_2].setVisible(false);
        mHandles[EXT_ROOT_B].setVisible(false);
        mHandles[MEAS_ANCHOR_B].setVisible(false);
        mHandles[ANGLE_LABEL].setVisible(false);
		
		makeLabels();
        
        enforceInitialVisibility(LINE_A_REF, LINE_B_ROT);
	}
	
	
	@Override
	public void updateWizardMeasurements() {
		
		final TemplatingView view = getView();
		
		if (view != null) {
			final Measurements m = view.getMeasurements();
			// A formatted value starting with "0.0", such as a zero angle, keeps the plain
			// caption, and so does an unknown concavity, because the switch has no default case.
			final double degreeAngle = Math.toDegrees(mAngle);
			final String fmtAng = Measurements.formatValue(degreeAngle, 8, true);
			String concavityMsg = mResBundle.getString("Cobb_Angle");
			
			if ( !fmtAng.startsWith("0.0")) {
    			switch (mConcavity) {
    				case CONCAVITY_TO_LEFT:
    					concavityMsg = mResBundle.getString("Cobb_Angle_Left");
    					break;
    					
    				case CONCAVITY_TO_RIGHT:
    					concavityMsg = mResBundle.getString("Cobb_Angle_Right");
    					break;
    					
    				case CONCAVITY_TO_ANT:
    					concavityMsg = mResBundle.getString("Cobb_Angle_Posterior");
    					break;
    					
    				case CONCAVITY_TO_POST:
    					concavityMsg = mResBundle.getString("Cobb_Angle_Anterior");
    					break;
    			}
			}
			
    		// The measurement value is in degrees, although mAngle itself holds radians.
    		m.addMeasurement(StaticMeasurementKey.COBB_ANGLE_MKEY, getLaterality(), view, 
    				concavityMsg, degreeAngle, uncalSpace(), 8);
        }
    }
	
	
	/**
	 * Adds the figures drawn between handle indices: the two user lines, the four tick bars, and
	 * the three dashed segments joining the extension roots and anchors. The angle label shows
	 * "???" until setDerived sets its forced text.
	 */
	private void makeLabels() {
		
		mFigureList.addFigure(new LineFigure(LINE_A_REF, LINE_A_ROT));
		mFigureList.addFigure(new LineFigure(LINE_B_REF,LINE_B_ROT));
		mFigureList.addFigure(new LineFigure(LINE_A_ROT_BAR_1, LINE_A_ROT_BAR_2, true));
		mFigureList.addFigure(new LineFigure(LINE_A_REF_BAR_1, LINE_A_REF_BAR_2, true));
		mFigureList.addFigure(new LineFigure(LINE_B_ROT_BAR_1, LINE_B_ROT_BAR_2, true));
		mFigureList.addFigure(new LineFigure(LINE_B_REF_BAR_1, LINE_B_REF_BAR_2, true));
        mFigureList.addFigure(new LineFigure(MEAS_ANCHOR_A, MEAS_ANCHOR_B, Figure.DASHED_STYLE));
        mFigureList.addFigure(new LineFigure(EXT_ROOT_A, MEAS_ANCHOR_A, Figure.DASHED_STYLE));
        mFigureList.addFigure(new LineFigure(EXT_ROOT_B, MEAS_ANCHOR_B, Figure.DASHED_STYLE));
        mAngleLabel = new LabelFigure(ANGLE_LABEL, new MeterDisplay("???"));
        mAngleLabel.setToolTipText(mResBundle.getString("The_Cobb_Angle_"));
        mFigureList.addFigure(mAngleLabel);
	}
	
	
	/**
	 * Must run whenever a user handle moves, because every hidden handle, mAngle and mConcavity
	 * are computed here from the four user handles alone.
	 */
	@Override
	protected void setDerived() {
	  
		UPoint lineARef = mHandles[LINE_A_REF].getUserPoint();
		UPoint lineARot = mHandles[LINE_A_ROT].getUserPoint();
		UPoint lineBRef = mHandles[LINE_B_REF].getUserPoint();
		UPoint lineBRot = mHandles[LINE_B_ROT].getUserPoint();
		final ULine lineA = new ULine(lineARef, lineARot);
		final ULine lineB = new ULine(lineBRef, lineBRot);

		// Set up the bars on line A:
		ULine perp = lineA.perpendicularThroughPoint(lineARot);
		mHandles[LINE_A_ROT_BAR_1].setUserPoint(perp.extend(lineARot, 0.05));
		mHandles[LINE_A_ROT_BAR_2].setUserPoint(perp.extend(lineARot, -0.05));
		perp = lineA.perpendicularThroughPoint(lineARef);
		mHandles[LINE_A_REF_BAR_1].setUserPoint(perp.extend(lineARef, 0.05));
		mHandles[LINE_A_REF_BAR_2].setUserPoint(perp.extend(lineARef, -0.05));
		
		// Set up the bars on line B:
		perp = lineB.perpendicularThroughPoint(lineBRot);
		mHandles[LINE_B_ROT_BAR_1].setUserPoint(perp.extend(lineBRot, 0.05));
		mHandles[LINE_B_ROT_BAR_2].setUserPoint(perp.extend(lineBRot, -0.05));
		perp = lineB.perpendicularThroughPoint(lineBRef);
		mHandles[LINE_B_REF_BAR_1].setUserPoint(perp.extend(lineBRef, 0.05));
		mHandles[LINE_B_REF_BAR_2].setUserPoint(perp.extend(lineBRef, -0.05));

		// Get angles and lengths, adjust the arrow heads to match the lines:
		final double lineAAngle = Geometry.angle(lineARef, lineARot);
		final double lineBAngle = Geometry.angle(lineBRef, lineBRot);
		mHandles[LINE_A_ROT].setDisplayAngle(-(lineAAngle + (Math.PI / 2.0)));
		mHandles[LINE_B_ROT].setDisplayAngle(-(lineBAngle + (Math.PI / 2.0)));
		final Orientation toPat = getView().getOrientationToPatient(getLaterality());
		
		// The larger line angle decides which way the curve opens for the current patient
		// orientation, and equal angles take the else branch. Example: line A at 0.3 rad and line
		// B at 0.1 rad seen from ANTERIOR give mAngle 0.2 rad (about 11.5 degrees) and
		// CONCAVITY_TO_RIGHT.
		if (lineAAngle > lineBAngle) {
			mAngle = lineAAngle - lineBAngle;
			
			if (toPat == Orientation.ANTERIOR) {
				mConcavity = CONCAVITY_TO_RIGHT;
			}
			else if (toPat == Orientation.POSTERIOR) {
				mConcavity = CONCAVITY_TO_LEFT;
			}
			else if (toPat == Orientation.LEFT) {
				mConcavity = CONCAVITY_TO_POST;
			}
			else if (toPat == Orientation.RIGHT) {
				mConcavity = CONCAVITY_TO_ANT;
			}
			else {
				mConcavity = CONCAVITY_UNKNOWN;
			}
		}
		else {
			mAngle = lineBAngle - lineAAngle;
			
			if (toPat == Orientation.ANTERIOR) {
				mConcavity = CONCAVITY_TO_LEFT;
			}
			else if (toPat == Orientation.POSTERIOR) {
				mConcavity = CONCAVITY_TO_RIGHT;
			}
			else if (toPat == Orientation.LEFT) {
				mConcavity = CONCAVITY_TO_ANT;
			}
			else if (toPat == Orientation.RIGHT) {
				mConcavity = CONCAVITY_TO_POST;
			}
			else {
				mConcavity = CONCAVITY_UNKNOWN;
			}
		}
		
        // Each line is extended past one end by its own length, so each anchor sits at twice the
        // line length from the opposite endpoint. The rotator end is used when A's angle is not
        // greater than B's, which matches the tie handling of the angle branch above.
        final double lenA = Geometry.distance(lineARef, lineARot);
        final double lenB = Geometry.distance(lineBRef, lineBRot);
        
        if (lineAAngle <= lineBAngle) {
            
            mHandles[EXT_ROOT_A].setUserPoint(lineARot);
            double angA = Geometry.angle(lineARef, lineARot);
            mHandles[MEAS_ANCHOR_A].setUserPoint(Geometry.getPolarPoint(lineARot, angA, lenA));
            
            mHandles[EXT_ROOT_B].setUserPoint(lineBRot);
            double angB = Geometry.angle(lineBRef, lineBRot);
            mHandles[MEAS_ANCHOR_B].setUserPoint(Geometry.getPolarPoint(lineBRot, angB, lenB));
            
        }
        else {

            mHandles[EXT_ROOT_A].setUserPoint(lineARef);
            double angA = Geometry.angle(lineARot, lineARef);
            mHandles[MEAS_ANCHOR_A].setUserPoint(Geometry.getPolarPoint(lineARef, angA, lenA));
            
            mHandles[EXT_ROOT_B].setUserPoint(lineBRef);
            double angB = Geometry.angle(lineBRot, lineBRef);
            mHandles[MEAS_ANCHOR_B].setUserPoint(Geometry.getPolarPoint(lineBRef, angB, lenB));
            
        }
        
        // The label sits midway along the dashed line joining the two extension anchors.
        mHandles[ANGLE_LABEL].setUserPoint(Geometry.midPoint(mHandles[MEAS_ANCHOR_A].getUserPoint(),
                mHandles[MEAS_ANCHOR_B].getUserPoint()));

		// A difference above PI is replaced by its complement, so 5.5 rad becomes about 0.78 rad.
		// The fold happens after the concavity has been chosen, so the concavity code does not
		// change with it.
		if (mAngle > Math.PI) {
			mAngle = (2 * Math.PI) - mAngle;
		}
		
		// mAngleLabel is null until makeLabels has run, so this text is only set once the figures
		// exist.
		if (mAngleLabel != null) {
		    mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(mAngle), 8, OFFS_METER_STYLE));
		    mAngleLabel.setToolTipText(mResBundle.getString("Cobb_Angle"));
		}
	}
	
	
	/**
	 * Calls setDerived first so the bar and anchor handles match the user handles before their
	 * display points are read. The three stroked paths are kept in fields for hit-testing and are
	 * also added to the returned boundary.
	 */
	@Override
	protected Boundary updateBounds() {
		
		setDerived();
		final Boundary boundary = new Boundary();
		
		GeneralPath path = new GeneralPath();
		DPoint p = mHandles[LINE_A_REF].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p = mHandles[LINE_A_ROT].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		p = mHandles[LINE_A_ROT_BAR_1].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p =  mHandles[LINE_A_ROT_BAR_2].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		p = mHandles[LINE_A_REF_BAR_1].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p =  mHandles[LINE_A_REF_BAR_2].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		mLineABounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mLineABounds);
		
		path = new GeneralPath();
		p = mHandles[LINE_B_REF].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p = mHandles[LINE_B_ROT].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		p = mHandles[LINE_B_ROT_BAR_1].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p =  mHandles[LINE_B_ROT_BAR_2].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		p = mHandles[LINE_B_REF_BAR_1].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p =  mHandles[LINE_B_REF_BAR_2].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		mLineBBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mLineBBounds);
		
		path = new GeneralPath();
		p = mHandles[MEAS_ANCHOR_A].getDisplayPoint();
		path.moveTo((float) p.x, (float) p.y);
		p = mHandles[MEAS_ANCHOR_B].getDisplayPoint();
		path.lineTo((float) p.x, (float) p.y);
		mLabelLineBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mLabelLineBounds);
		
		return boundary;
    }
	
	
	/**
	 * Flipping needs no figure changes for this tool.
	 */
	@Override
	protected void updateFigureFlip(final boolean pIsFlipped) {}
	
	
	/**
	 * The shapes are tested in order A, B, label line, so where they overlap line A wins. A hit
	 * stores the press offset from the part's reference handle. A miss only sets the inherited
	 * mDragState to 1 and leaves mDraggingComponent as it was.
	 */
	@Override
	protected void startBodyDrag(final boolean pFollowOrigins, final boolean pMustFollowMouse,
                final int xScr, final int yScr) {
        		
        if (mLineABounds.contains(xScr, yScr)) {
            mDraggingComponent = LINE_A_DRAG;
            DPoint pointA = mHandles[LINE_A_REF].getDisplayPoint();
            mRefVect.x = xScr - pointA.x;
            mRefVect.y = yScr - pointA.y;
        }
        else if (mLineBBounds.contains(xScr, yScr)) {
            mDraggingComponent = LINE_B_DRAG;
            DPoint pointA = mHandles[LINE_B_REF].getDisplayPoint();
            mRefVect.x = xScr - pointA.x;
            mRefVect.y = yScr - pointA.y;
        }
        else if (mLabelLineBounds.contains(xScr, yScr)) {
            mDraggingComponent = LABEL_LINE_DRAG;
            DPoint pointA = mHandles[MEAS_ANCHOR_A].getDisplayPoint();
            mRefVect.x = xScr - pointA.x;
            mRefVect.y = yScr - pointA.y;
        }
        else {
            mDragState = 1;
        }
	}
	
	
	/**
	 * The move is the pointer's current offset from the reference handle minus the offset stored
	 * at press time. Example: a press at (110,50) with the handle at (100,50) stores (10,0); the
	 * pointer then at (130,60) gives (30,10), so the handles move by (20,10). Derived handles are
	 * not updated here; they follow on the next setDerived.
	 */
	@Override
	protected void continueBodyDrag(final boolean pFollowOrigins, final int newX, final int newY) {
        
        setHasBeenManipulated(true);
        DPoint p;
        double relX;
        double relY;
        
        switch (mDraggingComponent) {
            case LINE_A_DRAG:
                p = mHandles[LINE_A_REF].getDisplayPoint();
                relX = newX - p.x;
                relY = newY - p.y;
                moveLineA(relX - mRefVect.x, relY - mRefVect.y);
                break;
                
            case LINE_B_DRAG:
                p = mHandles[LINE_B_REF].getDisplayPoint();
                relX = newX - p.x;
                relY = newY - p.y;
                moveLineB(relX - mRefVect.x, relY - mRefVect.y);
                break;
                
            case LABEL_LINE_DRAG:
                p = mHandles[MEAS_ANCHOR_A].getDisplayPoint();
                relX = newX - p.x;
                relY = newY - p.y;
                moveAll(relX - mRefVect.x, relY - mRefVect.y);
                break;
                
            default:
                break;
                
        }
    }
	
	
	/**
	 * Shifts only line A's two user handles in display space, which changes that line's position
	 * but not its length or angle.
	 */
	private void moveLineA(final double pMoveX, final double pMoveY) {
	    DPoint p;
	    
	    for (int n = LINE_A_REF; n <= LINE_A_ROT; n++) {
	        p = mHandles[n].getDisplayPoint();
            mHandles[n].setDisplayPoint(p.x + pMoveX, p.y + pMoveY);
        }
	}
	
	
	/**
	 * Shifts only line B's two user handles, indices 2 and 3.
	 */
	private void moveLineB(final double pMoveX, final double pMoveY) {
        DPoint p;
        
        for (int n = LINE_B_REF; n <= LINE_B_ROT; n++) {
            p = mHandles[n].getDisplayPoint();
            mHandles[n].setDisplayPoint(p.x + pMoveX, p.y + pMoveY);
        }
	}
	
	
	/**
	 * Shifts all four user handles by the same amount, moving the whole construct without changing
	 * the angle.
	 */
	private void moveAll(final double pMoveX, final double pMoveY) {
	    DPoint p;
	    
	    for (int n = LINE_A_REF; n <= LINE_B_ROT; n++) {
            p = mHandles[n].getDisplayPoint();
            mHandles[n].setDisplayPoint(p.x + pMoveX, p.y + pMoveY);
        }
	}
}
