/*
 * A property container whose resources can be released through dispose.
 */
package com.dranora.ovmodel;

import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;

public interface OVModel
    extends ItemPropertiesContainer {
    void dispose();
}
