/*
 * Combines archiving, the OV model property container and disposal in one type.
 */
package com.dranora.ovmodel;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;

public interface ArchivableOVModel
    extends MTLArchivable, OVModel, MTLDisposable {

}
