package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * <code>OVI18NRadioButtonMenuItem</code> is an I18N enhancement of the
 * DranoRa application JRadioButtonMenuItem component.
 * This component will render font-specific characters:    
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NRadioButtonMenuItem extends JRadioButtonMenuItem
{
    /**
     * Standard font. 
     */
    OVFontFactory   mFontType;
    
    /**
     * I18N font. 
     */
    OVFontFactory   mI18nFontType;
    
    /**
     * Constructor with no text or icon. Renders natively.
     */
    public OVI18NRadioButtonMenuItem() {
        // Every constructor sets the locale after super returns. If the superclass constructor
        // calls the overridden setText, that call runs first and picks the font from the lazily
        // set defaults.
        super();
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with icon. Methods all functions of native component.
     */
    public OVI18NRadioButtonMenuItem(Icon icon) {
        super(icon);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * OVI18NRadioButtonMenuItem constructor comment.
     */
    public OVI18NRadioButtonMenuItem(Action a) {
        // Text taken from the action reaches the overridden setText, so it gets a font check like
        // any other text.
        super(a);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with text. Methods all functions of native component.
     */
    public OVI18NRadioButtonMenuItem(String text) {
        super(text);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with text and icon. Methods all functions of native component.
     */
    public OVI18NRadioButtonMenuItem(String text, Icon icon) {
        super(text, icon);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with text and selection state. Methods all functions of native component.
     */
    public OVI18NRadioButtonMenuItem(String text, boolean selected) {
        super(text, selected);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with icon and selection state. Methods all functions of native component.
     */
    public OVI18NRadioButtonMenuItem(Icon icon, boolean selected) {
        super(icon, selected);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with text, icon and selection state. Methods all functions of native component.
     */
    public OVI18NRadioButtonMenuItem(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Set the standard font type.
     *  
     * @param inFontType 
     */
    public void setFontType(
        OVFontFactory   inFontType)
    {
        // One factory for both roles. Unrenderable text falls back to that factory's
        // getAppropriateFont.
        setFontType( inFontType, inFontType );
    }
    
    /**
     * Set I18N capable standard font type. If the first font type can
     * display the text then it will be used. If not then the second
     * font type will be used.
     * 
     * @param inFontType 
     * @param inI18nFontType 
     */
    public void setFontType( 
        OVFontFactory   inFontType,   
        OVFontFactory   inI18nFontType )
    {
        mFontType = inFontType;
        mI18nFontType = inI18nFontType;
        // Applies the new pair to the text already shown, so no further setText is needed.
        setAppropriateFont( getText() );
    }
    
    /**
     * Overloaded <code>setText()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void setText( String  inText )
    {
        // The font is chosen from the incoming text, before it replaces the old one.
        setAppropriateFont( inText ); 
        
        super.setText(inText);
    }
    
    private void setAppropriateFont( String  inText )
    {
        // The fields start null, so defaults are chosen on first use. Menu items get the plain
        // pair.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_FONT;
            mI18nFontType = OVFontFactory.BIG_FONT;
        }
        
        // The standard font is kept whenever it renders every character. Otherwise the I18N
        // factory chooses one suited to this text.
        if ( mFontType.canDisplayString( inText )) 
        {
            setFont( mFontType.getFont() );
        }
        else
        {
            setFont( mI18nFontType.getAppropriateFont( inText ) );
        }
    }
}
