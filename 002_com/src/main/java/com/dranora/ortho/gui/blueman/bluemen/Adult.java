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
 * Base for adult human figures. It fixes species HUMAN and life stage ADULT, and subclasses choose
 * the procedure type.
 */
public abstract class Adult extends Blueman {
	//
	//	CLASS MEMBERS
	//
	protected static final LifeStage	LIFESTAGE					= LifeStage.ADULT;


	/**
	 * Constructor.
	 * 
	 * @param _archiveString
	 * @param _procedureType
	 * @param _name
	 * @param _tooltip
	 * @param _desImage
	 * @param _icon
	 * @param _icSelect
	 * @param _icRollover
	 * @param _color1
	 * @param _color2
	 * @param _color3
	 */
	public Adult ( String _archiveString, ProcedureType _procedureType, String _name, String _tooltip, Image _desImage,
	      Icon _icon, Icon _icSelect, Icon _icRollover, Color _color1, Color _color2, Color _color3 ) {

		super( _archiveString, Species.HUMAN, LIFESTAGE, _procedureType, _name, _tooltip, _desImage, _icon, _icSelect,
		      _icRollover, _color1, _color2, _color3 );

	}


	/**
	 * Given a body area, return a shape that describes it rather precisely.
	 * Present this bone with the shape that best describes it.
	 * One of the things we'll need to consider: metal.
	 * Where is IS and where SHOULD it be.
	 * 
	 * @param _area
	 * @param _leftRight
	 * @return
	 */
	@Override
	public Shape getHotspotArea (BodyArea _area, ProcedureLaterality _leftRight) {
		// Any area not matched below gets NO_SHAPE.
		Shape returnVal = NO_SHAPE;

		// Joints get a fixed 10x10 ellipse whatever the laterality.
		if ( _area.isJoint() ) {
			//it's an impossibly small bone
			returnVal = new Ellipse2D.Float (0,0, 10, 10 );
		}
		else {
			//it's a body part of some size
			int length = 0;
			// Length and width stay 0 unless the area is a limb segment. The check after the chain
			// relies on that.
			int width = 0;
			if ( _area == BodyArea.UPPER_ARM ) {
				length = 13;
				width = 20;
			}
			else if ( _area == BodyArea.LOWER_ARM ) {
				length = 9;
				width = 18;
			}
			else if ( _area == BodyArea.THIGH ) {
				length = 49;
				width = 16;
			}
			else if ( _area == BodyArea.LOWER_LEG ) {
				length = 34;
				width = 9;
			}
			else if ( _area == BodyArea.HANDS ) {
				length = 7;
				width = 10;
			}
			else if ( _area == BodyArea.FEET ) {
				length = 10;
				width = 5;
			}
			//FIXME: Are there any other body parts that would fall into this area?
			else if ( _area == BodyArea.PELVIS ) {
				// Pelvis, skull and spine shapes are fixed and ignore laterality.
				returnVal = new BoneShape (0, 2, 37, 2);
			}
			else if (_area == BodyArea.SKULL_FACIAL) {
				returnVal = new Rectangle (0,0,10,20);
			}

			// spine and all its variants
			else if ( _area == BodyArea.SHOULDER_GIRDLE ) {
				returnVal = new BoneShape (0, 2, 17, 2);
			}
			else if ( _area == BodyArea.SPINE_FULL ) {
				returnVal = new BoneShape (new DPoint (7.0, 0), new DPoint (14.0, 20.0), new DPoint (0, 40.0),
				      new DPoint (7, 60), 0, 5.0);
			}
			else if ( _area == BodyArea.SPINE_CERVICAL || _area == BodyArea.SPINE_LUMBAR ) {
				returnVal = new BoneShape (2, 0, 2, 15);
			}
			else if ( _area == BodyArea.SPINE_THORACIC ) {
				returnVal = new BoneShape (2, 0, 2, 27);
			}

			// Only limb segments reach here. Left runs (0,0) to (width,length); right mirrors it
			// from (width,0) to (0,length). For example, a left thigh is BoneShape(0,0,16,49) and
			// a right one is BoneShape(16,0,0,49).
			if (returnVal == NO_SHAPE && length != 0 && width != 0) {
				if ( _leftRight == ProcedureLaterality.LEFT )
					returnVal = new BoneShape (0, 0, width, length);
				else
					// right side
					returnVal = new BoneShape (width, 0, 0, length);
			}

		}
		return returnVal;
	}


	/**
	 * Given a body area return the point on the initial viewport where the hotspot should be placed.
	 * It's a call to getPoint filling in the blanks.
	 * 
	 * @param _area The type of body area you want a hotspot location.
	 * @param _leftRight Which laterality.
	 * @return hotspot's location fo request specified by the arguments.
	 */
	@Override
	public Point getHotspotLocation (BodyArea _area, ProcedureLaterality _leftRight) {
		// Areas not listed below get NO_LOCATION.
		Point returnVal = NO_LOCATION;
		if ( _area == BodyArea.HIP ) {
			// Each branch hands getPoint a base x,y together with the laterality.
			returnVal = getPoint (_area, _leftRight, 19, 110);
		}
		else if ( _area == BodyArea.KNEE ) {
			// KNEE and FULL_LEG share one location, as do ELBOW and FULL_ARM below.
			returnVal = getPoint (_area, _leftRight, 39, 167);
		}
		else if ( _area == BodyArea.FULL_LEG ) {
			returnVal = getPoint (_area, _leftRight, 39, 167);
		}
		else if ( _area == BodyArea.SHOULDER ) {
			returnVal = getPoint (_area, _leftRight, 26, 42);
		}
		else if ( _area == BodyArea.SHOULDER_GIRDLE ) {
			returnVal = getPoint (_area, _leftRight, 18, 42);
		}
		else if ( _area == BodyArea.ELBOW ) {
			returnVal = getPoint (_area, _leftRight, 52, 59);
		}
		else if ( _area == BodyArea.FULL_ARM ) {
			returnVal = getPoint (_area, _leftRight, 52, 59);
		}
		else if ( _area == BodyArea.WRIST ) {
			returnVal = getPoint (_area, _leftRight, 79, 74);
		}

		else if ( _area == BodyArea.ANKLE ) {
			returnVal = getPoint (_area, _leftRight, 51, 213);
		}

		else if ( _area == BodyArea.PELVIS ) {
			// Midline areas use x = 0.
			returnVal = getPoint (_area, _leftRight, 0, 104);
		}
		else if ( _area == BodyArea.UPPER_ARM ) {
			returnVal = getPoint (_area, _leftRight, 43, 49);
		}
		else if ( _area == BodyArea.LOWER_ARM ) {
			returnVal = getPoint (_area, _leftRight, 68, 67);
		}
		else if ( _area == BodyArea.THIGH ) {
			returnVal = getPoint (_area, _leftRight, 30, 120);
		}
		else if ( _area == BodyArea.LOWER_LEG ) {
			returnVal = getPoint (_area, _leftRight, 44, 178);
		}
		else if ( _area == BodyArea.HANDS ) {
			returnVal = getPoint (_area, _leftRight, 90, 82);
		}
		else if ( _area == BodyArea.FEET ) {
			returnVal = getPoint (_area, _leftRight, 54, 224);
		}
		
		else if(_area == BodyArea.SKULL_FACIAL) {
			returnVal = getPoint (_area, _leftRight, 0, 5);
		}
		
		// spine and all its variants
		else if ( _area == BodyArea.SPINE_CERVICAL || _area == BodyArea.SPINE_FULL ) {
			// Full spine shares the cervical location here. Subclasses may override this.
			returnVal = getPoint (_area, _leftRight, 0, 48);
		}
		else if ( _area == BodyArea.SPINE_THORACIC ) {
			returnVal = getPoint (_area, _leftRight, 0, 63);
		}
		else if ( _area == BodyArea.SPINE_LUMBAR ) {
			returnVal = getPoint (_area, _leftRight, 0, 90);
		}
		
		return returnVal;
	}

}
