/*
 * Places a trauma implant drawing over an x-ray view and lets the user move, size and rotate it,
 * and edit the screws in its holes. Two handles set the template's position and direction: the
 * movement handle and the end handle. A transform built from them maps the template's millimetre
 * space to the display, with scaling, rotation and flipping. For each hole in the current record,
 * a HoleBundle holds a screw figure, a label, a connector line and a block of four handles placed
 * after the template's own handles. Dragging the end handle picks the nearest record size.
 * Dragging a screw's head or tip picks a screw record from the prosthesis's screw database, and
 * the handles are then placed again from the screw spec. Changes to screw properties come back
 * through updateFromProperties, and subclasses supply the sizing field, the dragged measurement
 * and the head handle style.
 */
package com.dranora.ortho.trauma;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.FlexibilityState;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ScrewType;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewInsertionOrderPropertyType;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.WarningTextFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.ProsthesisTemplateFigure;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.manufacturer.TemplateProperties;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelectionUtils;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.templating.screws.ScrewUtils;
import com.dranora.ortho.trauma.bending.BentTemplateDBRecord;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.nails.IMNailProsthesis;
import com.dranora.ortho.trauma.plates.dhs.DHSProsthesis;
import com.dranora.ortho.trauma.screws.EmbeddedScrewFigure;
import com.dranora.ortho.trauma.screws.ScrewDatabase;
import com.dranora.ortho.trauma.screws.ScrewProperties;
import com.dranora.ortho.trauma.screws.ScrewSpec;
import com.dranora.templatedb.TemplateDrawing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Vector;

/**
 * Abstract class to generate and handle user interaction with procedure-specific templates which include complex figures, such as hip screws for intramedullary nails.
 */
public abstract class TraumaTemplate extends ProsthesisTemplate {
	/**
	 * Shared by all instances; ScrewLabelFigure reads its tooltip text from it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.ResBundle");

	private static final char SPACE = ' ';
	/**
	 * Put before the insertion order in a screw label, so order 3 appears as "#3".
	 */
	private static final char INSERTION_ORDER_MARKER = '#';
	/**
	 * Extra millimetres kept between the origin and end handles beyond the template's length in
	 * the field of interest. setDependentPoints and limitEndHandle both add it, so a 120 mm
	 * template puts the end handle 122 mm from the origin handle.
	 */
	public static final double MIN_RUBBER_BAND_LENGTH_MM = 2.;

	/**
	 * Index of the end handle that sets the template's direction. It is the last of the template's
	 * own handles: restoreToAction keeps indexes 0 to 4, and headHandleFromHandle treats any
	 * higher index as a screw handle.
	 */
	public static final int PROSTHESIS_END_HANDLE = 4;
	/**
	 * Offsets inside each screw's block of HANDLES_PER_SCREW handles. createScrewFigures adds the
	 * four handles in this order, and headHandleFromHoleNumber gives the start of the block. For
	 * hole number 2 the tip handle is STANDARD_HANDLE_COUNT + 2 * 4 + 3.
	 */
	private static final int SCREW_HEAD_HANDLE_OFFSET = 0;
	private static final int SCREW_HOLE_HANDLE_OFFSET = 1;
	private static final int SCREW_LABEL_HANDLE_OFFSET = 2;
	private static final int SCREW_TIP_HANDLE_OFFSET = 3;
	private static final int HANDLES_PER_SCREW = 4;
	/**
	 * Field ids and criteria are passed together to ScrewDatabase.selectByFields. The value array
	 * given with them must have the same length and order, as selectScrewFromMeasurements does
	 * with {holeDiam, screwLength}.
	 */
	protected static final int[] SELECTION_FIELDS_NO_MIN = {10306, 10302};
	protected static final int[] SELECTION_FIELDS_WITH_MIN_THREAD = {10306, 10302, 10301};
	protected static final int[] SELECTION_CRITERIA_NO_MIN = {0, -1};
	protected static final int[] SELECTION_CRITERIA_WITH_MIN = {0, -1, -1};
	/**
	 * Returned by getInitialScrewLength when the screw database gives no screw for the type and
	 * hole diameter.
	 */
	private static final float DEFAULT_SCREW_LENGTH = 30.f;

	/**
	 * Whether a template figure has been set for the prosthesis.
	 */
	private boolean				mInserted;

	/**
	 * Whether the current body drag rotates the template.
	 */
	transient private boolean	mRotating;

	// Holes of the current template record; the map keeps every hole seen so far, hidden when not in the template.
	private transient Set<HoleBundle>	mCurrentHoles = new HashSet<HoleBundle>();
	/**
	 * Bundles are keyed by ProsthesisHole and are only removed in dispose. A hole that comes back
	 * in a later record reuses its figures and handle block. The size of the map also gives
	 * createScrewFigures the number of the next free handle block.
	 */
	private transient Map<ProsthesisHole,HoleBundle> mHoleToHoleFigureMap = new HashMap<ProsthesisHole,HoleBundle>();

	/**
	 * Reused by getTemplateToDisplayTransform, which rebuilds its contents on every call.
	 */
	transient private AffineTransform mTemplateToDisplayTransform;
	/**
	 * Length of the record last chosen by dragging the end handle. It starts as NaN, and NaN never
	 * equals a float, so the first size chosen in continueHandleDrag is always applied.
	 */
	transient private float mPrevRecordLength = Float.NaN;
	/**
	 * Bundle whose screw is being dragged from startBodyDrag through continueBodyDrag; null means
	 * the body drag moves or rotates the template instead.
	 */
	transient private HoleBundle		mDraggingHoleFigure = null;
	/**
	 * Display offset from the press point to the screw head handle, set by startMoveScrew so the
	 * head keeps its distance from the pointer while moving.
	 */
	transient private DDimension mScrewMoveOffset = new DDimension();
	/**
	 * Set by handleClick to the bundle whose screw or label took the click, and cleared at the
	 * start of each click and in dispose.
	 */
	transient private HoleBundle mRecentlyHitHole = null;

	/**
	 * The template record currently displayed.
	 */
	transient private TraumaDBRecord mDbRec;

	public TraumaTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
		super(view, assemblyName, prosthesis);
	}

	public TraumaTemplate() {
		super();
	}

	/**
	 * Id of the record field the template is sized by. setDependentPoints and limitEndHandle read
	 * the template's length from it, and continueHandleDrag snaps the end handle drag to the
	 * record values in this field.
	 */
	public abstract int getFieldOfInterest();

	/**
	 * Called during an end handle drag to write the dragged measurement into the spec;
	 * continueHandleDrag then reads it back under getFieldOfInterest.
	 */
	public abstract void fillMeasurementsOfInterest(ProsthesisSpec spec);

	/**
	 * Returns the live set, not a copy. It holds only the bundles of the current record's holes
	 * and is null after dispose.
	 */
	public final Set getHoles() {
		return mCurrentHoles;
	}

	/**
	 * The hole must already have a bundle from createScrewFigures; the map is keyed by the
	 * template hole's ProsthesisHole, not by the TemplateHole itself.
	 */
	protected EmbeddedScrewFigure getScrewFigure(TemplateHole pHole) {
		HoleBundle foundHole = mHoleToHoleFigureMap.get(pHole.getProsthesisHole());
		return foundHole.getScrewFigure();
	}

// -------------------------------------------- ProsthesisTemplate Methods -----------------------------------------------

	public double getScale() {
		// Converts a million millimetres and divides back down, giving pixels per millimetre with
		// less rounding than converting 1 mm. If mmToPix(1.0e6) returns 3.2e6, the scale is 3.2.
		return getView().getScaling().mmToPix(1.0e6) / 1.0e6;
	}

	/**
	 * No offset here, but templateToDisplayTransform and userToMeta both translate by it, so an
	 * override shifts where the drawing sits in both transforms.
	 */
	public DPoint getOffset() {
		return new DPoint();
	}

	public UPoint getOffsetU() {
		return new UPoint();
	}

	/**
	 * The origin handle serves as the reference point.
	 */
	public UPoint getRefPoint() {
		return mHandles[ORIGIN_POINT_HANDLE].getUserPoint();
	}

	@Override
	public void positionFigure(UPoint originPoint, double refAngle) {
		// After the superclass places the figure, the end handle is swung to the new reference
		// angle about the rotation handle and keeps its distance. This turns the template rather
		// than stretching it: an end handle 80 units from the rotation point stays 80 units away,
		// along getRefAngle().
		super.positionFigure(originPoint, refAngle);
		UPoint rot = mHandles[ROTATION_POINT_HANDLE].getUserPoint();
		Handle endH = mHandles[PROSTHESIS_END_HANDLE];
		double dist = Geometry.distance(rot, endH.getUserPoint());
		// A zero distance would put the end handle on the rotation point and leave no angle, so 1
		// user unit is used instead.
		if (dist == 0.0) dist = 1.0;
		endH.setUserPoint(Geometry.getPolarPoint(rot, getRefAngle(), dist));
	}

	public List<HolePosition> getHolePositions(OVTransform toUser) {
		return getHolePositions(toUser, true);
	}

	public List<HolePosition> getHolePositions(OVTransform toUser, boolean ignoreScrews) {
		// Unwraps any chain of bent records down to the unbent one. bentRecord is set to the
		// outermost record, mDbRec, so bent positions come from the shape being shown. With
		// ignoreScrews, no prosthesis is passed and hole locations are computed without screws.
		TraumaDBRecord bentRecord = null;
		TraumaDBRecord originalRecord = mDbRec;
		while (originalRecord instanceof BentTemplateDBRecord) {
			bentRecord = mDbRec;
			originalRecord = (TraumaDBRecord) ((BentTemplateDBRecord) originalRecord).getOriginalRecord();
		}
		TraumaProsthesis pros = null;
		if (!ignoreScrews) {
			pros = (TraumaProsthesis)getProsthesis();

		}
		// The orientation to the x-ray is read once here and used for both the unbent and the bent
		// hole locations.
		return getHolePositions(pros, toUser, getOrientationToXRay(), originalRecord, bentRecord);
	}

	/**
	 * Calculates lists of template hole locations.  Returns a List of instances of {@link HolePosition} which give hole position in desired user space.
	 *
	 * @param prosthesis The prosthesis whose screws are used for the hole locations, or null to ignore screws.
	 * @param toUser The transform from template space to the desired user space.
	 * @param pros2xray The orientation to the x-ray detector.
	 * @param originalRecord The unbent template record. May be null.
	 * @param bentRecord The bent template record, or null if the template is not bent.
	 * @return A List of instances of the HolePosition class which contain template hole coordinates.
	 */
	private static List<HolePosition> getHolePositions(TraumaProsthesis prosthesis, OVTransform toUser, Orientation pros2xray, TraumaDBRecord originalRecord, TraumaDBRecord bentRecord) {
		// Returns an empty list when there is no record or the record has no holes.
		List<HolePosition> positions = new ArrayList<HolePosition>();
		if (originalRecord != null) {
			List originalHoles = originalRecord.getHoles();
			if (originalHoles != null) {
				Iterator bentIterator = null;
				if (bentRecord != null) {
					bentIterator = bentRecord.getHoles().iterator();
				}
				Iterator originalIterator = originalHoles.iterator();
				while (originalIterator.hasNext()) {
					TemplateHole origHole = (TemplateHole)originalIterator.next();
					// With no prosthesis the screw is null. The same screw spec is used for both
					// the unbent and the bent location of a hole.
					ScrewSpec screw = (prosthesis == null) ? null : prosthesis.getScrew(origHole.getProsthesisHole());
					UPoint locUU = toUser.transform(origHole.getLocation(pros2xray, screw), new UPoint());
					HolePosition pos = new HolePosition(locUU.getX(), locUU.getY(), origHole);
					// Holes of the two records are paired by list position. If the bent record has
					// fewer holes, the remaining positions get no bent position and
					// getBentPosition returns null for them.
					if (bentIterator != null && bentIterator.hasNext()) {
						TemplateHole bentHole = (TemplateHole)bentIterator.next();
						UPoint bentUU = toUser.transform(bentHole.getLocation(pros2xray, screw), new UPoint());
						pos.setBentPosition(bentUU);
					}
					positions.add(pos);
				}
			}
		}
		return positions;
	}

	public TemplateDrawing getOriginalDrawing() {
		// Follows getOriginalRecord through every bent layer, so a template bent twice still gives
		// the drawing of the first, unbent record.
		TraumaDBRecord unbentRecord = mDbRec;
		while (unbentRecord instanceof BentTemplateDBRecord) {
			unbentRecord = (TraumaDBRecord) ((BentTemplateDBRecord)unbentRecord).getOriginalRecord();
		}
		if (unbentRecord != null) {
			return unbentRecord.getDrawing();
		}
		else {
			return null;
		}
	}
// -------------------------------------------- Update and Display Methods -----------------------------------------------

	/**
	 * Updates the template and its screws after a change to their properties.
	 *
	 * @param source        the source of the properties change
	 * @param arg           the properties that changed
	 */
	@Override
	public void updateFromProperties(Observable source, Object arg) {
		 super.updateFromProperties(source, arg);
		 // Changes to the template's or the prosthesis's own properties only mark this template
		 // changed. Any other source is matched against each current hole's screw properties.
		 Prosthesis prosthesis = getProsthesis();
		 ItemProperties prosthesisProperties = (prosthesis == null ? null : getProsthesis().getProperties());
		 if (getProperties() == arg || prosthesisProperties == arg) {
			 setChanged();
		} else {
			if (mCurrentHoles != null) {
				updateHolesFromProperties(arg);
			}

		}
	 }

	private void updateHolesFromProperties(Object arg) {
		// Only holes whose ScrewProperties object is the changed one, that are in the template and
		// that have a screw record, are updated. Each getScrew call also registers this template
		// as an observer of the screw's properties.
		Iterator holeIterator = mCurrentHoles.iterator();
		while (holeIterator.hasNext()) {
			HoleBundle fHole = (HoleBundle)holeIterator.next();
			TraumaDBRecord screwRecord = fHole.getRecord();
			ScrewSpec sp = getScrew(fHole.getProsthesisHole());
			ScrewProperties screwProperties = sp.getScrewProperties();
			if (fHole.isContainedInTemplate() && screwProperties == arg && screwRecord != null) {
				 ScrewType.ScrewOption newScrewOption = screwProperties.getScrewOption();
				 EmbeddedScrewFigure screwFigure = fHole.getScrewFigure();
				 ScrewType.ScrewOption figureScrewOption = screwFigure.getScrewOption();
				 float screwRecordLength = screwRecord.getFieldMeasureAsFloat(SCREW_LENGTH_ID);
				 float holeDiam = fHole.getTemplateHole().getDiameter();
				 // A new screw option picks a record of that option with the old record's length
				 // and the hole's diameter. The spec then takes that record's length and, when the
				 // record gives one, its head diameter. The figure takes the new option even when
				 // no record is found.
				 if (!newScrewOption.equals(figureScrewOption)) {
					TraumaDBRecord newScrewRecord = selectScrewFromMeasurements(newScrewOption, screwRecordLength, holeDiam);
					if (newScrewRecord != null) {
						fHole.setRecord(newScrewRecord);
						screwFigure.setDBRecord(newScrewRecord);
						float newRecordLength = newScrewRecord.getFieldMeasureAsFloat(SCREW_LENGTH_ID);
						if (!Geometry.closeTo(sp.getLength(), newRecordLength)) {
							sp.setLength(newRecordLength);
						}
						float headDiamFromDB = newScrewRecord.getFieldMeasureAsFloat(SCREW_DIAM_ID);
						if (headDiamFromDB != -32159.0F) sp.setDiameter(headDiamFromDB); // keep the current diameter if the record has none
					}
					screwFigure.setScrewOption(newScrewOption);
				} else {
					// With the option unchanged, only views other than the series' current view
					// re-select, and only for a sideways hole whose spec length no longer matches
					// its record. The record is then picked by the spec's length.
					if (getView() != getView().getSeries().getCurrentView()) {
						if (!Geometry.closeTo(sp.getLength(), screwRecordLength)) {
							if (fHole.getTemplateHole().isHoleSideways(getOrientationToXRay())) {
								TraumaDBRecord newScrewRecord = selectScrewFromMeasurements(figureScrewOption, sp.getLength(), holeDiam);
								fHole.setRecord(newScrewRecord);
								screwFigure.setDBRecord(newScrewRecord);
								if (newScrewRecord != null) sp.setLength(newScrewRecord.getFieldMeasureAsFloat(SCREW_LENGTH_ID));
							}
						 }
					}
				}
				// The label text and the changed flag are refreshed for the matched hole whichever
				// branch ran.
				setScrewLabelContent(fHole);
				setChanged();
			 }
		 }
	}

	@Override
	public void positionFigureFromWizard() {
	}

	/**
	 * Builds template-to-display, then pre-concatenates display-to-user, so points go template,
	 * then display, then user. If the display transform cannot be inverted, the error is logged
	 * and a new identity transform is returned instead of t2u.
	 */
	public OVTransform templateToUserTransform(OVTransform t2u) {
		try {
			 if (t2u == null) {
				t2u = new OVTransform();
			} else {
				t2u.setToIdentity();
			}
			AffineTransform display2User = getView().getScaling().getToDisplayTransform().createInverse();
			templateToDisplayTransform(t2u);
			t2u.preConcatenate(display2User);
			return t2u;
		 } catch (NoninvertibleTransformException ex) {
			Log.reportException("TraumaTemplate.templateToUserTransform(), AffineTransform failure", ex);
			return new OVTransform();
		 }

	}

	/**
	 * The operations are concatenated, so a template point is first flipped in x if needed, then
	 * shifted by getOffset, scaled to pixels with y inverted, rotated, and finally moved to the
	 * movement handle. The rotation is the head-to-end angle plus a quarter turn. It is skipped
	 * when the two handles coincide. With a scale of zero or less the transform stays identity.
	 */
	public void templateToDisplayTransform(AffineTransform t2d) {
		if (t2d == null) {
			t2d = new AffineTransform();
		} else {
			t2d.setToIdentity();
		}
		double scale = getScale();

		if (scale > 0) {
			DPoint ref = mHandles[MOVEMENT_POINT_HANDLE].getDisplayPoint();
			t2d.translate(ref.x, ref.y);

			// Compute prosthesis orientation

			DPoint end = mHandles[PROSTHESIS_END_HANDLE].getDisplayPoint();
			if (!Geometry.closeTo(ref, end)) {
				t2d.rotate(Geometry.angle(ref, end) + (Math.PI / 2));
			}
			t2d.scale(scale, -scale);

			DPoint offset = getOffset();
			t2d.translate(offset.x, offset.y);
			boolean flip = templateSpaceIsFlipped();
			if (flip) {
				t2d.scale(-1, 1);
			}
		}
	}

	public OVTransform userToMeta() {
		// Builds the reverse path of templateToDisplayTransform in user units. A point is moved so
		// the movement handle is the origin, rotated back by the head-to-end angle plus a quarter
		// turn, scaled to millimetres with y inverted, shifted by the negated offset and, if the
		// template space is flipped, mirrored in x. The translate added last is applied to a point
		// first.
		OVTransform toHole = new OVTransform();
		boolean flip = templateSpaceIsFlipped();
		if (flip) {
			toHole.scale(-1, 1);
		}
		UPoint offset = getOffsetU();
		toHole.translate(-offset.x, -offset.y);
		// Millimetres per user unit: if mmToUsr(1.e6) gives 2.e6 user units, the scale is 0.5 mm
		// per user unit.
		double scale = 1.e6 / getView().getScaling().mmToUsr(1.e6);
		toHole.scale(scale, -scale);
		UPoint ref = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
		UPoint end = mHandles[PROSTHESIS_END_HANDLE].getUserPoint();
		if (!Geometry.closeTo(ref, end)) {
			double ang = -Geometry.angle(ref, end) - (Math.PI / 2 + 0);
			toHole.rotate(ang);
		}
		toHole.translate(-ref.x, -ref.y);
		return toHole;
	}

	/**
	 * The same instance is returned every time and rebuilt in place, so a caller that keeps it
	 * sees new values after the next call.
	 */
	public AffineTransform getTemplateToDisplayTransform() {
		if (mTemplateToDisplayTransform == null) {
			mTemplateToDisplayTransform = new AffineTransform();
		 }
		templateToDisplayTransform(mTemplateToDisplayTransform);
		return mTemplateToDisplayTransform;
	}

	@Override
	public void updateFigures(boolean refreshEditorPanel) {
		super.updateFigures(refreshEditorPanel);

		try {
			// With rotatingProsthesis true, screw handles are placed straight from the screw specs
			// without the drag-side checks.
			updateScrewPositions(getTemplateToDisplayTransform(), true);
		 } catch (NoninvertibleTransformException ex) {
			Log.reportException(ex);
		 }
	 }

	public void setLocation(UPoint loc) {
		// Moves the movement handle to loc and moves the end handle by the same vector, keeping
		// length and direction. Head (10,10), end (10,60) and loc (30,20) give end (30,70).
		// setDerived then recomputes the angle, the figure and the screws.
		Handle headHandle = mHandles[MOVEMENT_POINT_HANDLE];
		Handle tailHandle = mHandles[PROSTHESIS_END_HANDLE];
		UVector h2e = new UVector(headHandle.getUserPoint(), tailHandle.getUserPoint());
		headHandle.setUserPoint(loc);
		tailHandle.setUserPoint(h2e.add(loc));
		setDerived();
	}

	protected boolean templateSpaceIsFlipped() {
		// Starts from needsFlip for the current record and toggles once for each matching rule, so
		// two matches cancel. DHS and IM nail prostheses get only the single inversion. Other
		// prostheses toggle when seen from the right or posterior, then by x-ray view and
		// laterality. For example, needsFlip false, viewed anterior, AP view and a right procedure
		// toggle nothing and give false.
		boolean flip = needsFlip(mDbRec);
		Prosthesis prosthesis = getProsthesis();
		if (prosthesis instanceof DHSProsthesis || prosthesis instanceof IMNailProsthesis) {
			flip = !flip;				// DHS and IM nail templates are drawn the other way round
		}
		else {
			TemplatingView view = getView();
			Orientation prosToView = prosthesis.getOrientationToView(view);
			if (prosToView == Orientation.RIGHT || 	prosToView == Orientation.POSTERIOR) {
				flip = !flip;
			}
			if (view.getCurrentXrayBodyAxis() == BodyAxis.TRANSVERSE) {
				XrayView xrayView = view.getCurrentXrayView();
				boolean procIsRight = prosthesis.getProcedureLaterality() == ProcedureLaterality.RIGHT;
				if (xrayView == XrayView.ML && !procIsRight || xrayView == XrayView.LM && procIsRight || xrayView == XrayView.RL) {
					flip = !flip;
				}
			}
			else {
				boolean xrayIsAP = view.getCurrentXrayView() == XrayView.AP;
				boolean procIsRight = prosthesis.getProcedureLaterality() == ProcedureLaterality.RIGHT;
				if (xrayIsAP && !procIsRight || !xrayIsAP && procIsRight) {
					flip = !flip;
				}
			}
		}
		return flip;
	}
	// -------------------------------------------- Protected Methods -----------------------------------------------

	@Override
	protected void setupProperties() {
		// TraumaProperties is built around this template; getProperties() is compared by identity
		// in updateFromProperties.
		setProperties(new TraumaProperties(this));
	}

	@Override
	protected void rememberRecord(TemplateDBRecord record) {
		// The cast throws for records of other types when assertions are off; later size, hole and
		// flip lookups need a TraumaDBRecord.
		assert (record instanceof TraumaDBRecord);
		mDbRec = (TraumaDBRecord)record;
	}

	protected TraumaDBRecord getDBRecord() {
		return mDbRec;
	}

	// -------------------------------------------- Figure Methods -----------------------------------------------

	@Override
	protected Boundary updateBounds() {
		// Screws and assistance elements are both included by default.
		return updateBounds(true);
	}

	@Override
	protected Boundary updateBounds(boolean includeAssistanceElements) {
		return updateBounds(true, includeAssistanceElements);
	}

	protected Boundary updateBounds(boolean includeScrews, boolean includeAssistanceElements) {
		// Nothing is added unless there are figures and the scaling's calibrated status is not 1.
		// setDerived runs first so handles and screw positions are current. Each contained hole's
		// boundary is stored in mScrewBoundary, which isLocked, startBodyDrag and handleClick use
		// for hit tests.
		Boundary boundary = new Boundary();

		if (mFigureList != null && mFigureList.size() > 0 && getView().getScaling().getCalibratedStatus() != 1) {
			setDerived();
			boundary.addBoundary(getVisibleHandleBounds());

			if (getTraumaFigureFromFigureList() != null && includeScrews) {
				Iterator<HoleBundle> holeIterator = mCurrentHoles.iterator();
				Orientation pros2xray = getOrientationToXRay();
				AffineTransform toDsply = getTemplateToDisplayTransform();
				while (holeIterator.hasNext()) {
					HoleBundle fHole = holeIterator.next();
					if (fHole.isContainedInTemplate()) {
						// A hole without a screw is bounded by a circle of the hole's diameter in
						// pixels, centred on the hole. A 5 mm hole at 3 pixels per mm gives a 15
						// pixel circle.
						if (fHole.getScrewFigure().getType() == ScrewType.NONE) {
							 TemplateHole tHole = fHole.getTemplateHole();
							ProsthesisHole prosHole = fHole.getProsthesisHole();
							ScrewSpec screw = ((TraumaProsthesis)getProsthesis()).getScrew(prosHole);
							MPoint holeCenterMM = tHole.getLocation(pros2xray, screw);
							Point2D dHoleCenter = toDsply.transform(holeCenterMM, new Point2D.Double());
							double minHoleDiam = tHole.getDiameter() * getScale();
							Shape emptyHole = new Ellipse2D.Double(dHoleCenter.getX() - minHoleDiam / 2, dHoleCenter.getY() - minHoleDiam / 2, minHoleDiam, minHoleDiam);
							fHole.mScrewBoundary = new Boundary(emptyHole);
						} else {
								 fHole.mScrewBoundary = fHole.getScrewFigure().getBounds(mHandles);
						}
						// The tip handle's hot region is added so that a press on the tip handle
						// also counts as a hit on that screw.
						fHole.mScrewBoundary.addShape(mHandles[headHandleFromHole(fHole) + SCREW_TIP_HANDLE_OFFSET].getHotRegion());
						 boundary.addBoundary(fHole.mScrewBoundary);
					}
				}
			}
			Iterator i = mFigureList.iterator();
			while (i.hasNext()) {
				Boundary subBound = null;
				Figure curr = (Figure)i.next();
				if (curr instanceof TraumaTemplateFigure) {
					TraumaTemplateFigure subFig = (TraumaTemplateFigure)curr;
					Shape shape = null;
					// Assistance elements decide between the figure's full boundary and its active
					// display boundary.
					if (includeAssistanceElements) {
						shape = subFig.getBoundary();
					} else {
						shape = subFig.getActiveDisplayBoundary();
					}
					Rectangle rect = shape.getBounds();
					// A rectangle at the origin with no width or height counts as no bounds and
					// adds nothing.
					if (rect.getX() > 0 || rect.getY() > 0 || rect.getWidth() > 0 || rect.getHeight() > 0) {
						subBound = new Boundary(shape);
					}
				}
				else if (includeScrews && curr instanceof ScrewLabelFigure) {
					ScrewLabelFigure screwFigure = (ScrewLabelFigure) curr;
					// Labels add their bounds only while their measures are shown, matching draw.
					if (screwFigure.getMeasuresVisible()) {
						subBound = new Boundary(screwFigure.getLabelBounds());
					}
				}
				else if (curr instanceof WarningTextFigure) {
					subBound = new Boundary(((WarningTextFigure)curr).getShape(mHandles));
				}

				if (subBound != null) {
					 boundary.addBoundary(subBound);
				 }
			}
		}
		return boundary;
	}

	@Override
	protected void setDependentPoints(boolean flipped) {
		// Once a figure is inserted and the scaling's calibrated status is not 1, the end handle's
		// distance from the origin handle is clamped. It is at least the template length plus 2
		// mm, which also applies when the distance is NaN. It is at most the largest field value
		// among records that match the other selections. Otherwise the end handle is set 0.1 user
		// units from the origin handle at an angle of -pi/2.
		super.setDependentPoints(flipped);

		if (mDbRec != null) {
			TemplatingView view = getView();
			Scaling scale = view.getScaling();
			Handle refH = mHandles[ORIGIN_POINT_HANDLE];
			Handle endH = mHandles[PROSTHESIS_END_HANDLE];
			UPoint endPoint;
			if (mInserted && scale.getCalibratedStatus() != 1) {
				int fieldOfInterest = getFieldOfInterest();
				float templateLengthMm = mDbRec.getFieldMeasureAsFloat(fieldOfInterest);
				double handleSeparationMm = Geometry.distance(refH.getMmPoint(),
																							endH.getMmPoint());
				// Example: a 120 mm template with handles 100 mm apart is pushed out to 122 mm;
				// handles 300 mm apart with a largest record of 240 mm are pulled back to 240 mm.
				if (handleSeparationMm < templateLengthMm + MIN_RUBBER_BAND_LENGTH_MM ||
															Double.isNaN(handleSeparationMm)) {
					handleSeparationMm = templateLengthMm + MIN_RUBBER_BAND_LENGTH_MM;
				} else {
					Prosthesis prosthesis = getProsthesis();
					List<TemplateDBRecord> matchingRecords = matchingRecords(prosthesis, fieldOfInterest, view);

					// With no matching record, or none with a value of zero or more, largest stays
					// NaN. Any comparison with NaN is false, so the separation is left unchanged.
					float largest = Float.NaN;
					for (Iterator<TemplateDBRecord> i = matchingRecords.iterator(); i.hasNext(); ) {
						TemplateDBRecord nextRecord = i.next();
						float nextValue = nextRecord.getFieldMeasure(fieldOfInterest);
						if (nextValue >= 0 && (Float.isNaN(largest) || nextValue > largest)) {
							largest = nextValue;
						}
					}
					if (handleSeparationMm > largest) {
						handleSeparationMm = largest;
					}
				}
				double handleSeparationU = scale.mmToUsr(handleSeparationMm);
				UPoint ref = refH.getUserPoint();
				endPoint = Geometry.getPolarPoint(ref, getRefAngle(), handleSeparationU);
				endH.setUserPoint(endPoint);
			} else {
				UPoint end = Geometry.getPolarPoint(refH.getUserPoint(), -Math.PI / 2, .1);
				endH.setUserPoint(end);
			}
		}
	}

	private static List<TemplateDBRecord> matchingRecords(Prosthesis prosthesis, int fieldOfInterest, TemplatingView view) {
		// Only the prosthesis's first component is searched. The selection spec has the field of
		// interest set to DONT_CARE, so every size in that field that fits the other selections is
		// returned, in part-list order.
		int componentID = prosthesis.getComponentID(prosthesis.getComponents()[0].getIdString());
		Vector allRecords = prosthesis.getTemplateDB().getPartList(componentID);
		TemplateSelections selections = prosthesis.getProcedureData().getTemplateSelections();
		ProsthesisSpec spec = selections.getFilledProsthesisSpec(prosthesis, TemplateSelectionUtils.getBodyAxis(prosthesis, view));
		spec.setField(fieldOfInterest, DONT_CARE);
		List<TemplateDBRecord> matchingRecords = new ArrayList<TemplateDBRecord>();
		 for (Iterator i = allRecords.iterator(); i.hasNext();) {
			TemplateDBRecord rec = (TemplateDBRecord)i.next();
			if (rec.matches(spec)) {
				matchingRecords.add(rec);
			}
		}
		 return matchingRecords;
	}

	@Override
	protected void setDerived() {
		// The head-to-end angle becomes the reference angle. The figure is placed again at the
		// movement handle, and the end handle's display angle is set to the negated angle.
		// Coincident handles throw and skip the placing, but the screws are still updated.
		super.setDerived();

		Handle endHandle = mHandles[PROSTHESIS_END_HANDLE];
		UPoint head = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
		UPoint tail = endHandle.getUserPoint();
		try {
			double refAng = Geometry.angle(head, tail);
			positionFigure(mHandles[MOVEMENT_POINT_HANDLE].getUserPoint(), refAng);
			endHandle.setDisplayAngle(-refAng);
		} catch (IdenticalPointsException ex) {
			// tolerate this
		}
		updateAllScrews();
	}

	@Override
	protected void buildHandlesList() {
		// The end handle is shown as a puller in the templates' handle list.
		super.buildHandlesList();
		Handle endHandle = mHandles[PROSTHESIS_END_HANDLE];
		endHandle.setVisible(true);
		endHandle.setDisplayStyle(Handle.PULLER_STYLE);
	}

	@Override
	public boolean isLocked(int hitX, int hitY) {
		// Screw handles being dragged never lock. With no drag in progress, a hit outside the
		// active template figure but inside a contained screw's boundary does not lock either. All
		// other hits are decided by the superclass.
		boolean hitScrew = false;
		if (mDragHandleIndex >= headHandleFromHoleNumber(0) && mDragHandleIndex < mHandles.length) {
			hitScrew = true;
		} else if (mDragHandleIndex == -1) {
			for (Iterator<Figure> i= mFigureList.iterator(); i.hasNext(); ) {
				 Figure curr = i.next();
				if (curr instanceof TraumaTemplateFigure) {
					TraumaTemplateFigure subFig = (TraumaTemplateFigure)curr;
					Shape shape = subFig.getActiveDisplayBoundary();
					if (shape != null && !shape.contains(hitX, hitY)) {
						Iterator holeIterator = mCurrentHoles.iterator();
						while (holeIterator.hasNext()) {
							HoleBundle fHole = (HoleBundle)holeIterator.next();
							if (fHole.isContainedInTemplate() && fHole.mScrewBoundary.contains(hitX, hitY)) {
								hitScrew = true;
								break;
							}
						}
					 }
				 }
			}
		}
		return hitScrew ? false : super.isLocked(hitX, hitY);
	}

	@Override
	protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		// The first screw constraint is applied at drag start. The drag type comes from the
		// handle's offset in its block: head or tip, while the hole and label handles give NONE.
		super.startHandleDrag(shiftDown, rightButton, hitX, hitY);
		if (mDragHandleIndex != PROSTHESIS_END_HANDLE && mDragHandleIndex >= headHandleFromHoleNumber(0) && mDragHandleIndex < mHandles.length) {
			HoleBundle fHole = holeFromHeadHandleN(mDragHandleIndex);
			if (fHole != null) {
				constrainScrew(fHole, findScrewDragType(fHole, mDragHandleIndex));
			}
		}
	}

	private ScrewDragType findScrewDragType(HoleBundle fHole, int handleIndex) {
		// Example: the handle at the block start plus 3 is the tip, so TIP is returned; plus 1 or
		// 2 gives NONE.
		int handleNum = handleIndex - headHandleFromHole(fHole);
		ScrewDragType dragType = ScrewDragType.NONE;
		if (handleNum == SCREW_HEAD_HANDLE_OFFSET) {
			dragType = ScrewDragType.HEAD;
		 } else if (handleNum == SCREW_TIP_HANDLE_OFFSET) {
			dragType = ScrewDragType.TIP;
		 }
		return dragType;
	}

	@Override
	protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
		super.continueHandleDrag(shiftDown, hitX, hitY);
		// The superclass has already moved the dragged handle, so each case reacts to the new
		// handle position.
		switch (mDragHandleIndex) {
		// The movement point is the template's own head handle; nothing is done beyond the
		// superclass move.
		case MOVEMENT_POINT_HANDLE:
			break;
		 case PROSTHESIS_END_HANDLE:
			Prosthesis prosthesis = getProsthesis();
			ProcedureData procedureData = prosthesis.getProcedureData();
			TemplateSelections selections = prosthesis.getProcedureData().getTemplateSelections();
			// The spec is filled from the current selections and then from the dragged handles by
			// fillMeasurementsOfInterest.
			ProsthesisSpec spec = selections.getFilledProsthesisSpec(prosthesis, TemplateSelectionUtils.getBodyAxis(prosthesis, getView()));
			fillMeasurementsOfInterest(spec);

			int fieldOfInterest = getFieldOfInterest();
			float draggedValue = spec.getFieldMeasure(fieldOfInterest);
			spec.setField(fieldOfInterest, DONT_CARE);
			List<TemplateDBRecord> matchingRecords = matchingRecords(prosthesis, fieldOfInterest, getView());
			 if (matchingRecords != null && matchingRecords.size() >= 1) {
				TemplateDBRecord closestUndersizeRec = null;
				TemplateDBRecord closestOversizeRec = null;
				float currentUndersizeDistFromDrag = Float.NaN;
				float currentOversizeDistFromDrag = Float.NaN;
				// Picks the record at or below the dragged value with the smallest gap; only when
				// none exists is the smallest record above it used. With records 180, 200 and 220,
				// a drag to 205 picks 200 and a drag to 170 picks 180. An exact match counts as
				// undersize.
				for (Iterator<TemplateDBRecord> i = matchingRecords.iterator(); i.hasNext(); ) {
					TemplateDBRecord nextRecord = i.next();
					float nextDistFromDrag = nextRecord.getFieldMeasure(fieldOfInterest) - draggedValue;
					if (nextDistFromDrag <= 0) {
						if (Float.isNaN(currentUndersizeDistFromDrag) || nextDistFromDrag > currentUndersizeDistFromDrag) {
							closestUndersizeRec = nextRecord;
							currentUndersizeDistFromDrag = nextDistFromDrag;
						}
					} else {
						if (Float.isNaN(currentOversizeDistFromDrag) || nextDistFromDrag < currentOversizeDistFromDrag) {
							closestOversizeRec = nextRecord;
							currentOversizeDistFromDrag = nextDistFromDrag;
						}
					}
				}
				TemplateDBRecord closestRec = null;
				if (closestUndersizeRec != null) {
					closestRec = closestUndersizeRec;
				} else if (closestOversizeRec != null) {
					closestRec = closestOversizeRec;
				}

				if (closestRec != null) {
					float recordLength = closestRec.getFieldMeasure(fieldOfInterest);
					// Only a change of size adds a manual selection and refreshes this
					// prosthesis's templates in every view, so dragging within one size does not
					// repeat that work.
					if (recordLength != mPrevRecordLength) {
						mPrevRecordLength = recordLength;
						procedureData.getTemplateSelections().addSelection(prosthesis, fieldOfInterest, closestRec.getField(fieldOfInterest), SelectorType.MANUAL);
						Series.getCurrentSeries().getViewList().updateProsthesisTemplates(prosthesis);
					 }
				}
			 }
			break;
		 default:
			// Screw handles are re-constrained on every move, as in startHandleDrag.
			if (mDragHandleIndex >= headHandleFromHoleNumber(0) && mDragHandleIndex < mHandles.length) {
				HoleBundle fHole = holeFromHeadHandleN(mDragHandleIndex);
				if (fHole != null) {
					constrainScrew(fHole, findScrewDragType(fHole, mDragHandleIndex));
				}

			}
			 break;
		 }
	 }

	@Override
	protected void endHandleDrag(boolean shiftDown) {
		// The index is read before the superclass call so the check uses the handle that was
		// dragged; limitEndHandle itself acts only once mDragHandleIndex is negative.
		int handleN = mDragHandleIndex;
		super.endHandleDrag(shiftDown);
		if (handleN == PROSTHESIS_END_HANDLE || handleN == MOVEMENT_POINT_HANDLE) {
			limitEndHandle();
		 }
	}

	@Override
	protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		// A screw is only hit outside the master figure's boundary, or when there is no master
		// figure. The first contained bundle whose boundary holds the point wins, in the set's
		// iteration order.
		mDraggingHoleFigure = null;
		TraumaTemplateFigure masterFig = getTraumaFigureFromFigureList();
		if (masterFig == null || !masterFig.getBoundary().contains(hitX, hitY)) {
			Iterator<HoleBundle> holeIterator = mCurrentHoles.iterator();
			while (holeIterator.hasNext()) {
				HoleBundle fHole = holeIterator.next();
				if (fHole.isContainedInTemplate() && fHole.mScrewBoundary.contains(hitX, hitY)) {
					mDraggingHoleFigure = fHole;
					break;
				}
			}
		}
		if (mDraggingHoleFigure != null) {
			startMoveScrew(mDraggingHoleFigure, hitX, hitY);

		} else {
			// A bent record blocks both moving and rotating the template, though screws can still
			// be dragged.
			boolean tempRotnRestriction = (mDbRec instanceof BentTemplateDBRecord);
			if (!tempRotnRestriction) {
				// Shift or the right button rotates, any other press moves the reference point.
				mRotating = shiftDown || rightButton;
				if (mRotating) {
					startRotate(hitX, hitY);
				} else {
					startMoveRef(hitX, hitY);
				}
			}
		}
	}

	@Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		boolean tempRotnRestriction = (mDbRec instanceof BentTemplateDBRecord);
		// Screw drags are not affected by the bent-record block.
		if (mDraggingHoleFigure != null) {
			moveScrew(mDraggingHoleFigure, hitX, hitY);
		} else if (!tempRotnRestriction) {
			if (mRotating) {
				rotate(hitX, hitY);
			} else {
				moveRef(hitX, hitY);
			}
		}
	}

	@Override
	protected void endBodyDrag(boolean shiftDown) {
		// A rotating drag ends with endRotate; any other body drag ends through the superclass.
		if (mRotating) {
			endRotate();
		} else {
			super.endBodyDrag(shiftDown);
		}
	}

	protected void startMoveScrew(HoleBundle fHole, int hitX, int hitY) {
		// Stores the press point's offset from the head handle: head at (100,50) and a press at
		// (104,47) give (4,-3), so moving the pointer to (120,60) later puts the head at (116,63).
		int headHandleN = headHandleFromHole(fHole) + SCREW_HEAD_HANDLE_OFFSET;
		DPoint headLoc = mHandles[headHandleN].getDisplayPoint();
		mScrewMoveOffset.width = hitX - headLoc.x;
		mScrewMoveOffset.height = hitY - headLoc.y;
	}

	protected void moveScrew(HoleBundle fHole, int hitX, int hitY) {
		int headHandleN = headHandleFromHole(fHole) + SCREW_HEAD_HANDLE_OFFSET;
		// The head is placed at the pointer less the stored offset, and the whole screw is then
		// constrained as a BODY drag.
		mHandles[headHandleN].setDisplayPoint(hitX - mScrewMoveOffset.width, hitY - mScrewMoveOffset.height);
		constrainScrew(fHole, ScrewDragType.BODY);
	}

	@Override
	protected void handleClick(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		// Empty holes are tried first. The next step runs only for clicks outside the master
		// figure: the hit handle's block is looked up first, and then the screw boundaries and
		// label bounds of the contained holes. A click no screw takes goes to the superclass.
		mRecentlyHitHole = null;
		boolean handled = false;
		Iterator<HoleBundle> holeIterator1 = mCurrentHoles.iterator();
		while (holeIterator1.hasNext()) {
			HoleBundle fHole = holeIterator1.next();
			ScrewSpec screw = getScrew(fHole.getProsthesisHole());
			// This pass matches only holes whose screw type is NONE, inside their circle from
			// updateBounds.
			if (screw.getType() == ScrewType.NONE && fHole.isContainedInTemplate() && fHole.mScrewBoundary.contains(hitX, hitY)) {
				mRecentlyHitHole = fHole;
				handled = handleClickOnScrew(shiftDown, rightButton, hitX, hitY, mRecentlyHitHole);
				break;
			}
		}
		if (!handled) {
			TraumaTemplateFigure masterFig = getTraumaFigureFromFigureList();
			if (masterFig != null && !masterFig.getBoundary().contains(hitX, hitY)) {
				int hitHandleN = hitHandle(hitX, hitY);
				// headHandleFromHandle gives -1 for the template's own handles; otherwise it gives
				// the start of the screw handle's block.
				HoleBundle fHole = holeFromHeadHandleN(headHandleFromHandle(hitHandleN));
				if (fHole == null) {
					Iterator<HoleBundle> holeIterator2 = mCurrentHoles.iterator();
					while (holeIterator2.hasNext()) {
						fHole = holeIterator2.next();
						if (fHole.isContainedInTemplate() && (fHole.mScrewBoundary.contains(hitX, hitY) || fHole.mScrewLabel.getLabelBounds().contains(hitX, hitY))) {
							mRecentlyHitHole = fHole;
							handled = handleClickOnScrew(shiftDown, rightButton, hitX, hitY, mRecentlyHitHole);
							break;
						 }
					}
				} else {
					mRecentlyHitHole = fHole;
					handled = handleClickOnScrew(shiftDown, rightButton, hitX, hitY, mRecentlyHitHole);
				 }
			 }
		}
		if (!handled) {
			super.handleClick(shiftDown, rightButton, hitX, hitY);
		}
	}

	protected boolean handleClickOnScrew(boolean shiftButton, boolean rightButton, int hitX, int hitY, HoleBundle fHole) {
		// Returns true only when the screw has properties. The properties dialog then shows them,
		// a right click also opens the context menu, and killIndicatorRoots runs.
		boolean handled = false;
		ScrewSpec screw = getScrew(fHole.getProsthesisHole());
		ScrewProperties properties = screw.getScrewProperties();
		if (properties != null) {
			handled = true;
			ItemPropertiesDialog.getDialog().setDisplayItem(properties, this);
			if (rightButton) {
				getRightClickMenu().show(properties, hitX, hitY);
			}
			killIndicatorRoots();
		}
		return handled;
	}

	public ScrewSpec getScrew(ProsthesisHole h) {
		// Each lookup registers this template as an observer of the screw's properties, which is
		// how changes reach updateFromProperties. The prosthesis must be a TraumaProsthesis.
		ScrewSpec screw = ((TraumaProsthesis)getProsthesis()).getScrew(h);
		screw.getScrewProperties().addObserver(this);
		return screw;
	}

	@Override
	protected void setFigure(TemplateDBRecord record, ProsthesisTemplateFigure fig, BodyAxis axis) {
	}

	@Override
	protected void setTraumaFigure(TemplateDBRecord record, TraumaTemplateFigure fig, BodyAxis axis) {
		// Marks the template inserted. It then drops holes whose laterality constraint equals the
		// procedure's laterality (RIGHT for a right procedure, otherwise LEFT), creates or reuses
		// screw bundles for the rest, and swaps in the configured figure. Finally it places the
		// end handle at the template length plus the margin; limitEndHandle runs even when the
		// record is not a TraumaDBRecord.
		assert (record instanceof TraumaDBRecord);
		TraumaProsthesis traumaProsthesis = (TraumaProsthesis)getProsthesis();
		mInserted = true;
		if (record instanceof TraumaDBRecord) {
		 	TraumaDBRecord tRecord = (TraumaDBRecord)record;
			ProcedureData procedureData = traumaProsthesis.getProcedureData();
			ProcedureLaterality bodySideProsthesisIsOn = procedureData.getUserSelection().getProcedureLaterality();
			ProcedureLaterality sideToIgnore = bodySideProsthesisIsOn == ProcedureLaterality.RIGHT ? ProcedureLaterality.RIGHT: ProcedureLaterality.LEFT;
			// The holes are copied so that removing them does not change the record's own list.
			List holes = new ArrayList(tRecord.getHoles());
			for (Iterator i = holes.iterator(); i.hasNext();) {
				TemplateHole tHole = (TemplateHole)i.next();
				if (tHole != null) {
					ProsthesisHole pHole = tHole.getProsthesisHole();
					if (pHole != null && pHole.getLateralityConstraint() == sideToIgnore) {
						i.remove();
					}
				}
			}
			TemplateHole[] newHoles = new TemplateHole[holes.size()];
			newHoles = (TemplateHole[])holes.toArray(newHoles);
			createScrewFigures(newHoles);
			fig.setParams(tRecord);
			replaceTraumaFigure(fig);
		}
		limitEndHandle();
	}

	private boolean getShowPlateHandles() {
		// Handles are hidden only when the prosthesis is seen neither from anterior nor posterior
		// and is bent.
		Orientation or = getProsthesis().getOrientationToView(getView());
		boolean sideways = or != Orientation.ANTERIOR && or != Orientation.POSTERIOR;
		return !sideways || getProsthesis().getFlexibilityState()!= FlexibilityState.BENT;
	}

	public TraumaTemplateFigure getTraumaFigureFromFigureList() {
		// Returns the first TraumaTemplateFigure in the list. replaceTraumaFigure puts an assembly
		// master at index 0, so the master is found first.
		TraumaTemplateFigure templateInFigureList = null;
		Iterator<Figure> figIterator= mFigureList.iterator();
		while (figIterator.hasNext()) {
			Figure figure = figIterator.next();
			if (figure instanceof TraumaTemplateFigure) {
				templateInFigureList = (TraumaTemplateFigure)figure;
				break;
			}
		}
		return templateInFigureList;
	}

	// -------------------------------------------- Screw Methods -----------------------------------------------

	protected void updateAllScrews() {
		// The first pass places each newly contained hole's handles once. Screw handles then
		// follow the template only while the movement or end handle is dragged, or no handle is.
		// Last, the visibility of handles, screws and connectors is set for every known hole.
		boolean rotatingProsthesis = mDragHandleIndex == PROSTHESIS_END_HANDLE;
		AffineTransform toDsply = getTemplateToDisplayTransform();
		if (toDsply != null) {
			Orientation pros2xray = getOrientationToXRay();
			Iterator<HoleBundle> holeIterator = mCurrentHoles.iterator();
			while (holeIterator.hasNext()) {
				HoleBundle fHole = holeIterator.next();
				// Set only once per bundle, so later template moves go through
				// updateScrewPositions. The tip handle is only placed here when the hole gives no
				// tip location; otherwise the next pass places it.
				if (!fHole.mHandlesInitiallyPositioned && fHole.isContainedInTemplate()) {
					fHole.mHandlesInitiallyPositioned = true;
					 int headHandlePosition = headHandleFromHole(fHole);
					TemplateHole tHole = fHole.getTemplateHole();
					ScrewSpec screwSpec = getScrew(tHole.getProsthesisHole());
					Point2D screwHeadLoc = tHole.calculateScrewHeadPosition(screwSpec, pros2xray);
					Point2D dHead = toDsply.transform(screwHeadLoc, new Point2D.Double());
					mHandles[headHandlePosition].setDisplayPoint(dHead.getX(), dHead.getY());
					Point2D screwHoleLoc = tHole.getLocation(pros2xray, screwSpec);
					Point2D dHole = toDsply.transform(screwHoleLoc, new Point2D.Double());
					mHandles[headHandlePosition + SCREW_HOLE_HANDLE_OFFSET].setDisplayPoint(dHole.getX(), dHole.getY());
					Point2D screwTipLoc = tHole.calculateScrewTipPosition(screwSpec, pros2xray);
					if (screwTipLoc == null) {
						mHandles[headHandlePosition + SCREW_TIP_HANDLE_OFFSET].setDisplayPoint(dHead.getX(), dHead.getY());
					 }
				}
			}
			if (mDragHandleIndex == MOVEMENT_POINT_HANDLE || mDragHandleIndex == PROSTHESIS_END_HANDLE || mDragHandleIndex == -1) {
				try {
					// During a screw handle drag this call is skipped, since constrainScrew places
					// the handles.
					boolean rotatingOrNonSelection = rotatingProsthesis || mDragHandleIndex == -1;
					updateScrewPositions(toDsply, rotatingOrNonSelection);
				} catch (NoninvertibleTransformException ex1) {
					Log.reportException("TraumaTemplate.updateScrews() transform is not invertable.", ex1);
				}
			}
			if (mCurrentHoles != null) {
				// Template handles are shown only when a trauma figure exists, the show property
				// is on, and getShowPlateHandles allows it.
				boolean templateFigureVisible = (getTraumaFigureFromFigureList() != null) &&
																				BooleanPropertyType.getValue(getProperties(), TemplateProperties.ENTRY_KEY_SHOW);
				boolean showPlateHandles = templateFigureVisible  && getShowPlateHandles();
				mHandles[MOVEMENT_POINT_HANDLE].setVisible(showPlateHandles);
				mHandles[PROSTHESIS_END_HANDLE].setVisible(showPlateHandles);
				Iterator<HoleBundle> knownHoleIterator = mHoleToHoleFigureMap.values().iterator();
				while (knownHoleIterator.hasNext()) {
					HoleBundle fHole = knownHoleIterator.next();
					if (!fHole.isContainedInTemplate()) {
						continue;
					}
					EmbeddedScrewFigure screwFigure = fHole.getScrewFigure();
					boolean screwTypeVisible = (screwFigure.getType() != ScrewType.NONE);
					boolean holeVisible = fHole.isContainedInTemplate();
					if (!templateFigureVisible) {
						holeVisible = false;
					}
					boolean sideways = fHole.getTemplateHole().isHoleSideways(pros2xray);
					screwFigure.setVisible(holeVisible);
					screwFigure.setSideways(sideways);
					// A sideways hole with a screw shows the head and tip handles and an opaque
					// connector. A sideways empty hole shows only the hole handle, and the label
					// handle is never shown. Hidden templates hide all of them.
					boolean tipAssemblyVisible = holeVisible && screwTypeVisible && sideways;
					boolean holeAssemblyVisible = holeVisible && !screwTypeVisible && sideways;
					float connectorTransparency = tipAssemblyVisible ? 1f : 0f;
					fHole.mScrewLabelConnector.setTransparency(connectorTransparency, connectorTransparency);
					int headHandleNumber = headHandleFromHole(fHole);
					Handle headH = mHandles[headHandleNumber];
					Handle holeH = mHandles[headHandleNumber + SCREW_HOLE_HANDLE_OFFSET];
					Handle labelH = mHandles[headHandleNumber + SCREW_LABEL_HANDLE_OFFSET];
					Handle tipH = mHandles[headHandleNumber + SCREW_TIP_HANDLE_OFFSET];
					headH.setVisible(tipAssemblyVisible);
					holeH.setVisible(holeAssemblyVisible);
					labelH.setVisible(false);
					tipH.setVisible(tipAssemblyVisible);
					try {
						 // The tip handle's display angle follows the head-to-tip direction,
						 // negated like the end handle's in setDerived.
						 double ang = Geometry.angle(headH.getUserPoint(), tipH.getUserPoint());
						tipH.setDisplayAngle(-ang);
					 } catch (IdenticalPointsException iex) {
						// head and tip coincide: leave the tip angle unchanged
					}
				}
			}
		}
	}

	@Override
	public void draw(VectorPad panel, Graphics g, boolean selected) {
		// Show screw labels and their connectors only for visible screws
		boolean templateFigureVisible = (getTraumaFigureFromFigureList() != null) &&
			BooleanPropertyType.getValue(getProperties(), TemplateProperties.ENTRY_KEY_SHOW);
		Iterator<HoleBundle> knownHoleIterator = mHoleToHoleFigureMap.values().iterator();
		while (knownHoleIterator.hasNext()) {
			HoleBundle fHole = knownHoleIterator.next();
			boolean screwTypeVisible = (fHole.getScrewFigure().getType() != ScrewType.NONE);
			boolean holeVisible = fHole.isContainedInTemplate();
			if (!templateFigureVisible) {
				holeVisible = false;
			}
			boolean labelVisible = holeVisible && screwTypeVisible &&
										getView().getMeasuresVisible();
			fHole.mScrewLabel.setMeasuresVisible(labelVisible);
			if (labelVisible) {
				if (!mFigureList.contains(fHole.mScrewLabelConnector)) {
					mFigureList.addFigure(fHole.mScrewLabelConnector);
				}
			} else {
				mFigureList.removeFigure(fHole.mScrewLabelConnector);
			}
			fHole.mScrewLabel.setMeasuresVisible(labelVisible);
		}
		super.draw(panel, g, selected);
	}

	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) throws java.io.IOException, ClassNotFoundException {
		// Only mInserted is written here; the hole bundles, record and transforms are transient
		// and are rebuilt from the prosthesis.
		super.saveObjectArchiveData(save);
		save.writeBoolean(mInserted, TRAUMA_TEMPLATE_INSERTED_ARC);
	}

	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		// Records are routed by class ID; only the inserted flag belongs to this class.
		switch(restore.getClassID()) {
		case TRAUMA_TEMPLATE_INSERTED_ARC:
			mInserted = restore.readBoolean();
			break;
		default:
			super.restoreObjectArchiveData(restore);	//snarfs all cases we don't care about
			break;
		}
	}

	@Override
	public void restoreToAction(Object view) {
		// The bundles are created again with their figures, so only indexes 0 to
		// PROSTHESIS_END_HANDLE are kept.
		Handle[] tmp = mHandles;
		 // keep only the template's own handles; screw handles are added again with the screw figures
		mHandles = new Handle[PROSTHESIS_END_HANDLE + 1];
		System.arraycopy(tmp, 0, mHandles, 0, PROSTHESIS_END_HANDLE + 1);
		super.restoreToAction(view);
	}

	private void createScrewFigures(TemplateHole[] newHoles) {
		// Rebuilds mCurrentHoles for the holes in order. A hole seen before reuses its bundle. A
		// new hole gets a screw spec length if it had none, a screw record, a figure, a connector,
		// a label and four handles. Bundles for holes outside the record stay in the map but are
		// hidden and their figures removed.
		mCurrentHoles.clear();
		Integer numHoles[] = { new Integer(newHoles.length) };
		for (int h = 0; h < newHoles.length; h++) {
			TemplateHole tHole = newHoles[h];
			ProsthesisHole pHole = tHole.getProsthesisHole();
			HoleBundle fHole = mHoleToHoleFigureMap.get(pHole);
			ScrewSpec screw = getScrew(pHole);
			if (fHole == null) {
				ScrewType.ScrewOption screwOption = screw.getScrewOption();
				ScrewType screwType = screwOption.getScrewType();
				float mmDiam = tHole.getDiameter();
				float screwLength = screw.getLength();
				// A zero length means the spec was never set. A starting length is taken from the
				// database for the screw type and hole diameter, and the head protrusion is
				// derived from it and the hole length.
				if (screwLength == 0) {
					screwLength = getInitialScrewLength(screwType, mmDiam);
					screw.setLength(screwLength);
					screw.setHeadProtrusion(ScrewSpec.getInitialProtrusion(screwType, tHole.getLength(), screwLength));
				}
				TraumaDBRecord screwRec = selectScrewFromMeasurements(screw.getScrewOption(), screwLength, mmDiam);
				float headDiamFromDB = screwRec == null ? -32159.0F : screwRec.getFieldMeasureAsFloat(SCREW_DIAM_ID);
				if (headDiamFromDB != -32159.0F) screw.setDiameter(headDiamFromDB); // keep the current diameter if the record has none
				// New bundles take the map's size as their number and so never share a block. With
				// two holes known, the third gets number 2 and its handles start at
				// STANDARD_HANDLE_COUNT + 8.
				int handleNumber = mHoleToHoleFigureMap.size();
				int firstHandle = headHandleFromHoleNumber(handleNumber);
				EmbeddedScrewFigure screwFigure = new EmbeddedScrewFigure(this,
					firstHandle + SCREW_HEAD_HANDLE_OFFSET, firstHandle + SCREW_TIP_HANDLE_OFFSET, mmDiam, screwOption);
				screwFigure.setDBRecord(screwRec);
				LineFigure mScrewLabelConnector = new LineFigure(firstHandle + SCREW_TIP_HANDLE_OFFSET, firstHandle + SCREW_LABEL_HANDLE_OFFSET);
				mScrewLabelConnector.setPaleDrawing(true);
				// The label starts with the screw length in millimetres; setScrewLabelContent then
				// replaces the text with the length and insertion order.
				String initialMeterDisplay = NumberParser.asString0(screwLength) + Measurements.MILLIMETERS_ACRONYM;
				ScrewLabelFigure screwLabel = new ScrewLabelFigure(this, firstHandle + SCREW_LABEL_HANDLE_OFFSET,
																														new MeterDisplay(initialMeterDisplay), screw.getScrewProperties());
				screwLabel.setColourAncestor(getColourManager());
				 fHole = new HoleBundle(handleNumber, tHole, screwRec, screwLabel, screwFigure, mScrewLabelConnector);
				mHoleToHoleFigureMap.put(pHole, fHole);
				 mFigureList.addFigure(screwFigure);
				 mFigureList.addFigure(mScrewLabelConnector);
				mFigureList.addFigure(screwLabel);
				setScrewLabelContent(fHole);
				// The four handles are added in the order of the offset constants (head, hole,
				// label, tip), which headHandleFromHole and the offset arithmetic rely on.
				Handle hHead = new Handle(getDrawingModel());
				setHeadHandleProperties(hHead);

				addHandle(hHead, mHandles.length - 1);
				Handle hHole = new Handle(getDrawingModel());
				hHole.setDisplayStyle(Handle.CROSS_CIRCLE_STYLE);
				addHandle(hHole, mHandles.length - 1);
				Handle hLabel = new Handle(getDrawingModel());
				hLabel.setVisible(false);
				addHandle(hLabel, mHandles.length - 1);
				Handle hTip = new Handle(getDrawingModel());
				hTip.setDisplayStyle(Handle.PULLER_STYLE);
				addHandle(hTip, mHandles.length - 1);
			} else {
				// A reused bundle takes the new record's TemplateHole, and its screw figure is
				// added back if an earlier record removed it.
				fHole.mTemplateHole = tHole;
				if (!mFigureList.contains(fHole.getScrewFigure())) {
					mFigureList.addFigure(fHole.getScrewFigure());
				}
			 }
			 fHole.mContainedInTemplate = true;
			 // Each current hole's screw properties are given the number of holes in this record.
			 screw.getScrewProperties().setInsertionOrders(numHoles, false);
			 mCurrentHoles.add(fHole);
		}
		// Bundles known from earlier records but missing from this one are marked not contained,
		// and their figures and all four handles are hidden.
		Set<HoleBundle> holesNotInThisTemplate = new HashSet<HoleBundle>(mHoleToHoleFigureMap.values());
		holesNotInThisTemplate.removeAll(mCurrentHoles);
		Iterator<HoleBundle> i = holesNotInThisTemplate.iterator();
		while(i.hasNext()) {
			HoleBundle fHole = i.next();
			fHole.mContainedInTemplate = false;
			fHole.getScrewFigure().setVisible(false);
			fHole.mScrewLabel.setMeasuresVisible(false);
			mFigureList.removeFigure(fHole.getScrewFigure());
			mFigureList.removeFigure(fHole.mScrewLabelConnector);
			int headHandleNumber = headHandleFromHole(fHole);
			mHandles[headHandleNumber + SCREW_HEAD_HANDLE_OFFSET].setVisible(false);
			mHandles[headHandleNumber + SCREW_HOLE_HANDLE_OFFSET].setVisible(false);
			mHandles[headHandleNumber + SCREW_LABEL_HANDLE_OFFSET].setVisible(false);
			mHandles[headHandleNumber + SCREW_TIP_HANDLE_OFFSET].setVisible(false);
		}
	}

	protected float getInitialScrewLength(ScrewType type, float holeDiameter) {
		// Selects screws of the type whose field 10306 matches the hole diameter under criterion
		// 0. findScrew then picks one by field 10302 with 102. With no result,
		// DEFAULT_SCREW_LENGTH (30 mm) is used.
		ScrewDatabase screwDB = ((TraumaProsthesis)getProsthesis()).getScrewDatabase();
		TraumaDBRecord[] matchingDiameterAndTypeScrews = screwDB.selectByFields(type,
																										new int[] {10306},
																										new float[] {holeDiameter},
																										new int[] {0});
		TraumaDBRecord medianLenghtScrew = screwDB.findScrew(matchingDiameterAndTypeScrews,
																												 10302,
																												 102);
		if (medianLenghtScrew == null) {
			return DEFAULT_SCREW_LENGTH;
		}
		return medianLenghtScrew.getFieldMeasureAsFloat(SCREW_LENGTH_ID);
	}

	protected float[] getMinMaxScrewLength(ScrewType type, float holeDiameter) {
		// The same selection as getInitialScrewLength, sorted on field 10302. The first and last
		// records' values are returned as a pair, or an empty array when nothing matches, which
		// updateHandlesFromScrew checks before clamping.
		ScrewDatabase screwDB = ((TraumaProsthesis)getProsthesis()).getScrewDatabase();
		TraumaDBRecord[] matchingDiameterAndTypeScrews = screwDB.selectByFields(type,
																										new int[] {10306},
																										new float[] {holeDiameter},
																										new int[] {0});
		TraumaDBRecord[] lengthSortedScrews = ScrewDatabase.sort(matchingDiameterAndTypeScrews,
																											10302, true);
		if (lengthSortedScrews.length > 0) {
			return new float[] {
				lengthSortedScrews[0].getFieldMeasureAsFloat(10302),
				lengthSortedScrews[lengthSortedScrews.length - 1].getFieldMeasureAsFloat(10302)
			};
		}
		return new float[] {};
	}

	/**
	 * Styles the head handle of each new screw block in createScrewFigures.
	 */
	protected abstract void setHeadHandleProperties(Handle headH);

	protected void updateScrewFromHandles(HoleBundle fHole, Orientation pros2xray,
																														 ScrewDragType dragType) {
		// Only sideways holes with a screw are updated. A tip or head drag computes a new length
		// from the handles, in template space, and snaps it to a database record, but only if the
		// dragged handle is on its allowed side of the hole. A body drag only sets the screw
		// protrusion from the head and tip.
		try {
			TemplateHole tHole = fHole.getTemplateHole();
			if (tHole.isHoleSideways(pros2xray)) {
				AffineTransform toDisplay = getTemplateToDisplayTransform();
				AffineTransform toTemplate = toDisplay.createInverse();
				ScrewSpec screw = getScrew(fHole.getProsthesisHole());
				if (screw.getType() != ScrewType.NONE) {
					int headHandleNumber = headHandleFromHole(fHole);
					Handle tipHandle = mHandles[headHandleNumber + SCREW_TIP_HANDLE_OFFSET];
					DPoint dTipH = tipHandle.getDisplayPoint();
					Point2D tTipH = toTemplate.transform(dTipH, new Point2D.Double());
					DPoint dHeadH = mHandles[headHandleNumber].getDisplayPoint();
					Point2D tHeadH = toTemplate.transform(dHeadH, new Point2D.Double());
					if (dragType == ScrewDragType.TIP || dragType == ScrewDragType.HEAD) {
						DPoint tHoleS = new DPoint(tHole.getLocation(pros2xray, screw));
						double axisAng = tHole.getInPlaneAngle(pros2xray);
						// The screw axis runs through the hole centre at the hole's in-plane
						// angle. The point 50 units back along it marks the tip side of the hole.
						DLine tScrewPlane = new DLine(tHoleS, axisAng);
						DPoint tPointTipSideOfHole = tScrewPlane.extend(-50.0);
						float draggedLength = Float.NaN;
						boolean handleCorrectSideOfHole = false;
						// A tip is valid on the tip side of the plane through the hole's far end,
						// half a hole length from the centre. A head is valid off the tip side of
						// the plane through the near end.
						if (dragType == ScrewDragType.TIP) {
							 DPoint tHoleEnd = tScrewPlane.extend(tHoleS, -tHole.getLength() / 2);
							DLine tHoleEndPlane = tScrewPlane.perpendicularThroughPoint(tHoleEnd);
							handleCorrectSideOfHole = tHoleEndPlane.sameSide(tPointTipSideOfHole, new DPoint(tTipH));
						} else {
							DPoint tHoleStart = tScrewPlane.extend(tHoleS, tHole.getLength() / 2);
							DLine tHoleStartPlane = tScrewPlane.perpendicularThroughPoint(tHoleStart);
							handleCorrectSideOfHole = !tHoleStartPlane.sameSide(tPointTipSideOfHole, new DPoint(tHeadH));
						 }
						if (handleCorrectSideOfHole) {
							draggedLength = fHole.getTemplateHole().calcLengthForNewScrewPosition(screw, tHeadH, tTipH, pros2xray);
						}
						if (!Float.isNaN(draggedLength) && handleCorrectSideOfHole) {
							 TraumaDBRecord record = selectScrewFromMeasurements(screw.getScrewOption(), draggedLength,
								 fHole.getTemplateHole().getDiameter());
							if (record != null) {
								fHole.setRecord(record);
								fHole.getScrewFigure().setDBRecord(record);
								float recordLength = record.getFieldMeasureAsFloat(SCREW_LENGTH_ID);
								// Only a real change of length updates the spec, sets protrusion
								// for head drags and notifies the screw's observers; a record of
								// the same length changes nothing else.
								if (!Geometry.closeTo(screw.getLength(), recordLength)) {
									screw.setLength(recordLength);
									if (dragType == ScrewDragType.HEAD) {
										tHole.setScrewProtrusion(screw, tHeadH, tTipH, pros2xray);
									}
									screw.getScrewProperties().notifyScrewPropertyObservers();
								}
							}
						}
					} else {
						tHole.setScrewProtrusion(screw, tHeadH, tTipH, pros2xray);
					}
				}
			 }
		 } catch (NoninvertibleTransformException ex) {
			Log.reportException(ex);
		 }
	}


	protected void updateScrewPositions(AffineTransform xf, boolean rotatingProsthesis) throws NoninvertibleTransformException {
		// The assert and the null check both guard xf; with assertions off a null transform does
		// nothing.
		assert (xf != null);

		if (xf != null) {
			Orientation pros2xray = getOrientationToXRay();
			for (Iterator holeIterator = mCurrentHoles.iterator(); holeIterator.hasNext();) {
				HoleBundle hole = (HoleBundle)holeIterator.next();
				// Only holes in the current record are placed; bundles left from earlier records
				// keep their handles where they were.
				if (hole.isContainedInTemplate()) {
					updateHandlesFromScrew(hole, xf, pros2xray, rotatingProsthesis, ScrewDragType.NONE);
				}
			}
		}
	}

	protected static int swapSide(int side) {
		// Swaps 3 and 4; any other value gives 0.
		switch (side) {
		case 3:
			return 4;
		case 4:
			return 3;
		default:
			return 0;
		}
	}

	protected int headHandleFromHole(HoleBundle fHole) {
		// Gives the index of the hole's head handle, which is the start of its four-handle block.
		return headHandleFromHoleNumber(fHole.mHandleNumber);
	}

	private int headHandleFromHoleNumber(int holeNumber) {
		// Example: hole number 3 starts at STANDARD_HANDLE_COUNT + 12.
		return STANDARD_HANDLE_COUNT + holeNumber * HANDLES_PER_SCREW;
	}

	protected HoleBundle holeFromHeadHandleN(int handleN) {
		// Integer division maps any handle of a block to its hole number, so STANDARD_HANDLE_COUNT
		// + 6 (a label handle) gives hole 1. Only contained bundles match; if several did, the
		// last one in the map's order is kept.
		int handleNum = (handleN - STANDARD_HANDLE_COUNT) / HANDLES_PER_SCREW;
		HoleBundle holeMatchingHandleNumber = null;
		Iterator<HoleBundle> holeIterator = mHoleToHoleFigureMap.values().iterator();
		while (holeIterator.hasNext()) {
			HoleBundle fHole = holeIterator.next();
			if (fHole.isContainedInTemplate() && fHole.mHandleNumber == handleNum) {
				holeMatchingHandleNumber = fHole;
			}
		}
		return holeMatchingHandleNumber;
	}

	protected int headHandleFromHandle(int handleN) {
		// Returns -1 for the template's own handles. Otherwise it drops the offset inside the
		// block: STANDARD_HANDLE_COUNT + 11 has remainder 3 and gives STANDARD_HANDLE_COUNT + 8.
		int headHandleN = -1;
		if (handleN > PROSTHESIS_END_HANDLE) {
			int remainder = (handleN - STANDARD_HANDLE_COUNT) % HANDLES_PER_SCREW;
			headHandleN = handleN - remainder;
		}
		return headHandleN;
	}

	protected int screwHandleCount() {
		// Counts every handle after the template's own ones, four per bundle ever created.
		return mHandles.length - (PROSTHESIS_END_HANDLE + 1);
	}

	protected void constrainScrew(HoleBundle draggedHoleFigure, ScrewDragType dragType) {
		// The spec is first updated from the dragged handles, and the handles are then placed
		// again from the updated spec. This snaps them to the chosen record length and keeps them
		// on the screw axis.
		Orientation pros2Xray = getOrientationToXRay();
		updateScrewFromHandles(draggedHoleFigure, pros2Xray, dragType);
		updateHandlesFromScrew(draggedHoleFigure, getTemplateToDisplayTransform(),
												 pros2Xray, false, dragType);
	 }

	@Override
	public void setExplicitColor(Color c) {
		 // Besides the superclass colour, only the tip handles of the current holes take the
		 // colour.
		 super.setExplicitColor(c);
		 Iterator holeIterator1 = mCurrentHoles.iterator();
		 while (holeIterator1.hasNext()) {
			HoleBundle fHole = (HoleBundle)holeIterator1.next();
			int headHandleNumber = headHandleFromHole(fHole);
			mHandles[headHandleNumber + SCREW_TIP_HANDLE_OFFSET].setColor(c);
		}
	}

	private void limitEndHandle() {
		// Acts only while no handle is dragged. The end handle is put at the template's length
		// plus MIN_RUBBER_BAND_LENGTH_MM along the reference angle, and a point with an infinite
		// coordinate is not applied.
		if (mDbRec != null && mDragHandleIndex < 0) {
			float templateLengthMm = mDbRec.getFieldMeasureAsFloat(getFieldOfInterest());
			Scaling scale = getView().getScaling();
			Handle refH = mHandles[ORIGIN_POINT_HANDLE];
			Handle endH = mHandles[PROSTHESIS_END_HANDLE];
			UPoint endPoint;
			double handleSeparationMm = templateLengthMm + MIN_RUBBER_BAND_LENGTH_MM;
			double handleSeparationU = scale.mmToUsr(handleSeparationMm);
			UPoint ref = refH.getUserPoint();
			endPoint = Geometry.getPolarPoint(ref, getRefAngle(), handleSeparationU);
			if (!Double.isInfinite(endPoint.x) && !Double.isInfinite(endPoint.y)) {
				 endH.setUserPoint(endPoint);
			}
		}
	}

	private void updateHandlesFromScrew(HoleBundle fHole, AffineTransform toDisplay, Orientation pros2xray, boolean movingProsthesis, ScrewDragType screwDragType) {
		// Places a contained hole's handles from its screw spec. In a hole that is not sideways,
		// head and label sit at the head position and the record is re-selected from the spec
		// length. In a sideways hole, locking screws get their angle re-applied, the hole handle
		// is placed and the tip and label follow the screw. During a head or tip drag the dragged
		// end is held on its side and the length is kept within database limits.
		TemplateHole tHole = fHole.getTemplateHole();
		ScrewSpec screw = getScrew(tHole.getProsthesisHole());
		if (fHole.isContainedInTemplate()) {
			int headN = headHandleFromHole(fHole);
			Handle hLabel = mHandles[headN + SCREW_LABEL_HANDLE_OFFSET];
			Handle hHead = mHandles[headN];
			Point2D tHeadS = tHole.calculateScrewHeadPosition(screw, pros2xray);
			DPoint dHeadS = new DPoint(toDisplay.transform(tHeadS, new Point2D.Double()));
			if (tHole.isHoleSideways(pros2xray)) {
				double screwAngle = tHole.getScrewAngle(screw, pros2xray);
				TraumaDBRecord screwRec = fHole.getRecord();
				if (screwRec != null) {
					ScrewProperties properties = screw.getScrewProperties();
					if (properties != null && properties.getScrewOption().getScrewType() != ScrewType.NONE) {
						ScrewType.ScrewOption typeFromRecord = properties.getScrewOption();
						// Only locking screw types write the computed angle back to the hole.
						if (typeFromRecord.getScrewType().isLocking()) {
							tHole.setScrewAngle(screwAngle, screw, pros2xray);
						 }
					 }
				}
				Handle hHole = mHandles[headN + SCREW_HOLE_HANDLE_OFFSET];
				Handle hTip = mHandles[headN + SCREW_TIP_HANDLE_OFFSET];
				DPoint tHoleS = new DPoint(tHole.getLocation(pros2xray, screw));
				DPoint dHoleS = new DPoint(toDisplay.transform(tHoleS, new Point2D.Double()));
				hHole.setDisplayPoint(dHoleS);
				Point2D tTipLoc = tHole.calculateScrewTipPosition(screw, pros2xray);
				DPoint tTipS = tTipLoc == null ? null : new DPoint(tTipLoc);
				// With no tip location, the tip and label handles sit on the head.
				if (tTipS == null) {
					 hTip.setDisplayPoint(dHeadS);
					hLabel.setDisplayPoint(dHeadS);
				} else {
					double angleS;
					double dScrewLength;
					DPoint dTipS = new DPoint(toDisplay.transform(tTipS, new Point2D.Double()));
					angleS = Geometry.angle(dHeadS, dTipS);
					dScrewLength = Geometry.distance(dHeadS, dTipS);
					boolean handleCorrectSideOfHole = true;
					// Side checks and clamping apply only to a user's tip or head drag, not while
					// the template moves or during a body drag.
					if (!movingProsthesis && screwDragType != ScrewDragType.NONE && screwDragType != ScrewDragType.BODY) {
						DLine tScrewPlane = new DLine(tHoleS, tHole.getInPlaneAngle(pros2xray));
						DPoint tPointTipSideOfHole = tScrewPlane.extend(-50.0);
						DPoint dPointTipSideOfHole = new DPoint(toDisplay.transform(tPointTipSideOfHole, new Point2D.Double()));
						if (screwDragType == ScrewDragType.TIP) {
							DPoint tHoleEnd = tScrewPlane.extend(tHoleS, -tHole.getLength() / 2);
							DLine tHoleEndPlane = tScrewPlane.perpendicularThroughPoint(tHoleEnd);
							DPoint dHoleEndPlaneA = new DPoint(toDisplay.transform(tHoleEndPlane.getStartPoint(), new Point2D.Double()));
							DPoint dHoleEndPlaneB = new DPoint(toDisplay.transform(tHoleEndPlane.getEndPoint(), new Point2D.Double()));
							DLine dHoleEndPlane = new DLine(dHoleEndPlaneA, dHoleEndPlaneB);
							handleCorrectSideOfHole = dHoleEndPlane.sameSide(dPointTipSideOfHole, hTip.getDisplayPoint());
							DLine dHeadPlane = new DLine(dHeadS, dTipS).perpendicularThroughPoint(dHeadS);
							// On the allowed side, the length is the tip handle's distance from
							// the plane through the head. On the wrong side, the distance to the
							// hole's far end is used if longer, so the tip stays past the hole.
							if (handleCorrectSideOfHole) {
								dScrewLength = dHeadPlane.distance(hTip.getDisplayPoint());
							} else {
								DPoint dHoleEnd = new DPoint(toDisplay.transform(tHoleEnd, new Point2D.Double()));
								double restrictedLength = dHeadPlane.distance(dHoleEnd);
								if (restrictedLength > dScrewLength) {
									dScrewLength = restrictedLength;
								}
							}
						} else if (screwDragType == ScrewDragType.HEAD) {
							DPoint tHoleStart = tScrewPlane.extend(tHoleS, tHole.getLength() / 2);
							DLine tHoleStartPlane = tScrewPlane.perpendicularThroughPoint(tHoleStart);
							DPoint dHoleStartPlaneA = new DPoint(toDisplay.transform(tHoleStartPlane.getStartPoint(), new Point2D.Double()));
							DPoint dHoleStartPlaneB = new DPoint(toDisplay.transform(tHoleStartPlane.getEndPoint(), new Point2D.Double()));
							DLine dHoleStartPlane = new DLine(dHoleStartPlaneA, dHoleStartPlaneB);
							handleCorrectSideOfHole = !dHoleStartPlane.sameSide(dPointTipSideOfHole, hHead.getDisplayPoint());
							DLine dTipPlane = new DLine(dHeadS, dTipS).perpendicularThroughPoint(dTipS);
							// A head on the allowed side sets the length from the plane through
							// the tip. Otherwise the distance from that plane to the hole's near
							// end is used if longer.
							if (handleCorrectSideOfHole) {
								dScrewLength = dTipPlane.distance(hHead.getDisplayPoint());
							} else {
								DPoint dHoleStart = new DPoint(toDisplay.transform(tHoleStart, new Point2D.Double()));
								double restrictedLength = dTipPlane.distance(dHoleStart);
								if (restrictedLength > dScrewLength) {
									dScrewLength = restrictedLength;
								}
							}
						 }
						 // Database limits are converted to pixels. With a 20 to 60 mm range at 3
						 // pixels per mm, lengths are clamped to 60 to 180 pixels.
						 float[] minMaxLengthMM = getMinMaxScrewLength(screw.getType(), tHole.getDiameter());
						 if (minMaxLengthMM.length > 0) {
							Scaling sm = getView().getScaling();
							double dMinScrewLength = sm.mmToPix(minMaxLengthMM[0]);
							double dMaxScrewLength = sm.mmToPix(minMaxLengthMM[1]);
							if (dScrewLength < dMinScrewLength) {
								 dScrewLength = dMinScrewLength;
							} else if (dScrewLength > dMaxScrewLength) {
								dScrewLength = dMaxScrewLength;
							}
						}
						// A head drag keeps the tip and puts the head at the new length back along
						// the axis, or at its computed place if on the wrong side. Other cases
						// keep the head handle and move the tip along the axis.
						if (screwDragType == ScrewDragType.HEAD) {
							if (handleCorrectSideOfHole) {
								DPoint dHeadNew = Geometry.getPolarPoint(dTipS, angleS + Math.PI, dScrewLength);
								hHead.setDisplayPoint(dHeadNew);
							} else {
								hHead.setDisplayPoint(dHeadS);
							}
						} else {
							DPoint dTipNew = Geometry.getPolarPoint(hHead.getDisplayPoint(), angleS, dScrewLength);
							hTip.setDisplayPoint(dTipNew);
							hHead.setDisplayPoint(dHeadS);
						}
					} else {
						DPoint dTipNew = Geometry.getPolarPoint(hHead.getDisplayPoint(), angleS, dScrewLength);
						hTip.setDisplayPoint(dTipNew);
						hHead.setDisplayPoint(dHeadS);
					}
					DPoint headPoint = hHead.getDisplayPoint();
					DPoint tipPoint = hTip.getDisplayPoint();
					double meterWidth = fHole.getScrewLabelFigure().getLabelSize().getWidth();
					double halfMeterWidth = meterWidth / 2.;
					DPoint meterPoint;
					// A label wider than 70 pixels is placed on an ellipse around the head;
					// otherwise it goes 50 pixels past the tip along the screw. For a 100 pixel
					// label on an 80 pixel screw, the minor axis is 130 and the major axis 180.
					if (meterWidth > 70) {
						double minorAxis = Geometry.distance(headPoint, tipPoint) + 50;
						double majorAxis = halfMeterWidth + minorAxis;
						meterPoint = ScrewUtils.polarEllipsePoint(headPoint, minorAxis, majorAxis, angleS);
					} else {
						meterPoint = Geometry.getPolarPoint(tipPoint, angleS, 50);
					 }
					hLabel.setDisplayPoint(meterPoint);
				}
			} else {
				hHead.setDisplayPoint(dHeadS);
				hLabel.setDisplayPoint(dHeadS);
				TraumaDBRecord record = selectScrewFromMeasurements(screw.getScrewOption(), screw.getLength(),
					fHole.getTemplateHole().getDiameter());
				if (record != null) {
					 fHole.setRecord(record);
					 fHole.getScrewFigure().setDBRecord(record);
				}
			}
		}
	}

	protected void setScrewLabelContent(HoleBundle fHole) {
		// Builds a space, the screw length and the millimetre acronym, then a space and the
		// insertion order after INSERTION_ORDER_MARKER when an order is set, and a final space. A
		// NaN length leaves out the length and unit.
		StringBuilder labelText = new StringBuilder();
		labelText.append(SPACE);
		ScrewSpec screw = getScrew(fHole.getProsthesisHole());
		double length = screw.getLength();
		if (!Double.isNaN(length)) {
			labelText.append(NumberParser.asString0(length));
			labelText.append(Measurements.MILLIMETERS_ACRONYM);
		}
		String insertionOrder = screw.getInsertionOrder();
		// Both the no-order text and the unspecified order count as no order, so the marker is
		// left out.
		if (!(insertionOrder.equals(ScrewInsertionOrderPropertyType.NO_ORDER_TEXT) ||
					insertionOrder.equals(ScrewProperties.UNSPECIFIED_ORDER.toString()))) {
			labelText.append(SPACE);
			labelText.append(INSERTION_ORDER_MARKER);
			labelText.append(insertionOrder);
		}
		labelText.append(SPACE);
		fHole.mScrewLabel.setText(labelText.toString());
	}

	private void replaceTraumaFigure(TraumaTemplateFigure fig) {
		// Removes warning texts with the figure's component ID and any trauma figure this template
		// controls, disposing each. The new figure then goes in at index 0 if it is the assembly
		// master, or at the end otherwise.
		int componentID = fig.getComponentID();
		Iterator<Figure> i = mFigureList.iterator();
		while (i.hasNext()) {
			Figure curr = i.next();
			 if (curr instanceof WarningTextFigure) {
				if (((WarningTextFigure)curr).getComponentID() == componentID) {
					i.remove();
					DisposeUtils.dispose(new MTLDisposable[]{curr});
				 }
			} else if (curr instanceof TraumaTemplateFigure && ((TraumaTemplateFigure)curr).isControlledByTemplate(this)) {
				 i.remove();
				DisposeUtils.dispose(new MTLDisposable[]{curr});
			 }
		}
		if (fig.isAssemblyMaster()) {
			mFigureList.addFigure(0, fig);
		} else {
			mFigureList.addFigure(fig);
		}
		 settingFigure(fig);
	 }

	/**
	 * Empty hook, called after the new figure is in the list.
	 */
	protected void settingFigure(TraumaTemplateFigure fig) {

	}

	/**
	 * Selects a screw record by type, length and hole diameter. This default implementation finds none.
	 *
	 * @return null
	 */
	protected TraumaDBRecord selectScrewFromMeasurements(ScrewType screwType, float screwLength,
																														float holeDiam, boolean dunnoWhatThisIsFor) {
		return null;
	}

	/**
	 * Selects the screw records of the option's type that fit the hole diameter and screw length, preferring
	 * the one whose head diameter identifier matches the option; otherwise the first of them.
	 * @param option ScrewOption giving the screw type and identifier
	 * @param screwLength Screw length in mm
	 * @param holeDiam Hole diameter in mm
	 * @return the matching record, or null if none exists.
	 */
	private TraumaDBRecord selectScrewFromMeasurements(ScrewType.ScrewOption option, float screwLength,
																																				float holeDiam) {
		// Selects screws of the option's type by hole diameter and length. If none has a head
		// diameter display matching the option's identifier, the first is taken. It returns null
		// when the selection is empty.
		ScrewDatabase screws = ((TraumaProsthesis)getProsthesis()).getScrewDatabase();
		TraumaDBRecord[] selection = screws.selectByFields(option.getScrewType(),
																											 SELECTION_FIELDS_NO_MIN,
																											 new float[] {holeDiam, screwLength},
																											 SELECTION_CRITERIA_NO_MIN);
		TraumaDBRecord foundRec = null;
		for (int i = 0; i < selection.length; i++) {
			TraumaDBRecord selectionRec = selection[i];
			String screwDiamID = selectionRec.getFieldDisplay(SCREW_DIAM_ID);
			if (screwDiamID.equals(option.getScrewIdentifier())) {
				foundRec = selectionRec;
				break;
			}
		}
		if (foundRec == null && selection.length > 0) {
			foundRec = selection[0];
		}
		return foundRec;
	}

	@Override
	public void dispose() {
		// Disposes and clears both collections, then nulls them, so hole methods must not be
		// called afterwards. It also removes this template as an observer of every screw's
		// properties. getProperties(false) is used, and only non-null properties are handled.
		DisposeUtils.disposeCollection(mCurrentHoles);
		DisposeUtils.clearCollection(mCurrentHoles);
		mCurrentHoles = null;
		DisposeUtils.disposeMapValues(mHoleToHoleFigureMap);
		DisposeUtils.clearMap(mHoleToHoleFigureMap);
		mHoleToHoleFigureMap = null;
		mRecentlyHitHole = null;
		mDraggingHoleFigure = null;
		mDbRec = null;
		TraumaProsthesis tProsthesis = (TraumaProsthesis)getProsthesis();
		if (tProsthesis != null) {
			Iterator holeItt = tProsthesis.getHoles();
			while (holeItt.hasNext()) {
				ProsthesisHole pHole = (ProsthesisHole)holeItt.next();
				ItemProperties properties = tProsthesis.getScrew(pHole).getProperties(false);
				if (properties != null) {
					properties.deleteObserver(this);
				}
			}
		}
		super.dispose();
	}

//------------------------------------------ Inner Classes ------------------------------------------
	public static class HolePosition extends UPoint {
		private TemplateHole mHole;
		/**
		 * Null until setBentPosition is called; setBentPosition stores a copy, not the given
		 * point.
		 */
		private UPoint mBentPosition;

		public HolePosition(UPoint p, TemplateHole hole) {
			super(p);
			mHole = hole;
		}

		public HolePosition(double x, double y, TemplateHole hole) {
			super (x, y);
			mHole = hole;
		}

		public TemplateHole getHole() {
			return mHole;
		}

		public void setBentPosition(UPoint pos) {
			mBentPosition = new UPoint(pos);
		}

		public UPoint getBentPosition() {
			return mBentPosition;
		}
	}
	/**
	 * Groups everything tied to one hole: its figures, screw record, hit boundary and the number
	 * of its handle block. Bundles outlive records and are hidden instead of removed.
	 */
	public static  class HoleBundle implements MTLDisposable {
		/**
		 * Set once by updateAllScrews so the first placing of the handles happens only once.
		 */
		private transient boolean mHandlesInitiallyPositioned;
		/**
		 * False for bundles of holes that are not in the current record. Most screw methods skip
		 * those bundles.
		 */
		private transient boolean mContainedInTemplate;
		/**
		 * Fixed block number; the handle indexes come from headHandleFromHoleNumber.
		 */
		private transient int mHandleNumber;
		private transient TemplateHole mTemplateHole;
		private transient EmbeddedScrewFigure mScrewFigure;
		/**
		 * Set by updateBounds and read by hit tests; null until the bounds have been computed
		 * once.
		 */
		private transient Boundary mScrewBoundary;
		private transient ScrewLabelFigure mScrewLabel;
		private transient TraumaDBRecord mScrewRecord;
		private transient LineFigure mScrewLabelConnector;

		private HoleBundle(int handleNumber, TemplateHole tHole, TraumaDBRecord rec, ScrewLabelFigure label, EmbeddedScrewFigure screwFigure, LineFigure labelConnector) {
			mHandleNumber = handleNumber;
			mTemplateHole = tHole;
			mScrewRecord = rec;
			mScrewLabel = label;
			mScrewFigure = screwFigure;
			mScrewLabelConnector = labelConnector;
			// A new bundle is always contained and not yet placed.
			mContainedInTemplate = true;
			mHandlesInitiallyPositioned = false;
		}

		public boolean isContainedInTemplate() {
			return mContainedInTemplate;
		}

		public TemplateHole getTemplateHole() {
			return mTemplateHole;
		}

		public EmbeddedScrewFigure getScrewFigure() {
			return mScrewFigure;
		}

		public ProsthesisHole getProsthesisHole() {
			return mTemplateHole.getProsthesisHole();
		}

		public TraumaDBRecord getRecord() {
			return mScrewRecord;
		}

		public void setRecord(TraumaDBRecord rec) {
			mScrewRecord = rec;
		}

		public void setScrewFigure(EmbeddedScrewFigure figure) {
			mScrewFigure = figure;
		}

		public ScrewLabelFigure getScrewLabelFigure() {
			return mScrewLabel;
		}

		@Override
		public String toString() {
			return "<HoleBundle:" + mTemplateHole + ">";
		}

		public void dispose() {
			// Drops references and removes every action listener from the label, including the one
			// that opens the properties dialog.
			mTemplateHole = null;
			mScrewRecord = null;
			mScrewFigure = null;
			mScrewLabelConnector = null;
			if (mScrewLabel != null) {
				ActionListener[] listeners = mScrewLabel.getActionListeners();
				for (int listenerCount = 0; listenerCount < listeners.length; listenerCount++) {
					mScrewLabel.removeActionListener(listeners[listenerCount]);
				}
			}
			mScrewLabel = null;
		}
	}

	/**
	 * <p><b>Title:</b>ScrewLabelFigure</p>
	 * <p><b>Description:</b>Allows the screw hole metric label to appear the same as the other templates labels but
	 * forces the screw labels to popup the screw properties dialog during the button pressed actionPerformed event.</p>
	 */
	protected static class ScrewLabelFigure extends LabelFigure {
		/**
		 * The listener keeps the screw properties and the label's handle index, so a press opens
		 * the properties dialog at the label.
		 */
		public ScrewLabelFigure(TraumaTemplate traumaTemplate, int handle, MeterDisplay meterDisplay,
														ScrewProperties screwProperties) {
			super(handle, meterDisplay);
			setToolTipText(TraumaTemplate.mResBundle.getString("Screw_meter_tooltip"));
			addActionListener(new ScrewLabelFigureListener(traumaTemplate, screwProperties, handle));
		}

		private static class ScrewLabelFigureListener implements ActionListener {
			private ScrewProperties mScrewProperties;
			private TraumaTemplate mParentTraumaTemplate;
			private int mHandleID;

			public ScrewLabelFigureListener(TraumaTemplate traumaTemplate, ScrewProperties screwProperties, int handleID) {
				mParentTraumaTemplate = traumaTemplate;
				mScrewProperties = screwProperties;
				mHandleID = handleID;
			}

			public void actionPerformed(ActionEvent e) {
				// The dialog is placed at the label handle's current display point, read when the
				// label is pressed.
				ItemPropertiesDialog.getDialog().setDisplayItem(mScrewProperties, mParentTraumaTemplate, false);
				DPoint loc = mParentTraumaTemplate.mHandles[mHandleID].getDisplayPoint();
				ItemPropertiesDialog.getDialog().show((int)loc.x,(int)loc.y);
			}
		}
	}

	/**
	 * Only the four constants exist, as the constructor is private, so drag types are compared by
	 * identity.
	 */
	protected static class ScrewDragType {

		protected static final ScrewDragType TIP = new ScrewDragType("Tip");
		protected static final ScrewDragType HEAD = new ScrewDragType("Head");
		protected static final ScrewDragType BODY = new ScrewDragType("Body");
		protected static final ScrewDragType NONE = new ScrewDragType("NOne");
		String type;

		private ScrewDragType(String name) {
			type = name;
		}

		@Override
		public String toString() {
			return "<ScrewDrag:" + type + ">";
		}
	}
}
