/*
 * Changes the base nail template's placement: after the base constructor runs, it positions the
 * figure turned 90 degrees. The no-argument constructor skips this step.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class RetroIMNailTemplate extends IMNailTemplate
    {
    public RetroIMNailTemplate(TemplatingView viewer, String titleString, Prosthesis prosthesis)
        {
        super(viewer, titleString, prosthesis);
        
        URectangle pad = getDrawingModel().getDisplayImageArea();
        // For an area with x 0, width 2 and y 0, the point is (1.0, 0.05).
        positionFigure(new UPoint(pad.getX() + pad.getWidth()/2.0, pad.getY() + 0.05), Math.toRadians(90.0));
        }

    public RetroIMNailTemplate()
        {
        }
    }
