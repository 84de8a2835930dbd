/*
 * Wraps a PixelMed AttributeList, together with the RemoteResource it came from, and offers typed
 * reads and writes of DICOM attributes. Tags are given either as an AttributeTag or in the text
 * form "[0xGGGG][0xEEEE]", which getAttributeTag parses. Readers look the tag up in the wrapped
 * list and return null, an empty string, a caller default or an empty list when it is absent.
 * Writers build a fresh attribute of the matching value representation and put it into the same
 * list, so later reads and serialize see the change. Three private-tag readers pull byte data out
 * of elements in groups 0x0021 and 0x2021.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.dicom.DicomConstants;
import com.dranora.examstorage.dicom.DicomEntityReference;
import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.CodeStringAttribute;
import com.pixelmed.dicom.DateAttribute;
import com.pixelmed.dicom.DecimalStringAttribute;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.IntegerStringAttribute;
import com.pixelmed.dicom.LongStringAttribute;
import com.pixelmed.dicom.LongTextAttribute;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.PersonNameAttribute;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.SequenceItem;
import com.pixelmed.dicom.ShortStringAttribute;
import com.pixelmed.dicom.ShortTextAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TimeAttribute;
import com.pixelmed.dicom.UniqueIdentifierAttribute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PixelmedDataSet implements ImageDataSet, DicomConstants {
    /**
     * Flag kept only in this object and used only by setSecondaryCapture and isSecondaryCapture;
     * it is never written into the attribute list.
     */
    private boolean SecondaryCapture = false;

    /**
     * All reads and writes go straight to this list, so changes are visible to anyone else holding
     * the same AttributeList, including callers of getNativeSet.
     */
    private AttributeList mAttributeList;
    private RemoteResource mResource;


    public PixelmedDataSet(AttributeList attributeList, RemoteResource resource) {
        super();
        mAttributeList = attributeList;
        mResource = resource;
    }

    public RemoteResource getResource() {
        return mResource;
    }

    /**
     * Drops the only reference to the list. Afterwards getNativeSet returns null, and every getter
     * or putter that touches mAttributeList throws NullPointerException.
     */
    public void cleanup() {
        mAttributeList = null;
    }

    @Override
    public Object getNativeSet() {
        return mAttributeList;
    }

    @Override
    public InterpretedDate getPatientDOB() {
        // A missing birth date reaches InterpretedDate as an empty string, never as null.
        return new InterpretedDate(getStringOrEmpty(TagFromName.PatientBirthDate));
    }

    @Override
    public PersonName getPatientName() {
        return new PersonName(getStringOrEmpty(TagFromName.PatientName));
    }

    @Override
    public String getString(AttributeTag tag) {
        // Null when the tag is absent or the library finds no value; several values come back
        // joined with backslashes.
        String result = null;
        Attribute value = mAttributeList.get(tag);
        if (value != null) {
            result = value.getDelimitedStringValuesOrNull();
        }
        return result;
    }

    public String getStringOrEmpty(AttributeTag tag) {
        String result = "";
        Attribute value = mAttributeList.get(tag);
        if (value != null) {
            result = value.getDelimitedStringValuesOrEmptyString();
        }
        return result;
    }

    /**
     * Parses the bracketed text tag first, so a malformed string throws from getAttributeTag
     * before any lookup is made.
     */
    public String getString(String tag, int numberToGet) {
        return getString(getAttributeTag(tag), numberToGet);
    }

    // This routine will return the value at the specified index, or null
    // Assumes that the values are delimited by a \ slash
    public String getString(AttributeTag tag, int numberToGet) {
        String returnString = null;

        Attribute value = mAttributeList.get(tag);
        if (value != null) {
            String base = value.getDelimitedStringValuesOrNull();

            if (base != null) {
                // The regex matches a single backslash, so a value A\B\C splits into three parts.
                // numberToGet 1 gives B, while 3 or -1 is out of range and leaves null.
                String[] split = base.split("\\\\");
                if (numberToGet < split.length && numberToGet >= 0) {
                    returnString = split[numberToGet];
                }
            }
        }
        return returnString;
    }

    public String getString(String tag, String defaultString) {
        String result = defaultString;

        AttributeTag attributeTag = getAttributeTag(tag);
        Attribute value = mAttributeList.get(attributeTag);
        if (value != null) {
            result = value.getDelimitedStringValuesOrDefault(defaultString);
        }
        return result;
    }

    /**
     * Expects exactly the form "[0xGGGG][0xEEEE]". For example, "[0x0021][0x1002]" splits on "]["
     * into "[0x0021" and "0x1002]". Dropping three leading characters gives "0021", and dropping
     * "0x" and the closing bracket gives "1002". Both parse as hex, giving group 0x21 and element
     * 0x1002. Any other shape throws ArrayIndexOutOfBoundsException,
     * StringIndexOutOfBoundsException or NumberFormatException.
     */
    public static AttributeTag getAttributeTag(String DicomConstant) {
        AttributeTag attributeTag = null;

        String[] split = DicomConstant.split("]\\[");
        // Trim off the first three characters '[0x'
        String groupString = split[0].substring(3);
        // Trim off the first two ('0x') and the last one (']').
        String elementString = split[1].substring(2, split[1].length() - 1);

        int groupInt = Integer.parseInt(groupString, 16);
        int elementInt = Integer.parseInt(elementString, 16);

        attributeTag = new AttributeTag(groupInt, elementInt);

        return attributeTag;
    }

    @Override
    public int getInt(AttributeTag tag, int defaultInt) {
        int result = defaultInt;

        Attribute value = mAttributeList.get(tag);
        if (value != null) {
            // When the tag is absent the caller's default is used directly; for a present
            // attribute the fallback comes from the library call.
            result = value.getSingleIntegerValueOrDefault(defaultInt);
        }

        return result;
    }

    @Override
    public float getFloatValue(AttributeTag attributeTag, double defaultValue) {
        float result = (float) defaultValue;

        Attribute value = mAttributeList.get(attributeTag);
        if (value != null) {
            try {
                // Once the attribute exists, the caller's default is replaced by 0. An attribute
                // with no float values, or one whose read throws DicomException, therefore yields
                // 0 rather than defaultValue. Only the first value is returned.
                result = 0;
                float[] floatValues = value.getFloatValues();
                if (floatValues != null && floatValues.length > 0) {
                    result = floatValues[0];
                }

            }
            catch (DicomException e) {
            }
        }

        return result;
    }

    public int[] getIntArray(String tag) {
        int[] integerArray = null;
        Attribute value = mAttributeList.get(getAttributeTag(tag));
        if (value != null) {
            try {
                // Stays null when the tag is absent or the values cannot be read as integers; the
                // DicomException is swallowed.
                integerArray = value.getIntegerValues();
            } catch (DicomException e) {
            }
        }
        return integerArray;
    }

    public int[] getIntArrayFromSequence(AttributeTag sequenceTag, int numberInSequence, AttributeTag tag) {
        int[] integerArray = null;
        // The cast throws ClassCastException if the tag holds an attribute that is not a sequence.
        SequenceAttribute sequenceAttribute = (SequenceAttribute) mAttributeList.get(sequenceTag);
        if (sequenceAttribute != null) {
            // Always reads the first item; numberInSequence is not used
            SequenceItem item = sequenceAttribute.getItem(0);
            if (item != null) {
                Attribute attribute = item.getAttributeList().get(tag);
                if (attribute != null) {
                    try {
                        integerArray = attribute.getIntegerValues();
                    }
                    catch (DicomException e) {
                    }
                }
            }
        }
        return integerArray;
    }

    public boolean containsKey(AttributeTag tag) {
        return mAttributeList.containsKey(tag);
    }

    public Attribute get(AttributeTag tag) {
        return mAttributeList.get(tag);
    }

    public String getStringOrEmpty(String tag) {
        return getString(tag, "");
    }

    public String getStringOrNull(String tag) {
        return getStringOrNull(getAttributeTag(tag));
    }

    /**
     * Reads one tag from the item's own nested list; null when the tag is absent there or has no
     * value.
     */
    private static String getItemStringOrNull(SequenceItem item, AttributeTag tag) {
        Attribute attribute = item.getAttributeList().get(tag);
        return attribute == null ? null : attribute.getDelimitedStringValuesOrNull();
    }

    /**
     * Only the first item of ReferencedStudySequence is read, so the list holds at most one
     * reference. It stays empty when the sequence, its first item or either UID is missing. The
     * third DicomEntityReference argument is always null here.
     */
    public ArrayList getReferencedStudies() {
        ArrayList<DicomEntityReference> studies = new ArrayList<DicomEntityReference>();

        SequenceAttribute sequenceAttribute = (SequenceAttribute) get(TagFromName.ReferencedStudySequence);
        if (sequenceAttribute != null) {
            SequenceItem item = sequenceAttribute.getItem(0);
            if (item != null) {
                String classUID = getItemStringOrNull(item, TagFromName.ReferencedSOPClassUID);
                String instanceUID = getItemStringOrNull(item, TagFromName.ReferencedSOPInstanceUID);
                if (classUID != null && instanceUID != null) {
                    DicomEntityReference ref = new DicomEntityReference(classUID, instanceUID, null);
                    studies.add(ref);
                }
            }
        }

        return studies;
    }

    /**
     * Only String values are stored; any other type, including null, is ignored. The value is
     * always written as a CS attribute whatever the tag's dictionary VR, and if addValue throws
     * nothing is stored.
     */
    public void put(AttributeTag tag, Object value) {
        if (value instanceof String) {
            String data = (String) value;
            CodeStringAttribute stringAttribute = new CodeStringAttribute(tag);
            try {
                stringAttribute.addValue(data);
                mAttributeList.put(stringAttribute);
            } catch (DicomException e) {

            }
        }
    }

    /**
     * Stores the attribute under its own tag, replacing any attribute already held for that tag.
     */
    public void put(Attribute attribute) {
        mAttributeList.put(attribute);
    }

    /**
     * Same CS encoding as put(AttributeTag, Object) but without the type check; on DicomException
     * nothing is stored.
     */
    public void put(AttributeTag tag, String string) {
        CodeStringAttribute stringAttribute = new CodeStringAttribute(tag);
        try {
            stringAttribute.addValue(string);
            mAttributeList.put(stringAttribute);
        } catch (DicomException e) {

        }
    }

    public String getStringOrNull(AttributeTag tag) {
        String result = null;
        Attribute value = mAttributeList.get(tag);
        if (value != null) {
            result = value.getDelimitedStringValuesOrNull();
        }
        return result;
    }

    public byte[] serialize() {
        byte[] returnArray = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // The transfer syntax is taken from the list itself, and the instanceof check ignores
            // an attribute under this tag that is not a UI attribute.
            Attribute attribute = mAttributeList.get(TagFromName.TransferSyntaxUID);
            String transferSyntaxUID = null;
            if (attribute != null && attribute instanceof UniqueIdentifierAttribute) {
                UniqueIdentifierAttribute uiAttribute = (UniqueIdentifierAttribute) attribute;
                transferSyntaxUID = uiAttribute.getSingleStringValueOrNull();
            }

            if (transferSyntaxUID == null) {
                // Falls back to Implicit VR Little Endian, the DICOM default transfer syntax.
                transferSyntaxUID = "1.2.840.10008.1.2";
            }

            // Closing a ByteArrayOutputStream after the write has no effect on toByteArray, so
            // closeAfterWrite does not lose the output.
            boolean useMeta = true;
            boolean useBufferedStream = true;
            boolean closeAfterWrite = true;

            mAttributeList.write(os, transferSyntaxUID, useMeta, useBufferedStream, closeAfterWrite);
            returnArray = os.toByteArray();

            System.out.println("returnArray is of size " + returnArray.length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DicomException e) {
            e.printStackTrace();
        }

        // Null when the write failed with IOException or DicomException; the stack trace is
        // printed and the exception is not rethrown.
        return returnArray;
    }

    public void remove(AttributeTag attributeTag) {
        mAttributeList.remove(attributeTag);
    }

    public PersonName getPersonNameValue(AttributeTag personNameTag) {
        PersonName pn = null;

        Attribute value = mAttributeList.get(personNameTag);
        if (value != null && value instanceof PersonNameAttribute) {
            PersonNameAttribute personNameAttribute = (PersonNameAttribute)value;
            try {
                String[] stringValues = personNameAttribute.getStringValues();

                String rawContent = "";

                // Each non-blank value is appended with a trailing backslash. For example, values
                // "A^B", " " and "C^D" give "A^B\C^D\", and an attribute with no non-blank values
                // gives a PersonName built from an empty string.
                for (int i = 0; i < stringValues.length; i++) {
                    if (stringValues[i].trim().length() > 0) {
                        rawContent += (stringValues[i] + "\\");
                    }
                }

                pn = new PersonName(rawContent);

            } catch (DicomException e) {
                e.printStackTrace();
            }
        }

        // Null when the tag is absent, holds something other than a PN attribute, or reading its
        // values throws.
        return pn;
    }

    public void putPersonName(AttributeTag tag, PersonName pn) {
        // pn must be non-null, because its DICOM encoding is the single value stored.
        PersonNameAttribute attribute = new PersonNameAttribute(tag);
        try {
            attribute.addValue(pn.getDicomEncoding());
        } catch (DicomException e) {
            e.printStackTrace();
        }

        // The attribute is put even when addValue threw, replacing any previous attribute under
        // this tag.
        mAttributeList.put(attribute);
    }

    /**
     * This and the typed putters below share one pattern. Each builds an attribute of the named
     * value representation, tries to add the value, prints any DicomException, and still puts the
     * attribute, replacing whatever the tag held before.
     */
    public void putUniqueIdentifierAttribute(AttributeTag tag, String data) {
        UniqueIdentifierAttribute attribute = new UniqueIdentifierAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putDate(AttributeTag tag, String data) {
        DateAttribute attribute = new DateAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putTime(AttributeTag tag, String data) {
        TimeAttribute attribute = new TimeAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putLongStringAttribute(AttributeTag tag, String data) {
        LongStringAttribute attribute = new LongStringAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putShortStringAttribute(AttributeTag tag, String data) {
        ShortStringAttribute attribute = new ShortStringAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putShortText(AttributeTag tag, String data) {
        ShortTextAttribute attribute = new ShortTextAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putDecimalString(AttributeTag tag, String data) {
        DecimalStringAttribute attribute = new DecimalStringAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putIntegerStringAttribute(AttributeTag tag, String data) {
        IntegerStringAttribute attribute = new IntegerStringAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public void putLongTextAttribute(AttributeTag tag, String data) {
        LongTextAttribute attribute = new LongTextAttribute(tag);
        try {
            attribute.addValue(data);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        mAttributeList.put(attribute);
    }

    public boolean isSecondaryCapture() {
        return SecondaryCapture;
    }

    public void setSecondaryCapture(boolean secondaryCapture) {
        SecondaryCapture = secondaryCapture;
    }

    public void putSequence(AttributeTag tag, Object referencedImages) {
        SequenceAttribute attribute = new SequenceAttribute(tag);
        mAttributeList.put(attribute);
    }

    /**
     * Uses the same first-item-only reading as getReferencedStudies, but on the sequence tag the
     * caller names. Returns an ArrayList of DicomEntityReference typed as Object, which is empty
     * when nothing usable is found.
     */
    public Object getReferencedImageSequence(AttributeTag referencedImageSequence) {
        ArrayList<DicomEntityReference> studies = new ArrayList<DicomEntityReference>();

        SequenceAttribute sequenceAttribute = (SequenceAttribute) get(referencedImageSequence);
        if (sequenceAttribute != null) {
            SequenceItem item = sequenceAttribute.getItem(0);
            if (item != null) {
                String classUID = getItemStringOrNull(item, TagFromName.ReferencedSOPClassUID);
                String instanceUID = getItemStringOrNull(item, TagFromName.ReferencedSOPInstanceUID);
                if (classUID != null && instanceUID != null) {
                    DicomEntityReference ref = new DicomEntityReference(classUID, instanceUID, null);
                    studies.add(ref);
                }
            }
        }

        return studies;
    }

    public String getArchiveType() {
        byte[] archiveType = null;
        // The cast throws ClassCastException when this private element is held as some other
        // attribute type. Otherwise the result is the bytes decoded by depadPrivateData, or null
        // if the element is absent or its bytes cannot be read.
        OtherByteAttribute attribute = (OtherByteAttribute) mAttributeList.get(getAttributeTag("[0x0021][0x1002]"));
        if (attribute != null) {
            try {
                archiveType = attribute.getByteValues();
            } catch (DicomException e) {
                e.printStackTrace();
            }
        }

        if (archiveType != null) {
            return depadPrivateData(archiveType);
        }

        return null;
    }

    /**
     * True only when the private creator element 0x0010 of group 0x0021 is an LO attribute whose
     * single value equals the fixed string exactly, including case and the trailing period.
     */
    public boolean isMeridianTechniqueDicom() {
        boolean isMeridianTechniqueDicom = false;

        String companyName = "Meridian Technique Limited.";
        Attribute attribute = mAttributeList.get(getAttributeTag("[0x0021][0x0010]"));
        if (attribute != null && attribute instanceof LongStringAttribute) {
            String attributeValue = attribute.getSingleStringValueOrNull();
            if (companyName.equals(attributeValue)) {
                isMeridianTechniqueDicom = true;
            }
        }
        return isMeridianTechniqueDicom;
    }

    // The private data sometimes is padded with a null terminator.
    private String depadPrivateData(byte[] paddedData) {
        // paddedData may be empty. Only one trailing zero byte is dropped, and the bytes are
        // decoded with the platform default charset.
        if (paddedData.length > 0 && paddedData[paddedData.length - 1] == 0) {
            byte[] data = new byte[paddedData.length - 1];
            System.arraycopy(paddedData, 0, data, 0, data.length);
            return new String(data);
        }
        else {
            return new String(paddedData);
        }
    }

    public byte[] getArchiveData() {
        byte[] data = null;
        // Returns the raw bytes of element 0x1002 in group 0x2021 without depadding, or null when
        // the element is absent or unreadable. The cast follows the same ClassCastException rule
        // as getArchiveType.
        OtherByteAttribute attribute = (OtherByteAttribute) mAttributeList.get(getAttributeTag("[0x2021][0x1002]"));

        if (attribute != null) {
            try {
                data = attribute.getByteValues();
            } catch (DicomException ex) {
                ex.printStackTrace();
            }

        }

        if (data != null) {
            return data;
        }

        return null;
    }

    /**
     * Reads element 0x1011 in group 0x0021 the same way as getArchiveType, including removing one
     * trailing zero byte.
     */
    public String getImageType() {
        byte[] imageType = null;
        OtherByteAttribute attribute = (OtherByteAttribute) mAttributeList.get(getAttributeTag("[0x0021][0x1011]"));

        if (attribute != null) {
            try {
                imageType = attribute.getByteValues();
            } catch (DicomException ex) {
                ex.printStackTrace();
            }

        }

        if (imageType != null) {
            return depadPrivateData(imageType);
        }

        return null;
    }
}
