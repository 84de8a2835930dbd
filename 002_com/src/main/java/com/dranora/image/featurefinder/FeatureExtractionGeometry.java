package com.dranora.image.featurefinder;

import com.dranora.display.api.Scaling;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Holder of a bunch of objects required for the Geometry of Feature Extraction.
 */
public class FeatureExtractionGeometry {

  /** The model that provides for the transformation between its internal systems (doubles/floats) and coordinates (pixels). */
  private Scaling mScaling;
  
  /** The size of the image in pixels in Model coordinates: m. */
  private Dimension mSrcImageSizePix;
  
  /** Transform from units (mX) to feature coordinates (mF). */
  private AffineTransform mU2F;
	
  /** Transform from feature coordinates (mF) to units (mX). */
  private AffineTransform mF2U;
	
  /** Transform from feature coordinates (mF) to feature pixel coordinates (mFPix). */
  private AffineTransform mF2FPix;
	
  /** Transform from feature pixel coordinates (mFPix) to feature coordinates (mF). */
  private AffineTransform mFPix2F;
  
  /** Transform from units (mX) to pixel coordinates of full size image (mPix). */
  private AffineTransform mU2ImgPix;
	
  /** Transform from pixel coordinates of full size (mPix) image to units (mX). */
  private AffineTransform mImgPix2U;
	
  /** A 2D transform to the feature image. */
  private OVTransform mToFeatImgD;
    
  /** The features of interest are extracted from an area normally much smaller than the image, this is
   *  its size in FPixels. This is not the same dimensions as the size of the image that features
   *  are extracted from because the FeatureImage will be cropped to mFeatureOfInterestU*source image size.*/
  private Dimension mImageFSize; 
  
  /** The image is cropped from the source image to use in feature detection. This rectangle describes 
   *  which part of the original source image will be used. */
  private final Rectangle mROIinSrcImagePixels;
   
  /** Convenience object for temporary calculations. */
  private UPoint tUPoint = new UPoint();
  
  /**
   * Set the FeatureExtractionGeometry to the state that is required to do feature detection routines within a limited range, since  
   * this will save a lot of time when trying to find evanly spaced edges through a very large image. This set up 
   * helps make this focus on a smaller area than the whole image and help search parameters be more relaxed.
   *
   * It does it though various geometry transforms that can be applied to collections of points.
   */
  public FeatureExtractionGeometry(Scaling scaling, Dimension sourceImageSizePix, URectangle rectangleOfInterestU, 
      AbstractFeatureExtractor.ScanDirection direction) throws NoninvertibleTransformException {
    mScaling = scaling;
    mSrcImageSizePix = sourceImageSizePix;

    /** CREATE MEMBERS OF THIS CLASS - the Image specific coordinate systems specifically the mImageFSize which will 
     *  be used when many of the others are used. */
    double aspectX = mScaling.getAspectRatioX();
    // Both aspect ratios divide pixel sizes below, so they must be positive.
    if (aspectX <= 0) {
      throw new FeatureExtractionException("AspectX out of range:" + aspectX);
    }
    double aspectY = mScaling.getAspectRatioY();
    if (aspectY <= 0) {
      throw new FeatureExtractionException("AspectY out of range:" + aspectY);
    }
    
    double xScale = 1 / rectangleOfInterestU.getWidth();
    double yScale = 1 / rectangleOfInterestU.getHeight();
    // TO_LEFT mirrors x so that feature x 0 is the rectangle's right side. With x from 0.2 to 0.6,
    // xScale is 2.5: TO_RIGHT maps 0.2 to 0 and 0.6 to 1, while TO_LEFT maps 0.6 to 0 and 0.2 to
    // 1.
    boolean xFlip = (direction == AbstractFeatureExtractor.ScanDirection.TO_LEFT);
    if (xFlip) {
      xScale = -xScale;
    }
    double xOffsU = xFlip ? rectangleOfInterestU.getMaxX() : rectangleOfInterestU.getX();
    double yOffsU = rectangleOfInterestU.getY();
    
    // u2F
    mU2F = new AffineTransform();
    // The translate is applied first, so f = scale * (u - offset).
    mU2F.scale(xScale, yScale);
    mU2F.translate(-xOffsU, -yOffsU);
    // fromFeatureCoord
    mF2U = mU2F.createInverse();

    // fPix2F
    double imgFW = ((double)mSrcImageSizePix.width) * rectangleOfInterestU.getWidth() / aspectX;
    // Sizes are truncated: 2000 source columns, a rectangle width of 0.25 and aspect 1 give 500
    // feature pixels.
    double imgFH = ((double)mSrcImageSizePix.height) * rectangleOfInterestU.getHeight() / aspectY;
    mImageFSize = new Dimension((int)imgFW, (int)imgFH); 
    mF2FPix = new AffineTransform();
    // y is flipped: fpix = (W*fx, H*(1 - fy)), so fy 1 is row 0; with H 400, fy 0.25 is row 300.
    mF2FPix.scale(mImageFSize.width, -mImageFSize.height);
    mF2FPix.translate(0, -1);
    mFPix2F = mF2FPix.createInverse();

    // toImagePixel
    mU2ImgPix = new AffineTransform();
    double sX = mSrcImageSizePix.getWidth() / aspectX;
    double sY = mSrcImageSizePix.getHeight() / aspectY;
    // Same flip for the whole image, with u y running up to aspectY: row = (aspectY - uy) * height
    // / aspectY. With height 1000 and aspect 1, uy 0.3 is row 700.
    mU2ImgPix.scale(sX, -sY);
    mU2ImgPix.translate(0, -mScaling.getAspectRatioY());
    mImgPix2U = mU2ImgPix.createInverse();

    mToFeatImgD = new OVTransform();
    mToFeatImgD.scale(rectangleOfInterestU.getWidth() / aspectX, rectangleOfInterestU.getHeight() / aspectY);
    mToFeatImgD.translate(-rectangleOfInterestU.getX(), rectangleOfInterestU.getY());

    int left = (int)(((double)mSrcImageSizePix.width) * rectangleOfInterestU.getLoLeft().x / aspectX);
    int w = (int)(((double)mSrcImageSizePix.width) * rectangleOfInterestU.getWidth() / aspectX);
    int h = (int)(((double)mSrcImageSizePix.height) * rectangleOfInterestU.getHeight() / aspectY);
    // Top comes from the rectangle's upper y because pixel rows count downward.
    int top = (int)(((double)mSrcImageSizePix.height) - ((double)mSrcImageSizePix.height) * rectangleOfInterestU.getUpRight().y / aspectY);
    int right = left + w;
    int bottom = top + h;
    // Clamping one side does not move the other, so a rectangle hanging off the image loses that
    // part of its width or height.
    left = left < 0 ? 0 : left;
    right = right > mSrcImageSizePix.width ? mSrcImageSizePix.width : right;
    top = top < 0 ? 0 : top;
    bottom = bottom > mSrcImageSizePix.height ? mSrcImageSizePix.height : bottom;
    Rectangle rect = new Rectangle(left, top, right - left, bottom - top);
    // An empty crop, such as a rectangle wholly outside the image, is rejected here.
    if (right <= left || bottom <= top) {
      throw new IllegalStateException("Unable to calculate Crop rectangle: " + rect);
    }
    mROIinSrcImagePixels = rect;
  }
  
  /**
   * After dispose, every transform method throws NullPointerException; the crop rectangle is final
   * and stays readable.
   */
  public void dispose() {
    mScaling = null;
    mSrcImageSizePix = null;
    mU2F = null;
    mF2U = null;
    mF2FPix = null;
    mFPix2F = null;
    mU2ImgPix = null;
    mImgPix2U = null;
    mToFeatImgD = null;
    mImageFSize = null;
    tUPoint = null;
  }

  /**
   * Transform from units (mX) to feature coordinates (mF).
   * @param u - the point in units.
   * @return a FPoint of the given UPoint transformed into feature coordinates.
   */
  public final FPoint u2F(UPoint u) {
    Point2D p = new Point2D.Double(u.x, u.y);
    mU2F.transform(p, p);
    return new FPoint(p.getX(), p.getY());
  }
	
  /**
   * Transform from feature coordinates(mF) back to units (mX).
   * @param f - the point in feature coordinates.
   * @return a UPoint of the given FPoint transformed into unit coordinates.
   */
  public final UPoint f2U(FPoint f) {
    Point2D p = new Point2D.Double(f.x, f.y);
    mF2U.transform(p, p);
    return new UPoint(p.getX(), p.getY());
  }

  /**
   * Transform from feature coordinates (mF) to feature pixel coordinates (mFPix).
   * @param f the FPoint to transform from feature space to feature pixel space.
   * @return a Point2D giving the location in pixels.
   */
  public final Point2D fPoint2FPix(FPoint f) {
    return mF2FPix.transform(f, null);
  }
  
  /**
   * Transform from feature pixel coordinates (mFPix) to feature coordinates (mF).
   * @param p the point to transform from feature pixel space to feature space.
   * @return an FPoint giving the location in feature coordinates.
   */
  public final FPoint fPix2FPoint(Point2D p) {
    Point2D q = mFPix2F.transform(p, null);
    return new FPoint(q.getX(), q.getY());
  }
  
  /** Transform a Point2D from unit coordinates (mX) to Image pixel coordinates (mPix). */
  public final Point2D uPoint2imgPix(UPoint p) {
    Point2D q = mU2ImgPix.transform(p, null);
    return new UPoint(q.getX(), q.getY());
  }
  
  /** Transform a point from Image pixel coordinates (mPix) to unit coordinates (mX). */
  public final UPoint imgPix2UPoint(DPoint p) {
    Point2D q = mImgPix2U.transform(p, null);
    return new UPoint(q.getX(), q.getY());
  }
  
  /**
   * Given a distance @param u, scan from U to FPoint to EPixels and get the distance in Feature pixels.
   * 
   * @param u represents a distance in units, which for this transformation is 2 points dx apart.
   *
   * @return a distance on pixels equivalent to the distance u.
   */
  public final int u2FeatPix(double u) {
    // Uses the shared scratch point, so calls on one instance must not overlap. Both ends are
    // truncated to whole pixels first: with xScale 2.5, offset 0.2 and width 500, u 0.1 gives
    // points -250 and -125, so the distance is 125.
    tUPoint.setLocation(0, 0);
    Point o = u2FeatPix(tUPoint);
    tUPoint.setLocation(u, 0);
    Point p = u2FeatPix(tUPoint);
    return (int)Geometry.distance(o.x, o.y, p.x, p.y);
  }
	
  /**
   * Given a point @param u, scan from U to FPoint to EPixels.
   * @see com.dranora.image.featurefinder.FeatureExtractionGeometry#u2F(UPoint)
   * @return an awt Point that represents the point u in EPixels.
   */
  public final Point u2FeatPix(UPoint u) {
    FPoint f = u2F(u);
    Point2D ff = fPoint2FPix(f);
    // The cast truncates toward zero, so -0.5 becomes 0, the same pixel as 0.5.
    return new Point((int)ff.getX(), (int)ff.getY());
  }
  
  /**
   * Transform a Point2D from feature pixel coordinates (mFPix) to unit coordinates (mX).
   * @param p, the point in feature pixel coordinates.
   * @return the UPoint that the feature pixel coordinates represent.
   */
  public final UPoint featPix2U(Point2D p) {
    FPoint f = fPix2FPoint(p);
    return f2U(f);
  }

  /**
   * Transform a FPoint in feature pixel coordinates (mFPix) into Model coordinates.
   * @param p, the point in feature pixel coordinates.
   * @return the DPoint that the feature pixel coordinates represent.
   */
  public final DPoint featPix2D(FPoint p) {
    UPoint u = featPix2U(p);
    return mScaling.transform(u);
  }
  
  public Rectangle getROIinSrcImagePixels() {
    return mROIinSrcImagePixels;
  }
  
  /**
   * The features of interest are extracted from an area normally much smaller than the image, 
   * this is its size in FPixels. This is not the same dimensions as the size of the image that 
   * features are extracted from because the FeatureImage will be cropped to 
   * mFeatureOfInterestU * source image size.
   */
  public Dimension getFeatImageSize() {
    return mImageFSize;
  }
}
