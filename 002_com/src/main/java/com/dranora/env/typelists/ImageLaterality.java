/*
 * Fixed set of image sides (left, right, bilateral, plus NOT_SET) as shared constant instances,
 * each with localization keys and an integer code. One lookup maps back from a key or localized
 * name, ignoring case, and another from the integer code; both fall back to NOT_SET. The iterator
 * and list expose only the three real sides.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImageLaterality extends Typelist
{
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getResourceBundle("com.dranora.env.typelists.ImageLateralityResBundle");

    /**
     * Code 0 is never tested by getImageLaterality(int); 0 yields NOT_SET only because that is the
     * default.
     */
    public static final ImageLaterality NOT_SET =
            new ImageLaterality("notset", "", "", 0);
    public static final ImageLaterality LEFT =
			new ImageLaterality("left", "left_imglat_Tooltip", "left_Abbreviation", 3);
	public static final ImageLaterality RIGHT =
			new ImageLaterality("right", "right_imglat_Tooltip", "right_Abbreviation", 4);
	public static final ImageLaterality BILATERAL =
            new ImageLaterality("bilateral", "bilateral_imglat_Tooltip",
                                "bilateral_Abbreviation", 5);

    /**
     * Declared after the constants so it holds them rather than nulls; NOT_SET is excluded, so
     * callers listing choices never see it.
     */
    private static final List mSideTypes = Collections.unmodifiableList(Arrays.asList
		(new ImageLaterality[]{ LEFT, RIGHT, BILATERAL }));
	
    private int mIntValue;
	
	/**
	 * Constructor
	 */
    private ImageLaterality(String key, String tooltipKey, String abbreviationKey,
                                     int intValue)
    {
        super( key, tooltipKey, abbreviationKey, RESBUNDLE );

        mIntValue = intValue;
    }

    public static Iterator getIterator()
    {
        return (mSideTypes.iterator());
    }

	public static List getAllValid(){
        return mSideTypes;
    }

	public static ImageLaterality getImageLaterality( String id )
	{
		ImageLaterality laterality = NOT_SET;
 
        // A null id skips every comparison and yields NOT_SET. Branches run in order, so if two
        // constants shared a localized string the earlier would win. Example: "LEFT" matches the
        // key left ignoring case and returns LEFT.
        if (id != null)
        {  // Check current locale setting and default (Key) setting
          // -- both! 
            if (id.compareToIgnoreCase(LEFT.getI18NString()) == 0 ||
                id.compareToIgnoreCase(LEFT.getKey()) == 0)
            {
                laterality = LEFT;
            }
            else if (id.compareToIgnoreCase(RIGHT.getI18NString()) == 0 ||
                     id.compareToIgnoreCase(RIGHT.getKey()) == 0)
            {
                laterality = RIGHT;
            }
            else if (id.compareToIgnoreCase(BILATERAL.getI18NString()) == 0 ||
                     id.compareToIgnoreCase(BILATERAL.getKey()) == 0)
            {
                laterality = BILATERAL;
            }
        }
        
		return laterality;
	}

    public static ImageLaterality getImageLaterality( int i )
    {
        ImageLaterality laterality = NOT_SET;

        // Example: 4 fails the LEFT test (3) and matches RIGHT; 7 matches nothing and returns
        // NOT_SET.
        if (i == LEFT.getInt())
        {
            laterality = LEFT;
        }
        else if (i == RIGHT.getInt())
        {
            laterality = RIGHT;
        }
        else if (i == BILATERAL.getInt())
        {
            laterality = BILATERAL;
        }

        return laterality;
    }

    public int getInt()
    {
        return mIntValue;
    }
}
