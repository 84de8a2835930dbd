package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * <code>OVI18NMenu</code> is an I18N enhancement of the DranoRa
 * application JMenu component.
 * This component will render font-specific characters:    
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NMenu extends JMenu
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
     * <code>OVI18NMenu</code> constructor comment.
     */
    public OVI18NMenu() {
        // Every constructor ends in the String one, so the locale is set in one place. This one
        // starts with empty text.
        this("");
    }
    
    /**
     * OVI18NMenu constructor comment.
     */
    public OVI18NMenu(Action a) {
        this();
        // The action is applied after the locale is set. Any text it brings goes through the
        // overridden setText and gets a font check.
        setAction(a);
    }

    /**
     * OVI18NMenu constructor comment.
     */
    public OVI18NMenu(String s) {
        super(s);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * OVI18NMenu constructor comment.
     */
    public OVI18NMenu(String s, boolean b) {
        this(s);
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
        // Re-checks the current menu text so the new pair applies at once.
        setAppropriateFont( getText() );
    }
    
    /**
     * Overloaded <code>setText()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void setText( String  inText )
    {
        // Chooses the font from the new text before it is stored.
        setAppropriateFont( inText ); 
        
        super.setText(inText);
    }
    
    private void setAppropriateFont( String  inText )
    {
        // Menus default to the plain pair, not the bold pair used by labels and toggle buttons.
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
