package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Insets;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * <code>OVI18NRadioButton</code> is an I18N enhancement of the
 * DranoRa application JRadioButton component.
 * This component will render font-specific characters:    
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NRadioButton extends JRadioButton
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
    public OVI18NRadioButton() {
        // The implicit super() gives no text and no icon, so the font stays unpicked until the
        // first setText.
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with icon. Methods all functions of native component.
     */
    public OVI18NRadioButton( 
        Icon        inNormalImage  ) {
        
        super(inNormalImage);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }
    
    /**
     * OVI18NRadioButton constructor comment.
     */
    public OVI18NRadioButton( 
        String      inText ) {
        
        // The text goes through the overridden setText. It is stored with a leading space, and its
        // font is chosen before the locale is set.
        setText(inText);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }
    
    /**
     * Constructor with standard icon and dynamic touch icon.
     */
    public OVI18NRadioButton(   
        String      inNormalImageLoc, 
        String      inRolloverImageLoc, 
        String      inSelectedImageLoc, 
        String      inDisbledImageLoc, 
        String      inErrorText ) {
        
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
            
        // Fall back to the error text when no icon could be loaded.
        //
        if ( !setIcon(  inNormalImageLoc, 
                        inRolloverImageLoc, 
                        inSelectedImageLoc, 
                        inDisbledImageLoc  ))
        {
            // The error text appears only when the normal image is missing. A missing rollover,
            // selected or disabled image alone does not trigger it.
            setText( inErrorText );
        }
    }
    
    /**
     * Constructor with standard icon and dynamic touch icon.
     */
    public OVI18NRadioButton(   
        String                              inNormalImageLoc, 
        String                              inRolloverImageLoc, 
        String                              inSelectedImageLoc, 
        String                              inDisabledImageLoc, 
        Action                              inAction ) {
        
        // The action may supply text and an icon. If the normal image loads, setIcon clears that
        // text and replaces the icon; otherwise they stay. The result of setIcon is ignored here.
        super(inAction);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        this.setLocale(currentLocale);
        
        setIcon(  inNormalImageLoc, 
                inRolloverImageLoc, 
                inSelectedImageLoc, 
                inDisabledImageLoc  );  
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
        // getText strips the padding space, so the font is checked against the caller's text, not
        // the stored one.
        setAppropriateFont( getText() );
    }
    
    /**
     * Overloaded <code>setText()</code> insures language-correct font.
     * @param inText String to be displayed and checked for correct font
     */
    @Override
    public void setText(
        String      inText ) {
        
        // The font is chosen from the unpadded text.
        setAppropriateFont( inText ); 
        
        // A leading space separates the text from the button; null clears it.
        super.setText(inText == null ? null : " " + inText);
    }
    
    @Override
    public String getText()
    {
        // This undoes the padding added by setText: stored " Yes" comes back as "Yes". Exactly one
        // space is removed, so setText(" Yes") round-trips as " Yes". Null and empty text pass
        // through unchanged.
        String  text = super.getText();
        
        if ((text != null)
        &&  (text.length() > 0)
        &&  (text.charAt(0) == ' '))
        {
            return text.substring(1);
        }
        return text;
    }
    
    private void setAppropriateFont( String  inText )
    {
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
    
    // Loads four state images. A null path or a failed load falls back to the normal image.
    // Returns false and changes nothing when the normal image is missing.
    private boolean setIcon(  
        String      inNormalImagePath, 
        String      inRolloverImagePath, 
        String      inSelectedImagePath, 
        String      inDisabledImagePath  ) {
        
        Icon    normalImage = null;
        Icon    rolloverImage = null;
        Icon    selectedImage = null;
        Icon    disabledImage = null;
        
        if ( inNormalImagePath != null )
        {
            normalImage = getIcon( inNormalImagePath );
        }
        
        if ( inRolloverImagePath != null )
        {
            rolloverImage = getIcon( inRolloverImagePath );
        }
        
        if ( rolloverImage == null ) rolloverImage = normalImage;
        
        if ( inSelectedImagePath != null )
        {
            selectedImage = getIcon( inSelectedImagePath );
        }
        
        if ( selectedImage == null ) selectedImage = normalImage;
        
        if ( inDisabledImagePath != null )
        {
            disabledImage = getIcon( inDisabledImagePath );
        }
        
        if ( disabledImage == null ) disabledImage = normalImage;
        
        if ( normalImage != null ) {

            // Clears the text so only the image shows. The one-argument setIcon calls below are
            // Swing's, not this four-argument overload.
            setText( null );
            setIcon( normalImage );
            setRolloverIcon( rolloverImage );
            setSelectedIcon( selectedImage );
            setDisabledIcon( disabledImage );
            
            // All four size hints equal the image size. For example, a 20x16 image gives a 20x16
            // button.
            HDimension size 
                = new HDimension( normalImage.getIconWidth(), normalImage.getIconHeight() );
            
            setPreferredSize( size );
            setMinimumSize( size );
            setMaximumSize( size );
            setSize( size );
            
            // A 1-pixel margin on each side, around the image rather than text.
            setMargin( new Insets(1, 1, 1, 1) );
        }
        return (normalImage != null);
    }
    
    /**
     * Method takes the name of an image resource file and returns the Icon.
     * @param inImageName  Resource file name
     * @return the icon held by the loaded resource
     */
    private static Icon getIcon( String  inImageName ) {
    
        OVIconHolder    holder 
            = ResourceLoaderJAR.getResourceAsIconHolder(  
                        inImageName,
                        OVHolderLoaderType.NOW );
        
        // A null icon from the holder counts as a failed load, and the fallbacks in setIcon apply.
        return holder.getIcon();
    }
}
