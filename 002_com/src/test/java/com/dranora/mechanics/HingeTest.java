/*
 * Drives a Hinge, which has an arm end U and an arm end V on either side of a hinge point, by
 * moving end U under two constraint settings. Under the first, the hinge and V stay put and arm U
 * pivots, carrying an extra point with it. Under the second, U and V are both reached or kept and
 * the hinge moves. A last test checks that a copied flexible body keeps a usable edge after the
 * original is disposed.
 */
package com.dranora.mechanics;

import static org.junit.Assert.assertEquals;

import com.dranora.mechanics.bendy.BasicFlexibleBody;
import com.dranora.mechanics.bendy.BasicFlexibleEdge;
import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.Point2D;

import org.junit.Test;

/**
 * The hinge between the two segments of a bent plate keeps both segments rigid.
 */
public class HingeTest
{
    private static final double EPS = 1e-9;

    @Test
    public void pivotOnHingeTurnsOnlyTheMovedArm()
    {
        // A straight plate: U at (10, 0), the hinge at the origin and V at (-10, 0), so each arm
        // is 10 long.
        Hinge hinge = new Hinge( new Point2D.Double( 10, 0 ), new Point2D.Double( 0, 0 ), new Point2D.Double( -10, 0 ), null, null );
        hinge.setConstraint( 4 );
        // The extra point sits halfway along arm U.
        hinge.addPoint( 0, "extraU", new Point2D.Double( 5, 0 ) );

        // The target (0, 20) lies straight up from the hinge. The arm keeps length 10, so U lands
        // at (0, 10) and the halfway point at (0, 5).
        hinge.moveEndU( 0, 20 );

        // The arm keeps its length of 10 and points at the target; the extra point turns with it.
        assertEquals( 0.0, hinge.getEndU().getX(), EPS );
        assertEquals( 10.0, hinge.getEndU().getY(), EPS );
        assertEquals( 0.0, hinge.getExtraU().getX(), EPS );
        assertEquals( 5.0, hinge.getExtraU().getY(), EPS );
        assertEquals( new Point2D.Double( 0, 0 ), hinge.getHinge() );
        assertEquals( new Point2D.Double( -10, 0 ), hinge.getEndV() );
    }

    @Test
    public void fixedOppositeEndKeepsBothArmLengths()
    {
        // V at (-6, -8) is also 10 from the hinge, since 6² + 8² = 100.
        Hinge hinge = new Hinge( new Point2D.Double( 10, 0 ), new Point2D.Double( 0, 0 ), new Point2D.Double( -6, -8 ), null, null );
        hinge.setConstraint( 0 );

        // U is moved exactly to (5, 5) while V stays, so the hinge must move to a point 10 from
        // both. That point exists because the two ends are sqrt(11² + 13²) = sqrt(290), about
        // 17.03, apart, which is less than 20.
        hinge.moveEndU( 5, 5 );

        assertEquals( 5.0, hinge.getEndU().getX(), EPS );
        assertEquals( 5.0, hinge.getEndU().getY(), EPS );
        assertEquals( new Point2D.Double( -6, -8 ), hinge.getEndV() );
        assertEquals( 10.0, hinge.getHinge().distance( hinge.getEndU() ), EPS );
        assertEquals( 10.0, hinge.getHinge().distance( hinge.getEndV() ), EPS );
    }

    @Test
    public void copiedBodyKeepsItsEdgeWhenOriginalIsDisposed()
    {
        BasicFlexibleBody body = new BasicFlexibleBody( new UPoint[] { new UPoint( 0, 0 ), new UPoint( 10, 0 ), new UPoint( 10, 5 ) } );
        BasicFlexibleEdge edge = new BasicFlexibleEdge( body );
        edge.setPoints( new UPoint[] { new UPoint( 0, 0 ), new UPoint( 10, 0 ) } );
        body.setEdge( edge );
        // A body built from another body, after the original has been given its two-point edge.
        BasicFlexibleBody copy = new BasicFlexibleBody( body );

        body.dispose();

        // The copy must still report both nodes of its edge after the original is disposed.
        assertEquals( 2, copy.getEdge().getNodeCount() );
    }
}
