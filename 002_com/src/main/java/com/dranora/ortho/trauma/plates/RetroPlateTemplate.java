package com.dranora.ortho.trauma.plates;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * A plate template that is initially placed at the top centre of the displayed image, rotated by 90 degrees.
 */
public class RetroPlateTemplate extends PlateTemplate {
    /**
     * Creates a new RetroPlateTemplate
     *
     * @param inView the TemplatingView being presented
     * @param name   the name of the template
     * @param proto  the Prosthesis that contains this template
     */
    public RetroPlateTemplate(TemplatingView inView, String name, Prosthesis proto) {
        super(inView, name, proto);

        URectangle inImage = getDrawingModel().getDisplayImageArea();
        // Anchors the figure at the horizontal midpoint of the display area, 0.05 below its top
        // edge, turned 90 degrees. For example, an area with x=2 and width 10 gives x=7.
        positionFigure(new UPoint(inImage.getX() + inImage.getWidth() / 2.0, inImage.getY() + 0.05), Math.toRadians(90.0));
    }

    /**
     * Restores me from a persistent store.
     */
    public RetroPlateTemplate() {
    }

}
