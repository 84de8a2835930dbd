/*
 * Radial part template that, when built from a view and a prototype, names itself "Radial", builds
 * its handles and places itself on the display image; positionFigureFromWizard does nothing.
 */
package com.dranora.ortho.joint.wrist.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class WristTotRadialTemplate extends WristTotJointTemplate
{
    //--------------------------------------------------------------------------
    // Constructors

    public WristTotRadialTemplate()
    {
        super();
    }

    public WristTotRadialTemplate(TemplatingView view, Prosthesis proto)
    {
        super(view, "Radial", proto);

        buildHandlesList();

        URectangle imageBox = getDrawingModel().getDisplayImageArea();
        // Places the figure at ratios 0.5 and 0.43 of the image area, turned 90 degrees, which is
        // about 1.5708 radians.
        positionFigure(imageBox.getPointFromRatio(0.5, 0.43), Math.toRadians(90.0));
    }

    public void positionFigureFromWizard()
    {
        return;
    }
}
