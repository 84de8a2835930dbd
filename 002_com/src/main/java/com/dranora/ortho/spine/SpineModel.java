package com.dranora.ortho.spine;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyComponent;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.collision.CollisionListener;
import com.dranora.ortho.spine.view.SpineModelChangeObserver;

import java.util.List;

/**
 * Per-view state (observers, measurement requests, display style and collision listeners) is keyed
 * by TemplatingView, so each registration or lookup names the view it belongs to.
 */
public interface SpineModel extends BodyComponent {
    /**
     * View orientations.
     */
    public static final int ANTERIOR_POSTERIOR = 100;
    /**
     * Orientation values 100 to 105 overlap the SpineMeasurement point IDs (101 is also
     * CENTROID_POINT), so keep the two kinds of int apart. SpineMeasurement labels the two
     * anterior/posterior values as coronal and the two lateral values as sagittal.
     */
    public static final int POSTERIOR_ANTERIOR = 101;
    public static final int LEFT_LATERAL = 102;
    /**
     * Cobb angles keep the raw clockwise sign for this orientation. RIGHT_LATERAL instead negates
     * them and also flips the sign of horizontal distances.
     */
    public static final int RIGHT_LATERAL = 103;
    /**
     * SpineMeasurement also passes this value as a vertebra point ID for POSTERIOR_SUPERIOR_POINT,
     * so changing it changes which point that measurement reads.
     */
    public static final int CRANIAL_CAUDAL = 104;
    public static final int CAUDAL_CRANIAL = 105;

    /**
     * Alternate names for the cranial/caudal orientations.
     */
    public static final int SUPERIOR_INFERIOR = CRANIAL_CAUDAL;
    /**
     * These aliases equal the cranial-caudal values, so a switch cannot list both an alias and its
     * original as case labels.
     */
    public static final int INFERIOR_SUPERIOR = CAUDAL_CRANIAL;

    /**
     * Display styles sit outside the 100 to 105 orientation range, so a style value never matches
     * an orientation.
     */
    public static final int STANDARD_DISPLAY_STYLE = 1001;
    public static final int NASH_MOE_DISPLAY_STYLE = 1002;

    /**
     * Returns The Species value of this bone set.
     * @return
     *      The Species value of this bone set.
     */
    public Species getSpecies();

    /**
     * Removes the given listener from this SpineModel.
     * @param listener
     *          The listener to remove
     *
     * @param view
     *          View the listener is registered with.
     */
    public void removeSpineModelChangeObserver(SpineModelChangeObserver listener,
                                               TemplatingView view);

    /**
     * Registers the given listener to this SpineModel for the given TemplatingView.
     * @param listener
     *          The listener to add
     * @param view
     *          View the listener is registered with
     */
    public void addSpineModelChangeObserver(SpineModelChangeObserver listener,
                                            TemplatingView view);

    /**
     * Sets up the bone set for the given Species.
     *
     * @param newSpecies
     *            The Species to initialize the system with.
     *
     * @exception UnsupportedSpeciesException
     * if the species cannot be used for this model.
     *
     */
    public void setSpecies(Species newSpecies) throws UnsupportedSpeciesException;

    /**
     * @return A list of all Vertebra identified in this model.
     */
    public List<VertebraID> getAllVertebraIDs();

    /**
     * Checks if the given view is registered with this model.
     *
     * @param templatingView
     *          The templating view to check.
     * @return true contains a reference to the TemplatingView.
     */
    public boolean containsView(TemplatingView templatingView);

    /**
     * Returns the SpinalTap for the given view and the specified VertebraID.
     * @param view The View to get the info about
     * @param vertebraID ID of the spinal tap
     *
     * @param startingPoint the starting point for the vertebra to search for.
     * @return the SpinalTap representing this vertebra with the specified startingPoint.
     */
    public SpinalTap getSpinalTap(TemplatingView view, VertebraID vertebraID, int startingPoint);

    /**
     * Retrieves the UserPointSupplier containing initial body to user mapping info for the VertebraPosition in the given world.
     *
     * @param world
     *          the world to retrieve points from.
     * @param id
     *          the ID to retrieve.
     * @return the UserPointSupplier that will supply the default points to the VertebraModel
     */
    public UserPointSupplier getDefaultUserPointSupplier(TemplatingView world, VertebraID id);

    /**
     * Retrieves the UserPointSupplier containing initial body to user mapping info for the VertebraPosition in the given world,
     * with offset values applied to the default points.
     *
     * @param world
     *          the world to retrieve points from.
     * @param id
     *          the ID to retrieve.
     * @return the UserPointSupplier that will supply the offset default points to the VertebraModel.
     */
    public UserPointSupplier getOffsetDefaultUserPointSupplier(TemplatingView world, VertebraID id);

    /**
     * Retrieves the predictive UserPointSupplier for the VertebraPosition in the given world.
     *
     * @param world
     *          the world to retrieve points from.
     * @param id
     *          the ID to retrieve.
     * @return the UserPointSupplier that will supply the predictive points to the VertebraModel
     */
    public UserPointSupplier getPredictiveUserPointSupplier(TemplatingView world, VertebraID id);

    /**
     * Returns true if there is a VertebraModel that matches the passed id.
     *
     * @param world the world to check.
     * @param id
     *          the identifier to find
     * @return true if this SpineSet contains the given vertebra ID in the requested template.
     */
    public boolean contains(TemplatingView world, VertebraID id);

    /**
     * Checks whether this model has no Vertebra assigned to the given view.
     *
     * @param world
     *          the view to search for
     *
     * @return TRUE if the set contains no data for the given view.
     */
    public boolean isEmpty(TemplatingView world);

    /**
     * Returns an immutable v-bean that represents the Vertebra matching the passed id.
     *
     * @param vid
     *          the vertebra ID to return.
     * @return The Vertebra matching the given id.
     */
    public ImmutableVertebra getVertebra(VertebraID vid);

    /**
     * This method adds a SpineMeasurment request to the list of
     * requests to generate measurements for the specified view.
     *
     * @param measurement
     *          the spine measurement specifying the details to generate the desired measurement.
     * @param view
     *          the view to add the request
     */
    public void addMeasurementRequest(SpineMeasurement measurement, TemplatingView view);

    /**
     * This method removes a SpineMeasurment request from the
     * list of requests used to generate measurements for the specified view.
     *
     * @param measurement
     *          the spine measurement specifying the details to generate the desired measurement.
     * @param view
     *          the view to remove the Measurement from.
     */
    public void removeMeasurementRequest(SpineMeasurement measurement, TemplatingView view);

    /**
     * Performs a recalculation of the specified measurement for the VertebraModels
     * in the given templating view world.
     *
     * @param measurement
     *          the measurement to recalculate.
     * @param world
     *          the templating view to recalculate the measurement.
     */
    public void recalculateMeasurement(SpineMeasurement measurement, TemplatingView world);

    /**
     * Returns the display style used for the given view.
     *
     * @param world
     *          the world to work with.
     * @return the display style of the view.
     */
    public int getDisplayStyle(TemplatingView world);

    /**
     * Sets the display style of the SpineModel for the given view.
     *
     * @param world
     *          the view to modify the model style for
     * @param style
     *          the style to set.
     */
    public void setDisplayStyle(TemplatingView world, int style);

    /**
     * Adds a CollisionListener to this SpineModel. The listener will be notified of collisions
     * that occur.
     * @param view
     *          The view the listener will be registered with
     * @param listener
     *          The listener to add.
     */
    public void registerCollisionListener(TemplatingView view, CollisionListener listener);

    /**
     * Removes a CollisionListener from this SpineModel.
     * @param listener
     *          The CollisionListener to remove
     * @param view
     *          The view the Collision Listener is registered with.
     */
    public void unregisterCollisionListener(TemplatingView view, CollisionListener listener);
}
