package com.dranora.ortho.spine;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.spine.collision.CollisionDetectionAssist;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;
import com.dranora.ortho.spine.view.BodyViewPoint;
import com.dranora.ortho.spine.view.ImmutableVertebraView;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.VertebraPosition;
import com.dranora.ortho.spine.view.VertebraView;
import com.dranora.util.DebugUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A position estimator (predictor) for Vertebra that have no view of their own.
 *
 * The position is calculated from the closest known neighbours (if any) and the relationships stored in the spine DB.
 */
public class BasicVertebraPositionEstimator implements VertebraPositionEstimator {

    /**
     * Fixed at construction from the species of the spine view passed in. Replacing the view with
     * setSpineView does not recompute it.
     */
    private final transient int mMaxNumberOfVertebra;
    private transient SpineView mSpineView;

    /**
     * Constructor.
     *
     * @param spineView The SpineView whose VertebraViews are used for the estimation.
     */
    public BasicVertebraPositionEstimator(SpineView spineView) {
        mSpineView = spineView;

        Species species = spineView.getTemplatingView().getSpeciesType();
        // One more than the species' vertebra count. The closest-vertebra searches start from
        // this, so any real count between two vertebrae is smaller. For example, with 24 IDs the
        // start value is 25.
        mMaxNumberOfVertebra = SpineUtils.getAllVertebraIDs(species).size() + 1;
    }

    public void setSpineView(SpineView spineView) { mSpineView = spineView; }

    /**
     * True only when the vertebra is one of the predictors that would be used for CERVICAL_SEVEN
     * or SACRAL_ONE.
     */
    public boolean hasInfluenceOnBodySpace(VertebraID vertebraID) {
        boolean underTheInfluence = false; // Default, False

        // Vertebra that have an influence on the calculation of BodySpace from ImageSpace.
        Set<VertebraView> influencial = new HashSet<VertebraView>();
        influencial.addAll(getBestPredictorsFor(VertebraID.CERVICAL_SEVEN));
        influencial.addAll(getBestPredictorsFor(VertebraID.SACRAL_ONE));

        Iterator<VertebraView> i = influencial.iterator();
        while(i.hasNext()) {
            VertebraID id = i.next().getVertebra().getVertebraID();
            if (id == vertebraID) {
                // Vertebra is under the influence of body space
                underTheInfluence = true;
                break;
            }
        }

        return underTheInfluence;
    }

    public BodyViewPoint calculateCentroid(VertebraID requiredVertebraID) {
        return calculateCentroid(requiredVertebraID, null, null);
    }

    /**
     * The changed pair lets a caller try a new centroid for one vertebra without altering its
     * view. Wherever that vertebra is a predictor, changedCentroid is used in place of its stored
     * position. Returns null when no predictor is found.
     */
    public BodyViewPoint calculateCentroid(VertebraID requiredVertebraID, VertebraID changedVertebraID, BodyViewPoint changedCentroid) {

        // With the one-argument overload both changed values are null.
        if (requiredVertebraID == changedVertebraID) {
            return changedCentroid; // on purpose
        }
        // Going to return the position of a view point in body view space, based on
        // one or two of the closest neighbours and the proportions derived from the DB
        BodyViewPoint requestedCentroid = null;

        // The orientation for this series
        int orientation = mSpineView.getOrientation();

        // The neighbour Vertebras that have VertebraViews (expected to be one or two)
        Set<VertebraView> requiredPredictors = getBestPredictorsFor(requiredVertebraID);


        // getBestPredictorsFor returns at most two views, so the default case is only reached with
        // none. requestedCentroid then stays null.
        int size = requiredPredictors.size();
        switch (size) {
            case 1: {
                VertebraView singletonPredictorVV = requiredPredictors.iterator().next();

                if (singletonPredictorVV.getVertebra().getVertebraID() == requiredVertebraID) {
                    // The required vertebra is the predictor so return its position
                    requestedCentroid = singletonPredictorVV.getVertebraPosition().calculateCentroidPoint(orientation);
                } else {
                    // Check that the predictor is not the vertebra that has changed
                    BodyViewPoint bp = changedCentroid;
                    // If the only predictor is the changed vertebra, its trial centroid bp is
                    // carried forward.
                    if (singletonPredictorVV.getVertebra().getVertebraID() != changedVertebraID) {
                        bp = singletonPredictorVV.getVertebraPosition().calculateCentroidPoint(orientation);
                    }
                    requestedCentroid = calculateCentroidPositionFromDB(requiredVertebraID, singletonPredictorVV.getVertebra().getVertebraID(), bp);
                }
                break;
            }
            case 2: {
                // Two predictors around the Vertebra that needs to have a new position
                Iterator<VertebraView> i = requiredPredictors.iterator();
                // Not null safe as can assume an entry as it is the same size
                VertebraView predictorVV1 = i.next();
                VertebraView predictorVV2 = i.next();

                // Check that the predictor is not the vertebra that has changed
                BodyViewPoint bp1 = changedCentroid;
                BodyViewPoint bp2 = changedCentroid;
                if (predictorVV1.getVertebra().getVertebraID() != changedVertebraID) {
                    bp1 = predictorVV1.getVertebraPosition().calculateCentroidPoint(orientation);
                }
                if (predictorVV2.getVertebra().getVertebraID() != changedVertebraID) {
                    bp2 = predictorVV2.getVertebraPosition().calculateCentroidPoint(orientation);
                }

                // Geometry of the required point is based on what's in the DB
                requestedCentroid = calculateCentroidPositionFromDB(requiredVertebraID,
                                                                    predictorVV1.getVertebra().getVertebraID(), bp1,
                                                                    predictorVV2.getVertebra().getVertebraID(), bp2);
                break;
            }
            default: {
                // No predictors found; only reported when the spine view has vertebra views
                if (!mSpineView.getVertebraViews().isEmpty()) {
                    DebugUtils.println("BasicVertebraPositionEstimator.calculateCentroid() - Should not be greater than 2 or less than 1 and size is: "+size);
                }
            }
        }

        return requestedCentroid;
    }

    /**
     * Returns null when the factory rejects the species. With assertions enabled, the assert fails
     * first.
     */
    private ImmutableSpineDB getSpineDB() {
        ImmutableSpineDB spineDB = null;

        Species species = mSpineView.getTemplatingView().getSpeciesType();
        try {
            spineDB = SpineDBFactory.getSpineDB(species);
        } catch (UnsupportedSpeciesException ex) {
            DebugUtils.println("BasicVertebraPositionEstimator - calculateCentroidPositionFromDB() tried to get SpineDB from SpineDBFactory for an invalid species: "+species);
            assert false;
            ex.printStackTrace();
        }

        return spineDB;
    }

    /**
     * Calculate the position of a Vertebra from a single predictor, by applying the offset (angle and distance)
     * between the two vertebrae in the DB to the predictor's centroid.
     */
    private BodyViewPoint calculateCentroidPositionFromDB(VertebraID requiredVertebraID, VertebraID vertebraID, BodyViewPoint centroid) {

        // The orientation for this series
        int orientation = mSpineView.getOrientation();

        ImmutableSpineDB spineDB = getSpineDB();
        ImmutableVertebraView vertebraDB = spineDB.getVertebra(vertebraID);
        ImmutableVertebraView vertebraRequiredDB = spineDB.getVertebra(requiredVertebraID);
        VertebraPosition positionDB = vertebraDB.getVertebraPosition();
        VertebraPosition positionRequiredDB = vertebraRequiredDB.getVertebraPosition();
        BodyViewPoint centroidDB = positionDB.calculateCentroidPoint(orientation);
        BodyViewPoint centroidRequiredDB = positionRequiredDB.calculateCentroidPoint(orientation);

        BodyViewPoint centroidRequired = centroid;
        double distanceRequiredDB = centroidRequiredDB.distance(centroidDB);
        if (distanceRequiredDB > 0.0) {
            // Now calculate point at the DB distance and angle
            double polarAngle = Geometry.angle(centroidDB, centroidRequiredDB);
            centroidRequired = BodyViewPoint.getPolarPoint(centroid, polarAngle, distanceRequiredDB);
        }

        return centroidRequired;
    }

    /**
     * Calculate the new body view position of the centroid, given two predictor centroids. The angle of the
     * required centroid relative to the predictors in the DB is applied around the second centroid, and the
     * DB distance is scaled by the ratio of the model distance to the DB distance between the predictors.
     *
     * @param requiredVertebraID The VertebraID of the Vertebra we want a point estimate for.
     * @param vertebraID1 The first VertebraID to be used in the estimation.
     * @param centroid1 BodyViewPoint of the centroid of the vertebra indicated by vertebraID1.
     * @param vertebraID2 The second VertebraID to be used in the estimation.
     * @param centroid2 BodyViewPoint of the centroid of the vertebra indicated by vertebraID2.
     * @return BodyViewPoint to represent the predicted point for the Vertebra indicated by requiredVertebraID
     */
    private BodyViewPoint calculateCentroidPositionFromDB(VertebraID requiredVertebraID, VertebraID vertebraID1, BodyViewPoint centroid1,
                                                          VertebraID vertebraID2,BodyViewPoint centroid2) {

        // The orientation for this series
        int orientation = mSpineView.getOrientation();

        ImmutableSpineDB spineDB = getSpineDB();
        ImmutableVertebraView vertebra1DB = spineDB.getVertebra(vertebraID1);
        ImmutableVertebraView vertebra2DB = spineDB.getVertebra(vertebraID2);
        ImmutableVertebraView vertebraRequiredDB = spineDB.getVertebra(requiredVertebraID);

        VertebraPosition position1DB = vertebra1DB.getVertebraPosition();
        VertebraPosition position2DB = vertebra2DB.getVertebraPosition();
        VertebraPosition positionRequiredDB = vertebraRequiredDB.getVertebraPosition();

        BodyViewPoint centroid1DB = position1DB.calculateCentroidPoint(orientation);
        BodyViewPoint centroid2DB = position2DB.calculateCentroidPoint(orientation);
        BodyViewPoint centroidRequiredDB = positionRequiredDB.calculateCentroidPoint(orientation);

        double distanceDB = centroid1DB.distance(centroid2DB); // l
        double distanceModel = centroid1.distance(centroid2); // l1
        double distanceRequiredDB = centroidRequiredDB.distance(centroid2DB);  // l2 from C to C'
        // Scales the DB distance by how far apart the predictors are in the model. For example,
        // predictors 40 apart in the DB and 50 in the model turn a DB distance of 20 into 25. It
        // is computed before the checks below, so a zero distanceDB gives Infinity or NaN here,
        // but the value is only used when distanceDB is greater than zero.
        double distanceRequiredModel = (distanceModel / distanceDB) * distanceRequiredDB; // l3

        if (centroid1DB.distance(centroid2DB) > 0.0)
        {
            if (centroid2DB.distance(centroidRequiredDB) > 0.0)
            {
              // angle between the predictors and the required point in DB
                double angelRequiredDB = Geometry.angle(centroid1DB, centroid2DB, centroidRequiredDB);

              // angle of the predictors in model
                double modelAngle = (centroid1.distance(centroid2) > 0.0) ? Geometry.angle(centroid2, centroid1) : (0.0);

                // The DB angle is measured relative to the predictor pair, then rotated by the
                // model's predictor direction.
                double polarAngle = angelRequiredDB + modelAngle;

                return BodyViewPoint.getPolarPoint(centroid2, polarAngle, distanceRequiredModel);
            }
            else
            {                // required point coincides with the second predictor in the DB
                // Zero DB distance from the second predictor means the estimate is the second
                // model centroid itself.
                return centroid2;
            }
        } else {
                // Predictors coincide in the DB
                return centroid1;
        }
    }

    /**
     * A vertebra with its own view is its only predictor. Otherwise the closest known vertebra on
     * each side is taken, giving a set of size 0, 1 or 2.
     */
    private Set<VertebraView> getBestPredictorsFor(VertebraID vertebraID) {
        VertebraView thisOne = mSpineView.getVertebraView(vertebraID);
        Set<VertebraView> vertebraViews;
        if (thisOne != null) {
            // The vertebra has its own view, so it is its own predictor
            vertebraViews = Collections.singleton(thisOne);
        } else { // See if neighbours exist
            vertebraViews = new HashSet<VertebraView>(4);

            // Neighbours that overlap are not going to predict very well
            Set<VertebraID> chosenPredictors = new HashSet<VertebraID>();

            // chosenPredictors is still empty for these two searches, so no overlap filtering
            // applies yet.
            VertebraView closestAbove = getClosestKnownVertebraTo(vertebraID, true, chosenPredictors);

            VertebraView closestBelow = getClosestKnownVertebraTo(vertebraID, false, chosenPredictors);

            if (closestAbove != null) { chosenPredictors.add(closestAbove.getVertebra().getVertebraID()); }

            if (closestBelow != null) { chosenPredictors.add(closestBelow.getVertebra().getVertebraID()); }

            // If only one neighbor is found use it to look further out
            if (closestAbove == null && closestBelow != null) {
                // With nothing on the up side, a second predictor is sought beyond closestBelow in
                // the same direction. It is stored in closestAbove, skipping views that collide
                // with closestBelow.
                closestAbove = getClosestKnownVertebraTo(closestBelow.getVertebra().getVertebraID(), false, chosenPredictors);
                if (closestAbove != null) { chosenPredictors.add(closestAbove.getVertebra().getVertebraID()); }
            }

            if (closestAbove != null) { vertebraViews.add(closestAbove); }

            // If only one neighbour is found use it to look further out.
            if (closestBelow == null && closestAbove != null) {
                // Mirror of the step above: searches beyond closestAbove in the up direction,
                // skipping views that collide with it.
                closestBelow = getClosestKnownVertebraTo(closestAbove.getVertebra().getVertebraID(), true, chosenPredictors);
                if (closestBelow != null) { chosenPredictors.add(closestBelow.getVertebra().getVertebraID()); }
            }

            if (closestBelow != null) { vertebraViews.add(closestBelow); }

            if (vertebraViews.isEmpty()) {
                // Get the closest from the chosen predictors
                VertebraView viewToUse = getClosestFromSet(vertebraID, chosenPredictors);
                if (viewToUse != null) { vertebraViews.add(viewToUse); }
            }
        }

        return vertebraViews;
    }

    /**
     * Ties keep the first ID met in the set's iteration order, which a HashSet does not define.
     * Returns null for an empty set.
     */
    private VertebraView getClosestFromSet(VertebraID vertebraID, Set<VertebraID> vertebraIDs) {
        Species species = mSpineView.getTemplatingView().getSpeciesType();
        VertebraView found = null;

        int currentNoVertebraBetween = mMaxNumberOfVertebra;
        Iterator<VertebraID> it = vertebraIDs.iterator();
        while (it.hasNext()) {
            VertebraID nextVertebraID = it.next();
            try {
                int noOfVertebraBetween = SpineUtils.getCountBetween(species, vertebraID, nextVertebraID);
                if (noOfVertebraBetween < currentNoVertebraBetween) {
                    found = mSpineView.getVertebraView(nextVertebraID);
                    currentNoVertebraBetween = noOfVertebraBetween;
                }

            } catch (UnsupportedSpeciesException ex) {
                DebugUtils.println(DranoRaDebugControl.SPINE_MODEL, "Attempted to use an unsupported Species for position estimator: "+ex.getMessage());
                assert false;
            }
        }

        return found;
    }

    /**
     * Only views strictly on the requested side count. Equal body height, a comparison of 0, is
     * never chosen. Among them, the fewest vertebrae between wins, and ties keep the first one
     * found.
     */
    private VertebraView getClosestKnownVertebraTo(VertebraID vertebraID, boolean up, Set<VertebraID> excluded) {
        // Get the closest Vertebra with a view in Spine View on the side given by up, skipping those
        // that overlap the excluded vertebrae

        Species species = mSpineView.getTemplatingView().getSpeciesType();
        CollisionDetectionAssist cda = mSpineView.getCollisionDetectionAssist();
        Iterator<VertebraView> i = mSpineView.getVertebraViews().iterator();
        VertebraID vvID;
        VertebraView vv;
        VertebraView vertebraView = null;
        int currentNoVertebraBetween = mMaxNumberOfVertebra;

        while (i.hasNext()) {
            vv = i.next();
            vvID = vv.getVertebra().getVertebraID();
            int heightCompare = vertebraID.compareBodyHeightTo(vvID);

            // up accepts a comparison below 0; down accepts one above 0.
            if (!((!up && heightCompare > 0) || (up && heightCompare < 0))) {
                // Not on the requested side
                continue;
            } else {
                if (vvID != vertebraID) {
                    try {
                        VertebraID nextVertebraID = vv.getVertebra().getVertebraID();
                        int noOfVertebraBetween = SpineUtils.getCountBetween(species, vertebraID, nextVertebraID);
                        // A closer candidate is rejected if it collides with any excluded
                        // vertebra, even though it is nearer.
                        if (noOfVertebraBetween < currentNoVertebraBetween && !isOverlapping(nextVertebraID, excluded, cda)) {
                            vertebraView = vv;
                            currentNoVertebraBetween = noOfVertebraBetween;
                        }
                    } catch (UnsupportedSpeciesException ex) {
                        DebugUtils.println(DranoRaDebugControl.SPINE_MODEL, "Attempted to use an unsupported Species for position estimator: "+ex.getMessage());
                        assert false;
                    }
                } else {
                    // A view for the requested vertebra itself ends the search and wins outright.
                    vertebraView = vv;
                    break;
                }
            }
        }

        return vertebraView;
    }

    /**
     * True when the vertebra collides with at least one ID in the given set. An empty set always
     * gives false.
     */
    private boolean isOverlapping(VertebraID vertebraID, Set<VertebraID> vertebraIDsNotToOverlap, CollisionDetectionAssist cda) {
        // Use a copy for the comparison sets so that this set won't be modified
        Set<VertebraID> collidingVertebraIDs = cda.getCollidingVertebraIDs(vertebraID);
        // retainAll works on a copy because it changes the set it is called on.
        Set<VertebraID> conflictingCollidingVertebraIDs = new HashSet<VertebraID>(collidingVertebraIDs);
        conflictingCollidingVertebraIDs.retainAll(vertebraIDsNotToOverlap);

        return !conflictingCollidingVertebraIDs.isEmpty();
    }
}
