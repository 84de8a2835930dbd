package com.dranora.ortho.spine.view;

import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.VertebraPositionEstimator;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.util.DebugUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title: VertebraPositionCalculator
 * </p>
 * <p>
 * Description: Creates a new VertebraPosition for the given vertebra so that a
 * spinal tap may be created. The VertebraPosition instance is based on the
 * normals of the associated ImmutableVertebraView from the ImmutableSpineDB. In this
 * way, configurations that are included in the normals (like angle of twist) are
 * automatically calculated into the result of this method.
 * </p>
 * <p>
 * Missing points in the vertebra are estimated from the points that already
 * exist and from the points in the database.
 * </p>
 * <p>
 * Calculation - The main calculation of this algorithm revolves around the superior
 * and inferior edges of the VertebraView instance. From the points that define
 * the opposite edge, the angle of twist is calculated. Each missing point is
 * placed from its opposite point along that angle, at a distance in the Y axis
 * taken from the database points and scaled by the ratio between the X extents
 * of the edge in the database and in the model.
 * </p>
 * 
 */
class VertebraPositionCalculator {
    /**
     * Private constructor, we do not want instances of this class
     */
    private VertebraPositionCalculator() {
    }

    /**
     * Returns a new VertebraPosition instance for the given vertebra.
     * <p>
     * Important Notes: the VertebraPosition returned is not part of the
     * VertebraView. The vertebraPosition returned can be properly manipulated.
     * This includes translations, rotations, etc.
     * <p>
     * See {@link VertebraPositionCalculator VertebraPositionCalculator} for an
     * overall description of the algorithm.
     * </p>
     * 
     * @param spineView
     *            the instance to which the calculated vertebra position will be
     *            used.
     * @param spineDB
     *            the database from which the plot points will be calculated.
     * @param positionEstimator
     *            a PositionEstimator instance. this instance cannot be null
     * @param vertebraID
     *            the ID of the vertebra to be calculated
     * @param edge
     *            a constant representing which edge will serve as the basis for
     *            the calculation.
     *            <ul>
     *            <li>SUPERIOR_EDGE-only the superior edge of the vertebra will
     *            be used when calculating new vertebra points.
     *            <li>INFERIOR_EDGE-only the inferior edge of the vertebra will
     *            be used when calculating new vertebra points.
     *            <li>BOTH-both inferior and superior edges will be
     *            used when calculating new vertebra points.
     *            </ul>
     */
    static VertebraPosition calculateNewVertebraPosition(SpineView spineView,
            ImmutableSpineDB spineDB, VertebraPositionEstimator positionEstimator,
            VertebraID vertebraID, int edge) {
        // The returned position is never the VertebraView's own instance, so adding points and
        // translating it afterwards leaves the view unchanged.
        VertebraPosition vp;
        VertebraView vv = spineView.getVertebraView(vertebraID);
        // With no view for this vertebra, a new BasicVertebraPosition is filled, so every edge
        // point it lacks is created below.
        if (vv == null) {
            /* VertebraView does not exist, create a VetebraPosition */
            vp = new BasicVertebraPosition();
        } else {
            /* clone the existing VertebraPosition instance */
            vp = cloneVertebraPosition(vv.getVertebraPosition());
        }
        populateMissingVertebraPoints(spineView, spineDB, positionEstimator, vertebraID, vp, edge);
        return vp;
    }

    /**
     * Adds the missing edge points to the given VertebraPosition, based on the
     * database position moved to the estimated centroid, and sets its accuracy
     * level.
     * 
     * @return the populated VertebraPosition instance
     */
    static VertebraPosition populateMissingVertebraPoints(SpineView spineView,
            ImmutableSpineDB spineDB, VertebraPositionEstimator positionEstimator,
            VertebraID vertebraID, VertebraPosition positionToPopulate, int edge) {
        int orientation = spineView.getOrientation();
        ImmutableVertebraView vv = spineDB.getVertebra(vertebraID);
        // Cloned because translate below moves the points, and the database's own position must
        // stay where it is.
        VertebraPosition dbPosition = cloneVertebraPosition(vv.getVertebraPosition());
        /*
         * Use the estimated centroid as a base to move all the points in the
         * database position to this centroid.
         */
        BodyViewPoint bestGuessCentroid = positionEstimator.calculateCentroid(vertebraID);
        // With no estimated centroid, the database points keep their database location and the
        // fallback points are copied from there.
        if (bestGuessCentroid != null) {
            BodyViewPoint dbCentroid = dbPosition.calculateCentroidPoint(orientation);
            // The shift is measured in view coordinates for this orientation. For example, an
            // estimated centroid (10, 5, 0) and a database centroid (7, 2, 0) give a shift of (3,
            // 3, 0).
            double x = bestGuessCentroid.x - dbCentroid.x;
            double y = bestGuessCentroid.y - dbCentroid.y;
            double z = bestGuessCentroid.z - dbCentroid.z;
            BodyViewPoint translationBVP = new BodyViewPoint(x, y, z, orientation);
            // translate works in body coordinates, so the view-space shift is converted first.
            BodyPoint translationBP = translationBVP.createMatchingBodyPoint();
            dbPosition.translate(translationBP.getX(), translationBP.getY(),
                    translationBP.getZ());
        }
        // All new points are worked out before any is added. A point created on one edge is
        // therefore never used as the opposite point for another point in the same call.
        Map<Integer, BodyPoint> bodyPointsToAdd = createNonExistenEdgePoints(spineView, positionToPopulate, dbPosition, edge);
        addPointsToPosition(bodyPointsToAdd, positionToPopulate, vertebraID, spineView);
        /*
         * We will use the amount of points at this point that were calculated
         * to determine the accuracy level of the plot points.
         */
        int accuracy = calculatePointAccuracy(bodyPointsToAdd);
        // The accuracy comes from the same map that was added, so it reflects exactly the points
        // that were created.
        positionToPopulate.setAccuracyLevel(accuracy);
        return positionToPopulate;
    }

    /**
     * Clones the given VertebraPosition, throwing an IllegalStateException if
     * it cannot be cloned.
     */
    private static VertebraPosition cloneVertebraPosition(VertebraPosition original) {
        VertebraPosition vp;
        try {
            vp = (VertebraPosition) original.clone();
        } catch (CloneNotSupportedException cnse) {
            String msg = "VertebraPositionCalculator - Tried to clone an uncloneable VertebraPosition.";
            DebugUtils.println(DranoRaDebugControl.SPINE_MODEL, msg
                    + " Throwing an IllegalStateException after this message.", true);
            throw new IllegalStateException(msg);
        }
        return vp;
    }

    /**
     * Calculates an arbitrary accuracy rating based on the given points based
     * on the number of points. There are 4 points that are centralized around
     * the centroid of a vertebra.<li>100% = No calculated points, we were spot
     * on with this guess. <li> 75% = 1 calculated points, not bad
     * <li>50% = 2 calculated points, maybe we shoulda ate more cereal
     * <li>25% = 3 calculated points, someone went AWOL with my vision
     * <li>0% = 4 or more calculated points, Where the hell was I looking?
     * 
     * @param bodyPointsToAdd
     *            the calculated points
     * @return the accuracy rating
     */
    private static int calculatePointAccuracy(Map<Integer, BodyPoint> bodyPointsToAdd) {
        int accuracy = 0;
        // Each created point takes 25 off 100, so two created points give 50. Four or more give 0,
        // never a negative value.
        switch (bodyPointsToAdd.size()) {
            case 0:
                accuracy = 100;
                break;

            case 1:
                accuracy = 75;
                break;

            case 2:
                accuracy = 50;
                break;

            case 3:
                accuracy = 25;
                break;

            default:
                accuracy = 0;
                break;

        }
        return accuracy;
    }

    /**
     * Adds the BodyPoints of the given Map object to a
     * {@link com.dranora.ortho.spine.view.VertebraPosition VertebraPosition}
     * instance.
     */
    private static void addPointsToPosition(Map<Integer, BodyPoint> bodyPointsToAdd,
            VertebraPosition positionToPopulate, VertebraID vertebraID, SpineView spineView) {
        Set<Map.Entry<Integer, BodyPoint>> bodyPoints = bodyPointsToAdd.entrySet();
        // HashMap order, so points are added in no particular ID order.
        for (Iterator<Map.Entry<Integer, BodyPoint>> it = bodyPoints.iterator(); it.hasNext();) {
            Map.Entry<Integer, BodyPoint> entry = it.next();
            Integer id = entry.getKey();
            BodyPoint bp = entry.getValue();
            positionToPopulate.addVertebraPoint(id.intValue(), bp, spineView, vertebraID);
        }
    }

    /**
     * The main algorithm for this class. Creates a map of all the non-existent
     * points on the source edge.
     * <p>
     * NOTE: This is an estimation, it is not as scientific as it abstractly
     * seems.
     * </p>
     * 
     * @return a map of point IDs to the newly created points
     */
    private static Map<Integer, BodyPoint> createNonExistenEdgePoints(SpineView spineView,
            VertebraPosition positionToPopulate, VertebraPosition dbPosition, int edge) {
        Map<Integer, BodyPoint> bodyPointsToAdd = new HashMap<Integer, BodyPoint>();
        int orientation = spineView.getOrientation();
        // The code assumes this array holds four IDs: the superior pair at indices 0 and 1 and the
        // inferior pair at indices 2 and 3, matched index by index.
        int[] orientationPointIDs = SpineUtils.getPointIDsByOrientation(orientation);
        int[] edgePointIDs = SpineUtils.getPointIDsByOrientation(orientation, edge);
        for (int i = 0; i < edgePointIDs.length; i++) {
            int currentPointID = edgePointIDs[i];
            // Points already in the position are never replaced, only missing ones are made.
            if (!positionToPopulate.contains(currentPointID)) {
                int currentEdge = edge;
                // getOppositeEdge and the switch below accept only a single edge. With BOTH_EDGES
                // the first two IDs are taken as superior and the rest as inferior.
                if (edge == VertebraView.BOTH_EDGES) {
                    /* calculate which edge the current point relates to */
                    currentEdge = (i < 2) ? VertebraView.SUPERIOR_EDGE : VertebraView.INFERIOR_EDGE;
                }
                BodyPoint newPoint;
                int oppositePointID;
                switch (currentEdge) {
                    case VertebraView.INFERIOR_EDGE:
                        // This maps the inferior point to its superior partner. With four edge
                        // IDs, i = 3 gives 3 - (4 - 2) = 1; with a two-ID inferior edge, i = 1
                        // gives 1 - 0 = 1.
                        int oppositeElement = i - (edgePointIDs.length - 2);
                        oppositePointID = orientationPointIDs[oppositeElement];
                        break;
                    case VertebraView.SUPERIOR_EDGE:
                        // A superior point at index 0 or 1 pairs with the inferior point at index
                        // 2 or 3.
                        oppositePointID = orientationPointIDs[i + 2];
                        break;
                    // Reached for any edge value other than SUPERIOR_EDGE, INFERIOR_EDGE or
                    // BOTH_EDGES.
                    default:
                        throw new IllegalStateException(
                                "Trying to calculate an Edge that is not VertebraView.SUPERIOR_EDGE or VertebraView.INFERIOR_EDGE");
                }
                newPoint = makeBodyPoint(positionToPopulate, dbPosition, currentPointID,
                        oppositePointID, currentEdge, spineView.getOrientation());
                // Keyed by point ID, so each missing ID yields exactly one new point.
                bodyPointsToAdd.put(new Integer(currentPointID), newPoint);
            }
        }
        return bodyPointsToAdd;
    }

    /**
     * Creates the point for currentPointID, either from its opposite point in
     * the model or, if that is missing, from the database position.
     * 
     * @return {@link BodyPoint BodyPoint instance}
     */
    private static BodyPoint makeBodyPoint(VertebraPosition modelPosition,
            VertebraPosition dbPosition, int currentPointID, int oppositePointID, int edge,
            int orientation) {
        VertebraPoint oppositeVPoint = modelPosition.getPoint(oppositePointID);
        int[] oppositeEdgePointIDs = SpineUtils.getPointIDsByOrientation(orientation,
                getOppositeEdge(edge));
        // A point is derived from its opposite only when that opposite and its partner on the
        // opposite edge already exist in the model. Otherwise it is copied from the database
        // position, which has already been moved to the estimated centroid.
        if (oppositeVPoint != null && modelPosition.contains(oppositeEdgePointIDs[0])
                && modelPosition.contains(oppositeEdgePointIDs[1])) {
            BodyPoint oppositeBPoint = oppositeVPoint.getBodyPoint();
            BodyViewPoint oppositeBodyPoint = new BodyViewPoint(oppositeBPoint, orientation);
            double yDistance = calculateDistanceInY(orientation, edge, currentPointID,
                    oppositePointID, dbPosition, modelPosition);
            // The twist is read from the model's opposite edge, whose two points are checked
            // above.
            double angleOfTwist = calculateAngleOfTwist(orientation, edge, modelPosition);
            /* new point is created */
            BodyViewPoint newCurrentPoint = BodyViewPoint.getPolarPoint(oppositeBodyPoint,
                    Math.toRadians(90) + angleOfTwist, yDistance);
            return newCurrentPoint.createMatchingBodyPoint();
        } else {
            /* Neither of the Points exists */
            VertebraPoint vp = dbPosition.getPoint(currentPointID);
            return new BodyPoint(vp.getBodyPoint());
        }
    }

    /**
     * Calculates the actual distance in the y axis between the given points
     * based on the database and the associated VertebraPosition.
     * 
     * @return the signed distance in the y axis
     */
    private static double calculateDistanceInY(int orientation, int edge, int currentPointID,
            int oppositePointID, VertebraPosition dbPosition, VertebraPosition modelPosition) {
        BodyPoint dbCurrentBPoint = dbPosition.getPoint(currentPointID).getBodyPoint();
        BodyPoint dbOppositeBPoint = dbPosition.getPoint(oppositePointID).getBodyPoint();
        BodyViewPoint dbCurrentBodyViewPoint = new BodyViewPoint(dbCurrentBPoint, orientation);
        BodyViewPoint dbOppositeBodyViewPoint = new BodyViewPoint(dbOppositeBPoint, orientation);
        // The database gap is taken as max minus min, so it is never negative whichever point is
        // higher. For example, Y values 40 and 25 give 15.
        double superiorYPoint = Math.max(dbOppositeBodyViewPoint.getY(), dbCurrentBodyViewPoint
                .getY());
        double inferiorYPoint = Math.min(dbOppositeBodyViewPoint.getY(), dbCurrentBodyViewPoint
                .getY());
        double yDistance = superiorYPoint - inferiorYPoint;
        /*
         * We have the distance from the database needed to calculate the new
         * point. However, the actual distance in the y axis that could be used
         * has not been calculated. We will factor in how the current edge may be
         * distorted. The best way to to do this is looking at the X values of
         * each point. We will create a ratio on how much greater the X values
         * are in the model in comparison to the database.
         */
        int oppositeEdge = getOppositeEdge(edge);
        int[] oppositePointIDs = SpineUtils.getPointIDsByOrientation(orientation, oppositeEdge);
        // The opposite edge's X-extent ratio of model to database scales the gap. With a ratio of
        // 1.25, a gap of 15 becomes 18.75; with 0.5 it becomes 7.5.
        yDistance *= calcuateRatioOfXInEdge(oppositePointIDs[0], oppositePointIDs[1], orientation,
                modelPosition, dbPosition);
        // Inferior points lie the other way from their opposite, so the sign is flipped to reverse
        // the polar direction.
        if (edge == VertebraView.INFERIOR_EDGE) {
            /* edge has been inverted, a minus sign is needed */
            yDistance = -yDistance;
        }
        return yDistance;
    }

    /**
     * Calculates the angle of twist for a vertebra based on the edge opposite
     * to the given edge
     * 
     * @return the angle of twist
     */
    private static double calculateAngleOfTwist(int orientation, int edge,
            VertebraPosition modelPosition) {
        int oppositeEdge = getOppositeEdge(edge);
        int[] edgePointIDs = SpineUtils.getPointIDsByOrientation(orientation, oppositeEdge);
        BodyPoint edgeBPoint1 = modelPosition.getPoint(edgePointIDs[0]).getBodyPoint();
        BodyPoint edgeBPoint2 = modelPosition.getPoint(edgePointIDs[1]).getBodyPoint();
        BodyViewPoint edgeBodyViewPoint1 = new BodyViewPoint(edgeBPoint1, orientation);
        BodyViewPoint edgeBodyViewPoint2 = new BodyViewPoint(edgeBPoint2, orientation);
        // Orientations 100 and 102 measure from the first edge point to the second, and 101 and
        // 103 swap the operands. Any other orientation throws.
        switch (orientation) {
            case 100:
            case 102:
                return edgeBodyViewPoint1.angle(edgeBodyViewPoint2);
            case 101:
            case 103:
                return edgeBodyViewPoint2.angle(edgeBodyViewPoint1);
            default:
                throw new IllegalStateException(
                        "VertebraPositionCalculator - Trying to use Spine Orientation not currently supported by calculateAngleOfTwist method.");
        }
    }

    /**
     * Takes an int constant for an edge and returns the opposite edge
     * 
     * @param edge
     *            SUPERIOR_EDGE or INFERIOR_EDGE
     * @return the opposite edge
     */
    private static int getOppositeEdge(int edge) {
        // BOTH_EDGES is rejected here, so callers must first resolve it into a single edge.
        switch (edge) {
            case VertebraView.INFERIOR_EDGE:
                return VertebraView.SUPERIOR_EDGE;
            case VertebraView.SUPERIOR_EDGE:
                return VertebraView.INFERIOR_EDGE;
            default:
                throw new IllegalStateException(
                        "Trying to calculate an Edge that is not VertebraView.SUPERIOR_EDGE or VertebraView.INFERIOR_EDGE");
        }
    }

    /**
     * Compares the maximum and minimum differences between the X axis points in
     * regards to the database position and the model position.
     * 
     * @return the ratio of the model's X difference to the database's
     */
    private static double calcuateRatioOfXInEdge(int edgePointID1, int edgePointID2,
            int orientation, VertebraPosition modelPosition, VertebraPosition dbPosition) {
        BodyPoint edgeBPoint1 = dbPosition.getPoint(edgePointID1).getBodyPoint();
        BodyPoint edgeBPoint2 = dbPosition.getPoint(edgePointID2).getBodyPoint();
        BodyViewPoint edgeBodyViewPoint1 = new BodyViewPoint(edgeBPoint1, orientation);
        BodyViewPoint edgeBodyViewPoint2 = new BodyViewPoint(edgeBPoint2, orientation);
        // Width is measured as max minus min, so the order of the two IDs does not matter.
        double maxX = Math.max(edgeBodyViewPoint1.getX(), edgeBodyViewPoint2.getX());
        double minX = Math.min(edgeBodyViewPoint1.getX(), edgeBodyViewPoint2.getX());
        double xDifferenceDB = maxX - minX;
        /* now get the model position differences */
        VertebraPoint vp1 = modelPosition.getPoint(edgePointID1);
        VertebraPoint vp2 = modelPosition.getPoint(edgePointID2);
        edgeBPoint1 = vp1.getBodyPoint();
        edgeBPoint2 = vp2.getBodyPoint();
        edgeBodyViewPoint1 = new BodyViewPoint(edgeBPoint1, orientation);
        edgeBodyViewPoint2 = new BodyViewPoint(edgeBPoint2, orientation);
        maxX = Math.max(edgeBodyViewPoint1.getX(), edgeBodyViewPoint2.getX());
        minX = Math.min(edgeBodyViewPoint1.getX(), edgeBodyViewPoint2.getX());
        double xDifferenceModel = maxX - minX;
        /* create the ratio */
        return xDifferenceModel / xDifferenceDB;
    }
}
