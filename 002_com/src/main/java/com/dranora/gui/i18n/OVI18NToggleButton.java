/*
 * A toggle button that picks its font from its text. On each text change it uses the standard font
 * type if that type can display the string, and otherwise asks a second font type for a suitable
 * font. If no type has been set when a font is first chosen, both default to the standard bold and
 * big bold types. Every constructor ends in the (text, icon, selected) constructor, which sets the
 * locale from the country locale factory. The image-path constructors then load up to six state
 * icons from jar resources, fill in the missing ones from related states, size the button to the
 * normal icon, and show an error text when no normal icon loads.
 */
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
import javax.swing.JToggleButton;

/**
 * <code>OVI18NToggleButton</code> is an I18N enhancement of the
 * DranoRa application JToggleButton component.
 * This component will render font-specific characters:
 * 
 */
@SuppressWarnings({"serial","nls"})
public class OVI18NToggleButton extends JToggleButton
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
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton() {
        // Neither text nor icon, and the button starts unselected.
        this(null, null, false);
    }

    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(Action a) {
        this();
        // The action is attached only after the chained constructor has set the locale.
        setAction(a);
    }
    
    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(Icon icon) {
        this(null, icon, false);
    }

    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(Icon image, boolean selected) {
        this(null, image, selected);
    }

    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(String text) {
        this(text, null, false);
    }

    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(String text, boolean selected) {
        this(text, null, selected);
    }

    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(String text, Icon icon) {
        this(text, icon, false);
    }

    /**
     * OVI18NToggleButton constructor comment.
     */
    public OVI18NToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        Locale currentLocale = LocaleFactory.getCountryInstance().getLocale(); 
        setLocale(currentLocale);
    }

    /**
     * Constructor with standard, rollover, disabled and select icons.
     */
    public OVI18NToggleButton(  String      inNormalImageLoc, 
                                String      inRolloverImageLoc,
                                String              inDisabledImageLoc,
                                String              inSelectedImageLoc,
                                String              inSelectedRolloverImageLoc,
                                String              inSelectedDisabledImageLoc, 
                                String              inErrorText ) {
        
        // The locale is set before any icon is loaded or any error text is applied.
        this();
        
        // Fall back to the error text when no icon could be loaded.
        //
        if ( !setIcon(  inNormalImageLoc, 
                        inRolloverImageLoc, 
                        inDisabledImageLoc, 
                        inSelectedImageLoc, 
                        inSelectedRolloverImageLoc,
                        inSelectedDisabledImageLoc  ))
        {
            // The error text goes through the overridden setText, so it gets the same font
            // selection as any other text.
            setText( inErrorText );
        }
    }
    
    /**
     * Constructor with standard, rollover, disabled and select icons.
     */
    public OVI18NToggleButton(  String      inNormalImageLoc, 
                                String      inRolloverImageLoc,
                                String              inDisabledImageLoc,
                                String              inSelectedImageLoc,
                                String              inSelectedRolloverImageLoc,
                                String              inSelectedDisabledImageLoc, 
                                Action              inAction ) {
        
        // The button is first built from the action. If the normal icon then loads, setIcon calls
        // setText(null), which clears any text the action supplied. The return value is ignored
        // here, so if the normal icon fails to load, the button keeps whatever the action gave it.
        this(inAction);
        
        setIcon(  inNormalImageLoc, 
                inRolloverImageLoc, 
                inDisabledImageLoc, 
                inSelectedImageLoc, 
                inSelectedRolloverImageLoc,
                inSelectedDisabledImageLoc  );   
    }
    
    /**
     * Set the standard font type.
     *  
     * @param inFontType 
     */
    public void setFontType(
        OVFontFactory   inFontType)
    {
        // Both roles get the same factory, so text that factory cannot display falls to its own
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
        // The font is re-chosen at once for the text already shown. Passing a null first type
        // makes setAppropriateFont replace both fields with the defaults, even when the second
        // type is not null.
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
        // Only the standard type is checked, so the I18N type is set only when the standard type
        // is first defaulted here.
        if ( mFontType == null )
        {
            // Default fonts
            //
            mFontType = OVFontFactory.STANDARD_BOLD_FONT;
            mI18nFontType = OVFontFactory.BIG_BOLD_FONT;
        }
        
        // For example, if the standard type can display "OK", its font is used. A string
        // containing characters it cannot render goes to the I18N type, which chooses a font for
        // that particular string.
        if ( mFontType.canDisplayString( inText )) 
        {
            setFont( mFontType.getFont() );
        }
        else
        {
            setFont( mI18nFontType.getAppropriateFont( inText ) );
        }
    }
    
    // Returns true only when the normal icon loads. Missing states fall back as follows: rollover,
    // disabled and selected use normal; selected rollover uses rollover; selected disabled uses
    // disabled. For example, if only the normal and rollover paths are given, selected rollover
    // shows the rollover icon and every other state shows the normal one.
    private boolean setIcon(  
            String      inNormalImagePath, 
            String      inRolloverImagePath, 
            String      inDisabledImagePath, 
            String      inSelectedImagePath, 
            String      inSelectedRolloverImagePath,
            String              inSelectedDisabledImagePath  ) {
        
        Icon    normalImage = null;
        Icon    rolloverImage = null;
        Icon    disabledImage = null;
        Icon    selectedImage = null;
        Icon    selectedRolloverImage = null;
        Icon    selectedDisabledImage = null;
        
        // A null path skips loading. A path that yields no icon is handled the same way by the
        // null checks that follow.
        if ( inNormalImagePath != null )
        {
            normalImage = getIcon( inNormalImagePath );
        }
        
        if ( inRolloverImagePath != null )
        {
            rolloverImage = getIcon( inRolloverImagePath );
        }
        
        if ( rolloverImage == null ) rolloverImage = normalImage;
        
        if ( inDisabledImagePath != null )
        {
            disabledImage = getIcon( inDisabledImagePath );
        }
        
        if ( disabledImage == null ) disabledImage = normalImage;
        
        if ( inSelectedImagePath != null )
        {
            selectedImage = getIcon( inSelectedImagePath );
        }
        
        if ( selectedImage == null ) selectedImage = normalImage;
        
        if ( inSelectedRolloverImagePath != null )
        {
            selectedRolloverImage = getIcon( inSelectedRolloverImagePath );
        }
        
        if ( selectedRolloverImage == null ) selectedRolloverImage = rolloverImage;
        
        if ( inSelectedDisabledImagePath != null )
        {
            selectedDisabledImage = getIcon( inSelectedDisabledImagePath );
        }
        
        if ( selectedDisabledImage == null ) selectedDisabledImage = disabledImage;
        
        if ( normalImage != null ) {

            // Clearing the text leaves only the icon visible. This also runs font selection on
            // null.
            setText( null );
            setIcon( normalImage );
            setRolloverIcon( rolloverImage );
            setDisabledIcon( disabledImage );
            setSelectedIcon( selectedImage );
            setRolloverSelectedIcon( selectedRolloverImage );
            setDisabledSelectedIcon( selectedDisabledImage ); 
            
            // Preferred, minimum, maximum and current size are all set to the icon size, so a 32
            // by 24 icon gives a fixed 32 by 24 button.
            HDimension size 
                = new HDimension( normalImage.getIconWidth(), normalImage.getIconHeight() );
            
            setPreferredSize( size );
            setMinimumSize( size );
            setMaximumSize( size );
            setSize( size );
            
            // A one-pixel margin on every side is kept around the icon.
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
    
        // The resource is requested with the NOW loader type, and the icon is read from the
        // returned holder.
        OVIconHolder    holder 
            = ResourceLoaderJAR.getResourceAsIconHolder(  
                        inImageName,
                        OVHolderLoaderType.NOW );
        
        return holder.getIcon();
    }
}
