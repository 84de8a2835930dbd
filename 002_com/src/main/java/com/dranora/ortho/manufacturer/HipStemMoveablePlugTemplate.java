package com.dranora.ortho.manufacturer;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.HipJointWizard;
import com.dranora.util.DebugUtils;

import java.util.Iterator;

/**
 * A hip stem template with a plug that can be dragged along the stem.
 */

public class HipStemMoveablePlugTemplate extends HipStemTemplate {

    /**
     * Non-null only while the plug figure (component 102, FemoralPlug) is being dragged with the
     * left button. It is cleared at the end of every body drag.
     */
    private transient ProsthesisTemplateFigure mPlugFig;
    /**
     * Plug offset in mm along the figure's y axis. It is created at drag start and set back to
     * null once endBodyDrag records it. If it is still set at drag start, it is reused and the
     * offset is not measured again.
     */
    private transient UVector mDragVector;

    /** Display distance between the plug handle and the constrained hit point at drag start. */
    private transient double mPlugPosOffset;

    /**
     * Distance in user units between handles 1 and 4, taken on restore; NaN means none is pending.
     * setFigure consumes it for the plug figure and sets it back to NaN.
     */
    private transient double mRestoredPlugPosOffsetU = Double.NaN;


    public HipStemMoveablePlugTemplate(TemplatingView view, Prosthesis prosthesis) {
        super(view, prosthesis);
    }

    public HipStemMoveablePlugTemplate() {
        super();
    }

    public void restoreToAction(Object action) {
        super.restoreToAction(action);
        // The distance is taken only when none is pending, so a second restore before setFigure
        // keeps the first value.
        if (Double.isNaN(mRestoredPlugPosOffsetU)) {
            UPoint invUPoint = mHandles[1].getUserPoint();
            UPoint custUPoint = mHandles[4].getUserPoint();
            mRestoredPlugPosOffsetU = invUPoint.distance(custUPoint);
        }
    }

    protected void startBodyDrag(boolean shiftDown, boolean withRightButton,
                                 int curSliceXPix, int curSliceYPix) {

        // Unless the plug figure was hit with the left button, we will drag the
        // whole prosthesis as usual.

        mPlugFig = null;
        Figure hitFig = getHitSlaveFigure(curSliceXPix, curSliceYPix);
        if (!withRightButton && hitFig != null && hitFig instanceof ProsthesisTemplateFigure) {
            int componentID = ((ProsthesisTemplateFigure) hitFig).getComponentID();
            if (componentID == 102) {
                mPlugFig = (ProsthesisTemplateFigure) hitFig;

                // Constraints are set up here because getConstrainedPoint is called below.
                initialiseConstraints();

                // Remember the original depth of the plug.

                if (mDragVector == null) {
                    mDragVector = new UVector();

                    DPoint constrained = getConstrainedPoint(new DPoint(curSliceXPix,
                                                                                curSliceYPix));
                    DPoint plugPos = getCustomHandle().getDisplayPoint();
                    mPlugPosOffset = plugPos.distance(constrained);
                }
            }
        }

        super.startBodyDrag(shiftDown, withRightButton, curSliceXPix, curSliceYPix);
    }

    protected void continueBodyDrag(boolean shiftDown, int curSliceXPix,
                                    int curSliceYPix) {
        if (mPlugFig != null) {
            DPoint constrained = getConstrainedPoint(new DPoint(curSliceXPix, curSliceYPix));

            Handle custH = getCustomHandle();
            DPoint invar = getInvariantHandle().getDisplayPoint();
            DPoint plugPos =
                constrained.polarPoint(invar.angle(custH.getDisplayPoint()), -mPlugPosOffset);

            // Constrained again because stepping back by the offset can carry the point past the
            // limit.
            plugPos = getConstrainedPoint(plugPos);
            custH.setDisplayPoint(plugPos);

            DPoint invarPt = getInvariantHandle().getDisplayPoint();
            Scaling model = getView().getScaling();
            double invToHitMM = model.pixToMm(Geometry.distance(invarPt, plugPos));
            // Depth is stored as negative y. For example, 40 px at 0.25 mm per px gives y = -10.
            mDragVector.setY(-invToHitMM);

            mPlugFig.updateDraggables(mDragVector);
            completeChange();
        }
        else {
            super.continueBodyDrag(shiftDown, curSliceXPix, curSliceYPix);
        }
    }

    protected void endBodyDrag(boolean shiftDown) {
        if (mPlugFig != null && mDragVector != null) {

            TemplatingView view = getView();

            MeasurementLaterality mLat =
                MeasurementLaterality.getMeasurementLaterality(getProsthesis().getProcedureLaterality());
            // Negated back to a positive depth, so y = -10 is recorded as 10 mm.
            view.getMeasurements().addMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, mLat,
                                                  view, HipJointWizard.FEMORAL_PLUG_DEPTH_LABEL,
                                                  -mDragVector.getY(),
                                                  uncalSpace());
            mDragVector = null;
        }
        super.endBodyDrag(shiftDown);
        // No plug drag is in progress any more.
        mPlugFig = null;
    }

    protected void setFigure(TemplateDBRecord record, ProsthesisTemplateFigure fig,
                             BodyAxis bodyAxis) {
        super.setFigure(record, fig, bodyAxis);
        Scaling scalingModel = getView().getScaling();

        if (fig.getComponentID() == 102 &&
            !Double.isNaN(mRestoredPlugPosOffsetU)) {
            // The restored user-unit distance is applied as the plug depth in mm, once only.
            double plugDepthMM = scalingModel.usrToMm(mRestoredPlugPosOffsetU);
            fig.updateDraggables(new UVector(0., -plugDepthMM));
            mRestoredPlugPosOffsetU = Double.NaN;
        }

        // Place the custom handle at the figure's plug depth along the stem axis.

        Handle cust = getCustomHandle();
        UPoint movement = getMovementHandle().getUserPoint();
        UPoint invar = getInvariantHandle().getUserPoint();
        MPoint position = fig.getPosition();
        // The figure's y is the negated depth in mm. For example, y = -10 becomes a 10 mm distance
        // in user units.
        double plugDepth = scalingModel.mmToUsr(-position.getY());
        // When the invariant and movement handles coincide there is no axis angle, so the custom
        // handle is left where it is.
        if (!invar.isCloseTo(movement)) {
            UPoint plugLoc = invar.polarPoint(invar.angle(movement), plugDepth);
            cust.setUserPoint(plugLoc);
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN,
                               "HipStemMoveablePlugTemplate.setFigure() pos=" + position +
                               ", cust=" + cust.getDisplayPoint());
        }
    }

    /**
     * Returns the constrained position for the prosthesis handle that was
     * dragged.
     *
     * @param hit The actual cursor position.
     * @return The constrained prosthesis-handle position.
     */
     protected DPoint getConstrainedPoint(DPoint hit) {
         DPoint constrained = super.getConstrainedPoint(hit);

         // While the plug is dragged, keep it from passing the rotation handle
         // towards the reference handle.

         if (mPlugFig != null) {
             DPoint ref = mHandles[0].getDisplayPoint();
             DPoint rot = mHandles[2].getDisplayPoint();
             // Snaps to the rotation handle when the point lies between the rotation and reference
             // handles, or beyond the reference handle.
             if (constrained.isBetween(rot, ref) || ref.isBetween(constrained, rot)) {
                 constrained.setLocation(rot);
             }
         }
         return constrained;
     }


    /**
     * Records the plug depth, sets the plug figure to it and positions the
     * stem figure using the specified reference point and angle.
     *
     * @param invariantPoint The point at which the component's base contacts
     * bone.
     * @param refAngle The angle of the neck or axis line in radians.
     * @param plugDepthMM The plug depth in mm.
     */
    protected void positionFigure(UPoint invariantPoint, double refAngle,
                                  double plugDepthMM) {
        // Records the depth, then sets the first figure with component 102, then positions the
        // whole figure. Without a plug figure only the measurement and the position change.
        Measurements meas = getView().getMeasurements();
        MeasurementLaterality mLat = MeasurementLaterality.getMeasurementLaterality(getProsthesis().getProcedureLaterality());
        meas.addMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, mLat, getView(),
                            HipJointWizard.FEMORAL_PLUG_DEPTH_LABEL,
                            plugDepthMM, uncalSpace());
        ProsthesisTemplateFigure fig = null;
        Iterator i = mFigureList.iterator();
        while (i.hasNext()) {
            Object curr = i.next();
            if (curr instanceof ProsthesisTemplateFigure &&
                ((ProsthesisTemplateFigure)curr).getComponentID() == 102) {

                fig = (ProsthesisTemplateFigure)curr;
                break;
            }
        }

        if (fig != null){
            fig.updateDraggables(new UVector(0., -plugDepthMM));
        }

        positionFigure(invariantPoint, refAngle);
    }
}
