package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Template for the humeral head resurfacing component. It is initially placed at the center
 * of the displayed image area.
 */

public class ShoulderRsfTemplate extends JointTemplate
{
    /**
     * Constructor handles all components of the model
     */

    public ShoulderRsfTemplate( TemplatingView owner, Prosthesis prosthesis )
    {
        super( owner, "Humeral", prosthesis );

        buildHandlesList();

        // Set position:
        URectangle area = getDrawingModel().getDisplayImageArea();
        // The template starts at the centre of the displayed image area, turned 90 degrees, which
        // is converted to radians for positionFigure.
        positionFigure( area.getCenter(),  Math.toRadians(90));
    }

    /**
     * For restore mechanism; do not call or implement anything in this constructor
     */

    public ShoulderRsfTemplate()
    {
        super();
    }


    /**
     * The position set in the constructor is kept.
     */
    public void  positionFigureFromWizard(){}

}
