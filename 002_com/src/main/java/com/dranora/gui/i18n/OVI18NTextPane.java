package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import java.util.Locale;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * <code>OVI18NTextPane</code> is an I18N enhancement of the
 * DranoRa application JTextPane component.
 * This component will render font-specific characters:    
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NTextPane extends JTextPane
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
     * Constructor. Renders natively except for html which is not I18N at this point.
     */
    public OVI18NTextPane() {
        super();
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
        
        // Install the default editor kit.
        setEditorKit( createDefaultEditorKit() );
    }

    /**
     * Constructor. Renders natively except for html which is not I18N at this point.
     */
    public OVI18NTextPane( StyledDocument doc ) {
        // this() installs a new editor kit, which replaces the document. The caller's document
        // must therefore be set afterwards, or it would be discarded.
        this();
        setStyledDocument(doc);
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
        
        // The font is chosen from the new text before the pane holds it.
        super.setText(inText);
    }
    
    /**
     * Overloaded <code>replaceSelection()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void replaceSelection(String inText) {
        
        // Inserts first, so the check below includes the new characters.
        super.replaceSelection(inText);

        // Checks the whole pane text because a single font is set for the component.
        String currentText = getText();
        setAppropriateFont( currentText );
    }
    
    private void setAppropriateFont( String  inText )
    {
        // Lazy plain defaults. Edits made straight on the StyledDocument skip this check.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_FONT;
            mI18nFontType = OVFontFactory.BIG_FONT;
        }
        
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
