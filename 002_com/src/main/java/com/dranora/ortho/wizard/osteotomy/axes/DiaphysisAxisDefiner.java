package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;

/** class DiaphysisAxisDefiner defines the axis of a diaphyseal segment
  * of longbones using four handles that define the diaphysis on clinical
  * images.
  */
public abstract class DiaphysisAxisDefiner extends AxisDefiner
{
    /* Enum constants. */
    public static final int PROX_MED = 0;

    public static final int PROX_LAT = 1;
    public static final int DIST_MED = 2;
    public static final int DIST_LAT = 3;
    public static final int PROX_CTR = 4;
    public static final int DIST_CTR = 5;
    public static final int ROT = 6;
    public static final int PROX_END = 7;
    public static final int DIST_END = 8;
    /**
     * HANDLE_COUNT is 9 only while DIST_END is the last index; a handle added after DIST_END must
     * become the new base of this sum.
     */
    public static final int HANDLE_COUNT = DIST_END + 1;

    /**
     * Position codes returned by getPositionOnBone(), not handle indices; 10 to 12 do not overlap
     * the handle range 0 to 8.
     */
    protected static final int PROXIMAL = 10;
    protected static final int MIDDLE = 11;
    protected static final int DISTAL = 12;

	protected transient Boundary mBoxBounds;
	    
    /** Constructor.
     */
    public DiaphysisAxisDefiner(AbstractDeformityPlanner planner, I18NString name,
                                TemplatingView view, int handleNo, Integer layer, MeasurementLaterality laterality)
    {
        super(planner, name, view, handleNo, layer, laterality);
        
        // startBodyDrag() writes the x and y fields of mRefVect directly, so the object must exist
        // before the first drag.
        mRefVect = new DPoint();
    }

    /** Constructor for creating a stub instance.
     */
    public DiaphysisAxisDefiner(I18NString name)
    {
        super(name);
    }

    /** Modify the after a Redo operation to make it look like the original.
     * Can be overridden for different treatment.
     */
    @Override
    public void restoreToAction(Object toAct)
    {
        // Re-created before the superclass restore so that a box drag after a redo still has an
        // offset object to write into.
        mRefVect = new DPoint();
        super.restoreToAction(toAct);
    }

    /** These four methods provide the handles necessary for a few methods
     *  of the TwoDPlanner.
     *
     *  If getPositionOnBone() does not match the segment, then
     *  this method will return null.
     */
    @Override
    public final UPoint getProximalShaftAxisPoint()
    {
        // Only a proximal or middle segment has a proximal axis point; for a distal segment this
        // is null and callers must allow for that.
        switch(getPositionOnBone())
        {
            case PROXIMAL:
            case MIDDLE:
            	return (mHandles[PROX_CTR].getUserPoint());
            default:
            	return(null);
        }
    }

    @Override
    public final UPoint getProximalShaftScreenPoint()
    {
        switch(getPositionOnBone())
        {
            case PROXIMAL:
            case MIDDLE:
            	return (mHandles[DIST_END].getUserPoint());
            default:
            	return(null);
        }
    }

    @Override
    public final UPoint getProximalPivotPoint()
    {
        return(null); // There is no pivot point in user space.
    }

    @Override
    public final UPoint getDistalShaftAxisPoint()
    {
        switch(getPositionOnBone())
        {
            case MIDDLE:
            case DISTAL:
            	return (mHandles[DIST_CTR].getUserPoint());
            default:
            	return(null);
        }
    }

    @Override
    public final UPoint getDistalShaftScreenPoint()
    {
        switch(getPositionOnBone())
        {
            case MIDDLE:
            case DISTAL:
            	return (mHandles[PROX_END].getUserPoint());
            default:
            	return(null);
        }
    }

    @Override
    public final UPoint getDistalPivotPoint()
    {
        return(null); // There is no pivot point in user space.
    }
    
    /** Returns the PROXIMAL, MIDDLE or DISTAL depending on the position on the bone
     */
    protected abstract int getPositionOnBone();

    /** These two methods give the outline of the cross section of the
     * diaphysis. This returns the start and end point of the medial
     * outline line.
     * @param isLeft boolean side flag (not used here)
     * @return UPoint[] list of 2 points of the medial outline line.
     */
    @Override
    public UPoint[] calculateBoneDownOutline(boolean isLeft) {
        // lines[0] is the medial line, returned from its proximal to its distal end.
        ULine[] lines = getLines();
        return(new UPoint[] { 
			    lines[0].getStartPoint(),
			    lines[0].getEndPoint() });
    }

    /** These two methods give the outline of the cross section of the
     * diaphysis. This returns the end and start point of the lateral
     * outline line.
     * @param isLeft boolean side flag (not used here)
     * @return UPoint[] list of 2 points of the lateral outline line.
     */
    @Override
    public UPoint[] calculateBoneUpOutline(boolean isLeft) {
        ULine[] lines = getLines();
        // Returned distal to proximal, so the medial points followed by these lateral points trace
        // the outline as one closed loop.
        return(new UPoint[] { 
			    lines[1].getEndPoint(),
			    lines[1].getStartPoint() });
    }

	private ULine[] getLines() {
		UPoint proxMed = mHandles[PROX_MED].getUserPoint();
		UPoint distMed = mHandles[DIST_MED].getUserPoint();
		UPoint proxLat = mHandles[PROX_LAT].getUserPoint();
		UPoint distLat = mHandles[DIST_LAT].getUserPoint();
		    
        // Each outline end is pushed off its corner, along the line through the two corners of
        // that edge, by this fraction of the edge width. With an edge 20 units wide: 0.3 gives 6
        // units; a non-femur gets 0.8, giving 16; a proximal femur segment gets 0.9, giving 18.
        double proximalLenghtModifier = 0.3D;
        double  distalLengthModifier = 0.3D;
        switch (getPositionOnBone()) {
        case DiaphysisAxisDefiner.PROXIMAL:
            proximalLenghtModifier = 0.9D;
            break;
        case DiaphysisAxisDefiner.MIDDLE:
            break;
        case DiaphysisAxisDefiner.DISTAL:
            // A proximal segment lengthens its proximal end for any bone, but a distal segment
            // lengthens its distal end only on the thigh.
            if(this.getAppropriateBone() == BodyArea.THIGH) {
                distalLengthModifier = 0.9D;
            }
            break;
        }

        // Bones other than the femur get longer outline lines.
        if(this.getAppropriateBone() != BodyArea.THIGH) {
            proximalLenghtModifier += 0.5D;
            distalLengthModifier += 0.5D;
        }

		ULine medialLine = new ULine(
                proxMed.polarPoint(proxLat.angle(proxMed), proxLat.distance(proxMed)*proximalLenghtModifier),
                distMed.polarPoint(distLat.angle(distMed), distLat.distance(distMed)*distalLengthModifier));
		ULine lateralLine = new ULine(
                proxLat.polarPoint(proxMed.angle(proxLat), proxMed.distance(proxLat)*proximalLenghtModifier),
                distLat.polarPoint(distMed.angle(distLat), distMed.distance(distLat)*distalLengthModifier));
		return(new ULine[] { medialLine,
			    lateralLine });
	}

    /** Set the centered point.
     */
    @Override
    protected void setDerived()
    {
		if (getDrawingModel() == null) // Get called before creation.
			return;
        try
        {
            URectangle panelBoundary =
                getDrawingModel().getDrawingPanelUBoundary();

            // Set the centers.
            //
            UPoint centerProx =
                Geometry.midPoint(mHandles[PROX_MED].getUserPoint(),
                                  mHandles[PROX_LAT].getUserPoint());
            UPoint centerDis =
                Geometry.midPoint(mHandles[DIST_MED].getUserPoint(),
                                  mHandles[DIST_LAT].getUserPoint());
            mHandles[PROX_CTR].setUserPoint(centerProx);
            mHandles[DIST_CTR].setUserPoint(centerDis);
            mHandles[ROT].setUserPoint(
                Geometry.midPoint(centerProx, centerDis));

            // Clip the axis line at the edge of the drawing panel.
            //
            ULine origAxisLine = new ULine(centerProx, centerDis);
            double origAng = origAxisLine.getAngle();
            ULine axisLine;
            // Clipping needs a panel with area; with zero width or height the unclipped
            // centre-to-centre line is kept, so the end handles land on the centres.
            if (panelBoundary.getHeight() > 0 && panelBoundary.getWidth() > 0)
            {
                axisLine = origAxisLine.clippedLine(panelBoundary);
            }
            else
            {
                axisLine = origAxisLine;
            }
            UPoint endProx = axisLine.getStartPoint();
            UPoint endDis = axisLine.getEndPoint();

            // We now set the proximal/distal orientation, such that
            // the opening angle is smaller (ie. <= Pi/2).
            double deltaA = Math.abs(Geometry.normaliseAngle(
                origAng - Geometry.angle(endProx, endDis)));
            double deltaB = Math.abs(Geometry.normaliseAngle(
                origAng - Geometry.angle(endDis, endProx)));
            // Whatever order the clipped line gives its points in, PROX_END must sit on the side
            // of centerProx. Example: axis angle 0 with the clipped points reversed gives deltaA
            // of pi and deltaB of 0, so they are swapped.
            if (deltaA > deltaB)
            {
                UPoint temp = endDis;
                endDis = endProx; endProx = temp;
            }
        
            mHandles[PROX_END].setUserPoint(endProx);
            mHandles[DIST_END].setUserPoint(endDis);
        }
        catch (IdenticalPointsException ipe)
        {
            // Coincident points: the remaining derived handles are left as they are.
        }        
    }
    
    /** Update the bounds array 
     */
    @Override
    protected Boundary updateBounds()
    {    	
        Boundary bounds = new Boundary();
        // Before initialiseHandles() runs, mHandles[0] is null; a hidden or unbuilt axis returns
        // an empty Boundary and so cannot be hit.
        if (isVisible() && mHandles[0] != null)
        {
            // Derived handles are refreshed first so that ROT and the centres match the corners
            // for the next drag or rotation.
            setDerived();

            // Update the overall box bounds.
            //
            DPoint pml = mHandles[PROX_MED].getDisplayPoint();
            DPoint ppl = mHandles[PROX_LAT].getDisplayPoint();
            DPoint dml = mHandles[DIST_MED].getDisplayPoint();
            DPoint dpl = mHandles[DIST_LAT].getDisplayPoint();
            // Corners are visited medial-proximal, medial-distal, lateral-distal, lateral-proximal
            // so the path follows the edges rather than crossing a diagonal.
            GeneralPath boxBounds = new GeneralPath();
            boxBounds.moveTo((float) pml.x, (float) pml.y);
            boxBounds.lineTo((float) dml.x, (float) dml.y);
            boxBounds.lineTo((float) dpl.x, (float) dpl.y);
            boxBounds.lineTo((float) ppl.x, (float) ppl.y);
            boxBounds.closePath();

            // startBodyDrag() and startRotate() hit-test against mBoxBounds, which is only set
            // here, so updateBounds() must have run with the axis visible first.
            mBoxBounds = new Boundary(boxBounds);

            bounds.addBoundary(mBoxBounds);
        }
        return bounds;
    }

    @Override
    protected void startBodyDrag(boolean constrain,
                                 boolean rotateFromEdge,
                                 int hitx,
                                 int hity)
    {
        // Always ask super class first.
        //
        super.startBodyDrag(constrain, rotateFromEdge, hitx, hity);
        // A handle found by the superclass takes precedence over moving or rotating the whole box.
        if (mDraggingComponent != 0/*NO_HANDLE*/) return;

        // Start by checking whether the chosen drag mode is rotation.
        //
        mRotating = constrain || rotateFromEdge;
        if (mRotating)
        {
            startRotate(hitx, hity);
            return;
        }

        // No rotation, so determine whether the box is dragged.
        //
        if (mBoxBounds.contains(hitx, hity))
        {
            // The value 2 marks a whole-box drag; continueBodyDrag() and rotate() test for it.
            mDraggingComponent = 2;
            mDragState = 2;
            // The pointer's offset from PROX_MED is kept so the box moves with the pointer instead
            // of snapping its corner onto it.
            mRefVect.x = hitx - mHandles[PROX_MED].getDisplayPoint().x;
            mRefVect.y = hity - mHandles[PROX_MED].getDisplayPoint().y;
		}
		else
        {
            mDragState = 1;
        }
    }
    
    

    @Override
    protected void continueBodyDrag(boolean constrain, int hitx, int hity)
    {
        setHasBeenManipulated(true);
        if (mRotating)
        {
            rotate(hitx, hity);
        }
        else
        {
            if (mDraggingComponent == 2)
            {
                // No x and y constraint.
                //
                DPoint pt = mHandles[PROX_MED].getDisplayPoint();
                // With a start offset of (5, 3) and the pointer now (9, 3) from PROX_MED, the
                // delta is (4, 0). All four corners move by the same delta, keeping the box shape;
                // setDerived() recomputes the derived handles from the corners.
                double x1 = hitx - pt.x;
                double y1 = hity - pt.y;
                double dx1 = x1 - mRefVect.x;
                double dy1 = y1 - mRefVect.y;
                mHandles[PROX_MED].
                    setDisplayPoint(pt.x + dx1, pt.y + dy1);
                pt = mHandles[PROX_LAT].getDisplayPoint();
                mHandles[PROX_LAT].
                    setDisplayPoint(pt.x + dx1, pt.y + dy1);
                pt = mHandles[DIST_MED].getDisplayPoint();
                mHandles[DIST_MED].
                    setDisplayPoint(pt.x + dx1, pt.y + dy1);
                pt = mHandles[DIST_LAT].getDisplayPoint();
                mHandles[DIST_LAT].
                    setDisplayPoint(pt.x + dx1, pt.y + dy1);
            }
            else
            {
                super.continueBodyDrag(constrain, hitx, hity);
            }
        }
    }
    
    

    /**  Coordinated rotation of the four corner handles.
     */
    @Override
    protected void startRotate(int hitx, int hity)
    {
        if (mRadii == null)
        {
            // Sized to HANDLE_COUNT and allocated before super.startRotate(); only indices 0 to 3
            // are filled here.
            mRadii = new double[9];
            mAngles = new double[9];
        }
        
        super.startRotate(hitx, hity);
        if (mDraggingComponent != 0/*NO_HANDLE*/) return;
        
        if (mBoxBounds.contains(hitx, hity))
        {
            // The box turns about ROT, the midpoint of the two edge centres set in setDerived().
            mRotCtr = mHandles[ROT].getDisplayPoint();
            mStartDragAngle = Geometry.angle(mRotCtr,
                                             new DPoint(hitx, hity));

            // Remember the original radii and angles of the corners.
            mRadii[0] = Geometry.distance(
                mHandles[PROX_MED].getDisplayPoint(), mRotCtr);
            mAngles[0] = Geometry.angle(
                mRotCtr, mHandles[PROX_MED].getDisplayPoint());
            mRadii[1] = Geometry.distance(
                mHandles[PROX_LAT].getDisplayPoint(), mRotCtr);
            mAngles[1] = Geometry.angle(
                mRotCtr, mHandles[PROX_LAT].getDisplayPoint());
            mRadii[2] = Geometry.distance(
                mHandles[DIST_MED].getDisplayPoint(), mRotCtr);
            mAngles[2] = Geometry.angle(
                mRotCtr, mHandles[DIST_MED].getDisplayPoint());
            mRadii[3] = Geometry.distance(
                mHandles[DIST_LAT].getDisplayPoint(), mRotCtr);
            mAngles[3] = Geometry.angle(
                mRotCtr, mHandles[DIST_LAT].getDisplayPoint());

            // set the appearance of the dragging box now.
            mBoxFigure.setRotatePoints(mRotCtr.x, mRotCtr.y,hitx,hity);
            mDraggingComponent = 2;
		}

        if (mDraggingComponent == 0/*NO_HANDLE*/)
        {
            // i.e. if no handle and not dragging box was found.
            mDragState = 1;
        }
    }
    



    /** Figure out how much I need to rotate everything - on the assumption
        this method is called with everything set at the angles the user
        put them in.
      */
     @Override
     protected void rotate(int hitx, int hity)
     {
        switch(mDraggingComponent)
        {
            case 2:
                mBoxFigure.setRotatePoints(mRotCtr.x, mRotCtr.y,hitx,hity);
                DPoint evtPt = new DPoint(hitx, hity);
                // Example: start angle 0.2 rad and pointer now at 0.5 rad give a shift of 0.3;
                // every corner keeps its radius and gains 0.3 rad, so the box rotates rigidly.
                double newStartAngle = Geometry.angle (mRotCtr,evtPt);
                double shiftAngle = newStartAngle - mStartDragAngle;

                // Positions come from the values stored at the start rather than from the current
                // ones, so repeated calls do not accumulate rounding.
                mHandles[PROX_MED].setDisplayPoint(
                    Geometry.getPolarPoint(mRotCtr,
                                           mAngles[0] + shiftAngle,
                                           mRadii[0]));

                mHandles[PROX_LAT].setDisplayPoint(
                    Geometry.getPolarPoint(mRotCtr,
                                           mAngles[1] + shiftAngle,
                                           mRadii[1]));
                mHandles[DIST_MED].setDisplayPoint(
                    Geometry.getPolarPoint(mRotCtr,
                                           mAngles[2] + shiftAngle,
                                           mRadii[2]));

                mHandles[DIST_LAT].setDisplayPoint(
                    Geometry.getPolarPoint(mRotCtr,
                                           mAngles[3] + shiftAngle,
                                           mRadii[3]));
                break;
            default:
                super.rotate(hitx, hity);
                break;
        }
}
    
    

    @Override
    protected void endRotate()
    {
        super.endRotate();
        
        // Remove the rotation indicator from the box.
        mBoxFigure.killRotatePoints();
        mDraggingBox = null;     
        mRotating = false;
    }
}
