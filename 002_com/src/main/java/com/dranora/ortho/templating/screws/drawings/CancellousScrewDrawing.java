package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Cancellous profile: the shaft is sized from the head, not the thread, and the pitch is coarse at
 * 0.8 of the thread diameter.
 */
public class CancellousScrewDrawing extends ScrewDrawing
	{
	/** Constructor. */
	public CancellousScrewDrawing(int pHeadHandleNumber, int pTipHandleNumber, ScrewType pScrewType)
		{
		super(pHeadHandleNumber, pTipHandleNumber, pScrewType);
		}

	/**
	 * Gets the diameter of the screw shaft: half the minimum head diameter.
	 * @param pThreadDiam the screw thread diameter. Not used here.
	 * @return the screw shaft diameter.
	 */
	@Override
	protected double getShaftDiameter(double pThreadDiam)
		{
		// The thread diameter is ignored. A minimum head diameter of 6 gives a shaft of 3.
		return getMinHeadDiam() / 2;
		}

	/**
	 * Gets horisontal length of the screw at the first line of the head, measured out from the centre of revolution.
	 * @return the distance at the <i>first</i> configured height of the head.
	 * This value is less than {@link #getHeadTopRadius()}.
	 */
	@Override
	protected final double getHeadFlatRadius()
		{
		return getHeadTopRadius() * 0.8;
		}

	/**
	 * Gets horisontal length of the screw at the last point of the head, measured out from the centre of revolution.
	 * @return the distance for a flat head.
	 * This value is greater than {@link #getHeadFlatRadius()}.
	 */
	@Override
	protected final double getHeadTopRadius()
		{
		// With a minimum head diameter of 6 this is 3 + 1.6 = 4.6, which makes the flat radius
		// 3.68 and the bottom radius 4.14.
		return getMinHeadDiam() / 2 + 1.6;
		}

	/**
	 * Gets horisontal length of the screw at the bottom line of the head, measured out from the centre of revolution.
	 * @return the distance at the bottom of the head.
	 * This value is slightly less than {@link #getHeadTopRadius()} for a flat-ish visual profile.
	 */
	@Override
	protected final double getHeadBottomRadius()
		{
		return getHeadTopRadius() * 0.9;
		}

	/**
	 * Adds the thread profile to a generalPath containing the main screw profile path.
	 * @param pPath the path object to add threads to.
	 * @param pShaftTop the top of the screw shaft (where it meets the head).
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
		double threadLen = pThreadDiam / 2;
		// Thread pitch set at eighty percent of the thread diameter.
		double pitch = pThreadDiam * 0.8;
		double threadTop = pitch;

		if (isPartThreaded())
			{
			// Part threading keeps only the four pitches nearest the shaft end. Thread diameter 5
			// gives pitch 4, so a 40-long shaft gets threadTop 24 and lines at 36, 32 and 28.
			threadTop = pShaftLen - pitch * 4;
			// Ensure there is always some screw thread, fall back to full screw:
			if (threadTop < pitch)
				{
				// If the shaft is shorter than five pitches, the thread runs the whole shaft, just
				// as with full threading.
				threadTop = pitch;
				}
			}
		// Lines lean off the perpendicular by THREAD_ANGLE times pitch/diameter, a ratio of 0.8
		// here.
		double threadAngle = pPerpAngle - THREAD_ANGLE * pitch / pThreadDiam;
		// The thread diameter must be positive. A zero pitch never advances threadPoint, and it
		// also makes the angle above divide by zero. The strict > leaves no line at threadTop.
		for (double threadPoint = pShaftLen - pitch; threadPoint > threadTop; threadPoint -= pitch)
			{
			DPoint threadOrigin = Geometry.getPolarPoint(pShaftTop, pAngle, threadPoint);
			DPoint threadPoint1 = Geometry.getPolarPoint(threadOrigin, threadAngle, threadLen);
			DPoint threadPoint2 = Geometry.getPolarPoint(threadOrigin, threadAngle, -threadLen);
			// Each thread line starts its own subpath, so it is not joined to the profile outline.
			pPath.moveTo((float)threadPoint1.x, (float)threadPoint1.y);
			pPath.lineTo((float)threadPoint2.x, (float)threadPoint2.y);
			}
		return pPath;
		}
	}
