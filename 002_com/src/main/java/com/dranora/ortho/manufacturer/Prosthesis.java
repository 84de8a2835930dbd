/*
 * Abstract base for a prosthesis: it holds the components, manufacturer, product, banner image and
 * a lazily built ProsthesisProperties set that it observes, and turns them into orientation,
 * templates, report lines and archive data. Properties are built on the first getProperties call
 * by setupProperties and then initialiseProperties, which reads laterality and body area from the
 * ProcedureData found through the current Series. Property changes arrive in update, which pushes
 * template and display refreshes to the current Series' view list. Saving writes components,
 * archive count, flexibility, manufacturer, product, banner bytes and properties in that order.
 * Restoring rebuilds each part from its class ID, and restoreToAction then re-links the product,
 * components, properties and option entry.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionUtils;
import com.dranora.archive.Archivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.DateParser;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Colour;
import com.dranora.env.typelists.FlexibilityState;
import com.dranora.env.typelists.LimbRelativeDirection;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.OrientationPropertyType;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.XRayPanel;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.ProcedureDataMessages;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeManager;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectionResultType;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelectionUtils;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.trauma.screws.ScrewProsthesisProperties;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.templatedb.TemplateLib;
import com.dranora.util.DebugUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This defines the interface that must be satisfied for all prostheses.
 */
public abstract class Prosthesis implements Cloneable, TemplateConstants, DranoRaArchivable, Serializable,
Observer, ItemPropertyParent, MTLDisposable, Archivable
{
    /**
     * Maps a component's ID string to its screen name; only getComponentNameI18N reads it.
     */
    private final static OVResourceBundle mTemplateConstantsBundle =
        OVResourceBundle.getTemplateConstantsBundle( "com.dranora.templatedb.TemplateConstantsBundle" );

    /**
     * Supplies the simple-template warning, the report labels and the fallback field title used
     * throughout this class.
     */
    private final static OVResourceBundle mResBundle =
        OVResourceBundle.getBundle( "com.dranora.ortho.manufacturer.ResBundle" );

    
    /**
     * Help context keys; only HELPTYPE_TEMPLATING_BANNER is passed to getHelpContext here, when
     * properties are built or restored.
     */
    public final static int HELPTYPE_TEMPLATING_BANNER      = 101;
    public final static int HELPTYPE_PLANNING_BANNER     = 102;
    public final static int HELPTYPE_EXAMINATION_BANNER = 103;
    public final static int HELPTYPE_PREF_BANNER = 104;
    
    
    /**
     * Returned by the default getProcedureName; subclasses with a real procedure name override
     * that method.
     */
    public final static String PROCEDURE_NAME_NOT_SET = "NOTSET";

    /**
     * Returned by getCartilageThickness unless a subclass overrides it.
     */
    private final static double DEFAULT_CARTILAGE_THICKNESS_MM = 2.0;

    /**
     * Upper bound on the read buffer in readBannerBytes, so a large declared banner length is not
     * allocated in one go.
     */
    private final static int BANNER_READ_CHUNK = 8192;

    /**
     * Not null after either constructor: the protected one rejects null and the no-arg one starts
     * empty so restore can append archived components one at a time; dispose sets it to null.
     */
    private ProsthesisComponent[] mComponents;
    private Manufacturer    mManufacturer;
    protected Product         mProduct;
    /**
     * Cached icon built lazily by getProsthesisBanner; mBannerBytes keeps the raw image so it can
     * be archived and shared by getCopyAll.
     */
    private Icon mBanner;
    private byte[] mBannerBytes;

    /**
     * Built lazily by getProperties or by the restore cases, and observed by this prosthesis so
     * edits reach update.
     */
    protected ProsthesisProperties mProperties;

    /**
     * Per-type sequence number set by createProsthesisCounts, archived, and carried over by
     * getCopyAll.
     */
    private int mArchiveCount = 0;
    
    /**
     * NOT_SET means not yet derived; the first getFlexibilityState call resolves it from the
     * template DB header.
     */
    private FlexibilityState mFlexibilityState = FlexibilityState.NOT_SET;

    /**
     * Transient, so it is set again by setUpProcedureDataMessages in the protected constructor and
     * at the end of restoreToAction.
     */
    protected transient ProcedureDataMessages tProcedureDataMessages;
    /**
     * When present, getReport shows the saved version next to the current template DB version.
     */
    private transient ProsthesisInformation tRestoredInfo = null;
    /**
     * Built on first use by getProsthesisItem unless a subclass sets it through setProsthesisItem.
     */
    private transient ProsthesisItem mProsthesisItem = null;
    /**
     * Set by the caller or, after a restore, by restoreToAction choosing the first option entry
     * that contains this prosthesis type.
     */
    private transient ProsthesisOption.Entry mSelectedProsthesisOptionEntry;

    /**
     * The object containing the prosthesis name map. Will not be
     * serialized.
     */
    private transient Map<Integer, String> mFieldNames;

    /**
     * Created in both constructors; its ancestor becomes mProperties once properties are built or
     * restored.
     */
    private BasicColourManager mColourManager;

    /**
     * Filled on first getProsthesisTypeContainer call; being transient, it is fetched again from
     * ProsthesisTypeManager after deserialisation.
     */
    private transient ProsthesisTypeContainer mProsthesisTypeContainer;

    /**
     * @param components a list of components that form this
     * prosthesis.  Must not be null.
     */
    protected Prosthesis( Manufacturer mfr, Product product, ProsthesisComponent[] components )
    {
        // Fields are assigned before the null check, so a rejected array still throws before any
        // colour manager or messages are created.
        mManufacturer  = mfr;
        mProduct       = product;
        mComponents    = components;

        // The component loops in this class index mComponents without their own null test and rely
        // on this check.
        if ( mComponents == null )
        {
            throw new IllegalArgumentException( "Prosthesis.<new> component list must not be null" );
        }

        // The colour manager exists before any properties; setupProperties or the restore cases
        // later give it mProperties as ancestor.
        mColourManager = new BasicColourManager( this );

        // This overridable call runs before the subclass constructor body, so an override must not
        // depend on fields the subclass constructor sets.
        setUpProcedureDataMessages();
    }

    /**
     * Call this if you want to carry out the steps required by
     * persistence manually, for example, if you're using cloning
     * for copying/pasting.
     */
    public Prosthesis()
    {
        // Leaves manufacturer, product and properties null until restoreObjectArchiveData or a
        // caller fills them; the empty array is what restore grows one component at a time.
        mComponents = new ProsthesisComponent[0];
        mColourManager = new BasicColourManager( this );
    }
    
    /**
     * Plain setter; restoreToAction only picks an entry itself when this is still null.
     */
    public void setProsthesisOptionEntry( ProsthesisOption.Entry entry )
    {
        mSelectedProsthesisOptionEntry = entry;
    }
    
    public ProsthesisOption.Entry getProsthesisOptionEntry()
    {
        return mSelectedProsthesisOptionEntry;
    }

    /**
     * Requires getProsthesisTypeContainer to resolve, which in turn needs getProsthesisType; any
     * previous mProperties reference is replaced.
     */
    protected void setupProperties()
    {
        ProsthesisTypeContainer ptc = getProsthesisTypeContainer();

        // Properties are keyed by the prosthesis type key, labelled with its I18N name and given
        // the templating-banner help context.
        mProperties = new ProsthesisProperties( ptc.getProsthesisType().getKey(),
                                                ptc.getProsthesisTypeI18N(),
                                                ptc.getHelpContext( HELPTYPE_TEMPLATING_BANNER ),
                                                this );

        // Registering as observer is what routes later property edits into update.
        mProperties.addObserver( this );

        mColourManager.setAncestor( mProperties );
    }


    /**
     * Called when a valid view to provide orientation data is know
     * and (optionally) the procedure data is not longer being
     * constructed.
     */
    protected void initialiseProperties()
    {
        // Does nothing until properties exist; getProperties and the restore cases create them
        // before calling this.
        if ( mProperties != null )
        {
            // Colour is reset to Colour.DEFAULT before orientation is derived, so a freshly built
            // property set never reports a leftover colour.
            mProperties.setEntry( ProsthesisProperties.ENTRY_KEY_COLOR,
                                  Colour.DEFAULT,
                                  false );

            ProcedureData pd = getProcedureData();

            // When the procedure list gives no ProcedureData for this prosthesis, the current
            // procedure of the current series supplies laterality and body area instead.
            if ( pd == null )
            {
                pd = Series.getCurrentSeries().getCurrentProcedureData();
            }
            
            // NOT_SET defaults let initialiseOrientationToPatient run even when no procedure can
            // be found at all.
            ProcedureLaterality procedureLaterality = ProcedureLaterality.NOT_SET;
            BodyArea bodyArea = BodyArea.NOT_SET;
            
            if ( pd != null )
            {
                UserSelection us = pd.getUserSelection();
                procedureLaterality = us.getProcedureLaterality();
                bodyArea = us.getBodyArea();
            }
                
            initialiseOrientationToPatient( procedureLaterality, bodyArea );
        }
    }
    

    @Override
	public Object convertPropertyValue( PropertyKey key, Object o )
    {
        // Only the orientation key is converted; any other key or value type is returned
        // unchanged.
        if ( key == ProsthesisProperties.ENTRY_KEY_ORIENTATION &&
             o instanceof Orientation )
        {
            Orientation orient = (Orientation)o;
            
            // The stored patient Orientation is shown as a limb-relative direction for the current
            // laterality when one exists, otherwise the Orientation itself is kept.
            LimbRelativeDirection dir = orient.getRelativeDirection( getProcedureLaterality() );
            
            if ( dir != LimbRelativeDirection.NOT_SET )
            {
                o = dir;
            }
            
            // Requires getProcedureData to be non-null. For animals, anterior and posterior, in
            // either form, become CRANIAL and CAUDAL, e.g. LimbRelativeDirection.ANTERIOR gives
            // Orientation.CRANIAL.
            if ( getProcedureData().getUserSelection().getSpecies() == Species.ANIMAL )
            {
                if ( o == LimbRelativeDirection.ANTERIOR || o == Orientation.ANTERIOR )
                {
                    o = Orientation.CRANIAL;
                }
                else if ( o == LimbRelativeDirection.POSTERIOR || o == Orientation.POSTERIOR )
                {
                    o = Orientation.CAUDAL;
                }
            }
        }
        
        return o;
    }

    @Override
	public Object unconvertPropertyValue( PropertyKey key, Object o )
    {
        // Reverses convertPropertyValue so values edited for display are stored back as patient
        // Orientation values.
        if ( key == ProsthesisProperties.ENTRY_KEY_ORIENTATION )
        {
            if ( o instanceof LimbRelativeDirection )
            {
                // A limb-relative direction is turned back into an Orientation for the same
                // laterality; NOT_SET leaves the value as it was.
                Orientation orient = ((LimbRelativeDirection)o).getOrientation( getProcedureLaterality() );
                
                if ( orient != Orientation.NOT_SET )
                {
                    o = orient;
                }
            }
            
            // Requires getProcedureData to be non-null; for animals CRANIAL and CAUDAL map back to
            // ANTERIOR and POSTERIOR, matching the forward mapping.
            if ( getProcedureData().getUserSelection().getSpecies() == Species.ANIMAL )
            {
                if ( o == Orientation.CRANIAL )
                {
                    o = Orientation.ANTERIOR;
                }
                else if ( o == Orientation.CAUDAL )
                {
                    o = Orientation.POSTERIOR;
                }
            }
        }
        
        return o;
    }


    @Override
	public void dispose()
    {
        // Properties are disposed before the references are dropped; afterwards the component,
        // product and banner methods cannot be used on this instance.
        DisposeUtils.dispose( new MTLDisposable[]{ mProperties } );

        mProperties = null;
        mProsthesisItem = null;
        mComponents = null;
        mManufacturer = null;
        mProduct = null;
        mBanner = null;
        mBannerBytes = null;
        tProcedureDataMessages = null;
        tRestoredInfo = null;
        mSelectedProsthesisOptionEntry = null;
    }

    public void initialiseOrientationToPatient( ProcedureLaterality procedureLaterality, BodyArea bodyArea )
    {
        // Requires mProperties to be non-null because both results are written into it.
        Orientation                    initialOrientation  = Orientation.NOT_SET;
        List<Orientation>              validOrientations = new ArrayList<Orientation>();

        // Each limb-relative direction the template DB allows is translated into a patient
        // orientation for the given laterality.
        for ( LimbRelativeDirection lrd: getProduct().getTemplateDB().getValidLimbRelativeDirections() )
        {
            Orientation orient = lrd.getOrientation( procedureLaterality );
            
            validOrientations.add( orient );
        }
            
        // With no valid directions the stored list is empty and the chosen orientation stays
        // NOT_SET.
        if ( !validOrientations.isEmpty() )
        {
            // The body area's comparator for this laterality decides the order, and the first
            // entry after sorting becomes the starting orientation.
            Collections.sort( validOrientations, bodyArea.getOrientationComparator( procedureLaterality ) );
            initialOrientation = validOrientations.get( 0 );
        }

        // The list of choices is stored first under the orientation key, then the selected
        // orientation under the same key.
        mProperties.setEntry( ProsthesisProperties.ENTRY_KEY_ORIENTATION,
                              validOrientations.toArray( new Orientation[ validOrientations.size() ] ),
                              false );

        mProperties.setEntry( ProsthesisProperties.ENTRY_KEY_ORIENTATION,
                              initialOrientation,
                              false );
    }


	public ItemPropertiesList getPropertiesList()
    {
        // Wraps the single property set of this prosthesis; getProperties may build it on the way.
        ItemPropertiesList prothesisPropertiesList = new ItemPropertiesList();
        
        prothesisPropertiesList.add( getProperties(), true );
        
        return prothesisPropertiesList;
    }


    
    /**
     * Forces the properties to be made in those items which rely on
     * either a view existing or the ProcedureData not being under the
     * overall ProcedureList construction process.
     */
    public ItemProperties getProperties()
    {
        // Lazy creation: a subclass setupProperties that leaves mProperties null makes this throw
        // IllegalStateException.
        if ( mProperties == null )
        {
            setupProperties();

            if ( mProperties == null )
            {
                throw new IllegalStateException( "Prosthesis.getProperties() Properties not setup" );
            }

            // Runs only on first creation, so later calls do not reset colour or orientation the
            // user has changed.
            initialiseProperties();
        }

        return mProperties;
    }


    /**
     * This method is not necessarily called by other than the
     * Properties object which created the property entry for
     * Prosthesis. The default behaviour is to inform the
     * {@link com.dranora.ortho.series.ViewList ViewList} that a
     * particular type of prosthesis is to be updated. Can be called
     * explicitly with arg values of <code>null</code> and
     * <code>""</code>.
     */
	public void updateFromProperties( Observable source, Object arg )
    {
        // The source and arg parameters are not read; the decision rests only on which property
        // values are set.
        ItemProperties properties = getProperties();
        
        // Both branches can run for one call: a set order refreshes the template properties, and a
        // set orientation rebuilds the prosthesis templates.
        if ( properties.isValueSet( ProsthesisProperties.ENTRY_KEY_ORDER ) )
        {
            Series.getCurrentSeries().getViewList().updatePropertiesForProsthesisTemplate( this );
        }

        if ( properties.isValueSet( ProsthesisProperties.ENTRY_KEY_ORIENTATION ) )
        {
            Series.getCurrentSeries().getViewList().updateProsthesisTemplates( this );
        }
    }

    /**
     * Observer callback from mProperties; after the property-driven refresh, every call also
     * redraws the displays of the current series.
     */
    @Override
	public void update( Observable obs, Object obj )
    {
        updateFromProperties( obs, obj );
        
        Series.getCurrentSeries().
                    getViewList().
                        updateDisplays();
    }

    public ColourManager getColourManager()
    {
        return mColourManager;
    }

    public Colour getColour()
    {
        // NaC is the fallback only if getProperties returns null; otherwise the colour comes from
        // the property set, cast to ProsthesisProperties.
        Colour colour = Colour.NaC;
        
        ItemProperties properties = getProperties();

        if ( properties != null )
        {
            colour = ((ProsthesisProperties)properties).getColour();
        }
        
        return colour;
    }

    @Override
	public String toString()
    {
        // getProduct and getProsthesisType never touch properties, so printing does not build them
        // as a side effect.
        String info = "<Prosthesis " + getProduct() + " " + getProsthesisType();

        // Orientation is read only when properties already exist, for the same reason.
        if ( mProperties != null )
        {
            info += " " + getOrientation() + ">";
        }
        else
        {
            info += " NoProperties>";
        }

        return info;
    }

    /**
     * Return a copy of the present Prosthesis, maintaining all not
     * transient references.
     */
    public Prosthesis getCopyAll()
    {
        // Builds a new instance through the reflective getCopy, then carries over the archive
        // count, banner and property entries.
        Prosthesis prosthesis = getCopy();

        prosthesis.mArchiveCount = mArchiveCount;

        // The banner is loaded first so the copy shares both the icon and its bytes instead of
        // fetching them again.
        if ( mBannerBytes == null )
        {
            getProsthesisBanner();
        }
        
        prosthesis.mBannerBytes = mBannerBytes;
        prosthesis.mBanner      = mBanner;

        // The copy gets its own fresh property set, then this prosthesis' entries are copied in
        // without notifying observers; initialiseProperties is not run on the copy.
        prosthesis.setupProperties();
        prosthesis.updatePropeties( getProperties(), false );
        
        return prosthesis;
    }

    /**
     * Copies the passed entries into this prosthesis' properties.
     */
    private void updatePropeties( ItemProperties itemProperties, boolean notify )
    {
        // A no-op when properties have not been built.
        if ( mProperties != null )
        {
            mProperties.copyEntries( itemProperties, notify );
        }
    }

    /**
     * Return a copy of the present Prosthesis.
     */
    public Prosthesis getCopy()
    {
        // Returns null and logs when no suitable public constructor exists or construction fails;
        // components come from the subclass constructor, not from this instance.
        Prosthesis prosthesis = null;

        // Manufacturer and product must be non-null, since their runtime classes are matched
        // against the constructor parameters.
        Object[] actualParams = new Object[] { getManufacturer(), getProduct() };

        // Only public constructors are searched, and the first with exactly two parameters
        // assignable from the manufacturer and product classes wins; a constructor taking a third
        // argument is skipped.
        Constructor[] constructors = getClass().getConstructors();
        Constructor matchingConstructor = null;
        findConstructor:
        for ( int i = 0; i < constructors.length; i++ )
        {
            Class[] paramTypes = constructors[ i ].getParameterTypes();
            if ( paramTypes.length == 2 &&
                 paramTypes[ 0 ].isAssignableFrom( actualParams[ 0 ].getClass() ) &&
                 paramTypes[ 1 ].isAssignableFrom( actualParams[ 1 ].getClass() ) )
            {
                matchingConstructor = constructors[ i ];
                break findConstructor;
            }
        }
        
        if ( matchingConstructor != null )
        {
            try
            {
                Object newProsthesis =
                    matchingConstructor.newInstance( actualParams );
                
                prosthesis = (Prosthesis)newProsthesis;
            }
            catch ( Exception e )
            {
                Log.reportException( "Prosthesis.getCopy() Unable to construct a new Prosthesis", e );
                prosthesis = null;
            }
        }
        else
        {
            Log.reportError( "Prosthesis.getCopy() Unable to create a new Prosthesis as " +
                             "unable to find the needed Constructor for " + getClass().getName() );
        }        
        
        return prosthesis;
    }

    public String inspectData( String clauseStart )
    {
        // Debug text: each component's own inspectData gets clauseStart plus two spaces, so nested
        // output is indented one level deeper.
        StringBuilder local = new StringBuilder( clauseStart );

        local.append( "mfr=" );

        // Requires manufacturer and product to be non-null.
        local.append( mManufacturer.toString() );

        local.append( ", prod=" );

        local.append( mProduct.toString() );

        local.append( clauseStart );

        local.append( "Components:" );


        for ( int i = 0; i < mComponents.length; i++ )
        {
            local.append( mComponents[ i ].inspectData( clauseStart + "  " ) );
        }

        return local.toString();
    }

    /**
     * This is a shallow copy; all objects within the Prosthesis will
     * exist in all clones.
     */
    @Override
	public Object clone()
    {
        try
        {
            // Shallow copy: the clone shares the components array, properties and colour manager,
            // and only the original is registered as observer on those properties.
            Prosthesis p = (Prosthesis)super.clone();
            
            return p;
        }
        catch ( CloneNotSupportedException e )
        {
            // shouldn't happen, we already implement Cloneable
            Log.reportException( "Prosthesis.clone() got CloneNotSupportedException", e );
            return null;
        }
    }

    public TemplateDBRecord getEnhancedRecord( TemplateDBRecord record )
    {
        // Hook for subclasses; the default returns the record unchanged before getRecordReport
        // builds its report.
        return record;
    }

    /**
     * Return the side of the body to which this prosthesis is applied.
     */
    public final ProcedureLaterality getProcedureLaterality()
    {
    	// NOT_SET when this prosthesis is not part of any procedure.
    	ProcedureLaterality laterality = ProcedureLaterality.NOT_SET;

    	ProcedureData ps = getProcedureData();

        if ( ps != null )
        {
            laterality = ps.getUserSelection().getProcedureLaterality();
        }

        return laterality;
	}
    
    public final Orientation getOrientation()
    {
        Orientation orientation = Orientation.NOT_SET;
        // getProperties may build the property set on this call.
        ItemProperties properties = getProperties();

        if ( properties.isValueSet( ProsthesisProperties.ENTRY_KEY_ORIENTATION ) )
        {
            orientation = OrientationPropertyType.getValue( properties, ProsthesisProperties.ENTRY_KEY_ORIENTATION );
        }

        return orientation;
    }

    public final Orientation getOrientationToView( TemplatingView view )
    {
        // The prosthesis' patient orientation is counter-rotated by the view's patient orientation
        // for the same laterality, giving the orientation as seen in that view.
        Orientation prosthesisOrientationToPatient = getOrientation();

        Orientation viewOrientationToPatient = view.getOrientationToPatient( getProcedureLaterality() );

        Orientation prosOrientationToView = prosthesisOrientationToPatient.
                                              counterRotate( viewOrientationToPatient );

        return prosOrientationToView;
    }

    /**
     * Return the axis along which this prosthesis should be oriented.
     */
    public final BodyAxis getViewAxis( TemplatingView view )
    {
        // The body axis is derived from the view-relative orientation, so the same prosthesis can
        // yield different axes in different views.
        return BodyAxis.getBodyAxis( getOrientationToView( view ) );
    }

    /**
     * Returning a non-<code>null</code> String triggers the planning
     * panel for the present prosthesis to display a warning to the
     * user.
     */
    public String getWarningMessage( ProsthesisSpec spec )
    {
        // A compliance message from the spec wins; the simple-template warning is shown only when
        // the spec raises nothing.
        String warning = spec.checkCompliance();

        if ( warning == null &&
             simpleTemplateWarningRequired() )
        {
            warning = mResBundle.getString( "simple_templates_warning" );
        }

        return warning;
    }

    public void setComponentWarningMessage( String message, int componentID )
    {
        // Only the first component with the matching ID is changed; an unknown ID changes nothing.
        for ( int num = 0; num < mComponents.length; num++ )
        {
            if ( componentID == mComponents[ num ].getID() )
            {
                mComponents[ num ].setWarningMessage( message );
                break;
            }
        }
    }

    /**
     * Return the manufacturer of this prosthesis.
     */
    public final Manufacturer getManufacturer()
    {
        return mManufacturer;
    }

    /**
     * Return the product details of this prosthesis.
     */
    public final Product getProduct()
    {
        return mProduct;
    }
    /**
     * Return the specification of this prosthesis.
     */
    public abstract ProsthesisSpec makeProsthesisSpec();

    /**
     * Return the specification of this prosthesis based on any
     * current template selection criteria.
     */
    public ProsthesisSpec makeUserSelectionSpec( TemplatingView view )
    {
        // Outside a procedure there are no template selections, so the plain spec from
        // makeProsthesisSpec is returned.
        ProcedureData ps = getProcedureData();
        if( ps == null){
          DebugUtils.println("This Prosthesis is not being used, so unable to obtain the TemplateSelections: "+this);
          return makeProsthesisSpec();
        }
        TemplateSelections  ts = ps.getTemplateSelections();
        // The selections fill the spec for the body axis this prosthesis has in the given view.
        return ts.getFilledProsthesisSpec( this,
                                           TemplateSelectionUtils.getBodyAxis( this, view ) );
    }

    public String getProsthesisName()
    {
        // The name is the old key of the prosthesis type, not a translated label.
        return getProsthesisType().getOldKey();
    }

    public String getProcedureName()
    {
        return PROCEDURE_NAME_NOT_SET;
    }

    /**
     * Return the container for the type of this prosthesis.
     */
    public ProsthesisTypeContainer getProsthesisTypeContainer()
    {
        // Cached after the first lookup, so later calls do not ask ProsthesisTypeManager again.
        if (mProsthesisTypeContainer == null) {
            mProsthesisTypeContainer = ProsthesisTypeManager.getContainer( getProsthesisType() );
        }
        return mProsthesisTypeContainer;
    }

    /**
     * Return the type of this prosthesis.
     */
    public abstract ProsthesisType getProsthesisType();

    /**
     * Return the template db to which this prosthesis is associated.
     */
    public final TemplateDB getTemplateDB()
    {
        return mProduct.getTemplateDB();
    }

    /**
     * Return the details of this prosthesis if the prosthesis is
     * currently being used.
     */
    public ProcedureData getProcedureData()
    {
        // Looked up on each call through the current series; callers in this class treat a null
        // result as the prosthesis not being in use.
        return  Series.getCurrentSeries().
                    getProcedureList().
                        getProcedureDataForProsthesis( this );
    }

    /**
     * Called when a new Prosthesis is created to set it up with any
     * messages associated with the edit panel. There is a default
     * implementation here and we expect this to be overridden if the
     * prosthesis has a non-blank set of options.
     */
    public void setUpProcedureDataMessages()
    {
        // The default is the blank message set; this also resets any messages after a restore.
        tProcedureDataMessages = ProcedureDataMessages.BLANK;
    }
    
    /**
     * Return the message handling for the editing panel.
     */
    public ProcedureDataMessages getProcedureDataMessages()
    {
        return tProcedureDataMessages;
    }

    protected boolean isActive()
    {
        // Default for subclasses; always true here.
        return true;
    }

    /**
     * Return the name of the assembly to contain a certain component.
     */
    public abstract String getAssemblyNameForComponent( int componentID );


    /**
     * Return the name of the assembly to contain the component with the
     * passed code as defined in TemplateConstantsBundle
     */
    public String getAssemblyNameForComponent( String componentName )
    {
        // The name is first turned into an ID by getComponentID, which throws
        // IllegalArgumentException for an unknown name.
        return getAssemblyNameForComponent( getComponentID( componentName ) );
    }


    /**
     * Return the planning panel for the prosthesis.
     */
    public abstract ProsthesisPanel makeProsthesisPanel( TemplatingView view, boolean planning );

    /**
     * Return the unique id for a component as defined in
     * TemplateConstants.
     */
    public int getComponentID( String componentIdString )
        throws IllegalArgumentException
    {
        // -1 marks not found, so a component whose ID is -1 would also be reported as unknown.
        int foundID = -1;

        for ( int num = 0; num < mComponents.length; num++ )
        {
            // componentIdString must not be null; the first component with an equal ID string
            // decides the result.
            if ( componentIdString.equals( mComponents[ num ].getIdString() ) )
            {
                foundID = mComponents[ num ].getID();
                break;
            }
        }

        if ( foundID == -1 )
        {
            throw new IllegalArgumentException( "Prosthesis.getComponentID( " + componentIdString +
                                                ") illegal component name for " + getProsthesisType() + "." );
        }

        return foundID;
    }
    /**
     * Return the components of the prosthesis.
     */
    public ProsthesisComponent[] getComponents()
    {
        // Returns the internal array itself, so changes made by a caller alter this prosthesis.
        return mComponents;
    }

    /**
     * Determine if a prosthesis has a component matching the passed String.
     */
    public boolean hasComponent( String componentName )
    {
        // True only when getComponent finds a component with an equal ID string.
        return getComponent( componentName ) != null;
    }


    /**
     * Determine if a prosthesis has a component with the passed code. The codes for
     * each component appropriate to a prosthesis type are defined in
     * TemplateConstants.
     */
    public boolean hasComponent( int componentID )
    {
        return getComponent( componentID ) != null;
    }


    /**
     * Return the Component which matches the passed number.
     */
    public ProsthesisComponent getComponent( int componentID )
    {
        // On duplicate IDs the first component in array order is returned; no match gives null.
        ProsthesisComponent found = null;

        for ( int i = 0; i < mComponents.length; i++ )
        {
            if ( mComponents[ i ].getID() == componentID )
            {
                found = mComponents[ i ];
                break;
            }
        }

        return found;
    }


    /**
     * Return the <code>ProsthesisComponent</code> with the passed name.
     */
    public ProsthesisComponent getComponent( String componentName )
    {
        ProsthesisComponent found = null;

        for ( int i = 0; i < mComponents.length; i++ )
        {
            // Each component must have a non-null ID string; a null componentName matches nothing
            // and gives null.
            if ( mComponents[ i ].getIdString().equals( componentName ) )
            {
                found = mComponents[ i ];
                break;
            }
        }

        return found;
    }

    /**
     * Return the screen name of a component specific to a Prosthesis.
     */
    public String getComponentNameI18N( ProsthesisComponent component )
    {
        // The component's ID string doubles as the key into the template constants bundle.
        String pcID = component.getIdString();

        return mTemplateConstantsBundle.getString( pcID );
    }

    /**
     * Return the banner icon, built from the stored bytes or loaded
     * from the template db.
     */
    public Icon getProsthesisBanner()
    {
        // Stored bytes, restored from an archive or shared by getCopyAll, are preferred; otherwise
        // both the icon and its bytes are fetched from the template DB and cached.
        if ( mBanner == null )
        {
            if ( mBannerBytes != null )
            {
                mBanner = new ImageIcon( mBannerBytes );
            }
            else
            {
                mBanner = getProduct().getTemplateDB().getProsthesisBanner( getProsthesisTypeContainer().getProsthesisType() );
                
                mBannerBytes = getProduct().getTemplateDB().getProsthesisBannerBytes( getProsthesisTypeContainer().getProsthesisType() );
            }
        }

        return mBanner;
    }

    /**
     * True if planning should go on.
     */
    public boolean isPlanningAppropriate()
    {
        // Default for subclasses; always true here.
        return true;
    }

    /**
	 * True if we are allowing simple template selection, and this
	 * prosthesis has few enough components that we should warn that the user
	 * may have to replace the incorrectly fitted components
	 */
    public boolean simpleTemplateWarningRequired()
    {
        // Default for subclasses; when true and the spec is compliant, getWarningMessage returns
        // the simple-template warning.
        return false;
    }

    /**
     * Return the title for a Report generated from this
     * product. Generated by product, and overridden where necessary
     * by the prosthesis
     */
    public String getReportTitleI18N()
    {
        // The product's title is preferred; a null or empty one falls back to the subclass
        // getReportTitle.
        String title = mProduct.generateReportTitle( getProsthesisTypeContainer() );

        if ( title == null || title.length() == 0 )
        {
            title = getReportTitle();
        }

        return title;
    }

    /**
     * @see com.dranora.ortho.manufacturer.Prosthesis#getReportTitleI18N
     */
    public abstract String getReportTitle();

    /**
     * Return the details to be printed at the head of the prosthesis report.
     */
    public Vector< ReportItem > getReport()
    {
        // Lines are added in order: expiry, version, orientation, colour, subclass extras, a blank
        // line, then template selection details.
        Vector<ReportItem> list = new Vector<ReportItem>();

        TemplateDB db = getProduct().getTemplateDB();

        Calendar expiry = db.getExpiryCalendar();

        // No expiry line at all when the template DB has no expiry calendar.
        if ( expiry != null )
        {
            String expiryValue = DateParser.format( expiry.getTime(), 
                                                    DateFormatStyle.FULL,
                                                    LocaleFactory.getCountryInstance().getLocale() );

            GregorianCalendar now = new GregorianCalendar();

            // A past expiry uses the expired_on label, a future one the expiry_date label; the
            // numbers passed differ between the two lines.
            if ( now.after( expiry ) )
            {
                String label = mResBundle.
                                    getString( "expired_on" );

                list.add( new ReportItem( label,
                                          expiryValue,
                                          10 ) );
            }
            else
            {
                String label = mResBundle.
                                    getString( "expiry_date" );

                list.add( new ReportItem( label,
                                          expiryValue,
                                          11 ) );
            }
        }

        Version versionValue = db.getMTLVersion();

        String versionStringValue = TemplateLib.generateVersionString( versionValue );

        // For a restored prosthesis the version line combines the current template DB version and
        // the saved one.
        if ( tRestoredInfo != null )
        {
            Version restoredVersion = tRestoredInfo.getVersion();

            boolean showType = true;

            // The version type suffix is left out for FINAL versions.
            if ( restoredVersion.getType() == Version.Type.FINAL )
            {
                showType = false;
            }

            String restoredVersionString = VersionUtils.getVersionString( restoredVersion,
                                                                          true,
                                                                          true,
                                                                          false,
                                                                          showType );

            versionStringValue = mResBundle.
                                    getString( "savedVersion",
                                               new I18NString[]{ I18NString.getI18NString( versionStringValue ),
                                                                 I18NString.getI18NString( restoredVersionString ) } );
        }

        String versionLabel = mResBundle.
                                getString( "version" );

        list.add( new ReportItem( versionLabel,
                                  versionStringValue,
                                  11 ) );

        // Orientation is reported only when the template DB offers more than one direction, i.e.
        // when the user had a choice.
        if ( getProduct().getTemplateDB().getValidLimbRelativeDirections().length > 1 )
        {
            String orientationLabel = mResBundle.
                                        getString( "orientation_label" );

                // The value is converted for display, so for animals a report shows cranial or
                // caudal rather than anterior or posterior.
                Object orientation = convertPropertyValue( ProsthesisProperties.ENTRY_KEY_ORIENTATION,
                                                                                  getOrientation() );

            list.add( new ReportItem( orientationLabel,
                                      orientation.toString(),
                                      11 ) );
        }

        Colour colour = getColour();

        // NaC and DEFAULT are both left out, so only a colour the user picked appears.
        if ( colour != Colour.NaC && colour != Colour.DEFAULT )
        {
            String colourLabel = mResBundle.getString( "selected_colour" );

            list.add( new ReportItem( colourLabel,
                                      colour.getI18NString(),
                                      11 ) );
        }

        list.addAll( getExtraReportItems() );
        
        list.add( ReportItem.createBlankLine() );

        List<ReportItem> selectionItems = getSelectionReportItems();

        // An empty selection list is replaced by a single incomplete-selection line.
        if ( !selectionItems.isEmpty() )
        {
            list.addAll( selectionItems );
        }
        else
        {
            String itemName = mResBundle.
                                getString( "template_selection_incomplete" );

            list.add( new ReportItem( itemName,
                                      "",
                                      10 ) );
        }

        return list;
    }
    
    protected Vector< ReportItem > getExtraReportItems()
    {
        // Hook for subclasses; its items are placed after colour and before the blank line.
        return new Vector<ReportItem>();
    }
    
    public boolean hasSelectedTemplate( Set<SelectorType> selectorsAllowed )
    {
        // Requires getProcedureData to be non-null.
        TemplateSelections ts = getProcedureData().getTemplateSelections();
        
        // Starts true, so an empty component array or components with no records at all count as
        // legally selected.
        boolean legallySelected = true;
        componentsReported:
        for ( int comp = 0; comp < mComponents.length; comp++ )
        {
            TemplateSelection selection = ts.getRecordSelector().selectRecord( this, mComponents[ comp ].getID() );
            
            // Components with no records are ignored; any other non-valid result makes the whole
            // answer false at once.
            if ( selection.getResultType() != SelectionResultType.NO_RECORDS )
            {
                if ( selection.getResultType() == SelectionResultType.VALID )
                {
                    // The used criteria are copied into a fresh EnumSet so removeAll does not
                    // alter the selection's own set. Example: allowed {DEFAULT} with criteria
                    // {DEFAULT, X} leaves {X}, giving false.
                    Set<SelectorType> illegalSelectorsUsed = EnumSet.noneOf( SelectorType.class );
                    illegalSelectorsUsed.addAll( selection.getSelectionCriteraUsed() );
                    
                    illegalSelectorsUsed.removeAll( selectorsAllowed );

                    if ( !illegalSelectorsUsed.isEmpty() )
                    {
                        legallySelected = false;
                        break componentsReported;
                    }
                }
                else
                {
                    legallySelected = false;
                    break componentsReported;
                }
            }
        }
        
        return legallySelected;
    }

    /**
     * Returns a list of items describing the selection process. If a
     * component is entered and has no associated template records, this
     * is not reported here.
     */
    protected Vector< ReportItem > getSelectionReportItems()
    {
        // Only valid selections that did not use the DEFAULT selector are reported, each component
        // ID at most once, in component order.
        Vector<ReportItem> list = new Vector<ReportItem>();

        boolean reportedSome = false;

        List<Integer> componentsReported = new ArrayList<Integer>();

        // Requires getProcedureData to be non-null.
        TemplateSelections ts = getProcedureData().getTemplateSelections();

        for ( int comp = 0; comp < mComponents.length; comp++ )
        {
           int componentID = mComponents[ comp ].getID();

           TemplateSelection selection = ts.getRecordSelector().
                                             selectRecord( this,
                                                           componentID );

           if ( selection.getResultType() == SelectionResultType.VALID &&
                !selection.getSelectionCriteraUsed().contains( SelectorType.DEFAULT ) )
           {
                // The record chosen for BodyAxis.ALL is used, so the report does not depend on any
                // one view.
                TemplateDBRecord selectedRecordAnyView = selection.getSelectedRecord( BodyAxis.ALL );

                if ( selectedRecordAnyView != null )
                {
                    Integer compID = Integer.valueOf( componentID );
                    // Guards against components that share an ID, so a record is not listed twice.
                    if ( !componentsReported.contains( compID ) )
                    {
                        componentsReported.add( compID );

                        // The record passes through getEnhancedRecord before getRecordReport, so
                        // subclasses can change it and its report lines separately.
                        TemplateDBRecord record = getEnhancedRecord( selectedRecordAnyView );

                        List<ReportItem> recordReport = getRecordReport( record );

                        list.addAll( recordReport );

                        reportedSome = true;
                    }
                }
            }
        }

        // When no component qualifies, a single incomplete-selection line is returned instead of
        // an empty list.
        if ( !reportedSome )
        {
           String itemName = mResBundle.
                               getString( "template_selection_incomplete" );

           list.add( new ReportItem( itemName,
                                     "",
                                     10 ) );
        }

       return list;
    }


    protected List<ReportItem> getRecordReport( TemplateDBRecord record )
    {
        // Hook for subclasses; the default uses the record's own report lines.
        return record.getReport();
    }

    public double getCartilageThickness()
    {
        // Constant in millimetres by default; subclasses may override.
        return DEFAULT_CARTILAGE_THICKNESS_MM;
    }

    public double getThicknessMM( int componentID )
    {
        double thickness = 0.0;

        String key = null;

        // Component IDs 3 and 7 read the FemoralThickness header field, 4 and 5 read
        // TibialThickness; any other ID gives 0.0 without a lookup.
        switch ( componentID )
        {
            case 3:
            case 7:
                key = "FemoralThickness";
                break;

            case 4:
            case 5:
                key = "TibialThickness";
                break;
        }

        if ( key != null )
        {
            // Extra header fields come from the product's template DB; the raw Map is read without
            // type checks.
            Map extras = getProduct().getTemplateDB().getExtraHeaderFields();

            Object rawVal = extras.get( key );

            // A missing key gives 0.0. Example: ID 4 with TibialThickness holding the Double 9.0
            // returns 9.0, while a String value logs an error and returns 0.0.
            if ( rawVal != null )
            {
                if ( rawVal instanceof Double )
                {
                    thickness = ((Double)rawVal).doubleValue();
                }
                else
                {
                    Log.reportError( "Prosthesis.getThicknessMM() key (" + key + ") found but value (" + rawVal + ") was not a Double" );
                }
            }
        }

        return thickness;
    }
    
    public boolean isAlignableByWizard()
    {
        // Default for subclasses; always false here.
        return false;
    }
    
    public boolean isFlexible()
    {
        // May derive the flexibility state from the template DB on first use.
        return getFlexibilityState().isFlexible();
    }
    
    public boolean isBent()
    {
        return getFlexibilityState().isBent();
    }

    public void setFlexibilityState( FlexibilityState newState )
    {
        // NOT_SET means keep the current state, which then causes no change.
        if ( newState == FlexibilityState.NOT_SET )
        {
            newState = getFlexibilityState();
        }
        
        FlexibilityState currState = getFlexibilityState();
        
        // A new state is accepted only when it agrees with the current one on isFlexible; moving
        // between rigid and flexible throws IllegalArgumentException.
        if ( currState != newState )
        {
            if ( currState.isFlexible() )
            {
                if ( !newState.isFlexible() )
                {
                    throw new IllegalArgumentException( "Cannot make a flexible prosthesis rigid just by setting it!" );
                }
                mFlexibilityState = newState;
            }
            else
            {
                if ( newState.isFlexible() )
                {
                    throw new IllegalArgumentException( "Cannot make a rigid prosthesis flexible just by setting it!" );
                }
                mFlexibilityState = newState;
            }
        }
        
        // On a real change, the orientation entry stays editable unless the state is BENT, and the
        // templates are rebuilt; mProperties must be non-null here.
        if ( currState != mFlexibilityState )
        {
            mProperties.setEditable( ProsthesisProperties.ENTRY_KEY_ORIENTATION,
                                     mFlexibilityState != FlexibilityState.BENT,
                                     true );
            Series.getCurrentSeries().
                getViewList().
                    updateProsthesisTemplates( this );
        }
    }
    
    public FlexibilityState getFlexibilityState()
    {
        // Derived once: the state is cached, so the template DB is read only while it is still
        // NOT_SET.
        if ( mFlexibilityState == FlexibilityState.NOT_SET )
        {
            mFlexibilityState = FlexibilityState.RIGID;
            
            Map extras = getProduct().getTemplateDB().getExtraHeaderFields();

            Object rawVal = extras.get( "Bendable" );

            // "yes" in any case gives FLEXIBLE; a missing, non-String, empty or "no" value leaves
            // RIGID. Example: "maybe" logs an error and stays RIGID.
            if ( rawVal != null && rawVal instanceof String )
            {
                String str = (String)rawVal;
                
                if ( str.equalsIgnoreCase( "yes" ) )
                {
                    mFlexibilityState = FlexibilityState.FLEXIBLE;
                }
                else if ( str.length() > 0 && !str.equalsIgnoreCase( "no" ) )
                {
                    Log.reportError( "Prosthesis.getFlexibilityState() key (Bendable) found but value (" + rawVal + ") was not \"yes\" or \"no\"" );
                }
            }
        }
        
        return mFlexibilityState;
    }

    /**
     * Stores the names of the fields. This operation requires a valid
     * prosthesis panel and may vary across a single prosthesis type,
     * so make sure you call this approprietly.
     */
    public void storeFieldNames( ProsthesisPanel pp )
    {
        // Only the first call fills the map; later calls with a different panel change nothing.
        if ( mFieldNames == null )
        {
            mFieldNames = new HashMap<Integer, String>();

            int[] fieldIDsAvailable = getAvailableFields();

            for ( int i = 0; i < fieldIDsAvailable.length; i++ )
            {
                int fieldID = fieldIDsAvailable[ i ];
                try
                {
                    // Fields the panel rejects with IllegalArgumentException are left out, so
                    // getFieldTitle falls back to the generic label for them.
                    String name = pp.getFieldTitlePublic( fieldID );
                    mFieldNames.put( new Integer( fieldID ), name );
                }
                catch ( IllegalArgumentException e )
                {
                }
            }
        }
    }


    /**
     * Returns the stored title for a field, or a generic option label
     * if none is known.
     */
    public String getFieldTitle( int fieldID )
    {
        String selectionTitle = null;

        // Before storeFieldNames has run, every field gets the generic option label.
        if ( mFieldNames != null )
        {
            selectionTitle = mFieldNames.get( new Integer( fieldID ) );
        }

        if ( selectionTitle == null )
        {
            selectionTitle = mResBundle.getString( "option" );
        }

        return selectionTitle;
    }

    public Vector< ProsthesisTemplate > makeAllTemplates( TemplatingView view )
    {
        // The view must have an X-ray frame; otherwise IllegalArgumentException is thrown before
        // the template DB is read.
        XRayPanel frame = view.getXRayFrame();

        if ( frame == null )
        {
            throw new IllegalArgumentException( "view does not have a frame associated with it" );
        }

        // The IDs of every part in the list read with -1 are collected, to test which components
        // have any parts at all.
        List allParts = getProduct().getTemplateDB().
                            getPartList( -1 );

        Set<Integer> componentsAvaiiableInDBIDs = new HashSet<Integer>();

        Iterator itt = allParts.iterator();
        while ( itt.hasNext() )
        {
            TemplateDBRecord part = (TemplateDBRecord)itt.next();

            componentsAvaiiableInDBIDs.add( new Integer(part.getComponentID()) );
        }

        List<String> assemblies = new ArrayList<String>();

        // Assembly names are gathered in component order, each at most once. Example: two
        // components sharing assembly X yield one template for X.
        for ( int i = 0; i < mComponents.length; i++ )
        {
            if ( componentsAvaiiableInDBIDs.contains( new Integer( mComponents[ i ].getID() ) ) )
            {
                String assemblyName = getAssemblyNameForComponent( mComponents[ i ].getID() );

                List recordsForComponent = mProduct.getTemplateDB().
                                               getPartList( mComponents[ i ].getID() );

                // A component is skipped when its assembly name is null or its own part list is
                // empty.
                if ( assemblyName != null &&
                     !assemblies.contains( assemblyName ) &&
                     !recordsForComponent.isEmpty() )
                {
                    assemblies.add( assemblyName );
                }
            }
        }

        Vector<ProsthesisTemplate> templates = new Vector<ProsthesisTemplate>();

        Iterator<String> i = assemblies.iterator();

        while ( i.hasNext() )
        {
            String assemblyName = i.next();

            ProsthesisTemplate template = makeTemplate( view, assemblyName );
            // Each new template takes its initial state from this prosthesis' properties before
            // being returned.
            template.updateFromProperties();

            templates.add( template );
        }

        return templates;
    }

    /**
     * Make a template of this prosthesis for a particular view.
     */
    protected abstract ProsthesisTemplate makeTemplate( TemplatingView view,
                                                        String         assemblyName );

    /**
     * Field IDs that storeFieldNames asks the prosthesis panel to title.
     */
    public abstract int[] getAvailableFields();

    /**
     * Save the prosthesis object's archive. We provide a default
     * implementation for this as the parent class should already hold
     * enough information.
     */
    @Override
	public void saveObjectArchive( ObjectArchiveStream save )
        throws IOException, ClassNotFoundException
    {
        // Writes this object as a plugin class object under ID 3000000.
        save.writePluginClassObject( this, 3000000 );
    }

    public int getArchiveCount()
    {
        return mArchiveCount;
    }

    /**
     * Save the prosthesis object's data into the archive.
     */
    @Override
	public void saveObjectArchiveData( ObjectArchiveStream save )
        throws IOException, ClassNotFoundException
    {
        // Each component is written as a separate entry under 4000000; restore appends them one by
        // one, so their order is kept.
        if ( mComponents != null )
        {
            for ( int num = 0; num < mComponents.length; num++ )
            {
                save.writeComplexObject( mComponents[ num ], 4000000 );
            }
        }

        save.writeInt( mArchiveCount, 3000003 );

        // The state is written as its archive string, including NOT_SET if it was never derived,
        // and read back in the -200184 restore case.
        save.writeSimpleObject( mFlexibilityState.getArchiveString(), -200184 );

        if ( mManufacturer != null )
        {
            // The manufacturer is wrapped in a ManufacturerArchiveStore; restore turns the store
            // back into a manufacturer through ManufacturerList.restoreManufacturer.
            ManufacturerArchiveStore mas =
                new ManufacturerArchiveStore( mManufacturer );

            mas.saveObjectArchive( save );
        }

        if ( mProduct != null )
        {
            mProduct.saveObjectArchive( save );
        }

        // Ensures the banner bytes are loaded before they are written.
        getProsthesisBanner();
        // When no banner can be found, nothing is written and a restored prosthesis later loads it
        // from the template DB.
        if ( mBannerBytes != null )
        {
            save.writeBytes( mBannerBytes, 3000001 );
        }

        // Properties go last, after the manufacturer and product they may refer to.
        if ( mProperties != null )
        {
            mProperties.saveObjectArchive( save );
        }
    }

    /**
     * Not used; restoring is done through restoreObjectArchiveData.
     */
    @Override
	public final void restoreObjectArchive( ObjectRestoreStream restore )
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // With assertions enabled this fails at once; otherwise the call does nothing.
        assert false : "Method should never be called as of Mars - TK";
    }

    @Override
	public void restoreObjectArchiveData( ObjectRestoreStream restore )
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Dispatches on the class ID of each archived entry; unknown IDs are skipped, so extra
        // entries do not stop the restore.
        switch ( restore.getClassID() )
        {
            case 4000000:
            {
                // With archive type 2 the component entry is skipped, as are the product and
                // banner entries below.
                if ( restore.getArchiveType() == 2 )
                {
                    restore.skipKnownObject();
                }
                else
                {
                    // The array grows by one per entry, appending in archive order onto the empty
                    // array made by the no-arg constructor.
                    ProsthesisComponent component = restore.restoreObjectReference( new ProsthesisComponent() );

                    int length = mComponents.length;

                    ProsthesisComponent[] newComponents =
                        new ProsthesisComponent[ length + 1 ];

                    System.arraycopy( mComponents, 0, newComponents, 0, length );

                    newComponents[ length ] = component;

                    mComponents = newComponents;
                }
                break;
            }

            case 3000003:
            {
                mArchiveCount = restore.readInt();
                break;
            }

            case 1000005:
            {
                ManufacturerArchiveStore mas =
                    restore.restoreObjectReference( new ManufacturerArchiveStore() );

                // ManufacturerList supplies the manufacturer for the restored store rather than a
                // fresh object.
                mManufacturer = ManufacturerList.restoreManufacturer( mas );
                break;
            }

            case 2000000:
            {
                if ( restore.getArchiveType() == 2 )
                {
                    restore.skipKnownObject();
                }
                else
                {
                    mProduct = (Product)( restore.makeRestoreObject() );

                    // The ProductItem is built only for its constructor's effect; the reference is
                    // not kept.
                    new ProductItem( mProduct );
                }
                break;
            }

            case 3000001:
            {
                if ( restore.getArchiveType() == 2 )
                {
                    restore.skipKnownObject();
                }
                else
                {
                    // The declared length comes first in the archive; readBannerBytes checks it
                    // and reads the bytes in chunks.
                    int length = restore.readInt();

                    mBannerBytes = readBannerBytes( restore, length );

                    mBanner = new ImageIcon( mBannerBytes );
                }
                break;
            }

            case -200184:
            {
                mFlexibilityState = FlexibilityState.getFlexibilityState( restore.readString() );
                
                break;
            }
            
            case 10016:
            {
                // Properties are built as in setupProperties, and initialiseProperties runs before
                // the archived values are read, so the restored entries override those defaults.
                ProsthesisTypeContainer ptc = getProsthesisTypeContainer();

                mProperties = new ProsthesisProperties( ptc.getProsthesisType().getKey(),
                                                        ptc.getProsthesisTypeI18N(),
                                                        ptc.getHelpContext( HELPTYPE_TEMPLATING_BANNER ),
                                                        this );
                
                initialiseProperties();

                // restoreObjectReference may return another instance, so the observer and colour
                // ancestor are attached to the returned object.
                mProperties = restore.restoreObjectReference( mProperties );
                mProperties.addObserver( this );
                mColourManager.setAncestor( mProperties );
                break;
            }
            case 10017:
            {
                // Screw properties are built with their no-arg constructor and then treated like
                // the general case above.
                mProperties = new ScrewProsthesisProperties();
                
                initialiseProperties();
                
                mProperties = restore.restoreObjectReference( mProperties );
                mProperties.addObserver( this );
                mColourManager.setAncestor( mProperties );
                break;
            }
            default:
            {
                // Unknown entries are skipped rather than failing the restore.
                restore.skipObject();
            }
        }
    }

    /**
     * Reads the banner bytes in chunks so that the buffer only grows
     * as the archive actually supplies data.
     */
    private static byte[] readBannerBytes( ObjectRestoreStream restore, int length )
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // A negative length throws IOException; zero returns an empty array without reading.
        if ( length < 0 )
        {
            throw new IOException( "Prosthesis banner length is negative: " + length );
        }

        // Both buffers start at most one chunk in size and grow only as bytes are actually read,
        // not by the declared length.
        ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, BANNER_READ_CHUNK ) );
        byte[] chunk = new byte[ Math.min( length, BANNER_READ_CHUNK ) ];
        int remaining = length;

        while ( remaining > 0 )
        {
            int n = Math.min( remaining, chunk.length );
            // The last read uses an array sized to the bytes still owed. Example: length 20000
            // reads 8192, 8192, then 3616 bytes, 20000 in total.
            if ( n != chunk.length )
            {
                chunk = new byte[ n ];
            }
            restore.readBytes( chunk );
            out.write( chunk, 0, n );
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * Restores the product, components and properties after an
     * archive is read, and picks the matching prosthesis option entry
     * if none is selected.
     */
    public void restoreToAction( Object o )
    {
        // mProduct must be non-null; the product is re-linked to its manufacturer before the
        // components and properties are restored.
        mProduct.restoreToAction( mManufacturer );
        
        if ( mComponents != null )
        {
            for ( int num = 0; num < mComponents.length; num++ )
            {
                mComponents[ num ].restoreToAction( o );
            }
        }
        
        if ( mProperties != null )
        {
            mProperties.restoreToAction( this );
        }
        
        // An entry is chosen only when none is set yet: the first entry of the procedure's
        // prosthesis option that contains this type, or none if no entry matches.
        if ( mSelectedProsthesisOptionEntry == null )
        {
            // Requires getProcedureData to be non-null on this path.
            ProcedureData procedureData = getProcedureData();
            ProsthesisOption procedureOption = procedureData.getUserSelection().getProcedure().getProsthesisOption();
    
            ProsthesisType myType = getProsthesisType();
    
            ProsthesisOption.Entry[] entrys = procedureOption.getEntrys();
            
            for ( int i = 0; i < entrys.length; i++ )
            {
                if ( entrys[ i ].contains( myType ) )
                {
                    mSelectedProsthesisOptionEntry = entrys[ i ];
                    break;
                }
            }
        }
        
        // The transient messages are rebuilt last, after the product, components and properties
        // are back in place.
        setUpProcedureDataMessages();
    }

    public static void createProsthesisCounts( ProcedureList procedureList )
    {
        // Numbers prostheses per type from 0, in procedure-list order across all procedures.
        // Example: hip, knee, hip gives 0, 0, 1.
        Map<ProsthesisType, Integer> prosthesisTypeToNextCountMap = new HashMap<ProsthesisType, Integer>();

        Iterator procedureItt = procedureList.iterator();
        while ( procedureItt.hasNext() )
        {
            ProcedureData ps = (ProcedureData)procedureItt.next();
            Iterator prosthesisItt = ps.getProsthesisList().iterator();
            while ( prosthesisItt.hasNext() )
            {
                Prosthesis prosthesis = (Prosthesis)prosthesisItt.next();

                int count = 0;
                Integer nextCount = prosthesisTypeToNextCountMap.get( prosthesis.getProsthesisType() );
                if ( nextCount != null )
                {
                    count = nextCount.intValue();
                }
                prosthesis.mArchiveCount = count;
                // The next free number for the type is stored after each prosthesis, so a type's
                // counts never repeat within one run.
                prosthesisTypeToNextCountMap.put( prosthesis.getProsthesisType(), new Integer( count + 1 ) );
            }
        }
    }

    /**
     * Call this when restoring a prosthesis to restore its properties
     * and notify their observers.
     */
    public void restoreProperties()
    {
        // The properties restore their values and only then notify observers, so observers see the
        // finished state.
        if ( mProperties != null )
        {
            mProperties.restoreProperties();
            mProperties.notifyAfterRestore();
        }
    }

    public ProsthesisItem getProsthesisItem()
    {
        // Built on first use from a header of this prosthesis and the product's item; requires the
        // product to be non-null.
        if ( mProsthesisItem == null )
        {
            mProsthesisItem = new ProsthesisItem ( new ProsthesisHeader( this ),
                                                   getProduct().getProductItem() );
        }

        return mProsthesisItem;
    }

    protected void setProsthesisItem( ProsthesisItem prosthesisItem )
    {
        // Replaces the lazily built item; a null value makes the next getProsthesisItem build a
        // new one.
        mProsthesisItem = prosthesisItem;
    }

    public void setRestoredProsthesisInformation( ProsthesisInformation restoredInfo )
    {
        // Transient, so it is kept only in memory; getReport reads it to show the saved version.
        tRestoredInfo = restoredInfo;
    }

    public ProsthesisInformation getRestoredProsthesisInformation()
    {
        return tRestoredInfo;
    }


}
