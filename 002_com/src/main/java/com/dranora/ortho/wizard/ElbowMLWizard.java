/*
 * Overlays two outlined quadrilaterals, one for the humerus and one for the ulna, on an elbow
 * view. It reports four canal diameters, each measured between a medial/lateral pair of the eight
 * user-placed handles. setDerived computes four hidden handles: each bone's axis is extended
 * toward the elbow, and the two ends snap together where the extensions cross. It also rebuilds
 * the per-bone hit regions that the drag code uses to choose which bone to translate or rotate.
 * mMeasuringLeft picks the left or right key-point names and is the only field this class
 * archives.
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
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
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

import java.awt.Polygon;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Handles 0–7 are placed by the user and tied to drawing-model key points. Handles 8–11 are
 * derived, hidden and repositioned on every setDerived call.
 */
public class ElbowMLWizard extends ProsthesisWizard
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.wizard.ResBundle");
    /**
     * Untranslated name returned by toString; WIZARD_I18N_NAME is the localized title passed to
     * the superclass.
     */
    private static final String WIZARD_NAME = "Elbow_ML_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString( "Elbow_ML_Wizard");

    /**
     * Humerus handles occupy 0–3 and ulna handles 4–7 as contiguous ranges, because the loops in
     * moveHandles, startRotate, rotate and updateFigureFlip iterate from the first to the last
     * index of a range inclusively; reordering these constants would move the wrong handles.
     */
    private static final int HUMERAL_PROX_MED = 0;
    private static final int HUMERAL_PROX_LAT = 1;
    private static final int HUMERAL_DIST_MED = 2;
    private static final int HUMERAL_DIST_LAT = 3;
    private static final int ULNA_PROX_MED = 4;
    private static final int ULNA_PROX_LAT = 5;
    private static final int ULNA_DIST_MED = 6;
    private static final int ULNA_DIST_LAT = 7;
    private static final int HUMERAL_DIST_MID = 8;
    private static final int HUMERAL_ELBOW = 9;
    private static final int ULNA_ELBOW = 10;
    private static final int ULNA_PROX_MID = 11;
    /**
     * Sizes the handle array in the superclass and the rotation radius and angle arrays in
     * startRotate, so it must stay one past the highest index.
     */
    private static final int HANDLE_COUNT = 12;

    /**
     * Length, in user-space units, by which each bone's axis is extended past its elbow-side
     * midpoint in setDerived.
     */
    private static final double MAX_JOIN_U_LENGTH = 1.4;

    /**
     * Values held by mDraggingComponent; NO_DRAG means no bone is currently being moved or
     * rotated.
     */
    private static final int NO_DRAG = 0;
    private static final int HUMERUS_DRAG = 1;
    private static final int ULNA_DRAG = 2;

    /**
     * Chooses the Left or Right variant of every key-point name in getKeyPoint; saved and restored
     * through the archive.
     */
    private boolean mMeasuringLeft;
    /**
     * Holds the offset of the initial press from the proximal-medial handle of the grabbed bone,
     * so that continueBodyDrag can keep that offset constant while the pointer moves.
     */
    private transient DPoint mRefVect;  //Do NOT use for geometric purposes - only as a reference vector for dragging
    /**
     * Rebuilt from display points by calcNetBounds on every setDerived call.
     */
    private transient GeneralPath mNetHumerusBounds; //Actual region covered by the polygons, discounting the link region between them
    private transient GeneralPath mNetUlnaBounds;
    /**
     * Set when a drag or rotation starts and reset to NO_DRAG by clearBodyDrag and endBodyDrag.
     */
    protected transient int mDraggingComponent = NO_DRAG;
    protected transient boolean mRotating = false;
    /**
     * Kept so that rotate can draw a rotation guide on the moving bone and endRotate can clear it.
     */
    private transient PolygonFigure mHumeralPolygon;
    private transient PolygonFigure mUlnaPolygon;

    /**
     * mRefVect is transient, so it is created here and again in restoreToAction.
     */
    public ElbowMLWizard( TemplatingView tview, int measureID, MeasurementLaterality measuringLaterality)
    {
        super( WIZARD_I18N_NAME, tview, HANDLE_COUNT, measureID, measuringLaterality);
        mRefVect = new DPoint();
    }

    /**
     * Used when restoring from an archive; the transient state is rebuilt later in
     * restoreToAction.
     */
    public ElbowMLWizard()
    {
        super( WIZARD_I18N_NAME);
    }

    public String toString()
    {
        return WIZARD_NAME;
    }

    /**
     * The side flag is written under its own key after the superclass data, and
     * restoreObjectArchiveData reads it back by matching that same key.
     */
    public void saveObjectArchiveData( ObjectArchiveStream save) throws IOException,ClassNotFoundException
    {
        super.saveObjectArchiveData( save);
        save.writeBoolean( mMeasuringLeft, ELBOW_ML_WIZ_FLIPPED_ARC);
    }

    protected int getArchiveKey()
    {
        return WIZARD_ELBOW_ML_ARC;
    }

    /**
     * Each archived record is dispatched by its class ID; any key this class does not own goes to
     * the superclass.
     */
    public void restoreObjectArchiveData( ObjectRestoreStream restore) throws OptionalDataException,
                                                                              ClassNotFoundException,
                                                                              IOException
    {
        switch( restore.getClassID())
        {
            case ELBOW_ML_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData( restore);
        }
    }

    /**
     * Transient fields are not archived, so the reference vector and the two polygon figures are
     * recreated before the superclass restores the action.
     */
    public void restoreToAction( Object action)
    {
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction( action);
    }

    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return new WorkflowStage[] {WorkflowStage.PLANNING,
                                    WorkflowStage.TEMPLATING};
    }

    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ADULT.getSingletonArray();
    }

    protected BodyArea[] getAppropriateBodyArea()
    {
        return BodyArea.ELBOW.getSingletonArray();
    }

    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure[] {PlanningActivity.PLANNING,
                                TemplatingActivity.TOTAL_ELBOW_REPLACEMENT};
    }
    
    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    public HelpContext getHelpContext()
    {
        return Help.getContextInstance( HelpContextCategoryID.PLANNING_WIZARDS,
                                        HelpContextSectionID.TOTAL_ELBOW);
    }

//The next functions override measuring wizard methods
    public void updateWizardMeasurements()
    {
        // Does nothing without a view or while hidden. Otherwise each diameter is the distance in
        // mm between a medial handle and the lateral handle at the same level. The uncalSpace flag
        // is passed with each value.
        TemplatingView view = getView();
        if( view != null && isVisible())
		     {
			      Measurements m = view.getMeasurements();
			      boolean uncal = uncalSpace();
		        double proxHumCanalDiam = measureMM( HUMERAL_PROX_MED, HUMERAL_PROX_LAT);
			      m.addMeasurement( StaticMeasurementKey.HUMERAL_PROX_CANAL_DIAMETER_MKEY,
            					      getLaterality(),
                                        view,
                                        mResBundle.getString( "Proximal_Humeral_Canal"),
                                        proxHumCanalDiam,
									                      uncal);
            double distHumCanalDiam = measureMM( HUMERAL_DIST_MED, HUMERAL_DIST_LAT);
   					m.addMeasurement( StaticMeasurementKey.HUMERAL_DIST_CANAL_DIAMETER_MKEY,
                    					  getLaterality(),
                                            view,
                                            mResBundle.getString( "Distal_Humeral_Canal"),
                                            distHumCanalDiam,
                                            uncal);
            double proxUlnaCanalDiam = measureMM( ULNA_PROX_MED, ULNA_PROX_LAT);
   					m.addMeasurement( StaticMeasurementKey.ULNA_PROX_CANAL_DIAMETER_MKEY,
                    					  getLaterality(),
                                            view,
                                            mResBundle.getString( "Proximal_Ulna_Canal"),
                                            proxUlnaCanalDiam,
                                            uncal);
            double distUlnaCanalDiam = measureMM( ULNA_DIST_MED, ULNA_DIST_LAT);
   					m.addMeasurement( StaticMeasurementKey.ULNA_DIST_CANAL_DIAMETER_MKEY,
                    					  getLaterality(),
                                            view,
                                            mResBundle.getString( "Distal_Ulna_Canal"),
                                            distUlnaCanalDiam,
                                            uncal);
		     }
    }

    /**
     * Only the eight user-placed handles are re-keyed, because the derived handles 8–11 were built
     * without key points.
     */
    protected void updateFigureFlip( boolean beLeftSide)
    {
        mMeasuringLeft = beLeftSide;
        for( int hNum=HUMERAL_PROX_MED;hNum<=ULNA_DIST_LAT;hNum++)
            mHandles[hNum].changeKeyPoint( getKeyPoint( hNum));
    }

    public boolean isActive()
    {
        return Series.isFuturesEnabled( Series.getCurrentSeries());
    }

    /**
     * Maps a user-placed handle index and the current side to its drawing-model key name. Any
     * other index, such as HUMERAL_ELBOW (9), throws IllegalArgumentException.
     */
    private String getKeyPoint( int handle)
    {
        String pt = null;
        switch( handle)
        {
            case HUMERAL_PROX_MED:
                pt = mMeasuringLeft?"ElbowMLHumShaftProxMedLeft":"ElbowMLHumShaftProxMedRight";
                break;
            case HUMERAL_PROX_LAT:
                pt = mMeasuringLeft?"ElbowMLHumShaftProxLatLeft":"ElbowMLHumShaftProxLatRight";
                break;
            case HUMERAL_DIST_MED:
                pt = mMeasuringLeft?"ElbowMLHumShaftDistMedLeft":"ElbowMLHumShaftDistMedRight";
                break;
            case HUMERAL_DIST_LAT:
                pt = mMeasuringLeft?"ElbowMLHumShaftDistLatLeft":"ElbowMLHumShaftDistLatRight";
                break;
            case ULNA_PROX_MED:
                pt = mMeasuringLeft?"ElbowMLUlnaShaftProxMedLeft":"ElbowMLUlnaShaftProxMedRight";
                break;
            case ULNA_PROX_LAT:
                pt = mMeasuringLeft?"ElbowMLUlnaShaftProxLatLeft":"ElbowMLUlnaShaftProxLatRight";
                break;
            case ULNA_DIST_MED:
                pt = mMeasuringLeft?"ElbowMLUlnaShaftDistMedLeft":"ElbowMLUlnaShaftDistMedRight";
                break;
            case ULNA_DIST_LAT:
                pt = mMeasuringLeft?"ElbowMLUlnaShaftDistLatLeft":"ElbowMLUlnaShaftDistLatRight";
                break;
            default:
                throw new IllegalArgumentException( "Unsupported handle number:"+handle);
        }
        return pt;
    }
    /**
     * hasInitialised is read before the handles are created. It uses the first key point as the
     * test for whether the model already holds locations, and initial visibility is enforced over
     * handles 0–7 only when it does not.
     */
    protected void buildHandlesList( boolean measuringLeft)
    {
        mMeasuringLeft = measuringLeft;
		    boolean hasInitialised = getDrawingModel().isKeyLocationSet( getKeyPoint( HUMERAL_PROX_MED));
        mHandles[HUMERAL_PROX_MED] = new Handle( getDrawingModel(), getKeyPoint( HUMERAL_PROX_MED));
        mHandles[HUMERAL_PROX_LAT] = new Handle( getDrawingModel(), getKeyPoint( HUMERAL_PROX_LAT));
        mHandles[HUMERAL_DIST_MED] = new Handle( getDrawingModel(), getKeyPoint( HUMERAL_DIST_MED));
        mHandles[HUMERAL_DIST_LAT] = new Handle( getDrawingModel(), getKeyPoint( HUMERAL_DIST_LAT));
        mHandles[ULNA_PROX_MED] = new Handle( getDrawingModel(), getKeyPoint( ULNA_PROX_MED));
        mHandles[ULNA_PROX_LAT] = new Handle( getDrawingModel(), getKeyPoint( ULNA_PROX_LAT));
        mHandles[ULNA_DIST_MED] = new Handle( getDrawingModel(), getKeyPoint( ULNA_DIST_MED));
        mHandles[ULNA_DIST_LAT] = new Handle( getDrawingModel(), getKeyPoint( ULNA_DIST_LAT));
        // Derived handles take no key point and start hidden; setDerived gives them positions.
        mHandles[HUMERAL_DIST_MID] = new Handle( getDrawingModel());
        mHandles[HUMERAL_ELBOW] = new Handle( getDrawingModel());
        mHandles[ULNA_ELBOW] = new Handle( getDrawingModel());
        mHandles[ULNA_PROX_MID] = new Handle( getDrawingModel());
        mHandles[HUMERAL_DIST_MID].setVisible( false);
        mHandles[HUMERAL_ELBOW].setVisible( false);
        mHandles[ULNA_ELBOW].setVisible( false);
        mHandles[ULNA_PROX_MID].setVisible( false);
        addFigures();
		    if( !hasInitialised)
			      enforceInitialVisibility( HUMERAL_PROX_MED, ULNA_DIST_LAT);
    }

    /**
     * The humerus axis runs from the proximal midpoint to the distal midpoint and is extended
     * MAX_JOIN_U_LENGTH beyond the distal end. The ulna axis runs from the distal midpoint to the
     * proximal midpoint and is extended beyond the proximal end. For example, a humeral extension
     * from (0,0) to (1.4,0) and an ulnar one from (1,-0.5) to (1,0.9) cross at (1,0), so both
     * elbow handles are set to (1,0).
     */
    protected void setDerived()
    {
        UPoint midDistHumPoint = Geometry.midPoint( mHandles[HUMERAL_DIST_MED].getUserPoint(),
                                                   mHandles[HUMERAL_DIST_LAT].getUserPoint());
        mHandles[HUMERAL_DIST_MID].setUserPoint( midDistHumPoint);
        UPoint midProxHumPoint = Geometry.midPoint( mHandles[HUMERAL_PROX_MED].getUserPoint(),
                                                    mHandles[HUMERAL_PROX_LAT].getUserPoint());
      	// The angle is taken from proximal to distal so that the polar point lands past the distal
      	// end, toward the elbow.
      	double humeralAngle = Geometry.angle( midProxHumPoint, midDistHumPoint);
      	UPoint humeralElbow = Geometry.getPolarPoint(midDistHumPoint, humeralAngle, MAX_JOIN_U_LENGTH);
        UPoint midProxUlnaPoint = Geometry.midPoint( mHandles[ULNA_PROX_MED].getUserPoint(),
                                                     mHandles[ULNA_PROX_LAT].getUserPoint());
        mHandles[ULNA_PROX_MID].setUserPoint( midProxUlnaPoint);
        UPoint midDistUlnaPoint = Geometry.midPoint( mHandles[ULNA_DIST_MED].getUserPoint(),
                                                     mHandles[ULNA_DIST_LAT].getUserPoint());
      	double ulnaAngle = Geometry.angle( midDistUlnaPoint, midProxUlnaPoint);
      	UPoint ulnaElbow = Geometry.getPolarPoint( midProxUlnaPoint, ulnaAngle, MAX_JOIN_U_LENGTH);
        // If either exception is thrown, the elbow points keep their full-length, unsnapped
        // positions.
        try
        {
            ULine unlaToElbow = new ULine( midProxUlnaPoint, ulnaElbow);
            ULine humeralToElbow = new ULine( midDistHumPoint, humeralElbow);
            UPoint ulnaCrossingPoint = unlaToElbow.crossingInBoundsOf(humeralToElbow);
            UPoint humeralCrossingPoint = humeralToElbow.crossingInBoundsOf(unlaToElbow);
            // Both directions of the crossing test must succeed and agree before snapping.
            // Otherwise the two extensions are drawn separately and do not meet.
            if (ulnaCrossingPoint != null && humeralCrossingPoint != null && Geometry.closeTo(ulnaCrossingPoint, humeralCrossingPoint))
            {
                humeralElbow = humeralCrossingPoint;
                ulnaElbow = humeralCrossingPoint;
            }
        }
        catch (IdenticalPointsException e) { /* do nothing - constraint would be ulna or humeral axis is coincident with start point of equivalent axis */}
        catch (ParallelLinesException e) {/*do nothing - just leave angles unadjusted */}
        mHandles[HUMERAL_ELBOW].setUserPoint( humeralElbow);
        mHandles[ULNA_ELBOW].setUserPoint( ulnaElbow);
        // Recomputed here so that the hit regions track the handles after every update.
        calcNetBounds();
    }

    /**
     * The boundary covers both bone quadrilaterals plus two join segments: distal humeral midpoint
     * to proximal ulnar midpoint, and humeral elbow to ulnar elbow. setDerived runs first so that
     * all four derived handles are current.
     */
    protected Boundary updateBounds()
    {
        setDerived();
        Boundary boundry = new Boundary();
        boundry.addPath( mNetUlnaBounds);
        boundry.addPath( mNetHumerusBounds);
        GeneralPath elbowJoin = new GeneralPath();
        DPoint p = mHandles[HUMERAL_DIST_MID].getDisplayPoint();
		    elbowJoin.moveTo( (float)p.x, (float)p.y);
		    p = mHandles[ULNA_PROX_MID].getDisplayPoint();
		    elbowJoin.lineTo( (float)p.x, (float)p.y);
        p = mHandles[HUMERAL_ELBOW].getDisplayPoint();
		    // moveTo starts a separate subpath, so the two join segments are not connected to each
		    // other.
		    elbowJoin.moveTo( (float)p.x, (float)p.y);
		    p = mHandles[ULNA_ELBOW].getDisplayPoint();
		    elbowJoin.lineTo( (float)p.x, (float)p.y);
        boundry.addPath( elbowJoin);

        return boundry;
    }

    /**
     * A new drag is ignored while one is in progress. Shift or the right button starts a rotation.
     * Otherwise the humerus is hit-tested first, so a press where the two regions overlap moves
     * the humerus. A miss on both sets mDragState to 1 and leaves mDraggingComponent at NO_DRAG.
     * For example, a press at (105,210) with the proximal-medial handle at (100,200) stores
     * (5,10).
     */
    protected void startBodyDrag( boolean shiftDown, boolean rightButton, int x, int y)
    {
        if( mDraggingComponent == NO_DRAG)
        {
            mRotating = shiftDown || rightButton;
            if( mRotating)
                startRotate( x, y);
            else if( mNetHumerusBounds.contains( x, y))
            {
                mDraggingComponent = HUMERUS_DRAG;
            	mRefVect.x = x - mHandles[HUMERAL_PROX_MED].getDisplayPoint().x;
            	mRefVect.y = y - mHandles[HUMERAL_PROX_MED].getDisplayPoint().y;
            }
            else if( mNetUlnaBounds.contains( x, y))
            {
                mDraggingComponent = ULNA_DRAG;
            	mRefVect.x = x - mHandles[ULNA_PROX_MED].getDisplayPoint().x;
            	mRefVect.y = y - mHandles[ULNA_PROX_MED].getDisplayPoint().y;
            }
			      else
				        mDragState = 1;
        }
    }

    /**
     * The move amount is the current pointer offset minus the stored offset. With the pointer at
     * (115,215) and the handle still at (100,200), the offset is (15,15) minus (5,10), giving a
     * move of (10,5). The handle then sits at (110,205), so a repeated event at the same pointer
     * position moves nothing.
     */
    protected void continueBodyDrag( boolean shiftDown, int x, int y)
    {
        setHasBeenManipulated(true);
        setHasBeenManipulated(true);
        if( mRotating)
            rotate( x, y);
        else if( mDraggingComponent == HUMERUS_DRAG)
        {
        	DPoint ref = mHandles[HUMERAL_PROX_MED].getDisplayPoint();
        	double relX = x - ref.x;
        	double relY = y - ref.y;
            moveHandles( HUMERAL_PROX_MED, HUMERAL_DIST_LAT, relX-mRefVect.x, relY-mRefVect.y);
        }
        else if( mDraggingComponent == ULNA_DRAG)
        {
        	DPoint ref = mHandles[ULNA_PROX_MED].getDisplayPoint();
        	double relX = x - ref.x;
        	double relY = y - ref.y;
            moveHandles( ULNA_PROX_MED, ULNA_DIST_LAT, relX-mRefVect.x, relY-mRefVect.y);
        }
        else
            super.continueBodyDrag( shiftDown, x, y);
    }

    /**
     * Shifts every handle from minHandle to maxHandle inclusive by the same display-space offset,
     * which translates one bone rigidly.
     */
    private void moveHandles( int minHandle, int maxHandle, double dX, double dY)
    {
    	for( int i=minHandle;i<=maxHandle;i++)
    	{
    		double newX = mHandles[i].getDisplayPoint().x+dX;
    		double newY = mHandles[i].getDisplayPoint().y+dY;
    		mHandles[i].setDisplayPoint( newX, newY);
    	}
    }

    /**
     * The radius and angle arrays are allocated once at HANDLE_COUNT and indexed by handle number,
     * so only the grabbed bone's range is filled. The humerus pivots on its distal midpoint and
     * the ulna on its proximal midpoint, both the elbow-side ends, using display positions from
     * the last setDerived.
     */
    protected void startRotate( int x, int y)
    {
        if( mRadii == null)
        {
            mRadii = new double[HANDLE_COUNT];
            mAngles = new double[HANDLE_COUNT];
        }
        if( mDraggingComponent == NO_DRAG)
        {
            if( mNetHumerusBounds.contains( x, y))
            {
                mDraggingComponent = HUMERUS_DRAG;
            		mRotCtr = mHandles[HUMERAL_DIST_MID].getDisplayPoint();
            		mStartDragAngle = Geometry.angle( mRotCtr, new DPoint( x, y));
                for( int i=HUMERAL_PROX_MED;i<=HUMERAL_DIST_LAT;i++)
                {
            			mRadii[i] = Geometry.distance( mHandles[i].getDisplayPoint(), mRotCtr);
            			mAngles[i] = Geometry.angle( mRotCtr, mHandles[i].getDisplayPoint());
                }
			      }
            else if( mNetUlnaBounds.contains( x, y))
            {
                mDraggingComponent = ULNA_DRAG;
            	mRotCtr = mHandles[ULNA_PROX_MID].getDisplayPoint();
            	mStartDragAngle = Geometry.angle( mRotCtr, new DPoint( x, y));
                for( int i=ULNA_PROX_MED;i<=ULNA_DIST_LAT;i++)
                {
            		mRadii[i] = Geometry.distance( mHandles[i].getDisplayPoint(), mRotCtr);
            		mAngles[i] = Geometry.angle( mRotCtr, mHandles[i].getDisplayPoint());
                }
            }
        }
        if( mDraggingComponent == NO_DRAG)
            mDragState = 1;
    }

    /**
     * Each handle is recomputed from its stored start radius and its stored angle plus the
     * pointer's angular change. For example, a start angle of 0.5 rad and a current angle of 0.8
     * rad add 0.3 rad to every stored angle. Because each update works from the start values,
     * repeated events do not build up drift.
     */
    protected void rotate( int x, int y)
    {
        if( mDraggingComponent == HUMERUS_DRAG)
        {
            mHumeralPolygon.setRotatePoints( mRotCtr.x, mRotCtr.y, x, y);
            double hitAngle = Geometry.angle( mRotCtr, new DPoint( x, y));
            double angleDelta = hitAngle-mStartDragAngle;
            for( int i=HUMERAL_PROX_MED;i<=HUMERAL_DIST_LAT;i++)
            {
                mHandles[i].setDisplayPoint( Geometry.getPolarPoint( mRotCtr, mAngles[i]+angleDelta, mRadii[i]));
            }
        }
        else if( mDraggingComponent == ULNA_DRAG)
        {
            mUlnaPolygon.setRotatePoints( mRotCtr.x, mRotCtr.y, x, y);
            double hitAngle = Geometry.angle( mRotCtr, new DPoint( x, y));
            double angleDelta = hitAngle-mStartDragAngle;
            for( int i=ULNA_PROX_MED;i<=ULNA_DIST_LAT;i++)
            {
        		mHandles[i].setDisplayPoint( Geometry.getPolarPoint( mRotCtr, mAngles[i]+angleDelta, mRadii[i]));
            }
        }
    }

    /**
     * The rotation guide is ended before the superclass clears the drag; the component is then
     * reset so that the next press can start a new drag.
     */
    protected void clearBodyDrag( boolean shiftDown)
    {
        if( mRotating)
            endRotate();
        super.clearBodyDrag( shiftDown);
        mDraggingComponent = NO_DRAG;
    }

    protected void endBodyDrag( boolean shiftDown)
    {
        if( mRotating)
            endRotate();
        super.endBodyDrag( shiftDown);
        mDraggingComponent = NO_DRAG;
    }

    /**
     * Guides are cleared on both polygons without checking which bone was rotated.
     */
    protected void endRotate()
    {
        mHumeralPolygon.killRotatePoints();
        mUlnaPolygon.killRotatePoints();
        mRotating = false;
    }

    //Polygon net region taken by bounding polylines
    private void calcNetBounds()
    {
        // Coordinates are truncated to int because java.awt.Polygon stores integer points. The
        // point order runs along the lateral side from distal to proximal and back along the
        // medial side, tracing the perimeter of each quadrilateral.
        mNetHumerusBounds = new GeneralPath( GeneralPath.WIND_NON_ZERO);
	   	  DPoint loMed = mHandles[HUMERAL_DIST_MED].getDisplayPoint();
		    DPoint hiMed = mHandles[HUMERAL_PROX_MED].getDisplayPoint();
		    DPoint hiLat = mHandles[HUMERAL_PROX_LAT].getDisplayPoint();
		    DPoint loLat = mHandles[HUMERAL_DIST_LAT].getDisplayPoint();
		    Polygon poly = new Polygon();
		    poly.addPoint( (int)loLat.x, (int)loLat.y);
		    poly.addPoint( (int)hiLat.x, (int)hiLat.y);
		    poly.addPoint( (int)hiMed.x, (int)hiMed.y);
		    poly.addPoint( (int)loMed.x, (int)loMed.y);
		    mNetHumerusBounds.append( poly, false);	//Start a new subpath

        mNetUlnaBounds = new GeneralPath( GeneralPath.WIND_NON_ZERO);
	   	  loMed = mHandles[ULNA_DIST_MED].getDisplayPoint();
		    hiMed = mHandles[ULNA_PROX_MED].getDisplayPoint();
		    hiLat = mHandles[ULNA_PROX_LAT].getDisplayPoint();
		    loLat = mHandles[ULNA_DIST_LAT].getDisplayPoint();
		    poly = new Polygon();
		    poly.addPoint( (int)loLat.x, (int)loLat.y);
		    poly.addPoint( (int)hiLat.x, (int)hiLat.y);
		    poly.addPoint( (int)hiMed.x, (int)hiMed.y);
		    poly.addPoint( (int)loMed.x, (int)loMed.y);
		    mNetUlnaBounds.append( poly, false);	//Start a new subpath
    }

    /**
     * Polygon handle order (proximal medial, proximal lateral, distal lateral, distal medial)
     * follows the perimeter. This is called from both buildHandlesList and restoreToAction, and
     * each call adds new figures to mFigureList.
     */
    private void addFigures()
    {
        int[] humeralHandles = {HUMERAL_PROX_MED, HUMERAL_PROX_LAT, HUMERAL_DIST_LAT, HUMERAL_DIST_MED};
        mHumeralPolygon = new PolygonFigure( humeralHandles);
        mHumeralPolygon.setTransparency( 0.1f, 1.0f);
        mFigureList.addFigure( mHumeralPolygon);
        int[] ulnaHandles = {ULNA_PROX_MED, ULNA_PROX_LAT, ULNA_DIST_LAT, ULNA_DIST_MED};
        mUlnaPolygon = new PolygonFigure( ulnaHandles);
        mUlnaPolygon.setTransparency( 0.1f, 1.0f);
        mFigureList.addFigure( mUlnaPolygon);
        // Dashed lines show each bone's extension from its elbow-side midpoint to its derived
        // elbow handle.
        mFigureList.addFigure( new LineFigure( HUMERAL_DIST_MID, HUMERAL_ELBOW, Figure.DASHED_STYLE));
        mFigureList.addFigure( new LineFigure( ULNA_ELBOW, ULNA_PROX_MID, Figure.DASHED_STYLE));
    }
}
