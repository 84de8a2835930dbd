package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * <code>OVI18NTextField</code> is an I18N enhancement of the
 * DranoRa application JTextField component.
 * This component will render font-specific characters:    
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NTextField extends JTextField {
    
    /**
     * Standard font. 
     */
    OVFontFactory   mFontType;
    
    /**
     * I18N font. 
     */
    OVFontFactory   mI18nFontType;
    
    
    /**
     * Constructor with text. Methods all functions of native component.
     */
    public OVI18NTextField(String text) {
        // Locale is set once super returns. A setText from the superclass constructor would
        // already have chosen a font.
        super(text);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with columns. Methods all functions of native component.
     */
    public OVI18NTextField(int columns) {
        super(columns);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with text, columns. Methods all functions of native component.
     */
    public OVI18NTextField(String text, int columns) {
        super(text, columns);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with doc, text, columns. Methods all functions of native component.
     */
    public OVI18NTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * <code>OVI18NTextField</code> constructor comment.
     */
    public OVI18NTextField() {
        super();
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
        
        setAppropriateFont( inText ); 
        
        // The font is picked before the new text is stored.
        super.setText(inText);
    }
    
    /**
     * Overloaded <code>replaceSelection()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void replaceSelection(String inText) {
        
        // The replacement goes in first, so the font check covers the resulting text.
        super.replaceSelection(inText);

        // Checks the whole field, not just the inserted fragment, because one font applies to all
        // of it. Swing routes typed characters through replaceSelection, so the font follows
        // typing.
        String currentText = getText();
        setAppropriateFont( currentText );
    }
    
    private void setAppropriateFont( String  inText )
    {
        // Document edits that bypass setText and replaceSelection do not re-run this check.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_FONT;
            mI18nFontType = OVFontFactory.BIG_FONT;
        }
        
        // Keeps the standard font only while it can render the entire field.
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
