/*
 * Defines a fixed set of font sizes as shared constant instances. Each instance pairs a font
 * factory for normal text with one for internationalized text. The constants are built at class
 * load from a private nested factory subclass, and the valid ones are gathered into an
 * unmodifiable list. getFontType maps a key or localized name back to one of them, falling back to
 * NaF.
 */
package com.dranora.env.typelists;

import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FontType extends Typelist
{
	/**
	 * Must stay above the constants: static fields initialize in textual order and every
	 * constructor passes RESBUNDLE to the superclass, so declaring it below them would pass null.
	 */
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getResourceBundle("com.dranora.env.typelists.FontTypeResBundle");

    // -------------------------- Font Types --------------------------------------//

	public static final FontType NaF = new FontType("none", "",
			"", InternalFontFactory.NORMAL_20, InternalFontFactory.NORMAL_26);
	/**
	 * The second factory is one size step up (14 to 20, 20 to 26), except NORMAL_26, which uses 26
	 * for both; NaF above uses the 20/26 pair but is left out of the valid list.
	 */
	public static final FontType NORMAL_14 = new FontType("normal_14", "normal_14_Tooltip",
			"normal_14_Abbr", InternalFontFactory.NORMAL_14, InternalFontFactory.NORMAL_20);
	public static final FontType NORMAL_20 = new FontType("normal_20", "normal_20_Tooltip",
			"normal_20_Abbr", InternalFontFactory.NORMAL_20, InternalFontFactory.NORMAL_26);
	public static final FontType NORMAL_26 = new FontType("normal_26", "normal_26_Tooltip",
			"normal_26_Abbr", InternalFontFactory.NORMAL_26, InternalFontFactory.NORMAL_26);

	// private instance data
    private OVFontFactory mFont;
    private OVFontFactory mI18NFont;

	// List of valid font types
	private static final List<FontType> mFontTypes = Collections
			.unmodifiableList(Arrays
					.asList(new FontType[] { NORMAL_14, NORMAL_20, NORMAL_26 })); // comes
																					// in
																					// as
																					// array,
																					// becomes
																					// a
																					// list

    private transient FontType[] mSingletonFontType;

    /**
	 * Constructor
	 * 
	 */
	private FontType( String key, String tooltipKey, String abbreviationKey, 
					  OVFontFactory font, OVFontFactory i18nFont)
	{
		super( key, tooltipKey, abbreviationKey, RESBUNDLE );
        mFont = font;
        mI18NFont = i18nFont;
        // Built once per instance, so getSingletonArray hands every caller the same array object.
        mSingletonFontType = new FontType[] { this };
	}
	
	/**
	 * Sets no fields, so an instance made here returns null from getFont, getI18NFont and
	 * getSingletonArray.
	 */
	public FontType()
	{
	}
	
	public OVFontFactory getFont()
	{
		return (mFont);
	}

    public OVFontFactory getI18NFont()
    {
        return (mI18NFont);
    }

	public static List<FontType> getAllValid()
	{
		return mFontTypes;
	}

    public static Iterator getIterator()
    {
        return (mFontTypes.iterator());
    }

    public FontType[] getSingletonArray()
    {
        return (mSingletonFontType);
    }

	/*/////////////////////////////////////////////////////////////////////////
	// S t a t i c   F a c t o r y   M e t h o d
	/////////////////////////////////////////////////////////////////////////*/
	
	/**
	 * Method getFontType
	 * 
	 * Returns a FontType singleton based on the key or I18N string.
	 */
	public static FontType getFontType( String id )
	{
		FontType fontTypes = NaF;
		
        // No break: if id matches several entries the last in list order wins; NaF is not in the
        // list, so it comes back only when nothing matches.
        for (FontType curr : mFontTypes){
            if (curr.getI18NString().equals(id) || curr.getKey().equals(id))
            {
                fontTypes = curr;
            }
        }
		return fontTypes;
	}
	
	/**
	 * Class InternalFontFactory
	 */
	private  static class InternalFontFactory extends OVFontFactory
		
		{
		
		public static final OVFontFactory NORMAL_14 = 
				new InternalFontFactory(Font.PLAIN, TYPELIST_FONT,  14);
		public static final OVFontFactory NORMAL_20 = 
				new InternalFontFactory(Font.PLAIN, TYPELIST_FONT,  20);
		public static final OVFontFactory NORMAL_26 = 
				new InternalFontFactory(Font.PLAIN, TYPELIST_FONT,  26);	
		
		protected InternalFontFactory(int fontType, OVFontFactory font, int size)
		{
			// Reads the Font held by the base factory and that Font's style, and passes both with
			// the new size to the superclass.
			super (fontType, font.getFont(),font.getFont().getStyle(), size);
		}

	} 	
	
}
