package com.dranora.archive;

import com.pellarix.archive.Restorable;
import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;
import com.dranora.util.PluginClassLoader;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Class that restores data / objects from a file. The current header is read, validated and used to
 * make a restorable object. The restoreObjectArchiveData method is then called on that object and
 * the object is cached for reference in a reference map. If the object is already in the reference
 * map, it is returned rather than restoring it again.
 * 
 */
public class ObjectRestoreStream extends ObjectInputStream {

    private final PluginClassLoader mPluginLoader;
    // HashMap to store reference objects
    private final Map<UniqueID, Restorable> mReferenceMap;

    // Debugging and diagnostic info.

    // Cross archive and application descriptor last read
    private ArchiveDescriptor mArcDescriptor;

    // Mark this stream as aborted.
    private volatile boolean mAborted;

    // Current and last header used
    private ArchiveHeader mCurrentHeader;

    // DEBUG: Not sure how we get this into props... this is for some
    // debugging stuff about indentation.... probably not really needed.
    private final StringBuilder  mDebugIndent;

    /**
     * Constructor.
     * 
     * @param stream The input stream to read the data from.
     * @throws IOException
     */
    public ObjectRestoreStream(InputStream stream) throws IOException {
        super(new InflaterInputStream(stream));
        mPluginLoader = new PluginClassLoader();
        mCurrentHeader = new ArchiveHeader();
        mArcDescriptor = new ArchiveDescriptor();
        mReferenceMap = new HashMap<UniqueID, Restorable>();
        mDebugIndent = new StringBuilder();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.ObjectInputStream#close()
     */
    @Override
    public void close() throws IOException {
        super.close();
        clearRestoredObjectCache();
    }

  public String getArchiveVersion() {
        return mArcDescriptor.getArchiveVersion();
    }

    public String getApplicationName() {
        return mArcDescriptor.getApplicationName();
    }

    public String getApplicationBuild() {
        return mArcDescriptor.getApplicationBuild();
    }

    public String getApplicationVersion() {
        return mArcDescriptor.getApplicationVersion();
    }

    public String getArchiveName() {
        return mArcDescriptor.getArchiveName();
    }

    public int getArchiveType() {
        return mArcDescriptor.getArchiveType();
    }

    public void abort() {
        mAborted = true;
    }

    public boolean isAborted() {
        return mAborted;
    }

    public int getClassID() {
        return mCurrentHeader.getClassID();
    }

    public int getTypeID() {
        return mCurrentHeader.getTypeID();
    }

    private UniqueID getUniqueID() {
        UniqueID uniqueID = mCurrentHeader.getUniqueID();
        assert uniqueID != null;
        return uniqueID;
    }

    public boolean isUniqueReferenceOnly() {
        return mCurrentHeader.isUniqueReferenceOnly();
    }

    public int getObjectVersion() {
        return mCurrentHeader.getObjectVersion();
    }

    public String getClassName() {
        return mCurrentHeader.getClassName();
    }

    public void readClasses() throws IOException, ClassNotFoundException {
        mPluginLoader.addPluginClasses((Map<String, byte[]>) readObject());
    }

    public Map<String, byte[]> getClassesMap(String packagePath) {
        return mPluginLoader.getPluginClasses(packagePath);
    }

    public String readString() throws ClassCastException, IOException, OptionalDataException, ClassNotFoundException {
           return  (String)readSimpleObject();
    }

    public void readBytes(byte[] theBytes) throws IOException {
        final int length = theBytes.length;
        for (int i = 0; i < length; i++) {
            theBytes[i] = readByte();
        }
    }

    public void readInts(int[] theInts) throws IOException {
        for (int i = 0; i < theInts.length; i++) {
            theInts[i] = readInt();
        }
    }

    public boolean[] readBooleans() throws IOException {
        final int length = super.readInt();
        boolean[] localBooleans = new boolean[length];
        for (int i = 0; i < localBooleans.length; i++) {
            localBooleans[i] = readBoolean();
        }
        return localBooleans;
    }

    public void readFloats(float[] theFloats) throws IOException {
        for (int i = 0; i < theFloats.length; i++) {
            theFloats[i] = readFloat();
        }
    }

    public void readDoubles(double[] theDoubles) throws IOException {
        for (int i = 0; i < theDoubles.length; i++) {
            theDoubles[i] = readDouble();
        }
    }

    public AffineTransform readAffineTransform() throws IOException {
        try {
            return (AffineTransform) readObject();
        } catch (ClassNotFoundException cnfe) {
            String msg = "Could not read and AffineTransform from the stream because the class could not be found: "
                            + cnfe.getMessage();
            DebugUtils.print(msg, true, this);
            throw new IOException(msg);
        }
    }

    public Point2D readPoint2D() throws IOException {
        double x = readDouble();
        double y = readDouble();
        return new Point2D.Double(x, y);
    }

    public UPoint readUPoint() throws IOException {
        double x = readDouble();
        double y = readDouble();
        double z = readDouble();
        return new UPoint(x, y, z);
    }

 
    UniqueID readUniqueID() throws IOException, EOFException {
        return UniqueID.createNewRestoreID(readInt());
    }

    public GeneralPath readGeneralPath() throws IOException, ClassNotFoundException {
        // genereate the path
        boolean finished = false;
        GeneralPath path = new GeneralPath();
        while (!finished) {
            int type = super.readInt();
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // if this is the first move instructio, this starts the path
                    path.moveTo(super.readFloat(), super.readFloat());
                    break;
                case PathIterator.SEG_LINETO:
                    // these coordinates are used to extend the path
                    path.lineTo(super.readFloat(), super.readFloat());
                    break;
                case PathIterator.SEG_CLOSE:
                    path.closePath();
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(super.readFloat(), super.readFloat(), super.readFloat(), super.readFloat());
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.curveTo(super.readFloat(), super.readFloat(), super.readFloat(), super.readFloat(),
                                    super.readFloat(), super.readFloat());
                    break;
                case -1:
                    // restore is complete
                    finished = true;
                    break;
                default:
                    // an error has occured
                    throw new IOException("Read unknown segment type code:" + type);
            }
        }
        return path;
    }

  
    /**
     * Read the file into theFile. If an exception occurs during file IO this method does not revert
     * the partially retrieved file. This is standard functionality of <CODE>
     * FileOuputStream</CODE>s and <CODE>readFile()</CODE> is currently implemented using a <CODE>
     * FileOuputStream</CODE>. To roll back partially transferred files in case of an error use
     * <CODE>skipFile()</CODE>.
     * 
     * @param theFile The file to read the data into.
     * @throws NullpointerException if <I>theFile</i> is null.
     */
    public void readFile(File theFile) throws IOException {
        ParameterValidation.checkNotNull(theFile);
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(theFile);
            bufferedOutputStream = new BufferedOutputStream(fos);
            readFile(bufferedOutputStream);
        } finally {
            clearRestoredObjectCache();
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Read the file into theFile. If an exception occurs during file IO this method does not revert
     * the partially retrieved file. This is standard functionality of <CODE>
     * FileOuputStream</CODE>s and <CODE>readFile()</CODE> is currently implemented using a <CODE>
     * FileOuputStream</CODE>. To roll back partially transferred files in case of an error use
     * <CODE>skipFile()</CODE>.
     * 
     * @param theResource The remote resource to read the data into.
     */
    public void readFile(RemoteResource theResource) throws IOException, NullPointerException {
        ParameterValidation.checkNotNull(theResource);
        BufferedOutputStream bufferedOuputStream = null;
        try {
            bufferedOuputStream = new BufferedOutputStream(theResource.getOutputStream());
            readFile(bufferedOuputStream);
        } finally {
            clearRestoredObjectCache();
            if (bufferedOuputStream != null) {
                bufferedOuputStream.close();
            }
        }
    }

    // helper method to read the file from this stream
    // real work of reading a file
    public void readFile(BufferedOutputStream outFile) throws IOException, NullPointerException {
        long length = readLong();
        byte c;
        while (length-- > 0) {
            c = readByte();
            outFile.write(c);
        }
        outFile.flush();
    }

    /**
     * only use this OAT to move the stream position cursor if the data has not been restored from
     * the archive ie do not process the contents as there is an error in the storage of the data in
     * the archive
     */
    public void skipFile() throws IOException {
        long length = readLong();
        while (length-- > 0) {
            readByte();
        }
    }

    /**
     * Restore an object from the stream.
     * 
     * This method **SHOULD** be used only for restoring references / archive descriptor / class
     * names etc. and **NOT** for restoring any regular objects. Use the
     * restoreObjectReference() method instead.
     * 
     * @return the object read from the stream.
     * 
     */
    public Object readSimpleObject() throws IOException, OptionalDataException, ClassNotFoundException {
        return super.readObject();
    }

       /**
     * @param restorable Object to be restored from the stream.
     * @return A reference to the restored object.
     * @throws ClassNotFoundException Signals that the class associated with the current stream
     *         header could not be found.
     * @throws OptionalDataException Signals the end of a sequence of objects or objects with
     *         primitive data types encountered while reading from the stream.
     * @throws IOException Signals that I/O exception(s) occurred while trying to read the specified
     *         object.
     * @throws NullPointerException if <I>restorable</i> is null.
     */
  
    public <T extends Restorable> T restoreObjectReference(T restorable) throws NullPointerException, IOException,
                    OptionalDataException, ClassNotFoundException, ClassCastException {
        ParameterValidation.checkNotNull(restorable);
        T restoredObject = null;
        boolean terminated = false;
        UniqueID uniqueID = getUniqueID();
         // first check whether the obect has already been created and initialized using restore
        restoredObject = (T) getCachedObject(uniqueID);
        // check to see if this item has not been added to the reference map
        if (restoredObject != null) {
            // the object has already been created and restore()ed
            // We can just skip the archive data now on the assumption that it has been restored.
            skipKnownObject();
            return restoredObject;
        }
        // set the initial restoredObject value
        restoredObject = restorable;
        
        // keep reading until all the way up the chain
        while (!terminated) {
            readHeader();
            // get the class id
            int iClassID = getClassID();
            switch (iClassID) {
                // terminate when we get to the head of the object archive
                case ArchiveHeader.CLASS_TERMINATOR:
                    terminated = true;
                    break;
                    // if it is an archive, pre load it
                case 10:
                    mArcDescriptor = restoreObjectReference(new ArchiveDescriptor());
                    break;
                // TODO: Add an DranoRaApplicationDescriptor class id
                default:
                    // restore
                    restoredObject.restoreObjectArchiveData(this);
                    // display debug information
                    dbgDisplay(iClassID, mCurrentHeader.getTypeID());
                    
                    if (mAborted) {
                        // we are aborting so just terminate things
                        terminated = true;
                    }
                    cacheRestoredObject(uniqueID,restoredObject);
                    break;
            }
        }// end while
        assert restoredObject != null;
        outputDebugDiagnostics(restoredObject);
        return restoredObject;
    }

    // If debugArchive is enabled, this will spit out diagnostic
    // information about READ commands.
    private final void outputDebugDiagnostics(Object object) {
        if (!OVFeatureManager.debugArchive()) {
            return;
        }
        String diagnostic = mCurrentHeader.getInputDiagnostic();
        // diagnostic is null if diagnostic is not enabled.
        if (diagnostic != null) {
            try {
                System.out.println("READ " + diagnostic + " CLASS=" + object.getClass());
            } catch(Exception ex) {
                System.out.println("READ " + diagnostic + " !!!!");
            }
        }
    }

    private <T extends Restorable> void cacheRestoredObject(UniqueID uniqueID, T restorable) {
        if (!uniqueID.equals(UniqueID.NO_UNIQUE_ID)) {
            // insert this object into the reference map so that it can be used for
            // any reference and does not have to be re restore()ed
            mReferenceMap.put(uniqueID, restorable);
        }
    }

    private void clearRestoredObjectCache() {
        mReferenceMap.clear();
    }

    private Restorable getCachedObject(UniqueID uniqueID) {
        return  mReferenceMap.get(uniqueID);  
    }

    /**
     * Read the archive descriptor, and sets it as the current descriptor for the stream. It is a
     * useful attivity to do this for several reasons. It can be used as a 'version' check for the
     * application that the archive is being read by. The archive version may be consulted by the
     * read context to determine what steps to take when reading archive data that is manifested
     * differently between archive versions.
     * 
     * @return true if the stream was restored as a descriptor, false otherwise.
     * 
     * @throws ClassNotFoundException Signals that the class associated with the current stream
     *         header could not be found.
     * @throws OptionalDataException Signals the end of a sequence of objects or objects with
     *         primitive data types encountered while reading from the stream.
     * @throws IOException Signals that I/O exception(s) occurred while trying to read the specified
     *         object.
     */
    public boolean readDescriptor() throws IOException, ClassNotFoundException {
        // read the object header
        readHeader();
        // initialize the return value
        boolean isDescriptor = (getClassID() == 10);
        if (isDescriptor) {
            // It is an archive descriptor so it replaces the current archive description
            // last desc wins...
            mArcDescriptor = restoreObjectReference(new ArchiveDescriptor());
        }
        return isDescriptor;
    }

    // read the header applies assertions to make sure that we get what is expected
    // if the fields are not as expected we have a corrupted archive
    void readHeader() throws IOException, OptionalDataException, ClassNotFoundException {
        mCurrentHeader.read(this);
        mCurrentHeader.validate();
    }

    /*
     * Loads the product that owns the manufacturer sub-package of the given class and returns the
     * class loader of that product, or null if there is none.
     */
    private ClassLoader forceTemplateLoad(String className) {
        final String manPackage = "com.dranora.ortho.manufacturer.";
        int manPackagePos = className.indexOf(manPackage);
        if (manPackagePos != 0) { 	// short-circuit: not a plug-in
            return null;
        }
        int manSubPackagePos = className.lastIndexOf('.');
        if (manSubPackagePos <= manPackage.length()) {
            return null;
        }
        String packageName = className.substring(0, manSubPackagePos);
        ProductDatabase db = ProductDatabase.getProductDB();
        ProductItem pi = db.getItemForPackage(packageName);
        if (pi != null) {
            try {
                Product p = pi.getProduct();
                ClassLoader workingClassLoader = p.getClass().getClassLoader();
                p.dispose();
                return workingClassLoader;
            } catch (TemplateLoadingException te) {
                // the product could not be loaded; no class loader is available
            }
        }
        return null;
    }

    /*
     * Restore the object from the stream.
     * 
     * @return the object initted from the stream or null if the class could not be found or some
     *         other exception occurred.
     */
    public final Object makeRestoreObject() throws OptionalDataException, ClassNotFoundException, IOException {
        Restorable restorable = null;
        String className = "";
        ClassLoader theClassLoader;
        /*
         * If the class name was stamped as a plugin then get it as it was loaded.
         */
        if (mCurrentHeader.isPlugin()) {
            theClassLoader = mPluginLoader;
        } else {
            theClassLoader = Thread.currentThread().getContextClassLoader();
        }
        try {

            // the class name comes from the current header
            className = getClassName();
            try {
                Class theClass = theClassLoader.loadClass(className).asSubclass(Restorable.class);
                Constructor constr = theClass.getConstructor();
                restorable = (Restorable) constr.newInstance();
            } catch (ClassNotFoundException ex) {
                /*
                 * If this was a plugin, force a template load now and retry with the class loader
                 * of the loaded product.
                 */
                boolean loaded = false;
                if (mCurrentHeader.isPlugin()) {
                    ClassLoader pluginClassLoader = forceTemplateLoad(className);
                    if (pluginClassLoader != null) {
                        Class theClass = pluginClassLoader.loadClass(className).asSubclass(Restorable.class);
                        Constructor constr = theClass.getConstructor();
                        restorable = (Restorable) constr.newInstance();
                        loaded = true;
                    }
                }
                if (!loaded) {
                    throw ex;
                }
            }
        }catch (ClassNotFoundException ex) {
            reportError("ClassNotFoundException trying to construct: " + className);
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            reportError("NoSuchMethodException trying to construct: " + className);
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            reportError("InvocationTargetException trying to construct:" + className);
            reportError("Wrapped Exception = " + ex.getTargetException());
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            reportError("InstantiationException trying to construct:" + className);
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            reportError("IllegalAccessException while trying to call:" + className);
            ex.printStackTrace();
        } catch (Exception ex) {
            reportError("Exception while trying to call:" + className);
            ex.printStackTrace();
        }

        if (restorable != null) {
            restorable = restoreObjectReference(restorable);
        }  else {
            skipObject();
        }
        return restorable;
    }

    /*
     * Skip the object that is in the stream. This is typically used when you don't care about
     * either the reference or the data.
     */
    public void skipObject() throws IOException, OptionalDataException, ClassNotFoundException {
        skipObject(true);
    }

    /*
     * Skip the object that is in the stream when you know it will be a reference
     */
    public void skipKnownObject() throws IOException, OptionalDataException, ClassNotFoundException {
        skipObject(false);
    }

    /*
     * Skip the object that is in the stream. This is typically used when you don't care about
     * either the reference or the data.
     */
    protected void skipObject(boolean warn)
                    throws IOException, OptionalDataException, ClassNotFoundException {
        skipObject(getTypeID(), warn);
    }

    /*
     * Skip the object that is in the stream. This is typically used when you don't care about
     * either the reference or the data.
     */
    protected void skipObject(int typeID, boolean warn)
                    throws IOException, OptionalDataException, ClassNotFoundException {
        switch (typeID) {
            case ArchiveHeader.TYPE_COMPLEX_LINK:
            case ArchiveHeader.TYPE_COMPLEX: // compound object: skip nested entries up to the end marker
                boolean terminated = false;
                while (!terminated) {
                    ArchiveHeader h = new ArchiveHeader();
                    h.read(this);
                    skipObject(h.getTypeID(), warn);
                    if (h.getClassID() == ArchiveHeader.CLASS_TERMINATOR) {
                        terminated = true; // break out of the loop
                    }
                }
                break;
            case ArchiveHeader.TYPE_USER_DEFINED:
            case ArchiveHeader.TYPE_BOOLEAN:
            case ArchiveHeader.TYPE_BYTE:
            case ArchiveHeader.TYPE_CHARACTER:
            case ArchiveHeader.TYPE_SHORT:
            case ArchiveHeader.TYPE_INTEGER:
            case ArchiveHeader.TYPE_LONG:
            case ArchiveHeader.TYPE_FLOAT:
            case ArchiveHeader.TYPE_DOUBLE:
            case ArchiveHeader.TYPE_STRING:
            case ArchiveHeader.TYPE_STRINGBUFFER:
            case ArchiveHeader.TYPE_DATE:
            case ArchiveHeader.TYPE_IMAGE_ICON:
            case ArchiveHeader.TYPE_NUMBER_FORMAT:
            case ArchiveHeader.TYPE_DECIMAL_FORMAT:
            case ArchiveHeader.TYPE_AFFINE_TRANSFORM_OLD:
            case ArchiveHeader.TYPE_COLOR:
                // serialized object
                readSimpleObject();
                break;
            case ArchiveHeader.TYPE_NULL:
                break;
            case ArchiveHeader.TYPE_DATA_INT: // read integer
                readInt();
                break;
            case ArchiveHeader.TYPE_DATA_BOOLEAN: // read boolean
                readBoolean();
                break;
            case ArchiveHeader.TYPE_DATA_DOUBLE: // read double
                readDouble();
                break;
            case ArchiveHeader.TYPE_DATA_SHORT: // read short
                readShort();
                break;
            case ArchiveHeader.TYPE_DATA_LONG:  // read long
                readLong();
                break;
            case ArchiveHeader.TYPE_DATA_FLOAT: // read float
                readFloat();
                break;
            case ArchiveHeader.TYPE_DATA_BYTE:
                // read a byte
                readByte();
                break;
            case ArchiveHeader.TYPE_DATA_CHAR:  // read character
                readChar();
                break;
            case ArchiveHeader.TYPE_DATA_BYTES: // read an array of
                // bytes
                int length = super.readInt();
                byte[] dbys = new byte[length];
                readBytes(dbys);
                break;
            case ArchiveHeader.TYPE_DATA_GENERALPATH: // read a generalPath
                // object
                readGeneralPath();
                break;
            case ArchiveHeader.TYPE_DATA_FILE: // read file
                skipFile();
                break;
            case ArchiveHeader.TYPE_DATA_INTEGERS: // read an array of
                // integers
                length = super.readInt();
                int[] busint = new int[length];
                readInts(busint);
                break;
            case ArchiveHeader.TYPE_DATA_FLOATS: // read an array of float
                length = super.readInt();
                float[] busflut = new float[length];
                readFloats(busflut);
                break;
            case ArchiveHeader.TYPE_DATA_DOUBLES: // read an array of
                // doubles
                length = super.readInt();
                double[] doubleArray = new double[length];
                readDoubles(doubleArray);
                break;
            case ArchiveHeader.TYPE_AFFINE_TRANSFORM: // read an affine
                // transform
                readAffineTransform();
                break;
            case ArchiveHeader.TYPE_POINT2D: // read a point2D
                // object
                readDouble();
                readDouble();
                break;
            case ArchiveHeader.TYPE_UPOINT: // read an UPoint
                readDouble();
                readDouble();
                readDouble();
                break;
            case ArchiveHeader.TYPE_UNIQUE_ID:
                // read a protected int
                readInt();
                break;
            case ArchiveHeader.TYPE_DATA_BOOLEANS:
                readBooleans();
                break;
            default:
                if (mCurrentHeader != null) {
                    throw new IOException("Attempt to restore FAILED\n" + "Please check "
                                    + mCurrentHeader.getClassName() + "\n" + "is present");
                } else {
                    throw new IOException("Attempt to restore FAILED");
                }
        }// end switch
    }

    /**
     * Override this method for debugging purposes.
     * 
     * @param theClassID Class ID of the item that was just read.
     * @param theTypeID Type ID of the item that was just read.
     */
    protected void dbgDisplay(int theClassID, int theTypeID) {
    }

    void incrementDebugIndent() {
        // DEBUG: hackstream zigzag indent.
        mDebugIndent.append("    ");
    }

    void decrementDebugIndent() {
        // DEBUG: hackstream zigzag indent.
        int length = mDebugIndent.length();
        length -= "    ".length();
        if (length < 0) {
            length = 0;
        }
        mDebugIndent.setLength(length);
    }

    String formatDebugIndent() {
        return mDebugIndent.toString();
    }

    protected void reportError(String error) {
        System.err.println(error);
    }
}
