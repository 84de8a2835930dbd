package com.dranora.image.featurefinder;

import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.util.DebugUtils;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Map;
import java.util.TreeMap;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;

/**
 * A ClosedFeature is used for enclosed closed curves (like grommets, washers etc). The threshold needs
 * to be set rather than relying on the system to find it by sampling a horizontal line. If that were
 * used, there could be two parts of the image with different line densities (outer and inner circles)
 * which would throw the threshold off.
 */
public class ClosedFeatureExtractor extends AbstractFeatureExtractor {

  /**
   * Identifiers for particular ClosedFeatures. The idea is that different extractors will have
   * different feature identifier enums and that each recogniser would have to extract from an
   * appropriate extractor.
   */
  public enum FEATURE_ID implements ExtractedFeatureID {
    /**
     * RING_EDGE is the only id extractFeature accepts; RING_ORIGIN is stored alongside it and
     * keeps the seed pixel.
     */
    RING_EDGE,
    RING_ORIGIN
  }

  /**
   * isEdge compares with strict greater-than, so a pixel exactly at this threshold is not an edge.
   */
  private final int mThreshold;

  /**
   * @param model             the drawingmodel for which this extractor is being created.
   * @param rectangleOfInterest the rectangle within which the feature will be found, roughly centered
   *                          on the area where the feature is believed to be. Units are in *u*, and
   *                          should this range: (0,0) -> (1,1). These are the same coordinates used to
   *                          describe the DrawingModel sourceImageRectInw - tl -> (0,0), br -> (1,1).
   * @param threshold         the raw threshold at which to split 0s and 1s. This threshold will be
   *                          measured heuristically and will be applied to the raw 8bit pixel value.
   */
  public ClosedFeatureExtractor(DrawingModel model, URectangle rectangleOfInterest, int threshold) {
    // Scan direction is always TO_RIGHT for closed features; only the threshold varies between
    // instances.
    super(model, rectangleOfInterest, ScanDirection.TO_RIGHT);
    mThreshold = threshold;
  }

  public int getPointCount(ExtractedFeatureID featureID) throws IllegalArgumentException {
    // Any id of this extractor's enum passes, RING_ORIGIN included; ids belonging to other
    // extractors are rejected.
    if ( !(featureID instanceof FEATURE_ID)) {
      throw new IllegalArgumentException("Unknown Feature ID = " + featureID);
    }
    return getPointCount(getFeatureRoot(featureID)).mTotalPoints;
  }

  @Override
  public FeaturePoint getFeatureRoot(ExtractedFeatureID featureID) throws IllegalArgumentException {
    if ( !(featureID instanceof FEATURE_ID)) {
      throw new IllegalArgumentException("Unknown Feature ID = " + featureID);
    }
    return super.getFeatureRoot(featureID);
  }

  /**
   * Grows a ring from the seed until every ring point sits on an edge pixel. Each outer pass
   * expands every point once, walking from the root back round to it. The result is false if any
   * point left the image or if no edge pixel was reached.
   */
  public boolean extractFeature(ExtractedFeatureID featureID, UPoint uSeed)
      throws IllegalArgumentException {
    if (featureID != FEATURE_ID.RING_EDGE) {
      throw new IllegalArgumentException("Unknown Feature ID = " + featureID);
    }
    Point pixSeed = getGeometry().u2FeatPix(uSeed);
    // Only the first call stores a root; later calls keep growing the ring already there.
    storeRoot(pixSeed.x, pixSeed.y);
    int numPointsOnEdge = 0;
    int pointCount = getPointCount(getFeatureRoot(featureID)).mTotalPoints;
    int numPointsOutOfBounds = 0;
    // Stops as soon as a single point is outside the boundary, even if the rest have reached an
    // edge.
    while ((pointCount != numPointsOnEdge) && (numPointsOutOfBounds == 0)) {
      FeaturePoint current = expandAndGetNext(getFeatureRoot(featureID), featureID);
      // The pass ends on identity with the root, which is why expansion never removes the root
      // point.
      while (current != getFeatureRoot(featureID)) {
        current = expandAndGetNext(current, featureID);
      }
      PointCount count = getPointCount(getFeatureRoot(featureID));
      pointCount = count.mTotalPoints;
      numPointsOnEdge = count.mEdgePoints;
      numPointsOutOfBounds = count.mPointsOutsideBoundry;
    }
    if (DebugUtils.isSignatureActive(DranoRaDebugControl.QUICK_SCALE_DETECTION)) {
      outputBellGraphOfPixelValues();
    }
    return (numPointsOutOfBounds == 0 && numPointsOnEdge > 0);
  }
  
  @Override
  protected FeaturePoint initialiseStartPoint(FeaturePoint seed) {
    // Replaces the single seed with its eight neighbours, so that each can later move one pixel at
    // a time.
    return createRingAroundSeed(seed.getPosition());
  }

  /**
   * Construct a ring of points around the seed. The seed should have edge pixels around it otherwise
   * an empty feature will result.
   *
   * @param seed the point around which this ring of points is built. This should be a point in the
   *             image which is not on an edge line.
   * @return the South-South point in clockwise circular list. This FeaturePoint will then be used to
   *         determine the edge in a clockwise direction.
   */
  protected static FeaturePoint createRingAroundSeed(Point seed) {
    assert (seed != null);
    int seedX = seed.x;
    int seedY = seed.y;
    // Next links run ss, se, ee, ne, nn, nw, ww, sw and back to ss. Relative to the seed these are
    // eighths 0, 1, 2, 3, 4, 5, 6, 7, so every link joins 8-adjacent pixels.
    FeaturePoint ss = new FeaturePoint(seedX, seedY - 1);
    FeaturePoint sw = new FeaturePoint(seedX - 1, seedY - 1);
    FeaturePoint ww = new FeaturePoint(seedX - 1, seedY);
    FeaturePoint nw = new FeaturePoint(seedX - 1, seedY + 1);
    FeaturePoint nn = new FeaturePoint(seedX, seedY + 1);
    FeaturePoint ne = new FeaturePoint(seedX + 1, seedY + 1);
    FeaturePoint ee = new FeaturePoint(seedX + 1, seedY);
    FeaturePoint se = new FeaturePoint(seedX + 1, seedY - 1);
    ss.setPrevious(sw);
    ss.setNext(se);
    sw.setPrevious(ww);
    sw.setNext(ss);
    ww.setPrevious(nw);
    ww.setNext(sw);
    nw.setPrevious(nn);
    nw.setNext(ww);
    nn.setPrevious(ne);
    nn.setNext(nw);
    ne.setPrevious(ee);
    ne.setNext(nn);
    ee.setPrevious(se);
    ee.setNext(ne);
    se.setPrevious(ss);
    se.setNext(ee);
    return ss;
  }

  /**
   * Expand the point and return the next point in the cycle.
   *
   * @param start the point to expand.
   * @return the next point from the one passed in to continue the loop from.
   */
  private FeaturePoint expandAndGetNext(FeaturePoint start, ExtractedFeatureID featureID) {
    assert (start != null);
    assert (featureID != null);

    // Expands one point: it moves to the neighbouring pixel midway along the arc from its previous
    // to its next neighbour, and filler points are inserted so that consecutive ring points stay
    // 8-adjacent.
    final FeatureData feature = getFeature(featureID);
    FeaturePoint currPoint = start;
    FeaturePoint nextToExpand = currPoint.getNext();
    // Edge points are fixed; the ring only changes where it has not yet met an edge.
    if (currPoint.isOnEdge()) {
      return nextToExpand;
    }
    final int currentX = currPoint.getPosition().x;
    final int currentY = currPoint.getPosition().y;
    final int previousEighth = convertToEighth(currPoint.getPrevious().getPosition(), currentX, currentY);
    final int nextEighth = convertToEighth(currPoint.getNext().getPosition(), currentX, currentY);
    
    // if the new position of currentPoint will bisect the previous and next point then 
    // remove the point and update nextToExpand
    if ((previousEighth + 1) % 8 == nextEighth) {
      nextToExpand = currPoint.getNext();
      FeaturePoint pointToRemove;
      if (currPoint == feature.getRoot()) {
        // never remove the root of the cycle, remove the point before it instead.
        pointToRemove = currPoint.getPrevious();
      } else {
        pointToRemove = currPoint;
      }
      pointToRemove.getPrevious().setNext(pointToRemove.getNext());
      pointToRemove.getNext().setPrevious(pointToRemove.getPrevious());
      feature.remove(pointToRemove.getPosition());
      pointToRemove.dispose();
    } else {
      // Destination is the rounded-down midpoint, so it is 0 to 3 steps clockwise from previous
      // and 0 to 4 steps before next.
      int destinationEighth = getDestinationEighth(previousEighth, nextEighth);
      final boolean destinationIsACorner = destinationEighth % 2 == 1;
      final int distanceFromPreviousInArray = (destinationEighth - previousEighth + 8) % 8;
      // Ring pixels at eighths e and e+2 around one centre are adjacent only when both are
      // orthogonal, and at e+3 never. The filler goes at the eighth adjacent to both: prev+1 for
      // an orthogonal destination 3 away or a corner 2 away, and prev+2 for a corner 3 away. For
      // example, previous 0 (0,-1) and destination 3 (1,1) need filler 2 (1,0).
      if (distanceFromPreviousInArray > 1) {
        if ((!destinationIsACorner && distanceFromPreviousInArray == 3)
            || (destinationIsACorner && distanceFromPreviousInArray == 2)) {
          nextToExpand = insertNewPoint(feature, currPoint.getPrevious(),
              convertToPoint((previousEighth + 1) % 8, currentX, currentY));
        } else if (destinationIsACorner && distanceFromPreviousInArray == 3) {
          nextToExpand = insertNewPoint(feature, currPoint.getPrevious(),
              convertToPoint((previousEighth + 2) % 8, currentX, currentY));
        }
      }
  
      // in rare occasions, inserting points might cause currPoint to be disposed. The
      // check here allows code to abandon the work and allow it be picked
      // up in the next iteration.
      if (!currPoint.isDisposed()) {
        // Counts fillers placed after this point so the returned point can skip them; they are
        // first expanded on the next pass.
        int numAppended = 0;
        final int distanceToNextInArray = (nextEighth - destinationEighth + 8) % 8;
        if (distanceToNextInArray > 1) {
          if (destinationIsACorner) {
            if (distanceToNextInArray == 4) {
              // Both fillers are inserted directly after currPoint, so the second lands before the
              // first: for destination 1 and next 5 the order becomes 1, 2, 4, 5.
              nextToExpand = insertNewPoint(feature, currPoint,
                  convertToPoint((destinationEighth + 3) % 8, currentX, currentY));
              // The first insertion may chop the ring and dispose currPoint.
              if (!currPoint.isDisposed()) {
                nextToExpand = insertNewPoint(feature, currPoint,
                    convertToPoint((destinationEighth + 1) % 8, currentX, currentY));
              }
              numAppended += 2;
            } else if (distanceToNextInArray == 2 || distanceToNextInArray == 3) {
              nextToExpand = insertNewPoint(feature, currPoint,
                  convertToPoint((destinationEighth + 1) % 8, currentX, currentY));
              numAppended += 1;
            }
          } else if (distanceToNextInArray == 4 || distanceToNextInArray == 3) {
            nextToExpand = insertNewPoint(feature, currPoint,
                convertToPoint((destinationEighth + 2) % 8, currentX, currentY));
            numAppended += 1;
          }
        }
  
        if (!currPoint.isDisposed()) {
          nextToExpand = movePoint(feature, currPoint,
              convertToPoint(destinationEighth, currentX, currentY));
          // A different result means movePoint chopped the ring, and its returned point is used as
          // it stands.
          if (nextToExpand == currPoint.getNext()) {
            // only do this if currpoint hasn't changed
            while (numAppended > 0) {
              // step past the appended points.
              nextToExpand = nextToExpand.getNext();
              numAppended--;
            }
          }
        }
      }
    }
    return nextToExpand;
  }
  
  /**
   * RING_ORIGIN and RING_EDGE get separate point objects at the same pixel.
   */
  private void storeRoot(int seedX, int seedY) {
    if ( !featureAlreadyFound(FEATURE_ID.RING_EDGE)) {
      storeFeaturePoint(FEATURE_ID.RING_ORIGIN, new FeaturePoint(seedX, seedY));
      storeFeaturePoint(FEATURE_ID.RING_EDGE, new FeaturePoint(seedX, seedY));
    }
  }
  
  private FeaturePoint insertNewPoint(FeatureData feature, FeaturePoint previous, Point position) {
    // The new point is linked into the ring before movePoint, so a coincidence found there can
    // chop across it.
    FeaturePoint insertedPoint = new FeaturePoint(position, previous, previous.getNext());
    insertedPoint.getPrevious().setNext(insertedPoint);
    insertedPoint.getNext().setPrevious(insertedPoint);
    return movePoint(feature, insertedPoint, position);
  }
  
  /**
   * Set the position of this point to position, but check that no other point occupies the space, and
   * quit at the position after the current point (to allow current point
   * to go round again in the next iteration with the same position).
   * @param position the position to set the point to.
   * @return the point to return next from the main loop.
   */
  private FeaturePoint movePoint(FeatureData feature, FeaturePoint fPoint, Point position) {
    // Outside-boundary takes precedence: a point that could not be placed is never tested as an
    // edge.
    FeaturePoint nextToExpand = fPoint.getNext();
    FeaturePoint coincidentPoint = getFeaturePointAtPosition(feature, position);
    if (coincidentPoint != null) {
      // another point already occupies this position, so cut out the points between them.
      nextToExpand = chopOutExcessPoints(feature, coincidentPoint, fPoint);
    } else {
      // if the point can't be placed inside the image then flag it as outside the boundary
      final boolean cantBeOnEdge =  repositionFeaturePoint(feature, fPoint, position);
      if (cantBeOnEdge) {
        fPoint.setOutsideBoundry(true);
      } else if (isEdge(position.x, position.y)) {
        fPoint.setOnEdge(true);
      }
    }
    return nextToExpand;
  }
  
  /**
   * In the scenartio where A->B->C->D->E and E coincides with this point, then if there are points
   * between contender and currPos, then we should OMIT E from the list and just have
   * A->B->C->D->A. If there are points between currPos and E then we should OMIT the other points
   * between currPos and E and reconnect currPos to E like this: A->E->F->G->...
   *
   * @param coincidentPoint a FeaturePoint that occupies the same position as contender.
   * @param contender the point which has been moved round the cycle and now occupies the same
   *                  position as coincident point.
   * @return the next location to continuw around the loop. It might be changed if chopping the
   * cycle has done some damage, but if no chopping was required, it just returns contender.next.
   */
  private FeaturePoint chopOutExcessPoints(FeatureData feature, FeaturePoint coincidentPoint, FeaturePoint contender) {
    // The reverse search checks up to 11 points before contender. A coincident point found there
    // is kept, and everything after it up to and including contender is removed; that is why
    // callers check isDisposed().
    final int NUM_SEARCH_BLOCKS = 10;
    FeaturePoint beforeLoop = null;
    FeaturePoint afterLoop = contender.getNext();

    // First try looking in the reverse direction.
    FeaturePoint currentSearch = contender;
    int locationFromContender = 0;
    while (locationFromContender >= -NUM_SEARCH_BLOCKS && beforeLoop == null) {
      currentSearch = currentSearch.getPrevious();
      locationFromContender--;
      if (currentSearch == coincidentPoint) {
        // we need to kill the points between coincidentPoint and contender but leave coincidentPoint
        beforeLoop = coincidentPoint;
        afterLoop = contender.getNext();
      }
    }

    // If that didn't work, then the cycle must go all the way round.
    if (beforeLoop == null) {
      // so the number of points is count
      currentSearch = contender.getNext();
      // count ends as the ring size N, with contender.next at 1 and contender at N.
      // locationFromContender is the coincident point's forward position, or 0 if it is not found,
      // in which case nothing is cut. Otherwise the shorter arc goes, contender included: with N
      // 20 and the coincident point at 15, points 16 to 20 are removed; at 5, contender and points
      // 1 to 4 are removed.
      int count = 1;
      locationFromContender = 0;
      while (currentSearch != contender) {
        currentSearch = currentSearch.getNext();
        count++;
        if (currentSearch == coincidentPoint) {
          locationFromContender = count;
        }
      }
      // now find which is closer - thump in the middle or next to contender
      if (locationFromContender != 0) {
        // both go round the loop once, so concentrate on just one side.
        if (count/2 < locationFromContender) {
          // the coincidentPoint is closer to the final cycle point than contender
          beforeLoop = coincidentPoint;
          afterLoop = contender.getNext();
        } else {
          // the contender is closer to the final cycle point.
          beforeLoop = contender.getPrevious();
          afterLoop = coincidentPoint;
        }
      }
    }
    if (beforeLoop != null) {
      currentSearch = beforeLoop.getNext();
      beforeLoop.setNext(afterLoop);
      afterLoop.setPrevious(beforeLoop);
      // Now clear up all the points that might have been left.
      int numDisposed = 0;
      while (currentSearch != afterLoop) {
        FeaturePoint next = currentSearch.getNext();
        removeFeaturePoint(feature, currentSearch, beforeLoop);
        currentSearch = next;
        numDisposed++;
      }
    }
    // Expansion resumes at afterLoop, which is never among the removed points.
    return afterLoop;
  }

  /**
   * Convert the given position to an index into an array of possible surrounding points relative to
   * the center point and start with zero at 12noon and increase in 45degree clockwise increments (ie
   * 1 would be 1:30pm, 2 - 3pm. The odd numbers are on the corners and evens are on the orthogonal
   * compass points. This is useful because a number like 3 will tell you the compass direction quite
   * succinctly.
   *
   * @param position where on the circumference of a circle with centrePoint.
   * @return an index into an array of size 8 (ie the 8 points around a grid point).
   */
  private static int convertToEighth(Point position, int centerX, int centerY) {
    // Eighth 0 is offset (0,-1), 2 is (1,0), 4 is (0,1) and 6 is (-1,0); the odd values are the
    // corners between them. Any position that is not one of the eight neighbours, the centre
    // included, yields -1.
    assert (position!=null);
    int x = position.x - centerX;
    int y = position.y - centerY;
    int eighth = -1;  // initialise to obviously illegal value
    if (x == 1) {
      if (y == 1) {
        eighth = 3;
      } else if (y == -1) {
        eighth = 1;
      } else if (y == 0) {
        eighth = 2;
      }
    } else if (x == -1) {
      if (y == 1) {
        eighth = 5;
      } else if (y == -1) {
        eighth = 7;
      } else if (y == 0) {
        eighth = 6;
      }
    } else if (x == 0) {
      if (y == 1) {
        eighth = 4;
      } else if (y == -1) {
        eighth = 0;
      }
    }
    return eighth;
  }


  /**
   * Get a point around a pixel position center designated by the parameter eighth. Assumes
   * that the 8 points around this point will be the next points to visit, and provides the ability
   * to get to any of these points by just specifying a number 0-7, see convertToEighth.
   *
   * @param eighth index into an array of points
   * @return a position around the center.
   */
  private static Point convertToPoint(int eighth, int centerX, int centerY) {
    // Inverse of convertToEighth; -1 or any value outside 0 to 7 throws.
    switch (eighth) {
    case 0:
      return new Point(centerX, centerY - 1);
    case 1:
      return new Point(centerX + 1, centerY - 1);
    case 2:
      return new Point(centerX + 1, centerY);
    case 3:
      return new Point(centerX + 1, centerY + 1);
    case 4:
      return new Point(centerX, centerY + 1);
    case 5:
      return new Point(centerX - 1, centerY + 1);
    case 6:
      return new Point(centerX - 1, centerY);
    case 7:
      return new Point(centerX - 1, centerY - 1);
    default:
      throw new IndexOutOfBoundsException("Unable to return an Eighth for " + eighth);
    }
  }


  /**
   * Given 2 points in a circular clockwise list find the midway point. Remember that in a clockwise
   * list, the modulo step round the circle is: (7,0,1).
   *
   * @param previousEighth the first clockwise point.
   * @param nextEighth     the second clockwise point.
   * @return the location in the circle that represents the average of @param previous and @param
   *         next.
   */
  private static int getDestinationEighth(int previousEighth, int nextEighth) {
    // Rounds down toward previous and wraps when next is numerically smaller: (2,6) gives 4, (6,2)
    // gives (6+8+2)/2 % 8 = 0, and (0,3) gives 1. Equal inputs return that same eighth.
    int destination;
    if (nextEighth >= previousEighth) {
      destination = ((previousEighth + nextEighth) / 2) % 8;
    } else {
      destination = ((previousEighth + 8 + nextEighth) / 2) % 8;
    }
    return destination;
  }
  
  /**
   * Check to see whether the point at (x, y) is part of an edge.
   * @return true if it is, else false.
   */
  private boolean isEdge(int x, int y) {
    return getPixelValue(x, y) > mThreshold;
  }
  
  /**
   * Starts at 1 for the origin. The origin is tallied as both edge and outside if both flags are
   * set; for every other point an edge flag hides an outside flag.
   */
  private static PointCount getPointCount(FeaturePoint origin) {
    int numPoints = 1;
    int numPointsOnEdge = 0;
    int numPointsOutsideBoundry = 0;
    if (origin.isOnEdge()) {
      numPointsOnEdge++;
    }
    if (origin.isOutsideBoundry()) {
      numPointsOutsideBoundry++;
    }
    FeaturePoint currentPoint = origin.getNext();
    while (currentPoint != origin) {
      numPoints++;
      if (currentPoint.isOnEdge()) {
        numPointsOnEdge++;
      } else if (currentPoint.isOutsideBoundry()) {
        numPointsOutsideBoundry++;
      }
      currentPoint = currentPoint.getNext();
    }
    return new PointCount(numPoints, numPointsOnEdge, numPointsOutsideBoundry);
  }
  
  /**
   * Inner helper class to keep the counts of different kinds of points together.
   */
  private static final class PointCount {
    private final int mTotalPoints;
    private final int mEdgePoints;
    private final int mPointsOutsideBoundry;
    
    public PointCount(int totalPoints, int edgePoints, int pointsOutsideBoundry) {
      mTotalPoints = totalPoints;
      mEdgePoints = edgePoints;
      mPointsOutsideBoundry = pointsOutsideBoundry;
    }
  }

  @Override
  /**
   * {@inheritDoc}
   */
  protected PlanarImage makeFilteredImage(PlanarImage src, ScanDirection scanDirection) {
    // First filter the src since we're about to look for edges.
    ParameterBlock pb = new ParameterBlock();
    // Gradient magnitude combines the horizontal and vertical Sobel responses, so edges of any
    // orientation give high values around a closed curve.
    pb.addSource(src);
    pb.add(KernelJAI.GRADIENT_MASK_SOBEL_HORIZONTAL);
    pb.add(KernelJAI.GRADIENT_MASK_SOBEL_VERTICAL);

    return JAI.create("gradientmagnitude", pb);
  }

  /**
   * Readable print out of pixel values and the number of places in the image that have that value.
   */
  private void outputBellGraphOfPixelValues() {
    // Debug output: scans the whole enhanced image and prints one "value,count" line per pixel
    // value, in ascending order because TreeMap sorts its keys.
    BufferedImage image = getEnhancedImage();
    int width = image.getWidth();
    int height = image.getHeight();
    Map<Integer, Integer> pixValueToCountMap = new TreeMap<Integer, Integer>();
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        int pixValue = getPixelValue(x, y);
        Integer pi = Integer.valueOf(pixValue);
        Integer count = pixValueToCountMap.get(pi);
        int newCount = count == null ? 1 : count.intValue() + 1;
        pixValueToCountMap.put(pi, Integer.valueOf(newCount));
      }
    }
    DebugUtils.println(getClass().getSimpleName() + " bellgraph of " + getDrawingModel().getName());

    for(Map.Entry<Integer, Integer> entry : pixValueToCountMap.entrySet()) {
      DebugUtils.println(entry.getKey() + "," + entry.getValue());
    }
  }
}
