package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Headless helical blade drawing. The shaft is the full screw diameter, the length is drawn
 * shortened, and two curves stand in for threads.
 */
public class DHSHelicalBladeDrawing extends ScrewDrawing
	{
	// Shaft diameter stored by getShaftDiameter() for use when drawing the blade.
	private transient double mShaftDiam;
	
	/** Constructor. */
	public DHSHelicalBladeDrawing(int pHeadHandleNumber, int pTipHandleNumber, ScrewType pScrewType)
		{
		super(pHeadHandleNumber, pTipHandleNumber, pScrewType);
		}

	/**
	 * Gets the diameter of the screw shaft, which equals the screw diameter, and stores it for drawing the blade.
	 * @param pScrewDiam the screw diameter.
	 * @return the screw shaft diameter.
	 */
	@Override
	protected double getShaftDiameter(double pScrewDiam)
		{
		// addThreads reads mShaftDiam, so this method must run before it. Until it does, the field
		// is 0 and every blade offset collapses onto the axis. Being transient, the field is also
		// 0 again after deserialization.
		mShaftDiam = pScrewDiam * 1.0;
		return mShaftDiam; 
		}

	/**
	 * Gets horisontal length of the screw at the first line of the head. Always zero; this screw has no head.
	 * @return zero.
	 */
	@Override
	protected final double getHeadFlatRadius()
		{
		// The zero radii go together with hasHead() returning false.
		return 0;
		}

	/**
	 * Gets horisontal length of the screw at the last point of the head. Always zero; this screw has no head.
	 * @return zero.
	 */
	@Override
	protected final double getHeadTopRadius()
		{
		return 0;
		}

	/**
	 * Gets horisontal length of the screw at the bottom line of the head. Always zero; this screw has no head.
	 * @return zero.
	 */
	@Override
	protected final double getHeadBottomRadius()
		{
		return 0;
		}

	/**
	 * Method checks whether the screw drawing should be rendered with a head.
	 * @return <code>false</code>; this screw has no head.
	 */
	@Override
	protected boolean hasHead()
		{
		return false;
		}

	/**
	 * Method returns the length that this screw should be drawn with.
	 * @param pScrewLen the length of the screw's body.
	 * @return the drawn screw's body length, scaled by 60/75.
	 */
	@Override
	public double getDrawnLen(double pScrewLen)
		{
		// A 75-long screw is drawn 60 long, and a 100-long screw 80.
		return pScrewLen * 60 / 75;
		}

	/**
	 * Method renders the screw's tip.
	 * @param pPath the profile path to append the tip to.
	 * @param pAngle the angle of the screw.
	 * @param pDirection the direction in which the path creation is advancing.
	 * @param pRadius the shaft radius.
	 * @param pTop the top point of the shaft.
	 * @param pEnd the end point of the shaft.
	 * @throws IllegalArgumentException when the direction is neither downwards nor upwards.
	 */
	@Override
	protected void appendTip(GeneralPath pPath, double pAngle, 
		ScrewDrawing.PathDirection pDirection, double pRadius, DPoint pTop, DPoint pEnd)
		{
		// Angle perpendicular to the screw's centre line:
		double tipAngle = pAngle + Math.PI / 2;
		// The tip narrows to 0.8 of the shaft radius, e.g. radius 5 gives 4. Going down, the path
		// steps to the positive side and then back to pEnd.
		if (pDirection == DOWNWARDS)
			{
			DPoint polarPoint = pEnd.polarPoint(tipAngle, pRadius * 0.8);
			pPath.lineTo((float)polarPoint.x, (float)polarPoint.y);
			pPath.lineTo((float)pEnd.x, (float)pEnd.y);
			}
		else if (pDirection == UPWARDS)
			{
			DPoint polarPoint = pEnd.polarPoint(tipAngle, -pRadius * 0.8);
			pPath.lineTo((float)polarPoint.x, (float)polarPoint.y);
			// Going up, the path returns to the shaft top at the full radius on the negative side.
			polarPoint = Geometry.getPolarPoint(pTop, tipAngle, -pRadius);
			pPath.lineTo((float)polarPoint.x, (float)polarPoint.y);
			}
		else
			{
			// Any other direction, null included, is rejected.
			throw new IllegalArgumentException("Unknown path direction: " + pDirection);
			}
		}

	/**
	 * Adds the helical blade profile to a generalPath containing the main screw profile path.
	 * @param pPath the path object to add the blade to.
	 * @param pShaftTop the top of the screw shaft.
	 * @param pThreadDiam the thread diameter. Not used here.
	 * @param pShaftLen the length of the screw shaft.
	 * @param pAngle the angle of the <u>shaft's centre line</u>.
	 * @param pPerpAngle the perpendicular (90°) angle of the shaft.
	 * @return the generalPath, after it has been modified.
	 */
	@Override
	protected Shape addThreads(GeneralPath pPath, DPoint pShaftTop, double pThreadDiam, double pShaftLen, 
		double pAngle, double pPerpAngle)
		{
		// Drawing units per millimetre, taking the shaft as 75 millimetres long:
		double vuPerMm = pShaftLen / 75;

		// Measured from tip; length of the blade:
		double helicalBotLen = 20;
		// Point from which the helix bottom should be drawn:
		double helicalBot = pShaftLen - (helicalBotLen * vuPerMm);
		// Every shaft is treated as 75 mm, so the blade always covers the last 20/75 of it. A
		// 150-unit shaft gives vuPerMm 2 and a blade starting at 110.
		DPoint helicalAxisBot = Geometry.getPolarPoint(pShaftTop, pAngle, helicalBot);
		DPoint helicalAxisTip = Geometry.getPolarPoint(pShaftTop, pAngle, pShaftLen);
		
		// Perpendicular offset of the coil's root from the helical axis bottom:
		double coil1RootDiam = mShaftDiam * -0.4;
		// Perpendicular offset of the coil's tip from the helical axis tip:
		double coil1TipDiam = mShaftDiam * 0.1;
		// Handle size for the spline, 10 millimetres:
		double coilHandle = vuPerMm * 10;
		
		// Draw the first helical blade half:
		DPoint coilRootPoint = Geometry.getPolarPoint(helicalAxisBot, pPerpAngle, coil1RootDiam);
		// Each control point sits 10 mm along the axis from its end, so the curve leaves the root
		// and reaches the tip parallel to the shaft. With vuPerMm 2 the offset is 20 units.
		DPoint coilRootPointCtrlPt1 = Geometry.getPolarPoint(coilRootPoint, pAngle, coilHandle);
		DPoint coilTipPoint = Geometry.getPolarPoint(helicalAxisTip, pPerpAngle, coil1TipDiam);
		DPoint coilTipPointCtrlPt2 = Geometry.getPolarPoint(coilTipPoint, pAngle, -coilHandle);
		// With a shaft diameter of 10, the first half runs from 4 units on the negative side at
		// the root to 1 unit on the positive side at the tip.
		pPath.moveTo((float)coilRootPoint.x, (float)coilRootPoint.y);
		pPath.curveTo((float)coilRootPointCtrlPt1.x, (float)coilRootPointCtrlPt1.y, 
			(float)coilTipPointCtrlPt2.x, (float)coilTipPointCtrlPt2.y, (float)coilTipPoint.x, (float)coilTipPoint.y);
		
		// Second helical blade half:
		coil1RootDiam = mShaftDiam * 0.5;
		// The second half runs from 5 units positive at the root to 4 negative at the tip, so it
		// crosses the first half.
		coil1TipDiam = mShaftDiam * -0.4;
		coilRootPoint = Geometry.getPolarPoint(helicalAxisBot, pPerpAngle, coil1RootDiam);
		coilRootPointCtrlPt1 = Geometry.getPolarPoint(coilRootPoint, pAngle, coilHandle);
		coilTipPoint = Geometry.getPolarPoint(helicalAxisTip, pPerpAngle, coil1TipDiam);
		coilTipPointCtrlPt2 = Geometry.getPolarPoint(coilTipPoint, pAngle, -coilHandle);
		
		// The second half is traced tip to root, with its control points taken in reverse, so both
		// halves form one continuous subpath.
		pPath.lineTo((float)coilTipPoint.x, (float)coilTipPoint.y);
		pPath.curveTo((float)coilTipPointCtrlPt2.x, (float)coilTipPointCtrlPt2.y, 
			(float)coilRootPointCtrlPt1.x, (float)coilRootPointCtrlPt1.y, (float)coilRootPoint.x, 
			(float)coilRootPoint.y);
		
		return pPath;
		}
	}
