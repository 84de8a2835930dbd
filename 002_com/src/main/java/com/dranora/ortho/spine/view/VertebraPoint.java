package com.dranora.ortho.spine.view;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.bodymodel.BodyPoint;

import java.util.Observer;

/**
 * A single point on the margin of a vertebra, identified by an ID and
 * holding a {@link BodyPoint}.
 */

public interface VertebraPoint extends DranoRaArchivable, Cloneable, MTLDisposable
{

	/**
	 * Point IDs.
	 */
	public final int CRANIAL_RIGHT 	  		= 100 + 1; 
	/**
	 * Each ID is 100 plus its ordinal, giving 101 for CRANIAL_RIGHT up to 112 for
	 * CAUDAL_POSTERIOR. Point lookups compare getID() against these values, so they must stay
	 * unique.
	 */
	public final int CRANIAL_ANTERIOR 		= 100 + 2;
	public final int CRANIAL_LEFT 	  		= 100 + 3;
	public final int CRANIAL_POSTERIOR		= 100 + 4;
	public final int ANTERIOR_RIGHT   		= 100 + 5;
	public final int ANTERIOR_LEFT    		= 100 + 6;
	public final int POSTERIOR_LEFT   		= 100 + 7;
	public final int POSTERIOR_RIGHT  		= 100 + 8;
	public final int CAUDAL_RIGHT     		= 100 + 9;
	public final int CAUDAL_ANTERIOR  		= 100 + 10;
	public final int CAUDAL_LEFT      		= 100 + 11;
	public final int CAUDAL_POSTERIOR 		= 100 + 12;


	/**
	 * Returns the {@link BodyPoint} that belongs to this {@link VertebraPoint}.
	 * @return The {@link BodyPoint} instance linked to this {@link VertebraPoint}.
	 */
	public abstract BodyPoint getBodyPoint();
	
	/**
	 * Sets the {@link BodyPoint} instance held privately in this {@link VertebraPoint}.
	 * @param bodyPoint A non-null {@link BodyPoint} instance.
	 */ 
	public abstract void setBodyPoint(BodyPoint bodyPoint);
	
	/**
	 * Returns the {@link VertebraPoint} ID.
	 * @return The int value for the ID of this {@link VertebraPoint}.
	 */	
	public abstract int getID();
	
	/**
	 * Clones this {@link VertebraPoint} value.
	 * @return A cloned instance of this {@link VertebraPoint}.
	 */	
	public abstract Object clone()
	throws CloneNotSupportedException;
	
	/**
	 * Obtains the observer that observes movement in this {@link VertebraPoint}'s
	 * {@link BodyPoint}.
	 * @return The {@link Observer} instance.
	 * @throws UnsupportedOperationException If the {@link VertebraPoint} implementation
	 * doesn't return an observer.
	 */	
	public Observer getObserver() throws UnsupportedOperationException;
}
