/*
 * Stores a text mode and a toolbar-key-to-visibility map under each toolbar system key, so they
 * can be read back later.
 */
package com.pellarix.swing.toolbar;

import java.util.Map;

public interface MTLToolbarPreferences {

    public void setToolbarTextMode(String toolbarKey, MTLToolbarTextMode mode);

    public MTLToolbarTextMode getToolbarTextMode(String toolbarKey);

    public void setToolbarVisibilityMap(String toolbarKey, Map<String, Boolean> visiblityMap);

    public Map<String, Boolean> getToolbarVisibilityMap(String toolbarKey);

}
