package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Headless screw drawing with a fine pitch of 0.3 times the thread diameter. Its thread lines span
 * the hypotenuse of diameter and pitch.
 */
public class DynamicHipScrewDrawing extends ScrewDrawing
	{
	/** Constructor. */
	public DynamicHipScrewDrawing(int pHeadHandleNumber, int pTipHandleNumber, ScrewType pScrewType)
		{
		super(pHeadHandleNumber, pTipHandleNumber, pScrewType);
		}

	/**
	 * Gets the diameter of the screw shaft: the minimum head diameter.
	 * @param pScrewDiam the screw diameter. Not used here.
	 * @return the screw shaft diameter.
	 */
	@Override
	protected double getShaftDiameter(double pScrewDiam)
		{
		// The screw diameter is ignored, and the shaft equals the minimum head diameter.
		return getMinHeadDiam();
		}

	/**
	 * Gets horisontal length of the screw at the first line of the head. Always zero; this screw has no head.
	 * @return zero.
	 */
	@Override
	protected final double getHeadFlatRadius()
		{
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
	 * Gets horisontal length of the screw at the bottom line of the head, measured out from the centre of revolution.
	 * @return the same value as {@link #getHeadTopRadius()}.
	 */
	@Override
	protected final double getHeadBottomRadius()
		{
		// This always returns 0, because the top radius is 0.
		return getHeadTopRadius();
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
	 * Adds the thread profile to a generalPath containing the main screw profile path.
	 * @param pPath the path object to add threads to.
	 * @param pShaftTop the top of the screw shaft.
	 * @param pThreadDiam the thread diameter.
	 * @param pShaftLen the length of the screw shaft.
	 * @param pAngle the angle of the <u>shaft's centre line</u>.
	 * @param pPerpAngle the perpendicular (90°) angle of the shaft.
	 * @return the generalPath, after it has been modified.
	 */
	@Override
	protected Shape addThreads(GeneralPath pPath, DPoint pShaftTop, double pThreadDiam, double pShaftLen, 
		double pAngle, double pPerpAngle)
		{
		// These are pitch values for the DHS screw:
		double pitch = pThreadDiam * 0.3;
		double threadTop = pitch;

		if (isPartThreaded())
			{
			// Part threading keeps five pitches, not four. Thread diameter 10 gives pitch 3, so a
			// 60-long shaft gets threadTop 45 and lines at 57, 54, 51 and 48.
			threadTop = pShaftLen - pitch * 5;
			// Ensure there is always some screw thread, fall back to full screw:
			if (threadTop < pitch)
				{
				threadTop = pitch;
				}
			}
		// The lean ratio pitch/diameter is fixed at 0.3 here.
		double threadAngle = pPerpAngle - THREAD_ANGLE * pitch / pThreadDiam;
		// Ensure we make use of the hypotenuse:
		double threadLen = Math.sqrt(pThreadDiam * pThreadDiam + pitch * pitch);
		// The thread diameter must be positive, because a zero pitch never advances the loop.
		for (double threadPoint = pShaftLen - pitch; threadPoint > threadTop; threadPoint -= pitch)
			{
			DPoint threadOrigin = Geometry.getPolarPoint(pShaftTop, pAngle, threadPoint);
			// With diameter 10 and pitch 3, threadLen is sqrt(109), about 10.44. Half goes on each
			// side, so a line spans slightly more than the diameter.
			DPoint threadPoint1 = Geometry.getPolarPoint(threadOrigin, threadAngle, threadLen / 2);
			DPoint threadPoint2 = Geometry.getPolarPoint(threadOrigin, threadAngle, -(threadLen / 2));
			pPath.moveTo((float)threadPoint1.x, (float)threadPoint1.y);
			pPath.lineTo((float)threadPoint2.x, (float)threadPoint2.y);
			}
		return pPath;
		}
	}
