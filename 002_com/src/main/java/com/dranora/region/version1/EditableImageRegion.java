package com.dranora.region.version1;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.Colour;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.ColourPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.TextDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.incremental.BasicIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ImageRegionSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Set;

/**
 * An editable wireframe image region.  It can be translated and rotated by dragging either the
 * node handles or the body of the object, a single segment can be moved by dragging it, and nodes
 * can be added by incremental creation.
 * @see ImageRegion
 */
	public class EditableImageRegion extends ImageRegion
{
/**
 * Minimum number of nodes for incremental creation.
 */
    static private final int MIN_NODE_COUNT = 3;
    protected transient boolean mRotating;
    protected transient boolean mStartDragAngleSet;
    protected transient DPoint mRotatePoint;
/*
 * For body drag behaviour, cache the last visited mouse point.
 */
    private transient int mStartX, mStartY;
/*
 * Handle indices of the segment being moved; the start is negative when no segment is moved.
 */
    private transient int mSegMoveStart, mSegMoveEnd;
/**
 * The label figure of the region.
 */
    protected transient LabelFigure mLabel = new LabelFigure(
    		0,
    		new TextDisplay());
/**
 * Construct an image region from a start point.
 * @param model The drawing model into which the object is placed.
 * @param start The start point.
 * @param end The end point (unused).
 * @param toolTip	Tool-tip text (unused).
 */
    public EditableImageRegion(DrawingModel model, DPoint start, DPoint end, String toolTip)
    {
        super(model, start);
    }
/**
 * Build an wireframe object from a transform
 * @param model The drawing model into which the object is placed.
 * @param aft The affine transform of the handles.
 * @param handles The handle list.
 */
    public EditableImageRegion(DrawingModel model, AffineTransform aft, Handle[] handles)
    {
        super(model, aft, handles);
    }
/**
 * Build an wireframe object from a user-defined shape
 * @param model The drawing model into which the object is placed.
 * @param outline The outline points.
 */
    public EditableImageRegion(DrawingModel model, UPoint[] outline)
    {
        super(model, outline);
    }
/**
 * Make a copy of the object and attach it to the specified model.
 * @param model The drawing model into which the object is placed.
 * @param copyItem The item to copy.
 * @param copyScale The scale of the copy.
 */
   public EditableImageRegion(DrawingModel model, EditableImageRegion copyItem, double copyScale)
    {
        super(model, copyItem, copyScale);
    }
/**
 * Zero-argument constructor used for restoring from a data stream.
 */
    public EditableImageRegion()
    {
    }
/**
 * Return the help context of the image region settings.
 */
	public HelpContext getHelpContext()
	{
		return ImageRegionSettings.HELP_KEY;
	}
	public void enlistIncrementalCreationManager()
	{
		// A manager is only created when the object is not already incrementally creatable, so an
		// existing one is never replaced.
		if(!isIncrementallyCreatable())
			createIncrementalCreationManager(false);
	}
/**
 * Construct an incremental creation manager for the object.
 */
	private void createIncrementalCreationManager(boolean restore)
	{
		IncrementalCreationManager creationManager;
		// A restored object gets the constructor with the two extra arguments; a new object gets
		// the three-argument form.
		if(restore)
			creationManager = new BasicIncrementalCreationManager(
					this,
					BasicIncrementalCreationManager.TerminationCondition.ANY_HANDLE,
					MIN_NODE_COUNT,
					1,
					1);
		else
			creationManager = new BasicIncrementalCreationManager(
					this,
					BasicIncrementalCreationManager.TerminationCondition.ANY_HANDLE,
					MIN_NODE_COUNT);
		setIncrementalCreationManager(creationManager);
	}
/**
 * Add the drawing layer, and add it and the working layers above it as region drawing layers.
 */
 	public void addDrawingLayer(DrawingLayerID layer)
	{
		super.addDrawingLayer(layer);
		addRegionDrawingLayer(layer);
		// The working layers above the given layer also become region layers. removeDrawingLayer
		// only removes the single given layer.
		Set<DrawingLayerID> otherLayers = DrawingLayerID.getLayersAbove(DrawingLayerID.WORKING_LAYERS, layer);
		for(DrawingLayerID i : otherLayers)
			addRegionDrawingLayer(i);
	}
/**
 * Remove the drawing layer and the matching region drawing layer.
 */
 	public void removeDrawingLayer(DrawingLayerID layer)
	{
		super.removeDrawingLayer(layer);
		removeRegionDrawingLayer(layer);
	}
/**
 * Clear the drawing layers and the region drawing layers.
 */
	public void clearDrawingLayers()
	{
		super.clearDrawingLayers();
		clearRegionDrawingLayers();
	}
	/**
 * Return the help context for incremental creation.
 */
	public HelpContext getIncrementalHelpContext()
	{
		/*
		 * Return the help context of the properties, if any.
		 */
		HelpContext helpContext = Help.NONE;
		ItemProperties properties = getProperties();
		if(properties != null)
			helpContext = properties.getHelpContext();
		return helpContext;
	}
/**
 * The outline cannot be explicitly set.
 * @param shape The closed shape describing the inner area.
 * @throws IllegalStateException unconditionally.
 */
	public void setOutline(Shape shape)
	{
		// The outline comes only from the handles; any call fails.
		throw new IllegalStateException("Must not be called.");
	}
/**
 * The object cannot be created by dragging.
 * @return Always <i>false</i>.
 */
	public boolean isDragCreatable()
	{
		return false;
	}
/**
 * Start a drag.
 * @param shiftDown <i>true</i> if shift pressed.
 * @param right <i>true</i> if the right button is depressed.
 * @param hitX Initial hit x-coordinate.
 * @param hitY Initial hit y-coordinate.
 */
	public void startDrag(boolean shiftDown, boolean right, int hitX, int hitY)
	{
		super.startDrag(shiftDown, right, hitX, hitY);
   		// Derived data is refreshed after every drag step.
   		setDerived();
	}
/**
 * Continue a drag.
 * @param shiftDown <i>true</i> if shift pressed.
 * @param hitX New hit x-coordinate.
 * @param hitY New hit y-coordinate.
 */
	public void continueDrag(boolean shiftDown, int hitX, int hitY)
	{
		super.continueDrag(shiftDown, hitX, hitY);
   		setDerived();
	}
/**
 * Start a drag on a handle.
 * Check whether the rotation is to be initiated.
 * @see ImageRegion#continueDrag(boolean, int, int)
 * @param shiftDown <i>true</i> if shift pressed.
 * @param rightButton <i>true</i> if the right mouse button is pressed.
 * @param hitX Initial hit x-coordinate.
 * @param hitY Initial hit y-coordinate.
 */
	public void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY)
	{
		if(rightButton || shiftDown)
		{
			/*
			* Use the existing rotation methods.
			*/
			DPoint handleLoc = mHandles[mDragHandleIndex].getDisplayPoint();
			// Shift or the right button on a handle rotates about that handle's display point,
			// truncated to whole units, rather than moving the handle.
			startBodyDrag(shiftDown, rightButton, (int)handleLoc.x, (int)handleLoc.y);
		}
		else
			super.startHandleDrag(shiftDown, rightButton, hitX, hitY);
	}
/**
 * Start a drag on the body of the object.
 * Check whether the rotation is to be initiated.
 * @see ImageRegion#continueDrag(boolean, int, int)
 * @param shiftDown <i>true</i> if shift pressed.
 * @param right <i>true</i> if the right mouse button is pressed.
 * @param hitX Initial hit x-coordinate.
 * @param hitY Initial hit y-coordinate.
 */
	public void startBodyDrag(boolean shiftDown, boolean right, int hitX, int hitY)
	{
		super.startBodyDrag(shiftDown, right, hitX, hitY);
		// Cleared on every body drag so that a segment chosen by an earlier drag is not moved
		// again; moveMe and continueBodyDrag both test this index.
		mSegMoveStart = -1;
		mRotating = shiftDown || right;
		if(mRotating)
			startRotate(hitX, hitY);
		else if(!right)
		{
			/*
			* Try to find a hit segment to initiate the start/end handles to be moved.
			*/
			mSegMoveStart = findHitSegment(new DPoint(hitX, hitY));
			if(mSegMoveStart >= 0)
			{
				// Segment indices wrap so that the last segment closes the outline. With 5
				// handles, a hit on segment 4 pairs handle 4 with handle 0.
				mSegMoveEnd = mSegMoveStart + 1 >= mHandles.length ? 0 : mSegMoveStart + 1;
			}
			else
			{
				/*
				* Do the base version.
				*/
				super.startBodyDrag(shiftDown, right, hitX, hitY);
				// Caches the hit point so that the first continueBodyDrag translates only by the
				// distance moved since this point.
				mStartX = hitX;
				mStartY = hitY;
			}
		}
   		setDerived();
	}
/**
 * Continue rotational or linear dragging.
 * @param shiftDown <i>true</i> if shift pressed.
 * @param hitX Current hit x-coordinate.
 * @param hitY Current hit y-coordinate.
 */
	public void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
	{
		if(mSegMoveStart >= 0)
		{
			super.continueBodyDrag(shiftDown, hitX, hitY);
			// The cached point is kept current during a segment move as well.
			mStartX = hitX;
			mStartY = hitY;
		}
		else if(mRotating)
			rotate(hitX, hitY);
		else
		{
			// The translation is the step since the last event. Moving from (10,10) to (13,8)
			// translates by (3,-2), and the cached point then becomes (13,8).
			updateTranslation(hitX - mStartX,  hitY - mStartY);
			mStartX = hitX;
			mStartY = hitY;
		}
   		setDerived();
	}
/**
 * End a body drag.
 * @param shiftDown <i>true</i> if shift pressed.
 */
	public void endBodyDrag(boolean shiftDown)
	{
		// The base drag ends first, then any incremental creation in progress is stopped.
		// Releasing a body drag therefore finishes the node list.
		super.endBodyDrag(shiftDown);
		/*
		 * Stop incremental creation if that is in progress.
		 */
		if(isIncrementallyCreatable())
		{
			IncrementalCreationManager poller = getIncrementalCreationManager();
			poller.stopIncrementalCreation();
		}
	}
/**
 * Create an outline node.
 * The node is inserted before the last handle.
 * @see IncrementalCreationManager
 * @param nodeNum The procedure will only process numbers greater than zero.
 * @param hitPoint The point of the new node.
 * @return Always <i>true</i>.
 */
	public boolean createNode(int nodeNum, DPoint hitPoint)
	{
		// A node number of zero or less adds nothing, but the method still returns true.
		if(nodeNum > 0)
		{
				/*
				 * Append the captured point just before the last handle.
				 */
				Handle end = new Handle(getDrawingModel(), hitPoint);
				// The index of the last handle, so the new node goes in before it and the last
				// handle stays last. With 4 handles the node is added at index 3.
				int endPrecedingSegment = mHandles.length - 1;
				addHandle(end, endPrecedingSegment);
				setDerived();
				update(null, null);
		}
		return true;
	}
/**
 * Move the object.  If a segment is being dragged, only its two end handles are moved from
 * their first hit points; otherwise the base move is done.
 * @param dX	Translation in <b>x</b>.
 * @param dY	Translation in <b>y</b>.
 */
	public void moveMe(int dX, int dY)
	{
		// The base move runs unless both segment indices are valid.
		if(mSegMoveStart < 0 || mSegMoveEnd < 0)
			super.moveMe(dX, dY);
		else
		{
			// The handles are placed at their first hit points plus the offset, so dX and dY count
			// from the start of the drag, not from the last event. With no first hit points
			// nothing moves.
			if(mFirstHitPoints != null)
			{
				mHandles[mSegMoveStart].setDisplayPoint(
						mFirstHitPoints[mSegMoveStart].x + dX,
						mFirstHitPoints[mSegMoveStart].y + dY);
				mHandles[mSegMoveEnd].setDisplayPoint(
						mFirstHitPoints[mSegMoveEnd].x + dX,
						mFirstHitPoints[mSegMoveEnd].y + dY);
				setDerived();
			}
		}
	}
	//--------------------------------------------------------------------------
	//      Methods to allow rotation and iterated rotation.
	//--------------------------------------------------------------------------
/**
 * Translate the rigid graphic by a fixed amount in both <b>x</b> and <b>y</b>.
 * @param dX	Translation in <b>x</b>.
 * @param dY	Translation in <b>y</b>.
 */
	public void translate(double dX, double dY)
	{
		updateTranslation(dX, dY);
	}
/**
 * Rotate the object by a set angle about a defined point.
 * @param angle	The angle to be rotated.
 * @param x		Centre of rotation, <b>x</b>-component.
 * @param y		Centre of rotation, <b>y</b>-component.
 */
	public void rotate(double angle, double x, double y)
	{
		updateRotation(x, y, angle);
	}
/**
 * Common code to be called for start of rotation.
 */
	protected void startRotate(int hitX, int hitY)
	{
		if(mRotatePoint == null)
			mRotatePoint = new DPoint();
		mRotatePoint.x = hitX;
		mRotatePoint.y = hitY;
		// Reset so that the first sample of a new rotation sets a fresh reference instead of
		// rotating against the angle left by the previous drag.
		mStartDragAngleSet = false;
		setLineRoot(hitX, hitY);
		// Redraws at once so that the rotation root is shown before any movement.
		update(null, null);
	}
/**
 * Continue rotation.
 */
	protected void rotate(int hitX, int hitY)
	{
		DPoint hit = new DPoint(hitX, hitY);
		// Angles are not measured within 20 units of the rotation centre. A hit that close gives
		// no usable direction, so those events change nothing.
		if(Geometry.distance(hit, mRotatePoint) > 20.0)
		{
			double absAng = Geometry.angle(mRotatePoint, hit);
			// The first sample past the dead zone only records the reference angle. Each later
			// sample rotates by the change since the previous sample, so the steps add up to the
			// total angle swept.
			if(mStartDragAngleSet)
			{
				double angleDelta = absAng - mStartDragAngle;
				updateRotation(mRotatePoint.x, mRotatePoint.y, angleDelta);
			}
			mStartDragAngle = absAng;
			mStartDragAngleSet = true;
		}
		// The indicators and figures are rebuilt on every event, including those inside the dead
		// zone.
		updateIndicatorRoots();
		rebuildFigures();
	}
/**
 * Perform cleanup required after rotation.
 */
	protected void endRotate()
	{
		killIndicatorRoots();
		update(null, null);
	}
/**
 * Initialise transient attributes.
 */
	protected void init()
	{
		// The rotation flag is cleared before the base initialisation runs.
		mRotating = false;
		super.init();
	}
/**
 * Update the graphic from the properties.
 * @param o The update source
 * @param arg Additional update source-dependent data
 */
	public void updateFromProperties(Observable o, Object arg)
	{
		super.updateFromProperties(o, arg);
		// Only ToolProperties drive the label; any other properties leave it unchanged.
		if(getProperties() instanceof ToolProperties)
		{
			ToolProperties properties = (ToolProperties)getProperties();
/*
*  Update the label colour.
*/
			if(properties.isValueSet(ToolProperties.COLOUR))
			{
			    Colour regionColour = ColourPropertyType.getValue(properties, ToolProperties.COLOUR);
			    // The default colour clears the label colour to null instead of setting an
			    // explicit one.
			    if(regionColour == Colour.DEFAULT)
					mLabel.setColor(null);
				else
					mLabel.setColor(regionColour.getColor());
			}
/*
*  Update the label visiblity.
*/
			if(properties.isValueSet(ToolProperties.SHOW_LABEL))
			{
			boolean labelShowing = BooleanPropertyType.getValue(properties, ToolProperties.SHOW_LABEL);
				// The label is added only when absent and removed only when present, so repeated
				// updates never add it twice.
				if(labelShowing && !mFigureList.contains(mLabel))
				{
				mFigureList.addFigure(mLabel);
				mLabel.setMeasuresVisible(true);
				}
				else if(!labelShowing && mFigureList.contains(mLabel))
				{
				mFigureList.removeFigure(mLabel);
				mLabel.setMeasuresVisible(false);
				}
			}
/*
*  Update the label text.
*/
			if(properties.isValueSet(ToolProperties.LABEL))
			{
		String labelText = StringPropertyType.getValue(properties, ToolProperties.LABEL);
			mLabel.setText(labelText);
			}
		}
	}
/**
 * Returns the archive class key.
 * @return The unique class-designating number.
 */
	protected int getArchiveKey()
	{
		// Identifies this class in archives and must stay unique and unchanged, or saved regions
		// will not restore as this class.
		return REGION_V1_EDITABLE_REGION_ARC;
	}
/**
 * Archive the object.
 * @param save The current open stream.
 * @throws IOException Unrecoverable stream errors.
 * @throws ClassNotFoundException The class of the object is not found in the archive, a major error.
 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Base data is written first; the creatable flag follows under record ID 20513.
		super.saveObjectArchiveData(save);
/*
 * Archive whether the object is incrementally creatable.
 */
		if(isIncrementallyCreatable())
			save.writeBoolean(true, REGION_V1_INCREMENTALLY_CREATED);
		else
			save.writeBoolean(false, REGION_V1_INCREMENTALLY_CREATED);
	}
/**
 * Restore object data from the file stream.
 * @param restore The current open stream.
 * @throws IOException Unrecoverable stream errors.
 * @throws ClassNotFoundException The class of the object is not found in the archive, a major error.
 * @throws OptionalDataException There are no more objects or primitive data in the stream.
 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Each record is dispatched on its ID. Only 20513 belongs to this class, and every other
		// record goes to the base class.
		switch (restore.getClassID())
		{
/*
*  Create the incremental creation manager.
*/
			case REGION_V1_INCREMENTALLY_CREATED:
				boolean creatable = restore.readBoolean();
				// A manager is created only when the saved flag was true; otherwise the restored
				// region has none.
				if(creatable)
					createIncrementalCreationManager(true);
				break;
			default :
/*
*  Everything else is handled by the base class.
*/
				super.restoreObjectArchiveData(restore);
				break;
		}
	}
}
