package com.dranora.display.api;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.region.Region;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.List;

/**
 * Layer operations take a DrawingLayerID. Selection, deletion and movement act on the current
 * selection instead.
 */
public interface DisplayController extends MTLDisposable
{

	void addLayer(DrawingLayerID layerId);

	void setDefaultActionListener(
			ActionListener actionListener,
			DrawingLayerID action, Displayable.MeasureType measureType);

	DrawingLayerID getTopLayer();
	
	void toTopLayer(DrawingLayerID layerID);

	DrawingLayerID[] getSupportedLayers();

	void clearMoved(DrawingLayerID layerID);

	Displayable getSelectedItem();

	/**
	 * Add an item to the currently selected layer
	 * @param displayable
	 */
	void addItem(Displayable displayable);

	void removeDisplayable(Displayable displayable);

	void stopIncrementalCreation();

	void rotateByKey(int direction);

	void deleteSelection();

	void moveSelection(int deltaX, int defltaY);

	/**
	 * Returns the public DisplayablesList view, unlike getDisplayablesList, which returns the
	 * internal type.
	 */
	DisplayablesList getTemplatingDisplayList();
	
	/**
	 * Locate any corridors that reference the given region and remove them
	 * @param region
	 */
	void removeRegion(Region region);


	InternalDisplayablesList getDisplayablesList(DrawingLayerID layerID);
	
	/**
	 * The user has clicked in the screen area.
	 * The drawpad will interpret this, and determine which display item is
	 * selected, if any. The item can then react, for example, by starting
	 * a drag operation or wizard sequence.
	 * @param mEvent
	 * @param isDouble true if this is a double click 
	 */
	void userInput(int mEvent, InputEvent e, boolean isDouble);
	
	/**
	 * Cursor is computed from the position and the Ctrl key state only.
	 */
	Cursor checkCursor(int x, int y, boolean ctrlPressed);

	List<Displayable> collectAllDisplayListItems();

	void reScale();

	void updateAllMeasurements(Displayable me);

	/**
	 * Get the default colour provider associated with the given layer
	 * @param layerId
	 * @return Null if layer not found
	 */
	ColourProvider getDefaultColourProvider(DrawingLayerID layerId);
	
	/**
	 * Get an iterator for all displayables in the given layer 
	 */
	Iterator getDisplayblesIterator(DrawingLayerID layerId);

	void restoreDisplayListProperties();
	void clearSelection();

	void setFontResizeFactor(double factor);

	/**
	 * Two numbered restore passes, each given the template model. Displayable and DisplayablesList
	 * declare the same pair.
	 */
	void postRestore1(DrawingModel templateModel);

	void postRestore2(DrawingModel templateModel);

}
