// Stand-in for the maker's server-side connectivity library (not obtainable): one entity of the
// patient / study / series / image hierarchy, holding the DICOM values a query returned for it.
package com.pellarix.patientdao;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.datatag.data.DataHolder;
import com.pellarix.datatag.tag.Tag;
import com.pixelmed.dicom.AttributeList;

import ncase.util.DicomKeys;

public abstract class PatientDataObject implements DataHolder, MTLIdentifier
{
    private final AttributeList mValues;

    protected PatientDataObject(AttributeList values)
    {
        mValues = values;
    }

    /** The DICOM values held. */
    public AttributeList getValues()
    {
        return mValues;
    }

    public Object getData(Tag tag)
    {
        ICTagDicom dicomTag = ICTagDicom.forTag(tag);
        String value = dicomTag == null ? null : DicomKeys.getString(mValues, dicomTag.getKey());
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    /** The text of a tag, "" when not held. */
    protected String text(ICTagDicom tag)
    {
        Object value = getData(tag);
        return value == null ? "" : value.toString().replace('^', ' ').trim();
    }

    public String getIDDescription()
    {
        return getIDName();
    }

    public String toString()
    {
        return getIDName();
    }
}
