package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.templatedb.TemplateConstants;

import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class for encoding field values into strings where the string
 * maps back onto the string in the prosthesis library.
 */
public class ProsthesisParameterCodec implements TemplateConstants {

    /** Each entry maps a param ID and a string onto an integer. */
    private EntrySet mEntries = new EntrySet();

    /**
     * Next code handed out by addEntry(paramID, ID). It starts at 0 and is shared across all param
     * IDs, so auto codes are unique within one codec. Explicit codes passed to the four-argument
     * addEntry do not advance it.
     */
    private int mCurrCode;

    //==================================================================================================================
    //	PUBLIC INTERFACE
    //==================================================================================================================

    /**
     * Add an entry to the coding table.
     *
     * @param paramID The TemplateLibrary definition of the field.
     * @param ID      The internal string identity in the TemplateLibrary.
     * @param code    The internal integer code used in the TemplateLibrary.
     * @param display The internationalised string to display.
     */
    public void addEntry(int paramID, String ID, int code, String display) {
        // A later entry with the same param ID and code, or the same param ID and ID, replaces the
        // earlier one in that lookup only. The other lookup still holds the older entry.
        CodecEntry entry = new CodecEntry(paramID, ID, code, display);
        mEntries.add(entry);
    }

    //------------------------------------------------------------------------

    /**
     * Add an auto encoded entry to the coding table.
     *
     * @param paramID The TemplateLibrary definition of the field.
     * @param ID      The internal string identity in the TemplateLibrary.  The display value is set to the same string.
     */
    public void addEntry(int paramID, String ID) {
        // Post-increment, so the first auto entry gets 0, the next 1, and so on.
        int autoCode = mCurrCode++;
        addEntry(paramID, ID, autoCode, ID);
    }

    //------------------------------------------------------------------------

    /**
     * Convert from internal encoding to string code.
     */
    public String codeToString(int fieldID, int code) {
        String str = null;
        // Lookup is per field, so the same code can name different strings on different fields.
        CodecEntry entry = mEntries.get(fieldID, code);
        if (entry != null)
            str = entry.getID();

        // With no entry, or an entry with a null ID, the code is shown as the number it encodes,
        // for example 125 as 12.5. The not-set code DONT_CARE gives an empty string.
        if (str == null)
            str = toFixedOne(code);

        return str;
    }

    //------------------------------------------------------------------------

    /**
     * Convert from internal encoding to internationalised string code.
     */
    public String codeToStringI18N(int fieldID, int code) {
        String str = null;
        CodecEntry entry = mEntries.get(fieldID, code);
        if (entry != null)
            str = entry.getDisplay();

        // Same fallback as codeToString, so codes without a table entry show as plain numbers.
        if (str == null)
            str = toFixedOne(code);

        return str;
    }

    //------------------------------------------------------------------------

    /**
     * Convert from string code to internal encoding.
     */
    public int stringToCode(int fieldID, String ID) {
        // DONT_CARE is the not-set code and also means "no entry found" here. An entry whose code is
        // DONT_CARE is therefore treated as missing.
        int code = DONT_CARE;

        CodecEntry entry = mEntries.get(fieldID, ID);
        if (entry != null)
            code = entry.getCode();

        // Unknown IDs must be numbers: "12.5" becomes 125, an empty string becomes not-set, and
        // any other text throws IllegalArgumentException.
        if (code == DONT_CARE)
            code = fromFixedOne(ID);

        return code;
    }

    //------------------------------------------------------------------------

    /**
     * Convert from internationalised string code to internal encoding.
     */
    public int stringToCodeI18N(int fieldID, String ID) {
        // The table is searched by string ID, the same key stringToCode uses. Display strings are
        // not looked up.
        int code = getCodecEntryValue(fieldID, ID);

        if (code == DONT_CARE)
            code = fromFixedOneI18N(ID);

        return code;
    }


    /**
     * Convert from UK internationalised string code to internal encoding.
     */
    public int stringToCodeUK(int fieldID, String ID) {
        int code = getCodecEntryValue(fieldID, ID);

        if (code == DONT_CARE) {
            // unknown screw type field values map onto the unknown screw type
            if (fieldID == 10300) {
                code = ScrewType.UNKNOWN.getCode();
            } else {
                // Every other field falls back to parsing with the UK number parser, so
                // non-numeric text throws.
                code = fromFixedOneUK(ID);
            }
        }

        return code;
    }

    /**
     * Returns the table code for the field and ID, or DONT_CARE when the field has no table or the ID
     * is not in it.
     */
    protected int getCodecEntryValue(int fieldID, String ID) {
        int code = DONT_CARE;

        CodecEntry entry = mEntries.get(fieldID, ID);
        if (entry != null)
            code = entry.getCode();

        return code;
    }


    //  protected util methods ....
    //------------------------------------------------------------------------

    protected int fromFixedOneI18N(String str) {
        // Empty text reads as not set. Otherwise the value times ten is rounded half away from
        // zero, so 1.25 gives 13 and -1.25 gives -13.
        if (str.length() == 0)
            return DONT_CARE;

        double val;
        try {
            val = NumberParser.parseDouble(str);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("A number was expected in a TempateDB field but the following value was found instead: " + str, ex);
        }

        // Values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE in the cast.
        if (val >= 0)
            return (int) (val * 10 + 0.5);
        else
            return (int) (val * 10 - 0.5);
    }

    /**
     * Same as fromFixedOneI18N except the text is read with NumberParser.parseDoubleUK.
     */
    protected int fromFixedOneUK(String str) {
        if (str.length() == 0)
            return DONT_CARE;

        double val;
        try {
            val = NumberParser.parseDoubleUK(str);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("A number was expected in a TempateDB field but the following value was found instead: " + str, ex);
        }

        if (val >= 0)
            return (int) (val * 10 + 0.5);
        else
            return (int) (val * 10 - 0.5);
    }

//------------------------------------------------------------------------

    /**
     * Convert a data value stored as ten times its size into a String.
     *
     * @param data data as int.
     * @return class representation.
     */
    protected String toFixedOne(int data) {
        // DONT_CARE (not set) is rendered as an empty string rather than a number.
        String retVal = "";
        if (data == DONT_CARE)
            retVal = "";
        else {
            // Codes hold ten times the value, so 123 becomes 12.3 before formatting.
            double value = (double) data / 10.0;
            retVal = NumberParser.asString(value);
        }
        return retVal;
    }


//------------------------------------------------------------------------

    /**
     * Parse data value into an int, as 10 times the float value.
     *
     * @param str data as a String.
     * @return class representation.
     */
    protected int fromFixedOne(String str) {
        // The value times ten, rounded half away from zero: "3.14" gives 31 and "-3.16" gives -32.
        // Empty text gives the not-set code.
        if (str.length() == 0)
            return DONT_CARE;

        double val;
        try {
            val = NumberParser.parseDouble(str);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("A number was expected in a TempateDB field but the following value was found instead: " + str, ex);
        }

        if (val >= 0)
            return (int) (val * 10 + 0.5);
        else
            return (int) (val * 10 - 0.5);
    }

    //==================================================================================================================
    //	INNER CLASSES
    //==================================================================================================================

    private static class EntrySet {

        /**
         * Keyed by param ID, so each field has its own pair of code and ID lookups.
         */
        private Map<Integer, MapPair> mEntries = new TreeMap<>();

        //------------------------------------------------------------------------

        public EntrySet() {
        }

        //------------------------------------------------------------------------

        /**
         * Add an entry to the set.
         *
         * @param entry The entry to add.
         */
        public void add(CodecEntry entry) {
            // The first entry for a field creates that field's MapPair.
            Integer iParamID = entry.getParamID();
            MapPair paramSet = mEntries.get(iParamID);
            if (paramSet == null) {
                paramSet = new MapPair();
                mEntries.put(iParamID, paramSet);
            }
            paramSet.add(entry);
        }

        //------------------------------------------------------------------------

        /**
         * Get an entry for code look up.
         *
         * @param paramID The field ID.
         * @param code    The int code in question.
         * @return The entry, or null if not found.
         */
        public CodecEntry get(int paramID, int code) {
            CodecEntry entry = null;
            Integer iParamID = paramID;
            // A field with no entries yields null rather than an empty set.
            MapPair paramSet = mEntries.get(iParamID);
            if (paramSet != null)
                entry = paramSet.get(code);

            return entry;
        }

        //------------------------------------------------------------------------

        /**
         * Get an entry for string id look up.
         *
         * @param paramID The field ID.
         * @param id      The string id in question.
         * @return The entry, or null if not found.
         */
        public CodecEntry get(int paramID, String id) {
            CodecEntry entry = null;
            Integer iParamID = paramID;
            MapPair paramSet = mEntries.get(iParamID);
            if (paramSet != null)
                entry = paramSet.get(id);

            return entry;
        }
    }

    //------------------------------------------------------------------------

    private static class MapPair {

        /**
         * Both maps hold the same entries, one keyed by code and one by string ID. ID matching is
         * case-sensitive, and a TreeMap with natural ordering rejects a null ID.
         */
        private Map<Integer, CodecEntry> mCodes = new TreeMap<>();
        private Map<String, CodecEntry> mIDs = new TreeMap<>();

        //----------------------------------------------------------------------

        public MapPair() {
        }

        //----------------------------------------------------------------------

        public void add(CodecEntry entry) {
            mCodes.put(entry.getCode(), entry);
            mIDs.put(entry.getID(), entry);
        }

        //----------------------------------------------------------------------

        public CodecEntry get(int code) {
            return mCodes.get(code);
        }

        //----------------------------------------------------------------------

        public CodecEntry get(String id) {
            return mIDs.get(id);
        }
    }

    //------------------------------------------------------------------------

    private static class CodecEntry {

        /**
         * Never changed after construction; there are no setters.
         */
        private int mParamID;
        private String mID;
        private int mCode;
        private String mDisplay;


        public CodecEntry(int paramID, String ID, int code, String display) {
            mParamID = paramID;
            mID = ID;
            mCode = code;
            mDisplay = display;
        }

        public int getParamID() {
            return mParamID;
        }

        public String getID() {
            return mID;
        }

        public int getCode() {
            return mCode;
        }

        public String getDisplay() {
            return mDisplay;
        }
    }

}
