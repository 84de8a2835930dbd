/*
 * Draws the "FingerProximal" template figure: the constructor builds its handles and then places
 * the figure at the centre of the display image area, turned by -90 degrees.
 */
package com.dranora.ortho.joint.finger.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class FingerTotProximalTemplate extends FingerTotTemplate
{
    //--- Constructors ---
    
    public FingerTotProximalTemplate (TemplatingView view, Prosthesis prosthesis)
    {
        super(view, "FingerProximal", prosthesis);
        
        //Add figure specific handles
        this.buildHandlesList();
        
        //Position figure
        {
            URectangle pad;
            
            pad = this.getDrawingModel().getDisplayImageArea();
            
            // Math.toRadians(-90.0) is -π/2, about -1.5708 radians. This runs after the handles
            // are built.
            this.positionFigure(pad.getCenter(), Math.toRadians(-90.0));
        }
    }
    
    /**
     * Sets nothing beyond what the base class does by default.
     */
    public FingerTotProximalTemplate ()
    {
    
    }
    
    //--- Instance Methods ---

    /**
     * {@inheritDoc}
     */
    @Override
    public void positionFigureFromWizard()
    {
    }

}
