package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleTPLO;

import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.trauma.plates.PlateProsthesisSpec;

import java.lang.ref.WeakReference;

public class SimpleTPLOPlateProsthesisSpec extends PlateProsthesisSpec {

	static private WeakReference CODEC_REFERENCE = null;

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a SimpleTPLOPlateProsthesisSpec, with its field codec set to
	* match the field codec for this class.
	*/
	public SimpleTPLOPlateProsthesisSpec() {
		super();

		setCodec(getCodec());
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

		if (parmsCodec == null) {
			parmsCodec = buildCodec();
			CODEC_REFERENCE = new WeakReference(parmsCodec);
		}

		return (parmsCodec);
	}

	static private ProsthesisParameterCodec buildCodec() {
		ProsthesisParameterCodec parmsCodec = new ProsthesisParameterCodec();

		// Plate type: the size of the screws it takes.

		parmsCodec.addEntry(PLATE_TYPE_ID, "2.7 mm");
		parmsCodec.addEntry(PLATE_TYPE_ID, "3.5 mm");

		return parmsCodec;
	}

}
