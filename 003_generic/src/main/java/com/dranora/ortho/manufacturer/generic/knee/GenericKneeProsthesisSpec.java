package com.dranora.ortho.manufacturer.generic.knee;

import com.dranora.ortho.manufacturer.KneeProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.lang.ref.WeakReference;

/**
 * Class {@code GenericKneeProsthesisSpec} represents the actual sizes
 * of the generic total knee implants.
 * 
 * @see ProsthesisSpec
 */
public class GenericKneeProsthesisSpec extends KneeProsthesisSpec {
	private final ProsthesisParameterCodec mCodec;
	
	/**
	 * Constructs a {@code GenericKneeProsthesisSpec} object.
	 */
	public GenericKneeProsthesisSpec() {
		super();
		// All instances share one codec through getCodec, so the size tables are built once, not
		// once per spec.
		mCodec = getCodec();
		
		// getPackage can return null, and then no bundle is set. Otherwise the bundle name is the
		// package name plus ".ResBundle", e.g.
		// "com.dranora.ortho.manufacturer.generic.knee.ResBundle".
		final Package pkg = this.getClass().getPackage();
		if ( pkg != null ) {
			final String pkgName = pkg.getName();
			try {
			    setResourceBundle( new StringBuffer( pkgName ).append(
					".ResBundle" ).toString() );
			}
			catch ( final NoSuchMethodError err ) {
			    // ignored -- the base class may not support resource bundles.
			}
		}
	} // GenericKneeProsthesisSpec()
	
    @Override
	public int stringToCodeLocal( int idParam, String str ) {
		return mCodec.stringToCodeI18N( idParam, str );
	}
	
    @Override
	public int stringToCodeUK( int idParam, String str ) {
		return mCodec.stringToCodeUK( idParam, str );
	}
	
	@Override
	public String codeToString( int idParam, int code ) {
		return mCodec.codeToString( idParam, code );
	}
	
    @Override
	public int stringToCode( int idParam, String str ) {
		return mCodec.stringToCode( idParam, str );
	}
	
	/**
	 * The cast throws ClassCastException for a spec of another class. The three size codes are
	 * compared before super.sameSpec, and && stops at the first mismatch.
	 */
	protected boolean sameSpec( ProsthesisSpec spec ) {
		final GenericKneeProsthesisSpec ukSpec = 
			(GenericKneeProsthesisSpec)spec;
		return this.getFemoralSizeCode() == ukSpec.getFemoralSizeCode() &&
                this.getTibialSizeCode() == ukSpec.getTibialSizeCode() &&
                this.getTibStemLengthCode() == ukSpec.getTibStemLengthCode() &&
                super.sameSpec( spec );
	}
	
	// /////////////////////////////////////////////////////////
	// STATIC private methods
	// /////////////////////////////////////////////////////////
	
	private static WeakReference CODEC_REFERENCE;
	
	/**
	 * Synchronized so concurrent callers cannot each build and store a codec. The codec is held
	 * only weakly here: every spec keeps it alive through mCodec, and once none does it may be
	 * collected and is rebuilt on the next call.
	 */
	private static synchronized ProsthesisParameterCodec getCodec() {
		ProsthesisParameterCodec codec = null;
		if ( CODEC_REFERENCE != null ) codec = 
			    (ProsthesisParameterCodec) CODEC_REFERENCE.get();
		if ( codec == null ) {
            codec = buildCodec();
            CODEC_REFERENCE = new WeakReference( codec );
        }
		return codec;
	}
	
	private static ProsthesisParameterCodec buildCodec() {
		// Labels are filed under the component ID they belong to: 2303 (a Femoral ID) gets six
		// sizes and 2304 (a TibialBase ID) gets five.
		final ProsthesisParameterCodec codec = new ProsthesisParameterCodec();
		// Extra Small,Small,Medium,Large,Extra Large,Extra-Extra-Large,
		codec.addEntry(FEM_SIZE_ID,"Extra Small");
		codec.addEntry(FEM_SIZE_ID,"Small");
		codec.addEntry(FEM_SIZE_ID,"Medium");
		codec.addEntry(FEM_SIZE_ID,"Large");
		codec.addEntry(FEM_SIZE_ID,"Extra Large");
		codec.addEntry(FEM_SIZE_ID,"Extra-Extra-Large");
		
		// Extra Small,Small,Medium,Large,Extra Large,
		codec.addEntry(TIB_SIZE_ID,"Extra Small");
		codec.addEntry(TIB_SIZE_ID,"Small");
		codec.addEntry(TIB_SIZE_ID,"Medium");
		codec.addEntry(TIB_SIZE_ID,"Large");
		codec.addEntry(TIB_SIZE_ID,"Extra Large");
		
		return codec;
	}
} // GenericKneeProsthesisSpec class
