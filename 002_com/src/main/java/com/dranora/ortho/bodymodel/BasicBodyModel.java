/*
 * Keeps a model's body components in a hash set and saves each one, after the superclass data, as
 * a complex object tagged with the spine component ID. On restore, every record with that ID is
 * read into a new BasicSpine and added to the set, and other IDs go to the superclass. dispose and
 * restoreToAction are forwarded to every component.
 */
package com.dranora.ortho.bodymodel;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.spine.BasicSpine;
import com.dranora.ovmodel.BasicArchivableOVModel;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BasicBodyModel extends BasicArchivableOVModel implements BodyModel, DranoRaArchivable {

	private Set<BodyComponent> mBodyComponents;

	public BasicBodyModel() {
		mBodyComponents = new HashSet<BodyComponent>();
	}

	/**
	 * Returns false and leaves the set unchanged when an equal component is already held.
	 */
	public boolean addComponent(BodyComponent bodyComponent) {
		return mBodyComponents.add(bodyComponent);
	}

	public Set<BodyComponent> getComponents() {
		// The read-only view reflects later adds and removes.
		return Collections.unmodifiableSet(mBodyComponents);
	}

	public boolean removeComponent(BodyComponent bodyComponent) {
		return mBodyComponents.remove(bodyComponent);
	}

	@Override public void dispose() {
		super.dispose();
		DisposeUtils.disposeCollection(mBodyComponents);
		DisposeUtils.clearCollection(mBodyComponents);
		// After dispose the set is null, so any later add, remove, get or save call throws a
		// NullPointerException.
		mBodyComponents = null;
	}

	@Override public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
		for (BodyComponent bodyComponent : mBodyComponents) {
			save.writeComplexObject(bodyComponent, SPINE_BODY_COMPONENT_ARC);
		}
	}

	@Override public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
			case SPINE_BODY_COMPONENT_ARC: {
				BodyComponent bodyComponent = (BodyComponent) restore.restoreObjectReference(new BasicSpine());
				mBodyComponents.add(bodyComponent);
				break;
			}
			default:
				super.restoreObjectArchiveData(restore);
				break;
		}
	}

	@Override public void restoreToAction(Object action) {
		super.restoreToAction(action);
		Iterator i = mBodyComponents.iterator();
		while (i.hasNext()) {
			BodyComponent bodyComponent = (BodyComponent) i.next();
			bodyComponent.restoreToAction(action);
		}
	}

}
