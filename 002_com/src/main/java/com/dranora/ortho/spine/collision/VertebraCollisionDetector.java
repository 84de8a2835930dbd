package com.dranora.ortho.spine.collision;

import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.spine.view.SpineView;

import java.util.Set;

/**
 * The predictable variant places each vertebra at its calculated new position. The plain
 * variant uses current positions.
 */
interface VertebraCollisionDetector
{
	public boolean checkForVertebraCollision(VertebraID vertebraIDOne, VertebraID vertebraIDTwo, SpineView spineView);
	public Set<VertebraID> getAllPredictableCollidingVertebra(VertebraID vertebraID, SpineView spineView);
	public Set<VertebraID> getAllCollidingVertebra(VertebraID vertebraID, SpineView spineView);
}
