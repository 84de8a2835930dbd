package com.dranora.ortho.spine.view;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.ImmutableVertebra;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.VertebraPositionEstimator;
import com.dranora.ortho.spine.collision.CollisionDetectionAssist;
import com.dranora.ortho.spine.database.ImmutableSpineDB;

import java.util.SortedSet;

/**
 * The {@link SpineView} is the user interface side of a spine.
 * It connects the {@link VertebraPosition}s with the
 * {@link VertebraPositionEstimator} and {@link CollisionDetectionAssist}
 * helper classes and the GUI.
 */

public interface SpineView extends DranoRaArchivable,ItemPropertiesContainer,MTLDisposable	
{
	/**
	 * Retrieve the {@link CollisionDetectionAssist} class attached
	 * to this {@link SpineView} instance (to assist in vertebral
	 * boundary collision detection).
	 * @return The CollisionDetectionAssist.
	 */	
	CollisionDetectionAssist getCollisionDetectionAssist();
	
	/**
	 * Accesses the orientation cached by the {@link SpineView}.
	 * @return An int corresponding to the orientation.
	 */	
	int getOrientation();
	
	/** 
	 * Returns the {@link VertebraView}s held by this view.
	 * @return A {@link SortedSet} containing the vertebra views.
	 */	
	public SortedSet<VertebraView> getVertebraViews();
	
	
	/**
	 * SpineBodySpaceManager uses this estimator to find the C7 and S1 centroids and to decide
	 * which vertebra changes rebuild the body space.
	 */
	public VertebraPositionEstimator getPositionEstimator();
	    
	/** Retrieves a {@link VertebraView} by it's
	 * {@link VertebraID}.
	 */ 
	VertebraView getVertebraView(VertebraID vertebraID);
	
	/**
	 * Creates a {@link VertebraView}.
	 * @param vertebraID The {@link VertebraID} of the vertebra.
	 * @param vertebraPosition The position of the {@link VertebraPoint}s
	 * as a {@link VertebraPosition} instance.
	 * @param vertebra The vertebra to be shown by the new {@link VertebraView}.
	 * @return The resultant {@link VertebraView}.
	 */ 	
	VertebraView createVertebraView(VertebraID vertebraID,VertebraPosition vertebraPosition, ImmutableVertebra vertebra);
	
	/**
	 * Obtain the {@link TemplatingView} this spine view belongs to.
	 * @return The {@link TemplatingView}.
	 */	
	TemplatingView getTemplatingView();

	/**
	 * Updates the position of the vertebra vertebraID from db after its point vertebraPointID has
	 * changed. What the boolean result means is defined by implementations.
	 */
	boolean updateVertebraPosition(ImmutableSpineDB db, VertebraID vertebraID, int vertebraPointID);
		    
	/**
	 * Generates a new {@link VertebraPosition} for a vertebra.
	 * @param vertebraID The {@link VertebraID} of the vertebra.
	 */ 
	VertebraPosition calculateNewVertebraPosition(ImmutableSpineDB db, VertebraID vertebraID, int vertebraPointID);

	/**
	 * Converts a point in the models body space into the corresponding
	 * point in the views user space.
	 * @param userPoint A point in the models body space.
	 * @return An equivalent point in the views user space.
	 */
	UPoint calculateUserPoint(BodyPoint userPoint);
	
	/**
	 * Stores userPoint as the new location of currPoint on vertebra id and returns a BodyPoint.
	 */
	BodyPoint updateBodyPoint(VertebraPoint currPoint, VertebraID id, UPoint userPoint);
	
	/**
	 * Adds a {@link SpineMeasurement} request to this {@link SpineView}.
	 * @param measurementRequest The {@link SpineMeasurement} request.
	 */
	void addMeasurementRequest(SpineMeasurement measurementRequest);

	/**
	 * Removes a {@link SpineMeasurement} request from this {@link SpineView}.
	 * @param measurementRequest The {@link SpineMeasurement}.
	 */
	void removeMeasurementRequest(SpineMeasurement measurementRequest);

	/**
	 * Adds an observer to this {@link SpineView} instance. The {@link SpineModelChangeObserver}
	 * is notified (through {@link SpineModelChangeObserver#update(java.util.Observable,Object)}
	 * when changes to this {@link SpineView} instance are made.
	 * @param observer The associated {@link SpineModelChangeObserver} instance to add as an observer.
	 */
	void addSpineViewChangeObserver(SpineModelChangeObserver observer);
	
	/**
	 * Remove an observer from this {@link SpineView} instance. The {@link SpineModelChangeObserver}
	 * instances is the previously added instance when added with 
	 * {@link #addSpineViewChangeObserver(SpineModelChangeObserver)}.
	 * @param observer The associated {@link SpineModelChangeObserver} instance to remove as an observer.
	 */
	void removeSpineViewChangeObserver(SpineModelChangeObserver observer);

	/**
	 * Generates all requested measurements.
	 */	
	void generateMeasurements();
	
	/**
	 * Generates one measurement, where generateMeasurements covers all requested ones.
	 */
	void generateMeasurement(SpineMeasurement measurement);
}
