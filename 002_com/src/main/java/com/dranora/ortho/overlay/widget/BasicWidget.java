package com.dranora.ortho.overlay.widget;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.OVObservable;
import com.dranora.gui.propertiesdialog.AbstractItemPropertiesContainer;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.ItemPropertiesMenu;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

/**
 * Abstract implementation of the Widget interface.
 * <p>
 * Each Widget has a set of handle IDs referring into the global handle array.
 * By default a drag translates all of the widget's handles, and a right button
 * drag rotates them.
 */
public abstract class BasicWidget extends AbstractItemPropertiesContainer implements Widget {
	/**
	 * Indices into the handles array passed to each method. They are set once by setUpHandles, are
	 * null before that and after dispose, and the caller's array is kept as is.
	 */
	protected transient int mHandleIDs[];

    private transient Boundary mBoundary;
	private transient Figure mFigureHoldingRotateLine;
	private transient boolean mRotateDrag = false;
	private transient int mDraggedHandleIDs[];
	private transient double mStartDragAngle;
	private transient OVObservable mObserver;
    /**
     * Each widget owns its colour manager. setAncestor and getColourProvider both go through it,
     * and dispose releases it.
     */
    private transient ColourManager mColourManager = new BasicColourManager(this);

	// Both ContinueDrag & EndDrag need startDragPositions
	private transient DPoint[] mStartDragPositions;
	/**
	 * The point a drag is measured from. It is the start hit point, or for a rotation the display
	 * point of the chosen centre handle.
	 */
	private transient DPoint mDragCtr;

    public final void setAncestor(ColourProvider colourProvider){
        mColourManager.setAncestor(colourProvider);
    }

    protected final ColourProvider getColourProvider(){
        return mColourManager;
    }

	/*------------------------         HELP BLOCK           -----------------------------*/
	/*
	 * This block supports the help system in implementing the HelpItem interface.
	 */

	public final void setHelpContext(HelpContext pHelpContext) {
		getProperties().setHelpContext(pHelpContext);
	}


	/*-----------------------      ITEM PROPERTIES BLOCK    ------------------------*/

	/**
	 * Lazily initialised Item Properties object
	 */
    private transient WidgetProperties mProperties;

	/**
	 * Called by getProperties when properties are currently null.
	 * <p/>
	 * Should be overridden to return an implementation of this
	 *
	 * @return The WidgetProperties object that should be used for
	 *         this type of Widget.
	 */
	protected abstract WidgetProperties createProperties();

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Note that if properties are currently null and initialiseIfNotAlready is true
	 * they will be initialised by a call to createProperties.
	 */
	public ItemProperties getProperties(boolean initialiseIfNotAlready){
		// With initialiseIfNotAlready false this returns null until properties have been created,
		// so callers must allow for null.
		if(mProperties == null && initialiseIfNotAlready) {
			mProperties = createProperties();
	    }
		return mProperties;
	}

    protected void notifyObservers() {
    	if(mObserver!=null) {
    		mObserver.notifyObservers(this);
    	}
    }

    public void addObserver(Observer obs) {
		// The observable is made on the first addObserver. Until then notifyObservers and
		// deleteObserver do nothing.
		if(mObserver==null){
			mObserver = new OVAutoObservable(getClass());
		}
		mObserver.addObserver(obs);
    }

    public void deleteObserver(Observer obs){
    	if(mObserver!=null){
			mObserver.deleteObserver(obs);
    	}
    }

    /**
     * Get the properties list. It holds this widget's properties followed by the
     * properties list of the property parent, if that parent is an ItemPropertiesContainer.
     *
     * @return The properties list to be displayed
     */
    public ItemPropertiesList getPropertiesList() {
        ItemProperties properties = getProperties();
        ItemPropertiesList propertyList = new ItemPropertiesList(properties);
        ItemPropertyParent parent = properties.getPropertyParent();
        if (parent != null && parent instanceof ItemPropertiesContainer) {
            ItemPropertiesList parentList = ((ItemPropertiesContainer) parent).getPropertiesList();
            if (parentList != null) {
                propertyList.addAll(parentList, false);
            }
        }
        return propertyList;
    }
	/**
	 * The group of figures that make up the display object
	 */
	private transient List<Figure> mFigureList;

    /**
     * The group of figures that make up the display object.
     * <p/>
     * The list is cached and only rebuilt when absent or when a rebuild is forced.
     *
     * @return Unmodifiable list of all the Figure(s) making up the widget.
     */
    public final List<Figure> getFigures(boolean forceRebuild) {
        // forceRebuild replaces the cached list, but any list handed out earlier still holds the
        // old figures.
        if (mFigureList == null || forceRebuild) {
            mFigureList = Collections.unmodifiableList(createCurrentFigureList());
        }
        return mFigureList;
    }

    /**
     * Get the implementation's current Figure list.
     *
     * @return a modifiable list of figures available at this moment
     */
    protected List<Figure> createCurrentFigureList() {
        return new ArrayList<Figure>();
    }

	/**
	 * Ends any drag, shows the properties in the properties dialog and, on a right
	 * click without shift, shows the right click menu.
	 *
	 * @param shiftDown   is shift held down
	 * @param rightButton was it the right button
	 * @param hitX        the mouse X position
	 * @param hitY        the mouse Y position
	 */
    public final void handleClick(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		// A click first ends any drag in progress, clearing the drag state and the rotate line.
		endDrag();
		ItemProperties properties = getProperties();
		if (properties != null) {
            ItemPropertiesList propertiesList = getPropertiesList();
            ItemPropertiesDialog.getDialog().setPropertyItem(propertiesList, properties.getPropertyParent(), false);
			// The properties dialog is updated on every click, but the menu opens only on a right
			// click without shift.
			if (rightButton && !shiftDown) {
                getRightClickMenu().show(propertiesList, hitX, hitY);
			}
		}
	}

    protected ItemPropertiesMenu getRightClickMenu() {
		// One menu is made per widget on first use and then reused.
		if (mMenu == null) {
			mMenu = new ItemPropertiesMenu(ItemPropertiesDialog.getDialog());
		}
        return mMenu;
	}

	protected transient ItemPropertiesMenu mMenu;

	/*------------------------         DRAG AND DROP BLOCK           ---------------------------*/

    /**
     * Current boundary of the widget - worked out by the last updateBounds
     */
    public final Boundary getBoundary() {
        return mBoundary;
    }

    /**
     * Update the bounds for this widget.
     * <p/>
     * Sets the derived values, makes a new boundary and adds to it the bounds
     * of the hot region of each of the widget's non empty handles.
     *
     * @param handles all handles for the current image
     * @return the new boundary
     */
    public final Boundary updateBounds(Handle[] handles) {
        // Derived values are set before the boundary is made, so makeBoundary and subclasses can
        // rely on them.
        setDerived(handles);
        mBoundary = makeBoundary(handles);

		// mHandleIDs must already be set by setUpHandles. Empty handles and handles with no hot
		// region add nothing to the boundary.
		for (int i = 0; i < mHandleIDs.length; i++) {
			Handle h = handles[mHandleIDs[i]];
			if (h != Handle.EMPTY) {
				Shape s = h.getHotRegion();

				if (s != null) {
					mBoundary.addShape(s.getBounds());
				}
			}
		}
        return mBoundary;
	}

	/**
	 * {@inheritDoc}
	 */
    public final boolean isManagingDrag(boolean shiftDown, boolean isRotation, int hitX, int hitY) {
		return isManagingDrag(isRotation,  hitX, hitY);
	}

	/**
	 * Decides whether the widget manages a drag; the shift state is not passed on.
	 *
	 * @param isRotation is this a rotation (right button) drag
	 * @param hitX       the mouse X position
	 * @param hitY       the mouse Y position
	 * @return true
	 */
	protected boolean isManagingDrag(boolean isRotation, int hitX, int hitY) {
		return true;
	}

	/**
	 * Ask the widget to make a Boundary instance from it's data.
	 * Default implementation is a closed path through the widget's handles in order.
	 *
	 * @param handles all handles for the current image
	 * @return A generic Boundary object defined by the supplied points.
	 */
	protected Boundary makeBoundary(Handle[] handles) {
		GeneralPath path = new GeneralPath();

		// With no handle IDs the path stays empty, so the boundary has no shape of its own.
		if (mHandleIDs.length > 0) {
			DPoint p = handles[mHandleIDs[0]].getDisplayPoint();
			path.moveTo((float) p.x, (float) p.y);

			for (int i = 1; i < mHandleIDs.length; i++) {
				p = handles[mHandleIDs[i]].getDisplayPoint();
				path.lineTo((float) p.x, (float) p.y);
			}

			path.closePath();
		}

		return new Boundary(path);
	}

	/**
	 * Start dragging at the given point.
	 * <p/>
	 * This is where the widget stores the start positions of the dragged handles.
	 * A right button drag is a rotation.
	 *
	 * @param handles     all handles for the current image
	 * @param shiftDown   is shift held down
	 * @param rightButton was it the right button
	 * @param hitX        the mouse X position
	 * @param hitY        the mouse Y position
	 */
	public void startDrag(Handle[] handles, boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		// The button pressed at the start decides rotate or translate for the whole drag, because
		// continueDrag reads only this flag.
		mRotateDrag = rightButton;

		mDraggedHandleIDs = getDragHandleIDs(mRotateDrag, hitX, hitY);
		mDragCtr = new DPoint(hitX, hitY);

		// endDrag nulls the array, so a drag started after endDrag always records fresh positions.
		// An array left from an unfinished drag is reused if it is long enough.
		boolean remake = mStartDragPositions == null;

		if (!remake) {
			if (mStartDragPositions.length < mDraggedHandleIDs.length) {
				remake = true;
			}
		}

		if (remake) {
			mStartDragPositions = new DPoint[mDraggedHandleIDs.length];
		}

		// start positions are recorded for every drag, into a reused array as well
		for (int i = 0; i < mDraggedHandleIDs.length; i++) {
			mStartDragPositions[i] = handles[mDraggedHandleIDs[i]].getDisplayPoint();
		}

		// A rotation drag reads mFigureList directly, so getFigures must have been called before
		// the drag starts.
		if (mRotateDrag) {
			// A negative ID leaves the hit point as the rotation centre.
			int rotateCenterID = getRotateCenterID(hitX, hitY);

			if (rotateCenterID >= 0) {
				mDragCtr = handles[rotateCenterID].getDisplayPoint();
			}

			// This is the angle from the centre to the hit point. continueDrag rotates by the
			// change from this angle.
			mStartDragAngle = Geometry.angle(mDragCtr.getX(), mDragCtr.getY(), hitX, hitY);

			// the first figure shows the rotation line
			if (!mFigureList.isEmpty()) {
				mFigureHoldingRotateLine = mFigureList.get(0);
			}
		}
	}

	/**
	 * Return the handleIDs of handles that will be moved on a drag through the supplied point.
	 *
	 * @param isRotation -  is this a rotation drag
	 * @param hitX       - event hit X position
	 * @param hitY       - event hit Y position
	 * @return A list of handle ID's
	 */
	protected int[] getDragHandleIDs(boolean isRotation, int hitX, int hitY) {
		return mHandleIDs;
	}

	/**
	 * The rotate centerID to be used with the mouse click position.
	 * <p/>
	 * Default implementation returns -1, so the click position is the centre.
	 *
	 * @param clickX the mouse X position
	 * @param clickY the mouse Y position
	 * @return ID of handle to use as the rotation center, or a negative value for none
	 */
	protected int getRotateCenterID(int clickX, int clickY) {
		return -1;
	}

	/**
	 * The default implementation rotates or translates the Handles from startDrag.
	 * getDragHandleIDs controls which ones are affected on a drag.
	 * A rotation drag rotates them around the drag centre, otherwise they are translated.
	 *
	 * @param handles all handles for the current image
	 * @param clickX  the mouse X position
	 * @param clickY  the mouse Y position
	 * @throws IllegalStateException if no drag has been started
	 */
	public void continueDrag(Handle[] handles, int clickX, int clickY) {
		// Both are set by startDrag and cleared by endDrag.
		if (mStartDragPositions == null || mDraggedHandleIDs == null) {
			throw new IllegalStateException("Unable to continueDrag when not started one");
		}

		if (mRotateDrag) {
			DPoint end = new DPoint(clickX, clickY);

			// If IdenticalPointsException is thrown, the handles stay where the previous move left
			// them, and the rotate line is still updated.
			try {
				double endAngle = Geometry.angle(mDragCtr, end);
				double deltaAngle = endAngle - mStartDragAngle;

				for (int i = 0; i < mDraggedHandleIDs.length; i++) {
					// Each handle is rotated from its start position rather than its last one, so
					// the total turn always equals the current angle minus the start angle.
					DPoint p = mStartDragPositions[i].rotateBy(mDragCtr, deltaAngle);

					handles[mDraggedHandleIDs[i]].setDisplayPoint(p);
				}
			} catch (IdenticalPointsException e) {
				//  do nowt
			}

			if (mFigureHoldingRotateLine != null) {
				mFigureHoldingRotateLine.setRotatePoints(mDragCtr.getX(), mDragCtr.getY(), clickX, clickY);
			}
		} else {
			// Offsets are measured from the start hit point and applied to the start positions.
			// For example, a start hit of (100,50) and a pointer at (110,45) move every handle by
			// (10,-5) from where it began.
			double deltaX = clickX - mDragCtr.getX();
			double deltaY = clickY - mDragCtr.getY();

			for (int i = 0; i < mDraggedHandleIDs.length; i++) {
				DPoint orig = mStartDragPositions[i];
				DPoint p = new DPoint(orig);

				p.translate(deltaX, deltaY, 0.0);
				handles[mDraggedHandleIDs[i]].setDisplayPoint(p);
			}
		}
	}

	/**
	 * End the dragging.
	 * Note that start dragging has set up some variables so
	 * the default cleans up these.
	 */
	public void endDrag() {
		// Once these are reset, continueDrag throws until the next startDrag.
		mDraggedHandleIDs = null;
		mStartDragPositions = null;
		mRotateDrag = false;
		mDragCtr = null;

		if (mFigureHoldingRotateLine != null) {
			// This removes the rotate line shown during a rotation drag.
			mFigureHoldingRotateLine.killRotatePoints();
			mFigureHoldingRotateLine = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean containsHandleID(int id) {
		boolean contained = false;

		for (int i = 0; i < mHandleIDs.length && !contained; i++) {
			contained = (mHandleIDs[i] == id);
		}

		return contained;
	}

    /**
     * {@inheritDoc}
     */
    public boolean isLocked() {
        boolean isLocked = false;

        ItemProperties itemProps = getProperties();

        if(itemProps != null) {
            // A widget with no properties counts as unlocked.
            isLocked = BooleanPropertyType.getValue(itemProps, DisplayListItemProperties.ENTRY_KEY_LOCK);
        }

        return isLocked;
    }

	public final boolean containsFigure(Figure fig) {
		return mFigureList.contains(fig);
	}

	/**
	 * The number of handles this widget needs.
	 * <p/>
	 * setUpHandles must be given exactly this many handle IDs.
	 *
	 * @return the number of handles; 0 by default
	 */
	public int getHandleCount() {
		return 0;
	}

	/**
	 * Called once the handle IDs have been set up.
	 * <p/>
	 * Should over-ride to register with each of the handles.
	 * <p/>
	 * Must not set derived values, use setDerived
	 *
	 * @param handles all handles for the current image
	 * @param view    -  The series view that the widget is operating on
	 */
	protected void initialiseWidgetHandles(Handle[] handles, TemplatingView view) {
	}

	public final void setUpHandles(Handle[] handles, int[] pHandleIDs, TemplatingView view) throws IllegalStateException {
		// Handles can be set only once. A second call throws even if it passes the same IDs.
		if (mHandleIDs != null) {
			throw new IllegalStateException("Handle array should not be set more than once");
		}

		// With the default count of 0, only an empty ID array is accepted.
		if (pHandleIDs.length != getHandleCount()) {
			throw new IllegalStateException("handleIDs (length " + pHandleIDs.length + ") array should be the same length as that requested (" + getHandleCount() + ")");
		}

		mHandleIDs = pHandleIDs;
        // mHandleIDs is set before this call, so subclasses can use it while registering with the
        // handles.
        initialiseWidgetHandles(handles, view);
    }

	/**
	 * Set the derived values from the handles.
     *
     * @param handles all handles for the current image
	 * @throws UnsupportedOperationException Should over-ride this if you have
	 *                                      handles in your widget
	 */
    public void setDerived(Handle[] handles) {
		// Any widget whose updateBounds is called must override this, because updateBounds always
		// calls it first.
		throw new UnsupportedOperationException("This need to be overridden");
	}

	public void dispose() {
		// After dispose the handle IDs, figures and colour manager are gone, so getColourProvider
		// returns null and bounds or drags can no longer be worked out.
		DisposeUtils.dispose(mObserver);
        mObserver = null;
        mHandleIDs = null;
        mBoundary = null;
        mStartDragPositions = null;
        mFigureList = null;

        DisposeUtils.dispose(mProperties, mColourManager);

        mProperties = null;
        mColourManager = null;
    }
}
