/*
 * Gives access to an item's ItemProperties, with a create flag, and its list.
 */
package com.dranora.gui.propertiesdialog;

public interface ItemPropertiesContainer {
    ItemProperties getProperties(boolean create);

    ItemProperties getProperties();

    ItemPropertiesList getPropertiesList();
}
