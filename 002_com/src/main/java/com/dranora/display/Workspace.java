/*
 * Keeps the image size normalised so its larger side is 1.0, plus a workspace rectangle in the
 * same units, both derived from the pad contents' pixel size. The constructor and rebuildWorkspace
 * compute the same normalised size. Only rebuildWorkspace passes it through findWorkspaceBounds,
 * which rejects a non-positive size. getWorkspaceRectD maps the workspace onto a caller-supplied
 * rectangle. dispose clears all three references.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.util.DebugUtils;

import java.awt.Dimension;

public class Workspace
		implements MTLDisposable
{
	private transient ImageDrawPadContents mPadContents;

	private transient URectangle mWorkspaceUBounds;

	private transient UDimension mImageSizeU;

	// --------------------------------------------------------------------------

	public Workspace(ImageDrawPadContents cont)
	{
		mPadContents = cont;

		final Dimension img = mPadContents.getImageSizePix();

		// An 800×600 image gives a denominator of 800 and a normalised size of 1.0 × 0.75.
		final double denom = Math.max(img.width, img.height);
		mImageSizeU = new UDimension(img.getWidth()/denom, img.getHeight()/denom);

		mWorkspaceUBounds = new URectangle(new UPoint(), mImageSizeU);

		DebugUtils.println(
				DranoRaDebugControl.ZOOM,
				"Workspace Initialised. Bounds: " + mWorkspaceUBounds + "\tImageSize: " + mImageSizeU);
	}

	@Override
	public void dispose()
	{
		mPadContents = null;
		mWorkspaceUBounds = null;
		mImageSizeU = null;
	}

	// --------------------------------------------------------------------------

	public void rebuildWorkspace()
	{
		final Dimension img = mPadContents.getImageSizePix();

		// Normalise the image size so the larger side becomes 1.0.
		final double denom = Math.max(img.width, img.height);
		mImageSizeU = new UDimension(img.getWidth()/denom, img.getHeight()/denom);

		mWorkspaceUBounds = findWorkspaceBounds(mImageSizeU);

		DebugUtils.println(
				DranoRaDebugControl.ZOOM,
				"  rebuildWorkspace. Bounds: " + mWorkspaceUBounds + "\tImageSize: " + mImageSizeU);
	}

	/**
	 * Returns a copy of the normalised size of the image.
	 *
	 * @return the image size.
	 */
	public UDimension getImageSizeU()
	{ return new UDimension(mImageSizeU.width, mImageSizeU.height); }

	/**
	 * Builds a new URectangle from the stored bounds for the caller.
	 */
	public URectangle getWorkspaceRectU()
	{ return new URectangle(mWorkspaceUBounds); }

	/**
	 * Scales by the target width over the normalised width, with the y axis flipped. Example: size
	 * 1.0 × 0.75, workspace (0, 0, 1.0, 0.75) and target (10, 20, 400, 300) give u2d 400 and the
	 * result (10, 20, 400, 300).
	 */
	public DRectangle getWorkspaceRectD(DRectangle imageRectD)
	{
		final URectangle wsRectU = getWorkspaceRectU();
		final UDimension imgSizeU = getImageSizeU();

		final double u2d = imageRectD.getWidth()/imgSizeU.width;
		return new DRectangle(
				imageRectD.getX() + wsRectU.getX()*u2d,
				imageRectD.getY() + (imgSizeU.height - wsRectU.getY() - wsRectU.getHeight())*u2d,
				(wsRectU.getWidth()*u2d),
				(wsRectU.getHeight()*u2d));
	}

	/**
	 * Creates the bounds for the workspace for an image of the given size.
	 *
	 * @param imgSize the image size information
	 *
	 * @return a rectangle at the origin with the size of the image.
	 */
	private URectangle findWorkspaceBounds(UDimension imgSize)
	{
		// A zero or negative side is rejected with an IllegalArgumentException.
		if (imgSize.width <= 0f || imgSize.height <= 0f)
			throw new IllegalArgumentException("image size no valid: " + imgSize);

		URectangle workspaceU = new URectangle(new UPoint(), imgSize);

		if (OVFeatureManager.permitWorkspaceExpansion())
		{
		}

		return workspaceU;
	}
}
