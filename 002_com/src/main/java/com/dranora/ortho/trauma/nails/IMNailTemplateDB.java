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
		// Only fields 10000 to 10005 map to component 1000. Any other ID returns -1; nothing is
		// thrown.
		switch (fieldID) {
		case 10000:
		case 10001:
		case 10002:
		case 10003:
		case 10004:
		case 10005:
			// nail component
			return 1000;
		}
		return -1;
	}

	public String getComponentName(int fieldID)
		throws IllegalArgumentException
	{
		// An unknown ID returns "UnknownComponent" rather than throwing.
		switch (fieldID) {
		case 10000:
		case 10001:
		case 10002:
		case 10003:
		case 10004:
		case 10005:
			return "Nail";
		case 10300:
		case 10301:
		case 10302:
		case 10304:
			return "Screw";
		}
		return "UnknownComponent";
	}
}
