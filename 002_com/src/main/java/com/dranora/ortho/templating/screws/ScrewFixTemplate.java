package com.dranora.ortho.templating.screws;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.ScrewType;
import com.dranora.env.typelists.Side;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ActionPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewInsertionOrderPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewTypePropertyType;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Graphics;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * A type of prosthesis that has screws. This class provides the infrastructure
 * for adding screw objects.<br>
 * This class builds on the idea of a collection of sets of related handles.
 * Each screw is represented by a set of handles and the properties to the
 * screw.
 */
public abstract class ScrewFixTemplate extends ProsthesisTemplate
implements ScrewMeterFigure.ScrewMeterNotification, MTLDisposable {

	private transient boolean mHasRestored;
	private transient boolean mScrewActive;

	/**
	 * If false, the line connecting the screws to their meters is not drawn and
	 * visible is set to false. The value follows
	 * {@link TemplatingView#getMeasuresVisible()}.
	 */
	private transient boolean mMeterConnectingLinesVisible = true;
	private transient int mAxisXCoordinate;
	private transient int mAxisYCoordinate;
	private transient ScrewFixScrew mScrewCurrentlyActive;
	private List<ScrewFixScrew> mScrews;

	/**
	 * Creates a screw fix template with set properties.
	 */
	public ScrewFixTemplate(final TemplatingView scrnComm,
			final String dataFolder,
			final Prosthesis scrnInfo) {

		super(scrnComm, dataFolder, scrnInfo);
		init();
	}

	/**
	 * The default constructor needed for screw fix type templates.
	 */
	public ScrewFixTemplate() {
		init();
	}

	private void init() {
		mScrews = new ArrayList<ScrewFixScrew>();
	}

	/**
	 * Called from a meter figure's action listener with the handle index the meter currently
	 * holds; the first screw whose meter handle index matches gets its properties dialog.
	 */
	@Override
	public final void meterNotification(final int pHandleIndex) {
		// find the screw whose meter was clicked
		for (ScrewFixScrew screw : mScrews) {
			if (screw.getMeterHandleIndex() == pHandleIndex) {
				DPoint screwMeterPosition =
						getMeterHandle(screw).getDisplayPoint();
				// The dialog opens at the meter's display position, not at the mouse position.
				showMainScrewProperties(screw,
						(int) screwMeterPosition.getX(),
						(int) screwMeterPosition.getY());
				// Meter handle indices are unique per screw, so no later screw can match.
				break;
			}
		}
	}

	@Override
	public void draw(final VectorPad pPad, final Graphics pG,
			final boolean pHandlesVisible) {
		boolean measuresVisible = getView().getMeasuresVisible();
		// The lines are hidden or shown only when the view's measure visibility differs from the
		// state cached at the last draw, so an unchanged state costs no work per draw.
		if (mMeterConnectingLinesVisible ^ measuresVisible) {
			// have opposing state hide lines as appropriate
			for (ScrewFixScrew screw : mScrews) {
				ScrewFixScrewDisplay screwDisplay =
						screw.getScrewFixScrewDisplay();
				LineFigure line = screwDisplay.getConnectingLineFigure();
				line.hide(!measuresVisible);
			}
		}
		// Cache the state so the next draw sees no difference until the view changes it.
		mMeterConnectingLinesVisible = measuresVisible;
		super.draw(pPad, pG, pHandlesVisible);
	}

	@Override
	public void startDrag(final boolean pShiftDown, final boolean pRightButton,
			final int pMouseX, final int pMouseY) {

		// Decide on the active screw before the drag starts, so the drag callbacks below already
		// see it.
		setActiveScrew(pMouseX, pMouseY);
		super.startDrag(pShiftDown, pRightButton, pMouseX, pMouseY);
	}

	@Override
	public boolean isLocked(final int pMouseX, final int pMouseY) {
		// The template is never locked while a screw is active or under the mouse, so screws stay
		// movable on a locked template.
		boolean lockState = false;
		if (!mScrewActive) {
			ScrewFixScrew activeScrew = findScrewAtLocation(pMouseX, pMouseY);
			if (activeScrew == null) {
				lockState = super.isLocked(pMouseX, pMouseY);
			}
		}
		return lockState;
	}

	@Override
	public void dispose() {
		unsetActiveScrew();

		// disposeScrew removes each screw from mScrews, so iterate over a copy to avoid a
		// ConcurrentModificationException.
		List<ScrewFixScrew> disposeList = new ArrayList<ScrewFixScrew>(mScrews);
		for (ScrewFixScrew screw : disposeList) {
			disposeScrew(screw);
		}

		// After dispose the template holds no screw list.
		mScrews = null;
	}

	@Override
	protected Boundary updateBounds() {
		Boundary boundary = super.updateBounds();
		assert boundary != null;

		for (ScrewFixScrew screw : mScrews) {
			ScrewFixScrewDisplay figures = screw.getScrewFixScrewDisplay();
			// Widens the template's boundary to cover each screw's figures.
			boundary.addBoundary(figures.getBoundary(mHandles));
		}
		return boundary;
	}

	@Override
	protected void setDerived() {
		super.setDerived();

		// Only the screw being dragged is length-constrained here; the others are left as they
		// are.
		if (mScrewActive) {
			assert mScrewCurrentlyActive != null;
			constrainScrewLength(mScrewCurrentlyActive);
		}

		Scaling scaling = getView().getScaling();
		// Each screw's meter is re-placed and its label recomputed on every derive, after any
		// constraint above has moved a tip.
		for (ScrewFixScrew screw : mScrews) {
			angleMeterAndTip(screw);
			applyScrewMeterText(screw, scaling);
		}
	}

	@Override
	public void updateFromProperties(final Observable pProps,
			final Object pPropertyChanged) {

		ItemProperties templateProps = getProperties();
		if (templateProps.equals(pPropertyChanged)) {
			// only update the template if requested;

			// check for a set a new screw type in the action property set.
			final PropertyKey addScrewKey =
					ScrewFixScrewProperties.ENTRY_ADD_SCREW;
			ScrewType screwType =
					ScrewTypePropertyType.getValue(templateProps,
					addScrewKey);
			// The add-screw entry acts as a one-shot action: a type other than NONE adds one screw
			// at the last recorded input point, which handleClick records on a right click.
			if (templateProps.isValueSet(addScrewKey)
					&& screwType != ScrewType.NONE) {
				addScrew(mAxisXCoordinate, mAxisYCoordinate, screwType);

				// Reset to NONE so the next property change does not add another screw.
				templateProps.setEntry(addScrewKey, ScrewType.NONE, false);
				setChanged();

			} else {
				super.updateFromProperties(pProps, pPropertyChanged);
			}

		} else if (pPropertyChanged instanceof ScrewFixScrewProperties) {
			updateScrewProperties(
					(ScrewFixScrewProperties) pPropertyChanged);
		}
	}

	@Override
	public void saveObjectArchiveData(final ObjectArchiveStream pOas)
			throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(pOas);
		for (ScrewFixScrew screw : mScrews) {
			screw.saveObjectArchive(pOas);
		}
	}

	@Override
	public void restoreObjectArchiveData(
			final ObjectRestoreStream pOrs) throws OptionalDataException,
			ClassNotFoundException, IOException {

		// class id of an archived ScrewFixScrew
		if (pOrs.getClassID() == 5002000) {
			// Screws are appended in archive order; saveObjectArchiveData writes them after the
			// template's own data.
			ScrewFixScrew screw = pOrs.restoreObjectReference(
					new ScrewFixScrew());
			mScrews.add(screw);
		} else {
			super.restoreObjectArchiveData(pOrs);
		}
	}

	@Override
	public void restoreToAction(final Object pa) {
		super.restoreToAction(pa);
		// Runs only once per template, so repeated restores do not attach a second display to the
		// same screws.
		if (!mHasRestored) {
			for (ScrewFixScrew screw : mScrews) {
				// Each restored screw gets a default display with zero handle indices and
				// ScrewType.UNKNOWN before its own restoreToAction is given this template.
				// makeDefaultScrewDisplay also adds the figures to mFigureList.
				ScrewFixScrewDisplay templateFigures =
						makeDefaultScrewDisplay(0, 0, 0, ScrewType.UNKNOWN);
				screw.setScrewFixScrewDisplay(templateFigures);
				screw.restoreToAction(this);

				// Place the meter only after the screw has been restored.
				angleMeterAndTip(screw);
			}

			mHasRestored = true;
		}
	}

	@Override
	protected void initialiseProperties() {
		super.initialiseProperties();

		// screw type properties. Used by the context menu to add screws.
		ItemProperties props = getProperties();

		// The entry lists every valid screw type as a choice. Its value starts at NONE, so no
		// screw is added until the user picks a type.
		props.addEntry(ScrewFixScrewProperties.ENTRY_ADD_SCREW, true);
		props.setEntry(ScrewFixScrewProperties.ENTRY_ADD_SCREW,
				ScrewType.getAllValid(), false);
		props.setEntry(ScrewFixScrewProperties.ENTRY_ADD_SCREW, ScrewType.NONE,
				false);
	}

	@Override
	protected void handleClick(final boolean pShiftDown,
			final boolean pRightButton, final int pMouseX, final int pMouseY) {

		// if the hit occurs within screw range, display the screws properties
		ScrewFixScrew screw = findScrewAtLocation(pMouseX, pMouseY);
		if (screw != null) {
			if (pRightButton) {
				showContextScrewProperties(screw, pMouseX, pMouseY);
			} else { // left click
				updatePropertiesDialog(screw);
			}

		} else {
			if (pRightButton) {
				// A right click away from any screw enables adding a screw and records the click,
				// which is where addScrew later places the new screw.
				getProperties().setEditable(
						ScrewFixScrewProperties.ENTRY_ADD_SCREW, true);
				recordInput(pMouseX, pMouseY);
			}
			super.handleClick(pShiftDown, pRightButton, pMouseX, pMouseY);
		}
	}

	/**
	 * Marks the screw under the mouse, if any, as active before the handle
	 * drag starts.
	 */
	@Override
	protected void startHandleDrag(final boolean pShiftDown,
			final boolean pRightButton, final int pMouseX, final int pMouseY) {

		setActiveScrew(pMouseX, pMouseY);
		super.startHandleDrag(pShiftDown, pRightButton, pMouseX, pMouseY);
	}

	@Override
	protected void endHandleDrag(final boolean pShiftDown) {
		// The drag is finished first, then the tip is clamped to the allowed length and the active
		// screw cleared.
		super.endHandleDrag(pShiftDown);
		if (mScrewActive) {
			constrainScrewLength(mScrewCurrentlyActive);
			unsetActiveScrew();
		}
	}

	@Override
	protected void startBodyDrag(final boolean pShiftDown,
			final boolean pRightButton, final int pMouseX, final int pMouseY) {
		// With a screw active, a body drag moves that screw instead of the template; the start
		// point is the reference for the first delta.
		if (mScrewActive) {
			// just keep track of this body drag.
			recordInput(pMouseX, pMouseY);
		} else {
			super.startBodyDrag(pShiftDown, pRightButton, pMouseX, pMouseY);
		}
	}

	@Override
	protected void continueBodyDrag(final boolean pShiftDown,
			final int pMouseX,
			final int pMouseY) {

		if (mScrewActive) {
			// update the position of the handles
			int travelledX = pMouseX - mAxisXCoordinate;
			int travelledY = pMouseY - mAxisYCoordinate;
			moveHandle(getHeadHandle(mScrewCurrentlyActive),
					travelledX, travelledY);
			moveHandle(getTipHandle(mScrewCurrentlyActive),
					travelledX, travelledY);

			// Becomes the reference for the next increment.
			recordInput(pMouseX, pMouseY);
		} else {
			super.continueBodyDrag(pShiftDown, pMouseX, pMouseY);
		}
	}

	@Override
	protected void endBodyDrag(final boolean pShiftDown) {
		if (mScrewActive) {
			// The length is not re-checked here because the body drag does not change it.
			unsetActiveScrew();
		} else {
			super.endBodyDrag(pShiftDown);
		}
	}

	private void showMainScrewProperties(final ScrewFixScrew pScrew,
			final int pMouseX, final int pMouseY) {
		updatePropertiesDialog(pScrew);
		ItemPropertiesDialog.getDialog().show(pMouseX, pMouseY);
	}

	private void showContextScrewProperties(final ScrewFixScrew pScrew,
			final int pMouseX, final int pMouseY) {

		updatePropertiesDialog(pScrew);
		getRightClickMenu().show(pScrew.getScrewProperties(), pMouseX, pMouseY);
	}

	private void updatePropertiesDialog(final ScrewFixScrew pScrew) {
		ItemPropertiesDialog pi = ItemPropertiesDialog.getDialog();
		pi.setDisplayItem(pScrew.getScrewProperties(), this);
	}

	/**
	 * This expects one of the ScrewFixScrew to have an equivalent property id
	 * to the property that changed.
	 *
	 * @param pPropertyChanged references to a ScrewFixScrewProperties.
	 */
	private void updateScrewProperties(
			final ScrewFixScrewProperties pPropertyChanged) {
		// find the screw that holds this property & apply changes.
		for (ScrewFixScrew screw : mScrews) {
			ScrewFixScrewProperties screwProps = screw.getScrewProperties();
			if (screwProps.equals(pPropertyChanged)) {
				final PropertyKey deleteKey =
						DisplayListItemProperties.ENTRY_KEY_DELETE;
				// A delete action removes the screw; any other change applies the diameter and
				// type to the screw figure.
				if (screwProps.isValueSet(deleteKey)
						&& ActionPropertyType.getValue(screwProps,
								deleteKey)) {
					removeScrew(screw);
				} else {
					ScrewFixFigure screwFigure =
							screw.getScrewFixScrewDisplay().getScrewFigure();
					screwFigure.setDiameter(screwProps.getDiameter());
					screwFigure.setScrewType(screwProps.getScrewType());
				}

				super.completeChange();
				// Stop here: removeScrew modifies mScrews, and continuing the for-each would throw
				// a ConcurrentModificationException.
				break;
			}
		}
	}

	private void updateAllScrewsMaxInsertionOrder() {
		// Every screw receives the current screw count as its insertion-order array, so this must
		// run whenever a screw is added or removed.
		int numberOfScrews = mScrews.size();
		for (ScrewFixScrew screw : mScrews) {
			ScrewFixScrewProperties screwProps = screw.getScrewProperties();
			screwProps.setInsertionOrders(
					new Integer[] {new Integer(numberOfScrews)},
					false);
		}
	}

	private void recordInput(final int pMouseX, final int pMouseY) {
		mAxisXCoordinate = pMouseX;
		mAxisYCoordinate = pMouseY;
	}

	private void moveHandle(final Handle pHandle, final double pDeltaX,
			final double pDeltaY) {
		DPoint screwHeadPosition = pHandle.getDisplayPoint();
		double newX = screwHeadPosition.getX() + pDeltaX;
		double newY = screwHeadPosition.getY() + pDeltaY;
		pHandle.setDisplayPoint(newX, newY);
	}

	/**
	 * Checks to see if the screw is longer than the maximum or shorter than
	 * the minimum length; if it is, the screw tip handle is moved along the
	 * screw axis to the exceeded limit.
	 *
	 * @param pScrew references a screw
	 */
	private void constrainScrewLength(final ScrewFixScrew pScrew) {
		assert pScrew != null;

		Scaling scaling = getView().getScaling();
		// The limits are minimum = diameter + 10 mm and maximum = 200 mm; for example, a 5 mm
		// diameter gives 15 to 200 mm. The length is compared after rounding to whole millimetres.
		double minScrewLengthInMM =
				pScrew.getScrewProperties().getDiameter() + 10;
		final double maxScrewLengthInMM = 200.0;

		long fileScrewLengthInMM = calculateScrewLength(pScrew, scaling);

		boolean exceedingMAX = fileScrewLengthInMM > maxScrewLengthInMM;
		boolean exceedingMIN = fileScrewLengthInMM < minScrewLengthInMM;
		if (exceedingMAX || exceedingMIN) {
			// get centred points & angle
			Handle headHandle = getHeadHandle(pScrew);
			Handle tipHandle = getTipHandle(pScrew);

			DPoint screwHead = headHandle.getDisplayPoint();
			DPoint screwTip = tipHandle.getDisplayPoint();

			// When head and tip coincide, the angle is undefined, so 0 is used.
			double screwAngle = Geometry.closeTo(screwHead, screwTip) ? 0
					: Geometry.angle(screwHead, screwTip);
			double newScrewLengthMM =
					exceedingMAX ? maxScrewLengthInMM : minScrewLengthInMM;
			double newScrewLengthPix = scaling.mmToPix(newScrewLengthMM);

			// Only the tip moves; the head keeps its place and the axis angle is kept.
			DPoint newTipPoint = Geometry.getPolarPoint(screwHead, screwAngle,
					newScrewLengthPix);

			// set tip at newScrewLength
			tipHandle.setDisplayPoint(newTipPoint);
		}
	}

	/**
	 * Updates the meter label with the text, 'length mm # insertion order'.
	 *
	 * @param pScrew a screw to display label
	 * @param pScaling scaling used for user space to millimetre conversions
	 */
	private void applyScrewMeterText(final ScrewFixScrew pScrew,
			final Scaling pScaling) {

		StringBuilder labelText = new StringBuilder();
		long screwLengthMM = calculateScrewLength(pScrew, pScaling);

		String insertionOrder =
				pScrew.getScrewProperties().getInsertionOrder();
		// For a length of 42 and order 2, the text is " 42", the acronym, then " #2 ". The order
		// part is omitted when no order is set or the order is unspecified.
		labelText.append(' ');
		labelText.append(screwLengthMM);
		labelText.append(Measurements.MILLIMETERS_ACRONYM);

		if (!insertionOrder.equals(ScrewInsertionOrderPropertyType.
				NO_ORDER_TEXT)
				&& !insertionOrder.equals(AbstractScrewProperties.
						UNSPECIFIED_ORDER.toString())) {
			labelText.append(' ');
			labelText.append('#');
			labelText.append(insertionOrder);
		}
		labelText.append(' ');

		MeterDisplay meter =
				pScrew.getScrewFixScrewDisplay().getDisplayMeter();

		meter.setText(labelText.toString());
	}

	/**
	 * Calculates the length of the screw which is the distance between the head
	 * and the tip converted to millimetres rounded to the nearest integer.
	 *
	 * @param pScrew the screw to measure
	 * @param pScaling scaling used for user space to millimetre conversions
	 *
	 * @return the length of the screw in millimetres.
	 */
	private long calculateScrewLength(final ScrewFixScrew pScrew,
			final Scaling pScaling) {

		Handle headHandle = getHeadHandle(pScrew);
		Handle tipHandle = getTipHandle(pScrew);

		// Measured between user points, not display points, and rounded with Math.round, so 14.5
		// mm reads as 15.
		double screwLengthUSR = Geometry.distance(headHandle.getUserPoint(),
				tipHandle.getUserPoint());
		double screwLengthMM = pScaling.usrToMm(screwLengthUSR);
		return Math.round(screwLengthMM);
	}

	/**
	 * Places the meter beyond the screw tip along the screw axis and angles
	 * the tip handle to the screw.
	 *
	 * @param pScrew the screw to calculate angles for
	 */
	private void angleMeterAndTip(final ScrewFixScrew pScrew) {
		DPoint screwHead = getHeadHandle(pScrew).getDisplayPoint();
		DPoint screwTip = getTipHandle(pScrew).getDisplayPoint();
		double screwAngle = Geometry.angle(screwHead, screwTip);

		MeterDisplay screwMeter =
				pScrew.getScrewFixScrewDisplay().getDisplayMeter();
		double meterWidth = screwMeter.getWidth();
		double halfMeterWidth = meterWidth / 2.0;
		double offset = 50.0;

		DPoint newLabelPoint;
		// For example, with a head-to-tip distance of 100 and a meter width of 80, the minor axis
		// is 150 and the major axis 190. Narrower meters sit 50 beyond the tip along the axis.
		if (meterWidth > 70.0) {
			// wide meters are placed on an ellipse so they clear the screw
			double minorAxis = Geometry.distance(screwHead, screwTip) + offset;
			double majorAxis = halfMeterWidth + minorAxis;
			newLabelPoint = ScrewUtils.polarEllipsePoint(screwHead, minorAxis,
					majorAxis, screwAngle);

		} else {
			newLabelPoint = Geometry.getPolarPoint(screwTip, screwAngle,
					offset);
		}

		getMeterHandle(pScrew).setDisplayPoint(newLabelPoint);

		// use the screwTip for an indicator for the side of the template.
		Handle tipHandle = getTipHandle(pScrew);
		// Orienting the tip handle to the axis makes it show which way the screw points.
		tipHandle.setDisplayAngle(screwAngle);
		tipHandle.setColor(getView().getCurrentLayerColor());
	}

	/**
	 * Sets a screw whose body was clicked as the screw active.
	 *
	 * @param pMouseX mouse x ordinate associated with the hit
	 * @param pMouseY mouse y ordinate associated with the hit
	 */
	private void setActiveScrew(final int pMouseX, final int pMouseY) {
		mScrewCurrentlyActive = findScrewAtLocation(pMouseX, pMouseY);
		// The flag always mirrors whether a screw was found; a miss clears any previous active
		// screw.
		mScrewActive = mScrewCurrentlyActive != null;
	}

	/**
	 * Clears the active screw and sets the active flag to be false.
	 *
	 */
	private void unsetActiveScrew() {
		mScrewCurrentlyActive = null;
		mScrewActive = false;
	}

	private ScrewFixScrew findScrewAtLocation(final int pMouseX,
			final int pMouseY) {

		boolean hitScrew = false;
		ScrewFixScrew activeScrew = null;
		// Searching from the last added screw makes the most recently added one win where screws
		// overlap. Returns null when nothing is hit.
		ListIterator<ScrewFixScrew> screwIter = mScrews.listIterator(
				mScrews.size());
		while (screwIter.hasPrevious()) {
			// check the screws from the last added to the first
			ScrewFixScrew screw = screwIter.previous();
			// check the tip handle first, then the screw body.
			Handle tipHandle = getTipHandle(screw);
			hitScrew = tipHandle.hitMe(pMouseX, pMouseY);

			if (!hitScrew) {
				ScrewFixFigure screwfigure =
						screw.getScrewFixScrewDisplay().getScrewFigure();
				hitScrew = screwfigure.getBounds(mHandles).contains(pMouseX,
						pMouseY);
			}

			if (hitScrew) {
				activeScrew = screw;
				break;
			}
		}
		return activeScrew;
	}

	/**
	 * Adds a screw of the specified type to the template. The screws
	 * position is determined by the current display side which dictates the
	 * side on which the screw is placed.
	 *
	 * @param pMouseX x ordinate used to position the screw
	 * @param pMouseY y ordinate used to position the screw
	 * @param pScrewType the screw type to display this screw as
	 */
	private void addScrew(final int pMouseX, final int pMouseY,
			final ScrewType pScrewType) {

		ScrewFixScrew screw = buildScrew(pScrewType);
		putScrewInInitialPosition(screw, pMouseX, pMouseY);
		mScrews.add(screw);

		// Runs after the add so the count includes the new screw.
		updateAllScrewsMaxInsertionOrder();
	}

	/**
	 * Adds a new screw object's handles and corresponding display
	 * figures to the prosthesis.
	 *
	 * @param pScrewType the screw type to display this screw as
	 *
	 * @return a new screw object with a screw fix screw display
	 */
	private ScrewFixScrew buildScrew(final ScrewType pScrewType) {
		DrawingModel figureModel = getDrawingModel();

		Handle headHandle = new Handle(figureModel);
		Handle tipHandle = new Handle(figureModel);
		Handle screwMeterHandle = new Handle(figureModel);

		// The head, tip and meter handles are added in this order as three consecutive slots;
		// removeScrew and removeHandlesFromArray rely on that layout.
		int headHandleIndex = addScrewHandle(headHandle);
		int tipHandleIndex = addScrewHandle(tipHandle);
		int meterHandleIndex = addScrewHandle(screwMeterHandle);

		// set handle properties
		headHandle.setVisible(false);
		// Only the tip handle is visible and draggable by itself; the head and meter follow body
		// drags and layout.
		headHandle.setInteractive(false);
		tipHandle.setDisplayStyle(Handle.PULLER_STYLE);
		screwMeterHandle.setVisible(false);

		ScrewFixScrewProperties screwProps = new ScrewFixScrewProperties(this);
		screwProps.addObserver(this);

		// The 5.0 diameter matches the figure diameter set in makeDefaultScrewDisplay.
		screwProps.setDiameter(5.0, false);
		screwProps.setAvaliableScrewTypes(
				ScrewFixConstants.VALID_SCREW_TYPES, false);
		screwProps.setScrewType(pScrewType, false);
		screwProps.setInsertionOrder(0, false);
		// The delete flag starts false so updateScrewProperties can test it on each change.
		screwProps.setEntry(ScrewFixScrewProperties.ENTRY_KEY_DELETE,
				Boolean.FALSE, false);

		ScrewFixScrewDisplay screwFigures = makeDefaultScrewDisplay(
				headHandleIndex, tipHandleIndex, meterHandleIndex,
				pScrewType);
		ScrewFixScrew screw = new ScrewFixScrew(headHandleIndex,
				tipHandleIndex, meterHandleIndex, screwProps, screwFigures);

		return screw;
	}

	/**
	 * Adds a screw handle to the template's handles.
	 *
	 * @param pHandle a handle to add
	 *
	 * @return the index at which the handle was added the handle array
	 */
	private int addScrewHandle(final Handle pHandle) {
		assert pHandle != null;

		// The returned index is read after addHandle, so it is the last slot of the array as it
		// stands then.
		addHandle(pHandle, mHandles.length - 1);
		return mHandles.length - 1;
	}

	private final ScrewFixScrewDisplay makeDefaultScrewDisplay(
			final int pHeadHandleIndex,
			final int pTipHandleIndex, final int pMeterHandleIndex,
			final ScrewType pScrewType) {
		Scaling scaling = getView().getScaling();

		final double screwDiameter = 5.0;
		ScrewFixFigure screwFigure = new ScrewFixFigure(pHeadHandleIndex,
				pTipHandleIndex, screwDiameter, pScrewType, scaling);

		MeterDisplay meterDisplay = new MeterDisplay();
		ScrewMeterFigure screwMeterFigure = new ScrewMeterFigure(
				pMeterHandleIndex, meterDisplay, this);
		LineFigure screwLabelConnector = new LineFigure(pTipHandleIndex,
				pMeterHandleIndex, true);
		// The connector starts in the same visibility state that draw last cached.
		screwLabelConnector.hide(!mMeterConnectingLinesVisible);

		mFigureList.addFigure(screwMeterFigure);
		mFigureList.addFigure(screwLabelConnector);
		mFigureList.addFigure(screwFigure);
		return new ScrewFixScrewDisplay(screwFigure, meterDisplay,
				screwMeterFigure, screwLabelConnector);
	}

	/**
	 * Sets the position of the screw so that it coincides with the display
	 * side. Both the screw head and the tips handles are placed at the pixel
	 * equivalent of 10 millimetres and 40 millimetres respectively from pixel
	 * position. The side dictates the horizontal direction the screw travels.
	 * The meter angles with the tip. Also the meter text is applied.
	 *
	 * @param pScrew the screw where the handles live
	 * @param pMouseX the horizontal pixel position of the mouse click
	 * @param pMouseY the vertical pixel position of the mouse click
	 */
	private void putScrewInInitialPosition(final ScrewFixScrew pScrew,
			final int pMouseX, final int pMouseY) {
		Scaling scaling = getView().getScaling();
		Side side = super.getDisplaySide();
		final double mmScalar = 10.0; // head offset
		final double tipMMScalar = 40.0;

		double headXComponent = scaling.mmToPix(mmScalar);
		double tipXComponent = scaling.mmToPix(tipMMScalar);

		int handleX;
		int handleXTip;
		// On the LEFT side, the head lies 10 mm right of the click and the tip 40 mm left of it;
		// on other sides this is mirrored. The screw is therefore 50 mm long, inside the 15 to 200
		// mm range for the default diameter.
		if (side == Side.LEFT) {
			handleX = (int) (pMouseX + headXComponent);
			handleXTip = (int) (pMouseX - tipXComponent);
		} else {
			handleX = (int) (pMouseX - headXComponent);
			handleXTip = (int) (pMouseX + tipXComponent);
		}
		final int handleY = pMouseY;

		getHeadHandle(pScrew).setDisplayPoint(handleX, handleY);
		getTipHandle(pScrew).setDisplayPoint(handleXTip, handleY);
		angleMeterAndTip(pScrew);
		applyScrewMeterText(pScrew, scaling);
	}

	/**
	 * Disposes of the screw object, removes the figures associated with
	 * the screw as well as the handles in the range between the screw head
	 * and the meter.
	 *
	 * @param pScrew screw to remove from the template
	 */
	private void removeScrew(final ScrewFixScrew pScrew) {
		// a screw's handles are contiguous, from the head to the meter.
		int firstHandleToRemove = pScrew.getHeadHandleIndex();
		int lastHandleToRemove = pScrew.getMeterHandleIndex();

		// Dispose first: disposeScrew looks up the handles through the screw's indices, which
		// would point at other handles once the array is compacted.
		disposeScrew(pScrew);

		removeHandlesFromArray(firstHandleToRemove, lastHandleToRemove);

		// screws navigate around the handles array by keeping a index into the
		// array. This is
		// all well and good until a handle (or more) is removed from the array.
		// When this
		// happens all the screws which occur after the removed handled will also
		// be disturbed
		// the following updates the indices so that they still match the
		// remaining handles
		adjustScrewHandleIndices(firstHandleToRemove);

		// Clears the active screw, which may be the removed one.
		updateAllScrewsMaxInsertionOrder();

		unsetActiveScrew();
	}

	private void disposeScrew(final ScrewFixScrew pScrew) {
		assert pScrew != null;

		// remove the screw from the screw list.
		mScrews.remove(pScrew);

		// ensure the screw's handles are no longer displayed
		getHeadHandle(pScrew).setVisible(false);
		getTipHandle(pScrew).setVisible(false);
		getMeterHandle(pScrew).setVisible(false);

		ScrewFixScrewDisplay figures = pScrew.getScrewFixScrewDisplay();
		// A screw may have no display attached; in that case only its handles are hidden.
		if (figures != null) {
			mFigureList.removeFigure(figures.getScrewFigure());
			mFigureList.removeFigure(figures.getScrewMeterFigure());
			mFigureList.removeFigure(figures.getConnectingLineFigure());
		}

		DisposeUtils.dispose(pScrew);
	}

	private void removeHandlesFromArray(final int pStartHandle,
			final int pEndHandle) {

		assert pStartHandle > 0;
		assert pEndHandle > 0;

		// copy every handle except the three belonging to the removed screw
		Handle[] newHandlesArray = new Handle[mHandles.length - 3];
		System.arraycopy(mHandles, 0, newHandlesArray, 0, pStartHandle);
		// When the removed screw's handles were the last in the array, nothing follows them to
		// copy.
		if (newHandlesArray.length > pStartHandle) {
			System.arraycopy(mHandles, pEndHandle + 1, newHandlesArray,
					pStartHandle, newHandlesArray.length - pStartHandle);
		}
		mHandles = newHandlesArray;
	}

	private void adjustScrewHandleIndices(final int pGreaterThanHead) {
		assert pGreaterThanHead > -1;
		// shift the indices of the screws after the removed one so they
		// still point at their own handles
		for (ScrewFixScrew screwItem : mScrews) {
			int headIndex = screwItem.getHeadHandleIndex();
			int tipIndex = screwItem.getTipHandleIndex();
			int meterIndex = screwItem.getMeterHandleIndex();

			// adjust screw to new positions
			if (headIndex > pGreaterThanHead) {
				headIndex -= 3;
				tipIndex -= 3;
				meterIndex -= 3;
				screwItem.setHandleIndices(headIndex, tipIndex, meterIndex);
			}
		}
	}

	private Handle getHeadHandle(final ScrewFixScrew pScrew) {
		return mHandles[pScrew.getHeadHandleIndex()];
	}

	private Handle getTipHandle(final ScrewFixScrew pScrew) {
		return mHandles[pScrew.getTipHandleIndex()];
	}

	private Handle getMeterHandle(final ScrewFixScrew pScrew) {
		return mHandles[pScrew.getMeterHandleIndex()];
	}
}
