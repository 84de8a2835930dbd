/*
 * Archivable body model part with an integer ID; 1001 is the spine type code.
 */
package com.dranora.ortho.bodymodel;

import com.dranora.ovmodel.ArchivableOVModel;

public interface BodyComponent extends ArchivableOVModel {

	public static final int SPINE_TYPE = 1001;

	public int getID();
}
