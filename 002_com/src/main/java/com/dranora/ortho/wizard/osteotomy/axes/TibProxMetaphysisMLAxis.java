/*
 * Builds a planning overlay that sets a proximal tibial axis from two tibial plateau handles and
 * reports the PPTA measurement. initialiseHandles seeds drawing-model key locations from the
 * lower-leg shaft line and binds the plateau and knee-centre handles to them. setDerived runs from
 * updateWizardMeasurements and updateBounds and recomputes the guide points, the knee centre, the
 * axis end and the knee hit area. The axis runs through the knee centre at mPPTAAngle to the
 * plateau line and is clipped to the panel. Transient caches of the last plateau and knee points
 * let setDerived tell a knee-centre move from a plateau move, and body drags rotate, translate
 * both plateau handles or defer to the superclass.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

public class TibProxMetaphysisMLAxis extends MetaphysisAxisDefiner
{
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");
    
    private static final String WIZARD_NAME = "tib_prox_metaphysis_ml_axis";
    private static final I18NString WIZARD_I18N_NAME =
            I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    
    /** Handle ID constants. */
    public static final int TIB_PLATEAU_ANT= 0;
    public static final int TIB_PLATEAU_POST= 1;

    /**
     * The handle constants index mHandles; both guide handles are hidden and are placed only by
     * setDerived.
     */
    public static final int GUIDE_ANT = 2;
    public static final int GUIDE_POST = 3;

    public static final int ANGLE_LABEL = 4;
    public static final int CENTER_KNEE = 5;
    public static final int AXIS_END = 6;
    /**
     * Passed to the superclass constructor as the handle count, so it must stay one more than the
     * highest handle index.
     */
    public static final int HANDLE_COUNT = 7;
    
    /**
     * A value for mDraggingComponent, not a handle index, even though it equals GUIDE_ANT.
     */
    public static final int KNEE_DRAG = 2;
	
    /**
     * Held in radians and archived as such; it is converted to degrees only for the measurement.
     */
    private double mPPTAAngle = Math.toRadians(81);
    /**
     * Rebuilt by calcKneeBounds at the end of setDerived, and read by startBodyDrag and
     * updateBounds, so setDerived must have completed once before a body drag.
     */
    private transient Boundary mKneeBounds;
    /**
     * Each cache holds the values from the last setDerived; they start null and are not archived.
     */
    private transient UPoint tPlateauAnt = null;
    private transient UPoint tPlateauPost = null;
    private transient UPoint tCenterKnee = null;

    
    public TibProxMetaphysisMLAxis(AbstractDeformityPlanner planner,
                                TemplatingView view,
                                Integer id,
                                MeasurementLaterality laterality) {
        super(planner, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
    }

	public TibProxMetaphysisMLAxis() {
        super(WIZARD_I18N_NAME);
    }

	@Override
	public final UPoint getProximalShaftAxisPoint() {
		return mHandles[CENTER_KNEE].getUserPoint();
	}

	@Override
	public final UPoint getProximalShaftScreenPoint() {
		return mHandles[AXIS_END].getUserPoint();
	}
	
	/**
	 * Returns the knee centre only when the planner does not use the thigh as a correctable bone,
	 * and null otherwise, so callers must handle null.
	 */
	@Override
	public final UPoint getProximalPivotPoint() {
		if( !plannerUsesCorrectableBone( BodyArea.THIGH) ) {
			return getProximalShaftAxisPoint();
		}
		return null;
	}
	
	/**
	 * @return null always.
	 */
	@Override
	public final UPoint getDistalShaftAxisPoint() {
		return null;
	}
	
	/**
	 * @return null always.
	 */
	@Override
	public final UPoint getDistalShaftScreenPoint() {
		return null;
	}
	
	/**
	 * @return null always.
	 */
	@Override
	public final UPoint getDistalPivotPoint() {
		return null;
	}
	
    @Override
    public String toString() {
        return WIZARD_NAME;
    }
	
	@Override
	public void saveObjectArchiveData( ObjectArchiveStream save) throws ClassNotFoundException, IOException {
		super.saveObjectArchiveData( save);
		// Tagged with its own class ID so restoreObjectArchiveData can pick this record out.
		save.writeDouble( mPPTAAngle, OSTEOTOMY_TPMML_AXIS_ANGLE_ARC);
	}

	@Override
	public void restoreObjectArchiveData( ObjectRestoreStream restore)
	  	throws ClassNotFoundException, IOException, OptionalDataException {
		// Called per archived record; any ID other than the angle tag is delegated to the
		// superclass, so the tag must match the one used in saveObjectArchiveData.
		switch( restore.getClassID()) {
			case OSTEOTOMY_TPMML_AXIS_ANGLE_ARC:
				mPPTAAngle = restore.readDouble();
				break;
			default:
				super.restoreObjectArchiveData( restore);
				break;
		}
	}

	@Override
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.TRANSVERSE.getSingletonArray();
	}
	
	@Override
	public final HelpContextElementID getHelpContextElementID() {
		return HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_META_AXIS;
	}

    /**
     * Recalculates the derived handles and updates the PPTA measurement.
     */
    @Override
	public void updateWizardMeasurements() {
        // Without a view there is no scaling for setDerived, so derivation and the PPTA update are
        // skipped, but the superclass update still runs.
        if( getView() != null) {
            setDerived();
            updateMeasurement( StaticMeasurementKey.FULL_LEG_OST_PPTA_MKEY,
            		"PPTA_range",
            		Math.toDegrees(mPPTAAngle),
            		3);
		}
        super.updateWizardMeasurements();
    }

	@Override
	public void setAngle(double angInRadians) {
		// Setting the angle recomputes the derived handles, so the axis end and the measurement
		// follow the new value.
		mPPTAAngle = angInRadians;
		updateWizardMeasurements();
	}
	
	@Override
	public double getAngle() {
		return mPPTAAngle;
	}
	
	@Override
	public UPoint[] calculateProximalOutline( boolean isLeft) {
		final UPoint ant = mHandles[TIB_PLATEAU_ANT].getUserPoint();
		final UPoint post = mHandles[TIB_PLATEAU_POST].getUserPoint();
		// The outline is just the two plateau points, in the same order for either side.
		final UPoint[] shaftOutline = new UPoint[]{ ant, post};
		return shaftOutline;
	}

	@Override
	public UPoint[] calculateBoneDownOutline( boolean isLeft) {
		final UPoint ant = mHandles[TIB_PLATEAU_ANT].getUserPoint();
		final UPoint post = mHandles[TIB_PLATEAU_POST].getUserPoint();
		// Example: with ant at (0,0) and post at (10,0), the direction is ant toward post and a1
		// is 6 units past post, at (16,0).
		final UPoint a1 = post.polarPoint( ant.angle(post), ant.distance(post) * 0.60d);
		return new UPoint[]{ a1};
	}

	@Override
	public UPoint[] calculateBoneUpOutline( boolean isLeft) {
		final UPoint ant = mHandles[TIB_PLATEAU_ANT].getUserPoint();
		final UPoint post = mHandles[TIB_PLATEAU_POST].getUserPoint();
		// Mirror of the down outline: with the same points, p1 lies 6 units beyond ant, at (-6,0).
		final UPoint p1 = ant.polarPoint( post.angle(ant), post.distance(ant) * 0.60d);
		return new UPoint[]{ p1};
	}

	@Override
	public void initialiseKeyPoints(boolean beLeft) {
		// 10 mm converted to user units, so the offsets below scale with the image.
		final double cm = getView().getScaling().mmToUsr(10);	// 1 cm

		final ULine shaftLine = getShaftLine(getAppropriateBone());
		final double distAng = shaftLine.getAngle();
		
        /*
		 * Place the plateau points either side of the shaft start point
		 */
        double antAng = beLeft ? distAng + Math.PI / 2d : distAng - Math.PI / 2d;
		UPoint ankCtr = shaftLine.getStartPoint();
		final double ankW = 3d * cm;
        // Example: with a shaft angle of 0 and a left side, ant sits 3 cm out at +90° from the
        // shaft start and post 3 cm the other way; the right side flips which side ant falls on.
        final UPoint ant = ankCtr.polarPoint( antAng, ankW);
        final UPoint post = ankCtr.polarPoint( antAng, -ankW);
        
		UPoint mid;
		if( beLeft) {
			// The key locations are written only when either plateau key is unset, so points a
			// user has already placed survive; when written, the midpoint key is overwritten too.
			if( !getDrawingModel().isKeyLocationSet("LegOstTibCondLatAntLeft") ||
				!getDrawingModel().isKeyLocationSet("LegOstTibCondLatPostLeft")	) {
				addKeyLocation("LegOstTibCondLatAntLeft", ant);
				addKeyLocation("LegOstTibCondLatPostLeft", post);
				mid = ant.midPoint(post);
				addKeyLocation("LegOstTibCondLatMidLeft", mid);

			}
		} else {
			if( !getDrawingModel().isKeyLocationSet("LegOstTibCondLatAntRight") ||
				!getDrawingModel().isKeyLocationSet("LegOstTibCondLatPostRight")	) {
				addKeyLocation("LegOstTibCondLatAntRight", ant);
				addKeyLocation("LegOstTibCondLatPostRight", post);
				mid = ant.midPoint(post);
				addKeyLocation("LegOstTibCondLatMidRight", mid);
			}
		}
	}

	@Override
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
		super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);
		// Only when the superclass picked no component: shift or a special drag rotates, a hit on
		// the plateau line starts a knee drag, and anything else sets mDragState to 1.
		if (mDraggingComponent == 0) {
			mRotating = shiftDown || specialDrag;
			if (mRotating) {
				startRotate(hitX, hitY);
			} else if (mKneeBounds.contains(hitX, hitY)) {
				mDraggingComponent = KNEE_DRAG;
				// Work out the vector from the posterior plateau point to the drag point...
				mRefVect.x = hitX - mHandles[1].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[1].getDisplayPoint().y;
			}
			else {
				mDragState = 1;
			}
		}
	}

	@Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		setHasBeenManipulated(true);
        if (mRotating) {
            rotate(hitX, hitY);
        }
        else {
			switch (mDraggingComponent) {
			case KNEE_DRAG:
				// Example: if the grab was 5 px right of the posterior handle and the hit is now
				// 12 px right, moveKnee gets dX = 7, which restores the 5 px offset.
				DPoint ref = mHandles[TIB_PLATEAU_POST].getDisplayPoint();
				double relX = (hitX - ref.x);
				double relY = (hitY - ref.y);
				moveKnee(relX - mRefVect.x, relY - mRefVect.y);
				break;
			default:
				super.continueBodyDrag(shiftDown, hitX, hitY);
			}
        }
	}
    
    @Override
    public BodyArea getAppropriateBone() {
		return BodyArea.LOWER_LEG;
    }
    
    /**
     * Derives the guide points, the knee centre and the axis end from the
     * tibial plateau points. The axis is set at the PPTA to the plateau line;
     * the default PPTA for the tibia is 81˚.
     */
    @Override
	protected void setDerived() {
        // Without a drawing model there is no panel boundary or key location, so nothing is
        // derived.
        if ( getDrawingModel() != null) {
	// If a geometry call throws IdenticalPointsException, the rest is skipped: handles already set
	// keep their new values and mKneeBounds keeps its old value.
	try {
        URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();
		UPoint ant = mHandles[TIB_PLATEAU_ANT].getUserPoint();
		UPoint post = mHandles[TIB_PLATEAU_POST].getUserPoint();
		mHandles[CENTER_KNEE].syncKeyLocation();
		final UPoint knee = mHandles[CENTER_KNEE].getUserPoint();

		final ULine proxTibJointLine = new ULine( ant, post);
		// Perpendicular to the joint line, turned to the side that matches the display side.
		final double ang = (getDisplaySide() == Side.LEFT)
				? proxTibJointLine.getAngle() + (Math.PI / 2d)
				: proxTibJointLine.getAngle() - (Math.PI / 2d);

		/*
		 * Calculate pipe position
		 */
		final double cm = getView().getScaling().mmToUsr(10);	// 1cm
		// Each guide point sits 2 cm from its plateau point along that perpendicular.
		mHandles[GUIDE_ANT].setUserPoint( Geometry.getPolarPoint( ant, ang, 2d * cm));
		mHandles[GUIDE_POST].setUserPoint( Geometry.getPolarPoint( post, ang, 2d * cm));
		
		// Locate handles.
		if ( ant.equals( tPlateauAnt)
			&& post.equals( tPlateauPost)
			&& !knee.equals( tCenterKnee)
				) {
			// The center knee has been dragged so translate the plateau points.
			ant = tPlateauAnt.move( tCenterKnee, knee);
			// Reached only when the plateau points match the cache but the knee does not, so both
			// plateau points are shifted by the knee's displacement; example: knee moved from
			// (10,10) to (13,14) moves an ant at (0,10) to (3,14).
			post = tPlateauPost.move( tCenterKnee, knee);
			tCenterKnee = knee;
			mHandles[TIB_PLATEAU_ANT].setUserPoint( ant);
			mHandles[TIB_PLATEAU_POST].setUserPoint( post);
		} else {
			// Place the knee centre a fifth of the way from ant to post.
			tCenterKnee = ant.polarPoint( ant.angle(post),
					ant.distance(post) / 5d);
		}
		// On the first call the caches are null, the comparison fails and the centre goes a fifth
		// of the way from ant; example: ant (0,0) and post (10,0) give (2,0).
		mHandles[CENTER_KNEE].setUserPoint( tCenterKnee);
		// Cached after any translation, so the next call compares against the points now on the
		// handles.
		tPlateauAnt = ant;
		tPlateauPost = post;
		
		/*
		 *  Axis through the knee centre at the PPTA to the plateau line.
		 */
        double shaftAngle;
        // The left side adds the PPTA and the right subtracts it; with a plateau angle of 0 and
        // 81°, the axis runs at 81° on the left and -81° on the right.
        if (getDisplaySide() == Side.LEFT) {
			shaftAngle =  ant.angle( post) + mPPTAAngle;
		} else {
			shaftAngle =  ant.angle( post) - mPPTAAngle;
		}
        ULine axisLine = new ULine(tCenterKnee, shaftAngle);
        // Clipped only when the panel has a real size.
        if (panelBoundary.getWidth() > 0 && panelBoundary.getHeight() > 0)
			axisLine = axisLine.clippedLine( panelBoundary);
        // The clipped line has an end on each side of the knee; the end whose direction from the
        // knee is closer to shaftAngle becomes AXIS_END, and normaliseAngle keeps the comparison
        // correct across the ±π wrap.
        final double angSt = Geometry.angle( tCenterKnee, axisLine.getStartPoint());
        final double angEn = Geometry.angle( tCenterKnee, axisLine.getEndPoint());
        if( Math.abs( Geometry.normaliseAngle( shaftAngle - angSt))
        		< Math.abs( Geometry.normaliseAngle( shaftAngle - angEn))) {
            mHandles[AXIS_END].setUserPoint( axisLine.getStartPoint());
        } else {
            mHandles[AXIS_END].setUserPoint( axisLine.getEndPoint());
        }
        // Must follow the handle updates, because the hit area is built from the plateau handles'
        // display points.
        calcKneeBounds();
        } catch (IdenticalPointsException ex) {
			// Handle points are identical so do nothing as we can't update yet.
		}
        }
    }
        
    @Override
	protected Boundary updateBounds() {
        // Empty when the overlay is hidden or its handles are not built yet; otherwise the derived
        // points are refreshed first so the bounds match what is drawn.
        Boundary bounds = new Boundary();
		if (isVisible() && mHandles[0] != null) {
			setDerived();
			bounds.addBoundary( mKneeBounds);
		}
		return bounds;
	}
	
    @Override
	protected void addFigures() {
        // Tibial plateau line.
        LineFigure fig= new LineFigure( TIB_PLATEAU_ANT, TIB_PLATEAU_POST, Figure.STANDARD_STYLE);
        fig.setTickCount( 4);
        mFigureList.addFigure( fig);
        
        // Guide pipe
        addLineFig( TIB_PLATEAU_POST, GUIDE_POST, Figure.GUIDE_LINE_STYLE, null, 1f);

        // The Axis
        AngleMeterFigure angFig= new AngleMeterFigure( TIB_PLATEAU_POST, CENTER_KNEE, AXIS_END);
		// Built from the posterior plateau, knee centre and axis end handles, so the meter follows
		// setDerived's output.
		angFig.addActionListener( new AngleActionListener( this));
        angFig.setToolTipText(mResBundle.getString("PPTA"));
        mFigureList.addFigure( angFig);
    }

    @Override
	protected void initialiseHandles() {
        boolean beLeftSide = (getDisplaySide() == Side.LEFT);
        // The key locations must exist before the handles below are bound to those key names.
        initialiseKeyPoints(beLeftSide);
        if (beLeftSide) {
            mHandles[TIB_PLATEAU_ANT]= new Handle( getDrawingModel(),
            		"LegOstTibCondLatAntLeft");
            mHandles[TIB_PLATEAU_POST]= new Handle( getDrawingModel(),
            		"LegOstTibCondLatPostLeft");
        } else {
            mHandles[TIB_PLATEAU_ANT]= new Handle( getDrawingModel(),
            		"LegOstTibCondLatAntRight");
            mHandles[TIB_PLATEAU_POST]= new Handle( getDrawingModel(),
            		"LegOstTibCondLatPostRight");
        }
        // These handles have no key location; they get their positions only from setDerived.
        mHandles[ANGLE_LABEL]= new Handle( getDrawingModel());
        mHandles[GUIDE_ANT]= new Handle( getDrawingModel());
        mHandles[GUIDE_POST]= new Handle( getDrawingModel());
        mHandles[CENTER_KNEE]= new Handle(
        		getDrawingModel(),
        		beLeftSide
        			? "LegOstTibCondLatMidLeft"
        			: "LegOstTibCondLatMidRight");
        mHandles[AXIS_END]= new Handle( getDrawingModel());
        mHandles[ANGLE_LABEL].setVisible( false);
        mHandles[GUIDE_ANT].setVisible( false);
        mHandles[GUIDE_POST].setVisible( false);
        mHandles[AXIS_END].setVisible( false);
        // The knee point cannot be dragged directly.
        mHandles[CENTER_KNEE].setInteractive( false);
        mHandles[CENTER_KNEE].setDisplayStyle( Handle.CROSS_HAIR_STYLE);
        addFigures();
        // Applied to the two user-placed plateau handles.
        enforceInitialVisibility( TIB_PLATEAU_ANT, TIB_PLATEAU_POST);
    }
    
    private void calcKneeBounds() {
		final GeneralPath path = new GeneralPath();
		// Indices 0 and 1 are the two plateau handles; the line between them is stroked so the hit
		// area has width, not just a zero-width segment.
		final DPoint med = mHandles[0].getDisplayPoint();
		final DPoint lat = mHandles[1].getDisplayPoint();
		path.moveTo( (float) med.x, (float) med.y);
		path.lineTo( (float) lat.x, (float) lat.y);
		GeneralPath stroked = new GeneralPath();
		stroked.append( STROKE_FACTORY.createStrokedShape(path), false);
		mKneeBounds = new Boundary( stroked);
    }

	private void moveKnee(double dX, double dY) {
        // Moves only the two plateau handles, in display coordinates; the knee centre, the guides
        // and the axis end follow on the next setDerived.
        for (int i= 0; i <= 1; i++) {
            double newX= mHandles[i].getDisplayPoint().x + dX;
            double newY= mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint( newX, newY);
        }
    }
}
