/*
 * Chooses whether toolbar buttons show all text, text only on select entries, or icons only.
 */
package com.pellarix.swing.toolbar;

public enum MTLToolbarTextMode {
    ALL, SELECTED, ICONS
}
