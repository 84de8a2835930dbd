package com.dranora.display.api;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.gui.ItemDoubleClickListener;
import com.dranora.ortho.overlay.EmptyDisplayListItem;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * List of items that can be displayed. This is the interface that external
 * users of a display list should see. However, see InternalDisplayablesList.
 * 
 */
public interface DisplayablesList 
		extends MTLArchivable, MTLDisposable
{
	
	/**
	 * This is held as the currently selected item when in fact there is no 
	 * selection
	 */
	static final Displayable NO_SELECTED_ITEM = new EmptyDisplayListItem();
	
	
	String inspectData(String branchToInspect);
	
	void clear();

	/**
	 * Raw ListIterator, unlike iterator(), so elements need a cast.
	 */
	ListIterator listIterator();

	Iterator<Displayable> iterator();

	boolean contains(Displayable d);
	
	void  add(Displayable item);
	 
	/**
	 * Add the item to the list, optionally invoking the appropriate ctor
	 * to setup the item 
	 */
	void add(Displayable item, ColourProvider colourAncestor);

	void remove(Displayable item);
	
	int size();

	/**
	 * A missing selection can be tested by identity against NO_SELECTED_ITEM, since all lists
	 * share that single instance.
	 */
	Displayable getSelection();

	void stopIncrementalCreation();

	void rotateByKey(int direction);

	void deleteSelection();

	void moveSelection(int moveX, int moveY);
	
	void clearSelection();

	String getToolTip();

	void setToolTip(String toolTip);
	
	void reScale();

	DRectangle  getDisplayedBoundary();

	void setFontResizeFactor(double factor);
	
	boolean hasVisibleContent();

	void setDefaultActionListener(
			ActionListener actionListener, Displayable.MeasureType measureType);

	void addDoubleClickListener(ItemDoubleClickListener listener);

	void postRestore1(DrawingModel model);

	void postRestore2(DrawingModel model);

	public void userInput(int mEvent, InputEvent e, boolean isDouble);
	
	/**
	 * Check the cursor position against the displayables in this list
	 * iterating if necessary
	 * @param mouseX in pixels
	 * @param mouseY in pixels
	 * @param ctrlPressed
	 */
	public Cursor checkCursor(int mouseX, int mouseY, boolean ctrlPressed);

	public void updateAllMeasurements(Displayable me);

	public void killIndicatorRoots();

	void setIndicatorRoots(DPoint[] roots);

	public void repaint();
	
	/**
	 * Reports the ordinal of the given displayable.
	 * @param displayable
	 * @return -1 if no found
	 */
	public int getDisplayOrder(Displayable displayable);
	
	/**
	 * Index uses the same ordinals as getDisplayOrder and getItemByDisplayOrder.
	 */
	public void setDisplayOrder(Displayable item, int index);

	public Displayable getItemByDisplayOrder(int index);
	public void dumpKeys(StringBuffer sb, String xPath);
	/**
	 * Takes an extra nodePath compared with Displayable.dumpRawData.
	 */
	public String dumpRawData(String variableName, String treePrefix, String nodePath, boolean checkSum);
}
