/*
 * Callbacks a toolbar system sends after its text mode or toolbar visibility changes.
 */
package com.pellarix.swing.toolbar;

public interface MTLToolbarChangeListener {

    public void notifyTextModeChanged(MTLToolbarSystem toolbarSystem);

    public void notifyVisibilityChanged(MTLToolbarSystem toolbarSystem);

}
