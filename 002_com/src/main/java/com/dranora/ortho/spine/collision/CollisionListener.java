/*
 * Callback receiving the IDs of vertebrae colliding with the vertebra it names.
 */
package com.dranora.ortho.spine.collision;

import com.dranora.env.typelists.VertebraID;

import java.util.Set;

public interface CollisionListener
{
	VertebraID getVertebraID();
	void collisionChange(Set<VertebraID> collidingVertebraIDs);
}
