/*
 * Maps each of the fifteen toe total field IDs to the part it describes, both as a numeric
 * component type and as a name. The proximal, joint and distal groups of five IDs give
 * 522/ToeProximal, 521/ToeJoint and 520/ToeDistal, the same pairs ToeTotTemplateLib scans for. The
 * two methods and those scans have to be kept in step.
 */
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

	public int getComponentType (int fieldID) throws IllegalArgumentException
	{
		// For example, TOE_JOINT_STYLE_ID falls in the joint group and returns 521. An ID outside
		// the fifteen returns -1, and nothing here throws.
		switch (fieldID)
		{
			case TOE_PROXIMAL_SIZE_ID:
			case TOE_PROXIMAL_LENGTH_ID:
			case TOE_PROXIMAL_TYPE_ID:
			case TOE_PROXIMAL_STYLE_ID:
			case TOE_PROXIMAL_SURFACE_ID:
				return (522);

			case TOE_JOINT_SIZE_ID:
			case TOE_JOINT_LENGTH_ID:
			case TOE_JOINT_TYPE_ID:
			case TOE_JOINT_STYLE_ID:
			case TOE_JOINT_SURFACE_ID:
				return (521);

			case TOE_DISTAL_SIZE_ID:
			case TOE_DISTAL_LENGTH_ID:
			case TOE_DISTAL_TYPE_ID:
			case TOE_DISTAL_STYLE_ID:
			case TOE_DISTAL_SURFACE_ID:
				return (520);

			default:
				return (-1);
		}  // switch
	}  // getComponentType


	public String getComponentName (int fieldID) throws IllegalArgumentException
	{
		// Uses the same grouping as getComponentType, so TOE_JOINT_STYLE_ID gives ToeJoint. Any
		// other ID yields the name UnknownComponent instead of an exception.
		switch (fieldID)
		{
			case TOE_PROXIMAL_SIZE_ID:
			case TOE_PROXIMAL_LENGTH_ID:
			case TOE_PROXIMAL_TYPE_ID:
			case TOE_PROXIMAL_STYLE_ID:
			case TOE_PROXIMAL_SURFACE_ID:
				return ("ToeProximal");

			case TOE_JOINT_SIZE_ID:
			case TOE_JOINT_LENGTH_ID:
			case TOE_JOINT_TYPE_ID:
			case TOE_JOINT_STYLE_ID:
			case TOE_JOINT_SURFACE_ID:
				return ("ToeJoint");

			case TOE_DISTAL_SIZE_ID:
			case TOE_DISTAL_LENGTH_ID:
			case TOE_DISTAL_TYPE_ID:
			case TOE_DISTAL_STYLE_ID:
			case TOE_DISTAL_SURFACE_ID:
				return ("ToeDistal");

			default:
				return ("UnknownComponent");
		}  // switch
	}  // getComponentName
} // ToeTotTemplateDB
