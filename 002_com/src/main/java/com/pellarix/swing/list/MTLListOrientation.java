package com.pellarix.swing.list;

/**
 * Orientation type of list.
 */
public enum MTLListOrientation
{
    /**
     * List cells are laid out horizontally, in a single row.
     */
    HORIZONTAL,
    /**
     * List cells are laid out horizontally, in an unlimited number of rows.
     */
    HORIZONTAL_WRAP,
    /**
     * List cells are laid out vertically, in an unlimited number of columns.
     */
    VERTICAL_WRAP,
    /**
     * List cells are laid out vertically, in a single column.
     */
    VERTICAL;
    
    /**
     * Always returns {@link #HORIZONTAL}, whatever the given value.
     */
    public static MTLListOrientation getOrientation(int orientation)
    {
        // MTLList.setLayoutOrientation(int) converts through here, so any JList constant passed to
        // it becomes HORIZONTAL.
        return HORIZONTAL;
    }
}
