/*
 * Parses, stores and prints DICOM tag identifiers, looks up their dictionary name keys through a
 * lazily cached dictionary from DicomLibrary, and turns those keys into display text through a
 * lazily loaded resource bundle. Text comes in as "group:element" or "[group][element]" and goes
 * out through toBracesString in a bracketed, 0x-padded form that processStringArray can read back.
 * processArrayList and processStringArray convert between a comma-separated string and a sorted
 * set of tags. The cached dictionary and bundle are static and shared by every instance.
 */
package com.dranora.examstorage.dicom;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * One DICOM tag: a group number, an element number and the dictionary name key used for its
 * display text. equals compares only group and element, and compareTo compares display text first,
 * then group and element.
 */
public class DicomElementTag implements Serializable, Comparable {

    /**
     * Loaded on the first toString call and reused by all tags after that.
     */
    private static OVResourceBundle mResBundle;

    public static final boolean SORTBYTAGS = false;
    public static final String NONE = "none";
    public static final String Source_AE = "Source_AE";
    public static final String Destination_AE = "Destination_AE";
    public static final String Study_Instance_UID = "Study_Instance_UID";
    public static final String Series_Instance_UID = "Series_Instance_UID";
    public static final String Study_ID = "Study_ID";
    public static final String Patient_Orientation = "Patient_Orientation";
    public static final String Study_Status = "Study_Status";
    public static final String Procedure_Description = "Procedure_Description";
    public static final String Study_Date = "Study_Date";
    public static final String Character_Set = "Character_Set";
    public static final String Accession_ID = "Accession_ID";
    public static final String Modality = "Modality";
    public static final String Study_Description = "Study_Description";
    public static final String Series_Description = "Series_Description";
    public static final String From_Institution = "From_Institution";
    public static final String Referring_Physician = "Referring_Physician";
    public static final String Patient_Name = "Patient_Name";
    public static final String Patient_ID = "Patient_ID";
    public static final String Patient_Birth_Date = "Patient_Birth_Date";
    public static final String Patient_Sex = "Patient_Sex";
    public static final String Patient_Other_ID = "Patient_Other_ID";
    public static final String Patient_Weight = "Patient_Weight";
    public static final String Patient_Comments = "Patient_Comments";
    public static final String Body_Part = "Body_Part";
    public static final String View_Position = "View_Position";
    public static final String Pixel_Spacing = "Pixel_Spacing";
    public static final String Samples_per_pixel = "Samples_per_pixel";
    public static final String Photometric_Interpretation = "Photometric_Interpretation";
    public static final String Rows = "Rows";
    public static final String Columns = "Columns";
    public static final String Pixel_Aspect_Ratio = "Pixel_Aspect_Ratio";
    public static final String Bits_Allocated = "Bits_Allocated";
    public static final String Bits_Stored = "Bits_Stored";
    public static final String High_Bit = "High_Bit";
    public static final String Pixel_Representation = "Pixel_Representation";
    public static final String Smallest_Image_Pixel_Value = "Smallest_Image_Pixel_Value";
    public static final String Largest_Image_Pixel_Value = "Largest_Image_Pixel_Value";
    public static final String Window_Center = "Window_Center";
    public static final String Window_Width = "Window_Width";
    public static final String Lossy_Image_Compression = "Lossy_Image_Compression";
    public static final String Image_Position = "Image_Position";
    public static final String Pixel_Data = "Pixel_Data";
    public static final String Patient_Address = "Patient_Address";
    public static final String Patient_Phone_Numbers = "Patient_Phone_Numbers";
    public static final String Study_Time = "Study_Time";
    public static final String Study_Insert_Date = "Study_Insert_Date";
    /**
     * Filled by getOVDicomDictionary; stays null, and is retried on each call, while DicomLibrary
     * returns no library.
     */
    private transient static OVDicomDictionary mDirEntry;
    /**
     * Selects the display text and marks the tag as set; null until a setter assigns it, and a
     * lookup made without a dictionary also leaves it null.
     */
    private String mNameKey = null;
    private int mDicomGroup = 0;
    private int mDicomValue = 0;

    static final long serialVersionUID = 7135860536708634134L;

    public DicomElementTag() {
        mNameKey = null;
    }

    /**
     * False for a new tag, and also after a successful parse when no dictionary was available to
     * supply a name key, even though group and element are then stored.
     */
    public boolean isSet(){
        return mNameKey != null;
    }

    //---------------------
    // Input string
    // [Group][Value]
    // [5104][1015]
    // 5104:1015
    //---------------------
    public boolean setDicomElementTag(String elementID) {
        // Returns true only when both parts are non-empty and the element parses to non-zero; on
        // failure the previous group, element and key are kept.
        boolean setOK = false;
        if(elementID != null){
            String group = "";
            String value = "";
            int formatPoint1 = elementID.indexOf(":");
            int formatPoint2 = elementID.indexOf("][");
            // The colon form wins when both separators appear. Each part goes through hexInteger,
            // so "0x5104:0x1015" is read as hex while "5104:1015" is read as decimal.
            if(formatPoint1 != -1){
                group = elementID.substring(0, formatPoint1);
                value = elementID.substring(formatPoint1 + 1, elementID.length());
            }
            else if(formatPoint2 != -1){
                // Assumes one leading and one trailing bracket: for "[0x0010][0x0020]" the
                // separator is at index 7, giving group "0x0010" from 1 to 7 and element "0x0020"
                // from 9 up to the last character.
                group = elementID.substring(1, formatPoint2);
                value = elementID.substring(formatPoint2 + 2, elementID.length() - 1);
            }
            if((group.length() > 0) && (value.length() > 0)){
                int groupInt = hexInteger(group);
                int valueInt = hexInteger(value);
                // An element of zero, including one that failed to parse, rejects the whole entry;
                // a zero group is accepted.
                if(valueInt != 0){
                    mDicomGroup = groupInt;
                    mDicomValue = valueInt;
                    mNameKey = getLibaryNameKey(mDicomGroup, mDicomValue);
                    setOK = true;
                }
            }
        }
        return setOK;
    }

    @Override
    public boolean equals(Object obj) {
        // Only group and element are compared, so tags given different names through the
        // three-argument setter still count as equal.
        if(obj instanceof DicomElementTag){
            DicomElementTag tag = (DicomElementTag)obj;
            if((getGroup() == tag.getGroup()) && (getValue() == tag.getValue())){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal tags hash alike; group 0x10 and element 0x20
        // give 31*16+32 = 528.
        return 31 * getGroup() + getValue();
    }

    public void setDicomElementTag(int dicomGroup, int dicomValue) {
        // A zero element is ignored silently, leaving the tag unchanged.
        if(dicomValue != 0){
            mDicomGroup = dicomGroup;
            mDicomValue = dicomValue;
            mNameKey = getLibaryNameKey(mDicomGroup,  mDicomValue);
        }
    }
    public void setDicomElementTag(int dicomGroup, int dicomValue, String name) {
        if(dicomValue != 0){
            mDicomGroup = dicomGroup;
            mDicomValue = dicomValue;
            // The caller's name becomes the key without consulting the dictionary.
            mNameKey = name;
        }
    }

    public int getGroup(){
        return mDicomGroup;
    }
    public String getHexGroup(){
        return hexString(getGroup());
    }
    public int getValue(){
        return mDicomValue;
    }
    public String getHexValue(){
        return hexString(getValue());
    }
    public String toString(){
        String i18NKey = mNameKey;
        if(i18NKey == null){
            i18NKey = NONE;
        }
        // Unset tags show the text for NONE; the bundle is loaded once and then reused by every
        // instance.
        if(mResBundle == null){
            mResBundle = OVResourceBundle.getBundle("com.dranora.examstorage.dicom.ResBundle");
        }
        return mResBundle.getString(i18NKey);
    }
    public String toBracesString(){
        // Output such as "[0x0010][0x0020]" carries the 0x prefix, so setDicomElementTag reads it
        // back as hex.
        return "[" + hexString(getGroup()) + "][" + hexString(getValue()) + "]";
    }
    /**
     * Orders by display text in the user's language, compared against any object's toString, then
     * by group and element when the other object is a tag with the same display text.
     */
    public int compareTo(Object obj){
        int compare = 0;
        //default compare from display name in user language
        compare = toString().compareTo(obj.toString());
        // Group and element break ties only between tags with the same text, so TreeSet order
        // follows the user's language first.
        if(compare == 0 && obj instanceof DicomElementTag){
            DicomElementTag tag = (DicomElementTag)obj;
            if(getGroup() != tag.getGroup()){
                compare = getGroup() < tag.getGroup() ? -1 : 1;
            }
            else if(getValue() != tag.getValue()){
                compare = getValue() < tag.getValue() ? -1 : 1;
            }
        }
        return compare;
    }

    //----------------
    // PUBLIC STATIC
    //----------------
    public static OVDicomDictionary getOVDicomDictionary(){
        // Lazy lookup: if no library is available the result is null and later calls try again.
        if(mDirEntry == null){
            DicomImageLibrary dicomImageLibary = DicomLibrary.getLibrary();
            if(dicomImageLibary != null){
                mDirEntry = dicomImageLibary.getDictionary();
            }
        }
        return mDirEntry;
    }
    public static String getLibaryNameKey(int dicomGroup, int dicomValue){
        String key = null;
        OVDicomDictionary odd = getOVDicomDictionary();
        // Without a dictionary the key stays null, which leaves the tag unset for isSet.
        if (odd != null) {
            key = odd.getName(dicomGroup, dicomValue);
        }
        return key;
    }
    public static int hexInteger(String hex){
        // default to decimal
        // if prefixed with 0x assume hex
        int integer = 0;
        // Only a lowercase 0x prefix switches to base 16: "0x1A" gives 26, while "1A" goes to the
        // decimal parser.
        if(hex.startsWith("0x")){
            hex = hex.substring(2, hex.length());
            integer = Integer.parseInt(hex.trim(), 16);
        }
        else {
            try {
                // A decimal parse failure is swallowed and yields 0, which setDicomElementTag
                // treats as rejection when it is the element.
                integer = NumberParser.parseIntegerUK(hex);
            } catch (ParseException e) {
            }
        }
        return integer;
    }
    public static String hexString(int number){
        String returnValue = "0x";
        String stringNumber = Integer.toHexString(number);
        // Pads to at least four hex digits without truncating: 16 gives "0x0010", while 0x12345
        // stays "0x12345".
        while(stringNumber.length() < 4){
            stringNumber = "0" + stringNumber;
        }
        return returnValue + stringNumber;
    }
    public static String processArrayList(Set<DicomElementTag> list){
        StringBuilder stringList = new StringBuilder();
        Iterator<DicomElementTag> i = list.iterator();
        // Joins the bracket forms with commas and no spaces; an empty set gives an empty string.
        while(i.hasNext()){
            if(stringList.length() > 0){
                stringList.append(',');
            }
            stringList.append(i.next().toBracesString());
        }
        return stringList.toString();
    }
    /**
     * Entries that fail to parse are dropped, and tags with equal group and element collapse to one.
     */
    public static Set<DicomElementTag> processStringArray(String array) {
        // An empty input yields one empty entry, which fails to parse, so the result is an empty
        // set.
        String[] list = array.split(",");
        // TreeSet orders by compareTo, so the set is sorted by display text and a repeated group
        // and element is kept only once.
        Set<DicomElementTag> tagArray = new TreeSet<DicomElementTag>();
        for(int i=0; i < list.length; i++){
            DicomElementTag tag = new DicomElementTag();
            if(tag.setDicomElementTag(list[i])){
                tagArray.add(tag);
            }
        }
        return tagArray;
    }
}
