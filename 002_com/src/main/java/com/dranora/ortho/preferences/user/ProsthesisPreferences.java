package com.dranora.ortho.preferences.user;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.manufacturer.ProsthesisSearchEngine;
import com.dranora.ortho.preferences.LastUsedProsthesisItemList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class acts as the interface between the known prosthesis preference data
 * and the Preferences class.
 */
public class ProsthesisPreferences
{
	/** The default valgus angle */
	public static final double DEFAULT_VALGUS_ANGLE = 5.0;

	/** The default Posterior slope angle */
	public static final double DEFAULT_POSTERIOR_SLOPE = 3.0;

	private final static String PREF_CORRECT_LEG = "correct_leg";

	private final static String PREF_ANT_REFERENCE = "ant_reference";

	private final static String PREF_TIB_AP_KNEE_WIZ = "tib_ap_knee_wiz";

	private final static String PREF_VALGUS_ANGLE = "default_valgus_angle";

	private final static String PREF_AUTO_HIP_ANIMATION = "hip_auto_animated";

	private final static String PREF_KNEE_POSTERIOR_SLOPE = "posterior_slope_angle";

	/**
	 * The last-used map is stored in a child node named "default", keyed by prosthesis type key,
	 * with the product key as the value.
	 */
	private static final String LASTUSED_NODE = "default";

	private static final String FAVORITES_NODE = "favorites";

	private static final String CUSTOM_NODE = "custom";

	/** resource bundle */
	private static final OVResourceBundle mResBundle = OVResourceBundle
        .getBundle( "com.dranora.ortho.preferences.ResBundle" );

	/** node that stores the prosthesis preference data */
	private Preferences mProsthesisPrefs;

	/** node from above that stored last used node data */
	private Preferences mLastUsedNode;

	/** node that stored favorite prostheses data */
	private Preferences mFavoritesNode;

	/** node that stored special configurable prosthesis setting list data */
	private Preferences mCustomNode;

	/** Constructor takes preferences node to store data */
	public ProsthesisPreferences( Preferences user )
	{
		// Flat settings sit directly on "prosthesis", alongside the three child nodes.
		mProsthesisPrefs = user.node( "prosthesis" );
		mLastUsedNode = mProsthesisPrefs.node( LASTUSED_NODE );
		mFavoritesNode = mProsthesisPrefs.node( FAVORITES_NODE );
		mCustomNode = mProsthesisPrefs.node( CUSTOM_NODE );
	}

	/**
	 * @return True if the cup should correct the relative leg length
	 */
	public final boolean getCupCorrectsLegLength()
	{
		// Defaults: leg correction on, hip animation off, anterior referencing off, tibial AP
		// wizard 0.
		return mProsthesisPrefs.getBoolean( PREF_CORRECT_LEG, true );
	}

	/** @return true if hip view should play animation when first loaded */
	public final boolean isAutoHipAnimationEnabled()
	{
		return mProsthesisPrefs.getBoolean( PREF_AUTO_HIP_ANIMATION, false );
	}

	/** @return true, if templating should be done with anterior referencing */
	public final boolean getAnteriorReferencing()
	{
		return mProsthesisPrefs.getBoolean( PREF_ANT_REFERENCE, false );
	}

	/** @return The default valgus angle */
	public final double getDefaultValgusAngle()
	{
		return mProsthesisPrefs.getDouble( PREF_VALGUS_ANGLE, DEFAULT_VALGUS_ANGLE );
	}

	/** @return the preferred tibial anterior/posterior wizard */
	public final int getPreferredTibAPWizard()
	{
		return mProsthesisPrefs.getInt( PREF_TIB_AP_KNEE_WIZ, 0 );
	}

	/** @return the default knee posterior slope angle */
	public final double getDefaultKneePosteriorSlope()
	{
		return mProsthesisPrefs.getDouble( PREF_KNEE_POSTERIOR_SLOPE, DEFAULT_POSTERIOR_SLOPE );
	}

	/** sets whether the cup should correct the relative leg length */
	public final void setCupCorrectsLegLength( boolean correctLegLength )
	{
		mProsthesisPrefs.putBoolean( PREF_CORRECT_LEG, correctLegLength );
	}

	/** sets hip automatic animation value */
	public final void setAutoHipAnimationEnabled( boolean autoAnimate )
	{
		mProsthesisPrefs.putBoolean( PREF_AUTO_HIP_ANIMATION, autoAnimate );
	}

	/** sets whether anterior referencing is used */
	public final void setAnteriorReferencing( boolean ant )
	{
		mProsthesisPrefs.putBoolean( PREF_ANT_REFERENCE, ant );
	}

	/** sets the default valgus angle */
	public final void setDefaultValgusAngle( double defaultMBVA )
	{
		mProsthesisPrefs.putDouble( PREF_VALGUS_ANGLE, defaultMBVA );
	}

	/** sets the preferred tibial anterior/posterior wizard */
	public final void setPreferredTibAPWizard( int wizardView )
	{
		mProsthesisPrefs.putInt( PREF_TIB_AP_KNEE_WIZ, wizardView );
	}

	/** sets the default knee posterior slope angle */
	public final void setDefaultKneePosteriorSlope( double defaultPosteriorSlope )
	{
		mProsthesisPrefs.putDouble( PREF_KNEE_POSTERIOR_SLOPE, defaultPosteriorSlope );
	}

	/**
	 * Returns the last used prosthesis item for the specified prosthesis type.
	 * List of valid product keys for which valid database entries could not be
	 * found associated with a prothesisType will be added to the missingList list
	 * if list is non-null.
	 */
	public final ProsthesisItem getLastUsedProsthesis(ProsthesisType prosthesisType, List<String> missingList)
	{
		ProductDatabase productDB = ProductDatabase.getProductDB();
		// An empty string means nothing was stored. The length check below uses it to keep such
		// types out of the missing list.
		String productNameKey = mLastUsedNode.get( prosthesisType.getKey(), "" );
		ProsthesisItem preferredProsthesis = productDB.getProsthesisFromProduct( prosthesisType, productNameKey );
		// The three MISC types may also resolve to a product stored under UNKNOWN.
		if( preferredProsthesis == null &&
			( prosthesisType == ProsthesisType.MISC_ELECTIVE ||
			prosthesisType == ProsthesisType.MISC_DEFORMITY ||
			prosthesisType == ProsthesisType.MISC_TRAUMA ) )
		{ // misc types fall back to items of unknown type
			preferredProsthesis = productDB.getProsthesisFromProduct( ProsthesisType.UNKNOWN,
				productNameKey );
		}
		if( preferredProsthesis == null )
		{ // we were unable to find a valid mapping so find something and return it
			// Only a stored key that no longer resolves is reported. A type that was never set
			// silently gets a default.
			if( missingList != null && productNameKey.length() > 0 )
			{
				// The entry reads as the localized type name, " : ", then the stored key.
				missingList.add( prosthesisType.getI18NString() + " : " + productNameKey );
			}
			// we don't have a valid last used item for this prosthesis type so set to first thing we can find
			List<ProsthesisItem> prosthesisList = productDB.getProsthesisList();
			// Falls back to the first listed item of this type, or of UNKNOWN for MISC types.
			preferredProsthesis = ProsthesisSearchEngine.findFirst( prosthesisList, prosthesisType );
			if( preferredProsthesis == null &&
				( prosthesisType == ProsthesisType.MISC_ELECTIVE ||
				prosthesisType == ProsthesisType.MISC_DEFORMITY ||
				prosthesisType == ProsthesisType.MISC_TRAUMA ) )
			{ // misc types fall back to items of unknown type
				preferredProsthesis = ProsthesisSearchEngine.findFirst( prosthesisList,
					ProsthesisType.UNKNOWN );
			}
			if( preferredProsthesis != null )
			{
				// The fallback is persisted so that the next lookup resolves it directly.
				mLastUsedNode.put( prosthesisType.getKey(), preferredProsthesis.getProductKey() );
			}
		}
		return preferredProsthesis;
	}

	/** Returns the last used prosthesis items */
	public final LastUsedProsthesisItemList getLastUsedProsthesisList()
	{
		// Messages for all types are gathered so that one dialog lists every missing default.
		List<String> missingNodeMessages = new ArrayList<String>();
		LastUsedProsthesisItemList preferredList = new LastUsedProsthesisItemList();
		// loop through and validate everything
		// the product list is queried only when needed
		List<ProsthesisItem> everyKnownProsthesis = null;
		Set<ProsthesisType> supportedProsthesisTypes = ProductDatabase.getProductDB().getSupportedProsthesisTypes();
		for( Iterator<ProsthesisType> i = supportedProsthesisTypes.iterator(); i.hasNext(); )
		{
			ProsthesisType prosthesisType = i.next();
			ProsthesisItem preferredProsthesis = getLastUsedProsthesis( prosthesisType, missingNodeMessages );
			if( preferredProsthesis == null )
			{ // we were unable to find a valid mapping so find something and return it
				// The full product list is fetched at most once, and only when some type is still
				// unresolved.
				if( everyKnownProsthesis == null )
				{
					everyKnownProsthesis = ProductDatabase.getProductDB().getProsthesisList();
				}
				// still haven't got anything so find something and set as default
				preferredProsthesis = ProsthesisSearchEngine.findFirst( everyKnownProsthesis, prosthesisType );
				if( preferredProsthesis != null )
				{ // update default preference
					setLastUsedProsthesis( prosthesisType, preferredProsthesis );
				}
			}
			// Types with no matching product at all are left out of the returned list.
			if( preferredProsthesis != null )
			{
				preferredList.add( prosthesisType, preferredProsthesis );
			}
		}
		// show message that default setting list is missing items
		if( !missingNodeMessages.isEmpty() )
		{
			// build error message for invalid nodes
			StringBuilder sb = new StringBuilder( mResBundle.getString( "Missing_Default_Prosthesis_Title" ) );
			// The dialog text is the title followed by one line per missing entry.
			for( String missingDefaultOVT : missingNodeMessages )
			{
				sb.append( "\n" + missingDefaultOVT );
			}
			OVDialogFactory.showMessage( sb.toString(), mResBundle.getString(
				"Missing_Default_Prosthesis_Title" ), OVDialogType.ERROR );
		}
		return preferredList;
	}

	/**
	 * Sets the last used prosthesis item for the specified prosthesis type.
	 * Saves preferred item if item exists in product db
	 */
	public final void setLastUsedProsthesis( ProsthesisType prosthesisType, ProsthesisItem preferredItemForType )
	{
		// A null item is ignored. The key is saved only if the product database resolves it for
		// this type, or for UNKNOWN when the type is MISC. Otherwise the previous value stays.
		if( preferredItemForType != null )
		{
			ProductDatabase productDB = ProductDatabase.getProductDB();
			// misc types also accept items of unknown type
			if( productDB.getProsthesisFromProduct( prosthesisType,
				preferredItemForType.getProductKey() ) != null )
			{
				mLastUsedNode.put( prosthesisType.getKey(), preferredItemForType.getProductKey() );
			}
			else if( (prosthesisType == ProsthesisType.MISC_ELECTIVE ||
					prosthesisType == ProsthesisType.MISC_DEFORMITY ||
					prosthesisType == ProsthesisType.MISC_TRAUMA) &&
				productDB.getProsthesisFromProduct( ProsthesisType.UNKNOWN,
					preferredItemForType.getProductKey() ) != null )
			{
				mLastUsedNode.put( prosthesisType.getKey(), preferredItemForType.getProductKey() );
			}
		}
	}

	/** Replaces the stored favorites with the items in the list */
	public final void setFavoriteProstheses( List<ProsthesisItem> entries )
	{
		try
		{
			// If the clear fails, the new keys are still written.
			mFavoritesNode.clear();
		}
		catch( BackingStoreException e )
		{
			// nothing to do
		}
		Iterator<ProsthesisItem> iterator = entries.iterator();
		while( iterator.hasNext() )
		{
			ProsthesisItem prosthesisItem = iterator.next();
			// Favorites are stored as keys with empty values. Only the presence of a key matters.
			mFavoritesNode.put( prosthesisItem.getProductKey(), "" );
		}
	}

	/** Adds/Updates a single favorite prosthesis */
	public final void setFavoriteProsthesis( ProsthesisItem prosthesisItem, boolean prosthesisFavorite )
	{
		if( prosthesisFavorite )
		{
			mFavoritesNode.put( prosthesisItem.getProductKey(), "" );
		}
		else
		{
			mFavoritesNode.remove( prosthesisItem.getProductKey() );
		}
	}

	/**
	 * Returns the List of Favorite Prosthesis Items that can be found in the
	 * product database.
	 */
	public final List<ProsthesisItem> getFavoriteProsthesisList()
	{
		ProductDatabase productDB = ProductDatabase.getProductDB();
		// return prosthesis items
		List<ProsthesisItem> preferredList = new ArrayList<ProsthesisItem>();
		try
		{
			// Favorites are keys of this node, not child nodes, so keys() is the right call here.
			String[] childrenNames = mFavoritesNode.keys();
			for( String productNameKey : childrenNames )
			{
				// Keys that no longer resolve are skipped but left stored.
				ProsthesisItem prosthesisFromProduct = productDB.getProsthesisFromProduct( productNameKey );
				if( prosthesisFromProduct != null )
				{
					preferredList.add( prosthesisFromProduct );

				}
			}
		}
		catch( BackingStoreException e )
		{
			// nothing to do
		}
		return preferredList;
	}

	/** Returns the custom setting for the specified prosthesis product key. */
	public final String getProsthesisCustomSetting( String productKey, String settingName )
	{
		// node() creates the per-product child node even when only reading.
		Preferences prosthesisNode = mCustomNode.node( productKey );
		return prosthesisNode.get( settingName, null );
	}

	/** Sets the custom setting for the specified prosthesis product key. */
	public final void setProsthesisCustomSetting( String productKey, String settingName,
		String settingValue )
	{
		Preferences prosthesisNode = mCustomNode.node( productKey );
		if( settingValue == null )
		{
			// put rejects a null value, so null removes the setting.
			prosthesisNode.remove( settingName );
		}
		else
		{
			prosthesisNode.put( settingName, settingValue );
		}
	}

	/** resets prosthesis preferences to default values */
	public void resetPrefs()
	{
		try
		{
			// clear() does not touch child nodes, so each one is cleared separately.
			mProsthesisPrefs.clear();
			mLastUsedNode.clear();
			mFavoritesNode.clear();
			mCustomNode.clear();
			for( String productKey : mCustomNode.childrenNames() )
			{
				mCustomNode.node( productKey ).clear();
			}
		}
		catch( BackingStoreException ex )
		{ // not much we can or need to do about exception here
		}
	}
}
