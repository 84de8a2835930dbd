/*
 * Tracks the zoom of the image shown on a draw pad as either an explicit percentage or a
 * size-to-fit mode, and turns that state into pixel geometry. setZoom takes a positive percentage
 * or a negative command code and updates the shared percentage and fit flag. getEffectiveZoom and
 * getDisplayImageAreaD read that state back. Zoom limits and step size come from the drawing
 * model's full image size, and fit values come from the pad's viewport and workspace rectangle, so
 * every computation needs the pad to have a drawing model.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.ZoomManagerInterface;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.DebugUtils;

import java.awt.Dimension;

public class ZoomManager 
		implements ZoomManagerInterface,MTLDisposable
{
	private DrawPad		mImageDrawPad;
	/**
	 * -1 marks that no zoom has been chosen yet; getEffectiveZoom seeds a real value the first
	 * time it sees a negative.
	 */
	private double		mZoomPcnt = -1;
	private boolean     mSizeToFit; // set via prefs
	/**
	 * The last computed fit percentage. It is reported as the effective zoom while in fit mode,
	 * and the -400 toggle compares the explicit zoom against it.
	 */
	private double mZoom2FitPercentage;
	
	/**
	 * Number of equal steps between getMinimum and getMaximum, used by zoom in and zoom out.
	 */
	private static final int ZOOM_INCREAMENT_COUNT = 8;
	
	public ZoomManager(DrawPad imagePad, ImagePanel imageLayer)
	{
		mImageDrawPad = imagePad;
		mSizeToFit = OVPreferences.getStartSizeToFit(); // the default

	}
	
	public void setZoom(double zoom)
	{		
		int minimum = getMinimum();
		int maximum = getMaximum();
		if (zoom > 0)
		{
			// Passing the current percentage again still counts in fit mode, because it switches
			// back to that explicit value.
			if ((mZoomPcnt != zoom) || ((mZoomPcnt == zoom) && mSizeToFit))
			{
				// Clamps into the range set by the image size, so 250 becomes 170 for an 800x600
				// image.
				zoom = Math.min(zoom, maximum);
				zoom = Math.max(zoom, minimum);
				mZoomPcnt = zoom;					
				mSizeToFit = false;
			}
			// else: no change required
		}
		else
		{
			// Non-positive values are commands. The cast truncates, so -310.5 acts as -310, and 0
			// falls through to default.
			switch ((int) zoom)
			{				
				case -999:
				case -310: // => FIT
				{ 					   
					// Fit refreshes both the stored fit percentage and the explicit percentage.
					mZoomPcnt = mZoom2FitPercentage = get2Fit();
					mSizeToFit = true;	
					break;
				}
				// From an explicit zoom at least 1 away from the last fit value, this switches to
				// fit and keeps mZoomPcnt. Otherwise it leaves fit and restores the kept zoom, or
				// 100 if that zoom is within 1 of the fit value or unset. With fit 62.5 and
				// explicit 150, it goes to fit and then back to 150.
				case -400:
				{
					// toggle between size-to-fit and 100% 
					if (!mSizeToFit && !(Math.abs(mZoom2FitPercentage - mZoomPcnt) < 1))
					{							
						mZoom2FitPercentage = get2Fit();
						mSizeToFit = true;	 
					}
					else
					{
						if ((mZoomPcnt > 0 && Math.abs(mZoomPcnt - mZoom2FitPercentage) < 1) 
								|| 	(mZoomPcnt <= 0))
							mZoomPcnt = 100;
						mSizeToFit = false;
					}
					break;
				}
				case -120: // zoom in
				{
					// Steps up from the minimum to the first step strictly above the current zoom.
					// For an 800x600 image (min 60, max 170, increment 13) and a current zoom of
					// 100, this gives 112; a step past the maximum changes nothing.
					int zoomInPcnt = minimum;
					double currentPcnt = mSizeToFit ? get2Fit() : getEffectiveZoom();
					
					while (zoomInPcnt <= currentPcnt)
					{
						zoomInPcnt += getIncrement();
					}
					
					if (zoomInPcnt <= maximum)
					{
						mZoom2FitPercentage = get2Fit();
						mZoomPcnt = zoomInPcnt;
						mSizeToFit = false;
					}					
					break;
				}
				case -110: // zoom out
				{
					// Mirrors zoom in by stepping down from the maximum, so a current zoom of 100
					// gives 92 for the same image; a step below the minimum leaves the zoom
					// unchanged.
					int zoomOutPcnt = maximum;
					double currentPcnt = mSizeToFit ? get2Fit() : getEffectiveZoom();
					
					while (zoomOutPcnt >= currentPcnt)
					{
						zoomOutPcnt -= getIncrement();
					}
					
					if (zoomOutPcnt >= minimum)
					{
						mZoomPcnt = zoomOutPcnt;
						mSizeToFit = false;
					}
					break;
				}
				default:
					// Other codes are stored as they are and clear fit mode; a stored negative is
					// replaced by getEffectiveZoom's seeding on its next call.
					mZoomPcnt = zoom;
					mSizeToFit = false;
					break;
			}
		}
		
		// Logs the clamped argument and the resulting mode.
		DebugUtils.println(DranoRaDebugControl.ZOOM,
				"ZoomManager.setZoom( param=" + zoom + ")"
				+ (mSizeToFit ? "SizeToFit=" + mZoom2FitPercentage :
					"explicit=" + mZoomPcnt + "%"));
	}

	/**
	 * True if currently in sized-to-fit mode
	 */
	public boolean isSizeToFit()
	{
		return mSizeToFit;
	}

	/**
	 * In device (pixel) based Rectangle coordinates the actual displayable area
	 */
	public DRectangle getDisplayImageAreaD()
	{
		DrawingModel model = getDrawingModel();
		// size of the displayed (imported) image, in Pixels
		Dimension sizePixels = model.getFullImageSize();
		final double imgW = sizePixels.getWidth();
		final double imgH = sizePixels.getHeight();
		final DRectangle viewPort = mImageDrawPad.getViewportRectD(true);
		final double portW = viewPort.getWidth();
		final double portH = viewPort.getHeight();
		
		final URectangle wsRect = mImageDrawPad.getWorkspace()
													.getWorkspaceRectU();
		// Picks the axis that limits the fit, using the same rule as get2Fit.
		boolean horizontalFit = isFitHorizontal(viewPort, wsRect);
		double maxWsDimU = Math.max(wsRect.getWidth(), wsRect.getHeight());
		
		DDimension displayedSize;
		DPoint displayedRef; 
		if (isSizeToFit())
		{
			double d2u = 0;
			double leftGapD = 0.0;
			double topGapD = 0.0;
			if (horizontalFit)
			{
				// In fit mode the size is recomputed from the viewport, not taken from
				// mZoom2FitPercentage. With a 1000-pixel-wide port, a largest workspace side of 2
				// and an 800x600 image, factor is 0.625, the size is 1000x375 and d2u is 500
				// pixels per workspace unit.
				double factor = portW / (imgW * maxWsDimU);
				displayedSize = new DDimension(portW, imgH * factor);
				d2u = displayedSize.getWidth() / maxWsDimU;
				topGapD = (portH - displayedSize.getHeight()) / 2.0;				
			}
			else
			{
				double factor = portH / (imgH * maxWsDimU);
				displayedSize = new DDimension(imgW * factor, portH);
				d2u = displayedSize.getHeight() / maxWsDimU;
				leftGapD = (portW - displayedSize.getWidth()) / 2.0;	
			}
			// Shifts by the workspace origin in device pixels; x is negated while y is added.
			double offsetXD = - (wsRect.getRef().getX() * d2u);
			leftGapD += offsetXD;
			double offsetYD = wsRect.getRef().getY() * d2u;
			topGapD += offsetYD;
			displayedRef = new DPoint(leftGapD, topGapD);								
		}
		else
		{
			// Explicit zoom scales the image and centres it, with gaps clamped at zero. An 800x600
			// image at 150% becomes 1200x900, so in a 1000x800 port both gaps are 0.
			double zoomFactor = mZoomPcnt / 100;
			displayedSize = new DDimension(imgW * zoomFactor, imgH* zoomFactor);
			double leftGapD = Math.max(0, (viewPort.getWidth() - displayedSize.getWidth()) / 2.0);
			double topGapD = Math.max(0, (viewPort.getHeight() - displayedSize.getHeight()) / 2.0);
			displayedRef = new DPoint(leftGapD, topGapD);
		}
		return new DRectangle(displayedRef, displayedSize);
		
	}
	
	public double getEffectiveZoom()
	{
		double retVal;
		if (mSizeToFit)
		{
			retVal = mZoom2FitPercentage;
		}
		else 
		{
			if (mZoomPcnt < 0)
			{
				// this is a bit of a hack to initialise according to the 
				// image size
				int maximum = getMaximum();
				
				int increment = getIncrement();
				int count = getIncrementCount();
				
				// Starting above 100 forces at least one pass. With maximum 170 and increment 13
				// the loop tries 170, 157 and so on down to 105, and stops at 92.
				mZoomPcnt = 100 + 1;
				int i = 0;
				while (mZoomPcnt > 100 
						|| count < i)
				{
					mZoomPcnt = maximum - (increment * i);
					i++;
				}
			}
			
			retVal = mZoomPcnt;
		}
		
		return retVal;
	}
		
	/**
	 * Which zoom gives an exact fit to the current view-port window
	 * @returns percentage representing zoomToFit factor
	 */
	public final double get2Fit()
	{
		DrawingModel model = getDrawingModel();
		
		// 1 get available screen Rectangle
		final DRectangle displayImageAreaD = mImageDrawPad.getViewportRectD(true);
		
		// 2 get saved image size
		Dimension imgSize = model.getFullImageSize();
		
		URectangle wsRect = mImageDrawPad.getWorkspace().getWorkspaceRectU();
		
		double imgDim;
		double windowDim;
		double wsDim;
		// Uses the width when isFitHorizontal says width limits the fit, otherwise the height.
		if (isFitHorizontal(displayImageAreaD, wsRect))
		{
			windowDim = displayImageAreaD.getWidth();
			imgDim = imgSize.width;
			wsDim = wsRect.getWidth();			
		}
		else
		{
			windowDim = displayImageAreaD.getHeight();
			imgDim =imgSize.height;
			wsDim = wsRect.getHeight();
		}
		
		// With workspace expansion, the image dimension becomes the image's larger side times the
		// workspace extent on the chosen axis.
		if (OVFeatureManager.permitWorkspaceExpansion())
		{
			imgDim = Math.max(imgSize.width, imgSize.height);
			imgDim *= Math.max(wsDim, wsDim);
		}

		// A 1000-pixel-wide port and an 800-pixel-wide image give 125. With expansion, an 800x600
		// image and a workspace extent of 2 give 1000*100/1600 = 62.5.
		double zoom = windowDim * 100d / imgDim;

		DebugUtils.println(DranoRaDebugControl.ZOOM, 
				"    ZoomManager.get2Fit() returns " + zoom + " viewDim=" + windowDim + ", imgDim=" + imgDim );
		
		return zoom;
	}
	
	public int getMaximum()
	{
		double multiplier;
		
		DrawingModel model = getDrawingModel();
		Dimension imageSize = model.getFullImageSize();
		
		int sizeInPixels;
		
		// The smaller side picks the multiplier, so larger images get a lower maximum: 600 gives
		// 1.7 and so 170.
		if (imageSize.width < imageSize.height)
		{
			sizeInPixels = imageSize.width;
		}
		else
		{
			sizeInPixels = imageSize.height;
		}
		
		if (sizeInPixels < 500)
		{
			multiplier = 1.9;
		}
		else if (sizeInPixels < 1000)
		{
			multiplier = 1.7;
		}
		else if (sizeInPixels < 1500)
		{
			multiplier = 1.5;
		}
		else if (sizeInPixels < 2000)
		{
			multiplier = 1.3;
		}
		else if (sizeInPixels < 2500)
		{
			multiplier = 1.1;
		}
		else
		{
			multiplier = 1;
		}
		
		// Rounding through float yields an int and absorbs double error, such as 1.1*100 landing
		// slightly above 110.
		return Math.round((float) (100 * multiplier));
	}
	
	public int getMinimum()
	{
		DrawingModel model = getDrawingModel();
		Dimension imageSize = model.getFullImageSize();
		
		final double multiplier;
		
		int sizeInPixels;
		
		// The larger side picks the multiplier: 800 gives 0.6 and so 60. Because the maximum is at
		// least 100 and the minimum at most 80, the increment is at least 2.
		if (imageSize.width > imageSize.height)
		{
			sizeInPixels = imageSize.width;
		}
		else
		{
			sizeInPixels = imageSize.height;
		}
		
		if (sizeInPixels < 500)
		{
			multiplier = 0.8;
		}
		else if (sizeInPixels < 1000)
		{
			multiplier = 0.6;
		}
		else if (sizeInPixels < 1500)
		{
			multiplier = 0.4;
		}
		else if (sizeInPixels < 2000)
		{
			multiplier = 0.2;
		}
		else
		{
			multiplier = 0.1;
		}
		
		return Math.round((float) (100 * multiplier));
	}	
	
	public int getIncrementCount()
	{
		return ZOOM_INCREAMENT_COUNT;
	}
	
	public int getIncrement()
	{
		// Integer division gives (170 - 60) / 8 = 13, so the top step can fall short of the
		// maximum.
		return (getMaximum() - getMinimum()) / getIncrementCount();
	}
	
	/**
	 * Every size-based calculation passes through here, so a pad without a drawing model raises
	 * IllegalStateException at this point.
	 */
	private DrawingModel getDrawingModel()
	{
		DrawingModel model = mImageDrawPad.getDrawingModel();
		final DrawingModel drawingModel;
		if (model != null)
		{
			drawingModel = model;
		}
		else
		{
			throw new IllegalStateException("No model has been associated");
		}
		return drawingModel;
	}
	

	/**
	 * Decide whether the workspace should be fitted to the width of the
	 * given display area rather than to its height
	 * @param displayAreaRectD the area the drawpad should occupy
	 * @param wsRect the maximum workspace area
	 * @return true if the fit should be horizontal
	 */
	private final boolean isFitHorizontal(DRectangle displayAreaRectD, URectangle wsRect)
	{
		UDimension wsSize = wsRect.getSize();
		// Compares height-to-width ratios. A 1000x800 port (0.8) against a 2x1 workspace (0.5) is
		// relatively taller, so width limits and the fit is horizontal.
		double portAspect = displayAreaRectD.getHeight() / displayAreaRectD.getWidth(); 
		double wsAspect =  wsSize.height / wsSize.width;
		boolean retVal = portAspect  > wsAspect;
		DebugUtils.println(DranoRaDebugControl.ZOOM, 
				"ZoomManager.isFitHorizontal() portAspect=" + portAspect 
				+ ", wsAspect=" + wsAspect + " returns " + retVal);
		return retVal;
	}
	
	public void dispose()
	{
		// Drops this manager's reference to the draw pad.
		mImageDrawPad = null;
	}
}
