package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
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
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Implementation of a planning wizard used for templating knees.
 */
public class KneeFemoralLatWizard extends ProsthesisWizard 
{
	private static final OVResourceBundle mResBundle 
							= OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
	// Non-localised value
	private static final String WIZARD_NAME = "Femoral_ML_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString( WIZARD_NAME);
		
	private static final int SHAFT_ANT_DIST = 0;
	private static final int SHAFT_ANT_PROX = 1;
	private static final int CONDYLE = 2;
	private static final int CONDYLE_POST = 3;
	private static final int ANT_PROX_END = 4;
	private static final int CONDYLE_CENTER = 5;
	private static final int COND_DIST_ANT = 6;
	private static final int CUT_ANT = 7;
	private static final int CUT_POST = 8;
	private static final int MEAS_ANT = 9;
	private static final int MEAS_POST = 10;
	private static final int HANDLE_COUNT = 11;
	
	private static final int NO_DRAG = 0;
	private static final int FEM_DRAG = 1;
	private static final int WHOLE_DRAG = 2;
	
	private static final double MIN_SHAFT_HANDLE_UDIST = .1;
	
	private boolean mMeasuringLeft;
	private double mCondyleRadius;
	
	private transient DPoint mRefVect;
	private transient int mDraggingComponent;
	private transient GeneralPath mFemBounds;
	
	//Transient values for remembering state once a rotation drag starts.
	private transient UPoint mPrevRef;
	private transient UPoint mRotatorStart;
	private transient double mCondyleAngle;
	private transient double mTmpRadius;
			
	/**
	 * create a new instance in the given view.
	 * 
	 * @param view where to create instance
	 */
	public KneeFemoralLatWizard( TemplatingView view, int id, MeasurementLaterality laterality)
	{
		super( WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		// We want an extra point but don't necessarily want  it to be visible in drawings
		mHandles[ CONDYLE_POST].setVisible( false);
		// Sets the side from the display, then re-keys only if the shaft direction agrees with it.
		mMeasuringLeft = (getDisplaySide() == Side.LEFT);
		updateFigureFlip( mMeasuringLeft);
	}

	/**
	 * Create object suitable to restore to backing store.
	 */
	public KneeFemoralLatWizard() 
	{
		super( WIZARD_I18N_NAME);
	}

	@Override
	public String toString()
	{
		// Returns the non-localised name, not the translated title.
		return WIZARD_NAME;
	}
	
	@Override
	public void saveObjectArchiveData( ObjectArchiveStream save) 
		throws IOException, ClassNotFoundException
	{
		super.saveObjectArchiveData( save);
		save.writeBoolean( mMeasuringLeft, KNEE_FEMLAT_WIZ_FLIPPED_ARC);
		save.writeDouble( mCondyleRadius, KNEE_FEMLAT_WIZ_CONDRAD_ARC);
	}

	@Override
	protected int getArchiveKey()
	{
		// Identifies this class in archives and must stay stable for saved plans to restore.
		return WIZARD_KNEE_FEMORAL_LAT_ARC;
	}
	
	@Override
	public void restoreObjectArchiveData( 
				ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Keys must match those written in saveObjectArchiveData. Unrecognised keys go to the
		// superclass.
		switch ( restore.getClassID())
		{
			case KNEE_FEMLAT_WIZ_FLIPPED_ARC:
				mMeasuringLeft = restore.readBoolean();
				break;
			// 7262 is never written by this class. Its data is skipped so reading can continue.
			case KNEE_FEMLAT_WIZ_UNICOMP_ARC:
				restore.skipKnownObject();
				break;
			case KNEE_FEMLAT_WIZ_CONDRAD_ARC:
				mCondyleRadius = restore.readDouble();
				break;
			default:
				super.restoreObjectArchiveData( restore);
		
		}
	}

	@Override
	public void restoreToAction( Object view)
	{
		// Transient fields are not archived and the no-argument constructor leaves them unset, so
		// they are rebuilt here along with the figures.
		super.restoreToAction( view);
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		addFigures();	
	}
	
	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages()
	{
		return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
	}

	@Override
	protected LifeStage[] getAppropriateLifeStages()
	{
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	protected BodyArea[] getAppropriateBodyArea()
	{
		return BodyArea.KNEE.getSingletonArray();
	}

	@Override
	public Procedure[] getAppropriateProcedures()
	{
		Procedure[] list = new Procedure[ 2];
		
		list[0] = PlanningActivity.PLANNING;
		list[1] = TemplatingActivity.TOTAL_KNEE_REPLACEMENT;
		return list;
	}

	@Override
	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.TRANSVERSE.getSingletonArray();
	}

	@Override
	public MeasurementLaterality[] getAppropriateLaterality()
	{
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}


	@Override
	public HelpContext getHelpContext()
	{
		return Help.getContextInstance( 
			HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.KNEE_FEMORAL_ML);
	}

	@Override
	public void updateWizardMeasurements()
	{
		// If measurements not active, can get here with null view
		TemplatingView view = getView();
		
		if ( view != null)
		{
			double condyleWidth = measureMM( MEAS_ANT, MEAS_POST);
			Measurements m = view.getMeasurements();
			
			m.addMeasurement( StaticMeasurementKey.FEMORAL_WIDTH_LAT_MKEY,
							  getLaterality(),
							  view,  
							  mResBundle.getString( "Femoral_Condyle_Diam"),
							  condyleWidth,
							  uncalSpace());
		}
		
	}
	
	@Override
	protected void updateFigureFlip( boolean beLeftSide)
	{
		//This is really dependant on the anterior line.
		
		UPoint shaftDist = mHandles[ 0].getUserPoint();
	    UPoint shaftProx = mHandles[ 1].getUserPoint();
		
		// The flip happens only when the shaft's distal-to-proximal direction agrees with the
		// requested side. Otherwise the wizard keeps its current side and nothing is re-keyed.
		if ( (beLeftSide && shaftDist.x < shaftProx.x)
		||	(!beLeftSide && shaftDist.x > shaftProx.x))
		{
			mMeasuringLeft = beLeftSide;
			// Handles 0 to 3 and COND_DIST_ANT are re-keyed here. mMeasuringLeft must already be updated,
			// because getKeyPoint picks the left or right name from it.
			for ( int hNum = 0; hNum < 4; ++hNum)
			{
				mHandles[ hNum].changeKeyPoint( getKeyPoint( hNum));
			}
			mHandles[ COND_DIST_ANT].changeKeyPoint( getKeyPoint( COND_DIST_ANT));
			
			if ( isMeasurementsActive())
			{
				TemplatingView view = getView();
			
				KneeFemoralAPWizard.updatePreopValgusMeasurements( 
									view.getMeasurements(), getLaterality(), view, uncalSpace());
			}
		}
	}
	
	@Override
	protected void buildHandlesList( boolean beLeftSide)
	{
		// Read before any handle is created. It tells whether this key location was already
		// placed, for example by an earlier wizard sharing the named point.
		mMeasuringLeft = beLeftSide;
		boolean hasInitialised = getDrawingModel().isKeyLocationSet( getKeyPoint( SHAFT_ANT_DIST));
		
		mHandles[ SHAFT_ANT_DIST] = new Handle( getDrawingModel(), getKeyPoint( SHAFT_ANT_DIST));
		mHandles[ SHAFT_ANT_PROX] = new Handle( getDrawingModel(), getKeyPoint( SHAFT_ANT_PROX));
		mHandles[ CONDYLE] = new Handle( getDrawingModel(), getKeyPoint( CONDYLE));
		mHandles[ CONDYLE_POST] = new Handle( getDrawingModel(), getKeyPoint( CONDYLE_POST));
		
		mMeasuringLeft = beLeftSide;
		// The condyle radius restarts at the minimum shaft distance whenever handles are rebuilt.
		mCondyleRadius = MIN_SHAFT_HANDLE_UDIST;
		
		// Handles without a key point are private to this wizard and recomputed in setDerived.
		mHandles[ ANT_PROX_END] = new Handle( getDrawingModel());
		mHandles[ CONDYLE_CENTER] = new Handle( getDrawingModel());
		mHandles[ COND_DIST_ANT] = new Handle( getDrawingModel(), getKeyPoint( COND_DIST_ANT));
		mHandles[ MEAS_ANT] = new Handle( getDrawingModel());
		mHandles[ MEAS_POST] = new Handle( getDrawingModel());
				
		// Figure building handles
		mHandles[ CUT_ANT] = new Handle( getDrawingModel());
		mHandles[ CUT_POST] = new Handle( getDrawingModel());
		
		mHandles[ SHAFT_ANT_DIST].setDisplayStyle( Handle.DRAG_HANDLE_STYLE);
		mHandles[ SHAFT_ANT_PROX].setDisplayStyle( Handle.ROTATOR_STYLE);
		
		// Might as well set the user showable points to the wizard colour.
		mHandles[ SHAFT_ANT_DIST].setColor( OVPreferences.getMeasureColor());
		mHandles[ SHAFT_ANT_PROX].setColor( OVPreferences.getMeasureColor());
		mHandles[ CONDYLE].setColor( OVPreferences.getMeasureColor());
		mHandles[ CONDYLE_POST].setColor( OVPreferences.getMeasureColor());
		
		// Permanent figure creating handles
		mHandles[ ANT_PROX_END].setVisible( false);
		mHandles[ CONDYLE_CENTER].setVisible( false);
		mHandles[ COND_DIST_ANT].setVisible( false);
				
		mHandles[ MEAS_ANT].setVisible( false);
		mHandles[ MEAS_POST].setVisible( false);
				
		// Hidden handles
		mHandles[ CUT_ANT].setVisible( false);
		mHandles[ CUT_POST].setVisible( false);
		
		// Line building
		addFigures();
		
		// Only the first placement is spread out, so user-placed points are left where they are.
		if ( !hasInitialised)
		{
			// Only enforce distance on original location.
			enforceInitialVisibility( CONDYLE_POST, ANT_PROX_END);
		}
	}
	
	@Override
	protected void startHandleDrag( boolean shiftDown, boolean rightButton, int hitX, int hitY)
	{
		// Most likely case is CONDYLE_POST movement to adjust condyle radius.
		// We also need to allow re-angling the whole wizard based on the fixed condyle point
		// being modified.
		if (mRotatorStart == null)
		{
			// Captured before super.startHandleDrag moves any handle, so it records the shaft's
			// pre-drag direction.
			mRotatorStart = new UPoint( mHandles[ SHAFT_ANT_PROX].getUserPoint());
		}
		else
		{
			mRotatorStart.x = mHandles[ SHAFT_ANT_PROX].getUserPoint().x;
			mRotatorStart.y = mHandles[ SHAFT_ANT_PROX].getUserPoint().y;
		}
		
		mPrevRef = mHandles[ SHAFT_ANT_DIST].getUserPoint();
		super.startHandleDrag( shiftDown, rightButton, hitX, hitY);
		
		if ( mDragHandleIndex == SHAFT_ANT_PROX)
		{
			// Any movement is acceptable, but can't go below a certain
			// minimum
			UPoint rotPoint = mHandles[ SHAFT_ANT_PROX].getUserPoint();
			
			// Keeps the shaft line at least MIN_SHAFT_HANDLE_UDIST long so its angle stays
			// defined. A handle 0.04 from SHAFT_ANT_DIST is pushed out along the same angle to
			// exactly 0.1.
			if ( Geometry.distance( mPrevRef, rotPoint) < MIN_SHAFT_HANDLE_UDIST)
			{
				double angle = mPrevRef.angle( rotPoint);
				
				rotPoint = mPrevRef.polarPoint( angle, MIN_SHAFT_HANDLE_UDIST);
				mHandles[ SHAFT_ANT_PROX].setUserPoint( rotPoint);
			}
			
			UPoint ref = mHandles[ SHAFT_ANT_DIST].getUserPoint();
			
			// mCondyleAngle is the condyle's direction from SHAFT_ANT_DIST measured against the
			// shaft direction at drag start, and mTmpRadius is its distance. continueHandleDrag
			// reuses both, so the condyle turns rigidly about SHAFT_ANT_DIST: if it sits 30° off
			// the shaft and the shaft turns 10°, it stays 30° off the shaft at the same distance.
			mCondyleAngle = Geometry.angle( ref, mHandles[ CONDYLE].getUserPoint())
						- Geometry.angle( mRotatorStart, ref); 
			mTmpRadius =  Geometry.distance( ref, mHandles[ CONDYLE].getUserPoint());
			
			// Now we can do the work.
			double rotatorAngle = Geometry.angle( rotPoint, ref);
			ULine condyleLine = new ULine( ref, mCondyleAngle + rotatorAngle);
			
			mHandles[ CONDYLE].setUserPoint( condyleLine.extend( ref, mTmpRadius));
		}
		else if ( mDragHandleIndex == CONDYLE_POST)
		{
			// As we drag, the point we move constrained to the post line
			ULine posteriorLine = new ULine( mHandles[ CONDYLE].getUserPoint(),
											 mHandles[ MEAS_POST].getUserPoint());
			// Projection keeps CONDYLE_POST on the CONDYLE to MEAS_POST line, so the distance to
			// CONDYLE is the condyle radius that gets stored and archived.
			UPoint closest = posteriorLine.closestPoint( mHandles[ CONDYLE_POST].getUserPoint());
			
			mHandles[ CONDYLE_POST].setUserPoint( closest);
			mCondyleRadius = Geometry.distance( mHandles[ CONDYLE].getUserPoint(), closest);
		}
		else if ( mDragHandleIndex == SHAFT_ANT_DIST)
		{
			// This is a whole of wizard drag.
			// We move all handles by the same amount as SHAFT_ANT_DIST,
			// keeping the orientation of the wizard unchanged.
			UPoint ref = mHandles[ SHAFT_ANT_DIST].getUserPoint();
			// mPrevRef is advanced after each move, so dX and dY are per-step deltas, not totals
			// since drag start.
			double dX = ref.x - mPrevRef.x, dY = ref.y - mPrevRef.y;
			
			for ( int i = 0; i < HANDLE_COUNT; ++i)
			{
				if ( i != SHAFT_ANT_DIST)
				{
					UPoint curr = mHandles[ i].getUserPoint();
					
					mHandles[ i].setUserPoint( curr.x + dX, curr.y + dY);
				}
			}
			mPrevRef.x = ref.x;
			mPrevRef.y = ref.y;
		}
	}
	
	@Override
	protected void continueHandleDrag( boolean shiftDown, int hitX, int hitY)
	{
		super.continueHandleDrag( shiftDown, hitX, hitY);
		setHasBeenManipulated( true);
		
		if ( mDragHandleIndex == SHAFT_ANT_PROX)
		{
			// Any movement is acceptable, but can't go below a certain
			// minimum
			UPoint rotPoint = mHandles[ SHAFT_ANT_PROX].getUserPoint();
			
			if ( Geometry.distance( mPrevRef, rotPoint) < MIN_SHAFT_HANDLE_UDIST)
			{
				double angle = mPrevRef.angle( rotPoint);
				
				rotPoint = mPrevRef.polarPoint( angle, MIN_SHAFT_HANDLE_UDIST);
				mHandles[ SHAFT_ANT_PROX].setUserPoint( rotPoint);
			}
			
			UPoint ref = mHandles[ SHAFT_ANT_DIST].getUserPoint();
			double rotatorAngle = Geometry.angle( rotPoint, ref);
			ULine condyleLine = new ULine( ref, mCondyleAngle + rotatorAngle);
			
			mHandles[ CONDYLE].setUserPoint( condyleLine.extend( ref, mTmpRadius));
		}
		else if ( mDragHandleIndex == CONDYLE_POST)
		{
			// As we drag, the point we move constrained to the post line
			ULine posteriorLine = new ULine( mHandles[ CONDYLE].getUserPoint(),
											 mHandles[ MEAS_POST].getUserPoint());
			UPoint closest = posteriorLine.closestPoint( mHandles[ CONDYLE_POST].getUserPoint());
			
			mHandles[ CONDYLE_POST].setUserPoint( closest);
			mCondyleRadius = Geometry.distance( mHandles[ CONDYLE].getUserPoint(), closest);
		}
		else if ( mDragHandleIndex == SHAFT_ANT_DIST)
		{
			// This is a whole of wizard drag.
			// We move all handles by the same amount as SHAFT_ANT_DIST,
			// keeping the orientation of the wizard unchanged.
			UPoint ref = mHandles[ SHAFT_ANT_DIST].getUserPoint();
			double dX = ref.x - mPrevRef.x, dY = ref.y - mPrevRef.y;
			
			for ( int i = 0; i < HANDLE_COUNT; ++i)
			{
				if ( i != SHAFT_ANT_DIST)
				{
					UPoint curr = mHandles[ i].getUserPoint();
					
					mHandles[ i].setUserPoint( curr.x + dX, curr.y + dY);
				}
			}
			mPrevRef.x = ref.x;
			mPrevRef.y = ref.y;
		}
	}

	@Override
	protected void setDerived()
	{
		ULine femoralCut = new ULine( mHandles[ SHAFT_ANT_DIST].getUserPoint(),
											 mHandles[ SHAFT_ANT_PROX].getUserPoint());
		// posteriorCondyleBar is perpendicular to distalCondyleBar, so it runs parallel to
		// femoralCut through CONDYLE. measureLine is perpendicular to both, so MEAS_ANT to
		// MEAS_POST is the perpendicular width between the anterior line and the posterior condyle
		// line.
		ULine distalCondyleBar = femoralCut.perpendicularThroughPoint( mHandles[ CONDYLE].getUserPoint());
		ULine posteriorCondyleBar =
			 distalCondyleBar.perpendicularThroughPoint( mHandles[ CONDYLE].getUserPoint());
		ULine measureLine = femoralCut.perpendicularBisector();
		
		mHandles[ ANT_PROX_END].setUserPoint( femoralCut.extend( .3));
		
		// COND_DIST_ANT must be set before the cut line below, which is built from it.
		mHandles[ COND_DIST_ANT].setUserPoint( Geometry.crossingPoint( femoralCut,
																		distalCondyleBar));
		mHandles[ MEAS_ANT].setUserPoint( femoralCut.midPoint());
		mHandles[ MEAS_POST].setUserPoint( Geometry.crossingPoint( measureLine,
																		posteriorCondyleBar));
				
		double thickness = getNominalThickness( CONDYLE_POST);
		ULine cut = new ULine( mHandles[ SHAFT_ANT_PROX].getUserPoint(),
									  mHandles[ COND_DIST_ANT].getUserPoint());
		// The cut reference sits the nominal thickness from COND_DIST_ANT along the SHAFT_ANT_PROX
		// to COND_DIST_ANT line. With zero thickness the cut lies on the distal condyle line.
		UPoint cutRef = cut.extend( mHandles[ COND_DIST_ANT].getUserPoint(), -thickness);
		ULine distalCut = distalCondyleBar.parallelThroughPoint( cutRef);
		
		// Place the hidden line ends of the cut line, offset by the nominal thickness.
		mHandles[ CUT_ANT].setUserPoint( Geometry.crossingPoint( distalCut, femoralCut));
		mHandles[ CUT_POST].setUserPoint( Geometry.crossingPoint( distalCut, posteriorCondyleBar));
		
		// The shaft angle handle should be independent of the final location of
		// the femoral cut line.
		UPoint ref = mHandles[ SHAFT_ANT_DIST].getUserPoint();
		double angle = Geometry.angle ( mHandles[ SHAFT_ANT_PROX].getUserPoint(), ref);
		
		// Turns the handle glyph to follow the shaft. A shaft angle of 0 gives a display angle of
		// -π/2.
		mHandles[ SHAFT_ANT_PROX].setDisplayAngle( -(angle + (Math.PI/2)));
		
		double radius = Geometry.distance( mHandles[ CONDYLE].getUserPoint(),
									mHandles[ CONDYLE_POST].getUserPoint());
		angle = Geometry.angle( mHandles[ CONDYLE].getUserPoint(), mHandles[ COND_DIST_ANT].getUserPoint());
		mHandles[ CONDYLE_CENTER].setUserPoint(
				Geometry.getPolarPoint( mHandles[ CONDYLE_POST].getUserPoint(),
											angle,
											radius));
			
		// While CONDYLE_POST itself is dragged, its projected position is kept. Otherwise it is
		// replaced at mCondyleRadius from CONDYLE towards MEAS_POST, which needs MEAS_POST set
		// above.
		if ( mDragHandleIndex != CONDYLE_POST)
		{
			angle = Geometry.angle( mHandles[ CONDYLE].getUserPoint(), mHandles[ MEAS_POST].getUserPoint());
			mHandles[ CONDYLE_POST].setUserPoint( 
					Geometry.getPolarPoint( mHandles[ CONDYLE].getUserPoint(), angle, mCondyleRadius));
		}
		calcFemoralNetBounds();
	}
	
	@Override
	protected Boundary updateBounds()
	{
		// Derived handles and bounds are refreshed first so the returned boundary matches the
		// current handle positions.
		setDerived();
		return new Boundary( mFemBounds);
	}

	@Override
	protected void startBodyDrag( boolean shiftDown, boolean specialDrag, int hitX, int hitY)
	{
		// mFemBounds is built in setDerived, so bounds must have been computed before a body drag
		// starts.
		if ( mFemBounds.contains( hitX, hitY))
		{
			// We can move the whole femoral net
			mDraggingComponent = FEM_DRAG;
			// We should keep track of the x,y of the point we grabbed
			// in the net in order to guide our dragging, as an offset
			// to the SHAFT_ANT_DIST handle.
			mRefVect.x = hitX - mHandles[ SHAFT_ANT_DIST].getDisplayPoint().x;
			mRefVect.y = hitY - mHandles[ SHAFT_ANT_DIST].getDisplayPoint().y;
		}
		else
		{
			mDragState = 1;
		}
	}

	@Override
	protected void continueBodyDrag( boolean shiftDown, int hitX, int hitY)
	{
		setHasBeenManipulated( true);
		double relX, relY;
		
		switch ( mDraggingComponent)
		{
			case FEM_DRAG:
				relX = hitX - mHandles[ SHAFT_ANT_DIST].getDisplayPoint().x;
				relY = hitY - mHandles[ SHAFT_ANT_DIST].getDisplayPoint().y;
				// Calc new location of handle0
				moveFemoralNet( (relX - mRefVect.x), (relY - mRefVect.y));
				break;
				
			case WHOLE_DRAG:
				relX = hitX - mHandles[ SHAFT_ANT_DIST].getDisplayPoint().x;
				relY = hitY - mHandles[ SHAFT_ANT_DIST].getDisplayPoint().y;
				moveWholeWizard( (relX - mRefVect.x), (relY - mRefVect.y));				
				break;
				
			default:
				break;
		}
	}

	/**
	 * Gets the correct handle names for left or right handedness.
	 * @param handle the handle for which the name is wanted
	 * @return the name for the handle.
	 */
	private String getKeyPoint( int handle)
	{
		switch ( handle)
		{
			case SHAFT_ANT_DIST:
				return mMeasuringLeft ? "FemoralShaftAntDistLeft" : "FemoralShaftAntDistRight";
			
			case SHAFT_ANT_PROX:
				return mMeasuringLeft ? "FemoralShaftAntProxLeft" : "FemoralShaftAntProxRight";
			
			case CONDYLE:
				return mMeasuringLeft ? "FemoralCondyleLeft" : "FemoralCondyleRight";
			case CONDYLE_POST:
				return mMeasuringLeft ? "FemoralCondylePostLeft" : "FemoralCondylePostRight";
			case COND_DIST_ANT:
				return mMeasuringLeft ? "FemoralCondyleAntLeft" : "FemoralCondyleAntRight";
		}
		// Only handles that share named drawing-model points have key names. Any other index is
		// rejected.
		throw new IllegalArgumentException( "Unsupported handle number:" + handle);
	}

	/**
	 * Builds a hit-test outline from display points, so it must be rebuilt whenever handles or the
	 * view change. Strokes give the thin lines an area that contains can hit.
	 */
	private void calcFemoralNetBounds()
	{
		GeneralPath net = new GeneralPath();
		DPoint p1 = mHandles[ ANT_PROX_END].getDisplayPoint();
		DPoint p2 = mHandles[ COND_DIST_ANT].getDisplayPoint();
		
		net.moveTo( (float)p1.x, (float)p1.y);
		net.lineTo( (float)p2.x, (float)p2.y);
		p1 = mHandles[ COND_DIST_ANT].getDisplayPoint();
		p2 = mHandles[ ANT_PROX_END].getDisplayPoint();
		net.moveTo( (float)p1.x, (float)p1.y);
		net.lineTo( (float)p2.x, (float)p2.y);
		
		p1 = mHandles[ COND_DIST_ANT].getDisplayPoint();
		p2 = mHandles[ CONDYLE].getDisplayPoint();
		net.moveTo( (float)p1.x, (float)p1.y);
		net.lineTo( (float)p2.x, (float)p2.y);
		p1 = mHandles[ CONDYLE].getDisplayPoint();
		p2 = mHandles[ MEAS_POST].getDisplayPoint();
		net.moveTo( (float)p1.x, (float)p1.y);
		net.lineTo( (float)p2.x, (float)p2.y);
		
		p1 = mHandles[ MEAS_ANT].getDisplayPoint();
		p2 = mHandles[ MEAS_POST].getDisplayPoint();
		net.moveTo( (float)p1.x, (float)p1.y);
		net.lineTo( (float)p2.x, (float)p2.y);
		
		p1 = mHandles[ CUT_ANT].getDisplayPoint();
		p2 = mHandles[ CUT_POST].getDisplayPoint();
		net.moveTo( (float)p1.x, (float)p1.y);
		net.lineTo( (float)p2.x, (float)p2.y);
		
		mFemBounds = new GeneralPath( STROKE_FACTORY.createStrokedShape(net));
		// Non-zero winding makes overlapping stroke pieces count as inside instead of cancelling
		// out.
		mFemBounds.setWindingRule( GeneralPath.WIND_NON_ZERO);
	}
	
	private void moveFemoralNet( double dX, double dY)
	{
		// Scroll the whole lot around
		for ( int i = 0; i < HANDLE_COUNT; ++i)
		{
			double newX = mHandles[ i].getDisplayPoint().x + dX;
			double newY = mHandles[ i].getDisplayPoint().y + dY;
			
			mHandles[ i].setDisplayPoint( newX, newY);
		}
	}
	
	private void moveWholeWizard( double dX, double dY)
	{
		// Scroll the whole lot around
		for ( int i = 0; i < HANDLE_COUNT; ++i)
		{
			double newX = mHandles[ i].getDisplayPoint().x + dX;
			double newY = mHandles[ i].getDisplayPoint().y + dY;
			
			mHandles[ i].setDisplayPoint( newX, newY);
		}
	}

	private void addFigures()
	{
		// Now we can set the lines to draw
		// Long axis
		mFigureList.addFigure( new LineFigure( ANT_PROX_END, COND_DIST_ANT));
		// Distal condyle line
		mFigureList.addFigure( new LineFigure( COND_DIST_ANT, CONDYLE));
		// Posterior condyle line
		mFigureList.addFigure( new LineFigure( CONDYLE, MEAS_POST));
		// Display measurement last to ensure it is on top of other items.
		mFigureList.addFigure( new LineMeterFigure( MEAS_ANT, MEAS_POST,
			mResBundle.getString( "Cut_Femoral_Condyle")));
		
		// Decided only when figures are built. A later change of thickness to or from zero does
		// not add or remove the cut line until addFigures runs again.
		if ( getNominalThickness( CONDYLE_POST) != 0)
		{
			// Cut line, only drawn when a nominal thickness is set.
			LineFigure postAnt = new LineFigure( CUT_ANT, CUT_POST, true);
			
			postAnt.setColor( OVPreferences.getMeasureColor());
			mFigureList.addFigure( postAnt);
		}
	}
}
