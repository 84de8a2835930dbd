/*
 * Extends a prosthesis with one screw per hole. getScrew builds a default ScrewSpec for a hole on
 * first request, using the lazily built screw database, and caches it in mScrewsPerHole. An
 * optional RecordBender wraps eligible trauma records as bent records and adds one line per bend
 * angle to the report. Saving first fills in default screws for every hole of the product's trauma
 * parts, then writes one screw/hole-ID pair per cached hole. Restoring collects the pairs by hole
 * ID and attaches them to matching ProsthesisHole objects in restoreToAction.
 */
package com.dranora.ortho.trauma;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.trauma.bending.BentTemplateDBRecord;
import com.dranora.ortho.trauma.bending.RecordBender;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.screws.ScrewDatabase;
import com.dranora.ortho.trauma.screws.ScrewSpec;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** 
 * TraumaProsthesis defines a generic Prosthesis that features screws with interchangeable screw types.
 */
public abstract class TraumaProsthesis extends Prosthesis {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.ResBundle");
	/**
	 * Screw chosen for each hole. Entries are added by getScrew on first request and by
	 * restoreToAction, so it never needs to be pre-filled.
	 */
	private Map<ProsthesisHole, ScrewSpec> mScrewsPerHole = new HashMap<ProsthesisHole, ScrewSpec>();

	/**
	 * Screws read from the archive, keyed by hole ID, waiting for restoreToAction to match them to
	 * live ProsthesisHole objects. Because the field is transient it is not serialized itself.
	 */
	private transient Map<String, ScrewSpec> tRestoredScrewsPerHoleID = new HashMap<String, ScrewSpec>();
	/**
	 * Built on first use by getScrewDatabase. Null here just means it has not been built yet.
	 */
	private transient ScrewDatabase mScrewDatabase;
	private RecordBender mRecordBender;

	public TraumaProsthesis(Manufacturer manufacturer, Product product, ProsthesisComponent[] parts) {
		super(manufacturer, product, parts);
	}

	public TraumaProsthesis() {
		super();
	}

	@Override
	public Object clone() {
		// The clone starts with empty screw maps and no screw database, so it does not share
		// screws with the source prosthesis; its screws are rebuilt on demand by getScrew.
		TraumaProsthesis other = (TraumaProsthesis)super.clone();
		other.mScrewsPerHole = new HashMap<ProsthesisHole, ScrewSpec>();
		other.tRestoredScrewsPerHoleID = new HashMap<String, ScrewSpec>();
		other.mScrewDatabase = null;
		return other;
		// Note: mScrewDatabase is a transient field so the clone creates its
		// own on demand.
	}

	public void setRecordBender(RecordBender newBender) {
		// A null bender is always stored, even when one is already null. A non-null bender equal
		// to the current one changes nothing and triggers no view update.
		if (newBender == null || !newBender.equals(mRecordBender)) {
			mRecordBender = newBender;
			if (mRecordBender != null) {
				// Only update when a non-trivial bender was set.
				// When mRecordBender == null then getEnhancedRecord() does
				// not do anything for each individual record.
				Series.getCurrentSeries().getViewList().updateProsthesisTemplates(this);
			}
		}
	}

	public RecordBender getRecordBender() {
		return mRecordBender;
	}

	public TemplateDBRecord getEnhancedRecord(TemplateDBRecord record) {
		// The superclass enhancement runs first, so a bent record wraps the already enhanced
		// record rather than the raw one.
		record = super.getEnhancedRecord(record);

		if (record instanceof TraumaDBRecord) {
			if (mRecordBender != null && mRecordBender.canBend(record)) {
				record = new BentTemplateDBRecord((TraumaDBRecord)record, mRecordBender);
			}
		}
		return record;
	}

	protected Vector<ReportItem> getExtraReportItems() {
		final Vector<ReportItem> extraReportItems = super.getExtraReportItems();

		// Adds report lines only when a bender with at least one bend angle is set: a title line,
		// then one numbered line per angle, counting from 1.
		if (mRecordBender != null) {
			final List<Double> bentAngles = mRecordBender.getBendAngles();
			if (!bentAngles.isEmpty()) {
				final BodyLaterality bodyLaterality = getProcedureData().getBodyLaterality();

				extraReportItems.add(new ReportItem(mResBundle.getString("bend_report_title"), "",
				                                    10));
				int count = 1;
				final Iterator<Double> i = bentAngles.iterator();
				while (i.hasNext()) {
					final Double angleRadian = i.next();
					// Bend angles are stored in radians. For example, 0.2618 rad is 15.0003
					// degrees; times 10 that is 150.003, which rounds to 150, and divided by 10
					// gives 15.0.
					double angleDegree = Math.round(Math.toDegrees(angleRadian.doubleValue()) * 10d) / 10d; // Round to one decimal
					final I18NString bendCount = I18NString.getI18NString(count++);
					String bendAngleInfo = null;

					// On the contralateral side the sign is flipped, so the same stored angle is
					// reported in the opposite direction.
					if (bodyLaterality == BodyLaterality.CONTRALATERAL) {
						angleDegree = -angleDegree;
					}

					// Angles that round to about zero are reported as no bend, so a tiny residue
					// is never shown as a direction.
					if (Geometry.closeToZero(angleDegree)) {
						bendAngleInfo = mResBundle.getString("no_bend");
					}
					else if (angleDegree > 0) {
						// A positive angle reads as a bend away from the bone. For example, 15.0
						// gives the away text with 15.0.
						bendAngleInfo = mResBundle.getString("away_from_bone", I18NString.getI18NString1(angleDegree));
					}
					else if (angleDegree < 0) {
						// A negative angle reads as a bend toward the bone and is shown as a
						// positive magnitude. For example, -7.5 is shown as 7.5.
						bendAngleInfo = mResBundle.getString("toward_bone", I18NString.getI18NString1(-angleDegree));
					}

					extraReportItems.add(new ReportItem(mResBundle.getString("bend_report", bendCount),
					                                    bendAngleInfo, 11));
				}
			}
		}

		return extraReportItems;
	}

	public ScrewSpec getScrew(ProsthesisHole pHole) {
		// A cached screw is returned as is. Otherwise a default screw is built once and cached, so
		// later calls return the same instance.
		ScrewSpec screw = mScrewsPerHole.get(pHole);

		if (screw == null) {
			final ScrewType defaultScrewType = pHole.getDefaultScrewType();
			final Set<ScrewType.ScrewOption> availableScrewOptions = findAvailableScrewTypes(pHole);
			ScrewType.ScrewOption defaultScrewOption = null;
			// Find the option of the default screw type among the available options.
			final Iterator<ScrewType.ScrewOption> i = availableScrewOptions.iterator();
			// If no available option has the hole's default screw type, defaultScrewOption stays
			// null and ScrewSpec receives null as its chosen option. When several options share
			// that type, the one picked depends on the HashSet's iteration order.
			while (i.hasNext()) {
				final ScrewType.ScrewOption current = i.next();
				if (current.getScrewType() == defaultScrewType) {
					defaultScrewOption = current;
					break;
				}
			}
			screw = new ScrewSpec(defaultScrewOption,
			                      availableScrewOptions.toArray(new ScrewType.ScrewOption[availableScrewOptions.size()]));
			// Initialize the screw length from the hole's default length, if
			// it has one. The screw protrusion is adapted accordingly.
			final float defaultLength = pHole.getDefaultScrewLength();
			// A default length of 0 means the hole gives none, so ScrewSpec keeps its own length
			// and protrusion.
			if (defaultLength != 0F) {
				screw.setLength(defaultLength);
				screw.setHeadProtrusion(ScrewSpec.getInitialProtrusion(defaultScrewType, pHole.getLength(),
				                                                       defaultLength));
			}

			// Make sure the properties are initialized and applied to the screw.
			screw.getProperties();
			screw.updateFromProperties();

			// Caching only happens on this creation path, so the defaults above are applied once
			// per hole.
			mScrewsPerHole.put(pHole, screw);
			return screw;
		}
		return screw;
	}

	/** Find which screw types are available for a particular hole. */
	private Set<ScrewType.ScrewOption> findAvailableScrewTypes(ProsthesisHole hole) {
		// The NONE option is always in the set, so even a hole with no matching screw records
		// offers a choice.
		final Set<ScrewType.ScrewOption> availableScrewOptions = new HashSet<ScrewType.ScrewOption>();
		availableScrewOptions.add(new ScrewType.ScrewOption(ScrewType.NONE, "")); // none screwtype is always available
		// Asks the screw database for records whose field matches this hole's diameter. Each
		// record found becomes an option carrying its screw type and its display ID.
		final TraumaDBRecord[] availableScrewRecords = getScrewDatabase().selectByFields(ScrewType.NOT_SET, new int[]{
		    10306
		},
		                                                                                 new float[]{ hole.getDiameter() },
		                                                                                 new int[]{ 0 });
		for (int i = 0; i < availableScrewRecords.length; i++) {
			final ScrewType screwType = availableScrewRecords[i].getScrewType();

			final String screwID = availableScrewRecords[i].getFieldDisplay(10301);
			availableScrewOptions.add(new ScrewType.ScrewOption(screwType, screwID));
		}
		return availableScrewOptions;
	}

	public void dispose() {
		// Screws are disposed before the maps are cleared. After this the screw map is null, so no
		// other method may be called on this prosthesis once dispose has run.
		DisposeUtils.disposeMapValues(mScrewsPerHole);
		DisposeUtils.clearMap(mScrewsPerHole);
		mScrewsPerHole = null;

		DisposeUtils.disposeMapValues(tRestoredScrewsPerHoleID);
		DisposeUtils.clearMap(tRestoredScrewsPerHoleID);

		// Disposes the screw database only if it was built; it is then reset so nothing keeps a
		// reference to it.
		DisposeUtils.dispose(new MTLDisposable[]{mScrewDatabase});
		mScrewDatabase = null;

		mRecordBender = null;

		super.dispose();
	}

	/**
	 * Lists only holes that already have a cached screw, from getScrew or restoreToAction, not
	 * every hole of the product.
	 */
	public Iterator getHoles() {
		return mScrewsPerHole.keySet().iterator();
	}

	public void setScrewInsertionOrder(int screwInsertionOrder, ProsthesisHole currHole) {
		// Creates the default screw for the hole first if it has none, so the insertion order is
		// never set on a missing screw.
		getScrew(currHole).setInsertionOrder(screwInsertionOrder);
	}

	protected abstract double getDefaultScrewLength();

	protected abstract double getDefaultScrewAngle();

	protected abstract double getDefaultScrewAngularFreedom();

	public ScrewDatabase getScrewDatabase() {
		// The product's template database must be an MfrTemplateDB, or the cast throws
		// ClassCastException.
		if (mScrewDatabase == null) {
			mScrewDatabase = new ScrewDatabase((MfrTemplateDB)getProduct().getTemplateDB());
		}
		return mScrewDatabase;
	}

	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {

		// Walks every part record with a trauma spec and calls getScrew on each of its holes, so
		// the archive holds a screw for every database hole, not only for holes the user has
		// touched.
		Vector components = getProduct().getTemplateDB().getPartList(-1);
		Iterator i = components.iterator();
		while (i.hasNext()) {
			TemplateDBRecord record = (TemplateDBRecord)i.next();
			ProsthesisSpec tps = record.getProsthesisSpec();
			if (tps instanceof TraumaProsthesisSpec) {
				Iterator k = ((TraumaProsthesisSpec)tps).getHoles().iterator();

				while (k.hasNext()) {
					TemplateHole tHole = (TemplateHole)k.next();
					getScrew(tHole.getProsthesisHole()); // this adds a default
					// screw if a DB
					// hole doesn't have one
				}
			}
		}

		// Writes one pair per cached hole, keyed by hole ID, because ProsthesisHole objects
		// themselves are not archived here.
		Iterator j = mScrewsPerHole.entrySet().iterator();
		while (j.hasNext()) {
			Map.Entry e = (Map.Entry)j.next();
			ScrewToHoleIDPair pair = new ScrewToHoleIDPair((ScrewSpec)e.getValue(),
			                                               ((ProsthesisHole)e.getKey()).getHoleID());
			pair.saveObjectArchive(save);
		}

		// The screw/hole-ID pairs are written before the superclass data.
		super.saveObjectArchiveData(save);
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
	                                                                         ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
			// Pairs are only buffered here by hole ID. A second pair with the same ID replaces the
			// first, and the holes are matched later in restoreToAction.
			case SCREW_HOLE_PAIR: {
				ScrewToHoleIDPair pair = restore.restoreObjectReference(new ScrewToHoleIDPair());
				tRestoredScrewsPerHoleID.put(pair.mHoleID, pair.mScrew);
			}
				break;
			default:
				super.restoreObjectArchiveData(restore);
				break;
		}
	}

	public void restoreToAction(Object vistoLog) {
		// The superclass state is restored first, so the product and its template database are
		// available for the hole lookup below.
		super.restoreToAction(vistoLog);

		Vector plates = getProduct().getTemplateDB().getPartList(-1);
		Iterator i = plates.iterator();
		// A working copy of the pending IDs lets the loop stop early once every restored screw has
		// found its hole.
		Set<String> holeIDs = new HashSet<String>(tRestoredScrewsPerHoleID.keySet());

		while (i.hasNext() && !holeIDs.isEmpty()) {
			TemplateDBRecord record = (TemplateDBRecord)i.next();

			ProsthesisSpec tps = record.getProsthesisSpec();
			if (tps instanceof TraumaProsthesisSpec) {
				Iterator k = ((TraumaProsthesisSpec)tps).getHoles().iterator();

				while (k.hasNext()) {
					ProsthesisHole pHole = ((TemplateHole)k.next()).getProsthesisHole();

					// Each ID is consumed once, so if several holes share an ID only the first one
					// met gets the screw. IDs with no matching hole stay in the transient map and
					// are never attached.
					if (holeIDs.contains(pHole.getHoleID())) {
						ScrewSpec spec = tRestoredScrewsPerHoleID.get(pHole.getHoleID());
						mScrewsPerHole.put(pHole, spec);
						holeIDs.remove(pHole.getHoleID());
					}
				}
			}
		}
	}

	/**
	 * Archived record pairing one screw with the ID of the hole it sits in. The ID is written
	 * before the screw, and the restore side accepts them in either order.
	 */
	private static class ScrewToHoleIDPair implements MTLArchivable {
		private ScrewSpec mScrew;
		private String mHoleID;

		public ScrewToHoleIDPair(ScrewSpec screw, String id) {
			mScrew = screw;
			mHoleID = id;
		}

		public ScrewToHoleIDPair() {
		}

		public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
			save.writeComplexObject(this, SCREW_HOLE_PAIR);
		}

		public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
			save.writeSimpleObject(mHoleID, PROSTHESIS_HOLE_ID);
			mScrew.saveObjectArchive(save);
		}

		public void restoreObjectArchive(ObjectRestoreStream restore) throws OptionalDataException,
		                                                                     ClassNotFoundException, IOException {
			assert (false) : "Method should never be called as of Mars - JD";
		}

		public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
		                                                                         ClassNotFoundException, IOException {
			// Class IDs other than the hole ID and the screw spec are ignored without reading
			// their data.
			switch (restore.getClassID()) {
				case PROSTHESIS_HOLE_ID:
					mHoleID = restore.readString();
					break;
				case SCREWSPEC_ARC:
					mScrew = restore.restoreObjectReference(new ScrewSpec());
					break;
			}
		}

		public void restoreToAction(Object vistoLog) {
		}
	}
}
