package com.pellarix.archive;

/**
 *   The ultimate interface for arcing.
 */
public interface MTLArchivable
extends Storable, Restorable {	
}
