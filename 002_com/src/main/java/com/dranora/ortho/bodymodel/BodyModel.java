package com.dranora.ortho.bodymodel;

import com.dranora.ovmodel.ArchivableOVModel;

import java.util.Set;

/**
 * This interface is for holding and manipulating the model of a patient. The model may contain components of various kinds, such as spines.
 */
public interface BodyModel extends ArchivableOVModel {

	/**
	 * In BasicBodyModel these return whether the set changed, so a duplicate add or a missing
	 * removal returns false.
	 */
	public boolean addComponent(BodyComponent bodyComponent);

	public boolean removeComponent(BodyComponent bodyComponent);

	/**
	 * BasicBodyModel returns a read-only view that still reflects later adds and removals.
	 */
	public Set<BodyComponent> getComponents();

}
