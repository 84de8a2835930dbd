/*
 * Base for body components that holds an integer ID, set once by the subclass constructor; getID
 * is final.
 */
package com.dranora.ortho.bodymodel;

import com.dranora.ovmodel.BasicArchivableOVModel;

public abstract class AbstractBodyComponent extends BasicArchivableOVModel implements BodyComponent {

	private int mBodyComponentID;

	protected AbstractBodyComponent(int bodyComponentID) {
		mBodyComponentID = bodyComponentID;
	}

	public final int getID() {
		return mBodyComponentID;
	}

}
