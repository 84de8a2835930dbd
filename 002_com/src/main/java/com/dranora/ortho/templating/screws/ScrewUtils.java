package com.dranora.ortho.templating.screws;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UEllipse;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.templating.screws.drawings.CancellousScrewDrawing;
import com.dranora.ortho.templating.screws.drawings.CorticalScrewDrawing;
import com.dranora.ortho.templating.screws.drawings.DHSHelicalBladeDrawing;
import com.dranora.ortho.templating.screws.drawings.DynamicHipScrewDrawing;
import com.dranora.ortho.templating.screws.drawings.GenericScrewDrawing;
import com.dranora.ortho.templating.screws.drawings.ScrewDrawing;
import com.dranora.ortho.templating.screws.drawings.TwistedBladeScrewDrawing;
import com.dranora.util.DebugUtils;

// Miscellaneous utilities for handling screws.
// Should not be instantiated or subclassed.
public final class ScrewUtils
	{
	// The length of the polar line used in finding the ellipse edge point, as a multiple of the distance from the
	// ellipse centre point to the end of its semi-major axis.
	private static byte MAX_DISTANCE_MULTIPLIER = 2;

	// Should not be instantiated.
	private ScrewUtils()
		{
		// The throw also blocks instantiation through reflection, which a private constructor
		// alone does not stop.
		throw new AssertionError("Should not be instantiated.");
		}

	/**
	 * Method returns an appropriate screw drawing for the specified screw type parameter. When the generic screws
	 * debug signature is active, a generic drawing is always returned.
 	 * @param pType the screw type.
 	 * @param pHeadHandleNumber handle number for the screw head handle.
 	 * @param pTipHandleNumber handle number for the screw tip handle.
 	 * @return a new screw drawing (unsized).
 	 */
	public static ScrewDrawing getDrawingFromType(ScrewType pType, int pHeadHandleNumber, int pTipHandleNumber)
		{
		// This check comes first, so while the debug signature is active it overrides every screw
		// type, including the ones matched below.
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_GENERIC_SCREWS))
			{
			return new GenericScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		// Several types share one drawing class. The type is still passed on, so the drawing can
		// tell them apart.
		if (pType == ScrewType.CORTICAL)
			{
			return new CorticalScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if ((pType == ScrewType.CORTICAL_LOCKING) || (pType == ScrewType.CORTICAL_LOCKING_VARIABLE_ANGLE))
			{
			return new CorticalScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if ((pType == ScrewType.CORTICAL_SHAFT) || (pType == ScrewType.NAIL_LOCKING_SCREW))
			{
			return new CorticalScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if (pType == ScrewType.CANCELLOUS_FULL)
			{
			return new CancellousScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if (pType == ScrewType.CANCELLOUS_SHAFT)
			{
			return new CancellousScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if (pType == ScrewType.TWISTED_BLADE)
			{
			return new TwistedBladeScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if (pType == ScrewType.DHS)
			{
			return new DynamicHipScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		if (pType == ScrewType.DHS_HELICAL_BLADE)
			{
			return new DHSHelicalBladeDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
			}
		// Any type not matched above falls back to the generic drawing. That includes a null type,
		// because every == test fails for null.
		return new GenericScrewDrawing(pHeadHandleNumber, pTipHandleNumber, pType);
		}
		
	/**
	 * Gets the point on an ellipse with its centre at pCentrePoint with a semi-minor axis length of parameter 
	 * pSemiMinorAxis and with a semi-major axis length of parameter pSemiMajorAxis, chosen from the angle of a
	 * polar line drawn from the centre point at angle pAngle.
	 * @param pCentrePoint the centre point of the ellipse.
	 * @param pSemiMinorAxis length of the ellipse's semi-minor axis.
	 * @param pSemiMajorAxis length of the ellipse's semi-major axis.
	 * @param pAngle the angle of the polar line to use in determining the edge point.
	 * @return the point on the ellipse's edge.
	 * @throws NullPointerException when pCentrePoint is <code>null</code>.
	 */
	public static DPoint polarEllipsePoint(DPoint pCentrePoint, double pSemiMinorAxis, double pSemiMajorAxis,
		double pAngle) throws NullPointerException
		{
		// The explicit check gives a clear message before any coordinate is read from the centre
		// point.
		if (pCentrePoint == null)
			{
			throw new NullPointerException("Arguments cannot be null.");
			}
		
		// UEllipse takes the semi-major axis first, which is the reverse of this method's
		// parameter order.
		UEllipse screwBodyEllipse = new UEllipse(pSemiMajorAxis, pSemiMinorAxis, 
			new UPoint(pCentrePoint.getX(), pCentrePoint.getY()));

		// Create a polar line segment of an appropriate length from the centre point:
		DPoint eastPoint = new DPoint(pCentrePoint.getX() + pSemiMajorAxis, pCentrePoint.getY());
		// The line is twice the semi-major length, e.g. 5 gives 10. When the semi-major axis is
		// the longer one, the line end lies beyond the ellipse edge.
		double maxDistance = Geometry.distance(pCentrePoint, eastPoint) * MAX_DISTANCE_MULTIPLIER;
		DPoint maxIntersectPoint = Geometry.getPolarPoint(pCentrePoint, pAngle, maxDistance);
		
		// The sign of this angle, not pAngle itself, picks the branch below. A negative angle
		// takes edge point [1] at angle - PI/2; otherwise edge point [0] at angle + PI/2 is used.
		double ellipseAngle = Geometry.angle(pCentrePoint, maxIntersectPoint);
		// The line segment drawn may be leaning to either the left or the right; return a point appropriate.
		DPoint returnPoint = new DPoint(ellipseAngle < 0 ? screwBodyEllipse.getEdgePoints(
			ellipseAngle - Math.PI / 2)[1] : screwBodyEllipse.getEdgePoints(
			ellipseAngle + Math.PI / 2)[0]);

		return returnPoint;
		}
	}
