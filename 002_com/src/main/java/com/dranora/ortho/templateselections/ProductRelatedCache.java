/*
 * Caches, for one product, a prosthesis spec and the list of fields whose values vary across the
 * product's template records, along with which of those fields are mandatory. Both are built
 * lazily from the prosthesis passed on the first request and returned unchanged afterwards,
 * whatever prosthesis is passed later. The getters are synchronized, and markAsManditory builds
 * the field list first if needed. A static helper fetches the records of one component or of all
 * components.
 */
package com.dranora.ortho.templateselections;

import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDB;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class ProductRelatedCache {
	
		
	/*################################################################################
	| Private Members                                                                |
	================================================================================*/
	private ProsthesisSpec mProsthesisSpec;
	private FieldsToUse mFieldsToUse;
	
	
	/*################################################################################
	| Constructor(s) / Methods                                                       |
	================================================================================*/
	public synchronized ProsthesisSpec getOrCreateProsthesisSpec(final Prosthesis prosthesis) {
		if (mProsthesisSpec == null) {
			mProsthesisSpec = prosthesis.makeProsthesisSpec();
		}
		return mProsthesisSpec;
	}
	
	
	/**
	 * Collects, for each field the prosthesis offers, the distinct values across all records,
	 * ignoring DONT_CARE. Only fields with more than one value are kept, ordered by field ID.
	 * Example: values 3, 3, 5 keep the field; 3, 3 drop it; all DONT_CARE drops it.
	 */
	public synchronized FieldsToUse getOrCreateAvailableFields(final Prosthesis prosthesis) {
		if (mFieldsToUse == null) {
			final int[] prosthesisSpecificFields = prosthesis.getAvailableFields();
			// -1 requests the records of all components
			final List<TemplateDBRecord> extractAllRecords = extractAllRecords(prosthesis,-1);

			// The TreeMap keeps field IDs in ascending order, and that becomes the order of the
			// resulting field list.
			Map<Integer, Set<Integer>> valuesPerFieldMap = new TreeMap<Integer, Set<Integer>>();
			for (TemplateDBRecord rec :extractAllRecords) {
				for (int i=0; i < prosthesisSpecificFields.length; i++) {
					Integer fieldID = prosthesisSpecificFields[i]; 
					Set<Integer> previousValues = valuesPerFieldMap.get(fieldID);
					if (previousValues == null) {
						// A set is created even for a field whose values are all DONT_CARE. That
						// set stays empty and the field is dropped below.
						previousValues = new TreeSet<Integer>();
						valuesPerFieldMap.put(fieldID, previousValues);
					}
					int fieldValue = rec.getField(prosthesisSpecificFields[i]);
					
					// DONT_CARE marks "no value"
					if (fieldValue != TemplateConstants.DONT_CARE) {
						// The TreeSet counts repeated values once, so only distinct values decide
						// whether a field is kept.
						previousValues.add(Integer.valueOf(fieldValue));
					}
				}
			}

			List<Integer> fieldsWithMoreThanOneValue = new ArrayList<Integer>();
			for (Map.Entry<Integer,Set<Integer>> entry : valuesPerFieldMap.entrySet()) {
					if (entry.getValue().size() > 1) {
						fieldsWithMoreThanOneValue.add(entry.getKey());
					}
			}

			// Built only once. Fields marked mandatory later are kept in this instance.
			mFieldsToUse = new FieldsToUse(fieldsWithMoreThanOneValue);
			
		}
		return mFieldsToUse;
	}

	void markAsManditory(Prosthesis prosthesis, int manditoryField) {
		final FieldsToUse f = getOrCreateAvailableFields(prosthesis);
		f.markAsManditory(manditoryField);
	}



	/**
	 * With componentID -1 all records are returned. Otherwise the database is read only when the
	 * prosthesis has a component with that ID. Example: ID 7 with components 3 and 5 returns an
	 * empty list without a query.
	 */
	static List<TemplateDBRecord> extractAllRecords(final Prosthesis prosthesis,final int componentID) {

		boolean hasComponent = componentID == -1; 
		if (!hasComponent) {
			for (ProsthesisComponent comp : prosthesis.getComponents()) {
				if (comp.getID() == componentID) {
					hasComponent = true;
					break;
				}
			}
		}
		
		if (hasComponent) {
			TemplateDB templateDB = prosthesis.getProduct().getTemplateDB();
			return templateDB.getPartList(componentID);
		}
		else { 
			return Collections.emptyList();
		}
	}
	
	
	/*################################################################################
	| Nested Class(s)                                                                |
	================================================================================*/
	static final class FieldsToUse {
		
		/*################################################################################
		| Private Members                                                                |
		================================================================================*/
		private final Set<Integer> mManditoryFields = new HashSet<Integer>();
		/**
		 * Fixed when the cache is built. The mandatory fields are always a subset of this list.
		 */
		private final List<Integer> mAllFieldWithDifferingContent;
		
		
		/*################################################################################
		| Constructor(s) / Method(s)                                                     |
		================================================================================*/
		private FieldsToUse(List<Integer> allPossibleFields) {
			// Wraps the list built in getOrCreateAvailableFields. Nothing else holds that list, so
			// the view never changes.
			mAllFieldWithDifferingContent = Collections.unmodifiableList(allPossibleFields);
		}

		Collection<Integer> getManditoryFields() {
			// A read-only view that also shows fields marked after it was obtained.
			return Collections.unmodifiableSet(mManditoryFields);
		}

		void markAsManditory(Integer manditoryField) {
			// A field whose values do not vary is silently ignored, so it can never become
			// mandatory.
			if (mAllFieldWithDifferingContent.contains(manditoryField)) {
				mManditoryFields.add(manditoryField);
			}
		}
		
		Collection<Integer> getFieldsWithDifferingContent() {
			return mAllFieldWithDifferingContent;
		}
		
	}
	
}
