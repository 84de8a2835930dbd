package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVLabel;

import java.util.Locale;

import javax.swing.Icon;

/**
 * <code>OVI18NLabel</code> is an I18N enhancement of the
 * DranoRa application {@link com.dranora.gui.OVLabel OVLabel} component.
 * This component will render font-specific characters:
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NLabel extends OVLabel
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
     * Create an I18N Label with blank text and no icon.
     */
    public OVI18NLabel() {
        super();
        // The locale is read once from the shared country instance. Nothing in this class updates
        // it afterwards.
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
    }

    /**
     * Create an I18N Label with initial text and no icon.
     * @param inText    initial text for the label
     */
    public OVI18NLabel(String inText) {
        super(inText);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
    }

    /**
     * Create an I18N Label with initial image and no text.
     * @param inImage   initial image
     */
    public OVI18NLabel(Icon inImage) {
        super(inImage);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
    }

    /**
     * Create an I18N Label with initial image and alignment.
     * @param inImage       initial image
     * @param inAlignment   initial alignment.  Value values includes
     *                          javax.swing.SwingConstants.LEADING
     *                          javax.swing.SwingConstants.LEFT
     *                          javax.swing.SwingConstants.RIGHT
     *                          javax.swing.SwingConstants.TRAILING
     */
    public OVI18NLabel(Icon inImage, int inAlignment) {
        super(inImage, inAlignment);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
    }

    /**
     * Create an I18N Label with both initial text and image.
     * @param inText        initial text for the label
     * @param inImage       initial image
     * @param inAlignment   initial alignment.  Value values includes
     *                          javax.swing.SwingConstants.LEADING
     *                          javax.swing.SwingConstants.LEFT
     *                          javax.swing.SwingConstants.RIGHT
     *                          javax.swing.SwingConstants.TRAILING
     */
    public OVI18NLabel(String inText, Icon inImage, int inAlignment) {
        super(inText, inImage, inAlignment);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
    }

    /**
     * Create an I18N Label with both initial text and alignment.
     * @param inText        initial text for the label
     * @param inAlignment   initial alignment.  Value values includes
     *                          javax.swing.SwingConstants.LEADING
     *                          javax.swing.SwingConstants.LEFT
     *                          javax.swing.SwingConstants.RIGHT
     *                          javax.swing.SwingConstants.TRAILING
     */
    public OVI18NLabel(String inText, int inAlignment) {
        super(inText, inAlignment);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
    }
    
    /**
     * Set the standard font type.
     *  
     * @param inFontType 
     */
    public void setFontType(
        OVFontFactory   inFontType)
    {
        // The same factory serves as both standard and I18N type. Text it cannot show falls back
        // to that factory's getAppropriateFont.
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
        // Both fields are always replaced together. A null first argument counts as unset, so the
        // next font pick installs the bold defaults and discards the second argument.
        mFontType = inFontType;
        mI18nFontType = inI18nFontType;
        // Re-checks the current text so a new font pair takes effect without another setText call.
        setAppropriateFont( getText() );
    }
    
    /**
     * Overloaded <code>setText()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void setText(String inText) {
        
        // The font is picked from the incoming text, not from getText(), so the choice does not
        // depend on super.setText having run.
        setAppropriateFont( inText ); 
        
        super.setText(inText);
    }
    
    private void setAppropriateFont( String  inText )
    {
        // The fields have no initializer, so the defaults are chosen lazily on first use. This
        // includes a setText call made during superclass construction. Labels default to the bold
        // pair.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_BOLD_FONT;
            mI18nFontType = OVFontFactory.BIG_BOLD_FONT;
        }
        
        // The standard font is used whenever it can render the whole string. Otherwise the I18N
        // factory picks a font for this particular text.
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
