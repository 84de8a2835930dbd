package com.dranora.ortho.joint.toe.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

// ***********************************************************************
//
// TOE TOTAL JOINT MANUFACTURER SPECIFIC ROUTINES
//
// This file contains manufacturer-specific routines that are present
// for all implants in this category (Toe TOTALs).
//
// ***********************************************************************
public abstract class ToeTotTemplateDB extends MfrTemplateDB {
    //**************************************************************
    //*
    //* CONSTRUCTORS
    //*
    //**************************************************************
	public ToeTotTemplateDB (Product p, MfrTemplateLib lib)
	{
		super (p, lib);
	}  // constructor

	public ToeTotTemplateDB ()
	{
		;
	}  // constructor

	/**
	 * Maps each field ID to the part type that owns it: 522 proximal, 521 joint, 520 distal. These
	 * are the same types ToeTotTemplateLib scans and files records under. Unknown IDs return -1
	 * rather than throwing.
	 */
	public int getComponentType (int fieldID) throws IllegalArgumentException
	{
		switch (fieldID)
		{
			case 3000:
			case 3001:
			case 3002:
			case 3003:
			case 3004:
				return (522);

			case 3010:
			case 3011:
			case 3012:
			case 3013:
			case 3014:
				return (521);

			case 3020:
			case 3021:
			case 3022:
			case 3023:
			case 3024:
				return (520);

			default:
				return (-1);
		}  // switch
	}  // getComponentType


	/**
	 * These names must match the ones passed to scanForParts in ToeTotTemplateLib. Unknown IDs
	 * give "UnknownComponent" rather than an exception.
	 */
	public String getComponentName (int fieldID) throws IllegalArgumentException
	{
		switch (fieldID)
		{
			case 3000:
			case 3001:
			case 3002:
			case 3003:
			case 3004:
				return ("ToeProximal");

			case 3010:
			case 3011:
			case 3012:
			case 3013:
			case 3014:
				return ("ToeJoint");

			case 3020:
			case 3021:
			case 3022:
			case 3023:
			case 3024:
				return ("ToeDistal");

			default:
				return ("UnknownComponent");
		}  // switch
	}  // getComponentName
} // ToeTotTemplateDB
