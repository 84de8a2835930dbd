/*
 * Writes a compressed, tagged archive in which every value is preceded by an ArchiveHeader that
 * names its class ID and type code. Primitive, array, geometry and file writers emit a header and
 * then raw data through the superclass methods. Storable objects are written through
 * writeComplexObject or writePluginClassObject, which look up or register the object in a
 * reference manager. That header then precedes the object's own saveObjectArchiveData output and a
 * closing CLASS_TERMINATOR header. The mHeader field and the debug indent are shared state: each
 * writer rebuilds mHeader just before writing it, and the indent grows by one step per nested
 * object and shrinks by one per terminator.
 */
package com.dranora.archive;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.archive.Storable;
import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public class ObjectArchiveStream extends ObjectOutputStream
{
    /** Classes used in the plugin managers, keyed by class name. */
    private Map<String, byte[]> mPluginClasses = null;

    /**
     * Header most recently built by a writer; writeComplexObjectData writes whatever header its
     * caller stored here, so callers must set it immediately before.
     */
    private ArchiveHeader mHeader;
    /**
     * Maps each Storable already written to its UniqueID so that a repeat write can be tagged as a
     * link instead of a first occurrence.
     */
    private ArchiveObjectReferenceManager mReferenceManager;
    private boolean mBadArchive;
    /**
     * Grows by four spaces per nested complex object and shrinks by four per terminator;
     * formatDebugIndent exposes the current value.
     */
    private StringBuffer mDebugIndent;
    private ArchiveDescriptor mArcDescriptor;

    public ObjectArchiveStream(OutputStream theStream) throws IOException
    {
        // Wrapping the target in a DeflaterOutputStream compresses everything written, including
        // the stream header the ObjectOutputStream constructor emits.
        super(new DeflaterOutputStream(theStream));
        mBadArchive = false;
        mArcDescriptor = new ArchiveDescriptor();
        mReferenceManager = new ArchiveObjectReferenceManager();
        mDebugIndent = new StringBuffer();
    }

    public void setApplicationName(String appName) {
        mArcDescriptor.setApplicationName(appName);
    }

    public void setApplicationBuild(String appBuild) {
        mArcDescriptor.setApplicationBuild(appBuild);
    }

    public void setApplicationVersion(String appVersion) {
        mArcDescriptor.setApplicationVersion(appVersion);
    }

    public void setArchiveName(String archiveName) {
        mArcDescriptor.setArchiveName(archiveName);
    }

    public void setArchiveType(int archiveType) {
        mArcDescriptor.setArchiveType(archiveType);
    }

    public int getArchiveType() {
        return mArcDescriptor.getArchiveType();
    }

    /**
     * Save the archive descriptor, if there is one.
     */
    public void saveDescriptor() throws IOException, ClassNotFoundException {
        // Writes the descriptor fields set through the setters above into this same stream, so it
        // should be called before the body data it describes.
        if (mArcDescriptor != null) {
            mArcDescriptor.saveObjectArchive(this);
        }
    }

    public void setBadArchive() {
        mBadArchive = true;
    }

    public boolean getBadArchive() {
        return mBadArchive;
    }

    @Override public void close() throws IOException {
        // The final terminator is written before the underlying stream is closed, because nothing
        // can be written after super.close(); it also steps the debug indent back once.
        writeTerminator();
        super.close();
        mReferenceManager.dispose();
    }

    /**
     * Stores the plugin class map as a single serialized user-defined object; nothing is written
     * when no map has been set.
     */
    public void writeClasses(int theClassID) throws IOException {
        if (mPluginClasses != null)
            writeUserDefinedObject(mPluginClasses, theClassID);
    }

    /**
     * Each scalar writer follows the same pattern: build a header with the matching TYPE_DATA
     * code, write it, then write the raw value through super so that no second header is added.
     */
    public void writeInt(int theInt, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_INT);
        mHeader.write(this);
        super.writeInt(theInt);
    }

    public void writeBoolean(boolean theBoolean, int theClassID)
            throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_BOOLEAN);
        mHeader.write(this);
        super.writeBoolean(theBoolean);
    }

    public void writeDouble(double theDouble, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_DOUBLE);
        mHeader.write(this);
        super.writeDouble(theDouble);
    }

    public void writeShort(short theShort, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_SHORT);
        mHeader.write(this);
        super.writeShort(theShort);
    }

    public void writeLong(long theLong, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_LONG);
        mHeader.write(this);
        super.writeLong(theLong);
    }

    public void writeFloat(float theFloat, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_FLOAT);
        mHeader.write(this);
        super.writeFloat(theFloat);
    }

    public void writeByte(int theByte, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_BYTE);
        mHeader.write(this);
        super.writeByte(theByte);
    }

    public void writeChar(int theChar, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_CHAR);
        mHeader.write(this);
        super.writeChar(theChar);
    }

    /**
     * The array writers prefix the element count as an int, so a reader can size the array before
     * the elements. A null array writes nothing at all, not even a header.
     */
    public void writeBytes(byte[] theBytes, int theClassID) throws IOException {
        if (theBytes != null) {
            mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_BYTES);
            mHeader.write(this);
            super.writeInt(theBytes.length);
            super.write(theBytes, 0, theBytes.length);
        }
    }

    public void writeInts(int[] theInts, int theClassID) throws IOException {
        if (theInts != null) {
            mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_INTEGERS);
            mHeader.write(this);
            super.writeInt(theInts.length);
            for (int i = 0; i < theInts.length; i++)
                super.writeInt(theInts[i]);
        }
    }

    /**
     * Unlike the other array writers, a null array here is rejected by ParameterValidation rather
     * than skipped, as the declared NullPointerException suggests.
     */
    public void writeBooleans(boolean[] booleans, int classID) throws IOException, NullPointerException {
        ParameterValidation.checkNotNull(new Object[]{booleans});

        mHeader = makeHeader(classID, ArchiveHeader.TYPE_DATA_BOOLEANS);
        mHeader.write(this);
        super.writeInt(booleans.length);
        for (boolean b : booleans) {
            super.writeBoolean(b);
        }
    }

    public void writeFloats(float[] theFloats, int theClassID)
            throws IOException {
        if (theFloats != null) {
            mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_FLOATS);
            mHeader.write(this);
            super.writeInt(theFloats.length);
            for (int i = 0; i < theFloats.length; i++)
                super.writeFloat(theFloats[i]);
        }
    }

    public void writeDoubles(double[] theDoubles, int theClassID)
            throws IOException {
        if (theDoubles != null) {
            mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_DOUBLES);
            mHeader.write(this);
            super.writeInt(theDoubles.length);
            for (int i = 0; i < theDoubles.length; i++)
                super.writeDouble(theDoubles[i]);
        }
    }

    /**
     * The transform goes through standard Java serialization after the header, not as separate
     * matrix values.
     */
    public void writeAffineTransform(AffineTransform xform, int theClassID)
            throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_AFFINE_TRANSFORM);
        mHeader.write(this);
        super.writeObject(xform);
    }

    /**
     * Only the two coordinates are stored, x first and then y, as doubles; writeUPoint stores x, y
     * and z in that order.
     */
    public void writePoint2D(Point2D pt, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_POINT2D);
        mHeader.write(this);
        super.writeDouble(pt.getX());
        super.writeDouble(pt.getY());
    }

    public void writeUPoint(UPoint pt, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_UPOINT);
        mHeader.write(this);
        super.writeDouble(pt.getX());
        super.writeDouble(pt.getY());
        super.writeDouble(pt.getZ());
    }

    public void writeUniqueID(UniqueID id, int theClassID) throws IOException {
        mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_UNIQUE_ID);
        mHeader.write(this);
        // Only the integer value of the ID is written after the header.
        super.writeInt(id.getID());
    }

    /** Write a general path, segment by segment, ended by -1. */
    public void writeGeneralPath(GeneralPath path, int theClassID)
            throws IOException {
        if (path != null) {
            // Header
            mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_GENERALPATH);
            mHeader.write(this);

            // Body
            AffineTransform at = new AffineTransform();
            float[] coords = new float[6];
            PathIterator i = path.getPathIterator(at);
            while (!i.isDone()) {
                int type = i.currentSegment(coords);
                // The segment code is written before its coordinates, and the codes are
                // PathIterator's constants: 0 move-to and 1 line-to carry one point, 2 quad-to two
                // points, 3 cubic-to three points, and 4 close carries none.
                super.writeInt(type);
                // For example, a closed triangle is written as 0,x,y, 1,x,y, 1,x,y, 4 and then the
                // trailing -1, with each x and y a float.
                switch (type) {
                    case 0: {
                        super.writeFloat(coords[0]);
                        super.writeFloat(coords[1]);
                        break;
                    }
                    case 1: {
                        super.writeFloat(coords[0]);
                        super.writeFloat(coords[1]);
                        break;
                    }
                    case 2: {
                        super.writeFloat(coords[0]);
                        super.writeFloat(coords[1]);
                        super.writeFloat(coords[2]);
                        super.writeFloat(coords[3]);
                        break;
                    }
                    case 3: {
                        super.writeFloat(coords[0]);
                        super.writeFloat(coords[1]);
                        super.writeFloat(coords[2]);
                        super.writeFloat(coords[3]);
                        super.writeFloat(coords[4]);
                        super.writeFloat(coords[5]);
                        break;
                    }
                    case 4: {
                        break;
                    }
                    default: {
                        // The PathIterator interface defines only segment codes 0 to 4, so any
                        // other value stops the write with an IOException.
                        throw new IOException("Unknown type code in path ("
                                + type + ")");
                    }
                }
                i.next();
            }
            // No segment count is written up front, so the -1 marks the end of the segment list
            // for the reader.
            super.writeInt(-1);
        }
    }

    /** Write a file only to the archive, directly from the URL. */
    public void writeFile(URL theURL, int theClassID) throws IOException {
        if (theURL != null) {
            // Size the file to be stored
            int arraySize = 5000;
            byte[] theBytes = new byte[arraySize];
            int inSize = 0;
            InputStream in = null;
            // The first pass reads the whole resource only to count its bytes, because the length
            // has to be written before the content. For example, reads returning 5000, 5000 and
            // 2000 bytes give an inSize of 12000.
            try // find an appropriate size for the written file
            {
                in = theURL.openStream();
                int available, readSize;
                while (true) {
                    readSize = in.read(theBytes, 0, arraySize);
                    // A read returns -1 at end of stream, and a non-positive result ends the loop.
                    if (readSize > 0) {
                        inSize += readSize;
                    }
                    else
                        break;
                }
            } finally {
                if (in != null)
                    in.close();
            }

            // Store the header
            mHeader = makeHeader(theClassID, ArchiveHeader.TYPE_DATA_FILE);
            mHeader.write(this);
            // The length goes out as a plain long with no header of its own, directly after the
            // file header.
            writeLong(inSize);

            // Store the file
            try {
                in = theURL.openStream();
                int available, readSize;
                while (true) {
                    readSize = in.read(theBytes, 0, arraySize);
                    if (readSize > 0) {
                        super.write(theBytes, 0, readSize);
                    }
                    else
                        break;
                }
            } finally {
                if (in != null)
                    in.close();
            }
        }
    }

    /** Write a file only to the archive, directly from the RemoteResource. */
    public void writeFile(RemoteResource theResource, int theClassID)
            throws IOException {
        // Delegates to the URL variant, so a null URL from the resource writes nothing.
        URL theURL = theResource.getURL();
        writeFile(theURL, theClassID);
    }

    public void writeSimpleObject(Object theObject, int theClassID)
            throws IOException {
        if (theObject != null) {
            int typeID = 0;
            // The match is on the exact runtime class name, so a subclass of any listed type does
            // not match and causes the IOException below.
            String className = theObject.getClass().getName();
            if (className.equals("java.lang.Boolean"))
                typeID = ArchiveHeader.TYPE_BOOLEAN;
            else if (className.equals("java.lang.Byte"))
                typeID = ArchiveHeader.TYPE_BYTE;
            else if (className.equals("java.lang.Character"))
                typeID = ArchiveHeader.TYPE_CHARACTER;
            else if (className.equals("java.lang.Short"))
                typeID = ArchiveHeader.TYPE_SHORT;
            else if (className.equals("java.lang.Integer"))
                typeID = ArchiveHeader.TYPE_INTEGER;
            else if (className.equals("java.lang.Long"))
                typeID = ArchiveHeader.TYPE_LONG;
            else if (className.equals("java.lang.Float"))
                typeID = ArchiveHeader.TYPE_FLOAT;
            else if (className.equals("java.lang.Double"))
                typeID = ArchiveHeader.TYPE_DOUBLE;
            else if (className.equals("java.lang.String"))
                typeID = ArchiveHeader.TYPE_STRING;
            else if (className.equals("java.lang.StringBuffer"))
                typeID = ArchiveHeader.TYPE_STRINGBUFFER;
            else if (className.equals("java.util.Date"))
                typeID = ArchiveHeader.TYPE_DATE;
            else if (className.equals("javax.swing.ImageIcon"))
                typeID = ArchiveHeader.TYPE_IMAGE_ICON;
            else if (className.equals("java.text.NumberFormat"))
                typeID = ArchiveHeader.TYPE_NUMBER_FORMAT;
            else if (className.equals("java.text.DecimalFormat"))
                typeID = ArchiveHeader.TYPE_DECIMAL_FORMAT;
            else if (className.equals("java.awt.Color"))
                typeID = ArchiveHeader.TYPE_COLOR;
            else
                throw new IOException(
                        "ObjectArchiveStream.writeSimpleObject(), Illegal simple object: "
                                + className);

            // The chosen type code goes into the header and the object itself follows through Java
            // serialization.
            writeSimpleObject(theObject, theClassID, typeID);
        }
    }

    public void writeSimpleObject(Object theObject, int theClassID,
            int theTypeID) throws IOException {
        // A null object writes nothing, so no header appears for it in the archive.
        if (theObject != null) {
            mHeader = makeHeader(theClassID, theTypeID);
            mHeader.write(this);
            writeObject(theObject);
        }
    }

    public void writeComplexObject(Storable storable, int theClassID, int theObjectVersion) throws IOException, ClassNotFoundException, NullPointerException {
        ParameterValidation.checkNotNull(new Object[]{storable});
        // The versioned variant stores theObjectVersion in the header, while the unversioned one
        // below passes 0 and selects the header constructor without a version.
        writeComplexObject(storable, theClassID, theObjectVersion, true);
    }

    public void writeComplexObject(Storable storable, int theClassID) throws IOException, ClassNotFoundException, NullPointerException {
        ParameterValidation.checkNotNull(new Object[]{storable});
        writeComplexObject(storable, theClassID, 0, false);
    }

    private void writeComplexObject(Storable storable, int theClassID, int theObjectVersion, boolean useObjectVersion) throws IOException, ClassNotFoundException {
        // A null result means this object has not been written through this stream yet; afterwards
        // the same object gets TYPE_COMPLEX_LINK with the ID it was first given.
        UniqueID uniqueRef = mReferenceManager.get(storable);
        int headerType = ((uniqueRef == null) ? ArchiveHeader.TYPE_COMPLEX : ArchiveHeader.TYPE_COMPLEX_LINK);

        /*
         * On the first write of the object, generate a UniqueID and save the
         * object reference; later writes use the repeat header type.
         */
        if (uniqueRef == null) {
            uniqueRef = mReferenceManager.add(storable);
        }

        dbgDisplay(theClassID, headerType);
        // The header is only built here; writeComplexObjectData writes it, so mHeader must not be
        // replaced in between.
        mHeader = (useObjectVersion)
                ? makeHeader(theClassID, headerType, theObjectVersion, uniqueRef)
                : makeHeader(theClassID, headerType, uniqueRef);

        // Writes the header, lets the object write its fields through this stream, then closes the
        // object with a terminator.
        writeComplexObjectData(storable);
    }

    private void incrementDebugIndent() {
        mDebugIndent.append("    ");
    }

    private void decrementDebugIndent() {
        // The indent is clamped at zero, so a terminator with no matching increment, such as the
        // one written by close(), leaves an empty indent instead of failing.
        int length = mDebugIndent.length();
        length -= "    ".length();
        if (length < 0) {
            length = 0;
        }
        mDebugIndent.setLength(length);
    }

    public String formatDebugIndent() {
        return mDebugIndent.toString();
    }

    public void writePluginClassObject(Storable storable, int theClassID, int theObjectVersion) throws IOException, ClassNotFoundException, NullPointerException {
        // Unlike writeComplexObject, these entry points defer the null check to the private
        // variant below.
        writePluginClassObject(storable, theClassID, theObjectVersion, true);
    }

    public void writePluginClassObject(MTLArchivable theObject, int theClassID) throws IOException, ClassNotFoundException, NullPointerException {
        writePluginClassObject(theObject, theClassID, 0, false);
    }

    private void writePluginClassObject(Storable storable, int theClassID, int theObjectVersion, boolean useObjectVersion) throws IOException, ClassNotFoundException, NullPointerException {
        ParameterValidation.checkNotNull(new Object[]{storable});

        UniqueID uniqueRef = mReferenceManager.get(storable);
        int headerType = ((uniqueRef == null) ? ArchiveHeader.TYPE_COMPLEX : ArchiveHeader.TYPE_COMPLEX_LINK);

        /*
         * On the first write of the object, generate a UniqueID and save the
         * object reference; later writes use the repeat header type.
         */
        if (uniqueRef == null) {
            uniqueRef = mReferenceManager.add(storable);
        }

        dbgDisplay(theClassID, headerType);
        mHeader = (useObjectVersion)
                ? makeHeader(theClassID, headerType, theObjectVersion, uniqueRef)
                : makeHeader(theClassID, headerType, uniqueRef);

        /*
         * Record the class name of the object and whether it is that of a
         * plugin, as found by isPlugin().
         */
        String className = storable.getClass().getName();
        // The class name and plugin flag must be set on mHeader before writeComplexObjectData,
        // because that call is what writes the header.
        mHeader.setClass(className, isPlugin(className));

        writeComplexObjectData(storable);
    }

    /**
     * Write a user defined object which is serializable.
     */
    public void writeUserDefinedObject(Object theObject, int theClassID) throws IOException, NullPointerException {
        writeUserDefinedObject(theObject, theClassID, 0, false);
    }

    /**
     * Write a user defined object which is serializable.
     * 
     * @param theObjectVersion
     *            Object version to be stored in the output archive
     */
    public void writeUserDefinedObject(Object theObject, int theClassID, int theObjectVersion) throws IOException, NullPointerException {
        writeUserDefinedObject(theObject, theClassID, theObjectVersion, true);
    }

    private void writeUserDefinedObject(Object theObject, int theClassID, int theObjectVersion, boolean useObjectVersion) throws IOException, NullPointerException {
        int headerType = ArchiveHeader.TYPE_USER_DEFINED;
        // User-defined objects are not tracked by the reference manager; the versioned header
        // carries NO_UNIQUE_ID, and the unversioned one carries only class ID and type.
        mHeader = (useObjectVersion)
                ? makeHeader(theClassID, headerType, theObjectVersion, UniqueID.NO_UNIQUE_ID)
                : makeHeader(theClassID, headerType);
        mHeader.write(this);
        // The object follows its header as a single Java serialization record.
        super.writeObject(theObject);
    }

    public void setPluginClasses(Map<String, byte[]> theNewClasses) {
        mPluginClasses = theNewClasses;
    }

    /**
     * Each makeHeader overload forwards to the matching ArchiveHeader constructor, so which one is
     * used decides whether a version and a unique ID appear in the header.
     */
    private ArchiveHeader makeHeader(int theClassID, int theTypeID, int theObjectVersion, UniqueID id) {
        return new ArchiveHeader(theClassID, theTypeID, theObjectVersion, id);
    }

    private ArchiveHeader makeHeader(int theClassID, int theTypeID, UniqueID id) {
        return new ArchiveHeader(theClassID, theTypeID, id);
    }

    private ArchiveHeader makeHeader(int theClassID, int theTypeID) {
        return new ArchiveHeader(theClassID, theTypeID);
    }

    private ArchiveHeader makeHeader(int theClassID) {
        return new ArchiveHeader(theClassID);
    }

    /**
     * The indent increments before the object writes its children and writeTerminator decrements
     * it afterwards, so nested complex objects indent one step deeper per level.
     */
    protected void writeComplexObjectData(Storable storable) throws IOException, ClassNotFoundException {
        mHeader.write(this);
        incrementDebugIndent();
        storable.saveObjectArchiveData(this);
        writeTerminator();
    }

    protected void writeTerminator() throws IOException {
        // Closes the current complex object level, which is why the indent steps back before the
        // terminator header is built.
        decrementDebugIndent();
        mHeader = makeHeader(ArchiveHeader.CLASS_TERMINATOR);
        mHeader.write(this);
    }

    protected boolean isPlugin(String className) {
        boolean plugin = false;
        if (mPluginClasses != null) {
            // The full class name is tried first, so a map keyed by package-qualified names needs
            // only this lookup.
            plugin = mPluginClasses.containsKey(className);

            // IF not found by class name ...
            if (!plugin) {
                // THEN try without package name prefix
                int lastDot = className.lastIndexOf('.');
                if (lastDot > -1) {
                    String classNameOnly = className.substring(lastDot + 1);
                    plugin = mPluginClasses.containsKey(classNameOnly);
                }
            }
        }
        return plugin;
    }

    /**
     * Has an empty body here, so calling it has no effect unless a subclass overrides it; both
     * complex writers call it with the class ID and chosen header type.
     */
    protected void dbgDisplay(int theClassID, int theTypeID) {
    }
}
