package com.dranora.archive;

import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.ortho.feature.OVFeatureManager;

import java.io.IOException;

/**
 * <code>ArchiveHeader</code> is the header that is written to the archive before
 * each object. It defines limitations and object types.
 * <b> General </b>
 * <p>
 * <b> *** WARNING ***</b> This header MUST NEVER CHANGE.</p>
 * <p/>
 * <p/>
 * For every object that is to be archived, an archive header must be written
 * first. The header format is as follows:<br>
 * <table border>
 * <tr> <td>1 : <i>Class ID</i></td> <td>Integer</td> <td>The classes unique Class ID</td>
 * </tr>
 * <tr> <td>2 : <i>Type ID</i></td> <td>Integer</td> <td>The type of the object to archive</td>
 * </tr>
 * <tr> <td>3 : <i>header version</i></td> <td>Integer</td> <td>The archive header version</td>
 * </tr>
 * <tr> <td>4 : <i>object version</i></td> <td>Integer</td> <td>The object version</td> </tr>
 * <tr> <td>5 : <i>flags/options</i></td> <td>Integer</td> <td>Flags and options</td> </tr>
 * <tr> <td>6 : <i>unique ID</i></td> <td>Integer</td> <td>The object's unique ID</td> </tr>
 * <tr> <td>7 : <i>spare 3</i></td> <td>Integer</td> <td>Spare Integer 3</td> </tr>
 * <tr> <td>8 : <i>spare 4</i></td> <td>Integer</td> <td>Spare Integer 4</td> </tr>
 * </table>
 * <p>If the <code>HEADERFLAG_CLASSNAME</code> bit is set in the flags, then the
 * class name is attached as an Object after the header.</p>
 */
@SuppressWarnings({"FieldCanBeLocal"})
final public class ArchiveHeader {
    ////////////////////////////////////////////////////
    // Class IDs
    ////////////////////////////////////////////////////
    /**
     * Unique identifiers for classes
     */
    protected static final int CLASS_TERMINATOR = -1; // Reserve -1 for Archive terminator
    // Class IDs -1 and 0 are the only IDs accepted with TYPE_NULL. Every other type needs an ID
    // outside CLASS_RES_MIN..CLASS_RES_MAX, so both of these are rejected there.
    protected static final int CLASS_NULL = 0; // Reserved for use by null class
    /**
     * Lower bound of the reserved class ID range
     */
    protected static final int CLASS_RES_MIN = -999;
    /**
     * Values from 'CLASS_RES_MIN' to 'CLASS_RES_MAX' are reserved
     */
    protected static final int CLASS_RES_MAX = 0;

    ////////////////////////////////////////////////////
    // Object Version IDs
    ////////////////////////////////////////////////////
    /**
     * Unique version number for each class
     */
    protected static final int VERSION_NULL = 0; // Reserved for use by null and test classes

    ////////////////////////////////////////////////////
    // Object Type IDs
    ///////////////////////////////////////////////////
    /**
     * The type ID defines how the object is archived. Null type, used for null objects
     * and the archive terminator.
     */
    public static final int TYPE_NULL = 0;
    /**
     * Complex object
     */
    public static final int TYPE_COMPLEX = -1;
    /**
     * User defined object
     */
    public static final int TYPE_USER_DEFINED = -2;
    /**
     * Only archived to define a relationship
     */
    public static final int TYPE_COMPLEX_LINK = -3;
    // These numbers are written into every archived header and compared on restore, so existing
    // values must keep their numbers. New types need a new value plus cases in validate() and
    // formatTypeName().
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_BYTE = 2;
    public static final int TYPE_CHARACTER = 3;
    public static final int TYPE_SHORT = 4;
    public static final int TYPE_INTEGER = 5;
    public static final int TYPE_LONG = 6;
    public static final int TYPE_FLOAT = 7;
    public static final int TYPE_DOUBLE = 8;
    public static final int TYPE_STRING = 9;
    public static final int TYPE_STRINGBUFFER = 10;
    public static final int TYPE_DATE = 11;
    public static final int TYPE_IMAGE_ICON = 12;
    public static final int TYPE_NUMBER_FORMAT = 13;
    public static final int TYPE_DECIMAL_FORMAT = 14;
    public static final int TYPE_AFFINE_TRANSFORM_OLD = 15;
    public static final int TYPE_COLOR = 16;
    // Types from 100 upward are a separate block; validate() accepts them the same way as 1 to 16.
    public static final int TYPE_DATA_INT = 100;
    public static final int TYPE_DATA_BOOLEAN = 101;
    public static final int TYPE_DATA_DOUBLE = 102;
    public static final int TYPE_DATA_SHORT = 103;
    public static final int TYPE_DATA_LONG = 104;
    public static final int TYPE_DATA_FLOAT = 105;
    public static final int TYPE_DATA_BYTE = 106;
    public static final int TYPE_DATA_CHAR = 107;
    public static final int TYPE_DATA_BYTES = 108;
    public static final int TYPE_DATA_GENERALPATH = 109;
    public static final int TYPE_DATA_FILE = 110;
    public static final int TYPE_DATA_INTEGERS = 111;
    public static final int TYPE_DATA_FLOATS = 112;
    public static final int TYPE_DATA_DOUBLES = 113;
    public static final int TYPE_AFFINE_TRANSFORM = 114;
    public static final int TYPE_POINT2D = 115;
    public static final int TYPE_UPOINT = 116;
    public static final int TYPE_UNIQUE_ID = 117;
    public static final int TYPE_DATA_BOOLEANS = 118;

    ////////////////////////////////////////////////////
    // Diagnostic Ids
    ////////////////////////////////////////////////////

    /**
     * Used for debugging input/output diagnostics
     */
    public static final String DEBUG_INDENT = "    "; //$NON-NLS-1$

    ////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////
    /**
     * The archive header version
     */
    protected static final int HEADER_VERSION = 2;

    /**
     * The unique Class ID
     */
    private int mClassID;

    /**
     * The archive object type ID
     */
    private int mTypeID;

    /**
     * The complete Archive/restore header version
     */
    private int mHeaderVersion;
    /**
     * The object's verions number
     */
    private int mObjectVersion;
    /**
     * Options and Flags
     */
    private int mFlags;
    /**
     * Set when the class name is archived with the archive. The class name is entered
     * as the object after the header has been written.
     */
    private static final int HEADERFLAG_CLASSNAME = 0x0001;
    /**
     * Set whenever the class name is set, and indicates that the class is defined
     * in a plugin.
     */
    private static final int HEADERFLAG_PLUGINCLASS = 0x0002;

    /**
     * Reserved for future expansion
     */
    private int mSpare3;
    // Both spare slots are always written as 0 by a new header. read() stores whatever the stream
    // holds, and write() puts it back unchanged.
    private int mSpare4;

    /**
     * Class name (may be 'null' text)
     */
    private String mClassName;

    /**
     * Allows unique object identification
     */
    private UniqueID mUniqueID;

    /**
     * the archive input diagnostic string
     */
    private String mDiagnosticInputString;


    ////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////

    /**
     * Base constructor
     *
     * @param classID       Unique Class ID of object
     * @param typeID        Type of object
     * @param objectVersion Version of object
     * @param uniqueID      Unique ID of object
     * @throws NullPointerException if uniqueID is null
     */
    ArchiveHeader(int classID, int typeID, int objectVersion, UniqueID uniqueID) throws NullPointerException {
        // Checked before any field is set, so a null ID fails here rather than later in write(),
        // which calls getID() on it.
        ParameterValidation.checkNotNull(uniqueID);

        mClassID = classID;
        mTypeID = typeID;
        mHeaderVersion = ArchiveHeader.HEADER_VERSION;
        mObjectVersion = objectVersion;
        mUniqueID = uniqueID;
        mFlags = 0;
        mSpare3 = 0;
        mSpare4 = 0;
        // The name is empty and the flags are 0, so write() emits no class name until setClass()
        // is called.
        mClassName = "";

        // 1-TIME CHECK - On initial creation, make sure it will be able to be written!!
        validate();
    }

    /**
     * Base constructor. Uses VERSION_NULL
     *
     * @param classID  Unique Class ID of object
     * @param typeID   Type of object
     * @param uniqueID Unique ID of object
     * @throws NullPointerException if uniqueID is null
     */
    ArchiveHeader(int classID, int typeID, UniqueID uniqueID) throws NullPointerException {
        // Delegates to the full constructor, so validate() also runs for this form.
        this(classID, typeID, VERSION_NULL, uniqueID);
    }

    /**
     * Create simplest header. Uses NO_UNIQUE_ID.
     *
     * @param classID Unique Class ID of object
     * @param typeID  Type of object
     */
    ArchiveHeader(int classID, int typeID) {
        // UniqueID.NO_UNIQUE_ID is passed, so the null check in the full constructor always passes
        // here.
        this(classID, typeID, VERSION_NULL, UniqueID.NO_UNIQUE_ID);
    }

    /**
     * Create simplest header with TYPE_NULL. Uses NO_UNIQUE_ID
     *
     * @param classID Unique Class ID of object
     */
    ArchiveHeader(int classID) {
        // With TYPE_NULL, validate() accepts only CLASS_TERMINATOR or CLASS_NULL, so any other
        // classID throws IllegalArgumentException.
        this(classID, TYPE_NULL, VERSION_NULL, UniqueID.NO_UNIQUE_ID);
    }

    /**
     * Create simplest header with minimum required data. Useful for archiving
     * things like <code>null</code> objects. Uses NO_UNIQUE_ID.
     */
    ArchiveHeader() {
        // CLASS_NULL with TYPE_NULL is one of the two pairs validate() allows for the null type.
        this(CLASS_NULL, TYPE_NULL, VERSION_NULL, UniqueID.NO_UNIQUE_ID);
    }


    ////////////////////////////////////////////////////
    // Public Methods - Access
    ////////////////////////////////////////////////////
    /**
     * Get the unique Class ID
     *
     * @return Unique Class ID
     */
    public int getClassID() {
        return mClassID;
    }

    /**
     * Get the Class Type
     *
     * @return Class Type
     */
    public int getTypeID() {
        return mTypeID;
    }

    /**
     * Get the Archive header version
     *
     * @return Archive header version
     */
    public int getHeaderVersion() {
        return mHeaderVersion;
    }

    // Set by the constructor, or by read() from the fourth integer of the stream.
    public int getObjectVersion() {
        return mObjectVersion;
    }

    /**
     * Get the class name. It may be 'null' text.
     *
     * @return class name. Maybe 'null' text.
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * Sets the name of the class to archive. This method is used to store
     * non-Persistable and non-Restorable data in a generic manor. In general,
     * it is best for a class to be archivable.
     *
     * @param className name of the class.
     * @param isPlugin  when true this is a plugin class
     */
    public void setClass(String className, boolean isPlugin) {
        // The flags are only OR'd in and never cleared. A later call with isPlugin false keeps an
        // earlier plugin bit, and the name is always written once this runs.
        mClassName = className;
        mFlags = mFlags | ArchiveHeader.HEADERFLAG_CLASSNAME;
        if (isPlugin) {
            mFlags = mFlags | ArchiveHeader.HEADERFLAG_PLUGINCLASS;
        }
    }

    // Only meaningful after setClass(..., true) or after read() of a header that carried the bit.
    public boolean isPlugin() {
        return (mFlags & HEADERFLAG_PLUGINCLASS) != 0;
    }

    /**
     * Get the unique ID
     *
     * @return The unique ID
     */
    UniqueID getUniqueID() {
        return mUniqueID;
    }

    // True only for TYPE_COMPLEX_LINK headers, which stand for a relationship rather than a full
    // object.
    public boolean isUniqueReferenceOnly() {
        return (mTypeID == TYPE_COMPLEX_LINK);
    }

    ////////////////////////////////////////////////////
    // Protected Methods - Helpers
    ////////////////////////////////////////////////////
    /**
     * Read the archive header from the archive
     *
     * @param in <code>ObjectRestoreStream</code> to read the header from
     * @throws IOException            Occurs for a problem reading the header
     * @throws ClassNotFoundException Occurs when attempting to read a class name for a class not in the vm
     */
    protected void read(ObjectRestoreStream in) throws IOException, ClassNotFoundException {
        // The field order must match write() exactly: eight integers, then the optional name.
        // Swapping any two lines shifts every later field. validate() is not called here.
        mClassID = in.readInt();
        mTypeID = in.readInt();
        mHeaderVersion = in.readInt();
        mObjectVersion = in.readInt();
        mFlags = in.readInt();
        // The stored integer is wrapped as a restore ID, not an archive ID.
        mUniqueID = UniqueID.createNewRestoreID(in.readInt());
        mSpare3 = in.readInt();
        mSpare4 = in.readInt();

        // The same bit write() tested decides whether a name object follows. Without it, the next
        // object's data would be read as the name.
        if ((mFlags & HEADERFLAG_CLASSNAME) != 0) {
            // Read the class name object
            mClassName = (String) in.readObject();
        } else {
            // Reset so that a header reused for reading never keeps a name from an earlier read.
            mClassName = ""; //$NON-NLS-1$
        }

        // Diagnostic stuff
        if (OVFeatureManager.debugArchive()) {
            // The terminator closes the complex object opened before it. The indent drops before
            // this line is formatted, so the terminator prints at its parent's depth.
            if (mClassID == CLASS_TERMINATOR) {
                mDiagnosticInputString = null; // NOTE: The 'decrementIndent' is done AFTER this method has RESTORED
                in.decrementDebugIndent();  // .. so decrement on restore
            }

            // The indent rises only after this line is built, so a complex header prints at the
            // outer depth and its members one level deeper.
            if (mTypeID == TYPE_COMPLEX) {
                mDiagnosticInputString = "Restore: "
                        + in.formatDebugIndent()
                        + formatClassID(mClassID)
                        + " Type=" + formatTypeName(mTypeID)
                        + " ref=" + mUniqueID
                        + formatClassName();
                in.incrementDebugIndent();
            } else if (mTypeID == TYPE_COMPLEX_LINK) {
                mDiagnosticInputString = "RstLINK: "
                        + in.formatDebugIndent()
                        + formatClassID(mClassID)
                        + " Type=" + formatTypeName(mTypeID)
                        + " ref=" + mUniqueID
                        + formatClassName();
            } else {
                mDiagnosticInputString = "ReadSMP: "
                        + in.formatDebugIndent()
                        + formatClassID(mClassID)
                        + " Type=" + formatTypeName(mTypeID)
                        + formatClassName();
            }
        }
    }

    // Null unless OVFeatureManager.debugArchive() was on when read() ran.
    public String getInputDiagnostic() {
        return mDiagnosticInputString;
    }

    /**
     * Write the archive header to the archive stream.
     *
     * @param out The archive to write to
     * @throws IOException When an I/O error occurs
     */
    protected void write(ObjectArchiveStream out) throws IOException {
        // Diagnostic stuff
        if (OVFeatureManager.debugArchive()) {
            // Only prints on this side; write() never changes the output stream's indent.
            if (mTypeID == TYPE_COMPLEX) {
                System.out.println("Archive: "
                        + out.formatDebugIndent()
                        + formatClassID(mClassID)
                        + " Type " + formatTypeName(mTypeID)
                        + " ref=" + mUniqueID
                        + formatClassName());
            } else if (mTypeID == TYPE_COMPLEX_LINK) {
                System.out.println("ArcLINK: "
                        + out.formatDebugIndent()
                        + formatClassID(mClassID)
                        + " Type " + formatTypeName(mTypeID)
                        + " ref=" + mUniqueID
                        + formatClassName());
            } else {
                System.out.println("Archive: "
                        + out.formatDebugIndent()
                        + formatClassID(mClassID)
                        + " Type " + formatTypeName(mTypeID)
                        + formatClassName());
            }
        }

        // This order is the on-disk layout in the class table and must match read(). The unique ID
        // is stored as its plain int.
        out.writeInt(mClassID);
        out.writeInt(mTypeID);
        out.writeInt(mHeaderVersion);
        out.writeInt(mObjectVersion);
        out.writeInt(mFlags);
        out.writeInt(mUniqueID.getID());
        out.writeInt(mSpare3);
        out.writeInt(mSpare4);

        // The name follows the eight integers only when the flag is set; read() relies on the same
        // bit.
        if ((mFlags & HEADERFLAG_CLASSNAME) != 0) {
            // Archive the class name to the object we are eventually going to archive
            out.writeObject(mClassName);
        }
    }

    /**
     * Validate the class ID and type ID of the archive header.
     *
     * @throws IllegalArgumentException when class cannot be archived
     */
    protected void validate() throws IllegalArgumentException {
        // Every known type other than TYPE_NULL needs a classID outside -999..0. For example, 5 or
        // -1000 pass, while -1 and 0 throw. TYPE_NULL needs exactly -1 or 0, and any unknown type
        // throws.
        switch (getTypeID()) {
            case TYPE_DATA_INT:
            case TYPE_DATA_BOOLEAN:
            case TYPE_DATA_DOUBLE:
            case TYPE_DATA_SHORT:
            case TYPE_DATA_LONG:
            case TYPE_DATA_FLOAT:
            case TYPE_DATA_BYTE:
            case TYPE_DATA_CHAR:
            case TYPE_DATA_BYTES:
            case TYPE_DATA_GENERALPATH:
            case TYPE_DATA_FILE:
            case TYPE_DATA_INTEGERS:
            case TYPE_DATA_BOOLEANS:
            case TYPE_DATA_FLOATS:
            case TYPE_DATA_DOUBLES:
            case TYPE_AFFINE_TRANSFORM:
            case TYPE_AFFINE_TRANSFORM_OLD:
            case TYPE_POINT2D:
            case TYPE_UPOINT:
            case TYPE_NUMBER_FORMAT:
            case TYPE_DECIMAL_FORMAT:
            case TYPE_IMAGE_ICON:
            case TYPE_DATE:
            case TYPE_STRINGBUFFER:
            case TYPE_STRING:
            case TYPE_DOUBLE:
            case TYPE_FLOAT:
            case TYPE_LONG:
            case TYPE_INTEGER:
            case TYPE_SHORT:
            case TYPE_CHARACTER:
            case TYPE_BYTE:
            case TYPE_BOOLEAN:
            case TYPE_COLOR:
            case TYPE_UNIQUE_ID:
            case TYPE_COMPLEX:
            case TYPE_USER_DEFINED:
            case TYPE_COMPLEX_LINK:
                // Both bounds are inclusive for rejection, so -999 and 0 fail while -1000 and 1
                // pass.
                if (getClassID() < CLASS_RES_MIN || getClassID() > CLASS_RES_MAX)
                {
                    break;
                }
                throw new IllegalArgumentException(
                        "Bad Class: Cannot archive/restore class " + getClassID() + ", type " + getTypeID());
            case ArchiveHeader.TYPE_NULL:
                if (getClassID() == CLASS_TERMINATOR || getClassID() == CLASS_NULL) {
                    break;
                }
                throw new IllegalArgumentException(
                        "Null Type: Cannot archive/restore class " + getClassID() + ", type " + getTypeID());
            default:
                throw new IllegalArgumentException(
                        "Unknown Type: Cannot archive/restore class " + getClassID() + ", type " + getTypeID());
        }
    }

    /**
     * Get the class name text that is added to the diagnostic output.
     *
     * @return the class name text, or an empty string if there is no class name
     */
    private String formatClassName() {
        // Both null and empty give no suffix, so a header without a name prints no trailing Name=.
        if (mClassName == null || mClassName.length() == 0) {
            return ""; //$NON-NLS-1$
        }

        return " Name=" + mClassName; //$NON-NLS-1$
    }

    // Diagnostic mothods

    /**
     * Format the class ID
     *
     * @param mClassID the class ID
     * @return the formatted class ID
     */
    private String formatClassID(int mClassID) {
        // The parameter shadows the field of the same name; only the argument is formatted.
        String text;
        switch (mClassID) {
            case CLASS_TERMINATOR:
                text = "TERM"; //$NON-NLS-1$
                break;
            case CLASS_NULL:
                text = "NULL"; //$NON-NLS-1$
                break;
            case 10:
                text = "ADSC_HDR";
                break;
            case 11:
                text = "ADSC_VER";
                break;
            case 12:
                text = "ADSC_APP";
                break;
            case 13:
                text = "ADSC_BLD";
                break;
            case 14:
                text = "ADSC_AVR";
                break;
            case 15:
                text = "ADSC_LOC";
                break;
            case 16:
                text = "ADSC_LNG";
                break;
            case 17:
                text = "ADSC_VAR";
                break;
            case 18:
                text = "ADSC_NAM";
                break;
            case 19:
                text = "ADSC_TYP";
                break;
            default:
                // Any ID without a label prints as its number, for example "ID=42".
                text = "ID=" + mClassID; //$NON-NLS-1$
        }
        return text;
    }

    /**
     * Format the class type (i.e. TYPE_COMPLEX_LINK) into a string
     *
     * @param type class type
     * @return format class type
     */
    protected String formatTypeName(int type) {
        // Unknown values print "????" rather than throwing, so diagnostics keep running even after
        // validate() would reject the type.
        switch (type) {
            case ArchiveHeader.TYPE_NULL:
                return "NULL";
            case ArchiveHeader.TYPE_BOOLEAN:
                return "BOOL";
            case ArchiveHeader.TYPE_BYTE:
                return "BYTE";
            case ArchiveHeader.TYPE_CHARACTER:
                return "CHAR";
            case ArchiveHeader.TYPE_SHORT:
                return "SHRT";
            case ArchiveHeader.TYPE_INTEGER:
                return "INTG";
            case ArchiveHeader.TYPE_LONG:
                return "LONG";
            case ArchiveHeader.TYPE_FLOAT:
                return "FLOT";
            case ArchiveHeader.TYPE_DOUBLE:
                return "DUBL";
            case ArchiveHeader.TYPE_STRING:
                return "STRG";
            case ArchiveHeader.TYPE_STRINGBUFFER:
                return "STRB";
            case ArchiveHeader.TYPE_COMPLEX:
                return "CMPX";
            case ArchiveHeader.TYPE_USER_DEFINED:
                return "USER";
            case ArchiveHeader.TYPE_COMPLEX_LINK:
                return "CMPX_LINK";
            case ArchiveHeader.TYPE_DATE:
                return "DATE";
            case ArchiveHeader.TYPE_IMAGE_ICON:
                return "ICON";
            case ArchiveHeader.TYPE_NUMBER_FORMAT:
                return "NFMT";
            case ArchiveHeader.TYPE_DECIMAL_FORMAT:
                return "DFMT";
            case ArchiveHeader.TYPE_AFFINE_TRANSFORM_OLD:
                return "XFRM_OLD";
            case ArchiveHeader.TYPE_COLOR:
                return "COLR";
            case ArchiveHeader.TYPE_DATA_INT:
                return "DataINTG";
            case ArchiveHeader.TYPE_DATA_BOOLEAN:
                return "DataBOOL";
            case ArchiveHeader.TYPE_DATA_DOUBLE:
                return "DataDUBL";
            case ArchiveHeader.TYPE_DATA_SHORT:
                return "DataSHRT";
            case ArchiveHeader.TYPE_DATA_LONG:
                return "DataLONG";
            case ArchiveHeader.TYPE_DATA_FLOAT:
                return "DataFLOT";
            case ArchiveHeader.TYPE_DATA_BYTE:
                return "DataBYTE";
            case ArchiveHeader.TYPE_DATA_CHAR:
                return "DataCHAR";
            case ArchiveHeader.TYPE_DATA_BYTES:
                return "BYTS";
            case ArchiveHeader.TYPE_DATA_GENERALPATH:
                return "PATH";
            case ArchiveHeader.TYPE_DATA_FILE:
                return "FILE";
            case ArchiveHeader.TYPE_DATA_INTEGERS:
                return "INTS";
            case ArchiveHeader.TYPE_DATA_FLOATS:
                return "FLTS";
            case ArchiveHeader.TYPE_DATA_DOUBLES:
                return "DBLS";
            case ArchiveHeader.TYPE_AFFINE_TRANSFORM:
                return "XFRM";
            case ArchiveHeader.TYPE_POINT2D:
                return "PT2D";
            case ArchiveHeader.TYPE_UPOINT:
                return "PT_U";
            case ArchiveHeader.TYPE_UNIQUE_ID:
                return "UNIQ";
            case ArchiveHeader.TYPE_DATA_BOOLEANS:
                return "BOLS";
            default:
                return "????"; //$NON-NLS-1$
        }
    }
}
