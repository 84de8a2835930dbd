package com.dranora.ortho.gui.templatemanagement.model;

import com.pellarix.swing.common.MTLColumnEntry;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p>Title: BannerColumn</p>
 * <p>Description: This model class contains the cell data needed to display the banner of an implant item in the prosthesis table.</p>
 */
public class BannerColumn implements MTLColumnEntry
{
	/**
	 * Passed as the height to keep the banner at its original size. generateIcon also passes it as
	 * the width to getScaledInstance, where a negative width makes AWT keep the aspect ratio.
	 */
	public static final int NORMAL_SIZE = -1;

	private Icon mValueIcon;
	private String mManufacturerName;
	private String mProductName;

	/**
	 * Constructor for BannerColumn.
	 * 
	 * @param prosthesisItem an object containing the prosthesis itself
	 * @param manufacturerName a String describing the manufacturer name
	 * @param productName a String describing the product name
	 * @param iconDimension the banner icon is adjusted to this height while the width is adjusted synchronously.
	 *        Specify -1 if you do not want to scale the icon; it will be returned in its full size.
	 */
	public BannerColumn( ProsthesisItem prosthesisItem, String manufacturerName, String productName, int iconDimension )
	{
		this.mValueIcon = generateIcon( iconDimension, prosthesisItem.getProsthesisBanner() );
		this.mManufacturerName = manufacturerName;
		this.mProductName = productName;

		// Only ImageIcon carries a description; other Icon types are kept without one. The
		// description is the same "manufacturer product" text used for the tooltip and sort key.
		if ( this.mValueIcon instanceof ImageIcon )
		{
			((ImageIcon)this.mValueIcon).setDescription( this.mManufacturerName + " " + this.mProductName );
		}
	}

	/**
	 * Returns an icon object displayed in the cell.
	 * 
	 * @return the icon object displayed in the cell
	 */
	public Icon getValue()
    {
        return this.mValueIcon;
    }

	/**
	 * Gets the product name of the implant item shown in this cell.
	 * 
	 * @return a String containing the product name of the shown implant item
	 */
	public String getProductName()
    {
        return this.mProductName;
    }
    
	/**
	 * Gets the manufacturer name of the implant item shown in this cell.
	 * 
	 * @return a String containing the manufacturer name of the shown implant item
	 */
	public String getManufacturerName()
    {
        return this.mManufacturerName;
    }
    
	/**
	 * Gets the Object used for display and returns it as an Object.
	 * 
	 * @return the cell display Object
	 */
	@Override
	public Object getDisplayObject()
	{
		return this.mValueIcon;
	}

    /**
     * Gets the Object used for comparation operations and returns it as a Comparable.
     * 
     * @return the Comparable
     */
    @Override
	public Comparable getCompareObject()
    {
        // Sorting uses the names, never the image.
        return this.mManufacturerName + " " + this.mProductName;
    }

    /**
     * Gets tooltip text and returns it as a String.
     * 
     * @return the text which shall be displayed in a tooltip
     */
    @Override
	public String getTooltipText()
    {
    	return this.mManufacturerName + " " + this.mProductName;
    }

    /**
     * Returns a String representation of the Object BannerColumn.
     * 
     * @return a String representation of the Object BannerColumn
     */
    @Override
	public String toString()
    {
        return this.getTooltipText();
    }

	/**
	 * Generates a new ImageIcon by scaling the passed original icon to the new height. Using this method
	 * with iconHeight = NORMAL_SIZE causes the passed original icon to be returned unchanged.
	 * 
	 * @param iconHeight the height of the icon to be generated
	 * @param iconOriginal the original icon which shall be scaled to new size
	 * @return the new ImageIcon
	 */
	private Icon generateIcon( int iconHeight, Icon iconOriginal )
	{
		Icon returnIcon = iconOriginal;

		// Any height of zero or more triggers scaling. Banners that are not an ImageIcon are
		// returned unscaled whatever height is asked for.
		if ( iconHeight > NORMAL_SIZE && iconOriginal instanceof ImageIcon )
		{
			Image iconImage = ((ImageIcon)iconOriginal).getImage();
			// The target height is two pixels less than requested: iconHeight 40 gives a
			// 38-pixel-high image whose width follows the original proportions. SCALE_FAST favours
			// speed over smoothness.
			Image returnImage = iconImage.getScaledInstance( NORMAL_SIZE, iconHeight - 2, Image.SCALE_FAST );
			returnIcon = new ImageIcon( returnImage );
		}

		return returnIcon;
	}
}
