/*
 * Converts a property value for its key, and converts it back.
 */
package com.dranora.gui.propertiesdialog;

public interface ItemPropertyParent {
    Object convertPropertyValue(PropertyKey key, Object value);

    Object unconvertPropertyValue(PropertyKey key, Object value);
}
