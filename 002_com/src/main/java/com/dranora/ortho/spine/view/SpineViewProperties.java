/*
 * Properties of a spine view, holding one display style entry whose labels and two possible
 * values, standard and Nash-Moe, come from the package resource bundle. createEntries adds the
 * entry hidden and ends with the standard style set.
 */
package com.dranora.ortho.spine.view;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;

import java.io.IOException;

public class SpineViewProperties extends ItemProperties
{
    /**
     * Must stay above the other static fields, since Java runs static initializers in textual
     * order and the keys and values below read their text from this bundle.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.view.ResBundle");
    
    //Properties
    public static final PropertyKey DISPLAY_STYLE = new PropertyKey("SpineDisplayStyle",mResBundle.getString("spine_display_style"),
                                                    ItemPropertyType.STRING,9002);
    
        //Values of the DISPLAY_STYLE property
    public static final String STANDARD_DISPLAY = mResBundle.getString("display_style_standard");
    public static final String NASH_MOE_DISPLAY = mResBundle.getString("display_style_nash");

    public SpineViewProperties() {
        super(114 , "SpineView", mResBundle.getString("SpineView"), Help.NONE);
    }
	
	/**
	 * Creates all the entries of this {@link ItemProperties} instance.
	 */
	public void createEntries()
	{
		addEntry(DISPLAY_STYLE, true);
		setVisible(DISPLAY_STYLE,false);
		
		// The list of both styles is passed first, then the standard style alone as the value the
		// entry starts with.
		setEntry(DISPLAY_STYLE,new String[] {STANDARD_DISPLAY,NASH_MOE_DISPLAY},false);
		setEntry(DISPLAY_STYLE,STANDARD_DISPLAY,false);
	}
	
	public void saveObjectArchive(ObjectArchiveStream save)  throws IOException,ClassNotFoundException
    {
    	// Writes this object under the PROPERTIES_SPINEVIEW_ARC class ID.
    	save.writeComplexObject(this,PROPERTIES_SPINEVIEW_ARC);
    }	
}
