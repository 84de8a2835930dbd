/*
 * Keeps a user's per-field template selections for prostheses and answers queries against each
 * product's template database. The constructor links three default selectors: the
 * preference-backed one falls back to the first-available one, and that one takes its field order
 * from the selector backed by the selection store. The record selector shares both the store and
 * the preference-backed selector, so selections added here shape later record choices. Only the
 * selection store goes into the archive. The record selector and its per-product caches are
 * rebuilt by the constructor.
 */
package com.dranora.ortho.templateselections;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDB;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.TemplateConstants;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BasicTemplateSelections implements TemplateSelections, MTLArchivable {

	/*################################################################################
	| Private Members                                                                |
	================================================================================*/
	private TemplateSelectionStore mTemplateSelectionStore;
	/**
	 * Shared with the store and the preference selector for the object's whole life; per-product
	 * caches are fetched from it by several methods below.
	 */
	private final BasicRecordSelector mRecordSector;
	
	
	/*################################################################################
	| Constructor(s) / Methods                                                       |
	================================================================================*/
	public BasicTemplateSelections() {
		// The first-available selector starts with no orderer because the store does not exist
		// yet; it gets the store-backed orderer once the store has been built.
		final FirstAvailableDefaultFieldSelector defaultDefault = new FirstAvailableDefaultFieldSelector();
		final PrefsBackedFieldSelector prefBackedFieldSelector = new PrefsBackedFieldSelector(defaultDefault);
		mTemplateSelectionStore = new TemplateSelectionStore(prefBackedFieldSelector);		
		// From here on, field ordering for default selection follows the store's recorded entries.
		// Without this step the fields keep the order they were given.
		defaultDefault.setDefaultFieldSelectionOrderer(mTemplateSelectionStore.getStoreBackedDefaultFieldSelector());
			
		mRecordSector = new BasicRecordSelector(mTemplateSelectionStore,prefBackedFieldSelector);
		
	}
	
	
	/**
	 * Clears the store and the record selector together so no cached record state outlives the
	 * selections it came from.
	 */
	public void clearSelection() {
		mTemplateSelectionStore.clearSelection();
		mRecordSector.clear();
	}
	
	

	/**
	 * Removes the store entries for the prosthesis first. The product cache is dropped only when a
	 * product is attached, so a prosthesis without a product touches only the store.
	 */
	public void deleteProsthesisRecords(Prosthesis prosthesis) {
		mTemplateSelectionStore.remove(prosthesis);
		Product product = prosthesis.getProduct();
		if (product != null) {
			mRecordSector.remove(product);
		}
		
	}
	
	
	/**
	 * Returns the field of the first entry the store yields, or DONT_CARE when the store is empty.
	 */
	public int getRecentFieldID() {
		Collection<TemplateSelectionEntry> entries = mTemplateSelectionStore.getEntries();
		if (entries.isEmpty()) {
			// DONT_CARE marks "no value"
			return TemplateConstants.DONT_CARE;
		}
		
		// Which entry counts as recent depends entirely on the iteration order of the store's
		// entries.
		return entries.iterator().next().getFieldID();
	}


	public final RecordSelector getRecordSelector() {
		return mRecordSector;
	}


	public boolean addSelection(Prosthesis prosthesis, int fieldID, final int value, SelectorType selectorType) {
		return mTemplateSelectionStore.addSelection(prosthesis, fieldID, value, selectorType);
	}


	/**
	 * Maps the body axis onto an x-ray view of the spec: SAGITTAL gives AP, TRANSVERSE gives ML,
	 * and ALL and NOT_SET carry over unchanged. Any other axis leaves the view the record selector
	 * set.
	 */
	public ProsthesisSpec getFilledProsthesisSpec(Prosthesis prosthesis, BodyAxis bodyAxis) {

		ProsthesisSpec spec = mRecordSector.getFilledProsthesisSpec(prosthesis);
		if (bodyAxis == BodyAxis.SAGITTAL) {
			spec.setXrayView(XrayView.AP);
		}
		else if (bodyAxis == BodyAxis.TRANSVERSE) {
			spec.setXrayView(XrayView.ML);
		}
		else if (bodyAxis == BodyAxis.ALL) {
			spec.setXrayView(XrayView.ALL);
		}
		else if (bodyAxis == BodyAxis.NOT_SET) {
			spec.setXrayView(XrayView.NOT_SET);
		}
		
		return spec;
	}
	
	/**
	 * Builds a new wrapper on every call that binds the prosthesis to the shared record selector;
	 * no state of its own is kept here.
	 */
	public ProsthesisSpecificRecordSelector getRecordSelector(Prosthesis prosthesis) {
		return new BasicProsthesisSpecificRecordSelector(prosthesis,mRecordSector);
	}


	/*################################################################################
	| Implements MTLArchivable                                                       |
	================================================================================*/
	public void saveObjectArchiveData(ObjectArchiveStream save)	throws IOException, ClassNotFoundException {
		// Writes the store under the fixed key that restoreObjectArchiveData checks for.
		save.writeComplexObject(mTemplateSelectionStore,TEMPLATE_SELECTION_STORE_KEY);
	}


	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		
		// Restores only an object stored under the store key. Any other object is skipped, so
		// unknown archive entries do not stop the restore.
		if (restore.getClassID() == TEMPLATE_SELECTION_STORE_KEY) {
			mTemplateSelectionStore = restore.restoreObjectReference(mTemplateSelectionStore);
		}
		else {
			restore.skipObject();
		}	
	}


	public void restoreToAction(Object actionObj) {
		mTemplateSelectionStore.restoreToAction(actionObj);
	}

	public SelectorType getSelectorType(int fieldID) {
		return mTemplateSelectionStore.getSelectorType(fieldID);
	}


	/**
	 * Scans the records of every component and stops at the first one whose body axis equals the
	 * requested one. An empty part list gives false.
	 */
	public boolean hasContentInAxis(Prosthesis prosthesis, BodyAxis bodyAxis) {
	
		boolean isVisibleInView = false;
		
		TemplateDB templateDB = prosthesis.getProduct().getTemplateDB();
		
		// -1 requests the records of all components
		List<TemplateDBRecord> allAvailableRecords = templateDB.getPartList(-1);
		Iterator<TemplateDBRecord> recordIterator = allAvailableRecords.iterator();
		while (recordIterator.hasNext()) {
			TemplateDBRecord record = recordIterator.next();
			if (record.getBodyAxis() == bodyAxis) {
				isVisibleInView = true;
				break;
			}

		}

		return isVisibleInView;
	}



	/**
	 * Returns sorted, localized option strings. Records that fail specToMatch are skipped, while a
	 * null spec accepts every record. Values of DONT_CARE are dropped, and duplicate display strings
	 * collapse into one.
	 */
	public Collection<String> getAvailableOptions(Prosthesis prosthesis,ProsthesisSpec specToMatch, int fieldID) {
		
		Product product = prosthesis.getProduct();
		TemplateDB templateDB = product.getTemplateDB();
		// A field that belongs to no component yields -1, and the method then returns an empty set
		// without reading any records.
		final int componentID = templateDB.getComponentType(fieldID);
		
		
		// A TreeSet both sorts the display strings and merges duplicates, e.g. two records whose
		// codes translate to the same text produce one option.
		Set<String> legalFields = new TreeSet<String>();
		
		
		if (componentID != -1) {
			List<TemplateDBRecord> records = templateDB.getPartList(componentID);

			ProductRelatedCache prs = mRecordSector.getProductRelatedCache(product);
			// This cached spec only turns codes into localized text; it plays no part in
			// filtering, which uses specToMatch.
			ProsthesisSpec specForI18N = prs.getOrCreateProsthesisSpec(prosthesis);
			Iterator<TemplateDBRecord> recordIterator = records.iterator();
			
			while (recordIterator.hasNext()) {
				TemplateDBRecord record = recordIterator.next();
				if (specToMatch != null && ! record.matches(specToMatch)) {
					continue;
				}
				int fieldValue =  record.getField(fieldID);
				
				if (fieldValue != TemplateConstants.DONT_CARE) { 
					final String display = specForI18N.codeToStringI18N(fieldID, fieldValue);
					legalFields.add(display);
				}
			}
		}
		
		return legalFields;
		
	}



	/**
	 * Delegates to the product's cache, which ignores the call unless the field's values differ
	 * across the product's records.
	 */
	public void markFieldAsManditory(Prosthesis prosthesis, int fieldID) {
		Product product = prosthesis.getProduct();
		ProductRelatedCache prs = mRecordSector.getProductRelatedCache(product);			
		prs.markAsManditory(prosthesis,fieldID);
		
	}
	

	
	
	
	/**
	 * Archive class ID shared by save and restore. Changing it stops existing archives from
	 * restoring the store.
	 */
	private static final int TEMPLATE_SELECTION_STORE_KEY = 1501;

	

}
