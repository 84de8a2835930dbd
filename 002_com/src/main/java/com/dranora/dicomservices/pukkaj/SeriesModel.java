package com.dranora.dicomservices.pukkaj;

import ncase.tree.QueryListModel;

/**
 * Contains a series description and Model containing the images
 * captured by in that series. 
 */
class SeriesModel {
	private String mDescription;
	private QueryListModel mModel;
	
	/**
	 * Pairs one series description with the query model listing that series' images. Neither value
	 * changes after construction.
	 */
	SeriesModel(String description, QueryListModel model){
		mDescription = description;
		mModel = model;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public QueryListModel getModel(){
		return mModel;
	}
}
