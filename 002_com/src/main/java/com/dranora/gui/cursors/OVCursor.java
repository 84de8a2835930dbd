package com.dranora.gui.cursors;

import com.pellarix.swing.cursors.MTLCursor;

import java.awt.Cursor;

/**
 *   DranoRa cursors.
 */
public class OVCursor extends MTLCursor {
    
    /**
     * Image paths are built as this location, a slash, the cursor name and ".gif". For example,
     * "CursorHandle" gives "/com/dranora/gui/cursors/icons/CursorHandle.gif".
     */
    private static final String CURSOR_LOCATION = "/com/dranora/gui/cursors/icons";

    
    /**
     *   A cross hair cursor that can also display round handles to allow 
     *   resizing of items.
     */
    public final static MTLCursor POINTER_QUICKSCALE = new OVCursor("CursorPointerQuickScale",0, 0, Cursor.DEFAULT_CURSOR);


    /**
     *   A cross hair cursor that can also display round handles to allow
     *   creation of items.
     */
    public final static MTLCursor POINTER_CREATION   = new OVCursor("CursorPointerCreate",  0, 0, Cursor.DEFAULT_CURSOR);


    /**
     *   An intelligent handle based cursor that will display resize handles
     *   as an object is selected.
     */
    public final static MTLCursor ON_HANDLE          = new OVCursor("CursorHandle",        15, 15, Cursor.CROSSHAIR_CURSOR);


    /**
     *   A cursor used to change window level.
     */
    public final static MTLCursor WIN_LEVEL          = new OVCursor("CursorWindowLevel",   15, 15, Cursor.N_RESIZE_CURSOR);


    /**
     *   Private constructor to create a new DranoRa cursor.
     *
     *   @param cursorName The name of the cursor type. This is used to
     *                     locate the cursor image. For instance a cursor 
     *                     called CursorPointerDraw will look for an image 
     *                     called CursorPointerDraw.gif.
     *   @param mouseOffsetX The X offset of the point of the mouse within
     *                     the cursor image.
     *   @param mouseOffsetY The Y offset of the point of the mouse within
     *                     the cursor image.
     *   @param predefinedCursor The predefined cursor to use if the
     *                     cursor image can not be created. Must use one of
     *                     the predefined cursor types from java.awt.Cursor.
     */
    private OVCursor(String cursorName, int mouseOffsetX, int mouseOffsetY, int predefinedCursor) {
        // Offsets are the mouse point within the image. The pointers above use 0,0, which is the
        // top-left pixel. ON_HANDLE and WIN_LEVEL use 15,15, which is the sixteenth pixel across
        // and down.
        super(cursorName,mouseOffsetX, mouseOffsetY, predefinedCursor);
    }
    
    /**
     *   Creates an awt Cursor from an MTLCursor. It will get the image 
     *   using the cursor name specified in the constructor. If it can
     *   not be created then an attempt to create the predefined cursor
     *   will be made.
     *
     *   @param mouseOffsetX The X offset of the point of the mouse within
     *                     the cursor image.
     *   @param mouseOffsetY The Y offset of the point of the mouse within
     *                     the cursor image.
     */
    protected Cursor createCursor(int mouseOffsetX, int mouseOffsetY) {
        // Starts as null, so the image-based attempt below always runs first.
        Cursor cursor = null;
        
        // Try to create Cursor based on the image name
        if ( cursor == null ) {
            String cursorPath = CURSOR_LOCATION + "/" + getCursorName() + ".gif";  
            // Calls the inherited overload that takes an image path. A null result sends control
            // to the fallback below.
            cursor = createCursor(cursorPath, mouseOffsetX, mouseOffsetY);
        }

        // If the cursor isn't  created then attempt to create the predifined cursor.
        if ( cursor == null ) {
            // Defers to the inherited version, which the constructor's predefinedCursor is meant
            // to serve as the fallback for.
            cursor = super.createCursor(mouseOffsetX, mouseOffsetY);
        }
        
        return cursor;
    }
}
