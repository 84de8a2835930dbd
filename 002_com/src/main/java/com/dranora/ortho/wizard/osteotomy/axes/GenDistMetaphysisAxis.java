/*
 * Builds a generic distal metaphysis axis with seven handles for the sagittal and transverse axes.
 * It reports itself as the distal definer and gives handles 0 and 1, in that order, as its distal
 * outline. Handle placement is passed to the superclass's point-based setup at a spot 1 cm back
 * from the shaft's distal end.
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

public class GenDistMetaphysisAxis extends AbstractGenMetaphysisAxis {
    private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "gen_dist_metaphysis_axis";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString("gen_dist_metaphysis_axis"));


    public GenDistMetaphysisAxis(AbstractDeformityPlanner planner, TemplatingView view, Integer id, MeasurementLaterality laterality) {
        // Seven handle slots are allocated for the superclass layout.
        super(planner, WIZARD_I18N_NAME, view, 7, id, laterality);
    }

    public GenDistMetaphysisAxis() {
        super(WIZARD_I18N_NAME);
    }

    public String toString() {
        return WIZARD_NAME;
    }

    public BodyAxis[] getAppropriateAxis() {
        return new BodyAxis[] {BodyAxis.SAGITTAL, BodyAxis.TRANSVERSE};
    }

    public final HelpContextElementID getHelpContextElementID() {
        return (HelpContextElementID.PLANNING_WIZARDS_GEN_DIST_DIA_AXIS);
    }

    public UPoint[] calculateDistalOutline(boolean isLeft) {
        // The outline is just the two-point segment from handle 0 to handle 1, read fresh on each
        // call.
        UPoint med = mHandles[0].getUserPoint();
        UPoint lat = mHandles[1].getUserPoint();

        return new UPoint[] {med, lat};
    }

    protected boolean isProximal() {
        // Returning false marks this definer as the distal one for the shared superclass logic.
        return false;
    }

    protected void initialiseHandles() {
        double cm = getView().getScaling().mmToUsr(10.0);
        ULine axis = getShaftLine(getAppropriateBone());
        UPoint dist = axis.getEndPoint();

        double distAng = axis.getAngle();
        // mid lies 1 cm back from the shaft's distal end along the shaft angle (cm is user units
        // per 10 mm).
        UPoint mid = Geometry.getPolarPoint(dist, distAng, -1.0 * cm);

        // The single-point overload lays out all handles around mid.
        initialiseHandles(mid);
    }
}
