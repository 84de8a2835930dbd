package com.dranora.ortho.joint.ankle.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Fibula component of a total ankle. The wizard leaves it where it is, so the constructor sets its
 * only default placement.
 */
public class AnkleTotFibulaTemplate extends AnkleTotJointTemplate {
    public AnkleTotFibulaTemplate(TemplatingView view, Prosthesis prosthesis) {
        super(view, "Fibula", prosthesis);

        buildHandlesList();

        URectangle pad = getDrawingModel().getDisplayImageArea();

        // Default location is half way across and 60% down the image area,
        // rotated by 90 degrees.
        positionFigure(
            pad.getPointFromRatio(0.5, 0.6),
            Math.toRadians(90)
        );
    }

    /**
     * This constructor builds no handles and does no positioning.
     */
    public AnkleTotFibulaTemplate() {
    }

    @Override
    public void positionFigureFromWizard() {
        // Nothing to do; the figure keeps its current position.
    }
}
