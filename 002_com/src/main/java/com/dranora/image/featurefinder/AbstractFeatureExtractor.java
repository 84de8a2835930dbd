package com.dranora.image.featurefinder;

import com.dranora.display.api.DrawingModel;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.debug.FeatureExtractionDebug;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 * Concrete implementations are responsible for performing the required filtering and feature enhancement operations
 * needed to detect features of interest in a radiographic image.
 * <p/>
 * An extractor is initialised with a {@link DrawingModel drawing model} and a region-of-interest within
 * which it must perform the required scaling and enhancement operations.
 * <ol>
 * <li>Clients ask an extractor to enhance an image, with respect to a given {@code ROI}, by calling
 * {@link #getEnhancedImage FeatureExtractor.getEnhancedImage()}</li>
 * <li>The resulting image will be cropped to the {@code ROI}.</li>
 * <li>The cropped image will be translated to coordinate (0,0) and flipped if necessary, then stored for later use.</li>
 * <li>Subclasses must implement {@link #makeFilteredImage makeFilteredImage()}, which performs the filtering operation
 * on the cropped image.</li>
 * </ol>
 *
 */
public abstract class AbstractFeatureExtractor implements FeatureExtractor {
	/** The left or right direction, depending on whether the image pointing right or left */
	public enum ScanDirection {TO_RIGHT, TO_LEFT}

	/**
	 * This is built lazily by getEnhancedImage(). It is null before that and after dispose().
	 */
	private BufferedImage mEnhancedImage;
	private DrawingModel mDrawingModel;
	private final ScanDirection mScanDirection;
	private final URectangle mRectangleOfInterestU;
    private final Map<ExtractedFeatureID, FeatureData> mFeatureFoundMap = new HashMap<>();
	/**
	 * This is built once by getGeometry() and released in dispose().
	 */
	private transient FeatureExtractionGeometry mFeatureExtractionGeometry;
	
	/**
	 * Create an extractor bound to the specified {@link DrawingModel model}, with the specified region of interest,
	 * and scan direction.
	 *
	 * @param model required to obtain the image to be filtered.
	 * @param rectangleOfInterest defines the region of the image to be filtered.
	 * @param scanDirection the direction in which the image will be scanned for the required features.
	 */
	public AbstractFeatureExtractor(DrawingModel model, URectangle rectangleOfInterest,
			ScanDirection scanDirection) {
		mDrawingModel = model;
		mScanDirection = scanDirection;
		mRectangleOfInterestU = rectangleOfInterest;
	}

	/**
	 * After this runs, the drawing model is null, so getGeometry() and getEnhancedImage() can no
	 * longer build their results.
	 */
	@Override
	public void dispose() {
		disposeAllFeatures();
		mFeatureFoundMap.clear();

		mEnhancedImage = null;
		mDrawingModel = null;
		if (mFeatureExtractionGeometry != null) {
			mFeatureExtractionGeometry.dispose();
		}
		mFeatureExtractionGeometry = null;
	}

	private void disposeAllFeatures() {
		if (mFeatureFoundMap != null) {
			for (FeatureData currFeature : mFeatureFoundMap.values()) {
				FeaturePoint current;
				FeaturePoint next;
				// next is read before current is disposed, so the walk does not depend on current
				// afterwards.
				for (current = currFeature.getRoot(); current != null; current = next) {
					next = current.getNext();
					current.dispose();
				}
			}
			mFeatureFoundMap.clear();
		}
	}

	/**
	 * Return a filtered image based on the source image held by the {@link #getDrawingModel drawing model}. Subclasses
	 * define exact behaviour by implementing {@link #makeFilteredImage makeFilteredImage()}. The result is cached, so
	 * subsequent calls return promptly.
	 * <p/>
	 * During initialisation, the ROI is cropped from the original image and the resulting image translated/flipped to
	 * an origin of (0,0).
	 *
	 * @return a cropped image of used for feature detection.
	 * @throws FeatureExtractionException if the region of interest does not overlap the image.
	 */
	@Override
	public synchronized BufferedImage getEnhancedImage() {
		// When the ROI misses the image, nothing is cached and every call throws again.
		if (mEnhancedImage == null) {
			boolean badROI = true;
			Rectangle cropRect = getGeometry().getROIinSrcImagePixels();
			if (cropRect != null) {
				badROI = false;
				mEnhancedImage = createExtractionImage(cropRect, mScanDirection);
				// The debug overlay is created only after the image has been cached.
				if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION) || DebugUtils.isSignatureActive(DranoRaDebugControl.QUICK_SCALE_DETECTION)) {
					new FeatureExtractionDebug(mDrawingModel, this);
				}
			}
			if (badROI) {
				throw new FeatureExtractionException("Region of interest does not overlap the image");
			}
		}
		return mEnhancedImage;
	}

	@Override
	public final synchronized FeatureExtractionGeometry getGeometry() {
		// A zero-width or zero-height ROI cannot be inverted, and that failure is reported as a
		// FeatureExtractionException.
		if (mFeatureExtractionGeometry == null) {
			try {
				mFeatureExtractionGeometry = new FeatureExtractionGeometry(
						mDrawingModel.getScaling(), mDrawingModel.getImageSizeInPixels(), mRectangleOfInterestU, mScanDirection);
			} catch (NoninvertibleTransformException e) {
				throw new FeatureExtractionException("rectangleOfInterest must not have zero width or height: "
						+ mRectangleOfInterestU, e);
			}
		}
		return mFeatureExtractionGeometry;
	}

	@Override
	public FeaturePoint getFeatureRoot(ExtractedFeatureID featureID) throws FeatureExtractionException {
		return getFeature(featureID).getRoot();
	}

	@Override
	public void drawDiagnostics(Graphics2D g2d, DRectangle displayRect) {
		// The ROI is drawn in display coordinates, and the caller's colour is restored afterwards.
		DRectangle rD = mDrawingModel.getScaling().transform(mRectangleOfInterestU);
		final Color savedC = g2d.getColor();
		g2d.setColor(Color.GREEN);
		g2d.draw(new Rectangle2D.Double(rD.getX(), rD.getY(), rD.getWidth(), rD.getHeight()));
		g2d.setColor(savedC);
	}

	protected DrawingModel getDrawingModel() {
		return mDrawingModel;
	}

	/**
	 * Implementations should filter {@code rawImg} and return the result. {@code scanDirection} is supplied to
	 * provide information about filtering that may be requested.
	 *
	 * @param rawImg is used as input only - it should <em>not</em> be modified.
	 * @param scanDirection either {@link ScanDirection#TO_LEFT ScanDirection.TO_LEFT} or
	 * {@link ScanDirection#TO_RIGHT ScanDirection.TO_RIGHT}, according to whether the image is pointing left/right.
	 * @return a newly-created filtered version of {@code rawImg}.
	 */
	protected abstract PlanarImage makeFilteredImage(PlanarImage rawImg, ScanDirection scanDirection);

	/**
	 * @return true if a feature with {@code featureID} has already been stored.
	 */
	protected boolean featureAlreadyFound(ExtractedFeatureID featureID) {
		return mFeatureFoundMap.containsKey(featureID);
	}

	/**
	 * Append a feature point to the feature with {@code featureID}, or start a new feature with it as the root if
	 * none is stored yet.
	 */
	protected void storeFeaturePoint(ExtractedFeatureID featureID, FeaturePoint featurePoint) {
		// The first point stored for an ID becomes the root, after initialiseStartPoint. Later
		// points are only linked into the list; none of them is added to the position map here.
		if (featurePoint == null) {
			throw new FeatureExtractionException("featurePoint must not be null");
		}
		final FeatureData data = mFeatureFoundMap.get(featureID);
		if (data != null) {
			data.appendPoint(featurePoint);
		} else {
			final FeaturePoint root = initialiseStartPoint(featurePoint);
			final FeatureData fData = new FeatureData(root);
			mFeatureFoundMap.put(featureID, fData);
		}
	}

	/** @return a snapshot of the set of {@code ExtractedFeatureID}s at the time of the call. */
	public Collection<ExtractedFeatureID> getExtractedFeatureIDs() {
		// This is a copy, so later stores do not change the returned collection.
		return new ArrayList<>(mFeatureFoundMap.keySet());
	}

	/** Return the feature point of {@code feature} at {@code position} in the feature data space. */
	protected FeaturePoint getFeaturePointAtPosition(FeatureData feature, Point position) {
		return feature.get(position);
	}

	/** Remove {@code featurePoint} from {@code feature} and set {@code potentialReplacementRoot} as a new root of
	 * {@code feature}. Asserts that potentialReplacementRoot must not be null. */
	protected void removeFeaturePoint(FeatureData feature, final FeaturePoint toRemove, FeaturePoint potentialReplacementRoot) {
		// The assert is checked only when assertions are enabled. The neighbours' links are not
		// updated here.
		assert potentialReplacementRoot != null : "Replacement root must not be null";
		feature.remove(toRemove.getPosition());
		if (toRemove == feature.getRoot()) {
			feature.setRoot(potentialReplacementRoot);
		}
		toRemove.dispose();
	}

	/**
	 * Remove {@code fPoint} from {@code feature} and reinsert at new {@code position} in the feature
	 * data space. The position of fPoint is updated which effectively moves it to the specified location.
	 * <p/>
	 * Returns true if {@code position} lies on or outside the boundary of the feature extraction image.
	 */
	protected boolean repositionFeaturePoint(FeatureData feature, FeaturePoint fPoint, Point position) {
		// The old key must be removed before setPosition changes the point's position.
		feature.remove(fPoint.getPosition());
		feature.put(position, fPoint);
		fPoint.setPosition(position);

		// The filtered image can be smaller than the feature geometry (the edge filter drops a border), so both bound it.
		final Rectangle imgBounds = new Rectangle(new Point(), getGeometry().getFeatImageSize()).intersection(getEnhancedImage().getRaster().getBounds());
		// For a 100x50 image, x = 0 and x = 100 return true, while x = 99 returns false.
		final boolean cantBeOnEdge = position.x <= imgBounds.getMinX() || position.y <= imgBounds.getMinY() ||
		                             position.x >= imgBounds.getMaxX() || position.y >= imgBounds.getMaxY();
		return cantBeOnEdge;
	}

	/**
	 * Override to provide additional initialisation of a start point.
	 *
	 * @param seed the original {@link #storeFeaturePoint stored} feature point.
	 * @return the start point of {@code seed} as required.
	 */
	protected FeaturePoint initialiseStartPoint(FeaturePoint seed) {
		return seed;
	}

	/**
	 * @return the stored feature with given {@code featureID}, or throw an Exception.
	 * @throws FeatureExtractionException when no feature is associated with {@code featureID}.
	 */
	protected final FeatureData getFeature(ExtractedFeatureID featureID) throws FeatureExtractionException {
		final FeatureData data;
        data = mFeatureFoundMap.get(featureID);
		if (data == null) {
			throw new FeatureExtractionException("Unknown feature ID: " + featureID);
		}
		return data;
	}

	/**
	 * Return the 8 bit gray level pixel value from the enhanced image at ({@code x},{@code y}).
	 */
	protected int getPixelValue(int x, int y) {
		// Only one pixel is copied. The raster keeps image coordinates, and int[1] assumes a
		// single band.
		final Raster srcRaster = getEnhancedImage().getData(new Rectangle(x,y,1,1));
		int[] data = srcRaster.getPixels(x, y, 1, 1, new int[1]);
		int dataType = srcRaster.getDataBuffer().getDataType();
		final int pixVal;
		switch(dataType) {
			case DataBuffer.TYPE_BYTE:
				pixVal = data[0] & 0xFF;
				break;
			case DataBuffer.TYPE_USHORT:
			case DataBuffer.TYPE_INT:
				// Only bits 8 to 15 are kept. For example, 0xABCD gives 0xAB.
				pixVal = (data[0] >> 8) & 0xFF;
				break;
			default:
				throw new FeatureExtractionException("Un-supported image transfer type: "+ dataType);

		}
		return pixVal;
	}

	private BufferedImage createExtractionImage(Rectangle rectOfInterest, ScanDirection direction) {
		final ImageProcessor imageProcessor = mDrawingModel.getImageProcessor(null);
		final RenderedImage srcImage = imageProcessor.getRenderedImage();

		// makeFilteredImage receives the image that has already been cropped and transformed.
		PlanarImage cropped = cropImage(srcImage, rectOfInterest, direction);
		final PlanarImage img = makeFilteredImage(cropped, direction);

		return img.getAsBufferedImage();
	}

	/**
	 * @param src the source image
	 * @param roiF ROI in source image, but will be flipped if {@code direction} is
	 * {@link ScanDirection#TO_LEFT}.
	 * @param direction the scan direction.
	 * @return a transformed version of {@code src} in which the ROI defined by {@code roiF} is flipped (if required)
	 * and translated to the origin (0,0).
	 */
	private static PlanarImage cropImage(RenderedImage src, Rectangle roiF, ScanDirection direction) {
		// JAI's crop operation takes Float parameters.
		float x = (float) roiF.getX();
		float y = (float) roiF.getY();
		float w = (float) roiF.getWidth();
		float h = (float) roiF.getHeight();
		ParameterBlock cropPb = new ParameterBlock();
		cropPb.addSource(src);
		cropPb.add(x);
		cropPb.add(y);
		cropPb.add(w);
		cropPb.add(h);
		// The cropped image keeps its source coordinates, and the affine step then moves it.
		RenderedImage cropped = JAI.create("crop", cropPb);

		ParameterBlock affinePB = new ParameterBlock();
		affinePB.addSource(cropped);
		AffineTransform xf = getImg2Feat(roiF, direction);
		affinePB.add(xf);
		// Nearest-neighbour interpolation copies pixel values without blending them.
		affinePB.add(new InterpolationNearest());
		return JAI.create("affine", affinePB);
	}

	private static AffineTransform getImg2Feat(Rectangle2D roiF, ScanDirection direction) {
		final float x = (float) roiF.getX();
		final float y = (float) roiF.getY();
		final float w = (float) roiF.getWidth();

		final AffineTransform xf;
		// The point is mapped to x' = w - x with y unchanged. For example, with w = 100, x = 30
		// maps to 70.
		if (direction == ScanDirection.TO_LEFT) {
			xf = AffineTransform.getScaleInstance(-1, 1);
			/* now we've scaled by -1 we have to translate by -width */
			xf.translate(-w, 0);
		} else {
			// This moves the ROI's top-left corner to (0,0).
			xf = AffineTransform.getTranslateInstance(-x, -y);
		}
		return xf;
	}

	/**
	 * Flat data structure containing the positions and the associated FeaturePoint, giving fast lookup of a
	 * feature's points by x,y coordinate.
	 */
	protected static class FeatureData {
		private FeaturePoint mRoot;
		private Map<Point, FeaturePoint> mPositionToFeaturePointMap;

		/**
		 * The root is not added to the position map here. The initial capacity of 500 only
		 * presizes the map.
		 */
		private FeatureData(FeaturePoint root) {
			mRoot = root;
			mPositionToFeaturePointMap = new HashMap<>(500);
		}

		protected void clear() {
			mPositionToFeaturePointMap.clear();
		}

		protected FeaturePoint get(Point position) {
			return mPositionToFeaturePointMap.get(position);
		}

		protected void put(Point position, FeaturePoint featurePt) {
			mPositionToFeaturePointMap.put(position, featurePt);
		}

		protected FeaturePoint remove(Point position) {
			return mPositionToFeaturePointMap.remove(position);
		}

		protected void setRoot(FeaturePoint root) {
			mRoot = root;
		}

		protected FeaturePoint getRoot() {
			return mRoot;
		}

		/**
		 * Append {@code featurePoint} to the end of the list starting at {@link #mRoot root}. If the list is circular,
		 * the point is inserted before the root.
		 */
		protected void appendPoint(FeaturePoint featurePoint) {
			// This walks until next is null (an open list) or the root (a ring). The root must not
			// be null, and each append costs time proportional to the list length.
			FeaturePoint curr = mRoot;
			while (curr.getNext() != null && curr.getNext() != mRoot) {
				curr = curr.getNext();
			}
			// last is either null or the root. When it is the root, the new point closes the ring
			// again.
			final FeaturePoint last = curr.getNext();
			curr.setNext(featurePoint);
			featurePoint.setPrevious(curr);
			if (last != null) {
				featurePoint.setNext(last);
				last.setPrevious(featurePoint);
			}
		}
	}
}
