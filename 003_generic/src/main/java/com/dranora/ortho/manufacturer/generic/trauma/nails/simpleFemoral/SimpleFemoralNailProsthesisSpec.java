package com.dranora.ortho.manufacturer.generic.trauma.nails.simpleFemoral;

import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.trauma.nails.IMNailProsthesisSpec;

import java.lang.ref.WeakReference;

public class SimpleFemoralNailProsthesisSpec extends IMNailProsthesisSpec {

	static private WeakReference CODEC_REFERENCE = null;

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a SimpleFemoralNailProsthesisSpec, with its field codec set to
	* match the field codec for this class.
	*/
	public SimpleFemoralNailProsthesisSpec() {
		super();

		setCodec(getCodec());
	}

	//--------------------------------------------------
	//	Codec creation
	//--------------------------------------------------

	/**
	* Return the shared codec, building it again if it has been collected. Diameters and lengths
	* are plain numbers (no entries); setCodec adds the screw types.
	*/
	static synchronized private ProsthesisParameterCodec getCodec() {
		ProsthesisParameterCodec parmsCodec = null;

		if (CODEC_REFERENCE != null) {
			parmsCodec = (ProsthesisParameterCodec) CODEC_REFERENCE.get();
		}

		if (parmsCodec == null) {
			parmsCodec = new ProsthesisParameterCodec();
			CODEC_REFERENCE = new WeakReference(parmsCodec);
		}

		return (parmsCodec);
	}

}
