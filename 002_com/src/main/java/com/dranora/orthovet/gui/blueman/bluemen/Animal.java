/*
 * Gives the animal figures their body map by fixing the species to ANIMAL and turning each body
 * area and side into a hotspot position and outline. getHotspotLocation picks a base coordinate
 * for each area and passes it to getPoint. getPoint keeps the left side as it is, but mirrors a
 * right side across a 240-pixel span and moves it 100 pixels down, using the outline width from
 * getHotspotArea. getHotspotArea returns a small ellipse for ALL and joints, a bone outline for
 * limb segments and the girdles, and a rectangle for the full spine. Subclasses narrow this by
 * answering only some areas.
 */
package com.dranora.orthovet.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;
import com.dranora.ortho.gui.blueman.bluemen.BoneShape;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * Base class for all animals
 *
 */
public abstract class Animal extends Blueman
{
	
	/**
	 * Each name serves as the figure identifier and as the prefix of the resource keys that the
	 * subclasses read.
	 */
	public static final String BLUE_DOG_NAME = "blue_dog";
	public static final String RED_DOG_NAME = "red_dog";
	public static final String GREEN_DOG_NAME = "green_dog";


	public Animal(
			String bluemanName,
			LifeStage lifeStage,
			ProcedureType procedureType,

			String name, 
			String tooltip,

			Image bluemanImage,

			Icon ordinaryIcon, 
			Icon selectedIcon, 
			Icon rolloverIcon, 

			Color ordinaryBkgd, 
			Color selectedBkgd, 
			Color rolloverBkgd)
	{
		super(
				bluemanName,
				Species.ANIMAL, 
				lifeStage,
				procedureType,

				name, 
				tooltip,

				bluemanImage,

				ordinaryIcon, 
				selectedIcon, 
				rolloverIcon,

				ordinaryBkgd, 
				selectedBkgd, 
				rolloverBkgd);
	}

	/**
	 * Any side other than RIGHT keeps the given coordinates. For RIGHT, the width is 12 only when
	 * the area is both ALL and a joint; in every other case it is the outline's bounds width minus
	 * 2. Example: a 10-wide outline at (128, 75) gives a width of 8, x = 240 - 136 = 104 and y =
	 * 175.
	 */
	protected Point getPoint(BodyArea bodyArea, ProcedureLaterality laterality, int x, int y)
	{
		int xEdited = 0, yEdited = 0;
		Shape shape = getHotspotArea(bodyArea, laterality);

		// right side is mirrored and drawn 100 pixels lower
		if(laterality == ProcedureLaterality.RIGHT)				
		{
			int width = 12;
			if(!bodyArea.isJoint() || bodyArea != BodyArea.ALL)
				width = shape.getBounds().width - 2;
			xEdited = 240 - (x + width);
			yEdited = y + 100;
		}
		else
		{
			xEdited = x;
			yEdited = y;
		}

		return new Point(xEdited, yEdited);
	}

	/**
	 * get Shape of original blueman (without laterality)
	 */
	public Shape getHotspotShape(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		// Unlike getHotspotArea, this ignores the side and gives NO_SHAPE to limb segments; only
		// ALL and joints get the 10 by 10 ellipse.
		Shape returnVal = Blueman.NO_SHAPE;
		if(bodyArea == BodyArea.ALL || bodyArea.isJoint())
			returnVal = new Ellipse2D.Float(0,0,10,10);
		return returnVal;
	}

	public Shape getHotspotArea(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		Shape returnVal = Blueman.NO_SHAPE;
		if(bodyArea == BodyArea.ALL || bodyArea.isJoint())
			returnVal = new Ellipse2D.Float(0,0,10,10);
		else
		{
			// Both offsets stay zero for areas not named below, and the check after the chain then
			// leaves NO_SHAPE; a width may be negative.
			int heightFromRefPoint = 0;
			int widthFromRefPoint = 0;
			if(bodyArea == BodyArea.UPPER_ARM)
			{
				heightFromRefPoint = 15;
				widthFromRefPoint = 6;
			}
			else
			if(bodyArea == BodyArea.LOWER_ARM)
			{
				heightFromRefPoint = 20;
				widthFromRefPoint = 4;
			}
			else
			if(bodyArea == BodyArea.THIGH)
			{
				heightFromRefPoint = 17;
				widthFromRefPoint = -2;
			}
			else
			if(bodyArea == BodyArea.LOWER_LEG)
			{
				heightFromRefPoint = 20;
				widthFromRefPoint = 12;
			}
			else
			if(bodyArea == BodyArea.HANDS)
			{
				heightFromRefPoint = 20;
				widthFromRefPoint = 2;
			}
			else
			if(bodyArea == BodyArea.FEET)
			{
				heightFromRefPoint = 20;
				widthFromRefPoint = -2;
			}
			else
			if(bodyArea == BodyArea.PELVIS)
			{
				heightFromRefPoint = 10;
				widthFromRefPoint = 10;
			}
			else
			if(bodyArea == BodyArea.SHOULDER_GIRDLE)
			{
				heightFromRefPoint = 10;
				widthFromRefPoint = -10;
			}
			else
			if(bodyArea == BodyArea.SPINE_FULL)
				returnVal = new Rectangle(0,0,60,5);

			// SPINE_FULL has already set a rectangle, so the first test keeps it. LEFT passes (0,
			// 0, width, height), and any other side swaps the two x arguments to give the mirrored
			// outline.
			if(returnVal == Blueman.NO_SHAPE && heightFromRefPoint != 0 && widthFromRefPoint != 0)
			{
				if(laterality == ProcedureLaterality.LEFT)
					returnVal = new BoneShape(0,0,widthFromRefPoint,heightFromRefPoint);
				else
					returnVal = new BoneShape(widthFromRefPoint,0,0,heightFromRefPoint);
			}
		}
		return returnVal;
	}

	public Point getHotspotLocation(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		// Any area not listed returns NO_LOCATION. Each listed area goes through getPoint, so the
		// right-side mirroring applies to all of them.
		Point returnVal = Blueman.NO_LOCATION;
		
		if(bodyArea == BodyArea.ALL)
			returnVal = getPoint(bodyArea, laterality, 85, 50);
		else
		if(bodyArea == BodyArea.HIP)
			returnVal = getPoint(bodyArea, laterality, 125, 52);
		else
		if(bodyArea == BodyArea.KNEE)
			returnVal = getPoint(bodyArea, laterality, 128, 75);
		else
		if(bodyArea == BodyArea.ANKLE)
			returnVal = getPoint(bodyArea, laterality, 134, 97);
		else
		if(bodyArea == BodyArea.SHOULDER)
			returnVal = getPoint(bodyArea, laterality, 38, 47);
		else
		if(bodyArea == BodyArea.ELBOW)
			returnVal = getPoint(bodyArea, laterality, 53, 77);
		else
		if(bodyArea == BodyArea.WRIST)
			returnVal = getPoint(bodyArea, laterality, 52, 102);
		else
		if(bodyArea == BodyArea.SHOULDER_GIRDLE)
			returnVal = getPoint(bodyArea, laterality, 44, 37);
		else
		if(bodyArea == BodyArea.PELVIS)
			returnVal = getPoint(bodyArea, laterality, 116, 40);
		else
		if(bodyArea == BodyArea.SPINE_FULL)
			returnVal = getPoint(bodyArea, laterality, 55, 40);
		else
		if(bodyArea == BodyArea.UPPER_ARM)
			returnVal = getPoint(bodyArea, laterality, 44, 57);
		else
		if(bodyArea == BodyArea.LOWER_ARM)
			returnVal = getPoint(bodyArea, laterality, 53, 82);
		else
		if(bodyArea == BodyArea.THIGH)
			returnVal = getPoint(bodyArea, laterality, 124, 57);
		else
		if(bodyArea == BodyArea.LOWER_LEG)
			returnVal = getPoint(bodyArea, laterality, 128, 82);
		else
		if(bodyArea == BodyArea.HANDS)
			returnVal = getPoint(bodyArea, laterality, 53, 120);
		else
		if(bodyArea == BodyArea.FEET)
			returnVal = getPoint(bodyArea, laterality, 139, 120);
		return returnVal;
	}

}
