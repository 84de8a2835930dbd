/*
 * Supplies the popup menu wording for each toolbar text mode.
 */
package com.pellarix.swing.toolbar;

public interface MTLToolbarLabels {

    public String getText(MTLToolbarTextMode mode);

}
