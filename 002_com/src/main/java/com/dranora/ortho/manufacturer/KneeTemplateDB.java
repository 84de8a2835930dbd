/*
 * Maps device meta keys of knee templates to the component type codes that KneeProsthesisPanel
 * switches on, and to component names; unmapped keys give -1 and "UnknownComponent".
 */
package com.dranora.ortho.manufacturer;

import com.dranora.templatedb.MfrTemplateLib;

public abstract class KneeTemplateDB extends MfrTemplateDB
{
	public KneeTemplateDB(Product product, MfrTemplateLib tlib)
	{
		super(product, tlib);
	}

	public KneeTemplateDB()
	{
	}

	/**
	 * Two keys each map to femoral and to tibial base, and one key each maps to tibial insert and
	 * to femoral bearing.
	 */
	@Override
	public int getComponentType(int deviceMetaKey) throws IllegalArgumentException
	{
		switch (deviceMetaKey)
		{
			case 2303:
			case 2004:
				return 3;  // femoral

			case 2304:
			case 2005:
				return 4;  // tibial base

			case 2300:
				return 5;  // tibial insert

			case 2301:
				return 7;  // femoral bearing

			default:
				return -1;
		}
	}

	
	/**
	 * Uses the same key grouping as getComponentType, so the two methods must be changed together.
	 */
	@Override
	public String getComponentName(int deviceMetaKey) throws IllegalArgumentException
	{
		switch (deviceMetaKey)
		{
			case 2303:
			case 2004:
				return "Femoral";

			case 2304:
			case 2005:
				return "TibialBase";

			case 2300:
				return "TibialInsert";

			case 2301:
				return "FemoralBearing";

			default:
				return "UnknownComponent";
		}
	}
}
