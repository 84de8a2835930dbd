package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * <code>OVI18NMenuItem</code> is an I18N enhancement of the DranoRa
 * application JMenuItem component.
 * This component will render font-specific characters:
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NMenuItem extends JMenuItem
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
     * OVI18NMenuItem constructor comment.
     */
    public OVI18NMenuItem() {
        // The casts select the (String, Icon) constructor. Every constructor except (String, int)
        // ends there, and that is where the locale is set.
        this( (String)null, (Icon)null );
    }

    /**
     * OVI18NMenuItem constructor comment.
     */
    public OVI18NMenuItem(Action a) {
        this();
        // The action is applied after construction. Text it supplies passes through the overridden
        // setText, so the font is re-checked.
        setAction(a);
    }

    /**
     * OVI18NMenuItem constructor comment.
     */
    public OVI18NMenuItem(Icon icon) {
        this( (String)null, icon );
    }

    /**
     * <code>OVI18NMenuItem</code> constructor comment.
     */
    public OVI18NMenuItem(String s) {
        this(s, (Icon)null);
    }

    /**
     * OVI18NMenuItem constructor comment.
     */
    public OVI18NMenuItem(String s, Icon icon) {
        super(s, icon);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * OVI18NMenuItem constructor comment.
     */
    public OVI18NMenuItem(String s, int i) {
        // This constructor cannot delegate to (String, Icon), so it repeats the locale step
        // itself. The int goes straight to JMenuItem as its mnemonic.
        super(s, i);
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
        // Re-evaluates the current text so a changed pair takes effect without new text.
        setAppropriateFont( getText() );
    }
    
    /**
     * Overloaded <code>setText()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void setText( String  inText )
    {  
        setAppropriateFont( inText ); 
        
        super.setText(inText);
    }
    
    private void setAppropriateFont( String  inText )
    {
        // Plain defaults, matching OVI18NMenu.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_FONT;
            mI18nFontType = OVFontFactory.BIG_FONT;
        }
        
        // Falls back to the I18N factory only when the standard font cannot render every
        // character.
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
