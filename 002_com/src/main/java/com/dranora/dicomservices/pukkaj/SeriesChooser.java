/*
 * Collects the series found under a PACS study query and splits them by description so that one
 * group can be picked by name. The constructor does all the work: it walks the query tree, running
 * each expansion query until it reaches series-level lists. It then sorts every expandable series
 * either into named models, when its description starts with a known description, or into a shared
 * originals group. listDescriptions offers the resulting choices and getModel maps a chosen string
 * back to its query models.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.SeriesDescriptionAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ncase.query.DicomSeriesList;
import ncase.query.DicomStudyRootList;
import ncase.tree.QueryListModel;

/**
 *	Picks up Series from multiple Query listModels and allows
 *	selection of single Series by it's Series Description. 
 */
class SeriesChooser {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.dicomservices.pukkaj.ResBundle");
	private static final String ORIGINAL_IMAGES = mResBundle.getString("Original_Images");
	private List mModels = new ArrayList();
	private List mOriginals = new ArrayList();
	
	
	public SeriesChooser(DicomStudyRootList queryFromPACS, List previousModels){
		getSeriesModels(queryFromPACS, previousModels);
	}
	
	
	/**
	 * Recurses until a series-level list is reached. A query that fails while expanding one node
	 * is logged and only that branch is skipped, so its siblings are still searched.
	 */
	private void getSeriesModels(QueryListModel resultsModel, List previousModels){
		QueryListModel resultsModels = resultsModel;
		if (resultsModels != null) {
			for (int i = 0; i < resultsModels.getSize(); i++) {
				String currentObject = resultsModels.elementAt(i);
				if (currentObject != null && resultsModels.isExpandable(currentObject)) {
					if (resultsModels instanceof DicomSeriesList) {
						String description = ((DicomSeriesList)resultsModels).getFieldValue(resultsModels.getElementAt(i), 
								"Series Description");
						QueryListModel queryListModel = resultsModels.getExpansionInstance(resultsModels.getElementAt(i));
						SeriesModel sm = new SeriesModel(description, queryListModel);
						if(hasOvDescription(sm.getDescription())){
							mModels.add(sm);
						} else {
							mOriginals.add(sm.getModel());
						}
					} else {
						QueryListModel queryListModel = resultsModels.getExpansionInstance(currentObject);
						if (queryListModel != null) {
							try {
								queryListModel.runQuery(null);
								getSeriesModels(queryListModel, previousModels);
							} catch (Exception ex) {
								Log.reportException("Query Failed while expanding node " + currentObject, ex);
							}
						}
					}
				}
			}
		}
	}


	public int getNumberOfOVModels(){
		return mModels.size();
	}
	
	public String[] listDescriptions(){
		List strings = new ArrayList();
		
		if(hasOriginals()){
			strings.add(ORIGINAL_IMAGES);
		}
		
		for (Iterator iterator = mModels.iterator(); iterator.hasNext(); ) {
			SeriesModel sm = (SeriesModel) iterator.next();
			strings.add(sm.getDescription());
		}
		
		// Originals, when present, are added first and the list is then reversed, so the originals
		// label ends up last and named series appear in reverse order of discovery; for named A
		// then B with originals, the result is B, A, originals label.
		Collections.reverse(strings);
		String[] array = new String[strings.size()];
		array = (String[]) strings.toArray(array);
		return array;
	}
	
	/**
	 * Returns an empty list for null or unknown names and the chooser's own originals list for the
	 * originals label. For any other name it returns the model of every named series whose
	 * description equals the choice.
	 */
	public List getModel(String selectedSeries){
		QueryListModel model = null;
		List toReturn = new ArrayList();
		if(selectedSeries != null){
			if(selectedSeries.equals(ORIGINAL_IMAGES)){
				toReturn = mOriginals;
			} else {
				for (Iterator iterator = mModels.iterator(); iterator.hasNext(); ) {
					SeriesModel sm = (SeriesModel) iterator.next();
					if(sm.getDescription().equals(selectedSeries)){
						toReturn.add(sm.getModel());
					}
				}
			}
		}
		return toReturn;
	}
	
	
	private boolean hasOriginals(){
		return mOriginals.size() > 0;
	}
	
	
	private boolean hasOvDescription(String input) {
		Set seriesDescription = SeriesDescriptionAccessor.getSeriesDescriptions();
		for (Iterator iterator = seriesDescription.iterator(); iterator.hasNext(); ) {
			String next = (String) iterator.next();
			if (input != null && input.startsWith(next)) {
				return true;
			}
		}
		return false;
	}
	
}
