package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class StraightCutter extends AbstractCutter {

	/**
	 * Release any system resources
	 */
	public void dispose() {
		super.dispose();
	}

	protected Area makeBladeArea(ULine knife, UPoint insidePoint) {
		// Radius only scales how far the region extends, the same way as in DomeCutter.
		double radius = knife.getLength() / 2;
		GeneralPath bladePath = new GeneralPath();
		bladePath.moveTo((float) knife.getStartPoint().x, (float) knife.getStartPoint().y);
		// No arc is added here, so the cut edge follows the straight knife line.
		bladePath.lineTo((float) knife.getStartPoint().x, (float) knife.getStartPoint().y);
		//knife goes point to point

		// get the segment extended way out one way
		UPoint wideE = knife.getStartPoint().extend(knife.getEndPoint(), ALMOST_INFINITY);
		UPoint wideS = knife.getEndPoint().extend(knife.getStartPoint(), ALMOST_INFINITY);

		// find the ray coming out the other direction and extend that way out too
		UPoint close = knife.closestPoint(insidePoint);
		// The region is pushed toward insidePoint's side of the knife, so the intersection keeps
		// that side.
		double insideAng = close.angle(insidePoint);
		UPoint farE = wideE.polarPoint(insideAng, radius * 2 * ALMOST_INFINITY);
		UPoint farS = wideS.polarPoint(insideAng, radius * 2 * ALMOST_INFINITY);
		//go from the knife out to the wide points and back
		bladePath.lineTo((float) wideE.x, (float) wideE.y);
		bladePath.lineTo((float) farE.x, (float) farE.y);
		bladePath.lineTo((float) farS.x, (float) farS.y);
		bladePath.lineTo((float) wideS.x, (float) wideS.y);
		bladePath.closePath();

		return new Area(bladePath);
	}


}
