package com.dranora.ortho.gui.templatemanagement.model;

import com.pellarix.swing.table.MTLTableRowEntry;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.LibraryLoadingException;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.preferences.OVPreferences;

import java.util.Date;

/**
 * <p>Title: ProsthesisTableEntry</p>
 * <p>Description: This model class contains the entire data set which shall be displayed as the
 * collection of cells in one row of the main table.</p>
 */
public abstract class ProsthesisTableEntry implements MTLTableRowEntry
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.templatemanagement.model.ResBundle" );
	/**
	 * Looked up once when the class loads and shared by all rows.
	 */
	private static final String UNKNOWN_MFR_I18N_STRING = ProsthesisTableEntry.mResBundle.getString( "Unknown_Manufacturer" );
	private ProsthesisItem mProsthesisItem;
	private final DetailsColumn mProsthesisDetalsColumn;
	private final ManufacturerColumn mManufacturerColumn;
	private final ProductNameColumn mProductNameColumn;
	private final SmartColumn mSmartColumn;
	private final TypeColumn mProsthesisTypeColumn;
	private final DateColumn mExpiryDateColumn;
	private final VersionColumn mVersionColumn;
	private final BannerColumn mIconColumn;
	private FavoriteColumn mFavoriteColumn;

    /**
     * Constructor.
     * 
     * @param prosthesisItem is an object containing the prosthesis itself
     * @param isPreferred is true if the prosthesis shall be displayed as a user-favorite 
     */
	public ProsthesisTableEntry( ProsthesisItem prosthesisItem, boolean isPreferred )
	{
		// Delegates with NORMAL_SIZE, so the banner keeps its original size.
		this(prosthesisItem, isPreferred, BannerColumn.NORMAL_SIZE);
    }

    /**
     * Constructor.
     * 
     * @param prosthesisItem is an object containing the prosthesis itself
     * @param isPreferred is true if the prosthesis shall be displayed as a user-favorite
     * @param iconHeight the banner icon is adjusted to this height while the width is adjusted synchronously.
     *        Specify -1 if you do not want to scale the icon; it will be returned in its full size.  
     */
	public ProsthesisTableEntry( ProsthesisItem prosthesisItem, boolean isPreferred, int iconHeight )
	{
		this.mProsthesisItem = prosthesisItem;
		ProductItem productItem = prosthesisItem.getProductItem();

		// Each lookup below can fail on its own with LibraryLoadingException. A failure replaces
		// only that value, so the row is still built: unknown-manufacturer text, unknown-product
		// text, basic rather than smart, null expiry date, empty version.
		Manufacturer manufacturer = null;
		try
		{
			manufacturer = productItem.getManufacturer();
		}
		catch (LibraryLoadingException e)
		{
			//leaving manufacturer == null in this case.
		}
		
		String productName = mResBundle.getString( "Unknown_Product" );
		try
		{
			productName = productItem.getProductNameI18N();
		}
		catch (LibraryLoadingException ignored)
		{
		}
		
		boolean isSmart = false;
		try
		{
			// A product counts as smart when it has generated drawings.
			isSmart = productItem.hasGeneratedDrawings();
		}
		catch (LibraryLoadingException e)
		{
		}

		Date expiryDate = null;
		try
		{
			expiryDate = productItem.getExpirationDate();
		}
		catch (LibraryLoadingException ignored)
		{
		}
		
		String version = "";
		try
		{
			version = productItem.getVersion();
		}
		catch (LibraryLoadingException ignored)
		{
		}

		String manufacturerName = ( manufacturer == null ) ? ProsthesisTableEntry.UNKNOWN_MFR_I18N_STRING : manufacturer.getNameI18N();

		this.mProsthesisDetalsColumn = new DetailsColumn( manufacturerName, productName );
		this.mManufacturerColumn = new ManufacturerColumn( manufacturerName, productName );
		this.mProductNameColumn = new ProductNameColumn( productName, manufacturerName );
		this.mProsthesisTypeColumn = new TypeColumn( this.mProsthesisItem.getProsthesisTypeContainer() );
		this.mExpiryDateColumn = new DateColumn( expiryDate );
		this.mVersionColumn = new VersionColumn( version, manufacturerName, productName );
		// SmartColumn and FavoriteColumn call this.toString(), which reads the manufacturer and
		// product name columns. Those two must therefore be assigned before these two lines.
		this.mSmartColumn = new SmartColumn( this, isSmart );
		this.mFavoriteColumn = new FavoriteColumn( this, isPreferred );
		// The banner is scaled here once; iconHeight is not kept afterwards.
		this.mIconColumn = new BannerColumn( this.mProsthesisItem, manufacturerName, productName, iconHeight );
	}

	/**
	 * Gets the data object associated with this table entry. This is the data object that created
	 * this entry.
	 * 
	 * @return the {@link ProsthesisItem} object associated with this table entry
	 */
	public ProsthesisItem getProsthesisItem()
	{
		return this.mProsthesisItem;
	}
	
	/**
	 * Checks whether the implant item represented by this row is marked as favorite.
	 * 
	 * @return true if the implant item represented by this row is marked as favorite
	 */
	public boolean isFavorite()
	{
		// The favorite state lives only in the FavoriteColumn.
		return this.mFavoriteColumn.getValue();
	}

	/**
	 * Changes the favorite status of this table entry and optionally persists this change too.
	 * 
	 * @param isFavorite defines the new favorite status of this table entry.
	 * @param updatePreferences defines if the updated favorite status shall also be written to the preferences.
	 */
	public void setFavorite( boolean isFavorite, boolean updatePreferences )
	{
		this.mFavoriteColumn.setValue( isFavorite );
		
		// With false, only the displayed state changes and the stored preferences stay as they
		// were.
		if( updatePreferences )
		{
			OVPreferences.setFavoriteProsthesis( this.mProsthesisItem, isFavorite );
		}
	}

	/**
	 * Gets the prosthesis details column.
	 * 
	 * @return the details of the prosthesis implant item represented by this row
	 */
	public DetailsColumn getProsthesisDetailsColumn()
	{
		return this.mProsthesisDetalsColumn;
	}
	
	/**
	 * Gets the prosthesis manufacturer column.
	 * 
	 * @return the manufacturer name of the prosthesis implant item represented by this row
	 */
	public ManufacturerColumn getManufacturerColumn()
	{
		return this.mManufacturerColumn;
	}
	
	/**
	 * Gets the prosthesis product name column.
	 * 
	 * @return the product name of the prosthesis implant item represented by this row
	 */
	public ProductNameColumn getProductNameColumn()
	{
		return this.mProductNameColumn;
	}

	/**
	 * Gets the prosthesis type column.
	 * 
	 * @return the type of the prosthesis implant item represented by this row
	 */
	public TypeColumn getProsthesisTypeColumn()
	{
		return this.mProsthesisTypeColumn;
	}

	/**
	 * Gets the prosthesis expiry date column.
	 * 
	 * @return the expiry date of the prosthesis implant item represented by this row
	 */
	public DateColumn getExpiryDateColumn()
	{
		return this.mExpiryDateColumn;
	}

	/**
	 * Gets the prosthesis version column.
	 * 
	 * @return the version String of the prosthesis implant item represented by this row
	 */
	public VersionColumn getVersionColumn()
	{
		return this.mVersionColumn;
	}

	/**
	 * Gets the prosthesis smart/basic status column.
	 * 
	 * @return the status of the prosthesis implant item represented by this row
	 *         (true when the item is smart, false when it is a basic catalog implant item)
	 */
	public SmartColumn getSmartColumn()
	{
		return this.mSmartColumn;
	}
	
	/**
	 * Gets the prosthesis image preview column.
	 * 
	 * @return the image preview column of the prosthesis implant item represented by this row
	 */
	public BannerColumn getIconColumn()
	{
		return this.mIconColumn;
	}

	/**
	 * Gets the prosthesis favorite status column.
	 * 
	 * @return the favorite column of the prosthesis implant item represented by this row
	 */
	public FavoriteColumn getFavoriteColumn()
	{
		return this.mFavoriteColumn;
	}

	/**
	 * Returns a human-readable String which represents this table row.
	 * 
	 * @return a String which represents this table row
	 */
	@Override
	public String toString()
	{
		// Built from the displayed names, e.g. "Acme Hip". After a failed lookup the
		// unknown-manufacturer or unknown-product text appears here.
		return this.mManufacturerColumn.getValue() + " " + this.mProductNameColumn.getValue();
	}

	@Override
	public boolean equalsEntry(MTLTableRowEntry entry)
	{
		// Rows match by their ProsthesisItem, not by displayed names, so equal names with
		// different items are distinct. A null entry or another entry type gives false.
		if ( entry instanceof ProsthesisTableEntry )
		{
			ProsthesisTableEntry entryPTE = (ProsthesisTableEntry) entry;
			return mProsthesisItem.equals( entryPTE.mProsthesisItem );
		}
		else
		{
			return false;
		}
	}
}
