package com.dranora.ortho.joint.elbow.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/** the radial component template display figure of an elbow total
 */
public class ElbowTotRadialTemplate extends ElbowTotJointTemplate
{

    /** Construct an elbow total radial template figure
     * Builds all handles and positions the figure within the display image area
     * @param view The view to which the figure ultimately will be added
     * @param mProsthesis the prosthesis the template belongs to
     */
    public ElbowTotRadialTemplate(TemplatingView view, Prosthesis mProsthesis) {
        super(view, "Radial",mProsthesis);
        buildHandlesList();

        // set the figure to math center and vertical angle
        URectangle pad = this.getDrawingModel().getDisplayImageArea();
        // Ratio (0.4, 0.5) is 40% across and halfway down the display image area. 90 degrees
        // becomes about 1.571 radians.
        positionFigure(pad.getPointFromRatio(0.4, 0.5), Math.toRadians(90.0));
    }

    /**
     * This constructor builds no handles and does no positioning.
     */
    public ElbowTotRadialTemplate() {}

    /// abstract service methods ///

    /** Position a new FreeTemplate figure from the figure alignment wizard
     */
    @Override
    public void positionFigureFromWizard()
    {}

}
