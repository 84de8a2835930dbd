package com.dranora.ortho.overlay.widget;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.util.List;
import java.util.Observer;

/**
 * Widgets are the main components of structured
 * overlay objects (as opposed to free hand).
 * Examples would be lines, ellipses, rectangles,
 * text strings and so on.
 * The components have handles and a boundary.
 * It has a TemplatingView that it works in.
 * It has an onscreen representation which is
 * made of figures.
 */
public interface Widget extends ItemPropertiesContainer, MTLDisposable {

    /**
     * Get the implementations list of figures.
     * <p/>
     * The returned List of figures can not be modified (see {@link java.util.Collections#unmodifiableList(List)})
     * Ideally instances of figures in this list should not be modified.
     *
     * @return Unmodifiable list of figures
     */
    List<Figure> getFigures(boolean forceRebuild);

    /**
     * Updates and returns the boundary information for the widget. Note that it is expected that the derived information has
     * been updated via a call to {@link #setDerived(Handle[])} prior to this call being executed.
     *
     * @param handles array of all handles for the current image
     * @return the boundary information for the widget
     */
    Boundary updateBounds(Handle[] handles);

    /**
     * Handle a click on the widget via the mouse.
     *
     * @param shiftDown Is shift held down
     * @param right     Was it the right button
     * @param hitX      The mouse clickX
     * @param hitY      The mouse clickY
     */
    void handleClick(boolean shiftDown, boolean right, int hitX, int hitY);

    /**
     * Get the boundary for this object.
     *
     * @return The boundary in view coordinates.
     */
    Boundary getBoundary();

    /**
     * Set the helpContext for the widget for use if Help is requested in a dialog
     */
    void setHelpContext(HelpContext helpContext);

    /**
     * Update the derived properties from the handles.
     * Should stay fast or it will bog down mouse movement.
     *
     * @param handles - all handles for the current image
     */
    void setDerived(Handle[] handles);

    /**
     * Start a drag.
     *
     * @param handles     an array of all handles for the current image
     * @param shift       is the shift key held down?
     * @param rightButton was it the right button
     * @param clickX      - zoomed + scrolled pixel clicked on
     * @param clickY      - zoomed + scrolled pixel clicked on
     */
    void startDrag(Handle[] handles, boolean shift, boolean rightButton, int clickX, int clickY);

    /**
     * Continue a drag.
     *
     * @param handles an array of all handles for the current image
     * @param clickX  - zoomed + scrolled pixel clicked on
     * @param clickY  - zoomed + scrolled pixel clicked on
     */
    void continueDrag(Handle[] handles, int clickX, int clickY);


    /**
     * Does the widget want to manage the drag
     * using the on screen drawing.
     *
     * @param shift Is shift held down
     * @param right Was it the right button
     * @param clickX The mouse clickX
     * @param clickY The mouse clickY
     */
    boolean isManagingDrag(boolean shift, boolean right, int clickX, int clickY);

    /**
     * End the current drag
     */
    void endDrag();

    /**
     * Does the widget contains the given handle?.
     *
     * @param handleID The handle being tested
     * @return True if the handle is present
     * @see #containsFigure(Figure)
     */
    boolean containsHandleID(int handleID);

    /**
     * Is the widget locked from edits?
     *
     * @return {@code true} if the widget is should not be allowed to be edited, {@code false} otherwise
     */
    boolean isLocked();

    /**
     * Does the widget's figure list contains the given figure?
     *
     * @param fig figure to be tested
     * @return true if the figure exists in this widget's figure list
     * @see #containsHandleID(int)
     */
    boolean containsFigure(Figure fig);

    /**
     * Set up the handles for a widget instance. Note that this method should only be called once
     * per widget instance.
     *
     * @param handles   all handles in the current image
     * @param handleIDs int array whose indices indicate which handles should be used by the widget in the handles param
     *                  Note that the length of this array must be equal to the number returned by {@link #getHandleCount()}
     * @param view      the View that the widget is operating on.
     * @throws IllegalStateException if this method is called more than once by an instance of Widget or
     *                               if the length of the handleIDs array is not equal to the number returned by {@link #getHandleCount()}
     */
    void setUpHandles(Handle[] handles, int[] handleIDs, TemplatingView view) throws IllegalStateException;

    /**
     * Lets the caller know how many handles this widget has.
     *
     * @return the number of handles that this widget has
     */
    int getHandleCount();

    /**
     * Get the properties list. Note that implementations will typically filter what property
     * entries are displayed, this gives the ability for implementations to do this dynamically.
     *
     * @return The properties list to be displayed
     */
    ItemPropertiesList getPropertiesList();

    /**
     * Add an observer that will be notified if this widget changes in some way
     *
     * @param obs observer
     */
    public void addObserver(Observer obs);

    /**
     * Remove an observer that has previously been added to this widget
     *
     * @param obs observer to remove.
     */
    public void deleteObserver(Observer obs);

    /**
     * BasicWidget hands this provider to its own colour manager as that manager's ancestor. There
     * it must be called before dispose, which nulls the manager.
     */
    void setAncestor(ColourProvider colourProvider);
}
