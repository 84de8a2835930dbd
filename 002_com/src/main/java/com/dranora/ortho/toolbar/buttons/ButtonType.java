/*
 * Defines the three behaviours a toolbar tool can have when clicked.
 */
package com.dranora.ortho.toolbar.buttons;

/**
 * Tool types
 */
public enum ButtonType {
    SELECT,
    TOGGLE,
    PUSH
}
