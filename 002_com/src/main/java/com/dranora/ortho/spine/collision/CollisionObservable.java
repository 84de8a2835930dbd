/*
 * Holds the colliding set for one vertebra and, when a new set differs from it, reports the change
 * back to its CollisionDetectionAssist.
 */
package com.dranora.ortho.spine.collision;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.VertebraID;

import java.util.Set;
import java.util.TreeSet;

class CollisionObservable
{
	private transient VertebraID mVertebraID;
	private transient Set<VertebraID> mCollidingVertebraIDs;
	private transient CollisionDetectionAssist mCollisionDetectionAssist;

	public CollisionObservable(VertebraID vertebraID, CollisionDetectionAssist collisionDetectionAssist)
	{
		super();

		mVertebraID = vertebraID;
		mCollidingVertebraIDs = new TreeSet<VertebraID>();
		mCollisionDetectionAssist = collisionDetectionAssist;
	}

	void addColliding(VertebraID vid)
	{
		mCollidingVertebraIDs.add(vid);
	}

	void removeColliding(VertebraID vid)
	{
		mCollidingVertebraIDs.remove(vid);
	}

	Set<VertebraID> getCollidingVertebra()
	{
		// Returns a copy so callers cannot change the stored set.
		return new TreeSet<VertebraID>(mCollidingVertebraIDs);
	}

	void setCollidingVertebra(Set<VertebraID> newCollidingVertebraIDs)
	{
		// Equal sets cause no notification. The notify set is the union of old and new collisions
		// plus this vertebra, so vertebrae that left, vertebrae that joined and this vertebra's
		// own listener all hear of the change.
		if( ! mCollidingVertebraIDs.equals(newCollidingVertebraIDs))
		{
			Set<VertebraID> thoseNeedingNotifing = new TreeSet<VertebraID>();
			thoseNeedingNotifing.addAll(mCollidingVertebraIDs);
			thoseNeedingNotifing.addAll(newCollidingVertebraIDs);
			thoseNeedingNotifing.add(mVertebraID);

			mCollidingVertebraIDs.clear();
			mCollidingVertebraIDs.addAll(newCollidingVertebraIDs);

			// The live stored set is passed, so it has to be replaced before this call.
			mCollisionDetectionAssist.processCollisionUpdate(mVertebraID, mCollidingVertebraIDs, thoseNeedingNotifing);
		}
	}

	VertebraID getVertebraID()
	{
		return mVertebraID;
	}

	void dispose()
	{
		mVertebraID = null;
		mCollisionDetectionAssist = null;

		DisposeUtils.clearCollection(mCollidingVertebraIDs);
		mCollidingVertebraIDs = null;
	}
}
