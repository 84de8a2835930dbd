/*
 * Keeps, for each vertebra ID, the set of vertebrae it collides with, and forwards changes to
 * registered listeners. detectAndProcessCollisions computes the predicted colliding set for a
 * changed vertebra and stores it on that vertebra's CollisionObservable. When the set differs, the
 * observable calls back into processCollisionUpdate, which mirrors the change onto the other
 * tracked vertebrae involved. collisionUpdateRequired then notifies the listeners whose vertebra
 * is affected. No method may be called after dispose, which nulls every field.
 */
package com.dranora.ortho.spine.collision;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.spine.view.SpineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CollisionDetectionAssist implements MTLDisposable
{
	/**
	 * Entries appear when getCollisionObservable is called with createIfNotThere true. Vertebrae
	 * without an entry are neither updated nor notified by processCollisionUpdate.
	 */
	private transient Map<VertebraID, CollisionObservable> mVertebraIDToCollisionObservable =
			new HashMap<VertebraID, CollisionObservable>();
	private transient VertebraCollisionDetector mCollisionDetector;
	private transient List<CollisionListener> mCollisionListeners;

	public CollisionDetectionAssist()
	{
		super();

		mCollisionDetector = new BasicVertebraCollisionDetection();
		mCollisionListeners = new ArrayList<CollisionListener>();
	}

	@Override
	public void dispose()
	{
		mCollisionDetector = null;

		DisposeUtils.clearCollection(mCollisionListeners);
		mCollisionListeners = null;

		DisposeUtils.clearMap(mVertebraIDToCollisionObservable);
		mVertebraIDToCollisionObservable = null;
	}

	public void detectAndProcessCollisions(VertebraID vidChanged, SpineView spineView)
	{
		Set<VertebraID> collidingVids = mCollisionDetector.getAllPredictableCollidingVertebra(vidChanged, spineView);
		CollisionObservable co = getCollisionObservable(vidChanged, true);
		if( co != null )
		{
			co.setCollidingVertebra(collidingVids);
		}
	}

	public Set<VertebraID> getCollidingVertebraIDs(VertebraID vid)
	{
		Set<VertebraID> collidingVertebraIDs;
		CollisionObservable co = getCollisionObservable(vid, false);
		// An absent entry yields the immutable empty set and no entry is created. A present one
		// yields a fresh TreeSet copy.
		if( co == null )
			collidingVertebraIDs = Collections.emptySet();
		else
			collidingVertebraIDs = co.getCollidingVertebra();

		return collidingVertebraIDs;
	}

	public void register(CollisionListener collisionListener)
	{
		mCollisionListeners.add(collisionListener);

		VertebraID vid = collisionListener.getVertebraID();
		// Registering creates the entry, so later collisions of other vertebrae are mirrored into
		// it. The listener receives the current set, possibly empty, at once.
		if( vid != null && vid != VertebraID.NOT_SET )
		{
			CollisionObservable co = getCollisionObservable(vid, true);

			collisionListener.collisionChange(co.getCollidingVertebra());
		}
	}

	public void unregister(CollisionListener collisionListener)
	{
		// List.remove removes only one occurrence, so a listener registered twice stays registered
		// once.
		mCollisionListeners.remove(collisionListener);
	}

	CollisionObservable getCollisionObservable(VertebraID vid, boolean createIfNotThere)
	{
		CollisionObservable cObsvl = mVertebraIDToCollisionObservable.get(vid);
		if( cObsvl == null && createIfNotThere )
		{
			cObsvl = new CollisionObservable(vid, this);
			mVertebraIDToCollisionObservable.put(vid, cObsvl);
		}
		return cObsvl;
	}

	void processCollisionUpdate(VertebraID vidChanged, Set<VertebraID> currCollisionForChanged,
	                            Set<VertebraID> vertebraIdsNeedingNotifing)
	{
		Iterator<VertebraID> i = vertebraIdsNeedingNotifing.iterator();
		Map<VertebraID,Set<VertebraID>> vertIDToCollisionsMap = new TreeMap<VertebraID, Set<VertebraID>>();
		while( i.hasNext() )
		{
			VertebraID vid = i.next();
			CollisionObservable co = mVertebraIDToCollisionObservable.get(vid);
			if( co != null )
			{
				// This keeps collisions symmetric. If A changes from {B} to {C}, the notify set is
				// {A,B,C}: a tracked B drops A, a tracked C adds A, and A keeps the set already
				// stored on it.
				if( vid != vidChanged )
				{
					if( currCollisionForChanged.contains(vid) )
						co.addColliding(vidChanged);
					else
						co.removeColliding(vidChanged);
				}
				vertIDToCollisionsMap.put(vid, co.getCollidingVertebra());
			}
		}
		collisionUpdateRequired(vertIDToCollisionsMap);
	}

	void collisionUpdateRequired(Map<VertebraID,Set<VertebraID>> vertIDToCollisionsMap)
	{
		// A copy is iterated so listeners may register or unregister from inside collisionChange.
		Iterator<CollisionListener> i = new ArrayList<CollisionListener>(mCollisionListeners).iterator();
		while( i.hasNext() )
		{
			CollisionListener cl = i.next();
			VertebraID vid = cl.getVertebraID();
			Set<VertebraID> collisionsForVID = vertIDToCollisionsMap.get(vid);
			if( collisionsForVID != null )
			{
				cl.collisionChange(collisionsForVID);
			}
		}
	}
}
