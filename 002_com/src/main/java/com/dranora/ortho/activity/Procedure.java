package com.dranora.ortho.activity;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.series.XRay;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Icon;

/**
 * Base class for a procedure; each instance carries its key, display name, tool tip and left and
 * right icons, plus match rules for species, type, body area and life stage.
 */
public abstract class Procedure
{
	/**
	 * Static fields initialize in declaration order; both bundles must stay above DEFAULTICON,
	 * which reads the image bundle.
	 */
	private static final OVResourceBundle mImgBundle	=
					OVResourceBundle.getImageBundle("com.dranora.ortho.activity.ResImages");
	private static final OVResourceBundle mResBundle	=
					OVResourceBundle.getBundle("com.dranora.ortho.activity.ResBundle");

	private static Icon DEFAULTICON = getIcon( mImgBundle.getString(
		"Default" ),
		OVHolderLoaderType.ON_DEMAND ).getIcon();

	/** A <i>pseudo</i> {@link Procedure} object, to be used for comparisons. */
	public static final Procedure ALL = new TemplatingActivity.AllProcedures();

	/** A <i>pseudo</i> {@link Procedure} object, to be used for comparisons only! Not to be used for anything else	 */
	public static final Procedure NOT_SET = new Procedure.NotSetProcedure();

	private String	mProcedureName;
	private String	mDisplayName;
	private String 	mToolTip;
	private OVIconHolder	mLeftIcon;
	private OVIconHolder	mRightIcon;
	/**
	 * Built once in every constructor so getSingletonArray can return the same one-element array
	 * without allocating.
	 */
	private transient Procedure[] mSingletonArray;

	/** Protected constructor.
	 * @param name				the name.
	 * @param displayName		the displayed name.
	 * @param tooltip  the tool tip
	 * @param icon  the icon
	 */
	protected  Procedure(
		String name,
		String displayName,
		String tooltip,
		String icon )
	{
		// One icon name serves both lateralities.
		this( name, displayName, tooltip, icon, icon );
	}
	
	protected  Procedure(
		String name,
		String displayName,
		String tooltip,
		String leftIcon,
		String rightIcon )
	{
		mProcedureName	= name;
		mDisplayName 	= displayName;
		mToolTip 		= tooltip;
		mLeftIcon 		= getIcon( leftIcon, OVHolderLoaderType.IN_BACKGROUND );
		mRightIcon 		= getIcon( rightIcon, OVHolderLoaderType.IN_BACKGROUND );
		mSingletonArray = new Procedure[] { this };
	}

	/** Instantiates a new procedure.  */
	public Procedure()
	{
		mSingletonArray = new Procedure[] { this };
	}

	/** Get the singleton array for this procedure.
	 * @return the singleton array for this procedure.
	 */
	public final Procedure[] getSingletonArray()
	{
		return mSingletonArray;
	}

	public abstract Species[] getAppropriateSpecies();

	/**
	 * @return the procedure's required prosthesis, set, or EMPTY_OPTIONS if none
	 */
	public abstract ProsthesisOption getProsthesisOption();

	/** Get all the {@link ProcedureType} of this procedure.
	 * @return all the {@link ProcedureType} of this procedure.
	 */
	public abstract ProcedureType[] getAppropriateProcedureTypes();

	public abstract BodyArea[] getAppropriateBodyAreas();

	public abstract LifeStage[] getAppropriateLifeStages();

	/** Get the archive key of the procedure.
	 * The archive key is used to tag the procedure in the archive.
	 * @return the archive procedure key.
	 */
	public abstract int getArchiveKey();
	/** Has this procedure been implemented and active in DranoRa?.
	 * @return whether this procedure is implemented and active in DranoRa.
	 */
	public abstract boolean isActive();


	/** Do the wizards of this procedure have values.
	 * The default is not to test.
	 * @return whether wizards need to be tested.
	 */
	public boolean checkWizards()
	{ return( false ); }

	/** Does this procedure's prosthesis option contain one of the given {@link ProsthesisType}s.
	 * @param foundProsthesisTypes set of prosthesis types
	 * @return true if one of the given types is contained in the procedure's prosthesis option.
	 */
	public boolean containsRequired( Set<ProsthesisType> foundProsthesisTypes )
	{
		// Any single type present is enough; an empty set always gives false.
		boolean foundRequired = false;
		Iterator<ProsthesisType> i = foundProsthesisTypes.iterator();
		while(i.hasNext())
		{
			ProsthesisType type = i.next();
			if (this.getProsthesisOption().contains(type))
			{
				foundRequired = true;
				break;
			}
		}
		return foundRequired;
	}


	public boolean allowIpsilateralUse()
	{ return( true ); }


	/** Get all the {@link WorkflowStage}s in which this procedure appears.
	 * @return all the {@link WorkflowStage}s in which this procedure appears.
	 */
	public WorkflowStage[] getAppropriateWorkflowStages()
	{
		ArrayList<WorkflowStage> list = new ArrayList<WorkflowStage>();

		boolean isPostop = PostOpActivity.containsProcedure( this );
		boolean isTemplating = TemplatingActivity.containsProcedure( this );


		// Post-op procedures skip planning and reduction. Order is PLANNING, REDUCTION,
		// TEMPLATING, POSTOP; e.g. a templating procedure with post-op disabled for the current
		// series gives PLANNING, REDUCTION, TEMPLATING.
		if ( !isPostop )
		{
			list.add( WorkflowStage.PLANNING );
			list.add( WorkflowStage.REDUCTION );
		}

		if ( isTemplating )
		{
			list.add( WorkflowStage.TEMPLATING );
		}

		// Non-post-op procedures get the POSTOP stage only when the current series has post-op
		// enabled, so the result can change between calls.
		if ( isPostop
			|| 	Series.isPostOpEnabled(Series.getCurrentSeries() ) )
		{
			list.add( WorkflowStage.POSTOP );
		}

		return list.toArray( new WorkflowStage[ 0 ] );
	}


	/** Get the default laterality setting for this procedure.
	 * @return The default laterality for this procedure.
	 */
	public abstract ProcedureLaterality getDefaultLaterality();

	/** Get default xray projection for this procedure
	 * @return default xray projection
	 */
	public abstract int getDefaultXrayProjection();



	/** Get the display name of the procedure.
	 * The display name uses the localized language settings.
	 * @return the localized name of the procedure.
	 */
	public String toLocaleString()
	{
		return mDisplayName;
	}


	/** Get the tool tip of the procedure.
	 * @return the tool tip of the procedure.
	 */
	public String getToolTip()
	{
		return mToolTip;
	}

	/** Get the key of the procedure.
	 * The {@code key} is the name that is used to identify the procedure.
	 * @return the key of the procedure.
	 */
	public final String getKey()
	{
		return mProcedureName;
	}

	/**
	 * @return <code>true</code> if this procedure is intended for unicompartmental
	 * use only, <code>false</code> otherwise.
	 */
	public boolean isUnicompartmental()
	{
		// Decided by the key alone, compared with the product constant.
		return mProcedureName.equals( Product.PARTIAL_KNEE_REPLACEMENT );
	}


	@Override
	public String toString()
	{
		return getKey();
	}


	public Icon getIcon(
		ProcedureLaterality laterality )
	{
		OVIconHolder iconHolder;
		// Every laterality other than RIGHT, including NOT_SET, uses the left icon.
		if ( laterality == ProcedureLaterality.RIGHT )
		{
			iconHolder = mRightIcon;
		}
		else // default it to the left laterality
		{
			iconHolder = mLeftIcon;
		}

		Icon icon = iconHolder.getIcon();
		// Falls back to the shared default icon whenever the holder has no icon.
		if ( icon == null )
		{
			icon = DEFAULTICON;
		}
		return icon;
	}


	/**
	 * Compares keys rather than identity, so two distinct instances with the same key match.
	 */
	public boolean keysMatch(
		Procedure procedure )
	{
		return( this.getKey().equals( procedure.getKey() ) );
	}



	/**
	 * A query of ALL matches everything, and a procedure listing ALL matches any query; otherwise
	 * an exact entry is needed. The other three checks follow the same rule.
	 */
	public boolean isProcedureTypeAppropriate( ProcedureType procedureType )
	{
		boolean found = ( procedureType == ProcedureType.ALL );
		if ( !found )
		{
			ProcedureType[] types = getAppropriateProcedureTypes();
			for ( int i = 0; i < types.length; i++ )
			{
				if ( types[ i ] == ProcedureType.ALL
					|| types[ i ] == procedureType )
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}


	public boolean isSpeciesAppropriate( Species species )
	{
		boolean found = ( species == Species.ALL );
		if ( !found )
		{
			Species[] mSpecies = getAppropriateSpecies();
			for ( int i = 0; i < mSpecies.length; i++ )
			{
				if ( mSpecies[ i ] == Species.ALL
					|| mSpecies[ i ] == species )
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}


	public boolean isBodyAreaAppropriate( BodyArea bodyArea )
	{
		boolean found = ( bodyArea == BodyArea.ALL );
		if ( !found )
		{
			BodyArea[] areas = getAppropriateBodyAreas();
			// An empty array matches only an ALL query; NotSetProcedure relies on this for body
			// area and life stage.
			for ( int i = 0; i < areas.length; i++ )
			{
				if ( areas[ i ] == BodyArea.ALL
						|| areas[ i ] == bodyArea )
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}


	public boolean isLifeStageAppropriate( LifeStage stage )
	{
		boolean found = stage == LifeStage.ALL;
		if ( !found )
		{
			LifeStage[] stages = getAppropriateLifeStages();
			for ( int i = 0; i < stages.length; i++ )
			{
				if ( stages[ i ] == LifeStage.ALL
					|| stages[ i ] == stage )
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}


	/**
	 * Recomputes the stage list on each call, so the answer follows the current series' post-op
	 * setting.
	 */
	public boolean isPanelAppropriate( WorkflowStage stage )
	{
		WorkflowStage[] values = getAppropriateWorkflowStages();
		for ( int i = 0; i < values.length; i++ )
		{
			if ( stage == values[ i ] )
			{
				return true;
			}
		}
		return false;
	}


	private static final OVIconHolder getIcon(
		String name,
		OVHolderLoaderType loaderType )
	{
		// The caller decides when the icon loads: the default icon on demand, procedure icons in
		// the background.
		return ResourceLoaderJAR.getResourceAsIconHolder( name, loaderType );
	}
	
	
	public ActionSet.SafeAction getOpenAction( Series series, XRay xray )
	{
		return Environment.getActions().getOpenXraysAction( series, xray );
	}


	/**
	 * <b>Valid only as a compare constant!</b>
	 */
	private static class NotSetProcedure
		extends Procedure
	{
		private String mI18nName;

		public String getI18NName()
		{
			// Loaded lazily from the resource bundle on first use and then cached.
			if ( mI18nName == null )
			{
				mI18nName = mResBundle.getString( "Not_Set" );
			}
			return mI18nName;
		}

		@Override
		public Species[] getAppropriateSpecies()
		{
			return Species.HUMAN.getSingletonArray();
		}

		@Override
		public ProsthesisOption getProsthesisOption()
		{
			return ProsthesisOption.EMPTY_OPTIONS;
		}

		@Override
		public ProcedureType[] getAppropriateProcedureTypes()
		{
			return ProcedureType.NOT_SET.getSingletonArray();
		}


		@Override
		public BodyArea[] getAppropriateBodyAreas()
		{
			// Empty arrays mean NOT_SET matches only ALL queries for body area and life stage.
			return new BodyArea[ 0 ];
		}


		@Override
		public LifeStage[] getAppropriateLifeStages()
		{
			return new LifeStage[ 0 ];
		}


		@Override
		public int getArchiveKey()
		{
			return DranoRaArchivable.NOT_SET_PROCEDURE_ARC;
		}


		@Override
		public boolean isActive()
		{
			return false;
		}


		@Override
		public int getDefaultXrayProjection()
		{
			return 0;
		}


		@Override
		public ProcedureLaterality getDefaultLaterality()
		{
			return ProcedureLaterality.NOT_SET;
		}
	}
}
