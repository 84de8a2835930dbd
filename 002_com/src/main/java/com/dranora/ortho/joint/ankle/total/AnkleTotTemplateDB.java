package com.dranora.ortho.joint.ankle.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/***************************************************************
* Represents the database of total ankle templates a user can
* choose from.
***************************************************************/
public abstract class AnkleTotTemplateDB extends MfrTemplateDB
{

/*********************************************************************
* The templates library new object constructor.
*
* @param product      The product that the templates belong to.
* @param templateLib  The manufacturer template library.
*********************************************************************/
public AnkleTotTemplateDB(Product product, MfrTemplateLib templateLib)
{
	super(product, templateLib);
}

/****************************************************
* Constructor called when restoring from an archive.
****************************************************/
public AnkleTotTemplateDB()
{
}

/************************************************************
* Get the tree path component type for a part given its ID.
*************************************************************/
public int getComponentType(int fieldID) throws IllegalArgumentException
{
	// 400 is tibial, 401 talar and 402 fibula. These must match the component IDs that
	// AnkleTotTemplateLib scans and accepts in getPartList and makeRecord.
	switch (fieldID)
	{
		case ANKLE_TIBIAL_SIZE_ID:
		case ANKLE_TIBIAL_LENGTH_ID:
		case ANKLE_TIBIAL_TYPE_ID:
		case ANKLE_TIBIAL_STYLE_ID:
		case ANKLE_TIBIAL_SURFACE_ID:  return 400;

		case ANKLE_TALAR_SIZE_ID:
		case ANKLE_TALAR_LENGTH_ID:
		case ANKLE_TALAR_TYPE_ID:
		case ANKLE_TALAR_STYLE_ID:
		case ANKLE_TALAR_SURFACE_ID:  return 401;

		case ANKLE_FIBULA_SIZE_ID:
		case ANKLE_FIBULA_LENGTH_ID:
		case ANKLE_FIBULA_TYPE_ID:
		case ANKLE_FIBULA_STYLE_ID:
		case ANKLE_FIBULA_SURFACE_ID:  return 402;

		default:
		// An unknown ID gives -1 rather than an exception. If that value is passed to
		// AnkleTotTemplateLib.getPartList, it returns the list of all parts.
		return -1;
	}
}

/************************************************************
* Get the tree path component name given its field ID.
*************************************************************/
public String getComponentName(int fieldID)
	throws IllegalArgumentException
{
	switch (fieldID)
	{
		case ANKLE_TIBIAL_SIZE_ID:
		case ANKLE_TIBIAL_LENGTH_ID:
		case ANKLE_TIBIAL_TYPE_ID:
		case ANKLE_TIBIAL_STYLE_ID:
		case ANKLE_TIBIAL_SURFACE_ID:  return "AnkleTibial";

		case ANKLE_TALAR_SIZE_ID:
		case ANKLE_TALAR_LENGTH_ID:
		case ANKLE_TALAR_TYPE_ID:
		case ANKLE_TALAR_STYLE_ID:
		case ANKLE_TALAR_SURFACE_ID:  return "AnkleTalar";

		case ANKLE_FIBULA_SIZE_ID:
		case ANKLE_FIBULA_LENGTH_ID:
		case ANKLE_FIBULA_TYPE_ID:
		case ANKLE_FIBULA_STYLE_ID:
		case ANKLE_FIBULA_SURFACE_ID:  return "AnkleFibula";
	}
	// These names must match the ones passed to scanForParts in
	// AnkleTotTemplateLib.scanForTemplates. An unknown ID returns this text with no exception.
	return "UnknownComponent";
}

} // End of AnkleTotTemplateDB class
