package com.pellarix.swing.panel.verticalflow;

/**
 * Enumeration describing the different grow modes
 */
@SuppressWarnings("javadoc")
public enum VFMode
{
    /**
     * The component will stick to its preferred size
     */
    FIXED,

    /**
     * The component will adapt to any vertical size it is given
     */
    ADAPTIVE,

    /**
     * The component will stick to its preferred size or change only to
     * meet any minimum or maximum size constraints of the component.
     */
    FIXED_ADAPTIVE
}
