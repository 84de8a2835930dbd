package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class DomeCutter extends AbstractCutter {
	/**
	 * Release any system resources
	 */
	public void dispose() {
		super.dispose();
	}

	protected Area makeBladeArea(ULine knife, UPoint insidePoint) {
		UPoint center = knife.midPoint();
		// The knife is the circle's diameter, so the arc runs through both knife ends. A 20 mm
		// knife gives a radius of 10 centred on its midpoint.
		double radius = knife.getLength() / 2;

		UCircle cutCircle = new UCircle(radius, center);
		UPoint[] arc = cutCircle.getArc(knife.getStartPoint(), knife.getEndPoint(), false);
		GeneralPath bladePath = new GeneralPath();
		bladePath.moveTo((float) knife.getStartPoint().x, (float) knife.getStartPoint().y);
		for (int i = 0; i < arc.length; i++) {
			bladePath.lineTo((float) arc[i].x, (float) arc[i].y);
		}

		// get the segment extended way out one way
		UPoint wideE = knife.getStartPoint().extend(knife.getEndPoint(), ALMOST_INFINITY);
		UPoint wideS = knife.getEndPoint().extend(knife.getStartPoint(), ALMOST_INFINITY);

		// find the ray coming out the other direction and extend that way out too
		UPoint close = knife.closestPoint(insidePoint);
		// The blade region is pushed toward the side holding insidePoint, so that side is what the
		// intersection keeps.
		double insideAng = close.angle(insidePoint);
		// The distance is the knife length times ALMOST_INFINITY. A 20 mm knife reaches 20000
		// units out.
		UPoint farE = wideE.polarPoint(insideAng, radius * 2 * ALMOST_INFINITY);
		UPoint farS = wideS.polarPoint(insideAng, radius * 2 * ALMOST_INFINITY);
		//go from the end of the arc to the wide start etc.
		bladePath.lineTo((float) wideE.x, (float) wideE.y);
		bladePath.lineTo((float) farE.x, (float) farE.y);
		bladePath.lineTo((float) farS.x, (float) farS.y);
		bladePath.lineTo((float) wideS.x, (float) wideS.y);
		bladePath.closePath();

		return new Area(bladePath);
	}
}
