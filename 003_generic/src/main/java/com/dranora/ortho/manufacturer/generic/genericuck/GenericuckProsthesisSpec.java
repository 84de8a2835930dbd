package com.dranora.ortho.manufacturer.generic.genericuck;

import com.dranora.ortho.manufacturer.KneeProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.lang.ref.WeakReference;

/**
 *  Provides the specific information
 *  required to get a handle on the templates and specifications for an
 *  instance of the Generic/femoral prosthesis.
 */
public class GenericuckProsthesisSpec extends KneeProsthesisSpec {

  /** Constructor: locates resource bundle. **/
  public GenericuckProsthesisSpec() {
    // getPackage can return null, in which case no bundle is set. Otherwise the bundle name is the
    // package name plus ".ResBundle".
    Package p = this.getClass().getPackage();
    if( p != null ) {
      String name = p.getName();
      try {
	setResourceBundle( name+".ResBundle" );
      } catch (NoSuchMethodError e) {} //setResourceBundle unavailable; use default
    }
  }

  /** return the anterior distance measure **/
  public int getAnteriorDistanceMeasure() {
    return 0;
  }

  /**
   * Overriding this in a subclass is helpful if you have codes that don't show up
   * in the superclass's list of values.
   * @return true if all of the parameters in this object match those in the given object.
   */
  protected boolean sameSpec( ProsthesisSpec s ) {
    // s must be a GenericuckProsthesisSpec or the cast throws. The femoral size code is compared
    // first, then the superclass parameters.
    GenericuckProsthesisSpec o = (GenericuckProsthesisSpec)s;
    boolean ret = getFemoralSizeCode() == o.getFemoralSizeCode();
    return ret && super.sameSpec( s );
  }


  /**
   * Every spec refers to one shared codec for as long as any spec holds it.
   */
  private final ProsthesisParameterCodec mCodec = getCodec();

  public int stringToCodeLocal( int field_id, String s ) { return mCodec.stringToCodeI18N(field_id,s); }
  public int stringToCodeUK( int field_id, String s ) { return mCodec.stringToCodeUK(field_id,s); }
  public String codeToString( int field_id, int code ) { return mCodec.codeToString(field_id,code); }
  public int stringToCode( int field_id, String s ) { return mCodec.stringToCode(field_id,s); }

  private static WeakReference CODEC_REFERENCE = null;

  /**
   * Synchronized so concurrent callers cannot build two codecs. The weak reference lets the codec
   * be collected once no spec holds it; the next call rebuilds it.
   */
  private static synchronized ProsthesisParameterCodec getCodec() {
    ProsthesisParameterCodec codec = null;
    if( CODEC_REFERENCE != null ) codec = (ProsthesisParameterCodec) CODEC_REFERENCE.get();
    if( codec == null ) {
      codec = buildCodec();
      CODEC_REFERENCE = new WeakReference(codec);
    }
    return codec;
  }

  private static ProsthesisParameterCodec buildCodec() {
    ProsthesisParameterCodec codec = new ProsthesisParameterCodec();

    // Four size names are registered under field 2303, the same value getComponentType maps to the
    // femoral type 3.
    codec.addEntry( FEM_SIZE_ID, "Small" );
    codec.addEntry( FEM_SIZE_ID, "Medium" );
    codec.addEntry( FEM_SIZE_ID, "Large" );
    codec.addEntry( FEM_SIZE_ID, "XLarge" );

    return codec;
  }
}
