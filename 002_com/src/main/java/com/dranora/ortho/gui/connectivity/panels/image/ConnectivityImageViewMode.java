/*
 * The three layouts of the image panel; their declaration order sets the cycle order of
 * nextViewMode.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

public enum ConnectivityImageViewMode {
    DETAILS,
    ICONS,
    LIST;
}
