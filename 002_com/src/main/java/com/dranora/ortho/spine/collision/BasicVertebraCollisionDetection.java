/*
 * Decides whether vertebra outlines overlap in a spine view. Each vertebra position becomes a
 * closed polygon of line segments, built from its clockwise points for the view's orientation with
 * null points dropped. Two polygons collide when any pair of their segments intersects, or when
 * the first point of one lies inside the area of the other. The second test catches full
 * containment, where no edges cross. The set queries compare one vertebra against every other
 * view, using either current positions or positions recalculated from the species' spine database.
 */
package com.dranora.ortho.spine.collision;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;
import com.dranora.ortho.spine.view.BodyViewPoint;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.VertebraPoint;
import com.dranora.ortho.spine.view.VertebraPosition;
import com.dranora.ortho.spine.view.VertebraView;
import com.dranora.util.DebugUtils;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

class BasicVertebraCollisionDetection implements VertebraCollisionDetector
{
	public BasicVertebraCollisionDetection()
	{
		super();
	}

	public boolean checkForVertebraCollision(VertebraID vertebraIDOne, VertebraID vertebraIDTwo, SpineView spineView)
	{
		VertebraView vertebraViewOne = spineView.getVertebraView(vertebraIDOne);
		VertebraView vertebraViewTwo = spineView.getVertebraView(vertebraIDTwo);

		// A missing view for either ID counts as no collision rather than an error.
		if( isNull(vertebraViewOne) || isNull(vertebraViewTwo) )
			return false;

		// Both outlines are built with the same orientation so their coordinates can be compared.
		int orientation = spineView.getOrientation();

		VertebraPosition vertebraPosition = vertebraViewOne.getVertebraPosition();
		List<Line2D.Double> vertebraLinesOne = createVertebraLines(vertebraPosition, orientation);

		vertebraPosition = vertebraViewTwo.getVertebraPosition();
		List<Line2D.Double> vertebraLinesTwo = createVertebraLines(vertebraPosition, orientation);

		return doVertebraCollide(vertebraLinesOne, vertebraLinesTwo);
	}

	public Set<VertebraID> getAllCollidingVertebra(VertebraID vertebraID, SpineView spineView)
	{
		return getAllCollidingVertebra(vertebraID, spineView, false);
	}

	public Set<VertebraID> getAllPredictableCollidingVertebra(VertebraID vertebraID, SpineView spineView)
	{
		return getAllCollidingVertebra(vertebraID, spineView, true);
	}

	/**
	 * When predict is true, every vertebra's outline comes from calculateNewVertebraPosition
	 * with argument 0 instead of its current position.
	 */
	private Set<VertebraID> getAllCollidingVertebra(VertebraID vertebraID, SpineView spineView, boolean predict)
	{
		VertebraView mainVertebraView = spineView.getVertebraView(vertebraID);
		if( isNull(mainVertebraView) )
			return Collections.emptySet();

		Set<VertebraView> vertebraViews = spineView.getVertebraViews();
		// A TreeSet keeps the result ordered by VertebraID's natural ordering and free of
		// duplicates.
		Set<VertebraID> overlappers = new TreeSet<VertebraID>();

		int orientation = spineView.getOrientation();

		// getSpineDB returns null for an unsupported species when assertions are off, and that
		// null is what reaches calculateNewVertebraPosition.
		ImmutableSpineDB spineDB = getSpineDB(spineView);
		VertebraPosition mainVertebraPosition;
		if( predict )
		{
			mainVertebraPosition = spineView.calculateNewVertebraPosition(spineDB, vertebraID, 0);
		}
		else
		{
			mainVertebraPosition = mainVertebraView.getVertebraPosition();
		}

		List<Line2D.Double> mainVertebraLines = createVertebraLines(mainVertebraPosition, orientation);

		for( VertebraView currentVertebraView : vertebraViews )
		{
			// The main vertebra is skipped by equals, so it never lists itself as colliding.
			if( currentVertebraView.equals(mainVertebraView) )
				continue;

			VertebraPosition position = currentVertebraView.getVertebraPosition();
			if( predict )
			{
				position = spineView.calculateNewVertebraPosition(spineDB,
				                                                  currentVertebraView.getVertebra().getVertebraID(), 0);
			}
			List<Line2D.Double> currentVertebraLines = createVertebraLines(position, orientation);
			if( doVertebraCollide(mainVertebraLines, currentVertebraLines) )
			{
				overlappers.add(currentVertebraView.getVertebra().getVertebraID());
			}
		}

		return overlappers;
	}

	private ImmutableSpineDB getSpineDB(SpineView spineView)
	{
		ImmutableSpineDB spineDB = null;
		Species species = spineView.getTemplatingView().getSpeciesType();
		try
		{
			spineDB = SpineDBFactory.getSpineDB(species);
		}
		catch( UnsupportedSpeciesException ex )
		{
			DebugUtils.println(DranoRaDebugControl.SPINE_MODEL,
			                   "Attempted to get a SpineDB for an unsupported Species: " + ex.getMessage());
			// With assertions enabled this throws AssertionError; otherwise execution falls
			// through and null is returned.
			assert false;
		}
		return spineDB;
	}

	private boolean doVertebraCollide(List<Line2D.Double> vertebraLinesPrimary, List<Line2D.Double> vertebraLinesSecondary)
	{
		// Edge crossing alone misses an outline lying wholly inside the other, so the containment
		// test runs first and the segment test runs only when it fails.
		boolean overlap = isOneInsideTheOther(vertebraLinesPrimary, vertebraLinesSecondary);
		if( ! overlap )
			overlap = doLinesIntersect(vertebraLinesPrimary, vertebraLinesSecondary);

		return overlap;
	}

	private boolean isOneInsideTheOther(List<Line2D.Double> vertebraLinesPrimary, List<Line2D.Double> vertebraLinesSecondary)
	{
		return isFirstInsideSecond(vertebraLinesPrimary, vertebraLinesSecondary) ||
				isFirstInsideSecond(vertebraLinesSecondary, vertebraLinesPrimary);
	}

	// Tests whether the start point of the second outline lies within the shape of the first
	private boolean isFirstInsideSecond(List<Line2D.Double> vertebraLinesFirst, List<Line2D.Double> vertebraLinesSecond)
	{
		Shape primaryShape = makeShapeFromLines(vertebraLinesFirst);
		// Only one point is tested, so a partly overlapping outline whose first point lies outside
		// is left to doLinesIntersect. The second list must hold at least one segment, because
		// get(0) is called unguarded.
		Line2D line = vertebraLinesSecond.get(0);
		return primaryShape.contains(line.getP1());
	}

	private Shape makeShapeFromLines(List<Line2D.Double> vertebraLines)
	{
		GeneralPath primaryPath = new GeneralPath();
		for( Iterator<Line2D.Double> it = vertebraLines.iterator(); it.hasNext(); )
		{
			Line2D line = it.next();
			// Appending with connect true joins the segments into one subpath, which Area treats
			// as a closed region, so contains tests the interior.
			primaryPath.append(line, true);
		}
		return new Area(primaryPath);
	}

	private boolean doLinesIntersect(List<Line2D.Double> vertebraLinesPrimary, List<Line2D.Double> vertebraLinesSecondary)
	{
		// The flag in both loop conditions stops the scan at the first intersecting pair.
		// Line2D.intersectsLine also counts shared endpoints and collinear overlap, so outlines
		// that merely touch collide.
		boolean overlapFound = false;
		for( Iterator<Line2D.Double> secondLineList = vertebraLinesSecondary.iterator();
		     secondLineList.hasNext() && ! overlapFound;)
		{
			Line2D currentLine = secondLineList.next();
			for( Iterator<Line2D.Double> firstLineList = vertebraLinesPrimary.iterator();
			     firstLineList.hasNext() && ! overlapFound; )
			{
				Line2D secondLine = firstLineList.next();
				if( currentLine.intersectsLine(secondLine) )
					overlapFound = true;
			}
		}
		return overlapFound;
	}

	private List<Line2D.Double> createVertebraLines(VertebraPosition position, int orientation)
	{
		List<VertebraPoint> pointList = obtainActualVertebraPoints(position, orientation);

		List<Line2D.Double> lines = new ArrayList<Line2D.Double>();
		ListIterator<VertebraPoint> listIt = pointList.listIterator();
		BodyViewPoint point1;
		BodyViewPoint point2;
		// The first point is kept for closing the polygon. For four points p0 to p3, the loop
		// makes p0-p1, p1-p2 and p2-p3, and the closing step adds p3-p0, giving four segments.
		BodyViewPoint firstPoint = bPointFromVPoint(listIt.next(), orientation);
		while( listIt.hasNext() )
		{
			// This rereads the element just returned by next and restores the cursor, so each
			// segment starts where the previous one ended.
			point1 = getPreviousButPutIndexBack(listIt, orientation);
			point2 = bPointFromVPoint(listIt.next(), orientation);
			lines.add(new Line2D.Double(point1.getX(), point1.getY(), point2.getX(), point2.getY()));
		}
		// Close the outline from the last point back to the first
		if( lines.size() > 1 )
		{
			// Closing needs at least three points, since with two points the single segment
			// already joins them. After the loop the cursor is at the end, so previous returns the
			// last point.
			BodyViewPoint lastPoint = bPointFromVPoint(listIt.previous(), orientation);
			lines.add(new Line2D.Double(lastPoint.getX(), lastPoint.getY(), firstPoint.getX(), firstPoint.getY()));
		}

		return lines;
	}

	private BodyViewPoint getPreviousButPutIndexBack(ListIterator<VertebraPoint> listIt, int orientation)
	{
		BodyViewPoint bPoint;
		// With no element before the cursor, the next element is read instead and the cursor stays
		// advanced by one. In createVertebraLines, next has always been called first, so the first
		// branch applies.
		if(listIt.hasPrevious())
		{
			bPoint = bPointFromVPoint(listIt.previous(), orientation);
			listIt.next();
		}
		else
		{
			bPoint = bPointFromVPoint(listIt.next(), orientation);
		}
		return bPoint;
	}

	private BodyViewPoint bPointFromVPoint(VertebraPoint vertebraPoint, int orientation)
	{
		return new BodyViewPoint(vertebraPoint.getBodyPoint(),orientation);
	}

	private List<VertebraPoint> obtainActualVertebraPoints(VertebraPosition position, int orientation)
	{
		List<VertebraPoint> pointList = position.obtainClockwisePointsByOrientation(orientation);
		// Iterator.remove drops null entries without a ConcurrentModificationException. This
		// changes the list returned by obtainClockwisePointsByOrientation in place.
		for( Iterator<VertebraPoint> i = pointList.iterator(); i.hasNext(); )
		{
			if( i.next() == null )
				i.remove();
		}
		return pointList;
	}

	private boolean isNull(VertebraView vertebraView)
	{
		return vertebraView == null;
	}
}
