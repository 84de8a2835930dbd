package com.dranora.ortho.manufacturer.undefined;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer described by a manufacturer list file entry instead of a dedicated subclass: the
 * name, package name and species all come from the caller.
 */
public class UndefinedManufacturer extends Manufacturer  {

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(660, 0);

    //Manufacturer list file entries
    private String mMfrPackageName;
//TODO: MFR This shows we don't have the right class design:
    private Species mSpecies;
    
    /**
     * @param manufacturerName The manufacturer name
     * @param packageName The manufacturer file package name
     * @param species The supported species as defined in the manufacturer file
     */
    public UndefinedManufacturer(String manufacturerName, String packageName, Species species) {
        super(manufacturerName);
        
        // Stored unchanged; getPackagePath appends it to the base manufacturer package.
        mMfrPackageName = packageName;
        //TODO: MFR should we parse species stings?
        mSpecies = species;
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        if (pkg != null) {
            String pkgName = pkg.getName();
            try {
                // Uses this class's package, not mMfrPackageName, so every such entry gets
                // com.dranora.ortho.manufacturer.undefined.ResBundle.
                setResourceBundle(pkgName + ".ResBundle");
            } catch (NoSuchMethodError e) {
                //Swallow, probably don't have a resource bundle for this package
            }
        }
    }
  
    /**
     * Default constructor
     */
    public UndefinedManufacturer() {
        // Leaves package name and species null and sets no bundle; getPackagePath would then end
        // in ".null".
        super(null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Species getSupportedSpecies() {
        return mSpecies;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPackagePath() {
        // Example: a package name of "foo" gives com.dranora.ortho.manufacturer.foo.
        return Manufacturer.class.getPackage().getName() + '.' + mMfrPackageName;
    }

}
