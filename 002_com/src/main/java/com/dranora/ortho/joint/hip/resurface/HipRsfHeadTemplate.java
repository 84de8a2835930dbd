/*
 * Creates the template figure registered under the assembly name "Femoral" and places it at the
 * center of the drawing model's display image area. Its rotation is picked from the current X-ray
 * view and the prosthesis's procedure laterality.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class HipRsfHeadTemplate extends HipRsfTemplate {
    
    public HipRsfHeadTemplate(TemplatingView aView, Prosthesis aProsthesis) {
        super(aView, "Femoral", aProsthesis);
        double degrees = 90;
        XrayView xView = aView.getCurrentXrayView();
        ProcedureLaterality pLat = aProsthesis.getProcedureLaterality();
        // A transverse-axis view takes 90 degrees before laterality is looked at. AP with left or
        // PA with right gives 45, AP with right or PA with left gives 135, and any other pairing
        // keeps 90.
        if (BodyAxis.getBodyAxis(xView) == BodyAxis.TRANSVERSE) {
            degrees = 90;
        } else if ((((xView == XrayView.PA) && (pLat == ProcedureLaterality.RIGHT)) ||
                  ((xView == XrayView.AP) && (pLat == ProcedureLaterality.LEFT)))) {
            degrees = 45;
        } else if ((((xView == XrayView.AP) && (pLat == ProcedureLaterality.RIGHT)) ||
                ((xView == XrayView.PA) && (pLat == ProcedureLaterality.LEFT)))) {
            degrees = 135;
        } else {
            degrees = 90;
        }
        URectangle pad = getDrawingModel().getDisplayImageArea();
        // positionFigure takes radians, so 45 degrees becomes about 0.785.
        double radians = Math.toRadians(degrees);
        positionFigure(pad.getCenter(), radians);
    }

    public HipRsfHeadTemplate() {
        super();
    }
    
}
