package com.dranora.ortho.geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Geometry for Spline and general paths
 * A GeneralCurve traverses consecutive segments (either
 * spline curves or lines) to form a continuous curve.
 * Each segment has a left and right handle, that is used to determine the how
 * the segment meets it neighbors.
 *
 * A segment must always have starting location specified (given by it's
 * predecessor), but the rest of its properties may be left blank, allowing the
 * GeneralCurve to fill the rest of the details for itself.
 */
public class GeneralCurve {

	/** No Handle (ie the end must be a line) */
	private static final int NONE= 100;
	/** Sharp 'ELBOW' joint */
	private static final int SHARP= 200;
	/** Smooth continuous joint */
	private static final int SMOOTH= 300;

	/**
	 * The path is comprised of segments, one after another.
	 * Each segment must have its own left and right handle.
	 */
	private List mSegs= new ArrayList();


	/**
	 * Append a segment to the current path
	 */
	public void append(final CurveSection iNode) {
		mSegs.add(iNode);
	}


	/**
	 * A Loop Start has a set starting location.
	 * After the StartLoop is the rest of the loop starting at (X,Y)
	 */
	public void append(final LoopStart iStart) {
		mSegs.add(iStart);
	}


	/**
	 * Get an iterator for generating the drawing path.
	 * This iterator is invalidated by any subsequent calls to modify the data in
	 * the generalcurve.
	 */
	public Iterator iterator() {
		return mSegs.iterator();
	}


	/**
	 * Clear the path
	 */
	public void clear() {
		mSegs.clear();
	}


	/**
	 * Configure the path by filling in all the partial points.
	 * Each segment gets its start point copied from the end of the previous
	 * segment (or from its LoopStart), and the handles between neighbouring
	 * segments are resolved.
	 * If a loop is closed, its last segment is resolved against its first.
	 *
	 * After calling this method, you can recieve the path from a call to
	 * iterator.
	 */
	public void resolvePath() throws IllegalStateException {
		// These coordinates are always replaced by a LoopStart before any section reads them,
		// because a section with no preceding LoopStart throws.
		double xEnd= 0.0, yEnd= 0.0;
		CurveSection va= null;
		CurveSection vb= null;
		CurveSection vc= null;
		LoopStart l= null;

		final Iterator segs= mSegs.iterator();
		while (segs.hasNext()) {
			Object each= segs.next();
			if (each instanceof LoopStart) {
				// Start a new loop, closing the previous one if needed
				if (l != null && l.isClosed() && vb != null) {
					// The previous loop is closed before va and vb are reset, since its first and
					// last sections are lost after that.
					this.resolveNode(vb, va);
				}

				l= (LoopStart) each;

				// Set the starting point
				xEnd= l.getStartX();
				yEnd= l.getStartY();

				// Disable midpoints
				va= vb= null;
			}
			else if (each instanceof CurveSection) {
				// Every section needs a start point, and only a LoopStart can supply the first
				// one.
				if (l == null) {
					final String msg= "GeneralCurve.resolvePath() Initial node is not a StartLoop";
					throw new IllegalStateException(msg);
				}

				vc= (CurveSection) each;
				// va keeps the first section of the current loop so a closed loop can later join
				// its last section back to it.
				if (va == null) {
					va= vc;
				}

				// Set the starting values
				vc.setStart(xEnd, yEnd);
				// setStart must run before resolveNode below, which compares the previous end with
				// this start.
				xEnd= vc.getEndX();
				yEnd= vc.getEndY();

				// Resolve the previous node
				// This method resolves this node's starting handle
				// and the previous node's ending handle
				if (vb != null) {
					this.resolveNode(vb, vc);
				}
				vb= vc;
			}
		}

		// Resolve the last node to the first if the loop is closed.
		if (l != null && l.isClosed() && vb != null) {
			// A closed loop with a single section is resolved against itself.
			this.resolveNode(vb, va);
		}
	}


	/**
	 * Initialize handles between the specified nodes.
	 * This method sets the left handle of an exit (right) node, and the right
	 * handle of the entry (left) node.
	 */
	private void resolveNode(final CurveSection iEntry, final CurveSection iExit) {
		double dX, dY, scaler;
		// Both ends must match within Geometry.closeTo; otherwise the gap branch below is used.
		if (Geometry.closeTo(iEntry.getEndX(), iExit.getStartX()) && Geometry.closeTo(iEntry.getEndY(), iExit.getStartY())) {
			switch(iEntry.getH2Type()) {
				case NONE:
					switch(iExit.getH1Type()) {
						case NONE:
							// -> + -> Line
							iExit.setH1(iExit.getStartX(), iExit.getStartY());
							break;
						case SHARP:
							// -> | ->, handle fully specified
							break;
						case SMOOTH:
							// -> + ~> Smooth continuation in line
							dX= iEntry.getEndX() - iEntry.getAbsH1X();
							dY= iEntry.getEndY() - iEntry.getAbsH1Y();

							// The entry's direction is rescaled to length len1. For example dX=3,
							// dY=4 and len1=10 give scaler 2, so the handle is offset (6,8) from
							// the start.
							scaler= iExit.getLen1() / Math.sqrt(dX * dX + dY * dY);

							iExit.setH1(iExit.getStartX() + dX * scaler, iExit.getStartY() + dY * scaler);
							break;
						default:
							final String msg= "GeneralCurve.getPath(): Unknown node type = " + iExit.getH1Type();
							throw new IllegalStateException(msg);
					}
					break;
				case SHARP:
					switch(iExit.getH1Type()) {
						case NONE:
							// -> | + Line
							iExit.setH1(iExit.getStartX(), iExit.getStartY());
							break;
						case SHARP:
							// -> | | handle fully specified
							break;
						case SMOOTH:
							// -> | ~> Smooth continuation in line
							dX= iEntry.getEndX() - iEntry.getAbsH2X();
							dY= iEntry.getEndY() - iEntry.getAbsH2Y();

							scaler= iExit.getLen1() / Math.sqrt(dX * dX + dY * dY);
							iExit.setH1(iExit.getStartX() + dX * scaler, iExit.getStartY() + dY * scaler);
							break;
						default:
							final String msg= "GeneralCurve.getPath(): Unknown node type = " + iExit.getH1Type();
							throw new IllegalStateException(msg);
					}
					break;
				case SMOOTH:
					switch(iExit.getH1Type()) {
						case NONE:
							// ~> + ~>
							if (iExit.getH2Type() == SMOOTH) {
								String msg= "GeneralCurve.getPath(): SMOOTH->NONE->SMOOTH not allowed";
								throw new IllegalStateException(msg);
							}

							dX= iExit.getAbsH2X() - iExit.getStartX();
							dY= iExit.getAbsH2Y() - iExit.getStartY();
							break;
						case SHARP:
							// ~> | Sudden disruption in smooth met
							dX= iExit.getAbsH1X() - iExit.getStartX();
							dY= iExit.getAbsH1Y() - iExit.getStartY();
							break;
						case SMOOTH:
							// ~> ~> Two smooths been butted meet.
							throw new IllegalStateException("GeneralCurve.getPath(): SMOOTH butted to SMOOTH ");
						default:
							final String msg= "GeneralCurve.getPath(): Unknown node type = " + iExit.getH1Type();
							throw new IllegalStateException(msg);
					}

					// Write the calculated handle
					scaler= iEntry.getLen2() / Math.sqrt(dX * dX + dY * dY);
					// The entry's handle is placed opposite the exit's direction at distance len2,
					// so the curve meets the exit tangentially.
					iEntry.setH2(iEntry.getEndX() - dX * scaler, iEntry.getEndY() - dY * scaler);
					break;
				default:
					final String msg= "GeneralCurve.getPath(): Unknown node type = " + iEntry.getH2Type();
					throw new IllegalStateException(msg);
			}
		}
		else {
			// The points don't meet exactly, so align the smooth handles along
			// the gap between them.
			dX= iEntry.getEndX() - iExit.getStartX();
			// Only SMOOTH handles are set here. NONE and SHARP handles are left as they are and no
			// type errors are raised in this branch.
			dY= iEntry.getEndY() - iExit.getStartY();

			// Only compute smooth points
			if (iEntry.getH2Type() == SMOOTH) {
				scaler= iEntry.getLen2() / Math.sqrt(dX * dX + dY * dY);
				iEntry.setH2(iEntry.getEndX() + dX * scaler, iEntry.getEndY() + dY * scaler);
			}
			if (iExit.getH1Type() == SMOOTH) {
				scaler= iExit.getLen1() / Math.sqrt(dX * dX + dY * dY);
				iExit.setH1(iExit.getStartX() - dX * scaler, iExit.getStartY() - dY * scaler);
			}
		}
	}
}
