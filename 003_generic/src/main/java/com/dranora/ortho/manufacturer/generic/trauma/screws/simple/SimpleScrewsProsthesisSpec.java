package com.dranora.ortho.manufacturer.generic.trauma.screws.simple;

import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.trauma.screws.ScrewProsthesisSpec;

import java.lang.ref.WeakReference;

/**
 * A class to represent the defining characteristics of a generic simple screw.
 * */

public class SimpleScrewsProsthesisSpec extends ScrewProsthesisSpec

	{
	/*-----------------------------------------------------------------------------------------------*
	 *----- Members related to code listing -------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/** The weak reference to the code table for prosthesis parameters. */
	private static WeakReference CODEC_REFERENCE;


	/*-----------------------------------------------------------------------------------------------*
	 *----- Constructors -------------------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/**
	 * Create a new SimpleScrewsProsthesisSpec.
	 */

	public SimpleScrewsProsthesisSpec ()
		{
		super();
		// The codec is shared by all specs through a static weak reference. It is rebuilt only
		// when it has been collected.
		setCodec (getCodec());

		Package package_ref = getClass().getPackage();
		// getPackage may return null. In that case no resource bundle is set.
		if (package_ref != null)
			{
			String package_name = package_ref.getName();
			// The bundle name is the package name plus ".ResBundle", e.g.
			// "com.dranora.ortho.manufacturer.generic.trauma.screws.simple.ResBundle". If
			// setResourceBundle is not present at run time, the NoSuchMethodError is ignored and
			// the spec is built without a bundle.
			try
				{
				setResourceBundle(package_name + '.' + "ResBundle");
				}
			catch (NoSuchMethodError error) { }
			}
		}


	/*-----------------------------------------------------------------------------------------------*
	 *----- Operations ---------------------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/**
	 * Returns a textual representation of the diameter, length, type and style of the screw.
	 */

	public String toString ()
		{
		return "{SimpleScrewsProsthesisSpec: ExtDiam=" + getFieldDisplay(SCREW_DIAM_ID)
			+ ", ExtLen=" + getFieldDisplay(SCREW_LENGTH_ID)
			+ ", Type=" + getFieldDisplay(SCREW_TYPE_ID)
			+ ", Style=" + getFieldDisplay(SCREW_STYLE_ID)
			+ "}";
		}


	/*-----------------------------------------------------------------------------------------------*
	 *----- Private Operations -------------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/**
	 * Returns the shared code table for prosthesis parameters, rebuilding it if it has been collected.
	 */

	private synchronized static ProsthesisParameterCodec getCodec ()
		{ProsthesisParameterCodec c;
		// The method is synchronized, so concurrent first calls build and publish a single codec.
		c = null;

		if (CODEC_REFERENCE != null)
			c = (ProsthesisParameterCodec) CODEC_REFERENCE.get();

		// This covers both first use and a reference cleared by the collector. The local c holds
		// the new codec strongly until it is returned, so it cannot be collected before the caller
		// receives it.
		if (c == null)
			{
			c = buildCodec();
			CODEC_REFERENCE = new WeakReference (c);
			}

		return c;
		}
	
	/**
	 * Builds the code table for prosthesis parameters.
	 */
	
	private static ProsthesisParameterCodec buildCodec ()
		{ProsthesisParameterCodec c = new ProsthesisParameterCodec();

		// screw types, under the program's screw type codes (as plate specs add them)
		addScrewsToCodec(c);

		return c;
		}


	}
