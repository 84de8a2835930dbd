/*
 * Abstract base for infant bluemen: it fixes the human species and infant life stage for the
 * Blueman constructor and supplies hotspot shapes and locations by body area. getHotspotArea gives
 * joints a circle and other areas a rectangle or BoneShape, mirroring limb bones by laterality.
 * getHotspotLocation maps each area to a coordinate pair passed to getPoint. Areas with no branch
 * fall back to NO_SHAPE or NO_LOCATION. InfantBlueman, InfantGreenman and InfantRedman override
 * these methods for some areas and call back into them for the rest.
 */
package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.geometry.DPoint;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * All Infant Bluemen are instances of this "mixin" class
 */
public abstract class Infant extends Blueman
{
	/**
	 * The life stage associated with the blueman
	 */
	protected static final LifeStage LIFESTAGE = LifeStage.INFANT;
	
	/**
	 * Constructor for creating the blueman.
	 */
	public Infant( String name, 
				   ProcedureType procedureType, 
				   String displayName, 
				   String tooltip, 
				   Image image, 
				   Icon icon,
				   Icon iconSelected, 
				   Icon iconRollover, 
				   Color backgroundColor, 
				   Color enabledColor, 
				   Color disabledColor
			)
	{
		// Species and life stage are fixed here, so subclasses pass only the procedure type,
		// names, images and colours.
		super(name, 
			  Species.HUMAN, 
			  LIFESTAGE, 
			  procedureType, 
			  displayName, 
			  tooltip, 
			  image, 
			  icon,
			  iconSelected, 
			  iconRollover, 
			  backgroundColor,
			  enabledColor,
			  disabledColor
			);
	}

	
	/**
	 * Get the shape of the blueman's hotspot region given a particular body area.
	 *  
	 * @param area The body area begin selected.
	 * @return The hotspot area associated with the region.
	 */
	public Shape getHotspotArea(BodyArea area, ProcedureLaterality laterality)
	{
		// Any area matched by no branch below, such as FULL_LEG, returns this default unchanged.
		Shape returnVal = NO_SHAPE;
				
		// The joint test runs first, so a joint area never reaches the bone table below.
		if (area.isJoint())
		{
			// joints use a circular hotspot
			returnVal = new Ellipse2D.Float(0f, 0f, 11f, 11f);
		}
		else
		{
			// define the length/depth of the selectable bone areas; the bone is mirrored
			// according to the laterality
			int point1 = 0, point2 = 0;
			
			// Limb branches only record two lengths; the BoneShape is built after the chain so
			// that it can be mirrored by laterality.
			if (area == BodyArea.UPPER_ARM)
			{
				point1 = 17;
				point2 = 18;
			}
			else if (area == BodyArea.LOWER_ARM)
			{
				point1 = 10;
				point2 = 11;
			}
			else if (area == BodyArea.THIGH)
			{
				point1 = 27;
				point2 = 4;
			}
			else if (area == BodyArea.LOWER_LEG)
			{
				point1 = 23;
				point2 = 3;
			}
			else if (area == BodyArea.HANDS)
			{
				point1 = 7;
				point2 = 3;
			}
			else if (area == BodyArea.FEET)
			{
				returnVal = new Rectangle(0, 0, 6, 7);
			}
			else if (area == BodyArea.PELVIS)
			{
				returnVal = new BoneShape(0, 2, 37, 2);
			}
			else if (area == BodyArea.SKULL_FACIAL)
			{
				returnVal = new Rectangle(0, 0, 10, 20);
			}
			else if (area == BodyArea.SHOULDER_GIRDLE)
			{
				returnVal = new BoneShape(0, 2, 12, 2);
			}
			else if (area == BodyArea.SPINE_FULL)
			{
				returnVal = new BoneShape(new DPoint(7, 0), new DPoint(14, 22), new DPoint(0, 44), new DPoint(7, 65), 0, 5);
			}
			else if (area == BodyArea.SPINE_CERVICAL || area == BodyArea.SPINE_LUMBAR)
			{
				returnVal = new BoneShape(2, 0, 2, 18);
			}
			else if (area == BodyArea.SPINE_THORACIC)
			{
				returnVal = new BoneShape(2, 0, 2, 25);
			}
			
			// Only the five limb branches set both values to non-zero, and they leave returnVal as
			// NO_SHAPE; every other branch has already set returnVal, so it skips this step.
			if (returnVal == NO_SHAPE && point1 != 0 && point2 != 0)
			{
				// For UPPER_ARM, LEFT gives BoneShape(0, 0, 18, 17) and any other laterality gives
				// BoneShape(18, 0, 0, 17), swapping the first and third arguments.
				if (laterality == ProcedureLaterality.LEFT)
				{
					returnVal = new BoneShape(0, 0, point2, point1);
				}
				else
				{
					returnVal = new BoneShape(point2, 0, 0, point1);
				}
			}
		}
		
		return returnVal;
	}
	
	
	/**
	 * Get the location of the blueman during selection at a given BodyArea.
	 * 
	 * @param area The body area to be selected.
	 * @return The location of the blueman on the GUI.
	 */
	public Point getHotspotLocation(BodyArea area, ProcedureLaterality laterality)
	{		
		// Any area with no branch, such as FULL_LEG, returns NO_LOCATION; every matched area
		// passes its coordinate pair and the laterality to getPoint.
		Point returnVal = NO_LOCATION;
		
		if (area == BodyArea.HIP)
		{
			returnVal = getPoint(area, laterality, 20, 133);
		}
		else if (area == BodyArea.KNEE)
		{
			returnVal = getPoint(area, laterality, 25, 172);
		}
		else if (area == BodyArea.SHOULDER)
		{
			returnVal = getPoint(area, laterality, 26, 62);
		}
		else if (area == BodyArea.SHOULDER_GIRDLE)
		{
			returnVal = getPoint(area, laterality, 14, 62);
		}
		else if (area == BodyArea.ELBOW)
		{
			returnVal = getPoint(area, laterality, 55, 83);
		}
		else if (area == BodyArea.WRIST)
		{
			returnVal = getPoint(area, laterality, 77, 101);
		}
		else if (area == BodyArea.ANKLE)
		{
			returnVal = getPoint(area, laterality, 28, 208);
		}
		else if (area == BodyArea.PELVIS)
		{
			returnVal = getPoint(area, laterality, 0, 128);
		}
		else if (area == BodyArea.UPPER_ARM)
		{
			returnVal = getPoint(area, laterality, 45, 69);
		}
		else if (area == BodyArea.LOWER_ARM)
		{
			returnVal = getPoint(area, laterality, 63, 93);
		}
		else if (area == BodyArea.THIGH)
		{
			returnVal = getPoint(area, laterality, 20, 145);
		}
		else if (area == BodyArea.LOWER_LEG)
		{
			returnVal = getPoint(area, laterality, 23, 184);
		}
		else if (area == BodyArea.HANDS)
		{
			returnVal = getPoint(area, laterality, 84,  112);
		}
		else if (area == BodyArea.FEET)
		{
			returnVal = getPoint(area, laterality, 28,  220);
		}
		else if (area == BodyArea.SKULL_FACIAL)
		{
			returnVal = getPoint(area, laterality, 0,  5);
		}
		else if (area == BodyArea.SPINE_CERVICAL || area == BodyArea.SPINE_FULL)
		{
			// SPINE_CERVICAL and SPINE_FULL share the pair (0, 67). InfantBlueman and InfantRedman
			// return NO_LOCATION for SPINE_FULL without calling this method, and InfantGreenman
			// does the same for the cervical, thoracic and lumbar spine.
			returnVal = getPoint(area, laterality, 0,  67);
		}
		else if (area == BodyArea.SPINE_THORACIC)
		{
			returnVal = getPoint(area, laterality, 0,  85);
		}
		else if (area == BodyArea.SPINE_LUMBAR)
		{
			returnVal = getPoint(area, laterality, 0,  110);
		}
		
		return returnVal;
	}
}
