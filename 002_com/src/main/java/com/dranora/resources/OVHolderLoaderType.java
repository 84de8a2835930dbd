/*
 * Chooses when a holder loads its item: now, on first use, or in the background.
 */
package com.dranora.resources;

public enum OVHolderLoaderType {
	NOW,
	ON_DEMAND,
	IN_BACKGROUND;
}
