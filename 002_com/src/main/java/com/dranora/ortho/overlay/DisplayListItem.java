package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.DrawPad;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.PotentialDisplayableCreator;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.ItemPropertiesItem;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.ItemPropertiesMenu;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.DisplayOrderPropertyType;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DebugGeomety;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.orthopad.DrawingEnvironment;
import com.dranora.ortho.orthopad.ImageDrawPad;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.util.DebugUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import javax.swing.JComponent;

/**
 *	A DisplayListItem is the generic base class for any drawing item that is to be placed in the {@link Drawing} list.
 *	The item should store all its locational data,
 *	should keep a list of {@link OVText} item displays in {@link FigureList},
 *	and should maintain an up to date value for {@link Boundary} of the <i>visible</i> items covered by the
 *	item for use by {@link Drawing}.
 */
public abstract class DisplayListItem extends ItemPropertiesItem
	implements ActionListener, Displayable, ItemPropertyParent, ColourProvider, PotentialDisplayableCreator, MTLDisposable {


	//-------------------------------------
	// STATIC CONSTANTS

	/** Stroke for thick lines */
	public static final BasicStroke STROKE_FACTORY = new BasicStroke(HDimension.size(13));
	/** the number of pixels to enlarge bounds classes displays by, when registering a moved region */
	protected static final int DISPLAY_BORDER = 10;

	//-------------------------------------
	// STATE

	/** the drawing layer(s) that this item should be drawn on */
	private Set<DrawingLayerID> mDrawingLayers;

	//-------------------------------------
	// Data

	/** Array of all handles.
	 *  Should only contain Handles that are to be serialised.  For handles that can be saved but should not be, insert Handle.EMPTY.*/
	protected Handle[] mHandles;

	//-------------------------------------
	// Fields valid if part of Drawing list

	/** the Drawing to which this object belongs */
	private transient DrawingModel mDrawingModel;

	//-------------------------------------
	// Fields valid if Drawing exists

	/** the LocalDrawPanel onto which items from this object are painted */
	protected transient DrawingEnvironment mPad;
	/** list of {@link OVText}s used to display values derived from the coordinates */
	protected transient FigureList mFigureList;
	/** provides the reactive section of each widget (see {@link Widget}).  May be null  */
	protected transient List<Widget> mWidgetList;

	//-------------------------------------
	// Fields valid if Drawing exists and cache is uptodate

	/** the boundary to which this displayList item may be assumed to limit its paint operations.
	 *	Must be stored in unscaled coordinates.
	 *	Maximum lower x,y values are set to 0 in this boundary, even when visible items are to the left or up of the origin
	 *	(offsets, if any, are modelled in the coordinate values of individual items). */
	private transient Boundary mBoundary;
	/** the boundary that may be used to assume locations of handles.
	 *	Must be stored in display coordinates.
	 *	Care must be taken to update this cache in any implementation of DisplayListItem. */
	protected transient Boundary mCurrentBounds;
	/** holds the selection status of this item (selected or not)*/
	private transient boolean mSelected;

	/** current drag state: 1 = no drag, 2 = body drag, 3 = handle drag */
	protected transient int mDragState;
	/**
	 * Index into mHandles of the handle being dragged, or -1 when none.
	 */
	protected transient int mDragHandleIndex;
	/**
	 * Mouse position at the start of the current drag; body and edge moves are offsets from it.
	 */
	protected transient int mFirstHitX;
	protected transient int mFirstHitY;
	/**
	 * Display positions of every handle at the start of a body drag, one per entry of mHandles.
	 * Null until first needed, and again after the handle count changes.
	 */
	protected transient DPoint[] mFirstHitPoints;



	/**
	 * Tells terminateDrag how to finish a body drag: END completes it through endBodyDrag, and
	 * CLEAR abandons it through clearBodyDrag. Handle drags end the same way for both.
	 */
	private enum DragTerminateType {
		CLEAR,
		END;
	}

	/**
	 * Set by setChanged and cleared by completeChange.
	 */
	private transient boolean mChanged = false;

	/**
	 * Display points for indicator lines handed to the model; an array of only nulls counts as
	 * none.
	 */
	private transient DPoint[] mIndicatorLineRoots;

	/** the right mouse menu that will support this item (initially {@code null} to indicate not set up yet). */
	protected transient ItemPropertiesMenu mMenu;
	/** only use from one method (as may be more efficient than creating a new one each time */
	private transient GeneralPath mTmpPath;
	/** the widget that was selected on the last mouse selection (by mouse down) */
	protected transient Widget mSelectedWidget = null;
	/** whether the current body drag is being managed by the selected widget */
	protected transient boolean mDraggingWidget = false;

	/**
	 * Rotation state from startRotate: the mouse angle at the start, and, for each handle in
	 * mHandleSet, its radius and angle about mRotCtr, all in display coordinates.
	 */
	protected transient double mStartDragAngle;
	protected transient double[] mRadii;
	protected transient double[] mAngles;
	protected transient int[] mHandleSet;
	protected transient DPoint mRotCtr;
	/** ensures that the colour ancestor of all handles has been set */
	private transient boolean mHandleColourAncestorsInitialised;
	private transient BasicColourManager mColourManager;
	private transient IncrementalCreationManager mIncrementalCreationManager;

	/**
	 * Collects debug geometry, drawn only while SHOW_DEBUG_POINTS is active; debugReset empties
	 * it.
	 */
	private transient DebugGeomety tDebugGeomety = new DebugGeomety();

	/**
	 *	create a displayList item attached to the given drawing model, initially selected
	 */
	public DisplayListItem(DrawingModel area) {
		// The model is assigned before initialise, which reads it to give the colour manager the
		// default colour provider of the model's top layer.
		mDrawingModel = area;
		mPad = new ImageDrawPad(mDrawingModel);
		mDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
		initialise(true);
	}


	/** 	Constructor used for fields to be filled by a recall method */
	public DisplayListItem() {
		// No model or pad yet; restoreToAction supplies both later, and the colour manager starts
		// without a model-based ancestor.
		mDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
		initialise(false);
	}

	@Override
	public void dispose() {
		super.dispose();

		DisposeUtils.dispose(mColourManager);
		mColourManager = null;

		if (mDrawingLayers != null) {
			mDrawingLayers.clear();
			mDrawingLayers = null;
		}

		mBoundary = null;
		mCurrentBounds = null;
		mFirstHitPoints = null;

		mSelectedWidget = null;

		mPad = null;

		// The model's indicator roots are cleared before the reference is dropped.
		if (mDrawingModel != null) {
			mDrawingModel.killIndicatorRoots();
			mDrawingModel = null;
		}

		if (mHandles != null) {
			for (int i = 0; i < mHandles.length; i++) {
				mHandles[i] = null;
			}
			mHandles = null;
		}

		DisposeUtils.dispose(mMenu, mFigureList);
		mMenu = null;
		mFigureList = null;

		DisposeUtils.disposeCollection(mWidgetList);
		DisposeUtils.clearCollection(mWidgetList);
		mWidgetList = null;
	}

	/** Defines whether this item can be created using a drag action.
	 *	This implementation allows drag creation.
	 *	Overriding implementations that don't allow drag creation should have this method return
	 *	{@code false}.
	 */
	public boolean isDragCreatable() {
		return true;
	}

	/**	Returns {@code true} if an {@link IncrementalCreationManager} has been set for this item, and either
	 *	the feature manager permits incremental creation or this item cannot be created by a drag action.
	 */
	public boolean isIncrementallyCreatable() {
		// With no manager set, this is always false. If the item cannot be drag-created, the
		// manager alone is enough; otherwise the feature manager must also permit it.
		return mIncrementalCreationManager != null
			&& (OVFeatureManager.permitIncrementalCreation() || !isDragCreatable());
	}

	/**	Set up this item to allow for incremental creation using a manager that sets up a number of controller
	 *	objects that will be called by components of the environment to handle interaction with the platform
	 *	(such as mouse clicks and keys), and invoke suitable response in this item.
	 */
	public void setIncrementalCreationManager(IncrementalCreationManager manager) {
		mIncrementalCreationManager = manager;
		// Registration happens only while attached to a model; on an unattached item the manager
		// is just stored.
		if (mDrawingModel != null) {						// none will get the managers until attachment to a model
			mDrawingModel.registerManagerWithMonitors(manager);
		}
	}

	/** Gets an {@link IncrementalCreationManager} that has been set for this item.
	 *	@throws IllegalStateException	if none has been set
	 */
	public IncrementalCreationManager getIncrementalCreationManager() throws IllegalStateException {
		if (mIncrementalCreationManager == null) {
			throw new IllegalStateException("mIncrementalCreationManager has not been set.");
		}
		return mIncrementalCreationManager;
	}

	@Override
	public Displayable createDisplayableItem(DrawingModel model, DPoint prevPoint, DPoint point, String failureMessage) {
		return this;	// since this item isn't a proxy representation
	}

	@Override
	public String getCreationFailedMessage() {
		return null;
	}

	@Override
	public boolean isExpectingToCreate() {
		// True only while a manager exists that has not started yet.
		return mIncrementalCreationManager == null ? false : !mIncrementalCreationManager.hasStarted();
	}

	@Override
	public boolean isWindowLevelingControl() {
		return false;
	}

	public void setCreationStarted(boolean started) {
		// do nothing - where there is no representation required, an item never expects to create
	}

	@Override
	public boolean isValidForModel(DrawingModel model) {
		return true;
	}


	@Override
	public void registerPerformed() {
		ToolBarSystem.resetToolBar();		// sets the default functionality in the toolbar
	}


	@Override
	public void unregisterPerformed() {
		ToolBarSystem.resetToolBar();		// sets the default functionality in the toolbar
	}


	@Override
	public boolean executeAutoClick() {
		return false;	// not used by default
	}


	//-------------------------------------
	// Knowledge of drawing Layers (implementing the DrawingLayerUser interface)


	/**
	 * Add this layer to the layers held for this item.
	 *
	 * @param 	layer	an ID for the DrawingLayer to add.
	 */
	public void addDrawingLayer(DrawingLayerID layer) {
		mDrawingLayers.add(layer);
	}


	/**
	 * Remove this layer from that held for this item.
	 *
	 * @param 	layer	an ID for the DrawingLayer to remove.
	 */
	public void removeDrawingLayer(DrawingLayerID layer) {
		mDrawingLayers.remove(layer);
	}


	/**
	 * Set this Drawable item so that it has no associated layers.
	 */
	public void clearDrawingLayers() {
		mDrawingLayers.clear();
	}


	/**
	 * Returns an iterator over all of the layers associated with this Drawable item.
	 *
	 * @return	an iterator over all of the layers associated with this Drawable item.
	 */
	public Iterator<DrawingLayerID> getDrawingLayersIterator() {
		return mDrawingLayers.iterator();
	}

	/**
	 * Determines whether this item would be drawn on the given {@code layer}.
	 *
	 * @param layer	the Drawing Layer whose status as a layer of this item is being queried.
	 * @return	{@code true} iff this item should be drawn on the given {@code layer}.
	 */
	public boolean isOnLayer(DrawingLayerID layer) {
		boolean isOnLayer = false;	// assume was not on this layer until know otherwise

		// Null-checked so the query still answers false after dispose; the other layer methods
		// assume the set exists.
		if (mDrawingLayers != null) {
			isOnLayer = mDrawingLayers.contains(layer);
		}

		return isOnLayer;
	}

	/** Override this method to change user- entered property values into a more usable value for this class.
	 *	For example, given a property value of a String mm value, it may be converted into a DPoint.
	 *	<p>
	 *	If this item does not change the values in any properties that it has, it should return the {@code rawValue}.
	 *	<p>
	 *	@param 	key			a key for any property in this item that requires value conversion.
	 *	@param 	rawValue	the user-selected value of the property signified by {@code key}.
	 *	@return	the existing or a new object that has had any conversion appropriate to {@code key} performed on the
	 *			{@code rawValue}.
	 */
	public Object convertPropertyValue(PropertyKey key, Object rawValue) {
		return rawValue;
	}

	/** This is the reverse of the related method {@link #convertPropertyValue(PropertyKey, Object)} and converts from
	 *	the {@code rawValue} of the property with the given {@code key} to the equivalent value for entry into the
	 *	properties.
	 *
	 *	@param key
	 * 	@param convertedValue
	 * 	@return the unconverted value
	 *
	 */
	public Object unconvertPropertyValue(PropertyKey key, Object convertedValue) {
		return convertedValue;
	}


	/** Get the menu that belongs to the item, creating it on first use.
	 *
	 * @return 	the menu for item operations
	 */
	public ItemPropertiesMenu getRightClickMenu() {

		if (mMenu == null) {
			mMenu = new ItemPropertiesMenu(ItemPropertiesDialog.getDialog());
		}

		return mMenu;
	}





	/**
	 *	Add a widget to the managed list of widgets for this item,
	 *	and add all the widget's figures to the managed {@link FigureList} of this item.
	 *
	 *	@param 	widget	the widget to add to this item list.
	 *	@return {@code true} iff the widget was added.
	 */
	protected final boolean addWidget(Widget widget) {
		// A widget already in the list is left untouched and false is returned. Otherwise the
		// widget and each of its figures take this item's colour manager as colour ancestor before
		// the figures join the figure list.
		boolean alreadyInList = mWidgetList.contains(widget);

		if (alreadyInList) {
			DebugUtils.print("DisplayListItem.addWidget() the widget was already in this item: " + widget, true);
		}
		else {
			widget.setAncestor(mColourManager);

			Iterator<Figure> figItt = widget.getFigures(true).iterator();
			while (figItt.hasNext()) {
				Figure fig = figItt.next();
				fig.setColourAncestor(mColourManager);
				mFigureList.addFigure(fig);
			}
			mWidgetList.add(widget);
		}

		return !alreadyInList;
	}




	/**
	 *	Remove a {@code widget} from the managed list of widgets for this item,
	 *	and remove all the removed widget's figures from the managed {@link FigureList} of this item.
	 *	If the {@code widget} had been selected, the selection is cleared.
	 *
	 * @param 	widget	the widget to remove
	 * @return 	true if the item was removed, false if it was not there to begin with
	 */
	protected final boolean removeWidget(Widget widget) {
		boolean removedWidget = mWidgetList.contains(widget);		// find out whether the widget is in this item

		if (!removedWidget) {
			DebugUtils.print("DisplayListItem.removeWidget() the widget was not in this item: " + widget, true);
		}
		else {
			Iterator<Figure> figItt = widget.getFigures(false).iterator();
			while (figItt.hasNext()) {
				mFigureList.removeFigure(figItt.next());
			}
			removedWidget = mWidgetList.remove(widget);

			// Clearing the selected widget keeps later clicks and drags from being routed to a
			// widget no longer in this item.
			if (mSelectedWidget == widget) {
				mSelectedWidget = null;
			}
		}

		return removedWidget;
	}

	final boolean renewAllWidgets() {
		boolean renewedAnyWidget = false;

		// Every widget is renewed; the result is true if at least one of them was.
		Iterator<Widget> i = mWidgetList.iterator();
		while (i.hasNext()) {
			Widget widget = i.next();

			boolean renewedWidget = renewWidget(widget);
			if (renewedWidget) {
				renewedAnyWidget = renewedWidget;
			}
		}

		return renewedAnyWidget;
	}

	protected final boolean renewWidget(Widget widget) {
		boolean renewedWidget = mWidgetList.contains(widget);		// find out whether the widget is in this item
		if (!renewedWidget) {
			DebugUtils.print("DisplayListItem.renewWidget() the widget was not in this item: " + widget, true);
		}
		else {
			// Figures from getFigures(false) are removed before those from getFigures(true) are
			// added, so the figure list holds only the widget's latest set. The widget's bounds
			// are then recomputed from the handles.
			Iterator<Figure> oldFigItt = widget.getFigures(false).iterator();
			while (oldFigItt.hasNext()) {
				mFigureList.removeFigure(oldFigItt.next());
			}

			Iterator<Figure> newFigItt = widget.getFigures(true).iterator();
			while (newFigItt.hasNext()) {
				Figure fig = newFigItt.next();
				fig.setColourAncestor(mColourManager);
				mFigureList.addFigure(fig);
			}

			renewedWidget = true;

			widget.updateBounds(mHandles);
		}

		return renewedWidget;
	}


	/**	Get the number of active handles for this item */
	public int getActiveHandleCount() {
		int activeHandles = 0;
		for (int i = 0; i < mHandles.length; i++) {
			if (mHandles[i].getVisible() && mHandles[i].getInteractive()) {
				activeHandles++;
			}
		}

		return activeHandles;
	}


	/**
	 *	Add a new handle to the list of display handles, assuming the handle has just been created.
	 *	If <b>{@code after}</b> is less than zero, then the new handle will be inserted at the start.
	 *
	 *	<u><b>Explanation of {@code after}</b></u>
	 *		<br>
	 *		We assume that the handles in this {@link DisplayListItem} at present are
	 *		{@code mHandles[0], mHandles[1], ..., ^mHandles[current_size - 2]^,  mHandles[current_size - 1]}.
	 *		<br>
	 *		When deciding how to insert {@code newH},
	 *			If {@code after} &lt; 0, then {@code newH} will be added to the start.
	 *			If {@code 0 <= after <= (current_size - 2)} then {@code newH} will be added between
	 *			{@code mHandles[after]} and {@code mHandles[after + 1]}.
	 *			However, if {@code after == (current_size - 1)} then {@code newH} will be added to the end.
	 *
	 *	@param 	after	if not negative, the insert position for the handle (see above).
	 *	@param  newH	the new handle to add.
	 */
	public void addHandle(Handle newH, int after) {
		newH.setColourAncestor(mColourManager);

		int prevLen = mHandles.length;

		Handle[] upd = new Handle[prevLen + 1];

		// Worked example with three handles h0, h1, h2: after = -1 gives new, h0, h1, h2; after =
		// 1 gives h0, h1, new, h2; after = 2 gives h0, h1, h2, new.
		int dest = 0;					// first set up start of list (if the new handle must be in front of all)
		if (after < 0) {
			upd[dest++] = newH;
		}

		for (int src = 0; src < prevLen; src++) {		// copy the old prevHandles, inserting our latest handle next to any specified
			upd[dest++] = mHandles[src];

			if (after == src) {
				upd[dest++] = newH;
			}
		}

		mHandles = upd;
		// mFirstHitPoints holds one start point per handle, and startBodyDrag only allocates it
		// when null. It is dropped here so it is rebuilt at the new length.
		mFirstHitPoints = null;	// not valid any more
	}

	/**
	 * Delete the handle with the given index. Note: this method does not update data that may depend on the
	 * reduced number of handles - the handle is just disposed and removed from the array of handles.
	 *
	 * @param 	num 	the index of the handle to delete
	 * @return 	true iff the data was deleted
	 * @throws IllegalArgumentException	if there is no handle with the given index
	 */
	public boolean deleteHandle(int num) {
		boolean handleDeleted = false;

		int prevLen = mHandles.length;

		if (num < 0 || num >= prevLen) {
			throw new IllegalArgumentException("Attempt to delete a handle that does not exist (" + num + ")");
		}

		// The removed handle is disposed before the array is rebuilt, so callers must not use it
		// afterwards.
		DisposeUtils.dispose(mHandles[num]);

		Handle[] upd = new Handle[prevLen - 1];
		int dest = 0;
		for (int src = 0; src < prevLen; src++) {
			if (src != num) {
				upd[dest++] = mHandles[src];
			}
		}
		mHandles = upd;
		handleDeleted = true;

		// As in addHandle, the per-handle start points must be rebuilt at the reduced length
		// before the next body drag.
		mFirstHitPoints = null;	// not valid any more
		return handleDeleted;
	}

	/** marks this item as having changed.
	 * 	Setting the changed state to {@code true} does not do things such as updating the display boundary (that takes
	 * 	place in {@link #completeChange()}).
	 */
	public void setChanged() {
		mChanged = true;
	}

	/** does not test for repaint, but set in setChanged() */
	public boolean hasChanged() {
		return mChanged;
	}


	//---------------------------------
	//	LOCK FEATURE

	/** Determines whether this item, or the widget under the given position, is currently locked.
	 */
	public boolean isLocked(int hitX, int hitY) {
		// The item's own lock wins; the widget under the point is consulted only when the item is
		// unlocked.
		boolean locked = isLocked();
		if (!locked) {
			Widget widget = getWidgetUnder(hitX, hitY);
			if (widget != null) {
				locked = widget.isLocked();
			}
		}
		return locked;
	}

	/** Get whether this item is currently locked, as set in its properties.
	 *
	 * @return whether this item is currently locked
	 */
	public final boolean isLocked() {
		boolean locked = false;

		ItemProperties properties = getProperties();
		// An unset LOCK value counts as unlocked.
		if (properties != null && properties.isValueSet(DisplayListItemProperties.ENTRY_KEY_LOCK)) {
			locked = BooleanPropertyType.getValue(properties, DisplayListItemProperties.ENTRY_KEY_LOCK);
		}

		return locked;
	}


	/**
	 * Result is true if Drawing items are to be drawn in uncalibrated pixels
	 */
	protected boolean uncalSpace() {
		return mDrawingModel.getScaling().isUncalibrated();
	}


	//-----------------------------
	//		Saving, Restoring and other Collection Management methods


	/** generates an output to list all of the contained data
	 	@param 	clauseStart method to be prefixed to any multiline output
	 */
	public String inspectData(String clauseStart) {
		StringBuffer local = new StringBuffer(clauseStart);
		local.append(toString());
		local.append(", sel=");
		local.append(mSelected);

		local.append(clauseStart);
		local.append("FigureList:");
		local.append(mFigureList.inspectData(clauseStart + "  "));

		return local.toString();
	}

	/** appends a set of keys that are relevant to the final results of this object,
	 *	to a buffer.
	 * 	default implemenation dumps only the labelled handles
	 * 	@param	buff	the accumulating buffer (already opened and prepared)
	 * 	@param	fieldSep	the separator to be added to the data list
	 */
	public void dumpKeys(StringBuffer buff, String fieldSep) {

		// add set of handles that are labelled
		for (int i = 0; i < mHandles.length; i++) {
			// Two column names per labelled handle, X then Y, in handle order. dumpRawData writes
			// values in the same order. Label "A" with separator "," gives ",A_X,A_Y".
			String label = mHandles[i].getLabel();
			if (label != null) {
				buff.append(fieldSep);
				buff.append(label);
				buff.append("_X");
				buff.append(fieldSep);
				buff.append(label);
				buff.append("_Y");
			}
		}
	}

	/** dumps the data for this item, into a string.
	 	Each labelled handle is output with its mm coordinates.

	 * @param fieldSep	the separator that delimits entries on a line
	 * @param recordSep	will precede each record if this option is chosen
	 * @param databaseStyle if {@code true}, then no labels are output for the line
	 */
	public String dumpRawData(String fieldSep, String recordSep, boolean databaseStyle) {
		StringBuilder buff = new StringBuilder();

		// Only labelled handles are written. Take separator ",", a newline record separator and
		// handle "A" at (1.5, 2.0) mm. Database style gives ",1.5,2.0", lining up with the
		// dumpKeys columns. Otherwise the handle becomes the record "POINT,A,1.5,2.0", preceded by
		// the record separator.
		if (databaseStyle) {
			for (int i = 0; i < mHandles.length; i++) {
				String label = mHandles[i].getLabel();
				if (label != null) {
					buff.append(fieldSep);
					buff.append(mHandles[i].getMmPoint().x);
					buff.append(fieldSep);
					buff.append(mHandles[i].getMmPoint().y);
				}
			}
		}
		else {
			for (int i = 0; i < mHandles.length; i++) {
				String label = mHandles[i].getLabel();
				if (label != null) {
					buff.append(recordSep);
					buff.append("POINT");
					buff.append(fieldSep);
					buff.append(mHandles[i].getLabel());
					buff.append(fieldSep);
					buff.append(mHandles[i].getMmPoint().x);
					buff.append(fieldSep);
					buff.append(mHandles[i].getMmPoint().y);
				}
			}
		}

		return buff.toString();
	}


	/**
	 *	Not supported; items are saved through {@link #saveObjectArchiveData(ObjectArchiveStream)}.
	 */
	@Override
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		throw new UnsupportedOperationException("Should be saved by using the correct archiving method, not by this method");
	}

	/**
	 * Save the data in this DisplayListItem object to the given {@link ObjectArchiveStream save}.
 	 *
 	 */
	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// Handles are written first and in array order. restoreObjectArchiveData rebuilds the
		// array by appending in read order, so each handle keeps its index across a save and
		// restore.
		if (mHandles != null) {
			for (int i = 0; i < mHandles.length; i++) {
				mHandles[i].saveObjectArchive(save);
			}
		}

		Color explicit = mColourManager.getExplicitColor();
		if (explicit != null) {
			// Written only when an explicit colour is set. A restore without this record leaves
			// the colour manager's colour as it was.
			save.writeSimpleObject(explicit, DISPLAY_ITEM_COLOR_ARC);
		}

		if (mDrawingLayers != null) {
			for (DrawingLayerID layer : mDrawingLayers) {
				save.writeInt(layer.getArchiveID(), DISPLAY_ITEM_LAYERS_ARC);
			}
		}

		// Superclass data follows this item's own records. On restore, IDs not handled here fall
		// through to the superclass in the switch default.
		super.saveObjectArchiveData(save);
	}


	/** restore the data in this DisplayListItem in the form that it was saved;
	 	each restored handle is appended to the handles already read.
	 */
	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		Handle handle = null;

		switch (restore.getClassID()) {
		    case (10002) : {
				Color explicit = (Color)restore.readSimpleObject();
				mColourManager.setColor(explicit);
		        break;
		    }

		    // One record is read per layer, matching the one-per-layer writes in
		    // saveObjectArchiveData.
		    case (10003) : {
				mDrawingLayers.add(DrawingLayerID.getLayerIDFromArchiveID(restore.readInt()));
		        break;
		    }

		    case (10099) : {
		    	handle = Handle.EMPTY;		// placeholder for a handle that was not saved
		    	// The stored record is skipped so the stream is left at the next entry.
		    	restore.skipObject();
		    	break;
		    }

		    case (10100) : {	// handle to accumulate
		    	handle = restore.restoreObjectReference(new Handle());
		    	break;
		    }

		    default : super.restoreObjectArchiveData(restore);
		}

		// Handles are appended in the order they are read, so each keeps the index it had when
		// saved. The EMPTY placeholder fills a slot only to keep the later indices aligned.
		if (handle != null) {	// a handle has been read
			if (mHandles == null) {
				mHandles = new Handle[1];
				mHandles[0] = handle;
			}
			else {					// already have handles - append this one
				int length = mHandles.length;
				Handle[] newHandles = new Handle[length + 1];
				System.arraycopy(mHandles, 0, newHandles, 0, length);
				newHandles[length] = handle;
				mHandles = newHandles;
			}
		}
	}


	/**	for use when in an action history - reregister or recreate the {@link #mDrawingModel} to complete the restore;
	 *	may recalculate various cached values from here
	 *	@param 	arg 	the arg of the {@code actionRedoPerformed(Drawing, DrawingChangeAction, Object)}, which will be tested for
	 *					validity as a {@link TemplatingView}
	 *	@throws ClassCastException	if the {@code arg} was not a TemplatingView
	 */
	@Override
	public void restoreToAction(Object arg) {
		// The argument must be a TemplatingView; anything else throws ClassCastException here
		// before any field is touched.
		TemplatingView view = (TemplatingView) arg;
		mDrawingModel = view.getDrawingModel();

		mPad = new ImageDrawPad(mDrawingModel);

		if (mFigureList != null) {
			mFigureList.setParent(this);
			mFigureList.setAncestor(mColourManager);
		}

		// An item restored without any handle records ends with an empty array, so the loops below
		// can rely on mHandles being non-null.
		if (mHandles == null) {
			mHandles = new Handle[0];
		}
		super.restoreToAction(mDrawingModel);

		for (int h = 0; h < mHandles.length; h++) {
			// Null slots and the EMPTY placeholder are skipped, so the placeholder never takes
			// this item's model or colour ancestor.
			if (mHandles[h] != null  &&  mHandles[h] != Handle.EMPTY) {
				mHandles[h].restoreToAction(mDrawingModel);
				mHandles[h].setColourAncestor(mColourManager);
			}
		}

		// Figure visibility is taken from the SHOW property after the superclass restore, so it
		// matches the restored properties.
		if (mFigureList != null) {
			mFigureList.setVisible(BooleanPropertyType.getValue(getProperties(), DisplayListItemProperties.ENTRY_KEY_SHOW));
		}
	}

	@Override
	public void postRestore1(DrawingModel model) {}

	@Override
	public void postRestore2(DrawingModel model) {}

	/** returns true if this class has any displays */
	public boolean hasFigures() {
		return mFigureList != null  &&  mFigureList.size() > 0;
	}

	/** returns the {@link OVDisplay} that has been hit at the specified coordinate <i>on the drawing panel</i>.
	 *
	 *	@param	x			the x coordinate (in drawing panel system) to test
	 *	@param	y 			the y coordinate (in drawing panel system) to test
	 */
	public OVDisplay findTextDisplayAtPosition(int x, int y) {
		OVDisplay found = null;

		if (mFigureList != null) {
			found = mFigureList.findTextDisplayAtPosition(x, y);
		}

		return found;
	}

	/** get the figure that has been hit at the specified coordinate */
	public Figure findFigureAtPosition(int x, int y) {
		Figure found = null;

		if (mFigureList != null) {
			found = mFigureList.findFigureAtPosition(mHandles, x, y);
		}

		return found;
	}

	// GET METHODS

	/**
	 * Get the DrawingModel which holds the DisplayListItem.
	 *
	 * @return	the DrawingModel which holds the DisplayListItem.
	 */
	public DrawingModel getDrawingModel() {
		return mDrawingModel;
	}

	/** removes the item from its containing Drawing */
	public void removeFromDisplay() {
		mDrawingModel.removeDisplayable(this);
	}




	// get the selection status (selected or not) for this item
	@Override
	public boolean getSelection() {

		return mSelected;
	}

	/** Sets up default properties if none have been set */
    @Override
    protected void setupProperties() {
    	// Defaults are filled in only when no properties exist, so properties set earlier are
    	// kept.
    	if (getProperties(false) == null) {
    		setProperties(new DefaultProperties());
    	}
    }


	/** Get the PropertiesSet that holds the properties for this item
	 *
	 * @return the PropertiesSet that holds the properties for this item
	 */
	@Override
	public ItemPropertiesList getPropertiesList() {
		return new ItemPropertiesList(getProperties());
	}

	/**
	 * 	Determine whether wizard step measurement is active.
	 *
	 * @return	{@code true} iff wizard step measurement is active
	 */
	@Override
	public boolean isWizardMeasuringActive() {
		return mDrawingModel.isWizardMeasuringActive();
	}

	/** indicates that the figure fonts should be resized by the given factor
	 */
	public void setFontResizeFactor(double resize) {
		mFigureList.setFontResizeFactor(resize);
	}


	//--------------------------------------------------------------
	//	LOCK FEATURES


	/** Determines if this item can be deleted at present
	 */
	public boolean canDelete() {
		// Deletion needs all three: no item lock, the item selected, and its figures visible.
		return !isLocked() && mSelected && mFigureList.getVisible();
	}

	public boolean isActive() {
		return true;
	}

	/** Determines if this item is set to be visible in its current template.
	 *  This does not give a definitive result of whether it will show on this panel, because the
	 *  item may have been moved beyond the boundaries of the panel.
	 */
	public boolean isVisible() {
		return BooleanPropertyType.getValue(getProperties(), DisplayListItemProperties.ENTRY_KEY_SHOW);
	}

	/** Sets the visibility property of the item; hiding the item also deselects it
	 */
	public final void setVisible(boolean visible) {
		// Showing writes the SHOW entry through getProperties(). Hiding writes it only when
		// properties already exist, and deselects the item in either case.
		if (visible) {
			getProperties().setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, "true");
		}
		else {
			ItemProperties properties = getProperties(false);
			if (properties != null) {
				getProperties().setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, "false");
			}

			setSelection(false);	// ensure deselection of item
		}
	}

	/** sets the visibility of the meters in the figure list
	 *	@param 	visible		whether the meters should be visible
	 */
	public void setMetersVisible(boolean visible) {

		if (mFigureList != null) {
			mFigureList.setMetersVisible(visible);
		}
	}

	/** Test if the figures are allowed to show or not
	 * ...used for determining whether the item may be selected or not
	 */
	public boolean hasVisibleFigures() {
		return mFigureList.getVisible();
	}

	//----------------------------------------
	// 			Selection handling

	public boolean isSelected() {
		return mSelected;
	}

	/** Sets the selection for this item.
	 *	@return whether the selection state was changed
	 */
	public boolean setSelection(boolean s) {
		boolean changed = false;
		changed = (mSelected != s);
		mSelected = s;
		// Only a change to unselected resets the drag. The state goes back to 1, the rotation is
		// killed and no handle stays marked for dragging.
		if (!s && changed) {
			mDragState = 1;		// no drag
			mFigureList.killRotation();	//sync with handles
			mDragHandleIndex = -1;
		}
		// Runs on every call, even when the state did not change, so the figure list always
		// matches mSelected.
		mFigureList.setSelection(s);	//sync with handles
		return changed;
	}

	/* cause the item to repaint on the drawing */
	public void repaint() {
		// No repaint until bounds have been computed at least once and the item belongs to a
		// model.
		if (mCurrentBounds != null  &&  mDrawingModel != null) {
			mDrawingModel.repaint();
		}
	}

	public boolean hasMovedHandles() {
		for (int i = 0; i < mHandles.length; i++) {
			if (mHandles[i].hasChanged()) {
				return true;
			}
		}
		return false;
	}

	public void clearMoved() {
		for (int i = 0; i < mHandles.length; i++) {
			mHandles[i].clearChanged();
		}
	}

	//------------------------------------------------------------------------------
	//	SCALE AND COORDINATE HANDLING

	/**
	 *	Tells this item to update its local values of its boundaries.
	 *	This need not be called until an item has actually been moved <b>and</b>
	 *	updated statistics are required on it.
	 */
	public final void saveUpdatedBounds() {
		// Widget bounds are refreshed first, so getWidgetUnder tests against positions that match
		// the handles.
		Iterator<Widget> widgetItt = mWidgetList.iterator();
		while (widgetItt.hasNext()) {
			widgetItt.next().updateBounds(mHandles);
		}

		// updateBounds is implementation specific and returns null in this class. mCurrentBounds
		// then grows by each handle's hot region, so it also covers handles that stick out of the
		// item's own boundary.
		mBoundary = updateBounds();								// compile data (implementation specific)
		mCurrentBounds = new Boundary(mBoundary);
		if (mHandles != null) {
			for (int i = 0; i < mHandles.length; i++) {
				Handle h = mHandles[i];
				// EMPTY placeholders have no position to add.
				if (h != Handle.EMPTY) {
					Shape shape = h.getHotRegion();
					if (shape != null) {
						mCurrentBounds.addShape(shape.getBounds());
					}
				}
			}
		}
	}

	protected Boundary updateBounds() {
		return null;	// this default implementation updates nothing
	}

	/**
	 *	Tells this item to rescale its handles to fit the current drawing scaling, then updates its bounds.
	 */
	public void reScale() {
		// Skipped until the drawing panel has a positive width and height. In that case bounds are
		// not refreshed either.
		if (mDrawingModel.getDrawingPanelUBoundary().getWidth() > 0  &&  mDrawingModel.getDrawingPanelUBoundary().getHeight() > 0) {		// make sure that the scaling data has been set up
			for (int i = 0; i < mHandles.length; i++) {
				// A null slot is reported with DisplayListException; only EMPTY may stand in for a
				// missing handle.
				if (mHandles[i] == null) {
					throw new DisplayListException(this, "Handle[" + i + "] is null");
				}

				if (mHandles[i] != Handle.EMPTY) {
					mHandles[i].reScale(mDrawingModel);
				}
			}

			saveUpdatedBounds();
		}
	}

	/**
	 *	Set the explicit colour to use to paint this item (or allow pass-up for null)
	 */
	public void setExplicitColor(Color c) {
		mColourManager.setColor(c);
	}

	/**
	 *	Get the explicit colour that has been set to use to paint this item
	 */
	public Color getExplicitColor() {
		return mColourManager.getExplicitColor();
	}

    public void setColourAncestor(ColourProvider ancestor) {
    	mColourManager.setAncestor(ancestor);
    }

	/**
	 *	Get the explicit colour that has been set to use to paint this item
	 */
	public Color getColor() {
		return getExplicitColor();
	}

    @Override
	public String diagnoseTree(int level, boolean top) {
		return mColourManager.diagnoseTree(level, top);
	}


	//--------------------------------------------------------------------------------------
	//	DRAWING METHODS

	/**
	 *	Draws this item using its current selection state.
	 * 	<p>
	 * 	Implementations of this class should not override this method.
	 *	@see #draw(VectorPad, Graphics, boolean)
	 */
	@Override
	public final void draw(VectorPad panel, Graphics g) {
		draw(panel, g, isSelected());
	}

	/** Contains the core painting implementation that will be used by subclasses.
	 *
	 * @param 	panel	the panel to paint on
	 * @param 	g		graphics to paint with
	 * @param 	selected			whether the item is currently selected
	 */
	public void draw(VectorPad panel, Graphics g, boolean selected) {
		// Bounds are refreshed before painting whenever a handle reports a change, so the clip and
		// hit boundaries match what is drawn.
		if (hasMovedHandles()) {
			saveUpdatedBounds();
		}

		if (isVisible()) {												// only draw if it is supposed to be there

			// The caller's colour is put back at the end, since the debug outlines, handles and
			// figures all change it.
			Color saved = g.getColor();

			//	For debugging, show the effective clip boundary
			if (DebugUtils.isSignatureActive(DranoRaDebugControl.ZOOM)) {
				Boundary b = getActiveDisplayBounds();
				if (b != null) {
					g.setColor(new Color(255, 0, 0));
					Rectangle activeRect = b.getBounds();
					g.drawRect(activeRect.x, activeRect.y, activeRect.width, activeRect.height);
				}
			}

			if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BOUNDARIES) && mBoundary != null) {
				g.setColor(new Color(200, 255, 255));
				mBoundary.draw((Graphics2D) g);
			}

			if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DEBUG_POINTS)) {
				tDebugGeomety.draw(g);
			}
						//	Finally draw the item
			drawHandles(g, selected);
			// Figures are drawn over the handles, and drawDiagnostics last, on top of both.
			mFigureList.draw(this, panel, mHandles, g, selected);
			drawDiagnostics(g);			// any overriding code should paint its elements here
			g.setColor(saved);
		}
	}

	/**
	 *	Draws the text displays of this item's label figures, either the selected or the unselected ones.
	 *	@param	drawIfSelected	true paints only the selected displays, false only the unselected ones
	 */
	public void drawTextDisplays(VectorPad panel, Graphics g, boolean drawIfSelected) {
		if (isVisible()) {
			mFigureList.drawTextDisplays(panel, g, isSelected(), drawIfSelected);
		}
	}

	public void debugReset() {
		tDebugGeomety.clear();
	}

	public void debugULine(ULine line, Color color, String debugString) {
		// Recorded only while SHOW_DEBUG_POINTS is active. U-coordinates are first transformed to
		// display coordinates with the model's scaling.
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DEBUG_POINTS)) {
			debugDLine(mDrawingModel.getScaling().transform(line), color, debugString);
		}
	}

	public void debugDLine(DLine line, Color color, String debugString) {
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DEBUG_POINTS)) {
			tDebugGeomety.addElement(line, color, debugString);
		}
	}

	protected void debugHandle(Handle handle, Color color, String debugString) {
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DEBUG_POINTS)) {
			debugDPoint(handle.getDisplayPoint(), color, debugString);
		}
	}

	public void debugUPoint(UPoint point, Color color, String debugString) {
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DEBUG_POINTS)) {
			debugDPoint(mDrawingModel.getScaling().transform(point), color, debugString);
		}
	}

	public void debugDPoint(DPoint point, Color color, String debugString) {
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DEBUG_POINTS)) {
			tDebugGeomety.addElement(point, color, debugString );
		}
	}



	/**
	 *	Gives the figure list of this item the panel onto which it will be drawn.
	 */
	public void setVectorPanel(VectorPad vectorPad) {
		mFigureList.setVectorPanel(vectorPad);
	}

	public void drawDiagnostics(Graphics g) {}


	public double getMeasure() {
		return 0;
	}

	public boolean generatesMeasurementType(int measureType) {
		return false;	// override this function if the item can be used in a measurement (default is "no")
	}


	public void click(boolean shiftDown, boolean rightButton, int hitX, int hitY) {

		// A click goes to the widget picked at the last mouse down whenever one is set, not to the
		// item.
		if (mSelectedWidget != null) {
			mSelectedWidget.handleClick(shiftDown, rightButton, hitX, hitY);
		}
		else {
			handleClick(shiftDown, rightButton, hitX, hitY);
		}
	}

	/** Method that is called when the right-click menu is clicked on by the user (so that the dialog can be displayed)  */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (getProperties() != null) {
			ItemPropertiesDialog.getDialog().setPropertyItem(getPropertiesList(), this, false);

			Object src = e.getSource();

			if (src instanceof JComponent) {
				// The dialog opens 10 pixels right of and below the source component's location;
				// for other sources it is just made visible.
				ItemPropertiesDialog.getDialog().show(((JComponent)src).getLocation().x + 10,
											((JComponent)src).getLocation().y + 10);
			}
			else {
				ItemPropertiesDialog.getDialog().setVisible(true);
			}
		}
	}


	protected void handleClick(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		processClickAction(true, shiftDown, rightButton, hitX, hitY);
	}

	public final int getCursorType(boolean handleSelected, int hitX, int hitY) {
		int cursorType = -1;
		// An item lock, or a lock on the widget under the point, overrides any cursor the creation
		// manager would give. The value -1 marks "not chosen"; when neither the lock nor the
		// manager picks a cursor, handle selection decides between the two defaults.
		if (isLocked(hitX, hitY)) {
			cursorType = 8;
		}
		else if (mIncrementalCreationManager != null) {
			cursorType = mIncrementalCreationManager.getCursorType(handleSelected, hitX, hitY);
		}

		if (cursorType == -1) {	// when something hasn't successfully added the cursor type above:
			cursorType = handleSelected ? 1 : 2;
		}

		return cursorType;
	}

	/** this method allows secondary click action where no change to the state of the item is made, but the
	 *	Help context is to be generated with the mouse action
	 */
	private void processClickAction(boolean clicked, boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		ToolBarSystem.resetToolBar();	// resets the toolbar before a shape class can set functionality for itself

		// set the help parameters (scope of context and automatically select for selected field)
		setHelp(hitX, hitY);

		// setup the menu before choosing which item to display on the dialog
        refreshPropertiesComponents(rightButton && !shiftDown, hitX, hitY);

        // Only the item's own lock blocks the creation manager here; a locked widget under the
        // point does not.
        if (clicked && !isLocked()  &&  mIncrementalCreationManager != null) {
        	mIncrementalCreationManager.handleClick(shiftDown, rightButton, hitX, hitY, mDragState);
        }

        // Any indicator lines shown for this item are removed after each click.
        killIndicatorRoots();
	}

	/**	Get the context for this item.  Widgets are also required to return their relevant contexts if
	 *	they can override it from the default
	 */
	public abstract HelpContext getHelpContext();


	/**	Sets the help context for this item, or for the widget under the given position if that widget
	 *	supplies its own help context.
	 * 	<p>
	 *	@param hitX
	 *	@param hitY
	 *<p>
	 *	@see	#notifyHelp()
	 */
	private void setHelp(int hitX, int hitY) {

		if (getProperties() != null) {
			HelpContext helpContext = getHelpContext();

			Widget widget = getWidgetUnder(hitX, hitY);
			ItemPropertiesList propertiesList = getPropertiesList();

			// The widget's help context replaces the item's only when it is not Help.NONE.
			if (widget != null) {
				propertiesList = widget.getPropertiesList();

		        HelpContext widgetHelpContext = propertiesList.getDefaultHelpContext();
		        if (widgetHelpContext != Help.NONE) {
		        	helpContext = widgetHelpContext;
		        }
			}

			Help.setHelpContext(helpContext);
		}
	}

	private void refreshPropertiesComponents(boolean showMenu, int hitX, int hitY) {

		if (getProperties() != null) {
			Widget widget = getWidgetUnder(hitX, hitY);
			ItemPropertiesList propertiesList = getPropertiesList();

			// A widget under the point supplies its own properties list, which then goes both to
			// the dialog and to the right-click menu.
			if (widget != null) {
				propertiesList = widget.getPropertiesList();
			}

			 // replaces the PropertiesPanel with one appropriate to this item
	        ItemPropertiesDialog.getDialog().setPropertyItem(propertiesList, this, false);

	        // show the right-click menu for the chosen properties
	        if (showMenu) {
		        getRightClickMenu().show(propertiesList, hitX, hitY);
	        }
		}
	}

	public final void initiatePosition(int hitX, int hitY) {
		// first try to find whether we have hit a handle or a widget

		mDragHandleIndex = hitHandle(hitX, hitY);

		// A hit handle takes precedence. The widget is then the one that owns that handle, which
		// may differ from the widget whose boundary lies under the point.
		if (mDragHandleIndex == -1) {
			mSelectedWidget = getWidgetUnder(hitX, hitY);
		}
		else {
			mSelectedWidget = getWidgetContainingHandle(mDragHandleIndex);
		}

		mFirstHitX = hitX;
		mFirstHitY = hitY;

		notifyHelp();
	}

	public void startDrag( boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		startDrag(shiftDown, rightButton, hitX, hitY, -1);
	}

	public void startDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY, int dragHandleIndex) {

		mFigureList.killRotation();

		// set the help parameters (scope of context and automatically select for selected field)
		setHelp(hitX, hitY);

		// first try to find whether we have hit a handle (make click lock-sensitive)

		if (dragHandleIndex == -1  &&  !isLocked(hitX, hitY)) {
			mDragHandleIndex = hitHandle(hitX, hitY);
		}
		else {
			mDragHandleIndex = dragHandleIndex;
		}

		mFirstHitX = 0;
		mFirstHitY = 0;

        setSelection(true);

		// A non-negative index starts a handle drag (state 3); otherwise a body drag (state 2)
		// starts. Both record the first hit for later offsets.
		if (mDragHandleIndex >= 0) {			//has a handle, so is morphing or creating
			mDragState = 3;						// handle drag
			mFirstHitX = hitX;
			mFirstHitY = hitY;
	    	startHandleDrag(shiftDown, rightButton, hitX, hitY);
		}
				//else start a motion
		else {
	    	mDragState = 2;						// body drag
			mFirstHitX = hitX;
			mFirstHitY = hitY;
	    	startBodyDrag(shiftDown, rightButton, hitX, hitY);
		}
	}

	public void continueDrag(boolean shiftDown, int hitX, int hitY) {

		if (mDragState == 3) {
	    	continueHandleDrag(shiftDown, hitX, hitY);
		}
		else if (mDragState == 2) {
			continueBodyDrag(shiftDown, hitX, hitY);
		}
	}


	public void endDrag(boolean shiftDown, int hitX, int hitY) {

		// The release position is applied as one last move before the drag is ended, so it is not
		// lost.
		continueDrag(shiftDown, hitX, hitY);
		terminateDrag(shiftDown, DragTerminateType.END);
	}


	public void clearDrag(boolean shiftDown) {
		terminateDrag(shiftDown, DragTerminateType.CLEAR);
	}

	/**
	 * Prepare for a handle drag.
	 *
	 * @param 	hitX
	 * @param 	hitY
	 *
	 */
	protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		mHandles[mDragHandleIndex].setDisplayPoint(hitX, hitY);
	}

	/**
	 * Continue an ongoing handle drag.
	 *
	 * @param 	hitX
	 * @param 	hitY
	 *
	 */
	protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
		mHandles[mDragHandleIndex].setDisplayPoint(hitX, hitY);
	}

	/**
	 * End an ongoing handle drag.
	 *
	 */
	protected void endHandleDrag(boolean shiftDown) {
		mDragHandleIndex = -1;			// release the drag
	}

	//--------------------------------------------------------------
	//	WIDGET METHODS


	/** returns the widget hit by the given postion, or {@code null} if none of this item's widgets
	 *	were hit (or the item has no widgets managed);
	 *	defines that the {@code point} is contained within the container block of the widget
	 */
	private final Widget getWidgetUnder(int x, int y) {
		Widget selectedWidget = null;

		Iterator<Widget> i = mWidgetList.iterator();
		while (i.hasNext()  &&  selectedWidget == null) {
			Widget w = i.next();
			if (w.getBoundary().contains(x, y)) {
				selectedWidget = w;
			}
		}

		return selectedWidget;
	}

	/** returns the widget that manages the handle with the given {@code handleID}, or {@code null} if
	 *	no widget handles that handle
	 */
	private final Widget getWidgetContainingHandle(int handleID) {
		Widget handledWidget = null;

		Iterator<Widget> i = mWidgetList.iterator();
		while (i.hasNext()  &&  handledWidget == null) {
			Widget w = i.next();
			if (w.containsHandleID(handleID)) {
				handledWidget = w;
			}
		}

		return handledWidget;
	}


	//--------------------------------------------------------------
	//	BODY DRAG METHODS
	/** prepare to move the whole item, or let the selected widget manage the drag
	 */
	protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		mDragState = 2;		// body drag
		mFirstHitX = hitX;
		mFirstHitY = hitY;
		mDraggingWidget = false;

		if (mSelectedWidget != null) {
			// put the selected widget in front for drawing purposes
			mWidgetList.remove(mSelectedWidget);
			mWidgetList.add(0, mSelectedWidget);

			// When the widget claims the drag, the handle snapshot below is not taken, and
			// continueBodyDrag sends the moves to the widget instead.
			mDraggingWidget = mSelectedWidget.isManagingDrag(shiftDown, rightButton, hitX, hitY);
		}

		if (mDraggingWidget) {
			mSelectedWidget.startDrag(mHandles, shiftDown, rightButton, mFirstHitX, mFirstHitY);
		}
		else {
			// set up all start points for a whole body drag of the item
			if (null == mFirstHitPoints) {
				mFirstHitPoints = new DPoint[mHandles.length];
				for (int i = 0; i < mHandles.length; i++) {
					mFirstHitPoints[i] = new DPoint();
				}
			}
			for (int i = 0; i < mHandles.length; i++) {
				DPoint p = mHandles[i].getDisplayPoint();
				mFirstHitPoints[i].x = p.x;
				mFirstHitPoints[i].y = p.y;
			}
		}
	}

	/** move the whole item, adaptable control */
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {

		if (mDraggingWidget  &&  mSelectedWidget != null) {
			mSelectedWidget.continueDrag(mHandles, hitX, hitY);
		}
		else {	// do a body drag
			// The offset is measured from the first hit, not from the previous event, and moveMe
			// applies it to the start snapshot, so moves do not accumulate. A first hit at (100,
			// 50) with the mouse now at (112, 47) puts every handle 12 right and 3 up from where
			// it was when the drag began.
			int deltaX = hitX - mFirstHitX;
			int deltaY = hitY - mFirstHitY;
			moveMe(deltaX, deltaY);
		}
	}

	/** end the body drag (placed in an empty method for ease of overriding) */
	protected void endBodyDrag(boolean shiftDown) {
	}

	/** clear the body drag (placed in an empty method for ease of overriding) */
	protected void clearBodyDrag(boolean shiftDown) {
	}


//-----------------------------------------------------------------------------------------------------
//	HANDLE CONTROL


	/** start the rotation of a set of handles around a centre point.
	 * @param 	ctr			the anchor/centre point of the rotation (in panel coordinate system)
	 * @param 	handleSet	the handles to be rotated around {@code ctr}
	 */
	protected void startRotate(int hitX, int hitY, DPoint ctr, int[] handleSet) throws IdenticalPointsException {
		// The arrays are allocated when absent or too short and are indexed in step with mHandleSet.
		// mRadii[h] and mAngles[h] describe handle mHandleSet[h] relative to mRotCtr at the start
		// of the rotation.
		if (mRadii == null  ||  mRadii.length < handleSet.length) {
			mRadii = new double[handleSet.length];
			mAngles = new double[handleSet.length];
		}

		mHandleSet = handleSet;				// now setup to prepare for continue on drag
		mRotCtr = new DPoint(ctr);
		mStartDragAngle = Geometry.angle(mRotCtr.x, mRotCtr.y, hitX, hitY);	// references panel coordinates

		for (int h = 0; h < mHandleSet.length; h++) {
			DPoint hPoint = mHandles[handleSet[h]].getDisplayPoint();
			mRadii[h] = Geometry.distance(mRotCtr, hPoint);	// <b>MUST</b> reference display/panel coordinates
			mAngles[h] = Geometry.angle(mRotCtr, hPoint);
		}
	}

	/**	Rotate the handle set to follow the mouse
	 *	@param hitX	x location of mouse
	 *	@param hitY	y location of mouse
	 */
	protected void continueRotate(int hitX, int hitY)
	{
		// If the geometry throws IdenticalPointsException, it is absorbed and the handles stay
		// where the previous call left them.
		try {
			double hitAngle = Geometry.angle(mRotCtr.x, mRotCtr.y, hitX, hitY);
			// Each handle keeps its starting radius and is turned about mRotCtr by the change in
			// mouse angle. If the mouse angle has grown by a quarter turn since startRotate, every
			// handle in the set ends a quarter turn further round, at the same distance from the
			// centre.
			double angleDelta = hitAngle - mStartDragAngle;

			for (int h = 0; h < mHandleSet.length; h++) {
				mHandles[mHandleSet[h]].setDisplayPoint(Geometry.getPolarPoint(mRotCtr, mAngles[h] + angleDelta, mRadii[h]));
			}
		}
		catch (IdenticalPointsException ex) {
		}
	}


	//----------------------------------------------------------------------------------------
	// 			CREATION METHOD


	/** handles help and properties display for a selection click
		(<i>not</i> creating an item)
    */
	public void selectMe(int hitX, int hitY) {

		processClickAction(false, false, false, hitX, hitY);
	}

	/** indicate the start of a creation action with the starting position.
	 */
	public void startCreate(boolean shiftDown, int hitX, int hitY) {
		startCreate(shiftDown, hitX, hitY, -1);
	}

	/** indicate the start of a creation action with the starting position, and indicate which handle to
	 *	process
	 */
	public void startCreate(boolean shiftDown, int hitX, int hitY, int dragHandleIndex) {
		startDrag(shiftDown, false, hitX, hitY, dragHandleIndex);
	}


	public void continueCreate(boolean shiftDown, int hitX, int hitY) {
		continueDrag(shiftDown, hitX, hitY);
	}

	/** the final processing for a creation action */
	public void endCreate(boolean shiftDown, int hitX, int hitY) {
		endDrag(shiftDown, hitX, hitY);
	}


	/**
	 *	General method to move a whole item, offsetting each handle from its position at the start of the drag
	 *	@param 	dX	the distance to move in X
	 *	@param 	dY	the distance to move in Y
	 */
	public void moveMe(int dX, int dY) {
		// Without a start snapshot from startBodyDrag there is nothing to offset from, so the call
		// does nothing.
		if (mFirstHitPoints != null) {
			for (int i = 0; i < mHandles.length; i++) {

					// set the display point, not the mm point
				mHandles[i].setDisplayPoint(mFirstHitPoints[i].x + dX, mFirstHitPoints[i].y + dY);
			}
		}
	}


	/**
	 *	General method to nudge an item (or only the handles of the selected widget);
	 *	@param 	dX	the distance to move in X
	 *	@param 	dY	the distance to move in Y
	 */
	public void nudgeMe(int dX, int dY) {

		// With a widget selected, only the handles that widget contains are nudged; otherwise
		// every handle is.
		if (mSelectedWidget != null) {
			for (int i = 0; i < mHandles.length; i++) {
				if (mSelectedWidget.containsHandleID(i)) {
					nudgeHandle(mHandles[i], dX, dY);
				}
			}
		}
		else {
			for (Handle handle : mHandles) {
					nudgeHandle(handle, dX, dY);
			}
		}
	}

	/** Method to perform the nudging movement of the specified handle.  Note that we do not check for existence of
	 *  handle.
	 *
	 *  @param 	handle  	the handle to move
	 *  @param 	dX	the distance to move in X
	 *  @param 	dY	the distance to move in Y
	 */
	protected static final void nudgeHandle(Handle handle, int dX, int dY) throws NullPointerException {
		// EMPTY is never moved; a null handle throws NullPointerException at the call.
		if (handle != Handle.EMPTY) {
			handle.nudge(dX, dY);
		}
	}

	/**
	 *	Create and return a thick stroked shape between {@code start} and {@code end} as the body of a line
	 *	that the user will implicitly interact with.
	 *
	 *	@param 	start	the start point
	 *	@param 	end		the end point
	 *	@return a geometrical shape.
	 */
	protected Shape makeEdgeBoundary(DPoint start, DPoint end) {

		// The path is reused between calls. createStrokedShape builds a new Shape from it, so the
		// returned shape is not affected when the path is reset on the next call.
		if (mTmpPath == null) {
			mTmpPath = new GeneralPath();	// an internal method, so used internally
		}
		else {
			mTmpPath.reset();
		}

		mTmpPath.moveTo((float)start.x, (float)start.y);
		mTmpPath.lineTo((float)end.x, (float)end.y);

		return STROKE_FACTORY.createStrokedShape(mTmpPath);
	}


	/**
	 *	Move a pair of handles as a line pair, by the offset of the mouse from the first hit position.
	 *
	 *	@param	hitX			the mouse last x position
	 *	@param	hitY			the mouse last y position
	 *	@param 	startH			the index in mHandles of the start handle of the edge
	 *	@param 	endH			the index in mHandles of the end handle of the edge
	 */
	protected void moveEdge(double hitX, double hitY, int startH, int endH) {
		// Relies on mFirstHitPoints having been filled by a body drag that no widget took over.
		// Both handles are placed relative to their start positions, as in moveMe.
		double dX = hitX - mFirstHitX;
		double dY = hitY - mFirstHitY;

		mHandles[startH].setDisplayPoint(mFirstHitPoints[startH].x + dX, mFirstHitPoints[startH].y + dY);
		mHandles[endH].setDisplayPoint(mFirstHitPoints[endH].x + dX, mFirstHitPoints[endH].y + dY);
	}

	public void rotateByKey(int direction) {
	}

	/** determine whether the point hits one of the handles or the boundary of this item */
	public boolean hitMe(int x, int y) {
		boolean isHit = false;

		int i = 0;
		// Handle hits are tried first. The body counts as hit only while the figures are visible
		// and bounds have been computed.
		while (i < mHandles.length) {
			Handle currentHandle = mHandles[i];
            if (currentHandle.hitMe(x, y)) {
	            isHit = true;
		        break;
	        }
	        i++;
		}

		if (!isHit) {		// now test to see if the display list item has been hit
			if (mFigureList.getVisible()  &&  mBoundary != null) {
			    isHit = mBoundary.contains(x, y);
			}

		}

		return isHit;
	}



	public void notifyHelp() {
		HelpContext helpContext = Help.getContextInstance(HelpContextCategoryID.GENERAL, HelpContextSectionID.DRAWING);

		ItemProperties ip = getProperties();
		if (ip != null) {
			HelpContext propertyHelpContext = ip.getHelpContext();
			if (propertyHelpContext != Help.NONE) {
				helpContext = propertyHelpContext;
			}
		}

		Help.setHelpContext(helpContext);
	}


	/** accessor to provide the boundary (in display form) over which the panel will be drawn.
	 */
	public Boundary getActiveDisplayBounds() {
		return getVisibleHandleBounds();
	}


	/**
	 *	return the area bounded by the visible handles for this item (empty if there are none).
	 */
	protected Boundary getVisibleHandleBounds() {
		Boundary boundary = new Boundary();

		// Invisible handles add nothing. With no handles, or none visible, the result is an empty
		// Boundary.
		if (mHandles.length > 0) {
			for (int i = 0; i < mHandles.length; i++) {
				Boundary bounds = mHandles[i].getBounds();
				if (mHandles[i].getVisible()) {
					boundary.addBoundary(bounds);
				}
			}
		}

		return boundary;
	}

	public void updateMeasurements() {
	}

	/** completes a change to this item: updates the boundary parameters if the drawing panel has
		been set up, clears the changed flag and repaints
	 */
	public void completeChange() {
		// Bounds are recomputed only once the drawing panel has a positive size. The changed flag
		// is cleared and a repaint requested in every case.
		if (mDrawingModel != null  &&  mDrawingModel.getDrawingPanelUBoundary() != null  &&  mDrawingModel.getDrawingPanelUBoundary().getWidth() > 0  &&  mDrawingModel.getDrawingPanelUBoundary().getHeight() > 0  &&  mDrawingModel != null) {
			saveUpdatedBounds();
		}
		mChanged = false;

		repaint();
	}

	/** sets up roots for indicator lines joining roots with this item:
		Safe to pass display points to this method
	 */
	public void setLineRoots(int x0, int y0, int x1, int y1) {

		// The array is reused when it is long enough. Entries beyond the two roots are nulled so
		// earlier roots are not passed on to the model.
		if (mIndicatorLineRoots == null  ||  mIndicatorLineRoots.length < 2) {
			mIndicatorLineRoots = new DPoint[2];
		}
		if (mIndicatorLineRoots[0] == null) {
			mIndicatorLineRoots[0] = new DPoint();
		}
		if (mIndicatorLineRoots[1] == null) {
			mIndicatorLineRoots[1] = new DPoint();
		}
		mIndicatorLineRoots[0].x = x0;
		mIndicatorLineRoots[0].y = y0;
		mIndicatorLineRoots[1].x = x1;
		mIndicatorLineRoots[1].y = y1;
		for (int i = 2; i < mIndicatorLineRoots.length; i++) {
			mIndicatorLineRoots[i] = null;		// kill the rest in case they were previous values
		}

		updateIndicatorRoots();		// implement the display or lack thereof.
	}

	/** sets up roots for indicator lines joining an indicator origin with this item:
		Safe to pass display points to this method
	 */
	public void setLineRoot(int x, int y) {

		// The array is reused when it is long enough. Entries beyond the first are nulled so
		// earlier roots are not passed on to the model.
		if (mIndicatorLineRoots == null  ||  mIndicatorLineRoots.length < 1) {
			mIndicatorLineRoots = new DPoint[1];
		}
		if (mIndicatorLineRoots[0] == null) {
			mIndicatorLineRoots[0] = new DPoint();
		}
		mIndicatorLineRoots[0].x = x;
		mIndicatorLineRoots[0].y = y;
		for (int i = 1; i < mIndicatorLineRoots.length; i++) {
			mIndicatorLineRoots[i] = null;		// kill the rest in case they were previous values
		}

		updateIndicatorRoots();		// implement the display or lack thereof.
	}


	/** kills any indicator lines joining an origin with this item, which have been set using a call to
			{@link setLineRoot()} or {@link setLineRoots()}
	 */
	public void killIndicatorRoots() {

		// Clears the model's indicator roots as well as this item's, and repaints, even when this
		// item had none set.
		if (mIndicatorLineRoots != null) {
			for (int i = 0; i < mIndicatorLineRoots.length; i++) {
				mIndicatorLineRoots[i] = null;
			}
			mIndicatorLineRoots = null;
		}

		if (mDrawingModel != null) {
			mDrawingModel.killIndicatorRoots();
			mDrawingModel.repaint();
		}
	}

	protected void updateIndicatorRoots() {
		boolean rootsPresent = false;

		// An array holding only nulls counts as no roots, and the model's indicator roots are
		// killed instead of set.
		if (mIndicatorLineRoots != null) {
			for (int i = 0; i < mIndicatorLineRoots.length; i++) {
				if (mIndicatorLineRoots[i] != null) {
					rootsPresent = true;
					break;
				}
			}
		}

		if (mDrawingModel != null) {

			if (rootsPresent) {
				mDrawingModel.setIndicatorRoots(mIndicatorLineRoots);
			}
			else {
				mDrawingModel.killIndicatorRoots();
			}
		}
	}

	/** returns the index of the hit handle, preferring handles whose display style is not 2, or -1 if none is hit */
	public int hitHandle(int x, int y) {
		// Scans every handle rather than stopping at the first hit. A hit on a handle with display
		// style 2 is remembered but the scan goes on, and the first hit with any other style ends
		// it. With handles 0 (style 2) and 3 (style 1) both under the point, the result is 3. If
		// only style-2 handles are hit, the last of them wins.
		int hit = -1;

		for (int i = 0; i < mHandles.length; i++) {
			if (mHandles[i].hitMe(x, y)) {
				hit = i;
				if (mHandles[i].getDisplayStyle() != 2) {
					break;
				}
			}
		}

		return hit;
	}

	/** is our figurelist going to show this {@link Figure} ? */
	public boolean containsFigure(Figure figure) {
		return mFigureList.contains(figure);
	}


	/** is our figurelist going to show this {@link OVDisplay} ? */
	public boolean containsOVDisplay(OVDisplay display) {
		return mFigureList.containsOVDisplay(display);
	}


	// ------------------------------------------------------------------
	//	OBSERVABLE METHODS
	/** react to a change in the data that we may represent, completing the change if this item has changed
	 */
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);

		// completeChange runs only if setChanged was called since the last completion.
		if (hasChanged()) {
			completeChange();
		}
	}

	@Override
	public void updateFromProperties(Observable o, Object arg) {
		DisplayListItemProperties properties = (DisplayListItemProperties) getProperties();
		if (properties == null) {
			return;
		}

		// The display order is reapplied on every properties update while the ORDER value is set.
		if (properties.isValueSet(DisplayListItemProperties.ENTRY_KEY_ORDER)) {
	        DisplayOrder order = DisplayOrderPropertyType.getValue(properties, DisplayListItemProperties.ENTRY_KEY_ORDER);
	        changeDisplayOrder(order);
		}

		if (properties.isValueSet(DisplayListItemProperties.ENTRY_KEY_SHOW)) {
			boolean isVisible = BooleanPropertyType.getValue(properties, DisplayListItemProperties.ENTRY_KEY_SHOW);
			// setChanged is called only when the figure list reports that its visibility actually
			// changed.
			if (mFigureList != null  &&  mFigureList.setVisible(isVisible)) {
				setChanged();
			}
		}
	}


		/**
		 * Throws until initialise has run, and again after dispose, which sets the manager to
		 * null.
		 */
		protected ColourManager getColourManager() {
			if (mColourManager == null) {
				throw new IllegalStateException("method has been called before the DisplayListItem colour manager has been set up.");
			}
			return mColourManager;
		}


		//-------------------------------------
		//  PRIVATE NECESSARIES

		/** sets up the colour manager, figure list, widget list and initial drag state
		 *	@param 	selected	the initial selection status of this item
		 *
		 */
		private void initialise(boolean selected) {
			// The colour manager is created only once; the figure list and widget list are
			// replaced on each call.
			if (mColourManager == null) {
				mColourManager = new BasicColourManager(this);
				if (mDrawingModel != null) {
					mColourManager.setAncestor(mDrawingModel.getDefaultColourProvider(mDrawingModel.getTopLayer()));
				}
			}

			mFigureList = new FigureList(this);
			mFigureList.setAncestor(mColourManager);

			mWidgetList = new ArrayList<Widget>();

			mSelected = selected;	// default selection status

 			mDragState = 1;		// no drag
			// -1 means no handle is being dragged.
			mDragHandleIndex = -1;
		}


    /** tells what the handles for this are ...only for use by friends:
	@return handles for this item
     */
    public Handle[] getHandles() {
    	return mHandles;
    }

	public boolean isBottom() {
		boolean isBottom = true;
		isBottom = mDrawingModel.isBottom(this);
		return isBottom;
	}

	public boolean isTop() {
		boolean isTop = true;
		isTop = mDrawingModel.isTop(this);
		return isTop;
	}

	public void changeDisplayOrder(DisplayOrder order) {
		if (mDrawingModel != null) {
			mDrawingModel.changeDisplayOrder(this, order);
		}
	}

    /**	display the tooltip for any text display, handle or figure under the given point;
     *	if no such item is found, display the tooltip for <b>this</b> item
     *<p>
     *	@param 	pad 				the pad on which to show the tip
     *	@param 	hitX				the x location resulting in the required display
     *	@param 	hitY				the y location resulting in the required display
     */
    public void displayTooltip(DrawPad pad, int hitX, int hitY) {
    	// Tooltip sources are tried in order: text display, handle with a non-empty tooltip,
    	// figure with a non-empty tooltip, then the item itself. The tip is placed 10 pixels right
    	// of the hit element's bounds, level with its bottom edge. Bounds at x 40, width 20, y 30,
    	// height 12 give a tip at (70, 42).
    	String tooltip = null;
    	boolean showTheTip = false;

    			// first, see if there is an active text display here
		OVDisplay hitDisplay = findTextDisplayAtPosition(hitX, hitY);
		if (hitDisplay != null) {
			tooltip = hitDisplay.getToolTipText();
			// A text display with no tip text still anchors the tip, but shows the item's tooltip.
			if (tooltip == null  ||  tooltip.length() == 0) {
				tooltip = getTooltip();
			}

			Rectangle bounds = hitDisplay.getBounds().getBounds();

			hitX = bounds.x + bounds.width + 10;		// set the draw root here, for proximity
			hitY = bounds.y + bounds.height;

			showTheTip = true;
		}


    	if (!showTheTip) {
    				// next, look for a hit handle with a tooltip
			int currentHandlePosition = hitHandle(hitX, hitY);
			if (currentHandlePosition != -1) {

				Handle currentHandle = mHandles[currentHandlePosition];
				String handleTooltip = currentHandle.getTooltip();

				if (handleTooltip != null  &&  handleTooltip.length() > 0) {
					tooltip = handleTooltip;

	        		Rectangle bounds = currentHandle.getHotRegion().getBounds();

	 		        hitX = bounds.x + bounds.width + 10;		// set the draw root here, for proximity
	 		        hitY = bounds.y + bounds.height;
					showTheTip = true;
				}
			}
    	}

    	if (!showTheTip) {
    				// there is none - so find overlapping shape
	    	Figure hitFigure = findFigureAtPosition(hitX, hitY);
	    	if (hitFigure != null) {
				String figureToolTip = hitFigure.getToolTipText();
				if (figureToolTip != null  &&  figureToolTip.length() > 0) {
					tooltip = figureToolTip;

	        		Rectangle bounds = hitFigure.getBounds(mHandles).getBounds();

	 		        hitX = bounds.x + bounds.width + 10;		// set the draw root here, for proximity
	 		        hitY = bounds.y + bounds.height;
					showTheTip = true;
				}

	    	}
    	}

		if (!showTheTip) {
			// When falling back to the item, the tip is shown at the original point. Bounds are
			// computed first if they never have been.
			if (mCurrentBounds == null) {	// sometimes update is called before setup...
				saveUpdatedBounds();
			}

			showTheTip = true;
			tooltip = getTooltip();
		}

		if (showTheTip) {
			pad.showTip(tooltip, hitX, hitY);
		}
	}

    /** return tooltip to be displayed */
    public String getTooltip() {
		return getProperties().getDisplayName();
    }


    /**
     * Finishes off the current drag.
     *
     * @param 	shiftDown		iff the shift key is down
     * @param 	dragEndType		what type of drag termination is being requested
     */
    private final void terminateDrag(boolean shiftDown, DragTerminateType dragEndType) {
        mDraggingWidget = false;

    	// Whatever the state, it ends at 1 (no drag). A handle drag always ends through
    	// endHandleDrag. A body drag calls endBodyDrag or clearBodyDrag depending on how it was
    	// terminated. Both drag states also end any widget drag and forget the selected widget;
    	// with no drag in progress, the selected widget is kept.
    	switch (mDragState) {

    	case 1 :	// no drag
    		// already finished
    		break;

    	case 3 :	// handle drag
    		terminateWidgetDrag();
    		endHandleDrag(shiftDown);
    		break;

		case 2 :	// body drag
			terminateWidgetDrag();
			switch (dragEndType) {
    		case END:
    			endBodyDrag(shiftDown);
    			break;
    		case CLEAR:
    			clearBodyDrag(shiftDown);
    			break;
    		default:
    		    break;
    		}
			break;

    	default :
    		// Reached only if mDragState holds something other than 1, 2 or 3. With assertions
    		// disabled, the state is still reset below.
    		assert false : "Was NOT in a valid drag state.";
    		break;
    	}

    	mDragState = 1;
    }

    private final void terminateWidgetDrag() {
        mDraggingWidget = false;
        if (mSelectedWidget != null) {
        	mSelectedWidget.endDrag();
        	// Cleared after endDrag so a later click or drag is not routed to a widget left over
        	// from this one.
        	mSelectedWidget = null;
        }
    }


	//--------------------------------------------------------------
	//	REPORT METHODS

	/** find the enclosing TemplatingView in the list, or return {@code null} if the item was not
	 * 	found
	 */
	protected static TemplatingView findTemplatingViewFor(DisplayListItem item, TemplatingViewList viewList) {
		TemplatingView viewContainedIn = null;
		// Returns the first view in list order that contains the item.
		for (int i = 0; i < viewList.size(); i++) {
			TemplatingView view = viewList.get(i);
			if (view.contains(item)) {
				viewContainedIn = view;
				break;
			}
		}
		return viewContainedIn;
	}

    /** holder for default properties of this class
     */
    public static class DefaultProperties extends DisplayListItemProperties {
        public DefaultProperties() {
            // Default properties hide LOCK and SHOW from editing and fix both to true, so an item
            // using them is locked and shown.
            setEditable(DisplayListItemProperties.ENTRY_KEY_LOCK, false);	// not applicable to default type
            setEditable(DisplayListItemProperties.ENTRY_KEY_SHOW, false);	// not applicable to default type
            setVisible(DisplayListItemProperties.ENTRY_KEY_LOCK, false);	// not applicable to default type
            setVisible(DisplayListItemProperties.ENTRY_KEY_SHOW, false);	// not applicable to default type

            setEntry(DisplayListItemProperties.ENTRY_KEY_LOCK, "true");		// not applicable to default type
            setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, "true");		// not applicable to default type
        }

		/**
		 * Nothing is archived for default properties.
		 */
		@Override
		public void saveObjectArchive(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
			// default properties are not saved
		}
	}


    public static class DisplayListException extends IllegalStateException {

    	public DisplayListException() {
    		super();
    	}
    	public DisplayListException(DisplayListItem item, String reason) {
    		// The message names the concrete class of the failing item.
    		super("class " + item.getClass() + " failed. Reason=" + reason);
    	}
    }

    private void drawHandles(Graphics g, boolean selected) {
		// Colour ancestors are set on the first draw only; handles added later get theirs from
		// addHandle or restoreToAction. EMPTY is skipped so the placeholder is never tied to this
		// item.
		if (!mHandleColourAncestorsInitialised) {
			for (int i = 0; i < mHandles.length; i++) {
				if (mHandles[i] != Handle.EMPTY) {
					mHandles[i].setColourAncestor(mColourManager);
				}
			}
			mHandleColourAncestorsInitialised = true;
		}

		int handleCount = mHandles.length;
		for (int i = 0; i < handleCount; i++) {
			if (mHandles[i] != Handle.EMPTY) {
				mHandles[i].draw(g, selected);
			}
		}
    }
}
