/*
 * Draws the proximal piece of a toe total implant over an image view. The full constructor
 * registers the part, builds its handles and then sets where it starts. The no-argument
 * constructor does none of this, and positionFigureFromWizard leaves the figure as it is.
 */
package com.dranora.ortho.joint.toe.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class ToeTotProximalTemplate extends ToeTotTemplate {
    //**************************************************************
    //*
    //* CONSTRUCTORS
    //*
    //**************************************************************
    public ToeTotProximalTemplate(TemplatingView view, Prosthesis prosthesis) {
        // ToeProximal is the same name that ToeTotTemplateDB.getComponentName returns for proximal
        // field IDs and that ToeTotTemplateLib scans with.
        super(view, "ToeProximal", prosthesis);
		buildHandlesList();
		// start centred on the displayed image, rotated by -90 degrees
		URectangle pad = getDrawingModel().getDisplayImageArea();
		positionFigure(pad.getCenter(), Math.toRadians(-90));
	} //constructor
    //**************************************************************


    public ToeTotProximalTemplate() {
    } //constructor


    //**************************************************************
    //*
    //* PUBLIC INSTANCE METHODS
    //*
    //**************************************************************
    public void positionFigureFromWizard() {
    }  // positionFigureFromWizard
} //ToeTotProximalTemplate
