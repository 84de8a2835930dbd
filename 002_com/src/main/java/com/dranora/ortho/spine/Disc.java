/*
 * Joins the read-only disc view with archive save-and-restore support.
 */
package com.dranora.ortho.spine;

import com.pellarix.archive.MTLArchivable;

public interface Disc extends ImmutableDisc, MTLArchivable {
}
