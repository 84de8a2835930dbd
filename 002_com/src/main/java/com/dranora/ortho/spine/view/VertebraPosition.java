package com.dranora.ortho.spine.view;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.spine.UnsupportedKeyException;

import java.util.List;

/**
 * The {@link VertebraPosition} holds a group of {@link VertebraPoint}s that
 * model the observable vertebral margins of a vertebra, together with an
 * accuracy level.
 */

public interface VertebraPosition extends DranoRaArchivable, Cloneable, MTLDisposable
{
	/** Accuracy level of an accurately placed position. */
	public static final int ACCURATE = -1;
	
	/**
	 * Calculates the centroid of the {@link VertebraPoint}s in this
	 * {@link VertebraPosition} as one {@link BodyViewPoint}.
	 * @param orientation The orientation that the {@link VertebraPoint}s
	 * will be mapped into to calculate the centre-point of this
	 * {@link VertebraPosition}.
	 * @return A {@link BodyViewPoint} at the centroid
	 * of this {@link VertebraPosition}.
	 */
	BodyViewPoint calculateCentroidPoint(int orientation);
		
	/**
	 * Adds a {@link VertebraPoint} to this {@link VertebraPosition}.
	 * @param pointID The ID of the {@link VertebraPoint} to add.
	 * @param bodyPoint The {@link BodyPoint} instance of the 
	 * {@link VertebraPoint} whose ID is equal to <tt>pointID</tt>.
	 * @param spineView The {@link SpineView} of this position.
	 * @param vertebraID The {@link VertebraID} of this {@link VertebraPosition}.
	 * @return true If the {@link VertebraPoint} was added.
	 * @throws UnsupportedKeyException If the requested ID isn't supported by the
	 * {@link VertebraPosition} implementation.
	 */	
	public abstract boolean addVertebraPoint(int pointID, BodyPoint bodyPoint, SpineView spineView, VertebraID vertebraID) throws UnsupportedKeyException, IllegalArgumentException;
	
	/**
	 * Adds a {@link VertebraPoint} to this {@link VertebraPosition} without a {@link SpineView}.
	 * @param pointID The ID of the {@link VertebraPoint} to add.
	 * @param bodyPoint The {@link BodyPoint} instance of the 
	 * {@link VertebraPoint} whose ID is equal to <tt>pointID</tt>.
	 * @param vertebraID The {@link VertebraID} of this {@link VertebraPosition}.
	 * @return true If the {@link VertebraPoint} was added.
	 * @throws UnsupportedKeyException If the requested ID isn't supported by the
	 * {@link VertebraPosition} implementation.
	 */
	abstract boolean addVertebraPoint(int pointID, BodyPoint bodyPoint, VertebraID vertebraID)
	throws UnsupportedKeyException, IllegalArgumentException;

	
	/**
	 * Checks if this instance contains a {@link VertebraPoint} whose ID is equal to
	 * pointID.
	 * @param pointID The ID of the {@link VertebraPoint} to check.
	 * @return true If the {@link VertebraPoint} with the passed ID exists in this instance.
	 */	
	public abstract boolean contains(int pointID);
	
	/**
	 * Obtains the current accuracy level.
	 * @return An int for the accuracy level.
	 */	
	public abstract int getAccuracyLevel();
	
	
	/**
	 * Returns the points this position holds. Callers should not assume all twelve IDs are
	 * present.
	 */
	public abstract VertebraPoint[] getKnownPoints();
	
	
	/** 
	 * Return the point of this instance with the given ID.
	 */
	public abstract VertebraPoint getPoint(int pointID) throws UnsupportedKeyException;

	
	/**
	 * Gets the known body points of this position.
	 * @param orientation The orientation this position is being observed from.
	 * @return The {@link BodyPoint} instances, entries may be null.
	 */	
	public abstract BodyPoint[] obtainBodyPointsByOrientation(int orientation)throws UnsupportedKeyException;
	
	
	/**
	 * Obtains the {@link VertebraPoint}s of this {@link VertebraPosition} in clockwise order.
	 * @return The ordered {@link VertebraPoint}s.
	 */
	public List<VertebraPoint> obtainClockwisePointsByOrientation(int orientation) throws UnsupportedKeyException;
	
	/**
	 * Entries can be null and are skipped by callers. SpineBodySpaceManager passes the view's
	 * current orientation and takes the centroid of indices 0 to 3, so implementations must return
	 * at least four entries.
	 */
	public VertebraPoint[] obtainPointsByOrientation(int cranialOrientation) throws UnsupportedKeyException;
	
	/**
	 * Translates this {@link VertebraPosition}.
	 */	
	abstract void translate(double x, double y,double z);

	/**
	 * Sets the accuracy level.
	 * @param accuracyLevel The new level.
	 */	
	abstract void setAccuracyLevel(int accuracyLevel);
	 
	/**
	 * Clones this {@link VertebraPosition} value.
	 * @return A cloned instance of this {@link VertebraPosition}.
	 */	
	public abstract Object clone()
	throws CloneNotSupportedException;
}
