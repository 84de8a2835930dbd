/*
 * Provides the proximal metaphysis axis wizard for sagittal and transverse views, with 7 handle
 * slots passed to the parent. It seeds the handle layout from a point 1 cm along the shaft line
 * from its start and hands that point to the parent's initialiseHandles(UPoint) overload for the
 * actual placement. It reports the positions of handles 0 and 1 as the proximal outline and
 * answers true to isProximal.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

public class GenProxMetaphysisAxis
        extends AbstractGenMetaphysisAxis {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "gen_prox_metaphysis_axis";

    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));


    public GenProxMetaphysisAxis(AbstractDeformityPlanner planner,
                                 TemplatingView view,
                                 Integer interventionID,
                                 MeasurementLaterality laterality) {
        // Seven slots, fewer than the nine used by the diaphysis wizards.
        super(planner,
                WIZARD_I18N_NAME,
                view,
                7,
                interventionID,
                laterality);
    }


    public GenProxMetaphysisAxis() {
        super(WIZARD_I18N_NAME);
    }


    @Override
    public String toString() {
        return WIZARD_NAME;
    }


    @Override
    public BodyAxis[] getAppropriateAxis() {
        // A new two-element array is built on each call, so callers never share one instance.
        return new BodyAxis[]{BodyAxis.SAGITTAL, BodyAxis.TRANSVERSE};
    }

    @Override
    public final HelpContextElementID getHelpContextElementID() {
        return HelpContextElementID.PLANNING_WIZARDS_GEN_PROX_META_AXIS;
    }


    /**
     * Takes the first two handles and gives their points as the outline of the
     * bone
     *
     * @param isLeft set to true if handles are on the left
     * @return the points of the first two handles
     */
    @Override
    public UPoint[] calculateProximalOutline(boolean isLeft) {
        // left is treated the same as right

        final UPoint med = mHandles[0].getUserPoint();
        final UPoint lat = mHandles[1].getUserPoint();

        // The order is fixed whatever isLeft is: handle 0 first and handle 1 second.
        final UPoint[] pts = new UPoint[]{med, lat};

        return pts;
    }


    @Override
    protected boolean isProximal() {
        return true;
    }


    @Override
    protected void initialiseHandles() {
        // set positions of the handles (left/right) and update the figure
        final double cm = getView().getScaling().mmToUsr(10.0d);

        // Only the start point and the angle are taken from the shaft line.
        final ULine axis = getShaftLine(getAppropriateBone());
        final UPoint prox = axis.getStartPoint();
        final double distAng = axis.getAngle();

        // The seed point lies 1 cm along distAng from the shaft start; with cm = 10 that is 10
        // user units.
        final UPoint mid = Geometry.getPolarPoint(prox,
                distAng,
                1.0d * cm);

        // The parent overload positions the handles and is given only this seed point.
        initialiseHandles(mid);
    }
}
