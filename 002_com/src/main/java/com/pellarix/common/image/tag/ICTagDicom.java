// Stand-in for the maker's server-side connectivity library (not obtainable): the DICOM tags an image
// connection shows and queries, each with its "[0xgggg][0xeeee]" key.
package com.pellarix.common.image.tag;

import com.pellarix.datatag.tag.MTLValueRepresentation;
import com.pellarix.datatag.tag.Tag;

/**
 * A fixed set of DICOM tags, each with a lookup name, a display name, a bracketed key and a value
 * representation; because the constructor is private, the constants below are the only instances,
 * so two of them can be compared with ==.
 */
public final class ICTagDicom implements ICTag
{
    /**
     * Each name here must differ from every other one, because forTag returns the first constant
     * in ALL whose name matches, and a repeated name would hide the later tag.
     */
    public static final ICTagDicom PATIENT_NAME = new ICTagDicom("PatientName", "Patient Name", "[0x0010][0x0010]", MTLValueRepresentation.PN);
    public static final ICTagDicom PATIENT_ID = new ICTagDicom("PatientID", "Patient ID", "[0x0010][0x0020]", MTLValueRepresentation.LO);
    public static final ICTagDicom PATIENT_DOB = new ICTagDicom("PatientBirthDate", "Date of Birth", "[0x0010][0x0030]", MTLValueRepresentation.DA);
    public static final ICTagDicom PATIENT_SEX = new ICTagDicom("PatientSex", "Sex", "[0x0010][0x0040]", MTLValueRepresentation.CS);
    public static final ICTagDicom PATIENT_OTHERID = new ICTagDicom("OtherPatientIDs", "Other Patient IDs", "[0x0010][0x1000]", MTLValueRepresentation.LO);
    public static final ICTagDicom STUDY_UID = new ICTagDicom("StudyInstanceUID", "Study UID", "[0x0020][0x000d]", MTLValueRepresentation.UI);
    public static final ICTagDicom STUDY_DATE = new ICTagDicom("StudyDate", "Study Date", "[0x0008][0x0020]", MTLValueRepresentation.DA);
    public static final ICTagDicom STUDY_ID = new ICTagDicom("StudyID", "Study ID", "[0x0020][0x0010]", MTLValueRepresentation.SH);
    public static final ICTagDicom STUDY_DESCRIPTION = new ICTagDicom("StudyDescription", "Study Description", "[0x0008][0x1030]", MTLValueRepresentation.LO);
    public static final ICTagDicom STUDY_ACCESION_NUMBER = new ICTagDicom("AccessionNumber", "Accession Number", "[0x0008][0x0050]", MTLValueRepresentation.SH);
    public static final ICTagDicom BODY_PART_EXAMINED = new ICTagDicom("BodyPartExamined", "Body Part", "[0x0018][0x0015]", MTLValueRepresentation.CS);
    public static final ICTagDicom SERIES_UID = new ICTagDicom("SeriesInstanceUID", "Series UID", "[0x0020][0x000e]", MTLValueRepresentation.UI);
    public static final ICTagDicom SERIES_NUMBER = new ICTagDicom("SeriesNumber", "Series Number", "[0x0020][0x0011]", MTLValueRepresentation.IS);
    public static final ICTagDicom SERIES_DATE = new ICTagDicom("SeriesDate", "Series Date", "[0x0008][0x0021]", MTLValueRepresentation.DA);
    public static final ICTagDicom SERIES_DESCRIPTION = new ICTagDicom("SeriesDescription", "Series Description", "[0x0008][0x103e]", MTLValueRepresentation.LO);
    public static final ICTagDicom SERIES_MODALITY = new ICTagDicom("Modality", "Modality", "[0x0008][0x0060]", MTLValueRepresentation.CS);
    public static final ICTagDicom IMAGE_UID = new ICTagDicom("SOPInstanceUID", "Image UID", "[0x0008][0x0018]", MTLValueRepresentation.UI);
    public static final ICTagDicom IMAGE_ROWS = new ICTagDicom("Rows", "Rows", "[0x0028][0x0010]", MTLValueRepresentation.US);
    public static final ICTagDicom IMAGE_COLUMNS = new ICTagDicom("Columns", "Columns", "[0x0028][0x0011]", MTLValueRepresentation.US);

    /** All the tags above. */
    public static final ICTagDicom[] ALL = {PATIENT_NAME, PATIENT_ID, PATIENT_DOB, PATIENT_SEX, PATIENT_OTHERID,
        STUDY_UID, STUDY_DATE, STUDY_ID, STUDY_DESCRIPTION, STUDY_ACCESION_NUMBER, BODY_PART_EXAMINED, SERIES_UID,
        SERIES_NUMBER, SERIES_DATE, SERIES_DESCRIPTION, SERIES_MODALITY, IMAGE_UID, IMAGE_ROWS, IMAGE_COLUMNS};

    /**
     * These fields are final and set only by the constructor, so a constant's key and value
     * representation never change once the class is loaded.
     */
    private final String mName;
    private final String mDisplayName;
    private final String mKey;
    private final MTLValueRepresentation mVR;

    private ICTagDicom(String name, String displayName, String key, MTLValueRepresentation vr)
    {
        mName = name;
        mDisplayName = displayName;
        mKey = key;
        mVR = vr;
    }

    public String getName()
    {
        return mName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public MTLValueRepresentation getValueRepresentation()
    {
        return mVR;
    }

    /** The DICOM key, e.g. "[0x0010][0x0010]". */
    public String getKey()
    {
        return mKey;
    }

    /** The DICOM tag a tag stands for (found by name when it is not an ICTagDicom); null if none. */
    public static ICTagDicom forTag(Tag tag)
    {
        // A tag that is already one of these constants is returned as it is, without comparing
        // names.
        if (tag instanceof ICTagDicom)
        {
            return (ICTagDicom) tag;
        }
        // Any other tag is matched by name against ALL, so a constant that is left out of ALL can
        // never be found this way. For example, a tag whose getName() returns "Modality" yields
        // SERIES_MODALITY. ALL is declared after the constants; moved above them, it would hold
        // nulls when the class loads.
        for (ICTagDicom t : ALL)
        {
            // For a null tag this test fails for every entry, so the loop ends and null is
            // returned rather than calling getName() on null.
            if (tag != null && t.mName.equals(tag.getName()))
            {
                return t;
            }
        }
        // This is also reached when the name matches none of the nineteen constants, for example
        // "PatientAge".
        return null;
    }

    /**
     * Returns the display text, e.g. "Date of Birth", not the name that forTag matches on
     * ("PatientBirthDate"), so a toString() result cannot be used for lookup.
     */
    public String toString()
    {
        return mDisplayName;
    }
}
