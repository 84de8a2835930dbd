/*
 * Tells which component a template field belongs to. The six nail field IDs map to component type
 * 1000 and the name "Nail", while the four screw field IDs get only the name "Screw". Any other ID
 * falls through to a default value instead of throwing.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
Template database structure and lookup for nails.
*/
public class IMNailTemplateDB extends MfrTemplateDB
{
	public IMNailTemplateDB(Product product, MfrTemplateLib fileStuff)
	{
		super(product, fileStuff);
	}

	public IMNailTemplateDB()
	{
	}
	
	public int getComponentType(int fieldID)
		throws IllegalArgumentException
	{
		switch (fieldID) {
		case NAIL_TYPE_ID:
		case NAIL_STYLE_ID:
		case NAIL_SURFACE_ID:
		case NAIL_DIAM_AP_ID:
		case NAIL_DIAM_ML_ID:
		case NAIL_LENGTH_ID:
			// nail component
			return 1000;
		}
		// Any ID outside the six nail fields, screw fields included, gives -1.
		return -1;
	}

	public String getComponentName(int fieldID)
		throws IllegalArgumentException
	{
		switch (fieldID) {
		case NAIL_TYPE_ID:
		case NAIL_STYLE_ID:
		case NAIL_SURFACE_ID:
		case NAIL_DIAM_AP_ID:
		case NAIL_DIAM_ML_ID:
		case NAIL_LENGTH_ID:
			return "Nail";
		case SCREW_TYPE_ID:
		case SCREW_DIAM_ID:
		case SCREW_LENGTH_ID:
		case SCREW_STYLE_ID:
			return "Screw";
		}
		// Unmatched IDs get this name rather than an exception.
		return "UnknownComponent";
	}
}
