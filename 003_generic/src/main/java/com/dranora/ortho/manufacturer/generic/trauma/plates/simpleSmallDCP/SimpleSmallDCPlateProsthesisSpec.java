package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleSmallDCP;

import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.trauma.plates.PlateProsthesisSpec;

import java.lang.ref.WeakReference;

public class SimpleSmallDCPlateProsthesisSpec extends PlateProsthesisSpec {

	static private WeakReference CODEC_REFERENCE = null;

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create an SimpleSmallDCPlateProsthesisSpec, with its field codec set to
	* match the field codec for this class.
	*/
	public SimpleSmallDCPlateProsthesisSpec() {
		super();

		// Every instance gets the same codec unless the weak reference was cleared, in which case
		// a fresh one is built.
		setCodec(getCodec());
		
		Package pkg = getClass().getPackage();
		
		// getPackage can return null, and then no resource bundle is set.
		if (pkg != null) {
			String name = pkg.getName();
			try {
				// The bundle name is the package name plus ".ResBundle". A NoSuchMethodError from
				// this call is swallowed so that construction still completes.
				setResourceBundle(name + ".ResBundle");
			} catch (NoSuchMethodError ex) {
			}
		}
	}

	//--------------------------------------------------
	//	Implementation of abstract ProsthesisSpec methods
	//--------------------------------------------------

	/**
	* Return a short description of this spec: its length id, length
	* in millimetres and plate type.
	*/
	public String toString() {
		return "{SimpleSmallDCPlateProsthesisSpec: LenID=" + this.getFieldDisplay( PLATE_LENGTH_ID ) +
				", mm=" + this.getFieldMeasureAsFloat( PLATE_LENGTH_ID ) +
				", Type=" + this.getFieldDisplay( PLATE_TYPE_ID ) +
				"}";
	}

	//--------------------------------------------------
	//	Codec creation
	//--------------------------------------------------

	/**
	* Return the shared codec, building it again if it has been collected.
	*/
	static synchronized private ProsthesisParameterCodec getCodec() {
		ProsthesisParameterCodec parmsCodec = null;
		
		if (CODEC_REFERENCE != null) {
			parmsCodec = (ProsthesisParameterCodec) CODEC_REFERENCE.get();
		}

		// Covers both the first call, when no reference exists yet, and a referent that has been
		// collected.
		if (parmsCodec == null) {
			parmsCodec = buildCodec();
			CODEC_REFERENCE = new WeakReference(parmsCodec);
		}

		return (parmsCodec);
	}

	static private ProsthesisParameterCodec buildCodec() {
		ProsthesisParameterCodec parmsCodec = new ProsthesisParameterCodec();
		
		// Plate of appropriate length.

		parmsCodec.addEntry(PLATE_LENGTH_ID, "2 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "4 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "6 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "8 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "10 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "12 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "14 Hole");
		parmsCodec.addEntry(PLATE_LENGTH_ID, "16 Hole");
		
		return parmsCodec;
	}
	
}
