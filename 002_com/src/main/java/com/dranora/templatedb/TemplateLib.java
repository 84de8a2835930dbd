package com.dranora.templatedb;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.pellarix.common.versioning.VersionUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.lang.ResourceBundleAccess;
import com.dranora.ortho.manufacturer.OVTResBundleAccess;
import com.dranora.util.DebugUtils;
import com.dranora.util.PluginClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

public abstract class TemplateLib implements Serializable, TemplateConstants, TemplateDBArchivable {
	static final long serialVersionUID = 2248397726234050344L;

    public static final String MAX_OV_BUILD = "MAXIMUM_OV_BUILD";
    public static final String MIN_OV_BUILD = "MINIMUM_OV_BUILD";
    
    public static final String UNIVERSAL_CONTENT_KEY = "UniversalTemplateLibContent";
    public static final String FEMORAL_THICKNESS_KEY = "FemoralThickness";
    public static final String TIBIAL_THICKNESS_KEY = "TibialThickness";
    public static final String ANGLES_KEY = "Angles";
    
    public static final String REPORT_TITLE_KEY = "ReportTitle";
    public static final String BENDABLE_KEY = "Bendable";
    public static final String SCREWABLE_KEY = "Screwable";
    
    protected static final String USES_GENERATED_DRAWINGS = "uses_generated_drawings";
    protected static final String USES_UNIVERSAL_CLASSES = "uses_universal_classes";
    protected static final String LATERALITY_MIRRORED_ON_FLIP = "laterality_mirrored_on_flip";
    protected static final String IS_ORIENTATION_VALID = "is_orientation_valid";
    
    public static final String PARAM_LIST_SEPARATOR = ":";
    
	protected String mMfrName;
    protected String mProductTitle;
	protected String mProduct;
	protected Vector mProstheses;
	protected Vector<byte[]> mProsthesisBanners;    // banner info
	protected String mProcedure;
	protected String mFixingMethod;
	protected String mStartDate;
	protected String mExpirationDate;
	protected String mRegistrationKey;
	protected Vector<TemplateLibRecord> mRecords;
	protected Map<Integer, byte[]> mProsthesisIcons;    // partID -> image bytes
	protected int mCompatibilityVersion;
	protected int mDataVersion;
	protected int mDataMinorVersion;
    protected String mBuildVersion;     // MTL build version
	protected Map mExtraHeaderFields;
	
	private TemplateLibHeader mHeader = null;
    
    protected String mProductClassName; // classname of template to load
    protected transient String mManufacturerPackageName;

    private transient int mValidationStatus;    

    protected transient OVTResBundleAccess mResBundleAccess;

    protected final transient PluginClassLoader mPluginClassLoader = new PluginClassLoader();

    @Deprecated
    private OVResourceBundle mResBundle;

    @Deprecated
    protected transient Iterator mRecordTally;

    /**
     * Returns the class loader holding the classes of this plugin.
     *
     * @return the plugin class loader of this template
     */
    public PluginClassLoader getPluginClassLoader()
    {
        return mPluginClassLoader;
    }

    public static final Version generateMTLVersion(int pDataVersion, int pDataMinorVersion, String pBuildVersion)
    {
        Version.Type version_type;
        
        try
        {
            version_type = VersionUtils.parseVersionType(pBuildVersion);
            
            if (version_type == Version.Type.FINAL && pDataVersion < 1)
            {
                version_type = Version.Type.DEVELOPMENT;
            }
        }
        catch (VersionUtils.VersionFormatException e)
        {
            version_type = Version.Type.DEVELOPMENT;
        }

        return VersionFactory.createVersion(pDataVersion, pDataMinorVersion, version_type);
    }
    
    public static String generateVersionString(Version pVersion)
    {
        String version_string;
        if (pVersion.getType() == Version.Type.FINAL)
        {
            version_string = VersionUtils.getVersionString(pVersion, true, true, false, false);
        }
        else
        {   // include the type if it's not a final build
            version_string = VersionUtils.getVersionString(pVersion, true, true, false, true);
        }

        return  version_string;                
    }
    
	public TemplateLib() {
		super();
		// DO NOT GENERATE RESOURCES HERE - RESOURCES ARE GENERATED ON DEMAND
	}
	
	/**
	 * Returns the part list for the given part.
	 *
	 * @param part the part to list
	 * @return the part list
	*/

	public abstract Vector getPartList(int part);

	/**
	 * Returns the records of this template.
	 *
	 * @return the template records
	*/

	public Vector<TemplateLibRecord> getRecords() {
	return mRecords;
	}
	
	/**
	 * Returns the name of the manufacturer for this template.
	*/

	public String getManufacturerName() {
		return mMfrName;
	}

    /**
     * Returns the product title for this template.
    */
    public String getProductTitle() {
        return mProductTitle;
    }

	/**
	 * Returns the name of the product for this template.
     */
	public String getProductName() {
		return mProduct;
	}
    
    /**
     * Returns any extra fields present in the header of the template lib file.
     *
     * @return the extra fields map
     */
    public Map getExtraHeaderFields()
    {
        return mExtraHeaderFields;
    }

	/**
	 * Returns the vector of prostheses types associated with this template.
     * These values come across untranslated.
	*/
	public Vector getProstheses() {
		return mProstheses;
	}

	/**
	 * Returns the name of the procedure for this template.
     */
	public String getProcedureName() {
		return mProcedure;
	}
    
	/**
	 * Returns the fixing method for this template (e.g. Cement,
     * Cementless etc.)
     */
	public String getFixingMethod() {
		return mFixingMethod;
	}

	/** Get start date */
	public String getStartDate() {
		return mStartDate;
	}

	/** get expiration date */
	public String getExpirationDate() {
		return mExpirationDate;
	}

	/** get the registration key */
	public String getRegistrationKey() {
		return mRegistrationKey;
	}

    /**
     * Returns the full package path of this template (including the manufacturer path).
     * The product package name will be based on the package for the product class name.
     *
     * @return the full package name (i.e com.dranora.ortho.manufacturer.<MfrPkg>.<ProdPkg>).
     */
    public String getFullPackagePath()
    {
        String full_product_name = getProductClassName();
        String mfr_name = getManufacturerPackageName();
        if (full_product_name==null || mfr_name==null)
        {
            return null;
        }
        
        String prod_name_package =
                full_product_name.substring(0, full_product_name.lastIndexOf('.'));

        String full_path = "com.dranora.ortho.manufacturer." + getManufacturerPackageName() + "." + prod_name_package;
        return full_path;
    }
    
    /**
     * Returns the qualified product class name for this template.
     *
     * @return the product class name
     */
    public String getProductClassName()
    {
        return mProductClassName;
    }

    /**
     * Returns the package name (no pathing) for this template's manufacturer.
     *
     * @return the manufacturer package name
     */
    public String getManufacturerPackageName()
    {
        return mManufacturerPackageName;
    }

    public byte[] getProsthesisBannerBytes(ProsthesisType pProsthesisType)
    {
        byte[] prosthesis_banner_bytes = null;
        
        String resource = getBannerResource(pProsthesisType);
        if(resource != null)
        {
            URL resUrl = TemplateLib.class.getResource(resource);
            if (resUrl != null)
            {
                File f = new File (resUrl.getFile ());
                long length = f.length ();
                if (length < Integer.MAX_VALUE)
                {
                    prosthesis_banner_bytes = new byte[(int) length];
                    InputStream is = null;
                    try
                    {
                        is = TemplateLib.class.getResourceAsStream (resource);
                        int offset = 0;
                        int numRead = 0;
                        while (offset < prosthesis_banner_bytes.length
                               && (numRead =
                                   is.read (prosthesis_banner_bytes, offset, prosthesis_banner_bytes.length - offset)) >= 0)
                        {
                            offset += numRead;
                        }
                        if (offset < prosthesis_banner_bytes.length)
                        {
                            prosthesis_banner_bytes = null;
                        }
                    }
                    catch (IOException ioe)
                    {
                        prosthesis_banner_bytes = null;
                    }
                    finally
                    {
                        if (is != null)
                        {
                            try
                            {
                                is.close ();
                            }
                            catch (Exception e)
                            {
                                // not much we can do here
                            }
                        }

                    }
                }
            }
        }

        if(prosthesis_banner_bytes == null || prosthesis_banner_bytes.length == 0)
        {   // fallback to old picture information
            prosthesis_banner_bytes = oldGetProsthesisBannerBytes(pProsthesisType);
        }

        return prosthesis_banner_bytes;
    }


	
    /**
     * Gets the prosthesis banner for this mtl.
     *
     * @param pProsthesisType the prosthesis type (untranslated)
     * @return the icon or null if no icon or unknown template type.
    */
    public ImageIcon getProsthesisBanner(ProsthesisType pProsthesisType)
    {
        ImageIcon prosthesis_banner = null;

        String resource = getBannerResource(pProsthesisType);
        if(resource != null)
        {
            resource = qualifyResource(resource);
            
            URL resUrl = getPluginClassLoader().getResource(resource);

            if(resUrl != null)
            {
                prosthesis_banner = new ImageIcon(resUrl);
            }
        }

        if(prosthesis_banner == null)
        {   // fallback to old picture information
            prosthesis_banner = oldGetProsthesisBanner(pProsthesisType);
        }

        return prosthesis_banner;
	}

    /**
     * Gets the scan (i.e. patient) species associated with this template.  If the species cannot be determined,
     * the species defaults to HUMAN.
     *
     * @return the species associated with this template.
     */
    public final Species getSpecies()
    {
        Species species = Species.HUMAN;
        Map extra_header_fields_map = getExtraHeaderFields();
        String species_key = (String) extra_header_fields_map.get("Species");
        if (species_key != null)
        {
            species = Species.getSpecies(species_key);
            if(species == Species.NOT_SET)
            {
                species = Species.HUMAN;
            }
        }

        return species;
    }



    /**
     * Gets whether this template requires the universal template classes and resources.
     */
    public final boolean requiresUniversalClasses()
    {
        String uses_universal_classes = (String)mExtraHeaderFields.get(USES_UNIVERSAL_CLASSES);
        return Boolean.parseBoolean(uses_universal_classes);
    }

    /**
     * Returns whether this MTL uses the new dynamic drawings.
     */
    public boolean hasGeneratedDrawings()
    {
        Map extra_header_fields_map = getExtraHeaderFields();
        String has_generated_drawings_setting = (String)extra_header_fields_map.get(USES_GENERATED_DRAWINGS);
        return Boolean.parseBoolean(has_generated_drawings_setting);
    }

    /**
     * Returns true if laterality of implant views gets flipped when the orientation is flipped.  Defaults to true
     * when the header does not set it.
     *
     * @return whether the laterality is mirrored on orientation flip.
     */
    public boolean isLateralityMirroredOnFlip()
    {
        Map extra_header_fields_map = getExtraHeaderFields();
        String is_mirrored = (String)extra_header_fields_map.get(LATERALITY_MIRRORED_ON_FLIP);
        return (is_mirrored == null)?true:Boolean.parseBoolean(is_mirrored);
    }

    /**
     * Returns true if the orientation values of this plugin are valid.  Defaults to true when the header
     * does not set it.
     *
     * @return whether the orientation uses valid orientation values.
     */
    public boolean isOrientationValid()
    {
        Map extra_header_fields_map = getExtraHeaderFields();
        String is_valid = (String)extra_header_fields_map.get(IS_ORIENTATION_VALID);
        return (is_valid == null)?true:Boolean.parseBoolean(is_valid);
    }

    private String qualifyResource(String pResource)
    {
        String full_path = null;
        
        String thePackage = getPackage();
        if(thePackage != null)
        {
            full_path = thePackage.replace('.', '/') + '/' + pResource;
        }
        
        return full_path;
    }

    private String getPackage()
    {
        String pkgName = null;
        Class theClass = getClass();
        Package thePackage = theClass.getPackage();
        if(thePackage != null)
        {
            pkgName = thePackage.getName();
        }
        return pkgName;
    }

    private String getBannerResource(ProsthesisType pProsthesisType)
    {
        String resource = null;
        ResourceBundleAccess rba = getResourceAccess();
        if (rba != null)
        {
            ResourceBundle resBundle = rba.getResbundle();
            if (resBundle != null)
            {
                try
                {
                    String keyValue = pProsthesisType.getOldKey().replace(' ', '_') + "_banner";
                    resource = resBundle.getString(keyValue);
                }
                catch (MissingResourceException mre)
                {
                }
            }
        }

        return resource;
    }

    private ImageIcon oldGetProsthesisBanner(ProsthesisType pProsthesisType)
    {
        ImageIcon icon = null;

        byte[] imgBytes = getProsthesisBannerBytes(pProsthesisType);
        if(imgBytes != null)
        {
            icon = new ImageIcon(imgBytes);
            icon.setDescription(mProduct);
        }

        return icon;
    }

    
    private byte[] oldGetProsthesisBannerBytes(ProsthesisType pProsthesisType)
    {
        byte[] theBytes = null;
        if (mProsthesisBanners != null && mProstheses != null)
        {
            int index = -1;
            int count = 0;

            boolean allowNotSet = false;

            if (pProsthesisType == ProsthesisType.UNKNOWN && mProstheses.size() == 1)
            {
                allowNotSet = true;
            }


            for (Iterator i = mProstheses.iterator(); i.hasNext();)
            {
                String prosName = i.next().toString();
                ProsthesisType type = ProsthesisType.getProsthesisTypeFromProsthesisName(prosName);
                if (((type == pProsthesisType)) ||
                     (allowNotSet && type == ProsthesisType.NOT_SET))
                {
                    index = count;
                    break;
                }
                count++;
            }

            if (index >= 0 && index < mProsthesisBanners.size())
            {
                theBytes = mProsthesisBanners.get(index);
            }

            return theBytes;
        }

        return theBytes;
    }

	public void setMfrName(String name) {
		mMfrName = name;
	}

	public void setProduct(String prod) {
		mProduct = prod;
	}

	public void setProcedure(String proc) {
		mProcedure = proc;
	}

    /**
     * Sets the extra header fields so these fields can be used early on in the loading of the TemplateLib.
     *
     * @param pFields the extra header fields
     */
    public void setExtraHeaderFields(Map pFields)
    {
        mExtraHeaderFields = pFields;
    }

	public void setFixingMethod(String method) {
		mFixingMethod = method;
	}

	public void setProstheses(Vector prostheses) {
		mProstheses = prostheses;

        if(!requiresUniversalClasses())
        {   // only for non-universal classes
            // check that we can recognise all our prostheses types
            for (Iterator i = mProstheses.iterator(); i.hasNext();)
            {
                String prosName = i.next().toString();
                if (ProsthesisType.getProsthesisTypeFromProsthesisName(prosName) == ProsthesisType.NOT_SET)
                {
                    throw new IllegalStateException("TemplateLib.setProstheses() Prosthesis has a name (" + prosName + ") that is not recognised.");
                }
            }
        }
    }

    public void setCompatibilityVersion(int version) {
        mCompatibilityVersion = version;
    }

    public void setDataVersion(int version) {
    mDataVersion = version;
    }

	public void setDataMinorVersion(int version) {
		mDataMinorVersion = version;
	}

    public void setBuildVersion(String build) {
        mBuildVersion = build;
    }

	public void setStartDate(String date) {
		mStartDate = date;
	}

	public void setExpirationDate(String date) {
		mExpirationDate = date;
	}

	public void setRecords(Vector records) {
		mRecords = records;
	}
    
    public void setProductClassName(String name)
    {
        mProductClassName = name;
    }

    public void setManufacturerPackageName(String name)
    {
        mManufacturerPackageName = name;
    }

	public void saveObjectArchive(ObjectArchiveStream save ) 
    throws IOException, ClassNotFoundException{
        save.writePluginClassObject(this, 1000);
	}

    public void saveObjectArchive(ObjectArchiveStream save, int ClassID)
	throws IOException, ClassNotFoundException{
		save.writePluginClassObject(this,ClassID);
	}

	public void saveObjectArchiveData(ObjectArchiveStream save) 
	throws IOException, ClassNotFoundException{

        if(mPluginClassLoader != null && !requiresUniversalClasses() )
        {   // non-universal templates store their package name so their plugin classes can be restored
            Package p = getClass().getPackage ();
            String packageClass = p.getName();
            save.writeSimpleObject(packageClass, 1018);
        }

        if(mMfrName!=null){save.writeSimpleObject(mMfrName, 1001);}
        if(mStartDate!=null){save.writeSimpleObject(mStartDate, 1006);}
        if(mProductTitle!=null){save.writeSimpleObject(mProductTitle, 1013);}
        if(mProduct!=null){save.writeSimpleObject(mProduct, 1003);}
        if(mProcedure!=null){save.writeSimpleObject(mProcedure, 1005);}
        if(mFixingMethod!=null){save.writeSimpleObject(mFixingMethod, 1012);}
        if(mExpirationDate!=null){save.writeSimpleObject(mExpirationDate, 1007);}
        if(mDataVersion !=0) {save.writeInt(mDataVersion, 1009);}

        if(mDataMinorVersion != 0) {save.writeInt(mDataMinorVersion, 1010);}
        if(mBuildVersion != null) {save.writeSimpleObject(mBuildVersion, 1011);}
        if(mProductClassName != null) {save.writeSimpleObject(mProductClassName, 1008);}

        if(mManufacturerPackageName != null) {save.writeSimpleObject(mManufacturerPackageName, 1015);}

        if(mExtraHeaderFields != null) {save.writeUserDefinedObject(mExtraHeaderFields, 1014);}

        if(mResBundleAccess != null && save.getArchiveType()!=2)
        {   // skipped for archive type 2
            mResBundleAccess.saveObjectArchive(save);
        }
	}
	public final void restoreObjectArchive(ObjectRestoreStream restore ) 
    throws OptionalDataException, ClassNotFoundException, IOException{
		assert false: "Method should never be called as of Mars - RM";
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore)
	throws OptionalDataException, ClassNotFoundException, IOException{

        switch (restore.getClassID())
		{
            case 1018:
                {
                    String package_class_name = restore.readString();

                    Map<String, byte[]> compiled_class_map = restore.getClassesMap(package_class_name);

                    getPluginClassLoader().addPluginClasses(compiled_class_map);
                    
                }
                break;
            case 1001: mMfrName = restore.readString(); break;
            case 1003: mProduct = restore.readString(); break;
            case 1005: mProcedure = restore.readString(); break;
            case 1006: mStartDate = restore.readString(); break;
            case 1007: mExpirationDate = restore.readString();break;
            case 1008: mProductClassName = restore.readString(); break;
            case 1009: mDataVersion = restore.readInt(); break;
            case 1010: mDataMinorVersion = restore.readInt();break;
            case 1011: mBuildVersion = restore.readString(); break;
            case 1012: mFixingMethod = restore.readString(); break;
            case 1013: mProductTitle = restore.readString();break;
            case 1014: mExtraHeaderFields = (Map) restore.readSimpleObject(); break;
            case 1015: mManufacturerPackageName = restore.readString(); break;
            case 1016:
                mResBundleAccess = restore.restoreObjectReference(new OVTResBundleAccess());
                break;
            default:
            {
                restore.skipObject();
                break;
            }
		}
	}

    
    public void restoreToAction(Object pObj)
    {
        if (mResBundleAccess == null)
        {
            mResBundleAccess = new OVTResBundleAccess();
        }

        mResBundleAccess.setPackagePath(getFullPackagePath());
        restoreToAction();
    }

	public abstract void restoreToAction();
	
	public TemplateLibHeader getHeader() {
		return mHeader;
	}

	public int getValidationStatus()
	{
		return mValidationStatus;
	}

    /**
	 * For debugging and displaying the template list.
     *
     * @return the friendly name of this template
	 */
	public String toString() {
		return "{MfrTemplateLib " + mMfrName
			+ " " + mProduct
			+ "}"
			;
	}

    /**
     * Returns the compatibility build minimum from the header, or null if not present or not parseable.
     *
     * @return the compatibility build minimum
     */
    public Version getCompatibilityBuildMin()
    {
        Version min_compatability = null;
        String min_compatability_string = (String)mExtraHeaderFields.get(MIN_OV_BUILD);
        if(min_compatability_string != null)
        {
            try
            {
                min_compatability = VersionUtils.parseVersion(min_compatability_string);
            }
            catch (VersionUtils.VersionFormatException ex)
            {
                DebugUtils.println("TemplateLib.getCompatibilityBuildMin() Error parsing <"+min_compatability_string+"> as a Version ");
            }
        }
        return min_compatability;

    }

    /**
     * Returns the compatibility build maximum from the header, or null if not present or not parseable.
     *
     * @return the compatibility build maximum
     */
    public Version getCompatibilityBuildMax()
    {
        Version max_compatability = null;
        String max_compatability_string = (String)mExtraHeaderFields.get(MAX_OV_BUILD);
        if(max_compatability_string != null)
        {
            try
            {
                max_compatability = VersionUtils.parseVersion(max_compatability_string);
            }
            catch (VersionUtils.VersionFormatException ex)
            {
                DebugUtils.println("TemplateLib.getCompatibilityBuildMax() Error parsing <"+max_compatability_string+"> as a Version ");
            }
        }
        return max_compatability;

    }
	/**
	 * For reading the compatibility version of the module.
     *
     * @return the compatibility version
	 */
	public int getCompatibilityVersion() {
		return mCompatibilityVersion;
	}


    /**
     * Returns the version of this mtl in a <code>TemplateLibVersion</code> object.
     *
     * @return the version of this TemplateLib 
     */
    public TemplateLibVersion getVersion()
    {
        Version version = getMTLVersion();

        // also adds in the compatibility version
        return new TemplateLibVersion(version, mCompatibilityVersion);
    }


    /**
     * Returns the MTL m.n version
     * @return the version of this TemplateLib
     */
    public Version getMTLVersion ()
    {
        return generateMTLVersion(mDataVersion, mDataMinorVersion, mBuildVersion);
    }

    /**
     * Sets the resource bundle access object for the plugin.
     *
     * @param pRba the resource bundle access object
     */
    public final void setResourceBundleAccess(OVTResBundleAccess pRba)
    {
        mResBundleAccess = pRba;
    }

    /**
     * Gets the resource bundle access object for this plugin that allows access to the internal
     * resources.
     *
     * @return the resource bundle access object for this plugin
     */
    public final ResourceBundleAccess getResourceAccess()
    {
        return mResBundleAccess;
    }

    /**
     * No longer used; does nothing.
     */
    protected final void setResourceBundle(String resBundle)
    {
    }


	protected void setHeader(TemplateLibHeader header)
	{ 
		mHeader = header; 
 		if (mHeader != null )
   			mCompatibilityVersion = mHeader.getVersion();
	}
			
	protected void setProsthesisLogo(File pDir, String pRootName, int part) {
		if (mProsthesisIcons == null) {
			mProsthesisIcons = new TreeMap<Integer, byte[]>();
		}
		File logoFile = new File(pDir, pRootName + ".jpg");
		if (logoFile.exists()) {
			mProsthesisIcons.put(new Integer(part),readFileBytes(logoFile));
		}
		else {
			logoFile = new File(pDir, pRootName + ".gif");
			if (logoFile.exists()) {
				mProsthesisIcons.put(new Integer(part),readFileBytes(logoFile));
			}
		}
	}
	
	static byte[] readFileBytes(File file) {
		byte[] bytes = new byte[0];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			try {
				while (read >= 0) {
					    int avail = in.available();
						byte[] newbytes = new byte[avail +1];
						read = in.read(newbytes);
						if (read > 0) {
							byte[] tmp = new byte[bytes.length + read];
							int i;
							for (i = 0; i < bytes.length; i++)
								tmp[i] = bytes[i];
							for (int j = 0; j < read; j++)
								tmp[i++] = newbytes[j];
							bytes = tmp;
							tmp = null;
						}
					}
				}
				catch (IOException ex) {
					DebugUtils.println("TemplateLib.readFileBytes() Error reading <"+file+">: " + ex);
					bytes = new byte[0];
				}
		}
		catch (FileNotFoundException fnfe) {
			DebugUtils.println("TemplateLib.readFileBytes() Can't find file: " + fnfe);			
			bytes = new byte[0];
		}
		catch (IOException ioe) {
			DebugUtils.println("TemplateLib.readFileBytes() Error reading <"+file+">: " + ioe);			
			bytes = new byte[0];
		}
		finally {
			if (in != null) {
				try {	in.close();	}
				catch( IOException ex ) { }
			}
		}
		return bytes;
	}

	/**
	 * Provides an implementation for writing object data.  
	 * Implementation is as follows
	 * <ol>
	 * <li>ObjectOutputStream.writeObject(mMfrName)</li> 	
	 * <li>ObjectOutputStream.writeObject(mProduct)</li>
	 * <li>ObjectOutputStream.writeObject(mProstheses)</li>
	 * <li>ObjectOutputStream.writeObject(mProsthesisBanners)</li>
	 * <li>ObjectOutputStream.writeObject(mProcedure)</li>
	 * <li>ObjectOutputStream.writeObject(mFixingMethod)</li>
	 * <li>ObjectOutputStream.writeObject(mStartDate)</li>
	 * <li>ObjectOutputStream.writeObject(mExpirationDate)</li>
	 * <li>ObjectOutputStream.writeObject(mRegistrationKey)</li>
	 * <li>ObjectOutputStream.writeObject(mRecords)</li>
	 * <li>ObjectOutputStream.writeObject(mProsthesisIcons)</li>
	 * <li>ObjectOutputStream.writeInt(mCompatibilityVersion)</li>
	 * <li>ObjectOutputStream.writeInt(mDataVersion)</li>
	 * <li>ObjectOutputStream.writeInt(mDataMinorVersion)</li>
	 * <li>ObjectOutputStream.writeObject(mBuildVersion)</li>
	 * <li>ObjectOutputStream.writeObject(mProductClassName)</li>
	 * <li>ObjectOutputStream.writeObject(mHeader)</li>
	 * <li>ObjectOutputStream.writeObject(mExtraHeaderFields)</li>
	 * </ol>
	 * @param out ObjectOutputStream 
	 */
	protected void writeData(ObjectOutputStream out) throws IOException {
		out.writeObject(mMfrName);
		out.writeObject(mProduct);
		out.writeObject(mProstheses);
		out.writeObject(mProsthesisBanners);
		out.writeObject(mProcedure);
        out.writeObject(mFixingMethod);
		out.writeObject(mStartDate);
		out.writeObject(mExpirationDate);
		out.writeObject(mRegistrationKey);
		out.writeObject(mRecords);
		out.writeObject(mProsthesisIcons);
		out.writeInt(mCompatibilityVersion);
		out.writeInt(mDataVersion);
		out.writeInt(mDataMinorVersion);
        out.writeObject(mBuildVersion);
        out.writeObject(mProductClassName);
		out.writeObject(mHeader);
        out.writeObject(mExtraHeaderFields);
	}

	
    /**
     * Provides an implementation for reading object data.  Symmetrical with <code>writeData</code>.
     *
     * @param in the input stream to read from
     * @param version the version of this template being read
     */
	protected void readData(ObjectInputStream in, int version)
	throws IOException, ClassNotFoundException {

        if(version == 2)
        {
			mMfrName = (String)in.readObject();
			mProduct = (String)in.readObject();
			mProstheses = (Vector)in.readObject();
			mProsthesisBanners = (Vector)in.readObject();
			mProcedure = (String)in.readObject();
            mFixingMethod = (String)in.readObject();
			mStartDate = (String)in.readObject();
			mExpirationDate = (String)in.readObject();
			mRegistrationKey = (String)in.readObject();
			mRecords = (Vector)in.readObject();
			mProsthesisIcons = (Map)in.readObject();
			mCompatibilityVersion = in.readInt();
			mDataVersion = in.readInt();
			mDataMinorVersion = in.readInt();
            mBuildVersion = (String)in.readObject();
            mProductClassName = (String)in.readObject();
            mHeader = (TemplateLibHeader)in.readObject();
            try
            {
                mExtraHeaderFields = (Map)in.readObject();
            }
            catch (Exception ex)
            {
                mExtraHeaderFields = new TreeMap();
            }
        }
        else if( version == 3 )
        {   
			mMfrName = (String)in.readObject();
            mProductTitle = (String)in.readObject();
            mProduct = (String)in.readObject();
			mProstheses = (Vector)in.readObject();
			mProsthesisBanners = (Vector)in.readObject();
			mProcedure = (String)in.readObject();
            mFixingMethod = (String)in.readObject();
			mStartDate = (String)in.readObject();
			mExpirationDate = (String)in.readObject();
			mRegistrationKey = (String)in.readObject();
			mRecords = (Vector)in.readObject();
			mProsthesisIcons = (Map)in.readObject();
			mCompatibilityVersion = in.readInt();
			mDataVersion = in.readInt();
			mDataMinorVersion = in.readInt();
            mBuildVersion = (String)in.readObject();
            mProductClassName = (String)in.readObject();
            mHeader = (TemplateLibHeader)in.readObject();
            try
            {
                mExtraHeaderFields = (Map)in.readObject();
            }
            catch (Exception ex)
            {
                mExtraHeaderFields = new TreeMap();
            }
        }
        else
        {
            throw new IllegalArgumentException("TemplateLib.readData() This version of software cannot read version " + version +" templates.");
        }

        if(!requiresUniversalClasses())
		{	// only for non-universal classes
			// check that we can recognise all our prostheses types
			for (Iterator i = mProstheses.iterator(); i.hasNext();)
			{
				String prosName = i.next().toString();
				ProsthesisType type = ProsthesisType.getProsthesisTypeFromProsthesisName(prosName);
				if (type == ProsthesisType.NOT_SET)
				{
					throw new UnsupportedOperationException("TemplateLib.readData() Metafile contains a prosthesis name (" + prosName + ") that is not recognised.");
				}
			}
		}


	}

}
