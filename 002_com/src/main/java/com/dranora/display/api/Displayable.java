package com.dranora.display.api;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.DrawPad;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Observable;

/**
 * Something that is displayed.
 * 
 */
public interface Displayable 
		extends DranoRaArchivable, ItemPropertyParent, MTLDisposable
{
	/**
	 * Codes 1 to 8 form one set. The drag states below reuse 1 to 3, so a value alone does not
	 * tell which set it belongs to.
	 */
	int HANDLE_SELECTED = 1;
	int ITEM_SELECTED = 2;
	int ADD_NODE = 3;
	int DELETE_NODE = 4;
	int MOVE_ALL = 5;
	int CLICK_ME = 6;
	int CREATION = 7;
	int ITEM_LOCKED = 8;

	/**
	 * NO_SELECTION and NO_HANDLE_SELECTED are both -1, so a -1 handle index matches either
	 * constant.
	 */
	public final int NO_SELECTION = -1;
	/** For dragging the body */
	public final int NO_HANDLE_SELECTED = -1;
	/** For no drag */
	public final int NOT_DRAGGING = 1;
	/** For dragging the body */
	public final int DRAGGING_BODY = 2;
	/** For dragging a handle */
	public final int DRAGGING_HANDLE = 3;	
	
	/**
	 * Passed to setDefaultActionListener on the controller and list. generatesMeasurementType
	 * takes its own int code instead.
	 */
	public enum MeasureType{LINEAR_MEASURE_TYPE, ANGLE_MEASURE_TYPE};
	
	/**
	 * One shared instance. java.awt.Color is immutable, so all implementations can use it without
	 * copying.
	 */
	public static final Color VIOLET_COLOR = new Color(128, 0, 255);

	/**
	 * Instruct the Displayable to destroy itself. 
	 */
	void dispose();	
	
	boolean isIncrementallyCreatable();
	IncrementalCreationManager getIncrementalCreationManager();
	
	/**
	 * An item may sit on several layers at once. isOnLayer tests membership of a single layer.
	 */
	Iterator<DrawingLayerID> getDrawingLayersIterator();
	
	void addDrawingLayer(DrawingLayerID layerId);
	void removeDrawingLayer(DrawingLayerID layerId);
	void clearDrawingLayers();
	public boolean isOnLayer(DrawingLayerID layerId);
	
	/**
	 * Lock state for one handle and point, separate from the whole-item isLocked().
	 */
	public boolean isLocked(int handle, int point);
	
	public boolean isLocked();

	public void initiatePosition(int x, int y);

	/**
	 * Does this implementation (still) contain figures?
	 */
	boolean hasFigures();

	OVDisplay findTextDisplayAtPosition(int x, int y);

	/**
	 * Remove the item from whatever display list (including any child layers)
	 * contains it.
	 */
	void removeFromDisplay();

	/**
	 * Is this item selected?
	 */
	boolean getSelection();

	ItemPropertiesList getPropertiesList();

	int getCursorType(boolean isShift, int x, int y);

	public boolean isWizardMeasuringActive();

	void setFontResizeFactor(double factor);

	boolean canDelete();

	boolean isVisible();

	/**
	 * Set the visibility of the component.
	 * If the component becomes not visible while it is selected, then it
	 * is automatically deselected.
	 * 
	 * @param visible The new state of the displayable 
	 */
	public void setVisible(boolean visible);

	void setMetersVisible(boolean visible);

	boolean hasVisibleFigures();

	/**
	 * Answers the same question as getSelection.
	 */
	boolean isSelected();

	/**
	 * Set the selection state of the composite item
	 * @param selectedState
	 * @return True if the state has changed
	 */
	boolean setSelection(boolean selectedState);
	
	void setVectorPanel(VectorPad vector);

	public void repaint();

	/**
	 * See if there are any moves that need the handles to be resynced.
	 * @return
	 */
	boolean hasMovedHandles();

	void clearMoved();

	/** Saves a snapshot of the current state of the display */
	public void saveUpdatedBounds();

	void reScale();

	void setColourAncestor(ColourProvider ancestor);

	/** 
	 * Specify the colour that will be used to display the object. 
	 * Setting the colour to null will restore the default colouring behaviour.
	 * This is used for display overrides, e.g. the chevron
	 */
	public void setExplicitColor(Color colour);
	/**
	 * Null means the default colouring is in force.
	 */
	public Color getExplicitColor();

	/** diagnostics: the colour inheritance tree below this item, indented by level */
	String diagnoseTree(int level, boolean top);

	/**
	 * Draw the physical component only (like lines).
	 * Don't draw any temporary things like labels or auxiliary lines.
	 * Also don't draw point markers. This is so that VectorPad can differentiate
	 * between lines and points.
	 * 
	 * @param vectorPad The drawing context operates in coordinates in the scaled
	 * camer basis.
	 * @param g The AWT drawing context operates in Java screen coordinates.
	 */
	public void draw(VectorPad vectorPad, java.awt.Graphics g);
	
	/**
	 * @param recursive If this item has nested children then whether to invoke
	 * their draw methods too
	 * @see #draw(VectorPad, java.awt.Graphics)
	 */
	public void draw(VectorPad vectorPad, java.awt.Graphics g, boolean recursive);
	
	public void drawDiagnostics(Graphics g);

	/**
	 * This is used for constructing an annotation in some subclasses
	 * the implementations use referencevalue.getValue(), but the display 
	 * should properly convert this for the user to provide feedback. The 
	 * conversion should be encapsulated here.
	 * @return The displayable's magnitude value, converted for the current units
	 */
	public double getMeasure();

	/**
	 * Report whether the displayable generates data that merits collection for
	 * external storage.
	 * @param measurementType. This is an implementation specific definition.
	 * For example, SpineShape makes distinction between angle and linear
	 * measurement types.
	 * @return true if the displayable is capable of generating this measurement
	 * type
	 */
	public boolean  generatesMeasurementType(int measurementType);
	/* 
	 ) =================================================
	 ) Measurement events
	 ) =================================================
	 */

	public void click
	(boolean isShift, boolean isCtrl, int thisX, int thisY);
	
	public void startDrag
	(boolean isShift, boolean isCtrl, int thisX, int thisY);
	
	/**
	 * Overload taking an explicit handle number, which the four-argument form does not have.
	 */
	public void startDrag(boolean isShift, boolean isCtrl, int thisX, int thisY, int handleNumber);
	
	public void continueDrag
	(boolean isShift, int thisX, int thisY);
	
	public void endDrag
	(boolean isShift, int thisX, int thisY);
	
	public void clearDrag(boolean isShift);
	
	public void selectMe(int thisX, int thisY);

	/**
	 * Perform the item's action without a user click, if it has one.
	 * @return true if an action was performed
	 */
	boolean executeAutoClick();
	
	public void startCreate
	(boolean isShift, int thisX, int thisY);
	
	public void startCreate
	(boolean isShift, int thisX, int thisY, int handleNumber);
	
	public void continueCreate
	(boolean isShift, int thisX, int thisY);
	
	public void endCreate
	(boolean isShift, int thisX, int thisY);
	
	public void moveMe(int moveX, int moveY);

	public void nudgeMe(int deltaX, int deltaY);

	void rotateByKey(int direction);

	public boolean hitMe(int thisX, int thisY);

	void notifyHelp();

	public Boundary getActiveDisplayBounds();

	void updateMeasurements();

	/**
	 * Regenerate the states of this implementation from the internal model
	 */
	public void completeChange();

	/**
	 * Get the model that controls the layers this object can draw on
	 * @return
	 */
	public DrawingModel getDrawingModel();

	/**
	 * @param mouseX
	 * @param mouseY
	 */
	void setLineRoot(int mouseX, int mouseY);

	/**
	 * If possible, remove lines currently in creation
	 */
	public void killIndicatorRoots();

	int hitHandle(int mouseX, int mouseY);
	
	boolean containsFigure(Figure figure);
	boolean containsOVDisplay(OVDisplay display);

	/**
	 * Same signature as java.util.Observer.update, but this interface does not extend Observer.
	 */
	void update(Observable ob, Object arg);

	void updateFromProperties(Observable ob, Object arg);
	
	ItemProperties getProperties();

	boolean isBottom();
	boolean isTop();
	
	void changeDisplayOrder(DisplayOrder displayOrder);

	/**
	 * Show tooltip if appropriate
	 * @param vectorPad
	 * @param mouseX
	 * @param mouseY
	 */
	void displayTooltip(DrawPad vectorPad, int mouseX, int mouseY);

	String getTooltip();

	/**
	 * Two numbered restore passes, each given the drawing model.
	 */
	void postRestore1(DrawingModel model);
	void postRestore2(DrawingModel model);

	void restoreProperties();	
	
	ArchivableMetaData getArchivableMetaData();

	String inspectData(String branchToInspect);

	void dumpKeys(StringBuffer sb, String xPath);

	/**
	 * Takes no node path, unlike the DisplayablesList version.
	 */
	String dumpRawData(String variableName, String treePrefix, boolean checkSum);
}
