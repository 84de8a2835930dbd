package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.orthopad.DrawingEnvironment;
import com.dranora.ortho.orthopad.ImageDrawPad;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Observer;

/**
 * A drawable, hit-testable point that sits both in user coordinates and in display coordinates,
 * converted through the model's scaling. It can track a named key location in both directions: it
 * observes the location and writes its own moves back to it. The shared EMPTY instance stands for
 * "no handle". Every mutator rejects it through checkNotEmpty(), and the drawing and hit-testing
 * methods treat it as invisible.
 */
public class Handle implements DranoRaArchivable, Observer, MTLDisposable {
	/** The standard hittable handle size, in display pixels. */
	public static final int STANDARD_HANDLE_SIZE = 4;

	/** A value that represents a non-existent handle. */
	public static final Handle EMPTY = new Handle();	// A neutral handle.

	/** Represents a square handle, centered on the display point. */
	public static final int STANDARD_STYLE = 0;
	/** Represents a cross-hair handle, anchored at the display point. */
	public static final int CROSS_HAIR_STYLE = 1;
	/** Represents a "drag handle" that indicates where a point may be
		dragged, and in what direction. */
	public static final int DRAG_HANDLE_STYLE = 2;
	/** Represents a rotator, which points out in the direction to which
		its containing shape can be rotated. */
	public static final int ROTATOR_STYLE = 3;
	/** Represents a short bar across the end of a line, rotated with the
		display angle. */
	public static final int END_BAR_STYLE = 4;
	/** Represents a cross-hair inside a square. */
	public static final int PERISCOPE_STYLE = 5;
	/** Represents a spear-tip arrow head, with its tip at the
		display point, rotated by the current display angle. */
	public static final int ARROW_HEAD_STYLE = 6;
	/** Represents a series of increasingly-large concentric circles
		centered on the display point. */
	public static final int BULLSEYE_STYLE = 7;
	// Puller_style is an arrow with a short dash on either side of its base
	public static final int PULLER_STYLE = 8;
	// Style is a circle and cross-hairs.
	public static final int CROSS_CIRCLE_STYLE = 9;
	// Style is drag handle, rotator, and a pivot point.
	public static final int ROTATOR_PIVOT_STYLE = 10;
	// Style is drag-handle arrow
	public static final int ARROW_STYLE = 11;
	// Style is a solid dot
	public static final int SPOT_STYLE = 12;
	// Style is a rotating square
	public static final int SQUARE_STYLE = 13;
	// Style is a circle with enlarged cross-hairs. Hit testing accepts
	// any point inside its bounds.
	public static final int BIG_CIRCLE_STYLE = 14;

	// Style count is used in testing validity of style in set...Style().
	private static final int STYLE_COUNT = 15;
	
	/**
	 * The matrix arguments are in (m00, m10, m01, m11, m02, m12) order, so this maps (x, y) to
	 * (-y, x). For example, the arrow tip (0, -15) goes to (15, 0), turning an upward arrow to
	 * point along +x.
	 */
	private static final AffineTransform ROTATE_90  =	// Rotation by 90 degrees.
		new AffineTransform(0, 1, -1, 0, 0, 0);
	// --------------------------------------------------------------------
	// CLASS DATA:
	// --------------------------------------------------------------------

	/** This shape is returned to represent a handle that is not visible or
		cannot currently be hit. */
	private static final Shape INVISIBLE_HANDLE = new GeneralPath();

	// --------------------------------------------------------------------
	// INSTANCE DATA:
	// --------------------------------------------------------------------

	private UPoint		mUser;		// User coords of the handle.
	private int			mDisplayStyle;
	private BasicColourManager mColourManager;
	private boolean		mVisible;	// True if it should appear on screen.
	private boolean		mInteractive;// True if it should receive mouse hits.
	private String 		mLabel;		// An informational label.
	private I18NString	mTooltip;	// An informational tooltip, for mouseover events. May be null. 
	private String 		mAssociatedKey;// Refers to keyPoint, if any.
	private boolean		mRespondToKeyPoint;// If true, update self if keyPoint changes.

	// All data below this line is transient.
	private transient DPoint mDisplay;		// Display coords of the handle.
	private transient DrawingModel		mModel;// Supplies the scaling.
	/**
	 * Zero-relative outline for the current style, built lazily in buildDrawnShape(). It is
	 * cleared only by setDisplayStyle(). Users always copy it before rotating and translating, so
	 * the cached path itself must never be transformed in place.
	 */
	private transient GeneralPath		mRotatableHandleShape;
	private transient double			mDisplayAngle;// Angle of direction. Radians.
	/* Tells if the handle changed since last clearChanged(). */
	private transient boolean 			mHasChanged = true;

	// --------------------------------------------------------------------
	// CONSTRUCTION AND INITIALISATION:
	// --------------------------------------------------------------------

	public Handle(DrawingModel model) {
		// A handle at user point (0, 0).
		this(model, 0.0, 0.0);
	}
	// ****************************************************************
	/** Constructs a standard handle at the given display point. Standard
		handles are square boxes.
		@param p The handle's initial display point. */
	public Handle(DrawingModel model, DPoint p) {
		initialise();
		mModel = model;
		// mHasChanged starts true, so this first set always attempts a key-location write. With no
		// key assigned, that write does nothing.
		setDisplayPoint(p.x, p.y);
		}
	// ****************************************************************
	/** Constructs a standard handle at the given user point. Standard
		handles are square boxes.
		@param p The handle's initial user point. */
	public Handle(DrawingModel model, UPoint p) {
		this(model, p.x, p.y);
		}
	// ****************************************************************
	/** Constructs a standard handle at the given user point. Standard
		handles are square boxes.
		@param x, y The handle's initial user point. */
	public Handle(DrawingModel model, double x, double y) {
		initialise();
		mModel = model;
		setUserPoint(x, y);
		}
	// ****************************************************************
	/**
	* Convenience constructor, calls the more complete constructor,
	* but does not supply a suggested position.
	* @param key The ID string of a key location, which will dynamically
	* update the position of the handle on change.
	*/
	public Handle(DrawingModel model, String key) {
		this(model, key, null);
		}
	// ****************************************************************
	/**
	* Constructs a standard handle at a key point.
	* @param key The ID string of a key location, which will dynamically
	* update the position of the handle on change.
	* @param suggestion The position to set if the KeyLocation does
	* not yet have a position.
	*/
	public Handle(DrawingModel model, String key, UPoint suggestion) {
		initialise();
		mModel = model;
		setKeyLocation(key, suggestion);
		}
	// ****************************************************************
	// Constructor used when a shape is initially defined with only
	// one dependent key location, but has two key locations after
	// restoration.
	public Handle(DrawingModel model, String currentKey, UPoint currentInit,
	String alternateKey, UPoint alternateInit) {
		initialise();
		mModel = model;
		setKeyLocation(currentKey, currentInit);
		// Make sure the alternate key point exists as well.
		mModel.initialiseKeyLocation(alternateKey, alternateInit);
		}
	// ****************************************************************
	/** Constructs a null handle. */
	public Handle() {
		// Leaves mModel null and makes the handle invisible. This is the constructor used for
		// EMPTY.
		initialise();
		mVisible = false;
		}

	public void dispose() {
		// After this, methods that use the colour manager (setColor, setColourAncestor, draw,
		// archiving) must not be called until a manager is recreated.
		DisposeUtils.dispose(mColourManager);
		mColourManager = null;
	}

	// --------------------------------------------------------------------
	// SINGLE HANDLE SETTERS AND GETTERS:
	// --------------------------------------------------------------------

	/**
	* Set the colour of graphic elements drawn on behalf of this handle.
	* @param ancestor The ColourManager that will determine the colour of this
	*  handle, if its own colour is not explicitly set.
	*/
	public void setColourAncestor(ColourProvider ancestor) {
		checkNotEmpty();
		mColourManager.setAncestor(ancestor);
		}
	// ****************************************************************
	/**
	* Make the handle track the location of the specified key point.
	* @param key The ID string of the key location.
	* @param suggestion The position to use if the KeyPoint exists, but
	* has a null position.
	*/
	public void setKeyLocation(String key, UPoint suggestion) {
		checkNotEmpty();
		mAssociatedKey = key;
		// Get a KeyLocation with this ID from the model.
		KeyLocations.Location loc = mModel.getKeyLocation(key,
			suggestion);
		// The handle takes the location's current position now, before it starts observing. This
		// only happens while mRespondToKeyPoint is true, which initialise() sets. update() never
		// writes back, so this cannot echo into the location.
		update(null, loc);
		loc.addObserver(this);
		}
	// ****************************************************************
	/** Return an array whose elements are all the NULL handle. */
	public static final Handle[] createArray(int arraySize) {
		// Every slot refers to the one shared EMPTY instance. Callers must replace slots rather
		// than modify them, since mutators on EMPTY throw.
		Handle[] array = new Handle[arraySize];
		for (int i = 0; i < array.length; i++)
			array[i] = Handle.EMPTY;
		return array;
		}
	// ****************************************************************
	/**
	* If the handle tracks a KeyLocation, this setting determines whether
	* the handle responds to changes in the key.
	*/
	public void setRespondToKeyPoint(boolean respond) {
		checkNotEmpty();
		mRespondToKeyPoint = respond;
		}
	// ****************************************************************
	public void changeKeyPoint(String newLoc) {
		checkNotEmpty();
		KeyLocations.Location loc = null;
		
		// The observer is removed from the old location first. Otherwise the handle would keep
		// following both the old and the new location. Passing null detaches the handle from any
		// location.
		if (mAssociatedKey != null) {
			// Stop getting updates from the current location on the key point.
			loc = mModel.getKeyLocation(mAssociatedKey);
			loc.deleteObserver(this);
			}
		mAssociatedKey = newLoc;
		if (mAssociatedKey != null) {
			loc = mModel.getKeyLocation(mAssociatedKey);
			UPoint userPoint = loc.getPosition();
			if (userPoint != null)
				setUserPoint(userPoint);
			// The observer is added after setUserPoint(), so any write-back that setUserPoint()
			// makes to this location happens before this handle is listening.
			loc.addObserver(this);
			}
		}
	// ****************************************************************
	/** Sets the handle's display position. This corresponds to an
		untransformed display position in the case of a scaling that
		has no background image, but to a transformed position in a
		scaling linked to a background image. */
	public void setDisplayPoint(DPoint p) {
		setDisplayPoint(p.x, p.y);
		}
	// ****************************************************************
	/**
	* Set the handle's angle of orientation. The handle may not care about
	* this angle unless it is drawn in an interesting style.
	* @param angle The angle, in radians.
	*/
	public void setDisplayAngle(double angle) {
		checkNotEmpty();
		// The cached shape stays valid, because the angle is applied to a copy each time the shape
		// is built.
		if (angle != mDisplayAngle) {
			mHasChanged = true;
			mDisplayAngle = angle;
			}
		}
	// ****************************************************************
	/** Sets the handle's display position. This corresponds to an
		untransformed display position in the case of a scaling that
		has no background image, but to a transformed position in a
		scaling linked to a background image. */
	public void setDisplayPoint(double x, double y) {
		checkNotEmpty();
		if (!Geometry.closeTo(x, mDisplay.x) || !Geometry.closeTo(y, mDisplay.y))
			mHasChanged = true;
		mDisplay.x = (float)x;
		mDisplay.y = (float)y;
		// Update the UP but not the ImageMm.
		mUser = mModel.getScaling().iTransform(mDisplay);
		checkCoordinateValidity();
		// mHasChanged stays set until clearChanged(), so the position is written to the key
		// location whenever the flag is still up. This can happen even if this particular call did
		// not move the handle.
		if (mHasChanged)
			updateKeyLocation();
		}
	// ****************************************************************
	/** Nudges the handle's position by the indicated offset. Offsets
	* are ints because they can initially be in pixel coords rather
	* than user coords. */
	public void nudge(int deltaX, int deltaY) {
		checkNotEmpty();
		// The y delta is negated before the inverse scaling, so nudge(0, 1) asks the scaling for
		// the user-space vector of display step (0, -1).
		UDimension uVector = mModel.getScaling().iDTransform(deltaX,
			-deltaY);
		mUser.x += uVector.width;
		mUser.y += uVector.height;
		mDisplay = mModel.getScaling().transform(mUser);
		checkCoordinateValidity();
		// Uses an exact zero test, unlike the tolerance tests elsewhere. Any non-zero user step,
		// however small, flags a change and is written to the key location.
		if (uVector.width != 0.0 || uVector.height != 0.0) {
			mHasChanged = true;
			updateKeyLocation();
			}
		}
	// ****************************************************************
	/** Tells if the handle has changed since last call to clearChanged(). */
	public boolean hasChanged() {
		return mHasChanged;
		}
	// ****************************************************************
	public void clearChanged() {
		mHasChanged = false;
		}
	// ****************************************************************
	/** Sets the position of the handle to the given USER coords.
		This corresponds to an untransformed display position in the
		case of a scaling that has no background image, but to a
		transformed position in a scaling linked to a background image. */
	public void setUserPoint(UPoint p) {
		setUserPoint(p.x, p.y);
		}
	// ****************************************************************
	/** Sets the position of the handle to the given USER coords.
		This corresponds to an untransformed display position in the
		case of a scaling that has no background image, but to a
		transformed position in a scaling linked to a background image. */
	public void setUserPoint(double x, double y) {
		checkNotEmpty();
		if (!Geometry.closeTo(mUser.x, x) || !Geometry.closeTo(mUser.y, y))
			mHasChanged = true;
		mUser.x = x;
		mUser.y = y;
		// Without a model or scaling, only mUser changes. The display point stays stale and the
		// key location is not written until reScale() or a later set.
		if (mModel != null && mModel.getScaling() != null) {
			// Update the IP but not the ImageMm.
			mDisplay = mModel.getScaling().transform(mUser);
			checkCoordinateValidity();
			if (mHasChanged)
				updateKeyLocation();
			}
		}
	// ****************************************************************
	/** Return a copy of the handle's display coordinate. This
		corresponds to an untransformed display position in
		the case of a scaling that has no background image, but
		to a transformed position in a scaling linked to a background
		image. */
	public final DPoint getDisplayPoint() {
		return new DPoint(mDisplay);
		}
	// ****************************************************************
	/** Return a copy of the handle's user coordinate. */
	public final UPoint getUserPoint() {
		return new UPoint(mUser);
		}
	// ****************************************************************
	/** Return a copy of the handle's millimetre coordinate. */
	public final MPoint getMmPoint() {
		checkNotEmpty();
		Scaling s = mModel.getScaling();
		return new MPoint(s.usrToMm(mUser.x), s.usrToMm(mUser.y));
		}
	// ****************************************************************
	/** Return the handle's informational label; null if
		the handle has no label. */
	public final String getLabel() { return mLabel; }
	// ****************************************************************
	/** Set the handle's informational label. */
	public void setLabel(String label) {
		checkNotEmpty();
		// Passing null always raises the changed flag, even if the label is already null.
		if (label == null || !label.equals(mLabel)) {
			mHasChanged = true;
			mLabel = label;
			}
		}
	// ****************************************************************
	/** Return the handle's tooltip text; null if
		the handle has no tooltip. */
	public String getTooltip() {
		if (mTooltip == null)
			return null;
		else
			return mTooltip.toString(); 
		}
	// ****************************************************************
	/** Set the handle's tooltip. */
	public void setTooltip(I18NString tooltip) {
		checkNotEmpty();
		// Passing null always raises the changed flag, even if there is no tooltip already.
		if (tooltip == null || !tooltip.equals(mTooltip)) {
			mHasChanged = true;
			mTooltip = tooltip;
			}
		}
	// ****************************************************************
	/**
	* If a color is explicitly set, that color is used to draw the handle.
	* If the handle's color is not explicitly set, it is inherited from
	* its colour ancestor.
	*/
	public void setColor(Color colour) {
		checkNotEmpty();
		Color oldColor = mColourManager.getColor();
		// colour must not be null, because equals() is called on it. The comparison is with the
		// effective colour, which may be inherited. Setting an explicit colour equal to the
		// inherited one therefore makes it explicit without raising the changed flag.
		if (!colour.equals(oldColor))
			mHasChanged = true;
		mColourManager.setColor(colour);
		}
	// ****************************************************************
	/** When informed that the location changed, update handle position.
		*/
	public void update(Observable obs, Object arg) {
		// Arguments other than a key location are ignored. So are notifications to EMPTY and to
		// handles whose mRespondToKeyPoint is false; those keep their position.
		if (arg instanceof KeyLocations.Location && this != EMPTY &&
		mRespondToKeyPoint) {
			// Update the position of the handle.
			KeyLocations.Location loc = (KeyLocations.Location)arg;
			UPoint newPos = loc.getPosition();
			// The coordinates are copied, so mUser never shares the location's point. Any
			// difference updates the position, but the changed flag is raised only beyond the
			// closeTo tolerance. The location is not written back here, which prevents a
			// notification loop.
			if (newPos != null && !mUser.equals(newPos)) {
				if (!Geometry.closeTo(newPos, mUser))
					mHasChanged = true;
				mUser.x = newPos.x;
				mUser.y = newPos.y;
				// The key location is not updated here, because this method
				// is called in response to its change.
				mDisplay = mModel.getScaling().transform(mUser);
				checkCoordinateValidity();
				}
			}
		}

	// --------------------------------------------------------------------
	// ARCHIVABLE INTERFACE:
	// --------------------------------------------------------------------

	public void saveObjectArchive(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException {
		// EMPTY is written under a separate ID with no data. This keeps its slot in a sequence of
		// handles, so later handles restore into the right positions.
		if (this != EMPTY)
			save.writeComplexObject(this, HANDLE_ARC);
		else {
			// A placeholder for an empty handle that preserves
			// its position in the series of handles.
			save.writeComplexObject(this, HANDLE_EMPTY_ARC);
			}
		}
	// ****************************************************************
	/** Allows the handle to be saved with an ID other than the default. */
	public void saveObjectArchive(ObjectArchiveStream save, int theObjectID)
		throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, theObjectID);
		}
	// ****************************************************************
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException {
		// The field IDs written here must match the cases in restoreObjectArchiveData(). The
		// tooltip and the display angle are not written at all.
		if (this != EMPTY) {
			save.writeInt(mDisplayStyle, HANDLE_STYLE_ARC);
			save.writeBoolean(mVisible, HANDLE_VISIBLE_ARC);
			save.writeBoolean(mInteractive, HANDLE_INT_ARC);
			save.writeSimpleObject(mLabel, HANDLE_LABEL_ARC);
			// Write the KeyPoint unconditionally.
			save.writeSimpleObject(mAssociatedKey, HANDLE_KEY_ARC);
			save.writeBoolean(mRespondToKeyPoint, HANDLE_RESPOND2KEY);
			// Save things only if they've been created, to avoid
			// storing colours unnecessarily.
			if (mUser != null)
				mUser.saveObjectArchive(save, HANDLE_USER_ARC);
			// Only an explicit colour is archived. An inherited colour comes back through the
			// ancestor, and restoreToAction() supplies a manager when none was restored.
			Color explicit = mColourManager.getExplicitColor();
			if (explicit != null)
				save.writeSimpleObject(explicit, HANDLE_COLOR_ARC);

			// Note: mRotatableHandleShape is not saved; it is rebuilt
			// when the handle is drawn.
			}
		}
	// ****************************************************************
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
			case HANDLE_USER_ARC:
				mUser = restore.restoreObjectReference(new UPoint());
				break;
			case HANDLE_STYLE_ARC:
				// The style is read without the range check in setDisplayStyle(). An out-of-range
				// value falls into the default case of buildDrawnShape() and draws as a standard
				// square.
				mDisplayStyle = restore.readInt();
				break;
			case HANDLE_VISIBLE_ARC:
				mVisible = restore.readBoolean();
				break;
			case HANDLE_INT_ARC:
				mInteractive = restore.readBoolean();
				break;
			case HANDLE_LABEL_ARC:
				mLabel = restore.readString();
				break;
			case HANDLE_COLOR_ARC: {
				// A colour has been explicitly set. Create a colour manager
				// that will hold it.
				Color explicit = (Color)restore.readSimpleObject();
				mColourManager = new BasicColourManager(this);
				mColourManager.setColor(explicit);
				} break;
			case HANDLE_KEY_ARC:
				mAssociatedKey = restore.readString();
				break;
			case HANDLE_RESPOND2KEY:
				mRespondToKeyPoint = restore.readBoolean();
				break;
			// Unrecognised IDs are skipped so the rest of the stream is still read in step.
			default:
				restore.skipObject();
			}
		}
	// ****************************************************************
	public void restoreToAction(Object model) {
		mModel = (DrawingModel)model;
		// mDisplay is transient, so it must exist before reScale(), which compares the old display
		// point with the new one.
		mDisplay = new DPoint();
		reScale(mModel);
		// The location is created with mUser as its suggestion if it does not exist yet. No
		// update() call is made, so the handle keeps its archived position until the location next
		// notifies it.
		if (mAssociatedKey != null) {
			// Convenience function, creates the key point if it does
			// not already exist.
			KeyLocations.Location loc = mModel.getKeyLocation(
				mAssociatedKey, mUser);
			loc.addObserver(this);
			}
		// If no color was explicitly set by the saved data,
		// ensure that the handle still gets a colour manager.
		if (mColourManager == null)
			mColourManager = new BasicColourManager(this);
		}

	// --------------------------------------------------------------------
	// RESCALE
	// --------------------------------------------------------------------

	// ****************************************************************
	public void reScale(DrawingModel model) {
		checkNotEmpty();
		mModel = model;
		DPoint oldDPosition = mDisplay;
		mDisplay = mModel.getScaling().transform(mUser);
		if (!Geometry.closeTo(oldDPosition, mDisplay))
			mHasChanged = true;
		// The key location is not updated here.
	if (!Series.getCurrentSeries().getReadOnly())
			checkCoordinateValidity();
		}
	// ****************************************************************
	public DrawingEnvironment getCurrentScale() {
		checkNotEmpty();
		return new ImageDrawPad(mModel);
	}


	public final DrawingModel getDrawingModel() {
		return mModel;
	}

	public Scaling getScaling() {
		checkNotEmpty();
		return mModel.getScaling();
	}

	// --------------------------------------------------------------------
	// VIEWING AND HIT TESTING AND FRIENDS
	// --------------------------------------------------------------------

	// ****************************************************************
	/**
	* Sets the style of the handle, which determines its drawn appearance.
	* @see Handle for style class constants.
	*/
	public final void setDisplayStyle(int style) {
		checkNotEmpty();
		if (style != mDisplayStyle) {
			mHasChanged = true;
			mRotatableHandleShape = null;
			// The changed flag and the shape cache are reset before validation. An unknown style
			// is logged and replaced by STANDARD_STYLE instead of being stored.
			if (style < 0 || style >= STYLE_COUNT) {
				Log.reportError("ERROR: Handle.setDisplayStyle() attempt to set unknown style (" + style + ")");
				style = STANDARD_STYLE;
			}
			mDisplayStyle = style;
		}
	}
	// ****************************************************************
	/**
	* Gets the style of the handle, which determines its drawn appearance.
	*/
	public final int getDisplayStyle() { return mDisplayStyle; }
	// ****************************************************************
	/** Controls whether the handle is visible; invisible handles do
		not respond to hit-tests. Also see interactive. */
	public void setVisible(boolean vis) {
		checkNotEmpty();
		if (mVisible != vis) {
			mHasChanged = true;
			mVisible = vis;
			}
		}
	// ****************************************************************
	/** Tells whether the handle is visible on screen.
		@see #setInteractive */
	public final boolean getVisible() { return mVisible; }
	// ****************************************************************
	public void setInteractive(boolean interactive) {
		checkNotEmpty();
		// Unlike the other setters, this does not raise the changed flag.
		mInteractive = interactive;
		}
	// ****************************************************************
	public final boolean getInteractive() { return mInteractive; }
	// ****************************************************************
	/** Tells whether the handle is both visible and interactive,
		so the mouse can interact with it. */
	public final boolean canHit() {
		return mInteractive && mVisible; }
	// ****************************************************************
	/** Draws the handle into the given graphics context. */
	public void draw(Graphics g, boolean selected) {
		// The empty handle is never drawn.
		if (this != EMPTY) {
			Color savedColor = g.getColor();
			// The colour manager applies only when drawing in colour; otherwise handles are drawn
			// in white. The context's colour is restored at the end, even when the handle is
			// invisible.
			boolean drawInColor =
				OVPrefColourProvider.getDrawInColor(mModel.weAreSaving());
			if (drawInColor)
				g.setColor(mColourManager.getColor());
			else
				g.setColor(Color.WHITE);
			// Draw the visible shape if appropriate.
			if (mVisible) {
				Shape drawing = buildDrawnShape(selected);
				if (drawing != null) {
					// Fill or draw, or fill if selected, the shape.
					switch (mDisplayStyle) {
					// These styles are filled when selected and outlined otherwise. All other
					// styles are always outlined.
					case DRAG_HANDLE_STYLE:
					case ROTATOR_STYLE:
					case ROTATOR_PIVOT_STYLE:
					case PULLER_STYLE:
					case ARROW_STYLE:
					case SPOT_STYLE:
					case SQUARE_STYLE:
						// Fill is used if selected.
						if (selected)
							((Graphics2D)g).fill(drawing);
						else
							((Graphics2D)g).draw(drawing);
						break;
					default:
						((Graphics2D)g).draw(drawing);
						break;
					}
					// Optional drawing of handle bounding box.
					if (	DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BOUNDARIES)) {
						Color sv = g.getColor();
						g.setColor(Color.ORANGE);
						Rectangle bounds = buildDrawnShape(true).getBounds();
						((Graphics2D)g).draw(bounds);
						g.setColor(sv);
					}
				}
				// Optional drawing of handle coordinates.
				if (    DebugUtils.isSignatureActive(DranoRaDebugControl.COORDINATES)) {
					DebugUtils.drawMessage(g, mUser.toString() + mDisplay.toString(),
						new Point2D.Double(mDisplay.x, mDisplay.y));
					}
				}

			// When drawing is finished, restore the Graphic Context.
			g.setColor(savedColor);
		}
	}
	// ****************************************************************
	/** Tells which part of the drawing is active for hit testing.
		Returns null if the handle is empty or not visible; does not
		check whether the handle is interactive. */
	public Shape getHotRegion() {
		Shape zone = null;	// Invisible handles are not hittable.
		if (this != EMPTY && mVisible) {
			// Use the bounds of the drawn shape, in its selected state,
			// as the hot region for hit detection.
			zone = buildDrawnShape(true).getBounds();
			}
		return zone;
		}
	// ****************************************************************
	/** Tells whether the point lies within the handle's hot region.
		Apart from the big circle style, the point must also lie within
		a STANDARD_HANDLE_SIZE box around the handle. */
	public boolean hitMe(int x, int y) {
		boolean hitMe = false;
		// First check interactivity.
		if (this != EMPTY && getInteractive()) {
			// Now check whether the mouse is inside the
			// handle's hot region.
			Shape hotRegion = getHotRegion();
			if (hotRegion != null && hotRegion.contains(x, y)) {
				// The big circle accepts any point in its 24 by 24 bounds. Every other style must
				// also pass the smaller box test below.
				if (mDisplayStyle == BIG_CIRCLE_STYLE)
					// Big circle is moved by dragging anywhere inside it.
					hitMe = true;
				else
					hitMe = hitMe(x, y, STANDARD_HANDLE_SIZE);
				}
			}
		return hitMe;
		}
	// ****************************************************************
	/** Tells whether the point lies within the handle's hot region.
		Calculation takes @a handleSize into account.
		@param x, y The point, in OverlayPanel coordinates, to test.
		@param handleSize The handle size, in pixels, to use in hit testing.
		*/
	public boolean hitMe(int x, int y, int handleSize) {
		boolean hitMe = false;
		// First check interactivity.
		if (	this != EMPTY && canHit()) {
			double hotX, hotY;
			double hotWide, hotHigh;
			Rectangle2D bounds;	// The bounds to hit test.
			// These shapes extend 12 or 14 pixels from the point along their angle, so they use
			// the bounds of the rotated shape. A fixed box around the point would not cover them.
			if (mDisplayStyle == PULLER_STYLE || mDisplayStyle == ARROW_STYLE) {
				// Puller and arrow have irregular shapes, so use
				// the bounds of their hot region.
				bounds = getHotRegion().getBounds2D();
				}
			else {
				// Build a square hot zone around the display point
				// of the handle.
				int halfHandle = handleSize + handleSize + 5;
				// The zone extends further to the right and bottom
				// than to the left and top.
				DPoint cent = getDisplayPoint();
				hotX = cent.x - handleSize;
				hotY = cent.y - handleSize;
				hotWide = halfHandle;
				hotHigh = halfHandle;
				bounds = new Rectangle2D.Double(hotX, hotY, hotWide, hotHigh);
			}
			hitMe = bounds.contains(x, y);
			}
		return hitMe;
		}
	// --------------------------------------------------------------------
	// INTERNAL
	// --------------------------------------------------------------------

	// ****************************************************************
	public void updateKeyLocation() {
		checkNotEmpty();
		if (mAssociatedKey != null) {
			// Update the location currently associated with the handle.
			KeyLocations.Location loc = mModel.getKeyLocation(
				mAssociatedKey);
			// Pushes this handle's user point into the location. This is the opposite direction
			// from syncKeyLocation().
			loc.setPosition(mUser);
			}
		}
	// ****************************************************************
	public void syncKeyLocation() {
		checkNotEmpty();
		if (mAssociatedKey != null) {
			// Synchronize from the current location on the key point.
			KeyLocations.Location loc =
				mModel.getKeyLocation(mAssociatedKey);
			UPoint point = loc.getPosition();
			// setUserPoint() writes the point back to the location when it counts as a change.
			if (point != null)
				setUserPoint(point);
			}
		}
	// ****************************************************************
	public String getKeyPoint() {
		return mAssociatedKey;
		}
	// ****************************************************************
	/**
	* Return a boundary instance that reflects the current display
	* position of the handle as its bounds. The boundary is empty
	* if the handle is not interactive.
	*/
	public Boundary getBounds() {
		Boundary boundary = new Boundary();
		// Visibility is not checked here. An interactive but invisible handle contributes the
		// empty INVISIBLE_HANDLE path.
		if (getInteractive())
			boundary.addShape(buildDrawnShape(true));
		return boundary;
		}

	// --------------------------------------------------------------------
	// PRIVATE
	// --------------------------------------------------------------------

	// ****************************************************************
	/** Sets the default state shared by all constructors. */
	private void initialise() {
		mUser = new UPoint();
		mDisplayStyle = STANDARD_STYLE;
		mVisible = true;
		mInteractive = true;
		mLabel = null;
		mDisplay = new DPoint();
		mDisplayAngle = 0.0;
		mAssociatedKey = null;
		mRespondToKeyPoint = true;
		// mColourManager is always null when a constructor runs, so each handle gets its own
		// manager here. mModel and mTooltip are not touched.
		if (mColourManager == null)
			mColourManager = new BasicColourManager(this);
		}
	// ****************************************************************
	/** Tells the shape that will be drawn. In selected mode, this
		shape is grown for mouse sensitivity. */
	private Shape buildDrawnShape(boolean selected) {
		Shape drawShape = INVISIBLE_HANDLE;
		if (mVisible) {
			switch (mDisplayStyle) {
				case STANDARD_STYLE: default: {
					// Draw a bounding square around the
					// handle's center. If the handle is
					// selected, draw it larger.
					if (selected) {
						// Selected: an 8 by 8 square centred on the point. Unselected: a 2 by 2
						// square that starts at the point. A non-interactive, unselected handle
						// gets INVISIBLE_HANDLE and draws nothing.
						drawShape = new Rectangle2D.Float(
							(float)(mDisplay.x - STANDARD_HANDLE_SIZE),
							(float)(mDisplay.y - STANDARD_HANDLE_SIZE),
							STANDARD_HANDLE_SIZE +
								STANDARD_HANDLE_SIZE,
							STANDARD_HANDLE_SIZE +
								STANDARD_HANDLE_SIZE);
						}
					else if (mInteractive) {
						drawShape = new Rectangle2D.Float(
							(float)mDisplay.x, (float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case CROSS_HAIR_STYLE: {
					if (mRotatableHandleShape == null) {
						// Calculate a handle shape to rotate. It is zero-relative,
						// so is rotated at the display point.
						mRotatableHandleShape = new GeneralPath();
						GeneralPath tbar = new GeneralPath();
						tbar.moveTo(1, -3); tbar.lineTo(1, 5);
						tbar.moveTo(-3, 1); tbar.lineTo(5, 1);
						drawShape = tbar;
						mRotatableHandleShape.append(tbar, false);
						}
					{
					// Rotate and offset the handle appropriately, then use it.
					GeneralPath rotCrossHair = new GeneralPath(mRotatableHandleShape);
					// Rotation is applied before translation so the shape turns about its own
					// origin, which then lands on the display point. Swapping the two would swing
					// the shape around the panel origin.
					rotCrossHair.transform(AffineTransform.getRotateInstance(mDisplayAngle));
					rotCrossHair.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
					drawShape = rotCrossHair;
					}
					} break;
				case DRAG_HANDLE_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();

						// Make the handle shape in zero-relative coords.
						GeneralPath edge = new GeneralPath();
						// One arrow pointing up, tip at (0, -15), stem at x = ±1, base starting at
						// y = -4. Three 90-degree copies give arrows in all four directions joined
						// into one outline.
						edge.moveTo(-1, -4); edge.lineTo(-1, -9);
						edge.lineTo(-3, -9);
						edge.lineTo(0, -15);
						edge.lineTo(3, -9);
						edge.lineTo(1, -9); edge.lineTo(1, -4);
						edge.lineTo(4, -4);
						// Add the first shape to the handle.
						mRotatableHandleShape.append(edge, false);

						// Add edge rotated 90 three times to complete base.
						edge.transform(ROTATE_90);
						mRotatableHandleShape.append(edge, true);
						edge.transform(ROTATE_90);
						mRotatableHandleShape.append(edge, true);
						edge.transform(ROTATE_90);
						mRotatableHandleShape.append(edge, true);
						mRotatableHandleShape.closePath();

						// A 6 by 6 square at the centre. The drag handle ignores mDisplayAngle.
						mRotatableHandleShape.moveTo(3, -3);
						mRotatableHandleShape.lineTo(-3, -3);
						mRotatableHandleShape.lineTo(-3, 3);
						mRotatableHandleShape.lineTo(3, 3);
						mRotatableHandleShape.closePath();
						}
					if (selected) {
						// Offset the handle appropriately, then use it.
						GeneralPath dragHandle = new GeneralPath(mRotatableHandleShape);
						dragHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = dragHandle;
						}
					else {
						drawShape = new Rectangle2D.Float(
							(float)mDisplay.x, (float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case ROTATOR_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();
						// Make the handle shape in zero-relative coords.
						GeneralPath edge = new GeneralPath();
						edge.moveTo(-1, -4); edge.lineTo(-1, -9);
						edge.lineTo(-3, -9);
						edge.lineTo(0, -15);
						edge.lineTo(3, -9);
						edge.lineTo(1, -9); edge.lineTo(1, -4);
						edge.lineTo(4, -4); edge.lineTo(4, 4);
						// Begin by adding third element, that way end-point and center
						// point align to form seamless map with two edges
						edge.transform(ROTATE_90);
						// Add the first shape to the handle.
						mRotatableHandleShape.append(edge, false);

						// Add edge rotated 180 degrees to complete base.
						edge.transform(ROTATE_90); edge.transform(ROTATE_90);
						mRotatableHandleShape.append(edge, true);
						mRotatableHandleShape.closePath();

						mRotatableHandleShape.moveTo(3, -3);
						mRotatableHandleShape.lineTo(-3, -3);
						mRotatableHandleShape.lineTo(-3, 3);
						mRotatableHandleShape.lineTo(3, 3);
						mRotatableHandleShape.closePath();
						}
					if (selected) {
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath rotHandle = new GeneralPath(mRotatableHandleShape);
						rotHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						rotHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = rotHandle;
						}
					else {
						drawShape = new Rectangle2D.Float(
							(float)mDisplay.x, (float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case END_BAR_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();
						// A 24-pixel bar through the point, perpendicular to the direction given
						// by mDisplayAngle at angle 0.
						mRotatableHandleShape.moveTo(0, -12); mRotatableHandleShape.lineTo(0, 12);
						}
					if (selected) {
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath barHandle = new GeneralPath(mRotatableHandleShape);
						barHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						barHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = barHandle;
						}
					else {
						drawShape = new Rectangle2D.Float((float)mDisplay.x,
							(float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case PERISCOPE_STYLE: {
					// draw a box with cross-hair in center
					GeneralPath peri = new GeneralPath();
					peri.append(new Rectangle2D.Float(
						(float)(mDisplay.x - STANDARD_HANDLE_SIZE),
						(float)(mDisplay.y - STANDARD_HANDLE_SIZE),
						STANDARD_HANDLE_SIZE + STANDARD_HANDLE_SIZE,
						STANDARD_HANDLE_SIZE + STANDARD_HANDLE_SIZE), false);
					peri.moveTo(mDisplay.x, mDisplay.y - 4);
					peri.lineTo(mDisplay.x, mDisplay.y + 4);
					peri.moveTo(mDisplay.x - 4, mDisplay.y);
					peri.lineTo(mDisplay.x + 4, mDisplay.y);
					drawShape = peri;
					} break;
				case ARROW_HEAD_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();
						// The tip is at the origin and the arms sit at x = 8, y = ±4. At angle 0
						// the head therefore points toward -x.
						float len = STANDARD_HANDLE_SIZE + STANDARD_HANDLE_SIZE;
						mRotatableHandleShape.moveTo(len, -4); mRotatableHandleShape.lineTo(0, 0);
						mRotatableHandleShape.lineTo(len, 4);

						}
					if (selected) {
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath arrowHandle = new GeneralPath(mRotatableHandleShape);
						arrowHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						arrowHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = arrowHandle;
						}
					else {
						drawShape = new Rectangle2D.Float((float)mDisplay.x,
							(float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case BULLSEYE_STYLE: {
					GeneralPath bull = new GeneralPath();
					// Circles of radius 0.8, 2.8 and 5.2 around the point. Even-odd winding
					// matters only if the shape is filled or tested for containment.
					bull.append(new Ellipse2D.Float((float)(mDisplay.x - 0.8),
						(float)(mDisplay.y - 0.8), 1.6f, 1.6f), false);
					bull.append(new Ellipse2D.Float((float)(mDisplay.x - 2.8),
						(float)(mDisplay.y - 2.8), 5.6f, 5.6f), false);
					bull.append(new Ellipse2D.Float((float)(mDisplay.x - 5.2),
						(float)(mDisplay.y - 5.2), 10.4f, 10.4f), false);
					bull.setWindingRule(GeneralPath.WIND_EVEN_ODD);
					drawShape = bull;
					} break;
				case PULLER_STYLE: {
					// Puller is an arrow with a short dash on either side of its base.
					if (mRotatableHandleShape == null) {
						// Make the handle shape in zero-relative coords.
						mRotatableHandleShape = new GeneralPath();
						// Draw the arrow.
						GeneralPath puller = new GeneralPath();
						// The arrow runs along +x from x = 1 to its tip at x = 12. The dashes span
						// y = ±4 to ±9 at the base.
						puller.moveTo(1, -1);
						puller.lineTo(6, -1);
						puller.lineTo(6, -3);
						puller.lineTo(12, 0);
						puller.lineTo(6, 3);
						puller.lineTo(6, 1);
						puller.lineTo(1, 1);
						puller.closePath();
						mRotatableHandleShape.append(puller, false);
						// Add dash on one side of the base.
						puller.reset(); puller.moveTo(0, -9); puller.lineTo(0, -4);
						puller.lineTo(1, -4); puller.lineTo(1, -9);
						puller.closePath();
						mRotatableHandleShape.append(puller, false);
						// Add dash on the other side of the base.
						puller.reset(); puller.moveTo(0, 9); puller.lineTo(0, 4);
						puller.lineTo(1, 4); puller.lineTo(1, 9);
						puller.closePath();
						mRotatableHandleShape.append(puller, false);
						}
					if (selected) {
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath rotHandle = new GeneralPath(mRotatableHandleShape);
						rotHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						rotHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = rotHandle;
						}
					else {
						drawShape = new Rectangle2D.Float(
							(float)mDisplay.x, (float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case CROSS_CIRCLE_STYLE: {
					// A circle with a cross-hair at its center.
					GeneralPath crossCircle = new GeneralPath();
					// Circle radius 5.2; cross-hair arms reach 4 pixels each way.
					crossCircle.append(new Ellipse2D.Float((float)(mDisplay.x - 5.2),
						(float)(mDisplay.y - 5.2), 10.4f, 10.4f), false);
					crossCircle.moveTo(mDisplay.x, mDisplay.y - 4);
					crossCircle.lineTo(mDisplay.x, mDisplay.y + 4);
					crossCircle.moveTo(mDisplay.x - 4, mDisplay.y);
					crossCircle.lineTo(mDisplay.x + 4, mDisplay.y);
					drawShape = crossCircle;
					} break;
				case ROTATOR_PIVOT_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();
						// Make the handle shape in zero-relative coords.
						GeneralPath edge = new GeneralPath();
						edge.moveTo(-1, -4); edge.lineTo(-1, -9);
						edge.lineTo(-3, -9);
						edge.lineTo(0, -15);
						edge.lineTo(3, -9);
						edge.lineTo(1, -9); edge.lineTo(1, -4);
						edge.lineTo(4, -4); edge.lineTo(4, 4);
						// Begin by adding third element, that way end-point and center
						// point align to form seamless map with two edges
						edge.transform(ROTATE_90);
						// Add the first shape to the handle.
						mRotatableHandleShape.append(edge, false);

						// Add edge rotated 180 degrees to complete base.
						edge.transform(ROTATE_90); edge.transform(ROTATE_90);
						mRotatableHandleShape.append(edge, true);
						mRotatableHandleShape.closePath();

						// Add disc at center, for pivot point.
						mRotatableHandleShape.append(
							new Ellipse2D.Float(-3, -3, 6, 6), false);
						}
					if (selected) {
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath rotHandle = new GeneralPath(mRotatableHandleShape);
						rotHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						rotHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = rotHandle;
						}
					else {
						drawShape = new Rectangle2D.Float(
							(float)mDisplay.x, (float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case ARROW_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();
						GeneralPath arrow = new GeneralPath();
						// A 14-pixel arrow along +x, plus a 4 by 4 square at the point.
						arrow.moveTo(1, -1);
						arrow.lineTo(8, -1);
						arrow.lineTo(8, -3);
						arrow.lineTo(14, 0);
						arrow.lineTo(8, 3);
						arrow.lineTo(8, 1);
						arrow.lineTo(1, 1);
						arrow.closePath();
						mRotatableHandleShape.append(arrow, false);
						arrow.reset();
						arrow.moveTo(-2, -2);
						arrow.lineTo(2, -2);
						arrow.lineTo(2, 2);
						arrow.lineTo(-2, 2);
						arrow.closePath();
						mRotatableHandleShape.append(arrow, false);
						}
					if (selected) {
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath rotHandle = new GeneralPath(mRotatableHandleShape);
						rotHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						rotHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = rotHandle;
						}
					else {
						drawShape = new Rectangle2D.Float((float)mDisplay.x,
							(float)mDisplay.y, 2.0f, 2.0f);
						}
					} break;
				case SPOT_STYLE: {
					GeneralPath circle = new GeneralPath();
					// A 3.6-pixel disc, filled when selected.
					circle.append(new Ellipse2D.Float((float)(mDisplay.x - 1.8),
						(float)(mDisplay.y - 1.8), 3.6f, 3.6f), false);
					drawShape = circle;
					} break;
				case SQUARE_STYLE: {
					if (mRotatableHandleShape == null) {
						// Create the zero-relative version of the handle.
						mRotatableHandleShape = new GeneralPath();
						GeneralPath square = new GeneralPath();
						square.moveTo(-2, -2); square.lineTo(2, -2);
						square.lineTo(2, 2); square.lineTo(-2, 2);
						square.closePath();
						mRotatableHandleShape.append(square, false);
						}
						{
						// Always rotate.
						// Rotate and offset the handle appropriately, then use it.
						GeneralPath rotHandle = new GeneralPath(mRotatableHandleShape);
						rotHandle.transform(AffineTransform.getRotateInstance(mDisplayAngle));
						rotHandle.transform(new AffineTransform(1, 0, 0, 1, mDisplay.x, mDisplay.y));
						drawShape = rotHandle;
						}
					} break;
				case BIG_CIRCLE_STYLE: {
					GeneralPath bigCircle = new GeneralPath();
					// Radius 12. The ticks run from radius 8 out to the circle, leaving the centre
					// open.
					bigCircle.append(new Ellipse2D.Float(
						(float)(mDisplay.x - 12.0), (float)(mDisplay.y - 12.0),
						24.0f, 24.0f), false);
					float outer = 12.0f;
					float inner = 8.0f;
					// Draw cross-hair ticks from the inner radius out to the circle.
					bigCircle.moveTo(mDisplay.x, (float)(mDisplay.y - outer));
					bigCircle.lineTo(mDisplay.x, (float)(mDisplay.y - inner));
					bigCircle.moveTo(mDisplay.x, (float)(mDisplay.y + inner));
					bigCircle.lineTo(mDisplay.x, (float)(mDisplay.y + outer));
					bigCircle.moveTo((float)(mDisplay.x - outer), mDisplay.y);
					bigCircle.lineTo((float)(mDisplay.x - inner), mDisplay.y);
					bigCircle.moveTo((float)(mDisplay.x + inner), mDisplay.y);
					bigCircle.lineTo((float)(mDisplay.x + outer), mDisplay.y);
					drawShape = bigCircle;
					} break;
				}
			}
		return drawShape;
		}
	// ****************************************************************
	/** Resets any NaN user or display coordinate to zero. */
	private void checkCoordinateValidity() throws IllegalArgumentException {
		// Only NaN is reset to zero, with a debug message. Infinite values pass through unchanged.
		if (Double.isNaN(mUser.x)) {
			double err = mUser.x;
			mUser.x = 0;
			DebugUtils.println("User.x has an illegal value: " + err);
			}
		if (Double.isNaN(mUser.y)) {
			double err = mUser.y;
			mUser.y = 0;
			DebugUtils.println("User.y has an illegal value: " + err);
			}
		if (Double.isNaN(mDisplay.x)) {
			double err = mDisplay.x;
			mDisplay.x = 0;
			DebugUtils.println("mDisplay.x has an illegal value: " + err);
			}
		if (Double.isNaN(mDisplay.y)) {
			double err = mDisplay.y;
			mDisplay.y = 0;
			DebugUtils.println("mDisplay.y has an illegal value: " + err);
			}
		}

	// ****************************************************************
	private void checkNotEmpty() {
		// Identity test: only the shared EMPTY instance is rejected.
		if (this == EMPTY)
			throw new EmptyHandleException();
		}

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public static class EmptyHandleException extends IllegalStateException {

		public EmptyHandleException() {
			super("Attempt to use the EMPTY handle.");
			}

		}

	}
