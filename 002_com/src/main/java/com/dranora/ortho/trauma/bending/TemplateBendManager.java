/*
 * Declares what a bend manager supplies for one trauma template: its flexible outline body and
 * control skeleton, transforms and angle conversions between user and template space, placement
 * and orientation of the template, hole positions and angles, and building and updating the bent
 * drawing. AbstractHoleBender depends on it to convert lever hole angles into template-relative
 * offsets.
 */
package com.dranora.ortho.trauma.bending;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.mechanics.bendy.BasicControlSkeleton;
import com.dranora.mechanics.bendy.BasicFlexibleBody;
import com.dranora.ortho.geometry.GPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.templatedb.TemplateDrawing;

import java.awt.geom.NoninvertibleTransformException;

/**
 * Manages the data that goes along with bending a template.
 */
public interface TemplateBendManager extends MTLDisposable {
		
	// ===============================================================
	// accessing
	// ===============================================================
	public TraumaTemplate getTemplate();
	
	//special accessor for the trauma template bend manager
	public BasicFlexibleBody getOutlineBody();
	public double getToBoneAngle();
	public BasicControlSkeleton getControlEdge();
	
	
	public UPoint getRefPoint();

	public ItemPropertiesList getProsthesisPropertiesList();

	/**
	 * Makes the bent template the current item of its view.
	 */
	public void selectTemplate();

	/**
	 * Returns an OVTransform, the same type AbstractHoleBender uses to carry user positions into
	 * template coordinates.
	 */
	public OVTransform toUserSpaceTransform();

	public UPoint toTemplateSpace(GPoint ptUU);

	public double getTemplateToBoneAngle();

	/**
	 * Straightens the template again.
	 */
	public void removeBend();

	/**
	 * Goes back to the template's unbent outline.
	 */
	public void resetOutline();
	
	public double getTemplateAngleU();

	public double userToTemplateAngleAbs (double userAngle);

	/**
	 * AbstractHoleBender.createHoleMap passes in a hole angle already normalised relative to the
	 * first lever's angle, and stores the result as an AP or ML angle offset.
	 */
	public double userToTemplateAngleRel (double userAngle);

	public UPoint getEndPoint();

	public void positionTemplate (UPoint position);

	public void orientTemplate (double angle);

	public boolean isContralateral();

	public UPoint getHolePosition (TemplateHole hole);

	public double getHoleAngleTU (TemplateHole hole);

	// ===============================================================
	// drawing
	// ===============================================================
	
	public BendableTemplateDrawing makeBentTemplateDrawing (BasicFlexibleBody bendable) throws NoninvertibleTransformException;

	/**
	 * Takes WizLever instances, the same lever type from which AbstractHoleBender derives its hole
	 * offsets.
	 */
	public void updateBentState (TemplateDrawing drawing, UPoint reference, WizLever[] beckoners);
}
