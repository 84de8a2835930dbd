package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.dicom.DicomConstants;
import com.dranora.examstorage.dicom.DicomEntityReference;
import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.pixelmed.dicom.AttributeTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import ncase.util.DicomFile;
import ncase.util.DicomHdr;
import ncase.util.Hdr;

/** This is a wrapper for a PukkaJ data set, backed either by a DicomHdr
    or by a DicomFile. */


public class PukkaJDataSet
        implements ImageDataSet, DicomConstants {

    /** Holds value of property mDicomHdr. */
    private DicomHdr mDicomHdr;

    /** Holds value of property mDicomFile. */
    private DicomFile mDicomFile;

    /**
     * Per-tag tokenizers over backslash-separated values. A tag's entry advances on each read, so
     * it holds the read position for multi-valued fields.
     */
    private Map<String, StringTokenizer> mMultiValues;


    /** Construct a data set from a dicom header */
    public PukkaJDataSet(DicomHdr hdr) {
        // Only one backend is ever set. Every accessor checks the header first, then the file, and
        // falls back to a default when neither is set.
        mDicomHdr = hdr;
        mMultiValues = new TreeMap<String, StringTokenizer>();
    }


    /** Construct a data set from a DicomFile */
    public PukkaJDataSet(DicomFile file) {
        mDicomFile = file;
        mMultiValues = new TreeMap<String, StringTokenizer>();
    }


    /** Return true if the date set contains the given a tag */
    public boolean containsKey(String tagID) {
        if (mDicomHdr != null) return mDicomHdr.containsKey(tagID);
        if (mDicomFile != null) return mDicomFile.containsKey(tagID);
        return false;
    }


    /** Returns the native data set */
    public Object getNativeSet() {
        if (mDicomHdr != null) return mDicomHdr;
        return mDicomFile;
    }

    /** Cleanup pixel buffers held by this data set for garbage collection.  */
    public void cleanup() {
        // dispose runs before clear. Both references are then dropped so the backend and its pixel
        // buffers can be collected. Afterwards containsKey is false, so readers that check it
        // return their defaults.
        if (mDicomHdr != null) {
            mDicomHdr.dispose();
            mDicomHdr.clear();
            mDicomHdr = null;
        }

        if (mDicomFile != null) {
            mDicomFile.dispose();
            mDicomFile.clear();
            mDicomFile = null;
        }

        mMultiValues = null;
    }


    public PersonName getPersonNameValue(String tag) {
        // This consumes one value of the tag, so a multi-valued name field yields the next name on
        // the next call. It returns null when the tag is absent or all its values are used.
        String rawData = getNextField(tag);
        if (rawData != null) return new PersonName(rawData);
        return null;
    }

    /** The value of the tag as text, or null when it is absent */
    public String getString(AttributeTag tag) {
        return getNonCachedStringField(toKey(tag));
    }

    public int getInt(AttributeTag tag, int defaultInt) {
        return getNextIntValue(toKey(tag), defaultInt);
    }

    public float getFloatValue(AttributeTag tag, double defaultValue) {
        return getNextFloatValue(toKey(tag), defaultValue);
    }

    /** The bracketed key of a tag, e.g. "[0x0010][0x0010]" */
    private static String toKey(AttributeTag tag) {
        return String.format("[0x%04x][0x%04x]", tag.getGroup(), tag.getElement());
    }

    /** Return the person name value for the patient name field */
    public PersonName getPatientName() {
        return getPersonNameValue("[0x0010][0x0010]");
    }

    /** Return the patient's date of birth */
    public InterpretedDate getPatientDOB() {
        InterpretedDate returnValue = null;
        try {
            // A failure while building the date is logged and gives null rather than propagating.
            String rawData = getNextField("[0x0010][0x0030]");
            if (rawData != null) returnValue = new InterpretedDate(rawData);
        }
        catch(Exception ex) {
            handlePukkaJException(ex, "[0x0010][0x0030]");
        }
        return returnValue;
    }


    /** Reads the value as an integer array. */
    public int[] getIntegerArray(String tagID) {
        // Null when the tag is missing or reading fails; failures are logged, not thrown.
        int[] array = null;
        try {
           if (mDicomHdr != null) {
               if (mDicomHdr.containsKey(tagID))
                  array = mDicomHdr.getIntegerArray(tagID);
           }
           else
           if (mDicomFile != null) {
               if (mDicomFile.containsKey(tagID))
                  array = mDicomFile.getIntegerArray(tagID);
           }
        } catch(Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return array;
    }


    /** Reads the value as an integer. Returns the default value if the
        tag is missing; problems while reading are logged. */
    public int getNextIntValue(String tagID, int defaultVal) {
        // The containsKey guard keeps the default for missing tags. A present but unparsable value
        // throws inside the one-argument reader, is logged here, and leaves the default.
        int num = defaultVal;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey(tagID))
                   num = getNextIntValue(tagID);
            }
            else
            if (mDicomFile != null) {
                if (mDicomFile.containsKey(tagID))
                   num = getNextIntValue(tagID);
            }
        }
        catch(Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return num;
    }



    /** Reads the next value of the field as a float. Returns the default
        value if the tag is missing; problems while reading are logged. */
    public float getNextFloatValue(String tagID, double defaultVal) {
        // The default arrives as a double and is narrowed to float.
        float num = (float) defaultVal;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey(tagID))
                    num = getNextFloatValue(tagID);
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey(tagID))
                    num = getNextFloatValue(tagID);
            }
        } catch(Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return num;
    }


    /** Reads the next value of the field as a double. Returns the default
        value if the tag is missing; problems while reading are logged. */
    public double getNextDoubleData(String tagID, double defaultVal) {
        double num = defaultVal;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey(tagID))
                    num = getNextDoubleData(tagID);
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey(tagID))
                    num = getNextDoubleData(tagID);
            }
        } catch(Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return num;
    }


    /** Reads the next string value from the data set, trimmed of whitespace.
        Returns the default value if no value could be retrieved. */
    public String getNextStringValue(String tagID, String defaultVal) {
        // A tag that is present but has no values left keeps the default, because the one-argument
        // reader then returns null.
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey(tagID)) {
                    String str = getNextStringValue(tagID);
                    if (str != null) {
                        defaultVal = str;
                    }
                }
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey(tagID)) {
                    String str = getNextStringValue(tagID);
                    if (str != null) {
                        defaultVal = str;
                    }
                }
            }
        } catch(Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return defaultVal;
    }


    /** Return the given item of a sequence */
    public Hdr getSequenceItem(String tagID, int index) {
        // The index picks the item within the sequence. The result is null if the tag is absent or
        // the lookup throws.
        Hdr rtn = null;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey(tagID)) {
                    rtn = mDicomHdr.getSequenceItems(tagID, index);
                }
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey(tagID)) {
                    rtn = mDicomFile.getSequenceItems(tagID, index);
                }
            }
        } catch (Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return rtn;
    }

    /** Returns a list of general entity references that correspond to the
        Referenced Study sequence.  The returned ArrayList contains
        DicomEntityReference objects. */
    public ArrayList getReferencedStudies() {
        ArrayList<DicomEntityReference> studies = new ArrayList<DicomEntityReference>();
        // Only the first item of the sequence is read. The list holds at most one reference, and
        // none unless both UIDs are present.
        Hdr seqContent = getSequenceItem("[0x0008][0x1110]", 0);
        if (seqContent != null) {
            String classUID = (String) seqContent.get("[0x0008][0x1150]");
            String instanceUID = (String) seqContent.get("[0x0008][0x1155]");
            if ( (classUID != null) && (instanceUID != null) ) {
                DicomEntityReference ref = new DicomEntityReference(classUID, instanceUID, null);
                studies.add(ref);
            }
        }
        return studies;
    }

    /** Generic get method */
    public Object getValue(String tagID) {
        Object rtn = null;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey(tagID)) {
                    rtn = mDicomHdr.get(tagID);
                }
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey(tagID)) {
                    rtn = mDicomFile.get(tagID);
                }
            }
        } catch (Exception ex) {
            handlePukkaJException(ex, tagID);
        }
        return rtn;
    }


    /** Return the image type tag if available. This is a private tag. */
    public String getImageType() {
        String imageType = null;
        Object tagValue = null;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey("[0x0021][0x1011]"))
                    tagValue = mDicomHdr.get("[0x0021][0x1011]");
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey("[0x0021][0x1011]"))
                    tagValue = mDicomFile.get("[0x0021][0x1011]");
            }
        } catch(Exception ex) {
            handlePukkaJException(ex, "[0x0021][0x1011]");
        }
        if (tagValue != null) {
            // The value may come back as raw bytes, as this package writes it (OB), or as a
            // string. Bytes have one trailing zero of padding removed.
            if (tagValue instanceof byte[])
                imageType = depadPrivateData((byte []) tagValue);
            else
            if (tagValue instanceof String)
                imageType = (String) tagValue;
        }
        return imageType;
    }


    /** Return the archive type tag if available. This is a private tag. */
    public String getArchiveType() {
        Object archiveType = null;
        try {
            if (mDicomHdr != null) {
                if (mDicomHdr.containsKey("[0x0021][0x1002]"))
                    archiveType = mDicomHdr.get("[0x0021][0x1002]");
            } else if (mDicomFile != null) {
                if (mDicomFile.containsKey("[0x0021][0x1002]"))
                    archiveType = mDicomFile.get("[0x0021][0x1002]");
            }
        } catch(Exception ex) {
            handlePukkaJException(ex, "[0x0021][0x1002]");
        }
        // Unlike the image type, only a byte value is accepted here; a string value gives null.
        if ( (archiveType != null) && (archiveType instanceof byte[]) )
            return depadPrivateData((byte []) archiveType);
        return null;
    }


    /** Get the byte array from the archive data field, which is a private tag */
    public byte[] getArchiveData() {
        Object data = null;
        String archiveTag = "";
        try {
            if (mDicomHdr != null) {
                // The tag is set before the lookup so that a logged failure names it.
                archiveTag = "[0x2021][0x1002]";
                if (mDicomHdr.containsKey(archiveTag))
                    data = mDicomHdr.get(archiveTag);
            } else if (mDicomFile != null) {
                archiveTag = "[0x2021][0x1002]";
                if (mDicomFile.containsKey(archiveTag))
                    data = mDicomFile.get(archiveTag);
            }
        } catch(Exception ex) {
            handlePukkaJException(ex, archiveTag);
        }
        if ( (data != null) && (data instanceof byte[]) )
            return (byte []) data;
        return null;
    }
  
    
    /** Reads the integer value of the field from the next string value.
        If no value exists, this returns 0. */
    public int getNextIntValue(String tagID) {
        int num = 0;
        String field = getNextField(tagID);
        if (field != null) {
            // A 0x or 0X prefix means hex: "0x1F" gives 31, as does "31". Parse errors are thrown
            // to the caller.
            if (field.startsWith("0x") || field.startsWith("0X")) {
                num = Integer.parseInt(field.substring(2), 16);
            } else {
                num = Integer.parseInt(field);
            }
        }

        return num;
    }


    /** Reads the float value of the field from the next string value.
     * If no value exists or it cannot be parsed, this returns 0.
     */
    public float getNextFloatValue(String tagID) {
        String field = getNextField(tagID);
        float num = (float) 0.0;
        if (field != null) {
            try {
                // An exponent with a plus sign is reduced first, so "1.5E+3" is parsed as "1.5E3".
                // Unparsable text is logged and leaves 0.
                num = NumberParser.parseFloatUK(field.replaceAll("E\\+|e\\+", "E"), false);
            } catch (ParseException e) {
                Log.reportError("PukkaJDataSet.getNextFloatValue(" + field + "): Unable to parse as a " + "number");
            }
        }
        return num;
    }


    /** Reads the next value of the field as a double, using the float reader. */
    public double getNextDoubleData(String tagID) {
        // This goes through the float reader, so it advances the same position in the tag's values
        // as the float and int readers.
        return getNextFloatValue(tagID);
    }


    /** Reads the next string value from the data set, trimmed of whitespace.
     * If the field is not found, this returns a null reference.
     * @param tagID The DICOM tag to read.
     */
    public String getNextStringValue(String tagID) {
        String field = getNextField(tagID);
        if (field != null)
           field = field.trim();
        return field;
    }

    /**
     * This returns the first value every time without touching the position used by the next-value
     * readers. It gives null if the tag is absent or holds only separators.
     */
    public String getNonCachedStringField(String tag)
    {
        String rawData = null;
        StringTokenizer tok = null;
        String data = null;

        if (mDicomHdr != null) {
            rawData = mDicomHdr.getString(tag);
        }
        else if (mDicomFile != null) {
            rawData = mDicomFile.getString(tag);
        }

        if (rawData != null) {
            tok = new StringTokenizer(rawData, "\\");
        }

        if ( (tok != null) && (tok.hasMoreElements()) ) {
            data = tok.nextToken();
        }
        return data;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();

        // These reads leave the tag's cached position alone, so printing does not affect later
        // reads.
        buff.append("Modality: " + getNonCachedStringField("[0x0008][0x0060]") );
        buff.append("\nImageType: " + getNonCachedStringField("[0x0008][0x0008]") );
        buff.append("\nPhotometricInterp: "+getNonCachedStringField("[0x0028][0x0004]"));
        return buff.toString();
    }


    /** Return the bit number for the high bit of the pixels */
    public int getOriginalHighBit() {
        // Bits Allocated minus one is the fallback for High Bit, e.g. 16 allocated gives 15. Only
        // the header backend derives it; the file backend asks the file.
        int highBit = 0;
        if (mDicomHdr != null) {
            int pixAlloc = getNextIntValue("[0x0028][0x0100]");
            highBit = getNextIntValue("[0x0028][0x0102]", pixAlloc - 1);
            // A stored High Bit of 0 also falls back. With Bits Allocated missing too, the result
            // is -1.
            if (highBit == 0) highBit = pixAlloc - 1;
        } else if (mDicomFile != null) {
            highBit = mDicomFile.getOriginalHiBit();
        }
        return highBit;
    }


    private void handlePukkaJException(Exception ex, String tagID)
    {
        Log.reportException("Problem with tag " + tagID, ex);
    }


    /** Returns the next backslash-separated value of the tag, caching the
        tokenizer so that repeated calls step through multiple values. */
    private String getNextField(String tag)
    {
        // Absent tags are not cached, so a later read queries the backend again. Example: "1\2\3"
        // yields "1", "2", "3", then null on every later call. StringTokenizer skips empty values
        // between adjacent backslashes.
        StringTokenizer tok = mMultiValues.get(tag);

        if (tok == null) {
            String rawData = null;
            if (mDicomHdr != null) {
                rawData = mDicomHdr.getString(tag);
            }
            else if (mDicomFile != null) {
                rawData = mDicomFile.getString(tag);
            }

            if (rawData != null) {
                tok = new StringTokenizer(rawData, "\\");
                mMultiValues.put(tag, tok);
            }
        }

        if ( (tok != null) && (tok.hasMoreElements()) ) {
            return tok.nextToken();
        }
        return null;
    }


    /** Depad the PukkaJ padded data by dropping a trailing zero byte. */
    private String depadPrivateData(byte[] paddedData) {
        byte[] data;
        // Only one trailing zero is removed, matching the single pad byte the sink adds to
        // odd-length values: stored "ABC" plus 0 reads back as "ABC". Bytes are decoded with the
        // platform default charset, as the sink encodes them.
        if (paddedData.length > 0 && paddedData[paddedData.length - 1] == 0) {
            data = new byte[paddedData.length - 1];
            System.arraycopy(paddedData, 0, data, 0, data.length);
        }
        else {
            data = paddedData;
        }

        return new String(data);
    }

}
