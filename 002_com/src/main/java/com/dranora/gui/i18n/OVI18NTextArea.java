package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import java.util.Locale;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * <code>OVI18NTextArea</code> is an I18N enhancement of the
 * DranoRa application JTextArea component.
 * This component will render font-specific characters:    
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NTextArea extends JTextArea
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
    public OVI18NTextArea() {
        // Locale is set after super returns. Any setText made by the superclass constructor has
        // already picked a font from the lazy defaults.
        super();
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }
    
    /**
     * Constructor with text. Methods all functions of native component.
     */
    public OVI18NTextArea(String text) {
        super(text);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with rows and columns. Methods all functions of native component.
     */
    public OVI18NTextArea(int rows, int columns) {
        super(rows, columns);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with text, rows, columns. Methods all functions of native component.
     */
    public OVI18NTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with doc. Methods all functions of native component.
     */
    public OVI18NTextArea(Document doc) {
        super(doc);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with doc, text, rows, columns. Methods all functions of native component.
     */
    public OVI18NTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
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
        setAppropriateFont( getText() );
    }
    
    /**
     * Overloaded <code>setText()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void setText(String inText) {
        
        // Checks the full replacement text, since it becomes the whole content.
        setAppropriateFont( inText ); 
        
        super.setText(inText);
    }
    
    /**
     * Overloaded <code>replaceSelection()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void replaceSelection(String inText) {
        
        // Inserts first, so the check below sees the new characters.
        super.replaceSelection(inText);

        // One font covers the whole area, so the entire text is checked. Inserting one character
        // the standard font cannot show switches everything to the I18N font. It switches back
        // only on a later setText or replaceSelection whose result the standard font can show.
        String currentText = getText();
        setAppropriateFont( currentText );
    }
    
    private void setAppropriateFont( String  inText )
    {
        // Edits made directly on the Document, including deletions, bypass both overrides and
        // leave the font as it was.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_FONT;
            mI18nFontType = OVFontFactory.BIG_FONT;
        }
        
        // The standard font is tried first. The fallback applies to every character in the area,
        // not just the unrenderable ones.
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
