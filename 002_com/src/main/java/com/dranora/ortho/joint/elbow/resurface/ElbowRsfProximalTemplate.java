/*
 * Template figure for the proximal side of an elbow resurfacing joint. The full constructor
 * registers it as "ElbowProximal", builds its handles and places it on the image; the no-argument
 * constructor does only the superclass setup.
 */
package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class ElbowRsfProximalTemplate extends ElbowRsfJointTemplate {

    public ElbowRsfProximalTemplate(TemplatingView viewPad, Prosthesis prosthesis) {
        super(viewPad, "ElbowProximal", prosthesis);
        
        /* Build the handle list. */
        buildHandlesList();

        URectangle area = getDrawingModel().getDisplayImageArea();
        // Placed at the area point for ratios 0.5 and 0.55, turned by -90 degrees converted to
        // radians.
        positionFigure(area.getPointFromRatio(0.5, 0.55), Math.toRadians(-90.0));
    }

    public ElbowRsfProximalTemplate() {
        super();
    }

    @Override
    public void positionFigureFromWizard() {
    }

}
