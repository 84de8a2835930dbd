package com.dranora.ortho.bodymodel;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.Typelist;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.spine.view.BodyViewPoint;

/**
 * Converts between body space and user space. Implementations must also support archiving and
 * disposal.
 */
public interface BodySpaceManager extends DranoRaArchivable, MTLDisposable {

	/**
	 * Calculate the UPoint corresponding to the body space point, b, using the default slice.
	 *
	 * @param b The point in body space.
	 * @return The corresponding point in user space.
	 */
	UPoint calculateUserPoint(BodyPoint b);

	/**
	 * Calculate the UPoint corresponding to the body view point, v, using the default slice.
	 *
	 * @param v The body view point.
	 * @return The corresponding point in user space.
	 */
	public UPoint calculateUserPoint(BodyViewPoint v);

	/**
	 * Calculate the UPoint corresponding to the body space point, b, using the slice, s.
	 *
	 * @param b The point in body space.
	 * @param s The slice to use.
	 * @return The corresponding point in user space.
	 */
	public UPoint calculateUserPoint(BodyPoint b, String s);

	/**
	 * Called when the body point has been changed or a new body point has been created.
	 *
	 * @param ts The type and subtype
	 * @param id The Archivable ID of the model point that changed.
	 * @param b  The new body point.
	 * @param u  The new user point.
	 */
	public void updateBodyPoint(Typelist ts, int id, BodyPoint b, UPoint u);
}
